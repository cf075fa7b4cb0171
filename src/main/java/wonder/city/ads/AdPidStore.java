/*
 * Stores and looks up strings by caller-chosen key in the private "adpids" preferences file.
 */
package wonder.city.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPidStore {
    public static String getAdPid(Context context, String key) {
        // Gives the empty string when the key has no stored value.
        return getAdPidOrDefault(context, key, "");
    }

    public static String getAdPidOrDefault(Context context, String key, String devVal) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("adpids", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, devVal);
    }

    public static void setAdPid(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("adpids", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting null removes the key, so later reads fall back to their default.
        editor.putString(key, value);
        editor.apply();
    }

}
