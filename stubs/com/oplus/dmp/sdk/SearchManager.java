// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served: its
// entry to the on-device search service. It hands out the clients of the SDK's own SearchClient at
// the API version asked for; the service is another app, absent here, so it is never available, no
// analyzer comes from it, and its clients' calls find nothing.
package com.oplus.dmp.sdk;

import android.content.Context;

import com.oplus.dmp.sdk.analyzer.IAnalyzer;
import com.oplus.dmp.sdk.client.SearchClient;

public class SearchManager {
    /** The authority of the service's provider, which its index and search endpoints sit under. */
    private static final String SERVICE_AUTHORITY = "com.oplus.dmp.server";

    private static final SearchManager INSTANCE = new SearchManager();

    private Context mContext;
    private int mApiVersion = 1;

    public static SearchManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, InitConfig config) {
        mContext = context.getApplicationContext();
        mApiVersion = config.getApiVersion();
    }

    public SearchClient getClient(String indexName, String packageName) {
        return new SearchClient(packageName, indexName, mApiVersion);
    }

    public IAnalyzer getAnalyzer() {
        return null;
    }

    /** Whether the service's provider is there to answer. */
    public boolean isServiceAvailable() {
        return mContext != null
                && mContext.getPackageManager().resolveContentProvider(SERVICE_AUTHORITY, 0) != null;
    }

    public void destroy() {
        mContext = null;
    }
}
