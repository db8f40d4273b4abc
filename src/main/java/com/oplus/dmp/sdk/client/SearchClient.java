/*
 * Names one search index for a package and hands out proxies for it. The constructor derives the
 * full index name once: it prefixes the package name and "#" unless the package is empty or the
 * one hard-coded package. getIndexProxy and getSearchProxy then pass that full name and the API
 * version to their factories.
 */
package com.oplus.dmp.sdk.client;

import android.text.TextUtils;

import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.common.Const;
import com.oplus.dmp.sdk.index.IndexProxy;
import com.oplus.dmp.sdk.search.engine.SearchProxy;

import java.util.Locale;

public class SearchClient {
    private static final String INDEX_FULL_NAME_FORMAT = "%s#%s";
    private static final String TAG = Const.getLogTag("DmpClient");
    private final int mApiVersion;
    private final String mIndexFullName;
    private final String mIndexShortenName;
    private final IndexProxyFactory mIndexFactory;
    private final SearchProxyFactory mSearchFactory;
    private final String mPackageName;

    public SearchClient(String indexName, int apiVersion) {
        // Uses the package name from GlobalContext, so the full index name depends on which app
        // builds the client.
        this(GlobalContext.getPackageName(), indexName, apiVersion);
    }

    public SearchClient(String packageName, String indexName, int apiVersion) {
        // This assignment must come before genRealIndexName, which reads mPackageName; with it
        // unset, the name would never be prefixed.
        mPackageName = packageName;
        mApiVersion = apiVersion;
        mIndexShortenName = indexName;
        mIndexFullName = genRealIndexName(indexName);
        mIndexFactory = new IndexProxyFactory();
        mSearchFactory = new SearchProxyFactory();
    }

    private String genRealIndexName(String indexName) {
        if (TextUtils.isEmpty(mPackageName)) {
            return indexName;
        }

        if (TextUtils.equals("com.oplus.dmp", mPackageName)) {
            return indexName;
        }

        // Package "com.example.app" and index "notes" give "com.example.app#notes". Locale.US
        // keeps the format independent of the device locale.
        return String.format(Locale.US, INDEX_FULL_NAME_FORMAT, mPackageName, indexName);
    }

    /**
     * 获取索引全名
     *
     * @return 索引全名
     */
    public String getIndexFullName() {
        return mIndexFullName;
    }

    /**
     * 获取IndexProxy
     *
     * @return IndexProxy
     */
    public IndexProxy getIndexProxy() {
        // Asks the factory on every call rather than keeping a proxy here, so any caching is up to
        // IndexProxyFactory.
        return mIndexFactory.create(mIndexFullName, mApiVersion);
    }

    public String getIndexShortenName() {
        return mIndexShortenName;
    }

    /**
     * 获取SearchProxy
     *
     * @return SearchProxy
     */
    public SearchProxy getSearchProxy() {
        // Passes this client along with the name, so the search proxy can reach the client that
        // made it.
        return mSearchFactory.create(this, mIndexFullName, mApiVersion);
    }
}
