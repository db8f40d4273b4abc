/*
 * Computes the pixel rectangles and scale factors that place a zoomed app window on a small
 * screen, for each mix of portrait or landscape screen and portrait or landscape app.
 * initZoomDefaultInfo builds every rectangle in turn: first the unscaled default bounds, then the
 * zoom, left/right handle, mini and super-mini rectangles, each scaled from those bounds. Screen
 * size, rotation, density and status-bar visibility come from the ZoomDisplayController singleton,
 * and most scale factors come from ScreenGridUtils. The getters hand back the stored rectangles.
 * The exceptions are the landscape-screen portrait-app zoom rectangle, whose top is recomputed on
 * each call, and the display-change mini rectangle, which is built fresh.
 */
package com.oplus.zoom.common.zoomparameter;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;

import com.android.internal.policy.SystemBarUtils;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomUtil;

/**
 * ZoomParameter implementation whose rectangles are fixed by the ratios, dp offsets and scales
 * below, and which reports screen type 1.
 */
public class SmallScreenZoomParameter implements ZoomParameter {

    public static final int SMALL_SCREEN_BASE_WIDTH_DP = 360;
    /**
     * The dp offsets are turned into pixels through ZoomUtil.dip2px with the controller's density.
     * Values read by getters use the density at call time, while the stored rectangles keep the
     * density from the last initZoomDefaultInfo.
     */
    public static final int SMALL_PORT_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP = 40;
    public static final int SMALL_PORT_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP = 20;
    public static final int SMALL_LAND_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP = 40;
    public static final int SMALL_LAND_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP = 16;
    public static final int SMALL_CORNER_ZOOM_DP = 22;
    public static final int SMALL_PORT_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP = 41;
    public static final int SMALL_PORT_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP = 21;
    public static final int SMALL_LAND_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP = 41;
    public static final int SMALL_LAND_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP = 17;

    /**
     * A portrait-app ratio divides the short screen side to get the bound height, so 0.6 makes the
     * height 1/0.6 of the width. A landscape-app ratio of 5/3 multiplies the short side to get the
     * bound width.
     */
    public static final float SMALL_PORT_SCREEN_PORT_APP_ZOOM_RATIO = 0.6f;
    public static final int SMALL_PORT_SCREEN_PORT_APP_ZOOM_BOTTOM_OFFSET_DP = 144;
    public static final int SMALL_PORT_SCREEN_PORT_APP_ZOOM_TOP_OFFSET_DP = 256;

    public static final float SMALL_PORT_SCREEN_LAND_APP_ZOOM_RATIO = 5f / 3f;

    public static final float SMALL_LAND_SCREEN_PORT_APP_ZOOM_RATIO = 9f / 13f;
    public static final int SMALL_LAND_SCREEN_PORT_APP_ZOOM_LEFT_OFFSET_DP = 40;

    public static final float SMALL_LAND_SCREEN_LAND_APP_ZOOM_RATIO = 5f / 3f;
    public static final int SMALL_LAND_SCREEN_LAND_APP_ZOOM_LEFT_OFFSET_DP = 40;
    public static final int SMALL_LAND_SCREEN_LAND_APP_ZOOM_TOP_OFFSET_DP = 0;
    
    /**
     * All four super-mini scales are 0.2. Each one both shrinks the default bound into the
     * super-mini rectangle and is the scale returned with it.
     */
    public static final float SMALL_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE = 0.2f;
    public static final float SMALL_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE = 0.2f;

    public static final float SMALL_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE = 0.2f;

    public static final float SMALL_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE = 0.2f;

    private Context mContext;

    /**
     * Fixed at 1; returned by getScreenType and handed to ScreenGridUtils, which supplies the zoom
     * and mini scales.
     */
    private int mScreenType = 1;

    private int mDisplayId;

    private ScreenGridUtils mScreenGrid;

    /**
     * Unscaled window sizes anchored at 0,0; every other rectangle takes its width and height from
     * one of these, so they must be set first.
     */
    private Rect mDefaultBoundPortScreenPortApp = new Rect();
    private Rect mDefaultBoundLandScreenPortApp = new Rect();
    private Rect mDefaultBoundPortScreenLandApp = new Rect();
    private Rect mDefaultBoundLandScreenLandApp = new Rect();

    /**
     * Each Rect is allocated once and overwritten in place by set() or offsetTo(). Getters return
     * these same objects, not copies, so a caller that mutates one changes what later calls see
     * until the next initZoomDefaultInfo.
     */
    private Rect mZoomScaleRectPortScreenPortApp = new Rect();
    private Rect mZoomScaleRectPortScreenLandApp = new Rect();
    private Rect mZoomScaleRectLandScreenPortApp = new Rect();
    private Rect mZoomScaleRectLandScreenLandApp = new Rect();

    /**
     * Left/right pairs used by getDefaultZoomPositionInfoInHandle; each right rectangle mirrors
     * its left partner about the screen's horizontal extent.
     */
    private Rect mZoomScaleRectPortScreenPortAppLeft = new Rect();
    private Rect mZoomScaleRectPortScreenPortAppRight = new Rect();
    private Rect mZoomScaleRectPortScreenLandAppLeft = new Rect();
    private Rect mZoomScaleRectPortScreenLandAppRight = new Rect();
    private Rect mZoomScaleRectLandScreenPortAppLeft = new Rect();
    private Rect mZoomScaleRectLandScreenPortAppRight = new Rect();
    private Rect mZoomScaleRectLandScreenLandAppLeft = new Rect();
    private Rect mZoomScaleRectLandScreenLandAppRight = new Rect();

    /**
     * Mini rectangles, all anchored at the top-right margin.
     */
    private Rect mMiniScaleRectPortScreenPortApp = new Rect();
    private Rect mMiniScaleRectPortScreenLandApp = new Rect();
    private Rect mMiniScaleRectLandScreenPortApp = new Rect();
    private Rect mMiniScaleRectLandScreenLandApp = new Rect();

    private Rect mDefaultSuperMiniBoundPortScreenPortApp = new Rect();
    private Rect mDefaultSuperMiniBoundLandScreenPortApp = new Rect();
    private Rect mDefaultSuperMiniBoundPortScreenLandApp = new Rect();
    private Rect mDefaultSuperMiniBoundLandScreenLandApp = new Rect();

    /**
     * Super-mini rectangles, filled by initDefaultSuperMiniZoomScaleRect.
     */
    private Rect mSuperMiniScaleRectPortScreenPortApp = new Rect();
    private Rect mSuperMiniScaleRectPortScreenLandApp = new Rect();
    private Rect mSuperMiniScaleRectLandScreenPortApp = new Rect();
    private Rect mSuperMiniScaleRectLandScreenLandApp = new Rect();

    /**
     * Only stores the inputs and builds the scale grid; every rectangle stays empty (all zero)
     * until initZoomDefaultInfo runs.
     */
    public SmallScreenZoomParameter(Context context, int displayId) {
        mContext = context;
        mDisplayId = displayId;
        mScreenGrid = new ScreenGridUtils(mScreenType);
    }

    /**
     * Chooses the stored left-handle rectangle for the screen and app orientations passed in;
     * nothing is recomputed.
     */
    private Rect getDefaultZoomScaleRectInLeft(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mZoomScaleRectPortScreenLandAppLeft
                    : mZoomScaleRectPortScreenPortAppLeft;
        } else {
            return isLandApp ? mZoomScaleRectLandScreenLandAppLeft
                    : mZoomScaleRectLandScreenPortAppLeft;
        }
    }

    private Rect getDefaultZoomScaleRectInRight(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mZoomScaleRectPortScreenLandAppRight
                    : mZoomScaleRectPortScreenPortAppRight;
        } else {
            return isLandApp ? mZoomScaleRectLandScreenLandAppRight
                    : mZoomScaleRectLandScreenPortAppRight;
        }
    }

    /**
     * Recenters the stored landscape-screen portrait-app zoom rectangle vertically on every call,
     * so a status bar shown or hidden since init is taken into account; left and size are kept.
     */
    private Rect getDefaultZoomScaleRectLandScreenPortApp() {
        // Picks the same side that initDefaultZoomScaleRect calls width, so the centring matches
        // the one used at init.
        int screenLength = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int statusBarHeight = SystemBarUtils.getStatusBarHeight(mContext);
        int rectHeight = mZoomScaleRectLandScreenPortApp.height();

        int rectLeft = mZoomScaleRectLandScreenPortApp.left;
        int rectTop = (screenLength - rectHeight) / 2;
        // Keeps the window below the status bar. For example, a screen side of 1080, a rect height
        // of 1000 and a status bar of 80 give a centre top of 40, clamped to 80.
        rectTop = Math.max(rectTop, statusBarHeight);
        // With the status bar hidden the clamp is dropped and the plain centre is used, which is
        // 40 in the example above.
        if (ZoomDisplayController.getInstance().isStatusbarHide()) {
            rectTop = (screenLength - rectHeight) / 2;
        }
        mZoomScaleRectLandScreenPortApp.offsetTo(rectLeft, rectTop);
        return mZoomScaleRectLandScreenPortApp;
    }

    private float getDensity() {
        return ZoomDisplayController.getInstance().getDensity();
    }

    private int getRotation() {
        return ZoomDisplayController.getInstance().getRotation();
    }

    private int getScreenHeight() {
        return ZoomDisplayController.getInstance().getScreenHeight();
    }

    private int getScreenWidth() {
        return ZoomDisplayController.getInstance().getScreenWidth();
    }

    /**
     * Builds the four mini rectangles with their top-right corner at the margins: top = the
     * top/bottom offset, right = side minus the left/right offset. Offsets come from the current
     * rotation and are shared by all four.
     */
    private void initDefaultMiniZoomScaleRect() {
        int topAndBottomOffset = getTopBottomLimitInMini(isPortScreen());
        int leftAndRightOffset = getLeftRightLimitInMini(isPortScreen());
        int width = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int height = isPortScreen() ? getScreenHeight() : getScreenWidth();
        float density = getDensity();

        int rectRight, rectLeft, rectBottom, rectTop;
        // Mini size is the default bound scaled by the ScreenGridUtils mini scale, truncated to
        // int.
        int itemWidth = (int) (mDefaultBoundPortScreenPortApp.width()
                * ScreenGridUtils.sSmallPortScreenPortAppMiniScale);
        int itemHeight = (int) (mDefaultBoundPortScreenPortApp.height()
                * ScreenGridUtils.sSmallPortScreenPortAppMiniScale);
        // Portrait-screen rectangles measure their right edge from width; the landscape-screen
        // ones below measure it from height instead.
        rectRight = width - leftAndRightOffset;
        rectLeft = rectRight - itemWidth;
        rectTop = topAndBottomOffset;
        rectBottom = rectTop + itemHeight;
        mMiniScaleRectPortScreenPortApp.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundPortScreenLandApp.width()
                * ScreenGridUtils.sSmallPortScreenLandAppMiniScale);
        itemHeight = (int) (mDefaultBoundPortScreenLandApp.height()
                * ScreenGridUtils.sSmallPortScreenLandAppMiniScale);
        // rectRight and rectTop carry over from the rectangle above, so both portrait-screen
        // rectangles share the same top-right corner.
        rectLeft = rectRight - itemWidth;
        rectBottom = rectTop + itemHeight;
        mMiniScaleRectPortScreenLandApp.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundLandScreenPortApp.width()
                * ScreenGridUtils.sSmallLandScreenPortAppMiniScale);
        itemHeight = (int) (mDefaultBoundLandScreenPortApp.height()
                * ScreenGridUtils.sSmallLandScreenPortAppMiniScale);
        rectRight = height - leftAndRightOffset;
        rectLeft = rectRight - itemWidth;
        rectBottom = rectTop + itemHeight;
        mMiniScaleRectLandScreenPortApp.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundLandScreenLandApp.width()
                * ScreenGridUtils.sSmallLandScreenLandAppMiniScale);
        itemHeight = (int) (mDefaultBoundLandScreenLandApp.height()
                * ScreenGridUtils.sSmallLandScreenLandAppMiniScale);
        rectLeft = rectRight - itemWidth;
        rectBottom = rectTop + itemHeight;
        mMiniScaleRectLandScreenLandApp.set(rectLeft, rectTop, rectRight, rectBottom);
    }

    /**
     * Super-mini rects sit at the right margin and are vertically centred on the screen height.
     */
    private void initDefaultSuperMiniZoomScaleRect() {
        // The top/bottom offset is read here, but the vertical position below comes only from
        // centring.
        int topAndBottomOffset = getTopBottomLimitInSuperMini(isPortScreen());
        int leftAndRightOffset = getLeftRightLimitInSuperMini(isPortScreen());
        int width = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int height = isPortScreen() ? getScreenHeight() : getScreenWidth();

        int rectRight, rectLeft, rectCenter, rectBottom, rectTop;
        // Example: a 1080 x 1800 bound at 0.2 gives 216 x 360. With width 1080, height 2400 and a
        // 63 px offset, the rectangle spans 801..1017 across and 1020..1380 down.
        int itemWidth = (int) (mDefaultBoundPortScreenPortApp.width()
                * SMALL_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        int itemHeight = (int) (mDefaultBoundPortScreenPortApp.height()
                * SMALL_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        rectRight = width - leftAndRightOffset;
        rectLeft = rectRight - itemWidth;
        rectCenter = height / 2;
        // Halving itemHeight on both sides drops a pixel when it is odd: 361 gives top 1020 and
        // bottom 1380, a height of 360.
        rectTop = rectCenter - itemHeight / 2;
        rectBottom = rectCenter + itemHeight / 2;
        mSuperMiniScaleRectPortScreenPortApp.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundPortScreenLandApp.width()
                * SMALL_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        itemHeight = (int) (mDefaultBoundPortScreenLandApp.height()
                * SMALL_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        rectLeft = rectRight - itemWidth;
        rectTop = rectCenter - itemHeight / 2;
        rectBottom = rectCenter + itemHeight / 2;
        mSuperMiniScaleRectPortScreenLandApp.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundLandScreenPortApp.width()
                * SMALL_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        itemHeight = (int) (mDefaultBoundLandScreenPortApp.height()
                * SMALL_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        // On a landscape screen the right edge is measured from the long side and the rects are
        // centred on the short side.
        rectRight = height - leftAndRightOffset;
        rectCenter = width / 2;
        rectLeft = rectRight - itemWidth;
        rectTop = rectCenter - itemHeight / 2;
        rectBottom = rectCenter + itemHeight / 2;
        mSuperMiniScaleRectLandScreenPortApp.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundLandScreenLandApp.width()
                * SMALL_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        itemHeight = (int) (mDefaultBoundLandScreenLandApp.height()
                * SMALL_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        rectLeft = rectRight - itemWidth;
        rectTop = rectCenter - itemHeight / 2;
        rectBottom = rectCenter + itemHeight / 2;
        mSuperMiniScaleRectLandScreenLandApp.set(rectLeft, rectTop, rectRight, rectBottom);
    }

    /**
     * Every bound is sized from the shorter of the two screen sides, so the result does not depend
     * on rotation.
     */
    private void initDefaultZoomBound() {
        int width = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int height = isPortScreen() ? getScreenHeight() : getScreenWidth();
        float density = getDensity();

        int rectRight, rectBottom;
        int minDimen = Math.min(width, height);
        // A 1080 px short side gives a portrait-app bound of about 1080 x 1800; the int cast
        // truncates, so float rounding can leave it a pixel short.
        rectRight = minDimen;
        rectBottom = (int) (minDimen / SMALL_PORT_SCREEN_PORT_APP_ZOOM_RATIO);
        mDefaultBoundPortScreenPortApp.set(0, 0, rectRight, rectBottom);

        minDimen = Math.min(width, height);
        rectRight = minDimen;
        // Dividing by 9/13 gives about 13/9 of the short side, for example roughly 1560 for 1080.
        rectBottom = (int) (minDimen / SMALL_LAND_SCREEN_PORT_APP_ZOOM_RATIO);
        mDefaultBoundLandScreenPortApp.set(0, 0, rectRight, rectBottom);

        minDimen = Math.min(width, height);
        // Both landscape-app bounds multiply by 5/3, so they come out the same, for example about
        // 1800 x 1080 for a 1080 short side.
        rectRight = (int) (minDimen * SMALL_LAND_SCREEN_LAND_APP_ZOOM_RATIO);
        rectBottom = minDimen;
        mDefaultBoundPortScreenLandApp.set(0, 0, rectRight, rectBottom);

        minDimen = Math.min(width, height);
        rectRight = (int) (minDimen * SMALL_PORT_SCREEN_LAND_APP_ZOOM_RATIO);
        rectBottom = minDimen;
        mDefaultBoundLandScreenLandApp.set(0, 0, rectRight, rectBottom);
    }

    /**
     * Builds the four standard zoom rectangles from the default bounds and the ScreenGridUtils
     * zoom scales, using the rotation and status-bar height at call time.
     */
    private void initDefaultZoomScaleRect() {
        int width = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int height = isPortScreen() ? getScreenHeight() : getScreenWidth();
        int statusBarHeight = SystemBarUtils.getStatusBarHeight(mContext);
        float density = getDensity();

        int rectHorizontalCenter;
        int rectRight, rectLeft, rectBottom, rectTop;
        int itemWidth = (int) (mDefaultBoundPortScreenPortApp.width()
                * ScreenGridUtils.sSmallPortScreenPortAppZoomScale);
        int itemHeight = (int) (mDefaultBoundPortScreenPortApp.height()
                * ScreenGridUtils.sSmallPortScreenPortAppZoomScale);
        // Portrait screen, portrait app: centred across, with the bottom edge lifted 144 dp above
        // the screen bottom.
        rectHorizontalCenter = (width - itemWidth) / 2;
        rectLeft = rectHorizontalCenter;
        rectRight = rectLeft + itemWidth;
        rectBottom = height - ZoomUtil.dip2px(density,
                (float) SMALL_PORT_SCREEN_PORT_APP_ZOOM_BOTTOM_OFFSET_DP);
        rectTop = rectBottom - itemHeight;
        mZoomScaleRectPortScreenPortApp.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundPortScreenLandApp.width()
                * ScreenGridUtils.sSmallPortScreenLandAppZoomScale);
        itemHeight = (int) (mDefaultBoundPortScreenLandApp.height()
                * ScreenGridUtils.sSmallPortScreenLandAppZoomScale);
        // Portrait screen, landscape app: centred both ways.
        rectLeft = (width - itemWidth) / 2;
        rectTop = (height - itemHeight) / 2;
        rectRight = rectLeft + itemWidth;
        rectBottom = rectTop + itemHeight;
        mZoomScaleRectPortScreenLandApp.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundLandScreenPortApp.width()
                * ScreenGridUtils.sSmallLandScreenPortAppZoomScale);
        itemHeight = (int) (mDefaultBoundLandScreenPortApp.height()
                * ScreenGridUtils.sSmallLandScreenPortAppZoomScale);
        // Landscape screen: the left edge sits 40 dp in, and the top is centred on width, which
        // holds getScreenHeight() here.
        rectHorizontalCenter = ZoomUtil.dip2px(density,
                (float) SMALL_LAND_SCREEN_PORT_APP_ZOOM_LEFT_OFFSET_DP);
        rectTop = (width - itemHeight) / 2;
        // Only the portrait app is pushed below the status bar.
        // getDefaultZoomScaleRectLandScreenPortApp redoes this placement on every read.
        rectTop = Math.max(rectTop, statusBarHeight);
        rectLeft = rectHorizontalCenter;
        rectRight = rectLeft + itemWidth;
        rectBottom = rectTop + itemHeight;
        mZoomScaleRectLandScreenPortApp.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundLandScreenLandApp.width()
                * ScreenGridUtils.sSmallLandScreenLandAppZoomScale);
        itemHeight = (int) (mDefaultBoundLandScreenLandApp.height()
                * ScreenGridUtils.sSmallLandScreenLandAppZoomScale);
        rectHorizontalCenter = ZoomUtil.dip2px(density,
                (float) SMALL_LAND_SCREEN_LAND_APP_ZOOM_LEFT_OFFSET_DP);
        // The landscape app is centred with no status-bar clamp, so its top can sit under the
        // status bar.
        rectTop = (width - itemHeight) / 2;
        rectLeft = rectHorizontalCenter;
        rectRight = rectLeft + itemWidth;
        rectBottom = rectTop + itemHeight;
        mZoomScaleRectLandScreenLandApp.set(rectLeft, rectTop, rectRight, rectBottom);
    }

    /**
     * Builds left/right pairs. The left rectangle starts an offset from the left edge, and its
     * partner ends the same offset from the right edge. Both share one vertically centred top.
     */
    private void initDefaultZoomScaleRectInHandle() {
        int width = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int height = isPortScreen() ? getScreenHeight() : getScreenWidth();
        float density = getDensity();

        int rectHorizontalCenter;
        int rectRight, rectLeft, rectBottom, rectTop;
        int itemWidth = (int) (mDefaultBoundPortScreenPortApp.width()
                * ScreenGridUtils.sSmallPortScreenPortAppZoomScale);
        int itemHeight = (int) (mDefaultBoundPortScreenPortApp.height()
                * ScreenGridUtils.sSmallPortScreenPortAppZoomScale);
        // This 256 dp value is used as the horizontal inset for both the left and right
        // portrait-app rectangles.
        rectHorizontalCenter = ZoomUtil.dip2px(density,
                (float) SMALL_PORT_SCREEN_PORT_APP_ZOOM_TOP_OFFSET_DP);
        rectTop = (height - itemHeight) / 2;
        rectBottom = rectTop + itemHeight;

        rectLeft = rectHorizontalCenter;
        rectRight = rectLeft + itemWidth;
        mZoomScaleRectPortScreenPortAppLeft.set(rectLeft, rectTop, rectRight, rectBottom);

        // Mirror: with width 1080, an inset of 300 and an item of 400, left spans 300..700 and
        // right spans 380..780.
        rectRight = width - rectHorizontalCenter;
        rectLeft = rectRight - itemWidth;
        mZoomScaleRectPortScreenPortAppRight.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundPortScreenLandApp.width()
                * ScreenGridUtils.sSmallPortScreenLandAppZoomScale);
        itemHeight = (int) (mDefaultBoundPortScreenLandApp.height()
                * ScreenGridUtils.sSmallPortScreenLandAppZoomScale);
        // The inset is the centring offset, so both landscape-app rectangles sit centred. They
        // differ by one pixel at most, when width minus itemWidth is odd.
        rectHorizontalCenter = (width - itemWidth) / 2;
        rectTop = (height - itemHeight) / 2;
        rectBottom = rectTop + itemHeight;

        rectLeft = rectHorizontalCenter;
        rectRight = rectLeft + itemWidth;
        mZoomScaleRectPortScreenLandAppLeft.set(rectLeft, rectTop, rectRight, rectBottom);

        rectRight = width - rectHorizontalCenter;
        rectLeft = rectRight - itemWidth;
        mZoomScaleRectPortScreenLandAppRight.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundLandScreenPortApp.width()
                * ScreenGridUtils.sSmallLandScreenPortAppZoomScale);
        itemHeight = (int) (mDefaultBoundLandScreenPortApp.height()
                * ScreenGridUtils.sSmallLandScreenPortAppZoomScale);
        rectHorizontalCenter = ZoomUtil.dip2px(density,
                (float) SMALL_LAND_SCREEN_PORT_APP_ZOOM_LEFT_OFFSET_DP);
        // Landscape screen: centred on width with no status-bar clamp, unlike the single zoom
        // rectangle.
        rectTop = (width - itemHeight) / 2;
        rectBottom = rectTop + itemHeight;

        rectLeft = rectHorizontalCenter;
        rectRight = rectLeft + itemWidth;
        mZoomScaleRectLandScreenPortAppLeft.set(rectLeft, rectTop, rectRight, rectBottom);

        // Right rectangles on a landscape screen mirror against height, the other screen side.
        rectRight = height - rectHorizontalCenter;
        rectLeft = rectRight - itemWidth;
        mZoomScaleRectLandScreenPortAppRight.set(rectLeft, rectTop, rectRight, rectBottom);

        itemWidth = (int) (mDefaultBoundLandScreenLandApp.width()
                * ScreenGridUtils.sSmallLandScreenLandAppZoomScale);
        itemHeight = (int) (mDefaultBoundLandScreenLandApp.height()
                * ScreenGridUtils.sSmallLandScreenLandAppZoomScale);
        rectHorizontalCenter = ZoomUtil.dip2px(density,
                (float) SMALL_LAND_SCREEN_LAND_APP_ZOOM_LEFT_OFFSET_DP);
        rectTop = (width - itemHeight) / 2;
        rectBottom = rectTop + itemHeight;

        rectLeft = rectHorizontalCenter;
        rectRight = rectLeft + itemWidth;
        mZoomScaleRectLandScreenLandAppLeft.set(rectLeft, rectTop, rectRight, rectBottom);

        rectRight = height - rectHorizontalCenter;
        rectLeft = rectRight - itemWidth;
        mZoomScaleRectLandScreenLandAppRight.set(rectLeft, rectTop, rectRight, rectBottom);
    }

    /**
     * Rotations 0 and 180 count as portrait; 90 and 270 count as landscape.
     */
    private boolean isPortScreen() {
        return getRotation() == Surface.ROTATION_0 || getRotation() == Surface.ROTATION_180;
    }

    /**
     * Pairs the stored mini rectangle with the ScreenGridUtils default mini scale for the same
     * orientations.
     */
    @Override
    public ZoomPositionInfo getDefaultMiniPositionInfo(boolean isLandApp, boolean isPortScreen) {
        Rect rect = getDefaultMiniZoomScaleRect(isLandApp, isPortScreen);
        float scale = getDefaultMiniZoomScale(isLandApp, isPortScreen);
        return new ZoomPositionInfo(rect, scale);
    }

    @Override
    public Rect getDefaultMiniZoomRectForDisplayChange(Rect windowBound,
            final int windowMiniGravity, ZoomPositionInfo positionInfo) {
        // x and y stay 0 for any gravity outside 1–4, which places the rectangle at the screen
        // origin.
        int x = 0;
        int y = 0;
        // A square window counts as a portrait app.
        final boolean isLandApp = windowBound.width() > windowBound.height();
        // Only the size of the default mini rectangle is reused; the position is rebuilt against
        // the corner the gravity asks for.
        Rect windowScaleBound = getDefaultMiniZoomScaleRect(isLandApp, isPortScreen());
        int windowScaleBoundWidth = windowScaleBound.width();
        int windowScaleBoundHeight = windowScaleBound.height();
        // gravity: 1 top left, 2 bottom left, 3 top right, 4 bottom right
        if (windowMiniGravity == 1) {
            x = getLeftRightLimitInMini(isPortScreen());
            y = getTopBottomLimitInMini(isPortScreen());
        } else if (windowMiniGravity == 2) {
            x = getLeftRightLimitInMini(isPortScreen());
            y = getScreenHeight() -
                    windowScaleBoundHeight - getTopBottomLimitInMini(isPortScreen());
        } else if (windowMiniGravity == 3) {
            x = getScreenWidth() - windowScaleBoundWidth -
                    getLeftRightLimitInMini(isPortScreen());
            y = getTopBottomLimitInMini(isPortScreen());
        } else if (windowMiniGravity == 4) {
            // Example: screen 1080 x 2400, rectangle 324 x 540, margins 60 and 120 give x = 696, y
            // = 1740.
            x = getScreenWidth() - windowScaleBoundWidth - getLeftRightLimitInMini(isPortScreen());
            y = getScreenHeight() -
                    windowScaleBoundHeight - getTopBottomLimitInMini(isPortScreen());
        }
        // Returned as a new Rect, unlike the other getters, which hand out stored fields.
        Rect windowMiniScaleBound = new Rect(x, y, x + windowScaleBoundWidth,
                y + windowScaleBoundHeight);
        return windowMiniScaleBound;
    }

    @Override
    public float getDefaultMiniZoomScale(boolean isLandApp, boolean isPortScreen) {
        return mScreenGrid.getDefaultMiniZoomScale(isLandApp, isPortScreen);
    }

    /**
     * Returns the stored field itself, which initDefaultMiniZoomScaleRect fills.
     */
    @Override
    public Rect getDefaultMiniZoomScaleRect(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mMiniScaleRectPortScreenLandApp
                    : mMiniScaleRectPortScreenPortApp;
        } else {
            return isLandApp ? mMiniScaleRectLandScreenLandApp
                    : mMiniScaleRectLandScreenPortApp;
        }
    }

    @Override
    public ZoomPositionInfo getDefaultSuperMiniPositionInfo(boolean isLandApp, boolean isPortScreen) {
        Rect rect = getDefaultSuperMiniZoomScaleRect(isLandApp, isPortScreen);
        // The scale follows the current rotation, not the isPortScreen argument used for the
        // rectangle, so both agree only when the caller passes the current orientation.
        float scale = getSuperMiniZoomScale(isLandApp);
        return new ZoomPositionInfo(rect, scale);
    }

    @Override
    public Rect getDefaultSuperMiniZoomScaleRect(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mSuperMiniScaleRectPortScreenLandApp
                    : mSuperMiniScaleRectPortScreenPortApp;
        } else {
            return isLandApp ? mSuperMiniScaleRectLandScreenLandApp
                    : mSuperMiniScaleRectLandScreenPortApp;
        }
    }

    /**
     * These are the unscaled sizes from initDefaultZoomBound, all anchored at 0,0.
     */
    @Override
    public Rect getDefaultZoomBound(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mDefaultBoundPortScreenLandApp
                    : mDefaultBoundPortScreenPortApp;
        } else {
            return isLandApp ? mDefaultBoundLandScreenLandApp
                    : mDefaultBoundLandScreenPortApp;
        }
    }

    @Override
    public ZoomPositionInfo getDefaultZoomPositionInfo(boolean isLandApp, boolean isPortScreen) {
        Rect rect = getDefaultZoomScaleRect(isLandApp, isPortScreen);
        float scale = getDefaultZoomScale(isLandApp, isPortScreen);
        return new ZoomPositionInfo(rect, scale);
    }

    /**
     * onLeft picks between the mirrored rectangles from initDefaultZoomScaleRectInHandle; the
     * scale is the same as for the standard zoom position.
     */
    @Override
    public ZoomPositionInfo getDefaultZoomPositionInfoInHandle(boolean isLandApp,
            boolean isPortScreen, boolean onLeft) {
        Rect rect = onLeft ? getDefaultZoomScaleRectInLeft(isLandApp, isPortScreen) :
                getDefaultZoomScaleRectInRight(isLandApp, isPortScreen);
        float scale = getDefaultZoomScale(isLandApp, isPortScreen);
        return new ZoomPositionInfo(rect, scale);
    }

    @Override
    public float getDefaultZoomScale(boolean isLandApp, boolean isPortScreen) {
        return mScreenGrid.getDefaultZoomScale(isLandApp, isPortScreen);
    }

    @Override
    public Rect getDefaultZoomScaleRect(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mZoomScaleRectPortScreenLandApp
                    : mZoomScaleRectPortScreenPortApp;
        } else {
            // This case alone is recomputed, so its top follows the current status bar; the other
            // three are returned as stored.
            return isLandApp ? mZoomScaleRectLandScreenLandApp
                    : getDefaultZoomScaleRectLandScreenPortApp();
        }
    }

    @Override
    public int getLeftRightLimitInMini(boolean isPortScreen) {
        int dp = isPortScreen ? SMALL_PORT_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP
                : SMALL_LAND_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP;
        // Landscape screens use 16 dp and portrait screens 20 dp.
        return ZoomUtil.dip2px(getDensity(), dp);
    }

    @Override
    public int getLeftRightLimitInSuperMini(boolean isPortScreen) {
        int dp = isPortScreen ? SMALL_PORT_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP
                : SMALL_LAND_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP;
        return ZoomUtil.dip2px(getDensity(), dp);
    }

    /**
     * These scale limits come straight from ScreenGridUtils for the same orientations.
     */
    @Override
    public float getMaxMiniZoomScale(boolean isLandApp, boolean isPortScreen) {
        return mScreenGrid.getMaxMiniZoomScale(isLandApp, isPortScreen);
    }

    @Override
    public float getMaxZoomScale(boolean isLandApp, boolean isPortScreen) {
        return mScreenGrid.getMaxZoomScale(isLandApp, isPortScreen);
    }

    @Override
    public float getMinMiniZoomScale(boolean isLandApp, boolean isPortScreen) {
        return mScreenGrid.getMinMiniZoomScale(isLandApp, isPortScreen);
    }

    @Override
    public int getScreenType() {
        return mScreenType;
    }

    /**
     * Every branch returns 0.2; the branches only keep each case on its own constant.
     */
    @Override
    public float getSuperMiniZoomScale(boolean isLandApp) {
        boolean isPortScreen = isPortScreen();
        if (isPortScreen) {
            if (isLandApp) {
                return SMALL_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE;
            } else {
                return SMALL_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE;
            }
        } else {
            if (isLandApp) {
                return SMALL_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE;
            } else {
                return SMALL_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE;
            }
        }
    }

    /**
     * The argument is not read; the result is always 40 dp, which also equals the landscape
     * constant.
     */
    @Override
    public int getTopBottomLimitInMini(boolean isPortScreen) {
        return ZoomUtil.dip2px(getDensity(), SMALL_PORT_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP);
    }

    /**
     * Always 41 dp, whatever the orientation passed in.
     */
    @Override
    public int getTopBottomLimitInSuperMini(boolean isPortScreen) {
        return ZoomUtil.dip2px(getDensity(), SMALL_PORT_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP);
    }

    @Override
    public int getTopLimitInZoom(boolean isPortScreen) {
        // Landscape with a hidden status bar: the limit becomes the centred top of the landscape
        // portrait-app zoom rectangle, recomputed so it is not clamped.
        if (!isPortScreen && ZoomDisplayController.getInstance().isStatusbarHide()) {
            return getDefaultZoomScaleRectLandScreenPortApp().top;
        } else {
            // Otherwise the status-bar height is the top limit, even when the bar is hidden on a
            // portrait screen.
            return SystemBarUtils.getStatusBarHeight(mContext);
        }
    }

    /**
     * The corner radius is 22 dp in both orientations.
     */
    @Override
    public int getZoomCornerRadius(boolean isPortScreen) {
        return ZoomUtil.dip2px(getDensity(), SMALL_CORNER_ZOOM_DP);
    }

    @Override
    public void initZoomDefaultInfo() {
        // The order matters: the bounds must come first because every later step scales them.
        // Calling a getter before this returns empty rectangles.
        initDefaultZoomBound();
        initDefaultZoomScaleRect();
        initDefaultZoomScaleRectInHandle();
        initDefaultMiniZoomScaleRect();
        initDefaultSuperMiniZoomScaleRect();
    }
}
