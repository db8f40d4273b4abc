/*
 * Runs a per-thread frame loop that drives registered animation callbacks from Choreographer
 * frames. addAnimation puts a callback in the list and, when the list was empty, posts a frame
 * through a lazily built FrameCallbackProvider16. On each frame, the dispatcher leads back into
 * this handler, which calls every live callback with the same uptime in milliseconds, compacts
 * slots that removeAnimation marked null, and posts the next frame while any callback remains. The
 * list, the start-time map and the removal flag are shared by these calls without synchronization,
 * so all of them belong to the thread that owns the handler.
 */
package com.garberex.appcompat.animation.dynamicanimation;

import android.os.SystemClock;
import android.view.Choreographer;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

class COUIAnimationHandler {
    /**
     * One handler per thread; callers create it on first use with set and then read it back with
     * get.
     */
    public static final ThreadLocal<COUIAnimationHandler> threadLocalHandler = new ThreadLocal<>();
    public FrameCallbackProvider16 frameCallbackProvider;
    /**
     * Optional per-callback start times in uptime milliseconds: a callback with an entry is
     * skipped on each frame until its time is earlier than that frame's clock reading, and then
     * the entry is dropped and the callback runs.
     */
    public final SimpleArrayMap<AnimationFrameCallback, Long> startTimes;
    /**
     * Removed callbacks are replaced by null rather than taken out, so indices stay fixed while a
     * frame pass iterates; the nulls are compacted at the end of that pass.
     */
    public final ArrayList<AnimationFrameCallback> callbacks;
    public final AnimationCallbackDispatcher dispatcher;
    /**
     * Set by removeAnimation and cleared after compaction, so a frame with no removals skips the
     * backward scan.
     */
    public boolean hasPendingRemoval;

    public static abstract class AnimationFrameCallbackProvider {
        public final AnimationCallbackDispatcher dispatcher;

        public AnimationFrameCallbackProvider(AnimationCallbackDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }
    }

    /**
     * Gives a frame provider a way back to the handler that created it, because the provider
     * classes are static.
     */
    public class AnimationCallbackDispatcher {
        // The handler whose callbacks receive the frames.
        final COUIAnimationHandler owner = COUIAnimationHandler.this;
    }

    public static class FrameCallbackProvider14 extends AnimationFrameCallbackProvider {
        protected FrameCallbackProvider14() {
            super(null);
        }
    }

    /**
     * Posts frames on the Choreographer of the thread that constructs it;
     * Choreographer.getInstance requires that thread to have a Looper.
     */
    public static class FrameCallbackProvider16 extends AnimationFrameCallbackProvider {
        public final Choreographer choreographer;
        public final Choreographer.FrameCallback frameCallback;

        public FrameCallbackProvider16(AnimationCallbackDispatcher dispatcher) {
            super(dispatcher);
            this.choreographer = Choreographer.getInstance();
            this.frameCallback = new Choreographer.FrameCallback() {
                @Override
                public final void doFrame(long frameTimeNanos) {
                    AnimationCallbackDispatcher animationCallbackDispatcher = FrameCallbackProvider16.this.dispatcher;
                    animationCallbackDispatcher.getClass();
                    // frameTimeNanos is not used: every callback in this pass receives the same
                    // SystemClock.uptimeMillis reading, so animations measure time in
                    // milliseconds.
                    long uptimeMillis = SystemClock.uptimeMillis();
                    COUIAnimationHandler handler = animationCallbackDispatcher.owner;
                    handler.getClass();
                    long now = SystemClock.uptimeMillis();
                    int i = 0;
                    while (true) {
                        ArrayList<AnimationFrameCallback> arrayList = handler.callbacks;
                        // size() is read again on every pass, so a callback added during this
                        // frame is also called in this frame.
                        if (i < arrayList.size()) {
                            AnimationFrameCallback animationFrameCallback = arrayList.get(i);
                            // Null slots are callbacks removed before or during this pass.
                            if (animationFrameCallback != null) {
                                SimpleArrayMap<AnimationFrameCallback, Long> startTimes = handler.startTimes;
                                Long startTime = startTimes.get(animationFrameCallback);
                                if (startTime != null) {
                                    if (startTime.longValue() < now) {
                                        startTimes.remove(animationFrameCallback);
                                        // The returned flag is not used here; an animation that
                                        // finishes leaves the list through removeAnimation, called
                                        // from its own end handling.
                                        animationFrameCallback.doAnimationFrame(uptimeMillis);
                                    }
                                } else {
                                    animationFrameCallback.doAnimationFrame(uptimeMillis);
                                }
                            }
                            i++;
                        } else {
                            if (handler.hasPendingRemoval) {
                                // Walking backward keeps the indices of the unchecked slots valid
                                // while nulls are removed.
                                for (int index = arrayList.size() - 1; index >= 0; index--) {
                                    if (arrayList.get(index) == null) {
                                        arrayList.remove(index);
                                    }
                                }
                                handler.hasPendingRemoval = false;
                            }
                            // Posting again only while callbacks remain keeps the loop alive; once
                            // the list is empty, no frame is requested until addAnimation finds
                            // the empty list.
                            if (arrayList.size() > 0) {
                                if (handler.frameCallbackProvider == null) {
                                    handler.frameCallbackProvider = new FrameCallbackProvider16(handler.dispatcher);
                                }
                                handler.frameCallbackProvider.requestFrame();
                                return;
                            }
                            return;
                        }
                    }
                }
            };
        }

        /**
         * A posted frame callback runs once, on the next frame, which is why doFrame re-posts for
         * as long as work remains.
         */
        public final void requestFrame() {
            Choreographer choreographer = this.choreographer;
            Choreographer.FrameCallback frameCallback = this.frameCallback;
            choreographer.postFrameCallback(frameCallback);
        }
    }

    public interface AnimationFrameCallback {
        boolean doAnimationFrame(long frameTime);
    }

    public COUIAnimationHandler() {
        this.startTimes = new SimpleArrayMap<>();
        this.callbacks = new ArrayList<>();
        this.dispatcher = new AnimationCallbackDispatcher();
        this.hasPendingRemoval = false;
    }

    /**
     * The frame is requested before adding and only when the list is empty, so just the first
     * addition after the list drains starts the loop; a list holding only null slots counts as
     * non-empty. Adding a callback that is already present changes nothing.
     */
    public void addAnimation(COUISpringAnimation animation) {
        ArrayList<AnimationFrameCallback> arrayList = this.callbacks;
        if (arrayList.size() == 0) {
            if (this.frameCallbackProvider == null) {
                this.frameCallbackProvider = new FrameCallbackProvider16(this.dispatcher);
            }
            this.frameCallbackProvider.requestFrame();
        }
        if (!arrayList.contains(animation)) {
            arrayList.add(animation);
        }
    }

    /**
     * Drops any start time and marks the slot null instead of removing it, so a frame pass in
     * progress keeps its indices, and the flag makes the end of that pass compact the list.
     * Removing an absent callback only clears its start time.
     */
    public void removeAnimation(COUIDynamicAnimation animation) {
        this.startTimes.remove(animation);
        ArrayList<AnimationFrameCallback> arrayList = this.callbacks;
        int indexOf = arrayList.indexOf(animation);
        if (indexOf >= 0) {
            arrayList.set(indexOf, null);
            this.hasPendingRemoval = true;
        }
    }
}
