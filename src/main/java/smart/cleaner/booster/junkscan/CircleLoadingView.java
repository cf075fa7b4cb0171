/*
 * Draws an endlessly animated loading ring with a diagonal gradient stroke. progress runs from 0
 * to 720 in sweepStep increments, with a redraw scheduled 30 ms after each frame. In the first
 * half, a main arc shrinks from progress to 360 while a fan of short strokes grows behind it. In
 * the second half, the arc grows back and the fan shrinks. Stroke colours, width and step sizes
 * come from styled attributes. The paint's shader and the arc bounds are rebuilt in onSizeChanged,
 * which must run before the first draw.
 */
package smart.cleaner.booster.junkscan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ResourceIds;

public class CircleLoadingView extends View {

    /**
     * Gradient endpoint colours, read from styled attribute indices 0 and 1.
     */
    private int startColor, endColor;

    private Paint paint;
    private RectF arcBounds;
    private int viewWidth, viewHeight;

    private float strokeWidth; // 刷子的大小
    private float progress = 0; // 初始进度0%
    /**
     * sweepStep is both the progress added per frame and the rotation in degrees between fan
     * strokes; sweepFactor is the longest fan stroke in degrees.
     */
    private float sweepStep, sweepFactor;
    /**
     * Extra whole-canvas rotation in degrees over each half cycle.
     */
    private int rotationSpeed = 10;

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // 初始化组件
    private void initAttributes(Context context, AttributeSet attrs) {
        // Defaults: gray for both colours, step 10, factor 5, and stroke width 5, which
        // getDimension returns as raw pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CircleLoadingView);
        startColor = typedArray.getColor(0, context.getResources().getColor(R.color.gray));
        endColor = typedArray.getColor(1, context.getResources().getColor(R.color.gray));
        sweepStep = typedArray.getInteger(4, 10);
        strokeWidth = typedArray.getDimension(2, 5);
        sweepFactor = typedArray.getInteger(3, 5);
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Insetting by the stroke width keeps the round-capped stroke inside the view.
        arcBounds = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);
        LinearGradient linearGradient = new LinearGradient(0, 0, viewWidth, viewHeight, startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example with step 10, factor 5 and progress 90: the canvas turns 2.5°, the main arc
        // starts at 90° and spans 270°, then ten fan strokes at sweepAngle 0 to 90 grow from 0° to
        // 5° long, each rotated 10° further.
        if (progress <= 360) {
            canvas.rotate(rotationSpeed * progress / 360, viewWidth / 2, viewHeight / 2);
            canvas.drawArc(arcBounds, progress, 360 - progress, false, paint);
            float sweepAngle = 0;
            while (sweepAngle <= progress) {
                float sweep = sweepFactor * sweepAngle / progress;
                canvas.drawArc(arcBounds, 0, sweep, false, paint);
                canvas.rotate(sweepStep, viewWidth / 2, viewHeight / 2);
                sweepAngle += sweepStep;
            }
        } else {
            // Example at progress 450: the canvas turns 12.5°, the arc spans 90°, the canvas
            // rotates 90° so the fan starts at the arc's end, and fanSpan is 270.
            canvas.rotate(rotationSpeed + rotationSpeed * (progress - 360) / 360, viewWidth / 2, viewHeight / 2);
            canvas.drawArc(arcBounds, 0, progress - 360, false, paint);
            canvas.rotate(progress - 360, viewWidth / 2, viewHeight / 2);
            float sweepAngle = 0;
            float fanSpan = 720 - progress;
            while (sweepAngle <= fanSpan) {
                float sweep = sweepFactor * sweepAngle / fanSpan;
                canvas.drawArc(arcBounds, 0, sweep, false, paint);
                canvas.rotate(sweepStep, viewWidth / 2, viewHeight / 2);
                sweepAngle += sweepStep;
            }
        }
        // With step 10, progress 720 still draws, then becomes 730, which resets it to 0 and
        // triggers an immediate redraw.
        if (progress <= 720) {
            progress += sweepStep;
            postInvalidateDelayed(30);
        }
        if (progress > 720) {
            progress = 0;
            invalidate();
        }
    }
}
