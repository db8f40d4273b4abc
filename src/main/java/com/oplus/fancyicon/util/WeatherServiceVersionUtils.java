/*
 * Reports the installed version code of a package whose name Base64Util decodes once from
 * SERVICE_PACKAGE_KEY in the static initializer. getWeatherServiceVersionCode asks PackageManager
 * for that package and returns 0 when it is absent. isCommonWeatherServiceExist checks that the
 * code is at least 40700, the value of COMMON_VERSION_CODE, so a missing package yields false.
 */
package com.oplus.fancyicon.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeatherServiceVersionUtils {
    private static final int COMMON_VERSION_CODE = 40700;
    private static final String SERVICE_PACKAGE_KEY = "Y29tLmNvbG9yb3Mud2VhdGhlci5zZXJ2aWNl";
    private static final String TAG = "WeatherServiceVersionUtils";
    public static String mWeatherServicePkg = "";

    static {
        mWeatherServicePkg = Base64Util.decode(SERVICE_PACKAGE_KEY);
    }

    public static long getWeatherServiceVersionCode(Context context) {
        long versionCode;
        PackageManager packageManager = context.getPackageManager();
        try {
            versionCode = packageManager.getPackageInfo(mWeatherServicePkg, 0).versionCode;
            LogUtil.d(TAG, "serviceVersionCode" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(TAG, "No WeatherService");
            versionCode = 0;
        }
        return versionCode;
    }

    public static boolean isCommonWeatherServiceExist(Context context) {
        return getWeatherServiceVersionCode(context) >= 40700;
    }
}
