/*
 * Holds the smart-charging switch in the charger_settings preferences file, which ChargeUtil
 * shares for its session record, and links the background service and result screens to it. The
 * service's start and schedule calls both hand over to ChargeUtil.watchCharge, which resumes a
 * running charge record. Result screens call showRecommend to fill their card and release to empty
 * it. Both the card's button and handlePowerConnected start a popup activity that offers
 * activation.
 */
package com.mellador.charger.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellador.charger.lib.res.R;

/**
 * Smart charging (the lock-screen charging screen): one stored switch, the gates that decide
 * whether the screen can show, the recommend card of the result screens and the offer to turn it
 * on when power is connected while it is off.
 */
public class SmartChargingUtil {

    /**
     * Package-private so ChargeUtil can keep its session keys in the same file.
     */
    static final String PREFS = "charger_settings";
    private static final String KEY_ENABLED = "smart_charging_enabled";

    /** Screens shorter than this many pixels cannot hold the charging screen. */
    private static final int MIN_SCREEN_HEIGHT = 800;

    public static boolean isEnabled(Context context) {
        // Off until enable is called.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_ENABLED, false);
    }

    public static void enable(Context context) {
        setEnabled(context, true);
    }

    public static void disable(Context context) {
        setEnabled(context, false);
    }

    private static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ENABLED, enabled).commit();
    }

    public static int getMinScreenHeight(Context context) {
        // Always 800 pixels, whatever the context.
        return MIN_SCREEN_HEIGHT;
    }

    public static int getMinSdkVersion(Context context) {
        // Always API level 14, whatever the context.
        return Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Power was connected while smart charging is off: offers to turn it on.
     */
    public static void handlePowerConnected(Context context) {
        Intent intent = new Intent(context, ActivityOuterPopupActivateCharger.class);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK. ChargeUtil.onReportClosed passes on whatever context it was
        // given.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Called when the background service starts: picks up a charge record left running. */
    public static void start(Context context, String from) {
        // Returns at once when no charge record is stored.
        ChargeUtil.watchCharge(context);
    }

    /** Periodic work of the background service: notes the battery level of a running record. */
    public static void schedule(Context context) {
        ChargeUtil.watchCharge(context);
    }

    /**
     * Fills the result screens' charger card (a FrameLayout) while smart charging is off; its
     * button opens the activation popup. With smart charging on the card is hidden.
     */
    public static void showRecommend(final Activity activity, View container) {
        // A view that is not a ViewGroup cannot hold the inflated card and is left untouched.
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ViewGroup card = (ViewGroup) container;
        // Old children are removed first, so calling again does not stack a second card.
        card.removeAllViews();
        if (isEnabled(activity)) {
            card.setVisibility(View.GONE);
            return;
        }
        // With attachToRoot set to true, the inflated layout goes straight into the card.
        LayoutInflater.from(activity).inflate(R.layout.charger_recommend_card, card, true);
        card.findViewById(R.id.charger_recommend_action).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(
                                new Intent(activity, ActivityInnerPopupActivateCharger.class));
                    }
                });
        card.setVisibility(View.VISIBLE);
    }

    /** Drops the card's views when the result screen goes away. */
    public static void release(Activity activity) {
        // Looks the card up by its fixed id. On a screen without charger_recommend_module, nothing
        // happens.
        View card = activity.findViewById(R.id.charger_recommend_module);
        if (card instanceof ViewGroup) {
            ((ViewGroup) card).removeAllViews();
        }
    }
}
