package com.android.launcher.sellmode

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Process
import com.android.common.config.VersionInfo
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.R
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.android.launcher3.widget.PendingAddWidgetInfo
import com.oplus.basecommon.log.LogUtils

/**
 * The demo widgets of a device shown in a shop (sale mode): the widgets of the packages listed in
 * hide_shortcuts_sell_mode_pkgs are put on the home screen, and pages left empty are removed.
 */
class SaleModeWidgetController(private val context: Context) {

    /** Adds each sale-mode widget that is not on the home screen yet where there is room. */
    fun addSaleWidgetToLauncher() {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher? ?: return
        val placed = synchronized(launcher.model.mBgDataModel) {
            launcher.model.mBgDataModel.appWidgets.mapNotNull { it.providerName }.toSet()
        }
        val manager = AppWidgetManager.getInstance(context)
        for (pkg in context.resources.getStringArray(R.array.hide_shortcuts_sell_mode_pkgs)) {
            for (provider in manager.getInstalledProvidersForPackage(pkg, Process.myUserHandle())) {
                if (provider.provider in placed) {
                    continue
                }
                val info = LauncherAppWidgetProviderInfo.fromProviderInfo(context, provider)
                val added = launcher.addWidgetFromToggleItemOps(
                    PendingAddWidgetInfo(info, LauncherSettings.Favorites.CONTAINER_DESKTOP), false, false
                )
                LogUtils.d(TAG, "addSaleWidgetToLauncher ${provider.provider} added=$added")
            }
        }
    }

    /** Removes the home screen pages that hold nothing. */
    fun stripEmptyScreens() {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher? ?: return
        launcher.workspace?.stripEmptyScreens()
    }

    companion object {
        private const val TAG = "SaleModeWidgetController"

        @JvmStatic
        fun isSaleMode2020(context: Context): Boolean = VersionInfo.isSaleMode2020Model(context)
    }
}
