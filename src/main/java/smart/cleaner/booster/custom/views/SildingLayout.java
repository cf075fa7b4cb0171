/*
 * FrameLayout that moves its content right by scrolling, driven by a Scroller. Touches reach it in
 * two ways: by intercepting its children's touches, which only marks the slide as started, and
 * through onTouch on a view given by setTouchView, which moves the content and ends the gesture.
 * On release the scroller animates either fully off to the right or back to 0. computeScroll steps
 * the animation each frame and calls the listener once the off-screen scroll ends.
 */
package smart.cleaner.booster.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Slide to unlock: the content follows a finger dragged to the right; let go past a third of the
 * width, it slides out and the listener is told, otherwise it slides back.
 */
public class SildingLayout extends FrameLayout implements View.OnTouchListener {

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    private final Scroller scroller;
    /**
     * The smallest rightward move, in pixels, that counts as a slide rather than a tap.
     */
    private final int touchSlop;
    private OnSildingFinishListener listener;
    /**
     * Raw screen X of the press, so moving the content does not shift the reference point.
     */
    private int downX;
    private boolean sliding;
    /**
     * Set when the release scrolls the content out, so computeScroll calls the listener once the
     * animation ends.
     */
    private boolean finishing;

    public SildingLayout(Context context) {
        this(context, null);
    }

    public SildingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.listener = listener;
    }

    /** The view whose touches drive the slide. */
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getRawX();
            sliding = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (int) event.getRawX() - downX > touchSlop) {
            sliding = true;
            // Leftward moves and moves within the touch slop are never intercepted, so they stay
            // with the children.
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                // Returning true on DOWN keeps the rest of the gesture coming to this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (x - downX > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // A negative scroll shows the content moved right. A finger left of the press
                    // point is clamped to 0, so the content never moves left.
                    scrollTo(-Math.max(0, x - downX), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                // Example: width 900, content dragged 350 px gives a scroll of −350, which is past
                // 300, so it scrolls a further −550 to −900.
                if (-getScrollX() > getWidth() / 3) {
                    finishing = true;
                    scroller.startScroll(getScrollX(), 0, -getWidth() - getScrollX(), 0);
                } else {
                    // Scrolls back by the current offset to 0.
                    scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
                }
                // The redraw this asks for calls computeScroll, which starts stepping the
                // scroller.
                postInvalidate();
                return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (finishing) {
            finishing = false;
            if (listener != null) {
                listener.onSildingFinish();
            }
        }
    }
}
