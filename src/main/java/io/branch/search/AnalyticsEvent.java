package io.branch.search;

import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for analytics events: an event name and a JSON object of properties.
 */
public abstract class AnalyticsEvent {

    // The name of the event.
    @NonNull
    public String eventName;

    // The JSON object of properties, starting with a timestamp.
    public final JSONObject properties = new JSONObject();

    public AnalyticsEvent(@NonNull String eventName) {
        this.eventName = eventName;

        try {
            // Every event starts with its creation time in millis. If that fails, the error is
            // logged and the event is still built.
            properties.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.logError(eventName, "failed to pass in timestamp");
        }
    }

    /**
     * Allow passing in a property.
     */
    public void putProperty(@NonNull String prop, @NonNull String key, @Nullable Object value) {
        try {
            // Reusing a key, including "timestamp", replaces the earlier value. A null value
            // removes the key.
            properties.put(key, value);
        } catch (JSONException e) {
            Logger.logError(prop, "passed in non json compliant object: " + value + ", for key " + key, e);
        }
    }

    /**
     * Returns the properties as json - this is the format in which they will be sent.
     */
    @CallSuper
    @NonNull
    public JSONObject getProperties() {
        // Returns the live object, so later puts show up in it.
        return properties;
    }

    public void track() {
        // When tracking is refused, only a warning is logged here.
        if (!SessionManager.trackEvent(this)) {
            Log.w("AnalyticsEvent",
                    "BranchSearch not initialized - unable to track event: " +
                            getProperties().toString());
        }
    }
}
