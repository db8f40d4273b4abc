/*
 * Answers taskbar state questions by reading live state from the current taskbar activity context,
 * its stash controller or its profile, and answers false whenever that context or controller is
 * null. The combined checks join isTaskbarPresent with a stash, in-app or transient flag. Nothing
 * is cached, so every call reflects the state at the moment it is made.
 */
package com.android.launcher3.taskbar

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils

/**
 * @Description
 * 任务栏各种状态判断抽离
 */
object TaskbarStateUtils {
    private const val TAG = "TaskbarStateUtils"

    @JvmStatic
    fun isHotseatPresent(): Boolean {
        // Without taskbar support the hotseat is never reported, whatever the screen; with
        // support, either an expanded fold screen or a tablet is enough.
        return if (!FeatureOption.sIsSupportTaskBar) {
            false
        } else ScreenUtils.isFoldScreenExpanded() || AppFeatureUtils.isTablet
    }

    @JvmStatic
    fun isPinnedTaskbarPresent(): Boolean {
        // Pinned is the opposite of transient, so for a present taskbar exactly one of this and
        // isTransientTaskbarPresent is true.
        return isTaskbarPresent() && !TaskbarUtils.isTransientTaskbar
    }

    @JvmStatic
    fun isTaskbarInApp(): Boolean {
        return TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController?.isInApp ?: false
    }

    @JvmStatic
    fun isTaskbarPresent(): Boolean {
        return TaskbarUtils.getTaskbarActivityContext()?.taskbarProfile?.isTaskbarPresent() ?: false
    }

    @JvmStatic
    fun isTaskbarPresentAndNotInApp(): Boolean {
        return isTaskbarPresent() && !isTaskbarInApp()
    }

    @JvmStatic
    fun isTaskbarPresentAndNotStashed(): Boolean {
        return isTaskbarPresent() && !isTaskbarStashed()
    }

    @JvmStatic
    fun isTaskbarPresentAndNotStashedInApp(): Boolean {
        return isTaskbarPresent() && !isTaskbarStashedInApp()
    }

    @JvmStatic
    fun isTaskbarStashRunning(): Boolean {
        // A stash animation counts as running while the controller holds an animator; a null
        // context or controller gives null, which compares as not running.
        return TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController?.mAnimator != null
    }

    @JvmStatic
    fun isTaskbarStashed(): Boolean {
        return TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController?.isStashed ?: false
    }

    @JvmStatic
    fun isTaskbarStashedInApp(): Boolean {
        return TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController?.isStashedInApp ?: false
    }

    @JvmStatic
    fun isTaskbarStashedInAppManually(): Boolean {
        return TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController?.isManuallyStashedInSP ?: false
    }

    @JvmStatic
    fun isTransientTaskbarPresent(): Boolean {
        return isTaskbarPresent() && TaskbarUtils.isTransientTaskbar
    }
}
