/*
 * Opens every screen that has an ad slot, with no ad set up to load, and walks each view tree to
 * confirm that nothing ad-like was attached. holdsAd searches the tree depth first and stops at
 * the first match. The test sends one sticky battery broadcast, then sets up each activity in
 * turn. It lets five seconds of main-looper time pass for delayed loads, and fails with the name
 * of any screen that shows an ad.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mellador.charger.util.ActivityChargeReport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

/** With the ad stand-ins' default "no fill", every screen with an ad slot opens and shows no ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsNoFillScreensTest {

    /** An AdMob ad view, or a Facebook or house ad card that is shown. */
    private static boolean holdsAd(View view) {
        // The two native ad view classes count anywhere in the tree, whether or not they are
        // visible.
        if (view instanceof NativeAppInstallAdView || view instanceof NativeContentAdView) return true;
        // A view with the ad_title id counts only if isShown() is true, which needs the view and
        // all its ancestors to be visible; a card that is inflated but hidden does not fail the
        // test.
        if (view.getId() == R.id.ad_title && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holdsAd(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Test
    public void everyAdSlotTakesItsNoAdPath() {
        Class<?>[] screens = {ActivityCleanResult.class, ActivityCPUCoolResult.class, ActivityBSaveResult.class,
                ActivityRemoveApkResult.class, ActivityInstallJunkClean.class, ActivityNotiCleanResult.class,
                NewMainActivity.class, OptimizeActivity.class, ActivityNotifToggleSetting.class,
                ActivityFastCharge.class, ActivityChargeReport.class};
        // The charge screens read the battery state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            // Five seconds of looper time lets posted ad requests and their timeouts run before
            // the tree is searched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            View root = activity.getWindow().getDecorView();
            // The screen's simple class name is the failure message, so a failing run names the
            // screen with the ad.
            assertFalse(screen.getSimpleName(), holdsAd(root));
        }
    }
}
