/*
 * Keeps the launcher's screen-rotation state and sends tablet layout-switching work to helper
 * objects, so that items can hold one position for landscape and another for portrait. A lazily
 * created singleton owns four collaborators, and each one is given this helper when it is built.
 * Most public methods first check isSupportSwitchLayoutWhenRotation. When that gate is off, they
 * return a neutral value (true, false, null, an empty list or the input unchanged) instead of
 * delegating. Volatile fields hold the current display rotation and the rotation or animation
 * flags, which other code sets through the setters. setRotationChangedOnStop records a rotation
 * that happened while the activity was stopped, and handleRotationScreenIfNeeded later acts on
 * that record and resets it.
 */
package com.android.launcher.rotation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Debug;
import android.view.Surface;

import com.android.common.LauncherApplication;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.PlatformLevelUtils;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.rotation.load.RotationLoadConverter;
import com.android.launcher.rotation.load.RotationLoadLifecycle;
import com.android.launcher.rotation.save.RotationSaveConverter;
import com.android.launcher.rotation.utils.RotationDataUtils;
import com.android.launcher.rotation.utils.RotationLayoutUtils;
import com.android.launcher.rotation.utils.RotationOrientationUtils;
import com.android.launcher.rotation.utils.RotationWindowFlagUtils;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Pair;

/**
 * 处理屏幕旋转时相关逻辑
 */
public class ScreenRotationHelper {
    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = "LauncherRotation";
    public static final String IS_PAD_USE_OLD_ARRANGE_TYPE = "is_pad_use_vacancy_arrange_type";
    /**
     * Values for the layoutOrientation argument of recoverDesktop. Each one is compared against
     * the current stored rotation.
     */
    public static final int VERTICAL_SCREEN = 1;
    public static final int HORIZONTAL_SCREEN = 0;
    // 单例方便访问
    private static volatile ScreenRotationHelper sInstance;

    /**
     * These are created once in the private constructor and exposed through the getters. Each
     * receives this helper so it can reach the shared rotation state.
     */
    private final RotationLoadLifecycle mLoadLifecycle;
    private final RotationLoadConverter mLoadConverter;
    private final RotationSaveConverter mSaveConverter;
    private final RotationSwitchHandler mSwitchHandler;

    /**
     * Holds a Surface.ROTATION_* value that only setRotation writes. isHorizontalScreen and
     * isVerticalScreen classify this stored value, not the live display, so they stay at the
     * ROTATION_0 answer until setRotation is first called.
     */
    private volatile int mRotation = Surface.ROTATION_0;
    /**
     * Starts true. It becomes false through clear(), which clearItemInfoCacheIfNeeded calls, or
     * through setBootLauncher(false).
     */
    private volatile boolean mIsBootLauncher = true; // 启动后是否第一次加载屏幕
    /**
     * Gates isDuringConfigurationChangeWhenSeamlessRotation. When it is false, that method returns
     * false without asking the system.
     */
    private volatile boolean mIsDuringRotationScreen = false;
    private volatile boolean mIsDuringRotationFullAnim = false;
    private volatile boolean mIsDuringRotationSpringAnim = false;
    /**
     * Written by setRotationChangedOnStop and read by handleRotationScreenIfNeeded. The latter
     * always resets it to false after checking.
     */
    private volatile boolean mIsRotationChangedOnStop = false;

    /**
     * Tri-state cache of the arrange-type preference: -1 means not read yet, 0 means false and 1
     * means true.
     */
    private volatile int mUseOldArrangeType = -1;

    /**
     * 单例获取旋转转换Helper
     */
    public static ScreenRotationHelper getInstance() {
        // Double-checked locking. The volatile field ensures that a thread which sees a non-null
        // sInstance also sees its fully assigned final collaborators.
        if (sInstance == null) {
            synchronized (ScreenRotationHelper.class) {
                if (sInstance == null) {
                    sInstance = new ScreenRotationHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Collaborators are built in this order. When each collaborator's constructor runs, only the
     * fields assigned before it are non-null on this helper.
     */
    private ScreenRotationHelper() {
        mLoadLifecycle = new RotationLoadLifecycle(this);
        mLoadConverter = new RotationLoadConverter(this);
        mSaveConverter = new RotationSaveConverter(this);
        mSwitchHandler = new RotationSwitchHandler(this);
    }

    /**
     * 判断另一方向上此大小是否能放置
     * @return ResizeCheckResult 所给{@code spanX, spanY}大小的检查结果
     */
    public static RotationLayoutHandler.ResizeCheckResult checkResizeInOtherOrientation(CellLayout cellLayout,
                                                                  ItemInfo itemInfo, int spanX, int spanY) {
        // Forwards directly to RotationLayoutHandler with no feature gate or null check, unlike
        // most methods below.
        return RotationLayoutHandler.checkResizeInOtherOrientation(cellLayout, itemInfo, spanX, spanY);
    }

    /**
     * 判断另一方向上此处<code>cellX, cellY</code>是否能放置
     */
    public static RotationLayoutHandler.AddCheckResult checkAddInOtherOrientation(CellLayout cellLayout, ItemInfo itemInfo,
                                                            int cellX, int cellY, boolean isEmptyPosRequired) {
        return RotationLayoutHandler.checkAddInOtherOrientation(cellLayout, itemInfo, cellX, cellY,
                isEmptyPosRequired);
    }

    /**
     * 不带 queueItems 的 {@link #checkAddInOtherOrientationAndSetAnotherCellXY(CellLayout, List, List)}
     */
    public static boolean checkAddInOtherOrientationAndSetAnotherCellXY(CellLayout cellLayout,
                                                                        List<ItemInfo> itemInfoList) {
        // Passes null queueItems, so no extra pending items are considered when testing placement.
        return checkAddInOtherOrientationAndSetAnotherCellXY(cellLayout, null, itemInfoList);
    }

    /**
     * 检查<code>itemInfoList</code>在另一方向上是否可放置，并设置另一方向的位置
     * @param cellLayout 当前展示页
     * @param queueItems 计算目标位置是否可放置时一并考虑的元素，可空
     * @param itemInfoList 待计算的ItemInfo
     * @return 不支持切换布局时返回 {@code true}
     */
    public static boolean checkAddInOtherOrientationAndSetAnotherCellXY(CellLayout cellLayout, List<ItemInfo> queueItems, List<ItemInfo> itemInfoList) {
        // With the feature off, this reports true so callers treat the items as placeable.
        if (!isSupportSwitchLayoutWhenRotation()) {
            return true;
        }
        return RotationLayoutHandler.checkAddInOtherOrientationAndSetAnotherCellXY(cellLayout, queueItems, itemInfoList);
    }

    /**
     * 检查另一方向是否可放置，可放置时设置另一方向的位置
     */
    public static void checkAddInOtherOrientationAndSetAnotherCellXY(CellLayout cellLayout, ItemInfo itemInfo,
                                                                     int cellX, int cellY, boolean isEmptyPosRequired) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return;
        }
        // The check runs even if itemInfo is null. Its result is applied only to a non-null item.
        RotationLayoutHandler.AddCheckResult result = checkAddInOtherOrientation(cellLayout, itemInfo, cellX, cellY,
                isEmptyPosRequired);
        if (itemInfo != null) {
            int newCellX = result.newCellX;
            // A coordinate of -1 means no position was found. Both coordinates must be valid
            // before the other-orientation cell is stored. For example, a result of (2, -1) leaves
            // the item unchanged.
            if (newCellX != -1) {
                int newCellY = result.newCellY;
                if (newCellY != -1) {
                    itemInfo.setAnotherCellXY(newCellX, newCellY);
                }
            }
        }
    }

    /**
     * 检查并更新另一方向上的大小
     * @return 不支持切换布局或 cellLayout 为空时返回 notSupported
     */
    public static RotationLayoutHandler.ResizeCheckResult checkAndUpdateResizeInOtherOrientation(CellLayout cellLayout, ItemInfo itemInfo, int spanX, int spanY) {
        // Returns notSupported when the feature is off or there is no page, without consulting the
        // layout handler.
        if (!isSupportSwitchLayoutWhenRotation() || cellLayout == null) {
            return RotationLayoutHandler.ResizeCheckResult.notSupported();
        }
        return RotationLayoutHandler.checkAndUpdateResizeInOtherOrientation(cellLayout, itemInfo, spanX, spanY);
    }

    /**
     * 寻找另一方向上此页是否存在位置
     */
    public static boolean findVacantCellInOtherOrientationWithBuild(CellLayout cellLayout, int[] outVacantCell
            , int spanX, int spanY, ArrayList<ItemInfo> queueItems) {
        // On these early returns, outVacantCell is not written.
        if (!isSupportSwitchLayoutWhenRotation() || cellLayout == null) {
            return false;
        }
        return RotationLayoutHandler.findVacantCellInOtherOrientationWithBuild(cellLayout, outVacantCell, spanX, spanY, queueItems);
    }

    public static List<Point> findVacantCellsInOtherOrientationWithBuild(CellLayout cellLayout, List<ItemInfo> queueItems) {
        if (!isSupportSwitchLayoutWhenRotation() || cellLayout == null) {
            // Collections.emptyList is immutable, so callers must not add to this result.
            return Collections.emptyList();
        }
        return RotationLayoutHandler.findVacantCellsInOtherOrientationWithBuild(cellLayout, queueItems);
    }

    /**
     * 平板且使用新布局时，旋转时是否支持切换布局
     */
    public static boolean isSupportSwitchLayoutWhenRotation() {
        // Evaluated on every call rather than cached, so a change to the tablet mode takes effect
        // on the next check.
        return AppFeatureUtils.isTablet() && LauncherModeManager.getInstance().isUseNewLayoutForTablet();
    }

    /**
     * 平板无缝旋转开关，依赖新旋转方案且动画等级为1或2
     * @return true 需要平板无缝旋转
     */
    public static boolean isTableSupportSeamlessRotation() {
        // A stricter gate than layout switching: the animation level must also be 1 or 2. Any
        // other level disables seamless rotation.
        return isSupportSwitchLayoutWhenRotation()
                && (PlatformLevelUtils.isAnimationLevel(1) ||
                PlatformLevelUtils.isAnimationLevel(2));
    }

    /**
     * These static methods go through getInstance(), so they use the rotation stored by the
     * singleton.
     */
    public static boolean isTabletHorizontalWhenSupportSwitchLayout() {
        return isSupportSwitchLayoutWhenRotation() &&
                getInstance().isHorizontalScreen();
    }

    public static boolean isTabletVerticalWhenSupportSwitchLayout() {
        return isSupportSwitchLayoutWhenRotation() &&
                getInstance().isVerticalScreen();
    }

    public void cacheAndConvertToVerticalScreenItemInfo(Context context, boolean isDuringRotationScreen,
                                                        List<ItemInfo> itemInfoList, Executor executor) {
        // Loading work is delegated, with the executor passed through, only when the feature is
        // on.
        if (!isSupportSwitchLayoutWhenRotation()) {
            return;
        }
        mLoadConverter.cacheAndConvertToVerticalScreenItemInfo(context, isDuringRotationScreen, itemInfoList, executor);
    }

    public void clearItemInfoCacheIfNeeded(ItemInfo itemInfo, String loggerPrefix) {
        // List.of rejects null elements, so itemInfo must be non-null. The copy into an ArrayList
        // gives the collection overload a mutable list.
        clearItemInfoCacheIfNeeded(new ArrayList<>(List.of(itemInfo)), loggerPrefix);
    }

    /**
     * 有桌面元素需要清除缓存时，清除标识并同步另一方向的数据
     */
    public void clearItemInfoCacheIfNeeded(Collection<? extends ItemInfo> itemInfoList,
                                           String loggerPrefix) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return;
        }
        // Null and empty are treated the same: log at info level and do nothing.
        if (itemInfoList == null || itemInfoList.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "ScreenRotationHelper#clearItemInfoCacheIfNeeded, itemInfoList is empty, return.");
            }
            return;
        }

        boolean isNeedClear = false;
        // A single desktop item with its clear-cache flag set is enough to trigger the sync. The
        // loop keeps scanning, but the outcome does not change.
        for (ItemInfo itemInfo : itemInfoList) {
            if (RotationDataUtils.isDesktopItem(itemInfo) && itemInfo.isClearItemInfoCache()) {
                isNeedClear = true;
            }
        }
        if (isNeedClear) {
            // 清除标识后同步另一方向的ItemInfo数据
            clear(loggerPrefix);
            mSwitchHandler.getLayoutSwitcher().convertToAnotherScreenItemInfoList(loggerPrefix);
        }
    }

    /**
     * 清除启动标识
     * @param reason 清空原因
     */
    public void clear(String reason) {
        // Resets only the first-load flag. After this, isBootLauncher returns false until
        // setBootLauncher(true).
        mIsBootLauncher = false;
    }

    /**
     * 返回 convertItemInfoList
     */
    @SuppressWarnings("UnusedReturnValue")
    public HashMap<Integer, ItemInfo> convertToHorizontalItemInfoList(Launcher launcher) {
        // Returns null when the feature is off. Otherwise it returns the map from the save
        // converter, keyed as RotationDataUtils.getAllItems groups it.
        if (!isSupportSwitchLayoutWhenRotation()) {
            return null;
        }

        // 获取所有items
        HashMap<Integer, ArrayList<ItemInfo>> allItems = RotationDataUtils.getAllItems(launcher.getModel().mBgDataModel, true);
        return mSaveConverter.convertToHorizontalItemInfoList(allItems);
    }

    /**
     * 从 bgDataModel 获取所有items后转换
     *
     * @see #convertToHorizontalItemInfoList(Launcher)
     */
    public void convertToHorizontalItemInfoList(BgDataModel bgDataModel) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return;
        }

        // 获取所有items
        HashMap<Integer, ArrayList<ItemInfo>> allItems = RotationDataUtils.getAllItems(bgDataModel, false);
        mSaveConverter.convertToHorizontalItemInfoList(allItems);
    }

    /**
     * 数据修改后，把 ItemInfo 的 cellX cellY，同步到另一份布局的 cellX cellY 中
     */
    public void convertToHorizontalScreenItemInfoIfNeeded(Context context,
                                                          Collection<? extends ItemInfo> itemInfoList,
                                                          boolean isNeedSaveInHorizontal,
                                                          String loggerPrefix) {
        // Skips when the flag disagrees with the current screen: a horizontal screen with false,
        // or a vertical screen with true. For example, on a vertical screen with
        // isNeedSaveInHorizontal false, neither clause holds, so the save converter runs.
        boolean isNeedSkip = !isSupportSwitchLayoutWhenRotation()
                || (isHorizontalScreen() && !isNeedSaveInHorizontal)
                || (isVerticalScreen() && isNeedSaveInHorizontal);
        if (isNeedSkip) {
            if (LogUtils.isLoggableDebug()) {
                // The full item dump is added only when LogUtilsConfig.DEBUG_PAD_ROTATION is on,
                // because printing every item can be large.
                LogUtils.toFile(TAG, "ScreenRotationHelper#convertToHorizontalScreenItemInfoIfNeeded return, isHorizontalScreen="
                        + isHorizontalScreen() + ", isDuringRotationScreen=" + isNeedSaveInHorizontal
                        + ((LogUtilsConfig.DEBUG_PAD_ROTATION) ? "\n itemInfoList=" + RotationDataUtils.printItemInfo(itemInfoList) : ""));
            }
            return;
        }

        mSaveConverter.convertToHorizontalScreenItemInfoIfNeeded(context, itemInfoList, loggerPrefix);
    }

    public List<ItemInfo> replaceCellXYIfNeeded(List<ItemInfo> itemInfoList) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            // The same list is returned untouched when the feature is off, so callers can always
            // use the return value.
            return itemInfoList;
        }
        return mLoadConverter.replaceCellXYIfNeeded(itemInfoList);
    }

    /**
     * 重置所有横竖屏位置数据
     */
    public void resetAllHorizontalVerticalCellXY(Context context) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return;
        }
        mLoadConverter.resetAllHorizontalVerticalCellXY(context);
    }

    /**
     * These load helpers return their input unchanged when the feature is off.
     */
    public ItemInfo useHorizontalScreenItemInfoLoadNoPositionItem(ItemInfo itemInfo) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return itemInfo;
        }
        return mLoadConverter.useHorizontalScreenItemInfoLoadNoPositionItem(itemInfo);
    }

    public Pair<Integer, Integer> useHorizontalCountXYLoadItemsIfNeeded(Pair<Integer, Integer> countXY) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return countXY;
        }
        return mLoadConverter.useHorizontalCountXYLoadItemsIfNeeded(countXY);
    }

    public RotationLoadConverter getLoadConverter() {
        return mLoadConverter;
    }

    public RotationLoadLifecycle getLoadLifecycle() {
        return mLoadLifecycle;
    }

    public RotationSaveConverter getSaveConverter() {
        return mSaveConverter;
    }

    public RotationSwitchHandler getSwitchHandler() {
        return mSwitchHandler;
    }

    public int getRotation() {
        return mRotation;
    }

    public boolean isDuringRotationFullAnim() {
        return mIsDuringRotationFullAnim;
    }

    public boolean isBootLauncher() {
        return mIsBootLauncher;
    }

    /**
     * @param activity 当前 Launcher
     * @return 旋转中且系统支持无缝旋转时返回 true
     */
    public boolean isDuringConfigurationChangeWhenSeamlessRotation(Launcher activity) {
        // Both the feature gate and an active rotation are required before the system's
        // seamless-rotation support is queried.
        if (!isSupportSwitchLayoutWhenRotation() || !mIsDuringRotationScreen) {
            return false;
        }
        boolean isSeamlessRotationSupport = RotationWindowFlagUtils.isSystemSeamlessSupport(activity);
        return isSeamlessRotationSupport;
    }

    public boolean isDuringRotationScreen() {
        return mIsDuringRotationScreen;
    }

    public boolean isDuringRotationSpringAnim() {
        return mIsDuringRotationSpringAnim;
    }

    /**
     * 当前是否是横屏
     */
    public boolean isHorizontalScreen() {
        return isHorizontalScreen(mRotation);
    }

    private boolean isHorizontalScreen(int rotation) {
        return RotationOrientationUtils.isHorizontalScreen(rotation);
    }

    /**
     * 支持切换布局且正在使用横屏数据加载
     */
    public boolean isInHorizontalDataLoadingPhase() {
        // Adds the feature gate around isUseHorizontalLayoutToLoadData, which itself is ungated.
        return isSupportSwitchLayoutWhenRotation() && isUseHorizontalLayoutToLoadData();
    }

    public boolean isOutOfBoundsAfterScreenRotation(CellLayout cellLayout,
                                                    ArrayList<ItemInfo> queueItems) {
        // A null page is reported as not out of bounds rather than passed on.
        if (!isSupportSwitchLayoutWhenRotation() || cellLayout == null) {
            return false;
        }
        return RotationLayoutHandler.isOutOfBoundsAfterScreenRotation(cellLayout, queueItems);
    }

    /**
     * Takes an occupancy grid and layout orientation instead of a CellLayout, and delegates to
     * RotationLayoutHandler's re-arranging check.
     */
    public boolean isOutOfBoundsAfterScreenRotation(GridOccupancy occupied,int layoutOrientation,
                                               ArrayList<ItemInfo> queueItems) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return false;
        }
        return RotationLayoutHandler.isOutOfBoundsAfterScreenRotationWithReArrange(occupied, layoutOrientation, queueItems);
    }

    public void showOutOfBoundsToast(Context context) {
        // Not gated, so the toast is shown whenever this is called.
        RotationLayoutHandler.showOutOfBoundsToast(context);
    }

    public boolean isOutOfBoundsAfterScreenRotationWithReArrange(CellLayout cellLayout, ArrayList<ItemInfo> queueItems) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return false;
        }
        return RotationLayoutHandler.isOutOfBoundsAfterScreenRotationWithReArrange(cellLayout, queueItems);
    }

    public boolean isTableRotateAnimationRunning() {
        // Uses the seamless-rotation gate, so on animation levels other than 1 or 2 this reports
        // false without checking any running animation.
        if (!isTableSupportSeamlessRotation()) {
            return false;
        }
        // Asks TracePrintUtil whether the workspace animation tagged with the tablet-rotation type
        // id is still in progress.
        return TracePrintUtil.isWorkspaceAnimating(TracePrintUtil.Type.TABLET_ROTATION_ANIMATION.getId());
    }

    public boolean hasOrientationChangedWhenBindItems() {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return false;
        }
        return mLoadLifecycle.hasOrientationChangedWhenBindItems();
    }

    public boolean isVerticalScreen() {
        return isVerticalScreen(mRotation);
    }

    private boolean isVerticalScreen(int rotation) {
        return RotationOrientationUtils.isVerticalScreen(rotation);
    }

    /**
     * 加载数据时是否使用横屏数据
     */
    public boolean isUseHorizontalLayoutToLoadData() {
        // Not gated by the feature check. It delegates straight to the load lifecycle.
        return mLoadLifecycle.isUseHorizontalLayoutToLoadData();
    }

    /**
     * 首次读取时从存储中获取，之后使用缓存值
     * @return true 使用旧的排列方式
     */
    public boolean isUseOldArrangeType() {
        // The preference is read only on the first call. A stored 1 caches 1 (true), and -1, 0 or
        // any other value caches 0 (false). Later calls use the cache, which only
        // setUseOldArrangeType changes afterwards.
        if (mUseOldArrangeType == -1) {
            int currentPad = LauncherSharedPrefs.getInt(LauncherApplication.getAppContext(), "useOldArrangeType", -1);
            mUseOldArrangeType = (currentPad == 1) ? 1 : 0;
            LogUtils.toFile(TAG, "ScreenRotationHelper#isUseOldArrangeType useOldArrangeType=" + mUseOldArrangeType);
        }
        return mUseOldArrangeType == 1;
    }

    public void setUseOldArrangeType(boolean isUseOldArrangeType) {
        // The cache and the stored preference are updated together, so isUseOldArrangeType does
        // not need to reread it. The log records five caller frames.
        mUseOldArrangeType = isUseOldArrangeType ? 1 : 0;
        LauncherSharedPrefs.putInt(LauncherApplication.getAppContext(), "useOldArrangeType", mUseOldArrangeType);
        LogUtils.toFile(TAG, "ScreenRotationHelper#setUseOldArrangeType useOldArrangeType=" + isUseOldArrangeType + ", caller=" + Debug.getCallers(5));
    }

    public void initUseOldArrangeType(boolean isUseOldArrangeType) {
        // Reads the stored preference, not the cache, and writes only when nothing has been saved
        // yet (-1). For example, a stored 0 stays 0 even if true is passed.
        final int useOldArrangeType = LauncherSharedPrefs.getInt(LauncherApplication.getAppContext(), "useOldArrangeType", -1);
        boolean isUseDefaultInit = (useOldArrangeType == -1);
        if (isUseDefaultInit) { // 尚未设置时才初始化
            setUseOldArrangeType(isUseOldArrangeType);
        }
    }

    public void recoverDesktop(Launcher launcher, int layoutOrientation) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return;
        }
        // Compares the requested layout with the stored rotation. For example, HORIZONTAL_SCREEN
        // (0) on a horizontal screen matches and returns early. Any other orientation value never
        // counts as the same direction and is passed on to the switch handler.
        boolean isSameDirection = (layoutOrientation == HORIZONTAL_SCREEN && isHorizontalScreen())
                || (layoutOrientation == VERTICAL_SCREEN && isVerticalScreen());

        if (isSameDirection) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "recoverDesktop : same direction no need recover layout. "
                        + "layoutOrientation = " + layoutOrientation
                        + ", isHorizontalScreen = " + isHorizontalScreen()
                        + ", isVerticalScreen = " + isVerticalScreen());
            }
            return;
        }

        mSwitchHandler.recoverDesktop(launcher, layoutOrientation);
    }

    public void setBootLauncher(boolean isBootLauncher) {
        this.mIsBootLauncher = isBootLauncher;
    }

    public void setDuringRotationScreen(boolean isDuringRotationScreen) {
        this.mIsDuringRotationScreen = isDuringRotationScreen;
    }

    public void setIsDuringRotationFullAnim(boolean isDuringRotationFullAnim) {
        this.mIsDuringRotationFullAnim = isDuringRotationFullAnim;
    }

    public void setIsDuringRotationSpringAnim(boolean duringRotationAnim) {
        mIsDuringRotationSpringAnim = duringRotationAnim;
    }

    /**
     * Every change is written to the file log with three caller frames, so rotation updates can be
     * traced to their source.
     */
    public void setRotation(int rotation) {
        mRotation = rotation;
        LogUtils.toFile(TAG, "ScreenRotationHelper#setRotation rotation=" + rotation + ", caller=" + Debug.getCallers(3));
    }

    public void setRotationChangedOnStop(boolean rotationChangedOnStop) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return;
        }
        // When true, the most recently created activity decides the flag. If no activity exists,
        // the flag is set so the next onStart handles the rotation. Otherwise the flag records
        // whether that activity is stopped, so a rotation reported while it is running leaves the
        // flag false.
        if (rotationChangedOnStop) {
            // get latest activity instance
            BaseActivity baseActivity = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (baseActivity == null) {
                // without an activity, this flag tells the next onStart() to handle the rotation
                mIsRotationChangedOnStop = true;
                return;
            }
            mIsRotationChangedOnStop = baseActivity.isStoped();
        } else {
            mIsRotationChangedOnStop = false;
        }
    }

    public void handleRotationScreenIfNeeded(Launcher launcher) {
        if (!isSupportSwitchLayoutWhenRotation()) {
            return;
        }
        // Uses the display rotation from the activity's current configuration, not the stored
        // mRotation, to detect a mismatch.
        Configuration configuration = launcher.getResources().getConfiguration();
        int activityRotation = configuration.windowConfiguration.getDisplayRotation();
        LogUtils.toFile(TAG, "\n\nScreenRotationHelper#handleRotationScreenIfNeeded onStart, "
                + "isRotationChangedOnStop=" + mIsRotationChangedOnStop
                + ", activityRotation=" + activityRotation);

        // Acts if a rotation was recorded while stopped or if the loaded layout does not fit the
        // activity's rotation. setRotation runs first so the stored rotation matches the activity
        // before the profile's columns and rows are updated and the switch handler runs.
        if (mIsRotationChangedOnStop || !RotationLayoutUtils.isLayoutMatchRotation(
                launcher, isHorizontalScreen(activityRotation), isVerticalScreen(activityRotation))) {
            LogUtils.d(TAG, "ScreenRotationHelper#handleRotationScreenIfNeeded onStart.");
            setRotation(activityRotation);
            RotationLayoutUtils.updateDeviceProfileColumnRows(launcher);
            mSwitchHandler.handleRotationScreenOnConfigChanged(launcher);
        }
        // Cleared whether or not a switch happened, so a rotation recorded while stopped is
        // handled at most once.
        mIsRotationChangedOnStop = false;
    }

    public void handleRotationScreenOnConfigChanged(Launcher launcher, int configDiff) {
        // Only configuration diffs that RotationOrientationUtils counts as orientation changes go
        // on to the switch handler. Other diffs are logged in readable form at debug level and
        // ignored.
        if (!isSupportSwitchLayoutWhenRotation() || !RotationOrientationUtils.isOrientationChanged(configDiff)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.toFile(TAG,"ScreenRotationHelper#handleRotationScreenOnConfigChanged return, "
                        + "configDiff=" + Configuration.configurationDiffToString(configDiff));
            }
            return;
        }

        mSwitchHandler.handleRotationScreenOnConfigChanged(launcher);
    }
}
