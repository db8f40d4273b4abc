// Stand-in for the phone maker's compat SDK version checks (com.oplus.compat.utils.util): the
// Android level from Build, the maker's OS version from its system property (absent elsewhere).
package com.oplus.compat.utils.util;

import android.os.Build;
import android.os.SystemProperties;

public class VersionUtils {
    public static boolean isS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** The maker's OS is version 12.0 or later; "V12.0" is how the property names it. */
    public static boolean isOsVersion12_0() {
        String version = SystemProperties.get("ro.build.version.oplusrom").replaceAll("[^0-9.]", "");
        try {
            return Float.parseFloat(version) >= 12.0f;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
