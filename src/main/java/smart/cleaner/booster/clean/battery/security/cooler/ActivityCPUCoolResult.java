/*
 * Shows the result of a CPU cooling run: a success tick, then an optional interstitial, then a
 * faded-in result banner and a content panel sliding up from below. onCreate fills the header,
 * logs the result, attaches the charger recommendation, the Facebook share button for non-finish
 * launches, and the content and recommendation ads. The first window focus draws the tick. When
 * drawing finishes, a single interstitial is requested, and the result either appears shortly
 * after or, when the ad reports it is showing, waits for onResume. Back, the public click handler
 * and the mask layer all return to NewMainActivity, and onDestroy releases the ads and helpers.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.ViewRecycler;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import activity.fivestars.FiveStarsHelper;

import wonder.city.ads.AdRenderer;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.custom.views.ActionSuccessView;
import wonder.city.share.ShareHelper;

public class ActivityCPUCoolResult extends Activity {

    private ShareHelper shareHelper = new ShareHelper();

    private String className = ActivityCPUCoolResult.class.getName();
    private FrameLayout adContainer;
    private InterstitialAdLoader interstitialAd;
    private AdPlacementManager combineAdLoader;
    private AdRenderer recommendAd;
    private boolean fromFinish;
    private ActionSuccessView successTick;
    /**
     * Makes the tick run on the first focus gain only; later focus changes, such as returning from
     * an ad, do not redraw it.
     */
    private boolean windowFocused = false;
    /**
     * True after loadSet20 returned true; onResume clears it and then shows the result.
     */
    private boolean adShowing = false;
    /**
     * Keeps the tick's finish callback from requesting a second interstitial.
     */
    private boolean adRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cup_cool_result);

        Intent intent = getIntent();
        // A missing extra counts as true, so the rating record and share button below are set up
        // only when the caller passes false.
        fromFinish = intent.getBooleanExtra("extra_c_f_ex", true);
        if (!fromFinish) {
            FiveStarsHelper.recordAction(getApplicationContext());
        }

        // title bar
        findViewById(R.id.title_bar).setBackgroundResource(R.color.background_color_common);
        ((TextView) findViewById(R.id.title)).setText(R.string.cpu_cooler);

        TextView actionDesc = (TextView) findViewById(R.id.action_desc);
        LinearLayout superCleanerMaskLayer = (LinearLayout) findViewById(R.id.superCleanerMaskLayer);

        actionDesc.setVisibility(View.VISIBLE);
        actionDesc.setText(getString(R.string.optimized).toUpperCase());

        AppListLoader.logCoolResult(this);


        superCleanerMaskLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMain(false);
            }
        });

        SmartChargingUtil.showRecommend(this, findViewById(R.id.charger_recommend_module));

        if (!fromFinish) {
            shareHelper.bindFacebookShareButton(ActivityCPUCoolResult.this, createShareCallback((FrameLayout) findViewById(R.id.share_fb_module)));
        }
        LinearLayout adContainerFbsdk = (LinearLayout) findViewById(R.id.fbAdContainer);
        adContainer = (FrameLayout) findViewById(R.id.combineAdContainer);

        combineAdLoader = new AdPlacementManager();
        // Must run before loadRecommendAd, which picks its container from adContainer's visibility
        // after this call.
        combineAdLoader.showContentAd(ActivityCPUCoolResult.this, adContainer, adContainerFbsdk);

        loadRecommendAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adShowing) {
            adShowing = false;
            hideTickThenShowResult();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waiting for focus starts the tick once the window is on screen rather than during
        // onCreate.
        if (hasFocus && !windowFocused) {
            windowFocused = true;
            showSuccessTick();
        }
    }

    private void showSuccessTick() {
        successTick = (ActionSuccessView) findViewById(R.id.success_tick_hook);
        successTick.setVisibility(View.VISIBLE);
        successTick.setDrawListener(new ActionSuccessView.DrawListener() {
            @Override
            public void onFinished() {
                if (adRequested) return;
                adRequested = true;
                interstitialAd = new InterstitialAdLoader();
                // A true return makes the result wait for onResume; false goes straight on to
                // showing the result.
                adShowing = interstitialAd.loadSet20(ActivityCPUCoolResult.this);
                if (!adShowing) {
                    hideTickThenShowResult();
                }
            }
        });
    }

    private void hideTickThenShowResult() {
        if (successTick != null) {
            // The 300 ms delay keeps the finished tick visible briefly before it is removed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    successTick.setVisibility(View.GONE);
                    showResultView();
                }
            }, 300L);
        } else {
            // With no tick to hide, the result shows immediately.
            showResultView();
        }
    }

    private void showResultView() {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        // Keeps the view fully opaque after the 200 ms fade; the end callback chains the sliding
        // content panel.
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                showContentResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        View actionResultView = findViewById(R.id.action_result);
        actionResultView.clearAnimation();
        // Attaching the animation and then making the view visible starts the fade on its next
        // draw; clearAnimation drops any earlier one first.
        actionResultView.setAnimation(animation);
        actionResultView.setVisibility(View.VISIBLE);
    }

    private void showContentResult() {
        View contentResult = findViewById(R.id.content_result);
        // Starts one full screen height below its place, so the panel rises from off screen over
        // one second.
        Animation slideUpAnimation = new TranslateAnimation(0, 0, AnimationHelper.getScreenHeight(), 0);
        slideUpAnimation.setDuration(1000);
        slideUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        contentResult.setVisibility(View.VISIBLE);
        contentResult.setAnimation(slideUpAnimation);
    }

    private void loadRecommendAd() {
        recommendAd = new AdRenderer();
        ViewGroup appContainer;
        // If the combined ad container stayed visible, the recommendation goes into its own slot;
        // otherwise it takes over adContainer.
        if (adContainer.getVisibility() == View.VISIBLE) {
            appContainer = (ViewGroup) findViewById(R.id.recommendApp);
        } else {
            appContainer = adContainer;
        }
        appContainer.setVisibility(View.VISIBLE);
        recommendAd.inflateAd(this, appContainer, R.layout.wc_common_ad_container);
    }

    public void onClick(View view) {
        returnToMain(true);
    }

    @Override
    public void onBackPressed() {
        returnToMain(true);
    }

    private void returnToMain(boolean alsoPlayAd) {
        Intent intent = new Intent(this, NewMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing NewMainActivity forward and closes the
        // activities above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (combineAdLoader != null) {
            combineAdLoader.releaseAds();
        }
        // interstitialAd exists only once the tick has finished drawing, so it may still be null
        // here.
        if (this.interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (this.recommendAd != null) {
            recommendAd.release();
        }
        SmartChargingUtil.release(this);
        shareHelper.clearFacebookIcon(this);
        ViewRecycler.clearImageViewById(this, R.id.action_icon);
        ViewRecycler.clearImageViewById(this, R.id.super_clean_icon);
        ViewRecycler.clearImageViewById(this, R.id.five_star_img);
        // After clearing the listed image views, asks the runtime for a collection and
        // finalization.
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to shareHelper, which the Facebook share button was bound through.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    private FacebookCallback<Sharer.Result> createShareCallback(FrameLayout facebookLayout) {
        final Context activity = this;
        return new FacebookCallback<Sharer.Result>() {
            // Each share outcome reports its own function code.
            @Override
            public void onSuccess(Sharer.Result result) {
                FuncReporter.appendFunc(activity, "46");
            }

            @Override
            public void onCancel() {
                FuncReporter.appendFunc(activity, "47");
            }

            @Override
            public void onError(FacebookException error) {
                FuncReporter.appendFunc(activity, "48");
            }
        };
    }


}
