/*
 * Covers interstitial preloading and showing. remoteConfig feeds ConfigSync.apply a JSON object
 * whose sfplc maps placement ids to unit and pid ids. AdPreloader.preload then fills
 * InterstitialCache, keyed by AdMob unit, or InterstitialAdCache for Facebook.
 * InterstitialAdLoader.loadWithPlacement shows a cached ad and returns whether it did. The static
 * caches and tag registry are cleared before each test and the served test ads switched off after,
 * so no ad carries over between tests.
 */
package wonder.city.ads3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wonder.city.ad.cache.InterstitialAdCache;
import wonder.city.adcache.ConfigSync;
import wonder.city.ads.AdModePrefs;
import wonder.city.ads.AdTagRegistry;
import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads2.InterstitialCache;

/** Interstitials preloaded for a placement config and shown when a task ends. */
@RunWith(RobolectricTestRunner.class)
public class AdsInterstitialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        InterstitialCache.cache.clear();
        InterstitialAdCache.interstitialAds.clear();
        AdTagRegistry.clearTags();
    }

    @After
    public void tearDown() {
        InterstitialAd.serveTestAd(false);
        com.facebook.ads.InterstitialAd.serveTestAd(false);
    }

    private void remoteConfig(String placements) throws Exception {
        // sfadmd is set to 4660 as well, which the Facebook test expects AdModePrefs.getAdMode to
        // return.
        ConfigSync.apply(app, "{\"sfadmd\":4660,\"sfplc\":" + placements + "}");
    }

    @Test
    public void preloadedInterstitialIsShownOnceWhenTheTaskEnds() throws Exception {
        remoteConfig("{\"1001\":{\"cpmUnit\":\"unit_boost_cpm\",\"fillUnit\":\"unit_boost_fill\"}}");
        InterstitialAd.serveTestAd(true);
        AdPreloader.preload(app, 1001, 1001, 12610);
        shadowOf(Looper.getMainLooper()).idle();
        // The cached entry is keyed by the cpmUnit from the config, unit_boost_cpm.
        assertTrue(InterstitialCache.cache.containsKey("unit_boost_cpm"));

        assertTrue(new InterstitialAdLoader().loadWithPlacement(app, 1001, 1001));
        shadowOf(Looper.getMainLooper()).idle();
        // Closed: the ad has left the cache, and the next task end shows nothing.
        assertTrue(InterstitialCache.cache.isEmpty());
        assertFalse(new InterstitialAdLoader().loadWithPlacement(app, 1001, 1001));
    }

    @Test
    public void facebookInterstitialOfTheFallbackConfigIsShown() throws Exception {
        // No 1005 config: the preload and the show both take the external 1006.
        remoteConfig("{\"1006\":{\"cpmPid\":\"pid_main_cpm\",\"fillPid\":\"pid_main_fill\"}}");
        com.facebook.ads.InterstitialAd.serveTestAd(true);
        wonder.city.ads.manager.AdPreloader.preload(app, 1005, 1006, 12610);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, InterstitialAdCache.interstitialAds.size());

        assertTrue(new InterstitialAdLoader().loadWithPlacement(app, 1005, 1006));
        // The Facebook ad leaves its cache as soon as it is shown, without idling the looper.
        assertTrue(InterstitialAdCache.interstitialAds.isEmpty());
        assertEquals(4660, AdModePrefs.getAdMode(app));
    }

    @Test
    public void withNoFillOrNoConfigNothingIsShownAndTheCallerGoesOn() throws Exception {
        // With no config applied, loadWithPlacement returns false instead of throwing, so the
        // caller can simply carry on.
        assertFalse(new InterstitialAdLoader().loadWithPlacement(app, 1002, 1002));

        // The config has units and a pid for 1002 but no test ad is served, so every load gets no
        // fill and both caches stay empty.
        remoteConfig("{\"1002\":{\"cpmPid\":\"pid_junk\",\"cpmUnit\":\"unit_junk\",\"fillUnit\":\"unit_junk_fill\"}}");
        AdPreloader.preload(app, 1002, 1002, 12610);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InterstitialCache.cache.isEmpty());
        assertTrue(InterstitialAdCache.interstitialAds.isEmpty());
        assertFalse(new InterstitialAdLoader().loadWithPlacement(app, 1002, 1002));
    }

    @Test
    public void aSecondPreloadWhileTheFirstIsPendingCachesAnAd() {
        InterstitialAd.serveTestAd(true);
        InterstitialCache loader = new InterstitialCache("unit_a", "unit_b");
        // The second call comes while the first load is still pending; after idle, unit_a's entry
        // must still hold a loaded ad.
        loader.loadAd(app);
        loader.loadAd(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InterstitialCache.cache.get("unit_a").ad != null);
    }

    @Test
    public void closingAnOldAdKeepsTheFreshAdCachedSinceIt() {
        InterstitialAd.serveTestAd(true);
        new InterstitialCache("unit_a", "unit_b").loadAd(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Handed out for showing; a fresh ad is cached while it is open, then it is closed.
        InterstitialAd shown = InterstitialCache.cache.remove("unit_a").ad;
        new InterstitialCache("unit_a", "unit_b").loadAd(app);
        shadowOf(Looper.getMainLooper()).idle();
        // show and the following idle deliver the old ad's close; showCached must still find the
        // fresh ad under unit_a afterwards.
        shown.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InterstitialCache.showCached("unit_a"));
    }
}
