/*
 * Draws a grey track and, over it, one coloured segment per added colour, side by side from the
 * left. Callers add colours first, then set the full value and each segment's value by index, and
 * then call update. The add order fixes the index each value is stored under.
 */
package wonder.city.baseutility.utility.bigfile.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Horizontal storage bar: segment i takes value i / full of the width, in colour i. */
public class CategoryBar extends View {

    /**
     * colorIds, colors and values are parallel lists: index i of each describes segment i.
     */
    private final List<Integer> colorIds = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final List<Long> values = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long fullValue;

    public CategoryBar(Context context) {
        super(context);
    }

    public CategoryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a colour resource id; a colour already added is not added again. */
    public void addCategoryColor(int colorResId) {
        // A repeated resource id is ignored. Its segment keeps its original index, and no extra
        // segment appears.
        if (!colorIds.contains(colorResId)) {
            colorIds.add(colorResId);
            colors.add(getResources().getColor(colorResId));
            values.add(0L);
        }
    }

    public void setFullValue(long fullValue) {
        this.fullValue = fullValue;
    }

    public void setCategoryValue(int index, long value) {
        if (index >= 0 && index < values.size()) {
            // Indices outside the added colours are ignored. Negative values are stored as 0.
            values.set(index, Math.max(value, 0));
        }
    }

    public void update() {
        // Only schedules a redraw. Values set earlier take effect here or at the next draw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, width, height, paint);
        // With no positive full value only the grey track shows, which also avoids dividing by
        // zero.
        if (fullValue <= 0) {
            return;
        }
        float left = 0;
        for (int i = 0; i < values.size(); i++) {
            // Each segment starts where the last ended. With width 300, full 1000 and values 200
            // and 500, the segments span 0 to 60 and 60 to 210, and grey shows beyond. The min
            // stops totals above full at the right edge.
            float right = Math.min(width, left + width * (values.get(i) / (float) fullValue));
            paint.setColor(colors.get(i));
            canvas.drawRect(left, 0, right, height, paint);
            left = right;
        }
    }
}
