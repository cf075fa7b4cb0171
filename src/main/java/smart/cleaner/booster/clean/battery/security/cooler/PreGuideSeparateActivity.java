/*
 * Shows a guide for a single feature, chosen by the int extra "extra_p_g". A value of 1 keeps only
 * auto-optimize, and 2 keeps only smart charging and swaps the title, icon and both descriptions.
 * Any other value, including a missing extra, goes straight to NewMainActivity. The action button
 * enables the chosen feature, always shows a toast and opens main; the more view and back key open
 * main without saving.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.settings.AppSettings;

public class PreGuideSeparateActivity extends Activity {

	/** is feature checked or not */
	private boolean autoOptimizeChecked = true;
	/**
	 * Both starting values are replaced in onCreate for the valid extras 1 and 2.
	 */
	private boolean smartChargingChecked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pre_guide2);

		findViewById(R.id.back).setVisibility(View.INVISIBLE);

		// The default of -1 sends a missing extra to the default branch.
		int show = getIntent().getIntExtra("extra_p_g", -1);

		switch (show) {
		case 1:
			autoOptimizeChecked = true;
			smartChargingChecked = false;
			break;
		case 2:
			autoOptimizeChecked = false;
			smartChargingChecked = true;

			// Case 1 leaves the views as inflated; only case 2 rewrites the title, icon and
			// descriptions.
			TextView title = (TextView) findViewById(R.id.item_title);
			title.setText(R.string.smart_charging);
			ImageView imageView = (ImageView) findViewById(R.id.item_icon);
			imageView.setImageResource(R.drawable.guide_charge);
			TextView desc1 = (TextView) findViewById(R.id.optimize_desc1);
			desc1.setText(R.string.smart_charging_desc1);
			TextView desc2 = (TextView) findViewById(R.id.optimize_desc2);
			desc2.setText(R.string.charge_description);

			break;
		default:
			// launchMain finishes this activity, so an unknown value never leaves this guide on
			// screen.
			launchMain();
			break;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			launchMain();
			break;
		case R.id.action_btn:
			if (smartChargingChecked) {
				SmartChargingUtil.enable(this);
			}
			if (autoOptimizeChecked) {
				AppSettings.setAutoOptimizeEnabled(this, autoOptimizeChecked);
			}
			// Unlike the combined guide, the toast here is shown without checking any flag.
			Toast.makeText(PreGuideSeparateActivity.this, R.string.boosted, Toast.LENGTH_SHORT).show();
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
	 * Uses the same flags as the combined guide, so an existing NewMainActivity is reused and this
	 * guide finishes.
	 */
	private void launchMain() {
		Intent i = new Intent(this, NewMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}
}
