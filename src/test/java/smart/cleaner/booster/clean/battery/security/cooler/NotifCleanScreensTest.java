/*
 * Robolectric tests of the notification cleaner's screens, its listener service and two shared
 * views. NotifCleanerHelper.notifications is a static list read and written by both the screens
 * and the listener. setUp clears it and resets the LocalBroadcastManager singleton, and tearDown
 * takes every started screen and any listener through their shutdown so one test's receivers
 * cannot reach the next. Screens are started through start(), which records each controller.
 * idle() advances the main looper in 50 ms steps so delayed posts and animations run in virtual
 * time.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.AppItem;
import smart.cleaner.booster.custom.views.TipsOverlay;
import smart.cleaner.booster.notification.cleaner.CleanNotification;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import smart.cleaner.booster.notification.cleaner.NotificationListener;
import wonder.city.baseutility.utility.custom.views.ActionSuccessView;
import wonder.city.baseutility.utility.custom.views.SlideItemRemoveListView;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;

/** The notification cleaner's screens: access, the blocked list, its settings and the toggle screen. */
@RunWith(RobolectricTestRunner.class)
public class NotifCleanScreensTest {

    private Application app;
    /**
     * Every controller built by start(), kept so tearDown can close each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /**
     * Set only by the tests that build the listener service and null elsewhere, which is why
     * tearDown checks it.
     */
    private NotificationListener listener;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh LocalBroadcastManager on this test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The static list would otherwise carry entries from one test into the next.
        NotifCleanerHelper.notifications.clear();
    }

    /** Screens and the listener are closed as the system would, unregistering their receivers. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            // Pause, stop and destroy run in the order an activity leaves the screen.
            c.pause().stop().destroy();
        }
        if (listener != null) {
            listener.onDestroy();
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() runs create through resume, so views are laid out and receivers registered
        // before the test touches them.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c;
    }

    private <T extends Activity> T start(Class<T> type) {
        // A null intent lets Robolectric build the default launch intent.
        return start(type, null).get();
    }

    private void idle(long ms) {
        // Rounds up to whole 50 ms steps: idle(20) advances one step of 50 ms, and idle(3500)
        // advances 70 steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Draws the screen frame by frame, as the display would; the success tick animates in onDraw. */
    private void drawFrames(Activity activity, int frames) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor size; a zero width or height would make createBitmap
        // throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            decor.draw(canvas);
            // Each frame is followed by idle(20), which advances 50 ms of looper time.
            idle(20);
        }
    }

    private void grantAccess(boolean granted) {
        // Sets whether the system reports listener access for this app's NotificationListener
        // component, the setting the open screen polls.
        shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .setNotificationListenerAccessGranted(new ComponentName(app, NotificationListener.class), granted);
    }

    /**
     * The title is the package name and the post time is now. Index and text tell the entries
     * apart in the assertions.
     */
    private CleanNotification blocked(String pkg, int index, String text, PendingIntent intent) {
        CleanNotification n = new CleanNotification();
        n.packageName = pkg;
        n.index = index;
        n.title = pkg;
        n.text = text;
        n.postTime = System.currentTimeMillis();
        n.contentIntent = intent;
        return n;
    }

    @Test
    public void openScreenSendsTheUserToSettingsAndOpensTheListOnceAccessIsOn() throws Exception {
        ActivityController<ActivityNotifiCleanOpen> c = start(ActivityNotifiCleanOpen.class, null);
        // The clean-now button sends the user to the system's notification-listener settings.
        c.get().findViewById(R.id.clean_now_btn).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(c.get()).getNextStartedActivity().getAction());

        // The screen polls the system setting while the user is in Settings.
        grantAccess(true);
        // The loop only sleeps, giving the screen up to 5 s to notice the granted access and
        // finish.
        for (int i = 0; i < 50 && !c.get().isFinishing(); i++) {
            Thread.sleep(100);
        }
        Intent back = null;
        Intent list = null;
        // Drains every started intent. Exactly one must reopen the open screen and exactly one
        // must be the list.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(ActivityNotifiCleanOpen.class.getName())) {
                assertNull(back);
                back = i;
            } else {
                assertNull(list);
                list = i;
            }
        }
        // The app comes back to the front without a second instance of this screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The list screen follows with ie_nc_fo true, the same extra the test below passes to get
        // the start row.
        assertEquals(ActivityNotifCleanMsg.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("ie_nc_fo", false));
        assertTrue(c.get().isFinishing());
        // The access stays marked pending until the list screen consumes it, as the test opening
        // the list with ie_nc_fo shows.
        assertTrue(NotifCleanerHelper.isNotifAccessPending(app));
    }

    @Test
    public void tapOpensTheNotificationsIntentAndSwipeRemovesTheRow() {
        // The pending intent targets an in-app screen so the activity it starts can be checked.
        Intent target = new Intent(app, ActivityNotifCleanSetting.class);
        // The entry with index 2 is expected first, at position 0, ahead of index 1.
        NotifCleanerHelper.notifications.add(blocked("com.example.chat", 2, "newest",
                PendingIntent.getActivity(app, 0, target, 0)));
        NotifCleanerHelper.notifications.add(blocked("com.example.mail", 1, "older", null));
        ActivityNotifCleanMsg activity = start(ActivityNotifCleanMsg.class);
        SlideItemRemoveListView list = (SlideItemRemoveListView) activity.findViewById(R.id.applist);
        assertEquals(2, list.getAdapter().getCount());

        // Tapping fires the entry's content intent and removes that entry from the shared list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ActivityNotifCleanSetting.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, NotifCleanerHelper.notifications.size());
        assertEquals("older", NotifCleanerHelper.notifications.get(0).text);

        View row = list.getChildAt(0);
        // A slow drag from x 10 to 700 over 1200 ms along the row's vertical centre slides the row
        // out by distance rather than speed.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 700, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 700, y, 0));
        // Two seconds of looper time and a final computeScroll let the slide finish before the
        // removal is checked.
        idle(2000);
        list.computeScroll();
        assertEquals(0, NotifCleanerHelper.notifications.size());
        // Loading from storage also returns nothing, so the removal reaches the stored copy as
        // well.
        assertEquals(0, NotifCleanerHelper.loadNotifications(app).length);
    }

    @Test
    public void aQuickFlingShorterThanAThirdOfTheScreenRemovesTheRow() {
        NotifCleanerHelper.notifications.add(blocked("com.example.chat", 1, "only", null));
        ActivityNotifCleanMsg activity = start(ActivityNotifCleanMsg.class);
        SlideItemRemoveListView list = (SlideItemRemoveListView) activity.findViewById(R.id.applist);
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // 60 px in 30 ms: far above 600 px/s, far short of a third of the width.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 30, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 70, y, 0));
        idle(2000);
        list.computeScroll();
        assertEquals(0, NotifCleanerHelper.notifications.size());
    }

    @Test
    public void theSuccessTickReportsItsEndOnceThoughDrawnAgain() {
        // Built outside any activity and laid out by hand to 200 by 200 so draw has a size to work
        // with.
        ActionSuccessView tick = new ActionSuccessView(app);
        int[] finished = new int[1];
        tick.setDrawListener(() -> finished[0]++);
        tick.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // 200 draws take the animation well past its end, so any second report would be counted.
        for (int i = 0; i < 200; i++) {
            tick.draw(canvas);
        }
        assertEquals(1, finished[0]);
    }

    @Test
    public void aSecondAccessTipReplacesTheFirstAndStaysItsFullTime() {
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Each tip is shown for 10 s. The second show at 5 s still leaves one view. At 11 s, past
        // the first tip's end, it is still there, and at 16 s, after the second tip's own 10 s, it
        // is gone.
        new TipsOverlay().show(app, 10000);
        assertEquals(1, wm.getViews().size());
        idle(5000);
        new TipsOverlay().show(app, 10000);
        assertEquals(1, wm.getViews().size());
        idle(6000);
        assertEquals(1, wm.getViews().size());
        idle(5000);
        assertEquals(0, wm.getViews().size());
    }

    @Test
    public void cleanAllEmptiesTheListAndShowsTheResult() {
        NotifCleanerHelper.notifications.add(blocked("com.example.chat", 2, "a", null));
        NotifCleanerHelper.notifications.add(blocked("com.example.chat", 1, "b", null));
        ActivityNotifCleanMsg activity = start(ActivityNotifCleanMsg.class);
        // The list is empty within 3.5 s. Then 80 frames of 50 ms looper time each let the success
        // tick play through before the result view is checked.
        activity.findViewById(R.id.clean_all_btn).performClick();
        idle(3500);
        assertEquals(0, NotifCleanerHelper.notifications.size());
        drawFrames(activity, 80);
        idle(1000);
        // No notification with id 1001 is left posted.
        assertNull(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1001));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.have_notification).getVisibility());
    }

    @Test
    public void aListLoadedFromStorageCanBeTappedAndCleanedWhileTheSharedOneIsEmpty() {
        NotifCleanerHelper.notifications.add(blocked("com.example.chat", 2, "a", null));
        NotifCleanerHelper.notifications.add(blocked("com.example.chat", 1, "b", null));
        // The entries are stored and then cleared from the shared list, so the screen must read
        // them back from storage.
        NotifCleanerHelper.saveNotifications(app, 3);
        NotifCleanerHelper.notifications.clear();

        ActivityNotifCleanMsg activity = start(ActivityNotifCleanMsg.class);
        ListView list = (ListView) activity.findViewById(R.id.applist);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping the second row removes it from what the adapter shows, though the shared list
        // was already empty.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, list.getAdapter().getCount());
        activity.findViewById(R.id.clean_all_btn).performClick();
        idle(3500);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void openedFromTheNotificationItShowsTheStartRowAndGoesHomeOnBack() {
        grantAccess(true);
        // Both the system access and the helper's own granted flag are set, as after returning
        // from Settings.
        NotifCleanerHelper.setAccessGranted(app, true);
        NotifCleanerHelper.notifications.add(blocked("com.example.chat", 1, "a", null));
        Intent intent = new Intent(app, ActivityNotifCleanMsg.class).putExtra("ie_nc_fo", true);
        ActivityNotifCleanMsg activity = start(ActivityNotifCleanMsg.class, intent).get();
        ListView list = (ListView) activity.findViewById(R.id.applist);
        // Position 0 is expected to have view type 1, the start row, ahead of the entry. The
        // entry's index is then expected to be 0.
        assertEquals(1, ((android.widget.BaseAdapter) list.getAdapter()).getItemViewType(0));
        assertEquals(0, NotifCleanerHelper.notifications.get(0).index);
        // The access granted on the open screen is handed to the listener once.
        assertFalse(NotifCleanerHelper.isNotifAccessPending(app));

        // Back on a list opened with ie_nc_fo starts the main screen.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void homeKeyClosesTheListAndTheSettings() {
        Activity msg = start(ActivityNotifCleanMsg.class);
        Activity settings = start(ActivityNotifCleanSetting.class);
        // Only the homekey reason closes the screens; recentapps leaves them open.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle(100);
        assertFalse(msg.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(100);
        assertTrue(msg.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsSwitchesAreStoredAndReachTheListener() {
        // Cleaning is enabled and chat is selected before the listener connects, so it starts with
        // those settings.
        NotifCleanerHelper.setNotifCleanEnabled(app, true);
        NotifCleanerHelper.saveSelectedPackages(app, new ArrayList<String>(Arrays.asList("com.example.chat")));
        listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();

        ActivityNotifCleanSetting activity = start(ActivityNotifCleanSetting.class);
        // The switch click stores the disabled state and reaches the connected listener, which
        // then lets the chat notification through.
        activity.findViewById(R.id.notifclean_switch).performClick();
        idle(100);
        assertFalse(NotifCleanerHelper.isNotifCleanEnabled(app));
        shadowOf(listener).addActiveNotification("com.example.chat", 1,
                new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on)
                        .setContentTitle("Anna").setContentText("hi").build());
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(0, NotifCleanerHelper.notifications.size());

        // Turning it back on makes the listener move the active chat notification into the blocked
        // list and cancel it.
        activity.findViewById(R.id.notifclean_switch).performClick();
        idle(100);
        assertTrue(NotifCleanerHelper.isNotifCleanEnabled(app));
        assertEquals(1, NotifCleanerHelper.notifications.size());
        assertEquals(0, listener.getActiveNotifications().length);
    }

    private void launchable(String pkg) {
        // Registers the package as having a launcher activity, the kind of app the settings list
        // is expected to show.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void aTappedAppRowIsStoredAndTheListenerFollowsIt() throws Exception {
        launchable("com.example.chat");
        launchable("com.example.bank");
        NotifCleanerHelper.setNotifCleanEnabled(app, true);
        NotifCleanerHelper.saveSelectedPackages(app, new ArrayList<String>(Arrays.asList("com.example.chat")));
        listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();

        ActivityNotifCleanSetting activity = start(ActivityNotifCleanSetting.class);
        ListView list = (ListView) activity.findViewById(R.id.applist);
        // The app list fills in later, so the test sleeps and idles for up to about 5 s until an
        // adapter is set.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(100);
            idle(50);
        }
        int bank = -1;
        // Items may be null, so they are skipped while searching for the bank row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && ((AppItem) item).getPackageName().equals("com.example.bank")) {
                bank = i;
            }
        }
        // The row view comes from the adapter directly, since that position may not be laid out as
        // a child of the list.
        list.performItemClick(list.getAdapter().getView(bank, null, list), bank, bank);
        idle(100);
        // The tap adds bank to the stored selection, and the listener then blocks a bank
        // notification posted afterwards.
        assertTrue(Arrays.asList(NotifCleanerHelper.getSelectedPackages(app)).contains("com.example.bank"));
        shadowOf(listener).addActiveNotification("com.example.bank", 1,
                new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on)
                        .setContentTitle("Bank").setContentText("statement").build());
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(1, NotifCleanerHelper.notifications.size());
    }

    @Test
    public void memoryResultCleansThenShowsWhatWasReleased() {
        ActivityNotiCleanResult activity = start(ActivityNotiCleanResult.class);
        // 4.5 s covers the cleaning phase until the finished text replaces the in-progress view.
        idle(4500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_finished_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.in_cleaning).getVisibility());
        activity.findViewById(R.id.clean_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toggleScreenShowsTheStoredSwitch() {
        // Each setting is stored before its screen is built, and each screen is expected to show
        // the value stored at that point.
        SharedPrefsStore.setFixedNotifOption(app, false);
        ActivityNotifToggleSetting off = start(ActivityNotifToggleSetting.class);
        ImageView offImage = (ImageView) off.findViewById(R.id.img_setting_notification_toggle);
        // getCreatedFromResId reports which drawable resource the image was set from.
        assertEquals(R.drawable.switch_off_setting, shadowOf(offImage.getDrawable()).getCreatedFromResId());

        SharedPrefsStore.setFixedNotifOption(app, true);
        ActivityNotifToggleSetting on = start(ActivityNotifToggleSetting.class);
        ImageView onImage = (ImageView) on.findViewById(R.id.img_setting_notification_toggle);
        assertEquals(R.drawable.switch_on_setting, shadowOf(onImage.getDrawable()).getCreatedFromResId());
        // The network booster entry leads to the notification cleaner's open screen.
        on.findViewById(R.id.recom_network_booster).performClick();
        assertEquals(ActivityNotifiCleanOpen.class.getName(),
                shadowOf(on).getNextStartedActivity().getComponent().getClassName());
    }
}
