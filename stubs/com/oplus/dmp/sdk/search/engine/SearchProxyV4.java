// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served:
// searches of a client; without the service a search finds nothing.
package com.oplus.dmp.sdk.search.engine;

public class SearchProxyV4 {
    public CustomCursor search(StandardSearchRequest request) {
        return null;
    }
}
