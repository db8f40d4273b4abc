// Stand-in for the cloud sync SDK's log (com.heytap.cloud.sdk.base.CloudLog): writes to logcat at
// the given priority.
package com.heytap.cloud.sdk.base;

import android.util.Log;

public class CloudLog {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
