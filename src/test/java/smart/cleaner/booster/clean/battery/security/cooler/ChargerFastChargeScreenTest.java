/*
 * Exercises the lock-screen charging activity ActivityFastChargeS and the LockScreenService that
 * launches it. Battery state is faked with a sticky ACTION_BATTERY_CHANGED broadcast before each
 * launch, so the screen can read level and plug state when it is created. open() then builds the
 * activity with a matching powerConnect extra and records its controller, so that close() tears it
 * down after each test. The tests cover the swipe-to-unlock threshold, the settings menu, the
 * stage and tool buttons, the stage icons for each level and charger state, the screen-off launch
 * path and the full-screen ActivityFastCharge variant.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellador.charger.util.SmartChargingUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.views.SildingLayout;
import smart.cleaner.booster.utility.netmanager.LockScreenService;

/** The lock-screen charging screen: unlock, menu, stage buttons, shortcuts and charge stages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp-mdpi")
public class ChargerFastChargeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the last activity built, so that close() can pause, stop and destroy it; a test that
     * opens several screens must tear down the earlier ones itself.
     */
    private ActivityController<? extends android.app.Activity> controller;

    @After
    public void close() {
        // Stays null when a test builds no activity, as in the screen-off test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The broadcast is sticky, so a receiver registered later still gets this state at once. Scale
     * is fixed at 100, so the level reads directly as a percentage: level 85 is 85%.
     */
    private void battery(int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app.sendStickyBroadcast(intent);
    }

    private ActivityFastChargeS open(int level, boolean charging) {
        // Plugged into AC when charging and 0 when unplugged, so the broadcast and the
        // powerConnect extra below agree.
        battery(level, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        Intent intent = new Intent(app, ActivityFastChargeS.class).putExtra("powerConnect", charging);
        ActivityController<ActivityFastChargeS> c =
                Robolectric.buildActivity(ActivityFastChargeS.class, intent).setup();
        controller = c;
        return c.get();
    }

    private static int image(android.app.Activity a, int id) {
        // Returns the resource id the ImageView's drawable was created from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The y coordinate is fixed at 300 and meta state at 0; only x varies between events.
        return MotionEvent.obtain(now, now, action, x, 300, 0);
    }

    @Test
    public void slidingPastAThirdUnlocks() {
        // The config gives a screen 400dp wide at mdpi, which is 400 px. A drag from 10 to 60
        // covers 50 px, under a third (about 133 px), so the screen must stay open.
        ActivityFastChargeS screen = open(50, true);
        SildingLayout layout = (SildingLayout) screen.findViewById(R.id.silding_layout);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60));
        // Robolectric draws no frames, so after the clock moves one second computeScroll is called
        // by hand to move the layout's scroll along.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        layout.computeScroll();
        assertFalse(screen.isFinishing());

        // A drag from 10 to 250 covers 240 px, past a third of 400, so this time the activity
        // finishes.
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 250));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        layout.computeScroll();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuDisableTurnsSmartChargingOffAndCloses() {
        // Enabled first, so the test can see the menu switch it off.
        SmartChargingUtil.enable(app);
        ActivityFastChargeS screen = open(50, true);
        screen.findViewById(R.id.settings).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listViewMenu);
        // Menu item 0 must both clear the smart-charging flag and finish the screen.
        menu.performItemClick(null, 0, 0);
        assertFalse(SmartChargingUtil.isEnabled(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stageButtonOpensItsTipsAndShortcutsOpenTheToolAndClose() {
        ActivityFastChargeS screen = open(50, true);
        // The full-charge button opens the tips with charge_type 2 and leaves the charging screen
        // open.
        screen.findViewById(R.id.full_charge).performClick();
        Intent tips = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityChargeTips.class.getName(), tips.getComponent().getClassName());
        assertEquals(2, tips.getIntExtra("charge_type", 0));
        assertFalse(screen.isFinishing());

        // A tool shortcut instead leaves the screen. It opens the memory booster with extra_c_f_ex
        // set to false and finishes the charging screen.
        screen.findViewById(R.id.img_func_ram).performClick();
        Intent ram = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMemBoost.class.getName(), ram.getComponent().getClassName());
        assertFalse(ram.getBooleanExtra("extra_c_f_ex", true));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stagesFollowTheLevelAndTheCharger() {
        // At 85% on a charger, the fast and full stage icons are lit, trickle is off, and the
        // charging label shows.
        ActivityFastChargeS screen = open(85, true);
        assertEquals(R.drawable.c_f_on, image(screen, R.id.fast_charge_img));
        assertEquals(R.drawable.c_fu_on, image(screen, R.id.full_charge_img));
        assertEquals(R.drawable.c_t_of, image(screen, R.id.trickle_charge_img));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.charging_text).getVisibility());
        // Torn down here because the controller field keeps only the newest controller, so close()
        // would miss this one.
        controller.pause().stop().destroy();

        // At 100% and still plugged in, trickle lights and the complete label replaces the
        // charging label.
        screen = open(100, true);
        assertEquals(R.drawable.c_t_on, image(screen, R.id.trickle_charge_img));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.charge_complete_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.charging_text).getVisibility());
        controller.pause().stop().destroy();

        // At 100% and unplugged, trickle goes dark and the disconnected label shows.
        screen = open(100, false);
        assertEquals(R.drawable.c_t_of, image(screen, R.id.trickle_charge_img));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.charge_disconnected_text).getVisibility());
    }

    @Test
    public void screenTurningOffWhileChargingOpensTheChargingScreen() {
        SmartChargingUtil.enable(app);
        // Resets the static flag so that state from earlier tests does not carry in.
        ActivityFastChargeS.resumed = false;
        // Unplugged at 30%, so the first screen-off must start nothing.
        battery(30, 0);
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, so the service is
        // set up before the broadcasts below.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Robolectric delivers broadcasts through the main looper, so idle() is needed before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // The same level on USB: this screen-off must start ActivityFastChargeS with powerConnect
        // true.
        battery(30, BatteryManager.BATTERY_PLUGGED_USB);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityFastChargeS.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("powerConnect", false));
    }

    @Test
    public void fullScreenVariantBuildsAndOpens() {
        battery(30, BatteryManager.BATTERY_PLUGGED_AC);
        Intent intent = new Intent(app, ActivityFastCharge.class).putExtra("powerConnect", true);
        ActivityController<ActivityFastCharge> c =
                Robolectric.buildActivity(ActivityFastCharge.class, intent).setup();
        controller = c;
        // The battery text must show the sticky level 30 as a percentage.
        assertEquals("30%", ((TextView) c.get().findViewById(R.id.batteryTxt)).getText().toString());
        assertEquals(R.drawable.c_f_on, image(c.get(), R.id.fast_charge_img));
    }
}
