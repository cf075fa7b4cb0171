/*
 * Serializable holder for two byte arrays and three strings that readFromFile restores from an
 * app-private file through Java object serialization.
 */
package wonder.city.ads2;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class SavedState implements Serializable {
    public byte[] firstBlob;
    public byte[] secondBlob;
    public String firstText;
    public String secondText;
    public String thirdText;

    /**
     * Appends the package name as a suffix; for example, base "state" with package "a.b" gives
     * "statea.b".
     */
    public static String namespacedName(Context context, String baseName) {
        return baseName + context.getPackageName();
    }

    /**
     * Returns a newly deserialized object and leaves this instance untouched. A null or empty
     * name, a missing file, an object of another type or any other exception, and running out of
     * memory all return null.
     */
    public SavedState readFromFile(Context context, String filename) {
        if (filename == null || "".equals(filename)) {
            return null;
        }
        SavedState result = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(filename);
            ois = new ObjectInputStream(fis);
            result = (SavedState) ois.readObject();
        } catch (Exception e) {
            result = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            result = null;
        } finally {
            // Each stream is closed in its own try, so a failure while closing one still lets the
            // other close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Drops the references held by all five fields and then asks for a garbage collection.
     */
    public void clear() {
        secondBlob = null;
        firstBlob = null;
        secondText = null;
        firstText = null;
        thirdText = null;
        System.gc();
    }
}
