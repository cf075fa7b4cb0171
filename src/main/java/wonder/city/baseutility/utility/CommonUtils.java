/*
 * Stateless helpers for the notification cleaner. They cover package-manager lookups that return
 * holders, names and icons with fallbacks on failure, drawable-to-bitmap conversion, and a
 * formatted string with its number coloured. Each call queries the PackageManager afresh.
 */
package wonder.city.baseutility.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

import wonder.city.baseutility.utility.device.ConfigHolder;

/**
 * Static helpers on installed apps, texts and bitmaps used by the notification cleaner.
 */
public class CommonUtils {

    public static boolean isDebugMode(Context context) {
        // The same debuggable check as AdSdkHelper.isDebugEnabled.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Installed apps, one holder each: value is the package name, label the app name. System apps
     * are left out unless includeSystem is true.
     */
    public static List<ConfigHolder> getInstalledApps(Context context, boolean includeSystem) {
        List<ConfigHolder> apps = new ArrayList<ConfigHolder>();
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for no extra metadata; the list keeps the order the package manager returns.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Updated system apps keep FLAG_SYSTEM, so they are dropped as well.
            if (!includeSystem && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            ConfigHolder holder = new ConfigHolder();
            holder.setValue(info.packageName);
            holder.setLabel(String.valueOf(pm.getApplicationLabel(info)));
            apps.add(holder);
        }
        return apps;
    }

    /**
     * The app's label, or the package name when the app is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any failure, not only a missing package, falls back to the name, so a non-null name
            // never gives null.
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (Exception e) {
            return packageName;
        }
    }

    /**
     * The app's icon, or null when the app is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            // Null on any failure; passing that to drawableToBitmap gives null back.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable's own bitmap is returned, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, for example a ColorDrawable. Clamping to
        // 1 keeps createBitmap from failing and yields a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable draws at its old bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The string strRes formatted with number, the number shown in colorRes.
     */
    public static SpannableStringBuilder getColoredText(Context context, int strRes, int colorRes, int number) {
        String numberText = String.valueOf(number);
        // The number is passed as an int, so the string resource needs a matching placeholder such
        // as %d.
        String text = context.getString(strRes, number);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Only the first match of the digits is coloured. Example: with number 3 and the text
        // "Found 13 apps, 3 cleaned", the 3 inside 13 gets the colour. If the digits are absent,
        // no span is added.
        int start = text.indexOf(numberText);
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)),
                    start, start + numberText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
