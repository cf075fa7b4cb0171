/*
 * Shows a centred popup over the calling activity that offers two boost modes and starts the
 * chosen one. The constructor builds, sizes and displays the popup in one go, so a caller only has
 * to create it. The superMode field is shared by the two click listeners: the check row flips it
 * and relabels the views, and the open button reads it to pick a branch. While the popup is open
 * the activity window is dimmed to alpha 0.4, and the dismiss listener sets it back to 1.0.
 */
package smart.cleaner.booster.custom.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityFMemBoost_TransLine;
import smart.cleaner.booster.clean.battery.security.cooler.MyAccessibilityService;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.settings.AppSettings;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

public class AccessibilityTipPopup extends PopupWindow {

    private Context context;
    /**
     * Starts true to match the super boost label given to the open button below. Only the check
     * row's listener changes it.
     */
    private boolean superMode = true;

    public AccessibilityTipPopup(Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.popup_to_open_accessibility, null);
        final Button openButton = (Button) view.findViewById(R.id.openAccessButton);
        openButton.setText(context.getString(R.string.super_boost).toUpperCase());
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Super path: clears the shared preloaded app list before calling
                // AppListLoader.preload, sets the service's boost mode to 5, and schedules a
                // TipsOverlay to appear after 600 ms and stay for 10000 ms.
                if (superMode) {
                    ActivityFMemBoost_TransLine.preloadedApps = null;
                    AppListLoader.preload(context);
                    MyAccessibilityService.setBoostMode(5);
                    TipsOverlay tips = new TipsOverlay();
                    tips.showDelayed(context, 10000, 600);
                    FuncReporter.appendFunc(AccessibilityTipPopup.this.context,"23");
                } else {
                    // Normal path: opens ActivityFMemBoost_TransLine with the extra set to false,
                    // then writes false through AppSettings.setFlag.
                    Intent intent = new Intent(context, ActivityFMemBoost_TransLine.class);
                    intent.putExtra("extra_c_f_ex", false);
                    context.startActivity(intent);
                    AppSettings.setFlag(context, false);
                }
                // Both branches close the popup, which fires the dismiss listener and restores the
                // window's alpha.
                dismiss();
            }
        });

        final ImageView checkbox = (ImageView) view.findViewById(com.facebook.R.id.checkbox);
        final ImageView boostImage = (ImageView) view.findViewById(R.id.boost_image);
        final TextView title = (TextView) view.findViewById(com.facebook.R.id.title);
        final TextView description = (TextView) view.findViewById(R.id.description);

        // The views are updated from the old value before it is flipped. So a tap while superMode
        // is true shows the normal image, texts and unchecked box, and the next tap switches back.
        view.findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (superMode) {
                    boostImage.setImageResource(R.drawable.normal_image);
                    title.setText(R.string.normal_boost);
                    description.setText(R.string.normal_desc);
                    checkbox.setImageResource(R.drawable.access_cb_unchecked);
                    openButton.setText(context.getString(R.string.normal_boost).toUpperCase());
                } else {
                    boostImage.setImageResource(R.drawable.super_image);
                    title.setText(R.string.super_boost);
                    description.setText(R.string.super_desc);
                    checkbox.setImageResource(R.drawable.access_cb_checked);
                    openButton.setText(context.getString(R.string.super_boost).toUpperCase());
                }
                superMode = !superMode;
            }
        });


        this.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can close it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Narrow screens get the screen width minus a 40 px margin; for example 480 becomes 440.
        // At 485 or more the width comes from the popup_open_accessibility_width dimension.
        int actualWidth = AnimationHelper.getScreenWidth();
        if (actualWidth < 485) {
            actualWidth -= 40;
        } else {
            actualWidth = context.getResources().getDimensionPixelSize(R.dimen.popup_open_accessibility_width);
        }
        this.setWidth(actualWidth);
        this.setFocusable(true);
        setAnimationStyle(R.style.popup_to_open_accessibility_anim);
        // The context is cast to Activity without a check, so it must be an activity whose layout
        // contains main_activity_layout.
        showAtLocation((View) ((Activity) this.context).findViewById(R.id.main_activity_layout), Gravity.CENTER, 0, 0);
        dimBackground(context);
        // Restores full opacity on every dismiss, whether it comes from a button or an outside
        // touch.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (AccessibilityTipPopup.this.context instanceof Activity) {
                    Activity activity = (Activity) AccessibilityTipPopup.this.context;
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                    windowLayoutParams.alpha = 1.0f;
                    window.setAttributes(windowLayoutParams);
                }
            }
        });
    }

    /**
     * Lowers the whole activity window to alpha 0.4 while the popup is showing. A context that is
     * not an Activity is left unchanged.
     */
    private void dimBackground(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.alpha = 0.4f;
            window.setAttributes(windowLayoutParams);
        }
    }

}
