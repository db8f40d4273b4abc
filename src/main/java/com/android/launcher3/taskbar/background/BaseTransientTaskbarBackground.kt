/*
 * Keeps a transient taskbar's background view sized and placed to match the taskbar icon layout
 * bounds, and hands drawing details to the wrapped ITransientTaskbarBackground.
 * updateBackgroundView is the central path. It stores the profile and context and computes a
 * target rect. It then either snaps bgBounds to that rect or passes it to BgSpringAnimation, whose
 * per-frame callbacks call layoutBackground. Attaching to a controller registers a global layout
 * listener that re-runs the update when the icon bounds change, and a finished stash does the
 * same; both reuse the last stored arguments, so they do nothing until updateBackgroundView has
 * run once. Alpha is combined through a lazily built multi-slot OplusMultiValueAlpha that forwards
 * to the shadow layer and the wrapped background.
 */
package com.android.launcher3.taskbar.background

import android.graphics.Color
import android.graphics.Rect
import android.util.FloatProperty
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.android.common.util.ThemeUtils
import com.android.launcher.layoutparam.TaskBarParam
import com.android.launcher3.Launcher
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarLauncherGluer
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.TaskbarView
import com.android.launcher3.taskbar.TransientTaskbarBackgroundController
import com.android.launcher3.util.OplusMultiValueAlpha
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.FloatValueHolder
import com.android.quickstep.util.animation.SpringAnimation
import com.oplus.basecommon.log.LogUtils

class BaseTransientTaskbarBackground(val bg: ITransientTaskbarBackground) {
    /**
     * Copy of the icon layout bounds from the latest updateBackgroundView call; in this class it
     * is only written and logged.
     */
    private val preTaskbarIconLayoutBounds = Rect()
    private var transientTaskbarBackgroundController: TransientTaskbarBackgroundController? = null
    /**
     * Together with tac, the last arguments passed to updateBackgroundView; both must be non-null
     * before the layout listener or the stash-end path can refresh the background.
     */
    private var taskbarDp: TaskBarParam? = null
    private var backgroundMultiAlpha: OplusMultiValueAlpha? = null
    private val onTaskbarViewLayoutListener = OnTaskbarViewLayoutListener()
    private var tac: TaskbarActivityContext? = null
    /**
     * Current background rect. BgSpringAnimation mutates this same instance frame by frame, and
     * updateBackgroundView returns it, so callers hold a live view of the animated bounds.
     */
    val bgBounds = Rect()
    /**
     * Target rect of the current update; it is emptied together with bgBounds when the background
     * must be cleared.
     */
    private val tempBgBounds = Rect()
    private val bgSpringAnimation = BgSpringAnimation(this.bgBounds)
    /**
     * Light stroke color by default; updateBackgroundDrawingParams switches it to the dark variant
     * in dark mode on every update.
     */
    var strokeColor: Int = BG_STROKE_COLOR

    init {
        resetToInitState()
    }


    /**
     * Applies bounds to the background view: the size comes from the rect, the horizontal margins
     * from its left and right edges, and the bottom margin from the taskbar profile, or 0 before
     * any profile is stored. The wrapped background is told whether this is a final or an
     * in-between frame, then the shadow is redrawn and a layout pass is requested.
     */
    private fun layoutBackground(bounds: Rect, finished: Boolean) {
        val backgroundView = bg.backgroundView
        val height = bounds.height()
        val width = bounds.width()
        // Size params are written only when the view's current size differs, so spring frames that
        // change only position leave them alone.
        if (backgroundView.height != height || backgroundView.width != width) {
            backgroundView.layoutParams.height = height
            backgroundView.layoutParams.width = width
        }
        (backgroundView.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
            it.leftMargin = bounds.left
            it.rightMargin = bounds.right
            it.bottomMargin = taskbarDp?.taskbarBottomMargin ?:0
        }

        bg.onLayoutBackground(bounds, finished)
        bg.shadowLayer?.invalidate()
        backgroundView.requestLayout()
    }

    /**
     * Alpha sink for the multi-value alpha: the shadow layer follows the same combined alpha as
     * the wrapped background.
     */
    private fun onSetBackgroundAlpha(v: View, alpha: Float) {
        bg.shadowLayer?.alpha = alpha
        bg.onSetBackgroundAlpha(v, alpha)
    }

    private fun updateBackgroundDrawingParams(tac: TaskbarActivityContext) {
        strokeColor = if (ThemeUtils.isDarkMode(tac)) BG_STROKE_COLOR_DARK else BG_STROKE_COLOR
    }

    /**
     * Re-runs updateBackgroundView with the stored profile and context; this is a no-op until the
     * first direct call has stored them.
     */
    private fun updateBackgroundViewInner() {
        if (this.tac != null && this.taskbarDp != null) {
            updateBackgroundView(this.taskbarDp!!, this.tac!!)
        }
    }

    /**
     * Drives each spring that allows it straight to its final position instead of letting it
     * settle.
     */
    fun finishBgAnimation() {
        bgSpringAnimation.finish()
    }

    /**
     * Built on first use and reused afterwards. Each of the BACKGROUND_ALPHA_INDEX_SIZE slots
     * holds its own value; the combined value reaches setValue, which caches it for get and
     * forwards it to onSetBackgroundAlpha.
     */
    fun getBackgroundAlpha(): OplusMultiValueAlpha {
        if (backgroundMultiAlpha == null) {
            backgroundMultiAlpha = OplusMultiValueAlpha(
                bg.backgroundView, object : FloatProperty<View>("TbBlurBgAlpha") {
                    // Fully opaque until the first combined value arrives.
                    var currentBackgroundAlpha = 1f

                    override fun get(v: View): Float {
                        return currentBackgroundAlpha
                    }

                    override fun setValue(v: View, alpha: Float) {
                        currentBackgroundAlpha = alpha
                        this@BaseTransientTaskbarBackground.onSetBackgroundAlpha(v, alpha)
                    }
                },
                BACKGROUND_ALPHA_INDEX_SIZE,
                4
            )
        }
        return backgroundMultiAlpha!!
    }

    /**
     * Hides the shadow and, if the controller has a taskbar view, starts listening for its global
     * layouts so that icon-bound changes re-run the update.
     */
    fun onAttachToController(controller: TransientTaskbarBackgroundController) {
        transientTaskbarBackgroundController = controller
        bg.shadowLayer?.alpha = 0f
        controller.controllers?.taskbarViewController?.taskbarView?.let {
            onTaskbarViewLayoutListener.taskbarView = it
            it.viewTreeObserver.addOnGlobalLayoutListener(onTaskbarViewLayoutListener)
        }
    }

    /**
     * Reverses onAttachToController. The listener's view is cleared first, so a layout callback
     * that still arrives does nothing; then the listener is removed from the view tree.
     */
    fun onDetachFromController(controller: TransientTaskbarBackgroundController) {
        transientTaskbarBackgroundController = null
        onTaskbarViewLayoutListener.taskbarView = null
        bg.shadowLayer?.alpha = 0f
        controller.controllers?.taskbarViewController?.taskbarView?.let {
            it.viewTreeObserver?.removeOnGlobalLayoutListener(onTaskbarViewLayoutListener)
        }
    }

    /**
     * Only a finished stash refreshes the background, using the stored arguments; the end of an
     * unstash is just logged.
     */
    fun onTaskbarStashAnimEnd(stashed: Boolean) {
        LogUtils.i(TAG, "onTaskbarStashAnimEnd. stashed:$stashed")
        if (stashed) {
            tryRenewBackgroundViewFallbackState()
        }
    }

    /**
     * Also runs from init, so the shadow starts hidden.
     */
    fun resetToInitState() {
        bg.shadowLayer?.alpha = 0f
    }

    fun setBackgroundTranslationY(v: Float) {
        bg.shadowLayer?.translationY = v
    }

    fun tryRenewBackgroundViewFallbackState() {
        updateBackgroundViewInner()
    }

    /**
     * Stores its arguments for later refreshes, takes the taskbar view's bgLayoutBounds as the
     * target, and returns bgBounds. That is the same instance the springs mutate, so while
     * animating it still holds the old left, right and bottom edges with top already moved.
     */
    fun updateBackgroundView(taskbarDp: TaskBarParam, tac: TaskbarActivityContext): Rect {
        this.taskbarDp = taskbarDp
        this.tac = tac
        val bgView = bg.backgroundView
        val iconLayoutBounds = tac.taskbarView.bgLayoutBounds
        tempBgBounds.set(iconLayoutBounds)
        preTaskbarIconLayoutBounds.set(iconLayoutBounds)
        updateBackgroundDrawingParams(tac)

        // The three gates are: the taskbar is present in the device profile, either the target or
        // the current rect is a visible rect, and the view controller reports its icon layout
        // initialized. Failing any gate clears both rects.
        val isPinned = tac.deviceProfile.config().isTaskbarPresent
        val tbVisible = TaskbarUtils.isValidatedVisibleRect(tempBgBounds)
        val bbVisible = TaskbarUtils.isValidatedVisibleRect(bgBounds)
        val taskbarViewIconLayoutValidated = tac.taskbarViewController?.layoutHasBeenInit == true

        val clearBgBounds = !(isPinned && (tbVisible || bbVisible) && taskbarViewIconLayoutValidated)
        if (clearBgBounds) {
            bgBounds.setEmpty()
            tempBgBounds.setEmpty()
        }
        // Only asked when the created activity is the com.android.launcher Launcher subtype.
        val pendingUpdate = (Launcher.ACTIVITY_TRACKER.createdActivity as? com.android.launcher.Launcher)?.let {
            TaskbarLauncherGluer.shouldPendingUpdate(it)
        }
        // True when a visible target arrives while there is no current background, for example
        // after the clear above. Example: bgBounds is empty, the target (100, 0, 900, 80) is
        // visible and every gate passes, so cfis is true. With a created launcher the rect then
        // snaps straight to the target, and the layout-initializer alpha slot drops to 0.
        val cfis = tbVisible && bgBounds.isEmpty
        // Without a created launcher activity this stays null and the bounds are animated.
        val skipAnimation = pendingUpdate?.let { clearBgBounds || it || cfis }

        // Snap copies the target and lays out once as finished, bypassing the springs; otherwise
        // the springs carry the edges toward the target.
        if (skipAnimation == true) {
            bgBounds.set(tempBgBounds)
            layoutBackground(bgBounds, true)
        } else {
            bgSpringAnimation.animateToRect(tempBgBounds)
        }

        if (cfis) {
            // First appearance hides the background through its own alpha slot; nothing in this
            // class raises that slot again.
            getBackgroundAlpha().get(BACKGROUND_ALPHA_INDEX_LAYOUT_INITIALIZER)?.setValue(0F)
        }



        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "updateBackgroundView. bgBounds:$bgBounds, targetBounds:$tempBgBounds, " +
                        "preTaskbarIconLayoutBounds=$preTaskbarIconLayoutBounds, " +
                        "iconLayoutBounds:${tac.taskbarView.bgLayoutBounds}, marginBottom:${taskbarDp.taskbarBottomMargin}, " +
                        "skipAnimation:$skipAnimation, " +
                        "taskbarViewIconLayoutValidated:$taskbarViewIconLayoutValidated, " +
                        "tbv:$tbVisible, " +
                        "bbv:$bbVisible, " +
                        "cfis:$cfis, " +
                        "parentView:${bgView.parent}"
            )
        }

        bgView.requestLayout()
        bg.shadowLayer?.invalidate()

        return bgBounds
    }

    /**
     * Animates the left, right and bottom edges of bgBounds with separate springs, while top jumps
     * straight to the target. Each holder reads and writes one edge and truncates the float to
     * whole pixels.
     */
    inner class BgSpringAnimation(val currentBounds: Rect) :
        DynamicAnimation.OnAnimationUpdateListener,
        DynamicAnimation.OnAnimationEndListener {

        private val leftHolder = object : FloatValueHolder() {
            override fun getValue() = currentBounds.left.toFloat()

            override fun setValue(value: Float) {
                currentBounds.left = value.toInt()
            }
        }
        private val rightHolder = object : FloatValueHolder() {
            override fun getValue() = currentBounds.right.toFloat()

            override fun setValue(value: Float) {
                currentBounds.right = value.toInt()
            }
        }
        private val bottomHolder = object : FloatValueHolder() {
            override fun getValue() = currentBounds.bottom.toFloat()

            override fun setValue(value: Float) {
                currentBounds.bottom = value.toInt()
            }
        }

        /**
         * A damping ratio of 1 is critical damping, so edges settle without overshoot. The left
         * spring has no end listener, and the final layout comes from the right and bottom
         * springs; it can therefore run twice per animation, and canceled ends also lay out as
         * finished.
         */
        private val leftSpring: SpringAnimation = SpringAnimation(leftHolder, 0F)
            .apply {
                spring.apply {
                    setDampingRatio(1.0F)
                    setStiffness(SPRING_STIFFNESS)
                }
                addUpdateListener(this@BgSpringAnimation)
            }
        private val rightSpring: SpringAnimation = SpringAnimation(rightHolder, 0F)
            .apply {
                spring.apply {
                    setDampingRatio(1.0F)
                    setStiffness(SPRING_STIFFNESS)
                }
                addUpdateListener(this@BgSpringAnimation)
                addEndListener(this@BgSpringAnimation)
            }
        private val bottomSpring: SpringAnimation = SpringAnimation(bottomHolder, 0F)
            .apply {
                spring.apply {
                    setDampingRatio(1.0F)
                    setStiffness(SPRING_STIFFNESS)
                }

                addUpdateListener(this@BgSpringAnimation)
                addEndListener(this@BgSpringAnimation)
            }

        /**
         * A frame from any spring lays out the whole rect as unfinished.
         */
        override fun onAnimationUpdate(
            animation: DynamicAnimation<*>,
            value: Float,
            velocity: Float
        ) {
            layoutBackground(currentBounds, false)
        }

        override fun onAnimationEnd(
            animation: DynamicAnimation<*>,
            canceled: Boolean,
            value: Float,
            velocity: Float
        ) {
            layoutBackground(currentBounds, true)
        }

        /**
         * Top is set immediately, while left, right and bottom are handed to their springs as new
         * final positions.
         */
        fun animateToRect(target: Rect) {
            currentBounds.set(
                currentBounds.left,
                target.top,
                currentBounds.right,
                currentBounds.bottom
            )
            leftSpring.animateToFinalPosition(target.left.toFloat())
            rightSpring.animateToFinalPosition(target.right.toFloat())
            bottomSpring.animateToFinalPosition(target.bottom.toFloat())
        }

        fun finish() {
            if (leftSpring.canSkipToEnd()) {
                leftSpring.skipToEnd()
            }
            if (rightSpring.canSkipToEnd()) {
                rightSpring.skipToEnd()
            }
            if (bottomSpring.canSkipToEnd()) {
                bottomSpring.skipToEnd()
            }
        }
    }

    /**
     * Caches the last seen icon bounds, starting empty, and re-runs the update only when the
     * taskbar view's bounds differ from them, so layout passes with unchanged icons do nothing.
     * Bounds that stay empty never trigger it.
     */
    inner class OnTaskbarViewLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        var taskbarView: TaskbarView? = null
        val iconLayoutRect = Rect()
        override fun onGlobalLayout() {
            val curIconBounds = taskbarView?.bgLayoutBounds
            if (curIconBounds != null && !iconLayoutRect.equals(curIconBounds)) {
                LogUtils.i(
                    TAG,
                    "#OnTaskbarViewLayoutListener, icon layout change. pre:$iconLayoutRect, cur:$curIconBounds"
                )
                iconLayoutRect.set(curIconBounds)
                updateBackgroundViewInner()
            }
        }
    }

    companion object {
        private const val TAG = "BaseTransientTaskbarBackground"
        private const val SPRING_STIFFNESS = 500.0F

        /**
         * Slots of the background multi-value alpha; SIZE is the slot count passed to
         * OplusMultiValueAlpha.
         */
        const val BACKGROUND_ALPHA_INDEX_ALIGNMENT_ANIM = 0
        const val BACKGROUND_ALPHA_INDEX_KEYGUARD = 1
        const val BACKGROUND_ALPHA_INDEX_LAYOUT_INITIALIZER = 2
        const val BACKGROUND_ALPHA_INDEX_SIZE = 3

        val BG_STROKE_COLOR = Color.parseColor("#15000000")
        val BG_STROKE_COLOR_DARK = Color.parseColor("#33FFFFFF")
        const val BG_ROUND_STROKE_CORNER_RADIUS = 60.0F
        const val BG_STROKE_WIDTH = 1.0F
    }
}
