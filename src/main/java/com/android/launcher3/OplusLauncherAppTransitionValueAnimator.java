/*
 * Drives the rectangle that an app window or icon follows while an app opens or closes, as one
 * float progress animator that runs from a start factor to 1. On each frame the constructor's
 * update listener blends the start and target rects into a current rect plus a size-adjusted copy,
 * then passes both with the progress to every registered OnUpdateListener. The target rect can be
 * replaced mid-run through updateTargetRect, and later frames read it. The static helpers choose
 * durations and interpolators from the global speed level, the pressure flag and the device form
 * (fold screen expanded or folded, tablet, or neither).
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.fragment.app.LineAndLogHelper;

import com.android.common.util.AnimSpeedLogHelper;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FloatLogHelper;
import com.android.common.util.LauncherAnimationLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.OSpringInterpolator;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.painteranimation.OplusValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class OplusLauncherAppTransitionValueAnimator {

    public static final String TAG = "SpringValueAnimator";
    /**
     * Each duration pair is indexed by speed level, so the level must be 0 or 1; pressure mode
     * forces index 0.
     */
    public static final long[] DURATION_MS = new long[] {260, 380};
    public static final long[] FOLDSCREEN_EXPANDED_DURATION_MS = new long[] {360, 450};
    public static final long[] FOLDSCREEN_FOLDED_DURATION_MS = new long[] {360, 380};
    public static final long[] TABLET_DURATION_MS = new long[] {360, 450};

    public static final long[] DEPTH_DURATION_MS = new long[] {600, 740};
    public static final long[] OPEN_BLUR_DURATION_MS = new long[] {420, 1078};
    public static final long[] CLOSE_BLUR_DURATION_MS = new long[] {260, 700};

    public static final long[] OPEN_ALL_APP_VIEW_DURATION_MS = new long[] {500, 800};
    public static final long[] CLOSE_ALL_APP_VIEW_DURATION_MS = new long[] {500, 700};

    public static final float PROGRESS_END = 1;

    public static final Interpolator LAUNCH_APP_OPEN = new PathInterpolator(0.23f, 0.14999f, 0.09f, 1f);
    public static final Interpolator LAUNCH_APP_CLOSE = new PathInterpolator(0.46f, 0.42f, 0.16f, 1.0f);
    public static final Interpolator FOLDSCREEN_EXPANDED_LAUNCH_APP = new PathInterpolator(0.1f, 0.15f, 0.09f, 1f);
    public static final Interpolator FOLDSCREEN_EXPANDED_CLOSE_APP = new PathInterpolator(0.46f, 0.42f, 0.16f, 1.0f);
    public static final Interpolator FOLDSCREEN_FOLDED_LAUNCH_APP = new PathInterpolator(0.1f, 0.15f, 0.09f, 1f);
    public static final Interpolator FOLDSCREEN_FOLDED_CLOSE_APP = new PathInterpolator(0.46f, 0.42f, 0.16f, 1.0f);
    public static final Interpolator TABLET_LAUNCH_APP = new PathInterpolator(0.1f, 0.15f, 0.09f, 1f);
    public static final Interpolator TABLET_CLOSE_APP = new PathInterpolator(0.46f, 0.42f, 0.16f, 1.0f);

    public static final int CLOSE_PERSONALIZARIONS_DURATION = 350;
    public static final Interpolator CLOSE_PERSONALIZATIONS_SCALE = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    public static final Interpolator CLOSE_PERSONALIZATIONS_ALPHA = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    public static final OSpringInterpolator APP_OPEN_BLUR = new OSpringInterpolator(80f,1,0,1);
    public static final Interpolator APP_CLOSE_BLUR = new OSpringInterpolator(110f,1,0,1);

    public static final Interpolator CONTENT_OPEN_SCALE = new OSpringInterpolator(145f, 1f, 0, 1);
    public static final Interpolator CONTENT_CLOSE_SCALE = new OSpringInterpolator(60f, 1f, 0, 1);

    public static final Interpolator APP_CLOSE_BLOCKABLE_ALPHA = new OSpringInterpolator(300f, 1f, 0, 1);

    /**
     * Holds the caller's rect object itself, so later changes to that object change the animation.
     */
    private final RectF mStartRect;
    /**
     * The caller's own rect object; updateTargetRect writes new bounds into it in place.
     */
    private final RectF mTargetRect;

    /**
     * Reused on every frame and handed to listeners, so a listener that keeps it sees it change on
     * the next frame.
     */
    private final RectF mCurrentRect = new RectF();
    private final RectF mAdjustRect = new RectF();
    private float mCurrentCenterX;
    private float mCurrentY;

    private final Matrix mWindowToCurrentPositionMap;
    private boolean mIsOpening;

    private final List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();

    private OplusValueAnimator mAnimator;

    public OplusLauncherAppTransitionValueAnimator(float startFactor,
                                         RectF startRect, RectF targetRect, View view) {
        this(startFactor, startRect, targetRect, view, -1);
    }

    public OplusLauncherAppTransitionValueAnimator(float startFactor,
                                         RectF startRect, RectF targetRect, View view, long duration) {
        this(startFactor, startRect, targetRect, view, duration, null);
    }

    public OplusLauncherAppTransitionValueAnimator(float startFactor,
                                         RectF startRect, RectF targetRect, View view,
                                         long duration, Interpolator interpolator) {
        this(startFactor, startRect, targetRect, view, duration, interpolator, null);
    }

    public OplusLauncherAppTransitionValueAnimator(float startFactor,
            RectF startRect, RectF targetRect, View view,
            long duration, Interpolator interpolator,
            Matrix windowToCurrentPositionMap) {
        mStartRect = startRect;
        mTargetRect = targetRect;
        // A target wider than the start counts as opening, which picks the open interpolator when
        // none is given.
        mIsOpening = targetRect.width() > startRect.width();
        mCurrentCenterX = startRect.centerX();
        mWindowToCurrentPositionMap = windowToCurrentPositionMap;

        AnimSpeedLogHelper.log(new StringBuilder("SpringValueAnimator, startRect:").append(startRect)
                .append(", targetRect:").append(targetRect)
                .append(", startFactor:").append(startFactor)
                .append(", duration: ").append(duration)
                .append(", speedLevel: "), AppLaunchAnimSpeedHandler.sSpeedLevel, TAG);

        mAnimator = OplusValueAnimator.ofFloat(startFactor, PROGRESS_END);
        // A non-positive duration means scale the default by the share of progress left, e.g.
        // startFactor 0.25 with a 380 ms default gives (1 - 0.25) * 380 = 285 ms.
        if (duration > 0) {
            mAnimator.setDuration(duration);
        } else {
            mAnimator.setDuration((long) ((PROGRESS_END - startFactor) * getAppLaunchAnimDuration()));
        }

        mAnimator.setInterpolator(interpolator == null ? getAppLaunchAnimInterpolator(mIsOpening) : interpolator);

        mAnimator.addUpdateListener((animation) -> {
            float value = (Float) animation.getAnimatedValue();
            // Skips all geometry work when nobody listens, so mCurrentCenterX and mCurrentY only
            // advance while listeners exist.
            if (!mOnUpdateListeners.isEmpty()) {
                // Width, height, center x and bottom each move between start and target with
                // progress; e.g. start (0,0,100,100), target (0,0,1000,2000) at 0.5 gives width
                // 550, height 1050, centerX 275, bottom 1050.
                float currentWidth = Utilities.mapRange(value,
                        mStartRect.width(), mTargetRect.width());
                float currentHeight = Utilities.mapRange(value,
                        mStartRect.height(), mTargetRect.height());
                mCurrentCenterX = Utilities.mapRange(value,
                        mStartRect.centerX(), mTargetRect.centerX());
                mCurrentY = Utilities.mapRange(value, mStartRect.bottom, mTargetRect.bottom);
                // The current rect is anchored on its bottom edge and grows upward from it, with x
                // centered on the blended center.
                mCurrentRect.set(
                        mCurrentCenterX - currentWidth / 2,
                        mCurrentY - currentHeight,
                        mCurrentCenterX + currentWidth / 2,
                        mCurrentY);
                // If the start width is 0, this ratio is NaN or infinite, and the adjusted rect
                // then falls back to the start size.
                float scale = mCurrentRect.width() / mStartRect.width();
                float targetWidth = mStartRect.width();
                float targetHeight = mStartRect.height();
                float centerY = mCurrentRect.centerY();
                // The adjusted rect never shrinks below the start rect's size.
                if (!Float.isNaN(scale) && !Float.isInfinite(scale)) {
                    // Keeps the start rect's aspect ratio while matching the current width; in the
                    // example, scale 5.5 gives a 550 by 550 rect.
                    targetWidth = mStartRect.width() * scale;
                    targetHeight = mStartRect.height() * scale;
                    if (targetWidth < startRect.width() || targetHeight < startRect.height()) {
                        targetWidth = startRect.width();
                        targetHeight = startRect.height();
                    }
                }

                // Centered on the current rect's middle, so the example becomes (0, 250, 550,
                // 800).
                mAdjustRect.set(
                        mCurrentCenterX - targetWidth / 2,
                        centerY - targetHeight / 2,
                        mCurrentCenterX + targetWidth / 2,
                        centerY + targetHeight / 2);

                if (LogUtils.isLoggableVerbose()) {
                    StringBuilder sb = LineAndLogHelper.lineWithTwoValues("onUpdate, value:", value,
                            ", bezier:", value,
                            ", scale:");
                    FloatLogHelper.append(sb, value,
                            ", trans:", value,
                            ", currentX:");
                    sb.append(mCurrentCenterX);
                    sb.append(", currentY:");
                    FloatLogHelper.append(sb, mCurrentY,
                            ", currentWidth:", currentWidth,
                            ", currentHeight:");
                    FloatLogHelper.append(sb, currentHeight,
                            ", scale:", scale,
                            ", width:");
                    FloatLogHelper.append(sb, targetWidth,
                            ", centerY:", centerY,
                            ", current:");
                    sb.append(mCurrentRect);
                    sb.append(", targetWidth:");
                    sb.append(mTargetRect.width());
                    sb.append(", adjustRect:");
                    sb.append(mAdjustRect.toShortString());
                    sb.append(", targetHeight:");
                    sb.append(mTargetRect.height());
                    LogUtils.v(TAG, sb.toString());
                }

                for (OnUpdateListener listener : mOnUpdateListeners) {
                    listener.onUpdate(mCurrentRect, mAdjustRect, value);
                }
            }
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Clears the pressed look on the source icon; it runs on both end and cancel so an
            // interrupted launch does not leave the icon stuck pressed.
            private void resetStatus() {
                if (view instanceof BubbleTextView) {
                    BubbleTextView btv = (BubbleTextView) view;
                    btv.setStayPressed(false);
                }
                if (view instanceof OplusBubbleTextView) {
                    OplusBubbleTextView btv = (OplusBubbleTextView) view;
                    btv.mOPlusBtvExtV2.resetPressAnimStateForFloating();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetStatus();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetStatus();
            }
        });
        mAnimator.setUniquePaintingName("OpenAppOrBack", "Alpha");
    }

    /**
     * Listeners added here run alongside the built-in reset listener, which was registered first.
     */
    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    /**
     * Duplicates are dropped by equals, so one listener is never called twice per frame.
     */
    public void addTransitionUpdateListener(OnUpdateListener onUpdateListener) {
        if (!mOnUpdateListeners.contains(onUpdateListener)) {
            mOnUpdateListeners.add(onUpdateListener);
        }
    }

    /**
     * Returns the live animator, so starting, cancelling or retiming it through this reference
     * affects this transition.
     */
    public ValueAnimator getAnimator() {
        return mAnimator;
    }

    public long getDuration() {
        return mAnimator.getDuration();
    }

    /**
     * Maps the given rect in place, so the caller's object is changed as well; the rect given to
     * the constructor was not mapped this way.
     */
    public void updateTargetRect(RectF targetRect) {
        if (mWindowToCurrentPositionMap != null) {
            mWindowToCurrentPositionMap.mapRect(targetRect);
        }
        mTargetRect.set(targetRect);
    }

    public interface OnUpdateListener {

        /**
         * rect is the bottom-anchored blended rect, adjustRect the same width at the start aspect
         * ratio, and progress the raw animated value.
         */
        void onUpdate(RectF rect, RectF adjustRect, float progress);
    }

    /**
     * A valid evaluation duration overrides everything; otherwise the form factor picks an array,
     * with fold screens checked before tablets, and the speed level picks its entry.
     */
    public static long getAppLaunchAnimDuration() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getAppLaunchAnimDuration, sEvaluationDuration = " + AppLaunchAnimSpeedHandler.sEvaluationDuration);
        }
        if (AppLaunchAnimSpeedHandler.isEvaluationDurationValid()) {
            return AppLaunchAnimSpeedHandler.sEvaluationDuration;
        }
        int speedLevelIndex = AppLaunchAnimSpeedHandler.sSpeedLevel;
        if (LauncherAnimationLevelUtils.getInstance().isPressure()) {
            speedLevelIndex = 0;
        }
        if (AppFeatureUtils.isFoldScreen()) {
            if (ScreenUtils.isFoldScreenExpanded()) {
                long dur = FOLDSCREEN_EXPANDED_DURATION_MS[speedLevelIndex];
                LogUtils.d(TAG, "getAppLaunchAnimDuration, dur = " + dur);
                return dur;
            }

            long dur = FOLDSCREEN_FOLDED_DURATION_MS[speedLevelIndex];
            return dur;
        }
        if (AppFeatureUtils.isTablet()) {
            long dur = TABLET_DURATION_MS[speedLevelIndex];
            return dur;
        }
        long dur = DURATION_MS[speedLevelIndex];
        LogUtils.d(TAG, "getAppLaunchAnimDuration, dur = " + dur);
        return dur;
    }

    /**
     * Opening uses the longer open blur table, closing the close table, both indexed like the
     * other duration tables.
     */
    public static long getAppLaunchDepthAnimDuration(com.android.launcher.Launcher launcher, boolean isOpening) {
        int speedLevelIndex = AppLaunchAnimSpeedHandler.sSpeedLevel;
        if (LauncherAnimationLevelUtils.getInstance().isPressure()) {
            speedLevelIndex = 0;
        }
        if (isOpening) {
            return OPEN_BLUR_DURATION_MS[speedLevelIndex];
        } else {
            return CLOSE_BLUR_DURATION_MS[speedLevelIndex];
        }
    }

    /**
     * Same speed-level and pressure indexing as the other duration helpers, applied to the depth
     * table.
     */
    public static long getAppLaunchDepthAnimDuration() {
        int speedLevelIndex = AppLaunchAnimSpeedHandler.sSpeedLevel;
        if (LauncherAnimationLevelUtils.getInstance().isPressure()) {
            speedLevelIndex = 0;
        }
        long dur = DEPTH_DURATION_MS[speedLevelIndex];
        LogUtils.d(TAG, "getAppLaunchDepthAnimDuration, dur = " + dur);
        return dur;
    }

    public static Interpolator getAppLaunchAnimDepthInterpolator (boolean isOpening) {
            return isOpening ? APP_OPEN_BLUR : APP_CLOSE_BLUR;
    }

    /**
     * Fold screens and tablets get path curves, while all other devices get the spring
     * content-scale interpolators.
     */
    public static Interpolator getAppLaunchAnimInterpolator (boolean isOpening) {
        if (AppFeatureUtils.isFoldScreen()) {
            if (ScreenUtils.isFoldScreenExpanded()) {
                return isOpening ? FOLDSCREEN_EXPANDED_LAUNCH_APP : FOLDSCREEN_EXPANDED_CLOSE_APP;
            }
            return isOpening ? FOLDSCREEN_FOLDED_LAUNCH_APP : FOLDSCREEN_FOLDED_CLOSE_APP;
        }
        if (AppFeatureUtils.isTablet()) {
            return isOpening ? TABLET_LAUNCH_APP : TABLET_CLOSE_APP;
        }
        return isOpening ? CONTENT_OPEN_SCALE : CONTENT_CLOSE_SCALE;
    }

    /**
     * True selects the open table and false the close table, each indexed by speed level with
     * pressure forcing index 0.
     */
    public static long getAppLaunchContentAnimDuration(boolean isAllAppView) {
        int index = AppLaunchAnimSpeedHandler.sSpeedLevel;
        if (LauncherAnimationLevelUtils.getInstance().isPressure()) {
            index = 0;
        }

        if (isAllAppView) {
            return OPEN_ALL_APP_VIEW_DURATION_MS[index];
        } else {
            return CLOSE_ALL_APP_VIEW_DURATION_MS[index];
        }

    }

}
