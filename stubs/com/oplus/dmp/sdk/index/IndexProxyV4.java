// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served:
// the index of a client; without the service its state stays unknown.
package com.oplus.dmp.sdk.index;

public class IndexProxyV4 {
    public IndexState getState() {
        return IndexState.INDEX_STATE_UNKNOWN;
    }
}
