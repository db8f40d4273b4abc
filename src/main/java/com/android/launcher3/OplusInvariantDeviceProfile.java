/*
 * Extends the launcher's invariant device profile with extra grid, padding, indicator, hotseat and
 * folder measurements read from display-option XML attributes, and builds the device profiles for
 * each supported window bound. On fold screens and seamless-rotation tablets those profiles are
 * cached. Grid setup goes through the overridden hooks. injectPreInitGridExt settles columns and
 * rows from simple mode or saved layout settings. initGridIntercept returns the existing grid name
 * when nothing relevant changed. initGridExt copies the display option's values into public fields
 * and rebuilds supportedProfiles. initGridEnd adjusts the hotseat count and hands the taskbar
 * refresh to the main executor. OplusDisplayOption holds the XML values and is combined in place
 * through add and multiply, with FolderDisplayOption as its nested folder part. Change flags given
 * to setCurrentGrid wait in a field until the next injectOnConfigChanged call merges them.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;

import androidx.compose.ui.graphics.colorspace.ModuleDebugLog;
import androidx.fragment.app.BuilderLogHelpers;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.util.AnimSpeedLogHelper;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.CacheUtils;
import com.android.common.util.ErrorLogHelper;
import com.android.common.util.FontManager;
import com.android.common.util.GenericUtils;
import com.android.common.util.IntArrayLogHelper;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.launcher.DefaultWorkspaceHelper;
import com.android.launcher.LauncherSimpleModeHelper;
import com.android.launcher.UiConfig;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.provider.OplusSysUINavigationModeMonitor;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.togglebar.LayoutSettingsHelper;
import com.android.launcher3.allapps.TabletDrawerNewLayoutConfig;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.hotseat.expand.ExpandConfig;
import com.android.launcher3.hotseat.subscribe.SubscribeDataManager;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.systemui.shared.system.PackageManagerWrapper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.android.common.util.OplusLruCache;
import com.oplus.basecommon.util.WindowBounds;
import com.oplus.launcher.overlay.RROverlayManager;
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The public layout fields are assigned in injectInitGridForCustomAttr, and only when the selected
 * display option is an OplusDisplayOption; otherwise they keep whatever values they held before.
 */
public class OplusInvariantDeviceProfile extends InvariantDeviceProfile {
    private static final String BOOTREG_PACKAGE_NAME = "com.coloros.bootreg";
    /**
     * The change flags are single distinct bits (8, 16 and 32), so they can be OR-ed together and
     * merged with pending flags in injectOnConfigChanged.
     */
    public static final int CHANGE_FLAG_COLUMNS_OR_ROWS = 32;
    public static final int CHANGE_FLAG_MANUAL = 8;
    public static final int CHANGE_FLAG_TO_FIRST_PAGE = 16;
    /**
     * Number of DisplayController.Info keys mProfileCache keeps; each entry holds the complete
     * profile list built for one display state.
     */
    public static final int DEVICE_PROFILE_CACHE_SIZE = 6;
    public static final String GENERAL_GRID_OPTION_NAME = "General";
    private static final String LAUNCHER_PACKAGE_NAME = "com.android.launcher";
    private static final int NUM_ALL_APP_COLUMNS_FOUR = 4;
    private static final int NUM_BIG_SIMPLE_FOLDER_ROW = 3;
    private static final int NUM_SIMPLE_FOLDER_COLUMN = 3;
    private static final int NUM_SIMPLE_FOLDER_ROW = 4;
    private static final int NUM_TWO_LINE_DEFAULT_TEXT_HEIGHT = 26;
    private static final String SETUPWIZARD_PACKAGE_NAME = "com.google.android.setupwizard";
    public static final String SIMPLE_GRID_OPTION_NAME = "Simple";
    public static final String TAG = "OplusInvariantDeviceProfile";
    public float allAppsCellHeightDp;
    public float cellLayoutPadding;
    public int currentStandardModeNumHotseatIcons;
    public FolderDisplayOption folderDisplayOption;
    public float gridCellPadding;
    /**
     * Name of the grid option last applied by injectInitGridForCustomAttr; initGridIntercept
     * compares a requested grid name against it during a simple-mode switch.
     */
    public String gridName;
    public float hotseatHeightDp;
    public float hotseatPaddingBottomDp;
    public float hotseatPaddingTopDp;
    public float iconDrawablePaddingPx;
    public float iconTextHeightDp;
    public int indicatorHeightPx;
    public int indicatorNumberTextSizePx;
    public int indicatorSpacingPx;
    public int indicatorWidthPx;
    /**
     * Display info from the last injectInitGridForCustomAttr call; initGridIntercept compares new
     * display info against this value, by equalsForSimpleModeSwitch or by hash code.
     */
    public DisplayController.Info info;
    public float landscapeIconDrawablePaddingPx;
    public int mBottomSearchWidgetBottomMarginPx;
    public float mCellLayoutHeightDp;
    public int mFastScrollerWidth;
    public int mHotseatMarginBottomGesturePx;
    public int mHotseatMarginBottomNavigationBarPx;
    public int mIndicatorMarginBottomPx;
    private OplusSysUINavigationModeMonitor mNavModeMonitor;
    public float mOldWorkspacePaddingLRDp;
    /**
     * Created lazily in getDeviceProfiles, and only on fold screens or tablets with seamless
     * rotation; elsewhere it stays null, which turns caching off and makes clearDeviceProfileCache
     * do nothing.
     */
    private OplusLruCache<DisplayController.Info, List<DeviceProfile>> mProfileCache;
    public float mTaskbarAllAppsCellHeightDp;
    public int numFolderPreview;
    public int numTaskbarAllAppsColumns;
    public int systemShortcutItemHeight;
    public boolean textStyleBold = false;
    public int workspaceIconPaddingTopPx;
    public float workspacePaddingLRDp;
    public float workspacePaddingTop;
    public int mAdjustPaddingBottomForEnterMultiMode = 0;
    private ArrayList<DisplayOption> mAllDisplayOption = new ArrayList<>();
    /**
     * Flags stored by setCurrentGrid(Context, String, int); injectOnConfigChanged ORs them into
     * the next change set once and then resets this to 0.
     */
    private int mInitChangeFlags = 0;

    /**
     * Folder-specific dp measurements parsed from a nested folder-display-option XML element; like
     * the parent option it is combined through in-place add and multiply, so instances are mutated
     * rather than copied.
     */
    public static class FolderDisplayOption {
        public float folderChildIconPaddingTopDp;
        public float folderPageMarginLRDp;
        public float iconDrawablePaddingDp;
        public float landscapeFolderPageMarginLRDp;

        /**
         * Reads attributes only when the owning option is an OplusDisplayOption; for any other
         * option all four values stay 0. Missing attributes default to 0, except the icon drawable
         * padding, which falls back to the parent option's value, so a folder inherits that
         * padding unless its own element sets one.
         */
        public FolderDisplayOption(DisplayOption grid, Context context, AttributeSet attrs) {
            if (GenericUtils.isInstanceof(grid, OplusDisplayOption.class)) {
                OplusDisplayOption oplusGrid = (OplusDisplayOption) grid;
                TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProfileDisplayOption);
                this.folderPageMarginLRDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusFolderPageMarginLRDp, 0.0f);
                this.landscapeFolderPageMarginLRDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusLandscapeFolderPageMarginLRDp, 0.0f);
                this.iconDrawablePaddingDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusIconDrawablePaddingDp, OplusDisplayOption.getIconDrawablePaddingDp(oplusGrid));
                this.folderChildIconPaddingTopDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusFolderChildIconPaddingTopDp, 0.0f);
                // Every value has already been copied into fields, so the TypedArray can be
                // returned to the pool here.
                attributes.recycle();
            }
        }

        /**
         * Sums each field of another into this instance and returns this so calls can chain;
         * another must not be null, since its fields are read directly.
         */
        public FolderDisplayOption add(FolderDisplayOption another) {
            this.folderPageMarginLRDp += another.folderPageMarginLRDp;
            this.landscapeFolderPageMarginLRDp += another.landscapeFolderPageMarginLRDp;
            this.iconDrawablePaddingDp += another.iconDrawablePaddingDp;
            this.folderChildIconPaddingTopDp += another.folderChildIconPaddingTopDp;
            return this;
        }

        public FolderDisplayOption() {
        }

        /**
         * Scales all four measurements in place by one factor; for example a folderPageMarginLRDp
         * of 16 with scale 0.5 becomes 8.
         */
        private FolderDisplayOption multiply(float scale) {
            this.folderPageMarginLRDp *= scale;
            this.landscapeFolderPageMarginLRDp *= scale;
            this.iconDrawablePaddingDp *= scale;
            this.folderChildIconPaddingTopDp *= scale;
            return this;
        }

        /**
         * Static entry point to the private multiply, called from OplusDisplayOption.multiply; it
         * mutates the given folder and returns nothing.
         */
        public static void scaleFolder(FolderDisplayOption folder, float scale) {
            folder.multiply(scale);
        }

        @Override
        public String toString() {
            return "FolderDisplayOption{folderPageMarginLRDp=" + this.folderPageMarginLRDp + "lFolderPageMarginLRDp=" + this.landscapeFolderPageMarginLRDp + ", iconDrawablePaddingDp=" + this.iconDrawablePaddingDp + ", folderChildIconPaddingTopDp=" + this.folderChildIconPaddingTopDp + '}';
        }
    }

    public OplusInvariantDeviceProfile(Context context) {
        super(context);
    }

    public static void refreshAttachedGroupCard() {
        refreshAttachedGroupCardInternal();
    }

    /**
     * Static forwarder that setCurrentGridManual posts to the main executor; the shown path ends
     * in onConfigChanged(context).
     */
    public static void notifyConfigChangedManual(OplusInvariantDeviceProfile idp, Context context, String gridOptionName) {
        idp.notifyConfigChangedManualInternal(context, gridOptionName);
    }

    /**
     * Returns the device profiles for one display state, one per matching window bound, reusing
     * the cached list when mProfileCache has an entry for an equal displayInfo. A newly built list
     * is cached only if none of its profiles reports an invalid config, so a list with an invalid
     * profile is rebuilt on the next call instead of being served from the cache.
     */
    private List<DeviceProfile> getDeviceProfiles(Context context, DisplayController.Info displayInfo) {
        boolean isTableSupportSeamlessRotation = ScreenRotationHelper.isTableSupportSeamlessRotation();
        List<DeviceProfile> result = null;
        // The cache is created once, on first use, and only on fold screens or seamless-rotation
        // tablets; it is never created elsewhere.
        if (this.mProfileCache == null && (AppFeatureUtils.isFoldScreen() || isTableSupportSeamlessRotation)) {
            this.mProfileCache = new OplusLruCache<>(DEVICE_PROFILE_CACHE_SIZE);
        }
        OplusLruCache<DisplayController.Info, List<DeviceProfile>> profileCache = this.mProfileCache;
        if (profileCache != null) {
            result = profileCache.get(displayInfo);
        }
        if (result == null) {
            result = new ArrayList<>();
            boolean isLargeDisplay = ScreenUtils.hasLargeDisplayFeatures();
            // With seamless rotation the default home comes from the stack recents config;
            // otherwise it is the home activity reported by the package manager wrapper.
            ComponentName homeActivity = isTableSupportSeamlessRotation ? OplusStackRecentsConfig.getDefaultHome() : PackageManagerWrapper.getInstance().getHomeActivities(new ArrayList<>());
            boolean isKnownHome = false;
            // The packages named by LAUNCHER_PACKAGE_NAME, BOOTREG_PACKAGE_NAME and
            // SETUPWIZARD_PACKAGE_NAME count as known homes; only a non-null, unknown home on a
            // small display widens the set of bounds used below.
            if (homeActivity != null && (TextUtils.equals(homeActivity.getPackageName(), "com.android.launcher") || TextUtils.equals(homeActivity.getPackageName(), "com.coloros.bootreg") || TextUtils.equals(homeActivity.getPackageName(), "com.google.android.setupwizard"))) {
                isKnownHome = true;
            }
            AnimSpeedLogHelper.logWithFlags(new StringBuilder("getDeviceProfiles cache miss, create displayInfo : ").append(displayInfo).append(", defaultHome = ").append(homeActivity).append(", isLargeDisplay = "), isLargeDisplay, ", isTableSupportSeamlessRotation = ", isTableSupportSeamlessRotation, TAG);
            boolean hasHomeInvalidProfile = false;
            // Matching uses rotation parity: rotations 1 and 3 are odd and 0 and 2 are even. With
            // display rotation 1, a bound hinted 3 is built and bounds hinted 0 or 2 are skipped.
            for (WindowBounds bounds : displayInfo.supportedBounds) {
                // Build profiles for bounds matching the current rotation (or all bounds when another home app is
                // active on a small display); with seamless rotation a single profile is enough.
                if (((!isLargeDisplay && homeActivity != null && !isKnownHome) || ((displayInfo.rotation & 1) == (bounds.rotationHint & 1)))
                        && (!isTableSupportSeamlessRotation || result.isEmpty())) {
                    DeviceProfile deviceProfile = injectDeviceProfileBuilder(context, displayInfo, bounds).build();
                    // A single invalid profile marks the whole list, which keeps it out of the
                    // cache below.
                    hasHomeInvalidProfile |= deviceProfile.config().getInvalid();
                    LogUtils.d(TAG, "getDeviceProfiles create dp: " + deviceProfile);
                    result.add(deviceProfile);
                }
            }
            OplusLruCache<DisplayController.Info, List<DeviceProfile>> resultCache = this.mProfileCache;
            if (resultCache != null && !hasHomeInvalidProfile) {
                resultCache.put(displayInfo, result);
            } else {
                LogUtils.d(TAG, "getDeviceProfiles create dp end, but do not cache");
            }
        } else {
            LogUtils.d(TAG, "getDeviceProfiles cache hit");
        }
        return result;
    }

    public static void updateTaskbarDeviceProfile(OplusInvariantDeviceProfile idp, Context context) {
        idp.updateTaskbarDeviceProfileInternal(context);
    }

    /**
     * Only the Simple grid is ever refused, and only on large-display devices; every other name,
     * including null, returns true because the equals check fails first.
     */
    public static boolean injectCanUseGrid(String gridName) {
        boolean canUse = true;
        if (SIMPLE_GRID_OPTION_NAME.equals(gridName) && ScreenUtils.isLargeDisplayDevice()) {
            canUse = false;
        }
        if (!canUse && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "injectCanUseGrid, LargeDisplayDevice don't support simple grid");
        }
        return canUse;
    }

    /**
     * Scans the children of the display-option element the parser sits on and attaches a
     * FolderDisplayOption for each folder-display-option start tag; a later tag replaces an
     * earlier one. Nothing happens, and the parser does not move, for a null parser or an option
     * that is not an OplusDisplayOption.
     */
    public static void injectDisplayOptionAttr(Context context, XmlResourceParser parser, DisplayOption displayOption) throws IOException, XmlPullParserException {
        if (GenericUtils.isInstanceof(displayOption, OplusDisplayOption.class) && parser != null) {
            OplusDisplayOption oplusDisplayOption = (OplusDisplayOption) displayOption;
            int depth = parser.getDepth();
            while (true) {
                int type = parser.next();
                // Stops at the end tag whose depth is at or above the starting depth, which is the
                // tag closing the starting element, or at the end of the document, so sibling
                // elements after it are not consumed.
                if ((type == XmlPullParser.END_TAG && parser.getDepth() <= depth) || type == XmlPullParser.END_DOCUMENT) {
                    return;
                }
                if (type == XmlPullParser.START_TAG && "folder-display-option".equals(parser.getName())) {
                    // Xml.asAttributeSet views the parser's current tag, so the folder attributes
                    // must be read here, before the next parser.next() moves on.
                    oplusDisplayOption.setFolder(new FolderDisplayOption(oplusDisplayOption, context, Xml.asAttributeSet(parser)));
                }
            }
        }
    }

    /**
     * Pushes the current profile to the taskbar only when a taskbar context exists and holds a
     * different profile object; references are compared, so an equal but newly built profile still
     * triggers an update.
     */
    private void updateTaskbarDeviceProfileInternal(Context context) {
        TaskbarActivityContext taskbarActivityContext = TaskbarUtils.getTaskbarActivityContext();
        if (taskbarActivityContext != null) {
            DeviceProfile profile = getDeviceProfile(context);
            if (profile != null && profile != taskbarActivityContext.getDeviceProfile()) {
                taskbarActivityContext.updateDeviceProfile(profile);
            }
        }
    }

    /**
     * If a group card is attached, marks it to drop its kept resumed state, unbind and unsubscribe
     * when it is next detached; setCurrentGridManual posts this before the manual config change.
     */
    private static void refreshAttachedGroupCardInternal() {
        GroupCardView groupCard = GroupCardView.getAttachedInstance();
        if (groupCard != null) {
            groupCard.markKeepResumedStateOnDetach(false);
            groupCard.markUnbindViewMark(true);
            groupCard.markUnsubscribedOnDetach();
        }
    }

    private void notifyConfigChangedManualInternal(Context context, String gridOptionName) {
        onConfigChangedManual(context, gridOptionName);
    }

    private void onConfigChangedManual(Context context, String gridOptionName) {
        onConfigChanged(context);
    }

    /**
     * Empties every cached profile list so the next getDeviceProfiles call rebuilds it; any
     * exception from eviction is logged and swallowed, never rethrown to the caller.
     */
    public void clearDeviceProfileCache() {
        OplusLruCache<DisplayController.Info, List<DeviceProfile>> oplusLruCache = this.mProfileCache;
        if (oplusLruCache != null) {
            try {
                oplusLruCache.evictAll();
            } catch (Exception e) {
                ErrorLogHelper.logError("clearCache error, ", TAG, e);
            }
        }
    }

    /**
     * Chooses a profile from the current display size, oriented by the flag rather than by the
     * real rotation: for a 1080x2400 display, landscape asks getBestMatch for 2400 by 1080 and
     * portrait for 1080 by 2400, both with the current rotation.
     */
    public DeviceProfile getBestDeviceProfile(boolean isLandscape) {
        DisplayController.Info info = DisplayController.INSTANCE.get(LauncherApplication.getAppContext()).getInfo();
        int displayRotation = info.rotation;
        int largerSide = Math.max(info.currentSize.x, info.currentSize.y);
        int smallerSide = Math.min(info.currentSize.x, info.currentSize.y);
        if (isLandscape) {
            return getBestMatch(largerSide, smallerSide, displayRotation);
        }
        return getBestMatch(smallerSide, largerSide, displayRotation);
    }

    /**
     * Uses whether the display currently has a navigation bar, as reported by DisplayController.
     */
    public int getDockerNumShownHotseatIcons() {
        return getDockerNumShownHotseatIcons(DisplayController.hasNavigationBar());
    }

    /**
     * Starts from the column count, or 5 when the docker is capped at five. When the launcher
     * window is expanded on a fold screen it adds the expand slots plus one, and on taskbar
     * devices with subscriptions enabled the subscribe items plus one. For 4 columns, 3 expand
     * slots and 2 subscribe items that gives 4 + 3 + 1 + 2 + 1 = 11. Without a created Launcher
     * the base count is returned unexpanded.
     */
    public int getFoldScreenNumShownHotseatIcons() {
        int correctNumShownHotseatIcons = getNumColumns();
        if (FeatureOption.isDockerMax5()) {
            correctNumShownHotseatIcons = 5;
        }
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.toFile(TAG, "updateNumShownHotseatIcons launcher == null");
            return correctNumShownHotseatIcons;
        }
        // Expansion is judged from the launcher window's configuration bounds, not from the
        // display's current size.
        Rect bounds = launcher.getResources().getConfiguration().windowConfiguration.getBounds();
        boolean isFoldScreenExpanded = OplusFoldStateHelper.isFoldScreenExpandedFromDisplay(bounds);
        if (isFoldScreenExpanded) {
            int expandedNum = correctNumShownHotseatIcons + ExpandConfig.getExpandItemMaxCount() + 1;
            if (FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable()) {
                expandedNum += SubscribeDataManager.getSubscribeItemCount() + 1;
            }
            correctNumShownHotseatIcons = expandedNum;
        }
        LogUtils.toFile(TAG, "getFoldScreenNumShownHotseatIcons correctNumShownHotseatIcons = " + correctNumShownHotseatIcons + ", isFoldScreenExpanded = " + isFoldScreenExpanded + ", bounds = " + bounds);
        return correctNumShownHotseatIcons;
    }

    public int getHotSeatMaxIconNum() {
        return this.numShownHotseatIcons;
    }

    /**
     * Same as getBestDeviceProfile(true); isScreenSizeChanged still calls it.
     */
    @Deprecated
    public DeviceProfile getLandscapeProfile() {
        return getBestDeviceProfile(true);
    }

    @Deprecated
    public DeviceProfile getPortraitProfile() {
        return getBestDeviceProfile(false);
    }

    /**
     * Cell count of one workspace page; for example 4 columns by 6 rows gives 24.
     */
    public int getWorkspaceMaxIconNum() {
        int cellCountX = getNumColumns();
        return getNumRows() * cellCountX;
    }

    /**
     * Adds the shown hotseat icons to one page's cells: a 4 by 6 grid with 4 hotseat icons gives
     * 28.
     */
    public int getWorkspacePageAndHotSeatMaxIconNum() {
        int cellCount = this.numShownHotseatIcons;
        int cellCountX = getNumColumns();
        return cellCount + (getNumRows() * cellCountX);
    }

    /**
     * Updates the hotseat count directly, then hands the taskbar profile refresh to the main
     * executor.
     */
    @Override
    public void initGridEnd(Context context) {
        updateNumShownHotseatIcons();
        Executors.MAIN_EXECUTOR.execute(() -> updateTaskbarDeviceProfile(this, context));
    }

    @Override
    public void initGridExt(Context context, DisplayController.Info displayInfo, DisplayOption displayOption, int devType) {
        injectInitGrid(context, displayOption.grid);
        injectInitGridForCustomAttr(context, displayOption.grid, displayInfo, displayOption);
        initSupportedProfiles(context, displayInfo);
    }

    /**
     * Replaces supportedProfiles with the list for displayInfo, cached or new. It also recomputes
     * defaultWallpaperSize, starting from the current size and taking the largest height and the
     * largest scaled width over all supported bounds.
     */
    public void initSupportedProfiles(Context context, DisplayController.Info displayInfo) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "before create dp displayInfo : " + displayInfo);
        }
        List<DeviceProfile> profiles = getDeviceProfiles(context, displayInfo);
        this.supportedProfiles.clear();
        this.supportedProfiles.addAll(profiles);
        this.defaultWallpaperSize = new Point(displayInfo.currentSize);
        for (WindowBounds bounds : displayInfo.supportedBounds) {
            int smallSide = Math.min(bounds.bounds.width(), bounds.bounds.height());
            this.defaultWallpaperSize.y = Math.max(this.defaultWallpaperSize.y, bounds.bounds.height());
            // Bounds whose smaller side is under 720 dp use a fixed ratio of 2. A 1080-pixel small
            // side at 480 dpi is 360 dp, so a 1080-wide bound gives a wallpaper width of 2160.
            float wallpaperTravelToScreenWidthRatio = Utilities.dpiFromPx((float) smallSide, displayInfo.getDensityDpi()) < 720.0f ? 2.0f : wallpaperTravelToScreenWidthRatio(bounds.bounds.width(), bounds.bounds.height());
            this.defaultWallpaperSize.x = Math.max(this.defaultWallpaperSize.x, Math.round(((float) bounds.bounds.width()) * wallpaperTravelToScreenWidthRatio));
        }
    }

    /**
     * Two-panel layout is enabled only for TYPE_MULTI_DISPLAY, and each builder is tied to exactly
     * one window bound.
     */
    public DeviceProfile.Builder injectDeviceProfileBuilder(Context context, DisplayController.Info info, WindowBounds bounds) {
        return new DeviceProfile.Builder(context, this, info).setUseTwoPanels(this.deviceType == TYPE_MULTI_DISPLAY).setWindowBounds(bounds);
    }

    /**
     * Sets folder size and hotseat counts by mode, with simple mode checked first, then a docker
     * capped at five, then the default where the hotseat matches the column count.
     * numAllAppsColumns is set in every branch from the tablet drawer config, which is given the
     * grid's own value.
     */
    public void injectInitGrid(Context context, GridOption grid) {
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            // Simple mode uses a 3 by 3 folder and the grid's hotseat count for both the shown and
            // real-time counts.
            this.numFolderRows = 3;
            this.numFolderColumns = 3;
            int numHotseatIcons = grid.numHotseatIcons;
            this.numRealTimeShownHotseatIcons = numHotseatIcons;
            this.numShownHotseatIcons = numHotseatIcons;
        } else if (FeatureOption.isDockerMax5()) {
            this.numShownHotseatIcons = 5;
            this.numRealTimeShownHotseatIcons = 5;
        } else {
            // On small 3x4 tablets the folder becomes 3 rows by 4 columns only when
            // scapeByRotation returns 2; otherwise the folder size keeps whatever was set before.
            if (FeatureOption.isSmallTabDevice3X4()) {
                int rotate = ScreenUtils.scapeByRotation(context);
                if (rotate == 2) {
                    this.numFolderRows = 3;
                    this.numFolderColumns = 4;
                }
            }
            this.numShownHotseatIcons = getNumColumns();
            this.numRealTimeShownHotseatIcons = getNumColumns();
        }
        this.numAllAppsColumns = TabletDrawerNewLayoutConfig.getNumAllAppsColumns(context.getResources(), grid.numAllAppsColumns);
    }

    /**
     * Copies the selected display option into this object's public fields. Fields ending in Dp
     * keep dp values, while the Px fields and systemShortcutItemHeight are converted with the
     * display metrics, so at density 3.0 an indicator width of 6 dp becomes 18 px.
     */
    public void injectInitGridForCustomAttr(Context context, GridOption gridOption, DisplayController.Info displayInfo, DisplayOption displayOption) {
        this.info = displayInfo;
        this.gridName = gridOption.name;
        this.numFolderPreview = gridOption.numFolderPreview;
        this.mFastScrollerWidth = gridOption.fastScrollerWidth;
        this.numTaskbarAllAppsColumns = gridOption.numTaskbarAllAppsColumns;
        DisplayMetrics dm = displayInfo.metrics;
        if (GenericUtils.isInstanceof(displayOption, OplusDisplayOption.class)) {
            OplusDisplayOption oplusDisplayOption = (OplusDisplayOption) displayOption;
            this.gridCellPadding = OplusDisplayOption.getGridCellPadding(oplusDisplayOption);
            this.workspacePaddingLRDp = OplusDisplayOption.getWorkspacePaddingLRDp(oplusDisplayOption);
            this.mOldWorkspacePaddingLRDp = OplusDisplayOption.getOldWorkspacePaddingLRDp(oplusDisplayOption);
            this.workspacePaddingTop = OplusDisplayOption.getWorkspacePaddingTop(oplusDisplayOption);
            this.mCellLayoutHeightDp = OplusDisplayOption.getCellLayoutHeightDp(oplusDisplayOption);
            this.cellLayoutPadding = OplusDisplayOption.getCellLayoutPadding(oplusDisplayOption);
            this.hotseatPaddingTopDp = OplusDisplayOption.getHotseatPaddingTopDp(oplusDisplayOption);
            this.hotseatPaddingBottomDp = OplusDisplayOption.getHotseatPaddingBottomDp(oplusDisplayOption);
            this.landscapeIconDrawablePaddingPx = ResourceUtils.pxFromDp(OplusDisplayOption.getLandscapeIconDrawablePaddingDp(oplusDisplayOption), dm);
            this.iconDrawablePaddingPx = ResourceUtils.pxFromDp(OplusDisplayOption.getIconDrawablePaddingDp(oplusDisplayOption), dm);
            this.allAppsCellHeightDp = OplusDisplayOption.getAllAppsCellHeightDp(oplusDisplayOption);
            this.mTaskbarAllAppsCellHeightDp = OplusDisplayOption.getTaskbarAllAppsCellHeightDp(oplusDisplayOption);
            this.hotseatHeightDp = OplusDisplayOption.getHotseatHeightDp(oplusDisplayOption);
            this.indicatorWidthPx = ResourceUtils.pxFromDp(OplusDisplayOption.getIndicatorWidth(oplusDisplayOption), dm);
            this.indicatorHeightPx = ResourceUtils.pxFromDp(OplusDisplayOption.getIndicatorHeight(oplusDisplayOption), dm);
            this.indicatorSpacingPx = ResourceUtils.pxFromDp(OplusDisplayOption.getIndicatorSpacing(oplusDisplayOption), dm);
            this.indicatorNumberTextSizePx = ResourceUtils.pxFromDp(OplusDisplayOption.getIndicatorNumberTextSize(oplusDisplayOption), dm);
            this.mIndicatorMarginBottomPx = ResourceUtils.pxFromDp(OplusDisplayOption.getIndicatorMarginBottomDp(oplusDisplayOption), dm);
            this.mBottomSearchWidgetBottomMarginPx = ResourceUtils.pxFromDp(OplusDisplayOption.getBottomSearchWidgetBottomMarginDp(oplusDisplayOption), dm);
            this.textStyleBold = OplusDisplayOption.getTextStyleBold(oplusDisplayOption);
            this.systemShortcutItemHeight = ResourceUtils.pxFromDp(OplusDisplayOption.getSystemShortcutItemHeight(oplusDisplayOption), dm);
            // When the option's folder is null, an all-zero FolderDisplayOption is used, so
            // folderDisplayOption is non-null after this branch.
            this.folderDisplayOption = Objects.requireNonNullElseGet(oplusDisplayOption.folder, FolderDisplayOption::new);
            LogUtils.d(TAG, "folderDisplayOption: " + this.folderDisplayOption);
            this.workspaceIconPaddingTopPx = ResourceUtils.pxFromDp(OplusDisplayOption.getWorkspaceIconTopPaddingDp(oplusDisplayOption), dm);
            this.mHotseatMarginBottomGesturePx = ResourceUtils.pxFromDp(OplusDisplayOption.getHotseatMarginBottomGestureDp(oplusDisplayOption), dm);
            this.mHotseatMarginBottomNavigationBarPx = ResourceUtils.pxFromDp(OplusDisplayOption.getHotseatMarginBottomNavigationBarDp(oplusDisplayOption), dm);
            this.iconTextHeightDp = OplusDisplayOption.getIconTextHeightDp(oplusDisplayOption);
        }
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        // Partner overrides run only while neither the column nor the row count is saved in
        // launcher prefs; once either key exists they are skipped.
        if (!prefs.contains("layout_cellcount_x") && !prefs.contains("layout_cellcount_y")) {
            applyPartnerDeviceProfileOverrides(context, dm);
        }
        // A customizer layout replaces defaultLayoutId only when its resource id is positive; 0 or
        // a negative id keeps the current value.
        int xmlResource = DefaultWorkspaceHelper.getCustomizer().getWorkspaceXmlResId(context);
        if (xmlResource > 0) {
            this.defaultLayoutId = xmlResource;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Cols: " + getNumColumns() + ", Rows: " + getNumRows() + ", Icon size: " + Arrays.toString(this.iconSize));
        }
    }

    /**
     * Merges pending flags once: for changeFlags 1 with pending 8 | 32 the result is 41, and the
     * pending value is cleared, so later calls return their input unchanged.
     */
    public int injectOnConfigChanged(int changeFlags) {
        int initChangeFlags = this.mInitChangeFlags;
        if (initChangeFlags != 0) {
            changeFlags |= initChangeFlags;
            this.mInitChangeFlags = 0;
        }
        return changeFlags;
    }

    /**
     * Always returns false; the overload that takes flags is the one that inspects a value.
     */
    public boolean isNavigationModeChanged() {
        return false;
    }

    /**
     * Compares the real display size with the width of the best-matching profile for the current
     * orientation: in landscape the width must equal the long side, in portrait the short side.
     * Any mismatch counts as changed, so a 1080x2400 display in portrait whose portrait profile is
     * 1080 wide reports false.
     */
    public boolean isScreenSizeChanged(Context context) {
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        Point realSize = new Point();
        // getRealSize gives the full display size without subtracting system decorations, so it
        // matches whole-screen profile widths.
        display.getRealSize(realSize);
        int smallside = Math.min(realSize.x, realSize.y);
        int largeSide = Math.max(realSize.x, realSize.y);
        boolean screenChanged = true;
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            if (getLandscapeProfile().config().getWidthPx() == largeSide) {
                screenChanged = false;
            }
        } else if (getPortraitProfile().config().getWidthPx() == smallside) {
            screenChanged = false;
        }
        BuilderLogHelpers.logIntPair(smallside, largeSide, ", largeSide:", TAG, new StringBuilder("isScreenSizeChanged,").append(screenChanged).append(",landScape:").append(isLandscape).append(", smallside:"));
        return screenChanged;
    }

    /**
     * Stores changeFlags before switching grids so the next injectOnConfigChanged merges them; a
     * second call before that merge overwrites the earlier flags instead of combining them.
     */
    public void setCurrentGrid(Context context, String gridName, int changeFlags) {
        this.mInitChangeFlags = changeFlags;
        setCurrentGrid(context, gridName);
    }

    /**
     * The group-card refresh is posted even when context is null. The config change uses the
     * application context and the grid option name read now, at call time, so the posted task
     * keeps those values.
     */
    public void setCurrentGridManual(Context context) {
        Executors.MAIN_EXECUTOR.execute(() -> refreshAttachedGroupCard());
        if (context == null) {
            LogUtils.d(TAG, "setCurrentGridManual, context == null, return");
            return;
        }
        Context tempContext = context.getApplicationContext();
        String tempGridName = InvariantDeviceProfile.getGridOptionName();
        Executors.MAIN_EXECUTOR.execute(() -> notifyConfigChangedManual(this, tempContext, tempGridName));
    }

    @Override
    public String toString() {
        return "numRows = " + getNumRows() + ", numColumns = " + getNumColumns() + ", numFolderRows = " + this.numFolderRows + ", numFolderColumns = " + this.numFolderColumns + ", defaultLayoutId = " + this.defaultLayoutId + ", demoModeLayoutId = " + this.demoModeLayoutId + ", numAllAppsColumns = " + this.numAllAppsColumns + ", folderBorderSpace = " + this.folderBorderSpace + ", gridName = " + this.gridName + ", info = " + this.info;
    }

    /**
     * Only fold screens are affected; returns true only when the computed count differs from the
     * stored one and has replaced it.
     */
    public boolean updateFoldScreenNumShownHotseatIcons() {
        if (AppFeatureUtils.isFoldScreen()) {
            int foldScreenNum = getFoldScreenNumShownHotseatIcons();
            int oldNum = this.numShownHotseatIcons;
            if (oldNum != foldScreenNum) {
                this.numShownHotseatIcons = foldScreenNum;
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a created Launcher activity; without one it logs and leaves numShownHotseatIcons
     * unchanged. The count is replaced only when that launcher supports the expanded docker.
     */
    public void updateNumShownHotseatIcons() {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.toFile(TAG, "updateNumShownHotseatIcons launcher == null");
            return;
        }
        if (ScreenUtils.isSupportDockerExpandScreenByActivity(launcher)) {
            this.numShownHotseatIcons = getDockerNumShownHotseatIcons();
        }
        ModuleDebugLog.log(new StringBuilder("updateNumShownHotseatIcons updateHotseatNumsIfNeeded numShownHotseatIcons:"), this.numShownHotseatIcons, "Hotseat_expand", TAG);
    }

    /**
     * Fold screens get the expand slots plus 6, plus the subscribe items plus 1 when taskbar
     * subscriptions are on. Tablets get the navigation-bar or gesture maximum plus 2. Any other
     * device gets 0 and an error log. A fold screen with 3 expand slots and 2 subscribe items
     * gives 3 + 6 + 2 + 1 = 12.
     */
    public int getDockerNumShownHotseatIcons(boolean hasNavigationBar) {
        int count = 0;
        if (AppFeatureUtils.isFoldScreen()) {
            count = ExpandConfig.getExpandItemMaxCount(hasNavigationBar) + 6;
            if (FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable()) {
                count += SubscribeDataManager.getSubscribeItemCount() + 1;
            }
        } else if (AppFeatureUtils.isTablet()) {
            count = hasNavigationBar ? ExpandConfig.getTabletHotseatIconMaxCountNavibar() : ExpandConfig.getTabletHotseatIconMaxCountGes();
            count += 2;
        } else if (LogUtils.isLoggableError()) {
            LogUtils.e(TAG, "ERROR: current device does not support docker");
        }
        return count;
    }

    /**
     * Tests only bit value 16 of flags; all other bits are ignored.
     */
    public boolean isNavigationModeChanged(int flags) {
        if ((flags & 16) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public String initGridIntercept(boolean forceReload, String newGridName, DisplayController.Info info, int deviceType) {
        boolean supportedProfilesNotEmpty = false;
        if (LauncherSimpleModeHelper.getInstance().isSimpleModeSwitching()) {
            supportedProfilesNotEmpty = !this.supportedProfiles.isEmpty();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initGrid supportedProfiles.isNotEmpty:", Boolean.valueOf(supportedProfilesNotEmpty), ", gridName:", this.gridName, "->", newGridName, "\noldInfo:", this.info, "\nnewInfo:", info);
            }
            // The && order checks that supportedProfiles is non-empty before get(0) is reached.
            if (supportedProfilesNotEmpty && newGridName.equals(this.gridName) && info.equalsForSimpleModeSwitch(this.info) && !LauncherIconConfig.getInstance().isIconSizeChange(this.supportedProfiles.get(0))) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "initGrid return, when displayInfo no change when simpleModeSwitching!");
                }
                return this.gridName;
            }
        } else {
            InvariantDeviceProfile lastInvariantDeviceProfile = CacheUtils.getLastInvariantDeviceProfile();
            OplusInvariantDeviceProfile oplusIdp = lastInvariantDeviceProfile instanceof OplusInvariantDeviceProfile ? (OplusInvariantDeviceProfile) lastInvariantDeviceProfile : null;
            if (oplusIdp != null && !oplusIdp.supportedProfiles.isEmpty()) {
                supportedProfilesNotEmpty = true;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initGrid supportedProfiles.isNotEmpty:", Boolean.valueOf(supportedProfilesNotEmpty), ", forceInit:", Boolean.valueOf(forceReload), ", oldOplusIdp is null:", Boolean.valueOf(oplusIdp == null), ", gridName:", this.gridName, "->", newGridName, ", deviceType:", Integer.valueOf(this.deviceType), "->", Integer.valueOf(deviceType), "\noldInfo:", this.info, "\nnewInfo:", info);
            }
            // supportedProfilesNotEmpty is true only when oplusIdp is non-null, so its fields are
            // read only then; here the display info is compared by hash code, unlike
            // equalsForSimpleModeSwitch above.
            if (!forceReload && supportedProfilesNotEmpty && newGridName.equals(oplusIdp.gridName) && deviceType == oplusIdp.deviceType && info.hashCode() == oplusIdp.info.hashCode()) {
                if (!LauncherIconConfig.getInstance().isIconSizeChange(oplusIdp.supportedProfiles.get(0))) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "initGrid return, when displayInfo no change!");
                    }
                    return oplusIdp.gridName;
                }
            }
        }
        return null;
    }

    public OplusInvariantDeviceProfile(Context context, String gridName) {
        super(context, gridName);
    }

    @Override
    public void injectPreInitGridExt(Context context, GridOption gridOption) {
        if (context == null || gridOption == null) {
            return;
        }
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            setColumnsAndRows(gridOption.numColumns, gridOption.numRows);
            LayoutSettingsHelper.saveLayoutXY(context, getNumColumns(), getNumRows());
        } else {
            if (!LayoutUpgradeSwitchManager.isRemoveLayoutSettings() || ScreenUtils.isLargeDisplayDevice() || FeatureOption.isRLMDevice() || RestoreStateHelper.isLayoutLoadFromRestore()) {
                int[] layout = UiConfig.getCurrentLayoutSettings(context);
                IntArrayLogHelper.logArray(layout, new StringBuilder("initGridOption -- layout = "), TAG);
                // The layout array holds columns at index 0 and rows at index 1.
                setColumnsAndRows(layout[0], layout[1]);
            }
        }
        // UiConfig receives the final counts whichever branch ran, including when neither branch
        // changed them.
        UiConfig.setColsAndRows(getNumColumns(), getNumRows());
    }

    public OplusInvariantDeviceProfile(Context context, Display display) {
        super(context, display);
    }

    public OplusInvariantDeviceProfile() {
    }

    /**
     * Display option carrying the extra dp measurements read from XML; outside this class the
     * private values are read through the static getters, and they change through initOplusAttrs,
     * add and multiply.
     */
    public static final class OplusDisplayOption extends DisplayOption {
        public FolderDisplayOption folder;
        private float allAppsCellHeightDp;
        private float cellLayoutPadding;
        private float gridCellPadding;
        private float hotseatHeightDp;
        private float hotseatPaddingBottomDp;
        private float hotseatPaddingTopDp;
        private float iconDrawablePaddingDp;
        private float iconTextHeightDp;
        private float indicatorHeight;
        private float indicatorNumberTextSize;
        private float indicatorSpacing;
        private float indicatorWidth;
        private float landscapeIconDrawablePaddingDp;
        private float mBottomSearchWidgetBottomMarginDp;
        private float mCellLayoutHeightDp;
        private float mHotseatMarginBottomGestureDp;
        private float mHotseatMarginBottomNavigationBarDp;
        private float mIndicatorMarginBottomDp;
        private float mOldWorkspacePaddingLRDp;
        private float mTaskbarAllAppsCellHeightDp;
        private float systemShortcutItemHeight;
        private boolean textStyleBold = false;
        private float workspaceIconTopPaddingDp;
        private float workspacePaddingLRDp;
        private float workspacePaddingTop;

        /**
         * Starts with no grid and an all-zero folder option.
         */
        public OplusDisplayOption() {
            this((GridOption) null);
        }

        public static float getAllAppsCellHeightDp(OplusDisplayOption option) {
            return option.allAppsCellHeightDp;
        }

        public static float getCellLayoutHeightDp(OplusDisplayOption option) {
            return option.mCellLayoutHeightDp;
        }

        public static float getCellLayoutPadding(OplusDisplayOption option) {
            return option.cellLayoutPadding;
        }

        public static float getGridCellPadding(OplusDisplayOption option) {
            return option.gridCellPadding;
        }

        public static float getHotseatHeightDp(OplusDisplayOption option) {
            return option.hotseatHeightDp;
        }

        public static float getHotseatPaddingBottomDp(OplusDisplayOption option) {
            return option.hotseatPaddingBottomDp;
        }

        public static float getHotseatPaddingTopDp(OplusDisplayOption option) {
            return option.hotseatPaddingTopDp;
        }

        public static float getIconDrawablePaddingDp(OplusDisplayOption option) {
            return option.iconDrawablePaddingDp;
        }

        public static float getIndicatorHeight(OplusDisplayOption option) {
            return option.indicatorHeight;
        }

        public static float getIndicatorNumberTextSize(OplusDisplayOption option) {
            return option.indicatorNumberTextSize;
        }

        public static float getIndicatorSpacing(OplusDisplayOption option) {
            return option.indicatorSpacing;
        }

        public static float getIndicatorWidth(OplusDisplayOption option) {
            return option.indicatorWidth;
        }

        public static float getLandscapeIconDrawablePaddingDp(OplusDisplayOption option) {
            return option.landscapeIconDrawablePaddingDp;
        }

        public static float getOldWorkspacePaddingLRDp(OplusDisplayOption option) {
            return option.mOldWorkspacePaddingLRDp;
        }

        public static float getSystemShortcutItemHeight(OplusDisplayOption option) {
            return option.systemShortcutItemHeight;
        }

        public static boolean getTextStyleBold(OplusDisplayOption option) {
            return option.textStyleBold;
        }

        public static float getTaskbarAllAppsCellHeightDp(OplusDisplayOption option) {
            return option.mTaskbarAllAppsCellHeightDp;
        }

        public static float getWorkspacePaddingLRDp(OplusDisplayOption option) {
            return option.workspacePaddingLRDp;
        }

        public static float getWorkspacePaddingTop(OplusDisplayOption option) {
            return option.workspacePaddingTop;
        }

        public static float getBottomSearchWidgetBottomMarginDp(OplusDisplayOption option) {
            return option.mBottomSearchWidgetBottomMarginDp;
        }

        public static float getHotseatMarginBottomGestureDp(OplusDisplayOption option) {
            return option.mHotseatMarginBottomGestureDp;
        }

        public static float getHotseatMarginBottomNavigationBarDp(OplusDisplayOption option) {
            return option.mHotseatMarginBottomNavigationBarDp;
        }

        public static float getIconTextHeightDp(OplusDisplayOption option) {
            return option.iconTextHeightDp;
        }

        public static float getIndicatorMarginBottomDp(OplusDisplayOption option) {
            return option.mIndicatorMarginBottomDp;
        }

        public static float getWorkspaceIconTopPaddingDp(OplusDisplayOption option) {
            return option.workspaceIconTopPaddingDp;
        }

        @Override
        public DisplayOption add(DisplayOption another) {
            if (!GenericUtils.isInstanceof(another, OplusDisplayOption.class)) {
                return super.add(another);
            }
            OplusDisplayOption oplusAnother = (OplusDisplayOption) another;
            this.gridCellPadding += oplusAnother.gridCellPadding;
            this.workspacePaddingLRDp += oplusAnother.workspacePaddingLRDp;
            this.mOldWorkspacePaddingLRDp += oplusAnother.mOldWorkspacePaddingLRDp;
            this.workspacePaddingTop += oplusAnother.workspacePaddingTop;
            this.mCellLayoutHeightDp += oplusAnother.mCellLayoutHeightDp;
            this.cellLayoutPadding += oplusAnother.cellLayoutPadding;
            this.iconDrawablePaddingDp += oplusAnother.iconDrawablePaddingDp;
            this.hotseatPaddingTopDp += oplusAnother.hotseatPaddingTopDp;
            this.hotseatPaddingBottomDp += oplusAnother.hotseatPaddingBottomDp;
            this.hotseatHeightDp += oplusAnother.hotseatHeightDp;
            this.allAppsCellHeightDp += oplusAnother.allAppsCellHeightDp;
            this.mTaskbarAllAppsCellHeightDp += oplusAnother.mTaskbarAllAppsCellHeightDp;
            this.landscapeIconDrawablePaddingDp += oplusAnother.landscapeIconDrawablePaddingDp;
            this.indicatorWidth += oplusAnother.indicatorWidth;
            this.indicatorHeight += oplusAnother.indicatorHeight;
            this.indicatorSpacing += oplusAnother.indicatorSpacing;
            this.indicatorNumberTextSize += oplusAnother.indicatorNumberTextSize;
            this.mIndicatorMarginBottomDp += oplusAnother.mIndicatorMarginBottomDp;
            this.mBottomSearchWidgetBottomMarginDp += oplusAnother.mBottomSearchWidgetBottomMarginDp;
            this.textStyleBold = oplusAnother.textStyleBold;
            this.systemShortcutItemHeight += oplusAnother.systemShortcutItemHeight;
            this.workspaceIconTopPaddingDp += oplusAnother.workspaceIconTopPaddingDp;
            this.mHotseatMarginBottomNavigationBarDp += oplusAnother.mHotseatMarginBottomNavigationBarDp;
            this.mHotseatMarginBottomGestureDp += oplusAnother.mHotseatMarginBottomGestureDp;
            this.iconTextHeightDp += oplusAnother.iconTextHeightDp;
            FolderDisplayOption folderDisplayOption = this.folder;
            if (folderDisplayOption != null) {
                folderDisplayOption.add(oplusAnother.folder);
            }
            return super.add(another);
        }

        public FolderDisplayOption getFolder() {
            return this.folder;
        }

        /**
         * Reads every extra attribute from the display-option element. The folder option is reset
         * to all zeros here and can be replaced afterwards through setFolder.
         */
        public void initOplusAttrs(Context context, AttributeSet attrs) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.toFile(OplusInvariantDeviceProfile.TAG, "initOplusAttrs enable =" + RROverlayManager.checkAvailableWithContext(context) + ", context = " + context);
            }
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProfileDisplayOption);
            this.folder = new FolderDisplayOption();
            MainThreadInitializedObject<FontManager> mainThreadInitializedObject = FontManager.INSTANCE;
            // Workspace text size comes from the font manager rather than XML, and the all-apps
            // text size falls back to it when its attribute is missing; only index 0 of each array
            // is set.
            this.textSizes[0] = mainThreadInitializedObject.get(context).getAdaptedTextSizePx();
            float[] allAppsTextSizes = this.allAppsIconTextSizes;
            allAppsTextSizes[0] = attributes.getFloat(R.styleable.ProfileDisplayOption_allAppsIconTextSize, this.textSizes[0]);
            this.gridCellPadding = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusGridCellPaddingDp, 0.0f);
            // Tablets not using the new layout take the old left-padding attribute, and every
            // other device takes the current one; mOldWorkspacePaddingLRDp always keeps the old
            // value.
            this.workspacePaddingLRDp = AppFeatureUtils.isTablet() && !LauncherModeManager.getInstance().isUseNewLayoutForTablet() ? attributes.getFloat(R.styleable.ProfileDisplayOption_oplusOldWorkspacePaddingLeftDp, 0.0f) : attributes.getFloat(R.styleable.ProfileDisplayOption_oplusWorkspacePaddingLeftDp, 0.0f);
            this.mOldWorkspacePaddingLRDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusOldWorkspacePaddingLeftDp, 0.0f);
            this.workspacePaddingTop = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusWorkspacePaddingTopDp, 0.0f);
            this.mCellLayoutHeightDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusCellLayoutHeightDp, 0.0f);
            this.cellLayoutPadding = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusCellLayoutPaddingDp, 0.0f);
            this.iconDrawablePaddingDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusIconDrawablePaddingDp, 0.0f);
            this.hotseatPaddingTopDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusHotseatPaddingTopDp, 0.0f);
            this.hotseatPaddingBottomDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusHotseatPaddingBottomDp, 0.0f);
            this.hotseatHeightDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusHotseatHeightDp, 0.0f);
            this.allAppsCellHeightDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusAllAppsCellHeightDp, 0.0f);
            float allAppsCellHeight = this.allAppsCellHeightDp;
            // The taskbar cell height falls back to the all-apps cell height read just above, so
            // these two reads must stay in this order.
            this.mTaskbarAllAppsCellHeightDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusTaskbarAllAppsCellHeightDp, allAppsCellHeight);
            this.indicatorWidth = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusIndicatorWidthDp, 0.0f);
            this.indicatorHeight = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusIndicatorHeightDp, 0.0f);
            this.indicatorSpacing = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusIndicatorSpacingDp, 0.0f);
            // Indicator number text size defaults to 5 dp rather than 0 when the attribute is
            // missing.
            this.indicatorNumberTextSize = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusIndicatorNumberTextSizeDp, 5.0f);
            this.mIndicatorMarginBottomDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusIndicatorMarginBottomDp, 0.0f);
            this.mBottomSearchWidgetBottomMarginDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusBottomSearchWidgetBottomMargin, 0.0f);
            this.textStyleBold = attributes.getBoolean(R.styleable.ProfileDisplayOption_oplusTextStyleBold, false);
            this.systemShortcutItemHeight = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusSystemShortcutHeightDp, 0.0f);
            // Landscape padding falls back to the iconDrawablePaddingDp read above; the big-simple
            // override below changes only iconDrawablePaddingDp, not this value.
            this.landscapeIconDrawablePaddingDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusLandscapeIconDrawablePaddingDp, this.iconDrawablePaddingDp);
            this.workspaceIconTopPaddingDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusWorkspaceIconPaddingTopDp, 0.0f);
            this.mHotseatMarginBottomGestureDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusHotseatMarginBottomGestureDp, 0.0f);
            this.mHotseatMarginBottomNavigationBarDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusHotseatMarginBottomNavigationBarDp, 0.0f);
            this.iconTextHeightDp = attributes.getFloat(R.styleable.ProfileDisplayOption_oplusIconTextHeightDp, 0.0f);
            AppFeatureUtils appFeatureUtils = AppFeatureUtils.INSTANCE;
            // Big simple mode on the Simple grid replaces the XML icon size, drawable padding and
            // hotseat height with integer resources.
            if (appFeatureUtils.isBigSimpleModeSupport() && this.grid.name.equals(OplusInvariantDeviceProfile.SIMPLE_GRID_OPTION_NAME)) {
                this.iconSizes[0] = context.getResources().getInteger(R.integer.big_simple_icon_image_size);
                this.iconDrawablePaddingDp = (float) context.getResources().getInteger(R.integer.big_simple_icon_drawable_padding_dp);
                this.hotseatHeightDp = (float) context.getResources().getInteger(R.integer.big_simple_hotseat_height_dp);
            }
            if (appFeatureUtils.isAppNameShowInTwoLines()) {
                // A configured two-line text height of -1 is replaced by 26 dp, the same value as
                // NUM_TWO_LINE_DEFAULT_TEXT_HEIGHT; any other configured value is used as is.
                if (appFeatureUtils.getTwoLinesAllShowTextHeightDp() == -1) {
                    this.iconTextHeightDp = 26.0f;
                } else {
                    this.iconTextHeightDp = (float) appFeatureUtils.getTwoLinesAllShowTextHeightDp();
                }
            }
            // The font manager's text scale is updated last, after all text-related values have
            // been read.
            mainThreadInitializedObject.get(context).updateLauncherTextScale(context);
        }

        @Override
        public DisplayOption multiply(float scale) {
            this.gridCellPadding *= scale;
            this.workspacePaddingLRDp *= scale;
            this.mOldWorkspacePaddingLRDp *= scale;
            this.workspacePaddingTop *= scale;
            this.mCellLayoutHeightDp *= scale;
            this.cellLayoutPadding *= scale;
            this.iconDrawablePaddingDp *= scale;
            this.hotseatPaddingTopDp *= scale;
            this.hotseatPaddingBottomDp *= scale;
            this.hotseatHeightDp *= scale;
            this.allAppsCellHeightDp *= scale;
            this.mTaskbarAllAppsCellHeightDp *= scale;
            this.landscapeIconDrawablePaddingDp *= scale;
            this.indicatorWidth *= scale;
            this.indicatorHeight *= scale;
            this.indicatorSpacing *= scale;
            this.indicatorNumberTextSize *= scale;
            this.mIndicatorMarginBottomDp *= scale;
            this.mBottomSearchWidgetBottomMarginDp *= scale;
            this.workspaceIconTopPaddingDp *= scale;
            this.mHotseatMarginBottomNavigationBarDp *= scale;
            this.mHotseatMarginBottomGestureDp *= scale;
            this.iconTextHeightDp *= scale;
            this.systemShortcutItemHeight *= scale;
            FolderDisplayOption folderDisplayOption = this.folder;
            if (folderDisplayOption != null) {
                FolderDisplayOption.scaleFolder(folderDisplayOption, scale);
            }
            return super.multiply(scale);
        }

        public void setFolder(FolderDisplayOption folder) {
            this.folder = folder;
        }

        /**
         * The folder starts as an all-zero option, so folder is non-null from construction.
         */
        public OplusDisplayOption(GridOption grid) {
            super(grid);
            this.folder = new FolderDisplayOption();
        }

        /**
         * The base constructor reads the standard attributes first; initOplusAttrs then reads
         * grid, textSizes and iconSizes, so it must run after super.
         */
        public OplusDisplayOption(GridOption grid, Context context, AttributeSet attrs) {
            super(grid, context, attrs);
            initOplusAttrs(context, attrs);
        }
    }
}
