/*
 * Drives FloatWindow on the Robolectric main looper and checks the overlay three ways: the normal
 * walk through an app list, a window manager that refuses overlay windows, and a Home press in the
 * middle of a boost. Each test builds a plain host Activity and passes a list of AppItem to
 * FloatWindow.start. It then advances the looper clock and reads the activities that were started,
 * AppListLoader.lastBoostTime and FloatWindow.isBoosting. The flow moves to the next app only when
 * the appkilled broadcast arrives, so each step is a broadcast followed by an idle.
 */
package smart.cleaner.booster.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import smart.cleaner.booster.clean.battery.security.cooler.ActivityCleanResult1;
import smart.cleaner.booster.custom.ui.AppItem;

/** The force-stop overlay: one App-info page per app, one step per appkilled, then the result. */
@RunWith(RobolectricTestRunner.class)
public class BoostFloatWindowTest {

    /**
     * Moves the main looper's fake clock forward by ms milliseconds and runs every task that falls
     * due in that span; FloatWindow's delayed steps run only through this.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The flag is passed to setSelected; the first test shows that a selected item is passed over,
     * because after com.a the next page is com.c, not com.b.
     */
    private static AppItem item(String pkg, boolean protectedApp) {
        AppItem item = new AppItem();
        item.setPackageName(pkg);
        item.setSelected(protectedApp);
        return item;
    }

    @Test
    public void overlayStepsThroughEachAppOnAppKilledAndEndsOnTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppItem> apps = new ArrayList<>();
        apps.add(item("com.a", false));
        apps.add(item("com.b", true));
        apps.add(item("com.c", false));
        // This is read before start so the test can tell when a boost time gets recorded: not
        // after the middle step, only after the last one.
        long before = AppListLoader.lastBoostTime;

        FloatWindow.start(host, apps, false);
        idle(1500);
        Intent first = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, first.getAction());
        assertEquals("package:com.a", first.getDataString());
        // Exactly one App-info page opens before any appkilled broadcast arrives.
        assertNull(shadowOf(host).getNextStartedActivity());

        app.sendBroadcast(new Intent("com.smart.cleaner.booster.clean.appkilled"));
        idle(2000);
        Intent second = shadowOf(host).getNextStartedActivity();
        assertEquals("package:com.c", second.getDataString());
        // One app is still left, so no boost time has been recorded yet.
        assertFalse(AppListLoader.lastBoostTime > before);

        app.sendBroadcast(new Intent("com.smart.cleaner.booster.clean.appkilled"));
        idle(2000);
        // The result screen is started from the application context, not from the host, so it is
        // read from the application's shadow.
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityCleanResult1.class.getName(), result.getComponent().getClassName());
        assertTrue(AppListLoader.lastBoostTime > before);
        idle(2000);
        // The boosting flag is cleared within a further 2000 ms after the result screen opens.
        assertFalse(FloatWindow.isBoosting);
    }

    /** A device that refuses both overlay window types. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class RefusingWindows extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Windows of TYPE_SYSTEM_ALERT and TYPE_TOAST throw BadTokenException. Every other
            // type goes on to the normal shadow, so the host Activity's own window is still added.
            int type = ((WindowManager.LayoutParams) params).type;
            if (type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT || type == WindowManager.LayoutParams.TYPE_TOAST) {
                throw new WindowManager.BadTokenException("permission denied for window type " + type);
            }
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = RefusingWindows.class)
    public void refusedOverlayEndsTheBoost() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppItem> apps = new ArrayList<>();
        apps.add(item("com.a", false));
        FloatWindow.start(host, apps, false);
        // With both window types failing and no appkilled broadcast sent, the boost has to end by
        // itself within 3000 ms.
        idle(3000);
        assertFalse(FloatWindow.isBoosting);
    }

    /**
     * Finds the counting thread without holding a reference to it, by looking for a live thread
     * whose class is nested inside FloatWindow.
     */
    private static boolean countingThreadAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(FloatWindow.class.getName() + "$")) return true;
        }
        return false;
    }

    @Test
    public void homeMidBoostEndsTheCountingThread() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppItem> apps = new ArrayList<>();
        apps.add(item("com.a", false));
        apps.add(item("com.b", false));
        FloatWindow.start(host, apps, false);
        idle(1500);
        app.sendBroadcast(new Intent("com.smart.cleaner.booster.clean.appkilled"));
        idle(100);
        // The counting thread is running once the first appkilled broadcast has been handled.
        assertTrue(countingThreadAlive());
        // A close-system-dialogs broadcast with reason homekey is what the system sends when Home
        // is pressed.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(1000);
        assertFalse(FloatWindow.isBoosting);
        // The thread ends in real time, not looper time, so the test polls for up to 2000 ms
        // instead of idling the looper.
        long end = System.currentTimeMillis() + 2000;
        while (countingThreadAlive() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertFalse(countingThreadAlive());
    }
}
