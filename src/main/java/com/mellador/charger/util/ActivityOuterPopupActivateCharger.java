/*
 * Shows a popup that offers to turn on smart charging, using its own layout. The charge button
 * calls SmartChargingUtil.enable, shows a toast and closes, and the close icon only closes. Back
 * key handling is left to Activity, so one press closes it. onDestroy clears the banner image and
 * requests garbage collection.
 */
package com.mellador.charger.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellador.charger.lib.res.R;
import wonder.city.utility.AdjustableImageView;

public class ActivityOuterPopupActivateCharger extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outer_popup_activate_charger);

        ImageView closeIcon = ((ImageView) findViewById(R.id.close));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button chargeButton = (Button) findViewById(R.id.charge_action);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartChargingUtil.enable(ActivityOuterPopupActivateCharger.this);
                Toast.makeText(ActivityOuterPopupActivateCharger.this,
                        R.string.charge_enabled, Toast.LENGTH_SHORT).show();

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Does nothing beyond the superclass call.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdjustableImageView popupImageView = (AdjustableImageView) findViewById(R.id.charge_banner);
        if (popupImageView != null) {
            // Resource id 0 clears the banner image so it can be freed with the activity.
            popupImageView.setImageResource(0);
        }

        System.gc();
    }
}
