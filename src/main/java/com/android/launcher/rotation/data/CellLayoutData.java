/*
 * Keeps launcher item positions consistent between two orientations. Each ItemInfo carries a
 * current cellXY, an anotherCellXY and optional horizontal and vertical cached positions. The
 * static helpers copy positions between these slots, either from a rearranged list matched by item
 * id or from a cache map of id to (x, y). isValidItemInfoCache checks that a chosen slot forms a
 * non-overlapping layout inside a target grid. The instance part holds one snapshot map of items
 * keyed by id, which copyItemInfo fills and getOriginItemInfoList reads back.
 */
package com.android.launcher.rotation.data;

import com.android.launcher.rotation.utils.RotationDataUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

public class CellLayoutData {
    private static final String TAG = "LauncherRotation";
    /**
     * Snapshot of items keyed by ItemInfo id; copyItemInfo skips ids already present, so the first
     * stored object for an id stays. It is a concurrent map, so reads through
     * getOriginItemInfoList may overlap with writes.
     */
    private final Map<Integer, ItemInfo> mOriginItemInfoMap = new ConcurrentHashMap<>();

    /**
     * Resets anotherCellXY to (-1, -1), which the other methods treat as unset because they accept
     * only coordinates >= 0; null and empty lists are no-ops.
     */
    public static void clearCurItemInfoAnotherCellXY(ArrayList<ItemInfo> itemInfoList) {
        if (itemInfoList == null || itemInfoList.isEmpty()) {
            return;
        }
        for (ItemInfo itemInfo : itemInfoList) {
            if (itemInfo != null) {
                itemInfo.setAnotherCellXY(-1, -1);
            }
        }
    }

    /**
     * Validates the anotherCellXY slot, since validCellXY is passed as false; see the overload
     * below.
     */
    public static boolean isValidItemInfoCache(
            int screenId,
            ArrayList<ItemInfo> cacheItemInfoList,
            int targetCountX,
            int targetCountY
    ) {
        return isValidItemInfoCache(screenId, cacheItemInfoList, targetCountX, targetCountY, false);
    }

    /**
     * Returns true when every desktop item in the list has the chosen coordinates set, inside a
     * targetCountX by targetCountY grid, and not overlapping earlier items. The chosen coordinates
     * are cellXY if validCellXY is set, else anotherCellXY. A null list counts as valid. It first
     * mutates the caller's list, removing every item listed in some ShortcutContainerInfo's
     * contents, so later users of the same list see it without those items.
     */
    public static boolean isValidItemInfoCache(
            int screenId,
            ArrayList<ItemInfo> cacheItemInfoList,
            int targetCountX,
            int targetCountY,
            boolean validCellXY
    ) {
        if (cacheItemInfoList != null) {
            GridOccupancy gridOccupancy = new GridOccupancy(targetCountX, targetCountY);
            // Contents are gathered into a set first, so the list is not modified while it is
            // being iterated.
            HashSet<ItemInfo> workspaceItems = new HashSet<>();
            for (ItemInfo item : cacheItemInfoList) {
                if (item instanceof ShortcutContainerInfo) {
                    CopyOnWriteArrayList<WorkspaceItemInfo> workspaceItemInfos =
                            ((ShortcutContainerInfo) item).getContents();
                    if (workspaceItemInfos != null) {
                        workspaceItems.addAll(workspaceItemInfos);
                    }
                }
            }
            if (!workspaceItems.isEmpty()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.toFile(TAG, "CellLayoutData#isValidItemInfoCache remove " +
                            "workspaceItem:" + RotationDataUtils.printItemInfo(workspaceItems));
                }
                cacheItemInfoList.removeAll(workspaceItems);
            }

            // Items are placed in list order, so when two items overlap, the later one is the one
            // reported.
            for (ItemInfo itemInfo : cacheItemInfoList) {
                if (!RotationDataUtils.isDesktopItem(itemInfo)) {
                    continue;
                }
                int curCellX = validCellXY ? itemInfo.getCellX() : itemInfo.getAnotherCellX();
                int curCellY = validCellXY ? itemInfo.getCellY() : itemInfo.getAnotherCellY();
                String cellXYName = validCellXY ? "cellXY" : "anotherCellXY";
                // A negative value means the slot was never filled, for example after
                // clearCurItemInfoAnotherCellXY.
                if (curCellX < 0 || curCellY < 0) {
                    if (LogUtils.isLoggableError()) {
                        StringBuilder msg = new StringBuilder(
                                "CellLayoutData#isValidItemInfoCache" +
                                        " false, " + cellXYName + " not exist!" +
                                        " targetCountXY=" + targetCountX + "-" + targetCountY +
                                        ", screenId=" + screenId + "\n" +
                                        " info:");
                        msg.append(RotationDataUtils.printItemInfo(itemInfo));
                        LogUtils.toFile(TAG, msg.toString(), true);
                        LogUtils.toFile(TAG, " invalidItemList=" + RotationDataUtils.printItemInfo(cacheItemInfoList));
                    }
                    return false;
                }
                // Only the origin cell is compared with the grid size here. Example: with
                // targetCountX 4, cellX 4 is rejected and cellX 3 is accepted.
                if (curCellX >= targetCountX || curCellY >= targetCountY) {
                    if (LogUtils.isLoggableError()) {
                        StringBuilder msg = new StringBuilder(
                                "CellLayoutData#isValidItemInfoCache" +
                                        " false, " + cellXYName + " out of bounds!" +
                                        " targetCountXY=" + targetCountX + "-" + targetCountY +
                                        ", screenId=" + screenId + "\n" +
                                        " info:");
                        msg.append(RotationDataUtils.printItemInfo(itemInfo));
                        LogUtils.toFile(TAG, msg.toString(), true);
                        LogUtils.toFile(TAG, " invalidItemList=" + RotationDataUtils.printItemInfo(cacheItemInfoList));
                    }
                    return false;
                }
                // Checks the item's whole spanX by spanY block against cells already marked by
                // earlier items.
                if (!gridOccupancy.isAvailable(curCellX, curCellY, itemInfo.getSpanX(), itemInfo.getSpanY())) {
                    if (LogUtils.isLoggableError()) {
                        StringBuilder msg = new StringBuilder(
                                "CellLayoutData#isValidItemInfoCache" +
                                        " false, " + cellXYName + " is overlap!" +
                                        " targetCountXY=" + targetCountX + "-" + targetCountY +
                                        ", screenId=" + screenId + "\n" +
                                        " info:");
                        msg.append(RotationDataUtils.printItemInfo(itemInfo));
                        LogUtils.toFile(TAG, msg.toString(), true);
                        LogUtils.toFile(TAG, " invalidItemList=" + RotationDataUtils.printItemInfo(cacheItemInfoList));
                    }
                    return false;
                }
                // Marking after the check makes each accepted item occupy its cells for the items
                // that follow.
                gridOccupancy.markCells(curCellX, curCellY, itemInfo.getSpanX(), itemInfo.getSpanY(), true);
            }
        }
        return true;
    }

    /**
     * Copies cached (x, y) pairs, looked up by item id, into anotherCellXY of the items in
     * anotherItemInfoList. Items whose id is absent keep their current value, and a null map
     * changes nothing.
     */
    public static void syncAnotherItemInfoAnotherCellXYWhenWithCache(
            ArrayList<ItemInfo> anotherItemInfoList,
            HashMap<Integer, Pair<Integer, Integer>> cacheItemInfoCellXYMap
    ) {
        if (anotherItemInfoList == null || anotherItemInfoList.isEmpty()) {
            return;
        }
        for (ItemInfo itemInfo : anotherItemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            if (cacheItemInfoCellXYMap != null && cacheItemInfoCellXYMap.containsKey(itemInfo.id)) {
                itemInfo.setAnotherCellXY(
                        cacheItemInfoCellXYMap.get(itemInfo.id).getFirst(),
                        cacheItemInfoCellXYMap.get(itemInfo.id).getSecond()
                );
            }
        }
    }

    /**
     * Matches each rearranged item to the current item with the same id and stores the rearranged
     * cellXY as that item's anotherCellXY. Only current items accepted by isDesktopItem are
     * updated. Example: rearranged id 7 at (1, 2) gives current item 7 an anotherCellXY of (1, 2).
     */
    public static void syncCurItemInfoAnotherCellXYWhenRearrange(
            HashMap<Integer, ItemInfo> curItemInfoMap, ArrayList<ItemInfo> anotherItemInfoList
    ) {
        if (anotherItemInfoList == null || anotherItemInfoList.isEmpty()) {
            return;
        }
        for (ItemInfo itemInfo : anotherItemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            ItemInfo curItemInfo = curItemInfoMap.get(itemInfo.id);
            if (RotationDataUtils.isDesktopItem(curItemInfo)) {
                curItemInfo.setAnotherCellXY(itemInfo.getCellX(), itemInfo.getCellY());
            }
        }
    }

    /**
     * Same id lookup as the other cache sync, applied to anotherCellXY of the current items.
     */
    public static void syncCurItemInfoAnotherCellXYWhenWithCache(
            ArrayList<ItemInfo> curItemInfoList,
            HashMap<Integer, Pair<Integer, Integer>> cacheItemInfoCellXYMap
    ) {
        if (curItemInfoList == null || curItemInfoList.isEmpty()) {
            return;
        }
        for (ItemInfo itemInfo : curItemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            if (cacheItemInfoCellXYMap != null && cacheItemInfoCellXYMap.containsKey(itemInfo.id)) {
                itemInfo.setAnotherCellXY(
                        cacheItemInfoCellXYMap.get(itemInfo.id).getFirst(),
                        cacheItemInfoCellXYMap.get(itemInfo.id).getSecond()
                );
            }
        }
    }

    /**
     * Moves anotherCellXY into cellXY for every non-null item without checking the values, so
     * unset (-1, -1) values are copied as well.
     */
    public static void syncCurItemInfoCellXYWhenWithCache(
            ArrayList<ItemInfo> curItemInfoList
    ) {
        if (curItemInfoList == null || curItemInfoList.isEmpty()) {
            return;
        }
        for (ItemInfo itemInfo : curItemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            itemInfo.setCellXY(itemInfo.getAnotherCellX(), itemInfo.getAnotherCellY());
        }
    }

    /**
     * Like the rearrange sync above, but writes the rearranged cellXY into verticalCellXY of the
     * current item with the same id; ids missing from the map are skipped.
     */
    public static void syncCurItemInfoVerticalCellXYWhenRearrange(
            HashMap<Integer, ItemInfo> curItemInfoMap, ArrayList<ItemInfo> anotherItemInfoList
    ) {
        if (anotherItemInfoList == null || anotherItemInfoList.isEmpty()) {
            return;
        }
        for (ItemInfo itemInfo : anotherItemInfoList) {
            ItemInfo curItemInfo = curItemInfoMap.get(itemInfo.id);
            if (curItemInfo == null) {
                continue;
            }
            curItemInfo.setVerticalCellX(itemInfo.getCellX());
            curItemInfo.setVerticalCellY(itemInfo.getCellY());
        }
    }

    /**
     * Copies anotherCellXY into verticalCellXY. Items with either coordinate negative are skipped,
     * so an unset slot never clears a stored vertical position.
     */
    public static void syncCurItemInfoVerticalCellXYWhenWithCache(
            ArrayList<ItemInfo> curItemInfoList
    ) {
        if (curItemInfoList == null || curItemInfoList.isEmpty()) {
            return;
        }
        for (ItemInfo itemInfo : curItemInfoList) {
            if (itemInfo == null || itemInfo.getAnotherCellX() < 0 || itemInfo.getAnotherCellY() < 0) {
                continue;
            }
            itemInfo.setVerticalCellX(itemInfo.getAnotherCellX());
            itemInfo.setVerticalCellY(itemInfo.getAnotherCellY());
        }
    }

    /**
     * Copies the items without taking their horizontal positions.
     */
    public boolean copyItemInfo(int screenId, ArrayList<ItemInfo> allItemInfoList) {
        return copyItemInfo(screenId, allItemInfoList, false);
    }

    /**
     * Returns a new list on each call, so callers may change the list without touching the map;
     * the order follows the map's iteration, not insertion.
     */
    public ArrayList<ItemInfo> getOriginItemInfoList() {
        return new ArrayList<>(mOriginItemInfoMap.values());
    }

    /**
     * For each id not yet in the snapshot, stores the object from itemInfo.obtain(). With
     * useHorizontalCellXY, that object's cellXY is set to the item's horizontalCellXY when both
     * coordinates are >= 0; otherwise it keeps what obtain() produced. Returns true whenever the
     * input list is non-empty, even if every id was already present; an empty list returns false.
     */
    public boolean copyItemInfo(
            int screenId,
            ArrayList<ItemInfo> allItemInfoList,
            boolean useHorizontalCellXY
    ) {
        ArrayList<ItemInfo> errorHorArrayList = null;
        for (ItemInfo itemInfo : allItemInfoList) {
            if (mOriginItemInfoMap.containsKey(itemInfo.id)) {
                continue;
            }
            ItemInfo obtain = itemInfo.obtain();
            if (useHorizontalCellXY) {
                if (itemInfo.getHorizontalCellX() < 0 || itemInfo.getHorizontalCellY() < 0) {
                    if (LogUtils.isLoggableDebug()) {
                        // Items without a horizontal position are gathered only for the debug log.
                        if (errorHorArrayList == null) {
                            errorHorArrayList = new ArrayList<>();
                        }
                        errorHorArrayList.add(itemInfo);
                    }
                } else {
                    obtain.setCellXY(itemInfo.getHorizontalCellX(), itemInfo.getHorizontalCellY());
                }
            }
            mOriginItemInfoMap.put(itemInfo.id, obtain);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "CellLayoutData#copyItemInfo" +
                    " screenId:" + screenId +
                    ", this:" + this.hashCode() +
                    ", replaceHorizontalCellXY=" + useHorizontalCellXY +
                    (
                            (errorHorArrayList == null || errorHorArrayList.isEmpty())
                                    ? ""
                                    : ", invalid horizontalCellXY" +
                                    "\n" +
                                    " errorItems=" + RotationDataUtils.printItemInfo(errorHorArrayList)
                    )
            );
        }
        return !allItemInfoList.isEmpty();
    }
}
