/*
 * Keeps a per-screen backup of workspace item positions so they can be written back after a
 * rotation. copyItemInfo stores the object returned by obtain() for each item id that is not
 * cached yet, and can move it to its recorded horizontal cell. isValidItemInfoCache checks that
 * every current item has a backup, that its span matches, and that its cell fits the original
 * grid. recoverItemInfo then writes the backed-up cell and span onto the current items. Lookups
 * try the id first, then getOriginInfo, which also matches card containers by origin id or by the
 * ids of their contents.
 */
package com.android.launcher.rotation;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pair.IntPair;

/**
 * 负责屏幕旋转过程中 workspace 中每个桌面 itemInfo 数据的切换
 */
class CellLayoutData {

    /**
     * Backups keyed by item id. copyItemInfo skips ids that are already present, so the first
     * entry stored for an id is the one kept.
     */
    private final Map<Integer, ItemInfo> mOriginItemInfoMap = new ConcurrentHashMap<>();

    public CellLayoutData() {
    }

    /**
     * Stores items at their current cellX/cellY, with no horizontal replacement.
     */
    public boolean copyItemInfo(int screenId, ArrayList<ItemInfo> itemInfoList) {
        return copyItemInfo(screenId, itemInfoList, false);
    }

    /**
     * 将 itemInfoList 中尚未缓存的 {@link ItemInfo} 拷贝一份存入 {@link #mOriginItemInfoMap}，作为后续恢复数据的备份；
     * replaceHorizontalCellXY 为 true 时，用有效的 horizontalCellXY 替换拷贝中的 (cellX, cellY)
     *
     * @return itemInfoList 非空时返回 true
     */
    public boolean copyItemInfo(int screenId, ArrayList<ItemInfo> itemInfoList, boolean replaceHorizontalCellXY) {
        StringBuilder invalidHorizontalCellXYInfo = new StringBuilder();
        for (ItemInfo itemInfo : itemInfoList) {
            // Existing backups are never overwritten, so calling again after items move does not
            // refresh their saved positions; call clear first to capture them again.
            if (mOriginItemInfoMap.containsKey(itemInfo.id)) {
                continue;
            }
            ItemInfo newItemInfo = itemInfo.obtain();
            if (replaceHorizontalCellXY) {
                // A negative horizontal coordinate means none was recorded. Such items keep their
                // current cell in the backup and are only collected for the debug log.
                if (itemInfo.getHorizontalCellX() >= 0 && itemInfo.getHorizontalCellY() >= 0) {
                    newItemInfo.setCellXY(itemInfo.getHorizontalCellX(), itemInfo.getHorizontalCellY());
                } else if (LogUtils.isLoggableDebug()) {
                    invalidHorizontalCellXYInfo.append(ScreenRotationHelper.getInstance().printItemInfo(itemInfo));
                }
            }
            mOriginItemInfoMap.put(itemInfo.id, newItemInfo);
        }
        if (LogUtils.isLoggableDebug()) {
            String invalidPrint = TextUtils.isEmpty(invalidHorizontalCellXYInfo) ? ""
                    : ", invalid horizontalCellXY, items=" + invalidHorizontalCellXYInfo;
            LogUtils.toFile("LauncherRotation", "CellLayoutData#copyItemInfo screenId:" + screenId + ", this:" + this.hashCode()
                    + ", replaceHorizontalCellXY=" + replaceHorizontalCellXY + invalidPrint);
        }
        // Reports only whether the input was non-empty, not whether anything new was cached; a
        // list made only of cached ids still returns true.
        return !itemInfoList.isEmpty();
    }

    /**
     * 通过 id 或者 originId 或者 contents 的 id 获取原始的项目信息
     */
    @Nullable
    private ItemInfo getOriginInfo(ItemInfo itemInfo) {
        // Ids the target can be matched through: its origin id (its plain id unless it is a card
        // container) plus, for a container, the ids of its contents.
        Set<Integer> originIdSet = new HashSet<>();
        int originId = itemInfo.id;
        if (itemInfo instanceof ShortcutContainerInfo) {
            ShortcutContainerInfo shortcutContainer = (ShortcutContainerInfo) itemInfo;
            originId = shortcutContainer.getOriginId();
            for (ItemInfo info : shortcutContainer.getContents()) {
                originIdSet.add(info.id);
            }
        }
        originIdSet.add(originId);
        // Returns the first backup that matches. The value order of a ConcurrentHashMap is not
        // defined, so when several backups match, which one is returned is not fixed.
        for (ItemInfo info : mOriginItemInfoMap.values()) {
            if (originId == info.id) {
                return info;
            } else if (info instanceof ShortcutContainerInfo) {
                ShortcutContainerInfo shortcut = (ShortcutContainerInfo) info;
                int id = shortcut.getOriginId();
                if (originId == id) {
                    return info;
                } else if (id == -1) {
                    // info 的 originId 为 -1 时，按其 contents 的 id 匹配
                    for (ItemInfo shortcutInfo : shortcut.getContents()) {
                        // Example: a backup container with origin id -1 holding ids 12 and 15
                        // matches a current container whose contents include 15, or a plain item
                        // with id 12.
                        if (originIdSet.contains(shortcutInfo.id)) {
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void clear() {
        mOriginItemInfoMap.clear();
    }

    /**
     * Returns a new list, but the objects in it are the ones held in the map.
     */
    public ArrayList<ItemInfo> getOriginItemInfoList() {
        return new ArrayList<>(mOriginItemInfoMap.values());
    }

    /**
     * A null or empty list counts as valid. When checkCellXYSpan is true, any item whose span
     * differs from its backup makes the cache invalid.
     */
    public boolean isValidItemInfoCache(ArrayList<ItemInfo> itemInfoList, boolean checkCellXYSpan) {
        if (itemInfoList != null) {
            ScreenRotationHelper helper = ScreenRotationHelper.getInstance();
            int originLayoutOrientation = helper.getDefaultLayoutOrientation();
            // The horizontal (0) grid size is swapped when the default orientation is vertical
            // (1). A 6x4 horizontal grid gives bounds of 4 columns by 6 rows, so a backup at (3,5)
            // passes and one at (4,0) fails.
            IntPair<Integer, Integer> horizontalCellXY = helper.getCellXYByOrientation(0);
            int countX = horizontalCellXY.a;
            int countY = horizontalCellXY.b;
            if (originLayoutOrientation == 1) {
                countX = horizontalCellXY.b;
                countY = horizontalCellXY.a;
            }
            for (ItemInfo itemInfo : itemInfoList) {
                ItemInfo originInfo = mOriginItemInfoMap.get(itemInfo.id);
                if (originInfo == null) {
                    originInfo = getOriginInfo(itemInfo);
                    if (originInfo == null) {
                        if (LogUtils.isLoggableError()) {
                            LogUtils.toFile("LauncherRotation", "CellLayoutData#isValidItemInfoCache, can't find originInfo, "
                                    + "currentScreenItemList=" + helper.printItemInfo(itemInfoList) +
                                    ", originItemList=" + helper.printItemInfo(mOriginItemInfoMap.values()));
                        }
                        return false;
                    }
                }
                if (checkCellXYSpan && (itemInfo.spanX != originInfo.spanX || itemInfo.spanY != originInfo.spanY)) {
                    if (LogUtils.isLoggableError()) {
                        LogUtils.toFile("LauncherRotation", "CellLayoutData#isValidItemInfoCache false, spanXY not equals, "
                                + "info=" + helper.printItemInfo(itemInfo) + ", originInfo=" + helper.printItemInfo(originInfo));
                    }
                    return false;
                }
                // Only the upper bounds are checked, and the first failing item ends the check
                // with false.
                if (originInfo.cellX < countX && originInfo.cellY < countY) {
                    continue;
                }
                if (LogUtils.isLoggableError()) {
                    LogUtils.toFile("LauncherRotation", "CellLayoutData#isValidItemInfoCache false, originInfo's cellXY out of bounds, "
                            + "originLayoutOrientation=" + helper.getLayoutName(originLayoutOrientation)
                            + ", originInfo=" + helper.printItemInfo(originInfo));
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 用缓存的原始数据恢复 currentScreenItemInfoList 中 ItemInfo 的位置和大小，返回成功恢复的 ItemInfo 列表
     *
     * @param replaceVerticalCellXY true 写入 verticalCellX verticalCellY，false 写入 cellX cellY
     */
    public ArrayList<ItemInfo> recoverItemInfo(
            int screenId, ArrayList<ItemInfo> currentScreenItemInfoList, boolean replaceVerticalCellXY) {
        ArrayList<ItemInfo> newItemInfoList = new ArrayList<>();
        if (currentScreenItemInfoList == null || currentScreenItemInfoList.isEmpty()) {
            return newItemInfoList;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile("LauncherRotation", "CellLayoutData#recoverItemInfo, screenId=" + screenId + ", this:" + this.hashCode()
                    + ", replaceVerticalCellXY=" + replaceVerticalCellXY
                    + ", currentScreenItem.size=" + currentScreenItemInfoList.size() + "");
        }
        // Items without a backup are skipped rather than stopping the loop, and are logged once
        // after it.
        boolean originInfoNull = false;
        for (ItemInfo itemInfo : currentScreenItemInfoList) {
            ItemInfo originInfo = mOriginItemInfoMap.get(itemInfo.id);
            if (originInfo == null) {
                originInfo = getOriginInfo(itemInfo);
                if (originInfo == null) {
                    originInfoNull = true;
                    continue;
                }
            }
            // In vertical mode the backup cell goes only into verticalCellX/Y and cellX/cellY stay
            // as they are, though the span is still overwritten. Otherwise cell and span are
            // replaced together.
            if (replaceVerticalCellXY) {
                itemInfo.setVerticalCellX(originInfo.cellX);
                itemInfo.setVerticalCellY(originInfo.cellY);
                itemInfo.setSpanXY(originInfo.spanX, originInfo.spanY);
            } else {
                itemInfo.setCellAndSpan(originInfo.cellX, originInfo.cellY, originInfo.spanX, originInfo.spanY);
            }
            // Only items that found a backup are returned; they are the input objects, changed in
            // place.
            newItemInfoList.add(itemInfo);
        }
        if (originInfoNull) {
            LogUtils.toFile("LauncherRotation", "CellLayoutData#recoverItemInfo screenId:" + screenId + ", this:"
                    + this.hashCode() + ", can't find originInfo, currentScreenItemList="
                    + ScreenRotationHelper.getInstance().printItemInfo(currentScreenItemInfoList)
                    + ", originItemList=" + ScreenRotationHelper.getInstance().printItemInfo(mOriginItemInfoMap.values()));
        }
        return newItemInfoList;
    }

}
