package smart.cleaner.booster.custom.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates only holders queued by animateRemove and animateAdd. Change and move requests return
 * false and are not animated, and endAnimation and endAnimations do nothing.
 */
public class ItemSlideAnimator extends SimpleItemAnimator {
    List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<RecyclerView.ViewHolder>();
    List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<RecyclerView.ViewHolder>();
    private int animating;

    @Override
    public void runPendingAnimations() {
        if (!pendingAdds.isEmpty()) {
            // Each holder is animated once: the queue is emptied as the animations start.
            List<RecyclerView.ViewHolder> adds = new ArrayList<RecyclerView.ViewHolder>(pendingAdds);
            pendingAdds.clear();
            animating += adds.size();
            for (final RecyclerView.ViewHolder holder : adds) {
                final View view = holder.itemView;

                // Pivot at the centre. Integer division, so an odd width of 101 gives 50.
                view.setPivotX(view.getMeasuredWidth() / 2);
                view.setPivotY(view.getMeasuredHeight() / 2);
                AnimatorSet animation = new AnimatorSet();
                ObjectAnimator transActionX = ObjectAnimator.ofFloat(
                        view,
                        "translationX",
                        -view.getMeasuredWidth(),
                        0);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(
                        view,
                        "alpha",
                        view.getAlpha(),
                        1);
                animation.playTogether(transActionX,alpha);
                animation.setTarget(view);
                animation.setDuration(500);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                // Staggers the start by the position times 50 ms; for example 3 gives 150 ms. It
                // evaluates as (d*500)/10, so the integer product must not overflow.
                animation.setStartDelay(holder.getLayoutPosition()*500/10);
                animation.addListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // isRunning keeps reporting activity until each of these animations
                        // finishes.
                        animating--;
                        dispatchAddFinished(holder);
                        if (!isRunning()) {
                            dispatchAnimationsFinished();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animation.start();
            }
        }

        if (!pendingRemovals.isEmpty()) {
            List<RecyclerView.ViewHolder> removals = new ArrayList<RecyclerView.ViewHolder>(pendingRemovals);
            pendingRemovals.clear();
            animating += removals.size();
            for (final RecyclerView.ViewHolder holder : removals) {
                final View view = holder.itemView;

                view.setPivotX(view.getMeasuredWidth() / 2);
                view.setPivotY(view.getMeasuredHeight() / 2);
                AnimatorSet animation = new AnimatorSet();
                ObjectAnimator transActionX = ObjectAnimator.ofFloat(
                        view,
                        "translationX",
                        0,
                        view.getMeasuredWidth());
                ObjectAnimator alpha = ObjectAnimator.ofFloat(
                        view,
                        "alpha",
                        view.getAlpha(),
                        0);
                animation.playTogether(transActionX,alpha);
                animation.setTarget(view);
                animation.setDuration(500);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setStartDelay(holder.getLayoutPosition()*500/10);
                animation.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The row is put back as it was before RecyclerView reuses it.
                        view.setTranslationX(0);
                        view.setAlpha(1);
                        animating--;
                        dispatchRemoveFinished(holder);
                        if (!isRunning()) {
                            dispatchAnimationsFinished();
                        }
                    }
                });
                animation.start();
            }
        }


    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Queues the holder; its animation starts on the next runPendingAnimations().
        pendingRemovals.add(holder);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Hides the view at once so it stays invisible until its delayed fade-in begins.
        View view = holder.itemView;
        view.setAlpha(0);
        return pendingAdds.add(holder);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {
        // Active while either queue still holds a holder or an animation is still running.
        return !pendingRemovals.isEmpty() || !pendingAdds.isEmpty() || animating > 0;
    }
}
