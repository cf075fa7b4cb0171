/*
 * Drives ActivityFullScreenAdResult through its three outcomes and checks which containers end up
 * visible. Each test opens the screen through open(), which runs the full setup, so the screen has
 * already picked its branch when the assertions run. The first test loads an ad before opening the
 * screen. The other two load none. One of them also turns smart charging on and stores a house ad
 * list first. tearDown resets the static ad state after every test, so an ad loaded in one test
 * cannot reach the next.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.mellador.charger.util.SmartChargingUtil;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.ads.AdCounter;
import wonder.city.ads.AdItem;
import wonder.city.ads.AdTagRegistry;
import wonder.city.ads3.AdRequestController;

/** The full-screen result after a memory boost: the ad, else the battery-lock card, else the no-ad module. */
@RunWith(RobolectricTestRunner.class)
public class AdsFullScreenResultTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The ad loader, the native cache and the tag registry are reached statically and live across
     * tests, so each is reset after every test.
     */
    @After
    public void tearDown() {
        AdLoader.serveTestAd(null, null, null);
        wonder.city.ads2.NativeAdLoader.nativeCache.clear();
        AdTagRegistry.clearTags();
    }

    private ActivityController<ActivityFullScreenAdResult> open() {
        // ext_r_p_t is set to 1, the same value that BoostMemBoostTest expects in the intent the
        // quick boost sends to this screen, so these tests follow the path a boost takes.
        Intent intent = new Intent(app, ActivityFullScreenAdResult.class).putExtra("ext_r_p_t", 1);
        return Robolectric.buildActivity(ActivityFullScreenAdResult.class, intent).setup();
    }

    @Test
    public void theBoostsPreloadedAdIsShownAndReleasedOnDestroy() {
        AdLoader.serveTestAd("Fast Cleaner", "Frees memory in one tap", "Install");
        AdRequestController.loadAdsByTypeAndMode(app, 1, 4900);
        // idle() runs the main looper's queued work, so the preloaded ad is in place before the
        // screen is set up; without it the screen would find no ad and take the fallback.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<ActivityFullScreenAdResult> controller = open();
        ActivityFullScreenAdResult screen = controller.get();
        FrameLayout combine = (FrameLayout) screen.findViewById(R.id.combineAdContainer);
        assertEquals(View.VISIBLE, combine.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.close).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.no_ad_result_module).getVisibility());
        // The ad view is expected as the first child of combineAdContainer; if another view came
        // first the cast would fail the test.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) combine.getChildAt(0);
        assertEquals("Fast Cleaner", ((TextView) adView.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Install", ((TextView) adView.findViewById(R.id.ad_install)).getText().toString());

        // Running the lifecycle through destroy checks that the screen releases the native ad: the
        // view must hold no ad afterwards.
        controller.pause().stop().destroy();
        assertNull(adView.getNativeAd());
    }

    @Test
    public void withNoAdTheBatteryLockCardTurnsTheLockOn() {
        // No ad is served and nothing here enables smart charging, so the screen should fall back
        // to the battery-lock card.
        ActivityFullScreenAdResult screen = open().get();

        assertEquals(View.GONE, screen.findViewById(R.id.combineAdContainer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.batteryLockRec).getVisibility());
        // One click on the card's OK button must both enable smart charging and finish the screen.
        screen.findViewById(R.id.charge_ok_btn).performClick();
        assertTrue(SmartChargingUtil.isEnabled(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTheLockOnTheNoAdModuleRecommendsAnAppAndBackGoesHome() {
        // With smart charging already on, the lock card has nothing to offer, so the screen moves
        // on to the no-ad module.
        SmartChargingUtil.enable(app);
        // The house ad list is written to preferences file snmad under key sfras with commit(),
        // which writes synchronously, so the list is stored before the screen opens.
        AdItem houseAd = AdItem.parseItem("{\"name\":\"Photo Vault\",\"pname\":\"com.example.vault\"}");
        app.getSharedPreferences("snmad", 0).edit()
                .putString("sfras", AdItem.toJsonString(Collections.singletonList(houseAd))).commit();
        ActivityFullScreenAdResult screen = open().get();

        assertEquals(View.GONE, screen.findViewById(R.id.batteryLockRec).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_ad_result_module).getVisibility());
        View recommended = screen.findViewById(R.id.recommendApp);
        assertEquals(View.VISIBLE, recommended.getVisibility());
        assertEquals("Photo Vault", ((TextView) recommended.findViewById(R.id.ad_title)).getText().toString());

        screen.findViewById(R.id.back).performClick();
        // Back must reopen NewMainActivity with clear-top and single-top, so an existing main
        // screen is reused rather than stacked.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        // AdCounter.count is a static field read after the whole flow, and the test pins it at 4.
        assertEquals(4, AdCounter.count);
    }
}
