package wonder.city.ads3;

import wonder.city.ads2.NativeAdLoader;

public class AdCacheExpiry
{
    /**
     * Evicts cached native ads older than 3598 seconds.
     */
    public static void setExpiryDuration()
    {
        // Same 3598000 ms limit that NativeAdDisplayer applies before showing.
        NativeAdLoader.evictOlderThan(3598000);
    }
}
