package activity.fivestars;

import android.content.Context;

/**
 * Result screens report here that a job has finished: one more used feature for the rating prompt.
 */
public class FiveStarsPrompt {

    public static void onResultShown(Context context) {
        FiveStarsHelper.recordAction(context);
    }
}
