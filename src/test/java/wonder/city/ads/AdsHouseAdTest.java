/*
 * Tests the house-ad path. AdRepository fetches a JSON list from the URL stored under raUrl1 in
 * snadru and saves it, and AdRenderer turns a saved entry into a recommended-app card whose
 * install button opens the store. Each test gets its own server on a free port. The refresh
 * throttle is kept in spadat under r_a_l_req_time, which one test resets to force a second
 * request. Other tests cover the first-show delay, a null list entry and a layout that lacks most
 * ad views.
 */
package wonder.city.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import standin.server.AppServerStandIn;

/** House ads fetched from the app's server and shown as recommended-app cards. */
@RunWith(RobolectricTestRunner.class)
public class AdsHouseAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new AppServerStandIn(0).start();
        app.getSharedPreferences("snadru", 0).edit().putString("raUrl1", server.getUrl() + "/ads").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one ad entry as JSON with empty icon and banner URLs; the description is always the
     * name plus " for your phone", which the card assert relies on.
     */
    private static String ad(String name, String pkg, String action) {
        return "{\"name\":\"" + name + "\",\"pname\":\"" + pkg + "\",\"description\":\"" + name
                + " for your phone\",\"iconUrl\":\"\",\"bannerUrl\":\"\",\"actionName\":\"" + action + "\",\"type\":1}";
    }

    private void fetch() throws InterruptedException {
        AdRepository repository = new AdRepository(app);
        repository.refresh();
        // ready is polled for up to ten seconds (200 tries of 50 ms), and the assert fails the
        // test if the fetch never finished.
        for (int i = 0; i < 200 && !repository.ready; i++) Thread.sleep(50);
        assertTrue(repository.ready);
    }

    @Test
    public void houseAdsFromTheServerBecomeARecommendedAppCard() throws Exception {
        server.addAd(ad("Photo Vault", "com.example.vault", "Get"));
        // The app's own package counts as installed and is never recommended.
        server.addAd(ad("Self", app.getPackageName(), "Open"));
        fetch();
        assertEquals(1, server.received("/ads").size());
        // Both entries are saved; the app's own entry is only left out of what is shown.
        assertEquals(2, AdRepository.loadSavedAds(app).size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        new AdRenderer().inflateAd(activity, container, R.layout.wc_common_ad_container);

        assertEquals("Photo Vault", ((TextView) container.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Photo Vault for your phone", ((TextView) container.findViewById(R.id.ad_description)).getText().toString());
        assertEquals("Get", ((TextView) container.findViewById(R.id.ad_install)).getText().toString());
        // ad() always sends an empty iconUrl, and the icon view is expected to end up GONE.
        assertEquals(View.GONE, container.findViewById(R.id.ad_icon).getVisibility());

        container.findViewById(R.id.ad_install).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The referrer value is URL-encoded, so the equals sign after utm_source appears as %3D.
        assertEquals("market://details?id=com.example.vault&referrer=utm_source%3D" + app.getPackageName(),
                store.getDataString());
    }

    @Test
    public void anEmptyReplyKeepsTheSavedAdsAndTheRequestWaitsForItsInterval() throws Exception {
        server.addAd(ad("Photo Vault", "com.example.vault", "Get"));
        fetch();
        // A new server on a new port has no recorded requests and no ads, so its reply is empty
        // and requests to it are counted from zero.
        server.stop();
        server = new AppServerStandIn(0).start();
        app.getSharedPreferences("snadru", 0).edit().putString("raUrl1", server.getUrl() + "/ads").commit();

        // Within the 6 h interval nothing is asked.
        new AdRepository(app).refresh();
        // When nothing is requested there is no flag to wait on, so a fixed 300 ms pause gives a
        // wrongly sent request time to arrive.
        Thread.sleep(300);
        assertEquals(0, server.received("/ads").size());

        // Setting r_a_l_req_time to -1 puts the last request far in the past, so the interval has
        // passed.
        app.getSharedPreferences("spadat", 0).edit().putLong("r_a_l_req_time", -1).commit();
        fetch();
        assertEquals(1, server.received("/ads").size());
        // The empty reply from the new server did not overwrite the saved list.
        assertEquals("Photo Vault", AdRepository.loadSavedAds(app).get(0).title);
    }

    @Test
    public void noCardBeforeTheServersFirstShowDelay() throws Exception {
        server.addAd(ad("Photo Vault", "com.example.vault", "Get"));
        fetch();
        // With 3600 set as the first-show delay and getFirstLaunchTime called before rendering,
        // the renderer adds nothing to the container.
        AdPrefs.setRewardAdFirstTime(app, 3600);
        AdPrefs.getFirstLaunchTime(app);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        new AdRenderer().inflateAd(activity, container, R.layout.wc_common_ad_container);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aNullEntryInTheServersListIsSkipped() throws Exception {
        server.addAd(ad("Photo Vault", "com.example.vault", "Get"));
        // The literal null is added as a list element; parsing drops it and keeps the one real ad.
        server.addAd("null");
        fetch();
        assertEquals(1, AdRepository.loadSavedAds(app).size());
    }

    @Test
    public void aLayoutWithoutAttributionViewStillShowsTheAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        FrameLayout adView = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setId(R.id.ad_title);
        adView.addView(title);
        AdItem item = new AdItem();
        item.title = "Photo Vault";
        // adView holds only an ad_title TextView; bindAd still sets the title and adds adView as
        // the container's first child.
        new AdRenderer().bindAd(activity, container, adView, item);
        assertEquals("Photo Vault", title.getText().toString());
        assertEquals(adView, container.getChildAt(0));
    }
}
