/*
 * Runs a caller-built StandardSearchRequest against this proxy's index. It stamps the index name
 * and API version onto the request and converts the request to a Bundle with SearchProxy's
 * getSearchBundle. It then queries the connector's "customQuery" path. A usable result comes back
 * wrapped in a CustomCursor.
 */
package com.oplus.dmp.sdk.search.engine;

import android.database.Cursor;
import android.os.Bundle;

import com.oplus.dmp.sdk.client.SearchClient;
import com.oplus.dmp.sdk.common.log.Logger;

/**
 * The search proxy of API version 4: searches take a standard request built by the caller.
 */
public class SearchProxyV4 extends SearchProxy {
    private static final String TAG = "SearchProxyV4";

    public SearchProxyV4(SearchClient searchClient, String indexName, int apiVersion) {
        super(searchClient, indexName, apiVersion);
    }

    /**
     * The request goes to this proxy's index and version. Null when the service gives no rows.
     */
    public CustomCursor search(StandardSearchRequest request) {
        // This overwrites the caller's request in place. Any index or version the caller set is
        // replaced, and so is a value left over from an earlier search through another proxy.
        request.mIndex = mIndexName;
        request.mApiVersion = mApiVersion;
        Bundle bundle = getSearchBundle(request);
        Cursor cursor = mConnector.query("customQuery", bundle);
        // A null cursor and a cursor with no columns are both treated as failure, so the caller
        // gets null in both cases and the log line cannot tell them apart.
        if (cursor == null || cursor.getColumnCount() <= 0) {
            Logger.w(TAG, "query failed");
            return null;
        }
        return new CustomCursor(cursor);
    }
}
