/*
 * Re-exports the app's generated resource ids as plain int constants grouped by kind, so the ad
 * code can look up strings, layouts, view ids, a drawable and an integer through these holders
 * instead of the generated R class. Every field is an id, not a resource value: callers still
 * resolve it through Resources, for example getString(AppResources.AdUnitIds.PIDC1), or inflate a
 * layout with it. The empty subclasses add no fields, and since static fields are inherited, a
 * constant reached through either class name is the same int.
 */
package wonder.city.res;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

/**
 * The ad code's names for the app's resource ids, taken from R. Several files know a group under
 * two names (AdUnitStrings, ViewIds, Drawables); those hand on to the first.
 */
public final class AppResources {
    /**
     * The outer class is never instantiated; only its nested holders and their static fields are
     * used.
     */
    private AppResources() {
    }

    /** Placement and unit ids and server addresses (R.string). */
    public static class AdUnitIds {
        /**
         * Each constant copies the R.string id of the same name, so a renamed or removed string
         * resource breaks compilation here rather than failing at runtime; the value must go
         * through getString or getText, never be shown as a number.
         */
        public static final int PIDC1 = R.string.PIDC1;
        public static final int PIDC2 = R.string.PIDC2;
        public static final int PIDC3 = R.string.PIDC3;
        public static final int PIDC4 = R.string.PIDC4;
        public static final int PIDC5 = R.string.PIDC5;
        public static final int PIDC6 = R.string.PIDC6;
        public static final int PIDC7 = R.string.PIDC7;
        public static final int PIDC8 = R.string.PIDC8;
        public static final int PIDC9 = R.string.PIDC9;
        public static final int PIDC10 = R.string.PIDC10;
        public static final int PIDC11 = R.string.PIDC11;
        public static final int PIDC12 = R.string.PIDC12;
        public static final int PIDC13 = R.string.PIDC13;
        /**
         * The numbers after PIDC skip values (13 jumps to 17, then 20), so these names cannot be
         * built in a loop over a range; each one has to be referenced by its field.
         */
        public static final int PIDC17 = R.string.PIDC17;
        public static final int PIDC20 = R.string.PIDC20;
        public static final int PIDC21 = R.string.PIDC21;
        public static final int PIDC22 = R.string.PIDC22;
        public static final int PIDC26 = R.string.PIDC26;
        public static final int PIDC28 = R.string.PIDC28;
        public static final int PIDC31 = R.string.PIDC31;
        public static final int PIDC35 = R.string.PIDC35;
        public static final int PIDC37 = R.string.PIDC37;
        public static final int PIDC38 = R.string.PIDC38;
        public static final int PIDC39 = R.string.PIDC39;
        /**
         * The PIDF group repeats the PIDC numbers except 17, which has no PIDF entry, so a PIDC
         * and a PIDF id with the same number form a pair for every number but that one.
         */
        public static final int PIDF1 = R.string.PIDF1;
        public static final int PIDF2 = R.string.PIDF2;
        public static final int PIDF3 = R.string.PIDF3;
        public static final int PIDF4 = R.string.PIDF4;
        public static final int PIDF5 = R.string.PIDF5;
        public static final int PIDF6 = R.string.PIDF6;
        public static final int PIDF7 = R.string.PIDF7;
        public static final int PIDF8 = R.string.PIDF8;
        public static final int PIDF9 = R.string.PIDF9;
        public static final int PIDF10 = R.string.PIDF10;
        public static final int PIDF11 = R.string.PIDF11;
        public static final int PIDF12 = R.string.PIDF12;
        public static final int PIDF13 = R.string.PIDF13;
        public static final int PIDF20 = R.string.PIDF20;
        public static final int PIDF21 = R.string.PIDF21;
        public static final int PIDF22 = R.string.PIDF22;
        public static final int PIDF26 = R.string.PIDF26;
        public static final int PIDF28 = R.string.PIDF28;
        public static final int PIDF31 = R.string.PIDF31;
        public static final int PIDF35 = R.string.PIDF35;
        public static final int PIDF37 = R.string.PIDF37;
        public static final int PIDF38 = R.string.PIDF38;
        public static final int PIDF39 = R.string.PIDF39;
        /**
         * PIDFDC and PIDFDF each cover only 1 to 13, with none of the higher numbers that PIDC and
         * PIDF carry, so a lookup by a number above 13 finds nothing in these two groups.
         */
        public static final int PIDFDC1 = R.string.PIDFDC1;
        public static final int PIDFDC2 = R.string.PIDFDC2;
        public static final int PIDFDC3 = R.string.PIDFDC3;
        public static final int PIDFDC4 = R.string.PIDFDC4;
        public static final int PIDFDC5 = R.string.PIDFDC5;
        public static final int PIDFDC6 = R.string.PIDFDC6;
        public static final int PIDFDC7 = R.string.PIDFDC7;
        public static final int PIDFDC8 = R.string.PIDFDC8;
        public static final int PIDFDC9 = R.string.PIDFDC9;
        public static final int PIDFDC10 = R.string.PIDFDC10;
        public static final int PIDFDC11 = R.string.PIDFDC11;
        public static final int PIDFDC12 = R.string.PIDFDC12;
        public static final int PIDFDC13 = R.string.PIDFDC13;
        public static final int PIDFDF1 = R.string.PIDFDF1;
        public static final int PIDFDF2 = R.string.PIDFDF2;
        public static final int PIDFDF3 = R.string.PIDFDF3;
        public static final int PIDFDF4 = R.string.PIDFDF4;
        public static final int PIDFDF5 = R.string.PIDFDF5;
        public static final int PIDFDF6 = R.string.PIDFDF6;
        public static final int PIDFDF7 = R.string.PIDFDF7;
        public static final int PIDFDF8 = R.string.PIDFDF8;
        public static final int PIDFDF9 = R.string.PIDFDF9;
        public static final int PIDFDF10 = R.string.PIDFDF10;
        public static final int PIDFDF11 = R.string.PIDFDF11;
        public static final int PIDFDF12 = R.string.PIDFDF12;
        public static final int PIDFDF13 = R.string.PIDFDF13;
        /**
         * UnitADId entries come as a _CPM and a _Fill id per number; the numbers present are 1 to
         * 4, 6, 9 to 13, 17, 19 to 22, 26, 28, 31, 35, 37, 38 and 39, a set that differs from PIDC
         * (no 5, 7 or 8 here, and 19 appears only here).
         */
        public static final int UnitADId1_CPM = R.string.UnitADId1_CPM;
        public static final int UnitADId1_Fill = R.string.UnitADId1_Fill;
        public static final int UnitADId2_CPM = R.string.UnitADId2_CPM;
        public static final int UnitADId2_Fill = R.string.UnitADId2_Fill;
        public static final int UnitADId3_CPM = R.string.UnitADId3_CPM;
        public static final int UnitADId3_Fill = R.string.UnitADId3_Fill;
        public static final int UnitADId4_CPM = R.string.UnitADId4_CPM;
        public static final int UnitADId4_Fill = R.string.UnitADId4_Fill;
        public static final int UnitADId6_CPM = R.string.UnitADId6_CPM;
        public static final int UnitADId6_Fill = R.string.UnitADId6_Fill;
        public static final int UnitADId9_CPM = R.string.UnitADId9_CPM;
        public static final int UnitADId9_Fill = R.string.UnitADId9_Fill;
        public static final int UnitADId10_CPM = R.string.UnitADId10_CPM;
        public static final int UnitADId10_Fill = R.string.UnitADId10_Fill;
        public static final int UnitADId11_CPM = R.string.UnitADId11_CPM;
        public static final int UnitADId11_Fill = R.string.UnitADId11_Fill;
        public static final int UnitADId12_CPM = R.string.UnitADId12_CPM;
        public static final int UnitADId12_Fill = R.string.UnitADId12_Fill;
        public static final int UnitADId13_CPM = R.string.UnitADId13_CPM;
        public static final int UnitADId13_Fill = R.string.UnitADId13_Fill;
        /**
         * Number 17 has a _CPM id but no _Fill id, so code that derives one name from the other
         * must treat 17 on its own.
         */
        public static final int UnitADId17_CPM = R.string.UnitADId17_CPM;
        public static final int UnitADId19_CPM = R.string.UnitADId19_CPM;
        public static final int UnitADId19_Fill = R.string.UnitADId19_Fill;
        public static final int UnitADId20_CPM = R.string.UnitADId20_CPM;
        public static final int UnitADId20_Fill = R.string.UnitADId20_Fill;
        public static final int UnitADId21_CPM = R.string.UnitADId21_CPM;
        public static final int UnitADId21_Fill = R.string.UnitADId21_Fill;
        public static final int UnitADId22_CPM = R.string.UnitADId22_CPM;
        public static final int UnitADId22_Fill = R.string.UnitADId22_Fill;
        public static final int UnitADId26_CPM = R.string.UnitADId26_CPM;
        public static final int UnitADId26_Fill = R.string.UnitADId26_Fill;
        public static final int UnitADId28_CPM = R.string.UnitADId28_CPM;
        public static final int UnitADId28_Fill = R.string.UnitADId28_Fill;
        public static final int UnitADId31_CPM = R.string.UnitADId31_CPM;
        public static final int UnitADId31_Fill = R.string.UnitADId31_Fill;
        public static final int UnitADId35_CPM = R.string.UnitADId35_CPM;
        public static final int UnitADId35_Fill = R.string.UnitADId35_Fill;
        public static final int UnitADId37_CPM = R.string.UnitADId37_CPM;
        public static final int UnitADId37_Fill = R.string.UnitADId37_Fill;
        public static final int UnitADId38_CPM = R.string.UnitADId38_CPM;
        public static final int UnitADId38_Fill = R.string.UnitADId38_Fill;
        public static final int UnitADId39_CPM = R.string.UnitADId39_CPM;
        public static final int UnitADId39_Fill = R.string.UnitADId39_Fill;
        /**
         * The wc_ ids come in numbered pairs (u1, u2) under three prefixes and stand apart from
         * the numbered groups above.
         */
        public static final int wc_dc_u1 = R.string.wc_dc_u1;
        public static final int wc_dc_u2 = R.string.wc_dc_u2;
        public static final int wc_pu1 = R.string.wc_pu1;
        public static final int wc_pu2 = R.string.wc_pu2;
        public static final int wc_ra_u1 = R.string.wc_ra_u1;
        public static final int wc_ra_u2 = R.string.wc_ra_u2;
    }

    /**
     * Adds nothing: AdUnitStrings.PIDC1 and AdUnitIds.PIDC1 compile to the same int. Declaring a
     * same-named field here would hide the inherited one and make the two names disagree, so new
     * ids belong in AdUnitIds.
     */
    public static class AdUnitStrings extends AdUnitIds {
    }

    /** Ad layouts (R.layout). */
    public static class AdContainerIds {
        /**
         * These are layout ids for inflation. The adv_c_ and adv_ins_ prefixes each cover the same
         * eight layouts (ad_container_auto_optimize, ad_container_no_frame, battery_ad_container,
         * common_ad_container and its shortbtn form, launch_ad, one_ad_container, screen_ad), so a
         * layout added under one prefix has no partner under the other until it is added there
         * too.
         */
        public static final int adv_c_ad_container_auto_optimize = R.layout.adv_c_ad_container_auto_optimize;
        public static final int adv_c_ad_container_no_frame = R.layout.adv_c_ad_container_no_frame;
        public static final int adv_c_battery_ad_container = R.layout.adv_c_battery_ad_container;
        public static final int adv_c_common_ad_container = R.layout.adv_c_common_ad_container;
        public static final int adv_c_common_ad_container_shortbtn = R.layout.adv_c_common_ad_container_shortbtn;
        public static final int adv_c_launch_ad = R.layout.adv_c_launch_ad;
        public static final int adv_c_one_ad_container = R.layout.adv_c_one_ad_container;
        public static final int adv_c_screen_ad = R.layout.adv_c_screen_ad;
        public static final int adv_ins_ad_container_auto_optimize = R.layout.adv_ins_ad_container_auto_optimize;
        public static final int adv_ins_ad_container_no_frame = R.layout.adv_ins_ad_container_no_frame;
        public static final int adv_ins_battery_ad_container = R.layout.adv_ins_battery_ad_container;
        public static final int adv_ins_common_ad_container = R.layout.adv_ins_common_ad_container;
        public static final int adv_ins_common_ad_container_shortbtn = R.layout.adv_ins_common_ad_container_shortbtn;
        public static final int adv_ins_launch_ad = R.layout.adv_ins_launch_ad;
        public static final int adv_ins_one_ad_container = R.layout.adv_ins_one_ad_container;
        public static final int adv_ins_screen_ad = R.layout.adv_ins_screen_ad;
        /**
         * The wc_ layouts do not follow the eight-name pattern of the two sets above; only some of
         * their suffixes, such as battery_ad_container and screen_ad, also appear there.
         */
        public static final int wc_battery_ad_container = R.layout.wc_battery_ad_container;
        public static final int wc_combine_common_ad_container_empty = R.layout.wc_combine_common_ad_container_empty;
        public static final int wc_fb_common_ad_mv_container = R.layout.wc_fb_common_ad_mv_container;
        public static final int wc_fb_common_ad_mv_shortbtn = R.layout.wc_fb_common_ad_mv_shortbtn;
        public static final int wc_fb_one_ad_container = R.layout.wc_fb_one_ad_container;
        public static final int wc_recommend_ad_container = R.layout.wc_recommend_ad_container;
        public static final int wc_screen_ad = R.layout.wc_screen_ad;
    }

    /** View ids inside the ad layouts (R.id). */
    public static class IdResources {
        /**
         * These R.id values only find views inside a layout that declares them; findViewById with
         * one of them on a view inflated from a layout lacking that id returns null, so callers
         * check before using the view.
         */
        public static final int ad_attr = R.id.ad_attr;
        public static final int ad_banner = R.id.ad_banner;
        public static final int ad_choice_container = R.id.ad_choice_container;
        public static final int ad_description = R.id.ad_description;
        public static final int ad_icon = R.id.ad_icon;
        public static final int ad_install = R.id.ad_install;
        public static final int ad_media = R.id.ad_media;
        public static final int ad_sponsored = R.id.ad_sponsored;
        public static final int ad_title = R.id.ad_title;
    }

    /**
     * Same pattern as AdUnitStrings: ViewIds.ad_title is the inherited IdResources.ad_title, and
     * both names stay equal as long as no field is redeclared here.
     */
    public static class ViewIds extends IdResources {
    }

    /** Drawables (R.drawable). */
    public static class DrawableResources {
        /**
         * Only one drawable is exported; the id goes to getDrawable or setImageResource, since the
         * int itself is not a drawable.
         */
        public static final int wc_dba = R.drawable.wc_dba;
    }

    /**
     * Inherits wc_dba, so Drawables.wc_dba and DrawableResources.wc_dba are one value.
     */
    public static class Drawables extends DrawableResources {
    }

    /** Integers (R.integer). */
    public static class Integers {
        /**
         * This is the id of an integer resource; its actual value comes from
         * getResources().getInteger(admodeExpireTime), and using the id itself as a time would
         * give an unrelated number.
         */
        public static final int admodeExpireTime = R.integer.admodeExpireTime;
    }
}
