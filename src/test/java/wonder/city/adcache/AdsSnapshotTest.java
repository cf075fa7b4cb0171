/*
 * Drives a Facebook native preload, waits for the snapshot file it writes into the app's files
 * directory, and reads the texts back through AdSnapshot. It then checks that AdPlacementManager
 * shows those texts in the waterfall card. tearDown resets the served test ad and clears the
 * static loaded-ad cache and tag registry, so neither carries into other tests.
 */
package wonder.city.adcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.ad.cache.NativeAdManager;
import wonder.city.ads.AdTagRegistry;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.ads3.FacebookAdPreloader;

/** The Facebook preload that keeps a snapshot of the ad, shown on the clean result. */
@RunWith(RobolectricTestRunner.class)
public class AdsSnapshotTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        NativeAd.serveTestAd(null, null, null);
        NativeAdManager.loadedAds.clear();
        AdTagRegistry.clearTags();
    }

    @Test
    public void preloadedFacebookAdIsShownWithItsSnapshotTexts() throws Exception {
        NativeAd.serveTestAd("Battery Doctor", "Longer battery life", "Try");
        FacebookAdPreloader.preload(app);
        // Running the main looper's queued tasks delivers the ad-load callbacks that lead to the
        // snapshot being written.
        shadowOf(Looper.getMainLooper()).idle();
        // appendPackageName turns the base name into the real file name, so the test builds the
        // name the same way to find the file.
        String name = AdSnapshot.appendPackageName(app, "fadcra_2017");
        File file = new File(app.getFilesDir(), name);
        // Polls up to five seconds (100 tries of 50 ms) for the file to appear; the extra 100 ms
        // sleep leaves time for the write to finish after the file first exists.
        for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(50);
        Thread.sleep(100);

        AdSnapshot snapshot = new AdSnapshot().loadFromFile(app, name);
        assertEquals("Battery Doctor", snapshot.title);
        assertEquals("Longer battery life", snapshot.subtitle);
        assertEquals("Try", snapshot.callToAction);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ViewGroup waterfall = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.wc_fb_ad_card, null);
        // The asserts below expect the snapshot texts inside the waterfall card and at least one
        // view added to ad_choice_container.
        new AdPlacementManager().showCommonAd(activity, parent, waterfall);

        assertEquals(View.VISIBLE, waterfall.getVisibility());
        assertEquals("Battery Doctor", ((TextView) waterfall.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Longer battery life", ((TextView) waterfall.findViewById(R.id.ad_description)).getText().toString());
        assertTrue(((ViewGroup) waterfall.findViewById(R.id.ad_choice_container)).getChildCount() > 0);
    }
}
