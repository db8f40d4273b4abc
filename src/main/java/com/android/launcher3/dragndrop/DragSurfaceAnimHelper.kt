/*
 * Drives one SurfaceControl at a time from the animations of a drop. setSurfaceControl stores the
 * surface; then animateSurfaceToHide or animateSurfaceToPosition plays a ValueAnimator whose
 * frames an AnimUpdateLister turns into SurfaceControl transactions. This singleton holds all the
 * shared state: the surface, the params of the current animation and the running set. Starting an
 * animation strips and cancels the previous one, and the end of an animation removes the surface
 * and clears all three fields, so the surface has to be set again before the next drag.
 */
package com.android.launcher3.dragndrop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.SurfaceControl
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

/**
 * Moves the surface of an item dragged in from another window: to its final cell when it is
 * dropped in the launcher, or out of sight when the drag ends elsewhere.
 */
object DragSurfaceAnimHelper {

    private const val HIDE_DURATION = 200L
    private const val TO_POSITION_DURATION = 350L

    /**
     * Volatile so a surface stored on one thread is seen by the next frame on another; apply reads
     * it fresh on every frame.
     */
    @Volatile
    private var mSurfaceControl: SurfaceControl? = null
    private var mAnimParams: IDragEventHandler.SurfaceAnimParams? = null
    /**
     * The AnimatorSet built by start; it is replaced on each start and cleared by finish.
     */
    private var mRunningAnim: Animator? = null

    /**
     * Applies the animated "alpha", "translationX/Y" and "scale" values of an animator to the
     * drag surface, as the flags ask.
     */
    open class AnimUpdateLister : AnimatorListenerAdapter(), ValueAnimator.AnimatorUpdateListener {
        @JvmField
        var needAlpha = true

        @JvmField
        var needTranslation = true

        @JvmField
        var needScale = true

        var alpha = 1f
        var translationX = 0f
        var translationY = 0f
        var animScaleX = 1f
        var animScaleY = 1f
        /** One scale for both axes. */
        var scale: Float
            get() = animScaleX
            set(value) {
                animScaleX = value
                animScaleY = value
            }

        /** The same values under the names the stack's spring properties use. */
        var animAlpha: Float
            get() = alpha
            set(value) {
                alpha = value
            }
        var animTranslationX: Float
            get() = translationX
            set(value) {
                translationX = value
            }
        var animTranslationY: Float
            get() = translationY
            set(value) {
                translationY = value
            }

        /**
         * Reads values by property name. A name the animator lacks gives null and keeps the last
         * value, so one listener can serve animators that set only some of these properties.
         */
        override fun onAnimationUpdate(animation: ValueAnimator) {
            (animation.getAnimatedValue("alpha") as? Float)?.let { alpha = it }
            (animation.getAnimatedValue("translationX") as? Float)?.let { translationX = it }
            (animation.getAnimatedValue("translationY") as? Float)?.let { translationY = it }
            (animation.getAnimatedValue("scale") as? Float)?.let { scale = it }
            apply()
        }

        /** Takes the values of one animation frame and writes them to the surface. */
        fun onAnimationUpdate(alpha: Float, scaleX: Float, scaleY: Float, translationX: Float, translationY: Float) {
            this.alpha = alpha
            animScaleX = scaleX
            animScaleY = scaleY
            this.translationX = translationX
            this.translationY = translationY
            apply()
        }

        /** Writes the current values to the surface. */
        fun apply() {
            // With no surface, or one that has already been released, nothing is written, so
            // frames arriving after finish write nothing.
            val sc = mSurfaceControl ?: return
            if (!sc.isValid) return
            // Each frame is a single transaction, so the flagged properties change together. The
            // matrix has no skew terms and gives a pure scale of animScaleX by animScaleY.
            val t = SurfaceControl.Transaction()
            if (needAlpha) t.setAlpha(sc, alpha)
            if (needTranslation) t.setPosition(sc, translationX, translationY)
            if (needScale) t.setMatrix(sc, animScaleX, 0f, 0f, animScaleY)
            t.apply()
        }

        override fun onAnimationStart(animation: Animator) = onAnimationStart()

        override fun onAnimationEnd(animation: Animator) = onAnimationEnd()

        open fun onAnimationStart() {}

        open fun onAnimationEnd() {}
    }

    /**
     * False when no animation was started or the last one has finished.
     */
    fun isSurfaceAnimRunning(): Boolean = mRunningAnim?.isRunning == true

    /** The dragged content changed while the surface animates: its drag view shows [drawable]. */
    fun updateDragViewContent(drawable: Drawable) {
        (mAnimParams?.mDragView?.contentView as? ImageView)?.setImageDrawable(drawable)
    }

    fun getMAnimParams(): IDragEventHandler.SurfaceAnimParams? = mAnimParams

    fun setSurfaceControl(surfaceControl: SurfaceControl?) {
        mSurfaceControl = surfaceControl
    }

    /** Whether the drag view may scale along with the surface (the surface is still there). */
    fun isDragViewScaleAnimValid(params: IDragEventHandler.SurfaceAnimParams?, surfaceControl: SurfaceControl?): Boolean =
        params != null && surfaceControl != null && surfaceControl.isValid

    /** The surface's width and height, null when it is gone. */
    fun getSurfaceWidthAndWidth(surfaceControl: SurfaceControl?): FloatArray? {
        if (surfaceControl == null || !surfaceControl.isValid) return null
        return floatArrayOf(surfaceControl.width.toFloat(), surfaceControl.height.toFloat())
    }

    /** Scales the surface with the drag view, so both stay the same size on screen. */
    fun updateDragViewScaleAnim(scaleX: Float, scaleY: Float, surfaceControl: SurfaceControl?) {
        if (surfaceControl == null || !surfaceControl.isValid) return
        SurfaceControl.Transaction().setScale(surfaceControl, scaleX, scaleY).apply()
    }

    /** Fades the surface out after the delay, then releases it. */
    fun animateSurfaceToHide(params: IDragEventHandler.SurfaceAnimParams, delay: Long): Animator {
        mAnimParams = params
        val listener = object : AnimUpdateLister() {
            // Any end, including a cancel through the returned animator, removes the surface and
            // clears the shared state.
            override fun onAnimationEnd() = finish(null)
        }
        // Only alpha is written, so position and scale stay where the drag left them.
        listener.needTranslation = false
        listener.needScale = false
        // Alpha goes from 1 to 0 over HIDE_DURATION (200 ms) after the delay.
        return start(ValueAnimator.ofFloat(1f, 0f), HIDE_DURATION, delay, listener) { listener.alpha = it }
    }

    /** Moves the surface to the item's place in the launcher, then runs the end action. */
    fun animateSurfaceToPosition(params: IDragEventHandler.SurfaceAnimParams, onEnd: Runnable?): AnimatorSet {
        mAnimParams = params
        // The adding card takes priority over the destination card. With neither, loc stays at 0,0
        // and the surface heads to the screen origin.
        val target = params.mAddingCard ?: params.mDestCard
        val loc = IntArray(2)
        target?.getLocationOnScreen(loc)
        // The start point is the touch minus the grab offset: a current x of 500 with an offset of
        // 40 starts the surface at 460.
        val fromX = params.mCurrentX - params.mOriginalOffsetX
        val fromY = params.mCurrentY - params.mOriginalOffsetY
        val listener = object : AnimUpdateLister() {
            override fun onAnimationEnd() {
                // The adding card is shown before the surface goes away; finish then removes the
                // surface and runs onEnd.
                params.mAddingCard?.visibility = View.VISIBLE
                finish(onEnd)
            }
        }
        // Scale is not touched, so the surface keeps its size while it moves and fades.
        listener.needScale = false
        return start(ValueAnimator.ofFloat(0f, 1f), TO_POSITION_DURATION, 0L, listener) { p ->
            listener.translationX = fromX + (loc[0] - fromX) * p
            listener.translationY = fromY + (loc[1] - fromY) * p
            // The surface fades out as it arrives: at an animated value of 0.5 it is halfway
            // there, at alpha 0.5.
            listener.alpha = 1f - p
        }
    }

    /** Plays the animator in a set of its own (the set is what callers keep and cancel). */
    private fun start(
        anim: ValueAnimator, duration: Long, delay: Long, listener: AnimUpdateLister, update: (Float) -> Unit
    ): AnimatorSet {
        // Listeners are removed before cancel, so the replaced animation's end, and its finish,
        // never run; the new animation then owns the shared state.
        mRunningAnim?.let { it.removeAllListeners(); it.cancel() }
        // The update lambda sets the listener's fields and apply writes them. The listener itself
        // is added only for start and end, not as an update listener.
        anim.addUpdateListener {
            update(it.animatedValue as Float)
            listener.apply()
        }
        val set = AnimatorSet()
        set.play(anim)
        // Duration and delay are set on the set, which applies its duration to the child animator.
        set.duration = duration
        set.startDelay = delay
        set.addListener(listener)
        mRunningAnim = set
        set.start()
        return set
    }

    private fun finish(onEnd: Runnable?) {
        // The surface is removed only while it is still valid. The state is cleared before onEnd,
        // so an animation started from that callback is not wiped out.
        mSurfaceControl?.let { sc ->
            if (sc.isValid) SurfaceControl.Transaction().remove(sc).apply()
        }
        mSurfaceControl = null
        mAnimParams = null
        mRunningAnim = null
        onEnd?.run()
    }
}
