/*
 * Runs or replays a junk clean and then shows its result screen. When the launching intent carries
 * "ISTIMETOCLEAN" as true, a CacheDeleteTask deletes the scanner's junk items, and its callbacks
 * post messages 4102, 4100 and 4101 to uiHandler. Those messages start the swinging broom, update
 * the progress text and schedule the fade-out and success tick. Without that extra, onCreate plays
 * the same broom sequence for 2.5 s without cleaning. Once the tick finishes drawing, an
 * interstitial is requested once. The result card fades in either 500 ms later or on the next
 * onResume after the ad, and native ad containers then slide up.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.ClickTimeStore;
import smart.cleaner.booster.utility.FixedNotificationService;
import smart.cleaner.booster.utility.NotificationRecommendHelper;
import smart.cleaner.booster.utility.ViewRecycler;

import wonder.city.ads.AdRenderer;
import wonder.city.ads.NativeAdLoader;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.cleaner.task.CacheDeleteTask;
import wonder.city.baseutility.utility.junk.model.JunkItem;
import wonder.city.baseutility.utility.junk.callback.CleanCallback;
import wonder.city.baseutility.utility.junk.scanner.JunkScanner;
import wonder.city.baseutility.utility.custom.views.ActionSuccessView;
import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;
import wonder.city.share.ShareHelper;
import wonder.city.utility.AnalyticsUtil;
import smart.cleaner.booster.utility.AnimationHelper;
import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityJunkResult extends Activity
{
    private RelativeLayout broomLayout;
    private ImageView broomImageView;
    private TextView progressText;
    private TextView actionDescText;
    private View actionResultView;

    private CacheDeleteTask cleanTask;
    /**
     * Read from the "ISTIMETOCLEAN" intent extra in initState; onCreate uses it to choose between
     * a real clean and the animation-only path.
     */
    private boolean cleanRequested;
    /**
     * True from the 4102 message until the 4101 message; startCleanTask reads it so it does not
     * start a second task while one is reported as running.
     */
    private boolean cleaning;
    private ArrayList<JunkItem> junkItems;
    private InterstitialAdLoader interstitialHelper;
    private AdRenderer adRenderer;
    private NativeAdLoader contentModule;
    private ShareHelper shareHelper = new ShareHelper();
    /**
     * Holds the result of loadWithPlacement. Together with tickDrawn it lets onResume show the
     * result after returning from the interstitial, and showResultAfterDelay resets it so that
     * happens at most once.
     */
    private boolean adShown = false;
    /**
     * Set the first time the tick's draw listener fires, so the interstitial is requested only
     * once even if the listener fires again.
     */
    private boolean tickDrawn = false;
    private ActionSuccessView successTickView;

    /**
     * Shared by the handler and the animation-only path in onCreate, because the delayed runnables
     * must cancel the same infinite animator before the fade-out starts.
     */
    ObjectAnimator broomAnimator = null;
    /**
     * Moves each task callback onto uiHandler as a message, so every view change it causes runs on
     * the handler's thread and not on the task's worker thread.
     */
    private CleanCallback cleanCallback = new CleanCallback()
    {

        @Override
        public void onCleanStarted()
        {
            uiHandler.obtainMessage(4102).sendToTarget();
        }

        @Override
        public void onItemCleaned(JunkItem item)
        {
            Message msg = uiHandler.obtainMessage(4100);
            msg.obj = item;
            msg.sendToTarget();
        }

        @Override
        public void onCleanFinished()
        {
            uiHandler.obtainMessage(4101).sendToTarget();
        }
    };

    /**
     * The cases are keyed by message code: 4102 is clean started, 4100 is one item cleaned, and
     * 4101 is clean finished. The callback above is the only sender of these codes.
     */
    private Handler uiHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // an item is being cleaned
                case 4100:
                    // The same text is set for every item; the JunkItem attached to the message
                    // does not change what is shown.
                    progressText.setText(R.string.cleaning);
                    break;

                // cleaning started
                case 4102:
                    cleaning = true;
                    // A fresh animator is built on each start message and stored in the field, so
                    // the 4101 branch cancels this instance.
                    broomAnimator = createBroomAnimator(broomImageView);
                    // The broom swings until it is cancelled before the fade-out.
                    broomAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    broomAnimator.start();
                    break;
                // cleaning finished
                case 4101:
                    cleaning = false;
                    // Timeline after the finish message: at 2.0 s the text changes to
                    // clean_finished, at 2.5 s the broom stops and the fade_out animation starts,
                    // and the tick appears when that fade ends.
                    postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressText.setText(R.string.clean_finished);
                        }
                    }, 2000);
                    /**
                     * fade out the broom and show the success tick after 2.5 seconds
                     */
                    final Animation fadeOut = AnimationUtils.loadAnimation(ActivityJunkResult.this, R.anim.fade_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Clears the finished fade so the layout is not left under a stale
                            // animation before showSuccessTick hides it.
                            broomLayout.clearAnimation();
                            showSuccessTick();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });
                    postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Cancelling first stops the infinite translation before the layout
                            // fades, so the broom does not keep moving while it disappears.
                            broomAnimator.cancel();
                            broomLayout.startAnimation(fadeOut);
                        }
                    }, 2500);

                    // Both stores record the clean time as soon as the finish message arrives,
                    // before any of the delayed steps above have run.
                    SharedPrefsStore.recordJunkCleanTime(ActivityJunkResult.this);
                    ClickTimeStore.recordJunkTime(ActivityJunkResult.this);

                    // The fixed notification service starts 1 s later only when that option is on.
                    // A failure to start it is logged under "activityjunkresult_remote" and does
                    // not crash the screen.
                    if (SharedPrefsStore.getFixedNotifOption(ActivityJunkResult.this)) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    startService(new Intent(ActivityJunkResult.this,
                                            FixedNotificationService.class));
                                } catch (Exception e) {
                                    AnalyticsUtil.logException(ActivityJunkResult.this,
                                            "activityjunkresult_remote", e.toString());
                                }
                            }
                        }, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_result);
        StatusBarUtil.setTranslucentStatus(this, true);

        // initState must run first because cleanRequested picks the branch below, and bindViews
        // must run before either branch because both use broomImageView and broomLayout.
        initState();

        bindViews();

        if (cleanRequested)
        {
            startCleanTask();
        } else
        {
            broomAnimator = createBroomAnimator(broomImageView);
            broomAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            broomAnimator.start();

            /**
             * fade out the broom and show the success tick after 2.5 seconds
             */
            final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Cancelled again here as well as in the delayed runnable; cancelling an
                    // animator that has already stopped has no further effect.
                    broomAnimator.cancel();
                    broomLayout.clearAnimation();
                    actionDescText.setText(R.string.you_just_cleaned);
                    showSuccessTick();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    broomAnimator.cancel();
                    broomLayout.startAnimation(fadeOut);
                }
            }, 2500);
        }
    }

    @Override
    protected void onResume()
    {
        // This runs when the user comes back from an interstitial that loadWithPlacement reported
        // as shown. The tick must also have finished, so an earlier resume does nothing.
        if(adShown && tickDrawn) {
            showResultAfterDelay();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        if (cleanTask != null)
        {
            // Cancels the task with interruption so a clean still in progress does not keep
            // working against a destroyed activity.
            cleanTask.cancel(true);
            cleanTask = null;
        }
        // Resets the shared scanner so the next scan does not reuse this screen's junk list.
        JunkScanner.reset();

        if (contentModule != null)
        {
            contentModule.release();
        }

        if (interstitialHelper != null)
        {
            interstitialHelper.destroy();
        }

        if (adRenderer != null)
        {
            adRenderer.release();
        }
        SmartChargingUtil.release(this);

        // Clears the share icon and the three image views by id so their drawables do not outlive
        // the activity.
        shareHelper.clearFacebookIcon(this);
        ViewRecycler.clearImageViewById(this, R.id.action_icon);
        ViewRecycler.clearImageViewById(this, R.id.super_clean_icon);
        ViewRecycler.clearImageViewById(this, R.id.five_star_img);
        System.gc();
        System.runFinalization();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        returnToMain(true);
    }

    private void initState()
    {
        cleaning = false;
        // Takes the junk list from the JunkScanner singleton at creation time; startCleanTask
        // later hands this same list to the task.
        junkItems = JunkScanner.getInstance().getJunkItems();
        cleanRequested = getIntent().getBooleanExtra("ISTIMETOCLEAN", false);
    }

    private void bindViews()
    {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnToMain(false);
            }
        });
        TextView headerText = (TextView)findViewById(com.facebook.R.id.title);
        headerText.setText(R.string.junk_cleaner);

        broomLayout = (RelativeLayout) findViewById(R.id.broom_clean_layout);
        broomImageView = (ImageView) findViewById(R.id.imageView_broom);
        progressText = (TextView) findViewById(R.id.textView_junk_clean_progress);
        actionDescText = (TextView) findViewById(R.id.action_desc);
        actionDescText.setVisibility(View.VISIBLE);
        // Starting text; the animation-only path replaces it with you_just_cleaned once its
        // fade-out ends.
        actionDescText.setText(getString(R.string.clean_finished).toUpperCase());

        SmartChargingUtil.showRecommend(this, findViewById(R.id.charger_recommend_module));
    }

    private void startCleanTask()
    {
        if (!cleaning)
        {
            cleanTask = new CacheDeleteTask(this, cleanCallback);
            // Each call creates a new cached thread pool and passes the junk list as the task's
            // only parameter array element.
            cleanTask.executeOnExecutor(Executors.newCachedThreadPool(), new ArrayList[]{junkItems});
        }
    }

    private void showSuccessTick() {
        // Hides the whole broom layout by id before the tick view becomes visible, so the two
        // never overlap.
        findViewById(R.id.broom_clean_layout).setVisibility(View.GONE);
        successTickView = (ActionSuccessView)findViewById(R.id.success_tick_hook);
        successTickView.setVisibility(View.VISIBLE);
        // The draw listener may fire more than once. tickDrawn makes sure the interstitial is
        // requested only once. If loadWithPlacement returns false, the result appears after 500
        // ms. If it returns true, onResume shows the result instead.
        successTickView.setDrawListener(new ActionSuccessView.DrawListener() {
            @Override
            public void onFinished() {
                if(!tickDrawn) {
                    tickDrawn = true;
                    interstitialHelper = new InterstitialAdLoader();
                    adShown = interstitialHelper.loadWithPlacement(ActivityJunkResult.this, 1002, 1002);
                    if (!adShown) {
                        showResultAfterDelay();
                    }
                }
            }
        });
    }

    private void showResultAfterDelay(){
        // Cleared before posting so a later onResume cannot schedule the result a second time.
        adShown = false;
        // The 500 ms pause lets the finished tick stay on screen briefly before it is replaced by
        // the result.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showResultView();
            }
        }, 500);
    }

    /**
     * Hides the tick, shows the result container, then fades action_result in over 300 ms.
     * fillAfter keeps it opaque afterwards, and the end listener chains into showContentModule.
     */
    private void showResultView()
    {
        if (successTickView != null) {
            successTickView.setVisibility(View.GONE);
        }
        findViewById(R.id.result).setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                showContentModule();

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        actionResultView = findViewById(R.id.action_result);
        actionResultView.clearAnimation();
        actionResultView.setAnimation(alphaAnimation);
        actionResultView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the junk-cleaner recommendation modules and two native ad containers to content_result,
     * then slides that view up into place.
     */
    private void showContentModule()
    {
        NotificationRecommendHelper.showRecommendModules(this, new NavFeature[] {
                NavFeature.Feature_JunkCleaner});

        contentModule = new NativeAdLoader();
        contentModule.insertAdContainers(this, R.id.content_result, 2);

        View resultView = findViewById(R.id.content_result);

        resultView.setVisibility(View.VISIBLE);
        int titleHeight = findViewById(R.id.title_bar).getHeight();
        int actionHeight = actionResultView.getHeight();
        // Start offset is the height left below the title bar and action card. For example, a
        // screen of 1920 px, a title of 168 px and an action card of 600 px give 1152 px, which
        // animates to 0 over 600 ms.
        int resultTranslateY = AnimationHelper.getScreenHeight() - titleHeight - actionHeight;

        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, resultTranslateY, 0.0f);
        translateAnimation.setDuration(600L);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        resultView.setAnimation(translateAnimation);
    }

    /**
     * Builds a vertical swing between minus and plus the title-text dimension in pixels over 3500
     * ms. With the linear interpolator the keyframe fractions map straight to time: up at 350 ms,
     * down at 910 ms and so on, back to 0 at 3500 ms. Callers set the repeat count themselves.
     */
    public static ObjectAnimator createBroomAnimator(View target)
    {
        int titleDimen = target.getResources().getDimensionPixelOffset(R.dimen.activity_title_common_text_size);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, new PropertyValuesHolder[] { PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, new Keyframe[] { Keyframe.ofFloat(0.0F, 0.0F), Keyframe.ofFloat(0.1F, -titleDimen), Keyframe.ofFloat(0.26F, titleDimen), Keyframe.ofFloat(0.42F, -titleDimen), Keyframe.ofFloat(0.58F, titleDimen), Keyframe.ofFloat(0.74F, -titleDimen), Keyframe.ofFloat(0.9F, titleDimen), Keyframe.ofFloat(1.0F, 0.0F) }) }).setDuration(3500L);

        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    private void returnToMain(boolean fromBackPress)
    {
        Intent intent = new Intent(this, NewMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing main screen in the task instead of
        // stacking a new one; this screen then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
