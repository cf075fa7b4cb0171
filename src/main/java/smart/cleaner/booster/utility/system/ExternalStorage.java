/*
 * Resolves the absolute path of the app's external files folder, and builds the usual per-package
 * path under shared storage when the system gives none.
 */
package smart.cleaner.booster.utility.system;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorage {

    /**
     * The app's folder on external storage (type as getExternalFilesDir takes it); never null.
     */
    public static String getExternalFilesPath(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        // getExternalFilesDir returns null when shared storage is unavailable; the fallback folder
        // is not created here.
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/" + context.getPackageName() + "/files");
        }
        return dir.getAbsolutePath();
    }
}
