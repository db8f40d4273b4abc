// Stand-in for the phone maker's resource-sense service client (osense, not served): registers event callbacks
// and passes scene actions (such as app cleaning requests) to the service. No service exists here:
// callbacks are only kept and actions are dropped.
package com.oplus.osense;

import android.os.Bundle;

import com.oplus.osense.eventinfo.EventConfig;
import com.oplus.osense.eventinfo.OsenseEventCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OsenseResEventClient {
    private static final OsenseResEventClient sInstance = new OsenseResEventClient();

    private final Map<OsenseEventCallback, EventConfig> mCallbacks = new ConcurrentHashMap<>();

    public static OsenseResEventClient getInstance() {
        return sInstance;
    }

    /** @return 0 on success, a negative value on failure */
    public int registerEventCallback(OsenseEventCallback callback, EventConfig config) {
        if (callback == null || config == null) {
            return -1;
        }
        mCallbacks.put(callback, config);
        return 0;
    }

    /** @return 0 on success, a negative value when the callback was not registered */
    public int unregisterEventCallback(OsenseEventCallback callback) {
        return callback != null && mCallbacks.remove(callback) != null ? 0 : -1;
    }

    /** Asks the service to perform the scene action described by the bundle. */
    public void requestSceneAction(Bundle request) {
    }
}
