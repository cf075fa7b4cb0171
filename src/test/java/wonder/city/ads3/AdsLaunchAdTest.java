/*
 * Tests LaunchAdManager, which loads the splash ad and later shows it into a combined container or
 * a Facebook card. setUp builds both views and sets the app-load ad mode to 2. load wires a
 * listener that counts onAdFailed calls, then runs the main looper so the loads finish. With a
 * served AdMob native, show returns true and the ad's title appears in combine. With nothing
 * served, show returns false, combine stays empty and onAdFailed has fired twice.
 */
package wonder.city.ads3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.ad.cache.NativeAdManager;
import wonder.city.ads.AdModePrefs;

/** The splash ad: both networks loaded at once, shown after the splash animation. */
@RunWith(RobolectricTestRunner.class)
public class AdsLaunchAdTest {
    private Activity activity;
    private FrameLayout combine;
    private ViewGroup fb;
    /**
     * Counts onAdFailed calls; JUnit builds a new test instance per test, so it starts at zero
     * each time.
     */
    private int failures;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        combine = new FrameLayout(activity);
        fb = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.wc_fb_ad_card, null);
        AdModePrefs.setAppLoadAdMode(activity, 2);
    }

    @After
    public void tearDown() {
        AdLoader.serveTestAd(null, null, null);
        com.facebook.ads.NativeAd.serveTestAd(null, null, null);
        NativeAdManager.loadedAds.clear();
    }

    private LaunchAdManager load() {
        LaunchAdManager manager = new LaunchAdManager(activity, new LaunchAdManager.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailed() {
                failures++;
            }
        });
        manager.load();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void loadedSplashAdIsShown() {
        AdLoader.serveTestAd("Game Booster", "Faster games", "Play");
        LaunchAdManager manager = load();

        assertTrue(manager.show(activity, combine, fb));
        assertEquals(View.VISIBLE, combine.getVisibility());
        assertEquals("Game Booster", ((TextView) combine.findViewById(R.id.ad_title)).getText().toString());
        manager.destroy();
    }

    @Test
    public void withNoFillTheSplashGoesOn() {
        LaunchAdManager manager = load();

        assertFalse(manager.show(activity, combine, fb));
        // Two failures, one for each of the two networks loaded at once, since neither fills.
        assertEquals(2, failures);
        assertEquals(0, combine.getChildCount());
        manager.destroy();
    }
}
