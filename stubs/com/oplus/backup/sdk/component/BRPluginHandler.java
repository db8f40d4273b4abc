// Stand-in for the phone maker's backup SDK: the host-side handler a backup/restore plugin
// reports to. The backup app's handler forwards to the app; this stand-in logs what it is told.
package com.oplus.backup.sdk.component;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BRPluginHandler {
    private static final String TAG = "BRPluginHandler";

    /** A message for the backup app. */
    public void sendMsg(Intent msg, boolean restore) {
        Log.d(TAG, "sendMsg " + msg + ", restore=" + restore);
    }

    /** Progress of the running backup or restore. */
    public void updateProgress(Bundle progressValue) {
        Log.d(TAG, "updateProgress " + progressValue);
    }

    public void error(Bundle progressValue) {
        Log.w(TAG, "error " + progressValue);
    }
}
