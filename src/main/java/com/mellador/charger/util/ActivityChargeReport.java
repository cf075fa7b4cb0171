/*
 * Shows a screen that reports the result of a finished charge and shows a native ad below it.
 * initViews calls ChargeUtil.updateChargeInfo and then reads ChargeUtil's static chargeStatus and
 * its three getters to pick a good or bad icon, a status label and three styled lines. loadAds
 * builds a NativeAdLoader from four unit ids; each loaded ad goes to showAd, which binds it with a
 * Facebook binder or an AdMob binder, and closing an ad starts a new load. onDestroy releases both
 * binders, and the back key is ignored.
 */
package com.mellador.charger.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mellador.charger.lib.res.R;

import wonder.city.ads2.NativeAdLoader.AdEventListener;
import wonder.city.ads2.NativeAdBinder;
import wonder.city.ads3.NativeAdLoader;
import wonder.city.ads3.NativeAdViewBinder;

/**
 * 充电完成页面
 *
 */

public class ActivityChargeReport extends Activity {

    /**
     * Set in initViews and not changed again; the icon is also cleared in onDestroy.
     */
    private TextView statusText;    // 电池好坏状态
    private ImageView batteryStatusIcon;
    private View closeButton;
    private View settingsButton;
    private TextView overchargeTimeText;  // 过充时长
    private TextView batteryChargedText;  // 充入电池

    private TextView chargingTimeText;    // 充电时长

    /**
     * Replaced by a new loader on every loadAds call, including each reload after an ad is closed.
     */
    private NativeAdLoader adLoader;

    private ViewGroup adContainer;
    /**
     * Each helper holds the binder for the ad of its kind that is currently shown; showAd releases
     * the old one before making a new one, and onDestroy releases whichever are left.
     */
    private NativeAdViewBinder fbAdHelper;
    private NativeAdBinder admobAdHelper;
    /**
     * Root of the inflated Facebook ad layout, replaced each time a Facebook ad is shown.
     */
    private ViewGroup fbAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_report);

        // initViews runs before loadAds, but loadAds looks up its own container, so the ad request
        // does not depend on the report views.
        initViews();

        loadAds(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The report-closed callback fires only while SmartChargingUtil reports the charger as
        // disabled.
        if (!SmartChargingUtil.isEnabled(this)) {
            ChargeUtil.onReportClosed(this);
        }

        if (batteryStatusIcon != null) {
            // Dropping the drawable lets the icon image be freed along with the activity.
            batteryStatusIcon.setImageDrawable(null);
        }

        if (fbAdHelper != null) {
            fbAdHelper.release();
        }

        if (admobAdHelper != null) {
            admobAdHelper.release();
        }
    }

    @Override
    public void onBackPressed() {
        // 无法返回
    }

    private void initViews() {
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        settingsButton = findViewById(R.id.settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityChargeReport.this, ActivityChargeReportSettings.class);
                startActivity(intent);
            }
        });

        // Called before chargeStatus and the getters below are read.
        ChargeUtil.updateChargeInfo(this);

        statusText = (TextView) this.findViewById(R.id.txt_status);
        batteryStatusIcon = (ImageView) this.findViewById(R.id.battery_status_icon);

        // 4: 过充, 2: 慢充, 3: 快充
        if (ChargeUtil.chargeStatus == 4
                || ChargeUtil.chargeStatus == 2) {
            // Status 4 or 2 gets the bad icon; the nested check then picks the overcharge or slow
            // label.
            batteryStatusIcon.setImageResource(R.drawable.chr_bat_bad);
            if (ChargeUtil.chargeStatus == 4) {
                statusText.setText(R.string.overcharge);
            } else {
                statusText.setText(R.string.slow);
            }
        } else {
            batteryStatusIcon.setImageResource(R.drawable.chr_bat_good);
            if (ChargeUtil.chargeStatus == 3) {
                statusText.setText(R.string.fast);
            } else {
                // Any status other than 2, 3 or 4, for example 1 or 0, gets the good icon and the
                // good label.
                statusText.setText(R.string.good);
            }

        }

        settingsButton = this.findViewById(R.id.settings);

        chargingTimeText = (TextView) this.findViewById(R.id.charging_time);

        String chargingTime = ChargeUtil.getChargingTime(this);
        // All three lines are built the same way: a string resource, the shared big color and size
        // resources, and the value from ChargeUtil.
        chargingTimeText.setText(TextStyleUtil.getStyledText(this, R.string.charging_time,
                R.color.charge_params_txt_big_color, R.dimen.charge_params_txt_big_size, chargingTime));

        // 计算过充时长
        overchargeTimeText = (TextView) this.findViewById(R.id.overcharge_time);

        // Unlike getChargingTime, this getter and getBatteryCharged take no Context.
        String overchargeTime = ChargeUtil.getOverchargeTime();
        overchargeTimeText.setText(TextStyleUtil.getStyledText(this, R.string.time_overcharged,
                R.color.charge_params_txt_big_color, R.dimen.charge_params_txt_big_size, overchargeTime));

        // 计算充入电池量
        batteryChargedText = (TextView) this.findViewById(R.id.battery_charged);

        String batteryCharged = ChargeUtil.getBatteryCharged();
        batteryChargedText.setText(TextStyleUtil.getStyledText(this, R.string.battery_charged,
                R.color.charge_params_txt_big_color, R.dimen.charge_params_txt_big_size, batteryCharged));
    }

    private void loadAds(final Context context) {
        // Two AdMob ids and two Facebook ids, each as a CPM and a Fill pair, passed to the loader
        // in that order.
        String admobIdCpm = context.getString(R.string.UnitADId32_CPM);
        String admobIdFill = context.getString(R.string.UnitADId32_Fill);
        String fbIdCpm = context.getString(R.string.PIDC32);
        String fbIdFill = context.getString(R.string.PIDF32);

        adContainer = (ViewGroup) this.findViewById(R.id.adLayout);

        // onAdClosed calls loadAds again, so every close makes a new loader and a new request;
        // onAdOpened does nothing.
        final AdEventListener adEventListener = new AdEventListener() {
            @Override
            public void onAdClosed() {
                // 再次加载广告
                loadAds(context);
            }

            @Override
            public void onAdOpened() {
            }
        };

        adLoader = new NativeAdLoader(this, admobIdCpm, admobIdFill, fbIdCpm, fbIdFill);
        adLoader.setListener(new NativeAdLoader.NativeAdListener() {
            @Override
            public void onAdLoaded(Object nativeAd, String tag) {
                // The tag is ignored; the ad type alone decides how showAd binds it.
                showAd(ActivityChargeReport.this, adContainer, nativeAd);
            }

            // A failed load leaves the container as it was.
            @Override
            public void onAdFailed() {

            }
        });

        // The load is started with the application context rather than the activity.
        adLoader.loadWithEvents(context.getApplicationContext(), adEventListener, false);
    }

    private void showAd(Activity activity, ViewGroup adContainer, Object ad) {
        Context context = activity.getApplicationContext();
        // Clearing first keeps only one ad in the container when a reload delivers another one.
        adContainer.removeAllViews();
        if (ad instanceof NativeAd) {
            // Inflated with no parent; the view is added to the container before the ad is bound.
            fbAdView = (ViewGroup) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.wc_fb_ch_report_ad_container, null);

            // The previous Facebook binder is released before a new one replaces it, so only one
            // is live.
            if (fbAdHelper != null) {
                fbAdHelper.release();
            }
            fbAdHelper = new NativeAdViewBinder();
            // findViews must run on the inflated layout before bindNativeAd can fill it.
            fbAdHelper.findViews(fbAdView);
            adContainer.addView(fbAdView);

            fbAdHelper.bindNativeAd(activity, fbAdView, (NativeAd) ad);
        } else {

            if (admobAdHelper != null) {
                admobAdHelper.release();
            }
            admobAdHelper = new NativeAdBinder();

            // An ad that is not an install ad is cast to NativeContentAd, so any other type would
            // fail that cast.
            if (ad instanceof NativeAppInstallAd) {
                admobAdHelper.showInstallAd(context, adContainer,
                        R.layout.adv_ins_ch_report_ad_container,
                        (NativeAppInstallAd) ad);
            } else {
                admobAdHelper.showContentAd(context, adContainer,
                        R.layout.adv_c_ch_report_ad_container,
                        (NativeContentAd) ad);
            }
        }

        // The container is only made visible here, after an ad has been bound.
        adContainer.setVisibility(View.VISIBLE);
    }
}
