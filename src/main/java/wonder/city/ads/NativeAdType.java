/*
 * Native ad layout variants, mapped to container layouts by NativeAdLayouts.
 */
package wonder.city.ads;

public enum NativeAdType {
    Native_Common,
    Native_FullScreen,
    Native_OneOnScreen,
    Native_ShortBtn
}
