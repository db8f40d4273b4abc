// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served:
// a client of one index, giving its index and search proxies.
package com.oplus.dmp.sdk.client;

import com.oplus.dmp.sdk.index.IndexProxyV4;
import com.oplus.dmp.sdk.search.engine.SearchProxyV4;

public class SearchClient {
    private final IndexProxyV4 mIndexProxy = new IndexProxyV4();
    private final SearchProxyV4 mSearchProxy = new SearchProxyV4();

    public IndexProxyV4 getIndexProxy() {
        return mIndexProxy;
    }

    public SearchProxyV4 getSearchProxy() {
        return mSearchProxy;
    }
}
