package smart.cleaner.booster.utility.system;

import android.content.Context;

import activity.fivestars.FiveStarsPrefs;

/**
 * "Maybe later" of the rating panel: FiveStarsPrefs' next-show time under the name the old result
 * screen uses.
 */
public class RatePromptPrefs {

    public static long getMaybeLaterTime(Context context) {
        return FiveStarsPrefs.getNextShowTime(context);
    }

    public static void setMaybeLaterTime(Context context, long time) {
        FiveStarsPrefs.setNextShowTime(context, time);
    }
}
