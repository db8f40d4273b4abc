// Stands in for the branch search SDK's analytics store (the SDK's core is not in the sources): the
// payloads of closed analytics windows, kept in memory for this process until they are sent.
package io.branch.search;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import util.KeyValuePair;

public class AnalyticsStore {
    private final Map<String, KeyValuePair<Long, String>> mPayloads = new LinkedHashMap<>();
    private String mPreviousWindowId;

    public AnalyticsStore(Context context) {
    }

    public synchronized void save(String windowId, String payload, String environment) {
        mPayloads.put(windowId, new KeyValuePair<>(System.currentTimeMillis(), payload));
        mPreviousWindowId = windowId;
    }

    /**
     * The oldest payload saved within expiry ms (window id and payload), dropping older ones and
     * those past the capacity; null when none is left.
     */
    public synchronized KeyValuePair<String, String> load(String branchKey, long expiry, int capacity) {
        long oldest = System.currentTimeMillis() - expiry;
        mPayloads.values().removeIf(saved -> saved.key < oldest);
        while (mPayloads.size() > capacity) {
            mPayloads.remove(mPayloads.keySet().iterator().next());
        }
        for (Map.Entry<String, KeyValuePair<Long, String>> entry : mPayloads.entrySet()) {
            return new KeyValuePair<>(entry.getKey(), entry.getValue().value);
        }
        return null;
    }

    public synchronized void markUploaded(String windowId) {
        mPayloads.remove(windowId);
    }

    public synchronized void clear(String windowId) {
        mPayloads.remove(windowId);
    }

    public synchronized String getPreviousWindowId() {
        return mPreviousWindowId;
    }

    public void logLazy(String key, String environment, Function0<String> message) {
        if (SearchLogger.debug) {
            Log.d("BranchSearch", key + ": " + message.invoke());
        }
    }
}
