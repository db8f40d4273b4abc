/*
 * Turns a cloud backup JSON document into one BackupDataModel per launcher mode for restore. Each
 * public call re-parses the whole document: a fixed tag per mode selects a sub-object, and that
 * object is split into a header version check, device and mode layout parameters, drawer settings,
 * a screen list (key 0) and eight item lists (keys 1 to 8). Parsing device layout parameters also
 * writes many launcher and system settings straight away, so each parse has side effects. A set of
 * screen numbers built while items are read is then used to prune that mode's screen list.
 */
package com.android.launcher.backup.cloudsync;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.util.SparseArray;

import com.android.common.LauncherApplication;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LightOsCardFeatureUtil;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.rus.DynamicShortcutSupportManager;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.search.IndicatorEntry;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.android.launcher3.widget.WidgetAlignUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.applock.OplusLockBackupRestoreManager;
import com.oplus.quickstep.locksetting.ui.RecentStyleLayoutPreference;
import com.oplus.quickstep.memory.MemoryInfoManager;
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the root JSON and the context for one restore. The parse methods only read mAppLayoutJson,
 * but they write device settings through mContext, so a second public call applies those settings
 * a second time.
 */
class CloudDataParser {

    /**
     * Shared prefix for the log and statistics messages written by parseBackupDataModeFromJson.
     */
    private static final String LOG_PARSE_MODE = "parseBackupDataModeFromJson, mode:";
    private static final String TAG = "BR-Launcher_CloudDataParser";

    /**
     * Root cloud JSON. It holds the "app_list" array and one object per mode tag from mModeTags.
     */
    private final JsonObject mAppLayoutJson;
    private final Context mContext;
    /**
     * Maps each launcher mode to the top-level JSON key that holds its layout. Modes with no entry
     * are never parsed.
     */
    private final ArrayMap<LauncherMode, String> mModeTags = new ArrayMap<>();

    /**
     * Tags are filled here so they are ready before either public getter parses the document.
     */
    public CloudDataParser(JsonObject appLayout, Context context) {
        mContext = context;
        mAppLayoutJson = appLayout;
        initModeTags();
    }

    /**
     * Returns false when the key is absent. A present JSON null is returned by get as a JsonNull,
     * not as null, so it reaches getAsBoolean instead of the false default.
     */
    private static boolean getJsonElementAsBoolean(JsonObject json, String tag) {
        if (json.get(tag) != null) {
            return json.get(tag).getAsBoolean();
        }
        return false;
    }

    /**
     * The -1 passed on is the item type, not the default value. It turns off the per-item debug
     * log. The default comes from the four-argument overload: 0 for most keys, -1 for
     * "card_category" and "screen", and the Standard mode value for "current_launcher_mode".
     */
    private static int getJsonElementAsInt(JsonObject json, String tag) {
        return getJsonElementAsInt(json, tag, -1, null);
    }

    /**
     * Passes item type -1 so no debug log is written. A missing key yields 0 through the
     * four-argument overload, not -1.
     */
    private static long getJsonElementAsLong(JsonObject json, String tag) {
        return getJsonElementAsLong(json, tag, -1, null);
    }

    /**
     * Returns "" for a missing key, so callers never receive null. The debug line is written only
     * when a real item type (not -1) and the item being built are both supplied, which ties the
     * missing field to that item in the log.
     */
    private static String getJsonElementAsString(JsonObject json, String tag, int itemType, BackupRestoreContract.BackupItemInfo itemInfo) {
        if (json.get(tag) != null) {
            return json.get(tag).getAsString();
        }
        if (itemType != -1 && itemInfo != null && LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "itemType: " + itemType + ", " + tag + " is null! itemInfo is " + itemInfo);
        }
        return "";
    }

    /**
     * Checks only that the key exists. A key holding JSON null still counts as present, which
     * decides whether the "new_*" fields take priority over the old ones.
     */
    private static boolean hasJsonElement(JsonObject json, String tag){
        if (json.get(tag) != null) {
            return true;
        }
        return false;
    }

    /**
     * Only three modes get tags. If the enum has more values, the warning is logged and those
     * modes are skipped by parseAppLayoutFromJson, because their tag lookup returns null.
     */
    private void initModeTags() {
        mModeTags.put(LauncherMode.Standard, "LAYOUT");
        mModeTags.put(LauncherMode.Drawer, "LAYOUT_DRAW");
        mModeTags.put(LauncherMode.Simple, "LAYOUT_SIMPLE");
        // Flags any mismatch between the tag table and the enum size. It does not stop
        // construction.
        if(mModeTags.size() != LauncherMode.values().length) {
            LogUtils.w(TAG,"tags size is not same as mode values length");
        }
    }

    // 将云端JSON的备份数据转化为ArrayMap<LauncherMode, BackupDataModel>
    private ArrayMap<LauncherMode, BackupDataModel> parseAppLayoutFromJson() {
        // Reads "app_list" first, then parses every tagged mode. A tag whose object is missing
        // still gets a map entry, holding null, because parseBackupDataModeFromJson returns null
        // for a null object. getAsJsonObject throws if the value under a tag is not an object.
        JsonArray thirdPartAppListJson = mAppLayoutJson.getAsJsonArray("app_list");
        parseThirdPartAppListFromJson(thirdPartAppListJson);
        ArrayMap<LauncherMode, BackupDataModel> restoreModeData = new ArrayMap<>();
        for (LauncherMode mode : LauncherMode.values()) {
            String tag = mModeTags.get(mode);
            // A null tag counts as empty for TextUtils.isEmpty, so untagged modes get no entry,
            // rather than a null one.
            if(!TextUtils.isEmpty(tag)){
                restoreModeData.put(mode, parseBackupDataModeFromJson(mode,
                        mAppLayoutJson.getAsJsonObject(tag)));
            }
        }
        mAppLayoutJson.getAsJsonObject("SHORTCUT_SETTINGS");
        return restoreModeData;
    }

    /**
     * Builds the drawer-mode settings from "DRAWER_MODE_SETTING", or returns null when that value
     * is missing or is not an object. Each missing field falls back on its own default. Some
     * defaults are constants; others read the device's current state, so a backup without a field
     * keeps the setting the device has now.
     */
    private static BackupRestoreContract.DrawerModeSetting parseDrawerModeSetting(JsonObject mode2Json) {
        JsonElement drawerModeSettingJson = mode2Json.get("DRAWER_MODE_SETTING");
        // A non-object value is treated like a missing one, so the model's drawer setting becomes
        // null rather than throwing.
        if (drawerModeSettingJson == null || !drawerModeSettingJson.isJsonObject()) {
            LogUtils.d("Backup", TAG, "parseDrawerModeSetting failed: drawerModeSettingJson = null");
            return null;
        }
        JsonObject jsonObject = drawerModeSettingJson.getAsJsonObject();

        JsonElement showIndicateAppElement = jsonObject.get("show_indicate_app");
        boolean isShowIndicateApp = false;
        if (showIndicateAppElement != null) {
            isShowIndicateApp = showIndicateAppElement.getAsBoolean();
        }

        JsonElement showAppNameElement = jsonObject.get("show_app_name");
        // Default is the device's current show-app-name state, which is kept when the backup lacks
        // the field.
        boolean isShowAppName = LauncherSettingsUtils.isShowAppNameIndrawerMode(LauncherApplication.getAppContext());
        if (showAppNameElement != null) {
            isShowAppName = showAppNameElement.getAsBoolean();
        }

        JsonElement addAppToWorkspaceElement = jsonObject.get("add_app_to_workspace");
        boolean isAddToWorkSpace = LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode();
        if (addAppToWorkspaceElement != null) {
            isAddToWorkSpace = addAppToWorkspaceElement.getAsBoolean();
        }

        JsonElement appGlobalSearchElement = jsonObject.get("app_global_search");
        boolean isAppGlobalSearch = LauncherModeManager.isGlobalSearchInDrawerModeSwitchOn();
        if (appGlobalSearchElement != null) {
            isAppGlobalSearch = appGlobalSearchElement.getAsBoolean();
        }
        JsonElement drawerLayoutColumnsElement = jsonObject.get("drawer_layout_columns");
        // Missing columns default to 4 and a missing default page view defaults to 0. Present
        // values are taken as they are, with no range check.
        int drawerLayoutColumns = 4;
        if (drawerLayoutColumnsElement != null) {
            drawerLayoutColumns = drawerLayoutColumnsElement.getAsInt();
        }
        JsonElement drawerDefaultPageViewElement = jsonObject.get("drawer_default_page_view");
        int drawerDefaultPageView = 0;
        if (drawerDefaultPageViewElement != null) {
            drawerDefaultPageView = drawerDefaultPageViewElement.getAsInt();
        }
        // Keeps only entries whose value is a JSON number. Example: {"game":2,"tools":"x"} yields
        // {game=2}, and "tools" is only logged. An empty map results when the key is absent.
        HashMap<String, Integer> categoryOrder = new HashMap<>();
        JsonElement categoryOrderElement = jsonObject.get("CATEGORY_ORDER");
        if (categoryOrderElement != null) {
            JsonObject categoryOrderJson = categoryOrderElement.getAsJsonObject();
            if (categoryOrderJson != null) {
                for (String key : categoryOrderJson.keySet()) {
                    JsonElement element = categoryOrderJson.get(key);
                    // getAsInt truncates fractional numbers, so 2.7 would be stored as 2.
                    if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                        categoryOrder.put(key, element.getAsInt());
                    } else {
                        LogUtils.d("Backup", TAG, "Invalid category order for key: " + key);
                    }
                }
            }
        }
        // Same filtering as the category order, but only string values are kept for the
        // app-to-category map.
        HashMap<String, String> appCategoryMap = new HashMap<>();
        JsonElement appCategoryMapElement = jsonObject.get("APP_CATEGORY_MAP");
        if (appCategoryMapElement != null) {
            JsonObject appCategoryMapJson = appCategoryMapElement.getAsJsonObject();
            if (appCategoryMapJson != null) {
                for (String key : appCategoryMapJson.keySet()) {
                    JsonElement element = appCategoryMapJson.get(key);
                    if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                        appCategoryMap.put(key, element.getAsString());
                    } else {
                        LogUtils.d("Backup", TAG, "Invalid app category for key: " + key);
                    }
                }
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseDrawerModeSetting -- isShowIndicateApp = " + isShowIndicateApp
                    + " isShowAppName = " + isShowAppName + ", isAddToWorkSpace = " + isAddToWorkSpace
                    + ", isAppGlobalSearch = " + isAppGlobalSearch + ", drawerLayoutColumns = " + drawerLayoutColumns
                    + ", categoryOrder = " + categoryOrder+ ", appCategoryMap size = " + appCategoryMap.size());
        }

        return new BackupRestoreContract.DrawerModeSetting(isShowIndicateApp, isAddToWorkSpace,
                isAppGlobalSearch, drawerLayoutColumns,drawerDefaultPageView, categoryOrder, isShowAppName, appCategoryMap);
    }

    /**
     * Reads the version header of one mode's JSON. Missing versions become 0 (they are not special
     * tags in the int reader), and a missing experimental flag becomes false.
     */
    private static BackupRestoreContract.LayoutInfo parseHeaderLayoutInfo(JsonObject json) {
        int dBVersion = getJsonElementAsInt(json, "dbVersion");
        // A missing minDowngradeVersion yields 0, which always passes the schema check in
        // parseBackupDataModeFromJson.
        int minDowngradeVersion = getJsonElementAsInt(json, "minDowngradeVersion");
        boolean isExpVersion = getJsonElementAsBoolean(json, "isExpVersion");

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseHeaderLayoutInfo -- dBVersion = " + dBVersion
                    + ", minDowngradeVersion = " + minDowngradeVersion
                    + ", isExpVersion = " + isExpVersion);
        }
        return new BackupRestoreContract.LayoutInfo(dBVersion, minDowngradeVersion, isExpVersion);
    }

    /**
     * Reads the eight item arrays under fixed keys and stores each list in the model's layout map
     * under its type number, 1 to 8. A missing array leaves an empty list, so keys 1 to 8 are
     * always filled. The shared stackContainerScreenNum set is added to by every type's pass, so
     * it ends up covering all item kinds.
     */
    private void parseListItemInfo(JsonObject layoutObj, BackupDataModel backupModeData, HashSet<Integer> stackContainerScreenNum) {
        ArrayList<BackupRestoreContract.BackupItemInfo> applicationInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> deepShortcutInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> folderInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> widgetInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> urlShortcutInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> cardInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> stackInfoList = new ArrayList<>();
        ArrayList<BackupRestoreContract.BackupItemInfo> shortcutContainerList = new ArrayList<>();
        // getAsJsonArray returns null for a missing key but throws if the value is present and is
        // not an array; only the null case is handled here.
        JsonArray applications = layoutObj.getAsJsonArray("APPLICATIONS");
        if (applications != null) {
            applicationInfoList = parseListItemInfo(1, applications, stackContainerScreenNum);
        }

        JsonArray shortcuts = layoutObj.getAsJsonArray("SHORTCUTS");
        if (shortcuts != null) {
            deepShortcutInfoList = parseListItemInfo(2, shortcuts, stackContainerScreenNum);
        }
        JsonArray folders = layoutObj.getAsJsonArray("FOLDERS");
        if (folders != null) {
            folderInfoList = parseListItemInfo(3, folders, stackContainerScreenNum);
        }
        JsonArray widgets = layoutObj.getAsJsonArray("WIDGETS");
        if (widgets != null) {
            widgetInfoList = parseListItemInfo(4, widgets, stackContainerScreenNum);
        }
        JsonArray urlShortcutInfo = layoutObj.getAsJsonArray("URL_SHORTCUTS");
        if (urlShortcutInfo != null) {
            urlShortcutInfoList = parseListItemInfo(6, urlShortcutInfo, stackContainerScreenNum);
        }
        // Cards are read before stacks but after URL shortcuts. The call order only matters for
        // the shared screen set, whose contents do not depend on order.
        JsonArray cards = layoutObj.getAsJsonArray("CARD");
        if (cards != null) {
            cardInfoList = parseListItemInfo(5, cards, stackContainerScreenNum);
            // The card list is filtered in place after parsing, so the list stored under key 5 is
            // the filtered one.
            LightOsCardFeatureUtil.filterSupportLightLowSystemByCardList(cardInfoList);
        }
        JsonArray stackInfo = layoutObj.getAsJsonArray("STACKS");
        if (stackInfo != null) {
            stackInfoList = parseListItemInfo(7, stackInfo, stackContainerScreenNum);
        }
        JsonArray shortcutContainer = layoutObj.getAsJsonArray("SHORTCUTS_CONTAINER");
        if (shortcutContainer != null) {
            shortcutContainerList = parseListItemInfo(8, shortcutContainer, stackContainerScreenNum);
        }
        // The layout map holds both screen lists and item lists, keyed by item type
        SparseArray layoutMap = backupModeData.getLayoutMap();
        // Keys 5 and 6 are put out of numeric order; a SparseArray keeps keys sorted, so insertion
        // order has no effect on lookups.
        layoutMap.put(1, applicationInfoList);
        layoutMap.put(2, deepShortcutInfoList);
        layoutMap.put(3, folderInfoList);
        layoutMap.put(4, widgetInfoList);
        layoutMap.put(6, urlShortcutInfoList);
        layoutMap.put(5, cardInfoList);
        layoutMap.put(7, stackInfoList);
        layoutMap.put(8, shortcutContainerList);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseListItemInfo: success, applicationInfoList.size = "
                    + applicationInfoList.size() + ", deepShortcutInfoList.size = "
                    + deepShortcutInfoList.size() + ", folderInfoList.size = " + folderInfoList.size()
                    + ", widgetInfoList.size = " + widgetInfoList.size() + ", cardInfoList.size = "
                    + cardInfoList.size() + ", stackInfoList.size = " + stackInfoList.size()
                    + ", shortcutContainerInfoList.size = " + shortcutContainerList.size());
        }
    }

    /**
     * Turns the "SCREENS" array into ScreenInfo objects. Each missing field becomes -1. An absent
     * or non-array value yields an empty list, not null. Every element must be a JSON object, or
     * getAsJsonObject throws.
     */
    private static ArrayList<BackupRestoreContract.ScreenInfo> parseListScreenInfo(JsonObject mode2Json) {
        ArrayList<BackupRestoreContract.ScreenInfo> result = new ArrayList<>();
        JsonElement jsonElement = mode2Json.get("SCREENS");
        if (jsonElement == null || !jsonElement.isJsonArray()) {
            return result;
        }
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        int length = jsonArray.size();
        for (int i = 0; i < length; i++) {
            JsonObject itemObj = jsonArray.get(i).getAsJsonObject();
            JsonElement idElement = itemObj.get("_id");
            JsonElement screenIdElement = itemObj.get("screenId");
            JsonElement screenNumElement = itemObj.get("screenNum");
            JsonElement newIdElement = itemObj.get("new_id");
            JsonElement screenRankElement = itemObj.get("screenRank");
            int id = -1;
            if (idElement != null) {
                id = idElement.getAsInt();
            }
            int screenId = -1;
            if (screenIdElement != null) {
                screenId = screenIdElement.getAsInt();
            }
            int screenNum = -1;
            if (screenNumElement != null) {
                screenNum = screenNumElement.getAsInt();
            }
            int newId = -1;
            if (newIdElement != null) {
                newId = newIdElement.getAsInt();
            }
            int screenRank = -1;
            if (screenRankElement != null) {
                screenRank = screenRankElement.getAsInt();
            }
            BackupRestoreContract.ScreenInfo screenInfo = new BackupRestoreContract.ScreenInfo(id, screenId, screenNum, newId, screenRank);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseOneScreenInfo -- screenInfo is " + screenInfo);
            }
            result.add(screenInfo);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseListScreenInfo: success count is " + result.size());
        }

        return result;
    }

    /**
     * Builds the per-mode grid size from "MODE_PARAMETERS", or returns null and records a restore
     * statistic when the value is absent or not an object. Missing cell counts reach
     * getCellCountForNew as 0, the int reader's default for these keys.
     */
    private static BackupRestoreContract.ModeLayoutParameter parseModeLayoutParameter(JsonObject mode2Json, LauncherMode mode) {
        JsonElement layoutParameterJson = mode2Json.get("MODE_PARAMETERS");
        if (layoutParameterJson == null || !layoutParameterJson.isJsonObject()) {
            String content = "parseModeLayoutParameter failed: layoutParameterJson = null";
            LogUtils.d("Backup", TAG, content);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, content);
            return null;
        }
        JsonObject jsonObject = layoutParameterJson.getAsJsonObject();

        // Both the regular and the "_OS8" cell counts are passed on, and only indexes 0 and 1 of
        // the result are used, as the X and Y counts.
        int[] targetCellCount = BackupRestoreUtils.getCellCountForNew(getJsonElementAsInt(jsonObject, "cellCountX"), getJsonElementAsInt(jsonObject, "cellCountY"),
                getJsonElementAsInt(jsonObject,"cellCountX_OS8"), getJsonElementAsInt(jsonObject,"cellCountY_OS8"));
        FileLog.d(TAG, "parseModeLayoutParameter " + mode + "-- targetCellCount = " + Arrays.toString(targetCellCount));
        return new BackupRestoreContract.ModeLayoutParameter(targetCellCount[0], targetCellCount[1]);
    }

    /**
     * Collects the third-party app list and logs its size. A null or empty array is logged and
     * ignored. Nothing parsed here is stored on the instance or returned.
     */
    private void parseThirdPartAppListFromJson(JsonArray appListJson) {
        if (null == appListJson || appListJson.size() == 0) {
            LogUtils.d("Backup", TAG, "parseThirdPartAppListFromJson -- appListJson = " + appListJson);
            return;
        }

        int size = appListJson.size();
        ArrayList<String> appList = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            // String.valueOf on a Gson element gives its JSON text, so a string entry keeps its
            // quotes, for example "\"com.example\"" rather than "com.example".
            String value = String.valueOf(appListJson.get(i));
            appList.add(value);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseThirdPartAppListFromJson -- appList.size = " + appList.size());
        }
    }

    /**
     * Parses every tagged mode, including their settings side effects, to return one. The result
     * is null when the mode has no tag, its object is missing, or its minDowngradeVersion exceeds
     * the local schema.
     */
    public BackupDataModel getRestoreModeData(LauncherMode mode) {
        ArrayMap<LauncherMode, BackupDataModel> restoreModeDataArray = parseAppLayoutFromJson();
        return restoreModeDataArray.get(mode);
    }

    /**
     * Walks the modes in enum order and keeps those whose model has a non-empty layout map, as
     * judged by BackupDataModel.checkLayoutMapEmpty. The mode is set again on each kept model
     * before it is added.
     */
    public List<BackupDataModel> getRestoreModeDataList() {
        final List<BackupDataModel> restoreModeDataList = new ArrayList<>();
        final ArrayMap<LauncherMode, BackupDataModel> restoreModeDataArray = parseAppLayoutFromJson();
        for (LauncherMode mode : LauncherMode.values()) {
            BackupDataModel backupRestoreContract = restoreModeDataArray.get(mode);
            // Null entries (missing mode object or rejected version) are passed to
            // checkLayoutMapEmpty too; only models it reports as non-empty reach setMode.
            if (!BackupDataModel.checkLayoutMapEmpty(backupRestoreContract)) {
                backupRestoreContract.setMode(mode);
                restoreModeDataList.add(backupRestoreContract);
            }
        }
        return restoreModeDataList;
    }

    /**
     * Returns the int value when the key exists. Otherwise it picks a default by key: -1 for
     * "card_category" and "screen", the Standard mode value for "current_launcher_mode", and 0 for
     * every other key. Example: a missing "cellX" gives 0, while a missing "screen" gives -1.
     */
    private static int getJsonElementAsInt(JsonObject json, String tag, int itemType, BackupRestoreContract.BackupItemInfo itemInfo) {
        if (json.get(tag) != null) {
            return json.get(tag).getAsInt();
        }
        int defaultValue = -1;
        if (itemType != -1 && itemInfo != null && LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "itemType: " + itemType + ", " + tag + " is null! itemInfo is " + itemInfo);
        }
        // -1 is kept for "card_category" and "screen", where 0 could be a real value; every other
        // key falls back to 0 unless it is the launcher-mode key.
        if (!"card_category".equals(tag) && !"screen".equals(tag)) {
            if ("current_launcher_mode".equals(tag)) {
                defaultValue = LauncherMode.Standard.getValue();
            } else {
                defaultValue = 0;
            }
        }
        return defaultValue;
    }

    /**
     * Same lookup as the int reader, but every missing key yields 0. There is no per-key default
     * here, so a missing "_id" or "profileId" becomes 0.
     */
    private static long getJsonElementAsLong(JsonObject json, String tag, int itemType, BackupRestoreContract.BackupItemInfo itemInfo) {
        if (json.get(tag) != null) {
            return json.get(tag).getAsLong();
        }
        if (itemType != -1 && itemInfo != null && LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "itemType: " + itemType + ", " + tag + " is null! itemInfo is " + itemInfo);
        }
        return 0;
    }

    /**
     * Builds one mode's model. A null object or a too-new minDowngradeVersion returns null and
     * records a restore log. Otherwise the model gets its device, drawer and mode parameters, the
     * screen list under key 0 and the item lists under keys 1 to 8. The screens are then pruned to
     * the screen numbers collected from desktop items.
     */
    private BackupDataModel parseBackupDataModeFromJson(LauncherMode mode, JsonObject backupDataModeJson) {
        if (backupDataModeJson == null) {
            String content = LOG_PARSE_MODE + mode + " backupDataModeJson is null!";
            LogUtils.d("Backup", TAG, content);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, content);
            return null;
        }

        // The header must be read first because the version check below decides whether anything
        // else is parsed. Skipping the check would apply settings from an incompatible backup.
        BackupRestoreContract.LayoutInfo layoutInfo = parseHeaderLayoutInfo(backupDataModeJson);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, LOG_PARSE_MODE + mode + " dbVersion = " + layoutInfo.mDbVersion
                    + ", minDowngradeVersion = " + layoutInfo.mMinDowngradeVersion
                    + ", isExpVersion = " + layoutInfo.mIsExpVersion);
        }

        // 86 is the local database schema version
        if (86 < layoutInfo.mMinDowngradeVersion) {
            // Example: a minDowngradeVersion of 87 is rejected and 86 is accepted. A missing value
            // reads as 0 and is accepted.
            String content = LOG_PARSE_MODE + mode + " cloudDBMinDowngradeVer is over SCHEMA_VERSION!";
            FileLog.d(TAG, content);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, content);
            return null;
        }

        FileLog.d(TAG, "\nparseBackupDataModeFromJson -- mode:" + mode);
        // parseDeviceLayoutParameter runs next and writes device settings as a side effect, so
        // settings are changed only for modes that passed the version check.
        BackupDataModel backupDataModel = new BackupDataModel();
        backupDataModel.setMode(mode);
        backupDataModel.setDeviceLayoutParameter(parseDeviceLayoutParameter(backupDataModeJson));
        backupDataModel.setDrawerModeSetting(parseDrawerModeSetting(backupDataModeJson));
        backupDataModel.setModeLayoutParameter(parseModeLayoutParameter(backupDataModeJson, mode));
        // Screens must be in the layout map before item parsing, because they are read back from
        // key 0 after the item pass fills the screen-number set.
        backupDataModel.getLayoutMap().put(0, parseListScreenInfo(backupDataModeJson));
        // Collects the "screen" values of desktop items that carried "new_container" and are not
        // stack members. The item parser adds to it.
        HashSet<Integer> stackContainerScreenNum = new HashSet<>();
        parseListItemInfo(backupDataModeJson, backupDataModel, stackContainerScreenNum);
        // The cast holds because parseListScreenInfo always returns an ArrayList, never null.
        ArrayList<BackupRestoreContract.ScreenInfo> screenInfoList =
                (ArrayList<BackupRestoreContract.ScreenInfo>) backupDataModel.getLayoutMap().get(0);
        // The list is pruned only when at least one qualifying desktop item was found. Backups
        // without "new_container" fields keep every screen.
        if (screenInfoList != null && !stackContainerScreenNum.isEmpty()) {
            LogUtils.toFile(TAG, "parseBackupDataModeFromJson before remove screenInfoList=" + screenInfoList);
            // Keeps screens whose mNewId matches an item's old "screen" value. Example: set {0, 2}
            // with screens whose new ids are 0, 1 and 2 leaves screens 0 and 2. An item with no
            // "screen" adds -1, which matches only a screen whose new_id is missing.
            screenInfoList.removeIf(screenInfo -> !stackContainerScreenNum.contains(screenInfo.mNewId));
            LogUtils.toFile(TAG, "parseBackupDataModeFromJson after remove screenInfoList=" + screenInfoList);
        }
        // removeIf changed the same list in place; the put stores it back under key 0 either way.
        backupDataModel.getLayoutMap().put(0, screenInfoList);
        return backupDataModel;
    }

    /**
     * Reads the device grid, compact flag and launcher mode. While parsing, it also writes each
     * backed-up setting that is present into shared prefs, Settings.Secure and helper singletons.
     * Keys that are absent are mostly left unchanged and logged. Because this runs for each parsed
     * mode, a setting present in several modes ends with the value from the mode parsed last.
     * Returns null, and writes nothing, when "LAYOUT_PARAMETERS" is absent or not an object.
     */
    private BackupRestoreContract.DeviceLayoutParameter parseDeviceLayoutParameter(JsonObject backupDataModeJson) {
        JsonElement layoutParameterJson = backupDataModeJson.get("LAYOUT_PARAMETERS");
        if (layoutParameterJson == null || !layoutParameterJson.isJsonObject()) {
            return null;
        }
        JsonObject layoutParameterObj = layoutParameterJson.getAsJsonObject();

        // Missing counts read as 0, not -1, because these keys have no special default in the int
        // reader.
        int cellCountX = getJsonElementAsInt(layoutParameterObj, "cellCountX");
        int cellCountY = getJsonElementAsInt(layoutParameterObj, "cellCountY");
        int cellCountXOs8 = getJsonElementAsInt(layoutParameterObj, "cellCountX_OS8");
        int cellCountYOs8 = getJsonElementAsInt(layoutParameterObj, "cellCountY_OS8");
        boolean newIsCompactLayout = getJsonElementAsBoolean(layoutParameterObj, "isCompact");
        // A missing mode key yields the Standard mode value, so LauncherMode.create below always
        // gets a defined number.
        int newMode = getJsonElementAsInt(layoutParameterObj, "current_launcher_mode");

        // has() is true even for a JSON null, and getAsBoolean on a value of the wrong kind
        // throws. Outside the two try blocks further down, nothing in this method catches that, so
        // such an exception leaves the method and the public getter.
        if (layoutParameterObj.has("icon_fallen_switch")) {
            boolean isIconFallenOn = layoutParameterObj.get("icon_fallen_switch").getAsBoolean();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: isIconFallenOn = " + isIconFallenOn);
            }
            LauncherSharedPrefs.putBooleanCommit(mContext,
                    "sp_key_icon_fallen_switch", isIconFallenOn);
        } else {
            LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: isIconFallenOn is missing, ignore it.");
        }
        // Each taskbar switch below is applied only when its key is present, so a backup without
        // the key keeps the device's current value.
        if (layoutParameterObj.has("dock_expand_switch")) {
            boolean isDockExpand = layoutParameterObj.get("dock_expand_switch").getAsBoolean();
            TaskbarSettingsConfig.get(mContext).setTaskbarExpandAreaSettingEnable(isDockExpand);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- isDockExpand is missing, ignore it.");
        }

        if (layoutParameterObj.has("show_taskbar_switch")) {
            boolean isTaskbarEnable = layoutParameterObj.get("show_taskbar_switch").getAsBoolean();
            TaskbarSettingsConfig.get(mContext).setTaskbarSettingEnableForBackupRestore(isTaskbarEnable);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- isTaskbarEnable is missing, ignore it. ");
        }

        if (layoutParameterObj.has("show_breeno_switch")) {
            boolean isBreenoEnable = layoutParameterObj.get("show_breeno_switch").getAsBoolean();
            TaskbarSettingsConfig.get(mContext).setTaskbarBreenoSettingEnable(isBreenoEnable);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- isBreenoEnable is missing, ignore it. ");
        }

        if (layoutParameterObj.has("show_allApps_switch")) {
            boolean isAllAppsEnable = layoutParameterObj.get("show_allApps_switch").getAsBoolean();
            TaskbarSettingsConfig.get(mContext).setTaskbarAllAppsSettingEnable(isAllAppsEnable);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- isAllAppsEnable is missing, ignore it. ");
        }

        if (layoutParameterObj.has("show_browserNews_switch")) {
            boolean isBrowserNewsEnable = layoutParameterObj.get("show_browserNews_switch").getAsBoolean();
            TaskbarSettingsConfig.get(mContext).setBrowserNewsSettingEnable(isBrowserNewsEnable);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- isBrowserNewsEnable is missing, ignore it. ");
        }

        if (layoutParameterObj.has("show_globalSearch_switch")) {
            boolean isGlobalSearchEnable = layoutParameterObj.get("show_globalSearch_switch").getAsBoolean();
            TaskbarSettingsConfig.get(mContext).setTaskbarGlobalSearchSettingEnable(isGlobalSearchEnable);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- isGlobalSearchEnable is missing, ignore it. ");
        }

        if (layoutParameterObj.has("show_fileManager_switch")) {
            boolean isFileManagerEnable = layoutParameterObj.get("show_fileManager_switch").getAsBoolean();
            TaskbarSettingsConfig.get(mContext).setTaskbarFileManagerSettingEnable(isFileManagerEnable);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- isFileManagerEnable is missing, ignore it. ");
        }

        if (layoutParameterObj.has("is_search_entry_enable")) {
            boolean isSearchEntryEnable = layoutParameterObj.get("is_search_entry_enable").getAsBoolean();
            IndicatorEntry.setSearchSwitchEnable(mContext, isSearchEntryEnable);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- isSearchEntryEnabled is missing, ignore it. ");
        }

        if (layoutParameterObj.has("is_breeno_entry_enable")) {
            boolean isBreenoEntryEnable = layoutParameterObj.get("is_breeno_entry_enable").getAsBoolean();
            IndicatorEntry.setBreenoSwitchEnable(mContext, isBreenoEntryEnable);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- isBreenoEntryEnabled is missing, ignore it. ");
        }

        if (layoutParameterObj.has("key_indicator_entry_type")) {
            int indicatorEntryType = layoutParameterObj.get("key_indicator_entry_type").getAsInt();
            IndicatorEntry.setIndicatorEntryType(mContext, indicatorEntryType, null);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- indicatorEntryType is missing, ignore it. ");
        }

        // This is the one setting with a default when missing: no flag in the backup selects the
        // old arrange type (true). Any exception from the helper is logged and ignored, so parsing
        // goes on.
        try {
            if (layoutParameterObj.has("is_pad_use_vacancy_arrange_type")) {
                boolean isPadUseOldArrangeType = layoutParameterObj.get("is_pad_use_vacancy_arrange_type").getAsBoolean();
                ScreenRotationHelper.getInstance().setUseOldArrangeType(isPadUseOldArrangeType);
            } else {
                // 恢复时不存在标记，设置旧版排列
                ScreenRotationHelper.getInstance().setUseOldArrangeType(true);
                LogUtils.d("Backup", TAG, "parseLauncherSettings -- isPadUseOldArrangeType is missing, set true. ");
            }
        } catch (Exception e) {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- setUseOldArrangeType e = " + e);
        }

        if (layoutParameterObj.has("launcher_layout_locked")) {
            boolean isLayoutLocked = layoutParameterObj.get("launcher_layout_locked").getAsBoolean();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: isLayoutLocked = " + isLayoutLocked);
            }
            LauncherSettingsUtils.INSTANCE.setLauncherLayoutLocked(mContext, isLayoutLocked);
        } else {
            LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: isLayoutLocked is missing, ignore it.");
        }
        if (layoutParameterObj.has("double_click_lock")) {
            boolean isDoubleClickLock = layoutParameterObj.get("double_click_lock").getAsBoolean();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: isDoubleClickLock = " + isDoubleClickLock);
            }
            LauncherSettingsUtils.setDoubleClickLock(mContext, isDoubleClickLock);
        } else {
            LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: isDoubleClickLock is missing, ignore it.");
        }

        // The speed is taken as the element's string form with no check. Only a non-empty value is
        // written to Settings.Secure, so a missing key leaves the system setting untouched.
        JsonElement speedJsonElement = layoutParameterObj.get("setting_app_startup_anim_speed");
        String animSpeed = "";
        if (speedJsonElement != null) {
            animSpeed = speedJsonElement.getAsString();
        }
        // An empty string and a missing key are treated alike, and the current system value is
        // kept.
        if (!TextUtils.isEmpty(animSpeed)) {
            Settings.Secure.putString(mContext.getContentResolver(), "setting_app_startup_anim_speed", animSpeed);
        } else {
            LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: animSpeed is empty");
        }

        // The key is chosen by whether the device is in simple mode now, not by the mode being
        // parsed. Every mode's parse therefore reads the same one of the two keys.
        JsonElement slideTypeJsonElement = layoutParameterObj.get(LauncherModeManager.getInstance().isInSimpleMode() ? "launcher_slide_down_type_simple" : "launcher_slide_down_type");
        if (slideTypeJsonElement != null) {
            int slideType = slideTypeJsonElement.getAsInt();
            SlideDownTypeHelper.setSlideDownTypeWithCheck(mContext, slideType);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: slideType = " + slideType);
            }
        }

        // Stays null unless a usable font size is found. null means "no opinion" in the
        // wordless-desktop merge below.
        Boolean isWordlessOpendFromFontSize = null;
        if (layoutParameterObj.has("launcher_bubbletext_font_size")) {
            String fontSize = layoutParameterObj.get("launcher_bubbletext_font_size").getAsString();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: fontSize = " + fontSize);
            }
            if (!TextUtils.isEmpty(fontSize) && !"null".equals(fontSize)) {
                LauncherSharedPrefs.putString(mContext, "launcher_bubbletext_font_size", fontSize);
                LauncherSharedPrefs.putFloat(mContext, "last_launcher_system_font_scale",
                        mContext.getResources().getConfiguration().fontScale);
                // A font size of "0" counts as wordless. Any other stored value counts as not
                // wordless.
                isWordlessOpendFromFontSize = TextUtils.equals(fontSize, String.valueOf(0));
            }
        }

        if (layoutParameterObj.has("launcher_add_icon_to_launcher_list")) {
            String canAddIconSetString = layoutParameterObj.get("launcher_add_icon_to_launcher_list").getAsString();
            // The comma-separated list becomes a set, so duplicates collapse. Example: "a,b,a"
            // stores {a, b}. An empty string stores a set holding one empty entry, because split
            // returns [""].
            String[] canAddIconSetArray = canAddIconSetString.split(",");
            HashSet<String> canAddIconSet = new HashSet<>(Arrays.asList(canAddIconSetArray));
            LogUtils.d(TAG, "parseDeviceLayoutParameter: USER_ADD_ICON_TO_LAUNCHER_APP_LIST,canAddIconSet,after=" + canAddIconSet);
            LauncherSharedPrefs.putStringSet(mContext, "user_add_icon_to_launcher_app_list", canAddIconSet);
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- launcher add icon to launcher list is missing, ignore it.");
        }
        if (layoutParameterObj.has("two_finger_clear_dot")) {
            try {
                boolean isFingerClearDot = layoutParameterObj.get("two_finger_clear_dot").getAsBoolean();
                LauncherSharedPrefs.putBoolean(mContext, "is_finger_clear_dot", isFingerClearDot);
                LogUtils.d(TAG, "parseDeviceLayoutParameter: ATTRIBUTE_TWO_FINGER_CLEAR_DOT, isFingerClearDot=" + isFingerClearDot);
            } catch (Exception e) {
                LogUtils.e(TAG, "parseDeviceLayoutParameter: ATTRIBUTE_TWO_FINGER_CLEAR_DOT, e=" + e);
            }
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- ATTRIBUTE_TWO_FINGER_CLEAR_DOT is missing, ignore it.");
        }

        // null when the key is absent, so only the font-size signal is used in that case.
        Boolean isWordlessOpendFromSwitch = null;
        if (layoutParameterObj.has("enable_no_app_title")) {
            isWordlessOpendFromSwitch = layoutParameterObj.get("enable_no_app_title").getAsBoolean();
        } else {
            LogUtils.d("Backup", TAG, "parseLauncherSettings -- Wordless Desktop Switch is missing, ignore it. ");
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: Wordless Desktop Switch value : "
                    + "isWordlessOpendFromFontSize = " + isWordlessOpendFromFontSize
                    + ", isWordlessOpendFromSwitch = " + isWordlessOpendFromSwitch);
        }

        // If both signals exist, either one being true turns the wordless desktop on. Example:
        // font size "0" with enable_no_app_title false gives true. If only one exists, it is used
        // alone. If neither exists, the launcher switch is not written.
        if (isWordlessOpendFromFontSize != null && isWordlessOpendFromSwitch != null) {
            WordlessDesktopHelper.setSwitchValueToLauncher(isWordlessOpendFromFontSize
                    || isWordlessOpendFromSwitch, true);
        } else if (isWordlessOpendFromFontSize != null) {
            WordlessDesktopHelper.setSwitchValueToLauncher(isWordlessOpendFromFontSize, true);
        } else if (isWordlessOpendFromSwitch != null) {
            WordlessDesktopHelper.setSwitchValueToLauncher(isWordlessOpendFromSwitch, true);
        }

        if (layoutParameterObj.has("launcher_simple_mode_bubbletext_font_size_key")) {
            String fontSimpleTextSize = layoutParameterObj.get("launcher_simple_mode_bubbletext_font_size_key").getAsString();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: fontSimpleTextSize = " + fontSimpleTextSize);
            }
            if (!TextUtils.isEmpty(fontSimpleTextSize) && !"null".equals(fontSimpleTextSize)) {
                LauncherSharedPrefs.putString(mContext, "launcher_simple_mode_bubbletext_font_size_key", fontSimpleTextSize);
                LauncherSharedPrefs.putFloat(mContext, "last_launcher_simple_system_font_scale",
                        mContext.getResources().getConfiguration().fontScale);
            }
        }

        // The list is passed on as a raw string. Empty, the literal "null" and "[]" are all
        // treated as missing.
        JsonElement jsonElement = layoutParameterObj.get("super_power_save_launcher_app_list");
        String superPowerSaveList = "";
        if (jsonElement != null) {
            superPowerSaveList = jsonElement.getAsString();
        }
        // Comparing against "null" covers a list that was stored as the text "null"; a JSON null
        // element would instead reach getAsString above.
        if (!TextUtils.isEmpty(superPowerSaveList) && !superPowerSaveList.equals("null") && !superPowerSaveList.equals("[]")) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: superPowerSaveAppList = " + superPowerSaveList);
            }
            SuperPowerSaveUtils.saveSuperPowerSaveModelItemInfoList(mContext, superPowerSaveList);
        } else {
            LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: superPowerSaveAppList is missing, ignore it.");
        }

        if (layoutParameterObj.has("super_power_save_launcher_app_count")) {
            int superPowerSaveAppCount = layoutParameterObj.get("super_power_save_launcher_app_count").getAsInt();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: superPowerSaveAppCount = " + superPowerSaveAppCount);
            }
            LauncherSharedPrefs.putInt(mContext, "super_power_save_launcher_app_count", superPowerSaveAppCount);
        } else {
            LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: superPowerSaveAppCount is missing, ignore it.");
        }
        if (layoutParameterObj.has("key_recent_style_select")) {
            String recentStyleLayoutType = layoutParameterObj.get("key_recent_style_select").getAsString();
            RecentStyleLayoutPreference.Companion.saveBackupRecentStyle(mContext, recentStyleLayoutType);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: recentStyleLayoutType = " + recentStyleLayoutType);
            }
        }
        if (layoutParameterObj.has("display_memory_information_recent_task")) {
            int recentTaskDisplayRamType = layoutParameterObj.get("display_memory_information_recent_task").getAsInt();
            MemoryInfoManager.getInstance(mContext).saveMemoDisplaySwitch(recentTaskDisplayRamType);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: recentTaskDisplayRamType = " + recentTaskDisplayRamType);
            }
        }
        if (layoutParameterObj.has("display_phone_manager_entrance")) {
            int recentTaskDisplayPhoneManagerType = layoutParameterObj.get("display_phone_manager_entrance").getAsInt();
            PhoneManagerEntranceManger.Companion.getInstance(mContext).savePhoneManagerSwitch(recentTaskDisplayPhoneManagerType);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: recentTaskDisplayPhoneManagerType = " + recentTaskDisplayPhoneManagerType);
            }
        }
        if (layoutParameterObj.has("TAG_OPTIMIZE_WIDGET_SWITCH")) {
            boolean widgetOptimizeSwitchEnable = layoutParameterObj.get("TAG_OPTIMIZE_WIDGET_SWITCH").getAsBoolean();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: widgetOptimizeSwitchEnable = " + widgetOptimizeSwitchEnable);
            }
            LauncherSharedPrefs.putBoolean(mContext, "is_optimize_widget", widgetOptimizeSwitchEnable);
            WidgetAlignUtils.onOptimizeWidget(widgetOptimizeSwitchEnable, false);
        }
        // The lock manager's restore is bracketed by startRestore and endRestore on every call,
        // even when neither lock key is present, so the two restore calls between them always run
        // inside that bracket.
        OplusLockBackupRestoreManager.getInstance().startRestore();
        if (layoutParameterObj.has("back_up_installed_default_apps")) {
            String installedDefaultApps = layoutParameterObj.get("back_up_installed_default_apps").getAsString();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: installedDefaultApps = " + installedDefaultApps);
            }
            OplusLockBackupRestoreManager.getInstance().restoreInstalledApps(installedDefaultApps);
        }
        if (layoutParameterObj.has("back_up_lock_apps")) {
            String lockAppsList = layoutParameterObj.get("back_up_lock_apps").getAsString();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: lockAppsList = " + lockAppsList);
            }
            OplusLockBackupRestoreManager.getInstance().restoreLockApps(lockAppsList);
        }
        // endRestore must follow both restore calls. Moving it earlier would close the session
        // before the app lists are handed over.
        OplusLockBackupRestoreManager.getInstance().endRestore();

        // Indexes 0 and 1 of the result are the target X and Y counts, the same pair used by
        // parseModeLayoutParameter.
        int[] targetCellCount = BackupRestoreUtils.getCellCountForNew(cellCountX, cellCountY, cellCountXOs8, cellCountYOs8);
        FileLog.d(TAG, "parseDeviceLayoutParameter -- targetCellCountX = " + targetCellCount[0]
                + ", targetCellCountY = " + targetCellCount[1] + ", newIsCompactLayout = " + newIsCompactLayout + ", newMode = " + newMode);
        // LauncherMode.create receives the Standard value when the backup had no mode, since that
        // is the int reader's default for this key.
        return new BackupRestoreContract.DeviceLayoutParameter(targetCellCount[0], targetCellCount[1], newIsCompactLayout, com.android.launcher.mode.LauncherMode.create(newMode));
    }

    /**
     * Turns one JSON array into BackupItemInfo objects of the given type number (1 app, 2 deep
     * shortcut, 3 folder, 4 widget, 5 card, 6 URL shortcut, 7 stack, 8 shortcut container). Fields
     * shared by all types are read first, then the type-specific ones. Apps that are not installed
     * and file-manager shortcuts are skipped and never added. Any other item is added even when
     * one of its try blocks threw, so it may be only partly filled.
     */
    private ArrayList<BackupRestoreContract.BackupItemInfo> parseListItemInfo(int itemType, JsonArray listItemArray
            , HashSet<Integer> stackContainerScreenNum) {

        ArrayList<BackupRestoreContract.BackupItemInfo> result = new ArrayList<>();
        // The dynamic-shortcut support lists are logged and recorded once per array, before any
        // item, as context for the shortcut handling below.
        String content1 = "parseListItemInfo: itemType is " + itemType
                + ", dynamicShortcutNotSupportList=" + DynamicShortcutSupportManager.getInstance().getDynamicShortcutNotSupportList()
                + ", disableAllDynamicShortcut=" + DynamicShortcutSupportManager.getInstance().getDisableAllDynamicShortcut();
        FileLog.d(TAG, content1);
        BRShortStatistics.INSTANCE.recordRestoreLog(TAG, content1);
        for (int i = 0; i < listItemArray.size(); i++) {
            JsonObject itemObj = listItemArray.get(i).getAsJsonObject();
            BackupRestoreContract.BackupItemInfo itemInfo = new BackupRestoreContract.BackupItemInfo();
            // Noted before parsing because it gates adding to the screen set. It is true even when
            // "new_container" holds JSON null.
            boolean fromNewContainer = itemObj.get("new_container") != null;
            // A missing "_id" becomes 0 through the long reader.
            itemInfo.setId(getJsonElementAsLong(itemObj, "_id"));
            try {
                // A missing container or new_container reads as 0, which the stack test below
                // uses.
                int container = getJsonElementAsInt(itemObj, "container");
                int newContainer = getJsonElementAsInt(itemObj, "new_container");
                if (hasJsonElement(itemObj, "new_container")) {
                    // An item is a stack member when it moved to a different, positive container
                    // from a non-zero one. Example: container -100 with new_container 5 gives
                    // true; container 5 with new_container 5 gives false; container 0 with
                    // new_container 5 gives false.
                    itemInfo.setIsStack(newContainer != container && newContainer > 0 && container != 0);
                    itemInfo.setContainer(newContainer);
                } else {
                    itemInfo.setContainer(container);
                }
                // Each "new_*" field takes priority over its old counterpart, and the old one is
                // read only when the new key is absent. Missing values then default to 0, except
                // "screen", which defaults to -1.
                if (hasJsonElement(itemObj, "new_rank")) {
                    itemInfo.setRank(getJsonElementAsInt(itemObj, "new_rank"));
                } else {
                    itemInfo.setRank(getJsonElementAsInt(itemObj, "rank"));
                }

                // The old screen id is always kept from "screenId", whichever screen value is
                // chosen below.
                itemInfo.setOldScreenId6(getJsonElementAsInt(itemObj, "screenId"));
                if (hasJsonElement(itemObj, "new_screen")) {
                    itemInfo.setScreenId(getJsonElementAsInt(itemObj, "new_screen"));
                } else {
                    itemInfo.setScreenId(getJsonElementAsInt(itemObj, "screen"));
                }
                if (hasJsonElement(itemObj, "new_cellX")) {
                    itemInfo.setCellX(getJsonElementAsInt(itemObj, "new_cellX"));
                } else {
                    itemInfo.setCellX(getJsonElementAsInt(itemObj, "cellX"));
                }
                if (hasJsonElement(itemObj, "new_cellY")) {
                    itemInfo.setCellY(getJsonElementAsInt(itemObj, "new_cellY"));
                } else {
                    itemInfo.setCellY(getJsonElementAsInt(itemObj, "cellY"));
                }
                // Virtual cell values are set only when present, so the item keeps whatever
                // defaults BackupItemInfo gives them otherwise.
                if (hasJsonElement(itemObj, "vCellX")) {
                    itemInfo.setVCellX(getJsonElementAsInt(itemObj, "vCellX"));
                }
                if (hasJsonElement(itemObj, "vCellY")) {
                    itemInfo.setVCellY(getJsonElementAsInt(itemObj, "vCellY"));
                }

                // status, user id and profile id default to 0 when missing.
                itemInfo.setStatus(getJsonElementAsInt(itemObj, "restored"));
                itemInfo.setUserId(getJsonElementAsInt(itemObj, "user_id"));
                itemInfo.setProfileId(getJsonElementAsLong(itemObj, "profileId"));
                // -100: desktop container
                if (fromNewContainer && !itemInfo.isStack() && itemInfo.getContainer() == -100) {
                    // Uses the old "screen" value even when "new_screen" was chosen above.
                    // parseBackupDataModeFromJson matches these values against each screen's new
                    // id.
                    stackContainerScreenNum.add(getJsonElementAsInt(itemObj, "screen"));
                }

            } catch (Exception e) {
                // A failure in the shared fields is logged only. The item still goes through its
                // type-specific case and is still added.
                LogUtils.e(TAG, "parseOneItemInfo, itemInfo is " + itemInfo + ", e: " + e);
            }

            // Type numbers with no case fall to default and are added with only the shared fields.
            // A continue inside any case skips the add at the end of the loop.
            switch (itemType) {
                case 1: // application
                    try {
                        itemInfo.setClassName(getJsonElementAsString(itemObj, "className", itemType, itemInfo));
                        String packageName = getJsonElementAsString(itemObj, "packageName", itemType, itemInfo);
                        // An app the filter rejects is logged, recorded in the restore statistics
                        // and dropped from the result through continue.
                        if (!BackupRestoreUtils.filterNotInstalledAppWhenRestore(mContext, packageName, itemInfo)) {
                            String content2 = "Don't restore not installed app: " + itemInfo;
                            FileLog.d(TAG, content2);
                            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, content2);
                            continue;
                        }
                        itemInfo.setPackageName(packageName);
                        // Application items get item type 0 on the model, while the list they
                        // belong to is stored under key 1.
                        itemInfo.setItemType(0);
                        itemInfo.setTitle(getJsonElementAsString(itemObj, "title", itemType, itemInfo));
                        if (hasJsonElement(itemObj, "new_rank")) {
                            itemInfo.setRank(getJsonElementAsInt(itemObj, "new_rank", itemType, itemInfo));
                        } else {
                            itemInfo.setRank(getJsonElementAsInt(itemObj, "rank", itemType, itemInfo));
                        }
                        // The span is the larger of spanX and curSpanX, at least 1. Example: spanX
                        // 2 with no curSpanX (read as 0) gives 2; both missing gives 1.
                        itemInfo.setSpanX(Math.max(1, Math.max(getJsonElementAsInt(itemObj, "spanX", itemType, itemInfo), getJsonElementAsInt(itemObj, "curSpanX", itemType, itemInfo))));
                        itemInfo.setSpanY(Math.max(1, Math.max(getJsonElementAsInt(itemObj, "spanY", itemType, itemInfo), getJsonElementAsInt(itemObj, "curSpanY", itemType, itemInfo))));
                        itemInfo.setOptions(getJsonElementAsInt(itemObj, "options", itemType, itemInfo));
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: application, itemInfo is " + itemInfo);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseOneItemInfo -- itemType: application, itemInfo is " + itemInfo + ", e: " + e);
                    }
                    break;
                case 2: // deep shortcut
                    try {
                        itemInfo.setTitle(getJsonElementAsString(itemObj, "title", itemType, itemInfo));
                        itemInfo.setIntent(getJsonElementAsString(itemObj, "intent", itemType, itemInfo));
                        itemInfo.setPackageName(getJsonElementAsString(itemObj, "packageName", itemType, itemInfo));
                        if (hasJsonElement(itemObj, "new_rank")) {
                            itemInfo.setRank(getJsonElementAsInt(itemObj, "new_rank", itemType, itemInfo));
                        } else {
                            itemInfo.setRank(getJsonElementAsInt(itemObj, "rank", itemType, itemInfo));
                        }
                        // The helper fills the item's shortcut details from the four strings and
                        // returns a pair of backup and restore support states, or null, which the
                        // debug log reports as an error. The "newInfo" lookup passes type 6 only
                        // for its missing-field log line.
                        Pair<Integer, Integer> dynamicSupportState = BackupRestoreUtils
                                .updateBackupItemShortcutDetail(itemInfo,
                                        getJsonElementAsString(itemObj, "dynamicShortcutSupportState", itemType, itemInfo),
                                        getJsonElementAsString(itemObj, "info", itemType, itemInfo),
                                        getJsonElementAsString(itemObj, "newInfo", 6, itemInfo),
                                        getJsonElementAsString(itemObj, "icon", itemType, itemInfo));
                        itemInfo.setOptions(getJsonElementAsInt(itemObj, "options", itemType, itemInfo));

                        // File-manager shortcuts are dropped after parsing, through continue, and
                        // are never added to the result.
                        if (ShortcutUtils.isFileManagerShortcut(itemInfo)) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i("Backup", TAG, "parseOneItemInfo: skip file manager shortcut during restore"
                                        + ", deepShortcutInfo = " + itemInfo);
                            }
                            continue;
                        } else {
                            if (LogUtils.isLoggableDebug()) {
                                String content = "parseOneItemInfo -- itemType: deep shortcut, itemInfo is " + itemInfo;
                                if (dynamicSupportState == null) {
                                    content += ", dynamicSupportState error!";
                                } else {
                                    content += ", backupDynamicSupportState:" + dynamicSupportState.first +
                                            ", restoreDynamicSupportState:" + dynamicSupportState.second;
                                }
                                LogUtils.d("Backup", TAG, content);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseOneItemInfo -- itemType: deep shortcut, itemInfo is " + itemInfo + ", e: " + e);
                    }
                    break;
                case 3: // folder
                    try {
                        itemInfo.setTitle(getJsonElementAsString(itemObj, "title", itemType, itemInfo));
                        itemInfo.setSpanX(Math.max(1, Math.max(getJsonElementAsInt(itemObj, "spanX", itemType, itemInfo), getJsonElementAsInt(itemObj, "curSpanX", itemType, itemInfo))));
                        itemInfo.setSpanY(Math.max(1, Math.max(getJsonElementAsInt(itemObj, "spanY", itemType, itemInfo), getJsonElementAsInt(itemObj, "curSpanY", itemType, itemInfo))));
                        // Folders use the same at-least-1 span rule as apps, and a missing
                        // recommendId becomes 0.
                        itemInfo.setRecommendId(getJsonElementAsInt(itemObj, "recommendId", itemType, itemInfo));
                        itemInfo.setOptions(getJsonElementAsInt(itemObj, "options", itemType, itemInfo));
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: folder, itemInfo is " + itemInfo);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseOneItemInfo -- itemType: folder, itemInfo is " + itemInfo + ", e: " + e);
                    }
                    break;
                case 4: // widget
                    try {
                        itemInfo.setAppWidgetProvider(getJsonElementAsString(itemObj, "appWidgetProvider", itemType, itemInfo));
                        // Widget spans are taken raw, so a missing span stays 0, unlike the
                        // clamped spans of apps and folders.
                        itemInfo.setSpanX(getJsonElementAsInt(itemObj, "spanX", itemType, itemInfo));
                        itemInfo.setSpanY(getJsonElementAsInt(itemObj, "spanY", itemType, itemInfo));
                        itemInfo.setAppWidgetId(getJsonElementAsInt(itemObj, "appWidgetId", itemType, itemInfo));
                        itemInfo.setPackageName(getJsonElementAsString(itemObj, "packageName", itemType, itemInfo));
                        itemInfo.setClassName(getJsonElementAsString(itemObj, "className", itemType, itemInfo));
                        itemInfo.setIntent(getJsonElementAsString(itemObj, "intent", itemType, itemInfo));
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: widget, itemInfo is " + itemInfo);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseOneItemInfo -- itemType: widget, itemInfo is " + itemInfo + ", e: " + e);
                    }
                    break;
                case 5: // card
                    try {
                        itemInfo.setTitle(getJsonElementAsString(itemObj, "title", itemType, itemInfo));
                        itemInfo.setSpanX(getJsonElementAsInt(itemObj, "spanX", itemType, itemInfo));
                        itemInfo.setSpanY(getJsonElementAsInt(itemObj, "spanY", itemType, itemInfo));
                        itemInfo.setCardType(getJsonElementAsInt(itemObj, "card_type", itemType, itemInfo));
                        itemInfo.setServiceId(getJsonElementAsString(itemObj, "service_id", itemType, itemInfo));
                        itemInfo.setCardIdentification(getJsonElementAsInt(itemObj, "theme_card_identification", itemType, itemInfo));
                        itemInfo.setEditableAttrs(getJsonElementAsInt(itemObj, "editable_attributes", itemType, itemInfo));
                        // "card_category" is one of the keys whose missing value is -1 rather than
                        // 0.
                        itemInfo.setCardCategory(getJsonElementAsInt(itemObj, "card_category", itemType, itemInfo));
                        itemInfo.setAppWidgetId(getJsonElementAsInt(itemObj, "appWidgetId", itemType, itemInfo));
                        itemInfo.setAppWidgetProvider(getJsonElementAsString(itemObj, "appWidgetProvider", itemType, itemInfo));
                        // Runs last, after every card field is set, so the helper can adjust the
                        // filled-in item before it is added.
                        BackupRestoreUtils.updateCardConvertInfoIfNeedOnRestore(itemInfo);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: card, itemInfo is " + itemInfo);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseOneItemInfo -- itemType: card, itemInfo is " + itemInfo + ", e: " + e);
                    }
                    break;
                case 6:
                    try {
                        itemInfo.setIconType(getJsonElementAsInt(itemObj, "iconType", itemType, itemInfo));
                        itemInfo.setTitle(getJsonElementAsString(itemObj, "title", itemType, itemInfo));
                        itemInfo.setIntent(getJsonElementAsString(itemObj, "intent", itemType, itemInfo));
                        itemInfo.setPackageName(getJsonElementAsString(itemObj, "packageName", itemType, itemInfo));
                        if (hasJsonElement(itemObj, "new_rank")) {
                            itemInfo.setRank(getJsonElementAsInt(itemObj, "new_rank", itemType, itemInfo));
                        } else {
                            itemInfo.setRank(getJsonElementAsInt(itemObj, "rank", itemType, itemInfo));
                        }
                        // Same shortcut-detail step as deep shortcuts, with the item's own type
                        // used for every missing-field log.
                        Pair<Integer, Integer> dynamicSupportStateOfUrlShortcut = BackupRestoreUtils
                                .updateBackupItemShortcutDetail(itemInfo,
                                        getJsonElementAsString(itemObj, "dynamicShortcutSupportState", itemType, itemInfo),
                                        getJsonElementAsString(itemObj, "info", itemType, itemInfo),
                                        getJsonElementAsString(itemObj, "newInfo",   itemType, itemInfo),
                                        getJsonElementAsString(itemObj, "icon", itemType, itemInfo));
                        itemInfo.setOptions(getJsonElementAsInt(itemObj, "options", itemType, itemInfo));

                        if (ShortcutUtils.isFileManagerShortcut(itemInfo)) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i("Backup", TAG, "parseOneItemInfo: skip file manager shortcut during restore"
                                        + ", shortcutInfo = " + itemInfo);
                            }
                            continue;
                        } else {
                            if (LogUtils.isLoggableDebug()) {
                                String content = "parseOneItemInfo -- itemType: shortcut, itemInfo is " + itemInfo;
                                if (dynamicSupportStateOfUrlShortcut == null) {
                                    content += ", dynamicSupportState error!";
                                } else {
                                    content += ", backupDynamicSupportState:" + dynamicSupportStateOfUrlShortcut.first +
                                            ", restoreDynamicSupportState:" + dynamicSupportStateOfUrlShortcut.second;
                                }
                                LogUtils.d("Backup", TAG, content);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseOneItemInfo -- itemType: shortcut, itemInfo is " + itemInfo + ", e: " + e);
                    }
                    break;
                case 7:
                    try {
                        itemInfo.setTitle(getJsonElementAsString(itemObj, "title", itemType, itemInfo));
                        itemInfo.setSpanX(getJsonElementAsInt(itemObj, "spanX", itemType, itemInfo));
                        itemInfo.setSpanY(getJsonElementAsInt(itemObj, "spanY", itemType, itemInfo));
                        itemInfo.setOptions(getJsonElementAsInt(itemObj, "options", itemType, itemInfo));
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: stack, itemInfo is " + itemInfo);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseOneItemInfo -- itemType: stack, itemInfo is " + itemInfo + ", e: " + e);
                    }
                    break;
                case 8:
                    try {
                        itemInfo.setTitle(getJsonElementAsString(itemObj, "title", itemType, itemInfo));
                        itemInfo.setSpanX(Math.max(1, Math.max(getJsonElementAsInt(itemObj, "spanX", itemType, itemInfo), getJsonElementAsInt(itemObj, "curSpanX", itemType, itemInfo))));
                        // Shortcut containers use the at-least-1 span rule. The 3 passed for
                        // "curSpanY" only changes the item type shown if that field is missing.
                        itemInfo.setSpanY(Math.max(1, Math.max(getJsonElementAsInt(itemObj, "spanY", itemType, itemInfo), getJsonElementAsInt(itemObj, "curSpanY", 3, itemInfo))));
                        itemInfo.setRecommendId(getJsonElementAsInt(itemObj, "recommendId", itemType, itemInfo));
                        itemInfo.setOptions(getJsonElementAsInt(itemObj, "options", itemType, itemInfo));
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("Backup", TAG, "parseOneItemInfo -- itemType: shortcut Container, itemInfo is " + itemInfo);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "parseOneItemInfo -- itemType: shortcut Container, itemInfo is " + itemInfo + ", e: " + e);
                    }
                    break;
                default:
            }
            // Reached by every item not skipped by a continue, including items whose case threw
            // partway.
            result.add(itemInfo);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseListItemInfo: itemType: " + itemType + ", success size is " + result.size());
        }
        return result;
    }
}
