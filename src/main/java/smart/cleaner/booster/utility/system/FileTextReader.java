/*
 * Reads a whole file into memory and decodes it as UTF-8 text.
 */
package smart.cleaner.booster.utility.system;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class FileTextReader {

    /**
     * @return the whole text of the file, or null when it cannot be read
     */
    public static String read(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read reports no more bytes, so the whole file ends
            // up in one buffer.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing file, a read error and a decode error all give null rather than an
            // exception.
            return null;
        }
    }
}
