/*
 * Navigation key ripple whose animator grows a circle centred in the bounds from a fifth of the
 * width to the full width.
 */
package com.android.quickstep

import android.content.Context
import android.view.RenderNodeAnimator
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import com.android.systemui.navigationbar.buttons.KeyButtonRipple

class OplusKeyButtonRipple(ctx: Context, targetView: View, maxWidthResource: Int) :
    KeyButtonRipple(ctx, targetView, maxWidthResource) {
    /**
     * The passed interpolator is not used; IN_INTERPOLATOR always applies. For bounds of 100 by
     * 60, the centre is (50, 30) and the radius goes from 20 to 100.
     */
    override fun createRenderNodeAnimator(interpolator: Interpolator): RenderNodeAnimator {
        return RenderNodeAnimator(
            bounds.width() / 2,
            bounds.height() / 2,
            bounds.width() * RATIO,
            bounds.width().toFloat()
        ).apply {
            this.interpolator = IN_INTERPOLATOR
        }
    }

    companion object {
        const val RATIO = 0.2f
        private val IN_INTERPOLATOR: Interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)

    }
}
