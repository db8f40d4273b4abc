/*
 * Adds device-specific split-screen behaviour around a StageCoordinator and its main and side
 * StageTaskListener stages: control-bar touch, tap and drag, divider and control-bar menus,
 * minimized split through MinimizedSplitManager, pair and slide-animated launches, zoom-window
 * handling and recents pair cleanup. A Transitions observer records the latest transition binder
 * and forwards ready, merge and finish events, so one stored TransitionFinishCallback can follow
 * merges and fire when its transition ends. Surface-bound updates and divider visibility are
 * paused and resumed through two SplitScreenDefer objects, and several flags are cleared by
 * delayed runnables on the main executor.
 */
package com.android.wm.shell.splitscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.ColorSpace;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.util.Slog;
import android.util.SparseArray;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.view.View;
import android.window.RemoteTransition;
import android.window.ScreenCapture;
import android.window.StartingWindowInfo;
import android.window.StartingWindowRemovalInfo;
import android.window.TaskAppearedInfo;
import android.window.TransitionInfo;
import android.window.TransitionRequestInfo;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellAnimThread;
import com.android.wm.shell.ShellMainThread;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.ShellTaskOrganizerExt;
import com.android.wm.shell.common.DisplayImeController;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.common.split.SplitLayout;
import com.android.wm.shell.common.split.SplitScreenConstants;
import com.android.wm.shell.common.split.SplitWindowManager;
import com.android.wm.shell.recents.RecentTasksController;
import com.android.wm.shell.shared.TransactionPool;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.splitscreen.animation.AnimationRunner;
import com.android.wm.shell.splitscreen.animation.ChangeAnimationSpec;
import com.android.wm.shell.splitscreen.animation.SurfaceAnimator;
import com.android.wm.shell.splitscreen.tips.GestureGuideManager;
import com.android.wm.shell.splitscreen.tips.SplitTipsManager;
import com.android.wm.shell.transition.Transitions;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.compatui.FastClickUtil;
import com.oplus.content.OplusIntent;
import com.oplus.splitscreen.DividerConstant;
import com.oplus.splitscreen.DividerMenu;
import com.oplus.splitscreen.DividerUtils;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitControlBarMenu;
import com.oplus.splitscreen.SplitScreenDefer;
import com.oplus.splitscreen.SplitScreenDragUtils;
import com.oplus.splitscreen.SplitScreenStateChangedDispatcher;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.applock.AppLockManager;
import com.oplus.splitscreen.applock.PendingStartInfo;
import com.oplus.splitscreen.observer.DisplayFoldObserver;
import com.oplus.splitscreen.observer.OplusZoomStateObserver;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.SplitScreenCombinationIconUtil;
import com.oplus.splitscreen.util.SplitScreenUtils;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;
import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

public class StageCoordinatorExt implements SplitStageDragPolicy.SplitDragHandler,
        ShellTaskOrganizerExt.StartingWindowStateChangeListener, OplusZoomStateObserver.ZoomWindowObserver {
    private static final long FORCE_ENTER_NORMAL_DELAY = 800L;
    /**
     * Options key set to true before an encrypted app that is still locked is started alone
     * through its launcher intent in adjustZoomOrMirageModeWhenPairIntent.
     */
    public static final String KEY_IS_ENCRYPTAPP = "EncryptApp";
    public static final int MAIN_TASK_LAYER = 0;
    /**
     * Display ids at or above this value make adjustZoomOrMirageModeWhenPairIntent start just the
     * matching intent on its own and drop the pair launch.
     */
    public static final int MIRAGE_ID_BASE = 10000;
    /**
     * User id that minimized package strings mark with a ':999' suffix and that setMultiAppFlags
     * maps to flag 4096 instead of 2048.
     */
    private static final int MULTI_APP_USER_ID = 999;
    private static final String PRIMARY_APP_NAME_KEY = "primaryAppName";
    public static final int PROMOTE_LAYER_FOR_ENTER_NORMAL_STATE = 2;
    /**
     * How many recently used packages onControlBarClicked asks for; the menu then appends one
     * 'allApps' entry, so it holds at most five items.
     */
    public static final int RECENTS_APP_NUMS = 4;
    /**
     * Milliseconds after setEnterNormalType before mResetEnterNormalType pushes -1.
     */
    private static final int RESET_ENTER_NORMAL_TIMEOUT = 1000;
    /**
     * Milliseconds after setIsEnteringMinimized before the entering-minimized state is reported
     * false again.
     */
    private static final int RESET_IS_ENTERING_MINIMIZED_TIMEOUT = 600;
    /**
     * Milliseconds an orientation lock from lockOrientation lasts before resetOrientation unsets
     * it.
     */
    private static final int RESET_ORIENTATION_TIMEOUT = 1000;
    private static final String SECONDARY_APP_NAME_KEY = "secondaryAppName";
    public static final int SIDE_TASK_LAYER = 1;
    private static final String TAG = "StageCoordinatorExt";
    /**
     * Delay in milliseconds used by postDelayExitSplitScreen before mExitSplitForOneSideVisible
     * runs.
     */
    private static final int TIMEOUT = 400;
    /**
     * Windowing mode value matched by isCompactWindowWhenStartWithLegacyTransition.
     */
    public static final int WINDOWING_MODE_COMPACTWINDOW = 120;
    /**
     * Windowing mode value that marks a task as a zoom window in the pair-launch and zoom-hiding
     * scans.
     */
    public static final int WINDOWING_MODE_ZOOM = 100;

    /**
     * Created only when the large-screen feature is present; every use checks it for null.
     */
    private SplitControlBarMenu mControlBarMenu;
    /**
     * Created only when mEnable is true, so callers test it for null before hiding or showing it.
     */
    private DividerMenu mDividerMenu;
    /**
     * Set by setIsChangingFocusedTaskTransition and consumed by
     * handleChangingFocusedTaskTransitionIfNeed, which clears it only when a drag policy exists to
     * restore the dragged leash.
     */
    private boolean mIsChangingFocusedTask;
    /**
     * Non-null from a control-bar touch down until resetDragState; while set, a new touch down is
     * treated as an invalid sequence.
     */
    private SplitStageDragPolicy mStageDragPolicy;
    private SurfaceControl mToDismissLeash;
    /**
     * Most recent transition seen in preHandleRequest or onTransitionReady, replaced by the
     * playing transition on merge; the finish observer compares against it before clearing the
     * opening-full-app flag.
     */
    private IBinder mTransitionBinder;
    /**
     * One pending finish callback at a time; createTransitionFinishCallback replaces any earlier
     * one, and TransitionFinishCallback.onFinished clears this field after firing.
     */
    private TransitionFinishCallback mTransitionFinishCallback;
    /**
     * Read once at construction; when false, mMinimizedSplitManager stays null and the
     * minimized-split calls that check it do nothing.
     */
    private final boolean mEnableMinimizedSplit =
            SystemProperties.getBoolean("persist.sys.minimized_split_feature_enable", true);

    /**
     * Runs the stage swap animation started by startSwapTask.
     */
    private final SplitScreenAnimator mSplitScreenAnimator = new SplitScreenAnimator();

    /**
     * Touch and layout callbacks for one stage's control bar. The two instances are told apart by
     * identity against mMainControlBarListener, so the main bar must be wired to that field and
     * the side bar to mSideControlBarListener.
     */
    public class ControlBarListenerImpl implements SplitControlBarManager.ControlBarListener {
        /**
         * True when touch down moved focus and deferred surface-bound updates; touch up resumes
         * them once and clears it.
         */
        private boolean mHasDeferUpdateSurfaceBounds;
        /**
         * Marks a touch sequence that began while an older drag policy was still alive; moves are
         * dropped and the up event only clears this flag.
         */
        private boolean inValidTouchEvent = false;

        private ControlBarListenerImpl() {}

        /**
         * Converts the bar's stage-local bounds to global ones by the stage's top-left and, only
         * when they differ from the cached value, updates the cache, reports the new region and
         * hides the open menu, whose anchor is now stale.
         */
        @Override
        public void onControlBarLayoutChanged(Rect realBounds) {
            boolean mainControlBar = mMainControlBarListener == this;
            Rect globalBarBounds = mainControlBar ? mMainControlBarGlobalBounds : mSideControlBarGlobalBounds;
            Rect newGlobalBounds = offsetControlBarBoundsToGlobal(realBounds, mainControlBar);
            if (!globalBarBounds.equals(newGlobalBounds)) {
                globalBarBounds.set(newGlobalBounds);
                // The second argument is true for the side bar, the inverse of mainControlBar.
                ReflectionHelper.OplusSplitScreenManager_setSplitControlBarRegion(newGlobalBounds, !mainControlBar);
                if (mControlBarMenu != null) {
                    mControlBarMenu.hideMenu();
                }
            }
        }

        /**
         * Opens the control-bar menu for this bar's stage; a null view is ignored.
         */
        @Override
        public void onSingleTapUp(View sourceControlBar) {
            if (sourceControlBar == null) return;
            boolean mainControlBar = mMainControlBarListener == this;
            StageTaskListener sourceStageTaskListener = mainControlBar ? mMainStage : mSideStage;
            // When this stage already has focus the menu opens at once; otherwise the delayed open
            // below uses a Handler bound to the calling thread's looper, 200 ms later.
            if (sourceStageTaskListener.isFocused()) {
                onControlBarClicked(mainControlBar, sourceControlBar);
            } else {
                // Wait for the focus change before showing the menu.
                new Handler().postDelayed(() -> {
                    onControlBarClicked(mainControlBar, sourceControlBar);
                }, 200L);
            }
        }

        /**
         * Starts a possible stage drag. Focus is first moved to the touched stage, with
         * surface-bound updates deferred across that focus change and resumed on touch up.
         */
        @Override
        public void onTouchDown(SplitControlBarTouchState state) {
            boolean isMain = mMainControlBarListener == this;
            StageTaskListener sourceStageTaskListener = isMain ? mMainStage : mSideStage;
            StageTaskListener targetTaskListener = isMain ? mSideStage : mMainStage;
            if (!sourceStageTaskListener.isFocused()) {
                deferUpdateSurfaceBounds();
                mHasDeferUpdateSurfaceBounds = true;
                try {
                    // Errors from the activity task manager are printed and the touch goes on
                    // without the focus change.
                    ActivityTaskManager.getService().setFocusedTask(sourceStageTaskListener.getTopVisibleChildTaskId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An existing policy means the last drag was not reset yet, so the whole sequence is
            // flagged invalid rather than replacing the policy mid-gesture.
            if (mStageDragPolicy != null) {
                inValidTouchEvent = true;
                Slog.d(TAG, "invalid touch down.");
                return;
            }
            Rect sourceStageBounds = isMain ? getMainStageBounds() : getSideStageBounds();
            Rect targetStageBounds = isMain ? getSideStageBounds() : getMainStageBounds();
            // Drag is built on the inner screen of a fold device and on any non-fold device;
            // otherwise no policy is created and the later move and up events do nothing.
            if (DisplayFoldObserver.getInstance().isInnerScreen() || !SplitToggleHelper.getInstance().isFoldDevice()) {
                Log.d(TAG, "creat SplitStageDragPolicy, innerScreent");
                mStageDragPolicy = new SplitStageDragPolicy(mContext,
                        sourceStageTaskListener, targetTaskListener, sourceStageBounds, targetStageBounds,
                        mSplitLayoutSupplier, StageCoordinatorExt.this);
                mStageDragPolicy.onDown(state);
                inValidTouchEvent = false;
            }
        }

        /**
         * Forwards moves to the drag policy unless the sequence is invalid or the policy's dim
         * animation is running. The main bar forwards only when the policy's motion stage is the
         * main stage; side-bar moves skip that check.
         */
        @Override
        public void onTouchMove(SplitControlBarTouchState state) {
            if (inValidTouchEvent) {
                Slog.d(TAG, "invalid touch event.");
                return;
            }
            boolean isMain = mMainControlBarListener == this;
            if (mStageDragPolicy != null && !mStageDragPolicy.isDimAnimating()) {
                if (isMain && mStageDragPolicy.getMotionStage() != mMainStage) return;
                mStageDragPolicy.onMove(state);
            }
        }

        /**
         * Ends a touch sequence: an invalid one is just reset; otherwise deferred surface-bound
         * updates resume before the policy sees the up event, with the same dim-animation and
         * motion-stage filters as onTouchMove.
         */
        @Override
        public void onTouchUp(SplitControlBarTouchState state) {
            Log.d(TAG, "onTouchUp");
            if (inValidTouchEvent) {
                inValidTouchEvent = false;
                Slog.d(TAG, "invalid touch up/cancel.");
                return;
            }
            if (mHasDeferUpdateSurfaceBounds) {
                continueUpdateSurfaceBounds();
                mHasDeferUpdateSurfaceBounds = false;
            }
            if (mStageDragPolicy != null && !mStageDragPolicy.isDimAnimating()) {
                boolean isMain = mMainControlBarListener == this;
                if (isMain && mStageDragPolicy.getMotionStage() != mMainStage) {
                    Log.d(TAG, "not handle touch up");
                    return;
                }
                Log.d(TAG, "handle touch up");
                mStageDragPolicy.onUp(state);
            }
        }
    }

    /**
     * Two distinct listener instances; ControlBarListenerImpl methods pick the main or side stage
     * by comparing themselves with the first.
     */
    private final ControlBarListenerImpl mMainControlBarListener = new ControlBarListenerImpl();
    private final ControlBarListenerImpl mSideControlBarListener = new ControlBarListenerImpl();

    /**
     * When split screen in swap-animation.
     */
    private boolean mPerformingSwapAnimation = false;
    /**
     * Cleared once both stages have children, once both are empty, and in
     * afterApplyExitSplitScreen; when both gain children under shell transitions while it is set,
     * a warning is logged.
     */
    private boolean mNeedEnterSplitScreen = false;
    /**
     * Gate for enterMinimizedSplit: set by setNeedEnterMinimizedSplit and onStartTaskToSplit,
     * cleared on entering minimized, entering normal split or exiting minimized.
     */
    private boolean mNeedEnterMinimizedSplit = false;

    /**
     * Deferred by deferApplyDividerVisibility; reset on split exit, when both stages become empty
     * and after an intent-and-task start.
     */
    private final SplitScreenDefer mApplyDividerVisibilityDefer = new SplitScreenDefer();
    /**
     * Deferred while a touch changes focus and during the swap and slide animations, resumed
     * through continueUpdateSurfaceBounds; isUpdateSurfaceBoundsDeferred exposes its state.
     */
    private final SplitScreenDefer mUpdateSurfaceBoundsDefer = new SplitScreenDefer();

    /**
     * Last global control-bar regions reported for each stage; compared before reporting so
     * unchanged bounds are not sent again.
     */
    private final Rect mMainControlBarGlobalBounds = new Rect();
    private final Rect mSideControlBarGlobalBounds = new Rect();

    /**
     * Null until onPreRootTaskInfoChanged first runs, then mirrors whether the inner screen is in
     * use; onControlBarClicked treats null like unfolded.
     */
    private Boolean mIsUnfold = null;
    /**
     * True while both tasks of a pair match the rule in onAddSplitPair; it hides both control bars
     * and keeps tips from showing.
     */
    private boolean mFakeSplitMode = false;
    /**
     * Created on first add and set back to null when the last listener is removed.
     */
    private ArrayList<OnStageHasChildrenChangeListener> mOnStageHasChildrenChangeListeners = null;
    private boolean mExiting = false;
    /**
     * Last divider visibility written by setDividerShown; starts true, so a first call with true
     * writes nothing.
     */
    private boolean mDividerShown = true;
    /**
     * Set when the fold state changes while split is visible, consumed by
     * showTipsOnFoldedStateChange.
     */
    private boolean mFoldedStateChange = false;
    private boolean mInGestureAnimation = false;

    /**
     * The reset runnables are kept as fields so removeCallbacks can cancel the same instance that
     * executeDelayed posted.
     */
    private final Runnable mExitSplitForOneSideVisible = () -> exitSplitScreenForOneStageVisible();
    private final Runnable mResetOrientation = () -> resetOrientation();
    private final Runnable mResetEnterNormalType = () -> resetEnterNormalType();
    private final Runnable mResetIsEnteringMinimized = () -> resetIsEnteringMinimized();

    private int mUiMode = -1;
    private boolean mKeyguardShowing = false;
    private boolean mNeedRestoreMinimizedState = false;

    /**
     * Set when a starting window is added for a task whose base package is in
     * mExcludeStartingWindowPkgList, and cleared when that task's starting window is removed; the
     * id is -1 when none is tracked.
     */
    private boolean mIsTargetStartingWindowOnTop = false;
    private int mTargetStartingWindowTaskId = -1;

    /**
     * Forwards every shell transition event to this class after updating shared state: the current
     * transition binder, the opening-full-app flag and the relaunch-request flag.
     */
    private final Transitions.TransitionObserver mTransitionObserver = new Transitions.TransitionObserver() {
        @Override
        public void onTransitionFinished(IBinder transition, boolean aborted) {
            LogUtil.debugD(TAG, "onTransitionFinished, transition=" + transition + ", aborted=" + aborted);
            // Clears the opening-full-app flag only for the transition recorded last, so a
            // different transition finishing earlier leaves it set.
            if (transition != null && transition.equals(mTransitionBinder)
                    && SplitToggleHelper.getInstance().isOpeningFullApp()) {
                SplitToggleHelper.getInstance().resetOpeningFullApp();
            }
            StageCoordinatorExt.this.onTransitionFinished(transition, aborted);
        }

        @Override
        public void onTransitionMerged(IBinder merged, IBinder playing) {
            LogUtil.debugD(TAG, "onTransitionMerged, merged=" + merged + ", playing=" + playing);
            // After a merge the playing transition is the one that will finish, so it becomes the
            // tracked binder.
            mTransitionBinder = playing;
            StageCoordinatorExt.this.onTransitionMerged(merged, playing);
        }

        @Override
        public void onTransitionReady(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t,
                SurfaceControl.Transaction finishT) {
            if (LogUtil.DEBUG) {
                LogUtil.logDebugForTransitionInfo(TAG, "onTransitionReady, transition=" + transition, info);
            }
            mTransitionBinder = transition;
            // Any ready transition ends the relaunch request raised in preHandleRequest.
            SplitToggleHelper.getInstance().setAppReLaunchRequest(false);
            StageCoordinatorExt.this.onTransitionReady(transition, info, t, finishT);
        }

        @Override
        public void onTransitionStarting(IBinder transition) {
            LogUtil.debugD(TAG, "onTransitionStarting, transition=" + transition);
            StageCoordinatorExt.this.onTransitionStarting(transition);
        }
    };

    /**
     * Packages whose tasks make isCtsPackage return true.
     */
    private List<String> mCtsPkgList = Arrays.asList(new String[]{"android.view.inputmethod.cts"});
    /**
     * Base-activity packages whose starting windows are tracked in onStartingWindowAdding and
     * whose splash screen onStartTaskToSplit may hide.
     */
    public List<String> mExcludeStartingWindowPkgList = Arrays.asList(new String[]{"com.taobao.taobao"});

    /**
     * Feature switches read once in the constructor: mEnable gates the divider menu, the other
     * three follow the large-screen feature.
     */
    private final boolean mEnable;
    private final boolean mEnableControlBarMenu;
    private final boolean mEnableFakeSplitMode;
    private final boolean mEnableSplitTips;
    private final Context mContext;
    private final StageCoordinator mStageCoordinator;
    private final StageTaskListener mMainStage;
    private final StageTaskListener mSideStage;
    private final Supplier<SplitLayout> mSplitLayoutSupplier;
    private final ShellTaskOrganizer mTaskOrganizer;
    private final SyncTransactionQueue mSyncQueue;
    private final ShellExecutor mMainExecutor;
    private final TransactionPool mTransactionPool;
    private SplitTipsManager mTipsManager;
    private PowerManager mPowerManager;
    private MinimizedSplitManager mMinimizedSplitManager;
    private final DividerOrientationController mDividerOrientationController;
    private final Optional<RecentTasksController> mRecentTasks;
    private final int mDisplayId;
    private final DisplayImeController mDisplayImeController;
    private final SplitScreenTransitions mSplitTransitions;
    private final Transitions mTransitions;

    /**
     * Stores the collaborators, builds the optional managers and menus, then registers with the
     * task organizer, the transitions and the zoom-state observer; registration comes last because
     * those callbacks can reach the fields set above.
     */
    public StageCoordinatorExt(
            Context context, StageCoordinator stageCoordinator,
            Supplier<SplitLayout> splitLayoutSupplier,
            ShellTaskOrganizer taskOrganizer, SyncTransactionQueue syncQueue,
            TransactionPool transactionPool,
            StageTaskListener mainStage, StageTaskListener sideStage,
            SurfaceSession session,
            ShellExecutor mainExecutor,
            Optional<RecentTasksController> recentTasks,
            DisplayImeController displayImeController,
            int displayId,
            SplitScreenTransitions transitions,
            Transitions transitionsToUse) {
        mEnable = SplitToggleHelper.getInstance().hasColorSplitFeature();
        mEnableControlBarMenu = SplitToggleHelper.getInstance().hasLargeScreenFeature();
        mEnableFakeSplitMode = SplitToggleHelper.getInstance().hasLargeScreenFeature();
        mEnableSplitTips = SplitToggleHelper.getInstance().hasLargeScreenFeature();
        mContext = context;
        mStageCoordinator = stageCoordinator;
        mMainStage = mainStage;
        mSideStage = sideStage;
        mSplitLayoutSupplier = splitLayoutSupplier;
        mTaskOrganizer = taskOrganizer;
        mSyncQueue = syncQueue;
        mMainExecutor = mainExecutor;
        mTransactionPool = transactionPool;
        mTipsManager = SplitTipsManager.getInstance(context);
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // The manager exists only when the minimized-split property is on; later calls either
        // guard on null or require it.
        if (mEnableMinimizedSplit) {
            mMinimizedSplitManager = new MinimizedSplitManager(
                    context, taskOrganizer, stageCoordinator,
                    mainStage, sideStage, syncQueue,
                    transactionPool, splitLayoutSupplier, session, mainExecutor);
        }
        mDividerOrientationController = new DividerOrientationController(context, stageCoordinator,
                mainStage, sideStage, mainExecutor, splitLayoutSupplier, syncQueue, transactionPool);

        mRecentTasks = recentTasks;
        mDisplayId = displayId;
        mDisplayImeController = displayImeController;

        createDividerMenu();
        createControlBarMenu();
        registerNavigationModeChangeObserver();

        // Lets the task organizer call back into this object, including the starting-window
        // listener methods.
        mTaskOrganizer.setStageCoordinator(this);
        mSplitTransitions = transitions;
        mTransitions = transitionsToUse;
        mTransitions.registerObserver(mTransitionObserver);

        OplusZoomStateObserver.getInstance().addForZoomWindowObserver(this);
    }

    /**
     * Adds the DEVICE_FOLD hidden flag to both control bars when folded while split is active, and
     * removes it when unfolded even if split is inactive; both bars change in one transaction
     * applied here. Folded with split inactive changes nothing.
     */
    private void adjustSplitControlBarVisibility(boolean unfold) {
        if (mMainStage != null && mSideStage != null && (unfold || mMainStage.isActive())) {
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            if (!unfold) {
                mMainStage.getExtImpl().addControlBarHiddenFlag(SplitControlBarManager.HiddenFlag.DEVICE_FOLD, transaction);
                mSideStage.getExtImpl().addControlBarHiddenFlag(SplitControlBarManager.HiddenFlag.DEVICE_FOLD, transaction);
            } else {
                mMainStage.getExtImpl().removeControlBarHiddenFlag(SplitControlBarManager.HiddenFlag.DEVICE_FOLD, transaction);
                mSideStage.getExtImpl().removeControlBarHiddenFlag(SplitControlBarManager.HiddenFlag.DEVICE_FOLD, transaction);
            }
            transaction.apply();
        }
    }

    /**
     * Decides whether a pair launch is replaced by a single launch; true means the caller stops.
     * Checks run in order: primary app encrypted and locked, secondary encrypted and locked, a
     * matching task on a display id of at least MIRAGE_ID_BASE, then a package stashed in
     * minimized split. Zoom tasks of either package are put back to normal windowing on the way
     * without stopping the pair.
     */
    private boolean adjustZoomOrMirageModeWhenPairIntent(Intent primaryIntent, Intent secondIntent,
            int primaryUserId, int secondUserId, Bundle options) {
        if (primaryIntent != null && secondIntent != null) {
            SplitScreenController controller = SplitToggleHelper.getInstance().peekDivider();
            // A locked encrypted app is started alone through its launcher intent with
            // KEY_IS_ENCRYPTAPP set; true is returned even when the package has no launcher
            // intent.
            if (isEncryptAndNoPassApp(primaryIntent, primaryUserId)) {
                options.putBoolean(KEY_IS_ENCRYPTAPP, true);
                Intent launchIntent = mContext.getPackageManager()
                        .getLaunchIntentForPackage(primaryIntent.getPackage());
                if (launchIntent != null) {
                    controller.startIntent(PendingIntent.getActivityAsUser(mContext, 0, launchIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE, null,
                            UserHandle.of(primaryUserId)), primaryUserId, null, -1, options, null, -1);
                }
                return true;
            }
            if (isEncryptAndNoPassApp(secondIntent, secondUserId)) {
                options.putBoolean(KEY_IS_ENCRYPTAPP, true);
                Intent launchIntent = mContext.getPackageManager()
                        .getLaunchIntentForPackage(secondIntent.getPackage());
                if (launchIntent != null) {
                    controller.startIntent(PendingIntent.getActivityAsUser(mContext, 0, launchIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE, null,
                            UserHandle.of(secondUserId)), secondUserId, null, -1, options, null, -1);
                }
                return true;
            }
            SparseArray<TaskAppearedInfo> taskAppearedInfos = mTaskOrganizer.getTasks();
            String primaryPkg = primaryIntent.getPackage();
            String secondPkg = secondIntent.getPackage();
            // The pair is remembered for updateRecommendAppList before any of the early returns
            // below.
            SplitScreenUtils.setPendingUpdateRecommendAppPair(new Pair<>(primaryPkg, secondPkg));
            if (taskAppearedInfos != null && taskAppearedInfos.size() != 0) {
                // Walks the organizer's tasks from the last index down; the first task of either
                // package on a high display id ends the scan.
                for (int i = taskAppearedInfos.size() - 1; i >= 0; i--) {
                    ActivityManager.RunningTaskInfo taskInfo = taskAppearedInfos.valueAt(i).getTaskInfo();
                    if (taskInfo == null) {
                        continue;
                    }
                    ComponentName realActivity = taskInfo.realActivity;
                    if (realActivity == null) {
                        continue;
                    }
                    String targetPkg = realActivity.getPackageName();
                    if (targetPkg != null && (targetPkg.equals(primaryPkg) || targetPkg.equals(secondPkg))) {
                        Log.d(TAG, "adjustZoomOrMirageModeWhenPairIntent mTargetPkg:" + targetPkg
                                + " pkg1:" + primaryPkg + " pkg2:" + secondPkg
                                + " displayId:" + taskInfo.displayId
                                + " windowMode:" + taskInfo.getWindowingMode());
                        // The task is on a display id at or above MIRAGE_ID_BASE, so only that
                        // package's intent is started, for its own user, and the pair is dropped.
                        if (taskInfo.displayId >= MIRAGE_ID_BASE) {
                            boolean isPrimary = targetPkg.equals(primaryPkg);
                            int userId = isPrimary ? primaryUserId : secondUserId;
                            Intent intent = isPrimary ? primaryIntent : secondIntent;
                            controller.startIntent(PendingIntent.getActivityAsUser(mContext, 0, intent,
                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE, null,
                                    UserHandle.of(userId)), userId, null, -1, null, null, -1);
                            return true;
                        }
                        // A zoom task of either package is hidden and queued back to null bounds,
                        // windowing mode 0 and the bottom of its parent, then the scan goes on.
                        if (taskInfo.getWindowingMode() == WINDOWING_MODE_ZOOM) {
                            ReflectionHelper.OplusZoomWindowManager_hideZoomWindow(14);
                            WindowContainerTransaction wct = new WindowContainerTransaction();
                            wct.setBounds(taskInfo.token, null);
                            wct.setWindowingMode(taskInfo.token, 0);
                            wct.reorder(taskInfo.token, false);
                            mSyncQueue.queue(wct);
                        }
                    }
                }
            }
            // With a package stashed in minimized split, the launch becomes a single start of the
            // other app. The stash string may end in ':999'. Example: stash 'pkg.a:999' with
            // primary 'pkg.a' for user 999 starts the secondary; stash 'pkg.b' with secondary
            // 'pkg.b' for user 0 starts the primary; no match starts the secondary.
            if (mMinimizedSplitManager != null) {
                String pkgInMinimized = mMinimizedSplitManager.getPkgInMinimized();
                if (pkgInMinimized != null) {
                    int userInMinimized;
                    if (pkgInMinimized.endsWith(":" + MULTI_APP_USER_ID)) {
                        pkgInMinimized = pkgInMinimized.substring(0, pkgInMinimized.indexOf(":"));
                        userInMinimized = MULTI_APP_USER_ID;
                    } else {
                        userInMinimized = 0;
                    }
                    if (pkgInMinimized.equals(primaryPkg) && userInMinimized == primaryUserId) {
                        startIntentFromPkg(secondPkg, secondUserId);
                        return true;
                    }
                    if (pkgInMinimized.equals(secondPkg) && userInMinimized == secondUserId) {
                        startIntentFromPkg(primaryPkg, primaryUserId);
                        return true;
                    }
                    startIntentFromPkg(secondPkg, secondUserId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the divider menu when mEnable is set; the policy answers what the menu may offer and
     * the handler performs the chosen action.
     */
    private void createDividerMenu() {
        if (!mEnable) return;

        mDividerMenu = new DividerMenu(mContext, mSplitLayoutSupplier, new DividerMenu.SplitMenuPolicy() {

            @Override
            public boolean canSaveSplitPair() {
                // Saving is refused when both stages show the same package under the same uid; any
                // exception while reading them leaves saving allowed.
                boolean canSave = true;
                try {
                    String pair1 = SplitScreenCombinationIconUtil.getPackageName(mContext, mMainStage.mRootTaskInfo);
                    String pair2 = SplitScreenCombinationIconUtil.getPackageName(mContext, mSideStage.mRootTaskInfo);
                    int userId1 = mMainStage.getTopChildTaskUid();
                    int userId2 = mSideStage.getTopChildTaskUid();
                    if (pair1.equals(pair2) && userId1 == userId2) {
                        canSave = false;
                    }
                } catch (Exception e) {
                }
                return canSave;
            }

            @Override
            public boolean canToggleDividerOrientation() {
                return mDividerOrientationController.canToggleDividerOrientation();
            }

            @Override
            public boolean supportToggleDividerOrientation() {
                return mDividerOrientationController.supportToggleDividerOrientation();
            }
        }, new DividerMenu.SplitMenuHandler() {

            @Override
            public void onSaveSplitPair() {
                try {
                    int user = ActivityManager.getCurrentUser();
                    Context asUserContext = mContext.createContextAsUser(new UserHandle(user), 0);
                    // Saves the last child of the side stage, the last child of the main stage and
                    // the side position, as the current user.
                    new SplitScreenCombinationIconUtil(asUserContext).addSplitScreenCombination(
                            mSideStage.mChildrenTaskInfo.valueAt(mSideStage.getChildCount() - 1),
                            mMainStage.mChildrenTaskInfo.valueAt(mMainStage.getChildCount() - 1),
                            mStageCoordinator.getSideStagePosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSwapDockedTask() {
                startSwapTask();
                StackDividerStatisticUtils.swapDockedStack(mContext);
            }

            @Override
            public void toggleDividerOrientation() {
                // Repeated taps within the fast-click window are dropped.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                // When vertical division is forced, the controller is told it was entered from the
                // menu before toggling.
                if (DividerOrientation.isForceVerticalDivision()) {
                    mDividerOrientationController.onEnterForceVerticalSplit("menu");
                }
                mDividerOrientationController.toggleDividerOrientation();
            }
        });
    }

    private void dealBottomTaskPositionWhenShowIme(TransitionInfo info, SurfaceControl.Transaction transaction) {
        if (info.getType() == 2) {
            for (int i = info.getChanges().size() - 1; i >= 0; i--) {
                TransitionInfo.Change change = info.getChanges().get(i);
                if (change.getMode() == 6 && change.hasFlags(1048576) && change.getTaskInfo() != null
                        && change.getTaskInfo().taskId != mMainStage.getTopVisibleChildTaskId()) {
                    mSideStage.getTopVisibleChildTaskId();
                }
            }
        }
    }

    private void exitSplitScreenForOneStageVisible() {
        boolean mainVisible = mMainStage.mRootTaskInfo.isVisible;
        boolean onlyOneVisible = mainVisible != mSideStage.mRootTaskInfo.isVisible;
        boolean bothHaveChildren = mMainStage.mHasChildren && mSideStage.mHasChildren;
        if (onlyOneVisible && bothHaveChildren) {
            (mainVisible ? mMainStage : mSideStage).getTopVisibleChildTaskId();
        }
    }

    /**
     * True only when split is active, the task is known to the organizer with a leash, and the top
     * visible task of the opposite stage has a leash. A task found in neither stage is handled
     * like a side-stage task, so the main stage's top task is checked.
     */
    private boolean exitSplitScreenWithSlideAnim(int taskIdToSlideAnimation) {
        if (!mMainStage.isActive()) return false;
        if (mTaskOrganizer.getRunningTaskInfo(taskIdToSlideAnimation) == null) return false;
        if (mTaskOrganizer.peekTaskLeash(taskIdToSlideAnimation) == null) return false;
        StageTaskListener targetStage =
                mMainStage.containsTask(taskIdToSlideAnimation) ? mMainStage :
                    (mSideStage.containsTask(taskIdToSlideAnimation) ? mSideStage : null);
        StageTaskListener topStage = (targetStage == mMainStage ? mSideStage : mMainStage);
        int topStageTaskId = topStage.getTopVisibleChildTaskId();
        return mTaskOrganizer.peekTaskLeash(topStageTaskId) != null;
    }

    private void exitSplitScreenWithSlideAnimAndShellTransition(WindowContainerTransaction wct,
            SurfaceControl leash, ScreenCapture.ScreenshotHardwareBuffer buffer, Runnable startRunnable,
            Runnable endRunnable, Boolean isSideStage, Rect startBounds, Rect endBounds, Rect rootBounds,
            int taskId) {}

    private StageTaskListener getEnableMinimalOverlayStage() {
        if (mSplitLayoutSupplier.get() == null) {
            return null;
        }
        if (!MinimalTaskOverlay.isDisplaySupport()) {
            return null;
        }
        mStageCoordinator.getSideStagePosition();
        return null;
    }

    /**
     * Returns the size of the lower or right-hand stage along the split axis. Stacked stages both
     * have left 0: a motion stage (0,1200,1080,2400) yields its height 1200. Side by side, the
     * stage with left above 0 gives its width, e.g. non-motion (1200,0,2400,1080) beside a motion
     * stage at left 0 yields 1200.
     */
    private int getSwapDividerPosition(Rect motionStageStartBounds, Rect nonMotionStageStartBounds) {
        if (motionStageStartBounds.left == 0 && nonMotionStageStartBounds.left == 0) {
            return (motionStageStartBounds.top > 0) ? motionStageStartBounds.height() : nonMotionStageStartBounds.height();
        }
        return motionStageStartBounds.left > 0 ? motionStageStartBounds.width() : nonMotionStageStartBounds.width();
    }

    /**
     * Returns 0 when the dragged stage is the side stage with the other stage at the origin, or
     * the main stage with the other stage away from it; any other combination yields 1. Example:
     * main stage dragged, non-motion bounds at left 1200 gives 0.
     */
    private int getSwapSidePosition(StageTaskListener fullStage, Rect nonMotionStageStartBounds) {
        boolean isSideStageAndFullscreen = (fullStage == mSideStage && nonMotionStageStartBounds.left == 0
                && nonMotionStageStartBounds.top == 0);
        boolean isMainStageAndNonFullscreen = (fullStage == mMainStage && (nonMotionStageStartBounds.left != 0
                || nonMotionStageStartBounds.top != 0));
        // 0: top or left, 1: bottom or right
        return (isSideStageAndFullscreen || isMainStageAndNonFullscreen) ? 0 : 1;
    }

    private boolean isInExcludeStartingWindowPkgList(StartingWindowInfo info) {
        return isInExcludeStartingWindowPkgList(info.taskInfo);
    }

    /**
     * Offsets a copy by the stage bounds' top-left; the input rectangle is left unchanged.
     */
    private Rect offsetControlBarBoundsToGlobal(Rect bounds, Rect stageBounds) {
        Rect globalBounds = new Rect(bounds);
        globalBounds.offset(stageBounds.left, stageBounds.top);
        return globalBounds;
    }

    /**
     * Reports a replace choice to the statistics helper: the package on the tapped side is the one
     * replaced and the other is kept, with the tapped stage's position. True means the main
     * stage's bar.
     */
    private void onClickExchangeMenu(boolean onLeftControlBar) {
        String topTaskPackageName = mMainStage.getExtImpl().getTopChildTaskPackageName();
        String topTaskPackageName1 = mSideStage.getExtImpl().getTopChildTaskPackageName();
        String replacePackageName = onLeftControlBar ? topTaskPackageName : topTaskPackageName1;
        String keepPackageName = onLeftControlBar ? topTaskPackageName1 : topTaskPackageName;
        int pos = onLeftControlBar ? mStageCoordinator.getMainStagePosition() : mStageCoordinator.getSideStagePosition();
        StackDividerStatisticUtils.onSplitScreenExchangeMenu(
                mContext, replacePackageName, keepPackageName, pos);
    }

    /**
     * Opens the app menu beneath a control bar while split root info exists and the device is
     * unfolded or its fold state is still unknown. The bar's global center is passed relative to
     * the root center, and the top sits 8 dp below the bar's global top. Example: bar center x 300
     * with root center x 1200 gives -900.
     */
    private void onControlBarClicked(boolean isMain, View controlBar) {
        if (mControlBarMenu != null && mStageCoordinator.mRootTaskInfo != null) {
            if (mIsUnfold == null || mIsUnfold) {
                Rect globalBounds = offsetControlBarBoundsToGlobal(new Rect(controlBar.getLeft(), controlBar.getTop(),
                        controlBar.getRight(), controlBar.getBottom()),
                        (isMain ? mMainStage : mSideStage).mRootTaskInfo.configuration.windowConfiguration.getBounds());
                ArrayList<SplitControlBarMenu.AppMenuItem> menuItems = new ArrayList<>();
                // Recently used apps of the last two days.
                List<String> recentApps = ReflectionHelper.OplusSplitScreenManager_getRecentUsedApp(RECENTS_APP_NUMS,
                        172800000L, true, null);
                if (recentApps != null) {
                    for (String packageName : recentApps) {
                        menuItems.add(new SplitControlBarMenu.AppMenuItem(packageName,
                                SplitScreenUtils.getApplicationIcon(mContext, packageName)));
                    }
                }
                // The 'allApps' entry comes last, after up to RECENTS_APP_NUMS recent packages.
                menuItems.add(new SplitControlBarMenu.AppMenuItem("allApps",
                        mContext.getDrawable(R.drawable.split_screen_all_apps_icon_1)));
                int rootCenterX = getRootBounds().centerX();
                mControlBarMenu.showAtLocation(isMain, globalBounds.centerX() - rootCenterX,
                        DividerUtils.dpToPx(8.0F, mContext.getResources()) + globalBounds.top, menuItems);
            }
        }
    }

    /**
     * Applies the current unfold state to both control bars.
     */
    private void onUnfoldStateChanged(Boolean oldUnfold) {
        adjustSplitControlBarVisibility(mIsUnfold);
    }

    /**
     * Registers for changes of the secure navigation_mode setting on a Handler of the constructing
     * thread; the callback just calls the base implementation.
     */
    private void registerNavigationModeChangeObserver() {
        Uri uri = Settings.Secure.getUriFor("navigation_mode");
        mContext.getContentResolver().registerContentObserver(uri, false, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }
        });
    }

    /**
     * The gesture guide is flagged and removed while the keyguard shows or the screen is off, and
     * only unflagged otherwise; nothing here shows it again.
     */
    private void resetGuide() {
        boolean isKeyGuardOrPowerOff = mKeyguardShowing || !mPowerManager.isScreenOn();
        LogUtil.debugD(TAG, "resetGuide isKeyGuardOrPowerOff=" + isKeyGuardOrPowerOff);
        if (isKeyGuardOrPowerOff) {
            GestureGuideManager.getInstance(mContext).setIsKeyGuardOrPowerOff(true);
            GestureGuideManager.getInstance(mContext).removeGestureGuideIfNeed();
        } else {
            GestureGuideManager.getInstance(mContext).setIsKeyGuardOrPowerOff(false);
        }
    }

    /**
     * Ignored without the feature or when the value is unchanged, so updateFakeSplitMode runs only
     * on a real change.
     */
    private void setFakeSplitMode(boolean fakeSplitMode) {
        if (!mEnableFakeSplitMode) {
            return;
        }
        if (mFakeSplitMode == fakeSplitMode) {
            return;
        }
        mFakeSplitMode = fakeSplitMode;
        updateFakeSplitMode();
    }

    /**
     * Puts the screenshot on a new BLAST layer at layer 2147483646, one below Integer.MAX_VALUE,
     * and shows it at once. Returns null when there is no buffer; the caller owns the returned
     * leash and must remove it.
     */
    private SurfaceControl showScreenshotWhenEnter(ScreenCapture.ScreenshotHardwareBuffer buffer) {
        SurfaceControl screenshotLeash;
        if (buffer != null && buffer.getHardwareBuffer() != null) {
            SurfaceControl.Transaction t = new SurfaceControl.Transaction();
            screenshotLeash = new SurfaceControl.Builder(new SurfaceSession()).setName("SplitSurfaceSnapshotTmpForEnter")
                    .setFormat(-3).setSecure(buffer.containsSecureLayers())
                    .setCallsite("SplitSurfaceSnapshotTmpForEnter#startAnimation").setBLASTLayer().build();
            t.setBuffer(screenshotLeash, buffer.getHardwareBuffer());
            t.setColorSpace(screenshotLeash, buffer.getColorSpace());
            t.setLayer(screenshotLeash, 2147483646);
            t.show(screenshotLeash);
            t.apply();
        } else {
            screenshotLeash = null;
        }
        return screenshotLeash;
    }

    /**
     * Reaches the private mSplitWindowManager of the given layout through reflection; any failure,
     * including a missing field, is only logged.
     */
    private void splitWindowManager_setConfiguration(SplitLayout splitLayout, Configuration configuration) {
        try {
            Field field = splitLayout.getClass().getDeclaredField("mSplitWindowManager");
            field.setAccessible(true);
            ((SplitWindowManager) field.get(splitLayout)).setConfiguration(configuration);
        } catch (Exception e) {
            Log.d(TAG, "splitWindowManager_setConfiguration failed catch:" + e.getMessage());
        }
    }

    /**
     * Moves the divider leash to the divider bounds' top-left in t; requires a split layout and
     * skips a null or released leash.
     */
    private void updateDividerPosition(SurfaceControl.Transaction t) {
        SurfaceControl dividerLeash = mSplitLayoutSupplier.get().getDividerLeash();
        if (dividerLeash != null && dividerLeash.isValid()) {
            Slog.d(TAG, "sideDividerPosition:" + mSplitLayoutSupplier.get().getDividerBounds());
            t.setPosition(dividerLeash, mSplitLayoutSupplier.get().getDividerBounds().left,
                    mSplitLayoutSupplier.get().getDividerBounds().top);
        }
    }

    /**
     * Applies mFakeSplitMode to both stages: on, the control bars get the FAKE_SPLIT hidden flag
     * and the dividers are shown; off, the flag is removed and tips may show. An exception skips
     * applying the transaction.
     */
    private void updateFakeSplitMode() {
        if (!mEnableFakeSplitMode) {
            return;
        }
        try {
            SurfaceControl.Transaction t = new SurfaceControl.Transaction();
            if (mFakeSplitMode) {
                mMainStage.getExtImpl().addControlBarHiddenFlag(SplitControlBarManager.HiddenFlag.FAKE_SPLIT, t);
                mSideStage.getExtImpl().addControlBarHiddenFlag(SplitControlBarManager.HiddenFlag.FAKE_SPLIT, t);
                mMainStage.getExtImpl().setDividerShow(true);
                mSideStage.getExtImpl().setDividerShow(true);
            } else {
                mMainStage.getExtImpl().removeControlBarHiddenFlag(SplitControlBarManager.HiddenFlag.FAKE_SPLIT, t);
                mSideStage.getExtImpl().removeControlBarHiddenFlag(SplitControlBarManager.HiddenFlag.FAKE_SPLIT, t);
                showTips();
            }
            t.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Takes one stage's bar bounds, makes them global with the extra offset, caches them and
     * reports the region; a stage with no bar bounds keeps its old cached value.
     */
    private void updateSplitStageControlBarRegion(int offsetX, int offsetY, boolean isMain) {
        Rect localBounds = (isMain ? mMainStage : mSideStage).getExtImpl().getSplitControlBarLocalBounds();
        if (localBounds != null) {
            Rect globalBounds = offsetControlBarBoundsToGlobal(localBounds, offsetX, offsetY, isMain);
            (isMain ? mMainControlBarGlobalBounds : mSideControlBarGlobalBounds).set(globalBounds);
            ReflectionHelper.OplusSplitScreenManager_setSplitControlBarRegion(globalBounds, !isMain);
        }
    }

    /**
     * The list is created lazily; the same listener may be added more than once.
     */
    public void addOnStageHasChildrenChangeListener(OnStageHasChildrenChangeListener listener) {
        if (mOnStageHasChildrenChangeListeners == null) {
            mOnStageHasChildrenChangeListeners = new ArrayList<OnStageHasChildrenChangeListener>();
        }
        mOnStageHasChildrenChangeListeners.add(listener);
    }

    public void adjustTaskStateBeforeExitSplitScreen(int exitReason, StageTaskListener toTopStage,
            WindowContainerTransaction wct) {}

    /**
     * Cleans up after split exits: menus hidden, both defers reset, the enter flag and the enter
     * and exit types cleared, and the pending enter task id set to 0. For exit reason 4 with a top
     * stage, the top tasks of both stages are passed so a self-split task can be removed.
     */
    public void afterApplyExitSplitScreen(int exitReason, StageTaskListener toTopStage) {
        if (mDividerMenu != null) {
            mDividerMenu.hideMenuIfNeed();
        }
        if (mControlBarMenu != null) {
            mControlBarMenu.hideMenu();
        }
        if (4 == exitReason && toTopStage != null) {
            int topTaskId = toTopStage.getTopVisibleChildTaskId();
            ReflectionHelper.OplusSplitScreenManager_removeSelfSplitTaskIfNeed(topTaskId,
                    (toTopStage == mMainStage ? mSideStage : mMainStage).getTopVisibleChildTaskId());
        }
        mApplyDividerVisibilityDefer.reset();
        mUpdateSurfaceBoundsDefer.reset();
        mNeedEnterSplitScreen = false;
        SplitToggleHelper.getInstance().resetExitSplitType();
        SplitToggleHelper.getInstance().resetEnterNormalType();
        SplitToggleHelper.getInstance().setPendingEnterSplitTaskId(0);
    }

    /**
     * Moves the root of the stage chosen by getEnableMinimalOverlayStage to the bottom when the
     * device supports minimal overlays and such a stage exists.
     */
    public void applyMinimalTaskChanges(WindowContainerTransaction wct) {
        if (!MinimalTaskOverlay.isDeviceSupport()) {
            return;
        }
        StageTaskListener enableOverlayTaskStage = getEnableMinimalOverlayStage();
        if (enableOverlayTaskStage != null) {
            wct.reorder(enableOverlayTaskStage.mRootTaskInfo.token, false);
        }
    }

    /**
     * Attaches to the display area with feature id 0.
     */
    @Override
    public void attachToDisplayArea(SurfaceControl surfaceControl, SurfaceControl.Transaction t) {
        attachToDisplayArea(0, surfaceControl, t);
    }

    @Override
    public void attachToSplitContainerLayer(SurfaceControl sc, SurfaceControl.Transaction transaction) {
    }

    /**
     * Drops recents split pairs for each id above zero; with no recents controller nothing
     * happens.
     */
    public void breakPairedTaskInRecent(int mainTaskId, int sideTaskId) {
        mRecentTasks.ifPresent(recentTasks -> {
            if (mainTaskId > 0) {
                recentTasks.removeSplitPair(mainTaskId);
            }
            if (sideTaskId > 0) {
                recentTasks.removeSplitPair(sideTaskId);
            }
        });
    }

    /**
     * Picks the stage at the given position by comparing with the side stage position, and refuses
     * the drop when that stage's minimal task overlay is on.
     */
    public boolean canDropAtPosition(int position) {
        return !(mStageCoordinator.getSideStagePosition() == position ? mSideStage : mMainStage).getExtImpl()
                .isMinimalTaskOverlayEnabled();
    }

    @Override
    public void cancelDividerFadeAnimator() {
    }

    /**
     * Clears the launch root for the given stage's root task; any stage other than the main stage
     * maps to the side stage, and null is ignored.
     */
    public void clearLaunchRootTask(StageTaskListener stage, WindowContainerTransaction wct) {
        if (stage != null) {
            wct.setLaunchRoot((stage != mMainStage ? mSideStage : mMainStage).mRootTaskInfo.token, null, null);
        }
    }

    public void continueApplyDividerVisibility(Runnable transaction) {
    }

    /**
     * Resumes updates deferred by deferUpdateSurfaceBounds, passing no pending action.
     */
    public void continueUpdateSurfaceBounds() {
        mUpdateSurfaceBoundsDefer.goOn(null);
    }

    /**
     * Packs both tasks into a PendingStartInfo (enter type 11, to type 1, position, intents,
     * users, ratio and ids) and returns the extra bundle from AppLockManager; when either task is
     * not running an empty bundle comes back.
     */
    public Bundle creatExtraBundleForRecents(int mainTaskId, int sideTaskId, int sidePosition, int splitRatio) {
        ActivityManager.RunningTaskInfo mainInfo = mTaskOrganizer.getRunningTaskInfo(mainTaskId);
        ActivityManager.RunningTaskInfo sideInfo = mTaskOrganizer.getRunningTaskInfo(sideTaskId);
        Bundle bundle = new Bundle();
        if (mainInfo != null && sideInfo != null) {
            PendingStartInfo pendingStartInfo = new PendingStartInfo();
            pendingStartInfo.enterSplitType = 11;
            pendingStartInfo.toType = 1;
            pendingStartInfo.sidePosition = sidePosition;
            pendingStartInfo.mainIntent = mainInfo.baseIntent;
            pendingStartInfo.mainUser = mainInfo.userId;
            pendingStartInfo.sideIntent = sideInfo.baseIntent;
            pendingStartInfo.sideUser = sideInfo.userId;
            pendingStartInfo.splitRatio = splitRatio;
            pendingStartInfo.mainTaskId = mainInfo.taskId;
            pendingStartInfo.sideTaskId = sideInfo.taskId;
            bundle = AppLockManager.createExtraBundle(pendingStartInfo, bundle);
        }
        return bundle;
    }

    /**
     * Needs the large-screen feature; the listener wraps this object.
     */
    public void createControlBarMenu() {
        if (!mEnableControlBarMenu) return;

        mControlBarMenu = new SplitControlBarMenu(mContext, mMainExecutor,
                new StageCoordinatorExtControlBarMenuListener(this));
    }

    /**
     * Keeps one callback; a later call replaces an earlier one without firing it.
     */
    public void createTransitionFinishCallback(IBinder transition, Transitions.TransitionFinishCallback finishCallback) {
        mTransitionFinishCallback = new TransitionFinishCallback(transition, finishCallback);
        LogUtil.debugD(TAG, "createTransitionFinishCallback, transiton=" + transition);
    }

    public void deferApplyDividerVisibility() {
        mApplyDividerVisibilityDefer.defer();
    }

    public void deferUpdateSurfaceBounds() {
        mUpdateSurfaceBoundsDefer.defer();
    }

    /**
     * Returns true when applying the layout offset is postponed by 100 ms on the shell main
     * thread, false when the caller should apply it now. Zero offsets, a configuration whose
     * large-screen state already matches the inner-screen state (with matching orientation on
     * white-swan devices), flip and tablet devices, non-fold devices and a missing handler all
     * return false.
     */
    public boolean delaySetLayoutOffsetTarget(int offsetX, int offsetY, SplitLayout splitLayout,
            ActivityManager.RunningTaskInfo mainInfo, ActivityManager.RunningTaskInfo sideInfo) {
        if (offsetX == 0 && offsetY == 0) {
            return false;
        }
        boolean whiteSwanDevice = SplitToggleHelper.getInstance().isWhiteSwanDevice();
        Rect rootBounds = splitLayout.getRootBounds();
        Rect configBounds = new Rect(mainInfo.configuration.windowConfiguration.getBounds());
        configBounds.union(sideInfo.configuration.windowConfiguration.getBounds());
        // The smaller side of the union of both stage bounds is converted to dp, e.g. min(2200,
        // 1800) at density 2.5 gives 720, and tested with DividerUtils.isLargeScreen.
        boolean configLargeScreen = DividerUtils.isLargeScreen(Math.round(
                Math.min(configBounds.width(), configBounds.height())
                / mContext.getResources().getDisplayMetrics().density));
        if (configLargeScreen == DisplayFoldObserver.getInstance().isInnerScreen() && (!whiteSwanDevice
                || (rootBounds.width() > rootBounds.height()) == (configBounds.width() > configBounds.height()))) {
            return false;
        }
        if (SplitToggleHelper.getInstance().isFlipDevice()) {
            return false;
        }
        if (SplitToggleHelper.getInstance().isTabletDevice()) {
            return false;
        }
        if (!SplitToggleHelper.getInstance().isTabletDevice() && !SplitToggleHelper.getInstance().isFoldDevice()) {
            return false;
        }
        Handler handler = ShellMainThread.getHandler();
        if (handler == null) {
            return false;
        }
        Log.d(TAG, "delaySetLayoutOffsetTarget configBounds=" + configBounds + ",rootBounds=" + rootBounds
                + ", unfold=" + DisplayFoldObserver.getInstance().isInnerScreen());
        // Offsets and layout are captured now, so the delayed call uses this moment's values.
        handler.postDelayed(() -> mStageCoordinator.setLayoutOffsetTarget(offsetX, offsetY, splitLayout), 100L);
        return true;
    }

    /**
     * Runs only when the manager exists and a minimized entry was requested; the request is
     * consumed before entering. On large-screen devices the package of the last child of the
     * single populated stage is sent to the launcher for recommendations, as the current user;
     * with both or neither stage populated nothing is sent.
     */
    public void enterMinimizedSplit(int stagePosition) {
        if (mMinimizedSplitManager != null && mNeedEnterMinimizedSplit) {
            mNeedEnterMinimizedSplit = false;
            mMinimizedSplitManager.enterMinimizedSplit(stagePosition);
            if (!SplitToggleHelper.getInstance().hasLargeScreenFeature()) return;
            if (mMainStage.mHasChildren && !mSideStage.mHasChildren) {
                int lastIndex = mMainStage.getChildCount() - 1;
                if (lastIndex >= 0) {
                    ActivityManager.RunningTaskInfo taskInfo = mMainStage.mChildrenTaskInfo.valueAt(lastIndex);
                    if (taskInfo != null) {
                        SplitScreenUtils.sendRecommendAppListToLauncher(taskInfo.realActivity.getPackageName(),
                                mContext.createContextAsUser(new UserHandle(ActivityManager.getCurrentUser()), 0));
                    }
                }
            }
            if (!mMainStage.mHasChildren && mSideStage.mHasChildren) {
                int lastIndex = mSideStage.getChildCount() - 1;
                if (lastIndex >= 0) {
                    ActivityManager.RunningTaskInfo taskInfo = mSideStage.mChildrenTaskInfo.valueAt(lastIndex);
                    if (taskInfo != null) {
                        SplitScreenUtils.sendRecommendAppListToLauncher(taskInfo.realActivity.getPackageName(),
                                mContext.createContextAsUser(new UserHandle(ActivityManager.getCurrentUser()), 0));
                    }
                }
            }
        }
    }

    public void enterNormalSplit() {
        enterNormalSplit(true);
    }

    /**
     * The pending minimized request is cleared even without a manager.
     */
    public void exitMinimizedSplit(boolean cancelMinimized) {
        if (mMinimizedSplitManager != null) {
            mMinimizedSplitManager.exitMinimizedSplit(cancelMinimized);
        }
        mNeedEnterMinimizedSplit = false;
    }

    /**
     * Logs the request and returns at once when split is not active.
     */
    public void exitSplitScreenByType(int toTopTaskId, int extraTransitionType) {
        LogUtil.debugD(TAG, "exitSplitScreenByType, toTopTaskId=" + toTopTaskId
                + ", type=" + extraTransitionType);
        if (!mMainStage.isActive()) {
            LogUtil.debugD(TAG, "exitSplitScreenByType, split screen is not active");
            return;
        }
        if (extraTransitionType != 200 ? extraTransitionType == 201 : !exitSplitScreenWithSlideAnim(toTopTaskId)) {
            if (!mMainStage.containsTask(toTopTaskId)) {
                mSideStage.containsTask(toTopTaskId);
            }
            mStageCoordinator.getSideStagePosition();
        }
    }

    public ActivityManager.RunningTaskInfo findTaskInfo(boolean isMain, int taskId) {
        if (isMain) {
            return mMainStage.getExtImpl().findTaskInfo(taskId);
        }
        return mSideStage.getExtImpl().findTaskInfo(taskId);
    }

    public Context getContext() {
        return mContext;
    }

    public Rect getMainStageBounds() {
        return new Rect();
    }

    /**
     * Requires the minimized feature, since the manager is null without it.
     */
    public StageTaskListener getMinimizedStashStage() {
        return mMinimizedSplitManager.getStashStage();
    }

    /**
     * Requires the minimized feature, since the manager is null without it.
     */
    public RemoteTransition getMinimizedToNormalRemoteTransition() {
        return mMinimizedSplitManager.getMinimizedToNormalRemoteTransition();
    }

    /**
     * Requires the minimized feature, since the manager is null without it.
     */
    public String getPkgInMinimized() {
        return mMinimizedSplitManager.getPkgInMinimized();
    }

    /**
     * Returns a copy of the split root's configured bounds, so callers may change it; requires
     * root task info.
     */
    public Rect getRootBounds() {
        Rect rootBounds = new Rect();
        rootBounds.set(mStageCoordinator.mRootTaskInfo.configuration.windowConfiguration.getBounds());
        return rootBounds;
    }

    /**
     * Returns -1 when the coordinator or its root task info is missing.
     */
    public int getRootTaskId() {
        if (mStageCoordinator != null) {
            ActivityManager.RunningTaskInfo rootTaskInfo = mStageCoordinator.mRootTaskInfo;
            if (rootTaskInfo != null) {
                return rootTaskInfo.taskId;
            }
        }
        return -1;
    }

    public Rect getSideStageBounds() {
        return new Rect();
    }

    public HashMap getSplitAppName() {
        return null;
    }

    public SplitLayout getSplitLayout() {
        return mSplitLayoutSupplier.get();
    }

    /**
     * Returns 0 when no split layout exists.
     */
    public int getSplitRatio() {
        if (mSplitLayoutSupplier.get() == null) {
            return 0;
        }
        Rect mainStageBounds = new Rect();
        Rect sideStageBounds = new Rect();
        int width = mainStageBounds.width();
        int height = mainStageBounds.height();
        if (sideStageBounds.top > mainStageBounds.top) {
            return height;
        }
        return width;
    }

    public SplitScreenTransitionExt getSplitTransitionExt() {
        return null;
    }

    public SplitScreenTransitions getSplitTransitions() {
        return mSplitTransitions;
    }

    /**
     * -1 means no task; the main stage is checked before the side stage.
     */
    public StageTaskListener getStageByChildTaskId(int taskId) {
        if (taskId == -1) {
            return null;
        }
        if (mMainStage.containsTask(taskId)) {
            return mMainStage;
        }
        if (mSideStage.containsTask(taskId)) {
            return mSideStage;
        }
        return null;
    }

    /**
     * Matches the task's parent id against each stage's root task id; a stage without root info is
     * skipped, and null means the task is in neither stage.
     */
    public StageTaskListener getStageOfTask(ActivityManager.RunningTaskInfo taskInfo) {
        if (mMainStage.mRootTaskInfo != null && taskInfo.parentTaskId == mMainStage.mRootTaskInfo.taskId) {
            return mMainStage;
        }
        if (mSideStage.mRootTaskInfo != null && taskInfo.parentTaskId == mSideStage.mRootTaskInfo.taskId) {
            return mSideStage;
        }
        return null;
    }

    public String getStagePackageName(boolean isMain) {
        if (isMain) {
            return mMainStage.getExtImpl().getTopChildTaskPackageName();
        } else {
            return mSideStage.getExtImpl().getTopChildTaskPackageName();
        }
    }

    @Override
    public SurfaceControl getSurfaceForTask(int taskId) {
        return mTaskOrganizer.peekTaskLeash(taskId);
    }

    /**
     * Side position 0 puts the side stage first, at the top or left. Example: with side position
     * 1, first returns the main stage's root info and second the side stage's.
     */
    public ActivityManager.RunningTaskInfo getTargetPosTask(boolean first) {
        StageTaskListener firstStageTaskListener = mStageCoordinator.getSideStagePosition() == 0 ?
                mSideStage : mMainStage;
        StageTaskListener secondTaskListener = mStageCoordinator.getSideStagePosition() == 0 ?
                mMainStage : mSideStage;
        return first ? firstStageTaskListener.mRootTaskInfo : secondTaskListener.mRootTaskInfo;
    }

    public Rect getTargetStageBounds(StageTaskListener dragStage) {
        return dragStage == mSideStage ? getSideStageBounds() : getMainStageBounds();
    }

    /**
     * Matches root task ids, not child ids; main is checked first.
     */
    public StageTaskListener getTargetStageById(int rootTaskId) {
        if (mMainStage.isRootTaskId(rootTaskId)) {
            return mMainStage;
        }
        if (mSideStage.isRootTaskId(rootTaskId)) {
            return mSideStage;
        }
        return null;
    }

    public int getTargetStartingWindowTaskId() {
        return mTargetStartingWindowTaskId;
    }

    @Override
    public SurfaceControl getZoomTaskSurface() {
        return mTaskOrganizer.getZoomTaskSurface();
    }

    /**
     * For sessions with extra type 1101, normal split is entered once the remote transition has
     * started.
     */
    public void handleAfterRemoteTransitionStart(IBinder transition, TransitionInfo info,
            SplitScreenTransitions.TransitSession session,
            SurfaceControl.Transaction t, SurfaceControl.Transaction finishT,
            Transitions.TransitionFinishCallback finishCallback) {
        if (session.mExtraTransitType == 1101) {
            enterNormalSplit();
        }
    }

    public void handleBeforeRemoteTransitionStart(IBinder transition, TransitionInfo info,
            SplitScreenTransitions.TransitSession session,
            SurfaceControl.Transaction t, SurfaceControl.Transaction finishT,
            Transitions.TransitionFinishCallback finishCallback) {
        LogUtil.debugD(TAG, "handleBeforeRemoteTransitionStart");
    }

    /**
     * Handles the transition flagged by setIsChangingFocusedTaskTransition: with a drag policy the
     * flag is cleared and the policy decides whether it restores the dragged stage's leash and
     * consumes the transition. Without a policy the flag stays set and false is returned.
     */
    public boolean handleChangingFocusedTaskTransitionIfNeed(TransitionInfo info,
            SurfaceControl.Transaction t, SurfaceControl.Transaction finishT,
            Transitions.TransitionFinishCallback finishCallback) {
        if (!mIsChangingFocusedTask) {
            return false;
        }
        if (mStageDragPolicy != null) {
            mIsChangingFocusedTask = false;
            return mStageDragPolicy.restoreDragStageLeashIfNeed(info, t, finishT, finishCallback);
        }
        return false;
    }

    /**
     * Returns true only when this method finished the dismiss itself. In minimized split with exit
     * type 1 and no dismiss top, minimized is left; if not both stages have children and no
     * gesture snapshot runs, the transition ends here. For the reason logged as no multi-window
     * support, the first change of mode 6 is put back at the origin in t and false lets the
     * default path run.
     */
    public boolean handlePendingDismissTransition(IBinder transition, SplitScreenTransitions.DismissSession session,
            TransitionInfo info, SurfaceControl.Transaction t, SurfaceControl.Transaction finishT,
            Transitions.TransitionFinishCallback finishCallback) {
        int exitSplitType = SplitToggleHelper.getInstance().getExitSplitType();
        if (isMinimized() && exitSplitType == 1 && session.mDismissTop == -1) {
            exitMinimizedSplit(false);
            boolean bothHasChild = mSideStage.mHasChildren && mMainStage.mHasChildren;
            boolean gestureSnapshotRunning = SplitToggleHelper.getInstance()
                    .isSplitScreenGestureSnapshotRunning();
            if (!bothHasChild && !gestureSnapshotRunning) {
                onTransitionFinished();
                return true;
            }
            LogUtil.debugD(TAG, "hook dismiss-top in handlePendingDismissTransition, bothHasChild=" + bothHasChild
                    + ", isSplitScreenGestureSnapshotRunning=" + gestureSnapshotRunning);
            return false;
        }
        if (session.mReason == 1) {
            for (int i = 0; i < info.getChanges().size(); i++) {
                TransitionInfo.Change change = info.getChanges().get(i);
                if (change.getMode() == 6) {
                    LogUtil.debugD(TAG, "reset position for " + change.getLeash()
                            + " when EXIT_REASON_APP_DOES_NOT_SUPPORT_MULTIWINDOW.");
                    t.setPosition(change.getLeash(), 0.0F, 0.0F);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Takes over pending enter transitions that lead into minimized split: the enter-minimized
     * type must be 5, 3, 1, 6 or a split-bar-menu type and the extra type an enter-minimized one.
     * Extra type 1103 targets position 1, other accepted types position 0; e.g. side position 1
     * with 1103 picks the side stage. The stage root is placed and rounded in t, applied here,
     * then minimized is entered, finishT built and the transition finished.
     */
    public boolean handlePendingEnterTransition(IBinder transition, TransitionInfo info,
            SurfaceControl.Transaction t, SurfaceControl.Transaction finishT, int extraTransitType,
            Transitions.TransitionFinishCallback finishCallback) {
        int enterMiniType = SplitToggleHelper.getInstance().getEnterMinimizedType();
        if ((enterMiniType != 5 && enterMiniType != 3 && enterMiniType != 1 && enterMiniType != 6
                && !SplitScreenUtils.isEnterMinimizedBySplitBarMenu(enterMiniType))
                || !SplitScreenUtils.isEnterMinimizedTransition(extraTransitType)) {
            return false;
        }
        int stagePosition = extraTransitType == 1103 ? 1 : 0;
        boolean isSideStage = mStageCoordinator.getSideStagePosition() == stagePosition;
        StageTaskListener stage = isSideStage ? mSideStage : mMainStage;
        Rect stageBounds = isSideStage ? getSideStageBounds() : getMainStageBounds();
        LogUtil.debugD(TAG, "start enter minimizedSplit transition"
                + ", enterMinimizedType = " + DividerConstant.enterMinimizedTypeToString(enterMiniType)
                + ", stagePosition = " + stagePosition
                + ", isSideStage = " + isSideStage
                + ", stageBounds = " + stageBounds);
        t.setPosition(stage.mRootLeash, stageBounds.left, stageBounds.top)
                .setCornerRadius(stage.mRootLeash,
                        mContext.getResources().getDimensionPixelSize(R.dimen.split_rounded_corner_size))
                .apply();
        // This enters only if a minimized entry was requested, while the next line needs the
        // minimized manager to exist.
        enterMinimizedSplit(stagePosition);
        mMinimizedSplitManager.buildFinishTransactionForEnterMinimized(info, finishT);
        onTransitionFinished();
        return true;
    }

    /**
     * During rotation in minimized split the minimized layout is restored in the finish
     * transaction.
     */
    public void handleRotationTransition(TransitionInfo info, SurfaceControl.Transaction t, SurfaceControl.Transaction finish) {
        if (isMinimized()) {
            LogUtil.debugD(TAG, "handleRotationTransition for minimizedSplit");
            restoreMinimizedState(finish);
        }
    }

    /**
     * For an enter type from a zoom-drag replacement, type 5 transitions get the dragged task,
     * matched by id and having no parent, reparented under the main stage root for replace type 12
     * or the side stage root otherwise, in both t and finishT so it stays after finishing. Returns
     * false so normal handling continues.
     */
    public boolean handleTransitionInNormalSplitScreenModeIfNeed(IBinder transition, TransitionInfo info,
            SurfaceControl.Transaction t, SurfaceControl.Transaction finishT,
            Transitions.TransitionFinishCallback finishCallback) {
        int enterNormalType = SplitToggleHelper.getInstance().getEnterNormalType();
        if (SplitScreenUtils.isReplaceByZoomDrag(enterNormalType)) {
            int replaceType = SplitScreenUtils.getReplaceByZoomDragType(enterNormalType);
            int zoomDragTaskId = SplitScreenUtils.getTaskIdForZoomDrag(enterNormalType);
            if (info.getType() == 5) {
                for (int i = info.getChanges().size() - 1; i >= 0; i--) {
                    TransitionInfo.Change change = info.getChanges().get(i);
                    ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                    // Changes with no task info, such as activity changes, are skipped.
                    if (taskInfo != null && taskInfo.taskId == zoomDragTaskId
                            && taskInfo.getParentTaskId() == -1) {
                        StageTaskListener targetStage = replaceType == 12 ? mMainStage : mSideStage;
                        t.reparent(change.getLeash(), targetStage.mRootLeash);
                        finishT.reparent(change.getLeash(), targetStage.mRootLeash);
                    }
                }
            }
        }
        return false;
    }

    public boolean hasChildTask(boolean isMain) {
        if (isMain) {
            return mMainStage.getExtImpl().hasChildTask();
        } else {
            return mSideStage.getExtImpl().hasChildTask();
        }
    }

    public void hideDividerMenu() {
        if (mDividerMenu != null) {
            mDividerMenu.hideMenuIfNeed();
        }
    }

    public void hideImeDimLayerWhenRemoveImeSurface() {
        mStageCoordinator.getSideStagePosition();
        if (mSplitLayoutSupplier.get() == null) {
            Log.e(TAG, "hideImeDimLayerWhenRemoveImeSurface fail, null SplitLayout");
        }
    }

    /**
     * Tips are hidden only with the feature on, the device unfolded and fake split off; this
     * variant records the hide, hideTipsNoRecord does not.
     */
    public void hideTips() {
        if (mEnableSplitTips && mIsUnfold && !mFakeSplitMode) {
            mTipsManager.hideTipsIfNeed(true);
        }
    }

    public void hideTipsNoRecord() {
        if (mEnableSplitTips && mIsUnfold && !mFakeSplitMode) {
            mTipsManager.hideTipsIfNeed(false);
        }
    }

    /**
     * Returns true after hiding the first zoom window whose task is the pair's main or side task,
     * registering a zoom observer that unregisters itself on the next hide. The scan runs from the
     * last index down.
     */
    public boolean hideZoomWindowWhenSplitPairStart(int mainTaskId, Bundle mainTaskOptions,
            int sideTaskId, Bundle sideTaskOptions, int mainUserId,
            int sideUserId, RemoteAnimationAdapter adapter) {
        SparseArray<TaskAppearedInfo> taskAppearedInfos = mTaskOrganizer.getTasks();
        if (taskAppearedInfos != null && taskAppearedInfos.size() != 0) {
            for (int i = taskAppearedInfos.size() - 1; i >= 0; --i) {
                TaskAppearedInfo taskAppearedInfo = taskAppearedInfos.valueAt(i);
                if (taskAppearedInfo != null && taskAppearedInfo.getTaskInfo().getWindowingMode() == WINDOWING_MODE_ZOOM) {
                    ActivityManager.RunningTaskInfo taskInfo = taskAppearedInfo.getTaskInfo();
                    if (taskInfo == null) {
                        return false;
                    }
                    Log.d(TAG, "hideZoomWindowWhenSplitPairStart mainTaskId:" + mainTaskId + " sideTaskId:"
                            + sideTaskId + " mTaskInfo:" + taskInfo.taskId);
                    if (taskInfo.taskId == mainTaskId || taskInfo.taskId == sideTaskId) {
                        ReflectionHelper.OplusZoomWindowManager_hideZoomWindow(14);
                        OplusZoomWindowManager.getInstance().registerZoomWindowObserver(new OplusZoomWindowObserver() {
                            @Override
                            public void onZoomWindowHide(OplusZoomWindowInfo oplusZoomWindowInfo) throws RemoteException {
                                Log.d(TAG, "onZoomWindowHide oplusZoomWindowInfo:" + oplusZoomWindowInfo);
                                OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(this);
                            }
                        });
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When entering minimized with type 6 on a device without the large-screen feature, home and
     * recents task leashes found in the transition are shown at full alpha both in the start
     * transaction and in a pooled transaction applied right away.
     */
    public void hookAnimatePendingSplitWithDisplayChange(IBinder transition, TransitionInfo info,
            SurfaceControl.Transaction startTransaction, SurfaceControl.Transaction finishT,
            Transitions.TransitionFinishCallback finishCallback) {
        if (SplitToggleHelper.getInstance().getEnterMinimizedType() == 6
                && !SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            SurfaceControl.Transaction transaction = mTransactionPool.acquire();
            List<ActivityManager.RunningTaskInfo> homeAndRecentsTasks = DividerUtils.getHomeAndRecentsTasks(mTaskOrganizer);
            for (int i = 0; i < info.getChanges().size(); i++) {
                TransitionInfo.Change change = info.getChanges().get(i);
                ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                if (taskInfo != null) {
                    for (ActivityManager.RunningTaskInfo task : homeAndRecentsTasks) {
                        if (task.taskId == taskInfo.taskId) {
                            startTransaction.show(change.getLeash()).setAlpha(change.getLeash(), 1.0f);
                            transaction.show(change.getLeash()).setAlpha(change.getLeash(), 1.0f);
                        }
                    }
                }
            }
            transaction.apply();
            mTransactionPool.release(transaction);
        }
    }

    /**
     * With enter normal type 14 the cancel is replaced: both stages are marked visible with
     * children, home is started and -1 is returned; other types pass cancelType through.
     */
    public int hookCancelPendingEnter(int cancelType) {
        if (SplitToggleHelper.getInstance().getEnterNormalType() == 14) {
            setSplitsVisible(true);
            startHome();
            return -1;
        }
        return cancelType;
    }

    /**
     * Restores the minimized layout in the finish transaction when minimized or entering it, and
     * resets the enter normal type unless it is 14, which hookCancelPendingEnter and
     * hookRemoteHandlerOnTransitionFinished check.
     */
    public void hookFinishTransactionOnFinish(TransitionInfo info, SurfaceControl.Transaction t) {
        if (LogUtil.DEBUG) {
            LogUtil.debugD(TAG, "hookFinishTransactionOnFinish, " + info);
        }
        if (isMinimized() || isEnteringMinimized()) {
            restoreMinimizedState(t);
            mMinimizedSplitManager.hookFinishTransactionOnFinish(info, t);
        }
        if (SplitToggleHelper.getInstance().getEnterNormalType() != 14) {
            SplitToggleHelper.getInstance().resetEnterNormalType();
        }
        dealBottomTaskPositionWhenShowIme(info, t);
    }

    /**
     * For a pending enter with extra type 1004, enter normal type 14 and active split: a valid
     * container layer is made opaque and false lets the remote handler finish; otherwise this
     * finishes the transition with wct and returns true. Errors return false.
     */
    public boolean hookRemoteHandlerOnTransitionFinished(IBinder transition, TransitionInfo info,
            SurfaceControl.Transaction t, SurfaceControl.Transaction finishT,
            Transitions.TransitionFinishCallback finishCallback, WindowContainerTransaction wct) {
        LogUtil.debugD(TAG, "hookRemoteHandlerOnTransitionFinished");
        if (mSplitTransitions.isPendingEnter(transition) && mSplitTransitions.mPendingEnter.mExtraTransitType == 1004
                && SplitToggleHelper.getInstance().getEnterNormalType() == 14 && mMainStage.isActive()) {
            try {
                if (mStageCoordinator.getSplitContainerLayer() != null
                        && mStageCoordinator.getSplitContainerLayer().isValid()) {
                    SurfaceControl.Transaction transaction = mTransactionPool.acquire();
                    transaction.setAlpha(mStageCoordinator.getSplitContainerLayer(), 1.0F).apply();
                    mTransactionPool.release(transaction);
                    return false;
                }
                finishCallback.onTransitionFinished(wct);
                return true;
            } catch (Exception e) {
                Slog.e(TAG, "hookRemoteHandlerOnTransitionFinished error, " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * Opening changes of mode 1 that have no parent are moved to the origin in t.
     */
    public void hookStartTransactionForOpeningActivityRecord(TransitionInfo info, SurfaceControl.Transaction t) {
        for (int i = 0; i < info.getChanges().size(); i++) {
            TransitionInfo.Change change = info.getChanges().get(i);
            if (change.getMode() == 1 && change.getParent() == null) {
                LogUtil.debugD(TAG, "hookStartTransactionForOpeningActivityRecord for " + change.getLeash());
                t.setPosition(change.getLeash(), 0.0F, 0.0F);
            }
        }
    }

    public boolean inGestureAnimation() {
        return mInGestureAnimation;
    }

    public boolean inSwapAnimation() {
        return mPerformingSwapAnimation;
    }

    /**
     * Returns false to let the caller start normally, true when the start is taken as a split
     * replacement. A task already in a stage returns true at once. Otherwise split must be active
     * with children in some stage; the pending minimized request is saved and cleared, and a
     * listener waits until both stages are empty to restore it.
     */
    public boolean interceptStartTaskOrIntentToSplit(int taskId, PendingIntent pendingIntent, Intent fillInIntent,
            int position, Bundle options) {
        if (!mMainStage.containsTask(taskId) && !mSideStage.containsTask(taskId)) {
            if (!mMainStage.isActive()) {
                return false;
            }
            boolean isNeedToMini = needEnterMinimizedSplit();
            mNeedEnterMinimizedSplit = false;
            if (!mMainStage.mHasChildren && !mSideStage.mHasChildren) {
                return false;
            }
            addOnStageHasChildrenChangeListener(new OnStageHasChildrenChangeListener() {
                @Override
                public void onStageHasChildrenChanged(boolean mainStageHasChildren) {
                    if (!mMainStage.mHasChildren && !mSideStage.mHasChildren) {
                        OnStageHasChildrenChangeListener listener = this;
                        // Removal is posted because notifyOnStageHasChildrenChange is iterating
                        // the list; removing during that loop would throw
                        // ConcurrentModificationException.
                        mMainExecutor.executeDelayed(() -> {
                            removeOnStageHasChildrenChangeListener(listener);
                            if (isNeedToMini) {
                                setNeedEnterMinimizedSplit();
                            }
                            if (pendingIntent != null) {
                                ActivityManager.getCurrentUser();
                            }
                        }, 1L);
                    }
                }
            });
        }
        return true;
    }

    public boolean isApplyDividerVisibilityDeferred() {
        return mApplyDividerVisibilityDefer.isDeferred();
    }

    /**
     * Large-screen only: true when the organizer knows the task and it is in compact window mode.
     */
    public boolean isCompactWindowWhenStartWithLegacyTransition(int taskId) {
        if (!SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            return false;
        }
        SparseArray<TaskAppearedInfo> taskAppearedInfos = mTaskOrganizer.getTasks();
        if (taskAppearedInfos != null && taskAppearedInfos.size() != 0) {
            for (int i = taskAppearedInfos.size() - 1; i >= 0; --i) {
                TaskAppearedInfo taskAppearedInfo = taskAppearedInfos.valueAt(i);
                if (taskAppearedInfo != null && taskAppearedInfo.getTaskInfo().taskId == taskId
                        && taskAppearedInfo.getTaskInfo().getWindowingMode() == WINDOWING_MODE_COMPACTWINDOW) {
                    Log.d(TAG, "taskId:" + taskId + " is compact window when startWithLegacyTransition");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null changes and changes without task info are skipped.
     */
    public boolean isCtsPackage(List<TransitionInfo.Change> changes) {
        for (TransitionInfo.Change change : changes) {
            if (change != null) {
                ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                if (taskInfo != null) {
                    ComponentName baseActivity = taskInfo.baseActivity;
                    if (baseActivity != null && mCtsPkgList.contains(baseActivity.getPackageName())) {
                        LogUtil.d(TAG, "isCtsPackage main cn = " + taskInfo.baseActivity + ",taskId=" + taskInfo.taskId);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An app counts as encrypted and not passed only when the user's privacy switch is on, the
     * package is encrypted for that user and its pass check fails.
     */
    public boolean isEncryptAndNoPassApp(Intent intent, int userId) {
        boolean privacySwitchEnable = SplitScreenDragUtils.isPrivacySwitchStateEnable(userId);
        String packageName = intent.getPackage();
        boolean isEncryptedPackage = false;
        boolean isEncryptAndNoPass = false;
        if (privacySwitchEnable) {
            isEncryptedPackage = OPlusAccessControlManager.getInstance().isEncryptedPackage(packageName, userId);
            if (isEncryptedPackage) {
                isEncryptAndNoPass = !OPlusAccessControlManager.getInstance().isEncryptPass(packageName, userId);
            }
        }
        Log.d(TAG, "isEncryptPassApp() isEncryptedPackage=" + isEncryptedPackage + ",packName=" + packageName
                + ",userId=" + userId + ",isEncryptAndNoPassApp=" + isEncryptAndNoPass
                + ",isEnable=" + privacySwitchEnable);
        return isEncryptAndNoPass;
    }

    /**
     * Returns false when the minimized feature is off.
     */
    public boolean isEnteringMinimized() {
        return mMinimizedSplitManager != null && mMinimizedSplitManager.isEnteringMinimized();
    }

    /**
     * False without the manager.
     */
    public boolean isEnteringMinimizedOrInMinimized() {
        if (mMinimizedSplitManager == null) {
            return false;
        }
        return mMinimizedSplitManager.isEnteringMinimized() || mMinimizedSplitManager.isMinimized();
    }

    public boolean isExiting() {
        return mExiting;
    }

    public boolean isIncludeTask(boolean isMain, int taskId) {
        if (isMain) {
            return mMainStage.getExtImpl().isIncludeTask(taskId);
        }
        return mSideStage.getExtImpl().isIncludeTask(taskId);
    }

    /**
     * Uses the layout's left-right split state; false with no layout.
     */
    public boolean isLandscape() {
        SplitLayout splitLayout = mSplitLayoutSupplier.get();
        if (splitLayout == null) {
            Log.e(TAG, "isLandscape fail, null SplitLayout");
            return false;
        }
        return splitLayout.isLeftRightSplit();
    }

    public boolean isMainStageActive() {
        return mMainStage != null && mMainStage.isActive();
    }

    public boolean isMinimized() {
        if (mMinimizedSplitManager != null) {
            return mMinimizedSplitManager.isMinimized();
        }
        return false;
    }

    public boolean isSplitDecorManagerIdle(boolean isMain) {
        return false;
    }

    public boolean isTargetStartingWindowOnTop() {
        return mIsTargetStartingWindowOnTop;
    }

    public boolean isUpdateSurfaceBoundsDeferred() {
        return mUpdateSurfaceBoundsDefer.isDeferred();
    }

    /**
     * Locks the requested orientation and schedules an unset after RESET_ORIENTATION_TIMEOUT; each
     * call first cancels the pending unset, so repeated calls extend the lock.
     */
    public void lockOrientation() {
        mMainExecutor.removeCallbacks(mResetOrientation);
        setSplitRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        LogUtil.debugD(TAG, "lockOrientation", true);
        mMainExecutor.executeDelayed(mResetOrientation, RESET_ORIENTATION_TIMEOUT);
    }

    @Override
    public void maintainSplitToZoomTaskState(int taskId, boolean visible) {
        ReflectionHelper.OplusSplitScreenManager_maintainSplitToZoomTaskState(taskId, visible);
    }

    /**
     * Puts a running task into the main stage and launches the pending intent beside it in one
     * transaction, then updates surface bounds once that transaction is synced. Returns false
     * without a split layout or when the task is unknown.
     */
    public boolean moveToSplitScreen(int mainTaskId,
            PendingIntent pendingIntent, Intent intent,
            Bundle options, int splitStagePosition) {
        final SplitLayout splitLayout = mSplitLayoutSupplier.get();
        if (splitLayout == null) {
            Log.e(TAG, "moveToSplitScreen fail, null SplitLayout");
            return false;
        }

        ActivityManager.RunningTaskInfo mainTaskInfo = mTaskOrganizer.getRunningTaskInfo(mainTaskId);
        if (mainTaskInfo == null) {
            Log.e(TAG, "moveToSplitScreen fail, null mainTaskInfo");
            return false;
        }

        splitLayout.init();
        WindowContainerTransaction wct = new WindowContainerTransaction();

        // The side position is set first so updateActivityOptions below targets the stage at that
        // position.
        mStageCoordinator.setSideStagePosition(splitStagePosition, wct);

        if (!mMainStage.isActive()) {
            mMainStage.activate(wct, false /* includingTopTask */);
        }
        wct.reorder(mStageCoordinator.mRootTaskInfo.token, true /* onTop */);
        wct.setForceTranslucent(mStageCoordinator.mRootTaskInfo.token, false /* force */);

        mMainStage.addTask(mainTaskInfo, wct);

        if (options == null) {
            options = new Bundle();
        }
        mStageCoordinator.updateActivityOptions(options, mStageCoordinator.getSideStagePosition());

        if (intent == null) {
            intent = new Intent();
        }
        // The launch carries FLAG_ACTIVITY_NO_USER_ACTION, which suppresses the user-leave hint
        // for the activity being covered.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        wct.sendPendingIntent(pendingIntent, intent, options);

        mTaskOrganizer.applyTransaction(wct);
        mSyncQueue.runInSync(t -> mStageCoordinator.updateSurfaceBounds(splitLayout, t, false));
        return true;
    }

    public boolean needEnterMinimizedSplit() {
        return mNeedEnterMinimizedSplit;
    }

    /**
     * Finishes an opening (or type 1105) transition without an enter animation when the tasks
     * coming to the top include both a stage root and a child of the same stage. The scan runs
     * from the end, so the kept values come from the lowest matching indexes. Example: a list
     * holding the side root and a side child sets both to the side stage and enters normal split.
     */
    public boolean needEnterNormalSplitWithoutEnterTransition(IBinder transition, TransitionInfo info,
            SurfaceControl.Transaction t, SurfaceControl.Transaction finishT,
            Transitions.TransitionFinishCallback finishCallback) {
        LogUtil.debugD(TAG, "needEnterNormalSplitWithoutEnterTransition");
        if (info.getType() == 1105 || TransitionUtil.isOpeningType(info.getType())) {
            ArrayList<ActivityManager.RunningTaskInfo> toTopTaskInfos =
                    SplitScreenUtils.getToTopTaskInfoFromTransitionInfo(info);
            boolean changeInSplitStageExist = false;
            boolean changeInActiveSplitStageExist = false;
            StageTaskListener childTaskStage = null;
            StageTaskListener rootTaskStage = null;
            for (int i = toTopTaskInfos.size() - 1; i >= 0; i--) {
                int taskId = toTopTaskInfos.get(i).taskId;
                StageTaskListener targetStageById = getTargetStageById(toTopTaskInfos.get(i).taskId);
                if (targetStageById != null) {
                    changeInActiveSplitStageExist = true;
                    rootTaskStage = targetStageById;
                }
                if (mMainStage.containsTask(taskId)) {
                    childTaskStage = mMainStage;
                } else if (mSideStage.containsTask(taskId)) {
                    childTaskStage = mSideStage;
                } else {
                    continue;
                }
                changeInSplitStageExist = true;
            }
            if (changeInSplitStageExist && changeInActiveSplitStageExist && childTaskStage == rootTaskStage) {
                // t is applied here because the transition is finished without going through an
                // animation.
                t.apply();
                enterNormalSplit(false);
                mStageCoordinator.finishEnterSplitScreen(finishT);
                finishCallback.onTransitionFinished(null);
                return true;
            }
        }
        return false;
    }

    public boolean needInterceptInMinimized(String packageName, String className) {
        if (mMinimizedSplitManager != null) {
            return mMinimizedSplitManager.needInterceptInMinimized(packageName, className);
        }
        return false;
    }

    public boolean needRestoreMinimizedState() {
        return mNeedRestoreMinimizedState;
    }

    /**
     * Listeners are called in order; a listener must not remove itself during this call.
     */
    public void notifyOnStageHasChildrenChange(boolean mainStageHasChildren) {
        if (mOnStageHasChildrenChangeListeners == null) {
            return;
        }
        for (OnStageHasChildrenChangeListener listener : mOnStageHasChildrenChangeListeners) {
            listener.onStageHasChildrenChanged(mainStageHasChildren);
        }
    }

    @Override
    public void notifySplitDragAnimationEnd(boolean finished) {
        SplitScreenStateChangedDispatcher.getInstance().notifySplitDragAnimationEnd(finished);
    }

    @Override
    public void notifySplitDragAnimationStart(boolean start) {
        SplitScreenStateChangedDispatcher.getInstance().notifySplitDragAnimationStart(start);
    }

    /**
     * Fake split mode turns on when both tasks run for the same user and both top activities come
     * from one fixed package, and off otherwise; an exception while reading them leaves the mode
     * unchanged.
     */
    public void onAddSplitPair(int mainTaskId, int sideTaskId) {
        if (!mEnableFakeSplitMode) {
            return;
        }
        try {
            ActivityManager.RunningTaskInfo sideInfo = mTaskOrganizer.getRunningTaskInfo(sideTaskId);
            ActivityManager.RunningTaskInfo mainInfo = mTaskOrganizer.getRunningTaskInfo(mainTaskId);
            setFakeSplitMode(sideInfo != null && mainInfo != null
                    && sideInfo.userId == mainInfo.userId
                    && "com.tencent.mm".equals(sideInfo.topActivityInfo.packageName)
                    && "com.tencent.mm".equals(mainInfo.topActivityInfo.packageName));
        } catch (Exception e) {
        }
    }

    public void onDisplayConfigurationChanged(int displayId, Configuration newConfig) {
        refreshDividerView(newConfig);
    }

    /**
     * When the letterbox lookup returns two rectangles, index 0 goes to the main stage and index 1
     * to the side stage at resize start.
     */
    public void onDividerStartDrag() {
        int mainTopTaskId = mMainStage.getExtImpl().getTopChildTaskId();
        int sideTopTaskId = mSideStage.getExtImpl().getTopChildTaskId();
        Rect[] letterbox = SplitToggleHelper.getInstance().getCurrentLetterbox(mainTopTaskId, sideTopTaskId);
        if (letterbox.length == 2) {
            mMainStage.getExtImpl().onResizeStart(letterbox[0]);
            mSideStage.getExtImpl().onResizeStart(letterbox[1]);
        }
    }

    /**
     * Hides both menus, remembers a fold change seen while split is visible for
     * showTipsOnFoldedStateChange, and forwards the state to the minimized manager.
     */
    public void onFoldedStateChanged(boolean folded) {
        if (folded) {
            mStageCoordinator.isSplitScreenVisible();
        }
        if (mDividerMenu != null) {
            mDividerMenu.hideMenuIfNeed();
        }
        if (mControlBarMenu != null) {
            mControlBarMenu.hideMenu();
        }
        if (mStageCoordinator.isSplitScreenVisible()) {
            mFoldedStateChange = true;
        }
        if (mMinimizedSplitManager != null) {
            mMinimizedSplitManager.onFoldedStateChanged(folded);
        }
    }

    /**
     * Records keyguard state and refreshes the gesture guide; then, unless minimized or inactive,
     * updates the IME dim layer when both stages have children and reports split mode off when
     * both stages are invisible while the keyguard shows.
     */
    public void onKeyguardVisibilityChanged(boolean showing) {
        mKeyguardShowing = showing;
        LogUtil.debugD(TAG, "onKeyguardVisibilityChanged KeyguardShowing=" + showing + " isScreenOn:"
                + mPowerManager.isScreenOn());
        resetGuide();
        if (isMinimized()) {
            return;
        }

        if (!mMainStage.isActive()) return;

        final boolean sideStageTopVisible = mSideStage.mHasChildren;
        final boolean mainStageTopVisible = mMainStage.mHasChildren;

        // Only update dim layer if both stage's top are visible.
        if (sideStageTopVisible && mainStageTopVisible) {
            updateDimLayerForImeWhenKeyguardVisibilityChanged(showing);
        }

        final boolean sideStageVisible = mSideStage.mVisible;
        final boolean mainStageVisible = mMainStage.mVisible;
        if (!sideStageVisible && !mainStageVisible && showing) {
            SplitScreenStateChangedDispatcher.getInstance().notifySplitScreenModeChanged(false);
        }
    }

    /**
     * Calls onUnfoldStateChanged on the first call and whenever the inner-screen state flips.
     */
    public void onPreRootTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) {
        Boolean oldUnfold = mIsUnfold;
        boolean innerScreen = DisplayFoldObserver.getInstance().isInnerScreen();
        if (mIsUnfold == null || mIsUnfold.booleanValue() != innerScreen) {
            mIsUnfold = innerScreen;
            onUnfoldStateChanged(oldUnfold);
        }
    }

    /**
     * Clears the divider remote-animating flag and requested orientation. With children in both
     * stages wct is queued and recents updates resume after it syncs; otherwise recents updates
     * resume at once and wct is not queued.
     */
    public void onRemoteAnimationCancelled(WindowContainerTransaction wct) {
        setDividerRemoteAnimating(false);
        setSplitRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSET);
        Log.d(TAG, " onRemoteAnimationCancelled mMainStage:" + mMainStage.getChildCount() + " mSideStage:"
                + mSideStage.getChildCount());
        if (mMainStage.getChildCount() != 0 && mSideStage.getChildCount() != 0) {
            mSyncQueue.queue(wct);
            mSyncQueue.runInSync(t -> {
                setShouldUpdateRecents(true);
            });
        } else {
            setShouldUpdateRecents(true);
        }
    }

    /**
     * When the root crosses the large-screen boundary, active split reports fold updating complete
     * after pending transactions, and inactive split resets the divider. The minimized manager,
     * divider menu and fake split mode are refreshed on every call.
     */
    public void onRootTaskInfoChanged(ActivityManager.RunningTaskInfo curTaskInfo,
            ActivityManager.RunningTaskInfo preRootTaskInfo) {
        if (DividerUtils.isLargeScreen(curTaskInfo.configuration) != DividerUtils.isLargeScreen(preRootTaskInfo.configuration)) {
            if (mMainStage.isActive()) {
                mSyncQueue.runInSync(transaction -> {
                    ReflectionHelper.OplusSplitScreenManager_notifyFoldUpdatingComplete();
                });
            } else if (mSplitLayoutSupplier.get() != null) {
                mSplitLayoutSupplier.get().resetDividerPosition();
            }
        }
        if (mMinimizedSplitManager != null) {
            mMinimizedSplitManager.onRootTaskInfoChanged(curTaskInfo, preRootTaskInfo);
        }
        if (mDividerMenu != null) {
            mDividerMenu.notifyConfigurationChanged();
        }
        updateFakeSplitMode();
    }

    /**
     * Swaps the minimized position on turns from rotation 1 or 3 to rotation 0 or 2.
     */
    public void onRotateChanged(int fromRotation, int toRotation) {
        LogUtil.debugD(TAG, "onRotateChanged  fromRotation=" + fromRotation + ",toRotation=" + toRotation);
        if (mMinimizedSplitManager != null
                && (fromRotation == 1 && toRotation == 0 || fromRotation == 3 && toRotation == 0
                || fromRotation == 3 && toRotation == 2 || fromRotation == 1 && toRotation == 2)) {
            mMinimizedSplitManager.swapMiniPositionWhenTabletDevice();
        }
    }

    /**
     * Records usage start for a task's top package when it appears; absent tasks and tasks without
     * a package are ignored.
     */
    public void onStageChildTaskStatusChanged(StageTaskListener stage, int taskId, boolean present, boolean visible) {
        boolean isMain = stage == mMainStage;
        if (present) {
            ActivityManager.RunningTaskInfo taskInfo = findTaskInfo(isMain, taskId);
            ActivityInfo topActivityInfo = taskInfo != null ? taskInfo.topActivityInfo : null;
            String packageName = topActivityInfo != null ? topActivityInfo.packageName : null;
            if (packageName != null) {
                StackDividerStatisticUtils.setAppUsageStartTimeAndPkgName(isMain, packageName);
            }
        }
    }

    /**
     * Reacts to a stage gaining or losing children. Both populated: normal split is entered
     * without shell transitions. Both empty: a pending divider-visibility defer is dropped. Only
     * main: minimized at the main position, without shell transitions. Only side: nothing for a
     * pair intent, else minimized at the side position unless shell transitions are on and the
     * type is not 1 or the device is large-screen.
     */
    public void onStageHasChildrenChanged(StageTaskListener stage, boolean fromPairIntent) {
        final boolean hasChildren = stage.mHasChildren;
        final boolean isSideStage = stage == mSideStage;
        LogUtil.debugD(TAG, "onStageHasChildrenChanged() isDropToNormal="
                + fromPairIntent + " hasChildren=" + hasChildren + ",isSideStage=" + isSideStage
                + ",mainStage(mHasChildren=" + mMainStage.mHasChildren + " mVisible=" + mMainStage.mVisible
                + ",isActive=" + mMainStage.isActive() + "),,mSideStage(mHasChildren="
                + mSideStage.mHasChildren + ",mVisible=" + mSideStage.mVisible + ")");

        // Despite its name this holds whether the main stage has children, not its visibility.
        final boolean mainStageVisible = mMainStage.mHasChildren;

        if (mainStageVisible && mSideStage.mHasChildren) {
            if (Transitions.ENABLE_SHELL_TRANSITIONS) {
                LogUtil.debugD(TAG, "onStageHasChildrenChanged() enterNormalSplit return");
                if (mNeedEnterSplitScreen) {
                    Log.w(TAG, "none transition for enter normal split when minimized");
                }
            } else {
                LogUtil.debugD(TAG, "onStageHasChildrenChanged() enterNormalSplit");
                enterNormalSplit();
            }
            mNeedEnterSplitScreen = false;
        } else if (!mainStageVisible && !mSideStage.mHasChildren) {
            if (isApplyDividerVisibilityDeferred()) {
                mApplyDividerVisibilityDefer.reset();
            }
            mNeedEnterSplitScreen = false;
        } else if (mainStageVisible) {
            if (Transitions.ENABLE_SHELL_TRANSITIONS) {
                LogUtil.debugD(TAG, "onStageHasChildrenChanged() enterMinimizedSplit from mian return");
            } else {
                LogUtil.debugD(TAG, "onStageHasChildrenChanged() enterMinimizedSplit from main");
                enterMinimizedSplit(mStageCoordinator.getMainStagePosition());
            }
        } else if (fromPairIntent) {
            LogUtil.debugD(TAG, "onStageHasChildrenChanged() needEnterNormal so return");
        } else {
            int enterMiniType = SplitToggleHelper.getInstance().getEnterMinimizedType();
            if (Transitions.ENABLE_SHELL_TRANSITIONS
                    && (enterMiniType != 1 || SplitToggleHelper.getInstance().hasLargeScreenFeature())) {
                LogUtil.debugD(TAG, "onStageHasChildrenChanged() enterMinimizedSplit from side return, for "
                        + DividerConstant.enterMinimizedTypeToString(enterMiniType));
            } else {
                LogUtil.debugD(TAG, "onStageHasChildrenChanged() enterMinimizedSplit from side");
                enterMinimizedSplit(mStageCoordinator.getSideStagePosition());
            }
        }

        // Only a stage that gained children refreshes the minimal task overlays.
        if (hasChildren) {
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            updateMinimalTaskOverlay(transaction);
            transaction.apply();
        }

        // Listeners get true when the changed stage is not the side stage.
        notifyOnStageHasChildrenChange(!isSideStage);
    }

    /**
     * Reports the split, side and main root ids once both stage roots exist.
     */
    public void onStageRootTaskAppeared() {
        if (mMainStage.mHasRootTask && mSideStage.mHasRootTask) {
            ReflectionHelper.OplusSplitScreenManager_notifySplitRootTaskId(mStageCoordinator.mRootTaskInfo.taskId,
                    mSideStage.mRootTaskInfo.taskId, mMainStage.mRootTaskInfo.taskId);
        }
    }

    public void onStageTaskInfoChanged(boolean isMain, ActivityManager.RunningTaskInfo taskInfo,
            ActivityManager.RunningTaskInfo lastTaskInfo) {
        mDividerOrientationController.onStageTaskInfoChanged(isMain, taskInfo, lastTaskInfo);
    }

    /**
     * Acts only while split is not yet active: requests minimized entry, lets the manager start
     * the task toward the side stage, and for type 1 without large screen consumes the pending
     * task info, hiding the splash of a pending task whose package is excluded.
     */
    public void onStartTaskToSplit() {
        if (mMainStage.isActive()) {
            return;
        }
        setNeedEnterMinimizedSplit();
        SplitToggleHelper.getInstance().getStartType();
        int enterMinimizedType = SplitToggleHelper.getInstance().getEnterMinimizedType();
        if (mMinimizedSplitManager != null && (Transitions.ENABLE_SHELL_TRANSITIONS || enterMinimizedType != 1)) {
            mMinimizedSplitManager.onStartTaskToSideStage();
        }
        int pendingEnterSplitTaskId = SplitToggleHelper.getInstance().getPendingEnterSplitTaskId();
        ActivityManager.RunningTaskInfo pendingEnterSplitTaskInfo = SplitToggleHelper.getInstance()
                .getPendingEnterSplitTaskInfo();
        if (enterMinimizedType == 1 && !SplitToggleHelper.getInstance().hasLargeScreenFeature()
                && pendingEnterSplitTaskId != 0 && pendingEnterSplitTaskInfo != null) {
            SplitToggleHelper.getInstance().setPendingEnterSplitTaskInfo(null);
            if (isInExcludeStartingWindowPkgList(pendingEnterSplitTaskInfo)) {
                ReflectionHelper.OplusSplitScreenManager_hideTargetSplashScreen(pendingEnterSplitTaskId);
            }
        }
    }

    public void onStartedGoingToSleep() {
        resetGuide();
    }

    public void onStartedWakingUp() {
        resetGuide();
    }

    /**
     * Tracks the starting window only for excluded packages; a later add replaces the tracked
     * task.
     */
    @Override
    public void onStartingWindowAdding(StartingWindowInfo info) {
        LogUtil.debugD(TAG, "onStartingWindowAdding, info=" + info);
        if (!isInExcludeStartingWindowPkgList(info)) {
            return;
        }
        int taskId = info.taskInfo.taskId;
        mIsTargetStartingWindowOnTop = true;
        mTargetStartingWindowTaskId = taskId;
    }

    /**
     * Clears tracking only when the removed window belongs to the tracked task.
     */
    @Override
    public void onStartingWindowRemoving(StartingWindowRemovalInfo info) {
        LogUtil.debugD(TAG, "onStartingWindowRemoving, info=" + info);
        if (!mIsTargetStartingWindowOnTop) {
            return;
        }
        if (mTargetStartingWindowTaskId == info.taskId) {
            mIsTargetStartingWindowOnTop = false;
            mTargetStartingWindowTaskId = -1;
        }
    }

    /**
     * Forwards only while exiting, and then requires the minimized manager.
     */
    public void onTransitionAnimationComplete() {
        if (!mExiting) {
            return;
        }
        mMinimizedSplitManager.onTransitionAnimationComplete();
    }

    /**
     * When an enter-minimized transition is aborted, minimized split is still entered so state
     * follows the layout; the type checks and position choice mirror handlePendingEnterTransition,
     * but no surfaces are changed.
     */
    public void onTransitionConsumed(IBinder transition, boolean aborted, SurfaceControl.Transaction finishT) {
        LogUtil.debugD(TAG, "onTransitionConsumed, aborted=" + aborted);
        if (aborted && mSplitTransitions.isPendingEnter(transition)) {
            int enterMiniType = SplitToggleHelper.getInstance().getEnterMinimizedType();
            int extraTransitType = mSplitTransitions.mPendingEnter.mExtraTransitType;
            if ((enterMiniType == 5 || enterMiniType == 3 || enterMiniType == 1 || enterMiniType == 6
                    || SplitScreenUtils.isEnterMinimizedBySplitBarMenu(enterMiniType))
                    && SplitScreenUtils.isEnterMinimizedTransition(extraTransitType)) {
                int stagePosition = extraTransitType == 1103 ? 1 : 0;
                boolean isSideStage = mStageCoordinator.getSideStagePosition() == stagePosition;
                Rect initRect = isSideStage ? getSideStageBounds() : getMainStageBounds();
                LogUtil.debugD(TAG, "start enter minimizedSplit transition"
                        + ", enterMinimizedType = " + DividerConstant.enterMinimizedTypeToString(enterMiniType)
                        + ", stagePosition = " + stagePosition
                        + ", isSideStage = " + isSideStage
                        + ", stageBounds = " + initRect);
                enterMinimizedSplit(stagePosition);
            }
        }
    }

    /**
     * Finishes the split transition with a null window container transaction.
     */
    public void onTransitionFinished() {
        mSplitTransitions.onFinish(null);
    }

    public void onTransitionMerged(IBinder merged, IBinder playing) {
        if (mTransitionFinishCallback != null) {
            mTransitionFinishCallback.update(merged, playing);
        }
    }

    public void onTransitionReady(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t,
            SurfaceControl.Transaction finish) {
    }

    public void onTransitionStarting(IBinder transition) {
    }

    /**
     * For zoom hides with exit method 4, the recents split pair of the extension's topChildTaskId
     * is removed; a missing id gives -1 and does nothing.
     */
    @Override
    public void onZoomWindowHide(OplusZoomWindowInfo oplusZoomWindowInfo) {
        if (oplusZoomWindowInfo.lastExitMethod == 4) {
            int topChildTaskId = oplusZoomWindowInfo.extension.getInt("topChildTaskId", -1);
            if (topChildTaskId == -1) {
                return;
            }
            mRecentTasks.ifPresent(recentTasks -> {
                recentTasks.removeSplitPair(topChildTaskId);
            });
        }
    }

    /**
     * Paired with removeExitSplitScreenRunnable, which cancels the posted check.
     */
    public void postDelayExitSplitScreen() {
        mMainExecutor.executeDelayed(mExitSplitForOneSideVisible, TIMEOUT);
    }

    /**
     * Runs before a transition request: clears the safe-app finish flag and, with both request and
     * trigger task, records the binder, marks an opening root task of windowing mode 1 as a full
     * app opening, tells AppLockManager about closing tasks and marks type-5 requests as
     * relaunches, which onTransitionReady clears.
     */
    public void preHandleRequest(TransitionRequestInfo request, ActivityManager.RunningTaskInfo triggerTask,
            IBinder transition) {
        AppLockManager.getInstance().setSafeAppFinishIfneed(false);
        if ((request != null) && (triggerTask != null)) {
            mTransitionBinder = transition;
            boolean isFullTask = TransitionUtil.isOpeningType(request.getType())
                    && triggerTask.getWindowingMode() == 1 && triggerTask.parentTaskId == -1;
            if (isFullTask) {
                SplitToggleHelper.getInstance().setIsOpeningFullApp(triggerTask.taskId);
            }
            if (TransitionUtil.isClosingType(request.getType())) {
                AppLockManager.getInstance().notifySafeAppFinishIfneed(triggerTask);
            }
            if (request.getType() == 5) {
                LogUtil.debugD(TAG, "preHandleRequest, type = TRANSIT_RELAUNCH.");
                SplitToggleHelper.getInstance().setAppReLaunchRequest(true);
            }
        }
    }

    public void prepareEvictChildTasks(int stageType, WindowContainerTransaction wct) {
        if (mSideStage != null && mMainStage != null) {
            return;
        }
        Log.w(TAG, "prepareEvictChildTasks mSideStage or mMainStage is null!");
    }

    /**
     * Removes all side-stage tasks and deactivates the main stage; stage type 1 sends the side
     * tasks to the top, stage type 0 the main tasks.
     */
    public void prepareExitSplitScreenUncheck(int stageType, WindowContainerTransaction wct) {
        mSideStage.removeAllTasks(wct, stageType == 1);
        mMainStage.deactivate(wct, stageType == 0);
    }

    public void refreshDividerView(Configuration configuration) {
    }

    public void removeExitSplitScreenRunnable() {
        mMainExecutor.removeCallbacks(mExitSplitForOneSideVisible);
    }

    /**
     * Drops the list when it empties, so the next add creates a new one.
     */
    public void removeOnStageHasChildrenChangeListener(OnStageHasChildrenChangeListener listener) {
        if (mOnStageHasChildrenChangeListeners == null) {
            return;
        }
        mOnStageHasChildrenChangeListeners.remove(listener);
        if (mOnStageHasChildrenChangeListeners.size() == 0) {
            mOnStageHasChildrenChangeListeners = null;
        }
    }

    /**
     * Removes the recents split pair of the top child in the stage at the given position; -1 and
     * non-positive task ids do nothing.
     */
    public void removePairIfNeeded(int stagePosition) {
        if (stagePosition == -1) {
            return;
        }
        int topChildTaskId;
        if (stagePosition == mStageCoordinator.getSideStagePosition()) {
            topChildTaskId = mSideStage.getExtImpl().getTopChildTaskId();
        } else {
            topChildTaskId = mMainStage.getExtImpl().getTopChildTaskId();
        }
        if (topChildTaskId > 0) {
            mRecentTasks.ifPresent(recentTasks -> recentTasks.removeSplitPair(topChildTaskId));
        }
    }

    public void resetDividerVisibilityDefer() {
        if (isApplyDividerVisibilityDeferred()) {
            mApplyDividerVisibilityDefer.reset();
        }
    }

    /**
     * Clears the drag policy so the next touch down can build a new one, and ends the
     * gesture-animation state.
     */
    @Override
    public void resetDragState() {
        Slog.d(TAG, "resetDragState");
        mStageDragPolicy = null;
        setAnimationState(false);
    }

    /**
     * Cancels a pending auto-reset and pushes -1 to the split-screen manager.
     */
    public void resetEnterNormalType() {
        mMainExecutor.removeCallbacks(mResetEnterNormalType);
        updateEnterNormalType(-1);
    }

    /**
     * Cancels a pending auto-reset and reports entering-minimized as false now.
     */
    public void resetIsEnteringMinimized() {
        mMainExecutor.removeCallbacks(mResetIsEnteringMinimized);
        SplitScreenStateChangedDispatcher.getInstance().notifySplitScreenEnteringMinimized(false);
        LogUtil.debugD(TAG, "resetIsEnteringMinimized", true);
    }

    /**
     * Cancels a pending reset and unsets the requested orientation now.
     */
    public void resetOrientation() {
        mMainExecutor.removeCallbacks(mResetOrientation);
        setSplitRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSET);
        LogUtil.debugD(TAG, "resetOrientation", true);
    }

    /**
     * Releases both stages' decor managers after pending transactions, resets enter and exit types
     * and removes the recents pair of the given task.
     */
    public void resetStateOnDismissTransitionConsumed(int splitStageTaskId) {
        mSyncQueue.runInSync(t -> {
            mMainStage.getSplitDecorManager().release(t);
            mSideStage.getSplitDecorManager().release(t);
        });

        SplitToggleHelper.getInstance().resetExitSplitType();
        SplitToggleHelper.getInstance().resetEnterNormalType();
        mRecentTasks.ifPresent(recentTasks -> {
            recentTasks.removeSplitPair(splitStageTaskId);
        });
    }

    /**
     * Requires the minimized feature, since the manager is null without it.
     */
    public void restoreMinimizedState(SurfaceControl.Transaction t) {
        mMinimizedSplitManager.restoreMinimizedState(t);
    }

    public void restoreSideStageAlphaIfNeed(SurfaceControl.Transaction t) {
        mMinimizedSplitManager.restoreSideStageAlphaIfNeed(t);
    }

    @Override
    public void runInSync(SyncTransactionQueue.TransactionRunnable runnable) {
        mSyncQueue.runInSync(runnable);
    }

    /**
     * Runs the action on a pooled transaction, applies it and returns it to the pool; null is
     * ignored.
     */
    public void runWithTransaction(SyncTransactionQueue.TransactionRunnable runnable) {
        if (runnable == null) {
            return;
        }
        SurfaceControl.Transaction t = mTransactionPool.acquire();
        runnable.runWithTransaction(t);
        t.apply();
        mTransactionPool.release(t);
    }

    /**
     * The transaction is taken from the pool when the delayed action runs, not now.
     */
    public void runWithTransactionDelayed(SyncTransactionQueue.TransactionRunnable runnable, long delayMillis) {
        mMainExecutor.executeDelayed(() -> runWithTransaction(runnable), delayMillis);
    }

    @Override
    public void setAnimationState(boolean inAnim) {
        mInGestureAnimation = inAnim;
    }

    /**
     * Writes the coordinator's private mIsDividerRemoteAnimating through reflection;
     * getDeclaredField searches only the runtime class itself, and any failure is ignored.
     */
    public void setDividerRemoteAnimating(boolean animating) {
        Class stageCoordinatorClass = mStageCoordinator.getClass();
        try {
            Field field = stageCoordinatorClass.getDeclaredField("mIsDividerRemoteAnimating");
            field.setAccessible(true);
            field.set(mStageCoordinator, animating);
        } catch (Throwable e) {
        }
    }

    /**
     * Sets divider alpha 1 or 0 in t only when the value changes. The cached value is updated
     * before the leash check, so a call with no leash still counts as applied. Requires a split
     * layout.
     */
    @Override
    public void setDividerShown(boolean shown, SurfaceControl.Transaction t) {
        if (mDividerShown == shown) return;
        mDividerShown = shown;
        SurfaceControl dividerLeash = mSplitLayoutSupplier.get().getDividerLeash();
        if (dividerLeash == null) return;
        if (shown) {
            t.setAlpha(dividerLeash, 1f);
        } else {
            t.setAlpha(dividerLeash, 0f);
        }
    }

    public void setDropAnimalStatus(boolean status) {
        if (mMinimizedSplitManager != null) {
            mMinimizedSplitManager.setDropAnimalStatus(status);
        }
    }

    /**
     * Sets the type and schedules a reset to -1 after RESET_ENTER_NORMAL_TIMEOUT; a new call
     * cancels the older reset.
     */
    public void setEnterNormalType(int enterNormalType) {
        mMainExecutor.removeCallbacks(mResetEnterNormalType);
        updateEnterNormalType(enterNormalType);
        mMainExecutor.executeDelayed(mResetEnterNormalType, RESET_ENTER_NORMAL_TIMEOUT);
    }

    public void setIsChangingFocusedTaskTransition() {
        mIsChangingFocusedTask = true;
    }

    /**
     * Reports entering minimized and schedules the false report after
     * RESET_IS_ENTERING_MINIMIZED_TIMEOUT; repeated calls restart the timer.
     */
    public void setIsEnteringMinimized() {
        mMainExecutor.removeCallbacks(mResetIsEnteringMinimized);
        SplitScreenStateChangedDispatcher.getInstance().notifySplitScreenEnteringMinimized(true);
        LogUtil.debugD(TAG, "setIsEnteringMinimized", true);
        mMainExecutor.executeDelayed(mResetIsEnteringMinimized, RESET_IS_ENTERING_MINIMIZED_TIMEOUT);
    }

    /**
     * Stores the flag and tells listeners at once.
     */
    public void setIsExiting(boolean exiting) {
        mExiting = exiting;
        SplitScreenStateChangedDispatcher.getInstance().notifySplitScreenExiting(mExiting);
    }

    public void setMinimizedStashLeashVisible(SurfaceControl.Transaction t, boolean visible) {
        if (mMinimizedSplitManager != null) {
            mMinimizedSplitManager.setSplitStashLeashVisible(t, visible);
        }
    }

    public void setNeedEnterMinimizedSplit() {
        mNeedEnterMinimizedSplit = true;
    }

    public void setNeedEnterSplitScreenNormal(boolean needEnterSplitScreen) {
        mNeedEnterSplitScreen = needEnterSplitScreen;
    }

    public void setNeedRestoreMinimizedState(boolean need) {
        mNeedRestoreMinimizedState = need;
    }

    /**
     * Hides the divider menu when resizing starts; ending a resize leaves it alone.
     */
    public void setResizingSplits(boolean resizingSplits) {
        mDividerOrientationController.setResizingSplits(resizingSplits);
        if (resizingSplits) {
            if (mDividerMenu != null) {
                mDividerMenu.hideMenuIfNeed();
            }
        }
    }

    /**
     * Same reflection pattern as setDividerRemoteAnimating, for mShouldUpdateRecents.
     */
    public void setShouldUpdateRecents(boolean should) {
        Class stageCoordinatorClass = mStageCoordinator.getClass();
        try {
            Field field = stageCoordinatorClass.getDeclaredField("mShouldUpdateRecents");
            field.setAccessible(true);
            field.set(mStageCoordinator, should);
        } catch (Throwable e) {
        }
    }

    public void setSplitRequestedOrientation(int requestedOrientation) {
        ReflectionHelper.OplusSplitScreenManager_setSplitRequestedOrientation(requestedOrientation);
    }

    public void setSplitTaskLayerHierarchy(int zoomMode, int layer) {
    }

    /**
     * Overwrites the visibility and has-children flags on both stages in memory; no window change
     * is made.
     */
    public void setSplitsVisible(boolean visible) {
        LogUtil.debugD(TAG, "setSplitsVisible in EXT, visible=" + visible, true);
        mSideStage.mVisible = visible;
        mMainStage.mVisible = visible;
        mSideStage.mHasChildren = visible;
        mMainStage.mHasChildren = visible;
    }

    @Override
    public void setWallpaperVisible(boolean visible) {
        ReflectionHelper.OplusSplitScreenManager_setWallpaperVisible(visible);
    }

    /**
     * The orientation controller sees every divider click, even without a menu.
     */
    public void showDividerMenu() {
        mDividerOrientationController.onDividerClicked();
        if (mDividerMenu != null) {
            mDividerMenu.showMenuIfNeed();
        }
    }

    /**
     * Tips show only with the feature on, the device unfolded, both stages populated, the main
     * stage visible and fake split off.
     */
    public void showTips() {
        if (mEnableSplitTips && mIsUnfold) {
            if (mMainStage.mHasChildren && mMainStage.mVisible && mSideStage.mHasChildren && !mFakeSplitMode) {
                mTipsManager.showTipsIfNeed(getMainStageBounds(), getSideStageBounds(),
                        mMainStage.getTopVisibleChildTaskId(), mSideStage.getTopVisibleChildTaskId());
            }
        }
    }

    /**
     * One-shot: tips show only if a fold change was recorded, and the flag is cleared either way.
     */
    public void showTipsOnFoldedStateChange() {
        if (mFoldedStateChange) {
            showTips();
        }
        mFoldedStateChange = false;
    }

    public void startDimAnimationForDragSplitToZoom() {
        if (mStageDragPolicy != null) {
            mStageDragPolicy.startDimAnimationForDragSplitToZoom();
        }
    }

    /**
     * Starts the launcher package's home activity; FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start it.
     */
    public void startHome() {
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setPackage("com.android.launcher");
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        LogUtil.debugD(TAG, "startHome", true);
    }

    /**
     * Wraps the raw screenshot with the named color space at the given ordinal and starts the
     * slide-animated launch; without a screenshot nothing starts.
     */
    public void startIntentAndTaskWithSlideAnim(ActivityManager.RunningTaskInfo sideTaskInfo,
            HardwareBuffer sideTaskScreenshot, int sideTaskScreenshotColorSpace,
            boolean sideTaskScreenshotContainsSecureLayers, int sideTaskId, PendingIntent pendingSideIntent,
            Intent sideIntent, Bundle sideOptions, int sidePosition) {
        if (sideTaskScreenshot != null) {
            startIntentAndTaskWithSlideAnim(sideTaskInfo,
                    new ScreenCapture.ScreenshotHardwareBuffer(sideTaskScreenshot,
                            ColorSpace.get(ColorSpace.Named.values()[sideTaskScreenshotColorSpace]),
                            sideTaskScreenshotContainsSecureLayers, false /* containsHdrLayers */),
                    sideTaskId, pendingSideIntent, sideIntent, sideOptions, sidePosition);
        }
    }

    /**
     * In minimized split the intent is sent directly and true returned; send failures become a
     * RuntimeException. Otherwise false.
     */
    public boolean startIntentInMinimize(PendingIntent pendingIntent, Intent fillInIntent, int userId, Bundle options) {
        if (isMinimized()) {
            try {
                pendingIntent.send(mContext, 0, fillInIntent, null, null, null, options);
                return true;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * Moves the given task to the bottom and sends the intent in one transaction; returns true.
     */
    public boolean startIntentToFullScreen(PendingIntent pendingIntent, Intent fillInIntent, Bundle options,
            ActivityManager.RunningTaskInfo taskInfo) {
        WindowContainerTransaction wct = new WindowContainerTransaction();
        wct.reorder(taskInfo.token, false);
        wct.sendPendingIntent(pendingIntent, fillInIntent, options);
        mTaskOrganizer.applyTransaction(wct);
        return true;
    }

    /**
     * Swaps the stages with an animation; ignored without a layout or while a swap runs. The ratio
     * becomes the other stage's size, e.g. a 2400 px display with bounds1 of 1000 px gives 1400.
     * After the reversed side position syncs, both roots are cropped to the new bounds and
     * animated from the old, with surface-bound updates deferred until the animation ends.
     */
    public void startSwapTask() {
        SplitLayout splitLayout = mSplitLayoutSupplier.get();
        if (splitLayout == null) {
            return;
        }
        if (mPerformingSwapAnimation) {
            Slog.d(TAG, "already performing swapAnimation");
            return;
        }
        mPerformingSwapAnimation = true;
        Slog.d(TAG, "begin performing swapAnimation and mPerformingSwapAnimation is " + mPerformingSwapAnimation);
        Rect mainStageBounds = getMainStageBounds();
        Rect sideStageBounds = getSideStageBounds();
        Rect displayBounds = DividerUtils.getDisplayBounds(splitLayout);
        Rect stageBounds = new Rect(splitLayout.getBounds1());
        int displaySize;
        int stageSize;
        if (splitLayout.isLeftRightSplit()) {
            displaySize = displayBounds.width();
            stageSize = stageBounds.width();
        } else {
            displaySize = displayBounds.height();
            stageSize = stageBounds.height();
        }
        int divideRatio = displaySize - stageSize;
        if (divideRatio > 0) {
            splitLayout.setDivideRatio(divideRatio);
        }
        WindowContainerTransaction wct = new WindowContainerTransaction();
        mStageCoordinator.setSideStagePosition(com.android.wm.shell.common.split.SplitScreenUtils
                .reverseSplitPosition(mStageCoordinator.getSideStagePosition()), wct);
        mSyncQueue.queue(wct);
        // Runs after the side-position change has applied, so the bounds read here are the new
        // ones while those taken above are the old ones.
        mSyncQueue.runInSync(t -> {
            Rect mainBounds = getMainStageBounds();
            Rect sideBounds = getSideStageBounds();
            t.setWindowCrop(mMainStage.mRootLeash, mainBounds.width(), mainBounds.height());
            t.setWindowCrop(mSideStage.mRootLeash, sideBounds.width(), sideBounds.height());
            deferUpdateSurfaceBounds();
            mSplitScreenAnimator.startSwapAnimation(mainStageBounds, sideStageBounds, mainBounds, sideBounds,
                    mMainStage.mRootLeash, mSideStage.mRootLeash, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Ending clears the swap flag, resumes deferred updates and pushes the
                            // final surface bounds.
                            mPerformingSwapAnimation = false;
                            continueUpdateSurfaceBounds();
                            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                            mStageCoordinator.updateSurfaceBounds(null, transaction, false);
                            transaction.apply();
                        }
                    });
        });
        setShouldUpdateRecents(true);
    }

    @Override
    public void swapSplitStages(StageTaskListener floatingStage, Rect motionStageStartBounds,
            Rect nonMotionStageStartBounds) {
        int sidePosition = getSwapSidePosition(floatingStage, nonMotionStageStartBounds);
        int dividerPosition = getSwapDividerPosition(motionStageStartBounds, nonMotionStageStartBounds);
        Slog.d(TAG, "replaceSplitStages sidePosition:" + sidePosition + " dividerPosition:"
                + dividerPosition + " motionStageStartBounds:" + motionStageStartBounds + " nonMotionStageStartBounds:"
                + nonMotionStageStartBounds);
    }

    /**
     * The task id is read now; the zoom request runs after pending sync transactions.
     */
    @Override
    public void switchToZoom(StageTaskListener motionStage, Rect zoomBounds, float zoomScale) {
        int motionStageId = motionStage.getTopVisibleChildTaskId();
        mSyncQueue.runInSync(t -> {
            ReflectionHelper.OplusSplitScreenManager_startZoomWindowFromSplit(motionStageId, zoomBounds, zoomScale);
            LogUtil.debugD(TAG, "switchToZoom: startZoomWindowFromSplit"
                    + ", motionStageId=" + motionStageId
                    + ", zoomBounds=" + zoomBounds
                    + ", zoomScale=" + zoomScale);
        });
    }

    public void updateDimLayerForImeWhenKeyguardVisibilityChanged(boolean showing) {
        mStageCoordinator.getSideStagePosition();
        SplitLayout splitLayout = mSplitLayoutSupplier.get();
    }

    public void updateEnterNormalType(int type) {
        ReflectionHelper.OplusSplitScreenManager_updateEnterNormalType(type);
    }

    public void updateFoldDividerPositionIfNeed(ActivityManager.RunningTaskInfo taskInfo,
            ActivityManager.RunningTaskInfo rootTask) {
        if (!MinimalTaskOverlay.isDeviceSupport()) {
            return;
        }
        if (mSplitLayoutSupplier.get() != null && mMainStage.isActive()) {
            if (mMainStage.mHasChildren && mSideStage.mHasChildren
                    && (!mMainStage.isFocused() || mStageCoordinator.getMainStagePosition() != 0)
                    && mSideStage.isFocused()) {
                mStageCoordinator.getSideStagePosition();
            }
        }
    }

    /**
     * Disables the minimal task overlay on each stage other than the one picked by
     * getEnableMinimalOverlayStage.
     */
    public void updateMinimalTaskOverlay(SurfaceControl.Transaction t) {
        if (!MinimalTaskOverlay.isDeviceSupport()) {
            return;
        }
        if (mSplitLayoutSupplier.get() == null) {
            return;
        }

        StageTaskListener enableOverlayTaskStage = getEnableMinimalOverlayStage();
        if (enableOverlayTaskStage != null && enableOverlayTaskStage.getExtImpl().getTopChildTaskId() > 0) {
            if (enableOverlayTaskStage == mMainStage) {
                getMainStageBounds();
            } else {
                getSideStageBounds();
            }
        }

        if (mMainStage != enableOverlayTaskStage) {
            mMainStage.getExtImpl().disableMinimalTaskOverlay(t);
        }
        if (mSideStage != enableOverlayTaskStage) {
            mSideStage.getExtImpl().disableMinimalTaskOverlay(t);
        }
    }

    /**
     * Passes the current split axis to the manager; logs an error when the layout or manager is
     * missing.
     */
    public void updateMinimizedVisibleSize() {
        SplitLayout splitLayout = mSplitLayoutSupplier.get();
        if (splitLayout != null && mMinimizedSplitManager != null) {
            mMinimizedSplitManager.updateMinimizedVisibleSize(splitLayout.isLeftRightSplit());
            return;
        }
        Log.e(TAG, "updateMinimizedVisibleSize fail,splitLayout=" + splitLayout
                + ",mMinimizedSplitManager=" + mMinimizedSplitManager);
    }

    /**
     * Adds the running pair to the recommended list when an update is due or a pair was remembered
     * by adjustZoomOrMirageModeWhenPairIntent; both tasks must be running. With both, the
     * remembered pair is dropped if it equals the running one with second as main and first as
     * side. With only the remembered pair it replaces the running packages, e.g. ('pkg.a','pkg.b')
     * records main 'pkg.b' and side 'pkg.a'.
     */
    public void updateRecommendAppList(int mainTaskId, int sideTaskId) {
        boolean shouldUpdate = SplitScreenUtils.shouldupdateRecommendAppList();
        Pair pendingPair = SplitScreenUtils.getPendingUpdateRecommendAppPair();
        if (shouldUpdate || pendingPair != null) {
            if (mTaskOrganizer != null) {
                ActivityManager.RunningTaskInfo mainInfo = mTaskOrganizer.getRunningTaskInfo(mainTaskId);
                ActivityManager.RunningTaskInfo sideInfo = mTaskOrganizer.getRunningTaskInfo(sideTaskId);
                if (mainInfo != null && sideInfo != null) {
                    String mainPkg = mainInfo.realActivity.getPackageName();
                    String sidePkg = sideInfo.realActivity.getPackageName();
                    if (pendingPair != null) {
                        if (shouldUpdate) {
                            Object second = pendingPair.second;
                            if (second != null && ((String) second).equals(mainPkg)) {
                                Object first = pendingPair.first;
                                if (first != null && ((String) first).equals(sidePkg)) {
                                    SplitScreenUtils.setPendingUpdateRecommendAppPair(null);
                                }
                            }
                        } else {
                            mainPkg = (String) pendingPair.second;
                            sidePkg = (String) pendingPair.first;
                            SplitScreenUtils.setPendingUpdateRecommendAppPair(null);
                        }
                    }
                    Slog.i(TAG, "add or update pkg pair to recommend app list, mainpkg = " + mainPkg
                            + " sidePkg = " + sidePkg);
                    SplitScreenUtils.updateRecommendAppList(mainPkg, sidePkg);
                }
            }
        }
    }

    /**
     * Recomputes both bar regions with the offset and hides the control-bar menu if either
     * changed.
     */
    public void updateSplitControlBarRegion(int offsetX, int offsetY) {
        Rect oldMainBounds = new Rect(mMainControlBarGlobalBounds);
        Rect oldSideBounds = new Rect(mSideControlBarGlobalBounds);
        updateSplitStageControlBarRegion(offsetX, offsetY, true);
        updateSplitStageControlBarRegion(offsetX, offsetY, false);
        if (mControlBarMenu != null
                && (!oldMainBounds.equals(mMainControlBarGlobalBounds) || !oldSideBounds.equals(mSideControlBarGlobalBounds))) {
            mControlBarMenu.hideMenu();
        }
    }

    /**
     * Delegates to the split-screen controller when one exists; otherwise nothing is attached.
     */
    private void attachToDisplayArea(int featureId, SurfaceControl surfaceControl, SurfaceControl.Transaction t) {
        SplitScreenController splitScreenController = SplitToggleHelper.getInstance().peekDivider();
        if (splitScreenController != null) {
            splitScreenController.attachToDisplayArea(featureId, surfaceControl, t);
        }
    }

    /**
     * Leaves minimized through the manager, shows tips and drops any pending minimized request.
     */
    private void enterNormalSplit(boolean toolAnim) {
        if (mMinimizedSplitManager != null) {
            mMinimizedSplitManager.enterNormalSplit(toolAnim);
        }
        showTips();
        mNeedEnterMinimizedSplit = false;
    }

    /**
     * Tasks without a base activity are not excluded.
     */
    private boolean isInExcludeStartingWindowPkgList(ActivityManager.RunningTaskInfo taskInfo) {
        ComponentName baseActivity = taskInfo.baseActivity;
        return baseActivity != null && mExcludeStartingWindowPkgList.contains(baseActivity.getPackageName());
    }

    /**
     * Called for every finished transition; TransitionFinishCallback fires only for its own
     * binder.
     */
    public void onTransitionFinished(IBinder transition, boolean aborted) {
        if (mTransitionFinishCallback != null) {
            mTransitionFinishCallback.onFinished(transition);
        }
    }

    private Rect offsetControlBarBoundsToGlobal(Rect bounds, boolean isMain) {
        return offsetControlBarBoundsToGlobal(bounds, 0, 0, isMain);
    }

    /**
     * Starts a package's launcher activity for the given user in the stage opposite the minimized
     * stash: stash position 0 targets position 1, anything else position 0. Flag and send errors
     * are logged; a package without a launcher intent starts nothing.
     */
    private void startIntentFromPkg(String packageName, int userId) {
        int stagePosition = SplitToggleHelper.getInstance().getStashPositionInMinimized() == 0 ? 1 : 0;
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            OplusIntent.setOplusFlags(launchIntent, 2048);
        } catch (Exception e) {
            Log.e("startIntentFromPkg setOplusFlags for intent error ", e.getMessage());
        }
        if (launchIntent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivityAsUser(mContext, 0, launchIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE, null, UserHandle.of(userId));
            Bundle options = ActivityOptions.makeBasic().toBundle();
            mStageCoordinator.updateActivityOptions(options, stagePosition);
            try {
                pendingIntent.send(mContext, 0, null, null, null, null, options);
            } catch (Exception e) {
                Log.d(TAG, "startIntentFromPkg e:" + e.getMessage());
            }
        }
    }

    /**
     * Offsets a copy by the chosen stage bounds' top-left, then by the extra offset.
     */
    private Rect offsetControlBarBoundsToGlobal(Rect bounds, int offsetX, int offsetY, boolean isMain) {
        Rect globalBounds = new Rect(bounds);
        if (isMain) {
            Rect mainStageBounds = getMainStageBounds();
            globalBounds.offset(mainStageBounds.left, mainStageBounds.top);
        } else {
            Rect sideStageBounds = getSideStageBounds();
            globalBounds.offset(sideStageBounds.left, sideStageBounds.top);
        }
        globalBounds.offset(offsetX, offsetY);
        return globalBounds;
    }

    /**
     * Starts a side task or intent under a remote animation that slides the side stage from its
     * old bounds using the screenshot. The prepare transaction built now is queued only when the
     * animation finishes or has no app targets. Divider visibility is deferred before starting and
     * released at once if nothing started.
     */
    private void startIntentAndTaskWithSlideAnim(ActivityManager.RunningTaskInfo sideTaskInfo,
            ScreenCapture.ScreenshotHardwareBuffer sideTaskScreenshotBuffer, int taskId,
            PendingIntent sidePendingIntent, Intent sideIntent, Bundle sideOptions,
            int sidePosition) {

        WindowContainerTransaction prepareWct = new WindowContainerTransaction();
        prepareEvictChildTasks(0, prepareWct);
        prepareEvictChildTasks(1, prepareWct);

        try {
            // Apps targeting SDK below 29 get the side root moved to the top in the prepare step;
            // errors reading the info are ignored.
            if (sideTaskInfo.topActivityInfo.applicationInfo.targetSdkVersion < 29) {
                prepareWct.reorder(mSideStage.mRootTaskInfo.token, true /* toTop */);
            }
        } catch (Exception e) {
        }

        // Resumes divider visibility and queues the prepare transaction; posted to the main
        // executor.
        Runnable startAnimFinishedCallback = () -> {
            continueApplyDividerVisibility(null);
            mSyncQueue.queue(prepareWct);
        };

        IRemoteAnimationRunner.Stub animationRunner = new IRemoteAnimationRunner.Stub() {
            private final AnimationRunner mAnimRunner = new AnimationRunner(mMainExecutor, ShellAnimThread.getExecutor());

            @Override
            public void onAnimationCancelled() {
                // Cancelling still releases the divider-visibility defer, on the main executor.
                mMainExecutor.execute(() -> continueApplyDividerVisibility(null));

                SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                SurfaceControl tmpLeash = null;
                if (tmpLeash != null && tmpLeash.isValid()) {
                    transaction.hide(tmpLeash);
                    transaction.remove(tmpLeash);
                }
            }

            @Override
            public void onAnimationStart(int transit,
                    RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
                    RemoteAnimationTarget[] nonApps, IRemoteAnimationFinishedCallback finishedCallback) {
                SurfaceControl.Transaction startTransaction = new SurfaceControl.Transaction();

                // With no app targets the start transaction is applied and the finish callback is
                // posted unless the animator already started.
                if (apps == null || apps.length == 0) {
                    SurfaceControl tmpLeash = null;
                    if (tmpLeash != null && tmpLeash.isValid()) {
                        startTransaction.hide(tmpLeash);
                        startTransaction.remove(tmpLeash);
                    }
                    startTransaction.apply();

                    if (!mAnimRunner.isStarted()) {
                        mMainExecutor.execute(startAnimFinishedCallback);
                    }
                    return;
                }

                // The split container is shown opaque at Integer.MAX_VALUE so the stages sit above
                // other layers during the slide.
                startTransaction.setAlpha(mStageCoordinator.getSplitContainerLayer(), 1.0f);
                startTransaction.show(mStageCoordinator.getSplitContainerLayer());
                startTransaction.setLayer(mStageCoordinator.getSplitContainerLayer(), Integer.MAX_VALUE);

                // Non-closing targets are reparented under their stage root at the origin and made
                // visible; targets in no stage are left as they are.
                for (RemoteAnimationTarget appTarget : apps) {
                    if (appTarget.mode != RemoteAnimationTarget.MODE_CLOSING) {
                        StageTaskListener targetStage = getStageOfTask(appTarget.taskInfo);
                        LogUtil.debugD(TAG, "startIntentAndTaskWithSlideAnim, taskId=" + appTarget.taskId
                                + ", stage=" + targetStage);
                        if (targetStage != null) {
                            startTransaction.reparent(appTarget.leash, targetStage.mRootLeash);
                            startTransaction.setPosition(appTarget.leash, 0, 0);
                            startTransaction.show(targetStage.mRootLeash);
                            startTransaction.setAlpha(targetStage.mRootLeash, 1.0f);
                            startTransaction.setAlpha(appTarget.leash, 1.0f);
                        }
                    }
                }
                SurfaceAnimator surfaceAnimator = new SurfaceAnimator(new StageTaskAnimatable(
                        mSideStage, false, mStageCoordinator));

                // The side task's old bounds feed two animation specs over the root bounds, the
                // second reversed.
                Rect initBounds = sideTaskInfo.configuration.windowConfiguration.getBounds();
                Rect sourceBounds = new Rect();
                Rect rootBounds = getRootBounds();
                surfaceAnimator.startAnimation(startTransaction,
                        sideTaskScreenshotBuffer,
                        new ChangeAnimationSpec(initBounds, sourceBounds, rootBounds, false /* needReverse */),
                        new ChangeAnimationSpec(initBounds, sourceBounds, rootBounds, true /* needReverse */),
                        mAnimRunner);
                SurfaceControl tmpLeash = null;
                if (tmpLeash != null && tmpLeash.isValid()) {
                    startTransaction.hide(tmpLeash);
                    startTransaction.remove(tmpLeash);
                }
                startTransaction.apply();

                // Surface-bound updates wait until the animator ends, where they resume before the
                // finish callback and the remote callback run.
                deferUpdateSurfaceBounds();

                mAnimRunner.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        continueUpdateSurfaceBounds();
                        mMainExecutor.execute(startAnimFinishedCallback);
                        if (finishedCallback != null) {
                            try {
                                finishedCallback.onAnimationFinished();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                mAnimRunner.start();
            }
        };

        final RemoteTransition remoteTransition =
                new RemoteTransition(SplitScreenUtils.toRemoteTransition(animationRunner));
        // Deferred before starting so divider visibility waits for the animation's finish
        // callback.
        deferApplyDividerVisibility();

        final boolean started = startIntentAndTaskWithAnim(sideTaskInfo, taskId, sidePendingIntent,
                sideIntent, sideOptions, sidePosition, remoteTransition);
        if (!started) {
            continueApplyDividerVisibility(null);
        }
    }

    /**
     * Applies a forced divider orientation from the recents bundle: only 1 or 2 under
     * 'set_force_divider_orientation' count, and a missing key reads as 0. Value 2 asks for
     * vertical division; the orientation is toggled only when it differs, then the layout and both
     * stages are resized in one pooled transaction.
     */
    public void preStartTasksFromRecents(SplitLayout splitLayout, Bundle bundle) {
        if (bundle == null) return;
        int forceOrientation = bundle.getInt("set_force_divider_orientation");
        if (forceOrientation != 1 && forceOrientation != 2) {
            return;
        }
        if (DividerOrientation.isForceVerticalDivision() != (forceOrientation == 2)) {
            DividerOrientation.toggleDividerOrientation();
            SurfaceControl.Transaction currentTransaction = mTransactionPool.acquire();
            splitLayout.update(currentTransaction, true);
            mMainStage.getExtImpl().onResized(getMainStageBounds(), currentTransaction);
            mSideStage.getExtImpl().onResized(getSideStageBounds(), currentTransaction);
            currentTransaction.apply();
            mTransactionPool.release(currentTransaction);
        }
    }

    /**
     * Launches a pair after a safe-control unlock. Returns false without override, without a
     * safe-control start or without a layout, otherwise true. A stored start with both task ids
     * restarts those tasks after evicting other children; else both intents go out as one
     * PendingIntent for override's startUserId after evicting children of other packages. The
     * eviction transaction is queued after the main one is applied.
     */
    public boolean startPairIntentForSafeControlApp(Intent intent1, Intent intent2, int user1, int user2,
            int splitPosition, Bundle override) {
        if (override == null) return false;
        if (!AppLockManager.getInstance().getStartFromSafeControl()) {
            LogUtil.d(TAG, "startPairIntentForSafeControlApp getStartFromSafeControl is false");
            return false;
        }

        final SplitLayout splitLayout = mSplitLayoutSupplier.get();
        if (splitLayout == null) {
            LogUtil.w(TAG, "startPairIntent fail, null SplitLayout");
            return false;
        }

        splitLayout.init();

        // A stored ratio of 0 keeps the layout's current ratio.
        int splitRatio = AppLockManager.getInstance().getSplitRatio();
        if (splitRatio != 0) {
            splitLayout.setDivideRatio(splitRatio);
        }

        WindowContainerTransaction wct = new WindowContainerTransaction();
        WindowContainerTransaction prepareWct = new WindowContainerTransaction();
        Bundle options = ActivityOptions.makeBasic().toBundle();
        SplitScreenUtils.addExtraBundle(options);

        mStageCoordinator.setSideStagePosition(splitPosition, wct);

        if (!mMainStage.isActive()) {
            mMainStage.activate(wct, false /* includingTopTask */);
        }

        wct.reorder(mStageCoordinator.mRootTaskInfo.token, true /* onTop */);
        wct.setForceTranslucent(mStageCoordinator.mRootTaskInfo.token, false /* force */);

        SplitToggleHelper.getInstance().setEnterNormalType(16);

        int mainTaskId = -1;
        int sideTaskId = -1;
        boolean primaryIsRecentTaskId = false;
        PendingStartInfo pendingStartInfo = AppLockManager.getInstance().getCurrentStartInfo();
        if (pendingStartInfo != null) {
            mainTaskId = pendingStartInfo.mainTaskId;
            sideTaskId = pendingStartInfo.sideTaskId;
            if (mainTaskId != -1 && sideTaskId != -1) {
                primaryIsRecentTaskId = true;
            }
        }

        if (primaryIsRecentTaskId) {
            Bundle b1 = new Bundle();
            Bundle b2 = new Bundle();
            ArrayList<Integer> childrenTasks = new ArrayList<Integer>();
            childrenTasks.clear();
            childrenTasks.add(mainTaskId);
            childrenTasks.add(sideTaskId);
            mSideStage.getExtImpl().evictAllChildren(prepareWct, childrenTasks);
            mMainStage.getExtImpl().evictAllChildren(prepareWct, childrenTasks);
            wct.startTask(mainTaskId, b1);
            wct.startTask(sideTaskId, b2);
        } else {
            ArrayList<String> packages = new ArrayList<String>();
            packages.add(intent1.getPackage());
            packages.add(intent2.getPackage());
            mSideStage.getExtImpl().evictALLChildrenWithoutStartPkg(prepareWct, packages);
            mMainStage.getExtImpl().evictALLChildrenWithoutStartPkg(prepareWct, packages);
            int startUserId = override.getInt("startUserId");
            wct.sendPendingIntent(PendingIntent.getActivitiesAsUser(mContext, 0,
                    new Intent[] { intent1, intent2 }, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE,
                    options, UserHandle.of(startUserId)), null, null);
        }

        mTaskOrganizer.applyTransaction(wct);
        mSyncQueue.queue(prepareWct);
        mSyncQueue.runInSync(t -> mStageCoordinator.updateSurfaceBounds(splitLayout, t, false));
        return true;
    }

    /**
     * User 999 gets flag 4096, any other user 2048; a failure to set it is logged.
     */
    private void setMultiAppFlags(Intent intent, int userId) {
        int flags = userId == MULTI_APP_USER_ID ? 4096 : 2048;
        try {
            OplusIntent.setOplusFlags(intent, flags);
        } catch (Exception e) {
            Log.e("startPairIntent setOplusFlags for intent error ", e.getMessage());
        }
    }

    /**
     * Moves both task leashes into the display area with swapped positions, then queues removal of
     * side tasks and reparenting of main children out of split. The other task is the top visible
     * task of the side stage when isSideStage is true, else of the main stage, and its bounds are
     * set to the target stage bounds.
     */
    private void exitSplitScreenWithSlideAnim(boolean isSideStage, int taskId, SurfaceControl taskLeash,
            SurfaceControl otherTaskLeash, ScreenCapture.ScreenshotHardwareBuffer buffer) {
        int otherTaskId = (isSideStage ? mSideStage : mMainStage).getTopVisibleChildTaskId();
        mTaskOrganizer.getRunningTaskInfo(taskId);
        ActivityManager.RunningTaskInfo otherTaskInfo = mTaskOrganizer.getRunningTaskInfo(otherTaskId);
        WindowContainerTransaction tmpWct = new WindowContainerTransaction();
        if (otherTaskInfo != null) {
            tmpWct.setBounds(otherTaskInfo.token, null);
        }
        Rect targetBounds = isSideStage ? getSideStageBounds() : getMainStageBounds();
        Rect otherBounds = isSideStage ? getMainStageBounds() : getSideStageBounds();
        getRootBounds();
        SurfaceControl.Transaction t = new SurfaceControl.Transaction();
        attachToDisplayArea(otherTaskLeash, t);
        t.setPosition(otherTaskLeash, targetBounds.left, targetBounds.top);
        attachToDisplayArea(taskLeash, t);
        t.setPosition(taskLeash, otherBounds.left, otherBounds.top);
        t.apply();
        t.close();
        WindowContainerTransaction wct = new WindowContainerTransaction();
        // Side tasks go to the top only when isSideStage is false; main children are reparented to
        // the top when isSideStage is true.
        mSideStage.removeAllTasks(wct, !isSideStage);
        if (mMainStage.mChildrenTaskInfo.size() > 0) {
            wct.reparentTasks(mMainStage.mRootTaskInfo.token, null,
                    SplitScreenConstants.CONTROLLED_WINDOWING_MODES_WHEN_ACTIVE,
                    SplitScreenConstants.CONTROLLED_ACTIVITY_TYPES, isSideStage);
        }
        if (otherTaskInfo != null) {
            wct.setBounds(otherTaskInfo.token, targetBounds);
        }
        mSyncQueue.queue(wct);
    }

    /**
     * Starts two intents as a split pair. Multi-app flags are set first so every path carries
     * them; then the safe-control path, single-launch replacements and exit type 5 can end it
     * early. Otherwise children of other packages are evicted, a remote animation wraps the
     * caller's adapter with its duration and status-bar delay, and one PendingIntent starts both
     * intents as override's startUserId.
     */
    public void startPairIntent(Intent primaryIntent, Intent secondIntent, int primaryUserId, int secondUserId,
            int sidePosition, Bundle override) {
        setMultiAppFlags(primaryIntent, primaryUserId);
        setMultiAppFlags(secondIntent, secondUserId);
        if (startPairIntentForSafeControlApp(primaryIntent, secondIntent, primaryUserId, secondUserId, sidePosition, override)) {
            LogUtil.d(TAG, "startPairIntent startPairIntentForSafeControlApp return true");
            return;
        }

        PendingStartInfo pendingStartInfo = new PendingStartInfo();
        pendingStartInfo.enterSplitType = 11;
        pendingStartInfo.toType = 1;
        pendingStartInfo.sidePosition = sidePosition;
        pendingStartInfo.mainIntent = primaryIntent;
        pendingStartInfo.sideIntent = secondIntent;
        pendingStartInfo.mainTaskId = -1;
        pendingStartInfo.sideTaskId = -1;
        pendingStartInfo.mainUser = primaryUserId;
        pendingStartInfo.sideUser = secondUserId;
        // Describes the pair for AppLockManager; the same bundle goes into both option sets under
        // 'androidx.activity.extra'.
        Bundle stageInfoBundle = AppLockManager.createExtraBundle(pendingStartInfo, null);
        Bundle options1 = ActivityOptions.makeBasic().toBundle();
        options1.putBundle("androidx.activity.extra", stageInfoBundle);

        if (adjustZoomOrMirageModeWhenPairIntent(primaryIntent, secondIntent, primaryUserId, secondUserId, options1)) {
            LogUtil.w(TAG, "startPairIntent intercept");
            return;
        }

        if (SplitToggleHelper.getInstance().getExitSplitType() == 5) {
            LogUtil.w(TAG, "startPairIntent intercept, it's exit split-screen from return home");
            return;
        }

        final SplitLayout splitLayout = mSplitLayoutSupplier.get();
        if (splitLayout == null) {
            LogUtil.w(TAG, "startPairIntent fail, null SplitLayout");
            return;
        }

        // The caller's remote animation adapter is required; without one nothing is started.
        RemoteAnimationAdapter adapter = ActivityOptions.fromBundle(override).getRemoteAnimationAdapter();
        if (adapter == null) {
            Log.e(TAG, "startPairIntent adapter is null!");
            return;
        }

        splitLayout.init();

        final WindowContainerTransaction wct = new WindowContainerTransaction();
        WindowContainerTransaction prepareWct = new WindowContainerTransaction();

        ArrayList<String> packages = new ArrayList<String>();
        packages.add(primaryIntent.getPackage());
        packages.add(secondIntent.getPackage());
        mSideStage.getExtImpl().evictALLChildrenWithoutStartPkg(prepareWct, packages);
        mMainStage.getExtImpl().evictALLChildrenWithoutStartPkg(prepareWct, packages);

        StageCoordinatorExtPairIntentRunner animationRunner =
                new StageCoordinatorExtPairIntentRunner(this, splitLayout, prepareWct, adapter);
        Bundle newOptions = ActivityOptions.makeRemoteAnimation(new RemoteAnimationAdapter(animationRunner,
                adapter.getDuration(), adapter.getStatusBarTransitionDelay())).toBundle();
        newOptions.putBundle("androidx.activity.extra", stageInfoBundle);

        mStageCoordinator.setSideStagePosition(sidePosition, wct);
        if (!mMainStage.isActive()) {
            mMainStage.activate(wct, false /* includingTopTask */);
        }

        wct.reorder(mStageCoordinator.mRootTaskInfo.token, true /* onTop */);
        wct.setForceTranslucent(mStageCoordinator.mRootTaskInfo.token, false /* force */);

        int startUserId = override.getInt("startUserId");
        wct.sendPendingIntent(PendingIntent.getActivitiesAsUser(mContext, 0,
                new Intent[] { primaryIntent, secondIntent },
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE, newOptions,
                UserHandle.of(startUserId)), null, null);

        // With shell transitions the enter transition carries extra type 1004 and the enter normal
        // type becomes 11 afterwards; otherwise the transaction is applied and surface bounds are
        // updated after sync.
        if (Transitions.ENABLE_SHELL_TRANSITIONS) {
            mSplitTransitions.startEnterTransition(1, wct,
                    new RemoteTransition(SplitScreenUtils.toRemoteTransition(animationRunner)), mStageCoordinator,
                    1004, false /* resizeAnim */, sidePosition);
            SplitToggleHelper.getInstance().setEnterNormalType(11);
        } else {
            mTaskOrganizer.applyTransaction(wct);
            mSyncQueue.runInSync(t -> mStageCoordinator.updateSurfaceBounds(splitLayout, t, false));
        }
    }

    /**
     * Starts a side task by id, or an intent when both a PendingIntent and a fill-in intent are
     * given, with the side task info added to the side stage. Options default to a basic bundle
     * and are pointed at the main stage position. Returns false only without a split layout.
     */
    private boolean startIntentAndTaskWithAnim(ActivityManager.RunningTaskInfo sideTaskInfo,
            int taskId,
            PendingIntent sidePendingIntent, Intent sideIntent, Bundle sideOptions,
            int sidePosition, RemoteTransition remoteTransition) {
        final boolean hasIntent = sidePendingIntent != null && sideIntent != null;
        final SplitLayout splitLayout = mSplitLayoutSupplier.get();
        if (splitLayout == null) {
            Log.e(TAG, "startIntentAndTaskWithAnim fail, null SplitLayout");
            return false;
        }

        splitLayout.init();
        WindowContainerTransaction wct = new WindowContainerTransaction();

        if (sideOptions == null) {
            sideOptions = ActivityOptions.makeBasic().toBundle();
        }

        mStageCoordinator.setSideStagePosition(sidePosition, wct);
        if (!mMainStage.isActive()) {
            mMainStage.activate(wct, false /* includingTopTask */);
        }

        mStageCoordinator.updateActivityOptions(sideOptions, mStageCoordinator.getMainStagePosition());

        if (hasIntent) {
            wct.sendPendingIntent(sidePendingIntent, sideIntent, sideOptions);
        } else {
            wct.startTask(taskId, sideOptions);
        }
        mSideStage.addTask(sideTaskInfo, wct);
        wct.reorder(mStageCoordinator.mRootTaskInfo.token, true /* onTop */);
        wct.setForceTranslucent(mStageCoordinator.mRootTaskInfo.token, false /* force */);

        // Extra type 1104 marks this enter transition.
        if (Transitions.ENABLE_SHELL_TRANSITIONS) {
            mSplitTransitions.startEnterTransition(1,
                    wct, remoteTransition, mStageCoordinator, 1104,
                    false /* resizeAnim */, sidePosition);
        } else {
            mTaskOrganizer.applyTransaction(wct);
            mSyncQueue.runInSync(t -> mStageCoordinator.updateSurfaceBounds(splitLayout, t, false));
        }
        // The defer taken by the caller is released here, with or without shell transitions.
        mApplyDividerVisibilityDefer.reset();
        return true;
    }

    /**
     * The argument is true when the stage whose children changed is not the side stage, as passed
     * by onStageHasChildrenChanged.
     */
    public interface OnStageHasChildrenChangeListener {
        void onStageHasChildrenChanged(boolean mainStageHasChildren);
    }

    /**
     * Wraps a finish callback for one transition: update follows a merge into the playing
     * transition, and onFinished fires the wrapped callback with a null transaction once the
     * tracked binder finishes, then clears the outer field. Binders compare by identity.
     */
    public class TransitionFinishCallback {
        Transitions.TransitionFinishCallback mFinishedCallback;
        IBinder mTransition;

        public TransitionFinishCallback(IBinder transition, Transitions.TransitionFinishCallback finishedCallback) {
            mFinishedCallback = finishedCallback;
            mTransition = transition;
        }

        public boolean isTarget(IBinder transition) {
            return transition == mTransition;
        }

        public void onFinished(IBinder transition) {
            if (transition == mTransition) {
                LogUtil.debugD(TAG, "onFinished. transiton:" + mTransition + ", mFinishedCallback:" + mFinishedCallback
                        + ", mTransitionFinishCallback:" + mTransitionFinishCallback);
                // Without a wrapped callback the outer field is kept.
                if (mFinishedCallback != null) {
                    mFinishedCallback.onTransitionFinished(null);
                    mTransitionFinishCallback = null;
                }
            }
        }

        public void update(IBinder merged, IBinder playing) {
            if (mTransition == merged) {
                mTransition = playing;
                LogUtil.debugD(TAG, "update transition for transitionFinishCallback, merge=" + merged
                        + ", playing=" + playing);
            }
        }
    }

    /**
     * Zoom-window observer with empty callbacks; hideZoomWindowWhenSplitPairStart subclasses it to
     * catch one hide.
     */
    public class OplusZoomWindowObserver extends IOplusZoomWindowObserver.Stub {
        private OplusZoomWindowObserver() {}

        @Override
        public void onInputMethodChanged(boolean showing) throws RemoteException {
        }

        @Override
        public void onZoomWindowDied(String pkg) throws RemoteException {
        }

        @Override
        public void onZoomWindowHide(OplusZoomWindowInfo oplusZoomWindowInfo) throws RemoteException {
        }

        @Override
        public void onZoomWindowShow(OplusZoomWindowInfo oplusZoomWindowInfo) throws RemoteException {
        }
    }
}
