/*
 * Runs a memory-boost screen: icons fly from random spots into a spinning central graphic, then
 * the whole layout shrinks away and a result screen opens. When the window first gets focus, a
 * boost less than a minute old goes straight to the animation with stock drawables. Otherwise a
 * worker thread loads the app list and icons first. Either path posts message 2 to BoostHandler,
 * which calls startBoost on the main thread. Each finished icon animation spawns the next until
 * animatedCount reaches iconCount, and then animateOutAndFinish runs once. Back or a click sets
 * clicked, which stops new spawns and suppresses the result screen.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.AppItem;
import smart.cleaner.booster.notification.HotNotifier;
import smart.cleaner.booster.utility.AppListLoader;

public class ActivityFMemBoost extends Activity {
    final String simpleName = getClass().getSimpleName();
    /**
     * Index of the next icon to spawn; in stock mode it also indexes iconResIds.
     */
    int iconIndex = 0;
    /**
     * Total icons for this run; it stays zero until startBoost sets it, which is what
     * onWindowFocusChanged checks before starting.
     */
    int iconCount = 0;
    /**
     * Counts finished icon animations; it drives chaining, the progress text and the final shrink.
     */
    int animatedCount = 0;
    boolean clicked = false;
    int unusedCount = 0;
    /**
     * Guards animateOutAndFinish so it starts once; it is set before the shrink and again when the
     * result screen opens.
     */
    boolean resultLaunched = false;
    Random random = new Random(System.currentTimeMillis());
    private boolean poweredByVisible;
    private FrameLayout batteryLayout;
    private TextView stopDrainText;
    // true when the last boost is more than a minute old and real app icons are shown
    private boolean showAppIcons = false;

    /**
     * Seven entries, and stock mode uses 5 to 7 icons, so iconIndex stays within 0..6.
     */
    int[] iconResIds = new int[]{
            R.drawable.b_full1,
            R.drawable.b_full2,
            R.drawable.b_full3,
            R.drawable.b_full4,
            R.drawable.b_full5,
            R.drawable.b_full2,
            R.drawable.b_full4
    };
    /**
     * Filled on the worker thread and read on the main thread after message 2; spawnIcon removes
     * entries as it shows them.
     */
    private List<AppItem> appList;
    BoostHandler handler = new BoostHandler(this);

    ImageView boostIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
                setContentView(R.layout.activity_f_mem_boost);

        HotNotifier.cancelNotification(this, 1);

        stopDrainText = (TextView) findViewById(R.id.stop_drain_battery);

        // Defaults to true when the extra is absent; it picks the title text and shows or hides
        // the powered-by line.
        poweredByVisible = getIntent().getBooleanExtra("extra_c_f_ex", true);
        ((TextView) findViewById(com.facebook.R.id.title)).setText(poweredByVisible ?
                R.string.app_name : R.string.mem_boost);

        TextView poweredByText = (TextView) findViewById(R.id.powered_by);
        poweredByText.setText(getString(R.string.powered_by, getString(R.string.app_name)));
        if (poweredByVisible) {
            poweredByText.setVisibility(View.VISIBLE);
        } else {
            poweredByText.setVisibility(View.GONE);
        }
        batteryLayout = (FrameLayout) findViewById(R.id.battery);
        boostIcon = (ImageView) findViewById(R.id.s_boost_fg);
        // Spins the central graphic about its own centre without end; the linear interpolator
        // keeps the speed even.
        RotateAnimation anim = new RotateAnimation(0, 1500, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(4000);
        anim.setRepeatCount(Animation.INFINITE);
        boostIcon.startAnimation(anim);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Icons were set from the worker thread, so they are released here along with the list.
        if (appList != null) {
            for (AppItem appItem : appList) {
                appItem.releaseIcon();
            }
            appList.clear();
        }
    }


    /**
     * Runs startBoost only after the window has focus, when the layout sizes and positions
     * startBoost reads have been measured.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && iconCount == 0) {
            // Example: a boost 30 s ago gives false (stock icons, no loading); one 10 minutes ago
            // gives true.
            showAppIcons = System.currentTimeMillis() - AppListLoader.lastBoostTime > 60000L;

            if (System.currentTimeMillis() - AppListLoader.lastBoostTime < 60000L) {
                handler.sendEmptyMessage(2);
            } else {
                // Loading apps and icons off the main thread; the handler message brings control
                // back to the main thread for startBoost.
                new Thread() {
                    public void run() {
                        appList = AppListLoader.loadApps(ActivityFMemBoost.this, false, true);
                        PackageManager packageManager = getPackageManager();
                        if (appList != null) {
                            for (AppItem appItem : appList) {
                                appItem.setIcon(AppListLoader.getAppIcon(packageManager, appItem.getPackageName()));
                            }
                        }
                        handler.sendEmptyMessage(2);
                    }
                }.start();
            }
        }
    }



    @Override
    public void onBackPressed() {
        onClick(null);
    }

    /**
     * Back calls this with a null view; finishing here means onAnimationEnd later sees clicked and
     * opens no result screen.
     */
    public void onClick(View view) {
        clicked = true;
        finish();
    }

    private void startBoost() {
        // In app mode three icons start at once and the rest are chained; stock mode spawns all of
        // them together.
        int perSpawn = 3;

        if (!showAppIcons) {
            stopDrainText.setVisibility(View.GONE);
            iconCount = random.nextInt(3) + 5;
            perSpawn = iconCount;
        } else {
            long boostAgo = System.currentTimeMillis() - AppListLoader.lastBoostTime;
            // Tiers by time since the last boost: under 5 minutes gives 5, under an hour gives 15,
            // otherwise 20, plus 0 to 5 at random. Example: 10 minutes ago gives 15 to 20 icons.
            int minBoosted = 20;
            if (boostAgo < 300000L) {
                minBoosted = 5;
            } else if (boostAgo < 3600000L) {
                minBoosted = 15;
            }
            iconCount = minBoosted + random.nextInt(6);
            // Drops ignored apps only while the list is larger than minBoosted, and stops once its
            // size equals iconCount.
            if (appList.size() > minBoosted) {
                PackageManager pManager = getPackageManager();
                Iterator<AppItem> it = appList.iterator();
                while (it.hasNext()) {
                    AppItem item = it.next();
                    if (AppListLoader.isIgnored(pManager, item.getPackageName())) {
                        it.remove();
                        if (appList.size() == iconCount) {
                            break;
                        }
                    }
                }
            }
            // Clamps the count so spawnIcon never picks from an empty list. Example: 12 apps left
            // and iconCount 17 gives iconCount 12.
            if (appList.size() <= iconCount) {
                iconCount = appList.size();
            }
            stopDrainText.setText(getString(R.string.stop_drain_battery, animatedCount, iconCount));
        }

        int iconSize = getResources().getDimensionPixelSize(R.dimen.battery_icon);
        // The target is the central graphic's centre less a quarter icon, because the icon scales
        // to half size about its top-left corner.
        int targetX = boostIcon.getLeft() + boostIcon.getWidth() / 2 - iconSize / 4;
        int targetY = boostIcon.getTop() + boostIcon.getHeight() / 2 - iconSize / 4;
        // Both bounds feed random.nextInt as exclusive limits, so the layout must be measured and
        // wider than 1.5 icons.
        int maxX = batteryLayout.getWidth() - iconSize * 3 / 2;
        int maxY = batteryLayout.getHeight();

        for (int i = 0; i < perSpawn && i < iconCount; i++) {
            spawnIcon(iconSize, maxX, maxY, targetX, targetY);
        }

        // Memory cleaning runs only in app mode, on its own thread, alongside the animation.
        if (showAppIcons) {
            new Thread() {
                public void run() {
                    AppListLoader.cleanMemory(ActivityFMemBoost.this);
                }
            }.start();
        }

    }


    private void animateOutAndFinish() {
        // Collapses the layout to nothing about its centre over one second; fillAfter keeps it
        // collapsed until the activity closes.
        Animation animation = new ScaleAnimation(
                1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                // Skipped when the user left early. The boost time is stamped only in app mode, so
                // the quick stock run does not reset the one-minute window.
                if (!clicked) {
                    if (showAppIcons) {
                        AppListLoader.lastBoostTime = System.currentTimeMillis();
                    }
                    Intent intent = new Intent(ActivityFMemBoost.this, ActivityFullScreenAdResult.class);
                    intent.putExtra("ext_r_p_t", 1);
                    startActivity(intent);
                    resultLaunched = true;
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        batteryLayout.startAnimation(animation);
    }

    private void spawnIcon(final int iconSize, final int maxX, final int maxY, final int destX, final int destY) {
        // After back or a click the chain stops here, so no further icons or final shrink follow.
        if (clicked) return;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        final ImageView icon = new ImageView(this);

        // Chained calls can outnumber icons. Example: iconCount 5, perSpawn 3. Ends 1 and 2 spawn
        // icons 3 and 4. End 3 returns here, and end 5 triggers the shrink.
        if (iconIndex >= iconCount) {
            return;
        }
        if (showAppIcons) {
            // A random app is shown and removed, so no app repeats; the clamp in startBoost keeps
            // enough entries.
            int appIndex = random.nextInt(appList.size());
            icon.setImageDrawable(appList.get(appIndex).loadIcon(this));
            appList.remove(appIndex);
        } else {
            int maxPicSize = getResources().getDimensionPixelSize(R.dimen.battery_icon_max);
            int minPicSize = getResources().getDimensionPixelSize(R.dimen.battery_icon_min);

            icon.setImageResource(iconResIds[iconIndex]);
            // Stock icons get a random square size from minPicSize up to, but not including,
            // maxPicSize.
            layoutParams.width = layoutParams.height = random.nextInt(maxPicSize - minPicSize) + minPicSize;
        }
        iconIndex++;
        int startX = random.nextInt(maxX);
        int startY = random.nextInt(maxY);

        // Moves the start one icon size inward when it is too near an edge. Example: maxX 600,
        // iconSize 60, startX 20 becomes 80.
        if (startX < iconSize) {
            startX += iconSize;
        } else if (startX + iconSize > maxX) {
            startX -= iconSize;
        }
        if (startY < iconSize) {
            startY += iconSize;
        } else if (startY + iconSize > maxY) {
            startY -= iconSize;
        }

        int dXToBorder = (destX - startX);
        int dYToBorder = (destY - startY);

        // If the start is within one icon of the target on an axis, it is pushed two icon sizes
        // further to the side it already lies on. Example: dXToBorder -30 gives startX plus 120.
        int size = iconSize << 1;
        if (Math.abs(dXToBorder) < iconSize) {
            if (dXToBorder < 0) {
                startX += size;
            } else {
                startX -= size;
            }
        }

        if (Math.abs(dYToBorder) < iconSize) {
            if (dYToBorder < 0) {
                startY += size;
            } else {
                startY -= size;
            }
        }

        // Doubled, so the path runs twice the distance and passes the target at its midpoint while
        // fading out.
        int destDeltaX = (destX - startX) * 2;
        int destDeltaY = (destY - startY) * 2;

        layoutParams.leftMargin = startX;
        layoutParams.topMargin = startY;
        batteryLayout.addView(icon, layoutParams);

        // Random duration from 250 to 749 ms.
        long duration = 250 + random.nextInt(500);

        // A 20 ms fade-in; the other parts start after it at offset 20.
        Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setStartOffset(0);
        alphaAnimation.setDuration(20);

        Animation transAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, destDeltaX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, destDeltaY);
        transAnimation.setDuration(duration);
        transAnimation.setStartOffset(20);

        Animation scaleAnimation = new ScaleAnimation(
                1.0f, 0.5f,
                1.0f, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setStartOffset(20);

        Animation disappearAnimation = new AlphaAnimation(1f, 0f);
        disappearAnimation.setDuration(duration);
        disappearAnimation.setStartOffset(20);

        // True shares the set's accelerate interpolator with every child animation.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator(1.2f));
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(transAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(disappearAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view stays in the layout, but its drawable is dropped and it is hidden.
                icon.setImageDrawable(null);
                icon.setVisibility(View.GONE);
                animatedCount++;
                if (showAppIcons) {
                    stopDrainText.setText(getString(R.string.stop_drain_battery, animatedCount, iconCount));
                }
                // Each finish spawns the next icon; once all are done, resultLaunched lets only
                // one finish start the shrink.
                if (animatedCount < iconCount) {
                    spawnIcon(iconSize, maxX, maxY, destX, destY);
                } else if (!resultLaunched) {
                    resultLaunched = true;
                    animateOutAndFinish();
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        icon.startAnimation(animationSet);
    }

    /**
     * Holds the activity weakly so a pending message does not keep a destroyed screen alive; only
     * message 2 does anything.
     */
    public static class BoostHandler extends Handler {
        private WeakReference<ActivityFMemBoost> activityRef;

        public BoostHandler(ActivityFMemBoost activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            ActivityFMemBoost activity = activityRef.get();

            // If the activity has been collected, the message is dropped.
            if (activity != null) {
                switch (what) {
                    case 2:
                        activity.startBoost();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
