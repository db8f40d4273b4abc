/*
 * Switches app names in the all-apps view to two lines. It reapplies the current grid unless the
 * layout helper says an update is needed after Cota. It then sets two-line labels on app icons and
 * forces a model reload unless isCotaReload is true.
 */
package com.android.common.util

import com.android.launcher.layout.CustomLayoutHelper
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.model.data.AppInfo
import com.oplus.basecommon.log.LogUtils

internal object AppNameShowInTwoLinesRunnable : Runnable {
    override fun run() {
        val customLayoutHelper = CustomLayoutHelper.getInstance()
        // Every step goes through getInstanceNoCreate with safe calls, so the step does nothing if
        // the app state, model or launcher does not exist yet.
        if (!customLayoutHelper.needUpdateLayoutAfterCota(LauncherAppState.getInstanceNoCreate()?.context)) {
            LauncherAppState.getInstanceNoCreate()?.model?.launcher?.deviceProfile?.config()?.inv?.setCurrentGridManual(
                LauncherAppState.getInstanceNoCreate()?.context
            )
        }
        LauncherAppState.getInstanceNoCreate()?.model?.launcher?.appsView?.appsStore?.updateAllIcons {
            // Only bubble text views tagged with an AppInfo get two lines; any other view passed
            // in by updateAllIcons is left alone.
            if (it is OplusBubbleTextView && it.getTag() is AppInfo) {
                it.maxLines = 2
            }
        }
        if (!AppFeatureUtils.isCotaReload()) {
            LauncherAppState.getInstanceNoCreate()?.model?.forceReload()
            LogUtils.d("AppFeatureUtils", "isAppNameShowInTwoLines is forceReload")
        }
    }
}
