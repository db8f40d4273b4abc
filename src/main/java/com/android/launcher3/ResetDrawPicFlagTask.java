/*
 * Running it invalidates the held view, so the framework redraws that view on a later frame.
 */
package com.android.launcher3;

/** Resets the "draw from picture cache" flag of a group card view after its cache was used. */
public class ResetDrawPicFlagTask implements Runnable {

    private final android.view.View mView;
    private final int mId;

    public ResetDrawPicFlagTask(android.view.View view, int id) {
        mView = view;
        mId = id;
    }

    @Override
    public void run() {
        mView.invalidate();
    }
}
