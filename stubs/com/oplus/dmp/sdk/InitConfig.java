// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served:
// the API versions the caller asks for.
package com.oplus.dmp.sdk;

public class InitConfig {
    private final int[] mApiVersions;

    public InitConfig(int[] apiVersions) {
        mApiVersions = apiVersions;
    }

    /** The newest version asked for, 1 when none is. */
    int getApiVersion() {
        int version = 1;
        if (mApiVersions != null) {
            for (int v : mApiVersions) {
                version = Math.max(version, v);
            }
        }
        return version;
    }
}
