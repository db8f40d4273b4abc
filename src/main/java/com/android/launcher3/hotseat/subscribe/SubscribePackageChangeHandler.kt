/*
 * Turns package-change intents into delayed refreshes of SubscribeItemStateHelper. An intent's
 * package name is checked against the speech assistant and smart sidebar packages. On tablets, a
 * smart sidebar PACKAGE_CHANGED must also list the package itself among its changed components.
 * Each refresh is posted to the main executor's handler after any pending copy is removed, so a
 * burst of changes collapses into one update 500 ms after the last one.
 * isGlobalSearchApplicationEnable separately asks SearchManager and PackageManager whether a
 * global search activity exists and is enabled.
 */
package com.android.launcher3.hotseat.subscribe

import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogger
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.basecommon.util.IntentUtils

object SubscribePackageChangeHandler {
    private const val FILE_MANAGER_PACKGE_NAME = "com.coloros.smartsidebar"
    private const val TAG = "SubscribePackageChangeHandler"
    private const val UPDATE_STATE_DELAY = 500L
    private val globalSearchPackages: List<String>
    /**
     * These runnables are kept as fields so that removeCallbacks receives the same object that was
     * posted. A new lambda on each call would not match, and the update would run once per call.
     */
    private var updateBreenoStateRunnable: Runnable =
        Runnable { SubscribeItemStateHelper.getInstance().updateBreenoState() }
    private var updateFileManagerStateRunnable: Runnable =
        Runnable { SubscribeItemStateHelper.getInstance().updateFileManagerState() }

    init {
        globalSearchPackages =
            listOf("com.oppo.quicksearchbox", "com.heytap.quicksearchbox", "com.google.android.googlequicksearchbox")
    }

    @JvmStatic
    fun isGlobalSearchApplicationEnable(): Boolean {
        // "search" is the system service name that Context.SEARCH_SERVICE stands for.
        val searchManager: SearchManager =
            LauncherApplication.getAppContext().getSystemService("search") as SearchManager
        var result: ComponentName? = null
        // An IllegalStateException whose message does not mention an unlocked user falls through
        // with result still null, so the method returns false.
        try {
            result = searchManager.globalSearchActivity
        } catch (e: java.lang.IllegalStateException) {
            LogUtils.e(
                TAG,
                "globalSearchActivity exception:" + e.message
            )
            val message: String? = e.message
            // The match is case-sensitive. While the user is locked, the entry is reported as
            // enabled rather than unknown.
            if (message != null && message.contains("isn't unlocked", false)) {
                LogUtils.d("Taskbar","SubscribePackageChangeHandler","isGlobalSearchApplicationEnable,user isn't unlocked,return default enable")
                return true
            }
        }
        LogUtils.d("Taskbar","SubscribePackageChangeHandler","globalSearchActivity,globalSearchComponent:" + result)
        if (result == null) {
            return false
        }
        val componentEnabledSetting = LauncherApplication.getAppContext().getPackageManager().getComponentEnabledSetting(result)
        ConfigLogger.logInt("globalSearchActivity,getComponentEnabledSetting:", componentEnabledSetting, "Taskbar", "SubscribePackageChangeHandler")
        // 0 and 1 are PackageManager's DEFAULT and ENABLED states. Any of the disabled states (2,
        // 3 or 4) gives false.
        return componentEnabledSetting == 0 || componentEnabledSetting == 1
    }

    @JvmStatic
    fun onBreenoAppStateChange() {
        LogUtils.d("Taskbar",TAG, "onGlobalSearchAppStateChange")
        val mainExecutor: LooperExecutor = Executors.MAIN_EXECUTOR
        // This is a debounce: three calls 100 ms apart cause one run, 500 ms after the third call.
        mainExecutor.getHandler().removeCallbacks(updateBreenoStateRunnable)
        mainExecutor.getHandler().postDelayed(updateBreenoStateRunnable, 500L)
    }

    @JvmStatic
    fun onFileManagerAppStateChange() {
        LogUtils.d("Taskbar",TAG, "onFileManagerAppStateChange")
        val mainExecutor: LooperExecutor = Executors.MAIN_EXECUTOR
        mainExecutor.getHandler().removeCallbacks(updateFileManagerStateRunnable)
        mainExecutor.getHandler().postDelayed(updateFileManagerStateRunnable, 500L)
    }

    @JvmStatic
    fun onSubscribeItemPackageChanged(intent: Intent) {
        // For a package:com.example URI the scheme-specific part is the package name. The method
        // returns early if the data or that part is missing.
        val packageName: String = (intent.getData() ?: return).getSchemeSpecificPart() ?: return
        // On tablets, only react to smart sidebar changes that touch the package component itself
        if (AppFeatureUtils.isTablet() && "android.intent.action.PACKAGE_CHANGED" == intent.getAction() && "com.coloros.smartsidebar".contains(
				packageName,
				false
			)
        ) {
            val stringArrayExtra: Array<String>? =
                IntentUtils.getStringArrayExtra(intent, "android.intent.extra.changed_component_name_list")
            // This filter runs only on tablets for PACKAGE_CHANGED. Other actions and phones go
            // straight to the launcher check.
            var needUpdate: Boolean = false
            if (stringArrayExtra != null) {
                // needUpdate becomes true if any entry in the changed list equals the package name
                // itself, which marks a package-level change rather than one limited to inner
                // components.
                for (s in stringArrayExtra) {
                    if (packageName == s) {
                        needUpdate = true
                    }
                }
            }
            if (!needUpdate) {
                LogUtils.d(
                    TAG,
                    "tablet do not need subscribe smartside bar component change."
                )
                return
            }
        }
        val oplusLauncher = TaskbarUtils.getOplusLauncher()
        // Nothing is scheduled when there is no launcher or while the workspace is loading.
        if (oplusLauncher != null && !oplusLauncher.isWorkspaceLoading()) {
            // The test is whether the literal contains packageName, so both the exact package name
            // and any substring of that literal match.
            if ("com.heytap.speechassist".contains(packageName, false)) {
                onBreenoAppStateChange()
            }
            if ("com.coloros.smartsidebar".contains(packageName, false)) {
                onFileManagerAppStateChange()
            }
        }
    }
}
