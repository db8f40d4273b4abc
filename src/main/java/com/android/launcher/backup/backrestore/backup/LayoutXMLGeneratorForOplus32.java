/*
 * Turns the launcher's current standard-mode workspace into a backup model built on a fixed 4 by 6
 * grid, then hands it to LayoutXMLGenerator to write as XML. The public entry point gathers
 * screens and items from LauncherLayoutUtils. It builds the screen entries first, because that
 * step fills a map from new screen ids to old ones, and the item conversion reads that map. Each
 * item is then sorted by its itemType into its own list, and each list is stored under an integer
 * key of the model's layout map. rectToCellColorsOS32 works apart from the backup path: it
 * estimates a grid size from page dimensions, capped at the same 4 by 6.
 */
package com.android.launcher.backup.backrestore.backup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.android.common.util.LauncherLayoutUtils;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo;
import com.android.launcher.backup.mode.BackupRestoreContract.ScreenInfo;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.bean.WorkSpaceScreenData;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.R;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds static helpers only and no instance state, so calls share nothing beyond their arguments.
 */
public class LayoutXMLGeneratorForOplus32 {

    private static final String TAG = "BR-Launcher_LayoutXMLGeneratorForOplus32";

    /**
     * Grid width and height passed to generateBackupLayoutData; rectToCellColorsOS32 caps its
     * result with the same 4 and 6 as literals.
     */
    private static final int DEFAULT_CELL_COUNT_X_FOR_OPLUS32 = 4;
    private static final int DEFAULT_CELL_COUNT_Y_FOR_OPLUS32 = 6;

    /**
     * Returns true only when item conversion succeeds, at least one screen was produced and the
     * composer write succeeds; the && chain short-circuits, so the composer is never called if
     * either earlier check fails.
     */
    public static boolean generateBackupDataStandardToXml(Context context, LayoutXMLComposer composer) {
        List<WorkSpaceScreenData> workSpaceScreenDataList = LauncherLayoutUtils.generateBackupLayoutData(
                context, DEFAULT_CELL_COUNT_X_FOR_OPLUS32, DEFAULT_CELL_COUNT_Y_FOR_OPLUS32);
        ArrayList<Pair<Integer, Integer>> screenIdRanks = new ArrayList<>();
        ArrayList<ItemInfo> itemInfos = new ArrayList<>();
        for (WorkSpaceScreenData workSpaceScreenData : workSpaceScreenDataList) {
            screenIdRanks.add(new Pair<>(workSpaceScreenData.getScreenId(), workSpaceScreenData.getScreenRank()));
            // Workspace items and widgets are added directly, while for folders only their
            // contents are added here, walked by position with valueAt and skipping null entries.
            itemInfos.addAll(workSpaceScreenData.workspaceItems);
            itemInfos.addAll(workSpaceScreenData.appWidgets);
            for (int i = 0; i < workSpaceScreenData.folders.size(); i++) {
                FolderInfo folderInfo = workSpaceScreenData.folders.valueAt(i);
                if(folderInfo != null) {
                    itemInfos.addAll(folderInfo.contents);
                }
            }
        }
        BackupDataModel backupDataModel = new BackupDataModel();
        backupDataModel.setMode(LauncherMode.Standard);
        // Device layout, drawer setting and mode layout parameters are left null; only the mode
        // and the layout map are filled in by this class.
        backupDataModel.setDeviceLayoutParameter(null);
        backupDataModel.setDrawerModeSetting(null);
        backupDataModel.setModeLayoutParameter(null);
        backupDataModel.setLayoutMap(new SparseArray<>());
        Map<Integer, Integer> screenIdMap = new HashMap<>();
        // Must run before generateListItemInfo, because it fills screenIdMap, which the item
        // conversion reads to turn new screen ids into old ones.
        ArrayList<BackupRestoreContract.ScreenInfo> screenInfoList = generateListScreenInfo(screenIdRanks, screenIdMap);
        // key 0: screen list
        backupDataModel.getLayoutMap().put(0, screenInfoList);
        boolean success = generateListItemInfo(itemInfos, screenIdMap, backupDataModel);
        FileLog.d(TAG, "generate backup data to xml for oplus32-- mode:standard");

        return success && !screenInfoList.isEmpty() && LayoutXMLGenerator.generateBackupDataModeToXml(composer, backupDataModel);
    }

    /**
     * Sorts each item by itemType into a per-type list, fixes up old screen ids, then stores the
     * lists in the model's layout map. Any exception during the loop, such as a ClassCastException
     * when an item's class does not match its itemType, is caught; the method then returns false
     * and stores none of the item lists.
     */
    private static boolean generateListItemInfo(ArrayList<ItemInfo> resultListInfo,
                                                Map<Integer, Integer> screenIdMap,
                                                BackupDataModel backupObj) {
        ArrayList<BackupItemInfo> applicationInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> deepShortcutInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> folderInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> widgetInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> shortcutInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> shortcutContainerInfoList = new ArrayList<>();
        boolean success;
        try {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "generateListItemInfo: current count is " + resultListInfo.size());
            }
            for (ItemInfo itemInfo : resultListInfo) {
                // Common fields are filled before the type switch, so an item that is later
                // dropped (an installing app or an unlisted itemType) just leaves this object
                // unused.
                BackupItemInfo backupItemInfo = new BackupRestoreContract.BackupItemInfo();
                backupItemInfo.setId(itemInfo.id);
                backupItemInfo.setCellX(itemInfo.getCellX());
                backupItemInfo.setCellY(itemInfo.getCellY());
                // The helper may record an old screen id on backupItemInfo using screenIdMap; it
                // is logged only when the helper returns true.
                if (BackupRestoreUtils.resetHotseatAndDesktopItemOldScreenIdForOplus60(itemInfo.id, itemInfo.container,
                        itemInfo.screenId, screenIdMap, backupItemInfo)) {
                    LogUtils.d("Backup", TAG, "Add backup oldScreenId: " + backupItemInfo.getOldScreenId6());
                }
                backupItemInfo.setScreenId(itemInfo.screenId);
                backupItemInfo.setContainer(itemInfo.container);
                // A null or empty title is stored as an empty string rather than null.
                backupItemInfo.setTitle(TextUtils.isEmpty(itemInfo.title) ? "" : itemInfo.title.toString());
                String packageName = null;
                String className = null;
                Intent intentRow = null;
                // Item types with no case here are not added to any list and so are left out of
                // the backup.
                switch (itemInfo.itemType) {
                    case 0: // application
                        // break exits the switch before the item reaches applicationInfoList, so
                        // apps that are still installing are skipped.
                        if (BackupRestoreUtils.filterNewInstallingAppWhenBackup(itemInfo)) {
                            FileLog.d(TAG, "Don't backup downloading app: " + itemInfo);
                            break;
                        }
                        WorkspaceItemInfo workspaceInfo = (WorkspaceItemInfo) itemInfo;
                        if (workspaceInfo.intent != null) {
                            intentRow = workspaceInfo.intent;
                            ComponentName componentName = intentRow.getComponent();
                            if (componentName != null) {
                                packageName = componentName.getPackageName();
                                className = componentName.getClassName();
                            }
                        }
                        // Package and class stay null when the intent or its component is missing,
                        // yet the entry is still backed up.
                        backupItemInfo.setPackageName(packageName);
                        backupItemInfo.setClassName(className);
                        backupItemInfo.setRank(workspaceInfo.rank);
                        backupItemInfo.setUserId(itemInfo.user.getIdentifier());
                        backupItemInfo.setOptions(workspaceInfo.options);
                        applicationInfoList.add(backupItemInfo);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: deep application, itemInfo is " + backupItemInfo);
                        }
                        break;
                    // A folder entry carries only the common fields; its id and screen id are used
                    // below to place the items inside it.
                    case 3: // folder
                        folderInfoList.add(backupItemInfo);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: folder, itemInfo is " + backupItemInfo);
                        }
                        break;
                    case 5: // widget
                        LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) itemInfo;
                        ComponentName componentName = launcherAppWidgetInfo.providerName;
                        if (componentName != null) {
                            packageName = componentName.getPackageName();
                        }
                        if (componentName != null) {
                            className = componentName.getClassName();
                        }
                        if (componentName != null) {
                            // For widgets the intent field holds the provider's package name only,
                            // not a serialized intent.
                            backupItemInfo.setIntent(packageName);
                        }
                        backupItemInfo.setPackageName(packageName);
                        backupItemInfo.setClassName(className);
                        int spanX = launcherAppWidgetInfo.getSpanX();
                        int spanY = launcherAppWidgetInfo.getSpanY();
                        backupItemInfo.setSpanX(spanX);
                        backupItemInfo.setSpanY(spanY);
                        backupItemInfo.setAppWidgetId(launcherAppWidgetInfo.appWidgetId);
                        widgetInfoList.add(backupItemInfo);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: widget, itemInfo is " + backupItemInfo);
                        }
                        break;
                    case 1: // deep shortcut
                    case 6: // shortcut
                        WorkspaceItemInfo shortcutItemInfo = (WorkspaceItemInfo) itemInfo;
                        Intent shortcutIntent = shortcutItemInfo.intent;
                        // Shortcut intents are serialized with toUri(0); with no intent, both the
                        // intent and the package name stay null.
                        backupItemInfo.setIntent(shortcutIntent != null ? shortcutIntent.toUri(0) : null);
                        ComponentName shortcutComponent = null;
                        if (shortcutIntent != null) {
                            shortcutComponent = shortcutIntent.getComponent();
                        }
                        if (shortcutComponent != null) {
                            packageName = shortcutComponent.getPackageName();
                        }
                        backupItemInfo.setPackageName(packageName);
                        backupItemInfo.setRank(shortcutItemInfo.rank);
                        backupItemInfo.setUserId(itemInfo.user.getIdentifier());
                        backupItemInfo.setOptions(shortcutItemInfo.options);
                        // iconType is 1 when there is no icon resource or either of its names is
                        // empty, and 0 otherwise. For example, an iconResource with a package name
                        // but an empty resourceName gives iconType 1, and no icon names are
                        // recorded.
                        boolean iconPackUsed = shortcutItemInfo.iconResource == null || TextUtils.isEmpty(shortcutItemInfo.iconResource.packageName) ||
                                TextUtils.isEmpty(shortcutItemInfo.iconResource.resourceName);
                        backupItemInfo.setIconType(iconPackUsed ? 1 : 0);
                        if (!iconPackUsed) {
                            String iconPackage = shortcutItemInfo.iconResource.packageName;
                            String iconResource = shortcutItemInfo.iconResource.resourceName;
                            LogUtils.d("Backup", TAG, "ADD backup iconPack-Source " + iconPackage + "-" + iconResource);
                            backupItemInfo.setIconPackage(iconPackage);
                            backupItemInfo.setIconResource(iconResource);
                        }
                        // Types 1 and 6 share the conversion above and are split only here into
                        // their own lists.
                        if (itemInfo.itemType == 1) {
                            deepShortcutInfoList.add(backupItemInfo);
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: deep shortcut, itemInfo is " + backupItemInfo);
                            }
                        } else {
                            shortcutInfoList.add(backupItemInfo);
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: shortcut, itemInfo is " + backupItemInfo);
                            }
                        }
                        break;
                    case 225: // shortcut container
                        shortcutContainerInfoList.add(backupItemInfo);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: shortcut container, itemInfo is " + backupItemInfo);
                        }
                        break;
                }
            }
            // Maps each folder id to its screen id, only for folders whose container is the
            // desktop; folders in other containers get no entry.
            LongSparseArray<Integer> folderScreenIdMap = new LongSparseArray<>();
            for (BackupItemInfo folderInfo : folderInfoList) {
                // -100: folder placed on the desktop
                if (folderInfo.getContainer() == -100) {
                    folderScreenIdMap.put(folderInfo.getId(), folderInfo.getScreenId());
                }
            }
            ArrayList<BackupItemInfo> allBackupItemInfoList = new ArrayList<BackupItemInfo>();
            allBackupItemInfoList.addAll(applicationInfoList);
            allBackupItemInfoList.addAll(deepShortcutInfoList);
            allBackupItemInfoList.addAll(shortcutInfoList);
            // App, deep shortcut and shortcut entries are passed so that items whose container is
            // a desktop folder can take an old screen id from that folder's screen; widgets,
            // folders and shortcut containers are not included.
            BackupRestoreUtils.resetFolderItemsOldScreenIdWithFolderScreenIdForOplus60(folderScreenIdMap, screenIdMap, allBackupItemInfoList);
            // The raw cast lets lists of BackupItemInfo share one map with the ScreenInfo list at
            // key 0. Keys here follow item types: app type 0 goes to key 1, deep shortcut type 1
            // to key 2, folder type 3 to key 3, widget type 5 to key 4, shortcut type 6 to key 6
            // and shortcut container type 225 to key 8.
            SparseArray<Object> layoutMap = (SparseArray) backupObj.getLayoutMap();
            layoutMap.put(1, applicationInfoList);
            layoutMap.put(2, deepShortcutInfoList);
            layoutMap.put(3, folderInfoList);
            layoutMap.put(4, widgetInfoList);
            layoutMap.put(6, shortcutInfoList);
            layoutMap.put(8, shortcutContainerInfoList);
            // Set only after every list has been stored, so true means the map holds all six item
            // lists.
            success = true;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "generateListItemInfo: success"
                        + ", applicationInfoList.size = " + applicationInfoList.size()
                        + ", deepShortcutInfoList.size = " + deepShortcutInfoList.size()
                        + ", folderInfoList.size = " + folderInfoList.size()
                        + ", widgetInfoList.size = " + widgetInfoList.size()
                        + ", shortcutContainerInfoList.size = " + shortcutContainerInfoList.size()
                );
            }
        } catch (Exception e) {
            success = false;
            LogUtils.e(TAG, "generateListItemInfo: error, e: " + e);
            e.printStackTrace();
        }
        return success;
    }

    /**
     * For each (screenId, rank) pair, builds a ScreenInfo holding both the old-format id, screen
     * id and rank and the new values, and records new to old screen id in screenIdMap. An
     * exception stops the loop but still returns the screens built so far, so a partial list can
     * reach the caller, which checks only that it is not empty.
     */
    private static ArrayList<ScreenInfo> generateListScreenInfo(ArrayList<Pair<Integer, Integer>> screenIdAndScreenRanks,
                                                                Map<Integer, Integer> screenIdMap) {
        ArrayList<ScreenInfo> screenInfoList = new ArrayList<>();

        try {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "generateListScreenInfo: screen count is " + screenIdAndScreenRanks.size());
            }
            for (Pair<Integer, Integer> screenIdAndRank : screenIdAndScreenRanks) {
                // Unboxing a null first or second throws a NullPointerException, which the catch
                // below turns into an early, partial return.
                int screenId = screenIdAndRank.first;
                int screenRank = screenIdAndRank.second;
                int id = BackupRestoreUtils.convertToOldIdForOplus60(screenId);
                int oldScreenId = BackupRestoreUtils.convertToOldScreenIdForOplus60(screenId);
                int oldScreenRank = BackupRestoreUtils.convertToOldScreenNumForOplus60(screenRank);
                // A repeated screenId overwrites its earlier mapping here, while a ScreenInfo is
                // still added for each occurrence.
                screenIdMap.put(screenId, oldScreenId);
                ScreenInfo screenInfo = new ScreenInfo(id, oldScreenId, oldScreenRank, screenId, screenRank);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Backup", TAG, "generateOneScreenInfo -- screenInfo is " + screenInfo);
                }
                screenInfoList.add(screenInfo);
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "generateListScreenInfo: success count is " + screenInfoList.size());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "generateListScreenInfo: error, e: " + e);
            e.printStackTrace();
        }

        return screenInfoList;
    }

    /**
     * Estimates how many grid columns and rows fit a page by dividing each page dimension by the
     * smaller of the portrait cell width and height, rounding up, then capping at 4 and 6. For
     * example, a 1080 by 2000 page with a 250 pixel minimum gives ceil(4.32)=5 capped to 4 and
     * ceil(8.0)=8 capped to 6, returning [4, 6], while a 700 by 1000 page gives [3, 4].
     */
    public static int[] rectToCellColorsOS32(Resources res, int pageWidth, int pageHeight) {
        int[] returnArray = new int[2];
        float cellMin = Math.min(
                res.getDimensionPixelSize(R.dimen.workspace_cell_width_port),
                res.getDimensionPixelSize(R.dimen.workspace_cell_height_port));
        // cellMin is a float, so this is float division and ceil can round up. If both dimensions
        // are 0, a positive page size divides to infinity, which casts to Integer.MAX_VALUE and is
        // then capped to 4 and 6.
        int cellCountX = (int) Math.ceil(pageWidth / cellMin);
        int cellCountY = (int) Math.ceil(pageHeight / cellMin);
        int xValueOS32 = Math.min(cellCountX, 4);
        int yValueOS32 = Math.min(cellCountY, 6);
        String log = "rectToCellColorsOS32 -- spanX-Y: " + xValueOS32 + "-" + yValueOS32;
        // Index 0 holds the column count and index 1 the row count.
        returnArray[0] = xValueOS32;
        returnArray[1] = yValueOS32;
        FileLog.d(TAG, log);
        return returnArray;
    }


}
