/*
 * Inserts ad slots into an existing container in an activity and starts filling them.
 * insertAdContainers adds three hidden, empty containers. The first goes at the top and is handed
 * to AdPlacementManager. The second is placed among the visible children according to the mode
 * that manager returns, and is filled through the ads3 native loader. The third is appended at the
 * end for a recommended ad drawn by AdRenderer. The helpers are kept in fields so that release()
 * can free the ones from the latest insertAdContainers call.
 */
package wonder.city.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wonder.city.ads3.AdPlacementManager;
import wonder.city.res.AppResources;
import wonder.city.utility.NetworkTypeUtil;

public class NativeAdLoader {
    private AdPlacementManager adHelper;
    private AdRenderer recommendAdHelper;

    public NativeAdLoader() {

    }

    public void insertAdContainers(Activity activity, int adContainerId, int admode) {
        ViewGroup adContainer = (ViewGroup) activity.findViewById(adContainerId);
        if (adContainer != null) {
            // Counted before any ad container is added, so the collected indexes refer to the
            // original children.
            final int childCount = adContainer.getChildCount();
            int shortBtnAdIndex = childCount;
            int adLocIndex = 0;
            // Holds the indexes of the visible children in order, and adLocIndex ends as their
            // count. For children visible, gone, visible, visible, the array starts 0, 2, 3 and
            // the count is 3.
            int[] wcIndexArray = new int[childCount];
            for (int i = 0; i < childCount; i++) {
                View view = adContainer.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    wcIndexArray[adLocIndex++] = i;
                }
            }

            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup mvAdContainer = (ViewGroup)inflater.inflate(AppResources.AdContainerIds.wc_combine_common_ad_container_empty, adContainer, false);
            mvAdContainer.setVisibility(View.GONE);
            // Inserting at position 0 moves each original child one place later, so original index
            // i is now position i + 1.
            adContainer.addView(mvAdContainer, 0);
            adHelper = new AdPlacementManager();
            // The mode returned here decides both where the second slot goes and which pid it
            // loads.
            int adModeForShortBtnContainer = adHelper.showAdInContainer(activity, mvAdContainer, admode);

            // Position of the short-button ad slot, counted among the visible children
            if (adModeForShortBtnContainer == 0) {
                // Mode 0 with at least two visible children puts the slot right after the first
                // visible child. For example, with A, B, C all visible the order becomes top, A,
                // slot, B, C. With fewer visible children the index stays at childCount, just
                // before the last original child.
                if (adLocIndex > 1) {
                    shortBtnAdIndex = wcIndexArray[0] + 2;
                }
            } else if (adLocIndex == 0) {
                // No visible child: addView treats -1 as append at the end, and no ad is loaded
                // into that slot.
                shortBtnAdIndex = -1;
            } else if (adLocIndex > 2) {
                // Lands just before the third visible child. With A, B, C visible the order is
                // top, A, B, slot, C.
                shortBtnAdIndex = wcIndexArray[2] + 1;
            } else {
                // One or two visible children: childCount + 1 equals the current child count, so
                // the slot goes at the end.
                shortBtnAdIndex ++;
            }

            int wcCount = adContainer.getChildCount();

            // Keeps the index within addView's range; -1 is never above wcCount, so it is left as
            // it is.
            if (shortBtnAdIndex > wcCount) {
                shortBtnAdIndex = wcCount;
            }
            ViewGroup wcMvAdContainer = (ViewGroup)inflater.inflate(AppResources.AdContainerIds.wc_combine_common_ad_container_empty, adContainer, false);
            wcMvAdContainer.setVisibility(View.GONE);
            adContainer.addView(wcMvAdContainer, shortBtnAdIndex);
            if (shortBtnAdIndex != -1) {
                int pid;
                // Mode 0 passes 4900, modes 3 and 4 pass 18, and any other mode passes 52, each
                // with placement 19 and the short-button layout.
                if (adModeForShortBtnContainer == 0) {
                    pid = 4900;
                } else if (adModeForShortBtnContainer == 3
                        || adModeForShortBtnContainer == 4) {
                    pid = 18;
                }  else {
                    pid = 52;
                }
                loadNativeAd(activity, adContainer, mvAdContainer, wcMvAdContainer,
                        19, pid, NativeAdType.Native_ShortBtn);
            }

            ViewGroup recommendAdContainer = (ViewGroup)inflater.inflate(AppResources.AdContainerIds.wc_combine_common_ad_container_empty, adContainer, false);
            recommendAdContainer.setVisibility(View.GONE);
            // Appended last, after every container inserted above.
            adContainer.addView(recommendAdContainer, adContainer.getChildCount());
            loadRecommendAd(activity, recommendAdContainer);
        }
    }

    private void loadNativeAd(Activity activity, ViewGroup rootContainer,
                              ViewGroup mvAdContainer, ViewGroup wcAdContainer,
                              int placementId, int pid, NativeAdType adType) {
        Context context = activity.getApplicationContext();
        // Requests an ad only when the network type is non-zero; otherwise nothing is loaded and
        // the slot stays hidden.
        if(NetworkTypeUtil.getNetworkType(context) != 0) {
            // The loader is built from the cpm and fill unit IDs and pids that AdPlacement
            // provides for this placement and pid.
            AdPlacement adPlacement = new AdPlacement(context, placementId, pid);
            wonder.city.ads3.NativeAdLoader loader =  new wonder.city.ads3.NativeAdLoader(context,
                    adPlacement.cpmUnitId, adPlacement.fillUnitId, adPlacement.cpmPid, adPlacement.fillPid);
            loader.setListener(new wonder.city.ads3.NativeAdLoader.NativeAdListener() {
                @Override
                public void onAdLoaded(Object ad, String pid) {
                    // Rendering happens only here, once an ad has arrived, into the slot container
                    // with the layout type the caller chose.
                    loader.renderAd(activity, wcAdContainer, ad, adType);
                }

                @Override
                public void onAdFailed() {

                }
            });
            loader.loadByType(pid, false);
        }
    }

    private void loadRecommendAd(Activity activity, ViewGroup recommendAdContainer) {
        if (recommendAdContainer != null) {
            recommendAdHelper = new AdRenderer();
            recommendAdHelper.inflateAd(activity, recommendAdContainer, AppResources.AdContainerIds.wc_recommend_ad_container);
        }
    }

    public void release() {
        // Each helper is checked for null, so this also works when insertAdContainers never ran or
        // found no container.
        if (adHelper != null) {
            adHelper.releaseAds();
        }

        if (recommendAdHelper != null) {
            recommendAdHelper.release();
        }
    }
}
