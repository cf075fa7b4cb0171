/*
 * Writes a string to a file in the app's private files directory, either replacing or appending to
 * its contents. Every failure is swallowed, so callers never see an exception and cannot tell
 * whether the write happened.
 */
package wonder.city.baseutility.utility.device;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

public class PrivateFileWriter {

    private static final String tag = PrivateFileWriter.class.getName();


    public static void writeToFile(Context context, String buffer, String fname, boolean append) {
        // MODE_PRIVATE alone truncates an existing file; OR-ing in MODE_APPEND keeps the earlier
        // content.
        int openMode = Context.MODE_PRIVATE;
        if (append) {
            openMode = openMode | Context.MODE_APPEND;
        }

        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fname, openMode);
            // Encodes the text with the platform default charset.
            fos.write(buffer.getBytes());
        } catch (IOException e) {

        } catch (NullPointerException e) {

        } catch (Exception e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
