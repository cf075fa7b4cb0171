/*
 * Holds process-wide static ad state: a map from string keys to CachedAd objects, and a set of
 * active tags that callers add, remove, clear and query by name.
 */
package wonder.city.ads;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;

public class AdTagRegistry {
    public static HashMap<String, CachedAd> loaderMap = new HashMap<>();
    public static HashSet<String> activeTags = new HashSet<>();

    public static void addTags(String... tags) {
        for (String tag : tags) {
            // Null and empty tags are skipped, so they never enter the set.
            if (!TextUtils.isEmpty(tag)) {
                activeTags.add(tag);
            }
        }
    }

    public static void removeTags(String... tags) {
        for (String tag : tags) {
            activeTags.remove(tag);
        }
    }

    public static void clearTags() {
        activeTags.clear();
    }

    public static boolean containsAnyTag(String... tags) {
        boolean res = false;
        for (String tag : tags) {
            // Null or empty arguments are ignored. The loop stops at the first active tag, and the
            // result is false when no arguments are given.
            if (TextUtils.isEmpty(tag)) {
                continue;
            }

            if (activeTags.contains(tag)) {
                res = true;
                break;
            }
        }
        return res;
    }
}
