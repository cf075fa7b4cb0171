/*
 * Checks NetworkManager registration, the install-referrer path and ErrorReporter's upload of
 * leftover crash logs. Each check runs against the server from ServicesTestServer, which keeps
 * what each request carried, by path. Registration and the uploads run off the main thread, so the
 * tests wait with waitFor or Thread.join before counting requests.
 */
package smart.cleaner.booster.utility.netmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.cleaner.booster.utility.netmanager.ServicesTestServer.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.utility.system.DeviceInfo;
import smart.cleaner.booster.utility.system.ExternalStorage;
import standin.server.AppServerStandIn;

/** Registration, the install referrer and leftover crash logs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesRegistrationTest {

    private AppServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ServicesTestServer.start("regUrl1", "/reg", "crashUploadUrl1", "/crashupload");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registrationStoresTheClientIdTheServerGives() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registration started from an Activity runs asynchronously; the stored client id turning
        // non-empty is the sign that it has finished.
        NetworkManager.register(activity);
        waitFor(() -> !DeviceInfo.getInstance(app).getCid().isEmpty());

        assertEquals(1, server.received("/reg").size());
        assertTrue(server.received("/reg").get(0).contains(app.getPackageName()));
        String cid = DeviceInfo.getInstance(app).getCid();
        // The stored id is the one from the server's answer, which here starts with sc.
        assertTrue(cid.startsWith("sc"));

        // Registered already: a later start sends nothing.
        assertTrue(NetworkManager.register(app, false));
        assertEquals(1, server.received("/reg").size());
        assertEquals(cid, DeviceInfo.getInstance(app).getCid());
    }

    @Test
    public void withoutNetworkNothingIsSentAndNoIdStored() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, register returns false without sending anything, and the client
        // id stays an empty string.
        shadowOf(cm).setActiveNetworkInfo(null);

        assertFalse(NetworkManager.register(app, false));
        assertTrue(server.received("/reg").isEmpty());
        assertEquals("", DeviceInfo.getInstance(app).getCid());
    }

    @Test
    public void installReferrerReachesTheServer() throws Exception {
        // The receiver starts ReferrerService with the referrer. Running that service by hand then
        // sends a /reg request that carries utm_source=shop.
        new GpCampaignTrackingReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReferrerService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(ReferrerService.class, started).create().startCommand(0, 1);
        waitFor(() -> !server.received("/reg").isEmpty());

        assertTrue(server.received("/reg").get(0).contains("utm_source=shop"));
    }

    @Test
    public void leftoverCrashLogsAreUploadedAndDeleted() throws Exception {
        // A log file is written into the crash folder under the external files path before the
        // reporter starts.
        File dir = new File(ExternalStorage.getExternalFilesPath(app, null), "crash");
        dir.mkdirs();
        File log = new File(dir, "sc_c_f_old.log");
        FileOutputStream out = new FileOutputStream(log);
        out.write("java.lang.IllegalStateException: left from last time".getBytes("UTF-8"));
        out.close();

        ErrorReporter reporter = new ErrorReporter(app);
        // ErrorReporter runs as a Thread; join waits up to 10 s for it to upload the leftover log
        // and delete the file.
        reporter.start();
        reporter.join(10000);

        assertEquals(1, server.received("/crashupload").size());
        assertTrue(server.received("/crashupload").get(0).contains("left from last time"));
        assertFalse(log.exists());
    }
}
