/*
 * Tells which product build the app is from its version name. Each is* method passes a code to
 * checkVersion, which compares that code with the second dot-separated segment of the name.
 */
package com.tortafen.account.utility;

import android.content.Context;

public class VersionHelper {

    // Expected value of the second segment of the app version name
    public static final String CAR_VERSION_NAME = "1";
    public static final String HYUNDAI_IONIQ_VERSION_NAME = "2";
    public static final String INTERFACE_VERSION_NAME = "3";
    public static final String PHONE_VERSION_NAME = "10";
    public static final String PANASONIC_VERSION_NAME = "11";

    public static final String PACKAGENAME_VELVERA = "com.tortafen.velvera";

    public static boolean isOBUCarDeviceVersion(Context context){
        return checkVersion(context, CAR_VERSION_NAME);
    }

    public static boolean isOBUPhoneVersion(Context context){
        return checkVersion(context, PHONE_VERSION_NAME);
    }

    public static boolean isPanasonicVersion(Context context) {
        return checkVersion(context, PANASONIC_VERSION_NAME);
    }

    public static boolean isInterfaceVersion(Context context){
        return checkVersion(context, INTERFACE_VERSION_NAME);
    }

    public static boolean isHyundaiIoniqVersion(Context context){
        return checkVersion(context, HYUNDAI_IONIQ_VERSION_NAME);
    }

    /**
     * For example, "2.10.3" splits into three segments, and "10" matches PHONE_VERSION_NAME. An
     * empty name or one with fewer than three segments, such as "2.10", gives false. The match is
     * an exact string comparison, so "01" does not match "1".
     */
    public static boolean checkVersion(Context context, String judgeVersionName){

        String versionName = com.tortafen.api.utility.UtilityApi.AppInfo.getAppVersionName(context);
        boolean checkVersion = false;

        if (com.tortafen.api.utility.UtilityApi.checkStringNotEmpty(versionName)){
            String[] splitVersion = versionName.split("\\.");
            if (splitVersion != null && splitVersion.length >= 3) {
                checkVersion = splitVersion[1].equals(judgeVersionName);
            }
        }

        return checkVersion;
    }

}
