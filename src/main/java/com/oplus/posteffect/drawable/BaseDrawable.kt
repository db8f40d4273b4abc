/*
 * Draws a blurred background image clipped to a rectangle or rounded path, using a RenderNode
 * whose position callbacks drive the per-frame work. Callers stage a BlurImage in
 * pendingImageInfo. On each positionChanged or positionLost callback, under dataLock,
 * updatePosition classifies the node as in screen, out of screen or lost. drawBlurContent then
 * swaps the pending image in, rebuilds bitmapMatrix if matrixDirty is set, and calls the
 * onDrawBlurContent hook for subclasses. The flags matrixDirty, positionDirty and contentDirty,
 * plus the path and placeholder state, are shared between the app thread and the callback thread
 * through dataLock; draw() either replays renderNode or, without hardware acceleration, fills the
 * path with the placeholder color.
 */
package com.oplus.posteffect.drawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RenderNode
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Surface

import com.oplus.graphics.OplusPath
import com.oplus.posteffect.BlurParam
import com.oplus.posteffect.ForegroundBlurParam
import com.oplus.posteffect.GradientStrokeCornerParams
import com.oplus.posteffect.GradientStrokeCornerType
import com.oplus.posteffect.GradientStrokeLineParams
import com.oplus.posteffect.IBlurable
import com.oplus.posteffect.agsl.BlurDrawableShader
import com.oplus.posteffect.agsl.ShaderBlendParam
import com.oplus.posteffect.config.ConfigurationObserver
import com.oplus.posteffect.config.ConfigurationObserverImpl
import com.oplus.posteffect.image.BlurImage
import com.oplus.posteffect.path.BaseRoundRectPathProvider
import com.oplus.posteffect.path.BlurDrawablePathProvider
import com.oplus.posteffect.path.RoundRectPathProvider
import com.oplus.posteffect.path.SmoothRoundRectPathProvider
import com.oplus.posteffect.util.Log
import com.oplus.posteffect.util.addDebugTrace
import com.oplus.posteffect.util.addPositionUpdateListenerByOSDK
import com.oplus.posteffect.util.scale
import com.oplus.wrapper.app.WindowConfiguration
import com.oplus.wrapper.content.res.Configuration

import java.util.ArrayList

import kotlin.LazyThreadSafetyMode
import kotlin.math.max
import kotlin.math.min

/**
 * Base for blur drawables: subclasses supply onDrawBlurContent, setBlurParams and syncBlurParams,
 * while this class keeps the position, matrix, clip path and placeholder state they read.
 */
open class BaseDrawable(context: Context, enableShader: Boolean = true) : Drawable(), IBlurable {

    companion object {
        const val TAG = "RenderThreadDrawable"
    }

    val appContext: Context = context.applicationContext
    /**
     * draw() replays this node when hardware drawing is on, and its position listener drives every
     * content and matrix update.
     */
    val renderNode = RenderNode("OPlusBlurContent")
    val curPosition = Rect()
    /**
     * Stays LOST until the first positionChanged callback reports a nonzero rect.
     */
    var curPositionState = PositionState.LOST
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Used only to tag log lines in the shown code.
     */
    val drawableId: Int = hashCode()

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Pairs a blur image with the screen rotation it was captured at and the downscale factor
     * applied to it.
     */
    class ImageInfo(
        val image: BlurImage,
        val rotation: Int,
        val scale: Float
    ) {

        // Compares by reference, so the same BlurImage instance handed in again is not treated as
        // new content.
        fun isBitmapChanged(info: ImageInfo?): Boolean {
            return info == null || this.image !== info.image
        }

        fun isLandscape(): Boolean {
            return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
        }

        // True when anything that affects the image-to-view matrix differs: rotation, scale or
        // pixel size; a null previous info always counts as changed.
        fun isPropChanged(info: ImageInfo?): Boolean {
            return info == null
                    || this.rotation != info.rotation
                    || this.scale != info.scale
                    || this.image.width != info.image.width
                    || this.image.height != info.image.height
        }

        fun isRelease() = image.isRecycled

        fun release() {
            image.recycle()
        }
    }

    /**
     * 等待提交的位图，在RenderThread上读写
     */
    var pendingImageInfo: ImageInfo? = null

    /**
     * 正在绘制的位图，在RenderThread上读写，绘图于canvas时持有
     */
    var drawingImageInfo: ImageInfo? = null

    /**
     * 矩阵是否有更新，在RenderThread上读写
     */
    var matrixDirty = false

    /**
     * 标志position更新，在RenderThread上读写
     */
    var positionDirty = false

    /**
     * 标志是否有新的View绘制内容，在RenderThread上读写
     */
    var contentDirty = false

    /**
     * 最后一次position脏的帧，在RenderThread上读写
     */
    private var lastDirtyPositionFrame = 0L

    /**
     * 默认使用矩形（1: 矩形，2: 圆角矩形，3: 平滑圆角矩形，4: 自定义）
     */
    var pathType = 1
    /**
     * Null means the drawable is clipped to a plain rectangle; set through setPathProvider,
     * setCornerRadius or setSmoothCorner.
     */
    private var pathProvider: BlurDrawablePathProvider? = null

    /**
     * 绘制使用的圆角矩形的path
     */
    private val drawablePath = Path()

    /**
     * 待应用的path
     */
    private val pendingDrawablePath = Path()

    /**
     * 包装 pendingDrawablePath 的 OplusPath
     */
    private val oplusPendingDrawablePath = OplusPath(pendingDrawablePath)

    /**
     * 是否已经接受到blur模糊拖影的更新
     */
    private var hasReceivedFirstUpdate = false

    /**
     * 平滑圆角的权重
     */
    var smoothCornerWeight = 1f

    /**
     * 毛玻璃实时模糊的位图矩阵，在RenderThread上读写
     */
    val bitmapMatrix = Matrix()

    /**
     * 位图经矩阵映射后的区域
     */
    val bitmapDst = RectF()

    /**
     * 毛玻璃裁切的大小，在RenderThread上读写
     */
    val drawingBounds = Rect()

    /**
     * 毛玻璃裁切的大小，在RenderThread上读写
     */
    val drawingBoundsF = RectF()

    /**
     * 当前图层对应的左上角坐标以及宽高，在RenderThread上读写
     */
    val drawingLayerBoundsF = RectF()

    /**
     * 当前模糊参数，在main线程或app线程通过锁改变
     */
    var blurParam = BlurParam()

    /**
     * 当前前景模糊参数，在main线程或app线程通过锁改变
     */
    var foregroundBlurParams: ForegroundBlurParam? = null

    /**
     * 当前模糊PaintAlpha值
     */
    var paintAlpha = 255

    /**
     * 底层占位背景
     */
    var placeHolderColor: Int = 0
        set(value) {
            // Only a real change recomputes the alpha-adjusted drawing color and requests a
            // redraw.
            if (value != field) {
                field = value
                //使用了synchronized(dataLock)，即使在RenderThread更改占位背景也线程安全
                synchronized(dataLock) {
                    updatePlaceHolderColor()
                    invalidate()
                }
            }
        }
    /**
     * The placeholder color with its alpha multiplied by paintAlpha; 0 means the placeholder is
     * skipped.
     */
    private var drawingPlaceHolderColor = 0

    /**
     * 当前屏幕的旋转方向
     */
    private var rotation = -1

    /**
     * 是否使用硬件绘制RenderNode，在RenderThread上读写
     */
    var enableHardwareDrawing = true

    /**
     * Only touched from draw() under dataLock, so no lazy synchronization is used.
     */
    private val softwareDrawingPaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            style = Paint.Style.FILL
        }
    }

    /**
     * True when the drawing image was captured at a rotation different from the current screen
     * rotation.
     */
    private var rotatedImage = false

    /**
     * Decides in the matrix rebuild whether a rotation gap is handled by rotating the image (true)
     * or by stretching it with doScalingForRotation (false).
     */
    fun enableImageRotating(): Boolean {
        return disableScaleWhenRotating || rotatedImage
    }

    /**
     * 毛玻璃效果着色器绘制使用的 shader
     */
    val blurShader = BlurDrawableShader()
    val blurShaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Starts from the constructor argument and is changed later only through setEnableBlurShader.
     */
    var enableShader = enableShader

    /**
     * 用于线程控制的锁，在添加进 window 的线程和 RenderThread 之间通信时使用
     */
    val dataLock = Object()

    /**
     * 是否在旋转时禁用主图缩放
     */
    private val disableScaleWhenRotating by lazy {
        "com.android.launcher" != appContext.packageName
    }

    /**
     * Its isEnable flag is switched in updatePosition according to whether the node has a usable
     * size.
     */
    private val configurationChangeObserver: ConfigurationObserver

    var screenWidth: Int = 0

    var screenHeight: Int = 0

    /**
     * Reads the initial rotation and screen size, registers for configuration changes and hooks
     * the render node's position updates.
     */
    init {
        // window config
        getWinConfig()?.let { cfg ->
            rotation = cfg.getRotation()
            cfg.getMaxBounds()?.let { rect ->
                screenWidth = rect.width()
                screenHeight = rect.height()
            }
        }

        configurationChangeObserver = ConfigurationObserverImpl(appContext,
            ::onConfigurationChanged
        )

        // listen view position.
        addPositionUpdateListenerByOSDK(renderNode,
            object : com.oplus.wrapper.graphics.RenderNode.PositionUpdateListener {
                // Each reported position is applied and the blur content refreshed in a single
                // locked step, so setters on other threads never see a half-updated matrix or
                // path.
                override fun positionChanged(
                    frameNumber: Long,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int
                ) {
                    synchronized(dataLock) {
                        updatePosition(Rect(left, top, right, bottom), frameNumber)
                        drawBlurContent()
                    }
                }

                // Passes the shared LOST_POSITION_RECT instance; updatePosition recognizes it by
                // identity.
                override fun positionLost(frameNumber: Long) {
                    Log.d(TAG, "[positionLost] $drawableId")
                    synchronized(dataLock) {
                        updatePosition(LOST_POSITION_RECT, frameNumber)
                        drawBlurContent()
                    }
                }
            })

        // 开启抗锯齿
        paint.isAntiAlias = true

        Log.d(TAG, "[init] $drawableId rotation=$rotation screenSize=[$screenWidth, $screenHeight]")
    }

    /**
     * The order matters: swapping in a new image may set matrixDirty, and rebuilding the matrix
     * sets contentDirty, so both must run before the draw hook reads them.
     */
    private fun drawBlurContent() {
        //如果该BlurDrawable显示于屏幕外并且没有修改dirty变化，就不执行绘制。
        if (curPositionState == PositionState.OUT_SCREEN && !contentDirty) {
            return
        }
        onUpdateDrawingBitmapContent()
        onUpdateDrawingBitmapMatrix()
        onDrawBlurContent()
    }

    /**
     * Fills the clip path twice with the field paint, using color and blend mode A and then B, and
     * clears the blend mode afterwards so later fills with the same paint draw normally.
     */
    private fun Canvas.drawForegroundBlur(params: ForegroundBlurParam) {
        paint.color = params.blendColorA
        paint.blendMode = params.blendModeA
        drawPath(drawablePath, paint)

        paint.color = params.blendColorB
        paint.blendMode = params.blendModeB
        drawPath(drawablePath, paint)

        paint.blendMode = null
    }

    /**
     * Subclass hook, called under dataLock after the image and matrix are current.
     */
    open fun onDrawBlurContent() {}

    /**
     * 按Path绘制占位背景
     */
    fun Canvas.drawPlaceholder(paint: Paint) {
        // A zero color covers three cases: no placeholder set, a fully transparent one, or
        // paintAlpha of 0.
        if (drawingPlaceHolderColor == 0) return
        paint.color = drawingPlaceHolderColor
        drawPath(drawablePath, paint)
    }

    /**
     * 按Path绘制颜色，在硬件加速关闭时调用
     */
    private fun Canvas.drawSoftware() {
        // drawablePath is built with its origin at 0,0 (drawingBounds), so the canvas is shifted
        // to the drawable's bounds before filling.
        softwareDrawingPaint.color = drawingPlaceHolderColor
        save()
        // 若指定了 drawable 绘制边界，则需要考虑 offset
        translate(bounds.left.toFloat(), bounds.top.toFloat())
        drawPath(drawablePath, softwareDrawingPaint)
        restore()
    }

    /**
     * 带背景模糊的绘制
     */
    fun Canvas.drawBlur(
        paint: Paint,
        blurBitmap: Bitmap,
        foregroundBlur: ForegroundBlurParam?
    ) {
        // For non-rectangular paths the clip is a layer mask: an opaque black path is drawn first,
        // then the bitmap is drawn with SRC_IN so only pixels inside the path remain.
        var saveLayerId = -1
        //非默认矩形 path 时通过图层按 path 裁剪
        if (isNotDefaultPath()) {
            // The layer is limited to drawingLayerBoundsF, the overlap of the mapped image and the
            // drawing area computed in the matrix rebuild.
            saveLayerId = this.saveLayer(drawingLayerBoundsF, null)

            paint.color = Color.BLACK
            drawPath(drawablePath, paint)

            paint.blendMode = BlendMode.SRC_IN
        }

        // Set after the mask fill because assigning a color also resets alpha; the mask stays
        // opaque and only the bitmap gets paintAlpha.
        paint.alpha = paintAlpha
        drawBitmap(blurBitmap, bitmapMatrix, paint)
        paint.blendMode = null

        if (foregroundBlur != null) {
            drawForegroundBlur(foregroundBlur)
        }

        // Restoring the layer composites the masked result back onto the canvas.
        if (saveLayerId != -1) {
            restoreToCount(saveLayerId)
        }
    }

    /**
     * 毛玻璃效果的绘制，走着色器绘制
     */
    fun Canvas.drawBlurShader() {
        // Shader path: the shader paint fills the clip path directly, so no layer mask is needed.
        blurShaderPaint.alpha = paintAlpha
        drawPath(drawablePath, blurShaderPaint)
    }

    private fun getWinConfig(): WindowConfiguration? {
        // Wraps the platform configuration to reach its window configuration, which may be null.
        return Configuration(appContext.resources.configuration).windowConfiguration
    }

    /**
     * Rotation and screen size are updated under the lock; a change there sets positionDirty,
     * which forces the next position callback to rebuild the matrix even if the rect is unchanged.
     */
    private fun onConfigurationChanged(config: android.content.res.Configuration) {
        val needUpdate: Boolean
        synchronized(dataLock) {
            Configuration(config).windowConfiguration?.updateWindowConfiguration()
            needUpdate = positionDirty
        }
        if (needUpdate) {
            invalidate()
        }
    }

    private fun isInMainThread(): Boolean =
        Looper.myLooper() == Looper.getMainLooper()

    /**
     * 刷新模糊拖影图片内容
     */
    private fun onUpdateDrawingBitmapContent() {
        // The pending slot is consumed on every call, even when the image is then rejected below.
        val pendingImg = pendingImageInfo ?: return
        pendingImageInfo = null
        if (!pendingImg.isBitmapChanged(drawingImageInfo) || pendingImg.isRelease()) {
            return
        }

        // Must be computed before releaseDrawingBitmap clears drawingImageInfo, otherwise the
        // comparison would run against null and always report a change.
        val isPropChanged = pendingImg.isPropChanged(drawingImageInfo)
        releaseDrawingBitmap()
        drawingImageInfo = pendingImg

        //更新blur shader背景着色器
        blurShader.apply {
            // When the shader is disabled, the image is detached from it; otherwise the image
            // supplies a shader in the tile mode derived from blurParam.wrappingType, passing the
            // negation of the shader's isValid flag, which releaseDrawingBitmap clears.
            setBitmapShader(
                if (enableShader) {
                    drawingImageInfo?.image?.requireShader(
                        blurParam.wrappingType.toShaderTileMode(),
                        !isValid
                    )
                } else {
                    null
                }
            )
        }

        //图片属性发生变化
        if (isPropChanged) {
            matrixDirty = true
        }
        // The new image may carry a different capture rotation from the one it replaces.
        updateIsImageRotated()

        //第一次收到更新时更新 path
        if (!hasReceivedFirstUpdate) {
            hasReceivedFirstUpdate = true
            updatePath(false)
            Log.d(TAG, "[onUpdateDrawingBitmapContent] hasReceivedFirstUpdate = true")
        }
    }

    /**
     * Returns true only when the max window bounds differ from the stored size, and stores the new
     * size in that case.
     */
    private fun updateScreenSize(config: WindowConfiguration): Boolean {
        val rect = config.getMaxBounds()
        val newScreenWidth = rect.width()
        val newScreenHeight = rect.height()
        if (screenWidth != newScreenWidth || screenHeight != newScreenHeight) {
            screenWidth = newScreenWidth
            screenHeight = newScreenHeight
            return true
        }
        return false
    }

    /**
     * Builds the matrix from image pixels to drawable coordinates: rotate, restore to screen size,
     * optionally stretch, zoom about the screen center, shift by the view's screen position, and
     * scale to the drawing bounds. Example: a 1080x2400 screen, a 270x600 image with scale 0.25
     * and a view at left 100, top 500: the image is scaled by 2400/600 = 4, and screen point
     * (100,500) ends up at (0,0).
     */
    private fun onUpdateDrawingBitmapMatrix() {
        if (!matrixDirty) {
            return
        }
        // Cleared before the null check, so a dirty flag is consumed even when there is no image
        // yet.
        matrixDirty = false

        val drawingImg = this.drawingImageInfo ?: return
        val bitmapWidth = drawingImg.image.width.toFloat()
        val bitmapHeight = drawingImg.image.height.toFloat()

        // 是否开启了毛玻璃拖尾
        val enableShader = enableShader

        // 默认是 1:1
        val scaleFactor = PointF(1f, 1f)
        // 初始化主图矩阵
        bitmapMatrix.reset()

        // 1. 若传参旋转，则增加旋转矩阵
        val rotation = getDrawingRotation(drawingImg)
        val enableImageRotating = enableImageRotating()

        if (rotation != Surface.ROTATION_0 && enableImageRotating) {
            bitmapMatrix.doRotation(rotation, bitmapWidth, bitmapHeight)
        }

        // 2. 若传参缩放，则增加缩放矩阵
        if (drawingImg.scale != 1f) {
            // Comparing longest edges makes the restore factor independent of the image's
            // orientation.
            val screenSize = screenWidth.coerceAtLeast(screenHeight)
            // 按屏幕与图片的最长边比例缩放
            val imageSize = bitmapWidth.coerceAtLeast(bitmapHeight)
            // If either size is unknown, the inverse of the capture scale is used, for example
            // 0.25 gives 4.
            val recoverScale = if (screenSize > 0 && imageSize > 0f) {
                (screenSize / imageSize)
            } else {
                // 获取不到屏幕尺寸或者图片尺寸时，按传入的 scale 还原
                (1f / drawingImg.scale)
            }
            bitmapMatrix.postScale(
                recoverScale,
                recoverScale
            )
            // 记录缩放因子，供 blurShader.setMatrix 使用
            scaleFactor.scale(recoverScale, recoverScale)
        }

        // 处理图片旋转时不拉伸处理
        if (rotation != Surface.ROTATION_0 && !enableImageRotating) {
            bitmapMatrix.doScalingForRotation(
                rotation,
                screenWidth,
                screenHeight,
                scaleFactor
            )
        }

        // 3. 开启着色器时按 zoomScale 以屏幕中心缩放
        if (enableShader) {
            // Applied while the matrix is still in screen coordinates, so the zoom pivot is the
            // real screen center.
            bitmapMatrix.postScale(
                blurParam.zoomScale, blurParam.zoomScale,
                screenWidth / 2f,
                screenHeight / 2f
            )
            scaleFactor.scale(blurParam.zoomScale, blurParam.zoomScale)
        }

        // 4. 平移到当前 view 的位置
        bitmapMatrix.postTranslate(-curPosition.left.toFloat(), -curPosition.top.toFloat())

        // 5. 绘制区域与 view 位置尺寸不同时进行缩放
        if (drawingBounds.width() != curPosition.width() ||
            drawingBounds.height() != curPosition.height()
        ) {
            // Example: a view of 400x300 on screen drawn into 200x150 drawing bounds scales by 0.5
            // on both axes.
            val scaleX = drawingBounds.width().toFloat() / curPosition.width().toFloat()
            val scaleY = drawingBounds.height().toFloat() / curPosition.height().toFloat()
            bitmapMatrix.postScale(
                scaleX,
                scaleY
            )
            scaleFactor.scale(scaleX, scaleY)
        }

        // 开启着色器时更新 blur shader 的矩阵和尺寸
        if (enableShader) {
            blurShader.apply {
                // 更新主图矩阵
                setMatrix(bitmapMatrix, scaleFactor)
                // The shader is sized to the drawable's own bounds.
                setSize(bounds.width(), bounds.height())
            }
        }

        // 计算位图映射后的区域与绘制区域的交集
        bitmapDst.set(
            0F,
            0F,
            bitmapWidth,
            bitmapHeight
        )
        // Maps the full image rectangle to find where the image lands in drawable coordinates.
        bitmapMatrix.mapRect(bitmapDst)

        // Intersects the mapped image with the drawing bounds; drawBlur uses the result as its
        // layer bounds.
        drawingLayerBoundsF.set(
            max(bitmapDst.left, drawingBoundsF.left),
            max(bitmapDst.top, drawingBoundsF.top),
            min(bitmapDst.right, drawingBoundsF.right),
            min(bitmapDst.bottom, drawingBoundsF.bottom)
        )

        //当矩阵更新过了，说明不管有没有释放了新的位图，都需要重绘
        contentDirty = true
    }

    fun clearContent() {
        // Drops the node's recorded drawing only if it has one.
        if (renderNode.hasDisplayList()) {
            renderNode.discardDisplayList()
        }
    }

    /**
     * Only acts when a provider was set; the rebuilt path is then the plain bounds rectangle.
     */
    private fun resetDrawablePath() {
        if (pathProvider != null) {
            pathProvider = null
            invalidatePath()
        }
    }

    private fun updateIsImageRotated() {
        // Without a drawing image the previous rotatedImage value is kept.
        val nextRotation = drawingImageInfo?.rotation ?: return
        val newRotatedImage = nextRotation != rotation
        if (newRotatedImage != rotatedImage) {
            Log.d(
                TAG,
                "[updateIsImageRotated] $rotatedImage -> $newRotatedImage imageRotation=$nextRotation"
            )
            rotatedImage = newRotatedImage
        }
    }

    /**
     * 是否为非默认（矩形）path
     */
    private fun isNotDefaultPath(): Boolean = pathType != 1

    /**
     * The provider writes into the pending path outside the lock, and only the swap into
     * drawablePath happens under dataLock, so drawing never sees a path in the middle of being
     * built.
     */
    private fun updatePath(modifyBounds: Boolean) {
        pendingDrawablePath.reset()
        // 收到第一次更新且硬件绘制渐变描边有效时，不使用 pathProvider
        val path =
            when {
                // After the first image, when drawing is hardware accelerated and a valid gradient
                // stroke line is set, the provider is bypassed and the clip becomes the plain
                // bounds rectangle.
                hasReceivedFirstUpdate && enableHardwareDrawing && blurShader.gradientStrokeLineParams.isValid() -> null
                else -> pathProvider
            }
        path?.getPath(this, pendingDrawablePath, oplusPendingDrawablePath)

        synchronized(dataLock) {
            // Only setBounds passes true; the drawing bounds always start at 0,0 and take the
            // drawable's size.
            if (modifyBounds) {
                drawingBounds.set(0, 0, bounds.width(), bounds.height())
                drawingBoundsF.set(drawingBounds)
            }

            drawablePath.reset()
            // An empty result, whether from no provider or from a provider that produced nothing,
            // falls back to a rectangle and pathType 1; only the second case is logged.
            if (pendingDrawablePath.isEmpty) {
                pathType = 1
                drawablePath.addRect(drawingBoundsF, Path.Direction.CW)
                if (path != null) {
                    Log.e(TAG, "[updatePath] $drawableId got empty path from provider")
                }
            } else {
                // pathType records which provider shaped the clip; drawBlur uses a layer mask for
                // any value other than 1.
                pathType = when (path) {
                    is RoundRectPathProvider -> 2
                    is SmoothRoundRectPathProvider -> 3
                    else -> 4
                }
                drawablePath.set(pendingDrawablePath)
            }
        }

        invalidate()
    }

    /**
     * Off the main thread this only sets contentDirty, which takes effect at the next position
     * callback rather than through invalidateSelf.
     */
    fun invalidate() {
        if (isInMainThread()) {
            invalidateSelf()
        } else {
            contentDirty = true
        }
    }

    fun invalidatePath() {
        updatePath(false)
    }

    /**
     * Example: placeholder alpha 128 with paintAlpha 128 gives 128 * 128 / 255 = 64 in integer
     * math, so the color is drawn at alpha 64.
     */
    private fun updatePlaceHolderColor() {
        if (placeHolderColor == 0 || paintAlpha == 0) {
            drawingPlaceHolderColor = 0
        } else {
            val alpha = Color.alpha(placeHolderColor)
            if (alpha == 0) {
                drawingPlaceHolderColor = 0
            } else {
                drawingPlaceHolderColor = Color.argb(
                    alpha * paintAlpha / 255,
                    Color.red(placeHolderColor),
                    Color.green(placeHolderColor),
                    Color.blue(placeHolderColor)
                )
            }
        }
    }

    /**
     * Images in the same orientation class as the screen get no rotation, so a 180 degree gap also
     * yields ROTATION_0. Otherwise the difference counts quarter turns, and +4 keeps it
     * non-negative: image ROTATION_0 on a ROTATION_270 screen gives (0 - 3 + 4) % 4 = 1.
     */
    fun getDrawingRotation(imageInfo: ImageInfo): Int {
        return if (isLandscape() == imageInfo.isLandscape()) {
            Surface.ROTATION_0
        } else {
            // 计算图片相对当前屏幕方向需要旋转的 90 度次数
            (imageInfo.rotation - rotation + 4) % 4
        }
    }

    /**
     * postRotate turns points clockwise about the origin, which moves the image into negative
     * coordinates; the translation moves it back. At 90 degrees (x,y) becomes (-y,x), so x spans
     * -height..0 and is shifted by height; at 180 both axes flip; at 270 y spans -width..0 and is
     * shifted by width.
     */
    fun Matrix.doRotation(rotation: Int, width: Float, height: Float) {
        this.postRotate(rotation * 90F)
        when (rotation) {
            Surface.ROTATION_90 -> {
                this.postTranslate(height, 0F)
            }
            Surface.ROTATION_180 -> {
                this.postTranslate(width, height)
            }
            Surface.ROTATION_270 -> {
                this.postTranslate(0F, width)
            }
            else -> {
                // 旋转为 0，不处理
            }
        }
    }

    /**
     * Only non-square screens with a 90 or 270 degree gap are stretched. Example: a 1080x2400
     * screen stretches y by 2400/1080 ≈ 2.22 and shifts x by (1080 - 2400)/2 = -660 to center the
     * result; a landscape screen stretches x instead and shifts y.
     */
    fun Matrix.doScalingForRotation(
        rotation: Int,
        screenWidth: Int,
        screenHeight: Int,
        pointF: PointF
    ) {
        // 屏幕非正方形且横向旋转时，拉伸图片铺满屏幕
        if (screenWidth == screenHeight) {
            return
        }

        if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) {
            return
        }

        // x 轴缩放比例
        val scaleX: Float
        // y 轴缩放比例
        val scaleY: Float
        // 适配之后的图片相对屏幕坐标系 x 轴的偏移量
        val xOffset: Float
        // 适配之后的图片相对屏幕坐标系 y 轴的偏移量
        val yOffset: Float
        if (screenWidth > screenHeight) {
            scaleX = screenWidth / screenHeight.toFloat()
            scaleY = 1f
            xOffset = 0f
            yOffset = (screenHeight - screenWidth) / 2f
        } else {
            scaleX = 1f
            scaleY = screenHeight / screenWidth.toFloat()
            xOffset = (screenWidth - screenHeight) / 2f
            yOffset = 0f
        }
        this.postScale(scaleX, scaleY)
        pointF.scale(scaleX, scaleY)

        // 对图片进行位移，达成画面居中的目的。
        this.postTranslate(xOffset, yOffset)
    }

    /**
     * 检查是否横屏
     */
    private fun isLandscape(): Boolean {
        // Uses the current screen rotation; the -1 initial value counts as portrait.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
    }

    /**
     * The placeholder color depends on paintAlpha, so it is recomputed whenever alpha changes.
     */
    override fun setAlpha(alpha: Int) {
        synchronized(dataLock) {
            if (alpha != paintAlpha) {
                paintAlpha = alpha
                updatePlaceHolderColor()
                invalidate()
            }
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Any call throws IllegalArgumentException; color filters are not supported by this
        // drawable.
        throw IllegalArgumentException("not implemented")
    }

    /**
     * Each draw() records whether the canvas is hardware accelerated, and that flag gates the
     * gradient stroke setters and the path bypass in updatePath. Hardware mode replays the render
     * node, refreshes rotation and screen size (which may set positionDirty), and marks the
     * content dirty for the next position callback; software mode only fills the path with the
     * placeholder color.
     */
    override fun draw(canvas: Canvas) {
        synchronized(dataLock) {
            val hardwareAccelerated = canvas.isHardwareAccelerated
            if (enableHardwareDrawing != hardwareAccelerated) {
                enableHardwareDrawing = hardwareAccelerated
                Log.w(
                    TAG, "[draw] " +
                            "drawable=$drawableId" +
                            ", enableHardwareDrawing change to be $enableHardwareDrawing"
                )
            }
            if (enableHardwareDrawing) {
                canvas.drawRenderNode(renderNode)
                // 更新窗口配置信息
                getWinConfig()?.updateWindowConfiguration()
                    ?: Log.e(
                        TAG,
                        "[draw] $drawableId fail to get window configuration"
                    )
                // 硬件绘制时标记内容需要更新
                contentDirty = true
            } else {
                canvas.drawSoftware()
            }
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * The IBlurable entry points forward to the two-argument overloads with no foreground
     * parameters.
     */
    override fun setBlurParams(blurParams: BlurParam) {
        setBlurParams(blurParams, null)
    }

    override fun setBlurParamsSync(blurParams: BlurParam) {
        setBlurParamsSync(blurParams, null)
    }

    /**
     * No-op in the base class; subclasses supply the behavior.
     */
    open fun setBlurParams(blurParams: BlurParam, foregroundParams: ForegroundBlurParam? = null) {}
    open fun setBlurParamsSync(blurParams: BlurParam, foregroundParams: ForegroundBlurParam? = null) {}

    open fun syncBlurParams(needToSendUpdateRequest: Boolean, isSyncBinder: Boolean = false) {}

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        // Computed before super.setBounds because the bounds already hold the new values
        // afterwards; a pure move only repositions the node, and only a size change rebuilds the
        // path.
        val dirty = (bounds.width() != right - left || bounds.height() != bottom - top)
        super.setBounds(left, top, right, bottom)
        //同步 RenderNode 的位置
        renderNode.setPosition(left, top, right, bottom)
        if (dirty) {
            updatePath(true)
        }
    }

    /**
     * Called from updatePositionState with the old and new state whenever the state changes.
     */
    open fun onPositionStateChanged(oldState: PositionState, newState: PositionState) {}

    fun releaseDrawingBitmap() {
        // Recycles the image and marks the shader invalid; the next onUpdateDrawingBitmapContent
        // passes that flag to requireShader.
        drawingImageInfo?.apply {
            release()
            drawingImageInfo = null

            //释放时更新blur shader背景着色器
            blurShader.apply {
                isValid = false
            }
        }
    }

    fun releasePendingBitmap() {
        // Recycles a staged image that was never drawn and empties the slot.
        pendingImageInfo?.apply {
            release()
            pendingImageInfo = null
        }
    }

    /**
     * 执行Position相关更新
     * @return 位置状态是否发生变化
     */
    private fun updatePositionState(): Boolean {
        // A rect touching the screen edge still counts as in screen: with a 1080x2400 screen,
        // right = 0 is inside, while right = -10 is OUT_SCREEN. The lost sentinel or a zero width
        // or height is LOST, whatever the location.
        val right = curPosition.right
        val bottom = curPosition.bottom
        val left = curPosition.left
        val top = curPosition.top
        val inScreen =
            right >= 0 && bottom >= 0 && left <= screenWidth && top <= screenHeight
        val state =
            when {
                curPosition == LOST_POSITION_RECT ||
                        curPosition.width() == 0 || curPosition.height() == 0 -> PositionState.LOST
                !inScreen -> PositionState.OUT_SCREEN
                else -> PositionState.IN_SCREEN
            }
        val oldState = curPositionState
        val changed = state != oldState
        curPositionState = state
        val positionInfo = "$drawableId: $curPosition positionState=$state"
        // The state-change log and the onPositionStateChanged hook are run from the block passed
        // to addDebugTrace.
        addDebugTrace(8L, positionInfo) {
            if (changed) {
                Log.d(TAG, positionInfo)
                onPositionStateChanged(oldState, curPositionState)
            }
        }
        return changed
    }

    /**
     * 通知位置更新
     * 处理位置、裁减状态和内容Dirty的标记位
     */
    private fun updatePosition(position: Rect, frameNumber: Long) {
        // Work happens when the rect changes or when a configuration change set positionDirty; an
        // identical rect with no pending configuration change does nothing here.
        val sameValue = position == curPosition
        val invalidSize = position === LOST_POSITION_RECT || position.width() == 0 || position.height() == 0
        if (!sameValue || positionDirty) {
            positionDirty = false

            // Two different valid positions in one frame are only logged; the later one wins.
            if (frameNumber == lastDirtyPositionFrame && !invalidSize) {
                Log.w(TAG, "[updatePosition] multiple changes in frame $frameNumber, maybe attached to multiple views!")
            }

            if (!sameValue) {
                curPosition.set(position)
            }
            val layoutChanged = updatePositionState()
            // A LOST node gets no matrix rebuild; a state change also forces a content redraw.
            if (curPositionState != PositionState.LOST) {
                lastDirtyPositionFrame = frameNumber
                matrixDirty = true
                if (layoutChanged) {
                    contentDirty = true
                }
            }
        }
        // The observer's isEnable flag follows whether the reported rect is usable, that is, not
        // the lost sentinel and not zero-sized.
        configurationChangeObserver.isEnable = !invalidSize
    }

    /**
     * 更新旋转方向
     * @return 旋转方向是否发生变化
     */
    private fun updateRotation(config: WindowConfiguration): Boolean {
        // ROTATION_UNDEFINED is ignored, so the last known rotation is kept.
        val rotationChanged =
            this.rotation != config.getRotation() && config.getRotation() != WindowConfiguration.ROTATION_UNDEFINED
        if (rotationChanged) {
            this.rotation = config.getRotation()
        }
        return rotationChanged
    }

    private fun WindowConfiguration.updateWindowConfiguration() {
        // Both updates run every time, since each result is stored before they are combined.
        val rotationChanged = updateRotation(this)
        val screenSizeChanged = updateScreenSize(this)
        if (rotationChanged || screenSizeChanged) {
            Log.d(
                TAG, "[updateWindowConfiguration] $drawableId" +
                        " rotation=${getRotation()}" +
                        " change=$rotationChanged" +
                        " screenSize=[$screenWidth, $screenHeight]" +
                        " change=$screenSizeChanged"
            )
            // Makes the next position callback rebuild the matrix even if the rect itself did not
            // move.
            positionDirty = true
        }
    }

    fun isValidBlurRadius(): Boolean {
        return blurParam.blurRadius > 0
    }

    override fun getBlurParams(): BlurParam {
        // Returns blurParam.copy() read under dataLock.
        return synchronized(dataLock) { blurParam.copy() }
    }

    fun setCornerRadius(radius: Float) {
        setCornerRadius(radius, radius)
    }

    /**
     * An invalid radius clears the provider. An existing RoundRectPathProvider is updated in
     * place; any other provider is replaced. The FULL corner stroke then reads maxRadius and
     * weight from the provider held on entry, when that is a BaseRoundRectPathProvider.
     */
    fun setCornerRadius(radiusX: Float, radiusY: Float) {
        if (BaseRoundRectPathProvider.isInvalidRadius(radiusX, radiusY)) {
            resetDrawablePath()
        } else {
            val path = pathProvider
            if (path is RoundRectPathProvider) {
                path.setRadius(this, radiusX, radiusY)
            } else {
                setPathProvider(RoundRectPathProvider(radiusX, radiusY))
            }
            (path as? BaseRoundRectPathProvider)?.let {
                setGradientStrokeCornerParams(GradientStrokeCornerParams(GradientStrokeCornerType.FULL, it.maxRadius, it.weight))
            }
        }
    }

    fun setCornerRadius(radii: FloatArray) {
        // Same flow as the two-radius form, with a per-corner radii array.
        if (BaseRoundRectPathProvider.isInvalidRadii(radii)) {
            resetDrawablePath()
        } else {
            val path = pathProvider
            if (path is RoundRectPathProvider) {
                path.setRadius(this, radii)
            } else {
                setPathProvider(RoundRectPathProvider(radii))
            }
            (path as? BaseRoundRectPathProvider)?.let {
                setGradientStrokeCornerParams(GradientStrokeCornerParams(GradientStrokeCornerType.FULL, it.maxRadius, it.weight))
            }
        }
    }

    fun setSmoothCorner(radius: Float, weight: Float) {
        setSmoothCorner(radius, radius, weight)
    }

    /**
     * Same flow as setCornerRadius, using SmoothRoundRectPathProvider and CONIC corner strokes;
     * the weight passed in is used rather than the provider's.
     */
    fun setSmoothCorner(radiusX: Float, radiusY: Float, weight: Float) {
        if (BaseRoundRectPathProvider.isInvalidRadius(radiusX, radiusY)) {
            resetDrawablePath()
        } else {
            val path: BlurDrawablePathProvider? = pathProvider
            if (path is SmoothRoundRectPathProvider) {
                path.setRadius(this, radiusX, radiusY, weight)
            } else {
                setPathProvider(SmoothRoundRectPathProvider(radiusX, radiusY, weight))
            }
            (path as? BaseRoundRectPathProvider)?.let {
                setGradientStrokeCornerParams(GradientStrokeCornerParams(GradientStrokeCornerType.CONIC, it.maxRadius, weight))
            }
        }
    }

    fun setSmoothCorner(radii: FloatArray, weight: Float) {
        if (BaseRoundRectPathProvider.isInvalidRadii(radii)) {
            resetDrawablePath()
        } else {
            val path = pathProvider
            if (path is SmoothRoundRectPathProvider) {
                path.setRadius(this, radii, weight)
            } else {
                setPathProvider(SmoothRoundRectPathProvider(radii, weight))
            }
            (path as? BaseRoundRectPathProvider)?.let {
                setGradientStrokeCornerParams(GradientStrokeCornerParams(GradientStrokeCornerType.CONIC, it.maxRadius, weight))
            }
        }
    }

    /**
     * Installing the same instance again is a no-op; null falls back to the rectangle.
     */
    fun setPathProvider(path: BlurDrawablePathProvider?) {
        if (path == null) {
            resetDrawablePath()
        } else if (path !== pathProvider) {
            pathProvider = path
            invalidatePath()
        }
    }

    /**
     * Lets the provider path be used again until the next image arrives; see the bypass rule in
     * updatePath.
     */
    fun resetBlurUpdateFlagForPath() {
        synchronized(dataLock) {
            if (hasReceivedFirstUpdate) {
                hasReceivedFirstUpdate = false
                invalidatePath()
                Log.d(TAG, "[resetBlurUpdateFlagForPath] hasReceivedFirstUpdate = false")
            }
        }
    }

    /**
     * Enabling pushes the current blend parameters into the shader; either way the matrix is
     * marked dirty so the shader receives it at the next rebuild, and subclasses are asked to
     * resync.
     */
    fun setEnableBlurShader(enableBlurShader: Boolean) {
        synchronized(dataLock) {
            if (enableBlurShader != enableShader) {
                enableShader = enableBlurShader
                if (enableShader) {
                    blurShader.setBgAndFgBlendParams(blurParam, foregroundBlurParams)
                }
                matrixDirty = true
                syncBlurParams(true)
                invalidate()
            }
        }
    }

    fun setGradientStrokeLineParams(params: GradientStrokeLineParams?) {
        synchronized(dataLock) {
            // Only logs a warning; the parameters are still applied.
            if (!enableHardwareDrawing) {
                Log.w(
                    TAG,
                    "[setGradientStrokeParams] failed to set gradient stroke cause by software drawing."
                )
            }
            // Follow-up work runs only when the shader reports true; the path is rebuilt because
            // the provider bypass in updatePath depends on the stroke line's validity.
            if (blurShader.setGradientStrokeParams(params)) {
                Log.d(TAG, "[setGradientStrokeLineParams] $params")
                matrixDirty = true
                invalidatePath()
                invalidate()
            }
        }
    }

    fun setGradientStrokeCornerParams(params: GradientStrokeCornerParams) {
        synchronized(dataLock) {
            if (!enableHardwareDrawing) {
                Log.w(
                    TAG,
                    "[setGradientStrokeCornerParams] failed to set gradient stroke cause by software drawing."
                )
            }
            // Same flow as setGradientStrokeLineParams, for the corner stroke.
            if (blurShader.setGradientStrokeCorner(params)) {
                Log.d(TAG, "[setGradientStrokeLineParams] $params")
                matrixDirty = true
                invalidatePath()
                invalidate()
            }
        }
    }

    fun setShaderBlendParams(shaderBlendParams: ArrayList<ShaderBlendParam>?) {
        synchronized(dataLock) {
            // Blend parameters are applied only while the shader is enabled; otherwise the call
            // only logs a warning.
            if (enableShader) {
                blurShader.setMultiBlendParams(shaderBlendParams)
                invalidate()
            } else {
                Log.w(
                    TAG, "[setShaderBlendParams] " +
                            "failed to set shader blend params when enableBlurShader is false. "
                )
            }
        }
    }
}
