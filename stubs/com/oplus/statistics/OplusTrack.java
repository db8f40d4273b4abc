// Stand-in for the phone maker's statistics SDK entry com.oplus.statistics.OplusTrack. The upload
// service is not on this host: events go to the log.
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class OplusTrack {
    private static final String TAG = "OplusTrack";

    public static void onCommon(Context context, String appId, String logTag, String eventId,
            Map<String, String> map) {
        Log.d(TAG, appId + "/" + logTag + "/" + eventId + " " + map);
    }

    /** The same event without an app id. */
    public static void onCommon(Context context, String logTag, String eventId, Map<String, String> map) {
        Log.d(TAG, logTag + "/" + eventId + " " + map);
    }

    /** A batch of events of one id; the flag says how the batch uploads. */
    public static void onCommonBatch(Context context, String logTag, String eventId,
            List<Map<String, String>> maps, int flag) {
        for (Map<String, String> map : maps) {
            onCommon(context, logTag, eventId, map);
        }
    }
}
