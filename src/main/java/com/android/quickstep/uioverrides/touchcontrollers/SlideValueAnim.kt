/*
 * Wraps a pending animation set in a playback controller and guards its lifecycle, so one
 * animation can be scrubbed by a gesture fraction or run on its own with a velocity. The expected
 * order is init once, then animateValue while the player is idle, then start to run it
 * automatically, pause or end while it runs, and destroy once it has stopped. Each operation
 * checks isInitialized, isDestroyed and whether the player has started, and only logs when the
 * check fails. Player start, cancel and end events are passed on to the registered
 * SlideAnimLifecycleListener objects, and a cancel stops the end event that follows it from being
 * passed on.
 */
package com.android.quickstep.uioverrides.touchcontrollers

import logging.DebugLogger
import androidx.fragment.app.LineBuildersAndCentering
import androidx.room.BooleanInfoLogAndAppender
import com.android.common.config.LogMessageBuilder

abstract class SlideValueAnim(val tag: kotlin.String, view: com.android.quickstep.views.TaskView) {
    /**
     * Fixed at construction: true only when the view is an OplusTaskViewImpl whose parent is a
     * RecentsView and its mixedHandler reports it as the current top-row task view; otherwise
     * false.
     */
    val isTopRowTaskViewAsTarget: kotlin.Boolean

    /**
     * Set true by a successful start; cleared by controllerListener on cancel or on an end that
     * follows no cancel.
     */
    var isAutoRunning: kotlin.Boolean = false
        get() = field
        private set(value) {
            field = value
        }

    /**
     * Along with durationInStart and velocityInStart, this holds the arguments of the last
     * successful start, read by callers and toString.
     */
    var isGotoEndInStart: kotlin.Boolean = false
        get() = field
        private set(value) {
            field = value
        }

    var durationInStart: kotlin.Long = 0L
        get() = field
        private set(value) {
            field = value
        }

    /**
     * Set once by init; every other operation does nothing until it is true.
     */
    var isInitialized: kotlin.Boolean = false
        get() = field
        private set(value) {
            field = value
        }

    /**
     * Set by destroy and never cleared, so after destroy every guarded call fails and only logs.
     */
    var isDestroyed: kotlin.Boolean = false
        get() = field
        private set(value) {
            field = value
        }

    var targetDisplacement: kotlin.Float = 0.0f
        get
        set(value) {
            field = value
        }

    var initDisplacement: kotlin.Float = 0.0f
        get
        set(value) {
            field = value
        }

    /**
     * Starts at INVALID_VALUE (-1) to mean no update yet; this class never writes it or the mapped
     * and actual variants, so callers own their values.
     */
    var updatedDisplacement: kotlin.Float = com.android.quickstep.uioverrides.touchcontrollers.SlideValueAnim.Companion.INVALID_VALUE
        get
        set(value) {
            field = value
        }

    var mappedInitDisplacement: kotlin.Float = 0.0f
        get
        set(value) {
            field = value
        }

    var mappedTargetDisplacement: kotlin.Float = 0.0f
        get
        set(value) {
            field = value
        }

    var mappedUpdatedDisplacement: kotlin.Float = com.android.quickstep.uioverrides.touchcontrollers.SlideValueAnim.Companion.INVALID_VALUE
        get
        set(value) {
            field = value
        }

    var actualUpdatedDisplacement: kotlin.Float = com.android.quickstep.uioverrides.touchcontrollers.SlideValueAnim.Companion.INVALID_VALUE
        get
        set(value) {
            field = value
        }

    /**
     * Replacing this set makes the controller getter build a new controller on its next access;
     * the listener that init attached stays on the player of the earlier controller.
     */
    var animSet: com.android.launcher3.anim.PendingAnimation = com.android.launcher3.anim.PendingAnimation(0L)
        get() = field
        set(value) {
            field = value
        }

    /**
     * Returns the same live list as the property below, whose JVM getter is renamed so the two do
     * not share one JVM signature.
     */
    fun getAnimLifecycleListeners(): kotlin.collections.ArrayList<com.android.quickstep.uioverrides.touchcontrollers.SlideAnimLifecycleListener> = animLifecycleListeners

    @get:JvmName("animLifecycleListenersProp")
    val animLifecycleListeners: kotlin.collections.ArrayList<com.android.quickstep.uioverrides.touchcontrollers.SlideAnimLifecycleListener> = java.util.ArrayList<com.android.quickstep.uioverrides.touchcontrollers.SlideAnimLifecycleListener>()
        get() = field

    var velocityInStart: kotlin.Float = 0.0f
        get
        private set(value) {
            field = value
        }

    private val controllerListener: android.animation.AnimatorListenerAdapter = object : android.animation.AnimatorListenerAdapter() {
        // The platform Animator reports onAnimationEnd after onAnimationCancel as well, so this
        // flag makes a canceled run reach listeners only as onAutoAnimPause.
        private var isCanceled: kotlin.Boolean = false

        public override fun onAnimationCancel(animator: android.animation.Animator) {
            // The safe casts log "null" when the animator is not a ValueAnimator or its value is
            // not a Float.
            com.oplus.basecommon.log.LogUtils.i(this@SlideValueAnim.tag, "onAutoAnimPause-" + (animator as? android.animation.ValueAnimator)?.animatedValue as? kotlin.Float)
            this@SlideValueAnim.isAutoRunning = false
            this.isCanceled = true
            for (animLifecycleListener in this@SlideValueAnim.animLifecycleListeners) {
                animLifecycleListener.onAutoAnimPause(this@SlideValueAnim)
            }
        }

        public override fun onAnimationEnd(animator: android.animation.Animator) {
            if (this.isCanceled) {
                return
            }
            com.oplus.basecommon.log.LogUtils.i(this@SlideValueAnim.tag, "onAutoAnimEnd-" + (animator as? android.animation.ValueAnimator)?.animatedValue as? kotlin.Float)
            this@SlideValueAnim.isAutoRunning = false
            for (animLifecycleListener in this@SlideValueAnim.animLifecycleListeners) {
                animLifecycleListener.onAutoAnimEnd(this@SlideValueAnim)
            }
        }

        public override fun onAnimationStart(animator: android.animation.Animator) {
            com.oplus.basecommon.log.LogUtils.i(this@SlideValueAnim.tag, "onAutoAnimStart-" + (animator as? android.animation.ValueAnimator)?.animatedValue as? kotlin.Float)
            // Cleared on each start so that a run after a cancel reports its end normally.
            this.isCanceled = false
            for (animLifecycleListener in this@SlideValueAnim.animLifecycleListeners) {
                animLifecycleListener.onAutoAnimStart(this@SlideValueAnim)
            }
        }
    }

    init {
        var oplusTaskView = view as? com.android.quickstep.views.OplusTaskViewImpl
        var recentsView = view.parent as? com.android.quickstep.views.RecentsView<*, *>
        this@SlideValueAnim.isTopRowTaskViewAsTarget = if ((oplusTaskView != null) && (recentsView != null)) {
            oplusTaskView.mixedHandler.isTopRowTaskViewCurrent(oplusTaskView, recentsView)
        } else {
            com.oplus.basecommon.log.LogUtils.d(tag, "isTopRowTaskViewAsTarget: " + oplusTaskView + "-" + recentsView)
            false
        }
    }

    fun addSlideAnimLifecycleListener(listener: com.android.quickstep.uioverrides.touchcontrollers.SlideAnimLifecycleListener) {
        animLifecycleListeners.add(listener)
    }

    /**
     * Scrubs the animation to a fraction, for example 0.5 for half way, only while the player has
     * not started, so a gesture cannot move an automatic run.
     */
    fun animateValue(fraction: kotlin.Float) {
        var isStarted = controller.animationPlayer.isStarted()
        if (isInitialized && !isDestroyed && !isStarted) {
            controller.setPlayFraction(fraction)
        } else {
            DebugLogger.logWithFlag(tag, LogMessageBuilder.build("animateValue fail, ", isInitialized, "-", isDestroyed, "-"), isStarted)
        }
    }

    /**
     * Runs only when the player is idle; it removes the listener so later player events no longer
     * reach the lifecycle listeners.
     */
    fun destroy() {
        var isStarted = controller.animationPlayer.isStarted()
        if (isInitialized && !isStarted && !isDestroyed) {
            com.oplus.basecommon.log.LogUtils.i(tag, "destroy")
            controller.animationPlayer.removeListener(controllerListener)
            isDestroyed = true
        } else {
            BooleanInfoLogAndAppender.logInfo(tag, LogMessageBuilder.build("destroy fail, ", isInitialized, "-", isStarted, "-"), isDestroyed)
        }
    }

    /**
     * Jumps the running player to its end, which fires its end callback, then resets the
     * controller's property setters.
     */
    fun end() {
        var isStarted = controller.animationPlayer.isStarted()
        if (isInitialized && !isDestroyed && isStarted) {
            com.oplus.basecommon.log.LogUtils.i(tag, "end")
            controller.animationPlayer.end()
            controller.resetPropertySetters()
        } else {
            BooleanInfoLogAndAppender.logInfo(tag, LogMessageBuilder.build("end fail, ", isInitialized, "-", isDestroyed, "-"), isStarted)
        }
    }

    private var cachedController: com.android.launcher3.anim.AnimatorPlaybackController? = null
    private var cachedAnimSet: com.android.launcher3.anim.PendingAnimation? = null

    // The playback controller is built once per animation set and reused on later accesses.
    val controller: com.android.launcher3.anim.AnimatorPlaybackController
        get() {
            // Uses an identity check, so assigning any other PendingAnimation instance rebuilds
            // the controller; the !! throws if createPlaybackController returns null.
            if (cachedController == null || cachedAnimSet !== animSet) {
                cachedAnimSet = animSet
                cachedController = animSet.createPlaybackController()!!
            }
            return cachedController!!
        }

    /**
     * A second call only logs and returns, which keeps controllerListener from being added twice.
     */
    fun init() {
        if (isInitialized) {
            com.oplus.basecommon.log.LogUtils.i(tag, "init fail")
            return
        }
        com.oplus.basecommon.log.LogUtils.i(tag, "init")
        isInitialized = true
        controller.animationPlayer.addListener(controllerListener)
    }

    /**
     * Runs only while the player has started and the instance is initialized and not destroyed.
     */
    fun pause() {
        var isStarted = controller.animationPlayer.isStarted()
        if (isInitialized && !isDestroyed && isStarted) {
            com.oplus.basecommon.log.LogUtils.i(tag, "pause")
            controller.pause()
        } else {
            BooleanInfoLogAndAppender.logInfo(tag, LogMessageBuilder.build("pause fail, ", isInitialized, "-", isDestroyed, "-"), isStarted)
        }
    }

    fun removeAllSlideAnimLifecycleListener() {
        animLifecycleListeners.clear()
    }

    fun removeSlideAnimLifecycleListener(listener: com.android.quickstep.uioverrides.touchcontrollers.SlideAnimLifecycleListener) {
        animLifecycleListeners.remove(listener)
    }

    /**
     * Needs an initialized, undestroyed and idle player; it records the arguments and passes them,
     * with targetDisplacement, to startWithVelocity.
     */
    fun start(context: android.content.Context, isGotoAnimEnd: kotlin.Boolean, velocity: kotlin.Float, animDuration: kotlin.Long) {
        var isStarted = controller.animationPlayer.isStarted()
        if (isInitialized && !isDestroyed && !isStarted) {
            isAutoRunning = true
            isGotoEndInStart = isGotoAnimEnd
            velocityInStart = velocity
            durationInStart = animDuration
            com.oplus.basecommon.log.LogUtils.i(tag, LineBuildersAndCentering.lineWithBooleanAndFloat(velocity, "start: ", "-", "-", isGotoAnimEnd).append(targetDisplacement).append("-").append(animDuration).append("-").append(context).toString())
            // isAutoRunning is already true here, so listeners called during the start see the run
            // as active.
            controller.startWithVelocity(context, isGotoAnimEnd, velocity, targetDisplacement, animDuration)
        } else {
            BooleanInfoLogAndAppender.logInfo(tag, LogMessageBuilder.build("start fail, ", isInitialized, "-", isDestroyed, "-"), isStarted)
        }
    }

    /**
     * Leaves out initDisplacement and the mapped displacements.
     */
    override fun toString(): kotlin.String {
        return "isTopRowTaskViewAsTarget=" + isTopRowTaskViewAsTarget + ", isAutoRunning=" + isAutoRunning + ", isGotoEndInStart=" + isGotoEndInStart + ", velocityInStart=" + velocityInStart + ", durationInStart=" + durationInStart + ", isInitialized=" + isInitialized + ", isDestroyed=" + isDestroyed + ", targetDisplacement=" + targetDisplacement + ", updatedDisplacement=" + updatedDisplacement + ", actualUpdatedDisplacement=" + actualUpdatedDisplacement;
    }

    companion object {
        /**
         * Sentinel for displacements that have not been updated yet, so a real displacement of
         * exactly -1 reads as unset.
         */
        const val INVALID_VALUE: kotlin.Float = -1.0f
    }
}
