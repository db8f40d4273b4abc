// Stand-in for the phone maker's resource-sense service client (osense, not served): which system events
// (by type, e.g. 103 cpu load, 108 thermal) a callback is registered for.
package com.oplus.osense.eventinfo;

import java.util.HashSet;
import java.util.Set;

public class EventConfig {
    private final Set<Integer> mEventSet;

    public EventConfig(Set<Integer> eventSet) {
        mEventSet = eventSet != null ? new HashSet<>(eventSet) : new HashSet<>();
    }

    public Set<Integer> getEventSet() {
        return mEventSet;
    }

    @Override
    public String toString() {
        return "EventConfig{" + mEventSet + "}";
    }
}
