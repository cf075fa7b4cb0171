/*
 * Identifies each navigation entry. NavAdapter treats Feature_Divider as a disabled separator, and
 * shows a switch only for Feature_SmartCharger, Feature_ChargeReportSetting and
 * Feature_AutoOptimize.
 */
package wonder.city.baseutility.utility.custom.navigation;

public enum NavFeature {
    Feature_AntiVirus,
    Feature_AppLock,
    Feature_AppManager,
    Feature_AutoOptimize,
    Feature_BatterySaver,
    Feature_BigFileClean,
    Feature_CPUCooler,
    Feature_ChargeReportSetting,
    Feature_Clean_Notify,
    Feature_Divider,
    Feature_Feedback,
    Feature_GameBoost,
    Feature_JunkCleaner,
    Feature_Market,
    Feature_MemBoost,
    Feature_NotificationCleaner,
    Feature_Privacy,
    Feature_RateApp,
    Feature_Recommend,
    Feature_Setting,
    Feature_Share_Me,
    Feature_ShortCut,
    Feature_SmartCharger,
    Feature_Update,
    Feature_WifiBoost,
    Feature_WifiSecurity
}
