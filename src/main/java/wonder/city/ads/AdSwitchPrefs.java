/*
 * Loads an on/off flag from "snmad", default false, and caches it statically.
 */
package wonder.city.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdSwitchPrefs {
    private static boolean enabled = false;

    public static boolean loadEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        boolean enabled = sharedPreferences.getBoolean("sfadddc", false);
        // The local shadows the field, hence the class qualifier.
        AdSwitchPrefs.enabled = enabled;
        return enabled;
    }
}
