/*
 * Installs FolderExpCommonRecommendImpl as FolderRecommendHelper's delegate, only when
 * FeatureOption.isOPDevice is false.
 */
package com.android.launcher.folder.recommend

import android.content.Context

import com.android.common.config.FeatureOption

object RFolderRecommendInject {
    fun init(context: Context) {
        if (!FeatureOption.isOPDevice) {
            FolderRecommendHelper.mRecommendItf = FolderExpCommonRecommendImpl(context)
        }
    }
}
