/*
 * Decides which MediaStore paths the big-file scan keeps, which ones are documents by extension,
 * and what name a row shows.
 */
package wonder.city.baseutility.utility.bigfile.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class FileFilter {

    private static final String[] DOCUMENT_EXTENSIONS = {".txt", ".doc", ".docx", ".pdf", ".ppt", ".pptx",
            ".xls", ".xlsx", ".zip", ".7z", ".rar"};

    /** Files in hidden folders and this app's own files are not listed. */
    public static boolean isScannable(Context context, String path) {
        // Matching "/." drops any path with a segment starting with a dot, hidden files included:
        // "/sdcard/.thumbs/a.mp4" is false.
        if (TextUtils.isEmpty(path) || path.contains("/.")) {
            return false;
        }
        // Any folder named exactly after this app's package, at any depth, is excluded.
        return !path.contains("/" + context.getPackageName() + "/");
    }

    public static boolean isDocument(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Matching is case-insensitive, so "REPORT.PDF" counts.
        String lower = path.toLowerCase(Locale.US);
        for (String extension : DOCUMENT_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** The file name from the path (MediaStore titles lack the extension), else the title. */
    public static String resolveTitle(String title, String path) {
        if (!TextUtils.isEmpty(path)) {
            return new File(path).getName();
        }
        return title;
    }
}
