/*
 * Relays loader and binding lifecycle events to the restore-state, simple-mode, screen-rotation
 * and provider helpers, so each hook only dispatches. The two overridden methods serve the
 * launcher lifecycle observer interface, and the rest are static for Java callers in the loader.
 * The object keeps no state of its own. Inside each hook the helpers are notified in the order
 * written, for example restore state before simple mode when a layout load starts or ends.
 */
package com.android.launcher3.model

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.logcontroller.OppoRestoreLogController
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.LauncherSimpleModeHelper
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.layout.LayoutLeakDetector
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.OplusLauncherProvider

object LoaderStateHelper : ILauncherLifecycleObserver {

    override fun onHotSeatFinishBinding() {
        LauncherSimpleModeHelper.getInstance().onHotSeatFinishBinding()
    }

    /**
     * Restore state and its log controller hear of the finished workspace binding before simple
     * mode does; then the mode change decides whether the layout leak check runs.
     */
    override fun onLauncherItemsFinishBinding() {
        val context = LauncherApplication.getAppContext()
        RestoreStateHelper.onWorkspaceFinishBindingFromRestore(context)
        OppoRestoreLogController.getInstance().onWorkspaceFinishBinding()

        LauncherSimpleModeHelper.getInstance().onWorkspaceFinishBinding()
        val modeManager = LauncherModeManager.getInstance()
        var isMigrateStandardToSimple = false
        // True when the previous mode was Simple and the current one is not, e.g. last Simple and
        // current Standard.
        if (modeManager.lastLauncherMode == LauncherMode.Simple && modeManager.curLauncherMode != LauncherMode.Simple) {
            isMigrateStandardToSimple = true
        }
        var isMigrateStandardToDrawer = false
        // True only when a previous mode is recorded, it was not Drawer, and the current mode is
        // Drawer; a null last mode never sets this.
        if (modeManager.lastLauncherMode != null && modeManager.lastLauncherMode != LauncherMode.Drawer && modeManager.curLauncherMode == LauncherMode.Drawer) {
            isMigrateStandardToDrawer = true
        }
        if (isMigrateStandardToSimple || isMigrateStandardToDrawer) {
            LayoutLeakDetector.checkAndFixLeaks()
        }
    }

    @JvmStatic
    fun onInitialBindComplete() {
        LauncherSimpleModeHelper.getInstance().onInitialBindComplete()
    }

    @JvmStatic
    fun onWorkspaceLoadComplete(context: Context) {
        // Clears the provider's default-XML loading flag once the workspace has loaded, before the
        // rotation load lifecycle is told that all items are bound.
        OplusLauncherProvider.setLoadingFromDefaultXml(false)
        ScreenRotationHelper.getInstance().loadLifecycle.onAllWorkspaceItemsBindCompleted(context)
    }

    @JvmStatic
    fun onLayoutLoadEndOrCancel(bgDataModel: BgDataModel) {
        RestoreStateHelper.onLayoutLoadEndOrCancel(bgDataModel)
        LauncherSimpleModeHelper.getInstance().onLayoutLoadEndOrCancel()
    }

    @JvmStatic
    fun onLayoutLoadStart() {
        RestoreStateHelper.onLayoutLoadStart()
        LauncherSimpleModeHelper.getInstance().onLayoutLoadStart()
    }

    @JvmStatic
    fun onLayoutLoadReady() {
    }

    @JvmStatic
    fun onPreLoadAndBindWorkspace(context: Context) {
        ScreenRotationHelper.getInstance().loadLifecycle.preLoadAndBindWorkspace(context)
    }

    @JvmStatic
    fun onCurrentScreenFinishBinding() {
        LauncherSimpleModeHelper.getInstance().onCurrentScreenFinishBinding()
    }

    @JvmStatic
    fun onAllAppAdapterFinishBinding(context: Context) {
        RestoreStateHelper.onAllAppAdapterFinishBindingFromRestore(context)
    }

    @JvmStatic
    fun onAllAppsLoaded() {
        LauncherSimpleModeHelper.getInstance().onAllAppsLoaded()
    }
}
