/*
 * Prepares desktop item positions while launcher data loads, so that both orientations have a
 * layout. cacheAndConvertToVerticalScreenItemInfo groups desktop items by screen. When every
 * screen's stored anotherCellXY fits the vertical grid, it reuses those values as verticalCellXY.
 * Otherwise it has the helper's layout switcher rearrange each screen, records the result as
 * verticalCellXY and hands items to the save converter. replaceCellXYIfNeeded then picks cellXY
 * and anotherCellXY for the current orientation from these cached positions, and
 * resetAllHorizontalVerticalCellXY clears the caches.
 */
package com.android.launcher.rotation.load;

import android.content.Context;
import android.os.Debug;

import com.android.common.LauncherApplication;
import com.android.launcher.db.DbTracker;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.rotation.data.CellLayoutData;
import com.android.launcher.rotation.utils.RotationDataUtils;
import com.android.launcher.rotation.utils.RotationLayoutUtils;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import kotlin.Pair;

public class RotationLoadConverter {
    private static final String TAG = "LauncherRotation";
    /**
     * Supplies the layout switcher, save converter, load lifecycle and current orientation that
     * the methods rely on.
     */
    private final ScreenRotationHelper mHelper;

    public RotationLoadConverter(ScreenRotationHelper helper) {
        mHelper = helper;
    }

    /**
     * Rearranges one screen's items for a targetCountX by targetCountY grid. The id map is built
     * before the switcher runs so that its result list can be matched back to the original items
     * by id. Null entries are left out of the map but are still passed to the switcher.
     */
    private Pair<Boolean, ArrayList<ItemInfo>> convertToVerticalScreenItemInfoList(
            int screenId,
            ArrayList<ItemInfo> itemInfoList,
            int targetCountX,
            int targetCountY
    ) {
        HashMap<Integer, ItemInfo> currentItemInfoMap = new HashMap<>();
        for (ItemInfo itemInfo : itemInfoList) {
            if (itemInfo != null) {
                currentItemInfoMap.put(itemInfo.id, itemInfo);
            }
        }
        Pair<Boolean, ArrayList<ItemInfo>> resultPair = mHelper.getSwitchHandler().getLayoutSwitcher().convertToAnotherScreenItemInfo(
                screenId, itemInfoList,
                targetCountX, targetCountY,
                true, "convertToVerticalScreenItemInfoList", Debug.getCallers(5)
        );
        // Record the rearranged positions as verticalCellXY of the current items
        CellLayoutData.syncCurItemInfoVerticalCellXYWhenRearrange(
                currentItemInfoMap,
                resultPair.getSecond()
        );
        return resultPair;
    }

    /**
     * Every screen must pass, so a single invalid screen makes the load reconvert all screens.
     * Validation checks anotherCellXY. As a side effect it drops items held in a
     * ShortcutContainerInfo's contents from each list in the map, so the later conversion sees the
     * pruned lists.
     */
    private boolean hasVerticalItemInfoCache(
            HashMap<Integer, ArrayList<ItemInfo>> verticalItemInfoListMap,
            int curCountX,
            int curCountY
    ) {
        Set<Integer> keys = verticalItemInfoListMap.keySet();
        for (int screenId : keys) {
            if (!CellLayoutData.isValidItemInfoCache(
                    screenId,
                    verticalItemInfoListMap.get(screenId),
                    curCountX,
                    curCountY
            )) {
                LogUtils.toFile(TAG, "RotationLoadConverter#hasVerticalItemInfoCache" +
                        " false" +
                        ", screenId=" + screenId, true);
                return false;
            }
        }
        LogUtils.toFile(TAG, "RotationLoadConverter#hasVerticalItemInfoCache" +
                " true", true);
        return true;
    }

    /**
     * Cache path: anotherCellXY, already validated against the vertical grid, becomes
     * verticalCellXY; screenId is not used.
     */
    private void setVerticalScreenItemInfoList(
            int screenId,
            ArrayList<ItemInfo> itemInfoList
    ) {
        CellLayoutData.syncCurItemInfoVerticalCellXYWhenWithCache(itemInfoList);
    }

    /**
     * Runs only when needConvertCache is true and the list is non-empty. These early returns, and
     * the one for a map with no screens, also skip registering bindItemExecutor, which otherwise
     * happens last, after positions are prepared and the save is queued.
     */
    public void cacheAndConvertToVerticalScreenItemInfo(
            Context context,
            boolean needConvertCache,
            List<ItemInfo> allItemInfos,
            Executor bindItemExecutor
    ) {
        if (needConvertCache) {
            DbTracker.i(TAG, "RotationLoadConverter#cacheAndConvertToVerticalScreenItemInfo" +
                    ", itemInfos.size=" + allItemInfos.size() +
                    ", callStack=" + Debug.getCallers(10));
        }

        if (!needConvertCache) {
            return;
        }
        if (allItemInfos.isEmpty()) {
            return;
        }
        HashMap<Integer, ArrayList<ItemInfo>> verticalScreenItemInfoListMap = new HashMap<>();
        // Builds one list per screen. The first desktop item seen for a screen triggers a load of
        // that whole screen, and the containsKey check skips later items on the same screen.
        for (ItemInfo itemInfo : allItemInfos) {
            if (!RotationDataUtils.isDesktopItem(itemInfo)) {
                continue;
            }
            if (verticalScreenItemInfoListMap.containsKey(itemInfo.screenId)) {
                continue;
            }
            ArrayList<ItemInfo> currentScreenItemInfoList = RotationDataUtils.getTargetScreenWorkspaceItems(context, itemInfo.screenId);
            // Screens with no workspace items get no entry, so they are neither validated nor
            // converted.
            if (currentScreenItemInfoList.isEmpty()) {
                continue;
            }
            verticalScreenItemInfoListMap.put(itemInfo.screenId,
                    useHorizontalScreenItemInfoLoadNoPositionItem(itemInfo.screenId, currentScreenItemInfoList));
        }
        if (verticalScreenItemInfoListMap.isEmpty()) {
            return;
        }
        // 1: vertical layout
        Pair<Integer, Integer> verticalCountXY =
                RotationLayoutUtils.getCountXYByOrientation(1);
        int curCountX = verticalCountXY.getFirst();
        int curCountY = verticalCountXY.getSecond();
        // Decided once for all screens before the loop, so one load never mixes the cache path and
        // the conversion path.
        boolean hasVerticalCache = hasVerticalItemInfoCache(verticalScreenItemInfoListMap, curCountX, curCountY);
        StringBuilder logBuilder = null;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG,
                    "\n"
                            + "\n"
                            + "RotationLoadConverter#cacheAndConvertToVerticalScreenItemInfo start!"
                            + ", targetCountXY=" + curCountX + "-" + curCountY
                            + ", hasVerticalCache:" + hasVerticalCache);
            StringBuilder logInfoBuilder = new StringBuilder();
            // log beforeItemInfoList info
            RotationDataUtils.printItemInfo(logInfoBuilder, verticalScreenItemInfoListMap, true, true);
            logBuilder = logInfoBuilder;
        }

        ArrayList<ItemInfo> anotherItemInfoList = new ArrayList<>();
        Set<Integer> screenIds = verticalScreenItemInfoListMap.keySet();
        for (int screenId : screenIds) {
            ArrayList<ItemInfo> itemInfoList = verticalScreenItemInfoListMap.get(screenId);

            // Without a usable cache, each screen is rearranged; its items are queued for saving
            // only when the first value of the switcher's result is false.
            if (!hasVerticalCache) {
                Pair<Boolean, ArrayList<ItemInfo>> resultPair =
                        convertToVerticalScreenItemInfoList(
                                screenId,
                                itemInfoList,
                                curCountX,
                                curCountY
                        );
                boolean convert = resultPair.getFirst();
                ArrayList<ItemInfo> verticalItemInfoList = resultPair.getSecond();
                if (!convert) {
                    anotherItemInfoList.addAll(verticalItemInfoList);
                }
            } else {
                setVerticalScreenItemInfoList(
                        screenId,
                        itemInfoList
                );
            }
        }
        // Called even when the list is empty, as on the cache path, where nothing is added.
        mHelper.getSaveConverter().saveScreenCellSpanIntoDbInModelThread(
                LauncherApplication.getAppContext(),
                anotherItemInfoList, false, Debug.getCallers(5)
        );

        if (LogUtils.isLoggableDebug() && logBuilder != null) {
            // log afterItemInfoList info
            RotationDataUtils.printItemInfo(logBuilder, verticalScreenItemInfoListMap, false, true);
            StringBuilder logInfoBuilder = logBuilder.append("\n\n");
            LogUtils.toFile(TAG, "RotationLoadConverter#cacheAndConvertToVerticalScreenItemInfo" +
                    " end!" +
                    ", screenIdSet=" + screenIds + "\n" +
                    logInfoBuilder
            );
        }

        if (bindItemExecutor != null) {
            mHelper.getLoadLifecycle().addBindItemsExecutor(bindItemExecutor);
        }
    }

    /**
     * Mutates the given items in place and returns the same list. On a vertical screen, cellXY
     * takes verticalCellXY and anotherCellXY takes horizontalCellXY. On a horizontal screen,
     * cellXY takes horizontalCellXY, and each anotherCell axis is filled from verticalCellXY only
     * if it is still negative. A pair with a negative coordinate leaves its slot unchanged.
     * Example: on a vertical screen with vertical (2, 3) and horizontal (5, 1), the result is
     * cellXY (2, 3) and anotherCellXY (5, 1).
     */
    public List<ItemInfo> replaceCellXYIfNeeded(List<ItemInfo> itemInfoList) {
        String beforeItemInfoList = LogUtilsConfig.DEBUG_PAD_ROTATION ? RotationDataUtils.printItemInfo(itemInfoList, true) : "";
        HashSet<Integer> screenIdSet = new HashSet<>();
        boolean isVerticalScreen = mHelper.isVerticalScreen();
        for (ItemInfo itemInfo : itemInfoList) {
            if (!RotationDataUtils.isDesktopItem(itemInfo)) {
                continue;
            }
            screenIdSet.add(itemInfo.screenId);
            if (isVerticalScreen) {
                if (itemInfo.getVerticalCellX() >= 0 && itemInfo.getVerticalCellY() >= 0) {
                    itemInfo.setCellXY(itemInfo.getVerticalCellX(), itemInfo.getVerticalCellY());
                }
                if (itemInfo.getHorizontalCellX() >= 0 && itemInfo.getHorizontalCellY() >= 0) {
                    itemInfo.setAnotherCellXY(itemInfo.getHorizontalCellX(), itemInfo.getHorizontalCellY());
                }
            } else {
                if (itemInfo.getHorizontalCellX() >= 0 && itemInfo.getHorizontalCellY() >= 0) {
                    itemInfo.setCellXY(itemInfo.getHorizontalCellX(), itemInfo.getHorizontalCellY());
                }
                // Each axis is checked separately, so an anotherCellX that is already set survives
                // even when anotherCellY gets filled.
                if (itemInfo.getAnotherCellX() < 0 && itemInfo.getVerticalCellX() >= 0) {
                    itemInfo.setAnotherCellX(itemInfo.getVerticalCellX());
                }
                if (itemInfo.getAnotherCellY() < 0 && itemInfo.getVerticalCellY() >= 0) {
                    itemInfo.setAnotherCellY(itemInfo.getVerticalCellY());
                }
            }
            // Runs once for each desktop item rather than once per call; lists without desktop
            // items never reach it.
            mHelper.getLoadLifecycle().setOrientationWhenBindItems();
        }
        if (LogUtils.isLoggableInfo() && !screenIdSet.isEmpty()) {
            StringBuilder msg = new StringBuilder(
                    "RotationLoadConverter#replaceCellXYIfNeeded" +
                            " isVerticalScreen=" + isVerticalScreen +
                            ", screenIds=" + screenIdSet +
                            ", caller=" + Debug.getCallers(7) +
                            (LogUtilsConfig.DEBUG_PAD_ROTATION
                                    ? "\n"
                                    + " beforeItemInfoList=" + beforeItemInfoList
                                    : "") +
                            " afterItemInfoList=" + RotationDataUtils.printItemInfo(itemInfoList, true)
            );
            LogUtils.toFile(TAG, msg.toString());
        }
        return itemInfoList;
    }

    /**
     * Sets horizontalCellXY and verticalCellXY to (-1, -1) for the model's workspace items, app
     * widgets and cards, leaving cellXY and anotherCellXY untouched. After this, the load paths
     * treat all cached positions as missing.
     */
    public void resetAllHorizontalVerticalCellXY(Context context) {
        BgDataModel dataModel = LauncherAppState.getInstance(context).getModel().mBgDataModel;
        ArrayList<ItemInfo> allList = new ArrayList<>();
        allList.addAll(dataModel.workspaceItems);
        allList.addAll(dataModel.appWidgets);
        allList.addAll(dataModel.cards);
        for (ItemInfo itemInfo : allList) {
            itemInfo.setHorizontalCellX(-1);
            itemInfo.setHorizontalCellY(-1);
            itemInfo.setVerticalCellX(-1);
            itemInfo.setVerticalCellY(-1);
        }
        LogUtils.toFile(TAG, "RotationLoadConverter#resetAllHorizontalVerticalCellXY to (-1,-1);"
                + " caller:" + Debug.getCallers(10));
    }

    /**
     * Replaces the caller's grid size with the horizontal one only while the load lifecycle says
     * to load with the horizontal layout.
     */
    public Pair<Integer, Integer> useHorizontalCountXYLoadItemsIfNeeded(Pair<Integer, Integer> countXY) {
        // 0: horizontal layout
        return mHelper.getLoadLifecycle().isUseHorizontalLayoutToLoadData() ?
                RotationLayoutUtils.getCountXYByOrientation(0)
                : countXY;
    }

    /**
     * When loading with the horizontal layout, returns the object from existInfo.obtain() with
     * cellXY set from horizontalCellXY and anotherCellXY set from verticalCellXY, each only when
     * both of its coordinates are >= 0. Otherwise returns existInfo itself. The setters act on the
     * obtained item, not on existInfo.
     */
    public ItemInfo useHorizontalScreenItemInfoLoadNoPositionItem(ItemInfo existInfo) {
        if (mHelper.getLoadLifecycle().isUseHorizontalLayoutToLoadData()) {
            ItemInfo item = existInfo.obtain();
            if (existInfo.getHorizontalCellX() >= 0 && existInfo.getHorizontalCellY() >= 0) {
                item.setCellXY(existInfo.getHorizontalCellX(), existInfo.getHorizontalCellY());
            }
            if (existInfo.getVerticalCellX() >= 0 && existInfo.getVerticalCellY() >= 0) {
                item.setAnotherCellXY(existInfo.getVerticalCellX(), existInfo.getVerticalCellY());
            }
            return item;
        }
        return existInfo;
    }

    /**
     * Per-screen wrapper. An item keeps its original object when either cached position has a
     * negative coordinate, or when cellXY already equals horizontalCellXY and anotherCellXY equals
     * verticalCellXY; only the rest go through the single-item overload. Example: with horizontal
     * (0, 1), vertical (2, 2) and cellXY (3, 0), the item takes the overload, which gives cellXY
     * (0, 1) when horizontal loading is on.
     */
    private ArrayList<ItemInfo> useHorizontalScreenItemInfoLoadNoPositionItem(
            int screenId, List<ItemInfo> itemInfoList
    ) {
        ArrayList<ItemInfo> newItemInfoList = new ArrayList<>();
        for (ItemInfo existInfo : itemInfoList) {
            if (existInfo == null) {
                continue;
            }
            if (existInfo.getHorizontalCellX() < 0 || existInfo.getHorizontalCellY() < 0 ||
                    existInfo.getVerticalCellX() < 0 || existInfo.getVerticalCellY() < 0 ||
                    (existInfo.getHorizontalCellX() == existInfo.getCellX() &&
                            existInfo.getHorizontalCellY() == existInfo.getCellY() &&
                            existInfo.getVerticalCellX() == existInfo.getAnotherCellX() &&
                            existInfo.getVerticalCellY() == existInfo.getAnotherCellY())) {
                newItemInfoList.add(existInfo);
            } else {
                ItemInfo item = useHorizontalScreenItemInfoLoadNoPositionItem(existInfo);
                LogUtils.toFile(TAG, "RotationLoadConverter#useHorizontalScreenItemInfoLoadNoPositionItem" +
                        " existInfo:" + existInfo + ", horInfo:" + item, true);
                newItemInfoList.add(item);
            }
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder msg = new StringBuilder(
                    "RotationLoadConverter#useHorizontalScreenItemInfoLoadNoPositionItem" +
                            " isVerticalScreen=" + mHelper.isVerticalScreen() +
                            ", screenId=" + screenId +
                            (LogUtilsConfig.DEBUG_PAD_ROTATION
                                    ? "\n"
                                    + " beforeItemInfoList=" + itemInfoList
                                    : "") +
                            " afterItemInfoList=" + RotationDataUtils.printItemInfo(newItemInfoList, true)
            );
            LogUtils.toFile(TAG, msg.toString());
        }
        return newItemInfoList;
    }
}
