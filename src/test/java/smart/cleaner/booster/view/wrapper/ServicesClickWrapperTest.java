/*
 * Checks that ParcelableClickWrapper and ViewClickWrapper, each built from a tag and an inner
 * listener, pass the clicked view, and for the parcelable one the same Bundle, through to that
 * listener.
 */
package smart.cleaner.booster.view.wrapper;

import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.view.listener.OnParcelableClickListener;
import smart.cleaner.booster.view.listener.OnViewClickListener;

@RunWith(RobolectricTestRunner.class)
public class ServicesClickWrapperTest {

    @Test
    public void wrappersHandOnTheClickWithWhatTheyReceived() {
        View view = new View(RuntimeEnvironment.getApplication());
        Bundle extra = new Bundle();
        // Slots 0 and 1 catch the parcelable listener's arguments and slot 2 the view listener's;
        // assertSame checks that they are the very same objects, not just equal ones.
        Object[] got = new Object[3];
        OnParcelableClickListener inner = (v, p) -> { got[0] = v; got[1] = p; };
        new ParcelableClickWrapper("tag", inner).onClick(view, extra);
        assertSame(view, got[0]);
        assertSame(extra, got[1]);

        OnViewClickListener dismiss = v -> got[2] = v;
        new ViewClickWrapper("tag", dismiss).onClick(view);
        assertSame(view, got[2]);
    }
}
