/*
 * Drives CrashHandler through the default uncaught-exception handler under Robolectric. It checks
 * what a crash leaves behind on a local server, in the crash-log folder and in the handler that
 * was installed before it. setUp installs a recording handler, mounts external storage and starts
 * a server on the /crash and /crashupload paths, each paired with a URL name. tearDown stops the
 * server and restores the original default handler. Each test reaches the crash path only through
 * Thread.getDefaultUncaughtExceptionHandler, so init must already have replaced the default
 * handler.
 */
package smart.cleaner.booster.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.cleaner.booster.utility.netmanager.ServicesTestServer.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import smart.cleaner.booster.utility.netmanager.ServicesTestServer;
import smart.cleaner.booster.utility.system.ExternalStorage;
import standin.server.AppServerStandIn;

/** Crash capture: report, log file, upload, then the previous handler. */
@RunWith(RobolectricTestRunner.class)
public class ServicesCrashHandlerTest {

    private AppServerStandIn server;
    private Application app;
    /**
     * The JVM-wide default handler from before the test, restored in tearDown so that neither the
     * recorder nor whatever init installed leaks into later tests.
     */
    private Thread.UncaughtExceptionHandler saved;
    /**
     * Throwables that reach the recorder, which is the handler in place when init runs; the tests
     * count them to prove a crash is passed on exactly once.
     */
    private final List<Throwable> passedOn = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before any init call, so the handler init finds in place is this recorder; the
        // passedOn assertions depend on that order.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        // Mounted so that the external files path used by crashLogs is available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        server = ServicesTestServer.start("crashUrl1", "/crash", "crashUploadUrl1", "/crashupload");
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private File[] crashLogs() {
        // listFiles returns null when the crash folder does not exist, and that case reads as no
        // logs.
        File[] logs = new File(ExternalStorage.getExternalFilesPath(app, null), "crash").listFiles();
        return logs == null ? new File[0] : logs;
    }

    @Test
    public void crashIsReportedItsLogUploadedThenPassedOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CrashHandler.getInstance().init(activity);
        RuntimeException crash = new IllegalStateException("boom in the cleaner");

        // Calls the handler directly instead of throwing, so the test thread survives and the
        // recorder can be checked for the very same exception object.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Report, upload and log deletion end at different times, so the wait lasts until all
        // three hold before anything is asserted.
        waitFor(() -> !server.received("/crashupload").isEmpty() && !server.received("/crash").isEmpty()
                && crashLogs().length == 0);

        assertEquals(1, server.received("/crash").size());
        assertTrue(server.received("/crash").get(0).contains(app.getPackageName()));
        assertEquals(1, server.received("/crashupload").size());
        assertTrue(server.received("/crashupload").get(0).contains("boom in the cleaner"));
        // A log that was uploaded is deleted, so the folder ends up empty.
        assertEquals(0, crashLogs().length);
        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));
        // The handler also finishes the activity it was initialised with.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineCrashAfterSecondInitKeepsTheLogAndReachesThePreviousHandlerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CrashHandler.getInstance().init(activity);
        // A second init on the same instance must not make the crash reach the previous handler
        // twice; the size check below expects exactly one.
        CrashHandler.getInstance().init(activity);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the offline case is simulated: nothing is sent and the log
        // is kept.
        shadowOf(cm).setActiveNetworkInfo(null);

        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new OutOfMemoryError("offline"));

        // Asserted without waitFor, so the log already exists and the recorder has run by the time
        // uncaughtException returns, even for an Error rather than an Exception.
        assertEquals(1, passedOn.size());
        assertEquals(1, crashLogs().length);
        assertTrue(server.received("/crashupload").isEmpty());
        assertFalse(server.received("/crash").size() > 0);
    }
}
