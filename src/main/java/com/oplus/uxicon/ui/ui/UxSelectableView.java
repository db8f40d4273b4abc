/*
 * Draws an icon tile with a selection outline: the outline drawable first, then the content
 * drawable centred in the background square, then the ImageView's own content. Selection changes
 * become animations from inside onDraw. A select after a deselect plays a 280 ms fade of the
 * outline from 0 to 255, and losing selection plays a 150 ms fade back to 0.
 * selectAnimationPending and wasSelected carry this state between draws, and each animation frame
 * invalidates the view so onDraw keeps re-checking selection while an animator is active.
 */
package com.oplus.uxicon.ui.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.util.UxIconLoaderHelper;

public class UxSelectableView extends AppCompatImageView {
    private static final String TAG = "UxSelectableView";
    public Context context;
    public Drawable contentDrawable;
    public Rect drawableBounds = new Rect();
    public Rect outlineBounds = new Rect();
    public OutlineDrawable outlineDrawable;
    public ValueAnimator appearAnimator;
    public ValueAnimator disappearAnimator;
    /**
     * These defaults are replaced in init by dimension resources; iconBoundsSize reads the same
     * dimension as iconSize.
     */
    public int iconSize = 156;
    public int backgroundSize = 156;
    public int iconBoundsSize = 156;
    /**
     * Last value written by either animator, from 0 to 255; the cancel listeners also read it.
     */
    public int animatedAlpha;
    /**
     * Turns the inverse of the outline alpha into outlinePaint's alpha: at alpha 0 it gives (255 -
     * 0) * 0.15 = 38.25, stored as 38, and at 255 it gives 0.
     */
    public float dimAlphaRatio = 0.15F;
    public static final PathInterpolator interpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);

    //是否包含透明像素
    public boolean transparentPixels = false;
    //是否待执行选择动画，防止来回触发
    public boolean selectAnimationPending = true;

    //是否需要执行消失动画
    public boolean wasSelected = false;
    public Paint outlinePaint;

    public UxSelectableView(Context context) {
        this(context, null);
    }

    public UxSelectableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UxSelectableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlinePaint = new Paint(7);
        init(context);

    }


    public final void init(Context context) {
        this.context = context;
        setForceDarkAllowed(false);
        iconSize = getResources().getDimensionPixelSize(R.dimen.ux_icon_theme_size);
        backgroundSize = getResources().getDimensionPixelSize(R.dimen.theme_bg_size);
        iconBoundsSize = context.getResources().getDimensionPixelSize(R.dimen.ux_icon_theme_size);
        // The content square uses iconSize and the outline square uses backgroundSize; onDraw
        // centres the first inside the second.
        drawableBounds.set(0, 0, iconSize, iconSize);
        outlineBounds.set(0, 0, backgroundSize, backgroundSize);

        int pathRadius = getResources().getDimensionPixelSize(R.dimen.ux_theme_path_radius);
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.ux_theme_shadow_stroke);
        int themeColor = COUIContextUtil.b(this.context, com.support.appcompat.R.attr.couiColorPrimary, 0);
        outlineDrawable = new OutlineDrawable(pathRadius, backgroundSize, strokeWidth, themeColor);
        outlineDrawable.setBounds(outlineBounds);
        // Both animators are built once and reused, so each start replays from the start value.
        appearAnimator = createAppearAnimator();
        disappearAnimator = createDisappearAnimator();
    }

    /**
     * 取消显示动画
     */
    public void cancelAppearAnimation() {
        // Cancelling runs the appear cancel listener, which hides the outline and clears
        // wasSelected.
        if (null != appearAnimator && appearAnimator.isRunning()) {
            appearAnimator.cancel();
        }

    }

    /**
     * 取消隐藏动画
     */
    public void cancelDisappearAnimation() {
        if (null != disappearAnimator && disappearAnimator.isRunning()) {
            disappearAnimator.cancel();
        }
    }

    public final ValueAnimator createAppearAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(280L);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame pushes the value into the outline and the dim paint, then invalidates
                // so onDraw runs again.
                animatedAlpha = (Integer) animation.getAnimatedValue();
                outlineDrawable.setOutlineAlpha(animatedAlpha);
                outlinePaint.setAlpha((int) ((255 - (float) animatedAlpha) * dimAlphaRatio));
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                outlineDrawable.setOutlineAlpha(0);
                outlinePaint.setAlpha((int) ((255 - (float) animatedAlpha) * dimAlphaRatio));
                wasSelected = false;
                invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.d(TAG, "outLineAppearAnimator start --  ");
            }
        });

        return animator;
    }

    public final ValueAnimator createDisappearAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.setDuration(150L);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedAlpha = (Integer) animation.getAnimatedValue();
                outlineDrawable.setOutlineAlpha(animatedAlpha);
                outlinePaint.setAlpha((int) ((255 - (float) animatedAlpha) * dimAlphaRatio));
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled disappear fade drops the outline straight to 0 instead of leaving it
                // partly visible.
                outlineDrawable.setOutlineAlpha(0);
                outlinePaint.setAlpha((int) ((255 - (float) animatedAlpha) * dimAlphaRatio));
                invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.d(TAG, "outLineDisappearAnimator start --  ");
            }
        });


        return animator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        outlineDrawable.draw(canvas);
        int diff;
        canvas.save();
        if (null != contentDrawable) {
            // Centring offset; for example, backgroundSize 156 and iconSize 127 give (156 - 127) /
            // 2 = 14 pixels, with integer division dropping the half pixel.
            diff = (backgroundSize - iconSize) / 2;
            if (transparentPixels) {
                canvas.translate(diff, diff);
                contentDrawable.draw(canvas);
                canvas.translate(-diff, -diff);
            } else {
                canvas.translate(diff, diff);
                contentDrawable.draw(canvas);
                canvas.translate(-diff, -diff);
            }
        }
        canvas.restore();
        super.onDraw(canvas);
        if (isSelected()) {
            // The appear fade starts once per selection, and only when neither animator runs;
            // otherwise a later draw tries again.
            if (selectAnimationPending && !appearAnimator.isRunning() && !disappearAnimator.isRunning()) {
                appearAnimator.start();
                selectAnimationPending = false;
            }
            wasSelected = true;
        } else if (wasSelected && !appearAnimator.isRunning() && !disappearAnimator.isRunning()) {
            disappearAnimator.start();
            wasSelected = false;
        }

    }

    public void setDrawable(Drawable drawable) {
        // A null drawable is ignored and the previous content stays.
        if (null == drawable) {
            return;
        }
        contentDrawable = drawable;
        transparentPixels = UxIconLoaderHelper.hasTransparentPixels(contentDrawable);
        // The pixel check picks the bounds: an iconBoundsSize square when it reports transparent
        // pixels, otherwise drawableBounds; onDraw applies the same offset in both cases.
        if (transparentPixels) {
            contentDrawable.setBounds(0, 0, iconBoundsSize, iconBoundsSize);
        } else {
            contentDrawable.setBounds(drawableBounds);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only a deselect re-arms the appear fade, so repeated setSelected(true) calls do not
        // replay it.
        if (!selected) {
            selectAnimationPending = true;
        }
    }
}
