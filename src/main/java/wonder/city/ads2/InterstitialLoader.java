/*
 * Loads an interstitial ad for one ad unit id and relays its loaded, failed and closed events to a
 * single callback. loadAd builds the request, adding test devices when AdSdkHelper reports test
 * mode, creates a fresh InterstitialAd and gives it a listener that turns each SDK event into a
 * Handler message. MessageHandler then calls the callback on the handler's thread. It reads the
 * listener at dispatch time, so a callback set after loadAd still gets any message not yet
 * handled.
 */
package wonder.city.ads2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import wonder.city.ads.AdSdkHelper;

public class InterstitialLoader {

    public interface InterstitialCallback {
        public void onFailed(InterstitialAd interstitialAd, String adId, int errorCode);

        public void onLoaded(InterstitialAd interstitialAd, String adId);

        public void onClosed(InterstitialAd interstitialAd, String adId);
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds the loader, and every callback runs there. what is 1 for loaded, 2 for failed
     * and 3 for closed.
     */
    private class MessageHandler extends Handler {
        public MessageHandler() {}

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (listener != null) {
                        String adId = (String) msg.obj;
                        listener.onLoaded(interstitialAd, adId);
                    }
                    break;
                case 2:
                    if (listener != null) {
                        // Only the loaded case reads the id from the message; this case and the
                        // close case pass the adUnitId field.
                        int errorCode = msg.arg1;
                        listener.onFailed(interstitialAd, adUnitId, errorCode);
                    }
                    break;
                case 3:
                    if (listener != null) {
                        listener.onClosed(interstitialAd, adUnitId);
                    }
                    break;
            }
        }
    }

    private MessageHandler handler;
    private String adUnitId;
    private InterstitialAd interstitialAd;
    private InterstitialCallback listener;

    public InterstitialLoader(String adId) {
        this.adUnitId = adId;
        this.handler = new MessageHandler();
    }


    public InterstitialLoader() {
        this.handler = new MessageHandler();
    }

    public void load(Context context) {
        loadAd(context,adUnitId);
    }

    public void loadAd(Context context, final String adUnitId) {
        // The rejection is posted, not called directly, so onFailed with code 100 arrives after
        // loadAd returns.
        if (adUnitId == null || "".equals(adUnitId)) {
            Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = adUnitId;
            message.arg1 = 100;// error code for a missing ad unit id
            handler.sendMessage(message);
        } else {
            this.adUnitId = adUnitId;
            AdRequest.Builder builder = new AdRequest.Builder();
            if (AdSdkHelper.isTestMode(context)) {
                builder = builder.addTestDevice("B40437689EA9F60FD56BC3D0FF084EF1")
                        .addTestDevice("14DA0A876E655A2C645C8721962617C6")
                        .addTestDevice("8893B15DD591C115C00E37F77B4B88A2");
            }
            AdRequest adRequest = builder.build();
            // Each call replaces the held ad; callbacks always pass the ad held at dispatch time,
            // which is null after release().
            this.interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    // Uses the captured parameter, so the loaded callback names the unit this
                    // request was made for.
                    message.obj = adUnitId;
                    handler.sendMessage(message);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.obj = adUnitId;
                    message.arg1 = errorCode;
                    handler.sendMessage(message);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = adUnitId;
                    handler.sendMessage(message);
                }
            });
            interstitialAd.loadAd(adRequest);
        }
    }

    public void setListener(InterstitialCallback listener) {
        this.listener = listener;
    }

    public void release() {
        this.interstitialAd = null;
    }

}
