/*
 * Track listener that keeps the latest app id and event group plus a concurrent map of parameter
 * maps keyed by event id; setTrackEvent fills them and the getters read them back.
 */
package com.oplus.splitscreen.util;

import com.oplus.OplusTrackManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SplitTrack implements OplusTrackManager.TrackListener {
    private String mTrackAppId;
    private String mEventGroup;
    /**
     * Returned directly by getEventMaps, so callers see later puts; a repeated event id replaces
     * its earlier map, and a null map throws NullPointerException.
     */
    private ConcurrentHashMap<String, Map<String, String>> mMaps = new ConcurrentHashMap<String,
            Map<String, String>>();

    @Override
    public String getEventGroup() {
        return mEventGroup;
    }

    @Override
    public Map<String, Map<String, String>> getEventMaps() {
        return mMaps;
    }

    @Override
    public String getTrackAppId() {
        return mTrackAppId;
    }

    @Override
    public void setTrackEvent(String appId, String eventGroup, String eventId,
                              Map<String, String> maps) {
        // Each call overwrites the app id and group, so every stored event is reported under the
        // latest pair.
        mTrackAppId = appId;
        mEventGroup = eventGroup;
        mMaps.put(eventId, maps);
    }
}
