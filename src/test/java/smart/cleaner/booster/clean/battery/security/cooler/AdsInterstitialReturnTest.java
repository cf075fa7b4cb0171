/*
 * Checks that ActivityCleanResult1 holds back its result view while an interstitial covers the end
 * of the success tick, and shows it once the user returns. It also checks that with no
 * interstitial the result simply follows the tick. finishTick() builds the screen, gives it window
 * focus and draws the tick view again and again to reach the end of its animation. The
 * interstitial case first applies a config that maps placement 1001 to a unit and preloads one
 * interstitial into the static cache that tearDown later clears.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.adcache.ConfigSync;
import wonder.city.ads.AdTagRegistry;
import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads2.InterstitialCache;

/** The boost result: an interstitial shown when the tick ends, then the result once the user is back. */
@RunWith(RobolectricTestRunner.class)
public class AdsInterstitialReturnTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        InterstitialAd.serveTestAd(false);
        InterstitialCache.cache.clear();
        AdTagRegistry.clearTags();
    }

    private ActivityController<ActivityCleanResult1> finishTick() {
        ActivityController<ActivityCleanResult1> controller = Robolectric.buildActivity(ActivityCleanResult1.class).setup();
        // Robolectric's setup() does not deliver window focus, so it is sent by hand before the
        // tick is drawn.
        controller.get().onWindowFocusChanged(true);
        View tick = controller.get().findViewById(R.id.success_tick_hook);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Each draw onto the offscreen 200x200 canvas advances the tick view; 400 draws are taken
        // as enough to reach its end.
        for (int i = 0; i < 400; i++) tick.draw(canvas);
        return controller;
    }

    @Test
    public void afterTheShownInterstitialTheResultComesBack() throws Exception {
        ConfigSync.apply(app, "{\"sfplc\":{\"1001\":{\"cpmUnit\":\"unit_boost_cpm\"}}}");
        InterstitialAd.serveTestAd(true);
        AdPreloader.preload(app, 1001, 1001, 12610);
        shadowOf(Looper.getMainLooper()).idle();
        // One cached interstitial proves the preload worked; without this check, the empty cache
        // after the tick would prove nothing.
        assertEquals(1, InterstitialCache.cache.size());

        ActivityController<ActivityCleanResult1> controller = finishTick();
        // The cache is empty right after the tick, which shows that the end of the tick took the
        // interstitial.
        assertTrue(InterstitialCache.cache.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later the result is still hidden, because the interstitial counts as on screen.
        assertEquals(View.GONE, controller.get().findViewById(R.id.result).getVisibility());

        // Pausing and resuming plays the user's return from the interstitial; 600 ms later the
        // result must be visible.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.result).getVisibility());
    }

    @Test
    public void withNoInterstitialTheResultFollowsTheTick() {
        ActivityController<ActivityCleanResult1> controller = finishTick();
        // With no interstitial in the cache, the same 600 ms after the tick is enough for the
        // result to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.result).getVisibility());
    }
}
