/*
 * Builds a per-launcher-mode snapshot of the home-screen layout for backup. It queries each mode's
 * screen and item tables through the content resolver and packs the rows into BackupDataModel
 * objects. getBackupDataModeMapFromDB opens a screen cursor and an item cursor for every mode, and
 * getBackupModeDataList drops modes without an item table. parseBackupDataModeFromDB then fills
 * each model with shared device and drawer settings and the per-mode grid, parsing screens before
 * items. Screens must come first because they fill a screen-id map that the item pass uses to
 * rewrite or reject each row's screen, and each parse method closes the cursor it receives.
 */
package com.android.launcher.backup.backup;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.ArrayMap;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.android.common.debug.LogUtils;
import com.android.common.debug.OplusFileLog;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo;
import com.android.launcher.backup.mode.BackupRestoreContract.DeviceLayoutParameter;
import com.android.launcher.backup.mode.BackupRestoreContract.DrawerModeSetting;
import com.android.launcher.backup.mode.BackupRestoreContract.ModeLayoutParameter;
import com.android.launcher.backup.mode.BackupRestoreContract.ScreenInfo;
import com.android.launcher.backup.rus.DynamicShortcutSupportManager;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher.mode.AbsLauncherMode;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Reads the launcher layout of every mode from the database for backup.
 */
public class LauncherDBParser {
    public static final String TAG = "BR-Launcher_LauncherDBParser";

    /**
     * Column list for item queries in every mode except Simple. Its positions must match the index
     * constants below, and only this projection carries the recommendId column read at
     * FOLDER_RECOMMEND_ID_INDEX.
     */
    public static final String[] ITEM_PROJECTION = new String[]{
            "_id",              //0
            "itemType",       //1
            "title",           //2
            "intent",          //3
            "container",       //4
            "screen",          //5
            "cellX",           //6
            "cellY",           //7
            "rank",            //8
            "profileId",      //9
            "iconType",       //10
            "iconPackage",    //11
            "iconResource",   //12
            "spanX",           //13
            "spanY",           //14
            "appWidgetId",    //15
            "appWidgetProvider",  //16
            "restored",        //17
            "user_id",         //18
            "card_type",       //19
            "service_id",  //20
            "card_category",   //21
            "icon",           //22
            "recommendId",       // 23
    };

    /**
     * Item projection for Simple mode: the same first 23 columns as ITEM_PROJECTION, without
     * recommendId. Indices 0 to 22 are valid on both cursors, but index 23 exists only on
     * non-Simple cursors.
     */
    public static final String[] ITEM_PROJECTION_SIMPLE = new String[]{
            "_id",              //0
            "itemType",       //1
            "title",           //2
            "intent",          //3
            "container",       //4
            "screen",          //5
            "cellX",           //6
            "cellY",           //7
            "rank",            //8
            "profileId",      //9
            "iconType",       //10
            "iconPackage",    //11
            "iconResource",   //12
            "spanX",           //13
            "spanY",           //14
            "appWidgetId",    //15
            "appWidgetProvider",  //16
            "restored",        //17
            "user_id",         //18
            "card_type",       //19
            "service_id",  //20
            "card_category",   //21
            "icon",           //22
    };

    // Column indices in ITEM_PROJECTION
    private static final int ID_INDEX = 0;
    /**
     * Each constant is the position of its column in the projections above. Reordering either
     * array without updating these makes every getInt and getString call read the wrong column.
     */
    private static final int ITEM_TYPE_INDEX = 1;
    private static final int TITLE_INDEX = 2;
    private static final int INTENT_INDEX = 3;
    private static final int CONTAINER_INDEX = 4;
    private static final int SCREEN_INDEX = 5;
    private static final int CELLX_INDEX = 6;
    private static final int CELLY_INDEX = 7;
    private static final int RANK_INDEX = 8;
    private static final int PROFILE_ID_INDEX = 9;
    private static final int ICON_TYPE_INDEX = 10;
    private static final int ICON_PACKAGE_INDEX = 11;
    private static final int ICON_RESOURCE_INDEX = 12;
    private static final int SPANX_INDEX = 13;
    private static final int SPANY_INDEX = 14;
    private static final int APPWIDGET_ID_INDEX = 15;
    private static final int APPWIDGET_PROVIDER_INDEX = 16;
    private static final int RESTORED_INDEX = 17;
    private static final int USER_ID_INDEX = 18;
    private static final int CARD_TYPE_INDEX = 19;
    private static final int CARD_SERVICE_ID_INDEX = 20;
    private static final int CARD_CATEGORY_INDEX = 21;
    public static final int ICON_INDEX = 22;
    /**
     * Valid only on cursors built from ITEM_PROJECTION, so updateFolderBackupItemInfo reads it
     * only when the mode is not Simple.
     */
    private static final int FOLDER_RECOMMEND_ID_INDEX = 23;


    /**
     * Screen table columns. The query orders rows by screenRank, so ScreenInfo entries are
     * produced in rank order.
     */
    public static final String[] SCREEN_PROJECTION = new String[]{
            "_id",
            "screenRank"
    };
    /**
     * Positions of _id and screenRank in SCREEN_PROJECTION.
     */
    private static final int SCREEN_ID_INDEX = 0;
    private static final int SCREEN_RANK_INDEX = 1;

    /**
     * Returns one BackupDataModel per mode that has an item table, keyed by mode. A mode whose
     * query throws or whose table is missing is absent from the map, except that Standard and
     * Drawer are filled from each other when exactly one of them was read.
     */
    public static ArrayMap<LauncherMode, BackupDataModel> getBackupDataModeMapFromDB(Context context) {
        ArrayMap<LauncherMode, Pair<Cursor, Cursor>> cursorMap = new ArrayMap<>();
        // Every mode is queried before any parsing starts. Ownership of each cursor passes to the
        // parse methods, which close it in their finally blocks.
        for (LauncherMode modeItem : LauncherMode.values()) {
            try {
                Uri screenUri = LauncherModeManager.getScreenContentUri(context, modeItem);
                Uri itemUri = LauncherModeManager.getItemContentUri(context, modeItem);
                ContentResolver cr = context.getContentResolver();
                // Ordering by screenRank is what puts the screen list at layout key 0 in rank
                // order.
                Cursor screenCursor = cr.query(screenUri, SCREEN_PROJECTION, null, null,
                        "screenRank");
                Cursor itemCursor;
                // Simple mode's item table is queried without recommendId, matching
                // ITEM_PROJECTION_SIMPLE. Rows are sorted by itemType, so items of one type are
                // parsed together.
                if (modeItem == LauncherMode.Simple) {
                    itemCursor = cr.query(itemUri, ITEM_PROJECTION_SIMPLE, null, null,
                            "itemType");
                } else {
                    itemCursor = cr.query(itemUri, ITEM_PROJECTION, null, null,
                            "itemType");
                }
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG, "getBackupDataFromDB, mode:" + modeItem + " db itemUri: " + itemUri + ", screenUri: " + screenUri);
                }
                // The pair holds the screen cursor first and the item cursor second. Either may be
                // null when the provider returns null, and the parse methods check for that before
                // reading.
                cursorMap.put(modeItem, new Pair<>(screenCursor, itemCursor));
            } catch (Exception e) {
                LogUtils.e(TAG, "getBackupDataFromDB, mode:" + modeItem + " db query error, e: " + e);
            }
        }

        // Pinned shortcut details are loaded once and shared by the shortcut parsing of every
        // mode.
        Map<ShortcutKey, ShortcutInfo> shortcutInfoList
                = ShortcutUtils.initAllUserPinnedShortcuts(TAG, context);
        // At this point Standard or Drawer may be missing when its item table does not exist.
        ArrayMap<LauncherMode, BackupDataModel> backupDataModeArrayMap =
                getBackupModeDataList(context, cursorMap, shortcutInfoList);
        // No standard table: reuse the drawer data
        if (backupDataModeArrayMap.get(LauncherMode.Standard) == null && backupDataModeArrayMap.get(LauncherMode.Drawer) != null) {
            // The new Standard model takes the Drawer model's device, drawer and mode parameters
            // and its layout map, so only the mode tag differs.
            OplusFileLog.d(TAG, "getBackupDataFromDB，No standard table, use drawer table data as standard data.");
            BackupDataModel drawerModel = backupDataModeArrayMap.get(LauncherMode.Drawer);
            BackupDataModel standardModel = new BackupDataModel();
            standardModel.setMode(LauncherMode.Standard);
            if(drawerModel != null) {
                standardModel.setDeviceLayoutParameter(drawerModel.getDeviceLayoutParameter());
                standardModel.setDrawerModeSetting(drawerModel.getDrawerModeSetting());
                standardModel.setModeLayoutParameter(drawerModel.getModeLayoutParameter());
                standardModel.setLayoutMap(drawerModel.getLayoutMap());
            }
            backupDataModeArrayMap.put(LauncherMode.Standard, standardModel);
        }

        // No drawer table: reuse the standard data
        if (backupDataModeArrayMap.get(LauncherMode.Drawer) == null && backupDataModeArrayMap.get(LauncherMode.Standard) != null) {
            OplusFileLog.d(TAG, "getBackupDataFromDB，No drawer table, use standard table data as drawer data.");
            // Reached only when Drawer was not read, because if Drawer had existed the block above
            // would already have ensured a Standard entry. Example: only Standard read means
            // Drawer is built here. Only Drawer read means Standard is built above, and this check
            // then sees Drawer present and skips. Neither read means both blocks skip.
            BackupDataModel standardModel = backupDataModeArrayMap.get(LauncherMode.Standard);
            BackupDataModel drawerModel = new BackupDataModel();
            drawerModel.setMode(LauncherMode.Drawer);
            if(standardModel != null) {
                drawerModel.setDeviceLayoutParameter(standardModel.getDeviceLayoutParameter());
                drawerModel.setDrawerModeSetting(standardModel.getDrawerModeSetting());
                drawerModel.setModeLayoutParameter(standardModel.getModeLayoutParameter());
                drawerModel.setLayoutMap(standardModel.getLayoutMap());
            }
            backupDataModeArrayMap.put(LauncherMode.Drawer, drawerModel);
        }
        return backupDataModeArrayMap;
    }

    /**
     * Parses each mode's cursor pair, keeping only modes whose item table exists and whose query
     * produced a pair.
     */
    private static ArrayMap<LauncherMode, BackupDataModel> getBackupModeDataList(Context context,
                                                                                 ArrayMap<LauncherMode, Pair<Cursor, Cursor>> cursorMap,
                                                                                 Map<ShortcutKey, ShortcutInfo> shortcutInfoList) {
        ArrayMap<LauncherMode, BackupDataModel> backupModeDataArrayMap = new ArrayMap<>();
        for (LauncherMode modeItem : LauncherMode.values()) {
            Uri itemUri = LauncherModeManager.getItemContentUri(context, modeItem);
            // Table existence is checked after querying, so a mode without a table is left out of
            // the result even if a pair was stored for it.
            if (!OplusLauncherDbUtils.isTableExist(context, itemUri)) {
                LogUtils.d("Backup", TAG, "getBackupModeDataMap, mode:" + modeItem + " dbModeBackup is not hasTable");
                continue;
            }
            Pair<Cursor, Cursor> pairCursor = cursorMap.get(modeItem);
            if (pairCursor == null) {
                continue;
            }

            // Both cursors are closed inside this call by the screen and item parsers. The setMode
            // call that follows repeats the mode already set there.
            BackupDataModel backupDataModel = parseBackupDataModeFromDB(context, modeItem, pairCursor.first,
                    pairCursor.second, shortcutInfoList);
            backupDataModel.setMode(modeItem);
            backupModeDataArrayMap.put(modeItem, backupDataModel);
        }
        return backupModeDataArrayMap;
    }

    /**
     * Builds one mode's model. Device and drawer settings come from global preferences and are
     * identical for every mode, while the grid comes from the mode itself. Screens then go to
     * layout key 0 and items to keys 1 to 6.
     */
    private static BackupDataModel parseBackupDataModeFromDB(Context context, LauncherMode curMode, Cursor screenCursor, Cursor itemCursor,
                                                             Map<ShortcutKey, ShortcutInfo> shortcutInfoList) {
        OplusFileLog.d(TAG, "\nparseBackupDataModeFromDB -- mode:" + curMode);
        BackupDataModel backupDataModel = new BackupDataModel();
        backupDataModel.setMode(curMode);
        backupDataModel.setDeviceLayoutParameter(parseDeviceLayoutParameter(context));
        backupDataModel.setDrawerModeSetting(parseDrawerModeSetting(context));
        backupDataModel.setModeLayoutParameter(parseModeLayoutParameter(context, curMode));
        // Maps each raw screen _id to its converted screen order. parseListScreenInfo fills it and
        // parseListItemInfo reads it, so the call order below must stay.
        Map<Integer, Integer> screenMap = new HashMap<>();
        SparseArray layoutMap = backupDataModel.getLayoutMap();
        List<ScreenInfo> screenList = parseListScreenInfo(screenCursor, screenMap);
        // Key 0 holds the screen list, and parseListItemInfo adds its keys to this same
        // SparseArray.
        layoutMap.put(0, screenList);
        // Items are parsed only after screenMap is complete, and the item cursor is closed inside
        // this call.
        parseListItemInfo(itemCursor, curMode, context, screenMap, backupDataModel, shortcutInfoList);
        return backupDataModel;
    }

    /**
     * Reads the grid size from launcher preferences, falling back to the first and second values
     * of UiConfig.getDefaultLayout, with compact layout defaulting to false. The stored mode is
     * the launcher's current mode, not the mode being backed up, so every model receives the same
     * value.
     */
    public static DeviceLayoutParameter parseDeviceLayoutParameter(Context context) {
        SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context);
        int[] defaultCellNum = UiConfig.getDefaultLayout();
        int x = sp.getInt("layout_cellcount_x", defaultCellNum[0]);
        int y = sp.getInt("layout_cellcount_y", defaultCellNum[1]);
        boolean isCompactLayout = sp.getBoolean("layout_is_compact", false);
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        String newMode = String.valueOf(curLauncherMode);
        OplusFileLog.d(TAG, "parseDeviceLayoutParameter -- cellCountX = " + x + ", cellCountY = " + y +
                ", newIsCompactLayout = " + isCompactLayout + ", newMode = " + newMode);
        return new DeviceLayoutParameter(x, y, isCompactLayout, curLauncherMode);
    }

    /**
     * Captures three drawer settings from LauncherSettingsUtils; the debug line logs two of them.
     */
    private static DrawerModeSetting parseDrawerModeSetting(Context context) {
        boolean isShowIndicateApp = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(context);
        boolean isAddToWorkSpace = LauncherSettingsUtils.isAddAppToWorkSpaceForDrawerMode(context);
        boolean isGlobalSearch = LauncherSettingsUtils.isDrawerAppGlobalSearch(context);
        if (LogUtils.isLogOpen()) {
            LogUtils.d("Backup", TAG, "parseDrawerModeSetting -- isShowIndicateApp = " + isShowIndicateApp +
                    ", isAddToWorkSpace = " + isAddToWorkSpace);
        }
        return new DrawerModeSetting(isShowIndicateApp, isAddToWorkSpace, isGlobalSearch);
    }

    /**
     * Walks every item row, filters out rows that must not be backed up, fills a BackupItemInfo
     * for each kept row and sorts it into a list by itemType. The lists land in the layout map
     * under keys 1 apps, 2 deep shortcuts, 3 folders, 4 widgets, 5 cards and 6 shortcuts. Rows of
     * any other itemType are read but stored nowhere, and a null cursor leaves these keys unset.
     */
    private static void parseListItemInfo(Cursor cursor, LauncherMode mode, Context context,
                                          Map<Integer, Integer> screenMap, BackupDataModel backupDataModel,
                                          Map<ShortcutKey, ShortcutInfo> shortcutInfosList) {
        List<BackupItemInfo> appList = new ArrayList<>();
        List<BackupItemInfo> deepShortcutList = new ArrayList<>();
        List<BackupItemInfo> folderList = new ArrayList<>();
        List<BackupItemInfo> widgetList = new ArrayList<>();
        List<BackupItemInfo> shortcutList = new ArrayList<>();
        List<BackupItemInfo> cardList = new ArrayList<>();

        try {
            if (cursor != null) {
                OplusFileLog.d(TAG, "parseListItemInfo: cursor count is " + cursor.getCount() +
                        ", dynamicShortcutNotSupportList=" + DynamicShortcutSupportManager.getInstance().getDynamicShortcutNotSupportList() +
                        ", disableAllDynamicShortcut=" + DynamicShortcutSupportManager.getInstance().getDisableAllDynamicShortcut());
                while (cursor.moveToNext()) {
                    // Per-row try: an exception in one row is logged and the loop moves on to the
                    // next row instead of ending the pass.
                    try {
                        long id = cursor.getLong(ID_INDEX);
                        int itemType = cursor.getInt(ITEM_TYPE_INDEX);
                        String title = cursor.getString(TITLE_INDEX);
                        String intent = cursor.getString(INTENT_INDEX);
                        int container = cursor.getInt(CONTAINER_INDEX);
                        int screen = cursor.getInt(SCREEN_INDEX);
                        int cellX = cursor.getInt(CELLX_INDEX);
                        int cellY = cursor.getInt(CELLY_INDEX);
                        int rank = cursor.getInt(RANK_INDEX);
                        int profileId = cursor.getInt(PROFILE_ID_INDEX);
                        int userId = cursor.getInt(USER_ID_INDEX);
                        int restored = cursor.getInt(RESTORED_INDEX);
                        // Rows matched by this check are dropped before any BackupItemInfo is
                        // built.
                        if (BackupRestoreUtils.filterDownloadOrNewInstallingAppWhenBackup(context, id, restored, itemType, intent)) {
                            continue;
                        }
                        BackupItemInfo itemInfo = new BackupItemInfo();
                        initBaseBackupItemInfo(itemInfo, id, cellX, cellY, userId, restored, profileId);
                        // Rewrites the item's old screen id through screenMap. A false return
                        // skips the row, so only items whose screen can be resolved this way are
                        // backed up.
                        if (!BackupRestoreUtils.resetHotseatAndDesktopItemOldScreenIdForOplus60(id, container, screen, screenMap, itemInfo)) {
                            OplusFileLog.d(TAG, "Don't backup no oldScreenId app: " + id);
                            continue;
                        }
                        LogUtils.d("Backup", TAG, "Add backup oldScreenId: " + itemInfo.getOldScreenId());

                        // Stores the raw screen column as screenId, separate from the old screen
                        // id set just above; the folder pass after the loop reads this raw value.
                        updateBaseBackupItemInfo(itemInfo, screen, container, title);
                        // Package and class come from the intent's component. Both stay null when
                        // parseComponent returns null, and the update helpers then leave those
                        // fields unset.
                        ComponentName componentName = BackupRestoreUtils.parseComponent(intent);
                        String packageName = componentName != null ? componentName.getPackageName() : null;
                        String className = componentName != null ? componentName.getClassName() : null;
                        // item types: 0 application, 1 deep shortcut, 6 shortcut, 3 folder, 5 widget, 100 card
                        boolean isShortcut = itemType == 6 || itemType == 1;
                        // Types 1 and 6 share this branch. Both get the shortcut update and then
                        // go to separate lists, bypassing the two app-only filters below.
                        if (itemType == 0 || isShortcut) {
                            if (isShortcut) {
                                // A failed shortcut update still adds the item, carrying only its
                                // base fields.
                                try {
                                    updateShortcutBackupItemInfo(itemInfo, rank, packageName, intent, cursor, shortcutInfosList);
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "parseOneItemInfo -- itemType: deep shortcut, update itemInfo e:" + e);
                                }
                                if (itemType == 1) {
                                    deepShortcutList.add(itemInfo);
                                    if (LogUtils.isLogOpen()) {
                                        LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: deep shortcut, itemInfo is " + itemInfo);
                                    }
                                } else {
                                    shortcutList.add(itemInfo);
                                    if (LogUtils.isLogOpen()) {
                                        LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: shortcut, itemInfo is " + itemInfo);
                                    }
                                }
                                continue;
                            }
                            // These filters run only for type 0, on an item whose id and status
                            // were already set by initBaseBackupItemInfo.
                            if (BackupRestoreUtils.filterNewInstallingAppWhenBackup(itemInfo)) {
                                OplusFileLog.d(TAG, "Don't backup downloading app: " + id);
                                continue;
                            } else if (BackupRestoreUtils.filterAutoInstallIconWhenBackup(itemInfo)) {
                                OplusFileLog.d(TAG, "Don't backup auto-install_icons app: " + id);
                                continue;
                            }
                            // As with shortcuts, an update failure keeps the partly filled item in
                            // the list.
                            try {
                                updateApplicationBackupItemInfo(itemInfo, rank, packageName, className, intent);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "parseOneItemInfo -- itemType: app, update itemInfo e:" + e);
                            }
                            appList.add(itemInfo);
                            if (LogUtils.isLogOpen()) {
                                LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: application, itemInfo is " + itemInfo);
                            }
                        } else if (itemType == 3) {
                            // Folders pass the cursor so recommendId and span are read straight
                            // from the current row.
                            try {
                                updateFolderBackupItemInfo(itemInfo, mode, cursor);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "parseOneItemInfo -- itemType: folder, update itemInfo e:" + e);
                            }
                            folderList.add(itemInfo);
                            if (LogUtils.isLogOpen()) {
                                LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: folder, itemInfo is " + itemInfo);
                            }
                        } else if (itemType == 5) {
                            // Widget columns are read inside the try, so a bad column leaves the
                            // widget in the list with only its base fields.
                            try {
                                int spanX = cursor.getInt(SPANX_INDEX);
                                int spanY = cursor.getInt(SPANY_INDEX);
                                int appWidgetId = cursor.getInt(APPWIDGET_ID_INDEX);
                                String appWidgetProvider = cursor.getString(APPWIDGET_PROVIDER_INDEX);
                                updateWidgetBackupItemInfo(itemInfo, spanX, spanY, appWidgetId, appWidgetProvider);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "parseOneItemInfo -- itemType: widget, update itemInfo e:" + e);
                            }
                            widgetList.add(itemInfo);
                            if (LogUtils.isLogOpen()) {
                                LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: widget, itemInfo is " + itemInfo);
                            }
                        } else if (itemType == 100) {
                            // Cards read the same span and widget columns as widgets, plus the
                            // three card columns.
                            try {
                                int spanX = cursor.getInt(SPANX_INDEX);
                                int spanY = cursor.getInt(SPANY_INDEX);
                                int cardType = cursor.getInt(CARD_TYPE_INDEX);
                                String serviceId = cursor.getString(CARD_SERVICE_ID_INDEX);
                                int category = cursor.getInt(CARD_CATEGORY_INDEX);
                                int appWidgetId = cursor.getInt(APPWIDGET_ID_INDEX);
                                String appWidgetProvider = cursor.getString(APPWIDGET_PROVIDER_INDEX);
                                updateCardBackupItemInfo(itemInfo, spanX, spanY, cardType, serviceId, category, appWidgetId, appWidgetProvider);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "parseOneItemInfo -- itemType: card, update itemInfo e:" + e);
                            }
                            cardList.add(itemInfo);
                            if (LogUtils.isLogOpen()) {
                                LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: card, itemInfo is " + itemInfo);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseListItemInfo: An error occurred while parsing certain data, e: " + e);
                    }
                }

                // map ids of desktop folders to their screen ids
                LongSparseArray<Integer> folderIdOldScreenIdMap = new LongSparseArray<>();
                // Only folders whose container is -100 go into this id-to-screen map; other
                // folders are left out.
                for (BackupItemInfo folderInfo : folderList) {
                    if (folderInfo.getContainer() == -100) {
                        folderIdOldScreenIdMap.put(folderInfo.getId(), folderInfo.getScreenId());
                    }
                }
                // Apps and both shortcut kinds can sit inside folders, so they are passed together
                // for the folder-based screen reset. Widgets, cards and folders are not included.
                ArrayList<BackupItemInfo> allItemInfoList = new ArrayList<>();
                allItemInfoList.addAll(appList);
                allItemInfoList.addAll(deepShortcutList);
                allItemInfoList.addAll(shortcutList);
                BackupRestoreUtils.resetFolderItemsOldScreenIdWithFolderScreenIdForOplus60(folderIdOldScreenIdMap, screenMap, allItemInfoList);
                SparseArray layoutMap = backupDataModel.getLayoutMap();
                layoutMap.put(1, appList);
                layoutMap.put(2, deepShortcutList);
                layoutMap.put(3, folderList);
                layoutMap.put(4, widgetList);
                layoutMap.put(6, shortcutList);
                layoutMap.put(5, cardList);
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG, "parseListItemInfo: success, applicationInfoList.size = " + appList.size() +
                            ", deepShortcutInfoList.size = " + deepShortcutList.size() +
                            ", folderInfoList.size = " + folderList.size() +
                            ", widgetInfoList.size = " + widgetList.size() +
                            ", cardInfoList.size = " + cardList.size());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parseListItemInfo: error, e: " + e);
            e.printStackTrace();
        } finally {
            // Closes the cursor handed over by getBackupDataModeMapFromDB, whether parsing ended
            // normally or threw.
            IOUtils.closeSilently(cursor);
        }
    }

    /**
     * Turns each screen row into a ScreenInfo and records raw _id to converted screen order in
     * screenMap. A null cursor yields an empty list and leaves the map untouched. If a row throws,
     * the rows read so far are still returned.
     */
    private static List<ScreenInfo> parseListScreenInfo(Cursor cursor, Map<Integer, Integer> screenMap) {
        List<ScreenInfo> screenInfoList = new ArrayList<>();
        try {
            if (cursor != null) {
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG, "parseListScreenInfo: cursor count is " + cursor.getCount());
                }
                while (cursor.moveToNext()) {
                    int oldScreenId = cursor.getInt(SCREEN_ID_INDEX);
                    int screenRank = cursor.getInt(SCREEN_RANK_INDEX);
                    // All three derived values come from BackupRestoreUtils conversions of the raw
                    // _id and rank. ScreenInfo keeps both the derived and the raw values.
                    int id = BackupRestoreUtils.convertToOldIdForOplus60(oldScreenId);
                    int screenOrder = BackupRestoreUtils.convertToOldScreenIdForOplus60(oldScreenId);
                    int screenNum = BackupRestoreUtils.convertToOldScreenNumForOplus60(screenRank);
                    // This entry is what the item pass looks up to resolve each item's screen. A
                    // repeated raw _id would replace the earlier order.
                    screenMap.put(oldScreenId, screenOrder);
                    ScreenInfo screenInfo = new ScreenInfo(id, screenOrder, screenNum, oldScreenId, screenRank);
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d("Backup", TAG, "parseOneScreenInfo -- screenInfo is " + screenInfo);
                    }
                    screenInfoList.add(screenInfo);
                }
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG, "parseListScreenInfo: success count is " + screenInfoList.size());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parseListScreenInfo: error, e: " + e);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return screenInfoList;
    }

    /**
     * 获取当前模式的布局行列数
     */
    private static ModeLayoutParameter parseModeLayoutParameter(Context context, LauncherMode curMode) {
        // Builds a mode object for the requested mode and uses the first and second values of its
        // layout setting as x and y. The array must hold at least two values.
        int[] newCellNum = new AbsLauncherMode.Builder(context)
                .mode(curMode)
                .build()
                .getCurrentModeLayoutSetting();
        OplusFileLog.d(TAG, "parseModeLayoutParameter " + curMode + "-- newCellCount = " + Arrays.toString(newCellNum));
        return new ModeLayoutParameter(newCellNum[0], newCellNum[1]);
    }


    /**
     * Init base values shared by all item types.
     */
    public static void initBaseBackupItemInfo(BackupRestoreContract.BackupItemInfo itemInfo, long id, int cellX, int cellY, int userId, int restored, int profileId) {
        // Fields shared by every item type; the restored column is stored as the item's status.
        itemInfo.setId(id);
        itemInfo.setCellX(cellX);
        itemInfo.setCellY(cellY);
        itemInfo.setUserId(userId);
        itemInfo.setStatus(restored);
        itemInfo.setProfileId(profileId);
    }

    /**
     * Stores rank, and copies package, class and intent only when non-null, so a null leaves
     * whatever the item already holds.
     */
    public static void updateApplicationBackupItemInfo(BackupItemInfo itemInfo, int rank, String packageName, String className,
                                                       String intent) {
        itemInfo.setRank(rank);
        if (packageName != null) {
            itemInfo.setPackageName(packageName);
        }
        if (className != null) {
            itemInfo.setClassName(className);
        }
        if (intent != null) {
            itemInfo.setIntent(intent);
        }
    }

    /**
     * A null title keeps the existing one; widgets later replace it with an empty string.
     */
    public static void updateBaseBackupItemInfo(BackupItemInfo itemInfo, int screen, int container, String title) {
        itemInfo.setScreenId(screen);
        itemInfo.setContainer(container);
        if (title != null) {
            itemInfo.setTitle(title);
        }
    }


    /**
     * Card package and class come from appWidgetProvider through
     * ComponentName.unflattenFromString, not from the intent, and the intent field receives the
     * package name. For "com.example/.Card" the package is com.example and the class
     * com.example.Card. A null or unparseable provider sets package, class and intent to null,
     * overwriting earlier values.
     */
    public static void updateCardBackupItemInfo(BackupItemInfo itemInfo, int spanX, int spanY,
                                                int cardType, final String serviceId, int category,
                                                int appWidgetId, String appWidgetProvider) {
        itemInfo.setSpanX(spanX);
        itemInfo.setSpanY(spanY);
        itemInfo.setCardType(cardType);
        if (serviceId != null) {
            itemInfo.setServiceId(serviceId);
        }
        itemInfo.setCardCategory(category);
        itemInfo.setAppWidgetId(appWidgetId);
        ComponentName componentName = appWidgetProvider != null ? ComponentName.unflattenFromString(appWidgetProvider) : null;
        String packageName = componentName != null ? componentName.getPackageName() : null;
        String className = componentName != null ? componentName.getClassName() : null;
        itemInfo.setPackageName(packageName);
        itemInfo.setClassName(className);
        itemInfo.setIntent(packageName);
        if (appWidgetProvider != null) {
            itemInfo.setAppWidgetProvider(appWidgetProvider);
        }
    }

    /**
     * Overload for callers that already hold the values. It passes a null cursor, so the private
     * method uses these arguments.
     */
    public static void updateFolderBackupItemInfo(BackupItemInfo itemInfo, LauncherMode mode, int spanX, int spanY, int recommendId) {
        updateFolderBackupItemInfo(itemInfo, mode, spanX, spanY, recommendId, null);
    }

    /**
     * Overload with explicit icon data and a null cursor, so the icon type and resource come from
     * the arguments.
     */
    public static void updateShortcutBackupItemInfo(BackupItemInfo itemInfo, int rank, String packageName, String intent, int iconType,
                                                    @Nullable String iconPackage, @Nullable String iconResource, @Nullable byte[] iconByteArray, Map<ShortcutKey, ShortcutInfo> shortcutInfosList) {
        updateShortcutBackupItemInfo(itemInfo, rank, packageName, intent, iconType, iconPackage, iconResource, iconByteArray, null, shortcutInfosList);
    }

    /**
     * Uses the same provider parsing as cards, and always replaces the title with an empty string,
     * discarding the title taken from the row.
     */
    public static void updateWidgetBackupItemInfo(BackupItemInfo itemInfo, int spanX, int spanY, int appWidgetId, String appWidgetProvider) {
        ComponentName componentName = appWidgetProvider != null ? ComponentName.unflattenFromString(appWidgetProvider) : null;
        String packageName = componentName != null ? componentName.getPackageName() : null;
        String className = componentName != null ? componentName.getClassName() : null;
        itemInfo.setPackageName(packageName);
        itemInfo.setClassName(className);
        itemInfo.setIntent(packageName);
        itemInfo.setTitle("");
        itemInfo.setSpanX(spanX);
        itemInfo.setSpanY(spanY);
        itemInfo.setAppWidgetId(appWidgetId);
        if (appWidgetProvider != null) {
            itemInfo.setAppWidgetProvider(appWidgetProvider);
        }
    }

    /**
     * Cursor overload used by parseListItemInfo. The zeros are ignored because a non-null cursor
     * takes precedence in the private method.
     */
    public static void updateFolderBackupItemInfo(BackupItemInfo itemInfo, LauncherMode mode, Cursor cursor) {
        updateFolderBackupItemInfo(itemInfo, mode, 0, 0, 0, cursor);
    }

    /**
     * Cursor overload used by parseListItemInfo. Icon values are read from the row, and the icon
     * byte array passed on is null.
     */
    public static void updateShortcutBackupItemInfo(BackupItemInfo itemInfo, int rank, String packageName, String intent, Cursor cursor, Map<ShortcutKey, ShortcutInfo> shortcutInfosList) {
        updateShortcutBackupItemInfo(itemInfo, rank, packageName, intent, 0, null, null, null, cursor, shortcutInfosList);
    }

    /**
     * recommendId is read at index 23 only outside Simple mode, which keeps the read off Simple
     * cursors that lack that column. Span is stored only when FolderManager reports big-folder
     * support for the mode; otherwise no span is set here.
     */
    private static void updateFolderBackupItemInfo(BackupItemInfo itemInfo, LauncherMode mode, int spanX, int spanY, int recommendId, Cursor cursor) {
        // recommendId is only backed up outside simple mode
        if (mode != LauncherMode.Simple) {
            LogUtils.d("Backup", TAG, "ADD backup recommendId when not at simple mode!");
            int recId = (cursor != null) ? cursor.getInt(FOLDER_RECOMMEND_ID_INDEX) : recommendId;
            itemInfo.setRecommendId(recId);
        }
        // Big folders also back up their span
        if (FolderManager.supportBigFolder(mode)) {
            LogUtils.d("Backup", TAG, "ADD backup span when big folder!");
            int spX = (cursor != null) ? cursor.getInt(SPANX_INDEX) : spanX;
            int spY = (cursor != null) ? cursor.getInt(SPANY_INDEX) : spanY;
            itemInfo.setSpanX(spX);
            itemInfo.setSpanY(spY);
        }
    }

    /**
     * Sets rank, package and intent when non-null, then the icon type from the cursor if given,
     * else from the argument. Icon package and resource are stored only for icon type 0. Example:
     * a cursor row with iconType 1 stores type 1 and leaves icon package and resource unset.
     */
    private static void updateShortcutBackupItemInfo(BackupItemInfo itemInfo, int rank, String packageName, String intent,
                                                     int iconType, @Nullable String iconPackage, @Nullable String iconResource, @Nullable byte[] iconByteArray,
                                                     @Nullable Cursor cursor, Map<ShortcutKey, ShortcutInfo> shortcutInfoList) {
        itemInfo.setRank(rank);
        if (packageName != null) {
            itemInfo.setPackageName(packageName);
        }
        if (intent != null) {
            itemInfo.setIntent(intent);
        }
        if (cursor == null) {
            itemInfo.setIconType(iconType);
            if (iconType == 0) {
                LogUtils.d("Backup", TAG, "ADD backup iconPack-Source when guardian: " + iconPackage + "-" + iconResource);
                itemInfo.setIconPackage(iconPackage);
                itemInfo.setIconResource(iconResource);
            }
        } else {
            int iconTypeCursor = cursor.getInt(ICON_TYPE_INDEX);
            itemInfo.setIconType(iconTypeCursor);
            if (iconTypeCursor == 0) {
                String packageNameCursor = cursor.getString(ICON_PACKAGE_INDEX);
                String resourceNameCursor = cursor.getString(ICON_RESOURCE_INDEX);
                LogUtils.d("Backup", TAG, "ADD backup iconPack-Source when restore: " + packageNameCursor + "-" + resourceNameCursor);
                itemInfo.setIconPackage(packageNameCursor);
                itemInfo.setIconResource(resourceNameCursor);
            }
        }
        // Runs on both paths after the common fields are set, passing the byte array, cursor and
        // pinned-shortcut map to BackupRestoreUtils.updateBackupItemShortcutDetail.
        BackupRestoreUtils.updateBackupItemShortcutDetail(itemInfo, iconByteArray, cursor, shortcutInfoList);
    }

}
