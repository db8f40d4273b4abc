/*
 * Gives a view a smooth rounded-rectangle outline over its full bounds. It uses one of two Oplus
 * outline helpers, chosen by the icon radius setting.
 */
package com.android.launcher3.viewcontainer

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.android.common.util.IconUtils
import com.android.launcher3.Utilities
import com.oplus.graphics.OplusOutline
import com.oplus.graphics.OplusOutlineAdapter

class RoundOutlineProvider(private val radius: Float) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        if (IconUtils.isIconRadiusRound()) {
            // When round icons are enabled, the corner radius grows by 2 dp, converted to pixels.
            OplusOutlineAdapter(outline, 1)
                .setSmoothRoundRect(
                    0, 0, view.width, view.height, radius + Utilities.dpToPx(
                        2f
                    )
                )
        } else {
            OplusOutline(outline).setSmoothRoundRect(
                0, 0, view.width, view.height,
                radius, 1.1f
            )
        }
    }
}
