/*
 * The calls come in order: taskAnimationBegin, then handleDoFrame for each drawn frame, then
 * taskAnimationEnd. Begin resets the count and fixes the threshold, each frame compares its time
 * with the previous frame's, and end reports once. Subclasses supply the trace and report steps,
 * and they can skip frames or change the threshold by overriding isSkipFrame and
 * getTaskAnimJankInterval.
 */
package com.android.common.util;

import android.os.Process;
import android.os.SystemClock;
import android.view.Choreographer;

import com.android.quickstep.util.animation.CustomRectFSpringAnim;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Watches the frames of a task transition animation: between begin and end, every frame whose
 * distance to the one before is above the jank interval counts as a jank, is traced, and at the
 * end the tracker reports whether the animation janked.
 */
public abstract class TransitionJankTracker {

    /** The frames a jank must drop; 0 uses the default interval. */
    public static int sMinDropFrameCount = 0;
    /** Frames seen in the current task animation, shared by the trackers. */
    public static final AtomicInteger sTaskAnimTotalCount = new AtomicInteger();

    private static final int DEFAULT_DROP_FRAMES = 2;

    /** What drives the tracker (the animation's listener, or a frame callback). */
    public interface JankListener {
    }

    protected JankListener mJankListener;
    protected final AtomicBoolean mTaskAnimStarted = new AtomicBoolean();
    protected int mJankCount;
    protected long mTaskAnimJankInterval;
    protected long mLastAnimStartTime;
    protected long mTaskAnimDuration;
    protected int mLauncherAnimThreadTid;
    private long mLastFrameTimeNanos;

    /** Tracks a transition animation that runs off the main thread. */
    public static TransitionJankTracker createAsyncThreadTracker(LauncherJankManager.JankScene scene,
            CustomRectFSpringAnim animation) {
        return new AsyncAnimationJankTracker(scene, animation);
    }

    /** Frame distance (in nanoseconds) above which a frame counts as a jank. */
    public long getTaskAnimJankInterval() {
        // At 60 Hz the frame interval is about 16,666,667 ns, so the threshold is about 33.3 ms; a
        // frame counts only when its gap exceeds two whole intervals.
        return Choreographer.getMainThreadInstance().getFrameIntervalNanos() * DEFAULT_DROP_FRAMES;
    }

    public void taskAnimationBegin() {
        mTaskAnimStarted.set(true);
        mJankCount = 0;
        // Zero means there is no previous frame, so the first frame after begin only sets a
        // baseline and is never counted as a jank.
        mLastFrameTimeNanos = 0;
        // The threshold is read once per animation, so a refresh-rate change mid-animation does
        // not move it.
        mTaskAnimJankInterval = getTaskAnimJankInterval();
        mLastAnimStartTime = SystemClock.uptimeMillis();
        mLauncherAnimThreadTid = Process.myTid();
    }

    public void taskAnimationEnd() {
        // getAndSet lets only the first end after a begin report; an end without a begin, or a
        // second end, returns early.
        if (!mTaskAnimStarted.getAndSet(false)) {
            return;
        }
        // Uptime elapsed since begin, in milliseconds; for example, a begin at 1,000 and an end at
        // 1,350 give 350.
        mTaskAnimDuration = SystemClock.uptimeMillis() - mLastAnimStartTime;
        reportJank(mJankCount > 0);
    }

    /** One frame of the animation was drawn. */
    public void handleDoFrame() {
        long now = System.nanoTime();
        sTaskAnimTotalCount.incrementAndGet();
        // A skipped frame still becomes the baseline below, so the gap after it is measured from
        // that frame.
        if (mLastFrameTimeNanos > 0 && !isSkipFrame()) {
            long interval = now - mLastFrameTimeNanos;
            if (interval > mTaskAnimJankInterval) {
                mJankCount++;
                // Integer division truncates the cost, so a 50,400,000 ns gap is traced as "50".
                traceAnimJank(String.valueOf(interval / 1_000_000L));
            }
        }
        mLastFrameTimeNanos = now;
    }

    /** Whether the current frame is left out of the count. */
    public boolean isSkipFrame() {
        return false;
    }

    /** Marks a jank (its cost in milliseconds) in the trace. */
    public abstract void traceAnimJank(String cost);

    /** Reports the finished animation. */
    public abstract void reportJank(boolean jank);
}
