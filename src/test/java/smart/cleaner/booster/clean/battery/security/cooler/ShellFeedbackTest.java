/*
 * Drives ActivityFeedback under Robolectric through the open helper, which fills both edit fields
 * and clicks submit, and then checks the toast, the loading view and whether the screen finishes.
 * The filled-form test starts an AppServerStandIn server and points the app's "feedbackUrl1"
 * preference at its feedback path. It then alternates real sleeps with main-looper idling until
 * the screen closes, and finally reads what the server received. The server lives in a field so
 * the @After hook can stop it even when an assertion fails first.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import standin.server.AppServerStandIn;

/** The feedback form: refused while a field is empty, handed to UploadTask when filled. */
@RunWith(RobolectricTestRunner.class)
public class ShellFeedbackTest {

    /**
     * Robolectric's application, used to write the preference holding the upload address and to
     * look up the expected toast strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by the upload test; it stays null in the refusal test, which is why stopServer
     * checks it.
     */
    private AppServerStandIn server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so the views exist before
     * setText. The refusal test reads its toast straight after this returns, so validation must
     * complete within the click itself.
     */
    private ActivityFeedback open(String content, String contact) {
        ActivityFeedback activity = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content_edit)).setText(content);
        ((EditText) activity.findViewById(R.id.feedback_contact_edit)).setText(contact);
        activity.findViewById(R.id.submit_button).performClick();
        return activity;
    }

    @Test
    public void filledFormIsUploadedAndThanked() throws Exception {
        // The server is started before the preference is written, because the stored address comes
        // from getUrl().
        server = new AppServerStandIn(0).start();
        context.getSharedPreferences("", Context.MODE_PRIVATE).edit()
                .putString("feedbackUrl1", server.getUrl() + "/feedback").commit();

        ActivityFeedback activity = open("The cleaner stops at 50%", "me@example.org");
        // A visible loading view right after the click shows that the upload has begun and has not
        // yet returned.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // Polls at most 100 times with 50 ms sleeps, about 5 s of real time. The sleep lets the
        // upload run off the main thread, and idle() runs whatever it posted back to the main
        // looper.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.activity_feedback_thanks), ShadowToast.getTextOfLatestToast());
        // Exactly one request is expected, so a doubled or repeated send fails here.
        assertEquals(1, server.received("/feedback").size());
        String sent = server.received("/feedback").get(0);
        // Fields are matched as JSON substrings, so their order and any other fields do not
        // matter; the whole body is the failure message.
        assertTrue(sent, sent.contains("\"message\":\"The cleaner stops at 50%\""));
        assertTrue(sent, sent.contains("\"contact\":\"me@example.org\""));
    }

    @Test
    public void emptyOrBlankFieldsAreRefusedWithTheirMessage() {
        // Three spaces are refused like an empty field, so the content is checked after trimming;
        // the contact is valid here, isolating the content check.
        ActivityFeedback activity = open("   ", "me@example.org");
        assertEquals(context.getString(R.string.activity_feedback_invalid_message_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertFalse(activity.isFinishing());

        // Valid content with an empty contact reaches the contact check and gets its own message,
        // and the loading view stays hidden.
        activity = open("Works well", "");
        assertEquals(context.getString(R.string.activity_feedback_invalid_contact_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }
}
