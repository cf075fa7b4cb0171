/*
 * Builds bitmaps from drawables and reads an .apk archive through PackageManager for its icon, and
 * to check whether its package is installed.
 */
package wonder.city.baseutility.utility.cleaner.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import wonder.city.baseutility.utility.CommonUtils;

public class CleanUtils {

    /** The drawable drawn into a bitmap, or null for a null drawable. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return CommonUtils.drawableToBitmap(drawable);
    }

    /** The icon inside an .apk archive, or null. */
    public static Bitmap getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read the icon from the
            // archive's resources and not from an installed app.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            return drawableToBitmap(appInfo.loadIcon(pm));
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    /** Whether the package inside the .apk archive is installed. */
    public static boolean isApkInstalled(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageArchiveInfo(apkPath, 0);
        } catch (RuntimeException e) {
            return false;
        }
        if (info == null || info.packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed. The
            // installed version is not compared.
            pm.getPackageInfo(info.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
