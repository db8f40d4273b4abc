/*
 * Provides shell operations on a running task: close it, restart it in another windowing mode,
 * toggle split screen, or request an in-app split, and animates the mode change. Each public
 * operation first looks the task up through the task organizer and returns silently if it is not
 * running. Close and mode-change operations build a WindowContainerTransaction and pass it to the
 * nested TransitionHandler, which starts a shell transition and records the token. The handler
 * later animates only the transitions whose tokens it recorded. The animation zooms both the live
 * task surface and a screenshot of its old content with ZoomChangeAnimationSpec, then reports the
 * transition finished.
 */
package com.android.wm.shell.fullscreen;

import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.OplusStatusBarManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ClipRectAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.window.TransitionInfo;
import android.window.TransitionRequestInfo;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.ShellAnimThread;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.ScreenshotUtils;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.desktopmode.TransactionSupplier;
import com.android.wm.shell.splitscreen.animation.AnimationAdapter;
import com.android.wm.shell.splitscreen.animation.AnimationRunner;
import com.android.wm.shell.splitscreen.animation.AnimationSpec;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.Transitions;
import com.oplus.animation.COUISpringInterpolator;
import com.oplus.flexibletask.seekbar.FlexibleSeekBarManager;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.splitscreen.ReflectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class FullscreenTaskOperations {
    private final ShellTaskOrganizer mTaskOrganizer;
    private final OplusStatusBarManager mOplusStatusBarManager;
    /**
     * Registered with Transitions in the constructor, so it is offered the requests and animations
     * of every shell transition, not only the ones this class starts.
     */
    private final TransitionHandler mTransitionHandler;

    /**
     * Each instance adds its own handler, and each handler keeps its own token list, so two
     * instances would each see only the transitions they started or claimed.
     */
    public FullscreenTaskOperations(ShellTaskOrganizer taskOrganizer, Transitions transitions) {
        mTaskOrganizer = taskOrganizer;
        mTransitionHandler = new TransitionHandler(transitions);
        mOplusStatusBarManager = new OplusStatusBarManager();
        transitions.addHandler(mTransitionHandler);
    }

    /**
     * Starts a TRANSIT_CLOSE transition with no specific handler. The token is therefore never
     * recorded, and this class's own startAnimation declines it, leaving the animation to other
     * registered handlers.
     */
    public void closeTask(int taskId) {
        final ActivityManager.RunningTaskInfo rootTaskInfo = mTaskOrganizer.getRunningTaskInfo(taskId);
        if (rootTaskInfo == null) return;

        WindowContainerTransaction wct = new WindowContainerTransaction();
        // A reorder with false moves the task's container to the back of its parent. It does not
        // remove the task.
        wct.reorder(rootTaskInfo.token, false);
        mTransitionHandler.close(wct);
    }

    /**
     * Public route for callers that already hold a matching transition. It goes straight to the
     * animation, skipping the token check in startAnimation, and always reports the transition as
     * handled.
     */
    public boolean handleFullscreenToFreeformAnimation(IBinder transition,
                                                    TransitionInfo info, 
                                                    SurfaceControl.Transaction startTransaction,
                                                    SurfaceControl.Transaction finishTransaction,
                                                    Transitions.TransitionFinishCallback finishCallback) {
        return TransitionHandler.dispatchFullscreenToFreeformAnimation(mTransitionHandler, 
                transition, info, startTransaction, finishTransaction, finishCallback);
    }

    /**
     * Sends event 2015 before anything else, then restarts the task with windowing mode 100 and
     * moves it to the front. Both steps ride in one type-1106 transition that the handler records.
     */
    public void moveTaskToFreeform(int taskId) {
        final ActivityManager.RunningTaskInfo rootTaskInfo = mTaskOrganizer.getRunningTaskInfo(taskId);
        if (rootTaskInfo == null) return;

        FlexibleUtils.notifyFlexibleTaskEvent(taskId, 2015, null);
        WindowContainerTransaction wct = new WindowContainerTransaction();
        Bundle options = new Bundle();
        // handleRequest builds the same two options, so a change to one set of options should be
        // made in both places.
        options.putInt("android.activity.windowingMode", 100);
        options.putString("flexibleStartFrom", "fullScreenOperation");
        wct.startTask(taskId, options);
        wct.reorder(rootTaskInfo.token, true);
        mTransitionHandler.moveToFreeform(wct);
    }

    /**
     * After the running check, the task id is not used: the toggle is called with the fixed
     * argument 4. Any exception from it is swallowed, so this method never throws.
     */
    public void moveTaskToSplitScreen(int taskId) {
        final ActivityManager.RunningTaskInfo rootTaskInfo = mTaskOrganizer.getRunningTaskInfo(taskId);
        if (rootTaskInfo == null) return;

        try {
            mOplusStatusBarManager.toggleSplitScreen(4);
        } catch (Exception e) {}
    }

    /**
     * After confirming the task is running, passes the id on through ReflectionHelper. No
     * transaction or transition is built here.
     */
    public void requestToAppInnerSplit(int taskId) {
        final ActivityManager.RunningTaskInfo rootTaskInfo = mTaskOrganizer.getRunningTaskInfo(taskId);
        if (rootTaskInfo == null) return;

        ReflectionHelper.OplusSplitScreenManager_requestToAppInnerSplit(taskId);
    }

    /**
     * Keeps a list of transition tokens it has taken on. A token is added when this handler starts
     * a type-1106 transition or claims a type-1106 request, and it is removed after startAnimation
     * has run for it.
     */
    public static class TransitionHandler implements Transitions.TransitionHandler {
        private final List<IBinder> mPendingTransitionTokens = new ArrayList<>();
        private final Transitions mTransitions;
        private final Supplier<SurfaceControl.Transaction> mTransactionSupplier;

        public TransitionHandler(Transitions transitions) {
            this(transitions, new TransactionSupplier());
        }

        public TransitionHandler(Transitions transitions,
                                 Supplier<SurfaceControl.Transaction> transactionSupplier) {
            mTransitions = transitions;
            mTransactionSupplier = transactionSupplier;
        }

        /**
         * Static bridge that lets the outer class reach the private animation method. It only
         * forwards its arguments.
         */
        public static boolean dispatchFullscreenToFreeformAnimation(TransitionHandler transitionHandler,
                                                            IBinder transition, TransitionInfo info,
                                                            SurfaceControl.Transaction startTransaction,
                                                            SurfaceControl.Transaction finishTransaction,
                                                            Transitions.TransitionFinishCallback finishCallback) {
            return transitionHandler.handleFullscreenToFreeformAnimation(transition,
                    info, startTransaction, finishTransaction, finishCallback);
        }

        /**
         * Uses the snapshot carried by the change if there is one, reparenting it under toChange's
         * leash within startTransaction. Otherwise it captures the change's own leash into a new
         * layer under toChange's leash at layer Integer.MAX_VALUE, above its siblings. The caller
         * checks the result for null.
         */
        private SurfaceControl getOrCreateScreenshot(TransitionInfo.Change change,
                                             TransitionInfo.Change toChange,
                                             SurfaceControl.Transaction startTransaction) {
            SurfaceControl screenshot = change.getSnapshot();
            if (screenshot != null) {
                startTransaction.reparent(screenshot, toChange.getLeash());
                return screenshot;
            }
            Rect cropBounds = new Rect(change.getStartAbsBounds());
            // The crop is in the leash's own space, so only the size of the start bounds is kept.
            // For example, start bounds (100,200,1180,2600) become a crop of (0,0,1080,2400).
            cropBounds.offsetTo(0, 0);
            screenshot = ScreenshotUtils.takeScreenshot(startTransaction, change.getLeash(),
                    toChange.getLeash(), cropBounds, Integer.MAX_VALUE);
            return screenshot;
        }

        /**
         * Prepares every change in startTransaction, builds animations for at most one kind of
         * change, applies startTransaction, then starts the runner. The listener calls
         * finishCallback when the runner ends. It returns true even when no change matched and the
         * runner has nothing to animate.
         */
        private boolean handleFullscreenToFreeformAnimation(IBinder transition,
                                                    TransitionInfo info, 
                                                    SurfaceControl.Transaction startTransaction,
                                                    SurfaceControl.Transaction finishTransaction,
                                                    Transitions.TransitionFinishCallback finishCallback) {
            ShellExecutor mainExecutor = mTransitions.getMainExecutor();
            ShellExecutor animExecutor = ShellAnimThread.getExecutor();
            final AnimationRunner runner = new AnimationRunner(mainExecutor, animExecutor);
            SurfaceControl fullScreenToFlexibleLeash = null;
            // -1 means no matching task was found. If several changes match, the last one's id and
            // leash are the ones used by the listener.
            int toFlexibleTaskId = -1;
            for (TransitionInfo.Change change : info.getChanges()) {
                // Opening or front-moving containers are made visible at full alpha. Closing or
                // back-moving ones go to alpha 0 but are not hidden.
                if ((change.getMode() == TRANSIT_OPEN || change.getMode() == TRANSIT_TO_FRONT)) {
                    final SurfaceControl sc = change.getLeash();
                    startTransaction.setVisibility(sc, true);
                    startTransaction.setAlpha(sc, 1.f);
                }
                if ((change.getMode() == TRANSIT_CLOSE || change.getMode() == TRANSIT_TO_BACK)) {
                    final SurfaceControl sc = change.getLeash();
                    startTransaction.setAlpha(sc, 0.f);
                }
                if (change.getMode() == TRANSIT_CHANGE) {
                    final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                    // Changes without task info, such as non-task containers, or with a
                    // non-positive task id are skipped.
                    if (taskInfo == null || taskInfo.taskId <= 0) {
                        continue;
                    }
                    // Only changes whose configuration gives scenario 1 get the zoom animation.
                    // Other task changes are left as they are.
                    int mode = TransitionAnimationUtil.getScenario(taskInfo.configuration);
                    if (mode == 1) {
                        toFlexibleTaskId = taskInfo.taskId;
                        final SurfaceControl sc = change.getLeash();
                        // toChange is the same change, so the screenshot becomes a child of the
                        // very task leash it was taken from.
                        final TransitionInfo.Change toChange = change;
                        SurfaceControl screenshot = getOrCreateScreenshot(change, toChange, startTransaction);
                        final Rect startBounds = change.getStartAbsBounds();
                        final Rect endBounds = change.getEndAbsBounds();
                        // The union covers both frames. For example, start (0,0,1080,2400) and end
                        // (200,600,880,1600) give (0,0,1080,2400). Only the live-leash spec uses
                        // it, as the parent size when the animation is initialized.
                        final Rect unionBounds = new Rect();
                        unionBounds.union(startBounds);
                        unionBounds.union(endBounds);
                        float scale = FlexibleUtils.getFlexibleTaskScale(taskInfo);
                        float cornerRadius = FlexibleUtils.getFlexibleTaskCornerRadius(taskInfo);
                        float shadowRadius = FlexibleUtils.getFlexibleTaskShadowRadius(taskInfo);
                        float endAlpha = FlexibleSeekBarManager.getInstance().getAlpha(taskInfo);
                        // The screenshot spec passes end alpha 0 and the snapshot flag. The live
                        // leash instead ends at the alpha the seek bar manager reports for the
                        // task.
                        if (screenshot != null) {
                            ZoomChangeAnimationSpec spec = new ZoomChangeAnimationSpec(startBounds, endBounds, unionBounds,
                                    scale, cornerRadius, shadowRadius, true /* isSnapshot */, 0.0f);
                            AnimationAdapter adapter = new AnimationAdapter(screenshot, spec);
                            // Called before startTransaction is applied, so the first-frame state
                            // goes out in the same transaction as the visibility changes above.
                            adapter.prepareForFirstFrame(startTransaction);
                            runner.addAnimation(adapter);
                        }
                        if (sc != null) {
                            // The radius is set on the start transaction through reflection with
                            // an extra argument of 2.0, and the same radius is set again in
                            // finishTransaction.
                            ReflectionHelper.setCornerRadiusExt(startTransaction, sc, cornerRadius, 2.0f);
                            finishTransaction.setCornerRadius(sc, cornerRadius);
                            ZoomChangeAnimationSpec spec = new ZoomChangeAnimationSpec(startBounds, endBounds, unionBounds,
                                    scale, cornerRadius, shadowRadius, false /* isSnapshot */, endAlpha);
                            AnimationAdapter adapter = new AnimationAdapter(sc, spec);
                            adapter.prepareForFirstFrame(startTransaction);
                            runner.addAnimation(adapter);
                            fullScreenToFlexibleLeash = sc;
                        }
                    }
                }
            }
            // Applied here, before runner.start(), so the prepared first frames are on screen
            // before any animated frame is written.
            startTransaction.apply();
            // Effectively-final copies so the anonymous listener can capture the values found in
            // the loop.
            SurfaceControl finalFullScreenToFlexibleLeash = fullScreenToFlexibleLeash;
            int finalToFlexibleTaskId = toFlexibleTaskId;
            // Raises the frame-rate setting on the task leash when the animation starts and lowers
            // it when it ends. The leash is checked with isValid before each call, since it may
            // already be released.
            runner.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (finalFullScreenToFlexibleLeash != null && finalFullScreenToFlexibleLeash.isValid()) {
                        FlexibleUtils.setFrameRateIfNeed(finalFullScreenToFlexibleLeash, false, 20106);
                    }
                    // The finish callback gets no extra transaction. Event 2016 is sent after it,
                    // and only if a matching task was found.
                    finishCallback.onTransitionFinished(null /* wct */);
                    if (finalToFlexibleTaskId != -1) {
                        FlexibleUtils.notifyFlexibleTaskEvent(finalToFlexibleTaskId, 2016, null);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (finalFullScreenToFlexibleLeash != null && finalFullScreenToFlexibleLeash.isValid()) {
                        FlexibleUtils.setFrameRateIfNeed(finalFullScreenToFlexibleLeash, true, 20106);
                    }
                }
            });
            runner.start();
            return true;
        }

        public IBinder close(WindowContainerTransaction wct) {
            return mTransitions.startTransition(TRANSIT_CLOSE, wct, null);
        }

        /**
         * Claims requests of type 1106 that arrive from outside this class, records their token,
         * and returns a transaction that restarts and raises the trigger task with the same
         * options as moveTaskToFreeform. Without a trigger task, the returned transaction is empty
         * but the request is still claimed. Any other type returns null, which declines it.
         */
        @Override
        public WindowContainerTransaction handleRequest(IBinder transition, TransitionRequestInfo request) {
            if (request.getType() == 1106) {
                mPendingTransitionTokens.add(transition);
                final WindowContainerTransaction wct = new WindowContainerTransaction();
                Bundle options = new Bundle();
                options.putInt("android.activity.windowingMode", 100);
                options.putString("flexibleStartFrom", "fullScreenOperation");
                if (request.getTriggerTask() != null) {
                    wct.startTask(request.getTriggerTask().taskId, options);
                    wct.reorder(request.getTriggerTask().token, true);
                }
                return wct;
            }
            return null;
        }

        /**
         * Passing this as the handler and recording the token lets startAnimation accept the
         * transition when it plays.
         */
        public IBinder moveToFreeform(WindowContainerTransaction wct) {
            IBinder transition = mTransitions.startTransition(1106, wct, this);
            mPendingTransitionTokens.add(transition);
            return transition;
        }

        public IBinder moveToSplitscreen(WindowContainerTransaction wct) {
            return null;
        }

        /**
         * Declines any token not in the list. For a recorded token, it animates only when the info
         * type is 1106. The token is removed either way, so each recorded transition is checked
         * once, and a false result leaves it to other handlers.
         */
        @Override
        public boolean startAnimation(IBinder transition, TransitionInfo info, 
                                    SurfaceControl.Transaction startTransaction, 
                                    SurfaceControl.Transaction finishTransaction, 
                                    Transitions.TransitionFinishCallback finishCallback) {
            if (!mPendingTransitionTokens.contains(transition)) {
                return false;
            }
            boolean handled = false;
            if (info.getType() == 1106) {
                handled = handleFullscreenToFreeformAnimation(transition, 
                        info, startTransaction, finishTransaction, finishCallback);
            }
            mPendingTransitionTokens.remove(transition);
            return handled;
        }
    }

    /**
     * Builds one view AnimationSet in the constructor and samples it per frame in apply, writing a
     * matrix and alpha into the transaction. For the live leash it also writes a window crop. The
     * screenshot gets a fade plus a fixed scale. The live leash gets scale, translation, clip and
     * alpha.
     */
    public static class ZoomChangeAnimationSpec implements AnimationSpec {
        private static final int ANIMATION_DURATION = 1000;
        /**
         * Scratch objects reused on every frame. mFloats is the 9-value buffer that setMatrix
         * needs, and mVecs holds two 2D vectors for reading back the scale.
         */
        private final Transformation mTransformation = new Transformation();
        private final float[] mFloats = new float[9];
        private final float[] mVecs = new float[4];
        private final Rect mTmpRect = new Rect();
        private final Rect mStartBounds, mEndBounds;
        private final float mEndScale, mEndCornerRadius, mEndShadowRadius, mEndAlpha;
        private final boolean mIsSnapshot;
        private Animation mAnimation;
        private final COUISpringInterpolator mCOUIMoveEaseInterpolator;

        public ZoomChangeAnimationSpec(Rect startBounds,
                Rect endBounds, Rect unionBounds, float endScale, float endCornerRadius,
                float endShadowRadius, boolean isSnapshot, float endAlpha) {
            // Copies of the bounds, so later changes to the caller's Rects do not affect the
            // animation.
            mStartBounds = new Rect(startBounds);
            mEndBounds = new Rect(endBounds);
            mEndScale = endScale;
            mEndCornerRadius = endCornerRadius;
            mEndShadowRadius = endShadowRadius;
            mEndAlpha = endAlpha;
            mIsSnapshot = isSnapshot;
            mCOUIMoveEaseInterpolator = new COUISpringInterpolator(Math.pow(10.471975095847073, 2.0),
                    0.8, 0.0, 1.0f, 15000.0f);
            loadAnimation(ANIMATION_DURATION, unionBounds);
        }

        /**
         * isGrow compares the summed width and height change. From 1080x2400 to 680x1000, the sum
         * is -400 + -1400 < 0, so isGrow is false. alphaDuration equals duration, so any start
         * offset it sets is duration - alphaDuration = 0. scaleX is start width over end width,
         * here 1080/680 ≈ 1.588.
         */
        private void loadAnimation(long duration, Rect unionBounds) {
            final boolean isGrow = (mEndBounds.width() - mStartBounds.width())
                    + (mEndBounds.height() - mStartBounds.height()) >= 0;
            final long alphaDuration = (long) (duration * 1.0f);
            float scaleX = (float) mStartBounds.width() / mEndBounds.width() * 1.0f;
            float scaleY = (float) mStartBounds.height() / mEndBounds.height() * 1.0f;
            // With a shared interpolator, the set's spring interpolator drives every child
            // animation it holds.
            final AnimationSet animSet = new AnimationSet(true);
            animSet.setInterpolator(mCOUIMoveEaseInterpolator);
            final Animation alphaAnim;
            if (mIsSnapshot) {
                alphaAnim = new AlphaAnimation(1.0f, 0.f);
                alphaAnim.setDuration(alphaDuration);
                if (!isGrow) {
                    alphaAnim.setStartOffset(duration - alphaDuration);
                }
                // The values set last take effect: 1000 × 0.35 = 350 ms long, starting at 1000 ×
                // 0.1 = 100 ms. The screenshot is therefore fully transparent by 450 ms.
                alphaAnim.setDuration((long) (duration * 0.35f));
                long alphaStartOffset = (long) (duration * 0.1f);
                alphaAnim.setStartOffset(alphaStartOffset);
                animSet.addAnimation(alphaAnim);
                // Inverted to end size over start size, and used as both the from and to scale.
                // The screenshot is held at a fixed scale, for example 680/1080 ≈ 0.63
                // horizontally, while it fades.
                scaleX = 1.0f / scaleX;
                scaleY = 1.0f / scaleY;
                final Animation scaleAnimation = new ScaleAnimation(scaleX, scaleX,
                        scaleY, scaleY);
                scaleAnimation.setDuration(duration);
                animSet.addAnimation(scaleAnimation);
                animSet.initialize(mStartBounds.width(), mStartBounds.height(),
                        mEndBounds.width(), mEndBounds.height());
            } else {
                // The live leash scales from start over end size to mEndScale. For example, 1.588
                // falls to 0.9 when the end scale is 0.9.
                final Animation scaleAnimation = new ScaleAnimation(scaleX, mEndScale,
                        scaleY, mEndScale);
                scaleAnimation.setDuration(alphaDuration);
                if (!isGrow) {
                    scaleAnimation.setStartOffset(duration - alphaDuration);
                }
                animSet.addAnimation(scaleAnimation);
                // The float constructor takes absolute pixel offsets, so the leash moves from the
                // start bounds' left and top to the end bounds' left and top.
                final Animation moveAnim = new TranslateAnimation(mStartBounds.left,
                        mEndBounds.left, mStartBounds.top, mEndBounds.top);
                moveAnim.setDuration(duration);
                animSet.addAnimation(moveAnim);

                // Both clips are moved to the origin. The end clip is the end bounds scaled by
                // mEndScale: (200,600,880,1600) at 0.9 becomes (180,540,792,1440), then
                // (0,0,612,900).
                final Rect startClip = new Rect(mStartBounds);
                final Rect endClip = new Rect(mEndBounds);
                endClip.scale(mEndScale);
                startClip.offsetTo(0, 0);
                endClip.offsetTo(0, 0);
                final Animation clipAnim = new ClipRectAnimation(startClip, endClip);
                clipAnim.setDuration(duration);
                animSet.addAnimation(clipAnim);
                // Unlike the snapshot branch, the parent size here is the union bounds.
                animSet.initialize(mStartBounds.width(), mStartBounds.height(),
                        unionBounds.width(), unionBounds.height());

                // The live leash fades from 1 to the end alpha over the full duration.
                alphaAnim = new AlphaAnimation(1.0f, mEndAlpha);
                alphaAnim.setDuration(duration);
                alphaAnim.setInterpolator(mCOUIMoveEaseInterpolator);
                animSet.addAnimation(alphaAnim);
            }
            mAnimation = animSet;
        }

        @Override
        public void apply(SurfaceControl.Transaction t, SurfaceControl leash, long currentPlayTime) {
            // Play time is clamped to the set's own duration, so frames after the end keep the
            // last state.
            mAnimation.getTransformation(Math.min(currentPlayTime, mAnimation.getDuration()),
                    mTransformation);
            if (mIsSnapshot) {
                t.setMatrix(leash, mTransformation.getMatrix(), mFloats);
                t.setAlpha(leash, mTransformation.getAlpha());
            } else {
                final Matrix matrix = mTransformation.getMatrix();
                t.setMatrix(leash, matrix, mFloats);
                t.setAlpha(leash, mTransformation.getAlpha());
                // Undo the scale of the matrix on the clip rect so the crop is in surface space.
                mVecs[1] = mVecs[2] = 0;
                mVecs[0] = mVecs[3] = 1;
                // mapVectors ignores translation, so mapping the unit vectors (1,0) and (0,1)
                // leaves the x scale in mVecs[0] and the y scale in mVecs[3].
                matrix.mapVectors(mVecs);
                mVecs[0] = 1.f / mVecs[0];
                mVecs[3] = 1.f / mVecs[3];
                final Rect clipRect = mTransformation.getClipRect();
                // Each edge is rounded by adding 0.5 and truncating. With scale 0.8, the inverse
                // is 1.25, so a clip right of 612 becomes 765.5 and then 765.
                mTmpRect.left = (int) (clipRect.left * mVecs[0] + 0.5f);
                mTmpRect.right = (int) (clipRect.right * mVecs[0] + 0.5f);
                mTmpRect.top = (int) (clipRect.top * mVecs[3] + 0.5f);
                mTmpRect.bottom = (int) (clipRect.bottom * mVecs[3] + 0.5f);
                t.setWindowCrop(leash, mTmpRect);
            }
        }

        /**
         * The runner reads this fixed 1000 ms. apply, however, clamps to the AnimationSet's own
         * computed duration.
         */
        @Override
        public long getDuration() {
            return ANIMATION_DURATION;
        }
    }
}
