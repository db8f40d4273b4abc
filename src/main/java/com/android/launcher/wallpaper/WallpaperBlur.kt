/*
 * Builds blurred copies of the current wallpaper for popup backgrounds and keeps the latest result
 * in a BlurCache shared by every method here. A request first tries the cache, and only a result
 * whose generated flag is set counts. Otherwise the wallpaper is captured: live wallpapers are
 * screenshotted, and static ones are decoded, cropped on tablets and scaled. The capture is then
 * redrawn onto a screen-shaped bitmap at WALLPAPER_SCALE_FACTOR and handed to PopupBlurHelper.
 * preprocessBlurredWallpaper runs the same pipeline ahead of time and stores the result in the
 * cache. onWallpaperChanged and onDestroy clear the generated flag, so the next request rebuilds
 * the blur.
 */
package com.android.launcher.wallpaper

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Trace
import android.util.Log
import android.view.Surface.ROTATION_0

import androidx.core.graphics.scale

import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.logging.FileLog
import com.android.launcher3.popup.EffectResultCallbackImp
import com.android.launcher3.popup.PopupBlurHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils

import java.lang.ref.WeakReference

/**
 * The blur helper to provide the wallpaper blur cache.
 * need to notify the target listener when the cache is finish update
 */
class WallpaperBlur : WallpaperHolder {
    /**
     * Holds the last blurred bitmap, its generated flag and the change listener; fold, orientation
     * and wallpaper events are forwarded to it.
     */
    private val mBlurCache = BlurCache()

    companion object {
        private const val TAG = "WallpaperBlur"
        private val DEBUG: Boolean = LogUtils.isLoggableDebug()
        // Upper bound on wallpaper reloads that preprocessBlurredWallpaper triggers for an
        // all-black live wallpaper before it blurs the image anyway.
        private const val RETRY_GET_BLUR_MAX: Int = 5
        // While false, preprocessBlurredWallpaper asks the wallpaper manager whether a live
        // wallpaper is set; if true, isLiveWallpaper stays null and every input takes the static
        // path.
        private const val PREPROCESS_DISALLOW: Boolean = false
        // Used for the static downscale, the live screenshot and the target bitmap size, so all
        // three produce the same resolution: a 1080x2400 screen gives 216x480.
        const val WALLPAPER_SCALE_FACTOR: Float = 0.2f
    }

    /**
     * Counts reloads since the last wallpaper change; only onWallpaperChanged sets it back to
     * zero.
     */
    private var retryGetLiveBlurCount = 0
    override fun onWallpaperChanged() {
        LogUtils.d("Wallpapers", TAG, "onWallpaperChanged")
        retryGetLiveBlurCount = 0
        mBlurCache.onWallpaperChange()
        mBlurCache.setIsBlurCacheGenerated(false)
    }

    private fun createScaledWallpaperForBlur(launcher: Launcher, originalWallpaper: Bitmap?): Bitmap? {
        Log.d(TAG, "createScaledWallpaperForBlur: create scaled wallpaper for blur start.")
        LogUtils.d(TAG, "create scaled wallpaper for blur start.")
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "createScaledWallpaperForBlur")
        val options = BitmapFactory.Options()
        // Passed only to the static-wallpaper decode, which then yields a bitmap of one quarter
        // width and height; a caller-supplied bitmap is used as given.
        options.inSampleSize = 4

        val srcBitmap: Bitmap = originalWallpaper ?: WallpaperUtil.getStaticWallpaper(launcher, options, null)
        ?: run {
            LogUtils.i("Wallpapers", TAG, "Fail to create scaled wallpaper fo blur as we get null wallpaper from system")
            return null
        }

        // A zero-sized bitmap would make the crop and scale below produce invalid sizes, so it is
        // rejected early.
        if (srcBitmap.width <= 0 || srcBitmap.height <= 0) {
            LogUtils.i("Wallpapers", TAG, "Got error wallpaper, width = " + srcBitmap.width + ", height = " + srcBitmap.height)
            return null
        }

        var scaledBitmap: Bitmap? = null

        runCatching {
            // Recycled state is checked while holding the bitmap's monitor, because scaling or
            // cropping a recycled bitmap throws; any exception is caught by runCatching, and the
            // method then returns null.
            synchronized(srcBitmap) {
                if (!srcBitmap.isRecycled) {
                    val cropWallPaper: Bitmap = cropWallPaperIfNeeded(srcBitmap, launcher)
                    if (!cropWallPaper.isRecycled) {
                        scaledBitmap = cropWallPaper.scale((cropWallPaper.width * WALLPAPER_SCALE_FACTOR).toInt(),
                            (cropWallPaper.height * WALLPAPER_SCALE_FACTOR).toInt(), false)
                    } else {
                        LogUtils.e(TAG, "cropWallpaper recycled")
                    }
                } else {
                    LogUtils.d("Wallpapers", TAG, "access free bitmap")
                }
            }
        }.onFailure {
            LogUtils.e(TAG,"createScaledBitmap error = ${it.message}")
        }

        LogUtils.d("Wallpapers", TAG, "create scaled wallpaper for blur end")
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return scaledBitmap
    }

    /**
     * cut wallpaper to fit tablet
     */
    private fun cropWallPaperIfNeeded(wallpaperBitmap: Bitmap, launcher: Launcher): Bitmap {
        // On non-tablets the bitmap is returned as is; only tablets get a centre crop to the
        // screen's aspect ratio.
        if (!AppFeatureUtils.isTablet()) {
            return wallpaperBitmap
        }

        val screen = Point(launcher.deviceProfile.config().widthPx, launcher.deviceProfile.config().heightPx)
        val screenHeight = screen.y
        val screenWidth = screen.x
        val scaleWidth = screenWidth.toFloat()
        val scaleHeight = screenHeight.toFloat()
        val scale = scaleHeight / scaleWidth
        var result = wallpaperBitmap
        // Crops only when the wallpaper's orientation disagrees with the screen's. Example: screen
        // 2560x1600 gives scale 0.625, so a 1000x2000 wallpaper keeps a centred 1000x625 band
        // starting at y = 687.
        if (screenWidth > screenHeight) {
            if (wallpaperBitmap.width <= wallpaperBitmap.height) {
                val wallPaperWidth = wallpaperBitmap.width
                val cropHeight = (wallPaperWidth * scale).toInt()
                result = Bitmap.createBitmap(wallpaperBitmap, 0, (wallpaperBitmap.height - cropHeight) / 2, wallPaperWidth, cropHeight)
            }
        } else {
            // Portrait case. Example: screen 1600x2560 gives scale 1.6, so a 2000x1000 wallpaper
            // keeps a centred 625x1000 column starting at x = 687.
            if (wallpaperBitmap.height <= wallpaperBitmap.width) {
                val wallPaperHeight = wallpaperBitmap.height
                val cropWidth = (wallPaperHeight / scale).toInt()
                result = Bitmap.createBitmap(wallpaperBitmap, (wallpaperBitmap.width - cropWidth) / 2, 0, cropWidth, wallPaperHeight)
            }
        }
        return result
    }

    /**
     * The screenshot is already reduced by WALLPAPER_SCALE_FACTOR, so it skips the decode and
     * scale path used for static wallpapers.
     */
    private fun getScaledLiveWallpaper(launcher: Launcher): Bitmap? {
        LogUtils.d("Wallpapers", TAG, "Get scaled live wallpaper start.")
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "getScaledLiveWallpaper")
        val bitmap = WallpaperUtil.screenshotWallpaper(launcher, WALLPAPER_SCALE_FACTOR)
        LogUtils.d("Wallpapers", TAG, "Get scaled live wallpaper end")
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return bitmap
    }

    override fun onFoldStateChanged() {
        mBlurCache.onFoldStateChanged()
    }

    fun onOrientationChange() {
        mBlurCache.onOrientationChange()
    }

    /**
     * Crop rect of the wallpaper that matches the aspect ratio of the target bitmap.
     */
    private fun getWallpaperBitmapCrop(wallpaperWidth: Int, wallpaperHeight: Int,
                               createBitmapWidth: Int, createBitmapHeight: Int): Rect {
        // The rect is anchored at the top-left corner and trims only the right or bottom edge.
        // Example: target 216x480 has ratio 0.45, and a 1000x2000 wallpaper (ratio 0.5) gives
        // Rect(0,0,900,2000), while an 800x2000 wallpaper (ratio 0.4) gives Rect(0,0,800,1777).
        val wallpaperScaleX = wallpaperWidth.toFloat()
        val wallpaperScaleY = wallpaperHeight.toFloat()
        val scaleX = createBitmapWidth.toFloat() / createBitmapHeight
        return if (wallpaperScaleX / wallpaperScaleY >= scaleX) {
            Rect(0, 0, (scaleX * wallpaperScaleY).toInt(), wallpaperHeight)
        } else {
            Rect(0, 0, wallpaperWidth, (wallpaperScaleX / scaleX).toInt())
        }
    }

    /**
     * A cached blur is delivered synchronously through onEffectDone. Otherwise a fresh blur is
     * requested and is not written to the cache here. If the wallpaper cannot be captured or
     * scaled, the method returns without invoking the callback.
     */
    fun getBlurredWallpaper(launcher: Launcher, radius: Float, effectResultCallback: EffectResultCallbackImp) {
        val bmBlur: Bitmap? = mBlurCache.getBlurredWallpaper()
        val blurState = mBlurCache.getIsBlurCacheGenerated()
        if (bmBlur != null && !bmBlur.isRecycled && blurState) {
            val bwWidth: Int = bmBlur.width
            val bwHeight: Int = bmBlur.height
            LogUtils.d("Wallpapers", TAG,
                "Found blurred wallpaper from cache bwWidth = $bwWidth ,bwHeight = $bwHeight ")
            effectResultCallback.onEffectDone(bmBlur)
            return
        }
        val wallpaperSrc = getWallpaperBitmap(launcher) ?: return
        val bitmap = getScaledWallpaper(launcher, wallpaperSrc) ?: return
        val color = Color.valueOf(launcher.resources.getColor(R.color.popup_blur_blend_color))
        // Unlike preprocessing, this path always applies the depth controller's mirror scale.
        val scale = launcher.depthController.mirrorScale
        PopupBlurHelper.blurBitmap(bitmap, radius, launcher, effectResultCallback,
            1, color, mirrorScale = scale)
    }

    /**
     * Returns whatever the cache holds, without checking the generated flag or whether the bitmap
     * is recycled.
     */
    val blurredWallpaperCache: Bitmap?
        get() {
            return mBlurCache.getBlurredWallpaper()
        }

    /**
     * A non-null wallpaperInfo means a live wallpaper is set, which is screenshotted; otherwise
     * the static wallpaper is decoded.
     */
    fun getWallpaperBitmap(launcher: Launcher): Bitmap? {
        val liveWallpaper = WallpaperManager.getInstance(launcher).wallpaperInfo
        return if (liveWallpaper != null) {
            getScaledLiveWallpaper(launcher)
        } else {
            createScaledWallpaperForBlur(launcher, null)
        }
    }

    /**
     * Returns without touching the cache when blur is unavailable on the platform, when the bitmap
     * fails the legality check, or when a reload was triggered instead.
     */
    fun preprocessBlurredWallpaper(wallpaperBitmap: Bitmap, launcher: Launcher) {
        if (PlatformLevelUtils.isBlurUnavailable(launcher)) {
            LogUtils.toFile(TAG, "Can not preprocess blurred wallpaper as gaussian level is low.")
            return
        }
        if (!BitmapUtils.isBitmapLegal(wallpaperBitmap)) {
            LogUtils.toFile(TAG, "Can not preprocess blurred wallpaper as we get illegal bitmap")
            return
        }
        var isLiveWallpaper: Boolean? = null
        if (!PREPROCESS_DISALLOW) {
            isLiveWallpaper = launcher.wallpaperManager?.isLiveWallpaper
        }
        if (isLiveWallpaper == true) {
            // a live wallpaper with zero brightness is reloaded a limited number of times
            val brightnessValue = WallpaperUtil.getBitmapBrightnessValue(wallpaperBitmap, 0, 0, wallpaperBitmap.width, wallpaperBitmap.height)
            if ((brightnessValue == 0) && LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "brightnessValue is $brightnessValue, retryGetLiveBlur:" +
                    "$retryGetLiveBlurCount not refreshBlur")
            }
            // After RETRY_GET_BLUR_MAX reloads with no wallpaper change in between, a
            // zero-brightness live wallpaper falls through and is blurred as it is.
            if ((brightnessValue == 0)
                && (retryGetLiveBlurCount < RETRY_GET_BLUR_MAX)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.toFile("Wallpapers", TAG,
                        "preprocessBlurredWallpaper tryLoadWallpaper", true)
                }
                launcher.wallpaperManager.tryLoadWallpaper()
                ++retryGetLiveBlurCount
                return
            }
        }
        // A live bitmap goes straight to screen fitting. A static bitmap is first tablet-cropped
        // and scaled by WALLPAPER_SCALE_FACTOR, and a null result from that step stops here.
        val bitmap = getScaledWallpaper(launcher,
            if (isLiveWallpaper == true) wallpaperBitmap else createScaledWallpaperForBlur(launcher, wallpaperBitmap))
        if (bitmap == null) {
            return
        }
        val color = Color.valueOf(launcher.resources.getColor(R.color.popup_blur_blend_color))
        // The callback checks this weak reference and skips the cache write if the launcher has
        // been collected by the time the blur finishes.
        val launcherWeakRef = WeakReference(launcher)
        // At animation level 2 the mirror scale is fixed at 1.0; otherwise the depth controller's
        // value is used.
        val scale = if (PlatformLevelUtils.isAnimationLevel(2)) 1.0f else launcher.depthController.mirrorScale
        PopupBlurHelper.blurBitmap(bitmap, 0.7f, launcher, object : EffectResultCallbackImp() {
            override fun effectDone(result: Bitmap?) {
                if (launcherWeakRef.get() != null) {
                    //update the wallpaper blur cache
                    mBlurCache.setBlurredWallpaper(result, true)
                }
            }
        }, 1, color, mirrorScale = scale)
    }

    fun setBlurCacheListener(listener: BlurCache.OnBlurCacheChangedListener) {
        mBlurCache.setOnBlurCacheChangedListener(listener)
    }

    /**
     * set the blurred wallpaper to blur cache
     */
    fun setWallpaperBlurToCache(wallpaperBlurredBitmap: Bitmap?) {
        // Stores the bitmap with false as the second argument, while preprocessing stores its own
        // result with true.
        mBlurCache.setBlurredWallpaper(wallpaperBlurredBitmap, false)
    }

    /**
     * Returns a new bitmap at WALLPAPER_SCALE_FACTOR of the screen. The wallpaper is stretched
     * into it from the crop rect that matches the target's aspect ratio.
     */
    private fun getScaledWallpaper(launcher: Launcher, wallpaper: Bitmap?): Bitmap? {
        if (wallpaper == null || wallpaper.isRecycled) {
            FileLog.d(TAG, "Get illegal bitmap while getScaledWallpaper")
            return null
        }
        val config = launcher.deviceProfile.config()
        var screen: Point = Point(config.widthPx,
            config.heightPx)
        // On phones a rotated, landscape config is swapped back to portrait, so 2400x1080 becomes
        // 1080x2400 and the target is 216x480.
        if ((!AppFeatureUtils.isTablet()) && (!AppFeatureUtils.isFoldScreen())) {
            if ((config.rotationHint != ROTATION_0)
                && (screen.x > screen.y)) {
                LogUtils.d(TAG,"phone rotation ${config.rotationHint}"
                    + ",swipe width&height")
                screen = Point(config.heightPx,
                    config.widthPx)
            }
        }
        val createBitmapWidth = (screen.x * WALLPAPER_SCALE_FACTOR).toInt()
        val createBitmapHeight = (screen.y * WALLPAPER_SCALE_FACTOR).toInt()
        // RGB_565 has no alpha channel and uses two bytes per pixel; the draw below covers the
        // whole target.
        val result = Bitmap.createBitmap(createBitmapWidth, createBitmapHeight, Bitmap.Config.RGB_565)
        val wallpaperWidth = wallpaper.width
        val wallpaperHeight = wallpaper.height
        val offset = FloatArray(2)
        offset[0] = 0f
        offset[1] = 0f
        if (DEBUG) {
            LogUtils.d("Wallpapers", TAG,
                "getScaledWallpaper, wallpaperWidth = $wallpaperWidth" +
                    ", wallpaperHeight = $wallpaperHeight" + ",createBitmapWidth = " +
                    "$createBitmapWidth" +  ",  createBitmapHeight = $createBitmapHeight" +
                ",offset = [${offset[0]},${offset[1]}]"
            )
        }
        Canvas(result).drawBitmap(wallpaper,
            getWallpaperBitmapCrop(wallpaperWidth, wallpaperHeight, createBitmapWidth, createBitmapHeight),
            Rect(0, 0, createBitmapWidth, createBitmapHeight), null)
        return result
    }

    /**
     * Returns true only when both dimensions equal the screen size times WALLPAPER_SCALE_FACTOR
     * after integer truncation; for a null bitmap it returns false.
     */
    private fun isScaleBitmapFitScreen(launcher: Launcher, bitmap: Bitmap?): Boolean {
        if (bitmap == null) {
            return false
        }
        val screen = Point(launcher.deviceProfile.config().widthPx, launcher.deviceProfile.config().heightPx)
        val scaleWidth = (screen.x * WALLPAPER_SCALE_FACTOR).toInt()
        val scaleHeight = (screen.y * WALLPAPER_SCALE_FACTOR).toInt()
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        LogUtils.d("Wallpapers", TAG,
            "scaleWidth = $scaleWidth," +
                " scaleHeight = $scaleHeight, bitmapWidth = $bitmapWidth," +
                " bitmapHeight = $bitmapHeight")
        return scaleWidth == bitmap.getWidth() && scaleHeight == bitmap.height
    }

    /**
     * Clears the flag after recycling, so getBlurredWallpaper rebuilds the blur instead of
     * trusting the emptied cache.
     */
    override fun onDestroy() {
        mBlurCache.recycleCache()
        mBlurCache.setIsBlurCacheGenerated(false)
    }
}
