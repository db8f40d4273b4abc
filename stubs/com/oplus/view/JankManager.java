// Stand-in for the phone maker's framework jank monitor (com.oplus.view.JankManager). Without the
// framework monitor the stand-in logs the scenes it is told about.
package com.oplus.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class JankManager implements IJankManager {
    private static final String TAG = "JankManager";
    private static final JankManager INSTANCE = new JankManager();

    private JankManager() {
    }

    public static JankManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void latencySceneBegin(Context context, SceneInfo info) {
        Log.d(TAG, "latency scene begin " + info.sceneId + " " + info.describe);
    }

    @Override
    public void latencySceneEnd(Context context, int sceneId, Bundle extra) {
        Log.d(TAG, "latency scene end " + sceneId);
    }

    /** Ends a latency scene that began in another process (a gesture begun by the system). */
    public void asyncLatencySceneEnd(String sceneName, int category, int sceneId, Bundle extra) {
        Log.d(TAG, "async latency scene end " + sceneName + " " + category + " " + sceneId);
    }

    @Override
    public void gfxSceneBegin(Context context, SceneInfo info) {
        Log.d(TAG, "gfx scene begin " + info.sceneId + " " + info.describe);
    }

    @Override
    public void gfxSceneEnd(Context context, int sceneId) {
        Log.d(TAG, "gfx scene end " + sceneId);
    }
}
