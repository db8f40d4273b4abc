/*
 * Returns the coui_round_corner_xxl dimension as a Float, first rounded to whole pixels by
 * getDimensionPixelSize, from the owner's resources.
 */
package com.android.quickstep.views

import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class TabletSelectedCornerRadius(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Float>(0), Function0<Float> {

    override fun invoke(): Float {
        return owner.resources.getDimensionPixelSize(R.dimen.coui_round_corner_xxl).toFloat()
    }
}
