/*
 * Defines the folder of apps the user hid, as a folder subclass that its companion helpers
 * recognise and build. isHiddenFolder asks the protected-apps manager about a folder info.
 * fromAppHiddenXml constructs the folder with no attributes and passes it to the caller's
 * callback. The instance keeps one flag, which notifyFallenStatus sets.
 */
package com.android.launcher3.folder.hiddenfolder

import android.content.Context
import android.util.AttributeSet
import com.android.common.LauncherApplication
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.Launcher
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.model.data.FolderInfo

/**
 * The folder of the apps the user hid: an [OplusFolder] bound to the virtual folder info of
 * [DeepProtectedAppsManager].
 */
open class AppHiddenFolder(context: Context, attrs: AttributeSet?) : OplusFolder(context, attrs) {

    /** False while the icon-fall mode has its icons fallen, true once they stand again. */
    var isFallenReset = true
        private set

    fun notifyFallenStatus(reset: Boolean) {
        isFallenReset = reset
    }

    companion object {
        /** True when [info] is the virtual folder of hidden apps. */
        @JvmStatic
        fun isHiddenFolder(info: FolderInfo?): Boolean {
            // A null info gives false without asking the manager.
            return info != null && DeepProtectedAppsManager.getInstance(LauncherApplication.getAppContext())
                .isAppHiddenFolderInfo(info)
        }

        /** Builds the hidden-apps folder and hands it to [callback]. */
        @JvmStatic
        fun fromAppHiddenXml(launcher: Launcher?, callback: OplusFolder.InflateCallback) {
            // With no launcher the callback is never called, so the caller receives no folder at
            // all.
            if (launcher == null) {
                return
            }
            callback.afterInflateFolder(launcher, AppHiddenFolder(launcher, null))
        }
    }
}
