package com.oplus.quickstep.gesture

import android.content.Context
import android.graphics.PointF
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PausedAppCacheUtil
import com.android.launcher.folder.download.RunWaitingTasks
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.TaskUtils
import com.android.quickstep.TopTaskTracker
import com.android.quickstep.fallback.RecentsState
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.multiwindow.embeded.isNormalContainerAccessControlAppear
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.rapidreaction.ZoomWindowData
import com.oplus.quickstep.utils.SystemBarHelper
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext

abstract class OplusBaseSwipeUpHandler<T, Q, S>(
    context: Context?,
    activityInterface: BaseActivityInterface<S, T>?,
    gestureState: GestureState,
    touchTimeMs: Long,
    continuingLastGesture: Boolean,
    recentsAnimationInputConsumer: InputConsumer?
) : AbsSwipeUpHandler<T, Q, S>(
    context,
    activityInterface,
    gestureState,
    touchTimeMs,
    continuingLastGesture,
    recentsAnimationInputConsumer
), OplusRecentsViewImpl.OnApplyLoadPlanListener
        where T : StatefulActivity<S>?, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>?, S : BaseState<S>? {
private var animateToFloatWindow = false
var forceToHome = false
private var mAppTransitionManager: QuickstepTransitionManager? = null
private var simulateSlide = false
private var zoomWindowData: ZoomWindowData? = null
// The hash code is part of the tag so log lines from different handler instances can be told
// apart.
val TAG: String = "OplusBaseSwipeUpHandler#" + hashCode()
override fun handleNormalGestureEnd(
endVelocity: Float,
isFling: Boolean,
velocity: PointF?,
isCancel: Boolean,
forceToHome: Boolean,
forceToRecents: Boolean,
disableReverse: Boolean
) {
// An invalidated handler ignores the gesture end entirely, so none of the state below is touched.
if (mStateCallback.hasStates(STATE_HANDLER_INVALIDATED)) {
return
}
if (forceToHome) {
mRecentsView?.setContentAlpha(0.0f)
}
if (AppFeatureUtils.isSupportMultiTapMenu() && transitionFromMenuKey) {
runOnRecentsAnimationAndLauncherBound(RunWaitingTasks(this, 9))
}
this.forceToHome = forceToHome
simulateSlide = forceToHome
if (forceToHome) {
val appCloseAnimRecord = mAppTransitionManager?.appCloseAnimRecord
val springAnim = appCloseAnimRecord?.animatorSet
val customRectF = springAnim?.rectFSpringAnim
// This is null unless the record, its animator set and its spring rect animation all exist. A null
// counts as not reversing, so the cancel branch runs.
val isReverse = if (appCloseAnimRecord != null && springAnim != null && customRectF != null) {
customRectF.isReverseToOpen
} else {
null
}
LogUtils.d(
TAG,
"handleNormalGestureEnd, appCloseAnimRecord: $appCloseAnimRecord, isReverseToOpen: $isReverse"
)
// When the close animation is reversing to open, it is left running so it can finish once the
// connection arrives. Otherwise everything but the spring animation is cancelled.
if (isReverse == true) {
LogUtils.d(TAG, "handleNormalGestureEnd, delay end closing anim until connecting")
} else {
appCloseAnimRecord?.animatorSet?.cancelAllAnimExceptSpringAnim()
}
}
// The field copy of forceToHome is true only while the superclass handles the end. It is cleared
// right after, so later gestures do not inherit it.
super.handleNormalGestureEnd(
endVelocity,
isFling,
velocity,
isCancel,
forceToHome,
forceToRecents,
disableReverse
)
this.forceToHome = false
// The status bar is hidden only when the gesture ends in recents while the activity is still in
// the background-app state, for either launcher or fallback recents.
if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
if (mActivity?.stateManager?.state == LauncherState.BACKGROUND_APP ||
mActivity?.stateManager?.state == RecentsState.BACKGROUND_APP
) {
SystemBarHelper.notifyStatusBarHidden(true)
}
}
if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
IntegrationRemoteAnimManager.INSTANCE.get().clientInputConsumerEnable = false
}
val topWindowSupportZoom = PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.topWindowZoom
// The async close of system windows runs only for a panoramic zoomed top window, a minimized
// activity and a HOME end target.
if (topWindowSupportZoom && mActivity?.isInMinimize == true &&
mGestureState.endTarget == GestureState.GestureEndTarget.HOME
) {
LogUtils.d(TAG, "handleNormalGestureEnd closeSystemWindowsAsync.")
TaskUtils.closeSystemWindowsAsync("homekeyFlexible")
}
}
override fun initToRecentsState() {
initUseRecordXState(false)
}
override fun initUseRecordXState(isSetValue: Boolean) {
initUseRecordXState(isSetValue, null)
}
override fun handleShowTargetsForTaskViewInterrupt(): Boolean {
val activityInterface: BaseActivityInterface<S, T>? = getActivityInterface()
val appTransitionManager = activityInterface?.appTransitionManager
val toRecentsAppRecord = appTransitionManager?.lastToRecentsAnimRecord
// With no last to-recents record, or with the interrupt spring feature off, targets are never
// shown and the result is false.
if (toRecentsAppRecord != null && AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
if (SlideUpInterruptManager.interruptHelper
.shouldBlockShowTargetsForCardFirst(mRecentsView)
) {
LogUtils.i(TAG, "handleShowTargetsForTaskViewInterrupt: card-only mode, skip show targets")
return false
}
if (toRecentsAppRecord.hasAnyDetectedInteractionFlag(ToRecentsAnimationRecord.MASK_ANY_INTERACTION)) {
LogUtils.i(TAG, "handleShowTargetsForTaskViewInterrupt: detected state is not default")
return false
}
if (toRecentsAppRecord.animEndReason === SpringAnimConstants.ReasonEndTransition.TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM) {
LogUtils.i(TAG, "handleShowTargetsForTaskViewInterrupt: ToRecents anim is finishing...")
return false
}
if (LogUtils.isLoggableInfo()) {
LogUtils.i(TAG, "handleShowTargetsForTaskViewInterrupt")
}
// A true result means all targets were shown. Each earlier false return leaves them hidden.
toRecentsAppRecord.showAllTargets(true, mRecentsView)
return true
}
return false
}
// Unboxes the nullable flag and forwards to the primitive overload
override fun hideDragLayer(animate: Boolean, isIntercept: Boolean?) {
hideDragLayer(animate, isIntercept!!)
}
fun inSplitScreenMode(): Boolean {
// A continuing gesture reuses the split-screen value recorded on the gesture state rather than
// querying again.
if (mGestureState is OplusGestureState &&
(mGestureState as OplusGestureState).continueLastGesture
) {
LogUtils.d(
"",
TAG,
"inSplitScreenMode: mGestureState.isInSplitScreenMode=" +
(mGestureState as OplusGestureState).isInSplitScreenMode
)
return (mGestureState as OplusGestureState).isInSplitScreenMode
}
LogUtils.d(
"",
TAG,
"inSplitScreenMode: mActivity?.deviceProfile?.isMultiWindowMode=" +
mActivity?.deviceProfile?.config()?.isMultiWindowMode
)
// Multi-window mode in the device profile counts as split screen. It is recorded on the gesture
// state before returning.
if (mActivity?.deviceProfile?.config()?.isMultiWindowMode == true) {
updateGestureState(1, true)
return true
}
try {
val inSplitScreenMode = mActivity?.isInSplitScreenMode()
?: MultiWindowManager.isInSplitScreenMode(mActivity?.displayId)
updateGestureState(1, inSplitScreenMode)
return inSplitScreenMode
} catch (e: Throwable) {
// On any failure the gesture state is not updated and the result is false.
LogUtils.w("", TAG, "inSplitScreenMode failed to get dock side e = $e")
return false
}
}
override fun isAnimatingToZoomWindow(): Boolean {
// A float-window animation counts only once zoom window data is present.
return animateToFloatWindow && zoomWindowData != null
}
override fun handleTaskAppeared(appearedTaskTarget: Array<RemoteAnimationTargetCompat>?): Boolean {
// The id list is built only when debug logging is on. Otherwise it stays null.
val appearTaskIds: String? = if (appearedTaskTarget == null || !LogUtils.isLoggableDebug()) {
null
} else {
val sb = StringBuilder("[")
for (remoteTarget in appearedTaskTarget) {
sb.append(remoteTarget.taskId.toString() + " ")
}
sb.append("]").toString()
}
// A cancelled or invalidated handler, or one already heading HOME, never claims appeared tasks.
if (mCanceled || mStateCallback.hasStates(STATE_HANDLER_INVALIDATED) ||
mGestureState.endTarget == GestureState.GestureEndTarget.HOME
) {
if (LogUtils.isLoggableDebug()) {
LogUtils.d("", TAG, "handleTaskAppeared(), invalidated, return. " +
"target: ${mGestureState.endTarget}"
)
}
return false
}
val startingTaskId = mGestureState.lastStartedTaskId
val lastStartedSecondTaskId = mGestureState.lastStartedSecondTaskId
val instantPausedStartingNewTaskId = PausedAppCacheUtil.getInstantPausedStartingNewTaskId(this)
val context = TileCardFirstGestureContext.from(this)
val taskAppearedDecision = SlideUpInterruptManager.interruptHelper.evaluateHandleTaskAppeared(
context,
startingTaskId
)
val taskAppearedCardFirstState = taskAppearedDecision.state
val cardFirstRealLaunch = taskAppearedCardFirstState.tileCardFirstRealLaunch
val cardFirstLaunchingTaskId = taskAppearedCardFirstState.cardFirstLaunchingTaskId
var isTargetValid = false
if (appearedTaskTarget != null) {
for (remoteTarget in appearedTaskTarget) {
val taskId = remoteTarget.taskId
val isRestartToFullRecents = remoteTarget.isTaskRestartBecauseRemovedInRecents
val requestTransitionTaskId = remoteTarget.requestTransitionTaskId
val taskIdStartFromRecents = remoteTarget.taskIdStartFromRecents
LogUtils.i("", TAG, "handleTaskAppeared " +
"taskId: $taskId, instantPausedLastStartingTaskId: " +
"$instantPausedStartingNewTaskId, isTaskRestartBecauseRemovedInRecents: " +
"$isRestartToFullRecents, requestTransitionTaskId: $requestTransitionTaskId, " +
"taskIdStartFromRecents: $taskIdStartFromRecents, " +
"tileCardFirstRealLaunch=$cardFirstRealLaunch, " +
"cardFirstLaunchingTaskId=$cardFirstLaunchingTaskId")
// A task counts as coming from search control when both ids are positive and different, a new task
// start is pending, and the target records that it was started from recents by the starting task.
val isTaskFromSearchControl = remoteTarget.taskId.let {
it > 0 && startingTaskId > 0 && it != startingTaskId &&
mStateCallback.hasStates(STATE_START_NEW_TASK) &&
remoteTarget.taskIdStartFromRecents == startingTaskId
}
// The checks run in order and any match accepts the target. A target whose id matches the started
// task is still rejected when it equals the instant-paused new task id, unless a later check
// accepts it.
val isValidTaskId =
if (taskAppearedDecision.matchesCardFirstAppearedTask(remoteTarget)) {
true
} else if ((remoteTarget.taskId == startingTaskId ||
remoteTarget.taskId == lastStartedSecondTaskId) &&
remoteTarget.taskId != instantPausedStartingNewTaskId
) {
true
} else if (remoteTarget.isTaskRestartBecauseRemovedInRecents) {
true
} else if (mStateCallback.hasStates(STATE_START_NEW_TASK) &&
remoteTarget.requestTransitionTaskId == startingTaskId
) {
true
} else if (isTaskFromSearchControl) {
true
} else {
remoteTarget.isNormalContainerAccessControlAppear(startingTaskId)
}
// One accepted target is enough, so the scan stops there.
if (isValidTaskId) {
isTargetValid = true
break
}
}
}
val endTask = mRecentsView?.getTaskViewAt((mRecentsView)!!.mNextPage)?.task
// This is -1 when there is no task view at the next page. Targets with id -1 are excluded below,
// so they never match it.
val nextPageTaskViewId = endTask?.id ?: -1
var isTargetNextPage = false
if (appearedTaskTarget != null) {
for (remoteTarget in appearedTaskTarget) {
if (remoteTarget.taskId != -1 && remoteTarget.taskId == nextPageTaskViewId) {
isTargetNextPage = true
break
}
}
}
// A gesture counts as unfinished when it has started but has not completed.
val isGestureNotFinish = mStateCallback.hasStates(STATE_GESTURE_STARTED) &&
!mStateCallback.hasStates(STATE_GESTURE_COMPLETED)
val tileCardFirstAppearedMatch = taskAppearedDecision.includeCardFirstInHandled
// A valid target is only claimed while a new task start is pending, the target is the next page's
// task, the gesture is unfinished, or the card-first decision asks for it.
val handled = if (mStateCallback.hasStates(STATE_START_NEW_TASK)
|| isTargetNextPage || isGestureNotFinish ||
tileCardFirstAppearedMatch
) isTargetValid else false
if (LogUtils.isLoggableInfo()) {
val currentPage = mRecentsView?.currentPage
val nextPage = mRecentsView?.mNextPage
LogUtils.i("", TAG,
"handleTaskAppeared, Appear: $appearTaskIds, LastStarted: $startingTaskId - " +
"${lastStartedSecondTaskId}, $isTargetValid, NextStart: " +
"$nextPageTaskViewId, $isTargetNextPage, isGestureNotFinish: $isGestureNotFinish, " +
"tileCardFirstRealLaunch: $cardFirstRealLaunch, Page: mCur=" +
"$currentPage, mNext$nextPage, Handled=$handled")
}
// The handler is reset only when it claims the appeared task.
if (handled) {
reset()
}
return handled
}
fun hideCurrentSurface() {
if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
return
}
if (isCurrentTaskFinished()) {
LogUtils.i(TAG, "hideCurrentSurface fail; because task already finished")
return
}
runCatching {
mRemoteTargetHandles?.let { remoteTargetHandles ->
remoteTargetHandles.forEach {
it.taskViewSimulator?.setNeedHideSurface(true)
it.taskViewSimulator?.apply(it.transformParams)
}
}
LogUtils.i(TAG, "hideCurrentSurface success")
}.onFailure {
LogUtils.e(TAG, "hideCurrentSurface fail", it)
}
}
override fun hasTaskPreviouslyAppeared(taskId: Int): Boolean {
var result = super.hasTaskPreviouslyAppeared(taskId)
if (result) {
return true
}
val runningTaskId = mGestureState.runningTaskId
// The last closing app in the unfiltered target set is taken. Its id is -1 if there is none.
val closingTargetTaskId = mRemoteTargetHandles[0].transformParams?.targetSet?.unfilteredApps
?.lastOrNull { it.mode == RemoteAnimationTargetCompat.MODE_CLOSING }?.taskId ?: -1
// A task id of -1 never matches, even if the running or closing id is also -1.
result = (closingTargetTaskId == taskId || runningTaskId == taskId) && taskId != -1
var topTaskId = -1
val context = mContext
// The cached top task is consulted only as a last resort. It needs a context and a real task id.
if (!result && context != null && taskId != -1) {
topTaskId = TopTaskTracker.INSTANCE.get(context).getCachedTopTask(false).taskId
result = taskId == topTaskId
}
LogUtils.i("", TAG,
"hasTaskPreviouslyAppeared: force = $result " +
"taskId = $taskId, closingTaskId = $closingTargetTaskId, " +
"runningTaskId = $runningTaskId, topTaskId=$topTaskId")
return result
}
}
