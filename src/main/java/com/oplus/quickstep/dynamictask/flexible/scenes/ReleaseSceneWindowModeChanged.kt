/*
 * This scene sets isReleasing, calls showThumbnailView on the same thread, and then posts detach
 * to the wrapper's main handler, so release returns true before the detach happens.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.android.common.debug.LogUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

class ReleaseSceneWindowModeChanged(
    wrapper: FlexibleTaskViewWrapper
) : FlexibleTaskReleaseScene(wrapper) {

    companion object {
        private const val TAG: String = "RFT_ReleaseScene_WindowModeChanged"
    }

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(TAG, "release")
        wrapper.isReleasing = true
        showThumbnailView()
        // Because detach is posted, it runs in a later message on mainHandler, after this call has
        // returned.
        wrapper.mainHandler.post {
            // The thumbnail is already shown above, so the wrapper only detaches
            wrapper.detach()
        }
        return true
    }
}
