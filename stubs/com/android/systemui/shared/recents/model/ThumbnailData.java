// Stand-in for the system UI shared library's ThumbnailData: a task's snapshot bitmap with the
// window values it was taken with.
package com.android.systemui.shared.recents.model;

import android.app.WindowConfiguration;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.window.TaskSnapshot;

public class ThumbnailData {
    public Bitmap thumbnail;
    public int orientation;
    public int rotation;
    public Rect insets;
    public Rect letterboxInsets;
    public boolean reducedResolution;
    public boolean isRealSnapshot;
    public boolean isTranslucent;
    public int windowingMode;
    public int appearance;
    public int uiMode;
    public float scale;
    public long snapshotId;
    /** The phone maker's window modes: 1 and 2 are its flexible (floating) window kinds. */
    public int flexibleWindowMode;
    public boolean isInCanvas;
    public boolean isInGrounp;
    /** The size of the task when the snapshot was taken; null when unknown. */
    public Point mTaskSize;
    /** How the status bar showed in the snapshot, as the phone maker's snapshot reports it. */
    public int snapshotStatusBartMode;

    public ThumbnailData() {
        thumbnail = null;
        orientation = Configuration.ORIENTATION_UNDEFINED;
        rotation = WindowConfiguration.ROTATION_UNDEFINED;
        insets = new Rect();
        letterboxInsets = new Rect();
        reducedResolution = false;
        isRealSnapshot = true;
        isTranslucent = false;
        windowingMode = WindowConfiguration.WINDOWING_MODE_UNDEFINED;
        scale = 1f;
        snapshotId = 0;
    }

    public ThumbnailData(TaskSnapshot snapshot) {
        this();
        if (snapshot == null) {
            return;
        }
        HardwareBuffer buffer = snapshot.getHardwareBuffer();
        // Without a hardware buffer the thumbnail stays null here, where the library makes a black
        // bitmap of the task's size.
        if (buffer != null) {
            thumbnail = Bitmap.wrapHardwareBuffer(buffer, snapshot.getColorSpace());
        }
        insets = new Rect(snapshot.getContentInsets());
        letterboxInsets = new Rect(snapshot.getLetterboxInsets());
        orientation = snapshot.getOrientation();
        rotation = snapshot.getRotation();
        reducedResolution = snapshot.isLowResolution();
        isRealSnapshot = snapshot.isRealSnapshot();
        isTranslucent = snapshot.isTranslucent();
        windowingMode = snapshot.getWindowingMode();
        appearance = snapshot.getAppearance();
        snapshotId = snapshot.getId();
        // scale stays 1 here, where the library sets it to the buffer's width over the task's
        // width.
        mTaskSize = snapshot.getTaskSize();
    }

    /** Copies everything [src] holds into [dst]; nothing happens when either is null. */
    public static void updateThumbnail(ThumbnailData dst, ThumbnailData src) {
        if (dst == null || src == null) {
            return;
        }
        dst.thumbnail = src.thumbnail;
        dst.orientation = src.orientation;
        dst.rotation = src.rotation;
        dst.insets = new Rect(src.insets);
        dst.letterboxInsets = new Rect(src.letterboxInsets);
        dst.reducedResolution = src.reducedResolution;
        dst.isRealSnapshot = src.isRealSnapshot;
        dst.isTranslucent = src.isTranslucent;
        dst.windowingMode = src.windowingMode;
        dst.appearance = src.appearance;
        dst.mTaskSize = src.mTaskSize;
        dst.snapshotStatusBartMode = src.snapshotStatusBartMode;
        dst.uiMode = src.uiMode;
        dst.scale = src.scale;
        dst.snapshotId = src.snapshotId;
        dst.flexibleWindowMode = src.flexibleWindowMode;
        dst.isInCanvas = src.isInCanvas;
        dst.isInGrounp = src.isInGrounp;
    }
}
