/*
 * Decides whether a launcher page can take a new or resized item in the layout it would have after
 * rotation, where the grid's column and row counts swap. Each item stores a position for that
 * other layout (getAnotherCellX/Y). buildOtherOrientationOccupancy marks those stored positions
 * into a fresh swapped grid, leaving out excluded items and the contents of shortcut containers,
 * and the find and check methods then search that grid. When no free cell exists, the resize check
 * and the add check (if allowed) fall back to isOutOfBoundsAfterScreenRotationWithReArrange, which
 * arranges the page's items anew through LauncherLayoutUtils and compares item counts before and
 * after. Results come back as AddCheckResult or ResizeCheckResult, where -1 coordinates mean no
 * fixed cell; only checkAndUpdateResizeInOtherOrientation and
 * checkAddInOtherOrientationAndSetAnotherCellXY write positions back into items.
 */
package com.android.launcher.rotation;

import android.content.Context;
import android.graphics.Point;
import android.os.Debug;
import android.widget.Toast;

import com.android.common.util.LauncherLayoutUtils;
import com.android.launcher.rotation.data.CellLayoutData;
import com.android.launcher.rotation.utils.RotationDataUtils;
import com.android.launcher3.CellLayout;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.R;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holder of static checks only; every method reads the given CellLayout and items on each call and
 * keeps no data between calls.
 */
public class RotationLayoutHandler {

    /**
     * Log tag shared by every message here, including those written to file through
     * LogUtils.toFile.
     */
    private static final String TAG = "LauncherRotation";

    /**
     * Outcome of checkAddInOtherOrientation. canAdd with both coordinates at -1 means the drop is
     * allowed but no cell in the swapped grid is chosen, either because the check did not apply or
     * because only a rearrangement makes room.
     */
    public static class AddCheckResult {
        /** 是否可以添加 */
        public final boolean canAdd;
        /** 新位置的 cellX，-1 表示未指定位置 */
        public final int newCellX;
        /** 新位置的 cellY，-1 表示未指定位置 */
        public final int newCellY;

        /**
         * Private, so results come only from the three factories, which keep the coordinates at -1
         * whenever no cell is chosen.
         */
        private AddCheckResult(boolean canAdd, int newCellX, int newCellY) {
            this.canAdd = canAdd;
            this.newCellX = newCellX;
            this.newCellY = newCellY;
        }

        /** 可以添加，并指定新位置 */
        public static AddCheckResult canAddAtPosition(int cellX, int cellY) {
            return new AddCheckResult(true, cellX, cellY);
        }

        /** 不能添加 */
        public static AddCheckResult cannotAdd() {
            return new AddCheckResult(false, -1, -1);
        }

        /** 不支持旋转切换或CellLayout为null，直接允许添加 */
        public static AddCheckResult notSupported() {
            // Holds the same values as canAddAtPosition(-1, -1), so the two cases cannot be told
            // apart from the fields alone.
            return new AddCheckResult(true, -1, -1);
        }
    }

    /**
     * Check if space is available after dropping in the other orientation.
     * If not available, try to find a vacant cell in the other orientation and return its position.
     *
     * @param cellLayout   dragged cellLayout
     * @param itemInfo     dragged itemInfo
     * @param couldReArrange whether rearranging may be tried when no vacant cell is found
     * @return the check result
     */
    public static AddCheckResult checkAddInOtherOrientation(CellLayout cellLayout, ItemInfo itemInfo,
                                                            int itemInfoSpanX, int itemInfoSpanY, boolean couldReArrange) {

        // 检查是否支持旋转切换
        boolean isSupported = ScreenRotationHelper.isSupportSwitchLayoutWhenRotation();
        // Hotseat layouts, a disabled rotation feature or missing inputs skip the check and let
        // the drop go ahead as if space were unlimited.
        if (!isSupported || cellLayout == null || itemInfo == null || cellLayout instanceof OplusHotseat) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkAddInOtherOrientation: not supported, "
                        + "cellLayout=" + cellLayout + ", itemInfo=" + itemInfo);
            }
            return AddCheckResult.notSupported();
        }

        // 使用传入的 spanX/spanY，如果为 -1 则使用 itemInfo 的值
        int spanX = itemInfoSpanX == -1 ? itemInfo.getSpanX() : itemInfoSpanX;
        // A span argument of -1 means use the item's stored span, so a caller can test a new size
        // without first changing the item. Example: passing (-1, 2) for a 4x1 item checks a 4x2
        // footprint.
        int spanY = itemInfoSpanY == -1 ? itemInfo.getSpanY() : itemInfoSpanY;

        // Receives the found top-left cell as {column, row} in swapped-grid coordinates.
        int[] result = new int[2];
        // The item itself is excluded so its own stored other-orientation cells do not block the
        // search when it is moved within the same page.
        ArrayList<ItemInfo> listItems = new ArrayList<>(List.of(itemInfo));
        boolean findSuccess = findVacantCellInOtherOrientationWithBuild(
                cellLayout, result, spanX, spanY, listItems);

        if (findSuccess) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkAddInOtherOrientation: found new position, itemInfo=" + itemInfo
                        + ", otherCellXY=(" + result[0] + "," + result[1] + ")"
                        + ", spanXY=(" + spanX + "," + spanY + ")"
                        + ", callers=" + Debug.getCallers(5));
            }
            return AddCheckResult.canAddAtPosition(result[0], result[1]);
        } else  {
            if (couldReArrange) {
                // The requested span is set on the object returned by obtain(), not on itemInfo,
                // and that object is what the rearrange simulation sees.
                ItemInfo tmpItemInfo = itemInfo.obtain();
                tmpItemInfo.setSpanXY(spanX, spanY);
                ArrayList<ItemInfo> remainBoxInfoList = new ArrayList<>(List.of(tmpItemInfo));
                // Simulates arranging the page's items plus this one for the swapped grid; out of
                // bounds means the arrangement returned fewer items than it was given.
                boolean isOutOfBounds = isOutOfBoundsAfterScreenRotationWithReArrange(cellLayout,
                        remainBoxInfoList);
                boolean canReArrange = !isOutOfBounds;
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.toFile(TAG, "checkAddInOtherOrientation: couldReArrange=" + couldReArrange
                            + ", canReArrange=" + canReArrange
                            + ", itemInfo=" + itemInfo
                            + ", callers=" + Debug.getCallers(5), true);
                }
                if (!isOutOfBounds) {
                    // Allowed with no chosen cell; the -1 pair signals that placement in the other
                    // layout depends on the rearrangement.
                    return AddCheckResult.canAddAtPosition(-1, -1);
                }
            }
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "checkAddInOtherOrientation: no position found, itemInfo=" + itemInfo
                    + ", spanXY=(" + spanX + "," + spanY + ")"
                    + ", callers=" + Debug.getCallers(5));
        }
        // Reached when no free cell exists and either rearranging was not permitted or it would
        // drop an item.
        return AddCheckResult.cannotAdd();
    }

    /**
     * 检查空间是否足够
     *
     * 若空间够，要求：
     * 1. 对 itemInfos 中的每一个 itemInfo，都能在 GridOccupancy 中找到合适的占位位置
     * 2. 确保 itemInfos 中存在的东西，不能占据同一个位置
     * 3. 所有位置，都要设置到  ItemInfo 的 otherOrientationPos 中
     *
     * @param cellLayout 指定 CellLayout
     * @param itemInfos  需要放置的 ItemInfos
     * @return 是否空间足够
     */
    public static boolean checkAddInOtherOrientationAndSetAnotherCellXY(CellLayout cellLayout,
                                                             List<ItemInfo> rotatedItemList,
                                                             List<ItemInfo> itemInfos) {
        // Unlike checkAddInOtherOrientation, a null layout here yields false rather than
        // permission.
        if (cellLayout == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkAddInOtherOrientationAndSetAnotherCellXY: cellLayout is null!");
            }
            return false;
        }
        // An empty request also returns false, so callers cannot read false as "not enough space"
        // alone.
        if (itemInfos == null || itemInfos.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkAddInOtherOrientationAndSetAnotherCellXY: itemInfos is null or empty!");
            }
            // 如果 itemInfos 为 null，返回 false
            return false;
        }

        // 只保留非空且 span 有效的 itemInfo
        ArrayList<ItemInfo> tmpItemInfos = new ArrayList<>();
        for (ItemInfo itemInfo : itemInfos) {
            // Null entries and non-positive spans are dropped here, because findMultiVacantCell
            // returns false on a bad span and on a count mismatch caused by a skipped entry.
            if (itemInfo == null || itemInfo.getSpanX() <= 0 || itemInfo.getSpanY() <= 0) {
                continue;
            }
            tmpItemInfos.add(itemInfo);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "checkAddInOtherOrientationAndSetAnotherCellXY: add valid itemInfo="
                        + itemInfo
                        + ", spanXY=(" + itemInfo.getSpanX() + "," + itemInfo.getSpanY() + ")");
            }
        }
        if (tmpItemInfos.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkAddInOtherOrientationAndSetAnotherCellXY: no valid itemInfos!");
            }
            return false;
        }

        // rotatedItemList names items whose stored positions are ignored; the valid items are
        // appended to it during the search, so a non-null list from the caller grows by any items
        // it did not already contain. Passing true writes each found cell into its item.
        boolean result = findMultiVacantCellInOtherOrientationWithBuild(cellLayout,
                rotatedItemList == null ? new ArrayList<>() : rotatedItemList, tmpItemInfos, true);
        return result;
    }

    /**
     * 检查尺寸变化后是否有足够空间
     */
    public static class ResizeCheckResult {
        /** 是否可以进行尺寸变化 */
        public final boolean canResize;
        /** 是否需要更新 otherOrientationPos */
        public final boolean needUpdatePosition;
        /** 新的 otherOrientationPos。如果不需要更新，值为 -1 */
        public final int newCellX;
        /** 新的 otherOrientationPos。如果不需要更新，值为 -1 */
        public final int newCellY;

        /**
         * Private; the four factories fix which combinations occur, and needUpdatePosition is true
         * only together with canResize.
         */
        private ResizeCheckResult(boolean canResize, boolean needUpdatePosition, int newCellX, int newCellY) {
            this.canResize = canResize;
            this.needUpdatePosition = needUpdatePosition;
            this.newCellX = newCellX;
            this.newCellY = newCellY;
        }

        /**
         * The stored other-orientation position still fits the new span, so the item needs no
         * change.
         */
        public static ResizeCheckResult canResizeAtOriginal() {
            return new ResizeCheckResult(true, false, -1, -1);
        }

        /**
         * Also used with (-1, -1) when only a rearrangement fits;
         * checkAndUpdateResizeInOtherOrientation then writes -1 into the item, clearing its stored
         * position.
         */
        public static ResizeCheckResult canResizeAtNewPosition(int x, int y) {
            return new ResizeCheckResult(true, true, x, y);
        }

        public static ResizeCheckResult cannotResize() {
            return new ResizeCheckResult(false, false, -1, -1);
        }

        /**
         * Same values as canResizeAtOriginal, so a skipped check looks like a resize that fits in
         * place.
         */
        public static ResizeCheckResult notSupported() {
            return new ResizeCheckResult(true, false, -1, -1);
        }
    }



    /**
     * 检查当前位置是否可以承载 newSpanX 和 newSpanY，若不行是否有可以找到合适的位置。若找到，在结果中返回对应的
     * otherOrientationPos。
     *
     * @param cellLayout 指定 CellLayout
     * @param newSpanX   新的 spanX
     * @param newSpanY   新的 spanY
     * @return 检查结果，包含是否可以调整、是否需要更新位置、以及更新后的位置
     */
    public static ResizeCheckResult checkResizeInOtherOrientation(CellLayout cellLayout, ItemInfo itemInfo,
                                                                  int newSpanX, int newSpanY) {
        // 检查是否支持旋转切换
        boolean isSupported = ScreenRotationHelper.isSupportSwitchLayoutWhenRotation();
        // Same early exit as the add check: hotseat, disabled feature or missing inputs allow the
        // resize.
        if (!isSupported || cellLayout == null || itemInfo == null || cellLayout instanceof OplusHotseat) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkResizeInOtherOrientation: not supported, "
                        + "cellLayout=" + cellLayout + ", itemInfo=" + itemInfo);
            }
            return ResizeCheckResult.notSupported();
        }

        // Coordinates in the swapped grid, not in the grid currently on screen; negative values
        // skip the in-place test and go straight to a search.
        int cellX = itemInfo.getAnotherCellX();
        int cellY = itemInfo.getAnotherCellY();

        // 1. 检查当前位置是否可以容纳新的尺寸
        if (cellX >= 0 && cellY >= 0) {
            // The item is left out of the occupancy so its old footprint never counts against its
            // new one. Example: an item at (0,0) growing from 2x2 to 2x3 passes when no other
            // item's stored position covers columns 0-1 of rows 0-2.
            boolean isRegionVacant = isRegionVacantInOtherOrientation(cellLayout, itemInfo, cellX, cellY, newSpanX, newSpanY);
            if (isRegionVacant) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "checkResizeInOtherOrientation: can resize at original position, itemInfo=" + itemInfo
                            + ", otherCellXY=(" + cellX + "," + cellY + ")"
                            + ", spanXY=(" + newSpanX + "," + newSpanY + ")"
                            + ", callers=" + Debug.getCallers(5));
                }
                return ResizeCheckResult.canResizeAtOriginal();
            }
        }

        // 2. 当前位置不够，尝试重新找一个位置
        int[] result = new int[2];
        // Excluding the item again frees its old cells for this search, so the new cell may
        // overlap where it stood.
        ArrayList<ItemInfo> listItems = new ArrayList<>(List.of(itemInfo));
        boolean findSuccess = findVacantCellInOtherOrientationWithBuild(
                cellLayout, result, newSpanX, newSpanY, listItems);

        if (findSuccess) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkResizeInOtherOrientation: found new position, itemInfo=" + itemInfo
                        + ", otherCellXY=(" + result[0] + "," + result[1] + ")"
                        + ", spanXY=(" + newSpanX + "," + newSpanY + ")"
                        + ", callers=" + Debug.getCallers(5));
            }
            return ResizeCheckResult.canResizeAtNewPosition(result[0], result[1]);
        } else  {
            // Unlike the add check, the resize path always tries a rearrangement once no free cell
            // is found.
            ItemInfo tmpItemInfo = itemInfo.obtain();
            tmpItemInfo.setSpanXY(newSpanX, newSpanY);
            ArrayList<ItemInfo> arrayList = new ArrayList<>(List.of(tmpItemInfo));
            boolean isOutOfBounds = isOutOfBoundsAfterScreenRotationWithReArrange(cellLayout,
                    arrayList);
            if (!isOutOfBounds) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.toFile(TAG, "checkResizeInOtherOrientation: can rearrange, " +
                            "set anotherCellXY to (-1, -1), itemInfo=" + itemInfo +
                            ", spanXY=(" + newSpanX + "," + newSpanY + ")"
                            + ", callers=" + Debug.getCallers(5), true);
                }
                // The resize is allowed but the item has no cell in the other layout until a
                // rearrangement assigns one.
                return ResizeCheckResult.canResizeAtNewPosition(-1, -1);
            }
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "checkResizeInOtherOrientation: no position found, itemInfo=" + itemInfo
                    + ", spanXY=(" + newSpanX + "," + newSpanY + ")"
                    + ", callers=" + Debug.getCallers(5));
        }
        // Both a free cell and a rearrangement failed, so the new size cannot be held after
        // rotation.
        return ResizeCheckResult.cannotResize();
    }

    /**
     * 检查尺寸变化后是否有足够空间，并在需要时更新 otherOrientationPos
     *
     * @param cellLayout 指定 CellLayout
     * @param itemInfo   目标 itemInfo
     * @param newSpanX   新的 spanX
     * @param newSpanY   新的 spanY
     * @return 检查结果，包含是否可以调整、是否需要更新位置、以及更新后的位置
     */
    public static ResizeCheckResult checkAndUpdateResizeInOtherOrientation(CellLayout cellLayout, ItemInfo itemInfo,
                                                                            int newSpanX, int newSpanY) {
        // Runs the check, then writes a position into the item only when the result asks for one,
        // including the (-1, -1) pair from the rearrange path.
        ResizeCheckResult result = checkResizeInOtherOrientation(cellLayout, itemInfo, newSpanX, newSpanY);

        // 如果需要更新位置，设置新的 otherOrientationPos
        if (itemInfo != null && result.needUpdatePosition) {
            // For the rearrange case this stores (-1, -1), which buildOtherOrientationOccupancy
            // later skips as an invalid position, so the item takes no space in the swapped grid.
            itemInfo.setAnotherCellXY(result.newCellX, result.newCellY);

            // A shortcut container carries a linked application item; it receives the same
            // position so both agree in the other layout.
            if (itemInfo instanceof ShortcutContainerInfo) {
                ItemInfo itemInfoApplication = ((ShortcutContainerInfo) itemInfo).getApplicationItem();
                if (itemInfoApplication != null) {
                    itemInfoApplication.setAnotherCellXY(result.newCellX, result.newCellY);
                }
            }
        }

        return result;
    }

    /**
     * 当旋转时，寻找otherOrientationPos 空位置
     * @param rotatedListItemInfo 待排除的items
     * @param listItems 待放置的items
     * @return true if found
     */
    private static boolean findMultiVacantCellInOtherOrientationWithBuild(CellLayout cellLayout,
                                                               List<ItemInfo> rotatedListItemInfo, List<ItemInfo> listItems,
                                                               boolean setAnotherCellXY) {
        // Start time only feeds the cost figure in the log line below.
        long startTime = System.currentTimeMillis();
        // The items to place join the exclusion list so their own stored positions are not marked;
        // otherwise an item being placed again would compete with its old cell. This changes the
        // list passed in by the caller.
        if (listItems != null) {
            // 将待放置的 itemInfo 也加入排除列表
            listItems.forEach(item -> {
                // contains relies on the items' equals, so an item already listed is not added
                // twice; the occupancy builder excludes by id regardless.
                if (!rotatedListItemInfo.contains(item)) {
                    rotatedListItemInfo.add(item);
                }
            });
        }

        GridOccupancy gridOccupancy = buildOtherOrientationOccupancy(cellLayout, rotatedListItemInfo);

        // Items are placed one by one into this grid, each marking its cells before the next
        // search.
        boolean result = findMultiVacantCell(gridOccupancy, listItems, setAnotherCellXY);
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "findMultiVacantCellInOtherOrientationWithBuild:"
                    + " result=" + result
                    + ", cost=" + (System.currentTimeMillis() - startTime) + "ms");
        }
        return result;
    }

    /**
     * 当旋转时，寻找otherOrientationPos 空位置
     * @param excludeList 待排除的items
     * @return true if found
     */
    public static boolean findVacantCellInOtherOrientationWithBuild(CellLayout cellLayout,
                                                               int[] vacant,
                                                               int spanX, int spanY,
                                                               ArrayList<ItemInfo> excludeList) {
        long startTime = System.currentTimeMillis();
        // A null excludeList marks every listed item's stored position; the grid is rebuilt from
        // scratch on every call.
        GridOccupancy gridOccupancy = buildOtherOrientationOccupancy(cellLayout, excludeList);

        // Writes the found top-left cell into vacant only when the result is true.
        boolean result = gridOccupancy.findVacantCell(vacant, spanX, spanY);
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "findVacantCellInOtherOrientationWithBuild:"
                    + " result=" + result
                    + ", cost=" + (System.currentTimeMillis() - startTime) + "ms");
        }
        return result;
    }

    /**
     * 收集所有空位置
     * @param excludeList 待排除的list item
     * @return 所有空位置的集合
     */
    public static List<Point> findVacantCellsInOtherOrientationWithBuild(CellLayout cellLayout, List<ItemInfo> excludeList) {
        // Same grid as the single-cell search, but every free cell is collected instead of one
        // region that fits a span.
        GridOccupancy gridOccupancy = buildOtherOrientationOccupancy(cellLayout, excludeList);

        List<Point> vacantCells = new java.util.ArrayList<>();
        int countX = gridOccupancy.getCountX();
        int countY = gridOccupancy.getCountY();

        // Rows are the outer loop, so points are added in row-then-column order, the same order
        // the sort below produces.
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                // cells is indexed [x][y], column first.
                if (!gridOccupancy.cells[x][y]) {
                    vacantCells.add(new Point(x, y));
                }
            }
        }

        // 先按行、再按列排序
        vacantCells.sort((a, b) -> a.y != b.y ? a.y - b.y : a.x - b.x);

        // Each Point holds (column, row) in the swapped grid; a full grid gives an empty list.
        return vacantCells;
    }

    /**
     * The swapped grid takes the current row count as its column count and the current column
     * count as its row count. Example: a page of 6 columns and 4 rows gives a grid of 4 columns
     * and 6 rows.
     */
    private static GridOccupancy getOtherOrientationOccupancy(CellLayout cellLayout, boolean setToOtherOrientation) {
        // 行列互换，得到另一方向的网格
        return new GridOccupancy(cellLayout.mOccupied.getCountY(), cellLayout.mOccupied.getCountX());
    }

    /**
     * Wraps one excluded item in a list; a null item excludes nothing.
     */
    private static GridOccupancy buildOtherOrientationOccupancy(CellLayout cellLayout, ItemInfo exclude) {
        ArrayList<ItemInfo> excludeList = null;
        if (exclude != null) {
            excludeList = new ArrayList<>();
            excludeList.add(exclude);
        }
        return buildOtherOrientationOccupancy(cellLayout, excludeList);
    }

    /**
     * 根据各 item 的 otherOrientationPos 构建另一方向的 GridOccupancy
     * @param cellLayout 指定cellLayout
     * @param excludeList 待排除的items
     * @return 新横轴的GridOccupancy
     */
    public static GridOccupancy buildOtherOrientationOccupancy(CellLayout cellLayout,
                                                               List<ItemInfo> excludeList) {
        // Exclusion is by id, so any listed item with a matching id is skipped, even a different
        // object.
        List<Integer> excludeItemIds = new ArrayList<>();
        if (excludeList != null) {
            for (ItemInfo item : excludeList) {
                excludeItemIds.add(item.id);
            }
        }

        // Starts from an empty swapped grid; only the stored other-orientation positions of the
        // items gathered below are marked, never the page's live occupancy.
        GridOccupancy otherOrientationOccupancy = getOtherOrientationOccupancy(cellLayout, true);
        otherOrientationOccupancy.clear();

        // A layout without a children container gives an all-vacant grid.
        if (cellLayout.getShortcutsAndWidgets() == null) {
            return otherOrientationOccupancy;
        }

        int countX = otherOrientationOccupancy.getCountX();
        int countY = otherOrientationOccupancy.getCountY();

        ArrayList<ItemInfo> itemInfoArrayList = RotationDataUtils.getCurrentDropLayoutItemList(cellLayout, null);
        Set<ItemInfo> removeItems = new HashSet<>();
        for (ItemInfo itemInfo : itemInfoArrayList) {
            // Items held inside a shortcut container are removed so only the container itself
            // takes space; if its contents were also listed, they would be marked a second time.
            if (itemInfo instanceof ShortcutContainerInfo) {
                CopyOnWriteArrayList<WorkspaceItemInfo> contents = ((ShortcutContainerInfo) itemInfo).getContents();
                if (contents != null) {
                    removeItems.addAll(contents);
                }
            }
        }
        if (!removeItems.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "RotationLayoutHandler#buildOtherOrientationOccupancy remove workspaceItem:" +
                        RotationDataUtils.printItemInfo(removeItems));
            }
            // removeAll matches by equals against the collected contents.
            itemInfoArrayList.removeAll(removeItems);
        }
        // Size is read once; the list is not changed inside the loop.
        int size = itemInfoArrayList.size();
        for (int i = 0; i < size; i++) {
            ItemInfo itemInfo = itemInfoArrayList.get(i);
            if (itemInfo == null || excludeItemIds.contains(itemInfo.id)) {
                continue;
            }
            int cellX = itemInfo.getAnotherCellX();
            int cellY = itemInfo.getAnotherCellY();

            // 1. 检查 cellX, cellY 是否有效
            if (cellX < 0 || cellY < 0) {
                // Items with no position in the other layout, such as those cleared to (-1, -1)
                // after a resize, take no space here.
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "buildOtherOrientationOccupancy: item pos is invalided, countXY=(" + countX
                            + "," + countY + "), otherCellXY=("
                            + cellX + "," + cellY + ")" + ", info=" + itemInfo);
                }
                continue;
            }

            // 2. 检查 cellX + spanX, cellY + spanY 是否越界
            if (cellX + itemInfo.getSpanX() > countX || cellY + itemInfo.getSpanY() > countY) {
                // Example: in a 4-column swapped grid an item stored at column 3 with span 2 would
                // need columns 3 and 4; 3 + 2 = 5 > 4, so it is skipped and its cells stay free.
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "buildOtherOrientationOccupancy: item out of bounds, countXY=(" + countX
                            + "," + countY + "), otherCellXY=("
                            + cellX + "," + cellY + ")" + ", info=" + itemInfo);
                }
                continue;
            }

            // Overlapping stored positions mark the same cells again; no conflict is reported.
            otherOrientationOccupancy.markCells(cellX, cellY, itemInfo.getSpanX(), itemInfo.getSpanY(), true);
        }

        return otherOrientationOccupancy;
    }

    /**
     * 寻找多个 itemInfo 的空位置，确保不重叠
     * @param occupancy 空间占用情况
     * @param itemInfos 需要放置的 itemInfo 列表
     * @return true 如果空间足够
     */
    private static boolean findMultiVacantCell(GridOccupancy occupancy,
                                                List<ItemInfo> itemInfos, boolean setAnotherCellXY) {

        if (itemInfos == null || itemInfos.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "findMultiVacantCell: invalid params, itemInfos="
                        + (itemInfos == null ? "null" : "size=" + itemInfos.size()));
            }
            return false;
        }

        // 记录已经分配的位置，用于确保不重叠
        List<int[]> assignedPositions = new ArrayList<>();

        // Placement is greedy in list order: each item takes the first region GridOccupancy finds,
        // so an early large item can leave no room for later ones even when another order would
        // fit.
        for (ItemInfo itemInfo : itemInfos) {
            if (itemInfo == null) {
                continue;
            }

            int spanX = itemInfo.getSpanX();
            int spanY = itemInfo.getSpanY();

            // One bad span fails the whole batch at once.
            if (spanX <= 0 || spanY <= 0) {
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "findMultiVacantCell: invalid span, itemInfo=" + itemInfo
                            + ", spanX=" + spanX + ", spanY=" + spanY);
                }
                return false;
            }

            int[] vacantCell = new int[2];
            boolean findResult = occupancy.findVacantCell(vacantCell, spanX, spanY);

            if (!findResult) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "findMultiVacantCell: cannot find vacant cell for itemInfo="
                            + itemInfo + ", spanX=" + spanX + ", spanY=" + spanY);
                }
                // On failure the grid still holds cells marked for earlier items, and no positions
                // have been written to any item.
                return false;
            }

            // 标记这个位置为已占用，防止后续 item 重叠
            occupancy.markCells(vacantCell[0], vacantCell[1], spanX, spanY, true);
            // Positions are kept in placement order; they line up with itemInfos by index because
            // a skipped null entry makes the final size check fail.
            assignedPositions.add(vacantCell);

            if (LogUtilsConfig.DEBUG_PAD_ROTATION && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "findMultiVacantCell: found vacant cell for itemInfo=" + itemInfo
                        + ", cellXY=(" + vacantCell[0] + "," + vacantCell[1] + ")"
                        + ", spanX=" + spanX + ", spanY=" + spanY);
            }
        }

        // 所有 item 都找到了位置，设置 otherOrientationPos
        if (assignedPositions.size() == itemInfos.size()) {
            // Positions are written only after every item has a cell, so a failure leaves all
            // items unchanged. Example: three items that all fit get their three cells in one
            // pass; if the third fails, none are written.
            for (int i = 0; i < itemInfos.size(); i++) {
                ItemInfo itemInfo = itemInfos.get(i);
                int[] position = assignedPositions.get(i);
                // With false the search is only a feasibility test, as used by
                // isOutOfBoundsAfterScreenRotation.
                if (setAnotherCellXY) {
                    itemInfo.setAnotherCellXY(position[0], position[1]);
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "findMultiVacantCell: " + (setAnotherCellXY ? "set" : "found")
                            + " other orientation position for itemInfo=" + itemInfo
                            + ", otherCellXY=(" + position[0] + "," + position[1] + ")");
                }
            }
            return true;
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "findMultiVacantCell: found cells count mismatch, found="
                    + assignedPositions.size() + ", expected=" + itemInfos.size());
        }
        // Reached when a null entry was skipped, since the found count is then smaller than the
        // list size.
        return false;
    }

    /**
     * 检查指定 CellLayout 的指定区域在切换布局检查后 countX 和 countY 下是否为空
     *
     * @param cellLayout 指定 CellLayout
     * @param itemInfo 需要排除的 itemInfo
     * @param cellX 目标位置 X 坐标
     * @param cellY 目标位置 Y 坐标
     * @param spanX 需要占用的列数
     * @param spanY 需要占用的行数
     * @return 如果指定区域完全为空返回 true，否则返回 false
     */
    private static boolean isRegionVacantInOtherOrientation(CellLayout cellLayout, ItemInfo itemInfo, int cellX, int cellY, int spanX, int spanY) {
        // The item is excluded so the region test ignores its own stored cells.
        GridOccupancy gridOccupancy = buildOtherOrientationOccupancy(cellLayout, itemInfo);
        return gridOccupancy.isRegionVacant(cellX, cellY, spanX, spanY);
    }

    /**
     * Takes countY before countX and hands them to the arranger in that same order.
     */
    private static ArrayList<ItemInfo> getTargetLayoutWorkSpaceScreenData(int screenId, ArrayList<ItemInfo> extraItems,
                                                                        int countY, int countX) {
        // Builds screen data from screenId and extraItems; the caller only compares the size of
        // the arranged list with the size of its input.
        CellLayoutData cellLayoutData = new CellLayoutData();
        cellLayoutData.copyItemInfo(screenId, extraItems);
        // Debug.getCallers(5) passes a trace of the five nearest callers along with the items.
        return LauncherLayoutUtils.arrangeItemsWhenScreenRotation(screenId, cellLayoutData.getOriginItemInfoList(), countY, countX, Debug.getCallers(5));
    }

    /**
     * 检查指定图标在旋转后是否无法在另一方向找到空位置
     */
    public static boolean isOutOfBoundsAfterScreenRotation(CellLayout cellLayout, ArrayList<ItemInfo> itemInfoArrayList) {
        // A fresh empty list means nothing beyond the given items is excluded; the given items are
        // added to it inside the search.
        List<ItemInfo> rotatedItemList = new ArrayList<>();
        // false keeps this a pure check: no positions are written, though the given items' own
        // stored cells are ignored while searching.
        boolean vacantCells = findMultiVacantCellInOtherOrientationWithBuild(cellLayout, rotatedItemList, itemInfoArrayList, false);
        return !vacantCells;
    }

    /**
     * Shows the out-of-space resource string as a short toast; the context must be able to show
     * UI.
     */
    public static void showOutOfBoundsToast(Context context) {
        int msg = R.string.card_needs_removed_when_insufficient_space_new;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 旋转后重新排列的越界检查
     * @param containerInfos 额外加入的 itemInfo 列表
     * @param cellLayout 当前 CellLayout
     * @return 是否越界
     */
    public static boolean isOutOfBoundsAfterScreenRotationWithReArrange(CellLayout cellLayout, ArrayList<ItemInfo> containerInfos) {
        // A null layout reports no overflow, which the add and resize checks would read as
        // fitting.
        if (cellLayout == null) {
            return false;
        }
        // Replaces the argument with the list RotationDataUtils builds from the layout's items and
        // the extra items.
        containerInfos = RotationDataUtils.getCurrentDropLayoutItemList(cellLayout, containerInfos);
        // Grid sizes come from the page's live occupancy as currently laid out.
        GridOccupancy mOccupied = cellLayout.mOccupied;
        int screenId = cellLayout.getScreenId();
        return isOutOfBoundsAfterScreenRotationWithReArrange(mOccupied, screenId, containerInfos);
    }

    /**
     * 旋转后重新排列的越界检查
     * @param gridOccupancy 当前布局的 GridOccupancy
     * @param screenId 屏幕 ID
     * @param containerInfos 需要排列的 itemInfo 列表
     * @return 是否越界
     */
    public static boolean isOutOfBoundsAfterScreenRotationWithReArrange(GridOccupancy gridOccupancy, int screenId, ArrayList<ItemInfo> containerInfos) {
        long startTime = System.currentTimeMillis();
        int countY = gridOccupancy.getCountY();
        int countX = gridOccupancy.getCountX();
        // beforeCount is the input size, taken before arranging.
        int beforeCount = containerInfos.size();
        ArrayList<ItemInfo> arrayList = getTargetLayoutWorkSpaceScreenData(screenId, containerInfos, countY, countX);
        int afterCount = arrayList.size();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "RotationLayoutHandler#isOutOfBoundsAfterScreenRotationWithReArrange=" +
                    (beforeCount > afterCount) +
                    ", beforeCount=" + beforeCount + ", afterCount=" + afterCount
                    + ", costTime=" + (System.currentTimeMillis() - startTime), true);
        }
        // Out of bounds when the arrangement returns fewer items than it received. Example: 12
        // items in and 11 out gives true; 12 out gives false.
        return beforeCount > afterCount;
    }

}
