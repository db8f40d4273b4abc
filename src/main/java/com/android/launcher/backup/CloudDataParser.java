/*
 * Turns a Gson JsonObject holding a cloud backup of the launcher layout into one BackupDataModel
 * per launcher mode. parseAppLayoutData is the entry point: it reads the app list, then for each
 * mode that has a tag it looks up that mode's layout object and runs parseLayoutData.
 * parseLayoutData checks the backup's minimum downgrade version, then fills a model with device
 * settings, the mode grid, drawer settings, screens and per-type item lists. Parsing device
 * settings also writes preferences, secure settings and lock and power-save data, so running the
 * parser changes device state as well as reading JSON. Callers read the results back through
 * getBackupDataModel once parsing has run.
 */
package com.android.launcher.backup;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.android.common.debug.LogUtils;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.PackageUtils;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.settings.LauncherIconFallenFragment;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.model.OplusUnionGridCompactHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.memory.MemoryInfoManager;

import java.util.ArrayList;

/**
 * Holds the raw backup JSON and the parsed results; nothing is parsed in the constructor, so
 * getBackupDataModel returns null for every mode until parseAppLayoutData has run.
 */
class CloudDataParser {
    private static final String TAG = "CloudDataParser";

    private static final boolean DEBUG = LogUtils.isLogOpen();
    private final JsonObject mAppLayoutData;
    private final Context mContext;
    /**
     * Stays null when the backup has no app_list array or that array is empty.
     */
    private ArrayList<String> mAppList; //解析当前的云备份数据的app列表中的数据
    /**
     * A mode maps to null when its layout object is missing or its data is skipped by the
     * downgrade check in parseLayoutData.
     */
    private ArrayMap<LauncherMode, BackupDataModel> mBackupDataModelMaps =
            new ArrayMap<>(); //封装了保存的当前备份的数据，根据模式key保存
    /**
     * Only modes with an entry here are parsed; a mode without a tag is skipped entirely by
     * parseAppLayoutData.
     */
    private ArrayMap<LauncherMode, String> mModeTags =
            new ArrayMap<>(); //存储模式变量和字段的对应关系

    public CloudDataParser(JsonObject layoutData, Context context) {
        mContext = context;
        mAppLayoutData = layoutData;
        // The tags must be ready before parseAppLayoutData runs, because that method looks up each
        // mode's JSON key here.
        initModeTags();
    }

    private void initModeTags() {//初始化话模式变量和新字段的对应
        mModeTags.put(LauncherMode.Standard,
                "LAYOUT");
        mModeTags.put(LauncherMode.Drawer,
                "LAYOUT_DRAW");
        mModeTags.put(LauncherMode.Simple,
                "LAYOUT_SIMPLE");
        // The size check only logs an error; a LauncherMode value without a tag is then silently
        // skipped during parsing rather than failing.
        if (mModeTags.size() != LauncherMode.values().length) {
            LogUtils.e(TAG, "tags size is not same as values length");
        }
    }

    /**
     * A null or empty array leaves mAppList untouched, so it stays null unless an earlier call
     * filled it.
     */
    private void parseAppList(JsonArray appList) {
        if (appList != null && appList.size() != 0) {
            int appCount = appList.size();
            mAppList = new ArrayList<>(appCount);
            LogUtils.d(TAG, "parseAppList -- app count = " + appCount);
            for (int i = 0; i < appCount; i++) {
                // Each element is converted with String.valueOf on the JsonElement, so the stored
                // text is the element's JSON form.
                mAppList.add(String.valueOf(appList.get(i)));
            }
        } else {
            LogUtils.d(TAG, "parseAppLayoutData -- appList = " + appList);
        }
    }

    /**
     * Returns null when DRAWER_MODE_SETTING is absent or not an object, so callers must handle a
     * model without drawer settings.
     */
    private static BackupRestoreContract.DrawerModeSetting parseDrawerSetting(JsonObject jsonObject) {
        JsonElement drawerModeSettingElement = jsonObject.get(
                "DRAWER_MODE_SETTING");
        if (drawerModeSettingElement != null && drawerModeSettingElement.isJsonObject()) {
            JsonObject drawerModeSettingJsonObj = drawerModeSettingElement.getAsJsonObject();

            JsonElement showIndicateAppElement = drawerModeSettingJsonObj.get(
                    "show_indicate_app");
            // A missing show_indicate_app flag is treated as false.
            boolean showIndicateApp = showIndicateAppElement != null
                    ? showIndicateAppElement.getAsBoolean() : false;

            JsonElement addAppToWorkspaceElement = drawerModeSettingJsonObj.get(
                    "add_app_to_workspace");
            boolean defaultAddAppToWorkspace =
                    LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode();
            // A missing add_app_to_workspace flag falls back to the current default for drawer
            // mode, not to false, so older backups keep the device's default behaviour.
            boolean addAppToWorkspace = addAppToWorkspaceElement != null
                    ? addAppToWorkspaceElement.getAsBoolean()
                    : defaultAddAppToWorkspace;
            return new BackupRestoreContract.DrawerModeSetting(showIndicateApp, addAppToWorkspace);
        }
        return null;
    }

    /**
     * Builds one BackupItemInfo per array element, reading the common position fields first and
     * then the fields specific to itemType (1 apps, 2 shortcuts, 3 folders, 4 widgets, 5 cards, 6
     * URL shortcuts). Fields read without a null check are required: Gson's get returns null for
     * an absent key, so a missing _id, container, cellX or cellY throws. An unmatched itemType
     * keeps only the common fields.
     */
    private ArrayList<BackupRestoreContract.BackupItemInfo> parseItemList(int itemType, JsonArray itemList) {
        int count = itemList.size();
        ArrayList<BackupRestoreContract.BackupItemInfo> mItemInfo = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Every element must be a JSON object; getAsJsonObject throws otherwise and aborts the
            // whole list.
            JsonObject jsonObject = itemList.get(i).getAsJsonObject();
            BackupRestoreContract.BackupItemInfo itemInfo = new BackupRestoreContract.BackupItemInfo();

            // The optional fields below (screen, screenId, restored, user_id, profileId) are set
            // only when present, leaving the item's defaults otherwise.
            itemInfo.setId(jsonObject.get("_id").getAsLong());
            JsonElement screenElement = jsonObject.get("screen");
            if (screenElement != null) {
                itemInfo.setScreenId(screenElement.getAsInt());
            }
            JsonElement screenIdElement = jsonObject.get("screenId");
            if (screenIdElement != null) {
                itemInfo.setOldScreenId(screenIdElement.getAsInt());
            }
            itemInfo.setContainer(jsonObject.get("container").getAsInt());
            itemInfo.setCellX(jsonObject.get("cellX").getAsInt());
            itemInfo.setCellY(jsonObject.get("cellY").getAsInt());
            JsonElement restoredElement = jsonObject.get("restored");
            if (restoredElement != null) {
                itemInfo.setStatus(restoredElement.getAsInt());
            }
            // The user id must be set before the type switch, because verifyDownloadState in case
            // 1 compares it with the current user.
            JsonElement userIdElement = jsonObject.get("user_id");
            if (userIdElement != null) {
                itemInfo.setUserId(userIdElement.getAsInt());
            }
            JsonElement profileIdElement = jsonObject.get("profileId");
            if (profileIdElement != null) {
                itemInfo.setProfileId(profileIdElement.getAsLong());
            }

            switch (itemType) {
                case 1:
                    // The class name is set before verifyDownloadState, which replaces it with a
                    // placeholder when the package is found among downloading apps.
                    itemInfo.setClassName(
                            jsonObject.get("className").getAsString());
                    String packageName =
                            jsonObject.get("packageName").getAsString();
                    if (!verifyDownloadState(packageName, itemInfo)) {
                        // Skips the add at the end of the loop, so an app rejected by
                        // verifyDownloadState is dropped from the returned list.
                        continue;
                    }
                    itemInfo.setPackageName(packageName);
                    // Application entries are stored with item type 0 even though they are parsed
                    // under itemType 1.
                    itemInfo.setItemType(0);
                    itemInfo.setTitle(jsonObject.get("title").getAsString());
                    itemInfo.setRank(jsonObject.get("rank").getAsInt());
                    break;
                case 2:
                    itemInfo.setTitle(jsonObject.get("title").getAsString());
                    itemInfo.setIntent(jsonObject.get("intent").getAsString());
                    itemInfo.setPackageName(
                            jsonObject.get("packageName").getAsString());
                    itemInfo.setRank(jsonObject.get("rank").getAsInt());
                    break;
                case 3:
                    itemInfo.setTitle(jsonObject.get("title").getAsString());
                    // For folders, spanX, spanY and recommendId are optional and left unset when
                    // absent.
                    JsonElement spanXElement = jsonObject.get("spanX"); //新字段
                    if (spanXElement != null) {
                        itemInfo.setSpanX(spanXElement.getAsInt());
                    }

                    JsonElement spanYElement = jsonObject.get("spanY");
                    if (spanYElement != null) {
                        itemInfo.setSpanY(spanYElement.getAsInt());
                    }

                    JsonElement recommendIdElement = jsonObject.get("recommendId");
                    if (recommendIdElement != null) {
                        itemInfo.setRecommendId(recommendIdElement.getAsInt());
                    }
                    break;
                case 4:
                    // For widgets, spanX, spanY and appWidgetId are required, while the provider,
                    // package, class name and intent are optional.
                    JsonElement appWidgetProviderElement =
                            jsonObject.get("appWidgetProvider");
                    if (appWidgetProviderElement != null) {
                        itemInfo.setAppWidgetProvider(appWidgetProviderElement.getAsString());
                    }
                    itemInfo.setSpanX(jsonObject.get("spanX").getAsInt());
                    itemInfo.setSpanY(jsonObject.get("spanY").getAsInt());
                    itemInfo.setAppWidgetId(jsonObject.get("appWidgetId").getAsInt());
                    JsonElement packageNameElement = jsonObject.get("packageName");
                    if (packageNameElement != null) {
                        itemInfo.setPackageName(packageNameElement.getAsString());
                    }

                    JsonElement classNameElement = jsonObject.get("className");
                    if (classNameElement != null) {
                        itemInfo.setClassName(classNameElement.getAsString());
                    }

                    JsonElement intentElement = jsonObject.get("intent");
                    if (intentElement != null) {
                        itemInfo.setIntent(intentElement.getAsString());
                    }
                    break;
                case 5:
                    // Cards require title, spans, card_type and appWidgetId; only the widget
                    // provider is optional.
                    itemInfo.setTitle(jsonObject.get("title").getAsString());
                    itemInfo.setSpanX(jsonObject.get("spanX").getAsInt());
                    itemInfo.setSpanY(jsonObject.get("spanY").getAsInt());
                    itemInfo.setCardType(jsonObject.get("card_type").getAsInt());
                    itemInfo.setAppWidgetId(jsonObject.get("appWidgetId").getAsInt());
                    JsonElement cwAppWidgetProviderElement =
                            jsonObject.get("appWidgetProvider");
                    if (cwAppWidgetProviderElement != null) {
                        itemInfo.setAppWidgetProvider(cwAppWidgetProviderElement.getAsString());
                    }
                    break;
                case 6:
                    // URL shortcuts carry an icon type on top of the same required fields as
                    // ordinary shortcuts.
                    itemInfo.setIconType(jsonObject.get("iconType").getAsInt());
                    itemInfo.setTitle(jsonObject.get("title").getAsString());
                    itemInfo.setIntent(jsonObject.get("intent").getAsString());
                    itemInfo.setPackageName(
                            jsonObject.get("packageName").getAsString());
                    itemInfo.setRank(jsonObject.get("rank").getAsInt());
                    break;
            }
            mItemInfo.add(itemInfo);
        }
        if (DEBUG) {
            LogUtils.d(TAG, "parseItemList -- item size for "
                    + itemType + ", is " + mItemInfo.size());
        }
        return mItemInfo;
    }

    /**
     * Reads LAYOUT_PARAMETERS into a DeviceLayoutParameter and, along the way, writes restored
     * settings to preferences, secure settings and other managers. Returns null when the object is
     * absent, in which case none of those writes happen. Because parseLayoutData calls this for
     * each mode's layout object in turn, a later mode's values overwrite settings written for an
     * earlier one.
     */
    private BackupRestoreContract.DeviceLayoutParameter parseLauncherSettings(JsonObject jsonObject) {
        JsonElement layoutElement = jsonObject.get("LAYOUT_PARAMETERS");
        if (layoutElement != null && layoutElement.isJsonObject()) {
            JsonObject layoutParameterJsonObj = layoutElement.getAsJsonObject();
            int gridCountX = layoutParameterJsonObj.get(
                    "cellCountX").getAsInt();
            int gridCountY = layoutParameterJsonObj.get(
                    "cellCountY").getAsInt();

            // The _OS8 counts are optional and read as 0 when absent, which makes the next lines
            // fall back to the plain counts.
            int cellCountWOs8 = layoutParameterJsonObj.get(
                    "cellCountX_OS8") != null ? layoutParameterJsonObj.get(
                            "cellCountX_OS8").getAsInt() : 0;
            int cellCountHOs8 = layoutParameterJsonObj.get(
                    "cellCountY_OS8") != null ? layoutParameterJsonObj.get(
                            "cellCountY_OS8").getAsInt() : 0;
            // A positive _OS8 count wins; for example cellCountX 4 with cellCountX_OS8 5 gives 5,
            // while an absent cellCountX_OS8 reads as 0 and gives 4.
            int cellCountX = cellCountWOs8 > 0 ? cellCountWOs8 : gridCountX;
            int cellCountY = cellCountHOs8 > 0 ? cellCountHOs8 : gridCountY;

            JsonElement modeElement = layoutParameterJsonObj.get(
                    "current_launcher_mode");
            // A missing mode falls back to the Standard mode's value before it is turned into a
            // LauncherMode.
            int mode = modeElement == null ? LauncherMode.Standard.getValue()
                    : modeElement.getAsInt();
            JsonElement slideTypeElement;
            // The slide-down key depends on the device's current mode, not the backup's mode: the
            // simple-mode key is used only when the feature check passes and the launcher is now
            // in simple mode.
            if (AppFeatureUtils.support131() && LauncherModeManager.getInstance().isInSimpleMode()) {
                slideTypeElement = layoutParameterJsonObj.get(
                            "launcher_slide_down_type_simple");
            } else {
                slideTypeElement = layoutParameterJsonObj.get(
                            "launcher_slide_down_type");
            }
            // isCompact is required; a missing key makes get return null and this line throw.
            boolean isCompact = layoutParameterJsonObj.get(
                    "isCompact").getAsBoolean();
            // The locally stored switch is the default, so a backup without icon_fallen_switch
            // keeps the device's current value.
            boolean isIconFallenOn = LauncherSharedPrefs.getLauncherPrefs(mContext).getBoolean(
                    "sp_key_icon_fallen_switch", LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);
            if (layoutParameterJsonObj.has("icon_fallen_switch")) {
                isIconFallenOn = layoutParameterJsonObj.get(
                        "icon_fallen_switch").getAsBoolean();
            } else {
                LogUtils.d(TAG, "parseLauncherSettings -- isIconFallenOn is missing, ignore it.");
            }
            LogUtils.d(TAG, "parseLauncherSettings -- cellCountX = "
                    + gridCountX + ", cellCountY = " + gridCountY + ", isLayoutCompact = "
                    + isCompact + ", isIconFallenOn = " + isIconFallenOn);

            // restore the slide type setting for launcher.
            if (slideTypeElement != null) {
                int slideType = slideTypeElement.getAsInt();
                LauncherSettingsUtils.setSlideDownType(mContext, slideType);
                LogUtils.d(TAG, "parseLauncherSettings -- slideType = " + slideType);
            }

            // restore the lock layout setting for launcher
            if (layoutParameterJsonObj.has("launcher_layout_locked")) {
                boolean isLayoutLocked = layoutParameterJsonObj.get(
                        "launcher_layout_locked").getAsBoolean();
                LogUtils.d(TAG, "parseLauncherSettings -- isLayoutLocked = " + isLayoutLocked);
                LauncherSettingsUtils.INSTANCE.setLauncherLayoutLocked(mContext, isLayoutLocked);
            } else {
                LogUtils.d(TAG, "parseLauncherSettings -- isLayoutLocked is missing, ignore it.");
            }

            if (layoutParameterJsonObj.has(
                    "launcher_bubbletext_font_size")) {
                String fontTextSize = layoutParameterJsonObj.get(
                        "launcher_bubbletext_font_size").getAsString();
                LogUtils.d(TAG, "parseLauncherSettings -- fontTextSize = " + fontTextSize);

                // Empty values and the literal text "null" are skipped, so such a backup never
                // clears an existing font size.
                if (!TextUtils.isEmpty(fontTextSize) && !"null".equals(fontTextSize)) {
                    LauncherSharedPrefs.putString(mContext,
                            "launcher_bubbletext_font_size", fontTextSize);
                    // The current system font scale is stored together with the restored size,
                    // recording the scale in effect when the size was applied.
                    LauncherSharedPrefs.putFloat(mContext,
                            "last_launcher_system_font_scale",
                            mContext.getResources().getConfiguration().fontScale);
                }
            }

            if (layoutParameterJsonObj.has("launcher_simple_mode_bubbletext_font_size_key")) {
                String fontTextSize = layoutParameterJsonObj.get(
                        "launcher_simple_mode_bubbletext_font_size_key").getAsString();
                LogUtils.d(TAG, "parseLauncherSettings -- fontSimpleTextSize = "
                        + fontTextSize);

                // Same handling as the standard font size, but under the simple-mode preference
                // keys.
                if (!TextUtils.isEmpty(fontTextSize) && !"null".equals(fontTextSize)) {
                    LauncherSharedPrefs.putString(mContext,
                            "launcher_simple_mode_bubbletext_font_size_key", fontTextSize);
                    LauncherSharedPrefs.putFloat(mContext,
                            "last_launcher_simple_system_font_scale",
                            mContext.getResources().getConfiguration().fontScale);
                }
            }

            // A missing key is read as an empty string so that it falls into the same ignore
            // branch as an empty or "null" value.
            String superPowerSaveAppList = layoutParameterJsonObj.get("super_power_save_launcher_app_list") == null ? ""
                    : layoutParameterJsonObj.get("super_power_save_launcher_app_list").getAsString();
            if (!TextUtils.isEmpty(superPowerSaveAppList) && !superPowerSaveAppList.equals("null")) {
                LogUtils.d(TAG, "parseLauncherSettings -- superPowerSaveAppList = "
                        + superPowerSaveAppList);
                SuperPowerSaveUtils.saveSuperPowerSaveModelItemInfoList(
                        mContext, superPowerSaveAppList);
            } else {
                LogUtils.d(TAG, "parseLauncherSettings -- superPowerSaveAppList is missing, "
                        + "ignore it.");
            }

            if (layoutParameterJsonObj.has("super_power_save_launcher_app_count")) {
                int superPowerSaveAppCount = layoutParameterJsonObj.get(
                        "super_power_save_launcher_app_count").getAsInt();
                LogUtils.d(TAG, "parseLauncherSettings -- superPowerSaveAppCount = "
                        + superPowerSaveAppCount);
                LauncherSharedPrefs.putInt(mContext, "super_power_save_launcher_app_count",
                        superPowerSaveAppCount);
            } else {
                LogUtils.d(TAG, "parseLauncherSettings -- superPowerSaveAppCount is missing, "
                        + "ignore it.");
            }

            JsonElement recentTaskDisplayRamElement =
                    layoutParameterJsonObj.get("display_memory_information_recent_task");
            if (recentTaskDisplayRamElement != null) {
                int recentTaskDisplayRamType = recentTaskDisplayRamElement.getAsInt();
                MemoryInfoManager.getInstance(mContext)
                        .saveMemoDisplaySwitch(recentTaskDisplayRamType);
                LogUtils.d(TAG,"parseLauncherSettings -- recentTaskDisplayRamType = "
                        + recentTaskDisplayRamType);
            }

            // Both lock-related strings are passed on unchanged and only when their keys are
            // present; absent keys leave the current lock state alone.
            JsonElement installedAppsMel = layoutParameterJsonObj
                    .get("back_up_installed_default_apps");
            if (installedAppsMel != null) {
                String installedDefaultApps = installedAppsMel.getAsString();
                OplusLockManager.getInstance(mContext)
                        .resetInstalledDefaultApps(installedDefaultApps);
            }

            JsonElement lockModelMel = layoutParameterJsonObj.get("back_up_lock_apps");
            if (lockModelMel != null) {
                String lockAppIntents = lockModelMel.getAsString();
                OplusLockManager.getInstance(mContext).resetLockModel(lockAppIntents);
            }

            JsonElement animSpeedElement = layoutParameterJsonObj.get("setting_app_startup_anim_speed");
            // A missing or empty speed leaves the secure setting unchanged rather than writing an
            // empty string.
            String appStartupAnimSpeed = animSpeedElement != null ? animSpeedElement.getAsString() : "";
            if (!TextUtils.isEmpty(appStartupAnimSpeed)) {
                Settings.Secure.putString(mContext.getContentResolver(),
                        "setting_app_startup_anim_speed", appStartupAnimSpeed);
            } else {
                LogUtils.d(TAG, "parseLauncherSettings: appStartupAnimSpeed is empty.");
            }

            // The returned counts are the resolved cellCountX and cellCountY, not the raw values
            // written to the log above.
            return new BackupRestoreContract.DeviceLayoutParameter(cellCountX,
                    cellCountY, isCompact, isIconFallenOn, LauncherMode.create(mode));
        }
        return null;
    }

    /**
     * Returns null for a missing layout object or for data that cannot be downgraded; otherwise
     * builds a model from all parts of the layout. dbVersion, minDowngradeVersion and isExpVersion
     * are required and throw when absent.
     */
    private BackupDataModel parseLayoutData(JsonObject layoutData) {
        if (layoutData == null) {
            LogUtils.d(TAG, "parseLayoutData -- layoutData is null!");
            return null;
        }
        int cloudDBVersion = layoutData.get("dbVersion").getAsInt();
        int cloudDBMinDowngradeVer = layoutData.get(
                "minDowngradeVersion").getAsInt();
        boolean isCloudDBExp = layoutData.get("isExpVersion").getAsBoolean();
        if (DEBUG) {
            LogUtils.d(TAG, "parseLayoutData -- cloudDBVersion = " + cloudDBVersion
                    + ", cloudDBMinDowngradeVer = " + cloudDBMinDowngradeVer
                    + ", isCloudDBExp = " + isCloudDBExp);
        }
        // Skip data that cannot be downgraded to launcher DB version 50.
        if (50 < cloudDBMinDowngradeVer) {
            // Returning here, before parseLauncherSettings, means rejected backups write no
            // preferences or settings.
            return null;
        }
        BackupDataModel model = new BackupDataModel();

        // 解析设备相关数据，如列数，行数等
        BackupRestoreContract.DeviceLayoutParameter layoutParameter =
                parseLauncherSettings(layoutData);
        // Each part may be null when its JSON section is missing, so consumers of the model must
        // check the layout, mode grid and drawer settings.
        model.setDeviceLayoutParameter(layoutParameter);
        // 解析模式桌面的DB行列
        BackupRestoreContract.LayoutParameter layoutModeInfo = parseLayoutParameter(layoutData);
        model.setLayoutParameter(layoutModeInfo);
        // 解析 Drawer mode settings
        model.setDrawerModeSetting(parseDrawerSetting(layoutData));

        // 解析桌面的hotseat和各个workspace的数据
        model.getLayoutMap().put(0,
                parseScreens(layoutData));
        // Runs after the screens are stored, so key 0 of the layout map holds screens and keys 1
        // to 6 hold the item lists added below.
        parseLayoutItem(layoutData, model);
        return model;
    }

    /**
     * Parses each item array with the matching itemType and stores the lists in the model's layout
     * map under that same number. A missing array yields one of the empty lists created above, so
     * every key from 1 to 6 is always present after this call.
     */
    private void parseLayoutItem(JsonObject layoutData, BackupDataModel model) {
        final ArrayList<BackupRestoreContract.BackupItemInfo> mApplications = new ArrayList<>();
        final ArrayList<BackupRestoreContract.BackupItemInfo> mShortcuts = new ArrayList<>();
        final ArrayList<BackupRestoreContract.BackupItemInfo> mFolders = new ArrayList<>();
        final ArrayList<BackupRestoreContract.BackupItemInfo> mAppWidgets = new ArrayList<>();
        final ArrayList<BackupRestoreContract.BackupItemInfo> mUrlShortcuts = new ArrayList<>();
        final ArrayList<BackupRestoreContract.BackupItemInfo> mCards = new ArrayList<>();
        JsonArray applications = layoutData.getAsJsonArray("APPLICATIONS");
        ArrayList<BackupRestoreContract.BackupItemInfo> applicationInfos =
                applications != null ? parseItemList(1,
                        applications) : mApplications;
        JsonArray shortcuts = layoutData.getAsJsonArray("SHORTCUTS");
        ArrayList<BackupRestoreContract.BackupItemInfo> shortcutInfos =
                shortcuts != null ? parseItemList(2,
                        shortcuts) : mShortcuts;
        JsonArray folders = layoutData.getAsJsonArray("FOLDERS");
        ArrayList<BackupRestoreContract.BackupItemInfo> folderInfos =
                folders != null ? parseItemList(3,
                        folders) : mFolders;
        JsonArray widgets = layoutData.getAsJsonArray("WIDGETS");
        ArrayList<BackupRestoreContract.BackupItemInfo> widgetInfos =
                widgets != null ? parseItemList(4,
                        widgets) : mAppWidgets;
        JsonArray urlShortcuts =
                layoutData.getAsJsonArray("URL_SHORTCUTS");
        ArrayList<BackupRestoreContract.BackupItemInfo> urlShortcutInfos =
                urlShortcuts != null ? parseItemList(6,
                        urlShortcuts) : mUrlShortcuts;
        JsonArray cards = layoutData.getAsJsonArray("CARD");
        ArrayList<BackupRestoreContract.BackupItemInfo> cardInfos =
                cards != null ? parseItemList(5,
                        cards) : mCards;

        // The layout map is used through a raw SparseArray cast so that item lists can be stored
        // alongside the screen list under key 0.
        SparseArray<ArrayList<BackupRestoreContract.BackupItemInfo>> itemInfos =
                (SparseArray) model.getLayoutMap();
        // applications
        itemInfos.put(1, applicationInfos);
        // shortcuts
        itemInfos.put(2, shortcutInfos);
        // folders
        itemInfos.put(3, folderInfos);
        // app widgets
        itemInfos.put(4, widgetInfos);
        // url shortcuts
        itemInfos.put(6, urlShortcutInfos);
        // cards
        itemInfos.put(5, cardInfos);
    }

    /**
     * Returns the grid for the mode's database rows, or null when MODE_PARAMETERS is absent or not
     * an object. cellCountX and cellCountY are required; the _OS8 counts default to 0.
     */
    private static BackupRestoreContract.LayoutParameter parseLayoutParameter(JsonObject layoutData) {
        JsonElement layoutElement =
                layoutData.get("MODE_PARAMETERS");
        if (layoutElement != null && layoutElement.isJsonObject()) {
            JsonObject jsonObj = layoutElement.getAsJsonObject();
            int gridCountX = jsonObj.get("cellCountX").getAsInt();
            int gridCountY = jsonObj.get("cellCountY").getAsInt();

            int cellCountX = jsonObj.get(
                    "cellCountX_OS8") != null ? jsonObj.get(
                            "cellCountX_OS8").getAsInt() : 0;
            int cellCountY = jsonObj.get(
                    "cellCountY_OS8") != null ? jsonObj.get(
                            "cellCountY_OS8").getAsInt() : 0;
            // The _OS8 counts are adjusted by the grid helper for restoring, and each axis of its
            // result falls back on its own to the plain count when it is not positive.
            int[] cellCountsOs8 =
                    OplusUnionGridCompactHelper.getCompatibleCellForRestore(cellCountX, cellCountY);
            int resultCountX = cellCountsOs8[0] > 0 ? cellCountsOs8[0] : gridCountX;
            int resultCountY = cellCountsOs8[1] > 0 ? cellCountsOs8[1] : gridCountY;

            LogUtils.d(TAG, "parseLauncherSettings -- cellCountX = " + gridCountX
                    + ", cellCountY = " + gridCountY + ", cellCountXOS8 = " + cellCountsOs8[0]
                    + ", cellCountYOS8 = " + cellCountsOs8[1]);
            return new BackupRestoreContract.LayoutParameter(resultCountX, resultCountY);
        }
        return null;
    }

    /**
     * Always returns a list, empty when SCREENS is missing or not an array. Each screen field is
     * optional and becomes -1 when absent, so consumers must treat -1 as unknown; for example an
     * entry with only _id 3 gives newId 3 and -1 for the other four fields.
     */
    private static ArrayList<BackupRestoreContract.ScreenInfo> parseScreens(JsonObject layoutData) {
        ArrayList<BackupRestoreContract.ScreenInfo> screens = new ArrayList<>();
        JsonElement screenInfosElement = layoutData.get("SCREENS");
        if (screenInfosElement != null && screenInfosElement.isJsonArray()) {
            JsonArray screenInfosJsonArry = screenInfosElement.getAsJsonArray();
            int count = screenInfosJsonArry.size();
            for (int i = 0; i < count; i++) {
                JsonObject screenInfoJsonObj = screenInfosJsonArry.get(i).getAsJsonObject();
                JsonElement newIdElement = screenInfoJsonObj.get("_id");
                JsonElement oldIdElement = screenInfoJsonObj.get("screenId");
                JsonElement screenNumElement = screenInfoJsonObj.get("screenNum");

                JsonElement serialElement = screenInfoJsonObj.get("new_id");
                JsonElement screenRankElement = screenInfoJsonObj.get("screenRank");
                int screenRank = -1;
                int newId = (newIdElement != null) ? newIdElement.getAsInt() : -1;
                int oldId = (oldIdElement != null) ? oldIdElement.getAsInt() : -1;
                int screenNum = (screenNumElement != null) ? screenNumElement.getAsInt() : -1;
                int serialId = (serialElement != null) ? serialElement.getAsInt() : -1;
                if (screenRankElement != null) {
                    screenRank = screenRankElement.getAsInt();
                }
                screens.add(new BackupRestoreContract.ScreenInfo(newId, oldId, screenNum, serialId, screenRank));
            }
            LogUtils.d(TAG, "parseScreens -- screen count is " + screens.size());
        }
        return screens;
    }

    /**
     * Returns false only when the package is among the downloading apps, is not installed for the
     * current user, and the item belongs to a different user. A downloading app that passes this
     * check is marked with placeholder class name, icon path, install source and install state so
     * it can be shown while it downloads. Packages the download manager does not know pass
     * unchanged.
     */
    private boolean verifyDownloadState(String pkg,
            BackupRestoreContract.BackupItemInfo itemInfo) {
        // Check if it is downloading-preinstall apps
        OplusPackageInstallInfo installInfo =
                DownloadAppsManager.getInstance(mContext).getDownloadInfoByPkgName(pkg);
        if (installInfo != null) {
            UserHandle userHandle = Process.myUserHandle();
            //Check if current user has the app installed
            if (!PackageUtils.isPackageInstalled(mContext, pkg, userHandle)
                    && itemInfo.getUserId() != userHandle.getIdentifier()) {
                // Download app should not restore in other user's workspace
                if (DEBUG) {
                    LogUtils.d(TAG, "verifyDownloadState -- don't restore app which is not installed."
                            + " package: " + pkg + ", user: " + itemInfo.getUserId());
                }
                return false;
            }
            if (DEBUG) {
                LogUtils.d(TAG, "verifyDownloadState -- set the downloading app info for " + pkg);
            }
            itemInfo.setClassName("downloadAppClassName");
            itemInfo.setIconResource(installInfo.mIconPath);
            itemInfo.setInstallSource(installInfo.mInstallSource);
            itemInfo.setInstallState(installInfo.mState.value());
            // The fixed status overrides any restored value read earlier in parseItemList.
            itemInfo.setStatus(1073742852);
        }
        return true;
    }

    /**
     * Returns null before parseAppLayoutData runs and for modes that were missing, untagged or
     * skipped by the version check.
     */
    public BackupDataModel getBackupDataModel(LauncherMode mode) {
        return mBackupDataModelMaps.get(mode);
    }

    public void parseAppLayoutData() {
        // The app list is parsed first, but the per-mode layouts below do not depend on it.
        parseAppList(mAppLayoutData.getAsJsonArray("app_list"));
        for (LauncherMode mode : LauncherMode.values()) {
            String tag = mModeTags.get(mode);
            if (!TextUtils.isEmpty(tag)) {
                // getAsJsonObject returns null for a missing tag, which parseLayoutData turns into
                // a null model for that mode.
                JsonObject layoutData = mAppLayoutData.getAsJsonObject(tag);
                // Existing entries for a mode are replaced, so calling this again re-parses and
                // reapplies every setting.
                mBackupDataModelMaps.put(mode, parseLayoutData(layoutData));
            }
        }
        // The SHORTCUT_SETTINGS object is looked up but its result is not used.
        mAppLayoutData.getAsJsonObject("SHORTCUT_SETTINGS");
    }
}
