// Stand-in for the phone maker's UI widget library (not served): the maker's OS version. This
// machine runs no maker OS, so its version code is 0.
package com.garberex.appcompat.version;

import android.os.Build;

public class COUIVersionUtil {
    private static final int OS_VERSION_CODE = 0;

    /** The maker's UI version, as the OS version code. */
    public static int b() {
        return getOSVersionCode();
    }

    public static int getOSVersionCode() {
        return OS_VERSION_CODE;
    }

    /** Whether the OS version code reaches osVersion and the platform reaches sdk. */
    public static boolean isAtLeast(int osVersion, int sdk) {
        return getOSVersionCode() >= osVersion && Build.VERSION.SDK_INT >= sdk;
    }
}
