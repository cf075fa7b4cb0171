/*
 * Keeps icons in one shared static map under a lock, because scans write from worker threads while
 * the list reads.
 */
package wonder.city.baseutility.utility.junk.helper;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Icons by item path, filled by the scans and read by the list; null icons are kept too. */
public class IconCache {

    private static final Map<String, Bitmap> icons = new HashMap<>();

    public static synchronized void init() {
        icons.clear();
    }

    public static synchronized Bitmap get(String key) {
        // Returns null both for a missing key and for a stored null icon.
        return icons.get(key);
    }

    public static synchronized void put(String key, Bitmap bmp) {
        icons.put(key, bmp);
    }

    public static synchronized void clear() {
        icons.clear();
    }
}
