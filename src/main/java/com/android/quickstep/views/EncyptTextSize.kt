/*
 * Returns color_encypt_text_size in pixels; PrivacyTextPaint reads the same dimension for its text
 * size.
 */
package com.android.quickstep.views

import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class EncyptTextSize(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Int>(0), Function0<Int> {

    override fun invoke(): Int {
        return owner.resources.getDimensionPixelSize(R.dimen.color_encypt_text_size)
    }
}
