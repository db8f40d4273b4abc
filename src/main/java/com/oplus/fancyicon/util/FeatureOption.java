/*
 * Caches three device flags that loadFeatureOption computes from a Context. Until it runs, all
 * three are false, so isExp returns true. A null context or package manager leaves the earlier
 * values unchanged.
 */
package com.oplus.fancyicon.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oplus.content.OplusFeatureConfigManager;

public class FeatureOption {
    private static final String TAG = "FeatureOption";
    private static final String FEATION_REGION = "persist.sys.oplus.region";
    private static final String FEATURE_RESOLUTION_SWITCH =
            "oplus.software.display.resolution_switch_support";
    private static final String ICON_STYLE_DISABLE = "oplus.uxicons.disable.uxicons";
    private static boolean isChinese;
    private static boolean sIsSupportIconsStyle;
    private static boolean sIsSupportResolutionSwitch;


    public static boolean isSupportIconsStyle() {
        return sIsSupportIconsStyle;
    }

    public static boolean isSupportResolutionSwitch() {
        return sIsSupportResolutionSwitch;
    }
    public static boolean isChinese() {
        return isChinese;
    }

    public static boolean isExp() {
        return !isChinese;
    }

    /**
     * True only when both checks pass: the locale country is CN or TW, and the region system
     * property, which defaults to "CN", is CN or OC. Example: locale TW with region "IN" gives
     * false, and locale US with region CN also gives false.
     */
    private static boolean isChinaRegion(Context mContext) {
        String localeCountry = mContext.getResources().getConfiguration().locale.getCountry();
        boolean isLocalCN = true;
        if(!localeCountry.equals("CN") && !localeCountry.equals("TW")){
            isLocalCN = false;
        }
        String current_region=Utils.getSystemProperty(FEATION_REGION, "CN");
        boolean isSystemCN = current_region.equals("CN") || current_region.equals("OC");
        return isSystemCN && isLocalCN;
    }
    public static void loadFeatureOption(Context context) {
        if(context == null) {
            LogUtil.e(TAG, "loadFeatureOption, context is null!");
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            LogUtil.e(TAG, "loadFeatureOption, cannot get packageManager!");
            return;
        }
        isChinese = isChinaRegion(context);
        // Icon styles count as supported unless the package manager reports the disabling feature.
        sIsSupportIconsStyle = !packageManager.hasSystemFeature(ICON_STYLE_DISABLE);
        sIsSupportResolutionSwitch = OplusFeatureConfigManager.getInstance()
                .hasFeature(FEATURE_RESOLUTION_SWITCH);
        LogUtil.v(TAG, "loadFeatureOption, isChinese : "
                + isChinese + ", resolution: " + sIsSupportResolutionSwitch
                    +", package: " + context.getPackageName());
    }

}
