/*
 * Runs a foreground service whose ongoing notification shows shortcut buttons and live memory,
 * battery and CPU-temperature icons. Creation posts a placeholder notification, and each start
 * command (re)starts a timer that reads the CPU temperature every two minutes and reposts the
 * notification under the same id 88. buildNotification inflates the layout and fillViews wires six
 * click targets and picks each icon from thresholds. On destroy the timer is cancelled and, if the
 * fixed-notification preference is on, a static notification is posted so the bar stays visible
 * without the service.
 */
package smart.cleaner.booster.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.Timer;
import java.util.TimerTask;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityBatterySave;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityCpuAnalyse;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityFMemBoost_TransLine;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityJunkCleaner;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityMemBoost;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityNotifToggleSetting;
import smart.cleaner.booster.clean.battery.security.cooler.ActivitySplash;

import wonder.city.baseutility.utility.BoostChecker;
import wonder.city.baseutility.utility.CpuTemperatureReader;
import wonder.city.baseutility.utility.device.DeviceInfoProvider;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;
import wonder.city.utility.AnalyticsUtil;

public class FixedNotificationService extends Service {
    private Timer refreshTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Zero memory and temperature fall below every threshold, so the first notification
            // shows the plain boost icon and the gray "CPU" label until the first timer tick.
            startForeground(88, buildNotification(this, 0, 0));
        } catch (Exception e) {
            AnalyticsUtil.logException(this, "fixednotificationservice_remote_0", e.toString());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, so repeated startService calls replace the timer rather than
        // stacking extra ones.
        scheduleRefresh();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification; the repost below uses the same id 88 so the bar
        // comes back in place.
        stopForeground(true);
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (SharedPrefsStore.getFixedNotifOption(this)) {
            try {
                // With 66 and 32 both values stay under their thresholds (memory not above 70,
                // temperature under 40), so this static copy shows the plain boost icon and the
                // gray "CPU" label.
                Notification notification = buildNotification(this, 66, 32);
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(88, notification);
            } catch (Exception e) {
                AnalyticsUtil.logException(this, "fixednotificationservice_remote_1",
                        e.toString());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * each 2 minute update fixing notification view
     */
    public void scheduleRefresh() {
        // Cancelling the old timer first keeps only one refresh loop alive per service.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        // The task first runs after 1000 ms, then every 120000 ms (2 * 60 * 1000), on the Timer's
        // own background thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                CpuTemperatureReader reader = new CpuTemperatureReader(new CpuTemperatureReader.TemperatureCallback() {
                    @Override
                    public void onTemperature(int temp) {
                        // Memory is sampled only once a temperature arrives, so both values in one
                        // notification come from the same refresh.
                        float memUsage = getMemoryUsagePercent(FixedNotificationService.this);
                        Notification notification;
                        try {
                            notification = buildNotification(FixedNotificationService.this,
                                    memUsage, temp);
                            NotificationManager notificationManager = (NotificationManager)
                                    getSystemService(NOTIFICATION_SERVICE);
                            // Reusing id 88 replaces the existing notification instead of adding a
                            // new one.
                            notificationManager.notify(88, notification);
                        } catch (Exception e) {
                            AnalyticsUtil.logException(FixedNotificationService.this,
                                    "fixednotificationservice_remote_2",
                                    e.toString());
                        }
                    }
                });
                reader.start();
            }
        }, 1000, 2 * 60 * 1000);
    }

    /**
     * @param memPercent  memory usage percentage
     * @param coolerValue temperature in Celsius
     * @return notification object
     */
    private Notification buildNotification(Context context, float memPercent, int coolerValue) {
        // The layout is rebuilt from scratch on each call, so every icon and click target must be
        // set again in fillViews.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_fixed);
        fillViews(context, rv, memPercent, coolerValue);
        // Ongoing keeps the user from swiping it away, and the maximum priority asks the system to
        // rank it first.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_notification_small_icon, 0)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContent(rv)
                .build();
    }

    private void fillViews(Context context, RemoteViews rv, float memPercent, int coolerValue) {
        Intent in_home = new Intent(context, ActivitySplash.class);
        in_home.putExtra("from_main_toggle", true);

        Intent in_boost;
        // The boost shortcut opens one of two activities; only the second gets the extra_j_s flag.
        if (BoostChecker.shouldShowFullBoost(context)) {
            in_boost = new Intent(context, ActivityMemBoost.class);
        } else {
            in_boost = new Intent(context, ActivityFMemBoost_TransLine.class);
            in_boost.putExtra("extra_j_s", true);
        }
        in_boost.putExtra("from_boost_toggle", true);

        Intent in_clean = new Intent(context, ActivityJunkCleaner.class);
        in_clean.putExtra("from_junk_toggle", true);

        Intent in_battery = new Intent(context, ActivityBatterySave.class);
        in_battery.putExtra("from_battery_toggle", true);

        Intent in_cooler = new Intent(context, ActivityCpuAnalyse.class);
        in_cooler.putExtra("from_cpu_toggle", true);

        Intent in_more = new Intent(context, ActivityNotifToggleSetting.class);
        in_more.putExtra("from_setting_toggle", true);

        // Each PendingIntent has its own request code (11 to 66), so the six shortcuts never
        // collapse into one; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pending_home = PendingIntent.getActivity(context, 11, in_home,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pending_boost = PendingIntent.getActivity(context, 22, in_boost,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pending_clean = PendingIntent.getActivity(context, 33, in_clean,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pending_battery = PendingIntent.getActivity(context, 44, in_battery,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pending_cooler = PendingIntent.getActivity(context, 55, in_cooler,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pending_more = PendingIntent.getActivity(context, 66, in_more,
                PendingIntent.FLAG_UPDATE_CURRENT);

        rv.setOnClickPendingIntent(R.id.fixed_notif_home, pending_home);
        rv.setOnClickPendingIntent(R.id.fixed_notif_boost, pending_boost);
        rv.setOnClickPendingIntent(R.id.fixed_notif_clean, pending_clean);
        rv.setOnClickPendingIntent(R.id.fixed_notif_battery, pending_battery);
        rv.setOnClickPendingIntent(R.id.fixed_notif_cooler, pending_cooler);
        rv.setOnClickPendingIntent(R.id.fixed_notif_more, pending_more);

        // home icon
        if (ClickTimeStore.isHomeTimeExpired(context)) {
            rv.setImageViewResource(R.id.fixed_notif_home_icon, R.drawable.ic_launch_notif_fix_red);
        } else {
            rv.setImageViewResource(R.id.fixed_notif_home_icon,
                    R.drawable.ic_launch_notif_fix_home);
        }
        // boost icon & usage percent label
        if (memPercent > 70) {
            String upText = (int) memPercent + "%";
            rv.setImageViewBitmap(R.id.fixed_notif_boost_circle,
                    NotifIconStyle.TYPE_FLOW.createBitmap(context, memPercent, upText, ""));
        } else {
            rv.setImageViewResource(R.id.fixed_notif_boost_circle, R.drawable.icon_fixed_boost);
        }
        // junk icon
        boolean jcTimeExpired = SharedPrefsStore.isJunkCleanTimeExpired(this);
        boolean junkTimeExpired = ClickTimeStore.isJunkTimeExpired(this);
        // The unread clean icon needs both expiry checks to pass; either one alone keeps the
        // normal icon.
        if (jcTimeExpired && junkTimeExpired) {
            rv.setImageViewResource(R.id.fixed_notif_clean_icon,
                    R.drawable.icon_fixed_clean_unread);
        } else {
            rv.setImageViewResource(R.id.fixed_notif_clean_icon, R.drawable.icon_fixed_clean);
        }
        // battery icon
        int batteryVal = getBatteryLevel(this);
        if (batteryVal < 30) {
            rv.setImageViewResource(R.id.fixed_notif_battery_icon,
                    R.drawable.icon_fixed_battery_low);
        } else if (batteryVal >= 30 && batteryVal < 70) {
            rv.setImageViewResource(R.id.fixed_notif_battery_icon,
                    R.drawable.icon_fixed_battery_middle);
        } else {
            rv.setImageViewResource(R.id.fixed_notif_battery_icon,
                    R.drawable.icon_fixed_battery_high);
        }
        // cooler icon
        if (coolerValue < 40) {
            rv.setImageViewResource(R.id.fixed_notif_cooler_icon, R.drawable.icon_fixed_cooler_low);
            rv.setTextColor(R.id.fixed_notif_cpu_text, getResources().getColor(R.color
                    .fixed_divider_gray));
            rv.setTextViewText(R.id.fixed_notif_cpu_text, "CPU");
        } else if (coolerValue >= 40 && coolerValue < 45) {
            rv.setImageViewResource(R.id.fixed_notif_cooler_icon,
                    R.drawable.icon_fixed_cooler_middle);
            rv.setTextColor(R.id.fixed_notif_cpu_text, getResources().getColor(R.color
                    .fixed_orange));
            rv.setTextViewText(R.id.fixed_notif_cpu_text, coolerValue + "℃");
        } else {
            rv.setImageViewResource(R.id.fixed_notif_cooler_icon, R.drawable.icon_fixed_cooler_high);
            rv.setTextColor(R.id.fixed_notif_cpu_text, getResources().getColor(R.color
                    .fixed_red));
            rv.setTextViewText(R.id.fixed_notif_cpu_text, coolerValue + "℃");
        }
    }

    private int getBatteryLevel(Context context) {
        Intent batteryIntent = null;
        int batteryLevel = 0;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        try {
            // Passing a null receiver only reads the last sticky battery broadcast and registers
            // nothing, so there is nothing to unregister.
            batteryIntent = context.getApplicationContext().registerReceiver(null, filter);
        } catch (SecurityException se) {
            batteryIntent = null;
        }
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (scale != 0) {
                // The level is scaled to a percentage with integer math, e.g. level 9 on scale 20
                // gives 900 / 20 = 45.
                batteryLevel = level * 100 / scale;
            }
        }
        return batteryLevel;
    }

    public static float getMemoryUsagePercent(Context context) {
        float usedMemPercent = 0;
        DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance(context);
        if (deviceInfoProvider == null) {
            return usedMemPercent;
        }
        long totalMem = deviceInfoProvider.getTotalMemory(context);
        if (totalMem == 0) {
            return usedMemPercent;
        }
        long usedMem = totalMem -
                deviceInfoProvider.getAvailableMemory(context);
        // Division happens on longs before the float assignment, so the result is truncated to a
        // whole percent, e.g. total 4000 and available 1000 give 300000 / 4000 = 75.0.
        usedMemPercent = usedMem * 100 / totalMem;
        return usedMemPercent;
    }
}
