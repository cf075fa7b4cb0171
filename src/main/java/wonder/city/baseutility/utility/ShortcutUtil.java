/*
 * Pins a launcher shortcut to an activity and remembers in preferences that this was done.
 * createShortcut does not set that record itself, so the caller pairs isShortcutCreated before and
 * setShortcutCreated after to ask only once.
 */
package wonder.city.baseutility.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * The home-screen shortcut to a screen of the app, made once.
 */
public class ShortcutUtil {

    private static final String PREFS = "shortcut_prefs";

    public static boolean isShortcutCreated(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("created", false);
    }

    public static void setShortcutCreated(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("created", true).apply();
    }

    /**
     * Asks the launcher for a shortcut that starts target with the given action: through
     * ShortcutManager on Android 8 and later, through the INSTALL_SHORTCUT broadcast before.
     */
    public static void createShortcut(Context context, Class<?> target, int nameRes, int iconRes, String action) {
        Intent launch = new Intent(context, target);
        launch.setAction(action);
        // The label is resolved once and used on both paths.
        String name = context.getString(nameRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // When the launcher cannot pin, the method returns without any request or error, and
            // the caller cannot tell.
            if (manager == null || !manager.isRequestPinShortcutSupported()) {
                return;
            }
            // The action text doubles as the shortcut id, so a second request with the same action
            // refers to the same shortcut.
            ShortcutInfo info = new ShortcutInfo.Builder(context, action)
                    .setShortLabel(name)
                    .setIcon(Icon.createWithResource(context, iconRes))
                    .setIntent(launch)
                    .build();
            // No callback intent is passed, so acceptance by the user is never reported back.
            manager.requestPinShortcut(info, null);
        } else {
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, iconRes));
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
            // Asks older launchers not to add a second icon when one with the same name already
            // exists.
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
    }
}
