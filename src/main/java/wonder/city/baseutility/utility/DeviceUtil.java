package wonder.city.baseutility.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import smart.cleaner.booster.utility.AnimationHelper;

/**
 * Device facts and window set-up. Sizes and the loading spinner are AnimationHelper's; the window
 * helpers are StatusBarUtil's translucent status bar under the names the screens call.
 */
public class DeviceUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth() {
        return AnimationHelper.getScreenWidth();
    }

    public static int getScreenHeight() {
        return AnimationHelper.getScreenHeight();
    }

    public static int dpToPx(int dp) {
        return AnimationHelper.dpToPx(dp);
    }

    public static void startLoadingAnimation(Context context, ImageView view) {
        AnimationHelper.startLoading(context, view);
    }

    public static void stopLoadingAnimation(ImageView view) {
        AnimationHelper.hideView(view);
    }

    public static void setTranslucentStatus(Activity activity, boolean translucent) {
        StatusBarUtil.setTranslucentStatus(activity, translucent);
    }

    public static void setTranslucentStatusBar(Activity activity, boolean translucent) {
        StatusBarUtil.setTranslucentStatus(activity, translucent);
    }

    public static void initWindow(Activity activity, boolean translucent) {
        StatusBarUtil.setTranslucentStatus(activity, translucent);
    }

    public static void applyWindowStyle(Activity activity, boolean translucent) {
        StatusBarUtil.setTranslucentStatus(activity, translucent);
    }

    public static void setupWindow(Activity activity, boolean translucent) {
        StatusBarUtil.setTranslucentStatus(activity, translucent);
    }

    public static void setStatusBarDark(Activity activity, boolean translucent) {
        StatusBarUtil.setTranslucentStatus(activity, translucent);
    }
}
