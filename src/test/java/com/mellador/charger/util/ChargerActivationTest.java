/*
 * Checks how smart charging is offered: two popup activities, a recommendation card filled into a
 * host view, and the reaction to power being connected, all around one stored on/off value read
 * through SmartChargingUtil.isEnabled. Fresh preferences per test mean each one starts with the
 * feature off.
 */
package com.mellador.charger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mellador.charger.lib.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Offering smart charging: the popups, the result screens' card and the stored switch. */
@RunWith(RobolectricTestRunner.class)
public class ChargerActivationTest {

    @Test
    public void popupButtonTurnsSmartChargingOnAndCloses() {
        ActivityController<ActivityOuterPopupActivateCharger> c =
                Robolectric.buildActivity(ActivityOuterPopupActivateCharger.class).setup();
        assertFalse(SmartChargingUtil.isEnabled(c.get()));
        c.get().findViewById(R.id.charge_action).performClick();
        // Read through the application context to show the value is stored, not held by the
        // closing activity.
        assertTrue(SmartChargingUtil.isEnabled(RuntimeEnvironment.getApplication()));
        assertTrue(c.get().isFinishing());
    }

    /**
     * Two back presses sent back to back: the first only arms, the second finishes; the close
     * button afterwards must leave the feature off.
     */
    @Test
    public void innerPopupClosesOnlyOnASecondQuickBack() {
        ActivityController<ActivityInnerPopupActivateCharger> c =
                Robolectric.buildActivity(ActivityInnerPopupActivateCharger.class).setup();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(c.get().isFinishing());
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(c.get().isFinishing());
        c.get().findViewById(R.id.close).performClick();
        assertFalse(SmartChargingUtil.isEnabled(c.get()));
    }

    @Test
    public void cardOffersThePopupWhileOffAndHidesOnceOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout card = new FrameLayout(activity);
        // The card needs this id and must be in the content view before showRecommend fills it.
        card.setId(R.id.charger_recommend_module);
        activity.setContentView(card);

        SmartChargingUtil.showRecommend(activity, card);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.findViewById(R.id.charger_recommend_action).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityInnerPopupActivateCharger.class.getName(),
                next.getComponent().getClassName());
        // release empties the card, removing the views showRecommend added.
        SmartChargingUtil.release(activity);
        assertEquals(0, card.getChildCount());

        // Once enabled, the same call hides the card instead of offering it.
        SmartChargingUtil.enable(activity);
        SmartChargingUtil.showRecommend(activity, card);
        assertEquals(View.GONE, card.getVisibility());
    }

    /**
     * With no stored value the feature is off, so a power connection starts the outer popup from
     * the application context.
     */
    @Test
    public void powerConnectedWhileOffOpensTheOuterPopup() {
        SmartChargingUtil.handlePowerConnected(RuntimeEnvironment.getApplication());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityOuterPopupActivateCharger.class.getName(),
                next.getComponent().getClassName());
    }
}
