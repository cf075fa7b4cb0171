/*
 * Abstract FragmentActivity base that, on creation, records the display size in pixels, the
 * density and the simple class name, then registers the instance with the shared ActivityTracker;
 * finish removes it from the tracker again.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import smart.cleaner.booster.utility.ActivityTracker;

public abstract class BaseActivity extends FragmentActivity {

	protected Context context;
	protected int screenWidth;
	protected int screenHeight;
	protected float density;
	protected String className;

	private static String dialogTag = "basedialog";

	protected Boolean cancelable = false;

	protected ActivityTracker tracker = ActivityTracker.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// get screen metrics
		DisplayMetrics dm = new DisplayMetrics();
		// Values are read from the default display, so width and height are in pixels and density
		// is the scale from dp to pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		className = this.getClass().getSimpleName();
		// This registration is undone only in finish, so an instance that is destroyed without
		// finish being called stays registered.
		tracker.addActivity(this);
	}

	@Override
	public void setContentView(int layoutRes) {
		super.setContentView(layoutRes);
	}

	@Override
	public void finish() {
		super.finish();
		// Removal happens after super.finish, so the tracker still holds this activity while the
		// finish request is made.
		tracker.removeActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
