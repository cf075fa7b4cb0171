/*
 * Supplies lists of ad request URLs. A lazily created singleton holds two built-in URLs in each of
 * three groups, read from string resources on first use. The static getters prefer up to six URLs
 * stored in the "snadru" preferences and fall back to a built-in list when none are stored.
 */
package wonder.city.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import wonder.city.res.AppResources;

public class AdUrlLists {
    private static AdUrlLists instance = null;

    public List<String> dcUrls = new ArrayList<>();
    public List<String> puUrls = new ArrayList<>();
    public List<String> raUrls = new ArrayList<>();

    private AdUrlLists() {

    }

    public static AdUrlLists getInstance(Context context) {
        // Only the first call reads resources, so the context passed to later calls is not used.
        if (instance == null) {
            instance = new AdUrlLists();
            instance.dcUrls.add(context.getResources().getString(AppResources.AdUnitIds.wc_dc_u1));
            instance.dcUrls.add(context.getResources().getString(AppResources.AdUnitIds.wc_dc_u2));

            instance.puUrls.add(context.getResources().getString(AppResources.AdUnitIds.wc_pu1));
            instance.puUrls.add(context.getResources().getString(AppResources.AdUnitIds.wc_pu2));

            instance.raUrls.add(context.getString(AppResources.AdUnitIds.wc_ra_u1));
            instance.raUrls.add(context.getString(AppResources.AdUnitIds.wc_ra_u2));
        }

        return instance;
    }

    public static  List<String> getXppidUrls(Context context) {
        List<String> localUrlsList = new ArrayList<>();

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("snadru", Context.MODE_PRIVATE);
            // Reads xppidUrl1 to xppidUrl6 in order and stops at the first missing or blank entry.
            // If xppidUrl1 and xppidUrl3 are set but xppidUrl2 is blank, only xppidUrl1 is
            // returned.
            for (int i = 0; i < 6; i++) {
                String key = "xppidUrl" + (i + 1);
                String url = sharedPreferences.getString(key, "");
                // Blank means empty after trimming; a stored URL is added untrimmed.
                if (url == null || "".equals(url.trim())) {
                    break;
                }
                localUrlsList.add(url);
            }
        }
        if (localUrlsList == null || localUrlsList.size() == 0) {
            // Returns the singleton's puUrls list itself, so changes made by a caller alter the
            // shared defaults. With a null context this step still needs the singleton to exist
            // already.
            localUrlsList = AdUrlLists.getInstance(context).puUrls;
        }
        return localUrlsList;
    }

    public static List<String> getRaUrls(Context context) {
        List<String> reqUrlList = new ArrayList<>();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("snadru", Context.MODE_PRIVATE);
            // Same scheme as getXppidUrls, using raUrl1 to raUrl6 and falling back to raUrls.
            for (int i = 0; i < 6; i++) {
                String key = "raUrl" + (i + 1);
                String url = sharedPreferences.getString(key, "");
                if (url == null || "".equals(url.trim())) {
                    break;
                }
                reqUrlList.add(url);
            }
        }
        if (reqUrlList == null || reqUrlList.size() == 0) {
            reqUrlList = AdUrlLists.getInstance(context).raUrls;
        }
        return reqUrlList;
    }
}
