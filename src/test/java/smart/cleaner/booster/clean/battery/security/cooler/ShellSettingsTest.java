/*
 * Builds ActivitySettings twice to show that taps on the notification and smart-charging rows are
 * stored and reread by a new screen. shown() maps each switch image back to the drawable resource
 * it was created from, so on and off can be compared as ids. Turning the fixed notification off
 * stops FixedNotificationService, and turning it back on starts it again.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import com.mellador.charger.util.SmartChargingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.FixedNotificationService;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;

/** The settings switches are stored and shown again by the next settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ShellSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ActivitySettings open() {
        return Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    private static int shown(ActivitySettings activity, int id) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from; this
        // relies on the image being set from a resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void togglesPersistAcrossScreens() {
        ActivitySettings activity = open();
        // Defaults on a fresh install: the fixed notification is on and smart charging is off.
        assertEquals(R.drawable.switch_on_setting, shown(activity, R.id.img_setting_notification_toggle));
        assertEquals(R.drawable.switch_off_setting, shown(activity, R.id.img_setting_smart_charging));

        // The rows are clicked, not the images, so the rows hold the toggle handlers.
        activity.findViewById(R.id.setting_notification_toggle).performClick();
        activity.findViewById(R.id.setting_smart_charging).performClick();
        assertFalse(SharedPrefsStore.getFixedNotifOption(context));
        assertTrue(SmartChargingUtil.isEnabled(context));
        // Turning the fixed notification off stops its service.
        assertEquals(FixedNotificationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        // A new screen reads the stored values, so its images show the flipped states.
        ActivitySettings again = open();
        assertEquals(R.drawable.switch_off_setting, shown(again, R.id.img_setting_notification_toggle));
        assertEquals(R.drawable.switch_on_setting, shown(again, R.id.img_setting_smart_charging));

        again.findViewById(R.id.setting_notification_toggle).performClick();
        again.findViewById(R.id.setting_smart_charging).performClick();
        assertTrue(SharedPrefsStore.getFixedNotifOption(context));
        assertFalse("a second tap turns smart charging off again", SmartChargingUtil.isEnabled(context));
        // Turning the notification back on starts the service again.
        assertEquals(FixedNotificationService.class.getName(),
                shadowOf(again).getNextStartedService().getComponent().getClassName());
    }
}
