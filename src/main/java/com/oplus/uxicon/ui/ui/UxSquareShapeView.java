/*
 * Draws a foreground drawable cropped to a vector mask and framed by a stroked outline whose
 * opacity is animated. The constructor reads the drawable and a mask string from layout attributes
 * and passes both to setupIcon, which sets sizes, tint, path copies and the two fade animators.
 * With a mask, onDraw renders the foreground into an offscreen bitmap, fills the mask path with
 * that bitmap as a shader, then strokes a rescaled copy of the path with focusPaint; without a
 * mask it draws the foreground directly. The offscreen bitmap is freed on detach and rebuilt by
 * updateMaskBounds on the next draw.
 */
package com.oplus.uxicon.ui.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.uxicon.ui.R;

import pathutil.PathStringParser;

/**
 * 自定义 Tint 的 ShapeIconView，用于 shape 图标
 */
public class UxSquareShapeView extends ImageView {

    /**
     * 用于 mask 的尺寸，决定离屏位图的大小
     */
    public int maskSize = 150;

    /**
     * mask 的基准尺寸（决定 bounds 大小及焦点路径的缩放）
     */
    public int iconSize = 150;

    /**
     * mask 的绘制边界
     */
    public Rect bounds = new Rect();

    /**
     * 前景 Drawable（前景图标）
     */
    public Drawable foregroundDrawable = null;

    /**
     * 实际用于绘制的 mask 路径（应用 matrix 变换后的路径）
     */
    public Path maskPath = null;

    /**
     * 用于将 sourceMaskPath 缩放到目标尺寸的 matrix
     */
    public Matrix maskMatrix = null;

    /**
     * 前景绘制时使用的缩放因子
     */
    public float scale = 1.0f;

    /**
     * 用于绘制 mask 效果 的离屏位图
     */
    public Bitmap maskBitmap = null;

    /**
     * 用于在 maskBitmap 上绘制前景并做 mask 的 Canvas
     */
    public Canvas bitmapCanvas = new Canvas();

    /**
     * 绘制焦点/描边的画笔（用于 focusPath 的 stroke）
     */
    public Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 绘制蒙板内容的画笔
     */
    public Paint shaderPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Both animators only change focusPaint's alpha and redraw, so the outline is hidden until a
     * caller starts the fade-in obtained from getFadeInAnim.
     */
    public ValueAnimator fadeInAnimator, fadeOutAnimator;
    /**
     * Symmetric ease-in-out curve with control points (0.33, 0) and (0.67, 1), shared by both
     * fades.
     */
    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.33f, 0.0f, 0.67f, 1f);

    /**
     * Default only; the three-argument constructor replaces it with the ux_shape_stroke_width
     * dimension before any drawing.
     */
    public int strokeWidth = 4;

    // 原始的 mask 路径（用于重新缩放）
    public Path sourceMaskPath = null;

    /**
     * Instance initializers run after the ImageView constructor returns, so getResources() is
     * usable here and both sizes are set before the constructor body reads foregroundSize.
     */
    public int foregroundSize = getResources().getDimensionPixelSize(R.dimen.shape_foreground_size);
    public int backgroundSize = getResources().getDimensionPixelSize(R.dimen.shape_background_size);
    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public UxSquareShapeView(Context context) {
        // Chains to the three-argument constructor, so every instance gets the same attribute
        // parsing and paint setup.
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param attrs   布局参数
     */
    public UxSquareShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param attrs    布局参数
     * @param defStyle 默认样式
     */
    public UxSquareShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read before the attributes, because the focus paint and all drawing offsets below depend
        // on the stroke width.
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.ux_shape_stroke_width);
        //布局中有自定义属性，读取出来并进行处理
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.UxCustomAdaptiveIconView, defStyle, 0);
        // Local variable shadowing the field; it only reaches the field through setupIcon.
        Drawable foregroundDrawable =
                a.getDrawable(R.styleable.UxCustomAdaptiveIconView_foreground_drawable);

        // 设置 foregroundDrawable bounds 为绘制大小
        if (foregroundDrawable != null) {
            int cx = foregroundSize;
            int cy = foregroundSize;
            // A square of foregroundSize anchored at the origin; the draw methods then move the
            // canvas to centre it.
            foregroundDrawable.setBounds(0, 0, cx, cy);
        }

        //创建并处理mask path
        String maskConfig = a.getString(R.styleable.UxCustomAdaptiveIconView_mask);
        if (maskConfig != null) {
            // The mask attribute is a path string turned into a Path here; setupIcon expects it in
            // a 150-unit square, which updateMaskBounds later scales to bounds.
            Path maskPath = PathStringParser.createPath(maskConfig);
            setupIcon(foregroundDrawable, maskPath, getResources());
        } else {
            setupIcon(foregroundDrawable, null, getResources());
        }
        a.recycle();

        //对画焦点的paint初始属性进行设置
        focusPaint.setColor(
                COUIContextUtil.getAttrColor(getContext(), com.support.appcompat.R.attr.couiColorPrimary, 0));
        // Alpha 0 keeps the outline invisible until the fade-in animator raises it.
        focusPaint.setAlpha(0);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(strokeWidth);

        // 软件渲染
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 设置前景着色
     *
     * @param color 着色颜色
     */
    public void setForegroundTint(int color) {
        // Ignored if no foreground drawable was supplied, since foregroundDrawable is null in that
        // case.
        if (foregroundDrawable != null) {
            foregroundDrawable.setTint(color);
        }
        invalidate();
    }

    /**
     * Paint.setColor also replaces the alpha, so an opaque color makes the outline visible at once
     * until the next animator frame sets alpha again.
     */
    public void setFocusTint(int color) {
        focusPaint.setColor(color);
        invalidate();
    }

    /**
     * Both branches copy the path, so later edits to the caller's Path do not reach this view; a
     * null path clears the source, the working path and the matrix, which switches onDraw to the
     * unmasked branch.
     */
    public void setMask(Path path) {
        if (path != null) {
            if (this.maskPath == null) {
                // 初始化
                this.sourceMaskPath = new Path(path);
                this.maskPath = new Path(path);
                if (this.maskMatrix == null) {
                    this.maskMatrix = new Matrix();
                }
            } else {
                // 更新
                this.sourceMaskPath = new Path(path);
                this.maskPath = new Path(path);
            }
        } else {
            this.maskPath = null;
            this.sourceMaskPath = null;
        }

        if (this.maskPath == null) {
            this.maskMatrix = null;
        }

        // Rescales the new source path to bounds, creates the offscreen bitmap if needed, and
        // requests a redraw.
        refreshMask();
    }

    public final void setupIcon(Drawable foregroundDrawable, Path mask, Resources res) {
        // iconSize is tied to maskSize, so the bounds, the offscreen bitmap and the outline scale
        // all derive from the icon_mask_size dimension.
        this.maskSize = res.getDimensionPixelSize(R.dimen.icon_mask_size);
        this.iconSize = this.maskSize;

        shaderPaint.setAntiAlias(true);

        bounds.set(0, 0, iconSize, iconSize);

        this.foregroundDrawable = foregroundDrawable;
        if (this.foregroundDrawable != null) {
            // Applies the default normal tint; setForegroundTint can override it later.
            this.foregroundDrawable.setTint(
                    getResources().getColor(R.color.ux_oplus_custom_shape_normal));
        }

        if (mask != null) {
            this.sourceMaskPath = new Path(mask);
            this.maskPath = new Path(mask);
            this.maskMatrix = new Matrix();
            // Scales the fresh copy from 150-unit space to bounds and allocates the offscreen
            // bitmap.
            updateMaskBounds(bounds);
        }

        // The null checks keep the existing animators and their listeners when setupIcon runs
        // again.
        if (fadeInAnimator == null) {
            fadeInAnimator = createFadeInAnimator();
        }
        if (fadeOutAnimator == null) {
            fadeOutAnimator = createFadeOutAnimator();
        }
    }

    public final ValueAnimator createFadeInAnimator() {
        // Fade-in runs alpha from 0 to 255 over 280 ms.
        ValueAnimator va = ValueAnimator.ofInt(0, 255);
        va.setDuration(280);
        va.setInterpolator(INTERPOLATOR);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                focusPaint.setAlpha((Integer) animation.getAnimatedValue());
                invalidate();
            }
        });

        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // On cancel the outline is reset to fully transparent instead of being left at a
                // partial alpha.
                focusPaint.setAlpha(0);
                invalidate();
            }
        });
        return va;
    }

    public final ValueAnimator createFadeOutAnimator() {
        // Fade-out is shorter, 255 to 0 over 150 ms, and its cancel handler also forces alpha 0.
        ValueAnimator va = ValueAnimator.ofInt(255, 0);
        va.setDuration(150);
        va.setInterpolator(INTERPOLATOR);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                focusPaint.setAlpha((Integer) animation.getAnimatedValue());
                invalidate();
            }
        });

        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                focusPaint.setAlpha(0);
                invalidate();
            }
        });
        return va;
    }

    public ValueAnimator getFadeInAnim() {
        return fadeInAnimator;
    }

    public ValueAnimator getFadeOutAnim() {
        return fadeOutAnimator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (maskPath != null && maskBitmap == null) {
            // 有 mask 但离屏位图尚未创建（或已被回收）时重新创建
            updateMaskBounds(bounds);
        }

        if (maskPath != null) {
            canvas.save();
            drawMaskedBitmap(canvas);
            Path focusPath = new Path(maskPath);
            Matrix stransfrom = new Matrix();
            // Shrinks the path so the centred stroke stays inside backgroundSize. For example,
            // with backgroundSize 150, stroke 4 and iconSize 150, the scale is 146/150 and the
            // shift is 2, so the path spans 2 to 148 and the stroke's outer edge reaches 0 and
            // 150.
            float scale = (float) (backgroundSize - strokeWidth) / iconSize;
            stransfrom.setScale(scale, scale);
            stransfrom.postTranslate(strokeWidth / 2f, strokeWidth / 2f);
            focusPath.transform(stransfrom);
            canvas.drawPath(focusPath, focusPaint);
            canvas.restore();
            // Runs after the canvas restore, so the ImageView's own drawable is drawn on top of
            // the masked foreground and the outline.
            super.onDraw(canvas);
        } else {
            // Unmasked mode draws no outline, so the fade animators change nothing that is
            // visible.
            drawForeground(canvas);
        }
    }

    // 按 bounds 缩放 mask 路径，并确保离屏位图可用
    public final void updateMaskBounds(Rect bounds) {
        // Rebuilding from sourceMaskPath each time keeps repeated calls from compounding the
        // scale; for example, 300-pixel bounds give a factor of 2, and 150-pixel bounds leave the
        // path unchanged.
        if (maskMatrix != null && maskPath != null) {
            // 计算缩放比例
            maskMatrix.setScale(1.0f * bounds.width() / 150, 1.0f * bounds.height() / 150);
            // 重新创建缩放后的路径，而不是基于当前路径缩放
            maskPath.set(sourceMaskPath);
            maskPath.transform(maskMatrix);
        }

        // maskBitmap 未创建时按 maskSize 创建，内存不足时逐级降级
        if (maskPath != null && maskBitmap == null) {
            try {
                maskBitmap =
                        Bitmap.createBitmap(maskSize, maskSize, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                try {
                    maskBitmap =
                            Bitmap.createBitmap(maskSize, maskSize, Bitmap.Config.RGB_565);
                    Log.d("UxSquareShapeView", "OOM: Fallback to RGB_565");
                } catch (OutOfMemoryError e2) {
                    int smallerSize = Math.max(1, maskSize / 2);
                    try {
                        maskBitmap = Bitmap
                                .createBitmap(smallerSize, smallerSize, Bitmap.Config.RGB_565);
                        Log.d("UxSquareShapeView",
                                "Critical OOM: Using half-size " + smallerSize + "x" + smallerSize);
                    } catch (OutOfMemoryError e3) {
                        maskBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                        Log.e("UxSquareShapeView",
                                "Extreme OOM: Using minimal 1x1 bitmap as last resort");
                    }
                }
            }
        }

        // 清理 shaderPaint 的 shader
        shaderPaint.setShader(null);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("UxSquareShapeView", "onDetachedFromWindow");

        // 取消正在运行的动画
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            // Cancelling runs the onAnimationCancel handlers, which also set alpha 0; the explicit
            // reset below covers the case where neither animator is running.
            fadeInAnimator.cancel();
        }
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }
        // 重置动画状态
        focusPaint.setAlpha(0);

        // 回收 Bitmap
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            // Set to null so onDraw's null check recreates the bitmap if the view is attached and
            // drawn again.
            maskBitmap = null;
        }
    }

    //当前size下的前景预留出线宽后绘制
    public final void drawForeground(Canvas canvas){
        canvas.save();
        // Centres the foreground inside the background and then moves it up and left by half the
        // stroke width, using integer division. For example, background 150, foreground 100 and
        // stroke 4 give 25 minus 2, which is 23.
        float offset = ((backgroundSize - foregroundSize) >> 1) - strokeWidth / 2;
        canvas.translate(offset, offset);
        if (this.foregroundDrawable != null) {
            this.foregroundDrawable.draw(canvas);
        }
        canvas.restore();
    }
    /**
     * 将前景绘制到 maskBitmap（离屏位图），然后用 shaderPaint 通过 BitmapShader 将其绘制成 mask 形状。
     * 这样可以对前景进行离屏 mask 化处理。
     *
     * @param canvas 目标 canvas
     */
    public final void drawMaskedBitmap(Canvas canvas) {
        canvas.save();

        // Clear the bitmap
        bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Draw the scaled foreground.
        bitmapCanvas.setBitmap(maskBitmap);
        // Uses the scale field, which stays 1.0 unless a caller sets it.
        bitmapCanvas.scale(scale, scale);

        bitmapCanvas.save();
        int halfGap = (backgroundSize - foregroundSize) >> 1;
        float offset = halfGap - strokeWidth / 2;
        // Same offset as drawForeground, so masked and unmasked modes place the foreground at the
        // same spot inside the bitmap.
        bitmapCanvas.translate(offset, offset);
        if (this.foregroundDrawable != null) {
            this.foregroundDrawable.draw(bitmapCanvas);
        }
        bitmapCanvas.restore();

        // Draw the mask
        BitmapShader shader = new BitmapShader(maskBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shaderPaint.setShader(shader);

        // mask 路径平移到前景与背景的间距处
        if (maskPath != null) {
            Path maskPath_ofi = new Path(maskPath);
            Matrix translateMatrix = new Matrix();
            // The shader has no local matrix, so the bitmap pixels stay fixed at the canvas
            // origin; this translation only moves the region of them that the path fills, by
            // halfGap and without the stroke adjustment.
            translateMatrix.setTranslate(halfGap, halfGap);
            maskPath_ofi.transform(translateMatrix);
            canvas.drawPath(maskPath_ofi, shaderPaint);
        }
        canvas.restore();
    }

    // 刷新 mask 并重绘
    public final void refreshMask() {
        // Also creates the offscreen bitmap if a mask now exists and none was allocated.
        updateMaskBounds(bounds);
        invalidate();
    }
}
