/*
 * Drives the shrink-and-darken feedback that plays when an icon view is pressed and released. Each
 * call cancels any running animator and builds a fresh ValueAnimator, picking a light or normal
 * variant from the platform animation level. On every frame the animated scale and a black shadow
 * filter, whose alpha follows the variant's shadow range, go to the PressAnimUpdateListener. The
 * last scale is kept so a release starts from wherever the press stopped, and resetPressDuration
 * shortens the release time to match.
 */
package com.android.launcher3.anim

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.keyguardservice.KeyGuardDismissedUtils
import com.android.launcher.iconfallen.IconFallenUtils
import com.android.launcher.powersave.view.SuperPowerSaveBubbleTextView
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.Utilities
import com.android.launcher3.anim.ripple.ItemsRippleAnimator
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.viewcontainer.IconSize
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil

class IconPressAnimManager(private val mListener: PressAnimUpdateListener, iconView: View) {

    private var mPressAnimation: ValueAnimator? = null
    /**
     * Last scale written by an update listener; starts at rest (1) and is the start value of
     * release animations.
     */
    private var mCurrentAnimScale = 1.0f
    internal var mIconView: View
    /**
     * Set only when the drawable had no callback and the view was attached as its callback at
     * animation start; cleared in onAnimationEnd.
     */
    internal var mNeedSetCallBack = false

    init {
        mIconView = iconView
    }

    private fun createPressAnimation(down: Boolean): ValueAnimator {
        // Only the normal variant uses this, to pick its smaller shadow range.
        val isShortcutContainerItemOrAdd = mIconView is OplusBubbleTextView && (mIconView as OplusBubbleTextView).isInShortcutContainerItem()
        val info = (mIconView as? OplusBubbleTextView)?.getHostViewInfo()
        return if (isLightIconPressAnimation()) {
            LightAnimation(down, mCurrentAnimScale)
        } else NormalAnimation(down, mCurrentAnimScale, isShortcutContainerItemOrAdd, IconSize.of(info))
    }

    private fun createShadowColorFilter(down: Boolean, animFraction: Float, shadowAlphaScope: FloatArray): PorterDuffColorFilter {
        // The range ends are passed in opposite order for press and release, so the shadow
        // strengthens while pressing and weakens while releasing.
        val scale = if (down) Utilities.mapRange(animFraction, shadowAlphaScope[0], shadowAlphaScope[1]) else Utilities.mapRange(animFraction, shadowAlphaScope[1], shadowAlphaScope[0])
        // Alpha lands in 0..255 and is shifted into the top byte with RGB left at zero, giving
        // black at that alpha. For example, scale 0.4 gives alpha 102, which is 0x66000000.
        // SRC_ATOP tints only the pixels already drawn.
        val alpha = (scale * MAX_ALPHA).toInt()
        return PorterDuffColorFilter(alpha shl SHIFT_LEFT_FOR_ALPHA, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * 播放一个图标点击缩放动画
     */
    fun doPressFeedBackAnimForBigfolder(downEvent: Boolean) {
        //先取消，再做处理
        cancel()
        // Unlike doPressFeedbackAnim, this variant adds no lifecycle listener. It does not touch
        // the pivot, the global press flag, trace sections or the drawable callback.
        mPressAnimation = createPressAnimation(downEvent)
        mPressAnimation?.addUpdateListener { animation ->
            mCurrentAnimScale = animation.animatedValue as Float
            val animFraction = animation.animatedFraction
            // The cast holds because both variants built by createPressAnimation implement
            // IPressAnimation.
            val filter = createShadowColorFilter(downEvent, animFraction, (mPressAnimation as IPressAnimation).shadowAlphaScope)
            mListener.onUpdate(mCurrentAnimScale, filter)
        }
        mPressAnimation?.start()
    }

    /**
     * 播放图标按压反馈动画，缩放中心为图标中心
     * @param downEvent true下压，false回弹
     */
    fun doPressFeedbackAnim(downEvent: Boolean) {
        //先取消，再做处理
        cancel()
        // Cancelling first runs the previous animator's cancel and end callbacks, which clear the
        // flags set by that animator.
        mPressAnimation = createPressAnimation(downEvent)
        mPressAnimation?.addUpdateListener { animation ->
            mCurrentAnimScale = animation.animatedValue as Float
            val animFraction = animation.animatedFraction
            val filter = createShadowColorFilter(downEvent, animFraction, (mPressAnimation as IPressAnimation).shadowAlphaScope)
            mListener.onUpdate(mCurrentAnimScale, filter)
        }
        mPressAnimation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ICON_PRESS)
                if (mIconView is OplusBubbleTextView) {
                    val icon = (mIconView as OplusBubbleTextView).icon
                    // Without a callback, the drawable's invalidations would not reach the view,
                    // so the view attaches itself for the duration of the animation.
                    if (icon?.callback == null) {
                        LogUtils.d("IconPressAnimManager", "icon callback is null!")
                        mNeedSetCallBack = true
                        val drawable = (mIconView as OplusBubbleTextView).icon
                        drawable?.setCallback(mIconView)
                    }
                }

                // The global flag is raised only by press-down animations and is lowered again by
                // end or cancel.
                if (downEvent) {
                    IconFallenUtils.sIconPressAnimating = true
                }
                ItemsRippleAnimator.endIfPlaying(mIconView)
            }

            override fun onAnimationEnd(animation: Animator) {
                if (downEvent) {
                    IconFallenUtils.sIconPressAnimating = false
                }
                if (mIconView is OplusBubbleTextView && mNeedSetCallBack) {
                    val drawable = (mIconView as OplusBubbleTextView).icon
                    drawable?.callback
                    mNeedSetCallBack = false
                }
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ICON_PRESS)
            }

            // ValueAnimator.cancel also delivers onAnimationEnd afterwards, so the trace section
            // and the callback flag are handled there rather than here.
            override fun onAnimationCancel(animation: Animator) {
                if (downEvent) {
                    IconFallenUtils.sIconPressAnimating = false
                } else if (mIconView is OplusBubbleTextView) {
                    (mIconView as OplusBubbleTextView).mOPlusBtvExtV2.resetPressAnimatorStateForTouch(false)
                } else {
                    (mIconView as? FlexibleFolderIcon)?.restoreDarkColorFilter()
                }
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        // A centered pivot makes the scale shrink the icon toward its middle instead of its
        // top-left corner.
        mIconView.pivotX = mIconView.width * NUMBER_HALF
        mIconView.pivotY = mIconView.height * NUMBER_HALF
        if (mIconView !is SuperPowerSaveBubbleTextView) {
            KeyGuardDismissedUtils.setDisableAnimView(mIconView)
        }
        mPressAnimation?.start()
    }

    /**
     * mCurrentAnimScale is left untouched, so the next animation resumes from the scale reached at
     * cancellation.
     */
    fun cancel() {
        if (mPressAnimation != null) {
            mPressAnimation?.cancel()
            mPressAnimation = null
        }
    }

    fun getCurrentAnimScale(): Float {
        return mCurrentAnimScale
    }

    val resetPressDuration: Long
        get() {
            //根据当前缩放比例计算回弹到自然状态所需的时长
            val isLight = isLightIconPressAnimation()
            val scaleScope = if (isLight) LightAnimation.SCALE_SCOPE else NormalAnimation.SCALE_SCOPE
            val duration = if (isLight) LightAnimation.DURATION else NormalAnimation.DURATION
            // Scales the full duration by the share of the scale range still to travel. Normal
            // example: range [0.85, 1] with current scale 0.925 gives (1 - 0.925) / 0.15 = 0.5, so
            // 200 ms becomes 100 ms. This reads the shared range, whose lower end was last set by
            // a press.
            return (duration *
                    Utilities.boundToRange((scaleScope[1] - mCurrentAnimScale) / (scaleScope[1] - scaleScope[0]), 0F, 1F)).toLong()
        }

    fun isLightIconPressAnimation(): Boolean {
        // Animation levels 3 and 4 count as light. When the level is not valid, the decision falls
        // back to AppFeatureUtils.
        val isLightLevel = PlatformLevelUtils.isAnimationLevel(3) || PlatformLevelUtils.isAnimationLevel(4)
        return if (!PlatformLevelUtils.isAnimationLevelValid()) {
            AppFeatureUtils.isLightOSAnimation()
        } else isLightLevel
    }

    /**
     * A 50 ms animator whose scale range is 1 to 1, so pressing does not shrink the icon. The
     * feedback comes only from the shadow, which goes from 0 to 0.2. A release still animates from
     * the current scale back to 1.
     */
    class LightAnimation(down: Boolean, from: Float) : ValueAnimator(), IPressAnimation {
        override val shadowAlphaScope: FloatArray
            get() = SHADOW_ALPHA_SCOPE

        companion object {
            private val INTERPOLATOR = PathInterpolator(0.33F, 0F, 0.67F, 1F)
            const val DURATION = 50L
            val SCALE_SCOPE = floatArrayOf(1.0f, 1.0f)
            private val SHADOW_ALPHA_SCOPE = floatArrayOf(0.0f, 0.2f)
        }

        init {
            duration = DURATION
            interpolator = INTERPOLATOR
            if (down) {
                setFloatValues(SCALE_SCOPE[1], SCALE_SCOPE[0])
            } else {
                setFloatValues(from, SCALE_SCOPE[1])
            }
        }
    }

    /**
     * A 200 ms animator. A press goes from 1 down to 0.85, or to the IconSize's longPressScale
     * when a size is given. A release goes from the current scale back to 1. The shadow range is
     * 0..0.4, or 0..0.2 for shortcut container items.
     */
    class NormalAnimation(
            down: Boolean,
            from: Float,
            private val isShortcutContainerItemOrAdd: Boolean,
            private val size: IconSize?
    ) : ValueAnimator(), IPressAnimation {

        companion object {
            const val DURATION = 200L
            private val SHADOW_ALPHA_SCOPE = floatArrayOf(0F, 0.4F)
            private val SHADOW_ALPHA_SCOPE_CONTAINER_ITEM_OR_ADD = floatArrayOf(0.0f, 0.2f)

            /**
             * 创建PathInterpolator失败时回退为LinearInterpolator
             */
            private val INTERPOLATOR: Interpolator
                get() = try {
                    // The getter runs on each access, so every animator receives its own
                    // interpolator instance, or a linear one if construction throws.
                    PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
                } catch (e: Throwable) {
                    LogUtils.e(TAG, "PathInterpolator is error")
                    LinearInterpolator()
                }
            /**
             * This mutable array is shared by all instances. Each press rewrites its lower end,
             * and resetPressDuration reads it.
             */
            val SCALE_SCOPE = floatArrayOf(0.85f, 1.0f)
        }

        init {
            duration = DURATION
            interpolator = INTERPOLATOR
            if (down) {
                // Resetting to 0.85 first keeps a press with no size from reusing an earlier
                // icon's longPressScale.
                SCALE_SCOPE[0] = 0.85f
                size?.let { SCALE_SCOPE[0] = it.longPressScale }
                setFloatValues(SCALE_SCOPE[1], SCALE_SCOPE[0])
            } else {
                setFloatValues(from, SCALE_SCOPE[1])
            }
        }

        override val shadowAlphaScope: FloatArray
            get() = if (isShortcutContainerItemOrAdd) SHADOW_ALPHA_SCOPE_CONTAINER_ITEM_OR_ADD else SHADOW_ALPHA_SCOPE

    }

    /**
     * The update listener reads this range on every frame to turn the animated fraction into a
     * shadow alpha.
     */
    interface IPressAnimation {
        val shadowAlphaScope: FloatArray
    }

    /**
     * Receives the scale and shadow filter for each frame; applying them to a view is left to the
     * implementer.
     */
    interface PressAnimUpdateListener {

        fun onUpdate(scale: Float, filterColor: PorterDuffColorFilter)
    }

    companion object {
        private const val TAG = "IconPressAnimManager"
        /**
         * A shift of 24 puts the alpha value in the top byte of an ARGB color int.
         */
        private const val SHIFT_LEFT_FOR_ALPHA = 24
        private const val MAX_ALPHA = 255.0f
        private const val NUMBER_HALF = 0.5f
    }
}
