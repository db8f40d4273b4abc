/*
 * Builds a Gson JsonObject snapshot of a launcher layout backup from a BackupDataModel. generate
 * first writes the fixed header, the device layout parameters (cell counts plus values read from
 * system settings, shared preferences and several managers), the mode cell counts and the optional
 * drawer settings. It then walks the layout map: key 0 holds ScreenInfo entries written under
 * "SCREENS", and keys 1 to 6 hold BackupItemInfo lists written under the section name from
 * getItemName, with each entry's fields picked per key by generateJsonDataForItem. Keys with no
 * section name are skipped, and a null layout map makes the whole result null.
 */
package com.android.launcher.backup;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.backup.BackupRestoreContract.BackupItemInfo;
import com.android.launcher.backup.BackupRestoreContract.DeviceLayoutParameter;
import com.android.launcher.backup.BackupRestoreContract.DrawerModeSetting;
import com.android.launcher.backup.BackupRestoreContract.LayoutParameter;
import com.android.launcher.backup.BackupRestoreContract.ScreenInfo;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.memory.MemoryInfoManager;

import java.util.ArrayList;

import q.LogFormatter;

/**
 * Has only static members and no instance state, so nothing needs to be set up before calling
 * generate.
 */
public class JsonGenerator {
    private static final String TAG = "JsonGenerator";
    /**
     * Read once when the class loads; it gates only the per-key log inside the layout loop.
     */
    private static final boolean DEBUG = LogUtils.isLogOpen();
    /**
     * data, its device parameter and its mode parameter must be non-null because the writers
     * dereference them, while a null drawer setting only drops that section. Returns null when the
     * layout map is null, otherwise the filled object.
     */
    public static JsonObject generate(Context context, BackupDataModel data) {
        SparseArray layoutMap = data.getLayoutMap();
        DeviceLayoutParameter deviceParameter = data.getDeviceLayoutParameter();
        LayoutParameter modeParameter = data.getLayoutParameter();
        DrawerModeSetting drawerModeSetting = data.getDrawerModeSetting();
        JsonObject jObject = new JsonObject();
        // Gson's JsonObject keeps insertion order, so the header and parameter sections come
        // before the layout sections in the serialized text.
        writeLayoutHeadInfo(jObject);
        writeLayoutParamInfo(context, jObject, deviceParameter);
        writeModeLayoutParamInfo(jObject, modeParameter);
        writeDrawerModeSettingData(jObject, drawerModeSetting);
        // The parameter sections are already built by this point, including their settings reads
        // and logging, but a null map discards them and returns null.
        if (layoutMap == null) {
            LogUtils.d(TAG, "syncLayoutData -- mLayoutMap is null!");
            return null;
        }

        int layoutSize = layoutMap.size();
        // Keys are read with keyAt in ascending order, so every key in the map is visited even
        // when some keys are absent.
        for (int index = 0; index < layoutSize; ++index) {
            int mapKey = layoutMap.keyAt(index);
            // The raw SparseArray value is cast to ArrayList, so any other value type would throw
            // ClassCastException here.
            ArrayList<?> items = (ArrayList<?>) layoutMap.get(mapKey);
            if (items == null) continue;
            int listSize = items.size();
            if (DEBUG) {
                LogFormatter.log("syncLayoutData -- mapKey = ", mapKey, ", listSize = ", listSize, TAG);
            }
            // An empty list writes no section at all, so an empty category is absent from the
            // output rather than an empty array.
            if (listSize > 0) {
                // Key 0 is the screen list, whose entries are cast to ScreenInfo instead of
                // BackupItemInfo.
                if (mapKey == 0) {
                    JsonArray screensArray = new JsonArray();
                    for (int i = 0; i < listSize; ++i) {
                        JsonObject screenObject = generateJsonDataForScreen((ScreenInfo) items.get(i));
                        if (screenObject != null) {
                            screensArray.add(screenObject);
                        }
                    }
                    jObject.add("SCREENS", screensArray);
                } else {
                    String layoutName = getItemName(mapKey);
                    // getItemName returns null for any key outside 1 to 6, and that key's items
                    // are skipped without being serialized.
                    if (layoutName == null) continue;
                    JsonArray arrayData = new JsonArray();
                    for (int i = 0; i < listSize; ++i) {
                        JsonObject object = generateJsonDataForItem(mapKey, (BackupItemInfo) items.get(i));
                        if (object != null) {
                            arrayData.add(object);
                        }
                    }
                    jObject.add(layoutName, arrayData);
                }
            }
        }
        return jObject;
    }

    /**
     * Every entry gets the same common fields, including both the old screen id ("screenId") and
     * the current one ("screen"), and the status is stored as "restored". The part key then adds
     * type-specific fields. For example, part 4 adds intent, package, class, spans and the widget
     * id and provider, but no title or rank.
     */
    private static JsonObject generateJsonDataForItem(int part, BackupItemInfo itemInfo) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("_id", itemInfo.getId());
        jObject.addProperty("container", itemInfo.getContainer());
        jObject.addProperty("screenId", itemInfo.getOldScreenId());
        jObject.addProperty("screen", itemInfo.getScreenId());
        jObject.addProperty("cellX", itemInfo.getCellX());
        jObject.addProperty("cellY", itemInfo.getCellY());
        jObject.addProperty("user_id", itemInfo.getUserId());
        jObject.addProperty("profileId", itemInfo.getProfileId());
        jObject.addProperty("restored", itemInfo.getStatus());

        // The cases here must cover the same keys as getItemName. A key named there but missing
        // here would give null objects and an empty array for that section.
        switch (part) {
            case 1:
                jObject.addProperty("title", itemInfo.getTitle());
                jObject.addProperty("packageName", itemInfo.getPackageName());
                jObject.addProperty("className", itemInfo.getClassName());
                jObject.addProperty("rank", itemInfo.getRank());
                break;
            case 2:
                jObject.addProperty("intent", itemInfo.getIntent());
                jObject.addProperty("title", itemInfo.getTitle());
                jObject.addProperty("packageName", itemInfo.getPackageName());
                jObject.addProperty("rank", itemInfo.getRank());
                break;
            case 3:
                jObject.addProperty("title", itemInfo.getTitle());
                jObject.addProperty("spanX", itemInfo.getSpanX());
                jObject.addProperty("spanY", itemInfo.getSpanY());
                jObject.addProperty("recommendId", itemInfo.getRecommendId());
                break;
            case 4:
                jObject.addProperty("intent", itemInfo.getIntent());
                jObject.addProperty("packageName", itemInfo.getPackageName());
                jObject.addProperty("className", itemInfo.getClassName());
                jObject.addProperty("spanX", itemInfo.getSpanX());
                jObject.addProperty("spanY", itemInfo.getSpanY());
                jObject.addProperty("appWidgetId", itemInfo.getAppWidgetId());
                jObject.addProperty("appWidgetProvider", itemInfo.getAppWidgetProvider());
                break;
            case 5:
                jObject.addProperty("title", itemInfo.getTitle());
                jObject.addProperty("spanX", itemInfo.getSpanX());
                jObject.addProperty("spanY", itemInfo.getSpanY());
                jObject.addProperty("card_type", itemInfo.getCardType());
                jObject.addProperty("appWidgetId", itemInfo.getAppWidgetId());
                jObject.addProperty("appWidgetProvider", itemInfo.getAppWidgetProvider());
                break;
            case 6:
                jObject.addProperty("intent", itemInfo.getIntent());
                jObject.addProperty("title", itemInfo.getTitle());
                jObject.addProperty("packageName", itemInfo.getPackageName());
                jObject.addProperty("rank", itemInfo.getRank());
                jObject.addProperty("iconType", itemInfo.getIconType());
                // Icon package and resource are written only when the icon type is 0. For any
                // other icon type, those two keys are left out.
                if (itemInfo.getIconType() == 0) {
                    jObject.addProperty("iconPackage", itemInfo.getIconPackage());
                    jObject.addProperty("iconResource", itemInfo.getIconResource());
                }
                break;
            // Unknown parts return null, which generate drops instead of adding an empty object.
            default:
                return null;
        }
        return jObject;
    }

    /**
     * Pairs each screen's old id, screen id and number with its new id and new rank, so the
     * old-to-new screen mapping travels with the backup.
     */
    private static JsonObject generateJsonDataForScreen(ScreenInfo screen) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("_id", screen.mOldId);
        jObject.addProperty("screenId", screen.mOldScreenId);
        jObject.addProperty("screenNum", screen.mOldScreenNum);
        jObject.addProperty("new_id", screen.mNewId);
        jObject.addProperty("screenRank", screen.mNewScreenRank);
        return jObject;
    }

    /**
     * With a null setting, the "DRAWER_MODE_SETTING" key is absent rather than written with
     * defaults.
     */
    private static void writeDrawerModeSettingData(JsonObject jObject, DrawerModeSetting drawerModeSetting) {
        if (drawerModeSetting == null) {
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("show_indicate_app", drawerModeSetting.mShowIndicateApp);
        object.addProperty("add_app_to_workspace", drawerModeSetting.mAddAppToWorkSpace);
        jObject.add("DRAWER_MODE_SETTING", object);
    }

    private static void writeLayoutHeadInfo(JsonObject jObject) {
        // These header values are constants written into every backup, not read from the device.
        jObject.addProperty("dbVersion", 50);
        jObject.addProperty("minDowngradeVersion", 28);
        jObject.addProperty("isExpVersion", FeatureOption.isExp);
    }

    private static void writeLayoutParamInfo(Context context, JsonObject jObject, DeviceLayoutParameter deviceParameter) {
        JsonObject object = new JsonObject();
        // The counts written below are read back from these arrays after the helper call, not from
        // deviceParameter. osCellCounts starts as {0, 0}.
        int[] cellCounts = new int[]{deviceParameter.mCellXCount, deviceParameter.mCellYCount};
        int[] osCellCounts = new int[2];
        LayoutBackupHelper.checkCellCountCompatibility(cellCounts, osCellCounts);

        object.addProperty("cellCountX", cellCounts[0]);
        object.addProperty("cellCountY", cellCounts[1]);
        // Each OS8 key is written only for a positive entry. If the helper leaves {0, 0}, neither
        // cellCountX_OS8 nor cellCountY_OS8 appears.
        if (osCellCounts[0] > 0) {
            object.addProperty("cellCountX_OS8", osCellCounts[0]);
        }
        if (osCellCounts[1] > 0) {
            object.addProperty("cellCountY_OS8", osCellCounts[1]);
        }
        object.addProperty("isCompact", deviceParameter.mIsCompact);
        object.addProperty("icon_fallen_switch", deviceParameter.mIsIconFallenOn);
        // mCurrentMode must be non-null. Its getValue result is stored, not the mode object.
        object.addProperty("current_launcher_mode", deviceParameter.mCurrentMode.getValue());
        object.addProperty("launcher_layout_locked", Boolean.valueOf(LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(context)));

        /** Launcher Startup Animation*/
        String animSpeed = Settings.Secure.getString(context.getContentResolver(), "setting_app_startup_anim_speed");
        int slideType = LauncherSettingsUtils.getSlideDownType(context);
        LogUtils.d(TAG, "writeLayoutParamInfo: animSpeed: " + animSpeed + "slideType: " + slideType);
        // A null or empty animation speed setting is skipped, so the key is absent rather than
        // stored as an empty string.
        if (!TextUtils.isEmpty(animSpeed)) {
            object.addProperty("setting_app_startup_anim_speed", animSpeed);
        }
        // Only one of the two slide keys is written. With feature 131 supported and simple mode
        // on, slideType goes to "launcher_slide_down_type_simple"; in every other case it goes to
        // "launcher_slide_down_type".
        if (AppFeatureUtils.support131() && LauncherModeManager.getInstance().isInSimpleMode()) {
            object.addProperty("launcher_slide_down_type_simple", slideType);
        } else {
            object.addProperty("launcher_slide_down_type", slideType);
        }

        /** SPSM info*/
        String appList = SuperPowerSaveUtils.getSuperPowerSaveAppInfoListString(context);
        // Falls back to 3 when the preference has never been stored.
        int appCount = LauncherSharedPrefs.getInt(context, "super_power_save_launcher_app_count", 3);
        LogUtils.d(TAG, "writeLayoutParamInfo -- appList = " + appList);
        LogUtils.d(TAG, "writeLayoutParamInfo -- appCount = " + appCount);
        object.addProperty("super_power_save_launcher_app_list", appList);
        object.addProperty("super_power_save_launcher_app_count", appCount);

        /** Icon label font size*/
        int fontTextPos = 2;
        // The font size is kept as a string, with "2" (from fontTextPos) as the fallback when
        // unset. The simple-mode key below uses the same fallback.
        String fontSize = LauncherSharedPrefs.getString(context, "launcher_bubbletext_font_size", String.valueOf(fontTextPos));
        LogUtils.d(TAG, "writeLayoutParamInfo -- fontTextPos = " + fontSize);
        object.addProperty("launcher_bubbletext_font_size", fontSize);
        String fontSimpleTextPos = LauncherSharedPrefs.getString(context, "launcher_simple_mode_bubbletext_font_size_key", String.valueOf(fontTextPos));
        LogUtils.d(TAG, "writeLayoutParamInfo -- fontSimpleTextPos = " + fontSimpleTextPos);
        object.addProperty("launcher_simple_mode_bubbletext_font_size_key", fontSimpleTextPos);

        // Stores the recent-tasks memory display switch exactly as MemoryInfoManager reports it.
        int  recentTaskDisplayRamType =  MemoryInfoManager.getInstance(context).getMemoDisplaySwitch();
        LogUtils.d(TAG, "writeLayoutParamInfo: recentTaskDisplayRamType: " + recentTaskDisplayRamType);
        object.addProperty("display_memory_information_recent_task", recentTaskDisplayRamType);

        /** AppLock */
        object.addProperty("back_up_installed_default_apps", OplusLockManager.getInstance(context).getOldPhoneInstallAppsListString());
        // Both app lock values come from the same OplusLockManager instance lookup and are stored
        // as strings.
        object.addProperty("back_up_lock_apps", OplusLockManager.getInstance(context).getLockedAppsListString());
        // The whole parameter object is attached only after all its fields are set.
        jObject.add("LAYOUT_PARAMETERS", object);
    }

    /**
     * Runs the same cell count compatibility step as the device parameters, but stores only the
     * counts, under "MODE_PARAMETERS". modeParameter must be non-null.
     */
    private static void writeModeLayoutParamInfo(JsonObject jObject, LayoutParameter modeParameter) {
        JsonObject modeParamsJson = new JsonObject();
        int[] cellCounts = new int[]{modeParameter.mCellXCount, modeParameter.mCellYCount};
        int[] osCellCounts = new int[2];
        LayoutBackupHelper.checkCellCountCompatibility(cellCounts, osCellCounts);
        modeParamsJson.addProperty("cellCountX", cellCounts[0]);
        modeParamsJson.addProperty("cellCountY", cellCounts[1]);
        if (osCellCounts[0] > 0) {
            modeParamsJson.addProperty("cellCountX_OS8", osCellCounts[0]);
        }
        if (osCellCounts[1] > 0) {
            modeParamsJson.addProperty("cellCountY_OS8", osCellCounts[1]);
        }
        jObject.add("MODE_PARAMETERS", modeParamsJson);
    }

    /**
     * Maps a layout map key to its section name; for example, 4 gives "WIDGETS". Any other key
     * gives null, which makes generate skip that list.
     */
    private static String getItemName(int part) {
        String layoutName = null;
        switch (part) {
            case 1:
                layoutName = "APPLICATIONS";
                break;
            case 2:
                layoutName = "SHORTCUTS";
                break;
            case 3:
                layoutName = "FOLDERS";
                break;
            case 4:
                layoutName = "WIDGETS";
                break;
            case 5:
                layoutName = "CARD";
                break;
            case 6:
                layoutName = "URL_SHORTCUTS";
                break;
        }
        return layoutName;
    }
}
