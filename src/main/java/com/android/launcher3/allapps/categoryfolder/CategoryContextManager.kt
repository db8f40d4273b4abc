/*
 * Tracks the current Launcher through a weak reference, together with a destroyed flag that
 * lifecycle callbacks set. getContext yields null after onLauncherDestroy, or once the Launcher
 * has been collected.
 */
package com.android.launcher3.allapps.categoryfolder

import com.android.launcher.Launcher
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference

object CategoryContextManager {
    private var mLauncher: WeakReference<Launcher>? = null
    @JvmField
    var isLauncherDestroyed: Boolean = false

    private const val TAG = "CategoryContextManager"

    @JvmStatic
    fun getContext(): Launcher? {
        return mLauncher?.get()
    }

    @JvmStatic
    fun onLauncherDestroy() {
        mLauncher = null
        isLauncherDestroyed = true
    }

    @JvmStatic
    fun onLauncherRecreate(launcher: Launcher) {
        mLauncher = WeakReference(launcher)
        isLauncherDestroyed = false
    }

    @JvmStatic
    fun onLauncherRestartOrResume(launcher: Launcher) {
        // The reference is cleared and then re-registered, and onLauncherRecreate also resets
        // isLauncherDestroyed to false.
        mLauncher = null
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onLauncherRecreate -->enable")
        }

        onLauncherRecreate(launcher)
    }
}
