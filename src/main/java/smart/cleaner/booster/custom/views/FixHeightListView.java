/*
 * A ListView whose height is set to the combined height of all its rows plus the dividers between
 * them, so every row shows at once instead of scrolling. Each measure pass builds and measures
 * every adapter row.
 */
package smart.cleaner.booster.custom.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class FixHeightListView extends ListView {
    public FixHeightListView(Context context) {
        super(context);
    }

    public FixHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // EXACTLY means the parent's height limit is replaced; an adapter must be set before the
        // first measure, because the row count is read from it.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureContentHeight(),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private int measureContentHeight() {

        int adapterCount = getAdapter().getCount();
        View listItem;
        int listItemsTotalHeight = 0;
        for (int i = 0; i < adapterCount; i++) {

            // Passing a null convertView makes the adapter build a fresh view for each row on
            // every pass.
            listItem = getAdapter()
                    .getView(
                            i,
                            null,
                            this);
            // Width is capped at the screen width and height is left open, so each row reports its
            // natural height.
            listItem.measure(
                    MeasureSpec.makeMeasureSpec(
                            Resources.getSystem().getDisplayMetrics().widthPixels,
                            MeasureSpec.AT_MOST),
                    MeasureSpec.UNSPECIFIED);
            listItemsTotalHeight += listItem.getMeasuredHeight();
        }
        // For example, three 48px rows with 2px dividers give 144 + 2 × 2 = 148; no rows give 0.
        return listItemsTotalHeight + getDividerHeight() * Math.max(getCount() - 1, 0);
    }
}
