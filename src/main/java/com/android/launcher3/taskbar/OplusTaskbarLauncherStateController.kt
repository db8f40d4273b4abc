/*
 * Drives the transient taskbar's icon alignment when the launcher moves between home and apps. It
 * registers listeners for alignment and stash state bits on the inherited multi-state callback.
 * Each listener runs only when its bit turns on and a transient taskbar is present. The inner
 * handler copies stash flags and alignment values into one shared IconAlignmentRuntimeState, then
 * asks TranslationYAlignmentPredicate whether the move should be vertical only. From that answer
 * and the end value it sets taskbar and hotseat alphas and starts, finishes or posts stash
 * animations. initStatesCallback must run before any handler reacts, because it registers the
 * listeners and stores the alpha property they change.
 */
package com.android.launcher3.taskbar

import android.os.Debug
import com.android.launcher.Launcher
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.taskbar.aligment.ITaskbarIconAlignmentRunner
import com.android.launcher3.util.MultiValueAlpha
import com.android.quickstep.MultiStateCallback
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import androidx.room.BooleanInfoLogAndAppender
import com.android.common.config.LogMessageBuilder

class OplusTaskbarLauncherStateController : TaskbarLauncherStateController() {

    /**
     * One handler per controller, kept for the controller's life, so its runtime state carries
     * over between callbacks; it reacts to nothing until initStatesCallback registers it.
     */
    val iconAlignmentStateCallbackHandler = IconAlignmentStateCallbackHandler()

    /**
     * Both getters look the runner up through mControllers on every read, so they return null
     * whenever the controllers or the taskbar view controller are absent.
     */
    val iconAlignmentRunner: TaskbarIconAlignmentRunner?
        get() = mControllers?.taskbarViewController?.iconAlignmentRunner

    val iconAlignmentRunnerInterface: ITaskbarIconAlignmentRunner?
        get() = mControllers?.taskbarViewController?.getIconAlignmentRunnerInterface()

    override fun init(controllers: TaskbarControllers?, launcher: BaseQuickstepLauncher?, isResumed: Boolean) {
        super.init(controllers, launcher, isResumed)
        LogUtils.i(TAG, "OplusTaskbarLauncherStateController onInit @:$this")
        // Deferred until every controller has finished init, then finishes any home icon
        // translation-Y animation still attached to the taskbar view controller.
        controllers?.runAfterInit { finishHomeIconTranslation(this) }
    }

    override fun initStatesCallback(iconAlphaForHome: MultiValueAlpha.AlphaProperty) {
        super.initStatesCallback(iconAlphaForHome)
        // The super call runs first; the handler then adds its listeners to the callback and keeps
        // this alpha property, which updateTaskbarHotseatVisibility later sets to 0 or 1.
        val callback = iconAlignmentStateCallback
        iconAlignmentStateCallbackHandler.registerCallbacks(callback, iconAlphaForHome)
    }

    override fun finishIconAlignmentAnimation() {
        super.finishIconAlignmentAnimation()
        val mControllers = mControllers
        // Only for a transient taskbar, and only when the handler has not already reset, so an
        // alignment that has already reset is not reset a second time.
        if (mControllers.taskbarActivityContext.isTransientTaskbar &&
            !iconAlignmentStateCallbackHandler.hasReset()) {
            iconAlignmentStateCallbackHandler.reset()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i(TAG, "OplusTaskbarLauncherStateController onDestroy @:$this")
        // Stops the home icon translation in place, then resets a transient taskbar whether or not
        // hasReset is already true, unlike finishIconAlignmentAnimation.
        val taskbarIconTranslationYForHome = mTaskBarViewController?.mTaskbarIconTranslationYForHome
        taskbarIconTranslationYForHome?.finishAnimation()
        val mControllers = mControllers
        if (mControllers?.taskbarActivityContext?.isTransientTaskbar == true) {
            iconAlignmentStateCallbackHandler.reset()
        }
    }


    override fun needOnlyTranslationYAlignment(
        isTransientTaskbar: Boolean,
        alignmentEndValue: Float?
    ): Boolean {
        // For a transient taskbar, a fresh predicate is built with this end value and tested
        // against mLauncher; any matching condition makes the alignment vertical only. Other
        // taskbars defer to the base rule.
        if (isTransientTaskbar) {
            val predicate = TranslationYAlignmentPredicate(this, alignmentEndValue, isTransientTaskbar)
            return predicate.test(mLauncher)
        }

        return super.needOnlyTranslationYAlignment(false, alignmentEndValue)
    }

    inner class IconAlignmentStateCallbackHandler {

        /**
         * Set to true by registerCallbacks and never cleared in this class.
         */
        var hasRegisterCallbacks = false

        val runtimeState = IconAlignmentRuntimeState()
        private var taskbarIconAlphaForHome: MultiValueAlpha.AlphaProperty? = null
        /**
         * Maps each state bit to its reaction. Both reset bits lead to reset(), so either one
         * restores visibility and stash.
         */
        private val handlerMap: Map<Int, () -> Unit> = mapOf(
            STATE_ICON_ALIGN_ANIMATION_START to { onIconAlignAnimationStart() },
            STATE_ICON_ALIGN_ANIMATION_END to { onIconAlignAnimationEnd() },
            STATE_STASH_ANIMATION_START to { onStashAnimationStart() },
            STATE_STASH_ANIMATION_CANCELED to { onStashAnimationCancel() },
            STATE_STASH_ANIMATION_SUCCESS to { onStashAnimationSuccess() },
            STATE_HANDLING_STASH_TRANSITION_MANUALLY to { onHandlingStashTransitionManually() },
            STATE_REST_ONLY_Y_TRANSITION_ALIGNMENT_STATES to { reset() },
            STATE_REST_ALIGNMENT_STATES to { reset() }
        )

        fun registerCallbacks(
            multiStateCallback: MultiStateCallback,
            iconAlphaForHome: MultiValueAlpha.AlphaProperty
        ) {
            // One listener per entry; invokeIfTransientTaskbarPresent drops calls where the bit
            // turned off and calls made without a transient taskbar.
            handlerMap.forEach { (state, handle) ->
                multiStateCallback.addChangeListener(state) { isOn -> invokeIfTransientTaskbarPresent(handle, isOn) }
            }
            this.taskbarIconAlphaForHome = iconAlphaForHome
            hasRegisterCallbacks = true
        }

        /**
         * Reads needOnlyYTrans from the last alignment start. If the move is vertical only, this
         * shows the taskbar icons and background and leaves the hotseat as it is (null arguments).
         */
        fun onHandlingStashTransitionManually() {
            collectRuntimeState("onHandlingStashTransitionManually", runtimeState, null)
            if (runtimeState.needOnlyYTrans == true) {
                updateTaskbarHotseatVisibility(true, true, null, null)
            }
        }

        /**
         * The three stash callbacks only refresh and log the snapshot; later decisions read the
         * stash bits through hasStates.
         */
        fun onStashAnimationStart() {
            collectRuntimeState("onStashAnimationStart", runtimeState, null)
        }

        fun onStashAnimationCancel() {
            collectRuntimeState("onStashAnimationCancel", runtimeState, null)
        }

        fun onStashAnimationSuccess() {
            collectRuntimeState("onStashAnimationSuccess", runtimeState, null)
        }

        /**
         * Copies stash flags, the alignment animation's value and end value, and the view
         * controller's alignment ratios into runtimeState when it is non-null. needOnlyYTrans and
         * stateHandlerActivated are left alone and only logged. Example: an idle animation at 0.4
         * with no end value records startVal 0.4 and endVal 0.4.
         */
        private fun collectRuntimeState(
            from: String,
            runtimeState: IconAlignmentRuntimeState?,
            extraMessage: String?
        ) {
            val stashController = mControllers.taskbarStashController
            val stashed = stashController.isStashed
            val inStashApp = stashController.isStashedInApp
            val inApp = stashController.isInApp
            var startVal: Float? = null
            var endVal: Float? = null
            var curAlignmentRatio: Float = Float.NaN
            var lastAlignmentRatio: Float = Float.NaN
            val taskbarLauncherStateController = mControllers.taskbarLauncherStateController
            val iconAlignment = taskbarLauncherStateController?.iconAlignment
            if (iconAlignment != null) {
                startVal = iconAlignment.value
                endVal = iconAlignment.endValue
                // An idle animation without an end value rests at its current value.
                if (iconAlignment.endValue == null && !iconAlignment.isStarted && !iconAlignment.isRunning) {
                    endVal = startVal
                }
            }
            val taskbarViewController = mControllers.taskbarViewController
            if (taskbarViewController != null) {
                // Without a view controller both ratios stay NaN. NaN compares false with every
                // number, so reset's ">= 1f" and "> 0f" tests fail for it.
                curAlignmentRatio = taskbarViewController.mCurrentAlignmentRatio
                lastAlignmentRatio = taskbarViewController.mLastAlignmentRatio
            }
            if (runtimeState != null) {
                runtimeState.stashed = stashed
                runtimeState.stashedInApp = inStashApp
                runtimeState.inApp = inApp
                runtimeState.startVal = startVal
                runtimeState.endValue = endVal
                runtimeState.lastAlignmentRatio = lastAlignmentRatio
                runtimeState.curAlignmentRatio = curAlignmentRatio
            }
            val needOnlyYTrans = runtimeState?.needOnlyYTrans
            LogUtils.i(
                TAG,
                "IconAlignmentStateCallbackHandler#$from. curAlignmentRatio:$curAlignmentRatio, " +
                        "lastAlignmentRatio:$lastAlignmentRatio, stashed:$stashed, stashedInApp:$inStashApp, inApp:$inApp, startVal:$startVal, endVal:$endVal, needOnlyY:$needOnlyYTrans, $extraMessage"
            )
        }
        fun onIconAlignAnimationStart() {
            // Marks the handler as active, so hasReset returns false until reset() runs.
            runtimeState.stateHandlerActivated = true
            var alphaEnable = taskbarIconAlphaForHome
            // Read before the recompute below, so the log shows the previous decision.
            val taskbarBgAlphaEnable = runtimeState.needOnlyYTrans
            collectRuntimeState("onIconAlignAnimationStart", runtimeState, "taskbarIconAlphaForHome:$alphaEnable, bgCrossAlphaEnable:true, needOnlyY:$taskbarBgAlphaEnable")
            val  taskbarLauncherStateController =  mControllers.taskbarLauncherStateController
            // Recomputed after collectRuntimeState because the predicate needs the fresh end
            // value; a vertical-only result is also published as STATE_CONFIRM_ONLY_Y_TRANSITION.
            runtimeState.needOnlyYTrans = taskbarLauncherStateController?.needOnlyTranslationYAlignment(true, runtimeState.endValue)
            if (runtimeState.needOnlyYTrans == true) {
                mIconAlignmentStateCallback.setState(STATE_CONFIRM_ONLY_Y_TRANSITION)
            }
            val taskbarViewController = mControllers.taskbarViewController
            val runner = taskbarViewController?.getTransientIconAlignmentRunner()
            val iconEnd = runtimeState.endValue
            when {
                // End value 0. topStoppedWithoutStash is true when a stash started but has not
                // succeeded and the home icons are still visible. Unless that holds or the move is
                // vertical only, the taskbar is updated with false, and any animation returned is
                // finished at once.
                iconEnd == 0f -> {
                    val topStoppedWithoutStash = (mIconAlignmentStateCallback.hasStates(STATE_STASH_ANIMATION_START)
                            && !mIconAlignmentStateCallback.hasStates(STATE_STASH_ANIMATION_SUCCESS)
                            && mIconAlphaForHome.value > 0)
                    if (!topStoppedWithoutStash && runtimeState.needOnlyYTrans != true) {
                        runner?.backgroundCrossActive = false
                        if ((runtimeState.inApp != true || runtimeState.curAlignmentRatio != null
                                || runtimeState.lastAlignmentRatio != null)) {
                            val taskbarAnim = mControllers.taskbarStashController.updateAndAnimateTransientTaskbar(
                                false,
                                true,
                                true,
                                0f
                            )
                            if (taskbarAnim != null) {
                                mControllers.taskbarStashController.finishCurrentStashAnimation()
                            }
                        }
                    }
                    // Vertical only: hide the taskbar icons and background, leave the hotseat
                    // alone, and stash at once. Otherwise hide the taskbar, show the hotseat, turn
                    // on the background cross-fade and post the stash to the main thread.
                    if (runtimeState.needOnlyYTrans == true) {
                        updateTaskbarHotseatVisibility(false, false, null, null)
                        runner?.backgroundCrossActive = false
                        val taskbarAnim = mControllers.taskbarStashController.updateAndAnimateTransientTaskbar(true, true, true, 0f)
                        if (taskbarAnim != null) {
                            mControllers.taskbarStashController.finishCurrentStashAnimation()
                        }
                    } else {
                        updateTaskbarHotseatVisibility(false, false, true, true)
                        runner?.backgroundCrossActive = true
                        postToStashTaskbar(0)
                    }
                }

                // End value 1. Vertical only: reset the runner unless already reset, show
                // everything, and post a stash if a stash animation started or the taskbar is not
                // stashed. Otherwise animate with false without finishing, turn on the cross-fade,
                // show the taskbar and hide the hotseat.
                iconEnd == 1f -> {
                    if (runtimeState.needOnlyYTrans == true) {
                        runner?.backgroundCrossActive = false
                        if (!hasReset()) {
                            iconAlignmentRunnerInterface?.onReset()
                        }
                        updateTaskbarHotseatVisibility(true, true, true, true)
                        if (runtimeState.needOnlyYTrans == true && (mIconAlignmentStateCallback.hasStates(
                                STATE_STASH_ANIMATION_START) || !mControllers.taskbarStashController.isStashed)) {
                            postToStashTaskbar(0)
                        }
                    } else {
                        mControllers.taskbarStashController.updateAndAnimateTransientTaskbar(false, true, true, 0f)
                        runner?.backgroundCrossActive = true
                        updateTaskbarHotseatVisibility(true, true, false, false)
                    }
                }
                else -> {
                    LogUtils.w(TAG, "onIconAlignAnimationStart and NULL endVal, no op.")
                }
            }
        }
        fun onIconAlignAnimationEnd() {
            // If mLauncher is not a Launcher, there is no transition manager; allWindAnimEnded is
            // then null and is logged as such.
            val taskbarAppTransitionManager = (mLauncher as? Launcher)?.getAppTransitionManager()
            val allWindAnimEnded = taskbarAppTransitionManager?.checkAllTransitionEnded {
                setAllWindowAnimEndState(this@OplusTaskbarLauncherStateController)
            }
            collectRuntimeState("onIconAlignAnimationEnd", runtimeState, "hasAllWindowAnimEnded:$allWindAnimEnded")
            // Cleared so the next alignment start computes the answer again.
            runtimeState.needOnlyYTrans = null
            // While a stash animation bit is set, reset is left to a later reset bit that arrives
            // through handlerMap.
            if (!mIconAlignmentStateCallback.hasStates(STATE_STASH_ANIMATION_START)) {
                reset()
            }
        }


        /**
         * Each argument sets one alpha: true sets 1, false sets 0, null leaves it as it is. A
         * value is written only when it differs. Example: (true, true, null, null) with icon alpha
         * 0.5 and background 1 writes only the icon alpha, sets hasChange, and asks for a synced
         * draw on the next frame.
         */
        fun updateTaskbarHotseatVisibility(showTaskbarIcon: Boolean?, showTaskbarBg: Boolean?, showHotseatIcon: Boolean?, showHotseatBg: Boolean?) {
            // With no launcher, nothing is changed; the request is only logged.
            if (mLauncher == null) {
                LogUtils.e(TAG, "Launcher is null!. showTaskbarIcon:$showTaskbarIcon ," +
                        "showTaskbarBg:$showTaskbarBg, showHotseat:$showHotseatIcon, showHotseatBg:$showHotseatBg" )
                return
            }
            val transientTaskbarBackgroundView = mControllers.transientTaskbarBackgroundController.backgroundView
            val taskbarIconAlpha = taskbarIconAlphaForHome?.value
            val mTaskBarViewControllerBackgroundAlpha = transientTaskbarBackgroundView?.backgroundAlpha?.get(0)?.value
            val mHotseatIconsAlphas = mLauncher.getHotseat()?.iconsAlphas?.get(1)
            val mHotseatBackgroundAlpha = mLauncher.getHotseat()?.backgroundAlpha?.get(1)
            val mHotseatIconsAlpha = mHotseatIconsAlphas?.value
            val mHotseatBackgroundAlphaValue = mHotseatBackgroundAlpha?.value
            var hasChange = false

            if (showTaskbarIcon == true && taskbarIconAlpha != 1f) {
                taskbarIconAlphaForHome?.setValue(1f)
                hasChange = true
            } else if (showTaskbarIcon == false && taskbarIconAlpha != 0f) {
                taskbarIconAlphaForHome?.setValue(0f)
                hasChange = true
            }

            if (showTaskbarBg == true && mTaskBarViewControllerBackgroundAlpha != 1f) {
                transientTaskbarBackgroundView?.backgroundAlpha?.get(0)?.setValue(1f)
                hasChange = true
            } else if (showTaskbarBg == false && mTaskBarViewControllerBackgroundAlpha != 0f) {
                transientTaskbarBackgroundView?.backgroundAlpha?.get(0)?.setValue(0f)
                hasChange = true
            }

            if (showHotseatIcon == true && mHotseatIconsAlpha != 1f) {
                mHotseatIconsAlphas?.setValue(1f)
                hasChange = true
            } else if (showHotseatIcon == false && mHotseatIconsAlpha != 0f) {
                mHotseatIconsAlphas?.setValue(0f)
                hasChange = true
            }

            if (showHotseatBg == true && mHotseatBackgroundAlphaValue != 1f) {
                mHotseatBackgroundAlpha?.setValue(1f)
                hasChange = true
            } else if (showHotseatBg == false && mHotseatBackgroundAlphaValue != 0f) {
                mHotseatBackgroundAlpha?.setValue(0f)
                hasChange = true
            }



            // The caller stack is built only when info logging is on.
            if (LogUtils.isLoggableInfo()) {
                val stack = Debug.getCallers(7)
                LogUtils.i(TAG, "IconAlignmentStateCallbackHandler#updateTaskbarVisibility." +
                        "showTaskbarIcon:$showTaskbarIcon ," +
                        "showTaskbarBg:$showTaskbarBg, showHotseatIcon:$showHotseatIcon, showHotseatBg:$showHotseatBg," +
                        " hasChange:$hasChange, caller:$stack")
            }
            if (hasChange) {
                val taskbarLauncherStateController = mControllers.taskbarLauncherStateController
                taskbarLauncherStateController?.requestSyncDrawNexFrame()
            }
        }
        /**
         * Runs after the current callback returns. from is 0 for alignment start and 1 for an
         * end-value change; updateStashAfterPost finishes the animation only for 0.
         */
        private fun postToStashTaskbar(from: Int) {
            Executors.MAIN_EXECUTOR.post { updateStashAfterPost(this@OplusTaskbarLauncherStateController, from) }

        }
        /**
         * Records state, marks the handler inactive, clears the callback bits and restores
         * visibility, then stashes and finishes at once unless the taskbar is in an app while
         * manual stash handling is set, both stash flags are false, or a stash is animating. It
         * then updates insets and resets the runner.
         */
        fun reset() {
            collectRuntimeState("reset", runtimeState, null)
            runtimeState.stateHandlerActivated = false
            // Keep only the manual stash handling flag.
            mIconAlignmentStateCallback.clearState(STATE_HANDLING_STASH_TRANSITION_MANUALLY.inv())
            when {
                // Outside an app with a last ratio of null or at least 1 (e.g. 1f), the taskbar is
                // hidden and the hotseat shown. Every other case shows all four.
                TaskbarStateUtils.isTransientTaskbarPresent() &&
                        (runtimeState.inApp == false &&
                                (runtimeState.lastAlignmentRatio  == null || runtimeState.lastAlignmentRatio!! >= 1f)) -> {
                    updateTaskbarHotseatVisibility(
                        showTaskbarIcon = false,
                        showTaskbarBg = false,
                        showHotseatIcon = true,
                        showHotseatBg = true
                    )
                }

                TaskbarStateUtils.isTransientTaskbarPresent() &&
                        (runtimeState.inApp == true &&
                                runtimeState.lastAlignmentRatio  != null) -> {
                    if (runtimeState.lastAlignmentRatio!! > 0f) {
                        updateTaskbarHotseatVisibility(
                            showTaskbarIcon = true,
                            showTaskbarBg = true,
                            showHotseatIcon = true,
                            showHotseatBg = true
                        )
                    } else {
                        updateTaskbarHotseatVisibility(
                            showTaskbarIcon = true,
                            showTaskbarBg = true,
                            showHotseatIcon = true,
                            showHotseatBg = true
                        )

                    }
                }

                TaskbarStateUtils.isTransientTaskbarPresent() -> {
                    updateTaskbarHotseatVisibility(
                        showTaskbarIcon = true,
                        showTaskbarBg = true,
                        showHotseatIcon = true,
                        showHotseatBg = true
                    )
                }

                else -> {
                    updateTaskbarHotseatVisibility(
                        showTaskbarIcon = true,
                        showTaskbarBg = true,
                        showHotseatIcon = true,
                        showHotseatBg = true
                    )
                }
            }
            val taskbarStashController = mControllers.taskbarStashController
            // clearState above kept this bit, so the check sees whether manual stash handling is
            // still set.
            val noUserHandling = getIconAlignmentStateCallback().hasStates(STATE_HANDLING_STASH_TRANSITION_MANUALLY)
            val anyWhatInUnstash = (runtimeState.stashed == false && runtimeState.stashedInApp == false)
            val stashing = taskbarStashController.isAnimating
            if ((noUserHandling || anyWhatInUnstash || stashing) && runtimeState.inApp == true) {
                BooleanInfoLogAndAppender.logInfo(
                    TAG,
                    LogMessageBuilder.build(
                        "Do not reset stash state instantly. userHandling:",
                        noUserHandling,
                        ", someWhatInUnstash:",
                        anyWhatInUnstash,
                        ", stashing:"
                    ),
                    stashing
                )
            } else {
                if (taskbarStashController.updateAndAnimateTransientTaskbar(true, true, true, 0f) != null) {
                    taskbarStashController.finishCurrentStashAnimation()
                }
            }
            mControllers?.taskbarInsetsController?.onTaskbarWindowHeightOrInsetsChanged()
            iconAlignmentRunnerInterface?.onReset()
        }

        /**
         * True when a reset bit is set or the callback holds no bits, and no alignment start has
         * run since the last reset. Example: right after onIconAlignAnimationStart,
         * stateHandlerActivated is true, so this returns false whatever the bits are.
         */
        fun hasReset(): Boolean {
            return (mIconAlignmentStateCallback.hasStates(STATE_REST_ALIGNMENT_STATES)
                    || mIconAlignmentStateCallback.hasStates(STATE_REST_ONLY_Y_TRANSITION_ALIGNMENT_STATES)
                    || mIconAlignmentStateCallback.state == 0)
                    && !runtimeState.stateHandlerActivated
        }

        fun onAlignmentRunnerEndValueChange(old: Float, newEndValue: Float) {
            // May first switch a vertical-only alignment to a full one. Then a vertical-only move
            // posts a stash with source 1, and a full move updates the taskbar with false for 1f
            // or true for 0f. Any other end value changes nothing.
            val changeType = updateAlignmentAnimationType(runtimeState, mControllers, newEndValue)
            collectRuntimeState("onAlignmentRunnerEndValueChange", runtimeState, "old:$old, new:$newEndValue, animationTypeChange:$changeType")
            if (runtimeState.needOnlyYTrans == true) {
                postToStashTaskbar(1)
            } else {
                val newCall = when (newEndValue) {
                    1f -> false
                    0f -> true
                    else -> null
                }
                if (newCall != null) {
                    mControllers.taskbarStashController
                        .updateAndAnimateTransientTaskbar(newCall, true, true, 0f)
                }
            }
        }

        /**
         * Switches only from vertical-only to full: the new end is 1 and the predicate now says
         * false. It turns on the cross-fade, shows the taskbar, hides the hotseat and returns
         * true. A full alignment is never switched to vertical only here.
         */
        private fun updateAlignmentAnimationType(
            runtimeState: IconAlignmentRuntimeState,
            controllers: TaskbarControllers,
            newVal: Float
        ): Boolean {
            val onlyYTrans = controllers.getTaskbarLauncherStateController()?.needOnlyTranslationYAlignment(true, newVal)
            var changed = false
            val toHome = newVal == 1f
            if (onlyYTrans == false && runtimeState.needOnlyYTrans == true && toHome) {
                val allAppsRunner = controllers.taskbarViewController?.getTransientIconAlignmentRunner()
                allAppsRunner?.backgroundCrossActive = true
                updateTaskbarHotseatVisibility(true, true, false, false)
                runtimeState.needOnlyYTrans = false
                changed = true
            }
            return changed
        }
    }

    /**
     * Shared by every handler method. A null field means the value has not been captured yet;
     * collectRuntimeState overwrites the first seven fields on each call.
     */
    inner class IconAlignmentRuntimeState() {
        var stashed: Boolean? = null
        var stashedInApp: Boolean? = null
        var inApp: Boolean? = null
        var startVal: Float? = null
        var endValue: Float? = null
        var lastAlignmentRatio: Float? = null
        var curAlignmentRatio:  Float? = null
        var needOnlyYTrans: Boolean? = null
        var stateHandlerActivated = false
    }

    companion object {

        private const val TAG = "OplusTaskbarLauncherStateController"
        private const val POST_TO_STASH_TASKBAR_SOURCE_ALIGNMENT_START = 0
        private const val POST_TO_STASH_TASKBAR_SOURCE_ENDVALUE_CHANGED = 1

        internal fun invokeIfTransientTaskbarPresent(
            runner: () -> Unit,
            checkResult: Boolean
        ) {
            // checkResult is the listener's isOn flag, so nothing runs when a bit turns off.
            if (checkResult && TaskbarStateUtils.isTransientTaskbarPresent()) {
                runner()
            }
         }

        private fun finishHomeIconTranslation(controller: OplusTaskbarLauncherStateController) {
            val taskbarIconTranslationYForHome = controller.mTaskBarViewController?.mTaskbarIconTranslationYForHome
            taskbarIconTranslationYForHome?.finishAnimation()
        }
        private fun setAllWindowAnimEndState(controller: OplusTaskbarLauncherStateController) {
            // Called back by checkAllTransitionEnded; sets the all-window-animations-ended bit on
            // the callback.
            controller.getIconAlignmentStateCallback().setState(TaskbarLauncherStateController.STATE_ALL_WINDOW_ANIM_TRANSITION_END)
        }
        private fun updateStashAfterPost(
            controller: OplusTaskbarLauncherStateController,
            from: Int
        ) {
            // Always starts a stash. Only an alignment-start post whose alignment has ended or
            // never started finishes a running stash animation at once; an end-value-change post
            // lets it animate.
            controller.mControllers.taskbarStashController.updateAndAnimateTransientTaskbar(true, true, true, 0f)
            val endedOrNoStart = controller.mIconAlignmentStateCallback.let { cb ->
                cb.hasStates(TaskbarLauncherStateController.STATE_ICON_ALIGN_ANIMATION_END) ||
                        !cb.hasStates(TaskbarLauncherStateController.STATE_ICON_ALIGN_ANIMATION_START)
            }
            if (from == POST_TO_STASH_TASKBAR_SOURCE_ALIGNMENT_START &&
                endedOrNoStart &&
                controller.mControllers.taskbarStashController.isAnimating) {
                controller.mControllers.taskbarStashController.finishCurrentStashAnimation()
            }
        }

    }
}
