/*
 * Memory-boost state lives in one private preferences file. parseMap and storeMap convert between
 * the stored text and a package-to-KB map. cleanMemory builds the protected list from
 * getExtraWhiteList and the AppListLoader and MemBoostLauncher lists, reads the current
 * per-package memory, kills what qualifies, and can persist the refreshed map. The accessibility
 * helpers read the system settings and the app's own preferences to decide whether the force-stop
 * route or the plain boost is offered.
 */
package wonder.city.baseutility.utility;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.MemBoostLauncher;

/**
 * Memory-boost settings: the stored package-to-memory map ("pkg:KB;pkg:KB"), the protected
 * packages, the kill pass, and the accessibility checks.
 */
public class SettingsUtil {
    private static final String PREFS = "boost_settings";
    private static final String KEY_MEM_MAP = "mem_map";
    private static final String KEY_PREPARED = "app_list_prepared";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored memory map, or null when none was stored. */
    public static String loadStoredList(Context context) {
        return prefs(context).getString(KEY_MEM_MAP, null);
    }

    public static HashMap<String, Integer> parseMap(String stored) {
        HashMap<String, Integer> map = new HashMap<>();
        // A missing stored value gives an empty map. An empty string also ends empty, because its
        // only entry has no colon.
        if (stored == null) return map;
        for (String entry : stored.split(";")) {
            // The last colon splits the entry, so "a.b:120;c:x;:5" gives {a.b=120}. The ":5" entry
            // has colon 0 and is skipped. A repeated package keeps its later value.
            int colon = entry.lastIndexOf(':');
            if (colon <= 0) continue;
            try {
                map.put(entry.substring(0, colon), Integer.parseInt(entry.substring(colon + 1)));
            } catch (NumberFormatException e) {
                // a damaged entry is left out
            }
        }
        return map;
    }

    public static void storeMap(Context context, Map<String, Integer> map) {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            entries.add(e.getKey() + ":" + e.getValue());
        }
        // Entries follow HashMap order, which parseMap does not rely on. apply writes in the
        // background, so a read right after sees the new value only in this process.
        prefs(context).edit().putString(KEY_MEM_MAP, TextUtils.join(";", entries)).apply();
    }

    /** Packages never killed besides the own app: the default launcher and the keyboard. */
    public static List<String> getExtraWhiteList(Context context) {
        List<String> list = new ArrayList<>();
        // Resolving the HOME intent with no flags gives the default launcher. When several
        // launchers exist and none is chosen, this can resolve to the chooser activity instead.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = context.getPackageManager().resolveActivity(home, 0);
        if (launcher != null && launcher.activityInfo != null) {
            list.add(launcher.activityInfo.packageName);
        }
        String ime = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a flattened component name such as "pkg/.Service". Unflattening it
        // yields the keyboard's package.
        ComponentName imeName = ime == null ? null : ComponentName.unflattenFromString(ime);
        if (imeName != null) {
            list.add(imeName.getPackageName());
        }
        return list;
    }

    /**
     * Kills the background processes of the running apps that use at least minKb, leaving out the
     * own app, the default and extra white lists and the ignore list. The measured figures go into map, which save
     * also stores.
     */
    public static void cleanMemory(Context context, int minKb, boolean save, HashMap<String, Integer> map) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> protectedPkgs = getExtraWhiteList(context);
        // Duplicate names in the list are harmless, because it is used only for contains checks.
        protectedPkgs.addAll(MemBoostLauncher.getPackageNames());
        protectedPkgs.addAll(AppListLoader.getIgnoredPackages(context));
        // The result maps package to KB. The true argument is passed through as it stands.
        Map<String, Integer> memory = AppListLoader.readRunningMemory(context, true);
        for (Map.Entry<String, Integer> entry : memory.entrySet()) {
            String pkg = entry.getKey();
            // The map gets every package with a positive reading, protected ones included, before
            // the skip below. A later save therefore stores their figures as well.
            if (map != null && entry.getValue() > 0) map.put(pkg, entry.getValue());
            // A package is skipped when it is protected or its usage is below minKb. With minKb 0,
            // every unprotected package is killed.
            if (protectedPkgs.contains(pkg) || entry.getValue() < minKb) continue;
            // killBackgroundProcesses only ends processes the system counts as background, so a
            // foreground app survives.
            am.killBackgroundProcesses(pkg);
        }
        // The whole map is stored, entries from earlier runs included, and not just this pass's
        // readings.
        if (save && map != null) storeMap(context, map);
    }

    public static void cleanMemoryLegacy(Context context, int minKb, boolean save, HashMap<String, Integer> map) {
        cleanMemory(context, minKb, save, map);
    }

    public static boolean isAppListPrepared(Context context) {
        return prefs(context).getBoolean(KEY_PREPARED, false);
    }

    public static void setAppListPrepared(Context context) {
        prefs(context).edit().putBoolean(KEY_PREPARED, true).apply();
    }

    /** Whether the given service class of this app is on in the system's accessibility settings. */
    public static boolean isAccessibilityServiceEnabled(Context context, String serviceClassName) {
        // The system keeps the enabled services as one colon-separated string of flattened
        // component names.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;
        for (String name : enabled.split(":")) {
            ComponentName cn = ComponentName.unflattenFromString(name);
            // unflattenFromString expands a ".Class" short form with the package name, so
            // serviceClassName must be the fully qualified class name.
            if (cn != null && cn.getPackageName().equals(context.getPackageName())
                    && cn.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /** The force-stop overlay needs the draw-over-apps permission; without it the plain boost runs. */
    public static boolean shouldSkipAccessibility(Context context) {
        // Below Marshmallow this is always false, because draw-over-apps was granted at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    /** The tip leads to the system Accessibility settings, so it needs that screen. */
    public static boolean canShowAccessibilityTip(Context context) {
        // Some devices lack the Accessibility settings screen, and then the tip stays hidden.
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                .resolveActivity(context.getPackageManager()) != null;
    }

    /** Off once the user picks the normal boost in the tip (AppSettings.setFlag(ctx, false)). */
    public static boolean isAccessibilityTipEnabled(Context context) {
        // Defaults to true, so the tip shows until the flag is written as false.
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("flag", true);
    }
}
