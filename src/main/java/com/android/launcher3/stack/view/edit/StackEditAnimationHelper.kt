/*
 * Builds and runs the spring and timed animations used while editing a stack. The companion's
 * extension builders wrap a target and one of its float properties in a StackEditAnimationWrapper.
 * Most builders use a COUISpringAnimation, and the animator builders use an ObjectAnimator with a
 * fixed duration and interpolator. Every builder call makes a new animation object. The member
 * animate...To functions instead go through the base class's getOrCacheSpringAnim and
 * animateToFinalPosition. Sets started by playSet are tracked in a map from set to running flag,
 * which isAnimSetRunning reads and cancelAndClearSets or onDestroy cancels and replaces.
 */
package com.android.launcher3.stack.view.edit

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.util.FloatProperty
import android.util.Property
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.airbnb.lottie.LottieAnimationView
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper.AnimUpdateLister
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.graphics.Scrim
import com.android.launcher3.stack.view.StackCreateAnimHelper
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.android.launcher3.util.ViewSpringAnimationHelper.SpringType
import com.garberex.appcompat.animation.COUISpringInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.quickstep.utils.TracePrintUtil.Type

class StackEditAnimationHelper : ViewSpringAnimationHelper(CACHE_MAP_SIZE) {

    companion object {
        const val EXPAND_POP_SCALE = 0.2f

        /**
         * Passed to the ViewSpringAnimationHelper constructor as the size the base class uses for
         * its cached spring animations.
         */
        private const val CACHE_MAP_SIZE = 11

        /**
         * Values a caller can pass as the flag of cancelAndClearSets, which hands it unchanged to
         * each cancelled set's cancel call; the listener added in playSet does not look at it.
         */
        const val FLAG_CANCEL_INIT_TOUCH_STATE = 1
        const val FLAG_CANCEL_STACK_OPEN_OR_CLOSE = 2

        /**
         * Bounds for setStartVelocityForOpenAnim, which clamps a pull-down velocity into [900,
         * 5000]; MIN_OPEN_VELOCITY is also the velocity the pull-down interpolator starts with
         * before any call.
         */
        const val MAX_OPEN_VELOCITY = 5000.0
        const val MIN_OPEN_VELOCITY = 900.0
        const val OPEN_SPRING_BOUNCE = 0.21
        const val OPEN_SPRING_RESPONSE = 0.6
        const val OPEN_VELOCITY_UNIT = 900.0f

        /**
         * The open and pull-down interpolators share this response and bounce; only the pull-down
         * one also carries a start velocity and its unit.
         */
        val INTERPOLATOR_OPEN = COUISpringInterpolator(OPEN_SPRING_RESPONSE, OPEN_SPRING_BOUNCE)
        val INTERPOLATOR_CLOSE = COUISpringInterpolator(0.6, 0.18)
        val INTERPOLATOR_EXPAND_BG = COUISpringInterpolator(0.3, 0.0)
        val INTERPOLATOR_EXPAND_BG_BREENO = COUISpringInterpolator(0.45, 0.0)
        val INTERPOLATOR_CLOSE_ALPHA = COUISpringInterpolator(0.6, 0.0)
        val INTERPOLATOR_CLOSE_ALPHA_WIDGET_BREENO  = COUISpringInterpolator(0.4, 0.0)
        /**
         * A var because setStartVelocityForOpenAnim replaces the instance; code that kept an
         * earlier reference keeps the old velocity, so read this field when the pull-down
         * animation is built.
         */
        var INTERPOLATOR_PULL_DOWN_OPEN = COUISpringInterpolator(OPEN_SPRING_RESPONSE, OPEN_SPRING_BOUNCE,
            MIN_OPEN_VELOCITY, OPEN_VELOCITY_UNIT)

        /**
         * Default destination of getSpringScrimProgress.
         */
        private const val SCRIM_PROGRESS = 0.2f
        /**
         * Scale between a spring value and Lottie progress; at 1.0 they are equal, so a spring
         * value of 0.5 sets progress 0.5. getSpringLottieProgress scales dst and the minimum
         * visible change by the same factor.
         */
        private const val DELETE_VIEW_LOTTIE_PROGRESS_INTERVAL = 1.0f

        /**
         * getValue multiplies and setValue divides by the same interval, so a spring that starts
         * from the view's current value resumes exactly where the progress stands.
         */
        val LOTTIE_PROGRESS = object : FloatPropertyCompat<LottieAnimationView>("lottieProgress") {
            override fun getValue(view: LottieAnimationView): Float = view.progress * DELETE_VIEW_LOTTIE_PROGRESS_INTERVAL

            override fun setValue(view: LottieAnimationView, value: Float) {
                view.progress = (value / DELETE_VIEW_LOTTIE_PROGRESS_INTERVAL)
            }

        }

        /**
         * The getter reads the field mShadowAlpha directly, while the setter goes through
         * setShadowAlpha, so every spring frame passes through that setter.
         */
        val SHADOW_ALPHA = object : FloatPropertyCompat<StackEditContainerView>("shadowAlpha") {
            override fun getValue(holder: StackEditContainerView): Float {
                return holder.mShadowAlpha
            }

            override fun setValue(holder: StackEditContainerView, value: Float) {
                holder.setShadowAlpha(value)
            }
        }

        /**
         * Same pattern as SHADOW_ALPHA: the getter reads mMaskAlpha, and each spring frame writes
         * through setMaskAlpha.
         */
        val MASK_ALPHA = object : FloatPropertyCompat<StackEditContainerView>("maskAlpha") {
            override fun getValue(holder: StackEditContainerView): Float {
                return holder.mMaskAlpha
            }

            override fun setValue(holder: StackEditContainerView, value: Float) {
                holder.setMaskAlpha(value)
            }
        }

        /**
         * The item scroll offset is an Int, so setValue truncates toward zero: 12.7 becomes 12 and
         * -3.9 becomes -3. getValue then reports the truncated offset. Used only by
         * getSpringItemTranslation.
         */
        private val ITEM_TRANSLATE =
            object : FloatPropertyCompat<StackGroupView>("itemTranslate") {
                override fun getValue(bindView: StackGroupView): Float {
                    return bindView.getMItemScrollY().toFloat()
                }

                override fun setValue(bindView: StackGroupView, value: Float) {
                    bindView.setItemScrollY(value.toInt())
                }
            }


        /**
         * Uniform scale for ObjectAnimator, which takes a Property rather than a
         * FloatPropertyCompat. Reads only scaleX but writes both axes, so if the axes differ,
         * scaleX becomes the shared value.
         */
        val SCALE: Property<View, Float> = object : FloatProperty<View>("scale") {
            override fun get(`object`: View): Float {
                return `object`.scaleX
            }

            override fun setValue(`object`: View, value: Float) {
                `object`.scaleX = (value)
                `object`.scaleY = (value)
            }
        }

        const val TAG = "StackEditAnimationHelper"
        @JvmStatic
        fun getInterpolatorCloseAlpha(isWidgetOrBreeno : Boolean) : COUISpringInterpolator {
            return if (isWidgetOrBreeno) INTERPOLATOR_CLOSE_ALPHA_WIDGET_BREENO else INTERPOLATOR_CLOSE_ALPHA
        }

        /**
         * Springs the group's item scroll offset through ITEM_TRANSLATE, so fractional values
         * truncate as described there.
         */
        fun StackGroupView.getSpringItemTranslation(
            start: Float, dst: Float, springType: SpringType = StackSpringType.ITEM_AUTO_SCROLL
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(ITEM_TRANSLATE, start, dst, springType)
        }

        fun LottieAnimationView.getSpringLottieProgress(
            start: Float, dst: Float, springType: SpringType =
                StackSpringType.DELETE_VIEW_LOTTIE_PROGRESS
        ): StackEditAnimationWrapper {
            // With the interval at 1.0, a dst of 1 targets full progress, and the minimum visible
            // change is 1/256 of the progress range.
            return generateSpringWrapper(
                LOTTIE_PROGRESS, start, dst * DELETE_VIEW_LOTTIE_PROGRESS_INTERVAL,
                springType, minimumVisibleChange = 1 / 256f * DELETE_VIEW_LOTTIE_PROGRESS_INTERVAL
            )
        }
        /**
         * Mask and shadow alpha builders both use EXPAND by default and a minimum visible change
         * of 1/256.
         */
        fun StackEditContainerView.getSpringMaskAlpha(
            start: Float, dst: Float, springType: SpringType = StackSpringType.EXPAND
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(MASK_ALPHA, start, dst, springType, 1 / 256f)
        }

        fun StackEditContainerView.getSpringShadowAlpha(
            start: Float, dst: Float, springType: SpringType = StackSpringType.EXPAND
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(
                SHADOW_ALPHA, start, dst, springType, 1 / 256f
            )
        }

        /**
         * Takes the property from the caller, so any DragView float property can be sprung;
         * default type STACK_CREATE_DRAG_VIEW_TO_POSITION.
         */
        fun DragView<*>.getSpringTranslationXWithScroll(
            property: FloatPropertyCompat<DragView<*>>, start: Float, dst: Float, springType:
            SpringType = StackSpringType.STACK_CREATE_DRAG_VIEW_TO_POSITION, minimumVisibleChange: Float = 1 / 256f
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(
                property, start, dst, springType, minimumVisibleChange = minimumVisibleChange
            )
        }

        /**
         * Animates Scrim.SPRING_SCRIM_PROGRESS, by default toward SCRIM_PROGRESS (0.2).
         */
        fun Scrim.getSpringScrimProgress(
            start: Float, dst: Float = SCRIM_PROGRESS, springType: SpringType =
                StackSpringType.DRAGGING_MASK_ALPHA
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(
                Scrim.SPRING_SCRIM_PROGRESS, start, dst, springType,
                1 / 256f
            )
        }

        /**
         * Like the DragView builder, the property comes from the caller; the default type is
         * STACK_CREATE_DRAG_SURFACE_TO_POSITION.
         */
        fun AnimUpdateLister.getSpringProperty(
            property: FloatPropertyCompat<AnimUpdateLister>, start: Float,
            dst: Float, springType: SpringType =
                StackSpringType.STACK_CREATE_DRAG_SURFACE_TO_POSITION, minimumVisibleChange: Float = 1 / 256f
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(
                property, start, dst, springType,
                minimumVisibleChange
            )
        }

        /**
         * Shared by every spring builder. It passes the start, spring type and destination to the
         * animation on the receiver. A null minimumVisibleChange or startVelocity skips its step
         * and leaves the animation's own setting.
         */
        fun <T> T.generateSpringWrapper(
            property: FloatPropertyCompat<T>, start: Float, dst: Float,
            springType: SpringType, minimumVisibleChange: Float? = null, startVelocity: Float? = null,
            onProgress: ((Float) -> Unit)? = null
        ): StackEditAnimationWrapper {
            val spring = COUISpringAnimation<T>(this, property)
            spring.m(start)
            if (startVelocity != null) {
                spring.c = startVelocity
            }
            spring.setSpringType(springType)
            minimumVisibleChange?.apply {
                spring.k(this)
            }
            spring.A.i = dst
            val wrapper = StackEditAnimationWrapper(spring)
            // The listener turns the second callback argument into a fraction of the way from
            // start to dst. For start 100 and dst 300, a value of 150 gives 0.25; an overshoot
            // past dst gives more than 1.
            onProgress?.also {
                wrapper.addUpdateListenerForSpringAnim { _, progress, _ ->
                    val progressFraction = (progress - start) / (dst - start)
                    it(progressFraction)
                }
            }

            return wrapper
        }

        fun View.getSpringScaleY(
            start: Float, dst: Float, springType: SpringType = StackSpringType.EXPAND,
            minimumVisibleChange: Float = 1 / 256f
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(
                COUIDynamicAnimation.SCALE_Y, start, dst, springType,
                minimumVisibleChange
            )
        }

        /**
         * The only View builder that forwards startVelocity, so a fling can hand its speed to the
         * spring.
         */
        fun View.getSpringTranslationX(
            start: Float, dst: Float, springType: SpringType =
                StackSpringType.EXPAND, minimumVisibleChange: Float? = null, startVelocity: Float? = null
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(
                COUIDynamicAnimation.TRANSLATION_X, start, dst, springType, minimumVisibleChange, startVelocity
            )
        }

        /**
         * The only View builder that forwards onProgress, giving callers the 0-to-1 fraction
         * computed in generateSpringWrapper.
         */
        fun View.getSpringTranslationY(
            start: Float, dst: Float, springType: SpringType = StackSpringType.EXPAND,
            minimumVisibleChange: Float? = null, onProgress: ((Float) -> Unit)? = null
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(
                COUIDynamicAnimation.TRANSLATION_Y, start, dst, springType,
                minimumVisibleChange = minimumVisibleChange,
                onProgress = onProgress
            )
        }

        /**
         * Clamps the start velocity to [MIN_OPEN_VELOCITY, MAX_OPEN_VELOCITY] and rebuilds
         * the interpolator of the pull-down open animation with it.
         */
        @JvmStatic
        fun setStartVelocityForOpenAnim(velocity: Double) {
            // Example: 12000 becomes 5000 and 300 becomes 900, while 2000 is kept. Only
            // INTERPOLATOR_PULL_DOWN_OPEN changes; INTERPOLATOR_OPEN keeps no velocity.
            val clampedVelocity = velocity.coerceIn(MIN_OPEN_VELOCITY, MAX_OPEN_VELOCITY)
            INTERPOLATOR_PULL_DOWN_OPEN = COUISpringInterpolator(
                OPEN_SPRING_RESPONSE, OPEN_SPRING_BOUNCE, clampedVelocity, OPEN_VELOCITY_UNIT)
        }

        fun View.getSpringScaleX(
            start: Float, dst: Float, springType: SpringType = StackSpringType.EXPAND,
            minimumVisibleChange: Float = 1 / 256f
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(
                COUIDynamicAnimation.SCALE_X, start, dst, springType,
                minimumVisibleChange
            )
        }

        /**
         * Uses the base class's SPRING_SCALE, not this file's SCALE, which only
         * getSpringAnimatorScale uses.
         */
        fun View.getSpringScale(
            start: Float, dst: Float, springType: SpringType = StackSpringType.EXPAND
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(
                ViewSpringAnimationHelper.SPRING_SCALE, start, dst,
                springType, 1 / 256f
            )
        }

        /**
         * Alpha spring with a minimum visible change of 1/256.
         */
        fun View.getSpringAlpha(
            start: Float, dst: Float, springType: SpringType = StackSpringType.EXPAND
        ): StackEditAnimationWrapper {
            return generateSpringWrapper(COUIDynamicAnimation.ALPHA, start, dst, springType, 1 / 256f)
        }

        /**
         * Timed counterpart of generateSpringWrapper: the animation lasts duration milliseconds,
         * and its easing comes from the interpolator, for example one of the
         * COUISpringInterpolator constants above.
         */
        private fun <T> T.generateSpringAnimatorWrapper(
            property: Property<T, Float>,
            duration: Long,
            start: Float,
            dst: Float,
            interpolator: TimeInterpolator
        ): StackEditAnimationWrapper {
            val animatorAnim = ObjectAnimator()
            animatorAnim.target = this
            animatorAnim.duration = duration
            animatorAnim.setProperty(property)
            // Called after setProperty so that ObjectAnimator binds the values to that property
            // rather than to a property name.
            animatorAnim.setFloatValues(start, dst)
            animatorAnim.interpolator = interpolator
            return StackEditAnimationWrapper(animatorAnim)
        }

        /**
         * These animator builders take duration and interpolator with no defaults. Each one
         * differs only in the View property it animates.
         */
        fun View.getSpringAnimatorAlpha(
            start: Float,
            dst: Float,
            duration: Long,
            interpolator: TimeInterpolator
        ): StackEditAnimationWrapper {
            return generateSpringAnimatorWrapper(View.ALPHA, duration, start, dst, interpolator)
        }

        fun View.getSpringAnimatorTranslationX(
            start: Float,
            dst: Float,
            duration: Long,
            interpolator: TimeInterpolator
        ): StackEditAnimationWrapper {
            return generateSpringAnimatorWrapper(View.TRANSLATION_X, duration, start, dst, interpolator)
        }

        fun View.getSpringAnimatorTranslationY(
            start: Float,
            dst: Float,
            duration: Long,
            interpolator: TimeInterpolator
        ): StackEditAnimationWrapper {
            return generateSpringAnimatorWrapper(View.TRANSLATION_Y, duration, start, dst, interpolator)
        }

        fun View.getSpringAnimatorScaleX(
            start: Float,
            dst: Float,
            duration: Long,
            interpolator: TimeInterpolator
        ): StackEditAnimationWrapper {
            return generateSpringAnimatorWrapper(View.SCALE_X, duration, start, dst, interpolator)
        }

        fun View.getSpringAnimatorScaleY(
            start: Float,
            dst: Float,
            duration: Long,
            interpolator: TimeInterpolator
        ): StackEditAnimationWrapper {
            return generateSpringAnimatorWrapper(View.SCALE_Y, duration, start, dst, interpolator)
        }

        fun View.getSpringAnimatorScale(
            start: Float,
            dst: Float,
            duration: Long,
            interpolator: TimeInterpolator
        ): StackEditAnimationWrapper {
            // SCALE writes scaleX and scaleY together, so one animator drives both axes.
            return generateSpringAnimatorWrapper(SCALE, duration, start, dst, interpolator)
        }
    }

    /**
     * Maps each set started by playSet to whether it is still running. Ended sets stay as false
     * entries until cancelAndClearSets swaps in a new map.
     */
    private var mRunningAnimationSets: MutableMap<StackEditAnimationSet, Boolean> = mutableMapOf()

    /**
     * A single callback run on every set start; setOnAnimationSetsStart replaces any earlier one.
     */
    private var mOnAnimationSetsStart: (() -> Unit)? = null

    /**
     * Unlike the companion builders, this goes through getOrCacheSpringAnim with SCROLL by
     * default, then sends the animation to dst with animateToFinalPosition.
     */
    fun StackEditContainerView.animateSpringMaskAlphaTo(
        dst: Float,
        springType: SpringType = StackSpringType.SCROLL,
    ) {
        animateToFinalPosition(
            this,
            getOrCacheSpringAnim(this, MASK_ALPHA, springType, minimumVisibleChange = 1 / 256f),
            dst
        )
    }

    fun StackEditContainerView.animateSpringShadowAlphaTo(
        dst: Float,
        springType: SpringType = StackSpringType.SCROLL,
    ) {
        animateToFinalPosition(
            this,
            getOrCacheSpringAnim(this, SHADOW_ALPHA, springType, minimumVisibleChange = 1 / 256f),
            dst
        )
    }

    // The same animations in the plain form some callers use, with the view first.
    @JvmName("animateViewSpringMaskAlphaTo")
    fun animateSpringMaskAlphaTo(view: StackEditContainerView, dst: Float, springType: SpringType? = null) =
        view.animateSpringMaskAlphaTo(dst, springType ?: StackSpringType.SCROLL)

    /**
     * Both forms compile to a method taking the view, dst and spring type. JvmName keeps this
     * plain form from clashing with the extension form. A null springType falls back to SCROLL.
     */
    @JvmName("animateViewSpringShadowAlphaTo")
    fun animateSpringShadowAlphaTo(view: StackEditContainerView, dst: Float, springType: SpringType? = null) =
        view.animateSpringShadowAlphaTo(dst, springType ?: StackSpringType.SCROLL)

    /**
     * Unlike the alpha wrappers, springType here is not nullable; it defaults to
     * DELETE_VIEW_LOTTIE_PROGRESS.
     */
    @JvmName("animateViewSpringLottieProgressTo")
    fun animateSpringLottieProgressTo(
        view: LottieAnimationView, dst: Float,
        springType: SpringType = StackSpringType.DELETE_VIEW_LOTTIE_PROGRESS
    ) = view.animateSpringLottieProgressTo(dst, springType)

    /**
     * Goes through the cached spring for LOTTIE_PROGRESS, so repeated calls on one view retarget
     * that spring toward the new dst.
     */
    fun LottieAnimationView.animateSpringLottieProgressTo(
        dst: Float,
        springType: SpringType = StackSpringType.DELETE_VIEW_LOTTIE_PROGRESS
    ) {
        animateToFinalPosition(
            this,
            getOrCacheSpringAnim(this, LOTTIE_PROGRESS, springType, minimumVisibleChange = 1 / 256f),
            dst
        )
    }

    /**
     * 取消执行中的组合动画
     * @param flag 取消原因
     * @param exceptTraceTypes 碰到需要排除Cancel的动画类型, 跳过
     */
    fun cancelAndClearSets(flag: Int = 0, vararg exceptTraceTypes: Type) {
        // The map is swapped before any cancel runs. Sets started from a cancel callback land in
        // the new map and are not cleared by this call.
        val copyMap = mRunningAnimationSets
        mRunningAnimationSets = mutableMapOf()
        for (set in copyMap.keys) {
            // A set that is not running is only dropped. A set whose trace type is excepted keeps
            // running but is dropped too, so isAnimSetRunning stops counting it.
            if (set.isRunning() && !exceptTraceTypes.contains(set.getTraceType())) {
                set.cancel(flag)
            }
        }
        // Clearing the old map also empties the map that playSet listeners captured, so their
        // later end callbacks write into a map nobody reads.
        copyMap.clear()
    }

    fun isAnimSetRunning() : Boolean {
        // True when any tracked set is still flagged; with an empty map, for example right after
        // cancelAndClearSets, it is false.
        return mRunningAnimationSets.filter { it.value }.isNotEmpty()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every tracked set with flag 0 and no excepted trace types.
        cancelAndClearSets()
    }

    fun playSet(set: StackEditAnimationSet, traceType: Type?) {
        set.addListener(object : StackEditAnimationSet.Listener {
            // Captures the map in use when the set is played. If cancelAndClearSets swaps the map,
            // this set's end writes into the old map, not the new one.
            private val mSets = mRunningAnimationSets

            override fun onAnimationCancel(set: StackEditAnimationSet, flag: Int) {
                // A cancel is treated as an end, so cancelled sets are also flagged false.
                onAnimationEnd(set)
            }

            override fun onAnimationEnd(set: StackEditAnimationSet) {
                mSets[set] = false
            }

            override fun onAnimationStart(set: StackEditAnimationSet) {
                // Runs the shared callback, if any, on the start of every played set.
                mOnAnimationSetsStart?.invoke()
            }
        })
        // Flagged before start. If the set ends during start, the end callback's false is written
        // after this true and is not overwritten.
        mRunningAnimationSets[set] = true
        set.start(traceType)
    }

    fun setOnAnimationSetsStart(block: () -> Unit) {
        // Replaces any earlier callback; only the latest block runs.
        mOnAnimationSetsStart = block
    }

    /**
     * Named spring presets the builders and cached springs take as defaults. Each holds the two
     * values passed to the SpringType constructor.
     */
    object StackSpringType {
        //通用滚动弹簧
        val SCROLL = SpringType(0f, 0.1f)

        //通用focus导航滚动弹簧
        val FOCUS_NAVIGATION_SCROLL = SpringType(0f, 0.3f)

        // The alpha of a cell whose layer changes while the items lay out again.
        val CELL_ALPHA_CHANGE = SpringType(0f, 0.3f)

        //组合动画合集/展开/收回
        val EXPAND = SpringType(0.1f, 0.35f)

        //pop透明度
        val EXPAND_POP_ALPHA = SpringType(0f, 0.3f)

        //StackEditBackground动效
        val EXPAND_BG = SpringType(0f, 0.1f)

        //反馈
        val BOUNCE = SpringType(0.25f, 0.3f)

        //APP图标和桌边距变化
        val SQUEEZE = SpringType(0.25f, 0.3f)

        //桌面普通滚动
        val SCROLL_X = SpringType(0.2f, 0.3f)

        //桌面普通滚动越界回弹
        val OVERSCROLL = SpringType(0.2f, 0.4f)

        //删除放手动画 移动到最左边删除位置
        val DELETE_MOVE_TO_LEFT = SpringType(0.0f, 0.4f)

        //删除放手动画 scale到消失
        val DELETE_SCALE_TO_DISAPPEAR = SpringType(0.0f, 0.3f)

        //删除放手动画 补位
        val DELETE_FILL = SpringType(0.2f, 0.4f)

        //从平铺->纵向堆叠 位置动画
        val FLING_LAYOUT_STACK = SpringType(0.0f, 0.15f)

        //从纵向堆叠->平铺 位置动画
        val FLING_LAYOUT_FLAT = SpringType(0.0f, 0.1f)

        //默认分组名下方 添加按钮alpha动画
        val FLAT_ADD_BTN_ALPHA = SpringType(0.0f, 0.2f)

        //默认分组内添加APP mask弹簧进入
        val FLAT_MASK_ENTER = SpringType(0.0f, 0.2f)

        //默认分组内添加APP mask弹簧关闭
        val FLAT_MASK_EXIT = SpringType(0.0f, 0.5f)

        //位置坐标变化 即 item摆动x y translate
        val AUTO_SCROLL_LAYOUT = SpringType(0.0f, 0.4f)

        //STACKEDIT_ITEM_AUTO_SCROLL 匀速弹簧
        val AUTO_SCROLL_SPEED = SpringType(0.0f, 0.1f)

        //STACKEDIT_ITEM_AUTO_SCROLL 越界弹簧
        val AUTO_SCROLL_SPEED_OVER_SCROLL = SpringType(0.15f, 1f)

        //转成铺平态
        val TO_FLAT_SCALE = SpringType(0f, 0.25f)

        //需要交换Item 平移弹簧
        val DRAG_SWAP = SpringType(0f, 0.4f)

        //移出分组和移出状态栏时一阶段的动画弹簧
        val DRAG_START = SpringType(0.2f, 0.5f)

        //移出分组和移出状态栏时从手指位置到适配的位置的二段动画弹簧参数
        val DRAG_EXIT_PHASE1 = SpringType(0f, 0.8f)

        /**
         * Second phase of the drag-exit move described above DRAG_EXIT_PHASE1.
         */
        val DRAG_EXIT_PHASE2 = SpringType(0.2f, 0.4f)

        //长按Itemview特效
        val LONG_PRESS_EFFECT = SpringType(0f, 0.3f)

        // 长按Itemview alpha
        val DRAG_DST_ALPHA = SpringType(0f, 0.8f)

        //删除lottie进度
        val DELETE_VIEW_LOTTIE_PROGRESS = SpringType(0f, 0.3f)

        //拖拽mask alpha
        val DRAGGING_MASK_ALPHA = SpringType(0f, 0.4f)

        //拖动开始按下/结束放下手指时mask alpha
        val DRAGGING_START_MASK_ALPHA = SpringType(0f, 0.5f)
        /**
         * The release counterpart of DRAGGING_START_MASK_ALPHA.
         */
        val DRAGGING_END_MASK_ALPHA = SpringType(0f, 0.3f)

        //关闭下拉动画
        val CANCEL_PULL_DOWN = SpringType(0f, 0.25f)

        /**
         * Companion of CANCEL_PULL_DOWN, used for the pull-down itself.
         */
        val PULL_DOWN = SpringType(0f, 0.2f)

        /**
         * These presets read both values from StackCreateAnimHelper when StackSpringType is first
         * used, and they keep them afterwards. Flag pairs: (true, false) is accept, (false, false)
         * is accept reset, and (false, true) is drop.
         */
        val STACK_CREATE_BG_INDICATOR_ACCEPT = SpringType(
            StackCreateAnimHelper.getStackCreateBgIndicatorBounce(true, false),
            StackCreateAnimHelper.getStackCreateBgIndicatorResponse(true, false)
        )

        val STACK_CREATE_BG_INDICATOR_ACCEPT_RESET = SpringType(
            StackCreateAnimHelper.getStackCreateBgIndicatorBounce(false, false),
            StackCreateAnimHelper.getStackCreateBgIndicatorResponse(false, false)
        )

        val STACK_CREATE_BG_INDICATOR_DROP = SpringType(
            StackCreateAnimHelper.getStackCreateBgIndicatorBounce(false, true),
            StackCreateAnimHelper.getStackCreateBgIndicatorResponse(false, true)
        )

        /**
         * The show and hide presets call the same helpers with the first flag false for show and
         * true for hide.
         */
        val STACK_CREATE_INDICATOR_SHOW = SpringType(
            StackCreateAnimHelper.getStackCreateIndicatorShowHideBounce(false, false),
            StackCreateAnimHelper.getStackCreateIndicatorShowHideResponse(false, false)
        )

        val STACK_CREATE_INDICATOR_HIDE = SpringType(
            StackCreateAnimHelper.getStackCreateIndicatorShowHideBounce(true, false),
            StackCreateAnimHelper.getStackCreateIndicatorShowHideResponse(true, false)
        )

        /**
         * The destination-view presets follow the same accept, reset and drop flag pairs as the
         * background indicator presets.
         */
        val STACK_CREATE_DEST_VIEW_ACCEPT = SpringType(
            StackCreateAnimHelper.getStackCreateDestViewBounce(true, false),
            StackCreateAnimHelper.getStackCreateDestViewResponse(true, false)
        )

        val STACK_CREATE_DEST_VIEW_ACCEPT_RESET = SpringType(
            StackCreateAnimHelper.getStackCreateDestViewBounce(false, false),
            StackCreateAnimHelper.getStackCreateDestViewResponse(false, false)
        )

        val STACK_CREATE_DEST_VIEW_DROP = SpringType(
            StackCreateAnimHelper.getStackCreateDestViewBounce(false, true),
            StackCreateAnimHelper.getStackCreateDestViewResponse(false, true)
        )

        /**
         * The same values as STACK_CREATE_DRAG_SURFACE_TO_POSITION. The scrolling variant below is
         * the softer preset.
         */
        val STACK_CREATE_DRAG_VIEW_TO_POSITION = SpringType(0.25f, 0.5f)

        val STACK_CREATE_DRAG_VIEW_TO_POSITION_SCROLLING = SpringType(0.15f, 0.3f)

        val STACK_CREATE_DRAG_SURFACE_TO_POSITION = SpringType(0.25f, 0.5f)

        /**
         * Default type of getSpringItemTranslation.
         */
        val ITEM_AUTO_SCROLL = SpringType(0f, 0.25f)

        //首页状态栏加卡片动画
        val ADD_CARD = SpringType(0.1f, 0.5f)

        //Breeno首页推荐更多按钮
        val BREENO_RECOMMEND_MORE_BTN = SpringType(0f, 0.35f)

        /**
         * Breeno delete icon scale spring; it has the same values as DELETE_VIEW_LOTTIE_PROGRESS.
         */
        val BREENO_DELETE_ICON_SCALE = SpringType(0f, 0.3f)
    }
}
