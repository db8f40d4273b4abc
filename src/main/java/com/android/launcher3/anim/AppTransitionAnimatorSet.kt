/*
 * Wraps a standard AnimatorSet and the latest spring animation passed to play, so an app
 * transition can be started, cancelled and ended as one Animator. Each part clears its ended flag
 * when added and sets it again from its own end callback. maybeOnEnd forwards onAnimationEnd to
 * the registered listeners only when both flags are true. Start, cancel and end go to both parts,
 * while duration, delay and interpolator only affect the AnimatorSet.
 */
package com.android.launcher3.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import com.android.common.debug.LogUtils
import com.android.systemui.shared.system.AppTransitionParam

/**
 * 管理一般RemoteAnimator和JetPack DynamicAnimation类型的动画
 * 动画开始时使用{@code start()}统一启动动画，使用{@code cancel()}取消动画
 * 通过{@code addListener()}添加监听
 */
class AppTransitionAnimatorSet(animatorSet: AnimatorSet = AnimatorSet()) : Animator() {

    /**
     * Listeners are kept here rather than on the wrapped set, so they hear the combined start,
     * cancel and end instead of the set's own events.
     */
    private val mListeners: ArrayList<AnimatorListener> by lazy { ArrayList() }

    private var mTransitionSpringAnim: AppTransitionSpringAnim? = null
    private var mAnimatorSet: AnimatorSet

    /**
     * Both flags start true, so a part that was never added does not hold back the combined end.
     */
    private var mAnimatorSetEnded = true
    private var mSpringAnimEnded = true

    init {
        mAnimatorSet = animatorSet
        initListenerForAnimSet()
    }

    private fun initListenerForAnimSet() {
        mAnimatorSet.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                LogUtils.d(TAG, "AnimatorSet start.")
            }

            // The framework also calls this after the set is cancelled, so a cancel of the set
            // still marks it as ended.
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "AnimatorSet end")
                mAnimatorSetEnded = true
                maybeOnEnd()
            }

            override fun onAnimationCancel(animation: Animator) {
                LogUtils.d(TAG, "AnimatorSet cancel")
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
    }

    private fun maybeOnEnd() {
        LogUtils.d(TAG, "maybeOnEnd, mAnimatorSetEnded = " +
                "$mAnimatorSetEnded, mSpringAnimEnded = $mSpringAnimEnded")
        // Example: with both parts added, the set ends first and sees true and false, so nothing
        // is sent. The spring's end then sees true and true, and the listeners are notified once.
        if (mAnimatorSetEnded && mSpringAnimEnded) {
            mListeners.forEach { it.onAnimationEnd(this) }
        }
    }

    override fun addListener(listener: AnimatorListener) {
        mListeners.add(listener)
    }

    override fun cancel() {
        mAnimatorSet.cancel()
        mTransitionSpringAnim?.cancel()
        // Listeners get onAnimationCancel directly, and their onAnimationEnd can still follow
        // through maybeOnEnd when the parts report their own ends.
        mListeners.forEach { it.onAnimationCancel(this) }
    }

    /**
     * The returned runnable only cancels the spring part, and only while it is running; the
     * AnimatorSet is left alone.
     */
    fun createAppTransitionCancelRunnable(): Runnable {
        return Runnable {
            LogUtils.d(TAG, "Try cancel transition spring animation")
            if (mTransitionSpringAnim != null && mTransitionSpringAnim!!.isRunning()) {
                mTransitionSpringAnim!!.cancel()
            }
        }
    }


    /**
     * Unlike cancel, this does not notify listeners directly; any combined end arrives through the
     * parts' own end callbacks.
     */
    override fun end() {
        mAnimatorSet.end()
        mTransitionSpringAnim?.skipToEnd()
    }

    /**
     * Get mAnimatorSet
     */
    fun getAnimatorSet(): AnimatorSet {
        return mAnimatorSet
    }

    override fun getDuration(): Long {
        return mAnimatorSet.duration
    }

    override fun getStartDelay(): Long {
        return mAnimatorSet.startDelay
    }

    override fun isRunning(): Boolean {
        return mAnimatorSet.isRunning || mTransitionSpringAnim?.isRunning() == true
    }

    /**
     * 添加普通的RemoteAnimator[Value,Alpha,Scale,Bounds]
     */
    fun play(animator: Animator) {
        mAnimatorSetEnded = false
        mAnimatorSet.play(animator)
    }

    /**
     * 添加Remote SpringAnimation
     */
    fun play(springAnimation: AppTransitionSpringAnim) {
        // The ended flag is cleared before the end listener is attached, so the combined end waits
        // for this spring.
        mSpringAnimEnded = false
        mTransitionSpringAnim = springAnimation
        mTransitionSpringAnim?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                LogUtils.d(TAG, "Transition spring anim end")
                mSpringAnimEnded = true
                maybeOnEnd()
            }
        })
    }

    fun setAppTransitionParam(params: AppTransitionParam) {
        mTransitionSpringAnim?.setAppTransitionParam(params)
    }

    /**
     * Only the set receives the duration; the spring keeps its own timing, and getDuration reports
     * the set's value alone.
     */
    override fun setDuration(duration: Long): Animator {
        mAnimatorSet.duration = duration
        return this
    }

    override fun setInterpolator(timeInterpolator: TimeInterpolator?) {
        mAnimatorSet.interpolator = timeInterpolator
    }

    override fun setStartDelay(startDelay: Long) {
        mAnimatorSet.startDelay = startDelay
    }

    /**
     * Listeners get onAnimationStart only after both parts have been started.
     */
    override fun start() {
        mAnimatorSet.start()
        mTransitionSpringAnim?.start()
        mListeners.forEach { it.onAnimationStart(this) }
        // Registers this wrapper, not the inner set, so RemoteAnimInterrupter can reach both
        // parts.
        RemoteAnimInterrupter.INSTANCE.get().setWindowAnimatorSet(this)
    }

    companion object {
        private const val TAG = "AppTransitionAnimatorSet"
    }
}
