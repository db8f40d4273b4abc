/*
 * Converts the PrivacyIconCache singleton's icon to a Bitmap via the owner view; a null conversion
 * result throws NullPointerException at the !! assertion.
 */
package com.android.quickstep.views

import android.graphics.Bitmap
import com.oplus.quickstep.privacy.PrivacyIconCache
import kotlin.jvm.internal.Lambda

internal class PrivacyIcon(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Bitmap>(0), Function0<Bitmap> {

    override fun invoke(): Bitmap {
        val drawableToBitmap = owner.drawableToBitmap(PrivacyIconCache.getInstance().loadIcon())
        return drawableToBitmap!!
    }
}
