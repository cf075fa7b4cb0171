/*
 * Tests the two ignore-list screens and the stored list they share through AppListLoader. setUp
 * installs two launchable packages, so ActivityAppList has rows to offer. The lists load off the
 * main thread, so waitForList polls until an adapter appears. tap() finds a row by its holder's
 * package name and clicks it the way a user would, and received() collects the PackageName extras
 * for one local broadcast action. Each test follows a selection from the button click to the
 * broadcast, the stored list and the next screen. It also checks that an empty selection only
 * shows a toast.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.AppListLoader;

/** The ignore list screens: adding installed apps, removing stored ones, empty selections. */
@RunWith(RobolectricTestRunner.class)
public class BoostIgnoreListTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each package is registered both as an installed package and as a launcher activity, so
        // the list sees it through either query.
        for (String pkg : new String[]{"com.a", "com.b"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = pkg;
            launcher.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
    }

    private static ListAdapter waitForList(ListView list) throws InterruptedException {
        // The loop allows up to 300 rounds of a 10 ms sleep and an idle, about three seconds. The
        // sleep gives the background loader time to work, and idle() runs what it posts to the
        // main thread. If no adapter appears, the method returns null.
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter();
    }

    /** Taps the row of pkg the way the list does. */
    private static void tap(ListView list, String pkg) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With no convertView, the adapter is asked for the row at position i; the holder in
            // the row's tag carries the package name to match.
            View row = adapter.getView(i, null, list);
            if (pkg.equals(((smart.cleaner.booster.custom.ui.AppListAdapter.AppViewHolder) row.getTag()).packageName)) {
                // performItemClick goes through the list's item click listener, so the row is
                // selected by the same path as a touch; i serves as both position and id.
                list.performItemClick(row, i, i);
            }
        }
    }

    private List<String> received(String action) {
        final List<String> got = new ArrayList<>();
        // The receiver stays registered for the rest of the test and fills the returned list as
        // broadcasts arrive. LocalBroadcastManager delivers them through the main looper, so the
        // list stays empty until the looper is idled.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast carries its packages as a string list extra named PackageName.
                got.addAll(intent.getStringArrayListExtra("PackageName"));
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void addedAppIsStoredAndListedAfterARestart() throws Exception {
        List<String> added = received("intent.action.APP_ADD");
        ActivityAppList appList = Robolectric.buildActivity(ActivityAppList.class).setup().get();
        ListView list = (ListView) appList.findViewById(R.id.allAppList);
        // Both installed packages are listed while nothing is ignored.
        assertEquals(2, waitForList(list).getCount());
        tap(list, "com.b");
        appList.findViewById(R.id.addToWhiteListButton).performClick();
        // Idling delivers the local broadcast that the click queued.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("com.b"), added);
        Intent next = shadowOf(appList).getNextStartedActivity();
        assertEquals(ActivityIgnoreList.class.getName(), next.getComponent().getClassName());

        // A new ActivityIgnoreList must read com.b back from the store, which proves the addition
        // was saved as well as broadcast.
        ActivityIgnoreList restarted = Robolectric.buildActivity(ActivityIgnoreList.class).setup().get();
        ListAdapter ignored = waitForList((ListView) restarted.findViewById(R.id.whiteList));
        assertEquals(1, ignored.getCount());
        assertEquals("com.b", ((smart.cleaner.booster.custom.ui.AppItem) ignored.getItem(0)).getPackageName());

        // the add screen no longer offers what is already ignored
        ActivityAppList again = Robolectric.buildActivity(ActivityAppList.class).setup().get();
        // Only com.a is left to offer.
        assertEquals(1, waitForList((ListView) again.findViewById(R.id.allAppList)).getCount());
    }

    @Test
    public void removedAppsLeaveTheStoreAndReachTheListEvenAfterTheScreenIsGone() throws Exception {
        // The store takes the packages as one semicolon-separated string, and getIgnoredPackages
        // returns them as a list.
        AppListLoader.saveIgnoreList(app, "com.a;com.b");
        List<String> removed = received("intent.action.APP_REMOVE");
        ActivityController<ActivityIgnoreList> controller = Robolectric.buildActivity(ActivityIgnoreList.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.whiteList);
        waitForList(list);
        tap(list, "com.a");
        controller.get().findViewById(R.id.removeFromWhiteListButton).performClick();
        // The screen is destroyed before the looper runs, so the broadcast and the stored removal
        // must not depend on the screen still being alive.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("com.a"), removed);
        assertEquals(Arrays.asList("com.b"), AppListLoader.getIgnoredPackages(app));
    }

    @Test
    public void emptySelectionOnEitherScreenOnlyToasts() throws Exception {
        AppListLoader.saveIgnoreList(app, "com.a");
        ActivityAppList appList = Robolectric.buildActivity(ActivityAppList.class).setup().get();
        waitForList((ListView) appList.findViewById(R.id.allAppList));
        // No row was tapped, so the button has nothing to add.
        appList.findViewById(R.id.addToWhiteListButton).performClick();
        assertEquals(app.getString(R.string.please_select_apps), ShadowToast.getTextOfLatestToast());
        // An empty selection opens no next screen.
        assertNull(shadowOf(appList).getNextStartedActivity());

        // Clearing the first toast means the second assertion passes only if the remove screen
        // shows its own toast.
        ShadowToast.reset();
        ActivityIgnoreList ignoreList = Robolectric.buildActivity(ActivityIgnoreList.class).setup().get();
        waitForList((ListView) ignoreList.findViewById(R.id.whiteList));
        ignoreList.findViewById(R.id.removeFromWhiteListButton).performClick();
        assertEquals(app.getString(R.string.please_select_apps), ShadowToast.getTextOfLatestToast());
        // The stored list is left unchanged after an empty removal.
        assertEquals(Arrays.asList("com.a"), AppListLoader.getIgnoredPackages(app));
    }
}
