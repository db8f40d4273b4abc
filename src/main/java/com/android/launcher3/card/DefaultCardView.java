/*
 * Shows a placeholder card with a background chosen by dark mode and a diagonal light sweep
 * (shimmer), plus a centered load-failure icon that starts hidden. A caller starts the effect with
 * initial(), which waits for the next global layout. That layout computes the shimmer area, builds
 * the paint and gradient, and starts a ValueAnimator. Each animator frame invalidates the view,
 * and onDraw calls drawShimmer to slide the gradient across the area. The layout listener removes
 * itself after its first run. Detaching cancels a running animator and drops a listener that has
 * not fired yet.
 */
package com.android.launcher3.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.common.config.AnimationConstant;
import com.android.common.util.IconUtils;
import com.android.common.util.ThemeUtils;
import com.android.launcher.layout.WrapCardViewContainer;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.oplus.basecommon.log.LogUtils;

public class DefaultCardView extends FrameLayout {
    private static final PathInterpolator SHIMMER_PATH = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    private static final int SHIMMER_REPEAT_CONT = 10;
    private static final int SHIMMER_DURATION = 1100;
    private static final float LIGHT_OFFSET = 0.167F;
    private static final float SHIMMER_POSITION_1 = 0.0F;
    private static final float SHIMMER_POSITION_2 = 0.5F;
    private static final float SHIMMER_POSITION_3 = 1.0F;
    /**
     * ARGB colors chosen by mIsDarkMode; the constructor and initShimmerGradient use the same
     * values as inline literals, so a change here must be made there as well.
     */
    private static final int LIGHT_BACKGROUND_COLOR = -1118482;
    private static final int DARK_BACKGROUND_COLOR = -13092808;
    private static final int LIGHT_SHIMMER_EDGE_COLOR = 16777215;
    private static final int LIGHT_SHIMMER_MIDDLE_COLOR = -1;
    private static final int DARK_SHIMMER_EDGE_COLOR = 5987163;
    private static final int DARK_SHIMMER_MIDDLE_COLOR = 1499159387;
    private String TAG = "DefaultCardView";
    private Paint mShimmerPaint;
    /**
     * Built once by initShimmerGradient; drawShimmer moves this one shader each frame through its
     * local matrix instead of creating a new one.
     */
    private LinearGradient mShimmerGradient;
    private Boolean mIsDarkMode = Boolean.valueOf(false);
    private ValueAnimator mValueAnimator;
    /**
     * Area the shimmer covers, in parent coordinates because it is built from
     * getLeft/getTop/getRight/getBottom, then grown outward by getClipRoundRect; null until the
     * first layout after initial() or a call to updateShimmerRect.
     */
    private Rect mShimmerRect;
    private int mShimmerWidth;
    private Matrix mShaderMatrix = new Matrix();
    private Path mPath = new Path();
    private RectF mClipRect = new RectF();
    private int mRadius = getResources().getDimensionPixelSize(R.dimen.coui_round_corner_xl);
    /**
     * Non-null only between initial() and the first run of the task, which nulls this field
     * itself, so a second run does nothing.
     */
    private Runnable mRemoveOnGlobalLayoutListenerTask;
    /** Load-failure icon, hidden until a caller shows it when loading times out. */
    private final ImageView mIvLoadFail;

    public DefaultCardView(Context context) {
        this(context, (AttributeSet) null);
    }

    public DefaultCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Picks the background from the theme when the view is created, so a later theme change is not
     * reflected here. Turning off force-dark keeps the system from recoloring that already
     * mode-specific color. The failure icon is added as the first child and stays GONE until a
     * caller shows it.
     */
    public DefaultCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mIsDarkMode = Boolean.valueOf(ThemeUtils.isDarkMode(context));
        setBackgroundColor(this.mIsDarkMode.booleanValue() ? -13092808 : -1118482);
        setForceDarkAllowed(false);
        // Replaces the dimension-based value from the field initializer with a radius derived from
        // the device profile's icon size.
        this.mRadius = (int) IconUtils.getBigFolderOrCardRadius(context, LauncherAppState.getIDP(context).getDeviceProfile(context).icon().getIconSizePx());
        mIvLoadFail = new ImageView(context);
        mIvLoadFail.setImageResource(R.drawable.ic_card_load_fail);
        mIvLoadFail.setVisibility(GONE);
        addView(mIvLoadFail, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ImageView getIvLoadFail() {
        return mIvLoadFail;
    }

    /** Fades the load-failure icon in from transparent. */
    public void startFadeInAnimation() {
        mIvLoadFail.setAlpha(0f);
        mIvLoadFail.animate().alpha(1f).setDuration(300L).start();
    }

    /**
     * Callers must run initPaint and initShimmerGradient first, because the frames this starts
     * draw with that paint and gradient.
     */
    private void initAnimator(final Runnable callback) {
        LogUtils.d(this.TAG, "initAnimator:");
        this.mValueAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        this.mValueAnimator.setInterpolator(SHIMMER_PATH);
        // Repeat mode 1 restarts each pass from 0. With 10 repeats the sweep runs 11 times at 1100
        // ms each, about 12.1 s in total, and then stops on its own.
        this.mValueAnimator.setRepeatMode(1);
        this.mValueAnimator.setRepeatCount(10);
        this.mValueAnimator.setDuration(1100L);
        this.mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                updateShimmerFrame(animation);
            }
        });
        this.mValueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                LogUtils.d(DefaultCardView.this.TAG, "initAnimator: onAnimationStart");
                // The caller's callback runs once, when the first pass begins, not after the
                // shimmer ends.
                callback.run();
            }
        });
        this.mValueAnimator.start();
    }

    private void initPaint() {
        this.mShimmerPaint = new Paint();
        this.mShimmerPaint.setAntiAlias(true);
        this.mShimmerPaint.setDither(true);
        this.mShimmerPaint.setFilterBitmap(true);
    }

    /**
     * The three colors sit at stops 0, 0.5 and 1, so the middle color forms the bright band and
     * the edge color fades out on both sides.
     */
    private void initShimmerGradient(float offset) {
        int[] colors;

        if (this.mIsDarkMode.booleanValue()) {
            colors = new int[]{5987163, 1499159387, 5987163};
        } else {
            colors = new int[]{16777215, -1, 16777215};
        }

        Matrix matrix = new Matrix();

        if (this.mShimmerRect != null) {
            // The gradient runs from the rect's top-left toward x = mShimmerWidth and y = rect
            // height × offset. For a 400 px tall rect and offset 0.167, the end y is about 66.8,
            // which makes the band slant.
            this.mShimmerGradient = new LinearGradient(this.mShimmerRect.left, this.mShimmerRect.top, this.mShimmerWidth, this.mShimmerRect.height() * offset, colors, new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP);
            matrix.setTranslate(this.mShimmerRect.left, this.mShimmerRect.top);
        }

        this.mShimmerGradient.setLocalMatrix(matrix);
        this.mShimmerPaint.setShader(this.mShimmerGradient);
        // SRC_ATOP paints the gradient only where pixels already exist, so the band lights the
        // background without drawing outside it.
        this.mShimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    private void updateShimmerFrame(ValueAnimator animation) {
        // Each animator tick only asks for a redraw; the gradient position is read from the
        // animator later, inside drawShimmer.
        invalidate();
    }

    /**
     * Draws nothing until initial() has set the rect, gradient and animator. The band's position
     * comes from the animator's current fraction, so drawing pulls the value rather than receiving
     * it.
     */
    public void drawShimmer(Canvas canvas) {
        if (this.mValueAnimator != null && this.mShimmerRect != null && this.mShimmerGradient != null) {
            float progress = this.mValueAnimator.getAnimatedFraction();
            // Progress 0 to 1 maps onto -right to right. With right = 300, progress 0 gives -300,
            // 0.5 gives 0 and 1 gives 300. The y shift is 0.167 times that, about 50 px at the
            // end, so the band moves diagonally.
            float translation = Utilities.mapRange(progress, -this.mShimmerRect.right, this.mShimmerRect.right);
            this.mShaderMatrix.setTranslate(translation, translation * 0.167F);
            this.mShimmerGradient.setLocalMatrix(this.mShaderMatrix);

            if (canvas != null) {
                canvas.drawRect(this.mShimmerRect, this.mShimmerPaint);
            }
        }
    }

    /**
     * Grows the given rect outward in place and does nothing when the view has no parent. A
     * TitleCardView parent with no suggest background and a compact margin rect uses that margin.
     * Any other parent uses its padding; with 8 px padding on all sides, (10,20,110,220) becomes
     * (2,12,118,228).
     */
    public void getClipRoundRect(Rect rect) {
        if (getParent() == null) {
            return;
        }

        View view = (View) this.getParent();

        if (view instanceof TitleCardView) {
            TitleCardView titleCardView = (TitleCardView) view;
            if (titleCardView.isSuggestCardNoBg() && titleCardView.getCompactBgMarginRect() != null) {
                Rect marginRect = titleCardView.getCompactBgMarginRect();
                rect.top -= marginRect.top;
                rect.left -= marginRect.left;
                rect.right += marginRect.right;
                rect.bottom += marginRect.bottom;
                return;
            }
        }

        rect.top -= ((View) this.getParent()).getPaddingTop();
        rect.left -= ((View) this.getParent()).getPaddingLeft();
        rect.right += ((View) this.getParent()).getPaddingRight();
        rect.bottom += ((View) this.getParent()).getPaddingBottom();
    }

    /**
     * Registers a listener that does all shimmer setup on the next global layout, when the view's
     * bounds are known. It then builds the task that removes that listener, so the setup runs once
     * per call.
     */
    public void initial(Runnable callback) {
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DefaultCardView.this.mShimmerRect = new Rect(DefaultCardView.this.getLeft(), DefaultCardView.this.getTop(), DefaultCardView.this.getRight(), DefaultCardView.this.getBottom());
                DefaultCardView.this.getClipRoundRect(DefaultCardView.this.mShimmerRect);
                // The gradient's end x is taken from the grown rect's bottom edge.
                DefaultCardView.this.mShimmerWidth = DefaultCardView.this.mShimmerRect.bottom;
                DefaultCardView.this.initPaint();
                DefaultCardView.this.initShimmerGradient(0.167F);
                DefaultCardView.this.initAnimator(callback);

                // The task is always assigned by the time a layout pass fires, because layout runs
                // after initial() returns; running it unregisters this listener.
                if (DefaultCardView.this.mRemoveOnGlobalLayoutListenerTask != null) {
                    DefaultCardView.this.mRemoveOnGlobalLayoutListenerTask.run();
                }
            }
        };

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }

        this.mRemoveOnGlobalLayoutListenerTask = new Runnable() {
            @Override
            public void run() {
                ViewTreeObserver viewTreeObserver = DefaultCardView.this.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
                }

                DefaultCardView.this.mRemoveOnGlobalLayoutListenerTask = null;
            }
        };
    }

    /**
     * Takes the card's color from the grandparent WrapCardViewContainer when that container
     * reports a dominant color; 0 keeps the dark-mode or light-mode color from the constructor.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent viewParent = getParent();

        if (viewParent instanceof TitleCardView) {
            ViewParent wrapCardViewContainerParent = ((TitleCardView) viewParent).getParent();

            if (wrapCardViewContainerParent instanceof WrapCardViewContainer) {
                int dominantColor = ((WrapCardViewContainer) wrapCardViewContainerParent).getDominantColor();

                if (dominantColor != 0) {
                    setBackgroundColor(dominantColor);
                }
            }
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Runs the removal task too, so a listener registered by initial() whose layout never came
        // does not stay on the tree observer after detach.
        if (AnimationConstant.isAnimatorRunning(this.mValueAnimator) && this.mValueAnimator != null) {
            this.mValueAnimator.cancel();
        }

        if (this.mRemoveOnGlobalLayoutListenerTask != null) {
            this.mRemoveOnGlobalLayoutListenerTask.run();
        }
    }

    /**
     * The background and children are always drawn. The shimmer is skipped while the parent
     * TitleCardView is tagged with a card that is inflated during morphing.
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getParent() != null) {
            ViewParent parent = getParent();
            if (parent instanceof TitleCardView) {
                TitleCardView titleCardView = (TitleCardView) parent;
                Object tag = titleCardView.getTag();

                if (tag instanceof LauncherCardInfo && ((LauncherCardInfo) tag).mIsInflateWhenMorphing) {
                    return;
                }
            }
        }

        drawShimmer(canvas);
    }

    /**
     * Public wrapper over the protected setMeasuredDimension, which lets a parent force this
     * view's measured size.
     */
    public void setCustomMeasuredDimension(int width, int height) {
        setMeasuredDimension(width, height);
    }

    public void setDefaultCardViewTransparent() {
        setBackgroundColor(0);
    }

    public void setRadius(int radius) {
        this.mRadius = radius;
    }

    /**
     * Creates the rect from the current bounds only when none exists; an existing rect is grown
     * again in place by getClipRoundRect.
     */
    public void updateShimmerRect() {
        if (this.mShimmerRect == null) {
            this.mShimmerRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
        }

        getClipRoundRect(this.mShimmerRect);
    }
}
