/*
 * Decides when to show a rate-this-app dialog and shows it, keeping all of its state in
 * FiveStarsPrefs. Screens call recordAction after each used feature to raise a stored count. The
 * home screen calls init, which asks only when the prompt is not yet rated, the stored next-show
 * time has passed, and at least three actions were counted. Showing the dialog counts the ask and
 * moves the next-show time a day ahead before any button is pressed, so dismissing it or pressing
 * later still waits a day. Both the rate and feedback buttons mark the prompt rated, which stops
 * all later asks.
 */
package activity.fivestars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityFeedback;
import wonder.city.baseutility.utility.device.PlayStoreLauncher;

/**
 * The rating prompt. Screens count used features; once enough are used, the home screen asks for a
 * rating, which opens the store page or the feedback screen. Rating or feedback ends the asking;
 * each ask puts the next one a day later.
 */
public class FiveStarsHelper {

    /** Features used before the home screen asks by itself. */
    static final int ACTIONS_BEFORE_ASK = 3;
    /**
     * A day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, added to the current time whenever
     * the dialog shows.
     */
    static final long ASK_AGAIN_AFTER = 24L * 60 * 60 * 1000;

    /** Called by the home screen when it starts: asks when the time has come. */
    public static void init(Activity activity) {
        // The action count is never reset here. Once it reaches three, asking depends only on the
        // rated flag and the next-show time.
        if (shouldShowRate(activity) && FiveStarsPrefs.getActionCount(activity) >= ACTIONS_BEFORE_ASK) {
            showRateDialog(activity);
        }
    }

    /** Not rated yet and the ask-again time has passed. */
    public static boolean shouldShowRate(Context context) {
        return !FiveStarsPrefs.isRated(context)
                && System.currentTimeMillis() >= FiveStarsPrefs.getNextShowTime(context);
    }

    public static void showRateDialog(final Activity activity) {
        // The listeners below run after this call returns, so preferences are written through the
        // application context. The activity is still used to build the dialog and to start the
        // store or feedback screen.
        final Context appContext = activity.getApplicationContext();
        FiveStarsPrefs.markAsked(appContext);
        FiveStarsPrefs.setNextShowTime(appContext, System.currentTimeMillis() + ASK_AGAIN_AFTER);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.five_star_rate)
                .setMessage(R.string.five_star_rate_desc)
                .setPositiveButton(R.string.five_star_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the store page is opened; from then on shouldShowRate returns
                        // false.
                        FiveStarsPrefs.setRated(appContext, true);
                        PlayStoreLauncher.openAppInStore(activity);
                    }
                })
                .setNeutralButton(R.string.five_star_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FiveStarsPrefs.setRated(appContext, true);
                        activity.startActivity(new Intent(activity, ActivityFeedback.class));
                    }
                })
                .setNegativeButton(R.string.five_star_later, null)
                .show();
    }

    /** One more feature used. */
    public static void recordAction(Context context) {
        FiveStarsPrefs.addAction(context);
    }
}
