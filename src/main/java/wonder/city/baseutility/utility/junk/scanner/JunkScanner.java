/*
 * A lazily created process-wide holder whose one list carries the selected JunkItem objects from
 * the scan to the result step; reset drops the instance so the next getInstance starts with an
 * empty list.
 */
package wonder.city.baseutility.utility.junk.scanner;

import java.util.ArrayList;

import wonder.city.baseutility.utility.junk.model.JunkItem;

/** Holds the items chosen for cleaning between the scan screen and the result screen. */
public class JunkScanner {

    private static JunkScanner instance;

    private final ArrayList<JunkItem> junkItems = new ArrayList<>();

    public static synchronized JunkScanner getInstance() {
        if (instance == null) {
            instance = new JunkScanner();
        }
        return instance;
    }

    /**
     * The live list is returned, not a copy, so additions and clears by any caller are seen by
     * every other caller.
     */
    public ArrayList<JunkItem> getJunkItems() {
        return junkItems;
    }

    public static synchronized void reset() {
        instance = null;
    }
}
