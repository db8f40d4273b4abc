/*
 * Extends the launcher's base device profile with layout math for workspace and hotseat paddings,
 * icon and label sizes, folder cells and previews, widget cells, taskbar offsets and overview grid
 * margins. Each value is derived from the invariant profile, resources, font scale and the current
 * screen and navigation state. The inject* methods fill fields that other methods read. For
 * example, mDeviceProfileContext, mWorkspacePaddingTopPx, mHotseatMarginBottomPx and
 * mIconTextHeight must be set before the padding and indicator methods that consume them. The
 * constructor adds dot renderers and folder-preview sizing on top of the values the superclass
 * constructor produced, then marks the profile invalid when a display consistency check fails.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.android.common.LauncherApplication;
import com.android.common.config.ConfigLogHelper;
import com.android.common.config.ContextFetcher;
import com.android.common.config.FeatureOption;
import com.android.common.config.LogHelper;
import com.android.common.config.ScreenInfo;
import com.android.common.debug.LogUtils;
import com.android.common.debug.OplusFileLog;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayDensityUtils;
import com.android.common.util.DisplayUtils;
import com.android.common.util.FontManager;
import com.android.common.util.GenericUtils;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.common.util.DeviceLogHelper;
import com.android.common.util.TaskbarLogHelper;
import com.android.launcher.HotseatLogHelper;
import com.android.launcher.SwitchStateRenderer;
import com.android.launcher.UiConfig;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher3.folder.big.SizeSpacingConfig;
import com.android.launcher3.hotseat.HotseatDividerHelper;
import com.android.launcher3.hotseat.HotseatLayoutParamsInject;
import com.android.launcher3.icons.GraphicsUtils;
import com.android.launcher3.icons.OplusDotRenderer;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.DisplayController;
import com.oplus.basecommon.util.WindowBounds;
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig;
import com.oplus.quickstep.navigation.NavigationController;

import logging.LogMessageBuilder;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class OplusDeviceProfile extends DeviceProfile {
    /**
     * Density dpi that the tablet widget cell sizes in getUnifyWidgetCellSize are tuned for. Any
     * other density adds either the min-dpi or the max-dpi offset dimension.
     */
    public static final int DEFAULT_DENSITYDPI_TABLET = 360;
    private static final float FOLD_WORKSPACE_PADDING_LRDP = 8.0f;
    public static final int ICON_IMAGE_SIZE_50 = 50;
    public static final int MAX_ICON_IMAGE_SIZE = 56;
    public static final int MAX_ICON_IMAGE_SIZE_TASK_BAR = 28;
    public static final int MIN_ICON_IMAGE_SIZE = 40;
    private static final float NUM_2_0_5 = 2.05f;
    private static final float NUM_2_1_5 = 2.15f;
    private static final int NUM_FOUR = 4;
    private static final int NUM_SIX = 6;
    private static final int NUM_TWO = 2;
    /**
     * Context for the default display, stored by injectBuildDeviceProfileContext. It stays null
     * until that method runs, and most resource, status bar and navigation bar lookups below go
     * through it.
     */
    private Context mDeviceProfileContext;
    @Deprecated
    private int mCellLayoutPaddingPx;
    /**
     * Side length of one mini icon inside a folder preview, computed by updateFolderIconLayoutRule
     * from the styled folder icon size.
     */
    public int mFolderBaselineIconSize;
    /**
     * Ratio of the folder baseline icon to the styled workspace icon. For example, 50 px over 120
     * px gives about 0.417.
     */
    public float mFolderBaselineIconScale;
    public int mFolderPageSpacingPx;
    /**
     * System font scale read from FontManager. Wherever it multiplies a text size, a value of 0 is
     * treated as 1.
     */
    public float mIconTextSizeScale = 1.0f;
    /**
     * Navigation bar height captured in injectBuildDeviceProfileContext.
     * injectUpdateWorkspacePadding adds it to a side padding when the bar shows in navigation
     * mode.
     */
    public int mNavBarHeight;
    private int mStyleIconSize;
    /**
     * Top padding of the workspace. It is 0 in vertical bar layout, and getIndicatorSpace
     * subtracts it from the screen height.
     */
    private int mWorkspacePaddingTopPx;
    /**
     * Label text size before font scaling: inv.iconTextSize[0] times the icon scale, rounded.
     */
    public int mIconTextSizeBasePx;
    /**
     * Base size for all apps labels. It takes inv.allAppsIconSize[0] when landscape and the all
     * apps column count differs from the workspace; otherwise it uses mIconTextSizeBasePx.
     */
    public float mAllAppsIconTextSizeBasePx;
    /**
     * Inset of a folder preview's content from the folder icon edge, scaled by mStyleBoundFactor.
     */
    public int mPreviewPadding;
    /**
     * Rects filled by updateColorInsets. Their getters return these same instances, so callers see
     * later updates without fetching them again.
     */
    private final Rect mSystemWindowRect = new Rect();
    private final Rect mWorkspaceInset = new Rect();
    /**
     * Widget size and spacing config cached for one cell split. updateAreaWidgetConfigIfNeed
     * rebuilds it only when the split changes.
     */
    public SizeSpacingConfig mWidgetSizeConfig;
    /**
     * Display density as a multiplier, densityDpi / 160. For example, 480 dpi gives 3.0.
     */
    public float mDensity;
    /**
     * Label size used in super power save simple mode. It is kept at the value stored on first
     * entry into that mode.
     */
    public int mIconTextSizePxForSuperPower;
    /**
     * Whether the window is wider than tall. The constructor sets it false and
     * initIsPhysicalLandscape updates it; isPhysicalVerticalBarLayout reads it on large displays.
     */
    public boolean isPhysicalLandscape;
    /**
     * Set by injectUpdateIconSize from the launcher mode. When true, getIndicatorSpace uses the
     * simple-mode row height and four rows.
     */
    public boolean mIsSimpleMode;
    /**
     * Hotseat bottom margin set in injectUpdateIconSizeByCellHeightPx. It takes the navigation bar
     * value or the gesture value, scaled by the icon scale.
     */
    public int mHotseatMarginBottomPx;
    /**
     * Padding above a workspace icon inside its cell, scaled from inv.workspaceIconPaddingTopPx.
     */
    public int mWorkspaceIconPaddingTopPx;
    /**
     * Label height in px. When it is 0, autoResizeAllAppsCells measures the text height instead.
     */
    public int mIconTextHeight;
    /**
     * Padding above a folder child icon, scaled from folderChildIconPaddingTopDp.
     */
    public int mFolderChildIconPaddingTopPx;
    public SwitchStateRenderer mSwitchStateRenderer;
    /**
     * Whether the navigation bar shows in navigation mode. It decides whether mNavBarHeight is
     * added to the hotseat-side workspace padding.
     */
    public boolean mIsNarBarShowingInNavMode;

    /**
     * Overview grid margins are assigned only when the grid recents config is enabled; otherwise
     * they stay 0.
     */
    public int overviewGridTopMargin;
    public int overviewGridBottomMargin;
    public int overviewGridClearPanelTopMargin;

    /**
     * Number of preview icons along one side of a folder icon preview. updateFolderIconLayoutRule
     * divides by it, so it must be positive.
     */
    public int mNumFolderPreview;

    /**
     * The superclass constructor runs first, so iconSizePx, mStyleBoundOffset, mStyleBoundFactor
     * and mIconVisiableSizePx already hold values when the renderers below are built.
     */
    public OplusDeviceProfile(Context context, OplusInvariantDeviceProfile inv,
                              DisplayController.Info info,  WindowBounds wb, boolean isTablet, boolean isMultiWindowMode, boolean isTwoPanels, boolean isTaskbarPresent) {
        super(context, inv, info, wb, isTablet, isMultiWindowMode, isTwoPanels, isTaskbarPresent);
        mDotRendererWorkSpace = new OplusDotRenderer(context,
                GraphicsUtils.getShapePath(context, 100),
                iconSizePx, mStyleBoundOffset, mStyleBoundFactor, mIconVisiableSizePx);
        // All apps shares the workspace renderer instance, so the bottom-search switch below also
        // applies to all apps icons.
        mDotRendererAllApps = mDotRendererWorkSpace;
        // Six-row grids in drawer or standard mode, with bottom search supported and
        // FeatureOption.isRLMDevice set, switch the shared renderer to its bottom-search variant.
        if (FeatureOption.isRLMDevice
                && (LauncherModeManager.getInstance().isInDrawerMode()
                || LauncherModeManager.getInstance().isStandardMode())
                && BottomSearchManager.INSTANCE.featureSupport()
                && inv.numRows == NUM_SIX) {
            mDotRendererWorkSpace.changeDotBranchSearchSupport();
        }

        // The taskbar gets its own renderer built from the same inputs, so the bottom-search
        // change above does not reach it.
        mDotRendererTaskbar = new OplusDotRenderer(context,
                GraphicsUtils.getShapePath(context, 100),
                iconSizePx, mStyleBoundOffset, mStyleBoundFactor, mIconVisiableSizePx);
        mSwitchStateRenderer = new SwitchStateRenderer(context, iconSizePx,
                mIconVisiableSizePx);
        updateWorkspacePadding();
        // mNumFolderPreview must be set before updateFolderIconLayoutRule, which divides by it.
        mNumFolderPreview = inv.numFolderPreview;
        updateFolderIconLayoutRule(context.getResources());
        isPhysicalLandscape = false;

        // Compares the display info's folding mode with this profile's width, height and two-panel
        // flag. A mismatch is logged and later marks the profile invalid.
        boolean foldingModeMismatch = !DisplayUtils.isFoldingModeMatch(info,
                widthPx, heightPx, this.isTwoPanels);
        if (foldingModeMismatch) {
            OplusFileLog.d("DeviceProfile", "foldingModeMatch mismatch, dp=" + this
                    + "; \ninfo =" + info);
        }
        boolean isAmatuerCheckFailed = false;
        // Runs the orientation check only on tablets, and only when rotationHint equals the
        // current window rotation. Otherwise the check counts as passed.
        if(ScreenUtils.isTablet() && rotationHint == context.getResources().getConfiguration().windowConfiguration.getRotation()) {
            isAmatuerCheckFailed = !DisplayUtils.isOrientationMatch(mMetrics, availableWidthPx, availableHeightPx);
            ConfigLogHelper.logValue(LogMessageBuilder
                    .create("check current rotation...")
                    .append(rotationHint)
                    .append("; invalid = "),invalid, "DeviceProfile");
        }
        // Either failed check marks the whole profile invalid.
        invalid = foldingModeMismatch || isAmatuerCheckFailed;
    }

    /**
     * Divides the hotseat's horizontal space among its cells after removing inter-cell spacing.
     * Integer division truncates the result.
     */
    public static int calculateHotseatCellWidth(int padHorizontal, int spacing, int col) {
        // Expanded fold screens and tablets reserve room for the hotseat dividers
        final int dividerCount;
        int calculateCellWidth;
        if (FeatureOption.getSIsSupportDockerExpandDevice() && OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
            // One divider, or two when a taskbar is supported and its subscribe feature is on.
            // Dividers take a slot each, so the width is shared by col - dividerCount cells.
            // Example: pad 1000, divider 20, count 2, col 8, spacing 10, icon padding 15 gives
            // (1000 - 40 - 70 - 30) / 6 = 143. A col equal to dividerCount would divide by zero.
            dividerCount = FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable() ? 2 : 1;
            calculateCellWidth = (padHorizontal -
                    HotseatDividerHelper.getDividerViewWidth() * dividerCount
                    - (col - 1) * spacing
                    - HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor() * 2)
                    / (col - dividerCount);
        } else {
            // Tablets that are not expanded fold screens reserve dividers with the same formula.
            if (AppFeatureUtils.INSTANCE.isTablet()) {
                dividerCount = FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable() ? 2 : 1;
                calculateCellWidth = (padHorizontal -
                        HotseatDividerHelper.getDividerViewWidth() * dividerCount
                        - (col - 1) * spacing
                        - HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor() * 2)
                        / (col - dividerCount);
            } else {
                // Phones have no dividers. For example, pad 1000, spacing 10, col 5 gives (1000 -
                // 40) / 5 = 192.
                calculateCellWidth = (padHorizontal - ((col - 1) * spacing)) / col;
            }
        }

        return calculateCellWidth;
    }

    /**
     * Measures a fresh Paint's ascent-to-descent span at the given size, leaving out any extra
     * leading, and rounds up. For example, ascent -28.2 and descent 7.4 give 35.6, returned as 36.
     */
    public static int calculateTextHeightIgnoreFontPadding(float textSize) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Computes the vertical space left for the page indicator on the custom-bottom layout. It
     * starts from the table_arr_height dimension and subtracts its top padding, the status bar,
     * five fixed rows, the hotseat and the bottom navigation area. The result can be negative.
     */
    private int getIndicatorSpaceTable(Resources res) {
        int windowbound = ScreenInfo.getWindowBounds().height();
        int indicatorHieghtPadding = res.getDimensionPixelSize(
                R.dimen.table_arr_paddingtop);
        int indicatorHeight = res.getDimensionPixelSize(
                R.dimen.table_arr_height);
        int mallAppsNumRows = res.getDimensionPixelSize(
                R.dimen.bubbleTextView_height_row_5);

        // When the height dimension exceeds the current window height, all three dimensions are
        // read again from the context held by ContextFetcher, whose resources may resolve to other
        // qualifiers.
        if (indicatorHeight > windowbound) {
            Context context = ContextFetcher.getInstance().getContext();
            Resources resTest = context.getResources();
            indicatorHieghtPadding = resTest.getDimensionPixelSize(
                    R.dimen.table_arr_paddingtop);
            indicatorHeight = resTest.getDimensionPixelSize(
                    R.dimen.table_arr_height);
            mallAppsNumRows = resTest.getDimensionPixelSize(
                    R.dimen.bubbleTextView_height_row_5);
        }

        // This layout always assumes five rows, whatever the configured row count is.
        int cellLayoutHeight = mallAppsNumRows * 5;
        int hotseatMarginBottomWithGestureNav = res.getDimensionPixelSize(R.dimen.launcher_hotseat_additional_margin_bottom_with_gesture_nav);
        int navigationBarHeightWithGesture =  res.getDimensionPixelSize(R.dimen.navigation_bar_height_with_gesture);
        // With gesture navigation, the extra hotseat margin plus the gesture bar height are
        // subtracted; otherwise the real navigation bar height is. Example: 2400 - 100 - 80 - 1500
        // - 250 - 120 = 350.
        int indicatorSpace = (indicatorHeight
                - indicatorHieghtPadding
                - ScreenInfo.getRealStatusBarHeight(mDeviceProfileContext)
                - cellLayoutHeight
                - hotseatBarSizePx
                - (!DisplayController.hasNavigationBar() ? (hotseatMarginBottomWithGestureNav + navigationBarHeightWithGesture) : ScreenInfo.getRealNavigationBarHeight(mDeviceProfileContext, true)));

        if (LogUtils.isLogOpen()) {
            StringBuilder sb = new StringBuilder("getIndicatorSpaceTable: ");
            sb.append("indicatorSpaceTable=" ).append(indicatorSpace);
            sb.append(", hotseatBarSizePx=").append(hotseatBarSizePx)
                    .append(", paddingtop=").append(indicatorHieghtPadding)
                    .append(", screenHeight=").append(indicatorHeight)
                    .append(", getStatusBarHeight=")
                    .append(ScreenInfo.getRealStatusBarHeight(mDeviceProfileContext))
                    .append(", cellLayoutHeight=").append(cellLayoutHeight);
            LogUtils.d("DeviceProfile", sb);
        }
        return indicatorSpace;
    }

    /**
     * Overrides the hotseat height only for a horizontal hotseat that is present: the visible icon
     * plus four times the vertical icon padding. For example, 120 + 4 * 20 = 200. In any other
     * case the value is left as it was.
     */
    private void hotseatBarSizePxInject () {
        if (!isVerticalBarLayout()) {
            if(TaskbarStateUtils.isHotseatPresent()) {
                hotseatBarSizePx = mIconVisiableSizePx + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingVer(mIconVisiableSizePx) * NUM_FOUR;
                TaskbarLogHelper.logValue(LogMessageBuilder
                                .create("hotseatBarSizePxInject,hotseatBarSizePx:"),
                        hotseatBarSizePx, "Taskbar", "DeviceProfile");
            }
        }
    }

    /**
     * Lays out the mini icons of a folder preview in style-scaled pixels. Content size is the
     * folder icon minus two paddings, and each of the mNumFolderPreview icons gets an equal share
     * after the gaps. Example: folder icon 150 at factor 0.8 is 120, padding 8 leaves 104, gap
     * round(3.2) = 3, two icons give (104 - 3) / 2 = 50, and the scale is 50 / 120.
     */
    private void updateFolderIconLayoutRule(Resources res) {
        // Get the real calculated icon size (with scaling)
        int folderScaleIconSize = (int) (folderIconSizePx * mStyleBoundFactor);
        int scaleIconSize = (int) (iconSizePx * mStyleBoundFactor);
        int folderSubGap = Math.round(res.getDimensionPixelSize(R.dimen.folder_preview_sub_icon_gap) * mStyleBoundFactor);
        mPreviewPadding = Math.round(res.getDimensionPixelSize(R.dimen.folder_preview_padding) * mStyleBoundFactor);
        int mPreviewContentSize = folderScaleIconSize - 2 * mPreviewPadding;
        mFolderBaselineIconSize = (mPreviewContentSize - (mNumFolderPreview - 1) * folderSubGap)
                / mNumFolderPreview;
        mFolderBaselineIconScale = 1.0f * mFolderBaselineIconSize / scaleIconSize;
    }

    /**
     * Sizes folder cells. Children reuse the workspace icon and label sizes, paddings come from
     * inv.folderDisplayOption dp values scaled by scale, width is divided across the folder
     * columns, and height is either divided across the folder rows (landscape) or built from icon,
     * paddings and two text lines (portrait).
     */
    private void updateOplusFolderCellSize(float scale, Resources res) {
        this.folderChildIconSizePx = this.iconSizePx;
        this.folderChildTextSizePx = this.iconTextSizePx;
        Utilities.calculateTextHeight(this.folderChildTextSizePx);

        // Creates a default display option on inv when none is set, so the dp reads below and
        // later reads through inv do not hit null.
        if (this.inv.folderDisplayOption == null) {
            this.inv.folderDisplayOption = new OplusInvariantDeviceProfile.FolderDisplayOption();
        }
        this.mFolderChildIconPaddingTopPx = (int)(ResourceUtils.pxFromDp(
                this.inv.folderDisplayOption.folderChildIconPaddingTopDp, this.mInfo.metrics)
                * scale);

        // Landscape and portrait use separate dp margins for the folder page's left and right
        // edges.
        final int folderPageMarginLR = isLandscape ? ResourceUtils.pxFromDp(
                this.inv.folderDisplayOption.landscapeFolderPageMarginLRDp, this.mInfo.metrics) :
                ResourceUtils.pxFromDp(this.inv.folderDisplayOption.folderPageMarginLRDp, this.mInfo.metrics);

        this.folderChildDrawablePaddingPx = (int) (ResourceUtils.pxFromDp(this.inv.folderDisplayOption.iconDrawablePaddingDp, this.mInfo.metrics)
                * scale);
        int folderChildIconPaddingTop;
        // Simple mode reuses the top-padding dp as the gap under the icon; other modes use the
        // scaled drawable padding.
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            folderChildIconPaddingTop = (int)(ResourceUtils.pxFromDp(
                    this.inv.folderDisplayOption.folderChildIconPaddingTopDp, this.mInfo.metrics)
                    * scale);
        } else {
            folderChildIconPaddingTop = this.folderChildDrawablePaddingPx;
        }

        // The division is done on ints before scaling. For example, (1080 - 80) / 4 = 250, and at
        // scale 0.9 that gives 225. Tablets replace the available width with the full widthPx.
        this.folderCellWidthPx = (int)(((this.availableWidthPx - (folderPageMarginLR * 2))
                / this.inv.numFolderColumns) * scale);
        if (AppFeatureUtils.INSTANCE.isTablet()) {
            this.folderCellWidthPx = (int)(((this.widthPx - (folderPageMarginLR * 2))
                    / this.inv.numFolderColumns) * scale);
        }
        // Landscape fits the rows into the available height after the folder title, wrapper
        // margin, page paddings and page indicator.
        if (isLandscape) {
            int mFolderTopHeight = res.getDimensionPixelSize(R.dimen.folder_title_height);
            mFolderTopHeight += res.getDimensionPixelSize(R.dimen.folder_content_wrapper_margin_top);
            mFolderTopHeight += res.getDimensionPixelSize(R.dimen.folder_pageview_padding_top);
            mFolderTopHeight += res.getDimensionPixelSize(R.dimen.folder_pageview_padding_bottom);
            mFolderTopHeight += res.getDimensionPixelSize(R.dimen.workspace_page_indicator_height);
            this.folderCellHeightPx = (this.availableHeightPx - mFolderTopHeight) / this.inv.numFolderRows;
        } else {
            if (ScreenUtils.isLargeDisplayDevice()) {
                if (!ScreenUtils.isLargeDisplayDeviceInLarge() && ScreenUtils.isLargeDisplayDeviceInSmall()) {
                    FontManager.INSTANCE.get(this.mDeviceProfileContext).getTextScalePosForFolderTextHeight();
                }
            } else if (DisplayController.hasNavigationBar() &&
                    FontManager.INSTANCE.get(this.mDeviceProfileContext).mTextScalePos > 2) {
                res.getDimensionPixelSize(R.dimen.dp_10);
            }

            // Portrait cell height is top padding + icon + icon-to-text gap + two text lines. For
            // example, 10 + 140 + 12 + 2 * 40 = 242. Tablets then replace it with a fixed
            // dimension.
            this.folderCellHeightPx = (mFolderChildIconPaddingTopPx + folderChildIconSizePx
                    + folderChildIconPaddingTop + res.getDimensionPixelSize(R.dimen.folder_content_text_normal_height) * 2);
            if (AppFeatureUtils.INSTANCE.isTablet()) {
                this.folderCellHeightPx = mDeviceProfileContext.getResources().getDimensionPixelSize(R.dimen.folder_cell_fix_height_tablet);
            }
            if (LogUtils.isLogOpen()) {
                LogUtils.d("DeviceProfile", LogMessageBuilder
                        .create("folderCellWidthPx-HeightPx ")
                        .append(this.folderCellWidthPx).append("-").append(this.folderCellHeightPx)
                        .append(", folderChildIconSizePx = ").append(folderChildIconSizePx)
                        .append(", folderChildDrawablePaddingPx = ").append(this.folderChildDrawablePaddingPx)
                        .append(", mTextScalePos = ")
                        .append(ScreenUtils.isLargeDisplayDevice() ? FontManager.INSTANCE.get(this.mDeviceProfileContext).getTextScalePosForFolderTextHeight() : FontManager.INSTANCE.get(this.mDeviceProfileContext).mTextScalePos)
                        .append(", hasNavigationBar = ").append(DisplayController.hasNavigationBar())
                        .append(", folderChildIconPadding = ").append(folderChildIconPaddingTop)
                        .toString());
            }
        }
    }

    /**
     * Resolves the default-display context first so the copy uses that display's resources, then
     * carries this profile's isTaskbarPresent into the copy.
     */
    @Override
    public OplusDeviceProfile copy(Context context) {
        context = DisplayDensityUtils.getDefaultDisplayContext(context);
        OplusDeviceProfile profile = (OplusDeviceProfile)super.copy(context);
        profile.updateTaskbarPresent(context, this.isTaskbarPresent);
        return profile;
    }

    @Override
    public OplusDeviceProfile getMultiWindowProfile(Context context, WindowBounds windowBounds) {
        // The builder uses the default-display context, so density matches the main display.
        context = DisplayDensityUtils.getDefaultDisplayContext(context);
        // The builder starts from this profile's state; the window bounds and multi-window flag
        // set below override it.
        Builder builder = toBuilder(context);
        // Fold screens use a smaller workspace padding in multi-window mode
        if (AppFeatureUtils.INSTANCE.isFoldScreen()) {
            // This 8 dp margin is set on the builder's invariant profile before build, so the new
            // profile computes its margins from it.
            builder.mInv.workspacePaddingLRDp = 8.0f;
        }

        OplusDeviceProfile profile =
                (OplusDeviceProfile) builder
                        .setWindowBounds(windowBounds)
                        .setMultiWindowMode(true)
                        .build();


        int allAppsIconSizePx;
        int iconDrawablePaddingPx;
        // Computes how much cell height is left after the icon, the drawable padding and, in the
        // first branch, the measured label, then compares it with the top padding (or with the
        // text size in the other branch).
        if (GenericUtils.isInstanceof(this, OplusDeviceProfile.class)) {
            allAppsIconSizePx = profile.getCellSize().y - profile.iconSizePx
                    - this.iconDrawablePaddingPx
                    - calculateTextHeightIgnoreFontPadding(profile.iconTextSizePx);
            iconDrawablePaddingPx = profile.mWorkspaceIconPaddingTopPx;
        } else {
            allAppsIconSizePx = profile.getCellSize().y - profile.iconSizePx
                    - this.iconDrawablePaddingPx;
            iconDrawablePaddingPx = profile.iconTextSizePx;
        }

        // Labels are dropped when the leftover, minus that comparison value, is below twice the
        // drawable padding. Example: 300 - 150 - 20 - 36 = 94, minus 20 is 74, and 74 < 2 * 40, so
        // labels hide.
        if ((allAppsIconSizePx - iconDrawablePaddingPx)
                < profile.iconDrawablePaddingPx * 2) {
            profile.adjustToHideWorkspaceLabelsForColor();
        }
        // Ratio between the multi-window cell size and the full cell size
        float appWidgetScaleX = (float) profile.getCellSize().x / getCellSize().x;
        float appWidgetScaleY = (float) profile.getCellSize().y / getCellSize().y;

        // Logs the available size and widget scale.
        LogUtils.d("DeviceProfile",
                LogMessageBuilder
                        .create("getMultiWindowProfile(), availablePx=")
                        .append(availableWidthPx).append("--").append(availableHeightPx)
                        .append(", availableSize=").append(windowBounds.availableSize.x).append("--")
                        .append(windowBounds.availableSize.y)
                        .append(", appWidgetScale=").append(appWidgetScaleX).append("--")
                        .append(appWidgetScaleY)
                        .toString());

        // On large displays with large display features, the X scale is boosted by 1.5 (0.5
        // becomes 0.75). On a folded fold screen it instead shrinks icon, label, visual, folder
        // and folder child sizes by the X scale, truncating; for example, 150 * 0.6 = 90.
        if (ScreenUtils.isLargeDisplayDevice()) {
            // Keep appWidgetScale at most 1.0f
            if (ScreenUtils.hasLargeDisplayFeatures()) {
                appWidgetScaleX = Math.min(appWidgetScaleX * 1.5f, 1.0f);
            } else if (ScreenUtils.isFoldScreenFolded()) {
                profile.iconSizePx = (int) (profile.iconSizePx * appWidgetScaleX);
                profile.mIconTextSizeBasePx = (int) (profile.mIconTextSizeBasePx * appWidgetScaleX);
                profile.iconTextSizePx = (int) (profile.iconTextSizePx * appWidgetScaleX);
                profile.mIconVisiableSizePx = (int) (profile.mIconVisiableSizePx * appWidgetScaleX);
                profile.folderIconSizePx = (int) (profile.folderIconSizePx * appWidgetScaleX);
                profile.folderChildIconSizePx = (int) (profile.folderChildIconSizePx * appWidgetScaleX);
            }
        }

        // The widget scale is stored first and the padding recomputed last, so the padding sees
        // the final sizes.
        profile.appWidgetScale.set(appWidgetScaleX, appWidgetScaleY);
        profile.updateWorkspacePadding();
        return profile;
    }

    /**
     * Drops label room by making the workspace cell exactly as tall as the icon. In landscape the
     * all apps cell height then follows the workspace cell height from getCellSize.
     */
    public void adjustToHideWorkspaceLabelsForColor() {
        this.cellHeightPx = this.iconSizePx;
        if (isLandscape) {
            this.allAppsCellHeightPx = this.getCellSize().y;
        }
    }


    @Override
    public void autoResizeAllAppsCells() {
        // The vertical cell padding equals the drawable padding, doubled in vertical bar layout.
        int mDrawablePadX = allAppsIconDrawablePaddingPx;
        int cellPaddingY = mDrawablePadX * (isVerticalBarLayout() ? 2 : 1);
        // Example, not vertical: 2 * 10 + 120 + 10 + 36 = 186. A zero mIconTextHeight falls back
        // to measuring the label size.
        allAppsCellHeightPx = (2 * cellPaddingY) + allAppsIconSizePx +
                allAppsIconDrawablePaddingPx + (mIconTextHeight == 0 ? Utilities.calculateTextHeight(allAppsIconTextSizePx) : mIconTextHeight);
    }

    @Override
    public int getDesiredWorkspaceHorizontalMarginPx(Context context) {
        // Starts from the invariant dp margin. Large displays and simple mode return it unchanged;
        // otherwise 3- and 5-column grids swap in their own dimensions and other column counts
        // keep the dp value.
        int desiredWorkspaceLeftRightMarginPx = ResourceUtils.pxFromDp(inv.workspacePaddingLRDp, mInfo.metrics);
        if (ScreenUtils.isLargeDisplayDevice() || LauncherModeManager.getInstance().isInSimpleMode()) {
            return desiredWorkspaceLeftRightMarginPx;
        }
        switch (UiConfig.getCols()) {
            case 3:
                desiredWorkspaceLeftRightMarginPx = context.getResources()
                        .getDimensionPixelSize(R.dimen.workspace_padding_left_right_column_3);
                break;
            case 5:
                desiredWorkspaceLeftRightMarginPx = context.getResources()
                        .getDimensionPixelSize(R.dimen.workspace_padding_left_right_column_5);
                break;
            default:
                break;
        }
        return desiredWorkspaceLeftRightMarginPx;
    }

    @Override
    public Rect getHotseatLayoutPadding(Context context) {
        return getHotseatLayoutPaddingWindowInsets();
    }

    /**
     * Returns the shared mHotseatPadding rect, which is rewritten on every call. Callers that keep
     * it see the next call's values.
     */
    public Rect getHotseatLayoutPaddingWindowInsets() {
        if (isVerticalBarLayout()) {
            // In vertical bar layout only the top and bottom are padded, both by the cell layout's
            // bottom padding.
            mHotseatPadding.set(0, cellLayoutPaddingPx.bottom, 0, cellLayoutPaddingPx.bottom);
            LogUtils.d("DeviceProfile", "getHotseatLayoutPadding,is vertical bar layout");
            return mHotseatPadding;
        } else {
            // Half the difference between a workspace column width and a hotseat slot width.
            // Example: 1080 / 4 - 1080 / 5 = 54, so each side gets 27. It is negative when there
            // are more columns than hotseat icons.
            float hotseatRemainSpace = (float) widthPx / inv.numColumns - (float) widthPx / inv.numShownHotseatIcons;
            int paddingSize = Math.round(hotseatRemainSpace / 2.0f);
            // Screens that support the expanded dock replace the column-based padding with a
            // horizontal edge padding. It starts from the portrait dimension and stays there
            // unless a fold-open or tablet case applies.
            if (ScreenUtils.isSupportDockerExpandScreen()) {
                int hotseatEdgePadding = mDeviceProfileContext.getResources().getDimensionPixelSize(R.dimen.hotseat_expand_portrait_padding_horizontal);
                Rect windowBounds = ScreenInfo.getWindowBounds();
                if (OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {   // fold screen open
                    // Window bounds do not match the fold state yet: use the default paddings
                    if (windowBounds.width() <= DisplayUtils.getMinWidthForSmallScreen()) {
                        if (FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable()) {
                            hotseatEdgePadding = mDeviceProfileContext.getResources()
                             .getDimensionPixelSize(R.dimen.hotseat_folded_screen_expand_padding_horizontal_default_with_subscribe);
                        } else {
                            hotseatEdgePadding = mDeviceProfileContext.getResources()
                                    .getDimensionPixelSize(R.dimen.hotseat_folded_screen_expand_padding_horizontal_default);
                        }
                        HotseatLogHelper.logValue("windowBounds not match fold state,paddingHorizontal:",
                                hotseatEdgePadding, "Hotseat_expand", "DeviceProfile");
                    } else {
                        // A wide enough open fold centers the hotseat content in the window width.
                        int hotseatElementWidth = mDeviceProfileContext.getResources()
                                .getDimensionPixelSize(R.dimen.hotseat_expand_folded_screen_element_width);
                        int iconPaddingPortrait = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                        // This count is both the number of dividers and the number of slots taken
                        // from the hotseat icon count.
                        final int availableItemCount = FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable() ? 2 : 1;
                        // With taskbar support, each element is the visible icon plus its padding
                        // on both sides instead of the fixed dimension.
                        if (FeatureOption.getSIsSupportTaskBar()) {
                            hotseatElementWidth = mIconVisiableSizePx + 2 * iconPaddingPortrait;
                        }
                        int numShownHotseatIcons = LauncherAppState.getInstance(mDeviceProfileContext).getInvariantDeviceProfile()
                                .numShownHotseatIcons - availableItemCount;
                        final int contentWidth = numShownHotseatIcons * hotseatElementWidth
                                + HotseatDividerHelper.getDividerViewWidth() * availableItemCount + 2 * iconPaddingPortrait;
                        // Example: 8 icons minus 2 gives 6 * 150 = 900, plus 2 * 20 + 2 * 15 =
                        // 970, so the padding in a 2000 px window is (2000 - 970) / 2 = 515.
                        hotseatEdgePadding = (windowBounds.width() - contentWidth) / 2;
                    }
                } else if (AppFeatureUtils.INSTANCE.isTablet()) {// tablet
                    // Tablets use the same centering, with element width read from the application
                    // context's resources.
                    final Context applicationContext = mDeviceProfileContext.getApplicationContext();
                    int hotseatElementWidth = applicationContext.getResources()
                            .getDimensionPixelSize(R.dimen.hotseat_expand_folded_screen_element_width);
                    int iconPaddingPortrait = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
                    final int availableItemCount = FeatureOption.getSIsSupportTaskBar() ? (!AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable() ? 2 : 1) : 1;
                    if (FeatureOption.getSIsSupportTaskBar()) {
                        hotseatElementWidth = mIconVisiableSizePx + 2 * iconPaddingPortrait;
                    }
                    final int numShownHotseatIcons = LauncherAppState.getInstance(mDeviceProfileContext).getInvariantDeviceProfile()
                            .numShownHotseatIcons - availableItemCount;
                    final int contentWidth = numShownHotseatIcons * hotseatElementWidth
                            + HotseatDividerHelper.getDividerViewWidth() * availableItemCount + 2 * iconPaddingPortrait;
                    // Centers within the longer window side when the available width exceeds the
                    // available height, otherwise within the shorter side.
                    hotseatEdgePadding = ((availableWidthPx > availableHeightPx ? Math.max(windowBounds.width(), windowBounds.height()) : Math.min(windowBounds.width(), windowBounds.height()))
                            - contentWidth) / 2;
                }
                // Only left and right are padded; top and bottom are set to 0.
                mHotseatPadding.set(hotseatEdgePadding, 0, hotseatEdgePadding, 0);
            } else {
                // Adds the workspace side padding and the cell layout bottom padding to the
                // column-based padding on each side.
                mHotseatPadding.set(paddingSize + workspacePadding.left + cellLayoutPaddingPx.bottom, 0,
                        paddingSize + workspacePadding.right + cellLayoutPaddingPx.bottom, 0);
            }
        }
        if (LogUtils.INSTANCE.isLogOpen()) {
            String hotseatInfo = LogMessageBuilder
                    .create(",hotseatBarSidePaddingStartPx:").append(hotseatBarSidePaddingStartPx)
                    .toString()
                    + ",hotseatBarSidePaddingEndPx:" + hotseatBarSidePaddingEndPx
                    + ",inv.numColumns:" + inv.numColumns
                    + ",inv.numShownHotseatIcons:" + inv.numShownHotseatIcons
                    + ",widthPx:" + widthPx
                    + ",mIconVisiableSizePx:" + mIconVisiableSizePx
                    + ",isSeascape:" + isSeascape()
                    + ",mHotseatPadding:" + mHotseatPadding;

            LogUtils.d("Hotseat", "DeviceProfile", "getHotseatLayoutPadding" + hotseatInfo);
        }
        return mHotseatPadding;
    }

    public int getIconTextSizePxForSuperPower() {
        return  mIconTextSizePxForSuperPower;
    }

    /**
     * Computes the vertical space left for the page indicator. Screen height (the longer window
     * side in landscape) minus hotseat, workspace top padding, status bar, grid height and the
     * bottom margin. The result can be negative.
     */
    public int getIndicatorSpace(Resources res) {
        int windowbound = ScreenInfo.getWindowBounds().height();
        if (ScreenInfo.isLandscape(mDeviceProfileContext)) {
            windowbound = Math.max(ScreenInfo.getWindowBounds().height(), ScreenInfo.getWindowBounds().width());
        }

        int mallAppsNumRows;
        // Simple mode assumes four rows at its own height; otherwise five or six rows follow
        // UiConfig.getRows().
        if (mIsSimpleMode) {
            mallAppsNumRows = res.getDimensionPixelSize(
                    R.dimen.bubbleTextView_height_simple_mode) * 4;
        } else if (UiConfig.getRows() == 5) {
            mallAppsNumRows = res.getDimensionPixelSize(
                    R.dimen.bubbleTextView_height_row_5) * 5;
        } else {
            mallAppsNumRows = res.getDimensionPixelSize(
                    R.dimen.bubbleTextView_height_row_6) * 6;
        }
        // Gesture navigation subtracts the hotseat bottom margin; a visible navigation bar
        // subtracts its real height instead. Example: 2400 - 250 - 40 - 80 - 1800 - 120 = 110.
        int indicatorSpace = (windowbound - hotseatBarSizePx
                - mWorkspacePaddingTopPx
                - ScreenInfo.getStatusBarHeight(mDeviceProfileContext)
                - mallAppsNumRows - (!DisplayController.hasNavigationBar() ? mHotseatMarginBottomPx
                : ScreenInfo.getRealNavigationBarHeight(mDeviceProfileContext, true)));

        if (LogUtils.isLogOpen()) {
            StringBuilder sb = new StringBuilder("getIndicatorSpace: ");
            sb.append("indicatorSpace=" ).append(indicatorSpace)
                    .append(", screenHeight=").append(windowbound)
                    .append(", hotseatBarSizePx=").append(hotseatBarSizePx)
                    .append(", mWorkspacePaddingTopPx=").append(mWorkspacePaddingTopPx)
                    .append(", mHotseatMarginBottomPx=").append(mHotseatMarginBottomPx)
                    .append(", cellLayoutHeight=").append(mallAppsNumRows);
            LogUtils.d("DeviceProfile", sb);
        }
        return indicatorSpace;
    }

    @Override
    public Rect getSystemWindowRect() {
        // Returns the rect that updateColorInsets fills.
        return mSystemWindowRect;
    }

    /*
     * Vertical offset of the taskbar, centered on the hotseat above the navigation area.
     */
    @Override
    public int getTaskbarOffsetY() {
        // Without taskbar support the offset is 0.
        if (!FeatureOption.getSIsSupportTaskBar()) return 0;

        Context context = mDeviceProfileContext;
        // Dimensions are read from the launcher context when TaskbarUtils has one, otherwise from
        // this profile's context.
        Context launcherContext = TaskbarUtils.getOplusLauncher();
        if (launcherContext == null) launcherContext = context;
        boolean hasNavigationBar = DisplayController.hasNavigationBar();
        int realNavigationBarHeight = ScreenInfo.getRealNavigationBarHeight(context, true);
        int hotseatBarBottomPromoteNav = launcherContext.getResources().getDimensionPixelSize(R.dimen.launcher_hotseat_additional_margin_bottom_with_nav);
        int hotseatBarBottomPromoteGestureNav = launcherContext.getResources().getDimensionPixelSize(R.dimen.launcher_hotseat_additional_margin_bottom_with_gesture_nav);
        // Distance from the bottom edge to the hotseat: the real navigation bar height plus the
        // extra margin for either button or gesture navigation.
        int hotseatBarBottomDistace = realNavigationBarHeight + (hasNavigationBar ? hotseatBarBottomPromoteNav : hotseatBarBottomPromoteGestureNav);

        // Example: (100 + 30) + 200 / 2 - 120 / 2 - 16 = 154.
        return hotseatBarBottomDistace
                + hotseatBarSizePx / 2
                - taskbarSize / 2
                - getTaskbarStartOffsetY();
    }

    /**
     * Extra upward shift applied to the taskbar. It is 0 without taskbar support, when the
     * navigation bar shows in navigation mode, or when the gesture bar is hidden; otherwise it is
     * the taskbar_y_translate dimension.
     */
    public int getTaskbarStartOffsetY() {
        if (!FeatureOption.getSIsSupportTaskBar()) return 0;

        Context context = mDeviceProfileContext;
        final boolean isLandscape = ScreenInfo.isNarBarShowingInNavMode(context);
        if (isLandscape) return 0;

        int offset = context.getResources().getDimensionPixelSize(R.dimen.taskbar_y_translate);
        return !NavigationController.INSTANCE.get().isGestureNavbarHidden() ? offset : 0;
    }

    /**
     * Computes the widget cell size for the given grid and available size.
     *
     * @param countX     cell layout countX
     * @param countY     cell layout countY
     * @param availableWidthPx
     * @param availableHeightPx
     * @return
     */
    public Point getUnifyWidgetCellSize(int countX, int countY, int availableWidthPx,
                                        int availableHeightPx) {
        // Starts from the total workspace padding as a point. The width and height parameters
        // shadow the fields of the same names.
        Point value = new Point();
        Point position = getTotalWorkspacePadding();
        Resources resources = mDeviceProfileContext.getResources();
        // In the large state, fold screens subtract twice their padding difference from x and add
        // the navigation bar height to y. Tablets subtract their differences from both x and y.
        if (ScreenUtils.isLargeDisplayDeviceInLarge()) {
            if (AppFeatureUtils.INSTANCE.isFoldScreen()) {
                position.x -= 2 * resources
                        .getDimensionPixelSize(R.dimen.workspace_padding_left_large_small_difference_foldscreen);
                //bottom navigation bar height
                position.y += ScreenInfo.getNavigationBarHeight(mDeviceProfileContext, true);
            } else if (AppFeatureUtils.isTablet()) {
                position.x -= 2 * resources
                        .getDimensionPixelSize(R.dimen.workspace_padding_left_wide_long_difference_tablet);
                position.y -= 2 * resources
                        .getDimensionPixelSize(R.dimen.workspace_padding_top_wide_long_difference_tablet);
            }
        }
        // Derives the cell size with the base calculators after removing the cell layout paddings.
        // The height also passes the x border space.
        int cellWidthPx = calculateCellWidth(
                availableWidthPx - position.x - cellLayoutPaddingPx.left - cellLayoutPaddingPx.right,
                cellLayoutBorderSpacePx.x, countX);
        int cellHeightPx = calculateCellHeight(
                availableHeightPx - position.y - cellLayoutPaddingPx.bottom,
                cellLayoutBorderSpacePx.x, countY);
        value.x = cellWidthPx;
        value.y = cellHeightPx;
        // On large displays fixed sizes replace the computed ones. Fold screens set x only for 4
        // or 5 columns and y only for 4 or 5 rows, so other counts keep the computed value.
        if (ScreenUtils.isLargeDisplayDevice()) {
            if (AppFeatureUtils.INSTANCE.isFoldScreen()) {
                if (countX == 5) {
                    value.x = resources
                            .getDimensionPixelSize(R.dimen.CellLayout_widget_cellsize_result_5x_foldscreen);
                } else if (countX == 4) {
                    value.x = resources
                            .getDimensionPixelSize(R.dimen.CellLayout_widget_cellsize_result_4x_foldscreen);
                }
                if (countY == 4) {
                    value.y = resources
                            .getDimensionPixelSize(R.dimen.CellLayout_widget_cellsize_result_y4_foldscreen);
                } else if (countY == 5) {
                    value.y = resources
                            .getDimensionPixelSize(R.dimen.CellLayout_widget_cellsize_result_y5_foldscreen);
                }
            } else if (AppFeatureUtils.isTablet()) {
                // Tablets always use fixed sizes, adjusted by the display density dpi from
                // DisplayController. For example, 320 dpi is below 360, so the min-dpi offsets are
                // added; 400 dpi adds the max-dpi offsets.
                int minDpi = DisplayController.INSTANCE.get(
                        LauncherApplication.getAppContext()).getInfo().getDensityDpi();
                int widgetCellSizeX = resources
                        .getDimensionPixelSize(R.dimen.CellLayout_widget_cellsize_result_x_tablet);
                int widgetCellSizeY = resources
                        .getDimensionPixelSize(R.dimen.CellLayout_widget_cellsize_result_y_tablet);
                if (minDpi != DEFAULT_DENSITYDPI_TABLET) {
                    widgetCellSizeX += minDpi < DEFAULT_DENSITYDPI_TABLET
                            ? resources.getDimensionPixelSize(
                            R.dimen.CellLayout_widget_cellsize_result_x_mindpi_offset_tablet)
                            : resources.getDimensionPixelSize(
                                    R.dimen.CellLayout_widget_cellsize_result_x_maxdpi_offset_tablet);
                    widgetCellSizeY += minDpi < DEFAULT_DENSITYDPI_TABLET
                            ? resources.getDimensionPixelSize(
                            R.dimen.CellLayout_widget_cellsize_result_y_mindpi_offset_tablet)
                            : resources.getDimensionPixelSize(
                                    R.dimen.CellLayout_widget_cellsize_result_y_maxdpi_offset_tablet);
                }
                value.x = widgetCellSizeX;
                value.y = widgetCellSizeY;
            }
        }
        return value;
    }

    public Rect getWorkspaceInsets() {
        return mWorkspaceInset;
    }

    /**
     * Determine if the workspace should hide the labels under icons to make more room for the
     * icons.
     *
     */
    @Override
    public void hideWorkspaceLabelsIfNotEnoughSpace() {
        // Measures the label with font padding, to use as the threshold.
        float textHeight = Utilities.calculateTextHeight(iconTextSizePx);
        int allAppsIconSizePx;
        int iconDrawablePaddingPx;
        // Same leftover as in getMultiWindowProfile: cell height minus icon, drawable padding and,
        // in the first branch, the label measured without font padding.
        if (GenericUtils.isInstanceof(this, OplusDeviceProfile.class)) {
            allAppsIconSizePx = getCellSize().y - iconSizePx
                    - this.iconDrawablePaddingPx
                    - calculateTextHeightIgnoreFontPadding(iconTextSizePx);
            iconDrawablePaddingPx = mWorkspaceIconPaddingTopPx;
        } else {
            allAppsIconSizePx = getCellSize().y - iconSizePx
                    - this.iconDrawablePaddingPx;
            iconDrawablePaddingPx = iconTextSizePx;
        }
        // Example: 250 - 150 - 20 - 36 = 44, and 44 - 20 = 24 < 40, so labels are hidden.
        if ((allAppsIconSizePx - iconDrawablePaddingPx) < textHeight) {
            // Hiding zeroes the label size and padding, sets the cell to an icon and an eighth,
            // rounded up (144 gives 162), then resizes all apps cells to match.
            iconTextSizePx = 0;
            this.iconDrawablePaddingPx = 0;
            cellHeightPx = (int) Math.ceil(iconSizePx * 1.125f);
            autoResizeAllAppsCells();
        }
    }

    @Override
    public void initIsPhysicalLandscape() {
        // A square window counts as not landscape.
        isPhysicalLandscape = ScreenInfo.getWindowBounds().width() > ScreenInfo.getWindowBounds().height();
    }

    public void injectBuildDeviceProfileContext(Context context) {
        // Density comes from the passed context's configuration, while the metrics below come from
        // the default-display context.
        Resources resource = context.getResources();
        Context mDeviceProfileContext = DisplayDensityUtils.getDefaultDisplayContext(context);
        mDensity = resource.getConfiguration().densityDpi / 160.0f;
        this.mDeviceProfileContext = mDeviceProfileContext;
        // Replaces mInfo.metrics, so every later pxFromDp call in this profile converts with the
        // default display's metrics.
        mInfo.metrics = this.mDeviceProfileContext.getResources().getDisplayMetrics();
        if (isVerticalBarLayout()) {
            // Vertical bar layout uses the edge margin at the sides and no top padding.
            desiredWorkspaceHorizontalMarginPx = edgeMarginPx;
            mWorkspacePaddingTopPx = 0;
        } else {
            if (FeatureOption.getSIsAdaptiveLayoutSupport()) { 
                int desiredHorizontalMargin = getDesiredWorkspaceHorizontalMarginPx(mDeviceProfileContext);
                desiredWorkspaceHorizontalMarginPx = desiredHorizontalMargin;
                int statusBarHeight = ScreenInfo.getStatusBarHeight(mDeviceProfileContext);
                // Adaptive layout subtracts the status bar height from the top padding and adds
                // the multi-window padding in multi-window mode. Example: 60 + 0 - 80 = -20.
                mWorkspacePaddingTopPx =
                        ResourceUtils.pxFromDp(inv.workspacePaddingTop, mInfo.metrics)
                                + (isMultiWindowMode ?
                                mDeviceProfileContext.getResources().getDimensionPixelSize(R.dimen.cell_layout_padding_top_multiwindow) : 0) - statusBarHeight;

            } else {
                // Without adaptive layout the dp margin gains the cell layout side padding, except
                // on 5-column grids and large displays. The top padding keeps the status bar in.
                int desiredHorizontalMargin = ResourceUtils.pxFromDp(inv.workspacePaddingLRDp, mInfo.metrics);
                if (UiConfig.getCols() != 5 && !ScreenUtils.isLargeDisplayDevice()) {
                    desiredHorizontalMargin +=
                            mDeviceProfileContext.getResources().getDimensionPixelSize(R.dimen.cell_layout_padding_left_right);
                }
                desiredWorkspaceHorizontalMarginPx = desiredHorizontalMargin;
                mWorkspacePaddingTopPx = ResourceUtils.pxFromDp(this.inv.workspacePaddingTop, mInfo.metrics) +
                        (isMultiWindowMode ? mDeviceProfileContext.getResources().getDimensionPixelSize(R.dimen.cell_layout_padding_top_multiwindow) : 0);
            }
        }
        mCellLayoutPaddingPx = ResourceUtils.pxFromDp(this.inv.cellLayoutPadding, this.mInfo.metrics);
        mNavBarHeight = ScreenInfo.getNavigationBarHeight(mDeviceProfileContext, true);
        mIsNarBarShowingInNavMode = ScreenInfo.isNarBarShowingInNavMode(mDeviceProfileContext);
        mFolderPageSpacingPx = resource.getDimensionPixelSize(R.dimen.folder_page_spacing);
        // Vertical bar layout uses the landscape drawable padding.
        this.iconDrawablePaddingOriginalPx = (int) (isVerticalBarLayout()
                ? this.inv.landscapeIconDrawablePaddingPx : this.inv.iconDrawablePaddingPx);
        this.workspaceCellPaddingXPx = ResourceUtils.pxFromDp(this.inv.gridCellPadding, mInfo.metrics);

        hotseatBarTopPaddingPx = ResourceUtils.pxFromDp(this.inv.hotseatPaddingTopDp, this.mInfo.metrics);
        hotseatBarBottomPaddingPx = ResourceUtils.pxFromDp(this.inv.hotseatPaddingBottomDp, this.mInfo.metrics);

        // A vertical hotseat takes its side paddings from the top and bottom paddings; a
        // horizontal one uses the side padding dimension at the end and 0 at the start.
        hotseatBarSidePaddingEndPx = isVerticalBarLayout() ? hotseatBarBottomPaddingPx : resource
                .getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_side_padding);
        hotseatBarSidePaddingStartPx = isVerticalBarLayout() ? hotseatBarTopPaddingPx : 0;
        // A vertical hotseat is the icon plus both side paddings; a horizontal one uses
        // hotseatHeightDp. hotseatBarSizePxInject may then override the horizontal case.
        hotseatBarSizePx = isVerticalBarLayout() ? ResourceUtils.pxFromDp(this.inv.iconSize[0], this.mInfo.metrics)
                + hotseatBarSidePaddingStartPx + hotseatBarSidePaddingEndPx : ResourceUtils.pxFromDp(this.inv.hotseatHeightDp,
                this.mInfo.metrics);
        hotseatBarSizePxInject();
        this.allAppsCellHeightPx = ResourceUtils.pxFromDp(this.inv.allAppsCellHeightDp,
                this.mInfo.metrics);
        this.mTaskbarAllAppsCellHeightPx = ResourceUtils.pxFromDp(this.inv.mTaskbarAllAppsCellHeightDp, mInfo.metrics);
        this.mIconTextHeight = ResourceUtils.pxFromDp(this.inv.iconTextHeightDp, this.mInfo.metrics);
        // Fold screens recompute the label size from mIconTextSizeBasePx and the font scale
        // captured here, so the base must already be set by injectUpdateIconSize.
        this.mIconTextSizeScale = FontManager.INSTANCE.get(mDeviceProfileContext).mTextSizeScale;
        if (AppFeatureUtils.INSTANCE.isFoldScreen()) {
            iconTextSizePx = (int) (mIconTextSizeBasePx * (mIconTextSizeScale == 0.0F ? 1.0F : mIconTextSizeScale));
        }
        // Overview grid spacing and margins apply only when the grid recents config is enabled.
        if ( OplusGridRecentsConfig.isEnable() ) {
            this.overviewPageSpacing = resource.getDimensionPixelSize( R.dimen.oplus_overview_grid_page_spacing);
            this.overviewGridSideMargin = resource.getDimensionPixelSize( R.dimen.oplus_overview_grid_side_margin);
            this.overviewRowSpacing = resource.getDimensionPixelSize( R.dimen.oplus_overview_grid_row_spacing);

            this.overviewGridTopMargin = resource.getDimensionPixelSize( R.dimen.oplus_overview_grid_top_margin);
            int bottomMagrinRes = R.dimen.oplus_overview_grid_bottom_margin;
            // Gesture navigation (NO_BUTTON) uses its own bottom margin.
            if (DisplayController.getNavigationMode(mDeviceProfileContext) == DisplayController.NavigationMode.NO_BUTTON) {
                bottomMagrinRes = R.dimen.oplus_overview_grid_bottom_margin_gesture;
            }

            this.overviewGridClearPanelTopMargin = resource.getDimensionPixelSize( R.dimen.oplus_overview_grid_clear_panel_margin_top);
            // Tablets at 90 or 270 degrees switch top, clear-panel and bottom margins to landscape
            // variants, with a gesture variant for the bottom.
            int mRotate = mDeviceProfileContext.getDisplay().getRotation();
            if (AppFeatureUtils.isTablet() && (mRotate == Surface.ROTATION_90 || mRotate == Surface.ROTATION_270)) {
                this.overviewGridTopMargin = resource.getDimensionPixelSize( R.dimen.oplus_overview_grid_top_margin_land);
                this.overviewGridClearPanelTopMargin = resource.getDimensionPixelSize( R.dimen.oplus_overview_grid_clear_panel_margin_top_land);
                bottomMagrinRes = R.dimen.oplus_overview_grid_bottom_margin_land;

                if (DisplayController.getNavigationMode(mDeviceProfileContext) == DisplayController.NavigationMode.NO_BUTTON) {
                    bottomMagrinRes = R.dimen.oplus_overview_grid_bottom_margin_gesture_land;
                }
            }
            this.overviewGridBottomMargin = resource.getDimensionPixelSize( bottomMagrinRes);
        }

    }

    public void injectBuildDeviceProfileDisplayInfo(
            Context context, DisplayController.Info info) {
        // Refreshes the default display context, then copies density and densityDpi from that
        // context's metrics into info's metrics in place, so any holder of info sees the change.
        DisplayDensityUtils.updateDefaultDisplayContext(context);
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DisplayMetrics infoMetrics = info.metrics;
        if (info.metrics.density != metrics.density || infoMetrics.densityDpi != metrics.densityDpi) {
            infoMetrics.density = metrics.density;
            infoMetrics.densityDpi = metrics.densityDpi;
        }
    }

    public int injectUpdateAvailableDimensions(int availableHeightPx) {
        Context mDeviceProfileContext = this.mDeviceProfileContext;

        // Multi-window with a horizontal hotseat subtracts (adjust padding - navigation bar
        // height). Example: 1200 - (100 - 120) = 1220. With the bar hidden it subtracts the adjust
        // padding alone.
        if (!isVerticalBarLayout() && isMultiWindowMode) {
            availableHeightPx -= inv.mAdjustPaddingBottomForEnterMultiMode - (ScreenInfo.isNavBarHidden(mDeviceProfileContext) ? 0
                    : ScreenInfo.getNavigationBarHeight(mDeviceProfileContext, true));
        }
        return availableHeightPx;
    }

    public float[] injectUpdateAvailableFolderCellDimensions(int paddingX) {
        // Returns {column scale, row scale}. The row scale divides the available height by all
        // folder rows plus paddingX. Example: 1800 / (242 * 4 + 40) is about 1.79.
        float cellHeight = this.folderCellHeightPx * inv.numFolderRows + paddingX;
        float rowScaleFactor = availableHeightPx / cellHeight;
        float cellWidth = this.folderCellWidthPx * inv.numFolderColumns;
        // Reads inv.folderDisplayOption, which updateOplusFolderCellSize creates when it is
        // missing.
        final int folderPageMarginLR = isLandscape ? ResourceUtils.pxFromDp(
                inv.folderDisplayOption.landscapeFolderPageMarginLRDp, mInfo.metrics) :
                ResourceUtils.pxFromDp(inv.folderDisplayOption.folderPageMarginLRDp, mInfo.metrics);
        // Example: (1080 - 2 * 40) / (225 * 4) is about 1.11. A value above 1 means there is width
        // to spare.
        float columnScaleFactor = ((isLandscape ? availableWidthPx : availableWidthPx) - (folderPageMarginLR * 2)) / cellWidth;
        return new float[]{columnScaleFactor, rowScaleFactor};
    }

    public void injectUpdateIconSize(float scale, Resources resources) {
        // Example: round(36 * 0.9) = 32; at a font scale of 1.1, the label size becomes (int) 35.2
        // = 35.
        mIconTextSizeBasePx = Math.round(inv.iconTextSize[0] * scale);
        final boolean superPowerSave = mIsSimpleMode =
                LauncherModeManager.getInstance().isInSimpleMode();

        iconTextSizePx = (int) (mIconTextSizeBasePx * (mIconTextSizeScale == 0.0f ? 1.0f : mIconTextSizeScale));
        if (superPowerSave) {
            try {
                Context mDeviceProfileContext = this.mDeviceProfileContext;
                // On first entry to simple mode the current label size is stored through
                // SuperPowerSaveUtils. Later builds read it back, so the simple-mode size stays at
                // the first-entry value.
                if (!SuperPowerSaveUtils.getSuperPowerFromSimpleModeFirstEnter(mDeviceProfileContext)) {
                    mIconTextSizePxForSuperPower = iconTextSizePx;
                    // Store the text size used when first entering super power save mode
                    SuperPowerSaveUtils.setSuperPowerFromSimpleMode(
                            mDeviceProfileContext, true, iconTextSizePx);
                } else {
                    mIconTextSizePxForSuperPower =
                            SuperPowerSaveUtils.getSuperPowerFromSimpleModeTextSize(mDeviceProfileContext);
                }
            } catch (Exception ex) {
                // Failures are logged and swallowed, leaving mIconTextSizePxForSuperPower at its
                // previous value.
                LogUtils.e("DeviceProfile",
                        LogMessageBuilder
                                .create("exception : ")
                                .append(ex.toString())
                                .toString());
            }
        }
        mDensity = resources.getConfiguration().densityDpi / 160.0f;
        // The visual icon size must be updated before hotseatBarSizePxInject, which builds the
        // hotseat height from it.
        mIconVisiableSizePx = (int )LauncherIconConfig.getIconVisualSize(resources, this.iconSizePx);

        hotseatBarSizePxInject();
        LogUtils.d("DeviceProfile", LogMessageBuilder
                .create("updateIconSize, isSimpleMode = ").append(mIsSimpleMode)
                .append(", iconTextSizePx = ").append(iconTextSizePx)
                .append(", mIconTextSizePxForSuperPower = ").append(mIconTextSizePxForSuperPower)
                .append(", mIconTextSizeScale = ").append(mIconTextSizeScale)
                .append(", mIconTextSizeBasePx = ").append(mIconTextSizeBasePx)
                .append(", mIconVisiableSizePx = ").append(mIconVisiableSizePx)
                .append(", hotseatBarSizePx = ").append(hotseatBarSizePx)
                .append(", scale = ").append(scale).toString());
        mIconTextHeight = (int) (mIconTextHeight * scale);

        // Scaling happens after the inject, so an injected height is scaled too. For example, 200
        // * 0.9 = 180.
        hotseatBarSizePx = (int) (hotseatBarSizePx * scale);
        if (isLandscape && allAppsHasDifferentNumColumns()) {
            mAllAppsIconTextSizeBasePx = inv.allAppsIconSize[0];
        } else {
            mAllAppsIconTextSizeBasePx = mIconTextSizeBasePx;
        }
    }

    public void injectUpdateIconSizeByCellHeightPx(float scale) {
        boolean isVerticalBarLayout = isVerticalBarLayout();
        // Scales the icon top padding and picks the navigation-bar or gesture hotseat bottom
        // margin.
        mWorkspaceIconPaddingTopPx = (int) (inv.workspaceIconPaddingTopPx * scale);
        mHotseatMarginBottomPx = (int) ((DisplayController.hasNavigationBar() ? inv.mHotseatMarginBottomNavigationBarPx : inv.mHotseatMarginBottomGesturePx) * scale);
        // Cell height is icon + drawable padding + top padding + label height. getCellSize().y
        // below is the space available for it.
        this.cellHeightPx = iconSizePx + iconDrawablePaddingPx +
                mWorkspaceIconPaddingTopPx + mIconTextHeight;
        int workspacePadding = getCellSize().y;
        if (LogUtils.isLogOpen()) {
            StringBuilder height = new StringBuilder();
            height.append("updateIconSize, vertical = ").append(isVerticalBarLayout);
            height.append(", mul = ").append(isMultiWindowMode).append(", size = ").append(iconSizePx);
            height.append(", scale = ").append(scale).append(", wIPTPx = ").append(mWorkspaceIconPaddingTopPx);
            height.append(", clHPx = ").append(this.cellHeightPx).append(", clSY = ").append(workspacePadding);
            height.append(", aWPx = ").append(availableWidthPx).append(", aHPx = ").append(availableHeightPx);
            height.append(", textSize = ").append(iconTextSizePx);
            height.append(", textSp:").append(Arrays.toString(inv.iconTextSize));
            height.append(", inv.wo = ").append(inv.mAdjustPaddingBottomForEnterMultiMode).append(", metrics:").append(mInfo.metrics);
            height.append(", inv.iconTextHeightDp = ").append(inv.iconTextHeightDp).append(", mIconTextHeight = ");
            LogHelper.logValue(height, mIconTextHeight, "DeviceProfile");
        }
        // When the cell is taller than the space, outside vertical bar and multi-window, the
        // drawable padding absorbs the excess, floored at 0. Example: 150 + 20 + 10 + 40 = 220
        // against 210 leaves padding 10 and a 210 cell. Excess beyond the padding leaves the cell
        // taller.
        if (!isVerticalBarLayout && this.cellHeightPx > workspacePadding
                && !isMultiWindowMode) {
            iconDrawablePaddingPx += workspacePadding - this.cellHeightPx;
            iconDrawablePaddingPx = Math.max(iconDrawablePaddingPx, 0);
            this.cellHeightPx = iconSizePx + iconDrawablePaddingPx +
                    mWorkspaceIconPaddingTopPx + mIconTextHeight;
        }
        // Six-row bottom-search layouts on devices where FeatureOption.isRLMDevice is set halve
        // the drawable padding (21 becomes 10) after cellHeightPx is computed, so the cell height
        // keeps the full padding.
        if (FeatureOption.isRLMDevice &&
                (LauncherModeManager.getInstance().isInDrawerMode() || LauncherModeManager.getInstance()
                        .isStandardMode()) && BottomSearchManager.INSTANCE.featureSupport()) {
            if (inv.numRows == NUM_SIX) {
                iconDrawablePaddingPx = iconDrawablePaddingPx / 2;
            }
        }
    }

    public void injectUpdateIconSizeByStyleAttr(Resources resources) {
        // Folder icons always match the workspace icon size.
        this.folderIconSizePx = this.iconSizePx;

        if (FeatureOption.INSTANCE.isSupportIconStyle()) {
            // With icon style support, the factor is visual size over icon size and the offset is
            // half the difference. Example: 132 / 150 = 0.88 and (150 - 132) / 2 = 9.
            this.mStyleIconSize = Math.round(LauncherIconConfig.getIconVisualSize(resources, this.iconSizePx));
            if (AppFeatureUtils.support131()) {
                mStyleBoundFactor = (float) this.mStyleIconSize/this.iconSizePx;
                mStyleBoundOffset = (this.iconSizePx-this.mStyleIconSize)/2;
            } else {
                // Without support131 only the default theme applies that scaling; other themes use
                // factor 1 and offset 0.
                mStyleBoundFactor = (OplusUIEngine.isDefaultTheme()) ? (float) this.mStyleIconSize / this.iconSizePx : 1;
                mStyleBoundOffset = (OplusUIEngine.isDefaultTheme()) ? (this.iconSizePx - this.mStyleIconSize) / 2 : 0;
            }

        } else {
            // Without icon style support the style size equals the icon size, with no scaling or
            // offset.
            this.mStyleIconSize = this.iconSizePx;
            mStyleBoundFactor = 1;
            mStyleBoundOffset = 0;
        }
        DeviceLogHelper.logValue(LogMessageBuilder
                .create("mStyleBoundFactor = ").append(mStyleBoundFactor)
                .append(", mStyleBoundOffset = ").append(mStyleBoundOffset)
                .append(", mStyleIconSize = ").append(this.mStyleIconSize)
                .append(", iconSizePx = ").append(this.iconSizePx)
                .append(", mIconVisiableSizePx = ").append(mIconVisiableSizePx)
                .append(", folderIconSizePx = ").append(this.folderIconSizePx)
                .append(", mDensity = "), mDensity,"DeviceProfile");
    }

    public void injectUpdateWorkspacePadding(Rect paddings) {
        // Only left and right are changed. Seascape puts the hotseat on the left: hotseat +
        // margin, plus the navigation bar height when it shows; the right gets the margin alone.
        if (isSeascape()) {
            int miniHotseatWidthLand;
            int navBarHeight;
            if (mIsNarBarShowingInNavMode) {
                miniHotseatWidthLand = hotseatBarSizePx
                        + this.desiredWorkspaceHorizontalMarginPx;
                navBarHeight = this.mNavBarHeight;
            } else {
                miniHotseatWidthLand = hotseatBarSizePx;
                navBarHeight = this.desiredWorkspaceHorizontalMarginPx;
            }
            // Example: hotseat 200, margin 40, bar 120 gives left 360 and right 40. With the bar
            // not shown, left is 240.
            paddings.left = miniHotseatWidthLand;
            paddings.left += navBarHeight;
            paddings.right = this.desiredWorkspaceHorizontalMarginPx;
        } else {
            // Other orientations mirror this: the margin on the left, and the hotseat, margin and
            // optional navigation bar height on the right.
            paddings.left = this.desiredWorkspaceHorizontalMarginPx;
            paddings.right = mIsNarBarShowingInNavMode ?
                    hotseatBarSizePx
                            + this.desiredWorkspaceHorizontalMarginPx +
                            this.mNavBarHeight
                    : hotseatBarSizePx
                    + this.desiredWorkspaceHorizontalMarginPx;
        }
    }

    public int injectUpdateWorkspacePaddingByPaddingBottom(){
        Context mDeviceProfileContext = this.mDeviceProfileContext;
        int offset = 0;
        // In multi-window mode the navigation bar height is added unless the bar is hidden.
        if (isMultiWindowMode) {
            offset = ScreenInfo.isNavBarHidden(mDeviceProfileContext) ? 0
                    : ScreenInfo.getNavigationBarHeight(mDeviceProfileContext, true);
        }

        Resources res = mDeviceProfileContext.getResources();

        int realNavigationBarHeight = ScreenInfo.getRealNavigationBarHeight(mDeviceProfileContext, true);
        int hotseatMarginBottomWithGestureNav = res.getDimensionPixelSize(R.dimen.launcher_hotseat_additional_margin_bottom_with_gesture_nav);
        int hotseatMarginBottomWithNav = res.getDimensionPixelSize(R.dimen.launcher_hotseat_additional_margin_bottom_with_nav);

        int additionalPaddingBottom;
        // Large displays stack the hotseat bottom margin, the navigation-mode indicator and
        // hotseat margins (minus the extra cell padding) and the page indicator height.
        if (ScreenUtils.isLargeDisplayDevice()) {
            int indicatorMarginBottomWithNav = res.getDimensionPixelSize(R.dimen.launcher_indicator_additional_margin_bottom_with_nav);
            int indicatorMarginBottomWithGestureNav = res.getDimensionPixelSize(R.dimen.workspace_page_indicator_additional_margin);
            int indicatorMarginTopWithNav = res.getDimensionPixelSize(R.dimen.launcher_indicator_additional_margin_top_with_nav);
            int indicatorMarginTopWithGestureNav = res.getDimensionPixelSize(R.dimen.launcher_indicator_additional_margin_top_with_gesture_nav);
            int extraCellLayoutPaddingWithNav = res.getDimensionPixelSize(R.dimen.cell_layout_padding_bottom_with_nav);
            int extraCellLayoutPaddingWithGestureNav = res.getDimensionPixelSize(R.dimen.cell_layout_padding_bottom_gesture_nav);

            additionalPaddingBottom = mHotseatMarginBottomPx +
                    (DisplayController.hasNavigationBar() ?
                            hotseatMarginBottomWithNav + indicatorMarginBottomWithNav + indicatorMarginTopWithNav - extraCellLayoutPaddingWithNav :
                            realNavigationBarHeight + hotseatMarginBottomWithGestureNav + indicatorMarginBottomWithGestureNav + indicatorMarginTopWithGestureNav - extraCellLayoutPaddingWithGestureNav) +
                    workspacePageIndicatorHeight;

            if (LogUtils.isLogOpen()) {
                LogUtils.d("DeviceProfile", LogMessageBuilder
                        .create("injectUpdateWorkspacePaddingByPaddingBottom additionalPaddingBottom: ")
                        .append(additionalPaddingBottom)
                        .append(", hasNavigationBar: ")
                        .append(DisplayController.hasNavigationBar())
                        .append(", realNavigationBarHeight: ")
                        .append(realNavigationBarHeight)
                        .append(", marginBottomWithNav: ")
                        .append(hotseatMarginBottomWithNav)
                        .append(", indicatorMarginTopWithNav: ")
                        .append(indicatorMarginTopWithNav)
                        .append(", indicatorMarginBottomWithNav: ")
                        .append(indicatorMarginBottomWithNav)
                        .append(", marginBottomWithGestureNav: ")
                        .append(hotseatMarginBottomWithGestureNav)
                        .append(", indicatorMarginBottomWithGestureNav: ")
                        .append(indicatorMarginBottomWithGestureNav)
                        .append(", indicatorMarginTopWithGestureNav: ")
                        .append(indicatorMarginTopWithGestureNav)
                        .append(", extraCellLayoutPaddingWithNav: ")
                        .append(extraCellLayoutPaddingWithNav)
                        .append(", extraCellLayoutPaddingWithGestureNav: ")
                        .append(extraCellLayoutPaddingWithGestureNav)
                        .toString());
            }
        } else {
            // Other devices use the indicator space, and gesture navigation adds the hotseat
            // bottom margin. Example: 110 + 30 = 140.
            additionalPaddingBottom = getIndicatorSpace(res);
            if (!DisplayController.hasNavigationBar()) {
                additionalPaddingBottom = getIndicatorSpace(res) + mHotseatMarginBottomPx;
            }
        }
        int navigationBarHeightWithGesture =  res.getDimensionPixelSize(R.dimen.navigation_bar_height_with_gesture);
        // A nonzero custom-bottom flag replaces that value with the table indicator space, plus
        // the gesture margin and gesture bar height when there is no navigation bar.
        if (res.getInteger(R.integer.table_cust_bottom_flag) != 0) {
            if (!DisplayController.hasNavigationBar()) {
                additionalPaddingBottom = hotseatMarginBottomWithGestureNav + navigationBarHeightWithGesture + getIndicatorSpaceTable(res);
            } else {
                additionalPaddingBottom = getIndicatorSpaceTable(res);
            }
        }

        // Example: hotseat 200 + 140 + offset 0 gives a 340 px bottom padding.
        int workspacePadding = hotseatBarSizePx + additionalPaddingBottom + offset;

        if (LogUtils.isLogOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("paddingBottom: ").append(workspacePadding);
            sb.append(", hotseatBarSizePx: ").append(hotseatBarSizePx)
                    .append(", navigationbBarHeightWithGesture: ").append(navigationBarHeightWithGesture)
                    .append(", marginBottomWithNav: ").append(hotseatMarginBottomWithNav)
                    .append(", marginBottomWithGestureNav: ").append(hotseatMarginBottomWithGestureNav)
                    .append(", workspacePageIndicatorHeight: ").append(workspacePageIndicatorHeight)
                    .append(", additionalPaddingBottom: ").append(additionalPaddingBottom)
                    .append(", navigationBarHeight: ");
            LogHelper.logValue(sb, offset, "DeviceProfile");
        }
        return workspacePadding;
    }

    public void injectUpdateWorkspacePaddingByRect(Rect workspacePadding, int paddingBottom) {
        // Replaces all four sides: equal side margins, the stored top padding and the given
        // bottom.
        workspacePadding.set(
                desiredWorkspaceHorizontalMarginPx,
                mWorkspacePaddingTopPx,
                desiredWorkspaceHorizontalMarginPx,
                paddingBottom);
    }

    @Override
    public boolean isPhysicalVerticalBarLayout() {
        // Non-large devices defer to isVerticalBarLayout. Large ones require physical landscape
        // and transposeLayoutWithOrientation.
        if (!ScreenUtils.isLargeDisplayDevice()) return isVerticalBarLayout();
        return isPhysicalLandscape && transposeLayoutWithOrientation;
    }

    public boolean allAppsHasDifferentNumColumns() {
        // injectUpdateIconSize reads this to choose the all apps label base.
        return inv.numAllAppsColumns != inv.numColumns;
    }

    public String toShortString() {
        // pyLand here is computed from widthPx and heightPx, not from isPhysicalLandscape.
        return LogMessageBuilder
                .create("DeviceProfile{")
                .append("largeScreen=").append(ScreenUtils.hasLargeDisplayFeatures())
                .append(", invalid=").append(invalid)
                .append(", rotationHint=").append(rotationHint)
                .append(", metrics=").append(mMetrics)
                .append(", pyLand=").append(widthPx > heightPx)
                .append(", land=").append(isLandscape)
                .append(", mw=").append(isMultiWindowMode)
                .append(", twoPanels=").append(isTwoPanels)
                .append(", taskbarPresent=").append(isTaskbarPresent)
                .append(", vb=").append(isVerticalBarLayout())
                .append(", seascape=").append(isSeascape())
                .append(", aw=").append(availableWidthPx)
                .append(", ah=").append(availableHeightPx)
                .append(", w=").append(widthPx)
                .append(", h=").append(heightPx)
                .append(", insets=").append(mInsets.toShortString())
                .append("}")
                .toString();
    }

    @Override
    public String toString() {
        // Appends the full invariant profile to the short form.
        return toShortString() + ", inv=" + inv;
    }

    public void updateAreaWidgetConfigIfNeed(int colasplitX, int rowasplitY, OplusCellLayout oplusCelllayout) {
        // Rebuilds when there is no config yet or the cell width or height differs from the cached
        // one.
        if (mWidgetSizeConfig == null
                || mWidgetSizeConfig.mCellHeight != rowasplitY
                || mWidgetSizeConfig.mCellWidth != colasplitX) {
            // Refreshes the context-derived values before the config reads them. The cell layout
            // is cast to CellLayout for its counts.
            this.injectBuildDeviceProfileContext(this.mDeviceProfileContext);
            LogUtils.d("DeviceProfile", "updateAreaWidgetConfigIfNeed: col = " + ((CellLayout) oplusCelllayout).getCountX()
                    + ", row = " + ((CellLayout) oplusCelllayout).getCountY());
            // The config receives the context through a weak reference.
            WeakReference<Context> context = new WeakReference<>(mDeviceProfileContext);
            mWidgetSizeConfig = new SizeSpacingConfig(context, this, colasplitX, rowasplitY,
                    icon(), config(), ((CellLayout) oplusCelllayout).getCountY(),
                    ((CellLayout) oplusCelllayout).getCountX(), appWidgetScale);
        }
    }

    public void updateColorInsets(Rect colorExtractionWpInsets, Rect colorExtractionDpInsets, Rect mSystemWindowRect) {
        // The parameter shadows the field, so this. selects the field. Values are copied into this
        // profile's own rects.
        this.mWorkspaceInset.set(colorExtractionWpInsets);
        this.mInsets.set(colorExtractionDpInsets);
        this.mSystemWindowRect.set(mSystemWindowRect);
    }

    @Override
    public void updateFolderCellSize(float percent, Resources resources) {
        // The percent acts as the scale for folder sizes.
        updateOplusFolderCellSize(percent, resources);
    }

    public void updateTaskBarPresent(Context context) {
        // Taskbar presence is asked of mExt with the given context.
        isTaskbarPresent = mExt.isTaskbarPresent(context);
    }

    public void updateTaskbarAllAppsIconSize(float scale, Context context) {
        // Saves the workspace label size so it can be restored after the superclass call.
        int workspaceTextSize = iconTextSizePx;
        int iconTextSize = Math.round(inv.iconTextSize[0] * scale);
        mIconTextSizeScale = FontManager.INSTANCE.get(context).mTextSizeScale;
        // Temporarily sets the label size to the scaled value so updateAllAppsIconSize reads it.
        // Example: round(36 * 0.8) = 29 at font scale 1 gives 29. Folder child labels keep this
        // value.
        folderChildTextSizePx = iconTextSizePx = (int) (iconTextSize * (mIconTextSizeScale == 0.0f ? 1.0f : mIconTextSizeScale));
        super.updateAllAppsIconSize(scale, context.getResources());
        // Restores the workspace label size; only the all apps sizes keep the taskbar value.
        iconTextSizePx = workspaceTextSize;
    }

}
