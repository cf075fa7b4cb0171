/*
 * Runs a full-screen overlay that animates a memory boost over a list of apps, one icon at a time,
 * and then opens a result screen. All state is static, so one session runs at a time: start() does
 * nothing while isBoosting is true, and stop() tears down the window and receivers and schedules
 * view cleanup. start() adds the window, then fadeInBackground measures positions and calls
 * showNextItem. The end of each icon animation advances currentIndex and shows the next item,
 * until finishHandler leads to showFinalResult and showCleanFinished, whose fade-out calls stop().
 * A thread started with the first item raises the percentage shown through textHandler, and the
 * close button or home key end the session early through finishBoost.
 */
package smart.cleaner.booster.utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import activity.fivestars.FiveStarsHelper;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityCleanResult1;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityMemBoost;
import smart.cleaner.booster.clean.battery.security.cooler.MyAccessibilityService;
import smart.cleaner.booster.custom.ui.AppItem;
import wonder.city.utility.AdjustableImageView;
import smart.cleaner.booster.custom.views.ToastUtil;
import smart.cleaner.booster.utility.netmanager.FuncReporter;
import smart.cleaner.booster.utility.system.DeviceInfo;

public class FloatWindow {
    private static final String TAG = FloatWindow.class.getName();
    /**
     * These view fields point into floatView, are replaced on each start() and are nulled by
     * reset().
     */
    private static View floatView = null;
    private static WindowManager windowManager = null;
    private static Context appContext = null;
    private static Context boostContext = null;
    /**
     * Index into boostItems of the item being animated. The progress thread keeps looping until
     * this reaches appCount.
     */
    private static int currentIndex = 0;
    /**
     * Item count fixed at start(). clearBoostState sets it to 0, which makes the progress thread's
     * loop condition false and ends that thread.
     */
    private static int appCount;
    private static List<AppItem> boostItems = new ArrayList<>();
    /**
     * Indexes AppKilledReceiver has already acted on, so a repeated broadcast for the same item is
     * ignored.
     */
    private static List<Integer> handledIndexes = new ArrayList<>();
    private static TextView boostingText = null;
    private static ImageView twinkleView = null;
    private static FrameLayout circleBgView = null;
    private static AdjustableImageView boostCircle = null;
    private static ImageView iconView = null;
    private static ImageView appIconView = null;
    private static RelativeLayout.LayoutParams iconLayoutParams;
    private static int decimalTextSize;
    /**
     * Shared across sessions; start() sets every field it uses, including type, before each
     * addView.
     */
    private static final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private static AppKilledReceiver appKilledReceiver;
    private static HomeKeyReceiver homeKeyReceiver;
    /**
     * True from a successful start() until stop(); while it is set, start() does nothing.
     */
    public static boolean isBoosting = false;
    /**
     * Set by finishBoost so an early exit runs only once. It also stops showNextItem from
     * animating or killing apps and makes AppKilledReceiver ignore broadcasts.
     */
    private static boolean isFinishing = false;
    /**
     * Shown percentage, written both by the progress thread and by the animation end callback.
     */
    private static float progress = 0;
    /**
     * Amount added on each 50 ms tick. It shrinks while progress is ahead of the finished share
     * and resets to 1 when an item completes.
     */
    private static float progressStep = 1.0f;
    /**
     * Icon travel for each item's animation, computed once per session in fadeInBackground.
     */
    private static int moveX = 0;
    private static int moveY = 0;
    private static RelativeLayout mainLayout = null;

    /**
     * Lets the progress thread request text updates, which are applied on this Handler's looper
     * rather than on that thread.
     */
    private static Handler textHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (boostingText != null) {
                DecimalFormat df = new DecimalFormat("##0.00");
                String text = boostContext.getString(R.string.notification_working_hard_to_clean) + " " + df.format(progress) + " %";
                // For progress 25 the text ends "25.00 %". The range from length-4 to length-2
                // covers the two decimal digits "00", which are drawn at decimalTextSize.
                int startSpan = text.length() - 4;
                int endSpan = text.length() - 2;
                SpannableStringBuilder textSpan = new SpannableStringBuilder(text);
                textSpan.setSpan(new AbsoluteSizeSpan(decimalTextSize), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                boostingText.setText(textSpan);
            }
        }
    };

    /**
     * Posted 50 ms after stop() to drop drawables and animations from the old views.
     */
    private static Handler hideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            releaseViews();
        }
    };

    /**
     * Fires after the last item, or when a broadcast arrives past the end, and leads to
     * showFinalResult.
     */
    private static Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showFinalResult();
        }
    };

    /**
     * context must be an Activity, because finishBoost and the last-item path cast boostContext to
     * Activity. The isFinishing parameter shadows the field: true skips the per-app animation and
     * goes straight to the finished screen.
     */
    public static void start(final Context context, List<AppItem> appList, boolean isFinishing){
        if (!isBoosting) {
            FiveStarsHelper.recordAction(context);
            progress = 0;
            // Clears the previous session's items before appList is copied in. Because of the
            // copy, later changes to appList do not affect this run.
            clearBoostState();
            isBoosting = true;
            FloatWindow.isFinishing = false;
            boostItems.addAll(appList);
            currentIndex = 0;
            // An empty list stops here with a toast and sets isBoosting back to false, before any
            // window or receiver is set up.
            if (boostItems == null || boostItems.size() == 0) {
                ToastUtil.makeText(context, R.string.no_app_to_boost_text, Toast.LENGTH_SHORT).show();
                isBoosting = false;
                return;
            }
            decimalTextSize = (int)context.getResources().getDimension(R.dimen.boosting_text_size_after_decimal_point);
            FuncReporter.appendFunc(context,"33");

            // The handlers, receivers and animation callbacks all read these static fields instead
            // of taking parameters, so they must be set before any view work.
            appCount = boostItems.size();
            boostContext = context;
            appContext = context.getApplicationContext();
            windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);

            floatView = LayoutInflater.from(context).inflate(R.layout.float_window, null);
            LinearLayout closePopupView = (LinearLayout) floatView.findViewById(R.id.closePopup);
            circleBgView = (FrameLayout) floatView.findViewById(R.id.boost_circle_bg);
            boostCircle = (AdjustableImageView) floatView.findViewById(R.id.boost_circle);
            twinkleView = (ImageView) floatView.findViewById(R.id.boost_twinkle);
            FrameLayout mainView = (FrameLayout) floatView.findViewById(R.id.float_window);
            mainLayout = (RelativeLayout) floatView.findViewById(R.id.main_layout);
            appIconView = (ImageView) floatView.findViewById(R.id.appIcon);
            boostingText = (TextView) floatView.findViewById(R.id.boosertingText);
            boostingText.setVisibility(View.VISIBLE);

            closePopupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishBoost(context, false);
                    FuncReporter.appendFunc(appContext,"24");
                }
            });

            // The maker name is lowercased so the comparison ignores case. These two makers start
            // with TYPE_TOAST, and all others start with TYPE_SYSTEM_ALERT.
            String deviceMaker = DeviceInfo.getInstance(appContext).getDeviceMaker().toLowerCase();
            if ("meizu".equals(deviceMaker)||"xiaomi".equals(deviceMaker)) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // The window is not focusable and not touch-modal, so key input and touches outside it
            // go to other windows.
            layoutParams.flags =
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            floatView.setFocusableInTouchMode(true);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            // Every failure retries once with TYPE_TOAST. Only a second BadTokenException is
            // reported and swallowed, and the boost then stops, since there is no window.
            try {
                windowManager.addView(floatView, layoutParams);
            } catch (WindowManager.BadTokenException e) {
                try {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    windowManager.addView(floatView, layoutParams);
                } catch (WindowManager.BadTokenException e1) {
                    ErrorReport.logException(context, e, "P_faFW_S", "E_SABT");
                    stop();
                    return;
                } catch (IllegalStateException e2) {
                    // If the TYPE_TOAST retry hits IllegalStateException, the view is removed and
                    // added a third time.
                    windowManager.removeView(floatView);
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    windowManager.addView(floatView, layoutParams);
                }
            } catch (SecurityException e) {
                // BadTokenException and SecurityException both extend RuntimeException, so they
                // must be caught before the generic clause below. Exceptions thrown by the retry
                // calls in these two clauses propagate out of start().
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                windowManager.addView(floatView, layoutParams);
            } catch (RuntimeException e) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                windowManager.addView(floatView, layoutParams);
            }

            // This refers to the parameter, not the field that was just reset above.
            if (!isFinishing) {
                fadeInBackground(context);
            } else {
                showCleanFinished(context);
            }
            // Both receivers are registered on the application context, and stop() unregisters
            // them on that same context.
            registerAppKilledReceiver(appContext);
            registerHomeKeyReceiver(appContext);
        }
    }

    /**
     * Cancels pending handler messages and drops the view references. It leaves isBoosting, the
     * item list and the registered receivers unchanged.
     */
    public static void reset() {
        textHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        finishHandler.removeCallbacksAndMessages(null);
        floatView = null;
        windowManager = null;
        boostingText = null;
        twinkleView = null;
        circleBgView = null;
        boostCircle = null;
        iconView = null;
        appIconView = null;
        iconLayoutParams = null;
        mainLayout = null;
    }

    /**
     * Used at both start and stop. Zeroing appCount and currentIndex ends any running progress
     * thread, and gc and runFinalization are only requests to the VM.
     */
    private static void clearBoostState(){
        releaseBoostItems();
        boostItems = new ArrayList<>();
        handledIndexes.clear();
        handledIndexes = new ArrayList<>();
        currentIndex = 0;
        appCount = 0;
        System.gc();
        System.runFinalization();
    }

    private static void releaseBoostItems(){
        if(null != boostItems){
            for(AppItem b:boostItems){
                Drawable drawable = b.loadIcon(boostContext);
                if(null != drawable){
                    drawable.setCallback(null);
                    b.setIcon(null);
                }
            }
            boostItems.clear();
        }
    }


    private static void releaseViews() {
        // Skipped if a new session began within the 50 ms delay, since the static fields then
        // point at the new session's views.
        if(!isBoosting) {
            try {
                if (null != mainLayout) {
                    mainLayout.setBackground(null);
                }
                if (null != boostCircle) {
                    boostCircle.clearAnimation();
                    boostCircle.setImageDrawable(null);
                }
                if (null != twinkleView) {
                    twinkleView.clearAnimation();
                    twinkleView.setImageDrawable(null);
                }
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }

    public static void stop() {
        // Runs first, so the item list is emptied even when no window was shown.
        clearBoostState();
        // The window is removed and the receivers unregistered only while isBoosting is set.
        // Either failure is reported and not rethrown.
        if (isBoosting && floatView != null) {
            try {
                windowManager.removeView(floatView);
            } catch ( Exception e) {
                ErrorReport.logException(boostContext, e, "P_dfFW_R", "E_FDRV");
            }
            try {
                appContext.unregisterReceiver(appKilledReceiver);
                appContext.unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                ErrorReport.logException(boostContext, e, "P_dfFW_R", "E_DFUR");
            }
        }
        MyAccessibilityService.reset();
        isBoosting = false;
        // isBoosting must already be false when this message runs, or releaseViews does nothing.
        hideHandler.sendEmptyMessageDelayed(0, 50);
    }

    /**
     * Each call swaps in a fresh ImageView for the current item, placed over appIconView. A
     * selected item animates at once. For any other item the app is killed, and its animation
     * starts only when the appkilled broadcast reaches AppKilledReceiver.
     */
    private static void showNextItem(Context context) {
        if (currentIndex < boostItems.size()) {
            AppItem app = boostItems.get(currentIndex);
            if (iconView != null) {
                removeIconView(iconView);
            }

            int appIconWidth = appIconView.getWidth();
            int appIconHeight = appIconView.getHeight();
            iconView = new ImageView(context);
            iconView.setImageDrawable(app.loadIcon(boostContext));
            mainLayout.addView(iconView, iconLayoutParams);

            if (!isFinishing) {
                if (app.isSelected()) {
                    startProgressAnimation(context);
                } else {
                    AppListLoader.killApp(context, app.getPackageName());
                }
            }
        }
    }

    /**
     * Treats a close-system-dialogs broadcast with reason "homekey" as leaving the overlay. The
     * boost then ends without reopening ActivityMemBoost.
     */
    private static class HomeKeyReceiver extends BroadcastReceiver {
        String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    finishBoost(boostContext, true);
                    if(iconView !=null){
                        iconView.clearAnimation();
                    }
                    FuncReporter.appendFunc(appContext,"25");
                }
            }
        }
    }

    /**
     * The isFinishing guard lets the close button and the home key end a session only once. It
     * cancels a pending final result and finishes the activity that boostContext started with
     * request code 99. Unless the home key caused the exit, it reopens ActivityMemBoost, and it
     * tears the window down 300 ms later through stop().
     */
    private static void finishBoost(Context context, Boolean isHome) {
        if (!isFinishing) {
            isFinishing = true;
            finishHandler.removeCallbacksAndMessages(null);
            if (iconView != null) {
                iconView.clearAnimation();
            }
            ((Activity)boostContext).finishActivity(99);
            if (!isHome) {
                Intent intent = new Intent(context, ActivityMemBoost.class);
                intent.putExtra("trigger", "FloatWindowUtils");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TOP with SINGLE_TOP brings an existing ActivityMemBoost forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }, 300);
        }
    }

    /**
     * Listens for the app's own appkilled action, which advances the boost after an unselected app
     * has been killed.
     */
    private static void registerAppKilledReceiver(Context context) {
        appKilledReceiver = new AppKilledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smart.cleaner.booster.clean.appkilled");
        context.registerReceiver(appKilledReceiver, filter);
    }

    private static void registerHomeKeyReceiver(Context context) {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, intentFilter);
    }

    private static void showFinalResult() {
        // The list refresh runs on its own thread, while the finished screen is shown right away
        // on this Handler's thread.
        AppListLoader.markBoostFinished(boostContext);
        new Thread() {
            @Override
            public void run() {
                AppListLoader.refreshAfterBoost(appContext);
            }
        }.start();
        showCleanFinished(boostContext);
    }

    /**
     * Moves iconView toward the circle and shrinks it to half size over 500 ms. The first item's
     * animation start also launches the progress thread. Each animation end advances currentIndex,
     * raises progress to the finished share, and then either shows the next item or schedules the
     * final result.
     */
    private static void startProgressAnimation(final Context context) {
        Animation tranAnim = new TranslateAnimation(0, moveX, 0, moveY);
        tranAnim.setDuration(500);
        tranAnim.setZAdjustment(-1);
        Animation scaleAnim = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f);
        scaleAnim.setDuration(500);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(tranAnim);
        animSet.addAnimation(scaleAnim);

        tranAnim.setAnimationListener(new Animation.AnimationListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onAnimationStart(Animation animation) {
                // Only the first item starts the thread, so one thread serves the whole session.
                if (currentIndex == 0) {
                    boostingText.setText(context.getString(R.string.working_hard_to_clean));
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Example with 4 apps, none done, and progressStep at 1: progress
                                // goes 1, 1.9, 2.7 and so on. The step falls by 0.1 on each tick
                                // while progress is ahead of 0%, and once it reaches zero it is
                                // held at 0.01, so the percentage creeps until an item finishes.
                                while (appCount > currentIndex) {
                                    progress = progress + progressStep;
                                    if (progress <= 100f) {
                                        textHandler.sendEmptyMessage(0);
                                    }
                                    float doneProgress = (float)currentIndex / appCount * 100f;
                                    if (progress > doneProgress) {
                                        progressStep = progressStep - 0.1f;
                                        if (progressStep <= 0) {
                                            progressStep = 0.01f;
                                        }
                                    }

                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The loop ends when currentIndex reaches appCount, or when
                                // clearBoostState sets appCount to 0.
                                progress = 100f;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                appIconView.setVisibility(View.INVISIBLE);

                // After stop() these callbacks still fire, but they no longer advance the session.
                if (isBoosting) {
                    currentIndex ++;
                    Animation twinkleAnim = AnimationUtils.loadAnimation(context, R.anim.boost_twinkle_anim);
                    twinkleAnim.setInterpolator(new LinearInterpolator());
                    twinkleAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            twinkleView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            twinkleView.setVisibility(View.INVISIBLE);
                        }
                    });
                    if (null != twinkleView) {
                        twinkleView.startAnimation(twinkleAnim);
                    }

                    // For 4 apps after the second item, doneProgress is 50. A lower progress jumps
                    // to 50, and the step is reset to 1.
                    float doneProgress = (float)currentIndex / appCount * 100;
                    if (progress <= doneProgress) {
                        progress = doneProgress;
                        progressStep = 1.0f;
                    }

                    if (iconView != null) {
                        removeIconView(iconView);
                    }

                    // Past the last item the final text is posted, and showFinalResult follows 500
                    // ms later through finishHandler.
                    if (currentIndex >= boostItems.size()) {
                        ((Activity)boostContext).finishActivity(99);
                        textHandler.sendEmptyMessage(0);
                        finishHandler.sendEmptyMessageDelayed(0, 500);
                    } else {
                        showNextItem(context);
                    }
                }
            }
        });

        if (iconView != null) {
            iconView.startAnimation(animSet);
        }
    }

    private static void removeIconView(ImageView view) {
        mainLayout.removeView(view);
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            view.setImageDrawable(null);
            drawable.setCallback(null);
        }
    }

    /**
     * Reached from showFinalResult, or directly from start() when its isFinishing argument is
     * true. It opens ActivityCleanResult1 at once and fades the circle background out over 1000
     * ms, and stop() tears the window down only when that fade ends.
     */
    private static void showCleanFinished(final Context context) {
        boostingText.setText(context.getString(R.string.popup_window_clean_finished_text));
        circleBgView.clearAnimation();
        twinkleView.clearAnimation();

        LinearInterpolator fadeOutInterpolator = new LinearInterpolator();
        Animation fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOutAnim.setInterpolator(fadeOutInterpolator);
        fadeOutAnim.setDuration(1000);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stop();
                boostCircle.clearAnimation();
            }
        });
        if (twinkleView != null) {
            twinkleView.setVisibility(View.INVISIBLE);
        }
        Intent scanIntent = new Intent(appContext, ActivityCleanResult1.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(scanIntent);
        if (circleBgView != null) {
            circleBgView.startAnimation(fadeOutAnim);
        }
    }

    /**
     * Fades in the circle background over 1200 ms while the circle rotates. View positions are
     * measured only when the fade ends, after layout, and the first item is shown from there.
     */
    private static void fadeInBackground(final Context context) {
        LinearInterpolator fadeInInterpolator = new LinearInterpolator();
        Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.turbo_background_fade_in);
        fadeInAnim.setInterpolator(fadeInInterpolator);
        fadeInAnim.setDuration(1200);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final int[] fromXY = new int[2];
                appIconView.getLocationInWindow(fromXY);
                int appIconWidth = appIconView.getWidth();
                int appIconHeight = appIconView.getHeight();
                int[] toXY = new int[2];
                boostCircle.getLocationInWindow(toXY);
                int toCircleWidth = boostCircle.getWidth();
                int toCircleHeight = boostCircle.getHeight();
                // Example: a 100x100 icon at y 200 and a 400-high circle at y 600 give moveX =
                // 25*2 = 50 and moveY = (600+200-25-200)*2 = 1150. The target is the circle's
                // vertical centre less a quarter of the icon height. Each offset is doubled,
                // matching the 0.5 scale in the same AnimationSet.
                moveX = appIconWidth / 4 * 2;
                moveY = ((toXY[1] + toCircleHeight / 2) - appIconHeight / 4 - fromXY[1]) * 2;

                // Each new icon is placed with these margins exactly over appIconView.
                iconLayoutParams = new RelativeLayout.LayoutParams(appIconWidth, appIconHeight);
                iconLayoutParams.leftMargin = fromXY[0];
                iconLayoutParams.topMargin = fromXY[1];

                showNextItem(context);
            }
        });

        if (circleBgView != null) {
            circleBgView.setVisibility(View.VISIBLE);
            circleBgView.startAnimation(fadeInAnim);
        }
        if (boostCircle != null) {
            Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.boost_circle_rotate);
            boostCircle.startAnimation(rotateAnim);
        }
    }

    /**
     * Reacts to the appkilled action at most once per currentIndex. In range it animates the
     * current item; at or past the end it triggers the final result immediately.
     */
    private static class AppKilledReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isBoosting || isFinishing || handledIndexes.contains(currentIndex)) {
                return;
            }
            handledIndexes.add(currentIndex);
            if (currentIndex < boostItems.size()) {
                startProgressAnimation(boostContext);
            } else {
                finishHandler.sendEmptyMessage(0);
            }
        }
    }
}
