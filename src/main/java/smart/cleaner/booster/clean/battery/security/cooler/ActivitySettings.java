/*
 * Settings screen with three rows: a fixed-notification toggle, a link to the charge report
 * settings, and a smart-charging toggle. The notification toggle flips a value in
 * SharedPrefsStore, then starts or stops FixedNotificationService based on the old value. The
 * smart-charging toggle asks SmartChargingUtil for its state and flips that. Both switch images
 * are always redrawn from stored state rather than from local values, and they are refreshed on
 * resume. Back, from either the hardware key or the title-bar arrow, returns to NewMainActivity
 * instead of simply closing.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellador.charger.util.ActivityChargeReportSettings;
import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.FixedNotificationService;

import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;
import wonder.city.utility.AnalyticsUtil;

public class ActivitySettings extends Activity {

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout notificationToggleItem;
    private LinearLayout chargeReportItem;
    private LinearLayout smartChargingItem;
    private ImageView notificationSwitchImage;
    private ImageView smartChargingSwitchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The title bar and the status bar both use gradientEndColor, so they appear as one band.
        findViewById(R.id.title_bar_settings).setBackgroundColor(getResources().getColor(R.color.gradientEndColor));
        StatusBarUtil.setStatusBarColor(this, R.color.gradientEndColor);
        bindViews();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleView = (TextView) findViewById(com.facebook.R.id.title);
        titleView.setText(R.string.settings);

        notificationToggleItem = (LinearLayout) findViewById(R.id.setting_notification_toggle);
        notificationToggleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old value is read, its inverse is saved, and the branch below acts on the
                // old value: if it was on, the service is stopped and the notification is removed;
                // if it was off, the service is started.
                boolean isChecked = SharedPrefsStore.getFixedNotifOption(ActivitySettings.this);
                SharedPrefsStore.setFixedNotifOption(ActivitySettings.this, !isChecked);
                if (isChecked) {
                    Intent serviceIntent = new Intent(ActivitySettings.this, FixedNotificationService.class);
                    try {
                        // Failures here are logged to analytics with a different key for each call
                        // and then ignored; the preference has already been flipped by then, so
                        // the stored state and the running service can differ after a failure.
                        stopService(serviceIntent);
                    } catch (Exception e) {
                        AnalyticsUtil.logException(ActivitySettings.this, "activitynotiftogglesetting_remote_1", e.toString());
                    }

                    NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    try {
                        // Cancels the notification with id 88 directly, in addition to stopping
                        // the service.
                        nManager.cancel(88);
                    } catch (Exception e) {
                        AnalyticsUtil.logException(ActivitySettings.this, "activitynotiftogglesetting_remote_2", e.toString());
                    }
                } else {
                    Intent serviceIntent = new Intent(ActivitySettings.this, FixedNotificationService.class);
                    try {
                        startService(serviceIntent);
                    } catch (Exception e) {
                        AnalyticsUtil.logException(ActivitySettings.this, "activitynotiftogglesetting_remote_3", e.toString());
                    }
                }
                // Redraws from the stored preference, so the image shows what was saved, not what
                // the service calls achieved.
                updateNotificationSwitch();
            }
        });

        chargeReportItem = (LinearLayout) findViewById(R.id.setting_charging_report);
        chargeReportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivitySettings.this, ActivityChargeReportSettings.class);
                startActivity(intent);
            }
        });

        smartChargingItem = (LinearLayout) findViewById(R.id.setting_smart_charging);
        smartChargingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SmartChargingUtil.isEnabled(ActivitySettings.this)) {
                    SmartChargingUtil.disable(ActivitySettings.this);
                } else {
                    SmartChargingUtil.enable(ActivitySettings.this);
                }
                // The image is redrawn from SmartChargingUtil's state after the call.
                updateSmartChargingSwitch();
            }
        });

        notificationSwitchImage = (ImageView) findViewById(R.id.img_setting_notification_toggle);
        smartChargingSwitchImage = (ImageView) findViewById(R.id.img_setting_smart_charging);
    }

    private void updateNotificationSwitch() {
        boolean isChecked = SharedPrefsStore.getFixedNotifOption(this);
        // The image shows whatever SharedPrefsStore holds at the time of the call; both toggles
        // use the same on/off drawables.
        notificationSwitchImage.setImageResource(isChecked ? R.drawable.switch_on_setting : R.drawable.switch_off_setting);
    }

    private void updateSmartChargingSwitch() {
        boolean isChecked  = SmartChargingUtil.isEnabled(this);
        smartChargingSwitchImage.setImageResource(isChecked ? R.drawable.switch_on_setting : R.drawable.switch_off_setting);
    }

    private void refreshSwitches() {
        updateNotificationSwitch();
        updateSmartChargingSwitch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateSmartChargingSwitch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads both states each time the screen comes to the foreground, so the images match
        // stored state whenever they are visible, including after returning from the charge report
        // screen.
        refreshSwitches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goToMainActivity();
    }

    private void goToMainActivity() {
        Intent intent = new Intent(ActivitySettings.this, NewMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing NewMainActivity in the task and removes the
        // activities above it, instead of stacking a new copy; this screen then finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
