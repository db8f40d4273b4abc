/*
 * Forwards statistics events to OplusTrack behind one static switch that init sets. The shorter
 * overload fills in the app id, and the batch call sends its maps one at a time.
 */
package com.oplus.launchercommon.statistics;

import android.content.Context;

import com.oplus.statistics.OplusTrack;

import java.util.List;
import java.util.Map;

/**
 * The launcher's way to the statistics SDK: events go out under the launcher's package as app id,
 * and only once init has switched uploading on.
 */
public class OplusTrackProxy {
    /**
     * False until init sets it; volatile so that a value set on one thread is seen by callers on
     * others.
     */
    private static volatile boolean sEnabled;

    public static void init(Context context, boolean enabled) {
        sEnabled = enabled;
    }

    public static void onCommon(Context context, String tag, String eventName, Map<String, String> attributes) {
        // Uses the caller's package name as the app id.
        onCommon(context, context.getPackageName(), tag, eventName, attributes);
    }

    public static void onCommon(Context context, String appId, String tag, String eventName,
            Map<String, String> attributes) {
        if (sEnabled) {
            OplusTrack.onCommon(context, appId, tag, eventName, attributes);
        }
    }

    /** Each map of the batch is one event; the flag says how the SDK queues them. */
    public static void onCommonBatch(Context context, String tag, String eventName,
            List<Map<String, String>> infoList, int flag) {
        // Each map goes through the gated onCommon, so nothing is sent while disabled, and an
        // empty list sends nothing.
        for (Map<String, String> attributes : infoList) {
            onCommon(context, tag, eventName, attributes);
        }
    }
}
