/*
 * Draws two stroked arcs, one in the bottom-left and one in the bottom-right corner, curved to
 * follow the display's corner radius, and uses them as a touch handle. A touch passed to
 * handleTouchEvent picks a side from the half of the display it lands in. Per-side springs fade
 * that arc in and the other out, while a posted runnable thickens the stroke during a press. A
 * spring that settles visible with no press active schedules an auto-hide five seconds later; that
 * hide also blocks fade-ins through setAlphaByAnimation until the next touch. While attached, the
 * view limits its window's touchable area to small rectangles at the two bottom display corners
 * through the internal-insets listener.
 */
package com.android.wm.shell.windowdecor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.Slog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.internal.dynamicanimation.animation.DynamicAnimation;
import com.android.internal.dynamicanimation.animation.FloatValueHolder;
import com.android.internal.dynamicanimation.animation.SpringAnimation;
import com.android.internal.dynamicanimation.animation.SpringForce;
import com.android.wm.shell.fullscreen.OplusFlexibleWindowAnimationUtils;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.splitscreen.DividerUtils;

public class FullscreenTaskImageView extends ImageView implements
        ViewTreeObserver.OnComputeInternalInsetsListener {
    private static final String TAG = "FullscreenTaskImageView";
    public static final boolean DEBUG_PANIC =
            SystemProperties.getBoolean("persist.sys.assert.panic", false);
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_RIGHT = 1;
    private static final float MIN_STROKE_WIDTH = 4f;
    private static final float MAX_STROKE_WIDTH = 6f;
    /**
     * Stroke width change per 16 ms frame in dp, so a full 4 to 6 dp swing takes 10 frames, about
     * 160 ms.
     */
    private static final float ANIMATION_STEP = 0.2f;
    private int mCurrentPosition = POSITION_RIGHT;
    private Runnable mAnimationRunnable;
    private float mCurrentStrokeWidth = MIN_STROKE_WIDTH;
    private boolean mIsStrokeWidthAnimating = false;
    private static final long AUTO_HIDE_DELAY_MS = 5000L; // 5 seconds
    /**
     * Sets the hidden flag before fading out, so later fade-ins through the public
     * setAlphaByAnimation are dropped until handleTouchEvent or cancelAllAnimations clears it.
     */
    private final Runnable mAutoHideRunnable = () -> {
        mIsAutoHidden = true;
        setAlphaByAnimation(0f);
    };
    private boolean mIsPressed = false;
    private boolean mIsAutoHidden = false;
    private Paint mPaint;
    private RectF mRectF;
    // Touch regions
    private Region mTouchableRegion;
    /**
     * Each side has its own spring, driving the alpha that onDraw reads for that arc; it is
     * created on first use and reused afterwards.
     */
    private SpringAnimation mLeftAlphaSpringAnimation;
    private float mCurrentLeftAlpha = 0f;
    private SpringAnimation mRightAlphaSpringAnimation;
    private float mCurrentRightAlpha = 0f;

    public FullscreenTaskImageView(Context context) {
        super(context);
        init();
    }

    public FullscreenTaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullscreenTaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FullscreenTaskImageView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Maps the inset corner radius in dp to the arc sweep in degrees; for example 20 gives 90 -
     * 16*25/32 = 77.5, minus 14 = 63.5, and 50 gives 90 - 76*25/32 = 30.625 with no band applied.
     * Values up to 12 give a full 90 degree quarter and values above 50 give a fixed 40. The 10 to
     * 20 band only affects 13 to 19 here, because 12 and below return first.
     */
    private float computeAngle(int corner) {
        if (corner <= 12) {
            return 90;
        }
        if (corner > 50) {
            return 40;
        }
        float angle = (float)90 - ((float)(corner * 2 - 24) * 25 / (float)32);
        if (corner >= 10 && corner < 20) {
            angle -= 17.5f;
        }
        if (corner >= 20 && corner < 30) {
            angle -= 14f;
        }
        if (corner >= 30 && corner < 40) {
            angle -= 10.5f;
        }
        if (corner >= 40 && corner < 50) {
            angle -= 7f;
        }
        return angle;
    }

    /**
     * Runs on detach so no posted stroke frame or auto-hide fires on a detached view; the stroke
     * width keeps whatever value it last reached.
     */
    private void cancelAllAnimations() {
        if (mLeftAlphaSpringAnimation != null && mLeftAlphaSpringAnimation.isRunning()) {
            mLeftAlphaSpringAnimation.cancel();
        }
        if (mRightAlphaSpringAnimation != null && mRightAlphaSpringAnimation.isRunning()) {
            mRightAlphaSpringAnimation.cancel();
        }
        if (mAnimationRunnable != null) {
            removeCallbacks(mAnimationRunnable);
            mAnimationRunnable = null;
        }
        mIsStrokeWidthAnimating = false;

        mIsAutoHidden = false;
        removeCallbacks(mAutoHideRunnable);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // This width is only a starting value, because onDraw sets the stroke width for each arc
        // before drawing it.
        mPaint.setStrokeWidth(10f);
        mRectF = new RectF();
    }

    /**
     * Returns early when the last value reported by the spring's update listener already equals
     * the target. A running spring is retargeted, and an idle one is restarted from the alpha
     * currently drawn so the fade has no jump.
     */
    private void setLeftAlphaByAnimation(float alpha) {
        if (mCurrentLeftAlpha == alpha) {
            return;
        }
        Slog.d(TAG, "setLeftAlphaByAnimation: " + alpha);
        if (mLeftAlphaSpringAnimation != null) {
            if (mLeftAlphaSpringAnimation.isRunning()) {
                Slog.d(TAG, "leftAnimateToFinalPosition: " + alpha);
                mLeftAlphaSpringAnimation.animateToFinalPosition(alpha);
            } else {
                Slog.d(TAG, "restart left animation: " + alpha);
                SpringForce spring = mLeftAlphaSpringAnimation.getSpring();
                if (spring != null) {
                    spring.setFinalPosition(alpha);
                }
                mLeftAlphaSpringAnimation.setStartValue(mCurrentLeftAlpha);
                mLeftAlphaSpringAnimation.start();
            }
            return;
        }
        Slog.d(TAG, "new left animate: " + alpha);
        // The spring animates a detached FloatValueHolder, and the update listener copies each
        // value into mCurrentLeftAlpha and redraws. Response 0.3 and bounce 0 are turned into
        // stiffness and damping by the helper.
        mLeftAlphaSpringAnimation = new SpringAnimation(new FloatValueHolder(mCurrentLeftAlpha));
        SpringForce spring = new SpringForce();
        spring.setStiffness(FlexibleUtils.getStiffnessFromResponse(0.3f))
                .setDampingRatio(FlexibleUtils.getDampingRatioFromBounce(0.0f))
                .setFinalPosition(alpha);
        // 0.002 is about half of one 8-bit alpha step (1/255 is about 0.0039), so the spring
        // settles only when further change is no longer visible.
        mLeftAlphaSpringAnimation.setMinimumVisibleChange(0.002f);
        mLeftAlphaSpringAnimation.setSpring(spring);
        mLeftAlphaSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value,
                                          float velocity) {
                if (DEBUG_PANIC) {
                    Slog.d(TAG, "setLeftAlphaByAnimation.onAnimationUpdate: " + value);
                }
                mCurrentLeftAlpha = value;
                invalidate();
            }
        });
        // When the fade ends visible and no press is active, any pending auto-hide is replaced by
        // a new one five seconds out; removing it first keeps only one queued.
        mLeftAlphaSpringAnimation.addEndListener(((dynamicAnimation, b, value, velocity) -> {
            if (value > 0 && !mIsPressed) {
                removeCallbacks(mAutoHideRunnable);
                postDelayed(mAutoHideRunnable, AUTO_HIDE_DELAY_MS);
            }
        }));
        mLeftAlphaSpringAnimation.start();
    }

    /**
     * Mirrors setLeftAlphaByAnimation for the right arc, with its own spring, alpha field and
     * auto-hide scheduling.
     */
    private void setRightAlphaByAnimation(float alpha) {
        if (mCurrentRightAlpha == alpha) {
            return;
        }
        Slog.d(TAG, "setRightAlphaByAnimation: " + alpha);
        if (mRightAlphaSpringAnimation != null) {
            if (mRightAlphaSpringAnimation.isRunning()) {
                Slog.d(TAG, "rightAnimateToFinalPosition: " + alpha);
                mRightAlphaSpringAnimation.animateToFinalPosition(alpha);
            } else {
                Slog.d(TAG, "restart right animation: " + alpha);
                SpringForce spring = mRightAlphaSpringAnimation.getSpring();
                if (spring != null) {
                    spring.setFinalPosition(alpha);
                }
                mRightAlphaSpringAnimation.setStartValue(mCurrentRightAlpha);
                mRightAlphaSpringAnimation.start();
            }
            return;
        }
        Slog.d(TAG, "new right animate: " + alpha);
        mRightAlphaSpringAnimation = new SpringAnimation(new FloatValueHolder(mCurrentRightAlpha));
        SpringForce spring = new SpringForce();
        spring.setStiffness(FlexibleUtils.getStiffnessFromResponse(0.3f))
                .setDampingRatio(FlexibleUtils.getDampingRatioFromBounce(0.0f))
                .setFinalPosition(alpha);
        mRightAlphaSpringAnimation.setMinimumVisibleChange(0.002f);
        mRightAlphaSpringAnimation.setSpring(spring);
        mRightAlphaSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value,
                                          float velocity) {
                if (FullscreenTaskImageView.DEBUG_PANIC) {
                    Slog.d(TAG, "setRightAlphaByAnimation.onAnimationUpdate: " + value);
                }
                mCurrentRightAlpha = value;
                invalidate();
            }
        });
        mRightAlphaSpringAnimation.addEndListener(((dynamicAnimation, b, value, velocity) -> {
            if (value > 0 && !mIsPressed) {
                removeCallbacks(mAutoHideRunnable);
                postDelayed(mAutoHideRunnable, AUTO_HIDE_DELAY_MS);
            }
        }));
        mRightAlphaSpringAnimation.start();
    }

    /**
     * Replaces any running stroke animation with one that steps toward 6 dp when pressed or 4 dp
     * when released. Each step redraws and reposts itself every 16 ms until the width is clamped
     * at its limit.
     */
    private void startStrokeWidthAnimation(boolean pressed) {
        // 停止之前的动画
        if (mAnimationRunnable != null) {
            removeCallbacks(mAnimationRunnable);
        }
        mIsStrokeWidthAnimating = true;

        // 创建新的动画任务
        mAnimationRunnable = new Runnable() {
            @Override
            public void run() {

                if (pressed) {
                    mCurrentStrokeWidth += ANIMATION_STEP;
                    if (mCurrentStrokeWidth >= MAX_STROKE_WIDTH) {
                        mCurrentStrokeWidth = MAX_STROKE_WIDTH;
                        mIsStrokeWidthAnimating = false;
                    }
                } else {
                    mCurrentStrokeWidth -= ANIMATION_STEP;

                    if (mCurrentStrokeWidth <= MIN_STROKE_WIDTH) {
                        mCurrentStrokeWidth = MIN_STROKE_WIDTH;
                        mIsStrokeWidthAnimating = false;
                    }
                }
                invalidate();

                // 如果还在动画中，继续发送下一帧
                if (mIsStrokeWidthAnimating) {
                    postDelayed(this, 16); // 约60fps
                }
            }
        };

        post(mAnimationRunnable);
    }

    /**
     * Builds two overlapping rectangles at each bottom display corner, 24x32 dp and 32x22 dp,
     * whose union forms a stepped corner area in display pixels. The region stays empty while the
     * view is GONE.
     */
    private void updateTouchableRegion() {
        mTouchableRegion.setEmpty();
        int dw = getDisplay().getWidth();
        int dh = getDisplay().getHeight();
        int ialhw = OplusFlexibleWindowAnimationUtils.dpToPx(32, mContext.getResources());
        int ialhws = OplusFlexibleWindowAnimationUtils.dpToPx(22, mContext.getResources());
        int ialhwl = OplusFlexibleWindowAnimationUtils.dpToPx(24, mContext.getResources());

        Rect leftRect = new Rect(0, dh - ialhw, ialhwl, dh);
        Rect leftRects = new Rect(0, dh - ialhws, ialhw, dh);
        Rect rigthRect = new Rect(dw - ialhwl, dh - ialhw, dw, dh);
        Rect rigthRects = new Rect(dw - ialhw, dh - ialhws, dw, dh);
        // Touch region should always be empty if such view is invisible.
        if (getVisibility() != View.GONE) {
            mTouchableRegion.union(leftRect);
            mTouchableRegion.union(leftRects);
            mTouchableRegion.union(rigthRect);
            mTouchableRegion.union(rigthRects);
        }
        Slog.d(TAG, "Updating drag touchable region=" + mTouchableRegion);
        requestApplyInsets();
    }

    /**
     * Clears the auto-hidden flag first so fade-ins are accepted again. On down, the side comes
     * from raw X against half the display width: with a width of 1080, x = 539 selects left and x
     * = 540 selects right. Returns true for every action, including moves.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        mIsAutoHidden = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int dw = getDisplay().getWidth();
                if ((int) event.getRawX() < dw / 2) {
                    setPosition(POSITION_LEFT);
                } else {
                    setPosition(POSITION_RIGHT);
                }
                // Marking the view pressed before the springs finish stops their end listeners
                // from scheduling a hide during the press; the pending hide is then cancelled as
                // well.
                setPressed(true);
                invalidate();
                removeCallbacks(mAutoHideRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                // On release the stroke shrinks back and the arc is scheduled to fade out five
                // seconds later.
                postDelayed(mAutoHideRunnable, AUTO_HIDE_DELAY_MS);
                break;
        }
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The region must exist before the listener and onLayout can use it, and it is recycled on
        // detach. updateTouchableRegion and onComputeInternalInsets therefore rely on running only
        // while the view is attached.
        mTouchableRegion = Region.obtain();
        getViewTreeObserver().addOnComputeInternalInsetsListener(this);
    }

    @Override
    public void onComputeInternalInsets(ViewTreeObserver.InternalInsetsInfo inoutInfo) {
        Slog.d(TAG, "onComputeInternalInsets" + mTouchableRegion);
        // TOUCHABLE_INSETS_REGION makes the framework use only this region as the window's
        // touchable area.
        inoutInfo.touchableRegion.set(mTouchableRegion);
        inoutInfo.setTouchableInsets(ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the listener before recycling the region, so no insets pass reads a recycled
        // region.
        getViewTreeObserver().removeOnComputeInternalInsetsListener(this);
        mTouchableRegion.recycle();
        cancelAllAnimations();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass rebuilds the touch region, which reflects the current display size and
        // visibility.
        updateTouchableRegion();
    }

    /**
     * Fades only the currently selected side, and ignores fade-ins while auto-hidden; a fade-out
     * always passes the guard.
     */
    public void setAlphaByAnimation(float alpha) {
        if (mIsAutoHidden && alpha > 0f) {
            if (FullscreenTaskImageView.DEBUG_PANIC) {
                Slog.d(TAG, "setAlphaByAnimation: ignored because auto hidden");
            }
            return;
        }
        setAlphaByAnimation(alpha, mCurrentPosition);
    }

    /**
     * Fades the chosen side to 1 and the other to 0; any value other than the two constants fades
     * both to 0 but is still stored. The position is stored after the fades start, and onDraw uses
     * it to decide which arc gets the animated stroke width.
     */
    public void setPosition(int position) {
        setLeftAlphaByAnimation(position == POSITION_LEFT ? 1 : 0);
        setRightAlphaByAnimation(position == POSITION_RIGHT ? 1 : 0);
        mCurrentPosition = position;
    }

    @Override
    public void setPressed(boolean pressed) {
        // super.setPressed changes the drawable state, so the tint colour in onDraw can differ for
        // the pressed state.
        super.setPressed(pressed);
        mIsPressed = pressed;
        startStrokeWidthAnimation(pressed);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        // The display corner radius in pixels is converted to whole dp, then reduced by the 8 dp
        // inset with a floor of 12. For example, a radius of 40 dp gives hr = 32, and
        // computeAngle(32) = 90 - 40*25/32 - 10.5 = 48.25 degrees.
        int radius = (int) DividerUtils.pxToDp((int) (float) OplusFlexibleWindowAnimationUtils
                .getDisplayCornerRadius(mContext.getDisplay()), mContext.getResources());

        int temp = 8;
        int hr = Math.max(radius - temp, 12);
        // Opaque grey is used unless a tint list supplies a colour for the current drawable state.
        int color = Color.parseColor("#FF666666");
        if (getImageTintList() != null) {
            color = getImageTintList().getColorForState(getDrawableState(), color);
        }
        float angle = computeAngle(hr);
        float strokeWidth = mCurrentStrokeWidth;

        if (DEBUG_PANIC) {
            Slog.d(TAG, "onDraw hw = " + radius + " corner =" + hr + " angle = "
                    + angle + " strokeWidth = " + strokeWidth + " temp = " + temp + " color = "
                    + color + " mCurrentRightAlpha = " + mCurrentRightAlpha + " mCurrentLeftAlpha = "
                    + mCurrentLeftAlpha + " mCurrentPosition = " + mCurrentPosition);
        }

        // 左侧圆环
        float leftStrokeWidth = mCurrentPosition == POSITION_LEFT ? this.mCurrentStrokeWidth : MIN_STROKE_WIDTH;
        mPaint.setStrokeWidth(OplusFlexibleWindowAnimationUtils.dpToPx(leftStrokeWidth, mContext.getResources()));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        // Spring alpha in 0..1 is scaled to the paint's 0..255 range; a value of 0 makes the arc
        // invisible without skipping the draw.
        mPaint.setAlpha((int) (mCurrentLeftAlpha * 255));
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 设置圆角端点

        // Arc in the bottom-left corner, centered on 135 degrees
        float left = OplusFlexibleWindowAnimationUtils.dpToPx(temp, mContext.getResources());
        // The arc's bounding square is 2*hr dp wide, inset 8 dp from the left and bottom edges, so
        // it traces a circle concentric with a rounded corner of radius hr + 8 dp.
        float top = h - OplusFlexibleWindowAnimationUtils.dpToPx(hr * 2 + temp, mContext.getResources());
        float right = OplusFlexibleWindowAnimationUtils.dpToPx(hr * 2 + temp, mContext.getResources());
        float bottom = h - OplusFlexibleWindowAnimationUtils.dpToPx(temp, mContext.getResources());

        mRectF.set(left, top, right, bottom);
        // The canvas measures angles clockwise from the positive x axis with y pointing down, so
        // 135 degrees points to the bottom-left. With angle 48.25, the start is 90 + 20.875 =
        // 110.875 and the end is 159.125, centred on 135.
        float startAngle = 90 + (90 - angle) / 2;
        float sweepAngle = angle;
        canvas.drawArc(mRectF, startAngle, sweepAngle, false, mPaint);

        // 右侧圆环
        float rightStrokeWidth = mCurrentPosition == POSITION_RIGHT ? this.mCurrentStrokeWidth : MIN_STROKE_WIDTH;
        mPaint.setStrokeWidth(OplusFlexibleWindowAnimationUtils.dpToPx(rightStrokeWidth, mContext.getResources()));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setAlpha((int) (mCurrentRightAlpha * 255));
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 设置圆角端点

        // Arc in the bottom-right corner, centered on 45 degrees
        left = w - OplusFlexibleWindowAnimationUtils.dpToPx(hr * 2 + temp, mContext.getResources());
        top = h - OplusFlexibleWindowAnimationUtils.dpToPx(hr * 2 + temp, mContext.getResources());
        right = w - OplusFlexibleWindowAnimationUtils.dpToPx(temp, mContext.getResources());
        bottom = h - OplusFlexibleWindowAnimationUtils.dpToPx(temp, mContext.getResources());

        mRectF.set(left, top, right, bottom);
        // Starting at (90 - angle) / 2 centres the sweep on 45 degrees, the bottom-right
        // direction; with angle 90 it spans exactly 0 to 90.
        startAngle = (90 - angle) / 2;
        sweepAngle = angle;
        canvas.drawArc(mRectF, startAngle, sweepAngle, false, mPaint);
    }

    /**
     * Position values other than the two constants are ignored here, so no animation starts for
     * them.
     */
    private void setAlphaByAnimation(float alpha, int position) {
        if (position == POSITION_LEFT) {
            setLeftAlphaByAnimation(alpha);
        } else if (position == POSITION_RIGHT) {
            setRightAlphaByAnimation(alpha);
        }
    }
}
