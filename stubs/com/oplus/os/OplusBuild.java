// Stand-in for the phone maker's OS build information; without that OS the version is 0.
package com.oplus.os;

public class OplusBuild {
    private static final int OS_VERSION = 0;

    public static int getOplusOSVERSION() {
        return OS_VERSION;
    }

    public static OplusVersion getOplusVersion() {
        return new OplusVersion(OS_VERSION, null);
    }

    /**
     * The OS's SDK level and sub level; 0 without that OS, so every version gate stays closed. A test
     * may set SDK_VERSION as a device of that OS reports it.
     */
    public static class VERSION {
        public static int SDK_VERSION = 0;
        public static final int SDK_SUB_VERSION = 0;
        public static final int OPLUS_FEATURE_ANDROID_VERSION = 0;
    }
}
