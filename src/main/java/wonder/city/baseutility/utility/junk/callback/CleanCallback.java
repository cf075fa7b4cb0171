/*
 * Reports the start of cleaning, each cleaned item, and the finish. The listener must post any UI
 * work back to the main thread.
 */
package wonder.city.baseutility.utility.junk.callback;

import wonder.city.baseutility.utility.junk.model.JunkItem;

/** Clean events; called from the cleaning thread. */
public interface CleanCallback {

    void onCleanStarted();

    void onItemCleaned(JunkItem item);

    void onCleanFinished();
}
