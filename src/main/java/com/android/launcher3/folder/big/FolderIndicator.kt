/*
 * Draws a folder's page dots, filling the dot at activeIndex and outlining the rest, and stretches
 * the filled dot like a worm while pages change. onLayout places the first dot in baseRect through
 * computeBasePosition, and onDraw steps each later dot one stride of dotWidth plus dotSpacing from
 * it. followScroll stretches animatingRect with partial scroll progress and hands a full page to
 * animateWorm. That ValueAnimator grows the rect, shrinks it back from the other side, and finally
 * empties it. An empty animatingRect means the active dot sits in its own slot.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import kotlin.math.max
import v9.AlphaRounder

class FolderIndicator(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : View(context, attrs, defStyleAttr, defStyleRes) {
    var selected: GradientDrawable? = null
    var selectable: GradientDrawable? = null
    private var animator: ValueAnimator? = null
    private var dotPaddingTop = 0
    private var dotWidth = DEFAULT_DOT_WIDTH
    private var dotSpacing = DEFAULT_DOT_WIDTH
    /**
     * Built with DEFAULT_DOT_WIDTH before init reads the drawable, so computeBasePosition resizes
     * it from the real dotWidth.
     */
    private val baseRect = Rect(0, 0, dotWidth, dotWidth)
    private val drawingRect = Rect(baseRect)

    /**
     * Relayout runs only on a real change, because the centring in computeBasePosition depends on
     * the count.
     */
    var pageCount: Int = 0
        set(value) {
            if (value != field) {
                field = value
                requestLayout()
            }
        }
    /**
     * postInvalidate lets this be set from threads other than the UI thread.
     */
    var activeIndex = 0
        set(value) {
            field = value
            postInvalidate()
        }
    /**
     * Holds the stretched bounds of the active dot and stays empty when no stretch is under way.
     */
    private val animatingRect = Rect()
    val wormDuration = DEFAULT_DURATION

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    init {
        init(context, pageCount)
    }

    private fun init(context: Context, pageCount: Int) {
        // Goes through the setter, but 0 equals the field's value, so no layout is requested.
        this.pageCount = pageCount
        selected = context.resources.getDrawable(R.drawable.selected_circle, null) as GradientDrawable
        selectable = context.resources.getDrawable(R.drawable.selectable_ring, null) as GradientDrawable
        dotPaddingTop = context.resources.getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)
        // Both dotWidth and dotSpacing come from the filled drawable's intrinsic width.
        this.dotWidth = selected!!.intrinsicWidth
        dotSpacing = this.dotWidth

        activeIndex = 0
    }

    /**
     * Child drawing is skipped when only one page exists.
     */
    public override fun dispatchDraw(canvas: Canvas) {
        if (pageCount > 1) {
            super.dispatchDraw(canvas)
        }
    }

    /**
     * With dotWidth 18, spacing 18, baseRect.left 10 and activeIndex 2, left is 82 and right is
     * 100. A progress of 0.5 moves right to 118, and -0.5 moves left to 64.
     */
    fun followScroll(progress: Float) {
        val left = baseRect.left + (this.dotWidth + dotSpacing) * activeIndex
        val right = left + this.dotWidth
        val dotPerLen = (this.dotWidth + dotSpacing).toFloat()
        // The active slot is reloaded only when no stretch exists or scrolling is back at rest.
        if (animatingRect.isEmpty || progress == 0f) {
            animatingRect.set(baseRect)
            animatingRect.left = left
            animatingRect.right = right
        }
        if (progress > 0f) {
            // At a full page the index advances and the tail animation pulls the trailing edge
            // into the new slot.
            if (progress >= 1f) {
                this.activeIndex++
                animateWorm(false, true)
                return
            }
            animatingRect.right = AlphaRounder.roundToInt(right + progress * dotPerLen)
        } else if (progress < 0f) {
            if (progress <= -1f) {
                this.activeIndex--
                animateWorm(true, true)
                return
            }
            animatingRect.left = AlphaRounder.roundToInt(left + progress * dotPerLen)
        }
        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {
        if (pageCount <= 1) {
            return
        }
        // This copies top and bottom from baseRect; only left and right change per slot.
        drawingRect.set(baseRect)
        for (i in 0 until pageCount) {
            drawingRect.left = baseRect.left + i * (dotWidth + dotSpacing)
            drawingRect.right = drawingRect.left + dotWidth
            if (activeIndex == i) {
                // The active dot takes the worm bounds whenever a stretch or animation is in
                // progress.
                selected!!.bounds = if (animatingRect.isEmpty) drawingRect else animatingRect
                selected!!.draw(canvas)
            } else {
                selectable!!.bounds = drawingRect
                selectable!!.draw(canvas)
            }
        }
    }

    /**
     * The row is centred in the view's width. For example, 3 dots of 18 with spacing 18 span 90,
     * so a 300 px width gives a left of 105.
     */
    private fun computeBasePosition(left: Int, top: Int, right: Int, bottom: Int) {
        val h = bottom - top
        val dot = dotWidth * pageCount + dotSpacing * (pageCount - 1)
        baseRect.left = (right - left - dot) / 2
        val dp = BaseActivity.fromContext<BaseDraggingActivity>(mContext).deviceProfile
        val iconTextSizePx = dp.icon().iconTextSizePx
        // The dot is centred vertically on the icon text height, then pushed down by the title
        // padding.
        baseRect.top = max(0, (iconTextSizePx - dotWidth) / 2) + dotPaddingTop
        if (dp.config().isLandscape) {
            baseRect.top = h / 2 - baseRect.top
            baseRect.left = 0
        }
        baseRect.right = baseRect.left + dotWidth
        baseRect.bottom = baseRect.top + dotWidth
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The base rectangle is recomputed on every layout. pageCount changes
        // therefore request a layout.
        if (pageCount > 1) {
            computeBasePosition(left, top, right, bottom)
        }
    }

    // Stretches the active dot one slot toward the neighbour; unless this is the tail part,
    // the end of the animation moves the active index and shrinks the dot back from the other side.
    internal fun animateWorm(toRight: Boolean, tailAnim: Boolean) {
        var tailAnim = tailAnim
        if (!animatingRect.isEmpty) {
            animator?.cancel()
        }
        if (animatingRect.isEmpty) {
            animatingRect.set(baseRect)
        }
        val left = baseRect.left + (dotWidth + dotSpacing) * activeIndex
        val right = left + dotWidth
        val dotPerLen = (this.dotWidth + dotSpacing).toFloat()
        animatingRect.left = left
        animatingRect.right = right
        // These are the start and end edges, one stride toward the neighbour. For example, right
        // 100 with a stride of 36 gives [100, 136].
        val values = floatArrayOf((if (toRight) right else left).toFloat(), (if (toRight) right + dotPerLen else left - dotPerLen))
        // The tail part runs the same pair in reverse, so the edge travels from the old slot into
        // the current one.
        animator = if (!tailAnim) ValueAnimator.ofFloat(values[0], values[1]) else ValueAnimator.ofFloat(values[1], values[0])
        animator!!.duration = wormDuration
        animator!!.interpolator = AnimationConstant.PATH_INTERPOLATOR_2
        animator!!.addUpdateListener { animation ->
            val v = AlphaRounder.roundToInt(animation.animatedValue as Float)
            if (toRight) {
                animatingRect.right = v
            } else {
                animatingRect.left = v
            }
            invalidate()
        }
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            // Both listeners share the captured local tailAnim, so this cancel listener stops the
            // end listener from starting a tail.
            override fun onAnimationCancel(animation: Animator) {
                if (!tailAnim) {
                    tailAnim = true
                    activeIndex += if (!toRight) -1 else 1
                }
            }
        })
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // When the head ends, the index moves and the tail pulls the opposite edge across;
                // when the tail ends, the rect is cleared.
                if (!tailAnim) {
                    activeIndex += if (toRight) 1 else -1
                    animateWorm(!toRight, true)
                } else {
                    animatingRect.setEmpty()
                }
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator!!.start()
    }

    companion object {
        const val DEFAULT_DOT_WIDTH = 18
        /**
         * The duration is in milliseconds, as ValueAnimator expects.
         */
        const val DEFAULT_DURATION: Long = 200
    }
}
