/*
 * Holds one launcher page's items in two flat lists plus id maps for folders, stacks and shortcut
 * containers, and answers grid occupancy questions about them. addItem sorts each item: widgets go
 * to appWidgets and everything else to workspaceItems. An item whose container is a positive id
 * already in one of the maps goes inside that owner instead. The maps are filled only by addItem
 * and the findOrMake methods, so owners must be added before their contents. copy rebuilds a fresh
 * page through addItem, and the static helpers mark item rectangles on a GridOccupancy or scan a
 * plain boolean grid for a free rectangle.
 */
package com.android.launcher.bean;

import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntSparseArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one workspace page (or of the hotseat), as the backup, arrange and layout code
 * handle them: the icons, folders and widgets, and the page's id and rank.
 */
public class WorkSpaceScreenData {

    /**
     * The id and rank are -1 until set; while the id is -1, addItem leaves each item's own
     * screenId as it is.
     */
    public int screenId = -1;
    public int screenRank = -1;
    /**
     * Items placed directly on the page, including folders, stacks and shortcut containers, in the
     * order they were added; an item held inside an owner is not in this list.
     */
    public final ArrayList<ItemInfo> workspaceItems = new ArrayList<>();
    public final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<>();
    /**
     * The folder, stack and container maps are keyed by item id, and addToOwner looks them up by
     * an item's container field.
     */
    public final IntSparseArrayMap<FolderInfo> folders = new IntSparseArrayMap<>();
    public final IntSparseArrayMap<StackInfo> stacks = new IntSparseArrayMap<>();
    public final IntSparseArrayMap<ShortcutContainerInfo> shortcutContainers = new IntSparseArrayMap<>();
    /**
     * Only set, read and copied; no other method of this class looks at it.
     */
    private boolean mIsHotSeat;

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public int getScreenRank() {
        return screenRank;
    }

    public void setScreenRank(int screenRank) {
        this.screenRank = screenRank;
    }

    public boolean isHotSeat() {
        return mIsHotSeat;
    }

    public void setHotSeat(boolean isHotSeat) {
        mIsHotSeat = isHotSeat;
    }

    /**
     * Adds the item to its list (widgets apart); a folder, stack or shortcut container is also
     * kept by id, and an item inside one of those of this page goes into it.
     * @param setScreen whether the item takes this page's screen id
     */
    public void addItem(ItemInfo item, boolean setScreen) {
        // With screenId -1 the item keeps its own screen id even when setScreen is true.
        if (setScreen && screenId != -1) {
            item.screenId = screenId;
        }
        // Order matters. Once a folder with id 7 has been added, an icon with container 7 goes
        // into that folder and not onto the page. Had the icon been added before the folder, it
        // would land in workspaceItems. A container of 0 or less never tries an owner.
        if (item.container > 0 && addToOwner(item)) {
            return;
        }
        // Stacks and shortcut containers are indexed here and then still fall through to be added
        // to workspaceItems below.
        if (item instanceof StackInfo) {
            stacks.put(item.id, (StackInfo) item);
        } else if (item instanceof ShortcutContainerInfo) {
            shortcutContainers.put(item.id, (ShortcutContainerInfo) item);
        }
        // Each call puts the item in just one of the two lists; widgets never enter
        // workspaceItems.
        if (item instanceof LauncherAppWidgetInfo) {
            appWidgets.add((LauncherAppWidgetInfo) item);
        } else {
            workspaceItems.add(item);
            if (item instanceof FolderInfo) {
                folders.put(item.id, (FolderInfo) item);
            }
        }
    }

    /** Adds the item to the folder, stack or shortcut container it is in; false if none has its id. */
    private boolean addToOwner(ItemInfo item) {
        FolderInfo folder = folders.get(item.container);
        ShortcutContainerInfo shortcutContainer = shortcutContainers.get(item.container);
        StackInfo stack = stacks.get(item.container);
        // The folder with that id is tried first, then the shortcut container, then the stack. The
        // first two take only a WorkspaceItemInfo, so any other item type can only go into a
        // stack; with no match it stays on the page.
        if (folder != null && item instanceof WorkspaceItemInfo) {
            folder.add((WorkspaceItemInfo) item);
        } else if (shortcutContainer != null && item instanceof WorkspaceItemInfo) {
            shortcutContainer.add((WorkspaceItemInfo) item);
        } else if (stack != null) {
            stack.getMContents().add(item);
        } else {
            return false;
        }
        return true;
    }

    /** The folder of this page with the id, made (and kept by id) when there is none yet. */
    public FolderInfo findOrMakeFolder(int id) {
        FolderInfo folderInfo = folders.get(id);
        if (folderInfo == null) {
            // The new folder is put only in the map, not in workspaceItems, so getAllItems,
            // isEmpty and the occupancy methods do not see it; its own id is not set here.
            folderInfo = new FolderInfo();
            folders.put(id, folderInfo);
        }
        return folderInfo;
    }

    /** The stack of this page with the id, made (and kept by id) when there is none yet. */
    public StackInfo findOrMakeStack(int id) {
        StackInfo stackInfo = stacks.get(id);
        if (stackInfo == null) {
            stackInfo = new StackInfo();
            stacks.put(id, stackInfo);
        }
        return stackInfo;
    }

    /** The shortcut container of this page with the id, made (and kept by id) when there is none yet. */
    public ShortcutContainerInfo findOrMakeShortCutContainer(int id) {
        ShortcutContainerInfo info = shortcutContainers.get(id);
        if (info == null) {
            info = new ShortcutContainerInfo();
            shortcutContainers.put(id, info);
        }
        return info;
    }

    /** Removes the item from the page (and from the folders, stacks or containers when it is one). */
    public void removeItem(ItemInfo item) {
        // Removed from both lists since the item could be in either. The contents of a removed
        // folder, stack or container are not moved back onto the page, and an item held inside an
        // owner stays there.
        workspaceItems.remove(item);
        appWidgets.remove(item);
        if (item instanceof FolderInfo) {
            folders.remove(item.id);
        } else if (item instanceof StackInfo) {
            stacks.remove(item.id);
        } else if (item instanceof ShortcutContainerInfo) {
            shortcutContainers.remove(item.id);
        }
    }

    /** Empties the page of its items; its id and rank stay. */
    public void clear() {
        workspaceItems.clear();
        appWidgets.clear();
        folders.clear();
        stacks.clear();
        shortcutContainers.clear();
    }

    /**
     * A copy of the page: its own lists and copies of its items, so changes to one page never
     * reach the other.
     */
    public WorkSpaceScreenData copy() {
        WorkSpaceScreenData copy = new WorkSpaceScreenData();
        // addItem is called with setScreen false, so each obtained item keeps its own screenId,
        // and the copy's maps are rebuilt as the owners are re-added.
        copy.screenId = screenId;
        copy.screenRank = screenRank;
        copy.mIsHotSeat = mIsHotSeat;
        for (ItemInfo item : workspaceItems) {
            copy.addItem(item.obtain(), false);
        }
        for (LauncherAppWidgetInfo widget : appWidgets) {
            ItemInfo obtained = widget.obtain();
            // When obtain does not return a LauncherAppWidgetInfo, the original widget object is
            // put in the copy, so that widget is shared by both pages.
            copy.addItem(obtained instanceof LauncherAppWidgetInfo ? obtained : widget, false);
        }
        return copy;
    }

    /** The cells the page's items take on a grid of {@code countX} by {@code countY}. */
    public GridOccupancy fillOccupancy(int countX, int countY) {
        // Items are marked at cellX and cellY; the vCellX and vCellY cells are not used here.
        GridOccupancy occupancy = new GridOccupancy(countX, countY);
        fillOccupied(occupancy, getAllItems(), false);
        return occupancy;
    }

    /** The icons, folders and widgets of the page. */
    public List<ItemInfo> getAllItems() {
        ArrayList<ItemInfo> all = new ArrayList<>(workspaceItems);
        all.addAll(appWidgets);
        return all;
    }

    public boolean isEmpty() {
        return workspaceItems.isEmpty() && appWidgets.isEmpty();
    }

    /** The occupied cells [x][y] of a grid of {@code countX} by {@code countY}. */
    public boolean[][] getOccupiedInfo(int countX, int countY) {
        GridOccupancy occupancy = new GridOccupancy(countX, countY);
        fillOccupied(occupancy, getAllItems(), false);
        // The array is indexed [x][y] and comes from a GridOccupancy made here, so no other object
        // keeps it.
        return occupancy.cells;
    }

    /**
     * Marks the cells of the items; {@code another} uses their cells of the other orientation.
     */
    public static void fillOccupied(GridOccupancy occupancy, List<? extends ItemInfo> items,
            boolean another) {
        for (ItemInfo item : items) {
            fillOccupiedForBigItem(occupancy, item, another);
        }
    }

    public static void fillOccupiedForBigItem(GridOccupancy occupancy, ItemInfo item,
            boolean another) {
        // The spans are the same in both cases; only the top-left cell changes with the
        // orientation.
        if (another) {
            occupancy.markCells(item.vCellX, item.vCellY, item.spanX, item.spanY, true);
        } else {
            occupancy.markCells(item.cellX, item.cellY, item.spanX, item.spanY, true);
        }
    }

    /** Finds the first free cell of the page for a 1x1 item. */
    public static boolean findFirstEmptyCell(int[] vacantCell, WorkSpaceScreenData data,
            int countX, int countY) {
        GridOccupancy occupancy = new GridOccupancy(countX, countY);
        fillOccupied(occupancy, data.getAllItems(), false);
        return occupancy.findVacantCell(vacantCell, 1, 1);
    }

    /**
     * Finds free cells for an item of the span in the occupied cells; with {@code markFound}
     * they are marked occupied.
     */
    public static boolean findEmptyCells(int[] cellXY, boolean[][] occupied, int countX,
            int countY, int spanX, int spanY, boolean markFound) {
        // Rows are scanned top to bottom and each row left to right, so the first fit has the
        // smallest y, then the smallest x. Example: countX 4, countY 2, span 2x1, with [0][0] and
        // [2][0] occupied. On row 0, x 0, 1 and 2 each touch a taken cell, so row 1 gives (0,1). A
        // span larger than the grid runs the loop zero times and returns false.
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                boolean free = true;
                // The && free check stops both inner loops at the first taken cell.
                for (int i = x; i < x + spanX && free; i++) {
                    for (int j = y; j < y + spanY && free; j++) {
                        free = !occupied[i][j];
                    }
                }
                if (free) {
                    // cellXY is written only on success; on false it keeps its old values.
                    cellXY[0] = x;
                    cellXY[1] = y;
                    // Marking lets a caller place several items one after another on the same
                    // array without overlap.
                    if (markFound) {
                        for (int i = x; i < x + spanX; i++) {
                            for (int j = y; j < y + spanY; j++) {
                                occupied[i][j] = true;
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
