// Stand-in for the phone maker's on-device search SDK (com.oplus.dmp.sdk), which is not served:
// splits a query into terms.
package com.oplus.dmp.sdk.analyzer;

import com.oplus.dmp.sdk.analyzer.bean.AnalyzedResult;

public interface IAnalyzer {
    AnalyzedResult analyze(String query);
}
