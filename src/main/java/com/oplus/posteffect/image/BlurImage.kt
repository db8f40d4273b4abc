package com.oplus.posteffect.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader
import android.graphics.Shader.TileMode
import com.oplus.posteffect.util.Log
import java.lang.reflect.Method

/**
 * A wrapper class for a Bitmap to facilitate blur effects.
 *
 * This class manages the lifecycle of a [Bitmap] and provides access to it, either directly or as a
 * cached [BitmapShader]. Resources are released through the [recycle] method.
 *
 * @property bitmap The original [Bitmap] instance.
 * @property cleaner A cleanup function that will be invoked when the [recycle] method is called.
 */
class BlurImage(
    private val bitmap: Bitmap,
    cleaner: () -> Unit
) {

    /**
     * A function to be executed to release resources associated with this [BlurImage].
     *
     * It is set to null after execution.
     */
    private var cleaner: (() -> Unit)? = cleaner

    /* Cached special type instances of bitmap */
    private var bitmapShader: BitmapShader? = null
    /**
     * Tile mode the cached shader was built with; a request with a different mode rebuilds the
     * shader.
     */
    private var bitmapShaderTileMode: TileMode = TileMode.MIRROR

    /**
     * Returns true if the resources of this object are already released
     */
    var isRecycled = false
        private set

    init {
        // A bitmap already recycled at construction makes this wrapper start as recycled, so get
        // returns null and require throws from the start.
        isRecycled = bitmap.isRecycled
        if (isRecycled) {
            Log.d("BlurImage", "The bitmap has been recycled in the initial state.")
        }
    }

    private fun getDiscardBitmapShaderMethod(): Method? {
        var method: Method? = null
        try {
            method = Shader::class.java.getDeclaredMethod(
                "discardNativeInstance"
            )
            // The method is hidden, so it must be made accessible before invoke; the lookup is
            // repeated on every call and nothing is cached.
            method.setAccessible(true)
        } catch (e: NoSuchMethodException) {
            Log.e("BlurImage", "Fail to get method", e)
        }
        return method
    }

    /**
     * Discards the native instance of this [BitmapShader] by calling the hidden
     * `Shader.discardNativeInstance` method through reflection. Nothing happens if the method
     * cannot be found.
     */
    fun BitmapShader.discardInstance() {
        // A missing method only logs and skips the discard; the shader is still dropped by the
        // caller.
        getDiscardBitmapShaderMethod()?.invoke(this)
    }

    /**
     * Gets the bitmap.
     *
     * @return The bitmap, or null if it has been recycled.
     */
    fun get(): Bitmap? {
        return if (isRecycled) {
            Log.w("BlurImage", "[get] image is already recycled")
            null
        } else {
            bitmap
        }
    }

    /** The height of the bitmap. */
    val height: Int
        get() = bitmap.height

    /** The width of the bitmap. */
    val width: Int
        get() = bitmap.width

    /** Recycles the bitmap and releases all associated special type instances. */
    fun recycle() {
        // Makes recycle idempotent, so the cleaner runs at most once per wrapper.
        if (isRecycled) return

        // Marked recycled before the cleaner runs, so get and require already refuse the bitmap
        // while shared resources are being released.
        isRecycled = true
        bitmapShader?.let { it.discardInstance() }
        bitmapShader = null

        // The cleaner may drop the last reference on a shared bitmap, so the underlying bitmap is
        // not recycled here directly.
        cleaner?.invoke()
        cleaner = null
    }

    /**
     * Gets the bitmap, requiring it to be in a usable state.
     *
     * @return The bitmap.
     * @throws IllegalStateException if the bitmap has been recycled.
     */
    fun require(): Bitmap {
        return if (isRecycled) {
            error("[require] image is already recycled")
        } else {
            bitmap
        }
    }

    /**
     * Creates and returns a [BitmapShader] from [bitmap].
     *
     * @param tileMode The tile mode to apply to the shader.
     * @param focusCreateBmShader If true, the shader will be recreated even if a cached instance
     *   exists.
     * @return The [BitmapShader] instance.
     * @throws IllegalStateException if the underlying bitmap has been recycled.
     */
    fun requireShader(
        tileMode: TileMode = bitmapShaderTileMode,
        focusCreateBmShader: Boolean = false
    ): BitmapShader {
        // Both flags are checked because the shared bitmap can be recycled by its owner while this
        // wrapper still reports usable.
        if (isRecycled || bitmap.isRecycled) {
            error("[requireShader] image is already recycled")
        }
        if (focusCreateBmShader || bitmapShader == null || bitmapShaderTileMode != tileMode) {
            // Discard and recreate the bitmap shader when forced, missing, or the tile mode changed.
            bitmapShader?.let { it.discardInstance() }
            bitmapShaderTileMode = tileMode
            bitmapShader =
                BitmapShader(
                    bitmap,
                    tileMode,
                    tileMode
                )
        }

        // Never null here: the branch above assigns it whenever it was null.
        return bitmapShader!!
    }
}
