/*
 * Two static checks read carrier configuration. One asks the workspace helper's current customizer
 * whether a carrier layout was applied. The other looks a package up in the empty-cell helper's
 * package-to-screen map.
 */
package com.android.launcher.operators

import android.content.Context
import com.android.launcher.DefaultWorkspaceHelper

/**
 * Checks the carrier customization makes on the home screen's layout.
 */
object OperatorsUtils {

    /**
     * Whether the carrier's layout has been put in place (the carrier customizer reset the home
     * screen for the inserted SIM), so the layout must be loaded again from the carrier's files.
     */
    @JvmStatic
    fun isNeedReloadAfterLauncher(context: Context): Boolean {
        val customizer = DefaultWorkspaceHelper.getCustomizer(context)
        return customizer is GeneralCustomizer && customizer.hasInitLayout(context)
    }

    /**
     * Whether [packageName] has its own screen in the carrier's list of apps placed in empty
     * cells, so it is not put on the last screen [screenId] like other apps.
     */
    @JvmStatic
    fun checkFindIcon(packageName: String?, screenId: Int): Boolean {
        if (packageName == null) return false
        val screen = PlacePackagesInEmptyGridHelper.getInstance().getAppScreenConfig()[packageName]
        // Example: the map gives the package screen 2; checking screen 2 gives false, checking
        // screen 4 gives true, and a package with no screen index gives false.
        return screen != null && screen != screenId
    }
}
