/*
 * Stores 1 as the drawer two-line app name setting in shared preferences, then reapplies the
 * current grid unless the layout helper reports an update is needed after Cota.
 */
package com.android.common.util

import com.android.common.LauncherApplication
import com.android.launcher.layout.CustomLayoutHelper
import com.android.launcher3.LauncherAppState

internal object AppNameTwoLinesForDrawerRunnable : Runnable {
    override fun run() {
        // With no application context the runnable returns early, so neither the preference nor
        // the grid changes.
        val context = LauncherApplication.getAppContext().let {
            if (it==null) return else it
        }
        LauncherSharedPrefs.setAppNameTwoLinesForDrawer(context, 1)
        if (!CustomLayoutHelper.getInstance().needUpdateLayoutAfterCota(context)) {
            LauncherAppState.getInstanceNoCreate()?.model?.launcher?.deviceProfile?.config()?.inv?.setCurrentGridManual(
                context
            )
        }
    }
}
