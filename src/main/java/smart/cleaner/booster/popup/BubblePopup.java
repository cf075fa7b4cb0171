package smart.cleaner.booster.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import smart.cleaner.booster.popup.config.BubbleAnimation;
import smart.cleaner.booster.popup.config.BubbleIconPosition;
import smart.cleaner.booster.popup.config.BubbleStyle;
import smart.cleaner.booster.view.wrapper.ViewClickWrapper;

/**
 * A message bubble near the bottom of an activity's window, with an optional icon. It dismisses
 * itself after the set duration and then calls the dismiss listener.
 */
public class BubblePopup {
    private final Activity activity;
    private final BubbleStyle style;
    private CharSequence text;
    private BubbleAnimation animation;
    private int duration = 2000;
    private int iconRes;
    private BubbleIconPosition iconPosition;
    private int marginDp;
    private ViewClickWrapper dismissListener;
    private PopupWindow window;

    public BubblePopup(Activity activity, BubbleStyle style) {
        this.activity = activity;
        this.style = style;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setAnimation(BubbleAnimation animation) {
        this.animation = animation;
    }

    public void setDuration(int ms) {
        this.duration = ms;
    }

    public void setIcon(int drawableRes, BubbleIconPosition position) {
        this.iconRes = drawableRes;
        this.iconPosition = position;
    }

    public void setMargin(int dp) {
        this.marginDp = dp;
    }

    public void setDismissListener(ViewClickWrapper listener) {
        this.dismissListener = listener;
    }

    public void show() {
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp,
                activity.getResources().getDisplayMetrics());
        final TextView bubble = new TextView(activity);
        bubble.setText(text);
        bubble.setTextColor(Color.DKGRAY);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bubble.setGravity(Gravity.CENTER_VERTICAL);
        bubble.setPadding(margin, margin, margin, margin);
        bubble.setCompoundDrawablePadding(margin);
        if (style == BubbleStyle.STANDARD) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(margin);
            bubble.setBackground(background);
        }
        if (iconRes != 0 && iconPosition == BubbleIconPosition.LEFT) {
            bubble.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        window = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, margin * 4);
        if (animation == BubbleAnimation.FLYIN) {
            TranslateAnimation flyIn = new TranslateAnimation(0, 0,
                    activity.getResources().getDisplayMetrics().heightPixels / 2f, 0);
            flyIn.setDuration(400);
            bubble.startAnimation(flyIn);
        }
        bubble.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss(bubble);
            }
        }, duration);
    }

    private void dismiss(View bubble) {
        if (window != null && window.isShowing()) {
            window.dismiss();
            if (dismissListener != null) {
                dismissListener.onClick(bubble);
            }
        }
    }
}
