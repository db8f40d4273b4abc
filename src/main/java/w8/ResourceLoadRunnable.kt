/*
 * Swaps the renderer's primary texture for one built from a decoded resource bitmap.
 */
package w8

import android.graphics.BitmapFactory

import com.sdk.effectfundation.gl.texture.Texture

/**
 * Runs on the GL thread: decodes the drawable resource [id] and makes it the renderer's primary
 * texture, releasing the one before.
 */
class ResourceLoadRunnable(private val renderer: LogBooleanHelper, private val id: Int) : Runnable {
    override fun run() {
        // A failed decode returns before the old texture is released, so that texture stays in
        // use.
        val bitmap = BitmapFactory.decodeResource(renderer.context.resources, id) ?: return
        renderer.primaryTexture?.release()
        renderer.primaryTexture = Texture(bitmap)
        bitmap.recycle()
    }
}
