/*
 * Release scene that marks the wrapper as releasing and shows the thumbnail. It sets
 * skipDisassociate so the split-screen pairing is kept, then detaches with false on the
 * thumbnail's next post.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.android.common.debug.LogUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

/**
 * @description 显示缩略图，并在缩略图的下一次post中detach
 */
class ReleaseSceneNotified(wrapper: FlexibleTaskViewWrapper): FlexibleTaskReleaseScene(wrapper) {

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(TAG, "release")
        wrapper.isReleasing = true
        //显示缩略图
        showThumbnailView()
        //跳过该分屏任务skip，保持分屏状态
        wrapper.skipDisassociate = true
        // With no attached thumbnail, no detach is posted, yet isReleasing and skipDisassociate
        // stay set and release still returns true.
        wrapper.attachedTaskView?.thumbnail?.post {
            wrapper.detach(false)
        }
        return true
    }

    companion object {
        private const val TAG = "RFT_ReleaseScene_Notified"
    }

}
