/*
 * Converts workspace item positions between the horizontal grid (orientation 0) and the vertical
 * grid (orientation 1). When loading, cacheAndConvertToVerticalScreenItemInfo groups desktop items
 * by screen using all of that screen's model items. For each screen it either restores vertical
 * cells from the helper's per-screen CellLayoutData, or re-arranges the screen into the vertical
 * grid and writes verticalCellX/Y, then hands the bind executor to the helper.
 * convertToHorizontalScreenItemInfoIfNeeded builds horizontal layouts on the model executor and
 * writes cell and span to the favorites table. At bind time, replaceCellXYIfNeeded copies the
 * recorded cell for the current orientation into cellX/cellY.
 */
package com.android.launcher.rotation;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Debug;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.util.LauncherLayoutUtils;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.db.DbTracker;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.OplusBaseLoaderResults;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import pair.IntPair;

/**
 * 负责横竖屏之间控件数据的转换
 */
class RotationConverter {
    private static final String TAG = "LauncherRotation";
    private static final boolean DEBUG = false;

    /**
     * Shared by every method. It supplies grid sizes per orientation, the default layout
     * orientation, desktop-item checks and the per-screen CellLayoutData map.
     */
    private ScreenRotationHelper mHelper;

    public RotationConverter(ScreenRotationHelper helper) {
        this.mHelper = helper;
    }

    /**
     * 根据传入的竖版数据生成各屏横版布局下的 ItemInfo
     */
    private ArrayList<ItemInfo> convertToHorizontalScreenItemInfoList(
            Context context, Collection<? extends ItemInfo> verticalItemInfoList, String caller) {
        // Null here makes saveHorizontalScreenCellSpanIntoDb return without touching the database.
        if (verticalItemInfoList == null || verticalItemInfoList.isEmpty()) {
            return null;
        }
        ArrayList<ItemInfo> horizontalItemInfoList = new ArrayList<>();
        Set<Integer> screenIdSet = new HashSet<>();
        long startTime = System.currentTimeMillis();
        // 获取横版下的 cellX cellY
        IntPair<Integer, Integer> newCellXY = mHelper.getCellXYByOrientation(0);
        for (ItemInfo verticalItemInfo : verticalItemInfoList) {
            // Only the first desktop item of each screen triggers work, because Set.add returns
            // false for repeats. The layout is built from all model items on that screen, not only
            // the ones passed in.
            if (mHelper.isDesktopItem(verticalItemInfo) && screenIdSet.add(verticalItemInfo.screenId)) {
                // Items squeezed by cards and items held inside card containers are dropped before
                // layout, so they are not placed a second time.
                ArrayList<ItemInfo> allWorkspaceItemInfoList = filterInvalidItemInfo(
                        getTargetScreenWorkspaceItems(context, verticalItemInfo.screenId), verticalItemInfo.screenId);
                // 根据传入的数据生成横版界面信息
                horizontalItemInfoList.addAll(mHelper.getTargetLayoutWorkSpaceScreenData(
                        verticalItemInfo.screenId, allWorkspaceItemInfoList, newCellXY.a, newCellXY.b));
            }
        }
        long endTime = System.currentTimeMillis();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "RotationConverter#convertToHorizontalScreenItemInfoList, "
                    + "cellX= " + newCellXY.a + ", cellY=" + newCellXY.b + ", screenIdSet=" + screenIdSet
                    + ", verticalItemInfoList.size=" + verticalItemInfoList.size()
                    + ", horizontalItemInfoList.size=" + horizontalItemInfoList.size()
                    + ", costTime= " + (endTime - startTime) + ", callStack=" + caller);
        }
        return horizontalItemInfoList;
    }

    /**
     * 按竖版行列重新排布该屏数据，并写入 itemInfoList 的 verticalCellXY
     */
    private void convertToVerticalScreenItemInfoList(ArrayList<ItemInfo> itemInfoList, int screenId) {
        // 原始 itemInfo 与 itemInfo id 的映射
        Map<Integer, ItemInfo> originInfo = new HashMap<>();
        // Maps ids to the live items so that results, which come from obtain() objects, can be
        // written back onto them.
        for (ItemInfo info : itemInfoList) {
            originInfo.put(info.id, info);
        }
        // 这边的 copy 只是为重新布局作为入参来使用，不会重新保存
        CellLayoutData cellLayoutData = new CellLayoutData();
        // With horizontal replacement on, items with a recorded horizontal cell are arranged from
        // it, and the others from their current cell.
        cellLayoutData.copyItemInfo(screenId, itemInfoList, true);
        ArrayList<ItemInfo> originList = cellLayoutData.getOriginItemInfoList();
        IntPair<Integer, Integer> verticalCellXY = mHelper.getCellXYByOrientation(1);
        // 按竖版行列重新布局
        ArrayList<ItemInfo> newItemInfoList = LauncherLayoutUtils.arrangeItemsWhenScreenRotation(
                screenId, originList, verticalCellXY.a, verticalCellXY.b);
        // Results whose id is not in the input are ignored. Only verticalCellX/Y are written, so
        // the live items' cellX/cellY and span are left as they were.
        for (ItemInfo info : newItemInfoList) {
            ItemInfo verticalItemInfo = originInfo.get(info.id);
            if (verticalItemInfo != null) {
                verticalItemInfo.setVerticalCellX(info.cellX);
                verticalItemInfo.setVerticalCellY(info.cellY);
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "RotationConverter#convertToVerticalScreenItemInfoList cellX= "
                    + verticalCellXY.a + ", cellY=" + verticalCellXY.b + ", screenId=" + screenId);
        }
    }

    /**
     * 从 itemInfoList 中过滤掉被卡片压缩进去的 ItemInfo
     */
    private ArrayList<ItemInfo> filterExtrusionList(Launcher launcher, ArrayList<ItemInfo> itemInfoList, int screenId) {
        ArrayList<ItemInfo> extrusionList = new ArrayList<>();
        // The screen may be absent from the workspace, in which case no item is treated as
        // squeezed.
        OplusCellLayout transitionCellLayout = ((OplusCellLayout) launcher.getWorkspace().getScreenWithId(screenId));
        if (transitionCellLayout != null) {
            ViewGroup screenWorkspace = transitionCellLayout.getShortcutsAndWidgets();
            if (screenWorkspace != null) {
                for (int i = 0; i < screenWorkspace.getChildCount(); i++) {
                    View workspaceView = screenWorkspace.getChildAt(i);
                    // Each child view's tag is taken as its ItemInfo; views that the card reorder
                    // logic reports as in its extrusion list are collected.
                    ItemInfo itemInfo = (ItemInfo) workspaceView.getTag();
                    boolean isExtrusionItemInfo = transitionCellLayout.getCardDragReorder().isInExtrusionList(workspaceView);
                    if (isExtrusionItemInfo) {
                        extrusionList.add(itemInfo);
                    }
                }
            }
        }
        int beginRemoveSize = itemInfoList.size();
        if (!extrusionList.isEmpty()) {
            // Removes from the caller's list in place, and that same list is returned.
            itemInfoList.removeAll(extrusionList);
        }
        int endRemoveSize = itemInfoList.size();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "RotationConverter#filterExtrusionList, beforeCount= " + beginRemoveSize + ", afterCount= "
                    + endRemoveSize + ", extrusionItemList=" + mHelper.printItemInfo(extrusionList));
        }
        return itemInfoList;
    }

    private ArrayList<ItemInfo> filterInvalidItemInfo(ArrayList<ItemInfo> itemInfoList, int screenId) {
        // Without a created Launcher or workspace, neither filter runs, so card contents also pass
        // through unchanged.
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null || launcher.getWorkspace() == null) {
            LogUtils.e(TAG, "RotationConverter#filterInvalidItemInfo launcher or workspace is null, return.");
            return itemInfoList;
        }
        itemInfoList = filterExtrusionList(launcher, itemInfoList, screenId);
        itemInfoList = filterShortcutContainerInfo(itemInfoList);
        return itemInfoList;
    }

    /**
     * 过滤掉合并进卡片的 itemInfo
     */
    private ArrayList<ItemInfo> filterShortcutContainerInfo(ArrayList<ItemInfo> itemInfoList) {
        // Collects the contents of every card container in the list.
        Set<ItemInfo> shortcutItemSet = new HashSet<>();
        Map<Integer, ItemInfo> itemInfoMap = new HashMap<>();
        for (ItemInfo info : itemInfoList) {
            itemInfoMap.put(info.id, info);
            if (info instanceof ShortcutContainerInfo) {
                shortcutItemSet.addAll(((ShortcutContainerInfo) info).getContents());
            }
        }
        int beginRemoveSize = itemInfoList.size();
        // Top-level items whose id equals a content id are removed, and the container itself
        // stays. Example: a container holding ids 7 and 9, in a list that also has items 7, 9 and
        // 11, leaves the container and 11.
        for (ItemInfo info : shortcutItemSet) {
            if (itemInfoMap.containsKey(info.id)) {
                ItemInfo item = itemInfoMap.get(info.id);
                itemInfoList.remove(item);
            }
        }
        int endRemoveSize = itemInfoList.size();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "RotationConverter#filterShortcutContainerInfo, beforeCount= " + beginRemoveSize
                    + ", afterCount= " + endRemoveSize + ", shortcutItemSet=" + mHelper.printItemInfo(shortcutItemSet));
        }
        return itemInfoList;
    }

    /**
     * Only the cell and span columns of the favorites row are put into the update.
     */
    private ContentValues getCellSpanContentValues(ItemInfo itemInfo) {
        ContentValues values = new ContentValues();
        values.put("cellX", itemInfo.cellX);
        values.put("cellY", itemInfo.cellY);
        values.put("spanX", itemInfo.spanX);
        values.put("spanY", itemInfo.spanY);
        return values;
    }

    private ArrayList<ItemInfo> getTargetScreenWorkspaceItems(Context context, int screenId) {
        // Workspace items, widgets and cards are merged into one list. tempList is passed to the
        // filter call for the screen and is what gets returned.
        BgDataModel bgDataModel = LauncherAppState.getInstance(context).getModel().mBgDataModel;
        ArrayList<ItemInfo> tempList = new ArrayList<>();
        ArrayList<ItemInfo> itemInfoList = new ArrayList<>();
        itemInfoList.addAll(bgDataModel.workspaceItems);
        itemInfoList.addAll(bgDataModel.appWidgets);
        itemInfoList.addAll(bgDataModel.cards);
        OplusBaseLoaderResults.filterCurrentWorkspaceItems(screenId, itemInfoList, tempList, false);
        return tempList;
    }

    private boolean hasVerticalItemInfoCache(HashMap<Integer, ArrayList<ItemInfo>> allItemsMap) {
        // A vertical cache only counts when the default orientation is vertical (1).
        if (mHelper.getDefaultLayoutOrientation() != 1) {
            LogUtils.toFile(TAG, "RotationConverter#hasVerticalItemInfoCache false, originLayout=horizontal");
            return false;
        }
        for (int screenId : allItemsMap.keySet()) {
            ArrayList<ItemInfo> itemInfoList = allItemsMap.get(screenId);
            CellLayoutData cellLayoutData = mHelper.getCellLayoutDataMap().get(screenId);
            // Every screen needs a CellLayoutData whose cache covers all of its current items with
            // matching spans; one failing screen makes the whole result false.
            if (cellLayoutData == null || !cellLayoutData.isValidItemInfoCache(itemInfoList, true)) {
                LogUtils.toFile(TAG, "RotationConverter#hasVerticalItemInfoCache false, screenId=" + screenId);
                return false;
            }
        }
        LogUtils.toFile(TAG, "RotationConverter#hasVerticalItemInfoCache true");
        return true;
    }

    /**
     * 用缓存的数据恢复该屏 ItemInfo 的 verticalCellXY 和 spanXY
     */
    private void recoverItemInfo(ArrayList<ItemInfo> itemInfoList, int screenId) {
        // With no CellLayoutData for the screen nothing is restored, and the items keep their
        // values.
        LogUtils.w(TAG, "RotationConverter#recoverItemInfo screenId=" + screenId);
        CellLayoutData cellLayoutData = mHelper.getCellLayoutDataMap().get(screenId);
        if (cellLayoutData != null) {
            // true sends the backup cell into verticalCellX/Y, and the spans are replaced as well.
            cellLayoutData.recoverItemInfo(screenId, itemInfoList, true);
        }
    }

    /**
     * 将横版的 (cellX, cellY, spanX, spanY) 批量写入数据库
     */
    private void saveHorizontalScreenCellSpanIntoDb(Context context, ArrayList<ItemInfo> horizontalItemInfoList) {
        if (horizontalItemInfoList == null || horizontalItemInfoList.isEmpty()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // One update per item, all sent in a single batch.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        for (ItemInfo itemInfo : horizontalItemInfoList) {
            // The URI depends on the current launcher mode as well as on the item id.
            Uri uri = LauncherSettings.Favorites.getContentUri(context, curLauncherMode, itemInfo.id);
            ContentValues values = getCellSpanContentValues(itemInfo);
            operations.add(ContentProviderOperation.newUpdate(uri).withValues(values).build());
        }
        try {
            // Failures are logged and swallowed, so callers get no signal that positions were not
            // saved.
            context.getContentResolver().applyBatch("com.android.launcher.settings", operations);
        } catch (Exception e) {
            LogUtils.e(TAG, "RotationConverter#saveHorizontalScreenCellSpanIntoDb error=", e);
        }
        long endTime = System.currentTimeMillis();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "RotationConverter#saveHorizontalScreenCellSpanIntoDb"
                    + " costTime= " + (endTime - startTime));
        }
    }

    /**
     * 缓存并生成各屏的竖版数据，或由缓存恢复竖版数据，完成后将 executor 交给 helper
     */
    public void cacheAndConvertToVerticalScreenItemInfo(
            Context context, boolean start, List<ItemInfo> itemInfoList, Executor executor) {
        if (start && itemInfoList != null) {
            // Logged before the null check; a null itemInfoList is not logged.
            DbTracker.i(TAG, "RotationConverter#cacheAndConvertToVerticalScreenItemInfo, "
                    + "itemInfos.size=" + itemInfoList.size() + ", callStack=" + Debug.getCallers(10));
        }
        // Nothing happens when start is false or the list is null or empty.
        if (!start || itemInfoList == null || itemInfoList.isEmpty()) {
            return;
        }
        HashMap<Integer, ArrayList<ItemInfo>> allItemsMap = new HashMap<>();
        for (ItemInfo itemInfo : itemInfoList) {
            // One entry per screen. A screen with no model items is not stored, so a later item on
            // the same screen queries the model again.
            if (mHelper.isDesktopItem(itemInfo) && !allItemsMap.containsKey(itemInfo.screenId)) {
                ArrayList<ItemInfo> currentLayoutItemInfoList = getTargetScreenWorkspaceItems(context, itemInfo.screenId);
                if (currentLayoutItemInfoList.isEmpty()) {
                    continue;
                }
                allItemsMap.put(itemInfo.screenId, currentLayoutItemInfoList);
                // On a boot launcher, horizontal positions are cached per screen and the default
                // orientation is set to 0. This happens before the cache check below, which
                // requires orientation 1.
                if (mHelper.isBootLauncher()) {
                    mHelper.cacheHorizontalItemInfo(currentLayoutItemInfoList, itemInfo.screenId);
                    mHelper.setDefaultLayoutOrientation(0);
                }
            }
        }
        if (allItemsMap.isEmpty()) {
            return;
        }
        // Recovery is chosen for all screens or for none: every screen must have a valid cache,
        // and no restore may be ending.
        boolean hasCollectVerticalCellCache = hasVerticalItemInfoCache(allItemsMap)
                && !RestoreStateHelper.isLoaderTaskWillEndFromRestore();
        for (int screenId : allItemsMap.keySet()) {
            ArrayList<ItemInfo> currentScreenItemInfoList = allItemsMap.get(screenId);
            if (!hasCollectVerticalCellCache) {
                convertToVerticalScreenItemInfoList(currentScreenItemInfoList, screenId);
            } else {
                recoverItemInfo(currentScreenItemInfoList, screenId);
            }
        }
        // The executor is registered only after every screen has been converted or recovered; a
        // null executor is simply dropped.
        if (executor == null) {
            return;
        }
        mHelper.addBindItemsExecutor(executor);
    }

    /**
     * 在 MODEL_EXECUTOR 上生成横版数据并写入数据库
     */
    public void convertToHorizontalScreenItemInfoIfNeeded(
            Context context, Collection<? extends ItemInfo> verticalItemInfoList, String caller) {
        // Runs asynchronously. The caller returns before the conversion and the database write,
        // and the collection is read later on the model thread.
        Executors.MODEL_EXECUTOR.execute(() ->
                saveHorizontalScreenCellSpanIntoDb(context,
                        convertToHorizontalScreenItemInfoList(context, verticalItemInfoList, caller)));
    }

    /**
     * 根据当前的屏幕旋转状态将需要绑定的 iteminfo 的 cellxy 转换成当前状态对应的 cellxy
     */
    public List<ItemInfo> replaceCellXYIfNeeded(List<ItemInfo> itemInfoList) {
        Set<Integer> screenIds = new HashSet<>();
        // Read once, so every item in this call uses the same orientation.
        boolean isVerticalScreen = mHelper.isVerticalScreen();
        for (ItemInfo itemInfo : itemInfoList) {
            if (mHelper.isDesktopItem(itemInfo)) {
                screenIds.add(itemInfo.screenId);
                // 如果当前为竖屏，则 replace verticalCellXY，否则 replace horizontalCellXY
                if (isVerticalScreen) {
                    // A negative recorded coordinate means none was stored, so the current
                    // cellX/cellY is kept.
                    if (itemInfo.getVerticalCellX() >= 0 && itemInfo.getVerticalCellY() >= 0) {
                        itemInfo.setCellXY(itemInfo.getVerticalCellX(), itemInfo.getVerticalCellY());
                    }
                } else if (itemInfo.getHorizontalCellX() >= 0 && itemInfo.getHorizontalCellY() >= 0) {
                    itemInfo.setCellXY(itemInfo.getHorizontalCellX(), itemInfo.getHorizontalCellY());
                }
                // Called once for each desktop item, not once per call.
                mHelper.setOrientationWhenBindItems();
            }
        }
        if (LogUtils.isLoggableDebug() && !screenIds.isEmpty()) {
            LogUtils.toFile(TAG, "RotationConverter#replaceCellXYIfNeeded isVerticalScreen="
                    + isVerticalScreen + ", screenIds=" + screenIds
                    + ", caller=" + Debug.getCallers(7) + ", items=" + mHelper.printItemInfo(itemInfoList, true));
        }
        return itemInfoList;
    }

    /**
     * 将所有的 horizontalCellXY 和 verticalCellXY 重置为 -1
     */
    public void resetAllHorizontalVerticalCellXY(Context context) {
        // Only the in-memory model objects are reset; nothing is written to the database here.
        BgDataModel bgDataModel = LauncherAppState.getInstance(context).getModel().mBgDataModel;
        ArrayList<ItemInfo> allItemInfoList = new ArrayList<>();
        allItemInfoList.addAll(bgDataModel.workspaceItems);
        allItemInfoList.addAll(bgDataModel.appWidgets);
        allItemInfoList.addAll(bgDataModel.cards);
        for (ItemInfo itemInfo : allItemInfoList) {
            // -1 is the "not recorded" value that the >= 0 checks in replaceCellXYIfNeeded and
            // copyItemInfo skip.
            itemInfo.setHorizontalCellX(-1);
            itemInfo.setHorizontalCellY(-1);
            itemInfo.setVerticalCellX(-1);
            itemInfo.setVerticalCellY(-1);
        }
        LogUtils.toFile(TAG, "RotationConverter#resetAllHorizontalVerticalCellXY to (-1,-1)"
                + "; caller:" + Debug.getCallers(10));
    }

    /**
     * Returns the horizontal grid size when the helper says data should be loaded with the
     * horizontal layout, otherwise the given default.
     */
    public IntPair<Integer, Integer> useHorizontalScreenCellXYLoadItemsIfNeeded(IntPair<Integer, Integer> defaultCellXY) {
        if (mHelper.isUseHorizontalLayoutToLoadData()) {
            return mHelper.getCellXYByOrientation(0);
        }
        return defaultCellXY;
    }

    /**
     * 需要用横版布局加载数据时，返回使用有效 horizontalCellXY 的副本
     */
    public ItemInfo useHorizontalScreenItemInfoLoadNoPositionItem(ItemInfo copyItemInfo) {
        if (mHelper.isUseHorizontalLayoutToLoadData()) {
            // The item passed in is left unchanged. Only the obtain() object gets the horizontal
            // cell, and it keeps its existing cell when no valid horizontal cell was recorded.
            ItemInfo newItemInfo = copyItemInfo.obtain();
            if (copyItemInfo.getHorizontalCellX() >= 0 && copyItemInfo.getHorizontalCellY() >= 0) {
                newItemInfo.setCellXY(copyItemInfo.getHorizontalCellX(), copyItemInfo.getHorizontalCellY());
            }
            return newItemInfo;
        }
        return copyItemInfo;
    }

}
