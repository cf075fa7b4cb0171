package wonder.city.baseutility.utility.cleaner.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class CleanUtils {

    /** The drawable drawn into a bitmap, or null for a null drawable. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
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
            pm.getPackageInfo(info.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
