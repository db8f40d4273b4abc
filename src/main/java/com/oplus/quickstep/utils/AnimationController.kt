/*
 * Tracks the launcher's app-window animations as one AnimationState machine that covers launches,
 * swipe-up recents close animations, reversals back to the app and the pauses between them. Launch
 * callbacks (appLaunchAnimStartOrEnd), close callbacks (appCloseAnimStartOrEnd), addRecentsAnim
 * and revertRecentsAnimation each move mAnimState, and every move passes through updateAnimState.
 * The controller keeps the live recents animations, the standard task ids they cover and two
 * finish callbacks. Those callbacks run only once no launch is running and no recents animation
 * remains, which checkAllAnimationFinished or the recents end listener confirms. Separately,
 * setOnceGestureProcessing, setOnAppExit and setAppToOverviewContinuationState arm timeout
 * listeners. While one of them is pending, delayStartActivityIfNeed can hold a start-activity
 * runnable until that listener fires.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.app.TaskInfo
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.view.View

import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.RemoteAnimInterrupter
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DisplayController
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.OverviewComponentObserver
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.TopTaskTracker
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.integration.LocalTransInfo
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper.TaskStateChangeTimeOutListener
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper.TaskStateChangeType
import com.oplus.systemui.shared.panoramic.AnimationFlag
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.function.Supplier

import kotlin.Pair

class AnimationController : DefaultAnimationController() {
    /**
     * Targets that matched the running task while adaptive animation was on, so removeTasks could
     * not drop them yet. Each is mapped to the controller that must remove it.
     * removeTasksOnRealStart replays them in insertion order (LinkedHashMap) and then clears the
     * map.
     */
    private val mRemoveTasksMaps: MutableMap<RemoteAnimationTargetCompat, RecentsAnimationController> = LinkedHashMap()
    /**
     * Ids of the standard-activity tasks (activityType 1) taken from recents targets. The removal
     * paths check this list so a task is not removed twice. removeTasksInRecents uses it to remove
     * every listed task except one. addAll does not dedupe, so an id can appear more than once.
     */
    private val mRecentsTasksId: MutableList<Int> = ArrayList()
    /**
     * Set by setRecentsAnimFinishCallback. executeRecentMainFinishCallback runs it once and nulls
     * it, and addRecentsAnim and reset also drop it.
     */
    private var mRecentsMainFinishCallback: Runnable? = null
    /**
     * Set by setAppLaunchAnimFinishCallback. It runs once through
     * executeRemoteMergeFinishCallback, and only when checkAllAnimationFinished sees that every
     * animation has ended.
     */
    private var mRemoteMergeFinishCallback: Runnable? = null
    /**
     * A start-activity action held back by delayStartActivityIfNeed. Whichever timeout listener
     * fires runs it on the main thread and clears it.
     */
    private var startActivityRunnable: Runnable? = null
    /**
     * Taken lazily from the first non-null Context passed to delayStartActivityIfNeed. Until then,
     * updateAnimState skips its rotation check.
     */
    private var displayController: DisplayController? = null
    private var mAnimState: AnimationState = AnimationState.NONE
    private val mRecentsAnims: MutableList<CustomRectFSpringAnim> = ArrayList()
    /**
     * The animation currently driving the window. It is the launch factory's animation after a
     * launch or close start, or the reverting animation after revertRecentsAnimation.
     * addRecentsAnim and reset set it back to null.
     */
    private var mCurrentAnim: CustomRectFSpringAnim? = null

    @Volatile
    private var mRunningTask: TaskInfo? = null
    /**
     * True from launch start until launch end, or until the MESSAGE_RELEASE_TOUCH (101) watchdog
     * in handleMessage clears it. While true, it blocks touch and blocks recents finishing.
     */
    private var appOpenAnimRunning: Boolean = false

    @Volatile
    private var overviewToggleRecentsRunning = false
    private var lastRecentAnimExistingAnimClient = false

    @Volatile
    private var simulateSlideToRecentsIsRunning = false

    @Volatile
    private var recentsBreakParam: RemoteAnimationTargetCompat.BreakParam? = null
    private var cachedTransInfo: LocalTransInfo? = null
    private var isLandscapeActivity = false
    private var mForbidSwipeUpWhileStartingLandApp = false
    private var mIsLandScapeGesture = false
    private var mIsSplitScreenGesture = false
    private var mIsBetweenTransitionEndAndFinish = false
    private var mIsBetweenAppExitTransitionEndAndFinish = false
    private var mIsNavModeLandScapeOnAppExit = false
    private var mOnceGestureProcessing = false
    private var mTransitionFinishTimeOutListener: TaskStateChangeTimeOutListener? = null
    private var mSpecialSceneExitTimeOutListener: TaskStateChangeTimeOutListener? = null
    private var mOverviewContinuationTimeOutListener: TaskStateChangeTimeOutListener? = null
    /**
     * -1 means no widget remote animation is opening. forceStopAllRecentAnim resets it to -1.
     */
    private var mOpeningRemoteAnimWidgetId = -1
    private var mIsCloseWidgetRemoteAnim = false
    private var mSwipingUpActivityPkg: String? = null

    @Volatile
    private var isPreStartAnimRunning = false
    /**
     * Absolute SystemClock.uptimeMillis deadline for the special-scene listener.
     * delayStartActivityIfNeed compares the current uptime against it to skip waiting once the
     * deadline has passed.
     */
    private var mSpecialSceneExitTimeOutMaxTime = -1L
    private var mOverviewContinuationTimeOutMaxTime = -1L
    /**
     * (-1, null) is the empty value that resetLastPreLoadView restores.
     */
    private var mLastPreLoadIcon: Pair<Int, View?> = Pair(-1, null)
    /**
     * Runs on the main looper so the watchdog message is handled on the UI thread. All messages go
     * to handleMessage.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper()) { message -> handleMessage(message) }

    @Volatile
    private var flexibleAppRecoverOrOpenAnimRunning = false
    /**
     * Compares loopers, so this is true only when called on the main thread.
     */
    private fun checkMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    /**
     * Runs the recents finish callback inline on the main thread, or posts it to MAIN_EXECUTOR
     * from other threads. The field is nulled right after. Clearing it does not cancel a posted
     * run because the executor already holds the Runnable. A null callback makes this a no-op.
     */
    private fun executeRecentMainFinishCallback() {
        LogUtils.i(TAG, "executeRecentMainFinishCallback, " + this.mRecentsMainFinishCallback)
        if (this.mRecentsMainFinishCallback == null) {
            return
        }
        if (checkMainThread()) {
            this.mRecentsMainFinishCallback!!.run()
        } else {
            Executors.MAIN_EXECUTOR.execute(this.mRecentsMainFinishCallback!!)
        }
        this.mRecentsMainFinishCallback = null
    }

    /**
     * All three conditions must hold: no launch running, no recents animation left, and the merge
     * helper accepting the end state. Then the merge callback runs, then the recents callback,
     * then reset. This order matters because reset nulls both callbacks, so calling it first would
     * drop them unrun.
     */
    private fun checkAllAnimationFinished(existingAnimClient: Boolean = false) {
        val hasOpeningAnim: Boolean = this.appOpenAnimRunning
        val recentsAnimSize: Int = this.mRecentsAnims.size
        val animationId: Int? = if (this.mCurrentAnim != null) this.mCurrentAnim!!.getAnimationId() else null
        LogUtils.i(
            TAG, "checkAllAnimationFinished, appOpenAnimRunning = " + hasOpeningAnim
                    + ", existingAnimClient：" + existingAnimClient
                    + " recentsAnim.size = " + recentsAnimSize + ", mCurrentAnim id = " + animationId
        )
        if (!this.appOpenAnimRunning && this.mRecentsAnims.isEmpty()
            && OplusAnimManager.getMultiAppAnimMergeHelper().setRecentsAnimEndState(true, "all anim finish")
        ) {
            executeRemoteMergeFinishCallback()
            executeRecentMainFinishCallback()
            reset(existingAnimClient)
        }
    }

    /**
     * The callback is copied into a local before posting so the lambda still has it after the
     * field is nulled below. On the main thread the work moves to the UI helper executor; from any
     * other thread it runs inline.
     */
    private fun executeRemoteMergeFinishCallback() {
        LogUtils.i(TAG, "executeRemoteMergeFinishCallback, " + this.mRemoteMergeFinishCallback)
        if (this.mRemoteMergeFinishCallback == null) {
            return
        }
        val callback: Runnable? = this.mRemoteMergeFinishCallback
        if (checkMainThread()) {
            OplusExecutors.getUI_HELPER_EXECUTOR()
                .execute { callback?.run() }
        } else if (mRemoteMergeFinishCallback != null) {
            mRemoteMergeFinishCallback!!.run()
        }
        this.mRemoteMergeFinishCallback = null
    }

    /**
     * Touch-blocking reasons other than a running launch: a WAITING-type or reverse-open state,
     * recents about to finish into an app, a held start-activity runnable, or a flexible-window
     * recover/open or swipe-to-ear reverse animation.
     */
    private fun forbidTouchAnimLogicEnd(): Boolean {
        return this.mAnimState == AnimationState.MULTI_WAITING || this.mAnimState == AnimationState.REVERSE_OPEN || OplusAnimManager.getMultiOpenPreStartHelper().isRecentsWillFinishToApp()
                || this.startActivityRunnable != null || this.flexibleAppRecoverOrOpenAnimRunning || OplusAnimManager.getAnimController()
            .isFlexibleAppSwipeToEarReverseRunning()
    }

    /**
     * Any non-null message is reported as handled. Only what == 101 (MESSAGE_RELEASE_TOUCH)
     * changes state, clearing appOpenAnimRunning in case launch end was never reported.
     */
    private fun handleMessage(msg: Message?): Boolean {
        LogUtils.i(
            TAG,
            "handleMessage, msg.what = " + (if (msg == null) null else Integer.valueOf(
                msg.what
            ))
        )
        if (msg == null) {
            return false
        }
        if (msg.what == 101) {
            this.appOpenAnimRunning = false
        }
        return true
    }

    /**
     * Records the deadline first. For example, timeOut 100 at uptime 5000 gives a deadline of
     * 5100. It then disposes any earlier listener so only one continuation listener is registered
     * at a time. When it fires, the held start runnable runs on the main thread, and the runnable
     * and listener fields are cleared there.
     */
    private fun registerOverviewContinuationTimeOutListener(timeOut: Long) {
        this.mOverviewContinuationTimeOutMaxTime = SystemClock.uptimeMillis() + timeOut
        if (this.mOverviewContinuationTimeOutListener != null) {
            this.mOverviewContinuationTimeOutListener!!.dispose()
        }
        val listener =
            TaskStateChangeTimeOutListener(TaskStateChangeType.ON_APP_TO_OVERVIEW_CONTINUATION,
                timeOut
            ) {
                if (checkMainThread()) {
                    this.startActivityRunnable?.run()
                    this.startActivityRunnable = null
                    this.mOverviewContinuationTimeOutListener = null
                } else {
                    Executors.MAIN_EXECUTOR.execute {
                        this.startActivityRunnable?.run()
                        this.startActivityRunnable = null
                        this.mOverviewContinuationTimeOutListener = null
                    }
                }
                LogUtils.i(TAG, "registerOverviewContinuationTimeOutListener: runnable#run")
            }
        TaskStateHelper.addGlobalTaskStateChangeListener(listener)
        this.mOverviewContinuationTimeOutListener = listener
    }

    /**
     * Same pattern as the continuation listener, but firing also clears the landscape,
     * split-screen and landscape-exit flags. Those flags are cleared on whatever thread the
     * callback arrives on, while the held runnable always runs on the main thread.
     */
    private fun registerSpecialSceneExitTimeOutListener(timeOut: Long) {
        this.mSpecialSceneExitTimeOutMaxTime = SystemClock.uptimeMillis() + timeOut
        if (this.mSpecialSceneExitTimeOutListener != null) {
            this.mSpecialSceneExitTimeOutListener!!.dispose()
        }
        val listener =
            TaskStateChangeTimeOutListener(TaskStateChangeType.ON_LAND_SCAPE_SCENE_EXIT,
                timeOut
            ) {
                this.mIsLandScapeGesture = false
                this.mIsSplitScreenGesture = false
                this.mIsNavModeLandScapeOnAppExit = false
                this.mIsBetweenAppExitTransitionEndAndFinish = false
                if (checkMainThread()) {
                    this.startActivityRunnable?.run()
                    this.startActivityRunnable = null
                    this.mSpecialSceneExitTimeOutListener = null
                } else {
                    Executors.MAIN_EXECUTOR.execute {
                        this.startActivityRunnable?.run()
                        this.startActivityRunnable = null
                        this.mSpecialSceneExitTimeOutListener = null
                    }
                }
            }
        TaskStateHelper.addGlobalTaskStateChangeListener(listener)
        this.mSpecialSceneExitTimeOutListener = listener
    }

    /**
     * Unlike the other two registrations, this records no deadline, so delayStartActivityIfNeed
     * never treats this listener as expired. Firing also clears mIsBetweenTransitionEndAndFinish
     * on the main thread.
     */
    private fun registerTransitionFinishListener(timeOut: Long) {
        if (this.mTransitionFinishTimeOutListener != null) {
            this.mTransitionFinishTimeOutListener!!.dispose()
        }
        val listener =
            TaskStateChangeTimeOutListener(TaskStateChangeType.ON_TRANSITION_FINISH, timeOut) {
                if (checkMainThread()) {
                    this.startActivityRunnable?.run()
                    this.startActivityRunnable = null
                    this.mTransitionFinishTimeOutListener = null
                    this.mIsBetweenTransitionEndAndFinish = false
                } else {
                    Executors.MAIN_EXECUTOR.execute {
                        this.startActivityRunnable?.run()
                        this.startActivityRunnable = null
                        this.mTransitionFinishTimeOutListener = null
                        this.mIsBetweenTransitionEndAndFinish = false
                    }
                }
            }
        TaskStateHelper.addGlobalTaskStateChangeListener(listener)
        this.mTransitionFinishTimeOutListener = listener
    }

    /**
     * Acts only on a standard task that is not the running task. It skips the task when the
     * current animation is reversing back to open, because that task is returning to the screen.
     * The controller is asked to remove the target even when its id has already left
     * mRecentsTasksId.
     */
    private fun removeTaskOnOpenAnimStart(
        target: RemoteAnimationTargetCompat,
        recentsController: RecentsAnimationController
    ) {
        LogUtils.i(
            TAG,
            "removeTaskOnOpenAnimStart Current running task id: " + (if (this.mRunningTask == null) null else Integer.valueOf(
                mRunningTask!!.taskId
            ))
        )
        // activityType 1 marks a standard task, the same check used elsewhere here.
        if (target.activityType == 1 && (this.mRunningTask == null || mRunningTask!!.taskId != target.taskId)) {
            if (this.mCurrentAnim != null && this.mCurrentAnim!!.isReverseToOpen()) {
                LogUtils.i(TAG, "target task: " + target.taskId + " should not be removed")
                return
            }
            if (this.mRecentsTasksId.contains(target.taskId)) {
                this.mRecentsTasksId.remove(target.taskId)
            } else {
                LogUtils.i(TAG, "already removed, no no need to remove again")
            }
            recentsController.removeTaskTarget(target)
        }
    }

    /**
     * Sorts each target into one of three cases. For example, with running task 7 and targets 7
     * (standard), 9 (standard) and 3 (non-standard): 7 is kept, and queued in mRemoveTasksMaps if
     * adaptive animation is on. Target 3 is left alone. Target 9 is removed only if it is still in
     * mRecentsTasksId.
     */
    private fun removeTasks(
        targets: Array<RemoteAnimationTargetCompat>,
        recentsController: RecentsAnimationController
    ) {
        LogUtils.i(
            TAG,
            "Running task id: " + (if (this.mRunningTask == null) null else Integer.valueOf(
                mRunningTask!!.taskId
            ))
        )
        for (t in targets) {
            val taskId: Int = t.taskId
            // This branch covers non-standard targets and the running task. Only the running-task
            // case under adaptive animation is queued for later.
            if (t.activityType != 1 || this.mRunningTask != null && mRunningTask!!.taskId == taskId) {
                if (LauncherAnimConfig.isAdaptiveAnimation() && t.activityType == 1 && this.mRunningTask != null && mRunningTask!!.taskId == taskId) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "same task id, cannot remove for now")
                    }
                    this.mRemoveTasksMaps[t] = recentsController
                }
            } else if (this.mCurrentAnim != null && this.mCurrentAnim!!.isReverseToOpen()) {
                LogUtils.i(TAG, "target task: " + taskId + " should not be removed")
            } else {
                if (this.mRecentsTasksId.contains(t.taskId)) {
                    this.mRecentsTasksId.remove(t.taskId)
                    recentsController.removeTaskTarget(t)
                } else {
                    LogUtils.i(TAG, "already removed, no no need to remove again")
                }
            }
        }
    }

    /**
     * Does nothing when the state is unchanged, so onAnimStateChanged fires only on real
     * transitions. With info logging on, up to ten callers are captured to trace who drove the
     * change.
     */
    private fun updateAnimState(state: AnimationState, existingAnimClient: Boolean = false) {
        if (LogUtils.isLoggableInfo()) {
            val caller = Debug.getCallers(10)
            LogUtils.i(
                TAG,
                "updateAnimState, $state, oldState: $mAnimState , existingAnimClient: $existingAnimClient, caller: $caller"
            )
        }
        if (state != this.mAnimState) {
            val oldState: AnimationState = this.mAnimState
            this.mAnimState = state
            // Computed from mRunningTask before the hook runs, so it reflects the task last seen
            // by updateRunningRemoteTargetInternal.
            val isFlexibleApp: Boolean = PanoramicReflectUtil.isFlexibleApp(this.mRunningTask)
            onAnimStateChanged(
                oldState,
                state,
                getRunningTaskInfo(),
                existingAnimClient,
                isFlexibleApp
            )
            // Recomputed on every state change. Any transition that fails this check clears the
            // swipe-up ban; enableSwipeUp also clears it.
            if (this.displayController != null &&
                this.displayController!!.info != null &&
                this.displayController!!.info.rotation == 0 &&
                isOpeningAnim() && state == AnimationState.NONE
            ) {
                this.mForbidSwipeUpWhileStartingLandApp = true
            } else {
                this.mForbidSwipeUpWhileStartingLandApp = false
            }
            // UNKNOWN is reached from the else branches of the transition switches when a callback
            // arrives in a state it does not expect. It is only logged here.
            if (state == AnimationState.UNKNOWN) {
                Log.w(TAG, "Error animation state")
            }
        }
    }

    /**
     * Registers a new swipe-up animation and moves to a closing state. For example, OPEN, NONE,
     * REVERSE_OPEN or WAITING go to CLOSE, and MULTI_OPEN, MULTI_WAITING or MULTI_REVERSE_OPEN go
     * to MULTI_CLOSE. Any other state, such as an existing CLOSE, becomes UNKNOWN. It also marks
     * recents as not ended in the merge helper so checkAllAnimationFinished waits for this
     * animation.
     */
    override fun addRecentsAnim(
        recentAnim: CustomRectFSpringAnim,
        recentsController: RecentsAnimationController,
        targets: Array<RemoteAnimationTargetCompat>,
        existingAnimClient: Boolean
    ) {
        val curState: AnimationState = this.mAnimState
        LogUtils.i(
            TAG,
            "addRecentsAnim, recentAnim = $recentAnim, existingAnimClient = $existingAnimClient mAnimState=$curState"
        )
        // Cleared because the previous launch or revert animation no longer drives the window once
        // a new recents animation starts.
        this.mCurrentAnim = null
        updateRunningRemoteTarget(targets)
        OplusAnimManager.getMultiAppAnimMergeHelper().setRecentsAnimEndState(false, "add recents anim")
        this.mRecentsAnims.add(recentAnim)
        // Only standard tasks are recorded, matching the activityType checks in the removal paths.
        this.mRecentsTasksId.addAll(targets.filter { it.activityType == 1 }.map { it.taskId })
        recentAnim.addAnimatorListener(object : AnimationSuccessListener() {
            override fun onAnimationSuccess(animator: Animator) {
                OplusAnimManager.getAnimationSeqHelper().updateNextFinishSeqIdIfNeed(recentsController)
            }

            // Runs on both cancel and normal end. It drops the animation from the live list, ends
            // the once-gesture, and removes the animation's tasks. Then, only if no launch is
            // running, it asks the sequence helper to run or delay the recents finish.
            override fun onAnimationEnd(animation: Animator) {
                val isCanceled: Boolean = recentAnim.hasCanceled()
                LogUtils.i(TAG, "Recent anim end, " + recentAnim + ", isCanceled = " + isCanceled)
                this@AnimationController.mRecentsAnims.remove(recentAnim)
                // Open remote targets are kept when this animation reversed into the app, or when
                // a launch has already moved the state to OPEN, because either way they are still
                // in use.
                if (!recentAnim.isReverseToOpen()
                    && this@AnimationController.mAnimState != AnimationState.OPEN
                ) {
                    OplusAnimManager.getAppOpenAnimMergeHelper().releaseOpenRemoteTargets()
                }
                OplusAnimManager.getAnimController().setOnceGestureProcessing(null)
                this@AnimationController.removeTasks(targets, recentsController)
                if (!this@AnimationController.appOpenAnimRunning) {
                    // The recents callback runs only if the merge helper accepts the end state.
                    // That acceptance is the same gate checkAllAnimationFinished uses.
                    val finishRunnable = Runnable {
                        if (OplusAnimManager.getMultiAppAnimMergeHelper()
                                .setRecentsAnimEndState(true, "recents anim finish")
                        ) {
                            this@AnimationController.executeRecentMainFinishCallback()
                        }
                    }
                    // A false return from delayFinishRecents is only logged here.
                    if (!OplusAnimManager.getAnimationSeqHelper().delayFinishRecents(finishRunnable)) {
                        LogUtils.i(TAG, "execute recent finish")
                    }
                }
            }
        })
        // Dropped so a callback registered for an earlier gesture cannot fire when this new
        // animation ends.
        this.mRecentsMainFinishCallback = null
        // Kept for the later launch callbacks and cleanUpRecentsAnim, which pass it on to state
        // changes and reset.
        this.lastRecentAnimExistingAnimClient = existingAnimClient
        when (this.mAnimState) {
            AnimationState.OPEN, AnimationState.NONE, AnimationState.REVERSE_OPEN, AnimationState.WAITING -> updateAnimState(
                AnimationState.CLOSE,
                existingAnimClient
            )

            AnimationState.MULTI_OPEN, AnimationState.MULTI_WAITING, AnimationState.MULTI_REVERSE_OPEN -> updateAnimState(
                AnimationState.MULTI_CLOSE,
                existingAnimClient
            )

            else -> updateAnimState(AnimationState.UNKNOWN, existingAnimClient)
        }
    }

    override fun allRecentsAnimationEnd(): Boolean {
        return this.mRecentsAnims.isEmpty()
    }

    /**
     * At close end, CLOSE, MULTI_CLOSE or REVERSE_OPEN fall back to NONE and other states stay as
     * they are. At close start, the factory's animation becomes current, OPEN, REVERSE_OPEN or
     * NONE become CLOSE, and anything else becomes UNKNOWN.
     */
    override fun appCloseAnimStartOrEnd(
        isEnd: Boolean,
        appLaunchAnimFactory: LauncherAnimationRunner.RemoteAnimationFactory?,
        appTargets: Array<RemoteAnimationTarget>?
    ) {
        LogUtils.i(
            TAG,
            "appCloseAnimStartOrEnd, isEnd = " + isEnd + ", mAnimState: " + this.mAnimState
                    + ", appLaunchAnimFactory = " + appLaunchAnimFactory
        )
        if (isEnd) {
            when (this.mAnimState) {
                AnimationState.CLOSE, AnimationState.MULTI_CLOSE, AnimationState.REVERSE_OPEN -> updateAnimState(
                    AnimationState.NONE,
                    false
                )

                else -> {}
            }
        } else {
            this.mCurrentAnim = appLaunchAnimFactory?.animation
            when (this.mAnimState) {
                AnimationState.OPEN, AnimationState.REVERSE_OPEN -> updateAnimState(
                    AnimationState.CLOSE,
                    false
                )

                AnimationState.NONE -> updateAnimState(AnimationState.CLOSE, false)
                else -> updateAnimState(AnimationState.UNKNOWN, false)
            }
        }
    }

    /**
     * At launch end, the watchdog is cancelled and the running flag cleared. If a gesture is still
     * in progress, OPEN becomes WAITING and MULTI_OPEN becomes MULTI_WAITING so the gesture can
     * continue. Otherwise completion is checked. At launch start, NONE becomes OPEN, CLOSE or
     * MULTI_CLOSE become MULTI_OPEN (a launch on top of a closing recents), and other states
     * become UNKNOWN.
     */
    override fun appLaunchAnimStartOrEnd(
        isEnd: Boolean,
        appLaunchAnimFactory: LauncherAnimationRunner.RemoteAnimationFactory,
        appTargets: Array<RemoteAnimationTarget>?
    ) {
        LogUtils.i(
            TAG,
            "appLaunchAnimStartOrEnd, isEnd = " + isEnd + ", lastRecentAnimExistingAnimClient:" + lastRecentAnimExistingAnimClient + " ,appLaunchAnimFactory = " + appLaunchAnimFactory
        )
        if (isEnd) {
            if (mHandler.hasMessages(101)) {
                mHandler.removeMessages(101)
            }
            this.appOpenAnimRunning = false
            if (this.mOnceGestureProcessing) {
                when (this.mAnimState) {
                    AnimationState.OPEN -> updateAnimState(
                        AnimationState.WAITING,
                        this.lastRecentAnimExistingAnimClient
                    )

                    AnimationState.MULTI_OPEN -> updateAnimState(
                        AnimationState.MULTI_WAITING,
                        this.lastRecentAnimExistingAnimClient
                    )

                    else -> {}
                }
            } else {
                checkAllAnimationFinished(false)
            }
            return
        }

        // Marks the cached tap info as started, which getAppAnimStart reports.
        if (this.cachedTransInfo != null) {
            this.cachedTransInfo!!.isStartAnim = true
        }
        this.mCurrentAnim = appLaunchAnimFactory.animation
        updateRunningRemoteTarget(appTargets)
        // Clears any recents finish still queued in the sequence helper, because the new launch
        // now owns the finish.
        OplusAnimManager.getAnimationSeqHelper().clearFinishRecentsRunnable()
        this.appOpenAnimRunning = true
        if (mHandler.hasMessages(101)) {
            mHandler.removeMessages(101)
        }
        // The watchdog delay scales with the launch duration scale. For example, a scale of 0.5
        // gives (1000 × 0.5) = 500 ms before handleMessage forcibly clears appOpenAnimRunning.
        mHandler.sendEmptyMessageDelayed(
            101,
            (1000L * AppLaunchAnimSpeedHandler.sDurationScale).toLong()
        )
        OplusAnimManager.getMultiAppAnimMergeHelper().multiAppOpenAnimStart()
        when (this.mAnimState) {
            AnimationState.NONE -> updateAnimState(
                AnimationState.OPEN,
                this.lastRecentAnimExistingAnimClient
            )

            AnimationState.CLOSE, AnimationState.MULTI_CLOSE -> updateAnimState(
                AnimationState.MULTI_OPEN,
                this.lastRecentAnimExistingAnimClient
            )

            else -> updateAnimState(AnimationState.UNKNOWN, this.lastRecentAnimExistingAnimClient)
        }
    }

    override fun cacheLocalTransInfo(info: LocalTransInfo?) {
        LogUtils.i(TAG, "cacheLocalTransInfo, info: $info")
        this.cachedTransInfo = info
    }

    /**
     * Refuses to finish while a launch runs, while the sequence helper objects, or when the given
     * animation only notifies its end callback. Otherwise it is true when no recents animation is
     * live. With live animations, it is true only when exactly one remains and its id matches
     * through matchAnimationId. For example, one live animation with ids 5 and 5 gives true, and
     * two live animations give false.
     */
    override fun canFinishRecentsAnim(
        curRecentsAnim: CustomRectFSpringAnim?, animationId: Int
    ): Boolean {
        val hasOpeningAnim: Boolean = this.appOpenAnimRunning
        val recentsAnimSize: Int = this.mRecentsAnims.size
        val animationId2: Int? =
            if (curRecentsAnim != null) curRecentsAnim.getAnimationId() else null
        LogUtils.i(
            TAG,
            "canFinishRecentsAnim, appOpenAnimRunning = $hasOpeningAnim, recentsAnimSize = $recentsAnimSize, $animationId2, $animationId"
        )
        if (this.appOpenAnimRunning) {
            return false
        }
        if (!OplusAnimManager.getAnimationSeqHelper().canFinishRecent()) {
            return false
        }
        if (curRecentsAnim != null && curRecentsAnim.isJustNotifyEndCallback()) {
            return false
        }
        return if (this.mRecentsAnims.isEmpty()) {
            true
        } else this.mRecentsAnims.size == 1 && curRecentsAnim != null && OplusAnimManager.matchAnimationId(animationId,
            curRecentsAnim.getAnimationId())
    }

    /**
     * A null or empty package is ignored. Otherwise the stored swipe-up package is overwritten
     * when it differs.
     */
    override fun checkSwipeUpPackage(pkgFromTarget: String?) {
        if (TextUtils.isEmpty(pkgFromTarget)) {
            return
        }
        if (!TextUtils.equals(this.mSwipingUpActivityPkg, pkgFromTarget)) {
            LogUtils.i(TAG, "Fix swipe up package name to " + pkgFromTarget)
            this.mSwipingUpActivityPkg = pkgFromTarget
        }
    }

    /**
     * Recents bookkeeping is cleared unconditionally. Only when no launch is running does it
     * finish, reset and return true. Otherwise it returns false and leaves completion to
     * appLaunchAnimStartOrEnd(true) via checkAllAnimationFinished.
     */
    override fun cleanUpRecentsAnim(): Boolean {
        LogUtils.i(TAG, "cleanUpRecentsAnim, hasOpeningAnim = " + this.appOpenAnimRunning)
        this.mRecentsAnims.clear()
        this.mRecentsTasksId.clear()
        this.mRemoveTasksMaps.clear()
        this.mOnceGestureProcessing = false
        RemoteAnimInterrupter.INSTANCE.get().resetRecentsAnimProgress()
        if (!this.appOpenAnimRunning) {
            checkAllAnimationFinished(this.lastRecentAnimExistingAnimClient)
            this.lastRecentAnimExistingAnimClient = false
            return true
        }
        return false
    }

    /**
     * Returns true when the runnable was kept to run later, from whichever timeout listener fires.
     * Only the first non-null listener in the order special scene, transition finish, overview
     * continuation is consulted. When nothing defers the start, all three listeners are disposed,
     * both between-transition flags are cleared, and the result is false.
     */
    override fun delayStartActivityIfNeed(
        context: Context?,
        intent: Intent?,
        call: Supplier<Boolean?>?,
        runnable: Runnable
    ): Boolean {
        if (!OplusAnimManager.supportInterruption()) {
            return false
        }
        // Any runnable held from an earlier call is dropped, so at most one start is pending and
        // it is the newest one.
        this.startActivityRunnable = null
        if (this.displayController == null) {
            this.displayController =
                if (context == null) null else DisplayController.INSTANCE.get(context)
        }
        if (this.mSpecialSceneExitTimeOutListener != null) {
            val isTimeOut: Boolean =
                SystemClock.uptimeMillis() > this.mSpecialSceneExitTimeOutMaxTime
            LogUtils.i("Launcher", "startActivitySafely with mSpecialSceneExitTimeOutListener: isLandScapeGesture = " +
                    this.mIsLandScapeGesture + " isSplitScreenGesture = " + this.mIsSplitScreenGesture + ", isSplitScreenActivity = true, IsNavModeLandScapeOnRemoteClose = " + this.mIsNavModeLandScapeOnAppExit + ", mIsBetweenTransitionEndAndFinish = " + this.mIsBetweenAppExitTransitionEndAndFinish + ", isTimeOut = " + isTimeOut)
            // Past the deadline it returns false right away, and the listeners are neither
            // disposed nor cleared on this path.
            if (isTimeOut) {
                return false
            }
            // Waits for a landscape gesture on a non-tablet, a landscape three-button exit that is
            // between transition end and finish, or a split-screen gesture.
            if ((this.mIsLandScapeGesture && !ScreenUtils.isTablet())
                || (this.mIsNavModeLandScapeOnAppExit && this.mIsBetweenAppExitTransitionEndAndFinish)
                || this.mIsSplitScreenGesture
            ) {
                LogUtils.i("Launcher", "startActivitySafely: Wait for special scene exit.")
                this.startActivityRunnable = runnable
                return true
            }
        } else if (this.mTransitionFinishTimeOutListener != null) {
            val isSpecialAppScene: Boolean = isSpecialAppScene(intent)
            // A null supplier, or a null result from it, counts as false.
            val isCall: Boolean = call?.get() ?: false
            LogUtils.i(
                "Launcher",
                "startActivitySafely with mTransitionFinishTimeOutListener: isSpecialAppScene = " +
                        isSpecialAppScene + ", isBetweenTransitionEndAndFinish = " + this.mIsBetweenTransitionEndAndFinish + ", isSplitScreenGesture = " + this.mIsSplitScreenGesture + ", call = " + isCall
            )
            if (isSpecialAppScene || this.mIsSplitScreenGesture || isCall) {
                LogUtils.i("Launcher", "startActivitySafely: Wait for transition finish.")
                this.startActivityRunnable = runnable
                return true
            }
        } else if (this.mOverviewContinuationTimeOutListener != null) {
            // Defers only while the app-swipe-to-recents continuation is still running.
            val isAppSwipeToRecentContinuationRunning: Boolean =
                AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning
            LogUtils.i(
                "Launcher",
                "startActivitySafely: isAppSwipeToRecentContinuationRunning = " + isAppSwipeToRecentContinuationRunning
            )
            if (isAppSwipeToRecentContinuationRunning) {
                this.startActivityRunnable = runnable
                return true
            }
        }
        this.mIsBetweenAppExitTransitionEndAndFinish = false
        this.mIsBetweenTransitionEndAndFinish = false
        if (this.mSpecialSceneExitTimeOutListener != null) {
            this.mSpecialSceneExitTimeOutListener!!.dispose()
        }
        this.mSpecialSceneExitTimeOutListener = null
        if (this.mTransitionFinishTimeOutListener != null) {
            this.mTransitionFinishTimeOutListener!!.dispose()
        }
        this.mTransitionFinishTimeOutListener = null
        if (this.mOverviewContinuationTimeOutListener != null) {
            this.mOverviewContinuationTimeOutListener!!.dispose()
        }
        this.mOverviewContinuationTimeOutListener = null
        return false
    }

    /**
     * Fades the target's leash from alpha 1 to 0 over 500 ms. It then hides the leash, closes the
     * transaction and removes the task from the recents controller by id. One Transaction is
     * reused for every frame and is closed only at the end.
     */
    override fun doAlphaAnimationForExceedLimitPanoramicApp(
        target: RemoteAnimationTarget,
        controller: RecentsAnimationController
    ) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "doAlphaAnimationForExceedLimitPanoramicApp, target: " + target.taskId)
        }
        val leash: SurfaceControl? = target.leash
        val alphaAnimator: ValueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        val tx = SurfaceControl.Transaction()
        alphaAnimator.setDuration(500L)
        val updateListener: ValueAnimator.AnimatorUpdateListener =
            ValueAnimator.AnimatorUpdateListener { animator ->
                val alpha = animator?.animatedValue as Float
                // A leash that is null or no longer valid is skipped for that frame, with an error
                // logged, while the animator keeps running.
                if (leash != null && leash.isValid) {
                    tx.setAlpha(leash, alpha)
                    tx.apply()
                } else {
                    LogUtils.e(TAG, "doAlphaAnimationForExceedLimitPanoramicApp, leash is null or inValid")
                }
            }
        alphaAnimator.addUpdateListener(updateListener)
        alphaAnimator.addListener(object : AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel, and cancel also forwards
            // here. This guard makes the hide, close and task removal run only once.
            private var handled = false

            override fun onAnimationEnd(animation: Animator) {
                if (handled) {
                    return
                }
                handled = true
                tx.hide(leash)
                tx.apply()
                tx.close()
                alphaAnimator.removeUpdateListener(updateListener)
                controller.removeTaskByTaskId(target.taskId)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.d(
                        TAG,
                        "doAlphaAnimationForExceedLimitPanoramicApp, onAnimationEnd, removeTaskByTaskId"
                    )
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                this.onAnimationEnd(animation)
            }
        })
        alphaAnimator.start()
    }

    override fun enableSwipeUp() {
        this.mForbidSwipeUpWhileStartingLandApp = false
    }

    override fun flexibleAppRecoverOrOpenAnimRunning(): Boolean {
        return this.flexibleAppRecoverOrOpenAnimRunning
    }

    override fun forbidSwipeUp(): Boolean {
        return this.mForbidSwipeUpWhileStartingLandApp
    }

    /**
     * Touch is blocked while a launch runs or for any reason in forbidTouchAnimLogicEnd.
     */
    override fun forbidTouch(): Boolean {
        return this.appOpenAnimRunning || forbidTouchAnimLogicEnd()
    }

    /**
     * Skips every live recents animation to its end and clears the widget remote-animation state.
     */
    override fun forceStopAllRecentAnim() {
        for (anim: CustomRectFSpringAnim in this.mRecentsAnims) {
            anim.skipToEnd()
        }
        this.mOpeningRemoteAnimWidgetId = -1
        this.mIsCloseWidgetRemoteAnim = false
    }

    override fun getAnimState(): AnimationState? {
        LogUtils.i(TAG, "getAnimState, curState = $mAnimState")
        return this.mAnimState
    }

    override fun getAppAnimStart(): Boolean {
        return this.cachedTransInfo != null && this.cachedTransInfo!!.isStartAnim
    }

    override fun getClickedAppView(): View? {
        return if (this.cachedTransInfo == null) null else this.cachedTransInfo!!.appIcon
    }

    override fun getLastPreLoadView(): Pair<Int, View?> {
        return this.mLastPreLoadIcon
    }

    override fun getLocalTransInfo(): LocalTransInfo? {
        return this.cachedTransInfo
    }

    /**
     * Returns 0 when no animation is current, such as after addRecentsAnim or reset.
     */
    override fun getOpeningProgress(): Float {
        if (this.mCurrentAnim != null) {
            return this.mCurrentAnim!!.openingWindowProgress
        }
        return 0.0f
    }

    override fun getOpeningRemoteAnimWidgetId(): Int {
        return this.mOpeningRemoteAnimWidgetId
    }

    override fun getRecentsAnimBreakParam(): RemoteAnimationTargetCompat.BreakParam? {
        return this.recentsBreakParam
    }

    override fun getRunningTaskInfo(): TaskInfo? {
        return this.mRunningTask
    }

    override fun getSwipingUpActivityPkg(): String? {
        return this.mSwipingUpActivityPkg
    }

    /**
     * Returns true to consume the touch. On panoramic devices, a touch blocked only by the running
     * launch is let through once that launch's logic has ended, and the launcher's app transition
     * is ended first.
     */
    override fun handleTouchEvent(): Boolean {
        if (!forbidTouch()) {
            return false
        }
        if (PanoramaUtil.supportPanoramic()
            && !forbidTouchAnimLogicEnd() && isAnimLogicEnd()
        ) {
            // The created activity comes from the launcher's activity tracker. If none exists, the
            // transition is left alone but the touch is still let through.
            val launcher: BaseQuickstepLauncher? =
                com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            if (launcher != null) {
                val manager: QuickstepTransitionManager? = launcher.getAppTransitionManager()
                manager?.endAppTransition(false, null)
            }
            return false
        }
        return true
    }

    override fun hasRecentsAnim(): Boolean {
        return this.mRecentsAnims.size > 0
    }

    /**
     * With no current animation this reports the logic as ended.
     */
    override fun isAnimLogicEnd(): Boolean {
        return if (this.mCurrentAnim != null) this.mCurrentAnim!!.isLogicEnd() else true
    }

    /**
     * Every state except NONE and UNKNOWN counts as running, including WAITING and the swipe-up
     * states.
     */
    override fun isAppWindowAnimRunning(): Boolean {
        val state: AnimationState = this.mAnimState
        return (state != AnimationState.NONE) && (state != AnimationState.UNKNOWN)
    }

    override fun isCloseWidgetRemoteAnim(): Boolean {
        return this.mIsCloseWidgetRemoteAnim
    }

    override fun isClosingAnimAndAnimClosed(): Boolean {
        return (this.mAnimState == AnimationState.CLOSE) || (this.mAnimState == AnimationState.MULTI_CLOSE)
    }

    /**
     * True while the app-open record's flexible window animation is running with the
     * resident-remote-to-normal scene flag. Any missing link, from the launcher to the animator
     * set, gives false.
     */
    override fun isFlexibleAppResidentRemoteReverseRunning(): Boolean {
        val launcher: BaseQuickstepLauncher? =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        val transitionManager: QuickstepTransitionManager =
            launcher?.getAppTransitionManager() ?: return false
        val record: AnimationRecord = transitionManager.getAppOpenAnimRecord() ?: return false
        val flexibleWindowAnim: FlexibleWindowAnimatorSet? =
            record.animatorSet?.rectFSpringAnim?.getFlexibleWindowAnim()
        return (flexibleWindowAnim != null) && flexibleWindowAnim.isRunning
                && flexibleWindowAnim.animSceneFlag == AnimationFlag.RESIDENT_REMOTE_TO_NORMAL
    }

    /**
     * Same lookup through the recents record, true while its flexible window animation runs
     * reversed to open.
     */
    override fun isFlexibleAppSwipeToEarReverseRunning(): Boolean {
        val launcher: BaseQuickstepLauncher? =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        val transitionManager: QuickstepTransitionManager =
            launcher?.getAppTransitionManager() ?: return false
        val record: AnimationRecord = transitionManager.getRecentAnimRecord() ?: return false
        val flexibleWindowAnim: FlexibleWindowAnimatorSet? =
            record.animatorSet?.rectFSpringAnim?.getFlexibleWindowAnim()
        return (flexibleWindowAnim != null) && flexibleWindowAnim.isRunning
                && flexibleWindowAnim.isReverseToOpen
    }

    /**
     * Uses the to-recents record and requires its leaf animation to be reversing to open before
     * checking that the flexible window animation runs.
     */
    override fun isFlexibleAppSwipeToTileReverseOpenning(): Boolean {
        val launcher: BaseQuickstepLauncher? =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        val transitionManager: QuickstepTransitionManager =
            launcher?.getAppTransitionManager() ?: return false
        val record: AnimationRecord = transitionManager.getToRecentsAnimRecord() ?: return false
        val leafWindowAnim: CustomRectFSpringAnim? = record.animatorSet?.rectFSpringAnim
        if (leafWindowAnim != null && leafWindowAnim.isReverseToOpen()) {
            val flexibleWindowAnim: FlexibleWindowAnimatorSet? =
                leafWindowAnim.getFlexibleWindowAnim()
            return (flexibleWindowAnim != null) && flexibleWindowAnim.isRunning
        }
        return false
    }

    override fun isMultiClose(): Boolean {
        return this.mAnimState == AnimationState.MULTI_CLOSE
    }

    override fun isMultiOpen(): Boolean {
        return this.mAnimState == AnimationState.MULTI_OPEN
    }

    override fun isOnceGestureProcessing(): Boolean {
        return this.mOnceGestureProcessing
    }

    /**
     * An opening state combined with a flexible running task, using the task last recorded by
     * updateRunningTask.
     */
    override fun isOpenToFlexibleWindowAnimRunning(): Boolean {
        return isOpeningAnim() && PanoramicReflectUtil.isFlexibleApp(
            this.mRunningTask
        )
    }

    /**
     * Covers the single and multi forms of both plain open and reverse open.
     */
    override fun isOpeningAnim(): Boolean {
        return this.mAnimState == AnimationState.REVERSE_OPEN || this.mAnimState == AnimationState.OPEN
                || this.mAnimState == AnimationState.MULTI_OPEN || this.mAnimState == AnimationState.MULTI_REVERSE_OPEN
    }

    override fun isOverviewToggleRecentsRunning(): Boolean {
        return this.overviewToggleRecentsRunning
    }

    /**
     * Reports false whenever pre-start is unsupported, whatever value was stored.
     */
    override fun isPreStartAnimRunning(): Boolean {
        if (!LauncherAnimConfig.isSupportPreStart3()) {
            return false
        }
        return this.isPreStartAnimRunning
    }

    /**
     * True if any live recents animation is running and reversing back to open.
     */
    fun isReverseAnimRunning(): Boolean {
        if (this.mRecentsAnims.size > 0) {
            for (anim: CustomRectFSpringAnim in this.mRecentsAnims) {
                if (anim.isRunning() && anim.isReverseToOpen()) {
                    return true
                }
            }
        }
        return false
    }

    override fun isReverseOpen(): Boolean {
        return this.mAnimState == AnimationState.REVERSE_OPEN || this.mAnimState == AnimationState.MULTI_REVERSE_OPEN
    }

    override fun isSimulateSlideToRecentsIsRunning(): Boolean {
        return this.simulateSlideToRecentsIsRunning
    }

    /**
     * True only while the controller is between transition end and finish and also holds a start
     * runnable.
     */
    override fun isStartActivityBetweenTransitionEndAndFinish(): Boolean {
        return this.mIsBetweenTransitionEndAndFinish && this.startActivityRunnable != null
    }

    /**
     * Removes every recorded task except keepId; a null keepId removes them all. For example, ids
     * [3, 5] with keepId 5 removes only 3. The id list itself is not changed here.
     */
    override fun removeTasksInRecents(
        keepId: Int?, recentsController: RecentsAnimationController
    ) {
        for (i in this.mRecentsTasksId) {
            val taskId: Int = i
            if ((keepId == null) || taskId != keepId) {
                recentsController.removeTaskByTaskId(taskId)
            }
        }
    }

    /**
     * Replays the removals held back by removeTasks. Entries whose task is still the running one
     * are skipped again inside removeTaskOnOpenAnimStart and dropped when the map is cleared.
     */
    override fun removeTasksOnRealStart() {
        for (next: Map.Entry<RemoteAnimationTargetCompat, RecentsAnimationController> in this.mRemoveTasksMaps.entries) {
            removeTaskOnOpenAnimStart(next.key, next.value)
        }
        this.mRemoveTasksMaps.clear()
    }

    /**
     * The state goes to NONE first so onAnimStateChanged still sees the old state. The timeout
     * listeners, the held start runnable, the cached tap info and the gesture flags are left
     * untouched.
     */
    override fun reset(existingAnimClient: Boolean) {
        LogUtils.i(TAG, "Reset")
        updateAnimState(AnimationState.NONE, existingAnimClient)
        this.mRemoteMergeFinishCallback = null
        this.mRecentsMainFinishCallback = null
        this.mSwipingUpActivityPkg = null
        this.appOpenAnimRunning = false
        this.mRecentsAnims.clear()
        this.mRecentsTasksId.clear()
        this.mRemoveTasksMaps.clear()
        // The break parameter is cleared before the reference is dropped.
        if (this.recentsBreakParam != null) {
            this.recentsBreakParam!!.clear()
        }
        this.recentsBreakParam = null
        this.mCurrentAnim = null
        this.lastRecentAnimExistingAnimClient = false
    }

    fun resetLastPreLoadView() {
        this.mLastPreLoadIcon = Pair(-1, null)
    }

    /**
     * CLOSE becomes REVERSE_OPEN and MULTI_CLOSE becomes MULTI_REVERSE_OPEN. NONE stays as it is,
     * and any other state becomes UNKNOWN. The given animation becomes current in every case.
     */
    override fun revertRecentsAnimation(
        anim: CustomRectFSpringAnim,
        existingAnimClient: Boolean
    ) {
        LogUtils.i(TAG, "revertToHomeAnimation: $anim")
        this.mCurrentAnim = anim
        when (this.mAnimState) {
            AnimationState.NONE -> {}
            AnimationState.CLOSE -> updateAnimState(AnimationState.REVERSE_OPEN, existingAnimClient)
            AnimationState.MULTI_CLOSE -> updateAnimState(AnimationState.MULTI_REVERSE_OPEN, existingAnimClient)
            else -> updateAnimState(AnimationState.UNKNOWN, existingAnimClient)
        }
    }

    override fun setAppLaunchAnimFinishCallback(callback: Runnable?) {
        this.mRemoteMergeFinishCallback = callback
    }

    /**
     * true arms a 100 ms continuation listener, replacing any earlier one. false disposes and
     * clears it without running the held runnable.
     */
    override fun setAppToOverviewContinuationState(isInAppToOverviewContinuation: Boolean) {
        if (isInAppToOverviewContinuation) {
            val timeOut: Long = APP_TO_OVERVIEW_CONTINUATION_TIME_OUT_DURATION
            registerOverviewContinuationTimeOutListener(timeOut)
            return
        }
        if (this.mOverviewContinuationTimeOutListener != null) {
            this.mOverviewContinuationTimeOutListener!!.dispose()
        }
        this.mOverviewContinuationTimeOutListener = null
    }

    /**
     * The value is recorded only after setOnAppExit has flagged a landscape three-button exit, and
     * ignored otherwise.
     */
    override fun setBetweenAppExitTransitionEndAndFinish(value: Boolean) {
        if (this.mIsNavModeLandScapeOnAppExit) {
            this.mIsBetweenAppExitTransitionEndAndFinish = value
        }
    }

    override fun setBetweenTransitionEndAndFinish(value: Boolean) {
        this.mIsBetweenTransitionEndAndFinish = value
    }

    override fun setCloseWidgetRemoteAnim(isWidget: Boolean) {
        this.mIsCloseWidgetRemoteAnim = isWidget
    }

    override fun setFlexibleAppRecoverOrOpenAnimRunning(isRunning: Boolean) {
        this.flexibleAppRecoverOrOpenAnimRunning = isRunning
    }

    override fun setLastPreLoadView(pair: Pair<Int, View?>) {
        this.mLastPreLoadIcon = pair
    }

    override fun setOpeningRemoteAnimWidgetId(widgetId: Int) {
        this.mOpeningRemoteAnimWidgetId = widgetId
    }

    override fun setOverviewToggleRecentsRunning(isRunning: Boolean) {
        this.overviewToggleRecentsRunning = isRunning
    }

    override fun setPreStartAnimRunning(isRunning: Boolean) {
        if (!LauncherAnimConfig.isSupportPreStart3()) {
            LogUtils.d("Launcher", "setPreStartAnimRunning not Support preStartActivity")
            return
        }
        this.isPreStartAnimRunning = isRunning
    }

    override fun setRecentsAnimBreakParam(breakParam: RemoteAnimationTargetCompat.BreakParam?) {
        LogUtils.d(TAG, "setRecentsAnimBreakParam, $breakParam")
        this.recentsBreakParam = breakParam
    }

    override fun setRecentsAnimFinishCallback(callback: Runnable?) {
        this.mRecentsMainFinishCallback = callback
    }

    override fun setSimulateSlideToRecentsIsRunning(isRunning: Boolean) {
        this.simulateSlideToRecentsIsRunning = isRunning
    }

    override fun updateRunningRemoteTarget(appTargets: Array<RemoteAnimationTarget>?) {
        updateRunningRemoteTargetInternal(appTargets)
    }

    private fun updateRunningRemoteTarget(appTargets: Array<RemoteAnimationTargetCompat>?) {
        updateRunningRemoteTargetInternal(appTargets)
    }

    /**
     * MESSAGE_RELEASE_TOUCH has the same value as the literal 101 used by the handler code.
     */
    companion object {
        private const val TAG = "AnimationController"
        private const val MESSAGE_RELEASE_TOUCH = 101
        private const val RELEASE_TOUCH_BASE_DELAY = 1000L
        private const val APP_TO_OVERVIEW_CONTINUATION_TIME_OUT_DURATION = 100L
        private const val RECENT_ANIM_FINISH_TIME_OUT_DURATION = 1500L
        private const val SPLIT_SCREEN_RECENT_ANIM_TIME_OUT_DURATION = 1500L
        private const val LAND_SPACE_RECENT_ANIM_TIME_OUT_DURATION = 2500L
        private const val REMOTE_ANIM_CONFIG_CHANGE_TIME_OUT_DURATION = 1500L
        private const val EXCEED_LIMIT_PANORAMIC_APP_ALPHA_ANIM_DURATION = 500L
    }

    /**
     * Each state carries two taskbar-alignment flags. Every closing state and every swipe-up state
     * sets both, the reverse-open and MULTI_OPEN states set only the first, and the rest set
     * neither.
     */
    enum class AnimationState(val withTaskbarAlignment: Boolean, val taskbarAlignmentToLauncher: Boolean) {
        NONE(false, false),
        OPEN(false, false),
        REVERSE_OPEN(true, false),
        CLOSE(true, true),
        MULTI_OPEN(true, false),
        MULTI_REVERSE_OPEN(true, false),
        MULTI_CLOSE(true, true),
        WAITING(false, false),
        MULTI_WAITING(false, false),
        UNKNOWN(false, false),
        SWIPE_UP_TO_CAPSULE(true, true),
        SWIPE_UP_TO_SPLIT_OR_FLOATING(true, true),
        PANORAMA_TILE_REVERSE_TO_NORMAL(true, true);
    }

    /**
     * True for either of the two search dispatch actions, or for any intent whose extras hold
     * source "drawer_search". A null intent or a missing extras bundle gives false.
     */
    private fun isSpecialAppScene(intent: Intent?): Boolean {
        val action: String? = intent?.action
        if (action == null || (!TextUtils.equals(
                action,
                "com.oppo.quicksearchbox.action.Dispatch"
            ) && !TextUtils.equals(
                action,
                "android.search.action.DOCK_SEARCH"
            ))
        ) {
            val extras: Bundle? = if (intent == null) null else intent.extras
            val source: String? =
                if ((intent == null) || (extras == null)) null else extras.getString("source")
            if (TextUtils.equals(source, "drawer_search")) {
                return true
            }
            return false
        }
        return true
    }

    /**
     * A null task is ignored, so the last known running task stays in place.
     */
    override fun updateRunningTask(taskInfo: TaskInfo?) {
        LogUtils.i(TAG, "updateRunningTask, " + taskInfo?.taskId)
        if (taskInfo == null) {
            return
        }
        this.mRunningTask = taskInfo
    }

    /**
     * Runs only for a non-null context. It flags the exit when the three-button navigation mode is
     * on and the device is in landscape, outside a large display, with adaptive low animation. In
     * that case it arms a 1500 ms special-scene listener. The between-exit flag is cleared first
     * so an earlier exit cannot leak into this one.
     */
    override fun setOnAppExit(context: Context?) {
        if (context != null) {
            this.mIsBetweenAppExitTransitionEndAndFinish = false
            val isNavMode: Boolean =
                DisplayController.getNavigationMode(context) == DisplayController.NavigationMode.THREE_BUTTONS
            val isLandScape: Boolean =
                !ScreenUtils.isLargeDisplayDeviceInLarge() && ScreenUtils.isDeviceInLandscape()
                        && LauncherAnimConfig.isAdaptiveLowAnimation()
            LogUtils.i(TAG, "setOnAppExit: isNavMode = " + isNavMode + ", isLandScape = " + isLandScape)
            if (isNavMode && isLandScape) {
                this.mIsNavModeLandScapeOnAppExit = true
                val timeOut: Long = 1500L
                registerSpecialSceneExitTimeOutListener(timeOut)
            }
        }
    }

    /**
     * Accepts either target type. For every standard target it calls updateRunningTask, so the
     * last standard target in the array wins. On panoramic devices, a null array or one without
     * any standard target clears the running task.
     */
    private fun <T> updateRunningRemoteTargetInternal(appTargets: Array<T>?) {
        var hasStandardTask = false
        if (appTargets != null) {
            for (appTarget: T in appTargets) {
                var targetTaskInfo: ActivityManager.RunningTaskInfo? = null
                when (appTarget) {
                    is RemoteAnimationTarget -> {
                        targetTaskInfo = appTarget.taskInfo
                    }

                    is RemoteAnimationTargetCompat -> {
                        targetTaskInfo = appTarget.taskInfo
                    }
                }
                if (targetTaskInfo != null && targetTaskInfo.activityType == 1) {
                    updateRunningTask(targetTaskInfo)
                    hasStandardTask = true
                }
            }
        }
        if (PanoramaUtil.supportPanoramic() && !hasStandardTask) {
            LogUtils.d(TAG, "updateRunningRemoteTarget, standard task not found, reset runningTask")
            this.mRunningTask = null
        }
    }

    /**
     * A non-null state marks a gesture start and null marks its end. At start, the gesture is
     * ignored while a close animation runs, returning before mOnceGestureProcessing changes.
     * Otherwise it records the package and the landscape and split flags and arms one listener.
     * Split or continuation gestures get a special-scene listener in landscape and a transition
     * listener otherwise. Other gestures get a transition listener unless they are landscape on a
     * phone.
     */
    override fun setOnceGestureProcessing(gestureState: OplusGestureState?) {
        val value: Boolean = gestureState != null
        // Cleared first, so even an ignored start leaves no stale package behind.
        this.mSwipingUpActivityPkg = null
        if (value) {
            if (this.mAnimState == AnimationState.CLOSE || this.mAnimState == AnimationState.MULTI_CLOSE) {
                LogUtils.i(
                    TAG,
                    "setOnceGestureProcessing: true but anim state is close, return, caller: " + Debug.getCallers(7)
                )
                return
            }
            // The base activity's package is preferred, and the top activity's package is the
            // fallback when it is null.
            this.mSwipingUpActivityPkg =
                gestureState?.runningTask?.topTask?.baseActivity?.getPackageName()
            if (this.mSwipingUpActivityPkg == null) {
                this.mSwipingUpActivityPkg =
                    gestureState?.runningTask?.topTask?.topActivity?.packageName
            }
            val isLandScape: Boolean = gestureState?.isLandScape() ?: false
            val activity: StatefulActivity<*>? =
                gestureState?.getRawActivityInterface()?.createdActivity
            // More than one running split task id counts as split screen.
            val isSplitScreen: Boolean =
                (activity != null) && TopTaskTracker.INSTANCE.get(activity).runningSplitTaskIds.size > 1
            val isRecentContinuationScene: Boolean =
                gestureState != null && gestureState.isContinuationHandling
            LogUtils.i(
                TAG, "setOnceGestureProcessing: true, " +
                        "isLandScape = " + isLandScape + ", " +
                        "isSplitScreen = " + isSplitScreen + ", " +
                        "mSwipingUpActivityPkg = " + this.mSwipingUpActivityPkg + "; " +
                        "isRecentContinuationScene = " + isRecentContinuationScene
            )
            // Any earlier special-scene listener is dropped before the new gesture's flags are
            // stored.
            if (this.mSpecialSceneExitTimeOutListener != null) {
                this.mSpecialSceneExitTimeOutListener!!.dispose()
            }
            this.mSpecialSceneExitTimeOutListener = null
            this.mIsLandScapeGesture = isLandScape
            this.mIsSplitScreenGesture = isSplitScreen
            this.mIsBetweenTransitionEndAndFinish = false
            if (isSplitScreen || isRecentContinuationScene) {
                if (isLandScape) {
                    registerSpecialSceneExitTimeOutListener(SPLIT_SCREEN_RECENT_ANIM_TIME_OUT_DURATION)
                } else {
                    registerTransitionFinishListener(REMOTE_ANIM_CONFIG_CHANGE_TIME_OUT_DURATION)
                }
            } else if (!isLandScape) {
                registerTransitionFinishListener(REMOTE_ANIM_CONFIG_CHANGE_TIME_OUT_DURATION)
            } else if (ScreenUtils.isTablet()) {
                registerTransitionFinishListener(REMOTE_ANIM_CONFIG_CHANGE_TIME_OUT_DURATION)
            }
        } else {
            LogUtils.i(TAG, "setOnceGestureProcessing: false.")
            // At the end of a landscape, non-split gesture on a phone, a 2500 ms special-scene
            // listener is armed only when home and overview are the same component.
            if (!this.mIsSplitScreenGesture && this.mIsLandScapeGesture) {
                if (!ScreenUtils.isTablet()) {
                    val interactionService: OplusBaseTouchInteractionService? =
                        OplusBaseTouchInteractionService.getInstance()
                    if (interactionService != null) {
                        val observer: OverviewComponentObserver? =
                            interactionService.mOverviewComponentObserver
                        if (observer != null && observer.isHomeAndOverviewSame()) {
                            registerSpecialSceneExitTimeOutListener(LAND_SPACE_RECENT_ANIM_TIME_OUT_DURATION)
                        }
                    }
                }
            }
        }
        this.mOnceGestureProcessing = value
    }
}
