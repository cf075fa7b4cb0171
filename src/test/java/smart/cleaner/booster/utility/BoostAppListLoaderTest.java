/*
 * Checks AppListLoader's ignore list, its list of running apps with their memory use, and the kill
 * pass behind the boost. A Robolectric shadow of ActivityManager, installed through @Config,
 * answers getProcessMemoryInfo from a per-pid table and records every killBackgroundProcesses
 * call. run installs a package, adds it as a running process and sets its memory figure. The
 * static table and the kill record are cleared before each test because they are static and carry
 * over between tests.
 */
package smart.cleaner.booster.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import smart.cleaner.booster.custom.ui.AppItem;
import wonder.city.baseutility.utility.SettingsUtil;

/** The rules the boost rests on: the ignore-list store, the running-app list and the kill pass. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostAppListLoaderTest.MemoryShadow.class)
public class BoostAppListLoaderTest {

    /** ActivityManager with per-process memory and a record of every package killed. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        /**
         * Memory per pid in KB, returned through otherPss; a pid with no entry reads as 0.
         */
        public static final Map<Integer, Integer> PSS = new HashMap<>();
        /**
         * Packages in the order they were killed; the assertions compare it to an exact list.
         */
        public static final List<String> KILLED = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only the first pid is looked up and a single MemoryInfo is returned, so each call
            // answers for one process.
            Integer kb = PSS.get(pids[0]);
            info.otherPss = kb == null ? 0 : kb;
            return new Debug.MemoryInfo[]{info};
        }

        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            KILLED.add(pkg);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MemoryShadow.PSS.clear();
        MemoryShadow.KILLED.clear();
    }

    private void run(String pkg, int pid, int kb, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // FLAG_SYSTEM is what marks the package as a system app for the loader.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Copies the shadow's current processes and appends this one, so each run call adds to the
        // earlier ones instead of replacing them.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        processes.add(process);
        shadowOf(am).setProcesses(processes);
        MemoryShadow.PSS.put(pid, kb);
    }

    @Test
    public void ignoreListStoreReadsEmptyAsEmptyAndKeepsEachPackageOnce() {
        assertEquals(0, AppListLoader.getIgnoredPackages(app).size());
        // An empty stored string reads as no packages, not as one empty name.
        AppListLoader.saveIgnoreList(app, "");
        assertEquals(0, AppListLoader.getIgnoredPackages(app).size());
        AppListLoader.addPackage(app, "com.a");
        AppListLoader.addPackage(app, "com.b");
        // Adding com.a again keeps a single entry, in its first position.
        AppListLoader.addPackage(app, "com.a");
        assertEquals(Arrays.asList("com.a", "com.b"), AppListLoader.getIgnoredPackages(app));
        AppListLoader.removePackage(app, "com.a");
        assertEquals(Arrays.asList("com.b"), AppListLoader.getIgnoredPackages(app));
        // Removing an app from the device also drops it from the ignore list.
        AppListLoader.onAppRemoved(app, "com.b");
        assertEquals(0, AppListLoader.loadIgnoreList(app).size());
    }

    @Test
    public void runningAppsCarryTheirMemoryAndLeaveOutOwnAndSystemApps() {
        run("com.small", 101, 2048, false);
        run("com.big", 102, 40960, false);
        run("com.system", 103, 9000, true);
        // This app and the system app are left out, so two entries remain.
        run(app.getPackageName(), 104, 9000, false);
        Map<String, String> sizes = new HashMap<>();
        for (AppItem item : AppListLoader.loadApps(app, null, true)) {
            // The size text travels in the version-name field: 2048 KB / 1024 gives 2.0MB, and
            // 40960 KB gives 40.0MB.
            sizes.put(item.getPackageName(), item.getVersionName());
        }
        assertEquals(2, sizes.size());
        assertEquals("2.0MB", sizes.get("com.small"));
        assertEquals("40.0MB", sizes.get("com.big"));
    }

    @Test
    public void unmeasuredAppTakesTheStoredFigure() {
        run("com.quiet", 105, 0, false);
        // The entry without a colon does not stop parsing; com.quiet maps to 3072.
        HashMap<String, Integer> stored = SettingsUtil.parseMap("com.quiet:3072;broken");
        // A measured 0 falls back to the stored 3072 KB, shown as 3.0MB.
        assertEquals("3.0MB", AppListLoader.loadApps(app, stored, true).get(0).getVersionName());
    }

    @Test
    public void cleanMemoryKillsOnlyAppsThatAreNeitherIgnoredNorProtected() {
        run("com.kill", 201, 5000, false);
        run("com.keep", 202, 5000, false);
        run("com.system", 203, 5000, true);
        AppListLoader.addPackage(app, "com.keep");
        AppListLoader.cleanMemory(app);
        // com.keep is on the ignore list and com.system is a system app, so only com.kill is
        // killed.
        assertEquals(Arrays.asList("com.kill"), MemoryShadow.KILLED);
    }

    @Test
    public void measuredFiguresAreStoredForTheNextList() {
        run("com.kill", 301, 4096, false);
        HashMap<String, Integer> map = new HashMap<>();
        // cleanMemory measures com.kill at 4096 KB, stores that figure in the saved list that
        // parseMap reads back, and kills it.
        SettingsUtil.cleanMemory(app, 1024, true, map);
        assertEquals(Integer.valueOf(4096), SettingsUtil.parseMap(SettingsUtil.loadStoredList(app)).get("com.kill"));
        assertTrue(MemoryShadow.KILLED.contains("com.kill"));
    }
}
