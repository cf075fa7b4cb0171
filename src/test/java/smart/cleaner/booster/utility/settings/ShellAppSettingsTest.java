/*
 * Checks the timing rules in AppSettings against direct preference writes. The notification gate
 * combines a delay after first launch with a repeat interval after the last notification shown.
 * The config-request gate is due until a request time is recorded, and is due again once the
 * interval is zero. It also checks that the remove-ads show time set through AppSettings is what
 * BatteryUtil reads back in days.
 */
package smart.cleaner.booster.utility.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.battery.BatteryUtil;

/** Rules of the settings the server config sets and the app reads. */
@RunWith(RobolectricTestRunner.class)
public class ShellAppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void boosterNotificationsWaitForTheFirstDelayAndThenTheInterval() {
        assertTrue("no delay set: the first notification may show", AppSettings.isNotificationEnabled(context));
        AppSettings.setFirstNotifyCpuCool(context, 3600);
        assertFalse("within an hour of the first launch", AppSettings.isNotificationEnabled(context));

        AppSettings.setFirstNotifyCpuCool(context, 1);
        // Backdating first_launch_time in spadat by 5000 ms puts the launch past the 1 second
        // first delay.
        context.getSharedPreferences("spadat", Context.MODE_PRIVATE).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - 5000).commit();
        assertTrue(AppSettings.isNotificationEnabled(context));
        AppSettings.markNotificationShown(context);
        assertFalse("just shown", AppSettings.isNotificationEnabled(context));
        // With a zero interval, the notification just shown no longer blocks the next one.
        AppSettings.setNotifyCpuCool(context, 0);
        assertTrue(AppSettings.isNotificationEnabled(context));
    }

    @Test
    public void configRequestIsDueAfterItsIntervalAndTheRemoveAdsTimeReachesTheBatteryScreen() {
        assertTrue(AppSettings.isConfigRequestDue(context));
        AppSettings.setConfigRequestTime(context);
        assertFalse(AppSettings.isConfigRequestDue(context));
        AppSettings.setConfigRequestInterval(context, 0);
        assertTrue(AppSettings.isConfigRequestDue(context));

        AppSettings.setBatteryLockerRemoveAdsShowTime(context, 3 * 86400);
        // 3 * 86400 is 259200, three days counted in seconds, and getDaysSinceRemoveAds reads it
        // back as 3.
        assertEquals(3, BatteryUtil.getDaysSinceRemoveAds(context));
    }
}
