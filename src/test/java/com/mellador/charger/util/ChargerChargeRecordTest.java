/*
 * Exercises ChargeUtil's charge record: startChargeRecord notes the start time and level, battery
 * state is read from sticky ACTION_BATTERY_CHANGED broadcasts, and updateChargeInfo works out
 * duration, percent gained, overcharge and a status code, then ends the record. The tests backdate
 * the stored times directly in the charger_settings preferences instead of waiting.
 */
package com.mellador.charger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The charge record behind the report: what is kept and the figures worked out on unplug. */
@RunWith(RobolectricTestRunner.class)
public class ChargerChargeRecordTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ChargeUtil keeps static state, such as chargeStatus, that outlives a test, so each test
     * starts with no record.
     */
    @Before
    public void noRecord() {
        ChargeUtil.stopChargeRecord(app);
    }

    /**
     * Sticky, so a later read of the battery state returns this level, plugged into AC.
     */
    private void battery(int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendStickyBroadcast(intent);
    }

    /** Moves the recorded session (and its full-battery moment, if any) back by minutes. */
    private void backdate(int startMinutes, int fullMinutes) {
        long now = System.currentTimeMillis();
        android.content.SharedPreferences.Editor e =
                app.getSharedPreferences("charger_settings", Context.MODE_PRIVATE).edit()
                        .putLong("charge_start_time", now - startMinutes * 60000L);
        // A fullMinutes of 0 leaves charge_full_time unset, meaning the battery never reached
        // full.
        if (fullMinutes > 0) {
            e.putLong("charge_full_time", now - fullMinutes * 60000L);
        }
        e.commit();
    }

    @Test
    public void recordIsKeptUntilUnplugThenGivesTheFiguresAndEnds() {
        battery(20);
        ChargeUtil.startChargeRecord(app);
        assertTrue(ChargeUtil.getChargeStartTime() > 0);
        backdate(60, 0);
        battery(80);

        ChargeUtil.updateChargeInfo(app);

        // 20% to 80% over 60 minutes gives 60% charged, 1h 0min, no overcharge and status 3; the
        // start time is cleared afterwards.
        assertEquals(3, ChargeUtil.chargeStatus);
        assertEquals("1h 0min", ChargeUtil.getChargingTime(app));
        assertEquals("0min", ChargeUtil.getOverchargeTime());
        assertEquals("60%", ChargeUtil.getBatteryCharged());
        assertEquals(0, ChargeUtil.getChargeStartTime());
    }

    @Test
    public void statusTellsOverchargeSlowAndGood() {
        battery(100);
        ChargeUtil.startChargeRecord(app);
        backdate(90, 45);
        ChargeUtil.updateChargeInfo(app);
        // Full 45 minutes into a 90-minute session gives status 4 and 45 minutes overcharged.
        assertEquals(4, ChargeUtil.chargeStatus);
        assertEquals("45min", ChargeUtil.getOverchargeTime());

        battery(50);
        ChargeUtil.startChargeRecord(app);
        backdate(60, 0);
        battery(60);
        ChargeUtil.updateChargeInfo(app);
        // 10% gained in an hour gives status 2, and 25% in an hour gives status 1; each
        // startChargeRecord begins a new record because updateChargeInfo ended the last one.
        assertEquals(2, ChargeUtil.chargeStatus);

        battery(50);
        ChargeUtil.startChargeRecord(app);
        backdate(60, 0);
        battery(75);
        ChargeUtil.updateChargeInfo(app);
        assertEquals(1, ChargeUtil.chargeStatus);
    }

    @Test
    public void levelReachingFullDuringTheRecordStartsTheOverchargeTime() {
        battery(90);
        ChargeUtil.startChargeRecord(app);
        battery(100);
        // The record hears battery changes through the main looper, so it must be idled before
        // charge_full_time is written; stopping the record afterwards ends it before the next
        // test.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        long full = app.getSharedPreferences("charger_settings", Context.MODE_PRIVATE)
                .getLong("charge_full_time", 0);
        assertTrue(full > 0);
        ChargeUtil.stopChargeRecord(app);
    }

    @Test
    public void stoppedRecordLeavesNoStartTime() {
        battery(30);
        ChargeUtil.startChargeRecord(app);
        ChargeUtil.stopChargeRecord(app);
        assertEquals(0, ChargeUtil.getChargeStartTime());
    }
}
