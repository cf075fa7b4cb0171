/*
 * Drives MyAccessibilityService by hand. page() builds a root node with one clickable button
 * child, show() makes that node the active window's root and sends a window-state-changed event,
 * and broadcasts() lists the action of every broadcast the application has sent. The service's
 * mode is set through static setters and cleared by reset() after each test. The tests check which
 * button gets clicked and which broadcasts follow.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service presses Force stop, then OK, and reports each app; it reports being turned on. */
@RunWith(RobolectricTestRunner.class)
public class BoostAccessibilityServiceTest {
    private Application app;
    private MyAccessibilityService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only create() is run; each test calls onServiceConnected itself where a connection
        // matters.
        service = Robolectric.buildService(MyAccessibilityService.class).create().get();
    }

    @After
    public void tearDown() {
        // The modes are set statically, so without reset() they would carry over into the next
        // test.
        MyAccessibilityService.reset();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static AccessibilityNodeInfo page(String id, String text, boolean enabled) {
        // The platform's addChild takes a View, so the child node is attached through the shadow
        // instead.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(id);
        button.setText(text);
        button.setEnabled(enabled);
        button.setClickable(true);
        shadowOf(root).addChild(button);
        return root;
    }

    private void show(AccessibilityNodeInfo root) {
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    @Test
    public void turningOnWhileTheBoostWaitsAnnouncesIt() {
        service.onServiceConnected();
        // In the default boost mode a connection announces nothing; after setBoostMode(5) it must
        // send exactly one openaccessibility broadcast.
        assertTrue(broadcasts().isEmpty());
        MyAccessibilityService.setBoostMode(5);
        service.onServiceConnected();
        assertEquals(1, broadcasts().size());
        assertEquals("com.smart.cleaner.booster.clean.openaccessibility", broadcasts().get(0));
    }

    @Test
    public void forceStopThenOkReportsTheAppKilledOnce() {
        MyAccessibilityService.setMode(1);
        AccessibilityNodeInfo info = page("com.android.settings:id/force_stop_button", "FORCE STOP", true);
        show(info);
        // One performed action on the button is the Force stop press; there is no broadcast yet,
        // because the app is reported only after the confirmation.
        assertEquals(1, shadowOf(info.getChild(0)).getPerformedActions().size());
        assertTrue(broadcasts().isEmpty());

        AccessibilityNodeInfo dialog = page("android:id/button1", "OK", true);
        show(dialog);
        // The OK dialog is shown twice but only one appkilled broadcast is expected, so the same
        // app must not be reported twice.
        show(dialog);
        assertEquals(1, broadcasts().size());
        assertEquals("com.smart.cleaner.booster.clean.appkilled", broadcasts().get(0));
    }

    @Test
    public void alreadyStoppedAppIsReportedWithoutAClickAndIdleServiceDoesNothing() {
        // The button is disabled and its id matches neither button id used elsewhere in these
        // tests, so only its "Force stop" text can identify the page.
        AccessibilityNodeInfo stopped = page("x:id/other", "Force stop", false);
        show(stopped);
        // Before setMode(1) the service ignores this page.
        assertTrue(broadcasts().isEmpty());

        MyAccessibilityService.setMode(1);
        show(stopped);
        // The disabled button gets no click, yet the app is still reported as killed.
        assertTrue(shadowOf(stopped.getChild(0)).getPerformedActions().isEmpty());
        assertEquals(1, broadcasts().size());
        assertEquals("com.smart.cleaner.booster.clean.appkilled", broadcasts().get(0));
    }
}
