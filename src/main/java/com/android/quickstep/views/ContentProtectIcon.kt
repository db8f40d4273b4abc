package com.android.quickstep.views

import android.graphics.Bitmap
import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

/**
 * Produces the content-protect bitmap, using the owner's privacy icon if the drawable cannot be
 * converted.
 */
internal class ContentProtectIcon(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Bitmap>(0), Function0<Bitmap> {

    override fun invoke(): Bitmap {
        val drawable = owner.context.getDrawable(R.drawable.content_protect_icon)
        // drawableToBitmap may return null, so the elvis fallback below is what keeps the result
        // non-null.
        val drawableToBitmap = owner.drawableToBitmap(drawable)
        // Fall back to the privacy icon when the drawable cannot be converted
        return drawableToBitmap ?: owner.mPrivacyIcon
    }
}
