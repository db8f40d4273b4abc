/*
 * Draws a folder or category preview as a stack of icons, each placed by its own translate and
 * scale. draw() offsets to the bounds and then takes one of two paths: the folder path fills empty
 * slots with placeholders, and the category path can layer the previous params under the current
 * ones when icons change. A convert drawable is cross-faded over the stack. The drop animation
 * moves the first item into place while the placeholder fades in.
 */
package com.android.launcher3.folder.big.stacked

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.android.common.config.AnimationConstant
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.Utilities
import com.android.launcher3.folder.PreviewItemDrawingParams
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.FastBitmapDrawable
import com.oplus.fancyicon.ScreenElementRoot
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import com.oplus.icons.OplusFastBitmapDrawable

class StackedDrawable(
  holderDrawable: Drawable?,
  previewItemsPram: BFPreviewItemDrawingParams,
  bitmapInfo: BitmapInfo = BitmapInfo.LOW_RES_INFO
) : OplusFastBitmapDrawable(bitmapInfo) {

  var mHolderDrawable: Drawable? = holderDrawable

  var mPreviewItemsPram: BFPreviewItemDrawingParams = previewItemsPram

  var mConvertDrawable: Drawable? = null

  /**
   * Alpha applied to each stacked icon while drawing; the convert drawable uses its complement.
   */
  private var mStackedAlpha = 255

  /**
   * Placeholder alpha; the drop animation ramps it from 0 to 255.
   */
  private var mPlaceHolderAlpha = 255

  /**
   * Previous params; the category path draws them beneath the current ones only when this is set
   * and mUseSublayer is true.
   */
  var mLastPreviewItemsPram: BFPreviewItemDrawingParams? = null

  var mUseSublayer: Boolean = false

  private fun drawCategoryStacked(canvas: Canvas?) {
    if (canvas != null) {
      if (mUseSublayer && mLastPreviewItemsPram != null) {
        drawWithSubLayer(canvas)
      } else {
        drawWithoutSubLayer(canvas)
      }
    }
  }

  /**
   * TYPE_FOLDER selects drawStacked; any other value takes the category path.
   */
  var type: Int = TYPE_FOLDER

  private fun drawPlaceHolderDrawable(canvas: Canvas?) {
    if (!OplusUIEngine.isDefaultTheme()) {
      return
    }
    val mHolderDrawable = this.mHolderDrawable
    if (mHolderDrawable != null) {
      // The placeholder fills a square of mStackedRealSize inside the item's already translated
      // and scaled canvas.
      mHolderDrawable.setBounds(
        0,
        0,
        mPreviewItemsPram.mStackedRealSize.toInt(),
        mPreviewItemsPram.mStackedRealSize.toInt(),
      )
      setItemAlphaDiff(mHolderDrawable, mPlaceHolderAlpha)
      if (canvas != null) {
        mHolderDrawable.draw(canvas)
      }
    }
  }

  private fun drawStacked(canvas: Canvas?) {
    if (canvas != null) {
      for (p in mPreviewItemsPram.currentStackedParams) {
        canvas.save()
        canvas.translate(p.transX, p.transY)
        canvas.scale(p.scale, p.scale)
        // Hidden or empty slots, and a slot holding the placeholder itself, draw the placeholder
        // under the same transform.
        if (!p.hidden && p.drawable != null && p.drawable != mHolderDrawable) {
          // The original alpha is restored after drawing, so the stacked alpha applies to this
          // draw only.
          val oriAlpha = p.drawable.alpha
          setItemAlphaDiff(p.drawable, mStackedAlpha)
          p.drawable.draw(canvas)
          setItemAlphaDiff(p.drawable, oriAlpha)
        } else {
          drawPlaceHolderDrawable(canvas)
        }
        canvas.restore()
      }
    }
  }

  private fun drawWithAnim(
    cs: Canvas,
    param: PreviewItemDrawingParams,
    needAnim: Boolean,
    isSubLayer: Boolean,
  ) {
    cs.save()
    // With sublayers, the canvas is scaled about the bounds centre; otherwise the same scales are
    // written into the drawable's mScale below.
    if (mUseSublayer) {
      if (isSubLayer) {
        cs.scale(mSubScale, mSubScale, bounds.exactCenterX(), bounds.exactCenterY())
      } else {
        cs.scale(mScale, mScale, bounds.exactCenterX(), bounds.exactCenterY())
      }
    }
    cs.translate(param.transX, param.transY)
    cs.scale(param.scale, param.scale)
    if (needAnim && (param.drawable is FastBitmapDrawable)) {
      if (isSubLayer) {
        (param.drawable as FastBitmapDrawable).setAlpha(mSubLayerAlpha)
        if (!mUseSublayer) {
          (param.drawable as FastBitmapDrawable).mScale = mSubScale
        }
      } else {
        (param.drawable as FastBitmapDrawable).setAlpha(alpha)
        if (!mUseSublayer) {
          (param.drawable as FastBitmapDrawable).mScale = mScale
        }
      }
    } else {
      (param.drawable as? FastBitmapDrawable)?.setAlpha(alpha)
    }
    param.drawable.draw(cs)
    cs.restore()
  }

  private fun drawWithSubLayer(cs: Canvas) {
    val count: Int = mPreviewItemsPram.currentStackedParams.size
    val lastCount: Int = mLastPreviewItemsPram!!.currentStackedParams.size
    // Skip drawing when the preview gained items since the last one
    if (lastCount < count) {
      return
    }
    // Old items draw as the sublayer, and each current item at the same index draws over its old
    // one using the old item's flag. For example, last 3 and current 2 draws old0, new0, old1,
    // new1, old2.
    for (i in 0..<lastCount) {
      val needIconChangeAnim: Boolean = mLastPreviewItemsPram!!.currentStackedParams[i].needIconChangeAnim
      drawWithAnim(cs, mLastPreviewItemsPram!!.currentStackedParams[i], needIconChangeAnim, true)
      if (count > i) {
        drawWithAnim(cs, mPreviewItemsPram.currentStackedParams[i], needIconChangeAnim, false)
      }
    }
  }

  private fun drawWithoutSubLayer(cs: Canvas) {
    for (p in mPreviewItemsPram.currentStackedParams) {
      drawWithAnim(cs, p, p.needIconChangeAnim, false)
    }
  }

  private fun setItemAlphaDiff(d: Drawable, alpha: Int) {
    // Fancy icons take alpha through their screen element root rather than through Drawable.alpha.
    if (d is IconFancyDrawable) {
      val root: ScreenElementRoot? = d.controller.root
      root?.setRootAlpha(alpha)
    } else {
      d.alpha = alpha
    }
  }

  override fun draw(canvas: Canvas) {
    val bounds: Rect = getBounds()
    canvas.save()
    canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
    if (type == TYPE_FOLDER) {
      drawStacked(canvas)
    } else {
      drawCategoryStacked(canvas)
    }
    // The convert drawable gets the complementary alpha, so a stacked alpha of 200 gives it 55 and
    // cross-fades it over the stack.
    mConvertDrawable?.let { setItemAlphaDiff(it, 255 - mStackedAlpha) }
    mConvertDrawable?.draw(canvas)
    canvas.restore()
  }

  /** Animates the first stacked item from the full preview into its stacked position. */
  fun onDropWithStackAnimation() {
    val p = mPreviewItemsPram.currentStackedParams[0]
    val animator = ValueAnimator.ofFloat(0f, 1f)
    // Final values are captured before the listener overwrites them on the item.
    val scale = p.scale
    val transX = p.transX
    val transY = p.transY
    animator.addUpdateListener(
      AnimatorUpdateListener { valueAnimator: ValueAnimator? ->
        val value = valueAnimator!!.getAnimatedValue() as Float
        // Scale runs from 1 to its stacked value and translation from 0, so the item starts at
        // full preview size and position.
        p.scale = Utilities.mapRange(value, 1f, scale)
        p.transX = Utilities.mapRange(value, 0f, transX)
        p.transY = Utilities.mapRange(value, 0f, transY)
        mPlaceHolderAlpha = Utilities.mapRange(value, 0f, 255f).toInt()
        invalidateSelf()
      }
    )
    animator.duration = STACK_ANIMATION_DURATION
    animator.interpolator = AnimationConstant.FOLDER_DROP
    animator.start()
  }

  /**
   * The overall alpha also drives the stacked and placeholder alphas used by the draw paths.
   */
  override fun setAlpha(alpha: Int) {
    super.setAlpha(alpha)
    mStackedAlpha = alpha
    mPlaceHolderAlpha = alpha
  }

  companion object {
    const val STACK_ANIMATION_DURATION: Long = 600

    const val MAX_ALPHA: Int = 255

    const val TYPE_FOLDER: Int = 0

    const val TYPE_CATEGORY: Int = 1
  }
}
