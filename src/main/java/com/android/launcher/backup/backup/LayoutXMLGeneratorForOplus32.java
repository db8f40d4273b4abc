/*
 * Builds a standard-mode backup from the live workspace and hands it to LayoutXMLGenerator to
 * write as XML. Screens, workspace items, widgets and folder contents are gathered into flat
 * lists. Screens become ScreenInfo records under layout-map key 0, and while doing so they fill a
 * map from new screen id to old screen id. The item pass reads that map, so screens must be
 * converted first. Items are then sorted by itemType into per-type lists stored under keys 1, 2,
 * 3, 4 and 6. A separate helper turns a pixel size into a span capped at 4 by 6 cells.
 */
package com.android.launcher.backup.backup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.android.common.debug.LogUtils;
import com.android.common.util.LauncherLayoutUtils;
import com.android.launcher.R;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.bean.WorkSpaceScreenData;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LayoutXMLGeneratorForOplus32 {
    private static final int DEFAULT_CELL_COUNT_X_FOR_OPLUS32 = 4;
    private static final int DEFAULT_CELL_COUNT_Y_FOR_OPLUS32 = 6;
    private static final String TAG = "BR-Launcher_LayoutXMLGeneratorForOplus32";

    /**
     * Returns false when item conversion throws, when no screen was produced, or when XML
     * generation fails; otherwise returns true.
     */
    public static boolean generateBackupDataStandardToXml(Context context, LayoutXMLComposer xmlComposer) {
        boolean result = true;
        // The 4 and 6 passed here are the same values as the two cell-count constants above.
        List<WorkSpaceScreenData> workSpaceScreenDatas = LauncherLayoutUtils.generateBackupLayoutData(context, 4, 6);
        ArrayList<Pair<Integer, Integer>> listScreenInfo = new ArrayList<>();
        ArrayList<ItemInfo> listItemInfo = new ArrayList<>();
        // Flattens every screen into one id/rank pair plus its items. Workspace items, app widgets
        // and the contents of each non-null folder all join one list, so later steps no longer
        // know which screen entry an item came from, except through the item's own fields.
        for (WorkSpaceScreenData screenData : workSpaceScreenDatas) {
            listScreenInfo.add(new Pair<>(Integer.valueOf(screenData.getScreenId()), Integer.valueOf(screenData.getScreenRank())));
            listItemInfo.addAll(screenData.workspaceItems);
            listItemInfo.addAll(screenData.appWidgets);
            for (int index = 0; index < screenData.folders.size(); index++) {
                FolderInfo folderInfo = screenData.folders.valueAt(index);
                if (folderInfo != null) {
                    listItemInfo.addAll(folderInfo.contents);
                }
            }
        }
        // Standard mode with null device, drawer and mode parameters means
        // generateBackupDataModeToXml writes only the layout map.
        BackupDataModel backupData = new BackupDataModel();
        backupData.setMode(LauncherMode.Standard);
        backupData.setDeviceLayoutParameter(null);
        backupData.setDrawerModeSetting(null);
        backupData.setModeLayoutParameter(null);
        backupData.setLayoutMap(new SparseArray<>());
        Map<Integer, Integer> oldScreenIdMap = new HashMap<>();
        // generateListScreenInfo must run before generateListItemInfo, because it fills
        // oldScreenIdMap, which the item pass reads.
        ArrayList<BackupRestoreContract.ScreenInfo> screenInfos = generateListScreenInfo(listScreenInfo, oldScreenIdMap);
        backupData.getLayoutMap().put(0, screenInfos);
        boolean generateItemInfo = generateListItemInfo(listItemInfo, oldScreenIdMap, backupData);
        FileLog.d(TAG, "generate backup data to xml for oplus32-- mode:standard");
        // The || short-circuits, so XML is written only after item conversion succeeded and at
        // least one screen exists. With zero screens nothing is written and false is returned.
        if (!generateItemInfo || screenInfos.isEmpty() || !LayoutXMLGenerator.generateBackupDataModeToXml(xmlComposer, backupData)) {
            result = false;
        }
        return result;
    }

    /**
     * Converts each ItemInfo into a BackupItemInfo and files it into the list for its itemType.
     * The lists go into the layout map only after the whole loop finishes. Returns false if
     * anything throws, including a failed cast or a null user, and true otherwise.
     */
    private static boolean generateListItemInfo(ArrayList<ItemInfo> listItemInfo, Map<Integer, Integer> oldScreenIdMap, BackupDataModel mNewBackupData) {
        boolean result;
        ArrayList<BackupRestoreContract.BackupItemInfo> applicationInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> deepShortcutInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> folderInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> widgetInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> shortcutInfoList = new ArrayList<>();
        try {
            if (LogUtils.isLogOpen()) {
                LogUtils.d("Backup", TAG, "generateListItemInfo: current count is " + listItemInfo.size());
            }
            Iterator<ItemInfo> it = listItemInfo.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ItemInfo item = it.next();
                // Id and cell position are copied for every item before its type is examined. A
                // new record is built even for items that end up in no list.
                BackupRestoreContract.BackupItemInfo itemInfoGeneric = new BackupRestoreContract.BackupItemInfo();
                itemInfoGeneric.setId(item.id);
                itemInfoGeneric.setCellX(item.cellX);
                itemInfoGeneric.setCellY(item.cellY);
                // The helper receives the id, container and screen id, the map filled by
                // generateListScreenInfo and the new record. The log line runs only when the
                // helper returns true.
                if (BackupRestoreUtils.resetHotseatAndDesktopItemOldScreenIdForOplus60(item.id, item.container, item.screenId, oldScreenIdMap, itemInfoGeneric)) {
                    LogUtils.d("Backup", TAG, "Add backup oldScreenId: " + itemInfoGeneric.getOldScreenId());
                }
                // The item's current screen id is stored as well, so the record carries both the
                // new id and any old id set above.
                itemInfoGeneric.setScreenId(item.screenId);
                itemInfoGeneric.setContainer(item.container);
                // A null or empty title is stored as an empty string, never as null.
                itemInfoGeneric.setTitle(TextUtils.isEmpty(item.title) ? "" : item.title.toString());
                int itemType = item.itemType;
                // Dispatch by itemType: 0 goes to applications (unless filtered), 1 to
                // deepShortcutInfoList, 6 to shortcutInfoList, 3 to folders, 5 to widgets. Any
                // other type matches no branch and is dropped from the backup.
                if (itemType != 0) {
                    if (itemType == 1 || itemType == 6) {
                        // Types 1 and 6 are cast to WorkspaceItemInfo. A mismatch throws and makes
                        // the whole method return false.
                        WorkspaceItemInfo info = (WorkspaceItemInfo) item;
                        itemInfoGeneric.setIntent(info.intent != null ? info.intent.toUri(0) : null);
                        Intent intent = info.intent;
                        ComponentName component;
                        if (intent != null) {
                            component = intent.getComponent();
                        } else {
                            component = null;
                        }
                        itemInfoGeneric.setPackageName(component != null ? component.getPackageName() : null);
                        itemInfoGeneric.setRank(info.rank);
                        itemInfoGeneric.setUserId(item.user.getIdentifier());
                        // 0 = icon taken from a resource, 1 = no icon resource
                        int iconType = (info.iconResource == null || TextUtils.isEmpty(info.iconResource.packageName) || TextUtils.isEmpty(info.iconResource.resourceName)) ? 1 : 0;
                        itemInfoGeneric.setIconType(iconType);
                        if (iconType == 0) {
                            String iconPkg = info.iconResource.packageName;
                            String iconRes = info.iconResource.resourceName;
                            LogUtils.d("Backup", TAG, "ADD backup iconPack-Source " + iconPkg + "-" + iconRes);
                            itemInfoGeneric.setIconPackage(iconPkg);
                            itemInfoGeneric.setIconResource(iconRes);
                        }
                        if (item.itemType == 1) {
                            deepShortcutInfoList.add(itemInfoGeneric);
                            if (LogUtils.isLogOpen()) {
                                LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: deep shortcut, itemInfo is " + itemInfoGeneric);
                            }
                        } else {
                            shortcutInfoList.add(itemInfoGeneric);
                            if (LogUtils.isLogOpen()) {
                                LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: shortcut, itemInfo is " + itemInfoGeneric);
                            }
                        }
                    } else if (itemType != 3) {
                        if (itemType == 5) {
                            LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) item;
                            ComponentName providerName = appWidgetInfo.providerName;
                            String packageName = null;
                            if (providerName != null) {
                                packageName = providerName.getPackageName();
                            }
                            String className;
                            if (providerName != null) {
                                className = providerName.getClassName();
                            } else {
                                className = null;
                            }
                            // For a widget, the package name of its provider is stored in the
                            // intent field. With no provider, the intent is left unset and package
                            // and class are stored as null.
                            if (providerName != null) {
                                itemInfoGeneric.setIntent(packageName);
                            }
                            itemInfoGeneric.setPackageName(packageName);
                            itemInfoGeneric.setClassName(className);
                            itemInfoGeneric.setSpanX(appWidgetInfo.spanX);
                            itemInfoGeneric.setSpanY(appWidgetInfo.spanY);
                            itemInfoGeneric.setAppWidgetId(appWidgetInfo.appWidgetId);
                            widgetInfoList.add(itemInfoGeneric);
                            if (LogUtils.isLogOpen()) {
                                LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: widget, itemInfo is " + itemInfoGeneric);
                            }
                        }
                    } else {
                        folderInfoList.add(itemInfoGeneric);
                        if (LogUtils.isLogOpen()) {
                            LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: folder, itemInfo is " + itemInfoGeneric);
                        }
                    }
                } else if (BackupRestoreUtils.filterNewInstallingAppWhenBackup(item)) {
                    FileLog.d(TAG, "Don't backup downloading app: " + item);
                } else {
                    WorkspaceItemInfo appInfo = (WorkspaceItemInfo) item;
                    Intent appIntent = appInfo.intent;
                    ComponentName appComponent;
                    if (appIntent != null) {
                        appComponent = appIntent.getComponent();
                    } else {
                        appComponent = null;
                    }
                    String appPackageName = appComponent != null ? appComponent.getPackageName() : null;
                    String appClassName;
                    if (appComponent != null) {
                        appClassName = appComponent.getClassName();
                    } else {
                        appClassName = null;
                    }
                    itemInfoGeneric.setPackageName(appPackageName);
                    itemInfoGeneric.setClassName(appClassName);
                    itemInfoGeneric.setRank(appInfo.rank);
                    itemInfoGeneric.setUserId(item.user.getIdentifier());
                    applicationInfoList.add(itemInfoGeneric);
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d("Backup", TAG, "generateOneItemInfo -- itemType: deep application, itemInfo is " + itemInfoGeneric);
                    }
                }
            }
            // Screen ids of the folders placed on the desktop
            LongSparseArray<Integer> idMap = new LongSparseArray<>();
            Iterator<BackupRestoreContract.BackupItemInfo> folderIterator = folderInfoList.iterator();
            while (folderIterator.hasNext()) {
                BackupRestoreContract.BackupItemInfo folderItem = folderIterator.next();
                if (folderItem.getContainer() == -100) {
                    idMap.put(folderItem.getId(), folderItem.getScreenId());
                }
            }
            // Applications and both shortcut lists go through the folder fix-up; folders and
            // widgets do not.
            ArrayList<BackupRestoreContract.BackupItemInfo> everyInfo = new ArrayList<>();
            everyInfo.addAll(applicationInfoList);
            everyInfo.addAll(deepShortcutInfoList);
            everyInfo.addAll(shortcutInfoList);
            // The helper receives the folder id map, the old-screen map and the combined list. The
            // records in everyInfo are the same objects held by the three source lists.
            BackupRestoreUtils.resetFolderItemsOldScreenIdWithFolderScreenIdForOplus60(idMap, oldScreenIdMap, everyInfo);
            // Key 5 is never filled, so the map holds keys 0, 1, 2, 3, 4 and 6. Keys whose list is
            // empty are later skipped by the XML writer.
            SparseArray<ArrayList<?>> layoutMap = mNewBackupData.getLayoutMap();
            layoutMap.put(1, applicationInfoList);
            layoutMap.put(2, deepShortcutInfoList);
            layoutMap.put(3, folderInfoList);
            layoutMap.put(4, widgetInfoList);
            layoutMap.put(6, shortcutInfoList);
            if (LogUtils.isLogOpen()) {
                LogUtils.d("Backup", TAG, "generateListItemInfo: success, applicationInfoList.size = " + applicationInfoList.size() + ", deepShortcutInfoList.size = " + deepShortcutInfoList.size() + ", folderInfoList.size = " + folderInfoList.size() + ", widgetInfoList.size = " + widgetInfoList.size());
            }
            result = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "generateListItemInfo: error, e: " + e);
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Builds one ScreenInfo per id/rank pair, in input order, and records newId to oldScreenId in
     * oldScreenIdMap for the item pass. An empty input yields an empty list.
     */
    private static ArrayList<BackupRestoreContract.ScreenInfo> generateListScreenInfo(ArrayList<Pair<Integer, Integer>> listScreenInfo, Map<Integer, Integer> oldScreenIdMap) {
        ArrayList<BackupRestoreContract.ScreenInfo> screenInfoList = new ArrayList<>();
        try {
            if (LogUtils.isLogOpen()) {
                LogUtils.d("Backup", TAG, "generateListScreenInfo: screen count is " + listScreenInfo.size());
            }
            Iterator<Pair<Integer, Integer>> it = listScreenInfo.iterator();
            while (it.hasNext()) {
                Pair<Integer, Integer> pair = it.next();
                int screenId = pair.first.intValue();
                int screenRank = pair.second.intValue();
                // Old item id and old screen id are both derived from the new screen id, while the
                // old screen number comes from the rank. The new id and rank are kept in the
                // record too.
                int itemId = BackupRestoreUtils.convertToOldIdForOplus60(screenId);
                int oldScreenId = BackupRestoreUtils.convertToOldScreenIdForOplus60(screenId);
                int screenNumber = BackupRestoreUtils.convertToOldScreenNumForOplus60(screenRank);
                oldScreenIdMap.put(Integer.valueOf(screenId), Integer.valueOf(oldScreenId));
                BackupRestoreContract.ScreenInfo screenInfo = new BackupRestoreContract.ScreenInfo(itemId, oldScreenId, screenNumber, screenId, screenRank);
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG, "generateOneScreenInfo -- screenInfo is " + screenInfo);
                }
                screenInfoList.add(screenInfo);
            }
            if (LogUtils.isLogOpen()) {
                LogUtils.d("Backup", TAG, "generateListScreenInfo: success count is " + screenInfoList.size());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "generateListScreenInfo: error, e: " + e);
        }
        return screenInfoList;
    }

    /**
     * Returns {spanX, spanY} for a pixel size. A square cell sized to the smaller of the portrait
     * cell width and height is used, each count is rounded up, and the spans are capped at 4 and
     * 6. For example, with a 200 px cell, width 450 gives 2.25 → 3 and height 1500 gives 7.5 → 8 →
     * 6, so the result is {3, 6}. A zero dimension gives a span of 0.
     */
    public static int[] rectToCellColorsOS32(Resources resources, int widthInPixels, int heightInPixels) {
        float cellWidth = (float) Math.min(resources.getDimensionPixelSize(R.dimen.workspace_cell_width_port), resources.getDimensionPixelSize(R.dimen.workspace_cell_height_port));
        int countX = (int) Math.ceil((double) (((float) widthInPixels) / cellWidth));
        int countY = (int) Math.ceil((double) (((float) heightInPixels) / cellWidth));
        int spanX = Math.min(countX, 4);
        int spanY = Math.min(countY, 6);
        FileLog.d(TAG, "rectToCellColorsOS32 -- spanX-Y: " + spanX + "-" + spanY);
        return new int[]{spanX, spanY};
    }
}
