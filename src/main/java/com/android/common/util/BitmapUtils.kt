/*
 * Gathers stateless bitmap helpers for the launcher. They decode files and resources at a reduced
 * sample size, rasterise drawables and views, crop, scale, invert and sample pixels, and pass
 * icons through the theme icon conversion. Many methods allocate a new ARGB_8888 bitmap and draw
 * the source onto it through a Canvas, but several hand back the input or a drawable's own bitmap,
 * so a caller must check identity before recycling a result. The non-UX theme paths call
 * initConvertIcon before convertIconBitmap so the conversion state is loaded first. viewToBitmap
 * posts work to the main executor and blocks the calling thread until it finishes.
 */
package com.android.common.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Picture
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.NinePatchDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.VectorDrawable
import android.os.Debug
import android.os.UserHandle
import android.util.Log
import android.view.View

import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.launcher.R
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.icons.BitmapRenderer
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.util.Executors
import com.android.launcher3.util.IOUtils
import com.oplus.compat.content.pm.PackageManagerNative
import com.oplus.compat.content.res.ResourcesNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.theme.OplusAppIconInfo
import com.oplus.theme.OplusConvertIcon

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

object BitmapUtils {
    private const val TAG = "BitmapUtils"

    // Step in pixels between sampled points
    private const val INTERVAL_PIXEL_COUNT = 5

    /**
     * Multiplier that turns the black-pixel fraction in getBitmapRatio into a percentage.
     */
    private const val BRIGHT_PERCENT_NUM_100 = 100

    /**
     * Largest 8-bit channel value; invertBitmap subtracts each channel from it and also uses it to
     * detect pure white.
     */
    private const val FULL_COLOR = 255

    //申请加了超时
    private const val VIEW_TO_BITMAP_DELAY = 200L

    //最大采样数
    private const val MAX_GET_BITMAP_COUNT = 200

    /**
     * Draws the shortcut background drawable first and the bitmap over it, into a new bitmap of
     * the same size. A null context leaves out the background, giving a plain copy on a
     * transparent canvas. The input bitmap is left untouched.
     */
    @JvmStatic
    @Suppress("NestedBlockDepth")
    fun applyBackGroundForShortcut(context: Context?, bitmap : Bitmap?) : Bitmap?{
        if (bitmap == null) {
            LogUtils.w(TAG, "bitmap is null at resizeBitmap.")
            return null
        }
        val width = bitmap.width
        val height = bitmap.height
        val backgroundImage = context?.getDrawable(R.drawable.shortcut_icon_bg)
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect()
        // Destination covers the whole output, and drawBitmap with a null source rect maps the
        // full input into it; sizes match, so it draws 1:1.
        rect.set(0, 0, width, height)
        backgroundImage?.setBounds(0, 0, width, height)
        paint.isAntiAlias = true
        //draw background
        backgroundImage?.draw(canvas)
        //draw bitmap
        canvas.drawBitmap(bitmap, null, rect, paint)
        return output
    }

    /**
     * Get picture from bitmap
     *
     * @param bitmap The source bitmap
     * @param radii An array of eight values, corner radius (in pixels) applied
     * to each corner. Can be null for no corners.the eight values have the
     * following meaning: 1、2: top-left corner(in-pixels)
     * <p/>
     * <pre>
     * 3、4: top-right corner(in-pixels)
     * 5、6: bottom-right corner(in-pixels)
     * 7、8: bottom-left corner(in-pixels)
     *
     * </pre>
     *
     * @return The picture of bitmap
     */
    @JvmStatic
    fun bitmapToPicture(bitmap: Bitmap, radii: FloatArray?): Picture {
        val picture = Picture()
        val path = Path()
        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        val canvas: Canvas = picture.beginRecording(bitmap.width, bitmap.height)
        // Null or empty radii record no clip, giving square corners. A non-empty array shorter
        // than eight values makes addRoundRect throw.
        if (radii?.isNotEmpty() == true) {
            path.addRoundRect(rect, radii, Path.Direction.CW)
            canvas.clipPath(path)
        }
        canvas.drawBitmap(bitmap, null, rect, null)
        // Recording must be ended before the picture is drawn or returned.
        picture.endRecording()
        return picture
    }

    /**
     * Convert icon to UX IconStyle2
     *
     * @param context is the context.
     * @param drawable is the app icon drawable.
     * @return app icon style-2 drawable
     */
    @JvmStatic
    fun convertToThemeStyle2Drawable(context: Context?, drawable: Drawable?): Drawable? {
        // Null context, drawable or resources give null. With icon style supported and the default
        // theme active, the UX drawable is returned as is. Otherwise the conversion state is
        // initialised, and the converted bitmap is wrapped in a new BitmapDrawable.
        return if (context == null || drawable == null) {
            LogUtils.w(TAG, "convertToThemeStyle2Drawable. The content or drawable is null!")
            null
        } else {
            val resources = context.resources
            if (resources == null) {
                LogUtils.w(TAG, "convertToThemeStyle2Drawable. The resources is null!")
                null
            } else if (FeatureOption.isSupportIconStyle() && OplusUIEngine.isDefaultTheme()) {
                LogUtils.d(TAG, "convertToThemeStyle2Drawable() convertToThemeStyle. getUxIconDrawable")
                @Suppress("DEPRECATION")
                PackageManagerNative.getUxIconDrawable(context.packageManager, context.packageName, drawable, false)
                    ?: LogUtils.e(TAG, "convertToThemeStyle2Drawable failed, getUxIconDrawable returns null.").run { null }
            } else {
                LogUtils.d(TAG, "convertToThemeStyle2Drawable. initConvertIcon")
                initConvertIcon(context)
                BitmapDrawable(
                        context.resources,
                        OplusConvertIcon.convertIconBitmap(drawable, resources, true)
                )
            }
        }
    }

    /**
     * Branches like convertToThemeStyle, but looks the UX icon up under the given packageName and
     * clears the color filter before rasterising. If the UX call returns null, the input bitmap is
     * returned unchanged. If the UX drawable has no intrinsic size, drawable2Bitmap makes the
     * result null.
     */
    @JvmStatic
    fun convertToThemeStyleNoDarkMode(context: Context?, bitmap: Bitmap?, packageName: String?): Bitmap? {
        if (context == null) {
            LogUtils.w(TAG, "convertToThemeStyle. The content is null!")
            return null
        }
        if (bitmap == null || bitmap.isRecycled) {
            LogUtils.w(TAG, "convertToThemeStyle. bitmap = $bitmap")
            return null
        }
        var result = bitmap
        val resources = context.resources
        if (resources == null) {
            LogUtils.w(TAG, "convertToThemeStyle. The resources is null!")
            return null
        }
        if (FeatureOption.isSupportIconStyle() && OplusUIEngine.isDefaultTheme()) {
            LogUtils.d(TAG, "convertToThemeStyle() convertToThemeStyle. getUxIconDrawable")
            @Suppress("DEPRECATION")
            val uxIconDrawable = PackageManagerNative.getUxIconDrawable(
                context.packageManager, packageName, BitmapDrawable(resources, bitmap), false)
            if (uxIconDrawable != null) {
                uxIconDrawable.colorFilter = null
                result = drawable2Bitmap(uxIconDrawable)
            } else {
                LogUtils.e(TAG, "convertToThemeStyle failed, getUxIconDrawable returns null.")
            }
        } else {
            LogUtils.d(TAG, "convertToThemeStyle. initConvertIcon")
            initConvertIcon(context)
            val drawable = BitmapDrawable(resources, bitmap)
            drawable.colorFilter = null
            result = OplusConvertIcon.convertIconBitmap(drawable, resources, true)
        }
        return result
    }

    /**
     * Rasterises at the drawable's intrinsic size through the three-argument overload. Drawables
     * that report no intrinsic size (-1, as colour fills do) return null instead of reaching
     * createBitmap.
     */
    @JvmStatic
    fun drawable2Bitmap(drawable: Drawable?): Bitmap? {
        var bitmap: Bitmap? = null
        drawable?.run {
            val width = intrinsicWidth
            val height = intrinsicHeight
            bitmap = if (width > 0 && height > 0) {
                drawable2Bitmap(drawable, width, height)
            } else {
                LogUtils.w(TAG, "no background")
                null
            }
        }
        return bitmap
    }

    /**
     * A BitmapDrawable returns its own bitmap, with no copy. The listed drawable types are drawn
     * on a square canvas sized by intrinsicWidth, then shrunk when wider than wallpaperWidth. Any
     * other drawable is stretched to the full wallpaper size. An intrinsic width of zero or less
     * makes createBitmap throw.
     */
    @JvmStatic
    fun drawable2BitmapForLargeDevice(drawable: Drawable, wallpaperWidth: Int, wallpaperHeight: Int): Bitmap? {
        var bitmap: Bitmap
        if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap
        } else if ((drawable is NinePatchDrawable) or (drawable is AdaptiveIconDrawable)
            or (drawable is VectorDrawable) or (drawable is StateListDrawable)
            or (drawable is GradientDrawable)) {
            //绘制在宽度和原图一致的画布上，宽度超出时按比例计算缩放。
            val scale = if (drawable.intrinsicWidth > wallpaperWidth) {
                wallpaperWidth.toFloat() / drawable.intrinsicWidth
            } else {
                1f
            }
            bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicWidth,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // setBounds changes the caller's drawable; later draws of that drawable use these
            // bounds.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicWidth)
            drawable.draw(canvas)
            if (scale < 1f) {
                val matrix = Matrix()
                // createBitmap with a matrix moves the transformed bounds back to the origin, so
                // the pivot does not change the output, which is about intrinsicWidth * scale per
                // side (2400 becomes 1600).
                matrix.setScale(
                    scale,
                    scale,
                    drawable.intrinsicWidth.toFloat(),
                    drawable.intrinsicHeight.toFloat()
                )
                if (LogUtils.isInternalLogOpen()) {
                    LogUtils.internal(TAG, "drawable2Bitmap2:bitmap:${bitmap.width},${bitmap.height},width:$wallpaperWidth,height:$wallpaperHeight.scale:$scale")
                }
                // The scaled bitmap replaces the unscaled square bitmap as the result.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
        } else {
            bitmap =
                Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, wallpaperWidth, wallpaperHeight)
            drawable.draw(canvas)
        }
        return bitmap
    }

    /**
     * Clips the bitmap to a rounded rectangle. radiusArr uses the same eight-value layout as
     * bitmapToPicture and needs at least eight entries.
     */
    @JvmStatic
    fun getCroppedBitmap(bitmap: Bitmap, radiusArr: FloatArray): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val path = Path()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectf = RectF(rect)
        paint.isAntiAlias = true
        // Clears the new bitmap to transparent so that only the path drawn next has alpha.
        canvas.drawARGB(0, 0, 0, 0)
        path.addRoundRect(rectf, radiusArr, Path.Direction.CW)
        canvas.drawPath(path, paint)
        // SRC_IN is set only after the mask is painted. Bitmap pixels then survive only where the
        // path has alpha, leaving the corners transparent. Setting it earlier would apply it to
        // the mask itself.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * Copies the BitmapRenderer.createHardwareBitmap result into a mutable ARGB_8888 bitmap whose
     * pixels can be read and changed, then recycles the capture. A null capture, such as from a
     * zero-size view, gives null.
     */
    @JvmStatic
    fun getSoftBitmapOfView(view: View): Bitmap? {
        val bitmap = viewToBitmap(view, 1f)
        val result = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        recycleBitmap(bitmap)
        return result
    }

    @JvmStatic
    fun invertBitmap(bitmap: Bitmap?, invertRect: Rect, invertCircle: Boolean, invertAll: Boolean) {
        // Does nothing unless invertAll is true.
        if (bitmap == null || !invertAll) {
            return
        }
        // The region is right by bottom pixels, counted from (left, top). If it runs past the
        // bitmap, getPixels throws IllegalArgumentException, which is logged, and the bitmap is
        // left unchanged.
        val width = invertRect.right
        val height = invertRect.bottom
        // Marks the bitmap as having alpha, so the alpha written back with each pixel is honoured.
        bitmap.setHasAlpha(true)
        val pixels = IntArray(width * height)
        try {
            //合成bitmap
            bitmap.getPixels(pixels, 0, width, invertRect.left, invertRect.top, width, height)
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG) { "invertBitmap e: ${e.message} caller: ${Debug.getCallers(LOG_CALL_DEPTH)}" }
            return
        }
        for (i in 0 until height) {
            var pixel: Int
            for (j in 0 until width) {
                // Row-major index with stride width, matching the stride passed to getPixels and
                // setPixels.
                pixel = pixels[i * width + j]
                val alpha = Color.alpha(pixel)
                var red = Color.red(pixel)
                var green = Color.green(pixel)
                var blue = Color.blue(pixel)
                // With invertCircle false, every pixel's RGB is inverted. With it true, only pure
                // black and pure white swap: (0,0,0) becomes (255,255,255), while (10,20,30)
                // stays. Alpha is always kept.
                if (!invertCircle || (red == 0 && green == 0 && blue == 0) || (red == FULL_COLOR && green == FULL_COLOR && blue == FULL_COLOR)) {
                    red = FULL_COLOR - red
                    green = FULL_COLOR - green
                    blue = FULL_COLOR - blue
                    pixels[i * width + j] = Color.argb(alpha, red, green, blue)
                }
            }
        }
        // Writes the region back in place, which needs a mutable bitmap.
        bitmap.setPixels(pixels, 0, width, invertRect.left, invertRect.top, width, height)
    }

    @JvmStatic
    fun isBitmapLegal(bitmap: Bitmap?): Boolean {
        // True only for a non-null bitmap that has not been recycled.
        return bitmap?.isRecycled?.not() ?: false
    }

    /**
     * Null or zero-size bitmaps count as transparent. Otherwise it reads every pixel into one w*h
     * array and stops at the first pixel with non-zero alpha.
     */
    @JvmStatic
    fun isTransparent(bmp: Bitmap?): Boolean {
        if (bmp == null) {
            return true
        } else {
            val w = bmp.width
            val h = bmp.height
            if (w == 0 || h == 0) {
                return true
            }
            val pixels = IntArray(w * h)
            //从左到右，从上到下获取位图的像素值
            bmp.getPixels(pixels, 0, w, 0, 0, w, h)
            //如果任何一个像素值的透明度不为0，则该位图不全为透明色
            for (pixel in pixels) {
                if (Color.alpha(pixel) != 0) {
                    return false
                }
            }
        }
        return true
    }

    @JvmStatic
    fun recycleBitmap(bitmap: Bitmap?) {
        // Accepts null, and skips bitmaps that are already recycled.
        bitmap?.run {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }

    /**
     * Scales the content about the centre but keeps the output at the input size. A scale of 0.8
     * on 100×100 draws an 80×80 image at offset 10, leaving a transparent border; a scale above 1
     * crops the edges. Null input returns null.
     */
    @Suppress("MagicNumber")
    @JvmStatic
    fun resizeBitmap(bitmap: Bitmap?, scale: Float): Bitmap? {
        if (bitmap == null) {
            LogUtils.w(TAG, "bitmap is null at resizeBitmap.")
            return bitmap
        }
        val width = bitmap.width
        val height = bitmap.height
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        paint.isAntiAlias = true
        val matrix = Matrix()
        matrix.setScale(scale, scale, (width / 2).toFloat(), (height / 2).toFloat())
        canvas.drawBitmap(bitmap, matrix, paint)
        return output
    }


    /**
     * Writes a PNG into the app's external files directory, replacing any existing file. If the
     * old file cannot be deleted, nothing is written. A null bitmap does nothing.
     */
    @Suppress("MagicNumber")
    @JvmStatic
    fun saveBitmapToSD(context: Context, fileName: String?, bitmap: Bitmap?) {
        val file: File
        var fos: FileOutputStream? = null
        if (bitmap != null) {
            val sdCardDir = context.getExternalFilesDir(null)
            file = File(sdCardDir, fileName)
            LogUtils.d(TAG) { "saveBitmapToSD, file: ${file.absolutePath}" }
            if (file.exists()) {
                if (!file.delete()) {
                    LogUtils.i(TAG) { "saveBitmapToSD, delete file failed: ${file.absolutePath}" }
                    return
                }
            }
            kotlin.runCatching {
                fos = FileOutputStream(file)
                // PNG is lossless, so the quality argument has no effect. The stream is flushed
                // only when compress reports success.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos!!)) {
                    fos!!.flush()
                }
            }
                    .onFailure { e -> android.util.Log.e(TAG, "saveBitmapToSD error, ${e.message}") }
            // Runs after both success and failure, so the stream opened inside runCatching is
            // closed either way.
            IOUtils.closeSilently(fos)
        }
    }

    /**
     * Get bitmap from view
     *
     * @param view The source view
     * @param scale The scaling factor
     * @return The bitmap of view
     */
    @Suppress("MagicNumber")
    @JvmStatic
    fun viewToBitmap(view: View?, scale: Float): Bitmap? {
        // Makes two trips to the main executor. The first clears focus and waits at most
        // VIEW_TO_BITMAP_DELAY ms; a timeout or failure is only logged, and the capture goes on.
        // The second draws the view, and its get has no timeout, so the caller blocks until the
        // main thread has run it.
        view?:return null
        LogUtils.d(TAG, " viewToBitmap = $view")
        //清除焦点
        val result = CompletableFuture<Void>()
        Executors.MAIN_EXECUTOR.execute { clearViewFocusAndComplete(view = view, future = result) }
        kotlin.runCatching {
            result.get(VIEW_TO_BITMAP_DELAY, TimeUnit.MILLISECONDS)
        }.onFailure {
            LogUtils.e(TAG, "viewToBitmap error: ${it.message}")
        }

        // Clears the pressed state before drawing so it does not show in the capture.
        view.isPressed = false

        val viewWidth = view.width
        val viewHeight = view.height
        // drawViewOnCanvas applies no scale to the canvas, so scale changes only the bitmap size.
        // Example: a 200×100 view at scale 0.5 gives a 100×50 bitmap.
        val drawingWidth = (viewWidth * scale).toInt()
        val drawingHeight = (viewHeight * scale).toInt()
        // A view that has not been laid out has zero size, and the method returns null.
        if (drawingWidth > 0 && drawingHeight > 0) {
            val viewBmp = CompletableFuture<Bitmap>()
            Executors.MAIN_EXECUTOR.execute { createHardwareBitmapForView(drawingWidth, drawingHeight, viewBmp, view) }
            val result = viewBmp.get()
            return result
        }
        return null
    }

    @JvmStatic
    private fun drawViewOnCanvas(view: View, canvas: Canvas) {
        kotlin.runCatching {
            view.draw(canvas)
        }.onFailure {
            LogUtils.e(TAG) { "Fail to create bitmap for view, e = $it" }
        }
    }

    @JvmStatic
    private fun clearViewFocusAndComplete(view: View, future: CompletableFuture<Void>) {
        // Completing the future is what releases the timed wait in viewToBitmap.
        view.clearFocus()
        future.complete(null)
    }

    @JvmStatic
    private fun createHardwareBitmapForView(viewWidth: Int, viewHeight: Int, viewBmp: CompletableFuture<Bitmap>, view: View) {
        // Completes the future with the bitmap BitmapRenderer produces from the drawing callback.
        viewBmp.complete(BitmapRenderer.createHardwareBitmap(viewWidth, viewHeight) { canvas ->
            drawViewOnCanvas(
                view,
                canvas
            )
        })
    }

    fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Float,
            reqHeight: Float
    ): Int {
        // Ratio of the decoded bounds to the requested size. It takes the smaller ratio and
        // rounds: 4000×3000 for 1000×1000 gives 4 and 3, so 3. BitmapFactory rounds inSampleSize
        // down to a power of two, so that decodes at half size. Results of 1 or less decode at
        // full size.
        val widthRatio = options.outWidth / reqWidth
        val heightRatio = options.outHeight / reqHeight
        return Math.round(Math.min(heightRatio, widthRatio))
    }

    fun convertByDrawable(drawable: Drawable?): Bitmap? {
        // Uses the intrinsic size. A listed drawable type that reports -1 makes createBitmap
        // throw.
        return drawable?.let {
            convertByDrawable(
                    drawable,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight
            )
        }
    }

    /**
     * Uses the context's own package name and keeps any color filter. When the UX call returns
     * null, the input bitmap comes back. When the UX drawable has no intrinsic size, the result is
     * null.
     */
    fun convertToThemeStyle(context: Context?, bitmap: Bitmap?): Bitmap? {
        if (context == null) {
            LogUtils.w(TAG, "convertToThemeStyle. The content is null!")
            return null
        }
        if (bitmap == null || bitmap.isRecycled) {
            LogUtils.w(TAG, "convertToThemeStyle. bitmap = $bitmap")
            return null
        }
        var result = bitmap
        val resources = context.resources
        if (resources == null) {
            LogUtils.w(TAG, "convertToThemeStyle. The resources is null!")
            return null
        }
        if (FeatureOption.isSupportIconStyle() && OplusUIEngine.isDefaultTheme()) {
            LogUtils.d(TAG, "convertToThemeStyle() convertToThemeStyle. getUxIconDrawable")
            @Suppress("DEPRECATION")
            val uxIconDrawable = PackageManagerNative.getUxIconDrawable(
                context.packageManager, context.packageName, BitmapDrawable(resources, bitmap), false)
            if (uxIconDrawable != null) {
                result = drawable2Bitmap(uxIconDrawable)
            } else {
                LogUtils.w(TAG, "convertToThemeStyle failed, getUxIconDrawable returns null.")
            }
        } else {
            LogUtils.d(TAG, "convertToThemeStyle. initConvertIcon")
            initConvertIcon(context)
            result = OplusConvertIcon.convertIconBitmap(
                BitmapDrawable(resources,
                    bitmap),
                resources,
                true
            )
        }
        return result
    }

    @Suppress("TooGenericExceptionCaught")
    fun decodeFile(context: Context?, path: String?, maxWidth: Int, maxHeight: Int): Bitmap? {
        // A null context returns null without decoding. The return inside the inline runCatching
        // leaves decodeFile directly, and any throwable is logged and gives null.
        context?.run {
            kotlin.runCatching {
                return decodeFixedBitmap(path, maxWidth.toFloat(), maxHeight.toFloat())
            }.onFailure {
                Log.e(TAG, "decodeFile error, ${it.message}")
            }
        }
        return null
    }

    fun decodeFixedBitmap(path: String?, width: Float, height: Float): Bitmap? {
        // Two-pass decode. The first pass fills only outWidth and outHeight, and the second
        // decodes at the sample size derived from them. Only OutOfMemoryError is caught here. A
        // missing file makes decodeFile return null.
        var options: BitmapFactory.Options?
        try {
            options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            options.inJustDecodeBounds = false
            options.inSampleSize = calculateInSampleSize(options, width, height)
            return BitmapFactory.decodeFile(path, options)
        } catch (out: OutOfMemoryError) {
            Log.e(TAG, "decodeFixedBitmap error, ${out.message}")
            return null
        }
    }

    fun decodeSampledBitmapFromResourceID(
            resources: Resources?,
            resourceId: Int,
            reqWidth: Int,
            reqHeight: Int
    ): Bitmap {
        // Same bounds-then-sample pattern as decodeFixedBitmap, applied to a resource.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, resourceId, options)
        options.inSampleSize =
                calculateInSampleSize(options, reqWidth.toFloat(), reqHeight.toFloat())
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(resources, resourceId, options)
    }

    fun decodeStreamBitmapFromResourceID(
            resources: Resources,
            resId: Int,
            reqWidth: Int,
            reqHeight: Int
    ): Bitmap? {
        // Bounds come from decodeResource, but the pixels are decoded from the raw resource stream
        // in ARGB_8888. A raw stream gets none of the density scaling decodeResource applies. Any
        // failure is logged and gives null.
        var options: BitmapFactory.Options?
        var bitmap: Bitmap? = null
        var inputStream: InputStream?
        kotlin.runCatching {
            options = BitmapFactory.Options()
            options!!.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, resId, options)
            options!!.inSampleSize =
                    calculateInSampleSize(options!!, reqWidth.toFloat(), reqHeight.toFloat())
            options!!.inJustDecodeBounds = false
            options!!.inPreferredConfig = Bitmap.Config.ARGB_8888

            inputStream = resources.openRawResource(resId)
            bitmap = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream!!.close()
        }.onFailure {
            LogUtils.d(TAG) { "decodeStreamBitmapFromResourceID error" }
        }
        return bitmap
    }

    @Suppress("ReturnCount")
    fun generateBitmap(maskBmp: Bitmap?, width: Int, height: Int): Bitmap? {
        // Returns the mask itself when the target size is not positive or already matches.
        val bmp = maskBmp ?: return null
        if (width <= 0 || height <= 0 || (bmp.width == width && bmp.height == height)) {
            return bmp
        }
        try {
            val targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(targetBitmap)

            val source = Rect()
            source.right = bmp.width //源图片宽度
            source.bottom = bmp.height //源图片高度
            var widthDiff = width - source.right //宽度差
            var heightDiff = height - source.bottom    //高度差

            // If the target is larger in either dimension, the source is scaled by the larger
            // ratio so it covers the target. 100×50 into 200×200 uses 4, giving 400×200 at offset
            // (-100, 0), which crops the sides. If the target is smaller in both dimensions, the
            // source keeps its size, is centred and is cropped.
            if (widthDiff > 0 || heightDiff > 0) {   //图片不是缩小
                var scaleWidth = width / source.right.toFloat()
                val scaleHeight = height / source.bottom.toFloat()

                scaleWidth = if (scaleWidth > scaleHeight) {
                    scaleWidth
                } else {
                    scaleHeight
                }

                source.right = (source.right * scaleWidth).toInt()
                source.bottom = (source.bottom * scaleWidth).toInt()

                widthDiff = width - source.right
                heightDiff = height - source.bottom
            }
            // Negative differences shift the rect left or up, which centres the overflow.
            source.offset(widthDiff / 2, heightDiff / 2)

            val paint = Paint()
            paint.isFilterBitmap = true
            // SRC replaces the target pixels rather than blending, and filtering smooths the
            // scaling.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)

            canvas.drawBitmap(bmp, null, source, paint)
            // Detaches the canvas from the target bitmap before returning it.
            canvas.setBitmap(null)
            return targetBitmap
        } catch (e: OutOfMemoryError) {
            // Ignored
        }
        // On OutOfMemoryError the method falls back to the unchanged mask.
        return bmp
    }

    /**
     * Percentage (0 to 100) of sampled pixels with non-zero alpha that are pure black. It samples
     * every fifth column, then every fifth row within it. Fully transparent pixels are not
     * counted. 40 black out of 200 counted gives 20.0. Null input, or no visible sample, gives 0.
     */
    fun getBitmapRatio(bitmap: Bitmap?): Float {
        bitmap ?: return 0f

        val startTime = System.currentTimeMillis()

        //计算所有抽样像素点中黑色色块的占比
        var i = 0
        var blackCount = 0
        var count = 0
        while (i < bitmap.width && count <= MAX_GET_BITMAP_COUNT) {
            var j = 0
            while (j < bitmap.height) {
                val pixel: Int = bitmap.getPixel(i, j)
                val alpha = Color.alpha(pixel) //透明度
                if (alpha != 0) {
                    val red = Color.red(pixel) //红色色值
                    val green = Color.green(pixel) //绿色色值
                    val blue = Color.blue(pixel) //蓝色色值
                    count++
                    if (count > MAX_GET_BITMAP_COUNT) {
                        break
                    }
                    if (red == 0 && green == 0 && blue == 0) {
                        blackCount++
                    }
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d(TAG, "getBitmapRatio, i = $i, j = $j, pixel: $pixel, red: $red, green: $green, blue = $blue, alpha = $alpha")
                    }
                }
                j = j + INTERVAL_PIXEL_COUNT
            }
            i = i + INTERVAL_PIXEL_COUNT
        }
        if (count == 0) {
            LogUtils.i(TAG) { "count = $count, use total time = ${(System.currentTimeMillis() - startTime)}" }
            return 0f
        }
        // The log uses integer division, while the return value keeps the fraction.
        LogUtils.d(TAG) { "count = $count, blackCount = $blackCount, ratio = ${((blackCount * BRIGHT_PERCENT_NUM_100) / count)}, use total time = ${(System.currentTimeMillis() - startTime)}" }
        return ((blackCount.toFloat() * BRIGHT_PERCENT_NUM_100) / count.toFloat())
    }

    fun inflateDataToBitmap(bytes: ByteArray?): Bitmap? {
        // Decodes the whole array. Null bytes give null, and undecodable data gives null from
        // decodeByteArray.
        bytes?.let {
            return BitmapFactory.decodeByteArray(it, 0, it.size)
        }
        return null
    }

    @Suppress("ComplexCondition")
    fun initConvertIcon(context: Context?) {
        if (context == null) {
            LogUtils.w(TAG) { "initConvertIcon -- context is null!" }
            return
        }
        val resources = context.resources
        if (LogUtils.isLogOpen()) {
            // The logging has its own catch so that an exception while logging cannot skip the
            // initialisation below.
            try {
                LogUtils.d(TAG, "initConvertIcon. hasInit() = ${OplusConvertIcon.hasInit()}, getThemeChanged() = ${ResourcesNative.getThemeChanged(resources)}")
            } catch (e: UnSupportedApiVersionException) {
                LogUtils.d(TAG) { "UnSupportedApiVersionException ${e.message}" }
            }
        }

        val userId = UserHandle.myUserId()
        try {
            when {
                ResourcesNative.getThemeChanged(resources) -> {
                    ResourcesNative.setIsThemeChanged(resources, false)
                    OplusConvertIcon.initConvertIconForUser(resources, userId)
                    OplusAppIconInfo.parseIconXmlForUser(userId)
                }
                !OplusConvertIcon.hasInit() -> {
                    OplusConvertIcon.initConvertIconForUser(resources, userId)
                    if (OplusAppIconInfo.getAppsNumbers() <= 0) {
                        OplusAppIconInfo.parseIconXmlForUser(userId)
                    }
                }
                OplusAppIconInfo.getAppsNumbers() <= 0 -> {
                    OplusAppIconInfo.parseIconXmlForUser(userId)
                }
            }
        } catch (e: UnSupportedApiVersionException) {
            LogUtils.d(TAG) { "UnSupportedApiVersionException ${e.message}" }
        }
    }

    /**
     * BitmapDrawable and FastBitmapDrawable return their backing bitmap uncopied and ignore w and
     * h. The listed types are drawn at w×h, which changes their bounds. A null drawable or any
     * other type gives null.
     */
    fun convertByDrawable(drawable: Drawable?, w: Int, h: Int): Bitmap? {
        return when (drawable) {
            is BitmapDrawable -> {
                drawable.bitmap
            }

            is AdaptiveIconDrawable, is NinePatchDrawable, is VectorDrawable, is StateListDrawable, is GradientDrawable
                    -> {
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, w, h)
                drawable.draw(canvas)
                bitmap
            }

            is FastBitmapDrawable -> {
                drawable.bitmap
            }

            else -> {
                LogUtils.d(TAG) { "convertByDrawable(), unsupported, $drawable" }
                null
            }
        }
    }

    @JvmStatic
    fun drawable2Bitmap(drawable: Drawable?, w: Int, h: Int): Bitmap? {
        if (drawable == null) {
            LogUtils.d(TAG, "drawable is null, return")
            return null
        }
        //使用ARGB_8888保留透明通道，色域为DISPLAY_P3
        val bitmap = Bitmap.createBitmap(
            w,
            h,
            Bitmap.Config.ARGB_8888,
            true, ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
        )
        when (drawable) {
            is BitmapDrawable -> {
                // Without bitmap filtering, the drawable's own bitmap is returned at its own size.
                // With filtering, a hardware bitmap is returned as is, and other bitmaps are
                // redrawn scaled to w×h.
                if (drawable.paint.isFilterBitmap) {
                    if (drawable.bitmap?.config == Bitmap.Config.HARDWARE) {
                        return drawable.bitmap
                    }
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, w, h)
                    drawable.draw(canvas)
                } else {
                    return drawable.bitmap
                }
            }

            is NinePatchDrawable, is AdaptiveIconDrawable, is VectorDrawable, is StateListDrawable -> {
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, w, h)
                drawable.draw(canvas)
            }

            else -> {
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, w, h)
                drawable.draw(canvas)
            }
        }
        return bitmap
    }

    /**
     * Scale at which the source covers the target. Source 400×200 against a 100×100 target
     * compares 2 with 1 and gives 0.5, which yields 200×100.
     */
    fun computeFitScale(
            sourceWidth: Float,
            sourceHeight: Float,
            targetWidth: Float,
            targetHeight: Float
    ): Float {
        return if (sourceWidth / sourceHeight > targetWidth / targetHeight) {
            targetHeight / sourceHeight
        } else {
            targetWidth / sourceWidth
        }
    }

    /**
     * Scale at which the source fits inside the target. The same 400×200 into 100×100 gives 0.25,
     * which yields 100×50. A zero height makes the aspect ratios infinite or NaN.
     */
    fun computeInsideScale(
            sourceWidth: Float,
            sourceHeight: Float,
            targetWidth: Float,
            targetHeight: Float
    ): Float {
        return if (sourceWidth / sourceHeight > targetWidth / targetHeight) {
            targetWidth / sourceWidth
        } else {
            targetHeight / sourceHeight
        }
    }

    /**
     * Number of caller frames Debug.getCallers adds to the invertBitmap error log.
     */
    private const val LOG_CALL_DEPTH = 4
}
