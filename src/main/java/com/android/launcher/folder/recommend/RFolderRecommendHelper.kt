/*
 * Process-wide facade that forwards each RRecommendItf call to whatever implementation is stored
 * in mRecommendItf. With no delegate set, calls do nothing and queries fall back to defaults.
 * isRecommendEnable defaults to true, the other switch queries to false and the string getters to
 * null. It also holds the settings title identifiers, the per-source switch keys and the JSON key
 * that the backend reads from store payloads.
 */
package com.android.launcher.folder.recommend

import androidx.lifecycle.LifecycleOwner

import com.android.launcher.folder.recommend.bean.FolderRecommendSwitchBean
import com.android.launcher3.model.data.FolderInfo

import java.util.ArrayList

object RFolderRecommendHelper : RRecommendItf {
    const val FOLDER_SETTING_TITLE = 1
    const val FOLDER_RECOMMEND_SETTING_TITLE = 2
    const val KEY_FEATURE_RECOMMEND_ENABLE = "KEY_FEATURE_RECOMMEND_ENABLE"
    const val KEY_GOOGLE_RECOMMEND_ENABLE = "KEY_GOOGLE_RECOMMEND_ENABLE"
    const val KEY_TOOLS_RECOMMEND_ENABLE = "KEY_TOOLS_RECOMMEND_ENABLE"
    const val KEY_USER_DEFINED_RECOMMEND_ENABLE = "KEY_USER_DEFINED_RECOMMEND_ENABLE"
    const val KEY_MUST_PLAY_RECOMMEND_ENABLE = "KEY_MUST_PLAY_RECOMMEND_ENABLE"
    const val KEY_MOREAPPS_RECOMMEND_ENABLE = "KEY_MOREAPPS_RECOMMEND_ENABLE"
    /**
     * Null until assigned from elsewhere. Calls made before assignment are dropped, and
     * reassigning it redirects all later calls to the new object.
     */
    var mRecommendItf: RRecommendItf? = null
    /**
     * JSON key that OplusFolderRecommendImpl.updateFolderRecommendSwitch reads with getInt; only
     * the value 1 means enabled.
     */
    const val STORE_FOLDER_CONTENT_RECOMMEND_ENABLE = "storeFolderContentRecommendEnable"

    override fun enableFolderContentRecommend(enable: Boolean) {
        mRecommendItf?.enableFolderContentRecommend(enable)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mRecommendItf?.onDestroy(owner)
    }

    override fun onCreate(owner: LifecycleOwner) {
        mRecommendItf?.onCreate(owner)
    }

    override fun isRecommendEnable(): Boolean {
        // Unlike the per-source switches, overall recommendation is treated as on when no delegate
        // is set.
        return mRecommendItf?.isRecommendEnable() ?: true
    }

    override fun featureEnable(): Boolean {
        // The per-source switches default to off when no delegate is set.
        return mRecommendItf?.featureEnable() ?: false
    }

    override fun googleEnable(): Boolean {
        return mRecommendItf?.googleEnable() ?: false
    }

    override fun toolsEnable(): Boolean {
        return mRecommendItf?.toolsEnable() ?: false
    }

    override fun userDefinedEnable(): Boolean {
        return mRecommendItf?.userDefinedEnable() ?: false
    }

    override fun mustPlayEnable(): Boolean {
        return mRecommendItf?.mustPlayEnable() ?: false
    }

    override fun updateFolderRecommendSwitch(jsonArgs: String) {
        mRecommendItf?.updateFolderRecommendSwitch(jsonArgs)
    }

    override fun updateFolderRecommendSwitchConfig(jsonArgs: String) {
        mRecommendItf?.updateFolderRecommendSwitchConfig(jsonArgs)
    }

    override fun marketVersionUpdate() {
        mRecommendItf?.marketVersionUpdate()
    }

    override fun getFolderRecommendSwitchBean(
        recommendId: Int,
        folderStatus: Int,
        switchBeanList: ArrayList<FolderRecommendSwitchBean.RecommendSwitchBean>
    ) {
        // The list is handed to the delegate to act on; with no delegate it stays unchanged.
        mRecommendItf?.getFolderRecommendSwitchBean(recommendId, folderStatus, switchBeanList)
    }

    /**
     * Returns null without a delegate, whereas OplusFolderRecommendImpl returns an empty string,
     * so callers must handle both.
     */
    override fun getResourceByIndex(index: Int): String? {
        return mRecommendItf?.getResourceByIndex(index)
    }

    override fun getFolderRecommendDescribe(folderInfos: List<FolderInfo>): String? {
        return mRecommendItf?.getFolderRecommendDescribe(folderInfos)
    }

    override fun clearRecommendBySettings(folderInfo: FolderInfo) {
        mRecommendItf?.clearRecommendBySettings(folderInfo)
    }

}
