/*
 * Lock-screen charging screen showing the clock, the battery percent, a level bar with a rising
 * swipe animation, and three charge-stage indicators. onCreate stores the views in static fields
 * and draws the state once from the launching intent. It then registers a battery-change receiver
 * and a once-a-minute Timer. Neither the receiver nor the Timer touches views; both post Messages
 * to ChargeHandler, which updates the screen on the main thread through the static helpers. Those
 * helpers depend on appContext and on the views set by the most recent onCreate, and on stage
 * flags that updateChargeStage sets and resetChargeStages clears.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wondercity.giftbox.manager.GiftBoxManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import smart.cleaner.booster.battery.BatteryPopupMenu;
import smart.cleaner.booster.battery.BatteryUtil;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.views.ActionPopupMenu;
import smart.cleaner.booster.custom.views.SildingLayout;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.ErrorReport;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import wonder.city.ads3.NativeAdBannerManager;
import wonder.city.baseutility.utility.DateUtils;

/**
 * Dismissing the screen with a slide calls finish(). The settings button, gift box and three
 * charge-type buttons each open other UI.
 */
public class ActivityFastCharge extends Activity {
    /**
     * These are Message.what codes for ChargeHandler. The battery codes are chosen in
     * BatteryChangeReceiver from BatteryManager.EXTRA_STATUS, and ChargeHandler routes all five of
     * them to updateFromStatus.
     */
    private static final int MSG_SET_TIME = 1;
    private static final int MSG_POWER_SATTUS_CHARGING = 2;
    private static final int MSG_POWER_SATTUS_DISCHARGING = 3;
    private static final int MSG_POWER_SATTUS_FULL = 5;
    private static final int MSG_POWER_SATTUS_NOT_CHARGING = 4;
    private static final int MSG_POWER_SATTUS_UNKNOWN = 6;
    private static final int MSG_POPUP_SHOW = 7;
    /**
     * These values are sent as the "charge_type" extra to ActivityChargeTips by the three stage
     * buttons.
     */
    static final int CHARGE_TYPE_FAST = 1;
    static final int CHARGE_TYPE_FULL = 2;
    static final int CHARGE_TYPE_TRICKLE = 3;
    /**
     * updateChargeStage splits percent by these bounds: below 80 is the fast stage, 80 to 99 is
     * the full stage, and 100 or more is the trickle stage.
     */
    private static final int FAST_TO_FULL = 80;
    private static final int FULL_CHARGING = 100;
    private static final int BATTERY_MAX = 100;
    /**
     * DBG is false and is only used to clear the three stage flags.
     */
    private static final boolean DBG = false;
    /**
     * Length in milliseconds of one cycle of the repeating swipe translation in
     * startSwipeAnimation.
     */
    private static final int CHARGED_AREA_CHANGE_TIME = 3000;
    /**
     * This is set in onCreate to the current activity. Static helpers use it to read resources,
     * and measureBatteryImageHeight casts it to Activity.
     */
    public static Context appContext;
    /**
     * True between onResume and onPause, so other code can check whether the screen is in the
     * foreground.
     */
    public static boolean resumed = false;
    /**
     * The receiver copies currentLevel into previousLevel before storing the new reading.
     * startSwipeAnimation compares the new percent against previousLevel to decide whether to
     * restart the animation.
     */
    private static int previousLevel;
    private static int currentLevel;
    private static SildingLayout slidingLayout;
    private static TextView timeText;
    private static TextView dateText;
    private static TextView batteryPercentText;
    private static LinearLayout batteryContainer;
    private static LinearLayout batteryLevelView;
    private static ImageView chargingSwipeView;

    private static TextView chargeCompleteText;
    private static TextView chargeDisconnectedText;
    private static TextView chargingText;

    private static LinearLayout fastChargeButton;
    private static LinearLayout fullChargeButton;
    private static LinearLayout trickleChargeButton;
    private static ImageView fastChargeImage;
    private static ImageView fullChargeImage;
    private static ImageView trickleChargeImage;
    private static ImageView fastChargeWater;
    private static ImageView fullChargeWater;
    private static ImageView trickleChargeWater;
    private static Animation stageAnimation;
    private static boolean fastStageStarted;
    private static boolean fullStageStarted;
    private static boolean trickleStageStarted;
    /**
     * A value of 0 means "not yet measured". setBatteryLevelHeight and startSwipeAnimation fill it
     * lazily from measureBatteryImageHeight.
     */
    private static int cachedBatteryImageHeight = 0;
    private static int batteryImageHeight;
    private static TextView fastChargeTitleText;
    private static TextView fullChargeTitleText;
    private static TextView trickleChargeTitleText;
    private ImageView slideToUnlockHint;
    private LinearLayout settingsButton;
    private ActionPopupMenu settingsPopup;
    private ImageView giftBoxView;
    private BatteryChangeReceiver batteryReceiver;
    private Timer clockTimer;
    /**
     * The Handler is built during field initialization on the thread that constructs the activity,
     * so it binds to that thread's Looper. Messages from the Timer thread and from the receiver
     * therefore run on the UI thread.
     */
    private ChargeHandler chargeHandler = new ChargeHandler();
    private FrameLayout adContainer;
    private NativeAdBannerManager adLoader;
    /**
     * Set to true in initViews and read once by the next onResume, which then clears it.
     */
    private boolean skipNextResumeAd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show over the lock screen and dismiss the keyguard
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager
                .LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_charger);
        FuncReporter.appendFunc(this, "37");
        // Must be set before initViews, because measureBatteryImageHeight returns this value and
        // cachedBatteryImageHeight is filled from it there.
        batteryImageHeight = (int) getResources().getDimension(R.dimen.locker_battery_img_height);

        // Must be set before initViews and before any static helper runs. They load resources
        // through it, and measureBatteryImageHeight casts it to Activity.
        appContext = this;
        initViews();
        registerBatteryReceiver(this);
        // The "powerConnect" extra defaults to false when absent, so the first draw shows the
        // disconnected state until the receiver's first message arrives.
        boolean isCharging = getIntent().getBooleanExtra("powerConnect", false);
        int level = BatteryUtil.getBatteryPercent(this);
        // This runs before previousLevel and currentLevel are updated. So on the first draw,
        // startSwipeAnimation compares against whatever previousLevel still holds from earlier use
        // of the static field (0 on first load).
        updateCharging(level, isCharging);
        previousLevel = currentLevel;
        currentLevel = level;
        // This is called last, so clockTimer only starts once the views it updates exist.
        scheduleClockUpdates();


    }

    @Override
    public void onResume() {
        super.onResume();
        // This must be cleared before delegating? No: the flag is raised after super.onResume and
        // cleared in onPause, so it brackets the visible period.
        resumed = true;
        AnimationHelper.shake(giftBoxView);
        // On the first resume after creation, skipNextResumeAd is true and the ad is not requested
        // again. Later resumes refresh the ad into the same container.
        if (!skipNextResumeAd) {
            adLoader.showBatteryAd(this, adContainer);
        }
        skipNextResumeAd = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregisterReceiver are swallowed, so a receiver that is not registered
        // does not crash teardown.
        if (batteryReceiver != null) {
            try {
                unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
            }
        }

        if (adLoader != null) {
            adLoader.release();
        }


        // Cancelling the Timer stops the background task from posting MSG_SET_TIME to the handler
        // of a destroyed activity.
        if (null != clockTimer) {
            clockTimer.cancel();
            clockTimer = null;
        }

        // These two calls only request a collection and finalization from the VM; the activity
        // does not depend on them finishing.
        System.gc();
        System.runFinalization();
    }

    private void setPoweredByText(Context mContext) {
        TextView poweredByTextView = (TextView) findViewById(R.id.powered_by);
        // The powered_by string is a format whose argument is the app_name string.
        poweredByTextView.setText(mContext.getString(R.string.powered_by, mContext.getString(R
                .string.app_name)));
    }

    private void initViews() {
        // The three stage flags start false, so the first updateChargeStage call starts the water
        // animation for its stage.
        fastStageStarted = DBG;
        fullStageStarted = DBG;
        trickleStageStarted = DBG;

        // slide unlock
        slidingLayout = (SildingLayout) findViewById(R.id.silding_layout);
        // Once the slide gesture completes, the listener closes the activity.
        slidingLayout.setOnSildingFinishListener(new SildingLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        slidingLayout.setTouchView(slidingLayout);

        setPoweredByText(this);
        // This must come after batteryImageHeight is set in onCreate. Otherwise the cache stays 0
        // and later callers measure again.
        cachedBatteryImageHeight = measureBatteryImageHeight();

        // time bar
        timeText = (TextView) findViewById(R.id.time);
        dateText = (TextView) findViewById(R.id.date);

        Date date = new Date();
        timeText.setText(DateUtils.formatTime(date, this));
        // This builds the date line as the formatted date, two spaces, and the weekday.
        // ChargeHandler builds the same format on each minute tick.
        dateText.setText(DateUtils.formatDate(date) + "  " + DateUtils.getWeekDay(date, this));

        // battery bar
        batteryPercentText = (TextView) findViewById(R.id.batteryTxt);
        batteryLevelView = (LinearLayout) findViewById(R.id.battery_level);
        chargingSwipeView = (ImageView) findViewById(R.id.charging_swipe);
        batteryContainer = (LinearLayout) findViewById(R.id.locker_battery);

        chargeCompleteText = (TextView) findViewById(R.id.charge_complete_text);
        chargeDisconnectedText = (TextView) findViewById(R.id.charge_disconnected_text);
        chargingText = (TextView) findViewById(R.id.charging_text);

        fastChargeImage = (ImageView) findViewById(R.id.fast_charge_img);
        fullChargeImage = (ImageView) findViewById(R.id.full_charge_img);
        trickleChargeImage = (ImageView) findViewById(R.id.trickle_charge_img);

        fastChargeWater = (ImageView) findViewById(R.id.fast_charge_water);
        fullChargeWater = (ImageView) findViewById(R.id.full_charge_water);
        trickleChargeWater = (ImageView) findViewById(R.id.trickle_charge_water);

        // A single Animation instance is shared by all three water views. updateChargeStage starts
        // it on one view and clears it from the other two.
        stageAnimation = AnimationUtils.loadAnimation(appContext, R.anim.changing_3stage_anim);
        fastChargeTitleText = (TextView) findViewById(R.id.fast_charge_txt);
        fullChargeTitleText = (TextView) findViewById(R.id.full_charge_txt);
        trickleChargeTitleText = (TextView) findViewById(R.id.trickle_charge_txt);

        slideToUnlockHint = (ImageView) findViewById(R.id.slide_to_unlock_hint);
        // The cast to AnimationDrawable requires slide_to_unlock_anim to be a frame-animation
        // drawable. Otherwise the next line throws ClassCastException.
        slideToUnlockHint.setImageResource(R.anim.slide_to_unlock_anim);
        ((AnimationDrawable) slideToUnlockHint.getDrawable()).start();

        initChargeTypeButtons();

        settingsButton = (LinearLayout) findViewById(R.id.settings);
        // settingsPopup is also shown from ChargeHandler on MSG_POPUP_SHOW, anchored below the
        // same settingsButton.
        settingsPopup = new BatteryPopupMenu().buildMenu(this);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsPopup.showBelow(settingsButton);
            }
        });
        // showBatteryAd(.., true) below already fills the container, so the first onResume after creation
        // skips showBatteryAd. Later resumes show it again.
        skipNextResumeAd = true;
        adContainer = (FrameLayout) findViewById(R.id.combineAdContainer);
        adLoader = new NativeAdBannerManager();
        // The third argument true marks this as the creation-time request that onResume then
        // skips.
        adLoader.showBatteryAd(this, adContainer, true);

        giftBoxView = (ImageView) findViewById(R.id.gifts_box);
        // GiftBoxManager sets up the icon here; onResume shakes it on every resume.
        GiftBoxManager.initIcon(giftBoxView);
        giftBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftBoxManager.showGiftBox(ActivityFastCharge.this);
            }
        });
    }

    /**
     * Each of the three buttons starts ActivityChargeTips with a different "charge_type" extra (1
     * fast, 2 full, 3 trickle), taken from the CHARGE_TYPE constants.
     */
    private void initChargeTypeButtons() {
        fastChargeButton = (LinearLayout) findViewById(R.id.fast_charge);
        fastChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityFastCharge.this, ActivityChargeTips.class);
                intent.putExtra("charge_type", CHARGE_TYPE_FAST);
                startActivity(intent);
            }

        });

        fullChargeButton = (LinearLayout) findViewById(R.id.full_charge);
        fullChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityFastCharge.this, ActivityChargeTips.class);
                intent.putExtra("charge_type", CHARGE_TYPE_FULL);
                startActivity(intent);
            }
        });

        trickleChargeButton = (LinearLayout) findViewById(R.id.trickle_charge);
        trickleChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityFastCharge.this, ActivityChargeTips.class);
                intent.putExtra("charge_type", CHARGE_TYPE_TRICKLE);
                startActivity(intent);

            }
        });

    }

    /**
     * This reads the display metrics from the activity's window, but the value returned is
     * batteryImageHeight. That is the pixel size of R.dimen.locker_battery_img_height, already
     * converted by getDimension in onCreate.
     */
    private static int measureBatteryImageHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) appContext).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        float logicalDensity = metrics.density;

        return batteryImageHeight;
    }

    /**
     * Multiplying before dividing keeps integer precision. For example, percent 45 and height 200
     * give 9000 / 100 = 90 px. Percent 100 gives the full height.
     */
    private static int percentToHeight(int percent, int height) {
        return percent * height / BATTERY_MAX;
    }

    /**
     * The span covers only the last character. For "45%", first is 2 and last is 3, so only "%" is
     * drawn at battery_text_percent_size. Callers here always pass percent + "%", so the string is
     * never empty.
     */
    public static void setBatteryPercentText(String percentText) {
        int first = percentText.length() - 1;
        int last = percentText.length();
        int percentTextSize = (int) appContext.getResources().getDimension(
                R.dimen.battery_text_percent_size);

        SpannableStringBuilder sb = new SpannableStringBuilder(percentText);
        sb.setSpan(new AbsoluteSizeSpan(percentTextSize), first, last,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        batteryPercentText.setText(sb);

    }

    /**
     * This is the creation-time draw; the charging flag comes from the intent. Charging at exactly
     * 100 shows the complete text, charging below 100 shows the charging text, and not charging
     * shows the disconnected text, stops the swipe and resets all stages.
     */
    private static void updateCharging(int percent, boolean isCharging) {
        setBatteryPercentText(percent + "%");
        setBatteryLevelHeight(percent);
        if (isCharging) {
            if (percent == BATTERY_MAX) {
                chargingText.setVisibility(View.GONE);
                chargeCompleteText.setVisibility(View.VISIBLE);
                chargeDisconnectedText.setVisibility(View.GONE);
            } else {
                chargingText.setVisibility(View.VISIBLE);
                chargeCompleteText.setVisibility(View.GONE);
                chargeDisconnectedText.setVisibility(View.GONE);
            }
            startSwipeAnimation(percent);
            updateChargeStage(percent);
        } else {
            chargingText.setVisibility(View.GONE);
            chargeCompleteText.setVisibility(View.GONE);
            chargeDisconnectedText.setVisibility(View.VISIBLE);

            hideSwipeAnimation();
            resetChargeStages();
        }
    }

    /**
     * This follows the same display rules as updateCharging. The charging flag here comes from
     * BatteryUtil.isCharging rather than from the status argument, so FULL and NOT_CHARGING
     * messages are drawn by that query's result.
     */
    private static void updateFromStatus(int percent, int status) {

        boolean isCharging = BatteryUtil.isCharging(appContext);

        setBatteryPercentText(percent + "%");
        setBatteryLevelHeight(percent);

        if (isCharging) {
            if (percent == BATTERY_MAX) {
                chargingText.setVisibility(View.GONE);
                chargeCompleteText.setVisibility(View.VISIBLE);
                chargeDisconnectedText.setVisibility(View.GONE);

            } else {
                chargingText.setVisibility(View.VISIBLE);
                chargeCompleteText.setVisibility(View.GONE);
                chargeDisconnectedText.setVisibility(View.GONE);
            }
            startSwipeAnimation(percent);
            updateChargeStage(percent);
        } else {
            chargingText.setVisibility(View.GONE);
            chargeCompleteText.setVisibility(View.GONE);
            chargeDisconnectedText.setVisibility(View.VISIBLE);

            hideSwipeAnimation();
            resetChargeStages();
        }
    }

    private static void startSwipeAnimation(int newLevel) {

        // The swipe restarts only when the view was hidden or the level changed. For example, two
        // readings of 50 in a row leave the running animation alone, while 50 then 51 restarts it
        // with the new height.
        if (chargingSwipeView.getVisibility() != View.VISIBLE
                || newLevel != previousLevel) {
            chargingSwipeView.setVisibility(View.VISIBLE);
            if (cachedBatteryImageHeight == 0) {
                cachedBatteryImageHeight = measureBatteryImageHeight();
            }

            // For percent 45 and a 200 px image, fromYDelta is 90 and toYDelta is -90. Each 3000
            // ms cycle moves the swipe image up 90 px, slowing near the top, and then repeats from
            // the start.
            int fromYDelta = percentToHeight(newLevel, cachedBatteryImageHeight);
            int toYDelta = -fromYDelta;

            Animation animation = new TranslateAnimation(0, 0, 0, toYDelta);
            animation.setDuration(CHARGED_AREA_CHANGE_TIME);
            // setFillAfter keeps the final position between cycles. Infinite repeat keeps the
            // swipe running until hideSwipeAnimation clears it.
            animation.setFillAfter(true);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new DecelerateInterpolator(2));

            chargingSwipeView.startAnimation(animation);
        }
    }

    private static void hideSwipeAnimation() {
        // This only acts when the view is visible, so repeated discharge messages do not clear an
        // animation that is already stopped.
        if (chargingSwipeView.getVisibility() == View.VISIBLE) {
            chargingSwipeView.clearAnimation();
            chargingSwipeView.setVisibility(View.GONE);
        }
    }

    private static void setBatteryLevelHeight(int percent) {
        if (cachedBatteryImageHeight == 0) {
            cachedBatteryImageHeight = measureBatteryImageHeight();
        }

        int mHeight = percentToHeight(percent, cachedBatteryImageHeight);

        // This reuses the view's existing LayoutParams and changes only the height. Calling
        // setLayoutParams triggers the re-layout. At 0 percent the level view collapses to 0 px.
        ViewGroup.LayoutParams params = batteryLevelView.getLayoutParams();
        params.height = mHeight;
        batteryLevelView.setLayoutParams(params);
    }

    private static void updateChargeStage(int percent) {
        // At 85 percent, for example, the second branch runs: the fast and full icons and titles
        // are on, trickle is off, and only fullChargeWater animates.
        if (percent < FAST_TO_FULL) {
            // Each flag is cleared only in initViews and resetChargeStages. So a stage's water
            // animation starts once per charging session, and the other stages' water views are
            // cleared on every call.
            if (!fastStageStarted) {
                fastStageStarted = true;
                fastChargeWater
                        .setImageResource(R.drawable.changing_3stage_circle);
                fastChargeWater.startAnimation(stageAnimation);
            }
            fullChargeWater.clearAnimation();
            trickleChargeWater.clearAnimation();
            fullChargeWater.setImageDrawable(null);
            trickleChargeWater.setImageDrawable(null);

            fastChargeImage.setImageResource(R.drawable.c_f_on);
            fullChargeImage.setImageResource(R.drawable.c_fu_of);
            trickleChargeImage.setImageResource(R.drawable.c_t_of);

            fastChargeTitleText.setTextColor(appContext.getResources().getColor(R.color.white));
            fullChargeTitleText.setTextColor(appContext.getResources().getColor(R.color
                    .battery_charge_text_color));
            trickleChargeTitleText.setTextColor(appContext.getResources().getColor(R.color
                    .battery_charge_text_color));
        } else if (percent >= FAST_TO_FULL && percent < FULL_CHARGING) {
            if (!fullStageStarted) {
                fullStageStarted = true;
                fullChargeWater
                        .setImageResource(R.drawable.changing_3stage_circle);
                fullChargeWater.startAnimation(stageAnimation);
            }
            fastChargeWater.clearAnimation();
            trickleChargeWater.clearAnimation();
            fastChargeWater.setImageDrawable(null);
            trickleChargeWater.setImageDrawable(null);

            fullChargeImage.setImageResource(R.drawable.c_fu_on);
            fastChargeImage.setImageResource(R.drawable.c_f_on);
            trickleChargeImage.setImageResource(R.drawable.c_t_of);

            fastChargeTitleText.setTextColor(appContext.getResources().getColor(R.color.white));
            fullChargeTitleText.setTextColor(appContext.getResources().getColor(R.color.white));
            trickleChargeTitleText.setTextColor(appContext.getResources().getColor(R.color
                    .battery_charge_text_color));
        } else {
            // This branch handles 100 and above. All three icons and titles are turned on and only
            // trickleChargeWater animates.
            if (!trickleStageStarted) {
                trickleStageStarted = true;
                trickleChargeWater
                        .setImageResource(R.drawable.changing_3stage_circle);
                trickleChargeWater.startAnimation(stageAnimation);
            }
            fastChargeWater.clearAnimation();
            fullChargeWater.clearAnimation();
            fastChargeWater.setImageDrawable(null);
            fullChargeWater.setImageDrawable(null);

            fastChargeImage.setImageResource(R.drawable.c_f_on);
            fullChargeImage.setImageResource(R.drawable.c_fu_on);
            trickleChargeImage.setImageResource(R.drawable.c_t_on);

            fastChargeTitleText.setTextColor(appContext.getResources().getColor(R.color.white));
            fullChargeTitleText.setTextColor(appContext.getResources().getColor(R.color.white));
            trickleChargeTitleText.setTextColor(appContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * This returns every stage view to the off state and clears the three flags. The next charging
     * update can then start a stage animation again.
     */
    private static void resetChargeStages() {
        fastChargeWater.clearAnimation();
        fullChargeWater.clearAnimation();
        trickleChargeWater.clearAnimation();
        fastChargeWater.setImageDrawable(null);
        fullChargeWater.setImageDrawable(null);
        trickleChargeWater.setImageDrawable(null);
        fastChargeImage.setImageResource(R.drawable.c_f_of);
        fullChargeImage.setImageResource(R.drawable.c_fu_of);
        trickleChargeImage.setImageResource(R.drawable.c_t_of);

        fastChargeTitleText.setTextColor(appContext.getResources().getColor(R.color
                .battery_charge_text_color));
        fullChargeTitleText.setTextColor(appContext.getResources().getColor(R.color
                .battery_charge_text_color));
        trickleChargeTitleText.setTextColor(appContext.getResources().getColor(R.color
                .battery_charge_text_color));

        fastStageStarted = fullStageStarted = trickleStageStarted = DBG;
    }

    /**
     * The receiver is registered with the activity and unregistered in onDestroy.
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered soon
     * after registration.
     */
    private void registerBatteryReceiver(Context context) {
        batteryReceiver = new BatteryChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, filter);
    }

    /**
     * The task runs on the Timer's own thread. It only creates the Date and posts it, leaving the
     * TextView updates to ChargeHandler on the UI thread.
     */
    private void scheduleClockUpdates() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                Message msg = chargeHandler.obtainMessage();
                msg.obj = new Date();
                msg.what = MSG_SET_TIME;
                chargeHandler.sendMessage(msg);
            }
        };

        clockTimer = new Timer();
        // first tick at the start of the next minute, then once a minute
        int diff = 60 - DateUtils.getSecond(new Date());
        clockTimer.schedule(task, 1000 * diff, 60000);
    }

    /**
     * This is a non-static inner class so it can post to this activity's chargeHandler. It runs on
     * the main thread, yet it still defers drawing through a Message.
     */
    public class BatteryChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing level reads as 0 and a missing scale as 100. With level 45 and scale
                // 100, percent is 45.
                int current = intent.getIntExtra("level", 0);
                int total = intent.getIntExtra("scale", BATTERY_MAX);
                int percent = current * BATTERY_MAX / total;
                // If the computed value exceeds 100 it is divided by 10. For example, a result of
                // 450 becomes 45.
                if (percent > BATTERY_MAX) {
                    percent = percent / 10;
                }

                // The order matters here. previousLevel must receive the old reading before
                // currentLevel is overwritten, because startSwipeAnimation compares against
                // previousLevel.
                previousLevel = currentLevel; // save old level
                currentLevel = percent;

                Message msg = chargeHandler.obtainMessage();
                // Every branch sends exactly one message with the percent in arg2. The handler
                // reads the percent only from arg2.
                switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        msg.arg1 = MSG_POWER_SATTUS_DISCHARGING;
                        msg.arg2 = percent;
                        msg.what = MSG_POWER_SATTUS_DISCHARGING;
                        chargeHandler.sendMessage(msg);
                        break;

                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        msg.arg1 = MSG_POWER_SATTUS_CHARGING;
                        msg.arg2 = percent;
                        msg.what = MSG_POWER_SATTUS_CHARGING;
                        chargeHandler.sendMessage(msg);
                        break;

                    case BatteryManager.BATTERY_STATUS_FULL:
                        msg.arg1 = MSG_POWER_SATTUS_FULL;
                        msg.arg2 = percent;
                        msg.what = MSG_POWER_SATTUS_FULL;
                        chargeHandler.sendMessage(msg);
                        break;

                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        msg.arg1 = MSG_POWER_SATTUS_NOT_CHARGING;
                        msg.arg2 = percent;
                        msg.what = MSG_POWER_SATTUS_NOT_CHARGING;
                        chargeHandler.sendMessage(msg);
                        break;

                    default:
                        msg.arg1 = BatteryManager.BATTERY_STATUS_UNKNOWN;
                        msg.arg2 = percent;
                        msg.what = MSG_POWER_SATTUS_UNKNOWN;
                        chargeHandler.sendMessage(msg);
                        break;
                }

            }
        }
    }

    /**
     * This is the single place where the timer's and the receiver's work reaches the views. It
     * runs on the Looper that was current when the activity was constructed.
     */
    private class ChargeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_TIME:
                    Date date = (Date) msg.obj;
                    // The Date comes from msg.obj, set by the Timer task when the tick fired.
                    timeText.setText(DateUtils.formatTime(date, ActivityFastCharge.this));
                    dateText.setText(DateUtils.formatDate(date) + "  " + DateUtils.getWeekDay(date, ActivityFastCharge.this));
                    break;

                case MSG_POWER_SATTUS_CHARGING:
                case MSG_POWER_SATTUS_DISCHARGING:
                case MSG_POWER_SATTUS_NOT_CHARGING:
                case MSG_POWER_SATTUS_UNKNOWN:
                case MSG_POWER_SATTUS_FULL:
                    // arg2 carries the percent. arg1 is passed as updateFromStatus's status
                    // parameter.
                    updateFromStatus(msg.arg2, msg.arg1);
                    break;
                case MSG_POPUP_SHOW:
                    if (settingsPopup != null) {
                        // The popup is only shown while the activity is not finishing, because a
                        // popup needs a live window token.
                        if (!isFinishing()) {
                            try {
                                settingsPopup.showBelow(settingsButton);
                            } catch (WindowManager.BadTokenException e) {
                                // A BadTokenException is reported through ErrorReport, while an
                                // IllegalArgumentException is ignored. Neither one stops the next
                                // step.
                                ErrorReport.logException(ActivityFastCharge.this, e, "P_C_A", "E_SABT");
                            } catch (IllegalArgumentException ignored) {
                            }
                            // The first-show time is saved after every attempt, whether or not the
                            // popup showed.
                            BatteryUtil.saveFirstShowTime(ActivityFastCharge.this);
                        }
                    }
                    break;
            }
        }
    }
}
