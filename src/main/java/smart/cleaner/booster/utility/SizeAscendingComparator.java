/*
 * Orders AppItem objects by the size held in their version-name text, smallest first, by parsing
 * it as a float after stripping "MB"; non-AppItem or non-numeric input throws.
 */
package smart.cleaner.booster.utility;

import java.util.Comparator;

import smart.cleaner.booster.custom.ui.AppItem;

public class SizeAscendingComparator implements Comparator {

    @Override
    public int compare(Object one, Object two) {
        return compareAscending((AppItem) one, (AppItem) two);
    }

    public int compareAscending(AppItem one, AppItem two) {
        float f1 = Float.parseFloat(two.getVersionName().replace("MB", ""));
        float f2 = Float.parseFloat(one.getVersionName().replace("MB", ""));
        // Because f1 comes from the second item, "5.2MB" against "10MB" gives f1 - f2 > 0 and
        // returns -1, placing the smaller item first.
        return f1 - f2 > 0 ? -1 : (f1 - f2 < 0 ? 1 : 0);
    }
}
