/*
 * When run with id 1, casts the owner to SplitToggleHelper and passes it the stored message
 * through that helper's toast method; any other id does nothing.
 */
package com.android.launcher3;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 1 shows that the task cannot go
 * to a flexible window.
 */
public class NotSupportFlexibleTaskRunnable implements Runnable {
    private final String mMessage;
    private final int mId;
    private final Object mOwner;

    public NotSupportFlexibleTaskRunnable(int id, Object owner, String message) {
        mMessage = message;
        mId = id;
        mOwner = owner;
    }

    @Override
    public void run() {
        if (mId == 1) {
            SplitToggleHelper.runNotSupportFlexibleTaskToast((SplitToggleHelper) mOwner, mMessage);
        }
    }
}
