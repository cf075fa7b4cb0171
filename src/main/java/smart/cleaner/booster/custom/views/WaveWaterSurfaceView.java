/*
 * Draws an animated water surface made of two sine waves scrolling sideways, filled down to the
 * bottom of the view. A worker thread redraws about every 50 ms while the surface exists; it is
 * started in surfaceCreated and stopped and joined in surfaceDestroyed. onSizeChanged builds a
 * one-period sine table across the view's width. Each frame copies that table into two arrays,
 * each rotated by its own offset, and the offsets advance at different speeds so the waves drift
 * apart. The holder's lock is shared by drawing and resizing, and setWaveHeight raises the water
 * level.
 */
package smart.cleaner.booster.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.AnimationHelper;

public class WaveWaterSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Its constructor also sets the outer view's colour, speeds, margin, paints and draw filter,
     * so these are rebuilt each time a new thread is created.
     */
    class WaveThread extends Thread {
        volatile boolean running;
        SurfaceHolder holder;
        private Context context;

        public WaveThread(SurfaceHolder holder, Context context) {
            this.holder = holder;
            this.context = context;
            running = false;
            waterColor = context.getResources().getColor(R.color.water_wave_blue);
            speedA = AnimationHelper.dpToPx(18);
            speedB = AnimationHelper.dpToPx(16);
            surfaceMargin = AnimationHelper.dpToPx(20);
            wavePaint = new Paint();
            waveBackPaint = new Paint();
            wavePaint.setAntiAlias(true);
            waveBackPaint.setAntiAlias(true);
            wavePaint.setStyle(Paint.Style.FILL);
            waveBackPaint.setStyle(Paint.Style.FILL);
            wavePaint.setColor(waterColor);
            waveBackPaint.setColor(waterColor);
            // Adds anti-aliasing and bitmap filtering to every paint drawn on the canvas, and
            // clears no flags.
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        @Override
        public void run() {
            Canvas c = null;
            while (running) {
                try {
                    synchronized (holder) {
                        c = holder.lockCanvas(null);
                        // lockCanvas returns null while the surface is not ready; the frame is
                        // skipped and, since c is null, nothing is unlocked.
                        if (c == null) {
                            continue;
                        }
                        drawWave(c);
                        // The sleep runs while the lock and the canvas are still held, so a frame
                        // is posted roughly every 50 ms plus drawing time.
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        // Posting the frame also releases the canvas, so it happens only when one
                        // was actually locked.
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }

    /**
     * Wave color
     */
    private int waterColor = 0x880000aa;
    private int waveHeight;
    private int viewWidth;
    private int viewHeight;
    private int surfaceMargin;

    private float[] baseWave;
    private float[] waveA;
    private float[] waveB;

    /**
     * Wave A horizontal offset
     */
    private int offsetA;

    /**
     * Wave B horizontal offset
     */
    private int offsetB;

    /**
     * Wave A translation speed
     */
    private int speedA;

    /**
     * Wave B translation speed
     */
    private int speedB;

    private Paint wavePaint;
    private Paint waveBackPaint;
    SurfaceHolder holder;
    WaveThread drawThread;
    private DrawFilter drawFilter;
    private float angularStep;
    private Context context;

    public WaveWaterSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        drawThread = new WaveThread(holder, context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A finished thread cannot be started again when the surface is recreated
        if (drawThread.getState() != Thread.State.NEW) {
            drawThread = new WaveThread(this.holder, context);
        }
        // The flag must be set before start, or the run loop would exit at once.
        drawThread.running = true;
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag and then joining makes sure the thread has posted its last frame
        // before the surface goes away. This can wait up to one 50 ms sleep.
        drawThread.running = false;
        try {
            drawThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each frame clears the canvas to the background colour, rotates the waves, then draws two
     * vertical lines per pixel column from the wave crest down to the bottom. A crest's y is
     * viewHeight minus the wave value minus waveHeight. For example, with a height of 400 and
     * waveHeight 100, the crests lie between y 280 and 320.
     */
    private void drawWave(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(context.getResources().getColor(R.color.bg_color_battery));
        shiftWaves();

        for (int i = 0; i < viewWidth; i++) {
            canvas.drawLine(i, viewHeight - waveA[i] - waveHeight, i, viewHeight, wavePaint);
            canvas.drawLine(i, viewHeight - waveB[i] - waveHeight, i, viewHeight, wavePaint);
        }
        // The offsets are advanced after drawing and reset to 0 once they pass the width, which
        // keeps them within the range shiftWaves can copy. For example, with a speed of 50 px and
        // a width of 720, the offset runs 0, 50, …, 700, and the next step to 750 resets it to 0.
        offsetA += speedA;
        offsetB += speedB;
        if (offsetA >= viewWidth) {
            offsetA = 0;
        }
        if (offsetB > viewWidth) {
            offsetB = 0;
        }
    }

    /**
     * The value is in pixels above the bottom edge and is read on the next frame.
     */
    public void setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;
    }

    /**
     * 左移两个波纹
     */
    private void shiftWaves() {
        // Rotates the table left, so waveA[i] equals baseWave[(i + offsetA) % n]. For example,
        // with n = 8 and offsetA = 3, waveA holds base[3..7] followed by base[0..2]. An offset
        // equal to n gives the unrotated table.
        int start = baseWave.length - offsetA;
        System.arraycopy(baseWave, offsetA, waveA, 0, start);
        System.arraycopy(baseWave, 0, waveA, start, offsetA);
        start = baseWave.length - offsetB;
        System.arraycopy(baseWave, offsetB, waveB, 0, start);
        System.arraycopy(baseWave, 0, waveB, start, offsetB);
    }

    /**
     * 视图大小改变时重新计算波形.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The draw thread draws under the same lock, so it never sees half-swapped arrays, and
        // the offsets start again inside the new width.
        synchronized (holder) {
            viewWidth = w;
            viewHeight = h;
            offsetA = 0;
            offsetB = 0;

            // One full sine period spans the width with a 20 px amplitude. For example, at w =
            // 720, baseWave[180] is 20 and baseWave[540] is -20. A width of 0 gives empty arrays,
            // so frames draw only the background.
            baseWave = new float[viewWidth];
            waveA = new float[viewWidth];
            waveB = new float[viewWidth];

            angularStep = (float) (Math.PI * 2 / viewWidth);
            for (int i = 0; i < viewWidth; i++) {
                baseWave[i] = (float) (0 + 20 * Math.sin(angularStep * i));
            }
        }
    }

}
