/*
 * Picks desktop grid cells for launcher items that have no position yet and records them in the
 * model. The batch entry points lead into the private findSpaceForItems loop. For each item it
 * tries findCoordsForSpecialItemInfo, then a shortcut helper or findSpaceForItem, stamps screen,
 * cells and a new id on the item, and adds it to BgDataModel; an OplusModelWriter then gets all
 * placed items in one call. Each search builds a GridOccupancy from one screen's desktop items and
 * asks it for a vacant span. When layout switching on rotation is supported, a cell counts only if
 * the span also fits the swapped-orientation grid.
 */
package com.android.launcher.model;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;

import com.android.common.config.VersionInfo;
import com.android.common.config.DebugLog2;
import com.android.common.config.ConfigLogUtils;
import com.android.common.config.ConfigLogger;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.GenericUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.DisplayDensityLogger;
import com.android.common.util.LogFormatter2;
import com.android.launcher.DefaultWorkspaceHelper;
import com.android.launcher.Launcher;
import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.layout.SpecialAppCompatHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.operators.Customizer;
import com.android.launcher.operators.GeneralCustomizer;
import com.android.launcher.operators.OperatorsUtils;
import com.android.launcher.operators.PlacePackagesInEmptyGridHelper;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher3.CellLayout;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.OplusModelWriter;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.NoBadgeShortcutHelper;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntArray;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Triple;

/**
 * Holds no fields besides constants; each call builds its own GridOccupancy, and data shared
 * between calls lives in BgDataModel, read under its lock, and in caller-owned arrays passed in
 * and out.
 */
public class FindSpaceHelper {

    private static final String TAG = "FindSpaceHelper";
    /**
     * Sentinel for preferFindScreenIndex that makes findSpaceForItem search screens one by one in
     * screen-id order; being negative, it never meets the in-range or equals-screen-count branches
     * there.
     */
    public static final int PREFER_SCREEN_INDEX_BASE_SCREEN_ORDER = -2;

    // Compact arrangement searches from the front, otherwise from the end of the screen
    private static boolean findAvailableIconSpaceInScreen(LauncherAppState app, ArrayList<ItemInfo> items,
            int[] outCoord, int spanX, int spanY, boolean fromUser) {
        // The compact path builds its grid from the device profile directly, so fromUser only
        // affects the non-compact, search-from-end path through getNumColumnsAndRows.
        if (LayoutUtilsManager.isCompactArrangement()) {
            return findNextAvailableIconSpaceInScreen(app, items, outCoord, spanX, spanY);
        }
        return findLastAvailableIconSpaceInScreen(app, items, outCoord, spanX, spanY, fromUser);
    }

    /**
     * Handles apps listed by PlacePackagesInEmptyGridHelper, whose per-package config gives a
     * screen value; the first free cell found from the front is written as [screen, x, y] into
     * outIndexScreenXY, with the other-orientation cell in outNewScreenXY. Returns false when the
     * item is not such an app, has no config entry, or no screen fits in both orientations.
     * findSpaceForItems passes its three-element array as outIndexScreenXY and its two-element
     * array as outNewScreenXY.
     */
    public static boolean findCoordsForSpecialItemInfo(LauncherAppState app, BgDataModel dataModel,
            ItemInfo info, IntArray workspaceScreens, int[] outIndexScreenXY, int[] outNewScreenXY) {
        boolean areaAvailable = false;
        // The special path is skipped when the only-app-in-drawer feature is on and the launcher
        // is in standard mode, and it applies only to packages in the should-place list.
        if (info instanceof AppInfo && !(AppFeatureUtils.INSTANCE.isOnlyPlaceAPPInDrawer()
                && LauncherModeManager.getInstance().isStandardMode())
                && PlacePackagesInEmptyGridHelper.getInstance()
                .getShouldPlacePackages().contains(info.getTargetPackage())) {
            LogUtils.d("FindSpaceHelper",
                    "finding special empty grid for: " + info.getTargetPackage());
            // -1000 marks a package with no screen config; it also stays so when the config map is
            // null, and then no search runs and the method returns false.
            int spIndex = -1000;
            Map<String, Integer> targetAppsSetting =
                    PlacePackagesInEmptyGridHelper.getInstance().getAppScreenConfig();
            if (targetAppsSetting != null) {
                spIndex = targetAppsSetting.getOrDefault(info.getTargetPackage(), -1000);
            }
            int[] outCoord = new int[]{
                    -1, -1
            };
            // A null screen list gives 0, so the -1 loop below runs no times.
            int maxScreen = workspaceScreens == null ? 0 : workspaceScreens.size();
            LongSparseArray<ArrayList<ItemInfo>> itemsOnScreen = new LongSparseArray<>();
            // Builds, under the BgDataModel lock, a per-screenId list of items whose container is
            // the desktop; other containers are ignored, and a screen without desktop items gets
            // no entry, which the search helpers read as null and treat as an empty grid.
            synchronized (dataModel) {
                for (ItemInfo itemInfo : dataModel.itemsIdMap) {
                    if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                        ArrayList<ItemInfo> items = itemsOnScreen.get(itemInfo.screenId);
                        if (items == null) {
                            items = new ArrayList<>();
                            itemsOnScreen.put(itemInfo.screenId, items);
                        }
                        items.add(itemInfo);
                    }
                }
            }
            if (spIndex != -1000) {
                // -1 tries keys 0, 1, ... maxScreen-1 in order, and the loop value i is used both
                // as the itemsOnScreen key and as the screen value written to slot 0. It stops at
                // the first screen that fits in both orientations, or at the first that fits at
                // all when rotation switching is off.
                if (spIndex == -1) {
                    for (int i = 0; i < maxScreen; i++) {
                        areaAvailable = findNextAvailableIconSpaceInScreen(app, itemsOnScreen.get(
                                i), outCoord, info.getSpanX(), info.getSpanY());
                        if (areaAvailable) {
                            outIndexScreenXY[0] = i;
                            outIndexScreenXY[1] = outCoord[0];
                            outIndexScreenXY[2] = outCoord[1];
                            if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()
                                    || findNextAvailableIconSpaceInOtherOrientation(app, itemsOnScreen.get(i),
                                    outNewScreenXY, info.getSpanX(), info.getSpanY())) {
                                break;
                            }
                            if (LogUtils.isLoggableDebug()) {
                                ConfigLogUtils.a(i, "findCoordsForSpecialItemInfo: current orientation OK but other orientation FAILED for screen index=",
                                        "FindSpaceHelper");
                            }
                            // A screen that fits only the current orientation is rejected and the
                            // loop goes on, so if every screen is rejected the outputs end at -1
                            // and areaAvailable is false.
                            outIndexScreenXY[0] = -1;
                            outIndexScreenXY[1] = -1;
                            outIndexScreenXY[2] = -1;
                            areaAvailable = false;
                        }
                    }
                } else if (spIndex <= maxScreen) {
                    areaAvailable = findNextAvailableIconSpaceInScreen(app, itemsOnScreen.get(spIndex),
                            outCoord, info.getSpanX(), info.getSpanY());
                    if (areaAvailable) {
                        outIndexScreenXY[0] = spIndex;
                        outIndexScreenXY[1] = outCoord[0];
                        outIndexScreenXY[2] = outCoord[1];
                        // With rotation switching on, the configured screen must also fit in the
                        // other orientation; there is no fallback to other screens, so a mismatch
                        // resets the outputs and the method returns false.
                        if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                            if (!findNextAvailableIconSpaceInOtherOrientation(app, itemsOnScreen.get(spIndex),
                                    outNewScreenXY, info.getSpanX(), info.getSpanY())) {
                                ConfigLogUtils.a(spIndex,
                                        "findCoordsForSpecialItemInfo: current orientation OK but other orientation FAILED for screen index=",
                                        "FindSpaceHelper");
                                outIndexScreenXY[0] = -1;
                                outIndexScreenXY[1] = -1;
                                outIndexScreenXY[2] = -1;
                                areaAvailable = false;
                            } else {
                                LogUtils.d("FindSpaceHelper",
                                        "findCoordsForSpecialItemInfo: found valid position for both orientations, screen index="
                                        + spIndex + ", current coords=[" + outIndexScreenXY[0] + "," + outIndexScreenXY[1]
                                        + "," + outIndexScreenXY[2] + "], other coords=[" + outNewScreenXY[0] + ","
                                        + outNewScreenXY[1] + "]");
                            }
                        }
                    }
                }
            }
        }
        if (areaAvailable) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("FindSpaceHelper", String.format(
                        "found special for place app into first empty place: [%d %d %d]",
                        outIndexScreenXY[0], outIndexScreenXY[1], outIndexScreenXY[2]));
            }
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("FindSpaceHelper",
                        "findCoordsForSpecialItemInfo: cannot find valid position (including other orientation check) for: "
                        + info.getTargetPackage());
            }
        }
        return areaAvailable;
    }

    /**
     * Asks the live CellLayout for its first empty cell and copies it to outCoord only when both
     * coordinates are non-negative; a null or negative answer returns false and leaves outCoord
     * untouched.
     */
    private static boolean findFirstEmptyCell(OplusCellLayout screen, int[] outCoord) {
        int[] outXY = ((CellLayout)screen).findFirstEmptyCell(false);
        if (outXY != null && outXY[0] >= 0 && outXY[1] >= 0) {
            outCoord[0] = outXY[0];
            outCoord[1] = outXY[1];
            return true;
        }
        return false;
    }

    /**
     * Searches from the end of the screen for a vacant spanX by spanY block. The grid size comes
     * from getNumColumnsAndRows, so with rotation switching and fromUser it uses the horizontal
     * counts; a null items list means an empty grid.
     */
    public static boolean findLastAvailableIconSpaceInScreen(LauncherAppState app,
            ArrayList<ItemInfo> items, int[] outCoord, int spanX, int spanY, boolean fromUser) {
        int[] xyCount = new int[2];
        getNumColumnsAndRows(app, fromUser, xyCount);
        GridOccupancy occupied = new GridOccupancy(xyCount[0], xyCount[1]);
        if (items != null) {
            for (ItemInfo item : items) {
                occupied.markCells(item, true);
            }
        }
        return occupied.findLastVacantCell(outCoord, spanX, spanY);
    }

    /**
     * Public form that always passes fromUser false, so the other-orientation grid is the
     * device-profile grid with columns and rows swapped.
     */
    public static boolean findNextAvailableIconSpaceInOtherOrientation(
            LauncherAppState app, ArrayList<ItemInfo> items, int[] outCoord, int spanX, int spanY) {
        return findNextAvailableIconSpaceInOtherOrientation(
                app, items, outCoord, spanX, spanY, false);
    }

    /**
     * Front-to-back search on the device-profile grid; with no device profile the grid is 0 by 0.
     * Items are marked at their own cellX/cellY, so any conversion to the horizontal layout must
     * happen before the list is passed in, as findSpaceForItem does.
     */
    public static boolean findNextAvailableIconSpaceInScreen(LauncherAppState app, ArrayList<ItemInfo> items, int[] outCoord,
                                                             int spanX, int spanY) {
        InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
        GridOccupancy occupied = new GridOccupancy(
                (idp != null) ? idp.getNumColumns() : 0,
                (idp != null) ? idp.getNumRows() : 0);
        if (items != null) {
            for (ItemInfo item : items) {
                occupied.markCells(item, true);
            }
        }
        return occupied.findVacantCell(outCoord, spanX, spanY);
    }

    /**
     * Same marking as findNextAvailableIconSpaceInScreen, but the vacant cell is searched for
     * backwards.
     */
    public static boolean findNextAvailableIconSpaceInScreenBackwards(
            LauncherAppState app, ArrayList<ItemInfo> items, int[] outCoord, int spanX, int spanY) {
        InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
        GridOccupancy occupied = new GridOccupancy(idp.getNumColumns(), idp.getNumRows());
        if (items != null) {
            for (ItemInfo item : items) {
                occupied.markCells(item, true);
            }
        }
        return occupied.findVacantCellBackwards(outCoord, spanX, spanY);
    }

    /**
     * Tries each screen in itemsOnScreen in key order and returns (true, screenId) for the first
     * with a vacant span, with outCoord holding the cell, or (false, -1) when none fits.
     * LongSparseArray keeps keys sorted ascending, so the order is by screen id, not by workspace
     * position, and screens absent from the map are never tried. Example: keys {1, 3}, screen 1
     * full, screen 3 with room, returns (true, 3).
     */
    public static Pair<Boolean, Integer> findNextAvailableSpaceByScreenOrder(LauncherAppState app,
                                                                             LongSparseArray<ArrayList<ItemInfo>> itemsOnScreen,
                                                                             int[] outCoord, int spanX, int spanY) {
        InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
        GridOccupancy occupied = new GridOccupancy(idp.getNumColumns(), idp.getNumRows());
        int maxScreen = itemsOnScreen.size();
        for(int i = 0; i < maxScreen; i++) {
            // One grid is reused for all screens, so it must be cleared before the next screen's
            // items are marked.
            occupied.clear();
            ArrayList<ItemInfo> items = itemsOnScreen.get(itemsOnScreen.keyAt(i));
            if (items != null) {
                for (ItemInfo item : items) {
                    occupied.markCells(item, true);
                }
                boolean iFound = occupied.findVacantCell(outCoord, spanX, spanY);
                LogUtils.d(TAG, "findNextAvailableSpaceByScreenOrder,isFound:" + iFound +",screenId:" + itemsOnScreen.keyAt(i));
                if (iFound) {
                    // The long screen id is narrowed to int, matching the int screen ids used by
                    // the callers.
                    return new Pair<Boolean, Integer>(true, (int)itemsOnScreen.keyAt(i));
                }
            }
        }
        return new Pair<Boolean, Integer>(false, -1);
    }

    /**
     * Marks the screen's items and delegates to GridOccupancy.findPreferVacantVDFCell with the
     * preferred cell perferCellX/perferCellY; a null items list means an empty grid.
     */
    public static boolean findPerferVailableCell(LauncherAppState app, ArrayList<ItemInfo> items, int[] outCoord, int spanX, int spanY,
                                                 int perferCellX, int perferCellY) {
        InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
        GridOccupancy occupied = new GridOccupancy(idp.getNumColumns(), idp.getNumRows());
        if (items != null) {
            for (ItemInfo item : items) {
                occupied.markCells(item, true);
            }
        }
        return occupied.findPreferVacantVDFCell(outCoord, spanX, spanY, perferCellX, perferCellY);
    }

    /**
     * Convenience overload that ends up with fromUser false and removeFromList true.
     */
    public static List<ItemInfo> findSpaceForItems(LauncherAppState app, BgDataModel dataModel,
                                                   ModelWriter modelWriter, IntArray workspaceScreens, IntArray newScreens,
                                                   List<ItemInfo> items, boolean advance, List<ItemInfo> noPlaceList,
                                                   int preferFindScreenIndex) {
        return findSpaceForItems(app, dataModel, modelWriter, workspaceScreens, newScreens,
                items, advance, noPlaceList, preferFindScreenIndex, false);
    }

    /**
     * Uses preferFindScreenIndex -1, which matches none of the prefer-screen branches in
     * findSpaceForItem, so apart from per-app preferences placement falls through to the
     * last-screen and new-screen steps.
     */
    public static List<ItemInfo> findSpaceForNoPositionItems(final LauncherAppState app, BgDataModel dataModel,
                                                             ModelWriter modelWriter, IntArray workspaceScreens, IntArray newScreens,
                                                             List<ItemInfo> items, List<ItemInfo> noPlaceList) {
        return findSpaceForNoPositionItems(app, dataModel, modelWriter, workspaceScreens, newScreens,
                items, noPlaceList, -1);
    }

    /**
     * Writes [columns, rows] into xyCount from the device profile, or [0, 0] when app or its
     * profile is null. Only when rotation switching is supported and fromUser is true are they
     * replaced by ScreenRotationHelper's horizontal counts.
     */
    private static void getNumColumnsAndRows(LauncherAppState app, boolean fromUser, int[] xyCount) {
        InvariantDeviceProfile idp = (app != null) ? app.getInvariantDeviceProfile() : null;
        int numColumns = (idp != null) ? idp.getNumColumns() : 0;
        int numRows = (idp != null) ? idp.getNumRows() : 0;
        final boolean supportRotation = ScreenRotationHelper.isSupportSwitchLayoutWhenRotation();
        if (supportRotation && fromUser) {
            kotlin.Pair<Integer, Integer> pair = ScreenRotationHelper.getInstance()
                    .useHorizontalCountXYLoadItemsIfNeeded(new kotlin.Pair<>(numColumns, numRows));
            numColumns = pair.getFirst();
            numRows = pair.getSecond();
        }
        xyCount[0] = numColumns;
        xyCount[1] = numRows;
    }

    /**
     * Returns a GridOccupancy with the desktop items of the screen at screenIndex marked, on the
     * model executor thread only. While ScreenRotationHelper is in its horizontal loading phase,
     * the horizontal grid and horizontal item positions are used. A null screen list or an
     * out-of-range index returns the empty grid, and items whose position does not fit the grid
     * are logged and left unmarked, so only in-bounds positions are marked.
     */
    public static GridOccupancy getOccupancyForSpecialScreen(final LauncherAppState app, BgDataModel dataModel,
                                                             IntArray workspaceScreens, int screenIndex) {
        assertWorkerThread();
        InvariantDeviceProfile idp = (app != null) ? app.getInvariantDeviceProfile() : null;
        int numColumns = (idp != null) ? idp.getNumColumns() : 0;
        int numRows = (idp != null) ? idp.getNumRows() : 0;

        // Here the horizontal grid is chosen by the loading phase, not by a fromUser flag as
        // elsewhere.
        boolean isInHorizontalMode = ScreenRotationHelper.getInstance().isInHorizontalDataLoadingPhase();
        if (isInHorizontalMode) {
            // When loading data in horizontal mode, use the horizontal grid size
            kotlin.Pair<Integer, Integer> pair = ScreenRotationHelper.getInstance()
                    .useHorizontalCountXYLoadItemsIfNeeded(new kotlin.Pair<>(numColumns, numRows));
            // A null pair keeps the device-profile counts.
            if (pair != null) {
                numColumns = pair.getFirst();
                numRows = pair.getSecond();
            }
        }

        GridOccupancy occupied = new GridOccupancy(numColumns, numRows);
        if (workspaceScreens == null) {
            return occupied;
        }
        int maxScreen = workspaceScreens.size();
        // screenIndex is a position in workspaceScreens; it is mapped to a screen id just below.
        if (screenIndex < 0 || screenIndex >= maxScreen) {
            return occupied;
        }
        int specialScreenId = workspaceScreens.get(screenIndex);

        // Scans the whole itemsIdMap under the model lock, keeping only desktop items on that one
        // screen id.
        synchronized (dataModel) {
            for (ItemInfo item : dataModel.itemsIdMap) {
                if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP &&
                        item.screenId == specialScreenId) {
                    ItemInfo convertedItem = item;
                    // In the horizontal phase each item is swapped for its horizontal-layout copy;
                    // a null copy is skipped.
                    if (isInHorizontalMode) {
                        convertedItem = ScreenRotationHelper.getInstance()
                                .useHorizontalScreenItemInfoLoadNoPositionItem(item);
                    }

                    if (convertedItem != null) {
                        // Example: with 4 columns, cellX 3 and spanX 2 give 3+2=5 > 4, so the item
                        // is rejected.
                        boolean cellXValid = convertedItem.getCellX() >= 0 && convertedItem.getCellX() < numColumns
                                && (convertedItem.getCellX() + convertedItem.getSpanX()) <= numColumns;
                        boolean cellYValid = convertedItem.getCellY() >= 0 && convertedItem.getCellY() < numRows
                                && (convertedItem.getCellY() + convertedItem.getSpanY()) <= numRows;
                        if (cellXValid && cellYValid) {
                            occupied.markCells(convertedItem, true);
                        } else {
                            LogUtils.w(TAG, "Invalid item position after conversion: " + convertedItem +
                                    ", grid size: [" + numColumns + ", " + numRows + "]");
                        }
                    }
                }
            }
        }
        return occupied;
    }

    /**
     * Casts the workspace child at index screenPosition to OplusCellLayout and asks it for a first
     * empty cell; returns whether one was found, and only then places the app.
     */
    private static boolean placePackageOnSpecificScreen(Launcher launcher, List<AppInfo> emptyList,
            AppInfo packageAppInfo, int screenPosition) {
        OplusCellLayout screen =
                (OplusCellLayout)launcher.getWorkspace().getChildAt(screenPosition);
        int[] emptyCell = new int[]{-1, -1};
        boolean findFirstEmptyCell = findFirstEmptyCell(screen, emptyCell);
        if (findFirstEmptyCell) {
            LogUtils.d(TAG, "placeTargetAppOnFirstScreenIfNeeded: Cell: ["
                    + emptyCell[0] + ", " + emptyCell[1] + "], screen = " + screenPosition);
            ArrayList<Pair<ItemInfo, Object>> list = new ArrayList<>();
            list.add(Pair.create(packageAppInfo, null));
            // Only the app and the screen position go to the model; the cell found above is used
            // just for logging.
            launcher.getModel().addAndBindAddedWorkspaceItems(list, screenPosition);
            // Removing the app from emptyList keeps callers from placing it again.
            emptyList.remove(packageAppInfo);
        }
        return findFirstEmptyCell;
    }

    /**
     * 强制将特定包名的APP放置在指定的screen上
     * @param launcher  要设置的 Launcher
     * @param emptyList APP 信息列表
     */
    public static void placeTargetAppsOnScreenIfNeeded(Launcher launcher, List<AppInfo> emptyList) {
        // Forces the first app in emptyList whose package is in the should-place list onto its
        // configured screen: -1 means the first workspace child with an empty cell, 0 to
        // childCount-1 a specific child. Nothing happens for an empty should-place list, no
        // matching app, a missing config (-1000) or an out-of-range value.
        ArrayList<String> shouldPlacePackages =
                PlacePackagesInEmptyGridHelper.getInstance().getShouldPlacePackages();
        if (shouldPlacePackages.size() == 0) {
            return;
        }
        AppInfo packageAppInfo = null;
        // Only the first match is kept; other listed apps in emptyList are not placed in this
        // call.
        for (AppInfo appInfo : emptyList) {
            // 比较包名
            if (appInfo.componentName != null
                    && shouldPlacePackages.contains(appInfo.componentName.getPackageName())) {
                packageAppInfo = appInfo;
                break;
            }
        }

        if (packageAppInfo != null) {
            int tarSt = -1000;
            Map<String, Integer> targetAppsSetting =
                    PlacePackagesInEmptyGridHelper.getInstance().getAppScreenConfig();
            if (targetAppsSetting != null) {
                tarSt = targetAppsSetting.getOrDefault(packageAppInfo.getTargetPackage(), -1000);
            }
            if (tarSt == -1000) {
                LogUtils.i(TAG, "configScreen value is not right.");
                return;
            }
            // With a null launcher the count is 0, so only -1 passes the range check, and its loop
            // then runs no times.
            int screenCount = launcher != null ? launcher.getWorkspace().getChildCount() : 0;
            // The accepted range is -1 through screenCount - 1, inclusive.
            if (tarSt >= screenCount || tarSt < -1) {
                DisplayDensityLogger.a(tarSt, "configScreen does not exist: ", "FindSpaceHelper");
                return;
            }
            // -1 walks workspace children from index 0 and stops at the first one where the app
            // was placed.
            if (tarSt == -1) {
                for (int i = 0; i < screenCount; i++) {
                    if (placePackageOnSpecificScreen(launcher,
                            emptyList, packageAppInfo, i)) {
                        break;
                    }
                }
            } else {
                if (launcher == null) {
                    return;
                }
                placePackageOnSpecificScreen(launcher, emptyList, packageAppInfo, tarSt);
            }
        }
    }

    /**
     * Checks that a spanX by spanY block also fits in the other orientation. The grid is the
     * current counts swapped, so 4 columns by 6 rows becomes 6 by 4, and each item is marked at
     * its anotherCellX/anotherCellY. Items whose other position is negative or would spill past
     * the grid are skipped and so block no cells. outCoord gets the vacant cell; when rotation
     * switching is off it is left unchanged.
     */
    private static boolean findNextAvailableIconSpaceInOtherOrientation(
            LauncherAppState app, ArrayList<ItemInfo> items, int[] outCoord, int spanX, int spanY, boolean fromUser) {
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            // When rotate is not supported, the result of the opposite orientation return true
            return true;
        }
        int[] xyCount = new int[2];
        getNumColumnsAndRows(app, fromUser, xyCount);
        GridOccupancy occupied = new GridOccupancy(xyCount[1], xyCount[0]);
        occupied.clear();
        if (items != null) {
            for (ItemInfo item : items) {
                if (item == null) {
                    continue;
                }
                int anotherCellX = item.getAnotherCellX();
                int anotherCellY = item.getAnotherCellY();
                if (anotherCellX >= 0 && anotherCellY >= 0
                        && anotherCellX + item.getSpanX() <= occupied.getCountX()
                        && anotherCellY + item.getSpanY() <= occupied.getCountY()) {
                    occupied.markCells(anotherCellX, anotherCellY, item.getSpanX(), item.getSpanY(), true);
                }
            }
        }
        return occupied.findVacantCell(outCoord, spanX, spanY);
    }

    /**
     * Always passes removeFromList true; the shouldAdd argument becomes fromUser, which selects
     * horizontal grid counts and item positions when rotation switching is supported.
     */
    public static List<ItemInfo> findSpaceForItems(LauncherAppState app, BgDataModel dataModel,
                                                   ModelWriter modelWriter, IntArray workspaceScreens, IntArray newScreens,
                                                   List<ItemInfo> items, boolean advance, List<ItemInfo> noPlaceList,
                                                   int preferFindScreenIndex, boolean shouldAdd) {
        return findSpaceForItems(app, dataModel, modelWriter, workspaceScreens, newScreens,
                items, advance, noPlaceList, preferFindScreenIndex, true, shouldAdd);
    }

    /**
     * Places all items with advance true, so placed items are removed from the list, and with
     * fromUser true; the elapsed wall-clock time is logged.
     */
    public static List<ItemInfo> findSpaceForNoPositionItems(LauncherAppState app,
                                                             BgDataModel dataModel, ModelWriter modelWriter, IntArray workspaceScreens, IntArray newScreens,
                                                             List<ItemInfo> items, List<ItemInfo> noPlaceList, int preferFindScreenIndex) {
        long startTime = System.currentTimeMillis();
        List<ItemInfo> result = findSpaceForItems(app, dataModel, modelWriter, workspaceScreens,
                newScreens, items, true, noPlaceList, preferFindScreenIndex, true, true);
        long costTime = System.currentTimeMillis() - startTime;
        Log.d(TAG, "findSpaceForNoPositionItems: cost: " + costTime);
        return result;
    }

    /**
     * Main placement loop. workspaceScreens, newScreens and noPlaceList are outputs: they are
     * cleared and then filled with the model's screens plus any created, the new screen ids, and
     * the items actually placed. With advance true each placed item is removed from items, so the
     * returned list holds those still without a position. Failed items stay in items and are only
     * counted; a caller passing null for an output gets a local list and never sees its contents.
     */
    private static List<ItemInfo> findSpaceForItems(LauncherAppState app, BgDataModel dataModel,
                                                    ModelWriter modelWriter, IntArray workspaceScreens, IntArray newScreens,
                                                    List<ItemInfo> items, boolean advance, List<ItemInfo> noPlaceList,
                                                    int preferFindScreenIndex, boolean removeFromList,
                                                    final boolean fromUser) {
        assertWorkerThread();
        long startTime = System.currentTimeMillis();

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "findSpaceForItems START: size=" + items.size() +
                    ", preferScreenIndex=" + preferFindScreenIndex +
                    ", supportRotation=" + ScreenRotationHelper.isSupportSwitchLayoutWhenRotation());
        }

        // An empty input returns the same list before any output array is cleared.
        if (items.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "findSpaceForItems: empty list");
            }
            return items;
        }

        if (workspaceScreens == null) {
            workspaceScreens = new IntArray();
        }
        workspaceScreens.clear();
        // The caller's contents are dropped and the list starts from the model's screen list;
        // findSpaceForItem may append newly created screen ids, which later items in the same
        // batch then see.
        workspaceScreens.addAll(dataModel.mBgDataModelHelper.workspaceScreens);

        if (newScreens == null) {
            newScreens = new IntArray();
        }
        newScreens.clear();

        if (noPlaceList == null) {
            noPlaceList = new ArrayList<>();
        }
        noPlaceList.clear();

        Context context = app.getContext();
        ContentResolver cr = context.getContentResolver();
        ModelWriter modelWriterLocal = modelWriter;
        int failCount = 0;
        int successCount = 0;
        int totalCount = 0;

        Iterator<ItemInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            totalCount++;
            ItemInfo item = iterator.next();
            // outIndexScreenXY holds the other-orientation cell (x, y) and outNewScreenXY holds
            // [screenId, x, y] for the current orientation; both start at -1 so an untouched slot
            // reads as failure.
            int[] outIndexScreenXY = new int[]{-1, -1};
            int[] outNewScreenXY = new int[]{-1, -1, -1};

            // The arguments are crossed: the callee's outIndexScreenXY parameter receives the
            // three-element array and its outNewScreenXY parameter the two-element one, matching
            // the [screen, x, y] and [x, y] layouts it writes.
            boolean specialSolveFound =
                    findCoordsForSpecialItemInfo(app, dataModel, item, workspaceScreens,
                            outNewScreenXY, outIndexScreenXY);
            if (!specialSolveFound) {
                // Otherwise a new [screenId, x, y] array replaces outNewScreenXY, from
                // NoBadgeShortcutHelper for the shortcut items it recognises or from
                // findSpaceForItem for everything else, with outIndexScreenXY passed in to be
                // filled.
                if (NoBadgeShortcutHelper.INSTANCE.isHeytapMarketShortcutItem(item, dataModel)) {
                    outNewScreenXY = NoBadgeShortcutHelper.INSTANCE
                            .findSpaceForHeytapMarketItem(app, dataModel,
                                    workspaceScreens, newScreens, item,
                                    preferFindScreenIndex, outIndexScreenXY);
                } else {
                    outNewScreenXY = findSpaceForItem(app, dataModel, workspaceScreens, newScreens,
                            item, preferFindScreenIndex, fromUser, outIndexScreenXY);
                }
            }

            // A placement counts only if the screen and both current cells are non-negative and,
            // with rotation switching on, both other-orientation cells too. Example: [5, 2, -1]
            // fails even though a screen id was chosen.
            boolean currentOrientationFailed = (outNewScreenXY[0] < 0
                    || outNewScreenXY[1] < 0 || outNewScreenXY[2] < 0);
            boolean otherOrientationFailed = ScreenRotationHelper
                    .isSupportSwitchLayoutWhenRotation()
                    && (outIndexScreenXY[0] < 0 || outIndexScreenXY[1] < 0);

            if (currentOrientationFailed || otherOrientationFailed) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "Cannot find space for item: " + item
                            + ", will be added to mNoPositionList");
                }
                failCount++;
                // continue skips the iterator removal below, so a failed item stays in items.
                continue;
            }

            // On the first OOBE load that is not an OTA update, the item may go into a folder
            // instead; if so the first-load preference is cleared, the found cell is not used, and
            // the item is neither added to noPlaceList nor removed from items.
            if (LauncherModeManager.isOtaVersionUpdate() == false
                    && LauncherSharedPrefs.isFirstOobeLoadLauncherData(context)) {
                boolean addToGoogleFolder =
                        DefaultWorkspaceHelper.placeGoogleAppInGoogleFolderIfNeeded(dataModel, item, context);

                if (addToGoogleFolder) {
                    LauncherSharedPrefs.setFirstOobeLoadLauncherData(context, false);
                    LogUtils.i(TAG, "add google app in googleFolder item = " + item);
                    continue;
                }
            }

            // Raw AppInfo or PromiseAppInfo entries are turned into a WorkspaceItemInfo before
            // saving; shortcut, folder, widget and card infos pass through unchanged.
            if (!(item instanceof WorkspaceItemInfo) && !(item instanceof FolderInfo)
                    && !(item instanceof LauncherAppWidgetInfo)
                    && !(item instanceof LauncherCardInfo)) {
                if (item instanceof AppInfo || item instanceof PromiseAppInfo) {
                    WorkspaceItemInfo workspaceItem = ((AppInfo) item).makeWorkspaceItem(context);
                    if (item instanceof PromiseAppInfo) {
                        // For a pending install the icon path is copied; expansion-download
                        // packages reuse the PromiseAppInfo bitmap, others load the icon from that
                        // path, and a null load keeps whatever bitmap makeWorkspaceItem set.
                        workspaceItem.mIconPath = item.mIconPath;
                        if (DownloadAppsManager.getInstance(context)
                                .isOplusExpansionsDownloadType(item.getTargetPackage())) {
                            workspaceItem.bitmap = ((PromiseAppInfo) item).bitmap;
                        } else {
                            Bitmap bitmap = DownloadAppUtils.loadIconFromIconPath(context, item.mIconPath, true);
                            if (bitmap != null) {
                                workspaceItem.bitmap = BitmapInfo.fromBitmap(bitmap);
                            } else {
                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d("InstallApp", TAG, "load icon null!");
                                }
                            }
                        }
                    }
                    item = workspaceItem;
                } else {
                    // Any other type aborts the whole batch: items added to the model in earlier
                    // iterations stay there, but the writer call after the loop does not run.
                    throw new RuntimeException("Unexpected info type: " + item);
                }
            }

            // The cells are applied to the converted item. With rotation switching the
            // other-orientation cell is stored as anotherCellX/Y, and for fromUser the current
            // result is also recorded as the horizontal position and the other one as the vertical
            // position, matching the horizontal grid counts used in that mode.
            item.setCellXY(outNewScreenXY[1], outNewScreenXY[2]);
            if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                item.setAnotherCellXY(outIndexScreenXY[0], outIndexScreenXY[1]);
                if (fromUser) {
                    item.setHorizontalCellX(outNewScreenXY[1]);
                    item.setHorizontalCellY(outNewScreenXY[2]);
                    item.setVerticalCellX(outIndexScreenXY[0]);
                    item.setVerticalCellY(outIndexScreenXY[1]);
                }
            }
            item.screenId = outNewScreenXY[0];
            item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
            // A fresh id comes from the launcher settings provider before the item enters the
            // model, replacing any id the item already had.
            item.id = LauncherSettings.Settings.call(cr, "generate_new_item_id").getInt("value");
            dataModel.addItem(context, item, true);
            // noPlaceList collects the successfully placed items; it is the list handed to the
            // writer below.
            noPlaceList.add(item);
            successCount++;
            AppIconShortcutStatisticsManager.getInstance().statsUploadShortcutOrWidgetAdd(item);

            // With advance false, placed items also remain in items, so the returned list is the
            // full input.
            if (advance) {
                iterator.remove();
            }
        }

        // Persistence happens once for the whole batch and only through an OplusModelWriter, with
        // removeFromList forwarded; with any other writer this method makes no writer call.
        if (GenericUtils.isInstanceof(modelWriterLocal, OplusModelWriter.class)) {
            ((OplusModelWriter) modelWriterLocal).addItems(context, noPlaceList, removeFromList);
        }

        long costTime = System.currentTimeMillis() - startTime;
        // Measured after removals, so with advance true this is the number left without a
        // position: failures plus folder placements.
        int originalSize = items.size();

        if (LogUtils.isLoggableInfo()) {
            int[] xyCount = new int[2];
            getNumColumnsAndRows(app, fromUser, xyCount);
            StringBuilder stats = new StringBuilder();
            stats.append("findSpaceForItems: total=").append(totalCount)
                    .append(", success=").append(successCount)
                    .append(", failed=").append(failCount)
                    .append(", remaining=").append(originalSize)
                    .append(", columns-rows:").append(Arrays.toString(xyCount))
                    .append(", costTime=").append(costTime).append("ms");
            LogUtils.i(TAG, stats.toString());
        }

        return items;
    }

    /**
     * Chooses a screen and cell for one item through a series of steps: customizer preferred cell,
     * per-package compatible position, the caller's preferred screen index, a new screen when that
     * index equals the screen count, screen-order search, the last screen, and finally a scan of
     * all screens at the page limit or a new screen. Returns [screenId, x, y], all -1 on failure,
     * and writes the other-orientation cell into outIndexXY. Screens created here are appended to
     * workspaceScreens and newScreens.
     */
    private static int[] findSpaceForItem(LauncherAppState app, BgDataModel dataModel,
                                          IntArray workspaceScreens, IntArray newScreens, ItemInfo item,
                                          int preferFindScreenIndex, boolean fromUser, int[] outIndexXY) {
        assertWorkerThread();
        // Unlike findCoordsForSpecialItemInfo, with rotation switching and fromUser each item is
        // replaced by its horizontal-layout copy so the grid checks use those cells; a null copy
        // is dropped, but its screen entry is still created.
        LongSparseArray<ArrayList<ItemInfo>> itemsOnScreen = new LongSparseArray<>();
        synchronized (dataModel) {
            for (ItemInfo itemInfo : dataModel.itemsIdMap) {
                if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    ArrayList<ItemInfo> items = itemsOnScreen.get(itemInfo.screenId);
                    if (items == null) {
                        items = new ArrayList<>();
                        itemsOnScreen.put(itemInfo.screenId, items);
                    }
                    if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()
                            && fromUser) {
                        ItemInfo convertedItem = ScreenRotationHelper.getInstance()
                                .useHorizontalScreenItemInfoLoadNoPositionItem(itemInfo);
                        if (convertedItem != null) {
                            items.add(convertedItem);
                        }
                    } else {
                        items.add(itemInfo);
                    }
                }
            }
        }

        // Only the cell is kept here; the screen is tracked separately in getScreen.
        int[] outNewScreenXY = new int[2];
        if (outIndexXY != null) {
            outIndexXY[0] = -1;
            outIndexXY[1] = -1;
        }

        int maxScreen = workspaceScreens.size();
        // itemsOnScreen has entries only for screens holding desktop items, so an empty screen
        // also makes the counts differ; the message is diagnostic only.
        if (LogUtils.isLoggableDebug() && itemsOnScreen.size() != maxScreen) {
            LogUtils.d(TAG,
                    "screen count error! count = " + maxScreen + ", itemSize = "
                    + itemsOnScreen.size()
                    + ", workspaceScreens: " + workspaceScreens.toConcatString()
                    + ", screenItems: " + itemsOnScreen.toString());
        }
        boolean findPosition = false;
        int getScreen = 0;
        int spanX = item.getSpanX();
        int spanY = item.getSpanY();

        // This customizer step and the SpecialAppCompatHelper and preferFindScreenIndex steps
        // after it are not gated on findPosition, so whichever of them runs last decides getScreen
        // and findPosition; only the later steps check !findPosition first.
        Customizer customizer = DefaultWorkspaceHelper.getCustomizer();
        if (customizer instanceof GeneralCustomizer) {
            if (AppFeatureUtils.INSTANCE.getPlaceAppsInSpecificGrid().size() > 0) {
                if (VersionInfo.isGoogleRsa3()) {
                    int[] prefer = ((GeneralCustomizer)customizer).getPreferredPosition(item);
                    if (prefer != null && prefer.length > 0) {
                        // prefer holds [screen index, cellX, cellY]; the index is mapped to a
                        // screen id through workspaceScreens, and getScreen is set even when no
                        // cell was found.
                        int preferScreenIndex = workspaceScreens.get(prefer[0]);
                        findPosition = findPerferVailableCell(app,
                                itemsOnScreen.get(preferScreenIndex),
                                outNewScreenXY, spanX, spanY, prefer[1], prefer[2]);
                        DebugLog2.a("ale isGoogleRsa3 special app ", "FindSpaceHelper", findPosition);
                        if (findPosition && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                            boolean otherOrientationFound = findNextAvailableIconSpaceInOtherOrientation(app,
                                    itemsOnScreen.get(preferScreenIndex), outIndexXY, spanX, spanY);
                            if (!otherOrientationFound) {
                                LogUtils.d(TAG, "findSpaceForItem: ale isGoogleRsa3 special app, current orientation OK but other orientation FAILED");
                                findPosition = false;
                            }
                        }
                        getScreen = preferScreenIndex;
                    }
                } else {
                    // Otherwise the first workspace screen is searched from the back.
                    getScreen = workspaceScreens.get(0);
                    findPosition = findNextAvailableIconSpaceInScreenBackwards(app,
                            itemsOnScreen.get(getScreen), outNewScreenXY, spanX, spanY);
                    DebugLog2.a("ale special app ", "FindSpaceHelper", findPosition);
                    if (findPosition && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                        boolean otherOrientationFound = findNextAvailableIconSpaceInOtherOrientation(app,
                                itemsOnScreen.get(getScreen), outIndexXY, spanX, spanY);
                        if (!otherOrientationFound) {
                            LogUtils.d(TAG, "findSpaceForItem: ale special app, current orientation OK but other orientation FAILED");
                            findPosition = false;
                        }
                    }
                }
            }
        }
        // The Triple is (screen index, preferred cellX, preferred cellY); indexes at or beyond the
        // screen count are ignored.
        Triple<Integer, Integer, Integer> preferredPosition = SpecialAppCompatHelper.getInstance()
                .getPreferredPosition(item.getTargetPackage());
        if (preferredPosition != null && preferredPosition.getFirst() < maxScreen) {
            getScreen = workspaceScreens.get(preferredPosition.getFirst());
            findPosition = findPerferVailableCell(app,
                    itemsOnScreen.get(getScreen),
                    outNewScreenXY, spanX, spanY, preferredPosition.getSecond(), preferredPosition.getThird());
            DebugLog2.a("found special app ", "FindSpaceHelper", findPosition);
            if (findPosition && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                boolean otherOrientationFound = findNextAvailableIconSpaceInOtherOrientation(app,
                        itemsOnScreen.get(getScreen), outIndexXY, spanX, spanY);
                if (!otherOrientationFound) {
                    LogUtils.d(TAG, "findSpaceForItem: special app, current orientation OK but other orientation FAILED");
                    findPosition = false;
                }
            }
        }

        // With the preferSecondScreen feature the search direction follows
        // findAvailableIconSpaceInScreen and fromUser is forwarded; without it the screen is
        // searched from the front on the device-profile grid.
        if (preferFindScreenIndex >= 0 && preferFindScreenIndex < maxScreen) {
            getScreen = workspaceScreens.get(preferFindScreenIndex);
            if (AppFeatureUtils.INSTANCE.getPreferSecondScreen()) {
                findPosition = findAvailableIconSpaceInScreen(app, itemsOnScreen.get(getScreen),
                        outNewScreenXY, spanX, spanY, fromUser);
            } else {
                findPosition = findNextAvailableIconSpaceInScreen(app,
                        itemsOnScreen.get(getScreen), outNewScreenXY, spanX, spanY);
            }
            LogFormatter2.a("findSpaceForItem, use preferFindScreenIndex: ", ", found: ", "FindSpaceHelper", preferFindScreenIndex, findPosition);

            if (findPosition && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                boolean otherOrientationFound = findNextAvailableIconSpaceInOtherOrientation(app,
                        itemsOnScreen.get(getScreen), outIndexXY, spanX, spanY, fromUser);
                if (!otherOrientationFound) {
                    LogUtils.d(TAG, "findSpaceForItem: preferFindScreenIndex, current orientation OK but other orientation FAILED");
                    findPosition = false;
                }
            }
        }

        // An index equal to the screen count asks for a fresh screen: the settings provider
        // generates an id that is recorded in both arrays. The new id has no entry in
        // itemsOnScreen, so the search sees an empty grid, and maxScreen keeps the old count, so
        // later steps index only screens that existed before.
        if (!findPosition && preferFindScreenIndex == maxScreen) {
            getScreen = LauncherSettings.Settings.call(app.getContext().getContentResolver(),
                    "generate_new_screen_id").getInt("value");
            workspaceScreens.add(getScreen);
            newScreens.add(getScreen);
            findPosition = findNextAvailableIconSpaceInScreen(app,
                    itemsOnScreen.get(getScreen), outNewScreenXY, spanX, spanY);
            if (findPosition && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                boolean otherOrientationFound = findNextAvailableIconSpaceInOtherOrientation(app,
                        itemsOnScreen.get(getScreen), outIndexXY, spanX, spanY);
                if (!otherOrientationFound) {
                    LogUtils.d(TAG, "findSpaceForItem: new screen, current orientation OK but other orientation FAILED");
                    findPosition = false;
                }
            }
        }

        // Here getScreen comes from itemsOnScreen keys, so it is already a screen id and needs no
        // workspaceScreens lookup; a (false, -1) result forces failure.
        if (!findPosition && preferFindScreenIndex == PREFER_SCREEN_INDEX_BASE_SCREEN_ORDER) {
            // 按屏幕顺序一页页寻找空间
            Pair<Boolean, Integer> res = findNextAvailableSpaceByScreenOrder(app, itemsOnScreen,
                    outNewScreenXY, spanX, spanY);
            findPosition = res.first;
            LogUtils.d(TAG, "findSpaceForItem,found:" + findPosition + ",res.second:" + res.second +",workspaceScreens:" + Arrays.toString(workspaceScreens.toArray()));
            if (res.second >= 0) {
                getScreen = res.second;
                if (findPosition && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                    boolean otherOrientationFound = findNextAvailableIconSpaceInOtherOrientation(app,
                            itemsOnScreen.get(getScreen), outIndexXY, spanX, spanY);
                    if (!otherOrientationFound) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "findSpaceForItem: PREFER_SCREEN_INDEX_BASE_SCREEN_ORDER, current orientation OK but other orientation FAILED");
                        }
                        findPosition = false;
                    }
                }
            } else {
                findPosition = false;
            }
        }

        if (!findPosition) {
            // Example: 3 screens give index 2. With no screens the index is 0, which fails the
            // check below, so this step is skipped.
            int lastScreenIndex = workspaceScreens.isEmpty() ? 0 : maxScreen - 1;
            if (lastScreenIndex < maxScreen) {
                getScreen = workspaceScreens.get(lastScreenIndex);
                // When OperatorsUtils.checkFindIcon returns true for this package and screen, the
                // last screen is skipped entirely.
                if (!OperatorsUtils.checkFindIcon(item.getTargetPackage(), getScreen)) {
                    findPosition = findAvailableIconSpaceInScreen(app,
                            itemsOnScreen.get(getScreen), outNewScreenXY, spanX, spanY, fromUser);
                    LogFormatter2.a("findSpaceForItem, use last screen index : ", ", found: ", "FindSpaceHelper", lastScreenIndex, findPosition);
                    if (findPosition && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                        boolean otherOrientationFound = findNextAvailableIconSpaceInOtherOrientation(app,
                                itemsOnScreen.get(getScreen), outIndexXY, spanX, spanY, fromUser);
                        if (!otherOrientationFound) {
                            LogUtils.d(TAG, "findSpaceForItem: last screen index, current orientation OK but other orientation FAILED");
                            findPosition = false;
                        }
                    }
                } else {
                    findPosition = false;
                }
            }
        }

        if (!findPosition) {
            LogUtils.i(TAG, "found false will add new page, count = " + maxScreen);
            // At the page limit no screen is added: screens are scanned from the last index down
            // to 0 and the first with room in both orientations wins. When the count differs from
            // the limit, a new screen is generated and searched as in the equal-to-count step
            // above.
            int maxPageCount = LauncherModeManager.getInstance().getMaxWorkspacePages();
            // 当前页数已到最大页数时，就不用再增加屏幕了。遍历所有的屏幕，直到找到新位置
            if (maxScreen == maxPageCount) {
                // 获取所有屏幕
                for (int i = maxPageCount - 1; i >= 0; i--) {
                    getScreen = workspaceScreens.get(i);
                    findPosition = findAvailableIconSpaceInScreen(app,
                            itemsOnScreen.get(getScreen), outNewScreenXY, spanX, spanY, fromUser);
                    if (findPosition) {
                        // This check is not wrapped in the rotation-support test, but the method
                        // returns true when switching is unsupported, so then the first screen
                        // with a current-orientation cell is taken.
                        boolean otherOrientationFound = findNextAvailableIconSpaceInOtherOrientation(
                                app, itemsOnScreen.get(getScreen), outIndexXY, spanX, spanY, fromUser);
                        if (otherOrientationFound) {
                            ConfigLogger.a(getScreen, i, "found, id = ", ", index = ", "FindSpaceHelper");
                            break;
                        }
                        findPosition = false;
                    } else {
                        DisplayDensityLogger.a(getScreen, "findSpaceForItem, found fail, screenId = ", "FindSpaceHelper");
                    }
                }
            } else {
                getScreen = LauncherSettings.Settings.call(app.getContext().getContentResolver(),
                        "generate_new_screen_id").getInt("value");
                workspaceScreens.add(getScreen);
                newScreens.add(getScreen);
                findPosition = findNextAvailableIconSpaceInScreen(app,
                        itemsOnScreen.get(getScreen), outNewScreenXY, spanX, spanY);
                if (findPosition && ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                    boolean otherOrientationFound = findNextAvailableIconSpaceInOtherOrientation(app,
                            itemsOnScreen.get(getScreen), outIndexXY, spanX, spanY);
                    if (!otherOrientationFound) {
                        LogUtils.d(TAG, "findSpaceForItem: new screen (last resort), current orientation OK but other orientation FAILED");
                        findPosition = false;
                    }
                }
            }
        }

        // Failure resets every output to -1 so callers reading any slot see failure.
        if (!findPosition) {
            outNewScreenXY[0] = -1;
            outNewScreenXY[1] = -1;
            if (outIndexXY != null) {
                outIndexXY[0] = -1;
                outIndexXY[1] = -1;
            }
            getScreen = -1;
        }
        // Slot 0 is a screen id taken from workspaceScreens, itemsOnScreen keys or the provider,
        // never a position index.
        return new int[]{
                getScreen, outNewScreenXY[0], outNewScreenXY[1]
        };
    }

    /**
     * Throws IllegalStateException unless the current thread's Looper is the model executor's; a
     * thread with no Looper, where myLooper returns null, also fails.
     */
    public static void assertWorkerThread() {
        if (Looper.myLooper() != OplusExecutors.getMODEL_EXECUTOR().getLooper()) {
            throw new IllegalStateException();
        }
    }
}
