/*
 * Wraps one view with two animation helpers built on AbsAnimation: one drives alpha, the other
 * uniform scale. Callers pass an AnimInfo to the create methods. Each method marks it as spring or
 * non-spring, then casts what the helper builds to the requested type. The state-switch methods
 * either apply an end value at once or build an animator from the view's current value, tagging
 * both paths with FLAG_STATE_SWITCHING. The companion holds the scene-flag bits and the two
 * FloatProperty objects the helpers report as their animated property.
 */
package com.android.quickstep.util.animation

import android.animation.Animator
import android.util.FloatProperty
import android.view.View
import com.android.common.util.RenderNodeHelper
import com.oplus.animation.OplusAsyncAnimatorUtils

/**
 * Both helpers are created once in init against the constructor's view, so every method here acts
 * on that same view.
 */
class AnimationImpl(private var mViewTarget: View) {
    private var mAlphaAnim: AlphaAnim
    private var mScaleAnim: ScaleAnim

    init {
        mAlphaAnim = AlphaAnim(mViewTarget)
        mScaleAnim = ScaleAnim(mViewTarget)
    }

    fun createScaleAnim(animInfo: AnimInfo): Animator? {
        // The safe cast turns any built object that is not an Animator into null rather than
        // throwing.
        return (mScaleAnim.buildAnimation(animInfo.setSpring(false)) as? Animator)
    }

    fun createScaleHandFollowAnim(animInfo: AnimInfo): HandFollowSpringAnimProxy? {
        // A spring build can come back as either a hand-follow proxy or a SpringAnimation, so this
        // method and createScaleSpringAnim each return null when the result is the other kind.
        return mScaleAnim.buildAnimation(animInfo.setSpring(true)) as? HandFollowSpringAnimProxy
    }

    fun createScaleSpringAnim(animInfo: AnimInfo): SpringAnimation? {
        return (mScaleAnim.buildAnimation(animInfo.setSpring(true)) as? SpringAnimation)
    }

    fun createAlphaHandFollowAnim(animInfo: AnimInfo): HandFollowSpringAnimProxy {
        // Unlike the other builders, this cast is unchecked: a null or differently typed result
        // throws instead of returning null.
        return mAlphaAnim.buildAnimation(animInfo.setSpring(true)) as HandFollowSpringAnimProxy
    }

    fun createAlphaSpringAnim(animInfo: AnimInfo): SpringAnimation? {
        return (mAlphaAnim.buildAnimation(animInfo.setSpring(true)) as? SpringAnimation)
    }

    fun createAlphaAnim(animInfo: AnimInfo): Animator? {
        return (mAlphaAnim.buildAnimation(animInfo.setSpring(false)) as? Animator)
    }

    /**
     * With animate false the end value is applied immediately and null is returned, so callers
     * must handle a null animator on that path.
     */
    fun stateSwitchForAlpha(animate: Boolean, endValue: Float): Animator? {
        if (!animate) {
            mAlphaAnim.setValueWithoutAnim(endValue, FLAG_STATE_SWITCHING)
            return null
        }

        // The animation starts from the view's current alpha, so a switch interrupted midway
        // continues from where the view is.
        val info =
            AnimInfo(mViewTarget.alpha, endValue).setSceneFlag(FLAG_STATE_SWITCHING)
                .setStrategy(Strategy.IGNORE_IF_SAME)
        return mAlphaAnim.buildAnimation(info) as? Animator
    }

    fun stateSwitchForScale(animate: Boolean, endValue: Float): Animator? {
        if (!animate) {
            mScaleAnim.setValueWithoutAnim(endValue, FLAG_STATE_SWITCHING)
            return null
        }
        // Only scaleX is read as the start value; VIEW_SCALE writes the same value to both axes.
        val info =
            AnimInfo(mViewTarget.scaleX, endValue).setSceneFlag(FLAG_STATE_SWITCHING)
                .setStrategy(Strategy.IGNORE_IF_SAME)
        return mScaleAnim.buildAnimation(info) as? Animator
    }

    /**
     * Without an explicit scene, the value is tagged FLAG_OTHERS.
     */
    fun setAlphaWithoutAnim(value: Float, sceneFlag: Int = FLAG_OTHERS) {
        mAlphaAnim.setValueWithoutAnim(value, sceneFlag)
    }

    fun setScaleWithoutAnim(value: Float, sceneFlag: Int = FLAG_OTHERS) {
        mScaleAnim.setValueWithoutAnim(value, sceneFlag)
    }

    fun clearScaleHandFollowFlag(clearedScene: AbsAnimation.HandFollowScene?) {
        mScaleAnim.clearHandFollowFlag(clearedScene)
    }

    fun clearAlphaHandFollowFlag(clearedScene: AbsAnimation.HandFollowScene?) {
        mAlphaAnim.clearHandFollowFlag(clearedScene)
    }

    fun clearResetRunnable() {
        mAlphaAnim.clearResetRunnable()
        mScaleAnim.clearResetRunnable()
    }

    class AlphaAnim(viewTarget: View) : AbsAnimation<View>(viewTarget) {
        public override val floatProperty: FloatProperty<View> get() {
            return VIEW_ALPHA
        }

        public override fun renderAnimUpdate(animateValue: Float) {
            RenderNodeHelper.setViewAlpha(mTarget, animateValue)
        }

        public override val type: Int get() {
            return 1
        }
    }

    class ScaleAnim(viewTarget: View) : AbsAnimation<View>(viewTarget) {
        public override val floatProperty: FloatProperty<View> get() {
            return VIEW_SCALE
        }

        /**
         * Scale is uniform: the same animated value goes to both X and Y.
         */
        public override fun renderAnimUpdate(animateValue: Float) {
            OplusAsyncAnimatorUtils.setScaleX(mTarget, animateValue)
            OplusAsyncAnimatorUtils.setScaleY(mTarget, animateValue)
        }

        public override val type: Int get() {
            return 2
        }
    }

    enum class Strategy {
        CONTINUE, IGNORE_IF_SAME,

        ANYWAY_NEW,

        CONTINUE_ANYWAY
    }

    companion object {
        private const val TAG = "AnimationImpl"

        // Scene Flags.
        const val FLAG_NONE: Int = 0

        /**
         * Each flag is a distinct bit (1, 2, 4, 8, 16, then 32 for notification center, 64 and
         * 128), so flags can be OR-ed into one scene mask.
         */
        const val FLAG_APP_TRANSITION: Int = 1 shl 0

        const val FLAG_STATE_SWITCHING: Int = 1 shl 1

        const val FLAG_STATE_OVERLAY: Int = 1 shl 2

        const val FLAG_GLOBAL_SEARCH: Int = 1 shl 3

        const val FLAG_SWIPE_UP_TO_RECENT: Int = 1 shl 4

        const val FLAG_OTHERS_LOW_LEVEL: Int = 1 shl 6

        const val FLAG_OTHERS: Int = 1 shl 7

        const val FLAG_NOTIFICATION_CENTER: Int = 1 shl 5

        @JvmStatic
        fun flagToString(flag: Int): String {
            // Matches single flags exactly, so a combined mask such as FLAG_APP_TRANSITION or
            // FLAG_STATE_SWITCHING (value 3) yields "Unknown".
            when (flag) {
                FLAG_NONE -> return "None"
                FLAG_APP_TRANSITION -> return "AppTransition"
                FLAG_STATE_SWITCHING -> return "StateSwitching"
                FLAG_GLOBAL_SEARCH -> return "PullDownToSearchApp"
                FLAG_STATE_OVERLAY -> return "Overlay"
                FLAG_SWIPE_UP_TO_RECENT -> return "SwipeToRecent"
                FLAG_OTHERS -> return "Others"
                FLAG_OTHERS_LOW_LEVEL -> return "OthersLowLevel"
                else -> return "Unknown"
            }
        }

        val VIEW_SCALE: FloatProperty<View> =
            object : FloatProperty<View>("view_scale") {
                override fun setValue(view: View, value: Float) {
                    // A NaN value leaves the current scale untouched on both axes instead of
                    // writing it.
                    if (!value.isNaN()) {
                        view.scaleX = value
                    }
                    if (!value.isNaN()) {
                        view.scaleY = value
                    }
                }

                // Reports scaleX alone as the property's value.
                override fun get(view: View): Float {
                    return view.scaleX
                }
            }

        val VIEW_ALPHA: FloatProperty<View> =
            object : FloatProperty<View>("view_alpha") {
                override fun setValue(view: View, value: Float) {
                    // Writes the value as given, with no NaN filtering.
                    view.alpha = value
                }

                override fun get(view: View): Float {
                    return view.alpha
                }
            }
    }
}
