/*
 * Draws a round-capped white arc of 270 degrees and redraws itself about every 16 ms while
 * visible, turning 8 degrees per frame. That is a full turn in 45 frames, about 0.72 s.
 */
package wonder.city.baseutility.utility.custom.views.LoadingRotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinning loader: a three-quarter ring that turns while the view is shown.
 */
public class LoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, for example 10 px on a 100 px view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // Insetting by the stroke keeps the arc's outer edge inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Once hidden, no further frame is scheduled. The spin resumes at the next draw after the
        // view becomes visible.
        if (getVisibility() == VISIBLE) {
            angle = (angle + 8) % 360;
            postInvalidateDelayed(16);
        }
    }
}
