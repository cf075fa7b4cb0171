/*
 * Adds a transparent full-window overlay that blows other views into particles. explode finds the
 * target's position relative to the overlay, draws the target into a bitmap, samples a 15 × 15
 * grid of its colours into particles, hides the target, and runs a one-second animator whose value
 * onDraw reads for each Burst. Bursts and animators are kept in lists, so several can run at once.
 * Each removes itself when it ends, and stop cancels them all without calling the listener.
 */
package smart.cleaner.booster.custom.views.explosion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Full-window overlay that shatters a view into particles flying out from where it is drawn.
 */
public class ExplosionView extends View {

    /** Told when a burst starts and ends. */
    public interface ExplosionListener {
        void onExplosionStart();

        void onExplosionEnd();
    }

    /**
     * The view is cut into GRID × GRID = 225 particles.
     */
    private static final int GRID = 15;
    /**
     * Every burst lasts one second, and the listener hears a start and an end for each one.
     */
    private static final long DURATION = 1000;

    private final List<Burst> bursts = new ArrayList<>();
    private final List<ValueAnimator> animators = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private ExplosionListener listener;

    public ExplosionView(Context context) {
        super(context);
    }

    /** Adds an explosion overlay over the activity's whole window. */
    public static ExplosionView create(Activity activity) {
        // The content frame holds the activity's layout. The overlay is added last, so it draws
        // above the existing children.
        ViewGroup root = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionView view = new ExplosionView(activity);
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public static ExplosionView attach(Activity activity) {
        return create(activity);
    }

    public void setExplosionListener(ExplosionListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the view and bursts its picture. offsetY moves the burst vertically, for views drawn
     * away from their layout position (a translate animation with fillAfter).
     */
    public void explode(final View view, int offsetY) {
        int[] viewPos = new int[2];
        int[] ownPos = new int[2];
        view.getLocationInWindow(viewPos);
        getLocationInWindow(ownPos);
        // Positions are taken relative to this overlay so that drawing coordinates match: a view
        // at window y 400 under an overlay at y 100 starts at top 300 plus offsetY.
        Rect bounds = new Rect(viewPos[0] - ownPos[0], viewPos[1] - ownPos[1] + offsetY, 0, 0);
        bounds.right = bounds.left + view.getWidth();
        bounds.bottom = bounds.top + view.getHeight();

        // The snapshot is taken before clearAnimation and hiding, so it shows the view's current
        // look.
        final Burst burst = new Burst(snapshot(view), bounds);
        // clearAnimation drops any running or filled-after animation; offsetY is what keeps the
        // burst where that animation had moved the view.
        view.clearAnimation();
        // INVISIBLE keeps the view's layout space, so the views around it do not move.
        view.setVisibility(View.INVISIBLE);
        bursts.add(burst);

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every update redraws the whole overlay with the new fraction.
                burst.fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onExplosionStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing on end keeps the lists limited to running bursts; the overlay itself
                // stays attached.
                bursts.remove(burst);
                animators.remove(animator);
                invalidate();
                if (listener != null) {
                    listener.onExplosionEnd();
                }
            }
        });
        animators.add(animator);
        animator.start();
    }

    /** Ends every running burst at once. */
    public void stop() {
        // Iterates over a copy because cancel calls the end listeners, which remove from the list.
        // The listeners are removed first, so onExplosionEnd is not called.
        for (ValueAnimator animator : new ArrayList<>(animators)) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animators.clear();
        bursts.clear();
        invalidate();
    }

    private Bitmap snapshot(View view) {
        // A view that has not been laid out gives no bitmap, and its particles are then white.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Burst burst : bursts) {
            for (Particle p : burst.particles) {
                float t = burst.fraction;
                paint.setColor(p.color);
                // Fades linearly: at t 0.5 a fully opaque particle is drawn at alpha 127.
                paint.setAlpha((int) (Color.alpha(p.color) * (1f - t)));
                float x = p.x + p.vx * t;
                // Each particle moves outward at constant speed and also falls by 20 × size × t²,
                // so larger particles drop faster.
                float y = p.y + p.vy * t + 0.5f * p.size * 40 * t * t;
                // The radius shrinks to half its size by the end.
                canvas.drawCircle(x, y, p.size * (1f - t / 2), paint);
            }
        }
    }

    private class Burst {
        final List<Particle> particles = new ArrayList<>();
        float fraction;

        Burst(Bitmap bitmap, Rect bounds) {
            // Sizes of at least 1 keep cells from being zero; a 300 × 150 view gives 20 × 10 px
            // cells.
            float cellW = Math.max(bounds.width(), 1) / (float) GRID;
            float cellH = Math.max(bounds.height(), 1) / (float) GRID;
            for (int i = 0; i < GRID; i++) {
                for (int j = 0; j < GRID; j++) {
                    Particle p = new Particle();
                    p.x = bounds.left + (i + 0.5f) * cellW;
                    p.y = bounds.top + (j + 0.5f) * cellH;
                    p.color = bitmap == null ? 0xFFFFFFFF
                            : bitmap.getPixel((int) ((i + 0.5f) * cellW), (int) ((j + 0.5f) * cellH));
                    // The radius is half the smaller cell side but at least 2 px: 20 × 10 cells
                    // give 5.
                    p.size = Math.max(2f, Math.min(cellW, cellH) / 2);
                    // Velocity points away from the centre and is scaled by a random factor of 1
                    // to 3, so by the end a particle has moved one to three times its starting
                    // distance from the centre.
                    p.vx = (p.x - bounds.exactCenterX()) * (1 + random.nextFloat() * 2);
                    p.vy = (p.y - bounds.exactCenterY()) * (1 + random.nextFloat() * 2);
                    particles.add(p);
                }
            }
            if (bitmap != null) {
                // The colours are already copied into the particles, so the bitmap is freed here.
                bitmap.recycle();
            }
        }
    }

    private static class Particle {
        float x, y, vx, vy, size;
        int color;
    }
}
