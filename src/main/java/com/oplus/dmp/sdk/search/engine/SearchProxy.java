/*
 * Sends requests for one named index to the search service through a SearchServiceProxy and hands
 * back the result cursors. Every call goes out under the single service method "customQuery", and
 * the bundle says what is wanted. search converts a SearchRequest into a StandardSearchRequest,
 * puts its Gson JSON into a bundle and wraps the returned cursor in a CustomCursor. queryDocuments
 * nests paging arguments inside an envelope that names the index and the operation. It then turns
 * each row into a RawDocument, reading the id with the data type the index config gives for the
 * "identification" field.
 */
package com.oplus.dmp.sdk.search.engine;

import android.database.Cursor;
import android.os.Bundle;

import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.client.SearchClient;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.CursorUtils;
import com.oplus.dmp.sdk.common.utils.GsonHelper;
import com.oplus.dmp.sdk.connector.SearchServiceProxy;
import com.oplus.dmp.sdk.index.IndexProxy;
import com.oplus.dmp.sdk.index.config.DataType;
import com.oplus.dmp.sdk.index.config.IndexConfig;
import com.oplus.dmp.sdk.search.RawDocument;

public class SearchProxy extends BaseSearchProxy {
    private static final String TAG = "SearchProxy";
    public final String mIndexName;
    private final SearchClient mSearchClient;
    public final SearchServiceProxy mConnector;
    /**
     * The API version travels twice: inside the serialized request and as its own bundle entry.
     */
    public final int mApiVersion;

    public SearchProxy(SearchClient searchClient, String indexName, int apiVersion) {
        this.mSearchClient = searchClient;
        this.mIndexName = indexName;
        this.mConnector = new SearchServiceProxy();
        this.mApiVersion = apiVersion;
    }

    /**
     * Builds the envelope used by the private query: index name, operation name, and the caller's
     * payload nested under "data".
     */
    private Bundle getInfo(String method, Bundle bundle) {
        Bundle info = new Bundle();
        info.putString("index", this.mIndexName);
        info.putString("method", method);
        info.putBundle("data", bundle);
        return info;
    }

    private Bundle getSearchBundle(SearchRequest request) {
        return getSearchBundle(new StandardSearchRequest(request, mIndexName, mApiVersion));
    }

    public Cursor query(String request) {
        Bundle bundle = new Bundle();
        bundle.putString("request",request);
        Cursor cursor = mConnector.query("customQuery", bundle);
        // moveToFirst is needed to log column 0, so the returned cursor is already on its first
        // row. A cursor with no rows or no columns is closed, and null is returned.
        if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
            Logger.i(TAG, "query(%s) result:%s", request, cursor.getString(0));
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger.w(TAG, "query failed");
        return null;
    }

    public RawDocument[] queryDocuments() {
        return queryDocuments(-1, -1);
    }

    public CustomCursor search(SearchRequest request) {
        Cursor domainCur = null;
        Bundle bd = getSearchBundle(request);
        Cursor cursor = mConnector.query("customQuery", bd);
        // Only a cursor with at least one column is wrapped. No row is read before it is returned.
        if (cursor != null && cursor.getColumnCount() > 0) {
            domainCur = new CustomCursor(cursor);
            return (CustomCursor) domainCur;
        }
        Logger.w(TAG, "query failed");
        return null;
    }

    /**
     * The page number is sent under the key "offset" and the page size under "length". The
     * no-argument overload passes -1 for both.
     */
    public RawDocument[] queryDocuments(int pageNum, int pageSize) {
        RawDocument[] ret = null;
        Bundle bundle = new Bundle();
        bundle.putInt("offset",pageNum);
        bundle.putInt("length",pageSize);
        long start = System.currentTimeMillis();
        if (mSearchClient == null) {
            Logger.e(TAG, "queryDocuments mSearchClient is null");
            return null;
        }
        IndexProxy indexProxy = mSearchClient.getIndexProxy();
        if (indexProxy == null) {
            Logger.e(TAG, "queryDocuments indexProxy is null");
            return null;
        }
        IndexConfig config = indexProxy.getConfig();
        if (config == null) {
            Logger.e(TAG, "queryDocuments null config");
            return null;
        }
        // The type of the "identification" field decides how column 0 of each row is read below.
        DataType idType = config.getFieldDataType("identification");
        // try-with-resources closes the cursor once the rows are copied, and it also accepts the
        // null returned on failure.
        try (Cursor cursor = query("queryDocuments", bundle)) {
            Logger.d(TAG, "query comm cost " + (System.currentTimeMillis() - start));
            if (cursor != null) {
                start = System.currentTimeMillis();
                // The array is sized from the row count and filled in row order. Column 0 holds
                // the id and column 1 the timestamp.
                ret = new RawDocument[cursor.getCount()];
                int index = 0;
                while (cursor.moveToNext()) {
                    Object id = CursorUtils.getValue(cursor, idType, 0);
                    long timestamp = cursor.getLong(1);
                    ret[index++] = new RawDocument(id, timestamp);
                }
                Logger.d(TAG, "query traverse cursor cost " + (System.currentTimeMillis() - start));
            }
        }
        // The result is null when the client, index proxy or config is missing, or when the query
        // failed. Otherwise it is an array, which may be empty.
        return ret;
    }

    private Cursor query(String method, Bundle bundle) {
        Logger.i(TAG, "query method: " + method);
        // The real operation name travels inside the envelope, not as the service method.
        Cursor cursor = mConnector.query("customQuery", getInfo(method, bundle));
        if (cursor != null && cursor.getColumnCount() > 0) {
            Logger.i(TAG, "query success, count: " + cursor.getCount());
            return cursor;
        }
        Logger.e(TAG, "query failed");
        return null;
    }

    /**
     * The request becomes JSON under "request", alongside the index as "resource", the API
     * version, a fixed request type tag and the calling app's package name.
     */
    public Bundle getSearchBundle(StandardSearchRequest request) {
        String requestJson = GsonHelper.toJson(request);
        Bundle bundle = new Bundle();
        bundle.putString("resource", request.mIndex);
        bundle.putString("request", requestJson);
        bundle.putInt("apiVersion", mApiVersion);
        bundle.putString("requestType", "StandardSearchRequest");
        bundle.putString("callingPackage", GlobalContext.getPackageName());
        return bundle;
    }
}
