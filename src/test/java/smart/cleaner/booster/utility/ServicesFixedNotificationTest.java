/*
 * Exercises FixedNotificationService in two ways. The first starts the service for real, to see
 * the foreground notification it posts and where each shortcut leads. The second calls the private
 * buildNotification through reflection, to see how its arguments and the stored click times change
 * the text, colours and icons. In both cases the notification's RemoteViews are applied into a
 * real view tree, which is then inspected or clicked.
 */
package smart.cleaner.booster.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityBatterySave;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityCpuAnalyse;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityJunkCleaner;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityNotifToggleSetting;
import smart.cleaner.booster.clean.battery.security.cooler.ActivitySplash;

/** The toolbar notification: posted in the foreground with six shortcuts and its states. */
@RunWith(RobolectricTestRunner.class)
public class ServicesFixedNotificationTest {

    /**
     * Every view is inflated against the application, and the shortcut clicks are read back from
     * the application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Applies the RemoteViews content with a throwaway FrameLayout as parent, so its views can be
     * found by id and clicked like ordinary inflated views.
     */
    private View show(Notification n) {
        return n.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Under Robolectric, clicking a view of the applied tree fires its pending intent, so the
     * target screen shows up as the application's next started activity.
     */
    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void postsTheToolbarWithItsShortcuts() {
        ServiceController<FixedNotificationService> controller =
                Robolectric.buildService(FixedNotificationService.class).create().startCommand(0, 1);
        FixedNotificationService service = controller.get();
        // startCommand has to call startForeground with id 88 and a notification flagged as
        // ongoing.
        assertEquals(88, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View root = show(n);
        // Right after start, the CPU slot shows the text CPU rather than a temperature.
        assertEquals("CPU", ((TextView) root.findViewById(R.id.fixed_notif_cpu_text)).getText().toString());

        assertEquals(ActivitySplash.class.getName(), click(root, R.id.fixed_notif_home).getComponent().getClassName());
        // For the boost shortcut, the test checks only that a target component is set.
        assertNotNull(click(root, R.id.fixed_notif_boost).getComponent());
        assertEquals(ActivityJunkCleaner.class.getName(), click(root, R.id.fixed_notif_clean).getComponent().getClassName());
        assertEquals(ActivityBatterySave.class.getName(), click(root, R.id.fixed_notif_battery).getComponent().getClassName());
        assertEquals(ActivityCpuAnalyse.class.getName(), click(root, R.id.fixed_notif_cooler).getComponent().getClassName());
        Intent more = click(root, R.id.fixed_notif_more);
        assertEquals(ActivityNotifToggleSetting.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("from_setting_toggle", false));
        controller.destroy();
    }

    @Test
    public void statesFollowMemoryCpuTemperatureBatteryJunkAndHome() throws Exception {
        // The battery state is sent as a sticky broadcast before create, so the service finds
        // level 80 of 100 and picks the high-battery icon.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        FixedNotificationService service = Robolectric.buildService(FixedNotificationService.class).create().get();
        // buildNotification is private and takes a Context, a float and an int; reflection lets
        // the test call it with chosen values instead of device readings.
        Method build = FixedNotificationService.class.getDeclaredMethod("buildNotification",
                android.content.Context.class, float.class, int.class);
        build.setAccessible(true);

        // First case: float 83.7 and int 42, with no junk-clean or home time stored yet.
        View warm = show((Notification) build.invoke(service, service, 83.7f, 42));
        // The int is shown as the temperature with the ℃ sign; 42 comes out orange, while 45 in
        // the second case comes out red.
        assertEquals("42℃", ((TextView) warm.findViewById(R.id.fixed_notif_cpu_text)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.fixed_orange),
                ((TextView) warm.findViewById(R.id.fixed_notif_cpu_text)).getCurrentTextColor());
        // At 83.7 the boost circle is a BitmapDrawable; at 70 in the second case it is the
        // icon_fixed_boost resource.
        assertTrue(((ImageView) warm.findViewById(R.id.fixed_notif_boost_circle)).getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.icon_fixed_battery_high, shadowOf(
                ((ImageView) warm.findViewById(R.id.fixed_notif_battery_icon)).getDrawable()).getCreatedFromResId());

        // With no times stored, the clean and home shortcuts show their unread and red variants.
        assertEquals(R.drawable.icon_fixed_clean_unread, shadowOf(
                ((ImageView) warm.findViewById(R.id.fixed_notif_clean_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_launch_notif_fix_red, shadowOf(
                ((ImageView) warm.findViewById(R.id.fixed_notif_home_icon)).getDrawable()).getCreatedFromResId());

        // Cleaned and home opened just now: the plain icons.
        ClickTimeStore.recordJunkTime(app);
        ClickTimeStore.recordHomeTime(app);
        // Second case: float 70 and int 45, with both click times recorded just before.
        View hot = show((Notification) build.invoke(service, service, 70f, 45));
        assertEquals(R.drawable.icon_fixed_clean, shadowOf(
                ((ImageView) hot.findViewById(R.id.fixed_notif_clean_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_launch_notif_fix_home, shadowOf(
                ((ImageView) hot.findViewById(R.id.fixed_notif_home_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("45℃", ((TextView) hot.findViewById(R.id.fixed_notif_cpu_text)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.fixed_red),
                ((TextView) hot.findViewById(R.id.fixed_notif_cpu_text)).getCurrentTextColor());
        assertEquals(R.drawable.icon_fixed_boost, shadowOf(
                ((ImageView) hot.findViewById(R.id.fixed_notif_boost_circle)).getDrawable()).getCreatedFromResId());
    }
}
