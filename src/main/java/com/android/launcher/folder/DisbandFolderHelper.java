/*
 * Helpers that dissolve a group of icons onto the desktop grid and lay out the freed cells.
 * removeGroupContent reparents the group's children in the database on the model executor, then
 * removes the group's view and its row. getEmptyCellsAndGroupPointFromCellLayout returns the
 * layout's empty cells in row-major order together with the group's cell.
 * computeEmptyCellsAndItemCells turns these into cells for n incoming items plus new cells for
 * displaced icons, and its two result lists match what animateExistItemsToPosition and
 * batchBindItemToEmptyPoint take. computeAndApplyOtherOrientSqueeze runs the same computation on
 * other-orientation coordinates. The class holds no state.
 */
package com.android.launcher.folder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Point;
import android.os.Debug;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.config.FeatureOption;
import com.android.launcher.Launcher;
import com.android.launcher.db.DbTracker;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.mode.IGroupInfo;
import com.android.launcher3.stack.view.IGroupView;
import com.android.statistics.FolderStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * 解散文件夹相关工具类
 */
@SuppressWarnings({"MemberName", "MagicNumber", "CyclomaticComplexity"})
public class DisbandFolderHelper {
    private static final String TAG = "DisbandFolderHelper";

    private DisbandFolderHelper() {
    }

    public static boolean isSupportDisbandFolder() {
        return FeatureOption.INSTANCE.isSupportDisbandFolder();
    }

    public static void statsClickDisbandFolder(Context context) {
        FolderStatisticsManager.getInstance().statsClickDisbandFolder();
    }

    public static void removeGroupContent(Launcher launcher, IGroupInfo groupInfo, IGroupView groupView,
                                          boolean needRemoveView, boolean removeAll) {
        // Both casts below need the group to be an ItemInfo and a View at once. Otherwise nothing
        // is removed and only a debug line is logged.
        if (!(groupInfo instanceof ItemInfo) || !(groupView instanceof android.view.View)) {
            LogUtils.d(TAG, "removeGroupContent failed, groupInfo:" + groupInfo + ", groupView:" + groupView);
            return;
        }

        if (needRemoveView) {
            // The caller stack is captured here, on the calling thread. Inside the executor task
            // it would only show the executor's own frames.
            String reason = Debug.getCallers(5);
            // 异步将组内元素的container更新为桌面
            OplusExecutors.getMODEL_EXECUTOR().execute(() -> moveGroupContentToDesktop(groupInfo, reason, launcher));
        }
        if (removeAll) {
            // With removeAll, children of itemType 1 are dropped from the contents list before the
            // view and row removal below. The same flag is also passed on to removeItem.
            groupInfo.getContents().removeIf(DisbandFolderHelper::isShortcutItem);
        }

        // With a null launcher the group's view and row stay in place, and only the queued
        // container update, if requested, runs.
        if (launcher != null) {
            launcher.removeItem((android.view.View) groupView, (ItemInfo) groupInfo, removeAll, false, false, null, Debug.getCallers(5));
            launcher.getModelWriter().deleteGroupFromDatabase(groupInfo, Debug.getCallers(5));
        }
    }

    // Reparents every child in one UPDATE: each Favorites row whose container equals the group's
    // id gets container -100. For example, group id 42 moves all rows with container=42. Without a
    // launcher, only the log line is written.
    private static void moveGroupContentToDesktop(IGroupInfo groupInfo, String reason, Launcher launcher) {
        String mode = String.valueOf(LauncherModeManager.getInstance().getCurLauncherMode());
        ItemInfo itemInfo = (ItemInfo) groupInfo;
        DbTracker.i(TAG, DbTracker.getDbUpdateReason("removeGroupContent update " + mode + " item:groupId-" + itemInfo.id + " container", reason));
        ContentValues values = new ContentValues(1);
        values.put("container", -100);
        ContentResolver cr = null;
        if (launcher != null) {
            cr = launcher.getContentResolver();
        }
        if (cr != null) {
            cr.update(LauncherSettings.Favorites.CONTENT_URI, values, LauncherSettings.Favorites.CONTAINER + "=" + itemInfo.id, null);
        }
    }

    // The empty-cell list is null when openLayout is null. The group cell stays null, and the list
    // stays unsorted, unless the group is an ItemInfo in CONTAINER_DESKTOP. Sorting reorders the
    // list that getEmptyCells returned, in place.
    public static Pair<List<android.graphics.Point>, android.graphics.Point> getEmptyCellsAndGroupPointFromCellLayout(IGroupInfo groupInfo, OplusCellLayout openLayout) {
        List<android.graphics.Point> points = null;
        if (openLayout != null) {
            points = openLayout.getEmptyCells();
        }

        android.graphics.Point groupPoint = null;
        if (groupInfo instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) groupInfo;
            if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                groupPoint = new android.graphics.Point(itemInfo.getCellX(), itemInfo.getCellY());
                // 按行排序空点
                if (points != null) {
                    points.sort(DisbandFolderHelper::compareCellPosition);
                }
            }
        }
        return new Pair<>(points, groupPoint);
    }

    private static boolean isShortcutItem(ItemInfo itemInfo) {
        return itemInfo.itemType == 1;
    }

    // Row-major order compares y first, then x. For example, (3,0) sorts before (0,1), and (1,2)
    // before (2,2).
    private static int compareCellPosition(android.graphics.Point point1, android.graphics.Point point2) {
        if (point1.y < point2.y) {
            return -1;
        } else if (point1.y > point2.y) {
            return 1;
        } else {
            return point1.x - point2.x;
        }
    }

    //按行排列的规则
    private static int compareCellPositionForItems(android.graphics.Point point1, android.graphics.Point point2) {
        if (point1.y < point2.y) {
            return -1;
        } else if (point1.y > point2.y) {
            return 1;
        } else {
            return point1.x - point2.x;
        }
    }

    /**
     * 将已经存在的元素位置前移至新增元素位置之后
     */
    public static void animateExistItemsToPosition(Launcher launcher, OplusCellLayout cellLayout, List<Pair<ItemInfo, android.graphics.Point>> itemsToReorder) {
        // Existing child views are keyed by the cell in their layout params. Point compares by
        // value, so coordinate lookups match. A later child on the same cell replaces an earlier
        // one.
        HashMap<android.graphics.Point, android.view.View> existViewMap = new HashMap<>();
        int childCount = 0;
        int screenId = 0;
        ViewGroup shortcutsAndWidgets = null;
        if (cellLayout != null) {
            shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
            childCount = shortcutsAndWidgets != null ? shortcutsAndWidgets.getChildCount() : 0;
            screenId = cellLayout.getScreenId();
        }
        for (int i = 0; i < childCount; i++) {
            android.view.View child = shortcutsAndWidgets.getChildAt(i);
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            existViewMap.put(new Point(lp.cellX, lp.cellY), child);
        }

        // This one Point is reused only as a lookup key and is never stored in the map. Changing
        // it on each pass leaves the entries untouched.
        Point pointCache = new Point();
        for (Pair<ItemInfo, Point> pair : itemsToReorder) {
            ItemInfo itemInfo = pair.first;
            Point point = pair.second;
            pointCache.set(pair.first.getCellX(), pair.first.getCellY());
            // The view is found by the item's current cell, so this must run while each ItemInfo
            // still holds its old position. If no child sits there, a null view is passed to the
            // animation.
            android.view.View existView = existViewMap.get(pointCache);
            if (cellLayout != null) {
                cellLayout.animateChildToPositionBySpring(existView, point.x, point.y, 0, 0.3f, true, true, false, null);
            }
            if (launcher != null) {
                // Each moved item is written as a desktop item on the layout's screen, or screen 0
                // without a layout, with its spans unchanged.
                launcher.getModelWriter().modifyItemInDatabase(itemInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, point.x, point.y, itemInfo.getSpanX(), itemInfo.getSpanY());
            }
        }
    }

    // The i-th item takes the i-th empty cell. With 5 items and 3 cells, items 0 to 2 are placed
    // and saved, and items 3 and 4 keep their fields unchanged. The whole list, placed or not, is
    // still passed to bindItems.
    public static void batchBindItemToEmptyPoint(Launcher launcher, OplusCellLayout cellLayout, List<ItemInfo> shortcutInfoList, List<Point> emptyCells) {
        int screenId = 0;
        if (cellLayout != null) {
            screenId = cellLayout.getScreenId();
        }
        ArrayList<ItemInfo> saveOrUpdateItems = new ArrayList<>();
        Point validPoint;
        if (shortcutInfoList != null && launcher != null) {
            for (int i = 0; i < shortcutInfoList.size(); i++) {
                ItemInfo itemInfo = shortcutInfoList.get(i);
                validPoint = null;
                if (emptyCells != null && i < emptyCells.size()) {
                    validPoint = emptyCells.get(i);
                }
                if (validPoint != null) {
                    // Each placed item becomes a desktop item at rank 0 on this layout's screen,
                    // with mIsIgnoreCheckOccupied set.
                    itemInfo.rank = 0;
                    itemInfo.mIsIgnoreCheckOccupied = true;
                    itemInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                    itemInfo.screenId = screenId;
                    itemInfo.setCellXY(validPoint.x, validPoint.y);
                    saveOrUpdateItems.add(itemInfo);
                }
            }

            if (!saveOrUpdateItems.isEmpty()) {
                boolean computeAndApplyOtherOrientSqueeze = true;
                // Other-orientation cells are computed only when rotation layout switching is
                // supported, a layout exists, and the first placed item has a negative
                // other-orientation coordinate. Only that first item decides for the whole batch.
                if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation() || cellLayout == null || (!(saveOrUpdateItems.get(0).getAnotherCellX() < 0 || saveOrUpdateItems.get(0).getAnotherCellY() < 0))) {
                    computeAndApplyOtherOrientSqueeze = false;
                }
                if (computeAndApplyOtherOrientSqueeze) {
                    ScreenRotationHelper.checkAddInOtherOrientationAndSetAnotherCellXY(cellLayout, null, saveOrUpdateItems);
                    LogUtils.i(TAG, "computeAndApplyOtherOrientSqueeze fail, batchBindItemToEmptyPoint, checkAddInOtherOrientationAndSetAnotherCellXY for items.");
                }
                // All placed items are written in one call. The enclosing check guarantees a
                // launcher.
                launcher.getModelWriter().moveItemsInDatabase(saveOrUpdateItems, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId);
            }
        }

        if (launcher != null) {
            launcher.bindItems(shortcutInfoList, true);
        }
    }

    // The hero's other-orientation cell is the anchor. Nothing changes unless rotation layout
    // switching is supported and both of its coordinates are zero or more.
    public static void computeAndApplyOtherOrientSqueeze(OplusCellLayout cellLayout, ItemInfo heroItemInfo, List<ItemInfo> touchDownItems, List<ItemInfo> checkIgnoreScreenItems) {
        android.graphics.Point gridPoint = new android.graphics.Point(heroItemInfo.getAnotherCellX(), heroItemInfo.getAnotherCellY());
        boolean validPoint = ScreenRotationHelper.isSupportSwitchLayoutWhenRotation() && gridPoint.x >= 0 && gridPoint.y >= 0;

        if (!validPoint) {
            return;
        }

        // The vacancy search receives a one-element list holding the hero item.
        ArrayList removeCheckHeroItems = new ArrayList();
        removeCheckHeroItems.add(heroItemInfo);
        List<android.graphics.Point> otherEmptyPoints = ScreenRotationHelper.findVacantCellsInOtherOrientationWithBuild(cellLayout, removeCheckHeroItems);
        // Returns without changes when there are fewer vacant other-orientation cells than items
        // being added.
        if (otherEmptyPoints.size() < touchDownItems.size()) { //可用的点不够时，不压缩
            return;
        }

        // Passing getAnotherCellX/Y makes sorting and neighbour detection use other-orientation
        // coordinates. checkIgnoreScreenItems is sorted in place.
        Pair resultPair = computeEmptyCellsAndItemCells(gridPoint, touchDownItems.size(), otherEmptyPoints, checkIgnoreScreenItems, ItemInfo::getAnotherCellX, ItemInfo::getAnotherCellY);
        Iterator needApplyItemsIt = ((List) resultPair.second).iterator();
        // Displaced icons receive their new other-orientation cells first.
        while (needApplyItemsIt.hasNext()) {
            Pair<ItemInfo, android.graphics.Point> needApplyItem = (Pair) needApplyItemsIt.next();
            needApplyItem.first.setAnotherCellXY(needApplyItem.second.x, needApplyItem.second.y);
        }

        List<android.graphics.Point> items = (List) resultPair.first;
        // Added items take the remaining cells in list order. If fewer cells come back, the last
        // items keep their old other-orientation cells.
        for (int i = 0; i < touchDownItems.size() && i < items.size(); i++) {
            ItemInfo itemInfo = touchDownItems.get(i);
            itemInfo.setAnotherCellXY(items.get(i).x, items.get(i).y);
        }
    }

    // Same computation on current-orientation cells.
    public static Pair<List<android.graphics.Point>, List<Pair<ItemInfo, android.graphics.Point>>> computeEmptyCellsAndItemCells(android.graphics.Point gridPoint, int n, List<android.graphics.Point> cellEmptyPoints, List<ItemInfo> screenItems) {
        return computeEmptyCellsAndItemCells(gridPoint, n, cellEmptyPoints, screenItems, ItemInfo::getCellX, ItemInfo::getCellY);
    }

    // Reserves up to n cells for new items around gridPoint and shifts the single-cell icons lying
    // between those cells outward. getX and getY choose which coordinate pair every comparison and
    // result uses. The result's first list holds the reserved cells, and its second holds (item,
    // new cell) pairs for the displaced icons.
    private static Pair<List<android.graphics.Point>, List<Pair<ItemInfo, android.graphics.Point>>>
                computeEmptyCellsAndItemCells(android.graphics.Point gridPoint, int n, List<android.graphics.Point> cellEmptyPoints, List<ItemInfo> screenItems, ToIntFunction<ItemInfo> getX, ToIntFunction<ItemInfo> getY) {
        // 对空点和已占用的点进行排序，规则为按行排列
        Comparator<Point> pointRowComparator = DisbandFolderHelper::compareCellPositionForItems;
        Comparator<ItemInfo> cellItemInfoComparator = (a, b) -> {
            if (getY.applyAsInt(a) < getY.applyAsInt(b)) {
                return -1;
            } else if (getY.applyAsInt(a) > getY.applyAsInt(b)) {
                return 1;
            } else {
                return getX.applyAsInt(a) - getX.applyAsInt(b);
            }
        };
        // Both of the caller's lists are reordered in place.
        cellEmptyPoints.sort(pointRowComparator);
        screenItems.sort(cellItemInfoComparator);

        // 以给予的点为起点取n个连续的空点
        LinkedList<Point> pointCaches = new LinkedList<>(); //连续的空点缓存
        pointCaches.offerLast(gridPoint);
        int emptySize = cellEmptyPoints.size();
        // indexOf relies on Point value equality. If gridPoint is not an empty cell, pivotX is -1,
        // so cells come from the start of the list rightward after gridPoint.
        int pivotX = cellEmptyPoints.indexOf(gridPoint); //在空点列表中的序号
        int startX = pivotX - 1; //向左取点的序号
        int endX = pivotX + 1; //向右取点的序号
        // Example: sorted empty cells [(2,0),(0,1),(3,1)], gridPoint (2,0) at index 0, n=3. The
        // loop appends (0,1), then (3,1). When both sides run out, a pass adds nothing, so the
        // cache can hold fewer than n cells.
        for (int i = 0; i < n - 1; i++) { //优先向右取点，不足时向左取点
            if (endX < emptySize) {
                pointCaches.offerLast(cellEmptyPoints.get(endX));
                endX++;
            } else if (startX >= 0){
                pointCaches.offerFirst(cellEmptyPoints.get(startX));
                startX--;
            }
        }

        // Left cells are prepended and right cells appended, so the cache stays in row-major order
        // and these two cells are its bounds.
        Point emptyCellPoint1 = pointCaches.peekFirst(); //最小序号的点
        Point emptyCellPoint2 = pointCaches.peekLast(); //最大序号的点
        LinkedList<ItemInfo> removeEmptyCellsFrontItems = new LinkedList<>(); //在连续空点上部或同一行向前排的图标
        LinkedList<ItemInfo> removeEmptyCellsBackItems = new LinkedList<>(); //在连续空点下部或同一行向后排的图标
        for (ItemInfo itemInfo : screenItems) {
            int curItemType = itemInfo.itemType;
            // Items of itemType 5 or 99, and any item spanning more than one cell, are left where
            // they are.
            if (curItemType == 5 || curItemType == 99 || itemInfo.getSpanX() > 1 || itemInfo.getSpanY() > 1) {
                continue;
            }

            int curX = getX.applyAsInt(itemInfo);
            int curY = getY.applyAsInt(itemInfo);
            // 只处理位于连续空点范围内（不含边界点）的图标
            if (emptyCellPoint1 != null && curY >= emptyCellPoint1.y && curY <= gridPoint.y) {
                if (curY > emptyCellPoint1.y && curY < gridPoint.y) {
                    removeEmptyCellsFrontItems.offerLast(itemInfo); //不同行
                } else if (emptyCellPoint1.y == gridPoint.y) {
                    if (curX < gridPoint.x && curX > emptyCellPoint1.x) { //同一行
                        removeEmptyCellsFrontItems.offerLast(itemInfo);
                    }
                } else {
                    if (curY == emptyCellPoint1.y && curX > emptyCellPoint1.x) { //同一行，但没占用在连续点上部
                        removeEmptyCellsFrontItems.offerLast(itemInfo);
                    } else if (curY == gridPoint.y && curX < gridPoint.x) { //同一行，但没占用在连续点下部
                        removeEmptyCellsFrontItems.offerLast(itemInfo);
                    }
                }
            }

            // The back set holds items right of gridPoint on its row, on rows strictly between,
            // and left of emptyCellPoint2 on its row. When both cells share a row, it takes every
            // item right of gridPoint on that row.
            if (emptyCellPoint2 != null && curY >= gridPoint.y && curY <= emptyCellPoint2.y) {
                if (curY > gridPoint.y && curY < emptyCellPoint2.y) {
                    removeEmptyCellsBackItems.offerLast(itemInfo);
                } else if (emptyCellPoint2.y == gridPoint.y) {
                    if (curX > gridPoint.x) {
                        removeEmptyCellsBackItems.offerLast(itemInfo);
                    }
                } else {
                    if (curY == emptyCellPoint2.y && curX < emptyCellPoint2.x) {
                        removeEmptyCellsBackItems.offerLast(itemInfo);
                    } else if (curY == gridPoint.y && curX > gridPoint.x) {
                        removeEmptyCellsBackItems.offerLast(itemInfo);
                    }
                }
            }
        }

        // Cells freed by the displaced items join the reserved cells, and the whole cache is
        // sorted again.
        for (ItemInfo frontItem : removeEmptyCellsFrontItems) {
            pointCaches.offerLast(new Point(getX.applyAsInt(frontItem), getY.applyAsInt(frontItem)));
        }
        for (ItemInfo backItem : removeEmptyCellsBackItems) {
            pointCaches.offerLast(new Point(getX.applyAsInt(backItem), getY.applyAsInt(backItem)));
        }
        pointCaches.sort(pointRowComparator);
        ArrayList<Pair<ItemInfo, Point>> reArrangeItems = new ArrayList<>();
        // Front items, in row-major order, take the lowest cells, and back items take the highest
        // from the end, leaving a contiguous run in the middle. In the earlier example, icons at
        // (3,0),(1,1),(2,1) move to (1,1),(2,1),(3,1), and (2,0),(3,0),(0,1) remain for the new
        // items.
        while (!removeEmptyCellsFrontItems.isEmpty()) {
            reArrangeItems.add(new Pair<>(removeEmptyCellsFrontItems.pollFirst(), pointCaches.pollFirst()));
        }
        while (!removeEmptyCellsBackItems.isEmpty()) {
            reArrangeItems.add(new Pair<>(removeEmptyCellsBackItems.pollLast(), pointCaches.pollLast()));
        }

        // Each displaced item took one cell, so the first list keeps exactly as many cells as were
        // reserved.
        return new Pair<>(pointCaches, reArrangeItems);
    }

}
