/*
 * Result screen shown after an APK is removed: it names the cleaned app and then fills the page
 * with ads, a smart-charging offer or a fallback promotion. onCreate loads the interstitial set
 * and lets AdPlacementManager fill the ad containers. It then reads combineAdContainer's
 * visibility to decide on the close icon, the charging card in updateChargeSection and the no-ad
 * layout in showNoAdLayout. onDestroy releases the ad objects and clears images.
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

import com.mellador.charger.util.SmartChargingUtil;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.share.AppUtil;
import smart.cleaner.booster.utility.ViewRecycler;

import wonder.city.ads.AdRenderer;
import wonder.city.ads3.AdPlacementManager;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.DeviceUtil;
import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityRemoveApkResult extends Activity {

    String appName;
    Button chargeOkButton;
    TextView titleTxt;
    ImageView backBtn;
    ImageView chargeBanner;
    ImageView chargeIcon;
    FrameLayout fbAdContainer;
    FrameLayout combineAdContainer;
    FrameLayout batteryLockContainer;
    LinearLayout superCleanMask;
    FrameLayout superCleanModule;
    private ImageView closeButton;
    private ScrollView noAdResultView;
    private AdRenderer recommendAd;
    ViewGroup recommendContainer;

    AdPlacementManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_apk_result);
        StatusBarUtil.setTranslucentStatus(this, true);
        batteryLockContainer = (FrameLayout) findViewById(R.id.batteryLockRec);
        chargeBanner = (ImageView) findViewById(R.id.charge_banner);
        chargeIcon = (ImageView) findViewById(R.id.charge_icon);

        TextView apkCleanDesc = (TextView) findViewById(R.id.clean_result_desc);
        appName = getIntent().getStringExtra("appName");

        apkCleanDesc.setText(AppUtil.getHighlightedString(this,
                R.string.install_app_cleaned,
                R.color.install_yellow_text,
                appName));

        new InterstitialAdLoader().loadSet22(this);

        adManager = new AdPlacementManager();
        fbAdContainer = (FrameLayout) findViewById(R.id.fbAdContainer);
        combineAdContainer = (FrameLayout) findViewById(R.id.combineAdContainer);
        // The visibility checks that follow read the containers right after this call, so they see
        // only what it set before returning.
        adManager.showScreenAdOnly(this, combineAdContainer, fbAdContainer);

        // The close icon appears only when the combined ad is shown, and tapping it finishes the
        // screen.
        if (combineAdContainer.getVisibility() == View.VISIBLE) {
            closeButton = (ImageView) findViewById(R.id.close);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Must run before showNoAdLayout, which reads the battery-lock container visibility set
        // here.
        updateChargeSection();

        backBtn = (ImageView)findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleTxt = (TextView)findViewById(R.id.title);
        titleTxt.setText(R.string.apk_remover);

        showNoAdLayout();
    }

    private void showNoAdLayout() {
        // The fallback layout and the recommended-app ad appear only when neither the combined ad
        // nor the charging card is on screen.
        if (combineAdContainer.getVisibility() == View.GONE && batteryLockContainer.getVisibility() == View.GONE) {
            noAdResultView = (ScrollView) findViewById(R.id.no_ad_result_module);
            noAdResultView.setVisibility(View.VISIBLE);

            superCleanModule = (FrameLayout) findViewById(R.id.superCleanModule);
            superCleanModule.setVisibility(View.VISIBLE);

            superCleanMask = (LinearLayout) findViewById(R.id.superCleanerMaskLayer);
            superCleanMask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToMain();
                }
            });
            loadRecommendAd();
        }
    }

    private void loadRecommendAd() {
        recommendContainer = (ViewGroup) findViewById(R.id.recommendApp);
        recommendAd = new AdRenderer();
        recommendAd.inflateAd(this, recommendContainer, R.layout.wc_common_ad_container);
        recommendContainer.setVisibility(View.VISIBLE);
    }

    private void updateChargeSection() {
        // Below the minimum SDK reported by SmartChargingUtil, the card keeps its layout
        // visibility. Otherwise it shows only when there is no combined ad and smart charging is
        // still off.
        if (DeviceUtil.getSdkVersion() >= SmartChargingUtil.getMinSdkVersion(this)) {
            if (combineAdContainer.getVisibility() == View.GONE) {
                if (!SmartChargingUtil.isEnabled(this)) {
                    batteryLockContainer.setVisibility(View.VISIBLE);
                } else {
                    batteryLockContainer.setVisibility(View.GONE);
                }
            } else {
                batteryLockContainer.setVisibility(View.GONE);
            }
        }

        chargeOkButton = (Button) findViewById(R.id.charge_ok_btn);
        // The button is wired whatever the card's visibility; tapping it shows a toast, enables
        // smart charging and closes the screen.
        chargeOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityRemoveApkResult.this, "OK", Toast.LENGTH_SHORT).show();
                SmartChargingUtil.enable(ActivityRemoveApkResult.this);
                finish();
            }
        });
    }

    private void goToMain() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing NewMainActivity in the task, removes the
        // activities above it and hands this intent to that instance instead of creating a new
        // one.
        Intent i = new Intent(this, NewMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad objects and drops the banner and icon drawables so these views stop
        // holding their images after the screen is gone.
        if (adManager != null) adManager.releaseAds();
        if (chargeBanner != null) {
            chargeBanner.setImageDrawable(null);
        }
        if (chargeIcon != null) {
            chargeIcon.setImageDrawable(null);
        }
        if (recommendAd != null) {
            recommendAd.release();
        }
        ViewRecycler.clearImageViewById(this, R.id.clean_success_icon);
        ViewRecycler.clearImageViewById(this, R.id.super_clean_icon);
        System.gc();
        System.runFinalization();

    }

}
