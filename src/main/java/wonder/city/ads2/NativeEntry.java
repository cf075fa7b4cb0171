/*
 * Pairs a native ad with its load time and, through NativeAdLoader.getCached, decides whether a
 * unit needs reloading: for a null or empty id, no entry, a null ad, or an entry more than 3480000
 * ms old.
 */
package wonder.city.ads2;

import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;

public class NativeEntry {
    public NativeAd nativeAd;
    public long loadedAt;

    public NativeEntry(long loadedAt, NativeAd ad) {
        this.loadedAt = loadedAt;
        this.nativeAd = ad;
    }

    public boolean isExpired() {
        return (System.currentTimeMillis() - loadedAt) > 3480000;
    }

    public static boolean needsLoad(String adUnit) {
        if (TextUtils.isEmpty(adUnit)) {
            return true;
        }
        NativeEntry entry = NativeAdLoader.getCached(adUnit);
        return entry == null || entry.nativeAd == null || entry.isExpired();
    }
}
