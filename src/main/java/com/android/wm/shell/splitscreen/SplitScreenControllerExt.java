/*
 * Bridges the split-screen controller to a set of helper singletons and an optional
 * StageCoordinatorExt: most public methods either forward to StageCoordinatorExt, returning a
 * fixed default when init has not supplied one, or forward to the StageCoordinator's ext
 * implementation. onOrganizerRegistered must run before the methods that use the task organizer,
 * sync queue, divider or executor, since it stores them and, on large-screen devices, registers a
 * receiver that saves recommended apps and reports launcher clicks. It also keeps a set of task
 * ids whose layer should be maintained and decides whether a recents transition is cancelled or
 * blocked while snapping to dismiss. It can also animate a screenshot surface from one rect to
 * another before fading it out.
 */
package com.android.wm.shell.splitscreen;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Slog;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ClipRectAnimation;
import android.view.animation.PathInterpolator;
import android.view.animation.Transformation;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.common.split.SplitLayout;
import com.android.wm.shell.pip.PipSurfaceTransactionHelper;
import com.android.wm.shell.shared.TransactionPool;
import com.android.wm.shell.shared.animation.Interpolators;
import com.android.wm.shell.transition.Transitions;
import com.oplus.splitscreen.DividerUtils;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitScreenStateChangedDispatcher;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.StackDividerService;
import com.oplus.splitscreen.applock.AppLockManager;
import com.oplus.splitscreen.applock.PendingStartInfo;
import com.oplus.splitscreen.observer.DisplayFoldObserver;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.OplusActivityManagerWrapper;
import com.oplus.splitscreen.util.SplitScreenUtils;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplitScreenControllerExt {
    private static final String TAG = SplitScreenControllerExt.class.getSimpleName();
    private static final int DEFAULT_SCREENSHOT_ALPHA_DURATION = 100;
    private static final int DEFAULT_SCREENSHOT_RECT_DELAY = 70;
    private static final int DEFAULT_SPLIT_MINI_DURATION = 417;
    public String START_SPLIT_PAIR_IN_MINIMIZED;
    /**
     * Handles screen-off, user-switch and launcher dock click broadcasts; it is registered only
     * from onOrganizerRegistered, and only on devices with the large-screen feature.
     */
    private final BroadcastReceiver mBroadcastReceiver;
    /**
     * Stays null until init; each forwarding method that checks it falls back to a fixed default
     * instead.
     */
    private StageCoordinatorExt mStageCoordinatorExt;
    private SplitScreenController mDivider;
    private int mCornerRadius;
    private SyncTransactionQueue mSyncQueue;
    private final SplitSurfaceAnimationHelper mSurfaceAnimationHelper;
    private ShellExecutor mMainExecutor;
    /**
     * Task ids kept as a set: setMaintainLayerTask adds an id only when it is absent, so each id
     * appears at most once.
     */
    private ArrayList<Integer> mMaintainLayerStateList;
    /**
     * Becomes true during animateTopTaskScreenshot once the animated clip bottom comes within 3 px
     * of the target bottom; read through isNeedToRestoreSideStageAlpha.
     */
    private boolean mNeedToRestoreSideStageAlpha;
    private final PipSurfaceTransactionHelper mSurfaceHelper;
    private ShellTaskOrganizer mTaskOrganizer;
    private StageCoordinator mStageCoordinator;
    private TransactionPool mTransactionPool;
    private final PathInterpolator mCOUIEaseInterpolator;
    private final PathInterpolator mCOUIMoveEaseInterpolator;
    private final PathInterpolator mCOUIOtherInterpolator;
    /**
     * Reused scratch output for every animation frame; each frame overwrites it, so it holds only
     * the latest frame's clip and alpha.
     */
    private final Transformation mTmpTransformation;
    private final boolean mEnable;

    /**
     * Builds the interpolators, screenshot helpers and receiver; collaborators such as the
     * executor and sync queue stay null until onOrganizerRegistered.
     */
    public SplitScreenControllerExt(Context context) {
        this.mCOUIEaseInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        this.mCOUIMoveEaseInterpolator = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
        this.mCOUIOtherInterpolator = new PathInterpolator(0.3f, 0.0f, 0.18f, 1.0f);
        this.mMaintainLayerStateList = new ArrayList<Integer>();
        this.mNeedToRestoreSideStageAlpha = false;
        this.mTmpTransformation = new Transformation();
        this.mSurfaceAnimationHelper = new SplitSurfaceAnimationHelper();
        this.mStageCoordinatorExt = null;
        this.START_SPLIT_PAIR_IN_MINIMIZED = "startSplitPairInMinimized";
        this.mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // Saving runs on a new background thread so onReceive returns without waiting for
                // it.
                if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SplitScreenUtils.saveRecommendAppList(context);
                        }
                    }).start();
                } else if ("android.intent.action.USER_SWITCHED".equals(action)) {
                    // Reloads the list on the receiver's own thread after a user switch.
                    SplitScreenUtils.initRecommendAppList(context);
                } else if ("launcher_docker_expend_item_click".equals(action)) {
                    // Posted to the main executor, which onOrganizerRegistered stores before
                    // registering this receiver, so it is set when a click arrives.
                    mMainExecutor.execute(() -> handleLauncherRecommendAppClick(context, intent));
                }
            }
        };
        this.mEnable = SplitToggleHelper.getInstance().hasColorSplitFeature();
        this.mSurfaceHelper = new PipSurfaceTransactionHelper(context);
    }

    /**
     * Drives the animation from createScreenshotAnimation with a ValueAnimator and writes each
     * frame to screenShotSurface in one transaction. A null or empty clipRegion returns before
     * anything starts; an invalid surface skips its frames while the animator keeps running.
     */
    private void animateTopTaskScreenshot(SurfaceControl screenShotSurface, Rect dstRegion, Rect clipRegion, boolean animate, AnimatorListenerAdapter animListener) {
        if (clipRegion == null || clipRegion.isEmpty()) {
            return;
        }
        Animation anim = this.createScreenshotAnimation(dstRegion, clipRegion, animate);
        final SurfaceControl.Transaction mTransaction = new SurfaceControl.Transaction();
        // The 0-to-1 value is not read directly; the listener samples the Animation by elapsed
        // play time instead.
        final ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        // For the set built below this hint is 587 ms: the fade ends at 487 + 100, while the clip
        // ends at 70 + 417, or at just 70 when not scaling.
        va.setDuration(anim.computeDurationHint());
        va.setInterpolator(Interpolators.TOUCH_RESPONSE);
        va.addUpdateListener(animation -> {
            // Clamped so a last frame that lands past the duration still samples the end state.
            long currentPlayTime = Math.min(va.getCurrentPlayTime(), va.getDuration());
            anim.getTransformation(currentPlayTime, this.mTmpTransformation);
            if (screenShotSurface == null || !screenShotSurface.isValid()) {
                return;
            }
            Rect mRect = this.mTmpTransformation.getClipRect();
            float mAlpha = this.mTmpTransformation.getAlpha();
            // The 3 px tolerance counts a clip bottom of, say, 998 against a target bottom of 1000
            // as arrived.
            if (Math.abs(clipRegion.bottom - mRect.bottom) <= 3 && !this.mNeedToRestoreSideStageAlpha) {
                this.mNeedToRestoreSideStageAlpha = true;
            }
            LogUtil.debugD(TAG, "animateTopTaskScreenshot, clipRect=" + mRect + ", alpha=" + mAlpha);
            if (animate) {
                mTransaction.setAlpha(screenShotSurface, mAlpha);
                this.mSurfaceHelper.scale(mTransaction, screenShotSurface, dstRegion, mRect);
            } else {
                mTransaction.setAlpha(screenShotSurface, 0.0f);
                mTransaction.setPosition(screenShotSurface, (float) mRect.left, (float) mRect.top);
            }
            mTransaction.apply();
        });
        if (animListener != null) {
            va.addListener(animListener);
        }
        va.start();
    }

    /**
     * Combines a clip from startBounds to endBounds with a fade-out, and the two share one
     * interpolator because the set is built with true.
     */
    private Animation createScreenshotAnimation(Rect startBounds, Rect endBounds, boolean useScale) {
        final Animation rectClipAnimation = new ClipRectAnimation(startBounds, endBounds);
        // A zero duration makes the clip jump straight to endBounds after the 70 ms offset.
        rectClipAnimation.setDuration(useScale ? 417L : 0L);
        rectClipAnimation.setStartOffset(70L);
        final Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(100L);
        // 487 is the 70 ms offset plus the 417 ms clip, so the fade starts right after a scaling
        // clip finishes and lasts 100 ms.
        alphaAnim.setStartOffset(487);
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rectClipAnimation);
        animationSet.addAnimation(alphaAnim);
        // Initialized with zero sizes because the clip uses absolute rects and the alpha change
        // needs no size.
        animationSet.initialize(0, 0, 0, 0);
        return animationSet;
    }

    private void enterSplitScreenInner(final ActivityManager.RunningTaskInfo task, final SurfaceControl.Transaction t) {
    }

    /**
     * Reads a secure setting with a default of 0 and treats values 2 and 3 as gesture navigation;
     * any other value, including an absent setting, counts as not gesture.
     */
    private boolean isGestureNavMode() {
        final int navMode = Settings.Secure.getInt(mDivider.getContext().getContentResolver(), "hide_navigationbar_enable", 0);
        return navMode == 2 || navMode == 3;
    }

    private boolean needBlockStartRecentsTransition() {
        // Whether to block depends only on whether the divider is currently snapping to dismiss.
        if (SplitToggleHelper.getInstance().isSnappingToDismiss()) {
            Slog.d(TAG, "It's snappingToDismiss, may need block or cancel startRecentsTransition.");
            return true;
        }
        return false;
    }

    private SurfaceControl peekHomeSurface() {
        try {
            // Takes the first home or recents task; an empty list or any other failure ends in the
            // catch and yields null.
            return mTaskOrganizer.peekTaskLeash(DividerUtils.getHomeAndRecentsTasks(mTaskOrganizer).get(0).taskId);
        } catch (Exception e) {
            return null;
        }
    }

    private void registerScreenOffandUserSwitchBroadcastReceiver(final Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_SWITCHED");
        filter.addAction("launcher_docker_expend_item_click");
        context.registerReceiver(this.mBroadcastReceiver, filter, 4);
    }

    /**
     * Returns true on every call; the dispatcher singleton holds the listener.
     */
    public boolean addSplitStatusListener(final SplitScreenStateChangedDispatcher.SplitStatusListener listener) {
        SplitScreenStateChangedDispatcher.getInstance().addListener(listener);
        return true;
    }

    public void breakPairedTaskInRecent(final int left, final int right) {
        // Requires onOrganizerRegistered to have run first, since that call sets
        // mStageCoordinator.
        mStageCoordinator.getExtImpl().breakPairedTaskInRecent(left, right);
    }

    /**
     * Allows any drop position while no StageCoordinatorExt is attached.
     */
    public boolean canDropAtPosition(final int pos) {
        if (mStageCoordinatorExt != null) {
            return mStageCoordinatorExt.canDropAtPosition(pos);
        }
        return true;
    }

    /**
     * Returns originBundle unchanged when taskId is not a running task; otherwise it records that
     * task as the main task of a pending start and lets AppLockManager derive the bundle.
     */
    public Bundle createExtraBundleForEnterMinizied(final int taskId, final Bundle originBundle) {
        final ActivityManager.RunningTaskInfo taskInfo = getTaskOrganizer().getRunningTaskInfo(taskId);
        if (taskInfo == null) {
            return originBundle;
        }
        final PendingStartInfo startInfo = new PendingStartInfo();
        startInfo.enterSplitType = 3;
        startInfo.toType = 0;
        startInfo.sidePosition = 0;
        startInfo.mainIntent = taskInfo.baseIntent;
        startInfo.mainUser = taskInfo.userId;
        startInfo.mainTaskId = taskInfo.taskId;
        return AppLockManager.createExtraBundle(startInfo, originBundle);
    }

    /**
     * Only logs the full context, plus a second line when the playing handler is the stage
     * coordinator, type is 120 and the playing transition rotates; every path returns false.
     */
    public boolean disableForceSyncIfNeed(final int type, final IBinder transition, final IBinder activeTransition, final Transitions.TransitionHandler reasonHandler, final Transitions.TransitionHandler activeHandler, final TransitionInfo info, final TransitionInfo activeInfo) {
        LogUtil.debugD(TAG, "disableForceSyncIfNeed, tolerance=" + type + ", reasonTransition=" + transition + ", playingTransition=" + activeTransition + ", reasonHandler=" + reasonHandler + ", playingHandler=" + activeHandler + "\n" + "reasonInfo=" + info + "\n" + "playingInfo=" + activeInfo);
        if (activeHandler == mStageCoordinator && type == 120 && activeInfo != null && SplitScreenUtils.containsRotationActionInTransition(activeInfo)) {
            Slog.d(TAG, "disableForceSync");
        }
        return false;
    }

    public void enterSplitScreen(ActivityManager.RunningTaskInfo runningTaskInfo, boolean withScreenshot) {
        // A task already recorded as pending is ignored, so repeated calls for the same task id do
        // nothing beyond a log.
        if (SplitToggleHelper.getInstance().getPendingEnterSplitTaskId() != runningTaskInfo.taskId) {
            SplitToggleHelper.getInstance().setPendingEnterSplitTaskId(runningTaskInfo.taskId);
            SplitToggleHelper.getInstance().setPendingEnterSplitTaskInfo(runningTaskInfo);
            if (withScreenshot) {
                // Reorders home and recents to the top first and the task last, so the task ends
                // above them; the queue applies this after work queued earlier.
                final WindowContainerTransaction wct = new WindowContainerTransaction();
                final List<ActivityManager.RunningTaskInfo> homeAndRecents = DividerUtils.getHomeAndRecentsTasks(mTaskOrganizer);
                for (final ActivityManager.RunningTaskInfo taskInfo : homeAndRecents) {
                    wct.reorder(taskInfo.token, true);
                }
                wct.reorder(runningTaskInfo.token, true);
                mSyncQueue.queue(wct);
            }
            final SplitToggleHelper splitToggleHelper = SplitToggleHelper.getInstance();
            // Large-screen entry needs start type 1 and the large-screen feature; on a foldable it
            // also needs the inner screen, while a non-foldable passes that part.
            if (splitToggleHelper.getStartType() == 1 && splitToggleHelper.hasLargeScreenFeature() && (!splitToggleHelper.isFoldDevice() || DisplayFoldObserver.getInstance().isInnerScreen())) {
                this.enterSplitScreenInLargeScreen(runningTaskInfo);
            } else {
                // Runs inside the sync queue so the transaction t is applied in order with the
                // queued window changes.
                this.mSyncQueue.runInSync(t -> enterSplitScreenInner(runningTaskInfo, t));
            }
        } else {
            Slog.d(TAG, "runningTaskInfo:" + runningTaskInfo + " already pending enter minimized");
        }
    }

    public void enterSplitScreenInLargeScreen(ActivityManager.RunningTaskInfo taskInfo) {}

    public void exitFlexibleEmbeddedTask(String packageName) {
        // packageName is only logged; the exit targets whatever smart backend task exists, and
        // nothing happens when there is none.
        final ActivityManager.RunningTaskInfo smartBackend = OplusActivityManagerWrapper.getInstance().getSmartBackendTask();
        if (smartBackend != null) {
            ReflectionHelper.FlexibleWindowManager_exitFlexibleEmbeddedTask(smartBackend.taskId);
            LogUtil.debugD(TAG, "sidebar exit smartBackend taskid = " + smartBackend.taskId + ",splitPkg=" + packageName);
        }
    }

    public void exitSplitScreen(StageCoordinator stageCoordinator, final boolean toTop, final boolean screenshotTop) {
    }

    public void exitSplitScreenAndGoHome(StageCoordinator stageCoordinator) {
    }

    public void exitSplitScreenByType(final int topOrLeftStageByType, int toTop) {
        mStageCoordinator.getExtImpl().exitSplitScreenByType(topOrLeftStageByType, toTop);
    }

    public HashMap getSplitAppName() {
        if (mStageCoordinatorExt != null) {
            return mStageCoordinatorExt.getSplitAppName();
        }
        return null;
    }

    public SplitLayout getSplitLayout() {
        if (mStageCoordinatorExt != null) {
            return mStageCoordinatorExt.getSplitLayout();
        }
        return null;
    }

    /**
     * Returns 0 when no StageCoordinatorExt is attached.
     */
    public int getSplitRatio() {
        if (mStageCoordinatorExt == null) {
            return 0;
        }
        return mStageCoordinatorExt.getSplitRatio();
    }

    public ActivityManager.RunningTaskInfo getTargetPosTask(boolean toPrimary) {
        if (mStageCoordinatorExt != null) {
            return mStageCoordinatorExt.getTargetPosTask(toPrimary);
        }
        return null;
    }

    /**
     * Null until onOrganizerRegistered stores the organizer.
     */
    public ShellTaskOrganizer getTaskOrganizer() {
        return mTaskOrganizer;
    }

    public SurfaceControl getZoomTaskSurface() {
        if (mStageCoordinatorExt != null) {
            return mStageCoordinatorExt.getZoomTaskSurface();
        }
        return null;
    }

    /**
     * Chooses the other split package to report alongside the clicked one, then records the pair
     * through StackDividerStatisticUtils; mDivider must already be set.
     */
    public void handleLauncherRecommendAppClick(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        final String pkg = intent.getStringExtra("click_pkg");
        String mainStagePkg = null;
        if (mStageCoordinatorExt != null) {
            mainStagePkg = mStageCoordinatorExt.getStagePackageName(true);
        }
        String sideStagePkg = null;
        if (mStageCoordinatorExt != null) {
            sideStagePkg = mStageCoordinatorExt.getStagePackageName(false);
        }
        String miniPkg = sideStagePkg;
        // The main stage wins unless a side stage exists and the click was on the main package.
        // Example: main A, side B, click A gives B; click C gives A; main A, side null gives A;
        // main null gives the side package.
        if (mainStagePkg != null && (sideStagePkg == null || !mainStagePkg.equals(pkg))) {
            miniPkg = mainStagePkg;
        }
        LogUtil.debugD(TAG, "handleLauncherRecommendAppClick pkg=" + pkg + ",miniPkg=" + miniPkg + ",mainStagePkg=" + mainStagePkg + ",sideStagePkg=" + sideStagePkg);
        StackDividerStatisticUtils.onSplitScreenRecommend(mDivider.getContext(), pkg, miniPkg);
    }

    public boolean hasChildTask(final boolean mainStage) {
        if (mStageCoordinatorExt != null) {
            return mStageCoordinatorExt.hasChildTask(mainStage);
        }
        return false;
    }

    public void hideImeDimLayerWhenRemoveImeSurface() {
        if (mStageCoordinatorExt != null) {
            mStageCoordinatorExt.hideImeDimLayerWhenRemoveImeSurface();
        }
    }

    // Returns 2 to cancel, 1 to block, 0 to let the recents transition start.
    public int hookStartRecentsTransition() {
        // Blocking wins over cancelling only in gesture navigation: snapping with navMode 2
        // returns 1, snapping with navMode 0 returns 2, and no snapping returns 0 whatever the
        // mode.
        final boolean needBlock = this.needBlockStartRecentsTransition();
        final boolean gestureNav = this.isGestureNavMode();
        if (needBlock && !gestureNav) {
            Slog.d(TAG, "Need cancel recents transition.");
            return 2;
        } else if (needBlock) {
            Slog.d(TAG, "Need block recents transition.");
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Attaches the StageCoordinatorExt that the forwarding methods use; until then they return
     * their defaults.
     */
    public void init(StageCoordinatorExt stageCoordinatorExt) {
        mStageCoordinatorExt = stageCoordinatorExt;
    }

    public boolean isKeyguardShowing() {
        return false;
    }

    public boolean isLandscape() {
        if (this.mStageCoordinatorExt != null) {
            return this.mStageCoordinatorExt.isLandscape();
        }
        return false;
    }

    public boolean isMaintainLayerTask(final int taskId) {
        // taskId is autoboxed, so contains compares by value.
        return this.mMaintainLayerStateList.contains(taskId);
    }

    public boolean isNeedToRestoreSideStageAlpha() {
        return this.mNeedToRestoreSideStageAlpha;
    }

    public boolean isSplitDecorManagerIdle(final boolean mainStage) {
        if (this.mStageCoordinatorExt != null) {
            return this.mStageCoordinatorExt.isSplitDecorManagerIdle(mainStage);
        }
        return true;
    }

    public void matainSplitState(final boolean matain) {
        // Unlike most forwarders this one has no null check, so init must have run first.
        this.mStageCoordinatorExt.setAnimationState(matain);
    }

    public void moveTaskToSplitStage(StageCoordinator stageCoordinator, ShellTaskOrganizer taskOrganizer, int taskId, boolean toTop, SyncTransactionQueue.TransactionRunnable finishedCallback) {
    }

    public void moveTasksToSplitStages(StageCoordinator stageCoordinator, ShellTaskOrganizer taskOrganizer, int topTaskId, int bottomTaskId, int topType, int bottomType, SyncTransactionQueue.TransactionRunnable finishedCallback) {
    }

    public boolean moveToSplitScreen(int userId, PendingIntent pendingIntent, Intent fillInIntent, Bundle options, int position) {
        return mStageCoordinator.getExtImpl().moveToSplitScreen(userId, pendingIntent, fillInIntent, options, position);
    }

    public void onDividerStartDrag() {
        if (mStageCoordinatorExt != null) {
            mStageCoordinatorExt.onDividerStartDrag();
        }
    }

    /**
     * Stores every collaborator the other methods rely on and starts the singletons that observe
     * folding and the divider service. The receiver is registered last, after mMainExecutor is
     * set, and only with the large-screen feature.
     */
    public void onOrganizerRegistered(final Context context, SplitScreenController splitScreenController, StageCoordinator stageCoordinator, ShellTaskOrganizer shellTaskOrganizer, SyncTransactionQueue syncTransactionQueue, TransactionPool transactionPool, ShellExecutor shellExecutor) {
        SplitToggleHelper.getInstance().init(splitScreenController);
        DisplayFoldObserver.getInstance().registerDisplayFoldListener(context, shellExecutor);
        StackDividerService.getInstance().registerStackDivider(context);
        mDivider = splitScreenController;
        mTaskOrganizer = shellTaskOrganizer;
        mSyncQueue = syncTransactionQueue;
        mStageCoordinator = stageCoordinator;
        mTransactionPool = transactionPool;
        mMainExecutor = shellExecutor;
        mCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.split_rounded_corner_size);
        if (SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            registerScreenOffandUserSwitchBroadcastReceiver(context);
            SplitScreenUtils.initRecommendAppList(context);
        }
    }

    public void onStartTaskToSplit() {
        if (this.mStageCoordinatorExt != null) {
            this.mStageCoordinatorExt.onStartTaskToSplit();
        }
    }

    public void prepareEnterMinimize(final boolean enterMinimize) {
        // Passing false does not clear an earlier request; it only skips the call.
        if (mStageCoordinatorExt != null && enterMinimize) {
            mStageCoordinatorExt.setNeedEnterMinimizedSplit();
        }
    }

    public boolean prepareEnterNormal(final boolean toTopStage) {
        return false;
    }

    public boolean removeSplitStatusListener(final SplitScreenStateChangedDispatcher.SplitStatusListener listener) {
        SplitScreenStateChangedDispatcher.getInstance().removeListener(listener);
        return true;
    }

    public void setDividerShow(StageCoordinator stageCoordinator, boolean shouldHideDivider) {
    }

    public void setDropAnimalStatus(final boolean isDropAnimal) {
        if (mStageCoordinatorExt != null) {
            mStageCoordinatorExt.setDropAnimalStatus(isDropAnimal);
        }
    }

    /**
     * Adds or removes taskId while keeping at most one entry; a repeated add or removing an absent
     * id changes nothing.
     */
    public void setMaintainLayerTask(final int taskId, final boolean maintain) {
        if (maintain) {
            if (!this.mMaintainLayerStateList.contains(taskId)) {
                this.mMaintainLayerStateList.add(taskId);
            }
        } else if (this.mMaintainLayerStateList.contains(taskId)) {
            // Integer.valueOf selects remove(Object); remove(int) would treat taskId 5 as list
            // index 5.
            this.mMaintainLayerStateList.remove(Integer.valueOf(taskId));
        }
    }

    public boolean startIntentInMinimize(final PendingIntent currentIntent, final Intent replaceIntent, final int userId, final Bundle options) {
        // There is no null check here, so init must already have attached a StageCoordinatorExt.
        return this.mStageCoordinatorExt.startIntentInMinimize(currentIntent, replaceIntent, userId, options);
    }

    public boolean startIntentToFullScreen(PendingIntent pendingIntent, Intent intent, Bundle bundle, ActivityManager.RunningTaskInfo runningTaskInfo) {
        return mStageCoordinator.getExtImpl().startIntentToFullScreen(pendingIntent, intent, bundle, runningTaskInfo);
    }

    public void startPairIntent(final Intent mainIntent, final Intent sideIntent, final int mainTaskId, final int taskId, final int startType, final Bundle options) {
        mStageCoordinator.getExtImpl().startPairIntent(mainIntent, sideIntent, mainTaskId, taskId, startType, options);
    }

    public void updateMinimizedVisibleSize() {
        if (mStageCoordinatorExt != null) {
            mStageCoordinatorExt.updateMinimizedVisibleSize();
        }
    }

    public void moveToSplitScreen(ActivityManager.RunningTaskInfo runningTaskInfo, HardwareBuffer thumbnail, int orientation, boolean isStartHome,
        int appType, PendingIntent pendingIntent, Intent fillInIntent, Bundle options, int transitionType) {

        // Any type other than 0 or 1 becomes 0; for example, 5 is passed on as 0.
        if (transitionType != 0 && transitionType != 1) {
            transitionType = 0;
        }
        if (pendingIntent != null && fillInIntent == null) {
            // A pending intent always reaches the coordinator with a non-null fill-in intent, an
            // empty one if none was given.
            fillInIntent = new Intent();
        }
        mStageCoordinator.getExtImpl().startIntentAndTaskWithSlideAnim(runningTaskInfo, thumbnail, orientation, isStartHome, appType, pendingIntent,
            fillInIntent, options, transitionType);
    }
}
