/*
 * Tests the notification collector. NotificationListener moves notifications from monitored
 * packages out of the status bar into NotifCleanerHelper.notifications. NotifCleanerHelper holds
 * the access flag and the selected and unselected package sets. Each test connects a listener
 * service through Robolectric. post then adds a notification to the shadow status bar and hands
 * the matching StatusBarNotification to onNotificationPosted. The static list is cleared in setUp,
 * the LocalBroadcastManager singleton is reset so it belongs to this test's application, and every
 * listener built is destroyed in tearDown.
 */
package smart.cleaner.booster.notification.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNotificationListenerService;

import smart.cleaner.booster.utility.AppListLoader;

/** The collector: access, monitored and excluded packages, the stored list and the listener's rules. */
@RunWith(RobolectricTestRunner.class)
public class NotifCleanerListenerTest {

    /**
     * Two installed packages: CHAT is usually the monitored one, while BANK is left out or added
     * later.
     */
    static final String CHAT = "com.example.chat";
    static final String BANK = "com.example.bank";

    private Application app;
    private NotificationListener listener;
    /**
     * Every listener connect has built, including ones replaced by a later connect, so tearDown
     * can destroy all of them.
     */
    private final List<NotificationListener> started = new ArrayList<NotificationListener>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh LocalBroadcastManager on this test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        NotifCleanerHelper.notifications.clear();
        install(CHAT);
        install(BANK);
    }

    /** The listeners are destroyed as the system would, unregistering their receivers. */
    @After
    public void tearDown() {
        for (NotificationListener l : started) {
            l.onDestroy();
        }
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Notification notification(String title, String text) {
        return new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(title).setContentText(text).build();
    }

    /** Posts to the shadow status bar and tells the connected listener, as the system does. */
    private StatusBarNotification post(String pkg, int id, Notification n) {
        // addActiveNotification returns the key. The loop looks up that key among the active
        // notifications, so the listener receives the object the status bar actually holds.
        String key = shadow().addActiveNotification(pkg, id, n);
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                listener.onNotificationPosted(sbn);
                return sbn;
            }
        }
        // Reached only if the shadow does not list the notification it was just given.
        throw new AssertionError("not posted");
    }

    private ShadowNotificationListenerService shadow() {
        return shadowOf(listener);
    }

    private NotificationListener connect() {
        // create runs the service's onCreate. onListenerConnected is then called by hand, as the
        // system would after binding, and idling runs what it posted, so tests can assert right
        // after connect.
        listener = Robolectric.buildService(NotificationListener.class).create().get();
        started.add(listener);
        listener.onListenerConnected();
        shadowOf(Looper.getMainLooper()).idle();
        return listener;
    }

    private int activeCount() {
        return listener.getActiveNotifications().length;
    }

    @Test
    public void accessIsReadFromTheSystemAndMonitoredNotificationsAreMovedIntoTheList() {
        // Access is read through the NotificationManager, so the shadow grant below turns it on.
        assertFalse(NotifCleanerHelper.isAccessGranted(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationListenerAccessGranted(new ComponentName(app, NotificationListener.class), true);
        assertTrue(NotifCleanerHelper.isAccessGranted(app));

        // The user left the bank app out in the settings before the listener first ran.
        NotifCleanerHelper.removeSelectedPackage(app, BANK);
        connect();
        // Connecting the listener turns notification cleaning on.
        assertTrue(NotifCleanerHelper.isNotifCleanEnabled(app));

        post(CHAT, 7, notification("Anna", "See you at 8"));
        post(BANK, 3, notification("Bank", "Your code is 1234"));

        // Only CHAT's notification is stored; BANK's stays in the status bar.
        assertEquals(1, NotifCleanerHelper.notifications.size());
        CleanNotification stored = NotifCleanerHelper.notifications.get(0);
        assertEquals(CHAT, stored.packageName);
        assertEquals("Anna", stored.title);
        assertEquals("See you at 8", stored.text);
        StatusBarNotification[] left = listener.getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals(BANK, left[0].getPackageName());
        // The summary notification counts the blocked one.
        assertNotNull(shadowOf(nm).getNotification(1001));
    }

    @Test
    public void newestComeFirstAndTheListSurvivesARestart() {
        // Only CHAT is selected.
        NotifCleanerHelper.saveSelectedPackages(app, new ArrayList<String>(Arrays.asList(CHAT)));
        connect();
        post(CHAT, 1, notification("Anna", "first"));
        post(CHAT, 2, notification("Ben", "second"));
        // New entries go in at the front, so index 0 is always the latest.
        assertEquals("second", NotifCleanerHelper.notifications.get(0).text);
        assertEquals("first", NotifCleanerHelper.notifications.get(1).text);

        NotifCleanerHelper.notifications.clear();
        listener.onDestroy();
        // The in-memory list was cleared before reconnecting, so these entries must come back from
        // storage.
        connect();
        assertEquals(2, NotifCleanerHelper.notifications.size());
        assertEquals("second", NotifCleanerHelper.notifications.get(0).text);
        // The index goes on from the stored one, so a restart gives no entry a used index.
        int lastIndex = NotifCleanerHelper.notifications.get(0).index;
        post(CHAT, 3, notification("Cleo", "third"));
        // Example: if the newest reloaded entry has index n, the next post gets index n + 1.
        assertEquals(lastIndex + 1, NotifCleanerHelper.notifications.get(0).index);
    }

    @Test
    public void settingsBroadcastsSwitchCleaningAndPackages() {
        NotifCleanerHelper.saveSelectedPackages(app, new ArrayList<String>(Arrays.asList(CHAT)));
        connect();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);

        // With ie_nc_asn false, cleaning is switched off, so the next notification stays active
        // and nothing is stored.
        lbm.sendBroadcast(new Intent("com.phone.clean.notification.setting").putExtra("ie_nc_asn", false));
        shadowOf(Looper.getMainLooper()).idle();
        post(CHAT, 1, notification("Anna", "kept while off"));
        assertEquals(0, NotifCleanerHelper.notifications.size());
        assertEquals(1, activeCount());

        // Switching on again collects what waits in the status bar; toggling a package adds it.
        lbm.sendBroadcast(new Intent("com.phone.clean.notification.setting").putExtra("ie_nc_asn", true)
                .putExtra("ie_nc_uan", BANK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NotifCleanerHelper.notifications.size());
        post(BANK, 2, notification("Bank", "statement ready"));
        assertEquals(2, NotifCleanerHelper.notifications.size());
        // Both collected notifications have left the status bar.
        assertEquals(0, activeCount());
    }

    @Test
    public void installedAndRemovedAppsAreToldToTheListenerAndStored() {
        NotifCleanerHelper.saveSelectedPackages(app, new ArrayList<String>(Arrays.asList(CHAT)));
        connect();
        // An install passed through AppListLoader reaches the listener, so BANK joins the selected
        // set and its notifications are collected.
        AppListLoader.onAppInstalled(app, BANK, "Bank");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.asList(NotifCleanerHelper.getSelectedPackages(app)).contains(BANK));
        post(BANK, 1, notification("Bank", "welcome"));
        assertEquals(1, NotifCleanerHelper.notifications.size());

        // A removal takes the package out of the selected set.
        AppListLoader.onAppRemoved(app, CHAT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Arrays.asList(NotifCleanerHelper.getSelectedPackages(app)).contains(CHAT));
    }

    @Test
    public void duplicatesAndEmptyTextsAreDroppedAndTheHeadEntryStaysFirst() {
        NotifCleanerHelper.saveSelectedPackages(app, new ArrayList<String>(Arrays.asList(CHAT)));
        connect();
        // A head entry with index 0 and this app's package; later entries go after it, not in
        // front of it.
        CleanNotification head = new CleanNotification();
        head.index = 0;
        head.packageName = app.getPackageName();
        NotifCleanerHelper.notifications.add(head);

        post(CHAT, 1, notification("Anna", "same"));
        // Same package, id, title and text, so this second post is not stored.
        post(CHAT, 1, notification("Anna", "same"));
        // No title or text: not stored, but still cancelled from the status bar.
        post(CHAT, 2, new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on).build());

        // Two entries: the head and the single "same" entry.
        assertEquals(2, NotifCleanerHelper.notifications.size());
        assertEquals(0, NotifCleanerHelper.notifications.get(0).index);
        assertEquals("same", NotifCleanerHelper.notifications.get(1).text);
        // The empty one left the status bar too.
        assertEquals(0, activeCount());
    }

    @Test
    public void theListIsCappedAt201() {
        NotifCleanerHelper.saveSelectedPackages(app, new ArrayList<String>(Arrays.asList(CHAT)));
        connect();
        // 203 posts with ids 0 to 202; the list stops at 201 entries, with the newest, message
        // 202, first.
        for (int i = 0; i < 203; i++) {
            post(CHAT, i, notification("Anna", "message " + i));
        }
        assertEquals(201, NotifCleanerHelper.notifications.size());
        assertEquals("message 202", NotifCleanerHelper.notifications.get(0).text);
    }

    @Test
    public void accessPendingIsConsumedOnceAndThisAppIsNeverMonitored() {
        // setAccessGranted raises a pending flag; the first isNotifAccessPending read returns it
        // and clears it, so the second read is false.
        NotifCleanerHelper.setAccessGranted(app, true);
        assertTrue(NotifCleanerHelper.isNotifAccessPending(app));
        assertFalse(NotifCleanerHelper.isNotifAccessPending(app));

        // This app is in the unselected set from the start. After connect, the selected set holds
        // the other installed apps but never this one.
        assertTrue(NotifCleanerHelper.getUnselectedPackages(app).contains(app.getPackageName()));
        connect();
        String[] monitored = NotifCleanerHelper.getSelectedPackages(app);
        assertTrue(Arrays.asList(monitored).contains(CHAT));
        assertFalse(Arrays.asList(monitored).contains(app.getPackageName()));
        // Nothing has been posted, so no list is stored, and loadNotifications returns null rather
        // than an empty list.
        assertNull(NotifCleanerHelper.loadNotifications(app));
    }
}
