// Stand-in for the gift-box module's manager: the icon is the stand-in placeholder and the gift
// box is the stand-in "no offers" screen.
package com.wondercity.giftbox.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.wondercity.giftbox.ActivityLoadingGift;
import com.wondercity.giftbox.view.GiftBoxIcon;

public class GiftBoxManager {
    public static void initIcon(ImageView icon) {
        GiftBoxIcon.setup(icon);
    }

    public static void showGiftBox(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityLoadingGift.class));
    }
}
