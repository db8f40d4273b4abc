/*
 * Decides whether the taskbar's subscribe entries (all apps, file manager, CUI) are enabled, from
 * feature flags and the file manager app's state, and reports changes to
 * TaskbarSettingStateListenHelper under fixed setting keys. One shared instance is reached through
 * getInstance. isCUIEnable is worked out again on every read. isFileManagerEnable is cached and
 * refreshed by updateFileManagerState. Each update method notifies the listener only when the
 * matching taskbar setting is switched on.
 */
package com.android.launcher3.hotseat.subscribe

import com.android.common.LauncherApplication
import com.android.common.config.LogMessageBuilder
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.taskbar.TaskbarSettingStateListenHelper
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.filemanager.FileManagerUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.inputconsumers.OplusCuiInputConsumer
import com.oplus.basecommon.log.LogUtils

class SubscribeItemStateHelper {

    /**
     * The shown code assigns this only in init, so it holds the same value for the life of the
     * instance.
     */
    var isAllAppsEnable = true
    var isFileManagerEnable = true

    init {
        isAllAppsEnable = !AppFeatureUtils.isTaskbarSubscribeDisable
        // This uses the same three-way condition that updateFileManagerState re-evaluates later.
        // Any one of these gives false: subscribe is disabled, the file manager app is not
        // enabled, or the smart sidebar is confidential.
        isFileManagerEnable = !AppFeatureUtils.isTaskbarSubscribeDisable &&
                FileManagerUtils.getInstance().isFileManagerApplicationEnable &&
                !AppFeatureUtils.isSmartSideBarConfidential

        // Reading isCUIEnable here runs its getter, so the logged value is a fresh computation and
        // not a stored field.
        LogMessageBuilder.appendAndLog(
            LogMessageBuilder.buildMessage(
                "init,isAllAppsEnable:", isAllAppsEnable, ",isGlobalSearchEnable:", isCUIEnable,
                ",isFileManagerEnable:"
            ), isFileManagerEnable, "Taskbar", "SubscribeItemStateHelper"
        )
    }

    /**
     * This has no backing field, so every access queries the flags again and may return a
     * different value over time.
     */
    val isCUIEnable: Boolean
        get() {
            // The transient state and the navigation-bar flag only feed the verbose log; neither
            // affects the returned value.
            val taskbarTransientState = TaskbarSettingsConfig.get(LauncherApplication.getAppContext()).isTaskbarTransientState()
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v("SubscribeItemStateHelper", LogMessageBuilder.buildMessage(
                    "isCUIEnable,isTaskbarSubscribeDisable=", AppFeatureUtils.isTaskbarSubscribeDisable,
                    ",isCUISupport=", OplusCuiInputConsumer.isCUISupport(), ",hasNavigationBar="
                )
                    .append(DisplayController.hasNavigationBar()).append(",isTransientState=")
                    .append(taskbarTransientState).toString())
            }
            // This is true only when all four checks pass. On a tablet it is always false,
            // whatever the other flags say.
            return !AppFeatureUtils.isTaskbarSubscribeDisable && OplusCuiInputConsumer.isCUISupport() && !AppFeatureUtils.isTablet() && !IndicatorEntry.isSupportBreenoEntry()
        }

    fun updateBreenoState() {
        // When the Breeno taskbar setting is off, no change notification is sent at all.
        if (!TaskbarSettingsConfig.get(LauncherApplication.getAppContext()).isTaskbarBreenoSettingEnable()) {
            LogUtils.d("Taskbar", "SubscribeItemStateHelper", "updateBreenoState,!isTaskbarBreenoSetting,no need deal")
            return
        }
        LogControllerWriter.logBoolean("updateBreenoState,isCUIEnable:", "Taskbar", "SubscribeItemStateHelper", isCUIEnable)
        // The freshly computed CUI state is pushed under the Breeno entry key.
        TaskbarSettingStateListenHelper.getInstance().onSubscribePackageChange(
            "enable_launcher_tools_breeno_entry",
            isCUIEnable
        )
    }

    fun updateFileManagerState() {
        val oplusLauncher = TaskbarUtils.getOplusLauncher()
        // While the workspace is loading, the whole update is skipped, including the cache
        // refresh. If no launcher is found, the update goes ahead.
        if (oplusLauncher != null && oplusLauncher.isWorkspaceLoading()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("SubscribeItemStateHelper", "updateFileManagerState : isWorkspaceLoading == true")
            }
        } else {
            // The cache is refreshed before the setting check, so the field stays current even
            // when the file manager setting is off and no notification follows.
            isFileManagerEnable =
                !AppFeatureUtils.isTaskbarSubscribeDisable && FileManagerUtils.getInstance().isFileManagerApplicationEnable &&
                        !AppFeatureUtils.isSmartSideBarConfidential
            if (!TaskbarSettingsConfig.get(LauncherApplication.getAppContext()).isTaskbarFileManagerSettingEnable()) {
                LogUtils.d(
                    "Taskbar",
                    "SubscribeItemStateHelper",
                    "updateFileManagerState,!fileManagerSwitchOn,no need deal"
                )
                return
            }
            LogControllerWriter.logBoolean("updateFileManagerState,isFileManagerAppEnable:", "Taskbar", "SubscribeItemStateHelper", isFileManagerEnable)
            TaskbarSettingStateListenHelper.getInstance().onSubscribePackageChange(
                "enable_launcher_tools_filemanager_entry",
                isFileManagerEnable
            )
        }
    }

    companion object {
        private const val TAG: String = "SubscribeItemStateHelper"
        private var sInstance: SubscribeItemStateHelper? = null

        // Double-checked lazy creation of the shared instance
        @JvmStatic
        fun getInstance(): SubscribeItemStateHelper {
            var localInstance: SubscribeItemStateHelper? = sInstance
            if (localInstance == null) {
                synchronized(SubscribeItemStateHelper::class.java) {
                    // The field is read again under the lock so that a thread that waited on the
                    // lock reuses an instance another thread just created.
                    localInstance = sInstance
                    if (localInstance == null) {
                        sInstance =
                            SubscribeItemStateHelper()
                        localInstance = sInstance
                    }
                }
            }
            // Both paths leave localInstance non-null, so the assertion cannot fail here.
            return localInstance!!
        }
    }
}
