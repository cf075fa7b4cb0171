/*
 * Runs three network reports end to end against a local AppServerStandIn: the config request,
 * whose reply is written into two preference files; the feature-usage upload, whose local record
 * is cleared on success and kept on failure; and the gift-box fetch, stored as text. Each test
 * gets a fresh server from ServicesTestServer.start in setUp, with URL keys for /config, /func and
 * /gb, and that server is stopped in tearDown. The background workers are awaited with waitFor,
 * which gives up after ten seconds without throwing, so the asserts that follow do the real check.
 * A last test drives HttpPoster directly against a socket that never answers.
 */
package smart.cleaner.booster.utility.netmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static smart.cleaner.booster.utility.netmanager.ServicesTestServer.waitFor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.utility.system.FileUtil;
import standin.server.AppServerStandIn;
import wonder.city.baseutility.utility.usage.UsageLogger;
import wonder.city.utility.HttpPoster;

/** The config request, the feature-usage report and the gift-box data, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesReportsTest {

    private AppServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ServicesTestServer.start("configUrl1", "/config", "funcUrl1", "/func", "gbUrl1", "/gb");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configReplyChangesTheStoredIntervals() throws Exception {
        server.setConfig("config_request", 600);
        server.setConfig("notify_cpu_cool", 1800);
        server.setConfig("battery_locker_remove_ads_show_time", 3600);

        InfoReporter reporter = new InfoReporter(app);
        reporter.start();
        // waitFor only polls; if done never turns true it returns after ten seconds and the
        // asserts below fail instead of hanging the run.
        waitFor(() -> reporter.done);

        assertEquals(1, server.received("/config").size());
        // The request body must carry this app's package name.
        assertTrue(server.received("/config").get(0).contains(app.getPackageName()));
        SharedPreferences settings = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // The reply key config_request is stored as config_req_interval in app_settings, while
        // battery_locker_remove_ads_show_time goes to the separate spadat file.
        assertEquals(600, settings.getInt("config_req_interval", 0));
        assertEquals(1800, settings.getInt("notify_cpu_cool", 0));
        assertEquals(3600, app.getSharedPreferences("spadat", Context.MODE_PRIVATE)
                .getInt("battery_locker_remove_ads_show_time", 0));

        // Asked just now: the next start within the interval asks nothing.
        InfoReporter again = new InfoReporter(app);
        again.start();
        waitFor(() -> again.done);
        assertEquals(1, server.received("/config").size());
    }

    @Test
    public void featureUsageFromBothNamesReachesTheServerAndIsThenCleared() throws Exception {
        // The two calls record through different classes into the same func file, and the upload
        // sends both, joined in append order: 1 then 33.
        FuncReporter.appendFunc(app, "1");
        UsageLogger.recordFunction(app, "33");

        FuncReporter reporter = new FuncReporter(app);
        reporter.start();
        waitFor(() -> reporter.sent);

        assertEquals(1, server.received("/func").size());
        assertTrue(server.received("/func").get(0).contains("\"1,33\""));
        // After a successful send the file is left empty rather than deleted.
        assertEquals("", FileUtil.readFile(app, "func"));
    }

    @Test
    public void featureUsageIsKeptWhenTheServerCannotBeReached() throws Exception {
        // Null here means no func file exists yet, which the read at the end tells apart from an
        // empty file.
        assertNull(FileUtil.readFile(app, "func"));
        FuncReporter.appendFunc(app, "24");
        // Stopping the server before the worker starts makes the upload fail to connect.
        server.stop();

        FuncReporter reporter = new FuncReporter(app);
        reporter.start();
        waitFor(() -> reporter.sent);

        // Each appended entry ends in a comma, so the one entry reads back as 24 followed by a
        // comma, untouched by the failed send.
        assertEquals("24,", FileUtil.readFile(app, "func"));
    }

    @Test
    public void giftBoxReplyKeepsItsNonAsciiText() throws Exception {
        String data = "Café für alle ☕ 좋아요 😀";
        server.setGiftBoxData(data);
        FirstGbTask task = new FirstGbTask(app);
        task.start();
        // join waits up to ten seconds; the stored string must then round-trip the accented,
        // Korean and emoji characters exactly.
        task.join(10000);
        assertEquals(data, app.getSharedPreferences("gb", Context.MODE_PRIVATE).getString("gb1", null));
    }

    @Test
    public void aHostThatStopsAnsweringTimesOut() throws Exception {
        HttpPoster poster = new HttpPoster();
        // timeoutMs is private, so reflection lowers it to one second to keep the test short.
        Field timeout = HttpPoster.class.getDeclaredField("timeoutMs");
        timeout.setAccessible(true);
        timeout.set(poster, 1000);
        // Port 0 picks a free port, and accept is never called on this socket, so the request gets
        // no reply and the read runs into the timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            FutureTask<String> post = new FutureTask<>(() -> poster.postBytes(
                    "http://127.0.0.1:" + silent.getLocalPort() + "/config", new byte[] {1}));
            Thread thread = new Thread(post);
            // As a daemon, the thread cannot keep the JVM alive if the post never returns.
            thread.setDaemon(true);
            thread.start();
            // get waits ten seconds at most; a normal return reaches fail(), and a
            // TimeoutException from get is not caught, so it fails the test as well.
            post.get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof SocketTimeoutException);
        }
    }
}
