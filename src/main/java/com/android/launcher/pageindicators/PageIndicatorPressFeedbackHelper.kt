/*
 * Drives the indicator's press and release animations and guarantees a minimum visible press.
 * initPressAnimation builds a recorder whose updates store the current value, and animatePress's
 * press animation starts that recorder. On release, cancelPressAnimation(Boolean) either stops the
 * recorder or, if it has played under 40% of its duration, sets a flag. While that flag is set,
 * animateNormal is blocked until the update callback crosses that point and launches the release
 * itself.
 */
package com.android.launcher.pageindicators

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Debug

import com.android.launcher.togglebar.animation.PressFeedbackHelper
import com.oplus.basecommon.log.LogUtils

class PageIndicatorPressFeedbackHelper(private var mIndicator: OplusPageIndicator) {
    companion object {
        const val TAG = "PageIndicatorPressFeedbackHelper"
        /**
         * Runs on every recorder frame. When a release was deferred, it waits until the recorder
         * passes 40% of its duration (80 ms of a 200 ms run), then stops it and starts the release
         * from the last recorded value.
         */
        private fun handlePressAnimationUpdate(helper: PageIndicatorPressFeedbackHelper, animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            helper.mPressAnimationValue = value

            if (helper.mIsNeedToDelayCancelScaleAnim) {
                val factor = 0.4f
                val currentPlayTime = animation.currentPlayTime.toFloat()
                val duration = animation.duration.toFloat()
                if (currentPlayTime > duration * factor) {
                    // Cleared before animateNormal, which does nothing while the flag is set.
                    helper.mIsNeedToDelayCancelScaleAnim = false
                    animation.cancel()
                    helper.animateNormal(helper.mPressAnimationValue)
                }
            }
        }
    }

    /**
     * Null until initPressAnimation runs; every use is null-safe, so without it no deferral ever
     * happens.
     */
    private var mPressRecordAnimation: ValueAnimator? = null
    private var mPressAnimationValue = 1.0f

    /**
     * 需要在动画播放超过指定时间后，才开始播放松手动画,保证有点击反馈
     */
    private var mIsNeedToDelayCancelScaleAnim = false
    private var mPressAnimation: ValueAnimator? = null
    private var mNormalAnimation: ValueAnimator? = null

    private fun isNormalAnimRunning(): Boolean {
        return mNormalAnimation?.isRunning ?: false
    }

    /**
     * True from animatePress until a release animation ends with no press pending or the
     * no-argument cancelPressAnimation runs.
     */
    private var mIsPressing = false

    private fun onPressAnimationEnd(isNormalInterrupt: Boolean) {
        if (isNormalInterrupt) {
            // 普通状态动画被动画中断，重启普通状态动画
            startAnimateNormalAnim()
        }
    }

    fun animateNormal(startValue: Float) {
        if (isNormalAnimRunning()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "animateNormal start isNormalAnimRunning: true" + Debug.getCallers(10))
            }
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "animateNormal start " + Debug.getCallers(10))
        }
        // While a release is deferred, this call is dropped; handlePressAnimationUpdate calls it
        // again later.
        if (!mIsNeedToDelayCancelScaleAnim) {
            // Cleared first so the end listener below treats the indicator as released.
            mPressAnimation = null
            mIndicator.clearAnimation()
            mNormalAnimation = PressFeedbackHelper.generateResumeAnimation(mIndicator, startValue, 355, mIndicator)
            if (mNormalAnimation != null) {
                mNormalAnimation?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "animateNormal onEnd mPressAnimation: $mPressAnimation")
                        }
                        if (mPressAnimation == null) {
                            mIsPressing = false
                            mIndicator.clearAnimation()
                            mIndicator.restoreColorAndScale()
                        }
                        // Cleared so isNormalAnimRunning reports false and the next release can
                        // start.
                        mNormalAnimation = null
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                },)
            }
            mNormalAnimation?.start()
        }
    }

    fun animatePress() {
        // Cancelling fires the release animation's end listener, which may restore the indicator
        // before mIsPressing is set below. The result records whether a release was interrupted.
        val normalRunningWhenPressed = cancelNormalAnimation()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "animatePress start isNormalRunningWhenPressed: $normalRunningWhenPressed${Debug.getCallers(10)}",
            )
        }
        mIndicator.clearAnimation()
        mIsPressing = true
        mPressAnimation = PressFeedbackHelper.generatePressAnimation(mIndicator, 0.9f, mIndicator)
        mPressAnimation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mPressRecordAnimation?.start()
            }

            override fun onAnimationEnd(animation: Animator) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "animatePress onEnd")
                }
                // If this press cut a release short, startAnimateNormalAnim plays the release
                // again from the recorded value.
                onPressAnimationEnd(normalRunningWhenPressed)
                mPressAnimation = null
            }

            override fun onAnimationCancel(animation: Animator) {
                onPressAnimationEnd(normalRunningWhenPressed)
                mPressAnimation = null
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        },)
        mPressAnimation?.start()
    }

    fun cancelNormalAnimation(): Boolean {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "animatePress cancelNormalAnimation ${mNormalAnimation?.isRunning}")
        }
        if (mNormalAnimation != null && mNormalAnimation?.isRunning == true) {
            mNormalAnimation?.cancel()
            return true
        }
        return false
    }

    fun cancelPressAnimation(isPressed: Boolean) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "animatePress cancelPressAnimation isPressed:$isPressed")
        }
        if (mPressRecordAnimation != null && mPressRecordAnimation?.isRunning == true) {
            val factor = 0.4f
            var currentPlayTime = 0f
            if (mPressRecordAnimation != null) {
                currentPlayTime = mPressRecordAnimation!!.currentPlayTime.toFloat()
            }
            var duration = 1f
            if (mPressRecordAnimation != null) {
                duration = mPressRecordAnimation!!.duration.toFloat()
            }
            // With a 200 ms recorder, releasing after 50 ms gives 50 < 80, so the recorder keeps
            // running and the release waits. Releasing after 120 ms, or with isPressed true,
            // cancels it at once.
            val needToDelayCancelScaleAnim = !isPressed && currentPlayTime < duration * factor
            mIsNeedToDelayCancelScaleAnim = needToDelayCancelScaleAnim

            // 1. 如果已经完成总时长的指定比例，则直接取消按压动画
            // 2. 如果动画播放时间小于指定比例，则需要延迟取消动画
            if (!needToDelayCancelScaleAnim) {
                mPressRecordAnimation?.cancel()
            }
        }
    }

    fun initPressAnimation() {
        // Must run before animatePress so the press animation has a recorder to start alongside
        // it.
        mPressRecordAnimation = PressFeedbackHelper.generatePressAnimationRecord(
            200L,
            0.9f,
        )
        mPressRecordAnimation?.addUpdateListener { handlePressAnimationUpdate(this, it) }
    }

    fun isPressingAnim(): Boolean {
        return mIsPressing
    }

    fun startAnimateNormalAnim() {
        // Passing false lets an early release be deferred, in which case the following
        // animateNormal is skipped.
        cancelPressAnimation(false)
        animateNormal(mPressAnimationValue)
    }

    /**
     * Unlike the Boolean overload, this cancels the visible press animation, whose cancel listener
     * may restart the release. It also clears the pressing flag even when nothing was running.
     */
    fun cancelPressAnimation() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "animatePress cancelPressAnimation.")
        }
        if (mPressAnimation != null && mPressAnimation?.isRunning == true) {
            mPressAnimation?.cancel()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "animatePress cancelPressAnimation done.")
            }
        }
        mIsPressing = false
    }
}
