/*
 * Folder content recommendation backend in which every enable query returns true and most other
 * calls do nothing. The only method with real effects is updateFolderRecommendSwitch. It parses a
 * JSON switch from the app store and saves it to shared preferences. It then recomputes the global
 * FeatureOption.sIsSupportFolderContentRecommend flag. When that flag flips, it informs the
 * launcher model and FolderRecommendUtils.
 */
package com.android.launcher.folder.recommend

import android.content.Context

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.recommend.bean.FolderRecommendSwitchBean
import com.android.launcher3.LauncherAppState
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.model.data.FolderInfo
import com.oplus.basecommon.log.LogUtils

import java.util.ArrayList

import org.json.JSONObject

/**
 * The constructor's context is used only by updateFolderRecommendSwitch, for the preference store,
 * the feature re-init and the store-recommend setting.
 */
class OplusFolderRecommendImpl(val context: Context) : RRecommendItf {

    companion object {
        const val TAG = "OplusFolderRecommendImpl"
    }

    override fun enableFolderContentRecommend(enable: Boolean) = Unit

    override fun isRecommendEnable(): Boolean {
        return true
    }

    override fun featureEnable(): Boolean {
        return true
    }

    override fun googleEnable(): Boolean {
        return true
    }

    override fun toolsEnable(): Boolean {
        return true
    }

    override fun userDefinedEnable(): Boolean {
        return true
    }

    override fun mustPlayEnable(): Boolean {
        return true
    }

    /**
     * Only logs the payload; no configuration is parsed or stored here.
     */
    override fun updateFolderRecommendSwitchConfig(jsonArgs: String) {
        LogUtils.d(TAG, "updateFolderRecommendSwitchConfig,jsonArgs=$jsonArgs")
    }

    override fun updateFolderRecommendSwitch(jsonArgs: String) {
        try {
            // Malformed JSON, a missing key or a non-integer value throws here or on the next
            // line. The catch block below then skips every later step, so nothing is written.
            val jsonObject = JSONObject(jsonArgs)
            // Only the integer 1 counts as enabled, so a value of 0 or 2 both give false.
            val storeFolderRecommendEnable =
                jsonObject.getInt(RFolderRecommendHelper.STORE_FOLDER_CONTENT_RECOMMEND_ENABLE) == 1
            // The store switch is persisted before the feature flag is recomputed.
            OplusSharedPreferenceHelper.getInstance(
                context
            )
                .putBooleanPref(
                    "exp_store_content_recommend_enable",
                    storeFolderRecommendEnable
                )
            // Snapshot taken before re-initialisation so that a change can be detected afterwards.
            val oldMarketContentRecommend =
                FeatureOption.sIsSupportFolderContentRecommend
            FeatureOption.initSupportFolderContentRecommendFeature(context)
            // The store switch can only narrow device support, never widen it. For example, if the
            // device supports the feature but the store sends 0, the flag becomes false.
            FeatureOption.sIsSupportFolderContentRecommend = (
                storeFolderRecommendEnable && FeatureOption.sIsSupportFolderContentRecommend
            )
            val newMarketContentRecommend = FeatureOption.sIsSupportFolderContentRecommend
            // Acts only on a transition, so sending the same value twice triggers nothing the
            // second time.
            if (oldMarketContentRecommend != newMarketContentRecommend) {
                if (!newMarketContentRecommend) {
                    // If LauncherAppState or its model is null, the model notification is skipped,
                    // but the store setting is still written below.
                    LauncherAppState.getInstance(LauncherApplication.getAppContext())?.model
                        ?.onMarketUninstall()
                    FolderRecommendUtils.setAppStoreContentRecommend(context, 0)
                } else {
                    FolderRecommendUtils.setAppStoreContentRecommend(context, 1)
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "store is not support recommend!!! e = $e")
        }
    }

    override fun marketVersionUpdate() = Unit

    override fun getFolderRecommendSwitchBean(
        recommendId: Int,
        folderStatus: Int,
        switchBeanList: ArrayList<FolderRecommendSwitchBean.RecommendSwitchBean>
    ) = Unit

    /**
     * Returns an empty string for any index.
     */
    override fun getResourceByIndex(index: Int): String {
        return ""
    }

    override fun getFolderRecommendDescribe(folderInfos: List<FolderInfo>): String {
        return ""
    }

    override fun clearRecommendBySettings(folderInfo: FolderInfo) = Unit
}
