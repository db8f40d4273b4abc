/*
 * Returns oplus_content_protect_text_size in pixels, the same integer size ContentProtectTextPaint
 * applies to its text.
 */
package com.android.quickstep.views

import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class ContentProtectTextSize(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Int>(0), Function0<Int> {

    override fun invoke(): Int {
        return owner.resources.getDimensionPixelSize(R.dimen.oplus_content_protect_text_size)
    }
}
