/*
 * Measures frame jank for a spring rectangle animation and reports the result as a statsd event
 * and a trace marker. One inner listener is attached to the animation: start maps to the base
 * class's begin, end and cancel map to its end, and every frame update calls handleDoFrame.
 * reportJank writes the collected values on a pool thread and then resets the frame counter that
 * all trackers share.
 */
package com.android.common.util;

import android.animation.Animator;
import android.graphics.RectF;
import android.os.Process;
import android.os.Trace;
import android.util.StatsEvent;
import android.util.StatsLog;

import com.android.common.util.LauncherJankManager.JankScene;
import com.android.launcher3.anim.NullableAnimatorListener;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.util.animation.CustomRectFSpringAnim;
import com.oplus.basecommon.thread.Executors;

public class AsyncAnimationJankTracker extends TransitionJankTracker {
    /**
     * One object serves as both the animator listener and the per-frame update listener; cancel
     * ends tracking the same way as end does.
     */
    public class AsyncThreadJankListener extends NullableAnimatorListenerAdapter
            implements RectFSpringAnim.OnUpdateListener, CustomRectFSpringAnim.OnAnimUpdateListener,
            TransitionJankTracker.JankListener {

        @Override
        public void onAnimationCancel(Animator animator) {
            taskAnimationEnd();
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            taskAnimationEnd();
        }

        @Override
        public void onAnimationStart(Animator animator) {
            taskAnimationBegin();
        }

        @Override
        public void onUpdate(RectF currentRect, float progress) {
            // Both onUpdate overloads ignore the geometry and only count a frame.
            AsyncAnimationJankTracker.this.handleDoFrame();
        }

        @Override
        public void onUpdate(RectF curRectF, float progress, float radio, float radius, float alpha, float backgroundBlur) {
            AsyncAnimationJankTracker.this.handleDoFrame();
        }
    }

    /**
     * Atom id the event is logged under; TRANSIT_MODE is always written as the first field, ahead
     * of the jank type.
     */
    private static final int TASK_ANIMATION_ATOM_ID = 100150;
    private static final int TRANSIT_MODE = 10000;
    protected JankScene mJankScene;

    public AsyncAnimationJankTracker(JankScene jankScene, CustomRectFSpringAnim customRectFSpringAnim) {
        JankScene jankScene2 = JankScene.NONE;
        this.mJankScene = jankScene;
        AsyncThreadJankListener asyncThreadJankListener = new AsyncThreadJankListener();
        // The same listener object is stored in the base field and then registered twice, once for
        // lifecycle events and once, cast back, for frame updates.
        this.mJankListener = asyncThreadJankListener;
        customRectFSpringAnim.addAnimatorListener((NullableAnimatorListener) asyncThreadJankListener);
        customRectFSpringAnim.addOnUpdateListener((CustomRectFSpringAnim.OnAnimUpdateListener) this.mJankListener);
    }

    private void reportData(int jankType, int mTaskAnimTotalCount, long mTaskAnimJankInterval,
            boolean isJank, int launcherAnimThreadTid, long lastAnimStartTime, long taskAnimDuration) {
        // Every value arrives as a parameter captured at call time, so resetting the static
        // counter right after this returns does not change what the pool thread writes.
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            // Field positions follow the order of the write calls, so reordering them shifts the
            // meaning of every later field.
            StatsEvent.Builder build = StatsEvent.newBuilder();
            build.setAtomId(TASK_ANIMATION_ATOM_ID);
            build.writeInt(TRANSIT_MODE);
            build.writeInt(jankType);
            build.writeInt(mTaskAnimTotalCount);
            build.writeLong(mTaskAnimJankInterval);
            build.writeBoolean(isJank);
            build.writeInt(Process.myPid());
            build.writeInt(launcherAnimThreadTid);
            build.writeLong(lastAnimStartTime);
            build.writeLong(taskAnimDuration);
            build.usePooledBuffer();
            StatsLog.write(build.build());
        });
    }

    @Override
    public void reportJank(boolean isJank) {
        // The jank type is 1 for jank and 0 otherwise, so a janky run writes 1 and then true.
        reportData(isJank ? 1 : 0, TransitionJankTracker.sTaskAnimTotalCount.get(), mTaskAnimJankInterval, isJank, mLauncherAnimThreadTid, mLastAnimStartTime, mTaskAnimDuration);
        // The counter is static and shared by all trackers; resetting it after each report makes
        // the next animation count from zero.
        TransitionJankTracker.sTaskAnimTotalCount.set(0);
    }

    @Override
    public void traceAnimJank(String cost) {
        // Begin and end go on the same track with the scene id as cookie, which leaves a
        // near-zero-length slice acting as a marker carrying scene, cost and thread name.
        Trace.asyncTraceForTrackBegin(8, "launcher_anim_jank", "Scene:" + this.mJankScene.name() + " ,Cost:" + cost + " ,Thread:" + Thread.currentThread().getName(), this.mJankScene.getId());
        Trace.asyncTraceForTrackEnd(8, "launcher_anim_jank", this.mJankScene.getId());
    }
}
