/*
 * Plays a battery-saving animation, then shows a result screen. On first window focus it either
 * loads package names on a worker thread, when the last optimization was over a minute ago, or
 * goes straight on; in both cases the handler's message 2 starts showBatteryIcons on the main
 * thread. Each icon rises, fades in and bursts through ExplosionView. ExplosionCallback counts
 * bursts in drainedCount and finishedCount, and once finishedCount reaches iconCount it shows a
 * success tick, tries an interstitial, and then fades in the result and slides up the content
 * panel. The counters, clicked, finishing and the two ad flags are shared across these callbacks.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import activity.fivestars.FiveStarsHelper;

import com.mellador.charger.util.SmartChargingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.AppItem;
import smart.cleaner.booster.custom.views.explosion.ExplosionView;
import smart.cleaner.booster.custom.views.flyupview.SnowView;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.NotificationRecommendHelper;
import smart.cleaner.booster.utility.ViewRecycler;

import wonder.city.ads.NativeAdLoader;
import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads3.AdRequestController;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.custom.views.ActionSuccessView;
import wonder.city.share.ShareHelper;
import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityBatterySave extends Activity {
    final String className = this.getClass().getSimpleName();
    /**
     * iconCount is the number of icons actually placed, and ExplosionCallback compares it with
     * finishedCount to detect that the last burst has ended; drainedCount counts bursts that have
     * started.
     */
    int drainedCount = 0, iconCount = 0;
    int finishedCount = 0;
    /**
     * Set by a click or by back; finishSaving checks it so the success tick and ad are skipped
     * once the user has left.
     */
    boolean clicked = false;
    /**
     * Running total shown as "+N": each burst adds 3 to 5, so five bursts give 15 to 25.
     */
    int extraMinutes = 0;
    /**
     * Makes finishSaving run once even if end events keep arriving after the count is reached.
     */
    boolean finishing = false;
    Random random = new Random(System.currentTimeMillis());

    /**
     * True when more than 60 s have passed since AppListLoader.lastOptimizeTime; it chooses app
     * icons over stock battery drawables and decides whether the counters are shown.
     */
    private boolean showAppIcons = false;
    /**
     * Ensures the icon setup starts on the first focus gain only, not on every return to the
     * window.
     */
    private boolean focusHandled = false;
    private ImageView[] batteryIcons;
    private FrameLayout batteryLayout;
    SaveHandler handler = new SaveHandler(this);
    private ExplosionView explosionView;
    private ActionSuccessView successTick;
    private NativeAdLoader contentAdLoader;
    private TextView stopDrainText;// 已经停止多少应用后台耗电
    private TextView extendTimeText;// 延长多少分钟
    private InterstitialAdLoader adLoader;
    private ShareHelper shareHelper = new ShareHelper();
    List<String> appPackages;
    /**
     * adRequested limits the interstitial to one attempt; adShowing records that the loader
     * reported an ad, so onResume can continue to the result once it closes.
     */
    private boolean adShowing = false, adRequested = false;
    /**
     * Read from the intent, defaulting to true; it picks the title, the powered-by line and
     * whether exit reopens NewMainActivity.
     */
    private boolean showPoweredBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_save);
        StatusBarUtil.setTranslucentStatus(this, true);
        AdPreloader.preload(this, 1005, 1005);
        AdRequestController.loadAdsByType(this, 5);
        HotNotifier.cancelNotification(this, 4);
        HotNotifier.cancelNotification(this, 5);

        // Example: an optimization 30 s ago gives 30000, not over 60000, so the stock drawables
        // are used and both counter texts are hidden.
        long diffTime = System.currentTimeMillis() - AppListLoader.lastOptimizeTime;
        showAppIcons = diffTime > 60 * 1000;

        extendTimeText = (TextView) findViewById(R.id.extend_time);
        stopDrainText = (TextView) findViewById(R.id.stop_drain_battery);
        if (showAppIcons) {
            // Shows "+0" and zero counts at first; ExplosionCallback updates both texts as bursts
            // happen.
            showExtraMinutes(extraMinutes);
            stopDrainText.setText(this.getString(R.string.stop_drain_battery,drainedCount,iconCount));
        } else {
            extendTimeText.setVisibility(View.INVISIBLE);
            stopDrainText.setVisibility(View.GONE);
        }
        Intent intent = this.getIntent();
        showPoweredBy = intent.getBooleanExtra("extra_c_f_ex", true);
        if (!showPoweredBy) {
            FiveStarsHelper.recordAction(ActivityBatterySave.this.getApplicationContext());
        }
        ((TextView)findViewById(R.id.title)).setText(showPoweredBy ? R.string.app_name : R.string.battery_saver);

        TextView poweredByText = (TextView) findViewById(R.id.powered_by);
        poweredByText.setText(this.getString(R.string.powered_by, this.getString(R.string.app_name)));
        if (showPoweredBy) {
            poweredByText.setVisibility(View.VISIBLE);
        } else {
            poweredByText.setVisibility(View.GONE);
        }

        explosionView = ExplosionView.attach(this);
        explosionView.setExplosionListener(new ExplosionCallback());
        snowView = (SnowView) findViewById(R.id.snowView);
        // Keeps a 720:808 aspect ratio: on a 1080 px wide screen the view is 360 wide and
        // 360*808/720 = 404 high.
        int width = AnimationHelper.getScreenWidth() / 3;
        int height = width * 808 / 720;
        FrameLayout.LayoutParams snowLayoutParams = new FrameLayout.LayoutParams(width, height);
        snowLayoutParams.gravity = Gravity.CENTER;
        snowView.setLayoutParams(snowLayoutParams);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are true only after an interstitial was reported as showing, so this resume
        // is the return from it.
        if (adShowing && adRequested) {
            scheduleResultView();
        }
        Intent intent = getIntent();
        // Clears the extra once seen so the same intent does not carry it on later resumes.
        if (intent != null && intent.getBooleanExtra("from_battery_toggle", false)) {
            intent.removeExtra("from_battery_toggle");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the drawables here, and on each icon below, releases their bitmaps along with
        // the activity.
        ImageView foregroundView = (ImageView) findViewById(R.id.fastb_battery_save_fg);
        foregroundView.setImageDrawable(null);

        if (batteryIcons != null) {
            for (ImageView icon : batteryIcons) {
                icon.setImageDrawable(null);
            }
        }

        if (batteryLayout != null) {
            batteryLayout.removeAllViews();
        }

        // Drops a pending message 2 so showBatteryIcons cannot run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (adLoader != null) {
            adLoader.destroy();
        }
        if (contentAdLoader != null) {
            contentAdLoader.release();
        }
        SmartChargingUtil.release(this);
        shareHelper.clearFacebookIcon(this);
        ViewRecycler.clearImageViewById(this, R.id.action_icon);
        ViewRecycler.clearImageViewById(this, R.id.super_clean_icon);
        ViewRecycler.clearImageViewById(this, R.id.five_star_img);
        ViewRecycler.clearContentViews(this);
        System.gc();
        System.runFinalization();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waiting for focus means batteryLayout has been laid out, so the getWidth and getHeight
        // calls in showBatteryIcons return real sizes rather than 0.
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            if (showAppIcons) {
                // The worker fills appPackages, and the message sent afterwards hands control back
                // to the main thread, where showBatteryIcons reads the list.
                new Thread() {
                    public void run() {
                        List<AppItem> packages = AppListLoader.loadApps(ActivityBatterySave.this, false, true);
                        appPackages = new ArrayList<String>();
                        for (AppItem packageInfo : packages) {
                            appPackages.add(packageInfo.getPackageName());
                        }
                        List<String> ignoreNameList = AppListLoader.getIgnoredPackages(ActivityBatterySave.this);
                        // removeAll drops every occurrence of each ignored name.
                        appPackages.removeAll(ignoreNameList);
                        handler.sendEmptyMessage(2);
                    }
                }.start();
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it marks the screen clicked and exits.
        onClick(null);
    }

    public void onClick(View view) {
        clicked = true;
        exitActivity(true);
    }

    /**
     * Builds iconCount icons inside batteryLayout, spaced across the middle three quarters of its
     * width, each with a random rise and delay. It then starts their animations, whose ends
     * trigger the bursts counted by ExplosionCallback.
     */
    private void showBatteryIcons() {
        int startY;
        List<Drawable> icons = new ArrayList<Drawable>();
        // Stock drawables indexed by icon position; iconCount never exceeds 7 on either path, so
        // res[i] stays in range.
        int[] res = new int[]{
                R.drawable.b_full1, R.drawable.b_full2, R.drawable.b_full3,
                R.drawable.b_full4, R.drawable.b_full5, R.drawable.b_full2,
                R.drawable.b_full4};
        if (showAppIcons) {
            // Example: 12 packages give 4 to 7 icons; 6 packages keep 6; 2 packages ask for 4, but
            // the loop below stops when the list is empty.
            iconCount = appPackages.size();
            if (iconCount > 7) {
                iconCount = 4 + random.nextInt(4);
            } else if (iconCount > 4) {
                // keep the count as is
            } else {
                iconCount = 4;
            }
            stopDrainText.setText(this.getString(R.string.stop_drain_battery,drainedCount,iconCount));
            PackageManager pm = this.getPackageManager();
            // Picks packages at random without replacement; a package with no icon is skipped, so
            // fewer icons than asked for can result.
            while ((appPackages.size() > 0) && icons.size() < iconCount) {
                int index = random.nextInt(appPackages.size());
                Drawable icon = AppListLoader.getAppIcon(pm, appPackages.get(index));
                appPackages.remove(index);
                if (icon != null) {
                    icons.add(icon);
                }
            }
            iconCount = icons.size();
        } else {
            iconCount = 5 + random.nextInt(3);
        }
        // If no icon could be loaded, a stock count of 5 to 7 is used and every slot falls back to
        // res.
        if (iconCount == 0) {
            iconCount = 5 + random.nextInt(3);
        }

        int diff;
        int duration = 0;

        int[] sPos = new int[iconCount];

        batteryLayout = (FrameLayout) findViewById(R.id.battery);

        int minWidth = this.getResources().getDimensionPixelSize(R.dimen.battery_icon);
        int maxWidth = this.getResources().getDimensionPixelSize(R.dimen.battery_icon_max);
        int minWidth2 = this.getResources().getDimensionPixelSize(R.dimen.battery_icon_min);

        // Icons start between half and three quarters of the layout height and may rise by up to
        // startY.
        int startX = batteryLayout.getWidth() / 8;
        startY = batteryLayout.getHeight() / 2;
        int diffY = batteryLayout.getHeight() / 2;
        int diffX = batteryLayout.getWidth() * 3 / 4;
        int diffY2 = batteryLayout.getHeight() / 4;
        // Guarantees a maximum rise of at least two icon widths even in a short layout.
        if (startY < minWidth * 2) {
            startY = minWidth * 2;
        }
        // iconCount is at least 1 here, so the division is defined.
        diff = diffX / iconCount;

        sPos[0] = 0;

        // Example: width 800 gives diffX 600; five icons give diff 120 and positions 0, 120, 240,
        // 360, 480, each shifted right by startX.
        for (int i = 1; i < sPos.length; i++) {
            sPos[i] = sPos[i - 1] + diff;
            if (sPos[i] > diffX) {
                sPos[i] = sPos[i] - diffX;
            }
        }

        // Sorting makes index neighbours horizontal neighbours, which the overlap check against i
        // - 1 relies on.
        Arrays.sort(sPos);
        batteryIcons = new ImageView[iconCount];
        int lastDiff = 0;

        for (int i = 0; i < iconCount; i++) {
            // This value is passed to animateIcon as a start delay of 550 to 1549 ms; every rise
            // itself lasts 3000 ms.
            duration = random.nextInt(1000) + 550;
            // Rise distance for this icon, from 0 to startY inclusive.
            diff = random.nextInt(startY + 1);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(minWidth, minWidth);

            param.leftMargin = sPos[i] + startX;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                param.setMarginStart(param.leftMargin);
            }
            param.topMargin = random.nextInt(diffY2 + 1) + diffY;
            // Final top position of the icon once its rise is over.
            int currentDiff = (param.topMargin - diff);

            int diffThreshold = minWidth;
            // push neighbouring icons apart when they would overlap
            if (i > 0 && sPos[i] - sPos[i - 1] < diffThreshold
                    && Math.abs(currentDiff - lastDiff) < diffThreshold) {
                // Example: minWidth 40, startY 200, previous final top 100, current 110: the gap
                // of 10 is not below 0, so diff drops by 40 and the icon ends at 150. A diff that
                // drops to -10 wraps to 190.
                if (currentDiff - lastDiff < 0) {
                    diff += diffThreshold;
                } else {
                    diff -= diffThreshold;
                }

                if (diff < 0) {
                    diff += startY;
                } else if (diff > startY) {
                    diff -= startY;
                }
            }
            // Records the adjusted final top for comparison with the next icon.
            lastDiff = param.topMargin - diff;
            ImageView icon = new ImageView(this);
            // App icons keep the minWidth size, while stock drawables get a random size from
            // battery_icon_min up to but not including battery_icon_max. nextInt throws unless the
            // max is larger than the min.
            if (showAppIcons && i < icons.size()) {
                icon.setImageDrawable(icons.get(i));
            } else {
                icon.setImageResource(res[i]);
                param.width = param.height = random.nextInt(maxWidth - minWidth2) + minWidth2;
            }
            batteryLayout.addView(icon, param);
            batteryIcons[i] = icon;
            // The negative distance moves the icon upward.
            animateIcon(icon, -diff, duration);
        }
        if (this.appPackages != null) {
            this.appPackages.clear();
        }
        if (icons != null) {
            for (Drawable d : icons) {
                d = null;
            }
            icons.clear();
        }
        if (showAppIcons) {
            // cleanMemory runs off the main thread, and only on the app-icon path.
            new Thread() {
                public void run() {
                    AppListLoader.cleanMemory(ActivityBatterySave.this);
                }
            }.start();
        }
    }

    /**
     * Moves the view up by distance while fading it in over 3000 ms after startOffset ms.
     * setFillAfter keeps it at the raised spot, where the burst occurs.
     */
    private void animateIcon(final View view, int distance, int startOffset) {
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, distance);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator(1.0f));
        animationSet.setDuration(3000);
        animationSet.setStartOffset(startOffset);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Each finished rise bursts at its end position; ExplosionCallback counts the
                // bursts. explode clears the set, which ends it a second time (hasEnded is only
                // true then), so each icon bursts once.
                if (!animation.hasEnded()) {
                    explosionView.explode(view, distance);
                }
            }
        });
        view.startAnimation(animationSet);
    }

    private class ExplosionCallback implements ExplosionView.ExplosionListener {
        @Override
        public void onExplosionStart() {
            drainedCount++;
            if (showAppIcons) {
                // Counters are updated only on the app-icon path, because otherwise their views
                // are hidden.
                extraMinutes += 3 + random.nextInt(3);
                showExtraMinutes(extraMinutes);
                stopDrainText.setText(ActivityBatterySave.this.getString(R.string.stop_drain_battery,drainedCount,iconCount));
            }
        }

        @Override
        public void onExplosionEnd() {
            finishedCount++;
            // Every placed icon bursts once, so finishedCount reaching iconCount marks the last
            // burst.
            if (iconCount == finishedCount && !finishing) {
                finishing = true;
                finishSaving();
            }
        }
    }

    /**
     * Example: 7 gives "+7 " followed by the mins string; indices 0 to 2 ("+7") get the digit
     * size, the text after the space gets the smaller size, and the space itself has no span.
     */
    private void showExtraMinutes(int extraMinutes) {
            int digitSize = this.getResources().getDimensionPixelSize(R.dimen.battery_mins_digit_size);
            int textSize = this.getResources().getDimensionPixelSize(R.dimen.battery_mins_txt_size);
            String mins = this.getString(R.string.mins);
            String strExtraMins = "+" + extraMinutes + "";
            String extend_mins = strExtraMins + " " + mins;

            Spannable span = new SpannableString(extend_mins);
            span.setSpan(new AbsoluteSizeSpan(digitSize), 0, strExtraMins.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(textSize), strExtraMins.length() + 1, extend_mins.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            extendTimeText.setText(span);
    }

    /**
     * Skipped once the user has left. Otherwise it stores the time on the app-icon path, so a
     * reopen within a minute shows the stock animation instead.
     */
    private void finishSaving() {
        if (!clicked) {
            if (showAppIcons) {
                AppListLoader.lastOptimizeTime = System.currentTimeMillis();
            }
            explosionView.stop();
            showSuccessTick();
        }
    }

    private void showSuccessTick() {
        findViewById(R.id.operation).setVisibility(View.GONE);
        successTick = (ActionSuccessView) findViewById(R.id.success_tick_hook);
        successTick.setVisibility(View.VISIBLE);
        // The interstitial is attempted only after the tick has finished drawing.
        successTick.setDrawListener(new ActionSuccessView.DrawListener() {

            @Override
            public void onFinished() {
                // Guards against a second load if onFinished is called again.
                if (!adRequested) {
                    adRequested = true;
                    adLoader = new InterstitialAdLoader();
                    // The returned flag decides the path: false goes straight to the result, and
                    // true leaves that step to onResume after the ad closes.
                    adShowing = adLoader.loadWithPlacement(ActivityBatterySave.this,
                            1005,
                            1005);
                    if (!adShowing) {
                        scheduleResultView();
                    }
                }
            }
        });
    }

    private void scheduleResultView() {
        // Cleared so a later resume does not schedule the result a second time.
        adShowing = false;
        // Created on the main thread from UI callbacks, so the runnable runs there after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultView();
            }
        }, 500);
    }

    /**
     * Swaps the tick for the result view and fades in action_result over 300 ms; the end of that
     * fade triggers showContentResult.
     */
    private void showResultView() {
        if (successTick != null) {
            successTick.setVisibility(View.GONE);
        }
        findViewById(R.id.result).setVisibility(View.VISIBLE);

        TextView textView = (TextView) findViewById(R.id.action_desc);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.optimized);
        textView.setAllCaps(true);

        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showContentResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        View actionResult = findViewById(R.id.action_result);
        // setAnimation rather than startAnimation lets the fade begin on the view's first draw
        // after it becomes visible.
        actionResult.clearAnimation();
        actionResult.setAnimation(animation);
        actionResult.setVisibility(View.VISIBLE);
    }

    private void showContentResult() {
        NotificationRecommendHelper.showRecommendModules(this, new NavFeature[]{NavFeature.Feature_BatterySaver});
        contentAdLoader = new NativeAdLoader();
        contentAdLoader.insertAdContainers(this, R.id.content_result, 5);
        // 动画
        View contentResult = findViewById(R.id.content_result);
        int titleBarHeight = findViewById(R.id.title_bar).getHeight();
        int actionResultHeight = findViewById(R.id.action_result).getHeight();
        // Example: screen 1920, title bar 150, action result 600 gives 1170, so the panel starts
        // 1170 px lower and slides up over 600 ms. Those views have already been laid out, so
        // their heights are set.
        int contentResultHeight = AnimationHelper.getScreenHeight() - titleBarHeight - actionResultHeight;

        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, contentResultHeight, Animation.ABSOLUTE, 0);
        animation.setDuration(600);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        contentResult.setVisibility(View.VISIBLE);
        contentResult.setAnimation(animation);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running NewMainActivity and drops activities above it;
     * when showPoweredBy is false this screen just finishes.
     */
    private void exitActivity(boolean needTaskStack) {
        if (showPoweredBy) {
            Intent mainIntent = new Intent(this, NewMainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainIntent); 
        }
        this.finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to ShareHelper for any share flow it started.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume reads the new extras.
        setIntent(intent);
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive;
     * messages arriving once it is finishing or collected are dropped. Only what 2 is handled, and it starts
     * showBatteryIcons.
     */
    public static class SaveHandler extends Handler {
        private WeakReference<ActivityBatterySave> activityRef;

        public SaveHandler(ActivityBatterySave activity) {
            activityRef = new WeakReference<ActivityBatterySave>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            ActivityBatterySave activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msgId) {
                    case 2:
                        activity.showBatteryIcons();
                        break;
                }
            }
        }
    }

    /**
     * Only sized and positioned in onCreate; nothing else in this activity uses it.
     */
    SnowView snowView;
}
