// Stand-in for the phone maker's statistics SDK entry oplus.util.OplusStatistics. The upload
// service is not on this host: events go to the log.
package oplus.util;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OplusStatistics {
    private static final String TAG = "OplusStatistics";

    public static void onCommon(Context context, String appId, String logTag, String eventId,
            Map<String, String> map, boolean uploadNow) {
        Log.d(TAG, appId + "/" + logTag + "/" + eventId + " " + map);
    }
}
