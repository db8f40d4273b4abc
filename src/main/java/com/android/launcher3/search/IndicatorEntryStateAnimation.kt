/*
 * Runs the animations that move a page indicator from its current state to mToState. These are a
 * spring on the background width offset, a fade of the background alpha, a scroll-X tween and,
 * when mNeedContentAnim is set, a content switch of scale and alpha whose curves depend on
 * IndicatorEntry.isUsingBreenoEntry(). start() reads widths, offsets and scroll positions from the
 * indicator and builds only the animators its checks call for, then starts them together at its
 * end. Each animator writes its values straight back into the indicator through its setters. The
 * fields keep the animators so cancel(), skipToEnd() and the running checks can reach them later.
 */
package com.android.launcher3.search

import android.animation.Animator
import android.animation.ValueAnimator

import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.recyclerview.widget.SpringForces

import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.R
import com.android.quickstep.util.MultiValueUpdateListener
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils

import kotlin.math.abs

/**
 * 负责指示器在状态切换时的动画（背景动画、内容现实动画等）
 */
class IndicatorEntryStateAnimation (
    private val mIndicator: OplusPageIndicator,
    private val mToIndicatorEntry: Boolean,
    private val mToState: Int,
    private val mNeedContentAnim: Boolean
) {

    companion object{
        private const val TAG = "IndicatorEntryStateAnimation"
        /**
         * Serves both as the span in milliseconds of the background-alpha and scroll-X tweens and
         * as the divisor that turns a content-switch frame value into progress.
         */
        private const val DURATION_STATE_SWITCH_ANIM = 250L
        /**
         * Duration of the Breeno content-alpha tween when leaving the indicator entry; entering
         * uses 367 ms instead.
         */
        const val DURATION_STATE_SWITCH_ANIM_BREENO = 400L
    }


    /**
     * These animators are set only inside start() and its helpers, and each stays null when
     * start() decides it is not needed, so every later use goes through a null-safe call.
     */
    private var mBackgroundAnim: SpringAnimation? = null
    private var mContentSwitchAnim: COUISpringAnimation? = null
    private var mContentAlphaAnim: ValueAnimator? = null
    private var mBgAlphaAnim: ValueAnimator? = null
    private var mIndicatorScrollAnim: ValueAnimator? = null
    /**
     * Starts at 250, takes the frame value on every content-switch update, and is handed to p()
     * each time a content animation is built.
     */
    private var mContentSwitchAnimProgress = DURATION_STATE_SWITCH_ANIM.toFloat()


    /**
     * Because the message comes from an inline lambda, the string is only built when debug logging
     * is enabled.
     */
    private inline fun debugInfo(block: () -> String) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, block.invoke())
        }
    }

    /**
     * Breeno进（出）入动画
     ***/
    private fun startBreenoEntryAnimation() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "startBreenoEntryAnimation")
        }
        val animation = COUISpringAnimation(FloatValueHolder())
        animation.setSpring(SpringForces.withBounceAndResponse(0.35f, 0.4f))
        //只做一次文字动画，动画结束后，重置indicator状态
        animation.a { _, _, _, _ ->
            mIndicator.getIndicatorEntry().resetForceState()
        }
        mContentSwitchAnim = animation

        animation.b{_, value, _ ->
            mContentSwitchAnimProgress = value
            // Progress is the frame value over 250; at value 125 it is 0.5 and both scales are 0.8
            // + 0.2 × 0.5 = 0.9. Entering, the icon-and-text scale reaches 1.0 at progress 1 while
            // the fixed indicator scale drops to 0.8; leaving swaps the two.
            val progress = value / DURATION_STATE_SWITCH_ANIM.toFloat()
            var indicatorScale = 0.8 + 0.2 * (if (mToIndicatorEntry) progress else 1 - progress)
            var contentScale = 0.8 + 0.2 * (if (mToIndicatorEntry) 1 - progress else progress)
            mIndicator.setFixedIndicatorScale(contentScale.toFloat())
            mIndicator.setIconAndTextContentScale(indicatorScale.toFloat())
        }

        with(animation) {
            d = 0f
            e = true
            p(mContentSwitchAnimProgress)
        }

        val interpolator = COUIEaseInterpolator()
        val contentAlphaAnim = ValueAnimator.ofFloat(0f, 1f)
        contentAlphaAnim.duration = if(mToIndicatorEntry) 367 else DURATION_STATE_SWITCH_ANIM_BREENO
        contentAlphaAnim.interpolator = interpolator
        mContentAlphaAnim = contentAlphaAnim
        // These are the first values of the two props below, so the indicator already shows them
        // before the first frame.
        mIndicator.setIconAndTextContentAlpha(if (mToIndicatorEntry) 0f else 0.8f)
        mIndicator.setIndicatorContentAlpha(if (mToIndicatorEntry) 1f else 0f)
        mContentAlphaAnim?.addUpdateListener(object: MultiValueUpdateListener() {

            // MultiValueUpdateListener maps play time into each prop's delay and span. Entering
            // over 367 ms, the entry alpha rises 0→0.8 between 67 ms and 367 ms while the
            // indicator alpha falls 1→0 in the first 100 ms. Leaving over 400 ms, the entry alpha
            // falls 0.8→0 in the first 100 ms, then the indicator alpha rises 0→1 from 100 ms to
            // 400 ms.
            val entryAlpha = if (mToIndicatorEntry) FloatProp(0f, 0.8f, 67f, 300f, interpolator)  else  FloatProp(0.8f, 0f, 0f, 100f, interpolator)
            val indicatorAlpha = if (mToIndicatorEntry) FloatProp(1f, 0f, 0f, 100f, interpolator)  else  FloatProp(0f, 1f, 100f, 300f, interpolator)

            override fun onUpdate(percent: Float, initOnly: Boolean) {
                mIndicator.setIconAndTextContentAlpha(entryAlpha.value)
                mIndicator.setIndicatorContentAlpha(indicatorAlpha.value)
            }

        })

        mContentAlphaAnim?.start()
    }

    /**
     * 搜索（出）入动画
     ***/
    private fun startSearchEntryAnimation() {

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "startSearchEntryAnimation")
        }
        val animation = COUISpringAnimation(FloatValueHolder())
        val force = COUISpringForce()
        force.a(0f)
        if (mToIndicatorEntry) {
            // The value passed to d() depends on direction: 0.2 when entering, 0.15 when leaving.
            force.d(0.2f)
        } else {
            force.d(0.15f)
        }

        animation.setSpring(force)
        animation.a { _, _, _, _ ->
            mIndicator.getIndicatorEntry().resetForceState()
        }


        mContentSwitchAnim = animation

        animation.b{_, value, _ ->
            mContentSwitchAnimProgress = value
            // At value 125, progress 0.5 gives alphas of 0.5 and scales of 0.9 + 0.1 × 0.5 = 0.95.
            // Entering ends with icon-and-text alpha 1, indicator alpha 0, icon-and-text scale 1.0
            // and fixed indicator scale 0.9.
            val progress = value / DURATION_STATE_SWITCH_ANIM.toFloat()
            var alpha = if (mToIndicatorEntry) progress else 1 - progress
            var indicatorAlpha = if (mToIndicatorEntry) 1 - progress else progress
            var indicatorScale = 0.9 + 0.1 * (if (mToIndicatorEntry) progress else 1 - progress)
            var contentScale = 0.9 + 0.1 * (if (mToIndicatorEntry) 1 - progress else progress)
            mIndicator.setIconAndTextContentAlpha(alpha.toFloat())
            mIndicator.setIndicatorContentAlpha(indicatorAlpha.toFloat())
            mIndicator.setFixedIndicatorScale(contentScale.toFloat())
            mIndicator.setIconAndTextContentScale(indicatorScale.toFloat())
        }


        with(animation) {
            d = 0f
            e = true
            p(mContentSwitchAnimProgress)
        }

    }

    /**
     * Stops all five animators, then resets the entry's forced state directly rather than relying
     * on their callbacks.
     */
    fun cancel() {
        mBackgroundAnim?.cancel()
        mContentSwitchAnim?.c()
        mContentAlphaAnim?.cancel()
        mBgAlphaAnim?.cancel()
        mIndicatorScrollAnim?.cancel()
        mIndicator.getIndicatorEntry().resetForceState()
    }

    /**
     * Stops only the scroll-X tween and leaves the other animations running.
     */
    fun cancelScrollXAnim() {
        mIndicatorScrollAnim?.cancel()
    }

    /**
     * 判断背景(X)动画是否在执行
     * */
    fun isBgAnimRunning() = mBackgroundAnim?.isRunning == true

    /**
     * Counts the background spring and the content alpha tween by their running state, plus the j
     * flag of the content switch animation.
     */
    fun isRunning(): Boolean =
          mBackgroundAnim?.isRunning == true
                || mContentSwitchAnim?.j == true
                || mContentAlphaAnim?.isRunning == true

    /**
     * Ends the animators in order and rechecks isRunning() before each step, so later steps are
     * skipped once none of the animations isRunning() covers are still active.
     */
    fun skipToEnd() {
        if (isRunning()){
            mBackgroundAnim?.skipToEnd() //跳过背景动画
        }
        if (isRunning()){
            mContentSwitchAnim?.u()//跳过当前动画
        }
        if (isRunning()){
            mContentAlphaAnim?.end()
        }
        if (isRunning()){
            mBgAlphaAnim?.end()
        }
        if (isRunning()){
            mIndicatorScrollAnim?.end()
        }
    }

    fun start() {
        val isBreenoEntry = IndicatorEntry.isUsingBreenoEntry()
        // 各种动画的interpolator
        val interpolator = if (isBreenoEntry) COUIEaseInterpolator() else COUIMoveEaseInterpolator()
            // The background alpha only fades while the entry is not in its enabled state; its end
            // callback resets the forced state.
            if (!mIndicator.getIndicatorEntry().isEntryEnableState()){
                // 动画执行完成后重置强制状态
                val bgAlphaAnim = ValueAnimator.ofFloat(0f, 1f)
                bgAlphaAnim.duration = DURATION_STATE_SWITCH_ANIM
                bgAlphaAnim.interpolator = interpolator
                bgAlphaAnim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        mIndicator.getIndicatorEntry().resetForceState()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })

                mBgAlphaAnim = bgAlphaAnim
                bgAlphaAnim.addUpdateListener(object : MultiValueUpdateListener() {
                    // Moving to state 4 fades the background from 0 to 255; any other target fades
                    // it from 255 to 0, over the full 250 ms.
                    val mBgAlpha = if (mToState == 4) FloatProp(0f, 255f, 0f, 0f + DURATION_STATE_SWITCH_ANIM, interpolator) else FloatProp(255f, 0f, 0f, 0f + DURATION_STATE_SWITCH_ANIM, interpolator)
                    override fun onUpdate(percent: Float, initOnly: Boolean) {
                        mIndicator.setBgAlpha(mBgAlpha.value.toInt())
                        mIndicator.postInvalidate()
                    }
                })
            }

        val toStateWidth = mIndicator.getTargetWidthByState(mToState)
        // Half the width change between the two states. For example, widths of 300 and 200 give an
        // offset of 50.
        val totalOffset =
            abs(toStateWidth - mIndicator.getTargetWidthByState(mIndicator.getCurrentState())) / 2

        // A background spring is needed when the states are more than one apart or the half-width
        // change exceeds the no-change dimension. For example, moving from state 2 to 3 with an
        // offset of 50 against a dimension of 40 animates.
        val needBackgroundAnim = (abs(mToState - mIndicator.getCurrentState()) > 1
                || totalOffset >  mIndicator.resources.getDimensionPixelSize(R.dimen.workspace_page_indicator_no_change_width_size))

        debugInfo {
            "doReplaceAnimation, needBackgroundAnim->$needBackgroundAnim, " +
                    "mNeedContentAnim->$mNeedContentAnim, from->${mIndicator.getCurrentState()}, to->$mToState, " +
                    "totalOffset->$totalOffset, toStateWidth->$toStateWidth"
        }

        val startOffset = mIndicator.getmBgOffset()
        // State 1 targets a zero offset; otherwise it is half the gap to the calculated width, so
        // a target width of 240 against 200 gives 20f.
        val targetOffset = if (mToState == 1) 0f else ((toStateWidth - mIndicator.getCalculateWidth())).toFloat() / 2


        if (needBackgroundAnim) {
            // The target offset is stored before the spring starts, so the indicator holds the
            // final value while the spring moves the live one.
            mIndicator.setTargetBgWidthOffset(targetOffset)

            debugInfo {
                "doBackgroundAnim, startOffset->$startOffset, targetOffset->$targetOffset, " +
                    "getCalculateWidth->${mIndicator.getCalculateWidth()}"
            }

            // Overriding setValue pushes every spring frame into the indicator's background
            // offset.
            val backgroundAnim = SpringAnimation(object : FloatValueHolder(startOffset) {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    mIndicator.setBgWidthOffset(value)
                }
            }, targetOffset)

            with(backgroundAnim) {
                with(spring) {
                    dampingRatio = 0.74f
                    stiffness = 200f
                }
                // 最小可见变化 1/256
                setMinimumVisibleChange(0.00390625f)
            }

            // The dynamic-animation end listener also fires on cancel, so the reset and the posted
            // tasks run either way.
            backgroundAnim.addEndListener { animation, canceled, value, velocity ->
                debugInfo {
                    "background anim end, canceled=$canceled, current mBgOffset->${mIndicator.getBgWidthOffset()}"
                }
                mIndicator.resetIndicatorEntryState()
                if (mIndicator.getPageNumChangeAnimRunner() != null){
                    mIndicator.post(mIndicator.getPageNumChangeAnimRunner())
                }
                // The pending entry-text task is posted only if the indicator is in state 1 when
                // the spring ends.
                if (mIndicator.getCurrentState() == 1 && mIndicator.getPendingChangeIndicatorEntryTextTask() != null){
                    mIndicator.post(mIndicator.getPendingChangeIndicatorEntryTextTask())
                }
            }

            mBackgroundAnim = backgroundAnim
        } else {
            // 如果需要执行状态切换动画但是不需要背景宽度动画，需要对宽度偏移进行设置
            if (startOffset != targetOffset){
                debugInfo {
                    "not doBackgroundAnim but need set offset, startOffset->$startOffset, " +
                            "targetOffset->$targetOffset,  getCalculateWidth->${mIndicator.getCalculateWidth()}"
                }
                // Without a spring, the offset jumps straight to its target, and any pending
                // entry-text task is posted at once.
                mIndicator.setBgWidthOffset(targetOffset)
                if (mIndicator.getPendingChangeIndicatorEntryTextTask() != null) {
                    mIndicator.post(mIndicator.getPendingChangeIndicatorEntryTextTask())
                }
            }
        }

        val currentIndicatorScrollX = mIndicator.getIndicatorScrollX()
        val targetIndicatorScrollX = mIndicator.getTargetScrollXAndRestoreActiveIndex(mToState)
        // The positions are compared exactly; any difference builds a tween.
        val isTheSameScrollX = (currentIndicatorScrollX == targetIndicatorScrollX)
        debugInfo {
            "doReplaceAnimation, currentIndicatorScrollX->$currentIndicatorScrollX, targetIndicatorScrollX->$targetIndicatorScrollX"
        }
        // scrollX 动画
        if (!isTheSameScrollX) {
            val scrollXAnim = ValueAnimator.ofFloat(0f, 1f)
            scrollXAnim.duration = DURATION_STATE_SWITCH_ANIM
            scrollXAnim.interpolator = interpolator
            mIndicatorScrollAnim = scrollXAnim
            scrollXAnim.addUpdateListener(object: MultiValueUpdateListener() {
                // The tween moves scroll X from its current to its target value across the full
                // 250 ms.
                val mIndicatorScrollX = FloatProp(currentIndicatorScrollX.toFloat(),
                   targetIndicatorScrollX.toFloat()
                    , 0f, 0f + DURATION_STATE_SWITCH_ANIM, interpolator)
                override fun onUpdate(percent: Float, initOnly: Boolean) {
                    mIndicator.setIndicatorScrollX(mIndicatorScrollX.value)
                }

            })
        }


        if (mNeedContentAnim) {// 需要执行内容的动画
            if (isBreenoEntry) {
                startBreenoEntryAnimation()
            } else {
                startSearchEntryAnimation()
            }
        }

        // The entry state is checked again here, and bgAlphaAnim is started only when it is still
        // not enabled.
        if (!mIndicator.getIndicatorEntry().isEntryEnableState()) {
            mBgAlphaAnim?.start()
        }

        if (needBackgroundAnim) {
            // The page-number animation is cancelled before the spring starts; the spring's end
            // listener posts its runner again.
            mIndicator.cancelPageNumChangeAnim()
            mBackgroundAnim?.start()
        }


        if (!isTheSameScrollX) {
            mIndicatorScrollAnim?.start()
        }
    }

}
