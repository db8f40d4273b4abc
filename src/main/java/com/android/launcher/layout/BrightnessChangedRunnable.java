/*
 * Holds an owner and a step id. When run, it casts the owner to the type that step needs and calls
 * the matching method.
 */
package com.android.launcher.layout;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted to run once a resize animation ended; the id says which step: 0 resets the state of the
 * multi-size view container; 9 shows the split screen toggle helper's enter-minimized toast.
 */
public class BrightnessChangedRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public BrightnessChangedRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        // The owner must be of the type its id expects, or the cast throws. Any other id does
        // nothing.
        switch (mId) {
            case 0:
                ((WrapMultiSizeViewContainer) mOwner).resetState();
                break;
            case 9:
                SplitToggleHelper.runEnterMinimizedToast((SplitToggleHelper) mOwner);
                break;
            default:
        }
    }
}
