/*
 * Drives a cross-task predictive back animation with three spring animations: the closing surface
 * slides right with the finger, the opening surface trails it at a quarter of the remaining gap,
 * and a scrim fades as the closing surface leaves. The caller calls onBackStarted, with
 * initBackStartTouchX and initBackAnimContinueStates supplying the gesture origin and any
 * continuation offsets, then calls updateGestureBackProgress on each gesture frame.
 * onBackCancelled springs everything back to x 0, while onBackInvoked followed by
 * initSpringAnimationOnCommit flings the closing surface to the right bound. Every spring writes
 * its value into mTempPoint.x, and the closing transform records mCurrentClosingSpringPos, which
 * the opening and scrim transforms then read, so the closing transform runs first each frame. The
 * cancel and commit end listeners call finishAnimation, which posts the finish callback and zeroes
 * the gesture state.
 */
package com.android.wm.shell.back;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.util.MathUtils;
import android.view.Choreographer;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.BackEvent;
import android.window.BackMotionEvent;

import com.android.internal.dynamicanimation.animation.DynamicAnimation;
import com.android.internal.dynamicanimation.animation.FloatValueHolder;
import com.android.internal.dynamicanimation.animation.SpringAnimation;
import com.android.internal.dynamicanimation.animation.SpringForce;
import com.android.launcher.ViewLogHelper;
import com.android.wm.shell.transition.AdaptiveSmoothShellAnimManager;
import com.oplus.transition.OplusTransitionReflectionHelper;

public class CrossBackAnimationExt {
    public static final String TAG = "CrossBackAnimationExt";
    /**
     * Debug logging of the continuation state is on only when this system property is true.
     */
    public static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    public static final boolean NEED_OPEN_PREDICTIVE_BACK = true;
    /**
     * Lowest scrim alpha written during the drag when there is no closing continuation leash;
     * below it the scrim is left unchanged and this value is remembered for the commit fade.
     */
    private static final float PROGRESS_MIN_SCRIM_ALPHA = 0.075f;
    public static final String BACKGROUND_COLOR_NIGHT = "#FF000000";
    public static final String BACKGROUND_COLOR = "#FFFFFFFF";
    public static final int MAX_NOTIFY_SF_ANIMATION = 1000;
    private static final float FLING_SPRING_RATION = 1.0f;
    private static final float DRAG_CANCEL_STIFFNESS_VALUE = 450.0f;
    private static final float DROP_STIFFNESS_VALUE = 400.0f;
    private static final float DRAG_STIFFNESS_VALUE = 5000.0f;
    public static final String PKG_CAMERA = "com.oplus.camera";
    /**
     * Gesture start x, mirrored for a right-edge swipe, used as the origin for continuation
     * offsets.
     */
    private float mBackStartTouchX;
    private Handler mHandler;
    private SpringAnimation mFlingCancelProgressAnimation;
    private SpringAnimation mFlingCommitAnimation;
    private SpringAnimation mFlingProgressAnimation;
    private Runnable mFinishAnimation;
    private SurfaceControl mScrimLayer;
    private SurfaceControl.Transaction mTransaction;
    /**
     * Fed the raw touch x on each progress frame; its velocity seeds the commit fling, and
     * finishAnimation resets it.
     */
    private final ProgressVelocityTracker mVelocityTracker = new ProgressVelocityTracker();
    /**
     * These two flags gate the listeners: the progress spring draws only while mIsCancel is false,
     * the cancel spring only while it is true, and the commit spring only once mRealInvoked is
     * set.
     */
    private boolean mIsCancel = false;
    private boolean mRealInvoked = false;
    private boolean mIsRightEdge = false;
    /**
     * Touch x measured from the swipe edge, so it grows as the finger moves inward from either
     * side.
     */
    private float mCurrentTouchPos = 0.0f;
    private float mCurrentOpeningPos = 0.0f;
    /**
     * Last x written to the closing surface, including any continuation offset; the opening
     * transform, the scrim alpha and the cancel and commit start values all read it.
     */
    private float mCurrentClosingSpringPos = 0.0f;
    /**
     * Zero means not yet captured for this gesture; initSpringAnimationOnProgress records it while
     * it is zero and finishAnimation clears it.
     */
    private float mFlingProgressAnimClosingStartPos = 0.0f;
    private float mFlingCancelAnimClosingStartPos = 0.0f;
    private float mCurrentOpenSpringPos = 0.0f;
    private float mCornerRadius = 0.0f;
    private float mCurrentOpenAlpha = 1.0f;
    /**
     * Nonzero only after the drag scrim fell below PROGRESS_MIN_SCRIM_ALPHA; the commit scrim then
     * fades from this value instead.
     */
    private float mLastOpenScrimAlpha = 0.0f;
    private RectF mCurrentClosingRect = new RectF();
    private Rect mStartTaskRect = new Rect();
    /**
     * Only x is used; it carries the current spring value, truncated to whole pixels by the
     * listeners, into every transform.
     */
    private PointF mTempPoint = new PointF();
    private Context mContext = null;
    private static final float DEFAULT_FLING_VELOCITY = 120.0f;
    private static final float MAX_FLING_VELOCITY = 10000.0f;
    /**
     * Continuation values read from the opening (mode 0) and closing (mode 1) targets by
     * initBackAnimContinueStates; a zero position means no continuation.
     */
    private float mOpeningContinuePosition = 0.0f;
    private float mClosingContinuePosition = 0.0f;
    private float mOpeningContinueAlpha = 0.0f;
    private float mClosingContinueAlpha = 0.0f;
    /**
     * Scrim alpha with the closing surface at x 0; it falls linearly to 0 at the task width.
     */
    private static final float DEFAULT_ALPHA_VALUE = 0.5f;
    private SurfaceControl mOpeningContinueLeash = null;
    private SurfaceControl mClosingContinueLeash = null;

    public CrossBackAnimationExt(Context context, SurfaceControl.Transaction transaction, Handler handler, Runnable finishAnimation) {
        this.mTransaction = transaction;
        this.mContext = context;
        this.mHandler = handler;
        this.mFinishAnimation = finishAnimation;
        // The corner radius is read once here and applied to the closing surface on every frame.
        AdaptiveSmoothShellAnimManager predictAnim = AdaptiveSmoothShellAnimManager.getInstance();
        this.mCornerRadius = predictAnim.getWindowCornerRadiusForPredictBack();
    }

    public boolean isDarkMode() {
        Context context = this.mContext;
        // uiMode masked with 48 (UI_MODE_NIGHT_MASK) equals 32 (UI_MODE_NIGHT_YES) only in night
        // mode; a null context counts as light.
        if (context == null || (context.getResources().getConfiguration().uiMode & 48) != 32) {
            return false;
        }
        return true;
    }

    public void onBackStarted(BackMotionEvent touchEvent) {
        Context context = this.mContext;
        if (context != null) {
            // Task bounds captured at gesture start fix the width used by every position and alpha
            // formula until the next start.
            this.mStartTaskRect.set(context.getResources().getConfiguration().windowConfiguration.getBounds());
        }
        this.mIsCancel = false;
        this.mRealInvoked = false;
        boolean z = true;
        // Swipe edge 1 is BackEvent.EDGE_RIGHT; for that edge positions are mirrored, so the math
        // can treat both edges as moving right from 0.
        if (touchEvent.getSwipeEdge() != 1) {
            z = false;
        }
        this.mIsRightEdge = z;
        // Example: with width 1080, a right-edge touch at 1000 gives 80, and a left-edge touch at
        // 80 also gives 80; the springs start from this value.
        float touchX = !this.mIsRightEdge ? touchEvent.getTouchX() : this.mStartTaskRect.width() - touchEvent.getTouchX();
        this.mTempPoint.set(touchX, 0.0f);
        // Clearing this each gesture stops a floored scrim value from a previous drag reaching the
        // next commit fade.
        this.mLastOpenScrimAlpha = 0.0f;
        Log.d(TAG, "back start, StartTaskRect" + this.mStartTaskRect + ", is right edge :" + this.mIsRightEdge + "  DEFAULT_ALPHA_VALUE: 0.5");
    }

    public void updateGestureBackProgress(BackEvent touchEvent, SurfaceControl closingSurface, SurfaceControl openingSurface, SurfaceControl scrimSurface) {
        // The tracker receives the unmirrored touch x, so the sign of its velocity depends on the
        // swipe edge.
        this.mVelocityTracker.addPosition(touchEvent.getFrameTimeMillis(), touchEvent.getTouchX());
        this.mScrimLayer = scrimSurface;
        this.mCurrentTouchPos = !this.mIsRightEdge ? touchEvent.getTouchX() : this.mStartTaskRect.width() - touchEvent.getTouchX();
        // Both init calls do little when their springs are already running, because each rebuilds
        // a spring only when it is absent or idle.
        initSpringAnimationOnProgress(closingSurface, openingSurface, scrimSurface);
        initSpringAnimationOnCancelProgress(closingSurface, openingSurface, scrimSurface);
        // After a cancel the progress spring is not retargeted, so it does not fight the cancel
        // spring for the surfaces.
        if (!this.mIsCancel) {
            this.mFlingProgressAnimation.animateToFinalPosition(this.mCurrentTouchPos);
        }
    }

    public void onBackProgressed(BackMotionEvent touchEvent) {
    }

    public void onBackCancelled() {
        Log.d(TAG, "onBackCancelled, currentClosingSpringPos=" + this.mCurrentClosingSpringPos);
        this.mIsCancel = true;
        SpringAnimation springAnimation = this.mFlingCancelProgressAnimation;
        if (springAnimation != null) {
            // The cancel spring starts from where the closing surface was last drawn rather than
            // from mTempPoint, which avoids a jump; the cancel scrim formula also divides by this
            // start value.
            this.mFlingCancelAnimClosingStartPos = this.mCurrentClosingSpringPos;
            springAnimation.setStartValue(this.mFlingCancelAnimClosingStartPos);
            this.mFlingCancelProgressAnimation.animateToFinalPosition(0.0f);
        }
    }

    public void onBackInvoked() {
        Log.d(TAG, " onBackInvoked ");
        // Setting this first lets the commit spring's listeners draw once
        // initSpringAnimationOnCommit starts it.
        this.mRealInvoked = true;
        SpringAnimation springAnimation = this.mFlingProgressAnimation;
        if (springAnimation != null) {
            // Ending the progress spring stops it from writing mTempPoint and the surfaces while
            // the commit spring takes over; canSkipToEnd is false for an undamped spring, and in
            // that case it is cancelled instead.
            if (springAnimation.canSkipToEnd()) {
                this.mFlingProgressAnimation.skipToEnd();
            } else {
                this.mFlingProgressAnimation.cancel();
            }
        }
    }

    public void initSpringAnimationOnCancelProgress(SurfaceControl closingSurface, SurfaceControl openingSurface, SurfaceControl scrimSurface) {
        SpringAnimation springAnimation = this.mFlingCancelProgressAnimation;
        // A running cancel spring is kept, so the per-frame calls do not restart it mid-flight.
        if (springAnimation == null || !springAnimation.isRunning()) {
            SpringForce spring = new SpringForce();
            // Stiffness 450 with damping ratio 1 gives a slower return without overshoot, compared
            // with the 5000 drag spring.
            spring.setStiffness(450.0f).setDampingRatio(1.0f);
            this.mFlingCancelProgressAnimation = new SpringAnimation(new FloatValueHolder(this.mTempPoint.x));
            this.mFlingCancelProgressAnimation.setSpring(spring);
            this.mFlingCancelProgressAnimation.addUpdateListener((animation, value, velocity) -> {
                // The listeners are attached during the drag but do nothing until onBackCancelled
                // sets mIsCancel.
                if (this.mIsCancel) {
                    this.mTempPoint.set((int) value, this.mTempPoint.y);
                    applyTransformClosingTarget(closingSurface);
                    applyTransformForOpeningTarget(openingSurface);
                    // The scrim uses the cancel formula, whose progress is measured against
                    // mFlingCancelAnimClosingStartPos.
                    applyTransformForOpeningTargetCancelScrim(scrimSurface);
                    applyTransaction();
                }
            });
            this.mFlingCancelProgressAnimation.addEndListener((animation, canceled, value, velocity) -> {
                if (this.mIsCancel) {
                    this.mTempPoint.set((int) value, this.mTempPoint.y);
                    // Reaching the end of the cancel posts the finish callback and resets the
                    // gesture state.
                    finishAnimation();
                }
            });
        }
    }

    public void initSpringAnimationOnCommit(SurfaceControl closingSurface, SurfaceControl openingSurface, float scrimAlpha) {
        SpringAnimation springAnimation = this.mFlingCommitAnimation;
        // Guard so a second call during the fling does not restart it from the current closing
        // position.
        if (springAnimation == null || !springAnimation.isRunning()) {
            float velocity = this.mVelocityTracker.calculateVelocity();
            // The tracked velocity is negated and clamped to [120, 10000]: -500 gives 500, +200
            // gives 120 and -20000 gives 10000, so the start velocity is never below 120.
            float startVelocity = Math.max(DEFAULT_FLING_VELOCITY, Math.min(MAX_FLING_VELOCITY, -velocity));
            SpringForce spring = new SpringForce();
            // Stiffness 400 with damping ratio 1 settles the closing surface at the edge without
            // overshoot.
            spring.setStiffness(DROP_STIFFNESS_VALUE).setDampingRatio(1.0f);
            this.mFlingCommitAnimation = new SpringAnimation(new FloatValueHolder(this.mTempPoint.x));
            this.mFlingCommitAnimation.setStartVelocity(startVelocity);
            this.mFlingCommitAnimation.setSpring(spring);
            this.mFlingCommitAnimation.addUpdateListener((animation, value, velocity2) -> {
                if (this.mRealInvoked) {
                    this.mTempPoint.set((int) value, this.mTempPoint.y);
                    applyTransformForCommitClosingTarget(closingSurface);
                    applyTransformForCommitOpeningTarget(openingSurface);
                    // mScrimLayer is the scrim last passed to updateGestureBackProgress, not a
                    // parameter of this method.
                    applyTransformForCommitOpeningTargetScrimAlpha(this.mScrimLayer);
                    applyTransaction();
                }
            });
            this.mFlingCommitAnimation.addEndListener((animation, canceled, value, velocity2) -> {
                if (this.mRealInvoked) {
                    this.mTempPoint.set((int) value, this.mTempPoint.y);
                    finishAnimation();
                }
            });
            // The fling starts from the last drawn closing x and ends at the task's right bound,
            // which carries the closing surface fully across the task.
            this.mFlingCommitAnimation.setStartValue(this.mCurrentClosingSpringPos);
            this.mFlingCommitAnimation.animateToFinalPosition(this.mStartTaskRect.right);
            this.mFlingCommitAnimation.start();
        }
    }

    public void initSpringAnimationOnProgress(SurfaceControl closingSurface, SurfaceControl openingSurface, SurfaceControl scrimSurface) {
        SpringAnimation springAnimation = this.mFlingProgressAnimation;
        // A new progress spring is built only when none is running and the gesture is not
        // cancelling; otherwise updateGestureBackProgress just retargets the existing one.
        if ((springAnimation == null || !springAnimation.isRunning()) && !this.mIsCancel) {
            SpringForce spring = new SpringForce();
            // Stiffness 5000 lets the closing surface follow the finger almost directly.
            spring.setStiffness(5000.0f).setDampingRatio(1.0f);
            this.mFlingProgressAnimation = new SpringAnimation(new FloatValueHolder(this.mTempPoint.x));
            this.mFlingProgressAnimation.setSpring(spring);
            this.mFlingProgressAnimation.addUpdateListener((animation, value, velocity) -> {
                // mTempPoint is updated even while cancelling, but the progress spring draws the
                // surfaces only before a cancel.
                this.mTempPoint.set((int) value, this.mTempPoint.y);
                if (!this.mIsCancel) {
                    applyTransformClosingTarget(closingSurface);
                    applyTransformForOpeningTarget(openingSurface);
                    applyTransformForOpeningTargetScrim(scrimSurface);
                    applyTransaction();
                }
            });
            this.mFlingProgressAnimation.addEndListener((animation, canceled, value, velocity) -> {
                // The end listener only records the final value; the progress spring never
                // finishes the animation itself.
                this.mTempPoint.set((int) value, this.mTempPoint.y);
            });
            // Start and target both equal the current touch, so the spring begins at rest under
            // the finger.
            this.mFlingProgressAnimation.setStartValue(this.mCurrentTouchPos);
            this.mFlingProgressAnimation.animateToFinalPosition(this.mCurrentTouchPos);
            // The surfaces are drawn once up front from mTempPoint, which refreshes the closing x
            // before the start position below is captured.
            applyTransformClosingTarget(closingSurface);
            applyTransformForOpeningTarget(openingSurface);
            // Captured while still zero, so normally once per gesture; with a closing continuation
            // the scrim formulas measure progress from this position.
            if (this.mFlingProgressAnimClosingStartPos == 0.0f) {
                Log.d(TAG, "initSpringAnimationOnProgress: mFlingProgressAnimClosingStartPos = " + this.mCurrentClosingSpringPos);
                this.mFlingProgressAnimClosingStartPos = this.mCurrentClosingSpringPos;
            }
            applyTransformForOpeningTargetScrim(scrimSurface);
            this.mFlingProgressAnimation.start();
        }
    }

    private void applyTransformClosingTarget(SurfaceControl closingLeash) {
        if (closingLeash != null && closingLeash.isValid()) {
            Rect bounds = this.mStartTaskRect;
            float curX = this.mTempPoint.x;
            // During the drag a closing continuation shifts x by how far the finger moved from its
            // start: x 300, continuation 200 and start touch 50 give 450, capped at the task
            // width.
            if (!this.mIsCancel && this.mClosingContinuePosition > 0.0f) {
                curX += this.mClosingContinuePosition - this.mBackStartTouchX;
                if (curX > ((float) bounds.width())) {
                    curX = (float) this.mStartTaskRect.width();
                }
            }
            // Recorded before drawing so the opening and scrim transforms in the same frame see
            // this frame's closing position.
            this.mCurrentClosingSpringPos = curX;
            this.mCurrentClosingRect.set(curX, 0.0f, ((float) bounds.right) + curX, (float) bounds.bottom);
            // Cropping to the start bounds and rounding the corners keeps the moving surface
            // shaped like the task window.
            this.mTransaction.setCrop(closingLeash, bounds).setPosition(closingLeash, curX, 0.0f).setCornerRadius(closingLeash, this.mCornerRadius);
        }
    }

    private void applyTransformForOpeningTarget(SurfaceControl openingLeash) {
        if (openingLeash != null && openingLeash.isValid()) {
            float curX = this.mCurrentTouchPos;
            float closingPos = this.mCurrentClosingSpringPos;
            float targetPos;
            // With an opening continuation the surface starts at minus that offset and moves right
            // by a quarter of the finger travel: continuation 270, touch 450 and start 50 give
            // -(270 - 100) = -170.
            if (MathUtils.abs(this.mOpeningContinuePosition) > 0.0f) {
                targetPos = (curX - this.mBackStartTouchX) / 4.0f;
                targetPos = -(MathUtils.abs(this.mOpeningContinuePosition) - targetPos);
            } else {
                // Otherwise it trails at a quarter of the gap the closing surface leaves: width
                // 1080 and closing x 280 give -200, reaching 0 as the closing surface hits the
                // edge.
                targetPos = (((float) this.mStartTaskRect.width()) - closingPos) / 4.0f;
                targetPos = -targetPos;
            }
            // Clamped so the opening surface never moves right of the task's left bound.
            if (targetPos > ((float) this.mStartTaskRect.left)) {
                targetPos = (float) this.mStartTaskRect.left;
            }
            this.mCurrentOpenSpringPos = targetPos;
            this.mTransaction.setPosition(openingLeash, this.mCurrentOpenSpringPos, 0.0f);
            // Kept fully opaque; the fade is done by the scrim instead.
            this.mTransaction.setAlpha(openingLeash, 1.0f);
        }
    }

    private void applyTransformForOpeningTargetCancelScrim(SurfaceControl scrimLayer) {
        if (scrimLayer != null && scrimLayer.isValid()) {
            // Progress is 0 at x 0 and -1 at the cancel start position: start 400 and x 200 give
            // -0.5.
            float outProgress = (0.0f - this.mTempPoint.x) / (this.mFlingCancelAnimClosingStartPos - 0.0f);
            float alpha = ViewLogHelper.lerp(DEFAULT_ALPHA_VALUE, this.mCurrentOpenAlpha, outProgress, DEFAULT_ALPHA_VALUE);
            this.mTransaction.setAlpha(scrimLayer, alpha);
        }
    }

    public void initBackStartTouchX(float touchX) {
        // Stored in the same mirrored frame as mCurrentTouchPos so the continuation offsets
        // subtract like for like.
        if (!this.mIsRightEdge) {
            this.mBackStartTouchX = touchX;
        } else {
            this.mBackStartTouchX = ((float) this.mStartTaskRect.width()) - touchX;
        }
    }

    private void applyTransaction() {
        // Tagging the transaction with the current vsync id ties each applied frame to the
        // choreographer frame timeline.
        this.mTransaction.setFrameTimelineVsync(Choreographer.getInstance().getVsyncId());
        this.mTransaction.apply();
    }

    public boolean shouldHookGetBackGroundColor(RemoteAnimationTarget remoteAnimationTarget) {
        ActivityManager.RunningTaskInfo runningTaskInfo;
        // Any missing target, task info, intent or component yields true; only a task whose
        // component package is the camera returns false.
        if (remoteAnimationTarget == null || (runningTaskInfo = remoteAnimationTarget.taskInfo) == null || runningTaskInfo.baseIntent == null || remoteAnimationTarget.taskInfo.baseIntent.getComponent() == null || !"com.oplus.camera".equals(remoteAnimationTarget.taskInfo.baseIntent.getComponent().getPackageName())) {
            return true;
        }
        return false;
    }

    private void applyTransformForOpeningTargetScrim(SurfaceControl scrimLayer) {
        float openingAlpha;
        if (scrimLayer == null || !scrimLayer.isValid()) {
            return;
        }
        float closingPos = this.mCurrentTouchPos;
        // With a closing continuation the scrim follows the drawn closing surface rather than the
        // finger.
        if (MathUtils.abs(this.mClosingContinuePosition) > 0.0f) {
            closingPos = this.mCurrentClosingSpringPos;
            // At or past the captured start, ViewLogHelper.lerp gets progress (start - current) /
            // (width - start), which is zero at the start and negative beyond it: start 400,
            // current 740 and width 1080 give -0.5.
            if (closingPos >= this.mFlingProgressAnimClosingStartPos) {
                float f = 1.0f - this.mOpeningContinueAlpha;
                float outProgress = (this.mFlingProgressAnimClosingStartPos - this.mCurrentClosingSpringPos) / (((float) this.mStartTaskRect.width()) - this.mFlingProgressAnimClosingStartPos);
                this.mCurrentOpenAlpha = ViewLogHelper.lerp(1.0f, this.mOpeningContinueAlpha, outProgress, f);
            } else {
                // Left of the start the alpha is linear, from 1 minus the continuation alpha at
                // the start up to 0.5 at x 0; with continuation alpha 0.8 that is 0.2 at the start
                // and 0.5 at 0.
                this.mCurrentOpenAlpha = (0.5f - (1.0f - this.mOpeningContinueAlpha)) * ((this.mFlingProgressAnimClosingStartPos - this.mCurrentClosingSpringPos) / (this.mFlingProgressAnimClosingStartPos - 0.0f));
                this.mCurrentOpenAlpha += 1.0f - this.mOpeningContinueAlpha;
            }
            openingAlpha = this.mCurrentOpenAlpha;
        } else {
            // Without a continuation the alpha falls linearly from 0.5 to 0 across the task width:
            // touch 540 of 1080 gives 0.25.
            this.mCurrentOpenAlpha = DEFAULT_ALPHA_VALUE - closingPos / ((float) this.mStartTaskRect.width()) * DEFAULT_ALPHA_VALUE;
            openingAlpha = this.mCurrentOpenAlpha;
        }
        // Below the floor, and with no closing continuation leash, the scrim keeps its last
        // written alpha and the floor is remembered, which switches the commit scrim to fade from
        // 0.075.
        if (this.mClosingContinueLeash == null && openingAlpha < PROGRESS_MIN_SCRIM_ALPHA) {
            this.mLastOpenScrimAlpha = PROGRESS_MIN_SCRIM_ALPHA;
        } else {
            this.mTransaction.setAlpha(scrimLayer, openingAlpha);
        }
    }

    private void applyTransformForCommitOpeningTargetScrimAlpha(SurfaceControl scrimLayer) {
        if (scrimLayer != null && scrimLayer.isValid()) {
            float curX = this.mTempPoint.x;
            // Same linear fade as the drag, capped at the last drag alpha so the scrim never rises
            // when the fling starts.
            float alpha = DEFAULT_ALPHA_VALUE - ((curX / ((float) this.mStartTaskRect.width())) * DEFAULT_ALPHA_VALUE);
            if (alpha > this.mCurrentOpenAlpha) {
                alpha = this.mCurrentOpenAlpha;
            }
            // When the drag hit the floor, the alpha instead fades from it to 0 over the remaining
            // travel: closing x 600, width 1080 and x 840 give fraction 0.5 and alpha 0.0375.
            if (this.mLastOpenScrimAlpha > 0.0f) {
                float fraction = (curX - this.mCurrentClosingSpringPos) / (((float) this.mStartTaskRect.width()) - this.mCurrentClosingSpringPos);
                alpha = this.mLastOpenScrimAlpha - (this.mLastOpenScrimAlpha * fraction);
                if (alpha > this.mLastOpenScrimAlpha) {
                    alpha = this.mLastOpenScrimAlpha;
                }
            }
            this.mTransaction.setAlpha(scrimLayer, alpha);
        }
    }

    private void applyTransformForCommitClosingTarget(SurfaceControl closingLeash) {
        if (closingLeash != null && closingLeash.isValid()) {
            float curX = this.mTempPoint.x;
            // Unlike the drag transform, no crop or continuation offset is applied here; only the
            // position and the corner radius are set.
            this.mTransaction.setPosition(closingLeash, curX, 0.0f).setCornerRadius(closingLeash, this.mCornerRadius);
        }
    }

    private void applyTransformForCommitOpeningTarget(SurfaceControl openingLeash) {
        if (openingLeash != null && openingLeash.isValid()) {
            float curX = this.mTempPoint.x;
            // Quarter-gap parallax on the spring value: x 680 of 1080 gives -100, reaching 0 as x
            // hits the edge; continuation offsets are not used here.
            float finalPos = -(((float) this.mStartTaskRect.width()) - curX) / 4.0f;
            if (finalPos > ((float) this.mStartTaskRect.left)) {
                finalPos = (float) this.mStartTaskRect.left;
            }
            this.mCurrentOpenSpringPos = finalPos;
            this.mTransaction.setPosition(openingLeash, this.mCurrentOpenSpringPos, 0.0f);
        }
    }

    public void initBackAnimContinueStates(RemoteAnimationTarget adapter) {
        // Mode 0 is MODE_OPENING and 1 is MODE_CLOSING; each branch fills only its own side's
        // position, alpha and leash, so calling this once per target fills both.
        if (adapter.mode == 0) {
            // The values come from the target's extension by reflection, and the position and
            // alpha results are unboxed as Float.
            this.mOpeningContinuePosition = ((Float) OplusTransitionReflectionHelper.methodInvokeOnExt(adapter, "getBackAnimContinuePosition", null)).floatValue();
            this.mOpeningContinueAlpha = ((Float) OplusTransitionReflectionHelper.methodInvokeOnExt(adapter, "getBackAnimContinueAlpha", null)).floatValue();
            this.mOpeningContinueLeash = (SurfaceControl) OplusTransitionReflectionHelper.methodInvokeOnExt(adapter, "getBackAnimContinueLeash", null);
        } else if (adapter.mode == 1) {
            this.mClosingContinuePosition = ((Float) OplusTransitionReflectionHelper.methodInvokeOnExt(adapter, "getBackAnimContinuePosition", null)).floatValue();
            this.mClosingContinueAlpha = ((Float) OplusTransitionReflectionHelper.methodInvokeOnExt(adapter, "getBackAnimContinueAlpha", null)).floatValue();
            this.mClosingContinueLeash = (SurfaceControl) OplusTransitionReflectionHelper.methodInvokeOnExt(adapter, "getBackAnimContinueLeash", null);
        }
        if (DEBUG) {
            Log.d(TAG, "initBackAnimContinueStates: openingContinuePosition=" + this.mOpeningContinuePosition + ", closingContinuePosition=" + this.mClosingContinuePosition + ", openingContinueAlpha=" + this.mOpeningContinueAlpha + ", closingContinueAlpha=" + this.mClosingContinueAlpha + ", openingContinueLeash=" + this.mOpeningContinueLeash + ", closingContinueLeash=" + this.mClosingContinueLeash);
        }
    }

    private void finishAnimation() {
        Log.d(TAG, " cross back animation finish! ");
        Handler handler = this.mHandler;
        if (handler != null) {
            // Removing any pending copy first keeps at most one finish callback queued.
            if (handler.hasCallbacks(this.mFinishAnimation)) {
                this.mHandler.removeCallbacks(this.mFinishAnimation);
            }
            this.mHandler.post(this.mFinishAnimation);
        }
        // The shared state returns to the values the next gesture expects; clearing
        // mFlingProgressAnimClosingStartPos lets initSpringAnimationOnProgress capture a fresh
        // one.
        this.mVelocityTracker.resetTracking();
        this.mTempPoint.set(0.0f, 0.0f);
        this.mIsCancel = false;
        this.mRealInvoked = false;
        this.mCurrentTouchPos = 0.0f;
        this.mCurrentOpeningPos = 0.0f;
        this.mCurrentOpenSpringPos = 0.0f;
        this.mCurrentClosingSpringPos = 0.0f;
        this.mLastOpenScrimAlpha = 0.0f;
        this.mFlingCancelAnimClosingStartPos = 0.0f;
        this.mFlingProgressAnimClosingStartPos = 0.0f;
        this.mClosingContinuePosition = 0.0f;
    }

    public float ensureScrimLayerForContinue(RemoteAnimationTarget openTarget, float openingTargetAlpha, SurfaceControl.Transaction transaction) {
        if (openTarget == null || transaction == null) {
            return openingTargetAlpha;
        }
        Object openingContinueAlphaObj = OplusTransitionReflectionHelper.methodInvokeOnExt(openTarget, "getBackAnimContinueAlpha", null);
        float openingContinueAlpha = ((Float) openingContinueAlphaObj).floatValue();
        // Only a continuation alpha in (0, 1] with a valid leash changes anything; otherwise the
        // caller's alpha is returned unchanged.
        if (openingContinueAlpha <= 0.0f || openingContinueAlpha > 1.0f || openTarget.leash == null || !openTarget.leash.isValid()) {
            return openingTargetAlpha;
        }
        Log.d(TAG, "ensureScrimLayerForContinue: openingContinueAlpha=" + openingContinueAlpha);
        // The opening surface is made opaque and the continuation's translucency moves onto the
        // scrim: continuation alpha 0.8 returns scrim alpha 0.2.
        transaction.setAlpha(openTarget.leash, 1.0f);
        return 1.0f - openingContinueAlpha;
    }
}
