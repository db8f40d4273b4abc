// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served:
// no search service here, so it offers no index client and no analyzer (searches find nothing).
package com.oplus.dmp.sdk;

import android.content.Context;

import com.oplus.dmp.sdk.analyzer.IAnalyzer;
import com.oplus.dmp.sdk.client.SearchClient;

public class SearchManager {
    private static final SearchManager INSTANCE = new SearchManager();

    public static SearchManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, InitConfig config) {
    }

    public SearchClient getClient(String indexName, String packageName) {
        return null;
    }

    public IAnalyzer getAnalyzer() {
        return null;
    }

    public boolean isServiceAvailable() {
        return false;
    }

    public void destroy() {
    }
}
