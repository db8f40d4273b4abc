/*
 * Releases a content-protected flexible task. It takes a fresh snapshot on a background executor,
 * then draws it into the attached thumbnail on the main handler. Once that frame is drawn, it
 * detaches the wrapper and starts the content-protection transition.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import android.os.Trace
import com.android.common.debug.LogUtils
import com.android.quickstep.OplusViewUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper
import com.oplus.util.OplusExecutors

/**
 * @description 管控专用, 生成最新的缩略图并进行绘制截帧，以产生转场动画
 */
class ReleaseSceneContentProtected(wrapper: FlexibleTaskViewWrapper): FlexibleTaskReleaseScene(wrapper) {

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(TAG, "release(), attachedTaskView=${wrapper.attachedTaskView}")
        // Only an attached OplusTaskThumbnailViewImpl can take this path; if the view is missing
        // or of another type, release returns false and nothing is scheduled.
        val impl = wrapper.attachedTaskView?.thumbnail as? OplusTaskThumbnailViewImpl ?: return false
        OplusExecutors.DYNAMIC_TASK_EXECUTOR.execute {
            val bitmap = getThumbnailBySnapshot()
            wrapper.mainHandler.post {
                LogUtils.d(TAG, "release(), refresh.")
                // A null snapshot keeps the current thumbnail bitmap, and the refresh below still
                // runs.
                bitmap?.let { impl.mThumbnailData?.thumbnail = it }
                impl.setWaitNextDraw(true)
                impl.setOnlyDrawDimming(false)
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "${TAG}#refresh")
                impl.refresh()
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                // startProtectedAnimation runs once: either as the next-draw callback, or at once
                // when postNextDraw returns false.
                if (!OplusViewUtils.postNextDraw(impl) {
                    startProtectedAnimation(impl)
                }) {
                    startProtectedAnimation(impl)
                }
            }
        }
        // True means the release was started on the executor, not that it has finished.
        return true
    }

    /**
     * Detach happens before the transition starts, and the new protection state is the inverse of
     * the current isContentProtection.
     */
    private fun startProtectedAnimation(impl: OplusTaskThumbnailViewImpl) {
        wrapper.detach()
        //启动管控转场动画
        impl.onContentProtectStateChanged(!impl.isContentProtection, true)
    }

    companion object {
        private const val TAG = "RFT_ReleaseScene_ContentProtected"
    }
}
