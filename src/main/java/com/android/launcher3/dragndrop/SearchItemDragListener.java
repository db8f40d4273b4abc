/*
 * Holds the icon, intent, title and user id of an item dragged in from search, and passes the
 * preview rectangle and the two widths to the base listener.
 */
package com.android.launcher3.dragndrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

/** Drag listener of an item dragged from the search app into the launcher. */
public class SearchItemDragListener extends BaseItemDragListener {

    private final Bitmap mIcon;
    private final Intent mIntent;
    private final CharSequence mTitle;
    private final int mUserId;

    public SearchItemDragListener(Rect previewRect, int previewBitmapWidth, int previewViewWidth,
            Bitmap icon, Intent intent, CharSequence title, int userId) {
        super(previewRect, previewBitmapWidth, previewViewWidth);
        mIcon = icon;
        mIntent = intent;
        mTitle = title;
        mUserId = userId;
    }
}
