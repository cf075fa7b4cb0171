/*
 * Resolves a numeric placement id into ad-unit strings read from app resources: a CPM unit id, a
 * fill unit id and a PID for each, plus the ad source to use. The constructor's switch is the
 * whole lookup table. The ids do not follow the resource numbers; for example, 1 reads the set
 * numbered 3 and 12 reads the set numbered 1. Callers read the public fields directly once
 * construction returns. A field stays null when its placement has no such unit.
 */
package wonder.city.ads;

import android.content.Context;
import android.util.Log;

import wonder.city.res.AppResources;

public class AdPlacement {

    /**
     * Log tag, used only for the invalid-placement message in the default branch.
     */
    private final String tag = AdPlacement.class.getSimpleName();
    /**
     * All four stay null unless the switch assigns them, so callers must check for null before
     * using a unit or PID.
     */
    public String cpmUnitId = null, fillUnitId = null, cpmPid = null, fillPid = null;
    /**
     * Zero means no source was given, and the constructor then replaces it with the stored ad
     * mode.
     */
    public int sourceId = 0;

    /**
     * Fills the unit fields from adId first and resolves sourceId last, so the fallback applies
     * even when adId is invalid. Example: new AdPlacement(ctx, 4, 0) reads the set numbered 6 for
     * all four fields and then takes sourceId from AdModePrefs, while a source of 2 would be kept
     * as is.
     */
    public AdPlacement(Context ctx, int adId, int source) {

        sourceId = source;

        switch (adId) {
            case 1: {
                // Each branch makes four ctx.getString lookups, and the CPM pair and fill pair of
                // a branch always share the same resource number.
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId3_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId3_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC3);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF3);
                break;
            }
            case 2: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId26_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId26_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC26);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF26);
                break;
            }
            case 3: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId11_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId11_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC11);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF11);
                break;
            }
            case 4: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId6_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId6_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC6);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF6);
                break;
            }
            case 5: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId28_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId28_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC28);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF28);
                break;
            }
            case 6: {
                // only a CPM unit exists for this placement
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId17_CPM);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC17);
                break;
            }
            // Ids 7 and 10 have no case and fall to the default branch, along with every id
            // outside the listed values.
            case 8: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId10_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId10_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC10);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF10);
                break;
            }
            case 9: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId9_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId9_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC9);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF9);
                break;
            }
            case 11: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId2_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId2_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC2);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF2);
                break;
            }
            case 12: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId1_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId1_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC1);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF1);
                break;
            }
            case 13: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId13_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId13_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC13);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF13);
                break;
            }
            case 14: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId12_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId12_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC12);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF12);
                break;
            }
            case 15: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId31_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId31_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC31);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF31);
                break;
            }
            case 16: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId35_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId35_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC35);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF35);
                break;
            }
            case 17: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId37_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId37_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC37);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF37);
                break;
            }
            case 18: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId38_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId38_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC38);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF38);
                break;
            }
            case 19: {
                cpmUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId39_CPM);
                fillUnitId = ctx.getString(AppResources.AdUnitIds.UnitADId39_Fill);
                cpmPid = ctx.getString(AppResources.AdUnitIds.PIDC39);
                fillPid = ctx.getString(AppResources.AdUnitIds.PIDF39);
                break;
            }
            // Unknown ids only log an error. The object is still built with all four unit fields
            // null, so the failure shows up later as missing units rather than as an exception.
            default:
                Log.e(tag, "The Native Placement is invalid:" + adId);
                break;
        }

        // The check runs after the switch, so any nonzero source passed in always wins over the
        // saved setting.
        if (sourceId == 0) {
            sourceId = AdModePrefs.getAdMode(ctx);
        }
    }

    /**
     * Always delegates with source 0, so placements made this way take their source from
     * AdModePrefs.getAdMode.
     */
    public AdPlacement(Context ctx, int placementId) {
        this(ctx, placementId, 0);
    }
}
