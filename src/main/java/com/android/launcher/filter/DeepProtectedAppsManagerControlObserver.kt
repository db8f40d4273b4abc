/*
 * Mirrors the system's access-control callbacks into the shared DeepProtectedAppsManager state.
 * Toggling encryption either rebuilds the encrypted-app sets on the launcher worker thread or
 * clears them at once. Per-package encryption events update the set for user 0 or a per-user set
 * for multi-app users. Hide events and hide-switch changes are sent to the manager on the worker
 * thread, and only while the manager's hidden switch allows them.
 */
package com.android.launcher.filter

import android.os.UserHandle
import com.android.common.config.DebugLog2
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.DebugLogUtils
import com.android.launcher3.LauncherModel
import com.oplus.app.IOplusAccessControlObserver
import com.oplus.app.OplusAccessControlInfo
import com.oplus.basecommon.log.LogUtils
import java.util.Collections
import java.util.HashSet

class DeepProtectedAppsManagerControlObserver(private val manager: DeepProtectedAppsManager) :
    IOplusAccessControlObserver.Stub() {

    override fun onEncryptEnableChange(enable: Boolean) {
        DebugLog2.logBoolean("[onEncryptEnableChange]: enable = ", "DeepProtectedAppsManager", enable)

        // The flag is stored before the branch reads it back, so the worker task starts only once
        // the manager already reports encryption as enabled.
        manager.isEncryptionEnabled = enable

        if (manager.isEncryptionEnabled) {
            LauncherModel.runOnWorkerThread {
                manager.initEncryptionApps()
            }
        } else {
            // Clearing runs on the calling thread rather than the worker thread, so both
            // collections are emptied before this callback returns.
            manager.encryptionApps.clear()
            manager.multiEncryptionAppMap.clear()
        }
    }

    override fun onEncryptStateChange(info: OplusAccessControlInfo) {
        LogUtils.d(
            "DeepProtectedAppsManager",
            "[onEncryptStateChange]: info = $info"
        )

        // User 0 maps to the main set, any other non-multi-app user maps to null and the event is
        // dropped, and a multi-app user gets its own set.
        val apps = when {
            info.userId == 0 ->
                manager.encryptionApps

            !MultiAppManager.getInstance().isMultiAppUserId(info.userId) ->
                null

            else -> {
                // Creates an empty synchronized set the first time a multi-app user reports a
                // change.
                if (!manager.multiEncryptionAppMap.containsKey(info.userId)) {
                    manager.multiEncryptionAppMap.put(
                        info.userId,
                        Collections.synchronizedSet(HashSet())
                    )
                }
                manager.multiEncryptionAppMap[info.userId]
            }
        }

        apps?.let {
            if (info.isEncrypted) {
                it.add(info.mName)
            } else {
                it.remove(info.mName)
            }
        }
    }

    override fun onHideStateChange(info: OplusAccessControlInfo) {
        LogUtils.i(
            "DeepProtectedAppsManager",
            "[onHideStateChange]: colorAccessControlInfo = $info"
        )

        // Checked on the calling thread, so no worker task is posted while the switch is off.
        if (!manager.isHiddenSwitchOn) {
            LogUtils.w(
                "DeepProtectedAppsManager",
                "[onHideStateChange] isHiddenSwitchOn is false, do nothing!"
            )
            return
        }
        // An event without a package name is dropped.
        val packageName = info.mName ?: return

        LauncherModel.runOnWorkerThread {
            manager.onHideStateChanged(
                packageName,
                UserHandle(info.userId),
                info.isHideIcon
            )

        }
    }

    override fun onHideEnableChange(enable: Boolean) {
        DebugLogUtils.logBoolean(
            "[onHideEnableChange] enable = ",
            "DeepProtectedAppsManager",
            enable
        )

        LauncherModel.runOnWorkerThread {
            // Only react when the switch state actually changes
            if (manager.isHiddenSwitchOn xor enable) {
                manager.isHiddenSwitchOn = enable
                if (enable) {
                    // Hidden-app info is loaded before hideAllHiddenApps runs.
                    manager.initHiddenAppInfo()
                    manager.hideAllHiddenApps()
                } else {
                    manager.unHideAllHiddenApps()
                }
            }
        }
    }

}
