/*
 * This show scene narrows allowInTask to tasks whose key carries one of three display ids. It
 * rejects a null task or a null key, and it logs rejected ids.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.android.common.config.IntLogHelper
import com.android.systemui.shared.recents.model.Task
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

class ShowSceneZoomHide(
    wrapper: FlexibleTaskViewWrapper
) : FlexibleTaskShowScene(wrapper) {

    companion object {
        private const val TAG: String = "RFT_ShowScene_ZoomHide"
    }

    override fun allowInTask(task: Task?): Boolean {
        if (task != null) {
            val displayId: Int = task.key?.displayId ?: return false
            // For example, displayId 2 is logged and rejected, while -1, 0 and 100 reach the
            // return true.
            if (displayId != 0 && displayId != -1 && displayId != 100) {
                IntLogHelper.logInt("allowInTask(), displayId=", displayId, TAG)
                return false
            }
            return true
        }
        return false
    }
}
