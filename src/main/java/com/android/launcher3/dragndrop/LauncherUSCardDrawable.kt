/*
 * Wraps a launcher card view as a drag drawable that paints either the live view or a captured
 * bitmap of it. createScreenshot picks the view to render and fills cardViewScreenShot, and
 * drawCardView then chooses between the two using the same seedling, default-group and
 * radius-animation flags. Until createScreenshot runs, realCardView is the original view, and the
 * missing bitmap makes drawCardView draw the view live.
 */
package com.android.launcher3.dragndrop

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.groupcard.GroupCardView
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.quickstep.utils.AnimationFeatureHelper

class LauncherUSCardDrawable(originalView: View) : LauncherBaseCardDrawable() {

    val cardView: View = originalView
    private var realCardView: View = originalView
    private val isSeedlingCard: Boolean
    private val isDefaultGroupCardView: Boolean

    private val mPaint = Paint()

    init {
        // A tag that is not a LauncherCardInfo, null included, leaves both flags false.
        val card = cardView.tag as? LauncherCardInfo
        isSeedlingCard = card != null && card.mCategory == 100
        val cardInfo = cardView.tag as? LauncherCardInfo
        isDefaultGroupCardView = cardInfo?.isDefaultGroupCardView ?: false
    }

    override fun createScreenshot() {

        realCardView = if (AnimationFeatureHelper.getInstance().radiusAnimationEnable) {
            // use the last ViewGroup child of the card as the content to draw
            if (cardView is ViewGroup && !isSeedlingCard) {
                var content: View = cardView
                // Keeps the last ViewGroup child: for children [TextView, FrameLayout A,
                // FrameLayout B] the result is B, and with no such child it is the card itself.
                for (i in 0 until cardView.childCount) {
                    val child = cardView.getChildAt(i)
                    if (child is ViewGroup) {
                        content = child
                    }
                }
                content
            } else {
                cardView
            }
        } else {
            cardView
        }

        // A rounded bitmap is made only when radius animation is off, for seedling or default
        // group cards; every other card keeps the plain capture.
        val bitmap = if (isSeedlingCard) {
            if (AnimationFeatureHelper.getInstance().radiusAnimationEnable)
                getSeedlingScreenshot(cardView)
            else
                getRoundedScreenshot(getSeedlingScreenshot(cardView))
        } else {
            if (AnimationFeatureHelper.getInstance().radiusAnimationEnable || !isDefaultGroupCardView) {
                BitmapUtils.convertViewToBitmap(realCardView)
            } else {
                getRoundedScreenshot(
                    BitmapUtils.convertViewToBitmap(realCardView)
                )
            }
        }

        cardViewScreenShot = bitmap
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        cardView.draw(canvas)
        canvas.restore()
    }

    override fun drawCardView(canvas: Canvas, scale: Float?, clipCorner: Boolean) {
        canvas.save()
        scale?.let { canvas.scale(scale, scale) }

        // && binds before ||, so this means a seedling card, or a default group card with radius
        // animation off, which are the cases where a special bitmap was stored.
        if (isSeedlingCard || !AnimationFeatureHelper.getInstance().radiusAnimationEnable && isDefaultGroupCardView) {
            cardViewScreenShot?.let { screenShot ->
                val srcRect = Rect(0, 0, screenShot.width, screenShot.height)
                canvas.drawBitmap(screenShot, srcRect, srcRect, null)
            } ?: realCardView.draw(canvas)
        } else {
            realCardView.draw(canvas)
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
    }

    override fun getAlpha(): Int = mPaint.alpha

    override fun getOpacity(): Int = PixelFormat.UNKNOWN

    /**
     * Returns the first entry of the expanded radii, or 0 when no GroupCardView is found.
     */
    override fun getClipRadius(): Float {
        val itemRadius = getClipIconRadius()
        return if (itemRadius.isEmpty()) 0f else itemRadius.first()
    }

    override fun getCardBounds(): Rect = Rect(0, 0, cardView.measuredWidth, cardView.measuredHeight)

    /**
     * Expands four corner radii into eight x/y entries, each repeated twice: [10, 20, 30, 40]
     * gives [10, 10, 20, 20, 30, 30, 40, 40]. Without a GroupCardView, every entry is 0.
     */
    fun getClipIconRadius(): FloatArray {
        val radius = FloatArray(8)
        val launcherCardView = LauncherCardUtil.getCardContainerOfSmartView(
            cardView,
            0
        )
        var radiusArr = FloatArray(4)
        if (launcherCardView is GroupCardView) {
            radiusArr = launcherCardView.getChildCardRadiusArr().copyOf()
        }
        for (i in 0 until 8) {
            radius[i] = radiusArr[i / 2]
        }
        return radius
    }

    companion object {
        private const val TAG = "LauncherUSCardDrawable"
        private const val RADIUS_NUM = 4
    }
}
