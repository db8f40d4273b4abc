// Stand-in for the phone maker's framework jank monitor interface (com.oplus.view.IJankManager):
// the launcher marks the begin and end of latency-sensitive and frame-sensitive scenes.
package com.oplus.view;

import android.content.Context;
import android.os.Bundle;

public interface IJankManager {

    /** A scene: its category, id and description, and the thresholds that count as jank. */
    class SceneInfo {
        public int category;
        public int sceneId;
        public String describe;
        public long latencyThreshold;
        public int skippedFramesThreshold;

        public void initBasicInfo(Context context, int category, int sceneId, String describe) {
            this.category = category;
            this.sceneId = sceneId;
            this.describe = describe;
        }

        /**
         * @param latency latency above which the scene janks
         * @param skippedFrames skipped frames above which the scene janks
         * @param reserved1 framework threshold slots this stand-in does not read
         */
        public void updateThreshold(long latency, long reserved1, long reserved2, long reserved3,
                int skippedFrames, long reserved4) {
            latencyThreshold = latency;
            skippedFramesThreshold = skippedFrames;
        }
    }

    void latencySceneBegin(Context context, SceneInfo info);

    void latencySceneEnd(Context context, int sceneId, Bundle extra);

    void gfxSceneBegin(Context context, SceneInfo info);

    void gfxSceneEnd(Context context, int sceneId);
}
