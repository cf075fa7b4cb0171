/*
 * Shows a fixed battery saver result screen with a translucent status bar, the battery saver title
 * and the upper-cased optimized state text; the back view finishes it.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityBatteryResult extends Activity {
	private Bitmap headerBitmap;
	private Bitmap bodyBitmap;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_result);

		StatusBarUtil.setTranslucentStatus(this, true);

		TextView title = (TextView) findViewById(com.facebook.R.id.title);
		title.setText(R.string.battery_saver);
		TextView stateTxt = (TextView) findViewById(R.id.state_txt);
		stateTxt.setText(getString(R.string.optimized).toUpperCase());
	}


	/**
	 * Only the back view's id is handled; clicks from any other id fall through and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each bitmap is recycled only when set and not yet recycled, then nulled, so a repeat
		// pass does nothing.
		if (headerBitmap != null && !headerBitmap.isRecycled()) {
			headerBitmap.recycle();
			headerBitmap = null;
		}
		if (bodyBitmap != null && !bodyBitmap.isRecycled()) {
			bodyBitmap.recycle();
			bodyBitmap = null;
		}

	}
}
