/*
 * Extends ListView so a row can be dragged sideways. When released past a third of the screen
 * width, or flung faster than 600 px/s, the row slides off screen and is reported to a
 * RemoveListener with its direction and position. dispatchTouchEvent records the down point and
 * row, and decides when a move becomes a swipe. onTouchEvent scrolls and fades the row, and on
 * release picks a direction. computeScroll drives the Scroller and fires the callback at the end.
 * These steps share swipedView, downPosition, velocityTracker and scroller. A listener must be set
 * before a row leaves, or the final step throws.
 */
package wonder.city.baseutility.utility.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

public class SlideItemRemoveListView extends ListView {
    public enum SwipeDirection {
        RIGHT, LEFT, NONE
    }

    public interface RemoveListener {
        public void onItemRemoved(SwipeDirection direction, int position);
    }

    /**
     * These are coordinates of the ACTION_DOWN within the list. Later moves are measured against
     * them.
     */
    private int downX, downY;
    private Scroller scroller;
    private SlideItemRemoveListView.SwipeDirection swipeDirection;
    private int screenWidth;
    /**
     * ratio sets both the removal threshold and the fade rate. With a 1080 px screen the threshold
     * is 360 px, and a 180 px drag gives alpha 1 - 180*3/1080 = 0.5.
     */
    private int ratio = 3;
    private View swipedView;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    /**
     * Set on a qualifying move in dispatchTouchEvent and cleared on release in onTouchEvent. While
     * it is true, onTouchEvent takes over the gesture.
     */
    private boolean swiping = false;
    private SlideItemRemoveListView.RemoveListener removeListener;
    private int downPosition;
    private boolean consumed = false;


    public SlideItemRemoveListView(Context context) {
        this(context, null);
    }

    public SlideItemRemoveListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideItemRemoveListView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Read once at construction. It serves as the slide-off distance and as the base for the
        // thresholds and fading.
        screenWidth = wm.getDefaultDisplay().getWidth();
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setRemoveListener(SlideItemRemoveListView.RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trackVelocity(ev);
                // Returning false on the down event while a slide animation runs refuses the whole
                // gesture, so swipedView and downPosition are not replaced mid-animation.
                if (!scroller.isFinished()) {
                    return false;
                }

                downX = (int) ev.getX();
                downY = (int) ev.getY();

                downPosition = pointToPosition(downX, downY);
                // Touches outside any row pass through normally. onTouchEvent then skips swipe
                // handling because downPosition is invalid.
                if (downPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                // ListView children cover only the visible rows, so the child index is the
                // position minus the first visible position.
                swipedView = getChildAt(downPosition - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_UP:
                // onTouchEvent reads the fling velocity from this up event first, so the tracker
                // is released only after it.
                boolean handled = super.dispatchTouchEvent(ev);
                releaseVelocity();
                return handled;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                // A move counts as a swipe on horizontal speed above 600 px/s, or on horizontal
                // travel beyond the touch slop while vertical travel stays within it. Once set, it
                // stays set until release.
                if (Math.abs(getScrollVelocity()) > 600 || (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getY() - downY) < touchSlop)) {
                    swiping = true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void animateRight() {
        swipeDirection = SlideItemRemoveListView.SwipeDirection.RIGHT;
        // The target scroll is -screenWidth. For example, scrollX -400 on a 1080 px screen gives a
        // distance of 680, which is scrolled in 680 ms.
        int distance = screenWidth + swipedView.getScrollX();
        scroller.startScroll(swipedView.getScrollX(), 0, -distance, 0,
                Math.abs(distance));
        postInvalidate();
    }

    private void animateLeft() {
        swipeDirection = SlideItemRemoveListView.SwipeDirection.LEFT;
        // Mirrors animateRight: the target scroll is +screenWidth, and the duration in ms equals
        // the distance in pixels.
        int distance = screenWidth - swipedView.getScrollX();
        scroller.startScroll(swipedView.getScrollX(), 0, distance, 0,
                Math.abs(distance));
        postInvalidate();
    }

    private void animateBack() {
        swipeDirection = SlideItemRemoveListView.SwipeDirection.NONE;
        // Returns the row to scroll 0, taking one millisecond per pixel.
        scroller.startScroll(swipedView.getScrollX(), 0, -swipedView.getScrollX(), 0,
                Math.abs(swipedView.getScrollX()));
        postInvalidate();
    }

    private void settle() {
        // With no fling, the position decides. A row at or past a third of the width leaves on
        // that side; otherwise it springs back.
        if (swipedView.getScrollX() >= screenWidth / ratio) {
            animateLeft();
        } else if (swipedView.getScrollX() <= -screenWidth / ratio) {
            animateRight();
        } else {
            animateBack();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures that are not swipes, and touches outside rows, get ordinary ListView handling
        // such as scrolling and clicks.
        if (!swiping || downPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }

        // Once swiping, parent views are stopped from taking over the gesture.
        requestDisallowInterceptTouchEvent(true);

        trackVelocity(ev);
        int action = ev.getAction();
        int x = (int) ev.getX();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The cancel makes ListView drop any press or scroll it began. The recursive call
                // lands in the default branch below, so it reaches ListView's own handler.
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                        | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                onTouchEvent(cancelEvent);
                cancelEvent.recycle();
                // deltaX is positive when the finger moved left. Scrolling the content by a
                // positive x moves it left on screen.
                int deltaX = downX - x;
                swipedView.scrollTo(deltaX, 0);
                float alpha = 1 - Math.abs((float) deltaX * ratio / screenWidth);
                // Alpha goes below 0 once the drag passes a third of the width, so it is clamped
                // to the range 0 to 1.
                if (alpha < 0) {
                    swipedView.setAlpha(0);
                } else if (alpha > 1) {
                    swipedView.setAlpha(1);
                } else {
                    swipedView.setAlpha(alpha);
                }
                return true;
            case MotionEvent.ACTION_UP:
                swiping = false;
                // Velocity is in px/s because of computeCurrentVelocity(1000), and positive means
                // rightward. A fast fling overrides the row's position.
                int velocity = getScrollVelocity();
                if (velocity > 600) {
                    animateRight();
                } else if (velocity < -600) {
                    animateLeft();
                } else {
                    settle();
                }
                // dispatchTouchEvent releases the tracker again after this. That second call does
                // nothing because the field is already null.
                releaseVelocity();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Runs during drawing. The postInvalidate below keeps frames coming until the Scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            swipedView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            float alpha = 1 - Math.abs((float) scroller.getCurrX() * ratio / screenWidth);
            if (alpha < 0) {
                swipedView.setAlpha(0);
            } else if (alpha > 1) {
                swipedView.setAlpha(1);
            } else {
                swipedView.setAlpha(alpha);
            }
            postInvalidate();

            if (scroller.isFinished()) {
                // NONE means the row came back into place, so there is nothing to report.
                if (swipeDirection == SlideItemRemoveListView.SwipeDirection.NONE) {
                    return;
                }

                if (removeListener == null) {
                    throw new NullPointerException(
                            "RemoveListener is null, we should called setRemoveListener()");
                }

                // The row's scroll is reset before the callback and its alpha after it, so that
                // child view is not left shifted or invisible if it stays in the list to show
                // another item.
                swipedView.scrollTo(0, 0);
                removeListener.onItemRemoved(swipeDirection, downPosition);
                swipedView.setAlpha(1f);
            }
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

    }

    private void releaseVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Depends on trackVelocity having added this gesture's events.
     */
    private int getScrollVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }
}
