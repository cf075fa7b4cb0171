/*
 * Checks the rules in NotificationRecommendHelper: which cards showRecommendModules hides, how the
 * rate card's later and feedback buttons are remembered, and how notification texts are collected
 * from a view tree. The card checks depend on state kept in preferences and system services, not
 * in the views. For that reason each check inflates a fresh host screen, which shows only what the
 * stored state now allows.
 */
package smart.cleaner.booster.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import activity.fivestars.FiveStarsPrefs;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityFeedback;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;

/** The rules behind the recommend cards and the notification text reader. */
@RunWith(RobolectricTestRunner.class)
public class RecommendCardsRulesTest {

    /**
     * Each call returns a new Activity with recommend_modules as its content, so one test can show
     * the cards several times and see what the stored state alone changes.
     */
    private static Activity host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.recommend_modules);
        return activity;
    }

    private static TextView text(Context context, String value) {
        TextView view = new TextView(context);
        view.setText(value);
        return view;
    }

    @Test
    public void cardsLeaveOutTheScreensFeatureARecentJunkCleanAndAnEnabledCleaner() {
        Activity activity = host();
        // Three conditions are set up first: a junk clean recorded just now, the notification
        // cleaner switched on, and the notification listener granted. Each one hides one card
        // below.
        SharedPrefsStore.recordJunkCleanTime(activity);
        NotifCleanerHelper.setNotifCleanEnabled(activity, true);
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationListenerAccessGranted(new ComponentName(activity.getPackageName(),
                        "smart.cleaner.booster.notification.cleaner.NotificationListener"), true);

        // Feature_BigFileClean is passed as the current screen's feature, so the big-file card is
        // hidden as well.
        NotificationRecommendHelper.showRecommendModules(activity, NavFeature.Feature_BigFileClean);

        assertEquals(View.GONE, activity.findViewById(R.id.big_file).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.junk_clean).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notif_clean).getVisibility());
        // With the other three cards gone, the CPU cooler card stays visible with its own title
        // and action text.
        View cooler = activity.findViewById(R.id.cpu_cooler);
        assertEquals(View.VISIBLE, cooler.getVisibility());
        assertEquals(activity.getString(R.string.cpu_cooler),
                ((TextView) cooler.findViewById(R.id.recom_title)).getText().toString());
        assertEquals(activity.getString(R.string.cool_down),
                ((TextView) cooler.findViewById(R.id.recom_action)).getText().toString());
    }

    @Test
    public void rateCardLaterWaitsADayAndFeedbackCountsAsRated() {
        Activity first = host();
        NotificationRecommendHelper.showRecommendModules(first);
        View rate = first.findViewById(R.id.five_star_rate);
        assertEquals(View.VISIBLE, rate.getVisibility());
        long before = System.currentTimeMillis();
        // Maybe later hides the card only after a delay, hence the 2 s idle. It also moves the
        // next show time at least 86400000 ms, one day, past the click.
        first.findViewById(R.id.maybe_later).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, rate.getVisibility());
        assertTrue(FiveStarsPrefs.getNextShowTime(first) >= before + 86400000L);

        // A new screen on the same day still finds the next show time in the future and leaves the
        // card hidden.
        Activity sameDay = host();
        NotificationRecommendHelper.showRecommendModules(sameDay);
        assertEquals(View.GONE, sameDay.findViewById(R.id.five_star_rate).getVisibility());

        // Setting the next show time back to 0 makes the card due again, so the feedback button
        // can be reached.
        FiveStarsPrefs.setNextShowTime(sameDay, 0);
        Activity later = host();
        NotificationRecommendHelper.showRecommendModules(later);
        later.findViewById(R.id.five_star_feedback).performClick();
        assertEquals(ActivityFeedback.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        // Opening feedback both stores the rated state and hides the card straight away.
        assertTrue(FiveStarsPrefs.isRated(later));
        assertEquals(View.GONE, later.findViewById(R.id.five_star_rate).getVisibility());
    }

    @Test
    public void notificationTextsAreTwoVisibleLongOnesShorterFirst() {
        Context context = host();
        LinearLayout root = new LinearLayout(context);
        // The tree holds a short text, a long text that is GONE, a padded long text inside a
        // nested layout, and two more long texts at the end.
        root.addView(text(context, "short"));
        TextView hidden = text(context, "Hidden but long enough");
        hidden.setVisibility(View.GONE);
        root.addView(hidden);
        LinearLayout nested = new LinearLayout(context);
        nested.addView(text(context, "  Charging to 80%  "));
        root.addView(nested);
        root.addView(text(context, "Low power"));
        root.addView(text(context, "A third text is never read"));

        List<String> texts = new ArrayList<>();
        NotificationRecommendHelper.collectTexts(root, texts);
        // Traced through the tree: "short" is left out, the GONE view is skipped, the padded text
        // is read trimmed, and "Low power" is read. The last text is never reached because only
        // two are kept. The two come back shorter first, 9 characters before 15.
        assertEquals(Arrays.asList("Low power", "Charging to 80%"), texts);
        // A null notification gives an empty list rather than an exception.
        assertTrue(NotificationRecommendHelper.extractNotificationTexts(context, null).isEmpty());
    }
}
