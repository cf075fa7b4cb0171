/*
 * Checks the notifications HotNotifier posts: the booster alerts, the low-battery alert that
 * replaces the draining one, and the summary of blocked notifications built from
 * NotifCleanerHelper.notifications. setUp clears that shared static list, sets the CPU-cool notify
 * setting and records a first-launch time, since the first-notify delay counts from it. opens
 * reads the intent saved in a posted notification's PendingIntent to tell which activity a tap
 * would start.
 */
package smart.cleaner.booster.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityBatterySave;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityCpuAnalyse;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityMemBoost;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityNotifCleanMsg;
import smart.cleaner.booster.notification.cleaner.CleanNotification;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import smart.cleaner.booster.utility.settings.AppSettings;
import wonder.city.ads.AdPrefs;

/** The status-bar alerts and the summary of blocked notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotifAlertsTest {

    private Application app;
    /**
     * Shadow of the system NotificationManager; getNotification returns null for an id that was
     * cancelled or never posted.
     */
    private ShadowNotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        NotifCleanerHelper.notifications.clear();
        AppSettings.setNotifyCpuCool(app, 0);
        // The app records its first launch on start; the first-notify delay counts from it.
        AdPrefs.getFirstLaunchTime(app);
    }

    private String opens(int id) {
        // An id with no notification makes this throw, which fails the test.
        Intent intent = shadowOf(nm.getNotification(id).contentIntent).getSavedIntent();
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachBoosterAlertPostsItsNotification() {
        // The return value is the notification id used: alert 1 posts id 1 and alert 4 posts id 4,
        // but alert 2 posts id 3, which opens the CPU screen.
        assertEquals(1, HotNotifier.showBoosterNotification(app, 1));
        assertEquals(ActivityMemBoost.class.getName(), opens(1));
        assertEquals(4, HotNotifier.showBoosterNotification(app, 4));
        assertEquals(ActivityBatterySave.class.getName(), opens(4));
        assertEquals(3, HotNotifier.showBoosterNotification(app, 2));
        assertEquals(ActivityCpuAnalyse.class.getName(), opens(3));
    }

    @Test
    public void lowBatteryReplacesTheDrainingAlertAndIsDismissedOnPower() {
        HotNotifier.showBoosterNotification(app, 4);
        // Posting the low-battery alert, id 5 with argument 20, cancels id 4, so only one battery
        // alert is left showing.
        assertTrue(HotNotifier.showLowBatteryNotification(app, 20));
        assertNull(nm.getNotification(4));
        assertEquals(ActivityBatterySave.class.getName(), opens(5));
        // dismissAlert cancels id 5.
        HotNotifier.dismissAlert(app);
        assertNull(nm.getNotification(5));
    }

    /**
     * Adds an entry to the static list the summary counts, the same way the listener stores one.
     */
    private void block(String pkg, int index) {
        CleanNotification n = new CleanNotification();
        n.packageName = pkg;
        n.index = index;
        NotifCleanerHelper.notifications.add(n);
    }

    @Test
    public void summaryCountsTheBlockedOnesLeavingOutTheHeadEntry() {
        // Only the head entry, with index 0 and this app's package: it is not counted, so no
        // summary with id 1001 is posted.
        block(app.getPackageName(), 0);
        HotNotifier.showCleanAlert(app);
        assertNull(nm.getNotification(1001));

        block("com.example.chat", 1);
        block("com.example.chat", 2);
        // Three entries, the head plus two blocked ones, so the description shows 2.
        HotNotifier.showCleanAlert(app);
        Notification summary = nm.getNotification(1001);
        assertNotNull(summary);
        // FLAG_NO_CLEAR keeps the summary from being removed by clearing all notifications.
        assertTrue((summary.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(ActivityNotifCleanMsg.class.getName(), opens(1001));
        assertTrue(shadowOf(summary.contentIntent).getSavedIntent().getBooleanExtra("refresh_page", false));
        // The RemoteViews are inflated into a throwaway parent so the description text can be
        // read.
        TextView text = (TextView) summary.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.notification_description);
        assertEquals(app.getString(R.string.notif_clean_collapsed, 2), text.getText().toString());

        NotifCleanerHelper.notifications.clear();
        // With the list empty, the summary is cancelled.
        HotNotifier.showCleanAlert(app);
        assertNull(nm.getNotification(1001));
    }
}
