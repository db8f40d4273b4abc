/*
 * Sends a MixSearchRequest through the inherited connector as a "customQuery" call. The request is
 * packed into a Bundle as JSON, together with routing keys. Both query methods treat a null
 * cursor, or one with no columns, as a failure: they log a warning and return null.
 */
package com.oplus.dmp.sdk.search.engine

import android.database.Cursor
import android.os.Bundle
import com.oplus.dmp.sdk.GlobalContext
import com.oplus.dmp.sdk.client.SearchClient
import com.oplus.dmp.sdk.common.log.Logger
import com.oplus.dmp.sdk.common.utils.GsonHelper

class SearchProxyV5(client: SearchClient, index: String, apiVersion: Int) :
    SearchProxyV4(client, index, apiVersion) {
    /**
     * The whole request goes as JSON under "request", and index and type are also copied into
     * their own keys. "apiVersion" always comes from the proxy, not from the request.
     */
    fun getSearchBundle(request: MixSearchRequest): Bundle {
        val jsonRequest = GsonHelper.toJson(request)
        val bundle = Bundle()
        bundle.putString("resource", request.index)
        bundle.putString("request", jsonRequest)
        bundle.putInt("apiVersion", mApiVersion)
        bundle.putString("queryType", request.type)
        bundle.putString("requestType", MixSearchRequest::class.java.simpleName)
        bundle.putString("callingPackage", GlobalContext.getPackageName())
        return bundle
    }

    fun preAIAskSearch(request: MixSearchRequest): Cursor? {
        // This replaces any type already set. index and apiVersion are not overwritten here, so
        // the JSON keeps the caller's values.
        request.type = "ai"
        val searchBundle = getSearchBundle(request)
        val cursor = mConnector.query("customQuery", searchBundle)
        if (cursor == null || cursor.columnCount <= 0) {
            Logger.w("SearchProxyV5", "query failed")
            return null
        }
        return cursor
    }

    fun search(request: MixSearchRequest): CustomCursor? {
        // The proxy's index and version overwrite the caller's before serialization, so the JSON
        // and the bundle agree.
        request.index = mIndexName
        request.apiVersion = mApiVersion
        val searchBundle = getSearchBundle(request)
        val cursor = mConnector.query("customQuery", searchBundle)
        if (cursor == null || cursor.columnCount <= 0) {
            Logger.w("SearchProxyV5", "query failed")
            return null
        }
        // Only a non-empty result is wrapped, which gives callers the score, recall type, extend
        // and hit term accessors.
        return CustomCursor(cursor)
    }
}
