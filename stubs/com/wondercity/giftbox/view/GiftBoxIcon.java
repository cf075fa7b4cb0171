// Stand-in for the gift-box cross-promotion module's icon (the module cannot be had here): the
// icon shows a plain placeholder, a solid rounded square.
package com.wondercity.giftbox.view;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public class GiftBoxIcon {
    public static void setup(ImageView icon) {
        if (icon == null) return;
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setColor(0xFFE5A323);
        placeholder.setCornerRadius(8 * icon.getResources().getDisplayMetrics().density);
        int size = (int) (32 * icon.getResources().getDisplayMetrics().density);
        placeholder.setSize(size, size);
        icon.setImageDrawable(placeholder);
    }
}
