package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN
import android.view.Surface
import android.view.Surface.ROTATION_0
import android.view.Surface.ROTATION_180
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.core.view.children
import com.android.launcher3.Launcher
import com.android.launcher3.PagedView
import com.android.launcher3.RecentContainerView
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.taskbar.splitscreen.SplitScreenUtils
import com.android.quickstep.GestureState
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.dock.DockView
import com.oplus.quickstep.views.OplusClearAllPanelView
import com.oplus.quickstep.views.StackPagedViewEx
import kotlin.jvm.JvmStatic

object RecentsViewAnimUtil {

    /**
     * Shared by every call on this object, so it holds the page that was current when the last
     * fade-out began.
     */
    private var mIndexBeforeRotationChanged = 0


    fun panoramaCreateAllTasksDismissAnimation(rv: OplusRecentsViewImpl<*, *>, duration: Long): PendingAnimation {
        val allPanoramicTaskIdSet = rv.mModel.allPanoramicTaskIdSet
        if (rv.runningPendingAnimation() != null) {
            LogUtils.d("", "RecentsViewAnimUtil", "createAllTasksDismissAnimation runningPendingAnimation = true exceptedTaskIdSet=$allPanoramicTaskIdSet ")
        }

        val baseParent: ViewParent? = rv.parent
        val recentContainerView: RecentContainerView? = (baseParent as? RecentContainerView)
        val mOplusPanoramaLayout: OplusPanoramaLayout? = recentContainerView?.mOplusPanoramaLayout
        val children = mutableListOf<View?>()
        // Task views of the panorama layout are scanned after those of rv, so a panoramic task
        // there can set needLaunch for the rest of the loop.
        children.addAll(rv.children)
        if (mOplusPanoramaLayout != null) {
            children.addAll(mOplusPanoramaLayout.children)
        }

        val pendingAnimation = PendingAnimation(duration)
        var itemCount = 0

        var launchTaskView: View? = null
        var needLaunch = false
        val needLaunchTasks = HashSet<View?>()
        for (i in 0 until children.size) {
            val child: View? = children.get(i)
            if (child is OplusTaskViewImpl) {
                val childId: Int = rv.id
                val taskId: Int? = child.task?.key?.id
                val packageName: String? = child.task?.packageName
                LogUtils.i("RecentsViewAnimUtil", "panoramaCreateAllTasksDismissAnimation: id=$childId, task.id=$taskId, task.pkgName=$packageName")
                // Tasks in the panoramic set are not dismissed; they are collected for launch, and
                // the last such view seen becomes launchTaskView.
                if (allPanoramicTaskIdSet.contains(child.task?.key?.id)) {
                    needLaunchTasks.add(child)
                    needLaunch = true
                    launchTaskView = child
                } else if (!needLaunch || child.task?.key?.packageName == null || child.task?.key?.packageName != (rv.getChildAt(0) as? OplusTaskViewImpl)?.task?.key?.packageName || SplitScreenUtils.supportMultiInstance(child.task)) {
                    val menuView = child.menuView
                    if (menuView != null) {
                        menuView.closeSafely()
                    }
                    // Locked and quick-startup tasks stay in place and are not counted in
                    // itemCount.
                    if (!isLockedOrSupportQuickStartup(child)) {
                        addDismissedTaskAnimations(rv, child, duration, pendingAnimation)
                        itemCount++
                    }
                } else if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("RecentsViewAnimUtil", "panoramaCreateAllTasksDismissAnimation: needLaunch=$needLaunch, supportMultiInstance=" + SplitScreenUtils.supportMultiInstance(child.task))
                }
            }
        }

        val taskList: MutableList<Task> = mutableListOf()
        needLaunchTasks.filterIsInstance<OplusTaskViewImpl>().forEach { it.task?.let { task -> taskList.add(task) } }
        val embeddedTaskList = mutableListOf<Task>()
        taskList.forEach {
            // A task with embedded tasks is expanded to its embedded list followed by itself, so
            // all of them are handed to the end action together.
            val list = if (it.hasEmbedded) {
                it.embeddedTaskList.plus(it)
            } else {
                listOf(it)
            }
            embeddedTaskList.addAll(list)
        }
        val removeTaskList = embeddedTaskList.toList()
        val multiInstanceTaskList =
            findMultiInstanceTasksNeedClean(rv, removeTaskList)
        // itemCount counts only views that got a dismiss animation; it can be zero when every task
        // is panoramic, locked or quick-startup.
        pendingAnimation.addListener(PanoramaDismissAllListener(itemCount, removeTaskList))
        pendingAnimation.addEndListener { success ->
            panoramaDismissAllEndAction(
                rv,
                rv,
                removeTaskList,
                needLaunchTasks,
                launchTaskView,
                multiInstanceTaskList,
                success
            )
        }
        // Registered as the pending animation of rv, so runningPendingAnimation() reports it until
        // it finishes; the check at the top of this method only logs an overlapping run.
        rv.setPendingAnimation(pendingAnimation)
        return pendingAnimation
    }

    /**
     * Returns true when a HOME gesture end should not detach recents because the launcher
     * is still in or entering overview.
     */
    @JvmStatic
    fun shouldSuppressStaleHomeRecentsDetach(
        launcher: Launcher?,
        endTarget: GestureState.GestureEndTarget?,
        goHomeAnimRunning: Boolean,
        isAppToHomeSwipeToRecentTogetherRunning: Boolean,
    ): Boolean {
        // Only a HOME end target with no home or app-to-home-to-recents animation running can
        // suppress the detach; a null launcher never suppresses.
        if (launcher == null ||
            endTarget != GestureState.GestureEndTarget.HOME ||
            goHomeAnimRunning ||
            isAppToHomeSwipeToRecentTogetherRunning
        ) {
            return false
        }

        return isLauncherInOrEnteringOverview(launcher).also { suppress ->
            if (suppress && LogUtils.isLoggableInfo()) {
                val stateManager: StateManager<*, *> = launcher.stateManager
                LogUtils.i(
                    "",
                    "RecentsViewAnimUtil",
                    "suppress stale HOME detach: state=${stateManager.state} targetState=${stateManager.mConfig?.targetState}"
                )
            }
        }
    }

    /**
     * rotate animation
     */
    fun createRotateAnimation(rv: OplusRecentsViewImpl<*, *>, fadeInChildren: Boolean, newRotation: Int): AnimatorSet {
        val currentPage = rv.currentPage
        var runningIndex = currentPage
        // The scroller is tested again inside, so the dock branch below is never taken here;
        // pagerView is always rv when this block runs.
        if (fadeInChildren && !rv.scroller.isFinished) {
            val pagerView = if (!rv.scroller.isFinished) {
                rv
            } else {
                rv.dockView?.let { dockView ->
                    if (dockView.scroller?.isFinished == false) rv.dockView else null
                }
            }
            if (pagerView != null) {
                when (pagerView) {
                    is StackPagedViewEx -> {
                        pagerView.abortScrollerAnimation(false)
                        // A scroll aborted mid-flight leaves mNextPage as the page it was heading
                        // to; INVALID_PAGE means no target, so the current page is kept. Example:
                        // currentPage 2 while flinging to page 3 gives runningIndex 3 and a 200 ms
                        // snap to page 3.
                        runningIndex = pagerView.mNextPage.takeIf { it != PagedView.INVALID_PAGE } ?: currentPage
                    }

                    is DockView<*> -> {
                        pagerView.abortScrollerAnimation(false)
                        runningIndex = pagerView.mNextPage.takeIf { it != PagedView.INVALID_PAGE } ?: currentPage
                    }
                }
            }
            if (runningIndex != currentPage) {
                rv.snapToPage(runningIndex, 200)
            }
        }
        LogUtils.i("", "RecentsViewAnimUtil", "createRotateAnimation(), fadeInChildren=$fadeInChildren, newRotation=$newRotation, runningIndex=$runningIndex, mIndexBefore=$mIndexBeforeRotationChanged, currentPage=$currentPage")
        if (fadeInChildren) {
            // The index is recorded only on fade-out, so the matching fade-in after rotation
            // compares against the page that was kept visible and restores the same view through
            // the header-only branch.
            mIndexBeforeRotationChanged = runningIndex
        }
        val rotateAnim = AnimatorSet()
        val targetState = OPlusBaseState.getTargetLauncherState()
        for (i in 0 until rv.taskViewCount) {
            val view = rv.getTaskViewAt(i)
            // Only one view keeps full alpha: the page at runningIndex, and only after a rotation
            // already started from that index. On a first pass (mIndexBeforeRotationChanged
            // differs from runningIndex) every task view, and any view that is not an
            // OplusTaskViewImpl, goes through this branch and fades as a whole.
            if ((mIndexBeforeRotationChanged == runningIndex && runningIndex != i) || view !is OplusTaskViewImpl) {
                rotateAnim.play(ObjectAnimator.ofFloat(view, ViewGroup.ALPHA, if (fadeInChildren) 0f else 1f))
                when (val thumbnailView = view?.thumbnail) {
                    is OplusTaskThumbnailViewImpl -> {
                        // Only full-screen, opaque thumbnails that draw more than a background get
                        // refreshed when the animation ends or is cancelled.
                        if (!OplusTaskUtils.isThumbnailNotFullScreen(thumbnailView.mThumbnailData) && !thumbnailView.drawBackgroundOnly() && !thumbnailView.isThumbnailTranslucent()) {
                            rotateAnim.addListener(RotateAnimationThumbnailListener(thumbnailView))
                        }
                    }
                }
            } else {
                val oplusTaskViewImpl = view as OplusTaskViewImpl
                rotateAnim.play(ObjectAnimator.ofFloat(oplusTaskViewImpl.headerView, ViewGroup.ALPHA, if (fadeInChildren) 0f else 1f))
                // The kept page itself stays opaque; only its header and, with quick startup, the
                // lightning overlay fade, so the thumbnail remains on screen through the rotation.
                oplusTaskViewImpl.alpha = 1f
                if (oplusTaskViewImpl.isSupportQuickStartup) {
                    val thumbnail = oplusTaskViewImpl.thumbnail
                    rotateAnim.play(ObjectAnimator.ofFloat(thumbnail, OplusTaskThumbnailViewImpl.LIGHTNING_ALPHA, if (fadeInChildren) 0f else 1f))
                }
            }
        }

        // The clear-all button joins the set when the target state shows it, and always on
        // fade-out so it can be hidden even in states where it would stay visible.
        if (OplusClearAllPanelView.isVisibleState(targetState) || fadeInChildren) {
            val clearAllButtonAnimator = rv.clearAllButton.createRotateAnimation(fadeInChildren)
            rotateAnim.play(clearAllButtonAnimator)
        }

        rv.relayInteraction.onRecentsViewRotate(newRotation)

        val dockOrientationAlphaProperty = rv.dockViewController?.orientationAlphaProperty
        var hasDockAnim = false
        // Landscape fades the dock out in both directions; portrait fades it back in only on the
        // fade-in pass, never on fade-out.
        if (dockOrientationAlphaProperty != null) {
            when (newRotation) {
                Surface.ROTATION_90, Surface.ROTATION_270 -> {
                    rotateAnim.play(dockOrientationAlphaProperty.animateToValue(0f)).let { hasDockAnim = true }
                }
                Surface.ROTATION_0, Surface.ROTATION_180 -> {
                    if (!fadeInChildren) {
                        rotateAnim.play(dockOrientationAlphaProperty.animateToValue(1f)).let { hasDockAnim = true }
                    }
                }
                else -> {

                }
            }
        }

        rotateAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (AnimationPlayConfig.isRotateAnimationDebug()) {
                    LogUtils.d("RecentsViewAnimUtil", "rotate animate end")
                }
                resetAnimatedState()
            }

            override fun onAnimationCancel(animation: Animator) {
                if (AnimationPlayConfig.isRotateAnimationDebug()) {
                    LogUtils.d("RecentsViewAnimUtil", "rotate animate cancel")
                }
                resetAnimatedState()
            }

            private fun resetAnimatedState() {
                // Without a display rotation or a cached configuration for it, the reset is
                // skipped entirely, including the alpha restores below.
                val displayRotation: Int = rv.getDisplayRotation() ?: return
                val newConfig = rv.resources.configuration
                val config = rv.findConfigFromLruCache(displayRotation, newConfig) ?: return
                val curV2Config = newConfig.v2{}
                val rotationConfig = config.copy { rotation = displayRotation }
                val curRotation = curV2Config.rotation()
                // The stack pager is rebuilt only when the dock position differs between the
                // cached config and the current one, in fullscreen windowing, and in a portrait
                // rotation.
                if (rotationConfig.diff(curV2Config).hasDockPos &&
                    curV2Config.windowingMode() == WINDOWING_MODE_FULLSCREEN &&
                    (curRotation == ROTATION_0 || curRotation == ROTATION_180)
                ) {
                    rv.reInitStackViewPagerIfNeed(rotationConfig)
                }
                // After a fade-out pass the dock and clear-all button are forced back to full
                // alpha whether the animation ended or was cancelled, so a cancelled rotation
                // cannot leave them hidden.
                if (fadeInChildren) {
                    if (hasDockAnim) {
                        rv.dockViewController?.setOrientationAlpha(1f)
                    }
                    rv.clearAllButton.resetRotateAlpha()
                }
            }
        })
        return rotateAnim
    }

    private class RotateAnimationThumbnailListener(private val thumbnailView: OplusTaskThumbnailViewImpl) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            thumbnailView.reUpdateThumbnail()
        }

        override fun onAnimationCancel(animation: Animator) {
            thumbnailView.reUpdateThumbnail()
        }

    }

}
