/*
 * Coordinates a multi-open animation that starts early while a recents animation is still running,
 * then matches it with the real task-appeared event later. preStartMultiOpenAnim takes
 * multiOpenLock, records the transition id, stores an abort runnable and merges the finish and
 * hide-root transactions, then hands the targets to the recents callback. waitMultiOpenPreStart
 * blocks on the preStartReady condition until that call or onRecentsFinish signals it.
 * onTaskAppearedCallbackOnPreAnimStart consumes the matching task-appear, reparents leashes under
 * the stored target and clears the id. Aborts go through abortPreStartMultiOpenAnim and
 * onFinishMultiOpenToHomeAnim, while onRecentsFinish and reset return the shared ids, maps and
 * transactions to their defaults.
 */
package com.oplus.quickstep.utils

import android.os.Debug
import android.util.ArrayMap
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import com.android.common.config.ConfigLogUtils
import com.android.common.config.ConfigLogger
import com.android.common.config.DebugLog2
import com.android.common.config.ErrorLogger2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.CallerLog
import com.android.launcher3.Launcher
import com.android.quickstep.GestureState
import com.android.quickstep.LauncherActivityInterface
import com.android.quickstep.SystemUiProxy
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import com.oplus.systemui.shared.panoramic.PanoramicTransitionHelper
import com.oplus.systemui.shared.system.LeashManager
import com.oplus.systemui.shared.system.RemoteAnimFinishCbCompat
import com.oplus.systemui.shared.system.RemoteAnimFrameRateManager
import com.oplus.systemui.shared.system.RemoteAnimationUtil
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * A single instance carries state across one recents gesture; the atomic ids, the two maps (each
 * synchronized on itself) and the lock plus condition are shared between the callback threads that
 * call these overrides.
 */
class MultiOpenPreStartHelper : DefaultMultiOpenPreStartHelper() {

    companion object {
        private const val TAG = "MultiOpenPreStartHelper"

        //default start multi-open anim without invoke IRemoteTransitionFinishedCallback
        private const val DEFAULT_FLAG = 0x01
        //invoke IRemoteTransitionFinishedCallback when onTaskAppear and then start multi-open anim
        private const val FINISH_REMOTE_CALLBACK = 0x02

        /**
         * -1 is the sentinel for no task; DEFAULT_TRANSITION_ID reuses it, so each transition-id
         * atomic holding -1 means that no transition is recorded.
         */
        private const val DEFAULT_TASK_ID = -1
        private const val DEFAULT_TRANSITION_ID = DEFAULT_TASK_ID
        private const val DEFAULT_MAX_LAYER_Z_ORDER = 32

        /**
         * Detaches a still-valid leash from its parent, applies and closes that transaction, and
         * only then releases the leash reference; with a null target it applies an empty
         * transaction and does nothing else.
         */
        private fun releaseTaskLeashBody(targetCompat: RemoteAnimationTargetCompat?) {
            val t = SurfaceControl.Transaction()
            targetCompat?.leash?.takeIf { it.isValid }?.let {
                t.reparent(it, null)
            }
            t.apply()
            t.close()
            targetCompat?.leash?.release()
        }

        /**
         * Static entry point; clearPreStartTargets posts it through updateSurfaceAsync for each
         * stored target.
         */
        @JvmStatic
        fun releaseTaskLeash(targetCompat: RemoteAnimationTargetCompat?) {
            releaseTaskLeashBody(targetCompat)
        }

        /**
         * Returns without any change when the previous leash is null or no longer valid; it skips
         * null entries, entries for another task and invalid task leashes.
         */
        private fun reparentTaskLeashOnTaskAppearBody(prevAnimTargetCompat: RemoteAnimationTargetCompat?, targets: Array<RemoteAnimationTarget>?){
            val prevLeash = prevAnimTargetCompat?.leash
            if (prevLeash != null) {
                if (!prevLeash.isValid) {
                    LogUtils.d(TAG, "reparentTaskLeashOnTaskAppear transitionLeash isInValid.")
                    return
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "reparentTaskLeashOnTaskAppear reparent: $prevLeash, size: ${targets?.size}")
                }
                val t = SurfaceControl.Transaction()
                targets?.let {
                    // Walks from the last index down to 0, so if several entries share the task
                    // id, the operations for the lowest index are queued last in the shared
                    // transaction.
                    for (i in it.size - 1 downTo 0) {
                        val app = targets[i]
                        if (app == null || app.taskId != prevAnimTargetCompat.taskId) continue
                        val recentsRoot = RemoteAnimationUtil.getRecentsRoot(app)
                        val taskLeash = app.leash
                        if (taskLeash == null || !taskLeash.isValid) continue
                        //reparent task leash to launcher(recents), launcher will decided the content and animation
                        t.show(app.leash).setAlpha(app.leash, 1f).reparent(app.leash, LeashManager.getTaskLeashParent(app.taskId, prevLeash))
                        LogUtils.i(TAG, "reparentTaskLeashOnTaskAppear reparent: $prevLeash, $recentsRoot, taskLeash:${app.leash}")
                        // The transition leash moves under the recents root only when one is
                        // found; otherwise it stays where it is.
                        recentsRoot?.let { t.reparent(prevLeash, it) }
                    }
                }
                // All reparents are applied in one transaction so they land together on the same
                // frame.
                t.apply()
                t.close()
            }
        }

        /**
         * Shows the leashes of the appeared tasks that match the task of prevAnimTargetCompat and reparents them
         * under its transition leash, which is then moved under the recents root.
         * @param prevAnimTargetCompat remote target whose leash becomes the parent of the appeared task leashes
         * @param targets the appeared task targets
         */
        @JvmStatic
        fun reparentTaskLeashToTargets(prevAnimTargetCompat: RemoteAnimationTargetCompat?, targets: Array<RemoteAnimationTarget>?) {
            reparentTaskLeashOnTaskAppearBody(prevAnimTargetCompat,targets)
        }
    }

    /**
     * Accumulates every finish transaction merged in by preStartMultiOpenAnim; onRecentsFinish
     * applies it unless cancelled, and it is null between gestures.
     */
    private var endTransaction: SurfaceControl.Transaction? = null
    /**
     * Hide-root operations, joined into endTransaction only when recents ends at home or in
     * NEW_TASK.
     */
    private var hideRootTransaction: SurfaceControl.Transaction? = null
    /**
     * Set by a non-cancelled onRecentsFinish and kept until resetRecentsFinishToHomeFlag; a
     * cancelled finish leaves both flags as they were.
     */
    private var recentsFinishToHome = false
    private var recentsFinishToApp = false
    /**
     * Id of the transition whose pre-start was aborted; it can be set before any pre-start, so a
     * later preStartMultiOpenAnim with that id finishes its callback at once.
     */
    private val abortAnimId: AtomicInteger = AtomicInteger(DEFAULT_TRANSITION_ID)
    /**
     * Id of the pre-start currently running, or -1; gates waiters, task-appear handling and
     * setAppTargetCompats.
     */
    private val multiOpenAnimId: AtomicInteger = AtomicInteger(DEFAULT_TRANSITION_ID)
    /**
     * Bit set: invokeMultiOpenRemoteFinishCb ORs in FINISH_REMOTE_CALLBACK, and the bit lives
     * until the next consumed task-appear restores DEFAULT_FLAG.
     */
    private var preStartMultiOpenFlag = DEFAULT_FLAG
    /**
     * Transition id to the target captured by setAppTargetCompats, whose leash becomes the parent
     * of appeared task leashes.
     */
    private val appTargetsMap = ArrayMap<Int, RemoteAnimationTargetCompat>()
    /**
     * One runnable per pre-started transition id; each finishes that pre-start's
     * RemoteAnimFinishCbCompat with nulls.
     */
    private val abortTransitionMap = ArrayMap<Int, Runnable>()
    private val multiOpenLock: Lock = ReentrantLock()
    /**
     * Condition on multiOpenLock; signalled by preStartMultiOpenAnim and onRecentsFinish, awaited
     * by waitMultiOpenPreStart.
     */
    private val preStartReady = multiOpenLock.newCondition()
    /**
     * Last id reported by multiOpenAnimStart; reset never changes it.
     */
    private val lastMultiOpenAnimId = AtomicInteger(DEFAULT_TRANSITION_ID)
    /**
     * Task ids consumed by a non-cancelled onRecentsFinish to choose which stored task leashes to
     * hide, then set back to -1.
     */
    private var keepTaskId = DEFAULT_TASK_ID
    private var removedTaskId = DEFAULT_TASK_ID


    /**
     * Returns true when a pre-start is running for a different id, finishing the incoming
     * transition's callback with nulls. Example: current 12 and ready 15 finish the callback for
     * 15 and return true; ready 12 returns false.
     */
    private fun mergeTaskAppear(readyTransitionId: Int, finishedCallback: IRemoteTransitionFinishedCallback?): Boolean {
        val curMultiOpenAnimId = multiOpenAnimId.get()
        if (curMultiOpenAnimId != DEFAULT_TRANSITION_ID &&
            readyTransitionId != curMultiOpenAnimId) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onTaskAppearedCallbackOnPreAnimStart not equal so merge...")
            }
            try {
                finishedCallback?.onTransitionFinished(null, null)
            } catch (e: Exception) {
                // A failing callback is logged and swallowed, so the task-appear still counts as
                // merged.
                ErrorLogger2.logError("onTaskAppearedCallbackOnPreAnimStart merge remote callback error:", e.message, TAG)
            }
            return true
        }
        return false
    }

    /**
     * Transaction.merge moves the operations out of targetTransaction into the receiver and clears
     * the source; the result is the accumulated transaction, or a new one when none exists yet.
     */
    private fun mergeTransactionIfNeed(targetTransaction: SurfaceControl.Transaction, transaction: SurfaceControl.Transaction?): SurfaceControl.Transaction {
       return (transaction?.merge(targetTransaction) ?: SurfaceControl.Transaction().merge(targetTransaction))
    }

    /**
     * Looks up the stored target for the ready id and posts the reparent to its surface thread;
     * null targets or no stored entry do nothing.
     */
    private fun reparentTaskLeashOnTaskAppear(readyTransitionId: Int,
                                              targets: Array<RemoteAnimationTarget>?) {
        if (targets != null) {
            synchronized(appTargetsMap) {
                val prevAnimTargetCompat = appTargetsMap[readyTransitionId]
                prevAnimTargetCompat?.updateSurfaceAsync { reparentTaskLeashToTargets(prevAnimTargetCompat, targets) }
            }
        }
    }


    /**
     * Under multiOpenLock: with no pre-start yet, only the id is recorded; with a pre-start for
     * the same id, it is recorded and recents reverses to home. Example: running id 12 with
     * request 15 changes nothing.
     */
    override fun abortPreStartMultiOpenAnim(id: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "abortPreStartMultiOpenAnim, curr id: ${multiOpenAnimId.get()}, requested id: $id")
        }
        multiOpenLock.lock()
        try {
            when {
                multiOpenAnimId.get() == DEFAULT_TRANSITION_ID -> {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.i(TAG, "abortPreStartMultiOpenAnim called but pre ready is not start? so no need to reverse")
                    }
                    abortAnimId.set(id)
                }
                multiOpenAnimId.get() != DEFAULT_TRANSITION_ID && multiOpenAnimId.get() == id -> {
                    abortAnimId.set(id)
                    SystemUiProxy.INSTANCE.noCreate.currentRecentCallback.reverseCurrentToHomeAnim()
                }
            }
        } finally {
            multiOpenLock.unlock()
        }
    }

    /**
     * Posts a release for each stored leash and then empties the map, so the releases run after
     * the map is already clear.
     */
    override fun clearPreStartTargets() {
        DisplayDensityLogger.logCount(appTargetsMap.size ,"clearPreStartTargets. targets.size=", TAG)
        synchronized(appTargetsMap) {
            if (!appTargetsMap.values.isNullOrEmpty()) {
                appTargetsMap.values.forEach { targetCompat ->
                    targetCompat?.updateSurfaceAsync { releaseTaskLeash(targetCompat) }
                }
                appTargetsMap.clear()
            } else if (LogUtils.isLoggableDebug()) {
                LogUtils.i(TAG, "onRecentsFinish map size is 0")
            }
        }
    }

    /**
     * Only sets the bit; passing false does not clear it.
     */
    override fun invokeMultiOpenRemoteFinishCb(invoke: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logFlag("setInvokeMultiOpenRemoteFinishCb called: ", TAG, invoke)
        }
        if(invoke) {
            preStartMultiOpenFlag = preStartMultiOpenFlag or FINISH_REMOTE_CALLBACK
        }
    }

    /**
     * True when requestedId equals the id last passed to multiOpenAnimStart.
     */
    override fun isMultiOpenAnimStarted(requestedId: Int): Boolean {
        if (LogUtils.isLoggableDebug()) {
            ConfigLogger.logIdPair(requestedId, lastMultiOpenAnimId.get(),
                "isMultiOpenAnimStarted: ", ", ", TAG)
        }
        return requestedId == lastMultiOpenAnimId.get()
    }

    /**
     * True from a started pre-start until the task-appear, onRecentsFinish, reset or a non-forced
     * abort finish clears the id.
     */
    override fun isMultiOpenPreStartAnimRunning(): Boolean {
        return multiOpenAnimId.get() != DEFAULT_TRANSITION_ID
    }

    override fun isRecentsWillFinishToApp(): Boolean {
        return recentsFinishToApp
    }

    override fun isRecentsWillFinishToHome(): Boolean {
        return recentsFinishToHome
    }

    /**
     * True only when an abort was recorded for exactly this id; -1 is never treated as recorded.
     */
    override fun isReverseMultiOpenOnAbort(id: Int): Boolean {
        if (LogUtils.isLoggableDebug()) {
            ConfigLogger.logIdPair(abortAnimId.get(), id,
                "isReverseMultiOpenOnAbort, curr id: ", ", requested id: ", TAG)
        }
        return abortAnimId.get() != DEFAULT_TRANSITION_ID && abortAnimId.get() == id
    }

    override fun multiOpenAnimStart(app: RemoteAnimationTarget?) {
        val curr = RemoteAnimationUtil.getTransitionId(app)
        if (LogUtils.isLoggableDebug()) {
            ConfigLogUtils.logValue(curr, "multiOpenAnimStart: ", TAG)
        }
        this.lastMultiOpenAnimId.set(curr)
    }

    /**
     * forceRelease runs and clears every stored abort runnable and leaves both ids alone.
     * Otherwise nothing happens unless an abort is recorded, in which case both ids are cleared
     * first and then the runnables run, all while holding the map's monitor.
     */
    override fun onFinishMultiOpenToHomeAnim(id: Int, forceRelease: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onFinishMultiOpenToHomeAnim, curr id: ${abortAnimId.get()}, requested id: $id, forceRelease: $forceRelease, size: ${abortTransitionMap.values.size}")
        }
        if(forceRelease) {
            synchronized(abortTransitionMap) {
                abortTransitionMap.values.forEach {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "forceRelease onFinishMultiOpenToHomeAnim, cb is: $it")
                    }
                    it.run()
                }
                abortTransitionMap.clear()
            }
            return
        }
        if(abortAnimId.get() != DEFAULT_TRANSITION_ID) {
            abortAnimId.set(DEFAULT_TRANSITION_ID)
            multiOpenAnimId.set(DEFAULT_TRANSITION_ID)
            synchronized(abortTransitionMap) {
                abortTransitionMap.values.forEach {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "normal onFinishMultiOpenToHomeAnim, cb is: $it")
                    }
                    it.run()
                }
                abortTransitionMap.clear()
            }
        }
    }

    /**
     * Ends a gesture: records the finish direction, clears ids and abort runnables, wakes waiters,
     * joins hide-root operations, hides tasks that are not kept, and applies the end transaction.
     */
    override fun onRecentsFinish(toHome: Boolean, gestureState: GestureState.GestureEndTarget?, isCancel: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onRecentsFinish endTransacition == null?: ${endTransaction == null}, toHome: $toHome, appTargetsMapSize: ${appTargetsMap.size}, isCancel: $isCancel, keepTaskId: ${keepTaskId}isResume.not: ${!LauncherActivityInterface.INSTANCE.isResumed()}, gestureState: ${gestureState}, called: ${Debug.getCallers(10)}")
        }
        // Example: toHome true with the launcher not resumed sets recentsFinishToHome true and
        // recentsFinishToApp false.
        if (!isCancel) {
            recentsFinishToHome = (toHome && !LauncherActivityInterface.INSTANCE.isResumed())
            recentsFinishToApp = ((!toHome && LauncherActivityInterface.INSTANCE.isResumed()))
        }
        abortAnimId.set(DEFAULT_TRANSITION_ID)
        multiOpenAnimId.set(DEFAULT_TRANSITION_ID)
        synchronized(abortTransitionMap) {
            abortTransitionMap.clear()
        }
        // Signalling here releases a thread parked in waitMultiOpenPreStart even when no pre-start
        // ever happened.
        multiOpenLock.lock()
        try {
            preStartReady.signalAll()
        } finally {
            multiOpenLock.unlock()
        }
        // The merge moves the hide-root operations into endTransaction; if either transaction is
        // null, nothing is merged.
        if (toHome || gestureState == GestureState.GestureEndTarget.NEW_TASK) {
            if (hideRootTransaction == null || endTransaction == null) {
                // do nothing
            } else {
                endTransaction?.merge(hideRootTransaction!!)
            }
        }
        //hide the task when finish except keep
        if (keepTaskId != DEFAULT_TASK_ID || removedTaskId != DEFAULT_TASK_ID) {
            if (!isCancel) {
                synchronized(appTargetsMap) {
                    val targets = appTargetsMap.values
                    if (!targets.isNullOrEmpty()) {
                        targets.forEach {
                            if (keepTaskId != DEFAULT_TASK_ID && (it == null || it.taskId != keepTaskId) || (it != null && it.taskId == removedTaskId)) {
                                val leash = it?.taskLeash
                                if (leash != null) {
                                    LogUtils.d(TAG, "onRecentsFinish, hide task: $leash before endT")
                                    endTransaction?.hide(leash)
                                }
                            }
                        }
                    }
                }
                keepTaskId = DEFAULT_TASK_ID
                removedTaskId = DEFAULT_TASK_ID
            }

        }
        // When cancelled, the accumulated end transaction is dropped without being applied.
        if (!isCancel) {
            endTransaction?.apply()
        }
        hideRootTransaction = null
        endTransaction = null
    }

    /**
     * Returns true only when targets were handed to the recents callback. The finally block
     * signals on every branch, so a waiter wakes even when the pre-start is refused or aborted.
     */
    override fun preStartMultiOpenAnim(id: Int, finishT: SurfaceControl.Transaction, hideRootT: SurfaceControl.Transaction, targets: Array<RemoteAnimationTarget>?, info: TransitionInfo, cb: RemoteAnimFinishCbCompat): Boolean {
        multiOpenLock.lock()
        try {
            // Only one pre-start at a time; a second one is logged and returns false without
            // finishing its callback.
            if (multiOpenAnimId.get() != DEFAULT_TRANSITION_ID) {
                LogUtils.e(TAG, "Error occur previous onTaskAppear is not finished...cannot start this multi open pre start")
            } else if (abortAnimId.get() == id) {
                LogUtils.e(TAG, "already abort this transition, no need to start open anim, invoke finish callback here")
                abortAnimId.set(DEFAULT_TRANSITION_ID) // reset
                cb.finish(null, null)
            } else if (RecentsViewAnimUtil.isRecentsAnimationRunning()) {
                var started = false
                // Null or empty targets start nothing, but the method still signals and returns
                // false.
                val availableTargets: ArrayList<RemoteAnimationTarget>? = if (targets.isNullOrEmpty()) null else targets.toCollection(ArrayList())
                if (availableTargets != null) {
                    multiOpenAnimId.compareAndSet(DEFAULT_TRANSITION_ID, id)
                    synchronized(abortTransitionMap) {
                        // Stored so that onFinishMultiOpenToHomeAnim can finish this pre-start if
                        // it is aborted; onTaskAppearedCallbackOnPreAnimStart removes it when the
                        // real task-appear arrives.
                        abortTransitionMap[id] = Runnable {
                            LogUtils.e(TAG, "on Abort transition, id: $id")
                            cb.finish(null, null)
                        }
                    }
                    // Finish and hide-root operations from several pre-starts pile up here until
                    // onRecentsFinish uses them.
                    endTransaction = mergeTransactionIfNeed(finishT, endTransaction)
                    hideRootTransaction = mergeTransactionIfNeed(hideRootT, hideRootTransaction)
                    SystemUiProxy.INSTANCE.noCreate.currentRecentCallback.onTasksAppearedCallback(
                        availableTargets.toTypedArray(),
                        info,
                        null
                    )
                    started = true
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "preStartMultiOpenAnim signall all, $id")
                }
                preStartReady.signalAll()
                // Returning inside try still runs the finally block, so the lock is released.
                return started
            } else {
                LogUtils.e(TAG, "recents anim already finish, do nothing here")
            }
        } finally {
            preStartReady.signalAll()
            multiOpenLock.unlock()
        }
        return false
    }

    /**
     * Clears ids, abort runnables, transactions and stored targets without applying anything or
     * releasing leashes. It leaves keep and removed ids, flags, lastMultiOpenAnimId and waiters
     * untouched.
     */
    override fun reset() {
        if (LogUtils.isLoggableDebug()) {
            CallerLog.logReset("reset appTargetsMapSize: ", ", called: ", appTargetsMap.size, Debug.getCallers(10), TAG)
        }
        abortAnimId.set(DEFAULT_TRANSITION_ID)
        multiOpenAnimId.set(DEFAULT_TRANSITION_ID)
        synchronized(abortTransitionMap) {
            abortTransitionMap.clear()
        }
        hideRootTransaction = null
        endTransaction = null
        synchronized(appTargetsMap) {
            if (!appTargetsMap.values.isNullOrEmpty()) {
                appTargetsMap.clear()
            } else if (LogUtils.isLoggableDebug()) {
                LogUtils.i(TAG, "onRecentsFinish map size is 0")
            }
        }
    }

    override fun resetRecentsFinishToHomeFlag() {
        recentsFinishToHome = false
        recentsFinishToApp = false
    }

    /**
     * Only the first target is considered, and it is stored only when its transitionId equals the
     * running pre-start id. An empty array is logged; a null array returns through the elvis.
     */
    override fun setAppTargetCompats(finishedAnimRemoteTargets: Array<RemoteAnimationTargetCompat>?) {
        if (finishedAnimRemoteTargets?.isEmpty() == true) {
            LogUtils.e(TAG, "Null app targets")
            return
        }
        synchronized(appTargetsMap) {
            val pre = finishedAnimRemoteTargets?.firstOrNull() ?: return
            if (multiOpenAnimId.get() != DEFAULT_TRANSITION_ID && pre.transitionId == multiOpenAnimId.get()) {
                LogUtils.d(TAG, "setAppTargetCompats, ${pre.transitionId} to ${pre.taskLeash}")
                appTargetsMap[pre.transitionId] = pre
            } else if (LogUtils.isLoggableDebug()) {
                LogUtils.i(TAG, "setAppTargetCompats transitionId is not current multiOpenAnimId")
            }
        }
    }

    /**
     * Read by onRecentsFinish, which keeps this task's leash shown and hides the other stored
     * targets.
     */
    override fun setKeepTaskId(taskId: Int) {
        keepTaskId = taskId
    }

    override fun setRemovedTaskId(taskId: Int) {
        removedTaskId = taskId
    }

    /**
     * Acts only when the first target is flagged as pre-start; otherwise it returns at once.
     */
    override fun waitMultiOpenPreStart(targets: Array<RemoteAnimationTarget>?) {
        targets?.let { it ->
            if (RemoteAnimationUtil.getIsPreStart(it[0])) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "waitMultiOpenPreStart isPreStart: ${RemoteAnimationUtil.getIsPreStart(it[0])}, ${RecentsViewAnimUtil.isRecentsAnimationRunning()}")
                }
                // The check and the await happen under the same lock that the signallers hold, so
                // a signal cannot slip in between them; await releases the lock while parked.
                multiOpenLock.lock()
                try {
                    if (multiOpenAnimId.get() == DEFAULT_TRANSITION_ID && RecentsViewAnimUtil.isRecentsAnimationRunning()) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "waitMultiOpenPreStart await")
                        }
                        // Blocks the remote animation thread until preStartMultiOpenAnim or
                        // onRecentsFinish signals preStartReady. The wait happens only when no
                        // pre-start id is set yet and the recents animation is still running.
                        preStartReady.await()  // await for pre-ready anim start and must be paired with preStartReady.signalAll()
                    }
                } finally {
                    multiOpenLock.unlock()
                }
            }
        }
    }

    /**
     * Returns true when the task-appear is consumed here. A null callback returns false. When
     * recents is no longer running, it returns true without calling the callback. When recents is
     * running with no pre-start, it returns false for the caller to handle.
     */
    override fun onTaskAppearedCallbackOnPreAnimStart(targets: Array<RemoteAnimationTarget>?, finishedCallback: IRemoteTransitionFinishedCallback?): Boolean {
        val readyTransitionId = RemoteAnimationUtil.getTransitionId(targets?.get(0))
        val isPreStart = RemoteAnimationUtil.getIsPreStart(targets?.get(0))
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onTaskAppearedCallbackOnPreAnimStart called, ${finishedCallback}, ${multiOpenAnimId.get()}, ${RecentsViewAnimUtil.isRecentsAnimationRunning()}, $isPreStart, $readyTransitionId, callers: ${Debug.getCallers(10)}")
        }
        if (finishedCallback == null) {
            return false
        }
        return when {
            // Example: current 12, ready 12, flag 0x03: runnable 12 is removed, leashes are
            // reparented, the callback is finished, the flag returns to 0x01, the id goes 12 to
            // -1, and it returns true.
            RecentsViewAnimUtil.isRecentsAnimationRunning() && multiOpenAnimId.get() != DEFAULT_TRANSITION_ID -> {
                val curr = multiOpenAnimId.get()
                synchronized(abortTransitionMap) {
                    // Removed before the merge check, so a merged transition also loses its abort
                    // runnable.
                    abortTransitionMap.remove(readyTransitionId)
                }
                if(mergeTaskAppear(readyTransitionId, finishedCallback)) return true
                reparentTaskLeashOnTaskAppear(readyTransitionId, targets)
                if (LogUtils.isLoggableDebug()) {
                    DebugLog2.logFlag("onTaskAppearedCallbackOnPreAnimStart is multiOpen, so return here when real onTaskAppear called, need finish cb?: ", TAG, (preStartMultiOpenFlag and FINISH_REMOTE_CALLBACK) != 0)
                }
                if ((preStartMultiOpenFlag and FINISH_REMOTE_CALLBACK) != 0) {
                    try {
                        finishedCallback.onTransitionFinished(null, null)
                    }catch (e: Exception) {
                        ErrorLogger2.logError("onTaskAppearedCallbackOnPreAnimStart finish remote callback error:", e.message, TAG)
                    }
                }
                preStartMultiOpenFlag = DEFAULT_FLAG // back to initial state
                // compareAndSet clears the id only if no other pre-start replaced it meanwhile.
                multiOpenAnimId.compareAndSet(curr, DEFAULT_TRANSITION_ID)
                true
            }
            !RecentsViewAnimUtil.isRecentsAnimationRunning() -> {
                LogUtils.e(TAG, "recents finish, so do nothing and return true here")
                true
            }
            else -> false
        }
    }

    /**
     * Handles tasks appearing during a resident remote transition: restores the panoramic window states,
     * raises the appeared task leash above the panoramic apps and starts the matching open animation.
     */
    override fun onTasksAppearedCallbackWithResidentRemote(
        appearedTaskTarget: Array<RemoteAnimationTarget>,
        info: TransitionInfo?,
        finishedCallback: IRemoteTransitionFinishedCallback?
    ) {
        // Each early exit finishes the callback with nulls, so the transition is not left waiting.
        val createdActivity = Launcher.ACTIVITY_TRACKER.createdActivity
        if (createdActivity == null || createdActivity.isStoped()) {
            LogUtils.e(TAG, "onTasksAppearedCallbackWithResidentRemote isResidentRemote, activity is inValid so return")
            finishedCallback?.onTransitionFinished(null, null)
            return
        }
        val recentView =
            createdActivity.getOverviewPanel<com.android.quickstep.views.RecentsView<*, *>>()
        if (recentView == null) {
            LogUtils.e(
                TAG,
                "onTasksAppearedCallbackWithResidentRemote isResidentRemote, overviewPanel is inValid so return"
            )
            finishedCallback?.onTransitionFinished(null, null)
            return
        }
        // A non-matching activity is only logged; the later launcher?. calls then do nothing.
        val launcher: com.android.launcher.Launcher? = createdActivity as? com.android.launcher.Launcher
        if (launcher == null) {
            LogUtils.e(
                TAG,
                "onTasksAppearedCallbackWithResidentRemote Invalid launcher. $launcher"
            )
        }
        val proxy = recentView.oplusSwipeUpHandler
        if (proxy == null) {
            LogUtils.e(
                TAG,
                "onTasksAppearedCallbackWithResidentRemote isResidentRemote, oplusSwipeUpHandler is inValid so return"
            )
            finishedCallback?.onTransitionFinished(null, null)
            return
        }
        // Chooses the branch at the end: the panorama launch when the feature is on and the
        // gesture ends in RECENTS, otherwise the parallel open animation.
        val isRecentsViewMultiRectAnimInterrupt =
            AppFeatureUtils.enableRecentsViewMultiSpringRectAnim() && (proxy.endTarget == GestureState.GestureEndTarget.RECENTS)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "onTasksAppearedCallbackWithResidentRemote,  isRecentsViewMultiRectAnimInterrupt "
                        + isRecentsViewMultiRectAnimInterrupt + " mGestureState?.endTarget " + proxy.endTarget
            )
        }
        // Restores each panoramic app's cached window state, using only the first remote target
        // handle.
        proxy.remoteTargetHandles?.get(0)?.transformParams?.targetSet?.panoramicApps?.forEach {
            it.panoramicAppInfo?.changeWindowStateByLauncher(
                PanoramicTransitionHelper.getWindowStateFromCache(it.taskId))
        }
        RemoteAnimationUtil.findAppearedAppTarget(appearedTaskTarget)?.let {
            if (it.leash?.isValid == true) {
                // Falls back to 10 when there is no controller or snapshot. Example: targetCount 4
                // gives maxLayerZ 12; a non-flexible app with 2 panoramic apps gets 10, while
                // those apps get 12 and 11.
                val infoSn = proxy.recentsAnimationController?.let { proxyVal->
                    proxyVal.infoSnapshot?.let {
                        it.targetCount
                    } ?: 10
                } ?: 10
                val maxLayerZ = infoSn*3
                val selfZorder = if (PanoramicReflectUtil.isFlexibleApp(it.taskInfo)) {
                    maxLayerZ
                } else {
                    maxLayerZ - (proxy.remoteTargetHandles?.get(0)?.transformParams?.targetSet?.panoramicApps?.size ?: 0)
                }
                val tras = SurfaceControl.Transaction()
                try {
                    if (it.leash?.isValid == true) {
                        // Shown at alpha 0, so the task is in place but invisible until the open
                        // animation drives it.
                        tras.show(it.leash)
                            .setAlpha(it.leash, 0f)
                            .setLayer(it.leash, selfZorder)
                        proxy.remoteTargetHandles?.get(0)?.transformParams?.targetSet?.panoramicApps?.forEachIndexed { index, remoteAnimationTargetCompat ->
                            remoteAnimationTargetCompat.leash?.takeIf { leash ->  leash.isValid }?.let { leash ->
                                tras.setLayer(leash, maxLayerZ-index)
                            }
                        }
                        tras.apply()
                    }
                }catch (ex: Exception) {
                    LogUtils.e(TAG, "onTasksAppearedCallbackWithResidentRemote leash transaction failed, skip", ex)
                }finally {
                    tras.close()
                }
            }
        }

        // Hands control over from the gesture: the input consumer is torn down, the end target
        // becomes LAST_TASK, and the frame rate target is set with fixed arguments.
        proxy.mInputConsumerProxy?.destroy()
        proxy.gestureState?.setEndTarget(GestureState.GestureEndTarget.LAST_TASK, false)
        proxy.recentsAnimationController?.disableInputConsumer()
        RemoteAnimFrameRateManager.setFrameRateTarget(-1, 20201)
        // Only the else branch passes finishedCallback on, to startParallelOpenAnim; the panorama
        // branch runs startHome through launchPanoramaTasksAnimatedIfNeed.
        if (isRecentsViewMultiRectAnimInterrupt) {
            proxy.mActivityInterface.getVisibleRecentsView<com.android.quickstep.views.RecentsView<*, *>>()?.let {
                launcher?.oplusPanoramaLayout?.launchPanoramaTasksAnimatedIfNeed(
                    Runnable { it.startHome() }
                )
            }
        } else {
            OplusAnimManager.getAnimController().setRecentsAnimBreakParam(RemoteAnimationTargetCompat.BreakParam())
            launcher?.appTransitionManager?.createAppLaunchAnimRunner(null, true)?.startParallelOpenAnim(1, appearedTaskTarget, proxy.remoteTargetHandles?.get(0)?.transformParams?.targetSet?.panoramicApps, info, finishedCallback)
        }
    }
}
