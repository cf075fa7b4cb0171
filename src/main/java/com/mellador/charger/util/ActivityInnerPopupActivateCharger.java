/*
 * Shows a popup that offers to turn on smart charging. The charge button calls
 * SmartChargingUtil.enable, shows a toast and closes, and the close icon only closes. The back key
 * must be pressed twice within 500 ms to close the popup. onDestroy clears the banner image and
 * requests garbage collection.
 */
package com.mellador.charger.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellador.charger.lib.res.R;
import wonder.city.utility.AdjustableImageView;

public class ActivityInnerPopupActivateCharger extends Activity {
	/**
	 * Starts at 0, so the first back press is always further than 500 ms from it and only records
	 * the time.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inner_popup_activate_charger);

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
                SmartChargingUtil.enable(ActivityInnerPopupActivateCharger.this);
                Toast.makeText(ActivityInnerPopupActivateCharger.this,
                        R.string.charge_enabled, Toast.LENGTH_SHORT).show();

                finish();
            }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 1000 ms records 1000; the next press at 1300 ms is 300 apart, at
			// most 500, so the popup closes; a next press at 1700 ms is 700 apart, so it only
			// records a new time.
			if (System.currentTimeMillis() - lastBackPressTime > 500) {
				lastBackPressTime = System.currentTimeMillis();
			} else {
                finish();
			}
			
			// Returning true consumes every back key-down, so the default back handling never
			// closes the popup.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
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
