/*
 * Sets up ActivityNotiRecommend with no cached ad and expects it to have called finish during
 * setup, so it is already finishing when the test reads it.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recommendation popup hosts a cached Facebook ad; with none it closes at once. */
@RunWith(RobolectricTestRunner.class)
public class AdsNotiRecommendTest {

    @Test
    public void withNoCachedAdThePopupCloses() {
        ActivityNotiRecommend popup = Robolectric.buildActivity(ActivityNotiRecommend.class).setup().get();
        assertTrue(popup.isFinishing());
    }
}
