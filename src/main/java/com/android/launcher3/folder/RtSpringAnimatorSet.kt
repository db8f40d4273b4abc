/*
 * Groups spring animation wrappers and runs them as one Animator. play appends wrappers to a list,
 * and start calls each wrapper's animateToFinalPosition while an atomic counter tracks how many
 * wrappers carry an end listener. Each end listener decrements that counter and reports the
 * wrapper's uniqueTag as removed. It then posts a main-thread check that reports all-ended once
 * the count is zero or below. Added, removed, cancelled and all-ended events go to the optional
 * status listener, while start and cancel events go to the stored AnimatorListeners.
 */
package com.android.launcher3.folder

import android.animation.Animator
import android.animation.TimeInterpolator
import com.android.launcher3.Utilities
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import java.util.concurrent.atomic.AtomicInteger

class RtSpringAnimatorSet : Animator() {

    companion object {
        private const val TAG = "RtSpringAnimatorSet"
    }

    //动画是否开启
    private var isStarted = false
    
    //每个动画需要执行的动画集合
    private val rtSpringAnimatorList: MutableList<RtSpringAnimatorWrapper> = mutableListOf()

    //储存添加好的动画回调
    var listenerList: ArrayList<AnimatorListener> = ArrayList()
    
    //通知当前正在运行的dynamicAnimationList和当前运行的动画状态
    var notifyAnimWrapperListListener: RtSpringAnimatorStatusListener? = null

    //用于对当前并行带动画数量进行计数
    var mRunningAnimationsCount: AtomicInteger = AtomicInteger(0)

    //标记是否为打开动画
    var mIsOpenAnim = false

    /**
     * Passes true to the status listener's cancel callback, whereas cancelButNotEnd passes false;
     * both then clear the started flag and notify AnimatorListeners, and neither touches the
     * counter or the wrapper list.
     */
    override fun cancel() {
        notifyAnimWrapperListListener?.onRtSpringAnimatorCancelled(rtSpringAnimatorList, true)
        isStarted = false
        dispatchAnimationCancel()
    }

    fun cancelButNotEnd() {
        notifyAnimWrapperListListener?.onRtSpringAnimatorCancelled(rtSpringAnimatorList, false)
        isStarted = false
        dispatchAnimationCancel()
    }

    /**
     * Only empties the wrapper list; the counter and listeners keep their values, so a later start
     * still sees any count left from earlier runs.
     */
    fun clear() {
        rtSpringAnimatorList.clear()
    }

    /**
     * Only clears the started flag; no end callback reaches the AnimatorListeners or the status
     * listener.
     */
    override fun end() {
        isStarted = false
    }

    /**
     * Duration, delay and interpolator are reported as zero or null, and the matching setters
     * ignore their arguments.
     */
    override fun getDuration(): Long = 0

    override fun getInterpolator(): TimeInterpolator? {
        return null
    }

    override fun getStartDelay(): Long {
        return 0
    }

    override fun getTotalDuration(): Long {
        return 0
    }

    override fun isRunning(): Boolean {
        return isStarted
    }

    override fun isStarted(): Boolean {
        return isStarted
    }

    override fun setDuration(duration: Long): Animator {
        return this
    }

    override fun setInterpolator(interpolator: TimeInterpolator) {
    }

    override fun setStartDelay(startDelay: Long) {
    }

    /**
     * 此方法为正式执行入口
     */
    override fun start() {
        // Listeners hear onAnimationStart before any wrapper runs, and isStarted turns true only
        // after every wrapper has been started.
        dispatchAnimationStart()
        LogUtils.i(TAG, "RtSpringAnimatorSet start")
        // With a zero count every wrapper is counted and given an end listener; for example, three
        // wrappers raise the count to 3, and the third end brings it to 0 and triggers the
        // all-ended report.
        if (isNoAnimationRunning()) {
            mRunningAnimationsCount.set(0)
            rtSpringAnimatorList.forEach { animatorItem ->
                // 内部实现了对removeEndListener的调用
                registerEndListenerForAnim(animatorItem)
                // 用于记录在进行带有回调的动画数量，
                // 并最终在所有带有回调的动画都完成后去除标记
                mRunningAnimationsCount.incrementAndGet()
                notifyAddAnimWrapper(animatorItem)
                animatorItem.animateToFinalPosition()
            }
        } else {
            // While earlier animations are still counted, wrappers whose springAnimation.j is true
            // start with no listener and no count, so they add nothing to the pending total; the
            // rest are handled as in the first branch.
            rtSpringAnimatorList.forEach { animatorItem ->
                if (animatorItem.springAnimation.j == true) {
                    // 直接执行动画，不添加任何监听器
                    animatorItem.animateToFinalPosition()
                } else {
                    // 内部实现了对removeEndListener的调用
                    registerEndListenerForAnim(animatorItem)
                    // 用于记录在进行带有回调的动画数量，
                    // 并最终在所有带有回调的动画都完成后去除标记
                    mRunningAnimationsCount.incrementAndGet()
                    notifyAddAnimWrapper(animatorItem)
                    animatorItem.animateToFinalPosition()
                }
            }
        }
        isStarted = true
    }

    private fun dispatchAnimationCancel() {
        listenerList.forEach {
            it.onAnimationCancel(this)
        }
    }

    private fun dispatchAllAnimationEnd() {
        notifyAnimWrapperListListener?.onAllRtSpringAnimatorEnded()
    }

    private fun dispatchAnimationStart() {
        listenerList.forEach {
            it.onAnimationStart(this)
        }
    }

    /**
     * True only when the counter is exactly 0, so a negative count is treated as running here even
     * though the end check treats it as finished.
     */
    fun isNoAnimationRunning(): Boolean {
        return mRunningAnimationsCount.get() == 0
    }

    private fun notifyAddAnimWrapper(animWrapper: RtSpringAnimatorWrapper) {
        notifyAnimWrapperListListener?.onRtSpringAnimatorAdded(animWrapper)
    }

    internal fun notifyRemoveAnimWrapper(uniqueTag: String) {
        notifyAnimWrapperListListener?.onRtSpringAnimatorRemoved(uniqueTag)
    }

    private fun registerEndListenerForAnim(
        animWrapper: RtSpringAnimatorWrapper?
    ) {
        if (animWrapper?.springAnimation == null) {
            LogUtils.e(TAG, "addEndListenerForAnim error animation = null")
            return
        }
        animWrapper.springAnimation.a(object : COUIDynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                coUIFloatContinueInDynamicAnimation: COUIDynamicAnimation<*>,
                b: Boolean,
                v: Float,
                v1: Float
            ) {
                // A negative result is only logged; the check below uses <= 0, so it still reports
                // all-ended and resets the count to 0.
                val remindCount = mRunningAnimationsCount.decrementAndGet()
                if (remindCount < 0) {
                    LogUtils.w(TAG, "onAnimationEnd error remindCount=$remindCount")
                }
                // 在主线程检查是否所有动画均已结束
                Utilities.postAtFrontOfQueue(Executors.MAIN_EXECUTOR.handler, {
                    if (mRunningAnimationsCount.get() <= 0) {
                        dispatchAllAnimationEnd()
                        mRunningAnimationsCount.set(0)
                    }
                }, true)
                notifyRemoveAnimWrapper(animWrapper.uniqueTag)
                animWrapper.springAnimation.i(this)
            }
        })
    }

    /**
     * After this call, start and every end listener count on the given object, so sets handed the
     * same instance count together.
     */
    fun setCounter(counter: AtomicInteger) {
        mRunningAnimationsCount = counter
    }

    /**
     * Appends rather than replaces, and a null list is ignored; duplicates are kept, so a wrapper
     * listed twice is started and counted twice.
     */
    fun play(rtSpringAnimatorList: List<RtSpringAnimatorWrapper>?) {
        if (rtSpringAnimatorList != null) {
            this.rtSpringAnimatorList.addAll(rtSpringAnimatorList)
        }
    }

    /**
     * Stores the listener in listenerList, which start and cancel dispatch to; null is dropped.
     */
    override fun addListener(listener: AnimatorListener?) {
        if (listener == null) {
            return
        }
        listenerList.add(listener)
    }
}
