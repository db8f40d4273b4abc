// Stand-in for the window manager shell's jank tracker
// com.android.wm.shell.transition.TransitionJankTracker (system UI): keeps when the last task
// animation of each type began.
package com.android.wm.shell.transition;

import android.os.SystemClock;
import android.util.SparseLongArray;

public class TransitionJankTracker {
    private static final TransitionJankTracker sInstance = new TransitionJankTracker();
    private final SparseLongArray mBegin = new SparseLongArray();

    public static TransitionJankTracker getInstance() {
        return sInstance;
    }

    public synchronized void taskAnimationBegin(int type, long duration) {
        mBegin.put(type, SystemClock.uptimeMillis());
    }
}
