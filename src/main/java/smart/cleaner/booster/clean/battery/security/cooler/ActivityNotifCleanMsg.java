/*
 * Works on two lists: the static NotifCleanerHelper.notifications shared list and a local Vector
 * copy that the adapter displays, refilled by refreshNotificationList on every resume and whenever
 * the local broadcast com.phone.clean.notification.update arrives. Opening, swiping and clean-all
 * remove entries from both lists, save the shared list and refresh the status-bar alert through
 * HotNotifier. When the local list empties, showEmptyState draws a tick and then requests an
 * interstitial once; the result screen follows at once or, if that request returned true, on the
 * next onResume. A home-key broadcast finishes the screen, and the back key returns to
 * NewMainActivity.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.NotificationAdapter;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.notification.cleaner.CleanNotification;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import smart.cleaner.booster.utility.NotificationRecommendHelper;

import wonder.city.ads.NativeAdLoader;
import wonder.city.ads.AdRenderer;
import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.ads3.AdRequestController;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.AppLauncher;
import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.custom.views.ActionSuccessView;
import wonder.city.baseutility.utility.custom.views.SlideItemRemoveListView;
import wonder.city.baseutility.utility.usage.UsageLogger;
import smart.cleaner.booster.utility.AnimationHelper;

/**
 * Lists notifications collected in NotifCleanerHelper.notifications. Entries can be opened,
 * swiped away or cleaned all at once. Once the list empties, a success tick is shown, then an
 * optional interstitial, then the result view with recommendations and ads.
 */
public class ActivityNotifCleanMsg extends Activity {

    private SlideItemRemoveListView appList;
    private final String logTag = getClass().getSimpleName();
    private ImageView moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifclean_msg);
        StatusBarUtil.setStatusBarColor(this, R.color.applock_bg_green);
        findViewById(R.id.title_bar).setBackgroundResource(R.color.applock_bg_green);
        final TextView title = (TextView) findViewById(com.facebook.R.id.title);
        title.setText(R.string.notif_clean_title);
        moreButton = (ImageView) findViewById(R.id.more);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View view) {
                Intent intent = new Intent(ActivityNotifCleanMsg.this, ActivityNotifCleanSetting.class);
                ActivityNotifCleanMsg.this.startActivity(intent);
            }

        });
        // The first two ids match those later passed to the interstitial loader in showEmptyState.
        AdPreloader.preload(this, 1009, 1008, 12610);
        AdRequestController.loadAdsByTypeAndMode(this, 8, 4900);
        UsageLogger.recordFunction(this, "49");
        // broadcastManager must exist before the update receiver is registered below and before
        // onResume sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        registerHomeKeyReceiver(this);
        Intent intent = getIntent();
        updatePoweredByView(intent);
        fromNotification = intent.getBooleanExtra("ie_nc_fo", false);

        if (fromNotification) {
            CleanNotification launchNotification = new CleanNotification();
            // A launch from the notification puts an entry for this app's own package, with index
            // 0 and the current time, at the head of the shared list. An existing head entry with
            // index 0 is removed first, so repeated launches keep one such entry instead of
            // stacking them.
            if (NotifCleanerHelper.notifications.size() > 0 && NotifCleanerHelper.notifications.get(0).index == 0) {
                NotifCleanerHelper.notifications.remove(0);
            }
            launchNotification.index = 0;
            launchNotification.postTime = new Date().getTime();
            launchNotification.packageName = getPackageName();
            NotifCleanerHelper.notifications.add(0, launchNotification);
            // Saved at once so the persisted copy includes the new head entry.
            NotifCleanerHelper.saveNotifications(getApplicationContext(), 0);
        }
        appList = (SlideItemRemoveListView) findViewById(R.id.applist);
        // The adapter shows the local list, not the shared one; it stays empty until
        // refreshNotificationList copies entries in during onResume.
        notifAdapter = new NotificationAdapter(this, notifications);
        appList.setAdapter(notifAdapter);
        // Registered only when no receiver exists; onDestroy unregisters it and sets the field
        // back to null.
        if (updateReceiver == null) {
            updateReceiver = new CleanUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.phone.clean.notification.update");
            broadcastManager.registerReceiver(updateReceiver, filter);
        }
        haveNotificationLayout = (LinearLayout) findViewById(R.id.have_notification);
        noNotificationLayout = (LinearLayout) findViewById(R.id.no_notification_layout);
        resultScrollView = (ScrollView) findViewById(R.id.result);
        adContainer = (LinearLayout) findViewById(R.id.fbAdContainer);
        combinedAdContainer = (FrameLayout) findViewById(R.id.combineAdContainer);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose view type is 1 ignore clicks: nothing is opened or removed.
                if (notifAdapter.getItemViewType(position) == 1)
                    return;
                CleanNotification notif = notifications.get(position);
                // Sends the entry's stored PendingIntent when it has one, otherwise launches the
                // app by package name; a failure is only printed, and the row is removed either
                // way.
                try {
                    if (notif.contentIntent != null)
                        notif.contentIntent.send();
                    else
                        AppLauncher.openApp(ActivityNotifCleanMsg.this, notif.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActivityNotifCleanMsg.this.removeNotification(position);
            }
        });
        appList.setRemoveListener(new SlideItemRemoveListView.RemoveListener() {
            @Override
            public void onItemRemoved(SlideItemRemoveListView.SwipeDirection direction, int position) {
                ActivityNotifCleanMsg.this.removeNotification(position);
            }
        });
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnimation.setDuration(2500);
        // fillAfter keeps the list at its faded state until onAnimationEnd clears the animation
        // and hides the list.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        final Animation cleanAnim = AnimationUtils.loadAnimation(this, R.anim.clean_all_rotate);
        cleanAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        cleanAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clean-all takes effect when the rotation finishes, not on the tap. The list is
                // re-enabled after being disabled on the tap, and the rotating view is swapped
                // back for the button.
                ActivityNotifCleanMsg.this.clearAllNotifications();
                ActivityNotifCleanMsg.this.appList.clearAnimation();
                ActivityNotifCleanMsg.this.appList.setEnabled(true);
                ActivityNotifCleanMsg.this.appList.setVisibility(View.GONE);
                findViewById(R.id.clean_all_anim).setVisibility(View.GONE);
                findViewById(R.id.clean_all_btn).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.clean_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageLogger.recordFunction(ActivityNotifCleanMsg.this, "50");
                // The fade and the rotation start together. Disabling the list blocks taps and
                // swipes that would change the lists while clean-all is pending, and hiding the
                // button stops a second start.
                ActivityNotifCleanMsg.this.appList.startAnimation(fadeOutAnimation);
                View cleanAllAnim = findViewById(R.id.clean_all_anim);
                cleanAllAnim.setVisibility(View.VISIBLE);
                cleanAllAnim.startAnimation(cleanAnim);
                ActivityNotifCleanMsg.this.appList.setEnabled(false);
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * An intent delivered to the running instance only records refresh_page; the onResume that
     * follows acts on it and clears the flag.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            this.pendingRefresh = intent.getBooleanExtra("refresh_page", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Leftover animations, such as the list's fillAfter fade, are cleared before the
        // visibilities are reset.
        noNotificationLayout.clearAnimation();
        haveNotificationLayout.clearAnimation();
        resultScrollView.clearAnimation();
        appList.clearAnimation();
        // A requested refresh always returns to the list or the empty layout, hiding any result
        // view. Without one, a visible result view stays and only the other two layouts are
        // hidden; otherwise the choice follows whether the shared list is empty.
        if (pendingRefresh) {
            if (NotifCleanerHelper.notifications.size() == 0) {
                noNotificationLayout.setVisibility(View.VISIBLE);
                haveNotificationLayout.setVisibility(View.GONE);
                resultScrollView.setVisibility(View.GONE);
            } else {
                noNotificationLayout.setVisibility(View.GONE);
                haveNotificationLayout.setVisibility(View.VISIBLE);
                resultScrollView.setVisibility(View.GONE);
                appList.setVisibility(View.VISIBLE);
            }
        } else {
            if (NotifCleanerHelper.notifications.size() == 0) {
                if (resultScrollView.getVisibility() == View.VISIBLE) {
                    noNotificationLayout.setVisibility(View.GONE);
                    haveNotificationLayout.setVisibility(View.GONE);
                } else {

                    noNotificationLayout.setVisibility(View.VISIBLE);
                    haveNotificationLayout.setVisibility(View.GONE);
                    resultScrollView.setVisibility(View.GONE);
                }
            } else {
                if (resultScrollView.getVisibility() == View.VISIBLE) {
                    noNotificationLayout.setVisibility(View.GONE);
                    haveNotificationLayout.setVisibility(View.GONE);
                } else {
                    noNotificationLayout.setVisibility(View.GONE);
                    haveNotificationLayout.setVisibility(View.VISIBLE);
                    resultScrollView.setVisibility(View.GONE);
                    appList.setVisibility(View.VISIBLE);
                }
            }
        }
        // Reset so the forced layout switch applies to one resume only.
        pendingRefresh = false;
        refreshNotificationList();
        // When notification access is granted but still marked pending, the setting screen is told
        // through a local broadcast carrying ie_nc_asn.
        if (NotifCleanerHelper.isAccessGranted(this)) {
            if (NotifCleanerHelper.isNotifAccessPending(this)) {
                Intent intent = new Intent("com.phone.clean.notification.setting");
                intent.putExtra("ie_nc_asn", true);
                broadcastManager.sendBroadcast(intent);
            }
        }
        // Picks up a result that showEmptyState deferred because the interstitial loader returned
        // true; showCleanResult clears resultDeferred, so this runs once.
        if (resultDeferred && flowStarted) {
            showCleanResult();
        }

    }

    /**
     * Always sets the powered-by text with the app name, but shows the view only when the intent
     * carries refresh_page, which is also stored in refreshPage. The top margin is text_margin_TB
     * minus clean_btn_margin_h: for example, 24 px minus 16 px gives 8 px, and the margin becomes
     * negative when the button margin is larger.
     */
    private void updatePoweredByView(Intent intent) {
        TextView poweredByView = (TextView) findViewById(R.id.powered_by);
        String appName = this.getString(R.string.app_name);
        poweredByView.setText(getString(R.string.powered_by, appName));
        this.refreshPage = intent != null && intent.getBooleanExtra("refresh_page", false);
        if (this.refreshPage) {
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            Resources resources = getResources();
            int topMargin = resources.getDimensionPixelSize(R.dimen.clean_btn_margin_h);
            topMargin = resources.getDimensionPixelSize(R.dimen.text_margin_TB) - topMargin;
            int bottomMargin = resources.getDimensionPixelSize(R.dimen.text_margin_TB);
            layoutParams.setMargins(0, topMargin, 0, bottomMargin);
            layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
            poweredByView.setLayoutParams(layoutParams);
            poweredByView.setVisibility(View.VISIBLE);
        } else {
            poweredByView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Each unregister has its own try, so one failure, such as an unregistered receiver, does
        // not skip the ad and list cleanup that follows.
        try {
            if (this.homeKeyReceiver != null) {
                unregisterReceiver(this.homeKeyReceiver);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            broadcastManager.unregisterReceiver(this.updateReceiver);
            this.updateReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.adHelper != null) {
            adHelper.releaseAds();
        }
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
            interstitialLoader = null;
        }
        if (adRenderer != null) {
            adRenderer.release();
            adRenderer = null;
        }
        if (resultAdHelper != null) {
            resultAdHelper.release();
        }
        // Only the local copy is cleared; the shared NotifCleanerHelper list outlives this screen.
        notifications.clear();
        System.gc();
        super.onDestroy();
    }

    class CleanUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered with this same action in onCreate, so the check repeats
            // the filter.
            if ("com.phone.clean.notification.update".equals(intent.getAction())) {
                ActivityNotifCleanMsg.this.refreshNotificationList();
            }
        }
    }

    /**
     * Removes one entry from both lists, updates the adapter, starts the empty-state flow once the
     * local list is empty, then saves the shared list and refreshes the status-bar alert.
     */
    private void removeNotification(int position) {
        int previousSize = notifications.size();
        int cleanSize = NotifCleanerHelper.notifications.size();
        // A position past the local list's end is not removed locally but is still mapped into the
        // shared list below.
        if (position < previousSize) {
            notifications.remove(position);
        }
        try {
            // This treats the local list as a mirror of the shared list's tail. For example, with
            // 5 shared entries, 3 local entries and position 1, the shared index is 5 - (3 - 1) =
            // 3; when both lists are the same size, the index equals the position. An out-of-range
            // index is caught and printed, and the local removal still stands.
            int index = cleanSize - (previousSize - position);
            NotifCleanerHelper.notifications.remove(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notifAdapter != null) {
            notifAdapter.notifyDataSetChanged();
        }
        if (notifications.size() == 0) {
            showEmptyState();
        }
        NotifCleanerHelper.saveNotifications(this, 0);
        HotNotifier.showCleanAlert(getApplicationContext());
    }

    /**
     * Empties the local list and starts the empty-state flow before trimming the shared list, then
     * saves the shared list and refreshes the alert.
     */
    private void clearAllNotifications() {
        int previousSize = notifications.size();
        int cleanSize = NotifCleanerHelper.notifications.size();
        notifications.clear();
        if (notifAdapter != null) {
            notifAdapter.notifyDataSetChanged();
        }
        showEmptyState();
        // When the local list is not shorter than the shared one, the whole shared list is dropped;
        // otherwise only the tail the local list showed.
        if (previousSize >= cleanSize) {
            NotifCleanerHelper.notifications.clear();
        } else {
            // Example: with 2 local and 5 shared entries, the loop removes shared indices 4 then
            // 3, leaving 3, which refreshNotificationList then copies back into the local list.
            while (--previousSize >= 0) {
                NotifCleanerHelper.notifications.remove(--cleanSize);
            }
            refreshNotificationList();
        }
        NotifCleanerHelper.saveNotifications(this, 0);
        HotNotifier.showCleanAlert(getApplicationContext());
    }

    /**
     * Copies the shared list into the local one. Only when the shared list is empty does it fall
     * back to the persisted array from loadNotifications, and a null array leaves the local list
     * empty.
     */
    private void refreshNotificationList() {
        notifications.clear();
        if (NotifCleanerHelper.notifications.size() != 0) {
            notifications.addAll(NotifCleanerHelper.notifications);
        } else {
            CleanNotification[] cachedLocal = NotifCleanerHelper.loadNotifications(getApplicationContext());
            if (cachedLocal != null) {
                notifications.addAll(Arrays.asList(cachedLocal));
            }
        }
        if (notifAdapter != null) {
            notifAdapter.notifyDataSetChanged();
        }
        HotNotifier.showCleanAlert(getApplicationContext());
    }

    private void showEmptyState() {
        noNotificationLayout.setVisibility(View.GONE);
        haveNotificationLayout.setVisibility(View.GONE);
        // The draw listener is set each time this runs, but flowStarted lets its body proceed only
        // once per activity, so the interstitial is requested at most once.
        successTickView = (ActionSuccessView) findViewById(R.id.success_tick_hook);
        successTickView.setVisibility(View.VISIBLE);
        successTickView.setDrawListener(new ActionSuccessView.DrawListener() {
            @Override
            public void onFinished() {
                if (!flowStarted) {
                    flowStarted = true;
                    interstitialLoader = new InterstitialAdLoader();
                    // A true return defers the result until the next onResume; false shows it
                    // right away.
                    resultDeferred = interstitialLoader.loadWithPlacement(ActivityNotifCleanMsg.this, 1009, 1008);
                    if (!resultDeferred) {
                        showCleanResult();
                    }
                }
            }
        });
    }

    private void showCleanResult() {
        noNotificationLayout.setVisibility(View.GONE);
        haveNotificationLayout.setVisibility(View.GONE);
        // Clearing resultDeferred stops onResume from showing the result again; the 500 ms delay
        // runs on a Handler bound to the calling thread's looper.
        resultDeferred = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showCompleteAnimation();
            }
        }, 500);
    }

    /**
     * Hides the tick, shows the result scroll view and fades in the completed header over 300 ms;
     * the content below is added and slid in only when that fade ends.
     */
    private void showCompleteAnimation() {
        UsageLogger.recordFunction(this, "117");
        if (successTickView != null) {
            successTickView.setVisibility(View.GONE);
        }
        resultScrollView.setVisibility(View.VISIBLE);
        ImageView resultIcon = (ImageView) findViewById(R.id.action_icon);
        resultIcon.setImageResource(R.drawable.ic_result_complete);
        TextView resultDesc = (TextView) findViewById(R.id.action_desc);
        resultDesc.setText(R.string.clean_complette);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ActivityNotifCleanMsg.this.showContentResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        View actionResultView = findViewById(R.id.action_result);
        actionResultView.setBackgroundResource(R.color.applock_bg_green);
        actionResultView.clearAnimation();
        // setAnimation plays the fade when the view is next drawn, unlike startAnimation, which
        // starts it at once.
        actionResultView.setAnimation(animation);
        actionResultView.setVisibility(View.VISIBLE);
    }

    private void showContentResult() {
        // Adds recommendation modules for the notification-cleaner feature and ad containers into
        // content_result, then slides that view up from below the header.
        NotificationRecommendHelper.showRecommendModules(this, new NavFeature[]{NavFeature.Feature_NotificationCleaner});
        resultAdHelper = new NativeAdLoader();
        resultAdHelper.insertAdContainers(this, R.id.content_result, 8);
        View contentResultView = findViewById(R.id.content_result);
        int titleHeight = findViewById(R.id.title_bar).getHeight();
        int resultHeight = findViewById(R.id.action_result).getHeight();
        int screenHeight = AnimationHelper.getScreenHeight();
        // The start offset is screen height minus the title bar and header heights, for example
        // 1920 - 168 - 600 = 1152 px; both heights are read from laid-out views after the header's
        // fade has ended.
        int animationDistance = screenHeight - titleHeight - resultHeight;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, animationDistance, 0);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        contentResultView.setVisibility(View.VISIBLE);
        contentResultView.setAnimation(translateAnimation);
    }

    private void openMainActivity(boolean fromSetting) {
        Intent intent = new Intent(this, NewMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing NewMainActivity in this task to the front
        // and drops the activities above it, instead of stacking a new instance; this screen then
        // finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through onClick, so it always returns to the main screen instead of just
        // closing this one.
        this.onClick(null);
    }

    /**
     * v is not read, which is why onBackPressed can pass null.
     */
    public void onClick(View v) {
        openMainActivity(false);
    }

    /**
     * 监听Home键
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        /**
         * Compared with the reason extra of the system broadcast that closes dialogs.
         */
        String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a dialog close whose reason is homekey finishes the screen; other reasons, or
            // no reason at all, are ignored.
            if (action == null || !action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                return;
            }
            String reason = intent.getStringExtra("reason");
            if (homeKeyReason.equals(reason)) {
                ActivityNotifCleanMsg.this.finish();
            }
        }
    }

    private void registerHomeKeyReceiver(Context context) {
        // Registered on the activity context for the system broadcast, not on the local manager;
        // onDestroy unregisters it.
        this.homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(this.homeKeyReceiver, homeFilter);
    }

    private NotificationAdapter notifAdapter;
    /**
     * Local copy that the adapter shows; a Vector, so each single call on it is synchronized.
     */
    private List<CleanNotification> notifications = new Vector<CleanNotification>();
    HomeKeyReceiver homeKeyReceiver;
    /**
     * Null when not registered; checked in onCreate and reset in onDestroy.
     */
    CleanUpdateReceiver updateReceiver;
    private NativeAdLoader resultAdHelper;

    LocalBroadcastManager broadcastManager;
    private LinearLayout adContainer;
    private AdPlacementManager adHelper;
    private FrameLayout combinedAdContainer;
    private InterstitialAdLoader interstitialLoader;
    private AdRenderer adRenderer;
    LinearLayout haveNotificationLayout;
    LinearLayout noNotificationLayout;
    ScrollView resultScrollView;
    private ActionSuccessView successTickView;

    /**
     * Set by updatePoweredByView from the launch intent's refresh_page extra.
     */
    boolean refreshPage;
    /**
     * flowStarted guards the once-only success flow. resultDeferred means the result waits for
     * the next onResume.
     */
    private boolean flowStarted = false;
    private boolean resultDeferred = false;
    /**
     * Set from refresh_page in onNewIntent and consumed by the next onResume.
     */
    boolean pendingRefresh = false;
    /**
     * True when the launch intent carried ie_nc_fo; read only in onCreate.
     */
    boolean fromNotification = false;
}
