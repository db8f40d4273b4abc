/*
 * Release scene that only makes the thumbnail visible again; it does not detach the wrapper or
 * hide any blur.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.android.common.debug.LogUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

/**
 * @description 仅仅显示缩略图
 */
class ReleaseSceneLaunchTask(wrapper: FlexibleTaskViewWrapper) : FlexibleTaskReleaseScene(wrapper) {

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(TAG, "release")
        //显示缩略图，而不处理其它事情
        showThumbnailView()
        // Returns false even though the thumbnail is shown, since no detach or other release step
        // is scheduled.
        return false
    }

    companion object {
        private const val TAG = "RFT_ReleaseScene_LaunchTask"
    }
}
