/*
 * Shows the result screen after an optimization task. The title, description and ad placement come
 * from the "ext_r_p_t" extra. onCreate calls setupResultView first, because the close button,
 * setupBatteryLock and showNoAdState all read the visibility that call leaves on the ad container.
 * showNoAdState also needs batteryLockLayout, which setupBatteryLock assigns. Both back paths go
 * through returnToMain, which writes the shared AdCounter.count before bringing NewMainActivity to
 * the front. onDestroy releases the ad loaders, images and views that this screen created.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.mellador.charger.util.SmartChargingUtil;

import activity.fivestars.FiveStarsHelper;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.MemoryHelper;
import wonder.city.share.AppUtil;
import smart.cleaner.booster.utility.ViewRecycler;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import wonder.city.ads.AdCounter;
import wonder.city.ads.AdRenderer;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.baseutility.utility.DeviceUtil;
import wonder.city.share.ShareHelper;
import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityFullScreenAdResult extends Activity {
    FrameLayout combineAdContainer;
    FrameLayout fbAdContainer;
    FrameLayout superCleanModule;
    LinearLayout superCleanMaskLayer;
    FrameLayout batteryLockLayout;
    TextView titleText;
    ViewGroup recommendAppContainer;
    AdPlacementManager adLoader;
    ImageView chargeBanner, chargeIcon;
    Button chargeOkButton;
    private AdRenderer recommendAdLoader;
    /**
     * Defaults to true when the launch extra is absent. When it is false, onCreate records a
     * five-stars action, the no-ad state binds the Facebook share button, and returnToMain writes
     * the lower counter values.
     */
    private boolean fromExtraFlag = true;
    private ShareHelper shareHelper = new ShareHelper();
    private ImageView closeButton;
    ImageView backButton;
    Intent launchIntent;
    /**
     * Holds the value read once in onCreate. It chooses the branch in setupResultView (the
     * *_SPLASH constants) and the counter in returnToMain (BOOST, BATTERY, CPU_COOL). The two sets
     * share the values 1 to 3, so 2 means both the battery saver view and the BATTERY count.
     */
    int resultType;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_ad_result);
        StatusBarUtil.setTranslucentStatus(this, true);
        launchIntent = getIntent();
        fromExtraFlag = launchIntent.getBooleanExtra("extra_c_f_ex", true);
        if (!fromExtraFlag) {
            FiveStarsHelper.recordAction(getApplicationContext());
        }
        // A missing extra gives 0, which matches no case. The title and description stay as the
        // layout has them, no ad is requested, and the back path sets AdCounter.count to 0.
        resultType = launchIntent.getIntExtra("ext_r_p_t", 0);
        titleText = (TextView) findViewById(R.id.title);
        fbAdContainer = (FrameLayout) findViewById(R.id.fbAdContainer);
        combineAdContainer = (FrameLayout) findViewById(R.id.combineAdContainer);
        // 广告
        setupResultView(combineAdContainer, fbAdContainer, resultType);
        // The close button is shown only if the ad container is still visible after
        // setupResultView has run.
        if (combineAdContainer.getVisibility() == View.VISIBLE) {
            closeButton = (ImageView) findViewById(R.id.close);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityFullScreenAdResult.this.finish();
                }
            });
        }
        // This must run before showNoAdState, because that method reads batteryLockLayout, and
        // this call is what assigns it.
        setupBatteryLock();
        backButton=(ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMain(true);
            }
        });

        showNoAdState();
    }

    @Override
    public void onBackPressed() {
        returnToMain(true);
    }

    private void showNoAdState() {
        // The fallback content appears only when neither the ad container nor the battery-lock
        // promotion is showing.
        if (combineAdContainer.getVisibility() == View.GONE && batteryLockLayout.getVisibility() == View.GONE) {
            ScrollView noAdResultContainer = (ScrollView) findViewById(R.id.no_ad_result_module);
            noAdResultContainer.setVisibility(View.VISIBLE);
            superCleanModule = (FrameLayout) findViewById(R.id.superCleanModule);
            superCleanModule.setVisibility(View.VISIBLE);
            superCleanMaskLayer = (LinearLayout) findViewById(R.id.superCleanerMaskLayer);
            superCleanMaskLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false makes returnToMain reset AdCounter.count to 0 instead of
                    // deriving it from resultType.
                    ActivityFullScreenAdResult.this.returnToMain(false);
                }
            });


            if (!fromExtraFlag) {
                FrameLayout sharefb = (FrameLayout) findViewById(R.id.share_fb_module);
                shareHelper.bindFacebookShareButton(this,createShareCallback(sharefb));
            }
            setupRecommendApp();
        }
    }

    private void setupRecommendApp() {
        recommendAppContainer = (ViewGroup) findViewById(R.id.recommendApp);
        recommendAdLoader = new AdRenderer();
        recommendAdLoader.inflateAd(this, recommendAppContainer, R.layout.wc_common_ad_container);
        recommendAppContainer.setVisibility(View.VISIBLE);
    }

    private void setupBatteryLock() {
        batteryLockLayout = (FrameLayout) findViewById(R.id.batteryLockRec);
        chargeBanner = (ImageView) findViewById(R.id.charge_banner);
        chargeIcon = (ImageView) findViewById(R.id.charge_icon);
        // Below the minimum SDK, batteryLockLayout keeps the visibility set in the layout.
        // Otherwise it is shown only when no ad container is visible and smart charging is not yet
        // enabled.
        if (DeviceUtil.getSdkVersion() >= SmartChargingUtil.getMinSdkVersion(this)) {
            if (combineAdContainer.getVisibility() == View.GONE) {
                if (!SmartChargingUtil.isEnabled(this)) {
                    batteryLockLayout.setVisibility(View.VISIBLE);
                } else {
                    batteryLockLayout.setVisibility(View.GONE);
                }
            } else {
                batteryLockLayout.setVisibility(View.GONE);
            }
        }
        chargeOkButton = (Button) findViewById(R.id.charge_ok_btn);
        chargeOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityFullScreenAdResult.this, "OK", Toast.LENGTH_SHORT).show();
                // Enabling smart charging and then finishing means that this promotion is not
                // shown again on the next result screen, because isEnabled will be true.
                SmartChargingUtil.enable(ActivityFullScreenAdResult.this);
                ActivityFullScreenAdResult.this.finish();
            }
        });
    }

    private void setupResultView(ViewGroup adParent, ViewGroup waterfallContainer, int resultType) {
        TextView desc = (TextView)findViewById(R.id.state_txt);
        adLoader = new AdPlacementManager();
        // Example: a resultType of 1 shows the memory boost title and may add the released-memory
        // line, then requests the common ad. A value of 2 requests the small-screen ad instead. A
        // value of 3 sets only the texts.
        switch (resultType) {
            case FAST_BOOST_SPLASH:
                titleText.setText(R.string.mem_boost);
                desc.setText(getString(R.string.optimized).toUpperCase());
                // MemoryHelper.memoryAfter is stored before getReleasedText is called, and only
                // when the "ext_r_b_s_m" extra is true.
                if (launchIntent.getBooleanExtra("ext_r_b_s_m", false)) {
                    MemoryHelper.memoryAfter = MemoryHelper.getAvailMemory(ActivityFullScreenAdResult.this);
                    TextView memReleased = (TextView) findViewById(R.id.memory_released);
                    memReleased.setVisibility(View.VISIBLE);
                    memReleased.setText(AppUtil.getHighlightedString(this,
                            R.string.cleaned,
                            R.color.fast_boost_mem_color,
                            new Object[] { MemoryHelper.getReleasedText(this) }));
                }
                adLoader.showCommonAd(this, adParent, waterfallContainer);
                break;
            case BATTERY_SAVER_SPLASH:
                titleText.setText(R.string.battery_saver);
                desc.setText(getString(R.string.optimized).toUpperCase());
                adLoader.showSmallScreenAd(this, adParent, waterfallContainer);
                break;
            // The junk clean result loads no ad here, so the ad container keeps its layout
            // visibility.
            case JUNK_CLEAN:
                titleText.setText(R.string.app_name);
                desc.setText(getString(R.string.optimized).toUpperCase());
                break;
            default:
                break;
        }
    }

    /**
     * Example of the counter written here: with resultType 2, the count is 5 if fromExtraFlag is
     * true and 2 if it is false. Any other resultType, or a false argument, gives 0.
     */
    private void returnToMain(boolean keepPrevResultType) {
        if (keepPrevResultType) {
            switch (resultType) {
                case BOOST:
                    AdCounter.count = fromExtraFlag ? 4 : 1;
                    break;
                case BATTERY:
                    AdCounter.count = fromExtraFlag ? 5 : 2;
                    break;
                case CPU_COOL:
                    AdCounter.count = fromExtraFlag ? 6 : 3;
                    break;
                default:
                    AdCounter.count = 0;
                    break;
            }
        } else {
            AdCounter.count = 0;
        }
        Intent intent = new Intent(this, NewMainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP reuses an existing NewMainActivity
        // in the task. It clears the activities above it and delivers the intent through
        // onNewIntent instead of creating a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adLoader is assigned in setupResultView, while recommendAdLoader exists only when the
        // no-ad state was shown, so each one is checked before release.
        if (adLoader != null) {
            this.adLoader.releaseAds();
        }
        if (chargeBanner != null) {
            // A resource ID of 0 clears the drawable, so the ImageView stops holding the banner
            // and icon bitmaps.
            chargeBanner.setImageResource(0);
        }
        if (chargeIcon != null) {
            chargeIcon.setImageResource(0);
        }
        if (recommendAdLoader != null) {
            this.recommendAdLoader.release();
        }
        // shareHelper is set at construction, so no null check is needed here.
        this.shareHelper.clearFacebookIcon(this);
        ViewRecycler.clearImageViewById(this, R.id.state_icon);
        ViewRecycler.clearImageViewById(this, R.id.super_clean_icon);
        // Views are cleared only after every owner-specific release above has run, because those
        // calls still use the views.
        ViewRecycler.clearContentViews(this);
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the Facebook share flow started by shareHelper can deliver its
        // callback.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each share outcome is reported to FuncReporter under its own code: success, cancel or error.
     */
    private FacebookCallback<Sharer.Result> createShareCallback(FrameLayout shareModule) {
        final ActivityFullScreenAdResult activity = this;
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
            public void onError(FacebookException e) {
                FuncReporter.appendFunc(activity, "48");
            }
        };
    }

    /**
     * These are the resultType values used by returnToMain to pick the AdCounter value.
     */
    private static final int BOOST = 1;
    private static final int BATTERY = 2;
    private static final int CPU_COOL = 3;

    /**
     * These are the resultType values used by setupResultView to pick texts and ads. They overlap
     * with the three constants above.
     */
    private static final int FAST_BOOST_SPLASH = 1;
    private static final int BATTERY_SAVER_SPLASH = 2;
    private static final int JUNK_CLEAN = 3;
}
