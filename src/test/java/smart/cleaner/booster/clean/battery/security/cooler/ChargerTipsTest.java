/*
 * Opens ActivityChargeTips with a charge_type extra and checks what it shows and when it closes.
 * Type 3 shows the trickle-charge title and tips and finishes on any touch. Types 0 and 4, either
 * side of the stages the charging screen uses, finish straight after setup.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

/** The stage tips opened from the charging screen's three stage buttons. */
@RunWith(RobolectricTestRunner.class)
public class ChargerTipsTest {

    private ActivityChargeTips open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChargeTips.class)
                .putExtra("charge_type", type);
        // setup() runs create through resume, so a screen that rejects its type is already
        // finishing when it is returned.
        return Robolectric.buildActivity(ActivityChargeTips.class, intent).setup().get();
    }

    @Test
    public void stageShowsItsTipsAndATouchCloses() {
        ActivityChargeTips tips = open(3);
        assertEquals(tips.getString(R.string.trickle_charge),
                ((TextView) tips.findViewById(R.id.charge_title)).getText().toString());
        assertEquals(tips.getString(R.string.trickle_charge_tips),
                ((TextView) tips.findViewById(R.id.charge_description)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at 10,10 is enough to close the screen; no up event is sent.
        tips.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(tips.isFinishing());
    }

    @Test
    public void unknownStageClosesAtOnce() {
        assertTrue(open(0).isFinishing());
        assertTrue(open(4).isFinishing());
    }
}
