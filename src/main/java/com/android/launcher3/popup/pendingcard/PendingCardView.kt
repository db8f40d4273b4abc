/*
 * Shows a rounded card with a preview image, sized from a map of sizes, and paints a translucent
 * black mask over its foreground. onFinishInflate must find the preview image first. Until then
 * the preview sizing, image and tag steps in applyCardInfo are skipped. setMaskAlpha stores a
 * value that the next onDrawForeground draws once and then resets to zero, so the mask has to be
 * set again for each frame. Cards of type 3 get no mask and no preview image, and their preview
 * takes the bottom tip height.
 */
package com.android.launcher3.popup.pendingcard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.android.launcher3.R
import com.android.launcher3.card.PendingAddCardInfo
import com.android.launcher3.dragndrop.DraggableView
import com.garberex.appcompat.cardview.COUICardView
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.oplus.card.config.domain.model.CardConfigInfo

class PendingCardView : COUICardView,DraggableView{

    var mType = 0 // Card type.
    private val mScaleToFit = 1f
    private val mRadius: Int
    private val mBottomTipHeight: Int
    private val mCardSizeInfo = Point()
    private var mCardPreView: COUIRoundImageView? = null
    private var mDetail: CardConfigInfo? = null
    private var mMaskColor = 0

    /**
     * Each constructor reads the same radius and bottom tip height, but the radius is applied only
     * in applyCardInfo.
     */
    constructor(context: Context) :super(context) {
        mRadius = context.resources.getDimensionPixelSize(R.dimen.pending_card_radius)
        mBottomTipHeight = context.resources.getDimensionPixelSize(R.dimen.pending_card_bottom_tip_height)
    }

    constructor(context: Context, attrs: AttributeSet?,) : super(context, attrs){
        mRadius = context.resources.getDimensionPixelSize(R.dimen.pending_card_radius)
        mBottomTipHeight = context.resources.getDimensionPixelSize(R.dimen.pending_card_bottom_tip_height)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mRadius = context.resources.getDimensionPixelSize(R.dimen.pending_card_radius)
        mBottomTipHeight = context.resources.getDimensionPixelSize(R.dimen.pending_card_bottom_tip_height)
    }

    /**
     * The description software screen reading comply into the conventional operating rules.
     */
    private fun applyCardDescription(detail: CardConfigInfo) {
        val cardName = detail.getCardName(mContext)
        // A spanY of 4 is checked first, so a card with spanX 2 and spanY 4 is described as big.
        // Every other case is described as middle.
        val cardSize = when {
            detail.spanY == 4 -> R.string.app_name_big_card
            detail.spanX == 2 -> R.string.app_name_small_card
            else -> R.string.app_name_middle_card
        }
        contentDescription = mContext.getString(cardSize, cardName)
    }

    fun applyCardInfo(detail: CardConfigInfo?, minCardSizeList: Map<Int, Point>?, type: Int) {
        mType = type
        mDetail = detail

        // The detail must not be null. initSpans runs before the description reads spanX and
        // spanY.
        detail!!.initSpans()
        applyCardDescription(mDetail!!)
        // Size the preview from the size entry that matches this card.
        mCardPreView?.let {
            // If the map is null or has no entry for this size, the preview layout is left
            // unchanged and mCardSizeInfo keeps its old value (0, 0 at first), so getCardWidth and
            // getCardHeigh return 0.
            if (minCardSizeList != null && minCardSizeList.containsKey(mDetail?.size)) {
                val point = minCardSizeList[mDetail?.size]
                if (point != null) {
                    val layoutParams = it.layoutParams
                    // This cast throws if the preview's parent does not give it FrameLayout
                    // params.
                    val params: FrameLayout.LayoutParams = layoutParams as FrameLayout.LayoutParams
                    mCardSizeInfo.apply {
                        x = point.x
                        y = point.y
                    }
                    params.width = mCardSizeInfo.x
                    // For type 3, a 400x200 entry gives a preview 400 wide and mBottomTipHeight
                    // tall, while mCardSizeInfo still records 200.
                    params.height = if (mType == 3) mBottomTipHeight else mCardSizeInfo.y

                    it.layoutParams = params
                }
            }
            if (mType != 3) {
                mDetail?.let {
                        d ->
                    d.getCardPreview(it.context)?.let { it1 -> it.setImageDrawable(it1) }
                }
            }
            it.tag = PendingAddCardInfo(mDetail , -105)
        }
        radius = mRadius.toFloat()
        // use the image view to draw normal background color.
        setCardBackgroundColor(Color.TRANSPARENT)
        tag = mDetail
    }

    /**
     * Get center of card view.
     */
    fun getCardCenter(): Point {
        val point = Point()
        point.x = measuredWidth / 2
        point.y = measuredHeight / 2
        return point
    }

    fun getCardHeigh(): Int {
        return mCardSizeInfo.y
    }

    fun getCardView(): COUIRoundImageView? {
        return mCardPreView
    }

    fun getCardWidth(): Int {
        return mCardSizeInfo.x
    }

    override fun getViewType(): Int {
        return 1
    }

    override fun getWorkspaceVisualDragBounds(bounds: Rect?) {
        // The bounds become (0, 0, measuredWidth, measuredHeight) times mScaleToFit, which is 1,
        // so they match the measured size.
        bounds!![0, 0, (measuredWidth * mScaleToFit).toInt()] = (measuredHeight * mScaleToFit).toInt()
    }

    override fun onDrawForeground(canvas: Canvas) {
        if(mType == 3) return
        val saveCount = canvas.save()
        // The mask is black with mMaskColor as its alpha, and it is drawn before the base
        // foreground.
        canvas.drawARGB(mMaskColor, 0, 0, 0)
        //clear the mask.
        mMaskColor = 0
        super.onDrawForeground(canvas)
        canvas.restoreToCount(saveCount)
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        mCardPreView = findViewById(R.id.icon)
    }

    /**
     * Draws a mask over the card to implement the transparency change.
     */
    fun setMaskAlpha(alpha: Float) {
        // PendingCardTransformer passes 1 minus the scaled position, so a card at position 0 gets
        // 64 out of 255 and one at 0.45 gets 32. Values are not clamped.
        mMaskColor = (MASK_ALPHA_MAX_VALUE * alpha).toInt()
        invalidate()
    }

    fun setWillDrawPeingCard(willDraw: Boolean) {
        // INVISIBLE keeps the preview's layout space. This throws if no preview was found at
        // inflation, and so does willDrawIcon.
        mCardPreView!!.visibility = if (willDraw) View.VISIBLE else View.INVISIBLE
    }

    fun willDrawIcon(): Boolean {
        return mCardPreView!!.visibility == View.VISIBLE
    }

    companion object{
        private const val MASK_ALPHA_MAX_VALUE = 64.0f
    }
}
