/*
 * Shows a settings screen with one on/off switch for the charge report. onCreate reads the current
 * flag from ChargeUtil and picks the on or off switch image. Tapping the row flips the local flag,
 * saves it through ChargeUtil.setChargeReportEnabled, swaps the image and logs the new state to
 * Firebase Analytics.
 */
package com.mellador.charger.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellador.charger.lib.res.R;

import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityChargeReportSettings extends Activity {
    /**
     * Starts as true but is overwritten from ChargeUtil in onCreate before anything reads it.
     */
    boolean chargeReportEnabled = true;
    ImageView switchImage;
    LinearLayout switchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_report_settings);

        // The status bar and the title bar get the same color resource.
        StatusBarUtil.setStatusBarColor(this, R.color.background_title_bar);
        findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color
                .background_title_bar));


        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chargeReportEnabled = ChargeUtil.isChargeReportEnabled(this);

        int imageResId = R.drawable.icon_switch_on_charge;
        if (!chargeReportEnabled) {
            imageResId = R.drawable.icon_switch_off_charge;
        }

        switchLayout = (LinearLayout) findViewById(R.id.layout_switch_charge_report);
        switchImage = (ImageView) findViewById(R.id.switch_charge_report);
        switchImage.setImageResource(imageResId);

        // The listener is on the whole row layout, so a tap anywhere on it toggles, not only on
        // the image.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeReportEnabled = !chargeReportEnabled;
                ChargeUtil.setChargeReportEnabled(ActivityChargeReportSettings.this,
                        chargeReportEnabled);

                // Same mapping from flag to image as in onCreate.
                int imageResId = R.drawable.icon_switch_on_charge;
                if (!chargeReportEnabled) {
                    imageResId = R.drawable.icon_switch_off_charge;
                }

                switchImage.setImageResource(imageResId);

                FirebaseAnalytics mFirebaseAnalytics;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

                Bundle bundle = new Bundle();
                // The item id records the state after the toggle, and the event name is the
                // activity's class name.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, chargeReportEnabled ? "ChargeReportSettings_On" : "ChargeReportSettings_Off");
                mFirebaseAnalytics.logEvent("ActivityChargeReportSettings", bundle);
            }
        });
    }
}
