/*
 * Orders AppItem objects by the size held in their version-name text, largest first, by parsing it
 * as a float after stripping "MB"; non-AppItem or non-numeric input throws.
 */
package smart.cleaner.booster.utility;

import java.util.Comparator;

import smart.cleaner.booster.custom.ui.AppItem;

public class SizeDescendingComparator implements Comparator {

    @Override
    public int compare(Object one, Object two) {
        return compareDescending((AppItem) one, (AppItem) two);
    }

    public int compareDescending(AppItem one, AppItem two) {
        float f1 = Float.parseFloat(one.getVersionName().replace("MB", ""));
        float f2 = Float.parseFloat(two.getVersionName().replace("MB", ""));
        // Returns -1 when the first item is larger, e.g. "10MB" against "5.2MB", so larger sizes
        // sort ahead; equal sizes give 0.
        return f1 - f2 > 0 ? -1 : (f1 - f2 < 0 ? 1 : 0);
    }

}
