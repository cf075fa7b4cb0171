/*
 * Gives the netmanager tests their shared set-up: it clears cached singletons, starts a server on
 * a free port and writes that server's URLs into preferences, and it adds a bounded polling
 * helper.
 */
package smart.cleaner.booster.utility.netmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.utility.system.DeviceInfo;
import standin.server.AppServerStandIn;

/** The services tests' shared set-up: fresh DeviceInfo singletons and the server stand-in. */
public final class ServicesTestServer {

    private ServicesTestServer() {
    }

    /**
     * Resets both DeviceInfo singletons, starts the server stand-in on a free port and points
     * UrlUtil's stored URLs (its preferences file has a blank name) at it: each key in
     * {@code keysAndPaths} is followed by the path it gets on the stand-in, e.g. "regUrl1", "/reg".
     * The caller stops the returned server.
     */
    public static AppServerStandIn start(String... keysAndPaths) throws Exception {
        // Two DeviceInfo classes in different packages each keep a static instance field; nulling
        // both makes the next use build a fresh one inside this test's application.
        for (Class<?> c : new Class<?>[] {DeviceInfo.class, wonder.city.utility.DeviceInfo.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // With port 0 the system picks the port, so getUrl is only read after start.
        AppServerStandIn server = new AppServerStandIn(0).start();
        SharedPreferences.Editor urls = RuntimeEnvironment.getApplication()
                .getSharedPreferences("", Context.MODE_PRIVATE).edit();
        // The varargs must come in key, path pairs; with an odd count, keysAndPaths[i + 1] throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndPaths.length; i += 2) {
            urls.putString(keysAndPaths[i], server.getUrl() + keysAndPaths[i + 1]);
        }
        // commit writes synchronously, so the URLs are in place before any code under test reads
        // them.
        urls.commit();
        return server;
    }

    /** Polls {@code done} every 100 ms for up to ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 tries of 100 ms make the ten seconds; nothing is thrown on timeout, so the caller's
        // asserts must catch a flag that never turned true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}
