/*
 * A fresh SplitScreenManager lookup for the application context runs on every property access;
 * nothing is cached. Its infoProvider answers the split, minimize and split-support questions.
 * PocketStudioLocal adds device-state and per-task support checks. isInSplitScreen is shared
 * volatile state: resetSplitScreenMode sets it back to null, and the code shown here never sets it
 * to anything else.
 */
package com.oplus.quickstep.multiwindow

import android.annotation.SuppressLint
import com.android.common.LauncherApplication
import com.android.launcher3.DeviceProfile
import com.android.launcher3.statemanager.StatefulActivity
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.multiwindow.ISplitScreenInfoProvider
import com.oplus.basecommon.multiwindow.SplitScreenManager
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal

/**
 * Helpers for querying multi-window and split screen state.
 */
@SuppressLint("initDirectMemberInObjectDeclaration")
object MultiWindowManager {
    private const val TAG = "MultiWindowManager"

    @JvmField
    @Volatile
    var isInSplitScreen : Boolean? = null

    @JvmStatic
    fun getSplitScreenInfoProvider(): ISplitScreenInfoProvider = splitScreenInfoProvider

    /**
     * The getter is renamed because its default JVM name, getSplitScreenInfoProvider, would clash
     * with the explicit function of that name above; splitScreenManager is renamed the same way.
     */
    @JvmStatic
    @get:JvmName("splitScreenInfoProviderProp")
    val splitScreenInfoProvider: ISplitScreenInfoProvider
        get() {
            return SplitScreenManager.getInstance(LauncherApplication.getAppContext()).infoProvider;
        }

    @JvmStatic
    fun getSplitScreenManager(): SplitScreenManager = splitScreenManager

    @JvmStatic
    @get:JvmName("splitScreenManagerProp")
    val splitScreenManager: SplitScreenManager
        get() {
            return SplitScreenManager.getInstance(LauncherApplication.getAppContext());
        }

    @JvmStatic
    fun isInMinimized(displayId : Int?): Boolean {
        return splitScreenInfoProvider.isInMinimized(displayId);
    }

    @JvmStatic
    fun isInMultiWindowMode(deviceProfile: DeviceProfile): Boolean {
        // A multi-window configuration is enough on its own. Otherwise the result is true only if
        // the system supports PS split screen and display 0 reports minimized, with false as the
        // second argument.
        if (deviceProfile.config().isMultiWindowMode) {
            return true
        }
        return splitScreenInfoProvider.run {
            isSystemSupportPSSplitScreen() && isInMinimized(0, false)
        }
    }

    @JvmStatic
    fun isInSplitScreenMode(displayId : Int?) : Boolean {
        return splitScreenInfoProvider.run {
            // True if the display is in split screen, is minimized, or the provider reports it is
            // exiting the minimized state.
            isInSplitScreenMode(displayId) || isInMinimized(displayId) || isInExitingMinimized()
        }
    }

    @JvmStatic
    fun isTaskSupportSplit(task : Task?) : Boolean {
        // Either check is enough; a null task passes a null base intent to the provider.
        return PocketStudioLocal.isTaskSupport(task) || splitScreenInfoProvider.isAppSupportSplitScreen(task?.key?.baseIntent);
    }

    @JvmStatic
    fun needOverviewInputConsumer(activity: StatefulActivity<*>): Boolean {
        // Requires both device-state support and an activity that reports being minimized.
        return PocketStudioLocal.isDeviceStateSupport() && activity.isInMinimize()
    }

    fun resetSplitScreenMode() {
        isInSplitScreen = null
    }
}
