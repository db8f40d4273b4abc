/*
 * Keeps process-wide state for a back-to-launcher animation so that an app-opening transition
 * merged into it can continue from it. onBackToLauncherAnimStart records the animation and the app
 * target, sets the active flag and adds a mock id to the shared remote running id list. clean()
 * undoes all of this, and it has to be called to end the state, because the animation's end
 * listener only logs. onMergeTriggered reads the recorded target: when the merged transition opens
 * the same task, it hands the transition to the opening remote, reparents leashes through
 * setupLeash and reports the transition finished itself. The fields are plain vars with no
 * locking; only the id list is synchronized.
 */
package com.android.quickstep

import android.animation.Animator
import android.app.WindowConfiguration
import android.os.IBinder
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import android.window.WindowContainerTransaction
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.android.wm.shell.shared.TransitionUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import com.oplus.systemui.shared.system.LeashManager
import com.oplus.systemui.shared.system.RemoteAnimRunnerExt
import com.oplus.systemui.shared.system.RemoteAnimationUtil
import kotlin.jvm.JvmStatic

internal object BackAnimContinuation {
    /**
     * Added to RemoteAnimationRunnerCompat.remoteRunningIdList while a back animation is recorded,
     * and removed again by clean().
     */
    private const val BACK_TRANSITION_MOCK_ID = -1000
    private const val TAG = "BackAnimContinuation"

    /**
     * Created on the first setupLeash call, reused across merges and dropped by clean(). It is
     * passed as it is to onTransitionFinished.
     */
    private var wct: WindowContainerTransaction? = null
    private var backToLauncherAnim: MultiAnimatorSet? = null

    /**
     * Target of the back animation. Its taskId decides whether a merged transition opens the same
     * task, and null makes onMergeTriggered return false at once.
     */
    private var appTarget: RemoteAnimationTargetCompat? = null
    private var activeState: Boolean = false

    @JvmStatic
    fun clean() {
        LogUtils.d(TAG, "clean")
        // Synchronizes on the list itself, the same monitor onBackToLauncherAnimStart uses when
        // adding the id, because other code shares the list.
        synchronized(RemoteAnimationRunnerCompat.remoteRunningIdList) {
            RemoteAnimationRunnerCompat.remoteRunningIdList.remove(BACK_TRANSITION_MOCK_ID)
        }
        setActiveState(false)
        appTarget = null
        backToLauncherAnim = null
        wct = null
    }

    @JvmStatic
    fun onBackToLauncherAnimStart(anim: MultiAnimatorSet, appTarget: RemoteAnimationTargetCompat?) {
        LogUtils.d(TAG, "onBackToLauncherAnimStart, leash=${appTarget?.leash}")
        setActiveState(true)
        this.backToLauncherAnim = anim
        this.appTarget = appTarget
        synchronized(RemoteAnimationRunnerCompat.remoteRunningIdList) {
            RemoteAnimationRunnerCompat.remoteRunningIdList.add(BACK_TRANSITION_MOCK_ID)
        }
        // The listener only logs, so the recorded state stays set after the animation ends until
        // clean() runs.
        anim.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "Back to launcher anim end.")
            }
        })
    }

    /**
     * Reparents into finishT only the leash-map entry whose key is the given task's leash in the
     * task-id map, and only when both surfaces are still valid. Other entries are skipped with a
     * warning, and with an empty leash map finishT stays empty.
     */
    private fun setupLeash(taskId: Int, finishT: SurfaceControl.Transaction) {
        val leashMap = OplusAnimManager.getAppLeashMap()
        val taskLeashMap = OplusAnimManager.getTaskIdLeashMap()
        if (wct == null) {
            wct = WindowContainerTransaction()
        }
        LogUtils.d(TAG, "setupLeash, size of leashMap: " + leashMap.size)
        for ((key, value) in leashMap) {
            LogUtils.d(
                TAG,
                "setupLeash, reparent " + key + "#" + key.isValid + " to " + value + "#" + value.isValid
            )
            val leash = taskLeashMap[taskId]
            if (leash != key) {
                LogUtils.w(TAG, "setupLeash, miss matching leash, ignore reparent")
                continue
            }
            if (key.isValid && value.isValid) {
                finishT.reparent(key, value)
            }
        }
    }


    fun cancelBackToLauncherAnim() {
        LogUtils.d(TAG, "cancelBackToLauncherAnim")
        // Only a running animation is cancelled. When none is recorded or it has already finished,
        // the call just logs.
        if (backToLauncherAnim != null && backToLauncherAnim!!.isRunning) {
            backToLauncherAnim?.cancel(15)
        }
    }

    fun getActiveState(): Boolean {
        return activeState
    }

    /**
     * Returns the same flag as getActiveState.
     */
    fun isPredictiveBackActive(): Boolean {
        return activeState
    }

    fun setActiveState(newActiveState: Boolean) {
        activeState = newActiveState
        LogUtils.d(TAG, "Set activeState=$newActiveState")
    }

    @JvmStatic
    fun onMergeTriggered(
        info: TransitionInfo, t: SurfaceControl.Transaction,
        resetBackAnimFinishedCbRunnable: Runnable?, resetBackAnimRunnable: Runnable?,
        finishedCallback: IRemoteTransitionFinishedCallback, token: IBinder
    ): Boolean {
        val transitionId = RemoteAnimationUtil.getRemoteTransitionId(info)
        val openRemote = RemoteAnimationUtil.getRemoteTransition(info)
        val isOpenMergeInvalidPredictive = RemoteAnimationUtil.getIsOpenMergeInvalidPredictive(info)
        LogUtils.d(
            TAG,
            "onMergeTriggered, openRemote = $openRemote, transitionId=$transitionId, isOpenMergeInvalidPredictive=$isOpenMergeInvalidPredictive"
        )
        // Precondition checks, in order: a remote and at least one change, then a recorded back
        // target, then no invalid-predictive flag. Each failure returns false without touching t.
        if (openRemote == null || info.changes.isEmpty()) {
            LogUtils.w(TAG, "onMergeTriggered, null remote or empty changes, return")
            return false
        }
        if (appTarget == null) {
            LogUtils.w(TAG, "onMergeTriggered, launcher back anim is end, return")
            return false
        }
        // Only an explicit true rejects the merge; a null flag passes like false. The reset
        // runnable runs before returning.
        if (isOpenMergeInvalidPredictive == true) {
            LogUtils.e(TAG, "onMergeTriggered, inValid predictive anim return false")
            resetBackAnimRunnable?.run()
            return false
        }
        // Root leash of the first change. It is shown below when a flexible-app change is present,
        // and always on the fallback path.
        val leash = info.getRoot(TransitionUtil.rootIndexFor(info.changes[0], info)).leash
        val freeFormChange = info.changes.firstOrNull { change ->
            PanoramicReflectUtil.isFlexibleApp(
                change.taskInfo
            )
        }
        var backEndTaskLeash: SurfaceControl? = null
        for (change in info.changes) {
            // Skips non-task changes and tasks whose activity type is not standard.
            // backEndTaskLeash ends up as the leash of the last standard task visited, which the
            // fallback path then makes opaque.
            if (change.taskInfo == null || change.taskInfo!!.activityType != WindowConfiguration.ACTIVITY_TYPE_STANDARD) {
                continue
            }
            backEndTaskLeash = change.leash
            var mergeAppTaskId: Int? = null
            var backAnimTaskId: Int? = null
            if (change.taskInfo != null) {
                mergeAppTaskId = change.taskInfo!!.taskId
            }
            if (appTarget != null) {
                backAnimTaskId = appTarget!!.taskId
            }
            LogUtils.d(
                TAG,
                "Merge app taskId=$mergeAppTaskId, back anim taskId=$backAnimTaskId, task leash: $backEndTaskLeash"
            )
            // Only a change for the task that the back animation targets continues it. For
            // example, with appTarget taskId 42, a change with taskId 42 is handled here and one
            // with taskId 43 is skipped.
            if (mergeAppTaskId == null || mergeAppTaskId != appTarget?.taskId) {
                continue
            }
            RemoteAnimRunnerExt.setPredictiveBackBlockablAnimPair(transitionId, true)
            val taskId: Int = mergeAppTaskId
            resetBackAnimFinishedCbRunnable?.run()
            if (freeFormChange != null) {
                t.show(leash)
            }
            // The remote gets a null finished callback. This method reports completion itself,
            // through finishedCallback below.
            openRemote.startAnimation(token, info, t, null)
            val finishT = SurfaceControl.Transaction()
            setupLeash(taskId, finishT)
            // A failure in the finished callback is logged, not rethrown, and true is still
            // returned.
            runCatching {
                finishedCallback.onTransitionFinished(wct, finishT)
                finishT.close()
            }.onFailure {
                LogUtils.e(TAG, "onMergeTriggered exception: ", it)
            }
            return true
        }
        // Fallback when no standard task matches the back target: the pair is marked the same way,
        // the last standard task leash is set fully opaque, the root is shown and the opening
        // remote starts. The method then returns false. If no standard task was seen,
        // backEndTaskLeash is null when it reaches setLeashAlpha.
        RemoteAnimRunnerExt.setPredictiveBackBlockablAnimPair(transitionId, true)
        LeashManager.setLeashAlpha(1.0f, backEndTaskLeash, t)
        t.show(leash)
        openRemote.startAnimation(token, info, t, null)
        return false
    }
}
