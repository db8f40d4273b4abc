/*
 * Extends the async animation jank tracker for local debugging. It can tighten the jank threshold
 * to a set number of frames, and it keeps each traced jank message keyed by its running count. On
 * report, it shows a dialog with the scene, the frame timing and those messages, instead of
 * calling the parent's report.
 */
package com.android.common.debug;

import android.view.Choreographer;

import com.android.common.LauncherApplication;
import com.android.common.util.AsyncAnimationJankTracker;
import com.android.common.util.LauncherJankManager;
import com.android.common.util.TransitionJankTracker;
import com.android.launcher3.util.window.RefreshRateTracker;
import com.android.quickstep.util.animation.CustomRectFSpringAnim;

import java.util.HashMap;
import java.util.Map;

public class LocalAsyncAnimationJankTracker extends AsyncAnimationJankTracker {
    private Map<Integer, String> mJankMap = new HashMap<>();
    private int mRefreshRate = 0;

    public LocalAsyncAnimationJankTracker(LauncherJankManager.JankScene jankScene, CustomRectFSpringAnim customRectFSpringAnim) {
        super(jankScene, customRectFSpringAnim);
    }

    @Override
    public long getTaskAnimJankInterval() {
        int minDropFrameCount = TransitionJankTracker.sMinDropFrameCount;
        // With sMinDropFrameCount 3 and a 60 Hz frame interval of about 16,666,667 ns, the
        // threshold is about 50 ms; a count of zero or less keeps the parent's interval.
        return minDropFrameCount > 0 ? Choreographer.getMainThreadInstance().getFrameIntervalNanos() * minDropFrameCount : super.getTaskAnimJankInterval();
    }

    @Override
    public void traceAnimJank(String info) {
        super.traceAnimJank(info);
        // Re-read on each traced jank. info is stored under the current mJankCount, so if the
        // count has not changed, the earlier entry is overwritten.
        this.mRefreshRate = RefreshRateTracker.getSingleFrameMs(LauncherApplication.getAppContext());
        this.mJankMap.put(this.mJankCount, info);
    }

    @Override
    public void reportJank(boolean showToast) {
        if (showToast) {
            LocalJankUtils.showJankDialog(this.mJankScene.name(), this.mRefreshRate, this.mJankCount, this.mJankMap);
        }
    }
}
