/*
 * Builds and serves the window rectangles and scale factors for a zoom window on a large screen,
 * in normal, left/right handle, mini and super-mini forms. Each form has one cached Rect for every
 * pairing of screen orientation and app orientation. initZoomDefaultInfo must run first: it sizes
 * the unscaled bounds from a 432 dp base and the display density, and every other rect is then
 * derived from those bounds. Screen size, rotation and density come from the ZoomDisplayController
 * singleton. The getters only pick among the cached rects, while scale factors are forwarded to a
 * ScreenGridUtils built for screen type 3.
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
 * Every getter hands back one of the Rect fields itself, not a new Rect. Re-initialisation calls
 * set() on those same objects, so a Rect a caller holds changes when the values are recomputed.
 */
public class LargeScreenZoomParameter implements ZoomParameter {
    /**
     * Length, in dp, of the short side of each unscaled window: the width for a portrait app and
     * the height for a landscape app.
     */
    public static final int LARGE_SCREEN_BASE_WIDTH_DP = 432;

    /**
     * Width over height for a portrait app, 9/16, so the height is the base width divided by this.
     */
    public static final float LARGE_PORT_SCREEN_PORT_APP_ZOOM_RATIO = 0.5625f;
    public static final int LARGE_PORT_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP = 24;
    public static final int LARGE_PORT_SCREEN_PORT_APP_ZOOM_TOP_OFFSET_DP = 48;
    /**
     * Width over height for a landscape app, 16/9, so the width is the base height multiplied by
     * this.
     */
    public static final float LARGE_PORT_SCREEN_LAND_APP_ZOOM_RATIO = 1.7777778f;
    public static final int LARGE_PORT_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP = 24;
    public static final int LARGE_PORT_SCREEN_LAND_APP_ZOOM_TOP_OFFSET_DP = 48;
    public static final int LARGE_PORT_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP = 24;
    public static final int LARGE_PORT_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP = 48;
    public static final int LARGE_PORT_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP = 25;
    public static final int LARGE_PORT_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP = 49;
    public static final int LARGE_PORT_SCREEN_ZOOM_TOP_LIMIT_DP = 35;
    /**
     * Scales applied to the unscaled bounds to size the super-mini rects. getSuperMiniZoomScale
     * reports them as well.
     */
    public static final float LARGE_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE = 0.2f;
    public static final float LARGE_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE = 0.2f;

    public static final float LARGE_LAND_SCREEN_PORT_APP_ZOOM_RATIO = 0.5625f;
    public static final int LARGE_LAND_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP = 24;
    public static final int LARGE_LAND_SCREEN_PORT_APP_ZOOM_TOP_OFFSET_DP = 48;
    public static final float LARGE_LAND_SCREEN_LAND_APP_ZOOM_RATIO = 1.7777778f;
    public static final int LARGE_LAND_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP = 24;
    public static final int LARGE_LAND_SCREEN_LAND_APP_ZOOM_TOP_OFFSET_DP = 48;
    public static final int LARGE_LAND_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP = 24;
    public static final int LARGE_LAND_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP = 48;
    public static final int LARGE_LAND_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP = 25;
    public static final int LARGE_LAND_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP = 49;
    public static final int LARGE_LAND_SCREEN_ZOOM_TOP_LIMIT_DP = 25;
    public static final float LARGE_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE = 0.2f;
    public static final float LARGE_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE = 0.2f;
    /**
     * Corner radius in dp, converted to pixels by getZoomCornerRadius.
     */
    public static final int LARGE_CORNER_ZOOM_DP = 22;
    private Context mContext;
    private int mDisplayId;
    private Rect mDefaultSuperMiniBoundPortScreenPortApp = new Rect();
    private Rect mDefaultSuperMiniBoundLandScreenPortApp = new Rect();
    private Rect mDefaultSuperMiniBoundPortScreenLandApp = new Rect();
    private Rect mDefaultSuperMiniBoundLandScreenLandApp = new Rect();
    /**
     * Super-mini rects, anchored top-right. Filled by initDefaultSuperMiniZoomScaleRect.
     */
    private Rect mSuperMiniScaleRectPortScreenPortApp = new Rect();
    private Rect mSuperMiniScaleRectPortScreenLandApp = new Rect();
    private Rect mSuperMiniScaleRectLandScreenPortApp = new Rect();
    private Rect mSuperMiniScaleRectLandScreenLandApp = new Rect();
    /**
     * Set by its initializer before the constructor body runs, so the ScreenGridUtils built there
     * already receives 3.
     */
    private int mScreenType = 3;
    /**
     * Unscaled window sizes with the origin at 0,0. Every other rect in this class is derived from
     * their width and height.
     */
    private Rect mDefaultBoundPortScreenPortApp = new Rect();
    private Rect mDefaultBoundLandScreenPortApp = new Rect();
    private Rect mDefaultBoundPortScreenLandApp = new Rect();
    private Rect mDefaultBoundLandScreenLandApp = new Rect();
    /**
     * Normal zoom rects, anchored at the top-right corner with dp margins.
     */
    private Rect mZoomScaleRectPortScreenPortApp = new Rect();
    private Rect mZoomScaleRectPortScreenLandApp = new Rect();
    private Rect mZoomScaleRectLandScreenPortApp = new Rect();
    private Rect mZoomScaleRectLandScreenLandApp = new Rect();
    /**
     * Handle variants: Left rects sit at the left margin, and each Right rect mirrors its Left
     * rect against the far edge.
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
     * Mini rects, anchored top-right at the mini limits. Filled by initDefaultMiniZoomScaleRect.
     */
    private Rect mMiniScaleRectPortScreenPortApp = new Rect();
    private Rect mMiniScaleRectPortScreenLandApp = new Rect();
    private Rect mMiniScaleRectLandScreenPortApp = new Rect();
    private Rect mMiniScaleRectLandScreenLandApp = new Rect();
    /**
     * Supplies the default, minimum and maximum scale factors that the get...Scale methods forward
     * to.
     */
    private ScreenGridUtils mScreenGrid;

    /**
     * Only stores its inputs. All rects stay empty until initZoomDefaultInfo runs.
     */
    public LargeScreenZoomParameter(Context context,int id) {
        mContext = context;
        mDisplayId = id;
        mScreenGrid = new ScreenGridUtils(mScreenType);
    }

    /**
     * Picks one of the four left-handle rects by screen orientation, then by app orientation. It
     * mirrors the lookup used by the other rect getters.
     */
    private Rect getDefaultZoomScaleRectInLeft(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mZoomScaleRectPortScreenLandAppLeft : mZoomScaleRectPortScreenPortAppLeft;
        } else {
            return isLandApp ? mZoomScaleRectLandScreenLandAppLeft : mZoomScaleRectLandScreenPortAppLeft;
        }
    }

    private Rect getDefaultZoomScaleRectInRight(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mZoomScaleRectPortScreenLandAppRight : mZoomScaleRectPortScreenPortAppRight;
        } else {
            return isLandApp ? mZoomScaleRectLandScreenLandAppRight : mZoomScaleRectLandScreenPortAppRight;
        }
    }

    /**
     * Density, rotation and screen size are read fresh from the controller on every call, so the
     * results follow the display as it is at that moment.
     */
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
     * Scales each unscaled bound by the matching ScreenGridUtils mini scale and places it
     * top-right, inset by the mini limits. The bounds must already be set.
     */
    private void initDefaultMiniZoomScaleRect() {
        int topBottomLimit = getTopBottomLimitInMini(isPortScreen());
        int leftRightLimit = getLeftRightLimitInMini(isPortScreen());
        int screenLongSide = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int screenShortSide = isPortScreen() ? getScreenHeight() : getScreenWidth();
        float density = getDensity();
        // Worked example with an assumed mini scale of 0.3: an 864x1536 bound gives (int)259.2 =
        // 259 by (int)460.8 = 460.
        int width = (int) (mDefaultBoundPortScreenPortApp.width() * ScreenGridUtils.sLargePortScreenPortAppMiniScale);
        int height = (int) (mDefaultBoundPortScreenPortApp.height() * ScreenGridUtils.sLargePortScreenPortAppMiniScale);
        // The right edge sits leftRightLimit pixels inside screenLongSide. Rects for a portrait
        // screen use screenLongSide, and rects for a landscape screen use screenShortSide.
        int left = screenLongSide - leftRightLimit - width;
        mMiniScaleRectPortScreenPortApp.set(left, topBottomLimit, left + width, topBottomLimit + height);
        width = (int) (mDefaultBoundPortScreenLandApp.width() * ScreenGridUtils.sLargePortScreenLandAppMiniScale);
        height = (int) (mDefaultBoundPortScreenLandApp.height() * ScreenGridUtils.sLargePortScreenLandAppMiniScale);
        left = screenLongSide - leftRightLimit - width;
        mMiniScaleRectPortScreenLandApp.set(left, topBottomLimit, left + width, topBottomLimit + height);
        width = (int) (mDefaultBoundLandScreenPortApp.width() * ScreenGridUtils.sLargeLandScreenPortAppMiniScale);
        height = (int) (mDefaultBoundLandScreenPortApp.height() * ScreenGridUtils.sLargeLandScreenPortAppMiniScale);
        left = screenShortSide - leftRightLimit - width;
        mMiniScaleRectLandScreenPortApp.set(left, topBottomLimit, left + width, topBottomLimit + height);
        width = (int) (mDefaultBoundLandScreenLandApp.width() * ScreenGridUtils.sLargeLandScreenLandAppMiniScale);
        height = (int) (mDefaultBoundLandScreenLandApp.height() * ScreenGridUtils.sLargeLandScreenLandAppMiniScale);
        left = screenShortSide - leftRightLimit - width;
        mMiniScaleRectLandScreenLandApp.set(left, topBottomLimit, left + width, topBottomLimit + height);
    }

    /**
     * Same layout as the mini rects, but it uses the fixed 0.2 scales and the 25/49 dp limits.
     */
    private void initDefaultSuperMiniZoomScaleRect() {
        int topBottomLimit = getTopBottomLimitInSuperMini(isPortScreen());
        int leftRightLimit = getLeftRightLimitInSuperMini(isPortScreen());
        int screenLongSide = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int screenShortSide = isPortScreen() ? getScreenHeight() : getScreenWidth();
        float density = getDensity();
        // With an 864x1536 bound, 0.2 gives (int)172.8 = 172 by (int)307.2 = 307. If the 25 dp
        // limit is 50 px, a 1600 px edge gives left = 1600 - 50 - 172 = 1378.
        int width = (int) (mDefaultBoundPortScreenPortApp.width() * LARGE_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        int height = (int) (mDefaultBoundPortScreenPortApp.height() * LARGE_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        int left = screenLongSide - leftRightLimit - width;
        mSuperMiniScaleRectPortScreenPortApp.set(left, topBottomLimit, left + width, topBottomLimit + height);
        width = (int) (mDefaultBoundPortScreenLandApp.width() * LARGE_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        height = (int) (mDefaultBoundPortScreenLandApp.height() * LARGE_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        left = screenLongSide - leftRightLimit - width;
        mSuperMiniScaleRectPortScreenLandApp.set(left, topBottomLimit, left + width, topBottomLimit + height);
        width = (int) (mDefaultBoundLandScreenPortApp.width() * LARGE_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        height = (int) (mDefaultBoundLandScreenPortApp.height() * LARGE_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        left = screenShortSide - leftRightLimit - width;
        mSuperMiniScaleRectLandScreenPortApp.set(left, topBottomLimit, left + width, topBottomLimit + height);
        width = (int) (mDefaultBoundLandScreenLandApp.width() * LARGE_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        height = (int) (mDefaultBoundLandScreenLandApp.height() * LARGE_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        left = screenShortSide - leftRightLimit - width;
        mSuperMiniScaleRectLandScreenLandApp.set(left, topBottomLimit, left + width, topBottomLimit + height);
    }

    /**
     * Must run before the other init methods, because they read these bounds. It depends only on
     * density, not on the screen size.
     */
    private void initDefaultZoomBound() {
        int screenLongSide = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int screenShortSide = isPortScreen() ? getScreenHeight() : getScreenWidth();

        float density = getDensity();
        int width = ZoomUtil.dip2px(density, (float) LARGE_SCREEN_BASE_WIDTH_DP);
        // At density 2, if dip2px turns 432 dp into 864 px, the height is (int)(864 / 0.5625) =
        // 1536.
        int height = (int) (width / LARGE_PORT_SCREEN_PORT_APP_ZOOM_RATIO);
        mDefaultBoundPortScreenPortApp.set(0, 0, width, height);

        width = ZoomUtil.dip2px(density, (float) LARGE_SCREEN_BASE_WIDTH_DP);
        height = (int) (width / LARGE_LAND_SCREEN_PORT_APP_ZOOM_RATIO);
        mDefaultBoundLandScreenPortApp.set(0, 0, width, height);

        // For landscape apps the base length becomes the height, so with 864 px the width is
        // (int)(864 * 1.7777778) = 1536.
        height = ZoomUtil.dip2px(density, (float) LARGE_SCREEN_BASE_WIDTH_DP);
        width = (int) (height * LARGE_PORT_SCREEN_LAND_APP_ZOOM_RATIO);
        mDefaultBoundPortScreenLandApp.set(0, 0, width, height);

        height = ZoomUtil.dip2px(density, (float) LARGE_SCREEN_BASE_WIDTH_DP);
        width = (int) (height * LARGE_LAND_SCREEN_LAND_APP_ZOOM_RATIO);
        mDefaultBoundLandScreenLandApp.set(0, 0, width, height);
    }
    /**
     * Scales each bound by the ScreenGridUtils zoom scale and anchors it top-right by the right
     * and top dp offsets. The margins are in dp; the landscape-screen, landscape-app rect also has
     * its top clamped below the status bar.
     */
    private void initDefaultZoomScaleRect() {
        int screenLongSide = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int screenShortSide = isPortScreen() ? getScreenHeight() : getScreenWidth();
        int statusBarHeight = SystemBarUtils.getStatusBarHeight(mContext);
        float density = getDensity();
        int width = (int)(mDefaultBoundPortScreenPortApp.width() * ScreenGridUtils.sLargePortScreenPortAppZoomScale);
        int height = (int)(mDefaultBoundPortScreenPortApp.height() * ScreenGridUtils.sLargePortScreenPortAppZoomScale);
        // Example with an assumed scale of 0.5 on a 1600 px edge: width 432, and a 48 px margin
        // gives startX = 1600 - 432 - 48 = 1120.
        int startX = screenLongSide - width - ZoomUtil.dip2px(density, (float) LARGE_PORT_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP);
        int startY = ZoomUtil.dip2px(density, (float) LARGE_PORT_SCREEN_PORT_APP_ZOOM_TOP_OFFSET_DP);
        mZoomScaleRectPortScreenPortApp.set(startX, startY, startX + width, startY + height);

        width = (int)(mDefaultBoundPortScreenLandApp.width() * ScreenGridUtils.sLargePortScreenLandAppZoomScale);
        height = (int)(mDefaultBoundPortScreenLandApp.height() * ScreenGridUtils.sLargePortScreenLandAppZoomScale);
        startX = screenLongSide - width - ZoomUtil.dip2px(density, (float) LARGE_PORT_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP);
        startY = ZoomUtil.dip2px(density, (float) LARGE_PORT_SCREEN_LAND_APP_ZOOM_TOP_OFFSET_DP);
        mZoomScaleRectPortScreenLandApp.set(startX, startY, startX + width, startY + height);

        width = (int)(mDefaultBoundLandScreenPortApp.width() * ScreenGridUtils.sLargeLandScreenPortAppZoomScale);
        height = (int)(mDefaultBoundLandScreenPortApp.height() * ScreenGridUtils.sLargeLandScreenPortAppZoomScale);
        // For a landscape screen the right edge is screenShortSide. When the device is already
        // landscape, that is the current screen width.
        startX = screenShortSide - width - ZoomUtil.dip2px(density, (float) LARGE_LAND_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP);
        startY = ZoomUtil.dip2px(density, (float) LARGE_LAND_SCREEN_PORT_APP_ZOOM_TOP_OFFSET_DP);
        mZoomScaleRectLandScreenPortApp.set(startX, startY, startX + width, startY + height);

        width = (int)(mDefaultBoundLandScreenLandApp.width() * ScreenGridUtils.sLargeLandScreenLandAppZoomScale);
        height = (int)(mDefaultBoundLandScreenLandApp.height() * ScreenGridUtils.sLargeLandScreenLandAppZoomScale);
        startX = screenShortSide - width - ZoomUtil.dip2px(density, (float) LARGE_LAND_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP);
        startY = ZoomUtil.dip2px(density, (float) LARGE_LAND_SCREEN_LAND_APP_ZOOM_TOP_OFFSET_DP);
        // The top is kept below the status bar; the bottom moves down with it to keep the height.
        int top = Math.max(startY, statusBarHeight);
        mZoomScaleRectLandScreenLandApp.set(startX, top, startX + width, top + height);
    }

    /**
     * Builds the left and right handle rects, each with the same scaled size and top offset as the
     * matching normal zoom rect.
     */
    private void initDefaultZoomScaleRectInHandle() {
        int screenLongSide = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int screenShortSide = isPortScreen() ? getScreenHeight() : getScreenWidth();
        float density = getDensity();
        int width = (int)(mDefaultBoundPortScreenPortApp.width() * ScreenGridUtils.sLargePortScreenPortAppZoomScale);
        int height = (int)(mDefaultBoundPortScreenPortApp.height() * ScreenGridUtils.sLargePortScreenPortAppZoomScale);
        // The right-offset constant here serves as the margin from the left edge.
        int startX = ZoomUtil.dip2px(density, (float) LARGE_PORT_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP);
        int startY = ZoomUtil.dip2px(density, (float) LARGE_PORT_SCREEN_PORT_APP_ZOOM_TOP_OFFSET_DP);
        mZoomScaleRectPortScreenPortAppLeft.set(startX, startY, startX + width, startY + height);
        // Mirrors the left margin. For example, 1600 - 432 - 48 = 1120 puts a 432 px rect 48 px
        // from the right edge.
        startX = screenLongSide - width - startX;
        mZoomScaleRectPortScreenPortAppRight.set(startX, startY, startX + width, startY + height);

        width = (int)(mDefaultBoundPortScreenLandApp.width() * ScreenGridUtils.sLargePortScreenLandAppZoomScale);
        height = (int)(mDefaultBoundPortScreenLandApp.height() * ScreenGridUtils.sLargePortScreenLandAppZoomScale);
        startX = ZoomUtil.dip2px(density, (float) LARGE_PORT_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP);
        startY = ZoomUtil.dip2px(density, (float) LARGE_PORT_SCREEN_LAND_APP_ZOOM_TOP_OFFSET_DP);
        mZoomScaleRectPortScreenLandAppLeft.set(startX, startY, startX + width, startY + height);
        startX = screenLongSide - width - startX;
        mZoomScaleRectPortScreenLandAppRight.set(startX, startY, startX + width, startY + height);

        width = (int)(mDefaultBoundLandScreenPortApp.width() * ScreenGridUtils.sLargeLandScreenPortAppZoomScale);
        height = (int)(mDefaultBoundLandScreenPortApp.height() * ScreenGridUtils.sLargeLandScreenPortAppZoomScale);
        startX = ZoomUtil.dip2px(density, (float) LARGE_LAND_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP);
        startY = ZoomUtil.dip2px(density, (float) LARGE_LAND_SCREEN_PORT_APP_ZOOM_TOP_OFFSET_DP);
        mZoomScaleRectLandScreenPortAppLeft.set(startX, startY, startX + width, startY + height);
        startX = screenShortSide - width - startX;
        mZoomScaleRectLandScreenPortAppRight.set(startX, startY, startX + width, startY + height);

        width = (int)(mDefaultBoundLandScreenLandApp.width() * ScreenGridUtils.sLargeLandScreenLandAppZoomScale);
        height = (int)(mDefaultBoundLandScreenLandApp.height() * ScreenGridUtils.sLargeLandScreenLandAppZoomScale);
        // As in the other three cases, the land-screen land-app "Left" rect starts at the left
        // margin. The line below then derives the "Right" rect by mirroring that position, which
        // puts it at the right edge.
        startX = ZoomUtil.dip2px(density, (float) LARGE_LAND_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP);
        startY = ZoomUtil.dip2px(density, (float) LARGE_LAND_SCREEN_LAND_APP_ZOOM_TOP_OFFSET_DP);
        mZoomScaleRectLandScreenLandAppLeft.set(startX, startY, startX + width, startY + height);
        // Right rect is placed at the left rect's distance from the far edge.
        mZoomScaleRectLandScreenLandAppRight.set(screenShortSide - width - startX, startY, screenShortSide - startX, startY + height);
    }

    /**
     * Rotations 0 and 180 count as portrait, and 90 and 270 as landscape. The screen's own width
     * and height are not compared.
     */
    private boolean isPortScreen() {
        return getRotation() == Surface.ROTATION_0 || getRotation() == Surface.ROTATION_180;
    }

    @Override
    public ZoomPositionInfo getDefaultMiniPositionInfo(boolean isLandApp,boolean isPortScreen) {
        Rect rect = getDefaultMiniZoomScaleRect(isLandApp,isPortScreen);
        float scale = getDefaultMiniZoomScale(isLandApp,isPortScreen);
        return new ZoomPositionInfo(rect,scale);
    }

    @Override
    public Rect getDefaultMiniZoomRectForDisplayChange(Rect previousRect, int position, ZoomPositionInfo portraitPositionInfo) {
        // The app's orientation is inferred from the old rect's shape. A square rect counts as a
        // portrait app.
        boolean landApp = previousRect.width() > previousRect.height();
        Rect targetRect = getDefaultMiniZoomScaleRect(landApp, isPortScreen());
        int width = targetRect.width();
        int height = targetRect.height();
        int startX = 0;
        int startY = 0;
        // position: 1 left top, 2 left bottom, 3 right top, 4 right bottom
        if(1 == position) {
            startX = getLeftRightLimitInMini(isPortScreen());
            startY = getTopBottomLimitInMini(isPortScreen());
        } else if(2 == position) {
            startX = getLeftRightLimitInMini(isPortScreen());
            startY = getScreenHeight() - height - getTopBottomLimitInMini(isPortScreen());
        } else if(3 == position) {
            startX = getScreenWidth() - width - getLeftRightLimitInMini(isPortScreen());
            startY = getTopBottomLimitInMini(isPortScreen());
        } else if(4 == position) {
            startX = getScreenWidth() - width - getLeftRightLimitInMini(isPortScreen());
            startY = getScreenHeight() - height - getTopBottomLimitInMini(isPortScreen());
        }
        // Any position other than 1 to 4 leaves the start at 0,0, so the rect sits at the screen's
        // top-left corner. Unlike the getters, this returns a new Rect.
        Rect scaleRect = new Rect(startX,startY,startX + width,startY + height);
        return scaleRect;
    }

    @Override
    public float getDefaultMiniZoomScale(boolean isLandApp,boolean isPortScreen) {
        return mScreenGrid.getDefaultMiniZoomScale(isLandApp,isPortScreen);
    }

    @Override
    public Rect getDefaultMiniZoomScaleRect(boolean isLandApp,boolean isPortScreen) {
        // Returns the cached instance, which stays empty until initZoomDefaultInfo has run.
        if (isPortScreen) {
            return isLandApp ? mMiniScaleRectPortScreenLandApp : mMiniScaleRectPortScreenPortApp;
        } else {
            return isLandApp ? mMiniScaleRectLandScreenLandApp : mMiniScaleRectLandScreenPortApp;
        }
    }

    @Override
    public ZoomPositionInfo getDefaultSuperMiniPositionInfo(boolean isLandApp, boolean isPortScreen) {
        Rect rect = getDefaultSuperMiniZoomScaleRect(isLandApp,isPortScreen);
        // The scale comes from the current rotation through getSuperMiniZoomScale, not from the
        // isPortScreen argument. Both branches there give 0.2.
        float scale = getSuperMiniZoomScale(isLandApp);
        return new ZoomPositionInfo(rect,scale);
    }

    @Override
    public Rect getDefaultSuperMiniZoomScaleRect(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mSuperMiniScaleRectPortScreenLandApp : mSuperMiniScaleRectPortScreenPortApp;
        } else {
            return isLandApp ? mSuperMiniScaleRectLandScreenLandApp : mSuperMiniScaleRectLandScreenPortApp;
        }
    }

    @Override
    public Rect getDefaultZoomBound(boolean isLandApp,boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mDefaultBoundPortScreenLandApp : mDefaultBoundPortScreenPortApp;
        } else {
            return isLandApp ? mDefaultBoundLandScreenLandApp : mDefaultBoundLandScreenPortApp;
        }
    }

    @Override
    public ZoomPositionInfo getDefaultZoomPositionInfo(boolean isLandApp, boolean isPortScreen) {
        Rect rect = getDefaultZoomScaleRect(isLandApp, isPortScreen);
        float scale = getDefaultZoomScale(isLandApp,isPortScreen);
        return new ZoomPositionInfo(rect,scale);
    }

    @Override
    public ZoomPositionInfo getDefaultZoomPositionInfoInHandle(boolean isLandApp, boolean isPortScreen, boolean isLeftHandle) {
        // The handle side selects only the rect. The scale is the same default zoom scale used for
        // the normal position.
        Rect rect = isLeftHandle ? getDefaultZoomScaleRectInLeft(isLandApp,isPortScreen) : getDefaultZoomScaleRectInRight(isLandApp,isPortScreen);
        float scale = getDefaultZoomScale(isLandApp,isPortScreen);
        return new ZoomPositionInfo(rect,scale);
    }

    @Override
    public float getDefaultZoomScale(boolean isLandApp, boolean isPortScreen) {
        return mScreenGrid.getDefaultZoomScale(isLandApp,isPortScreen);
    }

    @Override
    public Rect getDefaultZoomScaleRect(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp ? mZoomScaleRectPortScreenLandApp : mZoomScaleRectPortScreenPortApp;
        } else {
            return isLandApp ? mZoomScaleRectLandScreenLandApp : mZoomScaleRectLandScreenPortApp;
        }
    }

    @Override
    public int getLeftRightLimitInMini(boolean isLandApp) {
        // The result depends only on density: the portrait-screen 24 dp mini margin in pixels,
        // whatever the argument.
        return ZoomUtil.dip2px(getDensity(), LARGE_PORT_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP);
    }

    @Override
    public int getLeftRightLimitInSuperMini(boolean isLandApp) {
        // Converts the 25 dp super-mini side margin to pixels. The result is density-dependent
        // only.
        return ZoomUtil.dip2px(getDensity(), LARGE_PORT_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP);
    }

    @Override
    public float getMaxMiniZoomScale(boolean isLandApp,boolean isPortScreen) {
        return mScreenGrid.getMaxMiniZoomScale(isLandApp,isPortScreen);
    }

    @Override
    public float getMaxZoomScale(boolean isLandApp,boolean isPortScreen) {
        return mScreenGrid.getMaxZoomScale(isLandApp,isPortScreen);
    }

    @Override
    public float getMinMiniZoomScale(boolean isLandApp,boolean isPortScreen) {
        return mScreenGrid.getMinMiniZoomScale(isLandApp,isPortScreen);
    }

    @Override
    public int getScreenType() {
        return mScreenType;
    }

    @Override
    public float getSuperMiniZoomScale(boolean isLandApp) {
         // The choice follows the current rotation rather than the isLandApp argument.
         if (isPortScreen()) {
            return LARGE_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE;
        } else {
            return LARGE_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE;
        }
    }

    @Override
    public int getTopBottomLimitInMini(boolean isLandApp) {
        // The 48 dp mini top and bottom margin in pixels. It is used for both the default mini
        // rects and the corner placement.
        return ZoomUtil.dip2px(getDensity(), LARGE_PORT_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP);
    }

    @Override
    public int getTopBottomLimitInSuperMini(boolean isLandApp) {
        return ZoomUtil.dip2px(getDensity(), LARGE_PORT_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP);
    }

    @Override
    public int getTopLimitInZoom(boolean isLandApp) {
        // The zoom window's top limit is the status bar height from SystemBarUtils, read on each
        // call.
        return SystemBarUtils.getStatusBarHeight(mContext);
    }

    @Override
    public int getZoomCornerRadius(boolean isLandApp) {
        // Converts the 22 dp radius with the current density.
        return ZoomUtil.dip2px(getDensity(), LARGE_CORNER_ZOOM_DP);
    }

    @Override
    public void initZoomDefaultInfo() {
        initDefaultZoomBound();
        initDefaultZoomScaleRect();
        initDefaultZoomScaleRectInHandle();
        initDefaultMiniZoomScaleRect();
        initDefaultSuperMiniZoomScaleRect();
    }
}
