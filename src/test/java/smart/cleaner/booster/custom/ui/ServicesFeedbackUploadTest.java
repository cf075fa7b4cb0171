/*
 * Checks two failure results of the feedback upload. With no active network, the feedback screen
 * shows the network-not-available toast, stays open and sends nothing. With the server stopped,
 * UploadTask reports result 3 to its handler. A local server on /feedback is started before each
 * test and stopped after it. Both tests poll the main looper for up to 100 rounds of 50 ms, about
 * 5 s, because the outcome reaches the main thread only after the test thread has slept.
 */
package smart.cleaner.booster.custom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityFeedback;
import smart.cleaner.booster.utility.netmanager.ServicesTestServer;
import standin.server.AppServerStandIn;

/** Feedback upload results: 2 no network (the screen says so), 3 failed. */
@RunWith(RobolectricTestRunner.class)
public class ServicesFeedbackUploadTest {

    private AppServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ServicesTestServer.start("feedbackUrl1", "/feedback");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutNetworkTheScreenSaysNoNetworkAndStaysOpen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the no-network case is simulated.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content_edit)).setText("Offline report");
        ((EditText) activity.findViewById(R.id.feedback_contact_edit)).setText("me@example.org");
        activity.findViewById(R.id.submit_button).performClick();

        String noNetwork = app.getString(R.string.network_not_available);
        // Stops as soon as the toast shows; each round idles the main looper so that messages
        // posted to it get run.
        for (int i = 0; i < 100 && !noNetwork.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        // A failed send leaves the activity open.
        assertFalse(activity.isFinishing());
        // The no-network path sends nothing at all to the server.
        assertTrue(server.received("/feedback").isEmpty());
    }

    @Test
    public void unreachableServerGivesFailed() throws Exception {
        // The server is stopped before the upload, so the network reads as available but the
        // connection fails; that gives result 3, not the no-network result 2.
        server.stop();
        List<Integer> results = new ArrayList<>();
        UploadTask task = new UploadTask(app);
        // Replaces the task's handler with one that records msg.what; the callback returns the
        // boolean from add, which marks the message handled.
        task.handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
        FeedbackData data = new FeedbackData();
        data.message = "nobody listens";
        data.contact = "me@example.org";
        task.startUpload(data);
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one message, so the failure is reported once, with no other result before it.
        assertEquals(List.of(3), results);
    }
}
