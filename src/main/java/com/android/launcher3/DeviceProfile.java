/*
 * Computes the layout measurements for one window and display state by building a chain of
 * per-area param objects and exposing them through accessors and flat public fields. The
 * constructor creates ConfigParam first, passes it and earlier params into each later param, fixes
 * cell height and workspace padding, and then copies values into the flat fields through
 * syncLegacyFields(). Some mutators re-copy every flat field, some refresh only a few and some
 * none, so the flat fields can differ from the params between calls. Builder and toBuilder()
 * rebuild an OplusDeviceProfile for other window bounds, which copy() and getMultiWindowProfile()
 * use to derive scaled variants. The area widget size config is rebuilt only when the grid or the
 * text-free and wordless states change, and DeviceProfileListenable fans profile changes out to
 * listeners.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Debug;
import android.util.DisplayMetrics;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DebugLogHelper;
import com.android.common.util.DisplayDensityUtils;
import com.android.common.util.FontManager;
import com.android.common.util.GenericUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.layoutparam.AllAppsParam;
import com.android.launcher.layoutparam.AreaIconParam;
import com.android.launcher.layoutparam.BottomSearchParam;
import com.android.launcher.layoutparam.CategoryFolderParam;
import com.android.launcher.layoutparam.CellLayoutParam;
import com.android.launcher.layoutparam.ConfigParam;
import com.android.launcher.layoutparam.DropTargetParam;
import com.android.launcher.layoutparam.FolderParam;
import com.android.launcher.layoutparam.HotseatParam;
import com.android.launcher.layoutparam.IconParam;
import com.android.launcher.layoutparam.OverviewParam;
import com.android.launcher.layoutparam.PageIndicatorParam;
import com.android.launcher.layoutparam.SpringLoadParam;
import com.android.launcher.layoutparam.TaskBarParam;
import com.android.launcher.layoutparam.WorkspaceParam;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher3.folder.big.SizeSpacingConfig;
import com.android.launcher3.icons.OplusDotRenderer;
import com.android.launcher3.util.DisplayController;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.WindowBounds;
import com.oplus.ext.core.ExtLoader;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.function.Consumer;

/**
 * A class to encapsulate device specific parameters used to determine the different
 * UI especially for grid related fragments.
 */
public class DeviceProfile {
    public static final String TAG = "DeviceProfile";

    /**
     * Window, display and mode state; every other param is built from it, so it has to exist
     * before any of them.
     */
    public ConfigParam mConfig;

    /**
     * The params below hold the measured values for their area. The accessors such as icon() and
     * hotseat() return these same objects, so a change made through an accessor is visible to
     * every holder of this profile.
     */
    public IconParam mIconParam;
    public WorkspaceParam mWorkspaceParam;
    public CellLayoutParam mCellLayoutParam;
    public HotseatParam mHotseatParam;
    public TaskBarParam mTaskbarParam;
    public DropTargetParam mDropTargetParam;
    public OverviewParam mOverviewParam;
    public AllAppsParam mAllAppsParam;
    public FolderParam mFolderParam;
    public PageIndicatorParam mPageIndicatorParam;
    public SpringLoadParam mSpringLoadParam;
    public BottomSearchParam mBottomSearchParam;
    public AreaIconParam mAreaIconParam;
    public CategoryFolderParam mCategoryFolderParam;
    /**
     * The scale to apply to the widgets in AppWidgetResizeFrame.
     */
    public final PointF appWidgetScale = new PointF(1, 1);

    /**
     * Called after a new area widget size config is built. It is stored only on large display
     * devices, see setOnWidgetSizeConfigChanged.
     */
    private Runnable mOnWidgetSizeConfigChanged;
    /**
     * Wordless desktop state at the time the widget size config was last built. It stays null
     * until the first build, and the null forces that first build.
     */
    private Boolean mWidgetConfigWordlessOpened;
    /**
     * Text-free mode at the time the widget size config was last built. Null until then, which
     * also forces the first build.
     */
    private Boolean mWidgetConfigTextFree;
    /**
     * Minimum fling speed in pixels, read from a dimension resource in the constructor.
     */
    public int flingToDeleteThresholdVelocity;
    // Icon style bounds, set by OplusDeviceProfile; declared here so any DeviceProfile can be read.
    public float mStyleBoundFactor;
    public int mStyleBoundOffset;
    public int mIconVisiableSizePx;
    /**
     * Share of the gap between hotseat and QSB that getQsbOffsetY adds to the base offset, read
     * once from a float resource.
     */
    private final float mQsbCenterFactor;

    /**
     * Left and right workspace padding in dp that getMultiWindowProfile writes into the invariant
     * profile on fold screens.
     */
    private static final float FOLD_WORKSPACE_PADDING_LRDP = 8;

    public DeviceProfile(Context context, OplusInvariantDeviceProfile inv,
            DisplayController.Info info, WindowBounds windowBounds, boolean isMultiWindowMode,
            boolean transposeLayoutWithOrientation, boolean useTwoPanels, boolean isGestureMode,
            boolean isTransientTaskbar) {
        // The params are built in dependency order: each constructor below receives the params it
        // reads, so moving a line above one of its arguments would pass null.
        mConfig = new ConfigParam(context, inv, info, windowBounds, isMultiWindowMode,
                transposeLayoutWithOrientation, isGestureMode);
        mIconParam = new IconParam(mConfig, inv);
        mWorkspaceParam = new WorkspaceParam(mConfig, inv);
        mCellLayoutParam = new CellLayoutParam(mConfig, inv, mWorkspaceParam, mIconParam);
        mHotseatParam = new HotseatParam(mConfig, inv, mWorkspaceParam, mCellLayoutParam,
                mIconParam);
        mTaskbarParam = new TaskBarParam(mConfig, inv, mHotseatParam,
                isTransientTaskbar, mIconParam);
        mDropTargetParam = new DropTargetParam(mConfig, inv);
        mOverviewParam = new OverviewParam(mConfig, inv, mTaskbarParam);
        mAllAppsParam = new AllAppsParam(mConfig, inv, mWorkspaceParam, mCellLayoutParam,
                mIconParam);
        mFolderParam = new FolderParam(mConfig, inv, mIconParam);
        mPageIndicatorParam = new PageIndicatorParam(mConfig, inv, mCellLayoutParam);
        // Runs only after both the hotseat and the page indicator exist, because the cap reads
        // them. Workspace padding is computed later from the capped cell height.
        mCellLayoutParam.applyPhoneViewportCellHeightCapIfNeeded(mHotseatParam,
                mPageIndicatorParam);
        mSpringLoadParam = new SpringLoadParam(mConfig, inv, mCellLayoutParam, mDropTargetParam,
                mHotseatParam);
        mBottomSearchParam = new BottomSearchParam(mConfig, inv);
        mAreaIconParam = new AreaIconParam(mConfig, mCellLayoutParam, mIconParam,
                appWidgetScale, inv, this);
        mCategoryFolderParam = new CategoryFolderParam(mConfig, inv, mIconParam);
        // Top and bottom padding depend on the hotseat, the page indicator and the final cell
        // layout, so this step comes after all three are settled.
        mWorkspaceParam.updatePaddingTopAndBottom(mHotseatParam, mPageIndicatorParam,
                mCellLayoutParam);

        mQsbCenterFactor = mConfig.getRes().getFloat(R.dimen.qsb_center_factor);
        flingToDeleteThresholdVelocity = mConfig.getRes().getDimensionPixelSize(
                R.dimen.drag_flingToDeleteMinVelocity);

        // Starts as not physically landscape; initIsPhysicalLandscape() sets the real value from
        // width and height when a caller asks for it.
        mConfig.setPhysicalLandscape(false);
        this.transposeLayoutWithOrientation = transposeLayoutWithOrientation;
        // Last step, so the flat fields copy the finished param values.
        syncLegacyFields();
    }

    /** The eight-flag form that OplusDeviceProfile calls: gesture mode and transient taskbar
     * follow the display, the layout transposes unless the window is tablet-sized. */
    public DeviceProfile(Context context, OplusInvariantDeviceProfile inv,
            DisplayController.Info info, WindowBounds windowBounds, boolean isTablet,
            boolean isMultiWindowMode, boolean isTwoPanels, boolean isTaskbarPresent) {
        // build() puts the negated transpose flag in the isTablet slot, so negating it again here
        // gives back the builder's transpose value. Gesture mode is taken as true when the display
        // has no navigation bar.
        this(context, inv, info, windowBounds, isMultiWindowMode, !isTablet, isTwoPanels,
                !DisplayController.hasNavigationBar(), info.isTransientTaskbar());
        // The delegated constructor has already run syncLegacyFields(), so the flat
        // isTaskbarPresent field is set here directly as well.
        mConfig.setTaskbarPresent(isTaskbarPresent);
        this.isTaskbarPresent = isTaskbarPresent;
    }

    // Flat fields in the form subclasses and older callers read them; each is copied from the
    // param that keeps the value by syncLegacyFields() whenever the params are rebuilt.
    public OplusInvariantDeviceProfile inv;
    /**
     * Flat mirrors of param values. Reading them is valid only as of the last syncLegacyFields()
     * call or the narrower refresh some methods do.
     */
    public DisplayController.Info mInfo;
    public DisplayMetrics mMetrics;
    public Rect mInsets;
    public IDeviceProfileExt mExt;
    public int widthPx;
    public int heightPx;
    public int availableWidthPx;
    public int availableHeightPx;
    public int rotationHint;
    public int edgeMarginPx;
    public boolean isLandscape;
    public boolean isMultiWindowMode;
    public boolean isTwoPanels;
    public boolean isTaskbarPresent;
    public boolean invalid;
    public boolean transposeLayoutWithOrientation;
    public int iconSizePx;
    public int iconTextSizePx;
    public int iconDrawablePaddingPx;
    public int iconDrawablePaddingOriginalPx;
    public OplusDotRenderer mDotRendererWorkSpace;
    public OplusDotRenderer mDotRendererAllApps;
    public OplusDotRenderer mDotRendererTaskbar;
    public int cellHeightPx;
    public Point cellLayoutBorderSpacePx;
    /**
     * The three Rect fields are created once and refilled with set(), so a caller holding one of
     * these objects sees later refreshes.
     */
    public Rect cellLayoutPaddingPx = new Rect();
    public Rect workspacePadding = new Rect();
    public int desiredWorkspaceHorizontalMarginPx;
    public int workspaceCellPaddingXPx;
    public int workspacePageIndicatorHeight;
    public int hotseatBarSizePx;
    public int hotseatBarTopPaddingPx;
    public int hotseatBarBottomPaddingPx;
    public int hotseatBarSidePaddingStartPx;
    public int hotseatBarSidePaddingEndPx;
    public Rect mHotseatPadding = new Rect();
    public int taskbarSize;
    public int folderIconSizePx;
    public int folderCellWidthPx;
    public int folderCellHeightPx;
    public int folderChildIconSizePx;
    public int folderChildTextSizePx;
    public int folderChildDrawablePaddingPx;
    public int allAppsCellHeightPx;
    public int mTaskbarAllAppsCellHeightPx;
    public int allAppsIconSizePx;
    public float allAppsIconTextSizePx;
    public int allAppsIconDrawablePaddingPx;
    public int allAppsLeftRightPadding;
    public int overviewPageSpacing;
    public int overviewRowSpacing;
    public int overviewGridSideMargin;

    /** Copies the params' current values into the flat fields. */
    protected void syncLegacyFields() {
        // Copies every flat field from its param. Call it after any param change that readers of
        // the flat fields must see.
        inv = mConfig.getInv();
        mInfo = mConfig.getInfo();
        mMetrics = mConfig.getMetrics();
        mInsets = mConfig.getInsets();
        mExt = mConfig.getExt();
        widthPx = mConfig.getWidthPx();
        heightPx = mConfig.getHeightPx();
        availableWidthPx = mConfig.getAvailableWidthPx();
        availableHeightPx = mConfig.getAvailableHeightPx();
        rotationHint = mConfig.getRotationHint();
        edgeMarginPx = mConfig.getEdgeMarginPx();
        isLandscape = mConfig.isLandscape();
        isMultiWindowMode = mConfig.isMultiWindowMode();
        isTwoPanels = mConfig.isTwoPanels();
        isTaskbarPresent = mConfig.isTaskbarPresent();
        invalid = mConfig.getInvalid();
        iconSizePx = mIconParam.getIconSizePx();
        iconTextSizePx = mIconParam.getIconTextSizePx();
        iconDrawablePaddingPx = mIconParam.getIconDrawablePaddingPx();
        iconDrawablePaddingOriginalPx = mIconParam.getIconDrawablePaddingOriginalPx();
        mDotRendererWorkSpace = mIconParam.getMDotRendererWorkSpace();
        mDotRendererAllApps = mIconParam.getMDotRendererAllApps();
        mDotRendererTaskbar = mIconParam.getMDotRendererTaskbar();
        cellHeightPx = mCellLayoutParam.getCellHeightPx();
        // This is a reference assignment rather than a copy, so the flat field and the param share
        // one Point.
        cellLayoutBorderSpacePx = mCellLayoutParam.getCellLayoutBorderSpacePx();
        // The padding values are copied into the existing Rect, which keeps earlier references to
        // cellLayoutPaddingPx valid.
        cellLayoutPaddingPx.set(mCellLayoutParam.getPadding());
        workspacePadding.set(mWorkspaceParam.getPadding());
        desiredWorkspaceHorizontalMarginPx = mWorkspaceParam.getPaddingLeft();
        workspaceCellPaddingXPx = mWorkspaceParam.getWorkspaceCellPaddingXPx();
        workspacePageIndicatorHeight = mPageIndicatorParam.getWorkspacePageIndicatorHeight();
        hotseatBarSizePx = mHotseatParam.getHotseatBarSizePx();
        // Converted from the invariant profile's dp value with the display metrics, not read from
        // the hotseat param.
        hotseatBarTopPaddingPx = ResourceUtils.pxFromDp(inv.hotseatPaddingTopDp, mInfo.metrics);
        hotseatBarBottomPaddingPx = mHotseatParam.getHotseatBarBottomPaddingPx();
        boolean verticalBar = mConfig.isVerticalBarLayout();
        // In a vertical bar layout the hotseat is at the side, so its bottom and top padding serve
        // as end and start padding. Otherwise end padding comes from a resource and start padding
        // is 0.
        hotseatBarSidePaddingEndPx = verticalBar ? hotseatBarBottomPaddingPx
                : mConfig.getRes().getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_side_padding);
        hotseatBarSidePaddingStartPx = verticalBar ? hotseatBarTopPaddingPx : 0;
        taskbarSize = mTaskbarParam.getTaskbarViewHeight();
        folderIconSizePx = mFolderParam.getFolderIconSizePx();
        folderCellWidthPx = mFolderParam.getFolderCellWidthPx();
        folderCellHeightPx = mFolderParam.getFolderCellHeightPx();
        folderChildIconSizePx = mFolderParam.getFolderChildIconSizePx();
        folderChildTextSizePx = mFolderParam.getFolderChildTextSizePx();
        folderChildDrawablePaddingPx = mFolderParam.getFolderChildDrawablePaddingPx();
        allAppsCellHeightPx = mAllAppsParam.getAllAppsCellHeightPx();
        mTaskbarAllAppsCellHeightPx = mAllAppsParam.getMTaskbarAllAppsCellHeightPx();
        allAppsIconSizePx = mAllAppsParam.getAllAppsIconSizePx();
        allAppsIconTextSizePx = mAllAppsParam.getAllAppsIconTextSizePx();
        allAppsIconDrawablePaddingPx = mAllAppsParam.getAllAppsIconDrawablePaddingPx();
        allAppsLeftRightPadding = mAllAppsParam.getAllAppsLeftRightPadding();
        overviewPageSpacing = mOverviewParam.getOverviewPageSpacing();
        overviewRowSpacing = mOverviewParam.getOverviewRowSpacing();
        overviewGridSideMargin = mOverviewParam.getOverviewGridSideMargin();
    }

    public boolean isVerticalBarLayout() {
        return mConfig.isVerticalBarLayout();
    }

    /**
     * Returns the same result as isVerticalBarLayout().
     */
    public boolean isPhysicalVerticalBarLayout() {
        return isVerticalBarLayout();
    }

    public boolean isSeascape() {
        return mConfig.isSeascape();
    }

    public Rect getInsets() {
        return mConfig.getInsets();
    }

    public Point getCellSize() {
        return mCellLayoutParam.getCellSize();
    }

    public Point getTotalWorkspacePadding() {
        return mWorkspaceParam.getTotalWorkspacePadding();
    }

    public int getWorkspaceMaxIconNum() {
        return mConfig.getInv().getWorkspaceMaxIconNum();
    }

    public void initIsPhysicalLandscape() {
        // Strictly wider than tall counts as landscape, so a square window, for example 1000 by
        // 1000, is not physically landscape.
        mConfig.setPhysicalLandscape(mConfig.getWidthPx() > mConfig.getHeightPx());
    }

    /**
     * Returns the flat field, which syncLegacyFields() copies from the workspace left padding. The
     * context is not read.
     */
    public int getDesiredWorkspaceHorizontalMarginPx(Context context) {
        return desiredWorkspaceHorizontalMarginPx;
    }

    public Rect getHotseatLayoutPadding(Context context) {
        return mHotseatParam.getPadding();
    }

    /**
     * Recomputes the param padding and refreshes only the flat workspacePadding; no other flat
     * field changes.
     */
    public void updateWorkspacePadding() {
        mWorkspaceParam.updatePaddingTopAndBottom(mHotseatParam, mPageIndicatorParam,
                mCellLayoutParam);
        workspacePadding.set(mWorkspaceParam.getPadding());
    }

    /**
     * Refreshes only the flat all apps cell height after the param resizes its cells.
     */
    public void autoResizeAllAppsCells() {
        mAllAppsParam.autoResizeAllAppsCells();
        allAppsCellHeightPx = mAllAppsParam.getAllAppsCellHeightPx();
    }

    /**
     * Re-copies every flat field, since the icon size change can affect more than the all apps
     * values.
     */
    public void updateAllAppsIconSize(float scale, Resources res) {
        mAllAppsParam.updateAllAppsIconSize(scale, res);
        syncLegacyFields();
    }

    /**
     * The arguments are not read; only the folder param recomputes, and then every flat field is
     * re-copied.
     */
    public void updateFolderCellSize(float scale, Resources res) {
        mFolderParam.updateFolderIconSize();
        syncLegacyFields();
    }

    /**
     * The flat field is read back from the config instead of the argument, so it matches whatever
     * the config holds after the taskbar param updates.
     */
    public void updateTaskbarPresent(Context context, boolean isTaskbarPresent) {
        mTaskbarParam.updateTaskbarPresent(context, isTaskbarPresent);
        this.isTaskbarPresent = mConfig.isTaskbarPresent();
    }

    /** Hides the workspace labels when the cell has no room for them under the icon. */
    public void hideWorkspaceLabelsIfNotEnoughSpace() {
        // Reads and writes only the flat fields and never the params. Example: a cell 200 px tall
        // with a 140 px icon and 10 px padding leaves 50 px, so labels are hidden when the text
        // needs more than 50 px, and the cell height becomes ceil(140 × 1.125) = 158.
        float textHeight = Utilities.calculateTextHeight(iconTextSizePx);
        int spaceLeft = getCellSize().y - iconSizePx - iconDrawablePaddingPx;
        if (spaceLeft < textHeight) {
            iconTextSizePx = 0;
            iconDrawablePaddingPx = 0;
            cellHeightPx = (int) Math.ceil(iconSizePx * 1.125f);
            // Afterwards allAppsCellHeightPx is overwritten from the all apps param, after that
            // param has resized its cells.
            autoResizeAllAppsCells();
        }
    }

    /**
     * In landscape mode, sets the all apps cell height to the workspace cell height.
     */
    private void adjustToHideWorkspaceLabelsForColor() {
        // Called only from getMultiWindowProfile, on the newly built profile, when the workspace
        // label does not fit.
        boolean isLandscape = config().isLandscape();
        if (isLandscape) {
            allapps().setAllAppsCellHeightPx(cellLayout().getCellSize().y);
        }
    }

    // The flat forms that callers read; each one is the value its param keeps.
    public OplusInvariantDeviceProfile getInv() {
        return mConfig.getInv();
    }

    public OplusInvariantDeviceProfile inv() {
        return mConfig.getInv();
    }

    public int getWidthPx() {
        return mConfig.getWidthPx();
    }

    public int getHeightPx() {
        return mConfig.getHeightPx();
    }

    public boolean isLandscape() {
        return mConfig.isLandscape();
    }

    public Rect getWorkspaceInsets() {
        return mConfig.getWorkspaceInsets();
    }

    public int getIconSizePx() {
        return mIconParam.getIconSizePx();
    }

    public int getIconDrawablePaddingPx() {
        return mIconParam.getIconDrawablePaddingPx();
    }

    public int getIconTextSizePx() {
        return mIconParam.getIconTextSizePx();
    }

    public int getAllAppsIconSizePx() {
        return mAllAppsParam.getAllAppsIconSizePx();
    }

    public float getAllAppsIconTextSizePx() {
        return mAllAppsParam.getAllAppsIconTextSizePx();
    }

    public int getAllAppsCellHeightPx() {
        return mAllAppsParam.getAllAppsCellHeightPx();
    }

    public Point getCellSize(int numColumns, int numRows) {
        return mCellLayoutParam.getCellSize(numColumns, numRows);
    }

    public AllAppsParam allapps() {
        return mAllAppsParam;
    }

    public AreaIconParam areaIcon() {
        return mAreaIconParam;
    }

    public BottomSearchParam bottomSearch() {
        return mBottomSearchParam;
    }

    public CategoryFolderParam categoryFolder() {
        return mCategoryFolderParam;
    }

    public CellLayoutParam cellLayout() {
        return mCellLayoutParam;
    }

    public ConfigParam config() {
        return mConfig;
    }

    /**
     * @return a copy of the current profile with the context's fixedDensity
     */
    public DeviceProfile copy(Context context) {
        // The copy is built with a fixed-density context. Taskbar presence is reapplied
        // afterwards, because toBuilder() does not carry it and build() reads it from the
        // extension instead.
        Context fontContext = DisplayDensityUtils.getFixedDensityContext(context);
        DeviceProfile gridProfile = toBuilder(fontContext).build();
        gridProfile.taskbar().updateTaskbarPresent(fontContext, config().isTaskbarPresent());
        return gridProfile;
    }

    public DropTargetParam droptarget() {
        return mDropTargetParam;
    }

    public void dump(String prefix, PrintWriter writer) {
        // A null writer skips the dump silently.
        if (writer != null) {
            DebugLogHelper.printWithPrefix(prefix, "DeviceProfile:", writer);
            mConfig.dump(prefix, writer);
            mCellLayoutParam.dump(prefix, writer);
            mIconParam.dump(prefix, writer);
            mFolderParam.dump(prefix, writer);
            mAllAppsParam.dump(prefix, writer);
            mHotseatParam.dump(prefix, writer);
            mTaskbarParam.dump(prefix, writer);
            mOverviewParam.dump(prefix, writer);
            mDropTargetParam.dump(prefix, writer);
            mSpringLoadParam.dump(prefix, writer);
            mWorkspaceParam.dump(prefix, writer);
            mBottomSearchParam.dump(prefix, writer);
            mCategoryFolderParam.dump(prefix, writer);
        }
    }

    public FolderParam folder() {
        return mFolderParam;
    }

    /**
     * @return The bounds for an item being dragged over the folder
     */
    public Rect getAbsoluteOpenFolderBounds() {
        // Vertical bar layout: the drop target bar sits at the left and the hotseat at the right.
        // Example: insets.left 0, drop bar 100, edge 16, available width 2000 and hotseat 200 give
        // left 116 and right 1784, and the bounds span the full available height.
        if (mConfig.isVerticalBarLayout()) {
            int paddingLeft = mConfig.getInsets().left + droptarget().getDropTargetBarSizePx()
                    +  mConfig.getEdgeMarginPx();
            int paddingRight = mConfig.getInsets().left + mConfig.getAvailableWidthPx()
                    - hotseat().getHotseatBarSizePx() -  mConfig.getEdgeMarginPx();
            int paddingBottom = mConfig.getInsets().top + mConfig.getAvailableHeightPx();
            return new Rect(paddingLeft,
                    mConfig.getInsets().top,
                    paddingRight,
                    paddingBottom);
        } else {
            // Horizontal layout: the bottom edge clears the taskbar when one is present and the
            // hotseat otherwise, then the page indicator and the edge margin. The top edge clears
            // the drop target bar.
            int paddingBottom = mConfig.isTaskbarPresent() ? taskbar().getTaskbarViewHeight()
                    : hotseat().getHotseatBarSizePx();
            return new Rect(mConfig.getInsets().left + mConfig.getEdgeMarginPx(),
                    mConfig.getInsets().top + droptarget().getDropTargetBarSizePx()
                            + mConfig.getEdgeMarginPx(),
                    mConfig.getInsets().left + mConfig.getAvailableWidthPx()
                            - mConfig.getEdgeMarginPx(),
                    mConfig.getInsets().top + mConfig.getAvailableHeightPx() - paddingBottom
                            - indicator().getWorkspacePageIndicatorHeight()
                            - mConfig.getEdgeMarginPx());
        }
    }

    /**
     * Returns the calculated height of the icon view that is used for aligning items.
     */
    public int getCellContentHeight(int cellType, int spanX, int spanY) {
        // Type 0 gives the content height for the given span, type 1 only the icon size, and type
        // 2 the content height of a single cell; any other type gives 0.
        switch (cellType) {
            case 0:
                return cellLayout().getContentHeight(spanX, spanY);
            case 1:
                return icon().getIconSizePx();
            case 2:
                return cellLayout().getContentHeight();
            default:
                return 0;
        }
    }

    /**
     * Return a new DeviceProfile based on this device profile and calculated modification
     * in order to fit this profile into the provided bounds.
     * @param context the context used to inflate dev profile.
     * @param windowBounds Information about the window in terms of available and total sizes.
     * @see DeviceProfile.Builder#setWindowBounds(WindowBounds)
     * @return a copy of DeviceProfile that this method modifies.
     */
    public DeviceProfile getMultiWindowProfile(Context context, WindowBounds windowBounds) {
        // The new profile starts from this profile's state, with a fixed-density context, the
        // given bounds and multi-window mode set.
        context = DisplayDensityUtils.getFixedDensityContext(context);
        Builder builder = toBuilder(context);
        if (AppFeatureUtils.isFoldScreen()) {
            // builder.mInv is the object config().getInv() returned, not a copy made here, so
            // these padding values are written to that object.
            OplusInvariantDeviceProfile inv = builder.mInv;
            inv.workspacePaddingLRDp = FOLD_WORKSPACE_PADDING_LRDP;
            inv.mOldWorkspacePaddingLRDp = FOLD_WORKSPACE_PADDING_LRDP;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getMultiWindowProfile isFoldScreen=True and set workspacePaddingLRDp");
            }
        }
        DeviceProfile multiWindowProfile =
                builder.setWindowBounds(windowBounds).setMultiWindowMode(true).build();

        int workspaceCellHeight;
        int workspaceTextHeight;
        float complexModeHeightOffset = 0F;
        if (GenericUtils.isInstanceof(this, DeviceProfile.class)) {
            // Room left under the icon: the new profile's cell height, minus its icon size, minus
            // this profile's drawable padding.
            workspaceCellHeight = multiWindowProfile.cellLayout().getCellSize().y
                    - multiWindowProfile.icon().getIconSizePx()
                    - icon().getIconDrawablePaddingPx();
            workspaceTextHeight = calculateTextHeightIgnoreFontPadding(
                    multiWindowProfile.icon().getIconTextSizePx());
            complexModeHeightOffset = multiWindowProfile.icon().getMWorkspaceIconPaddingTopPx();
        } else {
            workspaceCellHeight = multiWindowProfile.cellLayout().getCellSize().y
                    - multiWindowProfile.icon().getIconSizePx()
                    - icon().getIconDrawablePaddingPx();
            workspaceTextHeight = multiWindowProfile.icon().getIconTextSizePx();
        }
        // Labels give way when the room left after the text is below twice the drawable padding
        // plus the offset. Example: 180 − 120 − 8 = 52 px of room and 40 px of text leave 12 px,
        // which is below 2 × 8 + 0 = 16, so the all apps cell height is set to match the workspace
        // cell.
        if ((workspaceCellHeight - workspaceTextHeight)
                < 2 * multiWindowProfile.icon().getIconDrawablePaddingPx()
                        + complexModeHeightOffset) {
            multiWindowProfile.adjustToHideWorkspaceLabelsForColor();
        }

        // The scale is the new cell size divided by this profile's cell size. Example: cells 150
        // px wide against 200 px give a width factor of 0.75.
        float widthFactor = multiWindowProfile.cellLayout().getCellSize().x
                / (float) cellLayout().getCellSize().x;
        float heightFactor = multiWindowProfile.cellLayout().getCellSize().y
                / (float) cellLayout().getCellSize().y;
        LogUtils.d(TAG, "getMultiWindowProfile(), availablePx=" + config().getAvailableWidthPx()
                + "--" + config().getAvailableHeightPx()
                + ", availableSize=" + windowBounds.availableSize.x
                + "--" + windowBounds.availableSize.y
                + ", appWidgetScale=" + widthFactor + "--" + heightFactor);
        if (ScreenUtils.isLargeDisplayDevice()) {
            if (ScreenUtils.hasLargeDisplayFeatures()) {
                // With large display features the width factor is raised by half and capped at 1.
                // Example: 0.75 × 1.5 = 1.125, which becomes 1.
                widthFactor = Math.min(widthFactor * 1.5f, 1f);
            } else if (ScreenUtils.isFoldScreenFolded()) {
                // On a folded screen the icon, text and folder sizes shrink by the width factor
                // and are truncated to int. Example: 120 px × 0.75 = 90 px.
                multiWindowProfile.icon().setIconSizePx(
                        (int) (multiWindowProfile.icon().getIconSizePx() * widthFactor));
                multiWindowProfile.icon().setMIconTextSizeBasePx(
                        (int) (multiWindowProfile.icon().getMIconTextSizeBasePx() * widthFactor));
                multiWindowProfile.icon().setIconTextSizePx(
                        (int) (multiWindowProfile.icon().getIconTextSizePx() * widthFactor));
                multiWindowProfile.folder().setFolderIconSizePx(
                        (int) (multiWindowProfile.folder().getFolderIconSizePx() * widthFactor));
                multiWindowProfile.folder().setFolderChildIconSizePx(
                        (int) (multiWindowProfile.folder().getFolderChildIconSizePx() * widthFactor));
            }
        }
        // The widget scale is stored on the new profile only; this profile's appWidgetScale is not
        // changed.
        multiWindowProfile.appWidgetScale.set(widthFactor, heightFactor);
        return multiWindowProfile;
    }

    /**
     * Vertical offset of the QSB, measured from the bottom edge of the screen.
     */
    public int getQsbOffsetY() {
        int result;
        // With an inline QSB the offset is the hotseat bottom padding. Otherwise it is a base
        // offset (taskbar height, or the bottom inset) plus a share of the gap. Example: bar 300,
        // cell 150 and QSB 60 leave a gap of 90; a factor of 0.5 adds 45, and with a 40 px inset
        // the result is 85.
        if (hotseat().isQsbInline()) {
            result = hotseat().getHotseatBarBottomPaddingPx();
        } else {
            int qsbCellDiff;
            if (config().isTaskbarPresent()) {
                qsbCellDiff = workspace().getPaddingBottom();
            } else {
                qsbCellDiff = hotseat().getHotseatBarSizePx() - hotseat().getHotseatCellHeightPx()
                        - hotseat().getHotseatQsbHeight();
            }
            // The product is truncated toward zero, so 90 × 0.33 = 29.7 becomes 29.
            int qsbBottomDiff = (int) (qsbCellDiff * mQsbCenterFactor);

            int qsbDefaultPositionOffset;
            if (config().isTaskbarPresent()) {
                qsbDefaultPositionOffset = taskbar().getTaskbarViewHeight();
            } else {
                qsbDefaultPositionOffset = config().getInsets().bottom;
            }

            result = qsbDefaultPositionOffset + qsbBottomDiff;
        }
        return result;
    }

    public HotseatParam hotseat() {
        return mHotseatParam;
    }

    public IconParam icon() {
        return mIconParam;
    }

    public PageIndicatorParam indicator() {
        return mPageIndicatorParam;
    }

    public boolean isWidgetSizeConfigStaleAgainstConfig() {
        // True only on tablets once a config exists whose column or row count differs from the
        // current grid. updateAreaWidgetConfigIfNeed uses it to force a rebuild.
        return AppFeatureUtils.isTablet() && mWidgetSizeConfig != null &&
                (mWidgetSizeConfig.getCellCol() != config().getNumColumns()
                        || mWidgetSizeConfig.getCellRow() != config().getNumRows());
    }

    public OverviewParam overview() {
        return mOverviewParam;
    }

    public void setOnWidgetSizeConfigChanged(Runnable onWidgetSizeConfigChanged) {
        // On other devices the call is ignored and any callback stored earlier stays in place.
        if (ScreenUtils.isLargeDisplayDevice()) {
            mOnWidgetSizeConfigChanged = onWidgetSizeConfigChanged;
        }
    }
    /**
     * @return if this grid would show insets when AppWidgetHostViews are added
     */
    public boolean shouldInsetWidgets() {
        // Insets are applied only when the workspace top padding is larger than the widget's and
        // the border spacing is larger than every padding side, each checked on its own axis.
        final Rect defaultWidgetPadding = config().getInv().defaultWidgetPadding;
        // Reads the flat workspacePadding, which syncLegacyFields() and updateWorkspacePadding()
        // refresh but updateInsets() leaves as it was.
        return workspacePadding.top > defaultWidgetPadding.top
                && cellLayout().getCellLayoutBorderSpacePx().x > defaultWidgetPadding.left
                && cellLayout().getCellLayoutBorderSpacePx().y > defaultWidgetPadding.top
                && cellLayout().getCellLayoutBorderSpacePx().x > defaultWidgetPadding.right
                && cellLayout().getCellLayoutBorderSpacePx().y > defaultWidgetPadding.bottom;
    }

    public SpringLoadParam spring() {
        return mSpringLoadParam;
    }

    public TaskBarParam taskbar() {
        return mTaskbarParam;
    }

    public Builder toBuilder(Context context) {
        // Rebuilds the window bounds from the config, moves them to the stored window position and
        // copies the insets. Transpose is left unset, so build() derives it.
        WindowBounds windowBounds = new WindowBounds(config().getWidthPx(), config().getHeightPx(),
                config().getAvailableWidthPx(), config().getAvailableHeightPx(),
                config().getRotationHint());
        windowBounds.bounds.offsetTo(config().getWindowX(), config().getWindowY());
        windowBounds.insets.set(config().getInsets());
        return new Builder(context, config().getInv(), mConfig.getInfo())
                .setWindowBounds(windowBounds)
                .setUseTwoPanels(config().isTwoPanels())
                .setMultiWindowMode(config().isMultiWindowMode())
                .setGestureMode(config().isGestureMode());
    }

    public String toShortString() {
        return "DeviceProfile{" + "largeScreen=" + ScreenUtils.hasLargeDisplayFeatures()
                + ", invalid=" + config().getInvalid()
                + ", rotationHint=" + config().getRotationHint()
                + ", workspace: " + workspace().toShortString()
                + ", cellLayout: " + cellLayout().toShortString()
                + ", iconTextSizePx=" + icon().getIconTextSizePx()
                + ", iconTextSizeBasePx=" + icon().getMIconTextSizeBasePx()
                + ", isDefaultTheme=" + icon().getMIsDefaultTheme()
                + ", iconSizeUx=" + icon().getMIconSizeUx()
                + ", metrics=" + config().getMetrics()
                + ", pyLand=" + (config().getWidthPx() > config().getHeightPx())
                + ", land=" + config().isLandscape()
                + ", mw=" + config().isMultiWindowMode()
                + ", twoPanels=" + config().isTwoPanels()
                + ", taskbarPresent=" + config().isTaskbarPresent()
                + ", vb=" + config().isVerticalBarLayout()
                + ", seascape=" + config().isSeascape()
                + ", aw=" + config().getAvailableWidthPx()
                + ", ah=" + config().getAvailableHeightPx()
                + ", w=" + config().getWidthPx()
                + ", h=" + config().getHeightPx()
                + ", insets=" + config().getInsets().toShortString()
                + '}';
    }

    @Override
    public String toString() {
        return toShortString() + ", inv=" + config().getInv();
    }

    /**
     * Forwards with isForceUpdate set to false.
     */
    @Deprecated(since = "move")
    public void updateAreaWidgetConfigIfNeed(int cellWidthPx, int cellHeightPx, int cellRow, int cellCol) {
        updateAreaWidgetConfigIfNeed(cellWidthPx, cellHeightPx, cellRow, cellCol, false);
    }

    /**
     * Updates {@link DeviceProfile} to reflect new icon sizes.
     */
    public void updateIconSize(float scaleFactor, Resources resources) {
        // The order matters: the hotseat bar size follows the new icon and text size, and all apps
        // and folder sizes follow the updated base text size and padding. The flat fields are not
        // re-copied here.
        icon().updateIconSize();
        icon().updateIconTextSize();
        hotseat().updateHotseatBarSizePx();
        LogUtils.d(TAG, "updateIconSize, " + "isSimpleMode = " + mConfig.isSimpleMode()
                + ", iconTextSizePx = " + icon().getIconTextSizePx()
                + ", mIconTextSizeScale = " + icon().getMIconTextSizeScale()
                + ", mIconTextSizeBasePx = " + icon().getMIconTextSizeBasePx()
                + ", hotseatBarSizePx = " + hotseat().getHotseatBarSizePx()
                + ", scale = " + scaleFactor);
        allapps().updateAllAppsIconTextSizeBasePx();
        icon().updateDrawablePaddingAndCell();

        allapps().updateAllAppsIconSize(scaleFactor, resources);

        folder().updateFolderIconSize();
    }

    public void updateInsets(Rect insets) {
        // A null insets rect leaves the profile unchanged.
        if (insets == null) {
            return;
        }
        // Same order as the constructor: new insets, then the cell height cap, then workspace
        // padding. The flat fields are not re-copied.
        mConfig.updateInsets(insets);
        mCellLayoutParam.applyPhoneViewportCellHeightCapIfNeeded(mHotseatParam, mPageIndicatorParam);
        mWorkspaceParam.updatePaddingTopAndBottom(mHotseatParam, mPageIndicatorParam,
                mCellLayoutParam);
    }

    /**
     * Updates the all apps icon sizes with a temporarily scaled icon text size,
     * then restores the previous icon text size.
     */
    public void updateTaskbarAllAppsIconSize(float scaleFactor, Context context) {
        // The icon text size is replaced only while the all apps sizes are computed and is
        // restored at the end. The folder child text size keeps the temporary value. Example: a
        // base of 14 × 1.2 gives round(16.8) = 17; a font scale of 1.1 gives (int) 18.7 = 18.
        int iconTextSizeBackup = icon().getIconTextSizePx();
        int newTextSize = Math.round(config().getInv().iconTextSize[0] * scaleFactor);
        icon().setMIconTextSizeScale(
                FontManager.INSTANCE.get(context).mTextSizeScale);
        // A font scale of 0 is treated as 1, so the text size is not set to zero.
        float textSizeScale = icon().getMIconTextSizeScale()
                == 0F ? 1.0F : icon().getMIconTextSizeScale();
        icon().setIconTextSizePx((int) (newTextSize * textSizeScale));
        folder().setFolderChildTextSizePx(  icon().getIconTextSizePx());

        allapps().updateAllAppsIconSize(scaleFactor, context.getResources());
        icon().setIconTextSizePx(iconTextSizeBackup);
    }

    public WorkspaceParam workspace() {
        return mWorkspaceParam;
    }

    /**
     * The builder is used to create the DeviceProfile
     */
    public static class Builder {
        private Context mContext;
        public OplusInvariantDeviceProfile mInv;
        private DisplayController.Info mInfo;
        /**
         * A null value means not set, in which case build() derives the value from the display and
         * window.
         */
        private Boolean mTransposeLayoutWithOrientation;
        private WindowBounds mWindowBounds;
        private boolean mUseTwoPanels;
        private boolean mIsMultiWindowMode = false;
        private boolean mIsTransientTaskbar;
        /**
         * A null value means not set; build() then treats the display as gesture mode when it has
         * no navigation bar.
         */
        private Boolean mIsGestureMode;
        private Consumer<DeviceProfile> mOverrideProvider;

        public Builder(Context context, OplusInvariantDeviceProfile inv, DisplayController.Info info) {
            mContext = context;
            mInv = inv;
            mInfo = info;
            // Transient taskbar starts from the display info and can be changed with
            // setIsTransientTaskbar.
            mIsTransientTaskbar = info.isTransientTaskbar();
        }

        public Builder setGestureMode(boolean isGestureMode) {
            mIsGestureMode = isGestureMode;
            return this;
        }

        public Builder setIsTransientTaskbar(boolean isTransientTaskbar) {
            mIsTransientTaskbar = isTransientTaskbar;
            return this;
        }

        public Builder setMultiWindowMode(boolean multiWindowMode) {
            mIsMultiWindowMode = multiWindowMode;
            return this;
        }

        public Builder setTransposeLayoutWithOrientation(boolean transpose) {
            mTransposeLayoutWithOrientation = transpose;
            return this;
        }

        public Builder setUseTwoPanels(boolean useTwoPanels) {
            mUseTwoPanels = useTwoPanels;
            return this;
        }

        public Builder setWindowBounds(WindowBounds windowBounds) {
            mWindowBounds = windowBounds;
            return this;
        }

        /**
         * Sets a consumer for additional dimension overrides.
         */
        public Builder withDimensionsOverride(Consumer<DeviceProfile> overrideProvider) {
            mOverrideProvider = overrideProvider;
            return this;
        }

        public DeviceProfile build() {
            // Window bounds are the only required setting; without them build() throws.
            if (mWindowBounds == null) {
                throw new IllegalArgumentException("Window bounds not set");
            }

            if (mTransposeLayoutWithOrientation == null) {
                // By default the layout transposes on large display devices, or when the window is
                // not tablet-sized.
                mTransposeLayoutWithOrientation = ScreenUtils.isLargeDisplayDevice()
                        || !mInfo.isTablet(mWindowBounds);
            }
            if (mIsGestureMode == null) {
                mIsGestureMode = !DisplayController.hasNavigationBar();
            }
            LogUtils.i(TAG,",mUseTwoPanels="+ mUseTwoPanels
                    + ",isMultiWindowMode=" + mIsMultiWindowMode
                    + ",mTransposeLayoutWithOrientation="+mTransposeLayoutWithOrientation);
            // Always returns an OplusDeviceProfile. The isTablet slot receives the negated
            // transpose flag, and taskbar presence comes from the extension for this context.
            return new OplusDeviceProfile(mContext, mInv, mInfo, mWindowBounds,
                    !mTransposeLayoutWithOrientation, mIsMultiWindowMode, mUseTwoPanels,
                    ExtLoader.type(IDeviceProfileExt.class).create().isTaskbarPresent(mContext));
        }
    }

    /**
     * Returns the glyph height from ascent to descent without font padding. Ascent is negative, so
     * an ascent of −28.5 and a descent of 7.4 give ceil(35.9) = 36.
     */
    private static int calculateTextHeightIgnoreFontPadding(float textSize) {
        Paint p = new Paint();
        p.setTextSize(textSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Calculates the appropriate cell width for the given data
     *
     * @param availableWidthPx     The total width, not including the padding, in pixels
     * @param borderSpacingPx      The spacing between the cells, in pixels
     * @param numColumns           The number of columns
     * @return The cell width, in pixels
     */
    public static int calculateCellWidth(int availableWidthPx, int borderSpacingPx,
            int numColumns) {
        // Subtracts the gaps between columns and splits the rest evenly, truncating. Example: 1000
        // px, 20 px spacing and 4 columns give (1000 − 60) / 4 = 235. A column count of 0 throws
        // ArithmeticException.
        return ((availableWidthPx - (numColumns - 1) * borderSpacingPx) / numColumns);
    }

    /**
     * Calculates the appropriate cell height for the given data
     *
     * @param availableHeightPx    The total height, not including the padding, in pixels
     * @param borderSpacingPx      The spacing between the cells, in pixels
     * @param numRows              The number of rows
     *
     * @return The cell height, in pixels
     */
    public static int calculateCellHeight(int availableHeightPx, int borderSpacingPx, int numRows) {
        // Example: 1600 px, 30 px spacing and 6 rows give (1600 − 150) / 6 = 241, because 241.67
        // is truncated.
        return (availableHeightPx - (numRows - 1) * borderSpacingPx) / numRows;
    }

    /**
     * Calculates the appropriate cell width for the given data
     *
     * @param availableWidthPx     The total width, not including the padding, in pixels
     * @param borderSpacingPx      The spacing between the cells, in pixels
     * @param numColumns           The number of columns
     * @return The cell width, in pixels
     */
    public static int calculateOldCellWidth(int availableWidthPx, int borderSpacingPx,
            int numColumns) {
        // Same formula as calculateCellWidth. Example: 720 px, 16 px spacing and 4 columns give
        // (720 − 48) / 4 = 168.
        return ((availableWidthPx - (numColumns - 1) * borderSpacingPx) / numColumns);
    }

    /**
     * Calculates the appropriate cell height for the given data
     *
     * @param availableHeightPx    The total height, not including the padding, in pixels
     * @param borderSpacingPx      The spacing between the cells, in pixels
     * @param numRows              The number of rows
     *
     * @return The cell height, in pixels
     */
    public static int calculateOldCellHeight(int availableHeightPx, int borderSpacingPx, int numRows) {
        // Example: 1200 px, 24 px spacing and 5 rows give (1200 − 96) / 5 = 220, truncated from
        // 220.8.
        return (availableHeightPx - (numRows - 1) * borderSpacingPx) / numRows;
    }

    /**
     * An owner of a profile that keeps a mutable listener list; the add, remove and dispatch
     * defaults all work on the list it returns.
     */
    public interface DeviceProfileListenable {
        DeviceProfile getDeviceProfile();

        List<OnDeviceProfileChangeListener> getOnDeviceProfileChangeListeners();

        default void addOnDeviceProfileChangeListener(OnDeviceProfileChangeListener listener) {
            getOnDeviceProfileChangeListeners().add(listener);
        }
        default void removeOnDeviceProfileChangeListener(OnDeviceProfileChangeListener listener) {
            getOnDeviceProfileChangeListeners().remove(listener);
        }

        default DeviceProfile dispatchDeviceProfileChanged() {
            DeviceProfile dp = getDeviceProfile();
            List<OnDeviceProfileChangeListener> list = getOnDeviceProfileChangeListeners();
            // Walks from the end, so a listener that removes itself during its callback does not
            // make the loop skip the next listener.
            for (int i = list.size() - 1; i >= 0; --i) {
                try {
                    list.get(i).onDeviceProfileChanged(dp);
                } catch (Exception e) {
                    LogUtils.w(TAG, "dispatchDeviceProfileChanged: catch IndexOutOfBoundsException ");
                }
            }
            return dp;
        }
    }

    public interface OnDeviceProfileChangeListener {
        void onDeviceProfileChanged(DeviceProfile dp);
    }

    @Deprecated(since = "move")
    public SizeSpacingConfig mWidgetSizeConfig;

    @Deprecated(since = "move")
    public void updateAreaWidgetConfigIfNeed(int cellWidthPx, int cellHeightPx, int cellRow,
                                             int cellCol, boolean isForceUpdate) {
        // On tablets with the new layout, a grid whose total width exceeds its total height while
        // having fewer columns than rows is refused and logged, even if the update is forced.
        if (AppFeatureUtils.isTablet() && cellWidthPx * cellCol > cellHeightPx * cellRow &&
                cellCol < cellRow && FeatureOption.isSupportNewTabletLayout()) {
            LogUtils.toFile(TAG, "updateAreaWidgetConfigIfNeed: invalid return , " +
                    "col = " + cellCol + ", row = " + cellRow + ", mWidgetSizeConfig = "
                    + mWidgetSizeConfig + ", cellHeight = " + cellHeightPx + ", cellWidth = " +
                    cellWidthPx + ", caller = " + Debug.getCallers(10), true);
            return;
        }
        boolean isTextFreeMode = config().isTextFreeMode();
        boolean isWordlessOpened = WordlessDesktopHelper.isOpened();
        // A rebuild is needed when forced, when there is no config yet, or when the cell size,
        // grid size, text-free mode or wordless state differs from what was recorded. Example: the
        // same 200 × 220 cells on a 4 × 6 grid with unchanged modes return early.
        boolean needUpdate = isForceUpdate ||
                mWidgetSizeConfig == null ||
                mWidgetSizeConfig.mCellHeight != cellHeightPx ||
                mWidgetSizeConfig.mCellWidth != cellWidthPx ||
                mWidgetSizeConfig.getCellRow() != cellRow ||
                mWidgetSizeConfig.getCellCol() != cellCol ||
                mWidgetConfigTextFree == null ||
                mWidgetConfigTextFree != isTextFreeMode ||
                mWidgetConfigWordlessOpened == null ||
                mWidgetConfigWordlessOpened != isWordlessOpened;
        // A stale tablet config overrides the arguments with the current cell size and grid and
        // forces a rebuild.
        if (isWidgetSizeConfigStaleAgainstConfig()) {
            Point cellSize = cellLayout().getCellSize();
            cellWidthPx = cellSize.x;
            cellHeightPx = cellSize.y;
            cellCol = config().getNumColumns();
            cellRow = config().getNumRows();
            needUpdate = true;
        }
        if (!needUpdate) {
            return;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "updateAreaWidgetConfigIfNeed: " +
                    "isForceUpdate = " + isForceUpdate + ", col = " + cellCol + ", row = " + cellRow +
                    ", mWidgetSizeConfig = " + mWidgetSizeConfig + ", cellHeight = " + cellHeightPx +
                    ", cellWidth = " + cellWidthPx +
                    ", textFreeModeChanged = " + (mWidgetConfigTextFree != null && mWidgetConfigTextFree != isTextFreeMode) +
                    ", wordlessOpenedChanged = " + (mWidgetConfigWordlessOpened != null && mWidgetConfigWordlessOpened != isWordlessOpened) +
                    ", caller = " + Debug.getCallers(10));
        }

        // The context is held weakly, so the config does not keep it reachable.
        WeakReference<Context> context = new WeakReference<>(config().getDeviceProfileContext());
        mWidgetSizeConfig = new SizeSpacingConfig(context, this,
                cellWidthPx, cellHeightPx, icon(),
                config(), cellRow, cellCol, appWidgetScale);
        // The modes are recorded only after a rebuild, so the next call compares against the state
        // this config was built with.
        mWidgetConfigTextFree = isTextFreeMode;
        mWidgetConfigWordlessOpened = isWordlessOpened;

        // The area icon param receives the new config before the change callback runs.
        mAreaIconParam.setAreaIconSizeConfig(mWidgetSizeConfig);

        if (mOnWidgetSizeConfigChanged != null) {
            mOnWidgetSizeConfigChanged.run();
        }
    }

    /** System window insets rect; OplusDeviceProfile keeps the real value. */
    public Rect getSystemWindowRect() {
        // Returns a new empty Rect on each call.
        return new Rect();
    }

    /** Taskbar vertical offset; OplusDeviceProfile computes it. */
    public int getTaskbarOffsetY() {
        // Always 0 here.
        return 0;
    }
}
