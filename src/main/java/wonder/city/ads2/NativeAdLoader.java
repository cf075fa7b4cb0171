/*
 * Loads one native ad with the Google Mobile Ads SDK, either app-install or content, for a unit id
 * and passes every result through a Handler. The Handler is built with no Looper argument, so
 * callback and listener calls run on the thread that constructed this loader. A loaded ad is kept
 * in a field and, when loadAd is asked to cache, also in the static nativeCache map keyed by unit
 * id, which NativeEntry.needsLoad reads. Callers set the callback and the listener before loadAd
 * and call destroy to drop pending messages and ads.
 */
package wonder.city.ads2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NativeAdLoader {
    /**
     * Shared by all instances; loads write to it only when shouldCache is true, and the static
     * helpers below remove from it.
     */
    public static Map<String, NativeEntry> nativeCache = new HashMap<String, NativeEntry>();
    private LoadHandler handler = new LoadHandler();
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    private AdEventListener eventListener;
    private NativeAdCallback callback;
    private String secondaryUnitId;
    private String logTag = NativeAdLoader.class.getName();
    private String adUnitId;
    private Context context;

    /**
     * Message codes: 1 is content ad loaded, 2 is app-install ad loaded, 3 is load failed with the
     * error code in arg1, 4 is ad closed, 5 is ad opened.
     */
    private class LoadHandler extends Handler {
        private LoadHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (callback != null) {
                        String unitId = (String) msg.obj;
                        // Delivers the ad held in the field at the time the message is handled,
                        // not an ad carried in the message; a null field sends nothing.
                        if (contentAd != null) {
                            callback.onNativeAdLoaded(contentAd, unitId);
                        }
                    }
                    break;
                case 2:
                    if (callback != null) {
                        String unitId = (String) msg.obj;
                        if (appInstallAd != null) {
                            callback.onNativeAdLoaded(appInstallAd, unitId);
                        }
                    }
                    break;
                case 3:
                    if (callback != null) {
                        int errorCode = msg.arg1;
                        // Reports the instance's primary unit id, not msg.obj, for both the
                        // empty-id failure and SDK failures.
                        callback.onNativeAdFailed(adUnitId, errorCode);
                    }
                    break;
                case 4:
                    if (eventListener != null) {
                        eventListener.onAdClosed();
                        return;
                    }
                    return;
                case 5:
                    if (eventListener != null) {
                        eventListener.onAdOpened();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public NativeAdLoader(Context context, String primaryUnitId, String secondaryUnitId) {
        this.context = context;
        this.adUnitId = primaryUnitId;
        this.secondaryUnitId = secondaryUnitId;
    }

    public NativeAdLoader(Context context, String adUnitId) {
        this(context, adUnitId, null);
    }

    public NativeAdLoader() {
    }

    public void setCallback(NativeAdCallback callback) {
        this.callback = callback;
    }

    public void setEventListener(AdEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Needs an instance built with a context: the no-arg constructor leaves context null, and
     * getApplicationContext then throws NullPointerException.
     */
    public void loadAd(boolean shouldCache) {
        loadNativeAd(context, adUnitId, shouldCache);
    }

    private void loadNativeAd(Context context, final String unitId, final boolean shouldCache) {
        Log.d(logTag, "gsm ad loading start");
        Context appContext = context.getApplicationContext();
        // A null, empty or blank id fails with code 100 through the handler, so this failure also
        // arrives asynchronously, like an SDK error.
        if (unitId == null || "".equals(unitId.trim())) {
            Log.e(logTag, "gsm unit ad id is empty");
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = unitId;
            msg.arg1 = 100;
            handler.sendMessage(msg);
            return;
        }
        // One request accepts either format; whichever listener fires stores its ad in the
        // matching field and, if shouldCache is set, caches it with the current time.
        AdLoader adLoader = new AdLoader.Builder(appContext, unitId).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                Log.d(logTag, "gsm ad onAppInstallAdLoaded");
                appInstallAd = ad;
                if (shouldCache) {
                    nativeCache.remove(unitId);
                    nativeCache.put(unitId, new NativeEntry(System.currentTimeMillis(), ad));
                }
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = unitId;
                handler.sendMessage(msg);
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                Log.d(logTag, "gsm ad onContentAdLoaded");
                contentAd = ad;
                if (shouldCache) {
                    nativeCache.remove(unitId);
                    nativeCache.put(unitId, new NativeEntry(System.currentTimeMillis(), ad));
                }
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = unitId;
                handler.sendMessage(msg);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(logTag, "gsm ad fail to load, errorCode:" + errorCode);
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = unitId;
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
            }

            // Open and close events carry no unit id and go only to the event listener.
            @Override
            public void onAdOpened() {
                Message msg = handler.obtainMessage();
                msg.what = 5;
                handler.sendMessage(msg);
            }

            @Override
            public void onAdClosed() {
                Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        Log.d(logTag, "gsm ad loading");
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static NativeEntry getCached(String unitId) {
        return nativeCache.get(unitId);
    }

    public static void removeCached(String unitId) {
        nativeCache.remove(unitId);
    }

    /**
     * 清理缓存
     * @param expireMilliSeconds  大于这个毫秒的，就启动清理
     */
    public static void evictOlderThan(long expireMilliSeconds) {
        if (nativeCache.entrySet() != null) {
            // Removal goes through the iterator, which avoids a ConcurrentModificationException
            // from removing inside the loop. Example: with expireMilliSeconds 3480000, an entry
            // loaded 3500000 ms ago is removed and one loaded 3000000 ms ago stays.
            Iterator<Map.Entry<String, NativeEntry>> iter = nativeCache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, NativeEntry> entry = iter.next();
                NativeEntry ent = entry.getValue();
                if (System.currentTimeMillis() - ent.loadedAt > expireMilliSeconds) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Clears two unit ids in one call, such as a primary and secondary pair.
     */
    public static void removeCachedPair(String id1, String id2) {
        nativeCache.remove(id1);
        nativeCache.remove(id2);
    }

    public void destroy() {
        if (handler != null) {
            // A null token removes every pending message, so no callback or listener call follows
            // destroy; nativeCache entries stay in place.
            handler.removeCallbacksAndMessages(null);
        }
        this.appInstallAd = null;
        this.contentAd = null;
    }

    public interface AdEventListener {
        void onAdClosed();

        void onAdOpened();
    }

    /**
     * Both ad formats arrive as NativeAd; callers tell them apart by runtime type.
     */
    public interface NativeAdCallback {
        void onNativeAdLoaded(NativeAd nativeAd, String adUnitId);

        void onNativeAdFailed(String adUnitId, int errorCode);
    }
}
