/*
 * Loads app and .apk icons as bitmaps, returning null on any failure, and scales a bitmap to an
 * ImageView's size.
 */
package wonder.city.baseutility.utility.junk.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.ImageView;

import wonder.city.baseutility.utility.cleaner.util.CleanUtils;

public class IconLoader {

    public static Bitmap loadAppIcon(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            // An uninstalled package, a conversion error or lack of memory gives null and not an
            // exception.
            return CleanUtils.drawableToBitmap(context.getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException | RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap loadApkIcon(Context context, String apkPath) {
        return CleanUtils.getApkIcon(context, apkPath);
    }

    /** The bitmap scaled to the view's size; as it is while the view has no size yet. */
    public static Bitmap fitToView(Bitmap bitmap, ImageView view) {
        if (bitmap == null) {
            return null;
        }
        // Before layout the size comes from the layout params. MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2) there count as no size.
        int width = view.getWidth() > 0 ? view.getWidth() : view.getLayoutParams() != null ? view.getLayoutParams().width : 0;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
        // With no usable size, or an exact match, the same bitmap is returned. A 48x48 icon for a
        // 96x96 view is scaled to a new bitmap.
        if (width <= 0 || height <= 0 || (width == bitmap.getWidth() && height == bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
