/*
 * Derives the launcher's log configuration from system properties, the app's debuggable flag and a
 * settings key, and keeps it current. init reads the build and log-control properties once,
 * registers a content observer on the log_switch_type key and runs updateState right away. Each
 * later change to that key reruns updateState on the utilities executor's handler. updateState
 * sets the normal-logging flag and copies it to the input channel debug flag, refreshes
 * drawBackground and sends message 1 to the dump handler. When the panic property is set, it also
 * stops OTA persistent logging and deletes launcher dumps.
 */
package com.android.common.logcontroller

import android.app.AppGlobals
import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.ContentObserver
import android.os.SystemProperties
import android.provider.Settings
import android.util.Log
import com.android.common.config.VersionInfo
import com.android.systemui.shared.system.InputChannelCompat
import com.oplus.basecommon.log.FileLogController
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely

object ProviderLogController : FileLogController() {
    private const val LOGGING_STATUS_KEY = "log_switch_type"
    private val logObserver: ContentObserver = object : ContentObserver(OplusExecutors.UTILS_EXECUTOR.handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Log.i("Launcher.LogUtils", "mDebugSwitchObserver: selfChange = $selfChange")
            updateState()
        }
    }

    /**
     * Re-read from debug.launcher.draw.background on every updateState; exposed as a static for
     * Java callers.
     */
    @JvmStatic
    var drawBackground: Boolean = false

    private fun updateState() {
        val info = AppGlobals.getInitialApplication().applicationInfo
        // Reads the flag from the installed application info on each call, so it follows the
        // running build rather than a cached value.
        mLogConfig.isLogDebuggable = info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        val isPanicOpen = SystemProperties.getBoolean("persist.sys.assert.panic", false)
        val debuggable = mLogConfig.isLogDebuggable
        val isAlwayson = mLogConfig.isAlwayson
        Log.i("Launcher.LogUtils", "debuggable = $debuggable, isPanicOpen = $isPanicOpen, isAlwayson = $isAlwayson")

        // Normal logging is on if either source allows it; for example, a non-debuggable build
        // with persist.sys.assert.panic true still gets it.
        mLogConfig.isNormal = mLogConfig.isLogDebuggable || isPanicOpen
        if (mLogConfig.isNormal) {
            Log.i("Launcher.LogUtils", "Launcher VersionInfo (VersionName_CommitId_Date): " +
                        VersionInfo.getLauncherVersionString(AppGlobals.getInitialApplication().applicationContext))
        }

        InputChannelCompat.sIsOpenDebug = mLogConfig.isNormal

        drawBackground = SystemProperties.getBoolean("debug.launcher.draw.background", false)
        DumpLogController.getInstance().dumpHandler.sendEmptyMessage(1)
        // The OTA log is stopped and dumps are deleted only when panic is set; turning panic off
        // later does not restart either.
        if (isPanicOpen) {
            OtaLogController.getInstance().stopPersistentLog()
            deleteLauncherDumps(0)
        }
    }

    fun init(context: Context) {
        mLogConfig.isReleaseVersion = SystemProperties.getBoolean("ro.build.release_type", false)
        mLogConfig.isAlwayson = SystemProperties.getBoolean("persist.sys.alwayson.enable", false)
        mLogConfig.setIsLogCtl(SystemProperties.getInt("persist.logd.flowctrl.on", 0))
        LogUtilsConfig.setDebugKeysState(0)
        // Registration is asynchronous, so the direct updateState call below sets the initial
        // state instead of waiting for a change notification.
        context.applicationContext.contentResolver.asyncRegisterContentObserverPurely(
            Settings.System.getUriFor(LOGGING_STATUS_KEY), true, logObserver)
        updateState()
    }
}
