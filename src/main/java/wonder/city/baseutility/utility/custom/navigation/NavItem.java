package wonder.city.baseutility.utility.custom.navigation;

/**
 * One navigation row. showRedDot and switchOn start as false; NavAdapter draws switchOn only for
 * SmartCharger, ChargeReportSetting and AutoOptimize.
 */
public class NavItem {
    public NavFeature feature;
    public int titleRes;
    public int iconRes;
    public boolean showRedDot;
    public boolean switchOn; // The open status, only used for features with switch button, such as battery charge setting.

    public NavItem(NavFeature feature, int titleRes, int iconRes) {
        this.feature = feature;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public NavItem(NavFeature feature, int titleRes, int iconRes, boolean showRedDot) {
        this(feature, titleRes, iconRes);
        this.showRedDot = showRedDot;
    }
}
