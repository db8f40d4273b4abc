/*
 * A view with no content that only tracks an open flag: show sets it, and the base close path
 * clears it through handleClose.
 */
package com.android.launcher3.taskbar.allapps;

import android.content.Context;

import com.android.launcher3.AbstractFloatingView;

/**
 * Stands for the all-apps window among the floating views of the taskbar window, so that closing
 * the taskbar's floating views closes the all-apps window too.
 */
public class TaskbarAllAppsProxyView extends AbstractFloatingView {

    public TaskbarAllAppsProxyView(Context context) {
        super(context);
    }

    /** Marks the all-apps window open. */
    public void show() {
        mIsOpen = true;
    }

    @Override
    protected void handleClose(boolean animate) {
        mIsOpen = false;
    }

    @Override
    protected boolean isOfType(int type) {
        // Any type mask that contains the taskbar all-apps bit matches, so a close request naming
        // several types still reaches this view.
        return (type & TYPE_TASKBAR_ALL_APPS) != 0;
    }
}
