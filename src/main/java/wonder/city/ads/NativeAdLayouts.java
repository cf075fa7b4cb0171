/*
 * Picks three layout resource IDs, one each for the ins, c and wc variants, according to a
 * NativeAdType. The no-argument constructor uses Native_Common. Native_Common has no case of its
 * own, so it takes the default branch and gets the common containers.
 */
package wonder.city.ads;

import wonder.city.res.AppResources;

public class NativeAdLayouts {
    public int insLayoutRes;
    public int contentLayoutRes;
    public int wcLayoutRes;

    public NativeAdLayouts() {
        this(NativeAdType.Native_Common);
    }

    public NativeAdLayouts(NativeAdType adType) {
        // A null adType throws NullPointerException here, because a switch on an enum calls
        // ordinal().
        switch (adType) {
            case Native_FullScreen :
                insLayoutRes = AppResources.AdContainerIds.adv_ins_screen_ad;
                contentLayoutRes = AppResources.AdContainerIds.adv_c_screen_ad;
                wcLayoutRes = AppResources.AdContainerIds.wc_screen_ad;
                break;
            case Native_OneOnScreen :
                insLayoutRes = AppResources.AdContainerIds.adv_ins_one_ad_container;
                contentLayoutRes = AppResources.AdContainerIds.adv_c_one_ad_container;
                wcLayoutRes = AppResources.AdContainerIds.wc_fb_one_ad_container;
                break;
            case Native_ShortBtn :
                insLayoutRes = AppResources.AdContainerIds.adv_ins_common_ad_container_shortbtn;
                contentLayoutRes = AppResources.AdContainerIds.adv_c_common_ad_container_shortbtn;
                wcLayoutRes = AppResources.AdContainerIds.wc_fb_common_ad_mv_shortbtn;
                break;
            default :
                insLayoutRes = AppResources.AdContainerIds.adv_ins_common_ad_container;
                contentLayoutRes = AppResources.AdContainerIds.adv_c_common_ad_container;
                wcLayoutRes = AppResources.AdContainerIds.wc_fb_common_ad_mv_container;
                break;
        }
    }
}
