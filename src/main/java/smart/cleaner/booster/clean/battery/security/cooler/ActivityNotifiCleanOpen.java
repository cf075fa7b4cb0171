/*
 * Guides the user to grant notification-listener access while a looping demo shows notifications
 * flying into one bar. A grant can be detected in three places: a button click when access is
 * already granted, every onResume, and a background poll thread started after the system settings
 * open. All three end in openNextScreen, which is synchronized and guarded by the finished flag so
 * the hand-off runs once. The animation runs as NotifCleanHandler messages calling
 * runAnimationStep, which advances animStep and reposts itself. onWindowFocusChanged restarts the
 * cycle on focus, and losing focus lets the chain die out.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

import smart.cleaner.booster.custom.views.TipsOverlay;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;

import wonder.city.baseutility.utility.ActivityLauncher;
import smart.cleaner.booster.utility.ViewRecycler;
import wonder.city.baseutility.utility.usage.UsageLogger;
import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityNotifiCleanOpen extends Activity {

	/**
	 * Values 0 to 4 are run in order by runAnimationStep; STEP_NOTIFICATION_FLY_01 also serves as
	 * the single message code the handler acts on.
	 */
	private static final int STEP_NOTIFICATION_FLY_01 = 0;
	private static final int STEP_NOTIFICATION_FLY_02 = 1;
	private static final int STEP_NOTIFICATION_FLY_03 = 2;
	private static final int STEP_BAR_ENLARGE = 3;
	private static final int STEP_BAR_SHRINK = 4;

	/**
	 * Written both by the poll thread and by onResume on the main thread.
	 */
	private boolean notificationAccessGranted = false;
	/**
	 * Set once by openNextScreen so the next screen is started only once, even if the poll thread
	 * and onResume both see access granted.
	 */
	private boolean finished = false;
	/**
	 * Counts checks made by the running poll thread; a repeat click while it is alive sets it back
	 * to 0, giving it a fresh window.
	 */
	private int pollCount = 0;
	private Thread pollThread;

	private Button cleanNowButton;
	private TextView openTipText;

	private ImageView notifIcon0;
	private ImageView notifIcon1;
	private ImageView notifIcon2;
	private ImageView notifIcon3;
	private ImageView notifIcon4;

	private NotifCleanHandler handler = new NotifCleanHandler(this);
	private int animStep = 0;
	/**
	 * Base time unit in milliseconds; every gap between animation steps and every fly duration is
	 * a multiple of it.
	 */
	private long stepDelay = 300;
	/**
	 * Read by NotifCleanHandler; while false, arriving messages are dropped, so the self-reposting
	 * animation chain stops.
	 */
	private boolean windowFocused = true;
	private TipsOverlay tipsOverlay;
	/**
	 * Taken from the ie_rtm extra; when true, leaving through back or onClick also opens
	 * NewMainActivity.
	 */
	private boolean returnToMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifclean_open);
		StatusBarUtil.setTranslucentStatus(this, true);

		findViewById(R.id.title_bar_image_txt).setBackgroundColor(getResources().getColor(R.color.transparent));

		HotNotifier.cancelNotification(this, 5555);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.notif_clean_title);

		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar_image_txt);
		openTipText = (TextView) findViewById(R.id.open_tip_txt);

		Intent intent = getIntent();
		boolean fromNotif = intent.getBooleanExtra("ie_nc_s", false);
		if (fromNotif) {
			titleBar.setVisibility(View.GONE);
		} else {
			titleBar.setVisibility(View.VISIBLE);
		}

		returnToMain = intent.getBooleanExtra("ie_rtm", false);

		cleanNowButton = (Button) findViewById(R.id.clean_now_btn);
		cleanNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsageLogger.recordFunction(ActivityNotifiCleanOpen.this, "47");
				// If access is already granted, go straight on; otherwise open the listener
				// settings and poll in the background, because the grant happens while this screen
				// is not in front.
				boolean isGranted = NotifCleanerHelper.isAccessGranted(ActivityNotifiCleanOpen.this);
				if (isGranted) {
					openNextScreen();
				} else {
					startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
					startPolling(ActivityNotifiCleanOpen.this);

					tipsOverlay = new TipsOverlay();
					tipsOverlay.showDelayed(ActivityNotifiCleanOpen.this, 10000, 600);
				}
			}
		});

		notifIcon0 = (ImageView) findViewById(R.id.notification0);
		notifIcon1 = (ImageView) findViewById(R.id.notification1);
		notifIcon2 = (ImageView) findViewById(R.id.notification2);
		notifIcon3 = (ImageView) findViewById(R.id.notification3);
		notifIcon4 = (ImageView) findViewById(R.id.notification4);

		UsageLogger.recordFunction(this, "46");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Catches a grant when the user comes back from settings, independently of whether the
		// poll thread is still running.
		notificationAccessGranted = NotifCleanerHelper.isAccessGranted(this);
		if (notificationAccessGranted) {
			openNextScreen();
		}

		// The tips overlay started on click belongs over the settings screen, so it is dismissed
		// once this screen is visible again.
		if (tipsOverlay != null) {
			tipsOverlay.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (tipsOverlay != null) {
			tipsOverlay.dismiss();
		}

		// Interrupting wakes the poll thread from its sleep, and its catch block then leaves the
		// loop.
		if (pollThread != null) {
			pollThread.interrupt();
		}

		ViewRecycler.clearContentViews(this);
		System.gc();
		System.runFinalization();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Every focus change puts the icons back in their start state: bar icon hidden, the four
		// notifications shown and no fly animation running.
		animStep = 0;
		notifIcon2.clearAnimation();
		notifIcon3.clearAnimation();
		notifIcon4.clearAnimation();
		notifIcon0.setVisibility(View.GONE);
		notifIcon1.setVisibility(View.VISIBLE);
		notifIcon2.setVisibility(View.VISIBLE);
		notifIcon3.setVisibility(View.VISIBLE);
		notifIcon4.setVisibility(View.VISIBLE);

		if (hasFocus) {
			windowFocused = true;
			// Removing pending step messages first keeps a single reposting chain alive when focus
			// is gained several times in a row.
			handler.removeMessages(STEP_NOTIFICATION_FLY_01);
			handler.sendEmptyMessageDelayed(STEP_NOTIFICATION_FLY_01, stepDelay);
		} else {
			// A message still pending is ignored by the handler when it arrives, so the cycle
			// pauses until focus returns and restarts from step 0.
			windowFocused = false;
		}
	}

	// Every message has what == 0; the current step is kept in animStep
	private void runAnimationStep() {
		// With stepDelay 300 ms the first step comes 300 ms after focus. Icon 4 flies for 900 ms;
		// icon 3 starts at 600 ms for 600 ms; icon 2 starts at 900 ms for 300 ms. All three reach
		// icon 1 at about 1200 ms, when step 3 swaps icon 1 for the bar. Step 4 follows 1500 ms
		// later and resets, and the next cycle starts 1500 ms after that.
		switch (animStep) {
			case STEP_NOTIFICATION_FLY_01:
				notifIcon4.startAnimation(createFlyAnimation(notifIcon4, notifIcon1, 3 * stepDelay));
				animStep++;
				handler.sendEmptyMessageDelayed(STEP_NOTIFICATION_FLY_01, stepDelay);
				break;

			case STEP_NOTIFICATION_FLY_02:
				notifIcon3.startAnimation(createFlyAnimation(notifIcon3, notifIcon1, 2 * stepDelay));
				animStep++;
				handler.sendEmptyMessageDelayed(STEP_NOTIFICATION_FLY_01, stepDelay);
				break;

			case STEP_NOTIFICATION_FLY_03:
				notifIcon2.startAnimation(createFlyAnimation(notifIcon2, notifIcon1, 1 * stepDelay));
				animStep++;
				handler.sendEmptyMessageDelayed(STEP_NOTIFICATION_FLY_01, stepDelay);
				break;

			case STEP_BAR_ENLARGE:
				notifIcon1.setVisibility(View.GONE);
				notifIcon0.setVisibility(View.VISIBLE);
				animStep++;
				handler.sendEmptyMessageDelayed(STEP_NOTIFICATION_FLY_01, stepDelay * 5);
				break;

			case STEP_BAR_SHRINK:
				// Resetting animStep to 0 makes the next message start a new cycle; a value past 4
				// would match no case and end the chain.
				animStep = 0;
				notifIcon0.setVisibility(View.GONE);
				notifIcon1.setVisibility(View.VISIBLE);
				notifIcon2.setVisibility(View.VISIBLE);
				notifIcon3.setVisibility(View.VISIBLE);
				notifIcon4.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(STEP_NOTIFICATION_FLY_01, stepDelay * 5);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		onClick(null);
	}

	/**
	 * Also called by onBackPressed with a null view; the view argument is never read.
	 */
	public void onClick(View v) {
		finish();
		if (returnToMain) {
			startActivity(new Intent(this, NewMainActivity.class));
		}
	}

	/**
	 * Synchronized because both the main thread and the poll thread call it. With the finished
	 * check, only the first caller records the grant, runs the launches and finishes this screen.
	 */
	private synchronized void openNextScreen() {
		if (!finished) {
			NotifCleanerHelper.setAccessGranted(this, true);
			ActivityLauncher.launch(this, ActivityNotifiCleanOpen.class);
			finish();
			Intent i = new Intent(ActivityNotifiCleanOpen.this, ActivityNotifCleanMsg.class);
			i.putExtra("ie_nc_fo", true);
			startActivity(i);
			finished = true;

			UsageLogger.recordFunction(this, "48");
		}
	}

	/**
	 * Both positions come from getLocationInWindow, so the translation moves fromIcon's top-left
	 * corner onto toIcon's. For example, fromIcon at (40, 900) and toIcon at (40, 300) give a move
	 * of (0, -600).
	 */
	private Animation createFlyAnimation(final ImageView fromIcon, ImageView toIcon, long duration) {
		int[] fromLoc = new int[2];
		fromIcon.getLocationInWindow(fromLoc);

		int[] toLoc = new int[2];
		toIcon.getLocationInWindow(toLoc);

		Animation fly = new TranslateAnimation(0.0f, toLoc[0] - fromLoc[0], 0.0f, toLoc[1] - fromLoc[1]);

		fly.setDuration(duration);
		fly.setInterpolator(new AccelerateInterpolator());
		fly.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fromIcon.setVisibility(View.INVISIBLE);
			}
		});

		return fly;
	}

	private void startPolling(final Context context) {
		// A second click while polling only restarts the count; it does not start a second thread.
		if (pollThread != null && pollThread.isAlive()) {
			pollCount = 0;
			return;
		}

		pollThread = new Thread() {
			@Override
			public void run() {
				// pollCount runs from 0 through 600 inclusive, so a fresh thread makes up to 601
				// checks, roughly 180 seconds.
				while (pollCount <= 600) { // up to 600 checks, every 0.3s
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}

					pollCount++;
					notificationAccessGranted = NotifCleanerHelper.isAccessGranted(context);
					if (notificationAccessGranted) {
						openNextScreen();
						break;
					}
				}
			}
		};

		pollThread.start();
	}

	/**
	 * Static, with a weak reference, so queued delayed messages do not keep the activity
	 * reachable; once it is collected, messages are ignored.
	 */
	static class NotifCleanHandler extends Handler {
		WeakReference<ActivityNotifiCleanOpen> activityRef;

		public NotifCleanHandler(ActivityNotifiCleanOpen activity) {
			super();
			activityRef = new WeakReference<ActivityNotifiCleanOpen>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityNotifiCleanOpen theActivity = activityRef.get();
			if (theActivity == null || !theActivity.windowFocused) {
				return;
			}

			switch (msg.what) {
				case STEP_NOTIFICATION_FLY_01:
					theActivity.runAnimationStep();
					break;

				default:
					break;
			}

			super.handleMessage(msg);
		}
	}
}
