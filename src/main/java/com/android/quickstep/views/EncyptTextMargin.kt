/*
 * Gives the color_encypt_text_margain dimension as a pixel size from the owner view's resources,
 * read fresh on each call.
 */
package com.android.quickstep.views

import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class EncyptTextMargin(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Int>(0), Function0<Int> {

    override fun invoke(): Int {
        return owner.resources.getDimensionPixelSize(R.dimen.color_encypt_text_margain)
    }
}
