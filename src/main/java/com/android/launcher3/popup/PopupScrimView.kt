/*
 * Non-focusable scrim view whose background is blurred and then tinted through a runtime blend
 * shader, set up once at construction. Hit testing reports every point as outside the view. If any
 * step of the effect setup throws, the error is logged instead of propagating.
 */
package com.android.launcher3.popup

import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.view.View
import com.android.common.config.ErrorLogger
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.view.OplusViewBackgroundRenderEffect

class PopupScrimView(context: Context) : View(context) {
    companion object {
        private const val TAG = "PopupScrimView"
        private const val BLUR_RADIUS = 80f
    }

    init {
        isFocusable = false
        initBlur()
    }

    private fun initBlur() {
        val startTime = System.currentTimeMillis()
        runCatching {
            val blendShader = COUIBlendShader()
            val blendColor = android.graphics.Color.valueOf(
                context.resources.getColor(R.color.popup_blur_blend_color, null)
            )
            blendShader.setColorUniform("u_color0", blendColor)
            blendShader.setIntUniform("u_blendMode", 0x1)
            // The view's background content is bound to the shader input named background.
            val blendEffect = RenderEffect.createRuntimeShaderEffect(blendShader, "background")
            // blur background
            val blurEffect = RenderEffect.createBlurEffect(
                BLUR_RADIUS, BLUR_RADIUS,
                Shader.TileMode.MIRROR
            )
            // The inner blur runs first and the blend is applied to its output.
            val combineEffect = RenderEffect.createChainEffect(blendEffect ,blurEffect)
            // set blur effect
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(combineEffect, this)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initBlur end. use time=${System.currentTimeMillis() - startTime}")
            }
        }.onFailure {
            ErrorLogger.log("initBlur failed:", it.message, TAG)
        }
    }

    /**
     * Every point counts as outside, so parent hit tests skip this view.
     */
    override fun pointInView(localX: Float, localY: Float, slop: Float): Boolean {
        return false
    }
}
