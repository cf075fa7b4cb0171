/*
 * Shows the battery saver result screen, with content ads, a recommended-ad slot, an optional
 * Facebook share button and a charging recommendation module. When the window first gains focus a
 * success tick is drawn. When the drawing finishes, an interstitial is requested once, and the
 * result is shown at once or, if the interstitial is showing, in the next onResume. The reveal
 * hides the tick after 300 ms, fades in the title over 200 ms and then slides the content up from
 * one screen height below over 1000 ms. Back, the mask layer and onClick return to
 * NewMainActivity; onDestroy releases the ad loaders and clears images.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import smart.cleaner.booster.utility.ViewRecycler;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import activity.fivestars.FiveStarsHelper;
import wonder.city.ads.AdRenderer;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.custom.views.ActionSuccessView;
import wonder.city.share.ShareHelper;

public class ActivityBSaveResult extends Activity {
    private FrameLayout adContainer;
    private AdRenderer adRenderer;
    private ActionSuccessView successTickView;
    /**
     * Used only as the log tag in onWindowFocusChanged.
     */
    private String resultClassName = ActivityCPUCoolResult.class.getName();

    private InterstitialAdLoader interstitialAd;

    private ShareHelper facebookShareHelper = new ShareHelper();

    private AdPlacementManager combineAdLoader;

    /**
     * Set on the first focus gain, so the tick animation starts once even though focus changes
     * many times.
     */
    private boolean resultShown = false;

    /**
     * True while an interstitial covers the screen; onResume resets it and reveals the result.
     */
    private boolean adShowing = false;

    /**
     * Keeps the interstitial to a single request even if the draw listener finishes more than
     * once.
     */
    private boolean adRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsave_result);
        StatusBarUtil.setStatusBarColor(this, R.color.battery_fast_bg_start);
        Intent intent = getIntent();
        // Defaults to true when the extra is absent; only a false value records the action with
        // FiveStarsHelper and binds the share button below.
        boolean isNeedShowFHUI = intent.getBooleanExtra("extra_c_f_ex", true);
        if (!isNeedShowFHUI) {
            FiveStarsHelper.recordAction(getApplicationContext());
        }
        initAppBar();

        TextView actionDesc = (TextView) findViewById(R.id.action_desc);
        LinearLayout maskLayer = (LinearLayout) findViewById(R.id.superCleanerMaskLayer);
        actionDesc.setVisibility(View.VISIBLE);
        actionDesc.setText(getString(R.string.optimized).toUpperCase());
        maskLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain(false);
            }
        });

        SmartChargingUtil.showRecommend(this, findViewById(R.id.charger_recommend_module));
        if (!isNeedShowFHUI) {
            facebookShareHelper.bindFacebookShareButton(ActivityBSaveResult.this, createShareCallback((FrameLayout) findViewById(R.id.share_fb_module)));
        }
        LinearLayout fbAdContainer = (LinearLayout) findViewById(R.id.fbAdContainer);
        adContainer = (FrameLayout) findViewById(R.id.combineAdContainer);
        combineAdLoader = new AdPlacementManager();
        // Must run before loadRecommendAd, which picks its slot from this container's visibility
        // after this call.
        combineAdLoader.showContentAd(this, adContainer, fbAdContainer);
        loadRecommendAd();
    }

    private void initAppBar() {
        findViewById(R.id.title_bar).setBackgroundResource(R.color.battery_fast_bg_start);
        ((TextView) findViewById(com.facebook.R.id.title)).setText(R.string.battery_saver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, but adShowing is false then, so the reveal here
        // happens only after returning from an interstitial.
        if (adShowing) {
            adShowing = false;
            showResultView();
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(resultClassName, "showedResult:" + resultShown);
        // Only gaining focus matters; losing focus does nothing.
        if (hasFocus) {
            if (!resultShown) {
                resultShown = true;
                startSuccessAnimation();
            }
        }
    }

    private void startSuccessAnimation() {
        successTickView = (ActionSuccessView) findViewById(R.id.success_tick_hook);
        successTickView.setVisibility(View.VISIBLE);
        successTickView.setDrawListener(new ActionSuccessView.DrawListener() {

            @Override
            public void onFinished() {
                if (!adRequested) {
                    adRequested = true;
                    interstitialAd = new InterstitialAdLoader();
                    // When an interstitial is shown, the result is revealed in onResume
                    adShowing = interstitialAd.loadSet21(ActivityBSaveResult.this);
                    // With no interstitial shown, the result is revealed right away instead of
                    // waiting for onResume.
                    if (!adShowing) {
                        showResultView();
                    }
                }

            }
        });
    }

    private void showResultView() {
        // successTickView is null only if the tick animation never started; then the title fades
        // in directly with no 300 ms delay.
        if (successTickView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    successTickView.setVisibility(View.GONE);
                    fadeInActionResult();
                }
            }, 300);
        } else {
            fadeInActionResult();
        }
    }


    private void fadeInActionResult() {
        AlphaAnimation fadeInAnimator = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimator.setDuration(200);
        // Keeps the title at full opacity after the fade instead of going back to the start value.
        fadeInAnimator.setFillAfter(true);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The content slide starts only when the title fade ends, so the two steps run one
                // after the other.
                slideInContent();
            }
        });
        View titleView = findViewById(R.id.action_result);
        titleView.clearAnimation();
        titleView.setAnimation(fadeInAnimator);
        titleView.setVisibility(View.VISIBLE);
    }

    private void slideInContent() {
        View contentView = findViewById(R.id.content_result);
        // The y offset goes from the screen height to 0, so the content starts one full screen
        // height below its final place and rises into it.
        TranslateAnimation slideInAnimation = new TranslateAnimation(0,0, AnimationHelper.getScreenHeight(), 0);
        slideInAnimation.setDuration(1000);
        slideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        contentView.setVisibility(View.VISIBLE);
        contentView.setAnimation(slideInAnimation);
    }

    private void loadRecommendAd() {
        adRenderer = new AdRenderer();
        ViewGroup adContainer = this.adContainer;

        // If the combined ad container is already visible, the recommended ad goes into the
        // recommendApp view instead. Either way, the chosen container is made visible and the ad
        // is inflated into it.
        if (adContainer.getVisibility() == View.VISIBLE) {
            adContainer = (ViewGroup) findViewById(R.id.recommendApp);
        }
        adContainer.setVisibility(View.VISIBLE);
        adRenderer.inflateAd(this, adContainer, R.layout.wc_common_ad_container);
    }

    /**
     * Handles any view routed here without checking its id and always returns to the main screen.
     */
    public void onClick(View v) {
        goToMain(true);
    }

    @Override
    public void onBackPressed() {
        goToMain(true);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing NewMainActivity to the front and removes
     * activities above it, reusing that instance instead of creating a new one.
     */
    private void goToMain(boolean bBackPressed) {
        Intent intent = new Intent(this, NewMainActivity.class);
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

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (adRenderer != null) {
            adRenderer.release();
        }

        // Releases the charging module, the share icon and three image views by id after the ad
        // objects are freed.
        SmartChargingUtil.release(this);
        facebookShareHelper.clearFacebookIcon(this);
        ViewRecycler.clearImageViewById(this, R.id.action_icon);
        ViewRecycler.clearImageViewById(this, R.id.super_clean_icon);
        ViewRecycler.clearImageViewById(this, R.id.five_star_img);
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports each share outcome (success, cancel or error) to FuncReporter under its own code.
     */
    private FacebookCallback<Sharer.Result> createShareCallback(FrameLayout fbShareButton) {
        final Activity activity = ActivityBSaveResult.this;
        return new FacebookCallback<Sharer.Result>() {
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
