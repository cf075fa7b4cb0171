/*
 * Finds an APK file on external storage that matches an installed package, and measures and
 * formats file sizes. findInstalledApkPath reads the installed version code from PackageManager.
 * It then passes that code to findApkFile, which walks the storage tree depth-first and returns
 * the first archive whose package name and version code both match. getFileSize and formatFileSize
 * turn a path into a byte count and a unit string.
 */
package smart.cleaner.booster.junk.cleaner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class ApkUtils {

    /**
     * The search starts at the external storage root, so its cost grows with every directory and
     * APK file there, and it returns null when nothing matches.
     */
    public static String findInstalledApkPath(Context context, String packageName) {
        File sdcard = Environment.getExternalStorageDirectory();
        PackageManager pm = context.getPackageManager();
        return findApkFile(context, pm, packageName, getInstalledVersionCode(pm, context, packageName), sdcard);
    }

    /**
     * For a file, the archive is parsed and accepted only when both package name and version code
     * equal the arguments; for a directory, children are visited in listFiles order and the first
     * hit ends the search; a null or missing dir returns null.
     */
    public static String findApkFile(Context context, PackageManager pm, String packageName, int versionCode, File dir) {
        String path = null;
        if (dir == null || !dir.exists()) {
            return null;
        }

        if (dir.isFile()) {
            // The extension test is case-insensitive, so a name such as "APP.APK" is parsed too.
            if ((dir.getName().toLowerCase()).endsWith(".apk")) {
                path = dir.getAbsolutePath();
                PackageInfo packageInfo = pm
                        .getPackageArchiveInfo(path, 0);
                if (packageInfo != null) {
                    String versionPackageName = packageInfo.packageName;
                    int versionCodeApk = packageInfo.versionCode;
                    if (versionPackageName != null && versionPackageName.equals(packageName) && versionCodeApk == versionCode) {
                        return path;
                    }
                }
            }
        } else {
            // listFiles gives null for an unreadable directory, which is handled like an empty
            // one.
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                int i = 0, n = files.length;
                File file = null;
                for (; i < n; i++) {
                    file = files[i];
                    // Recurse into directories and .apk files only
                    if (!file.isFile() || (file.getName().toLowerCase()).endsWith(".apk")) {
                        path = findApkFile(context, pm, packageName, versionCode, file);
                        if (path != null && path.length() != 0) {
                            return path;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * A package that is not installed yields 0, since NameNotFoundException is swallowed;
     * findApkFile then accepts only archives whose version code is also 0.
     */
    public static int getInstalledVersionCode(PackageManager pm, Context context, String packageName) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Returns 0 for a null, empty or missing path or when the stream fails; otherwise the size is
     * the stream's available() count on a freshly opened file.
     */
    public static int getFileSize(String apkFile) {
        int apkSize = 0;
        if (apkFile == null || "".equals(apkFile)) {
            return apkSize;
        }
        File file = new File(apkFile);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                apkSize = fis.available();
            } catch (IOException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return apkSize;
    }

    public static String formatFileSize(String apkFile) {
        int apkSize = getFileSize(apkFile);

        String apkSizeStr = null;
        // Thresholds are powers of 1024. For example, 1536 bytes gives 1536/1024 = 1, so "1KB"
        // with truncation, and 1572864 bytes gives 1.5f, so "1.50MB" after HALF_UP to two places.
        if (apkSize >= 1024 && apkSize < 1048576) {
            apkSizeStr = apkSize / 1024 + "KB";
        } else if (apkSize >= 1048576 && apkSize < 1073741824) {
            BigDecimal b = new BigDecimal(apkSize * 1.0f / 1048576);
            apkSizeStr = b.setScale(2, BigDecimal.ROUND_HALF_UP) + "MB";
        } else if (apkSize >= 1073741824) {
            BigDecimal b = new BigDecimal(apkSize * 1.0f / 1073741824);
            apkSizeStr = b.setScale(2, BigDecimal.ROUND_HALF_UP) + "GB";
        } else {
            apkSizeStr = apkSize + "B";
        }
        return apkSizeStr;
    }
}
