/*
 * Holds the grid base that the recents grid task views are laid out in. updateGridBase is the only
 * writer. It stores width and height on the instance it is called on, but it writes the paddings
 * into static fields. Every instance, the multi-screen subclass included, therefore reads the
 * paddings from the last call made on any instance.
 */
package com.oplus.quickstep.layout.grid;

/**
 * Grid recents sizing: keeps the grid base (total width and height of the task grid and its
 * paddings) that the grid task views are laid out in.
 */
public class OplusTaskbarGridRecentsConfig {

    private static final OplusTaskbarGridRecentsConfig sInstance = new OplusTaskbarGridRecentsConfig();

    /** Paddings of the natural-orientation grid, as last given to updateGridBase. */
    private static float sNOrientationHoriPadding;
    private static float sNOrientationVertPadding;

    private float mGridWidth;
    private float mGridHeight;

    public static OplusTaskbarGridRecentsConfig getInstance() {
        return sInstance;
    }

    public static float getNOrientationHoriPadding() {
        return sNOrientationHoriPadding;
    }

    public static float getNOrientationVertPadding() {
        return sNOrientationVertPadding;
    }

    public void updateGridBase(float totalWidth, float totalHeight, float horiPadding, float vertPadding) {
        mGridWidth = totalWidth;
        mGridHeight = totalHeight;
        sNOrientationHoriPadding = horiPadding;
        sNOrientationVertPadding = vertPadding;
    }
}
