/*
 * Shows a native ad in a caller's container by walking a fixed waterfall of four sources: a
 * NativeAdDisplayer tried with a CPM unit id and then a fill unit id, and Facebook NativeAd
 * objects looked up in a cache under a primary and a secondary key. Each public entry point loads
 * keys, unit ids and a snapshot name into shared fields (loadAdKeys, then loadAdStrings), reads
 * the mode from AdModePrefs to pick the order of sources, runs a show or resolve path, and then
 * calls refreshAds, which clears caches under those same fields. The resolve paths also return
 * which source won as an ADV_ status code, and showAdInContainer retries with a second
 * configuration when none did. The binder and displayer created last are kept in fields so
 * releaseAds can release them.
 */
package wonder.city.ads3;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

import wonder.city.res.AppResources;
import wonder.city.ads.AdModePrefs;
import wonder.city.ads.AdPlacement;
import wonder.city.ads.AdSwitchPrefs;
import wonder.city.ads.AdTagRegistry;
import wonder.city.ads.NativeAdLayouts;
import wonder.city.ads.NativeAdType;
import wonder.city.ads2.NativeAdLoader;
import wonder.city.ads2.SavedState;
import wonder.city.adcache.AdSnapshot;
import wonder.city.adcache.PlacementStrings;
import wonder.city.ad.cache.NativeAdManager;

public class AdPlacementManager {

    // Status codes returned by the resolve*Status methods
    private static final int ADV_NO_ADS = 0;
    /**
     * CPM codes mean the first source of a kind won (unitId1 or pidPrimary); FILL codes mean the
     * second did (unitId2 or pidSecondary).
     */
    private static final int ADV_FACEBOOK_CPM = 1;
    private static final int ADV_FACEBOOK_FILL = 2;
    private static final int ADV_GOOGLE_CPM = 3;
    private static final int ADV_GOOGLE_FILL = 4;
    
    /**
     * Holds the binder created by the most recent show or resolve call; a call can replace it with
     * a new one, and releaseAds releases only the instance held here.
     */
    private NativeAdViewBinder facebookAd;
    /**
     * Holds the displayer created last; some paths never create one (for example when a cached
     * primary ad binds first), so it may still hold an older instance or null.
     */
    private NativeAdDisplayer googleAd;
    
    /**
     * Written by each entry point from AdModePrefs, or from the placement config in
     * showAdInContainer; dispatch reads the mode again through showAdWithType or the shorter
     * resolveAdStatus.
     */
    private int adType;
    /**
     * Holds the raw id from PlacementStrings at first and the resolved id once loadAdKeys runs;
     * refreshAds clears caches under whatever value it holds last.
     */
    private String primaryKey;
    private String secondaryKey;
    /**
     * Package-qualified name from AdSnapshot.appendPackageName; only the bindAd calls in the show
     * paths read it.
     */
    private String snapshotFile;
    private String unitIdCpm;
    private String unitIdFill;
    /**
     * Namespaced by SavedState and passed as the placement name to every showNativeAd call;
     * showAdInContainer does not set it, so it keeps the value from any earlier entry point call.
     */
    private String placementKey;

    /**
     * Mapping runs before resolving, so with the switch on, resolveDisplayValue sees the mapped
     * id, not the raw one. snapshotFile is later read by the bindAd paths.
     * Callers that use the resolve*Status paths pass a null suffix because bindToGroup takes no
     * snapshot.
     */
    private void loadAdKeys(Context context, String pidc, String pidf, String suffix) {
        // With the switch off, the raw ids go straight to resolveDisplayValue unmapped.
        if (AdSwitchPrefs.loadEnabled(context)) {
            pidc = PlacementStrings.mapIfEnabled(context, pidc);
            pidf = PlacementStrings.mapIfEnabled(context, pidf);
        }
        primaryKey = PlacementStrings.resolveDisplayValue(context, pidc);
        secondaryKey = PlacementStrings.resolveDisplayValue(context, pidf);
        // Computed even when the suffix is null; the resolve paths never read it.
        snapshotFile = AdSnapshot.appendPackageName(context, suffix);
    }
    
    /**
     * Turns string resource ids into unit id strings; Context.getString throws
     * Resources.NotFoundException if an id has no string resource.
     */
    private void loadAdStrings(Context context, int cpmResId, int fillResId,
                               String prefsKey) {
        unitIdCpm = context.getString(cpmResId);
        unitIdFill = context.getString(fillResId);
        placementKey = SavedState.namespacedName(context, prefsKey);
    }
    
    // adType is the mode value read from AdModePrefs
    private void showAdByType(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary,
                             String pidSecondary, String snapshotFile, int insId, int contentId,
                             String unitId1, String unitId2, String placementName, int adType) {
        // Modes 4900, 4660, 12610 and 12580 each pick one order of sources; any other value takes
        // the same path as 4660, so an unset or unknown mode still shows an ad.
        if (adType == 4900) {
            showAdAlternate(activity, parent, waterfall, pidPrimary, pidSecondary, snapshotFile,
                    insId, contentId, unitId1, unitId2, placementName);
        } else if (adType == 4660) {
            showAdGoogleFirst(activity, parent, waterfall, pidPrimary, pidSecondary, snapshotFile,
                    insId, contentId, unitId1, unitId2, placementName);
        } else if (adType == 12610) {
            showAdFacebookFirst(activity, parent, waterfall, pidPrimary, pidSecondary, snapshotFile,
                    insId, contentId, unitId1, unitId2, placementName);
        } else if (adType == 12580) {
            showAdFacebookOnly(activity, parent, waterfall, pidPrimary, pidSecondary, snapshotFile,
                    insId, contentId, unitId1, unitId2, placementName);
        } else {
            showAdGoogleFirst(activity, parent, waterfall, pidPrimary, pidSecondary, snapshotFile,
                    insId, contentId, unitId1, unitId2, placementName);
        }
    }
    
    private void showAdWithType(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary,
                               String pidSecondary, String snapshotFile, int insId, int contentId,
                               String unitId1, String unitId2, String placementName) {
        // Stores the mode in the field before dispatch, so it reflects the latest AdModePrefs
        // value rather than any earlier one.
        adType = AdModePrefs.getAdMode(activity);
        showAdByType(activity, parent, waterfall, pidPrimary, pidSecondary, snapshotFile,
                insId, contentId, unitId1, unitId2, placementName, adType);
    }

    /**
     * Order of attempts: displayer with unitId1, cached ad under pidPrimary, displayer with
     * unitId2, cached ad under pidSecondary; parent is hidden only when all four fail.
     */
    private void showAdFacebookFirst(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary, String pidSecondary, String snapshotFile, int insId, int contentId, String unitId1, String unitId2, String placementName) {
        Context context = activity.getApplicationContext();
        googleAd = new NativeAdDisplayer();
        boolean googleSuccess = googleAd.showNativeAd(context, parent, insId, contentId, unitId1, placementName);
        if (googleSuccess) {
            // The displayer reported success, so the waterfall view that holds the cached ad is
            // hidden.
            waterfall.setVisibility(View.GONE);
        } else {
            facebookAd = new NativeAdViewBinder(waterfall);
            // A null result means nothing is cached under this key, and the code moves on to the
            // next source.
            NativeAd nativeAd = facebookAd.getCachedAd(context, pidPrimary);
            if (nativeAd != null) {
                waterfall.setVisibility(View.VISIBLE);
                facebookAd.bindAd(context, nativeAd, snapshotFile);
                // Runs only after bindAd, so the cache entry is dropped once its ad has been
                // bound.
                trackAdKey(context, pidPrimary);
                return;
            }
            // Hidden before the next displayer attempt so an unbound waterfall is not left on
            // screen.
            waterfall.setVisibility(View.GONE);
            // A fresh displayer is created for the fill attempt, so googleAd ends up holding this
            // second instance.
            googleAd = new NativeAdDisplayer();
            boolean googleFill = googleAd.showNativeAd(context, parent, insId, contentId, unitId2, placementName);
            if (!googleFill) {
                NativeAd nativeAd2 = facebookAd.getCachedAd(context, pidSecondary);
                if (nativeAd2 == null) {
                    parent.setVisibility(View.GONE);
                } else {
                    waterfall.setVisibility(View.VISIBLE);
                    facebookAd.bindAd(context, nativeAd2, snapshotFile);
                    trackAdKey(context, pidSecondary);
                }
            }
        }
    }

    /**
     * Order of attempts: cached ad under pidPrimary, cached ad under pidSecondary, displayer with
     * unitId1, then the same displayer with unitId2; parent is hidden only when all four fail.
     */
    private void showAdGoogleFirst(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary, String pidSecondary, String snapshotFile, int insId, int contentId, String unitId1, String unitId2, String placementName) {
        Context context = activity.getApplicationContext();
        facebookAd = new NativeAdViewBinder(waterfall);
        NativeAd nativeAd = facebookAd.getCachedAd(context, pidPrimary);
        if (nativeAd != null) {
            waterfall.setVisibility(View.VISIBLE);
            facebookAd.bindAd(context, nativeAd, snapshotFile);
            trackAdKey(context, pidPrimary);
        } else {
            NativeAd nativeAd2 = facebookAd.getCachedAd(context, pidSecondary);
            if (nativeAd2 != null) {
                waterfall.setVisibility(View.VISIBLE);
                facebookAd.bindAd(context, nativeAd2, snapshotFile);
                trackAdKey(context, pidSecondary);
                return;
            }
            // Reached only when neither cache key had an ad, so the waterfall stays hidden for
            // both displayer attempts.
            waterfall.setVisibility(View.GONE);
            googleAd = new NativeAdDisplayer();
            boolean googleSuccess = googleAd.showNativeAd(context, parent, insId, contentId, unitId1, placementName);
            if (googleSuccess) {
                return;
            }
            // The same googleAd instance is reused for the fill unit.
            boolean googleFill = googleAd.showNativeAd(context, parent, insId, contentId, unitId2, placementName);
            if (!googleFill) {
                parent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order of attempts: displayer with unitId1, cached ad under pidPrimary, cached ad under
     * pidSecondary, then a new displayer with unitId2.
     */
    private void showAdFacebookOnly(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary, String pidSecondary, String snapshotFile, int insId, int contentId, String unitId1, String unitId2, String placementName) {
        Context context = activity.getApplicationContext();
        googleAd = new NativeAdDisplayer();
        boolean googleSuccess = googleAd.showNativeAd(context, parent, insId, contentId, unitId1, placementName);
        if (googleSuccess) {
            waterfall.setVisibility(View.GONE);
        } else {
            facebookAd = new NativeAdViewBinder(waterfall);
            NativeAd nativeAd = facebookAd.getCachedAd(context, pidPrimary);
            if (nativeAd != null) {
                waterfall.setVisibility(View.VISIBLE);
                facebookAd.bindAd(context, nativeAd, snapshotFile);
                trackAdKey(context, pidPrimary);
                return;
            }
            NativeAd nativeAd2 = facebookAd.getCachedAd(context, pidSecondary);
            if (nativeAd2 != null) {
                waterfall.setVisibility(View.VISIBLE);
                facebookAd.bindAd(context, nativeAd2, snapshotFile);
                trackAdKey(context, pidSecondary);
                return;
            }
            waterfall.setVisibility(View.GONE);
            googleAd = new NativeAdDisplayer();
            boolean googleFill = googleAd.showNativeAd(context, parent, insId, contentId, unitId2, placementName);
            if (!googleFill) {
                parent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order of attempts: cached ad under pidPrimary, displayer with unitId1, cached ad under
     * pidSecondary, then the same displayer with unitId2.
     */
    private void showAdAlternate(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary, String pidSecondary, String snapshotFile, int insId, int contentId, String unitId1, String unitId2, String placementName) {
        Context context = activity.getApplicationContext();
        facebookAd = new NativeAdViewBinder(waterfall);
        NativeAd nativeAd = facebookAd.getCachedAd(context, pidPrimary);
        if (nativeAd != null) {
            // Waterfall is null-checked here but used directly in the later secondary-ad branch.
            if (waterfall != null) {
                waterfall.setVisibility(View.VISIBLE);
            }
            facebookAd.bindAd(context, nativeAd, snapshotFile);
            trackAdKey(context, pidPrimary);
        } else {
            if (waterfall != null) {
                waterfall.setVisibility(View.GONE);
            }
            googleAd = new NativeAdDisplayer();
            boolean googleSuccess = googleAd.showNativeAd(context, parent, insId, contentId, unitId1, placementName);
            if (!googleSuccess) {
                NativeAd nativeAd2 = facebookAd.getCachedAd(context, pidSecondary);
                if (nativeAd2 != null) {
                    waterfall.setVisibility(View.VISIBLE);
                    facebookAd.bindAd(context, nativeAd2, snapshotFile);
                    trackAdKey(context, pidSecondary);
                } else {
                    // The fill request reuses the googleAd created for unitId1.
                    boolean googleFill = googleAd.showNativeAd(context, parent, insId, contentId, unitId2, placementName);
                    if (!googleFill) {
                        parent.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    
    /**
     * Same mode-to-path mapping as showAdByType, but these paths bind through bindToGroup, take no
     * snapshot name and return an ADV_ status code.
     */
    private int resolveAdStatus(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary,
                               String pidSecondary, int insId, int contentId,
                               String unitId1, String unitId2, String placementName, int adType) {
        switch (adType) {
            case 4900:
                return resolveAlternateStatus(activity, parent, waterfall, pidPrimary, pidSecondary,
                        insId, contentId, unitId1, unitId2, placementName);
            case 4660:
                return resolveGoogleFirstStatus(activity, parent, waterfall, pidPrimary, pidSecondary,
                        insId, contentId, unitId1, unitId2, placementName);
            case 12610:
                return resolveFacebookFirstStatus(activity, parent, waterfall, pidPrimary, pidSecondary,
                        insId, contentId, unitId1, unitId2, placementName);
            case 12580:
                return resolveFacebookOnlyStatus(activity, parent, waterfall, pidPrimary, pidSecondary,
                        insId, contentId, unitId1, unitId2, placementName);
            default:
                return resolveGoogleFirstStatus(activity, parent, waterfall, pidPrimary, pidSecondary,
                        insId, contentId, unitId1, unitId2, placementName);
        }
    }
    
    private int resolveAdStatus(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary,
                               String pidSecondary, int insId, int contentId,
                               String unitId1, String unitId2, String placementName) {
        // Overwrites the field with the current AdModePrefs mode before dispatching, replacing any
        // value a caller stored in it.
        adType = AdModePrefs.getAdMode(activity);
        return resolveAdStatus(activity, parent, waterfall, pidPrimary, pidSecondary, insId,
                contentId, unitId1, unitId2, placementName, adType);
    }

    /**
     * Same order as showAdFacebookFirst. Example: unitId1 fails, no ad under pidPrimary, unitId2
     * succeeds, so the result is ADV_GOOGLE_FILL (4) and pidSecondary is never checked.
     */
    private int resolveFacebookFirstStatus(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary, String pidSecondary, int insId, int contentId, String unitId1, String unitId2, String placementName) {
        Context context = activity.getApplicationContext();
        // Only a starting value; every branch below assigns the code it ends on before returning.
        int result = ADV_GOOGLE_FILL;
        googleAd = new NativeAdDisplayer();
        boolean googleSuccess = googleAd.showNativeAd(context, parent, insId, contentId, unitId1, placementName);
        if (googleSuccess) {
            waterfall.setVisibility(View.GONE);
            result = ADV_GOOGLE_CPM;
        } else {
            facebookAd = new NativeAdViewBinder(waterfall);
            NativeAd nativeAd = facebookAd.getCachedAd(context, pidPrimary);
            if (nativeAd != null) {
                waterfall.setVisibility(View.VISIBLE);
                facebookAd.bindToGroup(context, nativeAd);
                trackAdKey(context, pidPrimary);
                result = ADV_FACEBOOK_CPM;
                return result;
            }
            waterfall.setVisibility(View.GONE);
            // The fill request reuses the googleAd from the unitId1 attempt.
            boolean googleFill = googleAd.showNativeAd(context, parent, insId, contentId, unitId2, placementName);
            if (!googleFill) {
                NativeAd nativeAd2 = facebookAd.getCachedAd(context, pidSecondary);
                if (nativeAd2 == null) {
                    // Every source failed, so the whole container is hidden and ADV_NO_ADS (0)
                    // returned.
                    parent.setVisibility(View.GONE);
                    result = ADV_NO_ADS;
                } else {
                    waterfall.setVisibility(View.VISIBLE);
                    facebookAd.bindToGroup(context, nativeAd2);
                    trackAdKey(context, pidSecondary);
                    result = ADV_FACEBOOK_FILL;
                }
            } else {
                result = ADV_GOOGLE_FILL;
            }
        }
        return result;
    }

    /**
     * Same order as showAdGoogleFirst. Example: no cached ad under either key, unitId1 fails and
     * unitId2 succeeds, giving ADV_GOOGLE_FILL; if unitId2 also fails, parent is hidden and 0 is
     * returned.
     */
    private int resolveGoogleFirstStatus(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary, String pidSecondary, int insId, int contentId, String unitId1, String unitId2, String placementName) {
        Context context = activity.getApplicationContext();
        int result = ADV_GOOGLE_FILL;
        facebookAd = new NativeAdViewBinder(waterfall);
        NativeAd nativeAd = facebookAd.getCachedAd(context, pidPrimary);
        if (nativeAd != null) {
            waterfall.setVisibility(View.VISIBLE);
            facebookAd.bindToGroup(context, nativeAd);
            trackAdKey(context, pidPrimary);
            result = ADV_FACEBOOK_CPM;
        } else {
            NativeAd nativeAd2 = facebookAd.getCachedAd(context, pidSecondary);
            if (nativeAd2 != null) {
                waterfall.setVisibility(View.VISIBLE);
                facebookAd.bindToGroup(context, nativeAd2);
                trackAdKey(context, pidSecondary);
                result = ADV_FACEBOOK_FILL;
                return result;
            }
            waterfall.setVisibility(View.GONE);
            googleAd = new NativeAdDisplayer();
            boolean googleSuccess = googleAd.showNativeAd(context, parent, insId, contentId, unitId1, placementName);
            if (googleSuccess) {
                result = ADV_GOOGLE_CPM;
                return result;
            }
            boolean googleFill = googleAd.showNativeAd(context, parent, insId, contentId, unitId2, placementName);
            if (googleFill) {
                result = ADV_GOOGLE_FILL;
            } else {
                result = ADV_NO_ADS;
                parent.setVisibility(View.GONE);
            }
        }
        return result;
    }

    /**
     * Same order as showAdFacebookOnly; the unitId2 attempt reuses the displayer created for
     * unitId1.
     */
    private int resolveFacebookOnlyStatus(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary, String pidSecondary, int insId, int contentId, String unitId1, String unitId2, String placementName) {
        Context context = activity.getApplicationContext();
        int result = ADV_GOOGLE_FILL;
        googleAd = new NativeAdDisplayer();
        boolean googleSuccess = googleAd.showNativeAd(context, parent, insId, contentId, unitId1, placementName);
        if (googleSuccess) {
            waterfall.setVisibility(View.GONE);
            result = ADV_GOOGLE_CPM;
        } else {
            facebookAd = new NativeAdViewBinder(waterfall);
            NativeAd nativeAd = facebookAd.getCachedAd(context, pidPrimary);
            if (nativeAd != null) {
                waterfall.setVisibility(View.VISIBLE);
                facebookAd.bindToGroup(context, nativeAd);
                trackAdKey(context, pidPrimary);
                result = ADV_FACEBOOK_CPM;
                return result;
            }
            NativeAd nativeAd2 = facebookAd.getCachedAd(context, pidSecondary);
            if (nativeAd2 != null) {
                waterfall.setVisibility(View.VISIBLE);
                facebookAd.bindToGroup(context, nativeAd2);
                trackAdKey(context, pidSecondary);
                result = ADV_FACEBOOK_FILL;
                return result;
            }
            // Both cache keys were empty, so the waterfall is hidden before the last displayer
            // attempt.
            waterfall.setVisibility(View.GONE);
            boolean googleFill = googleAd.showNativeAd(context, parent, insId, contentId, unitId2, placementName);
            if (googleFill) {
                result = ADV_GOOGLE_FILL;
            } else {
                result = ADV_NO_ADS;
                parent.setVisibility(View.GONE);
            }
        }
        return result;
    }

    /**
     * Same order as showAdAlternate. Example: no ad under pidPrimary, unitId1 fails, an ad is
     * cached under pidSecondary, so it binds and ADV_FACEBOOK_FILL (2) is returned without trying
     * unitId2.
     */
    private int resolveAlternateStatus(Activity activity, ViewGroup parent, ViewGroup waterfall, String pidPrimary, String pidSecondary, int insId, int contentId, String unitId1, String unitId2, String placementName) {
        Context context = activity.getApplicationContext();
        int result = ADV_GOOGLE_FILL;
        facebookAd = new NativeAdViewBinder(waterfall);
        NativeAd nativeAd = facebookAd.getCachedAd(context, pidPrimary);
        if (nativeAd != null) {
            waterfall.setVisibility(View.VISIBLE);
            facebookAd.bindToGroup(context, nativeAd);
            trackAdKey(context, pidPrimary);
            result = ADV_FACEBOOK_CPM;
        } else {
            waterfall.setVisibility(View.GONE);
            googleAd = new NativeAdDisplayer();
            boolean googleSuccess = googleAd.showNativeAd(context, parent, insId, contentId, unitId1, placementName);
            if (googleSuccess) {
                result = ADV_GOOGLE_CPM;
                return result;
            }
            NativeAd nativeAd2 = facebookAd.getCachedAd(context, pidSecondary);
            if (nativeAd2 != null) {
                waterfall.setVisibility(View.VISIBLE);
                facebookAd.bindToGroup(context, nativeAd2);
                trackAdKey(context, pidSecondary);
                result = ADV_FACEBOOK_FILL;
                return result;
            }
            waterfall.setVisibility(View.GONE);
            boolean googleFill = googleAd.showNativeAd(context, parent, insId, contentId, unitId2, placementName);
            if (googleFill) {
                result = ADV_GOOGLE_FILL;
            } else {
                result = ADV_NO_ADS;
                parent.setVisibility(View.GONE);
            }
        }
        return result;
    }

    /**
     * Passes the key through resolveDisplayValue and drops the NativeAdManager entry under the
     * result; callers run it right after a cached ad is bound.
     */
    private void trackAdKey(Context context, String source) {
        String key = PlacementStrings.resolveDisplayValue(context, source);
        NativeAdManager.remove(key);
    }
    
    /**
     * Uses the id pair 3 from PlacementStrings, the common container ids, the "fadcra_2017"
     * snapshot suffix and the "gadcra" prefs key, then runs a show path with snapshot.
     */
    public void showCommonAd(Activity activity, ViewGroup parent, ViewGroup waterfall) {
        adType = AdModePrefs.getAdMode(activity);
        Context context = activity.getApplicationContext();
        // These raw ids are overwritten with resolved ones inside loadAdKeys before any path uses
        // them.
        primaryKey = PlacementStrings.getPidc3(activity);
        secondaryKey = PlacementStrings.getPidf3(activity);
        loadAdKeys(context, primaryKey, secondaryKey, "fadcra_2017");
        int insId = AppResources.AdContainerIds.adv_ins_common_ad_container;
        int contentId = AppResources.AdContainerIds.adv_c_common_ad_container;
        loadAdStrings(context, AppResources.AdUnitIds.UnitADId3_CPM,
                AppResources.AdUnitIds.UnitADId3_Fill, "gadcra");
        showAdWithType(activity, parent, waterfall, primaryKey, secondaryKey, snapshotFile, insId, contentId,
                unitIdCpm, unitIdFill, placementKey);
        // refreshAds reads the fields loaded above, so it must follow the show call on the same
        // instance to clear this placement's entries.
        refreshAds();
    }
    
    /**
     * Shared by the screen and no-frame placements: id pair 2, "fadfnca_2017" snapshot suffix and
     * "gadfnca" prefs key, with the container ids supplied by the caller.
     */
    private void showAdWithSizes(Activity activity, ViewGroup parent, ViewGroup waterfall, int insId, int contentId) {
        adType = AdModePrefs.getAdMode(activity);
        Context context = activity.getApplicationContext();
        primaryKey = PlacementStrings.getPidc2(activity);
        secondaryKey = PlacementStrings.getPidf2(activity);
        loadAdKeys(context, primaryKey, secondaryKey, "fadfnca_2017");
        loadAdStrings(context, AppResources.AdUnitIds.UnitADId2_CPM,
                AppResources.AdUnitIds.UnitADId2_Fill, "gadfnca");
        showAdWithType(activity, parent, waterfall, primaryKey, secondaryKey, snapshotFile, insId, contentId,
                unitIdCpm, unitIdFill, placementKey);
        refreshAds();
    }
    
    /**
     * Screen container ids over the id pair 2 setup in showAdWithSizes.
     */
    public void showScreenAd(Activity activity, ViewGroup parent, ViewGroup waterfall) {
        showAdWithSizes(activity, parent, waterfall, AppResources.AdContainerIds.adv_ins_screen_ad,
                AppResources.AdContainerIds.adv_c_screen_ad);
    }

    /**
     * No-frame container ids over the id pair 2 setup in showAdWithSizes.
     */
    public void showNoFrameAd(Activity activity, ViewGroup parent, ViewGroup waterfall) {
        showAdWithSizes(activity, parent, waterfall, AppResources.AdContainerIds.adv_ins_ad_container_no_frame,
                AppResources.AdContainerIds.adv_c_ad_container_no_frame);
    }

    /**
     * This placement goes through resolveAdStatus, which binds without a snapshot, so the suffix
     * is null. The returned status is not used.
     */
    public void showSmallScreenAd(Activity activity, ViewGroup parent, ViewGroup waterfall) {
        adType = AdModePrefs.getAdMode(activity);
        Context context = activity.getApplicationContext();
        primaryKey = PlacementStrings.getPidc11(activity);
        secondaryKey = PlacementStrings.getPidf11(activity);
        loadAdKeys(context, primaryKey, secondaryKey, null);
        int insId = AppResources.AdContainerIds.adv_ins_screen_ad;
        int contentId = AppResources.AdContainerIds.adv_c_screen_ad;
        loadAdStrings(context, AppResources.AdUnitIds.UnitADId11_CPM,
                AppResources.AdUnitIds.UnitADId11_Fill, "gadbs");
        resolveAdStatus(activity, parent, waterfall, primaryKey, secondaryKey, insId, contentId,
                unitIdCpm, unitIdFill, placementKey);
        refreshAds();
    }

    /**
     * Uses id pair 6 with the common container ids and the "gadcc" prefs key; like
     * showSmallScreenAd it goes through resolveAdStatus and ignores the status.
     */
    public void showContentAd(Activity activity, ViewGroup parent, ViewGroup waterfall) {
        adType = AdModePrefs.getAdMode(activity);
        Context context = activity.getApplicationContext();
        primaryKey = PlacementStrings.getPidc6(activity);
        secondaryKey = PlacementStrings.getPidf6(activity);
        loadAdKeys(context, primaryKey, secondaryKey, null);
        int insId = AppResources.AdContainerIds.adv_ins_common_ad_container;
        int contentId = AppResources.AdContainerIds.adv_c_common_ad_container;
        loadAdStrings(context, AppResources.AdUnitIds.UnitADId6_CPM,
                AppResources.AdUnitIds.UnitADId6_Fill, "gadcc");
        resolveAdStatus(activity, parent, waterfall, primaryKey, secondaryKey, insId, contentId,
                unitIdCpm, unitIdFill, placementKey);
        refreshAds();
    }
    
    /**
     * Shared by the IU placements. Unit ids come from UnitADId10 and the snapshot file from the
     * "fadiu_2017" suffix.
     */
    private void showIuAd(Activity activity, ViewGroup parent, ViewGroup waterfall, int insId, int contentId) {
        adType = AdModePrefs.getAdMode(activity);
        Context context = activity.getApplicationContext();
        primaryKey = PlacementStrings.getPidc10(activity);
        secondaryKey = PlacementStrings.getPidf10(activity);
        loadAdKeys(context, primaryKey, secondaryKey, "fadiu_2017");
        loadAdStrings(context, AppResources.AdUnitIds.UnitADId10_CPM,
                AppResources.AdUnitIds.UnitADId10_Fill, "gadiu");
        showAdWithType(activity, parent, waterfall, primaryKey, secondaryKey, snapshotFile, insId, contentId,
                unitIdCpm, unitIdFill, placementKey);
        refreshAds();
    }
    
    /**
     * Screen container ids over the id pair 10 setup in showIuAd.
     */
    public void showScreenAdOnly(Activity activity, ViewGroup parent, ViewGroup waterfall) {
        showIuAd(activity, parent, waterfall, AppResources.AdContainerIds.adv_ins_screen_ad,
                AppResources.AdContainerIds.adv_c_screen_ad);
    }
    
    /**
     * Defaults the layout type to Native_Common.
     */
    public int showAdInContainer(Activity activity, ViewGroup parent, int configId) {
        return showAdInContainer(activity, parent, configId, NativeAdType.Native_Common);
    }
    
    /**
     * The adType parameter is the NativeAdType used for the layouts; this.adType is the int field,
     * filled here from config.sourceId.
     */
    public int showAdInContainer(Activity activity, ViewGroup parent, int configId, NativeAdType adType) {
        Context context = activity.getApplicationContext();
        // Unit ids and pids come straight from the AdPlacement config, so loadAdKeys and
        // loadAdStrings are not run on this path.
        AdPlacement config = new AdPlacement(context, configId);
        this.adType = config.sourceId;
        this.primaryKey = config.cpmPid;
        this.secondaryKey = config.fillPid;
        unitIdCpm = config.cpmUnitId;
        unitIdFill = config.fillUnitId;
        
        NativeAdLayouts layouts = new NativeAdLayouts(adType);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's own layout_* attributes are not turned into
        // LayoutParams; addView below gives it default ones.
        ViewGroup waterfall = (ViewGroup) inflater.inflate(layouts.wcLayoutRes, null);
        // Clears whatever the parent held before, so repeated calls do not stack waterfall views.
        parent.removeAllViews();
        parent.addView(waterfall);
        
        int status = resolveAdStatus(activity, parent, waterfall, primaryKey, secondaryKey,
                layouts.insLayoutRes, layouts.contentLayoutRes, unitIdCpm, unitIdFill, placementKey);
        refreshAds();
        
        // Nothing showed, so a second pass runs over configuration 15 with the same views and
        // layouts.
        if (status == ADV_NO_ADS) {
            AdPlacement fallbackConfig = new AdPlacement(context, 15);
            this.adType = fallbackConfig.sourceId;
            this.primaryKey = fallbackConfig.cpmPid;
            this.secondaryKey = fallbackConfig.fillPid;
            unitIdCpm = fallbackConfig.cpmUnitId;
            unitIdFill = fallbackConfig.fillUnitId;
            
            // The failed pass set parent to GONE; it is made visible again so the second pass can
            // show an ad in it.
            parent.setVisibility(View.VISIBLE);
            status = resolveAdStatus(activity, parent, waterfall, primaryKey, secondaryKey,
                    layouts.insLayoutRes, layouts.contentLayoutRes, unitIdCpm, unitIdFill, placementKey);
            // Runs only after a failed first pass, whatever the second pass returns.
            AdRequestController.preloadAds(context);
        }
        
        // Final visibility follows the last status: a second ADV_NO_ADS leaves the container
        // hidden, any other code shows it.
        parent.setVisibility(status == ADV_NO_ADS ? View.GONE : View.VISIBLE);
        return status;
    }
    
    /**
     * Clears tags, cached unit-id pairs and native cache entries under the current key and unit id
     * fields, so it clears only the placement loaded last on this instance.
     */
    public void refreshAds() {
        AdTagRegistry.removeTags(primaryKey, secondaryKey, unitIdCpm, unitIdFill);
        NativeAdLoader.removeCachedPair(unitIdCpm, unitIdFill);
        NativeAdManager.removeAll(primaryKey, secondaryKey);
    }
    
    /**
     * Null checks are needed because a path may never create a binder or displayer, for example
     * showAdGoogleFirst when a cached primary ad binds first and no displayer is made.
     */
    public void releaseAds() {
        if (facebookAd != null) {
            facebookAd.release();
        }
        if (googleAd != null) {
            googleAd.release();
        }
    }
}
