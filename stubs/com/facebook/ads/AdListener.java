// Stand-in for Facebook Audience Network's AdListener, under the callers' one-letter names.
package com.facebook.ads;

public interface AdListener {
    /** The ad failed to load. */
    void a(Ad ad, AdError adError);

    /** The ad loaded. */
    void a(Ad ad);

    /** The ad was seen (impression). */
    void b(Ad ad);

    /** The ad was clicked. */
    void c(Ad ad);
}
