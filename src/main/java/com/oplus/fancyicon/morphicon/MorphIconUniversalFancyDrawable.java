/*
 * Renders a fancy icon's element tree into an offscreen layer and paints it, scaled into a
 * centered safe area, through a morph-shape mask over a cached cover-up background. onBoundsChange
 * calls prepareDraw, which reallocates the layer bitmap when the raw size changes, computes the
 * shader matrix, drawing rect and mask path in updateDrawingParams, then builds the background in
 * createMorphBg. draw runs ensureDrawingParams, paints the background, then records the root into
 * a RenderNode (hardware canvas with a mask) or into the bitmap. It outputs that layer by outline
 * clip, path clip, shader-filled path or plain bitmap draw. The mask and mapped drawing rect are
 * also published to the icon format's runtime.
 */
package com.oplus.fancyicon.morphicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.util.Size;

import com.oplus.fancyicon.BaseRendererController;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.UxRoundRectUtil;
import com.oplus.uxicon.ui.morphicon.IconFormat;
import com.oplus.uxicon.ui.util.UxIconLoaderUtil;

/**
 * Morph icon drawable that renders the fancy icon layers clipped to a morph shape,
 * drawn over a cover-up background.
 */
public class MorphIconUniversalFancyDrawable extends IconFancyDrawable {
    private static final String LOG_TAG = "MorphIcon_FancyDr_Universal";
    private static final boolean USE_BITMAP_CACHE = false;

    // cache key for the layers bitmap
    private BitmapCache.BitmapCacheKey mLayerBitmapCacheKey;
    /**
     * Offscreen target sized to the raw drawable size, not the bounds; the root renders into it on
     * the software path and mOplusPaint's shader samples it. prepareDraw replaces it only when
     * that size changes.
     */
    private Bitmap mOplusLayersBitmap;

    /**
     * Maps layer-bitmap coordinates into the safe area of the bounds; it serves as the shader's
     * local matrix, maps mContentDrawingRect and the mask path, and is the RenderNode's static
     * matrix.
     */
    private final Matrix mBitmapShaderMatrix = new Matrix();

    /**
     * Fills the mask path with the bitmap shader in software mode and draws the plain bitmap when
     * there is no mask; its alpha is refreshed from the root on each draw.
     */
    private final Paint mOplusPaint = new Paint((Paint.FILTER_BITMAP_FLAG)|
            (Paint.ANTI_ALIAS_FLAG)|(Paint.DITHER_FLAG));

    /**
     * Starts as the full bitmap rect in prepareDraw, is mapped in place into canvas coordinates by
     * updateDrawingParams, and may then be inset by addMargin.
     */
    private final Rect mContentDrawingRect = new Rect();

    /**
     * Mask in canvas coordinates; null when there is no shape path, in which case draw paints the
     * bitmap unmasked. createMorphBg also clips the background to it.
     */
    private Path mContentMaskPath;

    private final FancyIconFormat mIconFormat;
    private final ComponentName mComponentName;
    private final Context mContext;

    // 遮罩在背后的背景
    private Drawable morphBgDrawable = null;
    /**
     * construction
     *
     * @param context       context, its application context is kept
     * @param componentName the drawable [ComponentName] to be relied on
     * @param controller    the drawable [BaseRendererController] to be relied on
     *                      (Required. Include root element and data model)
     * @param width         the drawable width
     * @param height        the drawable height
     * @param iconFormat    the icon format; width/height are used when its size is not set
     */
    public MorphIconUniversalFancyDrawable(Context context, ComponentName componentName, BaseRendererController controller, int width,
                                     int height, FancyIconFormat iconFormat) {
        super(context, controller, width, height);
        mComponentName = componentName;
        // Only the application context is held, since the drawable may outlive the caller's
        // context.
        mContext = context.getApplicationContext();
        mIconFormat = iconFormat;
        // A non-positive width or height makes the constructor size the icon format; this mutates
        // the passed-in object, which getIconFormat later returns.
        if (mIconFormat.getIconWidth() <= 0 || mIconFormat.getIconHeight() <= 0) {
            mIconFormat.setIconWidth(width);
            mIconFormat.setIconHeight(height);
        }
    }


    /**
     * Insets mContentDrawingRect by the foreground's transparent margin, scaled from bitmap pixels
     * to rect pixels. Example: bitmap width 192, margin 12, rect width 160 gives 24/192*160 = 20,
     * so each edge moves in by 10. The compound assignments on int fields truncate any fractional
     * inset.
     */
    private void addMargin(Drawable iconFg) {
        Bitmap fgBitmap = UxIconLoaderUtil.getInstance().getBitmapFromDrawable(iconFg);
        if (fgBitmap == null) {
            return;
        }
        int iconBitmapWidth = fgBitmap.getWidth();
        int margin = UxIconLoaderUtil.getInstance().getMinTransparentMargin(iconFg);
        // With no margin the rect is left unchanged; the width check also keeps the division below
        // from dividing by zero.
        if (margin <= 0 || iconBitmapWidth <= 0) {
            return;
        }
        float finalDstRectWidth = (margin * 2f / iconBitmapWidth) * mContentDrawingRect.width();
        float inset = finalDstRectWidth / 2;

        // Update the drawing rect with the deltas
        mContentDrawingRect.left += inset;
        mContentDrawingRect.top += inset;
        mContentDrawingRect.right -= inset;
        mContentDrawingRect.bottom -= inset;
    }

    /**
     * Builds the background only once; a null result from createCoverupBgDrawable leaves the field
     * null, so drawMorphBg tries again on the next draw.
     */
    private void createMorphBg() {
        if (morphBgDrawable == null) {
            LogUtil.d(LOG_TAG, "createMorphBg");
            // Size and span come from this drawable's format, so the background matches the icon
            // dimensions set in the constructor.
            IconFormat iconFormat = new IconFormat.Builder()
                    .iconHeight(getIconFormat().getIconHeight())
                    .iconWidth(getIconFormat().getIconWidth())
                    .spanX(getIconFormat().getSpanX())
                    .spanY(getIconFormat().getSpanY())
                    .build();
            Drawable fgDrawable = UxIconLoaderUtil.getInstance().getActivityIcon(mContext, mComponentName, getIconFormat().getBackupFgBitmap());
            //coverUp需要自动包边
            addMargin(fgDrawable);

            Drawable bg = UxIconLoaderUtil.getInstance().createCoverupBgDrawable(iconFormat,
                    mIconConfig.getsIconConfig(), fgDrawable, mContext);
            if (bg == null) {
                LogUtil.e(LOG_TAG, "createMorphBg got null.");
                return;
            }

            // The background is rasterized at icon size and clipped to the current mask, so the
            // mask must be computed before this runs; prepareDraw calls updateDrawingParams first
            // for that reason.
            Bitmap bgDrawable = Bitmap.createBitmap(iconFormat.getIconWidth(),
                    iconFormat.getIconHeight(), Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(bgDrawable);

            bg.setBounds(0, 0, iconFormat.getIconWidth(), iconFormat.getIconHeight());

            if (mContentMaskPath != null) {
                iconCanvas.clipPath(mContentMaskPath);
            }
            bg.draw(iconCanvas);

            // Wrapping the raster in a BitmapDrawable lets drawMorphBg stretch it to any bounds
            // through setBounds.
            morphBgDrawable = new BitmapDrawable(Resources.getSystem(), bgDrawable);
        }
    }

    /**
     * Draws the cached background at the canvas origin, before any translate or scale, so it
     * ignores getTranslateX/Y and getScaleX/Y.
     */
    private void drawMorphBg(Canvas canvas) {
        if (morphBgDrawable == null) {
            createMorphBg();
        }

        if (morphBgDrawable != null) {
            // Bounds are saved, replaced by the current draw size for one draw, then restored, so
            // the drawable's own bounds survive. The first time they are empty, so the draw size
            // is kept.
            Rect existingBounds = new Rect();
            morphBgDrawable.copyBounds(existingBounds);
            Rect currentDrawBounds = getBounds();
            if (currentDrawBounds != null && !currentDrawBounds.isEmpty()) {
                //modify bounds for canvas
                morphBgDrawable.setBounds(0, 0, currentDrawBounds.width(), currentDrawBounds.height());

            } else {
                //modify bounds for canvas
                morphBgDrawable.setBounds(0, 0, mIconFormat.getIconWidth(), mIconFormat.getIconHeight() );
            }
            morphBgDrawable.draw(canvas);
            if (!existingBounds.isEmpty()) {
                //restore bounds
                morphBgDrawable.setBounds(existingBounds);
            }
        }
    }

    /**
     * Gatekeeper for draw: false means nothing is drawn this frame. It checks bounds, prepares
     * lazily when the bitmap is missing, rejects a recycled or zero-sized bitmap, then clears it.
     */
    private boolean ensureDrawingParams() {
        if (getBounds() == null || getBounds().isEmpty()) {
            LogUtil.w(LOG_TAG, "Bounds is Empty!");
            return false;
        }

        if (mOplusLayersBitmap == null) {
            // layer bitmap not prepared yet
            prepareDraw(getBounds());
        }

        if (mOplusLayersBitmap == null || mOplusLayersBitmap.isRecycled()) {
            LogUtil.w(LOG_TAG, "LayerBitmap error! null:" + mOplusLayersBitmap);
            return false;
        }

        int layerBitmapWidth = mOplusLayersBitmap.getWidth();
        int layerBitmapHeight = mOplusLayersBitmap.getHeight();
        if (layerBitmapWidth == 0 || layerBitmapHeight == 0) {
            LogUtil.w(LOG_TAG, "LayerBitmap error! empty w:" + layerBitmapWidth + ", h:"
                    + layerBitmapHeight);
            return false;
        } else {
            // Clearing with CLEAR mode is needed because the root renders onto the existing
            // pixels; without it the previous frame would show through on the software path.
            Canvas bitmapCanvas = new Canvas(mOplusLayersBitmap);
            // clean layer bitmap to prepare it to be drawn again.
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        return true;
    }

    /**
     * called when the bounds change or the layer bitmap is missing
     */
    private void prepareDraw(Rect morphBounds) {
        // The layer bitmap uses the raw drawable size; the bounds passed in only position the safe
        // area that the bitmap is scaled into.
        final int currentWidth = mDrawableWidthRaw;
        final int currentHeight = mDrawableHeightRaw;

        if (mOplusLayersBitmap == null || mOplusLayersBitmap.getWidth() != currentWidth
               || mOplusLayersBitmap.getHeight() != currentHeight) {
            mLayerBitmapCacheKey = new BitmapCache.BitmapCacheKey(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
            mOplusLayersBitmap = Bitmap.createBitmap(mLayerBitmapCacheKey.getWidth(), mLayerBitmapCacheKey.getHeight(), mLayerBitmapCacheKey.getConfig());

            // Dropping the background forces createMorphBg below to rebuild it against the new
            // mask; with an unchanged size the old background is kept.
            morphBgDrawable = null;
        }

        if (mOplusLayersBitmap != null) {
            // The rect is reset to the full bitmap before every mapping because
            // updateDrawingParams transforms it in place; repeated calls would otherwise compound
            // the matrix.
            mContentDrawingRect.set(0, 0, mOplusLayersBitmap.getWidth(), mOplusLayersBitmap.getHeight());
            // set the drawing shader
            Path morphPath = MorphIconUtils.getMorphIconpath(mContext, mIconFormat, mIconConfig);
            updateDrawingParams(mOplusLayersBitmap, morphBounds, mContentDrawingRect,
                    morphPath, mIconFormat, true);
            createMorphBg();
            StringBuilder sb = new StringBuilder("prepareDraw. drawingRect:");
            sb.append(mContentDrawingRect).append(", bounds:").append(morphBounds).append(", contentCanvasBounds:")
              .append(currentWidth).append("x").append(currentHeight);
            LogUtil.i(LOG_TAG, sb.toString());
        }
    }

    /**
     * Note for scaleToFit: when the shape-mask path is larger than the morph bounds,
     * it is scaled down to fit them.
     */
    private void updateDrawingParams(Bitmap contentCanvasBitmap, Rect morphBounds,
                                 Rect drawingRect, Path shapePath, FancyIconFormat iconFormat,
                                     boolean scaleToFit) {
        if (iconFormat == null) {
            LogUtil.e(LOG_TAG, "updateDrawingParams iconFormat is null.");
            return;
        }

        if (contentCanvasBitmap == null || contentCanvasBitmap.getWidth() <= 0
                || contentCanvasBitmap.getHeight() <= 0) {
            LogUtil.w(LOG_TAG, "updateDrawingParams bitmap is invalid");
            return;
        }
        if (morphBounds == null || morphBounds.isEmpty()) {
            LogUtil.w(LOG_TAG, "updateDrawingParams morphBounds is invalid");
            return;
        }

        // CLAMP repeats edge pixels when the mask path reaches past the scaled bitmap.
        BitmapShader oplusPaintLayerShader = new BitmapShader(contentCanvasBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mOplusPaint.setShader(oplusPaintLayerShader);

        // safe area for drawing the layers bitmap content, as a ratio of the icon edge
        int spanMode = FancyIconFormat.getSpanMode(iconFormat);
        int safeAreaSize;
        if (spanMode == 0) {
            int minWidthOfMorphIconArea = iconFormat.getIconWidth();
            safeAreaSize = (int) (minWidthOfMorphIconArea * 0.74);
        } else if (spanMode == 1) {
            int minWidthOfMorphIconArea = iconFormat.getIconHeight();
            safeAreaSize = (int) (minWidthOfMorphIconArea * 0.74);
        } else {
            int minWidthOfMorphIconArea = iconFormat.getIconHeight();
            safeAreaSize = (int) (minWidthOfMorphIconArea * 0.49);
        }

        // Integer halving drops a pixel on odd sizes: 147 gives 73 per side, a 146-pixel safe
        // area.
        int deltaSafeAreaOfX = safeAreaSize / 2;
        int deltaSafeAreaOfY = safeAreaSize / 2;

        // The safe area is a square centered on the morph bounds' center, wherever the bounds sit.
        Rect safeArea = new Rect(morphBounds.centerX() - deltaSafeAreaOfX, morphBounds.centerY() - deltaSafeAreaOfY,
                morphBounds.centerX() + deltaSafeAreaOfX, morphBounds.centerY() + deltaSafeAreaOfY);

        //--- Bitmap Shader, 将iconBitmap进行缩放平移伴随drawCanvas，src为bitmap，dst为canvas
        mBitmapShaderMatrix.reset();
        float safeAreaMinEdge = safeAreaSize * 1.0f;
        // The smaller ratio fits the whole bitmap inside the square with its aspect kept. Example:
        // a 192x192 bitmap and a 148 safe area give 148/192 ≈ 0.771 on both axes.
        float ratioScale = Math.min(safeAreaMinEdge / contentCanvasBitmap.getWidth(), safeAreaMinEdge / contentCanvasBitmap.getHeight());
        mBitmapShaderMatrix.setScale(ratioScale, ratioScale);

        // translate to center the scaled bitmap within the safe area
        float evaluateTranslateX = safeArea.left + (safeArea.width() - contentCanvasBitmap.getWidth() * ratioScale) / 2;
        float evaluateTranslateY = safeArea.top + (safeArea.height() - contentCanvasBitmap.getHeight()* ratioScale) / 2;
        mBitmapShaderMatrix.postTranslate(evaluateTranslateX, evaluateTranslateY);

        oplusPaintLayerShader.setLocalMatrix(mBitmapShaderMatrix);

        // map drawingRect through mBitmapShaderMatrix
        RectF floatRect = new RectF(drawingRect);
        // Casting to int truncates edges. Example: bounds (0,0,200,200) and a 192 bitmap map the
        // full rect to (26,26,174,174).
        mBitmapShaderMatrix.mapRect(floatRect);
        drawingRect.set((int)floatRect.left, (int)floatRect.top, (int)floatRect.right,
                (int)floatRect.bottom);

        //-----------< prepare path for mask >----------------
        if (shapePath != null) {
            // get path base size: (0,0)-(X,Y)
            final Size pathBaseSize = MorphIconUtils.getPathBaseSize(shapePath);
            final Matrix pathMatrix = new Matrix();
            // The path is first stretched from its base size to the bitmap size, then sent through
            // the shader matrix, so it lands exactly over the scaled bitmap.
            if (pathBaseSize != null && pathBaseSize.getWidth() > 0 && pathBaseSize.getHeight() > 0) {
                // scale the path base size to the layer bitmap, then apply the shader matrix
                final float scaleX = contentCanvasBitmap.getWidth() * 1.0f / pathBaseSize.getWidth();
                final float scaleY = contentCanvasBitmap.getHeight() * 1.0f / pathBaseSize.getHeight();
                pathMatrix.setScale(scaleX, scaleY);
                pathMatrix.postConcat(mBitmapShaderMatrix);

                // Measures the transformed path and, when either axis is larger than the morph
                // bounds, post-scales about the path center by bounds/path per axis. Example: a
                // path 220 wide in bounds 200 wide scales X by about 0.909. Both ratios apply, so
                // an axis whose ratio exceeds 1 is enlarged.
                if (scaleToFit) {
                    // shrink the path if it exceeds the morph bounds
                    Path pathAfterMatrix = new Path(shapePath);
                    pathAfterMatrix.transform(pathMatrix);
                    RectF rectF = new RectF();
                    pathAfterMatrix.computeBounds(rectF, true);
                    float dstToPathScaleX = morphBounds.width() / rectF.width();
                    float dstToPathScaleY = morphBounds.height() / rectF.height();
                    if (dstToPathScaleX < 1.0f || dstToPathScaleY < 1.0f) {
                        pathMatrix.postScale(dstToPathScaleX, dstToPathScaleY,
                                rectF.centerX(), rectF.centerY());
                    }
                }
            } // else, use identity matrix
            // A round-rect radius in the format, with an optional smooth weight, replaces the shape
            // path with a rounded rect over the full morph bounds. That mask ignores pathMatrix.
            if (iconFormat.getRoundRectRadius() != null) {
                if (iconFormat.getSmoothWeight() != null) {
                    mContentMaskPath = UxRoundRectUtil.getInstance().getPath(morphBounds.left, morphBounds.top,
                            morphBounds.width(), morphBounds.height(), iconFormat.getRoundRectRadius().floatValue(),
                            iconFormat.getSmoothWeight().floatValue());
                } else {
                    mContentMaskPath = UxRoundRectUtil.getInstance().getCubicPath(morphBounds.left, morphBounds.top,
                            morphBounds.width(), morphBounds.height(), iconFormat.getRoundRectRadius().floatValue());
                }
            } else {
                // The copy receives the transformed result, so the path returned by MorphIconUtils
                // keeps its original coordinates.
                mContentMaskPath = new Path(shapePath);
                shapePath.transform(pathMatrix, mContentMaskPath);
            }
        } else {
            mContentMaskPath = null;
        }

        // Publishes the mask by reference and the drawing rect as a copy, so a later addMargin
        // inset of mContentDrawingRect does not reach the runtime rect.
        if (getIconFormat() != null) {
            getIconFormat().getRuntime().mMaskPath = mContentMaskPath;
            getIconFormat().getRuntime().mDrawingRect = new Rect(drawingRect);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (LogUtil.DEBUG) Trace.traceBegin(Trace.TRACE_TAG_VIEW, "MorphIconUniversalFancyDrawable.draw" + ((mName != null) ?
                "[" + mName + "]" : ""));
        try {
            if (!ensureDrawingParams()) {
                return;
            }

            // restoreToCount in the finally block unwinds every nested save, including those
            // skipped when an exception interrupts drawing.
            final int saveCount = canvas.save();
            drawMorphBg(canvas);
            try {
                RenderNode node = null;

                Canvas layerBitmapCanvas;
                // With a hardware canvas and a mask, the root is recorded into a display list
                // sized like the bitmap; the bitmap itself then only supplies dimensions and stays
                // cleared.
                if (canvas.isHardwareAccelerated() && mContentMaskPath != null) {
                    node = new RenderNode(this.getClass().getSimpleName());
                    node.setPosition(0, 0, mOplusLayersBitmap.getWidth(), mOplusLayersBitmap.getHeight());
                    layerBitmapCanvas = node.beginRecording(mOplusLayersBitmap.getWidth(), mOplusLayersBitmap.getHeight());
                } else {
                    layerBitmapCanvas = new Canvas();
                    layerBitmapCanvas.setBitmap(mOplusLayersBitmap);
                }
                // The filter turns on antialiasing and bitmap filtering for every paint the root
                // draws.
                layerBitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                // feed the [mOplusLayersBitmap]
                if (mController != null) {
                    final ScreenElementRoot root = mController.getRoot();
                    if (root != null) {
                        root.doRender(layerBitmapCanvas);
                        // Root alpha reaches only the shader-path and plain-bitmap draws;
                        // drawRenderNode does not use this paint.
                        mOplusPaint.setAlpha(root.getRootAlpha());
                    } else {
                        LogUtil.w(LOG_TAG, "draw root == null");
                    }
                } else {
                    LogUtil.w(LOG_TAG, "draw mController == null");
                }

                if (node != null) {
                    // Recording must be closed before the node can be drawn below.
                    node.endRecording();
                }

                mOplusPaint.setAntiAlias(true);

                // render to canvas through the mask
                canvas.save();
                if (mContentMaskPath != null) {
                    if (canvas.isHardwareAccelerated() && node != null) {
                        if (getIconFormat().getIconClipOutlineProvider() != null) {
                            Rect finalClipRect = new Rect(0, 0, mOplusLayersBitmap.getWidth(), mOplusLayersBitmap.getHeight());
                            // For scale type 0, when the mapped drawing rect overflows the bounds,
                            // the clip rect in bitmap coordinates is shrunk by the overflow
                            // converted back through bitmap/rect. Example: bitmap 192 wide, rect
                            // -20..220, bounds 0..200 give ratio 0.8, so the clip runs 16..176.
                            if (getIconFormat().getScaleType() == 0) {
                                int rectWidth = mContentDrawingRect.width();
                                int rectHeight = mContentDrawingRect.height();
                                int boundsWidth = getBounds().width();
                                int boundsHeight = getBounds().height();

                                if (rectWidth > boundsWidth) {
                                    float ratio = (float) mOplusLayersBitmap.getWidth() / rectWidth;
                                    float finalClipLeft = finalClipRect.left + (getBounds().left - mContentDrawingRect.left) * ratio;
                                    float finalClipRight = finalClipRect.right + (getBounds().right - mContentDrawingRect.right) * ratio;
                                    finalClipRect.left = (int) finalClipLeft;
                                    finalClipRect.right = (int) finalClipRight;
                                }
                                if (rectHeight > boundsHeight) {
                                    float ratio = (float) mOplusLayersBitmap.getHeight() / rectHeight;
                                    float finalClipTop = finalClipRect.top + (getBounds().top - mContentDrawingRect.top) * ratio;
                                    float finalClipBottom = finalClipRect.bottom + (getBounds().bottom - mContentDrawingRect.bottom) * ratio;
                                    finalClipRect.top = (int) finalClipTop;
                                    finalClipRect.bottom = (int) finalClipBottom;
                                }
                            }
                            // hardware acceleration ：clip by outline
                            Outline maskOutline = new Outline();
                            // The outline is in bitmap coordinates because the node's static
                            // matrix, set below, maps it together with the content into canvas
                            // space.
                            getIconFormat().getIconClipOutlineProvider().getIconOutline(finalClipRect, maskOutline);
                            node.setClipToOutline(true);
                            node.setOutline(maskOutline);

                            // Translate and scale are applied before the content so offsets and
                            // pivots move the masked layer but not the background drawn earlier.
                            canvas.translate(getTranslateX(), getTranslateY());
                            canvas.scale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
                            // 支持滑入滑出自适应，tranX和tranY控制整个图片的偏移设置
                            canvas.save();

                            // feed Shader
                            node.setStaticMatrix(mBitmapShaderMatrix);

                            // hardware acceleration : clip by outline
                            canvas.drawRenderNode(node);
                            canvas.restore();
                        } else {
                            canvas.translate(getTranslateX(), getTranslateY());
                            canvas.scale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
                            // hardware acceleration : clip by path
                            canvas.save();
                            // The path is already in canvas coordinates, so it clips after the
                            // translate and scale, and the node is mapped by the same shader
                            // matrix.
                            canvas.clipPath(mContentMaskPath);
                            node.setStaticMatrix(mBitmapShaderMatrix);
                            canvas.drawRenderNode(node);
                            canvas.restore();
                        }
                    } else {
                        // software mode:
                        canvas.translate(getTranslateX(), getTranslateY());
                        canvas.scale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
                        // In software mode the shader supplies the pixels, so filling the mask
                        // path shows the layer bitmap only inside the shape.
                        canvas.drawPath(mContentMaskPath, mOplusPaint);
                    }
                } else {
                    canvas.translate(getTranslateX(), getTranslateY());
                    canvas.scale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
                    // 支持滑入滑出自适应，tranX和tranY控制整个图片的偏移设置
                    canvas.drawBitmap(mOplusLayersBitmap, null, mContentDrawingRect, mOplusPaint);
                }
                canvas.restore();
            } catch (Exception e) {
                LogUtil.w(LOG_TAG, "draw error: " + e);
            } catch (OutOfMemoryError oom) {
                LogUtil.w(LOG_TAG, "draw memory out: " + oom);
            } finally {
                checkControllerCleaned();
                canvas.restoreToCount(saveCount);
            }
        } finally {
            // Pairs the traceBegin above, also running when ensureDrawingParams returns early.
            if (LogUtil.DEBUG) Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Return the iconFormat
     *
     * @return the icon format of this drawable
     */
    public FancyIconFormat getIconFormat() {
        // The same object passed to the constructor, possibly with its size filled in there.
        return mIconFormat;
    }


    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Every bounds change recomputes the shader matrix, drawing rect and mask, while the
        // bitmap is reused when the raw size has not changed.
        prepareDraw(bounds);
    }

    /**
     * Fill out toString() for debug
     */
    @Override
    public String toString() {
        // debug only
        if (!LogUtil.DEBUG) {
            // Outside debug builds the base description is returned without format details.
            return super.toString();
        }

        StringBuilder sb = new StringBuilder(super.toString());
        final FancyIconFormat iconFormat = mIconFormat;
        if (iconFormat != null) {
            sb.append(" | IconFormat: span=").append(iconFormat.getSpanX()).append("x").append(iconFormat.getSpanY())
                    .append(", type=").append(iconFormat.getIconType())
                    .append(", scaleType=").append(iconFormat.getScaleType())
                    .append(", size=").append(iconFormat.getIconWidth()).append("x").append(iconFormat.getIconHeight());
        }
        return sb.toString();
    }

}
