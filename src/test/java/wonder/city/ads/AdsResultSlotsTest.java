/*
 * Checks how NativeAdLoader.insertAdContainers adds ad slots to a vertical list of three plain
 * TextViews, found by R.id.content_result, and what each slot shows. With no fill, every added
 * slot stays GONE. With a served live native and a house ad stored under sfras in snmad, the last
 * slot shows the house ad and exactly one middle slot shows the live ad. The top slot stays GONE
 * because no native was cached. tearDown clears the served ad and the static native cache.
 */
package wonder.city.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

/** The three ad slots a result list gets: cached native on top, live native among the items, house ad last. */
@RunWith(RobolectricTestRunner.class)
public class AdsResultSlotsTest {
    private Activity activity;
    private LinearLayout list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new LinearLayout(activity);
        list.setId(R.id.content_result);
        list.setOrientation(LinearLayout.VERTICAL);
        // The three TextViews are the result items, so every non-TextView child the loader adds is
        // an ad slot.
        for (int i = 0; i < 3; i++) list.addView(new TextView(activity));
        activity.setContentView(list);
    }

    @After
    public void tearDown() {
        AdLoader.serveTestAd(null, null, null);
        wonder.city.ads2.NativeAdLoader.nativeCache.clear();
    }

    private NativeAdLoader insert() {
        NativeAdLoader slots = new NativeAdLoader();
        slots.insertAdContainers(activity, R.id.content_result, 1);
        // Advancing the main looper by one second lets the posted loads and their callbacks run
        // before any assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return slots;
    }

    @Test
    public void withNoFillAndNoHouseAdsTheSlotsStayHidden() {
        NativeAdLoader slots = insert();

        // Three items plus three slots: one on top, one among the items and one last.
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (!(child instanceof TextView)) assertEquals(View.GONE, child.getVisibility());
        }
        slots.release();
    }

    @Test
    public void liveNativeAndHouseAdFillTheirSlots() {
        AdLoader.serveTestAd("Flashlight", "Bright light", "Open");
        // The house ad needs only name and pname here; toJsonString writes the list in the form
        // the slot reads back from snmad.
        AdItem houseAd = AdItem.parseItem("{\"name\":\"Photo Vault\",\"pname\":\"com.example.vault\"}");
        activity.getSharedPreferences("snmad", 0).edit()
                .putString("sfras", AdItem.toJsonString(java.util.Collections.singletonList(houseAd))).commit();
        NativeAdLoader slots = insert();

        ViewGroup top = (ViewGroup) list.getChildAt(0);
        ViewGroup last = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, last.getVisibility());
        assertEquals("Photo Vault", ((TextView) last.findViewById(R.id.ad_title)).getText().toString());
        int shown = 0;
        // Only middle indices are scanned, skipping the top and last slots, so the count covers
        // just the live native slot.
        for (int i = 1; i < list.getChildCount() - 1; i++) {
            View child = list.getChildAt(i);
            if (!(child instanceof TextView) && child.getVisibility() == View.VISIBLE) {
                assertEquals("Flashlight", ((TextView) child.findViewById(R.id.ad_title)).getText().toString());
                shown++;
            }
        }
        assertEquals(1, shown);
        slots.release();
    }
}
