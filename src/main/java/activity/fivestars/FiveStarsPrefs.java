/*
 * Thin static wrappers over one private SharedPreferences file. Every getter falls back to false
 * or 0 when its key was never written, and every setter writes with apply, which does not wait for
 * the disk. The counters are raised by reading the current value and writing it plus one.
 */
package activity.fivestars;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one store of the rating prompt: whether the user has rated (or sent feedback instead), how
 * often the prompt was asked, when it may be asked again, and how many features were used.
 */
public class FiveStarsPrefs {

    private static final String PREFS = "five_stars";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    /** The result screens' name for isRated. */
    public static boolean isFinished(Context context) {
        return isRated(context);
    }

    /**
     * Another name for setRated, so finishing from a result screen also stops the rating prompt.
     */
    public static void setFinished(Context context, boolean finished) {
        setRated(context, finished);
    }

    /** Time in ms before which the prompt is not asked; 0 until "later" or an ask sets it. */
    public static long getNextShowTime(Context context) {
        return prefs(context).getLong("next_show_time", 0);
    }

    public static void setNextShowTime(Context context, long time) {
        prefs(context).edit().putLong("next_show_time", time).apply();
    }

    public static int getAskedCount(Context context) {
        return prefs(context).getInt("asked_count", 0);
    }

    /**
     * Raised by one each time FiveStarsHelper.showRateDialog shows the dialog.
     */
    static void markAsked(Context context) {
        prefs(context).edit().putInt("asked_count", getAskedCount(context) + 1).apply();
    }

    public static int getActionCount(Context context) {
        return prefs(context).getInt("action_count", 0);
    }

    /**
     * Raised through FiveStarsHelper.recordAction; FiveStarsHelper.init compares it with
     * ACTIONS_BEFORE_ASK.
     */
    static void addAction(Context context) {
        prefs(context).edit().putInt("action_count", getActionCount(context) + 1).apply();
    }
}
