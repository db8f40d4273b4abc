// Stand-in for the phone maker's OS build information; without that OS the version is 0.
package com.oplus.os;

public class OplusBuild {
    private static final int OS_VERSION = 0;

    public static int getOplusOSVERSION() {
        return OS_VERSION;
    }
}
