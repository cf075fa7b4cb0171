/*
 * Shows a popup with a native ad whose width comes from the recommend_ad_width dimension, and
 * closes itself when the popup or the close icon is tapped, or when it is paused. The ad binder is
 * built around the popup layout in onCreate and released in onDestroy.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import wonder.city.ads3.NativeAdViewBinder;

public class ActivityNotiRecommend extends Activity {

    private LinearLayout popupLayout;
    private ImageView closeButton;
    private NativeAdViewBinder adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_re);
        FuncReporter.appendFunc(this, "6");
        this.popupLayout = (LinearLayout) findViewById(R.id.result_popup);
        // A tap anywhere on the popup that no child view consumes closes the screen, just as the
        // close icon does.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeButton = (ImageView) findViewById(R.id.ad_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adHelper = new NativeAdViewBinder(popupLayout);
        int adWidth = getRecommendAdWidth(this);
        adHelper.showAdWithDefaults(this, adWidth);
    }

    private int getRecommendAdWidth(Context context) {
        // getDimension returns pixels for the current display as a float; the cast truncates, so
        // 240.75 becomes 240.
        return (int) context.getResources().getDimension(R.dimen.recommend_ad_width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onPause() {
        // Any loss of the foreground finishes the screen, so it is never resumed.
        super.onPause();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.release();
        }
        System.gc();
    }
}
