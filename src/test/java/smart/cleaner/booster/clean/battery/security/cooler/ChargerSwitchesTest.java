/*
 * Checks the smart-charging switch in the two places it is offered. In ActivitySettings, each
 * click on the row toggles the value SmartChargingUtil stores, and the row icon follows, read back
 * through the drawable's source resource. The charging-report row opens its settings screen. In
 * PreGuideSeparateActivity opened with extra_p_g 2, the action button turns the same switch on.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.mellador.charger.util.ActivityChargeReportSettings;
import com.mellador.charger.util.SmartChargingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

/** The smart-charging switch where the app offers it: settings row and pre-guide. */
@RunWith(RobolectricTestRunner.class)
public class ChargerSwitchesTest {

    /**
     * Reads which resource the switch icon was created from, so its state can be compared with
     * R.drawable ids.
     */
    private static int icon(ActivitySettings screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.img_setting_smart_charging))
                .getDrawable()).getCreatedFromResId();
    }

    @Test
    public void smartChargingRowFlipsTheSwitchEveryScreenReads() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The switch starts off. The first click turns it on and the second turns it off again,
        // and both the stored flag and the icon are checked each time.
        assertEquals(R.drawable.switch_off_setting, icon(settings));

        settings.findViewById(R.id.setting_smart_charging).performClick();
        assertTrue(SmartChargingUtil.isEnabled(settings));
        assertEquals(R.drawable.switch_on_setting, icon(settings));

        settings.findViewById(R.id.setting_smart_charging).performClick();
        assertFalse(SmartChargingUtil.isEnabled(settings));
        assertEquals(R.drawable.switch_off_setting, icon(settings));

        settings.findViewById(R.id.setting_charging_report).performClick();
        // The report row starts its own activity instead of toggling anything.
        assertEquals(ActivityChargeReportSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preGuideOfferTurnsSmartChargingOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreGuideSeparateActivity.class)
                .putExtra("extra_p_g", 2);
        PreGuideSeparateActivity guide =
                Robolectric.buildActivity(PreGuideSeparateActivity.class, intent).setup().get();
        // Checked as off before the click, so that the change comes from the button.
        assertFalse(SmartChargingUtil.isEnabled(guide));
        guide.findViewById(R.id.action_btn).performClick();
        assertTrue(SmartChargingUtil.isEnabled(guide));
    }
}
