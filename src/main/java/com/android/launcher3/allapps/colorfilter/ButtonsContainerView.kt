/*
 * Stacks the main button layer and the sub-button layer of the color filter, and clips both to the
 * same vertically centered band of colorFilterHeight that BackgroundContainerView uses, with a
 * smooth rounded rect. Both children are built from the shared OplusColorFilterContainerView.
 * setAlpha also drives the stroke alpha on that container's bgView, so the background stroke fades
 * together with the buttons. Alpha and visibility changes are logged with their callers when info
 * logging is on.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.os.Debug
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

import com.android.common.config.ConfigLogUtils2
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.views.TextureStrokeController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog
import com.oplus.graphics.OplusOutlineAdapter

class ButtonsContainerView @JvmOverloads constructor(
    private val containerView: OplusColorFilterContainerView,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "ButtonsContainerView"
        /**
         * Alpha below 0.3 turns the stroke off entirely: 0.2 gives stroke alpha 0, while 0.3 and
         * 0.8 are passed through as they are.
         */
        private const val STROKE_ALPHA_MIN = 0.3f
    }

    /**
     * Both children are property initializers declared above the init block, so they already exist
     * when init adds them.
     */
    val subBtnsView = SubButtonsContainerView(containerView, context)

    val mainBtnView = MainButtonContainerView(containerView, context)

    init {
        // Main is added first and sub-buttons second, so the sub-buttons are drawn on top.
        addView(mainBtnView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(subBtnsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Smooth rounded outline of colorFilterHeight, centered vertically in the view
                val drawRect = Rect()
                view.getDrawingRect(drawRect)
                // The rect and radius use the same arithmetic as the background outline, so the
                // two clips line up exactly.
                val margin = (drawRect.height() - containerView.colorFilterHeight) / 2
                val rect = Rect(drawRect.left, margin, drawRect.right,
                    margin + containerView.colorFilterHeight)
                val radius = containerView.colorFilterHeight / 2f
                OplusOutlineAdapter(outline, 1).setSmoothRoundRect(
                    rect, radius)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidateOutline()
    }

    override fun setAlpha(alpha: Float) {
        val oldAlpha = getAlpha()
        super.setAlpha(alpha)
        // The stroke follows only when isLevelA is true (narrower than the isLevelAOrAPlus check
        // that creates the stroke view), the texture stroke is open, and this view is VISIBLE.
        // While the view is hidden, the stroke keeps its last alpha.
        if (LauncherAnimConfig.isLevelA && TextureStrokeController.isTextureStrokeOpen() && getVisibility() == VISIBLE) {
            // Hide the background stroke entirely below the minimum alpha
            if (alpha < STROKE_ALPHA_MIN) {
                containerView.bgView.setStrokeAlpha(0f)
            } else {
                containerView.bgView.setStrokeAlpha(alpha)
            }
        }
        // Logging is gated the same way as in BackgroundContainerView, but goes through
        // ConfigLogUtils2 under the "AllApps" tag group.
        if (LogUtils.isLoggableInfo() && shouldPrintAlphaLog(alpha, oldAlpha)) {
            val callers = Debug.getCallers(5)
            ConfigLogUtils2.logWithCallers("setAlpha: $alpha, oldAlpha=$oldAlpha, caller=", callers,
                "AllApps", TAG)
        }
    }

    override fun setVisibility(visibility: Int) {
        val oldVisibility = getVisibility()
        super.setVisibility(visibility)
        // Logs only when the visibility actually changes.
        if (LogUtils.isLoggableInfo() && oldVisibility != visibility) {
            val callers = Debug.getCallers(5)
            ConfigLogUtils2.logWithCallers("setVisibility: $visibility, oldVisibility=$oldVisibility, caller=", callers,
                "AllApps", TAG)
        }
    }
}
