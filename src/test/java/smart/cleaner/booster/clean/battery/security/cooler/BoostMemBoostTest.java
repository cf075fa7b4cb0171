/*
 * Tests the memory boost flow: the list of running apps, the usage-access gate, the two boost
 * animations and the launcher that chooses between them. The class runs with
 * BoostAppListLoaderTest.MemoryShadow. Its static PSS map gives each pid's memory in KB, and its
 * KILLED list collects the package names the boost killed. setUp clears both, allows usage-stats
 * access and sets the device at 800 MB free of 4096 MB. run() installs a package and adds a
 * running process for it, idle() steps the main looper, and rows() reads each list row. Each test
 * builds the next screen from the intent the previous one started, so extras carry across screens.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.BoostAppListLoaderTest;
import smart.cleaner.booster.utility.MemBoostLauncher;

/** The memory boost list and the boost through the animation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostAppListLoaderTest.MemoryShadow.class)
public class BoostMemBoostTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BoostAppListLoaderTest.MemoryShadow.PSS.clear();
        BoostAppListLoaderTest.MemoryShadow.KILLED.clear();
        // Usage-stats access is allowed here, so tests that need the no-access path set
        // MODE_IGNORED themselves.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 800L * 1024 * 1024;
        memory.totalMem = 4096L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private void run(String pkg, int pid, int kb) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The new process is appended to the current list rather than replacing it, so repeated
        // run() calls add up to all the test apps.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg}));
        shadowOf(am).setProcesses(processes);
        // PSS is keyed by pid, so each run() call needs its own pid; 10240 KB, for example, shows
        // as "10.0MB".
        BoostAppListLoaderTest.MemoryShadow.PSS.put(pid, kb);
    }

    private static void idle(int ms) {
        // The loop runs ms/20 steps, so idle(100) makes five 20 ms advances and any remainder
        // under 20 ms is dropped; the 2 ms sleep gives background threads time between steps.
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static List<String> rows(ActivityMemBoost activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.applist);
        // The loop waits up to 300 idle(20) calls, six seconds of looper time, for the adapter to
        // be set.
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            idle(20);
        }
        // The measure and layout at 1080x1920 make RecyclerView bind its rows.
        // findViewHolderForAdapterPosition returns null for positions that are not bound, so every
        // row must fit on this screen.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Each entry is the name and memory text joined by a space, e.g. "com.c 20.0MB".
            rows.add(((TextView) holder.itemView.findViewById(R.id.appName)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.memory)).getText());
        }
        return rows;
    }

    @Test
    public void listShowsRunningAppsLargestFirstWithIgnoredOnesLast() {
        run("com.a", 11, 10240);
        run("com.b", 12, 40960);
        run("com.c", 13, 20480);
        AppListLoader.saveIgnoreList(app, "com.b");
        ActivityMemBoost activity = Robolectric.buildActivity(ActivityMemBoost.class).setup().get();
        // Checked apps come first by size, largest first (com.c at 20480 KB before com.a at 10240
        // KB). The ignored com.b comes last even though it is largest at 40960 KB.
        assertEquals(Arrays.asList("com.c 20.0MB", "com.a 10.0MB", "com.b 40.0MB"), rows(activity));
        // numberTxt counts all three rows, the ignored one included.
        assertEquals("3", ((TextView) activity.findViewById(R.id.numberTxt)).getText().toString());

        // a row tap puts the app on the stored ignore list, a second tap takes it off
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.applist);
        // Position 0 is com.c, so the tap adds it to the store after com.b. Position 2 is com.b,
        // so the second tap removes it, leaving only com.c.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Arrays.asList("com.b", "com.c"), AppListLoader.getIgnoredPackages(app));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList("com.c"), AppListLoader.getIgnoredPackages(app));
    }

    @Test
    public void withoutUsageAccessTheListSendsTheUserToTheGuide() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        // Only create() is run, because the redirect and the finish must already happen during
        // onCreate.
        ActivityMemBoost activity = Robolectric.buildActivity(ActivityMemBoost.class).create().get();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityOpenUsageAccessGuide.class.getName(), guide.getComponent().getClassName());
        // The guide receives key_usage_from as 1; the default of 0 would mean the extra was
        // missing.
        assertEquals(1, guide.getIntExtra("key_usage_from", 0));
        assertTrue(activity.isFinishing());
        // Exactly one activity is started before the screen finishes.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void boostThroughTheAnimationKillsTheCheckedAppsAndShowsWhatWasFreed() {
        run("com.a", 21, 10240);
        run("com.b", 22, 40960);
        run("com.c", 23, 20480);
        AppListLoader.saveIgnoreList(app, "com.b");
        ActivityMemBoost memBoost = Robolectric.buildActivity(ActivityMemBoost.class).setup().get();
        rows(memBoost);
        memBoost.findViewById(R.id.boostBtn).performClick();
        // com.a and com.c are checked, so the boost opens the transition screen. Its started
        // intent is reused to build that screen, so the screen gets the same extras.
        Intent trans = shadowOf(memBoost).getNextStartedActivity();
        assertEquals(ActivityFMemBoost_TransLine.class.getName(), trans.getComponent().getClassName());

        ActivityFMemBoost_TransLine transLine = Robolectric.buildActivity(ActivityFMemBoost_TransLine.class, trans)
                .setup().windowFocusChanged(true).get();
        Intent result = null;
        // Polls for up to 100 rounds of 100 ms looper time, ten seconds in all, until the result
        // screen is started.
        for (int i = 0; i < 100 && result == null; i++) {
            idle(100);
            result = shadowOf(transLine).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(ActivityCleanResult1.class.getName(), result.getComponent().getClassName());
        // The killed packages are compared as sets, so their order is not checked; the ignored
        // com.b must survive.
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.c")),
                new HashSet<>(BoostAppListLoaderTest.MemoryShadow.KILLED));
        // The default of true means a missing extra_j_s would fail; the launcher test expects true
        // on the no-access path instead.
        assertFalse(result.getBooleanExtra("extra_j_s", true));
        ActivityCleanResult1 shown = Robolectric.buildActivity(ActivityCleanResult1.class, result).create().get();
        String freed = ((TextView) shown.findViewById(R.id.action_desc)).getText().toString();
        // Only the form "Cleaned" followed by a whole number of MB is checked, not the exact
        // amount.
        assertTrue(freed, freed.matches("Cleaned \\d+MB"));
    }

    @Test
    public void boostWithNoRunningAppsOpensTheResult() {
        // No test apps were added with run(), and the animation must still end at the result
        // screen.
        ActivityFMemBoost_TransLine transLine = Robolectric.buildActivity(ActivityFMemBoost_TransLine.class)
                .setup().windowFocusChanged(true).get();
        Intent result = null;
        for (int i = 0; i < 50 && result == null; i++) {
            idle(100);
            result = shadowOf(transLine).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(ActivityCleanResult1.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void quickBoostFliesTheRunningAppsInKillsThemAndOpensTheResult() {
        run("com.a", 41, 10240);
        run("com.b", 42, 20480);
        // lastBoostTime is static; zeroing it first makes the later check that it rose above 0
        // show that this boost set it.
        AppListLoader.lastBoostTime = 0;
        ActivityFMemBoost boost = Robolectric.buildActivity(ActivityFMemBoost.class).setup().windowFocusChanged(true).get();
        Intent result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            idle(100);
            result = shadowOf(boost).getNextStartedActivity();
        }
        // The quick boost ends at ActivityFullScreenAdResult with ext_r_p_t set to 1, the intent
        // AdsFullScreenResultTest builds for its own tests.
        assertEquals(ActivityFullScreenAdResult.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("ext_r_p_t", 0));
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")),
                new HashSet<>(BoostAppListLoaderTest.MemoryShadow.KILLED));
        assertTrue(AppListLoader.lastBoostTime > 0);
    }

    @Test
    public void launcherOpensTheListWithUsageAccessAndOnlyTheAnimationWithout() {
        // A plain Activity acts as the caller, so the intent startMemBoost starts can be read from
        // that activity's shadow.
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MemBoostLauncher.startMemBoost(main);
        assertEquals(ActivityMemBoost.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        // With usage access ignored, the launcher skips the list and opens the animation directly,
        // with extra_j_s set to true.
        MemBoostLauncher.startMemBoost(main);
        Intent animation = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFMemBoost_TransLine.class.getName(), animation.getComponent().getClassName());
        assertTrue(animation.getBooleanExtra("extra_j_s", false));
    }

    @Test
    public void boostWithNothingCheckedOnlyToasts() {
        run("com.a", 31, 10240);
        // The only running app is ignored, so nothing is checked and the boost button only shows a
        // toast.
        AppListLoader.saveIgnoreList(app, "com.a");
        ActivityMemBoost memBoost = Robolectric.buildActivity(ActivityMemBoost.class).setup().get();
        rows(memBoost);
        memBoost.findViewById(R.id.boostBtn).performClick();
        assertEquals(app.getString(R.string.please_select_apps), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(memBoost).getNextStartedActivity());
    }
}
