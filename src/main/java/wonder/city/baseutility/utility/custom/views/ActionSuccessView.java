/*
 * Draws a success mark that animates itself. First a ring is stroked 4 percent per frame. Then a
 * check mark grows 4 pixels per frame along one shared Path, with a redraw every 10 ms. When the
 * mark is complete, an optional DrawListener is notified once. initDrawing derives the geometry
 * from the view width, either on a size change or lazily on the first draw. The counters only ever
 * advance, so the animation plays once per instance.
 */
package wonder.city.baseutility.utility.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import wonder.city.baseutility.R;
import smart.cleaner.booster.utility.AnimationHelper;

public class ActionSuccessView extends View {
    String TAG = ActionSuccessView.class.getSimpleName();
    Paint paint;
    Path path;
    int radius, startX, center;
    RectF bounds;
    /**
     * arcProgress is the percentage of the ring drawn. checkX/checkY is the offset of the short
     * stroke's end from (startX, center), and tailX/tailY is the offset of the long stroke's end.
     */
    private int arcProgress = 0, checkX = 0, checkY = 0, tailX = 0, tailY = 0;
    boolean animating = true;

    public ActionSuccessView(Context context) {
        super(context);
    }

    public ActionSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    DrawListener listener;

    public void setDrawListener(DrawListener listener){
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w != 0 && h != 0){
            initDrawing();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds == null || paint == null) {
            initDrawing();
        }
        arcProgress += 4;
        // The sweep is computed as -360 * arcProgress, then divided by 100 with integer
        // truncation. For example, arcProgress 4 gives -14 degrees, drawn counter-clockwise from
        // 235. Past 100 the sweep exceeds a full turn, so the complete ring keeps being drawn.
        canvas.drawArc(bounds, 235, -360 * arcProgress / 100, false, paint);
        if (arcProgress >= 100) {
            // The short stroke runs down and to the right at 45 degrees, 4 px per frame. For
            // example, with radius 141 the limit radius/3 is 47, so it stops at checkX 48 after 12
            // frames.
            if (checkX < radius / 3) {
                checkX += 4;
                checkY += 4;
                path.lineTo(startX + checkX, center + checkY);
            } else {
                if (tailX <= radius) {
                    // This is true only on the first tail frame, when checkX - radius/3 is between
                    // 0 and 3 (48 - 47 = 1 in the example). The tail starts at the short stroke's
                    // end, and the extra +4 makes the test fail on later frames.
                    if (checkX - radius / 3 < 4) {
                        tailX = checkX;
                        tailY = checkY;
                        checkX += 4;
                        checkY += 4;
                    }
                    // The long stroke rises up and to the right, 4 px per frame, until tailX
                    // passes radius.
                    tailX += 4;
                    tailY -= 4;
                    path.lineTo(startX + tailX, center + tailY);
                } else if (animating) {
                    // Reached once: later redraws only draw the finished mark.
                    animating = false;
                    if(listener !=  null) {
                        listener.onFinished();
                    }
                }
            }
            canvas.drawPath(path, paint);
        }

        // Frames are scheduled only while animating. After that, the view redraws only when
        // something else invalidates it.
        if (animating)
            postInvalidateDelayed(10);
    }

    private void initDrawing() {
        paint = new Paint();
        path = new Path();
        paint.setColor(this.getResources().getColor(R.color.success_stroke_color));
        int strokeWidth = AnimationHelper.dpToPx(3);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // The height is never read. center serves as both the x and y of the ring's centre, which
        // places it correctly only in a square view.
        center = this.getWidth() / 2;
        startX = center - this.getWidth() / 5;
        // Example: width 300 with a 9 px stroke gives center 150, startX 90 and radius 141.
        radius = this.getWidth() / 2 - strokeWidth;
        bounds = new RectF(center - radius - 1, center - radius - 1, center + radius + 1,
                center + radius + 1);
        path.moveTo(startX, center);
    }

    public interface DrawListener{
        void onFinished();
    }
}
