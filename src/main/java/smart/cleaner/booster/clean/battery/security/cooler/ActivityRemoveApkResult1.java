/*
 * Shows the result screen after an app's APK has been removed, then plays a fixed animation chain
 * ending in ads and recommendations. onCreate fills in the app icon and a highlighted message from
 * the "appName" and "pname" extras. The first window focus then runs shakeView, which leads to the
 * explosion, then showSuccessTick, then an interstitial request, then hideTickThenShowResult,
 * fadeInResult and finally showContentResult. If the interstitial load reports true, the chain
 * pauses and onResume picks it up through the awaitingAd flag. onDestroy releases whichever ad
 * objects were created and clears views.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.views.explosion.ExplosionView;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.AppListLoader;
import wonder.city.share.AppUtil;
import smart.cleaner.booster.utility.NotificationRecommendHelper;
import smart.cleaner.booster.utility.ViewRecycler;

import wonder.city.ads.AdRenderer;
import wonder.city.ads.NativeAdLoader;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.ads3.AdRequestController;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.custom.views.ActionSuccessView;

public class ActivityRemoveApkResult1 extends Activity {
    String tag = ActivityRemoveApkResult1.class.getSimpleName();


    AdPlacementManager adPlacementManager;
    private AdRenderer adRenderer;
    FrameLayout chargerRecommendFrame;

    String appName;

    // remove apk animation
    private View removeApkIconFrame;
    private ExplosionView explosionView;
    private ActionSuccessView successTickView;

    /**
     * Makes the shake-and-explode sequence start only on the first focus gain, so focus coming
     * back later (for example after an interstitial closes) does not replay it.
     */
    private boolean windowFocusHandled = false;
    /**
     * Holds the boolean returned by the interstitial load; while true, the rest of the result
     * sequence waits for the next onResume.
     */
    private boolean awaitingAd = false;
    private InterstitialAdLoader interstitialAd;
    /**
     * Makes sure the interstitial is requested at most once, even if the tick's draw listener
     * reports finished more than once.
     */
    private boolean adRequested = false;
    private NativeAdLoader contentAdLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_apk_result1);
        StatusBarUtil.setLightStatusBar(this, true);
        AdRequestController.loadAdsByType(this, 8);
        chargerRecommendFrame = (FrameLayout) findViewById(R.id.charger_recommend_module);

        final ImageView removeApkIcon = (ImageView) findViewById(R.id.removeApkIcon);
        removeApkIconFrame = findViewById(R.id.removeApkIconFrame);
        final ImageView actionIcon = (ImageView) findViewById(R.id.action_icon);
        actionIcon.setImageResource(R.drawable.success_white);
        final TextView actionDesc = (TextView) findViewById(R.id.action_desc);

        Intent intent = getIntent();
        appName = intent.getStringExtra("appName");
        String pname = intent.getStringExtra("pname");

        // If no icon is found for pname, the layout's own image stays in removeApkIcon.
        Drawable appIcon = AppListLoader.getAppIcon(this, pname);
        if (appIcon != null) {
            removeApkIcon.setImageDrawable(appIcon);
        }

        // Formats the install_app_cleaned string with appName as its argument, with the highlight
        // drawn in the install_yellow_text color.
        SpannableStringBuilder summary = AppUtil.getHighlightedString(this, R.string.install_app_cleaned, R.color.install_yellow_text, new Object[]{appName});
        actionDesc.setTypeface(null, Typeface.NORMAL);
        actionDesc.setText(summary);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(com.facebook.R.id.title);
        title.setText(R.string.apk_remover);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume awaitingAd is still false, so nothing happens; only a resume after
        // an interstitial load returned true continues the sequence, and the flag is cleared first
        // so this runs once.
        if (awaitingAd) {
            awaitingAd = false;
            hideTickThenShowResult();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !windowFocusHandled) {
            windowFocusHandled = true;
            // The explosion view must exist before shakeView runs, because the shake's end
            // listener calls explode on it; its end callback moves on to the success tick.
            explosionView = ExplosionView.create(this);
            explosionView.setExplosionListener(new ExplosionView.ExplosionListener() {

                @Override
                public void onExplosionStart() {
                }

                @Override
                public void onExplosionEnd() {
                    showSuccessTick();
                }
            });
            shakeView(removeApkIconFrame);
        }
    }

    /**
     * Moves the view 5 px right and back, with CycleInterpolator(2) giving two oscillations per 40
     * ms run; repeat count 25 means 26 runs, about 26 × 40 = 1040 ms of shaking before the
     * explosion starts.
     */
    private void shakeView(final View view) {
        // shake apk icon
        TranslateAnimation animation = new TranslateAnimation(0, 5, 0, 0);
        animation.setInterpolator(new CycleInterpolator(2));
        animation.setDuration(40);
        animation.setRepeatCount(25);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                explosionView.explode(view, -10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    private void showSuccessTick() {
        // The tick view is looked up here rather than in onCreate, so successTickView stays null
        // until the explosion ends, and hideTickThenShowResult checks for that.
        successTickView = (ActionSuccessView) findViewById(R.id.success_tick_hook);
        removeApkIconFrame.setVisibility(View.GONE);
        successTickView.setVisibility(View.VISIBLE);
        successTickView.setDrawListener(new ActionSuccessView.DrawListener() {
            @Override
            public void onFinished() {
                if (!adRequested) {
                    adRequested = true;
                    interstitialAd = new InterstitialAdLoader();
                    // A true result defers the rest of the sequence to onResume; a false result
                    // continues right away on the next line.
                    awaitingAd = interstitialAd.loadWithPlacement(ActivityRemoveApkResult1.this, 1008, 1008);
                    if (!awaitingAd) {
                        hideTickThenShowResult();
                    }
                }
            }
        });
    }

    private void hideTickThenShowResult() {
        // When the tick was shown, it stays on screen for 300 ms before being hidden and the
        // result faded in; without it, the fade starts at once.
        if (successTickView != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    successTickView.setVisibility(View.GONE);
                    fadeInResult();
                }
            }, 300);
        } else {
            fadeInResult();
        }
    }

    private void fadeInResult() {
        // show result
        View resultLayout = findViewById(R.id.result);
        resultLayout.setVisibility(View.VISIBLE);
        // Fades action_result in from fully transparent to opaque over 200 ms; fillAfter keeps the
        // final opacity once the animation ends.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setInterpolator(new LinearInterpolator());
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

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
        View actionDescView = findViewById(R.id.action_result);
        // Any animation already attached to the view is dropped before the fade is attached.
        actionDescView.clearAnimation();
        actionDescView.setAnimation(fadeInAnimation);
        actionDescView.setVisibility(View.VISIBLE);
    }

    /**
     * Last step of the sequence: adds the rate-app recommendation and native ad containers to
     * content_result, then slides that panel up into place.
     */
    private void showContentResult() {
        NotificationRecommendHelper.showRecommendModules(this, new NavFeature[]{NavFeature.Feature_RateApp});

        contentAdLoader = new NativeAdLoader();
        contentAdLoader.insertAdContainers(this, R.id.content_result, 8);

        View contentLayout = findViewById(R.id.content_result);
        contentLayout.setBackgroundResource(R.color.background_color_clean_result);

        int titleBarHeight = findViewById(R.id.title_bar).getHeight();
        int actionBarHeight = findViewById(R.id.action_result).getHeight();
        int screenHeight = AnimationHelper.getScreenHeight();
        // Start offset for the slide, so the panel begins just below the visible area; for example
        // a 1920 px screen with a 150 px title bar and a 400 px action bar gives 1370, and the
        // panel moves from 1370 px down to 0 over 600 ms.
        final int contentHeight = screenHeight - titleBarHeight - actionBarHeight;
        TranslateAnimation contentTransAnim = new TranslateAnimation(0, 0, contentHeight, 0);
        contentTransAnim.setDuration(600);
        contentTransAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.setAnimation(contentTransAnim);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each ad object is released only if it was created, since the sequence may have stopped
        // before reaching the code that builds it.
        if (null != adPlacementManager) {
            adPlacementManager.releaseAds();
        }
        if (null != adRenderer) {
            adRenderer.release();
        }
        if (null != interstitialAd) {
            interstitialAd.destroy();
        }
        if (null != contentAdLoader) {
            contentAdLoader.release();
        }

        // Clears the listed image views and the content views so their drawables are dropped with
        // the activity.
        ViewRecycler.clearImageViewById(this, R.id.clean_success_icon);
        ViewRecycler.clearImageViewById(this, R.id.super_clean_icon);
        ViewRecycler.clearContentViews(this);
        System.gc();
        System.runFinalization();
    }
}
