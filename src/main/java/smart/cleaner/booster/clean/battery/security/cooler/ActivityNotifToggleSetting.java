/*
 * Settings screen that switches the persistent notification run by FixedNotificationService and
 * shows a native ad plus recommendation cards. The toggle starts from the stored option. Turning
 * it off needs a confirmation dialog, after which the option is saved false, the service is
 * stopped and notification id 88 is cancelled. Turning it on saves and starts the service at once.
 * The big-file card opens the big-file screen; the notification-clean card, shown only when
 * supported, opens either the setup screen or the message screen, depending on access and the
 * enabled flag.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.views.CommonDialog;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import smart.cleaner.booster.utility.ClickTimeStore;
import smart.cleaner.booster.utility.FixedNotificationService;

import wonder.city.ads.NativeAdType;
import wonder.city.ads3.NativeAdLoader;
import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;
import wonder.city.utility.AnalyticsUtil;

/**
 * Toggle settings
 */
public class ActivityNotifToggleSetting extends Activity {
    private ImageView backButton;
    private TextView titleText;
    /**
     * Mirrors the stored fixed-notification option. Only the toggle handlers change it.
     */
    private boolean notifEnabled;
    private LinearLayout toggleLayout;
    private ImageView toggleImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_toggle_setting);
        findViewById(R.id.title_bar_settings).setBackgroundResource(R.color.gradientEndColor);
        StatusBarUtil.setStatusBarColor(this, R.color.gradientEndColor);
        initViews();
        ViewGroup adContainer = (ViewGroup) findViewById(R.id.combineAdContainer);
        ViewGroup fbContainer = (ViewGroup) findViewById(R.id.fbAdContainer);
        // Fills adContainer with a short-button native ad.
        NativeAdLoader.showIntoWithOptions(this, adContainer, 19, 4900, NativeAdType.Native_ShortBtn);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the "from_setting_toggle" extra by removing it once read as true, so a later
        // resume with the same intent reads false.
        final Intent intent = this.getIntent();
        if (intent != null) {
            boolean enabled = intent.getBooleanExtra(
                    "from_setting_toggle", false);
            if (enabled) {
                intent.removeExtra("from_setting_toggle");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so the next onResume reads the extras of the newest launch.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.notification_toggle);

        toggleLayout = (LinearLayout) findViewById(R.id.setting_notification_toggle);
        toggleImage = (ImageView) findViewById(R.id.img_setting_notification_toggle);
        notifEnabled = SharedPrefsStore.getFixedNotifOption(this);
        toggleImage.setImageResource(notifEnabled ? R.drawable.switch_on_setting : R.drawable.switch_off_setting);

        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching off goes through a confirmation dialog. Cancelling leaves the flag,
                // the stored option and the image unchanged.
                if (notifEnabled) {
                    CommonDialog confirmDialog = new CommonDialog(
                            ActivityNotifToggleSetting.this,
                            R.string.notif_toggle_close_desc,
                            new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    // After confirmation: save false, swap the image, stop the
                                    // service and cancel notification id 88. Each call that can
                                    // throw is caught and logged to analytics, so the later steps
                                    // still run.
                                    notifEnabled = false;
                                    SharedPrefsStore.setFixedNotifOption(ActivityNotifToggleSetting.this, notifEnabled);
                                    toggleImage.setImageResource(R.drawable.switch_off_setting);
                                    Intent intent = new Intent(ActivityNotifToggleSetting.this, FixedNotificationService.class);
                                    try {
                                        stopService(intent);
                                    } catch (Exception e) {
                                        AnalyticsUtil.logException(ActivityNotifToggleSetting.this, "activitynotiftogglesetting_remote_1", e.toString());
                                    }
                                    NotificationManager mNotifMan = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
                                    try {
                                        mNotifMan.cancel(88);
                                    } catch (Exception e) {
                                        AnalyticsUtil.logException(ActivityNotifToggleSetting.this, "activitynotiftogglesetting_remote_2", e.toString());
                                    }
                                }
                            });
                    confirmDialog.setTitleResId(R.string.notif_toggle_close_title).show();
                } else {
                    // Switching on needs no confirmation. The image is set to on even if starting
                    // the service throws.
                    notifEnabled = true;
                    SharedPrefsStore.setFixedNotifOption(ActivityNotifToggleSetting.this, notifEnabled);
                    Intent intent = new Intent(ActivityNotifToggleSetting.this, FixedNotificationService.class);
                    try {
                        startService(intent);
                    } catch (Exception e) {
                        AnalyticsUtil.logException(ActivityNotifToggleSetting.this, "activitynotiftogglesetting_remote_3", e.toString());

                    }
                    toggleImage.setImageResource(R.drawable.switch_on_setting);
                }
            }
        });

        // Parallel arrays for the two cards: index 0 is the big-file card and index 1 is the
        // notification-clean card.
        final int[] ICON_RES_ID = {
                R.drawable.big_file_re_icon,
                R.drawable.n_c_re_icon,
        };
        final int[] ICON_BG_RES_ID = {
                R.drawable.re_bg_junk_clean,
                R.drawable.re_bg_notif_clean,
        };
        final int[] TITLE_STR_RES_ID = {
                R.string.big_files,
                R.string.notif_clean_recommend_module_title,
        };
        final int[] DESC_STR_RES_ID = {
                R.string.big_file_recom_desc,
                R.string.notif_clean_recommend_module_desc,
        };

        final FrameLayout bigFileCard = (FrameLayout) findViewById(R.id.recom_big_file);
        // Nothing is filled when the card is absent from the layout. The notification-clean card
        // is nested inside this check, so it is shown only when the big-file card exists too.
        if (bigFileCard != null) {
            bigFileCard.setVisibility(View.VISIBLE);
            TextView title = (TextView) bigFileCard.findViewById(R.id.recom_title);
            TextView desc = (TextView) bigFileCard
                    .findViewById(R.id.recom_desc);
            TextView action = (TextView) bigFileCard
                    .findViewById(R.id.recom_action);
            ImageView thirdPartIcon = (ImageView) bigFileCard
                    .findViewById(R.id.icon_hint);

            title.setText(TITLE_STR_RES_ID[0]);
            action.setText(R.string.notif_clean_now);
            action.setAllCaps(true);
            desc.setText(DESC_STR_RES_ID[0]);
            thirdPartIcon.setImageResource(ICON_RES_ID[0]);
            thirdPartIcon.setBackgroundResource(ICON_BG_RES_ID[0]);
            bigFileCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the big-file screen and closes this one.
                    startActivity(new Intent(ActivityNotifToggleSetting.this, ActivityBigFile.class));
                    finish();
                }
            });

            // The card under id recom_network_booster is filled and shown only when notification
            // cleaning is supported.
            if (NotifCleanerHelper.isSupported(this)) {
                final FrameLayout notifCleanCard = (FrameLayout) findViewById(R.id.recom_network_booster);
                if (notifCleanCard != null) {
                    notifCleanCard.setVisibility(View.VISIBLE);

                    TextView title1 = (TextView) notifCleanCard
                            .findViewById(R.id.recom_title);
                    TextView desc1 = (TextView) notifCleanCard
                            .findViewById(R.id.recom_desc);
                    TextView action1 = (TextView) notifCleanCard
                            .findViewById(R.id.recom_action);
                    ImageView thirdPartIcon1 = (ImageView) notifCleanCard
                            .findViewById(R.id.icon_hint);

                    title1.setText(TITLE_STR_RES_ID[1]);
                    action1.setText(R.string.notif_clean_now);
                    action1.setAllCaps(true);
                    desc1.setText(DESC_STR_RES_ID[1]);
                    thirdPartIcon1.setImageResource(ICON_RES_ID[1]);
                    thirdPartIcon1.setBackgroundResource(ICON_BG_RES_ID[1]);
                    notifCleanCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Support is checked again at click time. Missing access or a disabled
                            // flag leads to the setup screen, otherwise to the message screen with
                            // NEW_TASK and CLEAR_TOP. The click counter is incremented only inside
                            // this branch, and the screen finishes either way.
                            if (NotifCleanerHelper.isSupported(ActivityNotifToggleSetting.this)) {
                                if (!NotifCleanerHelper.isAccessGranted(ActivityNotifToggleSetting.this)
                                        || !NotifCleanerHelper.isNotifCleanEnabled(ActivityNotifToggleSetting.this)) {
                                    Intent notifcIntent = new Intent(
                                            ActivityNotifToggleSetting.this,
                                            ActivityNotifiCleanOpen.class);
                                    startActivity(notifcIntent);
                                } else {
                                    Intent notifcIntent = new Intent(
                                            ActivityNotifToggleSetting.this,
                                            ActivityNotifCleanMsg.class);
                                    notifcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(notifcIntent);
                                }
                                ClickTimeStore.incrementNotificationCleanClicks(ActivityNotifToggleSetting.this);
                            }
                            finish();
                        }
                    });
                }
            }
        }
    }
}
