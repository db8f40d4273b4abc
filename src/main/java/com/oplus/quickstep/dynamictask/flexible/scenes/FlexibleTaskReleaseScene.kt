/*
 * Swaps a live flexible task view back to a static thumbnail when the scene is released. release
 * starts a coroutine on the activity's lifecycle scope that marks the wrapper as releasing, takes
 * a task snapshot on the IO dispatcher, writes it into the attached thumbnail view, makes that
 * view fully visible and then detaches the wrapper. Every step reads shared state from the
 * wrapper, so the result depends on its attached task view, flexible view and task id at the time
 * each step runs.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import android.app.ActivityTaskManager
import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import com.android.common.debug.LogUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.quickstep.dynamictask.DynamicTaskThumbnailDrawable
import com.oplus.quickstep.dynamictask.IDynamicTaskScene
import com.oplus.quickstep.dynamictask.flexible.FlexibleReflection
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class FlexibleTaskReleaseScene(var wrapper: FlexibleTaskViewWrapper) : IDynamicTaskScene.IRelease {

    companion object {
        private const val TAG = "RFT_ReleaseScene"
    }

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(TAG, "release(), attachedTaskView=${wrapper.attachedTaskView}")
        // Returns false without launching anything when no task view is attached; true only means
        // the coroutine was started, not that a snapshot was taken.
        val taskThumbnailView = wrapper.attachedTaskView?.thumbnail ?: return false
        with(recentsView.mActivity) {
            lifecycleScope.launch {
                wrapper.isReleasing = true
                // The snapshot is a blocking call into the system task service, so it runs off the
                // main thread and the coroutine resumes on the lifecycle scope's main dispatcher
                // afterwards.
                val bitmap = withContext(Dispatchers.IO) { getThumbnailBySnapshot() }
                if (bitmap != null) {
                    // When the view has no thumbnail data, the bitmap is dropped but refresh still
                    // runs.
                    taskThumbnailView.mThumbnailData?.thumbnail = bitmap
                    taskThumbnailView.refresh()
                }
                // Runs even when the snapshot failed, so the view is then shown with whatever
                // bitmap it already held.
                showThumbnailView()
                // Detach the wrapper from a message posted to the thumbnail view.
                taskThumbnailView.post {
                    wrapper.detach()
                }
            }
        }
        return true
    }

    /**
     * Cancels the hide animator before forcing alpha to 1 and normal drawing; otherwise the
     * animator could keep fading the view after it is shown.
     */
    open fun showThumbnailView() {
        val taskView = wrapper.attachedTaskView ?: return
        (taskView.thumbnail as? OplusTaskThumbnailViewImpl)?.let {
            LogUtils.d(TAG, "showThumbnailView(), alpha=${it.alpha}, dim=${it.onlyDrawDimming}")
            wrapper.thumbnailHideAnimator?.cancel()
            it.onlyDrawDimming = false
            it.alpha = 1f
            it.invalidate()
        }
        wrapper.flexibleView?.background = DynamicTaskThumbnailDrawable(taskView)
    }

    private suspend fun getThumbnailByCaptureLayers() = withContext(Dispatchers.IO) {
        FlexibleReflection.captureLeash(wrapper.flexibleView)
    }

    fun getThumbnailBySnapshot(): Bitmap? {
        // A task id of -1 returns null before any system call is made.
        if (wrapper.flexibleTaskId == -1) {
            LogUtils.d(TAG, "getThumbnailBySnapshot(), flexibleTaskId -1.")
            return null
        }
        try {
            LogUtils.d(TAG, "getThumbnailBySnapshot(), START")
            val taskSnapshot = ActivityTaskManager.getService()
                .takeTaskSnapshot(wrapper.flexibleTaskId, false)
            if (taskSnapshot != null) {
                val thumbnailData = ThumbnailData(taskSnapshot)
                LogUtils.d(
                    TAG,
                    "getThumbnailBySnapshot(), END, taskSnapshot=${taskSnapshot}, " +
                            "width=${thumbnailData.thumbnail.width}, " +
                            "height=${thumbnailData.thumbnail.height}, " +
                            "rotation=${thumbnailData.rotation}, " +
                            "insets=${thumbnailData.insets}"
                )
                return thumbnailData.thumbnail
            } else {
                LogUtils.d(TAG, "getThumbnailBySnapshot(), END, taskSnapshot null")
            }
        } catch (t: Throwable) {
            LogUtils.e(TAG, "getThumbnailBySnapshot(), e=${t}")
        }
        return null
    }
}
