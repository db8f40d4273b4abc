/*
 * Turns a shortcut Icon into image bytes for backup: bitmap icons are encoded as PNG, resource
 * icons are loaded at full resolution through the launcher's icon cache for the given package and
 * then encoded as PNG, data icons return their stored bytes, and any other icon type yields null.
 */
package com.android.launcher.backup.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import com.android.launcher3.LauncherAppState
import com.oplus.basecommon.util.BitmapUtils
import java.io.ByteArrayOutputStream

object ShortcutIconParseUtils {
    private const val BITMAP_QUALITY = 100

    @JvmStatic
    fun getShortcutIconBytes(context: Context, packageName: String, icon: Icon): ByteArray? {
        var drawable: ByteArray? = null
        when (icon.type) {
            Icon.TYPE_BITMAP -> {
                val bitmap = icon.bitmap
                val outputStream = ByteArrayOutputStream()
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_QUALITY, outputStream)
                drawable = outputStream.toByteArray()
            }

            Icon.TYPE_RESOURCE -> {
                LauncherAppState.INSTANCE.get(context).iconCache.let {
                    val bitmapDrawable = it.getFullResIcon(packageName, icon.resId)
                    var bitmap: Bitmap? = null
                    if (bitmapDrawable is BitmapDrawable) {
                        bitmap = bitmapDrawable.bitmap
                    } else if (bitmapDrawable != null) {
                        bitmap = BitmapUtils.drawable2Bitmap(bitmapDrawable)
                    }
                    val output = ByteArrayOutputStream()
                    // If the icon cache gave no drawable, nothing is written and an empty array,
                    // not null, is returned.
                    bitmap?.compress(Bitmap.CompressFormat.PNG, BITMAP_QUALITY, output)
                    drawable = output.toByteArray()
                    return drawable
                }
            }

            Icon.TYPE_DATA -> {
                drawable = icon.dataBytes
            }

            else -> return drawable
        }
        return drawable
    }
}
