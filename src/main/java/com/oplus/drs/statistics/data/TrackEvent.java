/*
 * Holds an event's reported values in a mutable HashMap. The getter returns the live map, so
 * callers fill the event by putting into it.
 */
package com.oplus.drs.statistics.data;

import java.util.HashMap;
import java.util.Map;

/**
 * An event to be tracked: the values it reports, by key.
 */
public class TrackEvent {
    private final Map<String, Object> mTrackInfo = new HashMap<>();

    public Map<String, Object> getTrackInfo() {
        return mTrackInfo;
    }
}
