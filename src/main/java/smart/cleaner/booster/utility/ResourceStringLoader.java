/*
 * Reads a string resource by name from another installed package, using the resources that
 * PackageManager returns for one of its activities, and returns null if it cannot be found.
 */
package smart.cleaner.booster.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * 加载字符串
 */

public class ResourceStringLoader {

    public static String getActivityStringResource(Context context, String packageName, String activity, String id) {
        String result = null;
        try {
            ComponentName name = new ComponentName(packageName, activity);
            Resources resources = context.getPackageManager().getResourcesForActivity(name);
            // getIdentifier returns 0 when no string has that name, so a non-positive id leaves
            // the result null.
            int stringId = resources.getIdentifier(id, "string", packageName);
            if(stringId > 0) {
                result = resources.getString(stringId);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return result;
    }
}
