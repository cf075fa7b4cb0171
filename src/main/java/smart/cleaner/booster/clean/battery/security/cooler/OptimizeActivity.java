/*
 * Plays a timed optimization screen. A Timer counts a percentage up every 40 ms while a 4-second
 * rotation spins the pending image, and a separate thread runs AppListLoader.cleanMemory. When the
 * rotation ends, the screen switches to the finished state, stops the timer, pins the text at 100
 * and records the run in AppSettings. If autoOptimize is still set, a countdown starts and closes
 * the screen afterwards. The back-icon popup clears autoOptimize, which stops both automatic-close
 * checks and leads to a dialog that can turn the feature off.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.views.CommonDialog;
import smart.cleaner.booster.custom.views.CountDownProgress;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.settings.AppSettings;

import wonder.city.ads3.ContainerAdLoader;

public class OptimizeActivity extends Activity {

	private TextView statusText;
	private TextView percentageText;
	private ImageView rocketImage;
	private ImageView pendingImage;
	private ImageView backIcon;
	private Timer timer;
	private TimerTask timerTask;

	private String TAG = OptimizeActivity.class.getSimpleName();

	private ViewGroup adContainer;
	private ContainerAdLoader adHelper;
	private CountDownProgress countDownProgress;

	/**
	 * Incremented on the timer thread and set to 100 on the UI thread when the animation ends; the
	 * UI runnables only read it.
	 */
	int progress = 0;

	/**
	 * Cleared only by the popup and checked both at animation end and at countdown end, so turning
	 * it off before either point stops the automatic close.
	 */
	private boolean autoOptimize = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimize);
		// Ads are requested right after the layout is inflated, because the loader needs
		// combineAdContainer from that layout.
		initAd();
		backIcon = (ImageView) findViewById(R.id.back);
		backIcon.setImageResource(R.drawable.guide_setting);
		rocketImage = (ImageView) findViewById(R.id.optimize_rocket);
		pendingImage = (ImageView) findViewById(R.id.optimize_pedding);
		percentageText = (TextView) findViewById(R.id.percentage);
		statusText = (TextView) findViewById(R.id.status);

		// Shows 0 until the first timer tick replaces it.
		percentageText.setText(getString(R.string.op_speed, progress));

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Cancelling stops later runs, but this run still increments, so progress can
				// reach 101; the UI text clamps it to 100.
				if (progress >= 100) {
					timer.cancel();
				}
				progress++;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clamp example: progress 101 displays as 100, and progress 57 displays as
						// 57.
						percentageText.setText(getString(R.string.op_speed, progress < 100 ? progress : 100));
					}
				});
			}
		};

		// 3600 degrees is ten full turns about the view centre; over 4000 ms with a linear
		// interpolator, that is one turn every 400 ms.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(4000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rocketImage.setImageResource(R.drawable.optimized);
				pendingImage.setVisibility(View.GONE);
				statusText.setText(R.string.complete_optimizing);
				AppSettings.markOptimized(OptimizeActivity.this);
				// The final state is forced here even if the timer lags behind the animation, so
				// the text always ends at exactly 100.
				progress = 100;
				timer.cancel();
				percentageText.setText(getString(R.string.op_speed, 100));
				if (autoOptimize) {
					startCountDown();
				}
			}
		});
		pendingImage.setAnimation(rotateAnimation);

		// No delay and a 40 ms period: 100 ticks take about 4000 ms, which roughly matches the
		// animation length.
		timer.schedule(timerTask, 0, 40);

		// Nothing waits for this thread, so the on-screen progress depends only on the timer and
		// the animation, not on when cleaning ends.
		new Thread() {
			@Override
			public void run() {
				AppListLoader.cleanMemory(OptimizeActivity.this);
			}
		}.start();

	}

	/**
	 * Runs a 4600 ms countdown with no text, then closes one second after it ends, about 5.6 s
	 * after the rotation stops.
	 */
	private void startCountDown() {
		countDownProgress = (CountDownProgress) findViewById(R.id.countdownProgress);
		countDownProgress.setCountdownTime(4600);
		countDownProgress.setHasText(false);

		countDownProgress.startCountdown(new CountDownProgress.OnFinishListener() {
			@Override
			public void onFinish() {
				// Checked again because the popup may have cleared the flag while the countdown
				// was running.
				if (autoOptimize) {
					countDownProgress.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				}
			}
		});
	}

	private void initAd() {
		adContainer = (ViewGroup) findViewById(R.id.combineAdContainer);
		adHelper = new ContainerAdLoader(adContainer);
		adHelper.loadAutoOptimizeAd(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Tapping the popup cancels auto-close and opens a dialog; either button finishes, but
			// only confirm turns auto-optimize off.
			View popView = getLayoutInflater().inflate(R.layout.popup_auto_op, null);
			final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Setting a background drawable together with outside-touchable lets a touch outside
			// the popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			// The popup is anchored below the back icon and offset 10 px right and 10 px down.
			popupWindow.showAsDropDown(backIcon, 10, 10);
			popView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					autoOptimize = false;
					popupWindow.dismiss();
					new CommonDialog(OptimizeActivity.this, R.string.disable_auto_op_tips, new CommonDialog.DialogButtonListener() {
						@Override
						public void onCancel() {
							finish();
						}

						@Override
						public void onConfirm() {
							AppSettings.setAutoOptimizeEnabled(OptimizeActivity.this, false);
							finish();
						}
					}).show();
				}
			});
			break;
		case R.id.more:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adHelper != null) {
			adHelper.releaseAds();
		}
		if (backIcon != null) {
			backIcon.setImageDrawable(null);
		}
		if (rocketImage != null) {
			rocketImage.setImageDrawable(null);
		}
		if (pendingImage != null) {
			pendingImage.clearAnimation();
			pendingImage.setImageDrawable(null);
		}

		// Both calls are only requests to the runtime and give no guarantee of collection.
		System.gc();
		System.runFinalization();

	}

	/**
	 * The empty body ignores the back key, so the screen closes only through the countdown, the
	 * popup dialog or the more view.
	 */
	@Override
	public void onBackPressed() {
	}

}
