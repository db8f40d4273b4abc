/*
 * Decodes, converts, reshapes and analyzes Android bitmaps. It decodes from files, resources,
 * Base64 and byte arrays with down-sampling, and turns drawables, pictures and views into software
 * or hardware bitmaps. It also rounds corners, scales, inverts and edge-fills pixels, and measures
 * entropy, black ratio, transparency and the dominant color. View capture posts drawing to
 * Executors.MAIN_EXECUTOR and blocks the calling thread on CompletableFuture results, some bounded
 * by VIEW_TO_BITMAP_DELAY and some unbounded. Edge-color filling runs in a native library loaded
 * when the object is first used, and falls back to a Kotlin breadth-first fill when the native
 * call throws.
 */
package com.oplus.basecommon.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Picture
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RenderNode
import android.graphics.Shader
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.NinePatchDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.VectorDrawable
import android.os.Debug
import android.os.UserHandle
import android.util.Base64
import android.util.Log
import android.view.ThreadedRenderer
import android.view.View
import com.android.common.config.AnimLogPrinter
import com.android.common.config.DumpSizeLogHelper
import com.android.common.config.ErrorLogger2
import com.android.common.debug.DebugLog2
import com.android.common.util.NullClientLogHelper
import com.android.common.util.ThrowableLogHelper
import com.android.launcher.ViewLogHelper
import com.android.launcher.locateaction.CountScaleListener
import com.android.launcher.settings.ShowDeleteConfirmRunnable
import com.android.launcher3.dragndrop.DrawableBitmapRenderer
import com.android.launcher3.icons.BitmapRenderer
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.AppsAddedOrUpdatedTask
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.OplusFileLog
import com.oplus.basecommon.thread.Executors
import com.oplus.content.res.OplusResources
import com.oplus.graphics.OplusPath
import com.oplus.icon.OplusUxIconManager
import com.oplus.theme.OplusAppIconInfo
import com.oplus.theme.OplusConvertIcon
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.BitSet
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

/**
 * Singleton with no mutable fields of its own; each helper works on its arguments, plus the
 * icon-theme state held by OplusConvertIcon and OplusAppIconInfo.
 */
object BitmapUtils {

    private const val TAG = "BitmapUtils"

    /**
     * Milliseconds that capture methods wait for a posted main-executor task. After that,
     * convertViewToBitmap gives up, while viewToBitmap and viewToBitmapByRenderer carry on.
     */
    private const val VIEW_TO_BITMAP_DELAY = 200L

    /**
     * Weight passed as the last argument of OplusPath.addSmoothRoundRect in bitmapToPicture.
     */
    private const val RADIUS_WEIGHT = 1.1f

    /** When get bitmap, get max count */
    private const val MAX_GET_BITMAP_COUNT = 200

    /** When get bitmap, check interval */
    private const val INTERVAL_PIXEL_COUNT = 5

    /** When bitmap is transparent, the alpha value */
    private const val TRANSPARENT_ALPHA_THRESHOLD = 5

    /** Factor for expressing a ratio as a percent */
    private const val BRIGHT_PERCENT_NUM_100 = 100

    /** log call depth, by [Debug.getCallers] */
    private const val LOG_CALL_DEPTH = 4

    /** Color entropy threshold for card views */
    const val CARDVIEW_COLOR_ENTROPY_THRESHOLD = 0.6

    /** A full-color value. */
    private const val FULL_COLOR = 255

    /** Pixels with an alpha of 250 or greater are used as fill sources. */
    private const val FILL_TRANSPARENT_ALPHA_THRESHOLD = 250

    /**
     * Runs once, on first access to BitmapUtils, and must succeed before the external
     * fillTransparentWithEdgeColor can be called. loadLibrary throws UnsatisfiedLinkError if the
     * library cannot be found, and the object then fails to initialize.
     */
    init {
        System.loadLibrary("launcher-imagelib")
    }

    /**
     * Converting bitmap to byte array.
     */
    @JvmStatic
    fun bitmap2Bytes(bitmap: Bitmap?): ByteArray {
        val bos = ByteArrayOutputStream()
        // A null bitmap skips compression, so the result is an empty array rather than null.
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, bos)
        return bos.toByteArray()
    }

    /**
     * Records the bitmap, stretched to its own full size, into a Picture of the same width and
     * height. When radiusArr has values, the canvas is first clipped to a smooth rounded
     * rectangle, so drawing outside that outline is dropped. A null or empty array records the
     * plain rectangle. The Picture can be replayed many times, for example through
     * pictureToBitmap.
     */
    @JvmStatic
    fun bitmapToPicture(bitmap: Bitmap, radiusArr: FloatArray?, paint: Paint? = null): Picture {
        val picture = Picture()
        val path = Path()
        // OplusPath builds its shape into the wrapped path, which is the object clipPath uses
        // afterwards.
        val oplusPath = OplusPath(path)
        val rect = RectF(0F, 0F, bitmap.width.toFloat(), bitmap.height.toFloat())
        val canvas = picture.beginRecording(bitmap.width, bitmap.height)
        if (radiusArr?.isNotEmpty() == true) {
            oplusPath.addSmoothRoundRect(rect, radiusArr, Path.Direction.CCW, RADIUS_WEIGHT)
            canvas.clipPath(path)
        }
        canvas.drawBitmap(bitmap, null, rect, paint)
        picture.endRecording()
        return picture
    }

    /**
     * Reduces each pixel to a luma gray level 0..255, ignoring alpha, and counts the levels in a
     * 256-bin histogram. The Shannon entropy of that histogram is divided by ln 256, so the result
     * lies between 0 (one gray level) and 1 (all 256 levels equally common). Example: half black
     * and half white pixels give p = 0.5 twice, so entropy = ln 2 / ln 256 = 0.125. A null bitmap
     * returns 0.
     */
    @JvmStatic
    fun calculateColorEntropy(bitmap: Bitmap?): Double {
        if (bitmap == null) {
            return 0.0
        }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        val histogram = IntArray(256)
        for (pixel in pixels) {
            val r = pixel shr 16 and 0xff
            val g = pixel shr 8 and 0xff
            val b = pixel and 0xff
            // The three weights sum to 1, so pure white maps to 255 and the index stays within the
            // histogram.
            val gray = (0.299 * r + 0.587 * g + 0.114 * b).toInt()
            histogram[gray]++
        }

        var entropy = 0.0
        val totalPixels = bitmap.width * bitmap.height
        for (i in 0 until 256) {
            if (histogram[i] <= 0) {
                continue
            }
            val p = histogram[i].toDouble() / totalPixels
            entropy -= p * ln(p) / ln(256.0)
        }
        return entropy
    }

    /**
     * Divides the bounds found by an earlier inJustDecodeBounds pass (outWidth, outHeight) by the
     * requested size and rounds the smaller ratio. Example: a 300x400 image requested at 100x100
     * gives min(4.0, 3.0) = 3. Before rounding, the smaller ratio keeps both decoded sides at or
     * above the request, here 100x133.
     */
    @JvmStatic
    fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Float, reqHeight: Float
    ): Int {
        return Math.round(min(options.outHeight / reqHeight, options.outWidth / reqWidth))
    }

    /**
     * drawable2 is drawn on top of drawable1.
     */
    @JvmStatic
    fun combineDrawables(drawable1: Drawable, drawable2: Drawable): Drawable {
        return LayerDrawable(arrayOf(drawable1, drawable2))
    }

    /**
     * Returns the uniform scale that makes the source cover the limit box. A relatively wider
     * source matches heights, any other matches widths. Example: a 200x100 source (ratio 2) in a
     * 100x100 box (ratio 1) gets 100 / 100 = 1.0, stays 200x100, and overflows the box
     * horizontally.
     */
    @JvmStatic
    fun computeFitScale(
        srcWidth: Float, srcHeight: Float, limitWidth: Float, limitHeight: Float
    ): Float {
        return if (srcWidth.div(srcHeight) > limitWidth.div(limitHeight)) {
            limitHeight.div(srcHeight)
        } else {
            limitWidth.div(srcWidth)
        }
    }

    /**
     * Makes the opposite choice to computeFitScale: a relatively wider source matches widths, so
     * the scaled source fits inside the box. The same 200x100 source in a 100x100 box gets 100 /
     * 200 = 0.5, giving 100x50.
     */
    @JvmStatic
    fun computeInsideScale(
        srcWidth: Float, srcHeight: Float, limitWidth: Float, limitHeight: Float
    ): Float {
        return if (srcWidth.div(srcHeight) > limitWidth.div(limitHeight)) {
            limitWidth.div(srcWidth)
        } else {
            limitHeight.div(srcHeight)
        }
    }

    /**
     * Makes a mutable ARGB_8888 copy by moving raw pixel bytes through a heap buffer, then
     * recycles the input, so callers must drop their reference to viewBitmap. The bytes are copied
     * with no format conversion, so the image is reproduced only when the source has the same
     * four-bytes-per-pixel layout. copyPixelsFromBuffer throws if the buffer holds fewer bytes
     * than the new bitmap needs.
     */
    @JvmStatic
    fun convertBitmapToMutable(viewBitmap: Bitmap): Bitmap {
        val mutableBitmap = Bitmap.createBitmap(
            viewBitmap.width, viewBitmap.height, Bitmap.Config.ARGB_8888
        )
        val buffer = ByteBuffer.allocate(viewBitmap.byteCount)
        viewBitmap.copyPixelsToBuffer(buffer)
        // copyPixelsToBuffer leaves the position at the end of the data. Without this rewind,
        // copyPixelsFromBuffer would find no remaining bytes and throw.
        buffer.position(0)
        mutableBitmap.copyPixelsFromBuffer(buffer)
        recycleBitmap(viewBitmap)
        return mutableBitmap
    }

    /**
     * Uses the drawable's intrinsic size; the three-argument overload decides which drawable types
     * are supported. Null input gives null.
     */
    @JvmStatic
    fun convertByDrawable(drawable: Drawable?): Bitmap? {
        if (drawable != null) {
            return convertByDrawable(drawable, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
        return null
    }

    /**
     * Applies the icon theme to a bitmap. With icon-style support on the default theme,
     * OplusUxIconManager returns a styled drawable, which drawable2Bitmap rasterizes; if it
     * returns null, the original bitmap comes back. Otherwise OplusConvertIcon is initialized for
     * the current user and converts the bitmap. A null context, a null or recycled bitmap, or null
     * resources return null with a warning.
     */
    @JvmStatic
    fun convertToThemeStyle(
        context: Context?,
        bitmap: Bitmap?,
        isSupportIconStyle: Boolean,
        isDefaultTheme: Boolean
    ): Bitmap? {
        val content = context
        if (content == null) {
            LogUtils.w(TAG, "convertToThemeStyle. The content is null!")
            return null
        }
        if (bitmap == null || bitmap.isRecycled) {
            LogUtils.w(TAG, "convertToThemeStyle. bitmap = $bitmap")
            return null
        }
        val resources = content.resources
        if (resources == null) {
            LogUtils.w(TAG, "convertToThemeStyle. The resources is null!")
            return null
        }
        var bitmapWithTheme: Bitmap? = bitmap
        if (isSupportIconStyle && isDefaultTheme) {
            LogUtils.d(TAG, "convertToThemeStyle() convertToThemeStyle. getUxIconDrawable")
            val uxIconDrawable = OplusUxIconManager.getUxIconDrawable(
                content.packageManager, content.packageName, BitmapDrawable(resources, bitmap), false,
            )
            if (uxIconDrawable != null) {
                bitmapWithTheme = drawable2Bitmap(uxIconDrawable)
            } else {
                LogUtils.w(TAG, "convertToThemeStyle failed, getUxIconDrawable returns null.")
            }
        } else {
            LogUtils.d(TAG, "convertToThemeStyle. initConvertIcon")
            // Initialization comes first so that convertIconBitmap works on converter and icon
            // data loaded for the current user, or reloaded after a theme change.
            initConvertIcon(content)
            bitmapWithTheme = OplusConvertIcon.convertIconBitmap(BitmapDrawable(resources, bitmap), resources,
                                                                        true
            )
        }

        return bitmapWithTheme
    }

    /**
     * Try to draw the view to a bitmap.
     *
     * Returns a screenshot of the view, or null if the view has no size or the drawing
     * does not finish in time.
     *
     * @param view input view, not null
     * @param uiOpts Runnables running in the main thread, Ui operations for views are allowed.
     * @return Bitmap stands for input view, might be null or recycle.
     */
    @JvmStatic
    fun convertViewToBitmap(view: View, uiOpts: Runnable? = null): Bitmap? {
        LogUtils.d(TAG, "convertViewToBitmap view = $view")
        // The size is read on the calling thread before uiOpts runs, so layout changes made by
        // uiOpts do not change the recording size.
        val viewWidth = view.width
        val viewHeight = view.height
        var newBitmap: Bitmap? = null
        if (viewWidth <= 0 || viewHeight <= 0) return newBitmap

        val pictureFuture = CompletableFuture<Picture>()
        Executors.MAIN_EXECUTOR.execute {
            uiOpts?.run()
            val picture = Picture()
            val canvas = picture.beginRecording(viewWidth, viewHeight)
            try {
                view.draw(canvas)
            } catch (e: Throwable) {
                DebugLog2.logError("convertViewToBitmap Fail to create bitmap for view, e = ", TAG, e)
            }
            picture.endRecording()
            pictureFuture.complete(picture)
        }

        val picture = try {
            pictureFuture.get(VIEW_TO_BITMAP_DELAY, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) {
            ErrorLogger2.logMessage("convertViewToBitmap timeout: ", e.message, TAG)
            return newBitmap
        }
        newBitmap =
            Bitmap.createBitmap(picture, viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        return newBitmap
    }

    /**
     * Generate bitmap from input view, in the main thread
     * @param view input view
     * @param uiOpts Runnables running in the main thread, Ui operations for views are allowed.
     * @return Bitmap stands for input view, might be null or recycle.
     */
    @JvmStatic
    @Throws(InterruptedException::class, ExecutionException::class)
    fun convertViewToBitmapInMainExecutor(view: View, uiOpts: Runnable? = null): Bitmap? {
        LogUtils.d(TAG, "convertViewToBitmapInMainExecutor view = $view")
        val viewWidth = view.width
        val viewHeight = view.height
        if (viewWidth <= 0 || viewHeight <= 0) return null
        val future = CompletableFuture<Bitmap>()
        Executors.MAIN_EXECUTOR.execute {
            uiOpts?.run()
            val picture = Picture()
            val canvas = picture.beginRecording(viewWidth, viewHeight)
            try {
                view.draw(canvas)
            } catch (e: Throwable) {
                DebugLog2.logError("Fail to create bitmap for view, e = ", TAG, e)
            }
            picture.endRecording()
            val newBitmap = Bitmap.createBitmap(picture, viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
            future.complete(newBitmap)
        }
        // Here both recording and rasterizing happen on the main executor, and get() has no
        // timeout, so the caller blocks until the posted task completes the future.
        return future.get()
    }

    /**
     * Lets bitmapRenderer draw into a RenderNode of the given size, with bounds clipping and
     * force-dark turned off. ThreadedRenderer then turns the node into a hardware bitmap of that
     * size. Pixels of a hardware bitmap cannot be read or written with getPixel or setPixels.
     */
    @JvmStatic
    fun createHardWareBitmap(
        width: Int, height: Int, bitmapRenderer: BitmapRenderer
    ): Bitmap {
        val node = RenderNode.create("Bitmap", null)
        node.setLeftTopRightBottom(0, 0, width, height)
        node.setClipToBounds(false)
        node.setForceDarkAllowed(false)
        val canvas = node.beginRecording(width, height)
        bitmapRenderer.draw(canvas)
        node.endRecording()
        return ThreadedRenderer.createHardwareBitmap(node, width, height)
    }

    /**
     * Decodes the Base64 data after the first comma into a bitmap.
     *
     * @param string Base64 content, e.g. a data URI
     *
     * @return the decoded bitmap, or null on error
     */
    @JvmStatic
    fun decodeBase64ToBitmap(string: String): Bitmap? {
        try {
            // Only the second comma-separated piece is decoded: "data:image/png;base64,<payload>"
            // yields "<payload>". With no comma, the index access throws; like malformed Base64,
            // that ends in the catch with null. Bytes that are not an image make decodeByteArray
            // return null.
            val data = string.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val bytes: ByteArray = Base64.decode(data[1], Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            ThrowableLogHelper.logError("decodeBase64ToBitmap, error=", TAG, e)
            return null
        }
    }

    /**
     * Converts the size to floats for decodeFixedBitmap and turns any Throwable into a logged
     * null. The context is checked for null but not used otherwise.
     */
    @JvmStatic
    fun decodeFile(
        context: Context?, path: String?, width: Int, height: Int
    ): Bitmap? {
        if (context == null) {
            return null
        }
        var bm: Bitmap? = null
        val reqWidth = width.toFloat()
        val reqHeight = height.toFloat()
        try {
            bm = decodeFixedBitmap(path, reqWidth, reqHeight)
        } catch (e: Throwable) {
            NullClientLogHelper.logMessage("decodeFile error, ", e.message, TAG)
        }
        return bm
    }

    /**
     * According to the specified width and height, according to the specified path,
     * the compression of the picture is obtained
     *
     * @param fileName file path
     * @param width requested width
     * @param height requested height
     *
     * @return Bitmap
     */
    @JvmStatic
    fun decodeFixedBitmap(
        fileName: String?, width: Float, height: Float
    ): Bitmap? {
        // Two-pass decode: the first pass only fills outWidth and outHeight, and the second
        // decodes with the sample size from calculateInSampleSize. Only OutOfMemoryError is caught
        // here; decodeFile wraps this method and returns null for any failure.
        return try {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(fileName, options)
            // Calculate inSampleSize
            options.inJustDecodeBounds = false
            options.inSampleSize = calculateInSampleSize(options, width, height)
            BitmapFactory.decodeFile(fileName, options)
        } catch (e: OutOfMemoryError) {
            NullClientLogHelper.logMessage("decodeFixedBitmap error, ", e.message, TAG)
            null
        }
    }

    /**
     * Same two-pass sampling as decodeFixedBitmap, applied to a resource id and with no catch, so
     * decode errors reach the caller.
     */
    @JvmStatic
    fun decodeSampledBitmapFromResourceID(
        resources: Resources?, resourceId: Int, reqWidth: Int, reqHeight: Int
    ): Bitmap {
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, resourceId, options)
        // Calculate inSampleSize
        options.inSampleSize =
            calculateInSampleSize(options, reqWidth.toFloat(), reqHeight.toFloat())
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(resources, resourceId, options)
    }

    /**
     * Decodes a resource through an input stream.
     *
     * @param resources Resources
     * @param resourceId resource id
     * @param reqWidth selected width
     * @param reqHeight selected height
     *
     * @return Bitmap
     */
    @JvmStatic
    fun decodeStreamBitmapFromResourceID(
        resources: Resources, resourceId: Int, reqWidth: Int, reqHeight: Int,
    ): Bitmap? {
        var bit: Bitmap? = null
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, resourceId, options)
            // Calculate inSampleSize
            options.inSampleSize =
                calculateInSampleSize(options, reqWidth.toFloat(), reqHeight.toFloat())
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // Bounds come from decodeResource, but the pixels come from the raw resource stream,
            // decoded as ARGB_8888 with the computed sample size. Any Throwable is logged and
            // leaves the result null.
            val inputStream = resources.openRawResource(resourceId)
            bit = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()
        } catch (e: Throwable) {
            LogUtils.d(TAG, "decodeStreamBitmapFromResourceID error")
        }
        return bit
    }

    /**
     * Sizes the bitmap from the intrinsic size, or from the current bounds when either intrinsic
     * side is not positive, as with a ColorDrawable reporting -1. It then rasterizes in software
     * through the four-argument overload. If neither source gives a positive size, it logs and
     * returns null.
     */
    @JvmStatic
    fun drawable2Bitmap(drawable: Drawable?): Bitmap? {
        var bitmap: Bitmap? = null
        if (drawable == null) {
            return bitmap
        }
        var width = drawable.intrinsicWidth
        var height = drawable.intrinsicHeight
        if (width <= 0 || height <= 0) {
            // If drawable is not static, use bound width/height instead
            width = drawable.bounds.width()
            height = drawable.bounds.height()
        }
        if (width > 0 && height > 0) {
            bitmap = drawable2Bitmap(drawable, width, height, false)
        } else {
            LogUtils.w(TAG, "no background")
        }
        return bitmap
    }

    /**
     * Try run the runnable and reset the view.
     *
     * @param runnable Running in the caller's thread.
     * @param view Create bitmap for this view.
     */
    fun runAndResetView(runnable: Runnable?, view: View, future: CompletableFuture<Void>) {
        // Runs runnable, then clears focus and the pressed state so the view is unfocused and
        // unpressed before it is drawn. Completing future with null then releases any thread
        // waiting on it. Everything runs on the caller's thread, which must be allowed to touch
        // the view.
        runnable?.run()
        view.clearFocus()
        view.setPressed(false)
        future.complete(null)
    }

    /**
     * Draws the view and logs any failure instead of rethrowing, so whatever was drawn before the
     * failure stays on the canvas.
     */
    private fun drawViewToCanvas(view: View, canvas: Canvas) {
        try {
            view.draw(canvas)
        } catch (e: Throwable) {
            DebugLog2.logError("Fail to create bitmap for view, e = ", TAG, e)
        }
    }

    /**
     * Limits the edge-color fill to four corner squares of side r, with r clamped to half the
     * shorter side. A radius of 0 or less passes null, which fills the whole bitmap. Example: a
     * 100x60 bitmap with radius 40 gives r = min(40, 30) = 30. The regions, as left, top, right,
     * bottom, are then [0,0,30,30], [70,0,100,30], [0,30,30,60] and [70,30,100,60].
     */
    @JvmStatic
    fun fillTransparentWithEdgeColor(bitmap: Bitmap, cornerRadius: Int) {
        fillTransparentWithEdgeColor(bitmap, if (cornerRadius > 0) {
                val w = bitmap.width
                val h = bitmap.height
                val r = min(cornerRadius, min(w, h) / 2)
                arrayListOf(
                    intArrayOf(0, 0, r, r),
                    intArrayOf(w - r, 0, w, r),
                    intArrayOf(0, h - r, r, h),
                    intArrayOf(w - r, h - r, w, h),
                )
            } else {
                null
            }
        )
    }

    /**
     * Returns the percentage of black pixels among the sampled non-transparent pixels.
     *
     * @param bitmap source bitmap
     *
     * @return black pixel ratio in percent
     */
    @JvmStatic
    fun getBitmapRatio(bitmap: Bitmap?): Float {
        if (bitmap == null) {
            return 0f
        }
        val currentTime = System.currentTimeMillis()
        var count = 0
        var blackCount = 0
        var i = 0
        // Samples a grid every INTERVAL_PIXEL_COUNT pixels, column by column, skipping fully
        // transparent samples; sampling stops once the counted samples pass MAX_GET_BITMAP_COUNT.
        // A sample is black only when red, green and blue are all 0, whatever its alpha. Example:
        // 40 counted samples with 10 black return 10 * 100 / 40 = 25.0.
        while (i < bitmap.width && count <= MAX_GET_BITMAP_COUNT) {
            var j = 0
            while (j < bitmap.height) {
                val pixel = bitmap.getPixel(i, j)
                val alpha = Color.alpha(pixel)
                if (alpha == 0) {
                    j += INTERVAL_PIXEL_COUNT
                    continue
                }
                count++
                if (count > MAX_GET_BITMAP_COUNT) {
                    break
                }
                val red = Color.red(pixel)
                val green = Color.green(pixel)
                val blue = Color.blue(pixel)
                if (red == 0 && green == 0 && blue == 0) {
                    blackCount++
                }
                if (LogUtils.isLoggableDebug()) {
                    val builder = StringBuilder()
                    builder.append("getBitmapRatio, i = ").append(i)
                    builder.append(", j = ").append(j)
                    builder.append(", pixel: ").append(pixel)
                    builder.append(", red: ").append(red)
                    builder.append(", green: ").append(green)
                    builder.append(", blue = ").append(blue)
                    builder.append(", alpha = ")
                    DumpSizeLogHelper.appendAndLog(builder, alpha, TAG)
                }
                j += INTERVAL_PIXEL_COUNT
            }
            i += INTERVAL_PIXEL_COUNT
        }
        // A bitmap with no non-transparent sample returns 0 instead of dividing by zero.
        if (count == 0) {
            LogUtils.i(
                TAG,
                "count = " + count + ", use total time = " + (System.currentTimeMillis() - currentTime)
            )
            return 0f
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "count = " + count + ", blackCount = " + blackCount + ", ratio = " + (blackCount * BRIGHT_PERCENT_NUM_100 / count) + ", use total time = " + (System.currentTimeMillis() - currentTime)
            )
        }
        return (blackCount * BRIGHT_PERCENT_NUM_100 * 1.0f / count)
    }

    /**
     * Masks the bitmap to a rounded rectangle. The antialiased path is painted first, then SRC_IN
     * keeps bitmap pixels only where the path left coverage, so the two draws must stay in this
     * order. radiusArr follows Path.addRoundRect: eight values, x and y radii for top-left,
     * top-right, bottom-right and bottom-left. Fewer than eight values make it throw. The input
     * bitmap is not modified.
     */
    @JvmStatic
    fun getCroppedBitmap(bitmap: Bitmap, radiusArr: FloatArray): Bitmap {
        val output =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val path = Path()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        paint.setAntiAlias(true)
        canvas.drawARGB(0, 0, 0, 0)
        path.addRoundRect(rectF, radiusArr, Path.Direction.CW)
        canvas.drawPath(path, paint)
        // Important part#
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        // Draw the bitmap in the rounded rectangular shaped rectangle view area#.
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * Determines the main color in the bitmap
     *
     * @return Returns the color of pixels in the bitmap that appear the most
     */
    @JvmStatic
    fun getMostFrequentColor(bitmap: Bitmap): Int {
        // Counts each pixel's full ARGB value, so the same RGB at two alphas counts as two colors,
        // and returns the value with the highest count. On a tie, the winner is whichever comes
        // first in HashMap iteration order, which is not defined. Pixels are read one at a time
        // with getPixel, so cost grows with the pixel count.
        val colorCount = HashMap<Int, Int>()
        var color = 0
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                color = bitmap.getPixel(x, y)
                colorCount[color] = colorCount.getOrDefault(color, 0) + 1
            }
        }
        var maxCount = 0
        var mostFrequentColor = 0
        for ((key, value) in colorCount) {
            if (value > maxCount) {
                maxCount = value
                mostFrequentColor = key
            }
        }
        return mostFrequentColor
    }

    /**
     * To get the rect bitmap object
     *
     * @param bitmap input bitmap
     * @param radius radius
     *
     * @return output rect bitmap
     */
    @JvmStatic
    fun getRoundedCornerBitmap(bitmap: Bitmap, radius: Float): Bitmap {
        // Paints a round rectangle covering the whole output with a shader of the bitmap, so
        // pixels outside the rounded corners stay transparent. The shader and the rectangle have
        // the same size, so CLAMP only affects the very edges. A radius of 0 gives a plain
        // ARGB_8888 copy.
        val bitmapShader = BitmapShader(
            bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
        )
        val paint = Paint()
        paint.shader = bitmapShader
        paint.isAntiAlias = true
        // Creates a new bitmap to draw the unmodified target.
        val output =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val rectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)
        return output
    }

    /**
     * Scales the icon down, keeping its ratio, when it is larger than the max icon size.
     *
     * @return the scaled icon, or the input icon if it fits
     */
    @JvmStatic
    fun getScaleDrawableIcon(
        oldBitmap: FastBitmapDrawable, maxIconSize: Float
    ): FastBitmapDrawable {
        // Example: a 192x144 icon with maxIconSize 96 goes to scaleDrawableKeepRatio, gets scale
        // min(0.5, 0.667) = 0.5 and becomes 96x72. An icon already within the limit is returned as
        // the same instance.
        return if ((oldBitmap.intrinsicWidth > maxIconSize) || (oldBitmap.intrinsicHeight > maxIconSize)) {
            scaleDrawableKeepRatio(oldBitmap, maxIconSize, maxIconSize)
        } else {
            oldBitmap
        }
    }

    /**
     * @param view The view to be copied.
     * @param uiOpts Runnables running in the main thread, Ui operations for views are allowed.
     */
    @JvmStatic
    fun getSoftBitmapOfView(view: View, uiOpts: Runnable? = null): Bitmap? {
        // The capture from viewToBitmap is copied into a mutable ARGB_8888 bitmap, then the
        // capture itself is recycled. A failed capture or a failed copy gives null.
        val hardBitmap = viewToBitmap(view, 1F, uiOpts)
        val softBitmap = hardBitmap?.copy(Bitmap.Config.ARGB_8888, true)
        recycleBitmap(hardBitmap)
        return softBitmap
    }

    /**
     * 1.handle data erro 2.inflate data to bitmap
     *
     * @param data byteArray
     *
     * @return bitmap stands for data
     */
    @JvmStatic
    fun inflateDataToBitmap(data: ByteArray?): Bitmap? {
        if (data != null) {
            // Bytes that are not an image also give null, because decodeByteArray returns null for
            // them.
            return BitmapFactory.decodeByteArray(data, 0, data.size)
        }
        return null
    }

    @JvmStatic
    fun initConvertIcon(context: Context?) {
        if (context == null) {
            LogUtils.w(TAG, "initConvertIcon -- context is null!")
            return
        }
        val resources = context.resources
        val oplusResources = OplusResources(resources)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "initConvertIcon. hasInit() = " + OplusConvertIcon.hasInit() + ", getThemeChanged() = " + oplusResources.themeChanged
            )
        }
        val userId = UserHandle.myUserId()
        if (oplusResources.themeChanged) {
            oplusResources.setIsThemeChanged(false)
            OplusConvertIcon.initConvertIconForUser(resources, userId)
            OplusAppIconInfo.parseIconXmlForUser(userId)
        } else {
            if (!OplusConvertIcon.hasInit()) {
                OplusConvertIcon.initConvertIconForUser(resources, userId)
            }
            if (OplusAppIconInfo.getAppsNumbers() <= 0) {
                OplusAppIconInfo.parseIconXmlForUser(userId)
            }
        }
    }

    /**
     * @param isWidget if true, only black or white pixels are inverted
     */
    @JvmStatic
    fun invertBitmap(
        bitmap: Bitmap?,
        invertRect: Rect,
        isWidget: Boolean,
        isTextCanTransferColor: Boolean,
        invertMinAlpha: Int = -1
    ) {
        // Inverts RGB in place inside invertRect and keeps each pixel's alpha. The region read and
        // written is invertRect.right by invertRect.bottom pixels starting at (left, top). The
        // bitmap must therefore reach left + right and top + bottom, or getPixels throws and the
        // method logs and returns. A null bitmap, or isTextCanTransferColor false, does nothing.
        if (bitmap == null || !isTextCanTransferColor) {
            return
        }
        val width = invertRect.right
        val height = invertRect.bottom
        if (width <= 0 || height <= 0) {
            val callers = Debug.getCallers(LOG_CALL_DEPTH)
            LogUtils.e(
                TAG,
                "invertBitmap invalid WH, w=" + width + ", h=" + height + " caller:" + callers
            )
            return
        }
        // setPixels at the end needs a mutable bitmap, and setHasAlpha(true) makes the alpha
        // values written back count.
        bitmap.setHasAlpha(true)
        val colorBuffer = IntArray(width * height)
        try {
            bitmap.getPixels(
                colorBuffer, 0, width, invertRect.left, invertRect.top, width, height
            )
        } catch (e: IllegalArgumentException) {
            LogUtils.e(
                TAG, "invertBitmap e: " + e.message + " caller: " + Debug.getCallers(LOG_CALL_DEPTH)
            )
            return
        }
        var i: Int
        var j: Int

        for (index in 0 until height) {
            i = index * width
            j = width + i
            while (i < j) {
                val pixel = colorBuffer[i]
                val alpha = Color.alpha(pixel)
                val red = Color.red(pixel)
                val green = Color.green(pixel)
                val blue = Color.blue(pixel)
                // Widget mode leaves every pixel except pure black and pure white as it is, so
                // black text on white becomes white on black while colored content is unchanged.
                if (isWidget) {
                    // invert pixel when it is black or white
                    if (!((red == 0 && green == 0 && blue == 0) || (red == 255 && green == 255 && blue == 255))) {
                        i++
                        continue
                    }
                }
                // An invertMinAlpha of 0 or less inverts pixels of any alpha. Otherwise only
                // pixels at least that opaque are inverted: with 128, a pixel of alpha 100 is
                // kept.
                if (invertMinAlpha <= 0 || alpha >= invertMinAlpha) {
                    colorBuffer[i] = Color.argb(alpha, 255 - red, 255 - green, 255 - blue)
                }
                i++
            }
        }
        bitmap.setPixels(colorBuffer, 0, width, invertRect.left, invertRect.top, width, height)
    }

    @JvmStatic
    fun isBitmapCenterTransparent(bitmap: Bitmap?): Boolean {
        // Checks only the pixel at (width / 2, height / 2), for example (2, 2) in a 5x4 bitmap. A
        // null bitmap counts as transparent.
        if (bitmap == null) {
            return true
        }
        val centerX = bitmap.width / 2
        val centerY = bitmap.height / 2
        return Color.alpha(bitmap.getPixel(centerX, centerY)) == 0
    }

    /*
     * To verify the validity of the bitmap
     */
    @JvmStatic
    fun isBitmapLegal(bitmap: Bitmap?): Boolean {
        return bitmap != null && !bitmap.isRecycled
    }

    /**
     * Return if x, y is in the regions
     * @param x X
     * @param y Y
     * @param regions Expect to fill in areas
     */
    @JvmStatic
    private fun isInRegions(x: Int, y: Int, regions: List<IntArray>) = regions.any {
        x >= it[0] && x <= it[2] && y >= it[1] && y <= it[3]
    }

    /**
     * Reads all pixels in one call and stops at the first non-zero alpha; a single pixel of alpha
     * 1 returns false. A null or zero-sized bitmap counts as transparent.
     */
    @JvmStatic
    fun isTransparent(bitmap: Bitmap?): Boolean {
        if (bitmap == null) {
            return true
        }

        val width = bitmap.width
        val height = bitmap.height
        if (width == 0 || height == 0) {
            return true
        }

        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            if (Color.alpha(pixels[i]) != 0) {
                return false
            }
        }
        return true
    }

    /**
     * Native edge-color fill from launcher-imagelib, given the pixel array, its size and the
     * optional regions. The Kotlin caller writes the same array back to the bitmap afterwards, so
     * the fill has to happen in that array.
     */
    @JvmStatic
    private external fun fillTransparentWithEdgeColor(
        pixels: IntArray,
        width: Int,
        height: Int,
        regions: List<IntArray>?
    )

    /**
     * Replays the picture at its recorded size into a new software ARGB_8888 bitmap. A picture
     * with zero width or height makes createBitmap throw.
     */
    @JvmStatic
    fun pictureToBitmap(picture: Picture): Bitmap {
        val bitmap =
            Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPicture(picture)
        return bitmap
    }

    @JvmStatic
    fun recycleBitmap(bm: Bitmap?) {
        // Skips null and already recycled bitmaps, so calling it twice on the same bitmap is
        // harmless.
        if (bm != null && !bm.isRecycled) {
            bm.recycle()
        }
    }

    /**
     * A BitmapDrawable's bitmap is rescaled with filtering. Any other drawable is drawn into a new
     * bitmap of the target size, with its bounds set for the draw and restored afterwards. Both
     * results are wrapped with Resources.getSystem(), so their density comes from the system
     * resources, not the caller's.
     */
    @JvmStatic
    fun resizeDrawable(original: Drawable, newWidth: Int, newHeight: Int): Drawable {
        return if (original is BitmapDrawable) {
            val scaleBitmap = Bitmap.createScaledBitmap(original.bitmap, newWidth, newHeight, true)
            BitmapDrawable(Resources.getSystem(), scaleBitmap)
        } else {
            val bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val bounds = original.copyBounds()
            original.setBounds(0, 0, newWidth, newHeight)
            original.draw(canvas)
            original.bounds = bounds
            BitmapDrawable(Resources.getSystem(), bitmap)
        }
    }

    /**
     * Save FileLog(with bitmap) to Debug Dir
     *
     * @param parentDir: logger file directory
     * @param fileName: file name
     * @param bitmap: will be saved
     */
    @JvmStatic
    fun saveBitmapToFileLog(
        parentDir: String? = null, fileName: String, bitmap: Bitmap?
    ) {
        OplusFileLog.saveBitmap(parentDir, fileName, bitmap)
    }

    /**
     * Save bmp to PNG, at your phone.
     * eg: /android/data/PACKAGENAME/files/${fileName}, note: must be .png
     *
     * @return Call the success file path, otherwise NULL
     */
    @JvmStatic
    fun saveBitmapToSD(context: Context, fileName: String?, bitmap: Bitmap?): String? {
        if (fileName == null) {
            LogUtils.d(TAG, "saveBitmapToSD, fileName is null!")
            return null
        }
        // Context.getExternalFilesDir(null) 获取的是:
        // /storage/emulated/0/Android/data/PACKAGENAME/files
        val saveDir = context.getExternalFilesDir(null)
        // Save bitmap to file.
        return saveBitmapToFile(bitmap, File(saveDir, fileName))
    }

    /**
     * set the correct size (use the attributes of image intrinsicWidth and intrinsicHeight)
     *
     * @param drawable source drawable
     * @param maxWidth max width
     * @param maxHeight max height
     *
     * @return the scaled drawable
     */
    @JvmStatic
    fun scaleDrawableKeepRatio(
        drawable: Drawable, maxWidth: Float, maxHeight: Float
    ): FastBitmapDrawable {
        // Takes the smaller of the two axis scales so both sides fit, then rounds each side.
        // Example: 300x200 into 100x100 gives min(0.333, 0.5) = 0.333 and 100x67. The scale can
        // exceed 1, which enlarges small drawables. A resized drawable that is not already a
        // FastBitmapDrawable is rasterized with drawable2Bitmap and wrapped in one.
        val oldWidth = drawable.intrinsicWidth
        val oldHeight = drawable.intrinsicHeight
        val maxScale = min(
            (maxWidth / oldWidth).toDouble(), (maxHeight / oldHeight).toDouble()
        ).toFloat()
        val newWidth = oldWidth * maxScale
        val newHeight = oldHeight * maxScale
        val newDrawable = resizeDrawable(drawable, Math.round(newWidth), Math.round(newHeight))
        return if (newDrawable !is FastBitmapDrawable) {
            FastBitmapDrawable(drawable2Bitmap(newDrawable))
        } else newDrawable
    }

    @JvmStatic
    fun viewToBitmap(v: View?, scaleRate: Float, uiOpts: Runnable? = null): Bitmap? {
        if (v == null) {
            return null
        }
        LogUtils.d(TAG, " viewToBitmap = $v")
        val completableFuture = CompletableFuture<Void>()
        Executors.MAIN_EXECUTOR.execute(ShowDeleteConfirmRunnable(uiOpts, v, completableFuture, 2))
        try {
            completableFuture.get(VIEW_TO_BITMAP_DELAY, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) {
            ErrorLogger2.logMessage("viewToBitmap error: ", e.message, TAG)
        }
        // Reading the size after the wait picks up any layout change the posted task made before
        // it completed.
        val srcWidth = v.width
        val srcHeight = v.height
        val scaledWidth = (srcWidth * scaleRate).toInt()
        val scaledHeight = (srcHeight * scaleRate).toInt()
        var bitmap: Bitmap? = null
        if (scaledWidth > 0 && scaledHeight > 0) {
            val completableFuture2 = CompletableFuture<Bitmap>()
            Executors.MAIN_EXECUTOR.execute {
                completableFuture2.complete(
                    BitmapRenderer.createHardwareBitmap(
                        scaledWidth, scaledHeight, AppsAddedOrUpdatedTask(v)
                    )
                )
            }
            bitmap = completableFuture2.get()
        }
        return bitmap
    }

    @JvmStatic
    fun viewToBitmapByRenderer(v: View?, scaleRate: Float): Bitmap? {
        if (v == null) {
            return null
        }
        if (LogUtils.isLoggableDebug()) {
            ViewLogHelper.logView(v, "viewToBitmapByRenderer = ", TAG)
        }
        val completableFuture = CompletableFuture<Void>()
        Executors.MAIN_EXECUTOR.execute(CountScaleListener(v, completableFuture))
        try {
            completableFuture.get(VIEW_TO_BITMAP_DELAY, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) {
            ErrorLogger2.logMessage("viewToBitmapByRenderer error: ", e.message, TAG)
        }
        val srcWidth = v.width
        val srcHeight = v.height
        val scaledWidth = (srcWidth * scaleRate).toInt()
        val scaledHeight = (srcHeight * scaleRate).toInt()
        var bitmap: Bitmap? = null
        if (scaledWidth > 0 && scaledHeight > 0) {
            val completableFuture2 = CompletableFuture<Bitmap>()
            Executors.MAIN_EXECUTOR.execute {
                val node = RenderNode.create("BlurViewBitmap", null)
                node.setLeftTopRightBottom(0, 0, scaledWidth, scaledHeight)
                node.setClipToBounds(false)
                node.setForceDarkAllowed(false)
                val canvas = node.beginRecording(scaledWidth, scaledHeight)
                v.draw(canvas)
                node.endRecording()
                completableFuture2.complete(
                    ThreadedRenderer.createHardwareBitmap(
                        node, scaledWidth, scaledHeight
                    )
                )
            }
            bitmap = completableFuture2.get()
        }
        return bitmap
    }

    /**
     * @param drawable         input drawable
     * @param width            bitmap width, > 0
     * @param height           bitmap height, > 0, with the width
     * @param userHardBitmap   Whether to use hardware Bitmap for AdaptiveIconDrawable.
     * @return bitmap stands fo input drawable
     */
    @JvmStatic
    fun drawable2Bitmap(
        drawable: Drawable?,
        width: Int,
        height: Int,
        userHardBitmap: Boolean
    ): Bitmap? {
        if (drawable == null) {
            LogUtils.d(TAG, "drawable is null, return")
            return null
        }
        // Save callback/bounds so they can be restored after drawing.
        val cb = drawable.callback
        val bounds = drawable.copyBounds()
        // The callback is detached while bounds change and drawing happens, so invalidations
        // triggered by setBounds do not reach the drawable's host. The finally block restores both
        // callback and bounds, even if drawing throws.
        drawable.callback = null
        return try {
            var bitmap: Bitmap? = null
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888, true)
            // With filtering on, a software source is redrawn, scaled, into the new bitmap, while
            // a HARDWARE source is returned as is. With filtering off, the drawable's own bitmap
            // is returned whatever size was asked for. When the drawable's bitmap is returned, the
            // caller shares it with the drawable, so recycling it also affects the drawable.
            if (drawable is BitmapDrawable) {
                if (drawable.paint.isFilterBitmap) {
                    // With bitmap filtering, redraw unless the source is a hardware bitmap
                    val oldBmp = drawable.bitmap
                    if (oldBmp?.config == Bitmap.Config.HARDWARE) {
                        bitmap = drawable.bitmap
                    } else {
                        val canvas = Canvas(bitmap)
                        drawable.setBounds(0, 0, width, height)
                        drawable.draw(canvas)
                    }
                } else {
                    bitmap = drawable.bitmap
                }
            } else if (drawable is NinePatchDrawable || drawable is VectorDrawable || drawable is StateListDrawable || drawable is GradientDrawable) {
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, width, height)
                drawable.draw(canvas)
            } else if (drawable is AdaptiveIconDrawable) {
                // In hardware mode, the bounds are set to the target size, then
                // BitmapRenderer.createHardwareBitmap builds the bitmap with a
                // DrawableBitmapRenderer wrapping the drawable.
                if (userHardBitmap) {
                    drawable.setBounds(0, 0, width, height)
                    bitmap = BitmapRenderer.createHardwareBitmap(width, height, DrawableBitmapRenderer(drawable))
                } else {
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, width, height)
                    drawable.draw(canvas)
                }
            } else {
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, width, height)
                drawable.draw(canvas)
            }
            bitmap
        } finally {
            drawable.callback = cb
            drawable.bounds = bounds
        }
    }

    /**
     * Fill colors on pixels based on edge pixels.
     * Pixels with an alpha >= 250 form the basis for filling;
     * the other pixels are filled from their nearest basis pixel.
     *
     * @param bitmap source bitmap.
     * @param regions Expect to fill in areas.
     * @param useNativeLib if ture, use native lib to fill.
     */
    @JvmStatic
    fun fillTransparentWithEdgeColor(
        bitmap: Bitmap, regions: List<IntArray>?, useNativeLib: Boolean = true
    ) {
        val width = bitmap.width
        val height = bitmap.height
        val size = width * height
        val pixels = IntArray(size)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // The Kotlin path is a multi-source breadth-first fill. Every pixel with alpha >= 250 in
        // the allowed area is a seed, and each other reachable pixel takes the full ARGB color of
        // the seed whose eight-way wave reaches it first; ties go to the seed queued earlier.
        // Pixels with alpha below 250 are replaced, not blended. Example: the row [opaque red,
        // clear, clear, opaque blue] becomes [red, red, blue, blue].
        if (!useNativeLib) {
            // visited marks seeds and filled pixels, so each pixel is filled at most once and the
            // loop ends after one pass over the area.
            val visited = BitSet(size)
            val queue = ArrayDeque<Triple<Int, Int, Int>>()

            // With regions, seeds come only from inside each region after it is clamped to the
            // bitmap, and the neighbour check below keeps the fill inside the regions, so pixels
            // outside them never change. Without regions, the whole bitmap is seeded and filled.
            regions?.forEach {
                val minX = max(0, it[0])
                val minY = max(0, it[1])
                val maxX = min(width - 1, it[2])
                val maxY = min(height - 1, it[3])
                // Clamping can empty a region: minY > maxY skips it, and minX > maxX gives an
                // empty inner range.
                if (minY <= maxY) {
                    for (y in minY..maxY) {
                        for (x in minX..maxX) {
                            val index = y * width + x
                            if (Color.alpha(pixels[index]) >= FILL_TRANSPARENT_ALPHA_THRESHOLD) {
                                queue.addLast(Triple(x, y, pixels[index]))
                                visited.set(index)
                            }
                        }
                    }
                }
            } ?: run {
                for (y in 0 until height) {
                    for (x in 0 until width) {
                        val index = y * width + x
                        if (Color.alpha(pixels[index]) >= FILL_TRANSPARENT_ALPHA_THRESHOLD) {
                            queue.addLast(Triple(x, y, pixels[index]))
                            visited.set(index)
                        }
                    }
                }
            }

            // All eight neighbours, diagonals included.
            val directions =
                arrayOf(intArrayOf(-1, -1), intArrayOf(0, -1), intArrayOf(1, -1), intArrayOf(-1, 0), intArrayOf(1, 0), intArrayOf(-1, 1), intArrayOf(0, 1), intArrayOf(1, 1))

            while (queue.isNotEmpty()) {
                val (x, y, color) = queue.removeFirst()
                for (dir in directions) {
                    val nx = x + dir[0]
                    val ny = y + dir[1]

                    if (nx < 0 || nx >= width || ny < 0 || ny >= height) continue

                    val index = ny * width + nx
                    if (visited.get(index)) continue

                    if (regions != null && !isInRegions(nx, ny, regions)) continue

                    pixels[index] = color
                    queue.addLast(Triple(nx, ny, color))
                    visited.set(index)
                }
            }
        } else {
            // The native fill runs first. If it throws, the method runs again with useNativeLib
            // false; that call reads the pixels from the bitmap again and writes them back itself,
            // so this call returns without its own setPixels.
            try {
                fillTransparentWithEdgeColor(pixels, width, height, regions)
            } catch (tr: Throwable) {
                LogUtils.w(TAG, "Failed to fillTransparentWithEdgeColor.", tr)
                return fillTransparentWithEdgeColor(bitmap, regions, false)
            }
        }

        // setPixels needs a mutable bitmap; every pixel is written back, unchanged ones included.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    /**
     * Get bitmap for background
     *
     * @param drawable: drawable source used to get bitmap
     * @param width: input weight expected
     * @param height: input height expected
     *
     * @return Call the result the same weight and height drawable icon
     */
    @JvmStatic
    fun convertByDrawable(
        drawable: Drawable?, width: Int, height: Int
    ): Bitmap? {
        // BitmapDrawable and FastBitmapDrawable give back their bitmap as is, ignoring width and
        // height. The listed drawable types are drawn into a new bitmap of the requested size, and
        // their bounds remain at that size afterwards. Any other type returns null. Width and
        // height must be positive for the drawing branch, because createBitmap rejects other
        // sizes.
        val bitmap: Bitmap?
        when (drawable) {
            is BitmapDrawable -> {
                bitmap = drawable.bitmap
            }
            is FastBitmapDrawable -> {
                bitmap = drawable.bitmap
            }
            is NinePatchDrawable, is AdaptiveIconDrawable, is VectorDrawable, is StateListDrawable, is GradientDrawable -> {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, width, height)
                drawable.draw(canvas)
            }
            else -> {
                LogUtils.d(TAG, "convertByDrawable(), unsupported, $drawable")
                bitmap = null
            }
        }
        return bitmap
    }

    /** Save bitmap to file, and return the file path. */
    @JvmStatic
    fun saveBitmapToFile(bitmap: Bitmap?, bitmapFile: File?): String? {
        var fos: OutputStream? = null
        var returnValue: String? = null
        if (bitmap != null && bitmapFile != null) {
            var success = false
            LogUtils.d(TAG, "saveBitmapToFile, file: " + bitmapFile.absolutePath)
            // An existing file is deleted first. If deletion fails, it is only logged, and
            // FileOutputStream then overwrites the file from the start.
            if (bitmapFile.exists() && !bitmapFile.delete()) AnimLogPrinter.logMessage(
                "saveBitmapToFile, delete file failed: ", bitmapFile.absolutePath, TAG
            )
            try {
                fos = FileOutputStream(bitmapFile)
                if (fos != null) {
                    // PNG at quality 100. The stream is flushed only when compress reports
                    // success, and closed afterwards whether or not writing succeeded.
                    success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
                if (success) {
                    fos.flush()
                }
            } catch (e: Throwable) {
                NullClientLogHelper.logMessage("saveBitmapToFile error, ", e.message, TAG)
            }
            IOUtils.closeSilently(fos)
            returnValue = bitmapFile.absolutePath
        } else {
            if (bitmap == null) {
                Log.e(TAG, "saveBitmap: bitmap is null.")
            }
            if (bitmapFile == null) {
                Log.e(TAG, "saveBitmap: bitmapFile is null.")
            }
        }
        return returnValue
    }

    /**
     * Fits bm into a new, centered width by height ARGB_8888 bitmap. If the target is larger on at
     * least one side, the source is scaled by the larger axis ratio so it covers the target, and
     * the overflow is cropped evenly; otherwise it is drawn at its own size and center-cropped.
     * Example: 100x50 into 80x80 gives ratios 0.8 and 1.6; 1.6 makes it 160x80, offset by (-40,
     * 0). The input is returned unchanged when null, for a non-positive target, for matching
     * sizes, or when allocation runs out of memory.
     */
    @Throws(Exception::class)
    fun generateBitmap(bm: Bitmap?, width: Int, height: Int): Bitmap? {
        var bm = bm
        val srcWidth = bm?.width ?: 0
        val srcHeight = bm?.height ?: 0
        if (bm == null || width <= 0 || height <= 0 || srcWidth == width && srcHeight == height) {
            return bm
        }

        try {
            val targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(targetBitmap)
            val bitmapRect = Rect()
            bitmapRect.right = bm.width
            bitmapRect.bottom = bm.height
            // Keep the aspect ratio, scale bitmap to fit targetBitmap
            var offsetX = width - bitmapRect.right
            var offsetY = height - bitmapRect.bottom
            if (offsetX > 0 || offsetY > 0) {
                var scale = width.toFloat() / bitmapRect.right.toFloat()
                val heightScale = height.toFloat() / bitmapRect.bottom.toFloat()
                if (scale <= heightScale) scale = heightScale
                bitmapRect.right = (bitmapRect.right * scale).toInt()
                bitmapRect.bottom = (bitmapRect.bottom * scale).toInt()
                offsetX = width - bitmapRect.right
                offsetY = height - bitmapRect.bottom
            }
            bitmapRect.offset(offsetX / 2, offsetY / 2)
            val bitmapPaint = Paint()
            bitmapPaint.isFilterBitmap = true
            // SRC writes the source pixels, alpha included, and filtering smooths the scaling.
            bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            canvas.drawBitmap(bm, null, bitmapRect, bitmapPaint)
            // Detaches the target bitmap from the canvas before it is returned.
            canvas.setBitmap(null)
            bm = targetBitmap
        } catch (ignored: OutOfMemoryError) {
            // Create Bitmap fail, use origin bm
        }
        return bm
    }

    /**
     * On construction, fills the bitmap's transparent pixels from nearby opaque ones. A radius of
     * at least 1 limits the fill to the four corner squares. A null radius, or one below 1, fills
     * the whole bitmap, because the radius is truncated and 0.9 becomes 0. The bitmap passed in is
     * changed in place and must be mutable; the fill runs after the BitmapDrawable constructor and
     * before any draw.
     */
    class FillTransparentPiexlsBitmapDrawable @JvmOverloads constructor(resources: Resources, bitmap: Bitmap, radius: Float? = null) :
        BitmapDrawable(
            resources, bitmap
        ) {
        init {
            fillTransparentWithEdgeColor(bitmap, radius?.toInt() ?: 0)
        }
    }
}
