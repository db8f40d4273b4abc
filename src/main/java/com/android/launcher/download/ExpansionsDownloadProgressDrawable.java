/*
 * Draws a small download indicator next to a BubbleTextView's title: a circular progress ring, a
 * two-bar pause icon, or both while cross-fading between them. Its size comes from the view's text
 * size. Callers push updates through applyProgressAndState, which hands the state code to setState
 * to start the ring/pause transition sets and then animates mCurrentProgress toward the new value.
 * The animators only write shared fields (alphas, pause scale, stroke width, radius, current
 * size), and draw reads those fields to choose and paint the layers. The startup and finish
 * animators grow or shrink mCurrentDrawableSize and reset the bounds, and invalidateSelf makes the
 * host text view lay out again so the span's width follows.
 */
package com.android.launcher.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.widget.TextView;

import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.icons.span.ImagePrefixSpan;
import com.android.launcher3.icons.span.SpannableStringWithPrefix;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;

import java.lang.ref.WeakReference;

/**
 * A progress indicator which consists of two parts:
 * a circular progress ring and a pause icon.
 */
public class ExpansionsDownloadProgressDrawable extends Drawable implements
        ImagePrefixSpan.IMargin, SpannableStringWithPrefix.ITextAppearanceChangedListener {
    private static final String TAG = "ExpansionsDownloadProgressDrawable";

    /**
     * Collapsed size used by the startup and finish animators; a size of 0 also makes the drawing
     * scale factor 0, so nothing shows.
     */
    private static final int MIN_DRAWABLE_BOUNDS_SIZE = 0;

    private static final long PROGRESS_CHANGE_ANIMA_DURATION = 267L;
    private static final long PROGRESS_DISMISS_ANIMA_DURATION = 400L;
    private static final long PROGRESS_SHOW_ANIMA_DURATION = 417L;

    private static final long PAUSE_DISMISS_ANIMA_DURATION = 400L;
    private static final long PAUSE_SHOW_ANIMA_DURATION = 417L;

    private static final int MIN_ALPHA = 0;
    private static final int MAX_ALPHA = 0XFF;

    private static final float CIRCLE_DEGREE = 360.0f;
    private static final float INIT_CIRCLE_ANGLES = -90.0f;

    /**
     * All size factors are fractions of mDrawableSize. For a text size of 40 the drawable is 36,
     * the right margin 9 and the ring stroke 9.
     */
    private static final float DEFAULT_MARGIN_RIGHT_FACTOR = 0.25f;
    private static final float DEFAULT_DRAWABLE_SIZE_FACTOR = 0.9f;
    private static final float DEFAULT_PROGRESS_STORE_WIDTH_FACTOR = 0.25f;
    private static final float DEFAULT_PROGRESS_TOTAL = 100.0f;

    private static final float DEFAULT_PAUSE_ICON_LINE_HEIGHT_FACTOR = 0.75f;
    private static final float DEFAULT_PAUSE_ICON_LINE_WIDTH_FACTOR = 0.19416f;
    private static final float DEFAULT_PAUSE_ICON_LINE_RADIUS = 1.0f;

    private static final int ICON_BACKGROUND_COLOR_NORMAL = 0x4C_FF_FF_FF;
    private static final int ICON_BACKGROUND_COLOR_BLACK = 0x33_00_00_00;

    private static final int ICON_FOREGROUND_COLOR_NORMAL = 0xFF_FF_FF_FF;
    private static final int ICON_FOREGROUND_COLOR_BLACK = 0x33_00_00_00;

    /**
     * The progress circle radius:
     * In the animation, it has a scale-down effect.
     */
    private static final float PROGRESS_CIRCLE_RADIUS_SCALE_FACTOR = 0.9f;
    /**
     * Radius = size / 2 - stroke / 4. With size 36 and stroke 9 this is 18 - 2.25 = 15.75.
     */
    private static final float PROGRESS_CIRCLE_RADIUS_DENOMINATOR_2 = 2.0f;
    private static final float PROGRESS_CIRCLE_RADIUS_DENOMINATOR_4 = 4.0f;

    private static final float PATH_INTERPOLATOR_PARAM_1 = 1f;
    private static final float PATH_INTERPOLATOR_PARAM_0_83 = 0.83f;
    private static final float PATH_INTERPOLATOR_PARAM_0_67 = 0.67f;
    private static final float PATH_INTERPOLATOR_PARAM_0_33 = 0.33f;
    private static final float PATH_INTERPOLATOR_PARAM_0_3 = 0.3f;
    private static final float PATH_INTERPOLATOR_PARAM_0_1 = 0.1f;
    private static final float PATH_INTERPOLATOR_PARAM_0 = 0f;

    /**
     * Stroke width the ring shrinks to when it fades out, and grows back from when it reappears.
     */
    private static final float MIN_PROGRESS_STOKE_WIDTH = 1.0f;

    /**
     * Keys that tie each PropertyValuesHolder in the scale animators to the getAnimatedValue
     * lookups in their update listeners.
     */
    private static final String PROPERTY_NAME_PROGRESS_STROKE = "progress_stroke";
    private static final String PROPERTY_NAME_PROGRESS_RADIUS = "progress_radius";

    private final CharSequence mItemTile;
    private final ItemInfo mItemInfo;
    /**
     * Extra space reserved around the drawable; only the right side is used.
     */
    private final RectF mMargin = new RectF();
    /**
     * Full-size radius and stroke, kept so animations can restore them after the dismiss animator
     * has shrunk the working values.
     */
    private final float mInvariantProgressCircleRadius;
    private final float mInvariantProgressStrokeWidth;

    private float mProgressTotal = DEFAULT_PROGRESS_TOTAL;
    /**
     * Progress currently drawn; the progress-change animator moves it between mPreProgress and the
     * newly requested value.
     */
    private float mCurrentProgress;
    private float mPreProgress;
    private Paint mProgressPaint;
    private float mProgressStrokeWidth;
    private float mProgressCircleRadius;
    /**
     * Ring and pause alphas start at full. The transition animators drive them between 0 and 255,
     * and a value of 0 or less makes the matching draw method return early.
     */
    private int mProgressAlpha = MAX_ALPHA;
    private int mProgressIconBackgroundColor = ICON_BACKGROUND_COLOR_NORMAL;
    private int mProgressIconForegroundColor = ICON_FOREGROUND_COLOR_NORMAL;

    /**
     * mDrawableSize is the fixed full size, and mCurrentDrawableSize is the animated size used for
     * the bounds and the drawing scale.
     */
    private int mDrawableSize;
    private int mCurrentDrawableSize;
    /**
     * Area the two pause bars fill, centred in a square of mCurrentDrawableSize; onBoundsChange
     * recomputes it.
     */
    private RectF mPauseIconVisibleRect = new RectF();
    private float mPauseIconLineHeight;
    private float mPauseIconLineWidth;
    private float mPauseIconLineRadius;
    private float mPauseIconScale = 1.0f;
    private int mPauseIconAlpha = MAX_ALPHA;
    private int mPauseIconForegroundColor = ICON_FOREGROUND_COLOR_NORMAL;
    /**
     * Starting value that matches neither the progress nor the pause codes, so the first setState
     * into either group runs that group's transition.
     */
    private int mCurInstallState = Integer.MIN_VALUE;
    /**
     * The view is held weakly, so every use has to handle a cleared reference; each method falls
     * back to plain Drawable behaviour or a factor of 1.
     */
    private WeakReference<BubbleTextView> mBubbleTextViewWeakRef;
    private Paint mPausePaint;

    private ValueAnimator mProgressChangeAnimator;

    private ValueAnimator mStartupAnimator;
    private ValueAnimator mFinishAnimator;

    private ValueAnimator mProgressDismissScaleAnimator;
    private ValueAnimator mProgressDismissAlphaAnimator;

    private ValueAnimator mProgressShowScaleAnimator;
    private ValueAnimator mProgressShowAlphaAnimator;

    private ValueAnimator mPauseIconDismissScaleAnimator;
    private ValueAnimator mPauseIconDismissAlphaAnimator;

    private ValueAnimator mPauseIconShowScaleAnimator;
    private ValueAnimator mPauseIconShowAlphaAnimator;

    /**
     * One set moves from ring to pause and the other from pause to ring. draw shows both layers
     * while either set is running.
     */
    private AnimatorSet mProgressToPauseAnimaSet;
    private AnimatorSet mPauseToProgressAnimaSet;
    /**
     * Makes the first invalidateSelf call force a text relayout even when no size animation is
     * running.
     */
    private boolean mInitInvalidate;

    public ExpansionsDownloadProgressDrawable(BubbleTextView bubbleTextView, final ItemInfo item) {
        mBubbleTextViewWeakRef = new WeakReference<>(bubbleTextView);
        mInitInvalidate = true;
        mItemTile = item.title;
        mItemInfo = item;
        // With no view the text size is 0, so the drawable size, margin, stroke and pause sizes
        // all become 0.
        final float bubbleTextSize = bubbleTextView != null ? bubbleTextView.getTextSize() : 0f;
        mDrawableSize = (int) (bubbleTextSize * DEFAULT_DRAWABLE_SIZE_FACTOR);
        mMargin.right = (int) (mDrawableSize * DEFAULT_MARGIN_RIGHT_FACTOR);
        // Items still waiting for their startup animation begin collapsed to size 0; the startup
        // animator later grows them to mDrawableSize.
        if (item.mInstallState.isStartup()) {
            mCurrentDrawableSize = MIN_DRAWABLE_BOUNDS_SIZE;
        } else {
            mCurrentDrawableSize = mDrawableSize;
        }
        // setBounds reaches onBoundsChange, which lays out the pause rect while the pause line
        // sizes are still unset. They are set below, and then the rect is computed again.
        updateBounds();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG, String.format("[init][%s]bubbleTextSize=%f,"
                            + "DrawableSize=%d,MarginRight=%f,playStartup=%s,item=%s",
                    mItemTile, bubbleTextSize, mDrawableSize, mMargin.right,
                    item.mInstallState.isStartup(), item));
        }

        // Init text foreground color.
        if (bubbleTextView != null && bubbleTextView.getTag() instanceof AppInfo) {
            // Picks the title style by wallpaper brightness, but only for views tagged with
            // AppInfo.
            if (WallpaperResolver.isWorkspaceWpBright()) {
                bubbleTextView.setTextAppearance(R.style.IconText_Bright_Wallpaper);
            } else {
                bubbleTextView.setTextAppearance(R.style.IconText_Normal_Wallpaper);
            }
        }

        // Init progressRing.
        mProgressStrokeWidth = mDrawableSize * DEFAULT_PROGRESS_STORE_WIDTH_FACTOR;
        mInvariantProgressStrokeWidth = mProgressStrokeWidth;

        // Init pause state.
        mPauseIconLineHeight = mDrawableSize * DEFAULT_PAUSE_ICON_LINE_HEIGHT_FACTOR;
        mPauseIconLineWidth = mDrawableSize * DEFAULT_PAUSE_ICON_LINE_WIDTH_FACTOR;
        if (bubbleTextView != null) {
            // Corner radius is one density-independent pixel converted to pixels by the display
            // density.
            mPauseIconLineRadius = DEFAULT_PAUSE_ICON_LINE_RADIUS
                    * bubbleTextView.getResources().getDisplayMetrics().density;
        } else {
            mPauseIconLineRadius = 0;
        }

        mProgressCircleRadius = mDrawableSize / PROGRESS_CIRCLE_RADIUS_DENOMINATOR_2
                - mProgressStrokeWidth / PROGRESS_CIRCLE_RADIUS_DENOMINATOR_4;
        // The radius and stroke finals are saved here, and initAnimators uses them as the end
        // values of its scale animators. That is why initAnimators has to run after both are
        // computed.
        mInvariantProgressCircleRadius = mProgressCircleRadius;

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        // Set the paint to be rounded
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(mProgressStrokeWidth);

        mPausePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPausePaint.setStyle(Paint.Style.FILL);
        mPausePaint.setColor(mPauseIconForegroundColor);

        // Recomputed now that mPauseIconLineWidth and mPauseIconLineHeight are known.
        updatePauseIconVisibleRect();

        initAnimators();
    }

    /**
     * Called once the finish animation passed to playFinishAnimationIfNeed has ended.
     */
    public interface IFinishCallback {
        void onFinished();
    }

    /**
     * Builds every animator once. Each one only writes fields and invalidates, and the
     * AnimatorSets built in setState reuse these same instances.
     */
    private void initAnimators() {
        mProgressChangeAnimator = new ValueAnimator();
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0_1,
                PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1,
                mProgressChangeAnimator);
        mProgressChangeAnimator.setDuration(PROGRESS_CHANGE_ANIMA_DURATION);
        mProgressChangeAnimator.addUpdateListener(this::updateCurrentProgress);
        // Restores full stroke, alpha and radius whenever a progress update starts. A ring left
        // shrunk or faded by the pause transition therefore reappears at full size.
        mProgressChangeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mProgressStrokeWidth = mInvariantProgressStrokeWidth;
                mProgressAlpha = MAX_ALPHA;
                mProgressCircleRadius = mInvariantProgressCircleRadius;
            }
        });

        // Dismiss shrinks the stroke from its full width to 1 and the radius to 90%. For size 36
        // that is stroke 9 to 1 and radius 15.75 to about 14.18.
        PropertyValuesHolder pvhStroke = PropertyValuesHolder.ofFloat(PROPERTY_NAME_PROGRESS_STROKE,
                mInvariantProgressStrokeWidth, MIN_PROGRESS_STOKE_WIDTH);
        PropertyValuesHolder pvhRadius = PropertyValuesHolder.ofFloat(PROPERTY_NAME_PROGRESS_RADIUS,
                mInvariantProgressCircleRadius,
                mInvariantProgressCircleRadius * PROGRESS_CIRCLE_RADIUS_SCALE_FACTOR);
        mProgressDismissScaleAnimator = ValueAnimator.ofPropertyValuesHolder(pvhStroke, pvhRadius);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_1, mProgressDismissScaleAnimator);
        mProgressDismissScaleAnimator.setDuration(PROGRESS_DISMISS_ANIMA_DURATION);
        mProgressDismissScaleAnimator.addUpdateListener(this::applyStrokeAndRadius);

        mProgressDismissAlphaAnimator = ValueAnimator.ofInt(MAX_ALPHA, MIN_ALPHA);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_83,
                PATH_INTERPOLATOR_PARAM_1, mProgressDismissAlphaAnimator);
        mProgressDismissAlphaAnimator.setDuration(PROGRESS_DISMISS_ANIMA_DURATION);
        mProgressDismissAlphaAnimator.addUpdateListener(this::applyProgressAlpha);

        // Show runs the same two properties in reverse, from the shrunk values back to the full
        // ones.
        pvhStroke = PropertyValuesHolder.ofFloat(PROPERTY_NAME_PROGRESS_STROKE,
                MIN_PROGRESS_STOKE_WIDTH, mInvariantProgressStrokeWidth);
        pvhRadius = PropertyValuesHolder.ofFloat(PROPERTY_NAME_PROGRESS_RADIUS,
                mInvariantProgressCircleRadius * PROGRESS_CIRCLE_RADIUS_SCALE_FACTOR,
                mInvariantProgressCircleRadius);
        mProgressShowScaleAnimator = ValueAnimator.ofPropertyValuesHolder(pvhStroke, pvhRadius);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1,
                PATH_INTERPOLATOR_PARAM_1, mProgressShowScaleAnimator);
        mProgressShowScaleAnimator.setDuration(PROGRESS_SHOW_ANIMA_DURATION);
        mProgressShowScaleAnimator.addUpdateListener(
                (animation) -> {
                    mProgressStrokeWidth =
                            (float) animation.getAnimatedValue(PROPERTY_NAME_PROGRESS_STROKE);
                    mProgressCircleRadius =
                            (float) animation.getAnimatedValue(PROPERTY_NAME_PROGRESS_RADIUS);
                    invalidateSelf();
                });

        mProgressShowAlphaAnimator = ValueAnimator.ofInt(MIN_ALPHA, MAX_ALPHA);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1,
                PATH_INTERPOLATOR_PARAM_1, mProgressShowAlphaAnimator);
        mProgressShowAlphaAnimator.setDuration(PROGRESS_SHOW_ANIMA_DURATION);
        mProgressShowAlphaAnimator.addUpdateListener(
                (animation) -> {
                    final int alpha = (int) animation.getAnimatedValue();
                    if (alpha != mProgressAlpha) {
                        mProgressAlpha = alpha;
                        invalidateSelf();
                    }
                });

        // The pause scale goes from 1 to 0 while the bars fade out. drawPauseState applies it
        // around the centre of the pause rect.
        mPauseIconDismissScaleAnimator = ValueAnimator.ofFloat(1f, 0f);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1,
                PATH_INTERPOLATOR_PARAM_1, mPauseIconDismissScaleAnimator);
        mPauseIconDismissScaleAnimator.setDuration(PAUSE_DISMISS_ANIMA_DURATION);
        mPauseIconDismissScaleAnimator.addUpdateListener(
                (animation) -> {
                    mPauseIconScale = (float) animation.getAnimatedValue();
                    invalidateSelf();
                });

        mPauseIconDismissAlphaAnimator = ValueAnimator.ofInt(MAX_ALPHA, MIN_ALPHA);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1,
                PATH_INTERPOLATOR_PARAM_1, mPauseIconDismissAlphaAnimator);
        mPauseIconDismissAlphaAnimator.setDuration(PAUSE_DISMISS_ANIMA_DURATION);
        mPauseIconDismissAlphaAnimator.addUpdateListener(
                (animation) -> {
                    final int alpha = (int) animation.getAnimatedValue();
                    if (alpha != mPauseIconAlpha) {
                        mPauseIconAlpha = alpha;
                        invalidateSelf();
                    }
                });

        mPauseIconShowScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1,
                PATH_INTERPOLATOR_PARAM_1, mPauseIconShowScaleAnimator);
        mPauseIconShowScaleAnimator.setDuration(PAUSE_SHOW_ANIMA_DURATION);
        mPauseIconShowScaleAnimator.addUpdateListener(
                (animation) -> {
                    mPauseIconScale = (float) animation.getAnimatedValue();
                    invalidateSelf();
                });

        mPauseIconShowAlphaAnimator = ValueAnimator.ofInt(MIN_ALPHA, MAX_ALPHA);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_33,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_67,
                PATH_INTERPOLATOR_PARAM_1, mPauseIconShowAlphaAnimator);
        mPauseIconShowAlphaAnimator.setDuration(PAUSE_SHOW_ANIMA_DURATION);
        mPauseIconShowAlphaAnimator.addUpdateListener(this::applyPauseAlpha);

        // Empty placeholder sets, so draw and endProgressPauseTransitAnimators can query them
        // before any transition exists.
        mProgressToPauseAnimaSet = new AnimatorSet();
        mPauseToProgressAnimaSet = new AnimatorSet();

        // Startup and finish animate the drawable size between 0 and full. Each frame resets the
        // bounds, which changes the span's width.
        mStartupAnimator = ValueAnimator.ofInt(MIN_DRAWABLE_BOUNDS_SIZE, mDrawableSize);
        mStartupAnimator.setDuration(PROGRESS_SHOW_ANIMA_DURATION);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1,
                PATH_INTERPOLATOR_PARAM_1, mStartupAnimator);
        mStartupAnimator.addUpdateListener((animation) -> {
            mCurrentDrawableSize = (int) animation.getAnimatedValue();
            updateBounds();
        });

        mFinishAnimator = ValueAnimator.ofInt(mDrawableSize, MIN_DRAWABLE_BOUNDS_SIZE);
        mFinishAnimator.setDuration(PROGRESS_SHOW_ANIMA_DURATION);
        InterpolatorHelper.applyCubicBezier(PATH_INTERPOLATOR_PARAM_0_3,
                PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1,
                PATH_INTERPOLATOR_PARAM_1, mFinishAnimator);
        mFinishAnimator.addUpdateListener(this::applyDrawableSize);
    }

    /**
     * Codes 0, 4 and 100 count as the ring-showing group. Moving between them does not start a
     * ring/pause transition.
     */
    private boolean isProgressState(int myInstallingState) {
        return myInstallingState == 0
                || myInstallingState == 4
                || myInstallingState == 100;
    }

    /**
     * Codes 1 and 2 count as the pause group.
     */
    private boolean isPauseState(int myInstallingState) {
        return myInstallingState == 2
                || myInstallingState == 1;
    }

    /**
     * end() jumps a running set to its final values, so the next transition starts from a settled
     * state. Both sets share child animators, which must not run under two sets at once.
     */
    private void endProgressPauseTransitAnimators() {
        if (mProgressToPauseAnimaSet.isRunning()) {
            mProgressToPauseAnimaSet.end();
        }
        if (mPauseToProgressAnimaSet.isRunning()) {
            mPauseToProgressAnimaSet.end();
        }
    }

    private void updateCurrentProgress(ValueAnimator animation) {
        mCurrentProgress = (float) animation.getAnimatedValue();
        invalidateSelf();
    }

    private void applyStrokeAndRadius(ValueAnimator animation) {
        mProgressStrokeWidth = (float) animation.getAnimatedValue(PROPERTY_NAME_PROGRESS_STROKE);
        mProgressCircleRadius = (float) animation.getAnimatedValue(PROPERTY_NAME_PROGRESS_RADIUS);
        invalidateSelf();
    }

    private void applyDrawableSize(ValueAnimator animation) {
        mCurrentDrawableSize = (int) animation.getAnimatedValue();
        updateBounds();
    }

    /**
     * Updates and invalidates only when the integer alpha actually changes. During size animations
     * an invalidation can trigger a text relayout.
     */
    private void applyProgressAlpha(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue();
        if (alpha != mProgressAlpha) {
            mProgressAlpha = alpha;
            invalidateSelf();
        }
    }

    private void applyPauseAlpha(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue();
        if (alpha != mPauseIconAlpha) {
            mPauseIconAlpha = alpha;
            invalidateSelf();
        }
    }

    /**
     * Starts a transition only when the state crosses from outside a group into it. needAnima
     * false starts the set and ends it at once, which applies the final values immediately.
     */
    private void setState(int newState, boolean needAnima) {
        LogUtils.d("InstallApp", TAG, String.format(
                "[setState]old=%d,new=%d,needAnima=%s,info=%s",
                mCurInstallState, newState, needAnima, mItemInfo));
        // A repeated state does nothing, which keeps a running transition from restarting.
        if (mCurInstallState == newState) {
            return;
        }

        // The finally block records the new state even on the early startup return below. A later
        // call with the same state therefore will not retry the transition.
        try {
            if (isProgressState(newState) && !isProgressState(mCurInstallState)) {
                // An item still marked startup skips the ring animation here.
                // applyProgressAndState then plays the startup animator after setState returns.
                if (mItemInfo.mInstallState.isStartup()) {
                    return;
                }

                // == Do progress ring's animation
                endProgressPauseTransitAnimators();

                // Pause -> Progress
                mPauseToProgressAnimaSet = new AnimatorSet();
                // Fades the ring in and grows it back while the pause bars fade out and shrink,
                // all over the same time span.
                mPauseToProgressAnimaSet.playTogether(
                        mProgressShowAlphaAnimator,
                        mProgressShowScaleAnimator,
                        mPauseIconDismissAlphaAnimator,
                        mPauseIconDismissScaleAnimator);
                mPauseToProgressAnimaSet.start();
                if (!needAnima) {
                    mPauseToProgressAnimaSet.end();
                }
            } else if (isPauseState(newState) && !isPauseState(mCurInstallState)) {
                // When the first state reached is a pause state, the item grows from size 0 with
                // the pause icon at its initial full alpha and scale, instead of cross-fading.
                if (mItemInfo.mInstallState.isStartup()) {
                    // == Do view's startup animation
                    mItemInfo.mInstallState.setStartup(false);
                    mStartupAnimator.start();
                    if (!needAnima) {
                        mStartupAnimator.end();
                    }
                } else {
                    // == Do progress ring's animation
                    endProgressPauseTransitAnimators();

                    // Progress -> Pause
                    mPauseToProgressAnimaSet = new AnimatorSet();
                    // Fades the ring out and shrinks it while the pause bars fade in and scale up.
                    mProgressToPauseAnimaSet.playTogether(
                            mProgressDismissScaleAnimator,
                            mProgressDismissAlphaAnimator,
                            mPauseIconShowAlphaAnimator,
                            mPauseIconShowScaleAnimator);
                    mProgressToPauseAnimaSet.start();
                    if (!needAnima) {
                        mProgressToPauseAnimaSet.end();
                    }
                }
            }
        } finally {
            mCurInstallState = newState;
        }
    }

    /**
     * Width includes the right margin, so text after the span starts that far past the icon; the
     * height is the icon size alone.
     */
    private void updateBounds() {
        setBounds(MIN_DRAWABLE_BOUNDS_SIZE, MIN_DRAWABLE_BOUNDS_SIZE,
                (int) (mCurrentDrawableSize + mMargin.right),
                mCurrentDrawableSize);
    }

    /**
     * Centres a box three bar-widths wide and one bar tall. For size 36 the insets are about 7.51
     * horizontally and 4.5 vertically. If the icon is larger than the drawable on an axis, that
     * inset is 0.
     */
    private void updatePauseIconVisibleRect() {
        final float width = mCurrentDrawableSize;
        final float height = mCurrentDrawableSize;
        final float iconWidth = mPauseIconLineWidth * 3;
        final float iconHeight = mPauseIconLineHeight;

        mPauseIconVisibleRect.set(0, 0, width, height);
        final float insetX = (iconWidth < width) ? (width - iconWidth) / 2 : 0;
        final float insetY = (iconHeight < height) ? (height - iconHeight) / 2 : 0;
        mPauseIconVisibleRect.inset(insetX, insetY);
    }

    /**
     * Update the progress for the drawable.
     *
     * @param progress The progress to display. This must be between 0 and the maximum set, or
     *                 else it will be clipped to lie between these two values.
     */
    public void applyProgressAndState(int progress, int state, boolean needAnima) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG,
                    String.format("[applyProgressAndState]progress=%d,preProgress=%f,"
                                    + "total=%f,state=%d,needAnima=%s,playStartup=%s,info=%s",
                            progress, mPreProgress, mProgressTotal, mCurInstallState,
                            needAnima, mItemInfo.mInstallState.isStartup(), mItemInfo));
        }

        // setState runs first, so the group test below sees the new state.
        setState(state, needAnima);
        if (!isProgressState(mCurInstallState)) {
            invalidateSelf();
            return;
        }

        // A running animation is cancelled, and the next one starts from the value currently
        // shown. For example, if 40 to 60 is interrupted at 52 by a request for 80, the ring
        // animates from 52 to 80.
        mPreProgress = mCurrentProgress;
        if (mProgressChangeAnimator.isRunning()) {
            mProgressChangeAnimator.cancel();
        }
        // Only the upper end is capped here; drawCircleProgress clamps negative values to 0 when
        // it draws.
        mProgressChangeAnimator
                .setFloatValues(mPreProgress,
                        progress > mProgressTotal ? mProgressTotal : progress);
        // The first progress update of an item marked startup clears the flag and grows the
        // drawable. The ring animation then runs at the same time.
        if (mItemInfo.mInstallState.isStartup()) {
            mItemInfo.mInstallState.setStartup(false);
            mStartupAnimator.start();
            if (!needAnima) {
                mStartupAnimator.end();
            }
        }
        mProgressChangeAnimator.start();
        if (!needAnima) {
            mProgressChangeAnimator.end();
        }
    }

    /**
     * Reads the host view's text alpha, so the indicator fades together with the title. Returns 1
     * when the view is gone.
     */
    private float getBubbleTextAlphaFactor() {
        if (mBubbleTextViewWeakRef.get() == null) {
            return 1f;
        }
        final Property<BubbleTextView, Float> property = BubbleTextView.TEXT_ALPHA_PROPERTY;
        final float factor = property.get(mBubbleTextViewWeakRef.get());
        return factor;
    }

    private void drawCircleProgress(Canvas canvas, Paint paint, float progress, float total) {
        if (mProgressAlpha <= 0) {
            return;
        }
        // When the view's text-drawing node is enabled, the text alpha factor is not applied.
        final boolean enableDrawTextNode = mBubbleTextViewWeakRef.get() == null ? false :
                mBubbleTextViewWeakRef.get()
                        .getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_TEXT_NODE);

        float centerX = mCurrentDrawableSize / 2f;
        float centerY = mCurrentDrawableSize / 2f;
        float radius = mProgressCircleRadius;
        // The scale follows the size animation: 0 when collapsed and 1 at full size, centred on
        // the drawable.
        float rate = (float) mCurrentDrawableSize / mDrawableSize;
        float indeterminateProgress = 0;

        canvas.save();
        canvas.scale(rate, rate, centerX, centerY);

        paint.setStrokeWidth(mProgressStrokeWidth);
        paint.setColor(mProgressIconBackgroundColor);
        final float bubbleTextAlphaFactor = getBubbleTextAlphaFactor();
        // The alpha of the background colour just set, used as the base opacity of the ring track.
        final float bubbleTextColorOpacity = paint.getAlpha();

        // 这里主要是控制的arc和circle在绘制是半透明的影响，而且叠加上和bubbleTextView的透明度变化保持一致
        final float overlayAlpha = (float) mProgressAlpha / MAX_ALPHA;
        // The track's opacity is the colour's alpha times the ring fade. For example, a colour
        // alpha of 100 with mProgressAlpha 128 gives about 50, and a text alpha factor of 0.5
        // lowers that to about 25.
        final float expectAlpha = overlayAlpha * bubbleTextColorOpacity;
        paint.setAlpha(enableDrawTextNode ? Math.round(expectAlpha)
                : Math.round(expectAlpha * bubbleTextAlphaFactor));
        // 绘制背景
        canvas.drawCircle(centerX, centerY, radius, paint);

        // 以下绘制弧线
        if (total > 0) {
            // Clamps to the range 0 to total. The arc starts at the top (-90 degrees) and sweeps
            // clockwise, so 25 of 100 sweeps 90 degrees, ending at the 3 o'clock position.
            indeterminateProgress = (progress > total) ? total : (progress < 0 ? 0 : progress);
            paint.setColor(mProgressIconForegroundColor);
            // The arc ignores the foreground colour's own alpha. It uses the ring fade times the
            // text alpha factor, or full alpha when the text node is enabled.
            final float expectAlphaInner = mProgressAlpha * bubbleTextAlphaFactor;
            final int progressAlpha = enableDrawTextNode ? MAX_ALPHA
                    : Math.round(expectAlphaInner);
            paint.setAlpha(progressAlpha);
            canvas.drawArc(centerX - radius,
                    centerY - radius,
                    centerX + radius,
                    centerY + radius,
                    INIT_CIRCLE_ANGLES,
                    (indeterminateProgress / total) * CIRCLE_DEGREE,
                    false,
                    paint);
        }
        canvas.restore();
    }

    /**
     * Draws two rounded bars, each one third of the pause rect's width, at its left and right
     * edges with a gap of the same width between them. The size scale and the pause animation
     * scale are both applied around the rect's centre.
     */
    private void drawPauseState(Canvas canvas, Paint paint) {
        if (mPauseIconAlpha <= 0) {
            return;
        }

        final float lineWidth = mPauseIconVisibleRect.width() / 3;
        final float rate = (float) mCurrentDrawableSize / mDrawableSize;
        paint.setColor(mPauseIconForegroundColor);

        canvas.save();
        canvas.scale(rate, rate, mPauseIconVisibleRect.centerX(), mPauseIconVisibleRect.centerY());

        final float bubbleTextAlphaFactor = getBubbleTextAlphaFactor();
        // Pause opacity is the animated pause alpha times the text alpha factor. It becomes full
        // alpha when the view's text node is enabled.
        final int expectAlpha = Math.round(mPauseIconAlpha * bubbleTextAlphaFactor);
        final boolean enableDrawTextNode = mBubbleTextViewWeakRef.get() == null ? false :
                mBubbleTextViewWeakRef.get()
                        .getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_TEXT_NODE);
        paint.setAlpha(enableDrawTextNode ? MAX_ALPHA : expectAlpha);
        canvas.scale(mPauseIconScale, mPauseIconScale, mPauseIconVisibleRect.centerX(),
                mPauseIconVisibleRect.centerY());

        // The center is maybe between left-line and right-line.
        canvas.drawRoundRect(mPauseIconVisibleRect.left, mPauseIconVisibleRect.top,
                mPauseIconVisibleRect.left + lineWidth, mPauseIconVisibleRect.bottom,
                mPauseIconLineRadius, mPauseIconLineRadius, mPausePaint);
        canvas.drawRoundRect(mPauseIconVisibleRect.right - lineWidth, mPauseIconVisibleRect.top,
                mPauseIconVisibleRect.right, mPauseIconVisibleRect.bottom,
                mPauseIconLineRadius, mPauseIconLineRadius, paint);
        canvas.restore();
    }

    /**
     * Draw onto the supplied {@link Canvas} according to the {@link Drawable}'s properties.
     *
     * @param canvas The canvas to draw onto.
     */
    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until the startup flag is cleared. setState or applyProgressAndState
        // clears it when the startup animator begins.
        if (mItemInfo.mInstallState.isStartup()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, "[draw]waiting startup animation...");
            }
            return;
        }

        // isStarted is checked as well as isRunning, so a set that has been started but has not
        // yet run its first frame still counts as a transition.
        final boolean inTransition = mProgressToPauseAnimaSet.isRunning()
                || mPauseToProgressAnimaSet.isRunning()
                || mProgressToPauseAnimaSet.isStarted()
                || mPauseToProgressAnimaSet.isStarted();
        // A running progress animation keeps the ring visible even if the state has already left
        // the progress group.
        final boolean isProgressState = isProgressState(mCurInstallState)
                || mProgressChangeAnimator.isRunning();
        final boolean isPauseState = isPauseState(mCurInstallState);

        if (canvas != null) {
            canvas.save();
            // During a transition both layers are painted, ring over pause, each at its animated
            // alpha and scale. A layer whose alpha has reached 0 draws nothing.
            if (inTransition) {
                drawPauseState(canvas, mPausePaint);
                drawCircleProgress(canvas, mProgressPaint, mCurrentProgress, mProgressTotal);
            } else if (isPauseState) {
                drawPauseState(canvas, mPausePaint);
            } else if (isProgressState) {
                drawCircleProgress(canvas, mProgressPaint, mCurrentProgress, mProgressTotal);
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("InstallApp", TAG, String.format(
                            "[draw][%s]default draw,curState=%d", mItemTile, mCurInstallState));
                }
                drawPauseState(canvas, mPausePaint);
            }
            canvas.restore();
        }
    }

    /**
     * Opacity is controlled by the animated alpha fields and the host view's text alpha, not by
     * this setter.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Intrinsic sizes report the full size, not the animated current size, plus the right margin
     * for the width.
     */
    @Override
    public int getIntrinsicHeight() {
        return mDrawableSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (mDrawableSize + mMargin.right);
    }

    /**
     * Returns the live RectF; only its right edge is set here.
     */
    @Override
    public RectF getMargin() {
        return mMargin;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ColorFilter getColorFilter() {
        return null;
    }

    /**
     * While the startup or finish animation is changing the size, and on the first call, the
     * host's layout is dropped and rebuilt so the span is measured again. If the host has no
     * layout yet, resetting its text has the same effect. Other calls just redraw the view, and
     * with no view the plain Drawable path is used.
     */
    @Override
    public void invalidateSelf() {
        final TextView target = mBubbleTextViewWeakRef.get();
        if (target != null) {
            if (mStartupAnimator.isRunning() || mFinishAnimator.isRunning() || mInitInvalidate) {
                mInitInvalidate = false;
                if (target.getLayout() != null) {
                    target.nullLayouts();
                    target.requestLayout();
                    target.invalidate();
                } else {
                    target.setText(target.getText());
                }
            } else {
                target.invalidate();
            }
        } else {
            super.invalidateSelf();
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG, String.format("[onBoundsChange][%s]bounds=%s",
                    mItemTile, bounds));
        }

        updatePauseIconVisibleRect();
    }

    /**
     * Switches to the dark colour set on bright wallpaper and to the light set otherwise; any
     * other style leaves the colours as they are. The new colours appear on the next draw, since
     * this method does not invalidate.
     */
    @Override
    public void onTextAppearanceChanged(int style) {
        if (style == R.style.IconText_Bright_Wallpaper) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, "[onTextAppearanceChanged]bright");
            }
            mProgressIconForegroundColor = (ICON_FOREGROUND_COLOR_BLACK);
            mPauseIconForegroundColor = (ICON_FOREGROUND_COLOR_BLACK);
            mProgressIconBackgroundColor = ICON_BACKGROUND_COLOR_BLACK;
        } else if (style == R.style.IconText_Normal_Wallpaper) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, "[onTextAppearanceChanged]normal");
            }
            mProgressIconForegroundColor = (ICON_FOREGROUND_COLOR_NORMAL);
            mPauseIconForegroundColor = (ICON_FOREGROUND_COLOR_NORMAL);
            mProgressIconBackgroundColor = ICON_BACKGROUND_COLOR_NORMAL;
        }
    }

    /**
     * Starts the shrink-to-zero animation only if it is not already started. needAnima false ends
     * it at once, which runs the end listener straight away.
     */
    public void playFinishAnimationIfNeed(final boolean needAnima,
                                          final IFinishCallback finishCallback) {
        if (!mFinishAnimator.isStarted() && !mFinishAnimator.isRunning()) {
            mFinishAnimator.start();
            // The listener is added after start() but still receives the end event. It removes
            // itself before calling back, so a later run of the shared finish animator does not
            // trigger this callback again.
            mFinishAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("InstallApp", TAG,
                                "finish animation done!anim=" + needAnima);
                    }
                    mFinishAnimator.removeListener(this);
                    if (finishCallback != null) {
                        finishCallback.onFinished();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }
            });
            if (!needAnima) {
                mFinishAnimator.end();
            }
        }
    }
}
