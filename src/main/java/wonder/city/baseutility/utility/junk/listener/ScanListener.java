/*
 * Reports the start of a scan, each found item, and the finished list. The listener must post any
 * UI work back to the main thread.
 */
package wonder.city.baseutility.utility.junk.listener;

import java.util.ArrayList;

import wonder.city.baseutility.utility.junk.model.JunkItem;

/** Scan events; called from the scanning thread. */
public interface ScanListener {

    void onScanStart();

    void onScanProgress(JunkItem item);

    void onScanFinished(ArrayList<JunkItem> items);
}
