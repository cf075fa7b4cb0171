/*
 * Builds OptimizeOpenActivity with the percentage in the "extra_o_op_m" extra and checks whether
 * it stays open or closes straight away. Confirming starts OptimizeActivity, finishes the prompt,
 * turns on the auto-optimize option and turns the prompt off. The second test sets the confirmed
 * flag and shows it reads back as disabled.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.settings.AppSettings;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;

/** The optimize prompt: shown for 65..100 % while not turned off; confirming opens the optimizer. */
@RunWith(RobolectricTestRunner.class)
public class ShellOptimizePromptTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the whole start-up, so a prompt that rejects its percentage is already
     * finishing when this returns.
     */
    private Activity prompt(int percent) {
        return Robolectric.buildActivity(OptimizeOpenActivity.class,
                new Intent(context, OptimizeOpenActivity.class).putExtra("extra_o_op_m", percent)).setup().get();
    }

    @Test
    public void confirmingOpensTheOptimizerAndTurnsAutoOptimizeOn() {
        // 65 is the lowest percentage that keeps the prompt open.
        Activity activity = prompt(65);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(OptimizeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue("the drawer's auto-optimize switch is the same setting", SharedPrefsStore.getAutoOptimizeOption(context));
        assertTrue("confirming turns the prompt off", AppSettings.isOptimizePromptDisabled(context));
    }

    @Test
    public void closesOutsideItsRangeOrWhenTurnedOffWithoutTurningItselfOnAgain() {
        // 64 and 101, just outside 65..100, close the prompt immediately.
        assertTrue(prompt(64).isFinishing());
        assertTrue(prompt(101).isFinishing());

        // After setAutoOptimizeConfirmed, a prompt even at an in-range 80 closes, and
        // isOptimizePromptDisabled stays true.
        AppSettings.setAutoOptimizeConfirmed(context, true);
        assertTrue(prompt(80).isFinishing());
        assertTrue("a closed prompt leaves the setting as it was", AppSettings.isOptimizePromptDisabled(context));
    }
}
