package com.oplus.drs.statistics.record;

import android.content.Context;

import com.oplus.drs.statistics.data.TrackEvent;

/**
 * Handles a single {@link TrackEvent} for an app code, differentiated by the concrete event type.
 */
public interface IRecorder {

    /**
     * Process one track event for the given app code.
     */
    void addTrackEvent(Context context, String appCode, TrackEvent trackEvent);
}
