/*
 * Rebuilds the launcher's home-screen layout in the favorites and workspace-screens tables when
 * the grid size changes, when the screen rotates, or when pages need compacting after a restore.
 * Data is read by loadWorkspaceScreens and loadFavoriteItemsOnScreenOrHotSeat into one
 * WorkSpaceScreenData per page, with the hotseat as the last list entry. Widget and multi-cell
 * spans are then rescaled for the target grid, and items are placed against GridOccupancy grids.
 * The result becomes ContentProviderOperation batches sent in a single applyBatch call. Entry
 * points that take a LauncherMode make that mode current for the call and then restore both the
 * current and the last mode. The placement helpers stop at the first item that does not fit, and
 * callers detect this by comparing list sizes, then try another order or spill onto further pages.
 */
package com.android.common.util;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Debug;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.launcher.CellLayoutHelper;
import com.android.launcher.UiConfig;
import com.android.launcher.WorkspaceScreens;
import com.android.launcher.backup.backrestore.backup.LayoutXMLGeneratorForOplus32;
import com.android.launcher.backup.backrestore.restore.OplusRestoreGridCompat;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher.bean.WorkSpaceScreenData;
import com.android.launcher.db.DbTracker;
import com.android.launcher.db.LayoutDataLoaderCursor;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher.layoutparam.ConfigParam;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.rotation.utils.RotationDataUtils;
import com.android.launcher.rotation.utils.RotationDbUtils;
import com.android.launcher.togglebar.LayoutSettingsHelper;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusInvariantDeviceProfile;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.stack.mode.IGroupInfo;
import com.android.launcher3.stack.mode.IMultipleSizeInfo;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntSparseArrayMap;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.WidgetAlignUtils;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.android.launcher3.widget.WidgetSpanHelper;
import com.android.launcher3.widget.rus.WidgetOptimizeDisableManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.Pair;
import kotlin.Triple;

/*
 * Helpers to rearrange desktop layouts and generate the delete and insert operations
 * to update the database.
 */
public class LauncherLayoutUtils {
    public static final String TAG = "BR-Launcher_LauncherLayoutUtils";

    private static final String LOG_CURRENT_MODE = ", curLauncherMode = ";
    private static final String LOG_USER = ", user = ";
    /**
     * Columns requested by every favorites query in loadFavoriteItemsOnScreenOrHotSeat. The
     * projection is handed to LayoutDataLoaderCursor, which reads the rows into item objects, so
     * each name must be a real column of the favorites table; the final pair holds the
     * other-orientation cells that RotationDbUtils writes.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "title",
            "intent",
            "container",
            "screen",
            "cellX",
            "cellY",
            "spanX",
            "spanY",
            "itemType",
            "appWidgetId",
            "appWidgetProvider",
            "iconPackage",
            "iconResource",
            "restored",
            "profileId",
            "rank",
            "options",
            "user_id",
            "card_type",
            "service_id",
            "card_category",
            "editable_attributes",
            "theme_card_identification",
            "vCellX",
            "vCellY",
    };
    /**
     * Starting column for the extra-cell search in arrangeWidgetsOnScreen, used only when the new
     * grid is 8x4; the search also starts at row 0.
     */
    public static final int START_FROM_COLUMN_6 = 6;

    /**
     * Hotseat slot limit used by arrangeDesktopLayouts when FeatureOption.isDockerMax5() holds;
     * otherwise the new column count serves as the limit.
     */
    public static final int HOTSEAT_ICON_MAX_NUM = 5;
    public static final int HOTSEAT_ICON_NORMAL_NUM = 4;
    public static final int HOTSEAT_ICON_MAX_NUM_FOR_SIMPLE_MODE = 3;


    public static final boolean DO_S_FILL = true;

    /**
     * Orders items row-major by their current cells: a lower cellY comes first, and within one row
     * a lower cellX comes first. Example: (3,0) sorts before (0,1) because the rows differ and 0 <
     * 1, while (1,2) sorts before (4,2) because the row is equal and 1 < 4. Plain subtraction is
     * used, which holds for small grid indexes.
     */
    public static class CellXYPositionComparator implements Comparator<ItemInfo> {
        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            int cellX = 0;
            int cellY = 0;
            if (lhs.getCellY() == rhs.getCellY()) {
                cellX = lhs.getCellX();
                cellY = rhs.getCellX();
            } else {
                cellX = lhs.getCellY();
                cellY = rhs.getCellY();
            }
            return cellX - cellY;
        }
    }

    /**
     * Same row-major order as CellXYPositionComparator, but over the other-orientation cells from
     * getAnotherCellX/Y. autoArrangeDesktopItems uses it when the active screen is vertical and
     * when packing the grid of the other orientation.
     */
    public static class AnotherCellXYPositionComparator
            implements Comparator<ItemInfo>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            int cellX = 0;
            int cellY = 0;
            if (lhs.getAnotherCellY() == rhs.getAnotherCellY()) {
                cellX = lhs.getAnotherCellX();
                cellY = rhs.getAnotherCellX();
            } else {
                cellX = lhs.getAnotherCellY();
                cellY = rhs.getAnotherCellY();
            }
            return cellX - cellY;
        }
    }

    /**
     * Sorts largest first: by spanX descending, and for equal spanX by spanY descending, because
     * lhs is subtracted from rhs. Example: a 4x2 item comes before a 2x4 item, and a 2x3 item
     * before a 2x2 item. Used for the third fallback of arrangeItemsWhenScreenRotation.
     */
    public static class SpanXPositionComparator implements Comparator<ItemInfo>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            int spanX = 0;
            int spanY = 0;
            if (rhs.getSpanX() == lhs.getSpanX()) {
                spanX = rhs.getSpanY();
                spanY = lhs.getSpanY();
            } else {
                spanX = rhs.getSpanX();
                spanY = lhs.getSpanX();
            }
            return spanX - spanY;
        }
    }

    /**
     * Mirror of SpanXPositionComparator: spanY descending, with spanX descending for ties.
     * Example: a 2x4 item comes before a 4x2 item, and a 3x2 item before a 2x2 item. Used for the
     * last rotation fallback.
     */
    public static class SpanYPositionComparator implements Comparator<ItemInfo>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            int spanX = 0;
            int spanY = 0;
            if (rhs.getSpanY() == lhs.getSpanY()) {
                spanX = rhs.getSpanX();
                spanY = lhs.getSpanX();
            } else {
                spanX = rhs.getSpanY();
                spanY = lhs.getSpanY();
            }
            return spanX - spanY;
        }
    }

    /**
     * Adds an operation only when the builder produced one. The build helpers below return null
     * for a null item, so this keeps nulls out of the list that applyBatch receives.
     */
    private static void addNonNullItem(List<ContentProviderOperation> dbOperationList,
            ContentProviderOperation ops) {
        if (ops != null) {
            dbOperationList.add(ops);
        }
    }

    /**
     * Appends a whole fragment of operations; a null or empty list adds nothing.
     */
    private static void addNonNullItems(List<ContentProviderOperation> dbOperationList,
            List<ContentProviderOperation> ops) {
        if (ops != null && !ops.isEmpty()) {
            dbOperationList.addAll(ops);
        }
    }

    /*
     * Generate the current db screens and items data.
     */
    public static List<WorkSpaceScreenData> generateBackupLayoutData(Context context,
            int targetCellCountX, int targetCellCountY) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "generateBackupLayoutData: targetCellCountX-Y" +
                    ": " + targetCellCountX + "-" + targetCellCountY);
        }

        // currentLayoutSettings holds columns at index 0 and rows at index 1. If the target grid
        // matches, items are returned as loaded, with downloading apps filtered out. Otherwise
        // they are rearranged for the target grid in memory only: the overflow list is null and no
        // write follows, so the database is untouched. In both cases the hotseat data is the last
        // entry of the returned list.
        int[] currentLayoutSettings = UiConfig.getCurrentLayoutSettings(context);
        boolean allItemsOnScreen = targetCellCountX == currentLayoutSettings[0]
                && targetCellCountY == currentLayoutSettings[1];
        if (allItemsOnScreen) {
            return loadAllFavoriteItems(context, true, false, false);
        } else {
            return arrangeDesktopLayouts(context, currentLayoutSettings[0],
                    currentLayoutSettings[1], targetCellCountX, targetCellCountY,
                    true, false, false, false,
                    null);
        }
    }

    /**
     * Runs auto-fill for at most the first two modes of the list and ORs their results, so true
     * means at least one of them succeeded. A null or empty list returns false and touches
     * nothing.
     */
    public static boolean doAutoFill(Context context, List<LauncherMode> launcherModes) {
        if (launcherModes != null && !launcherModes.isEmpty()) {
            boolean doAutoFill = doAutoFill(context, launcherModes.get(0));
            if (launcherModes.size() > 1) {
                doAutoFill |= doAutoFill(context, launcherModes.get(1));
            }

            return doAutoFill;
        } else {
            return false;
        }
    }

    /**
     * Auto-fill reads and writes the data of LauncherModeManager's current mode. When another mode
     * is requested, it is made current for the call. Afterwards the previous current mode is set
     * back, and the last mode is saved and restored explicitly alongside it, so callers see both
     * modes as before.
     */
    public static boolean doAutoFill(Context context, LauncherMode launcherMode) {
        boolean doAutofill;
        if (launcherMode == LauncherModeManager.getInstance().getCurLauncherMode()) {
            doAutofill = doAutoFill(context);
        } else {
            LauncherMode lastLauncherMode = LauncherModeManager.getInstance().getLastLauncherMode();
            LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
            LauncherModeManager.getInstance().setCurLauncherMode(launcherMode, false, false);
            LogUtils.d(TAG, "doAutoFill: lastLauncherMode = " + lastLauncherMode +
                    LOG_CURRENT_MODE + curLauncherMode + ", autoFill " + launcherMode +
                    " start!");
            doAutofill = doAutoFill(context);
            LauncherModeManager.getInstance().setCurLauncherMode(curLauncherMode, false, false);
            LauncherModeManager.getInstance().setLastLauncherMode(lastLauncherMode);
            LogUtils.d(TAG, "doAutoFill: lastLauncherMode = " +
                    LauncherModeManager.getInstance().getLastLauncherMode() +
                    LOG_CURRENT_MODE + LauncherModeManager.getInstance().getCurLauncherMode() +
                    ", autoFill " + launcherMode + " " + doAutofill);
        }

        return doAutofill;
    }

    /**
     * Compacts the existing desktop pages in place, without changing the grid. It reads the page
     * ids, deletes empty groups in the database through the provider, reloads each page's desktop
     * items, and lets autoArrangeDesktopItems emit moves and deletes. The hotseat's empty groups
     * are cleared, but hotseat items are neither loaded nor rearranged here.
     */
    public static boolean doAutoFill(Context context) {
        LogUtils.d(TAG, "doAutoFill.");

        BRShortStatistics.INSTANCE.recordRestoreLog(TAG,
                "doAutoFill.");
        ArrayList<WorkSpaceScreenData> workSpaceScreenData = loadAllScreens(context);

        clearEmptyGroupItemOnHotseat(context);

        for (WorkSpaceScreenData desktopData : workSpaceScreenData) {
            clearEmptyGroupItemOnScreen(context, desktopData.getScreenId());
            // The flag pair (false, false) means neither a restore nor an OTA compat, so no
            // restore-time filtering applies; the null shortcut pair also turns off the
            // pinned-shortcut check.
            loadFavoriteItemsOnScreenOrHotSeat(context, desktopData,
                    Favorites.CONTAINER_DESKTOP, false, new android.util.Pair<>(false, false), null);
        }
        return autoArrangeDesktopItems(context, workSpaceScreenData);
    }

    /**
     * Builds the full in-memory layout: one WorkSpaceScreenData per screen row in rank order, each
     * filled with its desktop items, then one hotseat entry appended last. Callers rely on that
     * last position: arrangeDesktopLayouts looks it up with isHotSeat(), and the three-argument
     * updateNewDesktopLayoutsToDatabase counts pages as the size minus one.
     */
    private static ArrayList<WorkSpaceScreenData> loadAllFavoriteItems(Context context,
            boolean filterDownloading, boolean isFromRestoreNotCompact, boolean isFromOtaCompat) {
        final ArrayList<WorkSpaceScreenData> workSpaceScreenData = loadAllScreens(context);
        Pair<Map<ShortcutKey, ShortcutInfo>, LongSparseArray<Boolean>> pair = null;
        // Pinned shortcuts and unlocked users are queried only for a restore without OTA compat,
        // the one case in which the loader drops shortcuts whose pinned entry is gone. In every
        // other case pair stays null and that check is skipped.
        if (isFromRestoreNotCompact && !isFromOtaCompat) {
            pair = ShortcutUtils.initAllUserPinnedShortcutsAndUnlockedUsers(TAG, context);
        }

        // Load screen items from database
        for (WorkSpaceScreenData desktopData : workSpaceScreenData) {
            // Empty groups on the page are deleted in the database before its items are read, so
            // they are not loaded as empty folders or stacks.
            clearEmptyGroupItemOnScreen(context, desktopData.getScreenId());
            loadFavoriteItemsOnScreenOrHotSeat(context, desktopData,
                    Favorites.CONTAINER_DESKTOP, filterDownloading,
                    new android.util.Pair<>(isFromRestoreNotCompact, isFromOtaCompat), pair);
        }

        // Load hotseat items from database
        WorkSpaceScreenData hotSeatData = new WorkSpaceScreenData();
        // The flag lets arrangeDesktopLayouts find this entry with isHotSeat() and take it out of
        // the page list.
        hotSeatData.setHotSeat(true);
        clearEmptyGroupItemOnHotseat(context);
        loadFavoriteItemsOnScreenOrHotSeat(context, hotSeatData, Favorites.CONTAINER_HOTSEAT,
                filterDownloading, new android.util.Pair<>(isFromRestoreNotCompact,
                isFromOtaCompat), pair);
        workSpaceScreenData.add(hotSeatData);
        return workSpaceScreenData;
    }

    public static void resizeBigFolderSpanXY(Context context,
            WorkSpaceScreenData workSpaceScreenData,
            int originCellCountX, int originCellCountY) {
    }

    /**
     * Resizes widgets on every page for the new grid. The skip list from resources names widget
     * provider classes that get no padding refinement in the single-widget resize and no second
     * pass at page level. For OTA compat no list is loaded, since that path sizes widgets through
     * the compat helper instead.
     */
    private static void resizeWidgetSpanXY(Context context,
            ArrayList<WorkSpaceScreenData> workSpaceScreenData, int curCellCountX,
            int curCellCountY, int newCellCountX, int newCellCountY, boolean arrangeForOplus32,
            boolean isFromOtaCompat) {
        ArrayList<String> skipWidgetArray = !isFromOtaCompat
                ? new ArrayList<>(Arrays.asList(context.getResources()
                .getStringArray(R.array.without_recount_spanx_spany_widget_array))) : null;
        for (WorkSpaceScreenData screenData : workSpaceScreenData) {
            resizeWidgetSpanXY(context, screenData, curCellCountX, curCellCountY, newCellCountX,
                    newCellCountY, arrangeForOplus32, isFromOtaCompat, true, skipWidgetArray);
        }
    }

    /**
     * Resizes each widget of one page for the new grid; a null page or a page without widgets
     * returns at once.
     */
    public static void resizeWidgetSpanXY(final Context context,
            final WorkSpaceScreenData workSpaceScreenData, int curCellCountX, int curCellCountY,
            int newCellCountX, int newCellCountY, boolean arrangeForOplus32,
            final boolean isFromOtaCompat, final boolean recursive, List<String> skipWidgetArray) {
        if (workSpaceScreenData == null || workSpaceScreenData.appWidgets.isEmpty()) {
            return;
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,
                    "resizeWidgetSpanXY: layout [" +
                            curCellCountX + "," + curCellCountY
                            + "] -> [" + newCellCountX + "," + newCellCountY
                            + "], arrangeForOplus32: " + arrangeForOplus32
                            + ", of screen = " + workSpaceScreenData.getScreenId()
                            + ", isFromOtaCompat = " + isFromOtaCompat);
        }
        final boolean isFromOta = isFromOtaCompat;
        // The skip list is only loaded here when none is passed in; a passed-in list is used as is.
        final ArrayList<String> skipList = skipWidgetArray != null
                ? new ArrayList<>(skipWidgetArray) : !isFromOtaCompat
                ? new ArrayList<>(Arrays.asList(context.getResources()
                .getStringArray(R.array.without_recount_spanx_spany_widget_array))) : null;
        // resizeWidgetSpanXY returns true for every non-null widget, so the conditions below
        // decide whether a second pass runs. It runs only on the first level, for a widget with a
        // known provider that is not on the skip list and whose span after resizing is not 2x2.
        // Each such widget reruns the resize over every widget of the page, starting from the
        // spans this pass has already set.
        for (final LauncherAppWidgetInfo item : workSpaceScreenData.appWidgets) {
            if (resizeWidgetSpanXY(context, item, curCellCountX,
                    curCellCountY, newCellCountX, newCellCountY,
                    arrangeForOplus32, isFromOtaCompat, skipList)) {

                if (!recursive || item.providerInfo == null
                        || item.providerInfo.provider == null
                        || skipList == null
                        || skipList.contains(item.providerInfo.provider.getClassName())
                        || (item.getSpanX() == 2 && item.getSpanY() == 2)) {
                    continue;
                }

                // Resize the widgets of the screen once more, without further recursion.
                resizeWidgetSpanXY(context, workSpaceScreenData, curCellCountX, curCellCountY,
                        newCellCountX, newCellCountY, arrangeForOplus32, isFromOta, false,
                        skipList);
            }
        }
    }

    /**
     * Computes a widget's span and minimum span for the new grid and stores them on the item; it
     * returns false only for a null item. The OTA path hands the whole job to the compat helper.
     * Otherwise the widget's padded pixel size on the old grid is converted to cells on the new
     * grid, the provider's target size or the old span is preferred when it still fits, and
     * resize-mode rules keep the aspect. WidgetSpanHelper.changeSpan runs last in both paths when
     * provider info exists.
     */
    public static boolean resizeWidgetSpanXY(Context context,
            LauncherAppWidgetInfo launcherAppWidgetInfo, int curCellCountX, int curCellCountY,
            int newCellCountX, int newCellCountY, boolean arrangeForOplus32,
            boolean isFromOtaCompat,
            ArrayList<String> skipWidgetArray) {
        if (launcherAppWidgetInfo == null) {
            return false;
        }

        Rect padding;
        if (isFromOtaCompat) {
            // The old spans are saved only for the debug line below.
            int curSpanX = launcherAppWidgetInfo.getSpanX();
            int curSpanY = launcherAppWidgetInfo.getSpanY();
            int curMinSpanX = launcherAppWidgetInfo.minSpanX;
            int curMinSpanY = launcherAppWidgetInfo.minSpanY;

            OplusRestoreGridCompat.updateWidgetSpanAndMinSpanForOta(launcherAppWidgetInfo,
                    curCellCountX, curCellCountY, newCellCountX, newCellCountY);

            if (LogUtils.isLoggableDebug()) {
                final StringBuilder debugInfo = new StringBuilder("resizeWidgetSpanXY: isFromOtaCompat final: ");
                debugInfo.append("span: [");
                debugInfo.append(launcherAppWidgetInfo.getSpanX());
                debugInfo.append(" x ");
                debugInfo.append(launcherAppWidgetInfo.getSpanY());
                debugInfo.append("] minSpan: [");
                debugInfo.append(launcherAppWidgetInfo.minSpanX);
                debugInfo.append(" x ");
                debugInfo.append(launcherAppWidgetInfo.minSpanY);
                debugInfo.append("] at position: [");
                debugInfo.append(launcherAppWidgetInfo.getCellX());
                debugInfo.append(", ");
                debugInfo.append(launcherAppWidgetInfo.getCellY());
                debugInfo.append("] oldSpan [");
                debugInfo.append(curSpanX);
                debugInfo.append(", ");
                debugInfo.append(curSpanY);
                debugInfo.append("] oldMinSpan [");
                debugInfo.append(curMinSpanX);
                debugInfo.append(", ");
                debugInfo.append(curMinSpanY);
                debugInfo.append("] of ");
                debugInfo.append(launcherAppWidgetInfo);
                LogUtils.d(TAG, debugInfo.toString());
            }

        } else {
            // Column count used for the new-grid conversion. It drops to 4 when the target counts
            // as a new cell size and the widget and its current span pass the availability checks,
            // so those widgets are measured as if on a 4-column grid while the cell size still
            // comes from the real new grid.
            int resizeOriginCellCountX = newCellCountX;
            if (ConfigParam.isNewCellSize(newCellCountX, newCellCountY)
                    && launcherAppWidgetInfo.providerInfo != null
                    && WidgetOptimizeDisableManager.getInstance().isAvailableWidget(launcherAppWidgetInfo.providerInfo.provider)
                    && WidgetAlignUtils.isAvailableWidgetSpan(launcherAppWidgetInfo.getSpanX(),
                    launcherAppWidgetInfo.getSpanY(), launcherAppWidgetInfo.providerName)) {
                resizeOriginCellCountX = 4;
            }

            // Padding starts at the widget's default and is refined by initActuallyPadding, unless
            // provider info is missing or the provider class is on the skip list. Every pixel size
            // below is minWidth or minHeight plus this padding.
            padding = CustomLauncherAppWidgetHostView.getDefaultPaddingForWidget(
                    context, launcherAppWidgetInfo.providerName, null);
            if (launcherAppWidgetInfo.providerInfo != null
                    && launcherAppWidgetInfo.providerInfo.provider != null
                    && (skipWidgetArray == null || !skipWidgetArray.contains(
                    launcherAppWidgetInfo.providerInfo.provider.getClassName()))) {

                padding = WidgetUtils.initActuallyPadding(padding, launcherAppWidgetInfo.getSpanX(),
                        launcherAppWidgetInfo.getSpanY(), launcherAppWidgetInfo,
                        launcherAppWidgetInfo.providerInfo.provider, false);
            }
            // Cell size of the old grid for this widget. It is used to turn the widget's padded
            // size back into the span that size needed there, which becomes curMinSpan below.
            Point curCellSize = CellLayoutHelper.getWidgetCellSize(context, curCellCountX, curCellCountY,
                    launcherAppWidgetInfo.providerInfo,
                    launcherAppWidgetInfo.getSpanX(), launcherAppWidgetInfo.getSpanY());

            final int curCellWidth = curCellSize.x;
            final int curCellHeight = curCellSize.y;

            final int curWidgetWidth = launcherAppWidgetInfo.minWidth + padding.left + padding.right;
            final int curWidgetHeight = launcherAppWidgetInfo.minHeight + padding.top + padding.bottom;

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "resizeWidgetSpanXY:---curCellSize: ", curCellSize, " of ",
                        launcherAppWidgetInfo.providerName,
                        " minWidth: ", launcherAppWidgetInfo.minWidth,
                        ", minHeight: ", launcherAppWidgetInfo.minHeight,
                        ", left: ", padding.left,
                        ", right: ", padding.right, ", top: " + padding.top,
                        ", bottom: ", padding.bottom);
            }

            // getMinResize gives the smallest size the widget can be resized to. Without it the
            // minimum falls back to the widget's own padded size, so the min span then matches the
            // span computed from that size.
            int[] widthHeight = launcherAppWidgetInfo.getMinResize();
            int minResizeWidth = widthHeight == null ? curWidgetWidth : widthHeight[0] +
                    padding.left + padding.right;
            int minResizeHeight = widthHeight == null ? curWidgetHeight : widthHeight[1] +
                    padding.top + padding.bottom;

            final int curSpanX = launcherAppWidgetInfo.getSpanX();
            final int curSpanY = launcherAppWidgetInfo.getSpanY();
            // curMinSpan is the span the padded minimum size needs on the old grid. A current span
            // that differs from it means the widget was resized away from its natural size, which
            // later triggers the resize-mode handling.
            final int[] curSpanXY = CellLayoutHelper.rectToCell(curCellCountX, curCellCountY,
                    curCellWidth, curCellHeight, curWidgetWidth, curWidgetHeight);
            final int curMinSpanX = curSpanXY[0];
            final int curMinSpanY = curSpanXY[1];

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "resizeWidgetSpanXY: curSpan: [" + curSpanX + " x " + curSpanY + "]"
                        + ", curMinSpan: [" + curMinSpanX + " x " + curMinSpanY + "], " + "curWidthHeight: [" +
                        curWidgetWidth + ", " + curWidgetHeight + "]" + ", minResizeWidthHeight: [" +
                        minResizeWidth + ", " + minResizeHeight + "]");
            }

            int[] spanXY;
            int[] minSpanXY;
            // Span and min span always come from the same converter, so they are measured alike:
            // either the fixed alternate converter driven by resources, or rectToCell on the new
            // grid's widget cell size.
            if (arrangeForOplus32) {
                spanXY = LayoutXMLGeneratorForOplus32.rectToCellColorsOS32(context
                        .getResources(), curWidgetWidth, curWidgetHeight);
                minSpanXY = LayoutXMLGeneratorForOplus32.rectToCellColorsOS32(
                        context.getResources(), minResizeWidth, minResizeHeight);
            } else {
                final Point cellSize = CellLayoutHelper.getWidgetCellSize(context, newCellCountX,
                        newCellCountY, launcherAppWidgetInfo.providerInfo,
                        launcherAppWidgetInfo.getSpanX(), launcherAppWidgetInfo.getSpanY());
                final int newCellWidth = cellSize.x;
                final int newCellHeight = cellSize.y;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "resizeWidgetSpanXY: newCellSize: " + cellSize);
                }
                spanXY = CellLayoutHelper.rectToCell(resizeOriginCellCountX, newCellCountY, newCellWidth,
                        newCellHeight, curWidgetWidth, curWidgetHeight);
                minSpanXY = CellLayoutHelper.rectToCell(resizeOriginCellCountX, newCellCountY, newCellWidth,
                        newCellHeight, minResizeWidth, minResizeHeight);
            }

            // When the layout can switch on rotation, each span and min span is capped at 4; for
            // example, a computed 5x2 becomes 4x2.
            if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                spanXY[0] = Math.min(spanXY[0], 4);
                spanXY[1] = Math.min(spanXY[1], 4);

                minSpanXY[0] = Math.min(minSpanXY[0], 4);
                minSpanXY[1] = Math.min(minSpanXY[1], 4);
            }

            // The converted values are only the starting point; the steps below may replace the
            // span with the provider's target size or with the old span.
            launcherAppWidgetInfo.setSpanXY(spanXY[0], spanXY[1]);
            launcherAppWidgetInfo.minSpanX = minSpanXY[0];
            launcherAppWidgetInfo.minSpanY = minSpanXY[1];

            // 不同launcher之间相互恢复的时候，
            // 1. 如果新的launcher中已经预定义了，需要使用预定义的数值。
            // 2. 如果没有预定义，则按照原有的launcher中的大小计算。
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "resizeWidgetSpanXY: " +
                        "targetSpan: [" + launcherAppWidgetInfo.getSpanX() + " x " +
                        launcherAppWidgetInfo.getSpanY() + "] " +
                        " targetMinSpan: [" + launcherAppWidgetInfo.minSpanX + " x " +
                        launcherAppWidgetInfo.minSpanY + "]");
            }
            // 定义了targetCellWidth、targetCellHeight
            if (Utilities.ATLEAST_S && launcherAppWidgetInfo.providerInfo != null) {
                AppWidgetProviderInfo providerInfo = launcherAppWidgetInfo.providerInfo;
                // On API 31 and later, a provider's targetCellWidth and targetCellHeight replace
                // the span when both lie between the min span and the new grid size. Example: a
                // target of 4x2 with min 2x1 is taken on a 4x6 grid but not on a 3x6 grid, where 4
                // exceeds the columns.
                if (providerInfo.targetCellWidth >= launcherAppWidgetInfo.minSpanX
                        && providerInfo.targetCellWidth <= newCellCountX
                        && providerInfo.targetCellHeight >= launcherAppWidgetInfo.minSpanY
                        && providerInfo.targetCellHeight <= newCellCountY) {

                    launcherAppWidgetInfo.setSpanXY(providerInfo.targetCellWidth,
                            providerInfo.targetCellHeight);
                }
            }

            boolean canKeepSpan;
            // canKeepSpan says whether the old span may come back. It is false for a non-resizable
            // widget unless stacks support widgets and it is a stack item. For horizontal-only
            // resizing it needs the row span unchanged, and for vertical-only the column span.
            // Otherwise it is true. A missing provider gives mode 0, which equals RESIZE_NONE.
            int resizeMode = getWidgetResizeMode(launcherAppWidgetInfo);
            if (resizeMode == AppWidgetProviderInfo.RESIZE_NONE &&
                    !(StackUtils.Func.isStackSupportWidget() && launcherAppWidgetInfo.mIsStackItem)) {
                canKeepSpan = false;
            } else if (resizeMode == AppWidgetProviderInfo.RESIZE_HORIZONTAL) {
                canKeepSpan = launcherAppWidgetInfo.getSpanY() == curSpanY;
            } else if (resizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL) {
                canKeepSpan = launcherAppWidgetInfo.getSpanX() == curSpanX;
            } else {
                canKeepSpan = true;
            }

            // The old span wins when it still lies within [min span, new grid size] on both axes
            // and canKeepSpan holds. Example: a 4x2 widget whose min span came out 2x1, moving to
            // a 5x5 grid, keeps 4x2.
            if (curSpanX >= launcherAppWidgetInfo.minSpanX && curSpanX <= newCellCountX
                    && curSpanY >= launcherAppWidgetInfo.minSpanY && curSpanY <= newCellCountY
                    && canKeepSpan) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "resizeWidgetSpanXY: curSpan["
                            + curSpanX + " x " + curSpanY + "]"
                            + " is within the allowed range, keep the original span"
                            + ", target: [" + launcherAppWidgetInfo.getSpanX() + " x "
                            + launcherAppWidgetInfo.getSpanY() + "]"
                            + ", min: [" + launcherAppWidgetInfo.minSpanX + " x "
                            + launcherAppWidgetInfo.minSpanY + "], max: [" + newCellCountX
                            + " x " + newCellCountY
                            + "], resizeMode: " + resizeMode + ", canKeepSpan: " + canKeepSpan);
                }
                launcherAppWidgetInfo.setSpanXY(curSpanX, curSpanY);
            }

            // Only widgets whose old span differs from curMinSpan get the resize-mode adjustment.
            // oldRatio is taken from the span as it stands after the steps above, not from the old
            // span; for instance, a 4x2 span gives 2.0.
            final boolean xResized = curSpanX != curMinSpanX;
            final boolean yResized = curSpanY != curMinSpanY;
            if (xResized || yResized) {
                final float oldRatio = (float) launcherAppWidgetInfo.getSpanX()
                        / launcherAppWidgetInfo.getSpanY();
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "resizeWidgetSpanXY: xResized: ", xResized, ", yResized: ",
                            yResized, ", resizeMode: ", resizeMode, ", oldRatio: ", oldRatio);
                }
                switch (resizeMode) {
                    case AppWidgetProviderInfo.RESIZE_NONE: {
                        // Keep the original span when RESIZE_NONE
                        if (!(StackUtils.Func.isStackSupportWidget()
                                && launcherAppWidgetInfo.mIsStackItem)) {
                            break;
                        }
                        // fall through
                    }
                    // Reached by resizable-both widgets and, by falling through, by non-resizable
                    // stack items. When both axes were resized, both are bounded to [min span, new
                    // size] and the ratio is corrected; otherwise only the resized axis is
                    // bounded.
                    case AppWidgetProviderInfo.RESIZE_BOTH: {
                        if (xResized && yResized) {
                            launcherAppWidgetInfo.setSpanXY(
                                    Utilities.boundToRange(curSpanX, launcherAppWidgetInfo.minSpanX,
                                            newCellCountX),
                                    Utilities.boundToRange(curSpanY, launcherAppWidgetInfo.minSpanY,
                                            newCellCountY));
                            final float newRatio =
                                    (float) launcherAppWidgetInfo.getSpanX()
                                            / launcherAppWidgetInfo.getSpanY();
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "resizeWidgetSpanXY: oldRatio: ", oldRatio,
                                        ", newRatio: ", newRatio, " of ", launcherAppWidgetInfo);
                            }
                            resizeWidgetSpanWithRatio(newRatio, oldRatio, newCellCountX,
                                    newCellCountY, launcherAppWidgetInfo);
                        } else if (yResized) {
                            launcherAppWidgetInfo.setSpanY(
                                    Utilities.boundToRange(curSpanY, launcherAppWidgetInfo.minSpanY,
                                            newCellCountY));
                        } else {
                            launcherAppWidgetInfo.setSpanX(
                                    Utilities.boundToRange(curSpanX, launcherAppWidgetInfo.minSpanX,
                                            newCellCountX));
                        }
                        break;
                    }
                    case AppWidgetProviderInfo.RESIZE_HORIZONTAL: {
                        // Horizontal-only: spanX is derived as spanY times the ratio, truncated,
                        // then bounded. Example: ratio 2.0 and spanY 2 give spanX 4, which a
                        // 3-column grid reduces to 3.
                        launcherAppWidgetInfo.setSpanX(Utilities.boundToRange(
                                (int) (launcherAppWidgetInfo.getSpanY() * oldRatio),
                                launcherAppWidgetInfo.minSpanX, newCellCountX));
                        break;
                    }
                    case AppWidgetProviderInfo.RESIZE_VERTICAL: {
                        // Vertical-only: spanY is spanX divided by the ratio, truncated, then
                        // bounded. Example: spanX 4 with ratio 2.0 gives spanY 2, raised to
                        // minSpanY if that is larger.
                        launcherAppWidgetInfo.setSpanY(Utilities.boundToRange(
                                (int) (launcherAppWidgetInfo.getSpanX() / oldRatio),
                                launcherAppWidgetInfo.minSpanY, newCellCountY));
                        break;
                    }
                    default:
                        // Do nothing
                }
            }

            if (LogUtils.isLoggableDebug()) {
                final StringBuilder debugInfo = new StringBuilder("resizeWidgetSpanXY: final: ");
                debugInfo.append("span: [");
                debugInfo.append(launcherAppWidgetInfo.getSpanX());
                debugInfo.append(" x ");
                debugInfo.append(launcherAppWidgetInfo.getSpanY());
                debugInfo.append("] minSpan: [");
                debugInfo.append(launcherAppWidgetInfo.minSpanX);
                debugInfo.append(" x ");
                debugInfo.append(launcherAppWidgetInfo.minSpanY);
                debugInfo.append("] at position: [");
                debugInfo.append(launcherAppWidgetInfo.getCellX());
                debugInfo.append(", ");
                debugInfo.append(launcherAppWidgetInfo.getCellY());
                debugInfo.append("] oldSpan [");
                debugInfo.append(curSpanX);
                debugInfo.append(", ");
                debugInfo.append(curSpanY);
                debugInfo.append("] oldMinSpan [");
                debugInfo.append(curMinSpanX);
                debugInfo.append(", ");
                debugInfo.append(curMinSpanY);
                debugInfo.append("] of ");
                debugInfo.append(launcherAppWidgetInfo);
                LogUtils.d(TAG, debugInfo.toString());
            }
        }
        // Runs after either path; WidgetSpanHelper decides from the provider info what, if
        // anything, to change.
        AppWidgetProviderInfo providerInfo = launcherAppWidgetInfo.providerInfo;
        if (providerInfo != null) {
            WidgetSpanHelper.changeSpan(launcherAppWidgetInfo, providerInfo);
        }
        return true;
    }

    /**
     * Returns the provider's resizeMode, or 0 (RESIZE_NONE) when the item or its provider info is
     * null, so such widgets are handled as not resizable by resizeWidgetSpanXY.
     */
    public static int getWidgetResizeMode(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        int resizeMode = 0;
        if (launcherAppWidgetInfo != null && launcherAppWidgetInfo.providerInfo != null) {
            resizeMode = launcherAppWidgetInfo.providerInfo.resizeMode;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "resizeWidgetSpanXY resizeMode: " + resizeMode + " of " +
                    launcherAppWidgetInfo);
        }
        return resizeMode;
    }

    /**
     * Brings the aspect back to oldRatio after both axes were bounded. A bounded span wider than
     * before has spanY recomputed from spanX, a narrower one has spanX recomputed from spanY, and
     * an equal ratio changes nothing. Example: 4x2 (ratio 2.0) bounded to 3x2 gives 1.5 < 2.0, so
     * spanX becomes (int)(2 * 2.0) = 4, then bounded to the column count.
     */
    private static void resizeWidgetSpanWithRatio(final float newRatio, final float oldRatio,
            int newCellCountX, int newCellCountY, LauncherAppWidgetInfo item) {
        if (newRatio > oldRatio) {
            item.setSpanY(Utilities.boundToRange((int) (item.getSpanX() / oldRatio), item.minSpanY,
                    newCellCountY));
        } else if (newRatio < oldRatio) {
            item.setSpanX(Utilities.boundToRange((int) (item.getSpanY() * oldRatio), item.minSpanX,
                    newCellCountX));
        }
    }

    /**
     * Resizes the multi-cell items (hasExtendedGrids) of one page. Each item, or for a stack its
     * visible member, resizes itself if it implements IMultipleSizeInfo. Stacks then get one span
     * shared by the stack and all of its members.
     */
    public static void resizeBigItemSpanXY(Context context, WorkSpaceScreenData screenData,
            int curCellCountX, int curCountY, int newCellCountX, int newCellCountY) {
        final List<ItemInfo> itemInfos = screenData.workspaceItems.stream()
                .filter(ItemInfo::hasExtendedGrids)
                .toList();

        if (itemInfos.isEmpty()) {
            return;
        }

        for (ItemInfo itemInfo : itemInfos) {
            boolean isStackGroup = itemInfo instanceof StackInfo;
            ItemInfo firstIncludedInfo = isStackGroup ? ((StackInfo) itemInfo)
                    .getVisibleItemInfoInGroup() : itemInfo;
            if (firstIncludedInfo instanceof IMultipleSizeInfo) {
                ((IMultipleSizeInfo) firstIncludedInfo).resizeSpanXY(context,
                        newCellCountX, newCellCountY);
            }
            if (isStackGroup) {
                // For a stack, the compat helper returns two flags saying whether min spans follow
                // the span, plus a default span. Card and folder members override that span with
                // their own, and widget members with the span computed by resizeWidgetSpanXY when
                // stacks support widgets.
                Triple<Boolean, Boolean, Pair<Integer, Integer>> pair = OplusRestoreGridCompat
                        .getWidgetOrCardSpanInfo(itemInfo.getSpanX(), itemInfo.getSpanY(),
                                curCellCountX, curCountY, newCellCountX, newCellCountY,
                                itemInfo.itemType, 0, null);
                int spanX = pair.getThird().getFirst();
                int spanY = pair.getThird().getSecond();
                // Resize widget
                if ((firstIncludedInfo instanceof LauncherCardInfo) ||
                        (firstIncludedInfo instanceof FolderInfo)) {
                    spanX = firstIncludedInfo.getSpanX();
                    spanY = firstIncludedInfo.getSpanY();
                } else if (StackUtils.Func.isStackSupportWidget()) {
                    if (firstIncludedInfo instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo launcherAppWidgetInfo = ((LauncherAppWidgetInfo)
                                firstIncludedInfo).obtain();
                        // mIsStackItem makes resizeWidgetSpanXY treat a non-resizable widget as
                        // resizable, through the fall-through into RESIZE_BOTH, so the stack can
                        // follow the new grid.
                        launcherAppWidgetInfo.mIsStackItem = true;
                        resizeWidgetSpanXY(context, launcherAppWidgetInfo, curCellCountX,
                                curCountY, newCellCountX, newCellCountY,
                                false, false, null);
                        spanX = launcherAppWidgetInfo.getSpanX();
                        spanY = launcherAppWidgetInfo.getSpanY();
                    }
                }
                itemInfo.setSpanXY(spanX, spanY);
                // Every member is set to the stack's span so the stack and its contents agree;
                // widget members also take it as their min span on each axis whose compat flag is
                // set.
                List<ItemInfo> existsItems = ((StackInfo) itemInfo).getContents();
                for (ItemInfo ite : existsItems) {
                    ite.setSpanXY(spanX, spanY);
                    if (ite instanceof LauncherAppWidgetInfo) {
                        if (pair.getFirst().booleanValue()) {
                            ite.minSpanX = spanX;
                        }
                        if (pair.getSecond().booleanValue()) {
                            ite.minSpanY = spanY;
                        }
                    }
                }

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("STACK", TAG, "resize stackGroup's SpanXY spanX:",
                            itemInfo.getSpanX(), ",spanY:",
                            itemInfo.getSpanY() + Debug.getCallers(10));
                }
            }
        }
    }

    private static void resizeBigItemsSpanXY(Context context,
            ArrayList<WorkSpaceScreenData> workSpaceScreenData, int originCellCountX,
            int originCellCountY, int targetCellCountX, int targetCellCountY) {
        for (WorkSpaceScreenData workSpaceScreenDatum : workSpaceScreenData) {
            resizeBigItemSpanXY(context, workSpaceScreenDatum, originCellCountX, originCellCountY,
                    targetCellCountX, targetCellCountY);
        }
    }

    public static boolean switchCellsLayout(Context context, int newCellCountX,
            int newCellCountY, boolean dueToIconPackUpdate) {
        int[] currentLayoutSettings = UiConfig.getCurrentLayoutSettings(context);
        // Compares against the active grid read from UiConfig, without an icon-pack trigger
        // override beyond the flag passed in.
        return switchCellsLayout(context, newCellCountX, newCellCountY, currentLayoutSettings,
                dueToIconPackUpdate);
    }

    public static boolean switchCellsLayout(Context context, int newCellCountX, int newCellCountY,
            int[] currentLayoutSettings, boolean dueToIconPackUpdate) {
        return switchCellsLayout(context, new int[]{newCellCountX, newCellCountY},
                currentLayoutSettings, dueToIconPackUpdate, false);
    }

    public static boolean switchCellsLayout(Context context, int[] newCellCountXY,
            int[] originCellCountXY) {
        // The single-mode overloads below act on the current mode with full fill off, so each page
        // is rearranged on its own.
        return switchCellsLayout(context, newCellCountXY, originCellCountXY, false, false);
    }

    public static boolean switchCellsLayout(Context context, int[] newCellCountXY,
            int[] originCellCountXY, boolean isFromRestoreNotCompact) {
        return switchCellsLayout(context, newCellCountXY, originCellCountXY,
                false, isFromRestoreNotCompact);
    }

    public static boolean switchCellsLayout(Context context, int[] newCellCountXY,
            boolean isFromRestoreNotCompact) {
        int[] currentLayoutSettings = UiConfig.getCurrentLayoutSettings(context);
        return switchCellsLayout(context, newCellCountXY, currentLayoutSettings, false,
                isFromRestoreNotCompact);
    }

    private static boolean switchCellsLayout(Context context, int[] newCellCountXY,
            int[] originCellCountXY, boolean dueToIconPackUpdate, boolean isFromRestoreNotCompact) {
        // Wraps the restore flag into the two-flag array the core expects; OTA compat is always
        // false on this path.
        return switchCellsLayout(context, newCellCountXY, originCellCountXY, dueToIconPackUpdate,
                false, new boolean[]{isFromRestoreNotCompact, false});
    }

    public static boolean switchCellsLayout(Context context, int[] newCellCountXY,
            int[] originCellCountXY, List<LauncherMode> launcherModes, boolean isFromRestoreNotCompact,
            boolean isFromOtaCompat) {
        // Multi-mode entry with full fill on: each listed mode has its items packed across pages
        // rather than page by page.
        return switchCellsLayout(context, newCellCountXY, originCellCountXY, launcherModes,
                true, new boolean[]{isFromRestoreNotCompact, isFromOtaCompat});
    }

    private static boolean switchCellsLayout(Context context, int[] newCellCountXY,
            int[] originCellCountXY, List<LauncherMode> launcherModes,
            boolean doFullSFill, boolean[] restoreAndCompatFlags) {
        // Same rule as doAutoFill(List): at most the first two modes are handled and their results
        // are ORed; a null or empty list gives false.
        if (launcherModes != null && !launcherModes.isEmpty()) {
            boolean doSwitch = switchCellsLayout(context, newCellCountXY, originCellCountXY,
                    launcherModes.get(0), doFullSFill, restoreAndCompatFlags);
            if (launcherModes.size() > 1) {
                doSwitch |= switchCellsLayout(context, newCellCountXY, originCellCountXY,
                        launcherModes.get(1), doFullSFill, restoreAndCompatFlags);
            }
            return doSwitch;
        } else {
            return false;
        }
    }

    public static boolean switchCellsLayout(Context context, int[] newCellCountXY,
            int[] originCellCountXY, LauncherMode launcherMode, boolean doFullSFill,
            boolean[] restoreAndCompatFlags) {
        boolean doSwitch;
        // 若当前为目标模式则直接进行并裁
        if (launcherMode == LauncherModeManager.getInstance().getCurLauncherMode()) {
            doSwitch = switchCellsLayout(context, newCellCountXY, originCellCountXY,
                    false, doFullSFill, restoreAndCompatFlags);
        } else {
            // 本身为非当前模式，备份并切换到对应模式。避免迁移时获取错误的数据。
            LauncherMode lastLauncherMode = LauncherModeManager.getInstance().getLastLauncherMode();
            LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
            LauncherModeManager.getInstance().setCurLauncherMode(launcherMode, false, false);
            LogUtils.d(TAG, "switchCellsLayout: lastLauncherMode = " +
                    lastLauncherMode + LOG_CURRENT_MODE + curLauncherMode + ", switch " +
                    launcherMode + " start!");
            // The current mode is switched back right after the work, so switching the layout of
            // another mode never leaves that mode active.
            doSwitch = switchCellsLayout(context, newCellCountXY, originCellCountXY,
                    false, doFullSFill, restoreAndCompatFlags);
            LauncherModeManager.getInstance().setCurLauncherMode(curLauncherMode, false, false);
            LauncherModeManager.getInstance().setLastLauncherMode(lastLauncherMode);
            LogUtils.d(TAG, "switchCellsLayout: lastLauncherMode = " +
                    LauncherModeManager.getInstance().getLastLauncherMode() +
                    LOG_CURRENT_MODE + LauncherModeManager.getInstance().getCurLauncherMode() +
                    ", switch " + launcherMode + " " + doSwitch);
        }
        return doSwitch;
    }

    /**
     * Core of the switch: it logs the request, requires both arrays to hold exactly [columns,
     * rows], and rearranges and writes the layout when the grid differs or an icon-pack update
     * forces it. Pages beyond the page limit come back in defaultScreensWithoutClock, and their
     * items are deleted in the same batch that writes the rest.
     */
    private static boolean switchCellsLayout(Context context, int[] newCellCountXY,
            int[] originCellCountXY, boolean dueToIconPackUpdate,
            boolean doFullSFill, boolean[] restoreAndCompatFlags) {
        StringBuilder builder = new StringBuilder();
        builder.append("switchCellsLayout: ");
        builder.append(Arrays.toString(originCellCountXY));
        builder.append(" -> ");
        builder.append(Arrays.toString(newCellCountXY));
        builder.append(", mode: ");
        builder.append(LauncherModeManager.getInstance().getCurLauncherMode());
        builder.append(", doSFill = ");
        builder.append(doFullSFill);
        builder.append(", isFromRestoreNotCompact = ").append(restoreAndCompatFlags[0]);
        builder.append(", isFromOtaCompat = ").append(restoreAndCompatFlags[1]);
        LogUtils.d(TAG, builder.toString());
        BRShortStatistics.INSTANCE.recordRestoreLog(TAG, builder.toString());

        // Both arrays must have length 2, columns first and rows second; anything else returns
        // false without reading the database.
        if (newCellCountXY.length != originCellCountXY.length || newCellCountXY.length != 2) {
            LogUtils.d(TAG,
                    "switchCellsLayout: invalid params, return false!");

            return false;
        }

        if (newCellCountXY[0] != originCellCountXY[0] || newCellCountXY[1]
                != originCellCountXY[1] || dueToIconPackUpdate) {
            // Filled by arrangeDesktopLayouts with the pages past the page limit; the writer
            // deletes their items.
            ArrayList<WorkSpaceScreenData> defaultScreensWithoutClock = new ArrayList<>();
            List<WorkSpaceScreenData> workSpaceScreenData = arrangeDesktopLayouts(context,
                    originCellCountXY[0],
                    originCellCountXY[1], newCellCountXY[0], newCellCountXY[1],
                    false, doFullSFill, restoreAndCompatFlags[0], restoreAndCompatFlags[1],
                    defaultScreensWithoutClock);

            return updateNewDesktopLayoutsToDatabase(context, workSpaceScreenData,
                    defaultScreensWithoutClock);
        } else {
            LogUtils.w(TAG,
                    "switchCellsLayout: target is same as original, and backAction is null!");
            // Same grid and no forced update: nothing is written, and this counts as success.
            return true;
        }
    }

    /**
     * Acts only when the device profile is the subclass that supports it: it clears the cached
     * device profiles, then sets the new grid from the layout string, with 16 passed through
     * unchanged.
     */
    public static void changeCellsLayout(Context context, String layout) {
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(context);
        if (idp instanceof OplusInvariantDeviceProfile profile) {
            profile.clearDeviceProfileCache();
            profile.setCurrentGrid(context, layout, 16);
        }
    }

    /**
     * One screen-row insert per page, using the page's own id and rank. Pages with a negative id
     * or rank are logged and get no row.
     */
    private static ArrayList<ContentProviderOperation> buildScreenInsertOperations(
            List<WorkSpaceScreenData> desktopDatas) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int i = 0; i < desktopDatas.size(); i++) {
            ContentValues values = new ContentValues();

            int screenId = desktopDatas.get(i).getScreenId();
            int rank = desktopDatas.get(i).getScreenRank();
            if (screenId >= 0 && rank >= 0) {
                values.put("_id", screenId);
                values.put("screenRank", rank);

                ContentProviderOperation.Builder builderInsert =
                        ContentProviderOperation.
                                newInsert(WorkspaceScreens.CONTENT_URI);
                builderInsert.withValues(values);
                operations.add(
                        builderInsert.build());
            } else {
                LogUtils.e(TAG, "buildScreenInsertOperations: screenId = " + screenId
                        + ", screenRank = " + rank);
            }
        }

        return operations;
    }

    /**
     * Inserts screen rows 0..n-1 with the id equal to the rank, matching the renumbering at the
     * end of arrangeDesktopLayouts.
     */
    private static ArrayList<ContentProviderOperation> buildScreenInsertOperations(
            int addScreenNum) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int i = 0; i < addScreenNum; i++) {
            ContentValues values = new ContentValues();

            values.put("_id", i);
            values.put("screenRank", i);

            ContentProviderOperation.Builder builderInsert =
                    ContentProviderOperation.newInsert(WorkspaceScreens.CONTENT_URI);
            builderInsert.withValues(values);
            operations.add(
                    builderInsert.build());
        }

        return operations;
    }

    /**
     * Insert operations for one page. Group children are inserted before their group row. A folder
     * without an id first gets one from the provider, and its children point at it so the
     * container links hold within the batch. Widgets follow the workspace items.
     */
    private static ArrayList<ContentProviderOperation> buildScreenItemsInsertOperations(
            Context context, WorkSpaceScreenData desktopData) {

        ArrayList<ContentProviderOperation> dbOperationList = new ArrayList<>();
        for (ItemInfo item : desktopData.workspaceItems) {
            int itemType = item.itemType;
            // Items of these types are not written back.
            if (itemType == 204 || itemType == 205 || itemType == 206 || itemType == 203
                    || itemType == 202 || itemType == 201) {
                continue;
            }
            if (item instanceof FolderInfo folder) {
                if (folder.id == ItemInfo.NO_ID) {
                    // generate_new_item_id is a provider call; the new id is read from the "value"
                    // int of the returned bundle.
                    folder.id = LauncherSettings.Settings.call(context.getContentResolver(),
                            "generate_new_item_id").getInt("value");
                }

                folder.contents.forEach(workspaceItemInfo -> {
                    workspaceItemInfo.container = folder.id;
                    addNonNullItem(dbOperationList,
                            buildFavoritesItemInsertOperation(context, workspaceItemInfo));
                });
            } else if (item instanceof ShortcutContainerInfo container) {
                container.getContents().forEach(workspaceItemInfo -> addNonNullItem(dbOperationList,
                        buildFavoritesItemInsertOperation(context, workspaceItemInfo)));
            } else if (item instanceof StackInfo stackInfo) {
                stackInfo.getContents().forEach(itemInfo -> addNonNullItem(dbOperationList,
                        buildFavoritesItemInsertOperation(context, itemInfo)));
            }

            // workspace items
            addNonNullItem(dbOperationList, buildFavoritesItemInsertOperation(context, item));
        }

        for (ItemInfo widget : desktopData.appWidgets) {
            addNonNullItem(dbOperationList, buildFavoritesItemInsertOperation(context, widget));
        }

        return dbOperationList;
    }

    /**
     * Moves one row by _id, writing both the current cells and the other-orientation cells; a null
     * item gives null, which addNonNullItem drops.
     */
    private static ContentProviderOperation buildFavoritesItemCellXYUpdateOperation(
            ItemInfo workspaceItemInfo) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "buildFavoritesItemCellXYUpdateOperation, info: "
                    + workspaceItemInfo);
        }

        if (workspaceItemInfo != null) {
            ContentProviderOperation.Builder builderUpdate =
                    ContentProviderOperation.newUpdate(Favorites.CONTENT_URI);
            ContentValues values = new ContentValues();
            values.put(Favorites.CELL_X, workspaceItemInfo.getCellX());
            values.put(Favorites.CELL_Y, workspaceItemInfo.getCellY());
            RotationDbUtils.valuesPutVerticalCellXY(values,
                    workspaceItemInfo.getAnotherCellX(),
                    workspaceItemInfo.getAnotherCellY());
            builderUpdate.withValues(values);
            builderUpdate.withSelection("_id=" + workspaceItemInfo.id, null);
            return builderUpdate.build();
        } else {
            return null;
        }
    }

    /**
     * Deletes one favorites row by _id; a null item gives null.
     */
    private static ContentProviderOperation
    buildFavoritesItemDeleteOperation(ItemInfo workspaceItemInfo) {
        if (workspaceItemInfo != null) {
            ContentProviderOperation.Builder builderDelete =
                    ContentProviderOperation.newDelete(Favorites.CONTENT_URI);
            builderDelete.withSelection("_id=" + workspaceItemInfo.id, null);
            return builderDelete.build();
        } else {
            return null;
        }
    }

    /**
     * Insert built from all of the item's content values; normal hotseat items have those values
     * corrected by HotseatItemUtils first.
     */
    private static ContentProviderOperation buildFavoritesItemInsertOperation(Context context,
            ItemInfo item) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "buildFavoritesItemInsertOperation, info: "
                    + item);
        }

        if (item != null) {
            ContentProviderOperation.Builder builderInsert =
                    ContentProviderOperation.newInsert(Favorites.CONTENT_URI);
            ContentValues values = item.buildContentValues(context);
            if (item.container == Favorites.CONTAINER_HOTSEAT && HotseatItemUtils.isNormalItem(item)) {
                HotseatItemUtils.rectifyNormalItemDbData(item, values);
            }
            builderInsert.withValues(values);
            return builderInsert.build();
        } else {
            return null;
        }
    }

    /**
     * Rewrites container, span and position of an existing row by _id. Items inside a group
     * (container > 0) get screen and cells nulled, since they sit in a group rather than on a page
     * grid; others get screen and cells. In both cases the other-orientation cells are reset to
     * -1.
     */
    private static ContentProviderOperation buildFavoritesItemUpdateOperation(ItemInfo item) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "buildFavoritesItemUpdateOperation, info: "
                    + item);
        }

        if (item != null) {
            ContentProviderOperation.Builder builderUpdate =
                    ContentProviderOperation.newUpdate(Favorites.CONTENT_URI);
            ContentValues values = new ContentValues();
            values.put(Favorites.CONTAINER, item.container);
            values.put(Favorites.SPANX, item.getSpanX());
            values.put(Favorites.SPANY, item.getSpanY());
            if (item.container > 0) {
                values.putNull(Favorites.SCREEN);
                values.putNull(Favorites.CELL_X);
                values.putNull(Favorites.CELL_Y);
                RotationDbUtils.valuesPutVerticalCellXY(values, -1, -1);
            } else {
                values.put(Favorites.SCREEN, item.screenId);
                values.put(Favorites.CELL_X, item.getCellX());
                values.put(Favorites.CELL_Y, item.getCellY());
                RotationDbUtils.valuesPutVerticalCellXY(values, -1, -1);
            }
            builderUpdate.withValues(values);
            builderUpdate.withSelection("_id=" + item.id, null);
            return builderUpdate.build();
        } else {
            return null;
        }
    }

    /**
     * Update operations for one page: for each stack, its members are written before the stack
     * itself, then every other workspace item, then the widgets.
     */
    private static ArrayList<ContentProviderOperation> buildScreenItemsUpdateOperations(
            WorkSpaceScreenData screenData) {

        ArrayList<ContentProviderOperation> dbOperationList = new ArrayList<>();
        for (ItemInfo item : screenData.workspaceItems) {
            if (item instanceof StackInfo stackInfo) {
                List<ItemInfo> contentItems = stackInfo.getContents();
                for (ItemInfo contentItem : contentItems) {
                    addNonNullItem(dbOperationList, buildFavoritesItemUpdateOperation(contentItem));
                }
            }
            addNonNullItem(dbOperationList, buildFavoritesItemUpdateOperation(item));
        }
        for (ItemInfo widget : screenData.appWidgets) {
            addNonNullItem(dbOperationList, buildFavoritesItemUpdateOperation(widget));
        }
        return dbOperationList;
    }

    /**
     * Replaces the whole layout of the current mode in one batch: it deletes all screen rows and
     * inserts the pages' own ids and ranks, then deletes every favorites row and inserts all items
     * again. Empty input returns false before anything is deleted. The batch result is returned.
     */
    public static boolean updateNewDesktopLayoutsToDatabase(Context context,
            List<WorkSpaceScreenData> workSpaceScreenData) {
        if (workSpaceScreenData.isEmpty()) {
            LogUtils.i("Arrange_Layout", "updateNewDesktopLayoutsToDatabase: " +
                    "screenDatas.isEmpty()");
            return false;
        }

        ArrayList<ContentProviderOperation> dbOperationList = new ArrayList<>();
        // clear old data in database
        addNonNullItem(dbOperationList,
                ContentProviderOperation.newDelete(WorkspaceScreens.CONTENT_URI)
                        .build());
        //new add
        addNonNullItems(dbOperationList, buildScreenInsertOperations(workSpaceScreenData));

        // Every favorites row is deleted after the screen inserts, so that the inserts below can
        // recreate each item, including group children.
        addNonNullItem(dbOperationList,
                ContentProviderOperation.newDelete(Favorites.CONTENT_URI).build());

        // add screen items to database
        for (WorkSpaceScreenData desktopData : workSpaceScreenData) {
            addNonNullItems(dbOperationList, buildScreenItemsInsertOperations(context, desktopData));
        }

        String method = "updateNewDesktopLayoutsToDatabase";
        DbTracker.i(TAG, DbTracker.getDbDeleteAndUpdateReason(
                method + " update/delete " +
                        LauncherModeManager.getInstance().getCurLauncherMode() +
                        " items:all newLayouts/noPositionItems", Debug.getCallers(10)));
        boolean result = OplusLauncherDbUtils.applyBatch(context, dbOperationList);
        LogUtils.d(TAG, method + " result: " + result);
        return result;
    }

    /**
     * Writes a rearranged layout by updating rows in place rather than reinserting them. Screen
     * rows are rebuilt as 0..n-2, every item of every entry, hotseat included, gets its container,
     * span and position rewritten, and items on pages past the limit are deleted. Everything goes
     * into one applyBatch call.
     */
    public static boolean updateNewDesktopLayoutsToDatabase(Context context,
            List<WorkSpaceScreenData> workSpaceScreenData,
            List<WorkSpaceScreenData> defaultScreensWithoutClock) {
        ArrayList<ContentProviderOperation> dbOperationList = new ArrayList<>();
        // clear old data in database
        addNonNullItem(dbOperationList,
                ContentProviderOperation.newDelete(WorkspaceScreens.CONTENT_URI).build());

        // The last entry is the hotseat data, which is not a screen.
        int addScreenNum = workSpaceScreenData.size() - 1;
        addNonNullItems(dbOperationList, buildScreenInsertOperations(addScreenNum));

        // add screen items to database.
        for (WorkSpaceScreenData desktopData : workSpaceScreenData) {
            addNonNullItems(dbOperationList,
                    buildScreenItemsUpdateOperations(desktopData));
        }

        // The deletes for pages past the limit come after the updates in the same batch.
        if (defaultScreensWithoutClock != null && !defaultScreensWithoutClock.isEmpty()) {
            // Remove out of pageSize items if needed.
            for (WorkSpaceScreenData desktopData : defaultScreensWithoutClock) {
                List<LauncherAppWidgetInfo> appWidgets = desktopData.appWidgets;
                for (LauncherAppWidgetInfo widgetInfo : appWidgets) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG,
                                "updateNewDesktopLayoutsToDatabase delete when out of pageSize, " +
                                        "widgetInfo= " + widgetInfo);
                    }

                    addNonNullItem(dbOperationList, buildFavoritesItemDeleteOperation(widgetInfo));
                }

                List<ItemInfo> workspaceItems = desktopData.workspaceItems;
                for (ItemInfo workspaceItem : workspaceItems) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG,
                                "updateNewDesktopLayoutsToDatabase delete when out of pageSize, " +
                                        "itemInfo= " + workspaceItem);
                    }

                    addNonNullItem(dbOperationList, buildFavoritesItemDeleteOperation(workspaceItem));
                }
            }
        }

        String method = "updateNewDesktopLayoutsToDatabase";
        DbTracker.i(TAG, DbTracker.getDbDeleteAndUpdateReason(
                method + " update/delete " +
                        LauncherModeManager.getInstance().getCurLauncherMode() +
                        " items:all newLayouts/noPositionItems", Debug.getCallers(10)));
        boolean result = OplusLauncherDbUtils.applyBatch(context, dbOperationList);
        LogUtils.d(TAG, method + " result: " + result);
        return result;
    }

    /**
     * Computes the new layout in memory; the caller writes it. Returns the pages renumbered 0..n-1
     * with the hotseat data appended last. When a list is given, it is filled with the pages past
     * the page limit, whose items the writer deletes.
     */
    private static List<WorkSpaceScreenData> arrangeDesktopLayouts(Context context,
            int originCellCountX, int originCellCountY, int newCellCountX,
            int newCellCountY, boolean filterDownloading, boolean doFullSFill,
            boolean isFromRestoreNotCompact, boolean isFromOtaCompat,
            List<WorkSpaceScreenData> defaultScreensWithOutClock) {
        // Load all desktop scenes data, include hotSeat.
        final ArrayList<WorkSpaceScreenData> workSpaceScreenData = loadAllFavoriteItems(context,
                filterDownloading, isFromRestoreNotCompact, isFromOtaCompat);
        // Take the hotseat data out of the screen list.
        WorkSpaceScreenData tempHotSeatWorkSpaceScreenData = null;
        for (WorkSpaceScreenData screenData : workSpaceScreenData) {
            if (screenData.isHotSeat()) {
                tempHotSeatWorkSpaceScreenData = screenData;
                break;
            }
        }
        // Pages are arranged without the hotseat, which is placed separately below by slot.
        workSpaceScreenData.remove(tempHotSeatWorkSpaceScreenData);

        // Spans are rescaled before placement so that the arrangement works with sizes valid on
        // the new grid: widgets first, then multi-cell items.
        resizeWidgetSpanXY(context, workSpaceScreenData, originCellCountX, originCellCountY, newCellCountX,
                newCellCountY, filterDownloading, isFromOtaCompat);

        resizeBigItemsSpanXY(context, workSpaceScreenData, originCellCountX, originCellCountY, newCellCountX,
                newCellCountY);

        List<WorkSpaceScreenData> workSpaceScreenDatas = new ArrayList<>();

        // Rearrange all scenes data by current layout settings, does not include hotSeat.
        if (doFullSFill) {
            LogUtils.d(TAG, "arrangeItemsOnScreens for doFullSFill.");
            // Full fill packs the items of all pages into a shared sequence of pages, so later
            // items fill gaps left on earlier pages.
            List<WorkSpaceScreenData> scenes = arrangeItemsOnScreens(
                    workSpaceScreenData, newCellCountX, newCellCountY);
            if (!scenes.isEmpty()) {
                workSpaceScreenDatas.addAll(scenes);
            }
        } else {
            ArrayList<WorkSpaceScreenData> defaultScreensWithClock = new ArrayList<>();

            for (WorkSpaceScreenData workSpaceScreen : workSpaceScreenData) {
                // Otherwise each page is arranged on its own and may split into several pages when
                // its items no longer fit. Relative positions are kept on the first resulting page
                // when WordlessDesktopHelper allows it for this grid change.
                List<WorkSpaceScreenData> workSpaceScreenDataList = arrangeItemsOnScreen(
                        workSpaceScreen, newCellCountX, newCellCountY,
                        WordlessDesktopHelper.isKeepLayoutRelativePosition(originCellCountX,
                                originCellCountY, newCellCountX, newCellCountY));
                if (!workSpaceScreenDataList.isEmpty()) {
                    int subListSize = workSpaceScreenDataList.size();
                    if (UiConfig.isLayout8x4(newCellCountX, newCellCountY) && subListSize > 1) {
                        // 8x4: keep the first screen, the second one is arranged again below.
                        workSpaceScreenDatas.add(workSpaceScreenDataList.get(0));
                        defaultScreensWithClock.add(workSpaceScreenDataList.get(1));
                        continue;
                    }
                    workSpaceScreenDatas.addAll(workSpaceScreenDataList);
                }
            }

            // The split-off pages of 8x4 arrangements are packed together after the per-page
            // results.
            if (!defaultScreensWithClock.isEmpty()) {
                workSpaceScreenDatas.addAll(arrangeItemsOnScreens(
                        defaultScreensWithClock, newCellCountX, newCellCountY));
            }
        }

        List<WorkSpaceScreenData> defaultScreensWithoutClock = null;
        int maxScreenCount = LauncherModeManager.getInstance().getMaxWorkspacePages();
        // At or over the limit, the result is cut to the first maxScreenCount pages, a subList
        // view of the list, and the caller's list, cleared first, receives the rest. Example: a
        // limit of 10 with 12 pages keeps 10 and hands over 2.
        if (workSpaceScreenDatas.size() >= maxScreenCount) {
            defaultScreensWithoutClock = workSpaceScreenDatas.subList(0, maxScreenCount);
            if (defaultScreensWithOutClock != null) {
                defaultScreensWithOutClock.clear();
                int maxScreens = workSpaceScreenDatas.size();
                defaultScreensWithOutClock.addAll(workSpaceScreenDatas.subList(
                        maxScreenCount, maxScreens));
            }
            workSpaceScreenDatas = defaultScreensWithoutClock;
        }

        // Arrange the hot items' coordinates.
        boolean isLandscape = false;
        // isLandscape needs both the screen check and a landscape configuration; it decides
        // whether hotseat slots map to a column or to a row.
        if (ScreenUtils.isLandscape(context)) {
            isLandscape = (context.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE);
        }

        // 若定义了hotseat的最大icons数,用目标数字；若没有，则用newCellCountX
        int hotSeatCellCountXMax = FeatureOption.isDockerMax5() ?
                HOTSEAT_ICON_MAX_NUM : newCellCountX;

        // Hotseat-level items split into those that keep their slot and those whose slot is beyond
        // the limit; groupIds records kept groups so that their children can stay as well.
        ArrayList<ItemInfo> hotseatItemsToRemain = new ArrayList<>();
        ArrayList<ItemInfo> hotseatItemsToOuttargetCellX = new ArrayList<>();
        // For group items: Folder, Stack.
        ArrayList<Integer> groupIds = new ArrayList<>();
        int hotseatItemCount = 0;
        if (tempHotSeatWorkSpaceScreenData != null) {
            for (final ItemInfo item : tempHotSeatWorkSpaceScreenData.workspaceItems) {
                // Only hotseat-level items are placed; children of hotseat folders have the folder
                // id as container and are passed over here.
                if (item.container == Favorites.CONTAINER_HOTSEAT) {

                    // screenId holds the hotseat slot. A slot below the limit keeps its place as
                    // long as fewer than newCellCountX items have been kept; example: with limit 5
                    // and 4 columns, slot 4 fails the first check and goes to the out-of-range
                    // list.
                    if (item.screenId < hotSeatCellCountXMax) {
                        if (hotseatItemsToRemain.size() < newCellCountX) {
                            hotseatItemsToRemain.add(item);
                            if (item instanceof IGroupInfo) {
                                groupIds.add(item.id);
                            }
                            int cellX = 0;
                            int cellY = 0;
                            if (isLandscape) {
                                cellX = 0;
                                // In landscape the hotseat is a column, and the slot maps to a row
                                // counted from the bottom. Example: newCellCountX 5, slot 1 gives
                                // cellY 3.
                                cellY = newCellCountX - 1 - item.screenId;
                                if (item.getCellX() != cellX || item.getCellY() != cellY) {
                                    LogUtils.d(TAG, "target vertical Hotseat Cell changed: old:" +
                                            " [" + item.getCellX() + ", " + item.getCellY() +
                                            "] -> new: [" + cellX + ", " + cellY + "]"
                                            + ", item: " + item + "component: " +
                                            item.getTargetComponent());
                                }
                            } else {
                                // Portrait: the slot becomes cellX on row 0.
                                cellX = item.screenId;
                                cellY = 0;
                                if (item.getCellX() != cellX || item.getCellY() != cellY) {
                                    LogUtils.d(TAG, "target horizontal Hotseat Cell changed: " +
                                            "old: [" + item.getCellX() + ", " + item.getCellY() +
                                            "] -> new: [" + cellX + ", " + cellY + "]"
                                            + ", item: " + item + "component: " +
                                            item.getTargetComponent());
                                }
                            }
                            item.setCellXY(cellX, cellY);
                        }
                    } else {
                        hotseatItemsToOuttargetCellX.add(item);
                    }
                    // Counts every hotseat-level item, kept or not; the total decides below
                    // whether items move to the desktop.
                    hotseatItemCount++;
                }
            }
        }

        int hotseatOuttargetCellXItemNum = hotseatItemsToOuttargetCellX.size();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "arrangeHotSeatItems: New cell countX: " + newCellCountX +
                    ", current hotseat item count: " + hotseatItemCount +
                    ", hotseatOuttargetCellXItems: " + hotseatOuttargetCellXItemNum);
        }
        // Items with out-of-range slots take free slots from the right end, the last collected
        // item first. Example: 4 slots with slots 0 and 1 kept and two out-of-range items: the
        // last one goes to slot 3, the other to slot 2.
        if (hotseatOuttargetCellXItemNum > 0) {
            // Fill hotseat for vacant cell
            boolean[] gridOccupancy = new boolean[newCellCountX];
            // 标记已存在的Item的位置
            for (int cellX = 0; cellX < newCellCountX; cellX++) {
                for (final ItemInfo item : hotseatItemsToRemain) {
                    if (item.screenId == cellX) {
                        gridOccupancy[cellX] = true;
                    }
                }
            }
            // From last position of hotseat, try to fill items to empty cells,
            // if items are not enough, just exit
            for (int cellX = newCellCountX - 1; cellX >= 0; cellX--) {
                // occupy position for this item
                if (!gridOccupancy[cellX] && hotseatItemsToOuttargetCellX.size() > 0) {
                    ItemInfo mItemInfo = hotseatItemsToOuttargetCellX.get(
                            hotseatItemsToOuttargetCellX.size() - 1);
                    mItemInfo.screenId = cellX;
                    // On a foldable with a taskbar, cellX is derived from the new slot by
                    // rectifyHotseatItemCellXByScreenId, which mirrors it in right-to-left layouts
                    // using the total hotseat count.
                    if (AppFeatureUtils.isFoldScreen() && FeatureOption.getSIsSupportTaskBar()) {
                        String rectifyHotseatItemCellXTag =
                                "rectifyHotseatItemCellX,beforeCellX:" + mItemInfo.getCellX();
                        mItemInfo.setCellX(rectifyHotseatItemCellXByScreenId(mItemInfo.screenId,
                                hotseatItemCount));
                        LogUtils.d(TAG, rectifyHotseatItemCellXTag + ",after,item:" + mItemInfo);
                    }
                    hotseatItemsToRemain.add(mItemInfo);
                    hotseatItemsToOuttargetCellX.remove(mItemInfo);
                }
            }
        }

        // More hotseat items than the limit: the kept items and their group children stay, and the
        // rest move to the last desktop page.
        if (hotseatItemCount > hotSeatCellCountXMax) {
            // Hot seat item number is bigger than the new layout limitation, move the exceeding
            // ones to the workspace. Contents of the remaining groups stay in the hotseat.
            if (!groupIds.isEmpty()) {
                // Children of kept groups are added to the keep list, so they are not counted
                // among the leftovers.
                for (int id : groupIds) {
                    for (final ItemInfo item : tempHotSeatWorkSpaceScreenData.workspaceItems) {
                        if (item.container == id) {
                            hotseatItemsToRemain.add(item);
                        }
                    }
                }
            }

            // Kept items are taken out first, so what is left in the hotseat data are the items to
            // move.
            for (ItemInfo item : hotseatItemsToRemain) {
                tempHotSeatWorkSpaceScreenData.workspaceItems.remove(item);
            }
            List<ItemInfo> remainingItems;
            if (tempHotSeatWorkSpaceScreenData != null) {
                remainingItems =
                        new ArrayList<>(tempHotSeatWorkSpaceScreenData.workspaceItems);
                tempHotSeatWorkSpaceScreenData.workspaceItems.clear();
                // Set items to remain to hotseat data
                tempHotSeatWorkSpaceScreenData.workspaceItems.addAll(hotseatItemsToRemain);
            } else {
                remainingItems = new ArrayList<>();
            }

            WorkSpaceScreenData targetWorkSpaceScreenData = null;
            if (!workSpaceScreenDatas.isEmpty()) {
                targetWorkSpaceScreenData =
                        workSpaceScreenDatas.get(workSpaceScreenDatas.size() - 1);
            }

            // Each moved item takes the first empty cell of the last page and becomes a desktop
            // item; when that page has no room, a new page takes its place for this item and the
            // following ones.
            for (ItemInfo item : remainingItems) {
                if (item.container == Favorites.CONTAINER_HOTSEAT) {
                    item.container = Favorites.CONTAINER_DESKTOP;
                    int[] vacantCell = new int[2];
                    boolean hasVacantCell = WorkSpaceScreenData.findFirstEmptyCell(vacantCell,
                            targetWorkSpaceScreenData, newCellCountX, newCellCountY);
                    if (!hasVacantCell) {
                        targetWorkSpaceScreenData = new WorkSpaceScreenData();
                        // A new page is added only while the result stays within the
                        // maximum. Otherwise the item goes onto a page collected for deletion. If
                        // the caller passed null, that page is held nowhere and the item is lost
                        // from the result.
                        if (workSpaceScreenDatas.size() + 1 <= maxScreenCount) {
                            LogUtils.d(TAG, "Add a new screen");
                            workSpaceScreenDatas.add(targetWorkSpaceScreenData);
                        } else {
                            if (defaultScreensWithOutClock != null) {
                                LogUtils.d(TAG, "Add item to a screen to be deleted: " + item);
                                defaultScreensWithOutClock.add(targetWorkSpaceScreenData);
                            }
                        }
                        WorkSpaceScreenData.findFirstEmptyCell(vacantCell, targetWorkSpaceScreenData,
                                newCellCountX, newCellCountY);

                        if (LogUtils.isLoggableDebug() && (item.getCellX() != vacantCell[0]
                                || item.getCellY() != vacantCell[1])) {
                            LogUtils.d(TAG, "put to new screen, remained Hotseat Cell changed: "
                                    + "old: [" + item.getCellX() + ", " + item.getCellY()
                                    + "] -> new: [" + vacantCell[0] + ", "
                                    + vacantCell[1] + "], item: " + item);
                        }
                    } else {
                        if (LogUtils.isLoggableDebug() && (item.getCellX() != vacantCell[0]
                                || item.getCellY() != vacantCell[1])) {
                            LogUtils.d(TAG,
                                    "put to current screen, remained Hotseat Cell changed: " +
                                            "old: ["
                                            + item.getCellX() + ", " + item.getCellY() + "] -> new:" +
                                            " [" + vacantCell[0] + ", " + vacantCell[1] + "], " +
                                            "item: "
                                            + item);
                        }
                    }
                    item.setCellXY(vacantCell[0], vacantCell[1]);
                    targetWorkSpaceScreenData.workspaceItems.add(item);
                }
            }
        }

        // Pages get an id and rank equal to their index. Widgets and desktop-level items take that
        // index as screenId, while group children keep theirs because their container is not the
        // desktop.
        int screenNum = workSpaceScreenDatas.size();
        // Rearrange the screenId and screenRank from 0 to pageMax
        for (int j = 0; j < screenNum; j++) {
            WorkSpaceScreenData tempWorkSpaceScreenData = workSpaceScreenDatas.get(j);
            tempWorkSpaceScreenData.setScreenId(j);
            tempWorkSpaceScreenData.setScreenRank(j);
            List<LauncherAppWidgetInfo> widgetList =
                    tempWorkSpaceScreenData.appWidgets;
            if (!widgetList.isEmpty()) {
                for (final LauncherAppWidgetInfo widgetInfo : widgetList) {
                    widgetInfo.screenId = j;
                }
            }
            ArrayList<ItemInfo> workspaceItems = tempWorkSpaceScreenData.workspaceItems;

            if (!workspaceItems.isEmpty()) {
                for (final ItemInfo itemInfo : workspaceItems) {
                    if (itemInfo.container == Favorites.CONTAINER_DESKTOP) {
                        itemInfo.screenId = j;
                    }
                }
            }
        }

        // The hotseat goes last, where updateNewDesktopLayoutsToDatabase expects it.
        workSpaceScreenDatas.add(tempHotSeatWorkSpaceScreenData);
        return workSpaceScreenDatas;
    }

    /**
     * Marks every item's cells on the given grid, then makes one 1x1 placeholder (id -1000,
     * itemType -1, desktop container, this screen) for each cell that findAllFrontVacantCell(1, 1)
     * reports. The placeholders are ordered and placed like items, so empty cells keep their
     * place, and are removed afterwards.
     */
    private static ArrayList<ItemInfo> getAllFrontVacantItemList(final int screenId,
            ArrayList<ItemInfo> itemInfoList, GridOccupancy desktopOccupancy) {
        ArrayList<ItemInfo> vacantItemList = new ArrayList<>();
        for (ItemInfo info : itemInfoList) {
            if (info != null) {
                desktopOccupancy.markCells(info, true);
            }
        }
        List<int[]> cells = desktopOccupancy.findAllFrontVacantCell(1, 1);
        for (int[] cell : cells) {
            ItemInfo info = new ItemInfo();
            info.id = -1000;
            info.container = Favorites.CONTAINER_DESKTOP;
            info.itemType = -1;
            info.screenId = screenId;

            info.setCellAndSpan(cell[0], cell[1], 1, 1);
            vacantItemList.add(info);
        }
        return vacantItemList;
    }

    /**
     * Places one item on a shared grid without clearing it. Widgets, type-100 items and
     * extended-grid items go through the widget placer (compact, no shrink, no attempt at the old
     * position); everything else goes through the 1x1 placer. Returns the placed items, empty when
     * the item did not fit.
     */
    private static List<ItemInfo> arrangeItem(ItemInfo itemInfo, GridOccupancy desktopOccupancy) {
        ArrayList<ItemInfo> itemInfos = new ArrayList<>();
        itemInfos.add(itemInfo);
        if (itemInfo instanceof LauncherAppWidgetInfo
                || itemInfo.itemType == 100
                || itemInfo.hasExtendedGrids()) {
            return arrangeWidgetsOnScreen(itemInfos, desktopOccupancy,
                    true, false, false,
                    desktopOccupancy.getCountX(), desktopOccupancy.getCountY());
        } else if (itemInfo.itemType != 100
                && !itemInfo.hasExtendedGrids()) {
            return arrangeNonWidgetItemsOnScreen(itemInfos, desktopOccupancy, false);
        }

        return null;
    }

    /**
     * Clears the grid and places the items in list order, stopping at the first failure; a result
     * shorter than the input tells the caller that the arrangement failed.
     */
    private static List<ItemInfo> arrangeItems(ArrayList<ItemInfo> itemInfos,
            GridOccupancy desktopOccupancy) {
        desktopOccupancy.clear();
        ArrayList<ItemInfo> arrangeItemList = new ArrayList<>();
        for (ItemInfo info : itemInfos) {
            List<ItemInfo> list = arrangeItem(info, desktopOccupancy);
            if (list != null && !list.isEmpty()) {
                arrangeItemList.addAll(list);
            } else {
                LogUtils.e("LauncherRotation",
                        "LauncherLayoutUtils#arrangeItems error, info=" + info + "\noccupancy:" +
                                desktopOccupancy);
                break;
            }
        }
        return arrangeItemList;
    }

    /**
     * Keeps the relative order: each item goes to the first vacant cell that findBehindVacantCell
     * finds after the previous item's cell, starting from (0, 0). Null entries are skipped, and
     * the first item that cannot be placed ends the pass, so callers compare sizes.
     */
    private static List<ItemInfo> arrangeItemsByPrevious(ArrayList<ItemInfo> itemInfos,
            ArrayList<ItemInfo> list, GridOccupancy desktopOccupancy) {
        desktopOccupancy.clear();
        ArrayList<ItemInfo> arrangeItemList = new ArrayList<>();
        ArrayList<ItemInfo> pendingItems = new ArrayList<>();
        int[] preCell = new int[2];
        for (ItemInfo info : itemInfos) {
            if (info == null) {
                continue;
            }
            int[] cell = new int[2];
            boolean findCell = pendingItems.isEmpty() && desktopOccupancy.findBehindVacantCell(cell,
                    info.getSpanX(), info.getSpanY(), preCell[0], preCell[1]);
            if (findCell) {
                if (LogUtils.isLoggableDebug()
                        && (info.getCellX() != cell[0] || info.getCellY() != cell[1])) {
                    LogUtils.d(TAG, "Cell changed:" + "[" + info.getCellX() + ","
                            + info.getCellY() + "] --> [" + cell[0] + "," + cell[1]
                            + "], item: " + info + "component: " + info.getTargetComponent());
                }
                info.setCellXY(cell[0], cell[1]);
                preCell[0] = info.getCellX();
                preCell[1] = info.getCellY();
                desktopOccupancy.markCells(info.getCellX(), info.getCellY(),
                        info.getSpanX(), info.getSpanY(), true);
                arrangeItemList.add(info);
            } else {
                LogUtils.e("LauncherRotation",
                        "LauncherLayoutUtils#arrangeItemsByLast error, info=" + info +
                                "\noccupancy:" + desktopOccupancy);
                break;
            }
        }
        return arrangeItemList;
    }

    /**
     * Centres a default clock on row 0, assuming it is 4 cells wide: 8 columns give cellX 2, 6
     * give 1. On success the whole first two rows are marked, so nothing else is placed beside the
     * clock. A clock that is not the default one returns null, and a blocked region returns an
     * empty list; both end the caller's pass.
     */
    private static List<ItemInfo> arrangeClock(ItemInfo clock, GridOccupancy desktopOccupancy) {
        if (!RotationDataUtils.isDefaultClock(clock)) {
            LogUtils.e("LauncherRotation",
                    "LauncherLayoutUtils#arrangeClock error, not default clock, info=" + clock);
            return null;
        }

        ArrayList<ItemInfo> itemInfos = new ArrayList<>();

        int clockStartX = (desktopOccupancy.getCountX() - 4) / 2;
        int clockStartY = 0;

        boolean findCell = desktopOccupancy.isRegionVacant(clockStartX, clockStartY,
                clock.getSpanX(), clock.getSpanY());
        if (findCell) {
            clock.setCellXY(clockStartX, clockStartY);
            desktopOccupancy.markCells(0, 0, desktopOccupancy.getCountX(), 2, true);
            itemInfos.add(clock);
        } else {
            LogUtils.e("LauncherRotation",
                    "LauncherLayoutUtils#arrangeClock error, info=" + clock);
        }
        return itemInfos;
    }

    /**
     * Clears the grid, places the first item as the centred clock, then places the rest after it
     * in list order. Only when every item was placed does appendBlankRows shift them down. Callers
     * sort the list row-major before calling.
     */
    private static List<ItemInfo> arrangeItemsWithCenterClock(
            ArrayList<ItemInfo> itemInfoList, GridOccupancy desktopOccupancy) {
        desktopOccupancy.clear();

        ArrayList<ItemInfo> arrangeItemList = new ArrayList<>();
        for (int i = 0; i < itemInfoList.size(); i++) {
            ItemInfo info = itemInfoList.get(i);
            List<ItemInfo> resultList;
            if (i == 0) {
                resultList = arrangeClock(info, desktopOccupancy);
            } else {
                resultList = arrangeItem(info, desktopOccupancy);
            }
            if (resultList != null && !resultList.isEmpty()) {
                arrangeItemList.addAll(resultList);
            } else {
                LogUtils.e("LauncherRotation",
                        "LauncherLayoutUtils#arrangeItemsWithCenterClock error, info=" + info);
                break;
            }
        }
        if (itemInfoList.size() == arrangeItemList.size()) {
            appendBlankRows(arrangeItemList, desktopOccupancy);
        }
        return arrangeItemList;
    }

    /**
     * Measures spare rows: usedRowMax takes the largest count of marked cells over the outer
     * arrays of cells, updated at the start of each iteration, and subtracting it from getCountY
     * gives the shift. Every item except the first, the clock, moves down by that amount. Example:
     * 6 rows and a largest count of 4 move the items down 2 rows.
     */
    private static void appendBlankRows(ArrayList<ItemInfo> arrangeItemList,
            GridOccupancy desktopOccupancy) {
        int usedRowMax = 0;
        int usedItemCount = 0;
        // 取出占用数量最多的行数
        for (int rowIndex = 0; rowIndex < desktopOccupancy.cells.length; rowIndex++) {
            if (usedItemCount > usedRowMax) {
                usedRowMax = usedItemCount;
            }
            usedItemCount = 0;
            for (int colIndex = 0; colIndex < desktopOccupancy.cells[rowIndex].length; colIndex++) {
                if (desktopOccupancy.cells[rowIndex][colIndex]) {
                    usedItemCount++;
                }
            }
        }
        // 这里针对空白区域进行处理：除第一个Item外，所有Item向下移动空白区域的大小
        int emptyAreaSize = desktopOccupancy.getCountY() - usedRowMax;
        if (emptyAreaSize > 0) {
            for (int uiIndex = 0; uiIndex < arrangeItemList.size(); uiIndex++) {
                if (uiIndex == 0) {
                    continue;
                }
                ItemInfo mi = arrangeItemList.get(uiIndex);
                mi.setCellY(mi.getCellY() + emptyAreaSize);
            }
        }
    }

    /**
     * Rotation arrangement that keeps empty cells in place. Placeholders for the vacant cells are
     * merged with the items and sorted row-major, then placed each behind the previous one; if
     * that fails, they are placed in plain order. The placeholders are then dropped from both
     * lists, and a default clock found by the caller is moved to the centred top position.
     */
    private static void arrangeItemsWithVacantCell(
            int screenId, ItemInfo clock, ArrayList<ItemInfo> itemInfoList,
            ArrayList<ItemInfo> arrangeItemList, GridOccupancy desktopOccupancy, int newCellCountX,
            int newCellCountY) {

        final int realItemCount = itemInfoList.size();
        // Grid of the current orientation, built with the new counts swapped; it is used only to
        // find vacant cells, while desktopOccupancy is the target grid.
        GridOccupancy curOriOccupancy = new GridOccupancy(newCellCountY, newCellCountX);
        ArrayList<ItemInfo> vacantItemList = getAllFrontVacantItemList(screenId, itemInfoList,
                curOriOccupancy);

        itemInfoList.addAll(vacantItemList);
        Collections.sort(itemInfoList, new CellXYPositionComparator());

        if (LogUtils.isLoggableDebug()) {
            final StringBuilder builder = new StringBuilder();
            builder.append("LauncherLayoutUtils#arrangeItemsWithVacantCell");
            builder.append(" screenId:");
            builder.append(screenId);
            builder.append(", itemInfoList.size:");
            builder.append(itemInfoList.size());
            builder.append(", realItemList.size:");
            builder.append(realItemCount);
            builder.append(", vacantItemList.size:");
            builder.append(vacantItemList.size());
            builder.append(", defaultClock:");
            builder.append(clock);
            if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
                builder.append("\n curOriOccupancy:");
                builder.append(curOriOccupancy);
                builder.append(" sortedItems:");
                builder.append(RotationDataUtils.printItemInfo(itemInfoList));
            }
            LogUtils.d("LauncherRotation", builder.toString());
        }

        // arrangeItemList is empty on entry, so this step runs for any non-empty list.
        if (arrangeItemList.size() != itemInfoList.size()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("LauncherRotation",
                        "LauncherLayoutUtils#arrangeItemsWhenScreenRotation arrange with " +
                                "relativePos.");
            }
            arrangeItemList.clear();
            arrangeItemList.addAll(arrangeItemsByPrevious(itemInfoList, vacantItemList,
                    desktopOccupancy));
        }
        if (arrangeItemList.size() != itemInfoList.size()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("LauncherRotation",
                        "LauncherLayoutUtils#arrangeItemsWhenScreenRotation arrange with " +
                                "absolutePos.");
            }
            arrangeItemList.clear();
            arrangeItemList.addAll(arrangeItems(itemInfoList, desktopOccupancy));
        }
        // Placeholders are removed from both lists, so callers see only real items.
        arrangeItemList.removeAll(vacantItemList);
        itemInfoList.removeAll(vacantItemList);

        /// 这里不是通过方向修改cell的。只要默认时钟存在移动到中心位置
        if (clock != null) {
            // The clock is set to ((newCellCountX - 4) / 2, 0) without checking the grid; example:
            // 6 columns give cellX 1.
            int originCellX = clock.getCellX();
            int originCellY = clock.getCellY();
            int startCellX = (newCellCountX - 4) / 2;
            clock.setCellXY(startCellX, 0);

            StringBuilder logInfo = new StringBuilder(
                    "LauncherLayoutUtils#arrangeItemsWithVacantCell screenId:");
            logInfo.append(screenId);
            logInfo.append(", change cell:[");
            logInfo.append(originCellX);
            logInfo.append(",");
            logInfo.append(originCellY);
            logInfo.append("] to [");
            logInfo.append(startCellX);
            logInfo.append(",0], defaultClock:");
            logInfo.append(clock);
            LogUtils.toFile(TAG, logInfo.toString());
        }

        if (LogUtils.isLoggableDebug()) {
            final StringBuilder builder = new StringBuilder();
            builder.append("LauncherLayoutUtils#arrangeItemsWithVacantCell");
            builder.append(" screenId:");
            builder.append(screenId);
            builder.append(", itemInfoList.size:");
            builder.append(itemInfoList.size());
            builder.append(", arrangeItemList.size:");
            builder.append(arrangeItemList.size());
            if (LogUtilsConfig.DEBUG_PAD_ROTATION) {
                builder.append("\n itemInfoList:");
                builder.append(RotationDataUtils.printItemInfo(itemInfoList));
                builder.append(" arrangeItemList:");
                builder.append(RotationDataUtils.printItemInfo(arrangeItemList));
                builder.append(" anotherOriOccupancy:");
                builder.append(desktopOccupancy);
            }
            LogUtils.d("LauncherRotation", builder.toString());
        }
    }

    /**
     * 在屏幕切换方向时重新排列Item，默认时钟放到中心位置
     */
    public static ArrayList<ItemInfo> arrangeItemsWhenScreenRotation(int screenId,
            ArrayList<ItemInfo> itemInfoList, int newCellCountX,
            int newCellCountY, String caller) {
        // Target grid of the new orientation; every strategy below reuses it and clears it first.
        GridOccupancy desktopOccupancy = new GridOccupancy(newCellCountX, newCellCountY);
        final ArrayList<ItemInfo> arrangeItemList = new ArrayList<>();

        // The old type uses clock centring only when exactly one default clock is on top; the new
        // type places items around vacant-cell placeholders. Each later step runs only while the
        // result is still shorter than the input, so the first complete arrangement wins; if every
        // step fails, the last partial result is returned.
        final boolean isUseOldArrangeType = ScreenRotationHelper.getInstance()
                .isUseOldArrangeType();
        if (LogUtils.isLoggableInfo()) {
            final StringBuilder builder = new StringBuilder(
                    "arrangeItemsWhenScreenRotation, isUseOldArrangeType:")
                    .append(isUseOldArrangeType).append(", caller:");
            builder.append(TextUtils.isEmpty(caller) ? Debug.getCallers(5) : caller);
            LogUtils.toFile(TAG, builder.toString(), true);
        }
        if (!isUseOldArrangeType) {
            // 1、找空并裁
            if (arrangeItemList.size() != itemInfoList.size()) {
                ItemInfo clock = RotationDataUtils.hasOnlyOneDefaultClockOnCenterTop(itemInfoList,
                        newCellCountX, newCellCountY);
                arrangeItemsWithVacantCell(screenId, clock, itemInfoList, arrangeItemList,
                        desktopOccupancy, newCellCountX, newCellCountY);
            }
        } else {
            // 旧并裁
            // 1、显示默认时钟
            Collections.sort(itemInfoList, new CellXYPositionComparator());
            if (arrangeItemList.size() != itemInfoList.size()
                    && RotationDataUtils.hasOnlyOneDefaultClockOnTop(itemInfoList)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("LauncherRotation",
                            "LauncherLayoutUtils#arrangeItemsWhenScreenRotation arrange with " +
                                    "clock.");
                }

                arrangeItemList.addAll(arrangeItemsWithCenterClock(itemInfoList, desktopOccupancy));
            }
        }

        // 2、仍未成功，按照默认方式排列
        if (arrangeItemList.size() != itemInfoList.size()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("LauncherRotation",
                        "LauncherLayoutUtils#arrangeItemsWhenScreenRotation arrange with " +
                                "default.");
            }
            arrangeItemList.clear();
            arrangeItemList.addAll(arrangeItems(itemInfoList, desktopOccupancy));
        }

        // 3、仍未成功，从大往小排列
        if (arrangeItemList.size() != itemInfoList.size()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("LauncherRotation",
                        "LauncherLayoutUtils#arrangeItemsWhenScreenRotation arrange with spanX" +
                                ".");
            }
            // The widest items are placed first here, and the next step tries the tallest first.
            Collections.sort(itemInfoList, new SpanXPositionComparator());
            arrangeItemList.clear();
            arrangeItemList.addAll(arrangeItems(itemInfoList, desktopOccupancy));
        }

        // 4、仍未成功
        if (arrangeItemList.size() != itemInfoList.size()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("LauncherRotation",
                        "LauncherLayoutUtils#arrangeItemsWhenScreenRotation arrange with spanY" +
                                ".");
            }
            Collections.sort(itemInfoList, new SpanYPositionComparator());
            arrangeItemList.clear();
            arrangeItemList.addAll(arrangeItems(itemInfoList, desktopOccupancy));
        }

        return arrangeItemList;

    }

    /**
     * Packs the items of all given pages into a fresh sequence of pages. Pages and their grids are
     * kept by index across input pages, so items of a later page fill what earlier pages left
     * free; full grids are remembered and skipped. On each page, widgets go first, then big items,
     * then 1x1 items, the last two sorted row-major.
     */
    public static List<WorkSpaceScreenData> arrangeItemsOnScreens(
            ArrayList<WorkSpaceScreenData> workSpaceScreenDatas,
            int newCellCountX, int newCellCountY) {
        ArrayList<WorkSpaceScreenData> workSpaceScreens = new ArrayList<>();
        SparseArray<WorkSpaceScreenData> workSpaceScreenArray = new IntSparseArrayMap<>();
        SparseArray<GridOccupancy> desktopOccupancyArray = new IntSparseArrayMap<>();
        ArraySet<GridOccupancy> fullDesktopOccupancy = new ArraySet<>();

        for (WorkSpaceScreenData data : workSpaceScreenDatas) {
            List<LauncherAppWidgetInfo> widgetInfos = data.appWidgets;
            List<ItemInfo> itemInfos = data.workspaceItems
                    .stream()
                    .filter(itemInfo -> !itemInfo.isBigItemFroSqueeze()).collect(Collectors.toList());
            List<ItemInfo> itemInfoBigs = data.workspaceItems
                    .stream()
                    .filter(info -> info != null && info.isBigItemFroSqueeze())
                    .collect(Collectors.toList());
            // hasArranged starts false for each input page, so its widgets and big items first try
            // their old cells; once some of them did not fit, the following pages place them
            // compactly.
            boolean hasArranged = false;
            int index = 0;
            // The loop visits page index 0, 1, and so on until every item of this input page is
            // placed, creating pages as needed; the index starts again at 0 for the next input
            // page.
            while (!(widgetInfos.isEmpty() && itemInfos.isEmpty() && itemInfoBigs.isEmpty())) {
                WorkSpaceScreenData tempWorkSpace = workSpaceScreenArray.get(index);
                if (tempWorkSpace == null) {
                    tempWorkSpace = new WorkSpaceScreenData();
                    workSpaceScreenArray.put(index, tempWorkSpace);
                }

                GridOccupancy desktopOccupancy = desktopOccupancyArray.get(index);
                if (desktopOccupancy == null) {
                    desktopOccupancy = new GridOccupancy(newCellCountX, newCellCountY);
                    desktopOccupancyArray.put(index, desktopOccupancy);
                }
                index++;
                if (fullDesktopOccupancy.contains(desktopOccupancy)) {
                    continue;
                }

                // A grid without a single free 1x1 cell counts as full and is skipped from then
                // on.
                if (!desktopOccupancy.findVacantCell(new int[2], 1, 1)) {
                    fullDesktopOccupancy.add(desktopOccupancy);
                    continue;
                }
                if (!widgetInfos.isEmpty()) {
                    List<ItemInfo> arrangedWidgets = arrangeWidgetsOnScreen(widgetInfos,
                            desktopOccupancy, hasArranged, true, false,
                            newCellCountX, newCellCountY);
                    if (!arrangedWidgets.isEmpty()) {
                        for (ItemInfo info : arrangedWidgets) {
                            if (info instanceof LauncherAppWidgetInfo) {
                                tempWorkSpace.appWidgets.add((LauncherAppWidgetInfo) info);

                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d(TAG, "arrangeItemsOnScreens, arrange " +
                                            "widgets success: " + info);
                                }
                                // Removing placed items from the pending lists is what ends the
                                // loop.
                                widgetInfos.remove(info);
                            }
                        }
                    }

                    LogUtils.d(TAG, "left widgets: " + widgetInfos.size());
                }

                if (!itemInfoBigs.isEmpty()) {
                    Collections.sort(itemInfoBigs, new CellXYPositionComparator());
                    List<ItemInfo> arrangedItems = arrangeWidgetsOnScreen(itemInfoBigs,
                            desktopOccupancy, hasArranged, true, false,
                            newCellCountX, newCellCountY);
                    tempWorkSpace.workspaceItems.addAll(arrangedItems);
                    if (!arrangedItems.isEmpty()) {
                        for (ItemInfo info : arrangedItems) {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "arrangeItemsOnScreens, arrange " +
                                        "bigItems success: " + info);
                            }
                            itemInfoBigs.remove(info);
                        }
                    }
                    LogUtils.d(TAG, "left bigItems: " + itemInfoBigs.size());
                }
                if (!itemInfos.isEmpty()) {
                    Collections.sort(itemInfos, new CellXYPositionComparator());
                    List<ItemInfo> arrangedItems = arrangeNonWidgetItemsOnScreen(itemInfos,
                            desktopOccupancy, false);
                    tempWorkSpace.workspaceItems.addAll(arrangedItems);
                    if (!arrangedItems.isEmpty()) {
                        for (ItemInfo info : arrangedItems) {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "arrangeItemsOnScreens, arrange " +
                                        "workspaceItems success: " + info);
                            }
                            itemInfos.remove(info);
                        }
                    }
                    LogUtils.d(TAG, "left workspaceItems: " + itemInfos.size());
                }
                // Once widgets or big items did not fit, arrange compactly on the next screens.
                if (!widgetInfos.isEmpty() || !itemInfoBigs.isEmpty()) {
                    hasArranged = true;
                }
            }
        }
        for (int i = 0; i < workSpaceScreenArray.size(); i++) {
            workSpaceScreens.add(workSpaceScreenArray.valueAt(i));
        }

        LogUtils.d(TAG, "arrangeItemsOnScreens, change screen size from "
                + workSpaceScreenDatas.size() + " to " + workSpaceScreenArray.size() + "!");
        return workSpaceScreens;
    }

    /**
     * Splits one page into as many new pages as its items need on the new grid. Only the first new
     * page may keep relative positions; later ones are packed compactly. Widgets are placed first,
     * then big items, then 1x1 items.
     */
    public static List<WorkSpaceScreenData> arrangeItemsOnScreen(
            WorkSpaceScreenData workSpaceScreenData,
            int newCellCountX, int newCellCountY, boolean keepLayoutRelativePosition) {
        ArrayList<WorkSpaceScreenData> workSpaceScreenDatas = new ArrayList<>();
        // Used only to read the workspace's current page while a layout switch is being applied.
        Launcher launcher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        List<LauncherAppWidgetInfo> widgetInfos = workSpaceScreenData.appWidgets;
        List<ItemInfo> itemInfos =
                workSpaceScreenData.workspaceItems
                        .stream()
                        .filter(itemInfo -> !itemInfo.isBigItemFroSqueeze())
                        .collect(Collectors.toList());
        List<ItemInfo> itemInfoBigs =
                workSpaceScreenData.workspaceItems
                        .stream()
                        .filter(info -> info != null && info.isBigItemFroSqueeze())
                        .collect(Collectors.toList());
        boolean hasArranged;
        while (!widgetInfos.isEmpty() || !itemInfos.isEmpty() || !itemInfoBigs.isEmpty()) {
            hasArranged = workSpaceScreenDatas.size() > 0;
            // Create a new workSpaceScreen data
            WorkSpaceScreenData tempWorkSpace = new WorkSpaceScreenData();
            GridOccupancy desktopOccupancy = new GridOccupancy(newCellCountX, newCellCountY);

            if (!widgetInfos.isEmpty()) {
                List<ItemInfo> arrangedWidgets = arrangeWidgetsOnScreen(widgetInfos,
                        desktopOccupancy, hasArranged, true,
                        keepLayoutRelativePosition && !hasArranged,
                        newCellCountX, newCellCountY);
                if (!arrangedWidgets.isEmpty()) {
                    for (ItemInfo info : arrangedWidgets) {
                        if (info instanceof LauncherAppWidgetInfo) {
                            tempWorkSpace.appWidgets.add((LauncherAppWidgetInfo) info);

                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "arrangeItemsOnScreen, arrange widgets success: "
                                        + info);
                            }
                            widgetInfos.remove(info);
                        }
                    }
                }

                LogUtils.d(TAG, "left widgets: " + widgetInfos.size());
            }

            if (!itemInfoBigs.isEmpty()) {
                Collections.sort(itemInfoBigs, new CellXYPositionComparator());
                List<ItemInfo> arrangedItems = arrangeWidgetsOnScreen(itemInfoBigs,
                        desktopOccupancy,
                        hasArranged, true,
                        keepLayoutRelativePosition && !hasArranged,
                        newCellCountX, newCellCountY);
                tempWorkSpace.workspaceItems.addAll(arrangedItems);
                if (!arrangedItems.isEmpty()) {
                    for (ItemInfo info : arrangedItems) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "arrangeItemsOnScreen, arrange " +
                                    "bigItems success: " + info);
                        }
                        itemInfoBigs.remove(info);
                    }
                }

                LogUtils.d(TAG, "left bigFolders: " + itemInfoBigs.size());
            }

            if (!itemInfos.isEmpty()) {
                Collections.sort(itemInfos, new CellXYPositionComparator());
                List<ItemInfo> arrangedItems = arrangeNonWidgetItemsOnScreen(itemInfos,
                        desktopOccupancy,
                        keepLayoutRelativePosition && !hasArranged);
                tempWorkSpace.workspaceItems.addAll(arrangedItems);
                if (!arrangedItems.isEmpty()) {
                    for (ItemInfo info : arrangedItems) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "arrangeItemsOnScreen, arrange " +
                                    "workspaceItems success: " + info);
                        }
                        itemInfos.remove(info);
                    }
                }
                LogUtils.d(TAG, "left workspaceItems: " + itemInfos.size());
            }

            // From the second new page on, while a layout switch is being applied, a split of a
            // page ranked before the workspace's current page increments the switch-layout
            // counter, once for each extra page.
            if (LayoutSettingsHelper.isInApplySwitchLayout()
                    && launcher != null && workSpaceScreenDatas.size() > 0) {
                PagedView workspace = launcher.getWorkspace();
                if (workspace != null && (workSpaceScreenData.getScreenRank()
                        < workspace.getCurrentPage())) {
                    LayoutSettingsHelper.setAddNewScreenQuantityWhenSwitchLayout(
                            LayoutSettingsHelper.getAddNewScreenQuantityWhenSwitchLayout() + 1);
                }
            }

            workSpaceScreenDatas.add(tempWorkSpace);
        }

        return workSpaceScreenDatas;
    }

    /**
     * Places 1x1 items on the grid: an item keeps its cell when asked and that cell is free,
     * otherwise it takes the first vacant cell. Big items and items not directly on the desktop
     * are skipped, and the first item without room ends the pass. Children of placed groups are
     * appended, so callers move them together with their group.
     */
    private static List<ItemInfo> arrangeNonWidgetItemsOnScreen(List<ItemInfo> itemInfoList,
            GridOccupancy desktopOccupancy, boolean keepLayoutRelativePosition) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "arrangeNonWidgetItemsOnScreen : keepLayoutRelativePosition = "
                    + keepLayoutRelativePosition + ", occupancy layout = ["
                    + desktopOccupancy.getCountX() + "," + desktopOccupancy.getCountY() + "]");
        }

        int[] cell = {-1, -1};
        // For group items: Folder, Stack.
        ArrayList<Integer> groupIds = new ArrayList<>();
        ArrayList<ItemInfo> arrangeItemList = new ArrayList<>();
        for (ItemInfo item : itemInfoList) {
            // && binds tighter than ||, so the item is skipped when it is a big item, null, or not
            // a desktop-level item.
            if (item != null && item.isBigItemFroSqueeze()
                    || (item == null || item.container != Favorites.CONTAINER_DESKTOP)) {
                continue;
            }

            boolean success;
            if (keepLayoutRelativePosition
                    && desktopOccupancy.isRegionVacant(item.getCellX(), item.getCellY(), 1, 1)) {
                cell[0] = item.getCellX();
                cell[1] = item.getCellY();
                success = true;
            } else {
                success = desktopOccupancy.findVacantCell(cell, 1, 1);
            }

            if (!success) {
                break;
            }

            if (LogUtils.isLoggableDebug()
                    && (item.getCellX() != cell[0] || item.getCellY() != cell[1])) {
                LogUtils.d(TAG, "Cell changed:[" + item.getCellX() + "," + item.getCellY()
                        + "] --> [" + cell[0] + "," + cell[1] + "], item: " + item
                        + "component: " + item.getTargetComponent());
            }

            item.setCellXY(cell[0], cell[1]);
            desktopOccupancy.markCells(cell[0], cell[1], 1, 1, true);
            if (item instanceof IGroupInfo) {
                groupIds.add(item.id);
            }
            arrangeItemList.add(item);
        }

        // Keep the contents of the arranged groups.
        if (!groupIds.isEmpty()) {
            for (int id : groupIds) {
                for (ItemInfo item : itemInfoList) {
                    if (item.container == id) {
                        arrangeItemList.add(item);
                    }
                }
            }
        }
        return arrangeItemList;
    }

    /**
     * Places multi-cell items. Without compact, or with keepLayoutRelativePosition, an item stays
     * in place if its region is free. Otherwise a new place is searched: first from column 6 on an
     * 8x4 grid, then anywhere, then with the min span when allowShrink holds. The first item that
     * cannot be placed ends the pass.
     */
    private static List<ItemInfo> arrangeWidgetsOnScreen(List<? extends ItemInfo> itemInfoList,
            GridOccupancy desktopOccupancy, boolean compact,
            boolean allowShrink, boolean keepLayoutRelativePosition,
            int newCellCountX, int newCellCountY) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "arrangeWidgetsOnScreen : compact = " + compact
                    + ", keepLayoutRelativePosition = " + keepLayoutRelativePosition
                    + ", occupancy layout = ["
                    + desktopOccupancy.getCountX() + "," + desktopOccupancy.getCountY() + "]");
        }

        boolean success;
        ArrayList<ItemInfo> arrangeItemList = new ArrayList<>();
        int[] cell = {-1, -1};
        int[] vacantCell = new int[2];
        int[] vacantCellExtra = new int[2];

        for (final ItemInfo item : itemInfoList) {
            if (item == null) {
                continue;
            }

            // Span before any shrinking, compared afterwards to flag a span change.
            int[] originSpan = {item.getSpanX(), item.getSpanY()};

            success = false;
            if (!compact || keepLayoutRelativePosition) {
                if (desktopOccupancy.isRegionVacant(
                        item.getCellX(),
                        item.getCellY(),
                        item.getSpanX(),
                        item.getSpanY())) {
                    cell[0] = item.getCellX();
                    cell[1] = item.getCellY();
                    success = true;
                }
            }

            if (!success) {
                // Find a new place for this item.
                boolean findExtraCell = false;
                if (UiConfig.isLayout8x4(newCellCountX, newCellCountY)) {
                    int column = START_FROM_COLUMN_6;
                    findExtraCell = desktopOccupancy.findVacantCellExtra(vacantCellExtra,
                            item.getSpanX(), item.getSpanY(), column, 0);
                }

                // keepLayoutRelativePosition use old position first
                if (!keepLayoutRelativePosition || findExtraCell) {
                    // Reached only without keepLayoutRelativePosition or after an extra cell was
                    // found; with keepLayoutRelativePosition set and no extra cell, no search is
                    // made, so an item whose old region is taken fails.
                    if (!findExtraCell && !desktopOccupancy.findVacantCell(vacantCell,
                            item.getSpanX(), item.getSpanY())) {
                        if (allowShrink) {
                            // Shrinking needs positive min spans and room for them. Example: a 4x2
                            // widget with min 2x2 on a grid that has only a 2x2 gap becomes 2x2,
                            // and setSpanChangeWhenSwitchLayout records that its span differs from
                            // originSpan.
                            if (item.minSpanX > 0 && item.minSpanY > 0
                                    && desktopOccupancy.findVacantCell(vacantCell,
                                    item.minSpanX, item.minSpanY)) {
                                // Resize when space not available
                                item.setSpanXY(item.minSpanX, item.minSpanY);
                                item.setSpanChangeWhenSwitchLayout(originSpan[0] != item.minSpanX
                                        || originSpan[1] != item.minSpanY);
                                success = true;
                            }
                        }
                    } else {
                        success = true;
                    }
                }

                if (success) {
                    if (findExtraCell) {
                        cell[0] = vacantCellExtra[0];
                        cell[1] = vacantCellExtra[1];
                    } else {
                        cell[0] = vacantCell[0];
                        cell[1] = vacantCell[1];
                    }
                }
            }

            if (!success) {
                LogUtils.d(TAG, "arrangeWidgetsOnScreen not found " + item);
                // Break here, it indicate the new grid can't contain all widgets and shortcuts.
                break;
            }

            if (LogUtils.isLoggableDebug()) {
                if (item.getCellX() != cell[0] || item.getCellY() != cell[1]) {
                    LogUtils.d(TAG, "Cell changed: old: [" +
                            item.getCellX() + ", " + item.getCellY() + "] -> new: [" + cell[0] +
                            ", " + cell[1] + "], " + "oldSpan: [" + originSpan[0] + ", " +
                            originSpan[1] + "] - newSpan: [" + item.getSpanX() + ", " +
                            item.getSpanY() + "], item: " + item
                            + "component: " + item.getTargetComponent());
                }
            }

            item.setCellXY(cell[0], cell[1]);
            desktopOccupancy.markCells(item.getCellX(), item.getCellY(),
                    item.getSpanX(), item.getSpanY(), true);
            arrangeItemList.add(item);
        }
        return arrangeItemList;
    }

    /**
     * Creates empty page holders, one per screen row in rank order;
     * loadFavoriteItemsOnScreenOrHotSeat fills them later.
     */
    private static ArrayList<WorkSpaceScreenData> loadAllScreens(Context context) {
        ArrayList<WorkSpaceScreenData> workSpaceScreenDatas = new ArrayList<>();
        // create screen
        List<ScreenInfo> screenInfos = loadWorkspaceScreens(context);
        if (!screenInfos.isEmpty()) {
            for (ScreenInfo screenInfo : screenInfos) {
                WorkSpaceScreenData tempWorkSpaceScreenData = new WorkSpaceScreenData();
                tempWorkSpaceScreenData.setScreenId(screenInfo.mId);
                tempWorkSpaceScreenData.setScreenRank(screenInfo.mRank);
                workSpaceScreenDatas.add(tempWorkSpaceScreenData);
            }
        }

        return workSpaceScreenDatas;
    }

    /**
     * Reads _id and screenRank ordered by screenRank. A null cursor, or any exception, yields
     * whatever was read so far, possibly an empty list.
     */
    private static List<ScreenInfo> loadWorkspaceScreens(Context context) {
        List<ScreenInfo> orderedScreenIds = new ArrayList<>();
        try (Cursor sc = context.getContentResolver().query(
                WorkspaceScreens.CONTENT_URI, new String[]{
                        "_id",
                        "screenRank"}, null, null,
                "screenRank")) {
            if (sc != null) {
                while (sc.moveToNext()) {
                    int screenId = sc.getInt(0);
                    int screenRank = sc.getInt(1);
                    orderedScreenIds.add(new ScreenInfo(screenId, screenRank));
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "loadWorkspaceScreens --- e = ", e);
        }
        return orderedScreenIds;
    }

    /**
     * Reloads a page: the screen id is captured before clear() and passed to the loader.
     */
    private static void loadFavoriteItemsOnScreenOrHotSeat(Context context,
            WorkSpaceScreenData tempData, int container, boolean filterDownloading,
            android.util.Pair<Boolean, Boolean> restoreAndCompatFlag,
            Pair<Map<ShortcutKey, ShortcutInfo>, LongSparseArray<Boolean>> pair) {
        int screenId = tempData.getScreenId();
        tempData.clear();
        loadFavoriteItemsOnScreenOrHotSeat(context, tempData, container,
                screenId, filterDownloading, restoreAndCompatFlag, pair);
    }

    /**
     * Loads the favorites of one container into workspaceScreen: a desktop page by screen id, the
     * hotseat, or, recursively, the contents of the folder or stack whose id is container. Rows
     * become items through the cursor, and some are dropped depending on the flags. Errors are
     * logged and leave whatever was loaded so far.
     */
    private static void loadFavoriteItemsOnScreenOrHotSeat(Context context,
            WorkSpaceScreenData workspaceScreen, int container, int screenId,
            boolean filterDownloading, android.util.Pair<Boolean, Boolean> restoreAndCompatFlag,
            Pair<Map<ShortcutKey, ShortcutInfo>, LongSparseArray<Boolean>> pair) {
        UserCache userManager = UserCache.INSTANCE.get(context);
        ContentResolver contentResolver = context.getContentResolver();
        // Order: group contents by rank, hotseat by slot (the screen column), desktop by row and
        // then column, which matches the row-major placement done later.
        final String sortOrder = container > 0 ? Favorites.RANK
                : (container == Favorites.CONTAINER_HOTSEAT ? Favorites.SCREEN : (Favorites.CELL_Y
                + ", " + Favorites.CELL_X));
        final StringBuilder selection = new StringBuilder();
        if (container == Favorites.CONTAINER_HOTSEAT || container > 0) {
            selection.append(Favorites.CONTAINER + "=").append(container);
        } else if (container == Favorites.CONTAINER_DESKTOP) {
            selection.append(Favorites.SCREEN).append("=").append(screenId);
            selection.append(" AND ").append(Favorites.CONTAINER)
                    .append("=").append(container);
        }


        try (LayoutDataLoaderCursor c = new LayoutDataLoaderCursor(
                contentResolver.query(Favorites.CONTENT_URI, PROJECTION, selection.toString(),
                        null, sortOrder), context)) {
            // serial number--user handle
            final LongSparseArray<UserHandle> allUsers = c.allUsers;
            // allUsers belongs to the cursor; every current profile is registered in it by serial
            // number before any row is read.
            for (UserHandle user : userManager.getUserProfiles()) {
                allUsers.put(userManager.getSerialNumberForUser(user), user);
            }
            DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(context);

            // The provider map is fetched on the first widget row and reused for the rest of this
            // call.
            Map<ComponentKey, AppWidgetProviderInfo> widgetProviderInfoMap = null;
            // get items
            while (c.moveToNext()) {
                // Skip downloading app.
                if (filterDownloading && c.mItemType == 0
                        && c.hasRestoreFlag(1073741826)) {

                    // With filterDownloading, rows of itemType 0 that carry the given restore flag
                    // are skipped when the download manager reports their package as a new
                    // installation in progress. The package comes from the intent's component, or
                    // else from the intent's package.
                    final Intent intent = c.parseIntent();
                    if (intent != null) {
                        String packageName;
                        ComponentName compName = intent.getComponent();
                        if (compName != null) {
                            packageName = compName.getPackageName();
                        } else {
                            packageName = intent.getPackage();
                        }

                        final OplusPackageInstallInfo downloadInfo =
                                packageName == null ? null :
                                        downloadAppsManager.getDownloadInfoByPkgName(packageName);
                        if (downloadInfo != null && downloadInfo.mState.isNewInstallingType()) {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "Don't load downloading app: "
                                        + c.mId + ", downloadInfo, " + downloadInfo
                                        + ", intent: " + intent);
                            }
                            continue;
                        }
                    }
                }

                WorkspaceItemInfo info;
                switch (c.mItemType) {
                    case Favorites.ITEM_TYPE_FOLDER:
                        // Folder children are loaded by a nested query, with the folder id as
                        // container, into the same page data; a folder that ends up empty is
                        // removed rather than added.
                        FolderInfo folderInfo = workspaceScreen.findOrMakeFolder(c.mId);
                        c.updateFolderInfo(folderInfo);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "load folder info = " + folderInfo);
                        }
                        // load folder items
                        loadFavoriteItemsOnScreenOrHotSeat(context, workspaceScreen,
                                c.mId, 0, filterDownloading, restoreAndCompatFlag, pair);
                        if (folderInfo.contents.size() > 0) {
                            workspaceScreen.addItem(folderInfo, false);
                        } else {
                            workspaceScreen.removeItem(folderInfo);
                            LogUtils.toFile(TAG, "empty folder! folderInfo = " + folderInfo);
                        }
                        break;
                    case Favorites.ITEM_TYPE_APPLICATION:
                    case Favorites.ITEM_TYPE_SHORTCUT:
                    case Favorites.ITEM_TYPE_DEEP_SHORTCUT:
                        info = c.getShortCutInfo(c.mItemType);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "load app|shortcut info = " + info);
                        }
                        if (info != null && info.intent != null) {
                            ComponentName cn = info.intent.getComponent();
                            String pkg = cn == null ? info.intent.getPackage() : cn.getPackageName();
                            // Apps hidden by the app filter are dropped unless the user added the
                            // icon; break leaves the switch without adding the item.
                            if (!OplusAppFilter.newInstance(context).shouldShowAppByItemType(pkg, c.mUser, info.itemType)
                                    && !IconUtils.isUserAddedIcon(context, pkg)) {
                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d(TAG, "app should not show, " + info + ", pkg = "
                                            + pkg + LOG_USER + c.mUser + (cn == null ? ""
                                            : (", reason:" + OplusAppFilter.newInstance(context)
                                            .getNotShowReason(cn, c.mUser))));
                                }
                                break;
                            }
                        }

                        // During a restore without OTA compat, split-screen combination shortcuts
                        // are dropped.
                        if (restoreAndCompatFlag.first && !restoreAndCompatFlag.second
                                && ShortcutUtils.isSplitScreenCombination(info)) {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "app is splitScreen shortcut, "
                                        + "can't show when isFromRestoreNotCompact: "
                                        + info + LOG_USER + c.mUser);
                            }
                            break;
                        }

                        // Also during a restore without OTA compat, itemType 1 rows are dropped
                        // when the pinned-shortcut map is non-empty, lacks this row's shortcut
                        // key, and the row's user is marked unlocked. Rows of other users, or rows
                        // seen while the map is empty, are kept.
                        if (pair != null && restoreAndCompatFlag.first
                                && !restoreAndCompatFlag.second
                                && c.mItemType == 1) {
                            Intent mIntent = c.parseIntent();
                            ShortcutKey mShortcutKey = mIntent != null ?
                                    ShortcutKey.fromIntent(mIntent, c.mUser) : null;
                            if (mShortcutKey != null) {
                                Map<ShortcutKey, ShortcutInfo> uiPinnedShortcuts =
                                        pair.getFirst();
                                LongSparseArray<Boolean> unlockedUsers = pair.getSecond();
                                if (!uiPinnedShortcuts.isEmpty() && uiPinnedShortcuts
                                        .get(mShortcutKey) == null && unlockedUsers
                                        .get(c.mSerialNumber) != null && unlockedUsers
                                        .get(c.mSerialNumber)) {
                                    LogUtils.d(TAG, "pinnedShortcut is null, can't "
                                            + "show when isFromRestoreNotCompact: "
                                            + info + LOG_USER + c.mUser);
                                    break;
                                }
                            }
                        }

                        if (info != null) {
                            workspaceScreen.addItem(info, false);
                        }
                        break;
                    case Favorites.ITEM_TYPE_APPWIDGET:
                    case Favorites.ITEM_TYPE_CUSTOM_APPWIDGET:
                        if (widgetProviderInfoMap == null) {
                            widgetProviderInfoMap = WidgetManagerHelper.getAllProvidersMap();
                        }
                        final LauncherAppWidgetInfo widgetInfo =
                                c.getAppWidgetInfo(widgetProviderInfoMap,
                                        restoreAndCompatFlag.second);
                        // A widget row for which the cursor gives no info is logged and not added.
                        if (widgetInfo != null) {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "load appWidget info = " + widgetInfo);
                            }
                            workspaceScreen.addItem(widgetInfo, false);
                        } else {
                            LogUtils.d(TAG, "load appWidget info == null! " + c);
                        }
                        break;
                    case 225:
                        // Rows of type 225 become a ShortcutContainerInfo that is added to the
                        // page.
                        ShortcutContainerInfo viewContainerInfo =
                                workspaceScreen.findOrMakeShortCutContainer(c.mId);
                        c.updateShortcutContainerInfo(viewContainerInfo);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "load viewContainer info = " + viewContainerInfo);
                        }
                        workspaceScreen.addItem(viewContainerInfo, false);
                        break;
                    case 105:
                        // Rows of type 105 become a stack; as with folders, members come from a
                        // nested query with the stack id as container, and an empty stack is
                        // removed.
                        StackInfo stackInfo = workspaceScreen.findOrMakeStack(c.mId);
                        c.updateStackInfo(stackInfo);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "load stack info = " + stackInfo);
                        }
                        // load stack items
                        loadFavoriteItemsOnScreenOrHotSeat(context, workspaceScreen,
                                c.mId, 0, filterDownloading, restoreAndCompatFlag, pair);
                        if (stackInfo.getContentsSize() > 0) {
                            workspaceScreen.addItem(stackInfo, false);
                        } else {
                            workspaceScreen.removeItem(stackInfo);
                            LogUtils.toFile(TAG, "empty stack! stackInfo = " + stackInfo);
                        }
                        break;
                    case 100:
                        // Rows of type 100 become cards unless AppFeatureUtils reports cards as
                        // disabled.
                        if (AppFeatureUtils.INSTANCE.isLightOSDisableCard()) {
                            break;
                        }

                        LauncherCardInfo cardInfo = c.queryCardInfo(c);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "load card info = " + cardInfo);
                        }
                        workspaceScreen.addItem(cardInfo, false);
                        break;
                    default:
                        break;
                }
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "loadFavoriteItemsOnScreenOrHotseat RuntimeException = ", e);
        } catch (Exception e) {
            LogUtils.e(TAG, "loadFavoriteItemsOnScreenOrHotseat Exception ", e);
        }
    }

    /**
     * Adds the item to bigFolders only when it is a folder spanning extended grids.
     */
    private static void collectBigFolder(List<ItemInfo> bigFolders,
            ItemInfo item) {
        if (item.hasExtendedGrids() && item.itemType == Favorites.ITEM_TYPE_FOLDER) {
            bigFolders.add(item);
        }
    }

    private static void clearEmptyGroupItemOnHotseat(Context context) {
        // Hotseat cleanup passes screen -1, and the provider receives only_hot_seat true.
        clearEmptyGroupItem(context, -1, Favorites.CONTAINER_HOTSEAT);
    }

    private static void clearEmptyGroupItemOnScreen(Context context, int screenId) {
        // Page cleanup passes container -1, so only_hot_seat is false and screen_id selects the
        // page.
        clearEmptyGroupItem(context, screenId, -1);
    }

    private static void clearEmptyGroupItem(Context context, int screenId, int container) {
        clearEmptyGroupItem(context.getApplicationContext().getContentResolver(), screenId, container);
    }

    /**
     * Asks the launcher provider, through delete_specific_screen_empty_folders, to delete empty
     * groups on one page or on the hotseat, and returns their ids. The result is null when the
     * call gives no bundle or the bundle holds no int array.
     */
    public static int[] clearEmptyGroupItem(ContentResolver contentResolver,
            int screenId, int container) {
        Bundle extras = new Bundle();
        extras.putInt("screen_id", screenId);
        extras.putBoolean("only_hot_seat", container == Favorites.CONTAINER_HOTSEAT);
        int[] emptyFolderIds = null;
        Bundle bundle = LauncherSettings.Settings.call(contentResolver,
                "delete_specific_screen_empty_folders", null, extras);
        if (bundle != null) {
            emptyFolderIds = bundle.getIntArray("value");
        }
        if (LogUtils.isLoggableDebug()) {
            if (emptyFolderIds != null && emptyFolderIds.length > 0) {
                LogUtils.d(TAG, "clearEmptyGroupItem: screen: " + screenId + ", container: "
                        + container + ", empty group: " + Arrays.toString(emptyFolderIds));
            } else {
                LogUtils.d(TAG, "clearEmptyGroupItem: screen: " + screenId + ", no empty group.");
            }
        }

        return emptyFolderIds;
    }

    /**
     * Compacts each page in place on the global grid and writes only moves and deletes. Widgets
     * and big items are marked first, then 1x1 items are packed into the first vacant cells in
     * order. With rotation layout switching, big items are also placed again, and the grid of the
     * other orientation (counts swapped) is packed the same way. Items without room are deleted.
     * An empty page list returns true without writing.
     */
    private static boolean autoArrangeDesktopItems(Context context, ArrayList<WorkSpaceScreenData> workSpaceScreenData) {
        if (workSpaceScreenData.isEmpty()) {
            LogUtils.i(TAG, "autoArrangeDesktopItems failed, workSpaceScreenData is empty.");
            return true;
        }

        boolean isVerticalLayout = false;
        boolean canChangeLayout = ScreenRotationHelper.isSupportSwitchLayoutWhenRotation();
        if (canChangeLayout) {
            isVerticalLayout = ScreenRotationHelper.getInstance().isVerticalScreen();
        }

        int[] cellCountXY = LauncherModeManager.getInstance().getGlobalLayoutSettings();
        int cellCountX = cellCountXY[0];
        int cellCountY = cellCountXY[1];

        ArrayList<ContentProviderOperation> dbOperationList = new ArrayList<>();
        for (WorkSpaceScreenData workSpaceScreenDatum : workSpaceScreenData) {
            if (workSpaceScreenDatum == null || workSpaceScreenDatum.workspaceItems.isEmpty()) {
                continue;
            }

            GridOccupancy desktopOccupancy = new GridOccupancy(cellCountX, cellCountY);
            GridOccupancy anotherDesktopOccupancy = null;
            if (canChangeLayout) {
                anotherDesktopOccupancy = new GridOccupancy(cellCountY, cellCountX);
            }

            WorkSpaceScreenData.fillOccupied(desktopOccupancy, workSpaceScreenDatum.appWidgets,
                    false);
            if (anotherDesktopOccupancy != null) {
                WorkSpaceScreenData.fillOccupied(
                        anotherDesktopOccupancy, workSpaceScreenDatum.appWidgets, true);
            }
            for (ItemInfo bigItem : workSpaceScreenDatum.workspaceItems) {
                if (!bigItem.isBigItemFroSqueeze()) {
                    continue;
                }
                WorkSpaceScreenData.fillOccupiedForBigItem(
                        desktopOccupancy, bigItem, false);
                if (anotherDesktopOccupancy != null) {
                    WorkSpaceScreenData.fillOccupiedForBigItem(
                            anotherDesktopOccupancy, bigItem, true);
                }
            }
            if (isVerticalLayout) {
                // the current layout is vertical, fill the big items first.
                Collections.sort(workSpaceScreenDatum.workspaceItems,
                        new AnotherCellXYPositionComparator());
            }
            // The first pass packs only 1x1 items (useSpan false) into the active orientation's
            // grid, where widgets and big items are already marked.
            final List<ContentProviderOperation> operations = getItemsToRearrangePosition(
                    workSpaceScreenDatum.workspaceItems,
                    isVerticalLayout ? anotherDesktopOccupancy : desktopOccupancy, isVerticalLayout,
                    false);

            if (canChangeLayout) {
                // fill papers and widgets for the current orientation
                List<ItemInfo> paperOrWidgetList = new ArrayList<>();
                paperOrWidgetList.addAll(workSpaceScreenDatum.appWidgets);
                paperOrWidgetList.addAll(workSpaceScreenDatum.workspaceItems);
                // The second pass places big items again in the active grid; each one's own cells
                // are unmarked first, so its present region counts as free.
                final List<ContentProviderOperation> operations2 = getItemsToRearrangePosition(
                        paperOrWidgetList,
                        isVerticalLayout ? anotherDesktopOccupancy : desktopOccupancy,
                        isVerticalLayout, true);
                operations.addAll(operations2);

                // fill papers and widgets for the other orientation
                paperOrWidgetList = new ArrayList<>();
                paperOrWidgetList.addAll(workSpaceScreenDatum.appWidgets);
                paperOrWidgetList.addAll(workSpaceScreenDatum.workspaceItems);
                // The other orientation is sorted by its own cells and packed twice, 1x1 items and
                // then big items, writing the other-orientation cells.
                Collections.sort(paperOrWidgetList, isVerticalLayout ? new CellXYPositionComparator()
                        : new AnotherCellXYPositionComparator());
                final List<ContentProviderOperation> operations3 = getItemsToRearrangePosition(
                        paperOrWidgetList,
                        isVerticalLayout ? desktopOccupancy : anotherDesktopOccupancy,
                        !isVerticalLayout, false);

                final List<ContentProviderOperation> operations4 = getItemsToRearrangePosition(
                        paperOrWidgetList,
                        isVerticalLayout ? desktopOccupancy : anotherDesktopOccupancy,
                        !isVerticalLayout, true);
                operations.addAll(operations3);
                operations.addAll(operations4);
            }

            if (operations != null && !operations.isEmpty()) {
                for (final ContentProviderOperation operation : operations) {
                    addNonNullItem(dbOperationList, operation);
                }
            }
        }

        String method = "autoArrangeDesktopItems";
        DbTracker.i(TAG, DbTracker.getDbUpdateReason(
                method + " update " +
                        LauncherModeManager.getInstance().getCurLauncherMode() +
                        " items:all changedLayouts", Debug.getCallers(10)));
        boolean result = OplusLauncherDbUtils.applyBatch(context, dbOperationList);
        LogUtils.d(TAG, method + " result: " + result);
        return result;
    }

    /**
     * Places one class of items in list order: with useSpan only big items at full span, otherwise
     * only the rest as 1x1. isAnotherScreen selects which cell pair is read and written. An update
     * is emitted only when the cell changed, and an item with no vacant cell gets a delete, so the
     * batch removes it from the database.
     */
    private static List<ContentProviderOperation> getItemsToRearrangePosition(
            List<ItemInfo> itemInfos, GridOccupancy desktopOccupancy,
            boolean isAnotherScreen, final boolean useSpan) {
        boolean success;
        int[] cell = {-1, -1};
        final List<ContentProviderOperation> arrangeItemList = new ArrayList<>();
        if (desktopOccupancy == null) {
            LogUtils.w(TAG,
                    "getItemsToRearrangePosition: occupancy == null, Unable Rearrange.");
            return arrangeItemList;
        }
        for (final ItemInfo info : itemInfos) {
            if (info == null) {
                continue;
            }

            if ((useSpan && !info.isBigItemFroSqueeze()) || (!useSpan && info.isBigItemFroSqueeze())) {
                continue;
            }

            if (useSpan) {
                // The caller marked big items beforehand; unmarking them frees their own cells
                // before the search.
                desktopOccupancy.markCells(info, false, isAnotherScreen);
            }

            success = desktopOccupancy.findVacantCell(cell, useSpan ? info.getSpanX() : 1,
                    useSpan ? info.getSpanY() : 1);
            if (success) {
                if (isAnotherScreen && (info.getAnotherCellX() != cell[0]
                        || info.getAnotherCellY() != cell[1])
                        || (!isAnotherScreen && (info.getCellX() != cell[0]
                        || info.getCellY() != cell[1]))) {

                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "autoArrange, Cell changed:"
                                + ", isAnotherScreen = " + isAnotherScreen + "[" +
                                info.getCellX() + "," + info.getCellY() + "]" + " or [" +
                                info.getAnotherCellX() + "," + info.getAnotherCellY() + "]"
                                + " --> [" + cell[0] + "," + cell[1] + "], item: " + info
                                + "component: " + info.getTargetComponent());
                    }
                    if (isAnotherScreen) {
                        info.setAnotherCellXY(cell[0], cell[1]);
                    } else {
                        info.setCellXY(cell[0], cell[1]);
                    }

                    arrangeItemList.add(buildFavoritesItemCellXYUpdateOperation(info));
                }
                desktopOccupancy.markCells(cell[0], cell[1], useSpan ? info.getSpanX() : 1,
                        useSpan ? info.getSpanY() : 1, true);
                continue;
            }

            LogUtils.d(TAG, "getItemsToRearrangePosition can not find cell for: " + info);
            arrangeItemList.add(buildFavoritesItemDeleteOperation(info));
            LogUtils.d(TAG, "getItemsToRearrangePosition -- can not find cell for info: " + info);
        }

        return arrangeItemList;
    }

    /**
     * Mirrors a hotseat slot in right-to-left layouts when the slot lies below lastScreenId,
     * giving (lastScreenId - 1) - screenId. Example: 5 items and slot 1 give 3. In left-to-right
     * layouts, or when the slot is not below lastScreenId, the slot is returned unchanged.
     */
    private static int rectifyHotseatItemCellXByScreenId(int screenId, int lastScreenId) {
        if (Utilities.isRtl(LauncherApplication.getAppContext().getResources()) &&
                lastScreenId > screenId) {
            return (lastScreenId - 1) - screenId;
        }
        return screenId;
    }

    /**
     * Id and rank of one workspace screen row, as read by loadWorkspaceScreens and copied into
     * each page holder by loadAllScreens.
     */
    public static class ScreenInfo {
        public final int mId;
        public final int mRank;

        public ScreenInfo(int id, int rank) {
            this.mId = id;
            this.mRank = rank;
        }
    }
}
