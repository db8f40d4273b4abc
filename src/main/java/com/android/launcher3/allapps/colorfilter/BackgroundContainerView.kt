/*
 * Draws the color filter's background as a pill clipped to a band of the container's
 * colorFilterHeight, centered vertically in this view. When LauncherAnimConfig.isLevelAOrAPlus is
 * true, a TextureStrokeView of that same height is added at construction, and setStrokeAlpha
 * passes alpha values on to it. ButtonsContainerView calls setStrokeAlpha from its own setAlpha.
 * Alpha and visibility changes are logged together with their callers when info logging is
 * enabled.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.os.Debug
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

import com.android.common.util.LauncherAnimConfig
import com.android.common.util.CallerLogUtils
import com.android.launcher3.views.TextureStrokeView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog

class BackgroundContainerView @JvmOverloads constructor(
    private val containerView: OplusColorFilterContainerView,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "BackgroundContainerView"
    }

    /**
     * Stays null when the level check fails, and setStrokeAlpha then does nothing because of the
     * safe call.
     */
    private var mTextureStrokeView: TextureStrokeView? = null

    init {
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            mTextureStrokeView = TextureStrokeView(context)
            // The stroke view's height is read from colorFilterHeight once, at construction, and
            // centered by gravity so it lines up with the outline band.
            val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,
                containerView.colorFilterHeight).apply {
                gravity = Gravity.CENTER
            }
            mTextureStrokeView?.layoutParams = layoutParams
            addView(mTextureStrokeView)
        }
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Rounded outline of colorFilterHeight, centered vertically in the view
                val drawRect = Rect()
                view.getDrawingRect(drawRect)
                // Example: a view 120 high with colorFilterHeight 80 gives margin 20, a rect from
                // 20 to 100, and radius 40, so both ends are fully round.
                val margin = (drawRect.height() - containerView.colorFilterHeight) / 2
                outline.setRoundRect(Rect(drawRect.left, margin, drawRect.right,
                    margin + containerView.colorFilterHeight),
                    containerView.colorFilterHeight / 2f)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The outline depends on the view's size, so it must be rebuilt here, or the clip would
        // keep the old bounds.
        invalidateOutline()
    }

    override fun setAlpha(alpha: Float) {
        val oldAlpha = getAlpha()
        super.setAlpha(alpha)
        // Logs only when info logging is on and shouldPrintAlphaLog accepts the new and old
        // values, with a caller trace from Debug.getCallers(5).
        if (LogUtils.isLoggableInfo() && shouldPrintAlphaLog(alpha, oldAlpha)) {
            CallerLogUtils.logWithCallers(Debug.getCallers(5), TAG, "setAlpha: oldAlpha=$oldAlpha, newAlpha=$alpha, caller:")
        }
    }

    fun setStrokeAlpha(strokeAlpha: Float) {
        mTextureStrokeView?.setStrokeAlpha(strokeAlpha)
    }

    override fun setVisibility(visibility: Int) {
        val oldVisibility = getVisibility()
        super.setVisibility(visibility)
        // Logs only on a real visibility change, so repeated calls with the same value stay quiet.
        if (LogUtils.isLoggableInfo() && visibility != oldVisibility) {
            CallerLogUtils.logWithCallers(Debug.getCallers(5), TAG, "setVisibility: oldVisibility=$oldVisibility, " +
                    "newVisibility=$visibility, caller:")
        }
    }
}
