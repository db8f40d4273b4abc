// Stand-in for the window manager shell's com.android.wm.shell.common.DisplayLayout (system UI): the
// size, rotation and density of a display.
package com.android.wm.shell.common;

public class DisplayLayout {
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private int mDensityDpi;

    public DisplayLayout() {
    }

    public DisplayLayout(int width, int height, int rotation, int densityDpi) {
        mWidth = width;
        mHeight = height;
        mRotation = rotation;
        mDensityDpi = densityDpi;
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }

    public int rotation() {
        return mRotation;
    }

    public float density() {
        return mDensityDpi / 160f;
    }

    public boolean isLandscape() {
        return mWidth > mHeight;
    }

    public int densityDpi() {
        return mDensityDpi;
    }
}
