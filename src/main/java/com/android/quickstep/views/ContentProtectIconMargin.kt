/*
 * Returns the oplus_content_protect_icon_margin dimension in whole pixels, read from the owner
 * view's resources each time it is invoked.
 */
package com.android.quickstep.views

import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class ContentProtectIconMargin(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Int>(0), Function0<Int> {

    override fun invoke(): Int {
        return owner.resources.getDimensionPixelSize(R.dimen.oplus_content_protect_icon_margin)
    }
}
