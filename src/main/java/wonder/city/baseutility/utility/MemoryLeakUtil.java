package wonder.city.baseutility.utility;

import android.app.Activity;

import smart.cleaner.booster.utility.ViewRecycler;

/**
 * Frees a destroyed screen's drawables: ViewRecycler's job under the name some screens call.
 */
public class MemoryLeakUtil {

    public static void release(Activity activity) {
        ViewRecycler.clearContentViews(activity);
    }
}
