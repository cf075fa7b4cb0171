/*
 * Lets the user switch notification cleaning on or off and pick which installed apps are selected
 * for it. onCreate sets the switch from the stored flag, then starts a background thread that
 * loads installed apps and the stored selection, orders selected apps first, and posts message 1
 * to RefreshHandler, which hides the spinner and attaches the adapter on the main thread. Switch
 * and item clicks write through NotifCleanerHelper and send an in-process broadcast with action
 * "com.phone.clean.notification.setting". A receiver for ACTION_CLOSE_SYSTEM_DIALOGS closes the
 * screen when the reason is "homekey", and onDestroy unregisters it.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.AppItem;
import smart.cleaner.booster.custom.ui.NotifCleanAppListAdapter;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import smart.cleaner.booster.utility.AppListLoader;

import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.usage.UsageLogger;
import smart.cleaner.booster.utility.AnimationHelper;

public class ActivityNotifCleanSetting extends Activity {
    String tag = this.getClass().getSimpleName();
    private TextView switchText;

    private ImageView loadingView;
    private NotifCleanAppListAdapter adapter;
    private List<AppItem> appList;
    private ListView appListView;
    /**
     * Package names currently selected. The loader thread fills it, then replaces it with only the
     * names matched in appList, and that replacement is what the adapter receives.
     */
    private ArrayList<String> selectedPackages = new ArrayList<String>();
    /**
     * Mirrors the stored flag. Item clicks are ignored while it is false.
     */
    private boolean notifCleanEnabled;
    LocalBroadcastManager broadcastManager;
    private ImageView switchImage;
    /**
     * Built during field initialisation, which runs on the main thread, so the handler's messages
     * are handled on the main looper.
     */
    private RefreshHandler handler = new RefreshHandler(this);

    /**
     * Static, holding the activity only weakly, so a message still queued after the activity is
     * gone does not keep it reachable; handleMessage then does nothing.
     */
    public static class RefreshHandler extends Handler {
        private WeakReference<ActivityNotifCleanSetting> activityRef;

        public RefreshHandler(ActivityNotifCleanSetting activity) {
            activityRef = new WeakReference<ActivityNotifCleanSetting>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityNotifCleanSetting activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    // Message 1 is sent only at the end of the loader thread, so the adapter is
                    // built after appList has been reordered and selectedPackages has been
                    // replaced.
                    case 1:
                        AnimationHelper.hideView(activity.loadingView);
                        activity.adapter = new NotifCleanAppListAdapter(activity,
                                activity.appList, activity.selectedPackages);
                        if (activity.appListView != null) {
                            activity.appListView.setAdapter(activity.adapter);
                        }
                        break;
                }
            }
        }

    }

    public void onClick(View v) {
        finish();
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");

                // The constant is compared against the extra, so a missing reason yields false
                // instead of throwing.
                if (SYSTEM_HOME_KEY.equals(reason)) {
                    finish();
                }
            }
        }
    }

    HomeKeyReceiver homeKeyReceiver;

    /**
     * Registered with the system, where ACTION_CLOSE_SYSTEM_DIALOGS is sent.
     */
    private void registerHomeKeyReceiver(Context context) {
        homeKeyReceiver = new HomeKeyReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered dynamically on the given context; onDestroy unregisters it from this
        // activity.
        context.registerReceiver(homeKeyReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifclean_setting);
        StatusBarUtil.setStatusBarColor(this, R.color.applock_bg_green);
        findViewById(R.id.title_bar).setBackgroundResource(R.color.applock_bg_green);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        registerHomeKeyReceiver(this);


        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.notif_clean_title);
        loadingView = (ImageView) findViewById(R.id.app_list_loading);

        appListView = (ListView) findViewById(R.id.applist);

        // The spinner keeps running until message 1 hides it.
        AnimationHelper.startLoading(this, loadingView);
        final View switchBtn = findViewById(R.id.notifclean_switch);
        switchText = (TextView) findViewById(R.id.switch_txt);
        switchImage = (ImageView) findViewById(R.id.switch_on_off_image);
        notifCleanEnabled = NotifCleanerHelper.isNotifCleanEnabled(this);

        if (notifCleanEnabled) {
            switchText.setText(R.string.swtich_on);
            switchImage.setImageResource(R.drawable.notif_check);
            // Full opacity marks the list as active; 0.4 marks it as disabled.
            appListView.setAlpha(1.0f);
        } else {
            switchText.setText(R.string.swtich_off);
            switchImage.setImageResource(R.drawable.notif_uncheck);
            appListView.setAlpha(0.4f);
        }

        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every switch press sends this action, carrying the new state under "ie_nc_asn".
                Intent intent = new Intent("com.phone.clean.notification.setting");
                if (notifCleanEnabled) {
                    switchText.setText(R.string.swtich_off);
                    switchImage.setImageResource(R.drawable.notif_uncheck);
                    appListView.setAlpha(0.4f);
                } else {
                    switchText.setText(R.string.swtich_on);
                    switchImage.setImageResource(R.drawable.notif_check);
                    appListView.setAlpha(1.0f);
                    // Only switching on attaches the selection, as a new list, so later edits to
                    // selectedPackages do not change what was sent.
                    intent.putStringArrayListExtra(
                            "ie_nc_aal",
                            new ArrayList<String>(selectedPackages));
                }
                // The flag is flipped after the UI update, so the stored value and the extra hold
                // the new state. Example: starting off, the UI shows on, the list is attached, and
                // true is saved and sent.
                notifCleanEnabled = !notifCleanEnabled;
                NotifCleanerHelper.setNotifCleanEnabled(
                        ActivityNotifCleanSetting.this,
                        notifCleanEnabled);
                intent.putExtra("ie_nc_asn",
                        notifCleanEnabled);
                broadcastManager.sendBroadcast(intent);
                UsageLogger.recordFunction(ActivityNotifCleanSetting.this, "52");
            }
        });

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!notifCleanEnabled) {
                    return;
                }
                // Rows whose view type is 1 are not toggled.
                if (adapter.getItemViewType(position) == 1)
                    return;
                ImageView imageView = (ImageView) view.findViewById(R.id.appSelected);
                AppItem item = (AppItem) adapter.getItem(position);
                if (item != null) {
                    String pkgName = item.getPackageName();
                    Intent intent = new Intent("com.phone.clean.notification.setting");

                    // Toggles the package in memory, on the row icon and in storage. The broadcast
                    // carries only the package name under "ie_nc_uan", not whether it was added or
                    // removed.
                    if (selectedPackages.contains(pkgName)) {
                        selectedPackages.remove(pkgName);
                        imageView.setImageResource(R.drawable.notif_uncheck);
                        NotifCleanerHelper.removeSelectedPackage(
                                ActivityNotifCleanSetting.this, pkgName);
                    } else {
                        selectedPackages.add(pkgName);
                        imageView.setImageResource(R.drawable.notif_check);
                        NotifCleanerHelper.addSelectedPackage(
                                ActivityNotifCleanSetting.this, pkgName);
                    }
                    intent.putExtra("ie_nc_uan",
                            pkgName);
                    broadcastManager.sendBroadcast(intent);
                }
            }
        });

        // Loads apps off the main thread and hands the result back through the handler.
        new Thread() {
            public void run() {
                String[] pkgs = NotifCleanerHelper.getSelectedPackages(ActivityNotifCleanSetting.this);
                appList = AppListLoader.loadInstalledApps(ActivityNotifCleanSetting.this, false);
                // With a stored selection, it is merged in, skipping names already present.
                if (pkgs != null && pkgs.length > 0) {
                    for (String pkg : pkgs) {
                        if (!selectedPackages.contains(pkg))
                            selectedPackages.add(pkg);
                    }
                } else {
                    // With no stored selection, every loaded app not in the unselected list is
                    // selected and saved. Example: 10 apps with 2 unselected gives 8 saved.
                    List<String> unSelectedApks = NotifCleanerHelper
                            .getUnselectedPackages(ActivityNotifCleanSetting.this);
                    for (AppItem appItem : appList) {
                        String packageName = appItem.getPackageName();
                        if (!unSelectedApks.contains(packageName)) {
                            selectedPackages.add(packageName);
                        }
                    }
                    NotifCleanerHelper.saveSelectedPackages(ActivityNotifCleanSetting.this,
                            selectedPackages);
                }

                /**
                 * Collecting Selected Applications
                 */
                List<AppItem> selectedAppList = new ArrayList<AppItem>();
                List<AppItem> restAppList = new ArrayList<AppItem>();
                ArrayList<String> foundSelectedPackages = new ArrayList<String>();

                // Partitions apps by selection. Items with a null package name go into neither
                // list, so they drop out of appList.
                for (AppItem appItem : appList) {
                    String packageName = appItem.getPackageName();
                    if (packageName == null)
                        continue;
                    if (selectedPackages.contains(packageName)) {
                        selectedAppList.add(appItem);
                        foundSelectedPackages.add(packageName);
                    } else {
                        restAppList.add(appItem);
                    }
                }

                // Reorders appList in place: selected apps first, then the rest, each group in
                // loaded order.
                appList.clear();
                appList.addAll(selectedAppList);
                appList.addAll(restAppList);

                /**
                 * If Packages numbers are not same, we should resave selected packages
                 */
                if (selectedPackages.size() != foundSelectedPackages.size()) {
                    // The found list keeps only selected packages also in appList, so stored
                    // names of apps not loaded are removed. Example: 5 stored, 4 found, so 4 are
                    // saved.
                    NotifCleanerHelper.saveSelectedPackages(
                            ActivityNotifCleanSetting.this,
                            foundSelectedPackages);
                }
                // Clears the old list, then swaps in the found list, so selectedPackages now holds
                // only packages that appear in appList.
                selectedPackages.clear();
                selectedPackages = foundSelectedPackages;
                selectedAppList.clear();
                restAppList.clear();
                handler.sendEmptyMessage(1);
            }

            ;
        }.start();
        UsageLogger.recordFunction(this, "51");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is guarded; any exception is printed rather than allowed to interrupt
        // destruction.
        try {
            if (homeKeyReceiver != null)
                unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
