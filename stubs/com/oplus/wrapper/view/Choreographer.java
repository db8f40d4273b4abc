// Stand-in for the phone maker's framework wrapper of android.view.Choreographer.
package com.oplus.wrapper.view;

public class Choreographer {
    private final android.view.Choreographer mChoreographer;

    private Choreographer(android.view.Choreographer choreographer) {
        mChoreographer = choreographer;
    }

    public static Choreographer getSfInstance() {
        return new Choreographer(android.view.Choreographer.getSfInstance());
    }

    public long getFrameIntervalNanos() {
        return mChoreographer.getFrameIntervalNanos();
    }
}
