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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.security.cooler.ActivityCleanResult1;
import smart.cleaner.booster.custom.ui.AppItem;

/** The force-stop overlay: one App-info page per app, one step per appkilled, then the result. */
@RunWith(RobolectricTestRunner.class)
public class BoostFloatWindowTest {

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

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
        long before = AppListLoader.lastBoostTime;

        FloatWindow.start2(host, apps, false);
        idle(1500);
        Intent first = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, first.getAction());
        assertEquals("package:com.a", first.getDataString());
        assertNull(shadowOf(host).getNextStartedActivity());

        app.sendBroadcast(new Intent("com.smart.cleaner.booster.clean.appkilled"));
        idle(2000);
        Intent second = shadowOf(host).getNextStartedActivity();
        assertEquals("package:com.c", second.getDataString());
        assertFalse(AppListLoader.lastBoostTime > before);

        app.sendBroadcast(new Intent("com.smart.cleaner.booster.clean.appkilled"));
        idle(2000);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityCleanResult1.class.getName(), result.getComponent().getClassName());
        assertTrue(AppListLoader.lastBoostTime > before);
        idle(2000);
        assertFalse(FloatWindow.isBoosting);
    }
}
