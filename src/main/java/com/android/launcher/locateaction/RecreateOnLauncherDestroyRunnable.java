/*
 * Holds an owner and an id. run casts the owner to the type that id needs; ids other than 0 and 10
 * do nothing.
 */
package com.android.launcher.locateaction;

import com.android.launcher3.folder.Folder;
import com.android.quickstep.AbsSwipeUpHandler;

/**
 * A deferred step run on its owner; the id says which: 0 closes the open folder (animated),
 * 10 sets the swipe handler's recents-reached state again so that its handlers run now.
 */
public class RecreateOnLauncherDestroyRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public RecreateOnLauncherDestroyRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        switch (mId) {
            case 0:
                ((Folder) mOwner).close(true);
                break;
            case 10:
                ((AbsSwipeUpHandler<?, ?, ?>) mOwner).mStateCallback.setStateOnUiThread(
                        AbsSwipeUpHandler.STATE_SCALED_CONTROLLER_RECENTS);
                break;
            default:
        }
    }
}
