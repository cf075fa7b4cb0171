/*
 * Displays a floating tip bar along the bottom of the screen through the WindowManager, outside
 * any activity. Its window manager and view are static, so only one tip exists at a time. Each
 * show call removes the previous tip, adds the new one and starts a timer to remove it.
 * showDelayed posts a show for later, and both the close area and the timer end in the static
 * dismiss.
 */
package smart.cleaner.booster.custom.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

public class TipsOverlay {

    /**
     * Static, so only the most recently shown overlay is tracked. The static dismiss() removes
     * that one, whichever instance called show, and show removes one still on screen first.
     */
    private static WindowManager windowManager = null;
    private static View tipView = null;
    private Context context = null;

    public void show(Context _context, long duration) {
        dismiss();
        // The application context is used for the window service, while the view is inflated with
        // the caller's context so it keeps that context's theme.
        context = _context.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        tipView = LayoutInflater.from(_context).inflate(R.layout.as_float_tips, null);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // A toast-type window that never takes focus, while touches outside it still reach the
        // windows behind.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.windowAnimations = R.style.open_accessibility_tips_anim;

        LinearLayout closeArea = (LinearLayout) tipView.findViewById(R.id.close);
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A failed add is silently ignored and the timer is still started. The later dismiss then
        // calls removeView on a view that was never added, and it catches that failure as well.
        try {
            windowManager.addView(tipView, layoutParams);
        } catch (IllegalStateException e) {
        } catch (WindowManager.BadTokenException e) {
        } catch (RuntimeException e) {
        }
        dismissAfter(duration);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. With the popup's arguments of 10000 and 600, the tip appears at 0.6 s and is
     * removed at about 10.6 s.
     */
    public void showDelayed(final Context _context, final long duration, final long _delay) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(_context, duration);
            }
        }, _delay);
    }

    /**
     * The fields are cleared even when removeView is skipped, and any exception is caught before
     * it reaches the caller.
     */
    public static void dismiss() {
        try {
            if (windowManager != null && tipView != null) {
                windowManager.removeView(tipView);
            }
            tipView = null;
            windowManager = null;
        } catch (Exception e) {
        }
    }

    private static void dismissAfter(long delay) {
        // Each timer removes only the overlay shown with it, not one shown after it.
        final View shown = tipView;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: tip A is shown at 0 s for 10 s and tip B at 5 s. When A's timer fires
                // at 10 s it finds tipView is B and leaves it on screen.
                if (tipView == shown) {
                    dismiss();
                }
            }
        }, delay);
    }

}
