package com.android.common.util;

import android.graphics.Bitmap;

/**
 * interface of screenshot.
 *
 */
public interface IViewToBitmap {
    /**
     * Obtain a picture of the current View.
     *
     * @param fullscreen is full screen
     * @param showHomeBackButton show or not
     * @return A bitmap of the view screenshot or null.
     */
    default Bitmap getViewScreenshot(boolean fullscreen, boolean showHomeBackButton) {
        // The default has no screenshot, so callers must handle null.
        return null;
    }
}
