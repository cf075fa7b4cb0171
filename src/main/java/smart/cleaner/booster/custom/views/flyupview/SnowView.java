package smart.cleaner.booster.custom.views.flyupview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Snow particles that rise from the bottom of the view and fade out near its top, drawn behind the
 * battery-saver icons. The battery-saver screen only sizes it; it animates itself while shown.
 */
public class SnowView extends View {
    private static final int COUNT = 24;
    private static final long FRAME_DELAY = 30;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] x = new float[COUNT];
    private final float[] y = new float[COUNT];
    private final float[] speed = new float[COUNT];
    private final float[] radius = new float[COUNT];
    private boolean seeded = false;

    public SnowView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public SnowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        seeded = false;
    }

    private void spawn(int i, boolean anywhere) {
        float density = getResources().getDisplayMetrics().density;
        x[i] = random.nextFloat() * getWidth();
        y[i] = anywhere ? random.nextFloat() * getHeight() : getHeight();
        speed[i] = (1 + random.nextFloat() * 2) * density;
        radius[i] = (1 + random.nextFloat() * 2) * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        if (getWidth() == 0 || h == 0) {
            return;
        }
        if (!seeded) {
            for (int i = 0; i < COUNT; i++) {
                spawn(i, true);
            }
            seeded = true;
        }
        for (int i = 0; i < COUNT; i++) {
            y[i] -= speed[i];
            if (y[i] < 0) {
                spawn(i, false);
            }
            paint.setAlpha((int) (255 * y[i] / h));
            canvas.drawCircle(x[i], y[i], radius[i], paint);
        }
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
