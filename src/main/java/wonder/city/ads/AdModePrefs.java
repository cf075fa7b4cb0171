/*
 * Reads and writes integer ad-mode settings in the private "snmad" preferences file, one key per
 * setting. The getters for the ad, slot and remove-ad modes pass the stored value through
 * normalizeMode, so a small legacy value read back becomes a larger sequence mode. The setters
 * store exactly the value they are given, with apply(). Because apply() updates the in-memory
 * preferences at once, a later read in the same process already sees the new value.
 */
package wonder.city.ads;

import android.content.Context;
import android.content.SharedPreferences;

import wonder.city.res.AppResources;

public class AdModePrefs {
    /**
     * Returns the stored load mode capped at 3, with 3 also the default. Values below 3, including
     * negatives, pass through unchanged, and unlike the other mode getters this one skips
     * normalizeMode.
     */
    public static int getAppLoadAdMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        int v = sp.getInt("sfappladmd", 3);
        if (v > 3) {
            v = 3;
        }
        return v;
    }

    public static int getAdMode(Context context) {
        // This default is above 6, so normalizeMode returns it unchanged; it equals the sequence
        // mode for legacy value 1.
        final int defaultMode = 4900;
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        int admode = sharedPreferences.getInt("sfadmd", defaultMode);
        // A stored 2 comes back as 4660, while a stored 5000 comes back unchanged.
        return normalizeMode(admode);
    }

    public static void setAdMode(Context context, int mode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sfadmd", mode);
        editor.apply();
    }

    public static int getAppAdSlotMode(Context context) {
        // Same value that legacy mode 4 maps to.
        final int defaultMode = 12610;
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        int admode = sharedPreferences.getInt("sfappsadsm", defaultMode);
        return normalizeMode(admode);
    }

    public static void setAppAdSlotMode(Context context, int mode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sfappsadsm", mode);
        editor.apply();
    }

    public static int getAppAdExpireHour(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        // Falls back to the integer resource admodeExpireTime only when nothing is stored; the
        // resource is read again on every call.
        return sharedPreferences.getInt("sfappsadExHour", context.getResources().getInteger(AppResources.Integers.admodeExpireTime));
    }

    public static void setAppAdExpireHour(Context context, int hour) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sfappsadExHour", hour);
        editor.apply();
    }

    public static void setAppLoadAdMode(Context context, int mode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sfappladmd", mode);
        editor.apply();
    }

    /**
     * No getter in this class reads this key.
     */
    public static void setAppLoadAdShowMode(Context context, int mode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sfappladshowmd", mode);
        editor.apply();
    }

    public static int getRemoveAdMode(Context context) {
        // Same value that legacy mode 5 maps to.
        final int defaultMode = 13330;
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        int admode = sharedPreferences.getInt("apkRemoveAdMd", defaultMode);
        return normalizeMode(admode);
    }

    public static void setRemoveAdMode(Context context, int mode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("snmad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("apkRemoveAdMd", mode);
        editor.apply();
    }

    // Maps the short legacy mode values (up to 6) onto their sequence modes
    private static int normalizeMode(int mode) {
        // Values above 6 are taken as sequence modes already and are kept as they are.
        if (mode > 6) {
            return mode;
        }

        int seqMode;

        switch (mode) {
            case 1 :
                seqMode = 4900;
                break;
            case 2 :
                seqMode = 4660;
                break;
            case 3 :
                seqMode = 12580;
                break;
            case 4 :
                seqMode = 12610;
                break;
            case 5 :
                seqMode = 13330;
                break;
            case 6 :
                seqMode = 834;
                break;
            // Zero and negative values land here and map to 4900, the same result as mode 1.
            default :
                seqMode = 4900;
                break;
        }

        return seqMode;
    }
}
