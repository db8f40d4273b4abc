/*
 * Groups spring animations so that listeners get one start callback before any of them runs and
 * one end callback once all of them have finished. A shared AtomicInteger counts running
 * animations: startAnimations raises it once per animation, and the one-shot end listener attached
 * in addAnimation lowers it. When the count reaches zero, allAnimationsEnded notifies the
 * listeners and then empties both the listener list and the animation list. Listeners and
 * animations must therefore be added again before each run.
 */
package com.android.launcher.pagepreview

import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.android.common.util.DisplayDensityLogger
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.atomic.AtomicInteger

class SpringAnimationSet
{
    private val TAG = "SpringAnimationSet"
    private val mAnimations: ArrayList<COUISpringAnimation> = ArrayList()
    private val mRunningAnimationsCount = AtomicInteger(0)
    private val mAnimListeners = ArrayList<AnimListener>()
    interface AnimListener
    {
        fun onAnimStart(): Unit = Unit
        fun onAnimEnd(): Unit = Unit
    }

    // Fires once per run. Clearing mAnimListeners means a listener hears only one end, and
    // clearing mAnimations means the next startAnimations starts nothing unless animations are
    // added again.
    private fun allAnimationsEnded()
    {
        if (LogUtils.isLoggableInfo())
            LogUtils.i(TAG, "allAnimationsEnded: All animations have ended!")
        for (listener in mAnimListeners)
        {
            listener.onAnimEnd()
        }
        mAnimListeners.clear()
        mAnimations.clear()
    }

    private fun allAnimationsStarted()
    {
        if (LogUtils.isLoggableInfo())
            LogUtils.i(TAG, "allAnimationsStarted: All animations have started!")
        for (listener in mAnimListeners)
        {
            listener.onAnimStart()
        }
    }

    // A null animation is logged and dropped. Otherwise the end listener is attached here, at add
    // time, so it is already in place before startAnimations runs.
    fun addAnimation(animation: COUISpringAnimation?)
    {
        if (animation == null)
        {
            LogUtils.e(TAG, "playAnimations: animation is null")
            return
        }
        mAnimations.add(animation)
        registerEndListenerForAnim(animation)
    }

    fun addAllAnimation(animations: ArrayList<COUISpringAnimation>)
    {
        for (anim in animations)
        {
            addAnimation(anim)
        }
    }

    fun getAnimations(): List<COUISpringAnimation>
    {
        return mAnimations
    }

    // The count is reset to zero before counting, so with three animations it climbs 1, 2, 3.
    // Listeners get onAnimStart before the first animation is started.
    fun startAnimations()
    {
        mRunningAnimationsCount.set(0)
        allAnimationsStarted()
        for (animation in mAnimations)
        {
            // starts the spring animation
            animation.v()
            mRunningAnimationsCount.incrementAndGet()
        }
    }

    fun clearAlLAnimations()
    {
        mAnimations.clear()
    }

    fun registerEndListenerForAnim(animation: COUISpringAnimation?)
    {
        if (animation == null)
        {
            LogUtils.i(TAG, "addEndListenerForAnim error animation = null")
            return
        }
        // registers an end listener on the animation
        animation.a(object : COUIDynamicAnimation.OnAnimationEndListener
        {
            override fun onAnimationEnd(
                dynamicAnimation: COUIDynamicAnimation<*>?, canceled: Boolean, value: Float,
                velocity: Float
            )
            {
                // Each ended or canceled animation lowers the count. With three animations the
                // values go 2, 1, 0, and only the last one triggers the end callback.
                val remindCnt: Int = mRunningAnimationsCount.decrementAndGet()
                if (LogUtils.isLoggableInfo())
                {
                    // A negative count is only reported when info logging is enabled, and it never
                    // triggers the end callback.
                    if (remindCnt < 0)
                        DisplayDensityLogger.logValue(remindCnt, "onAnimationEnd error remindCount=", TAG)
                }
                if (remindCnt == 0)
                {
                    allAnimationsEnded()
                }
                // unregisters this end listener
                animation.i(this)
            }
        })
    }

    // The contains check stops the same listener from being notified twice.
    fun addAnimListener(animListener: AnimListener)
    {
        if (!mAnimListeners.contains(animListener))
            mAnimListeners.add(animListener)
    }

    /**
     * @Description 动态添加共时的相关动画数量
     */
    fun dynamicallyAddAnimCount()
    {
        mRunningAnimationsCount.incrementAndGet()
    }
}
