package smart.cleaner.booster.custom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.utility.system.DeviceInfo;
import standin.server.AppServerStandIn;

/** Feedback upload results: 1 sent, 2 no network, 3 failed. */
@RunWith(RobolectricTestRunner.class)
public class ServicesFeedbackUploadTest {

    private AppServerStandIn server;
    private Application app;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[] {DeviceInfo.class, wonder.city.utility.DeviceInfo.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        server = new AppServerStandIn(0).start();
        app.getSharedPreferences("", Context.MODE_PRIVATE).edit()
                .putString("feedbackUrl1", server.getUrl() + "/feedback").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int upload(String message) throws InterruptedException {
        UploadTask task = new UploadTask(app);
        task.handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
        FeedbackData data = new FeedbackData();
        data.type = 2;
        data.message = message;
        data.contact = "me@example.org";
        task.startUpload(data);
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void feedbackArrivesAtTheServer() throws Exception {
        assertEquals(1, upload("The cleaner froze"));
        assertEquals(1, server.received("/feedback").size());
        assertTrue(server.received("/feedback").get(0).contains("The cleaner froze"));
        assertTrue(server.received("/feedback").get(0).contains("me@example.org"));
    }

    @Test
    public void withoutNetworkTheResultIsNoNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(2, upload("offline"));
        assertTrue(server.received("/feedback").isEmpty());
    }

    @Test
    public void unreachableServerGivesFailed() throws Exception {
        server.stop();
        assertEquals(3, upload("nobody listens"));
    }
}
