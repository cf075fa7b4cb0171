/*
 * Sizes the list by measuring every adapter row without limits, taking the widest row and the sum
 * of the heights. With no adapter or no rows, ListView measures itself as usual.
 */
package smart.cleaner.booster.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a WRAP_CONTENT popup: it is as wide as its widest row and as tall as all rows.
 */
public class PopupWindowListView extends ListView {

    public PopupWindowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = 0;
        int height = 0;
        // One view is passed back to getView each time, so an adapter that recycles inflates only
        // one row.
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, this);
            // Rows inflated without a parent may have no layout params, so they get wrap-content
            // ones before measuring.
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(unspecified, unspecified);
            width = Math.max(width, row.getMeasuredWidth());
            height += row.getMeasuredHeight();
        }
        // Dividers sit only between rows: 4 rows of 50 px with a 1 px divider measure 203 px
        // before padding.
        height += getDividerHeight() * (adapter.getCount() - 1);
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the result within an AT_MOST limit and gives way to an EXACTLY size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
