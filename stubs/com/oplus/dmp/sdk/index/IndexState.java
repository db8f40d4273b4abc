// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served:
// the states of an index.
package com.oplus.dmp.sdk.index;

public enum IndexState {
    INDEX_STATE_UNKNOWN, INDEX_STATE_OK
}
