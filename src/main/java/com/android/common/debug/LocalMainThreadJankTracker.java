/*
 * Detects main-thread jank during an animation by chaining a Choreographer frame callback between
 * a begin and an end call, and records each jank for systrace and a report dialog. jankBegin()
 * goes through the listener to taskAnimationBegin() and posts the callback. Each frame then runs
 * handleDoFrame(), and the callback re-posts itself while mTaskAnimStarted is set. jankEnd()
 * removes the callback and ends the animation. A state passed to setJankState() makes
 * isSkipFrame() true until the next frame resets it. traceAnimJank() fills the map and refresh
 * rate that reportJank() shows.
 */
package com.android.common.debug;

import android.os.Trace;
import android.view.Choreographer;

import com.android.common.LauncherApplication;
import com.android.common.util.TransitionJankTracker;
import com.android.launcher3.util.window.RefreshRateTracker;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.HashMap;
import java.util.Map;

public class LocalMainThreadJankTracker extends TransitionJankTracker {

    private static final String TAG_SKIP_FRAME = "local_jank#skip_frame";

    /**
     * Jank cost strings keyed by the jank count at the moment they were traced; a repeated count
     * overwrites the earlier entry.
     */
    private Map<Integer, String> mJankMap = null;
    // record report refreshRate
    private int mRefreshRate = 0;
    private TracePrintUtil.Type mType = TracePrintUtil.Type.NONE;
    /**
     * Any state other than NORMAL marks frames as skipped until the next handleDoFrame() puts it
     * back to NORMAL.
     */
    private LocalJankUtils.JankState mJankState = LocalJankUtils.JankState.NORMAL;

    public LocalMainThreadJankTracker(TracePrintUtil.Type type) {
        mType = type;
        // Installing this listener type is what lets jankBegin() and jankEnd() pass their
        // instanceof checks; with any other listener they do nothing.
        mJankListener = new MainThreadJankListener();

        mJankMap = new HashMap<>();
    }

    public static LocalMainThreadJankTracker create(TracePrintUtil.Type type) {
        LocalMainThreadJankTracker mainThreadJankTracker = new LocalMainThreadJankTracker(type);
        return mainThreadJankTracker;
    }

    @Override
    public long getTaskAnimJankInterval() {
        // The threshold scales with the current display rate: a 16,666,666 ns frame interval with
        // a count of 3 gives 49,999,998 ns.
        if (sMinDropFrameCount > 0) {
            // use current window frame interval
            return Choreographer.getMainThreadInstance().getFrameIntervalNanos() * sMinDropFrameCount;
        }
        return super.getTaskAnimJankInterval();
    }

    public class MainThreadJankListener implements JankListener {

        private Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                LocalMainThreadJankTracker.this.handleDoFrame();

                // The callback fires once per post, so re-posting it here is what keeps it running
                // on every frame; once the flag clears, the chain stops after this frame.
                if (mTaskAnimStarted.get()) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        };

        public void onJankBegin() {
            LocalMainThreadJankTracker.this.taskAnimationBegin();
            if (LogUtils.isLogOpen()) {
                LogUtils.d("TransitionJankTracker",   "onJankBegin post FrameCallback:"+ getType(LocalMainThreadJankTracker.this).name());
            }
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
        }

        public void onJankEnd() {
            if (LogUtils.isLogOpen()) {
                LogUtils.d("TransitionJankTracker", "onJankEnd remove FrameCallback:" + getType(LocalMainThreadJankTracker.this).name());
            }
            // Removing the pending callback before ending means no further doFrame runs for this
            // animation.
            Choreographer.getInstance().removeFrameCallback(mFrameCallback);
            LocalMainThreadJankTracker.this.taskAnimationEnd();
        }
    }

    @Override
    public void handleDoFrame() {
        super.handleDoFrame();
        // The reset happens only after the superclass has handled the frame, so the state is still
        // visible to isSkipFrame() during that handling.
        if (mJankState != LocalJankUtils.JankState.NORMAL) {
            setJankState(LocalJankUtils.JankState.NORMAL);
        }
    }

    public void setJankState(LocalJankUtils.JankState state) {
        if (state != LocalJankUtils.JankState.NORMAL) {
            // The begin and end pair on the same track with cookie 101 leaves an instant marker in
            // the trace that is named after the skip reason.
            Trace.asyncTraceForTrackBegin(Trace.TRACE_TAG_VIEW, "local_jank#" + "skip_reason", state.name(), 101);
            Trace.asyncTraceForTrackEnd(Trace.TRACE_TAG_VIEW, "local_jank#" + "skip_reason", 101);
        }
        mJankState = state;
    }

    @Override
    public boolean isSkipFrame() {
        boolean isSkip = mJankState != LocalJankUtils.JankState.NORMAL;
        if (isSkip) {
            Trace.asyncTraceBegin(Trace.TRACE_TAG_VIEW, LocalMainThreadJankTracker.TAG_SKIP_FRAME, 101);
            Trace.asyncTraceEnd(Trace.TRACE_TAG_VIEW, LocalMainThreadJankTracker.TAG_SKIP_FRAME, 101);
        }
        return isSkip;
    }

    /**
     * Passing true stops frame tracking and false starts it, so the argument says whether tracking
     * should be off.
     */
    public void skipAnim(boolean skip) {
        if (skip) {
            jankEnd();
        } else {
            jankBegin();
        }
    }

    public void jankBegin() {
        if (mJankListener instanceof LocalMainThreadJankTracker.MainThreadJankListener) {
            ((LocalMainThreadJankTracker.MainThreadJankListener) mJankListener).onJankBegin();
        }
    }

    public void jankEnd() {
        if (mJankListener instanceof LocalMainThreadJankTracker.MainThreadJankListener) {
            ((LocalMainThreadJankTracker.MainThreadJankListener) mJankListener).onJankEnd();
        }
    }

    @Override
    public void traceAnimJank(String jankValue) {
        Trace.asyncTraceForTrackBegin(Trace.TRACE_TAG_VIEW, "launcher_anim_jank",
                "Scene:" + mType.name()
                        + " ,Cost:" + jankValue
                        + " ,Thread:" + Thread.currentThread().getName(),
                mType.getId());
        Trace.asyncTraceForTrackEnd(Trace.TRACE_TAG_VIEW, "launcher_anim_jank", mType.getId());
        // record mRefreshRate
        mRefreshRate = RefreshRateTracker.getSingleFrameMs(LauncherApplication.getAppContext());

        mJankMap.put(mJankCount, jankValue);
    }


    @Override
    public void reportJank(boolean jank) {
        if (jank) {
            // The dialog is shown only for a jank, with the scene name, frame duration, count and
            // every recorded cost.
            LocalJankUtils.showJankDialog(mType.name(), mRefreshRate, mJankCount, mJankMap);
        }
    }

    public static TracePrintUtil.Type getType(LocalMainThreadJankTracker localMainThreadJankTracker) {
        return localMainThreadJankTracker.mType;
    }
}
