/*
 * Displays a lock-screen charging view: the battery percentage, a level bar, a looping swipe
 * animation, a three-stage charge indicator, a clock, and shortcuts to other screens. onCreate
 * stores a dimension and the activity itself in static fields, wires the views into more static
 * fields, registers a battery broadcast receiver, renders the first state from the "powerConnect"
 * extra, and then starts a once-a-minute timer. The receiver and the timer both post messages to
 * MainHandler, so all view updates run on the main thread through updateBatteryState or the clock
 * branch. Because the views and battery values are static, the static helpers and ChargeHandler
 * act on whichever instance was created last. onDestroy unregisters the receiver, cancels the
 * timer and drops pending messages.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import smart.cleaner.booster.battery.BatteryPopupMenu;
import smart.cleaner.booster.battery.BatteryUtil;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.views.ActionPopupMenu;
import smart.cleaner.booster.custom.views.SildingLayout;
import smart.cleaner.booster.utility.ErrorReport;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import wonder.city.baseutility.utility.DateUtils;

public class ActivityFastChargeS extends Activity {

	/**
	 * Latest battery percent. lastBatteryLevel holds the one before it, and startSwipeAnimation
	 * compares the two to decide whether to restart.
	 */
	private static int batteryLevel = 0;
	private static ImageView chargingSwipeImage;
	private static TextView batteryText;
	private static SildingLayout slidingLayout;
	private static TextView timeText;
	private static TextView dateText;
	private LinearLayout settingsButton;
	private ActionPopupMenu settingsPopup;
	private BatteryReceiver batteryReceiver;
	private Timer clockTimer;
	/**
	 * Message codes for MainHandler. Codes 2 to 5 equal the BatteryManager status values. Status
	 * UNKNOWN (1) is sent as BATTERY_CHANGED instead, so it does not collide with UPDATE_TIME.
	 */
	private static final int UPDATE_TIME = 1;
	private static final int BATTERY_CHANGED = 6;
	private static final int BATTERY_STATUS_CHARGING = 2;
	private static final int BATTERY_STATUS_DISCHARGING = 3;
	private static final int BATTERY_STATUS_NOT_CHARGING = 4;
	private static final int BATTERY_STATUS_FULL = 5;
	private ImageView slideHintImage;
	/**
	 * Set to true in onResume and false in onPause; it is public so other classes can read it.
	 */
	public static boolean resumed = false;
	/**
	 * Zero means not yet computed, and the helpers then fall back to getLockerImgHeight.
	 */
	private static int cachedLockerImgHeight = 0;
	private static LinearLayout batteryLevelLayout;
	private static LinearLayout lockerBatteryLayout;
	private static TextView chargeCompleteText;
	private static TextView chargeDisconnectedText;
	private static TextView chargingText;
	private static LinearLayout fastChargeLayout;
	private static LinearLayout fullChargeLayout;
	private static LinearLayout trickleChargeLayout;
	private static ImageView fastChargeImg;
	private static ImageView fullChargeImg;
	private static ImageView trickleChargeImg;
	private static ImageView fastChargeWater;
	private static ImageView fullChargeWater;
	private static ImageView trickleChargeWater;
	private static Animation stageAnimation;
	/**
	 * Each flag makes a stage's pulse animation start only once per charging period. initViews and
	 * resetChargeStages clear them.
	 */
	private static boolean fastChargeAnimStarted;
	private static boolean fullChargeAnimStarted;
	private static boolean trickleChargeAnimStarted;
	private static TextView fastChargeTxt;
	private static TextView fullChargeTxt;
	private static TextView trickleChargeTxt;
	private static int lastBatteryLevel;
	private static int lockerImgHeight;
	/**
	 * Holds the most recently created instance. The static helpers use it for resources, and
	 * getLockerImgHeight casts it to Activity.
	 */
	public static Context appContext;
	/**
	 * Created during field initialisation on the thread that builds the activity, so its messages
	 * are handled on that thread's looper.
	 */
	private MainHandler mainHandler = new MainHandler();
	private ImageView romImage;
	private ImageView ramImage;
	private ImageView cpuImage;
	private boolean popupReady = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the screen appear above the keyguard and dismiss a keyguard that is not secure.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.activity_charger_s);

		FuncReporter.appendFunc(this, "37");

		// Must be read before initViews, because getLockerImgHeight returns this value and it scales
		// the level bar and the swipe animation.
		lockerImgHeight = (int) getResources().getDimension(
				R.dimen.locker_battery_img_height);

		// Must be set before initViews: getLockerImgHeight casts appContext to Activity, and the
		// stage animation is loaded through it.
		appContext = this;
		initViews();
		bindBatteryReceiver(this);
		// A missing extra counts as not charging, so the disconnected state shows until the first
		// battery broadcast is handled.
		boolean isCharging = getIntent().getBooleanExtra("powerConnect",
				false); // 是否处于充电状态

		int currentPercent = BatteryUtil.getBatteryPercent(this);
		// Renders before the level fields shift, so startSwipeAnimation compares against the
		// values left from the previous update, which may come from an earlier instance because
		// the fields are static.
		updateBattery(currentPercent, isCharging);
		lastBatteryLevel = batteryLevel;
		batteryLevel = currentPercent;

		// Must follow initViews, because the timer's messages write to timeText and dateText.
		startClock();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		popupReady = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (batteryReceiver != null) {
			// Unregistering can throw if the receiver is not registered; any exception here is
			// ignored.
			try {
				unregisterReceiver(batteryReceiver);
			} catch (Exception e) {
			}
		}
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer = null;
		}
		if (mainHandler != null) {
			// Drops queued clock and battery messages so none reach the views after destruction.
			mainHandler.removeCallbacksAndMessages(null);
		}
		// Both calls are only requests to the runtime.
		System.gc();
		System.runFinalization();
	}

	/**
	 * Fills the powered_by text by formatting the app name into the powered_by string resource.
	 */
	private void showPoweredBy(Context context) {
		final TextView poweredByTextView = (TextView) findViewById(R.id.powered_by);
		final String content = context.getString(R.string.powered_by,
				context.getString(R.string.app_name));
		poweredByTextView.setText(content);
	}

	/**
	 * Binds the layout views into the static fields and sets their start state: the stage flags
	 * are cleared, the clock shows the current time, and the slide-hint frame animation is
	 * running. It also wires the settings popup, the three charge-stage buttons and the three
	 * feature shortcuts.
	 */
	private void initViews() {
		fastChargeAnimStarted = false;
		fullChargeAnimStarted = false;
		trickleChargeAnimStarted = false;
		slidingLayout = (SildingLayout) findViewById(R.id.silding_layout);
		// Finishing a swipe on the sliding layout closes this screen.
		slidingLayout
				.setOnSildingFinishListener(new SildingLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						finish();
					}

				});
		slidingLayout.setTouchView(slidingLayout);
		showPoweredBy(this);
		// Depends on lockerImgHeight and appContext, which onCreate sets first.
		cachedLockerImgHeight = getLockerImgHeight();
		timeText = (TextView) findViewById(R.id.time);
		dateText = (TextView) findViewById(R.id.date);
		Date date = new Date();
		timeText.setText(DateUtils.formatTime(date, this));
		dateText.setText(DateUtils.formatDate(date) + "  "
				+ DateUtils.getWeekDay(date, this));
		batteryText = (TextView) findViewById(R.id.batteryTxt);
		batteryLevelLayout = (LinearLayout) findViewById(R.id.battery_level);
		chargingSwipeImage = (ImageView) findViewById(R.id.charging_swipe);
		lockerBatteryLayout = (LinearLayout) findViewById(R.id.locker_battery);
		chargeCompleteText = (TextView) findViewById(R.id.charge_complete_text);
		chargeDisconnectedText = (TextView) findViewById(R.id.charge_disconnected_text);
		chargingText = (TextView) findViewById(R.id.charging_text);
		fastChargeImg = ((ImageView) findViewById(R.id.fast_charge_img));
		fullChargeImg = ((ImageView) findViewById(R.id.full_charge_img));
		trickleChargeImg = ((ImageView) findViewById(R.id.trickle_charge_img));
		fastChargeWater = ((ImageView) findViewById(R.id.fast_charge_water));
		fullChargeWater = ((ImageView) findViewById(R.id.full_charge_water));
		trickleChargeWater = ((ImageView) findViewById(R.id.trickle_charge_water));
		// One Animation instance is shared by all three stage water views.
		stageAnimation = AnimationUtils.loadAnimation(appContext,
				R.anim.changing_3stage_anim);
		fastChargeTxt = ((TextView) findViewById(R.id.fast_charge_txt));
		fullChargeTxt = ((TextView) findViewById(R.id.full_charge_txt));
		trickleChargeTxt = ((TextView) findViewById(R.id.trickle_charge_txt));

		slideHintImage = (ImageView) findViewById(R.id.slide_to_unlock_hint);
		// The cast on the next line requires this resource to inflate to an AnimationDrawable.
		slideHintImage.setImageResource(R.anim.slide_to_unlock_anim);
		((AnimationDrawable) slideHintImage.getDrawable()).start();

		initChargeButtons();

		settingsButton = (LinearLayout) findViewById(R.id.settings);
		
		// The popup is built once and reused on every click of the settings button.
		settingsPopup = new BatteryPopupMenu().buildMenu(this);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsPopup.showBelow(settingsButton);
			}
		});
		popupReady = true;
		
		romImage = (ImageView) findViewById(R.id.img_func_rom);
		ramImage = (ImageView) findViewById(R.id.img_func_ram);
		cpuImage = (ImageView) findViewById(R.id.img_func_cpu);

		// Each feature shortcut opens its screen and finishes this one. The RAM shortcut passes
		// extra_c_f_ex as false and the CPU shortcut passes it as true.
		romImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityFastChargeS.this,
						ActivityJunkCleaner.class);
				startActivity(intent);
				finish();
			}

		});

		ramImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityFastChargeS.this,
						ActivityMemBoost.class);
				intent.putExtra("extra_c_f_ex", false);
				startActivity(intent);
				finish();
			}

		});

		cpuImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityFastChargeS.this,
						ActivityCpuAnalyse.class);
				intent.putExtra("extra_c_f_ex", true);
				startActivity(intent);
				finish();
			}

		});
		
	}

	/**
	 * Each stage button opens ActivityChargeTips with the matching ActivityFastCharge charge_type.
	 * Unlike the feature shortcuts, it does not finish this screen, so pressing back returns here.
	 */
	private void initChargeButtons() {
		fastChargeLayout = (LinearLayout) findViewById(R.id.fast_charge);
		fastChargeLayout.setOnClickListener((new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ActivityFastChargeS.this,
						ActivityChargeTips.class);
				intent.putExtra("charge_type", ActivityFastCharge.CHARGE_TYPE_FAST);
				startActivity(intent);
			}
		}));
		fullChargeLayout = (LinearLayout) findViewById(R.id.full_charge);
		fullChargeLayout.setOnClickListener((new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ActivityFastChargeS.this,
						ActivityChargeTips.class);
				intent.putExtra("charge_type", ActivityFastCharge.CHARGE_TYPE_FULL);
				startActivity(intent);
			}
		}));
		trickleChargeLayout = (LinearLayout) findViewById(R.id.trickle_charge);
		trickleChargeLayout.setOnClickListener((new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ActivityFastChargeS.this,
						ActivityChargeTips.class);
				intent.putExtra("charge_type", ActivityFastCharge.CHARGE_TYPE_TRICKLE);
				startActivity(intent);
			}
		}));

	}

	/**
	 * Returns the lockerImgHeight dimension in pixels that onCreate read. Calling it needs
	 * appContext to hold an Activity.
	 */
	private static int getLockerImgHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = (Activity) appContext;
		WindowManager windowMgr = activity.getWindowManager();
		windowMgr.getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;

		return lockerImgHeight;
	}

	/**
	 * Integer arithmetic truncates the result; for example, percentOf(33, 250) = 8250 / 100 = 82.
	 */
	private static int percentOf(int percent, int value) {
		return value * percent / 100;
	}

	/**
	 * Enlarges only the last character of the string. With "85%" the span covers index 2 to 3,
	 * which is the "%" sign. The callers always pass a level followed by "%", so the string is
	 * never empty. The size is an absolute pixel size read from a dimension resource.
	 */
	public static void setBatteryText(String batteryStr) {
		int spanningBeginIndex = batteryStr.length() - 1;
		int spanningEndIndex = batteryStr.length();
		int spanningSize = (int) appContext.getResources().getDimension(
				R.dimen.battery_text_percent_size);
		SpannableStringBuilder builder = new SpannableStringBuilder(batteryStr);
		builder.setSpan(new AbsoluteSizeSpan(spanningSize),
				spanningBeginIndex, spanningEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		batteryText.setText(builder);
	}

	/**
	 * The caller supplies the charging state. When charging, 100 shows the complete text and any
	 * lower level shows the charging text; both cases run the swipe and the stage update. When not
	 * charging, the disconnected text shows, the swipe is hidden and every stage is reset.
	 */
	private static void updateBattery(int level,boolean charging) {
		String newBatteryText = level + "%";
		setBatteryText(newBatteryText);
		setBatteryLevelHeight(level);
		if (charging) {
			if (level == 100) {
				chargingText.setVisibility(View.GONE);
				chargeCompleteText.setVisibility(View.VISIBLE);
				chargeDisconnectedText.setVisibility(View.GONE);
			} else {
				chargingText.setVisibility(View.VISIBLE);
				chargeCompleteText.setVisibility(View.GONE);
				chargeDisconnectedText.setVisibility(View.GONE);
			}
			startSwipeAnimation(level);
			updateChargeStages(level);
		} else {
			chargingText.setVisibility(View.GONE);
			chargeCompleteText.setVisibility(View.GONE);
			chargeDisconnectedText.setVisibility(View.VISIBLE);
			hideSwipeHint();
			resetChargeStages();
		}
	}

	/**
	 * Same rendering as updateBattery, but the charging branch is decided by
	 * BatteryUtil.isCharging(appContext) instead of a caller flag.
	 */
	private static void updateBatteryState(int level,int state) {
		boolean charging = BatteryUtil.isCharging(appContext);
		String newBatteryText = level + "%";
		setBatteryText(newBatteryText);
		setBatteryLevelHeight(level);
		if (charging) {
			if (level == 100) {
				chargingText.setVisibility(View.GONE);
				chargeCompleteText.setVisibility(View.VISIBLE);
				chargeDisconnectedText.setVisibility(View.GONE);
			} else {
				chargingText.setVisibility(View.VISIBLE);
				chargeCompleteText.setVisibility(View.GONE);
				chargeDisconnectedText.setVisibility(View.GONE);
			}
			startSwipeAnimation(level);
			updateChargeStages(level);
		} else {
			chargingText.setVisibility(View.GONE);
			chargeCompleteText.setVisibility(View.GONE);
			chargeDisconnectedText.setVisibility(View.VISIBLE);
			hideSwipeHint();
			resetChargeStages();
		}
	}

	/**
	 * Restarts only when the image is hidden or the level changed since the last update, so
	 * repeated broadcasts at the same level leave the running animation alone. At 60% with a 300px
	 * height, to = 180, and the image slides up 180px over 3 s, decelerating, forever.
	 */
	private static void startSwipeAnimation(int level) {
		if (chargingSwipeImage.getVisibility() != View.VISIBLE
				|| level != lastBatteryLevel) {
			chargingSwipeImage.setVisibility(View.VISIBLE);
			if (cachedLockerImgHeight == 0) {
				cachedLockerImgHeight = getLockerImgHeight();
			}
			int from = 0;
			int to = percentOf(level, cachedLockerImgHeight);
			TranslateAnimation animation = new TranslateAnimation(0, 0, from,
					-to);
			animation.setDuration(3000);
			animation.setFillAfter(true);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setInterpolator(new DecelerateInterpolator(2.0f));
			chargingSwipeImage.startAnimation(animation);
		}

	}

	/**
	 * clearAnimation is needed because the swipe repeats without end; the image is then removed
	 * from the layout.
	 */
	private static void hideSwipeHint() {
		if (chargingSwipeImage.getVisibility() == View.VISIBLE) {
			chargingSwipeImage.clearAnimation();
			chargingSwipeImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the level bar to a percentage of the locker image height; for example, 45% of 300px
	 * gives 135px.
	 */
	private static void setBatteryLevelHeight(int level) {
		if (cachedLockerImgHeight == 0) {
			cachedLockerImgHeight = getLockerImgHeight();
		}
		int height = percentOf(level, cachedLockerImgHeight);
		ViewGroup.LayoutParams params = batteryLevelLayout.getLayoutParams();
		params.height = height;
		batteryLevelLayout.setLayoutParams(params);
	}

	/**
	 * Stages by level: below 80 is fast, 80 to 99 is full, and 100 or more is trickle. The current
	 * stage and every stage before it show their "on" icon and white text, while later stages show
	 * "off". Only the current stage's water view pulses, and its animation starts only when its
	 * flag is still false.
	 */
	private static void updateChargeStages(int level) {
		if (level < 80) {
			if (!fastChargeAnimStarted) {
				fastChargeAnimStarted = true;
				fastChargeWater.setImageResource(R.drawable.changing_3stage_circle);
				fastChargeWater.startAnimation(stageAnimation);
			}
			fullChargeWater.clearAnimation();
			trickleChargeWater.clearAnimation();
			fullChargeWater.setImageDrawable(null);
			trickleChargeWater.setImageDrawable(null);
			fastChargeImg.setImageResource(R.drawable.c_f_on);
			fullChargeImg.setImageResource(R.drawable.c_fu_of);
			trickleChargeImg.setImageResource(R.drawable.c_t_of);
			fastChargeTxt.setTextColor(appContext.getResources().getColor(R.color.white));
			fullChargeTxt.setTextColor(appContext.getResources().getColor(R.color.battery_charge_text_color));
			trickleChargeTxt.setTextColor(appContext.getResources().getColor(R.color.battery_charge_text_color));
		} else if (level >= 80 && level < 100) {
			if (!fullChargeAnimStarted) {
				fullChargeAnimStarted = true;
				fullChargeWater.setImageResource(R.drawable.changing_3stage_circle);
				fullChargeWater.startAnimation(stageAnimation);
			}
			fastChargeWater.clearAnimation();
			trickleChargeWater.clearAnimation();
			fastChargeWater.setImageDrawable(null);
			trickleChargeWater.setImageDrawable(null);
			fullChargeImg.setImageResource(R.drawable.c_fu_on);
			fastChargeImg.setImageResource(R.drawable.c_f_on);
			trickleChargeImg.setImageResource(R.drawable.c_t_of);
			fastChargeTxt.setTextColor(appContext.getResources().getColor(R.color.white));
			fullChargeTxt.setTextColor(appContext.getResources().getColor(R.color.white));
			trickleChargeTxt.setTextColor(appContext.getResources().getColor(R.color.battery_charge_text_color));
		} else {
			if (!trickleChargeAnimStarted) {
				trickleChargeAnimStarted = true;
				trickleChargeWater.setImageResource(R.drawable.changing_3stage_circle);
				trickleChargeWater.startAnimation(stageAnimation);
			}
			fastChargeWater.clearAnimation();
			fullChargeWater.clearAnimation();
			fastChargeWater.setImageDrawable(null);
			fullChargeWater.setImageDrawable(null);
			fastChargeImg.setImageResource(R.drawable.c_f_on);
			fullChargeImg.setImageResource(R.drawable.c_fu_on);
			trickleChargeImg.setImageResource(R.drawable.c_t_on);
			fastChargeTxt.setTextColor(appContext.getResources().getColor(R.color.white));
			fullChargeTxt.setTextColor(appContext.getResources().getColor(R.color.white));
			trickleChargeTxt.setTextColor(appContext.getResources().getColor(R.color.white));
		}
	}

	/**
	 * Sets all three stages to off and clears the flags, so the next charging update starts the
	 * current stage's pulse afresh.
	 */
	private static void resetChargeStages() {
		fastChargeWater.clearAnimation();
		fullChargeWater.clearAnimation();
		trickleChargeWater.clearAnimation();
		fastChargeWater.setImageDrawable(null);
		fullChargeWater.setImageDrawable(null);
		trickleChargeWater.setImageDrawable(null);
		fastChargeImg.setImageResource(R.drawable.c_f_of);
		fullChargeImg.setImageResource(R.drawable.c_fu_of);
		trickleChargeImg.setImageResource(R.drawable.c_t_of);
		fastChargeTxt.setTextColor(appContext.getResources().getColor(R.color.battery_charge_text_color));
		fullChargeTxt.setTextColor(appContext.getResources().getColor(R.color.battery_charge_text_color));
		trickleChargeTxt.setTextColor(appContext.getResources().getColor(R.color.battery_charge_text_color));
		fastChargeAnimStarted = false;
		fullChargeAnimStarted = false;
		trickleChargeAnimStarted = false;
	}

	/**
	 * Runs on the looper that created the activity. It dispatches clock ticks, the five battery
	 * message codes (all of which go to updateBatteryState with percent in arg2 and status in
	 * arg1) and code 7, which shows the settings popup.
	 */
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_TIME: {
				Date date = (Date) msg.obj;
				timeText.setText(DateUtils.formatTime(date, ActivityFastChargeS.this));
				dateText.setText(DateUtils.formatDate(date) + "  "
						+ DateUtils.getWeekDay(date, ActivityFastChargeS.this));
			}
				break;
			case BATTERY_CHANGED: {
				updateBatteryState(msg.arg2,msg.arg1);
			}
				break;
			case BATTERY_STATUS_CHARGING: {
				updateBatteryState(msg.arg2,msg.arg1);
			}
				break;
			case BATTERY_STATUS_DISCHARGING: {
				updateBatteryState(msg.arg2,msg.arg1);
			}
				break;
			case BATTERY_STATUS_NOT_CHARGING: {
				updateBatteryState(msg.arg2,msg.arg1);
			}
				break;
			case BATTERY_STATUS_FULL:
			{
				updateBatteryState(msg.arg2,msg.arg1);
			}
				break;
			case 7:
			{
				
				// Showing a popup while the activity is finishing would have no valid window, so
				// it returns early.
				if (settingsPopup == null || isFinishing())
				{
					return;
				}
				try {
					settingsPopup.showBelow(settingsButton);
				} catch (WindowManager.BadTokenException e) {
					ErrorReport.logException(ActivityFastChargeS.this, e,
							"P_C_A", "E_SABT");
				} catch (IllegalArgumentException e) {
				}

				BatteryUtil.saveFirstShowTime(ActivityFastChargeS.this);
			}
			
			// Code 7 has no break and falls through to here, which only breaks.
			default:
				break;
			}
		}

	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep it in memory. Messages are
	 * ignored once the activity has been collected.
	 */
	public static class WeakHandler extends Handler {
		private WeakReference<ActivityFastChargeS> activityRef;

		public WeakHandler(ActivityFastChargeS activity) {
			activityRef = new WeakReference<ActivityFastChargeS>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityFastChargeS activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 0: {

				}
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Re-renders with the static batteryLevel: what 1 renders as charging and what 2 as not
	 * charging. It relies on the static views and appContext from the last created instance.
	 */
	public static class ChargeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				updateBattery(batteryLevel, true);
			}
				break;
			case 2: {
				updateBattery(batteryLevel, false);
			}
			default:
				break;
			}
		}

	}

	/**
	 * Aligns the first tick to the next minute boundary. At second 42, secondLeft is 18, so the
	 * first tick comes after 18 s and then every 60 s; at second 0 it waits a full 60 s. The task
	 * runs on the Timer thread and only posts a message, so the text is set on the main thread.
	 */
	private void startClock() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = mainHandler.obtainMessage();
				message.obj = new Date();
				message.what = UPDATE_TIME;
				mainHandler.sendMessage(message);
			}
		};
		clockTimer = new Timer();
		int currentSecond = DateUtils.getSecond(new Date());
		int secondLeft = 60 - currentSecond;
		clockTimer.schedule(task, secondLeft * 1000, 1000 * 60);
	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered soon
	 * after registration.
	 */
	private void bindBatteryReceiver(Context context) {
		batteryReceiver = new BatteryReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(batteryReceiver, filter);
	}

	public class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// The percent comes from level * 100 / scale, with a default scale of 100; for
				// example, level 45 and scale 50 give 90.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int percent = level * 100 / scale;
				// Values above 100 are divided by 10, so 1000 becomes 100 and 850 becomes 85.
				if (percent > 100)
				{
					percent = (percent/10);
				}
				// The level fields shift before the message is sent, so the handler's
				// startSwipeAnimation compares the new percent with the previous one.
				lastBatteryLevel = batteryLevel;
				batteryLevel = percent;
				Message msg = mainHandler.obtainMessage();
				// Maps the status extra to a message code. UNKNOWN and any unrecognised status are
				// sent as BATTERY_CHANGED with UNKNOWN in arg1.
				switch (intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
				{
					msg.arg1 = BatteryManager.BATTERY_STATUS_UNKNOWN;
					msg.arg2 = percent;
					msg.what = BATTERY_CHANGED;
					mainHandler.sendMessage(msg);
				}
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
				{
					msg.arg1 = BatteryManager.BATTERY_STATUS_CHARGING;
					msg.arg2 = percent;
					msg.what = BATTERY_STATUS_CHARGING;
					mainHandler.sendMessage(msg);
				}
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
				{
					msg.arg1 = BatteryManager.BATTERY_STATUS_DISCHARGING;
					msg.arg2 = percent;
					msg.what = BATTERY_STATUS_DISCHARGING;
					mainHandler.sendMessage(msg);
				}
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				{
					msg.arg1 = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
					msg.arg2 = percent;
					msg.what = BATTERY_STATUS_NOT_CHARGING;
					mainHandler.sendMessage(msg);
				}
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
				{
					msg.arg1 = BatteryManager.BATTERY_STATUS_FULL;
					msg.arg2 = percent;
					msg.what = BATTERY_STATUS_FULL;
					mainHandler.sendMessage(msg);
				}
				break;
				default:
				{
					msg.arg1 = BatteryManager.BATTERY_STATUS_UNKNOWN;
					msg.arg2 = percent;
					msg.what = BATTERY_CHANGED;
					mainHandler.sendMessage(msg);
				}
					break;
				}
			}
		}

	}

}
