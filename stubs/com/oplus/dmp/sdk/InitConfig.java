// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served:
// the API versions the caller asks for.
package com.oplus.dmp.sdk;

public class InitConfig {
    public InitConfig(Object p0) {
    }

}
