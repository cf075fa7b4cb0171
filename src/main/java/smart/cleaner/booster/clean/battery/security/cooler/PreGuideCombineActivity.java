/*
 * Shows one guide page before NewMainActivity. Each toggle row flips its flag and its icon, then
 * updateButtonState disables and dims the action button when both flags are off. The action button
 * enables each checked feature, shows a toast when any feature is on, and opens main. The more
 * view and the back key open main without saving anything.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.settings.AppSettings;

/**
 * Guide page with two toggles, both on at start: auto-optimize and smart charging.
 */
public class PreGuideCombineActivity extends Activity {

	private boolean autoOptimizeChecked = true;
	private boolean smartChargingChecked = true;
	private Button actionButton;

	/**
	 * Alpha used while the action button is disabled; an enabled button goes back to 1.
	 */
	private float disabledAlpha = 0.8f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_guide_combine);
		// Only the back view is hidden; the back key still works through onBackPressed.
		findViewById(R.id.back).setVisibility(View.INVISIBLE);
		actionButton = (Button) findViewById(R.id.action_btn);

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.more:
			launchMain();
			break;
		case R.id.cb_layout:
			ImageView autoOptimizeIcon = (ImageView) findViewById(R.id.cb);

			if (autoOptimizeChecked) {
				autoOptimizeIcon.setImageResource(R.drawable.cb_off);
			} else {
				autoOptimizeIcon.setImageResource(R.drawable.cb_on);
			}
			autoOptimizeChecked = !autoOptimizeChecked;

			updateButtonState();
			break;
		case R.id.sc_cb_layout:
			ImageView smartChargingIcon = (ImageView) findViewById(R.id.sc_cb);

			if (smartChargingChecked) {
				smartChargingIcon.setImageResource(R.drawable.cb_off);
			} else {
				smartChargingIcon.setImageResource(R.drawable.cb_on);
			}
			smartChargingChecked = !smartChargingChecked;

			updateButtonState();
			break;
		case R.id.action_btn:
			if (smartChargingChecked) {
				// Only checked features are enabled; an unchecked one is left as stored, not
				// switched off.
				SmartChargingUtil.enable(this);
			}
			if (autoOptimizeChecked) {
				// Writes only true, since the call is reached only when the flag is set.
				AppSettings.setAutoOptimizeEnabled(this, autoOptimizeChecked);
			}
			if (smartChargingChecked || autoOptimizeChecked) {
				Toast.makeText(this, R.string.boosted, Toast.LENGTH_SHORT).show();
			}
			launchMain();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		launchMain();
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing NewMainActivity in the task to the top and
	 * clears anything above it, rather than creating a new instance; this guide then finishes.
	 */
	private void launchMain() {
		Intent i = new Intent(this, NewMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

	private void updateButtonState() {
		// Example: after one toggle is turned off the button stays enabled; after both are off it
		// is disabled at 0.8 alpha.
		if (autoOptimizeChecked || smartChargingChecked) {
			actionButton.setEnabled(true);
			actionButton.setAlpha(1);
		} else {
			actionButton.setEnabled(false);
			actionButton.setAlpha(disabledAlpha);

		}
	}
}
