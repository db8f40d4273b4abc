/*
 * Helpers for the moment when the app-to-recents swipe animation is interrupted or carried on
 * inside the recents view. They pick the page to focus next, map points and rects between
 * landscape and portrait coordinates with 90 or 270 degree Matrix rotations, hide or re-show the
 * running task, and end the stack-to-tile spring. Several decisions are passed to
 * SlideUpInterruptManager.interruptHelper. The conversions run only when supportConvert allows
 * them. The helpers share state through the recents view's running-task flags, the
 * ToRecentsAnimationRecord and RecentsViewAnimUtil.isRecentsViewDraggedDuringRecentsAnim.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Matrix
import android.graphics.RectF
import android.view.Surface
import androidx.core.view.children
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.touch.LandscapePagedViewHandler
import com.android.launcher3.touch.SeascapePagedViewHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstInterruptFocusPolicy
import com.oplus.quickstep.views.StackPagedViewEx

private const val MATRIX_ROTATE_90 = 90f
private const val MATRIX_ROTATE_270 = 270f

/**
 * Returns true only when it has added the adjacent-page animation, which happens when the task
 * view counts as invisible to the user. Null views return false and leave animatorSet untouched.
 */
fun addAdjacentPageAnimIfTaskInvisible(recentsView: OplusRecentsViewImpl<*, *>?,
                                       taskView: TaskView?, animatorSet: MultiAnimatorSet,
                                       toRecentsAnimRecord: ToRecentsAnimationRecord? = null): Boolean {
    if (recentsView == null || taskView == null) {
        return false
    }
    // The animation counts as started only when a record exists and has not hidden all its
    // targets. The inverse of that is passed to the visibility check.
    val isAnimStarted = toRecentsAnimRecord != null && !toRecentsAnimRecord.hasHideAllTargets
    val isFocusTaskView = TaskViewUtils.isTaskViewInvisibleToUser(taskView, recentsView, !isAnimStarted)
    if (!isFocusTaskView) return false

    animatorSet.play(RecentsViewAnimUtil.createAdjacentPageAnimForTaskLaunch(recentsView, taskView))
    // Remote targets are shown again unless the card-first policy blocks them. A null record skips
    // this step.
    if (!SlideUpInterruptManager.interruptHelper.shouldBlockShowTargetsForCardFirst(recentsView)) {
        toRecentsAnimRecord?.showAllTargets(true, recentsView)
    }
    animatorSet.addListener(object : NullableAnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // When the animation ends, each TaskView child with a non-zero dismiss translation
            // slides back to 0 while the view is in the app-to-recents dragging state. Otherwise
            // the translation is reset at once. The lambda parameter shadows the outer taskView.
            recentsView.children.filterIsInstance<TaskView>().forEach { taskView ->
                if (taskView.dismissTranslationX != 0f && recentsView.isInAppToRecentsDraggingState()) {
                    ObjectAnimator.ofFloat(taskView, OplusTaskViewImpl.COMPAT_DISMISS_TRANS_X, 0f)
                        .start()
                } else {
                    taskView.resetDismissTranslation()
                }
            }
        }
    })
    return true
}

/**
 * Needs the feature flag, a known package and a running task that is not on the last page. For
 * example, runningTaskIndex 2 with pageCount 3 fails because 2 < 2 is false.
 */
fun canFocusToNextPage(runningTaskIndex: Int, pageCount: Int,
                       runningTaskPkg: String?, currentPage: Int): Boolean {
    return AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState() &&
            runningTaskPkg != null && pageCount > 1 && runningTaskIndex != -1 && runningTaskIndex < pageCount - 1
}

/**
 * A non-null result from the interrupt helper wins. Null falls back to the non-interrupt
 * computation.
 */
fun computeInterruptFocusToNextPageTarget(recentView: RecentsView<*, *>, swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?): Int {
    val interruptHandlerResult = SlideUpInterruptManager.interruptHelper
        .computeInterruptFocusToNextPageTarget(recentView, swipeUpHandler)
    if (interruptHandlerResult != null) {
        return interruptHandlerResult
    }
    if (LogUtils.isLoggableInfo()) {
        LogUtils.w(LOG_TAG_FOCUS_TO_NEXT_PAGE, "computeInterruptFocus: fallback to non-interrupt path")
    }
    return computeNonInterruptFocusToNextPageTarget(recentView)
}

/**
 * Succeeds only with more than one page, a running task index of 0 or -1 (none), and a current
 * page not above 0. Every failure returns -1.
 */
fun computeNonInterruptFocusToNextPageTarget(recentView: RecentsView<*, *>): Int {
    val pageCount = recentView.pageCount
    val runningTaskIndex = recentView.runningTaskIndex
    val currentPage = recentView.currentPage
    if (pageCount <= 1) {
        LogUtils.e(LOG_TAG_FOCUS_TO_NEXT_PAGE, "getFocusToNextPageTarget fail, pageCount < 1")
        return -1
    }
    if (runningTaskIndex != 0 && runningTaskIndex != -1) {
        LogUtils.e(
            LOG_TAG_FOCUS_TO_NEXT_PAGE,
            "getFocusToNextPageTarget fail, runningTaskIndex != 0 && runningTaskIndex != -1"
        )
        return -1
    }
    if (currentPage > 0) {
        LogUtils.e(LOG_TAG_FOCUS_TO_NEXT_PAGE, "getFocusToNextPageTarget fail, currentPage > 0")
        return -1
    }
    // With index -1 the current page is used instead. Given the checks above, a view on page 0
    // gives runningPageIndex 0, and a task there yields target 1.
    val runningPageIndex = if (runningTaskIndex == 0) runningTaskIndex else currentPage
    val runningTaskView = recentView.getTaskViewAt(runningPageIndex)
    if (runningTaskView == null) {
        LogUtils.e(LOG_TAG_FOCUS_TO_NEXT_PAGE, "getFocusToNextPageTarget fail, runningTaskView is null")
        return -1
    }
    val result = runningPageIndex + 1
    LogUtils.i(LOG_TAG_FOCUS_TO_NEXT_PAGE, "getFocusToNextPageTarget:$result")
    return result
}

private const val LOG_TAG_FOCUS_TO_NEXT_PAGE = "AppToOverviewAnimationProvider"

/**
 * Seascape rotates by 270 then shifts by heightPx in y, and landscape rotates by 90 then shifts by
 * widthPx in x. With widthPx 1080, the landscape point (100, 200) becomes (1080 - 200, 100) =
 * (880, 100).
 */
fun convertLandscapePointToPortrait(x: Float, y: Float): Pair<Float, Float> {
    if (!supportConvert()) {
        return Pair(x, y)
    }
    val lp = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.deviceProfile?.config()
    val handler = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.getOverviewPanel<RecentsView<*, *>>()?.mOrientationHandler
    // A missing profile or handler, or an unrotated handler, returns the input unchanged.
    if (lp == null || handler == null || handler.rotation == Surface.ROTATION_0) {
        return Pair(x, y)
    }
    val m2 = Matrix()
    // Any other handler type leaves m2 as the identity, so the point is returned as given.
    when (handler) {
        is SeascapePagedViewHandler -> {
            m2.postRotate(MATRIX_ROTATE_270)
            m2.postTranslate(0f, lp.heightPx.toFloat())
        }
        is LandscapePagedViewHandler -> {
            m2.postRotate(MATRIX_ROTATE_90)
            m2.postTranslate(lp.widthPx.toFloat(), 0f)
        }
        else -> { }
    }
    val points = floatArrayOf(x, y)
    m2.mapPoints(points)
    return Pair(points[0], points[1])
}

/**
 * Changes the rect in place, and only when it is wider than tall. The profile and handler may
 * still be null when passed on.
 */
fun convertLandscapeRectToPortraitIfNeed(rectF: RectF) {
    if (!supportConvert()) {
        return
    }
    if (rectF.width() > rectF.height()) {
        val profile = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.deviceProfile
        val handler = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.getOverviewPanel<RecentsView<*, *>>()?.mOrientationHandler
        AppSwipeToRecentContinuationHelper.convertLandscapeWindowRectToPortrait(rectF, profile, handler)
    }
}

/**
 * Uses the display rotation rather than the orientation handler, with the same transforms as
 * above: 90 maps like landscape and 270 like seascape. Returns true even for other rotations,
 * where the matrix is the identity.
 */
fun convertLandscapeWindowRectToPortrait(outWindowRect: RectF?, dp: DeviceProfile?): Boolean {
    val lp = dp?.config()
    if (lp == null || outWindowRect == null) {
        return false
    }
    val m = Matrix()
    when (DisplayController.INSTANCE.get(LauncherApplication.getAppContext()).info.rotation) {
        Surface.ROTATION_90 -> {
            m.postRotate(MATRIX_ROTATE_90)
            m.postTranslate(lp.widthPx.toFloat(), 0f)
        }
        Surface.ROTATION_270 -> {
            m.postRotate(MATRIX_ROTATE_270)
            m.postTranslate(0f, lp.heightPx.toFloat())
        }
        else -> { }
    }
    // mapRect replaces the rect with the bounds of the mapped corners. For quarter-turn rotations
    // these bounds are exact.
    m.mapRect(outWindowRect)
    return true
}

/**
 * The reverse check: converts only when the rect is taller than wide.
 */
fun convertPortraitRectToLandscapeIfNeed(rectF: RectF) {
    if (!supportConvert()) {
        return
    }
    if (rectF.width() < rectF.height()) {
        val profile = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.deviceProfile
        convertPortraitViewRectToLandscape(rectF, profile)
    }
}

/**
 * The inverse of the portrait conversion: shift back first, then rotate the other way about the
 * origin. With widthPx 1080 under ROTATION_90, the corner (880, 100) becomes (-200, 100) and then
 * (100, 200).
 */
fun convertPortraitViewRectToLandscape(outWindowRect: RectF?, dp: DeviceProfile?): Boolean {
    val lp = dp?.config()
    if (lp == null || outWindowRect == null) {
        return false
    }
    val m = Matrix()
    when (DisplayController.INSTANCE.get(LauncherApplication.getAppContext()).info.rotation) {
        Surface.ROTATION_90 -> {
            m.postTranslate(-lp.widthPx.toFloat(), 0f)
            m.postRotate(MATRIX_ROTATE_270, 0f, 0f)
        }
        Surface.ROTATION_270 -> {
            m.postTranslate(0f, -lp.heightPx.toFloat())
            m.postRotate(MATRIX_ROTATE_90, 0f, 0f)
        }
        else -> { }
    }
    m.mapRect(outWindowRect)
    return true
}


/**
 * Hides the running task at most once per hidden state. When it does, it shows the record's
 * targets and notifies the rect spring's end callback. Returns true only if a running
 * stack-to-tile spring was ended here.
 */
fun hideRunningTaskAndEndStackToTileAnim(recentsView: RecentsView<*, *>,
                                         toRecentsAnimationRecord: ToRecentsAnimationRecord?): Boolean {
    if (!recentsView.runningTaskTileHidden) {
        recentsView.setRunningTaskHidden(true)
        if (toRecentsAnimationRecord != null) {
            toRecentsAnimationRecord.showAllTargets(true, recentsView)
            toRecentsAnimationRecord.animatorSet.rectFSpringAnim?.justNotifyEndCallback()
        }
    }
    recentsView.interruptSpringCtrl.stackToTileSpringAnim?.let {
        if (it.isRunning()) {
            // Passing true to end the spring. The early return skips the false path below.
            it.end(true)
            return true
        }
    }
    return false
}

fun isInSplitScreenMode(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?): Boolean {
    // Uses the activity's own split-screen state when the handler and activity exist. Otherwise it
    // asks MultiWindowManager with a null argument.
    return swipeUpHandler?.activity?.isInSplitScreenMode() ?: MultiWindowManager.isInSplitScreenMode(null)
}

/**
 * Correction applies only when conversion is supported and the simulator reports a display
 * rotation delta other than zero.
 */
fun shouldCorrectRotation(taskViewSimulator: TaskViewSimulator): Boolean {
    return supportConvert() && taskViewSimulator.displayDeltaRotation != Surface.ROTATION_0
}

fun shouldInterruptAppOpenToRecents(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?): Boolean {
    return SlideUpInterruptManager.interruptHelper.shouldInterruptAppOpenToRecents(swipeUpHandler)
}

/**
 * A null view or null handler gives false. Otherwise it needs the spring feature, a live record
 * and a running recents animation.
 */
fun shouldInterruptRecentsAnim(recentsView: StackPagedViewEx?): Boolean {
    val swipeUpHandler = recentsView?.oplusSwipeUpHandler ?: return false
    return AppFeatureUtils.enableTaskViewInterruptSpringAnim() &&
            swipeUpHandler.toRecentsAnimRecord != null &&
            recentsView.isRecentsAnimRunning()
}

fun showRunningTaskViewAndHideTargetForScroll(recentsView: OplusRecentsViewImpl<*, *>?) {
    if (recentsView == null) {
        return
    }
    // Set before any null check on the handler, like the free-scroll switch below, so both take
    // effect even without a handler.
    RecentsViewAnimUtil.isRecentsViewDraggedDuringRecentsAnim = RecentsViewAnimUtil.isRecentsAnimationRunning()
    val swipeUpHandler = recentsView.oplusSwipeUpHandler
    // Read before scrolling is enabled and used later in alignAndShowRunningTask, possibly after a
    // deferred callback.
    val showRunningTaskAction = recentsView.showRunningTaskActWithSequenceGuarded
    recentsView.setEnableFreeScroll(true)
    if (swipeUpHandler == null) {
        return
    }

    // Aligns the running task view with the record and shows it again
    fun alignAndShowRunningTask() {
        // Without a record nothing is aligned or shown.
        val record = swipeUpHandler.toRecentsAnimRecord ?: return
        record.updateEndTargetWithSimulator = true
        recentsView.oplusSwipeUpHandler?.resetUseRecordX()
        recentsView.recentInterruptSpringCtrl.alignRunningTaskViewWithAnimation(record)?.start()
        showRunningTaskAction.run()
        record.addDetectedInteractionFlag(16)
    }

    // If no screenshot has been captured yet, one is requested for the interrupt and the alignment
    // waits for STATE_SCREENSHOT_CAPTURED. Otherwise the alignment runs at once.
    if (!swipeUpHandler.stateCallback.hasStates(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)) {
        swipeUpHandler.isScreenshotCapturedCompleted()
        swipeUpHandler.screenshotForInterrupt(true)
        swipeUpHandler.stateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED) {
            alignAndShowRunningTask()
        }
    } else {
        alignAndShowRunningTask()
    }
}

/**
 * Coordinate conversion is enabled only with the interrupt spring feature on and the grid recents
 * layout off.
 */
private fun supportConvert(): Boolean {
    return AppFeatureUtils.enableTaskViewInterruptSpringAnim()
            && !OplusGridRecentsConfig.isEnable()
}

/**
 * Runs the reverse-to-open animation when the touch controller provides one. The first argument
 * tells it whether the target differs from the running task view. Returns false if the feature is
 * off, the view is not an OplusRecentsViewImpl, or no runnable is produced.
 */
fun tryReverseToOpenAnim(recentsView: RecentsView<*, *>?,
                         taskView: TaskView?,
                         activityInterface: BaseActivityInterface<*, *>?): Boolean {
    if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
        return false
    }
    val oplusRecentsView = recentsView as? OplusRecentsViewImpl<*, *> ?: return false
    val touchController = oplusRecentsView.taskViewInterruptAnimTouchController
    val swipeUpHandler = oplusRecentsView.oplusSwipeUpHandler
    if (touchController != null && swipeUpHandler != null) {
        val runnable = touchController.taskViewReverseAnimRunnable(taskView != oplusRecentsView.runningTaskView,
                taskView, swipeUpHandler.toRecentsAnimRecord, activityInterface, swipeUpHandler)
        if (runnable != null) {
            runnable.run()
            return true
        }
    }
    return false
}

/**
 * An active card-first handoff always preserves the scroller. During the card animation phase it
 * is kept only while dragging or once the gesture animation has started. All other cases return
 * false.
 */
internal fun shouldPreserveCardFirstScrollerOnSwipeUpHandFollow(recentsView: StackPagedViewEx?): Boolean {
    if (recentsView == null) {
        return false
    }
    val recents = recentsView as? RecentsView<*, *> ?: return false
    if (TileCardFirstInterruptFocusPolicy.isCardFirstHandoffActive(recents)) {
        LogUtils.i("StackPagedViewEx", "shouldPreserveCardFirstScrollerOnSwipeUpHandFollow: true")
        return true
    }
    if (TileCardFirstLaunchGate.isCardAnimPhase(recents)) {
        return recentsView.isInAppToRecentsDraggingState() || recentsView.isGestureAnimationStarted()
    }
    return false
}

/**
 * Does nothing unless both arguments are present. The helper updates the interrupt next page, and
 * the resulting page fields are logged only when info logging is enabled.
 */
internal fun updateTileInterruptFocusPageIfNeeded(
    recentsView: OplusRecentsViewImpl<*, *>?,
    swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
) {
    if (recentsView == null || swipeUpHandler == null) return
    SlideUpInterruptManager.interruptHelper.updateInterruptAnimNextPage(recentsView, swipeUpHandler)
    if (LogUtils.isLoggableInfo()) {
        val nip = recentsView.mInterruptAnimNextPage
        val np = recentsView.mNextPage
        val ri = recentsView.runningTaskIndex
        LogUtils.i(
            LOG_TAG_FOCUS_TO_NEXT_PAGE,
            "updateTileInterruptFocusPageIfNeeded: mInterruptAnimNextPage=$nip mNextPage=$np running=$ri",
        )
    }
}
