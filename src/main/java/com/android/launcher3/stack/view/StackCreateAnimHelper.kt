/*
 * Builds and resets the spring animations used while one item is dragged over another to make a
 * stack, and while the drag view or drag surface settles into its final spot. Companion helpers
 * select bounce, response and spring type from two flags, isAccept and isDrop, and drop always
 * takes precedence over accept. Instance methods pick one of two paths: a StackGroupView animates
 * its own bgView, recyclerView and indicator, while any other view springs the shared
 * StackGroupBackground's mScale. Each builder collects StackEditAnimationWrapper springs into a
 * StackEditAnimationSet that plays them together. Translation-X springs can follow workspace
 * scrolling through update listeners that add the scroll offset frame by frame.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringProperty
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringScaleX
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringScaleY
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringTranslationX
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringTranslationY
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Interpolator
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.common.config.AnimationConstant
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.Workspace
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.DragViewAnimHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUIFloatPropertyCompat
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.jvm.JvmStatic
import garsatia.appplugin.groupcard.widget.carousel.CarouselAdapter
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView
import garsatia.appplugin.groupcard.widget.carousel.CarouselItemContainerView
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator

/**
 * Stack create animator helper。
 */
class StackCreateAnimHelper(private val background: StackGroupBackground) {
    /**
     * Constants and stateless helpers shared by the instance builders and by callers elsewhere;
     * none of them read or write the background held by an instance.
     */
    companion object {
        /*********************************common*********************************************/
        const val DRAG_VIEW_SCALE_RESET = 1.0f
        const val DRAG_VIEW_TO_POSITION_BOUNCE = 0.25f
        const val DRAG_VIEW_TO_POSITION_RESPONSE = 0.5f
        /**
         * The _SCROLLING pair is a softer bounce and response variant of the pair above it: 0.15
         * against 0.25, and 0.3 against 0.5.
         */
        const val DRAG_VIEW_TO_POSITION_BOUNCE_SCROLLING = 0.15f
        const val DRAG_VIEW_TO_POSITION_RESPONSE_SCROLLING = 0.3f
        const val DRAG_VIEW_TO_POSITION_DURATION = 300

        // upper limit of the drag velocity
        private const val DRAG_TO_POSITION_MAX_VELOCITY = 8000f

        private const val BG_SCALE_BOUNCE_ACCEPT = 0.0f
        private const val BG_SCALE_BOUNCE_ACCEPT_RESET = 0.0f
        private const val BG_SCALE_BOUNCE_DROP = 0.0f
        private const val BG_SCALE_RESPONSE_ACCEPT = 0.5f
        private const val BG_SCALE_RESPONSE_ACCEPT_RESET = 0.5f
        private const val BG_SCALE_RESPONSE_DROP = 0.4f
        private const val DEST_VIEW_SCALE_ACCEPT = 0.85f
        private const val DEST_VIEW_TRANSLATION_BOUNCE_ACCEPT = 0.0f
        private const val DEST_VIEW_TRANSLATION_BOUNCE_ACCEPT_RESET = 0.0f
        private const val DEST_VIEW_TRANSLATION_BOUNCE_DROP = 0.0f
        private const val DEST_VIEW_TRANSLATION_FACTOR_ACCEPT = 0.8f
        private const val DEST_VIEW_TRANSLATION_RESPONSE_ACCEPT = 0.5f
        private const val DEST_VIEW_TRANSLATION_RESPONSE_ACCEPT_RESET = 0.5f
        private const val DEST_VIEW_TRANSLATION_RESPONSE_DROP = 0.3f
        private const val INDICATOR_ALPHA_BOUNCE_HIDE = 0.0f
        private const val INDICATOR_ALPHA_BOUNCE_SHOW = 0.0f
        private const val INDICATOR_ALPHA_RESPONSE_HIDE = 0.25f
        private const val INDICATOR_ALPHA_RESPONSE_SHOW = 0.4f

        /**
         * A single interpolator instance held in the companion, so every user shares the same
         * object.
         */
        val DRAG_VIEW_TO_POSITION_INTERPOLATOR: Interpolator = COUIMoveEaseInterpolator()

        // dragView translation X with scroll propertyCompat
        val DRAG_VIEW_TRANSLATION_X: FloatPropertyCompat<DragView<*>> =
            object : FloatPropertyCompat<DragView<*>>("dragViewTranslationX") {
                // Reads translationXWithScroll rather than translationX, so a spring driving this
                // property starts from and writes to the scroll-adjusted position.
                // getDragViewToPositionAnimator seeds that field from translationX before using
                // this property.
                override fun getValue(view: DragView<*>): Float {
                    return view.translationXWithScroll
                }

                // Writes only the scroll-aware field, and leaves it to DragView to apply the
                // value.
                override fun setValue(view: DragView<*>, value: Float) {
                    view.translationXWithScroll = value
                }
            }

        // drag surface translation X propertyCompat
        val SURFACE_TRANSLATION_X: FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister> =
            object : FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister>("surfaceTranslationX") {
                // The SURFACE_* properties let springs animate plain fields on an AnimUpdateLister
                // rather than a View. The listener then carries those values over to the drag
                // surface.
                override fun getValue(listener: DragSurfaceAnimHelper.AnimUpdateLister): Float {
                    return listener.animTranslationX
                }

                // Stores the animated value only; the listener object applies it to the surface
                // elsewhere.
                override fun setValue(listener: DragSurfaceAnimHelper.AnimUpdateLister, value: Float) {
                    listener.animTranslationX = value
                }
            }

        // drag surface translation Y propertyCompat
        val SURFACE_TRANSLATION_Y: FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister> =
            object : FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister>("surfaceTranslationY") {
                // Same pattern as SURFACE_TRANSLATION_X, but bound to animTranslationY.
                override fun getValue(listener: DragSurfaceAnimHelper.AnimUpdateLister): Float {
                    return listener.animTranslationY
                }

                override fun setValue(listener: DragSurfaceAnimHelper.AnimUpdateLister, value: Float) {
                    listener.animTranslationY = value
                }
            }

        // drag surface scale x propertyCompat
        val SURFACE_SCALE_X: FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister> =
            object : FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister>("surfaceScaleX") {
                // Scale X and scale Y are separate properties, so getDragSurfaceToPositionAnimator
                // can spring each axis toward its own target.
                override fun getValue(listener: DragSurfaceAnimHelper.AnimUpdateLister): Float {
                    return listener.animScaleX
                }

                override fun setValue(listener: DragSurfaceAnimHelper.AnimUpdateLister, value: Float) {
                    listener.animScaleX = value
                }
            }

        // drag surface scale y propertyCompat
        val SURFACE_SCALE_Y: FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister> =
            object : FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister>("surfaceScaleY") {
                override fun getValue(listener: DragSurfaceAnimHelper.AnimUpdateLister): Float {
                    return listener.animScaleY
                }

                override fun setValue(listener: DragSurfaceAnimHelper.AnimUpdateLister, value: Float) {
                    listener.animScaleY = value
                }
            }

        // drag surface alpha propertyCompat
        val SURFACE_ALPHA: FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister> =
            object : FloatPropertyCompat<DragSurfaceAnimHelper.AnimUpdateLister>("surfaceAlpha") {
                // Alpha follows the same getter and setter pattern.
                // getDragSurfaceToPositionAnimator springs it from 1 to 0 when needAlpha is set.
                override fun getValue(listener: DragSurfaceAnimHelper.AnimUpdateLister): Float {
                    return listener.animAlpha
                }

                override fun setValue(listener: DragSurfaceAnimHelper.AnimUpdateLister, value: Float) {
                    listener.animAlpha = value
                }
            }

        /**
        * Get Expected Value By Fraction.
        */
        @JvmStatic
        fun getTranslateXEvaluatorWithFraction(
            launcher: Launcher?,
            fraction: Float,
            startValue: Float,
            endValue: Float,
            anchorView: View,
            startScrollX: Int
        ): Float {
            // Maps the fraction onto the start to end range, then adds the anchor's scroll shift.
            // For example, fraction 0.5 from 0 to 200 gives 100, and the current scroll offset
            // relative to startScrollX is added to that.
            return getTranslateXAddedScroll(
                launcher,
                Utilities.mapRange(
                    fraction,
                    startValue,
                    endValue
                ),
                anchorView,
                startScrollX
            )
        }

        /**
        * Get Expected Value BY Value.
        */
        @JvmStatic
        fun getTranslateXEvaluatorWithValue(
            launcher: Launcher?,
            currentValue: Float,
            anchorView: View,
            startScrollX: Int
        ): Float {
            // Variant for callers that already hold the interpolated value, so only the scroll
            // shift is added.
            return getTranslateXAddedScroll(
                launcher,
                currentValue,
                anchorView,
                startScrollX
            )
        }

        /**
         * Reads anchorView.scrollX at call time, so the result reflects the anchor's scroll at the
         * moment of evaluation.
         */
        @JvmStatic
        private fun getTranslateXAddedScroll(
            launcher: com.android.launcher3.Launcher?,
            currentValue: Float,
            anchorView: View,
            startScrollX: Int
        ): Float {
            return currentValue + getXScroll(launcher, anchorView, anchorView.scrollX, startScrollX)
        }

        /**
         * Converts the change in the anchor's scroll from startScrollX to currentScrollX into an X
         * shift, using the drag layer's getTranslateXScrollWithAnchor.
         */
        @JvmStatic
        fun getXScroll(
            launcher: com.android.launcher3.Launcher?,
            anchorView: View,
            currentScrollX: Int,
            startScrollX: Int
        ): Float {
            // Launcher can be null; both a null launcher and a null dragLayer lead to the 0.0f
            // fallback below.
            val dragLayer = launcher?.dragLayer
            if (dragLayer != null) {
                return dragLayer.getTranslateXScrollWithAnchor(anchorView,
                    currentScrollX, startScrollX)
            }
            // With no drag layer there is nothing to compensate for, so the caller's X value is
            // used unchanged.
            return 0.0f
        }

        /**
         * Fling velocity of the current drag, null if there is no velocity tracker.
         */
        @JvmStatic
        fun getVelocity(launcher: com.android.launcher3.Launcher?): PointF? {
            // Walks launcher, dragController, flingToDeleteHelper and velocityTracker in turn; a
            // null at any link makes the whole function return null, so callers treat null as
            // having no initial velocity.
            val velocityTracker = if (launcher != null) {
                launcher.dragController?.flingToDeleteHelper?.velocityTracker
            } else {
                null
            } ?: return null
            // launcher is already known to be non-null at this point, so the elvis return is only
            // there to satisfy the type checker.
            val configuration = ViewConfiguration.get(launcher ?: return null)
            // Caps the speed at the lower of the two limits. If the system reports 12000, the cap
            // is 8000; if it reports 6000, the cap is 6000.
            val maxVelocity = Math.min(DRAG_TO_POSITION_MAX_VELOCITY,
                configuration.scaledMaximumFlingVelocity.toFloat())
            LogUtils.d("STACK-StackGroupBackground", "getVelocity maxVelocity:$maxVelocity," +
                    " configVelocity:${configuration.scaledMaximumFlingVelocity}")

            // Units of 1000 make the tracker report pixels per second, clamped to maxVelocity on
            // each axis.
            velocityTracker.computeCurrentVelocity(1000, maxVelocity)
            // The result has signed components, and the translation springs receive them directly
            // as their starting velocity.
            return PointF(velocityTracker.xVelocity, velocityTracker.yVelocity)
        }
        /*********************************stack create and stack edit animator spring attr*********************************************/
        const val DRAG_SURFACE_TO_POSITION_BOUNCE = 0.25f
        const val DRAG_SURFACE_TO_POSITION_RESPONSE = 0.5f
        /**
         * Milliseconds, applied as the duration of getDragSurfaceAlphaHideAnim.
         */
        const val DRAG_SURFACE_ALPHA_HIDE_DURATION = 100L
        const val TITLE_ALPHA_HIDE_DURATION = 100L
        const val TITLE_ALPHA_SHOW_DURATION = 350L

        /**
         * The title switch interpolator is the same instance as this one, so changing this value
         * also changes the title fade.
         */
        val DRAG_SURFACE_ALPHA_HIDE_INTERPOLATOR: Interpolator =
            AnimationConstant.PATH_INTERPOLATOR_11
        val TITLE_ALPHA_SWITCH_INTERPOLATOR: Interpolator =
            DRAG_SURFACE_ALPHA_HIDE_INTERPOLATOR

        /**
         * Returns 0 for every combination of flags; the parameters are there only to keep the
         * signature in line with the sibling helpers.
         */
        @JvmStatic
        fun getStackCreateDestViewBounce(isAccept: Boolean, isDrop: Boolean): Float {
            return 0.0f
        }

        /**
         * Drop gives 0.3 and every other case gives 0.5. isAccept is not consulted.
         */
        @JvmStatic
        fun getStackCreateDestViewResponse(isAccept: Boolean, isDrop: Boolean): Float {
            // 拖拽放下动画0.3f，其余0.5f
            return if (isDrop) 0.3f else 0.5f
        }

        /**
         * Checked in order: isDrop first, so isAccept=true with isDrop=true yields the DROP type,
         * not ACCEPT.
         */
        @JvmStatic
        fun getStackCreateDestViewSpringType(isAccept: Boolean, isDrop: Boolean):
                ViewSpringAnimationHelper.SpringType {
            // 拖拽放下动画STACK_CREATE_DEST_VIEW_DROP，接纳动画STACK_CREATE_DEST_VIEW_ACCEPT，
            // 其余STACK_CREATE_DEST_VIEW_ACCEPT_RESET
            return if (isDrop) {
                StackEditAnimationHelper.StackSpringType.STACK_CREATE_DEST_VIEW_DROP
            } else if (isAccept) {
                StackEditAnimationHelper.StackSpringType.STACK_CREATE_DEST_VIEW_ACCEPT
            } else {
                StackEditAnimationHelper.StackSpringType.STACK_CREATE_DEST_VIEW_ACCEPT_RESET
            }
        }

        /**
         * Always 0. getBackgroundAnimator uses it as the spring's bounce value.
         */
        @JvmStatic
        fun getStackCreateBgIndicatorBounce(isAccept: Boolean, isDrop: Boolean): Float {
            return 0.0f
        }

        /**
         * Drop gives 0.4 and everything else 0.5; getBackgroundAnimator uses it as the spring's
         * response value.
         */
        @JvmStatic
        fun getStackCreateBgIndicatorResponse(isAccept: Boolean, isDrop: Boolean): Float {
            // 拖拽放下动画0.4f，其余0.5f
            return if (isDrop) 0.4f else 0.5f
        }

        /**
         * Same ordering as the dest view helper: DROP wins over ACCEPT, and ACCEPT_RESET covers
         * accept=false with drop=false.
         */
        @JvmStatic
        fun getStackCreateBgIndicatorSpringType(isAccept: Boolean, isDrop: Boolean):
                ViewSpringAnimationHelper.SpringType {
            // 拖拽放下动画STACK_CREATE_BG_INDICATOR_DROP，接纳动画STACK_CREATE_BG_INDICATOR_ACCEPT，其余STACK_CREATE_BG_INDICATOR_ACCEPT_RESET
            return if (isDrop) {
                StackEditAnimationHelper.StackSpringType.STACK_CREATE_BG_INDICATOR_DROP
            } else if (isAccept) {
                StackEditAnimationHelper.StackSpringType.STACK_CREATE_BG_INDICATOR_ACCEPT
            } else {
                StackEditAnimationHelper.StackSpringType.STACK_CREATE_BG_INDICATOR_ACCEPT_RESET
            }
        }

        /**
         * Always 0, whatever the flags.
         */
        @JvmStatic
        fun getStackCreateIndicatorShowHideBounce(isAccept: Boolean, isDrop: Boolean): Float {
            return 0.0f
        }

        /**
         * Either flag set gives 0.25; only the case with both false gives 0.4.
         */
        @JvmStatic
        fun getStackCreateIndicatorShowHideResponse(isAccept: Boolean, isDrop: Boolean): Float {
            // 接纳或拖拽放下0.25f，其余0.4f
            return if (isAccept || isDrop) 0.25f else 0.4f
        }

        /**
         * Both accept and drop hide the indicator; only the reset case with both flags false shows
         * it again.
         */
        @JvmStatic
        fun getStackCreateIndicatorShowHideSpringType(isAccept: Boolean, isDrop: Boolean):
                ViewSpringAnimationHelper.SpringType {
            // 接纳或拖拽放下STACK_CREATE_INDICATOR_HIDE，其余STACK_CREATE_INDICATOR_SHOW
            return if (isAccept || isDrop) {
                StackEditAnimationHelper.StackSpringType.STACK_CREATE_INDICATOR_HIDE
            } else {
                StackEditAnimationHelper.StackSpringType.STACK_CREATE_INDICATOR_SHOW
            }
        }
    }

    /**
    * 根据动画类型获取dragOverView动画
    * @param invalidateDelegate StackGroupView or StackBackground
    * @param isAccept Boolean 是否为接纳
    * @param isDrop Boolean 是否为拖拽放下
    * @param onStart Runnable? 动画开始时执行
    * @param onCancel Runnable? 动画取消时执行
    * @param onEnd Runnable? 动画结束后执行
    */
    fun getDragOverViewAnimator(
        invalidateDelegate: View,
        destView: View?,
        isAccept: Boolean = false,
        isDrop: Boolean = false,
        onStart: Runnable? = null,
        onCancel: Runnable? = null,
        onEnd: Runnable? = null
    ): StackEditAnimationSet? {
        // Only a StackGroupView gets the per-child animation; any other delegate falls back to
        // springing background.mScale, and destView is ignored on that path.
        return if (invalidateDelegate is StackGroupView) {
            getStackGroupViewAnimator(invalidateDelegate, destView, isAccept, isDrop, onStart, onCancel, onEnd)
        } else {
            getBackgroundAnimator(invalidateDelegate, isAccept, isDrop, onStart, onCancel, onEnd)
        }
    }

    /**
    * 获取创建文件夹时对方view的动画
    * @param launcher Launcher?
    * @param destView View? 需要做动画的view
    * @param isAccept Boolean 是否为接纳
    * @param isDrop Boolean 是否为拖拽放下
    * @param onStart Runnable? 动画开始时执行
    * @param onEnd Runnable? 动画结束后执行
    */
    fun getDestViewAnimator(
        launcher: Launcher?,
        destView: View?,
        isAccept: Boolean = false,
        isDrop: Boolean = false,
        onStart: Runnable? = null,
        onEnd: Runnable? = null
    ): StackEditAnimationSet? {
        // Without a destination view there is nothing to animate, so callers get null instead of
        // an empty set.
        if (destView == null) {
            return null
        }
        // dest view content height
        var targetTranslationY = DragViewAnimHelper.getDestViewContentWidthAndHeight(destView, launcher)[1].toFloat()
        // Picks translation Y from the content height. With height 200: drop gives 200, accept
        // without drop gives 200 × 0.8 = 160, and reset gives 0.
        if (!isDrop) {
            if (isAccept) {
                targetTranslationY *= 0.8f
            } else {
                targetTranslationY = 0.0f
            }
        }
        var targetScaleX = 1.0f
        var targetScaleY = 1.0f
        // Accept and drop both shrink the dest view to 0.85 on both axes; reset returns it to 1.
        if (isAccept || isDrop) {
            targetScaleX = 0.85f
            targetScaleY = targetScaleX
        }
        // 对方view的动画SpringType
        val destViewSpringType = getStackCreateDestViewSpringType(isAccept, isDrop)
        // Logs the from and to values only when stack debugging is enabled, so release behaviour
        // is unaffected.
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "getDestViewAnimator isAccept:$isAccept" +
                    ", isDrop:$isDrop" +
                    ", fromTranslationY:${destView.translationY}, toTranslationY:$targetTranslationY" +
                    ", fromScale:${destView.scaleX}-${destView.scaleY}, toScale:$targetScaleX-$targetScaleY")
        }

        // All three springs share one spring type, so translation and scale settle with the same
        // feel. Each spring starts from the view's current value, so an interrupted animation
        // continues smoothly.
        val animWrappers = ArrayList<StackEditAnimationWrapper>()
        // 对方view的平移弹簧动画
        animWrappers.add(destView.getSpringTranslationY(destView.translationY, targetTranslationY,
            destViewSpringType, 0.00390625f))
        // scale
        animWrappers.add(destView.getSpringScaleX(destView.scaleX,
            targetScaleX, destViewSpringType))
        // Scale Y reuses targetScaleX because the two targets are always set equal above.
        animWrappers.add(destView.getSpringScaleY(destView.scaleY,
            targetScaleY, destViewSpringType))

        // The listener forwards start and end to the callbacks. Cancel is only logged, so onEnd is
        // the only completion hook callers get here.
        return if (animWrappers.isNotEmpty()) {
            val set = StackEditAnimationSet()
            set.playTogether(animWrappers)
            set.addListener(
                DestViewAnimatorListener(
                    isAccept,
                    isDrop,
                    onStart,
                    onEnd
                )
            )
            set
        } else {
            null
        }
    }

    /**
    * 重置对方view的属性
    * @param destView View?
    */
    fun resetDestViewProperty(destView: View?) {
        // Snaps instantly to the same values the reset case of getDestViewAnimator springs toward,
        // and does nothing for a null view.
        if (destView != null) {
            destView.translationY = 0.0f
            destView.scaleX = 1.0f
            destView.scaleY = 1.0f
        }
    }

    /**
     * 重置dragOverView的属性
     */
    fun resetDragOverViewProperty(invalidateDelegate: View) {
        // Restores the state the StackGroupView path animates: bgView scale and indicator
        // translation and alpha. Children that are null are skipped.
        if (invalidateDelegate is StackGroupView) {
            invalidateDelegate.bgView?.let {
                it.scaleX = 1.0f
                it.scaleY = 1.0f
            }
            invalidateDelegate.indicatorView?.let {
                it.translationX = 0.0f
                it.alpha = 1.0f
            }
        } else {
            // On the non-group path the only animated state is background.mScale, so resetting it
            // alone is enough.
            background.mScale = 1.0f
        }
    }

    /**
     * Calls [onBind] when the dest view of the stack group view is bound.
     */
    fun addDestViewBindListener(invalidateDelegate: View, onBind: ((CarouselItemContainerView) -> Unit)) {
        // Forces bgView fully opaque, then registers onBind only when the recyclerView's adapter
        // is a StackViewAdapter. Any other view type or adapter leaves nothing registered.
        if (invalidateDelegate is StackGroupView) {
            invalidateDelegate.bgView?.alpha = 1.0f
            (invalidateDelegate.recyclerView?.carouselAdapter as? StackViewAdapter)?.run {
                // A new listener is added each time this runs, wrapping the adapter and the
                // caller's callback.
                addListener(com.android.launcher3.stack.view.DestViewBindListener(this, onBind))
            }
        }

    }

    /*********************************StackGroupView ANIMATOR*********************************/
    private class DestViewBindListener(
        private val carouselAdapter: StackViewAdapter,
        private val onBind: (CarouselItemContainerView) -> Unit
    ) : CarouselAdapter.IOnCarouselViewBindListener {
        /**
         * Fires the callback only for a non-null, visible item whose position matches the
         * adapter's dest view holder position; every other bind is ignored.
         */
        override fun onBind(
            carouselView: CarouselItemContainerView?,
            position: Int
        ) {
            if (carouselView != null && carouselView.visibility == View.VISIBLE &&
                position == carouselAdapter.getDestViewHolderPosition()) {
                onBind(carouselView)
            }
        }
    }

    /**
     * 获取文件夹预览view的动画
     */
    private fun getStackGroupViewAnimator(
        stackGroupView: StackGroupView,
        destView: View?,
        isAccept: Boolean,
        isDrop: Boolean,
        onStart: Runnable?,
        onCancel: Runnable?,
        onEnd: Runnable?
    ): StackEditAnimationSet? {
        // Both bgView and indicatorView are required; if either is missing the caller gets null
        // and no animation.
        val bgView = stackGroupView.bgView ?: return null
        val indicatorView = stackGroupView.indicatorView ?: return null
        // view未attach到window时不做动画
        if (!stackGroupView.isAttachedToWindow) {
            // Measured sizes and pivots are not reliable before attach, so the builder gives up
            // and logs rather than animating.
            LogUtils.e("STACK-StackGroupBackground", "getStackGroupViewAnimator failed!"
                    + " is not attachedToWindow:${stackGroupView}")
            return null
        }

        // bgView.measuredWidth可能大于理论宽度，取较小值
        val bgViewTheoryWidth = stackGroupView.configContentRect.width() + 2 * stackGroupView.configBgPadding
        // Clamps to the theoretical width. With content width 300 and padding 10 the theory is
        // 320, so a measured 330 is treated as 320, and a measured 310 stays 310.
        val bgViewActualWidth = if (bgView.measuredWidth > bgViewTheoryWidth) bgViewTheoryWidth else bgView.measuredWidth
        // A zero or negative width would make the indicator translation meaningless, so the
        // builder aborts.
        if (bgViewActualWidth <= 0) {
            LogUtils.e("STACK-StackGroupBackground", "getStackGroupViewAnimator failed! bgViewActualWidth is 0:"
                    + "${stackGroupView}")
            return null
        }

        // 接纳时显示背景底板和指示点
        if (isAccept && !isDrop) {
            // Shows the background and indicator before the springs are built, so the accept
            // animation has visible views to grow.
            stackGroupView.indicatorHelper.showBgAndIndicatorWhenStackCreate()
        }

        // stroke width
        val isCurrentEqualsMinRect = bgView.isCurrentEqualsMinRect()
        // The extra stroke depends on whether bgView currently sits at its minimum rect; see
        // getIncreaseStrokeSize.
        val increaseStrokeSize = getIncreaseStrokeSize(bgView, isCurrentEqualsMinRect)
        // bg view default spring
        val bgViewSpringType = getStackCreateBgIndicatorSpringType(isAccept, isDrop)

        // bg view scale
        val fromScale = Pair(bgView.scaleX, bgView.scaleY)
        // Only accept without drop grows the background. Drop, even with accept set, and plain
        // reset both spring back to 1 on both axes.
        val toScale = if (isAccept && !isDrop) {
            // accept
            getBgAndIndicatorFinalScale(bgView, increaseStrokeSize)
        } else {
            // reset
            Pair(1.0f, 1.0f)
        }
        // A zero target on both axes would collapse the views, so the builder aborts.
        // getBgAndIndicatorFinalScale never yields 0 for positive sizes.
        if (toScale.first == 0.0f && toScale.second == 0.0f) {
            LogUtils.e("STACK-StackGroupBackground", "getStackGroupViewAnimator failed! toScale is 0:"
                    + "${stackGroupView}")
            return null
        }

        // Captured before any spring runs, so the update listener can interpolate from where the
        // indicator was when the animation was built.
        val startTranslationX = indicatorView.translationX
        val targetTranslationX: Float
        var targetAlpha: Number? = null
        var indicatorViewSpringType: ViewSpringAnimationHelper.SpringType? = null

        // The indicator helper decides among three modes here, and the code below reads these
        // flags rather than recomputing them.
        val isInLimitCondition = stackGroupView.indicatorHelper.getIsInLimitCondition()
        val noNeedBgScaleWhenCreate = stackGroupView.indicatorHelper.getNoNeedBgScaleWhenCreate()
        val indicatorTranslateXWhenCreate = stackGroupView.indicatorHelper.getIndicatorTranslateXWhenCreate()
        // bg view target scale x
        var targetBgScaleX = 1.0f
        // Outside the limit condition, targetBgScaleX is either left at 1 or computed. Inside it,
        // the indicator fades to a target alpha instead of moving. targetBgScaleX only feeds the
        // indicator translation; the bg springs still aim at toScale.
        if (!isInLimitCondition) {
            if (noNeedBgScaleWhenCreate) {
                LogUtils.d("STACK-StackGroupBackground", "getStackGroupViewAnimator noNeedBgScaleWhenCreate!")
            } else {
                targetBgScaleX = getBackgroundScaleWhenCreate(bgView, isCurrentEqualsMinRect,
                    isAccept && !isDrop, indicatorTranslateXWhenCreate, toScale.first)
            }
        } else {
            // Passes true only for reset, meaning both flags false, so the helper can choose the
            // restore alpha rather than the hide alpha.
            targetAlpha = stackGroupView.indicatorHelper
                .getInLimitIndicatorTargetAlphaWhenStackCreate(!isAccept && !isDrop)
            indicatorViewSpringType = getStackCreateIndicatorShowHideSpringType(isAccept, isDrop)
        }
        // 指示点跟随背景横向放大的平移距离
        targetTranslationX = bgViewActualWidth * (targetBgScaleX - 1) / 2
        // Uses the system resources' layout direction and mirrors the shift. For example, width
        // 320 with targetBgScaleX 1.1 gives 320 × 0.1 / 2 = 16, which becomes -16 under RTL.
        val targetTranslationXRtl = if (Utilities.isRtl(Resources.getSystem())) {
            -targetTranslationX
        } else {
            targetTranslationX
        }

        // One log line records every input to the computation, for tracing a wrong target when
        // debugging is on.
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "getStackGroupViewAnimator isAccept:$isAccept, isDrop:$isDrop" +
                    ", fromScale:$fromScale, toScale:$toScale" +
                    ", startTranslationX:$startTranslationX, targetTranslationX:$targetTranslationXRtl" +
                    ", targetAlpha:$targetAlpha, targetBgScaleX:$targetBgScaleX" +
                    ", bgViewActualWidth:$bgViewActualWidth, bgViewTheoryWidth:$bgViewTheoryWidth" +
                    ", isCurrentEqualsMinRect:$isCurrentEqualsMinRect, increaseStrokeSize:$increaseStrokeSize" +
                    ", isInLimitCondition:$isInLimitCondition, noNeedBgScaleWhenCreate:$noNeedBgScaleWhenCreate" +
                    ", indicatorTranslateXWhenCreate:$indicatorTranslateXWhenCreate" +
                    ", bgView:${bgView.pivotX}-${bgView.pivotY}")
        }

        // Collects every spring for this run so that they all start together in a single set.
        val animWrappers = ArrayList<StackEditAnimationWrapper>()
        // Outside the limit condition with noNeedBgScaleWhenCreate set, no scale springs are
        // added. The alpha spring below also needs the limit condition, so that case leaves the
        // list empty and the method returns null.
        if (isInLimitCondition || !noNeedBgScaleWhenCreate) {
            // bg view scale x
            val fromBgScaleX = bgView.scaleX
            // fromBgScaleX is read just before this, so the update listener's fraction starts at 0
            // on the first frame.
            val bgViewScaleXWrapper = bgView.getSpringScaleX(bgView.scaleX,
                toScale.first, bgViewSpringType
            )
            // The indicator follows the bg scale only outside the limit condition; inside it,
            // targetTranslationX stays 0 and the indicator fades instead.
            if (!isInLimitCondition) {
                bgViewScaleXWrapper.addUpdateListenerForSpringAnim(
                    StackGroupViewSpringUpdateListener(
                        toScale,
                        fromBgScaleX,
                        bgView,
                        targetTranslationXRtl,
                        startTranslationX,
                        indicatorView
                    )
                )
            }
            // Scale Y reuses the same spring type but gets no translation listener, because the
            // indicator shift is tied to horizontal scale only.
            animWrappers.add(bgViewScaleXWrapper)

            // bg view scale y
            animWrappers.add(
                bgView.getSpringScaleY(bgView.scaleY,
                    toScale.second, bgViewSpringType
                )
            )

            // recyclerView scale x
            val recyclerView = stackGroupView.recyclerView
            // The recyclerView scales with bgView so the carousel content grows or shrinks
            // together with its background. A null recyclerView simply drops these two springs.
            if (recyclerView != null) {
                animWrappers.add(recyclerView.getSpringScaleX(recyclerView.scaleX,
                    toScale.first, bgViewSpringType
                ))
                // recyclerView scale Y
                animWrappers.add(recyclerView.getSpringScaleY(recyclerView.scaleY,
                    toScale.second, bgViewSpringType
                ))
            }
        }

        // indicatorView alpha
        if (isInLimitCondition && targetAlpha != null && indicatorViewSpringType != null) {
            // Added only when all three values were set in the limit branch. Outside that branch
            // targetAlpha stays null, so no alpha spring is created.
            animWrappers.add(
                indicatorView.getSpringAlpha(indicatorView.alpha, targetAlpha.toFloat(), indicatorViewSpringType
                )
            )
        }

        // set
        return if (animWrappers.isNotEmpty()) {
            // The listener keeps the final targets so that a cancel can log them; it forwards
            // start, cancel and end to the callbacks.
            val set = StackEditAnimationSet()
            set.playTogether(animWrappers)
            set.addListener(StackGroupAnimatorEndListener(
                isAccept, isDrop, bgView, indicatorView,
                toScale, targetTranslationXRtl, targetAlpha, indicatorViewSpringType,
                onStart, onCancel, onEnd))
            set
        } else {
            null
        }
    }

    // 文件夹预览view增加的stroke width
    private fun getIncreaseStrokeSize(bgView: CarouselBlurBackgroundView, isCurrentEqualsMinRect: Boolean) =
        if (isCurrentEqualsMinRect) {
            // With the bg at its minimum rect the full accept stroke is added; otherwise the
            // carousel padding is subtracted. For example, a 6px stroke and 4px padding give 6px
            // and 2px respectively.
            bgView.resources.getDimension(R.dimen.stack_background_accept_stoke_with)
        } else {
            bgView.resources.getDimension(R.dimen.stack_background_accept_stoke_with) -
                    bgView.resources.getDimension(R.dimen.carousel_bg_padding)
        }

    /**
     * Always the reduced form, independent of the min-rect state. getBackgroundScaleWhenCreate
     * adds it on top of the indicator shift.
     */
    private fun getIncreaseStrokeSizeWhenShow(bgView: CarouselBlurBackgroundView) =
        bgView.resources.getDimension(R.dimen.stack_background_accept_stoke_with) -
                bgView.resources.getDimension(R.dimen.carousel_bg_padding)

    // 背景和指示点的目标scale
    private fun getBgAndIndicatorFinalScale(bgView: CarouselBlurBackgroundView,
                                            increaseStrokeSize: Float) : Pair<Float, Float> {
        // Uses measured size, so the view must have been laid out. A zero dimension falls back to
        // scale 1 instead of dividing by zero.
        val bgViewWidth = bgView.measuredWidth
        val bgViewHeight = bgView.measuredHeight
        // Grows each side by the stroke. For example, width 200 and stroke 10 give (20 + 200) /
        // 200 = 1.1.
        val widthToScale = if (bgViewWidth == 0) 1.0f else (increaseStrokeSize * 2 + bgViewWidth)/bgViewWidth
        val heightToScale = if (bgViewHeight == 0) 1.0f else (increaseStrokeSize * 2 + bgViewHeight)/bgViewHeight
        return Pair(widthToScale, heightToScale)
    }

    private fun getBackgroundScaleWhenCreate(bgView: CarouselBlurBackgroundView,
                                                     isCurrentEqualsMinRect: Boolean,
                                                     isAcceptButNoDrop: Boolean,
                                                     indicatorTranslateXWhenCreate: Int,
                                                     bgScaleX: Float) : Float {
        // Widens the background by the indicator shift only for accept without drop and a
        // non-negative shift; otherwise the plain accept scale X is used. For example, shift 12 at
        // the min rect with a 2px stroke treats 14 as the increase per side.
        return if (isAcceptButNoDrop && indicatorTranslateXWhenCreate >= 0) {
            if (isCurrentEqualsMinRect) {
                getBgAndIndicatorFinalScale(bgView,
                    indicatorTranslateXWhenCreate + getIncreaseStrokeSizeWhenShow(bgView)).first
            } else {
                getBgAndIndicatorFinalScale(bgView, indicatorTranslateXWhenCreate.toFloat()).first
            }
        } else {
            bgScaleX
        }
    }

    /**
     * 获取文件夹预览背景的动画。
     */
    private fun getBackgroundAnimator(
        invalidateDelegate: View,
        isAccept: Boolean,
        isDrop: Boolean,
        onStart: Runnable?,
        onCancel: Runnable?,
        onEnd: Runnable?,
    ): StackEditAnimationSet? {
        // Starts from the background's live mScale, so an interrupted earlier run continues
        // without a jump.
        val fromScale = background.mScale
        // Mirrors the group path: only accept without drop grows, and drop resets to 1.
        val toScale = if (isAccept && !isDrop) {
            getBgFinalScale(invalidateDelegate)
        } else {
            1.0f
        }
        // Guards against a zero target, which would make the background vanish.
        if (toScale == 0.0f) {
            LogUtils.e("STACK-StackGroupBackground", "getBackgroundAnimator failed!"
                    + " toScale is 0:${invalidateDelegate}")
            return null
        }
        // The bounce and response helpers give 0 with 0.5, or 0 with 0.4 on drop, for this single
        // spring.
        val springForceBounciness = getStackCreateBgIndicatorBounce(isAccept, isDrop)
        val springForceStiffness = getStackCreateBgIndicatorResponse(isAccept, isDrop)
        // Animates the background's mScale field directly through an anonymous property adapter,
        // since StackGroupBackground is not a View property target.
        val bgSpringAnimation = COUISpringAnimation(background,
            object : COUIFloatPropertyCompat<StackGroupBackground>("backgroundScale") {
                override fun getValue(groupBackground: StackGroupBackground): Float {
                    return groupBackground.mScale
                }

                override fun setValue(groupBackground: StackGroupBackground, value: Float) {
                    groupBackground.mScale = value
                }
            })
        bgSpringAnimation.m(fromScale)
        // Reuses the spring force object when the animation already holds one, otherwise creates
        // one and assigns it. Both paths receive the same bounciness and stiffness values.
        if (bgSpringAnimation.A != null) {
            bgSpringAnimation.A.a(springForceBounciness)
            bgSpringAnimation.A.d(springForceStiffness)
        } else {
            val springForce = COUISpringForce()
            springForce.a(springForceBounciness)
            springForce.d(springForceStiffness)
            bgSpringAnimation.A = springForce
        }
        bgSpringAnimation.k(0.00390625f)
        bgSpringAnimation.p(toScale)
        val set = StackEditAnimationSet()
        // The set wraps a single spring, so its completion is reported through the spring's own
        // end callback below rather than an Animator listener.
        set.play(StackEditAnimationWrapper(bgSpringAnimation))
        // The callback receives a cancel flag. A cancelled drop snaps mScale to toScale, which on
        // drop is always 1, so the background does not stay half-scaled. onCancel and onEnd are
        // mutually exclusive here.
        bgSpringAnimation.a { _, canceled, _, _ ->
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d("STACK-StackGroupBackground",
                    "backgroundAnimator isAccept:$isAccept, isDrop:$isDrop " +
                            if (canceled) "cancel!" else "done!")
            }
            if (canceled) {
                // 拖拽放下动画中动画取消
                if (isDrop) {
                    background.mScale = toScale
                }
                onCancel?.run()
            } else {
                onEnd?.run()
            }
        }
        // onStart runs as soon as the set is built, before anyone starts it, unlike the group path
        // where it waits for onAnimationStart.
        onStart?.run()
        return set
    }

    /**
     * Computes the accept scale from the preview width. For example, mPreviewSizeX 100 with a 5px
     * stroke gives (100 + 10) / 100 = 1.1. Both branches use the same formula.
     */
    private fun getBgFinalScale(invalidateDelegate: View): Float {
        return if (invalidateDelegate is IGroupView) {
            (background.mPreviewSizeX + 2 * invalidateDelegate.context.resources
                .getDimension(R.dimen.stack_background_accept_stoke_with)) / background.mPreviewSizeX
        } else {
            (background.mPreviewSizeX + 2 * invalidateDelegate.context.resources
                .getDimension(R.dimen.stack_background_accept_stoke_with)) / background.mPreviewSizeX
        }
    }

    /**
     * 对方view动画的监听
     */
    private class DestViewAnimatorListener(
        private val isAccept: Boolean,
        private val isDrop: Boolean,
        private val onStart: Runnable?,
        private val onEnd: Runnable?
    ) : AnimatorListenerAdapter() {
        /**
         * Runs the caller's start hook when the set starts, after the debug log.
         */
        override fun onAnimationStart(animation: Animator) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d("STACK-StackGroupBackground", "getDestViewAnimator onStart isAccept:$isAccept" +
                        ", isDrop:$isDrop")
            }
            onStart?.run()
        }

        /**
         * Cancel only logs; no caller callback runs from this method.
         */
        override fun onAnimationCancel(animation: Animator) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d("STACK-StackGroupBackground", "getDestViewAnimator onCancel isAccept:$isAccept" +
                        ", isDrop:$isDrop")
            }
        }

        /**
         * Runs onEnd whenever the set reports its end.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d("STACK-StackGroupBackground", "getDestViewAnimator onEnd isAccept:$isAccept" +
                        ", isDrop:$isDrop")
            }
            onEnd?.run()
        }
    }

    /**
     * 背景横向放大时同步移动指示点
     */
    private class StackGroupViewSpringUpdateListener(
        private val toScale: Pair<Float, Float>,
        private val fromBgScaleX: Float,
        private val bgView: CarouselBlurBackgroundView,
        private val targetTranslationX: Float,
        private val startTranslationX: Float,
        private val indicatorView: DotsIndicator
    ) : COUIDynamicAnimation.OnAnimationUpdateListener {
        /**
         * Derives progress from bgView.scaleX rather than the value argument, so the indicator
         * tracks the actual bg scale. Example: from 1.0 toward 1.1 at 1.05 gives fraction 0.5, and
         * with start 0 and target 16 the indicator sits at 8.
         */
        override fun onAnimationUpdate(
            animation: COUIDynamicAnimation<*>?,
            value: Float,
            velocity: Float
        ) {
            val scaleRange = toScale.first - fromBgScaleX
            // A zero range, where from already equals the target, uses fraction 1 so the indicator
            // lands on its target at once.
            val fraction = if (scaleRange == 0.0f) 1.0f else (bgView.scaleX - fromBgScaleX) / scaleRange
            // The fraction is not clamped, so spring overshoot past the target scale carries the
            // indicator past targetTranslationX in proportion.
            indicatorView.translationX = startTranslationX + (targetTranslationX - startTranslationX) * fraction
        }
    }

    /**
     * for stack group view
     */
    private class StackGroupAnimatorEndListener(
        private val isAccept: Boolean,
        private val isDrop: Boolean,
        private val bgView: CarouselBlurBackgroundView,
        private val indicatorView: DotsIndicator,
        private val toScale: Pair<Float, Float>,
        private val targetTranslationX: Float,
        private val targetAlpha: Number?,
        private val indicatorViewSpringType: ViewSpringAnimationHelper.SpringType?,
        private val onStart: Runnable?,
        private val onCancel: Runnable?,
        private val onEnd: Runnable?
    ) : AnimatorListenerAdapter() {
        /**
         * Callbacks fire from the set's lifecycle, so onStart waits until the set actually starts.
         */
        override fun onAnimationStart(animation: Animator) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d("STACK-StackGroupBackground", "getStackGroupViewAnimator onStart isAccept:$isAccept" +
                        ", isDrop:$isDrop")
            }
            onStart?.run()
        }

        /**
         * Logs the captured targets for debugging, then runs onCancel. Nothing is restored here;
         * resetting is left to resetDragOverViewProperty.
         */
        override fun onAnimationCancel(animation: Animator) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d("STACK-StackGroupBackground", "getStackGroupViewAnimator onCancel isAccept:$isAccept" +
                        ", isDrop:$isDrop, toScale:$toScale, targetTranslationX:$targetTranslationX" +
                        ", targetAlpha:$targetAlpha, indicatorViewSpringType:$indicatorViewSpringType" +
                        ", bgView:$bgView, indicatorView:$indicatorView")
            }
            onCancel?.run()
        }

        /**
         * Runs onEnd whenever the set reports its end.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d("STACK-StackGroupBackground", "getStackGroupViewAnimator onEnd isAccept:$isAccept" +
                        ", isDrop:$isDrop")
            }
            onEnd?.run()
        }
    }

    /*********************************DRAG VIEW ANIMATOR*********************************/
    /**
     * 更新dragSurface动画目标值
     */
    private fun updateSurfaceAnim(
        isXDirection : Boolean,
        surfaceAnimWrapper: StackEditAnimationWrapper,
        surfaceAnimListener: DragSurfaceAnimHelper.AnimUpdateLister,
        anchorView: View?, launcher: com.android.launcher3.Launcher?
    ) {
        // Scroll and page count are captured when the animation is built, and the listener
        // measures later scroll against them.
        val startScrollX = anchorView?.scrollX
        val startChildCount = (anchorView as? Workspace<*>)?.childCount
        // Only the spring passed in gets this listener, so only one axis compensates for
        // scrolling.
        surfaceAnimWrapper.addUpdateListenerForSpringAnim(
            SurfaceAnimUpdateListener(anchorView, startScrollX, startChildCount,
                launcher, surfaceAnimListener, isXDirection))
    }

    /**
     * Keeps the drag surface's X aligned with a scrolling anchor while a surface spring runs.
     */
    private class SurfaceAnimUpdateListener(
        private val anchorView: View?, private val startScrollX: Int?, private val startChildCount: Int?,
        private val launcher: com.android.launcher3.Launcher?,
        private val surfaceAnimListener: DragSurfaceAnimHelper.AnimUpdateLister,
        private val isXDirection: Boolean
    ): COUIDynamicAnimation.OnAnimationUpdateListener {
        // scrollX of the previous frame
        private var lastScrollX = startScrollX ?: 0

        /**
         * lastScrollX starts at the captured scroll, or 0 when there is no anchor, in which case
         * the early return below applies.
         */
        override fun onAnimationUpdate(
            animation: COUIDynamicAnimation<*>?,
            value: Float,
            velocity: Float
        ) {
            // With no anchor or no captured scroll, the spring's value stands unchanged.
            if (anchorView == null || startScrollX == null) {
                return
            }
            // 页面数量变化后scroll不再对应起始位置
            if (anchorView is Workspace<*> && startChildCount != null
                && anchorView.childCount != startChildCount) {
                // A page was added or removed, so the scroll no longer lines up with the start;
                // compensation stops and lastScrollX is frozen.
                LogUtils.d("STACK-StackGroupBackground", "updateSurfaceAnim ignore childCount:"
                        + "${anchorView.childCount}, startChildCount:$startChildCount")
                return
            }
            val currentScrollX = anchorView.scrollX
            // On the X axis the spring value gets the total scroll shift since start added to it.
            // On the Y axis only the shift since the previous frame is added to the current
            // animTranslationX.
            if (isXDirection) {
                surfaceAnimListener.animTranslationX = value + getXScroll(launcher,
                    anchorView, currentScrollX, startScrollX)
            } else {
                surfaceAnimListener.animTranslationX = surfaceAnimListener.animTranslationX +
                        getXScroll(launcher, anchorView, currentScrollX, lastScrollX)
            }
            // Updated only on frames that reach this point, so the Y-axis deltas never count the
            // same scroll twice.
            lastScrollX = currentScrollX
        }

    }

    private class DragSurfaceAnimatorListener(private val runOnEnd: Runnable?,
                                              private val surfaceAnimListener: DragSurfaceAnimHelper.AnimUpdateLister) : AnimatorListenerAdapter() {
        /**
         * The caller's runnable runs before the end is forwarded to surfaceAnimListener.
         */
        override fun onAnimationEnd(animation: Animator) {
            runOnEnd?.run()
            surfaceAnimListener.onAnimationEnd(animation)
        }

        override fun onAnimationCancel(animation: Animator) {
            // Cancel is forwarded without running runOnEnd.
            surfaceAnimListener.onAnimationCancel(animation)
        }
    }

    /**
     * 获取dragSurface的alpha动画
     */
    fun getDragSurfaceAlphaHideAnim(): Animator {
        // A fade from 1 to 0 over DRAG_SURFACE_ALPHA_HIDE_DURATION ms; the new listener receives
        // both the value updates and the lifecycle events.
        val anim = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
        val surfaceAnimListener = DragSurfaceAnimHelper.AnimUpdateLister()
        // Only alpha is applied; translation and scale on the surface are left as they are.
        surfaceAnimListener.needAlpha = true
        surfaceAnimListener.needTranslation = false
        surfaceAnimListener.needScale = false
        anim.addUpdateListener(surfaceAnimListener)
        anim.addListener(surfaceAnimListener)
        anim.duration = DRAG_SURFACE_ALPHA_HIDE_DURATION
        anim.interpolator = DRAG_SURFACE_ALPHA_HIDE_INTERPOLATOR
        return anim
    }

    /**
     * 获取属性动画
     */
    fun getDragSurfaceToPositionAnimator(
        surfaceAnimListener: DragSurfaceAnimHelper.AnimUpdateLister,
        anchorView: View?,
        fromX: Float, fromY: Float,
        toX: Float, toY: Float,
        fromScaleX: Float, fromScaleY: Float,
        toScaleX: Float, toScaleY: Float,
        needTranslation: Boolean = true, needScale: Boolean = true, needAlpha: Boolean = true,
        launcher: com.android.launcher3.Launcher? = null, onEnd: Runnable? = null): StackEditAnimationSet? {
        // A null velocity makes isXDirection false, so the Y spring gets the scroll listener.
        val velocity = getVelocity(launcher)
        // 水平方向需要加上滚动移动量
        val isXDirection = velocity != null && velocity.x > velocity.y
        // Every surface spring shares this type, so alpha, scale and translation settle together.
        val springType = StackEditAnimationHelper.StackSpringType.STACK_CREATE_DRAG_SURFACE_TO_POSITION
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "getDragSurfaceToPositionAnimator fromXY:$fromX-$fromY" +
                    ", toXY:$toX-$toY, fromScale:$fromScaleX-$fromScaleY" +
                    ", toScale:$toScaleX-$toScaleY, velocity:$velocity, isXDirection:$isXDirection")
        }
        val animWrappers = java.util.ArrayList<StackEditAnimationWrapper>()

        // Seeds every field with its start value so that properties left unanimated, for example
        // scale when needScale is false, still hold sensible values.
        surfaceAnimListener.animAlpha = 1f
        surfaceAnimListener.animScaleX = fromScaleX
        surfaceAnimListener.animScaleY = fromScaleY
        surfaceAnimListener.animTranslationX = fromX
        surfaceAnimListener.animTranslationY = fromY

        if (needAlpha) {
            // Alpha always springs from 1 to 0 when requested, whatever the current alpha is.
            animWrappers.add(surfaceAnimListener.getSpringProperty(SURFACE_ALPHA, 1f, 0f, springType))
        }
        if (needScale) {
            animWrappers.add(surfaceAnimListener.getSpringProperty(SURFACE_SCALE_X, fromScaleX, toScaleX, springType))
            animWrappers.add(surfaceAnimListener.getSpringProperty(SURFACE_SCALE_Y, fromScaleY, toScaleY, springType))
        }
        if (needTranslation) {
            val surfaceXTranslationAnimator = surfaceAnimListener.getSpringProperty(SURFACE_TRANSLATION_X,
                fromX, toX, springType)
            // Starting velocity comes from the fling in pixels per second, so the surface
            // continues the finger's motion.
            velocity?.x?.let { surfaceXTranslationAnimator.setVelocity(it) }
            // 在updateSurfaceAnim中会加上scroll
            if (isXDirection) {
                // Only the dominant axis's spring gets the scroll listener; the X case makes X
                // absolute plus the total scroll.
                updateSurfaceAnim(true, surfaceXTranslationAnimator, surfaceAnimListener, anchorView, launcher)
            }
            animWrappers.add(surfaceXTranslationAnimator)

            val surfaceTranslationAnimator = surfaceAnimListener.getSpringProperty(SURFACE_TRANSLATION_Y,
                fromY,
                toY, springType)
            velocity?.y?.let { surfaceTranslationAnimator.setVelocity(it) }
            if (!isXDirection) {
                // Here the Y spring's listener adds each frame's scroll change to
                // animTranslationX.
                updateSurfaceAnim(false, surfaceTranslationAnimator, surfaceAnimListener, anchorView, launcher)
            }
            animWrappers.add(surfaceTranslationAnimator)
        }
        // Returns null only if all three need flags are false.
        if (animWrappers.isNotEmpty()) {
            val set = StackEditAnimationSet()
            set.playTogether(animWrappers)
            set.addListener(DragSurfaceAnimatorListener(onEnd, surfaceAnimListener))
            return set
        } else {
            return null
        }
    }

    /**
     * Drives translationXWithScroll on the drag view, adding the anchor's scroll shift so the view
     * keeps its place while the workspace pages move.
     */
    private class DragViewSpringUpdateListener(
        private val anchorView: View, private val startChildCount: Int?,
        private val dragView: DragView<*>, private val launcher: com.android.launcher3.Launcher?,
        private val startScrollX: Int
        ): COUIDynamicAnimation.OnAnimationUpdateListener {
        // last scrollX used while the page count was unchanged
        private var lastScrollX = startScrollX
        /**
         * Keeps the page-count log to a single line per animation.
         */
        private var isChildCountChanged = false

        override fun onAnimationUpdate(
            animation: COUIDynamicAnimation<*>?,
            value: Float,
            velocity: Float
        ) {
            // Once the page count changes, lastScrollX stops updating, so the shift stays frozen
            // at its last valid value while the spring runs on.
            if (anchorView is Workspace<*> && startChildCount != null
                && anchorView.childCount != startChildCount) {
                if (!isChildCountChanged) {
                    isChildCountChanged = true
                    LogUtils.d("STACK-StackGroupBackground", "dragViewBounce ignore childCount:"
                            + "${anchorView.childCount}, startChildCount:$startChildCount")
                }
            } else {
                lastScrollX = anchorView.scrollX
            }
            // Example: startScrollX 0 and current scroll 1080 add the drag layer's shift for that
            // change to the spring value.
            dragView.translationXWithScroll = value +
                    getXScroll(launcher, anchorView, lastScrollX, startScrollX)
        }
    }
    /**
     * 获取属性动画
     */
    fun getDragViewToPositionAnimator(
        dragView: DragView<*>?,
        anchorView: View?, to: Rect,
        shiftScaleX: Float, shiftScaleY: Float, finalAlpha: Float,
        launcher: com.android.launcher3.Launcher?): StackEditAnimationSet? {
        // Without a drag view there is nothing to animate, so the method returns null.
        if (dragView == null) {
            return null
        }
        // 动画执行过程中workspace page改变
        val isWorkspaceScrolling = TracePrintUtil.isWorkspaceAnimating(TracePrintUtil.Type.WORKSPACE_SCROLL.id)
        // Scroll compensation applies only with an anchor and while a workspace scroll is being
        // traced.
        val isScrolling = anchorView != null && isWorkspaceScrolling
        val springType = StackEditAnimationHelper.StackSpringType.STACK_CREATE_DRAG_VIEW_TO_POSITION
        // The fling velocity seeds both translation springs below; null leaves their starting
        // velocity unset.
        val velocity = getVelocity(launcher)
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "getDragViewToPositionAnimator fromScale:${dragView.scaleX}-${dragView.scaleY}"
                    + ", toScale:$shiftScaleX-$shiftScaleY" + ", fromAlpha:${dragView.alpha}, toAlpha:$finalAlpha"
                    + ", startTranslation:${dragView.translationX}-${dragView.translationY}" + ", endTranslation:${to.left}-${to.top}, to:$to"
                    + ", isWorkspaceScrolling:$isWorkspaceScrolling, isScrolling:$isScrolling, velocity:$velocity")
        }
        // Scale and translation Y are always added, so the set is never empty.
        val animWrappers = ArrayList<StackEditAnimationWrapper>()
        // scale
        animWrappers.add(dragView.getSpringScaleX(dragView.scaleX,
            shiftScaleX, springType))
        animWrappers.add(dragView.getSpringScaleY(dragView.scaleY,
            shiftScaleY, springType))

        val springTranslationY = dragView.getSpringTranslationY(dragView.translationY,
            to.top.toFloat(), springType, 0.00390625f)
        // Vertical position continues the finger's vertical speed.
        velocity?.y?.let { springTranslationY.setVelocity(it) }
        animWrappers.add(springTranslationY)

        // Without scrolling a plain translationX spring is enough.
        if (!isScrolling) {
            val springTranslationX = dragView.getSpringTranslationX(dragView.translationX,
                to.left.toFloat(), springType, 0.00390625f)
            velocity?.x?.let { springTranslationX.setVelocity(it) }
            animWrappers.add(springTranslationX)
        } else {
            // Seeds the scroll-aware field from the current translationX so that
            // DRAG_VIEW_TRANSLATION_X starts exactly where the view is.
            dragView.translationXWithScroll = dragView.translationX
            // Runs inside StackEditAnimationHelper's scope to reach
            // getSpringTranslationXWithScroll, driving DRAG_VIEW_TRANSLATION_X toward to.left.
            val springTranslationX = with(StackEditAnimationHelper) {
                dragView.getSpringTranslationXWithScroll(
                    DRAG_VIEW_TRANSLATION_X, dragView.translationX, to.left.toFloat(), springType)
            }
            velocity?.x?.let { springTranslationX.setVelocity(it) }
            // scrollX is read now as the starting scroll. anchorView is known to be non-null here
            // because isScrolling requires it.
            anchorView?.run {
                springTranslationX.addUpdateListenerForSpringAnim(DragViewSpringUpdateListener(
                    this,
                    (this as? Workspace<*>)?.childCount, dragView,
                    launcher, scrollX
                ))
            }
            animWrappers.add(springTranslationX)
        }
        // Alpha is animated only when it differs from finalAlpha, which saves an idle spring.
        if (dragView.alpha != finalAlpha) {
            animWrappers.add(dragView.getSpringAlpha(dragView.alpha,
                finalAlpha, springType))
        }
        if (animWrappers.isNotEmpty()) {
            val set = StackEditAnimationSet()
            set.playTogether(animWrappers)
            // The attached listener defines no overrides, so the set reports nothing back to the
            // caller.
            set.addListener(DragViewAnimatorListener())
            return set
        } else {
            return null
        }
    }

    /**
     * Adds no overrides, so every callback keeps the adapter's empty default.
     */
    private class DragViewAnimatorListener : AnimatorListenerAdapter()
}
