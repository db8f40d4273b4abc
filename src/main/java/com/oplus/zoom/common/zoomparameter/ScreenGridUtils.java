/*
 * Derives zoom scales for zoomed app windows from a dp grid laid across the screen, in three tiers
 * picked by a screen-type code. The constructor reads the display's short and long sides from
 * ZoomDisplayController and runs one compute method. That method fills sixteen static floats for
 * its tier: default, mini, max and max-mini scales for each mix of portrait or landscape app on a
 * portrait or landscape screen. The getters only pick one of those statics by two orientation
 * flags. Because the scales are static, all instances share them, and they hold what the last
 * constructor for that tier wrote.
 */
package com.oplus.zoom.common.zoomparameter;

import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomUtil;

public class ScreenGridUtils {

    /**
     * Short side of the display in dp, set once in the constructor. Only the small tier uses it,
     * as the divisor that turns dp widths into scales; the middle and large tiers divide by the
     * fixed 360 and 432 dp bases instead.
     */
    public final int sSmallScreenBaseWidthDp;

    // screen width in pixels
    private int mScreenWidth;

    // screen height in pixels
    private int mScreenHeight;

    /**
     * One of ZoomParameter.SCREEN_SMALL, SCREEN_MIDDLE or SCREEN_LARGE. Any other value makes the
     * constructor compute nothing and every getter return 1.0f.
     */
    private int mScreenType;

    // Small square screen app zoom ratio
    public static final float SMALL_LAND_SCREEN_PORT_APP_ZOOM_RATIO = 0.6923077f;
    /**
     * The portrait-app ratio above multiplies the dp left after margins, while this ratio and the
     * next divide landscape-app scales by 5/3. For the same dp budget, a landscape app therefore
     * gets 0.6 of the portrait-app value.
     */
    public static final float SMALL_LAND_SCREEN_LAND_APP_ZOOM_RATIO = 5 / 3f;
    public static final float SMALL_PORT_SCREEN_LAND_APP_ZOOM_RATIO = 5 / 3f;
    // Small square screen app default zoom scale
    public static float sSmallLandScreenPortAppZoomScale;
    /**
     * Each tier's statics are written only by that tier's compute method. Until a ScreenGridUtils
     * of that tier is built, they keep Java's default of 0.
     */
    public static float sSmallLandScreenLandAppZoomScale;
    public static float sSmallPortScreenPortAppZoomScale;
    public static float sSmallPortScreenLandAppZoomScale;

    // Small square screen app mini scale
    public static float sSmallLandScreenPortAppMiniScale;
    public static float sSmallPortScreenPortAppMiniScale;
    public static float sSmallLandScreenLandAppMiniScale;
    public static float sSmallPortScreenLandAppMiniScale;

    // Small square screen app max zoom scale
    public static float sSmallLandScreenPortAppMaxZoomScale;
    public static float sSmallLandScreenLandAppMaxZoomScale;
    public static float sSmallPortScreenPortAppMaxZoomScale;
    public static float sSmallPortScreenLandAppMaxZoomScale;

    // Small square screen app max mini scale
    public static float sSmallLandScreenPortAppMaxMiniScale;
    public static float sSmallPortScreenPortAppMaxMiniScale;
    public static float sSmallLandScreenLandAppMaxMiniScale;
    public static float sSmallPortScreenLandAppMaxMiniScale;

    // Middle square screen app zoom ratio
    public static final float MIDDLE_LAND_SCREEN_LAND_APP_ZOOM_RATIO = 1.7777778f;
    /**
     * The middle and large tiers divide landscape-app scales by 1.7777778, so a landscape app gets
     * 0.5625 of the dp budget a portrait app would get.
     */
    public static final float MIDDLE_PORT_SCREEN_LAND_APP_ZOOM_RATIO = 1.7777778f;
    // Middle square screen app default zoom scale
    public static float sMiddleLandScreenPortAppZoomScale;
    public static float sMiddleLandScreenLandAppZoomScale;
    public static float sMiddlePortScreenPortAppZoomScale;
    public static float sMiddlePortScreenLandAppZoomScale;

    // Middle square screen app mini scale
    public static float sMiddleLandScreenPortAppMiniScale;
    public static float sMiddlePortScreenPortAppMiniScale;
    public static float sMiddleLandScreenLandAppMiniScale;
    public static float sMiddlePortScreenLandAppMiniScale;

    // Middle square screen app max zoom scale
    public static float sMiddleLandScreenPortAppMaxZoomScale;
    public static float sMiddleLandScreenLandAppMaxZoomScale;
    public static float sMiddlePortScreenPortAppMaxZoomScale;
    public static float sMiddlePortScreenLandAppMaxZoomScale;

    // Middle square screen app max mini scale
    public static float sMiddleLandScreenPortAppMaxMiniScale;
    public static float sMiddlePortScreenPortAppMaxMiniScale;
    public static float sMiddleLandScreenLandAppMaxMiniScale;
    public static float sMiddlePortScreenLandAppMaxMiniScale;

    // Large square screen app zoom ratio
    public static final float LARGE_LAND_SCREEN_LAND_APP_ZOOM_RATIO = 1.7777778f;
    public static final float LARGE_PORT_SCREEN_LAND_APP_ZOOM_RATIO = 1.7777778f;
    // Large square screen app default zoom scale
    public static float sLargeLandScreenPortAppZoomScale;
    public static float sLargeLandScreenLandAppZoomScale;
    public static float sLargePortScreenPortAppZoomScale;
    public static float sLargePortScreenLandAppZoomScale;

    // Large square screen app mini scale
    public static float sLargeLandScreenPortAppMiniScale;
    public static float sLargePortScreenPortAppMiniScale;
    public static float sLargeLandScreenLandAppMiniScale;
    public static float sLargePortScreenLandAppMiniScale;

    // Large square screen app max zoom scale
    public static float sLargeLandScreenPortAppMaxZoomScale;
    public static float sLargeLandScreenLandAppMaxZoomScale;
    public static float sLargePortScreenPortAppMaxZoomScale;
    public static float sLargePortScreenLandAppMaxZoomScale;

    // Large square screen app max mini scale
    public static float sLargeLandScreenPortAppMaxMiniScale;
    public static float sLargePortScreenPortAppMaxMiniScale;
    public static float sLargeLandScreenLandAppMaxMiniScale;
    public static float sLargePortScreenLandAppMaxMiniScale;

    // System system decor view(small square screen) left/right margin
    public static final int SMALL_SYSTEM_GRID_MARGIN = 16;
    // System system decor view(small square screen) grid number
    public static final int SMALL_SYSTEM_GRID_NUMBER = 4;
    // System system decor view(small square screen) grid spacing
    public static final int SMALL_SYSTEM_GRID_SPACING = 8;

    // System system decor view(middle square screen) left/right margin
    public static final int MIDDLE_SYSTEM_GRID_MARGIN = 24;
    public static final int MIDDLE_SYSTEM_GRID_NUMBER = 8;
    /**
     * Middle grid: 8 columns, 24 dp side margins and 8 dp gutters, so the columns share the side
     * length minus 48 dp of margins and 56 dp of gutters.
     */
    public static final int MIDDLE_SYSTEM_GRID_SPACING = 8;

    // System system decor view(large square screen) left/right margin
    public static final int LARGE_SYSTEM_GRID_MARGIN = 40;
    public static final int LARGE_SYSTEM_GRID_NUMBER = 12;
    /**
     * Large grid: 12 columns, 40 dp margins and 12 dp gutters, so the columns share the side
     * length minus 80 dp of margins and 132 dp of gutters.
     */
    public static final int LARGE_SYSTEM_GRID_SPACING = 12;

    // Small square screen(used in app view) total grid number
    public static final int SMALL_PORT_SCREEN_GRID_NUMBER = 4;
    // Middle square screen(used in app view) total grid number
    public static final int MIDDLE_SCREEN_GRID_NUMBER = 4;
    // Large square screen(used in app view) total grid number
    public static final int LARGE_SCREEN_GRID_NUMBER = 6;
    // Base ui width dp
    public static final int MIDDLE_SCREEN_BASE_WIDTH_DP = 360;
    /**
     * Fixed dp widths that the middle and large tiers divide by. A grid span equal to this width
     * gives a raw ratio of 1 before the 0.9, 1.35 or 0.6 multipliers are applied.
     */
    public static final int LARGE_SCREEN_BASE_WIDTH_DP = 432;

    // Top and bottom margin in dp on small screens
    private static final int SMALL_LAND_SCREEN_TOP_AND_BOTTOM_MARGIN = 24;

    /**
     * Must run before any getter can return a computed scale. It reads the display once, so a
     * later size or density change is not seen until a new instance is built, and building one
     * rewrites the shared statics for its tier.
     */
    public ScreenGridUtils(int screenType) {
        // Min and max make these fields the short and long side whatever the current rotation, so
        // the compute methods see the same sizes in either orientation.
        mScreenWidth = Math.min(getScreenWidth(), getScreenHeight()); // screen width in pixels
        mScreenHeight = Math.max(getScreenWidth(), getScreenHeight()); // screen height in pixels
        sSmallScreenBaseWidthDp = ZoomUtil.px2dip(getDensity(), Math.min(getScreenWidth(),
                getScreenHeight()));

        mScreenType = screenType;
        // There is no default branch: an unknown type leaves every static untouched.
        switch (mScreenType) {
            case ZoomParameter.SCREEN_SMALL:
                computeSmallScreenZoomScale();
                break;
            case ZoomParameter.SCREEN_MIDDLE:
                computeMiddleScreenZoomScale();
                break;
            case ZoomParameter.SCREEN_LARGE:
                computeLargeScreenZoomScale();
                break;
        }
    }

    /**
     * Small tier: the short side is cut into four columns with 16 dp margins and 8 dp gutters, and
     * all four columns plus gutters form the portrait-screen budget. Example with a 360 x 640 dp
     * screen: columns are (360-32-24)/4 = 76 and the budget is 4*76+24 = 328. That gives
     * 328/360*0.8 ≈ 0.729 for a portrait app and 328/360*0.9/(5/3) = 0.492 for a landscape app.
     */
    private void computeSmallScreenZoomScale() {
        int width = ZoomUtil.px2dip(getDensity(), mScreenWidth);
        // Integer division truncates the column width, so leftover dp is dropped and the budget
        // can fall a few dp short of the usable width.
        int gridWidth = (width - 2 * SMALL_SYSTEM_GRID_MARGIN - (SMALL_SYSTEM_GRID_NUMBER - 1) * SMALL_SYSTEM_GRID_SPACING) / SMALL_SYSTEM_GRID_NUMBER;
        float smallScreenBaseWidth = SMALL_PORT_SCREEN_GRID_NUMBER * gridWidth + (SMALL_PORT_SCREEN_GRID_NUMBER - 1) * SMALL_SYSTEM_GRID_SPACING;
        // If the short side converts to 0 dp, these divisions are in float, so they give infinity
        // or NaN instead of throwing.
        sSmallPortScreenPortAppZoomScale = smallScreenBaseWidth / sSmallScreenBaseWidthDp * 0.8f;
        sSmallPortScreenLandAppZoomScale = smallScreenBaseWidth / sSmallScreenBaseWidthDp * 0.9f
                / SMALL_PORT_SCREEN_LAND_APP_ZOOM_RATIO;

        int height = ZoomUtil.px2dip(getDensity(), mScreenHeight);
        gridWidth = (height - 2 * SMALL_SYSTEM_GRID_MARGIN - (SMALL_SYSTEM_GRID_NUMBER - 1) * SMALL_SYSTEM_GRID_SPACING) / SMALL_SYSTEM_GRID_NUMBER;
        // The landscape-app budget on a landscape screen takes only two of the long side's columns
        // plus one gutter. In the example, columns are (640-32-24)/4 = 146, the budget is 2*146+8
        // = 300, and the scale is 300/360/(5/3) = 0.5.
        smallScreenBaseWidth = gridWidth * (SMALL_PORT_SCREEN_GRID_NUMBER / 2) + SMALL_SYSTEM_GRID_SPACING * (SMALL_PORT_SCREEN_GRID_NUMBER / 2 - 1);
        // A portrait app on a landscape screen ignores the grid. It uses the short side minus 24
        // dp top and bottom margins, times 0.6923077, over the base; the example gives
        // (360-48)*0.6923077/360 = 0.6.
        sSmallLandScreenPortAppZoomScale = (width - SMALL_LAND_SCREEN_TOP_AND_BOTTOM_MARGIN * 2) * SMALL_LAND_SCREEN_PORT_APP_ZOOM_RATIO
                / sSmallScreenBaseWidthDp;
        sSmallLandScreenLandAppZoomScale = smallScreenBaseWidth / sSmallScreenBaseWidthDp
                / SMALL_LAND_SCREEN_LAND_APP_ZOOM_RATIO;

        // Mini scales are fixed fractions of each default, so they must be set after the defaults
        // and follow them.
        sSmallPortScreenPortAppMiniScale = sSmallPortScreenPortAppZoomScale * 0.45f;
        sSmallPortScreenLandAppMiniScale = sSmallPortScreenLandAppZoomScale * 0.56f;
        sSmallLandScreenPortAppMiniScale = sSmallLandScreenPortAppZoomScale * 0.6f;
        sSmallLandScreenLandAppMiniScale = sSmallLandScreenLandAppZoomScale * 0.5f;

        // Small square screen app max zoom scale
        sSmallPortScreenPortAppMaxZoomScale = (width - MIDDLE_SYSTEM_GRID_MARGIN * 2) / (float)sSmallScreenBaseWidthDp;
        sSmallPortScreenLandAppMaxZoomScale = (width - MIDDLE_SYSTEM_GRID_MARGIN * 2)
                / SMALL_PORT_SCREEN_LAND_APP_ZOOM_RATIO / sSmallScreenBaseWidthDp;
        // On a landscape screen a portrait app's max equals its default, leaving no room to
        // enlarge above it.
        sSmallLandScreenPortAppMaxZoomScale = sSmallLandScreenPortAppZoomScale;
        sSmallLandScreenLandAppMaxZoomScale = sSmallLandScreenLandAppZoomScale * 1.25f;

        // Small square screen app max mini scale
        sSmallPortScreenPortAppMaxMiniScale = 0.56f * sSmallPortScreenPortAppZoomScale;
        sSmallPortScreenLandAppMaxMiniScale = 0.7f * sSmallPortScreenLandAppZoomScale;
        sSmallLandScreenPortAppMaxMiniScale = 0.7f * sSmallLandScreenPortAppZoomScale;
        sSmallLandScreenLandAppMaxMiniScale = 0.65f * sSmallLandScreenLandAppZoomScale;
    }

    /**
     * Middle tier: one column is (side - 48 - 56)/8 dp, and the app budget is four columns plus
     * three 8 dp gutters, taken over the fixed 360 dp base. The first pass feeds the
     * portrait-screen scales and the second feeds the landscape-screen scales. Example with 800
     * dp: columns are (800-104)/8 = 87 and the budget is 4*87+24 = 372. That gives 372/360*0.9 =
     * 0.93 for a portrait app and 372/360*1.35/1.7777778 ≈ 0.785 for a landscape app.
     */
    private void computeMiddleScreenZoomScale() {
        // subtract left/right margins and grid spacing (in dp) to get one system grid width
        int width = ZoomUtil.px2dip(getDensity(), mScreenWidth);
        // When SplitToggleHelper reports isWhiteSwanDevice, the two passes swap sides. The
        // portrait-screen scales then come from the long side and the landscape-screen scales from
        // the short side.
        if (SplitToggleHelper.getInstance().isWhiteSwanDevice()) {
            width = ZoomUtil.px2dip(getDensity(), mScreenHeight);
        }
        int gridWidth = (width - 2 * MIDDLE_SYSTEM_GRID_MARGIN - (MIDDLE_SYSTEM_GRID_NUMBER - 1) * MIDDLE_SYSTEM_GRID_SPACING) / MIDDLE_SYSTEM_GRID_NUMBER;
        // width in dp of the app grids
        float scaledWidth = gridWidth * MIDDLE_SCREEN_GRID_NUMBER
                + (MIDDLE_SCREEN_GRID_NUMBER - 1) * MIDDLE_SYSTEM_GRID_SPACING;
        sMiddlePortScreenPortAppZoomScale = (scaledWidth / MIDDLE_SCREEN_BASE_WIDTH_DP) * 0.9f;
        sMiddlePortScreenLandAppZoomScale = ((scaledWidth / MIDDLE_SCREEN_BASE_WIDTH_DP) * 1.35f)
                / MIDDLE_PORT_SCREEN_LAND_APP_ZOOM_RATIO;

        width = ZoomUtil.px2dip(getDensity(), mScreenHeight);
        if (SplitToggleHelper.getInstance().isWhiteSwanDevice()) {
            width = ZoomUtil.px2dip(getDensity(), mScreenWidth);
        }
        gridWidth = (width - 2 * MIDDLE_SYSTEM_GRID_MARGIN - (MIDDLE_SYSTEM_GRID_NUMBER - 1) * MIDDLE_SYSTEM_GRID_SPACING) / MIDDLE_SYSTEM_GRID_NUMBER;
        scaledWidth = gridWidth * MIDDLE_SCREEN_GRID_NUMBER
                + (MIDDLE_SCREEN_GRID_NUMBER - 1) * MIDDLE_SYSTEM_GRID_SPACING;
        sMiddleLandScreenPortAppZoomScale = (scaledWidth / MIDDLE_SCREEN_BASE_WIDTH_DP) * 0.9f;
        sMiddleLandScreenLandAppZoomScale = ((scaledWidth / MIDDLE_SCREEN_BASE_WIDTH_DP) * 1.35f)
                / MIDDLE_LAND_SCREEN_LAND_APP_ZOOM_RATIO;

        // Middle square screen app mini scale
        sMiddlePortScreenPortAppMiniScale = sMiddlePortScreenPortAppZoomScale * 0.4f;
        sMiddlePortScreenLandAppMiniScale = sMiddlePortScreenLandAppZoomScale * 0.4f;
        sMiddleLandScreenPortAppMiniScale = sMiddleLandScreenPortAppZoomScale * 0.4f;
        sMiddleLandScreenLandAppMiniScale = sMiddleLandScreenLandAppZoomScale * 0.4f;

        // Middle square screen app max zoom scale
        sMiddlePortScreenPortAppMaxZoomScale = sMiddlePortScreenPortAppZoomScale * 1.3f;
        sMiddlePortScreenLandAppMaxZoomScale = sMiddlePortScreenLandAppZoomScale * 1.4f;
        sMiddleLandScreenPortAppMaxZoomScale = sMiddleLandScreenPortAppZoomScale * 1.3f;
        sMiddleLandScreenLandAppMaxZoomScale = sMiddleLandScreenLandAppZoomScale * 1.4f;

        // Middle square screen app max mini scale
        sMiddlePortScreenPortAppMaxMiniScale = sMiddlePortScreenPortAppZoomScale * 0.5f;
        sMiddlePortScreenLandAppMaxMiniScale = sMiddlePortScreenLandAppZoomScale * 0.56f;
        sMiddleLandScreenPortAppMaxMiniScale = sMiddleLandScreenPortAppZoomScale * 0.5f;
        sMiddleLandScreenLandAppMaxMiniScale = sMiddleLandScreenLandAppZoomScale * 0.56f;
    }

    /**
     * Large tier: twelve columns of (side - 80 - 132)/12 dp, and a six-column budget with five 12
     * dp gutters, taken over the fixed 432 dp base. Example with 1000 dp: columns are 788/12,
     * which truncates to 65, and the budget is 6*65+60 = 450. That gives 450/432*0.9 = 0.9375 for
     * a portrait app.
     */
    private void computeLargeScreenZoomScale() {
        // subtract left/right margins and grid spacing (in dp) to get one system grid width
        int width = ZoomUtil.px2dip(getDensity(), mScreenWidth);
        int gridWidth = (width - 2 * LARGE_SYSTEM_GRID_MARGIN - (LARGE_SYSTEM_GRID_NUMBER - 1) * LARGE_SYSTEM_GRID_SPACING) / LARGE_SYSTEM_GRID_NUMBER;
        // width in dp of the app grids
        float scaledWidth = gridWidth * LARGE_SCREEN_GRID_NUMBER
                + (LARGE_SCREEN_GRID_NUMBER - 1) * LARGE_SYSTEM_GRID_SPACING;
        sLargePortScreenPortAppZoomScale = (scaledWidth / LARGE_SCREEN_BASE_WIDTH_DP) * 0.9f;
        sLargePortScreenLandAppZoomScale = ((scaledWidth / LARGE_SCREEN_BASE_WIDTH_DP) * 1.35f)
                / LARGE_PORT_SCREEN_LAND_APP_ZOOM_RATIO;

        width = ZoomUtil.px2dip(getDensity(), mScreenHeight);
        gridWidth = (width - 2 * LARGE_SYSTEM_GRID_MARGIN - (LARGE_SYSTEM_GRID_NUMBER - 1) * LARGE_SYSTEM_GRID_SPACING) / LARGE_SYSTEM_GRID_NUMBER;
        scaledWidth = gridWidth * LARGE_SCREEN_GRID_NUMBER
                + (LARGE_SCREEN_GRID_NUMBER - 1) * LARGE_SYSTEM_GRID_SPACING;
        // The long-side pass uses other multipliers than the short-side pass: 0.6 for a portrait
        // app, and none for a landscape app, whose ratio is only divided by 1.7777778.
        sLargeLandScreenPortAppZoomScale = (scaledWidth / LARGE_SCREEN_BASE_WIDTH_DP) * 0.6f;
        sLargeLandScreenLandAppZoomScale = (scaledWidth / LARGE_SCREEN_BASE_WIDTH_DP)
                / LARGE_LAND_SCREEN_LAND_APP_ZOOM_RATIO;

        // These fractions keep mini < max-mini < default < max for each case, given a positive
        // default.
        sLargePortScreenPortAppMiniScale = sLargePortScreenPortAppZoomScale * 0.4f;
        sLargePortScreenLandAppMiniScale = sLargePortScreenLandAppZoomScale * 0.5f;
        sLargeLandScreenPortAppMiniScale = sLargeLandScreenPortAppZoomScale * 0.45f;
        sLargeLandScreenLandAppMiniScale = sLargeLandScreenLandAppZoomScale * 0.5f;

        // Large square screen app max zoom scale
        sLargePortScreenPortAppMaxZoomScale = sLargePortScreenPortAppZoomScale * 1.4f;
        sLargePortScreenLandAppMaxZoomScale = sLargePortScreenLandAppZoomScale * 1.4f;
        sLargeLandScreenPortAppMaxZoomScale = sLargeLandScreenPortAppZoomScale * 1.25f;
        sLargeLandScreenLandAppMaxZoomScale = sLargeLandScreenLandAppZoomScale * 1.4f;

        // Large square screen app max mini scale
        sLargePortScreenPortAppMaxMiniScale = sLargePortScreenPortAppZoomScale * 0.56f;
        sLargePortScreenLandAppMaxMiniScale = sLargePortScreenLandAppZoomScale * 0.65f;
        sLargeLandScreenPortAppMaxMiniScale = sLargeLandScreenPortAppZoomScale * 0.56f;
        sLargeLandScreenLandAppMaxMiniScale = sLargeLandScreenLandAppZoomScale * 0.7f;
    }

    /**
     * isLandApp picks the landscape-app pair, then isPortScreen picks its portrait-screen entry;
     * for example, true and false give the landscape-screen landscape-app scale. Values come from
     * the statics, so they reflect the last instance built for the same tier.
     */
    public float getDefaultZoomScale(boolean isLandApp, boolean isPortScreen) {
        switch (mScreenType) {
            case ZoomParameter.SCREEN_SMALL:
                return isLandApp ?
                        isPortScreen ? sSmallPortScreenLandAppZoomScale :
                                sSmallLandScreenLandAppZoomScale
                        : isPortScreen ? sSmallPortScreenPortAppZoomScale :
                        sSmallLandScreenPortAppZoomScale;
            case ZoomParameter.SCREEN_MIDDLE:
                return isLandApp ?
                        isPortScreen ? sMiddlePortScreenLandAppZoomScale :
                                sMiddleLandScreenLandAppZoomScale
                        : isPortScreen ? sMiddlePortScreenPortAppZoomScale :
                        sMiddleLandScreenPortAppZoomScale;
            case ZoomParameter.SCREEN_LARGE:
                return isLandApp ?
                        isPortScreen ? sLargePortScreenLandAppZoomScale :
                                sLargeLandScreenLandAppZoomScale
                        : isPortScreen ? sLargePortScreenPortAppZoomScale :
                        sLargeLandScreenPortAppZoomScale;
            default:
                return 1.0f ;
        }
    }

    /**
     * Same selection as getDefaultZoomScale, over the mini statics.
     */
    public float getDefaultMiniZoomScale(boolean isLandApp, boolean isPortScreen) {
        switch (mScreenType) {
            case ZoomParameter.SCREEN_SMALL:
                return isLandApp ?
                        isPortScreen ? sSmallPortScreenLandAppMiniScale :
                                sSmallLandScreenLandAppMiniScale
                        : isPortScreen ? sSmallPortScreenPortAppMiniScale :
                        sSmallLandScreenPortAppMiniScale;
            case ZoomParameter.SCREEN_MIDDLE:
                return isLandApp ?
                        isPortScreen ? sMiddlePortScreenLandAppMiniScale :
                                sMiddleLandScreenLandAppMiniScale
                        : isPortScreen ? sMiddlePortScreenPortAppMiniScale :
                        sMiddleLandScreenPortAppMiniScale;
            case ZoomParameter.SCREEN_LARGE:
                return isLandApp ?
                        isPortScreen ? sLargePortScreenLandAppMiniScale :
                                sLargeLandScreenLandAppMiniScale
                        : isPortScreen ? sLargePortScreenPortAppMiniScale :
                        sLargeLandScreenPortAppMiniScale;
            default:
                return 1.0f ;
        }
    }

    /**
     * Same selection over the max statics. For a small landscape screen with a portrait app, this
     * equals getDefaultZoomScale.
     */
    public float getMaxZoomScale(boolean isLandApp, boolean isPortScreen) {
        switch (mScreenType) {
            case ZoomParameter.SCREEN_SMALL:
                return isLandApp ?
                        isPortScreen ? sSmallPortScreenLandAppMaxZoomScale :
                                sSmallLandScreenLandAppMaxZoomScale
                        : isPortScreen ? sSmallPortScreenPortAppMaxZoomScale :
                        sSmallLandScreenPortAppMaxZoomScale;
            case ZoomParameter.SCREEN_MIDDLE:
                return isLandApp ?
                        isPortScreen ? sMiddlePortScreenLandAppMaxZoomScale :
                                sMiddleLandScreenLandAppMaxZoomScale
                        : isPortScreen ? sMiddlePortScreenPortAppMaxZoomScale :
                        sMiddleLandScreenPortAppMaxZoomScale;
            case ZoomParameter.SCREEN_LARGE:
                return isLandApp ?
                        isPortScreen ? sLargePortScreenLandAppMaxZoomScale :
                                sLargeLandScreenLandAppMaxZoomScale
                        : isPortScreen ? sLargePortScreenPortAppMaxZoomScale :
                        sLargeLandScreenPortAppMaxZoomScale;
            default:
                return 1.0f ;
        }
    }

    /**
     * Same selection over the max-mini statics, each a fraction of its default that lies above the
     * matching mini.
     */
    public float getMaxMiniZoomScale(boolean isLandApp, boolean isPortScreen) {
        switch (mScreenType) {
            case ZoomParameter.SCREEN_SMALL:
                return isLandApp ?
                        isPortScreen ? sSmallPortScreenLandAppMaxMiniScale :
                                sSmallLandScreenLandAppMaxMiniScale
                        : isPortScreen ? sSmallPortScreenPortAppMaxMiniScale :
                        sSmallLandScreenPortAppMaxMiniScale;
            case ZoomParameter.SCREEN_MIDDLE:
                return isLandApp ?
                        isPortScreen ? sMiddlePortScreenLandAppMaxMiniScale :
                                sMiddleLandScreenLandAppMaxMiniScale
                        : isPortScreen ? sMiddlePortScreenPortAppMaxMiniScale :
                        sMiddleLandScreenPortAppMaxMiniScale;
            case ZoomParameter.SCREEN_LARGE:
                return isLandApp ?
                        isPortScreen ? sLargePortScreenLandAppMaxMiniScale :
                                sLargeLandScreenLandAppMaxMiniScale
                        : isPortScreen ? sLargePortScreenPortAppMaxMiniScale :
                        sLargeLandScreenPortAppMaxMiniScale;
            default:
                return 1.0f ;
        }
    }

    /**
     * Returns exactly the same fields as getDefaultMiniZoomScale for every type and flag pair.
     */
    public float getMinMiniZoomScale(boolean isLandApp, boolean isPortScreen) {
        switch (mScreenType) {
            case ZoomParameter.SCREEN_SMALL:
                return isLandApp ?
                        isPortScreen ? sSmallPortScreenLandAppMiniScale :
                                sSmallLandScreenLandAppMiniScale
                        : isPortScreen ? sSmallPortScreenPortAppMiniScale :
                        sSmallLandScreenPortAppMiniScale;
            case ZoomParameter.SCREEN_MIDDLE:
                return isLandApp ?
                        isPortScreen ? sMiddlePortScreenLandAppMiniScale :
                                sMiddleLandScreenLandAppMiniScale
                        : isPortScreen ? sMiddlePortScreenPortAppMiniScale :
                        sMiddleLandScreenPortAppMiniScale;
            case ZoomParameter.SCREEN_LARGE:
                return isLandApp ?
                        isPortScreen ? sLargePortScreenLandAppMiniScale :
                                sLargeLandScreenLandAppMiniScale
                        : isPortScreen ? sLargePortScreenPortAppMiniScale :
                        sLargeLandScreenPortAppMiniScale;
            default:
                return 1.0f ;
        }
    }

    /**
     * Each helper asks the ZoomDisplayController singleton on every call. Only the constructor and
     * the compute methods it calls use them, so display values are read at construction time.
     */
    private int getScreenWidth() {
        return ZoomDisplayController.getInstance().getScreenWidth();
    }

    private int getScreenHeight() {
        return ZoomDisplayController.getInstance().getScreenHeight();
    }

    private float getDensity() {
        return ZoomDisplayController.getInstance().getDensity();
    }
}
