// Stands in for the branch search SDK's custom analytics event (the SDK's core is not in the
// sources): it keeps its values, and tracking sends nothing (no analytics service here).
package io.branch.search;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent {
    private final Map<String, Object> mValues = new HashMap<>();

    public CustomEvent set(String key, Object value) {
        mValues.put(key, value);
        return this;
    }

    /** Whether the event was sent: never, without the analytics service. */
    public boolean track() {
        return false;
    }
}
