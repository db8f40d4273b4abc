/*
 * Turns on app-store content recommendation for every recommend switch. It builds the switch JSON
 * from the support value and stores it. When debug logging is on, it first logs the value and the
 * five nearest callers.
 */
package com.android.launcher.folder.download

import android.content.Context
import android.os.Debug
import androidx.collection.PrefixedValue
import com.oplus.basecommon.log.LogUtils

internal fun setAppStoreContentRecommendWithOutSwitch(folderRecommendSupport: Int, context: Context) {
    if (LogUtils.isLoggableDebug()) {
        LogUtils.d(
            "FolderRecommendUtils",
            PrefixedValue.withPrefix(folderRecommendSupport, "setAppStoreContentRecommend:"),
            Debug.getCallers(5)
        )
    }

    FolderRecommendUtils.setAppStoreContentRecommendEnable(
        context,
        FolderRecommendUtils.createSwitchJsonForAllRecommend(context, folderRecommendSupport)
    )
}
