/*
 * When run, performs one action chosen by a case number. Case 2 applies the background through the
 * activity's static helper; every other case does nothing.
 */
package com.android.launcher.receiver;

import android.view.View;

import com.oplus.splitscreen.GestureSplitScreenNotSupportActivity;

/**
 * Posted task of the split screen not-supported dialog: case 2 paints the dialog's root view
 * background once it is laid out.
 */
public final class StatusBarBitmapLogRunnable implements Runnable {
    private final int mCase;
    private final Object mOwner;
    private final View mView;

    public StatusBarBitmapLogRunnable(int which, Object owner, View view) {
        mCase = which;
        mOwner = owner;
        mView = view;
    }

    @Override
    public void run() {
        if (mCase == 2) {
            // When the case is 2, the owner must be the not-supported activity, or this cast
            // throws.
            GestureSplitScreenNotSupportActivity.applyRootViewBackground(
                    (GestureSplitScreenNotSupportActivity) mOwner, mView);
        }
    }
}
