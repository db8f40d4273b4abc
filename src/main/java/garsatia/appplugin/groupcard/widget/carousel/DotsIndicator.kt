/*
 * Draws a vertical column of page dots for a carousel and slides and fades itself in and out with
 * spring animations. calculateCircles turns the page count, the selected page and a height into a
 * list of Circle positions and alphas; onMeasure stores that list in circles and onDraw paints it,
 * optionally over a rounded background. Page changes arrive through setPositionAndSize, which
 * swaps alphas in place, requests a relayout, or builds a 250 ms ValueAnimator for added, removed
 * or refocused dots. Those animators are only built there; an animated show on a visible view
 * starts a pending one, and their shared end step clears animator and relayouts.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Debug
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.SpringForces
import androidx.viewpager.widget.ViewPager
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.appplugin.groupcard.R
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The view listens to a ViewPager and is also driven by explicit calls; of the listener callbacks
 * only onPageScrolled does anything, and it only redraws.
 */
class DotsIndicator(
    context: Context,
    attributeSet: AttributeSet?
) : View(context, attributeSet, 0), ViewPager.OnPageChangeListener {

    /**
     * Public size of an unselected dot in pixels; calculateCircles may multiply it, so readers can
     * see the scaled value until the next calculation restores it.
     */
    @JvmField
    var indicatorSize = context.resources.getDimension(R.dimen.indicator_width).toInt()

    // 选中状态球的大小
    private var selectedIndicatorSize = context.resources.getDimension(R.dimen.indicator_width).toInt()

    // 指示球间距
    private var spacing = context.resources.getDimension(R.dimen.indicator_width).toInt()

    // Scale currently applied to spacing and dot sizes, 1 when unscaled
    private var appliedScale = 1

    // 缓存的圆数组
    private var circles: ArrayList<Circle> = ArrayList()

    /**
     * Read once at construction; it flips the sign of both the hidden and the shown translation.
     */
    private val isRtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * Shared end step for every dot animation and for cancelAnimator on an animator that never
     * started: relayout so the next measure rebuilds circles from the final count, then drop the
     * animator reference.
     */
    private val onChangeAnimatorEnd: () -> Unit = {
        refreshLayout()
        animator = null
    }

    // 绘制的背景区域
    private val backgroundRect = RectF()

    /**
     * 限制显示的指示球数量
     * 为-1表示无限制
     */
    private var limitedIndicatorCount: Int = -1

    // 指示球半径
    private var normalRadius = indicatorSize / 2
    private var selectedRadius = selectedIndicatorSize / 2
    /**
     * Larger of the two radii; onDraw uses it as each dot's center X.
     */
    private var maxRadius = if (selectedRadius >= normalRadius) selectedRadius else normalRadius

    // 页面之间是否有过渡
    private var isTransitioning: Boolean = false

    // 指示球总数
    private var indicatorCount = 0

    // 卡片堆叠时指示器的显示隐藏的值
    private var hiddenTranslationX: Float

    /**
     * getShownTranslateX offsets the indicator by how far this view has been scaled wider.
     */
    private var backgroundView: garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView? = null

    // 当前选中的页面索引
    var currentSelectedPage = 0
        private set
    /**
     * The single pending or running dot animation; add and delete paths cancel the previous one
     * through cancelAnimator before building a new one.
     */
    private var animator: ValueAnimator? = null
    private lateinit var paint: Paint
    private lateinit var mBgPaint: Paint
    private var indicatorAnimatorListener: garsatia.appplugin.groupcard.widget.carousel.IndicatorAnimationListener? = null

    // 是否是亮色模式
    @JvmField
    var isBright = false
    @JvmField
    var isDarkMode = false
    @JvmField
    var isShowing = false
    @JvmField
    var shouldDisplayInside = false
    /**
     * Set when shouldDisplayInside changes; together with pendingTranslationReset it makes the
     * next onMeasure replay the slide-in, and onDraw clears both, so the replay only happens if a
     * measure comes before the next draw.
     */
    private var pendingReset = false
    /**
     * Set by an animated show; cleared by hide and by onDraw.
     */
    private var pendingTranslationReset = false
    /**
     * When true, an animated show fades in but leaves translationX where it is.
     */
    private var hasExtraTranslationWhenStackCreate = false // 是否是切换成卡片堆叠时设置了translation

    /**
     * Spring animations on the view's own translationX and alpha, both built in init with the same
     * spring settings.
     */
    private lateinit var translateAnimation: COUISpringAnimation
    lateinit var alphaAnimation: COUISpringAnimation

    /**
     * Per-dot state filled by calculateCircles: positionY is the dot's top edge along the column,
     * alpha is the 0 to 255 paint alpha, and scale multiplies the drawn radius, animated 1 to 0
     * for removed dots and 0 to 1 for added ones.
     */
    class Circle {
        var positionY = 0f
        var alpha = 0
        var scale = 0f

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Circle) return false

            // Float.compareTo treats NaN as equal to NaN and 0f as different from -0f, which
            // matches the float hashCode below, so equal circles hash alike.
            if (positionY.compareTo(other.positionY) != 0) return false
            if (alpha != other.alpha) return false
            if (scale.compareTo(other.scale) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            var result = positionY.hashCode()
            result = 31 * result + alpha
            result = 31 * result + scale.hashCode()
            return result
        }

        /**
         * Printed in the show and hide debug logs, which print the whole circles list.
         */
        override fun toString(): String {
            return "Circle(y=$positionY, alpha=$alpha, scale=$scale)"
        }
    }

    init {
        // Dots and background keep the colors chosen here and in setBrightAndDarkMode instead of
        // being recolored by force dark.
        setForceDarkAllowed(false)

        // isBright is still false at this point, so the paint starts with the bright-color
        // resource; setBrightAndDarkMode recolors it later.
        paint = Paint()
        paint.setColor(if (isBright) context.getColor(R.color.indicator_selected_color_dark) else context.getColor(R.color.indicator_selected_color_bright))

        mBgPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            // White at alpha 40 only when both bright and dark mode are set; any other combination
            // gives black at alpha 50.
            color = if (isBright && isDarkMode) 0xFF_FF_FF_FF.toInt() else 0xFF_00_00_00.toInt()
            alpha = if (isBright && isDarkMode) 40 else 50
        }

        GCPLog.d(TAG, "initAnimations")
        // The hidden offset is the negated dimension in left-to-right layouts and the positive one
        // in RTL.
        hiddenTranslationX = -resources.getDimensionPixelSize(R.dimen.indicator_translate_x).toFloat()
        if (isRtl) {
            hiddenTranslationX = -hiddenTranslationX
        }
        // The view starts hidden, shifted to the hidden offset and fully transparent, until show
        // is called.
        translationX = hiddenTranslationX
        alpha = 0f

        translateAnimation = COUISpringAnimation(this, COUIDynamicAnimation.TRANSLATION_X).apply {
            setSpring(SpringForces.withBounceAndResponse(0f, 0.4f))
        }

        alphaAnimation = COUISpringAnimation(this, COUIDynamicAnimation.ALPHA).apply {
            setSpring(SpringForces.withBounceAndResponse(0f, 0.4f))
        }
    }

    /**
     * 计算圆数组，仅供本类内部使用
     * @param isFocusChange 为true时不高亮选中项
     * @param overrideHeight 容器高度，为空时使用view高度
     * @return 计算好的圆数组
     */
    private fun calculateCircles(
        isFocusChange: Boolean = false,
        overrideHeight: Int? = null
    ): ArrayList<Circle> {
        // Page count, which may be replaced by the capped window size below.
        var count = getIndicatorCount()
        GCPLog.d(TAG, "calculation, count: $count", false, null, false, 2)

        // With zero or one page no dots are laid out, and an empty array is returned.
        if (count <= 1) {
            return ArrayList()
        }

        // Undo any earlier enlargement first so the fit check works from the unscaled sizes.
        restoreIndicatorScale()
        // With all three sizes equal to s, getTotalWidth(n) is (2n + 1) × s; for s = 10 and 5 dots
        // that is 110, one spacing beyond each end included.
        var totalWidth = getTotalWidth(count)
        val containerHeight = overrideHeight ?: height

        // 为双数时，按照 count + 1 的长度进行指示器铺满的判断
        val requiredWidth = if (count % 2 == 0) {
            // Example with s = 10: 4 pages are checked against getTotalWidth(5) = 110, so a 100 px
            // height already caps them.
            getTotalWidth(count + 1)
        } else {
            totalWidth
        }

        // Height is the long axis here, so the "width" values are lengths along Y.
        if (containerHeight lessThan requiredWidth) {
            // 计算最大的指示球数量
            limitedIndicatorCount = (containerHeight - spacing - selectedIndicatorSize + getIndicatorSizeForCalc()) / (
                getIndicatorSizeForCalc() + spacing
                )

            // 计算出来的结果为双数，我们需要单数的指示球数量，这里减一
            if (limitedIndicatorCount % 2 == 0) {
                // With s = 10 and height 100 the formula gives (100 - 10) / 20 = 4, which becomes
                // 3 here; getTotalWidth(3) = 70 then fits.
                limitedIndicatorCount -= 1
            }

            // 当数量 < 3 时，扩大指示器在当前屏幕的尺寸缩放
            if (isLessThanMinLimitCount(containerHeight)) {
                // After the odd adjustment only a window of 1 reaches this branch. Example: s = 10
                // and height 30 give a window of 1 and a factor of 70 / 30 = 2.33, truncated to 2,
                // which doubles spacing and both dot sizes.
                val scaleFactor = getTotalWidth(MIN_INDICATOR_LIMIT_COUNT).toFloat() / containerHeight
                // toInt truncates, so a factor of 1.75 leaves the sizes unchanged.
                val scale = scaleFactor.toInt()
                // These multiplications change the fields in place; the applied scale is kept so
                // a later measure starts again from the unscaled sizes.
                spacing *= scale
                selectedIndicatorSize *= scale

                scaleIndicatorSize(scale)
                appliedScale = scale

                // The window becomes 3 dots, or the page count if that is smaller.
                limitedIndicatorCount = count.coerceAtMost(MIN_INDICATOR_LIMIT_COUNT)

                if (LogUtils.isLoggableInfo()) {
                    GCPLog.i(TAG, "calculation, mLimitedIndicatorCount < $MIN_INDICATOR_LIMIT_COUNT, scale factor: $scaleFactor")
                }
            }
            // 计算铺满的指示球数量的总宽度
            totalWidth = getTotalWidth(limitedIndicatorCount)
            // From here on only the capped window is laid out.
            count = limitedIndicatorCount

            GCPLog.i(TAG, "calculation, container height: $containerHeight, indicator height: " + totalWidth +
                ", limited count: $count")
        } else {
            limitedIndicatorCount = -1
        }

        // Radii follow the possibly scaled sizes; they are integer halves, so a size of 11 gives
        // radius 5.
        normalRadius = indicatorSize / 2
        selectedRadius = selectedIndicatorSize / 2
        maxRadius = if (selectedRadius >= normalRadius) selectedRadius else normalRadius

        val newCircles = ArrayList<Circle>()
        // 计算各个指示球位置，使整体居中
        var cPositionY: Float = ((containerHeight / 2) - (totalWidth / 2)).toFloat() + spacing
        // Unlimited example, s = 10, height 100, 3 pages: total 70, first top 50 - 35 + 10 = 25,
        // then 45 and 65.
        for (i in 0 until count) {
            val size = if (currentSelectedPage == i) selectedIndicatorSize else getIndicatorSizeForCalc()
            // 77 is the dim alpha and 255 the lit one, the same values toAlpha gives for 0 and 1;
            // with isFocusChange every dot starts dim.
            val alphaColor = if (!isFocusChange && i == currentSelectedPage) 255 else 77

            val circle = Circle()
            circle.positionY = cPositionY
            circle.alpha = alphaColor
            circle.scale = 1f
            newCircles.add(circle)

            // The background rect is set once from the first dot: one dot size above its top down
            // to count × 2·size below it, and 2·size wide. In the example above it is (0, 15, 20,
            // 85).
            if (shouldDisplayInsideForCalc() && i == 0) {
                val sizeForCalc = getIndicatorSizeForCalc().toFloat()
                val rectWidth = sizeForCalc * 2f
                backgroundRect.set(0f, cPositionY - sizeForCalc, rectWidth, count * rectWidth + cPositionY)
            }

            // The step uses the selected size for the selected page, so a larger selected dot
            // pushes later dots down.
            cPositionY += (size + spacing).toFloat()
        }

        // 过渡中保留原有的透明度
        if (isTransitioningForCalc() && circles.size == newCircles.size) {
            // Only when the dot count is unchanged, so a swipe in progress keeps its blended
            // alphas across a remeasure.
            for (i in 0 until circles.size) {
                newCircles[i].alpha = circles[i].alpha
            }
        }

        return newCircles
    }

    /**
     * 最小指示器限制
     */
    private fun isLessThanMinLimitCount(height: Int): Boolean {
        // True only for windows of 1 or 2 dots and a positive height; -1 and 0 fall outside the
        // range.
        return isInRange(MIN_INDICATOR_COUNT, MIN_INDICATOR_LIMIT_COUNT, limitedIndicatorCount) && height > 0
    }

    private fun isInRange(min: Int, max: Int, value: Int): Boolean {
        // Half-open range: max itself is excluded.
        return value in min until max
    }

    /**
     * Integer division exactly undoes the integer multiplication in calculateCircles, then marks
     * the sizes as unscaled.
     */
    private fun restoreIndicatorScale() {
        if (appliedScale > 1) {
            spacing /= appliedScale
            selectedIndicatorSize /= appliedScale
            indicatorSize /= appliedScale
            appliedScale = 1
        }
    }

    /**
     * Maps a page to its dot in the capped window. Example: 10 pages, limit 5, half 2: pages 0 and
     * 1 map to dots 0 and 1, pages 8 and 9 to dots 3 and 4, and pages 2 to 7 all to the middle dot
     * 2.
     */
    private fun toDotIndex(page: Int): Int = when {
        limitedIndicatorCount == -1 || page < limitedIndicatorCount / 2 -> page
        page >= indicatorCount - limitedIndicatorCount / 2 -> circles.size - (indicatorCount - page)
        else -> limitedIndicatorCount / 2
    }

    /**
     * Zero unless the background view is larger than its minimum rect and scaled above 1; a
     * measuredWidth of 100 and scaleX 1.2 give 20, or -20 in RTL.
     */
    private fun getShownTranslateX(): Float {
        var targetTranslationX = 0f
        backgroundView?.let { blurView ->
            val isMinBGRect = blurView.isCurrentEqualsMinRect()
            if (!isMinBGRect && blurView.scaleX > 1) {
                targetTranslationX = blurView.measuredWidth * (blurView.scaleX - 1)
                if (isRtl) {
                    targetTranslationX = -targetTranslationX
                }
                if (LogUtilsConfig.DEBUG_STACK) {
                    GCPLog.d(
                        TAG,
                        "show: targetTranslationX:$targetTranslationX, scaleX:${blurView.scaleX}"
                    )
                }
            }
        }
        return targetTranslationX
    }

    private fun setSelectedPage(currentPos: Int) {
        // Runs the non-focus-change path with the current count, so only the selection changes.
        setPositionAndSize(currentPos, currentSelectedPage, indicatorCount, false)
    }

    /**
     * Cancelling a started animator fires its end listener, which runs onChangeAnimatorEnd; an
     * animator that was built but never started gets the same step called directly, so the
     * relayout is not lost.
     */
    private fun cancelAnimator() {
        animator?.apply {
            if (isStarted || isRunning) {
                cancel()
            } else {
                onChangeAnimatorEnd()
            }
            animator = null
        }
    }

    /**
     * Only redraws; dot alphas follow the scroll through updateProgress instead.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        invalidate()
    }

    /**
     * posOffset is how lit currentPosition's dot should be and posOffsetPixels how lit
     * newPosition's dot should be, each 0 to 1. The selection is committed when either reaches 1
     * within 0.00001, checked for currentPosition first; otherwise the view is marked as
     * transitioning. Example: 0.25 and 0.75 give alphas 122 and 211 and keep transitioning.
     */
    fun updateProgress(posOffset: Float, posOffsetPixels: Float, currentPosition: Int, newPosition: Int) {
        // Unlimited mode needs both indices inside circles; limited mode needs circles to already
        // hold exactly the window, else nothing changes.
        if ((limitedIndicatorCount == -1 && ((currentPosition < 0 || currentPosition >= circles.size || newPosition < 0 || newPosition >= circles.size))) ||
            ((limitedIndicatorCount != -1 && (circles.size != limitedIndicatorCount)))
        ) {
            return
        }

        if (limitedIndicatorCount == -1) {
            circles[currentPosition].alpha = toAlpha(posOffset)
            circles[newPosition].alpha = toAlpha(posOffsetPixels)
        } else {
            // When both indices and offsets match, the same dot would be written twice, so it is
            // updated once.
            if (currentPosition == newPosition && posOffset == posOffsetPixels) {
                updateCircleAlpha(posOffset, currentPosition, newPosition)
            } else {
                updateCircleAlpha(posOffset, currentPosition, newPosition)
                updateCircleAlpha(posOffsetPixels, newPosition, currentPosition)
            }
        }

        if (abs(1 - posOffset) < 0.00001f) {
            currentSelectedPage = currentPosition
            setTransitioning(false)
        } else if (abs(1 - posOffsetPixels) < 0.00001f) {
            currentSelectedPage = newPosition
            setTransitioning(false)
        } else {
            setTransitioning(true)
        }

        // postInvalidate can be used from any thread.
        postInvalidate()
    }

    /**
     * Writes one dot's alpha in limited mode from a page index. Pages in the front half or the
     * tail map to their own dot; middle pages share the center dot, which fades only when the move
     * crosses into the front or the tail, otherwise the center stays lit and its two neighbors
     * dim. getOrNull turns an index outside circles into a no-op.
     */
    fun updateCircleAlpha(posOffsetPixels: Float, currentPosition: Int, newPosition: Int) {
        // 前
        if (currentPosition < limitedIndicatorCount / 2) {
            circles.getOrNull(currentPosition)?.alpha = toAlpha(posOffsetPixels)
        }
        // 尾
        else if (currentPosition >= indicatorCount - limitedIndicatorCount / 2) {
            // Maps a tail page to its dot counting from the end. Example: 10 pages, limit 5 gives
            // a tail start of 8, so page 9 maps to dot 5 - (10 - 9) = 4.
            circles.getOrNull(circles.size - (indicatorCount - currentPosition))?.alpha =
                toAlpha(posOffsetPixels)
        } else {
            // Example with limit 5 and 10 pages: moving from page 2 to page 1, or from page 7 to
            // page 8, fades the center dot 2.
            if ((currentPosition == limitedIndicatorCount / 2 && newPosition < limitedIndicatorCount / 2) ||
                (currentPosition == indicatorCount - limitedIndicatorCount / 2 - 1 && newPosition >= indicatorCount - limitedIndicatorCount / 2)
            ) {
                circles.getOrNull(limitedIndicatorCount / 2)?.alpha = toAlpha(posOffsetPixels)
            } else {
                circles.getOrNull(limitedIndicatorCount / 2 - 1)?.alpha = 77
                circles.getOrNull(limitedIndicatorCount / 2)?.alpha = 255
                circles.getOrNull(limitedIndicatorCount / 2 + 1)?.alpha = 77
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(position: Int) {}

    /**
     * Returns early when both flags are unchanged, so repeated calls skip the recolor and redraw.
     */
    fun setBrightAndDarkMode(isBright: Boolean, isDarkMode: Boolean) {
        if (isBright == this.isBright && isDarkMode == this.isDarkMode) {
            GCPLog.d(
                TAG,
                "setIsBright, isBright=$isBright and isDarkMode=$isDarkMode is same as last time,return!"
            )
            return
        }
        GCPLog.d(TAG, "setIsBright, isBright:$isBright, isDarkMode:$isDarkMode")
        this.isBright = isBright
        this.isDarkMode = isDarkMode
        // isBright selects the dark selected-dot color, otherwise the bright one.
        paint.setColor(if (isBright) context.getColor(R.color.indicator_selected_color_dark) else context.getColor(R.color.indicator_selected_color_bright))

        //背景长亮模式 深色模式反转
        mBgPaint.apply {
            color = if (isBright && isDarkMode)  0xFF_FF_FF_FF.toInt() else  0xFF_00_00_00.toInt()
            alpha = if (isBright && isDarkMode) 40 else 50
        }
        invalidate()
    }

    /**
     * 更新选中位置和指示球数量
     */
    fun updateDots(currentPosition: Int, oldPosition: Int, count: Int, isFocusChange: Boolean) =
        setPositionAndSize(currentPosition, oldPosition, count, isFocusChange)

    /**
     * A focus change applies the new page and count at once through a relayout; a count change
     * starts the add or delete animation; an equal count with a new page dims the old dot and
     * lights the new one in place.
     */
    fun setPositionAndSize(currentPosition: Int, oldPosition: Int, count: Int, isFocusChange: Boolean) {
        // 切换焦点，强制改变，视图直接更新
        if (isFocusChange) {
            if (LogUtils.isLoggableDebug()) {
                GCPLog.d(
                    TAG,
                    "setPositionAndSize, change focus, oldPos: $currentSelectedPage, newPos: $currentPosition" +
                        ", oldCount:$indicatorCount, newCount:$count, mTransitioning$isTransitioning caller = ${Debug.getCallers(7)}"
                )
            }
            // During a transition a pure page change is ignored, leaving the swipe to finish it
            // through updateProgress; a count change always applies.
            if (indicatorCount != count || (!isTransitioning && currentSelectedPage != currentPosition)) {
                indicatorCount = count
                currentSelectedPage = currentPosition
                refreshLayout()
            }
            return
        }

        if (count != indicatorCount) {
            if (count > indicatorCount) {
                // 增加指示器
                startAddAnimation(currentPosition, oldPosition, count)
            } else {
                // 删减指示器
                startDelAnimation(currentPosition, oldPosition, count)
            }
        } else {
            if (currentPosition != currentSelectedPage) {
                // 如果此前有正在进行的动画，取消正有的动画
                cancelAnimator()

                GCPLog.d(TAG, "setPositionAndSize, change focus, oldPos: $currentSelectedPage, newPos: $currentPosition")
                val circleSize = circles.size
                // No animation runs in this case. The swap happens only if both pages map to valid
                // dots, else currentSelectedPage stays as it was. In limited mode both pages can
                // map to the middle dot, which is then dimmed and relit.
                val currentSelectedPageInter = toDotIndex(currentSelectedPage)
                val currentDot = toDotIndex(currentPosition)
                // 检查区间是否在范围内
                if (currentSelectedPageInter in 0 until circleSize && currentDot in circles.indices) {
                    circles[currentSelectedPageInter].alpha = 77
                    circles[currentDot].alpha = 255
                    currentSelectedPage = currentPosition
                    invalidate()
                }
            } else {
                GCPLog.d(TAG, "setPositionAndSize, position and size no change.currentPos: $currentSelectedPage, count:$indicatorCount")
            }
        }
    }

    /**
     * Runs before indicatorCount is lowered, so calculateCircles lays out the old count. Removed
     * dots shrink in place while dots before oldPosition move down and dots after the removed run
     * move up by offsetY; the end step then relayouts with the new count.
     */
    private fun startDelAnimation(currentPosition: Int, oldPosition: Int, count: Int) {
        cancelAnimator()

        val message = "startDelAnimation, currentPos: $currentPosition, originPos: $oldPosition, count: $count, " +
            "currentPosition: $currentSelectedPage, indicatorSize: $indicatorCount, mLimitedIndicatorCount: $limitedIndicatorCount"
        GCPLog.d(TAG, message)
        val deleteNum = indicatorCount - count
        // A non-positive difference just applies the new values without animating.
        if (deleteNum <= 0) {
            indicatorCount = count
            currentSelectedPage = currentPosition
            refreshLayout()
            return
        } else {
            // 用于触发动画的中间位置
            val middleIndex = if (currentPosition < oldPosition) currentPosition else currentPosition + deleteNum
            // The argument is true when the selection moves, which leaves every dot dim at first.
            val newCircles = calculateCircles(currentSelectedPage != middleIndex)
            if (newCircles.isNotEmpty()) {
                // When the new count still exceeds the window, positions are not animated; only
                // the focus moves, or the view simply relayouts if the page did not change.
                if (limitedIndicatorCount != -1 && count > limitedIndicatorCount) {
                    indicatorCount = count
                    currentSelectedPage = currentPosition
                    if (oldPosition != currentPosition) {
                        startFocusAnimation(oldPosition, currentPosition)
                    } else {
                        refreshLayout()
                    }
                } else {
                    indicatorCount = count
                    val currentSelectedPageInter = currentSelectedPage
                    currentSelectedPage = currentPosition
                    val positionYList = newCircles.map { it.positionY }
                    // Example with s = 10 and one dot removed: (10 + 10) × 1 / 2 = 10, so each
                    // side moves 10 px and the 20 px slot closes; integer division rounds odd
                    // products down.
                    val offsetY = (spacing + indicatorSize) * deleteNum / 2

                    animator = ValueAnimator.ofFloat(0f, 1f)
                    animator?.apply {
                        duration = 250

                        addUpdateListener { animation ->
                            val progress = animation.animatedValue as Float
                            // 被删除的指示球缩小，前后的指示球向中间靠拢
                            for (i in newCircles.indices) {
                                if (i < oldPosition) {
                                    newCircles[i].positionY = positionYList[i] + progress * offsetY
                                } else if (i >= oldPosition + deleteNum) {
                                    newCircles[i].positionY = positionYList[i] - progress * offsetY
                                } else {
                                    // Dots in the removed run, indices oldPosition until
                                    // oldPosition + deleteNum.
                                    newCircles[i].scale = 1 - progress
                                }
                            }
                            // getOrNull skips a middleIndex beyond the list.
                            if (currentSelectedPageInter != middleIndex) {
                                newCircles.getOrNull(middleIndex)?.alpha = toAlpha(progress)
                            }
                            // circles is replaced on each frame, so onDraw draws this animation's
                            // list until the relayout rebuilds it.
                            circles = newCircles
                            invalidate()
                        }
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                onChangeAnimatorEnd()
                            }
                        })
                    }
                }
            } else {
                indicatorCount = count
                currentSelectedPage = currentPosition
                refreshLayout()
                return
            }
        }
    }

    /**
     * Linear map from 0..1 to the 77..255 alpha range: 0 gives 77, 0.5 gives 166 and 1 gives 255;
     * inputs outside 0..1 are not clamped.
     */
    private fun toAlpha(pctTransitioned: Float): Int {
        return (178 * pctTransitioned + 77).roundToInt()
    }

    /**
     * Unlike deletion, indicatorCount is raised before calculateCircles, so the list already holds
     * the new dots. They grow from scale 0 at indices oldPosition until oldPosition + addNum,
     * while the dots on each side start offsetY closer to the middle and spread back to their
     * final places.
     */
    private fun startAddAnimation(currentPosition: Int, oldPosition: Int, count: Int) {
        cancelAnimator()

        val message = "startAddAnimation, currentPos: $currentPosition, originPos: $oldPosition, count: $count, " +
            "currentPosition: $currentSelectedPage, indicatorSize: $indicatorCount, mLimitedIndicatorCount: " +
            limitedIndicatorCount
        GCPLog.d(TAG, message)

        val addNum = count - indicatorCount
        if (addNum <= 0) {
            // 更新数量，等合适的时机绘制
            indicatorCount = count
            currentSelectedPage = currentPosition
            refreshLayout()
            return
        } else {
            indicatorCount = count
            // 用于触发动画的中间位置
            val middleIndex = if (currentSelectedPage >= oldPosition) {
                // The old selection shifts by addNum when the new dots are inserted at or before
                // it.
                currentSelectedPage + addNum
            } else {
                currentSelectedPage
            }
            val newCircles = calculateCircles(middleIndex != currentPosition)
            if (newCircles.isNotEmpty()) {
                // As with deletion, a window that still overflows only moves the focus or
                // relayouts.
                if (limitedIndicatorCount != -1 && count > limitedIndicatorCount) {
                    indicatorCount = count
                    currentSelectedPage = currentPosition

                    if (middleIndex != currentPosition) {
                        startFocusAnimation(middleIndex, currentPosition)
                    } else {
                        refreshLayout()
                    }
                } else {
                    currentSelectedPage = currentPosition
                    val positionYList = newCircles.map { it.positionY }
                    // Same half-gap formula as deletion: s = 10 and two added dots give 20 px per
                    // side.
                    val offsetY = (spacing + indicatorSize) * addNum / 2

                    animator = ValueAnimator.ofFloat(0f, 1f)
                    animator?.apply {
                        duration = 250
                        addUpdateListener { animation ->
                            val progress = animation.animatedValue as Float
                            // 新增的指示球放大，前后的指示球向两侧展开
                            for (i in newCircles.indices) {
                                if (i < oldPosition) {
                                    newCircles[i].positionY = positionYList[i] + (1 - progress) * offsetY
                                } else if (i >= oldPosition + addNum) {
                                    newCircles[i].positionY = positionYList[i] - (1 - progress) * offsetY
                                } else {
                                    newCircles[i].scale = progress
                                }
                            }
                            if (middleIndex != currentPosition) {
                                // Fades in the dot for currentPosition only when the selection
                                // moves.
                                newCircles.getOrNull(currentPosition)?.alpha = toAlpha(progress)
                            }
                            circles = newCircles
                            invalidate()
                        }
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                onChangeAnimatorEnd()
                            }
                        })
                    }
                }
            } else {
                indicatorCount = count
                currentSelectedPage = currentPosition
                refreshLayout()
                return
            }
        }
    }

    /**
     * 选中项切换动画
     */
    private fun startFocusAnimation(fromPosition: Int, toPosition: Int) {
        // Neither cancels a previous animator nor starts this one; callers cancel first, and show
        // starts it. It drives updateProgress with the from dot going 1 to 0 and the to dot 0 to
        // 1, so the first frame commits fromPosition and the last commits toPosition.
        animator = ValueAnimator.ofFloat(0f, 1f)
        animator?.apply {
            duration = 250

            addUpdateListener { animation ->
                val progress = animation.animatedValue as Float
                updateProgress(1 - progress, progress, fromPosition, toPosition)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    onChangeAnimatorEnd()
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
        }
    }

    /**
     * requestLayout leads to onMeasure, which rebuilds circles; invalidate asks for a redraw as
     * well.
     */
    fun refreshLayout() {
        requestLayout()
        invalidate()
    }

    /**
     * A visible view with animation springs alpha to 1 and, unless a stack translation is already
     * set, springs translationX to the shown offset or sets it directly when drawn inside, then
     * starts any pending dot animator. Otherwise both values jump to their end state.
     */
    fun show(withAnim: Boolean) {
        val endX = getShownTranslateX()
        alphaAnimation.cancel()
        if (LogUtils.isLoggableDebug()) {
            GCPLog.d(
                TAG,
                "show: isVisible=${visibility == 0}," +
                    " alpha=$alpha endX:$endX, withAnimWhenVisible:$withAnim, " +
                    "mHasExtraTranslationWhenStackCreate:$hasExtraTranslationWhenStackCreate, mShouldDisplayInSide:${shouldDisplayInside}, " +
                    "circleArray:$circles${Debug.getCallers(5)}"
            )
        }
        if (visibility == VISIBLE && withAnim) {
            alphaAnimation.animateToFinalPosition(1f)

            if (!hasExtraTranslationWhenStackCreate) {
                // Lets a later onMeasure replay the slide if shouldDisplayInside changes before
                // the next draw.
                pendingTranslationReset = true
                if (!shouldDisplayInside) {
                    translateAnimation.animateToFinalPosition(endX)
                } else {
                    translationX = endX
                }
            }

            animator?.start()
        } else {
            alpha = 1f
            translationX = endX
        }
        isShowing = true
    }

    // 隐藏指示器
    fun hide() {
        val endX = hiddenTranslationX
        alphaAnimation.cancel()
        if (LogUtils.isLoggableDebug()) {
            GCPLog.d(
                TAG,
                "hide, isVisible=${visibility == 0} alpha=$alpha" +
                    " endX:$endX, mShouldDisplayInSide:${shouldDisplayInside}, circleArray:$circles${Debug.getCallers(5)}"
            )
        }
        // A visible view springs alpha to 0 and slides to the hidden offset, or goes to 0 when
        // drawn inside; an invisible view jumps straight to the hidden state.
        if (visibility == VISIBLE) {
            alphaAnimation.animateToFinalPosition(0f)

            if (!shouldDisplayInside) {
                translateAnimation.animateToFinalPosition(endX)
            } else {
                translationX = 0f
            }
        } else {
            alpha = 0f
            translationX = endX
        }
        isShowing = false
        // Drops any pending slide replay and leaves transition mode, so a later layout does not
        // keep blended alphas.
        pendingTranslationReset = false
        setTransitioning(false)
    }

    /**
     * The height from the measure spec is passed, not the current height, so the dots match the
     * size being measured.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        GCPLog.d(TAG, "onMeasure")
        // 重新计算圆数组，数量不同时进行一次重绘
        val newCircles = calculateCircles(overrideHeight = heightSize)
        // A redraw is requested only when the dot count changes and at least two dots remain.
        if (newCircles.size > 1 && newCircles.size != circles.size) {
            invalidate()
        }
        circles = newCircles
        // Reapplies the selection: both offsets at 1 on the selected page light its dot, in
        // limited mode through updateCircleAlpha, and clear the transition flag.
        updateProgress(1f, 1f, currentSelectedPage, currentSelectedPage)

        // Both flags are needed, pendingReset from setShouldDisplayInside and
        // pendingTranslationReset from an animated show; the slide restarts from the hidden
        // offset, or jumps to the shown offset when drawn inside.
        if (pendingTranslationReset && pendingReset) {
            pendingReset = false
            if (translateAnimation.isRunning) {
                translateAnimation.cancel()
            }
            val endX = getShownTranslateX()
            if (!shouldDisplayInside) {
                val startX = hiddenTranslationX
                GCPLog.d(TAG, "Reset, translation start:$startX end:$endX")
                translationX = startX
                translateAnimation.animateToFinalPosition(endX)
            } else {
                GCPLog.d(TAG, "Reset, disable translation")
                translationX = endX
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Cleared here, so a relayout after the first draw no longer replays the slide.
        pendingReset = false
        pendingTranslationReset = false

        val indicatorCount = getIndicatorCount()
        if (indicatorCount <= 0) {
            GCPLog.d(TAG, "onDraw skipped, count: $indicatorCount")
            return
        }

        // Only logged; an oversized layout is still drawn.
        val indicatorHeight = getTotalWidth(indicatorCount)
        if (height < indicatorHeight && LogUtils.isLoggableDebug()) {
            GCPLog.d(
                TAG,
                "onDraw, container height: $height, indicator height: $indicatorHeight"
            )
        }

        if (shouldDisplayInside) {
            // Pill-shaped background: both corner radii are half the rect width.
            val rectHeight = backgroundRect.width() / 2f
            val rectWidth = backgroundRect.width() / 2f
            canvas.drawRoundRect(backgroundRect, rectHeight, rectWidth, mBgPaint)

            // The expression reduces to the dot size, the horizontal center of the 2·size-wide
            // background rect.
            maxRadius = getIndicatorSizeForCalc() - maxRadius + maxRadius
        }

        val circleSize = circles.size - 1
        for (i in 0..circleSize) {
            // The radius is chosen by comparing the page index with the loop's dot index.
            val radius = if (currentSelectedPage == i) selectedRadius else normalRadius
            paint.setAlpha(circles[i].alpha)
            val maxCircle = maxRadius
            val circleX = maxCircle.toFloat()
            // positionY is the dot's top, so its center sits one radius below; scale shrinks or
            // grows the radius during add and delete.
            val circleY = (circles[i].positionY + radius)
            canvas.drawCircle(
                circleX,
                circleY,
                radius * circles[i].scale,
                paint,
            )
        }
    }

    fun getIsBright(): Boolean = isBright

    fun getIsDarkMode(): Boolean = isDarkMode

    fun getShouldDisplayInside(): Boolean = shouldDisplayInside

    fun getIndicatorSize(): Int = indicatorSize

    fun setBackgroundView(backgroundView: garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView?) {
        this.backgroundView = backgroundView
    }

    fun setHasExtraTranslationWhenStackCreate(hasExtraTranslation: Boolean) {
        hasExtraTranslationWhenStackCreate = hasExtraTranslation
        if (LogUtilsConfig.DEBUG_STACK) {
            GCPLog.d(
                TAG,
                "setHasExtraTranslationWhenStackCreate hasExtraTranslation:$hasExtraTranslation, caller:${Debug.getCallers(15)}"
            )
        }
    }

    fun setIndicatorAnimatorListener(listener: garsatia.appplugin.groupcard.widget.carousel.IndicatorAnimationListener) {
        indicatorAnimatorListener = listener
    }

    /**
     * Sets all three sizes to one value and clears the scale marker without a relayout; radii and
     * positions change at the next calculateCircles.
     */
    fun setIndicatorSize(indicatorWidth: Int) {
        this.indicatorSize = indicatorWidth
        this.selectedIndicatorSize = indicatorWidth
        this.spacing = indicatorWidth
        this.appliedScale = 1
    }

    /**
     * Only a real change sets pendingReset.
     */
    fun setShouldDisplayInside(shouldDisplayInside: Boolean) {
        if (shouldDisplayInside != this.shouldDisplayInside) {
            GCPLog.d(TAG, "Indicator inside: $shouldDisplayInside")
            this.shouldDisplayInside = shouldDisplayInside
            pendingReset = true
        }
    }

    /**
     * Only stores the flag; calculateCircles reads it to keep old alphas and setPositionAndSize to
     * defer page changes.
     */
    fun setTransitioning(transitioning: Boolean) {
        if (LogUtilsConfig.DEBUG_STACK) {
            if (isTransitioning != transitioning) {
                LogUtils.d(
                    TAG,
                    "setTransitioning to $transitioning${Debug.getCallers(3)}"
                )
            }
        }
        this.isTransitioning = transitioning
    }

    fun getIndicatorCount(): Int = indicatorCount

    /**
     * 指示器总长度
     */
    fun getTotalWidth(indicatorCount: Int): Int = selectedIndicatorSize + (indicatorCount + 1) * spacing + (
        (indicatorCount - 1) * getIndicatorSizeForCalc()
        )

    private fun getIndicatorSizeForCalc(): Int = indicatorSize

    private fun shouldDisplayInsideForCalc(): Boolean = shouldDisplayInside

    private fun isTransitioningForCalc(): Boolean = isTransitioning

    /**
     * Only indicatorSize is scaled here; spacing and the selected size are multiplied in
     * calculateCircles.
     */
    private fun scaleIndicatorSize(scaleFactor: Int) {
        indicatorSize *= scaleFactor
    }

    /**
     * NaN translations are replaced with 0 before reaching the view.
     */
    override fun setTranslationY(translationY: Float) {
        if (translationY.isNaN()) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "setTranslationY:$translationY getcall:${Debug.getCallers(10)}")
            }
            super.setTranslationY(0f)
        } else {
            super.setTranslationY(translationY)
        }
    }

    /**
     * The same NaN guard covers the translation spring and every direct translationX assignment
     * above.
     */
    override fun setTranslationX(translationX: Float) {
        if (translationX.isNaN()) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "setTranslationX:$translationX getcall:${Debug.getCallers(10)}")
            }
            super.setTranslationX(0f)
        } else {
            super.setTranslationX(translationX)
        }
    }

    /**
     * Plain less-than, used in the fit check of calculateCircles.
     */
    private infix fun Int.lessThan(other: Int): Boolean {
        return this < other
    }

    companion object {
        // 日志TAG
        private const val TAG = "DotsIndicator"

        // 最小指示器数量
        private const val MIN_INDICATOR_COUNT = 1
        /**
         * Smallest window the enlargement path in calculateCircles lays out; MIN_INDICATOR_COUNT
         * is the lower bound of that path's range check.
         */
        private const val MIN_INDICATOR_LIMIT_COUNT = 3
    }
}
