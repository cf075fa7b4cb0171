/*
 * Opens the report settings screen, taps its switch row and checks both the stored value from
 * ChargeUtil.isChargeReportEnabled and the drawable resource the switch icon was built from; a
 * second screen shows the value survives reopening.
 */
package com.mellador.charger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.mellador.charger.lib.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The charge-report switch: each tap stores the new value and the icon shows it. */
@RunWith(RobolectricTestRunner.class)
public class ChargerReportSettingsTest {

    private static int icon(ActivityChargeReportSettings screen) {
        // Robolectric records the resource id a drawable came from, so the test compares ids
        // rather than images.
        return shadowOf(((ImageView) screen.findViewById(R.id.switch_charge_report)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void tapsFlipTheStoredSwitchAndTheIcon() {
        ActivityChargeReportSettings screen =
                Robolectric.buildActivity(ActivityChargeReportSettings.class).setup().get();
        assertTrue(ChargeUtil.isChargeReportEnabled(screen));
        assertEquals(R.drawable.icon_switch_on_charge, icon(screen));

        screen.findViewById(R.id.layout_switch_charge_report).performClick();
        assertFalse(ChargeUtil.isChargeReportEnabled(screen));
        assertEquals(R.drawable.icon_switch_off_charge, icon(screen));

        ActivityChargeReportSettings reopened =
                Robolectric.buildActivity(ActivityChargeReportSettings.class).setup().get();
        assertEquals(R.drawable.icon_switch_off_charge, icon(reopened));
        reopened.findViewById(R.id.layout_switch_charge_report).performClick();
        // Checked through the first screen's context: the value lives in shared storage, so a tap
        // on one screen is seen from another.
        assertTrue(ChargeUtil.isChargeReportEnabled(screen));
    }
}
