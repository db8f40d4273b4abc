/*
 * A runnable that carries a type, id, owner and label to an executor and, when run, calls back
 * into the split screen toggle helper.
 */
package com.oplus.flexibletask.tips;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 1 shows that the app with the
 * label is open already.
 */
public class LogBooleanHelper implements Runnable {
    private final int mType;
    private final CharSequence mLabel;
    private final int mId;
    private final Object mOwner;

    public LogBooleanHelper(int type, int id, Object owner, CharSequence label) {
        mType = type;
        mLabel = label;
        mId = id;
        mOwner = owner;
    }

    @Override
    public void run() {
        // Any id other than 1 makes run do nothing; for id 1 mOwner must be a SplitToggleHelper,
        // or the cast throws ClassCastException.
        if (mId == 1) {
            SplitToggleHelper.runAppHasOpenedWarn((SplitToggleHelper) mOwner, mLabel, mType);
        }
    }
}
