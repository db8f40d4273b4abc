/*
 * Releases a flexible task when an app starts from recents, by one of two paths. The realtime path
 * snapshots on a background executor, refreshes the thumbnail on its view thread and detaches
 * after the next draw. The immediate path shows the thumbnail and detaches on the thumbnail's next
 * post. Both paths end by hiding the launcher's blur surface, and release always returns true.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.android.common.debug.LogUtils
import com.android.launcher.Launcher
import com.android.quickstep.OplusViewUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.util.OplusExecutors

/**
 * @description 程序启动时进行资源的释放和回收，以缩放动画退回原点；
 *              如果包含分屏任务等其他任务，是不支持实时模糊截帧，则释放时，直接用wrapper中
 *               的快照图进行绘制和缩放动画；
 */
class ReleaseSceneExitRecentStart(wrapper: FlexibleTaskViewWrapper) :
    FlexibleTaskReleaseScene(wrapper) {

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        //是否包含有分屏或者窗口模式的缩略图
        val thumbnail = wrapper.attachedTaskView?.task?.thumbnail
        // Only full-screen thumbnails take the realtime snapshot path; thumbnails that are not
        // full screen release at once.
        if (!OplusTaskUtils.isThumbnailNotFullScreen(thumbnail)) {
            //当前有其他任务启动中，直接释放
            val startingTaskId = ActivityManagerWrapper.getInstance().startingTaskId
            // If a different task is starting, for example startingTaskId 42 while flexibleTaskId
            // is 7, the release goes immediate; -1 or 7 takes the realtime path.
            if (startingTaskId != -1 && startingTaskId != wrapper.flexibleTaskId) {
                releaseImmediately(recentsView)
                return true
            }
            //需要进行实时模糊截帧，以进行更好的当前界面效果还原
            releaseRealtime(recentsView)
            return true
        }
        releaseImmediately(recentsView)
        return true
    }

    private fun releaseRealtime(recentsView: OplusRecentsViewImpl<*, *>) {
        // Without an OplusTaskThumbnailViewImpl nothing is scheduled, though release has already
        // chosen this path and returns true.
        val impl = wrapper.attachedTaskView?.thumbnail as? OplusTaskThumbnailViewImpl ?: return
        OplusExecutors.DYNAMIC_TASK_EXECUTOR.execute {
            // isReleasing is set on the executor thread, before the snapshot is taken.
            wrapper.isReleasing = true
            // A null snapshot leaves the current thumbnail bitmap in place.
            getThumbnailBySnapshot()?.let {
                impl.mThumbnailData?.thumbnail = it
            }
            impl.post {
                //刷新刷新一次，并且不再显示阴影层(全屏下本来不应该显示)
                LogUtils.d(TAG, "releaseRealtime(), refresh")
                impl.setOnlyDrawDimming(false) //关闭遮罩层的绘制，全屏没有此层
                impl.setWaitNextDraw(true)
                impl.refresh()
                //下一帧绘制后再detach，无法等待时立即detach
                if (!OplusViewUtils.postNextDraw(impl) { detach(recentsView) }) {
                    // detach runs once: on the next draw, or here when postNextDraw cannot wait.
                    detach(recentsView)
                }
            }
        }
    }

    /**
     * 隐藏缩略图，正常显示悬浮窗的快照图,释放资源
     */
    private fun releaseImmediately(recentsView: OplusRecentsViewImpl<*, *>) {
        //显示被隐藏的缩略图
        showThumbnailView()
        LogUtils.d(TAG, "releaseImmediately()")
        // With no attached thumbnail, nothing is posted, so neither detach nor the blur hiding
        // runs.
        wrapper.attachedTaskView?.thumbnail?.post {
            wrapper.detach()
            //隐藏背后的背景模糊层
            (recentsView.mActivity as? Launcher)?.depthController?.hideBlurSurface()
        }
    }


    /**
     * 在detach之后，仍然会有一层背景模糊，把这个隐藏掉
     */
    private fun detach(recentsView: OplusRecentsViewImpl<*, *>) {
        // The realtime path calls this after the refreshed frame, so the wrapper is only removed
        // once the new thumbnail is drawn.
        wrapper.detach()
        //隐藏背后的背景模糊层
        (recentsView.mActivity as? Launcher)?.depthController?.hideBlurSurface()
    }

    companion object {
        private const val TAG = "RFT_ReleaseScene_ExitRecent"
    }
}
