/*
 * Plays a staged CPU cooling animation: a repeating scan sweep, a fade to a spinning fan over
 * falling snowflakes, a success tick, an optional interstitial ad, then a result header that fades
 * in and a content list that slides up. Each stage starts the next from an animation-end callback,
 * and every callback checks isCancelled first, so a back press or close click stops the chain.
 * ScanHandler drives two timers: message 2 ends the scan 3600 ms after it starts, and message 1
 * redraws the snowflakes every frameDelay ms while isScanning holds. onDestroy cancels the
 * animator, drops queued handler messages, and releases bitmaps and ad objects.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellador.charger.util.SmartChargingUtil;

import java.lang.ref.WeakReference;

import activity.fivestars.FiveStarsHelper;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.views.FlowerView;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.NotificationRecommendHelper;
import smart.cleaner.booster.utility.ViewRecycler;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import wonder.city.ads.AdRenderer;
import wonder.city.ads.NativeAdLoader;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads3.AdRequestController;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.custom.views.ActionSuccessView;
import wonder.city.share.ShareHelper;
import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityCpuAnalyse extends Activity{

    private String className = this.getClass().getSimpleName();
    private ObjectAnimator anim;
    /**
     * Set by onClick; every stage callback and the scan-finished message test it before going on,
     * so once it is true no further stage starts.
     */
    private boolean isCancelled = false;
    private ImageView scan_bg;
    private ImageView scan_light;
    private View scan_content;
    /**
     * Holds the activity only weakly, so delayed messages still queued cannot keep a finished
     * activity in memory.
     */
    private ScanHandler handler = new ScanHandler(this);
    private ImageView scan_phone, scan_chip, fanImage, backgroundImage;
    private TextView tips;
    /**
     * Keeps the snowflake frame loop in ScanHandler going; it is cleared when fanning ends or on
     * cancel, which ends the loop after the current frame.
     */
    private boolean isScanning = true;
    private FlowerView flowerView;
    /**
     * Milliseconds between snowflake frames, reused for the first frame and every reschedule.
     */
    private int frameDelay = 3;
    private ShareHelper shareHelper = new ShareHelper();
    private boolean showPoweredBy;
    private ActionSuccessView successView;
    private View actionResultView;
    private AdPlacementManager adPlacementManager;
    /**
     * Once true, later focus changes no longer call startScanAnimation.
     */
    private boolean isFanningFin = false;
    private InterstitialAdLoader interstitialAd;
    /**
     * True only while the interstitial loader reported that it is showing, so onResume knows the
     * user is returning from the ad.
     */
    private boolean adShowing = false;
    private AdRenderer adRenderer;
    private NativeAdLoader contentAdLoader;
    /**
     * Ensures at most one interstitial is requested per activity, even if the tick's draw listener
     * fires again.
     */
    private boolean adRequested = false;
    private boolean scanStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_analyse);
        StatusBarUtil.setTranslucentStatus(this, true);
        // Ads are requested up front so they can be ready by the time the tick animation ends.
        AdPreloader.preload(this, 1005, 1005, 12610);
        AdRequestController.loadAdsByType(this, 5);
        // A missing extra counts as true; the main screen passes false, and only such launches get
        // the rating prompt, the cpu_cooler title and a hidden powered-by line.
        showPoweredBy = getIntent().getBooleanExtra("extra_c_f_ex", true);
        if(!showPoweredBy){
            FiveStarsHelper.recordAction(getApplicationContext());
        }
        HotNotifier.cancelNotification(this, 3);
        FuncReporter.appendFunc(this, "42");

        findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color.background_blue));
        TextView title = (TextView) findViewById(com.facebook.R.id.title);
        title.setText(showPoweredBy ? R.string.app_name : R.string.cpu_cooler);
        TextView poweredby = (TextView)findViewById(R.id.powered_by);
        poweredby.setText(getString(R.string.powered_by, getString(R.string.app_name)));
        if(showPoweredBy){
            poweredby.setVisibility(View.VISIBLE);
        }else{
            poweredby.setVisibility(View.GONE);
        }

        scan_bg = (ImageView) findViewById(R.id.scan_background);
        scan_phone = (ImageView) findViewById(R.id.scan_phone);
        scan_light = (ImageView) findViewById(R.id.scan_light);
        scan_chip = (ImageView) findViewById(R.id.scan_chip);
        scan_content = findViewById(R.id.scan_content);
        fanImage = (ImageView) findViewById(R.id.scan_fan);
        backgroundImage = (ImageView) findViewById(R.id.scan_bg);
        tips = (TextView) findViewById(R.id.scan_tips);

        // The snowflake view is sized to the full display in pixels and given the density before
        // its bitmap and flakes are set up.
        flowerView = (FlowerView) findViewById(R.id.flowerview);
        flowerView.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        flowerView.setDimensions(dm.widthPixels, dm.heightPixels, density);
        flowerView.loadBitmap();
        flowerView.initSnowflakes();

        actionResultView = findViewById(R.id.action_result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // returning from the interstitial ad shown after the tick animation
        if (adShowing && adRequested) {
            scheduleResult();
        }
    }

    /**
     * Called from onWindowFocusChanged because scan_phone's height is only known after layout.
     * With a 400 px phone the background moves 0 to -400 to 0 over 1800 ms, reversing forever, and
     * the update listener moves the light with it. Message 2 after 3600 ms ends the scan roughly
     * two passes in; the 100 ms start delay means the second pass is just short of done.
     */
    private void startScanAnimation() {
        // Runs once: finishScan clears anim, and a later focus must not start the scan again.
        if (null == anim && !scanStarted) {
            scanStarted = true;
            anim = ObjectAnimator.ofFloat(scan_bg, "translationY", 0, -scan_phone.getHeight(), 0);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.addUpdateListener(new ScanTranslationListener());
            anim.setDuration(1800);
            anim.setStartDelay(100);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            anim.start();
            handler.sendEmptyMessageDelayed(2, 3600);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the close button.
        onClick(null);
    }

    /**
     * Clearing isScanning stops the snowflake loop. isCancelled is set after finish(), but pending
     * callbacks and messages run on the same main thread, so none can run in between.
     */
    public void onClick(View v) {
        isScanning = false;
        returnToMain(true);
        isCancelled = true;
    }

    @Override
    protected void onDestroy() {
        // The animator and queued messages are stopped first so no later step touches views whose
        // drawables are cleared below.
        super.onDestroy();
        if (null != anim) {
            anim.cancel();
            anim = null;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        flowerView.recycleBitmap();
        scan_bg.clearAnimation();
        scan_light.clearAnimation();
        scan_light.setImageDrawable(null);
        scan_phone.setImageDrawable(null);
        scan_chip.setImageDrawable(null);
        fanImage.setImageDrawable(null);
        backgroundImage.setImageDrawable(null);

        if(adPlacementManager != null){
            adPlacementManager.releaseAds();
        }
        if(interstitialAd != null){
            interstitialAd.destroy();
        }
        if (adRenderer != null) {
            adRenderer.release();
        }
        if(contentAdLoader != null){
            contentAdLoader.release();
        }
        SmartChargingUtil.release(this);
        shareHelper.clearFacebookIcon(this);
        ViewRecycler.clearImageViewById(this, R.id.action_icon);
        ViewRecycler.clearImageViewById(this, R.id.super_clean_icon);
        ViewRecycler.clearImageViewById(this, R.id.five_star_img);
        System.gc();
        System.runFinalization();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isFanningFin) {
            startScanAnimation();
        }
    }

    /**
     * Stops the endless sweep; the fade to the fan runs only when not cancelled, while the memory
     * cleanup thread starts either way.
     */
    private void finishScan() {
        if (null != anim) {
            anim.cancel();
            anim = null;
        }

        if(!isCancelled){
            fadeOutScan();
        }
        // The cleanup runs off the main thread so the fade animation is not held up.
        new Thread(){
            @Override
            public void run() {
                AppListLoader.cleanMemory(ActivityCpuAnalyse.this);
            };
        }.start();
    }

    /**
     * When the fade ends, the scan views are hidden and their drawables dropped before
     * showFanAnimation loads the fan images.
     */
    public void fadeOutScan() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.cpu_scanner_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!isCancelled){
                    scan_bg.clearAnimation();
                    scan_light.clearAnimation();
                    scan_content.clearAnimation();
                    scan_content.setVisibility(View.GONE);
                    scan_bg.setVisibility(View.GONE);
                    scan_light.setVisibility(View.GONE);
                    scan_phone.setImageDrawable(null);
                    scan_chip.setImageDrawable(null);
                    scan_light.setImageDrawable(null);
                    System.gc();
                    System.runFinalization();
                    showFanAnimation();
                }
            }
        });
        scan_content.startAnimation(anim);
        tips.startAnimation(anim);
    }

    /**
     * Sets the cooling text, shows the fan layout with its images, starts the snowflake loop, and
     * after the fade-in starts the spinning.
     */
    public void showFanAnimation() {
        tips.setText(R.string.cpu_cooling);
        final View fanLayout = findViewById(R.id.fan_layout);
        fanLayout.setVisibility(View.VISIBLE);
        fanImage = (ImageView) findViewById(R.id.scan_fan);
        fanImage.setImageResource(R.drawable.cpu_fan_cache);
        backgroundImage = (ImageView) findViewById(R.id.scan_bg);
        backgroundImage.setImageResource(R.drawable.cpu_bg_cache);
        // First snowflake frame; ScanHandler keeps rescheduling it while isScanning is true.
        handler.sendEmptyMessageDelayed(1, frameDelay);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.cpu_fan_fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                if(!isCancelled){
                    fanLayout.clearAnimation();
                    startFanning();
                }
            }
        });
        fanLayout.startAnimation(anim);
        tips.startAnimation(anim);
    }

    /**
     * When the spin ends, isFanningFin is set before the tick so a later focus gain cannot restart
     * the scan, and isScanning is cleared to end the snowflake loop.
     */
    public void startFanning() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.cpu_fanning);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!isCancelled){
                    isFanningFin = true;
                    showSuccessTick();
                    fanImage.clearAnimation();
                    isScanning = false;
                }
            }
        });
        fanImage.startAnimation(animation);
    }

    /**
     * Replaces the operation area with the tick view. When the tick finishes drawing, one
     * interstitial is requested; if the loader reports it is not showing, the result follows at
     * once, otherwise onResume schedules it after the ad closes.
     */
    private void showSuccessTick() {
        findViewById(R.id.operation).setVisibility(View.GONE);
        successView = (ActionSuccessView) findViewById(R.id.success_tick_hook);
        successView.setVisibility(View.VISIBLE);
        successView.setDrawListener(new ActionSuccessView.DrawListener() {
            @Override
            public void onFinished() {
                if (!adRequested) {
                    adRequested = true;
                    interstitialAd = new InterstitialAdLoader();
                    adShowing = interstitialAd.loadWithPlacement(ActivityCpuAnalyse.this, 1005, 1005);
                    if (!adShowing) {
                        scheduleResult();
                    }
                }
            }
        });
    }

    /**
     * Clearing adShowing means a later onResume cannot schedule the result a second time. The
     * plain Handler here is not ScanHandler, so onDestroy does not remove this post; the
     * isFinishing check skips the result when the activity is already leaving.
     */
    private void scheduleResult() {
        adShowing = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showResultView();
                }
            }
        }, 500);
    }

    /**
     * Puts the snow icon and caps text into the result header and fades it in over 300 ms;
     * fillAfter keeps it opaque, and the end callback brings in the content list.
     */
    private void showResultView(){
        if (successView != null) {
            successView.setVisibility(View.GONE);
        }
        ((ImageView)findViewById(R.id.action_icon)).setImageResource(R.drawable.snow);
        TextView actionDesc = (TextView)findViewById(R.id.action_desc);
        actionDesc.setVisibility(View.VISIBLE);
        actionDesc.setText(R.string.optimized);
        actionDesc.setAllCaps(true);
        findViewById(R.id.result).setVisibility(View.VISIBLE);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener(){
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
        // setAnimation only attaches the fade; it runs when the view is next drawn, which making
        // it visible brings about.
        actionResultView.clearAnimation();
        actionResultView.setAnimation(fadeInAnimation);
        actionResultView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows recommended features and ad slots in the content area, then slides it up. With a 1920
     * px screen, a 150 px title bar and a 400 px header, the content starts 1370 px down and moves
     * to 0 over 600 ms. Both heights are real because the title bar and header are already laid
     * out.
     */
    private void showContentResult(){
        NotificationRecommendHelper.showRecommendModules(this, new NavFeature[] { NavFeature.Feature_CPUCooler });
        contentAdLoader = new NativeAdLoader();
        contentAdLoader.insertAdContainers(this, R.id.content_result, 5);
        final View result = findViewById(R.id.content_result);
        result.setVisibility(View.VISIBLE);
        int titleHeight = findViewById(R.id.title_bar).getHeight();
        int resultHeight = actionResultView.getHeight();
        // slide the content up from below the result header
        int contentHeight = AnimationHelper.getScreenHeight() - titleHeight - resultHeight;
        TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0, contentHeight, 0);
        slideUpAnimation.setDuration(600);
        slideUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        result.setAnimation(slideUpAnimation);
    }

    private void returnToMain(boolean topActivity) {
        if (showPoweredBy) {
            // CLEAR_TOP together with SINGLE_TOP brings an existing NewMainActivity back to the
            // front and removes the activities above it, instead of stacking a new instance.
            // Launches from the main screen just finish.
            Intent intent = new Intent(this, NewMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share helper, which may have started the activity that
        // returned.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the scan light 6 dp above the background's current offset. With the background at -200
     * px and a density of 2, 6 dp is 12 px and the light goes to -212 px.
     */
    class ScanTranslationListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            try {
                float value = Float.parseFloat(animator.getAnimatedValue()
                        .toString());
                float yvalue = value - AnimationHelper.dpToPx(6);
                scan_light.setTranslationY(yvalue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // message 1: next snowflake frame, message 2: scan finished
    static class ScanHandler extends Handler {
        /**
         * Null once the activity has been collected, and then messages are ignored.
         */
        WeakReference<ActivityCpuAnalyse> activityRef;

        public ScanHandler(ActivityCpuAnalyse activity) {
            activityRef = new WeakReference<ActivityCpuAnalyse>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ActivityCpuAnalyse activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case 1:
                        activity.flowerView.refresh();
                        // Each frame queues the next, so the loop ends only when isScanning is
                        // false.
                        if (activity.isScanning) {
                            activity.handler.sendEmptyMessageDelayed(1, activity.frameDelay);
                        }
                        break;
                    case 2:
                        // After a cancel the sweep is not stopped here; the activity is already
                        // finishing and onDestroy cancels the animator.
                        if(!activity.isCancelled)
                            activity.finishScan();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
