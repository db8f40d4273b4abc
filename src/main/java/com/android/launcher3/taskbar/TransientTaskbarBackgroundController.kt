/*
 * Builds a transient taskbar background inside the taskbar drag layer and fades the taskbar icons
 * and that background in once both are laid out. init inflates either a blur or a normal
 * background into a container and links it with a shadow view. It then registers for
 * device-profile changes, stash-animation ends and layout changes of the background. Profile,
 * configuration, translation and stash state are passed on to the background. onLayoutChange
 * reveals both views once the background bounds are valid and the taskbar view layout is
 * initialised, or posts a timeout when only one holds; init must run first, since the other
 * methods read the state it sets.
 */
package com.android.launcher3.taskbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogHelper
import com.android.launcher.AnimationLogger
import com.android.launcher.layoutparam.TaskBarParam
import com.android.launcher3.DeviceProfile
import com.android.launcher3.R
import com.android.launcher3.taskbar.background.ITransientTaskbarBackground
import com.android.launcher3.taskbar.background.TransientTaskbarBackgroundShadow
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import java.io.PrintWriter
import java.util.function.Consumer

class TransientTaskbarBackgroundController : TaskbarControllers.LoggableTaskbarController,
    DeviceProfile.OnDeviceProfileChangeListener,
    View.OnLayoutChangeListener {
    companion object {
        const val TAG = "TransientTaskbarBackgroundController"

        /**
         * Duration of each reveal fade, both for the taskbar icons and for the background.
         */
        private const val LAYOUT_INIT_ALPHA_DURATION = 100L // ms
        /**
         * Delay after which the reveal is forced when a layout pass meets only one of its two
         * conditions.
         */
        private const val LAYOUT_INIT_TIMEOUT_DURATION = 400L // ms
    }

    var backgroundView: ITransientTaskbarBackground? = null

    private var taskbarActivityContext: TaskbarActivityContext? = null

    var controllers: TaskbarControllers? = null
    private var translationYForTaskbarView = 0f

    private val onStashAnimEndListener = OnStashAnimEndListener()
    private var mCurrentTaskbarLayoutChangeParam: TaskbarLayoutChangeParam? = null
    /**
     * Posted by onLayoutChange and removed at the end of every reveal, so a reveal that happens
     * before the delay stops it from firing.
     */
    private val layoutInitTimeoutRunnable = Runnable {
        LogUtils.w(TAG, "Layout init timeout!")
        startRevelTaskbarViewAndBackground()
    }

    // region New Transient Taskbar
    private fun destroyTransientTaskbarBackgroundView(backgroundView: View?) {
        // Only a view whose parent is a ViewGroup is detached; a view without a parent is left as
        // it is.
        backgroundView?.let {
            (backgroundView.parent as? ViewGroup)?.removeView(backgroundView)
        }
    }

    /**
     * Returns null when the taskbar is not transient, when the container or shadow view is
     * missing, or when the inflated root does not implement ITransientTaskbarBackground; otherwise
     * the background and the shadow hold references to each other.
     */
    private fun initTransientTaskbarBackgroundView(dragLayer: TaskbarDragLayer): ITransientTaskbarBackground? {
        val container = dragLayer.findViewById<ViewGroup>(R.id.transient_taskbar_background_view_container)
        val shadow = dragLayer.findViewById<TransientTaskbarBackgroundShadow>(R.id.transient_taskbar_background_shadow)

        val layoutId = if (DisplayController.isTransientTaskbar(dragLayer.context) &&
            container != null &&
            shadow != null
        ) {
            // The feature flag decides between the blur layout and the normal layout.
            if (AppFeatureUtils.isTransientTaskbarBackgroundBlur())
                R.layout.transient_taskbar_blur_background
            else
                R.layout.transient_taskbar_normal_background
        } else {
            LogUtils.e(TAG, "Failed to init TaskbarBackgroundView.")
            return null
        }

        // The container is cleared first, so calling this again still leaves a single background
        // in it.
        container.removeAllViews()
        val background = LayoutInflater
            .from(dragLayer.context)
            .inflate(layoutId, container, false)?.also {
                // This return leaves the whole function, so the container stays empty when the
                // inflated view has the wrong type.
                if (it !is ITransientTaskbarBackground) {
                    return null
                }
                container.addView(it)
                shadow.transientBackground = it
                it.shadowLayer = shadow
            }

        return background as? ITransientTaskbarBackground
    }

    /**
     * 显现任务栏和背景
     */
    private fun startRevelTaskbarViewAndBackground() {
        // 通过透明度变化来显现任务栏和背景，已可见或正在显现时跳过
        var delayAnim: String? = null
        // Index 9: taskbar view init alpha
        val taskbarViewInitAlphaProperty =
            taskbarActivityContext?.taskbarViewController?.taskbarIconAlpha?.getProperty(9)
        // Index 2: background init alpha
        val bgInitAlphaProperty = backgroundView?.backgroundAlpha?.get(2)

        // Each fade starts only when the alpha is not already 1 and is not already animating to 1,
        // so repeated layout passes or the timeout do not restart a running reveal.
        taskbarViewInitAlphaProperty
            ?.takeIf { it.value != 1f && !it.isAnimatingToValue(1f) }
            ?.let { alphaUpdater ->
                alphaUpdater.animateToValue(1f)?.also {
                    it.duration = LAYOUT_INIT_ALPHA_DURATION
                    it.doOnStart { _ ->
                        AnimationLogger.logValue("taskbarViewInitAlpha anim onStart. v:", alphaUpdater.value, TAG)
                    }
                    it.doOnEnd { _ ->
                        AnimationLogger.logValue("taskbarViewInitAlpha anim onEnd. v:", alphaUpdater.value, TAG)
                    }
                    it.start()
                    delayAnim = "TaskbarView"
                }
            }

        bgInitAlphaProperty
            ?.takeIf { it.value != 1f && !it.isAnimatingToValue(1f) }
            ?.let { alphaUpdater ->
                alphaUpdater.animateToValue(1f)?.also {
                    it.duration = LAYOUT_INIT_ALPHA_DURATION
                    it.doOnStart { _ ->
                        AnimationLogger.logValue("bgInitAlpha anim onStart. v:", alphaUpdater.value, TAG)
                    }
                    it.doOnEnd { _ ->
                        AnimationLogger.logValue("bgInitAlpha anim onEnd. v:", alphaUpdater.value, TAG)
                    }
                    it.start()
                    delayAnim = "$delayAnim|Background"
                }
            }
        // delayAnim stays null when neither fade started, and then nothing is logged.
        delayAnim?.let {
            LogUtils.i("TransientTaskbarBackgroundController", "startRevelTaskbarViewAndBackground:$it")
        }

        // Cancels a pending timeout so that it cannot trigger the reveal a second time.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(layoutInitTimeoutRunnable)
    }

    private fun updateBackgroundView(
        taskbarDp: TaskBarParam,
        tac: TaskbarActivityContext,
        taskbarViewController: OplusTaskbarViewController,
    ) {
        // The background sizes itself from the taskbar parameters of the current device profile
        // and the activity context.
        backgroundView?.updateBackgroundView(taskbarDp, tac)
    }

    private fun updateTranslationY() {
        // The translation is kept in a field so that the value set last is what the background
        // receives.
        backgroundView?.backgroundTranslationY = translationYForTaskbarView
    }

    override fun dumpLogs(prefix: String?, pw: PrintWriter?) {
        // Without a writer there is nothing to print to.
        pw ?: return
        DebugLogHelper.printPrefixed(prefix, "TransientTaskbarBackgroundController:", pw)
        pw.println("$prefix\tTest TransientTaskbarBackgroundController.")
    }

    /**
     * Builds the background before registering any listener, then applies the current device
     * profile at once; that work and the stash-listener setup are deferred through runAfterInit
     * until the controllers are ready.
     */
    fun init(
        controllers: TaskbarControllers,
        taskbarActivityContext: TaskbarActivityContext,
    ) {
        this.controllers = controllers
        this.taskbarActivityContext = taskbarActivityContext

        val dragLayer = taskbarActivityContext.dragLayer
        backgroundView = if (dragLayer != null) {
            initTransientTaskbarBackgroundView(dragLayer)
        } else {
            LogUtils.e("TransientTaskbarBackgroundController", "Init and TaskbarDragLayer is NULL!")
            null
        }
        backgroundView?.onAttachToController(this)

        taskbarActivityContext.addOnDeviceProfileChangeListener(this)
        // The listener fires only on later changes, so the current profile is applied by hand
        // here.
        onDeviceProfileChanged(taskbarActivityContext.deviceProfile)
        controllers.runAfterInit {
            controllers.taskbarStashController.addOnStashAnimEndListener(onStashAnimEndListener)
            // Falls back to 0 when there is no taskbar view controller yet.
            setTranslationYForTaskbarView(controllers.taskbarViewController?.taskbarViewTranslationY ?: 0f)
        }

        // The layout listener goes on the background's inner view, whose layout passes drive the
        // reveal in onLayoutChange.
        backgroundView?.backgroundView?.addOnLayoutChangeListener(this)
    }

    fun onConfigurationChanged(configChanges: Int) {
        backgroundView?.onConfigurationChanged(configChanges)
        // Any running background animation is finished right after the configuration is passed on.
        backgroundView?.base?.finishBgAnimation()
    }

    fun onDestroy() {
        backgroundView?.onDetachFromController(this)
        backgroundView?.let {
            destroyTransientTaskbarBackgroundView(backgroundView = it.backgroundView)
        }

        taskbarActivityContext?.removeOnDeviceProfileChangeListener(this)
        controllers?.taskbarStashController?.removeOnStashAnimEndListener(onStashAnimEndListener)
    }

    /**
     * A null profile is ignored; the update is skipped if the taskbar view controller or the
     * activity context is missing when the deferred block runs.
     */
    override fun onDeviceProfileChanged(dp: DeviceProfile?) {
        dp ?: return
        controllers?.runAfterInit {
            val taskbarViewController = controllers?.taskbarViewController ?: return@runAfterInit
            val tac = taskbarActivityContext ?: return@runAfterInit
            updateBackgroundView(dp.taskbar(), tac, taskbarViewController)
        }
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Set only when the taskbar view controller reports that its layout has been initialised.
        var taskbarViewInit = false
        taskbarActivityContext?.taskbarViewController?.let {
            if (it.layoutHasBeenInit) {
                taskbarViewInit = true
            }
        }
        val bgBounds = backgroundView?.backgroundBounds
        val validatedBgBounds = TaskbarUtils.isValidatedVisibleRect(bgBounds)

        val taskbarViewInitAlphaProperty =
            taskbarActivityContext?.taskbarViewController?.taskbarIconAlpha?.getProperty(9)
        val bgInitAlphaProperty =
            backgroundView?.backgroundAlpha?.get(2)

        // With info logging on, a snapshot is logged only when it differs from the previous one;
        // obtain alternates two instances, so the stored previous snapshot is never the one being
        // filled, and data-class equality compares the fields. Two passes with equal bounds, flags
        // and alphas log once.
        if (LogUtils.isLoggableInfo()) {
            val param = TaskbarLayoutChangeParam.obtain()
            param.let {
                it.left = left
                it.right = right
                it.taskbarViewInit = taskbarViewInit
                it.validatedBgBounds = validatedBgBounds
                it.taskbarViewInitAlpha = taskbarViewInitAlphaProperty?.value
                it.bgInitAlpha = bgInitAlphaProperty?.value
            }
            val unchanged = param == mCurrentTaskbarLayoutChangeParam
            mCurrentTaskbarLayoutChangeParam = param

            if (!unchanged) {
                LogUtils.i("TransientTaskbarBackgroundController", "Transient taskbar BG layout change :$param")
            }
        }
        // Both conditions true reveals at once; exactly one true posts the timeout, e.g. valid
        // bounds before the taskbar layout is ready reveals after 400 ms unless a later pass meets
        // both; neither true does nothing.
        if (validatedBgBounds && taskbarViewInit
        ) {
            startRevelTaskbarViewAndBackground()
        } else if (validatedBgBounds || taskbarViewInit
        ) {
            Executors.MAIN_EXECUTOR.handler.postDelayed(layoutInitTimeoutRunnable, LAYOUT_INIT_TIMEOUT_DURATION)
        }
    }

    fun setRecentsButtonDisabled(isDisabled: Boolean) {
        // Index 1: recents button disabled alpha
        backgroundView?.backgroundAlpha?.get(1)?.value =
            if (isDisabled) 0f else 1f
    }

    fun setTranslationYForTaskbarView(transY: Float) {
        translationYForTaskbarView = transY
        updateTranslationY()
    }

    /**
     * Forwards the stash state at the end of each stash animation to the background.
     */
    inner class OnStashAnimEndListener : Consumer<Boolean> {
        override fun accept(isStashed: Boolean) {
            backgroundView?.onTaskbarStashAnimEnd(isStashed)
        }
    }

    /**
     * Snapshot of one layout pass, used only to avoid logging identical passes twice.
     */
    data class TaskbarLayoutChangeParam(
        var left: Int = 0,
        var right: Int = 0,
        var taskbarViewInit: Boolean = false,
        var validatedBgBounds: Boolean = false,
        var taskbarViewInitAlpha: Float? = 0f,
        var bgInitAlpha: Float? = 0f,
    ) {
        override fun toString(): String {
            return "TaskbarInsetsParam(left=$left, right=$right, taskbarViewInit=$taskbarViewInit, " +
                "validatedBgBounds=$validatedBgBounds, taskbarViewInitAlpha=$taskbarViewInitAlpha, " +
                "bgInitAlpha=$bgInitAlpha)"
        }

        companion object {
            private var newTaskbarLayoutChangeParam: TaskbarLayoutChangeParam? = null
            private var oldTaskbarLayoutChangeParam: TaskbarLayoutChangeParam? = null
            /**
             * Flips on every obtain: the first call returns the instance held in
             * newTaskbarLayoutChangeParam, the second the one in oldTaskbarLayoutChangeParam, the
             * third the first instance again, so a caller may only keep the snapshot from the call
             * just before.
             */
            private var isDateChange = true

            // Alternates between two reused instances so the current one can be compared with the previous one
            fun obtain(): TaskbarLayoutChangeParam {
                if (isDateChange) {
                    isDateChange = false
                    if (newTaskbarLayoutChangeParam == null) {
                        newTaskbarLayoutChangeParam = TaskbarLayoutChangeParam()
                    }
                    return newTaskbarLayoutChangeParam!!
                }
                isDateChange = true
                if (oldTaskbarLayoutChangeParam == null) {
                    oldTaskbarLayoutChangeParam = TaskbarLayoutChangeParam()
                }
                return oldTaskbarLayoutChangeParam!!
            }
        }
    }
    // endregion
}
