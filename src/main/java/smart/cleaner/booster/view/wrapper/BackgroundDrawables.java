/*
 * Picks the background drawable resource by platform level: one drawable from KitKat (API 19)
 * onward and another below it.
 */
package smart.cleaner.booster.view.wrapper;

import android.os.Build;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

public class BackgroundDrawables {


    public static int getBackgroundRes(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Use new background drawable for Android 4.4 and above
            return R.drawable.background_kitkat_blue;
        }
        return R.drawable.background_standard_blue;
    }

}
