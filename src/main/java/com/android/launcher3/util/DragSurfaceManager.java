package com.android.launcher3.util;

import android.content.ClipData;
import android.content.Intent;
import android.view.DragEvent;
import android.view.SurfaceControl;

import com.oplus.basecommon.log.LogUtils;

/**
 * Releases a drag's surface when it starts unless the clip data asks to keep it.
 */
public final class DragSurfaceManager {
    private static final String TAG = "DragSurfaceManager";
    public static final String EXTRA_SKIP_SURFACE_RELEASE = "skip_surface_release";

    /**
     * Handles the release of the drag surface if necessary.
     *
     * @param dragEvent  - the drag event; the surface is only released for ACTION_DRAG_STARTED
     */
    public static void handleDragSurfaceRelease(DragEvent dragEvent) {
        SurfaceControl surface = dragEvent.getDragSurface();
        // The surface is released only when the drag starts, so later events for the same drag
        // never release it, even if the skip flag is set afterwards.
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED &&
                surface != null &&
                shouldReleaseSurface(dragEvent)) {
            releaseSurface(surface);
        }
    }

    /**
     * Method adds an extra to the clip data to control the release of the drag surface. When this
     * flag is set to true, the DragSurfaceManager skips releasing the drag surface.
     *
     * @param dragEvent  - the drag event whose clip data receives the extra
     * @param flag  - a flag to control if the surface should be skipped. When flag is
     *                true, the surface is not released.
     */
    public static void setSkipSurfaceReleaseFlag(DragEvent dragEvent, boolean flag) {
        ClipData clipData = dragEvent.getClipData();
        // With no clip data the flag cannot be stored, so release stays the default.
        if (clipData != null) {
            // The flag travels as a boolean extra on a new Intent item appended to the clip, so
            // each call adds one more item; any item with the extra set to true blocks release.
            Intent extraData = new Intent();
            extraData.putExtra(EXTRA_SKIP_SURFACE_RELEASE, flag);
            clipData.addItem(new ClipData.Item(extraData));
        }
    }

    private static boolean shouldReleaseSurface(DragEvent dragEvent) {
        // without ClipData there is no skip flag, so the surface is released
        ClipData clipData = dragEvent.getClipData();
        if (clipData == null) {
            return true;
        }

        // iterate through the ClipData and return false if extra EXTRA_SKIP_SURFACE_RELEASE
        // is true
        for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            if (item != null) {
                Intent intent = item.getIntent();
                if (intent != null && intent.getExtras() != null &&
                        intent.getExtras().getBoolean(EXTRA_SKIP_SURFACE_RELEASE, false)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "skipping surface release");
                    }
                    return false;
                }
            }
        }

        return true;
    }

    private static void releaseSurface(SurfaceControl surface) {
        if (surface != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "releasing surface");
            }
            surface.release();
        }
    }
}
