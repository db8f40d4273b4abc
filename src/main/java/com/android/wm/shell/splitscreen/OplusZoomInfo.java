/*
 * Precomputes four zoom-window sizes from the display's short side at construction: a vertical or
 * horizontal app, each on a vertical or horizontal screen. It then hands them out by screen shape
 * and app orientation. getZoomRect picks one of the four rects by comparing width to height and by
 * the topIsHorizontal flag. isFixedOrientationLandscape is one way to derive that flag, from a
 * stage's child task configuration or its top activity's declared orientation. getZoomScale only
 * forwards to the ZoomParameterHelper singleton.
 */
package com.android.wm.shell.splitscreen;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSET;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.common.ZoomParameterHelper;

/**
 * Zoom info manager
 */
public class OplusZoomInfo {

    /**
     * Long-to-short ratio of 20:12 used for most bounds; a short side of 1080 gives a long edge of
     * 1800 in the first branch, and dividing by it gives 648 in the fold branch.
     */
    private static final float ZOOM_RATIO = 20 / 12f;

    /**
     * Used only for a vertical app on a horizontal screen outside the fold branch; a short side of
     * 1080 gives a height of 1560.
     */
    private static final float ZOOM_LANDSCAPE_RATIO = 13 / 9f;

    /**
     * Normalized in initialZoomInfo so mShortSide is the smaller argument whatever order the
     * caller passes; every bound is sized from mShortSide alone.
     */
    private int mShortSide;
    private int mLongSide;

    /**
     * Each rect is set with left and top at 0, so it carries only a width and height; placing it
     * on screen is up to the reader.
     */
    private Rect mVerticalAppInVerticalScreenBounds = new Rect();
    private Rect mHorizontalAppInVerticalScreenBounds = new Rect();

    private Rect mVerticalAppInHorizontalScreenBounds = new Rect();
    private Rect mHorizontalAppInHorizontalScreenBounds = new Rect();

    /**
     * Bounds are computed once here, using the device type SplitToggleHelper reports at this
     * moment; nothing in the class recomputes them.
     */
    public OplusZoomInfo(int shortSide, int longSide) {
        initialZoomInfo(shortSide, longSide);
    }

    /**
     * get bounds for vertical app in horizontal screen.
     */
    public Rect getVerticalAppInHorizontalScreenBounds() {
        // Returns the stored Rect itself, not a copy, so a caller that mutates it changes what
        // every later getter and getZoomRect call returns.
        return mVerticalAppInHorizontalScreenBounds;
    }

    /**
     * get bounds for horizontal app in horizontal screen.
     */
    public Rect getHorizontalAppInHorizontalScreenBounds() {
        return mHorizontalAppInHorizontalScreenBounds;
    }

    /**
     * get bounds for vertical app in vertical screen.
     */
    public Rect getVerticalAppInVerticalScreenBounds() {
        return mVerticalAppInVerticalScreenBounds;
    }

    /**
     * get bounds for horizontal app in vertical screen.
     */
    public Rect getHorizontalAppInVerticalScreenBounds() {
        return mHorizontalAppInVerticalScreenBounds;
    }

    /**
     * Get bounds according to orientation config and screen orientation.
     * @param width Screen width
     * @param height Screen height
     */
    public Rect getZoomRect(int width, int height, boolean topIsHorizontal) {
        // A square screen, with width equal to height, counts as vertical; the flag then picks the
        // horizontal-app or vertical-app rect for that screen shape.
        if (width <= height) {
            return topIsHorizontal ? mHorizontalAppInVerticalScreenBounds
                    : mVerticalAppInVerticalScreenBounds;
        } else {
            return topIsHorizontal ? mHorizontalAppInHorizontalScreenBounds
                    : mVerticalAppInHorizontalScreenBounds;
        }
    }

    /**
     * return default scale
     */
    public float getZoomScale(int displayWidth, int displayHeight, boolean topIsHorizontal) {
        // The scale comes from the ZoomParameterHelper singleton and is chosen by whether the top
        // app is horizontal.
        if (topIsHorizontal) {
            return ZoomParameterHelper.getInstance().getDefaultZoomScale(true);
        } else {
            return ZoomParameterHelper.getInstance().getDefaultZoomScale(false);
        }
    }

    /**
     * Judgment whether the top task's requested orientation is a landscape one.
     */
    public boolean isFixedOrientationLandscape(StageTaskListener stage) {
        // Stays UNSET, and so yields false, when the guards below fail or no orientation is found.
        int requestOrientation = SCREEN_ORIENTATION_UNSET;
        // Needs a stage with root task info, at least one child task and a top activity; a null
        // stage or empty child set returns false.
        if (stage != null && stage.mRootTaskInfo != null && stage.mChildrenTaskInfo.size() != 0
                && stage.mRootTaskInfo.topActivityInfo != null) {
            // Reads the child task entry at position getChildCount() - 1 of mChildrenTaskInfo.
            ActivityManager.RunningTaskInfo taskInfo =
                    stage.mChildrenTaskInfo.valueAt(stage.getChildCount() - 1);
            if (taskInfo != null) {
                // The child task's current configuration wins over the declared orientation; a
                // portrait configuration returns false even if the activity declares landscape.
                if (taskInfo.configuration != null) {
                    final int configOrientation = taskInfo.configuration.orientation;
                    // An undefined configuration orientation is folded into UNSET so that it falls
                    // through to the activity's declared orientation below.
                    requestOrientation =
                            configOrientation == Configuration.ORIENTATION_LANDSCAPE
                            ? SCREEN_ORIENTATION_LANDSCAPE
                            : configOrientation == Configuration.ORIENTATION_PORTRAIT
                            ? SCREEN_ORIENTATION_PORTRAIT : SCREEN_ORIENTATION_UNSET;
                }
                // Falls back to the root task's top activity declared orientation only when the
                // configuration gave no answer.
                if (requestOrientation == SCREEN_ORIENTATION_UNSET) {
                    requestOrientation = stage.mRootTaskInfo.topActivityInfo.screenOrientation;
                    // UNSPECIFIED is folded into UNSET; both reach the default case below and give
                    // false.
                    requestOrientation = requestOrientation != SCREEN_ORIENTATION_UNSET
                            && requestOrientation != SCREEN_ORIENTATION_UNSPECIFIED
                            ? requestOrientation : SCREEN_ORIENTATION_UNSET;
                }
            }
        }

        boolean isLandscape;
        // Only the four landscape variants return true; the configuration path yields only
        // LANDSCAPE or PORTRAIT, so reverse, sensor and user landscape come only from the declared
        // orientation.
        switch (requestOrientation) {
            case SCREEN_ORIENTATION_LANDSCAPE:
            case SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case SCREEN_ORIENTATION_USER_LANDSCAPE:
                isLandscape = true;
                break;
            default:
                isLandscape = false;
                break;
        }
        return isLandscape;
    }

    private void initialZoomInfo(int shortSide, int longSide) {
        mShortSide = Math.min(shortSide, longSide);
        mLongSide = Math.max(shortSide, longSide);
        // Only a fold device that is not a flip device takes the else branch; every other device,
        // flip included, uses the first branch.
        if (!(SplitToggleHelper.getInstance().isFoldDevice()
                && !SplitToggleHelper.getInstance().isFlipDevice())) {
            // For a short side of 1080: a vertical app on a vertical screen gets 1080x1800, and a
            // horizontal app 1800x1080; on a horizontal screen, the vertical app gets 1080x1560
            // and the horizontal app 1800x1080.
            mVerticalAppInVerticalScreenBounds.set(0, 0, mShortSide,
                    (int) (mShortSide * ZOOM_RATIO));
            mHorizontalAppInVerticalScreenBounds.set(0, 0,
                    (int) (mShortSide * ZOOM_RATIO), mShortSide);

            mVerticalAppInHorizontalScreenBounds.set(0, 0,
                    mShortSide, (int) (mShortSide * ZOOM_LANDSCAPE_RATIO));
            mHorizontalAppInHorizontalScreenBounds.set(0, 0, (int) (mShortSide * ZOOM_RATIO),
                    mShortSide);
        } else {
            // The fold branch keeps the short side as the window's long edge: for 1080, vertical
            // apps get 648x1080 and horizontal apps 1080x648, the same on both screen
            // orientations.
            mVerticalAppInVerticalScreenBounds.set(0, 0, (int) (mShortSide / ZOOM_RATIO),
                    mShortSide);
            mHorizontalAppInVerticalScreenBounds.set(0, 0, mShortSide,
                    (int) (mShortSide / ZOOM_RATIO));

            mVerticalAppInHorizontalScreenBounds.set(0, 0, (int) (mShortSide / ZOOM_RATIO),
                    mShortSide);
            mHorizontalAppInHorizontalScreenBounds.set(0, 0, mShortSide,
                    (int) (mShortSide / ZOOM_RATIO));
        }
    }
}
