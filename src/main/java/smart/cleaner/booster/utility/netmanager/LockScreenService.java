/*
 * Sticky background service that listens for screen and battery broadcasts and starts periodic app
 * work. Every start command starts the charging feature and registers both receivers. Only the
 * app's own start-service action runs scheduleTasks. Screen-on may open an optimize screen and
 * schedules one delayed booster notification; screen-off cancels it. While not charging, battery
 * levels of exactly 40, 30, 20 or 10 percent raise a low-battery notification. The receivers and
 * both flags are static, so every instance shares them.
 */
package smart.cleaner.booster.utility.netmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.util.Random;

import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.battery.BatteryUtil;
import smart.cleaner.booster.clean.battery.security.cooler.OptimizeActivity;
import smart.cleaner.booster.clean.battery.security.cooler.OptimizeOpenActivity;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.utility.FixedNotificationService;
import smart.cleaner.booster.utility.settings.AppSettings;
import wonder.city.ads.AdPrefs;
import wonder.city.ads.AdRepository;
import wonder.city.ads3.AdCacheExpiry;
import wonder.city.adcache.ConfigSync;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;

public class LockScreenService extends Service {

    private String tag = this.getClass().getName();

    /**
     * Created once and reused across service instances, so onDestroy unregisters the same objects
     * that onStartCommand registered.
     */
    private static ScreenReceiver screenReceiver;
    private static BatteryReceiver batteryReceiver;

    private static boolean screenOn = false;
    /**
     * Guards against more than one pending notification. It is set when a notification is posted
     * and cleared on screen-off.
     */
    private static boolean notifyScheduled = false;
    /**
     * Created when the service is constructed, so the runnables posted to it run on that thread's
     * looper.
     */
    private final Handler notifyHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls share one try block, so an exception from the first one skips the second.
        // Exceptions are caught and do not stop destruction.
        try {
            unregisterReceiver(screenReceiver);
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The steps below run on every start command, including a sticky restart.
        SmartChargingUtil.start(this, "");

        AdPrefs.getFirstLaunchTime(this);

        registerScreenReceiver(this);

        registerBatteryReceiver(this);

        // A null intent, as delivered on a sticky restart, is treated as no action, so
        // scheduleTasks does not run.
        String action = (intent != null ? intent.getAction() : "");
        if ("com.smart.cleaner.booster.clean.receiver.startservice".equals(action)) {
            scheduleTasks();
        }

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return Service.START_STICKY;
    }

    private void scheduleTasks() {
        AdCacheExpiry.setExpiryDuration();
        // This posts nothing unless a screen-on broadcast has already set screenOn.
        scheduleNotification();

        SmartChargingUtil.schedule(this);
        new ErrorReporter(this).start();
        new FuncReporter(this).start();
        new InfoReporter(this).start();
        new FirstGbTask(this).start();
        new SecondGbTask(this).start();
        new AdRepository(this).refresh();

        final ConfigSync configSync = new ConfigSync(this);
        // The delay is 2 * 60 * 1000 = 120000 ms. The Handler belongs to the thread that runs
        // onStartCommand.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                configSync.startSync();
            }
        }, 2 * 60 * 1000);
    }

    private void registerScreenReceiver(Context context) {
        try {
            if (screenReceiver == null) {
                screenReceiver = new ScreenReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    private void registerBatteryReceiver(Context context) {
        try {
            if (batteryReceiver == null) {
                batteryReceiver = new BatteryReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    private void onScreenOn(Context context) {
        screenOn = true;
        BatteryUtil.launchFastChargeIfCharging(context);
        scheduleNotification();
        // This runs after the notification is scheduled, so any activity it opens does not cancel
        // the pending notification.
        openOptimizeIfDue(context);
    }

    // Once the auto-open interval has passed, auto optimize runs, or while it is off the prompt
    // offers it with the RAM in use.
    private void openOptimizeIfDue(Context context) {
        if (!AppSettings.isAutoOpenDue(context)) return;
        // With auto optimize on, the optimize screen opens directly. Otherwise the prompt screen
        // gets the memory-usage percent, truncated to an int, as an extra.
        Intent intent = SharedPrefsStore.getAutoOptimizeOption(context)
                ? new Intent(context, OptimizeActivity.class)
                : new Intent(context, OptimizeOpenActivity.class)
                        .putExtra("extra_o_op_m", (int) FixedNotificationService.getMemoryUsagePercent(context));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void onScreenOff(Context context) {
        screenOn = false;
        notifyScheduled = false;
        // Removing every callback cancels the pending notification, and the cleared flag makes any
        // runnable that still runs return early.
        notifyHandler.removeCallbacksAndMessages(null);
        BatteryUtil.launchFastChargeIfCharging(context);
    }

    // Shows a notification of a random type 60 to 150 seconds after the screen is turned on.
    private void scheduleNotification() {
        if (!screenOn || notifyScheduled) return;
        notifyScheduled = true;
        Random r = new Random(System.currentTimeMillis());
        int roll = r.nextInt(10);
        int delay = (60 + r.nextInt(90)) * 1000;
        // Example: nextInt(10) gives a roll of 0 to 9. A roll of 0–3 gives type 4 (4 of 10), 4–6
        // gives type 3, and 7–9 gives type 1. nextInt(90) gives 0 to 89, so the delay is 60000 to
        // 149000 ms.
        final int notificationType = roll <= 3 ? 4 : (roll <= 6 ? 3 : 1);
        notifyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the notification if the screen went off after it was posted.
                if (!notifyScheduled) return;
                HotNotifier.showBoosterNotification(LockScreenService.this, notificationType);
            }
        }, delay);
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The handlers get the application context rather than the context passed to the
            // receiver.
            Context appContext = context.getApplicationContext();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onScreenOn(appContext);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenOff(appContext);
            }



        }
    }

    public class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                final int level = intent.getIntExtra("level", 0);
                final int maxLevel = intent.getIntExtra("scale", 100);
                // The level is converted to a percentage with integer division: level 45 of scale
                // 100 gives 45, and level 4 of scale 10 gives 40. A result above 100 is divided by
                // 10, so level 150 of scale 100 gives 15.
                int battery = level * 100 / maxLevel;
                if (battery > 100) battery = battery / 10;
                if (battery == 40 || battery == 30 || battery == 20 || battery == 10) {
                    // The charging check uses the service as its context, not the context passed
                    // to the receiver.
                    if (!BatteryUtil.isCharging(LockScreenService.this)) {
                        HotNotifier.showLowBatteryNotification(context, battery);
                    }
                }
            }
        }

    }
}
