/*
 * Runs the CPU cooler and battery saver screens from launch to their result view, with a shadow of
 * ActivityManager that records kill requests instead of acting on them. setRunning installs fake
 * packages and reports them as running processes, and AppListLoader.addPackage marks one of them
 * to be kept. Each test then moves the looper clock, draws the tick view by hand, and checks the
 * result panel, the killed packages and the cards that link to other tools. Kills are awaited by
 * polling, and they are kept in a thread-safe list. Back-button routing, the separate result
 * screens and the FlowerView snowflake layout are also checked.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.views.FlowerView;
import smart.cleaner.booster.utility.AppListLoader;

/** CPU cooler and battery saver from their start to the inline result, and the cards there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CpuBatteryScreensTest.KillRecorder.class)
public class CpuBatteryScreensTest {

    /** Records every package whose background processes the app kills. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * Static, so it is shared with the shadow instance and must be cleared before each test.
         * Copy-on-write lets the test read the list while kills are still being added.
         */
        static final List<String> killed = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Only records the name; no process is touched.
            killed.add(packageName);
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        KillRecorder.killed.clear();
        // Reset so that each test starts with no earlier optimization; the battery saver test
        // checks that a run makes it positive.
        AppListLoader.lastOptimizeTime = 0;
    }

    private void setRunning(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Pids start at 1000 and rise by one per package, so each fake process is distinct.
        int pid = 1000;
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // Each package is installed with an icon, so the package manager can resolve it and
            // its icon.
            shadowOf(context.getPackageManager()).installPackage(info);
            shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid++, new String[]{pkg}));
        }
        // Replaces the list of running processes that ActivityManager reports.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The tick view only moves on when drawn; Robolectric draws no window, so draw it here. */
    private static void drawTick(Activity activity) {
        View tick = activity.findViewById(R.id.success_tick_hook);
        assertEquals(View.VISIBLE, tick.getVisibility());
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Draws 300 frames onto a 200 by 200 bitmap, enough for the tick to finish in these tests.
        for (int i = 0; i < 300; i++) {
            tick.draw(canvas);
        }
    }

    private static void waitFor(List<String> killed, int count) throws InterruptedException {
        // Polls every 20 ms for up to 250 rounds, about 5 s, and returns early once count kills
        // are seen. It never fails by itself, so the assertion after it reports any shortfall.
        for (int i = 0; i < 250 && killed.size() < count; i++) {
            Thread.sleep(20);
        }
    }

    private static void assertResultShown(Activity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_result).getVisibility());
        TextView desc = (TextView) activity.findViewById(R.id.action_desc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        // The result must be both visible and showing the optimized string.
        assertEquals(activity.getString(R.string.optimized), desc.getText().toString());
    }

    private static Intent clickCard(Activity activity, int id) {
        View card = activity.findViewById(id);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        // Returns the next activity the click started, or null if it started none; the card must
        // be visible first.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cpuCoolerStopsTheRunningAppsAndShowsTheResultWithCards() throws Exception {
        // com.test.kept goes on the keep list, so only com.test.hot may be killed.
        setRunning("com.test.hot", "com.test.kept");
        AppListLoader.addPackage(context, "com.test.kept");
        Activity activity = Robolectric.buildActivity(ActivityCpuAnalyse.class,
                new Intent().putExtra("extra_c_f_ex", false)).setup().windowFocusChanged(true).get();
        // Ten seconds of looper time runs the scan, then the tick is drawn, then two more seconds
        // let the result panel appear.
        idle(10000);
        drawTick(activity);
        idle(2000);

        assertResultShown(activity);
        waitFor(KillRecorder.killed, 1);
        assertEquals(Arrays.asList("com.test.hot"), KillRecorder.killed);
        // The cooler hides its own card on its result.
        assertEquals(View.GONE, activity.findViewById(R.id.cpu_cooler).getVisibility());

        // The battery saver and booster cards pass extra_c_f_ex false on to their screens; the
        // big-file, junk and notification cards are only checked for their target.
        Intent battery = clickCard(activity, R.id.battery_saver);
        assertEquals(ActivityBatterySave.class.getName(), battery.getComponent().getClassName());
        assertFalse(battery.getBooleanExtra("extra_c_f_ex", true));
        Intent boost = clickCard(activity, R.id.superCleanModule);
        assertEquals(ActivityMemBoost.class.getName(), boost.getComponent().getClassName());
        assertFalse(boost.getBooleanExtra("extra_c_f_ex", true));
        assertEquals(ActivityBigFile.class.getName(),
                clickCard(activity, R.id.big_file).getComponent().getClassName());
        assertEquals(ActivityJunkCleaner.class.getName(),
                clickCard(activity, R.id.junk_clean).getComponent().getClassName());
        assertEquals(ActivityNotifiCleanOpen.class.getName(),
                clickCard(activity, R.id.notif_clean).getComponent().getClassName());
    }

    @Test
    public void batterySaverStopsTheRunningAppsThenTheSecondRunIsJustOptimized() throws Exception {
        setRunning("com.test.drain1", "com.test.drain2", "com.test.kept");
        AppListLoader.addPackage(context, "com.test.kept");
        Activity first = Robolectric.buildActivity(ActivityBatterySave.class,
                new Intent().putExtra("extra_c_f_ex", false)).setup().windowFocusChanged(true).get();
        ViewGroup battery = (ViewGroup) first.findViewById(R.id.battery);
        // Rows fill from a background load, so this loop waits up to about 5 s, idling the main
        // looper each time, until rows appear.
        for (int i = 0; i < 250 && battery.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two rows: three running packages minus the one on the keep list.
        assertEquals(2, battery.getChildCount());
        idle(8000);
        drawTick(first);
        idle(2000);

        assertResultShown(first);
        // The stopped-apps line is formatted with 2 for both of its numbers, matching the two apps
        // stopped.
        assertEquals(first.getString(R.string.stop_drain_battery, 2, 2),
                ((TextView) first.findViewById(R.id.stop_drain_battery)).getText().toString());
        String extended = ((TextView) first.findViewById(R.id.extend_time)).getText().toString();
        // Parses the number from the second character up to the first space, so "+8 min" would
        // give 8. With two apps stopped, the extension must be 6 to 10 minutes.
        int minutes = Integer.parseInt(extended.substring(1, extended.indexOf(' ')));
        assertTrue(extended, minutes >= 6 && minutes <= 10);
        waitFor(KillRecorder.killed, 2);
        assertEquals(new HashSet<>(Arrays.asList("com.test.drain1", "com.test.drain2")),
                new HashSet<>(KillRecorder.killed));
        // The run records its time, which the second run below follows.
        assertTrue(AppListLoader.lastOptimizeTime > 0);
        assertEquals(ActivityCpuAnalyse.class.getName(),
                clickCard(first, R.id.cpu_cooler).getComponent().getClassName());
        // On the battery result its own card is hidden, while the cooler card links to the cooler.
        assertEquals(View.GONE, first.findViewById(R.id.battery_saver).getVisibility());

        KillRecorder.killed.clear();
        // A second run straight after, with no extra: the drain and extended-time lines start
        // hidden, and after the same animation no kills are made.
        Activity second = Robolectric.buildActivity(ActivityBatterySave.class).setup().windowFocusChanged(true).get();
        assertEquals(View.GONE, second.findViewById(R.id.stop_drain_battery).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.extend_time).getVisibility());
        idle(8000);
        drawTick(second);
        idle(2000);
        assertResultShown(second);
        // A short wait, so a late kill from a background thread would still show up before the
        // empty check.
        Thread.sleep(200);
        assertTrue(KillRecorder.killed.isEmpty());
    }

    @Test
    public void backGoesHomeOnlyWhenOpenedFromOutside() {
        // Without extra_c_f_ex, back opens NewMainActivity and finishes; with the extra set to
        // false, back only finishes.
        Activity outside = Robolectric.buildActivity(ActivityCpuAnalyse.class).setup().windowFocusChanged(true).get();
        outside.onBackPressed();
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(outside).getNextStartedActivity().getComponent().getClassName());
        assertTrue(outside.isFinishing());

        Activity inside = Robolectric.buildActivity(ActivityBatterySave.class,
                new Intent().putExtra("extra_c_f_ex", false)).setup().windowFocusChanged(true).get();
        inside.onBackPressed();
        assertNull(shadowOf(inside).getNextStartedActivity());
        assertTrue(inside.isFinishing());
    }

    @Test
    public void resultScreensOpenWithTheirExtrasAndLeaveForHome() {
        // The cooler result takes the same extra. Back there goes to NewMainActivity, and so does
        // a click on the saver result's mask layer.
        Activity cool = Robolectric.buildActivity(ActivityCPUCoolResult.class,
                new Intent().putExtra("extra_c_f_ex", false)).setup().windowFocusChanged(true).get();
        assertEquals(cool.getString(R.string.cpu_cooler),
                ((TextView) cool.findViewById(R.id.title)).getText().toString());
        drawTick(cool);
        idle(2000);
        assertEquals(View.VISIBLE, cool.findViewById(R.id.content_result).getVisibility());
        cool.onBackPressed();
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(cool).getNextStartedActivity().getComponent().getClassName());

        Activity save = Robolectric.buildActivity(ActivityBSaveResult.class).setup().windowFocusChanged(true).get();
        assertEquals(save.getString(R.string.battery_saver),
                ((TextView) save.findViewById(R.id.title)).getText().toString());
        drawTick(save);
        idle(2000);
        assertEquals(View.VISIBLE, save.findViewById(R.id.content_result).getVisibility());
        save.findViewById(R.id.superCleanerMaskLayer).performClick();
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(save).getNextStartedActivity().getComponent().getClassName());

        Activity state = Robolectric.buildActivity(ActivityBatteryResult.class).setup().windowFocusChanged(true).get();
        // state_txt shows the optimized string in upper case, and the back view finishes the
        // screen.
        assertEquals(state.getString(R.string.optimized).toUpperCase(),
                ((TextView) state.findViewById(R.id.state_txt)).getText().toString());
        state.findViewById(R.id.back).performClick();
        assertTrue(state.isFinishing());
    }

    @Test
    public void snowflakesSpawnInAlternateHalvesAndSmallOnesFallToTheBottom() {
        FlowerView view = new FlowerView(RuntimeEnvironment.getApplication());
        // A 480 by 800 view at scale 1, whose horizontal middle is 240.
        view.setDimensions(480, 800, 1f);
        view.loadBitmap();
        view.initSnowflakes();
        // Reads the private snowflake array. Even-indexed flakes must start in the left half (x at
        // most 240) and odd ones in the right half (x at least 240); a flake exactly at 240 counts
        // for either half.
        Object[] flakes = ReflectionHelpers.getField(view, "snowflakes");
        for (int i = 0; i < flakes.length; i++) {
            int x = ReflectionHelpers.getField(flakes[i], "x");
            assertTrue("flake " + i + " at " + x, i % 2 == 0 ? x <= 240 : x >= 240);
        }
        // A half-size flake at y 1000 is drawn at 500, halfway down, and keeps falling.
        ReflectionHelpers.setField(flakes[0], "scale", 0.5f);
        ReflectionHelpers.setField(flakes[0], "y", 1000);
        ReflectionHelpers.setField(flakes[0], "life", 0);
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // After one draw, y has grown past 1000, so the flake kept falling rather than being
        // placed back at the top.
        assertTrue((int) ReflectionHelpers.getField(flakes[0], "y") > 1000);
    }
}
