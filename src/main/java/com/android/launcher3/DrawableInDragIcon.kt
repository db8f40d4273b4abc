/*
 * Stacks a default drawable under a big icon drawable and cross-fades, moves and scales them
 * together during a drag. A single big-icon alpha is split so the default layer always gets its
 * complement, and each result is multiplied by the whole alpha that arrives through setAlpha.
 * Translation and scale are kept on the instance and pushed to both layers by the property objects
 * in the companion, which the spring factory methods animate. Scale is applied by rebuilding
 * bounds around the center of the size read from the big icon at construction, so that drawable
 * must already have its bounds set. IconFancyDrawable layers take alpha on their render root and
 * translation through setTranslate, while FastBitmapDrawable layers take translation through their
 * TRANS_X and TRANS_Y properties.
 */
package com.android.launcher3

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Debug
import android.util.FloatProperty
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.common.util.CallerLogUtils
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable

// Two-layer drag icon: the default drawable below the big icon drawable. Either layer may be an
// IconFancyDrawable, whose alpha has to be set on its render root instead of the drawable itself.
class DrawableInDragIcon(
    private val mBigIconDrawable: Drawable,
    private val mDefaultDrawable: Drawable // may be an IconFancyDrawable
) : LayerDrawable(arrayOf(mDefaultDrawable, mBigIconDrawable)) {
    /**
     * Big icon's share of the cross-fade, from 0 to 1; setAlphaForAllDrawables keeps mDefaultAlpha
     * equal to one minus this value.
     */
    private var mBigIconAlpha: Float = 1f
    private var mDefaultAlpha: Float = 1f
    /**
     * Fraction from 0 to 1 set by setAlpha; it multiplies both layer alphas without changing their
     * ratio.
     */
    private var mWholeAlpha: Float = 1f
    /**
     * Both translations are stored because setTranslate on a fancy layer needs X and Y together,
     * whichever axis changed.
     */
    private var mWholeTransX: Float = 0.0f
    private var mWholeTransY: Float = 0.0f
    /**
     * Factors applied to originalWidth and originalHeight in updateWholeDrawableBounds, not to the
     * current bounds.
     */
    private var mWholeScaleX: Float = 1.0f
    private var mWholeScaleY: Float = 1.0f
    private val originalWidth: Int
    private val originalHeight: Int

    /**
     * Spring driving BIG_ICON_ALPHA; its stiffness and damping are overwritten on every start, so
     * the values set here matter only until the first start.
     */
    private val mBigIconFadeAnim: SpringAnimation by lazy {
        SpringAnimation(this, BIG_ICON_ALPHA).apply {
            spring = SpringForce(0f).setStiffness(ANIM_STIFFNESS).setDampingRatio(
                SpringForce.DAMPING_RATIO_NO_BOUNCY
            )
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        }
    }

    /**
     * One shared spring instance; getBigIconFadeAnim only changes its target, so every caller gets
     * the same animation object.
     */
    private val mBigIconAlphaFadeAnim: COUISpringAnimation by lazy {
        COUISpringAnimation(this, ICON_ALPHA).apply {
            spring = COUISpringForce()
                .setBounce(ICON_TRANSFER_BOUNCE)
                .setResponse(ICON_TRANSFER_RESPONSE)
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        }
    }

    val bigIconDrawable: Drawable
        get() = mBigIconDrawable

    val defaultDrawable: Drawable
        get() = mDefaultDrawable

    init {
        // unscaled size, base for the scale animations
        originalWidth = mBigIconDrawable.bounds.width()
        originalHeight = mBigIconDrawable.bounds.height()
        // Begins fully on the big icon: big alpha 1 and default alpha 0.
        setAlphaForAllDrawables(1.0f)
    }

    /**
     * Each layer's alpha is its share times the whole alpha, scaled to 0..255 and truncated.
     * Example: big 0.3, whole 0.5 gives 38 for the big layer, and default 0.7 gives 89.
     */
    private fun updateLayerDrawableAlpha() {
        if (mBigIconDrawable is IconFancyDrawable) {
            // When the controller has no root, a fancy layer gets no alpha update at all.
            mBigIconDrawable.controller.root?.apply {
                if (isThreadPaused()) { // icon thread resume ,set icon alpha to make it visible
                    mBigIconDrawable.onResume()
                    mBigIconDrawable.onResumeThread()
                }
                this.setRootAlpha((mBigIconAlpha * mWholeAlpha * ALPHA_MAX).toInt())
                // A new root alpha only shows after a render is requested.
                this.requestRender()
            }
        } else {
            mBigIconDrawable.setAlpha((mBigIconAlpha * mWholeAlpha * ALPHA_MAX).toInt())
        }

        if (mDefaultDrawable is IconFancyDrawable) {
            mDefaultDrawable.controller.root?.apply {
                if (isThreadPaused()) { // icon thread resume ,set icon alpha to make it visible
                    mDefaultDrawable.onResume()
                    mDefaultDrawable.onResumeThread()
                }
                this.setRootAlpha((mDefaultAlpha * mWholeAlpha * ALPHA_MAX).toInt())
                this.requestRender()
            }
        } else {
            mDefaultDrawable.setAlpha((mDefaultAlpha * mWholeAlpha * ALPHA_MAX).toInt())
        }
    }

    /**
     * Keeps the scaled box centered on the original one. Example: 100 wide at scale 0.8 gives
     * width 80, left 10, right 90; at scale 1.2 it gives left -10, right 110.
     */
    private fun updateWholeDrawableBounds() {
        val scaledWidth = (originalWidth * mWholeScaleX).toInt()
        val scaledHeight = (originalHeight * mWholeScaleY).toInt()
        val left = (originalWidth - scaledWidth) / 2
        val top = (originalHeight - scaledHeight) / 2
        val right = left + scaledWidth
        val bottom = top + scaledHeight

        // The container and both layers share one rectangle so the layers stay aligned while
        // scaling.
        setBounds(left, top, right, bottom)
        mBigIconDrawable.setBounds(left, top, right, bottom)
        mDefaultDrawable.setBounds(left, top, right, bottom)

        invalidateSelf()
    }

    /**
     * Returns an unstarted spring toward the given scale, with zero bounce and 0.4 response; the
     * caller starts it, and each frame goes through WHOLE_ICON_SCALE_X.
     */
    fun createScaleXAnimation(index: Int, scale: Float): COUISpringAnimation {
        val animation = COUISpringAnimation(this, WHOLE_ICON_SCALE_X)
        val spring = COUISpringForce()
            .setBounce(ICON_TRANSFER_BOUNCE)
            .setResponse(ICON_TRANSFER_RESPONSE)
        spring.finalPosition = scale.toDouble()
        animation.spring = spring
        animation.setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        return animation
    }

    fun createScaleYAnimation(index: Int, scale: Float): COUISpringAnimation {
        val animation = COUISpringAnimation(this, WHOLE_ICON_SCALE_Y)
        val spring = COUISpringForce()
            .setBounce(ICON_TRANSFER_BOUNCE)
            .setResponse(ICON_TRANSFER_RESPONSE)
        spring.finalPosition = scale.toDouble()
        animation.spring = spring
        animation.setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        return animation
    }

    /**
     * Translation springs work the same way as the scale ones, writing through WHOLE_ICON_TRANS_X
     * or WHOLE_ICON_TRANS_Y.
     */
    fun createTransXSpringAnimation(transX: Float): COUISpringAnimation {
        val animation = COUISpringAnimation(this, WHOLE_ICON_TRANS_X)
        val spring = COUISpringForce()
            .setBounce(ICON_TRANSFER_BOUNCE)
            .setResponse(ICON_TRANSFER_RESPONSE)
        spring.finalPosition = transX.toDouble()
        animation.spring = spring
        animation.setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        return animation
    }

    fun createTransYSpringAnimation(transY: Float): COUISpringAnimation {
        val animation = COUISpringAnimation(this, WHOLE_ICON_TRANS_Y)
        val spring = COUISpringForce()
            .setBounce(ICON_TRANSFER_BOUNCE)
            .setResponse(ICON_TRANSFER_RESPONSE)
        spring.finalPosition = transY.toDouble()
        animation.spring = spring
        animation.setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        return animation
    }

    /**
     * The target is the big icon's share, so the default layer fades the opposite way as the
     * spring runs.
     */
    fun getBigIconFadeAnim(alpha: Float): COUISpringAnimation {
        mBigIconAlphaFadeAnim.spring.finalPosition = alpha.toDouble()
        return mBigIconAlphaFadeAnim
    }

    /**
     * Example: 0.25 gives the big icon 0.25 and the default drawable 0.75, before the whole alpha
     * is applied.
     */
    fun setAlphaForAllDrawables(alpha: Float) {
        mBigIconAlpha = alpha
        mDefaultAlpha = 1.0f - alpha
        updateLayerDrawableAlpha()
    }

    /**
     * Fancy layers get both stored offsets truncated to whole pixels, for example 3.9 becomes 3.
     */
    fun setTransXForAllDrawables(transX: Float) {
        mWholeTransX = transX
        if (mBigIconDrawable is FastBitmapDrawable) {
            FastBitmapDrawable.TRANS_X.set(mBigIconDrawable, mWholeTransX)
        }
        if (mDefaultDrawable is FastBitmapDrawable) {
            FastBitmapDrawable.TRANS_X.set(mDefaultDrawable, mWholeTransX)
        }
        if (mBigIconDrawable is IconFancyDrawable) {
            mBigIconDrawable.setTranslate(
                mWholeTransX.toInt(),
                mWholeTransY.toInt()
            )
        }
        if (mDefaultDrawable is IconFancyDrawable) {
            mDefaultDrawable.setTranslate(
                mWholeTransX.toInt(),
                mWholeTransY.toInt()
            )
        }
    }

    fun setTransYForAllDrawables(transY: Float) {
        mWholeTransY = transY

        // A FastBitmapDrawable layer gets only the axis that changed, through its own property.
        if (mBigIconDrawable is FastBitmapDrawable) {
            FastBitmapDrawable.TRANS_Y.set(mBigIconDrawable, mWholeTransY)
        }
        if (mDefaultDrawable is FastBitmapDrawable) {
            FastBitmapDrawable.TRANS_Y.set(mDefaultDrawable, mWholeTransY)
        }
        if (mBigIconDrawable is IconFancyDrawable) {
            mBigIconDrawable.setTranslate(
                mWholeTransX.toInt(),
                mWholeTransY.toInt()
            )
            // Redraws the fancy layer so the new offset shows.
            mBigIconDrawable.invalidateSelf()
        }
        if (mDefaultDrawable is IconFancyDrawable) {
            mDefaultDrawable.setTranslate(
                mWholeTransX.toInt(),
                mWholeTransY.toInt()
            )
            mDefaultDrawable.invalidateSelf()
        }
    }

    /**
     * Uses the default stiffness and no-bounce damping.
     */
    fun startBigIconFadeAnim(finalPosition: Float) {
        startBigIconFadeAnim(finalPosition, ANIM_STIFFNESS, SpringForce.DAMPING_RATIO_NO_BOUNCY)
    }

    private fun startBigIconFadeAnim(
        finalAlpha: Float,
        stiffness: Float = ANIM_STIFFNESS,
        dampingRatio: Float = SpringForce.DAMPING_RATIO_NO_BOUNCY
    ) {
        // A running fade is stopped before the target check, so it cannot keep changing alpha
        // after an early return.
        if (mBigIconFadeAnim.isRunning) {
            mBigIconFadeAnim.cancel()
        }

        // Exact float comparison; when the alpha is already at the target, no animation starts.
        if (mBigIconAlpha == finalAlpha) {
            return
        }

        mBigIconFadeAnim.spring.setStiffness(stiffness)
        mBigIconFadeAnim.spring.setDampingRatio(dampingRatio)

        mBigIconFadeAnim.animateToFinalPosition(finalAlpha)
    }

    companion object {
        private const val TAG = "LayerIconDrawable"

        private const val ALPHA_MAX = 255

        /**
         * Smallest step of 0.001 that the springs treat as visible, suited to values on a 0..1
         * scale.
         */
        private const val MIN_VISIBLE_CHANGE: Float = 1.0f / 1000f

        const val ICON_TRANSFER_BOUNCE: Float = 0.0f

        const val ICON_TRANSFER_RESPONSE: Float = 0.4f

        const val ANIM_STIFFNESS: Float = 438.65f


        /**
         * ICON_ALPHA and BIG_ICON_ALPHA both read the big icon share and write through
         * setAlphaForAllDrawables, so either animation fades both layers.
         */
        private val ICON_ALPHA: FloatPropertyCompat<DrawableInDragIcon> =
            object : FloatPropertyCompat<DrawableInDragIcon>("icon_alpha") {
                override fun getValue(icon: DrawableInDragIcon): Float = icon.mBigIconAlpha

                override fun setValue(icon: DrawableInDragIcon, value: Float) {
                    icon.setAlphaForAllDrawables(value)
                }
            }

        /**
         * Same alpha property in FloatProperty form, used by the quickstep SpringAnimation.
         */
        private val BIG_ICON_ALPHA: FloatProperty<DrawableInDragIcon> =
            object : FloatProperty<DrawableInDragIcon>("big_icon_alpha") {
                override fun get(layerIconDrawable: DrawableInDragIcon): Float =
                    layerIconDrawable.mBigIconAlpha

                override fun setValue(layerIconDrawable: DrawableInDragIcon, value: Float) {
                    layerIconDrawable.setAlphaForAllDrawables(value)
                }
            }

        private val WHOLE_ICON_TRANS_X: FloatPropertyCompat<DrawableInDragIcon> =
            object : FloatPropertyCompat<DrawableInDragIcon>("icon_trans_x") {
                override fun getValue(icon: DrawableInDragIcon): Float = icon.mWholeTransX

                override fun setValue(icon: DrawableInDragIcon, value: Float) {
                    icon.setTransXForAllDrawables(value)
                }
            }

        private val WHOLE_ICON_TRANS_Y: FloatPropertyCompat<DrawableInDragIcon> =
            object : FloatPropertyCompat<DrawableInDragIcon>("icon_trans_y") {
                override fun getValue(icon: DrawableInDragIcon): Float = icon.mWholeTransY

                override fun setValue(icon: DrawableInDragIcon, value: Float) {
                    icon.setTransYForAllDrawables(value)
                }
            }

        private val WHOLE_ICON_SCALE_Y: FloatPropertyCompat<DrawableInDragIcon> =
            object : FloatPropertyCompat<DrawableInDragIcon>("icon_scale_y") {
                override fun getValue(icon: DrawableInDragIcon): Float {
                    return icon.mWholeScaleY
                }

                // Setting either scale axis rebuilds the bounds for both axes from the stored
                // factors.
                override fun setValue(icon: DrawableInDragIcon, value: Float) {
                    icon.apply {
                        mWholeScaleY = value
                        updateWholeDrawableBounds()
                    }
                }
            }

        private val WHOLE_ICON_SCALE_X: FloatPropertyCompat<DrawableInDragIcon> =
            object : FloatPropertyCompat<DrawableInDragIcon>("icon_scale_x") {
                override fun getValue(icon: DrawableInDragIcon): Float {
                    return icon.mWholeScaleX
                }

                override fun setValue(icon: DrawableInDragIcon, value: Float) {
                    icon.apply {
                        mWholeScaleX = value
                        updateWholeDrawableBounds()
                    }
                }
            }
    }

    /**
     * Logs with ten caller frames when shouldPrintAlphaLog allows it and info logging is on,
     * before mWholeAlpha is replaced.
     */
    override fun setAlpha(alpha: Int) {
        if (shouldPrintAlphaLog(alpha / ALPHA_MAX.toFloat(), mWholeAlpha) && LogUtils.isLoggableInfo()) {
            CallerLogUtils.logWithCallers(
                Debug.getCallers(10), TAG,
                "setAlpha=" + (mWholeAlpha * ALPHA_MAX) + "; oldAlpha = " + alpha + "; caller = "
            );
        }
        // Example: 128 becomes about 0.502; it is applied per layer instead of being passed to
        // LayerDrawable.
        mWholeAlpha = alpha / (ALPHA_MAX.toFloat());
        updateLayerDrawableAlpha();
    }
}
