/*
 * Checks that ResourceStringLoader looks up a string by name through the package and activity it
 * is given, here the launcher ActivitySplash. The lookup must return the same text as
 * R.string.app_name, and a name that does not exist must give null.
 */
package smart.cleaner.booster.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own resources, as aapt built them, are what Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
public class ResourceStringLoaderTest {

    private static final String SPLASH = "smart.cleaner.booster.clean.battery.security.cooler.ActivitySplash";

    @Test
    public void readsTheAppsStringsThroughTheLauncherActivity() {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        assertEquals(context.getString(smart.cleaner.booster.clean.battery.fchatnet.cooler.R.string.app_name),
                ResourceStringLoader.getActivityStringResource(context, pkg, SPLASH, "app_name"));
        assertNull(ResourceStringLoader.getActivityStringResource(context, pkg, SPLASH, "no_such_string"));
    }
}
