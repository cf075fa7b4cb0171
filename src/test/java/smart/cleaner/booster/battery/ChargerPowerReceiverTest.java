/*
 * Feeds PowerReceiver connect and disconnect intents directly and checks what it starts:
 * ActivityFastChargeS when smart charging is on, the outer activation popup when it is off, and
 * ActivityChargeReport on unplug after a long enough session. Battery level comes from sticky
 * broadcasts and the session from ChargeUtil's record in charger_settings; the record is started
 * and stopped off the main thread, so tests poll for it. The class-wide screen size is tall, and
 * one test overrides it with a short screen where nothing is started.
 */
package smart.cleaner.booster.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mellador.charger.util.ActivityChargeReport;
import com.mellador.charger.util.ActivityOuterPopupActivateCharger;
import com.mellador.charger.util.ChargeUtil;
import com.mellador.charger.util.SmartChargingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityFastChargeS;

/** Power connect and disconnect: the charging screen, the activation offer and the report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp-mdpi")
public class ChargerPowerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ActivityFastChargeS.resumed and ChargeUtil's record are static and survive between tests, so
     * both are reset first.
     */
    @Before
    public void notResumed() {
        ActivityFastChargeS.resumed = false;
        ChargeUtil.stopChargeRecord(app);
    }

    /** The receiver starts and stops the record on a worker thread. */
    private static void awaitRecord(boolean running) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, then asserts once more after the loop
        // so a timeout fails with the real value.
        for (int i = 0; i < 100 && (ChargeUtil.getChargeStartTime() > 0) != running; i++) {
            Thread.sleep(20);
        }
        assertEquals(running, ChargeUtil.getChargeStartTime() > 0);
    }

    private void battery(int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app.sendStickyBroadcast(intent);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void power(String action) {
        // Calls onReceive directly, so no registration or broadcast delivery is involved and the
        // receiver runs on the test thread.
        new PowerReceiver().onReceive(app, new Intent(action));
    }

    private void startedSessionMinutesAgo(int minutes) {
        // Starts a real record, then overwrites its stored start time so the session appears to
        // have begun that many minutes ago.
        ChargeUtil.startChargeRecord(app);
        app.getSharedPreferences("charger_settings", Context.MODE_PRIVATE).edit()
                .putLong("charge_start_time", System.currentTimeMillis() - minutes * 60000L)
                .commit();
    }

    @Test
    public void connectWithSmartChargingOnOpensTheChargingScreenAtTheStickyLevel() throws InterruptedException {
        SmartChargingUtil.enable(app);
        battery(57, BatteryManager.BATTERY_PLUGGED_AC);
        power(Intent.ACTION_POWER_CONNECTED);
        awaitRecord(true);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityFastChargeS.class.getName(), started.getComponent().getClassName());
        ActivityController<ActivityFastChargeS> screen =
                Robolectric.buildActivity(ActivityFastChargeS.class, started).setup();
        assertEquals("57%", ((TextView) screen.get().findViewById(R.id.batteryTxt)).getText().toString());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.charging_text).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void connectWithSmartChargingOffOffersActivation() throws InterruptedException {
        battery(40, BatteryManager.BATTERY_PLUGGED_USB);
        power(Intent.ACTION_POWER_CONNECTED);
        // Even with the feature off the record is still started, and the popup is offered.
        awaitRecord(true);
        assertEquals(ActivityOuterPopupActivateCharger.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void shortScreenGetsNeitherScreenNorOffer() throws InterruptedException {
        // With the report switched off, neither a connect while smart charging is off nor one
        // while it is on starts any activity on this 320x470 screen.
        ChargeUtil.setChargeReportEnabled(app, false);
        power(Intent.ACTION_POWER_CONNECTED);
        SmartChargingUtil.enable(app);
        power(Intent.ACTION_POWER_CONNECTED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resumedScreenIsToldOfTheUnplugInsteadOfReopened() throws InterruptedException {
        SmartChargingUtil.enable(app);
        battery(70, BatteryManager.BATTERY_PLUGGED_AC);
        Intent intent = new Intent(app, ActivityFastChargeS.class).putExtra("powerConnect", true);
        ActivityController<ActivityFastChargeS> screen =
                Robolectric.buildActivity(ActivityFastChargeS.class, intent).setup();
        // Clears the starts made while building the screen, so the later null check covers only
        // what the disconnect starts.
        shadowOf(app).clearNextStartedActivities();

        power(Intent.ACTION_POWER_DISCONNECTED);
        // The unplug notice reaches the open screen through the main looper, so the looper is
        // idled before the view is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.charge_disconnected_text).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void unplugAfterMoreThanTwoMinutesOpensTheReportAndAShorterOneDoesNot() throws InterruptedException {
        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        startedSessionMinutesAgo(1);
        power(Intent.ACTION_POWER_DISCONNECTED);
        // A one-minute session gives no report, but the record is still ended.
        assertNull(shadowOf(app).getNextStartedActivity());
        awaitRecord(false);

        startedSessionMinutesAgo(3);
        // The record began at 50%, so raising the sticky level to 62% makes 12% charged.
        battery(62, BatteryManager.BATTERY_PLUGGED_AC);
        power(Intent.ACTION_POWER_DISCONNECTED);
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityChargeReport.class.getName(), report.getComponent().getClassName());
        // The report is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((report.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityChargeReport screen = Robolectric.buildActivity(ActivityChargeReport.class, report).setup().get();
        // 3 minutes with 12% gained is read as fast charging, and with no full moment the
        // overcharge time is 0min.
        assertEquals("Charging time: 3min", text(screen, R.id.charging_time));
        assertEquals("Battery charged: 12%", text(screen, R.id.battery_charged));
        assertEquals("Time overcharged: 0min", text(screen, R.id.overcharge_time));
        assertEquals("Fast charging", text(screen, R.id.txt_status));
    }

    @Test
    public void reportSwitchedOffOpensNoReport() throws InterruptedException {
        startedSessionMinutesAgo(10);
        ChargeUtil.setChargeReportEnabled(app, false);
        // A 10-minute session would pass the length check, so only the switched-off report
        // explains why nothing starts.
        power(Intent.ACTION_POWER_DISCONNECTED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
