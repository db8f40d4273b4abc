package com.android.launcher3.anim

import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.LauncherAnimationRunner
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusPanoramaTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController
import com.oplus.quickstep.utils.addAdjacentPageAnimIfTaskInvisible

/**
 * Launcher-side transition helper; the icon-surface, launch-window and light-window hooks are left
 * as no-ops here, and the class adds the recents task-launch spring animations.
 */
open class OplusLauncherAppTransitionHelper : OplusBaseAppTransitionHelper() {
    override fun startIconSurfaceAnim(intent: Intent, multiAnimatorSet: MultiAnimatorSet, view: View?, runner: Runnable) = Unit
    override fun updateAppLaunchWindowAnim(view: View?, targets: RemoteAnimationTargets, windowTargetBounds: Rect, appTargetsNotTranslucent: Boolean, multiAnimatorSet: MultiAnimatorSet, result: LauncherAnimationRunner.AnimationResult?, preLoadIconSurfaceRecordId: Int) = Unit
    override fun updateLightWindowAnimTargets(targets: Array<out RemoteAnimationTargetCompat>) = Unit

    /**
     * Chooses the rect a full-screen app shrinks to when going to recents. Order of preference:
     * the interrupt spring controller's target, then the task's rect in the panorama layout, then
     * the simulator's end rect, and finally the simulator's current rect.
     */
    private fun updateToRecentEndTarget(
        record: ToRecentsAnimationRecord ,
        runningTaskView: com.android.quickstep.views.TaskView?,
        remoteHandle: RemoteTargetGluer.RemoteTargetHandle,
        recentsView: LauncherRecentsView?
    ): RectF {
        // Defaults to true and is cleared only when the end target comes from outside the
        // simulator's own current rect, so the caller knows the simulator still drives it.
        record.isUpdateEndTargetWithSimulator = true
        val panoramicApps = remoteHandle.transformParams
            .targetSet.panoramicApps
        val rect = remoteHandle.taskViewSimulator.endRectForFullScreenAppToRecents
        LogUtils.d(
            "OplusLauncherAppTransitionHelper",
            "updateToRecentEndTarget. endRectForFullScreenAppToRecents=$rect"
        )
        val recentInterruptSpringCtrl = recentsView?.recentInterruptSpringCtrl
        val newEndTarget =
            recentInterruptSpringCtrl?.getToRecentsEndTarget(record, rect!!, runningTaskView, remoteHandle)
        if (newEndTarget != null) {
            record.isUpdateEndTargetWithSimulator = false
            LogUtils.d(
                "OplusLauncherAppTransitionHelper",
                "updateToRecentEndTarget. newEndTarget=$newEndTarget"
            )
            return newEndTarget
        } else if (panoramicApps!!.isNotEmpty()) {
            // With panoramic apps, a task inside the panorama layout ends on its own rect there
            if (runningTaskView is OplusPanoramaTaskView && runningTaskView.parent is OplusPanoramaLayout) {
                val rectInPanorama =
                    (runningTaskView.getParent() as? OplusPanoramaLayout)?.taskRectMap?.get(runningTaskView.task)
                // A missing or invalid panorama rect falls through to the simulator's current
                // rect, not to the end rect.
                if (rectInPanorama != null && rectInPanorama.isValid) {
                    record.isUpdateEndTargetWithSimulator = false
                    LogUtils.d(
                        "OplusLauncherAppTransitionHelper",
                        "getToRecentEndTarget from PanoramaLayout=$rectInPanorama, runningTaskView:$runningTaskView"
                    )
                    return RectF(rectInPanorama)
                }
            } else if (!rect.isEmpty) {
                record.isUpdateEndTargetWithSimulator = false
                return rect!!
            }
        } else if (!rect.isEmpty) {
            return rect!!
        }
        return remoteHandle.taskViewSimulator.currentRect
    }

    fun startTaskViewLaunchViewAnim(view: TaskView?, multiAnimatorSet: MultiAnimatorSet, recentsView: RecentsView<*, *>?) {
        // Only the Oplus task and recents implementations with the spring feature enabled get
        // these animations; everything else keeps the default launch.
        if (view !is OplusTaskViewImpl || recentsView !is OplusRecentsViewImpl ||
            !AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        val taskViewImpl = view
        // Hides the header at once so it does not show during whichever animation follows,
        // including the adjacent-page early return.
        taskViewImpl.makeTaskHeaderHideWithoutAnimation()
        // When the task is not visible, the adjacent-page animation replaces all of the setup
        // below, including the scale animation and the listener.
        if(addAdjacentPageAnimIfTaskInvisible(recentsView, view, multiAnimatorSet)){
            return
        }
        recentsView.setLaunchingTaskViewId(taskViewImpl.taskViewId)
        val interruptDispatcher: SlideUpInterruptManager = SlideUpInterruptManager
        if(interruptDispatcher.interruptHelper.shouldLightSnapOnLaunchAnim(recentsView)){
            interruptDispatcher.interruptHelper
                .configureLaunchTaskPageScroll(recentsView,taskViewImpl.taskViewIndex)
        } else if (!CommonSettingsValueProxy.isStackLayout()) {
            multiAnimatorSet.play(
                recentsView.recentInterruptSpringCtrl.getAdjacentPageOffsetSpringAnim(
                    RecentInterruptAnimConfig.InterruptSceneSet.get(true).launchTask, endValue = 1f
                )
            )
        } else {
            // Stack layout animates from stack to tiles, with the launching view's child index as
            // the page to settle on.
            TaskStackLayoutAlgorithm.setIsTransToStackLayout(false)
            recentsView.mInterruptAnimNextPage = recentsView.indexOfChild(view)
            (recentsView.recentInterruptSpringCtrl.getInitializedStackToTileSpringAnim(true))?.let {
                multiAnimatorSet.play(it)
            }
        }
        // The listener is added before the scale animation is played; both go into the same set
        // for all three branches.
        multiAnimatorSet.addListener(TaskViewLaunchViewAnimListener(recentsView, this))
        multiAnimatorSet.play(recentsView.recentInterruptSpringCtrl.getRecentsViewScaleSpringAnim(
            RecentInterruptAnimConfig.InterruptSceneSet.get(true).launchTask,
            endValue = 0f
        ))
        LogUtils.i("OplusLauncherAppTransitionHelper", "startTaskViewLaunchViewAnim, task is: " + taskViewImpl.task)
    }
}
