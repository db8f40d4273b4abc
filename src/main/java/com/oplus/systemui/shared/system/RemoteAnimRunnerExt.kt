/*
 * Wraps a RemoteAnimationRunnerCompat and adds helpers for shell remote transitions. They merge a
 * task leash into a running animation, screen out transitions that should not animate, and hold
 * back finish callbacks for reverse-to-open, multi-open and predictive-back animations. Most
 * methods read or change state kept on the wrapped runner, such as the reverse-to-open and
 * multi-open ids and its queued runnables, so their answers depend on that bookkeeping being
 * current. A finish callback is invoked at once, queued on the runner, or left in a caller-owned
 * map to run later. The companion keeps one predictive-back transition id and its active flag,
 * shared by every instance.
 */
package com.oplus.systemui.shared.system

import android.app.WindowConfiguration.ACTIVITY_TYPE_HOME
import android.app.WindowConfiguration.ACTIVITY_TYPE_STANDARD
import android.os.IBinder
import android.os.RemoteException
import android.util.ArrayMap
import android.util.Log
import android.view.SurfaceControl
import android.window.IRemoteTransition
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import android.window.WindowContainerTransaction

import com.android.common.util.DebugLogUtils
import com.android.launcher.DebugLogger
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.android.wm.shell.shared.TransitionUtil
import com.oplus.basecommon.log.LogUtils

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds only the wrapped runner. Every other piece of state is passed in by the caller or kept in
 * the companion object.
 */
class RemoteAnimRunnerExt(private val runner: RemoteAnimationRunnerCompat) {

    /**
     * Forwards the info to the runner unchanged, including null.
     */
    fun setRunningTaskInfo(info: TransitionInfo?) {
        runner.setRunningTaskInfo(info)
    }

    /**
     * Returns false without touching t when the transition needs no merge or carries no remote app
     * task. Otherwise it gives the runner the task leash and task id (-1 when taskInfo is null),
     * makes the leash fully opaque, applies t and finishes through remoteTransitionFinishSafely. A
     * true result therefore means the finish callback has been used.
     */
    @Throws(RemoteException::class)
    fun mergeTask(info: TransitionInfo, t: SurfaceControl.Transaction, finishCallback: IRemoteTransitionFinishedCallback?, isRemoteFinished: AtomicBoolean): Boolean {
        if (!RemoteAnimInflectUtil.needMergeTask(info)) {
            return false
        }

        val appTaskInfo = RemoteAnimationUtil.getRemoteAppTaskInfo(info)
        if (appTaskInfo != null) {
            Log.d(TAG, "Just merge task leash. appTaskLeash=${appTaskInfo.leash}")
            runner.mergeTask(MergeTaskInfo(t, appTaskInfo.leash, appTaskInfo.taskInfo?.taskId ?: -1))
            t.setAlpha(appTaskInfo.leash, 1.0f)
            // Apply and finish while holding the RemoteAnimationRunnerCompat class lock
            synchronized(RemoteAnimationRunnerCompat::class.java) {
                t.apply()
                remoteTransitionFinishSafely(isRemoteFinished, finishCallback, null, null)
            }
            return true
        }

        return false
    }

    /**
     * Queues a runnable on the runner, keyed by remoteTransitionId, that breaks off the running
     * reverse-to-open animation. The runnable applies the runner's break parameters to the
     * change's leash on a new transaction, marks remoteFinish, then finishes with wct and that
     * transaction. Nothing is queued unless the animation is running, the id is not -1 and matches
     * the runner's reverse-to-open id, and a callback is given.
     */
    fun handleReverseToOpenInterruption(remoteTransitionId: Int, change: TransitionInfo.Change?, wct: WindowContainerTransaction?, finishCallback: RemoteAnimFinishCbCompat?) {
        if (!runner.isReverseToOpenAnimRunning()) {
            Log.i(TAG, "handleReverseToOpenInterruption, reverse to open not running")
            return
        }
        if (remoteTransitionId == -1 || remoteTransitionId != runner.getReverseToOpenTransitionId()) {
            Log.i(TAG, "handleReverseToOpenInterruption, unmatched remoteTransitionId")
            return
        }
        if (finishCallback == null) {
            Log.i(TAG, "handleReverseToOpenInterruption, empty finish cb")
            return
        }
        runner.addReverseToOpenRunnable({
            try {
                val reverseToOpenBreakParam = runner.getReverseToOpenBreakParam()
                val task = change?.leash
                val tx = SurfaceControl.Transaction()
                // With no break parameters the finish still happens, carrying an empty
                // transaction.
                reverseToOpenBreakParam?.let {
                    reverseToOpenBreakParam.applyToTaskLeashForBreak(task, tx)
                    reverseToOpenBreakParam.remoteFinish = true
                }
                finishCallback.finish(wct, tx)
                Log.d(TAG, "handleReverseToOpenTransition interrupt, task: $task, break param: $reverseToOpenBreakParam, wct: $wct")
            } catch (e: RemoteException) {
                DebugLogger.logError("handleReverseToOpenTransition fail: ", e.message, TAG)
            }
        }, remoteTransitionId)
    }

    fun disableParallelAnim(openAnimInfo: TransitionInfo, reverseToOpen: Boolean): Boolean {
        // Reverse-to-open, and any merged transition that is not an AbsIRemoteTransition, always
        // give false.
        if (reverseToOpen) {
            return false
        }
        val mergedTransition = RemoteAnimationUtil.getMergedTransition(openAnimInfo)
        if (mergedTransition !is RemoteAnimationRunnerCompat.AbsIRemoteTransition) {
            LogUtils.i(TAG, "Null remote transition for disableParallelAnim. $mergedTransition")
            return false
        }
        val disable = !mergedTransition.supportParallelByView()
        DebugLogUtils.logBoolean("disableParallelAnim: ", TAG, disable)
        // When parallel running is disabled, the root leash of the first change is shown at once
        // on its own transaction.
        if (disable) {
            // Reading changes[0] requires at least one change in openAnimInfo.
            val openingLeash = openAnimInfo.getRoot(
                TransitionUtil.rootIndexFor(openAnimInfo.changes[0], openAnimInfo)
            ).leash
            val tempTx = SurfaceControl.Transaction()
            tempTx.show(openingLeash).apply()
        }
        return disable
    }

    /**
     * The caller owns the flag and shares it across every finish path of one transition. A null
     * callback still marks the transition as finished.
     */
    @Throws(RemoteException::class)
    fun remoteTransitionFinishSafely(remoteAnimFinish: AtomicBoolean, finishCallback: IRemoteTransitionFinishedCallback?, wct: WindowContainerTransaction?, transaction: SurfaceControl.Transaction?) {
        Log.d(TAG, "mergeAnimation: isRemoteAnimFinish $remoteAnimFinish")
        // The callback fires only while the flag is false; the flag is set afterwards in every
        // case, so a later call with the same flag does not finish again.
        if (!remoteAnimFinish.get() && finishCallback != null) {
            finishCallback.onTransitionFinished(wct, transaction)
        }
        remoteAnimFinish.set(true)
    }

    /**
     * Builds a transaction but does not apply it. The transaction reparents the leash of the first
     * standard-activity change under the transition leash that LeashManager recorded for that
     * task. The task id is looked up in the task map, and the value found is used as the key into
     * the leash map. The transaction stays empty when no change matches or either leash is
     * invalid.
     */
    fun requestLauncherBackTransactionForIntercept(info: TransitionInfo): SurfaceControl.Transaction {
        val tx = SurfaceControl.Transaction()
        for (change in info.changes) {
            if (change?.taskInfo?.activityType == ACTIVITY_TYPE_STANDARD) {
                if (LeashManager.getTransitionTaskMap().get(change.taskInfo!!.taskId) != null &&
                    LeashManager.getTransitionLeashMap().containsKey(LeashManager.getTransitionTaskMap().get(change.taskInfo!!.taskId))
                ) {
                    val launcherLeash = change.leash
                    val finalLeash = LeashManager.getTransitionLeashMap().get(LeashManager.getTransitionTaskMap().get(change.taskInfo!!.taskId))
                    if (launcherLeash.isValid && finalLeash != null && finalLeash.isValid) {
                        tx.reparent(launcherLeash, finalLeash)
                        Log.d(TAG, "Merge from launcher back, reparent app leash to transition leash")
                        // Stops after the first reparent, so any later standard task is left
                        // alone.
                        break
                    }
                }
            }
        }
        return tx
    }

    /**
     * Treats a null or empty transition, or one whose only change is the home activity, as
     * invalid. For these it applies t and finishes with null arguments, and logs any throwable
     * instead of passing it on. Example: a single ACTIVITY_TYPE_HOME change gives true, while a
     * home change plus an app change gives false.
     */
    fun isInvalidRemoteAnimation(info: TransitionInfo?, t: SurfaceControl.Transaction?, finishCallback: RemoteAnimFinishCbCompat): Boolean {
        val openLeashInvalid = info == null || info.changes.isEmpty()
        var launcherChange = false
        if (info != null) {
            launcherChange = info.changes.size == 1 && info.changes[0].taskInfo?.activityType == ACTIVITY_TYPE_HOME
        }
        val invalid = openLeashInvalid || launcherChange
        if (invalid) {
            try {
                t?.apply()
                finishCallback.finish(null, null)
            } catch (e: Throwable) {
                Log.e(TAG, "Failed to call finished callback, $e")
            }
        }
        return invalid
    }

    /**
     * Always runs the fallback runnable. Only when the merge came from launcher back and the
     * runner supports predictive-back blockable animations does it then, after the runnable, ask
     * the runner to end an open remote from recents.
     */
    fun handleFallbackMerge(isMergeFromLauncherBack: Boolean, runnable: Runnable) {
        if (!isMergeFromLauncherBack) {
            Log.i(TAG, "handleFallbackMerge, not merged from back, just fallback")
            runnable.run()
            return
        }
        if (!runner.supportPredictBackBlockableAnim()) {
            Log.i(TAG,"handleFallbackMerge, merged from back but unsupported, just fallback")
            runnable.run()
            return
        }
        Log.d(TAG, "handleFallbackMerge, merged from back")
        runnable.run()
        runner.endOpenRemoteFromRecentsIfNeed()
    }

    /**
     * Decides whether the finish of remoteTransitionId must wait on a navigation animation. The
     * branches are tried in order: predictive back for this id, then a reverse-to-open id match,
     * then a multi-open id match. The first branch that applies and has a finish callback takes
     * over and returns true. A false result means the caller finishes normally.
     */
    fun handleNavBlockableAnimation(token: IBinder, finishCallback: RemoteAnimFinishCbCompat, remoteTransitionId: Int, finishRunnables: ArrayMap<IBinder, Runnable>, multiOpenFinishedAnimation: ArrayList<Int>, reverseOpenFinishAssignRunnable: Runnable?, reverseOpenFinishRunnable: Runnable?, multiRemoteCallbackAssignRunnable: Runnable?, predictRemoteCallbackAssignRunnable: Runnable?): Boolean {
        val reverseToOpenTransitionId = runner.getReverseToOpenTransitionId()
        val multiOpenTransitionId = runner.getMultiOpenTransitionId()
        val isPredictBackBlockableAnim = isPredictiveBackBlockablAnimRunning(remoteTransitionId)
        Log.d(
            TAG, "handleNavBlockableAnimation, reverseToOpenId: $reverseToOpenTransitionId, multiOpenId: $multiOpenTransitionId, " + "remoteTransitionId: $remoteTransitionId, isPredictBackBlockableAnim: $isPredictBackBlockableAnim, finishCallback: $finishCallback"
        )

        // Clears stale reverse-to-open state. Example: with a stored id of 10, an incoming 14
        // gives diff 4 > 3 and resets it to -1, while an incoming 13 keeps it. The local copy read
        // earlier is not refreshed.
        if (remoteTransitionId != -1 && reverseToOpenTransitionId != -1 && runner.isReverseToOpenAnimRunning()) {
            val diff = remoteTransitionId - reverseToOpenTransitionId
            if (diff > TRANSITION_ID_MAX_THRESHOLD) {
                Log.i(TAG, "handleNavBlockableAnimation, reset reverseToOpen state")
                runner.setReverseToOpenTransitionId(-1)
            }
        }

        if (isPredictBackBlockableAnim) {
            // A running predictive-back animation with no finish callback returns false right
            // away, so the later branches are not tried.
            if (!finishCallback.existFinishCallback()) {
                return false
            }
            if (predictRemoteCallbackAssignRunnable == null) {
                Log.w(TAG, "handleNavBlockableAnimation for predict back open, no assign callback!")
            }
            predictRemoteCallbackAssignRunnable?.run()
            delayOrRunFinishCbOnAnimStart(token, remoteTransitionId, finishRunnables, multiOpenFinishedAnimation)
            return true
        }

        // The finish is queued on the runner under the reverse-to-open id. Inside that runnable,
        // reverseOpenFinishRunnable runs before the callback.
        if (reverseToOpenTransitionId != -1 && reverseToOpenTransitionId == remoteTransitionId && finishCallback.existFinishCallback()) {
            reverseOpenFinishAssignRunnable?.run()
            runner.addReverseToOpenRunnable({
                try {
                    Log.i(TAG, "finish animation for reverse remote transition: $remoteTransitionId")
                    reverseOpenFinishRunnable?.run()
                    finishCallback.finish(null, null)
                } catch (e: RemoteException) {
                    DebugLogger.logError("finish animation fail: ", e.message, TAG)
                }
            }, reverseToOpenTransitionId)
            return true
        }

        // Multi-open uses the same run-now-or-wait path as predictive back.
        if (multiOpenTransitionId != -1 && multiOpenTransitionId == remoteTransitionId && finishCallback.existFinishCallback()) {
            if (multiRemoteCallbackAssignRunnable == null) {
                Log.w(TAG, "handleNavBlockableAnimation for multi open, no finish callback!")
            }
            multiRemoteCallbackAssignRunnable?.run()
            delayOrRunFinishCbOnAnimStart(token, remoteTransitionId, finishRunnables, multiOpenFinishedAnimation)
            return true
        }

        return false
    }

    // Runs the finish callback now if the animation has already finished, otherwise leaves it for later.
    private fun delayOrRunFinishCbOnAnimStart(token: IBinder, remoteTransitionId: Int, finishRunnables: ArrayMap<IBinder, Runnable>, multiOpenFinishedAnimation: ArrayList<Int>) {
        // finishRunnables serves as the lock, so code that fills it or the finished-id list must
        // hold the same map for this handshake to work. If the id is already recorded as finished,
        // the runnable stored under token is removed and run. Otherwise the map is left untouched.
        synchronized(finishRunnables) {
            if (multiOpenFinishedAnimation.contains(remoteTransitionId)) {
                val multiOpenFinishRunnable = finishRunnables.remove(token)
                if (multiOpenFinishRunnable == null) {
                    Log.w(TAG, "delayOrRunFinishCbOnAnimStart-error, unexpected null multiOpenFinishRunnable!")
                } else {
                    multiOpenFinishRunnable.run()
                    Log.d(TAG, "delayOrRunFinishCbOnAnimStart-exec, run finish callback immediately for multi open case")
                }

                // Removes the id value, not an index, so each recorded finish is used once.
                multiOpenFinishedAnimation.remove(remoteTransitionId)
            } else {
                Log.d(TAG, "delayOrRunFinishCbOnAnimStart-dealy, wait animationFinishedCallback to run")
            }
        }
    }

    /**
     * Compares the runner's matched view id with the clicked view id carried by the transition. It
     * returns false only when both ids are set (not -1) and differ. Example: 7 and 7 give true, 7
     * and 9 give false, -1 and 9 give true. Any transition that is not an AbsIRemoteTransition is
     * logged and counted as a match.
     */
    fun isSameView(absIRemoteTransition: IRemoteTransition?): Boolean {
        if (absIRemoteTransition is RemoteAnimationRunnerCompat.AbsIRemoteTransition) {
            val preface = runner.getMatchViewId()
            val postscriptViewId = absIRemoteTransition.matchClickedViewId
            val flag = preface != -1 && postscriptViewId != -1
            if (flag) {
                return preface == postscriptViewId
            } else {
                LogUtils.e(TAG,"match view fail, reason: postscriptViewId:$postscriptViewId , prefaceViewId:$preface")
            }
        } else {
            LogUtils.e(TAG,"match view fail, reason: absIRemoteTransition:$absIRemoteTransition")
        }
        return true
    }
    companion object {
        private const val TAG = "RemoteAnimRunnerExt"
        private const val TRANSITION_ID_MAX_THRESHOLD = 3
        // <transitionId, isRunning>
        private var predictiveBackBlockableAnim = Pair(-1, false)

        /**
         * A null id asks only whether any predictive-back animation is active. A given id must
         * also match the stored one. Example: with (12, true) stored, both 12 and null give true,
         * while 13 gives false.
         */
        fun isPredictiveBackBlockablAnimRunning(currentTransitionId: Int?): Boolean {
            if (currentTransitionId == null) {
                return predictiveBackBlockableAnim.second
            }
            return predictiveBackBlockableAnim.second && predictiveBackBlockableAnim.first == currentTransitionId
        }

        /**
         * Activating always replaces the stored id. Deactivating clears the flag only for a
         * matching id, so deactivating an older transition cannot end the current one.
         */
        fun setPredictiveBackBlockablAnimPair(id: Int, active: Boolean) {
            val previous = predictiveBackBlockableAnim.first
            Log.d(
                TAG, "setPredictiveBackAnimPair, id: ${id}, active: ${active}, previous id: $previous"
            )

            if (active) {
                predictiveBackBlockableAnim = Pair(id, true)
            } else if (id == predictiveBackBlockableAnim.first) {
                predictiveBackBlockableAnim = Pair(id, false)
            } else {
                Log.w(TAG, "setPredictiveBackBlockablAnimPair, miss matching id for inactive")
            }
        }
    }
}
