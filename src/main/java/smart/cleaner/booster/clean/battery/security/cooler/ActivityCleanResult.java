/*
 * Shows the screen that follows a memory clean. It reports how much memory was freed, fills ad
 * slots, shows a charger recommendation and a Facebook share button, and may show a five-star
 * rating panel. onCreate builds all of this in one pass. loadAd depends on showCommonAd having run
 * first, because it picks its container from the visibility that call leaves behind. Leaving,
 * through the click handler or Back, runs saveLastTime and then goToMainAndFinish, which opens
 * NewMainActivity and finishes this screen half a second later. The static FloatWindow.isBoosting
 * is shared state: while it is true, Back does nothing and onDestroy skips FloatWindow.reset.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.mellador.charger.util.SmartChargingUtil;

import activity.fivestars.FiveStarsHelper;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.MemoryHelper;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.FloatWindow;
import smart.cleaner.booster.utility.ViewRecycler;
import smart.cleaner.booster.utility.netmanager.FuncReporter;
import wonder.city.baseutility.utility.device.PlayStoreLauncher;
import activity.fivestars.FiveStarsPrefs;

import wonder.city.ads.AdCounter;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.ads.AdRenderer;
import wonder.city.share.ShareHelper;

/**
 * 清理结果页面
 */
public class ActivityCleanResult extends Activity {
    /**
     * Passed as the "trigger" extra to NewMainActivity in goToMainAndFinish.
     */
    public static final String className = ActivityCleanResult.class.getName();
    private View fiveStarView;
    private FrameLayout combineAdContainer;
    private AdPlacementManager adLoader;
    private AdRenderer adRenderer;
    private InterstitialAdLoader interstitialAd;
    private ShareHelper shareHelper = new ShareHelper();

    private boolean rateShown = false, feedbackShown = false, adLoaded = false;

    private String instanceClassName = ActivityCleanResult.class.getName();
    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.activity_clean_result);

        FiveStarsHelper.recordAction(getApplicationContext());

        FuncReporter.appendFunc(this, "3");

        // Title bar
        findViewById(R.id.title_bar).setBackgroundResource(R.color.background_color_common);

        TextView tvTitle = (TextView) findViewById(com.facebook.R.id.title);
        tvTitle.setText(R.string.app_name);

        TextView memReleased = (TextView) findViewById(R.id.memory_released);
        // Stores the current available memory in the shared MemoryHelper.memoryAfter before the
        // released-memory text is built on the next line.
        MemoryHelper.memoryAfter = MemoryHelper.getAvailMemory(this); // 记录可用内存
        memReleased.setText(MemoryHelper.getReleasedText(this));

        SmartChargingUtil.showRecommend(this, findViewById(R.id.charger_recommend_module));

        // Bind Facebook share button.
        shareHelper.bindFacebookShareButton(this, createShareCallback((FrameLayout) findViewById(R.id.share_fb_module)));

        LinearLayout fbAdContainer = (LinearLayout) findViewById(R.id.fbAdContainer);
        combineAdContainer = (FrameLayout) findViewById(R.id.combineAdContainer);
        adLoader = new AdPlacementManager();
        adLoader.showCommonAd(this, combineAdContainer, fbAdContainer);
        // Must come after showCommonAd, since loadAd reads combineAdContainer's visibility as that
        // call left it.
        loadAd();

        long nextShowTime = FiveStarsPrefs.getNextShowTime(this);
        boolean rateFinished = FiveStarsPrefs.isFinished(getApplicationContext());
        // The panel is considered only once the stored next-show time has passed and the rating
        // has not been marked finished. "Maybe later" pushes that time one day ahead, and the
        // feedback button marks it finished.
        if (System.currentTimeMillis() > nextShowTime && !rateFinished) {
            showFiveStarRate();
        }
    }

    public void onClick(View v) {
        saveLastTime(this);
        goToMainAndFinish();
    }

    private void loadAd() {
        adRenderer = new AdRenderer();
        ViewGroup adParent;
        // If showCommonAd made the combined container visible, this ad goes into the recommendApp
        // view instead, so the two ads never share a parent. Otherwise the unused combined
        // container is taken over.
        if (combineAdContainer.getVisibility() == View.VISIBLE) {
            adParent = (ViewGroup) findViewById(R.id.recommendApp);
        } else {
            adParent = combineAdContainer;
        }
        // The chosen parent is forced visible in both cases, even if the layout had it hidden.
        adParent.setVisibility(View.VISIBLE);
        adRenderer.inflateAd(this, adParent, R.layout.wc_common_ad_container);
    }

    /**
     * 展示五星评论
     */
    private void showFiveStarRate() {
        // Two more gates beyond the checks in onCreate. If either fails, nothing is shown and
        // fiveStarView stays null, which onDestroy tolerates.
        if (AppListLoader.isRateEnabled(this) && AnimationHelper.shouldPromptByRegion(this)) {
            // Show the rating panel
            fiveStarView = findViewById(R.id.five_star_rate);
            fiveStarView.setVisibility(View.VISIBLE);

            TextView button_5_star_rate = (TextView) findViewById(R.id.five_star_rate_btn);
            TextView button_5_star_feedback = (TextView) findViewById(R.id.five_star_feedback);
            TextView button_maybe_later = (TextView) findViewById(R.id.maybe_later);

            // Tapping anywhere on the panel opens the store, the same as the rate button. Neither
            // path marks the rating finished or hides the panel.
            fiveStarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayStoreLauncher.openAppInStore(ActivityCleanResult.this);
                }
            });

            button_5_star_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayStoreLauncher.openAppInStore(ActivityCleanResult.this);
                }
            });

            button_5_star_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent fbIntent = new Intent(ActivityCleanResult.this, ActivityFeedback.class);
                    startActivity(fbIntent);
                    // Only the feedback path sets the finished flag, which keeps onCreate from
                    // offering the panel again.
                    FiveStarsPrefs.setFinished(ActivityCleanResult.this.getApplicationContext(), true);
                    fiveStarView.setVisibility(View.GONE);
                }
            });

            button_maybe_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(1024L);
                    // fillAfter holds the panel at zero alpha after the 1024 ms fade, until
                    // onAnimationEnd clears the animation and sets it GONE.
                    alphaAnimation.setFillAfter(true);
                    fiveStarView.startAnimation(alphaAnimation);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fiveStarView.clearAnimation();
                            fiveStarView.setVisibility(View.GONE);
                        }
                    });
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms. The onCreate check therefore keeps the
                    // panel away for one day from this tap.
                    FiveStarsPrefs.setNextShowTime(ActivityCleanResult.this, System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // While a boost is running, Back is swallowed and the screen stays.
        if (!FloatWindow.isBoosting) {
            saveLastTime(this);
            goToMainAndFinish();
        }
    }

    private void goToMainAndFinish() {
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.putExtra("trigger", className);
        // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing NewMainActivity and
        // delivers the intent to that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 重置count
        AdCounter.count = 1;

        startActivity(intent);
        // The flag is cleared here, so the onDestroy that follows the delayed finish calls
        // FloatWindow.reset, unless the flag is set again in between.
        FloatWindow.isBoosting = false;
        // The Handler is created on the main thread, so finish runs there 500 ms after
        // NewMainActivity is started.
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

        // The threshold is 50000 - 3000 = 47,000 ms. With the last clean at 10,000 and now at
        // 100,000, the gap of 90,000 passes and 53,000 is stored, exactly 47,000 ms before now.
        // Gaps of 47,000 ms or less leave the preference untouched.
        if (now - lastScan > 50000L - 3000L) {
            // Mode 0 is Context.MODE_PRIVATE. apply writes to disk asynchronously.
            SharedPreferences.Editor editor = context.getSharedPreferences("sp_et_te", 0).edit();
            editor.putLong("sp_f_c_t", now - 50000L + 3000L);
            editor.apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every release is null-guarded because some fields are set only on certain paths; for
        // example, fiveStarView exists only if the rating panel was shown.
        if (adLoader != null) {
            adLoader.releaseAds();
        }
        if (interstitialAd != null) interstitialAd.destroy();
        if (fiveStarView != null) fiveStarView.setBackgroundResource(0);
        if (adRenderer != null) adRenderer.release();
        // The floating window is reset only when no boost is still in progress.
        if (!FloatWindow.isBoosting) FloatWindow.reset();
        SmartChargingUtil.release(this);
        ViewRecycler.clearImageViewById(this, R.id.clean_success_img);
        shareHelper.clearFacebookIcon(this);

        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to shareHelper, which owns the Facebook share flow
        // bound in onCreate.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each share outcome reports its own code: 46 on success, 47 on cancel, 48 on error.
     */
    private FacebookCallback<Sharer.Result> createShareCallback(final FrameLayout facebook_module) {
        final Context context = this;
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                FuncReporter.appendFunc(context, "46");
            }

            @Override
            public void onCancel() {
                FuncReporter.appendFunc(context, "47");
            }

            @Override
            public void onError(FacebookException exception) {
                FuncReporter.appendFunc(context, "48");
            }
        };
    }
}
