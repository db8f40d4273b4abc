/*
 * Builds the launcher's cloud-backup JSON file. For each launcher mode present in the supplied
 * backup data, it turns a BackupDataModel into an object holding device settings, fixed header
 * versions, drawer settings, the mode's grid size and one array per item type. It then adds a list
 * of third-party apps and writes the whole object to a file whose Uri comes from CloudSyncFiles.
 * generatorAppLayoutToJson is the only public entry; each private generator adds its keys to a
 * JsonObject passed down to it. Mode objects are keyed by the tags filled in at construction, and
 * item arrays by the names getItemName returns for the same type codes generateOneItemInfo
 * switches on.
 */
package com.android.launcher.backup.cloudsync

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.ArrayMap
import android.util.SparseArray
import androidx.compose.ui.platform.CloudSyncFiles
import com.android.common.config.FeatureOption
import com.android.common.config.LogMessageBuilder
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.PackageUtils
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.backup.util.BackupRestoreUtils
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.powersave.SuperPowerSaveAppsManager
import com.android.launcher.powersave.SuperPowerSaveModelWriter
import com.android.launcher.powersave.utils.SuperPowerSaveUtils
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.settings.LauncherIconFallenFragment
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.settings.SlideDownTypeHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.LauncherAppState
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.logging.FileLog
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.heytap.cloud.sdk.base.CloudLog
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.applock.OplusLockBackupRestoreManager
import com.oplus.quickstep.locksetting.ui.RecentStyleLayoutPreference
import com.oplus.quickstep.memory.MemoryInfoManager
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger
import java.util.function.BiConsumer
import jsonwriter.LogBooleanHelper

/**
 * Keeps the Context that the generators use for preferences, system settings and package queries.
 * The mode-to-tag table is filled once at construction, so generatorAppLayoutToJson can look tags
 * up on every call.
 */
class CloudDataGenerator(mContext: Context) {
    private val mContext: Context = mContext
    /**
     * Maps each LauncherMode to the top-level key its JSON object is stored under. A mode missing
     * from this map is left out of the output even when backup data exists for it.
     */
    private val mModeTags: ArrayMap<LauncherMode, String> = ArrayMap()

    init {
        initModeTags()
    }

    /**
     * Returns the Uri of the written file, or null when the file cannot be opened, no activity
     * list is available or the write fails. Entries with a null model are skipped. A null
     * backupData map still produces a file holding only app_list and itemId. Example shape:
     * {"LAYOUT": {...}, "LAYOUT_DRAW": {...}, "app_list": [...], "itemId": 1}.
     */
    fun generatorAppLayoutToJson(
        backupData: ArrayMap<LauncherMode?, BackupDataModel?>?,
        basePath: String?
    ): Uri? {
        // The helper owns the writer for the target file. It must be opened before its jsonWriter
        // is used, and it is closed after the write attempt whether that attempt succeeded or not.
        val fileHelper = LogBooleanHelper(this.mContext)
        // The file location is built from basePath plus the fixed "backup" and "add" arguments. A
        // null Uri or a failed open sends control to the else branch, and no JSON is built.
        val appendJson =
            CloudSyncFiles.dataFileUri(
                basePath,
                "backup",
                "add",
                false
            )
        if (appendJson != null && fileHelper.open(appendJson)) {
            // The app list is generated before any mode data, so an empty or missing activity list
            // returns null before the layout data is touched.
            val appListJsonData = generateThirdPartAppListToJson()
            if (appListJsonData == null) {
                LogUtils.d("Backup", TAG, "generatorAppLayoutToJson failed, appListJsonData is null")
                return null
            } else {
                // Holds one generated object per mode, null results included, until tags are
                // applied in the loop below.
                val arrayMap = ArrayMap<LauncherMode?, JsonObject?>()
                if (backupData != null) {
                    for (key in backupData.keys) {
                        val model = backupData[key]
                        if (model != null) {
                            // The mode is stamped onto the model first because
                            // generateBackupDataModeToJson reads it back through getMode, both for
                            // logging and for generateModeLayoutParameter.
                            model.setMode(key)
                            // A model whose layout map is null yields null here. The null is
                            // stored but dropped by the tag loop's check.
                            arrayMap.put(key, generateBackupDataModeToJson(this.mContext, model))
                        }
                    }
                }
                val allAppsJsonObject = JsonObject()
                // Iterating the enum instead of the input map gives a fixed key order and never
                // looks up a null key the input map may hold.
                for (mode in LauncherMode.values()) {
                    val jsonObject = arrayMap[mode]
                    val tag: String? = this.mModeTags.get(mode)
                    // Both a generated object and a non-empty tag are required. For example, a
                    // mode that has backup data but no entry in mModeTags is skipped here without
                    // any log at this point.
                    if (jsonObject != null && !TextUtils.isEmpty(tag)) {
                        allAppsJsonObject.add(tag, jsonObject)
                    }
                }
                // app_list and a fixed itemId are added after the mode objects, so they come last
                // in insertion order.
                allAppsJsonObject.add("app_list", appListJsonData)
                allAppsJsonObject.addProperty("itemId", 1)

                //backup data into appList json file
                val mJsonWriter = fileHelper.jsonWriter
                // Becomes true only when both the value write and the flush complete. It stays
                // false when the writer is missing or either call throws.
                var written = false
                if (mJsonWriter == null) {
                    CloudLog.log(5, "JsonWriterHelper", "appendJsonObjectToFile mJsonWriter is null, uri = " + fileHelper.uri)
                } else {
                    try {
                        // The object is turned into a string with toString and passed as one
                        // value, so the whole backup is a single write. Any exception is caught
                        // and logged rather than propagated.
                        mJsonWriter.value(allAppsJsonObject.toString())
                        fileHelper.jsonWriter.flush()
                        written = true
                    } catch (e: Exception) {
                        CloudLog.log(
                            5,
                            "JsonWriterHelper",
                            "appendJsonObjectToFile e = " + e + ", uri = " + fileHelper.uri
                        )
                    }
                }
                // Closing runs on both the success and the failure path of the write, before the
                // result is decided.
                fileHelper.close()
                if (!written) {
                    LogUtils.d("Backup", TAG, "generatorAppLayoutToJson failed, data not written")
                    return null
                }
                LogUtils.d("Backup", TAG, "generatorAppLayoutToJson success")
                // The URI is returned only when the whole object was written and flushed.
                return appendJson
            }
        } else {
            LogUtils.d(
                "Backup",
                TAG,
                "generatorAppLayoutToJson failed, can't open addDataUri: " + appendJson
            )
            return null
        }
    }

    /**
     * Collects the title and package name of each launchable activity of the current user whose
     * application passes PackageUtils.isThirdPartApp. Returns null only when the activity list is
     * null or empty. When activities exist but none are third-party, an empty array is returned
     * and the backup continues. An app with several launcher activities adds one entry per
     * activity, so package names can repeat.
     */
    private fun generateThirdPartAppListToJson(): JsonArray? {
        val appList: MutableList<LauncherActivityInfo?>? =
            OplusLauncherAppsCompat.getInstance(this.mContext).getActivityList(
                null as String?,
                Process.myUserHandle()
            )
        if (appList != null && !appList.isEmpty()) {
            val itemJsonArray = JsonArray()
            for (i in appList.indices) {
                val info = appList[i]
                val appInfo = info!!.getApplicationInfo()
                if (PackageUtils.isThirdPartApp(appInfo)) {
                    val appDataObject = JsonObject()
                    // getLabel yields a CharSequence, hence toString before storing it as a JSON
                    // string.
                    appDataObject.addProperty("app_title", info.getLabel().toString())
                    appDataObject.addProperty(
                        "app_packageName",
                        info.getComponentName().getPackageName()
                    )
                    itemJsonArray.add(appDataObject)
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateThirdPartAppListToJson -- app list size = " + itemJsonArray.size()
                )
            }
            return itemJsonArray
        } else {
            LogUtils.d("Backup", TAG, "generateThirdPartAppListToJson -- no app data!")
            return null
        }
    }

    /**
     * Builds one mode's object in a fixed order: LAYOUT_PARAMETERS, header versions,
     * DRAWER_MODE_SETTING, MODE_PARAMETERS, then the item arrays. A null layout map discards the
     * whole mode with null even when its parameters are present. Null drawer or mode parameters
     * only drop their own section.
     */
    private fun generateBackupDataModeToJson(
        context: Context,
        backupData: BackupDataModel
    ): JsonObject? {
        val layoutParameter = backupData.getDeviceLayoutParameter()
        val drawerModeSetting = backupData.getDrawerModeSetting()
        val modeLayoutParameter = backupData.getModeLayoutParameter()
        val layoutMap: SparseArray<ArrayList<*>>? = backupData.getLayoutMap()
        if (layoutMap == null) {
            LogUtils.d("Backup", TAG, "generateBackupDataModeToJson failed, layoutMap is null!")
            return null
        } else {
            FileLog.d(TAG, "\ngenerateBackupDataModeToJson -- mode:" + backupData.getMode())
            val modeJsonObject = JsonObject()
            generateDeviceLayoutParameter(context, modeJsonObject, layoutParameter)
            generateHeaderLayoutInfo(modeJsonObject)
            generateDrawerModeSetting(modeJsonObject, drawerModeSetting)
            generateModeLayoutParameter(modeJsonObject, modeLayoutParameter, backupData.getMode())
            generateModeLayoutMap(modeJsonObject, layoutMap)
            return modeJsonObject
        }
    }

    /**
     * Registers tags for three modes. If LauncherMode has a different number of values, only a
     * warning is logged, and any untagged mode is later left out of the backup.
     */
    private fun initModeTags() {
        this.mModeTags.put(LauncherMode.Standard, "LAYOUT")
        this.mModeTags.put(LauncherMode.Drawer, "LAYOUT_DRAW")
        this.mModeTags.put(LauncherMode.Simple, "LAYOUT_SIMPLE")
        if (this.mModeTags.size != LauncherMode.values().size) {
            LogUtils.w("Backup", TAG, "tags size is not same as mode values length")
        }
    }

    /**
     * Writes key 0 as the SCREENS array and every other key as an array named by getItemName. Keys
     * are read with get(key) from 0 up to size()-1, so the map must hold contiguous keys starting
     * at 0. For example, a map with keys 0, 1 and 4 has size 3, and key 4 is never read.
     */
    private fun generateModeLayoutMap(
        modeJsonObject: JsonObject,
        layoutMap: SparseArray<ArrayList<*>>
    ) {
        // keys are item types counted up from 0 (the screens) to the map size
        for (mapKey in 0..<layoutMap.size()) {
            val list = layoutMap.get(mapKey)
            // A null or empty list adds no key at all rather than an empty array.
            if (list != null && !list.isEmpty()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateModeLayoutMap -- mapKey = " + mapKey + ", listSize = " + list.size
                    )
                }

                // The key-0 list is cast element by element to ScreenInfo; every other list is
                // cast to BackupItemInfo.
                if (mapKey == 0) {
                    val layoutArray = JsonArray()
                    for (i in list.indices) {
                        val screenJsonObject =
                            generateOneScreenInfo((list[i] as BackupRestoreContract.ScreenInfo?)!!)
                        layoutArray.add(screenJsonObject)
                    }
                    modeJsonObject.add("SCREENS", layoutArray)
                } else {
                    val itemName = this.getItemName(mapKey)
                    // A key with no name, meaning anything outside 1 to 8, is skipped together
                    // with its whole list.
                    if (itemName != null) {
                        val layoutArray = JsonArray()
                        for (item in list.indices) {
                            val itemJsonObject =
                                generateOneItemInfo(
                                    mapKey,
                                    list[item] as BackupRestoreContract.BackupItemInfo?
                                )
                            // generateOneItemInfo returns null only for a type it has no branch
                            // for. getItemName has already limited keys to the same 1 to 8 range,
                            // so this check only guards.
                            if (itemJsonObject != null) {
                                layoutArray.add(itemJsonObject)
                            }
                        }
                        modeJsonObject.add(itemName, layoutArray)
                    }
                }
            }
        }
    }

    /**
     * Writes fixed version numbers and whether the build is an export build (FeatureOption.isExp)
     * into every mode object, so each mode section carries its own copy.
     */
    private fun generateHeaderLayoutInfo(modeJsonObject: JsonObject) {
        modeJsonObject.addProperty("dbVersion", 86)
        modeJsonObject.addProperty("minDowngradeVersion", 28)
        modeJsonObject.addProperty("isExpVersion", FeatureOption.isExp)
        if (LogUtils.isLoggableDebug()) {
            LogMessageBuilder.log(
                StringBuilder("generateHeaderLayoutInfo: dbVersion = 86, minDowngradeVersion = 28, isExpVersion = "),
                FeatureOption.isExp, "Backup", TAG
            )
        }
    }

    /**
     * Fills LAYOUT_PARAMETERS with the grid size and a series of global settings read at call
     * time, then logs the computed target grid. It runs once per mode, so these global settings
     * are duplicated into every mode object. Optional keys are added only when the matching
     * feature flag or support check passes, so the set of keys differs between devices.
     */
    private fun generateDeviceLayoutParameter(
        context: Context,
        modeJsonObject: JsonObject,
        layoutParameter: BackupRestoreContract.DeviceLayoutParameter
    ) {
        val parameterJsonObject = JsonObject()
        //------1. generate cell count ------
        val cellCountX = layoutParameter.mCellXCount
        val cellCountY = layoutParameter.mCellYCount
        val cellCountLevelSmart = intArrayOf(0, 0)
        // The raw cell counts go through a compatibility conversion that returns a pair. The first
        // array is written as cellCountX/Y; the second holds extra counts that are written only
        // when positive.
        val oldCellCount = BackupRestoreUtils.generateCellCountCompatOld(
            intArrayOf(
                cellCountX,
                cellCountY
            ), cellCountLevelSmart
        )
        val cellCounts = oldCellCount.first as IntArray?
        val cellCountLevelSmarts = oldCellCount.second as IntArray?
        parameterJsonObject.addProperty("cellCountX", cellCounts!![0])
        parameterJsonObject.addProperty("cellCountY", cellCounts!![1])
        // For example, a second array of {0, 0} adds neither _OS8 key, while {5, 0} adds only
        // cellCountX_OS8 = 5.
        if (cellCountLevelSmarts!![0] > 0) {
            parameterJsonObject.addProperty("cellCountX_OS8", cellCountLevelSmarts!![0])
        }
        if (cellCountLevelSmarts[1] > 0) {
            parameterJsonObject.addProperty("cellCountY_OS8", cellCountLevelSmarts[1])
        }
        //------2. save compact layout & current mode ------
        parameterJsonObject.addProperty("isCompact", layoutParameter.mIsCompact)

        // The mode is written as its integer value. A null mCurrentMode throws here, and the
        // exception leaves generatorAppLayoutToJson uncaught.
        parameterJsonObject.addProperty("current_launcher_mode", layoutParameter.mCurrentMode!!.getValue())
        //------3. add other modify setting sp data ------
        parameterJsonObject.addProperty(
            "icon_fallen_switch", LauncherSharedPrefs.getLauncherPrefs(context)
                .getBoolean(
                    "sp_key_icon_fallen_switch",
                    LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE
                )
        )
        // Taskbar-related switches are read from TaskbarSettingsConfig and written only when the
        // device's feature flags enable them. Otherwise the keys are absent rather than false.
        if (FeatureOption.sIsSupportDockerExpandDevice) {
            val areaExpandState =
                if (TaskbarSettingsConfig.get(context).isTaskbarExpandAreaSettingEnable()) true else false
            parameterJsonObject.addProperty("dock_expand_switch", areaExpandState)
        }

        if (FeatureOption.sIsSupportTaskBar) {
            val taskbarShowState =
                if (TaskbarSettingsConfig.get(context).isTaskbarSettingEnable()) true else false
            parameterJsonObject.addProperty("show_taskbar_switch", taskbarShowState)

            val breenoBtnSwitch =
                if (TaskbarSettingsConfig.get(context).isTaskbarBreenoSettingEnable()) true else false
            parameterJsonObject.addProperty("show_breeno_switch", breenoBtnSwitch)

            val allAppsBtnSwitch =
                if (TaskbarSettingsConfig.get(context).isTaskbarAllAppsSettingEnable()) true else false
            parameterJsonObject.addProperty("show_allApps_switch", allAppsBtnSwitch)

            val globalSearchBtnSwitch =
                if (TaskbarSettingsConfig.get(context).isTaskbarGlobalSearchSettingEnable()) true else false
            parameterJsonObject.addProperty(
                "show_globalSearch_switch",
                globalSearchBtnSwitch
            )
            val fileManagerBtnSwitch =
                if (TaskbarSettingsConfig.get(context).isTaskbarFileManagerSettingEnable()) true else false
            parameterJsonObject.addProperty(
                "show_fileManager_switch",
                fileManagerBtnSwitch
            )
        }

        val browserNewsSwitch =
            Settings.Secure.getInt(context.getContentResolver(), "disable_browser_news", 1) == 1
        if (!browserNewsSwitch) {
            LogUtils.i("SupportBrowserNewsHelper", "getBrowserNewsSwitch, switch not open")
        }
        parameterJsonObject.addProperty("show_browserNews_switch", browserNewsSwitch)

        // Layout lock and double-click lock are written on every device, whatever their value.
        val isLauncherLayoutLocked = LauncherSettingsUtils.isLauncherLayoutLocked(context)
        val isDoubleClickLock = LauncherSettingsUtils.isDoubleClickLock(context)
        parameterJsonObject.addProperty("launcher_layout_locked", isLauncherLayoutLocked)
        parameterJsonObject.addProperty("double_click_lock", isDoubleClickLock)

        // Only the first supported indicator option is written: the entry-type menu wins over the
        // Breeno switch, which wins over the search switch. When none is supported, no key is
        // added.
        if (IndicatorEntry.isSupportIndicatorEntryMenu()) {
            parameterJsonObject.addProperty(
                "key_indicator_entry_type", IndicatorEntry.getIndicatorEntryType(
                    context
                )
            )
        } else if (IndicatorEntry.isSupportBreenoSwitch()) {
            parameterJsonObject.addProperty(
                "is_breeno_entry_enable", IndicatorEntry.isBreenoSwitchEnable(
                    context
                )
            )
        } else if (IndicatorEntry.isSupportSearchSwitch()) {
            parameterJsonObject.addProperty(
                "is_search_entry_enable", IndicatorEntry.isSearchSwitchEnable(
                    context
                )
            )
        }

        val animSpeed =
            Settings.Secure.getString(context.getContentResolver(), "setting_app_startup_anim_speed")
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG, "generateDeviceLayoutParameter: animSpeed = " +
                        animSpeed
            )
        }
        if (!TextUtils.isEmpty(animSpeed)) {
            parameterJsonObject.addProperty("setting_app_startup_anim_speed", animSpeed)
        }

        val slideType = SlideDownTypeHelper.getSlideDownTypeWithCheck(context)
        // Only the key for the current mode is written: simple mode uses its own key, so the two
        // modes' values never share one key.
        val slideTypeKey = if (LauncherModeManager.getInstance().isInSimpleMode())
            "launcher_slide_down_type_simple"
        else
            "launcher_slide_down_type"

        // export builds other than RLM and Vodafone always back up slide-down type 5
        var autoRlmSlideDownType = slideType
        // The override applies only to the standard key, on export builds that are neither RLM
        // devices nor on the Vodafone channel. Example: slideType 3 in standard mode on such a
        // build is written as 5. The same 3 in simple mode, or on a non-export build, is written
        // unchanged.
        if (slideTypeKey.equals("launcher_slide_down_type") &&
            FeatureOption.isExp && !FeatureOption.isRLMDevice && !BranchManager.isVodafoneChannel
            && slideType != 5
        ) {
            autoRlmSlideDownType = 5
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG, "generateDeviceLayoutParameter: slideType = " +
                        autoRlmSlideDownType
            )
        }
        parameterJsonObject.addProperty(slideTypeKey, autoRlmSlideDownType)

        // A missing preference defaults to "2". The value is skipped when empty or equal to the
        // literal string "null", so a stored "null" never reaches the backup.
        val fontSize = LauncherSharedPrefs.getString(
            context,
            "launcher_bubbletext_font_size",
            "2"
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG, "generateDeviceLayoutParameter: fontSize = " +
                        fontSize
            )
        }
        if (!TextUtils.isEmpty(fontSize) && "null" != fontSize) {
            parameterJsonObject.addProperty("launcher_bubbletext_font_size", fontSize)
        }

        // Same default and filtering as the standard font size, under the simple-mode preference
        // key.
        val fontSimpleSize = LauncherSharedPrefs.getString(
            context,
            "launcher_simple_mode_bubbletext_font_size_key",
            "2"
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG, "generateDeviceLayoutParameter: fontSimpleTextSize = " +
                        fontSimpleSize
            )
        }
        if (!TextUtils.isEmpty(fontSimpleSize) && "null" != fontSimpleSize) {
            parameterJsonObject.addProperty(
                "launcher_simple_mode_bubbletext_font_size_key",
                fontSimpleSize
            )
        }

        var superPowerSaveAppList = SuperPowerSaveUtils.getSuperPowerSaveAppInfoListString(context)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG,
                "generateDeviceLayoutParameter: superPowerSaveAppList = " +
                        superPowerSaveAppList
            )
            try {
                // When the saved list is empty, "null" or "[]" and SuperPowerSaveModelWriter
                // reports first entry, default apps are loaded and saved, and the string is read
                // again. A failure is logged, and the string read earlier is kept.
                if ((superPowerSaveAppList.isEmpty() || superPowerSaveAppList.equals("null") || superPowerSaveAppList.equals(
                        "[]"
                    )) && SuperPowerSaveModelWriter.isFirstEnterSuperPowerMode(context)
                ) {
                    val appInfoMap =
                        SuperPowerSaveUtils.loadAppActivityInfo(LauncherAppState.getInstance(context))
                    SuperPowerSaveAppsManager.updateDefaultApps(context, appInfoMap)
                    superPowerSaveAppList =
                        SuperPowerSaveUtils.getSuperPowerSaveAppInfoListString(context)
                    LogUtils.d(
                        "Backup", TAG,
                        "generateDeviceLayoutParameter: after update superPowerSaveAppList = " +
                                superPowerSaveAppList
                    )
                }
            } catch (e: Exception) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: superPowerSaveAppList e = " + e.message
                )
            }
        }

        // The list string is written whatever its content, including an empty string or "[]".
        parameterJsonObject.addProperty(
            "super_power_save_launcher_app_list",
            superPowerSaveAppList
        )
        // The count defaults to 3 when the preference was never set.
        val superPowerSaveAppCount = LauncherSharedPrefs.getInt(
            context,
            "super_power_save_launcher_app_count",
            3
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup",
                TAG,
                "generateDeviceLayoutParameter: superPowerSaveAppCount = " + superPowerSaveAppCount
            )
        }
        parameterJsonObject.addProperty(
            "super_power_save_launcher_app_count",
            superPowerSaveAppCount
        )

        // The recent-tasks style, memory display and phone-manager entrance values are written as
        // their managers return them, without filtering.
        val recentStyleLayoutType = RecentStyleLayoutPreference.getCurrentRecentStyle(context)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG,
                "generateDeviceLayoutParameter: recentStyleLayoutType = " +
                        recentStyleLayoutType
            )
        }
        parameterJsonObject.addProperty("key_recent_style_select", recentStyleLayoutType)

        val recentTaskDisplayRamType = MemoryInfoManager.getInstance(context).getMemoDisplaySwitch()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG,
                "generateDeviceLayoutParameter: recentTaskDisplayRamType = " +
                        recentTaskDisplayRamType
            )
        }
        parameterJsonObject.addProperty(
            "display_memory_information_recent_task",
            recentTaskDisplayRamType
        )

        val recentTaskDisplayPhoneManagerType =
            PhoneManagerEntranceManger.getInstance(context).getPhoneManagerSwitch()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG,
                "generateDeviceLayoutParameter: recentTaskDisplayPhoneManagerType = " +
                        recentTaskDisplayPhoneManagerType
            )
        }
        parameterJsonObject.addProperty(
            "display_phone_manager_entrance",
            recentTaskDisplayPhoneManagerType
        )

        // Both app-lock values come from OplusLockBackupRestoreManager and are added as single
        // properties exactly as returned.
        val installedDefaultApps =
            OplusLockBackupRestoreManager.instance.installedAppsOfJSON
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG,
                "generateDeviceLayoutParameter: installedDefaultApps = " + installedDefaultApps
            )
        }
        parameterJsonObject.addProperty("back_up_installed_default_apps", installedDefaultApps)


        val lockAppsList = OplusLockBackupRestoreManager.instance.lockAppsOfJSON
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "generateDeviceLayoutParameter: lockAppsList = " + lockAppsList)
        }
        parameterJsonObject.addProperty("back_up_lock_apps", lockAppsList)

        // The widget-optimization, wordless-desktop and two-finger clear-dot flags are written as
        // booleans on every device. WordlessDesktopHelper.isOpened is read as a property, without
        // the context.
        val widgetOptimizeSwitchEnable =
            LauncherSettingsUtils.isOptimizeWidget(context)
        if (LogUtils.isLoggableDebug()) {
            LogControllerWriter.log(
                "generateDeviceLayoutParameter: widgetOptimizeSwitchEnable = ",
                "Backup",
                TAG,
                widgetOptimizeSwitchEnable
            )
        }
        parameterJsonObject.addProperty("TAG_OPTIMIZE_WIDGET_SWITCH", widgetOptimizeSwitchEnable)

        val isNewSwitchOpened = WordlessDesktopHelper.isOpened
        if (LogUtils.isLoggableDebug()) {
            LogControllerWriter.log(
                "generateDeviceLayoutParameter: isNewSwitchOpened = ",
                "Backup",
                TAG,
                isNewSwitchOpened
            )
        }
        parameterJsonObject.addProperty("enable_no_app_title", isNewSwitchOpened)

        val isFingerClearDot = LauncherSettingsUtils.isFingerClearDot(context)
        if (LogUtils.isLoggableDebug()) {
            LogControllerWriter.log(
                "generateDeviceLayoutParameter: isFingerClearDot = ",
                "Backup",
                TAG,
                isFingerClearDot
            )
        }
        parameterJsonObject.addProperty("two_finger_clear_dot", isFingerClearDot)
        //3.4 用户设置添加到桌面的应用, 需要备份
        val canAddIconSet =
            LauncherSharedPrefs.getStringSet(context, "user_add_icon_to_launcher_app_list")
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup",
                TAG,
                "generateDeviceLayoutParameter: USER_ADD_ICON_TO_LAUNCHER_APP_LIST,canAddIconSet = $canAddIconSet"
            )
        }
        // The set is written only when non-empty, joined into one comma-separated string. For
        // example, {"a", "b"} becomes "a,b" in the set's iteration order.
        if (!canAddIconSet.isEmpty()) {
            parameterJsonObject.addProperty(
                "launcher_add_icon_to_launcher_list",
                (canAddIconSet as MutableSet<String>).joinToString(",")
            )
        }

        //3.5 平板排布方式选择
        try {
            // An exception from the rotation helper drops only this key. The keys added earlier
            // stay, and the method carries on.
            val isUseOldArrangeType =
                ScreenRotationHelper.getInstance().isUseOldArrangeType()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: isUseOldArrangeType = $isUseOldArrangeType"
                )
            }
            parameterJsonObject.addProperty("is_pad_use_vacancy_arrange_type", isUseOldArrangeType)
        } catch (e: Exception) {
            LogUtils.d(
                "Backup",
                TAG,
                "generateDeviceLayoutParameter: isUseOldArrangeType e = $e"
            )
        }

        modeJsonObject.add("LAYOUT_PARAMETERS", parameterJsonObject)
        // Combines the written grid with the two extra counts into the target grid that the log
        // line below reports.
        val backupLayoutParameter =
            BackupRestoreUtils.getCellCountForNew(
                cellCounts[0],
                cellCounts[1],
                cellCountLevelSmarts[0],
                cellCountLevelSmarts[1]
            )
        val targetCellCountX: Int = backupLayoutParameter[0]
        val targetCellCountY: Int = backupLayoutParameter[1]
        val newIsCompactLayout: Boolean = layoutParameter.mIsCompact
        val newMode: Int = layoutParameter.mCurrentMode.getValue()
        FileLog.d(
            TAG,
            "generateDeviceLayoutParameter -- targetCellCountX = " + targetCellCountX + ", targetCellCountY = " + targetCellCountY + ", newIsCompactLayout = " + newIsCompactLayout + ", newMode = " + newMode
        )
    }

    /**
     * Writes MODE_PARAMETERS from the mode's own grid size, using the same compatibility
     * conversion and positive-only _OS8 rule as generateDeviceLayoutParameter. A null parameter
     * object leaves the key out, and the rest of the mode object is still built.
     */
    private fun generateModeLayoutParameter(
        modeJsonObject: JsonObject,
        layoutParameter: BackupRestoreContract.ModeLayoutParameter?,
        mode: LauncherMode?
    ) {
        if (layoutParameter == null) {
            LogUtils.d(
                "Backup",
                TAG,
                "generateModeLayoutParameter failed: layoutParameter = null"
            )
            return
        } else {
            val parameterJsonObject = JsonObject()
            val cellCountX = layoutParameter.mCellXCount
            val cellCountY = layoutParameter.mCellYCount
            val cellCountLevelSmart = intArrayOf(
                0,
                0
            )
            val oldCellCount = BackupRestoreUtils.generateCellCountCompatOld(
                intArrayOf(
                    cellCountX,
                    cellCountY
                ), cellCountLevelSmart
            )
            val cellCounts = oldCellCount.first as IntArray?
            val cellCountLevelSmarts = oldCellCount.second as IntArray?
            parameterJsonObject.addProperty("cellCountX", cellCounts!![0])
            parameterJsonObject.addProperty("cellCountY", cellCounts!![1])
            if (cellCountLevelSmarts!![0] > 0) {
                parameterJsonObject.addProperty(
                    "cellCountX_OS8",
                    cellCountLevelSmarts!![0]
                )
            }
            if (cellCountLevelSmarts!![1] > 0) {
                parameterJsonObject.addProperty(
                    "cellCountY_OS8",
                    cellCountLevelSmarts!![1]
                )
            }

            modeJsonObject.add("MODE_PARAMETERS", parameterJsonObject)
            // The converted counts are recombined into a target grid, which is logged together
            // with the mode.
            val backupLayoutParameter = BackupRestoreUtils.getCellCountForNew(
                cellCounts!![0],
                cellCounts!![1],
                cellCountLevelSmarts!![0],
                cellCountLevelSmarts!![1]
            )
            FileLog.d(
                TAG,
                "generateModeLayoutParameter " + mode + "-- targetCellCount = " + backupLayoutParameter.contentToString()
            )
        }
    }

    /**
     * Writes DRAWER_MODE_SETTING with the drawer flags, column count and default page view, plus
     * nested category objects. A null setting omits the section entirely, and the caller still
     * completes the mode.
     */
    private fun generateDrawerModeSetting(
        modeJsonObject: JsonObject,
        drawerModeSetting: BackupRestoreContract.DrawerModeSetting?
    ) {
        if (drawerModeSetting == null) {
            LogUtils.d("Backup", TAG, "generateDrawerModeSetting failed: drawerModeSetting = null")
        } else {
            val settingJsonObject = JsonObject()
            settingJsonObject.addProperty("show_indicate_app", drawerModeSetting.mShowIndicateApp)
            settingJsonObject.addProperty("show_app_name", drawerModeSetting.mShowAppName)
            settingJsonObject.addProperty("add_app_to_workspace", drawerModeSetting.mAddAppToWorkSpace)
            settingJsonObject.addProperty(
                "drawer_layout_columns", drawerModeSetting.mDrawerLayoutColumns
            )
            settingJsonObject.addProperty(
                "drawer_default_page_view", drawerModeSetting.mDefaultDrawerPageView
            )
            // Category order is stored as a name-to-priority object, for example {"a": 2}. A null
            // or empty map omits CATEGORY_ORDER instead of writing an empty object.
            val categoryOrderNameToPriorityMap = drawerModeSetting.mCategoryOrder
            if (categoryOrderNameToPriorityMap != null && !categoryOrderNameToPriorityMap.isEmpty()) {
                val categoryOrderJsonObject = JsonObject()
                categoryOrderNameToPriorityMap.forEach(BiConsumer { categoryName: String?, categoryPriority: Int? ->
                    categoryOrderJsonObject.addProperty(
                        categoryName, categoryPriority
                    )
                })
                settingJsonObject.add("CATEGORY_ORDER", categoryOrderJsonObject)
            }
            // Each package maps to one category name. The same null-or-empty rule decides whether
            // APP_CATEGORY_MAP is added.
            val appCategoryMap = drawerModeSetting.mAppCategoryMap
            if (appCategoryMap != null && !appCategoryMap.isEmpty()) {
                val appCategoryJsonObject = JsonObject()
                appCategoryMap.forEach(BiConsumer { pkg: String?, cate: String? ->
                    appCategoryJsonObject.addProperty(
                        pkg,
                        cate
                    )
                })
                settingJsonObject.add("APP_CATEGORY_MAP", appCategoryJsonObject)
            }

            modeJsonObject.add("DRAWER_MODE_SETTING", settingJsonObject)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG, "generateDrawerModeSetting: isAddToWorkSpace = " + drawerModeSetting.mAddAppToWorkSpace + ", isShowIndicateApp = " + drawerModeSetting.mShowIndicateApp + ", drawLayoutColumns = " + drawerModeSetting.mDrawerLayoutColumns + ", defaultDrawerPageVIew = " + drawerModeSetting.mDefaultDrawerPageView + ", isShowAppName = " + drawerModeSetting.mShowAppName + ", categoryOrder = " + drawerModeSetting.mCategoryOrder
                )
            }
        }
    }

    /**
     * Puts a screen's old id, screen id and screen number side by side with its new id and rank.
     */
    private fun generateOneScreenInfo(screenInfo: BackupRestoreContract.ScreenInfo): JsonObject {
        val screenJsonObject = JsonObject()
        screenJsonObject.addProperty("_id", screenInfo.mOldId)
        screenJsonObject.addProperty("screenId", screenInfo.mOldScreenId)
        screenJsonObject.addProperty("screenNum", screenInfo.mOldScreenNum)
        screenJsonObject.addProperty("new_id", screenInfo.mNewId)
        screenJsonObject.addProperty("screenRank", screenInfo.mNewScreenRank)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup",
                TAG,
                "generateOneScreenInfo -- screenInfo is " + screenInfo
            )
        }
        return screenJsonObject
    }

    /**
     * Builds one item: common fields first (old container, screen and cell from the suffixed
     * getters; new container, screen, cell and rank; user, profile and status), then type-specific
     * fields chosen by itemType. A failure inside a type branch is caught and logged, and the
     * object is still returned with whatever fields were added before the throw. Returns null only
     * for a type without a branch.
     */
    private fun generateOneItemInfo(itemType: Int, itemInfo: BackupRestoreContract.BackupItemInfo?): JsonObject? {
        val itemJsonObject = JsonObject()
        // Span written in place of the real one when a type's rule rejects the real span.
        val spanDefault = 1

        itemJsonObject.addProperty("_id", itemInfo!!.getId())
        itemJsonObject.addProperty("container", itemInfo.getOldContainer14())
        itemJsonObject.addProperty("screenId", itemInfo.getOldScreenId6())
        itemJsonObject.addProperty("screen", itemInfo.getOldScreenId14())
        itemJsonObject.addProperty("cellX", itemInfo.getOldCellX14())
        itemJsonObject.addProperty("cellY", itemInfo.getOldCellY14())


        itemJsonObject.addProperty("new_container", itemInfo.getContainer())
        itemJsonObject.addProperty("new_screen", itemInfo.getScreenId())
        itemJsonObject.addProperty("new_cellX", itemInfo.getCellX())
        itemJsonObject.addProperty("new_cellY", itemInfo.getCellY())

        itemJsonObject.addProperty("new_rank", itemInfo.getRank())
        // Virtual cell coordinates are written only when non-negative; a negative value leaves its
        // key out.
        if (itemInfo.getVCellX() >= 0) {
            itemJsonObject.addProperty("vCellX", itemInfo.getVCellX())
        }
        if ((itemInfo.getVCellY() >= 0)) {
            itemJsonObject.addProperty("vCellY", itemInfo.getVCellY())
        }
        // User, profile and status are common to every type; status is stored under the key
        // restored.
        itemJsonObject.addProperty("user_id", itemInfo.getUserId())
        itemJsonObject.addProperty("profileId", itemInfo.getProfileId())
        itemJsonObject.addProperty("restored", itemInfo.getStatus())

        when (itemType) {
            1 -> {
                try {
                    itemJsonObject.addProperty("title", itemInfo.getTitle())
                    itemJsonObject.addProperty("packageName", itemInfo.getPackageName())
                    itemJsonObject.addProperty("className", itemInfo.getClassName())
                    itemJsonObject.addProperty("rank", itemInfo.getOldRank14())
                    itemJsonObject.addProperty("curSpanX", itemInfo.getSpanX())
                    itemJsonObject.addProperty("curSpanY", itemInfo.getSpanY())
                    // For applications, the real span goes to curSpanX/Y, while spanX/Y are forced
                    // to 1 when either side exceeds 1. For example, a 2x1 icon is written with
                    // curSpan 2x1 and span 1x1, while a 1x1 icon keeps 1x1 in both.
                    val largeSpan =
                        itemInfo.getSpanX() > 1 || itemInfo.getSpanY() > 1
                    itemJsonObject.addProperty("spanX", if (largeSpan) spanDefault else itemInfo.getSpanX())
                    itemJsonObject.addProperty("spanY", if (largeSpan) spanDefault else itemInfo.getSpanY())
                    itemJsonObject.addProperty("options", itemInfo.getOptions())

                    if (LogUtils.isLoggableDebug()){
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateOneItemInfo -- itemType: application, itemInfo is $itemInfo"
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateOneItemInfo -- itemType: application, itemInfo is $itemInfo, e: $e"
                    )
                }

            }

            // Stacks keep their real span in spanX/Y with no normalization and no curSpan keys.
            7 -> {
                try {
                    itemJsonObject.addProperty("title", itemInfo.getTitle())
                    itemJsonObject.addProperty("spanX", itemInfo.getSpanX())
                    itemJsonObject.addProperty("spanY", itemInfo.getSpanY())
                    itemJsonObject.addProperty("options", itemInfo.getOptions())
                    if (LogUtils.isLoggableDebug()){
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateOneItemInfo -- itemType: stack, itemInfo is $itemInfo"
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateOneItemInfo -- itemType: stack, itemInfo is $itemInfo, e: $e"
                    )
                }

            }

            3 -> {
                try {
                    itemJsonObject.addProperty("title", itemInfo.getTitle())
                    itemJsonObject.addProperty("curSpanX", itemInfo.getSpanX())
                    itemJsonObject.addProperty("curSpanY", itemInfo.getSpanY())
                    // Folders keep a square span but fall back to 1x1 for a non-square one. For
                    // example, 2x2 is written as span 2x2 and 2x1 as span 1x1, with the real size
                    // in curSpanX/Y either way.
                    val differentSpan =
                        itemInfo.getSpanX().toLong() != itemInfo.getSpanY().toLong()
                    itemJsonObject.addProperty("spanX", if (differentSpan) spanDefault else itemInfo.getSpanX())
                    itemJsonObject.addProperty("spanY", if (differentSpan) spanDefault else itemInfo.getSpanY())
                    itemJsonObject.addProperty("recommendId", itemInfo.getRecommendId())
                    itemJsonObject.addProperty("options", itemInfo.getOptions())
                    if (LogUtils.isLoggableDebug()){
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateOneItemInfo -- itemType: folder, itemInfo is $itemInfo"
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateOneItemInfo -- itemType: folder, itemInfo is $itemInfo, e: $e"
                    )
                }

            }

            8 -> {
                try {
                    itemJsonObject.addProperty("title", itemInfo.getTitle())
                    itemJsonObject.addProperty("curSpanX", itemInfo.getSpanX())
                    itemJsonObject.addProperty("curSpanY", itemInfo.getSpanY())
                    // Same square-or-1x1 rule as folders, plus the recommendation id and options.
                    val differentSpan =
                        itemInfo.getSpanX().toLong() != itemInfo.getSpanY().toLong()
                    itemJsonObject.addProperty("spanX", if (differentSpan) spanDefault else itemInfo.getSpanX())
                    itemJsonObject.addProperty("spanY", if (differentSpan) spanDefault else itemInfo.getSpanY())
                    itemJsonObject.addProperty("recommendId", itemInfo.getRecommendId())
                    itemJsonObject.addProperty("options", itemInfo.getOptions())
                    if (LogUtils.isLoggableDebug()){
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateOneItemInfo -- itemType: shortcut container, itemInfo is $itemInfo"
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateOneItemInfo -- itemType: shortcut container, itemInfo is $itemInfo, e: $e"
                    )
                }

            }

            // Widgets carry intent, component, real span and provider data. No title is written
            // for this type.
            4 -> {
                try {
                    itemJsonObject.addProperty("intent", itemInfo.getIntent())
                    itemJsonObject.addProperty("packageName", itemInfo.getPackageName())
                    itemJsonObject.addProperty("className", itemInfo.getClassName())
                    itemJsonObject.addProperty("spanX", itemInfo.getSpanX())
                    itemJsonObject.addProperty("spanY", itemInfo.getSpanY())
                    itemJsonObject.addProperty("appWidgetId", itemInfo.getAppWidgetId())
                    itemJsonObject.addProperty(
                        "appWidgetProvider",
                        itemInfo.getAppWidgetProvider()
                    )

                    if (LogUtils.isLoggableDebug()){
                        LogUtils.d(
                            "Backup",
                            TAG, "generateOneItemInfo -- itemType: widget, itemInfo is $itemInfo"
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateOneItemInfo -- itemType: widget, itemInfo is $itemInfo, e: $e"
                    )
                }

            }

            5 -> {
                try {
                    itemJsonObject.addProperty("title", itemInfo.getTitle())
                    itemJsonObject.addProperty("spanX", itemInfo.getSpanX())
                    itemJsonObject.addProperty("spanY", itemInfo.getSpanY())
                    itemJsonObject.addProperty("card_type", itemInfo.getCardType())
                    itemJsonObject.addProperty("service_id", itemInfo.getServiceId())
                    itemJsonObject.addProperty(
                        "editable_attributes",
                        itemInfo.getEditableAttrs()
                    )
                    itemJsonObject.addProperty(
                        "theme_card_identification",
                        itemInfo.getCardIdentification()
                    )
                    itemJsonObject.addProperty(
                        "card_category",
                        itemInfo.getCardCategory()
                    )

                    itemJsonObject.addProperty("appWidgetId", itemInfo.getAppWidgetId())
                    itemJsonObject.addProperty(
                        "appWidgetProvider",
                        itemInfo.getAppWidgetProvider()
                    )

                    // The new card type and new widget id are written together or not at all: both
                    // must differ from -1.
                    if (itemInfo.getNewCardType() != -1 && itemInfo.getNewAppWidgetId() != -1) {
                        itemJsonObject.addProperty("new_card_type", itemInfo.getNewCardType())
                        itemJsonObject.addProperty("new_widget_id", itemInfo.getNewAppWidgetId())
                    }
                    if (LogUtils.isLoggableDebug()){
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateOneItemInfo -- itemType: card, itemInfo is $itemInfo"
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateOneItemInfo -- itemType: card, itemInfo is $itemInfo, e: $e"
                    )
                }

            }

            6 -> {
                try {
                    itemJsonObject.addProperty("intent", itemInfo.getIntent())
                    itemJsonObject.addProperty("title", itemInfo.getTitle())
                    itemJsonObject.addProperty("packageName", itemInfo.getPackageName())
                    itemJsonObject.addProperty("rank", itemInfo.getOldRank14())
                    itemJsonObject.addProperty("iconType", itemInfo.getIconType())
                    // Icon package and resource are written only for iconType 0; for other icon
                    // types these two keys are absent.
                    if (itemInfo.getIconType() == 0) {
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "ADD backup iconPack-Source " + itemInfo.getIconPackage() + "-" + itemInfo.getIconResource()
                        )
                        itemJsonObject.addProperty("iconPackage", itemInfo.getIconPackage())
                        itemJsonObject.addProperty("iconResource", itemInfo.getIconResource())
                    }
                    // toString stores the support state as a JSON string whatever its type.
                    itemJsonObject.addProperty(
                        "dynamicShortcutSupportState",
                        itemInfo.getDynamicShortcutSupportState().toString()
                    )
                    // The shortcut info is stored twice, through getShortcutInfoStr under info and
                    // through getShortcutInfoStrByGson under newInfo.
                    itemJsonObject.addProperty(
                        "info",
                        ShortcutUtils.getShortcutInfoStr(itemInfo.getShortcutInfo())
                    )
                    itemJsonObject.addProperty(
                        "newInfo",
                        ShortcutUtils.getShortcutInfoStrByGson(itemInfo.getShortcutInfo())
                    )
                    itemJsonObject.addProperty(
                        "icon",
                        ShortcutUtils.getShortcutIconStr(itemInfo.getShortcutIcon())
                    )
                    itemJsonObject.addProperty("options", itemInfo.getOptions())

                    if (LogUtils.isLoggableDebug()){
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateOneItemInfo -- itemType: shortcut, itemInfo is $itemInfo"
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.d(
                        "Backup",
                        TAG, "generateOneItemInfo -- itemType: shortcut, itemInfo is $itemInfo, e: $e"
                    )
                }
            }

            // Type 2 writes the same fields as type 6 except iconType and the icon package and
            // resource pair.
            2 -> {
                try {
                    itemJsonObject.addProperty("intent", itemInfo.getIntent())
                    itemJsonObject.addProperty("title", itemInfo.getTitle())
                    itemJsonObject.addProperty("packageName", itemInfo.getPackageName())
                    itemJsonObject.addProperty("rank", itemInfo.getOldRank14())
                    itemJsonObject.addProperty(
                        "dynamicShortcutSupportState",
                        itemInfo.getDynamicShortcutSupportState().toString()
                    )
                    itemJsonObject.addProperty(
                        "info",
                        ShortcutUtils.getShortcutInfoStr(itemInfo.getShortcutInfo())
                    )
                    itemJsonObject.addProperty(
                        "newInfo",
                        ShortcutUtils.getShortcutInfoStrByGson(itemInfo.getShortcutInfo())
                    )
                    itemJsonObject.addProperty(
                        "icon",
                        ShortcutUtils.getShortcutIconStr(itemInfo.getShortcutIcon())
                    )
                    itemJsonObject.addProperty("options", itemInfo.getOptions())

                    if (LogUtils.isLoggableDebug()){
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateOneItemInfo -- itemType: deep shortcut, itemInfo is $itemInfo"
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateOneItemInfo -- itemType: deep shortcut, itemInfo is $itemInfo, e: $e"
                    )
                }
            }

            else -> {
                if (LogUtils.isLoggableDebug()){
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateOneItemInfo failed -- wrong itemType: " + itemType + ", itemInfo is " + itemInfo
                    )
                }
                // An unknown itemType returns null, so the caller drops the item instead of
                // writing an object with only common fields.
                return null
            }
        }

        return itemJsonObject
    }

    /**
     * Maps item type codes 1 to 8 to their array names in the mode object. Code 0 and any other
     * code give null: generateModeLayoutMap handles 0 itself as SCREENS and skips the rest.
     */
    private fun getItemName(mapKey: Int): String? {
        when (mapKey) {
            1 -> return "APPLICATIONS"
            2 -> return "SHORTCUTS"
            3 -> return "FOLDERS"
            4 -> return "WIDGETS"
            5 -> return "CARD"
            6 -> return "URL_SHORTCUTS"
            7 -> return "STACKS"
            8 -> return "SHORTCUTS_CONTAINER"
            else -> return null
        }
    }

    companion object {
        /**
         * Tag used by every log call in this class.
         */
        private const val TAG = "BR-Launcher_CloudDataGenerator"
    }
}
