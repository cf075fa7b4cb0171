/*
 * Shows a cleaning animation while a background thread frees memory, then swaps in the amount of
 * memory released and a finished icon, with an ad placement in the rest of the screen. onCreate
 * cancels notification 1, records a usage code, starts the animation (which starts the cleanup
 * thread first) and sets up the ads. The thread writes MemoryHelper.memoryBefore and memoryAfter,
 * and the animation end reads them back through MemoryHelper.getReleasedText. The screen closes on
 * the close button or as soon as it is paused, and onDestroy releases the ads.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.MemoryHelper;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import wonder.city.ads3.AdPlacementManager;

public class ActivityNotiCleanResult extends Activity {

    /**
     * Created in onCreate; onDestroy releases it only when it is non-null.
     */
    private AdPlacementManager adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_clean_result);
        HotNotifier.cancelNotification(this, 1);
        FuncReporter.appendFunc(this, "5");
        playCleanAnimation();
        findViewById(R.id.clean_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbAdContainer);
        FrameLayout combinedAdContainer = (FrameLayout) findViewById(R.id.combineAdContainer);
        adHelper = new AdPlacementManager();
        adHelper.showScreenAdOnly(this, combinedAdContainer, adContainer);
    }

    private void playCleanAnimation() {
        // The thread starts before the 4000 ms rotation, and the end of that rotation is the only
        // place that reads the memory figures; nothing waits for the thread to finish.
        runCleanupTask();
        final ImageView cleanIconCenter = (ImageView) findViewById(R.id.cleanIconCenter);
        final ImageView cleanIconCircle = (ImageView) findViewById(R.id.cleanIconCircle);
        final ImageView cleanFinishedIcon = (ImageView) findViewById(R.id.cleanFinishedIcon);
        final TextView inCleaning = (TextView) findViewById(R.id.in_cleaning);
        final LinearLayout cleanFinishedText = (LinearLayout) findViewById(R.id.clean_finished_text);
        final TextView memoryReleased = (TextView) findViewById(R.id.memory_released);

        Animation cleanAnim = AnimationUtils.loadAnimation(this, R.anim.shortcut_rotate_anim);
        // setDuration replaces whatever duration the animation resource defines.
        cleanAnim.setDuration(4000);
        cleanAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        cleanAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the animation the spinning icons and the in-progress text are
                // hidden, and the released-memory text and finished icon are shown in their place.
                cleanIconCenter.setVisibility(View.GONE);
                cleanIconCircle.setVisibility(View.GONE);
                inCleaning.setVisibility(View.GONE);
                memoryReleased.setText(MemoryHelper.getReleasedText(ActivityNotiCleanResult.this));
                cleanFinishedText.setVisibility(View.VISIBLE);
                cleanFinishedIcon.setVisibility(View.VISIBLE);
            }
        });
        Animation alphaCircle = AnimationUtils.loadAnimation(this, R.anim.light_shine);
        alphaCircle.setDuration(2500);
        cleanIconCircle.startAnimation(cleanAnim);
    }

    private void runCleanupTask() {
        // Samples available memory, cleans, then samples again off the main thread so onCreate is
        // not blocked; the results go into static MemoryHelper fields instead of being returned.
        new Thread() {
            public void run() {
                MemoryHelper.memoryBefore = MemoryHelper.getAvailMemory(ActivityNotiCleanResult.this);
                AppListLoader.cleanMemory(ActivityNotiCleanResult.this);
                MemoryHelper.memoryAfter = MemoryHelper.getAvailMemory(ActivityNotiCleanResult.this);
            };
        }.start();
    }

    /**
     * Returning true consumes every touch that reaches the activity and skips Activity's default
     * handling, which can finish a window set to close on an outside touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onPause() {
        // Finishing on pause means the screen never returns from the background; leaving it ends
        // it.
        super.onPause();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.releaseAds();
        }
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }
}
