/*
 * Handles placement ids kept as string resources in four groups of thirteen: PIDC, PIDF, PIDFDC
 * and PIDFDF. Each getter reads its resource through the given Context on every call, and nothing
 * is cached or stored in this class. resolveDisplayValue matches an input against all four groups
 * and swaps in the value that AdPidStore holds for the match. mapToAltId pairs PIDC n with PIDFDC
 * n and PIDF n with PIDFDF n, using the same index. mapIfEnabled applies that pairing only while
 * AdSdkHelper.useAltPlacementIds allows it.
 */
package wonder.city.adcache;

import android.content.Context;

import wonder.city.ads.AdPidStore;
import wonder.city.ads.AdSdkHelper;
import wonder.city.res.AppResources;

/**
 * Only static methods, so callers pass a Context each time, and resources are resolved against
 * that Context's current configuration.
 */
public class PlacementStrings {

    /**
     * Each getter is a single getString call; a resource id that does not exist makes Android
     * throw Resources.NotFoundException instead of returning null.
     */
    public static String getPidc1(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC1);
    }

    public static String getPidc2(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC2);
    }

    public static String getPidc3(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC3);
    }

    public static String getPidc4(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC4);
    }

    public static String getPidc5(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC5);
    }

    public static String getPidc6(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC6);
    }

    public static String getPidc7(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC7);
    }

    public static String getPidc8(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC8);
    }

    public static String getPidc9(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC9);
    }

    public static String getPidc10(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC10);
    }

    public static String getPidc11(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC11);
    }

    public static String getPidc12(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC12);
    }

    public static String getPidc13(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDC13);
    }

    /**
     * The PIDF group, whose members mapToAltId sends to the PIDFDF getters with the same number.
     */
    public static String getPidf1(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF1);
    }

    public static String getPidf2(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF2);
    }

    public static String getPidf3(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF3);
    }

    public static String getPidf4(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF4);
    }

    public static String getPidf5(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF5);
    }

    public static String getPidf6(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF6);
    }

    public static String getPidf7(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF7);
    }

    public static String getPidf8(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF8);
    }

    public static String getPidf9(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF9);
    }

    public static String getPidf10(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF10);
    }

    public static String getPidf11(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF11);
    }

    public static String getPidf12(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF12);
    }

    public static String getPidf13(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDF13);
    }

    /**
     * The PIDFDC group, the mapToAltId targets for PIDC ids with the same number.
     */
    public static String getPidfdc1(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC1);
    }

    public static String getPidfdc2(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC2);
    }

    public static String getPidfdc3(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC3);
    }

    public static String getPidfdc4(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC4);
    }

    public static String getPidfdc5(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC5);
    }

    public static String getPidfdc6(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC6);
    }

    public static String getPidfdc7(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC7);
    }

    public static String getPidfdc8(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC8);
    }

    public static String getPidfdc9(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC9);
    }

    public static String getPidfdc10(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC10);
    }

    public static String getPidfdc11(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC11);
    }

    public static String getPidfdc12(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC12);
    }

    public static String getPidfdc13(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDC13);
    }

    /**
     * The PIDFDF group, the mapToAltId targets for PIDF ids with the same number.
     */
    public static String getPidfdf1(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF1);
    }

    public static String getPidfdf2(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF2);
    }

    public static String getPidfdf3(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF3);
    }

    public static String getPidfdf4(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF4);
    }

    public static String getPidfdf5(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF5);
    }

    public static String getPidfdf6(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF6);
    }

    public static String getPidfdf7(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF7);
    }

    public static String getPidfdf8(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF8);
    }

    public static String getPidfdf9(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF9);
    }

    public static String getPidfdf10(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF10);
    }

    public static String getPidfdf11(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF11);
    }

    public static String getPidfdf12(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF12);
    }

    public static String getPidfdf13(Context context) {
        return context.getString(AppResources.AdUnitIds.PIDFDF13);
    }

    // Looks up the stored ad unit id for a known placement; keeps the input when none is stored.
    public static String resolveDisplayValue(Context c, String target) {
        // Null and empty input both return an empty string, so a null input comes back as "" and
        // not null.
        if (target == null || "".equals(target)) {
            return "";
        }
        // key starts empty, so when nothing matches, the trim check below leaves target as given.
        String key = "";

        // The four chains are separate if statements, not one chain, so every group is tested.
        // Inside a chain the first equal entry wins. Across chains a later match overwrites key,
        // so a string present in several groups takes its PIDFDF value over PIDFDC over PIDF over
        // PIDC. An input that matches nothing costs 52 getString calls, and a matched entry reads
        // its resource twice.
        if (getPidc1(c).equals(target))  key = AdPidStore.getAdPid(c, getPidc1(c));
        else if (getPidc2(c).equals(target))  key = AdPidStore.getAdPid(c, getPidc2(c));
        else if (getPidc3(c).equals(target))  key = AdPidStore.getAdPid(c, getPidc3(c));
        else if (getPidc4(c).equals(target))  key = AdPidStore.getAdPid(c, getPidc4(c));
        else if (getPidc5(c).equals(target))  key = AdPidStore.getAdPid(c, getPidc5(c));
        else if (getPidc6(c).equals(target))  key = AdPidStore.getAdPid(c, getPidc6(c));
        else if (getPidc7(c).equals(target))  key = AdPidStore.getAdPid(c, getPidc7(c));
        else if (getPidc8(c).equals(target))  key = AdPidStore.getAdPid(c, getPidc8(c));
        else if (getPidc9(c).equals(target))  key = AdPidStore.getAdPid(c, getPidc9(c));
        else if (getPidc10(c).equals(target)) key = AdPidStore.getAdPid(c, getPidc10(c));
        else if (getPidc11(c).equals(target)) key = AdPidStore.getAdPid(c, getPidc11(c));
        else if (getPidc12(c).equals(target)) key = AdPidStore.getAdPid(c, getPidc12(c));
        else if (getPidc13(c).equals(target)) key = AdPidStore.getAdPid(c, getPidc13(c));

        // A match here replaces any key already found in the PIDC chain.
        if (getPidf1(c).equals(target))  key = AdPidStore.getAdPid(c, getPidf1(c));
        else if (getPidf2(c).equals(target))  key = AdPidStore.getAdPid(c, getPidf2(c));
        else if (getPidf3(c).equals(target))  key = AdPidStore.getAdPid(c, getPidf3(c));
        else if (getPidf4(c).equals(target))  key = AdPidStore.getAdPid(c, getPidf4(c));
        else if (getPidf5(c).equals(target))  key = AdPidStore.getAdPid(c, getPidf5(c));
        else if (getPidf6(c).equals(target))  key = AdPidStore.getAdPid(c, getPidf6(c));
        else if (getPidf7(c).equals(target))  key = AdPidStore.getAdPid(c, getPidf7(c));
        else if (getPidf8(c).equals(target))  key = AdPidStore.getAdPid(c, getPidf8(c));
        else if (getPidf9(c).equals(target))  key = AdPidStore.getAdPid(c, getPidf9(c));
        else if (getPidf10(c).equals(target)) key = AdPidStore.getAdPid(c, getPidf10(c));
        else if (getPidf11(c).equals(target)) key = AdPidStore.getAdPid(c, getPidf11(c));
        else if (getPidf12(c).equals(target)) key = AdPidStore.getAdPid(c, getPidf12(c));
        else if (getPidf13(c).equals(target)) key = AdPidStore.getAdPid(c, getPidf13(c));

        // A match here replaces any key found in the PIDC or PIDF chains.
        if (getPidfdc1(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdc1(c));
        else if (getPidfdc2(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdc2(c));
        else if (getPidfdc3(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdc3(c));
        else if (getPidfdc4(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdc4(c));
        else if (getPidfdc5(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdc5(c));
        else if (getPidfdc6(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdc6(c));
        else if (getPidfdc7(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdc7(c));
        else if (getPidfdc8(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdc8(c));
        else if (getPidfdc9(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdc9(c));
        else if (getPidfdc10(c).equals(target)) key = AdPidStore.getAdPid(c, getPidfdc10(c));
        else if (getPidfdc11(c).equals(target)) key = AdPidStore.getAdPid(c, getPidfdc11(c));
        else if (getPidfdc12(c).equals(target)) key = AdPidStore.getAdPid(c, getPidfdc12(c));
        else if (getPidfdc13(c).equals(target)) key = AdPidStore.getAdPid(c, getPidfdc13(c));

        // The last chain, so a match here decides the result whatever matched earlier.
        if (getPidfdf1(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdf1(c));
        else if (getPidfdf2(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdf2(c));
        else if (getPidfdf3(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdf3(c));
        else if (getPidfdf4(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdf4(c));
        else if (getPidfdf5(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdf5(c));
        else if (getPidfdf6(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdf6(c));
        else if (getPidfdf7(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdf7(c));
        else if (getPidfdf8(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdf8(c));
        else if (getPidfdf9(c).equals(target))  key = AdPidStore.getAdPid(c, getPidfdf9(c));
        else if (getPidfdf10(c).equals(target)) key = AdPidStore.getAdPid(c, getPidfdf10(c));
        else if (getPidfdf11(c).equals(target)) key = AdPidStore.getAdPid(c, getPidfdf11(c));
        else if (getPidfdf12(c).equals(target)) key = AdPidStore.getAdPid(c, getPidfdf12(c));
        else if (getPidfdf13(c).equals(target)) key = AdPidStore.getAdPid(c, getPidfdf13(c));

        // A stored value of "  abc " yields "abc". A stored value of only spaces, or a null from
        // AdPidStore, keeps the input unchanged.
        if (key != null && !"".equals(key.trim())) {
            target = key.trim();
        }
        return target;
    }

    // Maps each PIDC/PIDF placement to its PIDFDC/PIDFDF counterpart; other values are returned unchanged.
    public static String mapToAltId(Context c, String fanId) {
        // Null and empty input give null here, unlike resolveDisplayValue, which gives "" for the
        // same input.
        if (fanId == null || "".equals(fanId)) {
            return null;
        }
        // The first equal entry returns at once, with PIDC tested before PIDF. A string that
        // equals both PIDC 2 and PIDF 5 therefore maps to PIDFDC 2. An input equal to the PIDC 3
        // resource returns the PIDFDC 3 resource.
        if      (fanId.equals(getPidc1(c)))   return getPidfdc1(c);
        else if (fanId.equals(getPidc2(c)))   return getPidfdc2(c);
        else if (fanId.equals(getPidc3(c)))   return getPidfdc3(c);
        else if (fanId.equals(getPidc4(c)))   return getPidfdc4(c);
        else if (fanId.equals(getPidc5(c)))   return getPidfdc5(c);
        else if (fanId.equals(getPidc6(c)))   return getPidfdc6(c);
        else if (fanId.equals(getPidc7(c)))   return getPidfdc7(c);
        else if (fanId.equals(getPidc8(c)))   return getPidfdc8(c);
        else if (fanId.equals(getPidc9(c)))   return getPidfdc9(c);
        else if (fanId.equals(getPidc10(c)))  return getPidfdc10(c);
        else if (fanId.equals(getPidc11(c)))  return getPidfdc11(c);
        else if (fanId.equals(getPidc12(c)))  return getPidfdc12(c);
        else if (fanId.equals(getPidc13(c)))  return getPidfdc13(c);
        else if (fanId.equals(getPidf1(c)))   return getPidfdf1(c);
        else if (fanId.equals(getPidf2(c)))   return getPidfdf2(c);
        else if (fanId.equals(getPidf3(c)))   return getPidfdf3(c);
        else if (fanId.equals(getPidf4(c)))   return getPidfdf4(c);
        else if (fanId.equals(getPidf5(c)))   return getPidfdf5(c);
        else if (fanId.equals(getPidf6(c)))   return getPidfdf6(c);
        else if (fanId.equals(getPidf7(c)))   return getPidfdf7(c);
        else if (fanId.equals(getPidf8(c)))   return getPidfdf8(c);
        else if (fanId.equals(getPidf9(c)))   return getPidfdf9(c);
        else if (fanId.equals(getPidf10(c)))  return getPidfdf10(c);
        else if (fanId.equals(getPidf11(c)))  return getPidfdf11(c);
        else if (fanId.equals(getPidf12(c)))  return getPidfdf12(c);
        else if (fanId.equals(getPidf13(c)))  return getPidfdf13(c);
        // This path also covers strings that are already PIDFDC or PIDFDF ids.
        return fanId;
    }

    // Uses the alternate placement only when that is enabled.
    public static String mapIfEnabled(Context c, String fanId) {
        // The flag is read on each call, so changing it affects the very next lookup. When it is
        // set, an empty or null id becomes null. When it is not set, the id is returned exactly as
        // passed.
        if (AdSdkHelper.useAltPlacementIds(c)) {
            String simplerId = mapToAltId(c, fanId);
            return simplerId;
        }
        return fanId;
    }
}
