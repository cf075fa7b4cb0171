/*
 * Draws a strip dividerSize pixels thick after each attached child of a RecyclerView. For a
 * vertical list the strip goes below each child, and for a horizontal list it goes to the child's
 * right. getItemOffsets reserves that space, and onDraw paints into it underneath the children.
 * The theme's listDivider drawable is drawn when it resolves. The four-argument constructor also
 * adds a solid colour Paint, which is filled over the same rectangle after the drawable.
 */
package smart.cleaner.booster.custom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration 
{
    private Drawable divider;
    private Paint paint;
    /**
     * This defaults to 2 pixels for the two-argument constructor. The reserved space and the strip
     * both use this value, not the drawable's own size.
     */
    private int dividerSize = 2;
    
    /**
     * The only attribute requested, so getDrawable(0) reads it.
     */
    private final int[] ATTRS = new int[] { android.R.attr.listDivider };
    
    private int orientation;
    public DividerItemDecoration(Context ctx, int orientation) 
    {
        // Orientation 1 (a vertical list) draws strips below each child, and 0 draws them to its
        // right. Any other value throws.
        if (orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) 
        {
            throw new IllegalArgumentException("input correct arguments");
        }
        this.orientation = orientation;
        TypedArray styleAttr = ctx.obtainStyledAttributes(ATTRS);
        
        divider = styleAttr.getDrawable(0);
        // A TypedArray must be recycled once read, so the drawable is fetched first.
        styleAttr.recycle();
    }
    
    public DividerItemDecoration(Context ctx, int orientation, int divideSize, int divideColor) 
    {
        this(ctx, orientation);
        this.dividerSize = divideSize;
        
        // paint exists only when this constructor is used. Otherwise it stays null and the draw
        // methods skip the colour fill.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(divideColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) 
    {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved where the strip is drawn: below the child for orientation 1, to its
        // right for 0.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        super.onDraw(canvas, parent, state);
        if (orientation == RecyclerView.VERTICAL) 
        {
            drawVertical(canvas, parent);
        }
        else 
        {
            drawHorizontal(canvas, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) 
    {
        // The strip spans the parent's width inside its padding, not the child's width.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Only children currently attached get a strip, and that includes the last one.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin. For example, a child bottom of
            // 300, a bottomMargin of 8 and a dividerSize of 2 give a strip from y 308 to 310.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null)
            {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // The strip spans the parent's height inside its padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child right of 200, a rightMargin of 0 and a dividerSize of 4 give a
            // strip from x 200 to 204.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) 
            {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) 
            {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
