/*
 * Ends a flexible task view during clear-all by showing the thumbnail view, marking the wrapper
 * releasing and detaching on a later message posted to the thumbnail.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.android.common.debug.LogUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

class ReleaseSceneClearAll(wrapper: FlexibleTaskViewWrapper) :
    FlexibleTaskReleaseScene(wrapper) {

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(TAG, "release(), attachedTaskView=${wrapper.attachedTaskView}")
        showThumbnailView()

        // 一键清理，稍后再归位
        val taskView = wrapper.attachedTaskView
        // Without an attached view or thumbnail, it returns false with the thumbnail view already
        // shown and the wrapper still attached.
        val thumbView = taskView?.thumbnail ?: return false

        wrapper.isReleasing = true
        // Posting to the thumbnail defers detach to a later message on the view's UI thread, after
        // the current work finishes.
        thumbView.post {
            wrapper.detach()
        }

        return true
    }

    companion object {
        private const val TAG: String = "RFT_ReleaseScene_ClearAll"
    }
}
