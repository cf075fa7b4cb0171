/*
 * Drives the splash, home and offer screens under Robolectric's paused main looper, advancing its
 * clock with idle() so timers and posted tasks run. The title lists drawn from the home grid,
 * tools list and drawer decide which entries are expected, and they also supply the positions that
 * click() taps. click() first drains earlier started intents, so each returned intent belongs to
 * that one tap. App state changed by one step, such as smart charging, the rated flag and pinned
 * shortcuts, persists within a test and is read by the next screen built.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellador.charger.util.SmartChargingUtil;
import com.wondercity.giftbox.ActivityLoadingGift;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activity.fivestars.FiveStarsPrefs;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.ToolItem;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.custom.navigation.NavItem;

/** The start: splash to the home screen, and every home entry to the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class ShellHomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static NewMainActivity home() {
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    /**
     * Reads title resource ids in adapter order, skipping anything that is neither a ToolItem nor
     * a NavItem. An index in this list equals an adapter position only when no skipped items come
     * first, which the tools-list clicks rely on.
     */
    private static List<Integer> titles(AdapterView<?> list) {
        List<Integer> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ToolItem) {
                titles.add(((ToolItem) item).getTitle());
            } else if (item instanceof NavItem) {
                titles.add(((NavItem) item).titleRes);
            }
        }
        return titles;
    }

    /** Clicks the entry and returns the screen it started (null if none). */
    private static Intent click(Activity activity, AdapterView<?> list, int position) {
        // The empty loop consumes every intent queued by earlier steps, so the intent returned
        // below can only come from this click.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        // A fresh item view is built from the adapter, because the list may not have laid out a
        // child for this position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        // 10 ms of looper time lets any work the click handler posted run before the started
        // intent is read.
        idle(10);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Compares the explicit component's class name. An intent without a component, such as the
     * share chooser, would throw here, so that case checks actions instead.
     */
    private static void assertScreen(Class<?> screen, Intent intent) {
        assertNotNull("nothing started for " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void splashReachesTheHomeScreenFilledFromTheAppsState() {
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Right after setup nothing has been started yet; the 4300 ms idle below runs the splash
        // past its timer.
        assertNull("the splash waits for its timer", shadowOf(splash).getNextStartedActivity());
        idle(4300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertScreen(NewMainActivity.class, next);
        assertTrue(splash.isFinishing());

        // Home is built from the splash's own intent, so any extras it set reach the screen.
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        AdapterView<?> grid = home.findViewById(R.id.gv_function);
        // The grid holds exactly these three entries in this order, which fixes positions 0 to 2
        // used by the click test.
        assertEquals(List.of(R.string.junk_cleaner, R.string.cpu_cooler, R.string.battery_saver), titles(grid));
        List<Integer> tools = titles((AdapterView<?>) home.findViewById(R.id.lv_main_tools));
        // With smart charging off, big files is second to last and the smart-charging offer is
        // last.
        assertEquals(R.string.big_files, (int) tools.get(tools.size() - 2));
        assertEquals("smart charging is offered while it is off", R.string.smart_charging, (int) tools.get(tools.size() - 1));
        // The notification cleaner entry is present exactly when NotifCleanerHelper reports
        // support.
        assertEquals(NotifCleanerHelper.isSupported(context), tools.contains(R.string.notif_clean_title));
        List<Integer> drawer = titles((AdapterView<?>) home.findViewById(R.id.drawer_list));
        assertTrue(drawer.contains(R.string.five_star_rate));
        assertTrue(drawer.containsAll(List.of(R.string.big_files, R.string.popup_menu_shotcut, R.string.popup_menu_feedback,
                R.string.settings, R.string.popup_menu_share_me, R.string.popup_menu_privacy)));
        // Waits up to 50 steps of 20 ms, one second of looper time, for the RAM text to end with
        // the ram_default suffix. It then requires digits in front of that suffix.
        for (int i = 0; i < 50 && !((TextView) home.findViewById(R.id.tv_ram)).getText().toString().endsWith(
                context.getString(R.string.ram_default)); i++) {
            idle(20);
        }
        assertTrue(((TextView) home.findViewById(R.id.tv_ram)).getText().toString().matches("\\d+" + context.getString(R.string.ram_default).replace("%", "%")));

        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        // One pinned shortcut reopens ActivitySplash with the "entryshortcutaction" action; the
        // assertion further down shows that a second home screen adds none.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        Intent shortcut = shortcuts.getPinnedShortcuts().get(0).getIntent();
        assertEquals(ActivitySplash.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("entryshortcutaction", shortcut.getAction());

        // Smart charging on and the app rated: the next home screen offers neither.
        SmartChargingUtil.enable(context);
        FiveStarsPrefs.setRated(context, true);
        NewMainActivity again = home();
        assertFalse(titles((AdapterView<?>) again.findViewById(R.id.lv_main_tools)).contains(R.string.smart_charging));
        assertFalse(titles((AdapterView<?>) again.findViewById(R.id.drawer_list)).contains(R.string.five_star_rate));
        assertEquals("the shortcut is made once", 1, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnlyOnASecondPress() {
        NewMainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.main_drawer_layout);
        // Opening without animation makes the drawer count as open at once, with no idling.
        drawer.openDrawer(Gravity.END, false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // true means the press was consumed; the drawer takes it, so no exit toast appears.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNull("the open drawer takes the press", ShadowToast.getLatestToast());
        assertFalse(home.isFinishing());
        drawer.closeDrawer(Gravity.END, false);

        // With the drawer closed, the first press only toasts and the second finishes. No idle
        // runs between the presses, so both land before any timer could expire.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(context.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFreshInstallIsOfferedSmartChargingFirstAndBackIsSwallowed() {
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash consumes back and returns true, yet its timer still moves on to the next
        // screen below.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(4300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertScreen(PreGuideSeparateActivity.class, next);
        // The offer is started with extra_p_g 2; the -1 default makes a missing extra fail.
        assertEquals(2, next.getIntExtra("extra_p_g", -1));

        Activity guide = Robolectric.buildActivity(PreGuideSeparateActivity.class, next).setup().get();
        // Taking the offer both turns smart charging on and continues to the home screen.
        guide.findViewById(R.id.action_btn).performClick();
        assertTrue(SmartChargingUtil.isEnabled(context));
        assertScreen(NewMainActivity.class, shadowOf(guide).getNextStartedActivity());

        // Once the offer has been taken, a later splash goes straight home.
        splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        idle(4300);
        assertScreen(NewMainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void everyGridToolAndDrawerEntryStartsTheScreenItNames() {
        NewMainActivity home = home();
        AdapterView<?> grid = home.findViewById(R.id.gv_function);
        assertScreen(ActivityJunkCleaner.class, click(home, grid, 0));
        Intent cpu = click(home, grid, 1);
        assertScreen(ActivityCpuAnalyse.class, cpu);
        // The extra must be present and false, because the default of true would make a missing
        // extra fail.
        assertFalse(cpu.getBooleanExtra("extra_c_f_ex", true));
        Intent battery = click(home, grid, 2);
        assertScreen(ActivityBatterySave.class, battery);
        assertFalse(battery.getBooleanExtra("extra_c_f_ex", true));

        AdapterView<?> tools = home.findViewById(R.id.lv_main_tools);
        List<Integer> toolTitles = titles(tools);
        // Clicks are made in list order, and the smart-charging entry removes itself last, so the
        // earlier indices stay valid.
        if (toolTitles.contains(R.string.notif_clean_title)) {
            assertScreen(ActivityNotifiCleanOpen.class, click(home, tools, toolTitles.indexOf(R.string.notif_clean_title)));
        }
        assertScreen(ActivityBigFile.class, click(home, tools, toolTitles.indexOf(R.string.big_files)));
        // Smart charging starts no screen: it switches the feature on, toasts, and the refreshed
        // list drops the entry.
        assertNull(click(home, tools, toolTitles.indexOf(R.string.smart_charging)));
        assertEquals(context.getString(R.string.charge_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(SmartChargingUtil.isEnabled(context));
        assertFalse(titles(tools).contains(R.string.smart_charging));

        ListView drawer = home.findViewById(R.id.drawer_list);
        // Positions begin after the header views, so each remaining item is cast to NavItem to
        // read its feature.
        for (int position = drawer.getHeaderViewsCount(); position < drawer.getCount(); position++) {
            NavFeature feature = ((NavItem) drawer.getItemAtPosition(position)).feature;
            Intent started = click(home, drawer, position);
            switch (feature) {
                case Feature_NotificationCleaner:
                    assertScreen(ActivityNotifiCleanOpen.class, started);
                    break;
                case Feature_BigFileClean:
                    assertScreen(ActivityBigFile.class, started);
                    break;
                case Feature_Feedback:
                    assertScreen(ActivityFeedback.class, started);
                    break;
                case Feature_Setting:
                    assertScreen(ActivitySettings.class, started);
                    break;
                case Feature_Privacy:
                    assertScreen(ActivityPrivacy.class, started);
                    assertTrue(started.getStringExtra("URL").startsWith("http"));
                    break;
                // Share opens a chooser wrapping a SEND intent whose text includes the app name.
                case Feature_Share_Me:
                    assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                    Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                    assertEquals(Intent.ACTION_SEND, send.getAction());
                    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.app_name)));
                    break;
                // Rating opens a dialog rather than a screen.
                case Feature_RateApp:
                    assertNotNull(ShadowAlertDialog.getLatestDialog());
                    break;
                // Features that start no screen are clicked but not checked.
                default:
                    break;
            }
        }

        // The gift box starts its screen directly on click, with no idle needed first.
        home.findViewById(R.id.gifts_box).performClick();
        assertScreen(ActivityLoadingGift.class, shadowOf(home).getNextStartedActivity());
    }
}
