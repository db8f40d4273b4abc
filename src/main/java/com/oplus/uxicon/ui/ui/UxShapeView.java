/*
 * Draws one icon-shape option: a tinted foreground drawable centred in the view, under a stroked
 * outline path drawn with focusPaint. The outline starts fully transparent and is faded by two
 * prebuilt animators that this class hands out through getFadeInAnim and getFadeOutAnim without
 * starting them. The path is loaded from viewTag through UxShapePathLoader. After each measure it
 * is scaled to the view size less one stroke width, so it fits once onDraw shifts it by half a
 * stroke.
 */
package com.oplus.uxicon.ui.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.UxShapePathLoader;

/**
 * @Description 图标外形选中样式自定义View
 */
public class UxShapeView extends ImageView {
    public Drawable foregroundDrawable;
    public Drawable backgroundDrawable;
    public Rect bounds = new Rect();
    /**
     * These defaults are replaced in init by dimension resources.
     */
    public int foregroundSize = 127;
    public int backgroundSize = 156;
    public Path shapePath;
    public int focusAlpha;
    public Paint focusPaint;
    public ValueAnimator fadeInAnimator;
    public ValueAnimator fadeOutAnimator;
    public String viewTag = "";
    public int strokeWidth = 4;
    public int gapWidth = 3;
    public static final PathInterpolator interpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);

    public UxShapeView(Context context) {
        this(context, null);
    }

    public UxShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UxShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        focusPaint = new Paint(1);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.UxShapeView);
        // Both attributes are read before init. init uses viewTag to load the path and calls
        // methods on the foreground drawable directly, so the layout must supply the foreground
        // attribute.
        viewTag = typeArray.getString(R.styleable.UxShapeView_view_tag);
        foregroundDrawable = typeArray.getDrawable(R.styleable.UxShapeView_foreground);
        typeArray.recycle();
        init(context);
    }

    public final void init(Context context) {
        setForceDarkAllowed(false);
        foregroundSize = getResources().getDimensionPixelSize(R.dimen.shape_foreground_size);
        backgroundSize = getResources().getDimensionPixelSize(R.dimen.shape_background_size);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.ux_shape_stroke_width);
        gapWidth = getResources().getDimensionPixelSize(R.dimen.ux_shape_gap_width);
        bounds.set(0, 0, foregroundSize, foregroundSize);
        // The path must be loaded before onDraw or the posted scaling use it.
        shapePath = UxShapePathLoader.loadPath(getContext(), viewTag);
        foregroundDrawable.setBounds(bounds);
        foregroundDrawable.setTint(context.getColor(R.color.ux_oplus_custom_shape_normal));
        backgroundDrawable = new ColorDrawable(Color.parseColor("#FFFBFBFB"));
        backgroundDrawable.setBounds(0, 0, foregroundSize, foregroundSize);
        focusPaint.setColor(COUIContextUtil.b(getContext(), com.support.appcompat.R.attr.couiColorPrimary, 0));
        focusPaint.setStyle(Paint.Style.STROKE);
        // Alpha is set after the colour because setColor also replaces alpha; this keeps the
        // outline invisible until a fade-in runs.
        focusPaint.setAlpha(0);
        focusPaint.setStrokeWidth((float) strokeWidth);
        // Built once and reused, so each start replays from the start value.
        fadeInAnimator = createFadeInAnimator();
        fadeOutAnimator = createFadeOutAnimator();

    }

    public ValueAnimator getFadeInAnim() {
        return fadeInAnimator;
    }

    public ValueAnimator getFadeOutAnim() {
        return fadeOutAnimator;
    }

    public final ValueAnimator createFadeInAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(280L);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the alpha into focusPaint and invalidates so onDraw redraws
                // the path at the new strength.
                focusAlpha = (Integer) animation.getAnimatedValue();
                focusPaint.setAlpha(focusAlpha);
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled fade-in hides the outline at once instead of leaving it half
                // visible.
                focusPaint.setAlpha(0);
                invalidate();
            }
        });

        return animator;
    }

    public final ValueAnimator createFadeOutAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.setDuration(150L);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                focusAlpha = (Integer) animation.getAnimatedValue();
                focusPaint.setAlpha(focusAlpha);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled fade-out also drops straight to 0.
                focusPaint.setAlpha(0);
                invalidate();
            }
        });

        return animator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Centres the foreground; for example, 156 and 127 give 29 >> 1 = 14 pixels.
        int offset = (backgroundSize - foregroundSize) >> 1;
        canvas.translate(offset, offset);
        foregroundDrawable.draw(canvas);
        canvas.restore();
        canvas.save();
        int halfStrokeWidth = strokeWidth / 2;
        // Half a stroke lies outside the path edge, so a shift of strokeWidth / 2 keeps the left
        // and top of the stroke inside the view; a stroke of 4 shifts by 2.
        canvas.translate(halfStrokeWidth, halfStrokeWidth);
        canvas.drawPath(shapePath, focusPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Posting runs the scaling after layout, when getWidth and getHeight hold the measured
        // size.
        post(() -> scaleShapePath());

    }

    /**
     * 执行缩放
     */
    public final void scaleShapePath() {
        RectF bound = new RectF();
        shapePath.computeBounds(bound, false);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.reset();
        // The factors come from the path's current bounds; for example, a view 160 wide with
        // stroke 4 and a path 78 wide gives 156 / 78 = 2. The path is transformed in place, so a
        // later pass at the same size computes 1 and leaves it unchanged.
        float scaleX = (float) (getWidth() - strokeWidth) / bound.width();
        float scaleY = (float) (getHeight() - strokeWidth) / bound.height();
        scaleMatrix.setScale(scaleX, scaleY);
        shapePath.transform(scaleMatrix);
    }

    public void setForegroundTint(int color) {
        foregroundDrawable.setTint(color);
        invalidate();
    }

    public void setFocusTint(int color) {
        // setColor also takes the paint alpha from the colour, which replaces the animated
        // focusAlpha until the next animator frame.
        focusPaint.setColor(color);
        invalidate();
    }
}
