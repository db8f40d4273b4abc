/*
 * Animates a page indicator between states when it switches to or from its search entry. start()
 * builds up to four animations, each only when its own condition holds: a content alpha/scale
 * crossfade, a background alpha fade, a spring on the background width offset, and a horizontal
 * scroll of the indicator content. It then starts them together at its end. The content and
 * background-alpha animators reset the entry's forced state when they end. cancel() stops all four
 * and resets that state itself.
 */
package com.android.launcher3.search

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.R
import com.android.quickstep.util.MultiValueUpdateListener
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils

/**
 * Each instance serves one transition. mToSearchEntry sets the direction, mToState is the target
 * indicator state, and mNeedContentAnim decides whether the content crossfade is built. The
 * animator fields let cancel() and the running checks reach whatever start() created.
 */
class SearchEntryStateAnimation(
        private var mIndicator: OplusPageIndicator,
        private var mToSearchEntry: Boolean,
        private var mToState: Int,
        private var mNeedContentAnim: Boolean
){

    private var mContentSwitchAnim: ValueAnimator? = null
    private var mBackgroundAnim: SpringAnimation? = null
    private var mBgAlphaAnim: ValueAnimator? = null
    private var mIndicatorScrollAnim: ValueAnimator? = null

    /**
     * Stops only the scroll animator and leaves the other animations running.
     */
    fun cancelScrollXAnim() {
        mIndicatorScrollAnim?.cancel()
    }

    fun start() {
        val isUsingBreeno = IndicatorEntry.isUsingBreenoEntry()
        // The interpolator and the duration are chosen from the same entry-mode flag: 400 ms with
        // one easing curve when it is set, 250 ms with the other otherwise.
        val interpolator: PathInterpolator = if (isUsingBreeno) {
            COUIEaseInterpolator()
        } else {
            COUIMoveEaseInterpolator()
        }
        val duration = if (isUsingBreeno) DURATION_STATE_SWITCH_ANIM_BREENO else DURATION_STATE_SWITCH_ANIM

        if(mNeedContentAnim){
            mContentSwitchAnim = ValueAnimator.ofFloat(0f, 1f).apply {
                this.duration = duration
                this.interpolator = interpolator
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) = Unit
                    override fun onAnimationRepeat(animation: Animator) = Unit
                    override fun onAnimationCancel(animation: Animator) = Unit
                    override fun onAnimationEnd(animation: Animator) {
                        mIndicator.getIndicatorEntry().resetForceState()
                    }
                })
                addUpdateListener(object : MultiValueUpdateListener(){
                    // In the entry mode the search entry settles at 0.8 alpha instead of fully
                    // opaque.
                    val entryAlpha = if (isUsingBreeno) 0.8f else 1f

                    // Fades the search entry in when going to it and out when leaving. Going to it
                    // in the entry mode, alpha runs 0 to 0.8 with timing arguments 100 and 300.
                    // Leaving in that mode, it runs 0.8 to 0 with 0 and 100. Outside that mode the
                    // timing is always 0 and 250.
                    val mSearchEntryAlpha: FloatProp = FloatProp(if (mToSearchEntry)  0f else entryAlpha,
                            if (mToSearchEntry) entryAlpha  else 0f,
                            if (mToSearchEntry && isUsingBreeno)  100f else 0f,
                            if (mToSearchEntry && isUsingBreeno) 300f else (if(isUsingBreeno) 100f else 250f),
                            interpolator)
                    // Going to the entry, text grows from 0.8 (entry mode) or 0.9 up to 1.
                    // Leaving, it shrinks from 1 to 0.5 (entry mode) or 0.9.
                    val mSearchTextScale: FloatProp = FloatProp(
                            if (mToSearchEntry && isUsingBreeno) 0.8f else (if (mToSearchEntry)  0.9f else 1f),
                            if (mToSearchEntry) 1f else (if (isUsingBreeno) 0.5f  else  0.9f),
                            0f, 250f, interpolator)

                    // Mirrors the search-entry fade, so the fixed indicator goes 1 to 0 while the
                    // entry appears and 0 to 1 while it disappears.
                    val mFixedIndicatorAlpha: FloatProp = FloatProp(if (mToSearchEntry) 1f else 0f,
                            if (mToSearchEntry) 0f else 1f,
                            if (!mToSearchEntry && isUsingBreeno) 100f else 0f,
                            if (mToSearchEntry && isUsingBreeno) 100f else (if(isUsingBreeno) 300f else 250f), interpolator)
                    val mFixedIndicatorScale: FloatProp = FloatProp(if (mToSearchEntry) 1f else (if(isUsingBreeno) 0.8f else 0.9f),
                            if (mToSearchEntry) (if (isUsingBreeno) 0.5f   else 0.9f) else 1f, 0f, 250f, interpolator)


                    // Runs on every frame and pushes all four current values to the indicator
                    // together, so alpha and scale stay in step.
                    override fun onUpdate(percent: Float, initOnly: Boolean) {
                        // 更新透明度、缩放
                        mIndicator.setIconAndTextContentAlpha(mSearchEntryAlpha.value)
                        mIndicator.setIndicatorContentAlpha(mFixedIndicatorAlpha.value)
                        mIndicator.setFixedIndicatorScale(mFixedIndicatorScale.value)
                        mIndicator.setIconAndTextContentScale(mSearchTextScale.value)
                    }
                })
            }
        }

        // The background alpha fade is built only while the indicator entry is not in its enabled
        // state.
        if(!mIndicator.getIndicatorEntry().isEntryEnableState()){
            mBgAlphaAnim = ValueAnimator.ofFloat(0f, 1f).apply {
                this.duration = DURATION_STATE_SWITCH_ANIM
                this.interpolator = interpolator
                addListener(object : Animator.AnimatorListener{
                    override fun onAnimationStart(animation: Animator) = Unit
                    override fun onAnimationEnd(animation: Animator) {
                        mIndicator.getIndicatorEntry().resetForceState()
                    }
                    override fun onAnimationCancel(animation: Animator) {
                    }
                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                addUpdateListener(object : MultiValueUpdateListener() {
                    // Target state 4 fades the background in from 0 to 255. Every other target
                    // fades it out from 255 to 0. The value is truncated to an integer alpha. Its
                    // duration stays 250 ms even in the entry mode.
                    val mBgAlpha : FloatProp = if (mToState == 4) {
                        FloatProp(0f, 255f, 0f, 250f, interpolator)
                    } else {
                                FloatProp(255f, 0f, 0f, 250f, interpolator)}
                        override fun onUpdate(percent: Float, initOnly: Boolean) {
                            mIndicator.setBgAlpha(mBgAlpha.value.toInt())
                            mIndicator.postInvalidate()
                        }
                    })
                }
        }

        val mNeedBackgroundAnimation: Boolean
        // Half the width change between the current and target states. For example, widths 300 and
        // 200 give 50.
        val totalOffset =
                Math.abs(
                        mIndicator.getTargetWidthByState(mToState) - mIndicator.getTargetWidthByState(mIndicator.getCurrentState())) / 2
        val noChangeWidthOffset = mIndicator.resources.getDimensionPixelSize(R.dimen.workspace_page_indicator_no_change_width_size)
        val diffStateCount = Math.abs(mToState - mIndicator.getCurrentState())
        // The spring is skipped only when the half-width change is within the no-change dimension
        // and the states differ by at most one. With a threshold of 10 and an offset of 8, going
        // from state 2 to 3 skips it, but going from 2 to 4 runs it.
        mNeedBackgroundAnimation = !(totalOffset <= noChangeWidthOffset && diffStateCount <= 1)
        if (com.android.common.debug.LogUtils.isLogOpen()) {
            LogUtils.d(TAG, "doReplaceAnimation " +
                    " needBackgroundAnim=" + mNeedBackgroundAnimation +
                    " , mNeedContentAnim : " + mNeedContentAnim +
                    " from : " + mIndicator.getCurrentState() +
                    " to : " + mToState +
                    " totalOffset :" + totalOffset)
        }
        if(mNeedBackgroundAnimation){
            val startOffset = mIndicator.getmBgOffset()
            // This is half the gap between the target width and the current measured width, so it
            // is negative when the indicator narrows.
            val targetOffset = (mIndicator.getTargetWidthByState(mToState) - mIndicator.measuredWidth).toFloat() / 2
            if (com.android.common.debug.LogUtils.isLogOpen()) {
                LogUtils.d(TAG, "doBackgroundAnim  startOffset : " + startOffset + " , targetOffset : " + targetOffset)
            }
            // Overrides setValue so that each spring step is also written to the indicator's
            // background width offset.
            val springAnimation = SpringAnimation(object : FloatValueHolder(startOffset) {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    mIndicator.setBgWidthOffset(value)
                }
            }, targetOffset)
            // A damping ratio of 0.74 gives a slight overshoot, and a stiffness of 200 keeps the
            // motion soft. The minimum visible change of 0.00390625 is 1/256.
            springAnimation.spring.setDampingRatio(0.74f)
            springAnimation.spring.setStiffness(200f)
            springAnimation.setMinimumVisibleChange(0.00390625f)
            // The canceled flag is ignored. The same reset runs whether the spring finishes or is
            // cancelled, and then any pending page-number-change runner is posted.
            springAnimation.addEndListener(DynamicAnimation.OnAnimationEndListener { animation, canceled, value, velocity ->
                if (com.android.common.debug.LogUtils.isLogOpen()) {
                    LogUtils.d(TAG, "background anim is end current mBgOffset : "+ mIndicator.bgWidthOffset)
                }
                mIndicator.resetIndicatorEntryState()
                if (mIndicator.pageNumChangeAnimRunner != null) {
                    mIndicator.post(mIndicator.pageNumChangeAnimRunner)
                }
            })
            mBackgroundAnim = springAnimation
        }

        val currentIndicatorScrollX = mIndicator.indicatorScrollX
        // The current scroll position is read before the target is computed, so the animation
        // starts from where the content sits now.
        val targetIndicatorScrollX = mIndicator.getTargetScrollXAndRestoreActiveIndex(mToState)
        // The scroll animation is built only when the current and target positions differ.
        val needScrollAnim = currentIndicatorScrollX != targetIndicatorScrollX
        LogUtils.d(TAG, "doReplaceAnimation," +
                " currentIndicatorScrollX = " + currentIndicatorScrollX +
                ", targetIndicatorScrollX=" + targetIndicatorScrollX)
        if(needScrollAnim){
            mIndicatorScrollAnim = ValueAnimator.ofFloat(0f, 1f).apply {
                this.duration = DURATION_STATE_SWITCH_ANIM
                this.interpolator = interpolator
            }
            mIndicatorScrollAnim?.let {
                it.addUpdateListener(object : MultiValueUpdateListener(){
                    val mIndicatorScrollX = FloatProp(currentIndicatorScrollX.toFloat(), targetIndicatorScrollX.toFloat(), 0f, 250f, interpolator)
                    override fun onUpdate(percent: Float, initOnly: Boolean) {
                        mIndicator.indicatorScrollX = mIndicatorScrollX.value
                    }
                })
            }
        }

        // All animations are built before any of them starts. The background-alpha condition is
        // read again from the entry instead of being reused from the build step.
        if (mNeedContentAnim) {
            mContentSwitchAnim?.start()
        }
        if (!mIndicator.getIndicatorEntry().isEntryEnableState()) {
            mBgAlphaAnim?.start()
        }
        if (mNeedBackgroundAnimation) {
            // The page-number change animation is cancelled before the spring starts, and the
            // spring's end listener posts it again if a runner is set.
            mIndicator.cancelPageNumChangeAnim()
            mBackgroundAnim?.start()
        }
        if (needScrollAnim) {
            mIndicatorScrollAnim?.start()
        }
    }

    fun cancel() {
        mBackgroundAnim?.cancel()
        mContentSwitchAnim?.cancel()
        mBgAlphaAnim?.cancel()
        mIndicatorScrollAnim?.cancel()
        // Resets the forced state directly, so the reset also happens when no content or alpha
        // animator was built.
        mIndicator.getIndicatorEntry().resetForceState()
    }

    fun isBgAnimRunning(): Boolean {
        return mBackgroundAnim?.isRunning == true
    }

    /**
     * Counts only the background spring and the content crossfade. A running background-alpha fade
     * or scroll does not make this return true.
     */
    fun isRunning(): Boolean {
        return (mBackgroundAnim?.isRunning == true)
                || (mContentSwitchAnim?.isRunning == true)
    }

    companion object {
        private const val TAG = "SearchEntryStateAnimation"
        private const val DURATION_STATE_SWITCH_ANIM = 250L
        const val DURATION_STATE_SWITCH_ANIM_BREENO = 400L
    }

}
