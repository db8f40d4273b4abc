/*
 * Converts the desktop items of chosen screens to horizontal-layout cell positions and saves their
 * cell and span values to the launcher favorites provider. For each screen it loads that screen's
 * workspace items, strips entries caught mid-operation (card reorder extrusion, shortcut container
 * contents, items under a replacing folder, dragged items at negative cells), and hands the rest
 * to the layout switcher from the helper's switch handler. Saving runs as one batch of update
 * operations on the model executor, so writes finish after the public call returns. A second entry
 * point converts a prepared screen-to-items map and returns the results keyed by item id, without
 * touching the database.
 */
package com.android.launcher.rotation.save;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Debug;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.rotation.utils.RotationDataUtils;
import com.android.launcher.rotation.utils.RotationDbUtils;
import com.android.launcher.rotation.utils.RotationLayoutUtils;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import kotlin.Pair;

/**
 * 主要处理 Rotation 切换时老数据的存储转换，比如 CellXY 的适配等。
 */
public class RotationSaveConverter {

    private static final String TAG = "LauncherRotation";

    /**
     * Supplies the switch handler whose layout switcher does the cell conversion, and the current
     * orientation used in logging.
     */
    private final ScreenRotationHelper mHelper;

    public RotationSaveConverter(ScreenRotationHelper helper) {
        mHelper = helper;
    }

    /**
     * 将所选 Desktop 中 {@link ItemInfo} 所在各 screen 的信息转为横屏模式，本方法自身不写入 DB。
     * @param selectedList 选择的 Desktop 区域中的 ItemInfo
     */
    private ArrayList<ItemInfo> convertToHorizontalScreenItemInfoList(Context context,
              Collection<? extends ItemInfo> selectedList, String callers) {
        // Filled only when debug logging is on; the closing log checks it, so both debug and info
        // logging must be enabled for that log to appear.
        String beforeItemInfoList = null;
        // Null or empty input yields null, which saveScreenCellSpanIntoDbInModelThread treats as
        // nothing to save.
        if (selectedList == null || selectedList.isEmpty()) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        // Target column and row counts for the horizontal grid come from the pair's first and
        // second values and are used for every screen.
        Pair<Integer, Integer> horizontalXY = RotationLayoutUtils.getCountXYByOrientation(0);
        int targetCountX = horizontalXY.getFirst();
        int targetCountY = horizontalXY.getSecond();

        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "\n\nRotationSaveConverter#convertToHorizontalScreenItemInfoList start!" +
                            ", targetCountXY=" + targetCountX + "-" + targetCountY + ", callers=" + callers);
            beforeItemInfoList = " beforeItemInfoList=" + RotationDataUtils.printItemInfo(selectedList);
        }

        ArrayList<ItemInfo> horizontalList = new ArrayList<>();
        Set<Integer> screenIdSet = new HashSet<>();
        // The whole screen is converted, not just the selected items, so the result can hold items
        // that were never selected.
        for (ItemInfo item : selectedList) {
            if (!RotationDataUtils.isDesktopItem(item)) {
                continue;
            }
            // Set.add is true only the first time a screen id is seen, so each screen is loaded
            // and converted once; three selected items on screen 2 and one on screen 5 cause two
            // loads.
            if (screenIdSet.add(item.screenId)) {
                ArrayList<ItemInfo> screenItems = RotationDataUtils.getTargetScreenWorkspaceItems(context, item.screenId);
                ArrayList<ItemInfo> filterItemList = filterInvalidItemInfo(screenItems, item.screenId);
                ArrayList<ItemInfo> convertItemList = mHelper.getSwitchHandler()
                        .getLayoutSwitcher().convertToHorizontalScreenItemInfo(item.screenId, filterItemList,
                                targetCountX, targetCountY, "convertToHorizontalScreenItemInfoList", callers).getSecond();
                // A screen whose conversion returns a null list adds nothing to the result.
                if (convertItemList != null) {
                    horizontalList.addAll(convertItemList);
                }
            }
        }

        long endTime = System.currentTimeMillis();
        if (LogUtils.isLoggableInfo() && beforeItemInfoList != null) {
            String afterItemInfoList = " afterItemInfoList=" + RotationDataUtils.printItemInfo(horizontalList);
            LogUtils.toFile(TAG, "RotationSaveConverter#convertToHorizontalScreenItemInfoList end!, screenIdSet=" + screenIdSet +
                            ", beforeSize=" + selectedList.size() + ", afterSize=" + horizontalList.size() + ", costTime= " + (endTime - startTime) + "\n" +
                            beforeItemInfoList + afterItemInfoList + "\n\n");
        }
        return horizontalList;
    }

    /**
     * Removes, in place, items whose cellX and cellY are both negative; an item with only one
     * negative coordinate is kept.
     */
    private void filterDraggingItems(ArrayList<ItemInfo> screenItems) {
        // 特殊场景：部件拖动过程中：部件在DB中CellXY属性为-1，如果此时触发了横竖屏幕切换，就需要过滤这些item，
        // 否则这些异常数据会陷入类似 CellXY 一样的异常状态
        ArrayList<ItemInfo> draggingItemList = new ArrayList<>();
        for (ItemInfo itemInfo : screenItems) {
            if (itemInfo.getCellX() < 0 && itemInfo.getCellY() < 0) {
                draggingItemList.add(itemInfo);
            }
        }
        if (!draggingItemList.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.toFile(TAG, "RotationSaveConverter#filterDraggingItems remove dragging items: " +
                        RotationDataUtils.printItemInfo(draggingItemList), true);
            }
            screenItems.removeAll(draggingItemList);
        }
    }

    /**
     * Asks the live CellLayout of the screen which child views are in the card-drag-reorder
     * extrusion list and drops their tagged ItemInfo objects from the list; if the screen has no
     * layout, nothing is removed.
     */
    private ArrayList<ItemInfo> filterExtrusionList(Launcher launcher, ArrayList<ItemInfo> screenItems, int screenId) {
        // 特殊场景： CardDragReorder 拖动触发 Reorder 过程时触发横竖屏幕切换，导致数据异常
        ArrayList<ItemInfo> extrusionItemList = new ArrayList<>();
        OplusCellLayout cellLayout = (OplusCellLayout) launcher.getWorkspace().getScreenWithId(screenId);
        if (cellLayout != null) {
            ViewGroup shortcutsAndWidgets = ((CellLayout) cellLayout).getShortcutsAndWidgets();
            if (shortcutsAndWidgets != null) {
                for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
                    View child = shortcutsAndWidgets.getChildAt(i);
                    // Every child's tag is cast to ItemInfo, so each child view of the layout is
                    // expected to carry one.
                    ItemInfo item = (ItemInfo) child.getTag();
                    if (cellLayout.getCardDragReorder().isInExtrusionList(child)) {
                        extrusionItemList.add(item);
                    }
                }
            }
        }
        if (!extrusionItemList.isEmpty()) {
            screenItems.removeAll(extrusionItemList);
        }
        if (LogUtils.isLoggableDebug()) {
            // The count before filtering is rebuilt by adding back the removed items, since the
            // list has already been changed.
            int beforeCount = screenItems.size() + extrusionItemList.size();
            int afterCount = screenItems.size();
            LogUtils.d(TAG, "RotationSaveConverter#filterExtrusionList, beforeCount= " + beforeCount
                    + ", afterCount= " + afterCount + "\n extrusionItemList=" + RotationDataUtils.printItemInfo(extrusionItemList));
        }
        return screenItems;
    }

    /**
     * Items are matched on a "cellX,cellY" string key; if two folders share a cell, the later one
     * in the list wins the key.
     */
    private void filterFolderReplacedItems(ArrayList<ItemInfo> screenItems) {
        // 特殊场景：文件夹替换过程与横竖屏幕切换出现重叠，导致一个 cell 上出现两个 item，最后其中一个进入历史信息
        HashMap<String, FolderInfo> folderInfoMap = new HashMap<>();
        for (ItemInfo item : screenItems) {
            if (item instanceof FolderInfo) {
                folderInfoMap.put(item.getCellX() + "," + item.getCellY(), (FolderInfo) item);
            }
        }
        if (folderInfoMap.isEmpty()) {
            return;
        }
        ArrayList<ItemInfo> replacedItemList = new ArrayList<>();
        for (ItemInfo item : screenItems) {
            if (item instanceof FolderInfo) {
                continue;
            }
            // A non-folder item is dropped only when it shares both the cell and the
            // other-orientation cell with a folder; a folder at (2,1) with other cell (0,3)
            // removes an item at (2,1) with (0,3) but keeps one with (1,3).
            FolderInfo targetFolder = folderInfoMap.get(item.getCellX() + "," + item.getCellY());
            if (targetFolder != null && targetFolder.getAnotherCellX() == item.getAnotherCellX()
                    && targetFolder.getAnotherCellY() == item.getAnotherCellY()) {
                replacedItemList.add(item);
            }
        }
        if (!replacedItemList.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.toFile(TAG, "RotationSaveConverter#filterFolderReplacedItems remove items being replaced by folder: " +
                        RotationDataUtils.printItemInfo(replacedItemList), true);
            }
            screenItems.removeAll(replacedItemList);
        }
    }


    /**
     * 对于输入的某一个 screen 上的 ItemInfo List，进行无效数据过滤。
     */
    private ArrayList<ItemInfo> filterInvalidItemInfo(ArrayList<ItemInfo> screenItems, int screenId) {
        // Without a launcher activity or workspace the list is returned unfiltered, so none of the
        // four filters run.
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null || launcher.getWorkspace() == null) {
            LogUtils.e(TAG, "RotationSaveConverter#filterInvalidItemInfo launcher or workspace is null, return.");
            return screenItems;
        }

        // Extrusion runs first because it needs the live layout; the other three filters edit the
        // same list in place.
        screenItems = filterExtrusionList(launcher, screenItems, screenId);

        filterShortcutContainerInfo(screenItems);

        filterFolderReplacedItems(screenItems);

        filterDraggingItems(screenItems);

        return screenItems;
    }

    /**
     * 过滤掉属于 {@link ShortcutContainerInfo} 内容、不应该存在于顶层的数据
     */
    private void filterShortcutContainerInfo(ArrayList<ItemInfo> screenItems) {
        // Collects the contents of every ShortcutContainerInfo and removes the top-level entry
        // that has the same id, using the screen list's own object so removal works even when the
        // content object is a different instance.
        HashSet<ItemInfo> shortcutItemSet = new HashSet<>();
        HashMap<Integer, ItemInfo> savedItemMap = new HashMap<>();
        for (ItemInfo item : screenItems) {
            savedItemMap.put(item.id, item);
            if (item instanceof ShortcutContainerInfo) {
                shortcutItemSet.addAll(((ShortcutContainerInfo) item).getContents());
            }
        }
        int beforeCount = screenItems.size();
        for (ItemInfo item : shortcutItemSet) {
            if (savedItemMap.containsKey(item.id)) {
                screenItems.remove(savedItemMap.get(item.id));
            }
        }
        if (LogUtils.isLoggableDebug()) {
            int afterCount = screenItems.size();
            LogUtils.d(TAG, "RotationSaveConverter#filterShortcutContainerInfo, beforeCount= " + beforeCount
                    + ", afterCount= " + afterCount + "\n shortcutItemSet=" + RotationDataUtils.printItemInfo(shortcutItemSet));
        }
    }

    /**
     * Span is always written; which cell fields are written depends on isUpdateHorizontal and is
     * left to RotationDbUtils.
     */
    private ContentValues getCellSpanContentValues(ItemInfo itemInfo, boolean isUpdateHorizontal) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.SPANX, itemInfo.getSpanX());
        values.put(LauncherSettings.Favorites.SPANY, itemInfo.getSpanY());
        // 主要是要把当前的 CellXY 信息更新存储到对应的 vCellXY 中
        RotationDbUtils.valuesPutCellXYAndVertical(values, itemInfo, isUpdateHorizontal);
        return values;
    }

    /**
     * 将所选 Desktop 数据转为横屏模式的信息，并持久化保存到 DB 中。
     */
    public void convertToHorizontalScreenItemInfoIfNeeded(Context context,
                Collection<? extends ItemInfo> selectedList, String callers) {
        // A null conversion result is passed through, and the save step ignores it.
        ArrayList<ItemInfo> willSaveList = convertToHorizontalScreenItemInfoList(context, selectedList, callers);
        saveScreenCellSpanIntoDbInModelThread(context, willSaveList, true, callers);
    }

    /**
     * 保存更新 item 的 CellSpan 等信息到数据库中
     *
     * @param willSaveList        需要保存的相关信息 list 数据
     * @param isUpdateHorizontal    看需要更新为 横屏模式的信息还是 竖屏模式的信息
     */
    public void saveScreenCellSpanIntoDbInModelThread(Context context, ArrayList<ItemInfo> willSaveList,
               boolean isUpdateHorizontal, String callers) {
        // Everything, including the empty check, runs later on the model executor, so the database
        // is not yet updated when this method returns.
        OplusExecutors.getMODEL_EXECUTOR().execute(() -> {
            if (willSaveList == null || willSaveList.isEmpty()) {
                return;
            }

            long startTime = System.currentTimeMillis();
            StringBuilder message = new StringBuilder();
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // The launcher mode is read on the model thread when the task runs and picks the
            // content URI for each item's row.
            LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
            for (ItemInfo item : willSaveList) {
                Uri uri = LauncherSettings.Favorites.getContentUri(context, curLauncherMode, item.id);
                ContentValues values = getCellSpanContentValues(item, isUpdateHorizontal);
                // One update per item, addressed by item id, carrying only the span and cell
                // values built above.
                ContentProviderOperation op = ContentProviderOperation.newUpdate(uri).withValues(values).build();
                ops.add(op);

                // The per-item detail string is built only when rotation debugging is on, avoiding
                // the string work otherwise.
                if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
                    message.append("    ").append(item.getClass().getSimpleName())
                            .append(" id=").append(item.id)
                            .append(", title=").append(item.title)
                            .append(", cell(").append(values.get(LauncherSettings.Favorites.CELLX)).append(",")
                            .append(values.get(LauncherSettings.Favorites.CELLY)).append(")")
                            .append(", vCell(").append(values.get("vCellX")).append(",")
                            .append(values.get("vCellY")).append(")")
                            .append(", screen=").append(item.screenId)
                            .append(", container=").append(item.container).append("\n");
                }
            }
            // Any exception from the batch is logged and swallowed, so callers get no failure
            // signal.
            try {
                context.getContentResolver().applyBatch("com.android.launcher.settings", ops);
            } catch (Exception ex) {
                LogUtils.e(TAG, "RotationSaveConverter#saveScreenCellSpanIntoDbInModelThread error=" + ex);
            }

            long endTime = System.currentTimeMillis();
            if (LogUtils.isLoggableInfo()) {
                LogUtils.toFile(TAG, "RotationSaveConverter#saveScreenCellSpanIntoDbInModelThread" +
                        ", isHorizontalScreen=" + isUpdateHorizontal + ", costTime= " + (endTime - startTime) + ", callers=" + callers +
                        (LogUtilsConfig.DEBUG_PAD_ROTATION ? " \n" + message : ""), true);
            }
        });
    }

    /**
     * For each screen, asks the layout switcher for the item arrangement at the horizontal grid
     * counts and returns every result keyed by item id; nothing is written to the database here.
     */
    public HashMap<Integer, ItemInfo> convertToHorizontalItemInfoList(HashMap<Integer, ArrayList<ItemInfo>> savedItemMapList) {
        boolean isHorizontalScreen = mHelper.isHorizontalScreen();
        Pair<Integer, Integer> horizontalXY = RotationLayoutUtils.getCountXYByOrientation(0);
        int targetCountX = horizontalXY.getFirst();
        int targetCountY = horizontalXY.getSecond();
        // Caller stack is captured once and passed to each screen's conversion for its logging.
        String callers = Debug.getCallers(5);
        StringBuilder beforeMessage = null;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, "\n\nRotationSaveConverter#convertToHorizontalItemInfoList start!" +
                        " isHorizontalScreen=" + isHorizontalScreen + ", targetCountX=" + targetCountX + "-" +
                        targetCountY + ", callers=" + callers);
            beforeMessage = new StringBuilder();
            RotationDataUtils.printItemInfo(beforeMessage, savedItemMapList, true, false);
        }

        HashMap<Integer, ItemInfo> beforeAfterItemMap = new HashMap<>();
        Set<Integer> screenIdSet = savedItemMapList.keySet();
        for (int screenId : screenIdSet) {
            ArrayList<ItemInfo> itemInfoList = savedItemMapList.get(screenId);
            Pair<Boolean, ArrayList<ItemInfo>> pair = mHelper.getSwitchHandler().getLayoutSwitcher()
                .getAnotherItemInfoList(screenId, itemInfoList, targetCountX, targetCountY, false, "switchCellLayout", callers);
            boolean isCellLayoutInit = pair.getFirst();
            ArrayList<ItemInfo> arrangedInfoList = pair.getSecond();
            // A false first value is only logged as an error; the returned items are still added
            // to the result map.
            if (!isCellLayoutInit) {
                LogUtils.e(TAG, "RotationSaveConverter#convertToHorizontalItemInfoList arrangedInfoList=" +
                        RotationDataUtils.printItemInfo(arrangedInfoList));
            }
            // Ids are map keys, so if the same id comes back from two screens, the later screen's
            // item replaces the earlier one.
            for (ItemInfo item : arrangedInfoList) {
                beforeAfterItemMap.put(item.id, item);
            }
        }

        if (LogUtils.isLoggableInfo() && beforeMessage != null) {
            StringBuilder afterMessage = new StringBuilder();
            RotationDataUtils.printItemInfo(afterMessage, savedItemMapList, false, false);
            String printMessage = " isHorizontalScreen=" + isHorizontalScreen
                    + ", screenIdSet=" + screenIdSet + "\n" + beforeMessage + afterMessage + "\n\n";
            LogUtils.toFile(TAG, "RotationSaveConverter#convertToHorizontalItemInfoList end!" + printMessage);
        }

        return beforeAfterItemMap;
    }

}
