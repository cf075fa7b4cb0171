/*
 * Opens a file in another app by handing it a content URI from this app's FileProvider, with read
 * permission granted.
 */
package wonder.city.baseutility.utility.bigfile.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileOpener {

    /** Opens the file in an app that views its type, through the app's file provider. */
    public static void open(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // With no dot in the name the type stays unknown, and the generic type below is used.
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        Uri uri;
        try {
            // The authority must match the provider declared for this app, otherwise the call
            // throws and nothing opens.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return; // outside the shared external storage
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        // The read grant lets the receiving app read the content URI. NEW_TASK is needed when the
        // context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app opens this type
        }
    }
}
