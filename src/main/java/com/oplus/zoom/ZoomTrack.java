/*
 * Keeps the latest analytics event for the track manager: setTrackEvent overwrites the app id and
 * group and stores the event map under its tag, replacing any map with that tag, and getEventMaps
 * returns the live map; ConcurrentHashMap rejects null tags or maps.
 */
package com.oplus.zoom;

import com.oplus.OplusTrackManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZoomTrack implements OplusTrackManager.TrackListener {
    private String mEventGroup;

    private ConcurrentHashMap<String, Map<String, String>> mMaps = new ConcurrentHashMap<>();

    private String mTrackAppId;

    @Override
    public String getEventGroup() {
        return this.mEventGroup;
    }

    @Override
    public Map<String, Map<String, String>> getEventMaps() {
        return this.mMaps;
    }

    @Override
    public String getTrackAppId() {
        return this.mTrackAppId;
    }

    @Override
    public void setTrackEvent(String tranckAppId, String eventGroup, String eventTag, Map eventMap) {
        this.mTrackAppId = tranckAppId;
        this.mEventGroup = eventGroup;

        this.mMaps.put(eventTag, eventMap);
    }
}
