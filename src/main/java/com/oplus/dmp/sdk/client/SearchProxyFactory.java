/*
 * Picks the search proxy class from the client's API version and passes the client and the version
 * on to it.
 */
package com.oplus.dmp.sdk.client;

import com.oplus.dmp.sdk.search.engine.SearchProxy;
import com.oplus.dmp.sdk.search.engine.SearchProxyV4;
import com.oplus.dmp.sdk.search.engine.SearchProxyV5;

/**
 * Makes a client's search proxy of the newest version its API version allows.
 */
public class SearchProxyFactory {
    public SearchProxy create(SearchClient client, String indexFullName, int apiVersion) {
        // Versions of 5 and up give V5, exactly 4 gives V4, and anything lower gives the base
        // proxy.
        if (apiVersion >= 5) {
            return new SearchProxyV5(client, indexFullName, apiVersion);
        }
        if (apiVersion >= 4) {
            return new SearchProxyV4(client, indexFullName, apiVersion);
        }
        return new SearchProxy(client, indexFullName, apiVersion);
    }
}
