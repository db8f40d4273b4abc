// Stands in for the branch search SDK's internal logger (the SDK's core is not in the sources): it
// writes to the system log and helps the analytics build their JSON payloads.
package io.branch.search;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

final class SearchLogger {
    private static final String TAG = "BranchSearch";

    /** Whether debug lines are written. */
    static boolean debug;

    private SearchLogger() {
    }

    static void report(String message) {
        Log.w(TAG, message);
    }

    static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    /** Puts the value, reporting (not throwing) a JSON error. */
    static void putSafely(String where, JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            report(where + ": " + e.getMessage());
        }
    }

    static boolean allQueuesEmpty(Map<String, ? extends Queue<?>> queues) {
        return noQueuedEvents(queues);
    }

    static boolean noQueuedEvents(Map<String, ? extends Queue<?>> queues) {
        for (Queue<?> queue : queues.values()) {
            if (!queue.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Each entry of the maps goes into params under its key and the suffix; collections as arrays. */
    static void appendMaps(JSONObject params, ConcurrentHashMap<String, ?>[] maps, String suffix)
            throws JSONException {
        for (ConcurrentHashMap<String, ?> map : maps) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                params.put(entry.getKey() + suffix,
                        value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
            }
        }
    }
}
