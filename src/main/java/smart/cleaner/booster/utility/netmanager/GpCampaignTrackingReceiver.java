/*
 * Takes a non-blank "referrer" extra from an incoming broadcast, stores it in DeviceInfo and then
 * starts ReferrerService. A missing or whitespace-only referrer is ignored and no service is
 * started.
 */
package smart.cleaner.booster.utility.netmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import smart.cleaner.booster.utility.system.DeviceInfo;

public class GpCampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null && !"".equals(referrer.trim())) {
            DeviceInfo di = DeviceInfo.getInstance(context);
            di.setReferrer(referrer);
            context.startService(new Intent(context, ReferrerService.class));
        }

    }
}
