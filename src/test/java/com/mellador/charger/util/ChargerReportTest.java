/*
 * Opens ActivityChargeReport over a just-started charge record and checks its status display, its
 * settings button, and that finishing the report offers smart charging only while that feature is
 * off.
 */
package com.mellador.charger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellador.charger.lib.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The charge report: its status, its settings button and the offer made when it closes. */
@RunWith(RobolectricTestRunner.class)
public class ChargerReportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<ActivityChargeReport> openAtLevel(int level) {
        // The raw "level" and "scale" keys are the values of BatteryManager.EXTRA_LEVEL and
        // EXTRA_SCALE, and no plugged extra is set. The record starts before the screen is built
        // so the report has a session to show.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", 100);
        app.sendStickyBroadcast(battery);
        ChargeUtil.startChargeRecord(app);
        return Robolectric.buildActivity(ActivityChargeReport.class).setup();
    }

    @Test
    public void closingWhileSmartChargingIsOffOffersIt() {
        ActivityController<ActivityChargeReport> report = openAtLevel(40);
        report.get().findViewById(R.id.settings).performClick();
        assertEquals(ActivityChargeReportSettings.class.getName(),
                shadowOf(report.get()).getNextStartedActivity().getComponent().getClassName());
        report.get().findViewById(R.id.close).performClick();
        // The offer is looked for only after destroy, and on the application, where starts through
        // the application context are recorded.
        report.pause().stop().destroy();
        assertEquals(ActivityOuterPopupActivateCharger.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SmartChargingUtil.enable(app);
        openAtLevel(40).pause().stop().destroy();
        // With the feature on, the same lifecycle starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A record opened at 40% with no time or charge gained yet is reported as slow, with the
     * chr_bat_bad icon.
     */
    @Test
    public void slowChargeShowsTheBadIcon() {
        ActivityChargeReport report = openAtLevel(40).get();
        assertEquals(R.drawable.chr_bat_bad, shadowOf(((ImageView) report.findViewById(
                R.id.battery_status_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(report.getString(R.string.slow),
                ((TextView) report.findViewById(R.id.txt_status)).getText().toString());
    }
}
