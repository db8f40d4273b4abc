/*
 * Dispatches on its id when run. For id 0 the owner must be an OplusDropTargetBar; any other id
 * does nothing.
 */
package com.android.launcher;

/**
 * Posted when the launcher mode changed; the id says which owner reacts: 0 sets the drop target
 * bar up again for the new mode.
 */
public class ChangeRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public ChangeRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        switch (mId) {
            case 0:
                OplusDropTargetBar.setupDragController((OplusDropTargetBar) mOwner);
                break;
            default:
        }
    }
}
