/*
 * Owns at most one MultiAnimatorSet for interruptible transitions and lets callers create, reuse,
 * start, end, cancel or drop it. The current set lives in interruptAnimatorSet; creating replaces
 * it, and clearInterruptAnimatorSet sets it to null. A typical order is
 * getOrCreateInterruptAnimatorSet or createInterruptAnimatorSet, then startInterruptAnimation,
 * then endInterruptAnimatorSet or cancelInterruptAnimatorSet. Cancel and end forward their type
 * only to a running set, and the query methods report on the running state of the stored set.
 */
package com.oplus.quickstep.utils

import com.android.common.config.LogFormatter
import com.android.common.util.IntLogger
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.oplus.basecommon.log.LogUtils

class InterruptAnimatorSetController {

    /**
     * Replaced by createInterruptAnimatorSet and reset to null only by clearInterruptAnimatorSet,
     * so a finished set stays here until one of those runs.
     */
    private var interruptAnimatorSet: MultiAnimatorSet? = null

    /**
     * 取消当前运行的交互动画组合
     *
     * @param type 动画类型标记，用于区分不同类型的动画取消操作
     */
    fun cancelInterruptAnimatorSet(type: Int = 15) {
        LogFormatter.logWithSuffix("cancelInterruptAnimatorSet: type=", type, "}", TAG)
        interruptAnimatorSet?.let {
            // A set that is not running is left alone, so calling this before it starts or after
            // it stops has no effect.
            if (it.isRunning) {
                it.cancel(type)
            }
        }
    }

    /**
     * 清理交互动画组合
     * 取消正在运行的动画并清空引用
     */
    fun clearInterruptAnimatorSet() {
        LogUtils.i(TAG, "clearInterruptAnimatorSet")
        interruptAnimatorSet?.let {
            if (it.isRunning) {
                // Uses the same type 15 as the default of cancelInterruptAnimatorSet; the
                // reference is dropped whether or not the set was running.
                it.cancel(15)
            }
        }
        interruptAnimatorSet = null
    }

    /**
     * 创建新的交互动画组合
     * 如果存在正在运行的动画，则取消除弹簧动画外的所有动画并创建新的动画组合
     *
     * @param animType 动画类型
     * @return 创建的交互动画组合
     */
    fun createInterruptAnimatorSet(
        animType: CustomRectFSpringAnim.AnimType,
    ): MultiAnimatorSet {
        interruptAnimatorSet?.let {
            if (it.isRunning) {
                // The previous set is only partly cancelled and is not kept afterwards, so later
                // cancel or end calls reach only the new set.
                it.cancelAllAnimExceptSpringAnim()
            }
        }
        // The new set is stored but not started; startInterruptAnimation starts it.
        return MultiAnimatorSet(animType).apply {
            interruptAnimatorSet = this
        }
    }

    /**
     * 结束交互动画组合
     *
     * @param type 动画类型标记，用于区分不同类型的动画结束操作
     */
    fun endInterruptAnimatorSet(type: Int = 15) {
        IntLogger.logValue(type, "endInterruptAnimatorSet: type=", TAG)
        interruptAnimatorSet?.let {
            if (it.isRunning) {
                it.end(type)
            }
        }
    }

    /**
     * 获取或创建交互动画组合
     * 检查现有动画组合是否适用，如果不适用则创建新的动画组合
     */
    fun getOrCreateInterruptAnimatorSet(
        animType: CustomRectFSpringAnim.AnimType = CustomRectFSpringAnim.AnimType.SWIPE_TO_RECENTS,
    ): MultiAnimatorSet {
        interruptAnimatorSet?.let {
            var haveAnimatorSet = true
            // Reuse rule: a set that has not started yet or is still running is returned; only one
            // that started and has stopped is replaced. Example: mStarted true and isRunning false
            // gives a new set of animType, while mStarted false returns the old set even if its
            // animType differs.
            if (!it.isRunning && it.mStarted) {
                haveAnimatorSet = false
            }
            if (haveAnimatorSet) {
                return it
            }
        }
        return createInterruptAnimatorSet(animType)
    }

    /**
     * 获取当前的交互动画组合实例
     *
     * @return 当前的交互动画组合，如果没有则返回null
     */
    fun getInterruptAnimatorSet(): MultiAnimatorSet? {
        return interruptAnimatorSet
    }

    /**
     * 检查是否有交互动画组合正在运行
     *
     * @return true 表示有交互动画组合正在运行，false 表示没有或已停止
     */
    fun isInterruptAnimationRunning(): Boolean {
        return interruptAnimatorSet?.isRunning == true
    }

    /**
     * 检查是否有指定类型的交互动画正在运行
     *
     * @param animType 要检查的动画类型
     * @return true 表示有该类型的交互动画正在运行，false 表示没有或类型不匹配
     */
    fun isInterruptAnimationRunning(animType: CustomRectFSpringAnim.AnimType): Boolean {
        val animatorSet = interruptAnimatorSet
        // False for a null set, a stopped set, or a running set of another type.
        return animatorSet?.isRunning == true && animatorSet.animType == animType
    }

    /**
     * 启动交互动画组合
     * 如果动画组合已经启动或不存在，则不会执行启动操作
     */
    fun startInterruptAnimation() {
        val animatorSet = interruptAnimatorSet
        when {
            animatorSet == null -> {
                LogUtils.w(TAG, "startInterruptAnimation: animatorSet is null")
            }
            // A set that already ran is not restarted here; getOrCreateInterruptAnimatorSet
            // replaces such a set instead.
            animatorSet.mStarted -> {
                LogUtils.w(TAG, "startInterruptAnimation: animatorSet already started")
            }
            else -> {
                LogUtils.i(TAG, "startInterruptAnimation: starting animatorSet")
                animatorSet.start()
            }
        }
    }

    companion object {
        private const val TAG = "InterruptAnimatorSetController"
    }
}
