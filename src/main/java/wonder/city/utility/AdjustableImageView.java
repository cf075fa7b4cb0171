/*
 * Measures an image view so its height follows its width in the drawable's proportions, leaving
 * every other case to ImageView.
 */
package wonder.city.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and a height that keeps its image's aspect ratio
 * (ad banners, popup banners, the boost circle).
 */
public class AdjustableImageView extends ImageView {

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Falls back to the normal measure when there is no usable ratio (no drawable, or a
        // non-positive intrinsic size that would divide by zero) or no width to scale from
        // (UNSPECIFIED).
        if (drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying before dividing keeps integer precision: width 300 and a 600 by 200 image
        // give 300 * 200 / 600 = 100. The height spec is not consulted, so the result may be
        // taller than the parent offered.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
