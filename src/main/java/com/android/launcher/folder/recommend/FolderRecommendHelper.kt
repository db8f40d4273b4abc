/*
 * Exposes the folder recommendation interface as one process-wide object that forwards every call
 * to a replaceable delegate, mRecommendItf. While no delegate is set, each query returns a fixed
 * default and each update or lifecycle call does nothing. RFolderRecommendInject installs the
 * delegate on some devices, so callers can use this object without checking which implementation
 * exists. The string constants are shared key names and are not read in this object.
 */
package com.android.launcher.folder.recommend

import androidx.lifecycle.LifecycleOwner

import com.android.launcher.folder.recommend.bean.FolderRecommendSwitchBean

import java.util.ArrayList

object FolderRecommendHelper : RecommendItf {
    const val FOLDER_CONTENT_RECOMMEND_ENABLE = "folder_content_recommend_enable"
    const val STORE_FOLDER_CONTENT_RECOMMEND_ENABLE = "storeFolderContentRecommendEnable"
    const val KEY_FEATURE_RECOMMEND_ENABLE = "KEY_FEATURE_RECOMMEND_ENABLE"
    const val KEY_GOOGLE_RECOMMEND_ENABLE = "KEY_GOOGLE_RECOMMEND_ENABLE"
    const val KEY_MUST_PLAY_RECOMMEND_ENABLE = "KEY_MUST_PLAY_RECOMMEND_ENABLE"
    const val KEY_MUST_FOOTER_PLAY_RECOMMEND_ENABLE = "KEY_MUST_FOOTER_PLAY_RECOMMEND_ENABLE"
    const val KEY_MOREAPPS_RECOMMEND_ENABLE = "KEY_MOREAPPS_RECOMMEND_ENABLE"
    const val KEY_TOOLS_RECOMMEND_ENABLE = "KEY_TOOLS_RECOMMEND_ENABLE"
    const val KEY_TOOLS_FOOTER_RECOMMEND_ENABLE = "KEY_TOOLS_FOOTER_RECOMMEND_ENABLE"
    const val KEY_USER_DEFINED_FOOTER_RECOMMEND_ENABLE = "KEY_USER_DEFINED_FOOTER_RECOMMEND_ENABLE"
    const val KEY_GOOGLE_FOOTER_RECOMMEND_ENABLE = "KEY_GOOGLE_FOOTER_RECOMMEND_ENABLE"
    const val KEY_MOREAPPS_FOOTER_RECOMMEND_ENABLE = "KEY_MOREAPPS_FOOTER_RECOMMEND_ENABLE"
    const val KEY_FEATURE_FOOTER_RECOMMEND_ENABLE = "KEY_FEATURE_FOOTER_RECOMMEND_ENABLE"
    const val KEY_USER_DEFINED_RECOMMEND_ENABLE = "KEY_USER_DEFINED_RECOMMEND_ENABLE"

    /**
     * Set by RFolderRecommendInject.init; while it is null, every override below falls back to its
     * default.
     */
    var mRecommendItf: RecommendItf? = null

    /**
     * Without a delegate, content and footer recommendation are reported as off for every
     * recommendId.
     */
    override fun getContentRecommendEnable(recommendId: Int): Boolean = mRecommendItf?.getContentRecommendEnable(recommendId) ?: false

    override fun getFootRecommendEnable(recommendId: Int): Boolean = mRecommendItf?.getFootRecommendEnable(recommendId) ?: false

    /**
     * Unlike the two getters above, this fallback is true, so the setting reads as enabled when no
     * delegate is installed.
     */
    override fun isSettingRecommendEnable(): Boolean = mRecommendItf?.isSettingRecommendEnable() ?: true

    override fun enableFolderContentRecommend(enable: Boolean) {
        mRecommendItf?.enableFolderContentRecommend(enable)
    }

    override fun setMultipleFooterRecommendEnable(jsonArgs: String) {
        mRecommendItf?.setMultipleFooterRecommendEnable(jsonArgs)
    }

    override fun updateFolderContentRecommendEnable(jsonArgs: String) {
        mRecommendItf?.updateFolderContentRecommendEnable(jsonArgs)
    }

    override fun updateMultipleFolderContentRecommendEnable(jsonArgs: String) {
        mRecommendItf?.updateMultipleFolderContentRecommendEnable(jsonArgs)
    }

    /**
     * Results come back through switchBeanList, which the delegate fills; with no delegate the
     * list is left unchanged.
     */
    override fun getFolderContentRecommendSwitchBean(
        recommendId: Int,
        folderStatus: Int,
        switchBeanList: ArrayList<FolderRecommendSwitchBean.RecommendSwitchBean>,
    ) {
        mRecommendItf?.getFolderContentRecommendSwitchBean(recommendId, folderStatus, switchBeanList)
    }

    override fun marketVersionUpdate() {
        mRecommendItf?.marketVersionUpdate()
    }

    override fun onCreate(owner: LifecycleOwner) {
        mRecommendItf?.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mRecommendItf?.onDestroy(owner)
    }
}
