/*
 * Reads launcher favorites rows and checks where each loaded item may sit, repacking positions
 * when the layout uses compact arrangement. As a loader steps through rows with moveToNext, which
 * also resolves the row's user, checkItemPlacement records each accepted item in per-container
 * GridOccupancy grids held in occupied. In free arrangement a desktop item keeps its stored cell;
 * in compact arrangement it moves to the next vacant cell. Moved items are queued by markUpdate
 * and stay in memory until commitUpdate writes them back to the favorites provider in one batch.
 * applyVerticalCompactArrangeInVCellOrder feeds the same queue for other-orientation cells.
 */
package com.android.launcher3.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.config.FeatureOption;
import com.android.common.util.LauncherLayoutUtils;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.rotation.utils.RotationDbUtils;
import com.android.launcher.rotation.utils.RotationLayoutUtils;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.android.launcher3.hotseat.expand.ExpandConfig;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSparseArrayMap;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.BitmapUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

public class OplusLoaderCursor extends LoaderCursor {
    /**
     * Items whose positions changed during loading, kept in insertion order without duplicates;
     * their new positions exist only in memory until commitUpdate persists them.
     */
    private final List<ItemInfo> mUpdateItemList = new ArrayList<>();

    public static final String TAG = "OplusLoaderCursor";
    final int mAppWidgetIdIndex;
    final int mAppWidgetProviderIndex;
    /**
     * Scan position shared across calls as {x, y}. It is reset to x = 0 when the hotseat grid is
     * first created, and to {0, 0} when a desktop screen grid is first created, so each scan
     * continues from where the last item went.
     */
    private final int[] mEmptyCell = {0, 0};
    final int mRankIndex;
    final int mOptionsIndex;
    /**
     * Read in moveToNext, together with the serial number, to resolve the user of each row.
     */
    private final int mUserIdIndex;
    final int mCardTypeIndex;
    final int mCardHostIndex;
    final int mServiceIdIndex;
    final int mIsEditableIndex;
    final int mIsCardIdentificationIndex;
    final int mCategoryIndex;

    public OplusLoaderCursor(Cursor cursor, LauncherAppState launcherAppState, UserManagerState userManagerState) {
        super(cursor, LauncherSettings.Favorites.CONTENT_URI, launcherAppState, userManagerState);
        // Each index is resolved once here, and getColumnIndexOrThrow throws if the cursor lacks
        // that column, so a query missing any of these columns fails at construction rather than
        // during loading.
        this.mAppWidgetIdIndex = getColumnIndexOrThrow("appWidgetId");
        this.mAppWidgetProviderIndex = getColumnIndexOrThrow("appWidgetProvider");
        this.mRankIndex = getColumnIndexOrThrow("rank");
        this.mOptionsIndex = getColumnIndexOrThrow("options");
        this.mUserIdIndex = getColumnIndexOrThrow("user_id");
        this.mCardTypeIndex = getColumnIndexOrThrow("card_type");
        this.mCardHostIndex = getColumnIndexOrThrow("card_host_id");
        this.mServiceIdIndex = getColumnIndexOrThrow("service_id");
        this.mIsEditableIndex = getColumnIndexOrThrow("editable_attributes");
        this.mIsCardIdentificationIndex = getColumnIndexOrThrow("theme_card_identification");
        this.mCategoryIndex = getColumnIndexOrThrow("card_category");
    }

    @Override
    public boolean checkItemPlacement(ItemInfo itemInfo, IntArray intArray) {
        // Compact arrangement repacks items into the first vacant cells and may rewrite their
        // positions; free arrangement keeps stored desktop positions and rejects overlaps. Both
        // accept items in containers other than hotseat and desktop without any check.
        return LayoutUtilsManager.isCompactArrangement()
                ? checkItemPlacementInCompactArrange(itemInfo, intArray)
                : checkItemPlacementInFreeArrange(itemInfo, intArray);
    }

    private boolean checkItemPlacementInCompactArrange(ItemInfo itemInfo, IntArray intArray) {
        int screenId = itemInfo.screenId;
        int container = itemInfo.container;
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            // The hotseat grid is one row with one column per slot, and for hotseat items screenId
            // holds the slot index rather than a desktop screen.
            if (!this.occupied.containsKey(LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
                this.occupied.put(LauncherSettings.Favorites.CONTAINER_HOTSEAT, new GridOccupancy(ExpandConfig.getHotseatNormalItemMaxCount(), 1));
                this.mEmptyCell[0] = 0;
            }
            // Hotseat slots all lie in row 0, so the scan row is forced to 0 while the column
            // carries on from the previous hotseat item.
            this.mEmptyCell[1] = 0;
            GridOccupancy gridOccupancy = this.occupied.get(LauncherSettings.Favorites.CONTAINER_HOTSEAT);
            // Walks right from the current scan column past occupied slots. Example: with 4 slots
            // and slots 0 and 1 taken, a scan starting at 0 stops at 2; if all 4 are taken the
            // column reaches 4 and the item is rejected.
            while (!gridOccupancy.isRegionVacant(this.mEmptyCell[0], this.mEmptyCell[1], 1, 1)) {
                int[] emptyCell = this.mEmptyCell;
                int nextX = emptyCell[0] + 1;
                emptyCell[0] = nextX;
                if (nextX >= ExpandConfig.getHotseatNormalItemMaxCount()) {
                    LogUtils.w(TAG, "compact arrange, checkItemPlacement, hot seat empty out of range! empty = " + Arrays.toString(this.mEmptyCell) + ", item = " + itemInfo);
                    return false;
                }
            }
            // Example: an item stored at slot 3 whose first vacant slot is 2 is moved to slot 2,
            // its cell becomes (2, 0), and it is queued for a database update.
            if (itemInfo.screenId != this.mEmptyCell[0]) {
                LogUtils.d(TAG, "compact arrange, hotseat update item, mEmptyCell = " + Arrays.toString(this.mEmptyCell) + ", item = " + itemInfo);
                itemInfo.screenId = this.mEmptyCell[0];
                itemInfo.setCellXY(itemInfo.screenId, 0);
                markUpdate(itemInfo);
            }
            // Marks the slot taken so the next hotseat item scans past it.
            gridOccupancy.cells[itemInfo.screenId][0] = true;
        } else if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            // intArray holds the screen ids accepted for this load; an item on any other screen is
            // rejected.
            if (!intArray.contains(screenId)) {
                LogUtils.w(TAG, "compact arrange, checkItemPlacement: Error loading shortcut " + itemInfo + "invalid screen id " + itemInfo.screenId);
                return false;
            }
            // Grid size starts from the device profile's columns and rows, which the rotation
            // helper may replace; the same size is used for the bounds check and for the grid.
            Pair<Integer, Integer> useHorizontalCountXYLoadItemsIfNeeded = ScreenRotationHelper.getInstance().useHorizontalCountXYLoadItemsIfNeeded(new Pair<>(Integer.valueOf(this.mIDP.getNumColumns()), Integer.valueOf(this.mIDP.getNumRows())));
            int countX = useHorizontalCountXYLoadItemsIfNeeded.getFirst().intValue();
            int countY = useHorizontalCountXYLoadItemsIfNeeded.getSecond().intValue();
            // The stored cell must fit before repacking, so an out-of-bounds item is rejected
            // rather than moved.
            if (checkItemBounds(itemInfo, screenId, countX, countY, false)) {
                // A screen seen for the first time starts its scan at the top-left cell.
                if (!this.occupied.containsKey(itemInfo.screenId)) {
                    this.mEmptyCell[0] = 0;
                    this.mEmptyCell[1] = 0;
                }
                GridOccupancy orCreateOccupancy = getOrCreateOccupancy(this.occupied, itemInfo.screenId, countX, countY);
                // mEmptyCell is shared with hotseat placement and is reset when a screen's grid is
                // first created, so desktop packing continues from the previous position on the
                // same screen. It relies on items arriving in screen and cell order.
                if (!findVacantCell(orCreateOccupancy, this.mEmptyCell, itemInfo, countX, countY, "current screen compact arrange")) {
                    return false;
                }
                // Example: on a 4-column grid with (0,0) and (1,0) taken by earlier items, an item
                // stored at (3,0) is moved to (2,0) and queued for update.
                if (itemInfo.getCellX() != this.mEmptyCell[0] || itemInfo.getCellY() != this.mEmptyCell[1]) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "compact arrange, desktop update item, mEmptyCell = " + Arrays.toString(this.mEmptyCell) + ", item = " + itemInfo);
                    }
                    int[] emptyCell = this.mEmptyCell;
                    itemInfo.setCellXY(emptyCell[0], emptyCell[1]);
                    markUpdate(itemInfo);
                }
                // Marks the item's region so later items on this screen scan past it.
                orCreateOccupancy.markCells(itemInfo, true, false);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Scans row by row from cell, moving right and wrapping to column 0 of the next row, until the
     * item's whole span is vacant. cell is changed in place, so on success it holds the top-left
     * of the found region and the caller's scan position advances with it. Example: countX = 4,
     * starting at a taken (3,0), the next try is (0,1). Returns false once the row index reaches
     * countY.
     */
    private boolean findVacantCell(GridOccupancy gridOccupancy, int[] cell, ItemInfo itemInfo, int countX, int countY, String logPrefix) {
        while (!gridOccupancy.isRegionVacant(cell[0], cell[1], itemInfo.getSpanX(), itemInfo.getSpanY())) {
            int nextX = cell[0] + 1;
            cell[0] = nextX;
            if (nextX >= countX) {
                cell[0] = 0;
                cell[1] = cell[1] + 1;
            }
            if (cell[1] >= countY) {
                StringBuilder builder = new StringBuilder(logPrefix);
                builder.append(": empty cell out of range! empty=[");
                builder.append(cell[0]);
                builder.append(",");
                builder.append(cell[1]);
                builder.append("], countY=");
                builder.append(countY);
                builder.append(", item=");
                builder.append(itemInfo);
                LogUtils.w(TAG, builder.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a one-line dump of the current cursor row for deletion logs; other-orientation cell
     * columns that are null appear as -1.
     */
    private String getAppInfo() {
        StringBuilder builder = new StringBuilder("[App Info: _id: ");
        builder.append(this.id);
        builder.append(", title: ");
        builder.append(getTitle());
        builder.append(", intent: ");
        builder.append(getString(this.intentIndex));
        builder.append(", container: ");
        builder.append(this.container);
        builder.append(", screen: ");
        builder.append(getInt(this.screenIndex));
        builder.append(", isVertical: ");
        builder.append(ScreenUtils.isDeviceInPortrait());
        builder.append(", cellX: ");
        builder.append(getInt(this.cellXIndex));
        builder.append(", cellY: ");
        builder.append(getInt(this.cellYIndex));
        builder.append(", vCellX: ");
        builder.append(isNull(this.mVCellXIndex) ? -1 : getInt(this.mVCellXIndex));
        builder.append(", vCellY: ");
        builder.append(isNull(this.mVCellYIndex) ? -1 : getInt(this.mVCellYIndex));
        builder.append(", spanX: ");
        builder.append(getInt(this.mSpanXIndex));
        builder.append(", spanY: ");
        builder.append(getInt(this.mSpanYIndex));
        builder.append(", itemType: ");
        builder.append(this.itemType);
        builder.append(", appWidgetId: ");
        builder.append(getInt(this.mAppWidgetIdIndex));
        builder.append(", iconPackage: ");
        builder.append(getString(this.iconPackageIndex));
        builder.append(", iconResource: ");
        builder.append(getString(this.iconResourceIndex));
        builder.append(", appWidgetProvider: ");
        builder.append(getString(this.mAppWidgetProviderIndex));
        builder.append(", restored: ");
        builder.append(this.restoreFlag);
        builder.append(", profileId: ");
        builder.append(this.serialNumber);
        builder.append(", rank: ");
        builder.append(getInt(this.mRankIndex));
        builder.append(", options: ");
        builder.append(getInt(this.mOptionsIndex));
        builder.append("]");
        return builder.toString();
    }

    /**
     * Returns the grid for screenId, creating a countX by countY grid when absent. With a null map
     * the new grid is returned without being stored, so a caller can pack into a scratch grid that
     * leaves occupied untouched.
     */
    private GridOccupancy getOrCreateOccupancy(IntSparseArrayMap<GridOccupancy> intSparseArrayMap, int screenId, int countX, int countY) {
        if (intSparseArrayMap == null || !intSparseArrayMap.containsKey(screenId)) {
            GridOccupancy gridOccupancy = new GridOccupancy(countX, countY);
            if (screenId == 0) {
                gridOccupancy.markCells(0, 0, countX, 1, false);
            }
            if (intSparseArrayMap == null) {
                return gridOccupancy;
            }
            intSparseArrayMap.put(screenId, gridOccupancy);
        }
        return intSparseArrayMap.get(screenId);
    }

    /**
     * Resolves the user through UserCache from both the profile serial number and the row's user
     * id.
     */
    private UserHandle getUserHandle(long serial, int userId) {
        return UserCache.INSTANCE.get(this.mContext).getUserHandler(serial, userId);
    }

    /**
     * Duplicates are found with List.contains, so an item moved twice is written once, with
     * whatever position it holds when commitUpdate runs.
     */
    private void markUpdate(ItemInfo itemInfo) {
        if (mUpdateItemList.contains(itemInfo)) {
            return;
        }
        mUpdateItemList.add(itemInfo);
    }

    /**
     * Writes every queued item in one provider batch, one update per item keyed by its id,
     * carrying the cell values RotationDbUtils puts for it. Returns without touching the provider
     * when nothing was queued.
     */
    public void commitUpdate() {
        if (mUpdateItemList.isEmpty()) {
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            for (ItemInfo itemInfo : mUpdateItemList) {
                LogUtils.d(TAG, "commitUpdate, itemInfo = " + itemInfo);
            }
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ItemInfo itemInfo : mUpdateItemList) {
            ContentValues contentValues = new ContentValues();
            RotationDbUtils.valuesPutCellXYAndAnother(contentValues, itemInfo);
            operations.add(ContentProviderOperation.newUpdate(LauncherSettings.Favorites.getContentUri(itemInfo.id)).withValues(contentValues).build());
        }
        OplusLauncherDbUtils.applyBatch(this.mContext, "com.android.launcher.settings", operations);
    }

    /**
     * Builds a WorkspaceItemInfo for the current row of an item being restored. Rows
     * FolderRecommendUtils recognises by intent take the recommend icon from the icon cache; other
     * rows try loadIcon and, only if that fails, ask the cache for title and icon when
     * loadTitleAndIcon is set or restore flag 2 is present. The title then follows the first
     * restore flag found in the order 1, 2, 1073741824, 536870912; a row with none of them throws
     * InvalidParameterException.
     */
    public WorkspaceItemInfo getRestoredItemInfo(Intent intent, boolean loadTitleAndIcon) {
        WorkspaceItemInfo workspaceItemInfo = new WorkspaceItemInfo();
        workspaceItemInfo.user = this.user;
        workspaceItemInfo.intent = intent;
        workspaceItemInfo.id = this.id;
        boolean isRecommendItemInfoByIntent = FolderRecommendUtils.isRecommendItemInfoByIntent(workspaceItemInfo, intent);
        // loadIcon is not called for recommend items, because the first operand short-circuits the
        // condition.
        if (!isRecommendItemInfoByIntent && !loadIcon(workspaceItemInfo)) {
            if (loadTitleAndIcon || hasRestoreFlag(2)) {
                this.mIconCache.getTitleAndIcon(workspaceItemInfo, false);
            }
        } else if (isRecommendItemInfoByIntent) {
            LogUtils.d(TAG, "getRestoredItemInfo: get icon from RecommendCachingLogic!!!");
            this.mIconCache.getRecommendIcon(workspaceItemInfo, () -> workspaceItemInfo);
            Bitmap convertToThemeStyle = BitmapUtils.INSTANCE.convertToThemeStyle(this.mContext, workspaceItemInfo.bitmap.icon, FeatureOption.INSTANCE.isSupportIconStyle(), OplusUIEngine.isDefaultTheme());
            // A null conversion keeps the bitmap the icon cache supplied.
            if (convertToThemeStyle != null) {
                workspaceItemInfo.bitmap = BitmapInfo.fromBitmap(convertToThemeStyle);
            }
        }
        // With flag 1 a non-empty stored title replaces any cache title and is trimmed; the other
        // flags use the stored title only when no title was loaded.
        if (hasRestoreFlag(1)) {
            String title = getTitle();
            if (!TextUtils.isEmpty(title)) {
                workspaceItemInfo.title = Utilities.trim(title);
            }
        } else if (hasRestoreFlag(2)) {
            if (TextUtils.isEmpty(workspaceItemInfo.title)) {
                workspaceItemInfo.title = getTitle();
            }
        } else if (hasRestoreFlag(1073741824)) {
            LogUtils.d(TAG, "Has restore flag: FLAG_COLOR_DOWNLOAD_INSTALL.");
            if (TextUtils.isEmpty(workspaceItemInfo.title)) {
                workspaceItemInfo.title = getTitle();
            }
        } else {
            if (!hasRestoreFlag(536870912)) {
                throw new InvalidParameterException("Invalid restoreType " + this.restoreFlag);
            }
            LogUtils.d(TAG, "Has restore flag: FLAG_FOLDER_CONTENT_RECOMMEND.");
            if (TextUtils.isEmpty(workspaceItemInfo.title)) {
                workspaceItemInfo.title = getTitle();
            }
        }
        // The content description is the title badged for the item's user by the package manager,
        // and status keeps the raw restore flags.
        workspaceItemInfo.contentDescription = this.mPM.getUserBadgedLabel(workspaceItemInfo.title, workspaceItemInfo.user);
        workspaceItemInfo.itemType = this.itemType;
        workspaceItemInfo.status = this.restoreFlag;
        return workspaceItemInfo;
    }

    public boolean hasItemsToRemove() {
        return !this.itemsToRemove.isEmpty();
    }

    public boolean hasRestoredRows() {
        return !this.restoredRows.isEmpty();
    }

    public boolean hasUpdateItem() {
        return !mUpdateItemList.isEmpty();
    }

    @Override
    public void markDeleted(String reason) {
        StringBuilder builder = new StringBuilder(reason);
        builder.append(getAppInfo());
        String message = builder.toString();
        LogUtils.toFile(TAG, message);
        BRShortStatistics.INSTANCE.recordRestoreLog(TAG, message);
        this.itemsToRemove.add(this.id);
    }

    @Override
    public boolean moveToNext() {
        boolean moved;
        try {
            moved = super.moveToNext();
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
            moved = false;
        }
        if (moved) {
            this.user = getUserHandle(this.serialNumber, getInt(this.mUserIdIndex));
        }
        return moved;
    }

    /**
     * Checks that an item's cell, or its other-orientation cell when isAnotherScreen is set, fits
     * a countX by countY grid together with its span. A negative x passes only outside the
     * desktop, and y must not be negative. Example: countX = 4, cellX = 3, spanX = 2 gives 5 > 4,
     * so it fails and logs with its three nearest callers.
     */
    private boolean checkItemBounds(ItemInfo itemInfo, int screenId, int countX, int countY, boolean isAnotherScreen) {
        int anotherCellX = isAnotherScreen ? itemInfo.getAnotherCellX() : itemInfo.getCellX();
        int anotherCellY = isAnotherScreen ? itemInfo.getAnotherCellY() : itemInfo.getCellY();
        if ((itemInfo.container != LauncherSettings.Favorites.CONTAINER_DESKTOP || anotherCellX >= 0) && anotherCellY >= 0 && itemInfo.getSpanX() + anotherCellX <= countX && itemInfo.getSpanY() + anotherCellY <= countY) {
            return true;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("checkItemBounds : OutOfBounds, isAnotherScreen = ");
        builder.append(isAnotherScreen);
        builder.append(", Error loading shortcut ");
        builder.append(itemInfo);
        builder.append(" into cell (");
        builder.append(screenId);
        builder.append("-");
        builder.append(itemInfo.screenId);
        builder.append(":");
        builder.append(anotherCellX);
        builder.append(",");
        builder.append(anotherCellY);
        builder.append(") out of screen bounds (");
        builder.append(countX);
        builder.append("x");
        builder.append(countY);
        builder.append("), caller = ");
        builder.append(Debug.getCallers(3));
        LogUtils.e(TAG, builder.toString());
        return false;
    }

    /**
     * Free arrangement keeps desktop items exactly where stored, accepting them only when in
     * bounds and not overlapping earlier items; desktop items are never moved and the shared scan
     * position is not used for them.
     */
    private boolean checkItemPlacementInFreeArrange(ItemInfo itemInfo, IntArray intArray) {
        int screenId = itemInfo.screenId;
        int container = itemInfo.container;
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            LogUtils.d(TAG, "free arrange, checkItemPlacement for " + itemInfo + " into hotseat position " + itemInfo.screenId);
            if (!this.occupied.containsKey(LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
                this.occupied.put(LauncherSettings.Favorites.CONTAINER_HOTSEAT, new GridOccupancy(ExpandConfig.getHotseatNormalItemMaxCount(), 1));
                this.mEmptyCell[0] = 0;
            }
            // Slots at or past the hotseat slot count are rejected before any scan.
            if (itemInfo.screenId >= ExpandConfig.getHotseatNormalItemMaxCount()) {
                StringBuilder builder = new StringBuilder("free arrange, Error loading shortcut ");
                builder.append(itemInfo);
                builder.append(" into hotseat position ");
                builder.append(itemInfo.screenId);
                builder.append(", position out of bounds: (0 to ");
                builder.append(ExpandConfig.getHotseatNormalItemMaxCount() - 1);
                builder.append(")");
                LogUtils.e(TAG, builder.toString());
                return false;
            }
            GridOccupancy gridOccupancy = this.occupied.get(LauncherSettings.Favorites.CONTAINER_HOTSEAT);
            // As in compact arrangement, the item moves to the first vacant slot reached from the
            // scan column, so a free slot before its stored slot gets filled.
            while (!gridOccupancy.isRegionVacant(this.mEmptyCell[0], this.mEmptyCell[1], 1, 1)) {
                int[] emptyCell = this.mEmptyCell;
                int nextX = emptyCell[0] + 1;
                emptyCell[0] = nextX;
                if (nextX >= ExpandConfig.getHotseatNormalItemMaxCount()) {
                    LogUtils.w(TAG, "free arrange, checkItemPlacement, hot seat empty out of range! empty = " + Arrays.toString(this.mEmptyCell) + ", item = " + itemInfo);
                    return false;
                }
            }
            if (itemInfo.screenId != this.mEmptyCell[0]) {
                LogUtils.d(TAG, "free arrange, hotseat update item, mEmptyCell = " + Arrays.toString(this.mEmptyCell) + ", item = " + itemInfo);
                itemInfo.screenId = this.mEmptyCell[0];
                itemInfo.setCellXY(itemInfo.screenId, 0);
                markUpdate(itemInfo);
            }
            gridOccupancy.cells[itemInfo.screenId][0] = true;
        } else if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            if (!intArray.contains(screenId)) {
                StringBuilder builder = new StringBuilder("free arrange, checkItemPlacement: Error loading shortcut ");
                builder.append(itemInfo);
                builder.append("invalid screen id ");
                builder.append(itemInfo.screenId);
                Log.w(TAG, builder.toString());
                return false;
            }
            Pair<Integer, Integer> useHorizontalCountXYLoadItemsIfNeeded = ScreenRotationHelper.getInstance().useHorizontalCountXYLoadItemsIfNeeded(new Pair<>(Integer.valueOf(this.mIDP.getNumColumns()), Integer.valueOf(this.mIDP.getNumRows())));
            int countX = useHorizontalCountXYLoadItemsIfNeeded.getFirst().intValue();
            int countY = useHorizontalCountXYLoadItemsIfNeeded.getSecond().intValue();
            // Same bounds rule as checkItemBounds written inline: x may be negative only outside
            // the desktop, y may not, and the span must fit.
            if (itemInfo.container != LauncherSettings.Favorites.CONTAINER_DESKTOP || itemInfo.getCellX() >= 0) {
                if (itemInfo.getCellY() >= 0 && itemInfo.getCellX() + itemInfo.getSpanX() <= countX && itemInfo.getCellY() + itemInfo.getSpanY() <= countY) {
                    // Created inline as getOrCreateOccupancy would, but the scan position is not
                    // reset because this path does not scan.
                    if (!this.occupied.containsKey(itemInfo.screenId)) {
                        GridOccupancy screenOccupancy = new GridOccupancy(countX, countY);
                        if (itemInfo.screenId == 0) {
                            screenOccupancy.markCells(0, 0, countX, 1, false);
                        }
                        this.occupied.put(itemInfo.screenId, screenOccupancy);
                    }
                    GridOccupancy occupancy = this.occupied.get(itemInfo.screenId);
                    // The stored region must be wholly vacant; on a clash this item is rejected
                    // and the earlier row keeps the cells.
                    if (occupancy.isRegionVacant(itemInfo.getCellX(), itemInfo.getCellY(), itemInfo.getSpanX(), itemInfo.getSpanY())) {
                        occupancy.markCells(itemInfo, true);
                        return true;
                    }
                    StringBuilder builder = new StringBuilder("free arrange, Error loading shortcut ");
                    builder.append(itemInfo);
                    builder.append(" into cell (");
                    builder.append(screenId);
                    builder.append("-");
                    builder.append(itemInfo.screenId);
                    builder.append(":");
                    builder.append(itemInfo.getCellX());
                    builder.append(",");
                    builder.append(itemInfo.getCellY());
                    builder.append(",");
                    builder.append(itemInfo.getSpanX());
                    builder.append(",");
                    builder.append(itemInfo.getSpanY());
                    builder.append(") already occupied");
                    Log.e(TAG, builder.toString());
                    return false;
                }
            }
            StringBuilder builder = new StringBuilder("free arrange, Error loading shortcut ");
            builder.append(itemInfo);
            builder.append(" into cell (");
            builder.append(screenId);
            builder.append("-");
            builder.append(itemInfo.screenId);
            builder.append(":");
            builder.append(itemInfo.getCellX());
            builder.append(",");
            builder.append(itemInfo.getCellY());
            builder.append(") out of screen bounds ( ");
            builder.append(countX);
            builder.append("x");
            builder.append(countY);
            builder.append(")");
            Log.e(TAG, builder.toString());
            return false;
        }
        return true;
    }

    /**
     * Repacks the other-orientation cells of one desktop screen using the grid size
     * RotationLayoutUtils gives for orientation 1. Items are sorted by other-orientation cell on a
     * copy, so the caller's list keeps its order, and packed into a scratch grid with a local scan
     * position, leaving occupied and mEmptyCell untouched. Each moved item is queued through
     * markUpdate, so commitUpdate has to run afterwards for the change to reach the database.
     */
    public void applyVerticalCompactArrangeInVCellOrder(int screenId, List<ItemInfo> desktopItemsOnScreen) {
        // Only logs a warning when switching layout on rotation is unsupported or the list is null
        // or empty.
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation() || desktopItemsOnScreen == null || desktopItemsOnScreen.isEmpty()) {
            LogUtils.w(TAG, "applyVerticalCompactArrangeInVCellOrder failed, screenId = " + screenId + ", desktopItemsOnScreen.size() = " + (desktopItemsOnScreen == null ? "null" : Integer.valueOf(desktopItemsOnScreen.size())));
            return;
        }
        Pair<Integer, Integer> countXYByOrientation = RotationLayoutUtils.getCountXYByOrientation(1);
        int countX = countXYByOrientation.getFirst().intValue();
        int countY = countXYByOrientation.getSecond().intValue();
        ArrayList sortedItems = new ArrayList(desktopItemsOnScreen);
        Collections.sort(sortedItems, new LauncherLayoutUtils.AnotherCellXYPositionComparator());
        GridOccupancy orCreateOccupancy = getOrCreateOccupancy(null, screenId, countX, countY);
        int[] emptyCell = {0, 0};
        for (Object item : sortedItems) {
            ItemInfo itemInfo = (ItemInfo) item;
            // Items from other containers or screens in the list are skipped.
            if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && itemInfo.screenId == screenId) {
                int anotherCellX = itemInfo.getAnotherCellX();
                int anotherCellY = itemInfo.getAnotherCellY();
                // Items with a negative other-orientation cell, or whose span does not fit there,
                // keep their cells and occupy nothing in the grid.
                if (anotherCellX >= 0 && anotherCellY >= 0 && checkItemBounds(itemInfo, itemInfo.screenId, countX, countY, true)) {
                    // An item with no vacant region left keeps its old other-orientation cell and
                    // is not marked in the grid.
                    if (!findVacantCell(orCreateOccupancy, emptyCell, itemInfo, countX, countY, "Vertical screen compact arrange")) {
                        continue;
                    }
                    if (anotherCellX != emptyCell[0] || anotherCellY != emptyCell[1]) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "applyVerticalCompactArrangeInVCellOrder : vertical compact batch, anotherCell -> " + Arrays.toString(emptyCell) + ", item=" + itemInfo);
                        }
                        itemInfo.setAnotherCellXY(emptyCell[0], emptyCell[1]);
                        markUpdate(itemInfo);
                    }
                    // Marks the item's region so later items in sorted order scan past it; the
                    // third argument is true here, where the current-screen compact pass gives
                    // false.
                    orCreateOccupancy.markCells(itemInfo, true, true);
                }
            }
        }
    }
}
