/*
 * On release, this scene sets the wrapper's isReleasing flag and then calls detach() on the same
 * thread. It always returns true.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.android.common.debug.LogUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

class ReleaseSceneRecentDetach(
    wrapper: FlexibleTaskViewWrapper
) : FlexibleTaskReleaseScene(wrapper) {

    companion object {
        private const val TAG: String = "RFT_ReleaseScene_RecentDetach"
    }

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(TAG, "release(), attachedTaskView=${wrapper.attachedTaskView}")
        // The flag is set first, so it is already true while detach() runs.
        wrapper.isReleasing = true
        wrapper.detach()
        return true
    }
}
