/*
 * Draws an adaptive icon by rendering its background and foreground layers into one offscreen
 * layer, then painting that layer into the drawable bounds through an optional mask path.
 * onBoundsChange drives setup: updateBounds sizes each layer, updateDrawableBounds applies those
 * rects, and updateParams calls prepareDraw, which allocates the layer bitmap and has
 * updateDrawingParams build the shared shader matrix, contentDrawingRect and contentMaskPath. draw
 * first calls ensureDrawingParams, which prepares lazily and clears the bitmap. It then draws the
 * layers either into a RenderNode clipped by an outline or mask path, or into the bitmap for a
 * software path or plain bitmap draw. Child invalidations arriving during a bounds change are held
 * back and replayed as a single invalidateSelf afterwards.
 */
package com.oplus.uxicon.ui.morphicon

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RenderNode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Size
import android.util.SizeF

import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconDrawable
import com.oplus.uxicon.ui.util.UxLogger

import java.util.HashMap

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Adaptive icon drawable with shape mask support.
 *
 * This drawable extends the basic adaptive icon functionality by adding
 * support for custom clipping shapes defined by a path.
 */
class UxMorphAdaptiveIconDrawable : UxCustomAdaptiveIconDrawable {


    /**
     * Constructor with layer drawables.
     *
     * @param backgroundDrawable Background layer drawable
     * @param foregroundDrawable Foreground layer drawable
     * @param monoChromeDrawable Monochrome icon drawable
     * @param config Icon configuration
     */
    constructor(
        backgroundDrawable: Drawable?,
        foregroundDrawable: Drawable?,
        monoChromeDrawable: Drawable?,
        config: UxMorphAdaptiveIconConfig?) : super(
        backgroundDrawable,
        foregroundDrawable,
        monoChromeDrawable,
        config
    ) {
        // Both constructors assign the read-only config; prepareDraw, updateBounds,
        // updateDrawingParams and draw read the mask path provider, icon format and clip outline
        // provider from it, and every read tolerates a null config.
        this.config = config
    }

    /**
     * Constructor with background and foreground drawables.
     *
     * @param backgroundDrawable Background layer drawable
     * @param foregroundDrawable Foreground layer drawable
     * @param config Icon configuration
     */
    constructor(
        backgroundDrawable: Drawable?,
        foregroundDrawable: Drawable?,
        config: UxMorphAdaptiveIconConfig?
    ) : super(backgroundDrawable, foregroundDrawable, config) {
        this.config = config
    }

    /**
     * Bitmap cache key.
     */
    private var layerBitmapCacheKey: BitmapCache.BitmapCacheKey? = null

    /**
     * Compute drawing rect for background layer with center-inside scaling.
     * Uses FitCenter scaling strategy (whole bitmap must be visible).
     *
     * @param contentCanvasBounds Content area on canvas
     * @param outDrawingRect Output drawing rect
     * @param iconFormat Icon format configuration
     * @param layerSize Background layer size
     */
    private fun computeBackgroundLayerScaleCenterInside(
        contentCanvasBounds: Rect,
        outDrawingRect: Rect,
        iconFormat: IconFormat,
        layerSize: Size
    ) {
        // An exact size match returns a rect at the origin rather than at
        // contentCanvasBounds.left/top; updateBounds always passes content bounds starting at
        // (0,0), so both give the same result there.
        if (contentCanvasBounds.width() == layerSize.width && contentCanvasBounds.height() == layerSize.height) {
            outDrawingRect.set(0, 0, layerSize.width, layerSize.height)
            return
        }
        val scaleX = contentCanvasBounds.width().toFloat() / layerSize.width
        val scaleY = contentCanvasBounds.height().toFloat() / layerSize.height
        // Taking the smaller ratio keeps the whole layer visible. Example: bounds 200x100 and
        // layer 100x100 give scaleX 2 and scaleY 1, so scale 1, a 100x100 target, offsetX
        // (200-100)/2 = 50, and the rect (50,0,150,100).
        val scale = min(scaleX, scaleY)
        // toInt truncates, so the target can be a pixel short of the bounds, and integer halving
        // rounds the leftover margin down.
        val targetWidth = (layerSize.width * scale).toInt()
        val targetHeight = (layerSize.height * scale).toInt()
        val offsetX = contentCanvasBounds.left + (contentCanvasBounds.width() - targetWidth) / 2
        val offsetY = contentCanvasBounds.top + (contentCanvasBounds.height() - targetHeight) / 2
        outDrawingRect.set(offsetX, offsetY, offsetX + targetWidth, offsetY + targetHeight)
    }

    /**
     * Compute drawing rect for foreground layer with center-inside scaling.
     *
     * @param bounds Content area on canvas
     * @param outTarget Output drawing rect
     * @param iconFormat Icon format configuration
     * @param bitmapSize Foreground bitmap size
     */
    private fun computeForegroundLayerScaleCenterInside(
        bounds: Rect,
        outTarget: Rect,
        iconFormat: IconFormat,
        bitmapSize: Size
    ) {
        // A present monochrome drawable changes both where the span mode comes from and which
        // scale rule applies below.
        val iconMono = monochrome
        val isValidIconMono = (iconMono != null)
        // True when the bitmap is larger than the bounds in either dimension.
        val isNeedScaleSmall =
            !(bitmapSize.width <= bounds.width() && bitmapSize.height <= bounds.height())
        val boundWidth = bounds.width()
        val boundHeight = bounds.height()
        // Without a monochrome drawable, the span mode comes from the icon format; with one, it is
        // matched from the shape of the bounds.
        val spanMode = if (!isValidIconMono) {
            IconFormat.getSpanMode(iconFormat)
        } else {
            IconFormat.findMatchedSpanMode(bounds)
        }
        // Span modes 0, 1 and 2 cap height, width or both at 75% of the bounds; any other mode
        // allows the full bounds. Example: 200x200 bounds in mode 2 allow at most 150x150.
        val scalePercent =
            FOREGROUND_SCALE_CENTER_PERCENTS_MAP.getOrDefault(spanMode, FOREGROUND_SCALE_CENTER_PERCENTS_NONE)
        val centerInsideMaxWidth = boundWidth * scalePercent.x
        val centerInsideMaxHeight = boundHeight * scalePercent.y
        val isNeedDownScale =
            bitmapSize.width > centerInsideMaxWidth || bitmapSize.height > centerInsideMaxHeight
        // Centering is forced when the bitmap overflows the bounds, or when the format asks for
        // center-inside and the bitmap exceeds the capped box.
        val isNeedCenterBt = isNeedScaleSmall || (iconFormat.foregroundCenterInside && isNeedDownScale)
        // Fits the bitmap into the capped box and can also scale up. Example: a 100x100 bitmap in
        // a 150x150 box gives 1.5.
        val getMaxAllowScale: () -> Float = {
            min(
                centerInsideMaxWidth / bitmapSize.width,
                centerInsideMaxHeight / bitmapSize.height
            )
        }
        val scale: Float = when {
            isValidIconMono -> {
                // Treats the picture as square when its aspect ratio is within 10% of 1.
                val isPicRatioEqual = (abs((bitmapSize.width * 1f / bitmapSize.height) - 1f) < 0.1f)
                // Equal spans or a non-square picture use cover scaling, filling the bounds and
                // overflowing in one axis. Otherwise, a square picture in wide spans is fitted to
                // the height: bounds 400x200 and a 100x100 bitmap give scale 2, a 200x200 rect
                // centred with 100 px each side.
                if (iconFormat.spanX == iconFormat.spanY || !isPicRatioEqual) {
                    max(boundWidth * 1f / bitmapSize.width, boundHeight * 1f / bitmapSize.height)
                } else if (iconFormat.spanX < iconFormat.spanY) {
                    boundWidth * 1f / bitmapSize.width
                } else if (iconFormat.spanX > iconFormat.spanY) {
                    boundHeight * 1f / bitmapSize.height
                } else {
                    max(boundWidth * 1f / bitmapSize.width, boundHeight * 1f / bitmapSize.height)
                }
            }

            // The when branches are checked in order, so the monochrome rule wins over centering,
            // and centering over the third-theme case.
            isNeedCenterBt -> getMaxAllowScale()
            // Third-theme icons always use the capped-box scale, even when the bitmap is small
            // enough to be enlarged.
            iconFormat.runtime.isThirdThemeIcon() -> getMaxAllowScale()
            else -> 1f
        }
        // Unlike the background path, sizes are rounded here rather than truncated.
        val scaleWidth: Int = (bitmapSize.width * scale).roundToInt()
        val scaleHeight: Int = (bitmapSize.height * scale).roundToInt()
        // When cover scaling makes the target larger than the bounds, the halved difference is
        // negative and the rect extends past the bounds on both sides.
        val offsetX = bounds.left + (bounds.width() - scaleWidth) / 2
        val offsetY = bounds.top + (bounds.height() - scaleHeight) / 2
        outTarget.set(offsetX, offsetY, offsetX + scaleWidth, offsetY + scaleHeight)
    }

    /**
     * Compute drawing rect for background/foreground layer based on scale type.
     */
    private fun computeLayerDrawingRect(
        layerDrawableSize: Size,
        contentCanvasBounds: Rect,
        iconFormat: IconFormat?,
        isForeground: Boolean
    ): Rect {
        // For a non-positive layer size, empty content bounds or a missing format, the caller's
        // own contentCanvasBounds object is returned unchanged; updateBounds copies it with set.
        val invalidParams = (layerDrawableSize.width <= 0
                || layerDrawableSize.height <= 0
                || contentCanvasBounds.isEmpty)
        if (invalidParams) return contentCanvasBounds
        if (iconFormat == null) {
            return contentCanvasBounds
        }
        // Foreground and background use different fitting rules; both write into this fresh rect.
        val newBound = Rect()
        if (isForeground) {
            computeForegroundLayerScaleCenterInside(contentCanvasBounds, newBound, iconFormat, layerDrawableSize)
            return newBound
        }
        computeBackgroundLayerScaleCenterInside(contentCanvasBounds, newBound, iconFormat, layerDrawableSize)
        return newBound
    }

    /**
     * Ensure drawing resources and layer bitmap are ready for drawing.
     *
     * @return true if resources are valid and ready to use, false otherwise
     */
    private fun ensureDrawingParams(): Boolean {
        // Checks run from cheapest to costliest; any failure makes draw return without drawing
        // anything.
        if (background == null) {
            UxLogger.debug(LOG_TAG, "background is NULL!")
            return false
        }
        if (bounds == null || bounds.isEmpty) {
            UxLogger.debug(LOG_TAG, "Bounds is Empty!")
            return false
        }
        // Covers a draw that comes before any bounds change has prepared the layer bitmap.
        if (mOplusLayersBitmap == null) prepareDraw(bounds)
        if (mOplusLayersBitmap == null || mOplusLayersBitmap.isRecycled
        ) {
            UxLogger
                .debug(LOG_TAG, "LayerBitmap error! recycled:" + mOplusLayersBitmap?.isRecycled)
            return false
        }
        if (mOplusLayersBitmap.width == 0 || mOplusLayersBitmap.height == 0) {
            UxLogger
                .debug(
                    LOG_TAG,
                    "LayerBitmap error! empty w:" + mOplusLayersBitmap.width + ", h:" + mOplusLayersBitmap.height
                )
            return false
        }
        // The bitmap is wiped to transparent on every draw, so translucent layer pixels from the
        // previous frame cannot show through.
        mOplusLayersBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                // clear canvas
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            }
        }
        return true
    }

    private fun prepareDraw(bounds: Rect) {
        // The bitmap takes the size of the background rect computed by updateBounds, not the
        // drawable bounds, so layers are rendered in layer space and scaled later by the shader
        // matrix.
        var width: Int = mBackgroundSizeBounds.width()
        var height: Int = mBackgroundSizeBounds.height()
        // Empty layer space falls back to the bounds size, and any non-positive axis becomes 1.
        // Example: an empty background rect and bounds 0x48 give a 1x48 bitmap.
        if (width <= 0 || height <= 0) {
            // Log detailed information for debugging
            UxLogger.debug(
                LOG_TAG,
                StringBuilder("prepareDraw. Invalid bitmap size!")
                    .append(" width:").append(width)
                    .append(", height:").append(height)
                    .append(", contentCanvasBounds:").append(mBackgroundSizeBounds)
                    .append(", bounds:").append(bounds)
                    .toString()
            )

            // Provide smarter fallback
            width = if (bounds.width() > 0) bounds.width() else 1
            height = if (bounds.height() > 0) bounds.height() else 1

            UxLogger
                .debug(
                    LOG_TAG,
                    "prepareDraw. Using fallback size! width:$width, height:$height"
                )
        }
        // The bitmap is reallocated only when its size changes; drawing params are rebuilt on
        // every call so a bounds change updates the shader matrix and mask.
        if (mOplusLayersBitmap == null
            || mOplusLayersBitmap.isRecycled
            || mOplusLayersBitmap.width != width
            || mOplusLayersBitmap.height != height
        ) {
            // Records the width, height and ARGB_8888 config of the bitmap about to be created for
            // this size.
            layerBitmapCacheKey =
                BitmapCache.BitmapCacheKey(width, height, Bitmap.Config.ARGB_8888)
            // create the layer bitmap described by the cache key
            val fallbackCreateBitmap: (BitmapCache.BitmapCacheKey) -> Bitmap = { cacheKey ->
                Bitmap.createBitmap(cacheKey.width, cacheKey.height, cacheKey.config)
            }
            mOplusLayersBitmap = fallbackCreateBitmap(layerBitmapCacheKey!!)
        }
        // contentDrawingRect starts as the full bitmap in bitmap space; updateDrawingParams then
        // maps it in place to drawable coordinates. The mask provider receives the bounds size,
        // and clipBounds is true.
        contentDrawingRect.set(
            0, 0,
            mOplusLayersBitmap.width,
            mOplusLayersBitmap.height
        )
        // update bitmap drawing params
        this@UxMorphAdaptiveIconDrawable.updateDrawingParams(
            mOplusLayersBitmap, bounds,
            contentDrawingRect, config?.maskPathProvider?.apply(SizeF(bounds.width().toFloat(), bounds.height().toFloat())),
            config?.iconFormat, true
        )
        // Anti-aliasing on the shared paint smooths the edges when the mask path is filled in
        // software.
        UxLogger.info(
            LOG_TAG,
            "prepareDraw. drawingRect:$contentDrawingRect, bounds:$bounds, contentCanvasBounds:$mBackgroundSizeBounds"
        )
        // use smooth drawing
        mOplusPaint.setAntiAlias(true)
    }

    /**
     * The flag is cleared before the pending check, and one invalidateSelf stands in for all
     * requests made while suspended.
     */
    private fun resumeChildInvalidation() {
        mSuspendChildInvalidation = false
        if (mChildRequestedInvalidation) {
            mChildRequestedInvalidation = false
            invalidateSelf()
        }
    }

    private fun suspendChildInvalidation() {
        mSuspendChildInvalidation = true
    }

    /**
     * Set by invalidateDrawable only while mSuspendChildInvalidation is true.
     */
    private var mChildRequestedInvalidation = false
    private var mSuspendChildInvalidation = false
    /**
     * After prepareDraw, this holds the layer bitmap's area mapped into drawable coordinates; the
     * plain bitmap draw and the scaleType 0 outline crop both use it.
     */
    private val contentDrawingRect: Rect = Rect()
    /**
     * Null means no mask, which makes draw use a plain bitmap draw instead of a clipped or
     * path-filled one.
     */
    private var contentMaskPath: Path? = null
    /**
     * Read-only; assigned once in each constructor.
     */
    val config: UxMorphAdaptiveIconConfig?

    /**
     * Canvas bitmap matrix.
     */
    private val bitmapShaderMatrix: Matrix = Matrix()

    /**
     * Update bitmap drawing params.
     *
     * @param bitmap The content bitmap
     * @param targetBounds Drawable bounds
     * @param drawingRect Bitmap bounds in drawable
     * @param customMask Clip path with base size
     * @param iconFormat Icon format
     * @param clipBounds If need clip bounds for path
     */
    private fun updateDrawingParams(
        bitmap: Bitmap,
        targetBounds: Rect,
        drawingRect: Rect,
        customMask: Path?,
        iconFormat: IconFormat?,
        clipBounds: Boolean
    ) {
        // update bitmap shader
        val bitmapShader = BitmapShader(
            bitmap,
            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
        )
        // The paint's shader is replaced on every call; the software mask path fills
        // contentMaskPath with this shader.
        mOplusPaint.setShader(bitmapShader)
        // Reset clears the previous translation, because postTranslate below adds to whatever the
        // matrix already holds.
        bitmapShaderMatrix.reset()
        // 计算缩放比例
        val scaleRatio = if (bitmap.width > 0 && bitmap.height > 0) {
            // With scaleType 0 and a mask, the larger ratio crops; otherwise the smaller ratio
            // fits. Example: a 100x50 bitmap in 200x200 bounds crops at 4 (400x200, x offset -100)
            // or fits at 2 (200x100, y offset 50).
            if (iconFormat != null && iconFormat.scaleType == 0 && customMask != null) {
                // 当 scaleType=0 且有 mask 时，使用 centerCrop（取最大值，允许裁剪）
                max(
                    (targetBounds.width() * 1f) / bitmap.width,
                    (targetBounds.height() * 1f) / bitmap.height
                )
            } else {
                // 默认使用 fitCenter（取最小值，确保完整显示）
                min(
                    (targetBounds.width() * 1f) / bitmap.width,
                    (targetBounds.height() * 1f) / bitmap.height
                )
            }
        } else {
            // Scale 1 applies only to an empty bitmap, which prepareDraw's minimum size of 1
            // already rules out.
            1.0f
        }
        bitmapShaderMatrix.setScale(scaleRatio, scaleRatio)
        // Centres the scaled bitmap in the target bounds; with crop scaling the offset is negative
        // on the overflowing axis.
        bitmapShaderMatrix.postTranslate(
            (targetBounds.left + (targetBounds.width() - bitmap.width * scaleRatio) / 2.0f),
            (targetBounds.top + (targetBounds.height() - bitmap.height * scaleRatio) / 2.0f)
        )
        bitmapShader.setLocalMatrix(bitmapShaderMatrix)
        // update bitmap drawing bounds
        val rectF = RectF(drawingRect)
        // Maps the bitmap-space rect through the same matrix, then truncates. Continuing the crop
        // example, (0,0,100,50) becomes (-100,0,300,200).
        bitmapShaderMatrix.mapRect(rectF)
        drawingRect.set(
            rectF.left.toInt(),
            rectF.top.toInt(),
            rectF.right.toInt(),
            rectF.bottom.toInt()
        )
        // update custom mask bounds
        if (customMask != null) {
            // Scaling the mask from its base size to the bitmap size and then through the shader
            // matrix puts it on the same pixels the shader paints.
            val baseSize = MorphIconUtils.getPathBaseSize(customMask)
            val maskMatrix = Matrix()
            // Without a usable base size, maskMatrix stays identity and the mask is used in its
            // own coordinates.
            if (((baseSize != null) && baseSize.width > 0 && baseSize.height > 0)) {
                maskMatrix.setScale(
                    (bitmap.width * 1f) / baseSize.width,
                    (bitmap.height * 1f) / baseSize.height
                )
                maskMatrix.postConcat(bitmapShaderMatrix)
                // If the mapped path is larger than the bounds, it is rescaled about its centre.
                // Both factors are applied together, so an axis already smaller than the bounds
                // grows. Example: a 400x200 path in 200x200 bounds gets (0.5, 1), ending at
                // 200x200.
                if (clipBounds) {
                    // clip to view bounds if needed
                    val tmpPath = Path(customMask)
                    tmpPath.transform(maskMatrix)
                    val pathRectF = RectF()
                    tmpPath.computeBounds(pathRectF, true)
                    val scaleX = targetBounds.width() / pathRectF.width()
                    val scaleY = targetBounds.height() / pathRectF.height()
                    if (scaleX < 1 || scaleY < 1) {
                        // need to scale down
                        maskMatrix.postScale(
                            scaleX, scaleY, pathRectF.centerX(),
                            pathRectF.centerY()
                        )
                    }
                }
            }
            // transform with a destination writes the result into contentMaskPath and leaves the
            // provider's path unchanged.
            contentMaskPath = Path(customMask)
            customMask.transform(maskMatrix, contentMaskPath)
        } else {
            contentMaskPath = null
        }
        // Publishes the final mask and a copy of the drawing rect to the icon format's runtime.
        config?.iconFormat?.runtime?.let { runtime ->
            runtime.setMaskPath(contentMaskPath)
            runtime.setDrawingRect(Rect(drawingRect))
        }
    }

    /**
     * Draw adaptive icon.
     *
     * {@inheritDoc}
     */
    public override fun draw(canvas: Canvas) {
        // Also clears the layer bitmap on success, so the layers below start from transparent.
        if(!ensureDrawingParams()) return
        val layersBitmap = mOplusLayersBitmap
        // If hand drawing is turned on, only ViewRootImpl has access to the global display list
        // If it is a software draw, only a software canvas will be provided
        // When there is a mask, it is necessary to use the hardware canvas after the mask is valid, if there is no mask,
        // then use bitmap + drawPath of software drawing
        val needUseLayers: Boolean = canvas.isHardwareAccelerated && contentMaskPath != null
        // A RenderNode is used only for a hardware canvas with a mask. Otherwise the layers are
        // drawn into the layer bitmap through a software canvas.
        var theRenderNode: RenderNode? = null
        val drawingCanvas: Canvas
        if (needUseLayers) {
            // A new node is made and recorded on every draw, sized like the layer bitmap so it
            // uses the same coordinates.
            theRenderNode = RenderNode(UxMorphAdaptiveIconDrawable::class.java.name)
            theRenderNode.setPosition(0, 0, layersBitmap.width, layersBitmap.height)
            drawingCanvas = theRenderNode
                .beginRecording(layersBitmap.width, layersBitmap.height)
        } else {
            drawingCanvas = Canvas()
            drawingCanvas.setBitmap(layersBitmap)
        }
        // draw background layer
        drawingCanvas.save()
        // Layers draw in layer space because updateDrawableBounds set their bounds from the
        // computed layer rects; save and restore keep each layer's canvas changes to itself.
        if (background != null) background.draw(drawingCanvas)
        drawingCanvas.restore()
        drawingCanvas.save()
        if (foreground != null) foreground.draw(drawingCanvas)
        drawingCanvas.restore()
        // complex all layers
        theRenderNode?.endRecording()
        // The outer save balances the final restore, whichever of the three branches below runs.
        canvas.save()
        // Three cases: a hardware node clipped by an outline or by the mask path, a software fill
        // of the mask path with the bitmap shader, or a plain bitmap draw.
        if (contentMaskPath != null) {
            if (canvas.isHardwareAccelerated && theRenderNode != null) {
                // set clip outline
                val maskOutlineProvider: IMorphIconClipOutlineProvider? =
                    config?.iconFormat?.clipOutlineProvider
                // An outline from the icon format's provider clips the node; without one, the mask
                // path clips the canvas.
                if (maskOutlineProvider != null) {
                    // try set outline to render node
                    val renderedRect = Rect(
                        0, 0,
                        layersBitmap.width,
                        layersBitmap.height
                    )
                    // 当 scaleType=0 时，按绘制区域重新计算裁剪区域
                    config?.iconFormat?.let { iconFormat ->
                        if (iconFormat.scaleType == 0) {
                            // With crop scaling, the part of contentDrawingRect outside the bounds
                            // is converted to bitmap pixels and trimmed from the outline. Example:
                            // a bitmap 100 wide, content -100..300 and bounds 0..200 give
                            // renderScale 0.25, left 25 and right 75.
                            if (contentDrawingRect.width() > bounds.width()) {
                                val renderScale = layersBitmap.width * 1f / contentDrawingRect.width()
                                val renderLeft =
                                    renderedRect.left + (bounds.left - contentDrawingRect.left) * renderScale
                                val renderRight =
                                    renderedRect.right - renderScale * (contentDrawingRect.right - bounds.right)
                                renderedRect.left = renderLeft.toInt()
                                renderedRect.right = renderRight.toInt()
                            }
                            // The vertical case uses the same arithmetic; renderLeft and
                            // renderRight hold the new top and bottom here.
                            if (contentDrawingRect.height() > bounds.height()) {
                                val renderScale = layersBitmap.height * 1f / contentDrawingRect.height()
                                val renderLeft =
                                    renderedRect.top + (bounds.top - contentDrawingRect.top) * renderScale
                                val renderRight =
                                    renderedRect.bottom - renderScale * (contentDrawingRect.bottom - bounds.bottom)
                                renderedRect.top = renderLeft.toInt()
                                renderedRect.bottom = renderRight.toInt()
                            }
                        }
                    }
                    val outline = Outline()
                    // The outline is computed in node coordinates, before the shader matrix maps
                    // the node into the drawable.
                    config!!.iconFormat!!.clipOutlineProvider!!.getIconOutline(renderedRect, outline)
                    // Clipping to the outline makes the node's content take the provider's shape.
                    theRenderNode!!.setClipToOutline(true)
                    theRenderNode.setOutline(outline)
                    // Push a matrix and use drawRenderNode to draw render result
                    canvas.save()
                    // concat combines the shader matrix with the existing canvas matrix, so the
                    // node keeps the host view's transform.
                    canvas.concat(bitmapShaderMatrix)
                    canvas.drawRenderNode(theRenderNode)
                    canvas.restore()
                } else {
                    // The clip is applied in drawable coordinates first; setMatrix then replaces
                    // the canvas matrix with the shader matrix, unlike concat in the outline
                    // branch.
                    canvas.save()
                    canvas.clipPath(contentMaskPath!!)
                    // Use drawRenderNode to draw render result
                    canvas.setMatrix(bitmapShaderMatrix)
                    canvas.drawRenderNode(theRenderNode)
                    canvas.restore()
                }
            } else {
                // Filling the mask path samples the layer bitmap through the shader matrix; CLAMP
                // repeats edge pixels where the path reaches past the bitmap.
                canvas.drawPath(contentMaskPath!!, mOplusPaint)
            }
        } else {
            // Without a mask, the whole layer bitmap is stretched into contentDrawingRect.
            canvas.drawBitmap(layersBitmap, null, contentDrawingRect, mOplusPaint)
        }
        canvas.restore()
    }

    override fun getIntrinsicHeight(): Int {
        // A fixed mSize wins; -1 means unset and falls back to the background layer rect.
        return if (mSize != -1) mSize else mBackgroundSizeBounds.height()
    }

    override fun getIntrinsicWidth(): Int {
        return if (mSize != -1) mSize else mBackgroundSizeBounds.width()
    }

    /**
     * While suspended, only a flag is set; resumeChildInvalidation turns it into one
     * invalidateSelf.
     */
    override fun invalidateDrawable(who: Drawable) {
        if (mSuspendChildInvalidation) {
            mChildRequestedInvalidation = true
        } else {
            invalidateSelf()
        }
    }

    /**
     * Invalidations are suspended for the whole sequence, and the finally block resumes them even
     * if a step throws.
     */
    override fun onBoundsChange(bounds: Rect) {
        try {
            suspendChildInvalidation()
            // Kotlin's indexed-set syntax here calls mSizeBounds.set(left, top, right, bottom).
            mSizeBounds[bounds.left, bounds.top, bounds.right] = bounds.bottom
            // updateBounds returns 0 on every path, so updateMaskBounds always receives a zero
            // offset.
            val sizeOffset = updateBounds(bounds)
            updateDrawableBounds()
            updateMaskBounds(bounds, sizeOffset)
            // Runs prepareDraw last, after the layer rects it depends on have been computed.
            updateParams(bounds)
        } finally {
            resumeChildInvalidation()
        }
    }

    /**
     * Negative or null bounds leave both layer rects untouched.
     */
    override fun updateBounds(b: Rect?): Int {
        if (b != null) {
            if ((b.width() < 0 || b.height() < 0)) {
                // 校验失败时，直接返回
                return 0
            }
        } else {
            return 0
        }

        // 从 drawable 中提取实际尺寸（优先从 bitmap 提取）
        val getLayerDrawableSize: (Drawable?) -> Size? = { drawable ->
            if (drawable == null) null
            else when {
                // 优先从 bitmap 提取尺寸
                drawable is BitmapDrawable && drawable.bitmap != null ->
                    Size(drawable.bitmap.width, drawable.bitmap.height)
                // drawable bounds 已设置且有效
                drawable.bounds != null && !drawable.bounds.isEmpty ->
                    Size(drawable.bounds.width(), drawable.bounds.height())
                // 使用 drawable 自身尺寸
                drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0 ->
                    Size(drawable.intrinsicWidth, drawable.intrinsicHeight)
                // fallback到传入的 bounds
                else -> Size(b.width(), b.height())
            }
        }
        // A layer's size comes from its bitmap, then its bounds, then its intrinsic size, then the
        // passed bounds. After the first pass, a non-bitmap layer reports the rect set here last
        // time.
        val fgSize = getLayerDrawableSize(foreground)
        val bgSize = getLayerDrawableSize(background)
        // Layer space starts at the origin and takes the background size, or the bounds size when
        // there is no background.
        val contentCanvasBounds = bgSize?.run { Rect(0, 0, this.width, this.height) } ?: b.run {
            Rect(0, 0, this.width(), this.height())
        }

        // calculate background bounds
        if (bgSize != null && config?.iconFormat != null) {
            // Background layers use the center-inside fit; a null format leaves the content bounds
            // unchanged.
            val bgBounds = computeLayerDrawingRect(bgSize, contentCanvasBounds, config?.iconFormat, false)
            mBackgroundSizeBounds.set(bgBounds)
        } else {
            mBackgroundSizeBounds.set(contentCanvasBounds)
        }

        // calculate foreground bounds
        if (fgSize != null && config?.iconFormat != null) {
            // Foreground layers use the span-based fit and can end up larger than the content
            // bounds.
            val fgBounds = computeLayerDrawingRect(fgSize, contentCanvasBounds, config?.iconFormat, true)
            mForegroundSizeBounds.set(fgBounds)
        } else {
            mForegroundSizeBounds.set(contentCanvasBounds)
        }
        return 0
    }

    /**
     * Both rects are in layer space, so the layers draw into the layer bitmap or node at these
     * positions.
     */
    override fun updateDrawableBounds() {
        background?.setBounds(mBackgroundSizeBounds)
        foreground?.setBounds(mForegroundSizeBounds)
        UxLogger.info(
            "MorphIcon_Drawable",
            "updateDrawableBounds. fgBounds:$mForegroundSizeBounds, bgBounds:$mBackgroundSizeBounds"
        )
    }

    override fun updateMaskBounds(
        b: Rect?,
        sizeOffset: Int,
    ) {

    }

    /**
     * A null bounds does nothing; otherwise the bitmap, shader matrix and mask are rebuilt for the
     * new bounds.
     */
    override fun updateParams(bounds: Rect?) {
        bounds?.run {
            // recalculate bitmap drawing params
            prepareDraw(bounds)
        }
    }

    companion object {

        private const val DEFAULT_VIEW_PORT_SCALE = 2f / 3

        /**
         * The 75% cap on a foreground axis; the span-mode map applies it to height, width or both.
         */
        private const val FOREGROUND_SCALE_CENTER_PERCENTS_MAX = 0.75f

        /**
         * Keyed by span mode; x caps the width and y the height, as fractions of the content
         * bounds.
         */
        private val FOREGROUND_SCALE_CENTER_PERCENTS_MAP: HashMap<Int, PointF> = hashMapOf(
            0 to PointF(1f, FOREGROUND_SCALE_CENTER_PERCENTS_MAX),
            1 to PointF(
                FOREGROUND_SCALE_CENTER_PERCENTS_MAX,
                1f
            ),
            2 to PointF(
                FOREGROUND_SCALE_CENTER_PERCENTS_MAX,
                FOREGROUND_SCALE_CENTER_PERCENTS_MAX
            )
        )

        /**
         * Used for any span mode without an entry, allowing the full bounds on both axes.
         */
        private val FOREGROUND_SCALE_CENTER_PERCENTS_NONE = PointF(1f, 1f)

        /**
         * Extra inset percentage.
         */
        private const val EXTRA_INSET_PERCENTAGE = 0.25f

        /**
         * Generic log tag.
         */
        const val LOG_TAG: String = "MorphIcon_Drawable"

        /**
         * Use bitmap cache for drawing.
         */
        private const val USE_BITMAP_CACHE = false
    }

}
