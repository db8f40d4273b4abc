/*
 * Computes the default sizes and positions of a shrunk app window for the four combinations of
 * screen rotation (portrait or landscape) and app orientation, and serves them through the
 * ZoomParameter getters. initZoomDefaultInfo fills the cached rects in a fixed order. It first
 * builds base bounds from a 360dp width and an aspect ratio, then derives the zoom rects (right
 * edge, vertically centred), their left and right handle variants, and the mini and super-mini
 * rects anchored at the top-right corner. Density, rotation and screen size are read from the
 * ZoomDisplayController singleton on every call. The getters return the cached Rect objects
 * themselves, which stay empty until initialisation runs and are overwritten in place by each
 * later run.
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
 * One instance holds every precomputed rect for one display. Queries that take isLandApp and
 * isPortScreen only select among the cached fields; they do not recompute anything. Call
 * initZoomDefaultInfo again after a density or screen-size change.
 */
public class MiddleScreenZoomParameter implements ZoomParameter {

    /**
     * Base dimension for every default bound. It is the width for portrait apps and the height for
     * landscape apps, converted with the current density before use.
     */
    public static final int MIDDLE_SCREEN_BASE_WIDTH_DP = 360;

    /**
     * Neither top-limit constant feeds getTopLimitInZoom, which returns the status bar height
     * instead.
     */
    public static final int MIDDLE_PORT_SCREEN_ZOOM_TOP_LIMIT_DP = 35;
    public static final int MIDDLE_LAND_SCREEN_ZOOM_TOP_LIMIT_DP = 25;

    // 缩放态的圆角
    public static final int MIDDLE_CORNER_ZOOM_DP = 22;

    // 竖屏手机竖屏应用：宽高比、超小窗缩放系数、右侧偏移
    public static final float MIDDLE_PORT_SCREEN_PORT_APP_ZOOM_RATIO = 0.5625f;
    /**
     * The super-mini scale constants are applied to the default bounds in
     * initDefaultSuperMiniZoomScaleRect and returned by getSuperMiniZoomScale. All four are
     * currently equal, so the reported scale is 0.2 whichever branch is taken.
     */
    public static final float MIDDLE_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE = 0.2f;
    public static final int MIDDLE_PORT_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP = 16;

    // 竖屏手机横屏应用：宽高比、超小窗缩放系数、右侧偏移
    public static final float MIDDLE_PORT_SCREEN_LAND_APP_ZOOM_RATIO = 1.7777778f;
    public static final float MIDDLE_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE = 0.2f;
    public static final int MIDDLE_PORT_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP = 16;

    // 横屏手机竖屏应用：宽高比、超小窗缩放系数、右侧偏移
    public static final float MIDDLE_LAND_SCREEN_PORT_APP_ZOOM_RATIO = 0.5625f;
    public static final float MIDDLE_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE = 0.2f;
    public static final int MIDDLE_LAND_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP = 16;

    // 横屏手机横屏应用：宽高比、超小窗缩放系数、右侧偏移
    public static final float MIDDLE_LAND_SCREEN_LAND_APP_ZOOM_RATIO = 1.7777778f;
    public static final float MIDDLE_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE = 0.2f;
    public static final int MIDDLE_LAND_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP = 16;

    /**
     * Mini-window margins in dp. The left/right value is the gap from the right screen edge and
     * the top/bottom value is the gap from the top. Both are converted to pixels through
     * getLeftRightLimitInMini and getTopBottomLimitInMini.
     */
    public static final int MIDDLE_PORT_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP = 16;
    public static final int MIDDLE_PORT_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP = 40;
    public static final int MIDDLE_LAND_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP = 16;
    public static final int MIDDLE_LAND_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP = 40;
    /**
     * Super-mini margins, used the same way as the mini margins by
     * initDefaultSuperMiniZoomScaleRect.
     */
    public static final int MIDDLE_PORT_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP = 17;
    public static final int MIDDLE_PORT_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP = 41;
    public static final int MIDDLE_LAND_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP = 17;
    public static final int MIDDLE_LAND_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP = 41;

    // 超小窗的位置
    private Rect mDefaultSuperMiniBoundPortScreenPortApp;
    private Rect mDefaultSuperMiniBoundLandScreenPortApp;
    private Rect mDefaultSuperMiniBoundPortScreenLandApp;
    private Rect mDefaultSuperMiniBoundLandScreenLandApp;
    /**
     * Super-mini placement rects, written by initDefaultSuperMiniZoomScaleRect and returned as-is
     * by getDefaultSuperMiniZoomScaleRect.
     */
    private Rect mSuperMiniScaleRectPortScreenPortApp;
    private Rect mSuperMiniScaleRectPortScreenLandApp;
    private Rect mSuperMiniScaleRectLandScreenPortApp;
    private Rect mSuperMiniScaleRectLandScreenLandApp;

    /**
     * Used here only to look up the status bar height.
     */
    private Context mContext;

    /**
     * Supplies the zoom and mini scale queries (default, min and max) and the static sMiddle*
     * scale fields read during initialisation.
     */
    private ScreenGridUtils mSceenGrid;
    /**
     * Passed unchanged to ScreenGridUtils in the constructor and reported by getScreenType.
     */
    private int mScreenType = 2;

    // 默认的 Bound，按手机方向和应用方向区分
    private Rect mDefaultBoundPortScreenPortApp;
    /**
     * Default bounds are origin-anchored size templates. The zoom, mini and super-mini rects
     * derive their width and height from them, so these must be filled first.
     */
    private Rect mDefaultBoundLandScreenPortApp;
    private Rect mDefaultBoundPortScreenLandApp;
    private Rect mDefaultBoundLandScreenLandApp;

    // 缩放态的默认位置
    private Rect mZoomScaleRectPortScreenPortApp;       // 竖屏手机竖屏应用的位置
    private Rect mZoomScaleRectPortScreenLandApp;       // 竖屏手机横屏应用的位置
    private Rect mZoomScaleRectLandScreenPortApp;       // 横屏手机竖屏应用的位置
    private Rect mZoomScaleRectLandScreenLandApp;       // 横屏手机横屏应用的位置

    /**
     * The Left and Right variants share a size and a top with the matching default zoom rect. They
     * differ only in horizontal placement.
     */
    private Rect mZoomScaleRectPortScreenPortAppLeft;   // 竖屏手机竖屏应用靠左的位置
    private Rect mZoomScaleRectPortScreenPortAppRight;  // 竖屏手机竖屏应用靠右的位置
    private Rect mZoomScaleRectPortScreenLandAppLeft;   // 竖屏手机横屏应用靠左的位置
    private Rect mZoomScaleRectPortScreenLandAppRight;  // 竖屏手机横屏应用靠右的位置
    private Rect mZoomScaleRectLandScreenPortAppLeft;   // 横屏手机竖屏应用靠左的位置
    private Rect mZoomScaleRectLandScreenPortAppRight;  // 横屏手机竖屏应用靠右的位置
    private Rect mZoomScaleRectLandScreenLandAppLeft;   // 横屏手机横屏应用靠左的位置
    private Rect mZoomScaleRectLandScreenLandAppRight;  // 横屏手机横屏应用靠右的位置

    /**
     * Mini placement rects, written by initDefaultMiniZoomScaleRect and returned by
     * getDefaultMiniZoomScaleRect.
     */
    private Rect mMiniScaleRectPortScreenPortApp;
    private Rect mMiniScaleRectPortScreenLandApp;
    private Rect mMiniScaleRectLandScreenPortApp;
    private Rect mMiniScaleRectLandScreenLandApp;

    private int mDisplayId;

    /**
     * Every Rect is allocated empty here, so no getter returns null. Before initZoomDefaultInfo
     * runs, however, each returns a 0x0 rect at the origin.
     */
    public MiddleScreenZoomParameter(Context cx, int displayId) {
        mDefaultSuperMiniBoundPortScreenPortApp = new Rect();
        mDefaultSuperMiniBoundLandScreenPortApp = new Rect();
        mDefaultSuperMiniBoundPortScreenLandApp = new Rect();
        mDefaultSuperMiniBoundLandScreenLandApp = new Rect();
        mSuperMiniScaleRectPortScreenPortApp = new Rect();
        mSuperMiniScaleRectPortScreenLandApp = new Rect();
        mSuperMiniScaleRectLandScreenPortApp = new Rect();
        mSuperMiniScaleRectLandScreenLandApp = new Rect();
        mDefaultBoundPortScreenPortApp = new Rect();
        mDefaultBoundLandScreenPortApp = new Rect();
        mDefaultBoundPortScreenLandApp = new Rect();
        mDefaultBoundLandScreenLandApp = new Rect();
        mZoomScaleRectPortScreenPortApp = new Rect();
        mZoomScaleRectPortScreenLandApp = new Rect();
        mZoomScaleRectLandScreenPortApp = new Rect();
        mZoomScaleRectLandScreenLandApp = new Rect();
        mZoomScaleRectPortScreenPortAppLeft = new Rect();
        mZoomScaleRectPortScreenPortAppRight = new Rect();
        mZoomScaleRectPortScreenLandAppLeft = new Rect();
        mZoomScaleRectPortScreenLandAppRight = new Rect();
        mZoomScaleRectLandScreenPortAppLeft = new Rect();
        mZoomScaleRectLandScreenPortAppRight = new Rect();
        mZoomScaleRectLandScreenLandAppLeft = new Rect();
        mZoomScaleRectLandScreenLandAppRight = new Rect();
        mMiniScaleRectPortScreenPortApp = new Rect();
        mMiniScaleRectPortScreenLandApp = new Rect();
        mMiniScaleRectLandScreenPortApp = new Rect();
        mMiniScaleRectLandScreenLandApp = new Rect();

        mContext = cx;
        mDisplayId = displayId;
        mSceenGrid = new ScreenGridUtils(mScreenType);
    }

    /**
     * Picks the left-handle zoom rect for the given screen and app orientation. The cached object
     * is returned rather than a copy.
     */
    private Rect getDefaultZoomScaleRectInLeft(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp
                ? mZoomScaleRectPortScreenLandAppLeft
                : mZoomScaleRectPortScreenPortAppLeft;
        } else {
            return isLandApp
                ? mZoomScaleRectLandScreenLandAppLeft
                : mZoomScaleRectLandScreenPortAppLeft;
        }
    }

    /**
     * Mirror of getDefaultZoomScaleRectInLeft for the right-hand placement.
     */
    private Rect getDefaultZoomScaleRectInRight(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp
                ? mZoomScaleRectPortScreenLandAppRight
                : mZoomScaleRectPortScreenPortAppRight;
        } else {
            return isLandApp
                ? mZoomScaleRectLandScreenLandAppRight
                : mZoomScaleRectLandScreenPortAppRight;
        }
    }

    /**
     * The four accessors below query the ZoomDisplayController singleton on each call, so values
     * always reflect its current state rather than a snapshot.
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
     * Sizes each mini rect as its default bound times a ScreenGridUtils mini scale. The rect is
     * pinned to the top-right corner, topBottomLimit below the top and leftRightLimit in from the
     * right edge.
     */
    private void initDefaultMiniZoomScaleRect() {
        int topBottomLimit = getTopBottomLimitInMini(isPortScreen());
        int leftRightLimit = getLeftRightLimitInMini(isPortScreen());

        // At rotations 90 and 270 the raw width and height are swapped. Port-screen rects then use
        // screenWidth as their horizontal extent and land-screen rects use screenHeight, so both
        // sets are computed in one pass whatever the current rotation.
        int screenWidth = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int screenHeight = isPortScreen() ? getScreenHeight() : getScreenWidth();
        getDensity();

        int targetWidth = 0;
        int targetHeight = 0;
        // The (int) cast truncates, so width and height each lose any fractional pixel
        // independently.
        targetWidth = (int) (mDefaultBoundPortScreenPortApp.width() * ScreenGridUtils.sMiddlePortScreenPortAppMiniScale);
        targetHeight = (int) (mDefaultBoundPortScreenPortApp.height() * ScreenGridUtils.sMiddlePortScreenPortAppMiniScale);
        // Right edge sits at screenWidth minus the margin, and left is that edge minus the width.
        // With screenWidth 1080, margin 48 and width 540, the rect spans 492 to 1032 horizontally.
        mMiniScaleRectPortScreenPortApp.set(
                screenWidth - leftRightLimit - targetWidth,
                topBottomLimit,
                screenWidth - leftRightLimit,
                targetHeight + topBottomLimit);

        targetWidth = (int) (mDefaultBoundPortScreenLandApp.width() * ScreenGridUtils.sMiddlePortScreenLandAppMiniScale);
        targetHeight = (int) (mDefaultBoundPortScreenLandApp.height() * ScreenGridUtils.sMiddlePortScreenLandAppMiniScale);
        mMiniScaleRectPortScreenLandApp.set(
                screenWidth - leftRightLimit - targetWidth,
                topBottomLimit,
                screenWidth - leftRightLimit,
                targetHeight + topBottomLimit);

        // Landscape-screen rects use screenHeight as the horizontal extent, following the swap
        // made above.
        targetWidth = (int) (mDefaultBoundLandScreenPortApp.width() * ScreenGridUtils.sMiddleLandScreenPortAppMiniScale);
        targetHeight = (int) (mDefaultBoundLandScreenPortApp.height() * ScreenGridUtils.sMiddleLandScreenPortAppMiniScale);
        mMiniScaleRectLandScreenPortApp.set(
                screenHeight - leftRightLimit - targetWidth,
                topBottomLimit,
                screenHeight - leftRightLimit,
                targetHeight + topBottomLimit);

        targetWidth = (int) (mDefaultBoundLandScreenLandApp.width() * ScreenGridUtils.sMiddleLandScreenLandAppMiniScale);
        targetHeight = (int) (mDefaultBoundLandScreenLandApp.height() * ScreenGridUtils.sMiddleLandScreenLandAppMiniScale);
        mMiniScaleRectLandScreenLandApp.set(
                screenHeight - leftRightLimit - targetWidth,
                topBottomLimit,
                screenHeight - leftRightLimit,
                targetHeight + topBottomLimit);
    }

    /**
     * Same top-right placement as the mini rects, but sized with this class's super-mini constants
     * and positioned with the super-mini margins.
     */
    private void initDefaultSuperMiniZoomScaleRect() {
        int topBottomLimit = getTopBottomLimitInSuperMini(isPortScreen());
        int leftRightLimit = getLeftRightLimitInSuperMini(isPortScreen());

        int screenWidth = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int screenHeight = isPortScreen() ? getScreenHeight() : getScreenWidth();
        getDensity();
        int targetWidth = 0;
        int targetHeight = 0;

        targetWidth = (int) (mDefaultBoundPortScreenPortApp.width() * MIDDLE_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        targetHeight = (int) (mDefaultBoundPortScreenPortApp.height() * MIDDLE_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        // Example: bound 1080x1920 at scale 0.2 gives 216x384. With screenWidth 1080, left/right
        // margin 51 and top margin 123, the result is (813, 123, 1029, 507).
        mSuperMiniScaleRectPortScreenPortApp.set(
                screenWidth - leftRightLimit - targetWidth,
                topBottomLimit,
                screenWidth - leftRightLimit,
                targetHeight + topBottomLimit);

        targetWidth = (int) (mDefaultBoundPortScreenLandApp.width() * MIDDLE_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        targetHeight = (int) (mDefaultBoundPortScreenLandApp.height() * MIDDLE_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        mSuperMiniScaleRectPortScreenLandApp.set(
                screenWidth - leftRightLimit - targetWidth,
                topBottomLimit,
                screenWidth - leftRightLimit,
                targetHeight + topBottomLimit);

        // The margins are computed once from the current rotation, so the port-screen and
        // land-screen rects in this pass share the same pixel offsets.
        targetWidth = (int) (mDefaultBoundLandScreenPortApp.width() * MIDDLE_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        targetHeight = (int) (mDefaultBoundLandScreenPortApp.height() * MIDDLE_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE);
        mSuperMiniScaleRectLandScreenPortApp.set(
                screenHeight - leftRightLimit - targetWidth,
                topBottomLimit,
                screenHeight - leftRightLimit,
                targetHeight + topBottomLimit);

        targetWidth = (int) (mDefaultBoundLandScreenLandApp.width() * MIDDLE_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        targetHeight = (int) (mDefaultBoundLandScreenLandApp.height() * MIDDLE_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE);
        mSuperMiniScaleRectLandScreenLandApp.set(
                screenHeight - leftRightLimit - targetWidth,
                topBottomLimit,
                screenHeight - leftRightLimit,
                targetHeight + topBottomLimit);
    }

    /**
     * Sizes do not depend on the screen, only on density. Portrait-app bounds take the base as
     * width and width/ratio as height; landscape-app bounds take the base as height and base*ratio
     * as width.
     */
    private void initDefaultZoomBound() {
        if (isPortScreen()) {
            getScreenWidth();
        } else {
            getScreenHeight();
        }
        if (isPortScreen()) {
            getScreenHeight();
        } else {
            getScreenWidth();
        }
        float density = getDensity();
        // Example: if 360dp converts to 1080px, the portrait-app bound is 1080x1920 (1080 /
        // 0.5625). The landscape-app bound below is 1920x1080 (1080 * 1.7777778 truncated).
        int targetWidthPP = ZoomUtil.dip2px(density, (float) MIDDLE_SCREEN_BASE_WIDTH_DP);
        mDefaultBoundPortScreenPortApp.set(
                0,
                0,
                targetWidthPP,
                (int) (targetWidthPP / MIDDLE_PORT_SCREEN_PORT_APP_ZOOM_RATIO));

        int targetWidthLP = ZoomUtil.dip2px(density, (float) MIDDLE_SCREEN_BASE_WIDTH_DP);
        mDefaultBoundLandScreenPortApp.set(
                0,
                0,
                targetWidthLP,
                (int) (targetWidthLP / MIDDLE_LAND_SCREEN_PORT_APP_ZOOM_RATIO));

        int targetWidthPL = ZoomUtil.dip2px(density, (float) MIDDLE_SCREEN_BASE_WIDTH_DP);
        mDefaultBoundPortScreenLandApp.set(
                0,
                0,
                (int) (targetWidthPL * MIDDLE_PORT_SCREEN_LAND_APP_ZOOM_RATIO),
                targetWidthPL);

        int targetWidthLL = ZoomUtil.dip2px(density, (float) MIDDLE_SCREEN_BASE_WIDTH_DP);
        mDefaultBoundLandScreenLandApp.set(
                0,
                0,
                (int) (targetWidthLL * MIDDLE_LAND_SCREEN_LAND_APP_ZOOM_RATIO),
                targetWidthLL);
    }

    /**
     * Each zoom rect is the default bound scaled by a ScreenGridUtils zoom scale. It sits 16dp in
     * from the right edge and is vertically centred in the screen's vertical extent for that
     * orientation.
     */
    private void initDefaultZoomScaleRect() {
        int screenWidth = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int screenHeight = isPortScreen() ? getScreenHeight() : getScreenWidth();
        int statusBarHeight = SystemBarUtils.getStatusBarHeight(mContext);
        float density = getDensity();
        ZoomUtil.isSupportPocketStudio();

        int targetWidth = 0;
        int targetHeight = 0;
        // The ScreenGridUtils static scale fields must already hold their values. They are read
        // directly here, not through mSceenGrid.
        targetWidth = (int)(mDefaultBoundPortScreenPortApp.width() * ScreenGridUtils.sMiddlePortScreenPortAppZoomScale);
        targetHeight = (int) (mDefaultBoundPortScreenPortApp.height() * ScreenGridUtils.sMiddlePortScreenPortAppZoomScale);
        int left = 0;
        int top = 0;
        left = screenWidth - targetWidth - ZoomUtil.dip2px(density, (float) MIDDLE_PORT_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP);
        // Integer division floors odd leftovers. For example, screenHeight 2400 and targetHeight
        // 1501 give a top of 449.
        top = (screenHeight - targetHeight) / 2;
        mZoomScaleRectPortScreenPortApp.set(
                left,
                top,
                left + targetWidth,
                top + targetHeight);

        targetWidth = (int) (mDefaultBoundPortScreenLandApp.width() * ScreenGridUtils.sMiddlePortScreenLandAppZoomScale);
        targetHeight = (int) (mDefaultBoundPortScreenLandApp.height() * ScreenGridUtils.sMiddlePortScreenLandAppZoomScale);
        left = screenWidth - targetWidth - ZoomUtil.dip2px(density, (float) MIDDLE_PORT_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP);
        top = (screenHeight - targetHeight) / 2;
        mZoomScaleRectPortScreenLandApp.set(
                left,
                top,
                left + targetWidth,
                top + targetHeight);

        targetWidth = (int) (mDefaultBoundLandScreenPortApp.width() * ScreenGridUtils.sMiddleLandScreenPortAppZoomScale);
        targetHeight = (int) (mDefaultBoundLandScreenPortApp.height() * ScreenGridUtils.sMiddleLandScreenPortAppZoomScale);
        left = screenHeight - targetWidth - ZoomUtil.dip2px(density, (float) MIDDLE_LAND_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP);
        // In the landscape-screen frame the vertical extent is screenWidth, the swapped value.
        top = (screenWidth - targetHeight) / 2;
        // 顶部不高于状态栏，底部随顶部一起下移以保持高度
        int clampedTop = Math.max(top, statusBarHeight);
        // Example: vertical extent 1080 and targetHeight 1000 give a centred top of 40. A 100px
        // status bar raises it to 100, so the rect spans 100 to 1100 and may extend past the
        // bottom.
        mZoomScaleRectLandScreenPortApp.set(
                left,
                clampedTop,
                left + targetWidth,
                clampedTop + targetHeight);

        targetWidth = (int) (mDefaultBoundLandScreenLandApp.width() * ScreenGridUtils.sMiddleLandScreenLandAppZoomScale);
        targetHeight = (int) (mDefaultBoundLandScreenLandApp.height() * ScreenGridUtils.sMiddleLandScreenLandAppZoomScale);
        // Only the landscape-screen portrait-app rect is clamped to the status bar; this one keeps
        // its centred top.
        left = screenHeight - targetWidth - ZoomUtil.dip2px(density, (float) MIDDLE_LAND_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP);
        top = (screenWidth - targetHeight) / 2;
        mZoomScaleRectLandScreenLandApp.set(
                left,
                top,
                left + targetWidth,
                top + targetHeight);
    }

    /**
     * Builds the pair of placements used when a handle chooses a side. Both rects share the size
     * and centred top of the default zoom rect. Unlike initDefaultZoomScaleRect, no status-bar
     * clamp is applied here, even for landscape screens with portrait apps.
     */
    private void initDefaultZoomScaleRectInHandle() {
        int screenWidth = isPortScreen() ? getScreenWidth() : getScreenHeight();
        int screenHeight = isPortScreen() ? getScreenHeight() : getScreenWidth();
        float density = getDensity();
        ZoomUtil.isSupportPocketStudio();

        int targetWidth = 0;
        int targetHeight = 0;
        targetWidth = (int)(mDefaultBoundPortScreenPortApp.width() * ScreenGridUtils.sMiddlePortScreenPortAppZoomScale);
        targetHeight = (int) (mDefaultBoundPortScreenPortApp.height() * ScreenGridUtils.sMiddlePortScreenPortAppZoomScale);
        int left = 0;
        int right = 0;
        int top = 0;
        // The right-offset dp is used as the gap on both sides. The left rect starts that far from
        // the left edge, and the right rect ends that far from the right edge.
        left = ZoomUtil.dip2px(density, (float) MIDDLE_PORT_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP);
        // This matches the left edge computed in initDefaultZoomScaleRect, so the right-handle
        // rect lines up horizontally with the default zoom rect.
        right = screenWidth - targetWidth - left;
        top = (screenHeight - targetHeight) / 2;
        mZoomScaleRectPortScreenPortAppLeft.set(
                left,
                top,
                left + targetWidth,
                top + targetHeight);
        mZoomScaleRectPortScreenPortAppRight.set(
                right,
                top,
                right + targetWidth,
                top + targetHeight);

        targetWidth = (int) (mDefaultBoundPortScreenLandApp.width() * ScreenGridUtils.sMiddlePortScreenLandAppZoomScale);
        targetHeight = (int) (mDefaultBoundPortScreenLandApp.height() * ScreenGridUtils.sMiddlePortScreenLandAppZoomScale);
        left = ZoomUtil.dip2px(density, (float) MIDDLE_PORT_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP);
        right = screenWidth - targetWidth - left;
        top = (screenHeight - targetHeight) / 2;
        mZoomScaleRectPortScreenLandAppLeft.set(
                left,
                top,
                left + targetWidth,
                top + targetHeight);
        mZoomScaleRectPortScreenLandAppRight.set(
                right,
                top,
                right + targetWidth,
                top + targetHeight);

        targetWidth = (int) (mDefaultBoundLandScreenPortApp.width() * ScreenGridUtils.sMiddleLandScreenPortAppZoomScale);
        targetHeight = (int) (mDefaultBoundLandScreenPortApp.height() * ScreenGridUtils.sMiddleLandScreenPortAppZoomScale);
        left = ZoomUtil.dip2px(density, (float) MIDDLE_LAND_SCREEN_PORT_APP_ZOOM_RIGHT_OFFSET_DP);
        // Horizontal extent here is screenHeight, following the landscape-screen swap.
        right = screenHeight - targetWidth - left;
        top = (screenWidth - targetHeight) / 2;
        mZoomScaleRectLandScreenPortAppLeft.set(
                left,
                top,
                left + targetWidth,
                top + targetHeight);
        mZoomScaleRectLandScreenPortAppRight.set(
                right,
                top,
                right + targetWidth,
                top + targetHeight);

        targetWidth = (int) (mDefaultBoundLandScreenLandApp.width() * ScreenGridUtils.sMiddleLandScreenLandAppZoomScale);
        targetHeight = (int) (mDefaultBoundLandScreenLandApp.height() * ScreenGridUtils.sMiddleLandScreenLandAppZoomScale);
        left = ZoomUtil.dip2px(density, (float) MIDDLE_LAND_SCREEN_LAND_APP_ZOOM_RIGHT_OFFSET_DP);
        right = screenHeight - targetWidth - left;
        top = (screenWidth - targetHeight) / 2;
        mZoomScaleRectLandScreenLandAppLeft.set(
                left,
                top,
                left + targetWidth,
                top + targetHeight);
        mZoomScaleRectLandScreenLandAppRight.set(
                right,
                top,
                right + targetWidth,
                top + targetHeight);
    }

    /**
     * Only rotations 0 and 180 count as portrait; 90 and 270 are landscape. Every rect choice that
     * is keyed by the current rotation depends on this.
     */
    private boolean isPortScreen() {
        return getRotation() == Surface.ROTATION_0 ||
            getRotation() == Surface.ROTATION_180;
    }

    /**
     * 得到默认小窗的位置信息
     */
    @Override
    public ZoomPositionInfo getDefaultMiniPositionInfo(boolean isLandApp, boolean isPortScreen) {
        // Scale comes from ScreenGridUtils, while the rect is the cached one. The ZoomPositionInfo
        // is therefore built around the stored Rect instance.
        Rect targetRect = getDefaultMiniZoomScaleRect(isLandApp, isPortScreen);
        float targetScale = getDefaultMiniZoomScale(isLandApp, isPortScreen);
        return new ZoomPositionInfo(targetRect, targetScale);
    }

    /**
     * 显示变化时按指定的角落计算小窗的位置
     *
     * defaultCorner：1-左上，2-左下，3-右上，4-右下，其他-原点
     */
    @Override
    public Rect getDefaultMiniZoomRectForDisplayChange(Rect display, int defaultCorner, ZoomPositionInfo info) {
        // The app orientation is inferred from the display's shape: a width strictly greater than
        // the height counts as landscape, and a square counts as portrait.
        int width = display.width();
        int height = display.height();
        boolean isLandApp = width > height;

        // Only the cached mini rect's size is reused; its position is replaced by the chosen
        // corner. The screen orientation comes from the current rotation.
        Rect scaleRect = getDefaultMiniZoomScaleRect(isLandApp, isPortScreen());
        int targetWidth = scaleRect.width();
        int targetHeight = scaleRect.height();
        int left = 0;
        int top = 0;
        // Unlike the init methods, the corner maths uses the raw getScreenWidth and
        // getScreenHeight without any swap. Example for corner 4: screen 1080x2400, rect 540x960,
        // margins 48/120 give left 492 and top 1320.
        if (defaultCorner == 1) {
            left = getLeftRightLimitInMini(isPortScreen());
            top = getTopBottomLimitInMini(isPortScreen());
        } else if (defaultCorner == 2) {
            left = getLeftRightLimitInMini(isPortScreen());
            top = getScreenHeight() - targetHeight - getTopBottomLimitInMini(isPortScreen());
        } else if (defaultCorner == 3) {
            left = getScreenWidth() - targetWidth - getLeftRightLimitInMini(isPortScreen());
            top = getTopBottomLimitInMini(isPortScreen());
        } else if (defaultCorner == 4) {
            left = getScreenWidth() - targetWidth - getLeftRightLimitInMini(isPortScreen());
            top = getScreenHeight() - targetHeight - getTopBottomLimitInMini(isPortScreen());
        }
        // A fresh Rect is returned, so callers may modify it without affecting cached state. Any
        // corner value outside 1 to 4 leaves the rect at the origin.
        Rect result = new Rect();
        result.set(
                left,
                top,
                left + targetWidth,
                top + targetHeight);
        return result;
    }

    @Override
    public float getDefaultMiniZoomScale(boolean isLandApp, boolean isPortScreen) {
        // Delegates to ScreenGridUtils with the caller's flags unchanged.
        return mSceenGrid.getDefaultMiniZoomScale(isLandApp, isPortScreen);
    }

    /**
     * 得到默认的小窗 Rect
     */
    @Override
    public Rect getDefaultMiniZoomScaleRect(boolean isLandApp, boolean isPortScreen) {
        // Returns the cached object, not a copy, so callers that modify it alter what later
        // queries and the next initialisation start from.
        if (isPortScreen) {
            return isLandApp
                ? mMiniScaleRectPortScreenLandApp
                : mMiniScaleRectPortScreenPortApp;
        } else {
            return isLandApp
                ? mMiniScaleRectLandScreenLandApp
                : mMiniScaleRectLandScreenPortApp;
        }
    }

    @Override
    public ZoomPositionInfo getDefaultSuperMiniPositionInfo(boolean isLandApp, boolean isPortScreen) {
        // The rect follows the isPortScreen argument, but the scale follows the current rotation,
        // because getSuperMiniZoomScale takes only isLandApp.
        Rect targetRect = getDefaultSuperMiniZoomScaleRect(isLandApp, isPortScreen);
        float targetScale = getSuperMiniZoomScale(isLandApp);
        return new ZoomPositionInfo(targetRect, targetScale);
    }

    /**
     * 得到默认的超小窗的 Rect
     *
     * 位于屏幕右上角，大小按默认 Bound 的 0.2 计算
     */
    @Override
    public Rect getDefaultSuperMiniZoomScaleRect(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp
                ? mSuperMiniScaleRectPortScreenLandApp
                : mSuperMiniScaleRectPortScreenPortApp;
        } else {
            return isLandApp
                ? mSuperMiniScaleRectLandScreenLandApp
                : mSuperMiniScaleRectLandScreenPortApp;
        }
    }

    /**
     * 得到默认的 Bound
     *
     * isLandApp：true-横屏应用，false-竖屏应用
     * isPortScreen：true-竖屏手机，false-横屏手机
     */
    @Override
    public Rect getDefaultZoomBound(boolean isLandApp, boolean isPortScreen) {
        // These are the origin-anchored size templates; left and top are always 0 after
        // initialisation.
        if (isPortScreen) {
            return isLandApp
                ? mDefaultBoundPortScreenLandApp
                : mDefaultBoundPortScreenPortApp;
        } else {
            return isLandApp
                ? mDefaultBoundLandScreenLandApp
                : mDefaultBoundLandScreenPortApp;
        }
    }

    /**
     * 得到默认的缩放位置信息的 {@link ZoomPositionInfo}
     *
     * isLandApp：true-横屏应用，false-竖屏应用
     * isPortScreen：true-竖屏手机，false-横屏手机
     */
    @Override
    public ZoomPositionInfo getDefaultZoomPositionInfo(boolean isLandApp, boolean isPortScreen) {
        Rect targetRect = getDefaultZoomScaleRect(isLandApp, isPortScreen);
        float targetScale = getDefaultZoomScale(isLandApp, isPortScreen);
        return new ZoomPositionInfo(targetRect, targetScale);
    }

    @Override
    public ZoomPositionInfo getDefaultZoomPositionInfoInHandle(boolean isLandApp, boolean isPortScreen, boolean isLeft) {
        // The scale is the same for both sides; only the rect differs.
        Rect targetRect = isLeft
            ? getDefaultZoomScaleRectInLeft(isLandApp, isPortScreen)
            : getDefaultZoomScaleRectInRight(isLandApp, isPortScreen);
        float targetScale = getDefaultZoomScale(isLandApp, isPortScreen);
        return new ZoomPositionInfo(targetRect, targetScale);
    }

    /**
     * 得到默认的缩放系数
     *
     * isLandApp：true-横屏应用，false-竖屏应用
     * isPortScreen：true-竖屏手机，false-横屏手机
     */
    @Override
    public float getDefaultZoomScale(boolean isLandApp, boolean isPortScreen) {
        // Delegates to ScreenGridUtils, so zoom, mini and max/min scales for this class all come
        // from the same ScreenGridUtils instance.
        return mSceenGrid.getDefaultZoomScale(isLandApp, isPortScreen);
    }

    /**
     * 得到缩放态默认位置的 Rect
     *
     * isLandApp：true-横屏应用，false-竖屏应用
     * isPortScreen：true-竖屏手机，false-横屏手机
     */
    @Override
    public Rect getDefaultZoomScaleRect(boolean isLandApp, boolean isPortScreen) {
        if (isPortScreen) {
            return isLandApp
                ? mZoomScaleRectPortScreenLandApp
                : mZoomScaleRectPortScreenPortApp;
        } else {
            return isLandApp
                ? mZoomScaleRectLandScreenLandApp
                : mZoomScaleRectLandScreenPortApp;
        }
    }

    /**
     * 应用缩放到小窗时距离左右边缘的位置
     */
    @Override
    public int getLeftRightLimitInMini(boolean isPortScreen) {
        // Density is read on every call, so the pixel value follows density changes even before
        // the cached rects are rebuilt.
        return isPortScreen
            ? ZoomUtil.dip2px(getDensity(), MIDDLE_PORT_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP)
            : ZoomUtil.dip2px(getDensity(), MIDDLE_LAND_SCREEN_MINI_LEFT_RIGHT_OFFSET_DP);
    }

    /**
     * 应用缩放到超小窗时距离左右边缘的位置
     */
    @Override
    public int getLeftRightLimitInSuperMini(boolean isPortScreen) {
        return isPortScreen
            ? ZoomUtil.dip2px(getDensity(), MIDDLE_PORT_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP)
            : ZoomUtil.dip2px(getDensity(), MIDDLE_LAND_SCREEN_SUPER_MINI_LEFT_RIGHT_OFFSET_DP);
    }

    /**
     * 最大的小窗缩放比
     *
     * isPortScreen：true-竖屏手机，false-横屏手机
     * isLandApp：true-横屏应用，false-竖屏应用
     */
    @Override
    public float getMaxMiniZoomScale(boolean isLandApp, boolean isPortScreen) {
        return mSceenGrid.getMaxMiniZoomScale(isLandApp, isPortScreen);
    }

    /**
     * 最大的缩放比
     *
     * isPortScreen：true-竖屏手机，false-横屏手机
     * isLandApp：true-横屏应用，false-竖屏应用
     */
    @Override
    public float getMaxZoomScale(boolean isLandApp, boolean isPortScreen) {
        return mSceenGrid.getMaxZoomScale(isLandApp, isPortScreen);
    }

    /**
     * 最小的小窗缩放比
     *
     * isPortScreen：true-竖屏手机，false-横屏手机
     * isLandApp：true-横屏应用，false-竖屏应用
     */
    @Override
    public float getMinMiniZoomScale(boolean isLandApp, boolean isPortScreen) {
        return mSceenGrid.getMinMiniZoomScale(isLandApp, isPortScreen);
    }

    @Override
    public int getScreenType() {
        return mScreenType;
    }

    /**
     * 获取超小窗的 Scale
     */
    @Override
    public float getSuperMiniZoomScale(boolean isLandApp) {
        // Ignores any caller notion of orientation and reads the live rotation instead.
        boolean isPortScreen = isPortScreen();
        return isPortScreen
            ? isLandApp
            ? MIDDLE_PORT_SCREEN_LAND_APP_SUPER_MINI_SCALE
            : MIDDLE_PORT_SCREEN_PORT_APP_SUPER_MINI_SCALE
            : isLandApp
            ? MIDDLE_LAND_SCREEN_LAND_APP_SUPER_MINI_SCALE
            : MIDDLE_LAND_SCREEN_PORT_APP_SUPER_MINI_SCALE;
    }

    /**
     * 应用缩放到小窗时距离上下边缘的位置
     */
    @Override
    public int getTopBottomLimitInMini(boolean isPortScreen) {
        return isPortScreen
            ? ZoomUtil.dip2px(getDensity(), MIDDLE_PORT_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP)
            : ZoomUtil.dip2px(getDensity(), MIDDLE_LAND_SCREEN_MINI_TOP_BOTTOM_OFFSET_DP);
    }

    /**
     * 应用缩放到超小窗时距离上下边缘的位置
     */
    @Override
    public int getTopBottomLimitInSuperMini(boolean isPortScreen) {
        return isPortScreen
            ? ZoomUtil.dip2px(getDensity(), MIDDLE_PORT_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP)
            : ZoomUtil.dip2px(getDensity(), MIDDLE_LAND_SCREEN_SUPER_MINI_TOP_BOTTOM_OFFSET_DP);
    }

    /**
     * 缩放态容器的顶部限制
     *
     * isPortScreen：true-竖屏手机，false-横屏手机
     */
    @Override
    public int getTopLimitInZoom(boolean isPortScreen) {
        // The same status bar height is returned for both orientations, and it is the floor used
        // by the clamp in initDefaultZoomScaleRect.
        return SystemBarUtils.getStatusBarHeight(mContext);
    }

    /**
     * 缩放态容器的圆角半径
     *
     * isPortScreen：true-竖屏手机，false-横屏手机
     */
    @Override
    public int getZoomCornerRadius(boolean isPortScreen) {
        // The radius is 22dp converted at the current density, regardless of orientation.
        return ZoomUtil.dip2px(getDensity(), MIDDLE_CORNER_ZOOM_DP);
    }

    /**
     * 初始化缩放参数
     */
    @Override
    public void initZoomDefaultInfo() {
        // The order is required. The bounds must exist before the three rect builders, which
        // derive their sizes from them; otherwise every derived rect would be built from a 0x0
        // bound.
        initDefaultZoomBound();
        initDefaultZoomScaleRect();
        initDefaultZoomScaleRectInHandle();
        initDefaultMiniZoomScaleRect();
        initDefaultSuperMiniZoomScaleRect();
    }
}
