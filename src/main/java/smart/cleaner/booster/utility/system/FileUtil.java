/*
 * Writes and reads named text files in the app's private files folder: writing goes through
 * PrivateFileWriter, reading through FileTextReader on the path getFileStreamPath resolves.
 */
package smart.cleaner.booster.utility.system;

import android.content.Context;

import wonder.city.baseutility.utility.device.PrivateFileWriter;

/**
 * Text files in the app's private files folder.
 */
public class FileUtil {

    public static void writeFile(Context context, String text, String fileName, boolean append) {
        PrivateFileWriter.writeToFile(context, text, fileName, append);
    }

    /**
     * @return the file's text, or null when it cannot be read
     */
    public static String readFile(Context context, String fileName) {
        // getFileStreamPath only builds the path, so a file never written makes the read fail and
        // null comes back.
        return FileTextReader.read(context.getFileStreamPath(fileName).getPath());
    }
}
