/*
 * Changes an activity window's status bar: solid colour, translucent overlay, or dark icons, each
 * guarded by the API level that introduced it. The instance methods only forward to the static
 * ones with the bound activity, so both styles behave the same.
 */
package wonder.city.baseutility.utility;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and translucency. Static helpers for one call, or an instance bound to an
 * activity.
 */
public class StatusBarUtil {

    private final Activity activity;

    public StatusBarUtil(Activity activity) {
        this.activity = activity;
    }

    /** Lays the window under a translucent status bar, or takes it back out. */
    public void setTranslucent(boolean translucent) {
        setTranslucentStatus(activity, translucent);
    }

    public void setStatusBarColor(int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    /** Paints the status bar with the colour resource (Lollipop and later). */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would override the colour, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor has effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // getColor takes a colour resource id. Passing a raw ARGB value here fails the resource
        // lookup.
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    public static void setTranslucentStatus(Activity activity, boolean translucent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Dark status bar icons for a light background (Marshmallow and later). */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The current flags are read and only the light-status bit is changed, so other system UI
        // flags set elsewhere survive.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
