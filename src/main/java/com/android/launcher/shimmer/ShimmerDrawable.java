/*
 * Draws a diagonal band of translucent white that sweeps across a view's shimmer rectangle and
 * back once. The Builder collects the view, the sweep angle and an optional finish listener.
 * Construction reads the rectangle from the view, then prepares the paint, the gradient and the
 * animator in that order, because the gradient is attached to the paint once it exists.
 * startShimmer runs the animator, and each frame asks the view to redraw. drawShimmer moves the
 * gradient by the current fraction and paints the rectangle. When the animator ends, the listener
 * receives the view; destroy cancels the animator and drops every reference.
 */
package com.android.launcher.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.animation.PathInterpolator;

import java.util.function.Consumer;

public class ShimmerDrawable<T extends IShimmerView> {

    /** A finish listener in callback form: onShimmerFinished gets the view whose shimmer ended. */
    public interface ShimmerFinishListener extends Consumer<IShimmerView> {
        void onShimmerFinished(IShimmerView view);

        @Override
        default void accept(IShimmerView view) {
            onShimmerFinished(view);
        }
    }

    private static final int SHIMMER_EDGE_COLOR = 0x00ffffff;
    /**
     * The stops at 0 and 1 are fully transparent white and the two middle stops are about 70%
     * alpha white, so the band fades in, holds between 0.4 and 0.6, and fades out.
     */
    private static final int SHIMMER_MIDDLE_COLOR = 0xb3ffffff;
    private static final int SHIMMER_DURATION = 1000;
    private T mShimmerView;

    private final Matrix mShaderMatrix = new Matrix();
    private Rect mShimmerRect;
    private ValueAnimator mValueAnimator;
    private int mTotalTranslateX;
    private int mTotalTranslateY;

    /**
     * Length in pixels of the gradient vector; initial splits it into x and y parts by the angle.
     */
    private static final int SHIMMER_WIDTH = 140;

    private static final float SHIMMER_POSITION_1 = 0f;
    private static final float SHIMMER_POSITION_2 = 0.4f;
    private static final float SHIMMER_POSITION_3 = 0.6f;
    private static final float SHIMMER_POSITION_4 = 1f;
    private Paint mShimmerPaint;
    private LinearGradient mShimmerGradient;
    private Consumer<T> mOnShimmerFinishListener;

    private ShimmerDrawable(Builder<T> builder) {
        mShimmerView = builder.mView;
        mShimmerRect = builder.mView.getShimmerRect();
        mOnShimmerFinishListener = builder.mListener;
        initial(builder);
    }

    private void initAnimator() {
        PathInterpolator interpolator = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
        mValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        mValueAnimator.setInterpolator(interpolator);
        // Reverse with one repeat makes the band sweep forward over 1000 ms and back over another
        // 1000 ms before onAnimationEnd fires the finish listener.
        mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimator.setRepeatCount(1);
        mValueAnimator.setDuration(SHIMMER_DURATION);
        // Each frame only requests a redraw; the shader itself moves in drawShimmer, which reads
        // the animated fraction.
        mValueAnimator.addUpdateListener(animation -> {
            if (mShimmerView != null) {
                mShimmerView.postInvalidate();
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onShimmerFinished();
            }
        });
    }

    private void initPaint() {
        mShimmerPaint = new Paint();
        mShimmerPaint.setAntiAlias(true);
        mShimmerPaint.setDither(true);
        mShimmerPaint.setFilterBitmap(true);
    }

    /**
     * The gradient runs from a point degreeX, degreeY before the rectangle's top-left corner to
     * that corner, so at translation zero the band lies outside the rectangle. CLAMP extends the
     * transparent end colors beyond both ends.
     */
    private void initShimmerGradient(int degreeX, int degreeY) {
        mShimmerGradient = new LinearGradient(mShimmerRect.left - degreeX,
                mShimmerRect.top - degreeY, mShimmerRect.left, mShimmerRect.top,
                new int[]{SHIMMER_EDGE_COLOR, SHIMMER_MIDDLE_COLOR, SHIMMER_MIDDLE_COLOR,
                        SHIMMER_EDGE_COLOR},
                new float[]{SHIMMER_POSITION_1, SHIMMER_POSITION_2, SHIMMER_POSITION_3,
                        SHIMMER_POSITION_4},
                Shader.TileMode.CLAMP);

        // This local matrix is only a starting value; drawShimmer replaces it with a
        // fraction-based translation on every draw.
        Matrix initialShaderMatrix = new Matrix();
        initialShaderMatrix.setTranslate(mShimmerRect.left, mShimmerRect.top);
        mShimmerGradient.setLocalMatrix(initialShaderMatrix);
        if (mShimmerPaint != null) {
            mShimmerPaint.setShader(mShimmerGradient);
            // SRC_ATOP keeps the white only where the canvas already has content, so the band
            // follows what is already drawn rather than filling the whole rectangle.
            mShimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Example: angle 45 gives degreeX = degreeY = (int)(140 × 0.7071) = 98 after truncation. For a
     * rectangle at the origin with right 300 and bottom 200, the full translation is 398 by 298,
     * which moves the band's leading end from (0,0) to (398,298), past the bottom-right corner.
     * Angle 0, the default when setAngle is never called, gives 140 and 0, a horizontal sweep.
     */
    private void initial(Builder<T> builder) {
        int degreeX = (int) (SHIMMER_WIDTH * Math.cos(Math.toRadians(builder.mAngle)));
        int degreeY = (int) (SHIMMER_WIDTH * Math.sin(Math.toRadians(builder.mAngle)));
        mTotalTranslateX = mShimmerRect.right + degreeX;
        mTotalTranslateY = mShimmerRect.bottom + degreeY;

        initPaint();
        initShimmerGradient(degreeX, degreeY);
        initAnimator();
    }

    @SuppressWarnings({"unchecked"})
    private void onShimmerFinished() {
        if (mOnShimmerFinishListener != null) {
            mOnShimmerFinishListener.accept(mShimmerView);
        }
    }

    /**
     * After destroy the animator is null, so drawShimmer and startShimmer must not be called
     * again. If the animator is running, cancel on Android also invokes onAnimationEnd and so the
     * finish listener, because the listener is cleared only afterwards.
     */
    public void destroy() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        mShimmerView = null;
        mShimmerPaint = null;
        mOnShimmerFinishListener = null;
    }

    /**
     * The fraction goes from 0 to 1 and back, and it scales linearly to a translation between zero
     * and the totals computed in initial. A null canvas still updates the matrix but draws
     * nothing.
     */
    public void drawShimmer(Canvas canvas) {
        float shimmerFraction = mValueAnimator.getAnimatedFraction();
        float translateXValue = shimmerFraction * mTotalTranslateX;
        float translateYValue = shimmerFraction * mTotalTranslateY;
        mShaderMatrix.setTranslate(translateXValue, translateYValue);
        mShimmerGradient.setLocalMatrix(mShaderMatrix);
        if (canvas != null) {
            canvas.drawRect(mShimmerRect, mShimmerPaint);
        }
    }

    /**
     * The isStarted check ignores calls while a sweep is already running rather than restarting
     * it.
     */
    public void startShimmer() {
        if (!mValueAnimator.isStarted()) {
            mValueAnimator.start();
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public static class Builder<T extends IShimmerView> {
        private final T mView;
        private int mAngle;
        private Consumer<T> mListener;

        public Builder(T view) {
            mView = view;
        }

        public Builder<T> setAngle(int angle) {
            mAngle = angle;
            return this;
        }

        /**
         * The listener receives the same view that was passed to the constructor when the sweep
         * ends.
         */
        public Builder<T> setFinishListener(Consumer<T> listener) {
            mListener = listener;
            return this;
        }

        public ShimmerDrawable<T> build() {
            return new ShimmerDrawable<>(this);
        }
    }
}
