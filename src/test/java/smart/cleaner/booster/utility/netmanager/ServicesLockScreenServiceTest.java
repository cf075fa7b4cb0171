/*
 * Runs LockScreenService under Robolectric and checks what it does on its start action, on battery
 * changes and on screen-on. Network requests go to the server from ServicesTestServer, which keeps
 * what it received for each path. Because those requests run on background threads, their checks
 * wait with waitFor or a real sleep. Receiver work and delayed alerts run on the main looper, so
 * those checks advance it instead. setUp clears the service's static fields and points the ads and
 * dc addresses at the server before each test, and tearDown stops the server.
 */
package smart.cleaner.booster.utility.netmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.cleaner.booster.utility.netmanager.ServicesTestServer.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.NewMainActivity;
import smart.cleaner.booster.clean.battery.security.cooler.OptimizeActivity;
import smart.cleaner.booster.clean.battery.security.cooler.OptimizeOpenActivity;
import smart.cleaner.booster.utility.settings.AppSettings;
import wonder.city.ads.AdRepository;
import wonder.city.ads.AdUrlLists;
import standin.server.AppServerStandIn;

/** The core background service: its scheduled work and its receivers. */
@RunWith(RobolectricTestRunner.class)
public class ServicesLockScreenServiceTest {

    /**
     * The action that makes startCommand run the scheduled network work; a start without it sends
     * nothing, as the second test shows.
     */
    private static final String START = "com.smart.cleaner.booster.clean.receiver.startservice";

    private AppServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The service keeps its receivers and screen state in static fields; each test starts afresh.
        for (String name : new String[] {"screenReceiver", "batteryReceiver", "screenOn", "notifyScheduled"}) {
            Field f = LockScreenService.class.getDeclaredField(name);
            f.setAccessible(true);
            // Boolean fields are reset to false and every other listed field to null.
            f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
        }
        app = RuntimeEnvironment.getApplication();
        server = ServicesTestServer.start("configUrl1", "/config", "funcUrl1", "/func", "gbUrl1", "/gb");
        // The ads address is written into the snadru preferences, and the dc list is emptied and
        // given the server's /dc, so both of those requests also reach the server.
        app.getSharedPreferences("snadru", Context.MODE_PRIVATE).edit()
                .putString("raUrl1", server.getUrl() + "/ads").commit();
        AdUrlLists.getInstance(app).dcUrls.clear();
        AdUrlLists.getInstance(app).dcUrls.add(server.getUrl() + "/dc");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startActionRunsTheScheduledWork() throws Exception {
        // Each setup step gives a request something to carry or to answer: a func entry to report,
        // a config with interval 900, an ad config with sfadmd 2, and one ad.
        FuncReporter.appendFunc(app, "1");
        server.setConfig("config_request", 900);
        server.setAdConfig("{\"sfadmd\":2}");
        server.addAd("{\"pname\":\"org.example.house\",\"name\":\"House ad\"}");

        Robolectric.buildService(LockScreenService.class, new Intent(app, LockScreenService.class).setAction(START))
                .create().startCommand(0, 1);
        // All four kinds of request are sent from background threads, so the test waits for every
        // one before counting; /gb is expected twice.
        waitFor(() -> !server.received("/config").isEmpty() && !server.received("/func").isEmpty()
                && server.received("/gb").size() == 2 && !server.received("/ads").isEmpty());

        assertEquals(1, server.received("/config").size());
        assertEquals(1, server.received("/func").size());
        assertEquals(2, server.received("/gb").size());
        assertEquals(1, server.received("/ads").size());
        // The config answer is stored after its request completes, so the stored interval of 900
        // is waited for too.
        waitFor(() -> app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getInt("config_req_interval", 0) == 900);
        assertEquals(900, app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getInt("config_req_interval", 0));
        waitFor(() -> AdRepository.loadSavedAds(app) != null);
        assertEquals("org.example.house", AdRepository.loadSavedAds(app).get(0).packageName);

        // The ad config follows two minutes later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two minutes of looper time bring exactly one /dc request, and its answer stores sfadmd 2
        // in the snmad preferences.
        waitFor(() -> app.getSharedPreferences("snmad", Context.MODE_PRIVATE).getInt("sfadmd", 0) == 2);
        assertEquals(1, server.received("/dc").size());
        assertEquals(2, app.getSharedPreferences("snmad", Context.MODE_PRIVATE).getInt("sfadmd", 0));
    }

    @Test
    public void aStartWithoutTheActionSendsNothing() throws Exception {
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        // A real sleep, because any requests would come from background threads rather than from
        // the looper.
        Thread.sleep(1500);
        assertTrue(server.received("/config").isEmpty());
        assertTrue(server.received("/gb").isEmpty());
    }

    @Test
    public void lowBatteryAlertsOnlyAtTheMarks() {
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Level 31 of 100 raises no alert and 30 of 100 raises one, so 30 is a mark and the level
        // just above it is not.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 31).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void screenOnShowsABoosterAlertWithinTwoAndAHalfMinutes() {
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // No alert has appeared 59 s after screen-on, and one has by 151 s, which is 59 plus 92,
        // just past two and a half minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, shadowOf(nm).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(92));
        assertEquals(1, shadowOf(nm).size());
    }

    /** Sends a screen-on and returns the screen it opened (null if none). */
    private Intent screenOn() {
        // Draining earlier starts first makes the return value only what this screen-on started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Moves a stored time an hour back, as if the hour had passed. */
    private void hourAgo(String file, String key) {
        // An hour back matches the auto-open interval of 3600 set in the test below, so the next
        // screen-on finds that interval passed.
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis() - 3600 * 1000L).commit();
    }

    @Test
    public void screenOnAfterTheAutoOpenIntervalOffersAutoOptimizeThenRunsIt() {
        Robolectric.buildActivity(NewMainActivity.class).setup();
        // Building NewMainActivity starts the service, and that started intent is used to create
        // it, so the service runs with the intent the app itself sends.
        Robolectric.buildService(LockScreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppSettings.setAutoOpenInterval(app, 3600);
        // first_launch_time is still recent, so the interval has not passed and screen-on opens
        // nothing.
        assertNull("before the interval nothing opens", screenOn());

        hourAgo("spadat", "first_launch_time");
        Intent prompt = screenOn();
        assertEquals(OptimizeOpenActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getIntExtra("extra_o_op_m", 0) >= 65);
        Activity offer = Robolectric.buildActivity(OptimizeOpenActivity.class, prompt).setup().get();
        // Confirming the offer starts OptimizeActivity, which is then built from that started
        // intent and given 5 s of looper time.
        offer.findViewById(R.id.confirm).performClick();
        Robolectric.buildActivity(OptimizeActivity.class, shadowOf(offer).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("the optimize starts the interval again", screenOn());

        // Once last_optimize_time is an hour old, screen-on opens OptimizeActivity directly
        // instead of the offer screen.
        hourAgo("app_settings", "last_optimize_time");
        assertEquals(OptimizeActivity.class.getName(), screenOn().getComponent().getClassName());
    }
}
