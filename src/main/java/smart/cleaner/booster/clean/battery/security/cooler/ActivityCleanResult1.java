/*
 * Plays an animated result screen after a memory boost or CPU optimisation: first a success tick,
 * then an optional interstitial ad, then a fading result header and a content panel that slides up
 * with recommendations and a native ad. The sequence is chained through callbacks. The first
 * window focus draws the tick, and the tick's finish requests the interstitial once. A failed
 * load, or else the next onResume after a successful one, calls scheduleResultReveal. That method
 * runs showResultContent after 500 ms, and the end of its fade-in runs showContentAnimation.
 * Leaving always goes through onBackPressed, which is ignored while FloatWindow.isBoosting is
 * true.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import activity.fivestars.FiveStarsHelper;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.MemoryHelper;
import smart.cleaner.booster.utility.AppListLoader;
import wonder.city.share.AppUtil;
import smart.cleaner.booster.utility.FloatWindow;
import smart.cleaner.booster.utility.NotificationRecommendHelper;
import smart.cleaner.booster.utility.ViewRecycler;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import wonder.city.ads.AdRenderer;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.ads.NativeAdLoader;
import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.custom.views.ActionSuccessView;
import wonder.city.share.ShareHelper;
import smart.cleaner.booster.utility.AnimationHelper;
import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityCleanResult1 extends Activity {
    private AdPlacementManager adLoader;
    private InterstitialAdLoader interstitialLoader;
    private ShareHelper shareHelper = new ShareHelper();
    private NativeAdLoader contentAdLoader;
    private AdRenderer adContainerLoader;
    private FrameLayout backgroundLayout;
    private ActionSuccessView successTickView;
    private boolean cleanFinishedExtra;
    private boolean cpuOptimizedExtra;
    /**
     * interstitialRequested keeps the ad request to one; interstitialLoaded arms the reveal in
     * onResume until scheduleResultReveal clears it; resultShown limits the tick to the first
     * window focus.
     */
    private boolean interstitialLoaded = false, interstitialRequested = false, resultShown = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_clean_result1);
        StatusBarUtil.setTranslucentStatus(ActivityCleanResult1.this, true);
        FiveStarsHelper.recordAction(getApplicationContext());

        FuncReporter.appendFunc(getApplicationContext(), "3");

        Intent data = getIntent();
        // If the extras are missing, the defaults (true here, false below) make a plain launch
        // read as a memory boost result.
        cleanFinishedExtra = data.getBooleanExtra("extra_c_f_ex", true);
        // When true, the CPU message is shown and the freed-memory text below is skipped.
        cpuOptimizedExtra = data.getBooleanExtra("extra_j_s", false);

        TextView tvTitle = (TextView) findViewById(com.facebook.R.id.title);
        // Title
        tvTitle.setText(R.string.mem_boost);

        ((ImageView) findViewById(R.id.action_icon)).setImageResource(R.drawable.speed_compass);
        ((TextView) findViewById(R.id.action_desc)).setText(cpuOptimizedExtra ? R.string.cpu_just_optimized
                : R.string.clean_result_fast_slogan);
        // A real boost left its before/after readings in MemoryHelper: show what it freed.
        if (!cpuOptimizedExtra && MemoryHelper.memoryBefore != 0) {
            ((TextView) findViewById(R.id.action_desc)).setText(AppUtil.getHighlightedString(this,
                    R.string.cleaned, R.color.one_tap_memory_color, MemoryHelper.getReleasedText(this)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are true only after a successful load and before scheduleResultReveal clears
        // interstitialLoaded. The reveal therefore fires on the first resume after the ad was
        // loaded, and not on later resumes.
        if (interstitialLoaded && interstitialRequested) {
            scheduleResultReveal();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained many times, for example after a dialog or the ad closes. resultShown
        // lets only the first gain draw the tick.
        if (hasFocus && !resultShown) {
            resultShown = true;
            showSuccessTick();
        }
    }

    @Override
    public void onBackPressed() {
        if (!FloatWindow.isBoosting) {
            saveLastTime(this);
            goToMain();
        }
    }

    public void onClick(View v) {
        // Clicks take exactly the Back path, including being ignored during a boost.
        onBackPressed();
    }

    private void goToMain() {
        Intent intent = new Intent(this, NewMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing NewMainActivity and finishes the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        FloatWindow.isBoosting = false;
        // finish runs on the main thread 500 ms after NewMainActivity is started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    private void saveLastTime(Context context) {
        long lastScan = AppListLoader.getLastCleanTime(context);
        long now = System.currentTimeMillis();

        // With 50000 - 3000 = 47,000 as the threshold, a last clean at 200,000 and now at 260,000
        // gives a gap of 60,000, so 213,000 is stored, exactly 47,000 ms before now.
        if (now - lastScan > 50000L - 3000L) {
            SharedPreferences.Editor editor = context.getSharedPreferences("sp_et_te", 0).edit();
            editor.putLong("sp_f_c_t", now - 50000L + 3000L);
            editor.apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each resource is released only if it was created, and the field is then nulled so the
        // object is no longer referenced.
        if (adLoader != null) {
            adLoader.releaseAds();
            adLoader = null;
        }
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundResource(0);
            backgroundLayout = null;
        }
        if (adContainerLoader != null) {
            adContainerLoader.release();
            adContainerLoader = null;
        }
        // The floating window is reset only when no boost is still in progress.
        if (!FloatWindow.isBoosting) FloatWindow.reset();

        if (contentAdLoader != null) {
            contentAdLoader.release();
        }
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
        }

        shareHelper.clearFacebookIcon(this);

        ViewRecycler.clearContentViews(this);

        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void showSuccessTick() {
        successTickView = (ActionSuccessView) findViewById(R.id.success_tick_hook);
        successTickView.setVisibility(View.VISIBLE);
        successTickView.setDrawListener(new ActionSuccessView.DrawListener() {
            @Override
            public void onFinished() {
                // The flag means only the first onFinished call creates and loads the
                // interstitial.
                if (!interstitialRequested) {
                    interstitialRequested = true;

                    // Show interstitial ad
                    interstitialLoader = new InterstitialAdLoader();
                    // A true result leaves the reveal to the next onResume. A false result leads
                    // straight to the reveal below, so the screen never waits on a failed ad.
                    interstitialLoaded = interstitialLoader.loadWithPlacement(ActivityCleanResult1.this, 1001, 1001);
                    // Trigger result reveal directly if loading failed.
                    if (!interstitialLoaded) scheduleResultReveal();
                }
            }
        });
    }

    /**
     * Reveal result after a 500ms delay.
     */
    private void scheduleResultReveal() {
        interstitialLoaded = false; // Keeps onResume() from triggering this again
        // The Handler belongs to the main thread, so showResultContent runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultContent();
            }
        }, 500);
    }

    /**
     * Show result content on top of background.
     */
    private void showResultContent() {
        // successTickView is null only if showSuccessTick has not run.
        if (successTickView != null) {
            successTickView.setVisibility(View.GONE);
        }

        // Reveal result part.
        findViewById(R.id.result).setVisibility(View.VISIBLE);

        // Show text and icon.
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
                // Show content part.
                showContentAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Any earlier animation is cleared before the fade is attached. setAnimation only attaches
        // it, and the fade then plays when the view is drawn after being made visible below.
        View actionResult = findViewById(R.id.action_result);
        actionResult.clearAnimation();
        actionResult.setAnimation(animation);
        actionResult.setVisibility(View.VISIBLE);
    }

    private void showContentAnimation() {
        // Adds recommendation modules for the battery saver feature to the content area before it
        // slides in.
        NotificationRecommendHelper.showRecommendModules(this, new NavFeature[]{NavFeature.Feature_BatterySaver});

        // Load content ads.
        contentAdLoader = new NativeAdLoader();
        // Inserts one native ad container into content_result, so the ad is part of the panel that
        // slides up.
        contentAdLoader.insertAdContainers(this, R.id.content_result, 1);

        // Reveal content part.
        View content = findViewById(R.id.content_result);
        // These heights are read now, after the header has been shown and laid out. Read earlier,
        // while the views were hidden, they could be zero.
        int titleHeight = findViewById(R.id.title_bar).getHeight();
        int actionHeight = findViewById(R.id.action_result).getHeight();
        // With a 1920 px screen, a 144 px title bar and a 600 px header, the panel starts 1176 px
        // down and slides to its laid-out position over 600 ms.
        int contentHeight = AnimationHelper.getScreenHeight() - titleHeight - actionHeight;
        TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0F, Animation.ABSOLUTE, 0F,
                Animation.ABSOLUTE, contentHeight, Animation.ABSOLUTE, 0F);
        slideUpAnimation.setDuration(600);
        slideUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The panel is made visible as the slide is attached, so it first appears at the offset
        // start position below the header.
        content.setVisibility(View.VISIBLE);
        content.setAnimation(slideUpAnimation);
    }
}
