/*
 * Sends search queries to the server's provider through a cursor connector and returns its rows.
 */
package com.oplus.dmp.sdk.connector;

import android.database.Cursor;
import android.os.Bundle;

import com.oplus.dmp.sdk.connector.impl.AbsConnector;
import com.oplus.dmp.sdk.connector.impl.provider.ProviderCursorConnector;

/**
 * The search service's queries: a method and its request bundle go to the search endpoint of the
 * service's provider, which answers with the result rows.
 */
public class SearchServiceProxy {
    /**
     * Each proxy has its own connector, fixed to the search path.
     */
    private final AbsConnector<Cursor> mConnectorImpl =
            new ProviderCursorConnector("com.oplus.dmp.server", "search");

    /**
     * The result rows, null when the query failed.
     */
    public Cursor query(String method, Bundle params) {
        // The caller owns a returned cursor and must close it.
        return mConnectorImpl.request(method, params);
    }
}
