/*
 * Tests the native-ad cache behind the result screen. AdRequestController.loadAdsByTypeAndMode
 * preloads into the static nativeCache for AdMob and into NativeAdManager.loadedAds for Facebook.
 * AdPlacementManager.showCommonAd takes an entry out, binds it into a view added to parent and
 * hides the waterfall card, or hides both when nothing usable is cached. Further tests check the
 * age limits on cached AdMob and Facebook entries, how removeAdViews clears old ad views from a
 * container, and that loadByStrategy reports onAdFailed when nothing fills. The caches and tag
 * registry are static, so they are cleared both before and after each test.
 */
package wonder.city.ads3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.ad.cache.NativeAdManager;
import wonder.city.ads.AdTagRegistry;
import wonder.city.ads.CachedAd;
import wonder.city.ads2.NativeEntry;

/** Natives preloaded for a placement and shown from the cache on a result screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsNativeCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private FrameLayout parent;
    private ViewGroup waterfall;

    @Before
    public void setUp() {
        clearCaches();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        waterfall = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.wc_fb_ad_card, null);
    }

    @After
    public void tearDown() {
        AdLoader.serveTestAd(null, null, null);
        com.facebook.ads.NativeAd.serveTestAd(null, null, null);
        clearCaches();
    }

    private static void clearCaches() {
        wonder.city.ads2.NativeAdLoader.nativeCache.clear();
        NativeAdManager.loadedAds.clear();
        AdTagRegistry.clearTags();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void preloadedNativeIsBoundIntoTheResultLayoutAndReleased() {
        AdLoader.serveTestAd("Fast Cleaner", "Frees memory in one tap", "Install");
        AdRequestController.loadAdsByTypeAndMode(app, 1, 4900);
        // idle delivers the served AdMob native into nativeCache before showCommonAd looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        AdPlacementManager manager = new AdPlacementManager();
        manager.showCommonAd(activity, parent, waterfall);

        assertEquals(View.VISIBLE, parent.getVisibility());
        // When a cached ad is used, the waterfall card is hidden and the ad view goes into parent
        // instead.
        assertEquals(View.GONE, waterfall.getVisibility());
        NativeAppInstallAdView adView = (NativeAppInstallAdView) parent.getChildAt(0);
        assertEquals("Fast Cleaner", text(adView, R.id.ad_title));
        assertEquals("Frees memory in one tap", text(adView, R.id.ad_description));
        assertEquals("Install", text(adView, R.id.ad_install));
        // Shown once: the entry left the cache.
        assertTrue(wonder.city.ads2.NativeAdLoader.nativeCache.isEmpty());

        manager.releaseAds();
        // After releaseAds the view no longer holds its native ad, so getNativeAd returns null.
        assertNull(adView.getNativeAd());
    }

    @Test
    public void withNoFillEverySlotTakesItsNoAdPath() {
        AdRequestController.loadAdsByTypeAndMode(app, 1, 4900);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wonder.city.ads2.NativeAdLoader.nativeCache.isEmpty());
        assertTrue(NativeAdManager.loadedAds.isEmpty());

        new AdPlacementManager().showCommonAd(activity, parent, waterfall);
        assertEquals(View.GONE, parent.getVisibility());
        assertEquals(View.GONE, waterfall.getVisibility());

        // The live loader of the home screen leaves both containers hidden.
        FrameLayout combine = new FrameLayout(activity);
        combine.setVisibility(View.GONE);
        ViewGroup fb = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.wc_fb_ad_card, null);
        fb.setVisibility(View.GONE);
        // showInto loads live instead of from the cache; with nothing served, both containers keep
        // the GONE set above and nothing is added.
        NativeAdLoader.showInto(activity, combine, fb, 18, 12610);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, combine.getVisibility());
        assertEquals(View.GONE, fb.getVisibility());
        assertEquals(0, combine.getChildCount());
    }

    @Test
    public void anAdCachedLongerThanTheShowLimitIsNotShown() {
        // The entry is keyed by the string resource UnitADId3_CPM, the key showCommonAd looks up.
        String unit = app.getString(R.string.UnitADId3_CPM);
        // 3598000 ms puts the load 59 minutes 58 seconds before now, which showCommonAd already
        // rejects.
        long loadedAt = System.currentTimeMillis() - 3598000;
        wonder.city.ads2.NativeAdLoader.nativeCache.put(unit,
                new NativeEntry(loadedAt, new NativeAppInstallAd("Old", "Old", "Old")));

        new AdPlacementManager().showCommonAd(activity, parent, waterfall);

        assertEquals(View.GONE, parent.getVisibility());
        assertEquals(0, parent.getChildCount());
        // A preload refreshes the expired entry instead of keeping it.
        assertTrue(new AdRequestController(app, null, null, null, null).tryUseGsmCache(unit));
        assertFalse(wonder.city.ads2.NativeAdLoader.nativeCache.containsKey(unit));
    }

    @Test
    public void anExpiredFacebookEntryIsDestroyedAndLoadedAgain() {
        com.facebook.ads.NativeAd.serveTestAd("Old", "Old", "Old");
        com.facebook.ads.NativeAd ad = new com.facebook.ads.NativeAd(app, "pid_old");
        ad.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        shadowOf(Looper.getMainLooper()).idle();
        CachedAd entry = new CachedAd(ad);
        NativeAdManager.loadedAds.put("pid_old", entry);
        // A just-loaded entry gives false.
        assertFalse(CachedAd.isValidPlacement("pid_old"));

        // Moving loadedAt back by 3480001 ms, 58 minutes and 1 ms, flips isValidPlacement to true.
        entry.loadedAt -= 3480001;
        assertTrue(CachedAd.isValidPlacement("pid_old"));
        // tryUseFbCache removes the aged entry and destroys its ad, which then reports not loaded.
        assertTrue(new AdRequestController(app, null, null, null, null).tryUseFbCache("pid_old"));
        assertFalse(NativeAdManager.loadedAds.containsKey("pid_old"));
        assertFalse(ad.isAdLoaded());
    }

    @Test
    public void removeAdViewsRemovesBothOldAdViewsOrALoneOne() {
        FrameLayout container = new FrameLayout(activity);
        View other = new View(activity);
        container.addView(new NativeContentAdView(activity));
        container.addView(other);
        container.addView(new NativeAppInstallAdView(activity));

        // The content view is first and the install view third, with another view between them;
        // both ad views are removed and the other view stays.
        new NativeAdLoader(app, null, null, null, null).removeAdViews(container);

        assertEquals(1, container.getChildCount());
        assertEquals(other, container.getChildAt(0));

        // Second case: a lone NativeAppInstallAdView at index 0 is removed too.
        container.addView(new NativeAppInstallAdView(activity), 0);
        new NativeAdLoader(app, null, null, null, null).removeAdViews(container);
        assertEquals(1, container.getChildCount());
        assertEquals(other, container.getChildAt(0));
    }

    @Test
    public void withNoFillTheDefaultOrderEndsInOnAdFailed() {
        final boolean[] failed = {false};
        // Four ids are given and no test ad is served, so every load in the order gets no fill.
        new NativeAdLoader(app, "unit_cpm", "unit_fill", "pid_cpm", "pid_fill").loadByStrategy(app,
                new NativeAdLoader.NativeAdListener() {
                    @Override
                    public void onAdFailed() {
                        failed[0] = true;
                    }

                    @Override
                    public void onAdLoaded(Object ad, String source) {
                    }
                }, 0, false);
        // idle runs the posted load callbacks, after which the listener must have set failed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed[0]);
    }
}
