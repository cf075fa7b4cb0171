package smart.cleaner.booster.junkscan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that a vertical drag collapses or expands, above
 * the content (the second child). The drag is taken from the content only while the header can
 * still collapse, or while the listener says the content is at its top.
 */
public class StickyLayout extends LinearLayout {

    public interface OnGiveUpTouchEventListener {
        boolean giveUpTouchEvent(MotionEvent event);
    }

    private OnGiveUpTouchEventListener giveUpTouchEventListener;
    private final int touchSlop;
    private int originalHeaderHeight = -1;
    private float lastY;
    private float downY;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        giveUpTouchEventListener = listener;
    }

    private View getHeader() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View header = getHeader();
        if (header == null) {
            return false;
        }
        if (originalHeaderHeight <= 0) {
            originalHeaderHeight = header.getHeight();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (Math.abs(dy) <= touchSlop) {
                    return false;
                }
                lastY = event.getY();
                int headerHeight = header.getHeight();
                if (dy < 0 && headerHeight > 0) {
                    return true;
                }
                return dy > 0 && headerHeight < originalHeaderHeight && giveUpTouchEventListener != null
                        && giveUpTouchEventListener.giveUpTouchEvent(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View header = getHeader();
        if (header == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int height = header.getHeight() + (int) (event.getY() - lastY);
                height = Math.max(0, Math.min(originalHeaderHeight, height));
                header.getLayoutParams().height = height;
                header.requestLayout();
                lastY = event.getY();
                return true;
            default:
                return true;
        }
    }
}
