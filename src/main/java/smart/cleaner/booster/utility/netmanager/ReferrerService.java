package smart.cleaner.booster.utility.netmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sends the install referrer that GpCampaignTrackingReceiver stored to the server with the
 * client's registration, then stops.
 */
public class ReferrerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread() {
            @Override
            public void run() {
                NetworkManager.register(getApplicationContext(), true);
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }
}
