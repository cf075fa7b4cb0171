package smart.cleaner.booster.notification.cleaner;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Store and state of the notification cleaner: the one shared list of collected notifications and
 * the preferences of the listener and the cleaner screens.
 */
public class NotifCleanerHelper {

    private static final String PREFS = "notif_cleaner";
    private static final String KEY_ACCESS_GRANTED = "access_granted";
    private static final String KEY_CLEAN_ENABLED = "clean_enabled";
    private static final String KEY_SELECTED = "selected_packages";
    private static final String KEY_UNSELECTED = "unselected_packages";
    private static final String KEY_NEXT_ID = "next_notification_id";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String LIST_FILE = "notif_cleaner_list";

    /**
     * Collected notifications: an optional index-0 entry first, then newest first.
     */
    public static final List<CleanNotification> notifications = new Vector<CleanNotification>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Whether the system lets NotificationListener read notifications, read live.
     */
    public static boolean isAccessGranted(Context context) {
        // Named by string so that this class compiles without the listener's own dependencies.
        ComponentName listener = new ComponentName(context.getPackageName(),
                "smart.cleaner.booster.notification.cleaner.NotificationListener");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager.isNotificationListenerAccessGranted(listener);
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return enabled != null && enabled.contains(listener.flattenToString());
    }

    /**
     * Records that the user granted access from the onboarding screen.
     */
    public static void setAccessGranted(Context context, boolean granted) {
        prefs(context).edit().putBoolean(KEY_ACCESS_GRANTED, granted).apply();
    }

    /**
     * True once after setAccessGranted(true): the list screen then switches the listener on.
     */
    public static boolean isNotifAccessPending(Context context) {
        boolean pending = prefs(context).getBoolean(KEY_ACCESS_GRANTED, false);
        if (pending) {
            setAccessGranted(context, false);
        }
        return pending;
    }

    /**
     * The master switch.
     */
    public static boolean isNotifCleanEnabled(Context context) {
        return prefs(context).getBoolean(KEY_CLEAN_ENABLED, false);
    }

    public static void setNotifCleanEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_CLEAN_ENABLED, enabled).apply();
    }

    /**
     * The cleaner is at work: access granted and the switch on.
     */
    public static boolean isEnabled(Context context) {
        return isAccessGranted(context) && isNotifCleanEnabled(context);
    }

    /**
     * The monitored packages; an empty array when none are stored.
     */
    public static String[] getSelectedPackages(Context context) {
        return loadList(context, KEY_SELECTED).toArray(new String[0]);
    }

    public static void saveSelectedPackages(Context context, ArrayList<String> packages) {
        saveList(context, KEY_SELECTED, packages);
    }

    public static void addSelectedPackage(Context context, String packageName) {
        List<String> selected = loadList(context, KEY_SELECTED);
        if (!selected.contains(packageName)) {
            selected.add(packageName);
            saveList(context, KEY_SELECTED, selected);
        }
        List<String> unselected = loadList(context, KEY_UNSELECTED);
        if (unselected.remove(packageName)) {
            saveList(context, KEY_UNSELECTED, unselected);
        }
    }

    public static void removeSelectedPackage(Context context, String packageName) {
        List<String> selected = loadList(context, KEY_SELECTED);
        if (selected.remove(packageName)) {
            saveList(context, KEY_SELECTED, selected);
        }
        List<String> unselected = loadList(context, KEY_UNSELECTED);
        if (!unselected.contains(packageName)) {
            unselected.add(packageName);
            saveList(context, KEY_UNSELECTED, unselected);
        }
    }

    /**
     * Packages left out of monitoring: the ones the user unchecked, and this app.
     */
    public static List<String> getUnselectedPackages(Context context) {
        List<String> unselected = loadList(context, KEY_UNSELECTED);
        if (!unselected.contains(context.getPackageName())) {
            unselected.add(context.getPackageName());
        }
        return unselected;
    }

    private static List<String> loadList(Context context, String key) {
        String joined = prefs(context).getString(key, "");
        List<String> list = new ArrayList<String>();
        if (joined.length() != 0) {
            list.addAll(Arrays.asList(joined.split(",")));
        }
        return list;
    }

    private static void saveList(Context context, String key, List<String> list) {
        prefs(context).edit().putString(key, TextUtils.join(",", list)).apply();
    }

    /**
     * Stores the shared list and, when nextIndex is above 0 (0 is the head entry's index), the
     * index the listener gives the next notification.
     */
    public static void saveNotifications(Context context, int nextIndex) {
        if (nextIndex > 0) {
            prefs(context).edit().putInt(KEY_NEXT_ID, nextIndex).apply();
        }
        CleanNotification[] stored = notifications.toArray(new CleanNotification[0]);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), LIST_FILE)));
            try {
                out.writeObject(stored);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored list, newest first, or null when nothing is stored.
     */
    public static CleanNotification[] loadNotifications(Context context) {
        File file = new File(context.getFilesDir(), LIST_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return (CleanNotification[]) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int loadNotificationId(Context context) {
        return prefs(context).getInt(KEY_NEXT_ID, 1);
    }

    public static int loadLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    /**
     * The white silhouette small icon is used from Lollipop on.
     */
    public static boolean useAlternateIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
