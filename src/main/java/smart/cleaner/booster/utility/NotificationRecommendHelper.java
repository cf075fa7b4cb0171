/*
 * Fills the recommendation cards on an activity's screen and pulls readable text out of posted
 * notifications. For notifications, extractNotificationTexts picks a layout through
 * getRemoteViews, inflates it, and walks the view tree with collectTexts and addTextIfNeeded,
 * which share one output list capped at two entries. For the cards, showRecommendModules drops the
 * excluded features from a fixed candidate list and calls bindRecommendModule for each remaining
 * one. That method hides, fills and wires the card for one feature, and hands the rate and charger
 * cards to showRateAppModule and SmartChargingUtil. All card work reads and changes views of the
 * given activity, so it runs on the UI thread after the activity's layout is set.
 */
package smart.cleaner.booster.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mellador.charger.util.SmartChargingUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import activity.fivestars.FiveStarsPrefs;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityBatterySave;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityBigFile;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityCpuAnalyse;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityFeedback;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityJunkCleaner;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityMemBoost;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityNotifiCleanOpen;
import smart.cleaner.booster.clean.battery.security.cooler.NewMainActivity;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import wonder.city.baseutility.utility.device.PlayStoreLauncher;

import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;
import wonder.city.share.AppUtil;
import wonder.city.share.ShareHelper;

/**
 * Helper class for showing feature recommendation modules and extracting text from notifications.
 */
public class NotificationRecommendHelper {

    /**
     * Minimum number of characters required for a text segment to be accepted.
     */
    private static int minTextLength = 8;

    /**
     * Recursively collects text from ViewGroup and its descendants into a list of up to 2 texts.
     *
     * @param viewGroup the ViewGroup to search
     * @param outputTexts the list to store collected texts
     */
    public static void collectTexts(ViewGroup viewGroup, List<String> outputTexts) {
        int childCount = viewGroup.getChildCount();
        if (viewGroup != null && childCount > 0) {
            // The size check in the loop condition stops the walk once two texts are held. The
            // same list is passed down the recursion, so a nested group that fills it also ends
            // the loops of every parent above it.
            for (int i = 0; i < childCount && outputTexts.size() < 2; i++) {
                View child = viewGroup.getChildAt(i);
                // The search is depth-first: a child group is searched fully before its next
                // sibling. Texts therefore arrive in layout order before addTextIfNeeded reorders
                // them. Views that are neither a group nor a TextView are skipped, while TextView
                // subclasses such as Button are read.
                if (child instanceof ViewGroup) {
                    collectTexts((ViewGroup) child, outputTexts);
                } else if (child instanceof TextView) {
                    addTextIfNeeded((TextView) child, outputTexts);
                }
            }
        }
    }

    /**
     * Adds the text of a TextView to the output list if it is visible and meets the minimum length,
     * keeping the list ordered from the shorter to the longer text.
     *
     * @param textView    the TextView to get visibility and text from
     * @param outputTexts the output list of texts
     */
    public static void addTextIfNeeded(TextView textView, List<String> outputTexts) {
        if (textView != null) {
            if (outputTexts.size() >= 2) {
                return;
            }
            if (textView.getVisibility() == View.VISIBLE) {
                CharSequence charSequence = textView.getText();
                if (charSequence != null) {
                    // Text is trimmed before it is measured, so padding spaces do not count toward
                    // the minimum. For example, "  Hi there  " becomes "Hi there", which is
                    // exactly 8 characters and is kept.
                    String textStr = charSequence.toString().trim();
                    if (textStr.length() >= minTextLength) {
                        int size = outputTexts.size();
                        if (size >= 2) {
                            return;
                        }
                        // With one entry held, a new text at least as long goes after it;
                        // otherwise it goes in front, so the list ends shortest first. Example:
                        // holding a 12-character title, a 19-character body is appended to give
                        // [12, 19], while a 10-character body is inserted at 0 to give [10, 12].
                        // Equal lengths keep their arrival order.
                        if (size == 1 && outputTexts.get(0).length() <= textStr.length()) {
                            outputTexts.add(textStr);
                        } else {
                            // With an empty list, inserting at index 0 is the same as appending.
                            outputTexts.add(0, textStr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the expanded layout, bigContentView, and falls back to the collapsed contentView.
     * bigContentView is an API 16 field, which is why the annotation is here. A null notification
     * yields null, and so does a notification with neither view set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static RemoteViews getRemoteViews(Notification notification) {
        if (notification != null) {
            return  notification.bigContentView != null ? notification.bigContentView : notification.contentView;
        }
        return null;
    }

    /**
     * Inflates the notification's layout with the given context and reads from it at most two
     * visible texts of 8 or more characters, shortest first. The result is never null. With no
     * layout it comes back empty. When inflation or the walk throws, it holds whatever was
     * collected before the exception.
     */
    public static List<String> extractNotificationTexts(Context context, Notification notification) {
        RemoteViews remoteViews = getRemoteViews(notification);
        // addTextIfNeeded may insert at index 0, which a LinkedList does without shifting entries.
        LinkedList<String> infoList = new LinkedList<>();
        if (remoteViews != null) {
            try {
                // apply builds real views from the remote description with no parent. Any
                // exception from this inflation or from the walk that follows is dropped by the
                // catch below.
                View view = remoteViews.apply(context, null);
                if (view instanceof ViewGroup) {
                    collectTexts((ViewGroup) view, infoList);
                } else if (view instanceof TextView) {
                    addTextIfNeeded((TextView) view, infoList);
                }
            } catch (Exception ignored) {
            }
        }
        return infoList;
    }

    /**
     * Shows and fills the card for one feature, or hides it when that feature has nothing to
     * offer, then makes the whole card open the feature. It returns without touching anything when
     * the card's view is missing from the layout. Features with no case in the first switch, such
     * as Feature_WifiBoost, leave view null and so bind nothing.
     */
    public static void bindRecommendModule(final Activity activity, final NavFeature feature) {
        int iconRes = 0;
        int iconTitle = 0;
        int descRes = 0;
        int iconBg = 0;
        int actionText = 0;
        TextView recommTitle = null;
        TextView recommDesc = null;
        ImageView iconHint = null;
        View view = null;
        switch (feature) {
            case Feature_MemBoost:
                view = activity.findViewById(R.id.superCleanModule);
                if (view != null) {
                    // The boost card is actively hidden when no boost is needed, so a card shown
                    // by an earlier call disappears on a later one.
                    if (!AppListLoader.isBoostNeeded(activity)) {
                        view.setVisibility(View.GONE);
                        return;
                    }
                }else return;
                break;
            case Feature_JunkCleaner:
                view = activity.findViewById(R.id.junk_clean);
                if (view != null) {
                    // The junk card shows only after the stored junk-clean time has expired.
                    if (!SharedPrefsStore.isJunkCleanTimeExpired(activity)) {
                        view.setVisibility(View.GONE);
                        return;
                    }
                }else return;
                break;
            case Feature_CPUCooler:
                view = activity.findViewById(R.id.cpu_cooler);
                if (view == null) return;
                break;
            case Feature_BatterySaver:
                view = activity.findViewById(R.id.battery_saver);
                if (view == null) return;
                break;
            case Feature_BigFileClean:
                view = activity.findViewById(R.id.big_file);
                if (view == null) return;
                break;
            case Feature_NotificationCleaner:
                view = activity.findViewById(R.id.notif_clean);
                if (view != null) {
                    // The card shows only when notification cleaning is supported and not yet
                    // enabled.
                    if (!NotifCleanerHelper.isSupported(activity) || NotifCleanerHelper.isEnabled(activity)) {
                        view.setVisibility(View.GONE);
                        return;
                    }
                }else return;
                break;
            case Feature_RateApp:
                // The rate and charger cards are driven by their own helpers and get no click
                // handler from this method.
                showRateAppModule(activity);
                return;
            case Feature_SmartCharger:
                SmartChargingUtil.showRecommend(activity, activity.findViewById(R.id.charger_recommend_module));
                return;
            case Feature_Share_Me:
                // Unlike the other cases, a missing share card does not return here; the null
                // check below skips it instead.
                view = activity.findViewById(R.id.share_fb_module);
                break;
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            boolean isTextState = false;
            // The boost card keeps the texts and icon its layout already has. Only its visibility
            // and click handler are set here.
            if (NavFeature.Feature_MemBoost == feature) {
                isTextState = true;
            }
            if (!isTextState) {
                // These casts and the calls after them expect every card layout other than boost
                // to contain recom_title, recom_desc, recom_action and icon_hint.
                recommTitle = (TextView) view.findViewById(R.id.recom_title);
                recommDesc = (TextView) view.findViewById(R.id.recom_desc);
                TextView recommActionText = (TextView) view.findViewById(R.id.recom_action);
                iconHint = (ImageView) view.findViewById(R.id.icon_hint);
                // Each case picks string and drawable resource IDs. They are applied below through
                // the int overloads of setText, setBackgroundResource and setImageResource.
                switch (feature) {
                    case Feature_CPUCooler:
                        iconTitle = R.string.cpu_cooler;
                        descRes = R.string.recom_cpu_cooler;
                        actionText = R.string.cool_down;
                        iconRes = R.drawable.icon_cpu_cooler_re;
                        iconBg = R.drawable.re_bg_cpu_cooler;
                        break;
                    case Feature_BigFileClean:
                        iconTitle = R.string.big_files;
                        descRes = R.string.big_file_recom_desc;
                        actionText = R.string.notif_clean_now;
                        iconRes = R.drawable.big_file_re_icon;
                        iconBg = R.drawable.re_bg_junk_clean;
                        break;
                    case Feature_BatterySaver:
                        iconTitle = R.string.battery_saver;
                        descRes = R.string.recom_battery_saver;
                        actionText = R.string.stop_now;
                        iconRes = R.drawable.icon_battery_saver_re;
                        iconBg = R.drawable.re_bg_battery_saver;
                        break;
                    case Feature_JunkCleaner:
                        iconTitle = R.string.lock_recom_title;
                        descRes = R.string.lock_recom_desc;
                        actionText = R.string.notif_clean_now;
                        iconRes = R.drawable.junk_clean_re_icon;
                        iconBg = R.drawable.re_bg_junk_clean;
                        break;
                    case Feature_NotificationCleaner:
                        iconTitle = R.string.notif_clean_recommend_module_title;
                        descRes = R.string.notif_clean_recommend_module_desc;
                        actionText = R.string.notif_clean_now;
                        iconRes = R.drawable.n_c_re_icon;
                        iconBg = R.drawable.re_bg_notif_clean;
                        break;
                    case Feature_Share_Me:
                        iconRes = R.drawable.share_fb_icon;
                        iconBg = R.drawable.left_corner_radius_blue;
                        iconTitle = R.string.share_fb_icon_title;
                        descRes = R.string.share_fb_module_description;
                        actionText = R.string.share_action;
                        break;
                    default:
                        iconRes = 0;
                        iconBg = 0;
                        iconTitle = 0;
                        descRes = 0;
                        actionText = 0;
                        break;
                }
                recommTitle.setText(iconTitle);
                recommActionText.setText(actionText);
                recommActionText.setAllCaps(true);
                if (NavFeature.Feature_Share_Me == feature) {
                    // The share description is built with the word "Facebook" coloured, so it does
                    // not use the plain descRes text.
                    CharSequence desc = AppUtil.getHighlightedString(activity, R.string.share_fb_module_description, R.color.fb_blue, "Facebook");
                    recommDesc.setText(desc);
                } else {
                    recommDesc.setText(descRes);
                }
                // The background drawable sits behind the icon image, so the card shows a coloured
                // backdrop with the icon drawn on top.
                iconHint.setBackgroundResource(iconBg);
                iconHint.setImageResource(iconRes);
            }
            // The listener is attached to the whole card, boost included. It chooses the screen to
            // open from the feature captured when the card was bound.
            view.setOnClickListener(new View.OnClickListener() {
                Intent intent;
                @Override
                public void onClick(View v) {
                    switch (feature) {
                        case Feature_MemBoost:
                            intent = new Intent(activity, ActivityMemBoost.class);
                            // Mem boost, CPU cooler and battery saver are started with
                            // extra_c_f_ex set to false; the other screens get no extras.
                            intent.putExtra("extra_c_f_ex",false);
                            activity.startActivity(intent);
                            break;
                        case Feature_JunkCleaner:
                            Intent startIntent = new Intent(activity, ActivityJunkCleaner.class);
                            activity.startActivity(startIntent);
                            break;
                        case Feature_CPUCooler:
                            intent = new Intent(activity, ActivityCpuAnalyse.class);
                            intent.putExtra("extra_c_f_ex",false);
                            activity.startActivity(intent);
                            break;
                        case Feature_BatterySaver:
                            intent = new Intent(activity, ActivityBatterySave.class);
                            intent.putExtra("extra_c_f_ex",false);
                            activity.startActivity(intent);
                            break;
                        case Feature_BigFileClean:
                            activity.startActivity(new Intent(activity, ActivityBigFile.class));
                            break;
                        case Feature_NotificationCleaner:
                            activity.startActivity(new Intent(activity, ActivityNotifiCleanOpen.class));
                            break;
                        case Feature_Share_Me:
                            ShareHelper shareHelper = new ShareHelper();
                            // Sharing goes through ShareHelper instead of an activity intent, with
                            // null passed as its second argument.
                            shareHelper.shareToFacebook(activity, null);
                            break;
                        default:
                            activity.startActivity(new Intent(activity, NewMainActivity.class));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Binds every candidate card except the features passed in, in the fixed order below; with no
     * arguments, all nine candidates are bound. Feature_Share_Me is not a candidate, so its card
     * is bound only by a direct call to bindRecommendModule.
     */
    public static void showRecommendModules(Activity activity, NavFeature... navFeatures) {
        List<NavFeature> recommendFeatureList = new ArrayList<>();
        recommendFeatureList.add(NavFeature.Feature_MemBoost);
        recommendFeatureList.add(NavFeature.Feature_JunkCleaner);
        recommendFeatureList.add(NavFeature.Feature_CPUCooler);
        recommendFeatureList.add(NavFeature.Feature_BatterySaver);
        recommendFeatureList.add(NavFeature.Feature_BigFileClean);
        recommendFeatureList.add(NavFeature.Feature_WifiBoost);
        recommendFeatureList.add(NavFeature.Feature_NotificationCleaner);
        recommendFeatureList.add(NavFeature.Feature_RateApp);
        recommendFeatureList.add(NavFeature.Feature_SmartCharger);
        for (NavFeature navFeature : navFeatures) {
            // remove(Object) drops the single matching entry. Excluding a feature twice, or one
            // not in the list, changes nothing further.
            recommendFeatureList.remove(navFeature);
        }
        for (NavFeature navFeature : recommendFeatureList) {
            bindRecommendModule(activity, navFeature);
        }
    }

    /**
     * Shows the five-star card only when its next show time has passed, the user is not marked as
     * rated, and both the region check and the rate-module check allow it. Otherwise the card is
     * left as it is.
     */
    public static void showRateAppModule(Activity activity) {
        final long rateTimePoint = FiveStarsPrefs.getNextShowTime(activity);
        final boolean isFiveStarRated = FiveStarsPrefs.isRated(activity);
        long now = System.currentTimeMillis();
        // Example: after a skip at time T, the next show time is T plus 86,400,000 ms. Any call
        // before then fails this test, and the card is not shown.
        if ((now >= rateTimePoint) && !isFiveStarRated) {
            if (AnimationHelper.shouldPromptByRegion(activity) && AppListLoader.shouldShowRateModule(activity)) {
                final View rateLayout = activity.findViewById(R.id.five_star_rate);
                if (rateLayout != null) {
                    rateLayout.setVisibility(View.VISIBLE);
                    TextView rateNow = (TextView) activity.findViewById(R.id.five_star_rate_btn);
                    TextView feedBackBtn = (TextView) activity.findViewById(R.id.five_star_feedback);
                    TextView skipBtn = (TextView) activity.findViewById(R.id.maybe_later);
                    // Tapping the card body and tapping the rate button both open the store
                    // listing. Neither marks the user as rated, so the card can appear again on
                    // later calls.
                    rateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayStoreLauncher.openAppInStore(activity);
                        }
                    });
                    rateNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayStoreLauncher.openAppInStore(activity);
                        }
                    });
                    feedBackBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Feedback counts as rated: the flag set here makes every later call
                            // skip the card, and the card is hidden at once.
                            Intent intent = new Intent(activity, ActivityFeedback.class);
                            activity.startActivity(intent);
                            FiveStarsPrefs.setRated(activity, true);
                            rateLayout.setVisibility(View.GONE);
                        }
                    });
                    skipBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fades the card from opaque to clear over 1024 ms. Fill-after keeps
                            // it clear until the end callback hides it.
                            AlphaAnimation showAnimation = new AlphaAnimation(1.0f, 0.0f);
                            showAnimation.setDuration(1024L);
                            showAnimation.setFillAfter(true);
                            rateLayout.startAnimation(showAnimation);
                            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The animation is cleared before hiding, so its kept fill
                                    // state does not stay on the view if the card is shown again.
                                    rateLayout.clearAnimation();
                                    rateLayout.setVisibility(View.GONE);
                                }
                            });
                            // Ask again one day later
                            FiveStarsPrefs.setNextShowTime(activity, System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
                        }
                    });
                }
            }
        }
    }
}
