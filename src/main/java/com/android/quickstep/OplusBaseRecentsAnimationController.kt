/*
 * Ends a recents animation by handing the task to a zoom window, a minimized split window or a
 * one-putt launch, instead of only finishing it. Each public finish method updates state first and
 * then queues work on UX_TASK_EXECUTOR. That work runs a core routine that talks to the window
 * system through mController, and the caller's callback is then posted back on the main executor.
 * mController must be assigned before any finish call, and the runner must be set before key
 * interception can be toggled. Each core path ends by calling
 * OplusBaseTaskAnimationManager.reduceRecentsAnimaiton.
 */
package com.android.quickstep

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.keyguardservice.KeyGuardDismissedUtils
import com.android.systemui.shared.system.RecentsAnimationControllerCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.rapidreaction.OnePuttData
import com.oplus.quickstep.rapidreaction.SplitScreenData
import com.oplus.quickstep.rapidreaction.ZoomWindowData
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils
import com.oplus.quickstep.utils.ListenRecentAnimSurfaceControl
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.systemui.shared.panoramic.PanoramicTransitionHelper
import com.oplus.systemui.shared.system.ReflectionUtils
import kotlin.properties.Delegates

/**
 * Open base for a controller subclass; finishSplitScreenCore casts this to
 * RecentsAnimationController, so the panoramic split path throws ClassCastException on any other
 * instance.
 */
open class OplusBaseRecentsAnimationController {
    
    /**
     * Main-looper handler that holds the one-second split fallback; removeCallbacks on it is how
     * that fallback is cancelled.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Null until setRecentsAnimationRunner is called, and while null setInterceptKeyEventEnabled
     * does nothing.
     */
    private var mRunner: SystemUiProxy.RecentsAnimationRunner? = null
    /**
     * When true, which is the default, finishSplitScreenCore tries the panoramic finish before the
     * minimized-window handoff.
     */
    var panoramic: Boolean by Delegates.observable(true) { _, oldValue, newValue ->
        Unit
    }
    
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and every
     * finish path reads it.
     */
    lateinit var mController: RecentsAnimationControllerCompat
    /**
     * Split and zoom finishes set this on the caller's thread before queuing work, so it is
     * already true while the executor runs; the one-putt finish leaves it unchanged.
     */
    @JvmField
    var mFinishTargetIsLauncher: Boolean = false

    /**
     * The transition id and target count of the transition this recents animation runs in, once
     * known; null before that. Readers assume 10 targets when it is null.
     */
    var infoSnapshot: com.oplus.systemui.shared.system.TransitionInfoSnapshot? = null
    
    /**
     * No-op hook for subclasses. Zoom and one-putt call it on the caller's thread, while split
     * calls it from the executor, the handler or the minimized callback.
     */
    open fun notifyFinishedListener() {}

    /**
     * Teardown used only by the zoom path. It turns off the input consumer, clears the running and
     * split-launch flags, and records the finish time.
     */
    fun onFinishControllerDone() {
        RecentsViewAnimUtil.setInputConsumerEnabled(mController, false, "onFinishControllerDone")
        RecentsViewAnimUtil.updateRecentsOrRemoteAnimationRunningFlags(3, false)
        RecentsViewAnimUtil.setSplitTaskLaunchRunning(false)
        RecentsViewAnimUtil.setRecentsAnimationFinishTime(System.currentTimeMillis())
    }
    
    fun finishSplitScreenController(
        toRecents : Boolean, 
        callback : Runnable?, 
        sendUserLeaveHint : Boolean, 
        preIsFoldState : Boolean, 
        data : SplitScreenData, 
        endTarget : GestureState.GestureEndTarget) {
        mFinishTargetIsLauncher = true
        // The callback is posted only after the core returns; in the minimized case the window
        // animation may still be pending at that point.
        OplusExecutors.UX_TASK_EXECUTOR.execute {
            finishSplitScreenCore(toRecents, sendUserLeaveHint, preIsFoldState, data, endTarget)
            if (callback != null) {
                Executors.MAIN_EXECUTOR.execute(callback)
            }
        }
    }

    fun finishZoomController(
        toRecents : Boolean,
        callback : Runnable?,
        sendUserLeaveHint : Boolean,
        data : ZoomWindowData) {
        mFinishTargetIsLauncher = true
        notifyFinishedListener()
        OplusExecutors.UX_TASK_EXECUTOR.execute {
            RecentsViewAnimUtil.setInputConsumerEnabled(mController, false, "finishZoomController")
            finishZoomCore(toRecents, sendUserLeaveHint, data)
            if (callback != null) {
                Executors.MAIN_EXECUTOR.execute(callback)
            }
        }
    }

    /**
     * Hands the zoom task to the zoom manager together with the option bundle from data, which is
     * changed in place first.
     */
    private fun finishZoomCore(
        toRecents: Boolean,
        sendUserLeaveHint: Boolean,
        data: ZoomWindowData) {
        ListenRecentAnimSurfaceControl.setActiveFinishAnimTime(System.currentTimeMillis())
        val transitionId = mController.transitionInfoId
        OplusAnimManager.getMultiOpenPreStartHelper().reset()
        // If any step throws, the catch falls back to a plain mController.finish so the animation
        // is not left open. The teardown below runs in both cases.
        runCatching {
            LogUtils.i(TAG, "finishZoomCore - ${data.rect} - transitionId: $transitionId")
            setInterceptKeyEventEnabled(false)
            val ops = data.option
            mController.fillPanoramicTaskToBundle(ops, 4)
            PanoramicTransitionHelper.onTransitionEnd()
            // Adds the transition id, read when this method starts, to the same bundle that
            // recentAnimationFinished receives.
            ops.putInt("zoomFinishRecentId", transitionId)
            ReflectionUtils.OplusZoomTaskManager.recentAnimationFinished(data.taskId, data.type, data.rect, data.orientation, data.option, toRecents, sendUserLeaveHint)
        }.exceptionOrNull()?.let {
            mController.finish(toRecents, sendUserLeaveHint)
            LogUtils.d("", TAG, "finishZoomCore(), e=$it")
        }
        onFinishControllerDone()
        OplusBaseTaskAnimationManager.reduceRecentsAnimaiton()
    }

    /**
     * Applies only when the device supports key interception and the runner has an input callback;
     * otherwise nothing changes.
     */
    open fun setInterceptKeyEventEnabled(intercept: Boolean) {
        if (!OplusAnimManager.supportInterceptKeyEvent()) return
        mRunner?.let { 
            // Without an input callback from the runner there is nothing to intercept with.
            it.inputCallback?.let { callback ->
                OplusAnimManager.getInterceptKeyHelper().setInterceptKeyEventEnabled(intercept, callback)
            }
        }
    }

    fun setRecentsAnimationRunner(runner: SystemUiProxy.RecentsAnimationRunner) {
        mRunner = runner
    }

    /**
     * Tries up to two strategies in order: the panoramic finish, then a minimized-window handoff.
     * The handoff carries a timed fallback that finishes the animation directly.
     */
    private fun finishSplitScreenCore(
        toRecents : Boolean, 
        sendUserLeaveHint : Boolean, 
        preIsFoldState : Boolean, 
        data : SplitScreenData,
        endTarget : GestureState.GestureEndTarget) {
        setInterceptKeyEventEnabled(false)

        if (panoramic) {
            val finishSeqId = OplusAnimManager.getAnimationSeqHelper().getNextFinishSeqId(this as RecentsAnimationController)
            val likelyEnterState = PanoramaUtil.getPanoramaWindowManager().getLikelyEnterState()
            val minimizedBundle = Bundle()
            // Fold state is read only on fold screens and is false everywhere else. The same rule
            // is used again below.
            val isFoldState = if (AppFeatureUtils.isFoldScreen()) OplusFoldStateHelper.isFold() else false
            minimizedBundle.putInt("launcher_transition_id", mController.finishMinimizedId)
            minimizedBundle.putBoolean("is_fold_state", isFoldState)

            val options = Bundle()
            options.putInt("key_minimized_window_task_id", data.taskId)
            options.putParcelable("androidx.flexible.minimized.location.rect", data.rect)
            options.putInt("androidx.flexible.minimized.corner.radius", data.radius)
            options.putFloat("androidx.flexible.minimized.corner.weight", data.radiusWeight)
            options.putBundle("key_minimized_bundle", minimizedBundle)
            options.putString("key_minimized_launch_from", "hot_zone")

            // A true result means the panoramic finish took over, so the method cleans up and
            // returns. A false result falls through to the minimized handoff.
            if (mController.finishPanoramicRecents(toRecents, sendUserLeaveHint, finishSeqId.toLong(), likelyEnterState, options)) {
                notifyFinishedListener()
                RecentsViewAnimUtil.setInputConsumerEnabled(mController, false, "finishSplitScreenController")
                Executors.MAIN_EXECUTOR.execute {
                    OplusAnimManager.getMultiOpenPreStartHelper().onRecentsFinish(toRecents, endTarget, false)
                }
                ListenRecentAnimSurfaceControl.setActiveFinishAnimTime(System.currentTimeMillis())
                OplusBaseTaskAnimationManager.reduceRecentsAnimaiton()
                return
            }
        }
        // Finishes the animation directly; also posted as a timeout in case the minimized callback never arrives
        val delayRunnable = Runnable {
            notifyFinishedListener()
            RecentsViewAnimUtil.setInputConsumerEnabled(mController, false, "finishSplitScreenController")
            OplusAnimManager.getMultiOpenPreStartHelper().onRecentsFinish(toRecents, endTarget, false)
            ListenRecentAnimSurfaceControl.setActiveFinishAnimTime(System.currentTimeMillis())
            mController.finish(toRecents, sendUserLeaveHint)
        }
        // Any exception in this block cancels the pending fallback and finishes directly, so the
        // animation ends at most once from here.
        runCatching {
            val minimizedBundle = Bundle()
            val isFoldState = if (AppFeatureUtils.isFoldScreen()) OplusFoldStateHelper.isFold() else false
            minimizedBundle.putBoolean("toRecents", toRecents)
            minimizedBundle.putBoolean("sendUserLeaveHint", sendUserLeaveHint)
            minimizedBundle.putInt("orientation", data.orientation)
            minimizedBundle.putInt("launcher_transition_id", mController.finishMinimizedId)
            minimizedBundle.putBoolean("is_fold_state", isFoldState)
            LogUtils.i(TAG, "finishSplitScreenCore - $preIsFoldState - $data - $minimizedBundle")
            // The handoff is tried only when the fold state has not changed since the gesture
            // began, or the device is not foldable, and the keyguard is not locked. For example,
            // folding the device mid-gesture skips straight to delayRunnable.
            if ((!AppFeatureUtils.isFoldScreen() || preIsFoldState == isFoldState) && 
                !KeyGuardDismissedUtils.isKeyguardLocked(LauncherApplication.getAppContext())) {
                // Runs when the minimized animation is ready. It cancels the timeout so
                // delayRunnable does not also finish the controller.
                val callback = FlexibleWindowManager.IMinimizedAnimationCallback {
                    mHandler.removeCallbacks(delayRunnable)
                    notifyFinishedListener()
                    RecentsViewAnimUtil.setInputConsumerEnabled(mController, false, "finishSplitScreenController-minimizedCallback")
                }
                val minimizedSuccess = FlexibleWindowManager.getInstance()
                    .notifyMinimizedReady(data.taskId, minimizedBundle, callback, null)
                // The fallback is posted after the handoff request returns. If no callback arrives
                // within 1000 ms, delayRunnable finishes the controller itself.
                mHandler.postDelayed(delayRunnable, RAPID_TO_SPLIT_TIMEOUT_MILLISECONDS)
                if (minimizedSuccess) {
                    Executors.MAIN_EXECUTOR.execute {
                        OplusAnimManager.getMultiOpenPreStartHelper().onRecentsFinish(toRecents, endTarget, false)
                    }
                    ListenRecentAnimSurfaceControl.setActiveFinishAnimTime(System.currentTimeMillis())
                } else {
                    // The handoff was refused, so the timeout is dropped and the direct finish
                    // runs now instead of 1000 ms later.
                    mHandler.removeCallbacks(delayRunnable)
                    delayRunnable.run()
                    LogUtils.d("", TAG, "finishSplitScreenCore(), split fail to finish")
                }
            } else {
                delayRunnable.run()
            }
        }.exceptionOrNull()?.let {
            mHandler.removeCallbacks(delayRunnable)
            delayRunnable.run()
            LogUtils.d("", TAG, "finishSplitScreenCore(), e=$it")
        }
        OplusBaseTaskAnimationManager.reduceRecentsAnimaiton()
    }

    /**
     * Starts the one-putt launch and then always calls a plain mController.finish on the executor.
     * Unlike split and zoom, it never sets mFinishTargetIsLauncher.
     */
    fun finishOnePuttController(
        toRecents: Boolean,
        callback : Runnable?,
        sendUserLeaveHint : Boolean,
        data: OnePuttData) {
        notifyFinishedListener()
        OplusExecutors.UX_TASK_EXECUTOR.execute {
            RecentsViewAnimUtil.setInputConsumerEnabled(mController, false, "finishOnePuttController")
            OnePuttUtils.startOnePutt(data.taskId, data.type, data.option)
            ListenRecentAnimSurfaceControl.setActiveFinishAnimTime(System.currentTimeMillis())
            mController.finish(toRecents, sendUserLeaveHint)
            if (callback != null) {
                Executors.MAIN_EXECUTOR.execute(callback)
            }
            OplusBaseTaskAnimationManager.reduceRecentsAnimaiton()
        }
    }

    private companion object {
        private const val TAG = "OplusBaseRecentsAnimationController"
        /**
         * How long finishSplitScreenCore waits for the minimized callback before delayRunnable
         * finishes the controller directly.
         */
        private const val RAPID_TO_SPLIT_TIMEOUT_MILLISECONDS = 1000L
    }
}
