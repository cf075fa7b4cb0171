/*
 * Runs a full-screen memory-boost animation: app icons slide one by one across a rotating
 * container while line images pulse inside it, then the container shrinks and a result screen
 * opens. The first window focus calls startBoost, which builds the app list and loads a sample of
 * icons on a background thread, then posts MSG_GEN_ICON to WeakHandler so startCleanAnimation runs
 * on the handler's thread. startCleanAnimation starts a timer for the pulsing lines and chains
 * animateNextApp through animation-end listeners, and when boosting it also cleans memory on
 * another thread. The destroyed flag is shared by the loader thread, the timer and the animation
 * chain, so each stops once the activity is closing.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.AppItem;
import smart.cleaner.booster.custom.ui.MemoryHelper;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.ViewRecycler;

import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads3.FacebookAdPreloader;
import wonder.city.ads3.AdRequestController;
import wonder.city.baseutility.utility.BoostChecker;
import smart.cleaner.booster.utility.AnimationHelper;
import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityFMemBoost_TransLine extends Activity {
	final String tag = getClass().getSimpleName();
	/**
	 * Fixed at 8; sizes iconViews and animationSets and the first value of remainingIcons.
	 */
	private final int iconCount;
	private FrameLayout batteryContainer;
	private ImageView[] iconViews;
	private TextView statusText;

	private int boostedCount;
	private int totalCount;
	private ImageView foregroundImage;
	private ImageView appImage;
	private boolean showAppName;
	/**
	 * Read once by startBoost when showAppName is false, then set to null so the same list is not
	 * reused.
	 */
	public static List<AppItem> preloadedApps;
	/**
	 * Set by onClick and onDestroy; the loader thread, the timer task, animateNextApp and
	 * openResult check it before doing further work.
	 */
	private boolean destroyed;

	/**
	 * Set by openResult; it makes the timer cancel itself and keeps animateNextApp from calling
	 * shrinkBattery again.
	 */
	private boolean cleanDone;
	private Random random;
	private boolean boostEnabled;
	private AnimationSet[] animationSets;
	/**
	 * Number of line icons not yet drawn in the current round; the timer refills it to the array
	 * length when it reaches zero.
	 */
	private int remainingIcons;
	/**
	 * Seven images shown in place of real app icons when boosting is off; totalCount is then 5 to
	 * 7, so the highest index used is 6.
	 */
	private int[] iconResIds;
	
	public ActivityFMemBoost_TransLine() {
		iconCount = 8;
		totalCount = boostedCount = 0;
		destroyed = false;
		cleanDone = false;
		random = new Random(System.currentTimeMillis());
		boostEnabled = false;
		remainingIcons = iconCount;
		iconResIds = new int[]{R.drawable.b_full1, R.drawable.b_full2, R.drawable.b_full3, R.drawable.b_full4,
				R.drawable.b_full5, R.drawable.b_full2, R.drawable.b_full4};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_f_mem_boost_trans_line);
		StatusBarUtil.setTranslucentStatus(this, true);
		HotNotifier.cancelNotification(this, 1);
		Intent intent = getIntent();
		// When this extra is true no boost runs; the result screen later gets the inverse of
		// boostEnabled under the same key.
		boolean showCharging = intent.getBooleanExtra("extra_j_s", false);
		if (showCharging) {
			AdPreloader.preload(this, 1001, 1001, 12610);
			AdRequestController.loadAdsByTypeAndMode(this, 1, 4900);
		}
		boostEnabled = !showCharging && BoostChecker.shouldShowFullBoost(this);
		statusText = (TextView) findViewById(R.id.stop_running_apps);
		if (boostEnabled) {
			statusText.setText(getString(R.string.stop_running_apps, boostedCount, totalCount));
		}
		// Selects the title text and whether startBoost loads apps itself (true) or uses
		// preloadedApps (false).
		showAppName = intent.getBooleanExtra("extra_c_f_ex", true);
		((TextView) findViewById(com.facebook.R.id.title)).setText(showAppName ? R.string.app_name : R.string.mem_boost);
		TextView poweredBy = (TextView) findViewById(R.id.powered_by);
		poweredBy.setText(getString(R.string.powered_by, getString(R.string.app_name)));
		if (showAppName) {
			poweredBy.setVisibility(View.VISIBLE);
			FacebookAdPreloader.preload(this);
		} else {
			poweredBy.setVisibility(View.GONE);
		}
		appImage = (ImageView) findViewById(R.id.s_boost_app);
		batteryContainer = (FrameLayout) findViewById(R.id.battery);
		foregroundImage = (ImageView) findViewById(R.id.s_boost_fg);

		// 2000 degrees every 4000 ms, which is 500 degrees per second, repeated until the shrink
		// animation ends and clears it.
		Animation animator = new RotateAnimation(0, 1000*2, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(4000);
		animator.setRepeatCount(Animation.INFINITE);
		foregroundImage.startAnimation(animator);
	}



	@Override
	public void onDestroy() {
		// Set before anything else so that the background threads and the timer stop at their next
		// check.
		destroyed = true;
		super.onDestroy();
		if (runningApps != null) {
			for (AppItem app : runningApps) {
				app.releaseIcon();
			}
		}
		((ImageView)findViewById(R.id.s_boost_bg)).setImageDrawable(null);
		foregroundImage.setImageDrawable(null);
		appImage.setImageDrawable(null);
		if (iconViews != null) {
			for (ImageView anim : iconViews) {
				if (anim != null) {
					anim.setImageDrawable(null);
					anim.clearAnimation();
				}
			}
		}
		if (batteryContainer != null) {
			batteryContainer.removeAllViews();
		}
		// Drops a pending MSG_GEN_ICON so startCleanAnimation cannot run after destruction.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		ViewRecycler.clearContentViews(this);
		System.gc();
        System.runFinalization();
	}

	private boolean boostStarted = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times; boostStarted limits startBoost to the first gain. By then
		// the views have been laid out, and the width and position reads in startCleanAnimation
		// and animateNextApp depend on that.
		if (hasFocus && !boostStarted) {
			boostStarted = true;
			startBoost();
		}
	}
	
	// fewer apps are shown when the last boost was recent
	private int pickTargetCount() {
		// Base 20 when the last boost was over an hour ago, 15 within the hour, and 5 within five
		// minutes, plus 0 to 5 at random. A boost 10 minutes ago gives 15 + nextInt(6), so 15 to
		// 20.
		int recent = 20;
		long sinceLastBoost = System.currentTimeMillis() - AppListLoader.lastBoostTime;
		if (sinceLastBoost < 300000) {
			recent = 5;
		} else if (sinceLastBoost < 3600000) {
			recent = 15;
		}
		return (recent + random.nextInt(6));
	}


	private void startBoost() {
		boostedCount = 0;
		if (boostEnabled) {
			new Thread() {
				@Override
				public void run() {
					if (!destroyed) {
						if (showAppName) {
							List<AppItem> recents = AppListLoader.loadApps(ActivityFMemBoost_TransLine.this, false, true);
							if (recents != null) {
								runningApps = new CopyOnWriteArrayList<AppItem>();
								totalCount = pickTargetCount();
								List<String> ignoredApps = AppListLoader.getIgnoredPackages(ActivityFMemBoost_TransLine.this);
								for (AppItem app : recents) {
									// Packages on the ignore list are left out of the animation.
									if (ignoredApps.contains(app.getPackageName())) {
										continue;
									}
									if (destroyed)
										return;
									runningApps.add(app);
									if (runningApps.size() == totalCount)
										break;
								}
								// With fewer than 3 apps after filtering, the full unfiltered list
								// is used instead, without the ignore list or the target cap.
								if (runningApps.size() < 3) {
									runningApps.clear();
									runningApps.addAll(recents);
								}
								recents.clear();
								// totalCount never exceeds the list size, so animateNextApp's
								// index stays within runningApps.
								if (runningApps.size() < totalCount) {
									totalCount = runningApps.size();
								}
								// Icons load only at sampled indices. Each step is 1 plus a random
								// extra that grows with totalCount. With 20 apps the step is 2 to
								// 5, so the first index is 1 to 4. The last index is clamped to
								// totalCount - 1, so the final app always gets an icon. If
								// totalCount is 0, the clamp gives -1 and the loop breaks.
								int indexNext = -1;
								while (indexNext < totalCount) {
									int step = 1;
									if (totalCount >= 20) {
										step += random.nextInt(4) + 1;
									} else if (totalCount >= 15) {
										step += random.nextInt(3);
									} else if (totalCount >= 8) {
										step += random.nextInt(2);
									}
									indexNext += step;
									if (indexNext > totalCount - 1)
										indexNext = totalCount - 1;
									if (destroyed)
										return;
									if (indexNext >= 0 && indexNext < runningApps.size()) {
										runningApps.get(indexNext).loadIcon(ActivityFMemBoost_TransLine.this);
									} else {
										break;
									}
									if (indexNext >= totalCount - 1) {
										break;
									}
								}
							}
						} else {
							if (preloadedApps != null) {
								// The list is copied and the static cleared; unlike the live path,
								// every icon is loaded.
								runningApps = new CopyOnWriteArrayList<AppItem>(preloadedApps);
								preloadedApps = null;
								totalCount = runningApps.size();
								for (int i = 0; i < totalCount; i++) {
									if (destroyed)
										return;
									runningApps.get(i).loadIcon(ActivityFMemBoost_TransLine.this);
								}
							}
						}
						if (!destroyed) {
							// Moves on to the UI-side animation through the handler rather than
							// touching views from this thread.
							handler.sendEmptyMessage(MSG_GEN_ICON);
						}
					}
				}
			}.start();
		} else {
			// Boost disabled: nothing to load, so the placeholder animation starts at once.
			if (!destroyed) {
				handler.sendEmptyMessage(MSG_GEN_ICON);
			}
		}
	}


	@Override
	public void onBackPressed() {
		// Back behaves like the close button.
		onClick(null);
	}

	public void onClick(View view) {
		// Setting destroyed before finish stops the loader and timer, and makes openResult skip
		// launching the result screen.
		destroyed = true;
		finish();
	}

	// UI thread
	private void startCleanAnimation() {
		if (boostEnabled) {
			statusText.setText(getString(R.string.stop_running_apps, boostedCount, totalCount));
		} else {
			statusText.setVisibility(View.GONE);
			// Placeholder run of 5 to 7 images from iconResIds.
			totalCount = 5 + random.nextInt(3);
			appImage.setImageResource(R.drawable.rocket_h);
		}

		animationSets = new AnimationSet[iconCount];
		iconViews = new ImageView[iconCount];
		// The start angle is 10 to 54 degrees. Because degree accumulates i * 45, a start of 10
		// gives the angles 10, 55, 145, 280, 460, 685, 955 and 1270.
		int degree = 10 + random.nextInt(45);
		
		int containerWidth = batteryContainer.getWidth();
		for (int i = 0; i < iconCount; i++) {
			degree += i * 45;
			// Each pulse shrinks toward the container centre in absolute pixels, matching the
			// square views made by createIconView.
			animationSets[i] = createPulseAnimation(350, containerWidth / 2, containerWidth / 2);
			iconViews[i] = createIconView(degree);
			iconViews[i].setVisibility(View.INVISIBLE);
		}

		// Every 80 ms a random line not yet used this round is drawn. It is swapped to the end of
		// the live range and remainingIcons is decremented, so each of the 8 lines fires once per
		// round. With 350 ms pulses, several lines animate at once.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (destroyed || cleanDone) {
					timer.cancel();
				} else {
					// The refill happens on the timer thread, while the decrement happens later in
					// the runnable on the UI thread.
					if (remainingIcons <= 0)
						remainingIcons = iconViews.length;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int index = 0;
							if (remainingIcons > 0)
								index = random.nextInt(remainingIcons);
							final ImageView view = iconViews[index];
							AnimationSet animSet = animationSets[index];
							if (remainingIcons - 1 >= 0) {
								//swap
								iconViews[index] = iconViews[remainingIcons - 1];
								iconViews[remainingIcons - 1] = view;
								animationSets[index] = animationSets[remainingIcons - 1];
								animationSets[remainingIcons - 1] = animSet;
							}

							// The line is visible only while its pulse runs.
							animSet.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									view.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {}

								@Override
								public void onAnimationEnd(Animation animation) {
									view.clearAnimation();
									view.setVisibility(View.INVISIBLE);
								}

							});
							view.startAnimation(animSet);
							remainingIcons--;
						}
					});
				}
			}
		};
		timer.schedule(task, 0, 80);

		int margin = getResources().getDimensionPixelSize(R.dimen.battery_icon_margin_horizontal);
		// With no apps to show, the animation chain is skipped and the result screen opens
		// directly.
		if (totalCount == 0) {
			openResult();
		} else {
			animateNextApp(margin);
		}

		// Nothing waits for this thread. It stores available memory before and after cleaning in
		// MemoryHelper's static fields.
		if (boostEnabled)
		new Thread() {
			@Override
			public void run() {
				MemoryHelper.memoryBefore = MemoryHelper.getAvailMemory(ActivityFMemBoost_TransLine.this);
				AppListLoader.cleanMemory(ActivityFMemBoost_TransLine.this);
				MemoryHelper.memoryAfter = MemoryHelper.getAvailMemory(ActivityFMemBoost_TransLine.this);
			}
		}.start();
	}
	
	private void shrinkBattery() {
		// Shrinks to the centre over 500 ms; fillAfter holds the zero scale until the container is
		// set to GONE.
		Animation scaleDownAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleDownAnim.setDuration(500);
		scaleDownAnim.setFillAfter(true);
		scaleDownAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		scaleDownAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The line views are cleared and removed as the shrink begins; the try block
				// covers removeView on entries that may be null.
				if (iconViews != null) {
					for (ImageView iconView : iconViews) {
						if (iconView != null) {
							iconView.clearAnimation();
							iconView.setImageDrawable(null);
						}
						try {
							batteryContainer.removeView(iconView);
						} catch (Exception ignore) {}
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				batteryContainer.setVisibility(View.GONE);
				foregroundImage.clearAnimation();
				batteryContainer.clearAnimation();

				openResult(); // close
			}
		});
		batteryContainer.startAnimation(scaleDownAnim);
	}

	/**
	 * Launches the result screen and records the finished boost only if the screen was not closed;
	 * finish is called in both cases.
	 */
	private void openResult() {
		if (!destroyed) {
			Intent intent = new Intent(this, ActivityCleanResult1.class);
			intent.putExtra("extra_c_f_ex", showAppName);
			intent.putExtra("extra_j_s", !boostEnabled);
			startActivity(intent);
			AppListLoader.markBoostFinished(this);
			cleanDone = true;
		}
		finish();
	}

	private void animateNextApp(final int margin) {
		if (destroyed) return;
		// Stops once every app, or every placeholder, has been counted.
		if (boostedCount + 1 > totalCount) {
			return;
		}
		
		if (boostEnabled) {
			// Apps without a loaded icon are skipped, but boostedCount still advances past them.
			// If icons exist at indices 2 and 5 and boostedCount is 0, index 2 is shown and
			// boostedCount becomes 3, so the counter jumps.
			while (boostedCount < totalCount) {
				AppItem app = runningApps.get(boostedCount);
				Drawable icon = app.getIcon();
				if (icon != null) {
					appImage.setImageDrawable(icon);
					boostedCount++;
					break;
				}
				boostedCount++;
			}
		} else {
			appImage.setImageResource(iconResIds[boostedCount]);
			boostedCount++;
		}
		final int left = appImage.getLeft();
		// Distance from the icon's left edge to the margin. A left of 0 is treated as screen width
		// minus margin. With a margin of 40 and a left of 600, pixel is -560, which slides the
		// icon left.
		int pixel = margin - (left == 0 ? AnimationHelper.getScreenWidth() - margin : left);

		// The slide takes the full 400 ms; the fade-in takes the first 200 ms and the fade-out
		// runs from 200 to 380 ms.
		long animDuration = 400;
		long animDurationHalf = animDuration / 2;

		Animation fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setStartOffset(0);
		fadeInAnimation.setDuration(animDurationHalf);

		Animation slideAnimation = new TranslateAnimation(0, pixel, 0, 0);
		slideAnimation.setDuration(animDuration);
		slideAnimation.setStartOffset(0);

		Animation fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(animDurationHalf - 20);
		fadeOutAnimation.setStartOffset(animDurationHalf);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.setFillAfter(true);
		animationSet.addAnimation(fadeInAnimation);
		animationSet.addAnimation(slideAnimation);
		animationSet.addAnimation(fadeOutAnimation);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				appImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				appImage.setImageDrawable(null);
				appImage.setVisibility(View.INVISIBLE);
				if (boostEnabled) {
					statusText.setText(getString(R.string.stop_running_apps, boostedCount, totalCount));
				}
				// Each end listener starts the next app, so the icons play strictly one after
				// another. After the last one the battery shrinks, unless the result has already
				// opened.
				if (boostedCount < totalCount) {
					appImage.setVisibility(View.GONE);
					animateNextApp(margin);
				} else if (!cleanDone) {
					shrinkBattery();
				}
			}
		});
		appImage.startAnimation(animationSet);
	}

	/**
	 * A square view of container width, centred, with its pivot at the centre, so setRotation
	 * spins it in place around the container's middle.
	 */
	private ImageView createIconView(int degree) {
		final int containerWidth = batteryContainer.getWidth();
		FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(containerWidth, containerWidth, Gravity.CENTER);

		ImageView view = new ImageView(this);
		view.setVisibility(View.INVISIBLE);
		view.setImageResource(R.drawable.fast_boost_line);
		fullParams.gravity = Gravity.CENTER;
		view.setPivotX(containerWidth / 2);
		view.setPivotY(containerWidth / 2);
		view.setRotation(degree);
		batteryContainer.addView(view, fullParams);
		return view;
	}

	/**
	 * Scale from 1 to 0 and alpha from 0.7 to 0 over the same duration. AnimationSet(false) keeps
	 * each child's own linear interpolator.
	 */
	private AnimationSet createPulseAnimation(long duration, float x, float y) {
		final Animation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, x, y);
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		final Animation animA = new AlphaAnimation(0.7f, 0f);
		animA.setDuration(duration);
		animA.setInterpolator(new LinearInterpolator());
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(anim);
		animSet.addAnimation(animA);
		return animSet;
	}

	/**
	 * Written by the loader thread and read on the UI thread by animateNextApp and onDestroy,
	 * hence the copy-on-write list.
	 */
	private List<AppItem> runningApps;
	private static final int MSG_GEN_ICON = 2;
	WeakHandler handler = new WeakHandler(this);

	/**
	 * Holds the activity weakly, so a queued message does not keep it alive; if the activity has
	 * been collected, the message is ignored.
	 */
	public static class WeakHandler extends Handler {
		private WeakReference<ActivityFMemBoost_TransLine> activityRef;

		public WeakHandler(ActivityFMemBoost_TransLine activity) {
			activityRef = new WeakReference<ActivityFMemBoost_TransLine>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			ActivityFMemBoost_TransLine activity = activityRef.get();
			if (activity != null) {
				switch (what) {
					case MSG_GEN_ICON:
						activity.startCleanAnimation();
						break;
					default:
						break;
				}
			}
		}
	}
}
