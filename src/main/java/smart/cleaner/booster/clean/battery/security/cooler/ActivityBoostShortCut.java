/*
 * Plays a short boost animation centred on the home-screen shortcut that launched it, runs a
 * cleaning pass in CoreService, and then shows a bubble popup with either the amount freed or a
 * nothing-cleaned message. onCreate places the glow over the intent's source bounds, prepares a
 * four-second rotation and binds the service. The connection callback starts the rotation and the
 * clean together, and onCleanedSize records sizes while the rotation runs. When the rotation ends,
 * one of two handlers is picked, and each calls showTips; dismissing the popup finishes the
 * activity. The animationDone flag is shared by the animation end, key and pause paths, so the
 * result is shown at most once and later sizes are dropped.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.crash.CrashHandler;
import smart.cleaner.booster.custom.ui.MemoryHelper;
import smart.cleaner.booster.popup.BubblePopup;
import smart.cleaner.booster.popup.config.BubbleAnimation;
import smart.cleaner.booster.popup.config.BubbleIconPosition;
import smart.cleaner.booster.popup.config.BubbleStyle;
import smart.cleaner.booster.view.listener.OnParcelableClickListener;
import smart.cleaner.booster.view.listener.OnViewClickListener;
import smart.cleaner.booster.view.wrapper.ParcelableClickWrapper;
import smart.cleaner.booster.view.wrapper.ViewClickWrapper;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.CoreService;
import smart.cleaner.booster.utility.ErrorReport;
import smart.cleaner.booster.utility.RunningItem;
import wonder.city.baseutility.utility.SizeFormatter;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.share.AppUtil;

public class ActivityBoostShortCut extends BaseActivity implements CoreService.CoreServiceCallback {

    /**
     * Set in onServiceConnected and cleared on disconnect; onDestroy stops the service through it
     * only when it is non-null.
     */
    private CoreService coreService;
    RelativeLayout animLayout;
    RelativeLayout rootLayout;
    BubblePopup bubbleView;
    ImageView cleanLightImg;
    Animation rotateAnim;
    ActivityBoostShortCut.EmptyHandler emptyHandler = new ActivityBoostShortCut.EmptyHandler();
    /**
     * Created on the main thread with the activity, so its messages run on the main looper; only
     * what=1 does anything, starting the glow rotation.
     */
    ActivityBoostShortCut.AnimationStartHandler animHandler = new ActivityBoostShortCut.AnimationStartHandler();
    CleanedResultHandler cleanedHandler = new CleanedResultHandler();
    CleanedNullHandler cleanedNullHandler = new CleanedNullHandler();
    /**
     * Becomes true on the first rotation end, on any key press or on pause; after that
     * onCleanedSize stops updating cleanedSize and a later rotation end does nothing.
     */
    private boolean animationDone = false;
    /**
     * Holds the last size reported before the rotation ended; it stays 1 if no report arrives, and
     * that 1 is what the result popup would format.
     */
    long cleanedSize = 1;
    /**
     * True only when bindService succeeded, which tells onDestroy whether to stop and unbind.
     */
    boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Starts the glow before the clean, so the rotation and the cleaning run side by side.
            animHandler.sendEmptyMessage(1);
            coreService = ((CoreService.LocalBinder) iBinder).getService();
            // Registering the callback before startClean lets the first onCleanedSize report reach
            // this activity.
            coreService.setCallback(ActivityBoostShortCut.this);
            coreService.startClean();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            coreService.setCallback(null);
            coreService = null;
        }
    };

    /**
     * Opens a fixed activity of a separate package with a VIEW action and NO_HISTORY, so it is not
     * kept on the back stack, then closes this screen.
     */
    private ParcelableClickWrapper clickButton = new ParcelableClickWrapper("onclickwrapper_one", new OnParcelableClickListener() {
        @Override
        public void onClick(View view, Parcelable extra) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.droid.fastrun.speedbooster",
                    "com.droid.fastrun.speedbooster.MainActivity"));
            intent.setAction("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
    });

    /**
     * Handed to the popup in showTips, so closing the bubble ends the activity.
     */
    private ViewClickWrapper dismissListener = new ViewClickWrapper("ondismisswrapper_one", new OnViewClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_tap_boost);
        CrashHandler.getInstance().init(this);
        animationDone = false;
        FuncReporter.appendFunc(ActivityBoostShortCut.this, "8");

        animLayout = (RelativeLayout) findViewById(R.id.layout_anim);
        rootLayout = (RelativeLayout) findViewById(R.id.mRelativeLayout);

        cleanLightImg = (ImageView) findViewById(R.id.clean_light_img);
        // Android fills the source bounds with the on-screen rectangle of the tapped shortcut;
        // without it there is nothing to align to, so the activity closes before binding, leaving
        // serviceBound false.
        Rect mSourceBounds = this.getIntent().getSourceBounds();

        if (mSourceBounds == null) {
            finish();
            return;
        } else {
            /**计算对齐方式*/
            /** status_bar_height */
            if (mSourceBounds != null) {
                int mStatusBarHeight = 0;
                try {
                    // Reads the hidden framework dimen id by reflection; any failure is printed
                    // and leaves mStatusBarHeight at 0, so the glow is placed with no status bar
                    // offset.
                    final Class<?> dimenClazz = Class.forName("com.android.internal.R$dimen");
                    final Object obj = dimenClazz.newInstance();
                    final Field field = dimenClazz.getField("status_bar_height");
                    final int value = Integer.parseInt(field.get(obj).toString());
                    mStatusBarHeight = getResources().getDimensionPixelSize(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 计算目标区域的高和宽
                animLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The measured size is used to centre the layout on the icon rather than pinning
                // its corner there.
                int height = animLayout.getMeasuredHeight();
                int width =  animLayout.getMeasuredWidth();

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) animLayout.getLayoutParams();
                // Centres horizontally: with left 100 and width 200 the icon centre is 200, and a
                // measured width of 80 gives leftMargin 160.
                lp1.leftMargin = mSourceBounds.left + mSourceBounds.width()/2 - width/2;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setTranslucentStatus(true);
                    StatusBarUtil tintManager = new StatusBarUtil(this);
                    tintManager.setTranslucent(true);
                    tintManager.setStatusBarColor(R.color.transparent);
                }

                // Source bounds are in screen coordinates, so the status bar height is taken off:
                // top 400, height 200, measured height 80 and a 50 px bar give topMargin 410.
                lp1.topMargin = mSourceBounds.top + mSourceBounds.height()/2 - height/2 - mStatusBarHeight;
                rootLayout.updateViewLayout(animLayout,lp1);
            }
            rotateAnim = AnimationUtils.loadAnimation(this, R.anim.shortcut_rotate_anim);
            // Overrides the resource's duration; the rotation end is when the result is decided,
            // so this sets how long the boost runs on screen.
            rotateAnim.setDuration(4*1000);
            rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Stops a second run, and stops this run after a key press or pause has
                    // already set the flag.
                    if(!animationDone) {
                        animationDone = true;

                        // Read before the views are hidden; true records the boost as shown and
                        // leads to the size popup, false to the nothing-cleaned popup.
                        boolean isBoostNeeded = AppListLoader.isBoostNeeded(ActivityBoostShortCut.this);

                        cleanLightImg.clearAnimation();
                        cleanLightImg.setVisibility(View.INVISIBLE);
                        animLayout.setVisibility(View.INVISIBLE);
                        rootLayout.setVisibility(View.INVISIBLE);

                        if (!isFinishing()) {
                            if (isBoostNeeded) {

                                AppListLoader.markBoostShown(ActivityBoostShortCut.this);
                                Message message = new Message();
                                // The size travels as a boxed Long in obj; CleanedResultHandler
                                // parses it back from its string form.
                                message.obj = cleanedSize;
                                cleanedHandler.sendMessage(message);
                            } else {
                                cleanedNullHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                }
            });
            // The cleaning itself starts only once the connection callback arrives, not here.
            serviceBound = bindService(new Intent(context, CoreService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }


    @Override
    public void onServiceReady(Context context) {

    }

    private class EmptyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    }

    private class AnimationStartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    cleanLightImg.setVisibility(View.VISIBLE);
                    cleanLightImg.startAnimation(rotateAnim);
                    break;

            }
        }
    }

    private class CleanedResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Passes the stored size through MemoryHelper.adjustMemory before formatting it, then
            // highlights that text inside the cleaned string.
            String beautifySize = SizeFormatter.format(MemoryHelper.adjustMemory(Long.valueOf(msg.obj.toString()), ActivityBoostShortCut.this));
            SpannableStringBuilder builder = AppUtil.getHighlightedString(ActivityBoostShortCut.this, R.string.cleaned, R.color.one_tap_memory_color, beautifySize);
            showTips(builder);
        }
    }

    private class CleanedNullHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            SpannableStringBuilder builder = new SpannableStringBuilder(ActivityBoostShortCut.this.getString(R.string.cleanedNull));
            showTips(builder);
        }
    }

    private void showTips(SpannableStringBuilder message) {
        // A new popup is built on each call; it flies in, stays for 2750 ms with the rocket icon
        // on the left, and its dismissal finishes the activity.
        bubbleView = new BubblePopup(this, BubbleStyle.STANDARD);
        bubbleView.setText(message);
        bubbleView.setAnimation(BubbleAnimation.FLYIN);
        bubbleView.setDuration(2750);
        bubbleView.setIcon(R.drawable.rocket, BubbleIconPosition.LEFT);
        bubbleView.setMargin(16);
        bubbleView.setDismissListener(dismissListener);
        bubbleView.show();
    }


    @Override
    public void onServiceProgress(Context context, int step, int total) {

    }

    @Override
    public void onServiceDone(Context context) {

    }

    @Override
    public void onServiceList(Context context, List<RunningItem> apps) {


    }

    @Override
    public void onCleanedSize(Context context, long size) {
        // Only sizes arriving before the result is decided are kept, and each report replaces the
        // previous one.
        if (!animationDone) cleanedSize = size;

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Any key closes the screen; returning false leaves the key unconsumed, and the flag stops
        // a pending rotation end from showing a popup.
        finish();
        animationDone = true;
        return false;
    }

    @Override
    public void onPause() {
        // Leaving the foreground ends the activity, and the flag keeps a late rotation end from
        // acting.
        finish();
        animationDone = true;
        super.onPause();
    }



    @Override
    public void onDestroy() {
        try {
            // Stops the service before unbinding; any exception is logged with fixed tags instead
            // of breaking destruction.
            if (serviceBound) {
                if (coreService != null) {
                    coreService.stopSelf();
                }
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            ErrorReport.logException(context, e, "P_SC_R", "E_SDOD");
        }

        super.onDestroy();
    }


}
