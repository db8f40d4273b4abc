/*
 * Draws the download and install overlay on top of a launcher icon: a darkening mask, a circular
 * progress ring, a two-bar pause icon, and a finishing effect that clears a growing circle out of
 * an offscreen mask layer. Callers report changes through onInstallStateOrProgressChange, which
 * first runs stateTransitIfNeed to animate between ring, pause icon and pending looks, then
 * animates mCurrentProgress toward the new value. finishProgressAnimation plays the last stretch
 * of the ring and then the mask-clearing animator. Every animator writes shared fields such as
 * stroke width, radius, alphas and scales, then calls invalidateSelf. draw() reads those fields
 * and which animators are running to decide what to paint. onBoundsChange must run before useful
 * drawing, because it sizes the metrics, the mask bitmap and the animator end values.
 */
package com.android.launcher.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.android.common.config.FeatureOption;
import com.android.common.util.IconUtils;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.views.ActivityContext;
import com.garberex.appcompat.animation.COUIEaseInterpolator;
import com.oplus.basecommon.log.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Drawable class,used for the dowsing of downloading app progress bar and icon's mask
 * <p>
 * must be used with {@link BubbleTextView} or {@link BubbleTextView}'s subclass
 */
public class DownloadProgressDrawable extends Drawable {
    /**
     * Key under which stroke-width values are stored in PropertyValuesHolders; the apply helpers
     * read them back with getAnimatedValue using the same string, so both sides must match.
     */
    private static final String PROPERTY_NAME_PROGRESS_STROKE = "progress_stroke";
    /**
     * Key for the ring radius, paired in the same way with the apply helpers that read it back.
     */
    private static final String PROPERTY_NAME_PROGRESS_RADIUS = "progress_radius";
    private static final String TAG = "DownloadProgressDrawable";
    /**
     * Full scale of the ring: a progress equal to this total draws a complete 360 degree arc.
     */
    public static final float DEFAULT_PROGRESS_TOTAL = 100;
    /**
     * Reported progress is scaled so the ring reaches at most this share of the total; only
     * finishProgressAnimation animates the rest of the way to mProgressTotal.
     */
    private static final float MAX_DOWNLOAD_PROGRESS = 90;
    /**
     * Alpha range used by the show and dismiss animators; an alpha of MIN_ALPHA makes
     * drawCircleProgress and drawPauseState skip drawing entirely.
     */
    private static final int MAX_ALPHA = 255;
    private static final int MIN_ALPHA = 0;
    /**
     * Starting stroke width of the startup animator, so the ring grows from a hairline to its full
     * stroke.
     */
    private static final float MIN_PROGRESS_STOKE_WIDTH = 1f;

    private static final int PROGRESS_BACKGROUND_COLOR = 0x4CFFFFFF;

    private static final int PROGRESS_FOREGROUND_COLOR = 0xFFFFFFFF;

    /**
     * Fill colour of the offscreen finish-mask layer before the growing circle is cleared out of
     * it.
     */
    private static final int MASK_LAYER_BACKGROUND_COLOR = 0xB2000000;
    /**
     * Control-point values passed to PathInterpolatorCompat.create as (x1, y1, x2, y2) of a cubic
     * Bezier easing curve.
     */
    private static final float PATH_INTERPOLATOR_PARAM_0 = 0f;
    private static final float PATH_INTERPOLATOR_PARAM_0_1 = 0.1f;
    private static final float PATH_INTERPOLATOR_PARAM_0_3 = 0.3f;
    private static final float PATH_INTERPOLATOR_PARAM_0_33 = 0.33f;
    private static final float PATH_INTERPOLATOR_PARAM_0_83 = 0.83f;
    private static final float PATH_INTERPOLATOR_PARAM_0_67 = 0.67f;
    private static final float PATH_INTERPOLATOR_PARAM_1 = 1f;

    /**
     * progress circle(inner circle & background circle)'s radius factor
     */
    private static final float PROGRESS_CIRCLE_RADIUS_FACTOR = 0.28f;

    /**
     * the progress circle's radius is scaled by this factor while it shrinks or grows between states
     */
    private static final float PROGRESS_CIRCLE_RADIUS_SCALE_FACTOR = 0.7f;

    /**
     * Scales the reference icon size into the ring stroke width; for a 100 px reference the stroke
     * is 10.7 px.
     */
    private static final float PROGRESS_STROKE_WIDTH_FACTOR = 0.107f;
    /**
     * Animation durations, in milliseconds.
     */
    private static final long PAUSE_DISMISS_ANIMA_DURATION = 400L;
    private static final long PROGRESS_SHOW_ANIMA_DURATION = 417L;
    private static final long PAUSE_SHOW_ANIMA_DURATION = 417L;
    private static final long PROGRESS_DISMISS_ANIMA_DURATION = 400L;

    private static final long FINISH_MASK_ANIMA_DURATION = 500L;
    private static final long INIT_SHOW_DURATION = 250L;
    /**
     * Public so that other code can align its own timing with a single progress step.
     */
    public static final long PROGRESS_CHANGE_ANIMA_DURATION = 267L;

    /**
     * Each pause bar is this fraction of mIconVisibleSize wide, and the pause box is three bar
     * widths across.
     */
    private static final float DEFAULT_PAUSE_ICON_LINE_WIDTH_FACTOR = 0.07f;

    /**
     * End stroke width of the finish-mask animator, as a fraction of mIconAnimationSize.
     */
    private static final float FINISH_MASK_STROKE_WIDTH_MAX_SCALE = 0.85f;
    /**
     * Used instead of the factor above when switchInfo2IconSpe returns 3 for the item's span.
     */
    private static final float FINISH_MASK_STROKE_WIDTH_2_2_MAX_SCALE = 1.2f;

    /**
     * Corner radius of the pause bars in dp; updateMetrics multiplies it by the display density.
     */
    private static final float DEFAULT_PAUSE_ICON_LINE_RADIUS = 1.0f;
    private static final float DEFAULT_PAUSE_ICON_LINE_HEIGHT_FACTOR = 0.288f;

    /**
     * Canvas angles run clockwise from the 3 o'clock position, so -90 starts the arc at the top of
     * the circle.
     */
    private static final float INIT_CIRCLE_ANGLES = -90.0f;
    private static final float MAX_CIRCLE_ANGLES = 360.0f;
    /**
     * Shifting an alpha value left by 24 bits places it in the alpha byte of an ARGB colour while
     * leaving RGB at zero.
     */
    private static final int SHIFT_LEFT_FOR_ALPHA = 24;
    private static final int MAX_MASK_ALPHA = 0x00B2;

    /**
     * Animates mCurrentProgress; the same instance is a child of both mStartupAnimaSet and
     * mProgressToFinishAnimaSet, so its values are reset before each use.
     */
    protected ValueAnimator mProgressChangeAnimator;
    private ValueAnimator mStartupAnimator;
    private ValueAnimator mProgressDismissScaleAnimator;
    private ValueAnimator mProgressDismissAlphaAnimator;
    private ValueAnimator mProgressShowScaleAnimator;
    private ValueAnimator mProgressShowAlphaAnimator;

    /**
     * Sets that combine the single animators for each state transition; stateTransitIfNeed
     * rebuilds the pause and progress sets on every transition.
     */
    private AnimatorSet mProgressToPauseAnimaSet;
    private AnimatorSet mPauseToProgressAnimaSet;
    private AnimatorSet mToPendingAnimaSet;
    private AnimatorSet mStartupAnimaSet;
    /**
     * Plays the progress change animator and then mFinishMaskAnimator, in sequence.
     */
    protected AnimatorSet mProgressToFinishAnimaSet;
    private ValueAnimator mPauseIconShowScaleAnimator;
    private ValueAnimator mPauseIconShowAlphaAnimator;
    private ValueAnimator mPauseIconDismissScaleAnimator;
    private ValueAnimator mPauseIconDismissAlphaAnimator;
    private ValueAnimator mInitProgressAnimator;
    private ValueAnimator mInitMaskAnimator;

    /**
     * Grows mProgressStrokeWidth during the finish effect; while it runs, isFinishState() is true
     * and draw() paints only the finish mask.
     */
    protected ValueAnimator mFinishMaskAnimator;

    /**
     * Denominator for mCurrentProgress when the arc sweep is computed.
     */
    private float mProgressTotal = DEFAULT_PROGRESS_TOTAL;
    /**
     * Canvas scale applied to the ring and the multiplier on the mask alpha; both stay at 1 unless
     * the init animators drive them from 0 to 1.
     */
    private float mInitProgressFraction = 1.0f;
    private float mInitMaskFraction = 1.0f;
    /**
     * Progress currently drawn, in units of mProgressTotal; only the progress change animator
     * writes it.
     */
    private float mCurrentProgress;
    /**
     * Alpha applied to the ring on top of the paint's own alpha; the progress show and dismiss
     * animators write it.
     */
    private int mProgressAlpha = MAX_ALPHA;

    private RectF mProgressVisibleRect = new RectF();
    private RectF mPauseIconVisibleRect = new RectF();

    private float mPauseIconScale = 1f;
    private int mPauseIconAlpha = MAX_ALPHA;
    /**
     * Set when leaving state 1 so that the next progress change plays mStartupAnimaSet instead of
     * a plain progress step; cleared after one use.
     */
    private boolean mShouldPlayStartupAnimation;

    private Paint mProgressPaint;
    /**
     * Install state last applied by stateTransitIfNeed, compared against mInfo's live state to
     * detect transitions.
     */
    private int mCurrentState;
    private ItemInfoWithIcon mInfo;

    private Paint mPausePaint;
    private Paint mFinishMaskContentPaint;
    private Paint mFinishMaskBitmapPaint;

    /**
     * Weak references so the drawable does not keep its host views alive; getHostView tries the
     * text view first and then the folder icon.
     */
    protected WeakReference<BubbleTextView> mBubbleTextViewRef;

    protected WeakReference<FolderIcon> mFoldIconRef;

    /**
     * One-shot flags: on the first qualifying draw, each one starts its init animator and is then
     * cleared.
     */
    private boolean mInitDrawProgress;

    private boolean mInitDrawMask;
    /**
     * Constructor argument that allows the init fade-in; it also requires the
     * folder-content-recommend feature flag.
     */
    private boolean mNeedInitAnim;

    // vars need update, to draw progress and pause state
    private float mIconVisibleSize;
    /**
     * Larger side of the icon, used to size the end stroke of the finish mask so the cleared
     * circle covers the icon.
     */
    private float mIconAnimationSize;
    /**
     * Base stroke width set by updateMetrics; several animators overwrite it while they run.
     */
    protected float mProgressStrokeWidth;
    private float mProgressCircleRadius;

    private float mPauseIconLineWidth;
    private float mPauseIconLineHeight;
    private float mPauseIconLineRadius;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Set when the finish-mask animator ends and reset by updateAnimators; once set, draw() stops
     * painting the mask when nothing else applies.
     */
    private boolean mIsProgressToFinishAnimSetEnded = false;
    private WeakReference<ActivityContext> mActivityContext;
    /**
     * Icon size of the host text view, used as the reference size when mIsRecoveringBigIcon is
     * set.
     */
    private float mIconRecoverLoadingSize;

    // var to restore background mask layer
    private Bitmap mFinishMaskBitmap;
    /**
     * Canvas that draws into mFinishMaskBitmap; it is recreated together with the bitmap whenever
     * the bounds change.
     */
    private Canvas mFinishMaskCanvas;
    /**
     * Last non-empty bounds applied by updateMetrics, used to skip repeated work and to clip the
     * mask layer.
     */
    private Rect mIconBounds = new Rect();

    /**
     * True only when the item is recovering or waiting and switchInfo2IconSpe returns 3; it then
     * switches the ring's reference size to mIconRecoverLoadingSize.
     */
    private boolean mIsRecoveringBigIcon = false;

    /**
     * Called by invalidateSelf to redraw the host view; by default it invalidates the
     * BubbleTextView.
     */
    private IInvalidateDelegate mInvalidateDelegate;
    /**
     * Preferred by invalidateWithPreviewUpdates when set; otherwise invalidateSelf is used.
     */
    private IInvalidateDelegate mInvalidateDelegateWithPreviewUpdates;

    private IInstallAnimationListener mInstallAnimationListener;

    /**
     * constructor of {@link DownloadProgressDrawable}
     *
     * @param context      {@link ActivityContext} object used for get icon visible sizes
     * @param bubbleTV {@link BubbleTextView} object to set icon mask layer color
     * @param info         {@link ItemInfoWithIcon} used for progress change
     * @param needInitAnim whether should play circle progress fade in anima
     */
    public DownloadProgressDrawable(Context context, BubbleTextView bubbleTV, ItemInfoWithIcon info, boolean needInitAnim) {
        // Only a weak reference to the activity context is kept; updateIconVisibleSize resolves it
        // each time it runs.
        mActivityContext = new WeakReference<>(ActivityContext.lookupContext(context));
        mBubbleTextViewRef = new WeakReference<>(bubbleTV);
        if (bubbleTV != null) {
            // Without a text view there is no default invalidate delegate and
            // mIconRecoverLoadingSize stays 0.
            mIconRecoverLoadingSize = bubbleTV.getIconSize();
            mInvalidateDelegate = this::invalidateBubbleTextView;
        }
        // Runs before any bounds are set, so it falls back to getBounds(); updateMetrics
        // recomputes the sizes once real bounds arrive.
        updateIconVisibleSize();

        if (context != null) {
            // Only the density is used, for the pause bar corner radius; without a context that
            // radius becomes 0.
            mDisplayMetrics = context.getResources().getDisplayMetrics();
        } else {
            mDisplayMetrics = null;
        }

        if (info != null){
            this.mInfo = info;
            if (info.isRecoverOrWaitingApp()) {
                // The big-icon flag is computed only for recovering or waiting items and is kept
                // for the drawable's lifetime.
                mIsRecoveringBigIcon = IconUtils.switchInfo2IconSpe(info.getSpanX(), info.getSpanY()) == 3;
            }else{
                mIsRecoveringBigIcon = false;
            }
            // The starting state is taken from the item, so the first stateTransitIfNeed call only
            // reacts to a later change.
            this.mCurrentState = info.mInstallState.getInstallState();
        }

        // Both init flags start set, and are cleared by the first draw of the mask or the ring.
        this.mInitDrawProgress = true;
        this.mInitDrawMask = true;
        this.mNeedInitAnim = needInitAnim;

        // Stroke paint with round caps for the ring; its colour and alpha are rewritten on every
        // draw.
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        mPausePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPausePaint.setStyle(Paint.Style.FILL);
        mPausePaint.setColor(PROGRESS_FOREGROUND_COLOR);

        // CLEAR mode erases the mask bitmap wherever this paint draws, so the finishing circle
        // becomes a transparent hole.
        mFinishMaskContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFinishMaskContentPaint.setStyle(Paint.Style.STROKE);
        mFinishMaskContentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // With SRC_ATOP the mask bitmap is composited only where the icon already has pixels, so
        // transparent corners stay transparent.
        mFinishMaskBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFinishMaskBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // Animators are built here with zero metrics; updateMetrics calls this again to refresh
        // their start and end values.
        updateAnimators();
    }

    /**
     * Paints the darkening mask over the icon, unless this is the first frame eligible for the
     * init fade, in which case it starts mInitMaskAnimator and skips painting that frame.
     */
    private void drawIconMaskColor(Canvas canvas) {
        if (FeatureOption.getSIsSupportFolderContentRecommend() && mInitDrawMask && mNeedInitAnim) {
            if (mInitMaskAnimator != null) {
                mInitMaskAnimator.start();
            }
            mInitDrawMask = false;
        } else {
            // The alpha byte scales with mInitMaskFraction and RGB is zero, so the colour is
            // black; at fraction 1 the alpha equals MAX_MASK_ALPHA, and at fraction 0.5 it is half
            // of that, truncated.
            int colorAlpha = (int) (MAX_MASK_ALPHA * mInitMaskFraction) << SHIFT_LEFT_FOR_ALPHA;
            // we use our installing/restore background mask layer's color
            canvas.drawColor(colorAlpha, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Chooses one look per frame, in priority order: a running show or dismiss animator paints
     * mask, pause icon and ring; a running finish mask paints only the finish layer; state 2
     * paints mask and pause icon; a transiting state paints mask and ring; otherwise the plain
     * mask is painted until the finish set has ended, and after that nothing is painted.
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Covers the eight scale and alpha animators for the ring and the pause icon; both
        // elements are painted while any of them runs, each faded by its own alpha.
        boolean isAnimating = false;
        if (mProgressDismissScaleAnimator != null && mProgressDismissScaleAnimator.isRunning() ||
                mProgressDismissAlphaAnimator != null && mProgressDismissAlphaAnimator.isRunning() ||
                mProgressShowScaleAnimator != null && mProgressShowScaleAnimator.isRunning() ||
                mProgressShowAlphaAnimator != null && mProgressShowAlphaAnimator.isRunning() ||
                mPauseIconDismissScaleAnimator != null && mPauseIconDismissScaleAnimator.isRunning() ||
                mPauseIconDismissAlphaAnimator != null && mPauseIconDismissAlphaAnimator.isRunning() ||
                mPauseIconShowScaleAnimator != null && mPauseIconShowScaleAnimator.isRunning() ||
                mPauseIconShowAlphaAnimator != null && mPauseIconShowAlphaAnimator.isRunning()) {
            isAnimating = true;
        }
        // The ring is painted in states 0, 32, 64 and 100, and in any other state while a progress
        // change or the startup set is running.
        boolean isTransiting = false;
        if (mCurrentState == 0 ||
                mCurrentState == 32 ||
                mCurrentState == 64 ||
                mCurrentState == 100 ||
                mProgressChangeAnimator != null && mProgressChangeAnimator.isRunning() ||
                mStartupAnimaSet != null && mStartupAnimaSet.isRunning()) {
            isTransiting = true;
        }
        boolean currentState =(mCurrentState == 2);
        // Balanced by the restore at the end, so the clip and scale changes inside the helpers
        // cannot leak into the host view's canvas.
        canvas.save();
        if (isAnimating) {
            drawIconMaskColor(canvas);
            drawPauseState(canvas, mPausePaint);
            drawCircleProgress(canvas, mProgressPaint, mCurrentProgress, mProgressTotal);
        } else if (isFinishState()) {
            drawFinishState(canvas);
        } else if (currentState) {
            drawIconMaskColor(canvas);
            drawPauseState(canvas, mPausePaint);
        }else if (isTransiting){
            drawIconMaskColor(canvas);
            drawCircleProgress(canvas, mProgressPaint, mCurrentProgress, mProgressTotal);
        } else if(!mIsProgressToFinishAnimSetEnded){
            drawIconMaskColor(canvas);
        }
        canvas.restore();
    }

    /**
     * run the progress-to-finish animation
     *
     * @param needAnimation
     */
    public void finishProgressAnimation(boolean needAnimation) {
        // Snaps any running transition set to its end, then plays mProgressChangeAnimator from
        // mCurrentProgress up to mProgressTotal followed by mFinishMaskAnimator. Without
        // animation, start() followed by end() jumps both animators to their final values and
        // still fires the end listener.
        LogUtils.d("InstallApp", TAG, "finishProgressAnimation");

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG, String.format("state change to FINISH %d->%d,curProgress=%f,needAnima=%s,info=%s"
                    , mCurrentState, mInfo.mInstallState.getInstallState(), mCurrentProgress, needAnimation, mInfo));
        }

        // A second call while the finish set is started or running is ignored, so the sequence is
        // not restarted and no second listener is added.
        if (mProgressToFinishAnimaSet != null && (mProgressToFinishAnimaSet.isRunning() || mProgressToFinishAnimaSet.isStarted())) {
            LogUtils.i("InstallApp", TAG, "Progress To Finish Anima is running, return");
            return;
        }

        // Ending the other sets first means their final alpha and scale values are in place before
        // the finish sequence begins.
        endAllTransitingState();
        // Attached only to mFinishMaskAnimator and removed on end or cancel, so each call adds
        // exactly one listener that does not outlive its run.
        final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("InstallApp", TAG, String.format("finishProgressAnimation, animation=%s end",
                            DownloadProgressDrawable.this.getAnimationNameForLog(animation)));
                }

                // lets draw() know whether the mask layer still needs drawing
                mIsProgressToFinishAnimSetEnded = true;

                // The install-finished callback fires only after the finish mask itself ends,
                // which means after the whole sequence.
                if (animation == mFinishMaskAnimator) {
                    if (mFinishMaskAnimator != null) {
                        mFinishMaskAnimator.removeListener(this);
                    }
                    if (mInstallAnimationListener != null){
                        mInstallAnimationListener.onInstallAnimationFinish();
                    }
                }

                // Redraws through the preview delegate when one is set, so hosts that mirror this
                // icon also see the final frame.
                invalidateWithPreviewUpdates();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("InstallApp", TAG, String.format("finishProgressAnimation, animation=%s cancel",
                            DownloadProgressDrawable.this.getAnimationNameForLog(animation)));
                }
                if (mFinishMaskAnimator != null) {
                    mFinishMaskAnimator.removeListener(this);
                }
            }
        };

        // The shared progress animator may still hold the values of the last progress step, so it
        // is pointed at the full total here.
        if (mProgressChangeAnimator != null) {
            mProgressChangeAnimator.setFloatValues(mCurrentProgress, mProgressTotal);
        }
        if (mFinishMaskAnimator != null) {
            mFinishMaskAnimator.addListener(animatorListenerAdapter);
        }
        if (mProgressToFinishAnimaSet != null) {
            // Both branches call start(); the second then calls end() at once so the final state
            // applies in the same frame.
            if (needAnimation) {
                mProgressToFinishAnimaSet.start();
            } else {
                mProgressToFinishAnimaSet.start();
                mProgressToFinishAnimaSet.end();
            }
        }
    }

    /**
     * draw circle progress
     *
     * @param canvas   canvas to draw
     * @param paint    paint to draw
     * @param progress current progress
     * @param total    progress total
     */
    private void drawCircleProgress(Canvas canvas, Paint paint, float progress, float total) {
        // On the first eligible draw this starts mInitProgressAnimator and returns without
        // painting; later frames scale the ring by mInitProgressFraction as it goes from 0 to 1.
        if (FeatureOption.getSIsSupportFolderContentRecommend() && mInitDrawProgress && mNeedInitAnim) {
            if (mInitProgressAnimator != null) {
                mInitProgressAnimator.start();
            }
            mInitDrawProgress = false;
            return;
        }

        // A fully faded ring draws nothing, and the canvas saves below are skipped as well.
        if (mProgressAlpha == MIN_ALPHA) {
            return;
        }

        final float radius = mProgressCircleRadius;
        final float centerX = mProgressVisibleRect.centerX();
        final float centerY = mProgressVisibleRect.centerY();

        // The paint's alpha is captured before setColor, because setColor replaces the alpha with
        // the colour's own alpha.
        paint.setStrokeWidth(mProgressStrokeWidth);
        final int originalAlpha = paint.getAlpha();

        // draw circle background
        {
            paint.setColor(PROGRESS_BACKGROUND_COLOR);
            float valueAlpha = paint.getAlpha();
            // Final alpha = ring alpha ratio × colour alpha × original paint alpha ratio; for
            // example, mProgressAlpha 128 with an original alpha of 255 gives about half of the
            // colour's alpha.
            paint.setAlpha((int) (mProgressAlpha / (float) MAX_ALPHA * valueAlpha * (originalAlpha / (float) MAX_ALPHA)));

            canvas.save();

            // Scales around the ring centre, so during the init animation the ring grows outward
            // from its middle.
            final float scaleX = mInitProgressFraction;
            final float scaleY = mInitProgressFraction;
            canvas.scale(scaleX, scaleY, centerX, centerY);

            // This extra save is paired with the inner restore after the arc; the scale save is
            // paired with the final restore.
            canvas.save();
            // draw progress layer background circle
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        // draw inner arc progress
        if (total > 0) {

            // Clamps progress into [0, total]: -5 becomes 0 and 120 with a total of 100 becomes
            // 100.
            final float ct = progress <= total ? (progress < 0 ? 0 : progress) : total;

            // Example: progress 45 of 100 gives a sweep of 162 degrees, clockwise from the top.
            final float arc = ct / total * 360f;

            paint.setColor(PROGRESS_FOREGROUND_COLOR);
            float valueAlpha = paint.getAlpha();
            paint.setAlpha((int) (mProgressAlpha / (float) MAX_ALPHA * valueAlpha * (originalAlpha / (float) MAX_ALPHA)));
            // The arc is drawn on the same circle as the background (bounding box centre ±
            // radius), so the foreground exactly overlays it.
            canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius,
                    INIT_CIRCLE_ANGLES, arc, false, paint);
        }
        // Restores the alpha captured earlier so setAlpha's value still applies to the next frame.
        paint.setAlpha(originalAlpha);
        canvas.restore();

        canvas.restore();

    }

    private void drawPauseState(Canvas canvas, Paint paint) {
        // A fully faded pause icon skips the whole method, including the save and restore.
        if (mPauseIconAlpha == MIN_ALPHA) {
            return;
        }

        // The pause box is three bars wide, so each bar takes a third of it, with a gap of one bar
        // width between the two bars.
        final float lineWidth = mPauseIconVisibleRect.width() / 3;

        canvas.save();
        final int originalAlpha = paint.getAlpha();
        // The pause alpha scales the paint's current alpha, so both the animators and setAlpha dim
        // the bars.
        paint.setAlpha((int) (mPauseIconAlpha / (float) MAX_ALPHA * originalAlpha));

        final float scaleX = mPauseIconScale;
        final float scaleY = mPauseIconScale;
        // Scaling around the pause box centre makes the icon shrink to or grow from its middle as
        // mPauseIconScale goes between 0 and 1.
        canvas.scale(scaleX, scaleY, mPauseIconVisibleRect.centerX(), mPauseIconVisibleRect.centerY());

        // Left bar, flush with the box's left edge.
        canvas.drawRoundRect(mPauseIconVisibleRect.left, mPauseIconVisibleRect.top,
                mPauseIconVisibleRect.left + lineWidth, mPauseIconVisibleRect.bottom,
                mPauseIconLineRadius, mPauseIconLineRadius, mPausePaint);

        // Right bar, flush with the box's right edge; this call draws with the paint argument,
        // which draw() passes as mPausePaint.
        canvas.drawRoundRect(mPauseIconVisibleRect.right - lineWidth, mPauseIconVisibleRect.top,
                mPauseIconVisibleRect.right, mPauseIconVisibleRect.bottom,
                mPauseIconLineRadius, mPauseIconLineRadius, paint);

        paint.setAlpha(originalAlpha);

        canvas.restore();
    }

    /**
     * 绘制完成逻辑
     *
     * @param canvas canvas
     */
    private void drawFinishState(Canvas canvas) {

        // Redraws the whole mask layer each frame: it clears the icon area, fills it with the mask
        // colour, erases a circle whose stroke grows with mFinishMaskAnimator, and composites the
        // result over the icon.
        canvas.save();

        final float radius = mProgressCircleRadius;
        final float centerX = mProgressVisibleRect.centerX();
        final float centerY = mProgressVisibleRect.centerY();

        // 把其余位置全部划上颜色
        mFinishMaskCanvas.save();
        // Clipping to mIconBounds confines the clear and fill to the icon area inside the larger
        // bitmap.
        mFinishMaskCanvas.clipRect(mIconBounds);
        // Removes the previous frame's pixels, since the bitmap is reused between frames.
        mFinishMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// clear
        mFinishMaskCanvas.drawColor(MASK_LAYER_BACKGROUND_COLOR);
        // 把中间icon的区域clear
        if (mProgressStrokeWidth >= mIconVisibleSize / 2
                || IconUtils.switchInfo2IconSpe(mInfo.getSpanX(), mInfo.getSpanY()) == 3
                && mProgressStrokeWidth >= mIconRecoverLoadingSize / 2) {
            // Once the stroke reaches half the reference size, a filled disk reaching the ring's
            // outer edge (radius + stroke/2) replaces the stroked ring, so no uncleared hole
            // remains in the middle. Example: reference 100, radius 28, stroke 50 gives a cleared
            // disk of radius 53.
            mFinishMaskContentPaint.setStyle(Paint.Style.FILL);
            mFinishMaskContentPaint.setStrokeWidth(mProgressStrokeWidth);
            mFinishMaskCanvas.drawCircle(centerX, centerY, radius + mProgressStrokeWidth / 2, mFinishMaskContentPaint);
        } else {
            // Below the threshold, the cleared area is a ring centred on the progress circle,
            // widening as the animator grows the stroke.
            mFinishMaskContentPaint.setStyle(Paint.Style.STROKE);
            mFinishMaskContentPaint.setStrokeWidth(mProgressStrokeWidth);
            mFinishMaskCanvas.drawCircle(centerX, centerY, radius, mFinishMaskContentPaint);
        }
        // Drawn at the origin because the bitmap spans from (0,0) to the bounds' right and bottom
        // edges, so bitmap and canvas coordinates match.
        canvas.drawBitmap(mFinishMaskBitmap, 0, 0, mFinishMaskBitmapPaint);
        mFinishMaskCanvas.restore();
        canvas.restore();
    }

    /**
     * transit to the current install state and, while downloading or recovering, update the progress
     *
     * @param progress int style,need to change this var
     * @param needAnima is animation needed
     */
    public void onInstallStateOrProgressChange(int progress, boolean needAnima) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG, String.format("onInstallStateOrProgressChange,progress=%d,showAnim=%s,curState=%d,installState=%s,info=%s",
                    progress, needAnima, mCurrentState, mInfo.mInstallState, mInfo));
        }
        // The state transition runs first, so any startup flag it sets is seen by the progress
        // step below.
        stateTransitIfNeed(needAnima);
        final InstallState state = mInfo.mInstallState;
        // Progress moves only in downloading, recovering, recover-waiting and state 100; other
        // states keep the current arc.
        if (state.isDownloadingState() || state.getInstallState() == 100
                || state.isRecoveringState() || state.isRecoverWaitingState()) {
            // map the progress into the download part of the ring
            float progressRatio = MAX_DOWNLOAD_PROGRESS / mProgressTotal * progress;
            // The mapped value is truncated to an int; for example, progress 50 with a total of
            // 100 gives 90 / 100 × 50 = 45, a 162 degree arc.
            onProgressLevelChange(mCurrentProgress, (int) progressRatio, needAnima);
        }

    }

    @Override
    public void setAlpha(int alpha) {
        // Applies to all three paints, and the draw helpers multiply their own alphas on top of
        // it.
        mPausePaint.setAlpha(alpha);
        mProgressPaint.setAlpha(alpha);
        mFinishMaskBitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * @return always true
     */
    public boolean hasNotCompleted() {
        return true;
    }

    public boolean isFinishState() {
        // isStarted is also checked so that a start delay before running still counts as
        // finishing.
        return mFinishMaskAnimator != null && (mFinishMaskAnimator.isRunning() || mFinishMaskAnimator.isStarted());
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG, "onBoundsChange,old=" + getBounds() + ",new=" + bounds);
        }
        super.onBoundsChange(bounds);

        // Recomputes metrics, the mask bitmap and animator values from the new bounds;
        // updateMetrics ignores empty or unchanged bounds.
        updateMetrics(bounds);
    }

    /**
     * @param listener installation progress animation finish callback. usually invoked by finish state animation
     */
    public void setInstallAnimationFinishCallback(IInstallAnimationListener listener) {
        // Called once when mFinishMaskAnimator ends; a later call replaces the previous listener.
        this.mInstallAnimationListener = listener;
    }

    /**
     * Callback fired when the finish mask animation completes.
     */
    public interface IInstallAnimationListener {
        void onInstallAnimationFinish();
    }

    /**
     * Unlike isFinishState, this checks the whole sequence, including the last progress step, and
     * only isRunning.
     */
    public boolean isFinishAnimationRunning() {
        if (mProgressToFinishAnimaSet != null) {
            return mProgressToFinishAnimaSet.isRunning();
        }
        return false;
    }

    /**
     * Used by getHostView when the text view reference is empty.
     */
    public void setFoldIcon(FolderIcon icon) {
        this.mFoldIconRef = new WeakReference<>(icon);
    }

    /**
     * Lets a caller decide which view is redrawn when the drawable changes.
     */
    public interface IInvalidateDelegate{

        void invalidate();
    }

    @Override
    public void invalidateSelf() {
        // Calls from other threads are logged and dropped, so they redraw nothing.
        if (!isMainThread()) {
            LogUtils.e(TAG, "invalidateSelf: not in main thread!!!, caller = " + Debug.getCallers(5));
            return;
        }
        // super notifies the Drawable.Callback, if any, and the delegate then redraws the host
        // view directly.
        super.invalidateSelf();
        if (mInvalidateDelegate != null)
            mInvalidateDelegate.invalidate();
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public void invalidateWithPreviewUpdates(){
        if (!isMainThread()) {
            LogUtils.e(TAG, "invalidateSelf: not in main thread!!!, caller = " + Debug.getCallers(5));
            return;
        }
        // Uses the preview delegate when one is set; otherwise it behaves like invalidateSelf.
        if (mInvalidateDelegateWithPreviewUpdates != null)
            mInvalidateDelegateWithPreviewUpdates.invalidate();
        else
            invalidateSelf();
    }

    /**
     * 通知图标更新
     */
    private void invalidateBubbleTextView() {
        // Skipped once the text view has been collected or when called off the main thread.
        if (mBubbleTextViewRef.get() != null && isMainThread()) {
            mBubbleTextViewRef.get().invalidate();
        }
    }

    /**
     * @param callback callback.
     */
    public void setInvalidateDelegateWithPreviewUpdates(IInvalidateDelegate callback) {
        // A null argument is ignored, so an existing delegate cannot be cleared through this
        // method.
        if (callback != null) {
            mInvalidateDelegateWithPreviewUpdates = callback;
        }
    }

    /**
     * 更新需要刷新的View
     * @param callback callback.
     */
    public void updateInvalidateDelegate(IInvalidateDelegate callback) {
        // Replaces the delegate without redrawing; setInvalidateDelegate also redraws at once.
        if (callback != null) {
            mInvalidateDelegate = callback;
        }
    }

    public void updateInvalidateDelegateWithPreviewUpdates(IInvalidateDelegate callback) {
        if (callback != null) {
            mInvalidateDelegateWithPreviewUpdates = callback;
        }
    }

    /**
     * 设置需要刷新的View
     * @param callback callback.
     */
    public void setInvalidateDelegate(IInvalidateDelegate callback) {
        // Null is ignored; a non-null delegate is stored and, on the main thread, called right
        // away so the new host shows the current frame.
        if (callback != null) {
            mInvalidateDelegate = callback;
            if (isMainThread()) {
                callback.invalidate();
            } else {
                LogUtils.e(TAG, "invalidateSelf: not in main thread!!!, caller = " + Debug.getCallers(5));
            }
        }
    }

    private void updateIconVisibleSize() {
        // If the activity context has been collected, both sizes keep their previous values.
        final ActivityContext context = mActivityContext.get();
        if (context != null) {
            context.getDeviceProfile();
            // A taskbar icon whose display mode is 5 uses the taskbar's actual icon size for both
            // sizes instead of the bounds.
            if (context instanceof TaskbarActivityContext &&
                    mBubbleTextViewRef.get() != null &&
                    mBubbleTextViewRef.get().mOPlusBtvExtV2.getIconDisplay() == 5) {
                int actualIconSizePx = TaskbarUtils.getTaskbarAppIconActualSize(mBubbleTextViewRef.get().getContext());
                mIconVisibleSize = actualIconSizePx;
                mIconAnimationSize = actualIconSizePx;
            } else {
                // mIconBounds is preferred once updateMetrics has set it; before that, getBounds()
                // is used.
                final Rect bounds = !mIconBounds.isEmpty() ? mIconBounds : getBounds();
                // Example: 120 × 100 bounds give a visible size of 100 and an animation size of
                // 120.
                mIconVisibleSize = Math.min(bounds.width(), bounds.height());
                mIconAnimationSize = Math.max(bounds.width(), bounds.height());
            }
        }
    }

    private void updateMetrics(final Rect bounds) {

        // Equal or empty bounds return early, so the bitmap is not reallocated and the animators
        // are not rebuilt.
        if (mIconBounds.equals(bounds) || bounds.isEmpty()) {
            return;
        }

        // Set before updateIconVisibleSize so that method measures the new bounds.
        mIconBounds.set(bounds);

        updateIconVisibleSize();

        mProgressVisibleRect.set(bounds);
        // The ring uses the text view's icon size for the big-icon case and the visible size
        // otherwise; the pause icon always uses the visible size.
        final float reference = mIsRecoveringBigIcon ? mIconRecoverLoadingSize : mIconVisibleSize;
        // Example with a 100 px reference: stroke 10.7 px and radius 28 px.
        mProgressStrokeWidth = reference * PROGRESS_STROKE_WIDTH_FACTOR;
        mProgressCircleRadius = reference * PROGRESS_CIRCLE_RADIUS_FACTOR;

        // update other vars
        mPauseIconLineWidth = mIconVisibleSize * DEFAULT_PAUSE_ICON_LINE_WIDTH_FACTOR;
        mPauseIconLineHeight = mIconVisibleSize * DEFAULT_PAUSE_ICON_LINE_HEIGHT_FACTOR;
        // Density turns the dp corner radius into pixels; with no display metrics the bars are
        // square.
        if (mDisplayMetrics != null) {
            mPauseIconLineRadius = DEFAULT_PAUSE_ICON_LINE_RADIUS * mDisplayMetrics.density;
        } else {
            mPauseIconLineRadius = 0;
        }

        // Must follow the pause line width and height updates above, since the pause box is built
        // from them.
        updatePauseIconVisibleRect(bounds);

        // recycle
        if (mFinishMaskBitmap != null) {
            // The old bitmap is recycled before being replaced, and the canvas is recreated
            // because it draws into the new bitmap.
            mFinishMaskBitmap.recycle();
        }
        // Sized to right × bottom rather than width × height so bounds with a left or top offset
        // still fit when drawn at the origin.
        mFinishMaskBitmap = Bitmap.createBitmap(bounds.right, bounds.bottom, Bitmap.Config.ARGB_8888);
        mFinishMaskCanvas = new Canvas(mFinishMaskBitmap);

        // Refreshes the animators' start and end values with the new stroke and radius, and clears
        // the finish-ended flag.
        updateAnimators();
    }

    /**
     * update visible-rect of pause icon
     *
     * must called after {@link #mIconBounds} & {@link #mPauseIconLineWidth} & {@link #mPauseIconLineHeight} update
     *
     * @param bounds current mIcon bounds
     */
    private void updatePauseIconVisibleRect(final Rect bounds) {
        // Centres a box three bar widths wide and one bar high inside the bounds.
        final float w = bounds.width();
        final float h = bounds.height();
        final float vw = mPauseIconLineWidth * 3;
        final float vh = mPauseIconLineHeight;

        mPauseIconVisibleRect.set(bounds);

        // The inset is applied only on axes where the box is smaller; otherwise that axis keeps
        // the full bounds. Example: 100 × 100 bounds give a 21 × 28.8 box, so the insets are 39.5
        // and 35.6.
        final float cx = vw < w ? (w - vw) / 2 : 0;
        final float cy = vh < h ? (h - vh) / 2 : 0;

        mPauseIconVisibleRect.inset(cx, cy);
    }

    private void onProgressLevelChange(float from, float to, boolean needChangeAnim) {
        // The target is capped at mProgressTotal.
        float newProgress = Math.min(to, mProgressTotal);

        // A running step is cancelled so the new one starts from `from`, which callers pass as the
        // current animated progress, with no jump.
        if (mProgressChangeAnimator != null && mProgressChangeAnimator.isRunning()) {
            mProgressChangeAnimator.cancel();
        }
        // The shared animator gets its new range even when the startup set plays, because that set
        // plays this animator as well.
        if (mProgressChangeAnimator != null) {
            mProgressChangeAnimator.setFloatValues(from, newProgress);
        }
        if (needChangeAnim) {
            // After leaving state 1, the ring grows in together with the progress step; otherwise
            // only the progress moves.
            if (mShouldPlayStartupAnimation) {
                if (mStartupAnimaSet != null) {
                    mStartupAnimaSet.start();
                }
            } else if (mProgressChangeAnimator != null) {
                mProgressChangeAnimator.start();
            }
        } else {
            // Without animation, start() followed by end() jumps straight to the target values and
            // still runs the update listeners.
            if (mShouldPlayStartupAnimation) {
                if (mStartupAnimaSet != null) {
                    mStartupAnimaSet.start();
                    mStartupAnimaSet.end();
                }
            } else if (mProgressChangeAnimator != null) {
                mProgressChangeAnimator.start();
                mProgressChangeAnimator.end();
            }
        }
        // The flag is cleared after one use, so the startup growth plays at most once per
        // transition out of state 1.
        mShouldPlayStartupAnimation = false; // reset flag
    }

    /**
     * @return "FinishMaskAnimator" or "ProgressChangeAnimator" or the toString method of animator given
     */
    private String getAnimationNameForLog(Animator animation) {
        // Names the two animators that share the finish listener so log lines can tell them apart.
        if (animation == mFinishMaskAnimator) {
            return "FinishMaskAnimator";
        } else if (animation == mProgressChangeAnimator) {
            return "ProgressChangeAnimator";
        } else {
            return animation.toString();
        }
    }

    @Nullable
    private View getHostView() {
        // Prefers the text view and falls back to the folder icon; the result is null when neither
        // is set or both were collected.
        View smallView = null;
        if (mBubbleTextViewRef != null) {
            smallView = mBubbleTextViewRef.get();
        }
        if (smallView == null && mFoldIconRef != null) {
            smallView = mFoldIconRef.get();
        }
        return smallView;
    }

    public void updateAnimators() {

        // Rebuilding for new metrics means a finish run must end again before draw() stops
        // painting the mask.
        mIsProgressToFinishAnimSetEnded = false;

        /// create progress change animation
        if (mProgressChangeAnimator == null) {
            // Created once; its start and end values are set before each use.
            mProgressChangeAnimator = new ValueAnimator();
            mProgressChangeAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1));
            mProgressChangeAnimator.setDuration(PROGRESS_CHANGE_ANIMA_DURATION);
            mProgressChangeAnimator.addUpdateListener(animation -> {
                // Every frame stores the animated progress and redraws.
                mCurrentProgress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            });
        }

        // Drives mInitProgressFraction from 0 to 1; drawCircleProgress starts it on its first
        // eligible draw.
        if (mInitProgressAnimator == null) {
            mInitProgressAnimator = new ValueAnimator();
            mInitProgressAnimator.setFloatValues(0.0f, 1.0f);
            mInitProgressAnimator.setDuration(INIT_SHOW_DURATION);
            mInitProgressAnimator.setInterpolator(new COUIEaseInterpolator());
            mInitProgressAnimator.addUpdateListener(animation -> {
                mInitProgressFraction = (float) animation.getAnimatedValue();
                invalidateSelf();
            });
            LogUtils.d(TAG, "updateAnimators: mInitProgressAnimator = " + mInitProgressAnimator);
        }

        // Drives mInitMaskFraction from 0 to 1 so the mask alpha fades in; drawIconMaskColor
        // starts it.
        if (mInitMaskAnimator == null) {
            mInitMaskAnimator = new ValueAnimator();
            mInitMaskAnimator.setFloatValues(0.0f, 1.0f);
            mInitMaskAnimator.setDuration(INIT_SHOW_DURATION);
            mInitMaskAnimator.setInterpolator(new COUIEaseInterpolator());
            mInitMaskAnimator.addUpdateListener((animation) -> {
                mInitMaskFraction = (float) animation.getAnimatedValue();
                invalidateSelf();
            });
        }

        /// create progress   ---->   pause   animation
        {
            // Start values are read from the current metrics on every call, so after a bounds
            // change the holders are replaced through setValues.
            final float startStrokeWidth = mProgressStrokeWidth;
            final float startRadius = mProgressCircleRadius;
            final float endStrokeWidth = 1.0f;
            // The ring shrinks to 70% of its radius while it fades; for a radius of 28 it ends at
            // 19.6.
            final float endRadius = startRadius * PROGRESS_CIRCLE_RADIUS_SCALE_FACTOR;

            PropertyValuesHolder strokeWidthHolder = PropertyValuesHolder.ofFloat(
                    PROPERTY_NAME_PROGRESS_STROKE,
                    startStrokeWidth,
                    endStrokeWidth);

            PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofFloat(
                    PROPERTY_NAME_PROGRESS_RADIUS,
                    startRadius,
                    endRadius);

            // The instance is created once so the sets keep referring to it; later calls only swap
            // in new holders.
            if (mProgressDismissScaleAnimator == null) {
                mProgressDismissScaleAnimator = ValueAnimator.ofPropertyValuesHolder(strokeWidthHolder, radiusHolder);
                mProgressDismissScaleAnimator.setDuration(PROGRESS_DISMISS_ANIMA_DURATION);
                mProgressDismissScaleAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1));
                mProgressDismissScaleAnimator.addUpdateListener(animation -> applyProgressStrokeAndRadius(this, animation));
            } else {
                mProgressDismissScaleAnimator.setValues(strokeWidthHolder, radiusHolder);
            }
            // The alpha animators have fixed 255 to 0 ranges and do not depend on metrics, so they
            // are never refreshed.
            if (mProgressDismissAlphaAnimator == null) {
                mProgressDismissAlphaAnimator = ValueAnimator.ofInt(MAX_ALPHA, MIN_ALPHA);
                mProgressDismissAlphaAnimator.setDuration(PROGRESS_DISMISS_ANIMA_DURATION);
                mProgressDismissAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_83, PATH_INTERPOLATOR_PARAM_1));
                mProgressDismissAlphaAnimator.addUpdateListener(animation -> applyProgressAlpha(this, animation));
            }
        }

        /// pause set ----> progress set animation
        {
            // Mirror of the dismiss animation: the ring grows from a 1 px stroke at 70% radius
            // back to the current metrics.
            final float startStrokeWidth = 1.f;
            final float startRadius = mProgressCircleRadius * PROGRESS_CIRCLE_RADIUS_SCALE_FACTOR;
            final float endStrokeWidth = mProgressStrokeWidth;
            final float endRadius = mProgressCircleRadius;

            PropertyValuesHolder strokeWidthHolder = PropertyValuesHolder.ofFloat(PROPERTY_NAME_PROGRESS_STROKE, startStrokeWidth, endStrokeWidth);
            PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofFloat(PROPERTY_NAME_PROGRESS_RADIUS, startRadius, endRadius);

            // Created once; later calls update its start and end values through setValues.
            if (mProgressShowScaleAnimator == null) {
                mProgressShowScaleAnimator = ValueAnimator.ofPropertyValuesHolder(strokeWidthHolder, radiusHolder);
                mProgressShowScaleAnimator.setDuration(PROGRESS_SHOW_ANIMA_DURATION);
                mProgressShowScaleAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1));
                mProgressShowScaleAnimator.addUpdateListener(animation -> applyProgressStrokeAndRadiusWithFade(this, animation));
            } else {
                mProgressShowScaleAnimator.setValues(strokeWidthHolder, radiusHolder);
            }
            if (mProgressShowAlphaAnimator == null) {
                mProgressShowAlphaAnimator = ValueAnimator.ofInt(MIN_ALPHA, MAX_ALPHA);
                mProgressShowAlphaAnimator.setDuration(PROGRESS_SHOW_ANIMA_DURATION);
                mProgressShowAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1));
                mProgressShowAlphaAnimator.addUpdateListener(animation -> applyProgressAlphaValue(this, animation));
            }
        }

        /// create pause animation   ---->   progress  animation
        {
            // The pause icon shrinks from scale 1 to 0 while fading out.
            if (mPauseIconDismissScaleAnimator == null) {
                mPauseIconDismissScaleAnimator = ValueAnimator.ofFloat(1f, 0f);
                mPauseIconDismissScaleAnimator.setDuration(PAUSE_DISMISS_ANIMA_DURATION);
                mPauseIconDismissScaleAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1));
                mPauseIconDismissScaleAnimator.addUpdateListener(animation -> applyPauseIconScale(this, animation));
            }
            if (mPauseIconDismissAlphaAnimator == null) {
                mPauseIconDismissAlphaAnimator = ValueAnimator.ofInt(MAX_ALPHA, MIN_ALPHA);
                mPauseIconDismissAlphaAnimator.setDuration(PAUSE_DISMISS_ANIMA_DURATION);
                mPauseIconDismissAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1));
                mPauseIconDismissAlphaAnimator.addUpdateListener(animation -> applyPauseIconAlpha(this, animation));
            }
        }

        /// progress ----> pause: pause icon show animation
        {

            // The pause icon grows from scale 0 to 1 while fading in; its alpha uses a different
            // easing curve from the scale.
            if (mPauseIconShowScaleAnimator == null) {
                mPauseIconShowScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
                mPauseIconShowScaleAnimator.setDuration(PAUSE_SHOW_ANIMA_DURATION);
                mPauseIconShowScaleAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1));
                mPauseIconShowScaleAnimator.addUpdateListener(animation -> applyPauseIconScale(this, animation));
            }
            if (mPauseIconShowAlphaAnimator == null) {
                mPauseIconShowAlphaAnimator = ValueAnimator.ofInt(MIN_ALPHA, MAX_ALPHA);
                mPauseIconShowAlphaAnimator.setDuration(PAUSE_SHOW_ANIMA_DURATION);
                mPauseIconShowAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_33, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_67, PATH_INTERPOLATOR_PARAM_1));
                mPauseIconShowAlphaAnimator.addUpdateListener(animation -> applyPauseIconAlphaValue(this, animation));
            }
        }

        // Empty placeholders; stateTransitIfNeed fills them when a transition happens.
        if (mProgressToPauseAnimaSet == null) {
            mProgressToPauseAnimaSet = new AnimatorSet();
        }
        if (mPauseToProgressAnimaSet == null) {
            mPauseToProgressAnimaSet = new AnimatorSet();
        }
        if (mToPendingAnimaSet == null) {
            mToPendingAnimaSet = new AnimatorSet();
        }

        // update animation to finish
        {
            // The finish stroke grows from the current ring stroke to a width based on the larger
            // icon side.
            final float startStrokeWidth = mProgressStrokeWidth;
            final float endStrokeWidth;
            // Example: an animation size of 100 gives an end stroke of 120 when switchInfo2IconSpe
            // returns 3, and 85 otherwise.
            if (IconUtils.switchInfo2IconSpe(mInfo.getSpanX(), mInfo.getSpanY()) == 3) {
                endStrokeWidth = mIconAnimationSize * FINISH_MASK_STROKE_WIDTH_2_2_MAX_SCALE;
            } else {
                endStrokeWidth = mIconAnimationSize * FINISH_MASK_STROKE_WIDTH_MAX_SCALE;
            }
            final PropertyValuesHolder finishMaskProgressStroke = PropertyValuesHolder.ofFloat(
                    PROPERTY_NAME_PROGRESS_STROKE,
                    startStrokeWidth,
                    endStrokeWidth);

            // Created once; the listener below starts the ripple on the host view each time the
            // finish mask begins.
            if (mFinishMaskAnimator == null) {
                mFinishMaskAnimator = ValueAnimator.ofPropertyValuesHolder(finishMaskProgressStroke);
                mFinishMaskAnimator.setDuration(FINISH_MASK_ANIMA_DURATION);
                mFinishMaskAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1));
                mFinishMaskAnimator.addUpdateListener(animation -> applyProgressStrokeWidth(this, animation));
                mFinishMaskAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        ItemsRippleAnimator.installAddRippling(getHostView());
                    }
                });
            } else {
                mFinishMaskAnimator.setValues(finishMaskProgressStroke);
            }

            // Built once around the two persistent animators, so refreshed values reach it without
            // rebuilding the set.
            if (mProgressToFinishAnimaSet == null) {
                mProgressToFinishAnimaSet = new AnimatorSet();
                mProgressToFinishAnimaSet.playSequentially(mProgressChangeAnimator, mFinishMaskAnimator);
            }

        }

        // update startup animation
        {
            // The startup ring grows from a hairline stroke and a zero radius up to the current
            // metrics.
            PropertyValuesHolder strokeWidthHolder = PropertyValuesHolder.ofFloat(
                    PROPERTY_NAME_PROGRESS_STROKE,
                    MIN_PROGRESS_STOKE_WIDTH,
                    mProgressStrokeWidth);
            PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofFloat(
                    PROPERTY_NAME_PROGRESS_RADIUS,
                    0,
                    mProgressCircleRadius);
            // Created once; later calls update its start and end values through setValues.
            if (mStartupAnimator == null) {
                mStartupAnimator = ValueAnimator.ofPropertyValuesHolder(strokeWidthHolder, radiusHolder);
                mStartupAnimator.setDuration(PROGRESS_SHOW_ANIMA_DURATION);
                mStartupAnimator.setInterpolator(PathInterpolatorCompat.create(PATH_INTERPOLATOR_PARAM_0_3, PATH_INTERPOLATOR_PARAM_0, PATH_INTERPOLATOR_PARAM_0_1, PATH_INTERPOLATOR_PARAM_1));
                mStartupAnimator.addUpdateListener(animation -> applyProgressStrokeAndRadiusUpdate(this, animation));
            } else {
                mStartupAnimator.setValues(strokeWidthHolder, radiusHolder);
            }

            // Plays the growth together with the shared progress change animator, so the ring
            // grows and fills at the same time.
            if (mStartupAnimaSet == null) {
                mStartupAnimaSet = new AnimatorSet();
                mStartupAnimaSet.playTogether(mStartupAnimator, mProgressChangeAnimator);
            }

        }

    }

    private void endAllTransitingState() {

        // end() jumps each running set to its final values, so the next transition starts from
        // settled alphas and scales.
        if (mProgressToFinishAnimaSet != null && mProgressToFinishAnimaSet.isRunning()) {
            mProgressToFinishAnimaSet.end();
        }
        if (mPauseToProgressAnimaSet != null && mPauseToProgressAnimaSet.isRunning()) {
            mPauseToProgressAnimaSet.end();
        }
        if (mProgressToPauseAnimaSet != null && mProgressToPauseAnimaSet.isRunning()) {
            mProgressToPauseAnimaSet.end();
        }

        if (mToPendingAnimaSet != null && mToPendingAnimaSet.isRunning()) {
            mToPendingAnimaSet.end();
        }

    }

    private void stateTransitIfNeed(final boolean showAnim) {
        // Does nothing when the item's state already matches the last applied state.
        if (mInfo.mInstallState.getInstallState() == mCurrentState) {
            return;
        }

        // Entering a paused state from a non-paused one: the ring is dismissed and the pause icon
        // is shown.
        if (mInfo.mInstallState.isPausedState() && !InstallState.isPausedState(mCurrentState)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, String.format("state change to PAUSE, %d->%d",
                        mCurrentState, mInfo.mInstallState.getInstallState()));
            }
            // Running sets are finished first so the new set starts from their end values.
            endAllTransitingState();
            // A fresh set each time, so children added by earlier transitions do not carry over.
            mProgressToPauseAnimaSet = new AnimatorSet();
            // From state 1 the ring is snapped to its dismissed values with no animation, and only
            // the pause icon animates in.
            if (mCurrentState == 1) {
                if (mProgressDismissScaleAnimator != null && mProgressDismissAlphaAnimator != null) {
                    mProgressDismissScaleAnimator.start();
                    mProgressDismissAlphaAnimator.start();
                    mProgressDismissScaleAnimator.end();
                    mProgressDismissAlphaAnimator.end();
                }
                mProgressToPauseAnimaSet.playTogether(mPauseIconShowScaleAnimator, mPauseIconShowAlphaAnimator);
            } else {
                // From any other non-paused state, the ring's fade-out and the pause icon's
                // fade-in play at the same time.
                mProgressToPauseAnimaSet.playTogether(mProgressDismissScaleAnimator, mProgressDismissAlphaAnimator, mPauseIconShowAlphaAnimator, mPauseIconShowScaleAnimator);
            }
            // Both branches call start(); the second then calls end() so the final values apply at
            // once.
            if (showAnim) {
                mProgressToPauseAnimaSet.start();
            } else {
                mProgressToPauseAnimaSet.start();
                mProgressToPauseAnimaSet.end();
            }
        } else if (mInfo.mInstallState.isDownloadingState() && !InstallState.isDownloadingState(mCurrentState)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, String.format("state change to PROGRESS %d->%d",
                        mCurrentState, mInfo.mInstallState.getInstallState()));
            }
            // Entering a downloading state from a non-downloading one: this branch mirrors the
            // pause branch, hiding the pause icon and showing the ring.
            endAllTransitingState();
            mPauseToProgressAnimaSet = new AnimatorSet();
            // From state 1 the pause icon is snapped away, and only the ring animates in.
            if (mCurrentState == 1) {
                if (mPauseIconDismissAlphaAnimator != null && mPauseIconDismissScaleAnimator != null) {
                    mPauseIconDismissAlphaAnimator.start();
                    mPauseIconDismissScaleAnimator.start();
                    mPauseIconDismissAlphaAnimator.end();
                    mPauseIconDismissScaleAnimator.end();
                }
                mPauseToProgressAnimaSet.playTogether(mProgressShowAlphaAnimator, mProgressShowScaleAnimator);
            } else {
                mPauseToProgressAnimaSet.playTogether(mProgressShowAlphaAnimator, mProgressShowScaleAnimator, mPauseIconDismissAlphaAnimator, mPauseIconDismissScaleAnimator);
            }
            if (showAnim) {
                mPauseToProgressAnimaSet.start();
            } else {
                mPauseToProgressAnimaSet.start();
                mPauseToProgressAnimaSet.end();
            }
        } else if (mInfo.mInstallState.isPendingState() && mCurrentState != 1) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, String.format("state change to PENDING %d->%d",
                        mCurrentState, mInfo.mInstallState.getInstallState()));
            }
            // The pending branch runs only when the current state is not 1, and it handles a
            // previous state of 2 or 0.
            endAllTransitingState();
            // From state 2 the ring is snapped away and the pause icon fades out through
            // mToPendingAnimaSet.
            if (mCurrentState == 2) {
                if (mProgressDismissScaleAnimator != null && mProgressDismissAlphaAnimator != null) {
                    mProgressDismissScaleAnimator.start();
                    mProgressDismissAlphaAnimator.start();
                    mProgressDismissScaleAnimator.end();
                    mProgressDismissAlphaAnimator.end();
                }
                if (mToPendingAnimaSet != null) {
                    mToPendingAnimaSet.playTogether(mPauseIconDismissAlphaAnimator, mPauseIconDismissScaleAnimator);
                    mToPendingAnimaSet.start();
                    if (!showAnim) {
                        mToPendingAnimaSet.end();
                    }
                }
            } else if (mCurrentState == 0) {
                // From state 0 the pause icon is snapped away and the ring fades out through
                // mToPendingAnimaSet.
                if (mPauseIconDismissAlphaAnimator != null && mPauseIconDismissScaleAnimator != null) {
                    mPauseIconDismissAlphaAnimator.start();
                    mPauseIconDismissScaleAnimator.start();
                    mPauseIconDismissAlphaAnimator.end();
                    mPauseIconDismissScaleAnimator.end();
                }
                if (mToPendingAnimaSet != null) {
                    mToPendingAnimaSet.playTogether(mProgressDismissScaleAnimator, mProgressDismissAlphaAnimator);
                    mToPendingAnimaSet.start();
                    if (!showAnim) {
                        mToPendingAnimaSet.end();
                    }
                }
            }
        }

        // Leaving state 1 sets the flag, so the next progress change grows the ring in through
        // mStartupAnimaSet.
        if (mCurrentState == 1) {
            mShouldPlayStartupAnimation = true;
        }
        // The new state is recorded whichever branch ran, including when no branch matched.
        mCurrentState = mInfo.mInstallState.getInstallState();
    }

    /**
     * Used by mFinishMaskAnimator; it changes only the stroke, which drawFinishState uses to size
     * the cleared circle.
     */
    private static void applyProgressStrokeWidth(DownloadProgressDrawable drawable, ValueAnimator valueAnimator) {
        drawable.mProgressStrokeWidth = (float) valueAnimator.getAnimatedValue(PROPERTY_NAME_PROGRESS_STROKE);
        drawable.invalidateSelf();
    }

    /**
     * Shared by the pause show and dismiss scale animators; the scale is read by drawPauseState.
     */
    private static void applyPauseIconScale(DownloadProgressDrawable drawable, ValueAnimator valueAnimator) {
        drawable.mPauseIconScale = (float) valueAnimator.getAnimatedValue();
        drawable.invalidateSelf();
    }

    /**
     * Redraws only when the integer alpha actually changes, which avoids redundant frames at the
     * ends of the range.
     */
    private static void applyPauseIconAlpha(DownloadProgressDrawable drawable, ValueAnimator valueAnimator) {
        int alpha = (int) valueAnimator.getAnimatedValue();
        if (drawable.mPauseIconAlpha != alpha) {
            drawable.mPauseIconAlpha = alpha;
            drawable.invalidateSelf();
        }
    }

    /**
     * Same behaviour as applyPauseIconAlpha; used by the pause show animator.
     */
    private static void applyPauseIconAlphaValue(DownloadProgressDrawable drawable, ValueAnimator valueAnimator) {
        int alpha = (int) valueAnimator.getAnimatedValue();
        if (drawable.mPauseIconAlpha != alpha) {
            drawable.mPauseIconAlpha = alpha;
            drawable.invalidateSelf();
        }
    }

    /**
     * Used by the ring show animator; it writes stroke and radius from the two keyed holders.
     */
    private static void applyProgressStrokeAndRadiusWithFade(DownloadProgressDrawable drawable, ValueAnimator valueAnimator) {
        final float width = (float) valueAnimator.getAnimatedValue(PROPERTY_NAME_PROGRESS_STROKE);
        drawable.mProgressStrokeWidth = width;
        drawable.mProgressCircleRadius = (float) valueAnimator.getAnimatedValue(PROPERTY_NAME_PROGRESS_RADIUS);
        drawable.invalidateSelf();
    }

    /**
     * Used by the ring dismiss animator, writing the same two fields.
     */
    private static void applyProgressStrokeAndRadius(DownloadProgressDrawable drawable, ValueAnimator valueAnimator) {
        drawable.mProgressStrokeWidth = (float) valueAnimator.getAnimatedValue(PROPERTY_NAME_PROGRESS_STROKE);
        drawable.mProgressCircleRadius = (float) valueAnimator.getAnimatedValue(PROPERTY_NAME_PROGRESS_RADIUS);
        drawable.invalidateSelf();
    }

    /**
     * Used by the startup animator; radius starts at 0, so the ring grows from its centre.
     */
    private static void applyProgressStrokeAndRadiusUpdate(DownloadProgressDrawable drawable, ValueAnimator valueAnimator) {
        drawable.mProgressStrokeWidth = (float) valueAnimator.getAnimatedValue(PROPERTY_NAME_PROGRESS_STROKE);
        drawable.mProgressCircleRadius = (float) valueAnimator.getAnimatedValue(PROPERTY_NAME_PROGRESS_RADIUS);
        drawable.invalidateSelf();
    }

    /**
     * Used by the ring dismiss alpha animator; at 0, drawCircleProgress skips drawing.
     */
    private static void applyProgressAlpha(DownloadProgressDrawable drawable, ValueAnimator valueAnimator) {
        int alpha = (int) valueAnimator.getAnimatedValue();
        if (drawable.mProgressAlpha != alpha) {
            drawable.mProgressAlpha = alpha;
            drawable.invalidateSelf();
        }
    }

    /**
     * Used by the ring show alpha animator; it redraws only when the alpha changes.
     */
    private static void applyProgressAlphaValue(DownloadProgressDrawable drawable, ValueAnimator valueAnimator) {
        int alpha = (int) valueAnimator.getAnimatedValue();
        if (drawable.mProgressAlpha != alpha) {
            drawable.mProgressAlpha = alpha;
            drawable.invalidateSelf();
        }
    }

}
