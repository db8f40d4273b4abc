package com.android.launcher.backup.backrestore.backup;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserManager;
import android.util.ArrayMap;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.android.common.config.FeatureOption;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.IconUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.PackageUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.backup.backrestore.restore.ShortcutRestoreHelper;
import com.android.launcher.backup.mode.BackupDataModel;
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
import com.android.launcher3.allapps.appcategory.AppCategoryType;
import com.android.launcher3.allapps.dao.AppCategoryDatabase;
import com.android.launcher3.allapps.dao.AppCategoryEntity;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * Reads the launcher's screen and item tables for every mode and turns them into BackupDataModel
 * objects. Each mode gets its own screen-id maps and grid occupancy, so placements made in one
 * mode never affect another.
 */
public class LauncherDBParser {

    public static final String TAG = "BR-Launcher_LauncherDBParser";

    /**
     * Table screen info
     */
    public static final String[] SCREEN_PROJECTION = new String[]{
            "_id",
            "screenRank",
    };
    /**
     * Positions in SCREEN_PROJECTION. They must stay in step with that array.
     */
    private static final int SCREEN_ID_INDEX = 0;
    private static final int SCREEN_RANK_INDEX = 1;

    /**
     * Table item list
     */
    public static final String[] ITEM_PROJECTION = new String[]{
        "_id",
        "itemType",
        "title",
        "intent",
        "container",
        "screen",
        "cellX",
        "cellY",
        "rank",
        "profileId",
        "iconType",
        "iconPackage",
        "iconResource",
        "spanX",
        "spanY",
        "appWidgetId",
        "appWidgetProvider",
        "restored",
        "user_id",
        "card_type",
        "service_id",
        "card_category",
        "icon",
        "editable_attributes",
        "theme_card_identification",
        "options",
        "vCellX",
        "vCellY",
        "recommendId",
    };
    /**
     * These indexes are positions in ITEM_PROJECTION and must follow its column order exactly.
     * Inserting or reordering a column there shifts every index after it.
     */
    private static final int ID_INDEX = 0;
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
    private static final int CARD_EDITABLE_ATTRIBUTES_INDEX = 23;
    private static final int CARD_IDENTIFICATION_INDEX_INDEX = 24;
    private static final int OPTIONS_INDEX = 25;
    private static final int VCELLX_INDEX = 26;
    private static final int VCELLY_INDEX = 27;
    /**
     * Only valid for ITEM_PROJECTION. ITEM_PROJECTION_SIMPLE has no recommendId column, so this
     * index must never be read from a Simple-mode cursor.
     */
    private static final int FOLDER_RECOMMEND_ID_INDEX = 28;

    /**
     * List for parser, only need there columns for some mode
     */
    public static final String[] ITEM_PROJECTION_SIMPLE = new String[] {
        "_id",
        "itemType",
        "title",
        "intent",
        "container",
        "screen",
        "cellX",
        "cellY",
        "rank",
        "profileId",
        "iconType",
        "iconPackage",
        "iconResource",
        "spanX",
        "spanY",
        "appWidgetId",
        "appWidgetProvider",
        "restored",
        "user_id",
        "card_type",
        "service_id",
        "card_category",
        "icon",
        "editable_attributes",
        "theme_card_identification",
        "options",
        "vCellX",
        "vCellY",
    };

    /**
     * Get full backup data model of all mode
     * @param context context
     * @return map of data model
     */
    public static ArrayMap<LauncherMode, BackupDataModel> getBackupDataModeMapFromDB(Context context) {
        // 1.Get cursor data of screen table and item table
        ArrayMap<LauncherMode, Pair<Cursor, Cursor>> dbModeBackup = new ArrayMap<>();
        // Each mode is queried on its own. A failing query only drops that mode from dbModeBackup,
        // and getBackupModeDataList then skips it.
        for (LauncherMode mode : LauncherMode.values()) {
            try {
                Uri uriScreenContent = LauncherModeManager.getScreenContentUri(context, mode);
                Uri uriItemContent = LauncherModeManager.getItemContentUri(context, mode);
                ContentResolver resolver = context.getContentResolver();

                // Screens come back sorted by screenRank. parseListScreenInfo relies on this order
                // so that the last entry of the rank map is the highest rank.
                Cursor screenCursor = resolver.query(uriScreenContent, SCREEN_PROJECTION, null, null,
                        "screenRank");
                Cursor itemCursor;
                // Simple mode uses the projection without recommendId. Reading
                // FOLDER_RECOMMEND_ID_INDEX on this cursor would be out of range.
                if (mode == LauncherMode.Simple) {
                    itemCursor = resolver.query(uriItemContent, ITEM_PROJECTION_SIMPLE, null, null,
                            "itemType");
                } else {
                    itemCursor = resolver.query(uriItemContent, ITEM_PROJECTION, null, null,
                            "itemType");
                }

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Backup", TAG, "getBackupDataFromDB, mode:" + mode + " db itemUri: "
                        + uriItemContent + ", screenUri: " + uriScreenContent);
                }

                dbModeBackup.put(mode, new Pair<>(screenCursor, itemCursor));
            } catch (Exception e) {
                LogUtils.e(TAG, "getBackupDataFromDB, mode:" + mode + " db query error, e: " + e);
            }
        }

        // 2.Get all pinned shortcut info
        Map<ShortcutKey, ShortcutInfo> shortcutMap =
                ShortcutUtils.initAllUserPinnedShortcuts(TAG, context);
        // 3.Get backup Data Map of all mode, from parser of cursor
        ArrayMap<LauncherMode, BackupDataModel> backupDataMap = getBackupModeDataList(context,
                dbModeBackup, shortcutMap);

        // In some cases, there are no tables for the standard desktop or drawer mode,
        // and the values are set from each other.
        if (backupDataMap.get(LauncherMode.Standard) == null && backupDataMap.get(LauncherMode.Drawer) != null) {
            LogUtils.toFile(TAG, "getBackupDataFromDB\uFF0C" +
                    "No standard table, use drawer table data as standard data.");
            // The drawer model's parameters and layout map are handed to the new Standard model.
            // Only the mode field differs.
            BackupDataModel tempDataModel = backupDataMap.get(LauncherMode.Drawer);
            BackupDataModel newDataModel = new BackupDataModel();
            newDataModel.setMode(LauncherMode.Standard);
            if (tempDataModel != null) {
                newDataModel.setDeviceLayoutParameter(tempDataModel.getDeviceLayoutParameter());
                newDataModel.setDrawerModeSetting(tempDataModel.getDrawerModeSetting());
                newDataModel.setModeLayoutParameter(tempDataModel.getModeLayoutParameter());
                newDataModel.setLayoutMap(tempDataModel.getLayoutMap());
            }
            backupDataMap.put(LauncherMode.Standard, newDataModel);
        }
        if (backupDataMap.get(LauncherMode.Drawer) == null && backupDataMap.get(LauncherMode.Standard) != null) {
            LogUtils.toFile(TAG, "getBackupDataFromDB，" +
                    "No drawer table, use standard table data as drawer data.");
            // This mirrors the block above in the other direction, producing Drawer data from
            // Standard.
            BackupDataModel tempDataModel = backupDataMap.get(LauncherMode.Standard);
            BackupDataModel newDataModel = new BackupDataModel();
            newDataModel.setMode(LauncherMode.Drawer);
            if (tempDataModel != null) {
                newDataModel.setDeviceLayoutParameter(tempDataModel.getDeviceLayoutParameter());
                newDataModel.setDrawerModeSetting(tempDataModel.getDrawerModeSetting());
                newDataModel.setModeLayoutParameter(tempDataModel.getModeLayoutParameter());
                newDataModel.setLayoutMap(tempDataModel.getLayoutMap());
            }
            backupDataMap.put(LauncherMode.Drawer, newDataModel);
        }
        return backupDataMap;
    }

    /**
     * Get backup data of all mode from individual mode data
     * @param context context
     * @param dbModeBackup dbModeBackup
     * @param shortcutMap shortcutMap
     * @return map of backup data for every tab mode
     */
    private static ArrayMap<LauncherMode, BackupDataModel> getBackupModeDataList(Context context,
            ArrayMap<LauncherMode, Pair<Cursor, Cursor>> dbModeBackup,
            Map<ShortcutKey, ShortcutInfo> shortcutMap) {
        ArrayMap<LauncherMode, BackupDataModel> backupModeDataList = new ArrayMap<>();
        for (LauncherMode mode : LauncherMode.values()) {
            // Skip modes whose item table does not exist
            if (!OplusLauncherDbUtils.isTableExist(context,
                    LauncherModeManager.getItemContentUri(context, mode))) {
                LogUtils.d("Backup", TAG, "getBackupModeDataMap, mode:" + mode
                    + " dbModeBackup is not hasTable");
                continue;
            }

            // Get cursor parsed from db
            Pair<Cursor, Cursor> backupDataCursor = dbModeBackup.get(mode);
            if (backupDataCursor == null) {
                continue;
            }
            Cursor screenCursor = backupDataCursor.first;
            Cursor itemCursor = backupDataCursor.second;

            // Parse one mode data model
            BackupDataModel backupDataModel = parseBackupDataModeFromDB(context, mode, screenCursor,
                    itemCursor, shortcutMap);
            // This repeats the mode already set inside parseBackupDataModeFromDB.
            backupDataModel.setMode(mode);

            backupModeDataList.put(mode, backupDataModel);
        }

        return backupModeDataList;
    }

    /**
     * Get the last screen rank and its screen id
     * @param newScreenRankNewScreenIdMap map of screen rank to screen id
     * @return pair of last screen rank and last screen id
     */
    private static Pair<Integer, Integer> getLastScreenRankAndId(
            LinkedHashMap<Integer, Integer> newScreenRankNewScreenIdMap) {
        ArrayList<Integer> screenRanks = new ArrayList<>(newScreenRankNewScreenIdMap.keySet());
        int lastScreenRank;
        if (!screenRanks.isEmpty()) {
            Integer lastRank = screenRanks.get(screenRanks.size() - 1);
            // The rank keys are unboxed Integers, so a null key is replaced by its list position.
            lastScreenRank = lastRank == null ? screenRanks.size() - 1 : lastRank;
        } else {
            lastScreenRank = 0;
        }
        Integer lastScreenId = newScreenRankNewScreenIdMap.getOrDefault(lastScreenRank, lastScreenRank);
        return new Pair<>(lastScreenRank, lastScreenId);
    }

    /**
     * Check whether the item is a pinned shortcut that still exists
     * @param backupItemInfo item info
     * @param shortcutMap all shortcut map
     * @return true if a pinned shortcut matches the item
     */
    private static boolean isValidShortcut(BackupItemInfo backupItemInfo, Map<ShortcutKey, ShortcutInfo> shortcutMap) {
        // An item counts as a shortcut only when a key can be built from it and that key is
        // present in the pinned-shortcut map collected at backup time.
        ShortcutKey shortcutKey = ShortcutRestoreHelper.getShortcutKey(backupItemInfo);
        return shortcutKey != null && shortcutMap.get(shortcutKey) != null;
    }

    /**
     * Get data model parse from db cursor of single mode
     * @param context context
     * @param mode mode
     * @param screenCursor screen db
     * @param itemCursor item db
     * @param shortcutMap all shortcut map
     * @return data model of mode
     */
    private static BackupDataModel parseBackupDataModeFromDB(Context context, LauncherMode mode,
            Cursor screenCursor, Cursor itemCursor, Map<ShortcutKey, ShortcutInfo> shortcutMap) {

        LogUtils.toFile(TAG, "\nparseBackupDataModeFromDB -- mode:" + mode);

        // This map is keyed by the screen _id from the db. Its value is the id converted for
        // Oplus60.
        HashMap<Integer, Integer> newScreenIdOldScreenIdMap = new HashMap<>();
        // This maps rank to screen _id. Insertion order follows the screenRank sort, and later
        // stack placement may add to it.
        LinkedHashMap<Integer, Integer> newScreenRankNewScreenIdMap = new LinkedHashMap<>();
        HashMap<Integer, GridOccupancy> desktopScreenOccupiedMap = new HashMap<>();
        HashMap<Integer, GridOccupancy> verticalScreenOccupiedMap = new HashMap<>();

        BackupDataModel dataModel = new BackupDataModel();
        dataModel.setMode(mode);

        // 1.Parse device Layout Parameter, include cellCountX, cellCountY and isCompactLayout
        dataModel.setDeviceLayoutParameter(parseDeviceLayoutParameter(context));

        // 2.Parse Drawer Mode Setting
        dataModel.setDrawerModeSetting(parseDrawerModeSetting(context));

        // 3.Parse Mode Layout Parameter
        dataModel.setModeLayoutParameter(parseModeLayoutParameter(context, mode));

        // 4.Parse ScreenInfo list to new db
        parseListScreenInfo(screenCursor, dataModel, newScreenIdOldScreenIdMap, newScreenRankNewScreenIdMap);

        // 5.Parse Item(icon, folder, card, etc.)
        parseListItemInfo(itemCursor, dataModel, mode, context, shortcutMap, newScreenIdOldScreenIdMap,
                newScreenRankNewScreenIdMap, desktopScreenOccupiedMap, verticalScreenOccupiedMap);

        return dataModel;
    }

    /**
     * 1.Parse device Layout Parameter, include cellCountX, cellCountY and isCompactLayout
     * @param context context
     * @return device layout parameter for backup
     */
    public static DeviceLayoutParameter parseDeviceLayoutParameter(Context context) {
        // 1.Get default device layout, default value for no find in grid sputil
        SharedPreferences sharedPrefs = LauncherSharedPrefs.getLauncherPrefs(context.getApplicationContext());
        int[] defaultLayout = UiConfig.getDefaultLayout();

        // 2.Parsed layout value from grid sputil
        int newCellCountX = sharedPrefs.getInt("layout_cellcount_x", defaultLayout[0]);
        int newCellCountY = sharedPrefs.getInt("layout_cellcount_y", defaultLayout[1]);
        boolean newIsCompactLayout = sharedPrefs.getBoolean("layout_is_compact", false);

        // 3.Get mode from LauncherModeManager when backup, for simple/standard/drawer
        LauncherMode newMode = LauncherModeManager.getInstance().getCurLauncherMode();

        LogUtils.toFile(TAG, "parseDeviceLayoutParameter -- cellCountX = " + newCellCountX
                + ", cellCountY = " + newCellCountY  + ", newIsCompactLayout = " + newIsCompactLayout
                + ", newMode = " + newMode);
        return new DeviceLayoutParameter(newCellCountX, newCellCountY, newIsCompactLayout, newMode);
    }

    /**
     * 2.Parse Drawer Mode Setting
     * @param context context
     * @return drawer mode setting parsed from db
     */
    private static DrawerModeSetting parseDrawerModeSetting(Context context) {
        boolean isShowIndicateApp = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(context);
        boolean isShowAppName = LauncherSettingsUtils.isShowAppNameIndrawerMode(context);
        boolean isAddToWorkSpace = LauncherSettingsUtils.isAddAppToWorkSpaceForDrawerMode(context);
        boolean isDrawerGlobalSearch = LauncherSettingsUtils.isDrawerAppGlobalSearch(context);
        // When the feature is off, the column count is fixed at 4 and the default page view at 0.
        int drawerLayoutColumns = FeatureOption.isDrawerSupportColumnSwitch() ?
                LauncherSettingsUtils.getDrawerColumnsFromPrefs(context) : 4;
        int drawerDefaultPageView = FeatureOption.isSupportDrawerCategory() ?
                LauncherSettingsUtils.getDrawerDefaultPageView(context) : 0;
        HashMap<String, Integer> categoryOrder = AppCategoryType.getCategoryMapFromPref(context);
        AppCategoryType.filterCarrierSort(categoryOrder);

        // Backup AppCategoryDatabase
        HashMap<String, String> appCategoryMap = new HashMap<>();
        // A failure reading the category database leaves appCategoryMap empty. The rest of the
        // drawer setting is still backed up.
        try {
            List<AppCategoryEntity> list = AppCategoryDatabase.getInstance(context).appCategoryDao()
                    .getAllCategories();
            if (list != null) {
                String contactsPackageName = BrandComponentUtils.getString(
                        BrandComponentUtils.OPLUS_CONTACTS_PACKAGENAME);
                for (AppCategoryEntity entity : list) {
                    // Entities missing a package or category are skipped, because neither could
                    // serve as a map key or value.
                    if (entity == null || entity.getPackageName() == null || entity.getCategoryType() == null) {
                        continue;
                    }
                    // Contacts entries are keyed by component name when one is set
                    String packageName = entity.getPackageName();
                    // For the contacts package, a non-empty component name becomes the key.
                    // Several entries of one package can then keep separate categories.
                    if (entity.getPackageName().equals(contactsPackageName) &&
                            !(entity.getComponentName() == null || entity.getComponentName().isEmpty())) {
                        packageName = entity.getComponentName();
                    }
                    appCategoryMap.put(packageName, entity.getCategoryType());
                }
            }
        } catch (Exception e) {
            LogUtils.e("Backup", TAG, "parseDrawerModeSetting: failed to load app category map", e);
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseDrawerModeSetting -- isShowIndicateApp = " + isShowIndicateApp
                + ", isAddToWorkSpace = " + isAddToWorkSpace + ", drawerLayoutColumns = " + drawerLayoutColumns
                + ", isShowAppName = " + isShowAppName + ", categoryOrder = " + categoryOrder
                + ", appCategoryMap size = " + appCategoryMap.size());
        }
        return new DrawerModeSetting(isShowIndicateApp, isAddToWorkSpace, isDrawerGlobalSearch, drawerLayoutColumns,
                drawerDefaultPageView, categoryOrder, isShowAppName, appCategoryMap);
    }

    /**
     * 3.Parse Mode Layout Parameter
     * @param context context
     * @param mode mode mark
     * @return mode Layout parameter from db
     */
    private static ModeLayoutParameter parseModeLayoutParameter(Context context, LauncherMode mode) {
        AbsLauncherMode absLauncherMode = new AbsLauncherMode.Builder(context).mode(mode).build();
        int[] newCellCount = absLauncherMode.getCurrentModeLayoutSetting();
        LogUtils.toFile(TAG, "parseModeLayoutParameter " + mode
            + "-- newCellCount = " + Arrays.toString(newCellCount));
        // Assumes getCurrentModeLayoutSetting returns at least two values, X count then Y count.
        return new ModeLayoutParameter(newCellCount[0], newCellCount[1]);
    }

    /**
     * 4.Parse ScreenInfo list to new db
     * @param screenCursor screen cursor info
     * @param backupDataModel data model receiving the screen list
     * @param newScreenIdOldScreenIdMap map of screen id to old screen id
     * @param newScreenRankNewScreenIdMap map of screen rank to screen id
     */
    private static void parseListScreenInfo(Cursor screenCursor, BackupDataModel backupDataModel,
        HashMap<Integer, Integer> newScreenIdOldScreenIdMap, LinkedHashMap<Integer, Integer> newScreenRankNewScreenIdMap) {
        ArrayList<ScreenInfo> totalScreenInfoList = new ArrayList<>();
        try {
            if (screenCursor != null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Backup", TAG, "parseListScreenInfo: cursor count is " + screenCursor.getCount());
                }
                // Screens are keyed by _id in one map and by rank in the other. Duplicate ranks
                // would keep only the last _id in the rank map.
                while (screenCursor.moveToNext()) {

                    // 1.Get screen id and rank screen for community layout
                    int oldScreenId = screenCursor.getInt(SCREEN_ID_INDEX);
                    int newScreenRank = screenCursor.getInt(SCREEN_RANK_INDEX);

                    // 2.Map screen id to its Oplus60 old screen id
                    int newScreenId = BackupRestoreUtils.convertToOldScreenIdForOplus60(oldScreenId);
                    newScreenIdOldScreenIdMap.put(oldScreenId, newScreenId);
                    // 3.put map(screenRank, new screen id)
                    newScreenRankNewScreenIdMap.put(newScreenRank, oldScreenId);

                    // 4.Init the screen info to backup, new screenId for community layout
                    ScreenInfo newScreenInfo = BackupRestoreUtils.buildScreenInfo(oldScreenId, newScreenRank);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Backup", TAG, "parseOneScreenInfo -- screenInfo is " + newScreenInfo);
                    }
                    totalScreenInfoList.add(newScreenInfo);
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Backup", TAG, "parseListScreenInfo: success count is " + totalScreenInfoList.size());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parseListScreenInfo: error, e: " + e);
        } finally {
            // The cursor is always closed here, including after an error. Screens read before the
            // error are still stored.
            IOUtils.closeSilently(screenCursor);
        }
        // Key 0 of the layout map holds the screen list. Keys 1 to 8 are filled with item lists in
        // parseListItemInfo.
        SparseArray layoutMap = backupDataModel.getLayoutMap();
        if (layoutMap != null) {
            layoutMap.put(0, totalScreenInfoList);
        }
    }

    /**
     * Init the base item info to backup
     * @param backupItemInfo backupItemInfo
     * @param id id
     * @param itemType itemType
     * @param cellX cellX
     * @param cellY cellY
     * @param spanX vertical cellX
     * @param spanY vertical cellY
     * @param userId userId
     * @param status restored status
     * @param profileId profileId
     * @param rank rank
     */
    public static void initBaseBackupItemInfo(BackupItemInfo backupItemInfo, long id, int itemType,
          int cellX, int cellY,int spanX,int spanY,int userId ,int status,int profileId,int rank) {
        if (backupItemInfo == null) {
            LogUtils.d(TAG, "initBaseBackupItemInfo, backupItemInfo == null, return");
            return;
        }
        backupItemInfo.setId(id);
        backupItemInfo.setItemType(itemType);
        backupItemInfo.setCellX(cellX);
        backupItemInfo.setCellY(cellY);
        backupItemInfo.setVCellX(spanX);
        backupItemInfo.setVCellY(spanY);
        backupItemInfo.setUserId(userId);
        backupItemInfo.setStatus(status);
        backupItemInfo.setProfileId(profileId);
        backupItemInfo.setRank(rank);
    }

    /**
     * Update the base item info to backup
     * @param backupItemInfo backupItemInfo
     * @param screenId screenId
     * @param container container
     * @param title title
     */
    public static void updateBaseBackupItemInfo(BackupItemInfo backupItemInfo, int screenId, int container, String title) {
        backupItemInfo.setScreenId(screenId);
        backupItemInfo.setContainer(container);
        // Null values leave the existing title unchanged instead of clearing it.
        if (title != null) {
            backupItemInfo.setTitle(title);
        }
    }

    /**
     * Update the application Backup item info to backup
     * @param backupItemInfo backupItemInfo
     * @param rank rank
     * @param packageName packageName
     * @param intent intent
     */
    public static void updateApplicationBackupItemInfo(BackupItemInfo backupItemInfo, int rank,
             String packageName, String className, String intent, LauncherMode mode, Cursor cursor) {
        backupItemInfo.setRank(rank);
        if (packageName != null) {
            backupItemInfo.setPackageName(packageName);
        }
        if (className != null) {
            backupItemInfo.setClassName(className);
        }

        if (intent != null) {
            backupItemInfo.setIntent(intent);
        }
        // Span and options are only stored when morph icons are supported in this mode. A null
        // cursor stores 0 for all three.
        if(IconUtils.isSupportMorphIcon(mode)){
            LogUtils.d("Backup", TAG, "ADD backup span when morph icon!");
            backupItemInfo.setSpanX(cursor == null ? 0 : cursor.getInt(SPANX_INDEX));
            backupItemInfo.setSpanY(cursor == null ? 0:cursor.getInt(SPANY_INDEX));
            backupItemInfo.setOptions(cursor == null ? 0 : cursor.getInt(OPTIONS_INDEX));
        }
    }

    /**
     * Update the shortcut Backup item info to backup without a cursor
     * @param backupItemInfo backupItemInfo
     * @param rank rank
     * @param packageName packageName
     * @param intent intent
     * @param iconType iconType
     * @param iconPackage iconPackage
     * @param iconResource iconResource
     * @param detail shortcut detail
     * @param shortcutMap all shortcut map
     * @param mode mode
     */
    public static void updateShortcutBackupItemInfo(BackupItemInfo backupItemInfo, int rank, String packageName,
            String intent, int iconType, @Nullable String iconPackage, @Nullable String iconResource,
            @Nullable byte[] detail, Map<ShortcutKey, ShortcutInfo> shortcutMap, LauncherMode mode) {
        updateShortcutBackupItemInfo(backupItemInfo, rank, packageName, intent, iconType, iconPackage,
                iconResource, detail, null, shortcutMap, mode);
    }

    /**
     * Update the shortcut Backup item info to backup
     * @param backupItemInfo backupItemInfo
     * @param rank rank
     * @param packageName packageName
     * @param intent intent
     * @param iconType iconType
     * @param iconPackage iconPackage
     * @param iconResource iconResource
     * @param mode mode
     */
    private static void updateShortcutBackupItemInfo(BackupItemInfo backupItemInfo, int rank, String packageName,
            String intent,  int iconType, @Nullable String iconPackage,@Nullable String iconResource,
            @Nullable byte[] detail, @Nullable Cursor cursor, Map<ShortcutKey, ShortcutInfo> shortcutMap, LauncherMode mode) {
        backupItemInfo.setRank(rank);
        if (packageName != null) {
            backupItemInfo.setPackageName(packageName);
        }
        if (intent != null) {
            backupItemInfo.setIntent(intent);
        }
        if (cursor == null) {
            backupItemInfo.setIconType(iconType);
            if (iconType == 0) {
                LogUtils.d("Backup", TAG, "ADD backup iconPack-Source when guardian: "
                        + iconPackage + "-" + iconResource);
                backupItemInfo.setIconPackage(iconPackage);
                backupItemInfo.setIconResource(iconResource);
            }
        } else {
            int cursorIconType = cursor.getInt(ICON_TYPE_INDEX);
            backupItemInfo.setIconType(cursorIconType);
            if (cursorIconType == 0) {
                String cursorIconPackage = cursor.getString(ICON_PACKAGE_INDEX);
                String cursorIconResource = cursor.getString(ICON_RESOURCE_INDEX);
                LogUtils.d("Backup", TAG, "ADD backup iconPack-Source when restore: "
                        + cursorIconPackage + "-" + cursorIconResource);
                backupItemInfo.setIconPackage(cursorIconPackage);
                backupItemInfo.setIconResource(cursorIconResource);
            }
        }

        BackupRestoreUtils.updateBackupItemShortcutDetail(backupItemInfo, detail, cursor, shortcutMap);
        if(IconUtils.isSupportMorphIcon(mode)){
            LogUtils.d("Backup", TAG, "ADD backup option when morph icon!");
            // Options can only come from the cursor. Without one, 0 is stored even when morph
            // icons are supported.
            backupItemInfo.setOptions(cursor == null ? 0 : cursor.getInt(OPTIONS_INDEX));
        }
    }

    /**
     * Update the card Backup item info to backup
     * @param backupItemInfo backupItemInfo
     * @param spanX spanX
     * @param spanY spanY
     * @param cardType cardType
     * @param serviceId serviceId
     * @param cardCategory cardCategory
     * @param appWidgetId appWidgetId
     * @param appWidgetProvider appWidgetProvider
     * @param editable editable
     * @param cardIdentification cardIdentification
     */
    public static void updateCardBackupItemInfo(BackupItemInfo backupItemInfo, int spanX, int spanY, int cardType,
            String serviceId, int cardCategory, int appWidgetId, String appWidgetProvider, Boolean editable,
            Boolean cardIdentification) {
        backupItemInfo.setSpanX(spanX);
        backupItemInfo.setSpanY(spanY);
        backupItemInfo.setCardType(cardType);
        if (serviceId != null) {
            backupItemInfo.setServiceId(serviceId);
        }
        backupItemInfo.setEditableAttrs(editable ? 1 : 0);
        backupItemInfo.setCardIdentification(cardIdentification ? 1 : 0);
        backupItemInfo.setCardCategory(cardCategory);
        backupItemInfo.setAppWidgetId(appWidgetId);
        ComponentName componentName = null;
        String packageName = null;
        String className = null;

        // The provider is a flattened ComponentName. When it cannot be parsed, the package, class
        // and intent are all set to null.
        if (appWidgetProvider != null) {
            componentName = ComponentName.unflattenFromString(appWidgetProvider);
        }
        if (componentName != null) {
            packageName = componentName.getPackageName();
        }
        if (componentName != null) {
            className = componentName.getClassName();
        }

        backupItemInfo.setPackageName(packageName);
        backupItemInfo.setClassName(className);
        // The intent field holds only the package name of the provider.
        backupItemInfo.setIntent(packageName);

        if (appWidgetProvider != null) {
            backupItemInfo.setAppWidgetProvider(appWidgetProvider);
        }
        // Runs last, because it reads the fields set above.
        BackupRestoreUtils.updateCardConvertInfoIfNeedOnBackup(backupItemInfo);
    }

    /**
     * Update the folder Backup item info to backup, reading span and recommend id from the cursor
     * @param backupItemInfo backupItemInfo
     * @param mode mode
     * @param cursor cursor
     * @param options options
     */
    public static void updateFolderBackupItemInfo(BackupItemInfo backupItemInfo, LauncherMode mode, Cursor cursor, int options) {
        // The span and recommendId arguments are 0 here. They are unused, since the cursor
        // supplies those values.
        updateFolderBackupItemInfo(backupItemInfo, mode, 0, 0, 0, cursor, options);
    }

    public static void updateFolderBackupItemInfo(BackupItemInfo backupItemInfo, LauncherMode mode, int spanX,
                                                  int spanY, int recommendId,int options) {
        updateFolderBackupItemInfo(backupItemInfo, mode, spanX, spanY, recommendId, null, options);
    }

    /**
     * Update the folder Backup item info to backup
     * @param backupItemInfo backupItemInfo
     * @param mode mode
     * @param spanX spanX used when cursor is null
     * @param spanY spanY used when cursor is null
     * @param recommendId recommendId used when cursor is null
     * @param cursor cursor
     * @param options options
     */
    private static void updateFolderBackupItemInfo(BackupItemInfo backupItemInfo,LauncherMode mode, int spanX,
                                                   int spanY, int recommendId, @Nullable Cursor cursor, int options) {
        // recommendId is only read outside Simple mode, because the Simple projection has no such
        // column.
        if (mode != LauncherMode.Simple) {
            LogUtils.d("Backup", TAG, "ADD backup recommendId when not at simple mode!");
            backupItemInfo.setRecommendId(cursor == null ? recommendId : cursor.getInt(FOLDER_RECOMMEND_ID_INDEX));
        }
        // Span and options are kept only when big folders are supported in this mode. Otherwise
        // they are left unset.
        if (FolderManager.supportBigFolder(mode)) {
            LogUtils.d("Backup", TAG, "ADD backup span when big folder!");
            backupItemInfo.setSpanX(cursor == null ? spanX : cursor.getInt(SPANX_INDEX));
            backupItemInfo.setSpanY(cursor == null ? spanY : cursor.getInt(SPANY_INDEX));
            backupItemInfo.setOptions(options);
        }
    }

    /**
     * Update the widget Backup item info to backup
     * @param backupItemInfo backupItemInfo
     * @param spanX spanX
     * @param spanY spanY
     * @param appWidgetId appWidgetId
     * @param appWidgetProvider appWidgetProvider
     */
    public static void updateWidgetBackupItemInfo(BackupItemInfo backupItemInfo, int spanX, int spanY,
                                                  int appWidgetId, String appWidgetProvider) {
        ComponentName componentName = null;
        String packageName = null;
        String className = null;

        if (appWidgetProvider != null) {
            componentName = ComponentName.unflattenFromString(appWidgetProvider);
        }
        if (componentName != null) {
            packageName = componentName.getPackageName();
        }
        if (componentName != null) {
            className = componentName.getClassName();
        }

        backupItemInfo.setPackageName(packageName);
        backupItemInfo.setClassName(className);
        backupItemInfo.setIntent(packageName);
        // Widgets always back up an empty title, whatever the db holds.
        backupItemInfo.setTitle("");
        backupItemInfo.setSpanX(spanX);
        backupItemInfo.setSpanY(spanY);
        backupItemInfo.setAppWidgetId(appWidgetId);
        if (appWidgetProvider != null) {
            backupItemInfo.setAppWidgetProvider(appWidgetProvider);
        }
    }

    /**
     * Update the shortcut Backup item info to backup, reading icon fields from the cursor
     * @param backupItemInfo item info
     * @param cursor cursor
     */
    public static void updateShortcutBackupItemInfo(BackupItemInfo backupItemInfo, int rank, String packageName,
                                                    String intent, Cursor cursor, Map<ShortcutKey, ShortcutInfo> shortcutMap, LauncherMode mode) {
        updateShortcutBackupItemInfo(backupItemInfo, rank, packageName, intent,
        0, null, null, null, cursor, shortcutMap, mode);
    }

    /**
     * Just Update the shortcut container Backup item info(span,options) to backup for BackupItem in ShortcutContainer
     * @param backupItemInfo item info
     * @param cursor cursor
     */
    public static void updateShortcutContainerBackupItemInfo(BackupItemInfo backupItemInfo, Cursor cursor , int options) {
        // The 2 by 2 defaults are ignored here, because the non-null cursor supplies the spans.
        updateShortcutContainerBackupItemInfo(backupItemInfo, 2, 2, cursor, options);
    }

    public static void updateShortcutContainerBackupItemInfo(BackupItemInfo backupItemInfo, int spanX, int spanY,
            int options) {
        updateShortcutContainerBackupItemInfo(backupItemInfo, spanX, spanY, null, options);
    }

    /**
     * Just Update the shortcut container Backup item info(span,options) to backup for BackupItem in ShortcutContainer
     * @param backupItemInfo item info
     * @param spanX span x
     * @param spanY span y
     * @param cursor cursor
     * @param options options
     */
    private static void updateShortcutContainerBackupItemInfo(BackupItemInfo backupItemInfo, int spanX, int spanY,
            @Nullable Cursor cursor, int options) {
        // The spans come from the cursor when one is given. Options always come from the argument.
        backupItemInfo.setSpanX(cursor == null ? spanX : cursor.getInt(SPANX_INDEX));
        backupItemInfo.setSpanY(cursor == null ? spanY : cursor.getInt(SPANY_INDEX));
        backupItemInfo.setOptions(options);
    }

    /**
     * Init the stack Backup item info to backup
     * @param backupItemInfo backupItemInfo
     * @param cursor cursor
     */
    public static void updateStackBackupItemInfo(BackupItemInfo backupItemInfo, Cursor cursor, int options) {
        updateStackBackupItemInfo(backupItemInfo, 0, 0, cursor, options);
    }

    public static void updateStackBackupItemInfo(BackupItemInfo backupItemInfo, int spanX, int spanY,int options) {
        updateStackBackupItemInfo(backupItemInfo, spanX, spanY, null, options);
    }

    /**
     * Init the stack Backup item info to backup
     * @param backupItemInfo backupItemInfo
     * @param spanX spanX used when cursor is null
     * @param spanY spanY used when cursor is null
     * @param cursor cursor
     * @param options options
     */
    private static void updateStackBackupItemInfo(BackupItemInfo backupItemInfo, int spanX, int spanY,
                                                  @Nullable Cursor cursor, int options) {
        // The spans come from the cursor when one is given, otherwise from the arguments.
        backupItemInfo.setSpanX(cursor == null ? spanX : cursor.getInt(SPANX_INDEX));
        backupItemInfo.setSpanY(cursor == null ? spanY : cursor.getInt(SPANY_INDEX));
        backupItemInfo.setOptions(options);
    }

    /**
     * Compatible with the logic of processing stack item at no support stack layout
     * @param newScreenRankNewScreenIdMap newScreenRankNewScreenIdMap
     * @param desktopScreenOccupiedMap desktopScreenOccupiedMap
     * @param verticalScreenOccupiedMap verticalScreenOccupiedMap
     * @param backupItemInfoList backupItemInfoList
     */
    private static void updateStackChildItemInfoForCompatNoSupport(BackupDataModel backupDataModel,
            LinkedHashMap<Integer, Integer> newScreenRankNewScreenIdMap,
            HashMap<Integer, GridOccupancy> desktopScreenOccupiedMap,
            HashMap<Integer, GridOccupancy> verticalScreenOccupiedMap,
            ArrayList<BackupItemInfo> backupItemInfoList) {
        try {
            Pair<Integer, Integer> lastScreenRankAndId = getLastScreenRankAndId(newScreenRankNewScreenIdMap);
            int lastScreenRank = lastScreenRankAndId.first;
            int lastScreenId = lastScreenRankAndId.second;
            AtomicReference<BackupItemInfo> lastBackupItemRef = new AtomicReference<>();
            AtomicReference<BackupItemInfo> lastVerticalBackupItemRef = new AtomicReference<>();

            // get horizontal and vertical screen info(cellCountX, cellCountY etc.)
            ModeLayoutParameter modeLayoutParameter = backupDataModel.getModeLayoutParameter();
            // This grid of 4 by 6 is used only when the model has no mode layout parameter.
            int[] screenInfoArr = {4, 6};
            if (modeLayoutParameter != null) {
                screenInfoArr[0] = modeLayoutParameter.mCellXCount;
                screenInfoArr[1] = modeLayoutParameter.mCellYCount;
            }
            // update Last screen Occupancy
            backupItemInfoList.forEach(new Consumer<BackupItemInfo>() {
                @Override
                public void accept(BackupItemInfo tempBackupItemInfo) {
                    // Only desktop items (container -100) on the last screen count toward its
                    // occupancy, because that is the only existing page stack children are placed
                    // on.
                    if (tempBackupItemInfo.getContainer() == -100
                            && lastScreenId == tempBackupItemInfo.getScreenId()) {
                        BackupRestoreUtils.updateLastScreenOccupancy(tempBackupItemInfo, lastScreenId,
                                desktopScreenOccupiedMap, verticalScreenOccupiedMap, screenInfoArr);
                        BackupRestoreUtils.updateLastBackupItemRef(tempBackupItemInfo, lastBackupItemRef, false);
                        BackupRestoreUtils.updateLastBackupItemRef(tempBackupItemInfo, lastVerticalBackupItemRef,
                                true);
                    }
                }
            });

            if (LogUtils.isLoggableDebug()) {
                LogUtils.toFile("Backup", TAG, "updateStackChildItemInfoForCompatNoSupport: "
                        + "lastScreenRank:" + lastScreenRank + ", lastScreenId:" + lastScreenId
                        + ", newScreenRankNewScreenIdMap:" + newScreenRankNewScreenIdMap
                        + ", desktopScreenOccupiedMap:" + desktopScreenOccupiedMap
                        + ", verticalScreenOccupiedMap:" + verticalScreenOccupiedMap);
            }

            // Update Last Stack Occupancy
            BackupRestoreUtils.updateLastStackOccupancy(lastBackupItemRef, lastVerticalBackupItemRef,
                    desktopScreenOccupiedMap, verticalScreenOccupiedMap);

            // This is a copy of the screen list, so new screens can be appended and then written
            // back to key 0.
            ArrayList<ScreenInfo> oldScreenInfoList = new ArrayList<>();
            SparseArray layoutMap = backupDataModel.getLayoutMap();
            if (layoutMap != null && layoutMap.get(0) != null) {
                oldScreenInfoList.addAll((Collection<? extends ScreenInfo>) layoutMap.get(0));
            }
            LogUtils.toFile("Backup", TAG, "updateStackChildItemInfoForCompatNoSupport: oldScreenInfoList:" + oldScreenInfoList);

            // Update the info of stack child item
            backupItemInfoList.forEach(new Consumer<BackupItemInfo>() {
                        @Override
                        public void accept(BackupItemInfo backupItemInfo) {
                            updateStackChildItemInfo(backupItemInfo, newScreenRankNewScreenIdMap,
                                    desktopScreenOccupiedMap, verticalScreenOccupiedMap, screenInfoArr,
                                    oldScreenInfoList);
                        }
                    });

            // Write back the screen list, which may have gained new screens
            if (layoutMap != null) {
                layoutMap.put(0, oldScreenInfoList);
            }
            LogUtils.d("Backup", TAG, "updateStackChildItemInfoForCompatNoSupport screenInfoList:"
                    + Arrays.toString(oldScreenInfoList.toArray()));
        } catch (Exception e) {
            LogUtils.e(TAG, "updateStackChildItemInfoForCompatNoSupport: get error, e: " + e);
        }
    }

    /**
     * Update the stack children item's old screen
     * @param stackChildItemInfo stackChildItemInfo
     * @param newScreenRankNewScreenIdMap newScreenRankNewScreenIdMap
     * @param desktopScreenOccupiedMap desktopScreenOccupiedMap
     * @param verticalScreenOccupiedMap verticalScreenOccupiedMap
     * @param screenInfoArray screenInfoArray
     * @param oldScreenInfoList oldScreenInfoList
     */
    private static void updateStackChildItemInfo(BackupItemInfo stackChildItemInfo,
            LinkedHashMap<Integer, Integer> newScreenRankNewScreenIdMap,
            HashMap<Integer, GridOccupancy> desktopScreenOccupiedMap,
            HashMap<Integer, GridOccupancy> verticalScreenOccupiedMap,
            int[] screenInfoArray, ArrayList<ScreenInfo> oldScreenInfoList) {
        // Stack children are moved to the desktop (container -100) with a newly found position.
        // Every other item copies its current container, screen, cell and rank into the 14 fields
        // unchanged.
        if (stackChildItemInfo.isStack()) {
            stackChildItemInfo.setOldContainer14(-100);

            updateStackChildScreenAndCell(stackChildItemInfo, newScreenRankNewScreenIdMap,
                    desktopScreenOccupiedMap, verticalScreenOccupiedMap, screenInfoArray, oldScreenInfoList);

        } else {
            stackChildItemInfo.setOldContainer14(stackChildItemInfo.getContainer());
            // Items outside a stack keep their current position
            stackChildItemInfo.setOldScreenId14(stackChildItemInfo.getScreenId());
            stackChildItemInfo.setOldCellX14(stackChildItemInfo.getCellX());
            stackChildItemInfo.setOldCellY14(stackChildItemInfo.getCellY());
            stackChildItemInfo.setOldRank14(stackChildItemInfo.getRank());
        }
    }

    /**
     * Update the stack children item's screen and cell
     * @param stackChildItemInfo stackChildItemInfo
     * @param newScreenRankNewScreenIdMap newScreenRankNewScreenIdMap
     * @param desktopScreenOccupiedMap desktopScreenOccupiedMap
     * @param verticalScreenOccupiedMap verticalScreenOccupiedMap
     * @param screenInfoArray screenInfoArray
     * @param oldScreenInfoList oldScreenInfoList
     */
    private static void updateStackChildScreenAndCell(BackupItemInfo stackChildItemInfo,
         LinkedHashMap<Integer, Integer> newScreenRankNewScreenIdMap,
         HashMap<Integer, GridOccupancy> desktopScreenOccupiedMap,
         HashMap<Integer, GridOccupancy> verticalScreenOccupiedMap,
         int[] screenInfoArray, ArrayList<ScreenInfo> oldScreenInfoList) {
        try {
            int horizontalCellCount = screenInfoArray[0];
            int verticalCellCount = screenInfoArray[1];
            // The vertical grid swaps the two counts. For example, 4 by 6 becomes 6 by 4.
            int[] vScreenInfoArray = new int[]{verticalCellCount, horizontalCellCount};
            // Get the last page rank and last page id
            Pair<Integer, Integer> lastScreenRankAndId = getLastScreenRankAndId(newScreenRankNewScreenIdMap);
            int lastScreenRank = lastScreenRankAndId.first;
            int lastScreenId = lastScreenRankAndId.second;
            // Get the max screen rank and id in all screen for possible later expansion
            int maxScreenRank = Collections.max(newScreenRankNewScreenIdMap.keySet());
            int maxScreenId = Collections.max(newScreenRankNewScreenIdMap.values());

            LogUtils.toFile("Backup", TAG, "updateStackChildScreenAndCell, lastScreenRank:"
                + lastScreenRank + ", lastScreenId:" + lastScreenId + ", maxScreenRank:" + maxScreenRank
                + ", maxScreenId:" + maxScreenId + ", newScreenRankNewScreenIdMap:" + newScreenRankNewScreenIdMap);

            // 1.Prepare needed cell array with span info
            int[] findCellArr = new int[2];
            int[] vFindCellArr = new int[2];

            // 2. Try to find blank space on last horizontal page
            GridOccupancy screenOccupancy = BackupRestoreUtils.getOrCreateScreenOccupancy(desktopScreenOccupiedMap,
                    lastScreenId, screenInfoArray[0], screenInfoArray[1]);
            // The cell must be free on both the horizontal and the vertical grid of the same page.
            // Otherwise the item moves to a new page.
            boolean hScreenHasRoom = screenOccupancy.findVacantCell(findCellArr,
                    stackChildItemInfo.getValidSpanX(), stackChildItemInfo.getValidSpanY());
            // 3. Try to find blank space on last vertical page
            GridOccupancy vScreenOccupancy = BackupRestoreUtils.getOrCreateScreenOccupancy(verticalScreenOccupiedMap,
                    lastScreenId, vScreenInfoArray[0], vScreenInfoArray[1]);
            boolean vScreenHasRoom = vScreenOccupancy.findVacantCell(vFindCellArr,
                    stackChildItemInfo.getValidSpanX(), stackChildItemInfo.getValidSpanY());

            if (hScreenHasRoom && vScreenHasRoom) {
                // 4.They both have room, no need new screen
                BackupRestoreUtils.ensureScreenRegistered(lastScreenId, lastScreenRank,
                        newScreenRankNewScreenIdMap, oldScreenInfoList);

                // 5.Mark old screen info on the last screen
                BackupRestoreUtils.setItemScreenCellAndMarkOccupancy(stackChildItemInfo, lastScreenId,
                        findCellArr, vFindCellArr, screenOccupancy, vScreenOccupancy);

                BackupRestoreUtils.logFoundEmptyCell("last", lastScreenRank, lastScreenId,
                        findCellArr, vFindCellArr, stackChildItemInfo);
            } else {
                // 6.At least one of them has no room, need new screen
                // The new screen rank and id follow the current maximums
                int newScreenRank = maxScreenRank + 1;
                int newScreenId = maxScreenId + 1;

                LogUtils.toFile("Backup", TAG, "updateStackChildScreenAndCell, newScreenRank:"
                    + newScreenRank + ", newScreenId:" + newScreenId
                    + (!hScreenHasRoom && !vScreenHasRoom ? " (horizontal and vertical no room on last page)"
                    : hScreenHasRoom ? " (vertical no room on last page)"
                    : " (horizontal no room on last page)"));

                // 7.Try to find blank cell for backup item info on the new screen
                GridOccupancy newScreenOccupancy = BackupRestoreUtils.getOrCreateScreenOccupancy(
                        desktopScreenOccupiedMap, newScreenId, screenInfoArray[0], screenInfoArray[1]);
                GridOccupancy newVScreenOccupancy = BackupRestoreUtils.getOrCreateScreenOccupancy(
                        verticalScreenOccupiedMap, newScreenId, vScreenInfoArray[0], vScreenInfoArray[1]);

                boolean newScreenHasRoom = newScreenOccupancy.findVacantCell(findCellArr,
                        stackChildItemInfo.getValidSpanX(), stackChildItemInfo.getValidSpanY());
                boolean newVScreenHasRoom = newVScreenOccupancy.findVacantCell(vFindCellArr,
                        stackChildItemInfo.getValidSpanX(), stackChildItemInfo.getValidSpanY());

                // When even the new page has no room for the span, the child keeps no new screen
                // or cell.
                if (newScreenHasRoom && newVScreenHasRoom) {
                    // 8.Register the new screen and use it
                    BackupRestoreUtils.ensureScreenRegistered(newScreenId, newScreenRank,
                            newScreenRankNewScreenIdMap, oldScreenInfoList);

                    // 9.Mark old screen info on the new screen
                    BackupRestoreUtils.setItemScreenCellAndMarkOccupancy(stackChildItemInfo, newScreenId,
                        findCellArr, vFindCellArr, newScreenOccupancy, newVScreenOccupancy);

                    BackupRestoreUtils.logFoundEmptyCell("new", newScreenRank, newScreenId,
                            findCellArr, vFindCellArr, stackChildItemInfo);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "updateStackChildScreenAndCell: error e=" + e);
        }
    }

    /**
     * Parse single LauncherDB data into List
     * @param itemCursor cursor
     * @param backupDataModel backupDataModel
     * @param currentMode currentMode
     * @param context context
     * @param shortcutMap all shortcut in db
     * @param newScreenIdOldScreenIdMap new-old screen map
     * @param newScreenRankNewScreenIdMap new-old screen rank map
     * @param desktopScreenOccupiedMap desktop Screen Occupied Map
     * @param verticalScreenOccupiedMap vertical Screen Occupied Map
     */
    private static void parseListItemInfo(Cursor itemCursor, BackupDataModel backupDataModel,
            LauncherMode currentMode, Context context, Map<ShortcutKey, ShortcutInfo> shortcutMap,
            HashMap<Integer, Integer> newScreenIdOldScreenIdMap,
            LinkedHashMap<Integer, Integer> newScreenRankNewScreenIdMap,
            HashMap<Integer, GridOccupancy> desktopScreenOccupiedMap,
            HashMap<Integer, GridOccupancy> verticalScreenOccupiedMap) {

        ArrayList<BackupItemInfo> totalApplicationInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> totalShortcutInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> totalFolderInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> totalWidgetInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> totalNormalShortcutInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> totalCardInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> totalStackInfoList = new ArrayList<>();
        ArrayList<BackupItemInfo> totalShortcutContainerInfoList = new ArrayList<>();

        UserManager userManager = UserManager.get(context);
        try {
            //1. parser one item get from db
            if (itemCursor != null) {

                LogUtils.toFile(TAG, "parseListItemInfo: cursor count is "
                        + itemCursor.getCount()  + ", dynamicShortcutNotSupportList=" + DynamicShortcutSupportManager.getInstance().getDynamicShortcutNotSupportList()
                        + ", disableAllDynamicShortcut=" + DynamicShortcutSupportManager.getInstance().getDisableAllDynamicShortcut());

                // Each row has its own try, so one malformed row is logged and skipped without
                // ending the loop.
                while (itemCursor.moveToNext()) {
                    try {
                        // 2.Init the necessary values in the item info
                        long id = itemCursor.getLong(ID_INDEX);
                        int itemType = itemCursor.getInt(ITEM_TYPE_INDEX);
                        String title = itemCursor.getString(TITLE_INDEX);
                        String intent = itemCursor.getString(INTENT_INDEX);
                        int container = itemCursor.getInt(CONTAINER_INDEX);
                        int screen = itemCursor.getInt(SCREEN_INDEX);
                        int cellX = itemCursor.getInt(CELLX_INDEX);
                        int cellY = itemCursor.getInt(CELLY_INDEX);
                        // A null vertical cell is stored as -1, keeping it distinct from column 0.
                        int vCellX = itemCursor.isNull(VCELLX_INDEX) ? -1 : itemCursor.getInt(VCELLX_INDEX);
                        int vCellY = itemCursor.isNull(VCELLY_INDEX) ? -1 : itemCursor.getInt(VCELLY_INDEX);
                        int rank = itemCursor.getInt(RANK_INDEX);
                        int profileId = itemCursor.getInt(PROFILE_ID_INDEX);
                        int userId = itemCursor.getInt(USER_ID_INDEX);
                        int restored = itemCursor.getInt(RESTORED_INDEX);

                        // 3.Make judge for avoid illegal item info
                        // 3-1.Filter downloading or newly installing apps
                        if (BackupRestoreUtils.filterDownloadOrNewInstallingAppWhenBackup(
                                context, id, restored, itemType, intent)) {
                            continue;
                        }

                        // 4.Init common item info
                        // Items in a container with a rank above 5000 are stack children
                        boolean isMenuContainer = container > 0 && rank > 5000;
                        BackupItemInfo backupItemInfo = new BackupItemInfo();
                        backupItemInfo.setIsStack(isMenuContainer);
                        initBaseBackupItemInfo(backupItemInfo, id, itemType, cellX, cellY, vCellX, vCellY,
                                userId, restored, profileId, rank);

                        // 5.Record the old screen id for Oplus60 layouts
                        if (BackupRestoreUtils.resetHotseatAndDesktopItemOldScreenIdForOplus60(
                                id, container, screen, newScreenIdOldScreenIdMap, backupItemInfo)) {
                            LogUtils.d("Backup", TAG, "Add backup oldScreenId: " + backupItemInfo.getOldScreenId6());
                        } else {
                            // 5-2.Items without an old screen id are not backed up
                            LogUtils.toFile(TAG, "Don't backup no oldScreenId app: " + id);
                            continue;
                        }

                        // 6.Skip work profile items
                        if (userManager != null && userManager.isManagedProfile(userId)) {
                            LogUtils.toFile(TAG, "Don't backup work profile app: " + title + ",userId:" + userId);
                            continue;
                        }

                        // 8.Init specific item info, refresh intent field if need
                        updateBaseBackupItemInfo(backupItemInfo, screen, container, title);
                        ComponentName componentName = BackupRestoreUtils.parseComponent(intent);
                        String packageName = componentName != null ? componentName.getPackageName() : null;
                        String className = componentName != null ? componentName.getClassName() : null;

                        // 9.Judge item type and update special info
                        switch (itemType) {
                            case 3:
                                // 9-1.Folder
                                try {
                                    updateFolderBackupItemInfo(backupItemInfo, currentMode, itemCursor,itemCursor.getInt(OPTIONS_INDEX));
                                } catch (Exception e) {
                                    LogUtils.e(TAG,
                                            "parseOneItemInfo -- itemType: folder, update itemInfo e:" + e);
                                }
                                totalFolderInfoList.add(backupItemInfo);
                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d("Backup", TAG,
                                            "parseOneItemInfo -- itemType: folder, itemInfo is " + backupItemInfo);
                                }
                                break;
                            case 100:
                                try {
                                    // 9-2.Card
                                    int spanX = itemCursor.getInt(itemCursor.getColumnIndex("spanX"));
                                    int spanY = itemCursor.getInt(itemCursor.getColumnIndex("spanY"));
                                    int cardType = itemCursor.getInt(itemCursor.getColumnIndex("card_type"));
                                    String serviceId = itemCursor.getString(itemCursor.getColumnIndex("service_id"));
                                    int cardCategory = itemCursor.getInt(itemCursor.getColumnIndex("card_category"));
                                    int appWidgetId = itemCursor.getInt(itemCursor.getColumnIndex("appWidgetId"));
                                    String appWidgetProvider = itemCursor.getString(itemCursor.getColumnIndex("appWidgetProvider"));
                                    boolean editable = (itemCursor.getInt(itemCursor.getColumnIndex(
                                            "editable_attributes")) == 1);
                                    boolean cardIdentification = (itemCursor.getInt(itemCursor.getColumnIndex(
                                            "theme_card_identification")) == 1);
                                    updateCardBackupItemInfo(backupItemInfo, spanX, spanY, cardType, serviceId,
                                            cardCategory, appWidgetId, appWidgetProvider,
                                            editable, cardIdentification);
                                } catch (Exception e) {
                                    LogUtils.e(TAG,
                                            "parseOneItemInfo -- itemType: card, update itemInfo e:" + e);
                                }
                                totalCardInfoList.add(backupItemInfo);
                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d("Backup", TAG,
                                            "parseOneItemInfo -- itemType: card, itemInfo is " + backupItemInfo);
                                }
                                break;
                            case 105:
                                // 9-3.Stack
                                try {
                                    updateStackBackupItemInfo(backupItemInfo, itemCursor,itemCursor.getInt(OPTIONS_INDEX));
                                } catch (Exception e) {
                                    LogUtils.e(TAG,
                                            "parseOneItemInfo -- itemType: stack, update itemInfo e:" + e);
                                }
                                totalStackInfoList.add(backupItemInfo);
                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d("Backup", TAG,
                                            "parseOneItemInfo -- itemType: stack, itemInfo is " + backupItemInfo);
                                }
                                break;
                            case 225:
                                // Shortcut container
                                try {
                                    int options = itemCursor.getInt(OPTIONS_INDEX);
                                    backupItemInfo.setIntent(intent);
                                    updateShortcutContainerBackupItemInfo(backupItemInfo, itemCursor, options);
                                } catch (Exception e) {
                                    LogUtils.e(TAG,
                                            "parseOneItemInfo -- itemType: shortcut container, update itemInfo e:" + e);
                                }
                                totalShortcutContainerInfoList.add(backupItemInfo);
                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d("Backup", TAG,
                                            "parseOneItemInfo -- itemType: shortcut container, itemInfo is " + backupItemInfo);
                                }
                                break;
                            // Widgets read fixed indexes. Both projections list these columns at
                            // the same positions.
                            case 5:
                                // 9-4.Widget
                                try {
                                    // span x,y and options of widget
                                    int spanX = itemCursor.getInt(SPANX_INDEX);
                                    int spanY = itemCursor.getInt(SPANY_INDEX);
                                    int appWidgetId = itemCursor.getInt(APPWIDGET_ID_INDEX);
                                    String appWidgetProvider = itemCursor.getString(APPWIDGET_PROVIDER_INDEX);
                                    updateWidgetBackupItemInfo(backupItemInfo, spanX, spanY, appWidgetId, appWidgetProvider);
                                } catch (Exception e) {
                                    LogUtils.e(TAG,
                                            "parseOneItemInfo -- itemType: widget, update itemInfo e:" + e);
                                }
                                totalWidgetInfoList.add(backupItemInfo);
                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d("Backup", TAG,
                                            "parseOneItemInfo -- itemType: widget, itemInfo is " + backupItemInfo);
                                }
                                break;
                            case 1:
                            case 6:
                                // 9-5.Normal shortcut and deep shortcut
                                if (intent != null) {
                                    backupItemInfo.setIntent(intent);
                                }
                                 // 9-6.Check shortcut
                                if (!isValidShortcut(backupItemInfo, shortcutMap)) {
                                    LogUtils.e(TAG, "parseListItemInfo: not valid Shortcut!!!");
                                    break;
                                }
                                // 9-7.Get more shortcut info
                                try {
                                    updateShortcutBackupItemInfo(backupItemInfo, rank, packageName, intent,
                                            itemCursor, shortcutMap, currentMode);
                                } catch (Exception e) {
                                    LogUtils.e(TAG,
                                            "parseOneItemInfo -- itemType: deep shortcut, update itemInfo e:" + e);
                                }

                                // Type 1 goes to the list stored at layout key 2. Type 6 goes to
                                // the list stored at key 6.
                                if (itemType == 1) {
                                    totalShortcutInfoList.add(backupItemInfo);
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG,
                                                "parseOneItemInfo -- itemType: deep shortcut, itemInfo is " + backupItemInfo);
                                    }
                                } else {
                                    totalNormalShortcutInfoList.add(backupItemInfo);
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG,
                                                "parseOneItemInfo -- itemType: shortcut, itemInfo is " + backupItemInfo);
                                    }
                                }
                                break;
                            case 0:
                                // 9-8.Application
                                // Filter app will auto installed.
                                if (BackupRestoreUtils.filterNewInstallingAppWhenBackup(backupItemInfo)) {
                                    LogUtils.toFile(TAG, "Don't backup downloading app: " + id);
                                    break;
                                }

                                if (BackupRestoreUtils.filterAutoInstallIconWhenBackup(backupItemInfo)) {
                                    LogUtils.toFile(TAG, "Don't backup auto-install_icons app: " + id);
                                    break;
                                }
                                // get more application info
                                try {
                                    updateApplicationBackupItemInfo(backupItemInfo, rank, packageName, className, intent, currentMode, itemCursor);
                                } catch (Exception e) {
                                    LogUtils.e(TAG,
                                            "parseOneItemInfo -- itemType: app, update itemInfo e:" + e);
                                }
                                totalApplicationInfoList.add(backupItemInfo);
                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d("Backup", TAG,
                                            "parseOneItemInfo -- itemType: application, itemInfo is " + backupItemInfo);
                                }
                                // Remove packageName from Hide App List when backup if is CanAddIconToLauncherApp
                                if (CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(backupItemInfo.getPackageName())) {
                                    PackageUtils.getInstance().getHideIconList().removeIf(
                                            hideIconPackage -> hideIconPackage.equals(backupItemInfo.getPackageName()));
                                }
                                break;
                            default:
                                // Unknown Item type
                                break;
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseListItemInfo: An error occurred while parsing certain data, e: " + e);
                    }
                }

                // Map desktop folder ids to their screen ids
                LongSparseArray<Integer> folderScreenMap = new LongSparseArray<>();
                for (BackupItemInfo tempFolderItem: totalFolderInfoList) {
                    if (tempFolderItem.getContainer() == -100) {
                        folderScreenMap.put(tempFolderItem.getId(), tempFolderItem.getScreenId());
                    }
                }

                // 10.Reset item old screen by folder item old screen
                ArrayList<BackupItemInfo> totalAppShortcutItemList = new ArrayList<>();
                totalAppShortcutItemList.addAll(totalApplicationInfoList);
                totalAppShortcutItemList.addAll(totalShortcutInfoList);
                totalAppShortcutItemList.addAll(totalNormalShortcutInfoList);
                BackupRestoreUtils.resetFolderItemsOldScreenIdWithFolderScreenIdForOplus60(folderScreenMap,
                        newScreenIdOldScreenIdMap, totalAppShortcutItemList);

                // 11. Compatible with the case where the open stack is not supported
                ArrayList<BackupItemInfo> totalItemInfoList = new ArrayList<>();
                totalItemInfoList.addAll(totalApplicationInfoList);
                totalItemInfoList.addAll(totalShortcutInfoList);
                totalItemInfoList.addAll(totalFolderInfoList);
                totalItemInfoList.addAll(totalWidgetInfoList);
                totalItemInfoList.addAll(totalNormalShortcutInfoList);

                totalItemInfoList.addAll(totalCardInfoList);
                totalItemInfoList.addAll(totalShortcutContainerInfoList);
                totalItemInfoList.addAll(totalStackInfoList);
                updateStackChildItemInfoForCompatNoSupport(backupDataModel, newScreenRankNewScreenIdMap,
                        desktopScreenOccupiedMap, verticalScreenOccupiedMap, totalItemInfoList);

                // 12.Add all item info to BackupDataModel for cache at first
                SparseArray layoutMap = backupDataModel.getLayoutMap();
                if (layoutMap != null) {
                    layoutMap.put(1, totalApplicationInfoList);
                    layoutMap.put(2, totalShortcutInfoList);
                    layoutMap.put(3, totalFolderInfoList);
                    layoutMap.put(4, totalWidgetInfoList);
                    layoutMap.put(6, totalNormalShortcutInfoList);
                    layoutMap.put(5, totalCardInfoList);
                    layoutMap.put(8, totalShortcutContainerInfoList);
                    layoutMap.put(7, totalStackInfoList);
                }

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Backup", TAG, "parseListItemInfo: success, applicationInfoList.size = "
                        + totalApplicationInfoList.size() + ", deepShortcutInfoList.size = "
                        + totalShortcutInfoList.size() + ", folderInfoList.size = " + totalFolderInfoList.size()
                        + ", widgetInfoList.size = " + totalWidgetInfoList.size()
                        + ", cardInfoList.size = " + totalCardInfoList.size()
                        + ", stackInfoList.size = " + totalStackInfoList.size()
                        + ", shortcutContainerInfoList.size = " + totalShortcutContainerInfoList.size());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parseListItemInfo: error, e: " + e);
            e.printStackTrace();
        } finally {
            // The item cursor is always closed, even after an error that aborts parsing midway.
            IOUtils.closeSilently(itemCursor);
        }
    }
}
