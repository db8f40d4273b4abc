package com.oplus.quickstep.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.media.AudioManager
import android.media.session.MediaSessionManager
import android.os.Debug
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.util.DynamicResource
import com.android.quickstep.FocusToNextPageAnim
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RecentsAnimationControllerCompat
import com.garberex.appcompat.animation.COUISpringInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sqrt

// Shared state and helpers for the recents view animations.
object RecentsViewAnimUtil {

    @JvmStatic
    var isCreatingLaunchTaskFromClearAllButton = false
    @JvmStatic
    var isRecentGoHomeTaskAnimRunning = false
    @JvmStatic
    var focusToNextPageAnim: FocusToNextPageAnim? = null
    @JvmStatic
    var launcherTaskFromClearAllButtonAnim = -1

    @JvmStatic
    var isFlexibleAppWindowDragging = false
    var isRecentsAnimationRunning = false
    var isRemoteRecentsAnimationRunning = false
        /**
         * Each assignment, even to an unchanged value, calls taskViewSwipeAction with the negated
         * value, so task swiping is turned off while the remote animation runs.
         */
        private set(value) {
            field = value
            taskViewSwipeAction?.invoke(!value)
        }

    @JvmStatic
    var isLaunchTaskFromClearAllButtonRunning = false
    private var lastLaunchTaskTime: Long = 0
    var taskViewSwipeAction: ((Boolean) -> Unit)? = null
    var recentsOrRemoteAnimationRunningFlags = 0
    private var currentLightingAnimTaskIndex = -1
    @JvmStatic
    var isHomeKeyMenuKeyTogetherClick = false
    private var lastStartNewTaskTime: Long = -1

    @JvmStatic
    var recentLaunchFromButtonAnimatorSet: AnimatorSet? = null

    private fun requestRateTimeOut() {
        LogUtils.d("RecentsViewAnimUtil", "requestRateForSwipeToRecent timeout")
        requestRateForSwipeToRecent(false)
    }

    @JvmStatic
    fun updateRecentsOrRemoteAnimationRunningFlags(flags: Int, enabled: Boolean) {
        // Bits are set or cleared by mask, so several callers can each hold their own flag;
        // clearing one leaves the others in place.
        if (enabled) {
            recentsOrRemoteAnimationRunningFlags = recentsOrRemoteAnimationRunningFlags or flags
        } else {
            recentsOrRemoteAnimationRunningFlags = recentsOrRemoteAnimationRunningFlags and flags.inv()
        }
        // Flag mask 3 covers the two lowest bits; the remote flag is true while either bit is set.
        // Assigning it also runs taskViewSwipeAction with the inverse value.
        isRemoteRecentsAnimationRunning = hasRecentsOrRemoteAnimationRunningFlags(3)
    }

    @JvmStatic
    fun setInputConsumerEnabled(
        controller: RecentsAnimationControllerCompat,
        enabled: Boolean,
        reason: String
    ) {
        LogUtils.d("RecentsViewAnimUtil", "setInputConsumerEnabled: enabled: $enabled, reason: $reason")
        if (enabled) {
            OplusBaseTouchInteractionService.instance?.mInputConsumer?.setKeyEventListener { event ->
                if (event is KeyEvent && (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                        event.keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
                ) {
                    // On a phone that is neither unfolded nor in portrait, the key is left
                    // unconsumed and follows the normal volume path.
                    if (!ScreenUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()
                        && !ScreenUtils.isDeviceInPortrait()
                    ) {
                        return@setKeyEventListener false
                    }
                    // Hand volume keys to the media session service off the input thread
                    OplusExecutors.BACKGROUND_EXECUTOR.execute {
                        val mediaSessionManager = LauncherApplication.getAppContext()
                            .getSystemService(Context.MEDIA_SESSION_SERVICE) as? MediaSessionManager
                        mediaSessionManager?.dispatchVolumeKeyEventAsSystemService(
                            event as KeyEvent, AudioManager.USE_DEFAULT_STREAM_TYPE)
                    }
                    // Returning true consumes the volume key, so it is not also handled by the
                    // input consumer's default path.
                    return@setKeyEventListener true
                }
                // Keys other than volume up, down and mute are never consumed here.
                false
            }
        } else {
            OplusBaseTouchInteractionService.instance?.mInputConsumer?.setKeyEventListener(null)
        }
        // Null when there is no service instance or input consumer; only a true value is logged as
        // a failure in non-debug builds.
        val createFailed = OplusBaseTouchInteractionService.instance?.mInputConsumer?.isCreateInputConsumerFailed
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "setInputConsumerEnabled: call trace: ${Debug.getCallers(15)}, createFailed=$createFailed"
            )
        } else if (enabled && createFailed == true) {
            LogUtils.d("RecentsViewAnimUtil", "setInputConsumerEnabled: inputConsumer createFailed=$createFailed")
        }
        // The listener is set or cleared before the controller is told, so volume keys are routed
        // once the consumer is enabled.
        controller.setInputConsumerEnabled(enabled)
    }

    private fun snapToPageWhenLayoutReady(oplusRecentsView: OplusRecentsViewImpl<*, *>, pageToSnapTo: Int) {
        if (oplusRecentsView.pageScrollsInitialized()) {
            oplusRecentsView.snapToPageImmediately(pageToSnapTo)
        } else if (((oplusRecentsView.activity as? Launcher)?.isInState(LauncherState.OVERVIEW) != false)
            || isRecentsAnimationRunning
        ) {
            // Page scroll positions are not known before layout, so the snap waits until they are
            // initialized.
            oplusRecentsView.runOnPageScrollsInitialized {
                oplusRecentsView.snapToPageImmediately(pageToSnapTo)
            }
        } else {
            LogUtils.i("RecentsViewAnimUtil", "snapToPageWhenLayoutReady skip: launcher not in OVERVIEW, pageToSnapTo=$pageToSnapTo")
        }
    }

    internal fun snapToTargetPageAfterDismiss(
        oplusRecentsView: OplusRecentsViewImpl<*, *>,
        anim: PendingAnimation,
        currentPageToSnapTo: Int,
        draggedIndex: Int,
        taskCount: Int,
        targetPageBeforeAmend: Int
    ): Int {
        val isStackLayout = CommonSettingsValueProxy.isStackLayout()
        // Stack layout keeps the caller's page; other layouts recompute it from the dragged index
        // and remaining task count.
        val pageToSnapTo = if (isStackLayout) currentPageToSnapTo else getPageToSnapTo(oplusRecentsView, draggedIndex, taskCount)
        val isContinuationScrollAnimRunning = AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning()
        val continuationScrollTargetPage = AppSwipeToRecentContinuationHelper.getContinuationScrollTargetPage()
        // This flag is set only for the duration of the snap calls below and is always reset
        // before returning.
        oplusRecentsView.snapImmediatelyByTaskDismiss = true
        // A dismiss whose animation is already in the running list is treated as passive.
        val isPassiveDismiss = oplusRecentsView.runningTaskDismissAnimation.contains(anim)
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            snapToPageWhenLayoutReady(oplusRecentsView, pageToSnapTo)
        } else if (isStackLayout && oplusRecentsView.isAutoFocusToNextPageInOverviewAnimatorStarted && oplusRecentsView.isWindowAnimationRunning && !isPassiveDismiss) {
            snapToPageWhenLayoutReady(oplusRecentsView, pageToSnapTo)
        } else if (oplusRecentsView.isWindowAnimationRunning && isPassiveDismiss) {
            LogUtils.i("RecentsViewAnimUtil", "createTaskRemovalRunnable; isWindowAnimationRunning && isPassiveDismiss")
        } else if (isContinuationScrollAnimRunning && targetPageBeforeAmend == continuationScrollTargetPage && pageToSnapTo == continuationScrollTargetPage) {
            LogUtils.i("RecentsViewAnimUtil", "createTaskRemovalRunnable; isContinuationScrollAnimRunning:$isContinuationScrollAnimRunning; pageToSnapTo:$pageToSnapTo; targetPageBeforeAmend:$targetPageBeforeAmend; targetPageAfterAmend:$continuationScrollTargetPage")
        } else {
            snapToPageWhenLayoutReady(oplusRecentsView, pageToSnapTo)
        }
        // With interrupt spring animations on, the next page is stored so a running recents
        // animation can resume toward it.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim() && isRecentsAnimationRunning) {
            oplusRecentsView.mInterruptAnimNextPage = pageToSnapTo
        }
        oplusRecentsView.snapImmediatelyByTaskDismiss = false
        return pageToSnapTo
    }

    internal fun startHomeAfterFinishingRecentsAnimationIfNeeded(oplusRecentsView: OplusRecentsViewImpl<*, *>) {
        oplusRecentsView.finishRecentsAnimationAndRunOnceOnEnd {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("RecentsViewAnimUtil", "startHomeAfterFinishingRecentsAnimationIfNeeded")
            }
        }
        // Home is started right away; the end callback only logs once the recents animation
        // finishes.
        oplusRecentsView.startHome()
    }

    fun addDismissedTaskAnimationsAsGrid(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: View,
        duaration: Long,
        anim: PendingAnimation
    ) {
        anim.setFloat(taskView, LauncherAnimUtils.VIEW_ALPHA, 0f, Interpolators.ACCEL_2)
        val localResourceProvider = DynamicResource.provider(recentsView.activity)
        // Damping and stiffness come from dimension resources, so they can vary by device
        // configuration.
        val motionSpring = SpringProperty(2).setDampingRatio(
            localResourceProvider.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio)
        ).setStiffness(
            localResourceProvider.getFloat(R.dimen.oplus_dismiss_task_trans_y_stiffness)
        )
        val pagedOrientationHandler = recentsView.pagedOrientationHandler
        val property = pagedOrientationHandler.secondaryViewTranslate
        // The offset is multiplied by the direction factor so the card moves the same visual way
        // in every orientation.
        val taskViewOffset: Float = pagedOrientationHandler.getDismissTaskOffset(taskView) * pagedOrientationHandler.secondaryTranslationDirectionFactor
        anim.add(
            ObjectAnimator.ofFloat(taskView, property, taskViewOffset)
                .apply {
                    setDuration(duaration)
                    // The end listener is added only for TaskView instances; any other view gets
                    // just the alpha and translation.
                    if (taskView is TaskView) {
                        addListener(DismissedTaskAnimationListener(taskView, taskView, taskView))
                    }
                },
            Interpolators.LINEAR,
            motionSpring
        )
    }

    fun addTaskDismissEndListener(
        anim: PendingAnimation,
        taskView: TaskView,
        rv: OplusRecentsViewImpl<*, *>,
        shouldRemoveTask: Boolean,
        draggedIndex: Int,
        taskCount: Int,
        isAppToRecentContinuationRunning: Boolean
    ) {
        TaskDismissEndListener(
            anim,
            taskView,
            rv,
            shouldRemoveTask,
            draggedIndex,
            taskCount,
            isAppToRecentContinuationRunning
        ).also { anim.addEndListener(it) }
    }

    fun addTaskDismissListener(anim: PendingAnimation) {
        anim.addListener(TaskDismissListener())
    }

    fun cancelLightningAnimation(rv: OplusRecentsViewImpl<*, *>) {
        // An index of -1 means no lighting animation was recorded, so the current page is used
        // instead.
        val taskViewAt = rv.getTaskViewAt(currentLightingAnimTaskIndex
            .takeIf { it != -1 } ?: rv.currentPage)
        (taskViewAt as? OplusTaskViewImpl)?.cancelLightningAnimation()
            .also { LogUtils.v("", "RecentsViewAnimUtil", "cancelLightningAnimation == $it") }
    }

    fun changeInterceptorAndDuration(
        activity: Context,
        recentView: RecentsView<*, *>,
        velocity: Float,
        stiffness: Float,
        damping: Float,
        controller: AnimatorPlaybackController,
        targetDisplacement: Float
    ) {
        // Period is 2π/√stiffness; with stiffness 400 it is about 0.314. The second argument is 1
        // minus damping, so damping 0.8 gives 0.2.
        controller.animationPlayer.interpolator = COUISpringInterpolator(
            2 * PI / sqrt(stiffness),
            1 - damping
        )
        controller.target.interpolator = Interpolators.LINEAR
        var duration = computeParams(
            activity,
            stiffness,
            damping,
            controller.progressFraction,
            0.0f,
            velocity * recentView.pagedOrientationHandler.secondaryTranslationDirectionFactor / abs(targetDisplacement),
            1 / abs(targetDisplacement)
        ).toLong()
        // Never shorten the player's existing duration
        if (duration <= controller.animationPlayer.duration) {
            duration = controller.animationPlayer.duration
        }
        controller.animationPlayer.duration = duration
    }

    fun checkLaunchTaskLongestTimeGap(): Boolean {
        // Launches less than 1000 ms after the last launch are rejected.
        if (SystemClock.uptimeMillis() - lastLaunchTaskTime < 1000L) {
            LogUtils.d("RecentsViewAnimUtil", "skip launch task view cause LAUNCH_TASK_LONGEST_TIME_GAP")
            return false
        }
        return true
    }

    fun checkLaunchTaskViewTimeGap(gap: Long): Boolean {
        if (SystemClock.uptimeMillis() - lastLaunchTaskTime < gap) {
            LogUtils.d("RecentsViewAnimUtil", "time elapsed since last card was too short")
            return false
        }
        return true
    }

    fun checkTimeGapFromLastNewTask(touchRotationChanged: Boolean): Boolean {
        if (touchRotationChanged && AppFeatureUtils.isTablet()) {
            // Only a tablet after a touch rotation change enforces a 500 ms gap since the last new
            // task; with the initial time of -1 the check passes.
            val valid = SystemClock.uptimeMillis() - lastStartNewTaskTime >= 500
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("RecentsViewAnimUtil", "checkTimeGapFromLastNewTask $valid")
            }
            return valid
        }
        return true
    }

}
