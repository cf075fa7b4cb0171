/*
 * Drives the rating prompt: FiveStarsHelper decides when to show the dialog and reacts to its
 * buttons, FiveStarsPrefs holds the stored state, and the tests read that state back after each
 * click. Each test starts from fresh preferences, which the second test relies on when it expects
 * a first showing to be allowed.
 */
package activity.fivestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import smart.cleaner.booster.clean.battery.security.cooler.ActivityFeedback;

/** The rating prompt's one store: rated, asked, ask again after. */
@RunWith(RobolectricTestRunner.class)
public class ShellRatePromptTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A plain Activity taken through setup (create, start, resume), so the dialog has a window to
     * attach to and activities it starts are recorded on it.
     */
    private Activity home() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Clicks a button of the most recently shown dialog, then idles the main looper so work the
     * click posts runs before the caller asserts.
     */
    private AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Three recorded actions are needed before init shows the dialog, and init counts one ask. The
     * neutral button opens ActivityFeedback from the activity and marks the user as rated, which
     * also ends further prompts.
     */
    @Test
    public void homeAsksOnceEnoughFeaturesWereUsedAndFeedbackEndsTheAsking() {
        Activity activity = home();
        FiveStarsHelper.recordAction(context);
        FiveStarsHelper.recordAction(context);
        FiveStarsHelper.init(activity);
        assertNull("two uses are not enough", ShadowAlertDialog.getLatestDialog());

        FiveStarsHelper.recordAction(context);
        FiveStarsHelper.init(activity);
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(1, FiveStarsPrefs.getAskedCount(context));

        click(DialogInterface.BUTTON_NEUTRAL);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFeedback.class.getName(), started.getComponent().getClassName());
        assertTrue(FiveStarsPrefs.isRated(context));
        assertTrue("the result screens read the same flag", FiveStarsPrefs.isFinished(context));
        assertFalse(FiveStarsHelper.shouldShowRate(context));
    }

    @Test
    public void laterWaitsADayAndRatingOpensTheStore() {
        Activity activity = home();
        assertTrue(FiveStarsHelper.shouldShowRate(context));
        long before = System.currentTimeMillis();
        FiveStarsHelper.showRateDialog(activity);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(FiveStarsPrefs.isRated(context));
        assertFalse("asked again only after a day", FiveStarsHelper.shouldShowRate(context));
        assertTrue(FiveStarsPrefs.getNextShowTime(context) >= before + FiveStarsHelper.ASK_AGAIN_AFTER);

        // Moving the next show time 1 ms into the past ends the wait without sleeping for a day.
        FiveStarsPrefs.setNextShowTime(context, System.currentTimeMillis() - 1);
        assertTrue("the result screen's maybe-later time is the same store", FiveStarsHelper.shouldShowRate(context));
        FiveStarsHelper.showRateDialog(activity);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(FiveStarsPrefs.isRated(context));
        // The store intent is read from the application, not the activity, because it is started
        // through the application context; both showings were counted, giving an asked count of 2.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(context.getPackageName()));
        assertEquals(2, FiveStarsPrefs.getAskedCount(context));
    }
}
