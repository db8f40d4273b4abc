// Stands in for the branch search SDK's analytics sink (the SDK's core is not in the sources):
// where events and errors are stored for upload.
package io.branch.search;

import org.json.JSONObject;

public interface AnalyticsSink {
    void storeEvent(String key, JSONObject event, boolean replace);

    void logError(String source, String key, Throwable t);
}
