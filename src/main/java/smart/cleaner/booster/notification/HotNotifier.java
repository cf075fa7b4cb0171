/*
 * Builds and cancels the app's own status-bar alerts: a persistent summary of intercepted
 * notifications and one-off warnings for memory, CPU temperature and battery. showCleanAlert reads
 * the shared NotifCleanerHelper.notifications list. In that list an entry with index 0 may sit
 * first and is not counted. It passes up to five app icons and a count to
 * NotificationHelper.showCleanNotification under id 1001. The warning methods pick strings and
 * icons and post through NotificationHelper under ids 1, 3, 4 or 5. The public ones first check
 * AppSettings.isNotificationEnabled and afterwards call markNotificationShown.
 */
package smart.cleaner.booster.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityBatterySave;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityCpuAnalyse;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityMemBoost;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityNotifCleanMsg;
import smart.cleaner.booster.notification.cleaner.CleanNotification;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import smart.cleaner.booster.utility.settings.AppSettings;

import wonder.city.baseutility.utility.CommonUtils;

public class HotNotifier {

    private static String className = HotNotifier.class.getName();

    public static boolean isShowingNotification = false;
    public static boolean isUpdating = false;

    /**
     * Refreshes or removes the summary notification (id 1001) from the shared list. Icons are
     * taken from distinct packages in list order. Unused slots of the five-element array stay
     * null, and NotificationHelper hides those slots.
     */
    public static void showCleanAlert(Context appContext) {
        // An empty list leaves nothing to summarize, so the summary is removed.
        if (NotifCleanerHelper.notifications.size() == 0) {
            cancelNotification(appContext, 1001);
        } else {
            ArrayList<String> packageNames = new ArrayList<String>();
            Bitmap[] largeIcons = new Bitmap[5];
            int iconCount = 0;
            for (CleanNotification notification : NotifCleanerHelper.notifications) {
                // Skips packages already shown, so each app appears once, and skips the index-0
                // entry.
                if (packageNames.contains(notification.packageName) || notification.index == 0) {
                    continue;
                }
                // A null bitmap leaves iconCount unchanged, so the next app overwrites this slot.
                // The package is not recorded, so a later entry from the same app gets another
                // try.
                largeIcons[iconCount] = CommonUtils.drawableToBitmap(CommonUtils.getAppIcon(appContext, notification.packageName));
                if (largeIcons[iconCount] != null) {
                    iconCount++;
                    packageNames.add(notification.packageName);
                }
                // Stops at five, the array size, so a write never goes past index 4.
                if (iconCount >= 5) {
                    break;
                }
            }
            int nNotifications = NotifCleanerHelper.notifications.size();
            // The count leaves out a leading index-0 entry: a list with indexes [0, 7, 8] gives 2.
            // A list holding only the index-0 entry cancels the summary instead of showing 0.
            if (NotifCleanerHelper.notifications.get(0).index == 0) {
                nNotifications--;
                if (nNotifications == 0) {
                    cancelNotification(appContext, 1001);
                    return;
                }
            }
            String notifTitle = appContext.getString(R.string.notif_clean_title);
            int smallIcon = NotifCleanerHelper.useAlternateIcon() ?
                    R.drawable.n_c_recommend_s_icon_aphla : R.drawable.n_c_recommend_s_icon;
            // Request code and notification id are both 1001, the same id the empty paths above
            // cancel. The title string is passed as both title and ticker content.
            NotificationHelper.showCleanNotification(appContext,
                    ActivityNotifCleanMsg.class,
                    1001,
                    1001,
                    largeIcons, nNotifications, notifTitle, notifTitle, smallIcon, null);
        }
    }

    /**
     * Removes one of this app's notifications by id; cancelling an id that is not showing has no
     * effect.
     */
    public static void cancelNotification(Context appContext, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Shows one warning chosen by type and returns which one was shown: 1 is memory, 4 is battery,
     * and any other value gives the CPU-temperature warning (3). For example, boosterType 2
     * returns 3. Returns -1 and shows nothing when notifications are disabled in AppSettings.
     */
    public static int showBoosterNotification(Context appContext, int boosterType) {
        if (AppSettings.isNotificationEnabled(appContext)) {
            int shownType;
            switch (boosterType) {
                case 1:
                    showMemoryNotification(appContext, 1);
                    shownType = 1;
                    break;
                case 4:
                    showBatteryNotification(appContext, 4);
                    shownType = 4;
                    break;
                default:
                    showCpuTempNotification(appContext, 3);
                    shownType = 3;
                    break;
            }
            AppSettings.markNotificationShown(appContext);
            return shownType;
        }
        return -1;
    }

    /**
     * The argument serves as both request code and notification id. This warning goes through
     * showHotNotification, so its button keeps the layout's own label.
     */
    private static void showCpuTempNotification(Context appContext, int notificationId) {
        Resources resources = appContext.getResources();
        String nTitle = resources.getString(R.string.cpu_temp_high_title);
        String nContent = resources.getString(R.string.cpu_temp_high_desc);
        // Lollipop and later get the alpha variant of the small icon.
        int smallIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.cool_n_s_aphla : R.drawable.cool_n_s;
        int largeIcon = R.drawable.cool_n_b;
        NotificationHelper.showHotNotification(appContext, ActivityCpuAnalyse.class, notificationId, 3, nTitle, nContent, nTitle, smallIcon, largeIcon);
    }

    /**
     * Posts the battery-draining warning under notification id 4 with the given request code. It
     * reuses the memory warning's button label.
     */
    private static void showBatteryNotification(Context appContext, int requestCode) {
        Resources resources = appContext.getResources();
        String nTitle = resources.getString(R.string.battery_draining);
        String nContent = resources.getString(R.string.save_power_now);
        String button = resources.getString(R.string.notification_memory_high_button_text);
        int smallIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.bs_n_s_aphla : R.drawable.bs_n_s;
        int largeIcon = R.drawable.bs_n_b;
        NotificationHelper.showNotificationWithButton(appContext, ActivityBatterySave.class, requestCode, 4, nTitle, nContent, button, nTitle, smallIcon, largeIcon);
    }

    /**
     * Shows the low-battery warning under id 5 and returns true. When notifications are disabled
     * it shows nothing and returns false.
     */
    public static boolean showLowBatteryNotification(Context appContext, int requestCode) {
        if (AppSettings.isNotificationEnabled(appContext)) {
            Resources resources = appContext.getResources();
            String nTitle = resources.getString(R.string.battery_low);
            String nContent = resources.getString(R.string.save_power_now);
            String button = resources.getString(R.string.notification_memory_high_button_text);
            int smallIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.bs_n_s_aphla : R.drawable.bs_n_s;
            int largeIcon = R.drawable.bs_n_b;
            // Removes the battery-draining warning (id 4) first, so this path never leaves both
            // battery alerts showing.
            cancelNotification(appContext, 4);
            NotificationHelper.showNotificationWithButton(appContext, ActivityBatterySave.class, requestCode, 5, nTitle, nContent, button, nTitle, smallIcon, largeIcon);
            AppSettings.markNotificationShown(appContext);
            return true;
        }

        return false;
    }

    /**
     * Removes only the low-battery warning (id 5).
     */
    public static void dismissAlert(Context appContext) {
        cancelNotification(appContext, 5);
    }

    /**
     * Posts the memory warning under notification id 1; its button opens ActivityMemBoost.
     */
    private static void showMemoryNotification(Context appContext, int requestCode) {
        Resources resources = appContext.getResources();
        String nTitle = resources.getString(R.string.notification_memory_high_title);
        String nContent = resources.getString(R.string.notification_memory_high_description);
        String button = resources.getString(R.string.notification_memory_high_button_text);
        int smallIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.wc_memory_high_notification_small_icon_aphla : R.drawable.wc_memory_high_notification_small_icon;
        int largeIcon = R.drawable.wc_memory_high_warning_icon;
        NotificationHelper.showNotificationWithButton(appContext, ActivityMemBoost.class, requestCode, 1, nTitle, nContent, button, nTitle, smallIcon, largeIcon);
    }
}
