/*
 * Explains why usage access is needed, opens the system usage-access settings and waits for the
 * grant. A grant is detected either in onResume or by a background thread that checks every 100
 * ms. Both paths call finishWhenGranted, which is synchronized and guarded by the finished flag,
 * so ActivityMemBoost is launched only once. onDestroy dismisses the tips overlay and interrupts
 * the poll thread.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

import smart.cleaner.booster.custom.views.TipsOverlay;
import smart.cleaner.booster.usage.UsageAccess;

import wonder.city.baseutility.utility.ActivityLauncher;
import smart.cleaner.booster.utility.ViewRecycler;
import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.usage.UsageLogger;

public class ActivityOpenUsageAccessGuide extends Activity {
	boolean isAndroid7Plus;
	private TipsOverlay tipsOverlay;
	private ImageView continueButton;
	private TextView tipsText1;
	private TextView tipsText2;
	private boolean usageAccessGranted = false;
	private int pollCount = 0;
	private boolean finished = false;
	private Thread pollThread;

	private int fromSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usage_access);
		StatusBarUtil.setStatusBarColor(this, R.color.main_blue);
		findViewById(R.id.title_bar).setBackgroundResource(R.color.main_blue);

		// A missing key_usage_from extra defaults to 1, which picks the 7.0 wording and the
		// memory-boost feature name; any other value picks 5.0 and the app-lock name.
		fromSource = getIntent().getIntExtra("key_usage_from", 1);
		isAndroid7Plus = (1 == fromSource);

		tipsText1 = (TextView) findViewById(R.id.u_a_tips1);
		tipsText2 = (TextView) findViewById(R.id.u_a_tips2);
		tipsText1.setText(getString(R.string.applock_usage_access_tips, isAndroid7Plus ? "7.0" : "5.0"));
		tipsText2.setText(getString(R.string.applock_notice_enable_usage_stats, getString(R.string.app_name), isAndroid7Plus ? getString(R.string.mem_boost) : getString(R.string.applock)));

		continueButton = (ImageView) findViewById(R.id.continue_btn);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Polling starts together with the settings screen, since the grant happens while
				// this activity is behind it.
				UsageAccess.openUsageAccessSettings(ActivityOpenUsageAccessGuide.this);
				startPolling(ActivityOpenUsageAccessGuide.this);

				tipsOverlay = new TipsOverlay();
				tipsOverlay.showDelayed(ActivityOpenUsageAccessGuide.this, 10000, 600);
			}
		});

		UsageLogger.recordFunction(this, "61");
	}

	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Checks again whenever the screen returns, so a grant is noticed even after the poll
		// thread has given up.
		usageAccessGranted = UsageAccess.hasUsageAccess(this);
		if (usageAccessGranted) {
			finishWhenGranted();
		}

		if (tipsOverlay != null) {
			tipsOverlay.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (tipsOverlay != null) {
			tipsOverlay.dismiss();
		}

		if (pollThread != null) {
			pollThread.interrupt();
		}

		ViewRecycler.clearContentViews(this);
		System.gc();
		System.runFinalization();
	}

	private void startPolling(final Context context) {
		// A repeat click while polling resets the count, extending the window instead of adding a
		// second thread.
		if (pollThread != null && pollThread.isAlive()) {
			pollCount = 0;
			return;
		}

		pollThread = new Thread() {
			@Override
			public void run() {
				// With a fresh count this makes up to 1801 checks 100 ms apart, about 180 seconds.
				while (pollCount <= 1800) { // 180s x 10 (every 0.1s)
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}

					pollCount++;
					usageAccessGranted = UsageAccess.hasUsageAccess(context);
					if (usageAccessGranted) {
						finishWhenGranted();
						break;
					}
				}
			}
		};

		pollThread.start();
	}

	/**
	 * Synchronized because the poll thread and onResume can both reach it; the finished flag lets
	 * only the first caller log, launch ActivityMemBoost and finish.
	 */
	private synchronized void finishWhenGranted() {
		if (!finished) {
			UsageLogger.recordFunction(this, "62");

			ActivityLauncher.launch(this, ActivityMemBoost.class);
			finish();
			finished = true;
		}
	}
}
