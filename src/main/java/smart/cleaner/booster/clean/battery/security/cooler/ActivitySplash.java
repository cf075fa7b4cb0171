/*
 * Splash screen that starts app-wide services, shows the welcome animation, and either shows a
 * launch ad or moves on after a fixed delay. onCreate initializes the crash handler, network
 * manager and SDK, wires the close button, and calls setupAndLoadAds. Depending on the stored ad
 * mode, that method either preloads ads or builds a LaunchAdManager, then schedules a 4200 ms
 * decision and starts the icon and name fade-ins. skipRequested is shared by the close button, the
 * ad-closed callback, onResume and the countdown, so each of them can send the user on through
 * goToNextScreen, which picks either the guide screen or NewMainActivity.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.crash.CrashHandler;
import smart.cleaner.booster.custom.views.CountDownProgress;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.netmanager.NetworkManager;
import smart.cleaner.booster.utility.settings.AppSettings;

import wonder.city.ads.AdCounter;
import wonder.city.ads.AdModePrefs;
import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads3.LaunchAdManager;

public class ActivitySplash extends Activity {


    private View appNameView;
    private View appIconView;
    private ViewGroup welcomePage;
    private ViewGroup privacyPolicyPage;

    private LaunchAdManager splashAd;
    private FrameLayout fbAdContainer;
    private FrameLayout combineAdContainer;

    private CountDownProgress countDownProgress;
    private View closeLayout;

    // set once the views are bound; blocks back and menu keys and gates navigation
    private boolean ready = false;

    /**
     * True when the stored ad mode is neither 1 nor 2; in that case no LaunchAdManager is built,
     * so splashAd stays null and the delayed check always goes straight to the next screen.
     */
    private boolean needsConsent;
    /**
     * Set by the close button or by the ad's close callback; onResume then navigates, and the
     * countdown uses it to avoid navigating again.
     */
    private boolean skipRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        CrashHandler.getInstance().init(this);
        HotNotifier.cancelNotification(this, 1);
        NetworkManager.register(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        privacyPolicyPage = (ViewGroup) findViewById(R.id.privacy_policy_page);
        welcomePage = (ViewGroup) findViewById(R.id.welcome_page);

        countDownProgress = (CountDownProgress) findViewById(R.id.countdownProgress);
        closeLayout = findViewById(R.id.closeLayout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before navigating so that a countdown still running does not call
                // goToNextScreen a second time.
                skipRequested = true;
                goToNextScreen();
            }
        });

        ready = true;
        setupAndLoadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a return from a launch ad: onAdClosed only sets the flag, and the navigation
        // happens here when the activity resumes.
        if (ready && skipRequested) {
            goToNextScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        final ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
        appIcon.setImageDrawable(null);

        if (splashAd != null) {
            splashAd.destroy();
        }
        System.gc();
        System.runFinalization();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (ready) {
            // While ready, back and menu are consumed so the splash cannot be left with them; all
            // other keys go to the default handling.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupAndLoadAds() {
        privacyPolicyPage.setVisibility(View.GONE);
        welcomePage.setVisibility(View.VISIBLE);
        int loadAdMode = AdModePrefs.getAppLoadAdMode(this);
        // For example, a stored mode of 0 gives needsConsent true, which means preloading only and
        // no splash ad; a mode of 1 or 2 builds and loads the LaunchAdManager.
        needsConsent = loadAdMode != 1 && loadAdMode != 2;

        if (needsConsent) {
            AdPreloader.preload(this, 1007, 1006);
        } else {
            splashAd = new LaunchAdManager(this, new LaunchAdManager.AdListener() {
                @Override
                public void onAdClosed() {
                    skipRequested = true;
                }

                @Override
                public void onAdFailed() {
                }
            });
            splashAd.load();
        }

        // Long enough for the 1500 ms icon fade plus the 2200 ms name fade (3700 ms), with about
        // 500 ms to spare, before the ad-or-navigate decision.
        final int animationTime = 4200;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fbAdContainer = (FrameLayout) findViewById(R.id.fbAdContainer);
                combineAdContainer = (FrameLayout) findViewById(R.id.combineAdContainer);
                // If show returns true, the user stays on the splash with the close button
                // visible; a null splashAd or a false result navigates immediately.
                if (splashAd != null && splashAd.show(ActivitySplash.this, combineAdContainer, fbAdContainer)) {
                    closeLayout.setVisibility(View.VISIBLE);
                    int countdown = AppSettings.getSplashCountdown(ActivitySplash.this);
                    // A countdown setting under 15 seconds starts a countdown (for example 5 gives
                    // 5000 ms); 15 or more starts none, leaving the close button or the ad's close
                    // as the ways to leave.
                    if (countdown < 15) {
                        startCountdown(countdown * 1000);
                    }
                } else {
                    goToNextScreen();
                }
            }
        }, animationTime);

        startIconAnimation();
    }

    /**
     * The icon fades in over 1500 ms and, when that ends, the name fade starts, so the two
     * animations run one after the other and not together.
     */
    private void startIconAnimation() {
        appIconView = findViewById(R.id.app_icon);
        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        animationFadeIn.setDuration(1500);
        animationFadeIn.setInterpolator(new AccelerateInterpolator());
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startNameAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        appIconView.setVisibility(View.VISIBLE);
        appIconView.startAnimation(animationFadeIn);
    }

    private void startNameAnimation() {
        appNameView = findViewById(R.id.app_name);
        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        animationFadeIn.setDuration(2200);
        animationFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        appNameView.setVisibility(View.VISIBLE);
        appNameView.startAnimation(animationFadeIn);
    }

    private void goToNextScreen() {
        int mode = AppSettings.getGuideMode(this);

        // AdCounter.count is set to 7 on every navigation, whichever screen comes next.
        AdCounter.count = 7;

        // In guide mode 1, if smart charging is off and the screen is at least SmartChargingUtil's
        // minimum height, PreGuideSeparateActivity opens with extra_p_g = 2; in every other case
        // the code falls through to NewMainActivity.
        if (mode == 1) {
            boolean smartChargingOff = !SmartChargingUtil.isEnabled(this);
            int screenHeight = AnimationHelper.getScreenHeight();
            int minScreenHeight = SmartChargingUtil.getMinScreenHeight(this);
            boolean screenTallEnough = screenHeight >= minScreenHeight;

            Intent intentSmart = new Intent(ActivitySplash.this, PreGuideSeparateActivity.class);
            if (smartChargingOff && screenTallEnough) {
                intentSmart.putExtra("extra_p_g", 2);
                startActivity(intentSmart);

                finish();
                return;
            }
        }
        Intent mainIntent = new Intent(ActivitySplash.this, NewMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing main activity in the task rather than
        // starting a second one.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        finish();
    }

    /**
     * countdownTime is in milliseconds and is shown without text; when it finishes it navigates
     * only if no skip has already taken the user onward.
     */
    private void startCountdown(long countdownTime) {
        countDownProgress.setCountdownTime(countdownTime);
        countDownProgress.setHasText(false);
        countDownProgress.startCountdown(new CountDownProgress.OnFinishListener() {
            @Override
            public void onFinish() {
                if (ready && !skipRequested) {
                    goToNextScreen();
                }
            }
        });
    }

}
