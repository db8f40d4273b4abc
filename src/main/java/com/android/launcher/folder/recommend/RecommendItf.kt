/*
 * Declares the folder recommend switch operations that a launcher lifecycle observer must offer.
 * These cover reading enable states per recommendId, setting them from a boolean or JSON argument
 * strings, and reacting to market version updates. getFolderContentRecommendSwitchBean returns
 * nothing and fills the caller's list instead.
 */
package com.android.launcher.folder.recommend

import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.folder.recommend.bean.FolderRecommendSwitchBean

/**
 * Recommend switch operations that follow the launcher lifecycle.
 */
public interface RecommendItf : ILauncherLifecycleObserver {

    fun enableFolderContentRecommend(enable: Boolean)

    fun getContentRecommendEnable(recommendId: Int): Boolean

    /**
     * Nothing is returned. Results come back through switchBeanList.
     */
    fun getFolderContentRecommendSwitchBean(
        recommendId: Int,
        folderStatus: Int,
        switchBeanList: ArrayList<FolderRecommendSwitchBean.RecommendSwitchBean>
    )

    fun getFootRecommendEnable(recommendId: Int): Boolean

    fun isSettingRecommendEnable(): Boolean

    fun marketVersionUpdate()

    fun setMultipleFooterRecommendEnable(jsonArgs: String)

    fun updateFolderContentRecommendEnable(jsonArgs: String)

    fun updateMultipleFolderContentRecommendEnable(jsonArgs: String)
}
