/*
 * Static helpers for view animation, screen metrics and dp-to-pixel conversion, touch hit-testing,
 * and a per-country launch gate. The shake animation chains two rotations through their listeners
 * and counts swings in one shared static counter, so a second shake call resets the count of any
 * shake already running. The region gate keeps a launch counter in SharedPreferences, and
 * checkLaunchCount is the only place that reads or writes it.
 */
package smart.cleaner.booster.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.system.DeviceInfo;

/**
 * 动画帮助类
 */

public final class AnimationHelper {
    /**
     * Read once from the system resources when the class loads, so dpToPx uses the device's
     * default display density and not a per-Context value.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    //震动次数
    private static int shakeCount = 0;


    /**
     * 晃动
     * @param view 视图
     */
    public static void shake(final View view) {
        // With 9 restarts the view swings forward and back 10 times, which makes 20 rotations of
        // 80 ms, about 1.6 s in total.
        shakeCount = 9;
        final RotateAnimation forward = new RotateAnimation(3.8f, -3.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final RotateAnimation backward = new RotateAnimation(-3.8f, 3.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        forward.setDuration(80);
        backward.setDuration(80);
        forward.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The finished animation is reset so it can be started again later in the chain.
                forward.reset();
                view.startAnimation(backward);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        backward.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The chain stops when the counter reaches zero, after the last backward swing.
                if(shakeCount > 0) {
                    shakeCount--;
                    backward.reset();
                    view.startAnimation(forward);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(forward);
    }


    /**
     * 开始转动动画
     * @param context
     * @param view
     */
    public static void startLoading(Context context, ImageView view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);
        // Overrides the repeat count and duration from the loaded resource, so the rotation runs
        // until hideView or another clearAnimation stops it.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        view.startAnimation(animation);
    }


    /**
     * 隐藏视图
     * @param view 视图
     */
    public static void hideView(ImageView view) {
        // Clears the animation first, because an infinitely repeating animation from startLoading
        // would otherwise stay attached to the hidden view.
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }


    /**
     * 获取屏宽
     * @return 屏宽
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    /**
     * 获取屏高
     * @return 屏高
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }


    /**
     * dp转像素
     * @param value dp数值
     * @return 像素
     */
    public static int dpToPx(int value) {
        // Adding 0.5 before the int cast rounds to nearest for positive input. For example, 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (value * density + 0.5f);
    }


    /**
     * 根据SIM国家判断是否放行，部分国家需达到次数后才放行
     * @param context 环境
     * @return 放行或否
     */
    public static boolean shouldPromptByRegion(Context context) {
        // An empty SIM country, or one not in either list, returns true without touching the
        // launch counter.
        boolean result = true;
        DeviceInfo di = DeviceInfo.getInstance(context);
        String alpha2 = di.getSimCountry();
        if(alpha2 != null && !"".equals(alpha2.trim())) {
            alpha2 = alpha2.trim().toLowerCase();
            if(alpha2.equals("in")      //印度
                    || alpha2.equals("id")      //印尼
                    || alpha2.equals("pe")      //秘鲁
                    || alpha2.equals("gt")      //危地马拉
                    || alpha2.equals("tr")      //土耳其
                    || alpha2.equals("my")      //马来西亚
                    || alpha2.equals("ec")) {   //厄瓜多尔
                // Each listed country goes through the counter with a limit of 2, so the first
                // call returns false and later calls return true.
                result = checkLaunchCount(context, 2);
            } else if(alpha2.equals("cl")         //智利
                    || alpha2.equals("ar")      //阿根廷
                    || alpha2.equals("hn")      //洪都拉斯
                    || alpha2.equals("cn")      //中国
                    || alpha2.equals("ni")      //尼加拉瓜
                    || alpha2.equals("ve")      //委内瑞拉
                    || alpha2.equals("do")) {   //多米尼加
                result = checkLaunchCount(context, 2);
            }
        }
        return result;
    }


    /**
     * The first call stores count 1 and returns false, because 0 + 1 < 2. The next call reads 1,
     * sees 1 + 1 >= 2 and returns true. The counter is not written again after that, so it stays
     * at limit - 1.
     */
    private static boolean checkLaunchCount(Context context, int limit) {
        boolean result = false;
        SharedPreferences sp = context.getSharedPreferences("sp_n_sfst", Context.MODE_PRIVATE);
        int count = sp.getInt("sp_sfst", 0);
        if(count + 1 >= limit) {  //达到次数上限
            result = true;
        } else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("sp_sfst", count + 1);
            // commit writes synchronously, so the next call sees the new count.
            editor.commit();
        }
        return result;
    }


    /**
     * 判断触摸点是否在圆内
     *
     * @param view
     * @param event
     * @return
     */
    public static boolean isTouchInsideCircle(View view, MotionEvent event) {
        // Raw screen coordinates are used so they can be compared with getLocationOnScreen instead
        // of view-relative coordinates.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // The radius comes from the width only, and the centre is taken as (left + radius, top +
        // radius), which assumes a square view.
        int radius = (view.getRight() - view.getLeft()) / 2;
        // Only the inner 90% of the radius counts as inside. For a 200 px wide view the radius is
        // 100, and a touch 85 px from the centre passes while one 95 px away fails.
        int smallR = radius * 90 / 100;
        int disX = Math.abs(left + radius - x);
        int disY = Math.abs(top + radius - y);
        // The int cast truncates the distance, which slightly favours counting a touch as inside.
        int dis = (int) Math.sqrt(disX * disX + disY * disY);
        return smallR >= dis;
    }


    /**
     * 动画模拟点击缩放效果
     *
     * @param isDown true代表按下，false代表弹起
     */
    public static void animatePress(View v, boolean isDown) {
        // The previous press animation is cleared so the release scale always starts from a fresh
        // animation.
        v.clearAnimation();
        Animation animation;
        if (isDown) {
            animation = new ScaleAnimation(1, .96f, 1, .96f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new ScaleAnimation(.96f, 1f, .96f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        animation.setDuration(150);
        // fillAfter keeps the view at 96% after the press finishes, until the release animation
        // scales it back to full size.
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator());
        v.startAnimation(animation);
    }
}
