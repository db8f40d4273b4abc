/*
 * Coordinates the launcher's handling of HOME key presses and of remote transitions that either
 * reverse back into an opening app or chain into a second "multi open" animation.
 * HomeToRecentsCallback is handed to the intercept-key helper by
 * registerHomeKeyEventInterceptIfNeed, receives key events over binder, and decides whether to
 * simulate an up-slide into recents on the main executor, close a client container, launch
 * panorama tasks or pass the key back. The outer helper keeps shared state across these calls: the
 * active reverse-to-open and multi-open transition ids (-1 meaning none), a running flag, pending
 * finish runnables keyed by transition id, and the leash maps in LeashManager, which are cleared
 * whenever a reverse ends or is abandoned. continueNextRemoteAnimDirectly is the entry point that
 * sets these ids, and getOrExecReverseToOpenRemoteRunnable later consumes the stored runnable and
 * resets the same state.
 */
package com.oplus.quickstep.utils

import android.hardware.input.InputManager
import android.os.IBinder
import android.os.RemoteException
import android.util.ArrayMap
import android.view.KeyEvent
import android.view.SurfaceControl
import android.window.IRemoteTransitionInputCallback
import android.window.TransitionInfo

import com.android.common.LauncherApplication
import com.android.common.config.AnimDebugLogger
import com.android.common.config.LogMessageBuilder
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.LauncherState
import com.android.launcher3.states.OPlusBaseState
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.OverviewComponentObserver
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.android.wm.shell.shared.TransitionUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import com.oplus.systemui.shared.system.LeashManager
import com.oplus.systemui.shared.system.RemoteAnimationUtil

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class RemoteToRecentsTransitionHelper : DefaultRemoteToRecentsTransitionHelper() {

    companion object {
        private const val TAG = "RemoteToRecentsTransitionHelper"
        private const val DEBUG = true
        /**
         * Marks the home-key recents animation start time and the home/menu-together flag before
         * asking the touch service to simulate an up-slide; it does nothing beyond those two calls
         * if the service instance is null.
         */
        fun launchPanoramaTasksAnimatedNow() {
            AnimSeqTimeStamp.updateLastHomeKeyRecentAnimStartTime()
            RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(true)
            OplusBaseTouchInteractionService.getInstance()?.simulateUpSlide(true)
        }
    }

    /**
     * Binder callback that keeps a reference to the owning helper so the home-key paths can reuse
     * its panorama check.
     */
    internal class HomeToRecentsCallback(val helper: RemoteToRecentsTransitionHelper) :
        IRemoteTransitionInputCallback.Stub() {

        companion object {
            fun runKeyEventIntercept() {
                OplusBaseTouchInteractionService.getInstance()?.simulateUpSlide(false)
            }

            /**
             * Same three steps as launchPanoramaTasksAnimatedNow, but on a service instance the
             * caller has already null-checked.
             */
            fun runHomeKeyEventIntercept(
                touchInteractionService: OplusBaseTouchInteractionService
            ) {
                AnimSeqTimeStamp.updateLastHomeKeyRecentAnimStartTime()
                RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(true)
                touchInteractionService.simulateUpSlide(true)
            }

            fun runHomeKeyEventV2Intercept(
                touchInteractionService: OplusBaseTouchInteractionService
            ) {
                AnimSeqTimeStamp.updateLastHomeKeyRecentAnimStartTime()
                RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(true)
                touchInteractionService.simulateUpSlide(true)
            }
        }

        /**
         * Drops the event while the launcher's pre-start animation runs; otherwise the slide is
         * posted to the main executor because stub methods are invoked on a binder thread.
         */
        @Throws(RemoteException::class)
        override fun notifyInterceptKeyEvent(event: KeyEvent?, ignoreThreshold: Boolean) {
            val isPreStartAnimRunning =
                (com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?)?.appTransitionManager?.isPreStartAnimRunning ?: false
            LogUtils.i(TAG, "homeToRecentsCallback notifyInterceptKeyEvent: $event, ignoreThreshold=$ignoreThreshold isPreStartAnimRunning: $isPreStartAnimRunning")
            if (isPreStartAnimRunning) {
                return
            }
            Executors.MAIN_EXECUTOR.execute { runKeyEventIntercept() }
        }

        /**
         * Returns false on the other-desk, multi-tap-menu, fallthrough and missing-service paths,
         * and true on the pre-start, menu-too-close, panorama, normal-UI and
         * closed-client-container paths.
         */
        override fun notifyInterceptHomeKeyEvent(event: KeyEvent?): Boolean {
            if (OverviewComponentObserver.isOtherDesk()) {
                LogUtils.i(TAG, "Different launcher, skipping HOME key interception: ")
                return false
            }
            // Snapshot of the integration animation state; a missing open or close record counts
            // as "spring animation not running".
            val blockAnimClient = IntegrationRemoteAnimManager.INSTANCE.get().blockAnimClientProxy
            val runningOpenAnimRecord = IntegrationRemoteAnimManager.INSTANCE.get().runningOpenAnimRecord
            val rectFSpringOpenAnimIsRunning = runningOpenAnimRecord?.isRectFSpringAnimRunning ?: false
            val runningCloseAnimRecord = IntegrationRemoteAnimManager.INSTANCE.get().runningCloseAnimRecord
            val rectFSpringCloseAnimIsRunning = runningCloseAnimRecord?.isRectFSpringAnimRunning ?: false
            val baseShell = OplusBaseTouchInteractionService.getInstance()
            // Everything below needs the touch service with task animations initialised; otherwise
            // the method logs and returns false.
            if (baseShell?.isTaskAnimInited() == true) {
                val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
                val isPreStartAnimRunning =
                    launcher?.appTransitionManager?.isPreStartAnimRunning ?: false
                if (isPreStartAnimRunning) {
                    LogUtils.w(TAG, "ignore Home key event  isPreStartAnimRunning : $isPreStartAnimRunning ")
                    return true
                }
                val overviewToggleRecentsRunning =
                    OplusAnimManager.getAnimController().isOverviewToggleRecentsRunning()
                val simulateSlideToRecentsIsRunning =
                    OplusAnimManager.getAnimController().isSimulateSlideToRecentsIsRunning()
                // Only on devices that support the multi-tap menu: while an overview toggle or
                // simulated slide is already running and neither a reverse open nor a multi open
                // is in progress, the key is not intercepted.
                if (AppFeatureUtils.isSupportMultiTapMenu()
                    && (overviewToggleRecentsRunning || simulateSlideToRecentsIsRunning)
                    && !OplusAnimManager.getAnimController().isReverseOpen()
                    && !OplusAnimManager.getAnimController().isMultiOpen()
                ) {
                    LogUtils.w(TAG, "ignore Home key event overviewToggleRecents:$overviewToggleRecentsRunning, simulateSlideToRecentsIsRunning:$simulateSlideToRecentsIsRunning")
                    return false
                }
                // Per the log text, a HOME press arriving too soon after a menu click is
                // swallowed; the comparison is against the value getLastMenuKeyClickTime returns,
                // with 250 as the limit.
                if (AnimSeqTimeStamp.getLastMenuKeyClickTime() < 250) {
                    LogUtils.i("RemoteToRecentsTransitionHelper", "notifyInterceptHomeKeyEvent return true since menu and home click too close")
                    return true
                }
                // Panorama launch takes priority over the normal recents slide when the helper
                // reports it started one.
                if (helper.tryLaunchPanoramaTasksAnimated(launcher)) {
                    LogUtils.i("RemoteToRecentsTransitionHelper", "notifyInterceptHomeKeyEvent return true since Launch Panorama Tasks")
                    return true
                }
                val isInExiting = launcher?.integrationUIManager?.isInExiting() ?: false
                val isClientAnim = rectFSpringOpenAnimIsRunning
                // A running open spring animation forces the normal path regardless of the
                // service; for example with no open animation and a block-anim client present, the
                // result depends on disallowSimulateUp(true).
                val showNormalUi = isClientAnim || !baseShell.disallowSimulateUp(blockAnimClient != null)
                AnimDebugLogger.b(LogMessageBuilder.a("homeToRecentsCallback notifyInterceptHomeKeyEvent: client anim: ", rectFSpringOpenAnimIsRunning, ", ", rectFSpringCloseAnimIsRunning, ", "), showNormalUi, ", ", isInExiting, "RemoteToRecentsTransitionHelper")
                if (showNormalUi) {
                    Executors.MAIN_EXECUTOR.execute { runHomeKeyEventIntercept(baseShell) }
                } else if (blockAnimClient != null && !isInExiting) {
                    // Only reached when the normal UI is not shown, a block-anim client exists and
                    // the integration UI is not already exiting.
                    baseShell.closeClientContainer(true)
                    return true
                } else {
                    return false
                }
                // Reached only after the slide has been posted on the normal-UI branch.
                return true
            }
            LogUtils.w(TAG, "OplusBaseTouchInteractionService instance is null : " + (baseShell == null))
            return false
        }

        /**
         * Mirrors notifyInterceptHomeKeyEvent but returns nothing; wherever the Boolean version
         * returns false, this one re-sends the HOME key through the intercept-key helper instead.
         */
        override fun notifyInterceptHomeKeyEventV2(event: KeyEvent?) {
            if (OverviewComponentObserver.isOtherDesk()) {
                LogUtils.i(TAG, "Different launcher, skipping HOME key interception: ")
                // On another desk the input manager comes from the application context because the
                // launcher activity may not be the one showing.
                val inputManager: InputManager? = LauncherApplication.getAppContext().getSystemService<InputManager>(InputManager::class.java)
                OplusAnimManager.getInterceptKeyHelper().sendHomeKeyEvent(inputManager, event)
                return
            }
            val blockAnimClient = IntegrationRemoteAnimManager.INSTANCE.get().blockAnimClientProxy
            val runningOpenAnimRecord = IntegrationRemoteAnimManager.INSTANCE.get().runningOpenAnimRecord
            val rectFSpringOpenAnimIsRunning = runningOpenAnimRecord?.isRectFSpringAnimRunning ?: false
            val runningCloseAnimRecord = IntegrationRemoteAnimManager.INSTANCE.get().runningCloseAnimRecord
            val rectFSpringCloseAnimIsRunning = runningCloseAnimRecord?.isRectFSpringAnimRunning ?: false
            val baseShell = OplusBaseTouchInteractionService.getInstance()
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            val inputManager: InputManager? = launcher?.getSystemService<InputManager>(InputManager::class.java)
            // Unlike the Boolean version, the input manager here is taken from the created
            // launcher activity, so it is null when no launcher activity exists.
            if (baseShell?.isTaskAnimInited() == true) {
                val isPreStartAnimRunning = launcher?.appTransitionManager?.isPreStartAnimRunning ?: false
                if (isPreStartAnimRunning) {
                    LogUtils.w(TAG, "ignore Home key eventV2  isPreStartAnimRunning : $isPreStartAnimRunning ")
                    return
                }
                val overviewToggleRecentsRunning = OplusAnimManager.getAnimController().isOverviewToggleRecentsRunning()
                val simulateSlideToRecentsIsRunning = OplusAnimManager.getAnimController().isSimulateSlideToRecentsIsRunning()
                val isOverviewToggleRecent = overviewToggleRecentsRunning || simulateSlideToRecentsIsRunning
                val isReverse = OplusAnimManager.getAnimController().isReverseOpen() || OplusAnimManager.getAnimController().isMultiOpen()
                // Also treats a quick-switch interception by the current swipe-up handler as a
                // reason to hand the key back, which the Boolean version does not check.
                val overviewPanel = launcher?.getOverviewPanel<OplusRecentsViewImpl<*, *>>()
                val isInterceptOnTouchFromQuickStep = (overviewPanel?.isSwipeUpHandlerValid == true) && ((overviewPanel.swipeUpHandler?.get() as OplusBaseSwipeUpHandler<*, *, *>?)?.isInterceptByQuickSwitchInButtonNavMode == true)
                // Operator precedence groups this as (toggle running and not reversing) or
                // quick-switch intercepted, all gated by multi-tap menu support.
                if (AppFeatureUtils.isSupportMultiTapMenu() && (isOverviewToggleRecent && !isReverse || isInterceptOnTouchFromQuickStep)) {
                    LogUtils.w(TAG, "ignore Home key eventV2 overviewToggleRecents:$overviewToggleRecentsRunning, simulateSlideToRecentsIsRunning:$simulateSlideToRecentsIsRunning")
                    OplusAnimManager.getInterceptKeyHelper().sendHomeKeyEvent(inputManager, event)
                    return
                }
                if (AnimSeqTimeStamp.getLastMenuKeyClickTime() < 250) {
                    LogUtils.i("RemoteToRecentsTransitionHelper", "notifyInterceptHomeKeyEventV2 return true since menu and home click too close")
                    return
                }
                if (helper.tryLaunchPanoramaTasksAnimated(launcher)) {
                    LogUtils.i("RemoteToRecentsTransitionHelper", "notifyInterceptHomeKeyEvent return true since Launch Panorama Tasks")
                    return
                }
                val isInExiting = launcher?.integrationUIManager?.isInExiting() ?: false
                // Same normal-UI decision as the Boolean version: an open spring animation forces
                // it, otherwise disallowSimulateUp decides.
                val showNormalUi = rectFSpringOpenAnimIsRunning || !baseShell.disallowSimulateUp(blockAnimClient != null)
                AnimDebugLogger.b(LogMessageBuilder.a("homeToRecentsCallback notifyInterceptHomeKeyEventV2: client anim: ", rectFSpringOpenAnimIsRunning, ", ", rectFSpringCloseAnimIsRunning, ", "), showNormalUi, ", ", isInExiting, "RemoteToRecentsTransitionHelper")
                if (showNormalUi) {
                    Executors.MAIN_EXECUTOR.execute { runHomeKeyEventV2Intercept(baseShell) }
                } else if (blockAnimClient != null && !isInExiting) {
                    // Read before closing the container so the flexible-task-view state is the one
                    // present when the key arrived.
                    val isInFlexibleTaskView = SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()
                    baseShell.closeClientContainer(true)
                    // After closing the client container from a flexible task view in overview,
                    // the launcher is moved to NORMAL without animation.
                    if (launcher?.isInState(LauncherState.OVERVIEW) == true && isInFlexibleTaskView) {
                        launcher.stateManager?.goToState(LauncherState.NORMAL, false)
                    }
                } else {
                    // Neither normal UI nor a closable client container applies, so the key is
                    // returned for default handling.
                    OplusAnimManager.getInterceptKeyHelper().sendHomeKeyEvent(inputManager, event)
                }
                return
            }
            LogUtils.w(TAG, "OplusBaseTouchInteractionService instance is null : " + (baseShell == null))
            // Without an initialised touch service the key is always passed back.
            OplusAnimManager.getInterceptKeyHelper().sendHomeKeyEvent(inputManager, event)
        }
    }

    /**
     * Created once per helper and reused for every registration, so the same binder stub is handed
     * to the intercept-key helper each time.
     */
    private val homeToRecentsCallback: IRemoteTransitionInputCallback = HomeToRecentsCallback(this)
    /**
     * Stored and returned as-is; nothing in this class reads it.
     */
    private var reverseToOpenBreakParam: RemoteAnimationTargetCompat.BreakParam? = null

    /**
     * Access is additionally wrapped in synchronized blocks on the object itself, in the setter,
     * the getter and both reset paths.
     */
    private val isReverseToOpenAnimRunning: AtomicBoolean = AtomicBoolean(false)
    /**
     * -1 means no reverse-to-open transition is active; it is reset to -1 after a stored finish
     * runnable runs or when a reverse fails.
     */
    private val reverseToOpenTransitionId = AtomicInteger(-1)
    /**
     * Finish runnables keyed by transition id; adding for an existing id replaces the old
     * runnable.
     */
    private var reverseToOpenFinishRunnables = ArrayMap<Int, Runnable>()
    /**
     * Mirrors the last registerHomeKeyEventInterceptIfNeed call.
     */
    private var isHomeKeyEventIntercept = false
    /**
     * While this is not -1, continueNextRemoteAnimDirectly refuses to start another multi open; in
     * this class it changes only through setMultiOpenTransitionId and when a multi open starts.
     */
    private val multiOpenTransitionId = AtomicInteger(-1)

    /**
     * Returns true only when panoramic mode is supported, the top window is zoomed, and the
     * launcher is in or heading to OVERVIEW; the launch itself is posted, so it runs after this
     * returns.
     */
    private fun tryLaunchPanoramaTasksAnimated(launcher: Launcher?): Boolean {
        if (!PanoramaUtil.supportPanoramic()) {
            return false
        } else {
            val isPanorama = ZoomWindowChangeObserver.getTopWindowZoom()
            // With a null launcher the current-state check fails, but the target-state check can
            // still succeed.
            if (isPanorama
                && (launcher?.stateManager?.state == LauncherState.OVERVIEW ||
                OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW)) {
                Executors.MAIN_EXECUTOR.execute { launchPanoramaTasksAnimatedNow() }
                return true
            }
            return false
        }
    }

    override fun isHomeKeyEventIntercept() = isHomeKeyEventIntercept

    override fun setMultiOpenTransitionId(id: Int) {
        if (DEBUG) {
            LogUtils.i(TAG, "setMultiOpenTransitionId $id")
        }
        multiOpenTransitionId.set(id)
    }

    override fun getMultiOpenTransitionId(): Int {
        return multiOpenTransitionId.get()
    }

    /**
     * Setting -1 also ends the reverse: the running flag is cleared and the animation-leash map
     * emptied under its own lock.
     */
    override fun setReverseToOpenTransitionId(id: Int) {
        if (DEBUG) {
            LogUtils.i(TAG, "setReverseToOpenTransitionId $id")
        }
        reverseToOpenTransitionId.set(id)
        if (id == -1) {
            setReverseToOpenAnimRunning(false)
            synchronized(LeashManager.getAnimationLeashMap()) {
                LeashManager.getAnimationLeashMap().clear()
            }
        }
    }

    override fun getReverseToOpenTransitionId() = reverseToOpenTransitionId.get()

    override fun setReverseToOpenBreakParam(breakParam: RemoteAnimationTargetCompat.BreakParam?) {
        this.reverseToOpenBreakParam = breakParam
    }

    override fun getReverseToOpenBreakParam() = reverseToOpenBreakParam


    /**
     * Synchronizing on the AtomicBoolean makes these accesses serialise with the other blocks that
     * lock the same object.
     */
    override fun setReverseToOpenAnimRunning(isRunning: Boolean) {
        synchronized(isReverseToOpenAnimRunning) {
            isReverseToOpenAnimRunning.set(isRunning)
        }
    }

    override fun isReverseToOpenAnimRunning(): Boolean {
        synchronized(isReverseToOpenAnimRunning) {
            return isReverseToOpenAnimRunning.get()
        }
    }

    /**
     * Takes the pending finish runnable and either runs it now (returning null) or returns a
     * wrapper to run later; in both cases the running flag, the reverse id and the animation-leash
     * map are reset after the runnable runs.
     */
    override fun getOrExecReverseToOpenRemoteRunnable(
        runImmediately: Boolean
    ): Runnable? {
        LogUtils.d("RemoteToRecentsTransitionHelper",
            "getOrExec runnable, runImmediately: $runImmediately, " +
                    "there are ${reverseToOpenFinishRunnables.size} anims to be finished")
        // Fast exit when nothing is pending; an empty map yields null with no state change.
        if (reverseToOpenFinishRunnables.size == 0) return null
        return try {
            val runnables = ArrayMap<Int, Runnable>()
            // Copies and clears under the map's lock so a runnable is handed out at most once.
            synchronized(reverseToOpenFinishRunnables) {
                if (reverseToOpenFinishRunnables.isNotEmpty()) {
                    runnables.putAll(reverseToOpenFinishRunnables)
                    LogUtils.d(TAG,
                        "getOrExecReverseToOpenRemoteRunnable, runnable size: ${runnables.size}")
                }
                reverseToOpenFinishRunnables.clear()
            }
            if (runnables.isNotEmpty()) {
                // Only the first entry is used; any further entries were already removed by the
                // clear above and are not run.
                val next = runnables.entries.iterator().next()
                val id = next.key
                val runnable = next.value
                // A mismatched id is only logged; the runnable still runs and the id is still
                // reset to -1.
                if (id != reverseToOpenTransitionId.get()) {
                    LogUtils.w(TAG,
                        "getOrExecReverseToOpenRemoteRunnable, wrong ${reverseToOpenTransitionId.get()} but $id is finishing")
                }
                LogUtils.i(TAG,
                    "getOrExecReverseToOpenRemoteRunnable: run now: $runImmediately, $runnable for $id")
                // For example with runImmediately = true and one entry for id 7, the runnable
                // runs, the flag becomes false, the id becomes -1, and the method returns null.
                if (runImmediately) {
                    runnable?.run()
                    synchronized(isReverseToOpenAnimRunning) {
                        isReverseToOpenAnimRunning.set(false)
                    }
                    reverseToOpenTransitionId.set(-1)
                    synchronized(LeashManager.getAnimationLeashMap()) {
                        LeashManager.getAnimationLeashMap().clear()
                    }
                } else {
                    // The returned wrapper defers both the runnable and the state reset to whoever
                    // invokes it.
                    return Runnable {
                        runnable?.run()
                        synchronized(isReverseToOpenAnimRunning) {
                            isReverseToOpenAnimRunning.set(false)
                        }
                        reverseToOpenTransitionId.set(-1)
                        synchronized(LeashManager.getAnimationLeashMap()) {
                            LeashManager.getAnimationLeashMap().clear()
                        }
                    }
                }
            }
            return null
        } catch (e: Exception) {
            LogUtils.e(TAG,
                "getOrExecReverseToOpenRemoteRunnable e: ${e.message}")
            null
        }
    }


    /**
     * A null runnable is ignored; since DEBUG is constant true, the store inside this block always
     * executes.
     */
    override fun addReverseToOpenRunnable(runnable: Runnable?, id: Int) {
        if (DEBUG) {
            if (reverseToOpenFinishRunnables[id] != null) {
                LogUtils.i(TAG,
                    "addReverseToOpenRunnables replace $id runnable")
            }
            runnable?.let {
                reverseToOpenFinishRunnables[id] = it
            }
            LogUtils.i(TAG,
                "addReverseToOpenRunnables for $id, now the size: ${reverseToOpenFinishRunnables.size} after adding")
        }
    }

    /**
     * When canReverseToOpen is set, the current transition's surfaces are reparented back onto the
     * opening animation and reverseRunnable is called; otherwise the transition may start a merged
     * multi-open animation. Returning false tells the caller to finish the transition normally.
     */
    override fun continueNextRemoteAnimDirectly(
        token: IBinder,
        info: TransitionInfo,
        t: SurfaceControl.Transaction?,
        mergeT: SurfaceControl.Transaction?,
        canReverseToOpen: Boolean,
        reverseRunnable: Runnable?,
        multiOpenRunnable: Runnable?,
        finishRunnable: Runnable?,
    ): Boolean {
        LogUtils.i(TAG, "continueNextRemoteAnimDirectly called")
        if (canReverseToOpen) {
            LogUtils.i(TAG,
                "continueNextRemoteAnimDirectly, about to reverse, reverseRunnable: $reverseRunnable")
            try {
                // Without a finish runnable the reverse cannot be completed, so leash bookkeeping
                // is dropped and the caller finishes normally.
                if (finishRunnable == null) {
                    LogUtils.i(TAG, "finishRunnable is null, return")
                    synchronized(LeashManager.getAnimationLeashMap()) {
                        LeashManager.getAnimationLeashMap().clear()
                    }
                    return false
                }
                val transitionId = RemoteAnimationUtil.getRemoteTransitionId(info)
                // Both transactions are needed because t is merged into mergeT; if either is
                // missing the reverse is abandoned.
                if (mergeT == null || t == null) {
                    LogUtils.i(TAG,
                        "t or mergeT: $t, $mergeT is null, finish current anim and return")
                    synchronized(LeashManager.getAnimationLeashMap()) {
                        LeashManager.getAnimationLeashMap().clear()
                    }
                    return false
                }

                // Recorded before the surface work so getOrExecReverseToOpenRemoteRunnable can
                // compare it against the id of the stored finish runnable.
                reverseToOpenTransitionId.set(transitionId)
                // Flexible means panoramic support plus at least one change whose task is a
                // flexible app; such surfaces are explicitly shown below.
                val isFlexible =
                    if (PanoramaUtil.supportPanoramic()) info.changes.any { change ->
                        PanoramicReflectUtil.isFlexibleApp(change.taskInfo)
                    } else false
                // Root is chosen for the first change, so an empty change list throws here and is
                // handled by the catch block.
                val rootLeash = info.getRoot(
                    TransitionUtil.rootIndexFor(
                        info.changes[0], info)).leash
                LogUtils.d(TAG, "reverse, rootLeash: $rootLeash, reverseId: $transitionId")
                // All surface changes from t are applied together with the reparenting in mergeT.
                mergeT.merge(t)
                if (isFlexible) {
                    mergeT.show(rootLeash)
                }
                for (change in info.changes) {
                    LogUtils.d(TAG,
                        "reverse, change: ${change?.leash}, ${change?.taskInfo?.taskId}")
                }
                // Each valid key leash is placed under its value leash at full alpha, and the
                // value leash is moved under the transition root; pairs with an invalid side are
                // skipped.
                for ((key, value) in LeashManager.getTransitionLeashMap()) {
                    val lastAnimLeash: SurfaceControl? = null
                    LogUtils.d(TAG,
                        "reverse, reparent transition-leash key: $key#${key.isValid()}, " +
                                "value: $value#${value.isValid()}, lastAnimLeash: $lastAnimLeash#${lastAnimLeash?.isValid()}")
                    if (key.isValid() && value.isValid()) {
                        mergeT.reparent(key, value)
                        mergeT.setAlpha(key, 1.0f);
                        if (isFlexible) {
                            mergeT.show(key)
                        }
                        mergeT.reparent(value, rootLeash)
                    }
                }
                val localTransInfo = OplusAnimManager.getAnimController().localTransInfo
                // The animation-leash fixups below apply only when the local transition is a
                // client app animation.
                if (localTransInfo?.isClientAppAnim() == true) {
                    synchronized(LeashManager.getAnimationLeashMap()) {
                        LeashManager.getAnimationLeashMap().forEach {
                            LogUtils.d(TAG,
                                "reverse, reparent anim-leash animLeash: ${it.animationLeash}#${it.animationLeash.isValid()}, transitionleash: ${it.taskLeash}#${it.taskLeash}")
                            // Task leashes go back under their animation leashes, skipping pairs
                            // where either surface is no longer valid.
                            if (it.taskLeash.isValid() && it.animationLeash.isValid()) {
                                mergeT.reparent(it.taskLeash, it.animationLeash)
                            }
                        }
                        // Picks the last entry whose transition leash is still valid and differs
                        // from its animation leash.
                        val lastAnimLeash =
                            LeashManager.getAnimationLeashMap().findLast { item ->
                                item.transitionLeash.isValid() && item.transitionLeash != item.animationLeash
                            }?.transitionLeash
                        // Falls back to the first transition leash; if that map is empty, first()
                        // throws and the catch path runs.
                        val splashLeash = LeashManager.getTransitionLeashMap().values.find {
                            it == lastAnimLeash
                        } ?: LeashManager.getTransitionLeashMap().values.first()
                        val iconSurface = OplusAnimManager.getAnimController().localTransInfo
                            ?.clientReqInfo
                            ?.iconSurfaceInfo
                            ?.iconSurface
                        LogUtils.d(TAG,
                            "reverse to reparent iconSurface, value: $splashLeash#${splashLeash?.isValid()}, iconSurface: $iconSurface")
                        // The icon surface is only moved when both it and the chosen splash leash
                        // are still valid.
                        if (iconSurface?.isValid == true && splashLeash?.isValid() == true) {
                            mergeT.reparent(iconSurface, splashLeash)
                        }
                        LeashManager.getAnimationLeashMap().clear()
                    }
                    // After the leashes are rebuilt, the running close record gets its own reverse
                    // callback if it is a client animation record.
                    val runningRecord = IntegrationRemoteAnimManager.INSTANCE.get().runningCloseAnimRecord
                    (runningRecord as? ClientAnimationRecord)?.remoteReverseRunnable?.run()
                }
                // The transition-leash pairs have been consumed, so the map is reset before
                // handing control to reverseRunnable.
                LeashManager.resetTransitionLeashMap()
                LogUtils.i(TAG, "reverseToOpen call finish: $reverseRunnable")
                reverseRunnable?.run()
                return true
            } catch (e: Exception) {
                LogUtils.e(TAG,
                    "continueNextRemoteAnimDirectly, error msg: ${e.message}")
                finishRunnable?.let {
                    reverseToOpenTransitionId.set(-1)
                    finishRunnable.run()
                }
                return true
            }
        }
        // The non-reverse path starts by dropping any leftover animation leashes.
        synchronized(LeashManager.getAnimationLeashMap()) {
            LeashManager.getAnimationLeashMap().clear()
        }

        if (finishRunnable == null) {
            LogUtils.i(TAG, "finishRunnable is null, return")
            return false
        }

        // This id becomes the multi-open id if a merged animation starts.
        val id = RemoteAnimationUtil.getRemoteTransitionId(info)

        // Try to remote multi open
        val mergedTransition = RemoteAnimationUtil.getMergedTransition(info)
        LogUtils.i(TAG,
            "continueNextRemoteAnimDirectly, try to remote multi open: $id, current: ${multiOpenTransitionId.get()}" +
                    ", mergedTransition: $mergedTransition")

        // Activity type 1 whose base activity is the hidden-app entry component rules out multi
        // open.
        val launchFromHiddenEntry = info.changes.any { change ->
            change.taskInfo?.activityType == 1
                    && change.taskInfo?.baseActivity?.className == DeepProtectedAppsManager.appHiddenEntryComponent.className
        }

        // Multi open needs a merged transition, no multi open already active and no hidden-entry
        // launch; otherwise the caller finishes normally.
        if (mergedTransition == null
            || multiOpenTransitionId.get() != -1
            || launchFromHiddenEntry
        ) {
            LogUtils.w(TAG, "unexpected null mergedTransition, just finish current transition as normal")
            return false
        }
        // The caller's multi-open hook runs before the id is recorded and the merged animation
        // starts.
        multiOpenRunnable?.run()
        LogUtils.i(TAG, "continueNextRemoteAnimDirectly, now remote multi open $id")
        multiOpenTransitionId.set(id)
        val rootLeash = info.getRoot(
            TransitionUtil.rootIndexFor(
                info.changes[0], info)).leash
        // The root leash of the first change is made visible in t before the merged transition
        // receives it.
        t?.show(rootLeash)
        mergedTransition.startAnimation(token, info, t, null)
        return true
    }

    /**
     * Registers the shared callback when needed and unregisters by passing null otherwise, keeping
     * isHomeKeyEventIntercept in step with the registration.
     */
    override fun registerHomeKeyEventInterceptIfNeed(need: Boolean) {
        if (need) {
            this.isHomeKeyEventIntercept = true
            OplusAnimManager.getInterceptKeyHelper().setInterceptHomeEvent(true, homeToRecentsCallback)
        } else {
            this.isHomeKeyEventIntercept = false
            OplusAnimManager.getInterceptKeyHelper().setInterceptHomeEvent(false, null)
        }
    }
}
