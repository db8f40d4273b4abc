/*
 * Picks the index proxy class from the client's API version, checking the highest match first.
 */
package com.oplus.dmp.sdk.client;

import com.oplus.dmp.sdk.index.IndexProxy;
import com.oplus.dmp.sdk.index.IndexProxyV2;
import com.oplus.dmp.sdk.index.IndexProxyV4;

/**
 * Makes a client's index proxy of the newest version its API version allows.
 */
public class IndexProxyFactory {
    public IndexProxy create(String indexFullName, int apiVersion) {
        // For example, 3 gives IndexProxyV2, while 1, 0 or a negative version gives the base
        // IndexProxy.
        if (apiVersion >= 4) {
            return new IndexProxyV4(indexFullName);
        }
        if (apiVersion >= 2) {
            return new IndexProxyV2(indexFullName);
        }
        return new IndexProxy(indexFullName);
    }
}
