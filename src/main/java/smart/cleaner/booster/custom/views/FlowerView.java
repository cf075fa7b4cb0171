/*
 * Draws twenty bitmap flakes that fall down the view, each with its own scale, alpha and speed,
 * and respawns a flake at the top once it passes the bottom or leaves the sides. Calls must come
 * in order: setDimensions first, because respawn reads width and fallSpeeds, then initSnowflakes
 * and loadBitmap before the first draw. onDraw advances each flake by one step and does not
 * invalidate itself, so how often refresh is called sets the animation speed.
 */
package smart.cleaner.booster.custom.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

public class FlowerView extends View {
    Bitmap snowBitmap = null;
    Snowflake[] snowflakes = new Snowflake[20];
    Random random = new Random();
    Matrix matrix = new Matrix();
    Paint paint = new Paint();
    /**
     * Fallback size in pixels until setDimensions replaces it.
     */
    int width = 480;
    int height = 800;
    float scale = 0f;

    private Integer[] driftOffsets;
    private Integer[] fallSpeeds;

    int spawnCount = 0;

    public FlowerView(final Context context) {
        super(context);
    }

    public FlowerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDimensions(final int width, int height,final  float scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;

         driftOffsets = new Integer[]{
                (int) (2 * scale), (int) (-2 * scale), (int) (-1 * scale), 0, (int) (1 * scale),
                (int) (2 * scale), (int) (1 * scale)
        };

        // Fall steps scaled by the given factor, e.g. scale 2 gives 6, 10, 10, 6 and 8.
        fallSpeeds = new Integer[]{(int) (3 * scale), (int) (5 * scale), (int) (5 * scale), (int) (3 * scale), (int) (4 * scale)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < snowflakes.length; i++) {
            Snowflake snowflake = snowflakes[i];

            // life works as a start delay: a flake with life 4 stays hidden for three frames
            // (state 3, 2, 1) and is first drawn on the fourth; after that state stays at or below
            // zero and the flake draws on every frame until respawn.
            int state = snowflake.life - 1;
            if (state <= 0) {
                // The flake is moved before it is drawn.
                snowflake.y = snowflake.y + snowflake.fallSpeed;

                canvas.save();
                matrix.reset();
                matrix.setScale(snowflake.scale, snowflake.scale);
                // This replaces the canvas matrix with a pure scale, so x and y are in unscaled
                // units and the flake appears at x × scale. The bottom check below scales y the
                // same way.
                canvas.setMatrix(matrix);
                paint.setAlpha(snowflake.alpha);

                canvas.drawBitmap(snowBitmap, snowflake.x, snowflake.y, paint);

                canvas.restore();
            }
            snowflake.life = state;
            // New respawn point

            if (snowflake.y * snowflake.scale >= height) {
                snowflake.respawn();
            }

            // Flakes outside the horizontal range 0 to width are respawned.
            if (snowflake.x >= width || snowflake.x < -20) {
                snowflake.respawn();
            }

            snowflakes[i] = snowflake;

        }
    }

    public void loadBitmap() {
        // Must be done before the first draw.
        snowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snow);
    }
    public void recycleBitmap() {
        if (snowBitmap != null && !snowBitmap.isRecycled()) {
            // Only drops the reference; loadBitmap must run again before the next draw.
            snowBitmap = null;
        }
    }
    public void initSnowflakes() {
        for (int i = 0; i < snowflakes.length; i++) {
            snowflakes[i] = new Snowflake();
        }
    }
    public void refresh(){
        invalidate();
    }

    class Snowflake {
        int x, y, life, fallSpeed,alpha;
        float scale;

        public void respawn() {
            float r = random.nextFloat();

            //Calc "random" x axis point
            this.x = random.nextInt(width);
            // Spawns alternate between the two halves: on an even count x is folded into the left
            // half, on an odd count into the right, e.g. with width 480, x 300 on an even count
            // becomes 60 and x 100 on an odd count becomes 340.
            if (spawnCount % 2 == 0) {
                if (x > width/2)
                    this.x -= width/2;
            } else {
                if (x < width/2)
                    this.x += width/2;
            }

            spawnCount++;
            this.y = 0;

            // Scale and minimum
            if (r >= 1) {
                scale = 1.1f;
            }else  if (r <= 0.5) {
                // r up to 0.5 gives 0.5, and larger r is used as is, so a flake's scale lies from
                // 0.5 to just under 1.0.
                scale = 0.5f;
            } else {
                scale = r;
            }

            // Alpha is 100 to 254; life is a start delay of 1 to 105 frames.
            alpha = 100 + random.nextInt(155);
            life = 1 + random.nextInt(105);


            // Picks one of the entries at index 0 to 3.
            fallSpeed = fallSpeeds[random.nextInt(4)];

        }

        public Snowflake()
        {
            this.respawn();
        }
    }

}
