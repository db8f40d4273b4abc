// Stand-in for the window manager shell's com.android.wm.shell.transition.Transitions (system UI):
// the player of shell transitions, its handlers and observers.
package com.android.wm.shell.transition;

import android.os.IBinder;
import android.view.SurfaceControl;
import android.window.TransitionInfo;
import android.window.TransitionRequestInfo;
import android.window.WindowContainerTransaction;

public class Transitions {
    /** Whether the shell plays the window transitions (the system's debug switch, on by default). */
    public static final boolean ENABLE_SHELL_TRANSITIONS =
            android.os.SystemProperties.getBoolean("persist.wm.debug.shell_transit", true);

    /** Told once a handler has finished playing a transition. */
    public interface TransitionFinishCallback {
        void onTransitionFinished(WindowContainerTransaction wct);
    }

    /** Plays the transitions it takes. */
    public interface TransitionHandler {
        boolean startAnimation(IBinder transition, TransitionInfo info,
                SurfaceControl.Transaction startTransaction,
                SurfaceControl.Transaction finishTransaction,
                TransitionFinishCallback finishCallback);

        WindowContainerTransaction handleRequest(IBinder transition, TransitionRequestInfo request);

        default void mergeAnimation(IBinder transition, TransitionInfo info,
                SurfaceControl.Transaction t, IBinder mergeTarget,
                TransitionFinishCallback finishCallback) {
        }

        default void onTransitionConsumed(IBinder transition, boolean aborted,
                SurfaceControl.Transaction finishTransaction) {
        }
    }

    /** Watches transitions go by. */
    public interface TransitionObserver {
        default void onTransitionReady(IBinder transition, TransitionInfo info,
                SurfaceControl.Transaction startTransaction,
                SurfaceControl.Transaction finishTransaction) {
        }

        default void onTransitionStarting(IBinder transition) {
        }

        default void onTransitionMerged(IBinder merged, IBinder playing) {
        }

        default void onTransitionFinished(IBinder transition, boolean aborted) {
        }
    }

    /** A transition being played: its token, its info and who plays it. */
    public static class ActiveTransition {
        public IBinder mToken;
        public TransitionHandler mHandler;
        public TransitionInfo mInfo;
        public SurfaceControl.Transaction mStartT;
        public SurfaceControl.Transaction mFinishT;
        public boolean mAborted;
    }
}
