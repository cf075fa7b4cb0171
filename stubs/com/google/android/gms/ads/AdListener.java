// Stand-in for Google Mobile Ads' AdListener (the SDK cannot be had here): every callback is a
// no-op the code may override, under the one-letter names its callers use. The stand-ins fire
// onAdFailedToLoad (which hands on to a(int)) for "no fill", b() when a test ad loads, and
// d() then c() when an interstitial is shown and closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** left the application */
    public void a() {
    }

    /** loaded */
    public void b() {
    }

    /** closed */
    public void c() {
    }

    /** opened */
    public void d() {
    }

    /** clicked */
    public void e() {
    }

    /** impression */
    public void f() {
    }

    /** failed to load */
    public void a(int errorCode) {
    }

    public void onAdFailedToLoad(int errorCode) {
        a(errorCode);
    }
}
