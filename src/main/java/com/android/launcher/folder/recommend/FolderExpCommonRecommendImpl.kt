/*
 * Keeps the on/off switches that decide whether app-store recommendation folders, each identified
 * by an integer recommend id, show recommended content and footers, and applies them to the
 * launcher's folders. The init block loads the switches from Settings.Secure for the current user.
 * Later updates arrive as JSON strings, are handled on the UI helper executor, and are written
 * back to Settings.Secure. Content switches choose which market model list feeds each folder in
 * upDateFolderContentRecommendItems, while footer switches live separately in
 * mFootRecommendEnable. onCreate binds the Launcher and onDestroy clears it, and steps that need
 * the Launcher's model do nothing while it is null.
 */
package com.android.launcher.folder.recommend

import android.app.ActivityManager
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import androidx.fragment.app.LineAndLogHelper
import androidx.fragment.app.ErrorAndDebugLog
import androidx.lifecycle.LifecycleOwner
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.util.BrandComponentUtils
import com.android.launcher.Launcher
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.recommend.bean.FolderRecommendSwitchBean
import com.android.launcher3.LauncherAppState
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Settings reads and writes go through the given context's content resolver, and the must-play
 * version check goes through its package manager.
 */
class FolderExpCommonRecommendImpl(val context: Context) : RecommendItf {

    /**
     * Set in onCreate and cleared in onDestroy. While it is null,
     * upDateFolderContentRecommendItems returns at once and marketVersionUpdate removes nothing.
     */
    private var mLauncher: Launcher? = null

    /**
     * Footer switches keyed by recommend id. init fills an entry for every id in settingsKeyMap,
     * and setMultipleFooterRecommendEnable can add entries for other ids. Absent ids read as false
     * through getFootRecommendEnable.
     */
    private val mFootRecommendEnable = ConcurrentHashMap<Int, AtomicBoolean>()

    /**
     * Settings.Secure keys for the footer switches. An id missing here still updates
     * mFootRecommendEnable, but its value is not persisted and is not reloaded in init.
     */
    private val settingsKeyMap: Map<Int, String> = mapOf(
        3 to "KEY_MOREAPPS_FOOTER_RECOMMEND_ENABLE",
        4 to "KEY_TOOLS_FOOTER_RECOMMEND_ENABLE",
        6 to "KEY_MUST_FOOTER_PLAY_RECOMMEND_ENABLE",
        7 to "KEY_FEATURE_FOOTER_RECOMMEND_ENABLE",
        8 to "KEY_GOOGLE_FOOTER_RECOMMEND_ENABLE",
        9 to "KEY_USER_DEFINED_FOOTER_RECOMMEND_ENABLE"
    )

    /**
     * Content switches. The first three start from isRLMExpDevice and the rest start false, and
     * init overwrites each one whose Settings.Secure key exists. They are AtomicBooleans because
     * the executors write them while other callers read them.
     */
    private val mToolsEnable = AtomicBoolean(FeatureOption.isRLMExpDevice)
    private val mMoreAppsEnable = AtomicBoolean(FeatureOption.isRLMExpDevice)
    private val mMustPlayEnable = AtomicBoolean(FeatureOption.isRLMExpDevice)
    private val mFeatureEnable = AtomicBoolean(false)
    private val mGoogleEnable = AtomicBoolean(false)
    private val mUserDefinedEnable = AtomicBoolean(false)

    /**
     * Keeps the first app count seen for a folder. The first call stores currentAppNum and returns
     * it, and later calls return the stored value. Example: nothing stored (-1) with currentAppNum
     * 12 stores 12 and returns (isEnabled, 12). A later call with 15 still returns (isEnabled,
     * 12).
     */
    private fun handleFolderPreference(
        preferenceHelper: OplusSharedPreferenceHelper,
        prefKey: String,
        currentAppNum: Int,
        isEnabled: Boolean
    ): Pair<Boolean, Int> {
        var appNum = currentAppNum
        val savedAppNum = preferenceHelper.getIntPref(prefKey, -1)
        if (savedAppNum == -1) {
            preferenceHelper.putIntPref(prefKey, currentAppNum)
        } else {
            appNum = savedAppNum
        }
        return Pair(isEnabled, appNum)
    }

    /**
     * The first folder whose mRecommendId matches decides the result, which is the id's content
     * switch plus its stored app count for ids 3, 4, 6, 7, 8 and 9. Other ids, or no matching
     * folder, give (false, 0). The first value is the switch, so an existing folder whose switch
     * is off also yields false.
     */
    private fun isRecommendFolderExist(recommendId: Int): Pair<Boolean, Int> {
        val mBgDataModel = LauncherAppState.getInstanceNoCreate().model.mBgDataModel
        // Holds the model's lock while iterating so the folder list is not changed mid-scan.
        // Returning from inside the block releases it.
        synchronized(mBgDataModel) {
            val mutableList = mBgDataModel.folders
            val preferenceHelper =
                OplusSharedPreferenceHelper.getInstance(LauncherApplication.getAppContext())
            for (appInfo in mutableList) {
                if (appInfo.mRecommendId == recommendId) {
                    val appNum = appInfo.contents.size
                    LogUtils.d(
                        "FolderRecommendUtils",
                        "appInfo items: ${appInfo.contents.size}, appNum: $appNum, recommendId: $recommendId"
                    )
                    return when (recommendId) {
                        3 -> handleFolderPreference(
                            preferenceHelper,
                            FOLDER_MORE_APPS_APP_NUM,
                            appNum,
                            mMoreAppsEnable.get()
                        )

                        4 -> handleFolderPreference(
                            preferenceHelper,
                            FOLDER_TOOLS_APP_NUM,
                            appNum,
                            mToolsEnable.get()
                        )

                        6 -> handleFolderPreference(
                            preferenceHelper,
                            FOLDER_MUST_PLAY_APP_NUM,
                            appNum,
                            mMustPlayEnable.get()
                        )

                        7 -> handleFolderPreference(
                            preferenceHelper,
                            FOLDER_FEATURE_APP_NUM,
                            appNum,
                            mFeatureEnable.get()
                        )

                        8 -> handleFolderPreference(
                            preferenceHelper,
                            FOLDER_GOOGLE_APP_NUM,
                            appNum,
                            mGoogleEnable.get()
                        )

                        9 -> handleFolderPreference(
                            preferenceHelper,
                            FOLDER_USER_DEFINED_APP_NUM,
                            appNum,
                            mUserDefinedEnable.get()
                        )

                        else -> Pair(false, 0)
                    }
                }
            }
        }
        return Pair(false, 0)
    }

    /**
     * Returns true only when the market package name resolves, the package is installed, and its
     * versionCode is at least SUPPORT_MUST_PLAY_VERSION_CODE. A null name or any lookup exception
     * (logged) gives false.
     */
    private fun marketSupportMustPlay(): Boolean {
        val marketPkgName =
            BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_OPLUS_MARKET)
        if (marketPkgName != null) {
            try {
                val pkgInfo = context.packageManager.getPackageInfo(marketPkgName, 0)
                val versionCode = pkgInfo?.versionCode ?: 0
                return versionCode >= FolderExpCommonRecommendImpl.SUPPORT_MUST_PLAY_VERSION_CODE
            } catch (e: Exception) {
                LineAndLogHelper.logWarning("not found app e:", TAG, e)
            }
        }
        return false
    }

    /**
     * Always writes for the current foreground user, as do the direct putIntForUser calls
     * elsewhere here.
     */
    private fun putUserSettings(key: String, flag: Int) {
        Settings.Secure.putIntForUser(context.contentResolver, key, flag, ActivityManager.getCurrentUser())
    }

    /**
     * Pushes a content list into every recommend folder. A folder whose content switch is off gets
     * an empty list, and ids without a model list here (9 and beyond) also get an empty list.
     * Returns early if the launcher, model, folder list or market model is missing.
     */
    private fun upDateFolderContentRecommendItems() {
        val bgDataModel = mLauncher?.model?.mBgDataModel ?: return
        val mutableFolders = bgDataModel.folders ?: return
        val marketRecommendModel = bgDataModel.marketRecommendModel ?: return
        // Locks the market model so its lists are not swapped while they are handed to folders.
        // Only ArrayIndexOutOfBoundsException is caught and logged. It ends the loop, so folders
        // after the failing one are skipped.
        synchronized(marketRecommendModel) {
            try {
                for (appInfo in mutableFolders) {
                    if (!FolderRecommendUtils.isRecommendFolder(appInfo)) continue
                    val list = if (FolderRecommendHelper.getContentRecommendEnable(appInfo.mRecommendId)) {
                        when (appInfo.mRecommendId) {
                            1 -> marketRecommendModel.mTopApps
                            2 -> marketRecommendModel.mPopularApps
                            3 -> marketRecommendModel.mMoreAppsApps
                            4 -> marketRecommendModel.mToolsApps
                            5 -> marketRecommendModel.mAllApps
                            6 -> marketRecommendModel.mMustPlayApps
                            7 -> marketRecommendModel.mFeaturedApps
                            8 -> marketRecommendModel.mGoogleApps
                            else -> emptyList()
                        } ?: emptyList()
                    } else {
                        emptyList()
                    }
                    FolderRecommendUtils.applyFolderContentSwitchConfigInner(appInfo, list)
                }
            } catch (e: ArrayIndexOutOfBoundsException) {
                LogUtils.e(TAG, "upDateFolderContentRecommendItems e = $e")
            }
        }
    }

    /**
     * Re-checks must-play support against the current market version. The AND can only turn the
     * switch off here, never on. When it is off, the first folder with id 6 has its recommended
     * items removed.
     */
    override fun marketVersionUpdate() {
        mMustPlayEnable.set(mMustPlayEnable.get() && marketSupportMustPlay())
        if (!mMustPlayEnable.get()) {
            LogUtils.d(TAG, "clear must play recommend data")
            val mutableFolders = mLauncher?.model?.mBgDataModel?.folders
            val mustPlayList = mutableFolders?.filter { it.mRecommendId == 6 }
            if (!mustPlayList.isNullOrEmpty()) {
                val mustPlayFolder = mustPlayList[0]
                mLauncher?.let {
                    // The removal is posted to the main dispatcher, so it runs after this method
                    // has returned. It uses the Launcher captured at this point.
                    GlobalScope.launch(Dispatchers.Main) {
                        FolderRecommendUtils.removeRecommendItems(mustPlayFolder, it, true)
                    }
                }
            }
        }
    }

    /**
     * Expects a JSON object mapping id strings to ints, where 1 enables and any other int
     * disables. Example: {"3":1,"5":0} sets id 3 true and writes 1 to
     * KEY_MOREAPPS_FOOTER_RECOMMEND_ENABLE, and creates id 5 as false with nothing persisted.
     * Non-integer keys are skipped, a bad value skips only its key, and unparsable JSON changes
     * nothing.
     */
    override fun setMultipleFooterRecommendEnable(jsonArgs: String) {
        LogUtils.d(TAG, "setMultipleFooterRecommendEnable,jsonArgs=$jsonArgs")
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            try {
                val jsonObject = JSONObject(jsonArgs)
                jsonObject.keys().forEach { keyString ->
                    val recommendId = keyString.toIntOrNull()
                    if (recommendId == null) {
                        LogUtils.w(TAG, "Invalid key format (not an integer): $keyString. Skipping.")
                        return@forEach
                    }
                    try {
                        val flag = jsonObject.getInt(keyString)
                        val enable = flag == 1
                        // getOrPut adds an entry for an id that init did not load.
                        mFootRecommendEnable.getOrPut(recommendId) { AtomicBoolean(false) }.set(enable)
                        settingsKeyMap[recommendId]?.let {
                            putUserSettings(it, flag)
                        }
                    } catch (e: JSONException) {
                        LogUtils.e(TAG, "Invalid value format for key '$keyString'. e = $e")
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "Unexpected error processing key '$keyString', e = $e")
                    }
                }
            } catch (e: JSONException) {
                LogUtils.e(TAG, "Failed to parse JSON config: $jsonArgs, e = $e")
            }
        }
    }

    /** The switch config's JSON, or null (logged) when it is malformed. */
    private fun parseConfig(jsonArgs: String): JSONObject? = try {
        JSONObject(jsonArgs)
    } catch (e: JSONException) {
        LogUtils.e(TAG, "Failed to parse JSON config: $jsonArgs, e = $e")
        null
    }

    /**
     * Runs three independent try blocks, so a missing or bad field skips only its own switch. The
     * store flag is saved to shared preferences and applied through enableFolderContentRecommend.
     * The other two fields set their switch and write the raw int to Settings.Secure. Folder
     * contents are not refreshed here.
     */
    override fun updateFolderContentRecommendEnable(jsonArgs: String) {
        LogUtils.d(TAG, "updateFolderRecommendSwitch,jsonArgs=$jsonArgs")
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            // A malformed JSON string is logged and none of the switches below are applied.
            val jsonObject = parseConfig(jsonArgs) ?: return@execute
            try {
                val enable = jsonObject.getInt("storeFolderContentRecommendEnable") == 1
                OplusSharedPreferenceHelper.getInstance(context)
                    .putBooleanPref("exp_store_content_recommend_enable", enable)
                enableFolderContentRecommend(enable)
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("store is not support recommend!!! e = ", TAG, e)
            }

            try {
                val moreAppsEnable = jsonObject.getInt(KEY_MOREAPPS_ENABLE)
                mMoreAppsEnable.set(moreAppsEnable == 1)
                Settings.Secure.putIntForUser(
                    context.contentResolver,
                    "KEY_MOREAPPS_RECOMMEND_ENABLE",
                    moreAppsEnable,
                    ActivityManager.getCurrentUser()
                )
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("store get more apps key e = ", TAG, e)
            }

            try {
                val toolsEnable = jsonObject.getInt(KEY_TOOLS_ENABLE)
                mToolsEnable.set(toolsEnable == 1)
                Settings.Secure.putIntForUser(
                    context.contentResolver,
                    "KEY_TOOLS_RECOMMEND_ENABLE",
                    toolsEnable,
                    ActivityManager.getCurrentUser()
                )
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("store get tools key e = ", TAG, e)
            }
        }
    }

    /**
     * Each of the keys "103", "104", "106", "107", "108" and "109" drives one switch and one
     * Settings.Secure key in its own try block, so a missing key leaves only that switch
     * unchanged. The raw int is persisted, while memory keeps only whether it equals 1.
     */
    override fun updateMultipleFolderContentRecommendEnable(jsonArgs: String) {
        LogUtils.d(TAG, "updateFolderRecommendSwitchConfig,jsonArgs=$jsonArgs")
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            // As above, invalid JSON is logged and aborts the whole update.
            val jsonObject = parseConfig(jsonArgs) ?: return@execute
            try {
                var moreAppsEnable = jsonObject.getInt("103")
                mMoreAppsEnable.set(moreAppsEnable == 1)
                putUserSettings("KEY_MOREAPPS_RECOMMEND_ENABLE", moreAppsEnable)
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("store get more apps key e = ", TAG, e)
            }

            try {
                val toolsEnable = jsonObject.getInt("104")
                mToolsEnable.set(toolsEnable == 1)
                putUserSettings("KEY_TOOLS_RECOMMEND_ENABLE", toolsEnable)
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("store get tools key e = ", TAG, e)
            }

            try {
                val mustPlayEnable = jsonObject.getInt("106")
                mMustPlayEnable.set(mustPlayEnable == 1)
                putUserSettings("KEY_MUST_PLAY_RECOMMEND_ENABLE", mustPlayEnable)
                // The setting keeps the requested value, but the in-memory switch is also ANDed
                // with market support. Example: "106":1 with a market versionCode of 140000 writes
                // 1 to the setting and leaves mMustPlayEnable false.
                mMustPlayEnable.set(mMustPlayEnable.get() && marketSupportMustPlay())
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("store get must play key e = ", TAG, e)
            }

            try {
                val featureEnable = jsonObject.getInt("107")
                mFeatureEnable.set(featureEnable == 1)
                putUserSettings("KEY_FEATURE_RECOMMEND_ENABLE", featureEnable)
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("store get feature key e = ", TAG, e)
            }

            try {
                val googleEnable = jsonObject.getInt("108")
                mGoogleEnable.set(googleEnable == 1)
                putUserSettings("KEY_GOOGLE_RECOMMEND_ENABLE", googleEnable)
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("store get google key e = ", TAG, e)
            }

            try {
                val userDefinedEnable = jsonObject.getInt("109")
                mUserDefinedEnable.set(userDefinedEnable == 1)
                putUserSettings("KEY_USER_DEFINED_RECOMMEND_ENABLE", userDefinedEnable)
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("store get user defined key e = ", TAG, e)
            }

            // This runs on the same executor after all switches are set, so the refresh sees the
            // new values.
            if (FeatureOption.isExp && !FeatureOption.isOPDevice) {
                upDateFolderContentRecommendItems()
            }
        }
    }

    /**
     * Writes "1" or "0" to the secure setting, then recomputes the support flag and ANDs it with
     * enable, so enable can only narrow what initSupportFolderContentRecommendFeature allows. Work
     * happens only when the flag changes. Example: old true with enable false becomes false and
     * takes the onMarketUninstall path plus app-store value 0. Going from false to true sets the
     * value to 1.
     */
    override fun enableFolderContentRecommend(enable: Boolean) {
        DebugLog2.log("enableFolderContentRecommend: enable:", TAG, enable)
        Settings.Secure.putStringForUser(
            context.contentResolver,
            "folder_content_recommend_enable",
            if (enable) "1" else "0",
            ActivityManager.getCurrentUser()
        )
        val oldEnabledStatus = FeatureOption.sIsSupportFolderContentRecommend
        FeatureOption.initSupportFolderContentRecommendFeature(context)
        FeatureOption.sIsSupportFolderContentRecommend =
            enable && FeatureOption.sIsSupportFolderContentRecommend

        if (oldEnabledStatus != FeatureOption.sIsSupportFolderContentRecommend) {
            if (!FeatureOption.sIsSupportFolderContentRecommend) {
                LauncherAppState.getInstance(LauncherApplication.getAppContext()).model
                    .onMarketUninstall()
                FolderRecommendUtils.setAppStoreContentRecommend(context, 0)
            } else {
                FolderRecommendUtils.setAppStoreContentRecommend(context, 1)
            }
        }
    }

    /**
     * Ids that are not recommend folders are false, and ids 1, 2 and 5 are always true. Ids 3, 4,
     * 6, 7 and 8 read their own switch. Any other recommend id uses mUserDefinedEnable only if it
     * counts as a user-defined folder.
     */
    override fun getContentRecommendEnable(recommendId: Int): Boolean {
        if (!FolderRecommendUtils.isRecommendFolder(recommendId)) return false
        return when (recommendId) {
            1, 2, 5 -> true

            3 -> mMoreAppsEnable.get()
            4 -> mToolsEnable.get()
            6 -> mMustPlayEnable.get()
            7 -> mFeatureEnable.get()
            8 -> mGoogleEnable.get()
            else -> if (FolderRecommendUtils.isUserDefinedFolder(recommendId)) {
                mUserDefinedEnable.get()
            } else {
                false
            }
        }
    }

    /**
     * Appends exactly one bean. When isRecommendFolderExist returns true, the bean carries
     * folderStatus and the stored app count. Otherwise it gets status 0 and no app count. Example:
     * id 4 with a 10-app folder, tools on and no stored count gives bean(4, folderStatus) with
     * appNum 10.
     */
    override fun getFolderContentRecommendSwitchBean(
        recommendId: Int,
        folderStatus: Int,
        switchBeanList: ArrayList<FolderRecommendSwitchBean.RecommendSwitchBean>
    ) {
        val (exist, appNum) = isRecommendFolderExist(recommendId)
        if (exist) {
            val item = FolderRecommendSwitchBean.RecommendSwitchBean(recommendId, folderStatus)
            item.appNum = appNum
            switchBeanList.add(item)
        } else {
            switchBeanList.add(
                FolderRecommendSwitchBean.RecommendSwitchBean(recommendId, 0))
        }
    }

    /**
     * Ids never loaded or set read as false.
     */
    override fun getFootRecommendEnable(recommendId: Int): Boolean {
        return mFootRecommendEnable[recommendId]?.get() ?: false
    }

    /**
     * The owner must be a Launcher, and the cast throws otherwise. On RLM exp devices the observer
     * watches the Settings.System recommend key, including descendant URIs. The first folder
     * refresh is queued on the UI helper executor.
     */
    override fun onCreate(owner: LifecycleOwner) {
        mLauncher = owner as Launcher
        if (FeatureOption.isRLMExpDevice) {
            mLauncher?.contentResolver?.registerContentObserver(
                Settings.System.getUriFor(FolderExpCommonRecommendImpl.SETTINGS_RECOMMEND),
                true,
                mSettingsRecommendObserver
            )
        }
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            upDateFolderContentRecommendItems()
        }
    }

    /**
     * Unregisters under the same condition used for registration in onCreate, then drops the
     * Launcher.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (FeatureOption.isRLMExpDevice) {
            mLauncher?.contentResolver?.unregisterContentObserver(mSettingsRecommendObserver)
        }
        mLauncher = null
    }

    /**
     * True when the value for the current user is 1 or when the setting does not exist. Any other
     * stored value gives false.
     */
    override fun isSettingRecommendEnable(): Boolean {
        return try {
            Settings.System.getIntForUser(
                context.contentResolver,
                FolderExpCommonRecommendImpl.SETTINGS_RECOMMEND,
                ActivityManager.getCurrentUser()
            ) == 1
        } catch (e: Settings.SettingNotFoundException) {
            true
        }
    }

    /**
     * Its Handler uses the model executor's looper, so onChange runs on that thread. Nothing
     * happens unless content recommendation is currently supported.
     */
    private var mSettingsRecommendObserver: ContentObserver = object : ContentObserver(
        Handler(OplusExecutors.MODEL_EXECUTOR.looper)
    ) {
        override fun onChange(selfChange: Boolean) {
            if (!FeatureOption.isRLMExpDevice) {
                return
            }
            val enabled = isSettingRecommendEnable()
            LogUtils.d(TAG, "recommendEnable: $enabled")
            if (FeatureOption.sIsSupportFolderContentRecommend) {
                if (enabled) {
                    // Setting turned on: the app-store content recommendation value is set to 1.
                    FolderRecommendUtils.setAppStoreContentRecommend(context, 1)
                } else {
                    // Setting turned off: market recommendation data is dropped, and the value is
                    // set to 0 through the variant that does not touch the switch.
                    LauncherAppState.getInstance(LauncherApplication.getAppContext()).model
                        .onMarketUninstall()
                    FolderRecommendUtils.setAppStoreContentRecommendWithOutSwitch(context, 0)
                }
            }
        }
    }

    /**
     * Property initializers above run before this block, so settingsKeyMap and the observer
     * already exist. A missing secure key is logged and leaves that switch at its field default.
     */
    init {
        try {
            mMoreAppsEnable.set(
                Settings.Secure.getIntForUser(
                    context.contentResolver,
                    "KEY_MOREAPPS_RECOMMEND_ENABLE",
                    ActivityManager.getCurrentUser()
                ) == 1
            )
        } catch (e: Settings.SettingNotFoundException) {
            LogUtils.e(TAG, "set mMoreAppsEnable, e:$e")
        }
        try {
            mToolsEnable.set(
                Settings.Secure.getIntForUser(
                    context.contentResolver,
                    "KEY_TOOLS_RECOMMEND_ENABLE",
                    ActivityManager.getCurrentUser()
                ) == 1
            )
        } catch (e: Settings.SettingNotFoundException) {
            LogUtils.e(TAG, "set mToolsEnable, e:$e")
        }
        try {
            mFeatureEnable.set(
                Settings.Secure.getIntForUser(
                    context.contentResolver,
                    "KEY_FEATURE_RECOMMEND_ENABLE",
                    ActivityManager.getCurrentUser()
                ) == 1
            )
        } catch (e: Settings.SettingNotFoundException) {
            LogUtils.e(TAG, "set mFeatureEnable, e:$e")
        }
        try {
            mGoogleEnable.set(
                Settings.Secure.getIntForUser(
                    context.contentResolver,
                    "KEY_GOOGLE_RECOMMEND_ENABLE",
                    ActivityManager.getCurrentUser()
                ) == 1
            )
        } catch (e: Settings.SettingNotFoundException) {
            LogUtils.e(TAG, "set mGoogleEnable, e:$e")
        }
        try {
            mUserDefinedEnable.set(
                Settings.Secure.getIntForUser(
                    context.contentResolver,
                    "KEY_USER_DEFINED_RECOMMEND_ENABLE",
                    ActivityManager.getCurrentUser()
                ) == 1
            )
        } catch (e: Settings.SettingNotFoundException) {
            LogUtils.e(TAG, "set mUserDefinedEnable, e:$e")
        }
        try {
            mMustPlayEnable.set(
                Settings.Secure.getIntForUser(
                    context.contentResolver,
                    "KEY_MUST_PLAY_RECOMMEND_ENABLE",
                    ActivityManager.getCurrentUser()
                ) == 1
            )
        } catch (e: Settings.SettingNotFoundException) {
            LogUtils.e(TAG, "set mMustPlayEnable, e:$e")
        }
        // Applied after the setting is read, so an unsupported market version overrides a stored
        // 1.
        mMustPlayEnable.set(mMustPlayEnable.get() && marketSupportMustPlay())
        // Footer switches default to enabled when the setting cannot be read
        for ((recommendId, settingsKey) in settingsKeyMap) {
            try {
                mFootRecommendEnable[recommendId] = AtomicBoolean(true)
                // A readable value other than 1 disables the footer.
                val enable = Settings.Secure.getIntForUser(
                    context.contentResolver,
                    settingsKey,
                    ActivityManager.getCurrentUser()
                ) == 1
                mFootRecommendEnable[recommendId]?.set(enable)
            } catch (e: Exception) {
                mFootRecommendEnable[recommendId]?.set(true)
                LogUtils.e(
                    TAG,
                    "Failed to load initial setting for recommendId: $recommendId, settingsKey: $settingsKey",
                    e
                )
            }
        }
    }

    /**
     * The FOLDER_*_APP_NUM keys are shared-preference keys used by handleFolderPreference.
     * KEY_TOOLS_ENABLE and KEY_MOREAPPS_ENABLE are JSON field names read by
     * updateFolderContentRecommendEnable. SETTINGS_RECOMMEND is the Settings.System key watched by
     * the observer.
     */
    companion object {
        const val TAG: String = "FolderExpCommonRecommendImpl"
        private const val RECOMMEND_DISABLED: Int = 0
        private const val RECOMMEND_ENABLED: Int = 1
        private const val RECOMMEND_DEFAULT: Int = 1
        private const val KEY_TOOLS_ENABLE: String = "toolsEnable"
        private const val KEY_MOREAPPS_ENABLE: String = "moreAppsEnable"
        private const val SETTINGS_RECOMMEND: String = "recommend_ad"
        const val FOLDER_TOOLS_APP_NUM: String = "folder_tools_app_num"
        const val FOLDER_MORE_APPS_APP_NUM: String = "folder_more_apps_app_num"
        const val FOLDER_MUST_PLAY_APP_NUM: String = "folder_must_play_app_num"
        const val FOLDER_FEATURE_APP_NUM: String = "folder_feature_app_num"
        const val FOLDER_GOOGLE_APP_NUM: String = "folder_google_app_num"
        const val FOLDER_USER_DEFINED_APP_NUM: String = "folder_user_defined_app_num"
        /**
         * Minimum market versionCode for must-play, compared with >= in marketSupportMustPlay.
         */
        private const val SUPPORT_MUST_PLAY_VERSION_CODE = 140700
    }
}
