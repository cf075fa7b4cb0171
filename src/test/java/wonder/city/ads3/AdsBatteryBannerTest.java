/*
 * Tests NativeAdBannerManager.showBatteryAd on the fast-charge screen. With a served AdMob native
 * it adds one NativeAppInstallAdView to the container, and a second call without the third
 * argument, made within the cooldown, adds nothing more. With nothing served it falls back to the
 * house ad stored under sfras in snmad. tearDown clears the served ad so it cannot fill other
 * tests.
 */
package wonder.city.ads3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.ads.AdItem;

/** The fast-charge screen's battery ad: AdMob cpm, then fill, then a house ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsBatteryBannerTest {

    @After
    public void tearDown() {
        AdLoader.serveTestAd(null, null, null);
    }

    @Test
    public void liveAdIsShownAndTheCooldownHoldsTheNextOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        AdLoader.serveTestAd("Charge Master", "Faster charging", "Get");

        new NativeAdBannerManager().showBatteryAd(activity, container, true);
        // idle runs the load callbacks posted to the main looper, so the container is filled
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof NativeAppInstallAdView);
        assertEquals("Charge Master", ((TextView) container.findViewById(R.id.ad_title)).getText().toString());

        // On the next resume, within the cooldown, nothing more is requested.
        new NativeAdBannerManager().showBatteryAd(activity, container);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one child: the second call neither replaced the view nor added another.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void withNoFillTheHouseAdIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only name and pname are set; the card title is taken from name.
        AdItem houseAd = AdItem.parseItem("{\"name\":\"Photo Vault\",\"pname\":\"com.example.vault\"}");
        activity.getSharedPreferences("snmad", 0).edit()
                .putString("sfras", AdItem.toJsonString(Collections.singletonList(houseAd))).commit();
        FrameLayout container = new FrameLayout(activity);

        new NativeAdBannerManager().showBatteryAd(activity, container, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Photo Vault", ((TextView) container.findViewById(R.id.ad_title)).getText().toString());
    }
}
