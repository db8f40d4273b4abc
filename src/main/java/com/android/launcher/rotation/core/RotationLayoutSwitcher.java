/*
 * Re-lays workspace items when the screen switches orientation, giving each item a current cell
 * position and an alternate ("another") cell position for the other grid. The whole-workspace
 * entry points gather items per screen and run each screen through getAnotherItemInfoList. They
 * persist, through the helper's save converter, only screens that had no valid cached layout for
 * the target grid. Per-screen methods either reuse a valid cache or call the shared rearrangement
 * routine, then pass the cells captured before conversion to a CellLayoutData sync step.
 * getItemInfoList picks the current-orientation or other-orientation path by comparing the target
 * grid with the live CellLayout size.
 */
package com.android.launcher.rotation.core;

import android.os.Debug;

import com.android.common.LauncherApplication;
import com.android.common.util.LauncherLayoutUtils;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.rotation.data.CellLayoutData;
import com.android.launcher.rotation.utils.RotationDataUtils;
import com.android.launcher.rotation.utils.RotationLayoutUtils;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

/**
 * Holds no state besides the helper; its methods read the live Launcher and change the passed-in
 * ItemInfo objects without any locking.
 */
public class RotationLayoutSwitcher {

    private static final String TAG = "LauncherRotation";
    /**
     * Supplies the orientation flag and the save converter; it is not null-checked, so a null
     * helper fails on the first method that uses it.
     */
    private final ScreenRotationHelper mHelper;

    public RotationLayoutSwitcher(ScreenRotationHelper helper) {
        mHelper = helper;
    }

    /**
     * 清除所有屏幕ItemInfo的备选CellXY
     */
    public void clearAllAnotherItemInfo(String caller) {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        HashMap<Integer, ArrayList<ItemInfo>> cellLayoutItems =
                RotationDataUtils.getAllCellLayoutItems(launcher);

        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "\n\nRotationLayoutSwitcher#clearAllAnotherItemInfo caller="
                    + caller);
        }

        // Each screen's list is cleared on its own; an empty map makes this method do nothing
        // beyond the debug log.
        for (Integer screenId : cellLayoutItems.keySet()) {
            ArrayList<ItemInfo> curItems = cellLayoutItems.get(screenId);
            CellLayoutData.clearCurItemInfoAnotherCellXY(curItems);
        }
    }

    /**
     * 转换所有屏幕的ItemInfo
     */
    public void convertToAnotherScreenItemInfoList(String caller) {
        // Used only to compute costTime for the end log.
        long startTime = System.currentTimeMillis();
        boolean isHorizontalScreen = mHelper.isHorizontalScreen();
        // The grid counts come from the current orientation flag and are used as the other
        // orientation's grid: first is the column count X, second the row count Y.
        Pair<Integer, Integer> targetCountXY =
                RotationLayoutUtils.getTargetCountXY(isHorizontalScreen);
        int anotherCountX = targetCountXY.getFirst();
        int anotherCountY = targetCountXY.getSecond();

        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        HashMap<Integer, ArrayList<ItemInfo>> cellLayoutItems =
                RotationDataUtils.getAllCellLayoutItems(launcher);

        StringBuilder logs = null;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, new StringBuilder("\n\nRotationLayoutSwitcher"
                            + "#convertToAnotherScreenItemInfoList start! "
                            + "isHorizontalScreen=").append(isHorizontalScreen)
                    .append(", targetCountXY=").append(anotherCountX).append("-")
                    .append(anotherCountY)
                    .append(", callers=")
                    .append(caller).toString());
            // 获取切换前的CellLayout中ItemInfo信息及其映射关系
            logs = new StringBuilder();
            // The before-conversion dump passes true, while the after-conversion dump further down
            // passes false, so the two halves of the log can be told apart.
            RotationDataUtils.printItemInfo(logs, cellLayoutItems, true, false);
        }

        // Collects items only from screens without a valid cache, meaning screens that were
        // actually rearranged; this list is what gets saved to the database below, and an empty
        // list still reaches the save call.
        ArrayList<ItemInfo> allConvertedItemInfos = new ArrayList<>();
        Set<Integer> screenIdSet = cellLayoutItems.keySet();
        for (Integer screenId : screenIdSet) {
            ArrayList<ItemInfo> curItems = cellLayoutItems.get(screenId);
            // Each screen goes through the copying path, so curItems is changed only by the sync
            // step inside convertToAnotherScreenItemInfo, not by the rearrangement itself.
            Pair<Boolean, ArrayList<ItemInfo>> resultPair =
                    convertToAnotherScreenItemInfo(screenId, curItems, anotherCountX,
                            anotherCountY, "convertToAnotherScreenItemInfoList", caller);
            // 有布局数据缓存的数据,不用再记录
            boolean hasCurrentCache = resultPair.getFirst();
            // The original curItems are queued for saving, not the converted list in resultPair,
            // so the saved objects are the ones held in cellLayoutItems.
            if (!hasCurrentCache) {
                allConvertedItemInfos.addAll(curItems);
            }
        }

        // 将更改的数据写入到db
        mHelper.getSaveConverter().saveScreenCellSpanIntoDbInModelThread(
                LauncherApplication.getAppContext(),
                allConvertedItemInfos, isHorizontalScreen, caller);

        long endTime = System.currentTimeMillis();
        // The end log appears only if debug logging was on at the start, because logs stays null
        // otherwise.
        if (LogUtils.isLoggableDebug() && logs != null) {
            // 获取切换后CellLayout中ItemInfo信息及其映射关系
            RotationDataUtils.printItemInfo(logs, cellLayoutItems, false, false);
            logs.append("\n\n");
            LogUtils.toFile(TAG, "RotationLayoutSwitcher#convertToAnotherScreenItemInfoList"
                    + " end! isHorizontalScreen=" + isHorizontalScreen + ", screenIdSet=" +
                    screenIdSet + ", costTime= " + (endTime - startTime) + "\n" + logs);
        }
    }

    /**
     * 转换指定屏幕的ItemInfo为另一个方向的
     */
    public Pair<Boolean, ArrayList<ItemInfo>> convertToAnotherScreenItemInfo(
            int screenId, ArrayList<ItemInfo> itemInfoList, int anotherCountX, int anotherCountY,
            String tag, String caller) {
        // Same as the full overload with needMergeCurCache set to false.
        return convertToAnotherScreenItemInfo(screenId, itemInfoList, anotherCountX,
                anotherCountY, false, tag, caller);
    }

    /**
     * 转换指定屏幕的ItemInfo为另一个方向的
     */
    public Pair<Boolean, ArrayList<ItemInfo>> convertToAnotherScreenItemInfo(
            int screenId, ArrayList<ItemInfo> itemInfoList, int anotherCountX, int anotherCountY,
            boolean needMergeCurCache, String tag, String caller) {
        // Indexes each non-null original item by id so converted entries, which may be separate
        // objects, can be matched back to their originals; if two items share an id, the later one
        // wins.
        HashMap<Integer, ItemInfo> cellInfoMap = new HashMap<>();
        for (ItemInfo item : itemInfoList) {
            if (item != null) {
                cellInfoMap.put(item.id, item);
            }
        }
        // needCopyItemData is always true here, so conversion runs on the list held by a new
        // CellLayoutData rather than on itemInfoList itself.
        Pair<Boolean, ArrayList<ItemInfo>> resultPair = getAnotherItemInfoList(screenId,
                itemInfoList, anotherCountX, anotherCountY, true, needMergeCurCache,
                tag + "#convertToAnotherScreenItemInfo", caller);

        // The converted items are paired with their originals through cellInfoMap by id in the
        // sync call that follows.
        ArrayList<ItemInfo> convertedItemList = resultPair.getSecond();
        // 同步更改原始布局的数据
        CellLayoutData.syncCurItemInfoAnotherCellXYWhenRearrange(
                cellInfoMap, convertedItemList);

        if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
            StringBuilder sb = new StringBuilder();
            sb.append("RotationLayoutSwitcher#convertToAnotherScreenItemInfo ");
            sb.append("screenId=").append(screenId).append("\n afterItemInfoList=");
            // Prints the original itemInfoList, showing its state after the sync rather than the
            // converted copy.
            String afterLogs = RotationDataUtils.printItemInfo(itemInfoList);
            sb.append(afterLogs).append("\n");
            LogUtils.d(TAG, sb.toString());
        }

        // First is true when a valid cache for the target grid existed; second is the converted
        // list, not itemInfoList.
        return resultPair;
    }

    /**
     * 转换指定屏幕的ItemInfo为横屏方向的
     */
    public Pair<Boolean, ArrayList<ItemInfo>> convertToHorizontalScreenItemInfo(
            int screenId, ArrayList<ItemInfo> itemInfoList, int targetCountX, int targetCountY,
            String tag, String caller) {
        // Unlike convertToAnotherScreenItemInfo, no sync back to itemInfoList follows.
        // getItemInfoList chooses the current or other orientation from the live grid size and
        // always works on a copy.
        Pair<Boolean, ArrayList<ItemInfo>> resultPair = getItemInfoList(screenId,
                itemInfoList, targetCountX, targetCountY, true,
                tag + "#convertToHorizontalScreenItemInfo", caller);

        if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
            StringBuilder sb = new StringBuilder();
            sb.append("RotationLayoutSwitcher#convertToHorizontalScreenItemInfo ");
            sb.append("screenId=").append(screenId).append("\n afterItemInfoList=");
            String afterLogs = RotationDataUtils.printItemInfo(itemInfoList);
            sb.append(afterLogs).append("\n");
            LogUtils.d(TAG, sb.toString());
        }

        return resultPair;
    }

    /**
     * 获取当前布局相反方向的ItemInfo数据
     *
     * @param screenId           指定屏幕
     * @param curItemInfoList    屏幕ItemInfo数据列表
     * @param targetCountX       屏幕X方向格子数
     * @param targetCountY       屏幕Y方向格子数
     * @param needCopyItemData   是否需要复制一份拷贝对象进行操作
     * @param tag                调用方标识
     * @param caller             当前调用堆栈信息
     * @return ItemInfo列表
     */
    public Pair<Boolean, ArrayList<ItemInfo>> getAnotherItemInfoList(
            int screenId, ArrayList<ItemInfo> curItemInfoList, int targetCountX, int targetCountY,
            boolean needCopyItemData, String tag, String caller) {
        // Same as the full overload with needMergeCurCache set to false.
        return getAnotherItemInfoList(screenId, curItemInfoList, targetCountX,
                targetCountY, needCopyItemData, false, tag, caller);
    }

    /**
     * 获取当前布局相反方向的ItemInfo数据
     *
     * @param screenId           指定屏幕
     * @param curItemInfoList    屏幕ItemInfo数据列表
     * @param targetCountX       屏幕X方向格子数
     * @param targetCountY       屏幕Y方向格子数
     * @param needCopyItemData   是否需要复制一份拷贝对象进行操作
     * @param needMergeCurCache  是否需要同步另一个方向缓存值到当前缓存字段
     * @param tag                调用方标识
     * @param caller             当前调用堆栈信息
     * @return ItemInfo列表
     */
    public Pair<Boolean, ArrayList<ItemInfo>> getAnotherItemInfoList(
            int screenId, ArrayList<ItemInfo> curItemInfoList, int targetCountX, int targetCountY,
            boolean needCopyItemData, boolean needMergeCurCache, String tag, String caller) {
        // Records each item's cellX and cellY by id before anything below can rearrange the list;
        // these become the input for the alternate-cell sync at the end. Null items are skipped
        // here but stay in curItemInfoList.
        HashMap<Integer, Pair<Integer, Integer>> originCellXyMap = new HashMap<>();
        for (ItemInfo itemInfo : curItemInfoList) {
            if (itemInfo != null) {
                originCellXyMap.put(itemInfo.id, new Pair<>(
                        itemInfo.getCellX(), itemInfo.getCellY()));
            }
        }

        // Decides between reusing cached positions and a full rearrangement, and is returned as
        // the pair's first value.
        boolean hasAnotherCache = CellLayoutData.isValidItemInfoCache(
                screenId, curItemInfoList, targetCountX, targetCountY);

        if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
            StringBuilder sb = new StringBuilder();
            sb.append("RotationLayoutSwitcher#").append(tag).append(
                    "#getAnotherItemInfoList, caller:").append(caller);
            sb.append("\n targetCountXY=").append(targetCountX).append("-").append(
                    targetCountY).append(", screenId=").append(screenId);
            sb.append(", hasAnotherCache=").append(hasAnotherCache);
            sb.append(", isNeedCopyItemData=").append(needCopyItemData);
            sb.append("\n curItemList=").append(RotationDataUtils.printItemInfo(curItemInfoList));
            LogUtils.toFile(TAG, sb.toString());
        }

        ArrayList<ItemInfo> resultItemInfoList;
        // With copying, the list worked on comes from a new CellLayoutData filled from
        // curItemInfoList. needMergeCurCache reaches only that fill step, so it has no effect when
        // copying is off.
        if (needCopyItemData) {
            // 是否通过复制一份对象的方式进行数据处理
            CellLayoutData cellLayoutData = new CellLayoutData();
            cellLayoutData.copyItemInfo(screenId, curItemInfoList, needMergeCurCache);
            resultItemInfoList = cellLayoutData.getOriginItemInfoList();

            // 没有有效缓存时进行重排
            if (!hasAnotherCache) {
                // The arrangement result replaces resultItemInfoList, so the returned list is
                // whatever the arrangement routine returns, not necessarily the copied list.
                resultItemInfoList = LauncherLayoutUtils.arrangeItemsWhenScreenRotation(
                        screenId, resultItemInfoList, targetCountX, targetCountY,
                        "RotationLayoutSwitcher#" + tag + "#getAnotherItemInfoList, caller:" +
                                caller);
            } else {
                // 有缓存数据时, 同步当前位置
                CellLayoutData.syncCurItemInfoCellXYWhenWithCache(resultItemInfoList);
            }

            // 同步更改原始布局的备选数据
            CellLayoutData.syncAnotherItemInfoAnotherCellXYWhenWithCache(
                    resultItemInfoList, originCellXyMap);
        } else {
            // 没有有效缓存时进行重排
            resultItemInfoList = curItemInfoList;
            // Without copying, arrangement and cache sync act on the caller's list, and the
            // alternate-cell sync writes originCellXyMap into curItemInfoList itself.
            if (!hasAnotherCache) {
                resultItemInfoList = LauncherLayoutUtils.arrangeItemsWhenScreenRotation(
                        screenId, curItemInfoList, targetCountX, targetCountY,
                        "RotationLayoutSwitcher#" + tag + "#getAnotherItemInfoList, caller:" +
                                caller);
            } else {
                // 有缓存数据时, 同步当前位置
                CellLayoutData.syncCurItemInfoCellXYWhenWithCache(resultItemInfoList);
            }

            // 同步更改原始布局的备选数据
            CellLayoutData.syncCurItemInfoAnotherCellXYWhenWithCache(
                    curItemInfoList, originCellXyMap);
        }

        // Example: for a target of 8x5 with a valid cache, the result is (true, the list with
        // positions synced from the cache); without a valid cache, it is (false, the rearranged
        // list).
        return new Pair<>(hasAnotherCache, resultItemInfoList);
    }

    /**
     * 获取当前方向的ItemInfo数据
     *
     * @param screenId           指定屏幕
     * @param curItemInfoList    屏幕ItemInfo数据列表
     * @param targetCountX       屏幕X方向格子数
     * @param targetCountY       屏幕Y方向格子数
     * @param needCopyItemData   是否需要复制一份拷贝对象进行操作
     * @param tag                调用方标识
     * @param caller             当前调用堆栈信息
     * @return ItemInfo列表
     */
    public Pair<Boolean, ArrayList<ItemInfo>> getCurrentItemInfoList(
            int screenId, ArrayList<ItemInfo> curItemInfoList, int targetCountX, int targetCountY,
            boolean needCopyItemData, String tag, String caller) {
        // Unlike getAnotherItemInfoList, this captures anotherCellX and anotherCellY, the stored
        // alternate cells, before any rearrangement, so the final sync writes those back rather
        // than the current cells.
        HashMap<Integer, Pair<Integer, Integer>> originCellXyMap = new HashMap<>();
        for (ItemInfo itemInfo : curItemInfoList) {
            if (itemInfo != null) {
                originCellXyMap.put(itemInfo.id, new Pair<>(
                        itemInfo.getAnotherCellX(), itemInfo.getAnotherCellY()));
            }
        }
        // Calls the five-argument variant of the cache check with true. With a valid cache nothing
        // is rearranged, and unlike the other-orientation path, no position sync from the cache
        // runs.
        boolean hasCurrentCache = CellLayoutData.isValidItemInfoCache(
                screenId, curItemInfoList, targetCountX, targetCountY, true);

        if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
            StringBuilder sb = new StringBuilder();
            sb.append("RotationLayoutSwitcher#").append(tag).append(
                    "#getCurrentItemInfoList, caller:").append(caller);
            sb.append("\n targetCountXY=").append(targetCountX).append("-").append(
                    targetCountY).append(", screenId=").append(screenId);
            sb.append(", hasCurrentCache=").append(hasCurrentCache);
            sb.append(", isNeedCopyItemData=").append(needCopyItemData);
            sb.append("\n curItemList=").append(RotationDataUtils.printItemInfo(curItemInfoList));
            LogUtils.toFile(TAG, sb.toString());
        }

        ArrayList<ItemInfo> resultItemInfoList;
        if (needCopyItemData) {
            // 是否通过复制一份对象的方式进行数据处理
            CellLayoutData cellLayoutData = new CellLayoutData();
            // Called without a merge flag, unlike the other-orientation path.
            cellLayoutData.copyItemInfo(screenId, curItemInfoList);
            resultItemInfoList = cellLayoutData.getOriginItemInfoList();

            // 没有有效缓存时进行重排
            if (!hasCurrentCache) {
                // Only when no valid cache exists is the list rearranged to targetCountX by
                // targetCountY.
                resultItemInfoList = LauncherLayoutUtils.arrangeItemsWhenScreenRotation(
                        screenId, resultItemInfoList, targetCountX, targetCountY,
                        "RotationLayoutSwitcher#" + tag + "#getCurrentItemInfoList, caller:" +
                                caller);
            }

            // 同步更改原始布局的备选数据
            CellLayoutData.syncCurItemInfoAnotherCellXYWhenWithCache(
                    resultItemInfoList, originCellXyMap);
        } else {
            // 没有有效缓存时进行重排
            resultItemInfoList = curItemInfoList;
            if (!hasCurrentCache) {
                resultItemInfoList = LauncherLayoutUtils.arrangeItemsWhenScreenRotation(
                        screenId, curItemInfoList, targetCountX, targetCountY,
                        "RotationLayoutSwitcher#" + tag + "#getCurrentItemInfoList, caller:" +
                                caller);
            }

            // 同步更改原始布局的备选数据
            CellLayoutData.syncCurItemInfoAnotherCellXYWhenWithCache(
                    curItemInfoList, originCellXyMap);
        }

        // First is the cache flag from the check above; second is the rearranged list, or the
        // unchanged working list when the cache was valid.
        return new Pair<>(hasCurrentCache, resultItemInfoList);
    }

    /**
     * 获取屏幕数据列表
     *
     * @param screenId           指定屏幕
     * @param curItemInfoList    屏幕ItemInfo数据列表
     * @param targetCountX       目标跟随布局的X方向格子数,如目标格子数和当前格子数相同时,使用当前方向的数据处理
     * @param targetCountY       目标跟随布局的Y方向格子数
     * @param needCopyItemData   是否需要复制一份ItemInfo对象进行操作
     * @param tag                调用方标识
     * @param caller             当前调用堆栈信息
     * @return ItemInfo列表
     */
    public Pair<Boolean, ArrayList<ItemInfo>> getItemInfoList(
            int screenId, ArrayList<ItemInfo> curItemInfoList, int targetCountX, int targetCountY,
            boolean needCopyItemData, String tag, String caller) {
        // 获取当前Screen的行列格子数
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        // The launcher or its workspace may not exist yet, in which case cellLayout stays null.
        CellLayout cellLayout = null;
        if (launcher != null && launcher.getWorkspace() != null) {
            cellLayout = launcher.getWorkspace().getScreenWithId(screenId);
        }

        int currentCountX;
        int currentCountY;
        // The live grid size of this screen is the reference for choosing a path below.
        if (cellLayout != null) {
            currentCountX = cellLayout.getCountX();
            currentCountY = cellLayout.getCountY();
        } else {
            // 未获取到当前屏幕信息，使用目标数
            currentCountX = targetCountX;
            // Falling back to the target counts makes the sizes equal below, so a screen that
            // cannot be found always takes the getCurrentItemInfoList path.
            currentCountY = targetCountY;

            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "RotationLayoutSwitcher#" + tag + "#getItemInfoList, "
                        + "cannot get cellLayout by screenId=" + screenId);
            }
        }

        if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
            StringBuilder sb = new StringBuilder();
            sb.append("RotationLayoutSwitcher#").append(tag).append("#getItemInfoList, caller:").
                    append(caller);
            sb.append("\n targetCountXY=").append(targetCountX).append("-").append(
                    targetCountY).append(", currentCountXY=").append(currentCountX).append("-").
                    append(currentCountY).append(", screenId=").append(screenId);
            LogUtils.toFile(TAG, sb.toString());
        }

        // 目标格子数和当前屏幕格子数一样时, 获取当前方向的数据
        // 不一样的话, 获取另一个方向的数据
        if (targetCountX != currentCountX || targetCountY != currentCountY) {
            if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
                StringBuilder sb = new StringBuilder();
                sb.append("RotationLayoutSwitcher#").append(tag).append(
                        "#getItemInfoList, use getAnotherItemInfoList");
                LogUtils.toFile(TAG, sb.toString());
            }

            // Example: a target of 8x5 on a screen that is 5x8 differs in both counts and comes
            // here; a difference in just one count is enough too.
            return getAnotherItemInfoList(screenId, curItemInfoList, targetCountX, targetCountY,
                    needCopyItemData, tag, caller);
        }

        if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
            StringBuilder sb = new StringBuilder();
            sb.append("RotationLayoutSwitcher#").append(tag).append(
                    "#getItemInfoList, use getCurrentItemInfoList");
            LogUtils.toFile(TAG, sb.toString());
        }

        // Reached only when both counts match, including the fallback case where no CellLayout was
        // found.
        return getCurrentItemInfoList(screenId, curItemInfoList, targetCountX, targetCountY,
                needCopyItemData, tag, caller);
    }

    /**
     * 切换布局
     *
     * @param targetCountX         跟随布局的目标格子数X
     * @param targetCountY         跟随布局的目标格子数Y
     * @param cellLayoutItemsMap   记录所有CellLayout的布局及其映射关系
     * @return 更新后的cellXY数据
     */
    public Map<Integer, ItemInfo> switchCellLayout(
            int targetCountX, int targetCountY,
            HashMap<Integer, ArrayList<ItemInfo>> cellLayoutItemsMap) {
        long startTime = System.currentTimeMillis();
        boolean isHorizontalScreen = mHelper.isHorizontalScreen();
        // The caller description is captured once and reused for every screen and for the save
        // call.
        String caller = Debug.getCallers(5);

        StringBuilder logs = null;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, new StringBuilder("\n\nRotationLayoutSwitcher#switchCellLayout"
                            + " start! isHorizontalScreen=").append(isHorizontalScreen)
                    .append(", cellCountXY=").append(targetCountX).append("-")
                    .append(targetCountY)
                    .append(", callers=")
                    .append(caller).toString());
            // 获取切换前的CellLayout中ItemInfo信息及其映射关系
            logs = new StringBuilder();
            RotationDataUtils.printItemInfo(logs, cellLayoutItemsMap, true, false);
        }

        // Maps item id to converted ItemInfo across all screens. If an id appears on two screens,
        // the screen iterated last wins, and HashMap gives no fixed screen order.
        HashMap<Integer, ItemInfo> resultItemInfoMap = new HashMap<>();
        ArrayList<ItemInfo> allConvertedItemInfos = new ArrayList<>();
        Set<Integer> screenIdSet = cellLayoutItemsMap.keySet();
        for (Integer screenId : screenIdSet) {
            ArrayList<ItemInfo> curItems = cellLayoutItemsMap.get(screenId);
            HashMap<Integer, Pair<Integer, Integer>> originCellXyMap = new HashMap<>();
            for (ItemInfo itemInfo : curItems) {
                if (itemInfo != null) {
                    originCellXyMap.put(itemInfo.id, new Pair<>(itemInfo.getCellX(),
                            itemInfo.getCellY()));
                }
            }

            // 获取数据
            Pair<Boolean, ArrayList<ItemInfo>> resultPair =
                    getAnotherItemInfoList(screenId, curItems, targetCountX, targetCountY, false,
                            "switchCellLayout", caller);
            // needCopyItemData was false above, so the lists inside cellLayoutItemsMap are the
            // ones rearranged or synced in place.
            boolean hasCurrentCache = resultPair.getFirst();
            ArrayList<ItemInfo> convertedItemInfoList = resultPair.getSecond();
            // Unlike convertToAnotherScreenItemInfoList, the converted list rather than curItems
            // is queued for saving.
            if (!hasCurrentCache) {
                allConvertedItemInfos.addAll(convertedItemInfoList);
            }

            // 将更改的数据写入到结果中
            for (ItemInfo item : convertedItemInfoList) {
                // item.id is read without the null check used earlier, so the converted list must
                // hold no null entries.
                resultItemInfoMap.put(item.id, item);
            }
        }

        // 将更改的数据写入到db
        mHelper.getSaveConverter().saveScreenCellSpanIntoDbInModelThread(
                LauncherApplication.getAppContext(),
                allConvertedItemInfos, isHorizontalScreen, caller);

        long endTime = System.currentTimeMillis();
        // The end dump needs logs, which exists only if debug logging was on at the start; info
        // logging alone writes nothing here.
        if (LogUtils.isLoggableInfo() && logs != null) {
            // 获取切换后CellLayout中ItemInfo信息及其映射关系
            RotationDataUtils.printItemInfo(logs, cellLayoutItemsMap, false, false);
            logs.append("\n\n");
            LogUtils.toFile(TAG, "RotationLayoutSwitcher#switchCellLayout end!"
                    + " isHorizontalScreen=" + isHorizontalScreen + ", screenIdSet=" +
                    screenIdSet + ", costTime= " + (endTime - startTime) + "\n" + logs);
        }

        // Holds every converted item from every screen, including screens whose cache was valid
        // and that were therefore not saved.
        return resultItemInfoMap;
    }

}
