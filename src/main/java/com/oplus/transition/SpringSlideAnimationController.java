/*
 * Replaces slide transition animators with a critically damped spring that drives a window leash's
 * x position and alpha. A caller first tags eligible changes with a supported slide resource id.
 * It then builds one SpringSlideAnim per animator from a bundle, which registers the spring in a
 * shared list and computes its start and end state. A later call starts the spring in place of the
 * animator, and each spring frame maps the spring value onto position and alpha and applies it
 * through a pooled transaction. When a running back animation is handed to a following transition,
 * its last frame seeds the next spring so motion resumes where it stopped.
 */
package com.oplus.transition;

import android.animation.Animator;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Choreographer;
import android.view.SurfaceControl;
import android.window.TransitionInfo;

import com.android.common.config.ConfigLogger;
import com.android.internal.dynamicanimation.animation.DynamicAnimation;
import com.android.internal.dynamicanimation.animation.FloatValueHolder;
import com.android.internal.dynamicanimation.animation.SpringAnimation;
import com.android.internal.dynamicanimation.animation.SpringForce;
import com.android.launcher.ViewLogHelper;
import com.android.wm.shell.R;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.shared.TransactionPool;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.startingsurface.OplusShellStartingWindowUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class SpringSlideAnimationController {
    /**
     * Read once when the class loads, and true only when both the system property and the
     * high-performance animation level are true. markUseSpringSlideAnim and
     * startSpringSlideAnimInstead do nothing while it is false.
     */
    public static final boolean ENABLE_SPRING_SLIDE_ANIM =
            SystemProperties.getBoolean("persist.wm.debug.spring_slide_anim", false)
                    && OplusShellStartingWindowUtils.HIGH_PERFORMANCE_ANIM_LEVEL;
    public static final int SPRING_ANIMATION_MATCH_CHANGE_SIZE = 2;
    public static final String TAG = "SpringSlideAnimationController";
    /**
     * A damping ratio of 1.0 is critical damping, so the spring value settles on its target
     * without overshooting.
     */
    private static final float DAMPING_RATIO = 1.0f;
    /**
     * Passed to setMinimumVisibleChange; the spring value is measured in pixels of the end bounds
     * width, so steps smaller than this are treated as settled.
     */
    private static final float MIN_VIS_CHANGE = 1.3f;
    private static final float STIFFNESS = 400f;
    /**
     * Maps a following transition token to the springs of the back transition it continues.
     * saveBackAnimContinuePair clears the map before each put, so that method leaves at most one
     * entry.
     */
    private ArrayMap<IBinder, ArrayList<SpringSlideAnim>> mContinueInfo;
    private ShellExecutor mAnimExecutor;
    private ShellExecutor mMainExecutor;
    /**
     * Each SpringSlideAnim takes a transaction from this pool when it is created and returns it in
     * its completion runnable.
     */
    public TransactionPool mPool;
    /**
     * Supported slide resource ids mapped to names used for logging; matchResId uses the keys as
     * the list of allowed ids.
     */
    private ArrayMap<Integer, String> mResMap;
    /**
     * Springs built and not yet completed. Entries are added in buildSpringSlideAnim and removed
     * by each spring's completion runnable on the main executor.
     */
    private ArrayList<SpringSlideAnim> mSpringAnimations;

    /**
     * Snapshot of a spring's last applied frame, used to start a following spring from where an
     * earlier one stopped.
     */
    public static final class ContinueValue {
        float alpha;
        float cornerRadius;
        float posX;
        float value;

        public ContinueValue(float value, float posX, float alpha, float cornerRadius) {
            this.value = value;
            this.posX = posX;
            this.alpha = alpha;
            this.cornerRadius = cornerRadius;
        }
    }

    /**
     * Binds one transition change and the animator it replaces to a spring. mTempPoint.x holds the
     * current spring value, which is mapped from the range mStartValue to mFinishValue onto
     * position and alpha.
     */
    public final class SpringSlideAnim {
        Animator mAnimator;
        Rect mClipRect;
        TransitionInfo.Change mChange;
        float mCornerRadius;
        Rect mEndBounds;
        float mFinalAlpha;
        float mFinalPosX;
        float mFinishValue;
        float mLastAlpha;
        float mLastPosX;
        float mLastValue;
        Point mPosition;
        SpringAnimation mSpringAnimation;
        float mStartAlpha;
        float mStartPosX;
        long mStartTime;
        float mStartValue;
        IBinder mTransition;
        PointF mTempPoint = new PointF();
        /**
         * Field initializers run before the constructor body, so the transaction is acquired as
         * soon as the object is created; it is released only by the completion runnable.
         */
        SurfaceControl.Transaction mTransaction = SpringSlideAnimationController.this.mPool.acquire();

        /**
         * mTransition and mChange must be assigned before buildSpringSlideAnimInner, because
         * setStartAndEndState uses both to look up continue values. The completion runnable
         * releases the transaction, unregisters this spring, removes the replaced animator from
         * the caller's list and then runs the caller's callback, in that order.
         */
        public SpringSlideAnim(final ArrayList<Animator> animators, Animator animator, final Runnable runnable, Bundle bundle) {
            this.mAnimator = animator;
            this.mTransition = bundle.getBinder("transitionToken");
            this.mChange = (TransitionInfo.Change) bundle.getParcelable("change");
            buildSpringSlideAnimInner(() -> {
                SpringSlideAnimationController.this.mPool.release(SpringSlideAnim.this.mTransaction);
                SpringSlideAnimationController.this.removeSpringSlideAnim(this);
                animators.remove(SpringSlideAnim.this.mAnimator);
                runnable.run();
            }, (SpringAnimParameter) bundle.getParcelable("springAnimParameter"));
        }

        /**
         * Turns the current spring value into the fraction (value - startValue) / (finishValue -
         * startValue) and passes it, with the start and final pairs, to ViewLogHelper.interpolate.
         * Example: open-slide exit with 1080 wide end bounds and value 540 gives fraction 0.5,
         * with posX between 0 and -324 and alpha between 1 and 0.5.
         */
        public void applyTransformForTarget(SurfaceControl surfaceControl) {
            // A null or invalid leash is skipped without updating the last values, so the getters
            // keep the previous frame.
            if (surfaceControl == null || !surfaceControl.isValid()) {
                return;
            }
            float value = this.mTempPoint.x;
            float startValue = this.mStartValue;
            float finishValue = this.mFinishValue;
            float startAlpha = this.mStartAlpha;
            float finalAlpha = this.mFinalAlpha;
            float startPosX = this.mStartPosX;
            float finalPosX = this.mFinalPosX;
            // When start and final alpha are equal the interpolation is skipped and that constant
            // is used.
            float alpha = startAlpha != finalAlpha ? ViewLogHelper.interpolate(finalAlpha, startAlpha, (value - startValue) / (finishValue - startValue), startAlpha) : finalAlpha;
            float posX = ViewLogHelper.interpolate(finalPosX, startPosX, (value - startValue) / (finishValue - startValue), startPosX);
            Point point = this.mPosition;
            // The position offset shifts x only; y is always written as 0.
            if (point != null) {
                posX += point.x;
            }
            // Recorded for getMatchedContinueValue; mLastPosX already includes the mPosition
            // offset.
            this.mLastPosX = posX;
            this.mLastAlpha = alpha;
            this.mLastValue = value;
            this.mTransaction.setPosition(surfaceControl, posX, 0.0f).setAlpha(surfaceControl, alpha);
            // Crop and corner radius are applied only when a nonzero radius and a clip rect are
            // both present.
            if (this.mCornerRadius != 0.0f && this.mClipRect != null) {
                this.mTransaction.setCrop(surfaceControl, this.mClipRect).setCornerRadius(surfaceControl, this.mCornerRadius);
            }
            // Tags the transaction with the choreographer's current vsync id before applying, so
            // the change is associated with that frame.
            this.mTransaction.setFrameTimelineVsync(Choreographer.getInstance().getVsyncId());
            this.mTransaction.apply();
        }

        /**
         * Builds the spring on a FloatValueHolder but does not start it; startSpringSlideAnim
         * does. Each update copies the value into mTempPoint.x and applies it to the leash. The
         * end listener applies the final value and then posts the completion runnable to the main
         * executor.
         */
        public void buildSpringSlideAnimInner(final Runnable runnable, SpringAnimParameter springAnimParameter) {
            SpringForce springForce = new SpringForce();
            springForce.setStiffness(SpringSlideAnimationController.STIFFNESS).setDampingRatio(1.0f);
            this.mSpringAnimation = new SpringAnimation(new FloatValueHolder(this.mTempPoint.x));
            this.mSpringAnimation.setSpring(springForce);
            this.mSpringAnimation.setMinimumVisibleChange(SpringSlideAnimationController.MIN_VIS_CHANGE);
            // mTempPoint.y is carried along unchanged; only x is read when applying.
            DynamicAnimation.OnAnimationUpdateListener updateListener = (dynamicAnimation, value, velocity) -> {
                this.mTempPoint.set(value, SpringSlideAnim.this.mTempPoint.y);
                applyTransformForTarget(this.mChange.getLeash());
            };
            // Runs on both a natural finish and a cancel. The canceled flag is not checked, so
            // both paths apply the last value and run the same completion.
            DynamicAnimation.OnAnimationEndListener endListener = (dynamicAnimation, canceled, value, velocity) -> {
                Log.d(SpringSlideAnimationController.TAG, "anim duration " + (System.currentTimeMillis() - this.mStartTime) + " " + value);
                this.mTempPoint.set(value, this.mTempPoint.y);
                applyTransformForTarget(this.mChange.getLeash());
                SpringSlideAnimationController.this.mMainExecutor.execute(runnable);
            };
            this.mSpringAnimation.addUpdateListener(updateListener);
            this.mSpringAnimation.addEndListener(endListener);
            // Must come after the spring exists, since it ends by calling setStartValue on it.
            setStartAndEndState(springAnimParameter);
        }

        /**
         * The cancel is posted to the animation executor, so a true result means the cancel was
         * queued, not that the spring has already stopped.
         */
        public boolean endSpringSlideAnim() {
            if (this.mSpringAnimation != null) {
                SpringSlideAnimationController.this.mAnimExecutor.execute(() -> mSpringAnimation.cancel());
                Log.d(SpringSlideAnimationController.TAG, "endSpringSlideAnim for " + this);
                return true;
            }
            return false;
        }

        public float getCornerRadius() {
            return this.mCornerRadius;
        }

        public float getLastAlpha() {
            return this.mLastAlpha;
        }

        public float getLastPosX() {
            return this.mLastPosX;
        }

        public float getLastValue() {
            return this.mLastValue;
        }

        public boolean isRunning() {
            SpringAnimation springAnimation = this.mSpringAnimation;
            return springAnimation != null && springAnimation.isRunning();
        }

        /**
         * Both the token and the animator are compared by identity, not equals.
         */
        public boolean match(IBinder transition, Animator animator) {
            return transition == this.mTransition && animator == this.mAnimator;
        }

        /**
         * True when change targets the same activity or task as this spring's change and their
         * modes are opposite, one opening and one closing, in either order.
         */
        public boolean matchForDefaultContinue(TransitionInfo.Change change) {
            if (change.getActivityComponent() == null && change.getTaskInfo() == null) {
                return false;
            }
            if (matchForTarget(change, this.mChange)) {
                return (TransitionUtil.isOpeningMode(change.getMode()) && TransitionUtil.isClosingMode(this.mChange.getMode())) || (TransitionUtil.isClosingMode(change.getMode()) && TransitionUtil.isOpeningMode(this.mChange.getMode()));
            }
            return false;
        }

        /**
         * Like matchForDefaultContinue, except that the second case requires change's mode to
         * equal 6 while this spring's change is opening.
         */
        public boolean matchForPredictiveBackContinue(TransitionInfo.Change change) {
            if (change.getActivityComponent() == null && change.getTaskInfo() == null) {
                return false;
            }
            if (matchForTarget(change, this.mChange)) {
                return (TransitionUtil.isOpeningMode(change.getMode()) && TransitionUtil.isClosingMode(this.mChange.getMode())) || (change.getMode() == 6 && TransitionUtil.isOpeningMode(this.mChange.getMode()));
            }
            return false;
        }

        /**
         * An activity component on change, when present, decides the match alone. Otherwise task
         * ids are compared, and a target without task info never matches a task-only change.
         */
        public boolean matchForTarget(TransitionInfo.Change change, TransitionInfo.Change target) {
            if (change.getActivityComponent() == null && change.getTaskInfo() == null) {
                return false;
            }
            if (change.getActivityComponent() != null) {
                if (!change.getActivityComponent().equals(target.getActivityComponent())) {
                    return false;
                }
            } else if (change.getTaskInfo() != null && (target.getTaskInfo() == null || change.getTaskInfo().taskId != target.getTaskInfo().taskId)) {
                return false;
            }
            return true;
        }

        /**
         * Picks position ratios and alphas for the resource id; the ratios are multiplied by the
         * end bounds width. The spring value runs from 0, or from a continued value, up to that
         * width. Example: open-slide enter with width 1080 starts at x 1080 and slides to 0 at
         * full alpha.
         */
        public void setStartAndEndState(SpringAnimParameter springAnimParameter) {
            float finalAlpha;
            float startPosRatio;
            float finalPosRatio;
            float startAlpha;
            int resId = springAnimParameter.getResId();
            if (resId == R.anim.oplus_open_slide_enter) {
                startPosRatio = 1.0f;
                finalPosRatio = 0.0f;
                startAlpha = 1.0f;
                finalAlpha = 1.0f;
            } else if (resId == R.anim.oplus_open_slide_exit) {
                startPosRatio = 0.0f;
                finalPosRatio = -0.3f;
                startAlpha = 1.0f;
                finalAlpha = 0.5f;
            } else if (resId == R.anim.oplus_close_slide_enter) {
                startPosRatio = -0.3f;
                finalPosRatio = 0.0f;
                startAlpha = 0.5f;
                finalAlpha = 1.0f;
            } else if (resId == R.anim.oplus_close_slide_exit) {
                startPosRatio = 0.0f;
                finalPosRatio = 1.0f;
                startAlpha = 1.0f;
                finalAlpha = 1.0f;
            } else if (resId == R.anim.oplus_close_slide_enter_no_alpha) {
                startPosRatio = -0.3f;
                finalPosRatio = 0.0f;
                startAlpha = 1.0f;
                finalAlpha = 1.0f;
            } else if (resId == R.anim.oplus_open_slide_exit_no_alpha) {
                startPosRatio = 0.0f;
                finalPosRatio = -0.3f;
                startAlpha = 1.0f;
                finalAlpha = 1.0f;
            } else {
                startPosRatio = 0.0f;
                finalPosRatio = 0.0f;
                startAlpha = 1.0f;
                finalAlpha = 1.0f;
            }
            // In this method the animation range is only logged.
            Rect animationRange = springAnimParameter.getAnimationRange();
            this.mCornerRadius = springAnimParameter.getCornerRadius();
            this.mEndBounds = springAnimParameter.getEndBounds();
            this.mClipRect = springAnimParameter.getClipRect();
            this.mPosition = springAnimParameter.getPosition();
            // Looks up continue values with forPredictiveBack false, so default direction matching
            // applies.
            ContinueValue matchedContinueValue = SpringSlideAnimationController.this.getMatchedContinueValue(this.mTransition, this.mChange, false);
            // A continued spring starts at width minus the earlier spring's last value. If the
            // earlier spring reached 300 of a 1080 range, this one starts at 780 with 300 left.
            // Its posX and alpha resume from the earlier frame instead of the ratio values.
            this.mStartValue = matchedContinueValue != null ? ((float) this.mEndBounds.width()) - matchedContinueValue.value : 0.0f;
            this.mFinishValue = (float) this.mEndBounds.width();
            this.mStartPosX = matchedContinueValue != null ? matchedContinueValue.posX : ((float) this.mEndBounds.width()) * startPosRatio;
            this.mFinalPosX = finalPosRatio * ((float) this.mEndBounds.width());
            this.mStartAlpha = matchedContinueValue != null ? matchedContinueValue.alpha : startAlpha;
            this.mFinalAlpha = finalAlpha;
            Log.d(SpringSlideAnimationController.TAG, "setStartAndEndState, resId=" + resId + ", position=" + this.mPosition + ", clipRect=" + this.mClipRect + ", cornerRadius=" + this.mCornerRadius + ", animationRange=" + animationRange + ", endBounds=" + this.mEndBounds + ", startValue=" + this.mStartValue + ", finishValue=" + this.mFinishValue + ", startPosX=" + this.mStartPosX + ", finalPosX=" + this.mFinalPosX + ", startAlpha=" + this.mStartAlpha + ", finalAlpha=" + this.mFinalAlpha);
            // Replaces the holder's value; animateToFinalPosition later moves it toward
            // mFinishValue.
            this.mSpringAnimation.setStartValue(this.mStartValue);
        }

        /**
         * Records the start time for the duration log and starts the spring toward mFinishValue.
         * Returns false only when no spring was built.
         */
        public boolean startSpringSlideAnim() {
            if (this.mSpringAnimation != null) {
                this.mStartTime = System.currentTimeMillis();
                this.mSpringAnimation.animateToFinalPosition(this.mFinishValue);
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("SpringSlideAnim{");
            // The identity hash tells apart instances that wrap equal changes.
            builder.append(System.identityHashCode(this));
            if (this.mChange != null) {
                builder.append(" ").append(this.mChange);
            }
            return builder.append("}").toString();
        }

        public boolean match(TransitionInfo.Change change) {
            // Identity comparison, so only the same Change object matches.
            return change == this.mChange;
        }

        public boolean match(IBinder transition) {
            return transition == this.mTransition;
        }
    }

    /**
     * Returns true for any info, so eligibility in markUseSpringSlideAnim rests on the reflected
     * flag and the resource id.
     */
    private boolean canUseSpringSlideAnim(TransitionInfo transitionInfo) {
        return true;
    }

    /**
     * Returns the first registered spring whose token and animator are both identical to the
     * arguments, or null.
     */
    private SpringSlideAnim getTargetSpringSlideAnim(IBinder transition, Animator animator) {
        for (int i = 0; i < this.mSpringAnimations.size(); i++) {
            if (this.mSpringAnimations.get(i).match(transition, animator)) {
                return this.mSpringAnimations.get(i);
            }
        }
        return null;
    }

    /**
     * Six ids are registered, and setStartAndEndState has a branch for each of them.
     */
    private void initSupportsResMap() {
        this.mResMap.put(Integer.valueOf(R.anim.oplus_open_slide_enter), "oplus_open_slide_enter");
        this.mResMap.put(Integer.valueOf(R.anim.oplus_open_slide_exit), "oplus_open_slide_exit");
        this.mResMap.put(Integer.valueOf(R.anim.oplus_close_slide_enter), "oplus_close_slide_enter");
        this.mResMap.put(Integer.valueOf(R.anim.oplus_close_slide_exit), "oplus_close_slide_exit");
        this.mResMap.put(Integer.valueOf(R.anim.oplus_open_slide_exit_no_alpha), "oplus_open_slide_exit_no_alpha");
        this.mResMap.put(Integer.valueOf(R.anim.oplus_close_slide_enter_no_alpha), "oplus_close_slide_enter_no_alpha");
    }

    private boolean matchResId(int resId) {
        return this.mResMap.containsKey(Integer.valueOf(resId));
    }

    private void removeSpringSlideAnim(SpringSlideAnim springSlideAnim) {
        this.mSpringAnimations.remove(springSlideAnim);
    }

    /**
     * Returns false when no spring matches. Otherwise it returns endSpringSlideAnim's result,
     * which only means a cancel was queued.
     */
    public boolean endTargetSpringSlideAnim(IBinder transition, Animator animator) {
        SpringSlideAnim targetSpringSlideAnim = getTargetSpringSlideAnim(transition, animator);
        if (targetSpringSlideAnim != null) {
            return targetSpringSlideAnim.endSpringSlideAnim();
        }
        return false;
    }

    /**
     * Returns the last frame of the first spring saved for transition that matches change. A
     * spring matches in the default or predictive-back direction depending on forPredictiveBack,
     * or by being the identical change object. Returns null when nothing is saved or nothing
     * matches.
     */
    public ContinueValue getMatchedContinueValue(IBinder transition, TransitionInfo.Change change, boolean forPredictiveBack) {
        ArrayList<SpringSlideAnim> anims;
        if (transition == null || (anims = this.mContinueInfo.get(transition)) == null || anims.isEmpty()) {
            return null;
        }
        Iterator<SpringSlideAnim> it = anims.iterator();
        ContinueValue continueValue = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SpringSlideAnim springSlideAnim = it.next();
            if ((springSlideAnim.matchForDefaultContinue(change) && !forPredictiveBack) || (springSlideAnim.matchForPredictiveBackContinue(change) && forPredictiveBack) || springSlideAnim.match(change)) {
                float lastValue = springSlideAnim.getLastValue();
                float lastPosX = springSlideAnim.getLastPosX();
                float lastAlpha = springSlideAnim.getLastAlpha();
                float cornerRadius = springSlideAnim.getCornerRadius();
                Log.d(TAG, "getMatchedContinueValue, lastValue=" + lastValue + ", lastPosX=" + lastPosX + ",lastAlpha=" + lastAlpha + ", cornerRadius=" + cornerRadius);
                continueValue = new ContinueValue(lastValue, lastPosX, lastAlpha, cornerRadius);
                break;
            }
        }
        return continueValue;
    }

    /**
     * True only when a non-empty spring list is saved under this token.
     */
    public boolean hasContinueInfo(IBinder transition) {
        if (transition == null) {
            return false;
        }
        ArrayList<SpringSlideAnim> anims = this.mContinueInfo.get(transition);
        return anims != null && !anims.isEmpty();
    }

    /**
     * Tags a change for spring use by writing resId into its window info bundle. It returns
     * silently when the flag is off, info or change is null, the reflected getter does not return
     * true, resId is unsupported, or no bundle is found.
     */
    public void markUseSpringSlideAnim(TransitionInfo transitionInfo, int resId, TransitionInfo.Change change) {
        if (ENABLE_SPRING_SLIDE_ANIM && transitionInfo != null) {
            if (change == null) {
                return;
            }
            // A null result from the reflective call counts as not allowed.
            Boolean bool = (Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(transitionInfo, "getCanUseSpringSlideAnim", null);
            if (bool == null || !bool.booleanValue()) {
                return;
            }
            if (canUseSpringSlideAnim(transitionInfo) && matchResId(resId)) {
                BaseBundle windowInfoBundleFromChange = OplusTransitionReflectionHelper.getWindowInfoBundleFromChange(change);
                if (windowInfoBundleFromChange != null) {
                    windowInfoBundleFromChange.putInt("resId", resId);
                    StringBuilder sb = new StringBuilder();
                    sb.append("markUseSpringSlideAnim, resId=");
                    sb.append(resId);
                    sb.append(", res=");
                    ConfigLogger.appendAndLog(this.mResMap.get(Integer.valueOf(resId)), TAG, sb);
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Hands the springs of transition to nextTransition so the next spring can continue from their
     * last frame. It fails when either token is null, no spring belongs to transition, or the most
     * recently built one is not running. The map is cleared first, so only the latest pair is
     * kept.
     */
    public boolean saveBackAnimContinuePair(IBinder transition, IBinder nextTransition) {
        if (transition != null && nextTransition != null) {
            ArrayList<SpringSlideAnim> targetSpringSlideAnim = getTargetSpringSlideAnim(transition);
            // The helper keeps registration order, so getLast is the most recently built spring of
            // that transition.
            if (targetSpringSlideAnim.isEmpty() || !targetSpringSlideAnim.getLast().isRunning()) {
                return false;
            }
            this.mContinueInfo.clear();
            this.mContinueInfo.put(nextTransition, targetSpringSlideAnim);
            return true;
        }
        return false;
    }

    /**
     * Returns true when a matching spring was started, so the caller can skip its animator.
     * Returns false when the flag is off, nothing matches, or the spring has not been built.
     */
    public boolean startSpringSlideAnimInstead(IBinder transition, Animator animator) {
        if (!ENABLE_SPRING_SLIDE_ANIM) {
            return false;
        }
        SpringSlideAnim targetSpringSlideAnim = getTargetSpringSlideAnim(transition, animator);
        if (targetSpringSlideAnim != null) {
            return targetSpringSlideAnim.startSpringSlideAnim();
        }
        return false;
    }

    public SpringSlideAnimationController(ShellExecutor mainExecutor, ShellExecutor animExecutor, TransactionPool pool) {
        this.mSpringAnimations = new ArrayList<>();
        this.mResMap = new ArrayMap<>();
        // An initial capacity of 1 fits the single pair that saveBackAnimContinuePair keeps.
        this.mContinueInfo = new ArrayMap<>(1);
        this.mMainExecutor = mainExecutor;
        this.mAnimExecutor = animExecutor;
        this.mPool = pool;
        // Must run after mResMap is created.
        initSupportsResMap();
    }

    /**
     * Without a parameter in the bundle nothing is built, and the caller's animator and runnable
     * are left untouched. Building computes the start state and may read mContinueInfo, so a
     * continue pair has to be saved before the next transition's springs are built.
     */
    public void buildSpringSlideAnim(ArrayList<Animator> animators, Animator animator, Runnable runnable, Bundle bundle) {
        if (bundle != null && bundle.getParcelable("springAnimParameter") != null) {
            this.mSpringAnimations.add(new SpringSlideAnim(animators, animator, runnable, bundle));
        }
    }

    /**
     * Collects, in registration order, every spring whose token is identical to transition. It
     * returns an empty list rather than null when none match.
     */
    private ArrayList<SpringSlideAnim> getTargetSpringSlideAnim(IBinder transition) {
        ArrayList<SpringSlideAnim> anims = new ArrayList<>();
        for (int i = 0; i < this.mSpringAnimations.size(); i++) {
            if (this.mSpringAnimations.get(i).match(transition)) {
                anims.add(this.mSpringAnimations.get(i));
            }
        }
        return anims;
    }

    /**
     * Carries the inputs for one spring through a Parcel: resource id, bounds, position offset,
     * corner radius, clip and change.
     */
    public static final class SpringAnimParameter implements Parcelable {
        public static final Parcelable.Creator<SpringAnimParameter> CREATOR = new Parcelable.Creator<SpringAnimParameter>() {
            @Override
            public SpringAnimParameter createFromParcel(Parcel parcel) {
                return new SpringAnimParameter(parcel);
            }

            @Override
            public SpringAnimParameter[] newArray(int size) {
                return new SpringAnimParameter[size];
            }
        };
        private Rect mAnimationRange;
        private TransitionInfo.Change mChange;
        private Rect mClipRect;
        private float mCornerRadius;
        /**
         * Its width sets the spring's value range and scales the position ratios, so
         * setStartAndEndState needs it non-null.
         */
        private Rect mEndBounds;
        private Point mPosition;
        private int mResId;

        public SpringAnimParameter(int resId, Rect animationRange, Rect endBounds, Point position, float cornerRadius, Rect clipRect, TransitionInfo.Change change) {
            this.mResId = resId;
            this.mAnimationRange = animationRange;
            this.mEndBounds = endBounds;
            this.mPosition = position;
            this.mCornerRadius = cornerRadius;
            this.mClipRect = clipRect;
            this.mChange = change;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Rect getAnimationRange() {
            return this.mAnimationRange;
        }

        public TransitionInfo.Change getChange() {
            return this.mChange;
        }

        public Rect getClipRect() {
            return this.mClipRect;
        }

        public float getCornerRadius() {
            return this.mCornerRadius;
        }

        public Rect getEndBounds() {
            return this.mEndBounds;
        }

        public Point getPosition() {
            return this.mPosition;
        }

        public int getResId() {
            return this.mResId;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The field order here must match the read order in the Parcel constructor.
            parcel.writeInt(this.mResId);
            parcel.writeParcelable(this.mAnimationRange, flags);
            parcel.writeParcelable(this.mEndBounds, flags);
            parcel.writeParcelable(this.mPosition, flags);
            parcel.writeFloat(this.mCornerRadius);
            parcel.writeParcelable(this.mClipRect, flags);
            parcel.writeParcelable(this.mChange, flags);
        }

        /**
         * Reads fields in the same order writeToParcel writes them; a null object written there
         * reads back as null.
         */
        public SpringAnimParameter(Parcel parcel) {
            this.mResId = parcel.readInt();
            this.mAnimationRange = parcel.readParcelable(Rect.class.getClassLoader(), Rect.class);
            this.mEndBounds = parcel.readParcelable(Rect.class.getClassLoader(), Rect.class);
            this.mPosition = parcel.readParcelable(Point.class.getClassLoader(), Point.class);
            this.mCornerRadius = parcel.readFloat();
            this.mClipRect = parcel.readParcelable(Rect.class.getClassLoader(), Rect.class);
            this.mChange = parcel.readParcelable(TransitionInfo.Change.class.getClassLoader(), TransitionInfo.Change.class);
        }
    }
}
