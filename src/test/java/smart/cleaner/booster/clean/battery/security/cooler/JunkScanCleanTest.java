/*
 * Robolectric tests of the junk cleaner. A fake external-storage tree and fake installed packages
 * are planted, and ActivityJunkCleaner scans them into five groups. A clean click hands off to
 * ActivityJunkResult, which deletes the checked items. Scans and deletions run off the main
 * thread, so waitFor alternates main-looper idling with short sleeps until a view or file
 * condition holds. A recent clean recorded in SharedPrefsStore makes the cleaner skip the scan and
 * open the result at once with ISTIMETOCLEAN false.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.baseutility.utility.junk.model.JunkGroup;
import wonder.city.baseutility.utility.junk.model.JunkItem;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;

/** Junk scan into its five groups, the clean of the checked items, and the empty selection. */
@RunWith(RobolectricTestRunner.class)
public class JunkScanCleanTest {

    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built so the scan can reach external storage in every
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // mkdirs makes the storage root exist before file() writes into it.
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
    }

    @Test
    public void scanGroupsJunkWithSizesAndCleanDeletesOnlyCheckedItems() throws Exception {
        File userCache = new File(root, "com.example.user-cache");
        File cacheFile = file(userCache, "c.bin", 10);
        // The user app reports 3000 bytes of cache plus 1000 of external cache, giving the 4000
        // expected for group 1. The system app's 2048 is expected alone in group 0.
        addApp("com.example.user", 0, 3000, 1000);
        addApp("com.example.sys", ApplicationInfo.FLAG_SYSTEM, 2048, 0);
        // The log alone makes group 3's 100. The .tmp and upper-case .TEMP files, 200 + 300, make
        // group 4's 500 with two items, so the suffix match is expected to ignore case.
        File log = file(root, "a.log", 100);
        File tmp = file(new File(root, "dir"), "b.tmp", 200);
        File temp = file(new File(root, "dir"), "c.TEMP", 300);
        // Both APKs form group 2, 500 + 700 = 1200. Only user.apk parses to a package that is
        // installed, which decides its check state below.
        File keptApk = apk("user.apk", 500, "com.example.user");
        File goneApk = apk("gone.apk", 700, "com.example.gone");
        // Has no junk suffix and must survive the clean.
        File other = file(root, "other.txt", 50);

        final ActivityJunkCleaner activity = Robolectric.buildActivity(ActivityJunkCleaner.class).setup().get();
        // The clean button becoming visible is the sign that the scan has finished.
        waitFor(() -> activity.findViewById(R.id.button_clean).getVisibility() == View.VISIBLE);

        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        // Expected per group index 0 to 4: system app cache, user app cache, APKs, logs, temp
        // files.
        long[] sizes = {2048, 4000, 1200, 100, 500};
        int[] counts = {1, 1, 2, 1, 2};
        for (int i = 0; i < 5; i++) {
            JunkGroup group = (JunkGroup) adapter.getGroup(i);
            assertEquals("group " + i, sizes[i], group.getSize());
            assertEquals("group " + i, counts[i], group.getItems().size());
        }
        JunkGroup apks = (JunkGroup) adapter.getGroup(2);
        // largest first; only the APK of an installed app is pre-checked
        assertEquals(goneApk.getPath(), apks.getItems().get(0).getPath());
        assertFalse(apks.getItems().get(0).isChecked());
        assertTrue(apks.getItems().get(1).isChecked());
        // A group with one of its two items checked is expected to report state 8.
        assertEquals(8, apks.getState());
        // The app-cache item carries its package name and points at the storage folder named after
        // the package with -cache appended.
        JunkItem appCache = ((JunkGroup) adapter.getGroup(1)).getItems().get(0);
        assertEquals("com.example.user", appCache.getPackageName());
        assertEquals(userCache.getPath(), appCache.getPath());

        // The click does not delete anything here; it starts the result screen with ISTIMETOCLEAN
        // true, the flag the skip-scan test below sees false.
        activity.findViewById(R.id.button_clean).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityJunkResult.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ISTIMETOCLEAN", false));

        ActivityController<ActivityJunkResult> result = Robolectric.buildActivity(ActivityJunkResult.class, next).setup();
        // Deletion runs on another thread once the result screen is set up, so the test waits for
        // a file from each of three checked groups before destroying the screen.
        waitFor(() -> !log.exists() && !userCache.exists() && !keptApk.exists());
        result.destroy();
        // The cache folder's content and both temp files go too, while the unchecked APK and the
        // non-junk file stay.
        assertFalse(cacheFile.exists());
        assertFalse(tmp.exists());
        assertFalse(temp.exists());
        assertTrue("unchecked APK stays", goneApk.exists());
        assertTrue("not junk", other.exists());
    }

    @Test
    public void uncheckingEverythingWarnsAndStartsNoClean() throws Exception {
        // One log file gives a non-empty group so the scan ends with the clean button shown.
        file(root, "a.log", 100);
        ActivityJunkCleaner activity = Robolectric.buildActivity(ActivityJunkCleaner.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.button_clean).getVisibility() == View.VISIBLE);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // the log group row (position 3) toggles all its items off
        View logRow = list.getExpandableListAdapter().getGroupView(3, false, null, list);
        logRow.findViewById(R.id.layout_group_check).performClick();
        // State 9 is what the group is expected to report once every item in it is unchecked.
        assertEquals(9, ((JunkGroup) list.getExpandableListAdapter().getGroup(3)).getState());

        activity.findViewById(R.id.button_clean).performClick();

        assertEquals(app.getString(R.string.select_empty_warn), ShadowToast.getTextOfLatestToast());
        // With nothing checked, no result screen starts and the cleaner stays open.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withinTenMinutesOfACleanTheResultOpensWithoutScan() {
        // Records the current time as the last clean, putting the screen inside the ten-minute
        // window from the start.
        SharedPrefsStore.recordJunkCleanTime(app);

        ActivityJunkCleaner activity = Robolectric.buildActivity(ActivityJunkCleaner.class).setup().get();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityJunkResult.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("ISTIMETOCLEAN", true));
        // The cleaner finishes itself after handing off to the result.
        assertTrue(activity.isFinishing());

        // the broom swings 2.5 s, fades, then the tick is drawn and the result shows
        ActivityJunkResult result = Robolectric.buildActivity(ActivityJunkResult.class, next).setup().get();
        View tick = result.findViewById(R.id.success_tick_hook);
        // The tick advances only when drawn, so each loop step draws it once it is visible.
        Canvas screen = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Up to 200 steps of 50 ms, 10 s of looper time, covers the 2.5 s swing, the fade and the
        // tick; the loop stops as soon as the result view shows.
        for (int i = 0; i < 200 && result.findViewById(R.id.result).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (tick.getVisibility() == View.VISIBLE) {
                tick.draw(screen); // one frame of the tick
            }
        }
        assertEquals(View.VISIBLE, result.findViewById(R.id.result).getVisibility());
        assertEquals(app.getString(R.string.you_just_cleaned),
                ((TextView) result.findViewById(R.id.action_desc)).getText().toString());
    }

    /**
     * Registers an installed package with the shadow package manager, with the cache sizes the
     * scan reads from its PackageStats. FLAG_INSTALLED is always added to the given flags.
     */
    private void addApp(String pkg, int flags, long cache, long externalCache) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = pkg;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    /**
     * Writes a file and tells the shadow package manager which package it parses to, so the scan
     * can check whether that package is installed.
     */
    private File apk(String name, int size, String pkg) throws IOException {
        File apk = file(root, name, size);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        return apk;
    }

    /**
     * Writes size zero bytes after creating the parent folders; only the file's length matters to
     * the scan's sizes.
     */
    private static File file(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** The scans and the clean run on their own threads and report through the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s, letting background threads
        // post their results to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs anything posted after the final check, then a condition still false
        // fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
