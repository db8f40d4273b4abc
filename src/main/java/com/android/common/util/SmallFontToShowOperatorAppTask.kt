/*
 * Applies the carrier small-font change. It clears the font cache and re-applies the custom font
 * size, then records the change flag as 1. It sets the grid manually only when no layout update is
 * needed after COTA. It returns early without an app context.
 */
package com.android.common.util

import com.android.common.LauncherApplication
import com.android.launcher.layout.CustomLayoutHelper
import com.android.launcher3.LauncherAppState

object SmallFontToShowOperatorAppTask : Runnable {
    override fun run() {
        val context = LauncherApplication.getAppContext() ?: return
        FontManager.INSTANCE.get(context).run {
            clearFontCache()
            setCustomFontSize()
        }
        LauncherSharedPrefs.setChangeSmallFontForCarrier(context, 1)
        // When a layout update is needed after COTA, the grid is left unchanged here; a missing
        // launcher or device profile also skips it.
        if (!CustomLayoutHelper.getInstance().needUpdateLayoutAfterCota(context)) {
            LauncherAppState.getInstanceNoCreate()?.model?.launcher?.deviceProfile?.config()?.inv?.setCurrentGridManual(context)
        }
    }
}
