/*
 * Shell transition handler that animates tasks whose change data marks them as flexible.
 * performAnimation claims a transition when consumedByThisHandler agrees, then walks its changes
 * and gives each one a maximize animation, a resize or rotation animation under a snapshot cover,
 * a spring open/close animation, or only a static scale that also drops the change from the info.
 * Each animation is appended to a per-transition list kept in mAnimations. The start transaction
 * is then applied and the animations are started on the animation executor; each one removes
 * itself from the list on the main executor when it ends or is cancelled. A shared finish runnable
 * calls the transition finish callback once that list is empty. mergeAnimation fast-forwards a
 * running close animation when an open arrives, and onTransitionConsumed cancels the animations of
 * an aborted transition, which leads to the same finish path.
 */
package com.android.wm.shell.flexibletask;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.NonNull;
import android.annotation.Nullable;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.gui.BorderSettings;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Slog;
import android.view.Choreographer;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ClipRectAnimation;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.window.RemoteTransition;
import android.window.TransitionInfo;
import android.window.TransitionRequestInfo;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.fullscreen.FullscreenTaskOperations;
import com.android.wm.shell.shared.TransactionPool;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.AdaptiveSmoothShellAnimManager;
import com.android.wm.shell.transition.OplusPanoramaWorkBranchAnimController;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.Transitions;
import com.android.wm.shell.util.ShellPerformanceUtils;
import com.oplus.animation.COUISpringInterpolator;
import com.oplus.dynamicframerate.DynamicFrameRateManager;
import com.oplus.flexibletask.animation.MultiSpringAnimation;
import com.oplus.flexibletask.animation.OplusSpringHolder;
import com.oplus.flexibletask.animation.SurfaceAnimValueHolder;
import com.oplus.flexibletask.seekbar.FlexibleSeekBarManager;
import com.oplus.flexibletask.tips.FlexibleTaskLingGuangTipsManager;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.transition.FlexibleTransitionUtils;

import java.util.ArrayList;

/**
 * One instance, registered in the constructor, serves every transition; per-transition state lives
 * in the two maps keyed by the transition token, and the interpolators below are shared by all
 * animations it builds.
 */
public class FlexibleTaskTransitionHandler implements Transitions.TransitionHandler {
    private static final String TAG = "FlexibleTaskTransitionHandler";
    /**
     * Read once when the class loads; when false, most verbose logging in handleRequest,
     * performAnimation and the per-frame maximize code is skipped.
     */
    private static final boolean DEBUG = android.os.SystemProperties.getBoolean("persist.sys.assert.panic", false);
    private static final String LAUNCHER_DEBUG_NAME = "QuickstepLaunch";
    private static final float RELATIVE_TO_CENTER = 0.5f;
    /**
     * Cap in milliseconds passed to Animation.restrictDuration on the view-animation open/close
     * path.
     */
    private static final int MAX_ANIMATION_DURATION = 3000;
    /**
     * Maximize animator length in ms when no task exchange is involved; the 350 ms exchange value
     * replaces it when the bundle reports an exchange.
     */
    private static final long FLEXIBLE_TASK_MAXIMIAED_DURATION = 600;
    private static final long FLEXIBLE_TASK_EXCHANGE_MAX_DURATION = 350;
    /**
     * Resize animator length for a change whose start and end visible sizes match within
     * FLEXIBLE_TASK_RECT_DEVIATION; the 336 ms value below is used when they differ, as after a
     * rotation.
     */
    private static final long FLEXIBLE_TASK_CHANGING_DURATION = 400L;
    private static final long FLEXIBLE_TASK_CHANGING_ROTATE_DURATION = 336L;
    /**
     * Pixel tolerance: widths and heights that differ by less than 5 count as the same size, so
     * rounding from scaling does not switch the resize to the rotation timing.
     */
    private static final int FLEXIBLE_TASK_RECT_DEVIATION = 5;
    private static final long DEFAULT_ANIMATION_SCALE_TIMES = 400;
    private static final long DEFAULT_ANIMATION_ALPHA_TIMES = 400;
    /**
     * Range in dp for the upward move of a closing task; getResultBySpeedAndLimit maps a fling
     * speed between the two handle speeds below onto it.
     */
    private static final int FLEXIBLE_TASK_CLOSE_MOVE_MIN_DIS = 110;
    private static final int FLEXIBLE_TASK_CLOSE_MOVE_MAX_DIS = 400;
    /**
     * Close duration range in ms; it is passed in reverse order (the max as minValue), so faster
     * flings get shorter animations, down to 300 ms.
     */
    private static final int FLEXIBLE_TASK_CLOSE_ANIM_MIN_TIME = 300; // 0.3s
    private static final int FLEXIBLE_TASK_CLOSE_ANIM_MAX_TIME = 650; // 0.65s
    /**
     * Fling speed magnitudes are clamped into this range before easing: anything slower than 4500
     * maps to the low end, anything faster than 24000 to the high end.
     */
    private static final int FLEXIBLE_TASK_MIN_HANDLE_SPEED = 4500;
    private static final int FLEXIBLE_TASK_MAX_HANDLE_SPEED = 24000;
    /**
     * Closing scale target and opening scale origin, relative to the task's own flexible scale.
     */
    private static final float DEFAULT_CLOSE_ANIM_SCALE = 0.3f;
    private static final int ANIMATION_TYPE_ENTER_OR_EXIT = 20105;
    /**
     * Added to the change mode to build the event code sent to the window manager when an
     * animation starts (mode + 100) or ends (mode + 200).
     */
    private static final int ANIMATION_START = 100;
    private static final int ANIMATION_END = 200;
    /**
     * The duration sent with notifySfAnimating is the animator length plus 34 ms, never more than
     * 800 ms.
     */
    private static final int MAX_NOTIFY_SF_ANIMATION = 800;
    private static final int DELAY_NOTIFY_SF_ANIMATION_TO_END = 34;
    private static final float FLEXIBLE_TASK_DEFAULT_ANIM_SCALE_PART = 0.3f;
    private static final int FLEXIBLE_TASK_EXIT_BY_BOTTOM = 1;
    private static final float MOVE_DISTANCE_FLEIXBLE_TASK_CLOSE = 80f;
    private static final float ANIM_START_NORMAL_ENTER_FROM_ALPHA = 0.0f;
    private static final float ANIM_START_NORMAL_ENTER_TO_ALPHA = 1.0f;
    private static final float FLEXIBLE_TASK_MAXIMIAED_SCALE_PART = 0.7f;
    private static final long FLEXIBLE_TASK_MAXIMIAED_SNAPSHOT_ALPHA_DURATION = 200L;
    /**
     * In the portrait-to-landscape resize, snapshot alpha stays flat until this fraction, then
     * falls along a fourth-power curve that reaches zero at fraction 1.
     */
    private static final float ALPHA_SHALLOWER_THRESHOLD = 0.85f;
    private static final int ALPHA_EXPONENT = 4;

    private static final int FLEXIBLE_SHADOW_OFFSET_X;
    private static final int FLEXIBLE_SHADOW_OFFSET_Y;
    private static final float SHOULD_ADJUST_ALPHA;
    private static final float NOT_ADJUST_ALPHA;
    static {
        // Shadow settings come from system properties at class load. Alpha values are stored as
        // percent and divided by 100, so the defaults 15 and 22 become 0.15 (multiplied by the
        // task alpha when it is below 1) and 0.22 (used for opaque tasks); offsets default to 0.
        FLEXIBLE_SHADOW_OFFSET_X = android.os.SystemProperties.getInt("persist.flexible.shadows.offsetX", 0);
        FLEXIBLE_SHADOW_OFFSET_Y = android.os.SystemProperties.getInt("persist.flexible.shadows.offsetY", 0);
        SHOULD_ADJUST_ALPHA = android.os.SystemProperties.getInt("persist.flexible.shadows.spotAlpha.adjustAlpha", 15) / 100f;
        NOT_ADJUST_ALPHA = android.os.SystemProperties.getInt("persist.flexible.shadows.spotAlpha", 22) / 100f;
    }

    /**
     * Stack depth passed to Debug.getCallers when logging cancellations.
     */
    private static final int DEBUG_DEPTH = 5;
    /**
     * Token of the most recent request claimed in handleRequest.
     */
    private IBinder mTransition;

    /**
     * Spring interpolator reused for scale, alpha, translate and resize timing across the
     * animations this handler creates.
     */
    private final COUISpringInterpolator mCOUIMoveEaseInterpolator = new COUISpringInterpolator(40, 1, 0, 1, 6666);
    private final com.garberex.appcompat.animation.COUISpringInterpolator mOnlyMaxInterpolator
                                    = new com.garberex.appcompat.animation.COUISpringInterpolator(0.550f, -0.2f);
    private final com.garberex.appcompat.animation.COUISpringInterpolator mExChangeInterpolator
                                    = new com.garberex.appcompat.animation.COUISpringInterpolator(0.800f, -0.4f);
    private final com.garberex.appcompat.animation.COUISpringInterpolator mMAXClipCropXInterpolator
                                    = new com.garberex.appcompat.animation.COUISpringInterpolator(0.65f, -0.1f);
    private final com.garberex.appcompat.animation.COUISpringInterpolator mMAXClipCropYInterpolator
                                    = new com.garberex.appcompat.animation.COUISpringInterpolator(0.5f, -0.1f);
    private final com.garberex.appcompat.animation.COUISpringInterpolator mMAXAlphaInterpolator
            = new com.garberex.appcompat.animation.COUISpringInterpolator(0.4f, 0.0f);

    // Maps transitions to a list of associated animators (populated in performAnimation), also
    // doubles as a way to identify ongoing transitions.
    private final ArrayMap<IBinder, ArrayList<Object>> mAnimations = new ArrayMap<>();
    /**
     * Holds true for transitions started as a plain close or to-back with no info flags;
     * mergeAnimation only fast-forwards targets found here. The whole map is cleared when any
     * transition finishes or a merge is checked, not only the entry for that token.
     */
    private final ArrayMap<IBinder, Boolean> mIsFlexibleClosingAnims = new ArrayMap<>();

    /**
     * Handles the fullscreen-to-flexible path; performAnimation hands the whole transition to it
     * and returns.
     */
    private final FullscreenTaskOperations mTaskOperations;
    private final ShellExecutor mMainExecutor;
    private final ShellExecutor mAnimExecutor;
    private final TransactionPool mTransactionPool;
    private final Context mContext;
    /**
     * Mutable: startFlexibleTaskMaximizedAnimation sets it to the exchange or plain maximize
     * spring before calling getLeashAnimation, which reads it only for the exchange clip
     * animation.
     */
    private com.garberex.appcompat.animation.COUISpringInterpolator mMaxiumizeInterpolator
                                            = new com.garberex.appcompat.animation.COUISpringInterpolator(0.550f, -0.2f);
    /**
     * Frame-rate support type read once at construction; setFrameRateIfNeed returns early when it
     * is 0.
     */
    private int mDynamicFramerType = DynamicFrameRateManager.getDynamicFrameRateType();

    /**
     * Stores the executors and the transaction pool, builds the fullscreen task helper from the
     * shell task organizer, and registers this handler so Transitions starts offering it requests
     * and transitions.
     */
    public FlexibleTaskTransitionHandler(ShellExecutor mainExecutor, ShellExecutor animExecutor,
          TransactionPool transactionPool, Context context, Transitions transitions) {
        mContext = context;
        mMainExecutor = mainExecutor;
        mAnimExecutor = animExecutor;
        mTransactionPool = transactionPool;
        mTaskOperations = new FullscreenTaskOperations(transitions.getShellTaskOrganizer(), transitions);
        transitions.addHandler(this);
    }

    /**
     * Decides whether performAnimation and mergeAnimation take a transition. A panorama remote
     * transition is refused outright. Otherwise changes are scanned from last to first and the
     * first decisive one wins: a panorama change with its own default animation refuses, while a
     * flexible, maximized-without-rotation or changing flexible change accepts. So if the last
     * change is flexible and an earlier one is panorama, the result is true; with no decisive
     * change it is false.
     */
    private boolean consumedByThisHandler(@NonNull TransitionInfo info) {
        if (OplusPanoramaWorkBranchAnimController.getInstance().isPanoramaRemoteTransition(info)) {
            Log.d(TAG,  "Don't need handle this remote transition " + info.getDebugId());
            return false;
        }

        for (int i = info.getChanges().size() - 1; i >= 0; i--) {
            final TransitionInfo.Change change = info.getChanges().get(i);
            final Bundle changeData = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
            if (OplusPanoramaWorkBranchAnimController.getInstance()
                    .isPanoramaFlexibleTaskHasDefaultAnimation(changeData)) {
                // Panorama window type is special,not use flexible task animation
                return false;
            }

            if (FlexibleTaskTransitionUtils.isFlexibleTask(changeData)
                || isFlexibleTaskMaximizedWithoutRotation(changeData, info, change)
                || FlexibleTaskTransitionUtils.isFlexibleTaskChanging(changeData)) {
                Log.d(TAG, " need handler this transitionInfo: " + info);
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a maximize whose start and end rotations are equal and whose info flags have
     * the 0x40000000 bit clear; rotating maximizes fall through to the other paths.
     */
    private boolean isFlexibleTaskMaximizedWithoutRotation(@NonNull Bundle changeData,
                                            @NonNull TransitionInfo info,
                                            @NonNull TransitionInfo.Change change) {
        return FlexibleTaskTransitionUtils.isFlexibleTaskMaximized(changeData)
                && (info.getFlags() & 0x40000000) == 0
                && change.getStartRotation() == change.getEndRotation();
    }

    /**
     * Detects a display change animated seamlessly: the info must be a CHANGE transition that
     * contains at least one CHANGE-mode change with flag 32 and rotation animation 3. Null info
     * returns false.
     */
    private static boolean isSeamlessDisplayChangeTransition(TransitionInfo info) {
        if (info == null || info.getType() != WindowManager.TRANSIT_CHANGE) {
            return false;
        }
        for (int i = info.getChanges().size() - 1; i >= 0; i--) {
            final TransitionInfo.Change change = info.getChanges().get(i);
            if (change != null && change.getMode() == WindowManager.TRANSIT_CHANGE && change.hasFlags(32)
                    && change.getRotationAnimation() == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a view-animation set for the open/close path used by startFlexibleDefaultAnim;
     * returns null for modes that are neither opening nor closing. A close scales from 1 to 0.3
     * and fades from the task's seekbar alpha to 0, plus an upward move sized by fling speed; an
     * open runs the reverse scale and fade. Pivots sit at scale times 0.5 of the leash size, which
     * is the centre of the task as drawn at its flexible scale.
     */
    private @Nullable Animation createFlexibleStartEnterAnimation(int type, float scale, TransitionInfo.Change change) {
        if (!TransitionUtil.isOpenOrCloseMode(type)) {
            return null;
        }

        // The set does not share an interpolator, so each child keeps its own interpolator and
        // duration.
        AnimationSet flexibleTaskAnimation = new AnimationSet(false);
        long duration = DEFAULT_ANIMATION_SCALE_TIMES;
        Animation scaleAnimation;
        Animation alphaAnimation;
        boolean isClosingType = TransitionUtil.isClosingType(type);
        Interpolator curve = new PathInterpolator(0.3f, 0.0f, 0.1f, 1f);
        // Only a close reads the exit data: the exit reason can trigger the bottom-exit tip, and a
        // negative speed adds the fling-driven upward move and shortens the scale duration.
        if (isClosingType) {
            Bundle changeBundle = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
            final float speed = FlexibleTaskTransitionUtils.getFlexibleTaskExitSpeed(changeBundle);
            final int exitReason = FlexibleTaskTransitionUtils.getFlexibleTaskExitReason(changeBundle);
            if (exitReason == FLEXIBLE_TASK_EXIT_BY_BOTTOM) {
                // Argument 3 is passed through to the tips manager unchanged; the maximize path
                // passes 2.
                FlexibleTaskLingGuangTipsManager.notifyFlexibleTaskExitByBottom(mContext, 3);
            }
            Slog.i(TAG, "createFlexibleStartEnterAnimation speed=" + speed);
            // A non-negative speed skips the move and leaves the scale at
            // DEFAULT_ANIMATION_SCALE_TIMES. Example: speed −14250 eases to 0.5, giving a move
            // halfway between 110 dp and 400 dp in pixels and a duration of 650 + 0.5 × (300 −
            // 650) = 475 ms.
            if (speed < 0) {
                final float result = getResultBySpeedAndLimit(speed,
                        (int)TransitionAnimationUtil.dip2px(FLEXIBLE_TASK_CLOSE_MOVE_MIN_DIS, mContext),
                        (int)TransitionAnimationUtil.dip2px(FLEXIBLE_TASK_CLOSE_MOVE_MAX_DIS, mContext));
                duration = (long)getResultBySpeedAndLimit(speed, FLEXIBLE_TASK_CLOSE_ANIM_MAX_TIME,
                                    FLEXIBLE_TASK_CLOSE_ANIM_MIN_TIME);
                Slog.i(TAG, "createFlexibleStartEnterAnimation speed=" + speed
                        + " moveDis=" + result + "duration= " + duration);
                // A TranslateAnimation that moves Y from 0 to minus the distance, so the closing
                // task slides upward while it shrinks.
                Animation startAlphaAnimation = new TranslateAnimation(0, 0, 0, -1 * result);
                startAlphaAnimation.setInterpolator(mCOUIMoveEaseInterpolator);
                startAlphaAnimation.setDuration(duration);
                flexibleTaskAnimation.addAnimation(startAlphaAnimation);
            }
        }

        if (isClosingType) {

            scaleAnimation = new ScaleAnimation(
                    1, DEFAULT_CLOSE_ANIM_SCALE,
                    1, DEFAULT_CLOSE_ANIM_SCALE,
                    Animation.RELATIVE_TO_SELF, scale * RELATIVE_TO_CENTER,
                    Animation.RELATIVE_TO_SELF, scale * RELATIVE_TO_CENTER);
        } else {
            scaleAnimation = new ScaleAnimation(
                    DEFAULT_CLOSE_ANIM_SCALE, 1,
                    DEFAULT_CLOSE_ANIM_SCALE, 1,
                    Animation.RELATIVE_TO_SELF, scale * RELATIVE_TO_CENTER,
                    Animation.RELATIVE_TO_SELF, scale * RELATIVE_TO_CENTER);
        }

        scaleAnimation.setInterpolator(mCOUIMoveEaseInterpolator);
        // For a close with a negative speed this reuses the speed-derived duration, so scale and
        // move end together; the alpha below always runs 400 ms.
        scaleAnimation.setDuration(duration);
        flexibleTaskAnimation.addAnimation(scaleAnimation);
        // alpha
        duration = DEFAULT_ANIMATION_ALPHA_TIMES;
        curve = new PathInterpolator(0.3f, 0.0f, 0.1f, 1f);
        // Alpha runs between 0 and the per-task alpha from the seekbar manager rather than 1, so a
        // translucent task does not turn fully opaque during the animation.
        float maxAlpha = FlexibleSeekBarManager.getInstance().getAlpha(change.getTaskInfo());
        if (isClosingType) {
            alphaAnimation = new AlphaAnimation(maxAlpha, 0);
        } else {
            alphaAnimation = new AlphaAnimation(0, maxAlpha);
        }
        alphaAnimation.setInterpolator(mCOUIMoveEaseInterpolator);
        alphaAnimation.setDuration(duration);
        flexibleTaskAnimation.addAnimation(alphaAnimation);
        flexibleTaskAnimation.setHasRoundedCorners(true);
        return flexibleTaskAnimation;
    }

    /**
     * Claims a request only when the trigger task's configuration reports scenario 1 and the
     * request is not the launcher's quickstep remote, and then only if no remote transition is
     * attached, or the task is visible, isNoInsensibleTaskInfo returns false and the request is an
     * OPEN. Claiming returns an empty WindowContainerTransaction and records the token; every
     * other case returns null so another handler can take the request.
     */
    @Override
    public WindowContainerTransaction handleRequest(@NonNull IBinder transition,
            @NonNull TransitionRequestInfo request) {
        if (DEBUG) {
            Log.d(TAG, "handleRequest() called with: transitionRequestInfo = [" + request + "]");
        }
        // Requests without a trigger task are never claimed.
        if (request.getTriggerTask() == null) {
            return null;
        }
        if (TransitionAnimationUtil.getScenario(request.getTriggerTask().getConfiguration()) == 1) {
            final RemoteTransition remoteTransition = request.getRemoteTransition();
            final boolean isQuickstepRemote = remoteTransition != null
                    && LAUNCHER_DEBUG_NAME.equals(remoteTransition.getDebugName());
            // && binds tighter than ||, so the visibility, insensible-task and OPEN checks apply
            // only when a remote transition is present.
            if (!isQuickstepRemote && (remoteTransition == null || request.getTriggerTask().isVisible()
                    && !TransitionAnimationUtil.isNoInsensibleTaskInfo(request.getTriggerTask())
                    && request.getType() == WindowManager.TRANSIT_OPEN)) {
                Log.d(TAG, "handle this request. " + transition + " request.getRemoteTransition()="
                        + request.getRemoteTransition() + " !request.getTriggerTask().isVisible()="
                        + !request.getTriggerTask().isVisible() + " isQuickstepRemote " + isQuickstepRemote);
                mTransition = transition;
                return new WindowContainerTransaction();
            }
            Log.d(TAG, "remoteTransition, no need handle this request. " + request.getRemoteTransition());
        }
        return null;
    }

    /**
     * The argument order changes here: performAnimation takes the finish callback before the
     * finish transaction.
     */
    @Override
    public boolean startAnimation(IBinder transition, TransitionInfo info,
                                  SurfaceControl.Transaction startTransaction,
                                  SurfaceControl.Transaction finishTransaction,
                                  Transitions.TransitionFinishCallback finishCallback) {
        return performAnimation(transition, info, startTransaction, finishCallback, finishTransaction);
    }

    /**
     * Builds and starts every animation for one transition and returns whether this handler took
     * it. The transition is put into mAnimations before any animation is built, so removal
     * callbacks can reach the shared list. Returns false for a duplicate token, for a transition
     * this handler does not consume, or when no change produced an animation.
     */
    private boolean performAnimation(IBinder transition, TransitionInfo info,
                                     SurfaceControl.Transaction t,
                                     Transitions.TransitionFinishCallback finishCallback,
                                     SurfaceControl.Transaction finishTransaction) {
        if (DEBUG) Log.d(TAG, " performAnimation transition:" + transition + " ,info:" + info);
        // A second startAnimation for a token already in mAnimations is refused, so two animation
        // sets never drive the same leashes.
        if (mAnimations.containsKey(transition)) {
            Log.w(TAG, " Got a duplicate startAnimation call for " + transition);
            return false;
        }
        if (!consumedByThisHandler(info)) {
            Log.d(TAG, " no need handler this transitionInfo: " + info);
            return false;
        }
        final ArrayList<Object> animations = new ArrayList<>();
        mAnimations.put(transition, animations);

        // Only a plain close or to-back with no info flags is marked as eligible for
        // fast-forwarding in mergeAnimation.
        if (info.getFlags() == 0
                && (info.getType() == WindowManager.TRANSIT_CLOSE
                    || info.getType() == WindowManager.TRANSIT_TO_BACK)) {
            mIsFlexibleClosingAnims.put(transition, true);
        }

        // Finishes the transition once all animations are removed from the list
        final Runnable animationFinishCallback = () -> {
            // Runs once per removed animation and once after startup. It does nothing until the
            // shared list is empty, so the finish callback fires when the last animation has
            // removed itself.
            if (!animations.isEmpty()) {
                return;
            }
            Log.d(TAG, "call finish anim：" + transition);
            mAnimations.remove(transition);
            // Clears the closing marks of every transition, not only this one.
            mIsFlexibleClosingAnims.clear();
            finishCallback.onTransitionFinished(null /* wct */);
        };

        final int rootCount = info.getChanges().size();
        // Computed once for the whole info and combined per change with the bundle's
        // seamless-support flag, so modifyLeashScale can leave rotating changes to the default
        // handler.
        final boolean isSeamlessDisplayChangeTransition = isSeamlessDisplayChangeTransition(info);
        // Changes are walked from last to first because modifyLeashScale removes a change from
        // info.getChanges(); removing at the current index leaves the indexes still to visit
        // unchanged.
        for (int i = rootCount - 1; i >= 0; i--) {
            final TransitionInfo.Change change = info.getChanges().get(i);
            final Bundle changeBundle = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
            final boolean isSupportFlexibleSeamlessTransition =
                    FlexibleTaskTransitionUtils.isSupportFlexibleSeamlessTransition(changeBundle);
            final float scale = FlexibleTaskTransitionUtils.getFlexibleTaskScale(changeBundle);
            boolean isFlexibleChangingAnim = FlexibleTaskTransitionUtils.isFlexibleTaskChanging(changeBundle);
            Log.d(TAG, "isFlexibleChangingAnim " + isFlexibleChangingAnim + "startAnimation() scale"
                + scale);
            // Branch order matters: maximize is checked before the changing flag, and the
            // full-to-default changing case before the generic changing case.
            if (isFlexibleTaskMaximizedWithoutRotation(changeBundle, info, change)) {
                startFlexibleTaskMaximizedAnimation(t, animations, change, scale, animationFinishCallback);
            } else if (isFlexibleChangingAnim && FlexibleTaskTransitionUtils.isFlexibleTaskFullToDefaultAnim(changeBundle)) {
                Log.d(TAG, "start full to default changingAnim bundle=" + changeBundle);
                // fullscreen task to flexible task
                final boolean isCornerToDefaultAnim =
                        FlexibleTaskTransitionUtils.isFlexibleTaskCornerToDefaultAnim(changeBundle);
                // A plain fullscreen-to-flexible change hands the entire transition, including the
                // finish callback and finish transaction, to the fullscreen task helper and
                // returns at once; the remaining changes are not visited.
                if (!isCornerToDefaultAnim) {
                    mTaskOperations.handleFullscreenToFreeformAnimation(
                            transition, info, t, finishTransaction, finishCallback);
                    Log.d(TAG, "start full to flexibleTask anim success");
                    return true;
                } else {
                    // The corner-to-default variant runs the resize animation from the bundle's
                    // start scale instead of the current flexible scale.
                    final float startScale =
                            FlexibleTaskTransitionUtils.getFlexibleTaskStartScale(changeBundle);
                    final float afterRotatedScale =
                            FlexibleTaskTransitionUtils.getFlexibleTaskAfterRotatedScale(changeBundle);
                    isFlexibleTaskChangingAnimationInNormal(
                            t, animations, change, startScale, afterRotatedScale,
                            animationFinishCallback, info);
                }
            } else {
                // A changing task that cannot get a resize animation (zero rotated scale, invalid
                // surfaces or empty bounds) falls back to the static scale and skips the
                // default-animation checks.
                if (isFlexibleChangingAnim) {
                    final float afterRotatedScale = FlexibleTaskTransitionUtils.getFlexibleTaskAfterRotatedScale(changeBundle);
                    if (!isFlexibleTaskChangingAnimationInNormal(
                            t, animations, change, scale, afterRotatedScale, animationFinishCallback, info)) {
                        Log.d(TAG, "FlexibleTaskChangingAnimation some leash is null");
                        modifyLeashScale(info, t, change, scale, isSupportFlexibleSeamlessTransition && isSeamlessDisplayChangeTransition);
                        continue;
                    }
                }
                // Tasks with an open/close default animation get the spring animation. Other
                // flexible tasks and flexible activity changes only get the static scale through
                // modifyLeashScale, which also drops them from the info.
                if (FlexibleTaskTransitionUtils.isFlexibleTaskHasDefaultAnimation(changeBundle)) {
                    startSpringFlexibleDefaultAnim(t, animations, animationFinishCallback, change, scale, info);
                } else if (FlexibleTaskTransitionUtils.isFlexibleTask(changeBundle) ||
                        FlexibleTransitionUtils.isFlexibleActivityTransition(changeBundle)) {
                    modifyLeashScale(info, t, change, scale, isSupportFlexibleSeamlessTransition && isSeamlessDisplayChangeTransition);
                }
            }
        }

        // No animation was created, so returning false lets another handler play the transition
        // with whatever changes remain in the info.
        if (animations.isEmpty()) {
            if (DEBUG) Log.d(TAG, "other TransitionHandler work");
            return false;
        }

        // fire parent first used flexibleTaskAnimation
        t.apply();
        // startAnimation maybe be called by main thtead, but animation start must be called by anim thread
        mAnimExecutor.execute(() -> {
            // Turns on setAnimationThreadUx for the animation thread;
            // FlexibleTaskAnimatorListenerAdapter turns it off when an Animator finishes.
            if (!animations.isEmpty()) {
                TransitionAnimationUtil.setAnimationThreadUx(true);
            }
            // Only Animator and MultiSpringAnimation entries are started; this class adds nothing
            // else to the list.
            for (int i = 0; i < animations.size(); i++) {
                Object anim = animations.get(i);
                if (anim instanceof Animator) {
                    ((Animator) anim).start();
                } else if (anim instanceof MultiSpringAnimation) {
                    ((MultiSpringAnimation) anim).start();
                }
            }
        });
        // The list is non-empty here, so this call returns early; the transition finishes when the
        // last animation removes itself on the main executor.
        animationFinishCallback.run();
        return true;
    }

    /**
     * Entry point for another handler. A panorama change that asks for the default animation gets
     * the spring open/close animation, appended to the caller's list and tied to the caller's
     * finish runnable, and the method returns true; anything else returns false and changes
     * nothing.
     */
    public boolean adjustAnimationForChanges(TransitionInfo info, TransitionInfo.Change change,
            SurfaceControl.Transaction startTransaction, ArrayList<Object> animations,
            Runnable animationFinishCallback) {
        final Bundle changeBundle = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
        final float scale = FlexibleTaskTransitionUtils.getFlexibleTaskScale(changeBundle);
        if (OplusPanoramaWorkBranchAnimController.getInstance()
                .isPanoramaFlexibleTaskHasDefaultAnimation(changeBundle)) {
            Log.d(TAG, "adjustAnimationForChanges scale" + scale + " change:" + change);
            startSpringFlexibleDefaultAnim(startTransaction, animations, animationFinishCallback, change, scale, info);
            return true;
        }
        return false;
    }

    /**
     * Convenience overload that never treats the change as part of a seamless rotation.
     */
    public static void modifyLeashScale(TransitionInfo info, SurfaceControl.Transaction t,
            TransitionInfo.Change change, float scale) {
        modifyLeashScale(info, t, change, scale, false);
    }

    /**
     * Applies the flexible scale to a change's leash in the given transaction, then removes the
     * change from the info so no later handler animates it. Does nothing for null arguments or a
     * zero scale, and leaves a rotating change in place during a seamless display change so the
     * default handler can rotate it. Callers iterating info.getChanges() must account for the
     * removal.
     */
    public static void modifyLeashScale(TransitionInfo info, SurfaceControl.Transaction t,
            TransitionInfo.Change change, float scale, boolean isSeamlessTransition) {
        if (info == null || t == null || change == null || scale == 0f) {
            return;
        }
        if (isSeamlessTransition && change.getStartRotation() != change.getEndRotation()) {
            Log.d(TAG, "modifyLeashScale no need remove change, will be used by DefaultTransitionHandler:" + change);
            return;
        }
        final SurfaceControl leash = change.getLeash();
        if (leash == null) {
            return;
        }
        // Uniform scale about the leash origin: a 1000×2000 task at scale 0.5 is drawn as 500×1000
        // from the same top-left.
        t.setMatrix(leash, scale, 0f, 0f, scale);
        final Bundle changeBundle = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
        // Activity changes are also cropped to the unscaled start size and given the bundle's
        // corner radius.
        if (FlexibleTransitionUtils.isFlexibleActivityTransition(changeBundle)) {
            final Rect startBounds = change.getStartAbsBounds();
            final float cornerRadius = FlexibleTaskTransitionUtils.getFlexibleTaskCornerRadius(changeBundle);
            t.setWindowCrop(leash, startBounds.width(), startBounds.height())
                    .setCornerRadius(leash, cornerRadius);
        }
        Log.d(TAG, "remove change form info " + change);
        info.getChanges().remove(change);
    }

    /**
     * Sets up the resize animation for a changing flexible task and returns true once the animator
     * is queued. Returns false when the rotated scale is 0, the leash or root leash is invalid, or
     * either visible bounds has zero width. A valid change snapshot is moved onto the root leash
     * and drawn over the live task; both are then moved and scaled together from the start visible
     * bounds to the end visible bounds while the snapshot fades out.
     */
    private boolean isFlexibleTaskChangingAnimationInNormal(
            @NonNull SurfaceControl.Transaction startTransaction,
            @NonNull ArrayList<Object> animations,
            @NonNull TransitionInfo.Change change,
            float scale,
            float afterRotatedScale,
            @NonNull Runnable animationFinishCallback,
            @NonNull TransitionInfo info) {
        final SurfaceControl leash = change.getLeash();
        // The info root that holds this change; the task leash and the snapshot are both
        // reparented onto it, so they share one coordinate space.
        final SurfaceControl parentLeash = info.getRoot(
                TransitionUtil.rootIndexFor(change, info)).getLeash();
        // Checking here avoids dividing by the rotated scale further down.
        if (afterRotatedScale == 0f) {
            Log.d(TAG, "rotatedScale = 0");
            return false;
        }

        if (!isFlexibleSurfacesValid(leash) || !isFlexibleSurfacesValid(parentLeash)) {
            Log.d(TAG, "changeLayer or parentLeash errot while changeLayer = " + leash + " parentLeash = " + parentLeash);
            return false;
        }
        // Visible bounds are the abs bounds shrunk by the scale with the top-left kept:
        // (100,200,1100,2200) at 0.5 becomes (100,200,600,1200).
        final Rect startVisBounds = getFlexibleTaskVisibleBounds(scale, change.getStartAbsBounds());
        final Rect endVisBounds = getFlexibleTaskVisibleBounds(afterRotatedScale, change.getEndAbsBounds());
        if (endVisBounds.width() == 0 || startVisBounds.width() == 0) {
            Log.d(TAG, "changing anim error while endVisBounds or startVisBounds = 0");
            return false;
        }
        final Bundle changeBundle = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
        final float originalRadius = FlexibleTaskTransitionUtils.getFlexibleTaskCornerRadius(changeBundle);
        // The leash is reparented to the root even when no snapshot exists, so the update listener
        // always positions it in root coordinates.
        final SurfaceControl screenshotLayer = getScreenShotLayerWithReparent(
                startTransaction, change, leash, parentLeash);
        // Captured once; the update listener touches the snapshot only when it was valid at setup.
        final boolean isSnapshotValid = isFlexibleSurfacesValid(screenshotLayer);
        // setting status after reparent, or else will not work
        if (isSnapshotValid) {
            // This applies the start transaction immediately, so the reparents queued above and
            // the cover take effect before performAnimation applies it again.
            snapshotCoverResizedTaskAnim(
                    startTransaction, scale, leash, screenshotLayer, startVisBounds, originalRadius);
        } else {
            Log.d(TAG, "screenshotLayer error while screenshotLayer = " + screenshotLayer);
        }

        // Pooled transaction used only by this animator's frames; releaseChangingAnim returns it
        // to the pool after the animation ends.
        final SurfaceControl.Transaction animTransaction = mTransactionPool.acquire();
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);

        // Same size means both dimensions differ by less than 5 px; this choice sets the timing,
        // the fade speed and whether corner radii are interpolated.
        final boolean isSameSize = Math.abs(startVisBounds.width() - endVisBounds.width()) < FLEXIBLE_TASK_RECT_DEVIATION
                && Math.abs(startVisBounds.height() - endVisBounds.height()) < FLEXIBLE_TASK_RECT_DEVIATION;
        // startVisBounds and endVisBounds differ in size after rotation
        if (!isSameSize) {
            animator.setDuration(FLEXIBLE_TASK_CHANGING_ROTATE_DURATION);
            animator.setInterpolator(mCOUIMoveEaseInterpolator);
        } else {
            animator.setDuration(FLEXIBLE_TASK_CHANGING_DURATION);
            animator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
        }
        // A portrait start with a landscape end selects the slow, late fade of the snapshot.
        final boolean isEnterLandscapeAnim = startVisBounds.width() < startVisBounds.height()
                && endVisBounds.width() > endVisBounds.height();
        Log.d(TAG, "startFlexibleTaskChangingAnimation scale=" + scale + " rotatedScale=" + afterRotatedScale
            + "startVisBounds=" + startVisBounds + " endVisBounds=" + endVisBounds);
        // Corner radii are rescaled between the two flexible scales. Example: radius 40, scale 0.5
        // and rotated scale 0.8 give a leash start radius of 25 rising by 15 to 40, and a snapshot
        // radius rising from 40 by 24 to 64; these values are used only in the same-size case.
        final float startSnapshotRadius = originalRadius * scale / afterRotatedScale;
        final float deltaRadiusLeash = originalRadius - startSnapshotRadius;
        final float deltaSnapshotRadius = (originalRadius * afterRotatedScale / scale) - originalRadius;
        // The snapshot fades from the task's current seekbar alpha, not from 1.
        final float startAlpha = FlexibleSeekBarManager.getInstance()
                .getAlpha(change.getTaskInfo());

        // for fix enter landscape anim alpha too shallow
        float fixAlphaMultiplier = isEnterLandscapeAnim
                ? (float) (1.0 / Math.pow(1 - ALPHA_SHALLOWER_THRESHOLD, ALPHA_EXPONENT)) : 1.0f;

        // fixAlphaMultiplier is 1 / 0.15⁴, about 1975, so at fraction 1 the subtracted term equals
        // startAlpha and the snapshot reaches 0, while at fraction 0.9 it has lost only about 1.2%
        // of startAlpha.
        final ValueAnimator.AnimatorUpdateListener flexibleChangingAnimationListener = va -> {
            // A released leash cancels the animator, which still runs the finish listener, so the
            // transaction is released and the animator removed.
            if (!isFlexibleSurfacesValid(leash) && animator.isRunning()) {
                Log.w(TAG, "startFlexibleTaskChangingAnimation need force end anim because surface has release.");
                animator.cancel();
                return;
            }

            final float fraction = va.getAnimatedFraction();

            // Linear per-edge interpolation between the visible bounds; every size below derives
            // from this rect.
            final Rect currentBounds = getTransformingRect(startVisBounds, endVisBounds, fraction);
            // currentBounds size use end size, so we need remove rotated scale
            final float wRatio = 1f * currentBounds.width() / endVisBounds.width();
            // Example: end visible width 800 at rotated scale 0.8 (1000 unscaled) and start width
            // 500. At fraction 0.5 the width is 650, wRatio is 0.8125 and leashScale 0.65, so the
            // crop below is 650 / 0.65 = 1000 unscaled pixels and the scaled task exactly fills
            // the current bounds.
            final float leashScale = wRatio * afterRotatedScale;
            float snapshotWRatio = 1f;
            float snapshotScale = 1f;

            // The same calculation for the snapshot, measured against the start size: 650 / 500
            // gives 1.3 times the start scale.
            if (isSnapshotValid) {
                // currentBounds used as final Bounds, so snapshot ratio is relative to startVisBounds
                snapshotWRatio = 1f * currentBounds.width() / startVisBounds.width();
                snapshotScale = snapshotWRatio * scale;
            }

            float alpha = startAlpha;
            // Landscape entry keeps alpha flat until 0.85. Otherwise alpha drops by 2 per unit of
            // fraction, or by 1 when the sizes match, and is clamped at 0; with startAlpha 1 and
            // different sizes, the snapshot is gone by fraction 0.5.
            if (isEnterLandscapeAnim) {
                if (fraction > ALPHA_SHALLOWER_THRESHOLD) {
                    alpha += startAlpha * -fixAlphaMultiplier * Math.pow(fraction - ALPHA_SHALLOWER_THRESHOLD, ALPHA_EXPONENT);
                }
            } else {
                alpha = startAlpha - fraction * 2;
                if (isSameSize) {
                    alpha = startAlpha - fraction;
                }
                if (alpha < 0) {
                    alpha = 0;
                }
            }

            // Skipped when the interpolated width is 0, since the crop below divides by the scale.
            if (leashScale != 0 && wRatio != 0) {
                // show undoes the hide applied by snapshotCoverResizedTaskAnim, so the live task
                // appears beneath the snapshot from the first frame.
                animTransaction.show(leash)
                        .setPosition(leash, currentBounds.left, currentBounds.top)
                        .setMatrix(leash, leashScale, 0f, 0f, leashScale)
                        .setWindowCrop(leash,
                                (int)(currentBounds.width() / leashScale),
                                (int)(currentBounds.height() / leashScale))
                        .setCornerRadius(leash, originalRadius / wRatio);
                // When the sizes match, the radius interpolates linearly from the rescaled start
                // radius to the original, replacing the value set just above.
                if (isSameSize) {
                    animTransaction.setCornerRadius(leash, startSnapshotRadius + deltaRadiusLeash * fraction);
                }
            }

            // The snapshot gets the same position and on-screen size as the leash, so the two
            // overlap on every frame and only the snapshot's alpha differs.
            if (isSnapshotValid && snapshotScale != 0 && snapshotWRatio != 0) {
                animTransaction.setPosition(screenshotLayer, currentBounds.left, currentBounds.top)
                        .setMatrix(screenshotLayer, snapshotScale, 0f, 0f, snapshotScale)
                        .setWindowCrop(screenshotLayer,
                                (int)(currentBounds.width() / snapshotScale),
                                (int)(currentBounds.height() / snapshotScale))
                        .setCornerRadius(screenshotLayer, originalRadius / snapshotWRatio)
                        .setAlpha(screenshotLayer, alpha);
                if (isSameSize) {
                    animTransaction.setCornerRadius(screenshotLayer, originalRadius + deltaSnapshotRadius * fraction);
                }
            }
            // One apply per frame keeps the leash and snapshot updates in the same frame.
            animTransaction.apply();
        };
        animator.addUpdateListener(flexibleChangingAnimationListener);
        // Listeners are attached before the animator is listed, so it is complete when
        // performAnimation starts it on the animation executor.
        releaseChangingAnim(animations, animationFinishCallback, screenshotLayer, animTransaction,
                animator, flexibleChangingAnimationListener);
        animations.add(animator);
        Log.d(TAG, "startFlexibleTaskChangingAnimation finished");
        return true;
    }

    /**
     * Each edge moves linearly from start to end and is truncated to an int; at fraction 0 the
     * start rect comes back and at 1 the end rect.
     */
    private static Rect getTransformingRect(Rect startRect, Rect endRect, float fraction) {
        final int left = (int) ((endRect.left - startRect.left) * fraction + startRect.left);
        final int top = (int) ((endRect.top - startRect.top) * fraction + startRect.top);
        final int right = (int) ((endRect.right - startRect.right) * fraction + startRect.right);
        final int bottom = (int) (fraction * (endRect.bottom - startRect.bottom) + startRect.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Runs on the main executor: removes the finished animator from the shared list, then runs the
     * finish runnable, which completes the transition only if the list is now empty.
     */
    private static void removeChangingAnimAndRun(@NonNull ArrayList<Object> animations,
            @NonNull ValueAnimator animator, @NonNull Runnable runnable) {
        animations.remove(animator);
        runnable.run();
    }

    /**
     * Adds the end/cancel listener for a resize animator. On finish it removes the snapshot layer
     * if it is still valid, using the pooled transaction passed in, returns that transaction to
     * the pool, posts the list removal to the main executor and detaches the update listener. The
     * transaction goes back to the pool only after its last use here.
     */
    private void releaseChangingAnim(@NonNull ArrayList<Object> animations,
            @NonNull final Runnable animationFinishCallback,
            SurfaceControl flexibleTaskSnapshotLayer,
            SurfaceControl.Transaction startTransaction,
            ValueAnimator animator,
            ValueAnimator.AnimatorUpdateListener flexibleChangingAnimationListener) {
        final Runnable removeCallbackRunnable = () -> {
            mTransactionPool.release(startTransaction);
            // remove the animator and notify on the main thread
            mMainExecutor.execute(() -> removeChangingAnimAndRun(
                    animations, animator, animationFinishCallback));
        };
        animator.addListener(new FlexibleTaskAnimatorListenerAdapter() {
            @Override
            public void onAnimationFinished() {
                super.onAnimationFinished();
                if (flexibleTaskSnapshotLayer != null && flexibleTaskSnapshotLayer.isValid()) {
                    startTransaction.remove(flexibleTaskSnapshotLayer).apply();
                }
                removeCallbackRunnable.run();
                animator.removeUpdateListener(flexibleChangingAnimationListener);
            }
        });
    }

    /**
     * Rect.scale multiplies all four edges, which moves the origin too, so the top-left is
     * restored afterwards: (100,200,1100,2200) at 0.5 scales to (50,100,550,1100) and is shifted
     * back to (100,200,600,1200). The rect passed in is changed in place.
     */
    private void scaleBoundsWithFixLeftTop(float scale, Rect bounds) {
        final int left = bounds.left;
        final int top = bounds.top;
        bounds.scale(scale);
        bounds.offsetTo(left, top);
    }

    /**
     * Makes the snapshot cover the task at the start of a resize. The live leash is hidden (the
     * update listener shows it again on the first frame), and the snapshot is placed at the start
     * visible top-left, scaled by the start scale with a matching corner radius, and layered
     * directly above the leash. The transaction is applied right away.
     */
    private static void snapshotCoverResizedTaskAnim(@NonNull SurfaceControl.Transaction startTransaction,
            float scale,
            SurfaceControl leash,
            SurfaceControl screenshotLayer,
            Rect endRect,
            float originalRadius) {
        startTransaction.hide(leash)
                .show(screenshotLayer)
                .setPosition(screenshotLayer, endRect.left, endRect.top)
                // snapshot is devisored by rotatedScale previous using leash, so we need revert zoom here
                .setScale(screenshotLayer, scale, scale)
                .setCornerRadius(screenshotLayer, originalRadius * scale)
                // exchange snapshot and leash layer
                .setLayer(screenshotLayer, Integer.MAX_VALUE)
                .setLayer(leash, Integer.MAX_VALUE - 1)
                .apply();
    }

    /**
     * Returns a new rect; the bounds passed in are left untouched.
     */
    public Rect getFlexibleTaskVisibleBounds(float scale, @NonNull Rect changeFlexibleTaskLeashBounds) {
        Rect result = new Rect(changeFlexibleTaskLeashBounds);
        scaleBoundsWithFixLeftTop(scale, result);
        return result;
    }

    /**
     * Listener base that turns onAnimationEnd and onAnimationCancel into a single
     * onAnimationFinished call; Animator.cancel reports both a cancel and an end, so the flag
     * keeps cleanup from running twice.
     */
    public static class FlexibleTaskAnimatorListenerAdapter extends AnimatorListenerAdapter {
        private boolean mFinished = false;

        /**
         * Private constructor: only this handler's anonymous subclasses create instances.
         */
        private FlexibleTaskAnimatorListenerAdapter() {}

        /**
         * After the subclass cleanup runs, setAnimationThreadUx is turned off again.
         */
        private void onFinish() {
            if (mFinished) {
                return;
            }
            mFinished = true;
            onAnimationFinished();
            TransitionAnimationUtil.setAnimationThreadUx(false);
        }

        /**
         * Override point for cleanup; subclasses call super first so the log line still appears.
         */
        public void onAnimationFinished() {
            Log.d(TAG, " onAnimationFinished.");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onFinish();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onFinish();
        }
    }

    /**
     * Drives a view Animation through a ValueAnimator and applies its transformation to the leash
     * on each frame; used by startFlexibleDefaultAnim. On start it calls notifySfAnimating with
     * the capped duration, sends mode + 100 for the task and raises the frame rate. On finish it
     * restores the frame rate, releases the pooled transaction, removes the animator on the main
     * executor and sends mode + 200.
     */
    private void startFlexibleAnimation(ActivityManager.RunningTaskInfo taskInfo,
                                        ArrayList<Animator> animations,
                                        Animation flexibleTaskAnimation,
                                        TransitionInfo.Change change,
                                        float scale,
                                        Runnable finishCallback) {
        final SurfaceControl.Transaction startTransaction = mTransactionPool.acquire();
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);

        animator.setDuration(flexibleTaskAnimation.getDuration());
        final Transformation mPreviousTransformation = new Transformation();
        final Point position = change.getEndRelOffset();
        // Replaces the duration set two lines above with computeDurationHint, which accounts for
        // the longest child including its start offset.
        animator.setDuration(flexibleTaskAnimation.computeDurationHint());
        // Example: a 400 ms animation reports 434 ms, and any length from 766 ms up reports the
        // 800 ms cap.
        final int duration = (int) animator.getDuration() + DELAY_NOTIFY_SF_ANIMATION_TO_END > MAX_NOTIFY_SF_ANIMATION ?
                MAX_NOTIFY_SF_ANIMATION : (int)animator.getDuration() + DELAY_NOTIFY_SF_ANIMATION_TO_END;
        final float[] animationMatrix = new float[9];
        final SurfaceControl leash = change.getLeash();
        final Bundle changeBundle = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
        // Shadow radius from the change bundle; 0 skips the per-frame shadow update.
        int radius = changeBundle.getInt("flexible_task_Shadow_Radius", 0);
        // When set, per-frame alpha is left alone and only the matrix and shadow change.
        boolean remove_from_recent = changeBundle.getBoolean("flexible_tilingTask_remove_from_recent", false);

        final float maxAlpha = FlexibleSeekBarManager.getInstance().getAlpha(change.getTaskInfo());
        // Example: a task alpha of 0.6 with the default properties gives 0.6 × 0.15 = 0.09; an
        // opaque task uses 0.22.
        final float spotShadowAlpha = maxAlpha < 1.0f ? maxAlpha * SHOULD_ADJUST_ALPHA : NOT_ADJUST_ALPHA;

        // Built over the pooled transaction; only the pooled transaction is applied in each frame.
        final com.oplus.wrapper.view.SurfaceControl.Transaction shadowTransaction =
                new com.oplus.wrapper.view.SurfaceControl.Transaction(startTransaction);
        // The frame work lives in a static method; the lambda only forwards the captured state.
        ValueAnimator.AnimatorUpdateListener updater = va -> applyFlexibleAnimationFrame(
                this, leash, animator, mPreviousTransformation, flexibleTaskAnimation, position,
                scale, startTransaction, animationMatrix,
                remove_from_recent, radius, shadowTransaction, spotShadowAlpha, maxAlpha, va);
        animator.addUpdateListener(updater);

        // Releases the pooled transaction, then removes the animator and runs the finish runnable
        // on the main executor.
        final Runnable removeCallbackRunnable = () -> {
            mTransactionPool.release(startTransaction);
            // remove the animator and notify on the main thread
            mMainExecutor.execute(() -> {
                animations.remove(animator);
                finishCallback.run();
            });
        };
        animator.addListener(new FlexibleTaskAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "startFlexibleAnimation  onAnimationStart " + "animator = " + animator);
                ShellPerformanceUtils.notifySfAnimating(duration);
                int newstate = change.getMode() + ANIMATION_START;
                ReflectionHelper.FlexibleWindowManager_notifyFlexibleTaskEvent(taskInfo.taskId, newstate, null);
                setFrameRateIfNeed(leash, true, ANIMATION_TYPE_ENTER_OR_EXIT);
            }

            @Override
            public void onAnimationFinished() {
                super.onAnimationFinished();
                setFrameRateIfNeed(leash, false, ANIMATION_TYPE_ENTER_OR_EXIT);
                removeCallbackRunnable.run();
                animator.removeUpdateListener(updater);
                int newstate = change.getMode() + ANIMATION_END;
                ReflectionHelper.FlexibleWindowManager_notifyFlexibleTaskEvent(taskInfo.taskId, newstate, null);
            }
        });
        animations.add(animator);
    }

    /**
     * Per-frame step for startFlexibleAnimation. The play time is clamped to the duration and the
     * animation's transformation at that time is read, translated to the change's end offset and
     * pre-scaled by the flexible scale, then written to the leash together with alpha and shadow.
     */
    private static void applyFlexibleAnimationFrame(
            FlexibleTaskTransitionHandler transitionHandler, final SurfaceControl leash,
            final ValueAnimator animator, final Transformation mPreviousTransformation,
            final Animation flexibleTaskAnimation, final Point position,
            final float scale, SurfaceControl.Transaction startTransaction,
            final float[] animationMatrix,
            final boolean remove_from_recent,
            final int radius,
            final com.oplus.wrapper.view.SurfaceControl.Transaction shadowTransaction,
            final float spotShadowAlpha, final float maxAlpha,
            ValueAnimator valueAnimator) {

        // If the leash was released, the animator is cancelled, which runs its finish listener.
        if (!transitionHandler.isFlexibleSurfacesValid(leash) && animator.isRunning()) {
            Log.w(TAG, " startFlexibleAnimation current leash is not valid.");
            animator.cancel();
            return;
        }

        // Clamp the current play time to the duration of the animation
        final long timestamp = (long) Math.min(animator.getDuration(),
                animator.getCurrentPlayTime());
        // timestamp, mPreviousTransformation, transform both matrix and alpha
        mPreviousTransformation.clear();
        flexibleTaskAnimation.getTransformation(timestamp, mPreviousTransformation);
        // postTranslate applies after the animation and moves the result to the end offset;
        // preScale applies before it, so the task content is first shrunk about its origin and the
        // animation's pivots (scale × 0.5 of the size) land on the centre of that shrunken
        // content.
        mPreviousTransformation.getMatrix().postTranslate(position.x, position.y);
        mPreviousTransformation.getMatrix().preScale(scale, scale, 0f, 0f);
        startTransaction.setMatrix(leash, mPreviousTransformation.getMatrix(), animationMatrix);
        if (!remove_from_recent) {
            startTransaction.setAlpha(leash, mPreviousTransformation.getAlpha());
        }
        // Shadow opacity follows the content alpha as a share of the task alpha: with maxAlpha
        // 0.6, spot alpha 0.09 and a frame alpha of 0.3, the shadow alpha is 0.045.
        if (radius > 0) {
            shadowTransaction.setShadowParams(leash, radius, FLEXIBLE_SHADOW_OFFSET_X, FLEXIBLE_SHADOW_OFFSET_Y,
                mPreviousTransformation.getAlpha() / maxAlpha * spotShadowAlpha);
        }
        startTransaction.apply();
    }

    /**
     * View-animation open/close path. For opening or closing modes with task info, it creates the
     * animation and initializes it with the closing start bounds or the opening end bounds as its
     * size and the end bounds as the parent size. It then raises the leash to the top, hides a
     * to-front change inside a to-back transition and caps the duration before handing off to
     * startFlexibleAnimation.
     */
    private void startFlexibleDefaultAnim(SurfaceControl.Transaction startTransaction,
                                          ArrayList<Animator> animations,
                                          Runnable animationFinishCallback,
                                          TransitionInfo.Change change,
                                          float scale,
                                          TransitionInfo info) {
        final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        final int mode = change.getMode();
        Animation flexibleTaskAnimation = null;

        if (taskInfo != null) {
            flexibleTaskAnimation = createFlexibleStartEnterAnimation(mode, scale, change);
        }

        if (flexibleTaskAnimation != null) {
            if (DEBUG) {
                final StringBuilder sb = new StringBuilder();
                sb.append("create animation: ");
                if (taskInfo.baseIntent != null) {
                    sb.append(taskInfo.baseIntent.getComponent());
                }
                Log.d(TAG, " create animation: " + sb);
            }
            if (!flexibleTaskAnimation.isInitialized()) {
                Rect taskDisplayAreaBounds;
                if (TransitionUtil.isClosingType(change.getMode())) {
                    taskDisplayAreaBounds = change.getStartAbsBounds();
                } else {
                    taskDisplayAreaBounds = change.getEndAbsBounds();
                }
                flexibleTaskAnimation.initialize(taskDisplayAreaBounds.width(), taskDisplayAreaBounds.height(),
                        change.getEndAbsBounds().width(), change.getEndAbsBounds().height());
            }
            final SurfaceControl leash = change.getLeash();
            startTransaction.setLayer(leash, Integer.MAX_VALUE);
            // A change brought to front within a to-back transition is hidden in the start
            // transaction; its animation is still created.
            if (mode == WindowManager.TRANSIT_TO_FRONT && info.getType() == WindowManager.TRANSIT_TO_BACK) {
                startTransaction.hide(leash);
                Log.d(TAG, "hide flexible change " + change);
            }
            flexibleTaskAnimation.restrictDuration(MAX_ANIMATION_DURATION);
            startFlexibleAnimation(taskInfo, animations, flexibleTaskAnimation, change, scale, animationFinishCallback);
        }
    }

    /**
     * Spring open/close path used by performAnimation and adjustAnimationForChanges; only opening
     * or closing changes with task info get an animation. Closing springs scale from the flexible
     * scale to 0.3 of it and alpha from the task alpha to 0; opening springs scale from 0 to the
     * flexible scale and alpha from 0 to the task alpha. The leash is raised to the top layer
     * before the animation is queued.
     */
    private void startSpringFlexibleDefaultAnim(SurfaceControl.Transaction startTransaction,
                                                ArrayList<Object> animations,
                                                Runnable animationFinishCallback,
                                                TransitionInfo.Change change,
                                                float scale,
                                                TransitionInfo info) {
        final int mode = change.getMode();
        if (!TransitionUtil.isOpenOrCloseMode(mode)) {
            return;
        }
        final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        if (taskInfo == null) {
            return;
        }
        final SurfaceAnimValueHolder valueHolder = new SurfaceAnimValueHolder();
        final float maxAlpha = FlexibleSeekBarManager.getInstance().getAlpha(change.getTaskInfo());
        // A close with the bottom exit reason also notifies the tips manager, as the
        // view-animation path does.
        if (TransitionUtil.isClosingType(mode)) {
            if (FlexibleTaskTransitionUtils.getFlexibleTaskExitReason(
                    FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change)) == FLEXIBLE_TASK_EXIT_BY_BOTTOM) {
                FlexibleTaskLingGuangTipsManager.notifyFlexibleTaskExitByBottom(mContext, 3);
            }
            // Stiffness constants differ by property and direction; all springs use the same
            // damping constant and a start velocity of 0.
            valueHolder.setScale(scale, DEFAULT_CLOSE_ANIM_SCALE * scale).setAlpha(maxAlpha, 0f)
                    .setAlphaSpringForce(FlexibleUtils.BOUNCE_0_TO_DAMPING_RATIO,
                            FlexibleUtils.RESPONSE_0_30_TO_STIFFNESS, 0f)
                    .setScaleSpringForce(FlexibleUtils.BOUNCE_0_TO_DAMPING_RATIO,
                            FlexibleUtils.RESPONSE_0_4_TO_STIFFNESS, 0f);
        } else {
            valueHolder.setScale(0f, scale).setAlpha(0f, maxAlpha)
                    .setAlphaSpringForce(FlexibleUtils.BOUNCE_0_TO_DAMPING_RATIO,
                            FlexibleUtils.RESPONSE_0_25_TO_STIFFNESS, 0f)
                    .setScaleSpringForce(FlexibleUtils.BOUNCE_0_TO_DAMPING_RATIO,
                            FlexibleUtils.RESPONSE_0_35_TO_STIFFNESS, 0f);
        }
        // Sets the smallest change each spring treats as visible; initialize is called after all
        // the setters.
        valueHolder.setAlphaMinimumVisibleChange(0.00390625f).setScaleMinimumVisibleChange(0.002f).initialize();
        final SurfaceControl leash = change.getLeash();
        startTransaction.setLayer(leash, Integer.MAX_VALUE);
        if (mode == WindowManager.TRANSIT_TO_FRONT && info.getType() == WindowManager.TRANSIT_TO_BACK) {
            startTransaction.hide(leash);
            Log.d(TAG, "hide flexible change " + change);
        }
        startSpringFlexibleAnimation(taskInfo, animations, valueHolder, change, scale, animationFinishCallback);
    }

    /**
     * Builds a MultiSpringAnimation with one spring per property of the value holder and writes
     * scale, alpha and shadow to the leash on each update through one pooled transaction. Start
     * and end listeners notify the window manager with mode + 100 and mode + 200 and toggle the
     * frame rate. On end, a closing leash has its border cleared before the transaction is
     * released and the animation is removed from the list on the main executor.
     */
    private void startSpringFlexibleAnimation(ActivityManager.RunningTaskInfo taskInfo,
                                              ArrayList<Object> animations,
                                              SurfaceAnimValueHolder valueHolder,
                                              TransitionInfo.Change change,
                                              float scale,
                                              Runnable finishCallback) {
        final SurfaceControl.Transaction transaction = mTransactionPool.acquire();
        final MultiSpringAnimation springAnimation = new MultiSpringAnimation();
        valueHolder.getPropertys().forEach(
                property -> springAnimation.addSpringHolder(new OplusSpringHolder(valueHolder, property)));
        final float[] animationMatrix = new float[9];
        final SurfaceControl leash = change.getLeash();
        final int shadowRadius = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change)
                .getInt("flexible_task_Shadow_Radius", 0);
        final float maxAlpha = FlexibleSeekBarManager.getInstance().getAlpha(change.getTaskInfo());
        final float spotShadowAlpha = maxAlpha < 1.0f ? SHOULD_ADJUST_ALPHA * maxAlpha : NOT_ADJUST_ALPHA;
        final Rect endAbsBounds = new Rect(change.getEndAbsBounds());
        // translation that keeps the scaled leash centered in its end bounds
        final float offsetX = endAbsBounds.width() * RELATIVE_TO_CENTER * scale + endAbsBounds.left
                - endAbsBounds.width() * RELATIVE_TO_CENTER;
        // Example: width 1000, left 100 and flexible scale 0.5 give offsetX −150. With the matrix
        // below, the leash origin maps to 100 + (0.5 − s) × 500, so at s = 0.5 the task sits at
        // its end bounds, and at s = 0 everything collapses to x = 350, the centre of the
        // 500-pixel visible task.
        final float offsetY = endAbsBounds.height() * RELATIVE_TO_CENTER * scale + endAbsBounds.top
                - endAbsBounds.height() * RELATIVE_TO_CENTER;
        final com.oplus.wrapper.view.SurfaceControl.Transaction shadowTransaction =
                new com.oplus.wrapper.view.SurfaceControl.Transaction(transaction);
        // Reused on every update; setScale resets it each time before the translate is added.
        final Matrix matrix = new Matrix();
        springAnimation.addUpdateListener(new MultiSpringAnimation.OnMultiAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(MultiSpringAnimation animation) {
                // Unlike the animator paths, this does not cancel the animation; the frame is
                // simply skipped.
                if (!isFlexibleSurfacesValid(leash)) {
                    Log.w(TAG, " startSpringFlexibleAnimation current leash is not valid.");
                    return;
                }
                final float alpha = valueHolder.getAlpha();
                final float currentScale = valueHolder.getScale();
                matrix.setScale(currentScale, currentScale,
                        endAbsBounds.width() * RELATIVE_TO_CENTER, endAbsBounds.height() * RELATIVE_TO_CENTER);
                matrix.postTranslate(offsetX, offsetY);
                transaction.setMatrix(leash, matrix, animationMatrix);
                transaction.setAlpha(leash, alpha);
                Log.d(TAG, " startSpringFlexibleAnimation alpha=" + alpha + " ,scale=" + currentScale);
                if (shadowRadius > 0) {
                    shadowTransaction.setShadowParams(leash, shadowRadius, FLEXIBLE_SHADOW_OFFSET_X,
                            FLEXIBLE_SHADOW_OFFSET_Y, alpha / maxAlpha * spotShadowAlpha);
                }
                transaction.apply();
            }
        });
        final Runnable removeCallbackRunnable = () -> {
            mTransactionPool.release(transaction);
            // remove the animation and notify on the main thread
            mMainExecutor.execute(() -> {
                animations.remove(springAnimation);
                finishCallback.run();
            });
        };
        springAnimation.addStartListener(new MultiSpringAnimation.OnMultiAnimationStartListener() {
            @Override
            public void onAnimationStart(MultiSpringAnimation animation) {
                Log.d(TAG, "startSpringFlexibleAnimation  onAnimationStart animator = " + animation);
                int newstate = change.getMode() + ANIMATION_START;
                ReflectionHelper.FlexibleWindowManager_notifyFlexibleTaskEvent(taskInfo.taskId, newstate, null);
                setFrameRateIfNeed(leash, true, ANIMATION_TYPE_ENTER_OR_EXIT);
            }
        });
        springAnimation.addEndListener(new MultiSpringAnimation.OnMultiAnimationEndListener() {
            @Override
            public void onAnimationEnd(MultiSpringAnimation animation, boolean canceled) {
                Log.d(TAG, "startSpringFlexibleAnimation  onAllAnimationEnd");
                // Only a CLOSE-mode change has its border reset to a default BorderSettings,
                // before the transaction goes back to the pool.
                if (change.getMode() == WindowManager.TRANSIT_CLOSE
                        && leash != null && leash.isValid()) {
                    transaction.setBorderSettings(leash, new BorderSettings()).apply();
                    Log.i(TAG, "startSpringFlexibleAnimation onAllAnimationEnd, clear border for closing task");
                }
                setFrameRateIfNeed(leash, false, ANIMATION_TYPE_ENTER_OR_EXIT);
                removeCallbackRunnable.run();
                int newstate = change.getMode() + ANIMATION_END;
                ReflectionHelper.FlexibleWindowManager_notifyFlexibleTaskEvent(taskInfo.taskId, newstate, null);
            }
        });
        animations.add(springAnimation);
    }

    /**
     * Maximize animation: the leash is cropped and scaled from the task's visible start rect to
     * its end bounds while its alpha rises from the task alpha to 1. The change snapshot,
     * reparented onto the leash, fades out over 200 ms, and an optional icon surface from the
     * bundle stays centred at its own size. All per-frame writes go through one pooled
     * transaction, released when the animator finishes; an invalid leash returns before anything
     * is queued.
     */
    private void startFlexibleTaskMaximizedAnimation(SurfaceControl.Transaction startTransaction,
            @NonNull ArrayList<Object> animations,
            @NonNull TransitionInfo.Change change, float scale, @NonNull Runnable finishCallback) {
        Log.d(TAG, "startFlexibleTaskMaximiaedAnimation change=" + change);
        final SurfaceControl snapShotLayer = change.getSnapshot();
        final SurfaceControl leash = change.getLeash();
        if (!isFlexibleSurfacesValid(leash)) {
            Log.w(TAG, " startFlexibleTaskMaximizedAnimation current leash is not valid.");
            return;
        }
        final Bundle changeBundle = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
        final SurfaceControl iconSurface = FlexibleTaskTransitionUtils.getFlexibleTaskScaleIconSurface(changeBundle);
        final float fullScreenScaleX =
                FlexibleTaskTransitionUtils.getFlexibleTaskScale2FullscreenScaleX(changeBundle);
        final int iconSize = FlexibleTaskTransitionUtils.getFlexibleTaskScaleIconSize(changeBundle);
        final SurfaceControl.Transaction finishTransaction = mTransactionPool.acquire();
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);

        Rect visibleSurfaceBounds =
                FlexibleTaskTransitionUtils.getFlexibleTaskEmbeddedBounds(changeBundle);
        final int exitReason = FlexibleTaskTransitionUtils.getFlexibleTaskExitReason(changeBundle);
        final boolean isExChange = FlexibleTaskTransitionUtils.isFlexibleTaskBeenExChanging(changeBundle);
        long duration = 0;
        // An exchange uses the 350 ms duration and the exchange spring; a plain maximize uses 600
        // ms. The chosen spring is stored in mMaxiumizeInterpolator, which getLeashAnimation
        // reads, so this step must come before that call.
        if (isExChange) {
            duration = FLEXIBLE_TASK_EXCHANGE_MAX_DURATION;
            mMaxiumizeInterpolator = mExChangeInterpolator;
            Log.d(TAG, "startFlexibleTask ExChange Animation");
        } else {
            duration = FLEXIBLE_TASK_MAXIMIAED_DURATION;
            mMaxiumizeInterpolator = mOnlyMaxInterpolator;
        }
        animator.setDuration(duration);
        if (exitReason == FLEXIBLE_TASK_EXIT_BY_BOTTOM) {
            FlexibleTaskLingGuangTipsManager.notifyFlexibleTaskExitByBottom(mContext, 2);
        }

        // startClipRect keeps the unscaled start bounds, or the embedded bounds as given, and
        // later sets the snapshot's per-frame scale.
        final Rect startClipRect = new Rect();
        // Without embedded bounds from the bundle, the start rect is derived from the abs start
        // bounds: shrunk uniformly by the scale, or with the width multiplied by fullScreenScaleX
        // and the height by scale when that value is positive. Example: start (0,0,1000,2000),
        // fullScreenScaleX 1.08 and scale 0.5 give (0,0,1080,1000).
        if (visibleSurfaceBounds == null || visibleSurfaceBounds.isEmpty()) {
            visibleSurfaceBounds = change.getStartAbsBounds();
            startClipRect.set(visibleSurfaceBounds);
            if (fullScreenScaleX <= 0) {
                scaleBoundsWithFixLeftTop(scale, visibleSurfaceBounds);
            } else {
                visibleSurfaceBounds = new Rect(
                        visibleSurfaceBounds.left,
                        visibleSurfaceBounds.top,
                        visibleSurfaceBounds.left + (int) (fullScreenScaleX * visibleSurfaceBounds.width()),
                        visibleSurfaceBounds.top + (int) (scale * visibleSurfaceBounds.height()));
                Slog.d(TAG, "startFlexibleTaskMaximizedAnimation fullScreenScaleX="
                        + fullScreenScaleX + " startBounds=" + visibleSurfaceBounds);
            }
        } else {
            startClipRect.set(visibleSurfaceBounds);
        }

        final Rect BeenMaximizedRect = visibleSurfaceBounds;
        final Rect endClipRect = change.getEndAbsBounds();
        Transformation leashTransform = new Transformation();
        Transformation iconTransform = new Transformation();

        float alphaWidthRatio = FLEXIBLE_TASK_MAXIMIAED_SCALE_PART * BeenMaximizedRect.width() / endClipRect.width() + (1 - FLEXIBLE_TASK_MAXIMIAED_SCALE_PART);
        float alphaHeightRatio = FLEXIBLE_TASK_MAXIMIAED_SCALE_PART * BeenMaximizedRect.height() / endClipRect.height() + (1 - FLEXIBLE_TASK_MAXIMIAED_SCALE_PART);
        final float maxAlpha = FlexibleSeekBarManager.getInstance().getAlpha(change.getTaskInfo());
        // The leash set interpolates clip and alpha; the snapshot set only fades from the task
        // alpha to 0.
        final AnimationSet leashAlpha
                = getLeashAnimation(maxAlpha, BeenMaximizedRect, endClipRect, duration, isExChange);
        final AnimationSet flexSnapAlphaAnimation
                = getScreenShotAnimation(
                scale, BeenMaximizedRect, endClipRect, alphaWidthRatio, alphaHeightRatio, maxAlpha, duration);

        final Runnable removeCallbackRunnable = () -> {
            mTransactionPool.release(finishTransaction);
            mMainExecutor.execute(() -> removeMaximizedAnimAndRun(animations,
                    animator, finishCallback));
        };

        // The snapshot moves under the leash at its origin, so it follows the leash's crop and
        // scale on every frame.
        boolean isSnapShotValid = isFlexibleSurfacesValid(snapShotLayer);
        if (isSnapShotValid) {
            startTransaction.reparent(snapShotLayer, leash)
                    .setPosition(snapShotLayer, 0f, 0f);
        }

        // With a valid icon, the start state is set before the first frame: the leash is scaled by
        // the start/end ratio and cropped to the end bounds, while the icon, and the snapshot when
        // valid, get the inverse scale so they keep their own size on screen.
        if (iconSurface != null && isFlexibleSurfacesValid(iconSurface)) {
            float widthRatio = BeenMaximizedRect.width() * 1f / endClipRect.width();
            float heightRatio = BeenMaximizedRect.height() * 1f / endClipRect.height();
            // Example: end 1080×2400, start 540×1200, icon 96. Both ratios are 0.5, so x = 540 −
            // 48 / 0.5 = 444 in leash space, which the 0.5 leash scale turns into 222; the icon,
            // scaled by 2 and then 0.5, stays 96 wide, so its centre lands at 270, the middle of
            // the 540-pixel start width.
            int iconPositionX = (int) (endClipRect.width() * RELATIVE_TO_CENTER - ((float) iconSize) * RELATIVE_TO_CENTER / widthRatio);
            int iconPositionY = (int) (endClipRect.height() * RELATIVE_TO_CENTER - ((float) iconSize) * RELATIVE_TO_CENTER / heightRatio);

            startTransaction.reparent(iconSurface, leash)
                    .setPosition(iconSurface, iconPositionX, iconPositionY)
                    .setLayer(iconSurface, Integer.MAX_VALUE)
                    .setScale(leash, widthRatio, heightRatio)
                    .setScale(iconSurface, 1f / widthRatio, 1f / heightRatio)
                    .setCrop(leash, endClipRect);

            if (isSnapShotValid) {
                startTransaction.setScale(snapShotLayer, 1f / widthRatio, 1f / heightRatio);
            }
            Log.d(TAG, " startFlexibleTaskMaximizedAnimation icon=" + iconSurface
                    + "iconPositionX=" + iconPositionX + " iconPositionY=" + iconPositionY +
                    " scale=" + scale);
        }
        // up layer in animtion  so that snapshot could draw on the top
        startTransaction.setLayer(leash, Integer.MAX_VALUE);

        // The shadow goes on the snapshot each frame with this radius and the same spot-alpha rule
        // as the open/close paths.
        final int radius =
            FlexibleTaskTransitionUtils.getFlexibleTaskShadowRadius(changeBundle);
        final float spotShadowAlpha = maxAlpha < 1.0f ? maxAlpha * SHOULD_ADJUST_ALPHA : NOT_ADJUST_ALPHA;

        final com.oplus.wrapper.view.SurfaceControl.Transaction shadowTransaction =
                new com.oplus.wrapper.view.SurfaceControl.Transaction(finishTransaction);
        // Copy of the start rect, used per frame as the snapshot-scale denominator when an icon is
        // present.
        Rect visibleBounds = new Rect(BeenMaximizedRect);
        ValueAnimator.AnimatorUpdateListener updateLayer =
                va -> applyMaximizedAnimFrame(this, leash, animator, leashTransform, iconTransform,
                        leashAlpha, endClipRect, finishTransaction, snapShotLayer,
                        flexSnapAlphaAnimation, startClipRect, iconSurface, visibleBounds,
                        shadowTransaction, radius, spotShadowAlpha, maxAlpha, iconSize, va);
        animator.addUpdateListener(updateLayer);

        // On finish, the frame rate is restored, the snapshot and icon are removed if still valid,
        // and the pooled transaction is applied and released before the animator is removed from
        // the list on the main executor.
        animator.addListener(new FlexibleTaskAnimatorListenerAdapter() {
            @Override
            public void onAnimationFinished() {
                super.onAnimationFinished();

                setFrameRateIfNeed(leash, false, ANIMATION_TYPE_ENTER_OR_EXIT);

                if (snapShotLayer != null && snapShotLayer.isValid()) {
                    finishTransaction.remove(snapShotLayer);
                }

                if (iconSurface != null && iconSurface.isValid()) {
                    finishTransaction.remove(iconSurface);
                }

                finishTransaction.apply();
                removeCallbackRunnable.run();
                animator.removeUpdateListener(updateLayer);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                Log.d(TAG, " maximaxing onAnimationStart." + " animator = " + animator);

                setFrameRateIfNeed(leash, true, ANIMATION_TYPE_ENTER_OR_EXIT);
            }
        });
        animations.add(animator);
    }

    /**
     * Builds the leash's clip-and-alpha set: an exchange uses a plain ClipRectAnimation with the
     * stored spring, while a plain maximize gives FlexibleMaxClipRectAnimation separate X and Y
     * springs. Alpha goes from the task alpha to 1 over the same duration. The set is initialized
     * with the start rect as its size and the end bounds as its parent.
     */
    @NonNull
    private AnimationSet getLeashAnimation(float maxAlpha, @NonNull Rect beenMaximizedRect, Rect endClipRect, long duration, boolean isExChanging) {

        final AnimationSet leashAnimation = new AnimationSet(true);
        // Copies, so later changes to the caller's rects do not alter the animation.
        Rect fromClip = new Rect(beenMaximizedRect);
        Rect toClip = new Rect(endClipRect);

        if (isExChanging) {
            final Animation clipAnimation = new ClipRectAnimation(fromClip, toClip);
            clipAnimation.setDuration(duration);
            clipAnimation.setInterpolator(mMaxiumizeInterpolator);
            leashAnimation.addAnimation(clipAnimation);
        } else {
            final Animation clipAnimation = new FlexibleMaxClipRectAnimation(fromClip,
                    toClip,
                    mMAXClipCropXInterpolator,
                    mMAXClipCropYInterpolator);
            clipAnimation.setDuration(duration);
            leashAnimation.addAnimation(clipAnimation);
            Slog.i(TAG, "getLeashAnimation duration " + duration + " ; startClip = " + fromClip
                + " ; endClip = " + toClip);
        }
        Animation alpha = new AlphaAnimation(maxAlpha, 1);
        alpha.setDuration(duration);
        alpha.setInterpolator(mCOUIMoveEaseInterpolator);
        leashAnimation.addAnimation(alpha);
        leashAnimation.initialize(beenMaximizedRect.width(),
            beenMaximizedRect.height(), endClipRect.width(), endClipRect.height());
        return leashAnimation;
    }

    /**
     * Snapshot fade set: alpha from the task alpha to 0 over 200 ms, shorter than the 350 or 600
     * ms animator, so the snapshot is gone well before the leash finishes.
     */
    @NonNull
    private AnimationSet getScreenShotAnimation(float scale, @NonNull Rect beenMaximizedRect, Rect endClipRect, float alphaWidthRatio, float alphaHeightRatio, float maxAlpha, long duration) {
        Animation alpha = new AlphaAnimation(maxAlpha, 0);
        alpha.setDuration(FLEXIBLE_TASK_MAXIMIAED_SNAPSHOT_ALPHA_DURATION);
        alpha.setInterpolator(mMAXAlphaInterpolator);
        AnimationSet alphaAnimationSet = new AnimationSet(true);
        alphaAnimationSet.addAnimation(alpha);
        alphaAnimationSet.initialize(beenMaximizedRect.width(),
                beenMaximizedRect.height(), endClipRect.width(), endClipRect.height());
        return alphaAnimationSet;
    }

    /**
     * Reparents the task leash to the given root leash and, if the change carries a valid
     * snapshot, the snapshot too; returns the snapshot, which may be null or invalid, for the
     * caller to check.
     */
    private SurfaceControl getScreenShotLayerWithReparent(SurfaceControl.Transaction startTransaction, TransitionInfo.Change change, SurfaceControl leash, SurfaceControl parentLeash) {
        // setting status after reparent, or else will not work
        startTransaction.reparent(leash, parentLeash);
        SurfaceControl screenshotLayer = change.getSnapshot();
        if (isFlexibleSurfacesValid(screenshotLayer)) {
            startTransaction.reparent(screenshotLayer, parentLeash);
        }
        return screenshotLayer;
    }

    /**
     * Null-safe validity check used before surface writes.
     */
    private boolean isFlexibleSurfacesValid(SurfaceControl surface) {
        return surface != null && surface.isValid();
    }

    /**
     * Per-frame step of the maximize animation. The leash set's clip rect gives the current
     * on-screen rect, and the leash is cropped to the end size, scaled so that crop fills the
     * current rect, and moved to its top-left with the set's alpha. The snapshot and icon,
     * children of the leash, are counter-scaled and faded, and everything is applied in one
     * transaction stamped with the current vsync id.
     */
    private static void applyMaximizedAnimFrame(
            FlexibleTaskTransitionHandler transitionHandler, final SurfaceControl leash,
            final ValueAnimator animator, final Transformation leashTransform,
            final Transformation iconTransform, final AnimationSet leashAlpha,
            final Rect endClipRect, final SurfaceControl.Transaction finishTransaction,
            final SurfaceControl snapShotLayer, final AnimationSet flexSnapAlphaAnimation,
            final Rect startClipRect, final SurfaceControl iconSurface, final Rect visibleBounds,
            final com.oplus.wrapper.view.SurfaceControl.Transaction shadowTransaction,
            final int radius, final float spotShadowAlpha, final float maxAlpha,
            final int iconSize,
            ValueAnimator valueAnimator) {

        // Cancelling here runs the finish listener, which removes the snapshot and icon and
        // finishes the transition.
        if (!transitionHandler.isFlexibleSurfacesValid(leash) && animator.isRunning()) {
            Log.w(TAG, " startFlexibleTaskMaximizedAnimation need force end anim because surface has release.");
            animator.cancel();
            return;
        }

        // Clamp the current play time to the duration of the animation
        final long timestamp = (long) Math.min(animator.getDuration(),
                animator.getCurrentPlayTime());

        // timestamp, leashTransformation, transform both matrix and alpha
        leashTransform.clear();
        iconTransform.clear();
        // leashTransform receives both clip and alpha from the set; iconTransform is reused for
        // the snapshot fade.
        leashAlpha.getTransformation(timestamp, leashTransform);

        if (transitionHandler.isFlexibleSurfacesValid(leash)) {
            // current change crop from start to end
            Rect animCropRect = leashTransform.getClipRect();

            // Compute the scale for width and height separately.
            final float scaleX = 1f * animCropRect.width() / endClipRect.width();
            // Example: end width 1080 and a current clip width of 810 give scaleX 0.75; a
            // zero-width clip gives a zero scale and the frame is only logged.
            final float scaleY = 1f * animCropRect.height() / endClipRect.height();

            if (scaleX != 0 && scaleY != 0) {
                final Rect calCropRect = new Rect();
                calCropRect.set(animCropRect);
                // width / scaleX is the end width again, so calCropRect is the end size placed at
                // the origin (up to rounding); the leash shows its full end content, shrunk into
                // the clip rect.
                calCropRect.right = (int) (calCropRect.left + animCropRect.width() / scaleX);
                calCropRect.bottom = (int) (calCropRect.top + animCropRect.height() / scaleY);

                // The variable crop represents the unscaled width and height of the crop.
                calCropRect.offsetTo(0, 0);

                finishTransaction.setWindowCrop(leash, calCropRect);
                finishTransaction.setScale(leash, scaleX, scaleY);
                // The position is the clip's top-left, so the shrunk leash occupies exactly the
                // current clip rect.
                finishTransaction.setPosition(leash, animCropRect.left, animCropRect.top);
                // leash screenshot only change alpha
                finishTransaction.setAlpha(leash, leashTransform.getAlpha());
                if (DEBUG) {
                    final StringBuilder sbClip = new StringBuilder();
                    sbClip.append("startFlexibleTaskMaximizedAnimation leashLayer scaleX ")
                            .append(scaleX).append(" scaleY ").append(scaleY);
                    sbClip.append(" animCrop ");
                    sbClip.append(animCropRect);
                    sbClip.append(" calCropRect ");
                    sbClip.append(calCropRect);
                    sbClip.append(" alpha ").append(leashTransform.getAlpha());
                    Log.d(TAG, sbClip.toString());
                }

                if (transitionHandler.isFlexibleSurfacesValid(snapShotLayer)) {
                    // current change alpha from start to end
                    flexSnapAlphaAnimation.getTransformation(timestamp, iconTransform);
                    // The snapshot's own scale does not change between frames: end width over
                    // start width, or over the copied visible bounds when an icon exists, so on
                    // screen it grows with the leash.
                    float snapshotScaleX = 1f * endClipRect.width() / startClipRect.width();
                    float snapshotScaleY = 1f * endClipRect.height() / startClipRect.height();
                    if (iconSurface != null) {
                        snapshotScaleX = 1f * endClipRect.width() / visibleBounds.width();
                        snapshotScaleY = 1f * endClipRect.height() / visibleBounds.height();
                    }
                    // device calculated scale
                    finishTransaction.setScale(snapShotLayer, snapshotScaleX, snapshotScaleY);
                    // Snapshot alpha and its shadow follow the 200 ms fade; the shadow alpha is
                    // the fade's share of the task alpha times the spot alpha.
                    finishTransaction.setAlpha(snapShotLayer, iconTransform.getAlpha());

                    shadowTransaction.setShadowParams(snapShotLayer, radius, FLEXIBLE_SHADOW_OFFSET_X, FLEXIBLE_SHADOW_OFFSET_Y,
                            iconTransform.getAlpha() / maxAlpha * spotShadowAlpha);

                    if (DEBUG) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("startFlexibleTaskMaximizedAnimation: screenshotLayer scaleX ").append(snapshotScaleX).append(" scaleY ").append(snapshotScaleY);
                        sb.append(" crop= ").append(animCropRect);
                        sb.append(" cropWh ").append(animCropRect.width()).append(" ").append(animCropRect.height());
                        sb.append(" visibleSurfaceBounds ").append(startClipRect);
                        sb.append(" visibleSurfaceBoundsWH ").append(startClipRect.width()).append(" ").append(startClipRect.height());
                        Log.d(TAG, sb.toString());
                    }
                }

                // The icon is counter-scaled and re-centred inside the crop each frame. Example:
                // scaleX 0.75, icon 96 and crop width 1080 give xOffset 64 and x = 540 − 64 = 476,
                // which the leash scale maps to 357; with its on-screen width of 96, the icon's
                // centre sits at 405, half of the 810-pixel clip.
                if (transitionHandler.isFlexibleSurfacesValid(iconSurface)) {
                    finishTransaction.setScale(iconSurface, 1 / scaleX, 1 / scaleY);

                    final float calcCenterIconSize = iconSize * RELATIVE_TO_CENTER;
                    // calculate icon position at the crop center
                    float xOffset = calcCenterIconSize / scaleX;
                    float yOffset = calcCenterIconSize / scaleY;
                    int iconPositionX = (int) (calCropRect.width() * RELATIVE_TO_CENTER - xOffset);
                    int iconPositionY = (int) (calCropRect.height() * RELATIVE_TO_CENTER - yOffset);

                    finishTransaction.setPosition(iconSurface, iconPositionX, iconPositionY);
                    // The icon shares the snapshot's fade alpha.
                    finishTransaction.setAlpha(iconSurface, iconTransform.getAlpha());
                    if (DEBUG) {
                        Log.d(TAG, "startFlexibleTaskMaximizedAnimation: iconPositionX " + iconPositionX + " iconPositionY "
                                + iconPositionY + " IconSize=" + iconSize + " centerOffset=" + xOffset);
                    }
                }
                // send timestamp to hwui for vsync jank detect
                finishTransaction.setFrameTimelineVsync(Choreographer.getInstance().getVsyncId());
                finishTransaction.apply();
            } else {
                Log.e(TAG, " scaleX " + scaleX + " scaleY " + scaleY + " crop " + animCropRect + " " + endClipRect);
            }
        }
    }

    /**
     * Main-executor removal for maximize animators; the finish runnable completes the transition
     * only once the list is empty.
     */
    private static void removeMaximizedAnimAndRun(@NonNull ArrayList<Object> animations,
            @NonNull ValueAnimator animator, @NonNull Runnable runnable) {
        animations.remove(animator);
        runnable.run();
    }

    /**
     * Notifies the dynamic frame rate manager that an animation of the given type starts
     * or ends on the given leash.
     */
    public void setFrameRateIfNeed(SurfaceControl leash, boolean start, int animationTypeId) {
        // Any exception is caught and logged, so a frame-rate failure cannot break the animation
        // listeners that call this.
        try {
            if (mDynamicFramerType == 0) { // 0 means not support dynamic framerate
                return;
            }
            if (!DynamicFrameRateManager.isTypeEnable(animationTypeId)) {
                Slog.d(TAG, "setFrameRateEnd invalid typeId return!");
                return;
            }
            if (leash == null || !leash.isValid()) {
                return;
            }
            // Only the enter/exit type is handled. A fresh transaction carries the request and is
            // applied at once, independent of the animation's pooled transaction; start passes -1
            // and end passes -2 to setFrameRate.
            if (animationTypeId == ANIMATION_TYPE_ENTER_OR_EXIT) {
                SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                boolean frResult = false;
                // Validity is checked again right before the call; when the leash is no longer
                // valid, an empty transaction is still applied.
                if (leash.isValid()) {
                    frResult = DynamicFrameRateManager.setFrameRate(leash, transaction, animationTypeId,
                                                    start ? -1 : -2, null);
                }
                transaction.apply();
                Slog.d(TAG, "setFrameRateIfNeed frResult = " + frResult
                                + " start = " + start + " animationTypeId= " + animationTypeId);
            }
        } catch (Exception e) {
            Slog.e(TAG, "setFrameRateIfNeed error e=" + e);
        }
    }

    /**
     * Keeps the interface's default behaviour.
     */
    @Override
    public void setAnimScaleSetting(float scale) {
        Transitions.TransitionHandler.super.setAnimScaleSetting(scale);
    }

    /**
     * Handles a transition that arrives while one of this handler's animations runs. Only a target
     * marked as a plain close with live animations qualifies; then an OPEN or TO_FRONT from the
     * launcher remote, or one this handler would consume, makes every running animation jump to
     * its end on the animation executor. The finish callback is never called here, so the incoming
     * transition is not merged; ending the animators lets the target finish sooner through their
     * listeners.
     */
    @Override
    public void mergeAnimation(@NonNull IBinder transition, @NonNull TransitionInfo info,
            @NonNull SurfaceControl.Transaction t, @NonNull SurfaceControl.Transaction finishT,
            @NonNull IBinder mergeTarget, @NonNull Transitions.TransitionFinishCallback finishCallback) {
        final ArrayList<Object> animations = mAnimations.get(mergeTarget);
        final Boolean isFlexibleClosingAnim = mIsFlexibleClosingAnims.get(mergeTarget);
        // Any other case clears all closing marks and returns.
        if (animations == null || animations.isEmpty()
                || isFlexibleClosingAnim == null || !isFlexibleClosingAnim) {
            mIsFlexibleClosingAnims.clear();
            return;
        }

        if ((info.getType() == WindowManager.TRANSIT_OPEN || info.getType() == WindowManager.TRANSIT_TO_FRONT)
                && (AdaptiveSmoothShellAnimManager.getInstance().isRemoteFrom(transition, info, LAUNCHER_DEBUG_NAME)
                || consumedByThisHandler(info))) {
            for (int i = animations.size() - 1; i >= 0; i--) {
                Object anim = animations.get(i);
                if (anim instanceof ValueAnimator) {
                    ValueAnimator valueAnimator = (ValueAnimator) anim;
                    if (valueAnimator.isRunning()) {
                        // ValueAnimator.end jumps to the final value and fires onAnimationEnd,
                        // which removes the animator and may finish the target.
                        mAnimExecutor.execute(() -> valueAnimator.end());
                        Log.d(TAG, "mergeAnimation anim = " + anim
                                + " end while flexible closing anims size = " + animations.size());
                    }
                } else if (anim instanceof MultiSpringAnimation) {
                    MultiSpringAnimation springAnim = (MultiSpringAnimation) anim;
                    if (springAnim.isRunning()) {
                        mAnimExecutor.execute(() -> springAnim.end());
                        Log.d(TAG, "mergeAnimation anim = " + anim
                                + " end while flexible closing anims size = " + animations.size());
                    }
                }
            }
            // With the marks cleared, a later merge check against this target returns early.
            mIsFlexibleClosingAnims.clear();
        }
    }

    /**
     * Only aborted transitions need work: every animation queued for the token is cancelled on the
     * animation executor, and the token's closing mark is dropped. Cancelled Animators run their
     * finish listeners, which remove them and call the finish callback once the list is empty.
     */
    @Override
    public void onTransitionConsumed(@NonNull IBinder transition, boolean aborted,
            @Nullable SurfaceControl.Transaction finishTransaction) {
        Log.d(TAG, " onTransitionConsumed transition:" + transition + " ,aborted:" + aborted);
        if (!aborted) {
            return;
        }

        final ArrayList<Object> animations = mAnimations.get(transition);
        // Nothing was started for this token, so only its closing mark is dropped.
        if (animations == null) {
            mIsFlexibleClosingAnims.remove(transition);
            return;
        }

        for (int i = animations.size() - 1; i >= 0; i--) {
            Object anim = animations.get(i);
            if (anim instanceof Animator) {
                Animator animator = (Animator) anim;
                Slog.d(TAG, "onTransitionConsumed , cancel animations size="
                        + animations.size() + ", caller: " + Debug.getCallers(DEBUG_DEPTH));
                mAnimExecutor.execute(animator::cancel);
            } else if (anim instanceof MultiSpringAnimation) {
                MultiSpringAnimation springAnim = (MultiSpringAnimation) anim;
                mAnimExecutor.execute(springAnim::cancel);
            }
        }
        mIsFlexibleClosingAnims.remove(transition);
    }

    /**
     * Maps a fling speed onto the range from minValue to maxValue with an easing curve. Positive
     * speeds return 0. Negative speeds use their magnitude, clamped to 4500..24000 and normalised
     * to 0..1, then eased with 4x³ below 0.5 and 1 − (2 − 2x)⁴ / 2 from 0.5 up. Passing a minValue
     * larger than maxValue, as the duration call does, makes faster flings give smaller results.
     */
    private float getResultBySpeedAndLimit (float speed, int minValue, int maxValue) {
        if (speed > 0) {
            return 0;
        }

        speed = speed * -1;
        if (speed < FLEXIBLE_TASK_MIN_HANDLE_SPEED) {
            speed = FLEXIBLE_TASK_MIN_HANDLE_SPEED;
        } else if (speed > FLEXIBLE_TASK_MAX_HANDLE_SPEED) {
            speed = FLEXIBLE_TASK_MAX_HANDLE_SPEED;
        }
        // Example: speed −9375 gives x = (9375 − 4500) / 19500 = 0.25, eased to 4 × 0.25³ =
        // 0.0625; speed −14250 gives x = 0.5, eased to 0.5.
        float centerSpeed = (float) (speed - FLEXIBLE_TASK_MIN_HANDLE_SPEED) / (float) (FLEXIBLE_TASK_MAX_HANDLE_SPEED - FLEXIBLE_TASK_MIN_HANDLE_SPEED);
        float easeInOutCubic = (float) (centerSpeed < 0.5 ? 4 * centerSpeed * centerSpeed * centerSpeed : 1 - Math.pow(-2 * centerSpeed + 2, 4) / 2);
        // Values outside 0..1 fall back to minValue with an error log.
        if (easeInOutCubic < 0 || easeInOutCubic > 1) {
            Slog.e(TAG, "getResultBySpeedAndLimit error easeInOutCubic="
                    + easeInOutCubic + " minValue=" + minValue + "maxValue=" + maxValue);
            return minValue;
        }
        // Example: with an eased value of 0.5, the 110..400 dp distance range gives its midpoint,
        // and the duration call with (650, 300) gives 475 ms.
        return minValue + easeInOutCubic * (maxValue - minValue);
    }
}
