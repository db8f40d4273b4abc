/*
 * Collects one animation adapter per surface and then drives all of them from a single
 * ValueAnimator, writing every adapter's frame into one shared transaction. Adapters must be added
 * before start(): start() creates the animator, sets its duration to the longest adapter hint and
 * posts the actual start to the animation executor. Lifecycle events are forwarded to registered
 * listeners on the main executor. When the animation ends, the pending list and the animator are
 * cleared so the runner can be filled and started again. mLock guards the adapter list, the
 * listener list and the animator field.
 */
package com.android.wm.shell.splitscreen.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Process;
import android.view.SurfaceControl;

import com.android.wm.shell.WMShellBooster;
import com.android.wm.shell.common.ShellExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will apply transform on leashes over time.
 */
public class AnimationRunner {

    /**
     * Thread on which the animator is started; the constructor uses the main executor when none is
     * supplied.
     */
    private final ShellExecutor mAnimExecutor;

    /**
     * Listener callbacks and the end-of-animation reset are posted here.
     */
    private final ShellExecutor mMainExecutor;

    private final Object mLock = new Object();

    /**
     * Filled before start() and read on every frame; cleared only by the end callback.
     */
    private final List<AnimationAdapter> mPendingAnimations = new ArrayList<>();

    private final AnimatorListenerWrapper mAnimatorListenerWrapper = new AnimatorListenerWrapper();
    private final ArrayList<Animator.AnimatorListener> mListeners = new ArrayList<>();

    /**
     * Non-null from start() until the end callback runs, so it also serves as the started flag for
     * isStarted() and as the gate in addAnimation().
     */
    private ValueAnimator mAnimator;

    public AnimationRunner(ShellExecutor mainExecutor,
            ShellExecutor animExecutor) {
        if (animExecutor == null) {
            animExecutor = mainExecutor;
        }
        mAnimExecutor = animExecutor;
        mMainExecutor = mainExecutor;
    }

    /**
     * Adds a pending animation to this runner.
     *
     * @param animationAdapter The animation to run.
     */
    public void addAnimation(AnimationAdapter animationAdapter) {
        synchronized (mLock) {
            // Once start() has created the animator, later adapters are silently dropped instead
            // of joining the running animation.
            if (mAnimator != null) {
                return;
            }
            mPendingAnimations.add(animationAdapter);
        }
    }

    /**
     * Adds a listener to call when animation is started, cancelled, or finished.
     *
     * @param listener animation listener
     */
    public void addListener(Animator.AnimatorListener listener) {
        synchronized (mLock) {
            mListeners.add(listener);
        }
    }

    /**
     * @return {@code true} if the animation is running or starting later.
     */
    public boolean isStarted() {
        synchronized (mLock) {
            return mAnimator != null;
        }
    }

    /**
     * Remove an animation listener added with {@link #addListener}.
     */
    public void removeListener(Animator.AnimatorListener listener) {
        synchronized (mLock) {
            mListeners.remove(listener);
        }
    }

    /**
     * @param animator the animator that makes an update, and ready to apply the transform.
     */
    private void updateAnimators(ValueAnimator animator) {
        // A single transaction per frame makes every leash change land together.
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        for (AnimationAdapter adapter : mPendingAnimations) {
            adapter.onAnimationUpdate(transaction, animator);
        }
        transaction.apply();
    }

    /**
     * Start animating the pending animations on the animation thread.
     */
    public void start() {
        synchronized (mLock) {
            // The 0 to 1 values are not read; each adapter samples the animator's current play
            // time instead.
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            // Longest adapter wins; for hints of 336 and 200 the animator runs 336 ms, and with no
            // adapters the duration is 0.
            long maxDuration = 0;
            for (AnimationAdapter adapter : mPendingAnimations) {
                maxDuration = Math.max(maxDuration, adapter.getDurationHint());
            }
            mAnimator.setDuration(maxDuration);
            mAnimator.addUpdateListener(this::updateAnimators);
            mAnimator.addListener(mAnimatorListenerWrapper);
        }

        // The animator is built here but started on the animation executor, so isStarted() is
        // already true before the first frame.
        mAnimExecutor.execute(() -> {
            synchronized (mLock) {
                startAnimatorLocked();
            }
        });
    }

    /**
     * Cancel the animators on animation thread.
     */
    private void cancel() {
        mAnimExecutor.execute(() ->{
            synchronized (mLock) {
                cancelAnimatorLocked();
            }
        });
    }

    private void cancelAnimatorLocked() {
        synchronized (mLock) {
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
            }
            // Cleared even when the animator was not running, so isStarted() reports false
            // afterwards.
            mAnimator = null;
        }
    }

    private void onAnimationEnd() {
        synchronized (mLock) {
            // Emptying the list lets addAnimation() collect adapters for the next start().
            mPendingAnimations.clear();
            mAnimator = null;
        }
    }

    private void startAnimatorLocked() {
        synchronized (mLock) {
            mAnimator.start();
        }
    }

    public class AnimatorListenerWrapper extends AnimatorListenerAdapter {

        @Override
        public void onAnimationStart(Animator animation) {
            WMShellBooster.setUx(true, Process.myTid());
            mMainExecutor.execute(() -> {
                ArrayList<Animator.AnimatorListener> listeners;
                synchronized (mLock) {
                    // The copy is taken under the lock and iterated outside it, so a listener can
                    // add or remove listeners from its callback without disturbing the loop.
                    listeners = (ArrayList<Animator.AnimatorListener>) mListeners.clone();
                }
                for (Animator.AnimatorListener listener : listeners) {
                    listener.onAnimationStart(animation);
                }
            });
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            WMShellBooster.setUx(false, Process.myTid());
            mMainExecutor.execute(() -> {
                // Runner state is reset before listeners hear about the end, so they already see
                // isStarted() as false and can queue a new animation.
                AnimationRunner.this.onAnimationEnd();
                ArrayList<Animator.AnimatorListener> listeners;
                synchronized (mLock) {
                    listeners = (ArrayList<Animator.AnimatorListener>) mListeners.clone();
                }
                for (Animator.AnimatorListener listener : listeners) {
                    listener.onAnimationEnd(animation);
                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mMainExecutor.execute(() -> {
                ArrayList<Animator.AnimatorListener> listeners;
                synchronized (mLock) {
                    listeners = (ArrayList<Animator.AnimatorListener>) mListeners.clone();
                }
                for (Animator.AnimatorListener listener : listeners) {
                    listener.onAnimationCancel(animation);
                }
            });
        }
    }
}
