/*
 * Renders an animated icon by letting a controller's root element draw into an off-screen layer,
 * then shows that layer scaled into the drawable bounds and cut to a mask shape. prepareDraw runs
 * on every bounds change, and lazily from draw. It sizes the layer bitmap to the raw drawable size
 * and hands off to updateDrawingParams. That method builds the matrix from bitmap space to bounds,
 * the mapped content rect and the mask path, and copies the mask and rect into the icon format's
 * runtime. draw clears the layer and records the root into a RenderNode or the bitmap, then takes
 * one of four presentation paths.
 */
package com.oplus.fancyicon.morphicon;

import android.content.Context;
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
import android.os.Trace;
import android.util.Size;

import com.oplus.fancyicon.BaseRendererController;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.UxRoundRectUtil;

import java.util.function.Function;

public class MorphIconFancyDrawable extends IconFancyDrawable {

    private static final String LOG_TAG = "MorphIcon_FancyDr";
    /**
     * Supplies span, scale type, round-rect radius and smooth weight, the outline provider, and
     * the runtime object that receives the mask path and drawing rect.
     */
    private final FancyIconFormat mIconFormat;
    private final Context mContext;

    private final static boolean USE_BITMAP_CACHE = false;

    /* Paint and matrix of acc rendering */
    private final Rect mContentDrawingRect = new Rect();
    /**
     * Carries the bitmap shader set in updateDrawingParams and the root alpha; only the software
     * branches of draw use it.
     */
    private Paint mOplusPaint = new Paint(
            Paint.FILTER_BITMAP_FLAG |
                    Paint.ANTI_ALIAS_FLAG |
                    Paint.DITHER_FLAG
    );
    /**
     * Maps layer-bitmap coordinates into drawable bounds; it serves as the shader's local matrix,
     * maps the content rect and mask path, and places the RenderNode.
     */
    private Matrix mBitmapShaderMatrix = new Matrix();

    /**
     * Null when no morph path was obtained, which makes draw fall back to a plain bitmap draw.
     */
    private Path mContentMaskPath;

    /**
     * Sized to mDrawableWidthRaw x mDrawableHeightRaw, not to the bounds; the shader matrix
     * stretches it into the bounds.
     */
    private Bitmap mOplusLayersBitmap;
    private BitmapCache.BitmapCacheKey mLayerBitmapCacheKey;

    /**
     * Keeps the application context, which outlives whatever context the caller passes in.
     */
    public MorphIconFancyDrawable(Context context, BaseRendererController controller,
                                  int drawableWidthRaw, int drawableHeightRaw,
                                  FancyIconFormat iconFormat) {
        super(context, controller, drawableWidthRaw, drawableHeightRaw);
        mContext = context.getApplicationContext();
        mIconFormat = iconFormat;
    }

    /**
     * Returns true only when bounds are non-empty and a non-recycled, non-empty layer bitmap
     * exists, preparing it lazily on first use. The bitmap is cleared to transparent on every
     * call, so the root's new frame does not land on the previous frame's pixels.
     */
    private boolean ensureDrawingParams() {
        if (getBounds() == null || getBounds().isEmpty()) {
            LogUtil.w(LOG_TAG, "Bounds is Empty!");
            return false;
        }
        if (mOplusLayersBitmap == null) {
            prepareDraw(getBounds());
        }
        if (mOplusLayersBitmap == null || mOplusLayersBitmap.isRecycled()) {
            LogUtil.w(LOG_TAG, "LayerBitmap error! null:" + mOplusLayersBitmap);
            return false;
        }
        int layerWidth = mOplusLayersBitmap.getWidth();
        int layerHeight = mOplusLayersBitmap.getHeight();
        if (layerWidth == 0 || layerHeight == 0) {
            LogUtil.w(LOG_TAG, "LayerBitmap error! empty w:" + layerWidth + ", h:" + layerHeight);
            return false;
        }
        Canvas layerBitmapCanvas = new Canvas(mOplusLayersBitmap);
        layerBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        return true;
    }

    private static Bitmap createLayerBitmap(BitmapCache.BitmapCacheKey key) {
        return Bitmap.createBitmap(key.getWidth(), key.getHeight(), key.getConfig());
    }

    /**
     * Reallocates the layer bitmap only when its size differs from the raw drawable size;
     * otherwise the same bitmap is reused across bounds changes.
     */
    private void prepareDraw(final Rect targetBounds) {
        final int drawableW = mDrawableWidthRaw;
        final int drawableH = mDrawableHeightRaw;
        if (mOplusLayersBitmap == null || mOplusLayersBitmap.getWidth() != drawableW
                || mOplusLayersBitmap.getHeight() != drawableH) {
            mLayerBitmapCacheKey = new BitmapCache.BitmapCacheKey(drawableW, drawableH,
                                                             Bitmap.Config.ARGB_8888);
            Function<BitmapCache.BitmapCacheKey, Bitmap> bitmapCreator =
                    MorphIconFancyDrawable::createLayerBitmap;
            mOplusLayersBitmap = bitmapCreator.apply(mLayerBitmapCacheKey);
        }
        if (mOplusLayersBitmap != null) {
            // The rect is reset to the full bitmap in bitmap space on every call, because
            // updateDrawingParams maps it in place into bounds space; without the reset, a later
            // call would map an already-mapped rect a second time.
            mContentDrawingRect.set(0, 0, mOplusLayersBitmap.getWidth(), mOplusLayersBitmap.getHeight());
            updateDrawingParams(mOplusLayersBitmap,
                    targetBounds, mContentDrawingRect,
                    MorphIconUtils.getMorphIconpath(mContext, mIconFormat, mIconConfig),
                    mIconFormat, true);
        }
    }

    /**
     * @param bitmap: icon bitmap
     * @param targetBounds: the bounds of the icon drawable
     * @param outContentDrawingRect: the drawing rect of the content bitmap, mapped into targetBounds
     * @param strictPath: the icon path
     * @param iconFormat: the icon config, like iconType, spanX, spanY, etc...
     * @param clipBounds: Control whether to clip the bounds of the path obtained through transform
     */
    private void updateDrawingParams(Bitmap bitmap, Rect targetBounds, Rect outContentDrawingRect,
                                         Path strictPath, FancyIconFormat iconFormat,
                                         boolean clipBounds) {
        /* Create bitmap shader as acc drawable */
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            LogUtil.w(LOG_TAG, "updateDrawingParams bitmap is invalid");
            return;
        }

        if (targetBounds == null || targetBounds.isEmpty()) {
            LogUtil.w(LOG_TAG, "updateDrawingParams targetBounds is invalid");
            return;
        }

        /*
         * Scale the bitmap shader so that the bitmap is drawn into targetBounds,
         * whatever the size of the bitmap is.
         */
        BitmapShader attrBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mOplusPaint.setShader(attrBitmapShader);
        mBitmapShaderMatrix.reset();
        // Example: a 200x200 bitmap with bounds (10,20,110,120) gives sx = sy = 0.5; after the
        // translate, bitmap point (200,200) lands on (110,120).
        float sx = targetBounds.width() * 1.0f / bitmap.getWidth();
        float sy = targetBounds.height() * 1.0f / bitmap.getHeight();
        mBitmapShaderMatrix.setScale(sx, sy);
        mBitmapShaderMatrix.postTranslate(targetBounds.left, targetBounds.top);
        attrBitmapShader.setLocalMatrix(mBitmapShaderMatrix);

        // The mapped rect is truncated to ints, so fractional edges round toward zero.
        RectF tmpTransformRectF = new RectF(outContentDrawingRect);
        mBitmapShaderMatrix.mapRect(tmpTransformRectF);
        outContentDrawingRect.set((int) tmpTransformRectF.left, (int) tmpTransformRectF.top,
                (int) tmpTransformRectF.right, (int) tmpTransformRectF.bottom);

        /* Create content mask path */
        if (strictPath != null) {
            // The path is first scaled from its own base size to bitmap size, then taken into
            // bounds by the shader matrix. Example: base 100, bitmap 200, bounds 100 gives ssx =
            // 2, then 0.5, so the net scale is 1.
            Size pathBaseSize = MorphIconUtils.getPathBaseSize(strictPath);
            Matrix pathTran = new Matrix();
            if (pathBaseSize != null && pathBaseSize.getWidth() > 0 && pathBaseSize.getHeight() > 0) {
                float ssx = bitmap.getWidth() * 1.0f / pathBaseSize.getWidth();
                float ssy = bitmap.getHeight() * 1.0f / pathBaseSize.getHeight();
                pathTran.setScale(ssx, ssy);
                pathTran.postConcat(mBitmapShaderMatrix);
                if (clipBounds) {
                    // mContentMaskPath may out of targetBounds because of bitmap may be larger
                    // than targetBounds(drawable bounds)
                    Path tempTranedPath = new Path(strictPath);
                    tempTranedPath.transform(pathTran);
                    RectF pathBounds = new RectF();
                    tempTranedPath.computeBounds(pathBounds, true);
                    // If either ratio is below 1, both factors are applied about the path's
                    // top-left corner, so the other axis may also change size. For example, 0.8
                    // and 1.25 shrink the width and stretch the height.
                    if (pathBounds.width() > 0 && pathBounds.height() > 0) {
                        // clip the path bounds to targetBounds if need extra scale
                        float clipWScale = targetBounds.width() / pathBounds.width();
                        float clipHScale = targetBounds.height() / pathBounds.height();
                        if (clipWScale < 1.0f || clipHScale < 1.0f) {
                            pathTran.postScale(clipWScale, clipHScale,
                                    pathBounds.left, pathBounds.top);
                        }
                    } else {
                        LogUtil.w(LOG_TAG, "updateDrawingParams pathBounds is invalid, ignore"
                                + " clipBounds");
                    }
                }
            }

            // A round-rect radius, with an optional smooth weight, replaces the morph path with a
            // shape built directly on targetBounds, so pathTran and the clipping are ignored in
            // that case. The smooth-weight variant takes priority over the cubic one.
            final boolean needOvalShadow =
                     iconFormat != null && iconFormat.getRoundRectRadius() != null;
            if (needOvalShadow) {
                if (iconFormat.getSmoothWeight() != null) {
                    mContentMaskPath = UxRoundRectUtil.getInstance().getPath(
                            targetBounds.left, targetBounds.top, targetBounds.width(),
                            targetBounds.height(), iconFormat.getRoundRectRadius(),
                            iconFormat.getSmoothWeight());
                } else {
                    mContentMaskPath = UxRoundRectUtil.getInstance().getCubicPath(
                            targetBounds.left, targetBounds.top, targetBounds.width(),
                            targetBounds.height(), iconFormat.getRoundRectRadius());
                }
            } else {
                // Transforms a copy, so strictPath itself is left untouched.
                mContentMaskPath = new Path(strictPath);
                mContentMaskPath.transform(pathTran);
            }
        } else {
            // No source path means no mask at all, so the round-rect options are not consulted
            // either.
            mContentMaskPath = null;
        }

        // The drawing rect is copied so later in-place resets of mContentDrawingRect in
        // prepareDraw do not change the published value.
        if (getIconFormat() != null) {
            getIconFormat().getRuntime().mMaskPath = mContentMaskPath;
            getIconFormat().getRuntime().mDrawingRect = new Rect(outContentDrawingRect);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Tracing begins only in debug builds; the matching end sits in the outer finally, so the
        // pair stays balanced even on early return or error.
        if (LogUtil.DEBUG) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "MorphIconFancyDrawable.draw"
                    + (mName != null ? "[" + mName + "]" : ""));
        }
        try {
            // Returns before any canvas save, so nothing needs restoring on this path.
            if (!ensureDrawingParams()) {
                return;
            }
            // restoreToCount in the finally unwinds this save and every nested one, even if an
            // exception skips the inner restores.
            int tranSaved = canvas.save();
            RenderNode renderNode = null;
            try {
                Canvas contentCanvas;
                // A RenderNode is recorded only on a hardware canvas with a mask. Otherwise the
                // root draws straight into the layer bitmap, which the paint's shader then
                // samples. On the RenderNode path, the cleared bitmap only provides sizes.
                if (canvas.isHardwareAccelerated() && mContentMaskPath != null) {
                    renderNode = new RenderNode(getClass().getSimpleName());
                    renderNode.setPosition(0, 0, mOplusLayersBitmap.getWidth(),
                                            mOplusLayersBitmap.getHeight());
                    contentCanvas = renderNode.beginRecording(mOplusLayersBitmap.getWidth(),
                                            mOplusLayersBitmap.getHeight());
                } else {
                    contentCanvas = new Canvas();
                    contentCanvas.setBitmap(mOplusLayersBitmap);
                }
                // This filter sets, rather than clears, anti-aliasing and bitmap filtering on
                // every paint the root uses on this canvas.
                contentCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                // notify root element start draw
                if (mController != null) {
                    ScreenElementRoot root = mController.getRoot();
                    if (root != null) {
                        root.doRender(contentCanvas);
                        // The root alpha reaches only the software branches below; drawRenderNode
                        // does not use this paint.
                        mOplusPaint.setAlpha(root.getRootAlpha());
                    } else {
                        LogUtil.w(LOG_TAG, "draw root == null");
                    }
                } else {
                    LogUtil.w(LOG_TAG, "draw mController == null");
                }
                if (renderNode != null) {
                    // Recording must end before the node can be drawn.
                    renderNode.endRecording();
                }
                mOplusPaint.setAntiAlias(true);
                canvas.save();
                if (mContentMaskPath != null) {
                    // If this fancy drawable need clip, do it with the outline
                    if (canvas.isHardwareAccelerated() && renderNode != null) {
                        if (getIconFormat().getIconClipOutlineProvider() != null) {
                            Rect rect = new Rect(0, 0, mOplusLayersBitmap.getWidth(),
                                    mOplusLayersBitmap.getHeight());
                            // With scale type 0 the content rect can extend past the bounds. The
                            // outline rect is then cut back in bitmap space to the visible part.
                            // Example: bitmap width 200, content rect 0..300, bounds 50..250 gives
                            // embedRatio 0.667, left 33 and right 166.
                            final boolean isDefaultScaleType =
                                    getIconFormat().getScaleType() == 0;
                            if (isDefaultScaleType) {
                                // the real drawing rect is cropped to fit the bounds,
                                // so modify the rect to fit the content
                                if (mContentDrawingRect.width() > getBounds().width()) {
                                    final float embedRatio = mOplusLayersBitmap.getWidth() * 1.0F / mContentDrawingRect.width();
                                    float left = rect.left +
                                            (getBounds().left - mContentDrawingRect.left) * embedRatio;
                                    float right = rect.right - (mContentDrawingRect.right -
                                            getBounds().right) * embedRatio;
                                    rect.left = (int) left;
                                    rect.right = (int) right;
                                }
                                if (mContentDrawingRect.height() > getBounds().height()) {
                                    final float embedRatio = mOplusLayersBitmap.getHeight() * 1.0F / mContentDrawingRect.height();
                                    float top = rect.top + (getBounds().top - mContentDrawingRect.top) * embedRatio;
                                    float bottom = rect.bottom - (mContentDrawingRect.bottom - getBounds().bottom) * embedRatio;
                                    rect.top = (int) top;
                                    rect.bottom = (int) bottom;
                                }
                            }
                            Outline outline = new Outline();
                            getIconFormat().getIconClipOutlineProvider().getIconOutline(
                                    rect,
                                    outline
                            );
                            // The outline is in bitmap coordinates, because the node is clipped
                            // before the static matrix moves it into bounds space.
                            renderNode.setClipToOutline(true);
                            renderNode.setOutline(outline);
                            // The drawable's translate and pivot scale apply to every branch,
                            // always ahead of the mask or node drawing.
                            canvas.translate(getTranslateX(), getTranslateY());
                            canvas.scale(getScaleX(), getScaleY(),
                                    getPivotX(), getPivotY());
                            canvas.save();
                            renderNode.setStaticMatrix(mBitmapShaderMatrix);
                            canvas.drawRenderNode(renderNode);
                            canvas.restore();
                        } else {
                            // HW Render
                            canvas.translate(getTranslateX(), getTranslateY());
                            canvas.scale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
                            canvas.save();
                            // The mask path is already in bounds coordinates, since it was
                            // transformed by the same matrix that places the node.
                            canvas.clipPath(mContentMaskPath);
                            renderNode.setStaticMatrix(mBitmapShaderMatrix);
                            canvas.drawRenderNode(renderNode);
                            canvas.restore();
                        }
                    } else {
                        // SW Render
                        canvas.translate(getTranslateX(), getTranslateY());
                        canvas.scale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
                        // Filling the mask with the shader paint paints the bitmap content, mapped
                        // by the shader matrix, only inside the mask shape.
                        canvas.drawPath(mContentMaskPath, mOplusPaint);
                    }
                } else {
                    // SW Render
                    canvas.translate(getTranslateX(), getTranslateY());
                    canvas.scale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
                    // With no mask, the bitmap is stretched into mContentDrawingRect, which holds
                    // the bitmap rect mapped into bounds space.
                    canvas.drawBitmap(mOplusLayersBitmap, null, mContentDrawingRect, mOplusPaint);
                }
                canvas.restore();
            } catch (Exception e) {
                LogUtil.w(LOG_TAG, "draw error: " + e);
            } catch (OutOfMemoryError e) {
                LogUtil.w(LOG_TAG, "draw memory out: " + e);
            } finally {
                // Runs after every drawing attempt that got past ensureDrawingParams, whether it
                // succeeded or failed.
                checkControllerCleaned();
                canvas.restoreToCount(tranSaved);
            }
        } finally {
            if (LogUtil.DEBUG) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
    }

    public FancyIconFormat getIconFormat() {
        return mIconFormat;
    }

    /**
     * Bounds changes rebuild the matrix, content rect and mask; the layer bitmap is reused,
     * because its size depends only on the raw drawable size.
     */
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        prepareDraw(bounds);
    }

    @Override
    public String toString() {
        // Format details are added only in debug builds; otherwise the superclass string is
        // returned unchanged.
        if (!LogUtil.DEBUG) {
            return super.toString();
        }
        StringBuilder sb = new StringBuilder(super.toString());
        if (mIconFormat != null) {
            sb.append(" | IconFormat: ");
            sb.append("span=").append(mIconFormat.getSpanX()).append("x").append(mIconFormat.getSpanY());
            sb.append(", type=").append(mIconFormat.getIconType());
            sb.append(", scaleType=").append(mIconFormat.getScaleType());
            sb.append(", size=").append(mIconFormat.getIconWidth()).append("x").append(mIconFormat.getIconHeight());
        }
        return sb.toString();
    }
}
