/*
 * Holds an owner and a step id and dispatches on the id when run. Only id 1 has an action; other
 * ids do nothing.
 */
package com.android.launcher;

import com.android.launcher.layout.ItemResizeFrame;

/**
 * Runs once the resize frame's stroke animation ended; the id says which step: 1 takes the
 * frame off the drag layer and resets the shared frame state.
 */
public class AnimationResetRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public AnimationResetRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        switch (mId) {
            case 1:
                // For id 1 the owner must be an ItemResizeFrame, otherwise the cast throws
                // ClassCastException.
                ItemResizeFrame.removeFromLayerAndResetOf((ItemResizeFrame) mOwner);
                break;
            default:
        }
    }
}
