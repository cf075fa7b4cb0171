/*
 * Shows an auto-optimize prompt only when the int extra "extra_o_op_m" is between 65 and 100 and
 * the prompt has not been disabled in AppSettings. Otherwise it closes at once. It shows the
 * percentage highlighted inside a description, clears the auto-optimize confirmed flag and offers
 * a toggle that starts checked. Confirm always opens OptimizeActivity; only when the toggle is on
 * does it also enable and confirm auto-optimize.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.share.AppUtil;
import smart.cleaner.booster.utility.settings.AppSettings;

public class OptimizeOpenActivity extends Activity {

	ImageView autoOptimizeCheckBox;
	/**
	 * Starts true, so pressing confirm without touching the toggle enables auto-optimize.
	 */
	boolean autoOptimizeChecked = true;
	TextView descText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimize_open);

		int percentage = getIntent().getIntExtra("extra_o_op_m", 0);

		boolean disabled = AppSettings.isOptimizePromptDisabled(this);

		// Only values from 65 to 100 inclusive are shown, and a missing extra defaults to 0 and
		// closes.
		if (percentage < 65 ||
				percentage > 100 ||
				disabled) {
			finish();
			// Returning is needed because finish does not stop onCreate, and the views below would
			// otherwise still be set up.
			return;
		}

		descText = (TextView) findViewById(R.id.clean_desc);
		// The percentage is passed as a format argument to auto_op_desc and drawn in the highlight
		// colour.
		descText.setText(AppUtil.getHighlightedString(this, R.string.auto_op_desc, R.color.open_op_desc_highlight_color, new Object[]{percentage}));

		// The flag is cleared before the user chooses, so it stays false after cancel or leaving;
		// only confirm with the toggle on sets it back to true.
		AppSettings.setAutoOptimizeConfirmed(this, false);

		autoOptimizeCheckBox = (ImageView) findViewById(R.id.auto_optimize_cb);

		findViewById(R.id.auto_optimize_necessary).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image is swapped before the flag flips, so it always shows the state the
				// flag is about to take.
				if (autoOptimizeChecked) {
					autoOptimizeCheckBox.setImageResource(R.drawable.open_op_off);
				} else {
					autoOptimizeCheckBox.setImageResource(R.drawable.open_op_on);
				}
				autoOptimizeChecked = !autoOptimizeChecked;
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OptimizeActivity starts whichever way the toggle is set; the toggle decides only
				// what is saved.
				startActivity(new Intent(OptimizeOpenActivity.this, OptimizeActivity.class));
				if (autoOptimizeChecked) {
					AppSettings.setAutoOptimizeEnabled(OptimizeOpenActivity.this, true);
					AppSettings.setAutoOptimizeConfirmed(OptimizeOpenActivity.this, true);
				}
				finish();
			}
		});

	}
}
