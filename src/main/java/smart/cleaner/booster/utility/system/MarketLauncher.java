package smart.cleaner.booster.utility.system;

import android.content.Context;

import wonder.city.baseutility.utility.device.PlayStoreLauncher;

/**
 * Opens the app's store page: PlayStoreLauncher's job under the name the rating screens call.
 */
public class MarketLauncher {

    public static void openMarket(Context context) {
        PlayStoreLauncher.openAppInStore(context);
    }
}
