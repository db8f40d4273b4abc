/*
 * Draws the transient taskbar's opaque, unblurred background as an ImageView, leaving bounds,
 * alpha, stroke colour, stash and controller hookup to a BaseTransientTaskbarBackground. Each
 * updateBackgroundView asks the base for the new rect, builds a rounded drawable whose radius
 * comes from that rect's height, tints it for dark or light theme and records its alpha as the
 * baseline. Later alpha changes arrive through onSetBackgroundAlpha, which scales that baseline;
 * until the first update there is no drawable, so they only invalidate.
 */
package com.android.launcher3.taskbar.background

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.android.common.util.ThemeUtils
import com.android.launcher.layoutparam.TaskBarParam
import com.android.launcher3.OplusHotseat
import com.android.launcher3.hotseat.expand.ExpandUtils
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TransientTaskbarBackgroundController
import com.android.launcher3.util.OplusMultiValueAlpha

class TransientTaskbarNormalBackgroundView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : ImageView(context, attrs, defStyleAttr, defStyleRes),
  ITransientTaskbarBackground {

  companion object {
    private val colorLightTheme: Int =
      Color.rgb(251, 251, 251)
    private val colorDarkTheme: Int =
      Color.rgb(51, 51, 51)
  }

  override var shadowLayer: TransientTaskbarBackgroundShadow? = null
  override val base = BaseTransientTaskbarBackground(this)
  override val backgroundBounds: Rect
    get() = base.bgBounds
  override val backgroundView: View
    get() = this
  override fun isBlurBackground(): Boolean = false

  private var bgDrawable: Drawable? = null

  override fun updateBackgroundView(
    taskbarDp: TaskBarParam,
    tac: TaskbarActivityContext
  ): Rect {
    val tmpRect = base.updateBackgroundView(taskbarDp, tac)
    bgDrawable = ExpandUtils.getHotseatNormalBgDrawable(
      mContext,
      OplusHotseat.getSmoothBackgroundRadius(tmpRect.height().toFloat())
    )
    // Stroke, tint and baseline alpha are set only for a GradientDrawable; any other drawable is
    // kept in bgDrawable but never set as the image.
    if (bgDrawable is GradientDrawable) {
      val bg = bgDrawable as GradientDrawable
      bg.setStroke(1, base.strokeColor)
      if (ThemeUtils.isDarkMode(tac)) {
        bg.setColor(colorDarkTheme)
      } else {
        bg.setColor(colorLightTheme)
      }
      // Read before any scaling is applied, so the baseline is the drawable's own alpha rather
      // than an already faded value.
      originBgDrawableAlpha = bg.alpha
      setImageDrawable(bg)
    }
    // Re-apply the current background alpha to the new drawable
    val backgroundProperty = backgroundAlpha.get(0)
    backgroundProperty.value = backgroundProperty.value
    return tmpRect
  }

  override fun onAttachToController(
    transientTaskbarBackgroundController: TransientTaskbarBackgroundController
  ) {
    base.onAttachToController(transientTaskbarBackgroundController)
  }

  private var originBgDrawableAlpha = 255

  override fun onDetachFromController(
    transientTaskbarBackgroundController: TransientTaskbarBackgroundController
  ) {
    base.onDetachFromController(transientTaskbarBackgroundController)
  }

  override fun onTaskbarStashAnimEnd(isStashed: Boolean) {
    base.onTaskbarStashAnimEnd(isStashed)
  }

  override fun onSetBackgroundAlpha(bg: View, alpha: Float) {
    // Scales the baseline and truncates: with a baseline of 255 and alpha 0.5 the drawable gets
    // 127.
    bgDrawable?.alpha = (originBgDrawableAlpha * alpha).toInt()
    invalidate()
  }

  override val backgroundAlpha: OplusMultiValueAlpha
    get() = base.getBackgroundAlpha()
  override var backgroundTranslationY: Float
    get() = this.translationY
    set(translationY) {
      // The base is told first, then this view itself moves, so both hold the same offset.
      base.setBackgroundTranslationY(translationY)
      this.translationY = translationY
    }
}
