/*
 * Shares one Bitmap per HardwareBuffer among many BlurImage instances through reference counting.
 * generateBlurImage finds or creates an ImageSource under the manager lock, keyed by the buffer
 * id, and takes a reference on it. It then returns a BlurImage whose cleaner is an ImageCleaner.
 * When that BlurImage is recycled, the cleaner drops the reference, and the last drop recycles the
 * bitmap and removes the map entry.
 */
package com.oplus.posteffect.image

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.hardware.HardwareBuffer
import android.util.LongSparseArray
import com.oplus.posteffect.util.Log
import com.oplus.posteffect.util.createBitmapFromHardwareBuffer
import java.lang.ref.WeakReference

class BlurImageManagerImpl(private val colorSpace: ColorSpace? = null) : BlurImageManager {
    private val lock = Any()
    private val imageSourcesMap: LongSparseArray<ImageSource> = LongSparseArray<ImageSource>()

    /**
     * Placeholder handed out with a no-op cleaner when no bitmap can be made, so callers get a 1x1
     * image instead of null; this class never recycles it.
     */
    private val emptyBitmap: Bitmap by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
    }

    class ImageSource(
        val bufferId: Long,
        val bitmap: Bitmap,
        buffer: HardwareBuffer,
        colorSpace: ColorSpace?,
    ) {
        private val imageLock = Any()
        /**
         * Number of live BlurImage holders of this bitmap, read and written only under imageLock.
         */
        private var refCount = 0

        @Volatile
        var isReleased = false

        private fun releaseLocked() {
            if (isReleased) return
            isReleased = true
            bitmap.recycle()
        }

        fun decRef() {
            synchronized(imageLock) {
                if (refCount == 0) {
                    Log.e(TAG, "[ImageSource.decRef] id=$bufferId no reference already")
                    // Unbalanced release: make sure the bitmap is released anyway
                    releaseLocked()
                } else {
                    refCount -= 1
                    if (refCount == 0) {
                        releaseLocked()
                    }
                }
            }
        }

        fun incRef(): Boolean {
            synchronized(imageLock) {
                // A fresh source (count 0, not released) is accepted; a source already released at
                // count zero cannot be revived and returns false so the caller rebuilds it.
                if (refCount != 0 || !isReleased) {
                    refCount += 1
                    return true
                } else {
                    Log.e(TAG, "[ImageSource.incRef] id=$bufferId reuse a released instance")
                    return false
                }
            }
        }
    }

    inner class ImageCleaner(source: ImageSource) : Function0<Unit> {
        /**
         * Held weakly so the cleaner does not keep the source alive; if it is gone, cleanup is
         * skipped and an error is logged.
         */
        private val sourceRef: WeakReference<ImageSource> = WeakReference(source)

        override fun invoke() {
            val source = sourceRef.get()
            if (source == null) {
                Log.e(TAG, "[ImageCleaner] can't find source of image")
                return
            }
            releaseBlurImage(source)
        }
    }

    private fun generateBlurImage(buffer: HardwareBuffer): BlurImage {
        synchronized(lock) {
            val bufferId = getBufferId(buffer)

            val isNew = imageSourcesMap[bufferId] == null
            if (isNew) {
                val bitmap = createBitmapFromHardwareBuffer(buffer, colorSpace)
                if (bitmap == null) {
                    Log.e(TAG, "[generateBlurImage] fail to create bitmap from buffer")
                    return BlurImage(bitmap = emptyBitmap, cleaner = {})
                }
                imageSourcesMap.put(bufferId, ImageSource(bufferId, bitmap, buffer, colorSpace))
            }
            val source = imageSourcesMap[bufferId]!!
            return if (source.incRef()) {
                BlurImage(bitmap = source.bitmap, cleaner = ImageCleaner(source))
            } else if (!isNew) {
                imageSourcesMap.remove(bufferId)
                generateBlurImage(buffer)
            } else {
                Log.e(TAG, "[generateBlurImage] unexpected error, return empty bitmap")
                BlurImage(bitmap = emptyBitmap, cleaner = {})
            }
        }
    }

    private fun releaseBlurImage(imageSource: ImageSource) {
        imageSource.decRef()
        if (imageSource.isReleased) {
            // Removes the entry only if it still maps to this exact source, so a newer source
            // stored under the same id by a retry stays in place.
            synchronized(lock) { imageSourcesMap.remove(imageSource.bufferId, imageSource) }
        }
    }

    override fun getImage(buffer: HardwareBuffer): BlurImage? =
        if (buffer.isClosed) {
            null
        } else {
            generateBlurImage(buffer)
        }

    override fun requireImage(buffer: HardwareBuffer): BlurImage =
        if (buffer.isClosed) throw IllegalStateException("buffer is already closed")
        else generateBlurImage(buffer)
}
