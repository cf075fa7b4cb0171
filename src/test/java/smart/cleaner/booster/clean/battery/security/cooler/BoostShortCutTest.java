/*
 * Drives the boost shortcut end to end under Robolectric. A real CoreService instance is bound in
 * place of the platform service. The shortcut activity is then launched with source bounds, and
 * the main looper is advanced in steps until the result popup exists, whose text must carry a
 * size. A second test pins the shortcut through AppListLoader and checks that its intent targets
 * ActivityBoostShortCut.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.CoreService;

/** The one-tap shortcut: CoreService cleans while the light spins, then a bubble tells the size. */
@RunWith(RobolectricTestRunner.class)
public class BoostShortCutTest {

    @Test
    public void shortcutReportsTheCleanedSize() {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the shared static so that a value left by an earlier test in the same process
        // cannot change this run.
        AppListLoader.lastBoostTime = 0;
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        // Robolectric delivers bindService only to a component registered here, and the service's
        // own binder is handed back, so the activity talks to a real CoreService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreService.class), service.onBind(null));
        Intent intent = new Intent(app, ActivityBoostShortCut.class);
        // Supplies a 144 by 144 rect starting at 100,200, as a launcher tap would.
        intent.setSourceBounds(new Rect(100, 200, 244, 344));

        ActivityBoostShortCut activity = Robolectric.buildActivity(ActivityBoostShortCut.class, intent).setup().get();
        // Sixty steps of 100 ms move the clock 6 s in all; stepping lets each posted delay run
        // before the next one is posted.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        PopupWindow bubble = shadowOf(app).getLatestPopupWindow();
        String text = ((TextView) bubble.getContentView()).getText().toString();
        // The text must contain Cleaned followed somewhere by a digit; it is also the failure
        // message, so a mismatch shows what was displayed.
        assertTrue(text, text.matches("Cleaned .*\\d.*"));
    }

    @Test
    public void shortcutIsPinnedAndOpensTheShortcutScreen() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        AppListLoader.addShortcut(main);
        // Robolectric's ShortcutManager keeps what was pinned, so exactly one entry must be there,
        // naming the shortcut activity.
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(ActivityBoostShortCut.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }
}
