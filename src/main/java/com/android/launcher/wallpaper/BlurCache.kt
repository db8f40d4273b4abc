/*
 * Caches blurred wallpaper bitmaps per screen state, keyed by an int built from which fold display
 * is active and whether the launcher is rotated. Each getter and setter works out the key from
 * device state at call time, so the same call can reach a different slot after a fold or rotation.
 * All map access runs under one lock. A weakly held listener hears when the current slot is
 * replaced or should be reselected.
 */
package com.android.launcher.wallpaper

import android.graphics.Bitmap
import android.view.Surface

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.Launcher.ACTIVITY_TRACKER
import com.oplus.basecommon.log.LogUtils

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class BlurCache {

    companion object {
        private const val TAG = "BlurCache"

        /**
         * Keys come out as 0 for main upright, 1 for main rotated, 2 for secondary upright and 3
         * for secondary rotated; MAIN and VERTICAL are both 0, so they add no bits.
         */
        private const val FLAG_DISPLAY_ID_MAIN = 0 shl 0
        private const val FLAG_DISPLAY_ID_SECONDARY = 1 shl 1
        private const val FLAG_ORIENTATION_VERTICAL = 0 shl 1
        private const val FLAG_ORIENTATION_HORIZONTAL = 1 shl 0
    }

    /**
     * A key can map to null after onWallpaperChange, and get returns null for that and for a
     * missing key alike.
     */
    private val blurredWallpaperCache = HashMap<Int, Bitmap?>()
    private val wallpaperLock= Any()
    /**
     * Held weakly, so a listener no longer referenced elsewhere stops getting callbacks without
     * being unregistered.
     */
    private var mOnBlurCacheChangedListener: WeakReference<OnBlurCacheChangedListener>? = null
    /**
     * Set true by each accepted setBlurredWallpaper; only setIsBlurCacheGenerated can clear it.
     */
    private val mIsBlurGenerated = AtomicBoolean(false)


    private fun getDisplayIdFlag(): Int {
        // The secondary display is picked only on a fold device that is currently folded.
        return if (AppFeatureUtils.isFoldScreen() && ScreenUtils.isFoldScreenFolded()) {
            FLAG_DISPLAY_ID_SECONDARY
        } else {
            FLAG_DISPLAY_ID_MAIN
        }
    }

    private fun getOrientationFlag(): Int {
        return if (isVerticalScreen()) {
            FLAG_ORIENTATION_VERTICAL
        } else {
            FLAG_ORIENTATION_HORIZONTAL
        }
    }

    private fun getScreenFlag(): Int {
        val displayIdFlag = getDisplayIdFlag()
        val orientationFlag = getOrientationFlag()
        return displayIdFlag or orientationFlag
    }

    private fun isVerticalScreen(): Boolean {
        // With no created Launcher the rotation falls back to 0, which counts as vertical.
        val rotation = (ACTIVITY_TRACKER.createdActivity as Launcher?)?.currentRotation ?: 0
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180
    }

    fun getBlurredWallpaper(): Bitmap? {
        synchronized(wallpaperLock) {
            val flag = getScreenFlag()
            val bitmap = blurredWallpaperCache[flag]
            return bitmap
        }
    }

    fun getIsBlurCacheGenerated(): Boolean {
        return mIsBlurGenerated.get()
    }

    fun onFoldStateChanged() {
        synchronized(wallpaperLock) {
            // Sends null as the old bitmap so the listener just switches to the new display's
            // slot; nothing is sent when that slot is empty.
            val waAnimationBitmap = blurredWallpaperCache[getScreenFlag()]
            if (waAnimationBitmap != null) {
                mOnBlurCacheChangedListener?.get()
                    ?.onBlurBitmapChanged(waAnimationBitmap, null)
            }
        }
    }

    fun onOrientationChange() {
        val isBlurCacheGenerated = getIsBlurCacheGenerated()
        LogUtils.d(TAG, "isBlurCacheGenerated: ${isBlurCacheGenerated}")
        if (!isBlurCacheGenerated) {
            // when blur wallpaper not generated, recycle bitmap and delete wallpaper cache if screen orientation change
            recycleCache()
        }
        // If the cache was just cleared above, this lookup finds nothing and no callback fires.
        synchronized(wallpaperLock) {
            // when blur wallpaper already generated, scene will be notified to select generated cache
            val waAnimationBitmap = blurredWallpaperCache[getScreenFlag()]
            if (waAnimationBitmap != null) {
                mOnBlurCacheChangedListener?.get()
                    ?.onBlurBitmapChanged(waAnimationBitmap, null)
            }
        }
    }

    fun onWallpaperChange() {
        synchronized(wallpaperLock) {
            // Drops the other orientation on both displays; with the fold step below, a folded
            // upright device keeps only key 2.
            if (isVerticalScreen()) {
                blurredWallpaperCache[FLAG_ORIENTATION_HORIZONTAL]?.recycle()
                blurredWallpaperCache[FLAG_ORIENTATION_HORIZONTAL] = null
                blurredWallpaperCache[FLAG_ORIENTATION_HORIZONTAL or FLAG_DISPLAY_ID_SECONDARY]?.recycle()
                blurredWallpaperCache[FLAG_ORIENTATION_HORIZONTAL or FLAG_DISPLAY_ID_SECONDARY] = null

            } else {
                blurredWallpaperCache[FLAG_ORIENTATION_VERTICAL]?.recycle()
                blurredWallpaperCache[FLAG_ORIENTATION_VERTICAL] = null
                blurredWallpaperCache[FLAG_ORIENTATION_VERTICAL or FLAG_DISPLAY_ID_SECONDARY]?.recycle()
                blurredWallpaperCache[FLAG_ORIENTATION_VERTICAL or FLAG_DISPLAY_ID_SECONDARY] = null

            }

            // On fold devices, also drops entries for the display not in use. Folded clears keys 0
            // and 1; unfolded clears keys 2 and 3.
            if (AppFeatureUtils.isFoldScreen()) {
                if (ScreenUtils.isFoldScreenFolded()) {
                    blurredWallpaperCache[FLAG_DISPLAY_ID_MAIN]?.recycle()
                    blurredWallpaperCache[FLAG_DISPLAY_ID_MAIN] = null
                    blurredWallpaperCache[FLAG_ORIENTATION_HORIZONTAL]?.recycle()
                    blurredWallpaperCache[FLAG_ORIENTATION_HORIZONTAL] = null

                } else {
                    blurredWallpaperCache[FLAG_DISPLAY_ID_SECONDARY]?.recycle()
                    blurredWallpaperCache[FLAG_DISPLAY_ID_SECONDARY] = null
                    blurredWallpaperCache[FLAG_DISPLAY_ID_SECONDARY or FLAG_ORIENTATION_HORIZONTAL]?.recycle()
                    blurredWallpaperCache[FLAG_DISPLAY_ID_SECONDARY or FLAG_ORIENTATION_HORIZONTAL] = null
                }
            }
        }
    }

    fun recycleCache() {
        synchronized(wallpaperLock) {
            // Recycles before clearing, so bitmaps returned earlier by getBlurredWallpaper must
            // not be drawn afterwards.
            blurredWallpaperCache.forEach {
                it.value?.recycle()
            }
            blurredWallpaperCache.clear()
        }
    }

    fun setBlurredWallpaper(bitmap: Bitmap?, updateAnyWay: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,"setBlurredWallpaper: display_id_flag=${getDisplayIdFlag()}, orientation_flag=${getOrientationFlag()}" +
                    " ,updateAnyWay=$updateAnyWay")
        }
        val waAnimationBitmap: Bitmap?
        val screenFlag = getScreenFlag()
        // The key is worked out before the lock, so it reflects the screen state at call entry.
        synchronized(wallpaperLock) {
            // Without updateAnyWay a filled slot is kept and the call does nothing, not even
            // setting the generated flag.
            if (updateAnyWay || blurredWallpaperCache[screenFlag] == null) {
                waAnimationBitmap = blurredWallpaperCache[screenFlag]
                // The replaced bitmap is not recycled here; the listener receives it as oldBitmap.
                blurredWallpaperCache[screenFlag] = bitmap
                setIsBlurCacheGenerated(true)
                mOnBlurCacheChangedListener?.get()?.onBlurBitmapChanged(bitmap, waAnimationBitmap)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "AFTER setBlurredWallpaper: ${blurredWallpaperCache.entries.joinToString { "screenFlag=${it.key}, bitmap=${it.value}" }}")
                }
            }
        }
    }

    fun setIsBlurCacheGenerated(isGenerated: Boolean) {
        mIsBlurGenerated.set(isGenerated)
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnBlurCacheChangedListener(listener: OnBlurCacheChangedListener) {
        mOnBlurCacheChangedListener = WeakReference(listener)
    }

    /**
     * Callbacks run on the thread of the calling BlurCache method, while its lock is held.
     */
    interface OnBlurCacheChangedListener {
        /**
         * onBlurBitmapChanged will be called when update blur bitmap
         */
        fun onBlurBitmapChanged(bitmap: Bitmap?, oldBitmap: Bitmap?, fromRelaunch: Boolean = false)
    }

}
