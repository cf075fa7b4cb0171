/*
 * Starts another installed app from any context.
 */
package wonder.city.baseutility.utility;

import android.content.Context;
import android.content.Intent;

/**
 * Opens an installed app by its launch intent.
 */
public class AppLauncher {

    /**
     * Does nothing when the app has no launch intent.
     */
    public static void openApp(Context context, String packageName) {
        // Null both for packages that are not installed and for apps without a launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets a non-activity context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
