/*
 * A deferred step that swaps which view is shown: when run, it hides the old view so it takes no
 * layout space and, if a new icon view was given, makes that icon visible.
 */
package com.android.launcher3;

import android.view.View;

/** Run when a shortcut container was replaced by a plain icon view. */
public class ReplaceEndRunnable implements Runnable {

    private final Launcher mLauncher;
    private final BubbleTextView mNewView;
    private final View mOldView;
    private final int mId;

    public ReplaceEndRunnable(Launcher launcher, BubbleTextView newView, View oldView, int id) {
        mLauncher = launcher;
        mNewView = newView;
        mOldView = oldView;
        mId = id;
    }

    @Override
    public void run() {
        // The replaced view leaves the screen; the new icon shows in its place.
        mOldView.setVisibility(View.GONE);
        // With no new view, only the old one is hidden and nothing takes its place.
        if (mNewView != null) {
            mNewView.setVisibility(View.VISIBLE);
        }
    }
}
