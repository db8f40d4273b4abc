/*
 * Reads the navigation mode and display rotation once, at construction, so a rotation change needs
 * a new instance. With gesture navigation the bar counts as being at the bottom. With buttons,
 * rotation 90 puts it on the right edge and rotation 270 on the left.
 */
package com.android.quickstep.util;

import android.content.Context;
import android.view.Surface;

import com.android.launcher3.util.DisplayController;

/**
 * Where the navigation bar is for the current rotation: at the bottom, or on the left or right
 * edge when three-button navigation rotates with a landscape phone.
 */
public class NavBarPosition {

    private final boolean mIsGesturalNav;
    private final int mDisplayRotation;

    public NavBarPosition(Context context) {
        DisplayController.Info info = DisplayController.INSTANCE.get(context).getInfo();
        mIsGesturalNav = info.navigationMode == DisplayController.NavigationMode.NO_BUTTON;
        mDisplayRotation = info.rotation;
    }

    public boolean isRightEdge() {
        return !mIsGesturalNav && mDisplayRotation == Surface.ROTATION_90;
    }

    public boolean isLeftEdge() {
        return !mIsGesturalNav && mDisplayRotation == Surface.ROTATION_270;
    }

    /** The rotation, in degrees, of the touch direction towards overview. */
    public float getRotation() {
        // Left edge gives 90, right edge -90, and the bottom 0.
        return isLeftEdge() ? 90 : (isRightEdge() ? -90 : 0);
    }
}
