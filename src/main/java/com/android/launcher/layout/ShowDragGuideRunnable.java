/*
 * Stores an owner and a step id. When run, id 0 is dispatched to a static method of
 * ItemResizeFrame, with the owner cast to a frame; other ids do nothing.
 */
package com.android.launcher.layout;

/**
 * Posted on the resized item; the id says which step: 0 prepares and starts the drag guide
 * animation of the frame.
 */
public class ShowDragGuideRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public ShowDragGuideRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        switch (mId) {
            case 0:
                ItemResizeFrame.prepareShowDragGuideAnimationOf((ItemResizeFrame) mOwner);
                break;
            default:
        }
    }
}
