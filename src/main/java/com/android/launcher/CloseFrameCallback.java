/*
 * Dispatches on its id when run. Id 1 casts the owner to ItemResizeFrame, which throws for any
 * other type, and clears its stroke manager; other ids do nothing.
 */
package com.android.launcher;

import com.android.launcher.layout.ItemResizeFrame;

/**
 * Runs when the resize frame's close animation ends; the id says which step: 1 takes the
 * stroke manager off the item.
 */
public class CloseFrameCallback implements Runnable {
    private final Object mOwner;
    private final int mId;

    public CloseFrameCallback(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        switch (mId) {
            case 1:
                ItemResizeFrame.clearStrokeManagerOf((ItemResizeFrame) mOwner);
                break;
            default:
        }
    }
}
