// Stand-in for the gift-box module's icon helper: hands on to the stand-in icon.
package com.wondercity.giftbox.helper;

import android.widget.ImageView;

import com.wondercity.giftbox.view.GiftBoxIcon;

public class GiftBoxIconHelper {
    public static void bindIcon(ImageView icon) {
        GiftBoxIcon.setup(icon);
    }
}
