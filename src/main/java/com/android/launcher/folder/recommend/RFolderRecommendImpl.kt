/*
 * Backs the folder recommendation settings with per-user Settings values, two atomic flags for the
 * more-apps and tools recommendations, and lookups of recommended folders in the background data
 * model. The constructor loads both flags from secure settings, and updateFolderRecommendSwitch
 * later overwrites them from JSON on a helper thread. onCreate registers an observer on the system
 * recommend setting, which switches app store recommendations on or off; onDestroy unregisters it
 * and drops the launcher reference. Recommend id 3 marks the more-apps folder and id 4 the tools
 * folder, which is treated differently in switch beans and summaries.
 */
package com.android.launcher.folder.recommend

import android.app.ActivityManager
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.launcher.Launcher
import com.android.launcher.R
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.recommend.bean.FolderRecommendSwitchBean
import com.android.launcher3.LauncherAppState
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.util.Executors

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import org.json.JSONException
import org.json.JSONObject

import util.KeyValuePair

class RFolderRecommendImpl(context: Context) : RRecommendItf {

    /**
     * Set in onCreate and cleared in onDestroy; while it is null, clearRecommendBySettings does
     * nothing.
     */
    private var mLauncher: Launcher? = null
    /**
     * Callbacks run on the model executor's looper. When recommendations are off, market content
     * is removed from the model before the disabled value is written through the variant without a
     * switch. Nothing happens unless the folder content feature flag is on.
     */
    private var mSettingsRecommendObserver = object :
        ContentObserver(Handler(Executors.MODEL_EXECUTOR.looper)) {
        override fun onChange(selfChange: Boolean) {
            val recommendEnable = isRecommendEnable()
            LogUtils.d(TAG, "recommendEnable: $recommendEnable")
            if (FeatureOption.sIsSupportFolderContentRecommend) {
                if (recommendEnable) {
                    FolderRecommendUtils.getSInstance()
                        .setAppStoreContentRecommend(context, RECOMMEND_ENABLED)
                } else {
                    LauncherAppState.getInstance(LauncherApplication.getAppContext()).model.onMarketUninstall()
                    FolderRecommendUtils.getSInstance()
                        .setAppStoreContentRecommendWithOutSwitch(context, RECOMMEND_DISABLED)
                }
            }
        }
    }
    /**
     * These defaults apply when the matching secure setting is missing: tools off, more apps on.
     */
    private val mToolsEnable = AtomicBoolean(false)
    private val mMoreAppsEnable = AtomicBoolean(true)
    val context: Context = context

    /**
     * Each read has its own try, so a missing setting leaves only its own flag at the default. Any
     * stored value other than 1 gives false.
     */
    init {
        try {
            mMoreAppsEnable.set(
                Settings.Secure.getIntForUser(
                    context.contentResolver,
                    "KEY_MOREAPPS_RECOMMEND_ENABLE", ActivityManager.getCurrentUser()
                ) == RECOMMEND_ENABLED
            )
        } catch (e: Settings.SettingNotFoundException) {
        }

        try {
            mToolsEnable.set(
                Settings.Secure.getIntForUser(
                    context.contentResolver,
                    "KEY_TOOLS_RECOMMEND_ENABLE", ActivityManager.getCurrentUser()
                ) == RECOMMEND_ENABLED
            )
        } catch (e: Settings.SettingNotFoundException) {
        }
    }

    companion object {
        const val TAG = "RFolderRecommendImpl"

        private const val SETTINGS_RECOMMEND = "recommend_ad"

        private const val KEY_MOREAPPS_ENABLE = "moreAppsEnable"
        private const val KEY_TOOLS_ENABLE = "toolsEnable"

        /**
         * RECOMMEND_DEFAULT and RECOMMEND_ENABLED share the value 1. isRecommendEnable compares
         * against the former.
         */
        private const val RECOMMEND_DEFAULT = 1
        private const val RECOMMEND_ENABLED = 1
        private const val RECOMMEND_DISABLED = 0

        const val FOLDER_TOOLS_APP_NUM = "folder_tools_app_num"
        const val FOLDER_MORE_APPS_APP_NUM = "folder_more_apps_app_num"
    }

    /**
     * The setting is written unconditionally, but side effects happen only when the feature flag
     * ends up different from its value before the call. Example: the flag was true and enable is
     * false, so the flag becomes false, market content is removed, and recommendations are set to
     * 0. If the flag was already false, nothing else happens.
     */
    override fun enableFolderContentRecommend(enable: Boolean) {
        LogUtils.d(TAG, "enableFolderContentRecommend: enable:$enable")
        Settings.Secure.putStringForUser(
            context.contentResolver,
            "folder_content_recommend_enable", if (enable) "1" else "0",
            ActivityManager.getCurrentUser()
        )
        val supportFlag = FeatureOption.sIsSupportFolderContentRecommend
        // The flag is recomputed from the device before it is narrowed by enable, so passing true
        // can turn it back on after an earlier false.
        FeatureOption.initSupportFolderContentRecommendFeature(context)
        FeatureOption.sIsSupportFolderContentRecommend = enable && FeatureOption.sIsSupportFolderContentRecommend
        if (supportFlag != FeatureOption.sIsSupportFolderContentRecommend) {
            if (!FeatureOption.sIsSupportFolderContentRecommend) {
                val appState =
                    LauncherAppState.getInstance(LauncherApplication.getAppContext())
                appState.model.onMarketUninstall()
                FolderRecommendUtils.getSInstance().setAppStoreContentRecommend(context, RECOMMEND_DISABLED)
            } else {
                FolderRecommendUtils.getSInstance().setAppStoreContentRecommend(context, RECOMMEND_ENABLED)
            }
        }
    }

    /**
     * A missing setting counts as enabled. A stored 1 gives true, and any other value, such as 0,
     * gives false.
     */
    override fun isRecommendEnable(): Boolean {
        try {
            val recommendValue =
                Settings.System.getIntForUser(
                    context.contentResolver,
                    SETTINGS_RECOMMEND, ActivityManager.getCurrentUser()
                )
            return recommendValue == RECOMMEND_DEFAULT
        } catch (e: Settings.SettingNotFoundException) {
        }
        return true
    }

    /**
     * Holds the background model's lock while scanning folders and answers for the first folder
     * whose recommend id matches. The pair is (whether to show an enabled switch, app count). For
     * ids 3 and 4, the count comes from a preference that is seeded with the folder's current size
     * on the first lookup, with -1 meaning unset. Other ids use the live content size. When no
     * folder matches, the result is (false, 0).
     */
    private fun isRecommendFolderExist(funId: Int): KeyValuePair<Boolean, Int> {
        val bgDataModel = LauncherAppState.getInstanceNoCreate().model.mBgDataModel
        synchronized(bgDataModel) {
            val preferenceHelper: OplusSharedPreferenceHelper =
                OplusSharedPreferenceHelper.getInstance(
                    LauncherApplication.getAppContext()
                )
            for (folderInfo in bgDataModel.folders) {
                if (folderInfo.mRecommendId == funId) {
                    var appItemSize = folderInfo.contents.size
                    when (funId) {
                        3 -> {
                            appItemSize =
                                preferenceHelper.getIntPref(FOLDER_MORE_APPS_APP_NUM, -1)
                            if (appItemSize == -1) {
                                appItemSize = folderInfo.contents.size
                                preferenceHelper.putIntPref(FOLDER_MORE_APPS_APP_NUM, appItemSize)
                            }
                        }

                        4 -> {
                            appItemSize = preferenceHelper.getIntPref(FOLDER_TOOLS_APP_NUM, -1)
                            if (appItemSize == -1) {
                                appItemSize = folderInfo.contents.size
                                preferenceHelper.putIntPref(FOLDER_TOOLS_APP_NUM, appItemSize)
                            }
                            // The tools folder reports false even when it exists, so
                            // getFolderRecommendSwitchBean adds a disabled bean for it while the
                            // cached count is still stored.
                            return KeyValuePair(false, appItemSize)
                        }
                    }
                    LogUtils.d(
                        "FolderRecommendUtils",
                        "appInfo items: ${folderInfo.contents.size}, appNum: ${appItemSize}"
                    )
                    return KeyValuePair(true, appItemSize)
                }
            }
        }
        return KeyValuePair(false, 0)
    }

    /**
     * Only indexes 1 and 2 map to titles; any other index returns null.
     */
    override fun getResourceByIndex(index: Int): String? {
        return when (index) {
            1 -> {
                context.getString(
                    R.string.folder_setting_title
                )
            }
            2 -> {
                context.getString(
                    R.string.folder_recommend_setting_title
                )
            }
            else -> null
        }
    }

    /**
     * Appends exactly one bean per call. A found folder gets toolsId and its app count. Otherwise
     * the bean gets RECOMMEND_DISABLED, which is 0, and no app count is set.
     */
    override fun getFolderRecommendSwitchBean(
        index: Int,
        toolsId: Int,
        funSwitchList: ArrayList<FolderRecommendSwitchBean.RecommendSwitchBean>
    ) {
        val keyValuePair = isRecommendFolderExist(index)
        if (keyValuePair.key) {
            val switchBean = FolderRecommendSwitchBean.RecommendSwitchBean(index, toolsId)
            switchBean.appNum = keyValuePair.value
            funSwitchList.add(switchBean)
        } else {
            funSwitchList.add(FolderRecommendSwitchBean.RecommendSwitchBean(index, RECOMMEND_DISABLED))
        }
    }

    override fun toolsEnable(): Boolean {
        return mToolsEnable.get()
    }

    /**
     * Throws ClassCastException if the owner is not a Launcher. The observer also receives changes
     * to descendant URIs.
     */
    override fun onCreate(owner: LifecycleOwner) {
        mLauncher = owner as Launcher
        mLauncher?.contentResolver?.registerContentObserver(
            Settings.System.getUriFor(SETTINGS_RECOMMEND), true,
            mSettingsRecommendObserver
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mLauncher?.contentResolver?.unregisterContentObserver(mSettingsRecommendObserver)
        mLauncher = null
    }

    /**
     * The work runs asynchronously, so the flags change only after the posted task runs, not when
     * this method returns.
     */
    override fun updateFolderRecommendSwitch(jsonArgs: String) {
        Executors.UI_HELPER_EXECUTOR.execute {
            // Both keys are read before anything is stored, so a missing key or bad JSON ends the
            // task and leaves both flags and both settings untouched. The raw values are persisted,
            // but a flag is true only for 1; for example, 2 is stored while the flag is false.
            val moreAppsValue: Int
            val toolsValue: Int
            try {
                val jsonObject = JSONObject(jsonArgs)
                moreAppsValue = jsonObject.getInt(KEY_MOREAPPS_ENABLE)
                toolsValue = jsonObject.getInt(KEY_TOOLS_ENABLE)
            } catch (e: JSONException) {
                return@execute
            }
            mMoreAppsEnable.set(moreAppsValue == RECOMMEND_ENABLED)
            Settings.Secure.putIntForUser(
                context.contentResolver,
                "KEY_MOREAPPS_RECOMMEND_ENABLE", moreAppsValue,
                ActivityManager.getCurrentUser()
            )
            mToolsEnable.set(toolsValue == RECOMMEND_ENABLED)
            Settings.Secure.putIntForUser(
                context.contentResolver,
                "KEY_TOOLS_RECOMMEND_ENABLE", toolsValue,
                ActivityManager.getCurrentUser()
            )
        }
    }

    /**
     * Drops tools folders (id 4), keeps the list order, and picks the string by how many folders
     * remain. Example: folders A(3), T(4), B(2) leave A and B, giving the two-title summary. More
     * than three remaining folders also gives "".
     */
    override fun getFolderRecommendDescribe(folderList: List<FolderInfo>): String {

        val tmpList = ArrayList<FolderInfo>()
        folderList.forEach {
            if (4 != it.mRecommendId) {
                tmpList.add(it)
            }
        }

        // This branch is also reached when the input list is empty, not only when every folder is
        // a tools folder.
        if (tmpList.isEmpty()) {
            LogUtils.w(TAG, "Error get recommend msg, only 1 recommend was tools folder")
            return ""
        }

        return when (tmpList.size) {
            3 -> {
                context.resources.getString(
                    R.string.recommend_folder_content_setting_summary_three,
                    tmpList[0].title,
                    tmpList[1].title,
                    tmpList[2].title
                )
            }
            2 -> {
                context.resources.getString(
                    R.string.recommend_folder_content_setting_summary_two,
                    tmpList[0].title,
                    tmpList[1].title
                )
            }
            1 -> {
                context.resources.getString(
                    R.string.recommend_folder_content_setting_summary_one,
                    tmpList[0].title
                )
            }
            else -> ""
        }
    }

    override fun clearRecommendBySettings(folderInfo: FolderInfo) {
        // Computed on the calling thread before the removal is posted. An empty folder leaves the
        // value true, so it is disbanded too.
        val isEnable = Ref.BooleanRef()
        isEnable.element = true
        folderInfo.contents.forEach {
            if (!FolderRecommendUtils.getSInstance().isRecommendItemInfo(it)) {
                isEnable.element = false
            }
        }
        mLauncher?.let {
            Executors.MAIN_EXECUTOR.execute {
                FolderRecommendUtils.getSInstance().removeRecommendItems(folderInfo, it, false)
                // Only recommended items were inside, so the folder is disbanded as well
                if (isEnable.element) {
                    // The view is looked up by item id and may be null; it is passed on to
                    // disbandFolder as it is.
                    val view: View? = mLauncher?.workspace?.getHomescreenIconByItemId(folderInfo.id)
                    mLauncher?.disbandFolder(view, folderInfo)
                }
            }
        }
    }
}
