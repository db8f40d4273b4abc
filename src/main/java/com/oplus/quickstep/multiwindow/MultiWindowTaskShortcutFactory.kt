/*
 * Chooses a policy on each call, PocketStudioShortcutPolicy when PocketStudioLocal reports
 * device-state support and SplitScreenShortcutPolity otherwise, then returns that policy's
 * shortcut. It returns null, so no entry is offered, when the policy's isSupport check fails.
 */
package com.oplus.quickstep.multiwindow

import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.TaskShortcutFactory
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioShortcutPolicy
import com.oplus.quickstep.multiwindow.splitscreen.SplitScreenShortcutPolity

class MultiWindowTaskShortcutFactory(): TaskShortcutFactory {
    override fun getShortcut(
        activity: BaseDraggingActivity,
        taskContainer: TaskView.TaskIdAttributeContainer
    ): SystemShortcut<*>? {
        // A new policy instance is created on every getShortcut call, so no policy state carries
        // over between tasks.
        val policy: AbsMultiWindowShortcutPolicy =
             if (PocketStudioLocal.isDeviceStateSupport()) PocketStudioShortcutPolicy()
             else SplitScreenShortcutPolity();
        return policy.run {
            if (isSupport(activity, taskContainer)) get(activity, taskContainer)
            else null
        }
    }
}
