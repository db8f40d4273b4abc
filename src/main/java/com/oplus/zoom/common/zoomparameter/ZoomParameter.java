/*
 * Declares the zoom-window contract: default bounds, scale rects and position info for each app
 * and screen orientation, movement limits, corner radius, and the float scales that
 * ScreenGridUtils computes, keyed by the three screen-type codes.
 */
package com.oplus.zoom.common.zoomparameter;

import android.graphics.Rect;

import com.oplus.zoom.common.ZoomPositionInfo;

public interface ZoomParameter {
    /**
     * These are the tier codes ScreenGridUtils switches on; for any other value, its getters
     * return 1.0f.
     */
    int SCREEN_SMALL = 1;
    int SCREEN_MIDDLE = 2;
    int SCREEN_LARGE = 3;

    Rect getDefaultZoomBound(boolean isLandApp, boolean isLandScreen);

    ZoomPositionInfo getDefaultZoomPositionInfo(boolean isLandApp, boolean isLandScreen);

    ZoomPositionInfo getDefaultMiniPositionInfo(boolean isLandApp, boolean isLandScreen);
    ZoomPositionInfo getDefaultSuperMiniPositionInfo(boolean isLandApp, boolean isLandScreen);

    ZoomPositionInfo getDefaultZoomPositionInfoInHandle(boolean isLandApp, boolean isLandScreen, boolean isUnionMode);

    Rect getDefaultZoomScaleRect(boolean isLandApp, boolean isLandScreen);

    Rect getDefaultMiniZoomScaleRect(boolean isLandApp, boolean isLandScreen);

    Rect getDefaultSuperMiniZoomScaleRect(boolean isLandApp, boolean isLandScreen);

    Rect getDefaultMiniZoomRectForDisplayChange(Rect miniRect, int direction, ZoomPositionInfo inPortraitPosition);

    void initZoomDefaultInfo();

    int getTopLimitInZoom(boolean isLandApp);

    int getTopBottomLimitInMini(boolean isLandApp);

    int getTopBottomLimitInSuperMini(boolean isLandApp);

    int getLeftRightLimitInMini(boolean isLandApp);

    int getLeftRightLimitInSuperMini(boolean isLandApp);

    /**
     * ScreenGridUtils has float methods with these names and flag pairs, naming the second flag
     * isPortScreen.
     */
    float getDefaultZoomScale(boolean isLandApp, boolean isLandScreen);

    float getDefaultMiniZoomScale(boolean isLandApp, boolean isLandScreen);
    float getMinMiniZoomScale(boolean isLandApp, boolean isLandScreen);
    float getMaxZoomScale(boolean isLandApp, boolean isLandScreen);
    float getMaxMiniZoomScale(boolean isLandApp, boolean isLandScreen);
    /**
     * Unlike the other scale getters, this one depends only on app orientation.
     */
    float getSuperMiniZoomScale(boolean isLandApp);

    int getZoomCornerRadius(boolean isLandApp);

    int getScreenType();
}
