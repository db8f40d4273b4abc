/*
 * Keeps one split stage "minimized": its surface is slid mostly off screen so that only a
 * MINIMIZED_VISIBLE_SIZE strip stays visible, while the other stage takes new launches and focus.
 * enterMinimizedSplit picks the stash stage and hides the divider in a sync transaction.
 * enterMinimizedUncheck then moves that stage's root leash under a dedicated stash container
 * leash, lays a windowless touch interceptor over it, and animates the container's position. Taps
 * on the strip, package launches, the home and back keys and system broadcasts lead back through
 * exitMinimizedSplit, enterNormalSplit or exitMinimizedToFullscreen, which animate the leash back
 * and finish in clearStashState. A non-null mStashStage marks the stashed state for every one of
 * these paths, and mStashBounds holds the container's current offset.
 */
package com.android.wm.shell.splitscreen;

import static android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
import static android.app.WindowConfiguration.WINDOWING_MODE_UNDEFINED;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceSession;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowlessWindowManager;
import android.view.animation.Animation;
import android.view.animation.ClipRectAnimation;
import android.view.animation.Transformation;
import android.window.WindowContainerTransaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.animation.Interpolators;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.common.TransactionPool;
import com.android.wm.shell.common.split.SplitLayout;
import com.oplus.splitscreen.DividerUtils;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitScreenStateChangedDispatcher;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.util.LogUtil;

import java.util.function.Supplier;

class MinimizedSplitManager {
    private static final String TAG = MinimizedSplitManager.class.getSimpleName();
    /**
     * Static and mutable, so it is shared by every instance. The constructor overwrites the
     * initial value, and with the large-screen feature the enter, exit and rotation paths reselect
     * it for the current orientation before computing offsets.
     */
    public static int MINIMIZED_VISIBLE_SIZE = 180;

    private static final int MSG_ENTER_MINIMIED_TOAST = 1;
    /**
     * The toast is delayed by this unscaled value, while the minimize animation uses the same base
     * scaled by getAnimDuration, so the two line up only at the default animation scale.
     */
    private static final int DEFAULT_SPLIT_MINI_DURATION = 417;
    private static final int DEFAULT_SPLIT_NORMAL_DURATION = 383;
    private final ShellTaskOrganizer mTaskOrganizer;
    private final StageTaskListener mMainStage;
    private final StageTaskListener mSideStage;
    private final ShellExecutor mMainExecutor;
    private final Context mContext;
    private final StageCoordinator mStageCoordinator;

    private final SyncTransactionQueue mSyncQueue;
    private final TransactionPool mTransactionPool;
    /**
     * Reused by every frame of updateStashStageAnimation instead of allocating a Transformation
     * per frame.
     */
    private final Transformation mTmpTransformation = new Transformation();
    private final Supplier<SplitLayout> mSplitLayoutSupplier;
    private final SurfaceSession mSurfaceSession;

    /**
     * Top-left offset of the stash container leash, measured with the stage bounds moved to the
     * origin. It is empty while not stashed, and a negative left or top means the stage was pushed
     * toward the top or left. onRootTaskInfoChanged and exitMinimizedToFullscreen derive the stash
     * side from it.
     */
    private final Rect mStashBounds = new Rect();
    private final int mCornerRadius;
    /**
     * Starts at -1 so that the first rotation report always counts as a change, but nothing is
     * repositioned until mStashBounds is non-empty.
     */
    private int mCurrentRotation = -1;
    private boolean mHasLargeScreenFeature;
    @Nullable
    private StageTaskListener mStashStage;
    @Nullable
    private SurfaceControl mStashRootLeash;
    @Nullable
    private StageTaskListener mSecondStageHidden;
    /**
     * Becomes true only when the enter animation ends, and gates both the home-key broadcast
     * handling and needInterceptInMinimized.
     */
    private boolean isInMinimizedSplit = false;
    @Nullable
    private String mPkgInMinimized = null;

    /**
     * Set on ACTION_DOWN so that an UP or CANCEL without a matching DOWN is ignored.
     */
    private boolean mHasTouchActionDown = false;
    private float mTouchDownX = 0f;
    private float mTouchDownY = 0f;
    @Nullable
    private InputInterceptor mInputInterceptor;
    /**
     * bounds1 as seen at the previous onRootTaskInfoChanged call, used to detect a layout change
     * without a rotation.
     */
    private Rect mTmpPrimaryBounds = null;
    private int portraitMiniVisiableSize;
    private int landscapeMiniVisiableSize;
    private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Set when a back-key exit is queued and cleared when that exit animation ends, so repeated
     * back presses queue only one exit.
     */
    public boolean isInBackKeyExitAnim = false;

    /**
     * While true, the stash container leash is kept hidden, including right after it is created in
     * enterMinimizedUncheck.
     */
    private boolean mIsDropAnimalRun = false;
    /**
     * Holds the return-to-normal animator when it was built while the split was not visible.
     * startNormalAnimator starts it later, and its end listener clears this field.
     */
    private ValueAnimator mNormalAnimator = null;

    /**
     * True between onStartTaskToSideStage hiding the side stage and restoreSideStageAlphaIfNeed
     * bringing its alpha back to 1.
     */
    private boolean mSideStageIsHiddenTemporary = false;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructed this manager. Its only message shows the enter-minimized toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENTER_MINIMIED_TOAST:
                    SplitToggleHelper.getInstance().showEnterMinimizedToast();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Caches the corner radius and the per-orientation visible sizes, sets the static visible
     * size, and registers one receiver for user switches and for close-system-dialog broadcasts.
     */
    public MinimizedSplitManager(Context context, ShellTaskOrganizer taskOrganizer,
                                 StageCoordinator stageCoordinator,
                                 StageTaskListener mainStage, StageTaskListener sideStage,
                                 SyncTransactionQueue syncQueue,
                                 TransactionPool transactionPool,
                                 Supplier<SplitLayout> splitLayoutSupplier,
                                 SurfaceSession surfaceSession, ShellExecutor mainExecutor) {
        mContext = context;
        mTaskOrganizer = taskOrganizer;
        mMainStage = mainStage;
        mSideStage = sideStage;
        mSyncQueue = syncQueue;
        mTransactionPool = transactionPool;
        mStageCoordinator = stageCoordinator;
        mSplitLayoutSupplier = splitLayoutSupplier;
        mSurfaceSession = surfaceSession;
        mMainExecutor = mainExecutor;
        mCornerRadius = context.getResources()
                .getDimensionPixelSize(R.dimen.split_rounded_corner_size);
        mHasLargeScreenFeature = SplitToggleHelper.getInstance().hasLargeScreenFeature();
        final Resources resources = context.getResources();
        portraitMiniVisiableSize =
                resources.getDimensionPixelSize(R.dimen.oplus_split_minimized_portrait_visible_size);
        landscapeMiniVisiableSize =
                resources.getDimensionPixelSize(R.dimen.oplus_split_minimized_landscape_visible_size);
        // Large-screen devices start with the landscape size. The enter, exit and rotation paths
        // then reselect the size per orientation, whereas other devices keep the portrait size
        // everywhere.
        if (mHasLargeScreenFeature) {
            MINIMIZED_VISIBLE_SIZE = landscapeMiniVisiableSize;
        } else {
            MINIMIZED_VISIBLE_SIZE = portraitMiniVisiableSize;
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
                    Log.d(TAG, "onReceive, intent = " + intent.getAction());
                    exitAndGoHome();
                }
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    if (mStageCoordinator.isSplitScreenVisible()) {
                        mStageCoordinator.hideTips();
                    }
                    if (!isInMinimizedSplit) {
                        return;
                    }
                    final String reason = intent.getStringExtra("reason");
                    Log.d(TAG, "onReceive, intent = " + intent.getAction() + " reason:" + reason);
                    if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                        exitAndGoHome();
                    }
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_SWITCHED));
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Moves the stash container leash from start to end over the given duration. The
     * ClipRectAnimation serves only to interpolate the rectangle, and each frame the rectangle's
     * left and top become the leash position. initialize must run before getTransformation is
     * queried. A duration of 0 still fires the listener's start and end callbacks, which the
     * no-animation enter path relies on. The transaction is private to this animator and is
     * applied on every frame.
     */
    private void animateStashStage(final Rect start, final Rect end,
                                   final long duration,
                                   final AnimatorListenerAdapter listener) {
        final Animation clipRectAnimation = new ClipRectAnimation(start, end);
        clipRectAnimation.setDuration(duration);
        clipRectAnimation.initialize(0, 0, 0, 0);
        final SurfaceControl.Transaction tx = new SurfaceControl.Transaction();
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(clipRectAnimation.computeDurationHint());
        animator.setInterpolator(Interpolators.TOUCH_RESPONSE);
        // Frames read the animator's play time rather than its animated value, so the leash
        // follows the ClipRectAnimation's own timing.
        animator.addUpdateListener(animation -> updateStashStageAnimation(clipRectAnimation,
                animator, tx, animation));
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Moves two leashes together by interpolating their top-left corners linearly with the
     * animator's fraction. For example, a split start left of -900 and an end left of 0 give -450
     * at fraction 0.5. A frame is skipped whenever either leash is null or invalid.
     */
    private void animateStashStageForNormal(final Rect splitStartBounds,
                                            final Rect splitEndBounds,
                                            final SurfaceControl splitLeash,
                                            final Rect fullscreenStartBounds,
                                            final Rect fullscreenEndBounds,
                                            final SurfaceControl fullscreenLeash,
                                            final long duration,
                                            final AnimatorListenerAdapter listener) {
        final SurfaceControl.Transaction tx = new SurfaceControl.Transaction();
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(Interpolators.TOUCH_RESPONSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                LogUtil.debugD(TAG, "animateStashStageForNormal::onAnimationUpdate " + scale);
                if (splitLeash == null || !splitLeash.isValid() ||
                        fullscreenLeash == null || !fullscreenLeash.isValid()) {
                    return;
                }
                float splitStartX = splitStartBounds.left +
                        (splitEndBounds.left - splitStartBounds.left) * scale;
                float splitStartY = splitStartBounds.top +
                        (splitEndBounds.top - splitStartBounds.top) * scale;
                tx.setPosition(splitLeash, splitStartX, splitStartY);

                float fullscreenStartX = fullscreenStartBounds.left +
                        (fullscreenEndBounds.left - fullscreenStartBounds.left) * scale;
                float fullscreenStartY = fullscreenStartBounds.top +
                        (fullscreenEndBounds.top - fullscreenStartBounds.top) * scale;
                tx.setPosition(fullscreenLeash, fullscreenStartX, fullscreenStartY);
                tx.apply();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        // When the split is not visible, the animator is parked in mNormalAnimator and the status
        // flag is set instead of starting. startNormalAnimator must then be called, or the end
        // listener and clearStashState never run.
        if (!mStageCoordinator.isSplitScreenVisible()) {
            mNormalAnimator = animator;
            ReflectionHelper.OplusSplitScreenManager_setSplitAnimatorStatus(1, 1);
            return;
        }
        animator.start();
    }

    /**
     * Reverses what enterMinimizedUncheck sent to the window manager. It drops always-on-top,
     * clears the other stage's launch root and makes the stash stage focusable again. When both
     * stages have no children, the split root task is also moved to the bottom.
     */
    private void clearLaunchRootAndFocus() {
        if (mStashStage == null) {
            return;
        }
        ReflectionHelper.OplusSplitScreenManager_setSplitRootTaskAlwaysOnTop(false);
        final StageTaskListener otherStage = mStashStage == mMainStage
                ? mSideStage : mMainStage;
        final WindowContainerTransaction wct = new WindowContainerTransaction();
        wct.setLaunchRoot(otherStage.mRootTaskInfo.token,
                null, null);
        wct.setFocusable(mStashStage.mRootTaskInfo.token, true);
        if (mMainStage != null && mMainStage.getChildCount() == 0
                && mSideStage != null && mSideStage.getChildCount() == 0) {
            Log.d(TAG, "clearLaunchRootAndFocus set rootTask to boottom");
            wct.reorder(mStageCoordinator.mRootTaskInfo.token, false);
        }
        mTaskOrganizer.applyTransaction(wct);
    }

    /**
     * Queued through the sync queue so that the radius reset is applied together with the pending
     * sync transaction rather than ahead of it.
     */
    private void clearStageCornerRadius() {
        mSyncQueue.runInSync(this::resetStageCornerRadius);
    }

    /**
     * Tears down the stashed state. The stage leash is reparented back to the split container in
     * the same transaction that removes the stash leash, so the stage surface is not removed with
     * its parent. clearLaunchRootAndFocus and continueApplyDividerVisibility both read
     * mStashStage, so they must run before the fields are cleared at the end.
     */
    private void clearStashState() {
        if (mStashStage == null) {
            return;
        }
        // reparent stash stage root leash
        final SurfaceControl.Transaction tx = mTransactionPool.acquire();
        mStageCoordinator.attachToSplitContainerLayer(mStashStage.mRootLeash, tx);
        tx.remove(mStashRootLeash);
        tx.apply();
        mTransactionPool.release(tx);

        // apply changes to WMS
        clearLaunchRootAndFocus();

        // continue apply divider visibility
        continueApplyDividerVisibility();

        // release touch interceptor leash
        if (mInputInterceptor != null) {
            mInputInterceptor.release();
            mInputInterceptor = null;
        }

        // clear internal states
        mStashRootLeash = null;
        mStashStage = null;
        mStashBounds.setEmpty();
        isInMinimizedSplit = false;
        mPkgInMinimized = null;
        SplitToggleHelper.getInstance().setStashPositionInMinimized(-1);
        SplitToggleHelper.getInstance().resetStartType();
        SplitToggleHelper.getInstance().setPendingEnterSplitTaskId(0);
        SplitScreenStateChangedDispatcher.getInstance().notifySplitScreenModeMinimizedChanged(false);
    }

    /**
     * Resumes the divider updates deferred by applyEnterMinimizedSplit. The completion callback
     * waits for any divider fade and then resets the stage corner radii.
     */
    private void continueApplyDividerVisibility() {
        if (mStashStage == null) {
            return;
        }
        mStageCoordinator.getExtImpl().continueApplyDividerVisibility(
                this::applyDividerFadeCompletion);
    }

    /**
     * Does the work of entering minimized mode without the re-entry checks. In one window
     * transaction it makes the other stage the launch root for the controlled windowing modes and
     * activity types, makes the stash stage unfocusable, and reorders each home and recents task
     * to the top. It then builds the stash leash and the touch interceptor, computes the slide
     * target, and starts the animation either at once or after the sync queue.
     */
    private void enterMinimizedUncheck(@NonNull StageTaskListener stageToStash,
                                       int stashPosition, boolean withAnimation, int startType) {
        ReflectionHelper.OplusSplitScreenManager_setSplitRootTaskAlwaysOnTop(true);
        final WindowContainerTransaction wct = new WindowContainerTransaction();
        final StageTaskListener launchStage = stageToStash == mMainStage
                ? mSideStage : mMainStage;
        wct.setLaunchRoot(launchStage.mRootTaskInfo.token,
                StageTaskListener.CONTROLLED_WINDOWING_MODES,
                StageTaskListener.CONTROLLED_ACTIVITY_TYPES);
        wct.setFocusable(stageToStash.mRootTaskInfo.token, false);
        for (ActivityManager.RunningTaskInfo task
                : DividerUtils.getHomeAndRecentsTasks(mTaskOrganizer)) {
            wct.reorder(task.token, true);
        }
        mTaskOrganizer.applyTransaction(wct);

        prepareStashLeash(stageToStash, launchStage);

        // Start type 5 additionally asks the coordinator to drop a pair for this stash position.
        if (startType == 5) {
            mStageCoordinator.getExtImpl().removePairIfNeeded(stashPosition);
        }

        if (mIsDropAnimalRun) {
            setMiniStashLeashVisible(false);
        }

        final SplitLayout splitLayout = mSplitLayoutSupplier.get();
        final boolean isLandscape = splitLayout.isLandscape();
        // Position 0 selects bounds1, the top or left stage; any other value selects bounds2.
        boolean topOrLeft = stashPosition == 0;
        final Rect startBounds = topOrLeft
                ? splitLayout.getBounds1() : splitLayout.getBounds2();
        startBounds.offsetTo(0, 0);
        mInputInterceptor = new InputInterceptor(mContext,
                stageToStash.mRootTaskInfo.configuration,
                stageToStash.mRootLeash,
                startBounds, this::onTouchIntercept);
        final SurfaceControl.Transaction tx = mTransactionPool.acquire();
        // The maximum layer keeps the interceptor above the stage's task surfaces, so it receives
        // the touches on the visible strip.
        tx.setLayer(mInputInterceptor.getLeash(), Integer.MAX_VALUE);
        tx.apply();
        mTransactionPool.release(tx);

        if (mHasLargeScreenFeature) {
            MINIMIZED_VISIBLE_SIZE = isLandscape ? landscapeMiniVisiableSize : portraitMiniVisiableSize;
        }
        // The slide distance is the stage length minus the visible strip. For example, a portrait
        // stage 1200 px tall with a 180 px strip gives 1020. A top stage then moves to top -1020
        // and bottom 180, leaving 180 px on screen, while a bottom stage moves down by 1020.
        final int offsetSize = isLandscape ? startBounds.width() - MINIMIZED_VISIBLE_SIZE :
                startBounds.height() - MINIMIZED_VISIBLE_SIZE;
        final int dx = isLandscape ? offsetSize : 0;
        final int dy = isLandscape ? 0 : offsetSize;
        final Rect endBounds = new Rect(startBounds);
        if (topOrLeft) {
            endBounds.offset(-dx, -dy);
        } else {
            endBounds.offset(dx, dy);
        }

        final String msgStart = "enterMinimizedUncheck() topOrLeft=" + topOrLeft
                + ",withAnim=" + withAnimation + " startBounds=" + startBounds
                + ",endBounds=" + endBounds + ",getBounds1=" + splitLayout.getBounds1()
                + ",getBounds2=" + splitLayout.getBounds2()
                + ",startType=" + startType;
        LogUtil.debugD(TAG, msgStart);
        mStashBounds.set(endBounds);
        // Identical bounds mean there is nothing to slide, so the method returns before notifying
        // listeners, scheduling the toast or starting an animation. mStashStage, the stash leash
        // and the interceptor stay in place, and isInMinimizedSplit stays false.
        if (startBounds.equals(endBounds)) {
            return;
        }

        SplitScreenStateChangedDispatcher.getInstance().notifySplitScreenModeChanged(true);
        SplitScreenStateChangedDispatcher.getInstance().notifySplitScreenModeMinimizedChanged(true);
        SplitToggleHelper.getInstance().setStashPositionInMinimized(stashPosition);
        // The toast is scheduled only when none is pending, so repeated entries do not stack
        // toasts.
        if (mHandler != null && !mHandler.hasMessages(MSG_ENTER_MINIMIED_TOAST)) {
            Message msg = mHandler.obtainMessage(MSG_ENTER_MINIMIED_TOAST);
            mHandler.sendMessageDelayed(msg, DEFAULT_SPLIT_MINI_DURATION);
        }

        final AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // For start types 1 and 6 in landscape without the large-screen feature, the
                // temporarily hidden side stage keeps alpha 0 when the slide starts.
                if ((startType == 1 || startType == 6) &&
                        isLandscape && !SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
                    return;
                }
                if (mStashStage != null && mStashStage == mSideStage) {
                    restoreSideStageAlphaIfNeed();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the state as minimized only when the slide ends, then records the package
                // of the stash stage's last child. This lookup expects the stash stage to hold at
                // least one child task.
                SplitScreenStateChangedDispatcher.getInstance().notifyEnterMinimizedFinish(startType);
                isInMinimizedSplit = true;
                if (mStashStage != null) {
                    final ActivityManager.RunningTaskInfo task =
                            mStashStage.mChildrenTaskInfo
                                    .valueAt(mStashStage.getChildCount() - 1);
                    mPkgInMinimized = task.realActivity.getPackageName();
                    if (task.userId == 999) {
                        mPkgInMinimized = mPkgInMinimized + ":999";
                    }
                }
                // On fold devices other than those matching isDragonflyDevice, rounded corners are
                // re-applied to both stages after the slide.
                if (SplitToggleHelper.getInstance().isFoldDevice() && !SplitToggleHelper.getInstance().isDragonflyDevice()) {
                    final SurfaceControl.Transaction tx = mTransactionPool.acquire();
                    tx.setCornerRadius(stageToStash.mRootLeash, mCornerRadius);
                    tx.setCornerRadius(launchStage.mRootLeash, mCornerRadius);
                    tx.apply();
                    mTransactionPool.release(tx);
                }
            }
        };
        // Start types 1 and 6 animate at once. Every other type waits for the sync queue, so the
        // slide starts only after the pending sync transaction, which includes the divider hide,
        // has been applied.
        if (startType == 1 || startType == 6) {
            animateStashStage(startBounds, endBounds,
                    withAnimation ? getAnimDuration(DEFAULT_SPLIT_MINI_DURATION) : 0, listener);
        } else {
            mSyncQueue.runInSync(syncTx -> runEnterMinimizedAnimation(startBounds, endBounds,
                    withAnimation, listener, syncTx));
        }
    }

    /**
     * Slides the stash container back to the origin while the other stage's leash moves from a
     * displaced start into its split bounds. The displacement uses the same length-minus-strip
     * offset as the enter path, but MINIMIZED_VISIBLE_SIZE is not reselected here, so the last
     * value set is used.
     */
    private void enterNormalSplitUncheck(boolean withAnimation) {
        final StageTaskListener otherStage =
                mStashStage == mSideStage ? mMainStage : mSideStage;
        final int stashStagePosition = mStashStage == mSideStage
                ? mStageCoordinator.getSideStagePosition()
                : mStageCoordinator.getMainStagePosition();
        // the other stage sits on the top or left when the stash stage does not
        final boolean otherOnTopLeft = stashStagePosition != 0;
        final SplitLayout splitLayout = mSplitLayoutSupplier.get();
        final boolean isLandscape = splitLayout.isLandscape();
        final Rect dimBounds = otherOnTopLeft
                ? splitLayout.getBounds1() : splitLayout.getBounds2();
        final int offsetSize = isLandscape ? dimBounds.width() - MINIMIZED_VISIBLE_SIZE :
                dimBounds.height() - MINIMIZED_VISIBLE_SIZE;
        final int dx = isLandscape ? offsetSize : 0;
        final int dy = isLandscape ? 0 : offsetSize;
        final Rect secondStart = new Rect(dimBounds);
        if (otherOnTopLeft) {
            secondStart.offset(-dx, -dy);
        } else {
            secondStart.offset(dx, dy);
        }

        isInMinimizedSplit = false;
        // startBounds is mStashBounds itself, not a copy. The frames read it live, and it keeps
        // its value until clearStashState empties it at the end.
        final Rect startBounds = mStashBounds;
        final Rect endBounds = new Rect(mStashBounds);
        endBounds.offsetTo(0, 0);

        LogUtil.debugD(TAG, "enterNormalSplitUncheck() startBounds=" +
                startBounds + ",endBounds=" + endBounds + ",secondStart=" +
                secondStart + ",secondEnd=" + dimBounds + " withAnim=" + withAnimation);

        // A container already at the origin needs no slide, so the no-animation path is taken.
        if (withAnimation && startBounds.equals(endBounds)) {
            withAnimation = false;
        }

        // Cancels a pending enter toast so that it does not appear after leaving minimized mode.
        if (mHandler != null && mHandler.hasMessages(MSG_ENTER_MINIMIED_TOAST)) {
            mHandler.removeMessages(MSG_ENTER_MINIMIED_TOAST);
        }
        // Without animation, the hidden second stage is restored and all state is cleared right
        // away. With animation, the same two steps move to the animator's start and end callbacks.
        if (!withAnimation) {
            restoreSecondStageAlphaIfNeed("enterNormal");
            clearStashState();
            return;
        }

        animateStashStageForNormal(startBounds, endBounds, mStashRootLeash, secondStart,
                dimBounds, otherStage.mRootLeash,
                getAnimDuration(DEFAULT_SPLIT_NORMAL_DURATION), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogUtil.debugD(TAG, "animateStashStageForNormal::onAnimationEnd");
                        mNormalAnimator = null;
                        ReflectionHelper.OplusSplitScreenManager_setSplitAnimatorStatus
                                (1, 0);
                        clearStashState();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        restoreSecondStageAlphaIfNeed("enterNormal_AnimalStart");
                    }
                });
    }

    /**
     * Posts the exit to the main executor instead of exiting on the caller's thread.
     */
    private void exitAndGoHome() {
        mMainExecutor.execute(this::exitSplitScreenToHome);
    }

    /**
     * Expands the stash stage's last child task to fill the display. The task receives
     * display-sized bounds anchored at the origin of bounds1 or bounds2 and the fullscreen
     * windowing mode, and the launch root is cleared. After the sync, the container slides from
     * its stashed offset until it covers the display. At the end, the task's bounds and mode are
     * reset and the split is exited with the stash stage kept.
     */
    private void exitMinimizedToFullscreen() {
        if (mStashStage == null) {
            Log.d(TAG, "mStashStage is null");
            return;
        }

        final ActivityManager.RunningTaskInfo stashToFullScreenTask =
                mStashStage.mChildrenTaskInfo
                        .valueAt(mStashStage.getChildCount() - 1);
        final WindowContainerTransaction wct = new WindowContainerTransaction();
        final SplitLayout splitLayout = mSplitLayoutSupplier.get();
        // A negative offset in mStashBounds means the stage was stashed toward the top or left.
        final boolean stashTopLeft = mStashBounds.left < 0 || mStashBounds.top < 0;
        final Rect bound = DividerUtils.getDisplayBounds(splitLayout);
        final Rect mainStageBound = splitLayout.getBounds1();
        final Rect sideStageBound = splitLayout.getBounds2();
        final Rect targetBounds = new Rect(bound);
        if (stashTopLeft) {
            targetBounds.offsetTo(mainStageBound.left, mainStageBound.top);
        } else {
            targetBounds.offsetTo(sideStageBound.left, sideStageBound.top);
        }
        wct.setBounds(stashToFullScreenTask.token, targetBounds);
        wct.setWindowingMode(stashToFullScreenTask.token, WINDOWING_MODE_FULLSCREEN);
        final StageTaskListener launchRootStage = mStashStage == mMainStage
                ? mSideStage : mMainStage;
        wct.setLaunchRoot(launchRootStage.mRootTaskInfo.token, null, null);
        mSyncQueue.queue(wct);
        // mStashStage is checked again because clearStashState may already have run by the time
        // the sync callback executes.
        mSyncQueue.runInSync(syncTransaction -> {
            if (mStashStage == null) {
                return;
            }
            syncTransaction.setWindowCrop(mStashStage.mRootLeash, null);
            mStashStage.getExtImpl().addControlBarHiddenFlag(SplitControlBarManager.HiddenFlag.FORCE_HIDDEN, syncTransaction);

            final boolean isLandscape = splitLayout.isLandscape();
            final Rect startBounds = new Rect(bound);
            final Rect endBounds = new Rect();
            if (mHasLargeScreenFeature) {
                MINIMIZED_VISIBLE_SIZE = isLandscape ? landscapeMiniVisiableSize : portraitMiniVisiableSize;
            }
            // Worked example for a portrait display 2400 px tall with a 180 px strip: a top stash
            // starts at top -2220 and ends at 0. For a bottom stash, the start is pushed down by
            // side-stage height minus 180 and the end is placed at minus sideStageBound.top. With
            // a side stage at top 1212 and height 1188, the container goes from 1008 to -1212.
            if (stashTopLeft) {
                final int offsetSize = isLandscape ? bound.width() - MINIMIZED_VISIBLE_SIZE :
                        bound.height() - MINIMIZED_VISIBLE_SIZE;
                final int dx = isLandscape ? offsetSize : 0;
                final int dy = isLandscape ? 0 : offsetSize;
                startBounds.offset(-dx, -dy);
                endBounds.set(startBounds);
                endBounds.offsetTo(0, 0);
            } else {
                final int offsetSize = isLandscape ? sideStageBound.width() - MINIMIZED_VISIBLE_SIZE :
                        sideStageBound.height() - MINIMIZED_VISIBLE_SIZE;
                final int dx = isLandscape ? offsetSize : 0;
                final int dy = isLandscape ? 0 : offsetSize;
                startBounds.offset(dx, dy);
                endBounds.set(startBounds);
                endBounds.offset(-startBounds.left - sideStageBound.left,
                        -startBounds.top - sideStageBound.top);
            }

            syncTransaction.setPosition(mStashRootLeash, startBounds.left, startBounds.top);
            animateStashStage(startBounds, endBounds,
                    getAnimDuration(DEFAULT_SPLIT_NORMAL_DURATION), new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // reset task bounds and split mode
                            WindowContainerTransaction wct = new WindowContainerTransaction();
                            wct.setBounds(stashToFullScreenTask.token, null);
                            wct.setWindowingMode(stashToFullScreenTask.token, WINDOWING_MODE_UNDEFINED);
                            mStageCoordinator.exitSplitScreen(mStashStage, wct);
                            isInBackKeyExitAnim = false;
                        }
                    });
        });
    }

    /**
     * Scales a base duration by the global transition animation scale, falling back to the
     * platform default scale. For example, 417 ms at scale 0.5 gives 208 ms, and scale 0 gives 0,
     * so the slide jumps to its end.
     */
    private long getAnimDuration(long defaultValue) {
        float durationScale = Settings.Global.getFloat(mContext.getContentResolver(),
                Settings.Global.TRANSITION_ANIMATION_SCALE,
                mContext.getResources().getFloat(
                        com.android.internal.R.dimen.config_appTransitionAnimationDurationScaleDefault));
        return (long) (defaultValue * durationScale);
    }

    private void updateStashStageAnimation(Animation clipRectAnimation, ValueAnimator animator,
                                           SurfaceControl.Transaction tx, ValueAnimator animation) {
        // Play time is clamped to the animation's duration, so late frames hold the end rectangle
        // instead of running past it.
        final long currentPlayTime = Math.min(animator.getCurrentPlayTime(),
                clipRectAnimation.getDuration());
        clipRectAnimation.getTransformation(currentPlayTime, mTmpTransformation);
        // The transformation is computed before this check, but the leash is moved only while the
        // stash leash exists and is valid, since clearStashState can release it mid-animation.
        if (mStashRootLeash == null || !mStashRootLeash.isValid()) {
            return;
        }
        final Rect bounds = mTmpTransformation.getClipRect();
        LogUtil.debugD(TAG, "animateStashStage clipRect:" + bounds);
        tx.setPosition(mStashRootLeash, bounds.left, bounds.top);
        tx.apply();
    }

    /**
     * Sets the corner radius of both stage root leashes back to 0 in the given transaction.
     */
    private void resetStageCornerRadius(SurfaceControl.Transaction tx) {
        tx.setCornerRadius(mMainStage.mRootLeash, 0);
        tx.setCornerRadius(mSideStage.mRootLeash, 0);
    }

    /**
     * Waits for the divider fade animator to end before clearing the corner radii. The listener
     * removes itself, so it fires once. If no fade has started, the radii are cleared immediately.
     */
    private void applyDividerFadeCompletion() {
        Animator animator = mStageCoordinator.getDividerFadeAnimator();
        if (animator != null && animator.isStarted()) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animator.removeListener(this);
                    clearStageCornerRadius();
                }
            });
        } else {
            clearStageCornerRadius();
        }
    }

    /**
     * Runs inside the sync queue. It hides the divider in the same transaction and defers divider
     * visibility updates until continueApplyDividerVisibility. If the stage's configured bounds
     * differ from its control bar root bounds, the control bar is resized in that transaction.
     */
    private void applyEnterMinimizedSplit(SurfaceControl.Transaction tx) {
        // dismiss divider immediately
        mStageCoordinator.setDividerVisibilityWrapper(false, tx);
        mStageCoordinator.getExtImpl().deferApplyDividerVisibility();
        if (mStashStage != null) {
            final Rect tempBounds = mStashStage.getExtImpl().getSplitControlBarRootBounds();
            final Rect realBounds = mStashStage.mRootTaskInfo.configuration.windowConfiguration.getBounds();
            if (realBounds != null && !realBounds.equals(tempBounds)) {
                mStashStage.getExtImpl().onResized(realBounds, tx);
            }
        }
    }

    /**
     * Sync-queue entry point for the enter slide. animateStashStage applies its own transaction on
     * each frame.
     */
    private void runEnterMinimizedAnimation(Rect startBounds, Rect endBounds,
                                            boolean withAnimation, AnimatorListenerAdapter listener, SurfaceControl.Transaction tx) {
        animateStashStage(startBounds, endBounds,
                withAnimation ? getAnimDuration(DEFAULT_SPLIT_MINI_DURATION) : 0, listener);
    }

    /**
     * Leaves split screen through the coordinator with fixed arguments -1 and 5.
     */
    private void exitSplitScreenToHome() {
        mStageCoordinator.exitSplitScreen(-1, 5);
    }

    /**
     * Both the package-switch and back-key exits expand the stash stage to fullscreen through the
     * same path.
     */
    private void exitMinimizedOnPackageSwitch() {
        exitMinimizedToFullscreen();
    }

    private void exitMinimizedFromBackKey() {
        exitMinimizedToFullscreen();
    }

    /**
     * Decides from a finished gesture whether to leave minimized mode to fullscreen. A movement
     * under 150 px on both axes counts as a tap and exits. In landscape, any longer gesture also
     * exits. In portrait, it exits only when the down point lies past the stash height minus half
     * the strip. For example, a height of 1200 and a strip of 180 give a threshold of 1110, so a
     * down at y=1150 exits. Coordinates are relative to the interceptor view.
     */
    private void needExitMinimizedSplit(MotionEvent event) {
        if (event == null) {
            return;
        }
        Log.d(TAG, "needExitMinimizedSplit downX:" + mTouchDownX + " downY:"
                + mTouchDownY + " upX:" + event.getX() + " upY:" + event.getY());
        if (Math.abs(event.getX() - mTouchDownX) < 150f &&
                Math.abs(event.getY() - mTouchDownY) < 150f) {
            exitMinimizedSplit(true);
        } else {
            if (mStashBounds != null) {
                final SplitLayout splitLayout = mSplitLayoutSupplier.get();
                final boolean isLandscape = splitLayout.isLandscape();
                if (!isLandscape) {
                    if (((mStashBounds.bottom - mStashBounds.top) - (MINIMIZED_VISIBLE_SIZE / 2)) < mTouchDownY) {
                        exitMinimizedSplit(true);
                    }
                } else {
                    exitMinimizedSplit(true);
                }
            }
        }
        // The down point is reset after each gesture, but only when the event is non-null.
        mTouchDownX = 0f;
        mTouchDownY = 0f;
    }

    /**
     * Returns true for every event, so the interceptor consumes all touches on the strip. CANCEL
     * is handled like UP, so an interrupted gesture can still exit.
     */
    private boolean onTouchIntercept(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mHasTouchActionDown = true;
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mHasTouchActionDown) {
                    needExitMinimizedSplit(event);
                    mHasTouchActionDown = false;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Does nothing when a stash leash already exists. Otherwise it creates a visible container
     * layer, attaches it to the split container, reparents the stash stage's root leash under it,
     * and rounds both stages' corners in one pooled transaction.
     */
    private void prepareStashLeash(StageTaskListener stageToStash, StageTaskListener launchStage) {
        if (mStashRootLeash != null) {
            return;
        }

        mStashRootLeash = new SurfaceControl.Builder(mSurfaceSession)
                .setContainerLayer()
                .setName("Split Stash Layer")
                .setHidden(false)
                .setCallsite("MinimizedSplitManager.createStashLeashIfNeed")
                .build();

        final SurfaceControl.Transaction tx = mTransactionPool.acquire();
        mStageCoordinator.attachToSplitContainerLayer(mStashRootLeash, tx);
        tx.reparent(stageToStash.mRootLeash, mStashRootLeash);
        tx.setCornerRadius(stageToStash.mRootLeash, mCornerRadius);
        tx.setCornerRadius(launchStage.mRootLeash, mCornerRadius);
        tx.apply();
        mTransactionPool.release(tx);
    }

    /**
     * Clears the flag before restoring alpha, so repeated calls restore only once per
     * onStartTaskToSideStage.
     */
    private void restoreSideStageAlphaIfNeed() {
        if (mSideStageIsHiddenTemporary) {
            mSideStageIsHiddenTemporary = false;
            setSideStageAlpha(1.0f);
            LogUtil.debugD(TAG, "restoreSideStageAlpha");
        }
    }

    /**
     * Skipped when the main stage leash is missing or invalid. Uses a pooled transaction that is
     * applied and released immediately.
     */
    private void setMainStageAlpha(float alpha) {
        if (mMainStage.mRootLeash == null || !mMainStage.mRootLeash.isValid()) {
            return;
        }
        final SurfaceControl.Transaction tx = mTransactionPool.acquire();
        tx.setAlpha(mMainStage.mRootLeash, alpha)
                .apply();
        mTransactionPool.release(tx);
    }

    /**
     * A no-op until prepareStashLeash has created the stash leash.
     */
    private void setMiniStashLeashVisible(boolean visible) {
        if (mStashRootLeash != null) {
            final SurfaceControl.Transaction tx = mTransactionPool.acquire();
            if (visible) {
                tx.show(mStashRootLeash).apply();
            } else {
                tx.hide(mStashRootLeash).apply();
            }
            mTransactionPool.release(tx);
        }
    }

    /**
     * Same as setMainStageAlpha, but for the side stage's root leash.
     */
    private void setSideStageAlpha(float alpha) {
        if (mSideStage.mRootLeash == null || !mSideStage.mRootLeash.isValid()) {
            return;
        }
        final SurfaceControl.Transaction tx = mTransactionPool.acquire();
        tx.setAlpha(mSideStage.mRootLeash, alpha)
                .apply();
        mTransactionPool.release(tx);
    }

    /**
     * Start types 1, 5 and 6 enter without animation. The stored start type is reset here for
     * every type except 1 and 6, which stay set until clearStashState resets them, so callers must
     * read the type before calling this.
     */
    private boolean shouldMinimizedAnim() {
        final int splitType = SplitToggleHelper.getInstance().getStartType();
        final boolean needAnim = !(splitType == 1 ||
                splitType == 5 || splitType == 6);
        if (splitType != 1 && splitType != 6) {
            SplitToggleHelper.getInstance().resetStartType();
        }
        return needAnim;
    }

    /**
     * Forces the top-or-left answer to true when the stash stage sits at position 0. For example,
     * false with position 0 becomes true. A true input is never turned into false.
     */
    public boolean adjustTopOrLeft(boolean topOrLeft) {
        final int miniStashPos = getMiniStashPos();
        if (!topOrLeft && miniStashPos == 0) {
            topOrLeft = true;
        }
        return topOrLeft;
    }

    /**
     * The start type is read first because shouldMinimizedAnim may reset it.
     */
    public void enterMinimizedSplit(int stashPosition) {
        final int type = SplitToggleHelper.getInstance().getStartType();
        enterMinimizedSplit(stashPosition, shouldMinimizedAnim(), type);
    }

    /**
     * The side stage alpha is restored even when nothing is stashed, because that call comes
     * before the null check.
     */
    public void enterNormalSplit(boolean withAnim) {
        Log.d(TAG, "enterNormalSplit withAnim=" + withAnim + " mStashStage=" + mStashStage);
        restoreSideStageAlphaIfNeed();
        if (mStashStage == null) {
            return;
        }
        enterNormalSplitUncheck(withAnim);
    }

    /**
     * The pending toast is cancelled and the mode change is reported on every call, even when
     * nothing is stashed. false only clears the stashed state without animation, while true
     * expands the stash stage to fullscreen.
     */
    public void exitMinimizedSplit(boolean exitToFullscr) {
        Log.d(TAG, "exitMinimizedSplit maximize=" + exitToFullscr +
                " mStashStage=" + mStashStage);
        if (mHandler != null && mHandler.hasMessages(MSG_ENTER_MINIMIED_TOAST)) {
            mHandler.removeMessages(MSG_ENTER_MINIMIED_TOAST);
        }
        SplitScreenStateChangedDispatcher.getInstance().notifySplitScreenModeChanged(false);
        if (mStashStage == null) {
            return;
        }
        if (!exitToFullscr) {
            clearStashState();
        } else {
            exitMinimizedToFullscreen();
        }
    }

    /**
     * Returns the coordinator's position for whichever stage is stashed, or -1 when none is.
     */
    public int getMiniStashPos() {
        if (mStashStage != null) {
            if (mStashStage == mSideStage) {
                return mStageCoordinator.getSideStagePosition();
            } else if (mStashStage == mMainStage) {
                return mStageCoordinator.getMainStagePosition();
            }
        }
        return -1;
    }

    public String getPkgInMinimized() {
        return mPkgInMinimized;
    }

    public StageTaskListener getStashStage() {
        return mStashStage;
    }

    /**
     * Sets the alpha of the stage that is not stashed to 0, once. It does nothing when nothing is
     * stashed, because neither branch matches and mSecondStageHidden stays null.
     */
    public void hideSecondStage() {
        if (mSecondStageHidden != null) {
            LogUtil.debugD(TAG, "hideSecondStage() has hidden");
            return;
        }
        if (mStashStage == mSideStage) {
            setMainStageAlpha(0f);
            mSecondStageHidden = mMainStage;
            LogUtil.debugD(TAG, "hideSecondStage() mainStage");
        } else if (mStashStage == mMainStage) {
            setSideStageAlpha(0f);
            mSecondStageHidden = mSideStage;
            LogUtil.debugD(TAG, "hideSecondStage() sideStage");
        }
    }

    /**
     * Acts only while minimized with a known package. A launch of the minimized package from a
     * different caller expands it to fullscreen, and the flag is cleared at once so later calls
     * fall through. The home key exits to home. The back key queues a single fullscreen exit. Any
     * other call hides the second stage and returns false, so the launch is not intercepted.
     */
    public boolean needInterceptInMinimized(String calledByWho, String originPkgName) {
        if (isInMinimizedSplit && mPkgInMinimized != null) {
            if (mPkgInMinimized.equals(originPkgName) && !mPkgInMinimized.equals(calledByWho)) {
                Log.d(TAG, "needInterceptInMinimized mPkgInMinimized=" +
                        mPkgInMinimized + " targetPkg=" + originPkgName
                        + " calledPkg:" + calledByWho);
                mMainExecutor.execute(this::exitMinimizedOnPackageSwitch);
                isInMinimizedSplit = false;
                return true;
            } else if ("home_key_called".equals(calledByWho)) {
                exitAndGoHome();
                return true;
            } else if ("back_key_called".equals(calledByWho)) {
                if (!isInBackKeyExitAnim) {
                    isInBackKeyExitAnim = true;
                    mMainExecutor.execute(this::exitMinimizedFromBackKey);
                }
                return true;
            } else {
                hideSecondStage();
            }
        }
        return false;
    }

    /**
     * Delegates to swapMiniPositionWhenFolded and ignores whether a swap happened.
     */
    public void onFoldedStateChanged(boolean folded) {
        swapMiniPositionWhenFolded(folded);
    }

    /**
     * Repositions the stash container for a new layout while stashed, when either the rotation or
     * bounds1 has changed. The side is read from the current offset and adjusted by
     * adjustTopOrLeft before the sync. Inside the sync, the interceptor is resized, the strip
     * offset is recomputed and corner radii are re-applied. The rotation and bounds are recorded
     * on every call, even when not stashed.
     */
    public void onRootTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) {
        final int newRotation = taskInfo.configuration.windowConfiguration.getRotation();
        final SplitLayout splitLayout = mSplitLayoutSupplier.get();
        final Rect primaryBounds = splitLayout.getBounds1();
        if (!mStashBounds.isEmpty() && (mCurrentRotation != newRotation ||
                (primaryBounds != null && !primaryBounds.equals(mTmpPrimaryBounds)))) {
            final boolean topOrLeft = adjustTopOrLeft(
                    (mStashBounds.left < 0 || mStashBounds.top < 0));
            final boolean isLandscape = splitLayout.isLandscape();
            mSyncQueue.runInSync(transaction -> {
                // A stash leash exists only after enterMinimizedUncheck has also created the
                // interceptor that is resized below.
                if (mStashRootLeash == null) {
                    return;
                }
                if (mStashStage != null && mStashStage == mSideStage) {
                    restoreSideStageAlphaIfNeed();
                }
                final Rect startBounds = topOrLeft
                        ? splitLayout.getBounds1() : splitLayout.getBounds2();
                startBounds.offsetTo(startBounds.left, startBounds.top);
                startBounds.offsetTo(0, 0);
                mInputInterceptor.relayoutViewSize(startBounds);
                if (mHasLargeScreenFeature) {
                    MINIMIZED_VISIBLE_SIZE = isLandscape ? landscapeMiniVisiableSize : portraitMiniVisiableSize;
                }
                final int offsetSize = isLandscape ? startBounds.width() - MINIMIZED_VISIBLE_SIZE :
                        startBounds.height() - MINIMIZED_VISIBLE_SIZE;
                final int dx = isLandscape ? offsetSize : 0;
                final int dy = isLandscape ? 0 : offsetSize;

                final Rect rotatoToBounds = new Rect(startBounds);
                if (topOrLeft) {
                    rotatoToBounds.offset(-dx, -dy);
                } else {
                    rotatoToBounds.offset(dx, dy);
                }
                mStashBounds.set(rotatoToBounds);
                transaction.setPosition(mStashRootLeash,
                        rotatoToBounds.left, rotatoToBounds.top);
                transaction.setCornerRadius(mMainStage.mRootLeash, mCornerRadius);
                transaction.setCornerRadius(mSideStage.mRootLeash, mCornerRadius);
                transaction.apply();
                LogUtil.debugD(TAG, "onRootTaskInfoChanged startBounds:" + startBounds
                        + "rotatoToBounds:" + rotatoToBounds + " targetRotation:" + newRotation
                        + " offset:" + offsetSize + " visableSize:" + MINIMIZED_VISIBLE_SIZE);
            });
        }
        // Recorded unconditionally, so the next call compares against this layout.
        mCurrentRotation = newRotation;
        mTmpPrimaryBounds = primaryBounds;
    }

    /**
     * Hides the side stage until restoreSideStageAlphaIfNeed runs. That happens at the start of
     * the enter slide when the side stage is the one stashed, in enterNormalSplit, or on a layout
     * change.
     */
    public void onStartTaskToSideStage() {
        setSideStageAlpha(0f);
        mSideStageIsHiddenTemporary = true;
        LogUtil.debugD(TAG, "onStartTaskToSideStage hide side stage temporary");
    }

    /**
     * Sets the recorded hidden stage back to alpha 1 and forgets it, so hideSecondStage can hide
     * again later. The string is used only in the log.
     */
    public void restoreSecondStageAlphaIfNeed(String from) {
        if (mSecondStageHidden == null) {
            return;
        }
        if (mSecondStageHidden == mSideStage) {
            setSideStageAlpha(1.0f);
            LogUtil.debugD(TAG, "restoreSecondStageAlphaIfNeed() sideStage " + from);
        } else if (mSecondStageHidden == mMainStage) {
            setMainStageAlpha(1.0f);
            LogUtil.debugD(TAG, "restoreSecondStageAlphaIfNeed() mainStage " + from);
        }
        mSecondStageHidden = null;
    }

    /**
     * Hides the stash leash while the status is true and shows it again when it becomes false.
     * Either way it is a no-op without a stash leash.
     */
    public void setDropAnimalStatus(boolean status) {
        mIsDropAnimalRun = status;
        if (mIsDropAnimalRun) {
            setMiniStashLeashVisible(false);
        } else {
            setMiniStashLeashVisible(true);
        }
    }

    /**
     * Starts the parked return-to-normal animator if it has not started yet. Its end listener
     * clears the field and the stashed state.
     */
    public void startNormalAnimator() {
        if (mNormalAnimator != null && !mNormalAnimator.isStarted()) {
            LogUtil.debugD(TAG, "animateStashStageForNormal::startAnimator");
            mNormalAnimator.start();
        }
    }

    /**
     * Swaps the sides only when folding while stashed at position 1 and the split is in split mode
     * but not visible, by reversing the side stage position. Returns whether the swap happened.
     */
    public boolean swapMiniPositionWhenFolded(final boolean folded) {
        final int stashPosition = getMiniStashPos();
        boolean res = false;
        if (mStashStage != null && mStageCoordinator != null) {
            boolean isMini = mStageCoordinator.isInSplitScreenMode() &&
                    !mStageCoordinator.isSplitScreenVisible();
            if (folded && stashPosition == 1 && isMini) {
                res = true;
                final int newPosition = SplitLayout.reversePosition(
                        mStageCoordinator.getSideStagePosition());
                mStageCoordinator.setSideStagePosition(newPosition, null);
            }
            LogUtil.debugD(TAG, "swapMiniPositionWhenFolded " +
                    " res=" + res + ",miniPos=" + stashPosition + ",isMini=" + isMini
                    + ",folded=" + folded);
        }
        return res;
    }

    /**
     * Rejects position -1 and ignores calls while a stage is already stashed. The side stage is
     * stashed when its position equals stashPosition; otherwise the main stage is. mStashStage is
     * assigned before the sync callback and the uncheck path run, because both read it.
     */
    public void enterMinimizedSplit(int stashPosition, boolean withAnimation, int startType) {
        if (stashPosition == -1) {
            throw new IllegalArgumentException("Invalid stash position");
        }
        Log.d(TAG, "enterMinimizedSplit stashPosition=" + stashPosition
                + ",withAnim=" + withAnimation);
        if (mStashStage != null) {
            Log.d(TAG, "Already in stash state, " + "mStashStage=" + mStashStage);
            return;
        }
        //set current mini-split animator status
        ReflectionHelper.OplusSplitScreenManager_setSplitAnimatorStatus(1, 0);

        mStashStage = (mStageCoordinator.getSideStagePosition() == stashPosition ? mSideStage : mMainStage);
        mSyncQueue.runInSync(this::applyEnterMinimizedSplit);
        enterMinimizedUncheck(mStashStage, stashPosition, withAnimation, startType);
    }

    /**
     * A windowless window attached under the given parent surface, holding one empty view whose
     * touch listener receives every touch within the given bounds. getLeash exposes its surface so
     * the owner can raise its layer.
     */
    public static class InputInterceptor extends WindowlessWindowManager {
        private static final String WINDOW_NAME = "InputInterceptorLayer";

        private SurfaceControlViewHost mViewHost;
        private SurfaceControl mLeash;
        private WindowManager.LayoutParams lp;

        public InputInterceptor(Context context, Configuration config,
                                SurfaceControl leash, Rect interceptBounds,
                                View.OnTouchListener touchListener) {
            super(config, leash, null);
            init(context, interceptBounds, touchListener);
        }

        /**
         * Runs once, since a second call returns early while a leash or host exists. The overlay
         * window context and the not-focusable, not-touch-modal flags let the view take touches
         * without taking focus. The new Binder serves as the window token for the host, and the
         * leash comes from this manager's surface for that token.
         */
        private void init(Context context,
                          Rect interceptBounds, View.OnTouchListener touchListener) {
            if (mLeash != null || mViewHost != null) {
                return;
            }

            context = context.createWindowContext(
                    context.getDisplay(), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    null /* options */);
            mViewHost = new SurfaceControlViewHost(context, context.getDisplay(), this);
            View view = new View(context);

            view.setOnTouchListener(touchListener);

            lp = new WindowManager.LayoutParams(
                    0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            lp.width = interceptBounds.width();
            lp.height = interceptBounds.height();
            lp.token = new Binder();
            lp.setTitle(WINDOW_NAME);
            lp.privateFlags |= 0x20000040;

            mViewHost.setView(view, lp);
            mLeash = getSurfaceControl(mViewHost.getWindowToken());
        }

        public SurfaceControl getLeash() {
            return mLeash;
        }

        /**
         * Resizes the view to the new bounds. It relies on init having run and must not be called
         * after release, since mViewHost is then null.
         */
        public void relayoutViewSize(Rect interceptBounds) {
            lp.width = interceptBounds.width();
            lp.height = interceptBounds.height();
            mViewHost.relayout(lp);
        }

        /**
         * Safe to call twice, since the host is released only once. The leash reference is cleared
         * as well, so getLeash returns null afterwards.
         */
        public void release() {
            if (mViewHost != null) {
                mViewHost.release();
                mViewHost = null;
            }
            mLeash = null;
        }
    }
}
