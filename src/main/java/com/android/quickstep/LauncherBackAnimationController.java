/*
 * Drives the predictive back gesture that takes the user from an app to the home screen. While the
 * finger moves, the closing app window shrinks and follows the touch, and the home content scales,
 * unblurs and fades in step with it. On release the work is handed to the transition manager's
 * wallpaper-open animation; on cancel a spring grows the window back to full size. Two static
 * binder stubs hold only weak references, receive the system callbacks and post the work onto the
 * handler, where the controller's shared state lives (back target, rects, flags, finish callback).
 * An invoke or cancel that arrives before the remote animation has started is recorded with a
 * timestamp and replayed by onAnimationStart. finishAnimation fires the remote finish callback
 * once and resets every piece of per-gesture state.
 */
package com.android.quickstep;

import static android.view.RemoteAnimationTarget.MODE_CLOSING;

import android.animation.Animator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowInsetsController;
import android.window.BackEvent;
import android.window.BackMotionEvent;
import android.window.IBackAnimationHandoffHandler;
import android.window.IOnBackInvokedCallback;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.RemoteTransition;
import android.window.TransitionInfo;

import com.android.common.config.ScreenInfo;
import com.android.common.util.FoldStateMonitor;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.OplusLauncherAnimUtils;
import com.android.common.util.PlatformLevelUtils;
import com.android.internal.view.AppearanceRegion;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator;
import com.android.launcher3.QuickstepTransitionManager;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.IAppTransitionAnimaDelegateTarget;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.launcher3.anim.floatingdrawable.IconSurface;
import com.android.launcher3.anim.floatingdrawable.LoadSurfaceSizeParams;
import com.android.launcher3.anim.iconsurfacemanager.IconHolder;
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager;
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper;
import com.android.launcher3.callback.LauncherBackAnimationCallback;
import com.android.launcher3.card.groupcard.GroupCardUtil;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.big.BigFolderItemIcon;
import com.android.launcher3.search.BreenoIndicatorAnimationRunner;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.uioverrides.states.OplusDepthController;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.launcher3.util.SmoothRoundedManager;
import com.android.launcher3.views.FloatingIconView;
import com.android.launcher3.views.WorkSpaceScrimView;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.util.SurfaceTransaction;
import com.android.quickstep.util.TaskViewSimulator;
import com.android.quickstep.util.animation.AbsAnimation;
import com.android.quickstep.util.animation.AnimInfo;
import com.android.quickstep.util.animation.AnimParamProvider;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.util.animation.CustomRectFSpringAnim;
import com.android.quickstep.util.animation.DynamicAnimation;
import com.android.quickstep.util.animation.FloatValueHolder;
import com.android.quickstep.util.animation.HandFollowSpringAnimProxy;
import com.android.quickstep.util.animation.LauncherBackAnimationRecord;
import com.android.quickstep.util.animation.MultiAnimatorSet;
import com.android.quickstep.util.animation.RectTransformHelper;
import com.android.quickstep.util.animation.SpringAnimation;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.blocksdk.common.IBlockAnimClient;
import com.oplus.quickstep.anim.LauncherContentAnimManager;
import com.oplus.quickstep.integration.AbsClientResult;
import com.oplus.quickstep.integration.IconSurfaceInfoWrapper;
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements the fold-state callback only to drop the cached corner radii, because the window
 * corner radius depends on which display is active.
 */
public class LauncherBackAnimationController implements OplusFoldStateHelper.OnFoldStateChangeCallback {
    private static final String TAG = "LauncherBackAnimationController";
    private static final Boolean DEBUG = false;
    /**
     * Pending-action codes held in mActionInvokeWhenStart. An invoke or cancel that arrives while
     * the runner has no finish callback yet is stored as one of these, and onAnimationStart
     * replays it.
     */
    private static final int ACTION_DEFAULT = 0;
    private static final int ACTION_BACK_INVOKE = 1;
    private static final int ACTION_BACK_CANCELLED = 2;
    /**
     * Minimum visible change for the scale springs. Blur and alpha springs use the coarser 0.01
     * below. A damping ratio of 1.0 makes these springs critically damped, so they settle without
     * overshoot.
     */
    private static final float SCALE_MINI_CHANGE_SMALL = 0.001f;
    private static final float BLURE_MINI_CHANGE_DEFAULT = 0.01f;
    /**
     * The content hand-follow springs use stiffness 600. The cancel spring that grows the window
     * back uses a softer 400.
     */
    private static final float CONTENT_SPRING_PARAM_STIFFNESS = 600f;
    private static final float CONTENT_SPRING_PARAM_DAMPING = 1.0f;
    private static final float CANCEL_SPRING_PARAM_STIFFNESS = 400f;
    private static final float CANCEL_SPRING_PARAM_MINI_CHNAGE = 0.01f;
    private static final float CANCEL_SPRING_PARAM_DAMPING = 1.0f;
    /**
     * Fraction of the start width the window keeps at full progress. Example: a 1080 px wide
     * window shrinks to 0.4 * 1080 = 432 px at progress 1.
     */
    private static final float CUSTOM_WINDOW_SCALE = 0.4f;

    /**
     * Used instead of 0.4 in the continuation case when the start rect is already narrower than
     * 40% of the window. Example: a 300 px start rect in a 1080 px window (300 < 432) gets scale
     * 0.7, so a small window does not shrink much further.
     */
    private static final float MIN_WINDOW_SCALE = 0.7f;

    /**
     * Static, so it is shared by every controller instance. requestRefreshRateByInvoke acts only
     * when the requested state differs from this value, which makes repeated start or stop
     * requests no-ops.
     */
    private static boolean mHasStart = false;

    /**
     * Held weakly so that neither the controller nor the binder stubs keep the activity alive
     * after it is destroyed.
     */
    private final WeakReference<BaseQuickstepLauncher> mLauncherRef;
    private final QuickstepTransitionManager mQuickstepTransitionManager;
    // Matrix applied to the back target leash.
    private final Matrix mTransformMatrix = new Matrix();

    // Window bounds (screen size).
    private final Rect mWindowRect = new Rect();

    // Start rect.
    private final RectF mStartRect = new RectF();
    /**
     * Start rect used for size and offset calculations. In the continuation case it is the running
     * animation's next frame, mapped through the window-to-home rotation. Its left and top are the
     * offsets that updateBackProgress interpolates down to zero.
     */
    private final RectF mWindowStartRect = new RectF();
    // Window crop.
    private final Rect mCropRect = new Rect();
    /**
     * Crop rect captured when the cancel spring starts. updateCancelProgress interpolates from it
     * back to the full window bounds.
     */
    private final Rect mCancleStartCropRect = new Rect();
    /**
     * The closing app target, created by whichever of startBack and onAnimationStart runs first;
     * the other one reuses it. Null means no gesture is active, and finishAnimation clears it.
     */
    private RemoteAnimationTargetCompat mBackTarget;
    /**
     * Home-screen view that stands for the closing app (icon, widget, folder and so on), resolved
     * from the back target. It may be swapped for a delegate view.
     */
    private View mLauncherView;
    /**
     * Last alpha and scale written to the leash. startTransition passes them to the handoff
     * animation so that it starts from the same frame.
     */
    private float mCurrentAlpha = 1f;
    private float mCurrentScale = 1f;

    /**
     * Window rect frozen when the cancel spring starts; each cancel frame interpolates from it to
     * mWindowRect.
     */
    private final RectF mCancelRect = new RectF();
    private final RectF mCurrentRect = new RectF();

    /**
     * Radius weight of the last drag frame. Cancel frames do not overwrite it and use it as the
     * starting weight, so the corners unwind from where the drag left them.
     */
    private float mCurrentRadiusWeight = 0f;

    /**
     * Icon rect mapped into home coordinates. It is recomputed each continuation frame and handed
     * to the icon layer updater or the floating icon view.
     */
    private final RectF mFixedHomeRect = new RectF();
    private final RectF mIconRect = new RectF();
    /**
     * Inverse of the rotation matrix applied to the start rect. It is set only in the continuation
     * case and is null otherwise; when null, icon updates log a warning and reuse the previous
     * mFixedHomeRect.
     */
    private Matrix mAppWindowToHomeMap = null;
    private final PointF mInitialTouchPos = new PointF();
    /**
     * The vertical distance from mInitialTouchPos to the center of mStartRect
     */
    private float mDistanceBetweenTouchAndWindowY;
    /**
     * Horizontal margin of the scaled window.
     */
    private final int mWindowScaleMarginX;
    /**
     * Vertical margin of the scaled window.
     */
    private int mOplusWindowScaleMarginY;
    /**
     * When false, both cached corner radii resolve to 0, so the leash is drawn without rounded
     * corners.
     */
    private final boolean mIsCornerRadiusEnabled;

    /**
     * Lazily cached radii; null means recompute on next read. onFoldStateChange resets both.
     */
    private Float mWindowScaleEndCornerRadius;

    private Float mWindowScaleStartCornerRadius;

    /**
     * Posted 2 s after the latest back start or progress event. If the gesture stalls, this drops
     * the refresh-rate and GPU boost request.
     */
    private final Runnable requestRateTimeOutRunnable = () -> requestRefreshRateByInvoke(false);

    /**
     * Set when mLauncherView was replaced by its transition delegate view; it is reported in logs
     * and cleared in finishAnimation.
     */
    private AtomicBoolean mUseDelegateView = new AtomicBoolean(false);

    /**
     * Guards the icon preload so that it runs at most once per gesture; finishAnimation clears it.
     */
    private AtomicBoolean isIconPreLoad = new AtomicBoolean(false);
    /**
     * Icon-view record id in IconSurfaceManager, used to hide and later restore mLauncherView. -1
     * means no record is held.
     */
    private int mIconViewId = -1;
    /**
     * One transaction wrapper reused for every frame. Leash changes queued on it are sent together
     * by applyTransform's apply().
     */
    private SurfaceTransaction mTransaction = new SurfaceTransaction();
    /**
     * Created only in the continuation case by initTransformParams. While null, applyTransform
     * derives the scale from a plain width ratio.
     */
    private RectTransformHelper.TransformParams mTransformParams = null;
    /**
     * Completion flags for the two handoff animations. tryFinishBackAnimation finishes the gesture
     * only once both are false.
     */
    private boolean mSpringAnimationInProgress = false;
    private boolean mAnimatorSetInProgress = false;
    /**
     * Interpolated progress of the latest drag frame. It sets the corner radius at invoke time and
     * the starting radius of a cancel.
     */
    private float mBackProgress = 0;
    private boolean mBackInProgress = false;
    /**
     * Smooths the raw BackMotionEvents and calls back with progress events; it is reset after each
     * invoke or cancel.
     */
    private LauncherBackProgressAnimator mProgressAnimator = new LauncherBackProgressAnimator();
    private int mActionInvokeWhenStart = ACTION_DEFAULT;

    /**
     * Window in ms within which a recorded invoke or cancel is still replayed by onAnimationStart.
     */
    public static final Long ACTION_INVOKE_WHEN_START_TIME_OUT = 100L;
    /**
     * Time the pending action was recorded; 0 means nothing is pending.
     */
    private AtomicLong mActionInvokeWhenStartTimeStamp = new AtomicLong(0);
    /**
     * Whether the status bar appearance is currently overridden. customizeStatusBarAppearance
     * returns early when asked for the state already in force.
     */
    private boolean mOverridingStatusBarFlags = false;
    /**
     * Hash of the stored finish callback, or 0 once finished. finishAnimation uses it so that its
     * full reset runs only once per remote animation.
     */
    private AtomicInteger mFinishCallbackHashCode = new AtomicInteger(0);
    /**
     * True from the moment a binder callback decides to post work until that work runs or the
     * gesture resets. isAnimaRunning reports it, so callers still see a pending animation during
     * the thread hop.
     */
    private boolean mStartAnimaSwitchThreadFlag = false;
    /**
     * Non-null when the back gesture took over a still-running app-open animation. It switches
     * updateBackProgress and startTransition onto the continuation geometry.
     */
    private CustomRectFSpringAnim.State mContinuationAnimState = null;
    /**
     * Record for the continuation case. It carries the clip settings and the icon layer that
     * follows the window.
     */
    private LauncherBackAnimationRecord mLauncherBackRecord = null;
    /**
     * Drives the all-apps content animator by fraction when the gesture returns to all apps; the
     * scale springs are not used in that mode.
     */
    private AnimatorPlaybackController animatorPlaybackController;
    /**
     * Content scale at progress 0. doContentAnimation maps progress from it toward 1.
     */
    private float viewEndScale;
    /**
     * Hand-follow springs built by createContentAnimation and retargeted on every frame. Null
     * means that effect is not running, and finishAnimation nulls them all.
     */
    private HandFollowSpringAnimProxy mWallpaperBlurAnim;
    private HandFollowSpringAnimProxy mIconBlurAnim;
    private HandFollowSpringAnimProxy mDragLayerScaleAnim;
    private HandFollowSpringAnimProxy mDragLayerAlphaAnim;
    // Corner radius at the start of the window scale.
    private float mContinuationScaleStartCornerRadius;
    /**
     * Window scale at full progress for the current gesture. startBack may raise it to 0.7, and
     * finishAnimation resets it.
     */
    private float windowScale = CUSTOM_WINDOW_SCALE;

    private HandFollowSpringAnimProxy mPageIndicatorScaleAnim = null;
    private HandFollowSpringAnimProxy mPageIndicatorAlphaAnim = null;
    /**
     * Preloaded icon surface and its record id. The id reaches the handoff through
     * LauncherBackParams.
     */
    private IconHolder mIconHolder;
    private int mIconRecordId = -1;
    /**
     * Fed one touch point per drag frame; its velocity seeds the handoff animation.
     */
    private BackVelocityTracker mVelocityTracker = new BackVelocityTracker();
    private IRemoteAnimationFinishedCallback mAnimationFinishedCallback;
    /**
     * Listener exposed through getBackAnimationListener. When the handoff ends it shows the
     * hotseat and finishes the gesture.
     */
    private NullableAnimatorListenerAdapter mBackAnimationListener;
    private String REQUEST_RATE_SCENE = "LAUNCHER_BACK";
    /**
     * Handle from the GPU booster, or -1 when no boost is open.
     */
    private volatile long mGpuBoostFd = -1;
    /**
     * Set when startBack hid the hotseat before a back target existed, so that onAnimationStart
     * does not hide it a second time.
     */
    private volatile boolean isHideHotSeatByStartBack = false;
    private IStaticOnBackInvokedCallback mBackCallback;
    /**
     * Spring that runs from 0 to 1 when the gesture is cancelled. It is nulled by cancelResetAnima
     * and finishAnimation, so each cancel builds a fresh one.
     */
    private SpringAnimation cancelSpringAnimator;
    private LauncherBackAnimationCallback mLauncherBackAnimationCallback;

    /**
     * Holds the remote finish callback; the controller reads and clears it under the class lock.
     */
    private IStaticRemoteAnimationRunner runner;

    /**
     * Chosen in createContentAnimation: true animates the whole drag layer, false animates the
     * workspace and page indicator. The reset and flag-clearing paths branch on the same value, so
     * they undo whichever target was animated.
     */
    private boolean isDragLayerContentAnim = true;
    /**
     * Fold state captured when content animations were created. resetFinishAnima compares it with
     * the current state.
     */
    private boolean isFold = true;

    /**
     * Receives the remote animation start and cancel for the closing app. Every step is posted
     * onto the handler so that it runs on the same thread as the gesture callbacks.
     */
    public static class IStaticRemoteAnimationRunner extends IRemoteAnimationRunner.Stub{
        /**
         * Volatile so that the unlocked fast-path null checks see the latest value; writers and
         * final readers re-check inside the class lock.
         */
        private volatile IRemoteAnimationFinishedCallback mFinishCallback;
        private WeakReference<LauncherBackAnimationController> controllerRef;
        private WeakReference<Handler> handlerRef;

        public IStaticRemoteAnimationRunner(LauncherBackAnimationController controller, Handler handler){
            this.controllerRef = new WeakReference<>(controller);
            this.handlerRef = new WeakReference<>(handler);
        }
        @Override
        public void onAnimationStart(int transit, RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers, RemoteAnimationTarget[] nonApps, IRemoteAnimationFinishedCallback finishedCallback) {
            RemoteAnimationTargetCompat.sInterruptScene = false;
            LogUtils.i(TAG, "onAnimationStart called");
            LauncherBackAnimationController controller = controllerRef.get();
            Handler handler = handlerRef.get();
            if (controller == null || handler == null){
                LogUtils.e(TAG, "onAnimationStart controller is null");
                return;
            }
            controller.isHideHotSeatByStartBack = false;
            // Captured on the binder thread before the post, so the 100 ms replay window is
            // measured from when the system started the animation, not from when the handler got
            // to it.
            final long start = System.currentTimeMillis();
            // Reports the animation as running while this work waits in the handler queue.
            controller.mStartAnimaSwitchThreadFlag = true;
            handler.post(() -> {
                LogUtils.d(TAG, "onAnimationStart isCancelAnimaRunning: " + controller.isCancelAnimaRunning());
                // Stops a cancel spring left over from an earlier gesture before this target is
                // set up.
                controller.cancelResetAnima();
                final IBlockAnimClient clientProxy = IntegrationRemoteAnimManager.INSTANCE.get().getBlockAnimClientProxy();
                // Stores the client proxy in the back callback, so that a later onBackInvoked
                // starts the transition through the same client.
                if (controller.mBackCallback != null) {
                    controller.mBackCallback.mClientProxy = clientProxy;
                }
                // The first closing app becomes the back target unless startBack already created
                // it. Ghost mode is used when a client proxy is present. Non-closing targets are
                // ignored.
                for (final RemoteAnimationTarget targetCompat : apps) {
                    if (MODE_CLOSING == targetCompat.mode) {
                        if (controller.mBackTarget == null) {
                            boolean useGhostMode = clientProxy != null;
                            controller.mBackTarget = new RemoteAnimationTargetCompat(targetCompat, false, useGhostMode, null);
                        }
                        LogUtils.d(TAG, "find closing target, leash: " + targetCompat.leash);
                        break;
                    }
                }
                LogUtils.d(TAG, "onAnimationStart isCancelAnimaRunning setFinishCallback");
                // Once the callback is stored, onBackInvoked and onBackCancelled see it and post
                // their work directly instead of recording a pending action.
                synchronized (LauncherBackAnimationController.class) {
                    mFinishCallback = finishedCallback;
                    if (mFinishCallback != null) {
                        controller.mFinishCallbackHashCode.set(mFinishCallback.hashCode());
                    } else {
                        LogUtils.w(TAG, "onAnimationStart, null finishedCallback!!!");
                    }
                }

                // Hides the home icon and hotseat so that they do not show twice while the window
                // animates toward them.
                controller.setCurrentViewVisibility(false);
                if(!controller.isHideHotSeatByStartBack){
                    controller.setHotseatVisibility(false);
                }
                // Apply an action that arrived shortly before the animation started
                final boolean shouldInvoke = ((start - controller.mActionInvokeWhenStartTimeStamp.get()) < ACTION_INVOKE_WHEN_START_TIME_OUT);
                LogUtils.d(TAG, "onAnimationStart, mFinishCallbackHashCode: " + controller.mFinishCallbackHashCode.get()
                        + ", mActionInvokeWhenStart: " + controller.mActionInvokeWhenStart + ", shouldInvoke: " + shouldInvoke);
                if (shouldInvoke) {
                    if (controller.mActionInvokeWhenStart == ACTION_BACK_INVOKE) {
                        controller.startTransition(clientProxy, null);
                        controller.mProgressAnimator.reset();
                    } else if(controller.mActionInvokeWhenStart == ACTION_BACK_CANCELLED) {
                        controller.resetPositionAnimated();
                        controller.mProgressAnimator.reset();
                    } else{
                        LogUtils.i(TAG, "onAnimationStart shouldInvoke fallback");
                    }
                } else {
                    // A non-zero but stale timestamp means an action came too long before the
                    // start. The icon and hotseat are restored and the remote animation is
                    // finished at once. A zero timestamp is an ordinary start during the drag.
                    if (controller.mActionInvokeWhenStartTimeStamp.get() != 0) {
                        controller.setCurrentViewVisibility(true);
                        controller.setHotseatVisibility(true);
                        controller.finishAnimation();
                    } else {
                        LogUtils.i(TAG, "onAnimationStart fallback");
                    }
                }

                // Content springs are built only when there is a callback that can finish them.
                // After a replayed invoke, createContentAnimation returns early because the
                // transition already marked itself in progress.
                if (mFinishCallback != null) {
                    controller.createContentAnimation();
                }
                // Clears the pending action so that it cannot be replayed on the next start.
                controller.mActionInvokeWhenStartTimeStamp.set(0);
                controller.mActionInvokeWhenStart = ACTION_DEFAULT;
                controller.mStartAnimaSwitchThreadFlag = false;
            });
        }

        @Override
        public void onAnimationCancelled() {
            LogUtils.i(TAG, " onAnimationCancelled  IStaticRemoteAnimationRunner ");
            LauncherBackAnimationController controller = controllerRef.get();
            Handler handler = handlerRef.get();
            if (controller == null || handler == null) {
                LogUtils.e(TAG, "onAnimationCancelled, controller ref is null");
                return;
            }
            // Restores everything without animation: stops any continuation and cancel spring,
            // releases the hand-follow flags before snapping the content back, shows the icon and
            // hotseat, zeroes the blur and finishes.
            handler.post(() -> {
                BackAnimContinuation.INSTANCE.cancelBackToLauncherAnim();
                controller.cancelResetAnima();
                controller.clearHandFollowFlag();
                controller.setCurrentViewVisibility(true);
                controller.setHotseatVisibility(true);
                controller.resetContentAnim();
                controller.cancelAnimEndResetDepth();
                controller.finishAnimation();
            });
        }
        
        /**
         * Adapts the shell transition API to this runner. The transition changes are wrapped as
         * app targets, the wallpaper and non-app arrays are empty, and the finish signal is
         * bridged to the transition's finished callback with no transaction.
         */
        public IRemoteTransition toRemoteTransition() {
            return new IRemoteTransition.Stub() {
                @Override
                public void startAnimation(IBinder token, TransitionInfo info,
                        SurfaceControl.Transaction transaction, IRemoteTransitionFinishedCallback finishCallback)
                        throws RemoteException {
                    final RemoteAnimationTarget[] apps = RemoteAnimationTargetCompat.wrapApps(
                            info, transaction, token);
                    final RemoteAnimationTarget[] wallpapers = new RemoteAnimationTarget[0];
                    final RemoteAnimationTarget[] nonApps = new RemoteAnimationTarget[0];
                    final IRemoteAnimationFinishedCallback nonAppFinish =
                            new IRemoteAnimationFinishedCallback.Stub() {
                        @Override
                        public void onAnimationFinished() throws RemoteException {
                            finishCallback.onTransitionFinished(null, null);
                        }
                    };
                    onAnimationStart(info.getType(), apps, wallpapers, nonApps, nonAppFinish);
                }

                // The back transition takes no other transition into it.
                @Override
                public void mergeAnimation(IBinder transition, TransitionInfo info,
                        SurfaceControl.Transaction t, IBinder mergeTarget,
                        IRemoteTransitionFinishedCallback finishCallback) {
                }

                @Override
                public void takeOverAnimation(IBinder transition, TransitionInfo info,
                        SurfaceControl.Transaction t,
                        IRemoteTransitionFinishedCallback finishCallback,
                        android.window.WindowAnimationState[] states) {
                }

                @Override
                public void onTransitionConsumed(IBinder transition, boolean aborted) {
                }
            };
        }
    }

    /**
     * Static inner class so that only weak references to the controller and handler are held.
     */
    public static class IStaticOnBackInvokedCallback extends IOnBackInvokedCallback.Stub {
        /**
         * Delay before the refresh-rate request is dropped if no further back event arrives.
         */
        private final Long REQUEST_RATE_TIMEOUT = 2000L;
        private WeakReference<LauncherBackAnimationController> controllerRef;
        private WeakReference<Handler> handlerRef;

        /**
         * Set by onAnimationStart. While it is null, startTransition takes the path without a
         * client icon.
         */
        private IBlockAnimClient mClientProxy;

        public IStaticOnBackInvokedCallback(LauncherBackAnimationController controller, Handler handler){
            this.controllerRef = new WeakReference<>(controller);
            this.handlerRef = new WeakReference<>(handler);
        }
        @Override
        public void onBackInvoked() {
            LogUtils.i(TAG, "onBackInvoked called");
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_BACK_FOLLOWS_HAND);
            LauncherBackAnimationController controller = controllerRef.get();
            Handler handler = handlerRef.get();
            if (controller == null || handler == null){
                LogUtils.e(TAG, "onBackInvoked, controller is null");
                return;
            }
            // Clears any earlier pending action before deciding whether this invoke has to wait.
            controller.mActionInvokeWhenStart = ACTION_DEFAULT;
            // The remote animation has not started yet: remember the action and apply it in onAnimationStart
            if (controller.runner.mFinishCallback == null) {
                synchronized (LauncherBackAnimationController.class) {
                    if (controller.runner.mFinishCallback == null) {
                        LogUtils.d(TAG, "onBackInvoked, finish callback is null, may call when Start");
                        controller.mActionInvokeWhenStart = ACTION_BACK_INVOKE;
                        controller.mActionInvokeWhenStartTimeStamp.set(System.currentTimeMillis());
                        return;
                    }
                }
            }
            // Reports the animation as running until startTransition runs on the handler.
            controller.mStartAnimaSwitchThreadFlag = true;
            handler.post(() -> {
                controller.startTransition(mClientProxy, null);
                controller.mProgressAnimator.reset();
            });
        }

        public void setHandoffHandler(IBackAnimationHandoffHandler handoffHandler) throws RemoteException {
        }

        @Override
        public void onBackStarted(BackMotionEvent backEvent) {
            LogUtils.i(TAG, "IStaticOnBackInvokedCallback onBackStarted");
            LauncherBackAnimationController controller = controllerRef.get();
            Handler handler = handlerRef.get();
            if (controller == null || handler == null){
                LogUtils.e(TAG, "controllerRef or handlerRef is null");
                return;
            }
            BaseQuickstepLauncher launcher = controller.mLauncherRef.get();
            if(launcher!= null && launcher.getIsBracketSpaceRunning()){
                LogUtils.i(TAG, "BracketSpace is Running, not onBackStarted");
                return;
            }
            // A new gesture discards any pending action left from the previous one.
            controller.mActionInvokeWhenStartTimeStamp.set(0);
            controller.mActionInvokeWhenStart = ACTION_DEFAULT;
            TaskViewUtils.postCancelLaunchTaskRunnable();
            controller.mStartAnimaSwitchThreadFlag = true;
            // Requests the high refresh rate for the drag; the timeout posted at the end of this
            // method drops it if events stop.
            controller.requestRefreshRateByInvoke(true);
            // Posted at the front of the queue so that startBack sets up the rects before any
            // queued progress, invoke or cancel work for this gesture runs.
            handler.postAtFrontOfQueue(() -> {
                LogUtils.d(TAG, "onBackStarted isCancelAnimaRunning: " + controller.isCancelAnimaRunning());
                controller.cancelResetAnima();
                // The drag layer is snapped back to full scale when the content effects will not
                // run on it, or when in all apps, so no scale is left over from an earlier
                // gesture.
                if(!controller.isDragLayerContentAnim || launcher.isInState(LauncherState.ALL_APPS)){
                    launcher.getDragLayer().getAnimationImpl().setScaleWithoutAnim(1f, 128);
                }
                controller.startBack(backEvent);
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_BACK_FOLLOWS_HAND);
                // Each smoothed event's linear progress goes through the swipe-back path
                // interpolator. The result is stored in mBackProgress and drives one frame of
                // updateBackProgress.
                controller.mProgressAnimator.onBackStarted(backEvent, event -> {
                    float linearProgress = event.getProgress();
                    float progress = OplusLauncherAnimUtils.Interpolators.SWIPE_BACK_PROGRESS_PATH.getInterpolation(linearProgress);
                    if (DEBUG || LogUtils.isLoggableVerbose()) {
                        LogUtils.v(TAG, "onProgressUpdate touchX to progress: "
                                + event.getTouchX() + ", to " + linearProgress + ", to " + progress);
                    }
                    if (controller != null) {
                        controller.mBackProgress = progress;
                        controller.updateBackProgress(progress, event);
                    }
                });
            });
            // Restarts the 2 s timeout on every gesture start, so the boost lasts as long as
            // events keep coming.
            if (handler.hasCallbacks(controller.requestRateTimeOutRunnable)) {
                handler.removeCallbacks(controller.requestRateTimeOutRunnable);
            }
            handler.postDelayed(controller.requestRateTimeOutRunnable, REQUEST_RATE_TIMEOUT);
        }

        @Override
        public void setTriggerBack(boolean triggerBack) throws RemoteException {

        }

        @Override
        public void onBackProgressed(BackMotionEvent backEvent) {
            LauncherBackAnimationController controller = controllerRef.get();
            Handler handler = handlerRef.get();
            if (controller == null || handler == null){
                LogUtils.e(TAG, "controllerRef or handlerRef is null");
                return;
            }

            // Posted normally rather than at the front, so progress events stay in order behind
            // the startBack posted by onBackStarted.
            handler.post(() -> {
                if (DEBUG || LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "onBackProgressed touchX to progress: "
                            + backEvent.getTouchX() + ", to " + backEvent.getProgress());
                }
                controller.mProgressAnimator.onBackProgressed(backEvent);
            });
            if (handler.hasCallbacks(controller.requestRateTimeOutRunnable)) {
                handler.removeCallbacks(controller.requestRateTimeOutRunnable);
            }
            handler.postDelayed(controller.requestRateTimeOutRunnable, REQUEST_RATE_TIMEOUT);
        }

        @Override
        public void onBackCancelled() {
            LogUtils.i(TAG, "onBackCancelled called");
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_BACK_FOLLOWS_HAND);
            LauncherBackAnimationController controller = controllerRef.get();
            Handler handler = handlerRef.get();
            if (controller == null || handler == null){
                LogUtils.e(TAG, "onBackCancelled, controller ref is null");
                return;
            }
            // Same pending-action handling as onBackInvoked, recording a cancel instead of an
            // invoke.
            controller.mActionInvokeWhenStart = ACTION_DEFAULT;
            if (controller.runner.mFinishCallback == null) {
                synchronized (LauncherBackAnimationController.class) {
                    if (controller.runner.mFinishCallback == null) {
                        LogUtils.d(TAG, "onBackCancelled, finish callback is null, may call when Start");
                        controller.mActionInvokeWhenStart = ACTION_BACK_CANCELLED;
                        controller.mActionInvokeWhenStartTimeStamp.set(System.currentTimeMillis());
                        return;
                    }
                }
            }

            controller.mStartAnimaSwitchThreadFlag = true;
            // Runs the cancel spring on the handler, then resets the progress animator for the
            // next gesture.
            handler.post(() -> {
                controller.resetPositionAnimated();
                controller.mProgressAnimator.reset();
            });
        }

    }

    /** Creates an instance of the back animation runner. */
    public LauncherBackAnimationController(
            BaseQuickstepLauncher launcher, QuickstepTransitionManager quickstepTransitionManager) {
        mLauncherRef = new WeakReference<>(launcher);
        LogUtils.d(TAG, "LauncherBackAnimationController, mLauncher: " + launcher + " this:" + this);
        mQuickstepTransitionManager = quickstepTransitionManager;
        // A config switch turns corner rounding off; when it does, both cached radii resolve to 0.
        mIsCornerRadiusEnabled = !LauncherAnimConfig.isDisableRadiu();
        // Pixel margins that keep the shrunk window away from the screen edges: X for horizontal,
        // Y for the top and bottom bounds in getTop.
        mWindowScaleMarginX = launcher.getResources().getDimensionPixelSize(R.dimen.swipe_back_window_scale_x_margin);
        mOplusWindowScaleMarginY = launcher.getResources().getDimensionPixelSize(R.dimen.swipe_back_window_scale_y_margin);
        // Registered here and removed in unregisterBackCallbacks.
        OplusFoldStateHelper.getInstance().addCallBack(this);
    }

    /**
     * Writes one frame to the app leash. The scale comes from the transform params when present,
     * otherwise from the width ratio; e.g. a 540 px rect in a 1080 px window gives 0.5, applied as
     * a matrix scale followed by a translation to the rect's top-left. The crop, the rounded
     * corner with its smoothing weight, and the alpha are queued, then the transaction is applied
     * immediately. Drag frames record the weight; cancel frames leave it alone so their start
     * weight stays fixed.
     */
    private void applyTransform(RectF rect, float radius, Rect clip, float alpha, float progress, boolean isCancel) {
        if (mBackTarget != null) {
            // Resets the task leash once before the first app-leash transform.
            restoreLayerIfNeeded(mBackTarget);
        }
        // scale rect to fit crop
        mCurrentAlpha = alpha;
        float windowScale = mTransformParams == null
            ? rect.width() / (float) mWindowRect.width()
            : RectTransformHelper.Companion.calculateWindowScale(mTransformParams, rect, false, mWindowRect);
        mCurrentScale = windowScale;
        mTransformMatrix.reset();
        mTransformMatrix.setScale(windowScale, windowScale);
        mTransformMatrix.postTranslate(rect.left, rect.top);
        float weight = getWeight(progress, isCancel);
        if (!isCancel) {
            mCurrentRadiusWeight = weight;
        }
        // At this animation level the adaptive screen radius replaces the caller's radius.
        if (PlatformLevelUtils.isAnimationLevel(4)) {
            radius = OplusDynamicSmoothCornerHelper.getLightAnimAdaptiveScreenRadius();
        }
        // Surface writes are skipped once the leash is released, but the transaction is still
        // applied below.
        if (mBackTarget!=null && mBackTarget.leash.isValid()){
            mTransaction.forSurface(mBackTarget.leash).setMatrix(mTransformMatrix);
            mTransaction.forSurface(mBackTarget.leash).setWindowCrop(clip);
            mTransaction.forSurface(mBackTarget.leash).setCornerRadius(radius, weight, SmoothRoundedManager.getSupportSmoothCornerVersion());
            mTransaction.forSurface(mBackTarget.leash).setAlpha(alpha);
        }
        if (DEBUG || LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "applyTransform targetRect: " + rect + ", cropRect: " + clip + ", scale: " + windowScale + ", alpha:" + alpha +", radius: " + radius + " weight: " + weight);
        }
        mTransaction.getTransaction().apply();
    }

    // Resets the task leash of the target once, so that only the app leash is transformed.
    private void restoreLayerIfNeeded(RemoteAnimationTargetCompat target) {
        // Checked without the lock as a fast path. The flag is set before the validity test, so an
        // invalid task leash is not retried on later frames.
        if (target.mTaskLayerRestored) {
            return;
        }
        synchronized (RemoteAnimationTargetCompat.class) {
            target.mTaskLayerRestored = true;
            SurfaceControl taskLeash = target.taskLeash;
            if (taskLeash == null || !taskLeash.isValid()) {
                LogUtils.d(TAG, "restoreLayerIfNeeded, illegal layer: " + target.taskLeash);
                return;
            }
            LogUtils.d(TAG, "restoreLayerIfNeeded, layer: " + target.taskLeash);
            Matrix matrix = new Matrix();
            matrix.setScale(1f, 1f);
            matrix.postTranslate(0f, 0f);
            mTransaction.forSurface(target.taskLeash).setMatrix(matrix);
            mTransaction.forSurface(target.taskLeash).setWindowCrop(new Rect(0, 0, -1, -1));
            mTransaction.forSurface(target.taskLeash).setCornerRadius(0f);
            mTransaction.forSurface(target.taskLeash).setAlpha(1f);
        }
    }

    /**
     * Interpolates the corner smoothing weight linearly by progress. The start is the stored drag
     * weight on cancel, otherwise the task-view weight. The end is the full-window weight clamped
     * so that it is never below the task-view weight. Example: start 1, end 2 and progress 0.25
     * give 1.25.
     */
    private float getWeight(float progress, boolean isCancel) {
        return Utilities.mapRange(
                progress,
                isCancel ? mCurrentRadiusWeight : SmoothRoundedManager.getTaskViewWeight(),
                Utilities.boundToRange(SmoothRoundedManager.getFullWindowWeight(),
                        SmoothRoundedManager.getTaskViewWeight(),
                        SmoothRoundedManager.getFullWindowWeight()));
    }

    private float getCurrentCornerRadius() {
        float taskViewRadius = SmoothRoundedManager.getTaskViewRadius();
        BaseQuickstepLauncher launcher = mLauncherRef.get();
        int rotation = DisplayController.INSTANCE.get(launcher).getInfo().rotation;
        RecentsView recentsView = (RecentsView) launcher.getOverviewPanel();
        TaskViewSimulator simulator = new TaskViewSimulator(launcher, recentsView.getSizeStrategy());
        simulator.setDp(launcher.getDeviceProfile());
        simulator.setLayoutRotation(rotation, rotation);
        return simulator.getFullScreenScale() * taskViewRadius;
    }

    /**
     * Builds the continuation transform params once, seeding alpha from the running animation
     * state, so mContinuationAnimState must be non-null. Every frame then refreshes clip
     * direction, origin size, progress, aspect ratio (height / width) and radius from
     * mLauncherBackRecord. The scale and back-window alpha are recomputed, and the crop is written
     * into mCropRect. Callers use it only when both the record and the state are non-null.
     */
    private void initTransformParams(float progress, float radius){
        if(mTransformParams == null){
            mTransformParams = new RectTransformHelper.TransformParams();
            mTransformParams.setAlpha(mContinuationAnimState.getAlpha());
            if(mLauncherBackRecord != null){
                // item type 106 marks the Breeno indicator
                mTransformParams.setBreenoIndicator(mLauncherBackRecord.getMItemType() == 106);
            }
        }
        mTransformParams.setVerticalClip(mLauncherBackRecord.getMIsVerticalClip());
        mTransformParams.setClipFromLeftOrTop(mLauncherBackRecord.getMIsClipFromLeftOrTop());
        mTransformParams.setOriginHeight(mLauncherBackRecord.getMOriginHeight());
        mTransformParams.setOriginWidth(mLauncherBackRecord.getMOriginWidth());
        mTransformParams.setProgress(progress);
        mTransformParams.setRadio(mCurrentRect.height() / mCurrentRect.width());
        RectTransformHelper.Companion.initIconCropStrategy(mTransformParams, mWindowRect, false);
        mTransformParams.setScale(RectTransformHelper.Companion.calculateWindowScale(mTransformParams, mCurrentRect, false, mWindowRect));
        mTransformParams.setRadius(radius);
        mTransformParams.setBaseAppRadius(radius);
        mTransformParams.setRadiusWeight(2.0f);
        mTransformParams.setAlpha(RectTransformHelper.Companion.calculateBackWindowAlpha(mTransformParams));
        RectTransformHelper.Companion.updateWindowCropRect(mTransformParams, mCurrentRect, mWindowRect, mWindowRect, mCropRect);
    }

    /**
     * Falls back to folded when the launcher is gone, with a warning.
     */
    private boolean isFold(){
        BaseQuickstepLauncher launcher = mLauncherRef.get();
        if(launcher != null){
            return FoldStateMonitor.getInstance(launcher).isFold();
        }
        LogUtils.w(TAG, "isFold, mLauncherRef is null");
        return true;
    }

    /**
     * True only in all-apps state with the controller's progress at 0; a missing launcher gives
     * false.
     */
    private boolean isInAllApps(BaseQuickstepLauncher launcher){
        if(launcher == null){
            return false;
        }
        if(launcher.isInState(LauncherState.ALL_APPS) && launcher.getAllAppsController().getProgress() == 0){
            return true;
        }
        return false;
    }
    /**
     * Computes one drag frame from the interpolated progress. Size: e.g. a 1080 x 2400 start,
     * scale 0.4 and progress 0.5 give mapRange(0.5, 1, 0.4) = 0.7, so 756 x 1680, keeping the
     * start aspect ratio. In the continuation case the size is clamped to at least the running
     * animation's start rect, and the start offsets shrink toward 0. The position comes from
     * getTop and getLeft, the radius is interpolated between the start and end radius, and the
     * frame is applied.
     */
    private void updateBackProgress(float progress, BackEvent event){
        if(mBackTarget == null){
            LogUtils.w(TAG, "updateBackProgress return, back target is not initialized yet!");
            return;
        }

        float windowWidth = mWindowStartRect.width();
        float windowHeight = mWindowStartRect.height();

        float alphaProgress = 1f;

        // scale
        float progressWidth = Utilities.mapRange(progress, 1, windowScale) * windowWidth;
        float progressHeight = windowHeight / windowWidth * progressWidth;

        float width = progressWidth;
        float height = progressHeight;
        float startXOffset = 0f;
        float startYOffset = 0f;
        if(mContinuationAnimState != null){
            // continuation, clamp size
            width = Math.max(progressWidth, mContinuationAnimState.getStartRect().width());
            height = Math.max(progressHeight, mContinuationAnimState.getStartRect().height());
            startXOffset = Utilities.mapRange(progress, mWindowStartRect.left, 0);
            startYOffset = Utilities.mapRange(progress, mWindowStartRect.top, 0);
        }

        // top
        float top = getTop(event, height, startYOffset, mContinuationAnimState != null);

        // left
        float left = getLeft(event, progress, width, startXOffset);
        mCurrentRect.set(left, top, left + width, top + height);

        // corner radius
        float cornerRadius =
                Utilities.mapRange(
                        progress,
                        mContinuationScaleStartCornerRadius,
                        getWindowScaleEndCornerRadius());

        // Continuation only: the transform params are refreshed and the icon layer tracks the
        // window. Its rect is shifted right by crop.left * scale so that the icon sits over the
        // visible, cropped part of the window.
        if(mLauncherBackRecord != null && mContinuationAnimState != null){
            initTransformParams(progress, cornerRadius);

            // alpha
            alphaProgress = mTransformParams.getAlpha();

            // An icon layer updater takes priority. Otherwise the floating icon view of the icon
            // layer holder is updated; if neither exists, only a warning is logged.
            if(mLauncherBackRecord.getIconLayerUpdater()!=null){
                float scale = RectTransformHelper.Companion.calculateWindowScale(mTransformParams, mCurrentRect, false, mWindowRect);
                float offset = mCropRect.left * scale;
                mIconRect.set(mCurrentRect);
                mIconRect.offset(offset, 0);
                if(mAppWindowToHomeMap != null){
                    mAppWindowToHomeMap.mapRect(mFixedHomeRect, mIconRect);
                }else{
                    LogUtils.w(TAG, "updateBackProgress, illegal appWindowToHomeMap");
                }

                mLauncherBackRecord.getIconLayerUpdater().update(mFixedHomeRect, mTransformParams, mTransaction, false);
            }else{
                if(mLauncherBackRecord.getIconLayerHolder() != null && mLauncherBackRecord.getIconLayerHolder().getFloatingIconView() != null){
                    float scale = RectTransformHelper.Companion.calculateWindowScale(mTransformParams, mCurrentRect, false, mWindowRect);
                    mIconRect.set(mCurrentRect);
                    mIconRect.offset(mCropRect.left * scale, 0);
                    if(mAppWindowToHomeMap != null){
                        mAppWindowToHomeMap.mapRect(mFixedHomeRect, mIconRect);
                    }else{
                        LogUtils.w(TAG, "updateBackProgress, illegal appWindowToHomeMap");
                    }
                    mLauncherBackRecord.getIconLayerHolder().getFloatingIconView().update(getIconAlpha(alphaProgress, false), 255, mFixedHomeRect, progress, 0.3f, cornerRadius, false);
                }else{
                    LogUtils.w(TAG, "updateBackProgress, illegal icon updater");
                }
            }
        }
        // apply
        applyTransform(mCurrentRect, cornerRadius, mCropRect, alphaProgress, progress, false);
        mVelocityTracker.addPosition(System.currentTimeMillis(), event.getTouchX(), event.getTouchY());
        // The content springs retarget from the new mCurrentRect, so this must run after
        // mCurrentRect is set above.
        doContentAnimation();
        if (mLauncherRef.get() != null) {
            // The status bar override switches on once the window's top passes half the status bar
            // height. A cached height of -1 means it is not known yet, so it is measured from the
            // launcher.
            if (ScreenInfo.sRealStatusBarHeight != -1) {
                customizeStatusBarAppearance(top > ScreenInfo.sRealStatusBarHeight / 2f, mLauncherRef.get());
            } else {
                customizeStatusBarAppearance(top > ScreenInfo.getRealStatusBarHeight(mLauncherRef.get()) / 2f, mLauncherRef.get());
            }
        }
    }

    /**
     * Vertical position of a frame. The finger's vertical travel is capped at half the window
     * height and normalised; e.g. with height 2400, moving 600 px gives 600 / 1200 = 0.5 before
     * the Y-axis interpolator. Downward travel moves toward a bottom bound, upward travel toward a
     * top bound, both inset by the Y margin. NaN results are always logged.
     */
    private float getTop(BackEvent event, float targetHeight, float yOffset, boolean isContinuationAnim){
        float touchY = event.getTouchY();
        float verticalOffset = touchY - mInitialTouchPos.y;
        float ratio = Math.min(mWindowRect.height() / 2f, Math.abs(verticalOffset)) / (mWindowRect.height() / 2f);
        float progressInterpolator = OplusLauncherAnimUtils.Interpolators.SWIPE_BACK_Y_AXIS_PATH.getInterpolation(ratio);
        float top;
        if(isContinuationAnim){
            // 连续化场景：以触摸点和窗口中心的初始距离为基准
            float baseTop = mInitialTouchPos.y - mDistanceBetweenTouchAndWindowY - targetHeight / 2f;
            if(verticalOffset > 0){
                top = Utilities.mapRange(progressInterpolator, baseTop, mWindowRect.height() - targetHeight - mOplusWindowScaleMarginY);
            }else if(verticalOffset < 0){
                top = Utilities.mapRange(progressInterpolator, baseTop, mOplusWindowScaleMarginY);
            }else{
                top = baseTop;
            }
            if (DEBUG || LogUtils.isLoggableVerbose() || Float.isNaN(top)) {
                LogUtils.v(TAG, "getTop for continuation, raw-ratio-ratio: " + verticalOffset + ", " + ratio + ", "
                        + progressInterpolator + ", height-base-top: " + targetHeight + ", " + baseTop + ", " + top);
            }
            return top;
        }

        float end;
        // Here the window center moves from the start center to a bound that holds half the target
        // height plus a margin scaled by the interpolated ratio, less the Y offset.
        if (verticalOffset > 0) {
            // 底部边界，预留底部margin
            end = mWindowRect.height() - mOplusWindowScaleMarginY * progressInterpolator - targetHeight / 2f - yOffset;
        } else {
            // 顶部边界，预留顶部margin
            end = (targetHeight / 2f) + mOplusWindowScaleMarginY * progressInterpolator - yOffset;
        }
        float startCenterY = mStartRect.height() / 2f;
        top = Utilities.mapRange(progressInterpolator, startCenterY, end) - targetHeight / 2f;
        if (DEBUG || LogUtils.isLoggableVerbose() || Float.isNaN(top)) {
            LogUtils.v(TAG, "getTop, raw-ratio-ratio: " + verticalOffset + ", " + ratio + ", "
                    + progressInterpolator + ", start-end centerY: " + startCenterY + ", " + end + ", yOffset: " + yOffset + ", top: " + top);
        }
        return top;
    }

    /**
     * Horizontal position of a frame. The center moves linearly with progress toward the opposite
     * edge from where the swipe began, or toward the middle for other edges. Example: a left-edge
     * swipe, start center 540, window 1080 and progress 0.5 give center 810; with a width of 756
     * the left is 432.
     */
    private float getLeft(BackEvent event, float progress, float width, float xOffset){
        int edge = event.getSwipeEdge();
        float endCenterX;
        switch (edge) {
            case BackEvent.EDGE_LEFT -> endCenterX = mWindowRect.right;
            case BackEvent.EDGE_RIGHT -> endCenterX = mWindowRect.left;
            default -> endCenterX = mWindowRect.width() / 2;
        }
        float centerX = Utilities.mapRange(progress, mStartRect.width() / 2f + xOffset, endCenterX);
        float left = centerX - width / 2f;
        if (DEBUG || LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "getLeft, progress: " + progress + ", centerEndX: "
                    + endCenterX + ", centerX: " + centerX + ", left: " + left);
        }
        return left;
    }

    /**
     * Returns only 1 or 0. It returns 1 while the multi-open pre-start animation runs, 0 when
     * early hiding is asked for and alpha exceeds 0.15, and otherwise 1 while the window alpha is
     * below 1 and 0 once it reaches 1. Example: 0.6 gives 1 and 1.0 gives 0.
     */
    private float getIconAlpha(float transformAlpha, boolean earlyHide){
        if (OplusAnimManager.INSTANCE.getMultiOpenPreStartHelper().isMultiOpenPreStartAnimRunning()){
            return 1f;
        }
        if (earlyHide && transformAlpha > 0.15f){
            return 0f;
        }
        return (1f - transformAlpha) > 0f ? 1f : 0f;
    }

    /**
     * Finds an app-open animation the back gesture can continue. It prefers the recent record
     * whose spring is reversing to open, then the last record whose spring is an open from home or
     * a remote reverse-to-open. Null means a plain back gesture.
     */
    private AnimationRecord getLastRunningRecord(){
        AnimationRecord recentRecord = mQuickstepTransitionManager.getRecentAnimRecord();
        AnimationRecord lastRecord = mQuickstepTransitionManager.getLastAnimRecord();
        AnimationRecord result;
        if (recentRecord != null && recentRecord.isRectFSpringAnimRunning() && recentRecord.getAnimatorSet() != null && recentRecord.getAnimatorSet().getRectFSpringAnim()!=null && recentRecord.getAnimatorSet().getRectFSpringAnim().isReverseToOpen()){
            result = recentRecord;
        }else if (lastRecord != null && lastRecord.isRectFSpringAnimRunning() && lastRecord.getAnimatorSet().getRectFSpringAnim()!= null && (lastRecord.getAnimatorSet().getRectFSpringAnim().getAnimType() == CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME || lastRecord.getAnimatorSet().getRectFSpringAnim().getAnimType() == CustomRectFSpringAnim.AnimType.REVERSE_TO_OPEN_REMOTE)){
            // 记录进入应用的
            result = lastRecord;
        }else{
            result = null;
        }
        LogUtils.d(TAG, "getLastRunningRecord, last-remote-recents: " + result + ", " + lastRecord + ", " + recentRecord);
        return result;
    }
    /**
     * Drops any previous icon-view record, then resolves the home view for the back target. If
     * that view supplies a transition delegate view, the delegate is used instead. A fresh record
     * id is allocated and bound to the view so that setCurrentViewVisibility can hide and restore
     * it. It returns without resolving anything while a view is already set or there is no target.
     */
    private void getLauncherView(){
        IconSurfaceManager.INSTANCE.get().removeIconViewRecord(mIconViewId);
        mIconViewId = -1;
        if(mLauncherView != null || mBackTarget == null){
            return;
        }

        mLauncherView = mQuickstepTransitionManager.findLauncherView(mBackTarget);
        if (mLauncherView != null && mLauncherView instanceof IAppTransitionAnimaDelegateTarget) {
            View delegateView = ((IAppTransitionAnimaDelegateTarget)mLauncherView).getAppTransitionDelegateView();
            if (delegateView != null) {
                mLauncherView = delegateView;
                mUseDelegateView.set(true);
            }
        }
        mIconViewId = new IconHolder(mLauncherRef.get(), mLauncherRef.get().getDeviceProfile()).getIconRecordId();
        IconSurfaceManager.INSTANCE.get().createIconViewRecord(mIconViewId, mLauncherView);
    }

    /**
     * Sets up a gesture on the handler. The order matters: the hotseat is hidden when no target
     * exists yet, the target is created from the departing target, and the icon is hidden only
     * when this call created the target (onAnimationStart hid it otherwise). An overview state is
     * corrected to normal, the leash is shown at once, and all rects start at the window's max
     * bounds. Then either the continuation geometry or the plain icon preload is chosen.
     */
    private void startBack(BackMotionEvent backEvent) {
        if(mBackTarget==null) {
            setHotseatVisibility(false);
            isHideHotSeatByStartBack = true;
        }
        boolean hadBackTarget = mBackTarget != null;
        mBackInProgress = true;
        mStartAnimaSwitchThreadFlag = false;
        final RemoteAnimationTarget targetCompat = backEvent.getDepartingAnimationTarget();
        if(targetCompat == null){
            LogUtils.w(TAG, "startBack return, app target is null!");
            return;
        }
        // 提前初始化
        if (mBackTarget == null) {
            boolean useGhostMode = IntegrationRemoteAnimManager.INSTANCE.get().getBlockAnimClientProxy() != null;
            mBackTarget = new RemoteAnimationTargetCompat(targetCompat, false, useGhostMode, null);
            LogUtils.i(TAG, "startBack, mBackTarget is null, create it now rather than in Back.onAnimationStart: " + targetCompat.leash);
        }
        // When onAnimationStart created the target first, it already hid the view.
        if (!hadBackTarget) {
            setCurrentViewVisibility(false);
        }
        if(mLauncherBackAnimationCallback != null){
            mLauncherBackAnimationCallback.preStart();
        }

        BaseQuickstepLauncher launcher = mLauncherRef.get();
        if(launcher != null
                && launcher.getStateManager() != null
                && launcher.getStateManager().getState() != null){
            LauncherState state = launcher.getStateManager().getState();
            // An overview state would put the gesture over the recents UI, so the state manager is
            // moved to normal without animation.
            if(state.overviewUi){
                LogUtils.e(TAG, "Current error state: " + state + ", correct it to NORMAL");
                launcher.getStateManager().goToState(LauncherState.NORMAL, false);
            }
        }

        // Shows the leash and applies it right away, then marks the transaction as an animation
        // transaction for the frames that follow.
        mTransaction.forSurface(targetCompat.leash).setShow();
        mTransaction.getTransaction().apply();
        mTransaction.getTransaction().setAnimationTransaction();
        mInitialTouchPos.set(backEvent.getTouchX(), backEvent.getTouchY());
        mWindowRect.set(targetCompat.windowConfiguration.getMaxBounds());
        mStartRect.set(mWindowRect);
        mWindowStartRect.set(mStartRect);
        mCropRect.set(mWindowRect);
        // The start radius equals the end radius when rounding is on, so a plain gesture keeps a
        // constant corner radius throughout.
        mContinuationScaleStartCornerRadius = getWindowScaleStartCornerRadius();

        // 连续化动画处理
        boolean isPredictBackToHomeCompat = false;
        AnimationRecord lastAnimationRecord = getLastRunningRecord();
        // A running animation from a task view is treated as a plain back gesture: the recents
        // content is hidden instead of continued.
        if (lastAnimationRecord != null && lastAnimationRecord.getMIsTaskView()) {
            isPredictBackToHomeCompat = true;
        }
        if (lastAnimationRecord != null && !isPredictBackToHomeCompat) {
            RemoteAnimationTargets wrappedTargets = new RemoteAnimationTargets(new RemoteAnimationTargetCompat[]{mBackTarget}, new RemoteAnimationTargetCompat[0], new RemoteAnimationTargetCompat[0], MODE_CLOSING);
            mLauncherBackRecord = new LauncherBackAnimationRecord(new MultiAnimatorSet(CustomRectFSpringAnim.AnimType.SWIPE_TO_BACK), wrappedTargets, mLauncherView);
            mContinuationAnimState = mLauncherBackRecord.tryConnectExistingAnim(lastAnimationRecord);
            // Without a state to continue, the method returns before the touch distance and
            // mCurrentRect are set.
            if (mContinuationAnimState == null) {
                LogUtils.w(TAG, "startBack return, mContinuationAnimState is null!");
                return;
            }
            preloadIconForContinuationSceneIfNeeded(lastAnimationRecord);
            mStartRect.set(mContinuationAnimState.getNextFrameRectF());
            mWindowStartRect.set(mStartRect);
            // The running animation's X offset is removed from both start rects so that the window
            // starts where it is drawn.
            if (Float.compare(0f, mContinuationAnimState.getXOffset()) != 0) {
                LogUtils.d(TAG, "has xoffset:" + mContinuationAnimState.getXOffset());
                mStartRect.offset(mContinuationAnimState.getXOffset() * -1f, 0f);
                mWindowStartRect.offset(mContinuationAnimState.getXOffset() * -1f, 0f);
            }
            mContinuationScaleStartCornerRadius = mContinuationAnimState.getRadius();
            if (!mContinuationAnimState.getCropRect().isEmpty()) {
                mCropRect.set(mContinuationAnimState.getCropRect());
            } else {
                LogUtils.w(TAG, "startBack, empty crop!");
            }
            // Example: with a window 1080 px wide, a 300 px start rect is below 432 px, so the
            // scale is 0.7; a 500 px one keeps 0.4.
            windowScale = mStartRect.width() < mWindowRect.width() * 0.4f ? MIN_WINDOW_SCALE : CUSTOM_WINDOW_SCALE;
            BaseQuickstepLauncher continuationLauncher = mLauncherRef.get();
            if (continuationLauncher != null) {
                // Map the start rect from the app window into home coordinates
                int rotation = DisplayController.INSTANCE.get(continuationLauncher).getInfo().rotation;
                RecentsView recentsView = (RecentsView) continuationLauncher.getOverviewPanel();
                TaskViewSimulator simulator = new TaskViewSimulator(continuationLauncher, recentsView.getSizeStrategy());
                simulator.setDp(continuationLauncher.getDeviceProfile());
                simulator.setLayoutRotation(rotation, rotation);
                // The window-to-home rotation maps the start rect into home coordinates, and its
                // inverse is kept so that icon rects can be mapped back each frame.
                Matrix windowToHome = new Matrix();
                if (mAppWindowToHomeMap == null) {
                    mAppWindowToHomeMap = new Matrix();
                }
                simulator.applyWindowToHomeRotation(windowToHome);
                windowToHome.invert(mAppWindowToHomeMap);
                windowToHome.mapRect(mWindowStartRect);
                mStartRect.set(mWindowStartRect);
            }
        } else {
            // The recents content is hidden so that it does not show behind the window going home.
            if(isPredictBackToHomeCompat){
                Launcher mitLauncher = mLauncherRef.get();
                if(mitLauncher != null){
                    RecentsView mRecentsView = (RecentsView)mitLauncher.getOverviewPanel();
                    if(mRecentsView!=null){
                        mRecentsView.setContentAlpha(0);
                    }
                }

            }
            preLoadIconSurfaceForBack();
        }

        // Example: a touch at y = 1500 over a start rect with top 0 and height 2400 gives 1500 -
        // 1200 = 300. getTop keeps this distance in the continuation case.
        mDistanceBetweenTouchAndWindowY =
                mInitialTouchPos.y - (mStartRect.height() / 2f + mStartRect.top);

        mCurrentRect.set(mStartRect);


        LogUtils.d(TAG, "startBack called, mWindowRect: " + mWindowRect
                + ", startRect: " + mStartRect + ", mWindowStartRect: " + mWindowStartRect
                + ", cropRect: " + mCropRect + ", windowScale: " + windowScale
                + ", mDistanceBetweenTouchAndWindowY: " + mDistanceBetweenTouchAndWindowY
                + ", mContinuationAnimState: " + mContinuationAnimState
                + ", backEvent: " + backEvent);
    }

    /**
     * Shows the hotseat by setting the hotseat alpha entry at index 2, the same entry
     * setHotseatVisibility sets to 0. When the workspace scrim supports icon blur, the scrim is
     * asked to lay out again first.
     */
    private void applyHotseatVisibility(){
        Launcher launcher = mLauncherRef.get();
        BaseQuickstepLauncher baseQuickstepLauncher = null;
        if(launcher!= null && launcher instanceof BaseQuickstepLauncher){
            baseQuickstepLauncher = (BaseQuickstepLauncher)launcher;
        }
        if(baseQuickstepLauncher == null || baseQuickstepLauncher.getHotseat() == null){
            LogUtils.w(TAG, "setHotseatVisibility, baseQuickstepLauncher: " + baseQuickstepLauncher);
            return;
        }
        if(launcher instanceof com.android.launcher.Launcher oplusLauncher){
            WorkSpaceScrimView scrimView = oplusLauncher.getWorkspaceScrim();
            if (null != scrimView) {
                if (scrimView.isSupportIconBlur()){
                    scrimView.requestLayout();
                }
            }
        }
        baseQuickstepLauncher.getHotseat().getHotseatAlpha().get(2).setValue(1);
    }

    /**
     * Acts only while the taskbar is present. Hiding is immediate. Showing is skipped when a
     * folder is open outside all apps or when the alpha is already 1. With a non-transient taskbar
     * it is deferred until the launcher has resumed.
     */
    public void setHotseatVisibility(boolean visibility){
        if (!TaskbarStateUtils.isTaskbarPresent()){
            LogUtils.d(TAG, "setHotseatVisibility, taskbar is not present, ignore set hotseat " + visibility);
            return;
        }
        Launcher launcher = mLauncherRef.get();
        BaseQuickstepLauncher baseQuickstepLauncher = null;
        if(launcher!= null && launcher instanceof BaseQuickstepLauncher){
            baseQuickstepLauncher = (BaseQuickstepLauncher)launcher;
        }

        if(baseQuickstepLauncher == null || baseQuickstepLauncher.getHotseat() == null){
            LogUtils.i(TAG, "setHotseatVisibility, null launcher or hotseat: " + visibility + ", launcher: " + baseQuickstepLauncher);
            return;
        }
        if(visibility){
            if (Folder.isFolderOpened(baseQuickstepLauncher) && !isInAllApps(baseQuickstepLauncher)) {
                LogUtils.d(TAG, "setHotseatVisibility, folder is open");
                return;
            }
            if(baseQuickstepLauncher.getHotseat().getHotseatAlpha().get(2).getValue() == 1){
                LogUtils.d(TAG, "setHotseatVisibility, already visibility");
                return;
            }

            Runnable runnable = this::applyHotseatVisibility;
            if(!TaskbarUtils.isTransientTaskbar()){
                com.android.launcher.Launcher oplusLauncher = (com.android.launcher.Launcher) launcher;
                if(!oplusLauncher.hasBeenResumed()){
                    LogUtils.i(TAG, "setHotseatVisibility, visibility addOplusOnResumeCallback");
                    oplusLauncher.addOplusOnResumeCallback(runnable);
                    return;
                }
            }
            LogUtils.d(TAG, "setHotseatVisibility, visibility");
            runnable.run();
        }else{
            baseQuickstepLauncher.getHotseat().getHotseatAlpha().get(2).setValue(0);
        }
    }

    /**
     * Creates fresh binder stubs on every call and registers them with SystemUiProxy, together
     * with a remote transition that wraps the runner. The stubs are created before the launcher
     * check, so the runner exists even when registration is skipped.
     */
    public void registerBackCallbacks(Handler handler) {
        mBackCallback = new IStaticOnBackInvokedCallback(this, handler);
        this.runner = new IStaticRemoteAnimationRunner(this, handler);
        BaseQuickstepLauncher launcher = mLauncherRef.get();
        if(launcher == null) {
            LogUtils.d(TAG, "registerBackCallbacks mLauncher==null");
            return;
        }
        SystemUiProxy.INSTANCE.get(launcher).setBackToLauncherCallback(
                mBackCallback, this.runner,  new RemoteTransition(this.runner.toRemoteTransition()));
    }

    public void setLauncherBackAnimationCallback(LauncherBackAnimationCallback callback) {
        mLauncherBackAnimationCallback = callback;
    }

    /**
     * Only the back callback is cleared; the runner stays in place so that an in-flight finish can
     * still be delivered.
     */
    public void unregisterBackCallbacks() {
        BaseQuickstepLauncher launcher = mLauncherRef.get();
        if(launcher == null) {
            LogUtils.d(TAG, "unregisterBackCallbacks mLauncher==null");
            return;
        }
        if (mBackCallback != null) {
            SystemUiProxy.INSTANCE.get(launcher).clearBackToLauncherCallback(mBackCallback);
        }
        OplusFoldStateHelper.getInstance().removeCallback(this);
        mBackCallback = null;
    }

    /**
     * Asks the client for its icon surface. When it arrives, the transition is started again with
     * the icon, which is the second pass through startTransition.
     */
    private void fetchIconFromClient(final RemoteAnimationTargetCompat backTarget, final IBlockAnimClient clientProxy, BaseQuickstepLauncher activity){
        final RemoteAnimationTargetCompat[] apps = {backTarget};
        AbsClientResult result = new AbsClientResult() {
            @Override
            public void onResult(int reqCode, int type, boolean resultCode) {
                LogUtils.i(TAG, "Client App exit show icon surface result=" + resultCode + ", reqCode=" + reqCode + ", type=" + type);
            }
        };

        IntegrationRemoteAnimManager.INSTANCE.get().getClientIconSfHelper().fetchAndShowIconSurface(result, apps, clientProxy, activity, false, wrapper -> fetchIconFromClientLambda(clientProxy, wrapper));
    }

    /**
     * Called when the icon surface provided by the client app has been fetched.
     */
    private void fetchIconFromClientLambda(IBlockAnimClient client, IconSurfaceInfoWrapper iconSurfaceInfoWrappers){
        LogUtils.i(TAG, "Client App exit fetched icon surface");
        // Posted at the front of the main queue so that the handoff starts before other pending
        // main-thread work.
        Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously(new Runnable() {
            @Override
            public void run() {
                IconSurfaceInfoWrapper iconSurfaceInfo = iconSurfaceInfoWrappers;
                startTransition(client, iconSurfaceInfo);
            }
        });
    }

    /**
     * Hands the gesture to the transition manager on release. It finishes at once when there is no
     * target or the launcher is destroyed. With a client proxy but no icon yet, it fetches the
     * icon and returns. Otherwise it computes the release radius from mBackProgress, checks the
     * current rect, captures the velocity, sets up a listener that finishes the gesture, and
     * starts the wallpaper-open animation from the current frame.
     */
    private void startTransition(IBlockAnimClient clientProxy, IconSurfaceInfoWrapper iconSurfaceInfoWrapper){
        if (mBackTarget == null){
            LogUtils.d(TAG, "startTransition mBackTarget==null");
            finishAnimation();
            return;
        }
        LogUtils.d(TAG, "startTransition, app leash: " + mBackTarget.leash);
        mStartAnimaSwitchThreadFlag = false;
        BaseQuickstepLauncher launcher = mLauncherRef.get();
        if (launcher==null) {
            LogUtils.d(TAG, "startTransition mLauncher==null");
            return;
        }
        if (launcher.isDestroyed()) {
            LogUtils.d(TAG, "startTransition Launcher.isDestroyed(), mLauncher:" + launcher + " this:" + LauncherBackAnimationController.this);
            finishAnimation();
            return;
        }

        setHotseatVisibility(true);
        customizeStatusBarAppearance(true, launcher);

        if (null != clientProxy) {
            LogUtils.d(TAG, "Client back animation.");
            if (null == iconSurfaceInfoWrapper) {
                fetchIconFromClient(mBackTarget, clientProxy, launcher);
                return;
            }
        }

        // The mask 15 cleared at the end of this method covers both the 8 and the 4 bits used
        // here.
        if (launcher.hasSomeInvisibleFlag(8)) {
            launcher.addForceInvisibleFlag(4);
            launcher.getStateManager().moveToRestState();
        }
        // In the continuation case the open floating views are left alone so that the animation
        // being continued keeps its content.
        if (mContinuationAnimState==null) {
            AbstractFloatingView.closeAllOpenViewsExcept(launcher, false, 5087860);
        }

        // corner radius
        float cornerRadius =
                Utilities.mapRange(
                        mBackProgress,
                        mContinuationScaleStartCornerRadius,
                        getWindowScaleEndCornerRadius());

        // A rect that is empty, still full size or NaN gives no usable frame to hand off; e.g. a
        // release with no drag leaves the rect at window size, so this is false.
        boolean hasValidRect = !mCurrentRect.isEmpty() &&
                !(mCurrentRect.height() == mWindowRect.height() && mCurrentRect.width() == mWindowRect.width());
        if (Float.isNaN(mCurrentRect.top)
                || Float.isNaN(mCurrentRect.bottom)
                || Float.isNaN(mCurrentRect.left)
                || Float.isNaN(mCurrentRect.right)) {
            LogUtils.e(TAG, "startTransition, mCurrentRect invalid.");
            hasValidRect = false;
        }
        final VelocityTracker velocity = mVelocityTracker.calculateVelocity();
        int animationId = mLauncherBackRecord == null ? -1 : mLauncherBackRecord.getAnimationId();
        launcher.getAppTransitionManager().setLauncherBackAnimRecord(mLauncherBackRecord, animationId);
        mBackAnimationListener = new NullableAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.i(TAG, "startTransition, mBackAnimationRunnable onAnimationEnd ");
                setHotseatVisibility(true);
                finishAnimation();
            }
        };
        LogUtils.i(TAG, "startTransition mCurrentRect: " + mCurrentRect
                + ", crop: " + mCropRect + ", alpha: " + mCurrentAlpha
                + ", radius: " + cornerRadius + ", scale: " + mCurrentScale
                + ", isFromLauncherBack: " + hasValidRect);
        // Keeps the record's icon layer alive for the handoff. When returning to all apps with a
        // different view, the old icon layer is dropped so that the wrong icon is not animated.
        AnimationRecord record = launcher.getAppTransitionManager().getLauncherBackAnimRecord();
        if(record != null && record.getIconLayerHolder() != null){
            IconSurfaceManager.INSTANCE.get().reuseIconActiveTime(record.getIconLayerHolder().getIconRecordId());
        }
        if(mLauncherRef.get().isInState(LauncherState.ALL_APPS) && mLauncherRef.get().isBackToAllApps()
                && record != null && mLauncherView != null && record.getIconLayerHolder() != null && record.getIconLayerHolder().getLastClickedView() != mLauncherView){
            record.forceReleaseIconLayerIfNeeded();
            record.setIconLayerHolder(null);
        }
        RemoteAnimationTargetCompat[] wrappedTargets = new RemoteAnimationTargetCompat[]{mBackTarget};
        if (wrappedTargets[0] == null) {
            LogUtils.e(TAG, "startTransition, mBackTarget is null.");
            setCurrentViewVisibility(true);
            setHotseatVisibility(true);
            clearHandFollowFlag();
            resetContentAnim();
            cancelAnimEndResetDepth();
            finishAnimation();
            return;
        }
        // The continuation window was drawn shifted by its crop, so the handoff rect takes the
        // same crop.left * scale offset.
        if(mContinuationAnimState != null && mTransformParams != null){
            float scale = RectTransformHelper.Companion.calculateWindowScale(mTransformParams, mCurrentRect, false, mWindowRect);
            float offsetX = mCropRect.left * scale;
            mCurrentRect.offset(offsetX, 0);
            LogUtils.d(TAG, "startTransition windowXOffset:"+offsetX);
        }
        final LauncherBackParams params = new LauncherBackParams(mCurrentRect, cornerRadius, mCropRect, mCurrentAlpha, mCurrentScale, velocity, mIconRecordId);
        RemoteAnimationTargets targets = new RemoteAnimationTargets(wrappedTargets, new RemoteAnimationTargetCompat[0], new RemoteAnimationTargetCompat[0], MODE_CLOSING);

        Pair<RectFSpringAnim, MultiAnimatorSet> pair = mQuickstepTransitionManager.createWallpaperOpenAnimations(targets, false, params, null, hasValidRect, clientProxy, iconSurfaceInfoWrapper);
        startTransitionAnimations(pair.first, pair.second);
        clearHandFollowFlag();
        // Registers the new handoff animation so that a later gesture can continue it.
        BackAnimContinuation.onBackToLauncherAnimStart(pair.second, mBackTarget);
        launcher.clearForceInvisibleFlag(15);
    }

    /**
     * Acts only when the override state changes. When on, the region covers the back target's
     * bounds and copies the light-status-bar flag from the launcher's decor view. A null region
     * removes the override. Nothing happens without a back target.
     */
    private void customizeStatusBarAppearance(boolean customize, BaseQuickstepLauncher activity) {
        if(mBackTarget == null) {
            return;
        }

        if (mOverridingStatusBarFlags == customize) return;
        mOverridingStatusBarFlags = customize;

        final int requestedVis = activity.getWindow().getDecorView().getSystemUiVisibility();
        final boolean lightStatusBar = (requestedVis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        AppearanceRegion region = mOverridingStatusBarFlags
                ? new AppearanceRegion(
                        lightStatusBar ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        mBackTarget.windowConfiguration.getBounds())
                : null;
        MainThreadInitializedObject<SystemUiProxy> systemUiProxy = SystemUiProxy.INSTANCE;
        if (systemUiProxy.get(activity) != null) {
            systemUiProxy.get(activity).customizeStatusBarAppearance(region);
        }
    }

    /**
     * Marks both handoff animations as running. Each end listener clears its own flag and calls
     * tryFinishBackAnimation only if that flag was still set, so a repeated end callback cannot
     * finish twice. Only the animator set is started here.
     */
    private void startTransitionAnimations(RectFSpringAnim rectAnimation , MultiAnimatorSet animatorSet){
        mAnimatorSetInProgress = animatorSet != null;
        mSpringAnimationInProgress = rectAnimation != null;
        if(rectAnimation != null){
            rectAnimation.addAnimatorListener(new NullableAnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    boolean tmpAni = mSpringAnimationInProgress;
                    mSpringAnimationInProgress = false;
                    if (tmpAni) {
                        tryFinishBackAnimation();
                    }
                }
            });
        }

        if(animatorSet != null){
            animatorSet.addListener(new NullableAnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    boolean tmpAni = mAnimatorSetInProgress;
                    mAnimatorSetInProgress = false;
                    OplusAnimManager.getAnimController().appCloseAnimStartOrEnd(true,null,null);
                    if (tmpAni) {
                        tryFinishBackAnimation();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    OplusAnimManager.getAnimController().appCloseAnimStartOrEnd(false,null,null);
                }

            });
            animatorSet.start();
        }
    }

    private void tryFinishBackAnimation(){
        LogUtils.i(TAG, "tryFinishBackAnimation: " + !mSpringAnimationInProgress + ", " + !mAnimatorSetInProgress);
        if(!mSpringAnimationInProgress && !mAnimatorSetInProgress){
            finishAnimation();
        }
    }

    /**
     * Ends the gesture once per remote animation. A zero hash means it already ran, so only a
     * leftover finish callback is flushed. Otherwise all per-gesture state is reset and the stored
     * finish callback is invoked under the class lock with a CPU hint around the call. The pending
     * actions, boost and icon records are then cleared.
     */
    private void finishAnimation() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "finishAnimation called, mFinishCallbackHashCode: " + mFinishCallbackHashCode.get()
                    + ", caller: " + Debug.getCallers(7));
        }

        // 某些情况下finish会调用多次，这里需要拦截，使得finish callback方法不会重复调用
        if(mFinishCallbackHashCode.get() == 0){
            LogUtils.i(TAG, "finishAnimation return directly since already finished");

            // 双保险，即使提前清空了，也释放下，避免出现callback丢失
            if(runner != null && runner.mFinishCallback != null){
                LogUtils.w(TAG, "finishAnimation return directly but finish cb is not null!");
                synchronized (LauncherBackAnimationController.class) {
                    if(runner.mFinishCallback != null){
                        try {
                            runner.mFinishCallback.onAnimationFinished();
                        } catch (RemoteException e) {
                            LogUtils.w(TAG, "finishAnimation return but failed call onBackAnimationFinished", e);
                        }
                        runner.mFinishCallback = null;
                    }

                }
            }
            return;
        }
        // Zeroed first, so any finishAnimation call during the reset below takes the early path.
        mFinishCallbackHashCode.set(0);
        mBackTarget = null;
        mLauncherView = null;
        mUseDelegateView.set(false);
        mBackInProgress = false;
        mContinuationAnimState = null;
        mLauncherBackRecord = null;
        mBackAnimationListener = null;
        mTransformParams = null;
        windowScale = CUSTOM_WINDOW_SCALE;
        mBackProgress = 0;
        mOverridingStatusBarFlags = false;

        mTransformMatrix.reset();
        mCancelRect.setEmpty();
        mCurrentRadiusWeight = 0f;
        mCancleStartCropRect.setEmpty();
        mCurrentRect.setEmpty();
        mWindowRect.setEmpty();
        mInitialTouchPos.set(0,0);
        mCropRect.setEmpty();
        mCurrentAlpha = 1f;
        mCurrentScale = 1f;
        if(mAppWindowToHomeMap != null){
            mAppWindowToHomeMap.reset();
            mAppWindowToHomeMap = null;
        }
        mVelocityTracker.resetTracking();


        mAnimatorSetInProgress = false;
        mSpringAnimationInProgress = false;

        animatorPlaybackController = null;
        mWallpaperBlurAnim = null;
        mIconBlurAnim = null;
        mDragLayerScaleAnim = null;
        mDragLayerAlphaAnim = null;

        mPageIndicatorScaleAnim = null;
        mPageIndicatorAlphaAnim = null;

        if (runner != null && runner.mFinishCallback != null) {
            synchronized (LauncherBackAnimationController.class) {
                if (runner.mFinishCallback != null) {
                    try {
                        // 正常流程
                        LogUtils.d(TAG, "finishAnimation, anim finish cb called: " + runner.mFinishCallback);
                        // The CPU hint is raised around the binder call and lowered right after
                        // it.
                        LauncherBooster.getCpu().setAsyncUx(1);
                        runner.mFinishCallback.onAnimationFinished();
                        LauncherBooster.getCpu().setAsyncUx(0);
                    } catch (RemoteException e) {
                        LogUtils.w(TAG, "finishAnimation Failed call onBackAnimationFinished", e);
                    }
                    runner.mFinishCallback = null;
                }
            }
        } else {
            LogUtils.w(TAG, "finishAnimation, null runner or cb, called already?, runner: " + runner);
        }
        mActionInvokeWhenStartTimeStamp.set(0);
        mActionInvokeWhenStart = ACTION_DEFAULT;
        cancelSpringAnimator = null;
        mStartAnimaSwitchThreadFlag = false;
        isIconPreLoad.set(false);
        mIconHolder = null;
        mIconRecordId = -1;
        BackAnimContinuation.clean();
        requestRefreshRateByInvoke(false);
        resetFinishAnima();
    }

    /**
     * Snaps the content back only if the fold state changed since the content animations were
     * created, and not in an overview state, which manages the drag layer alpha itself.
     */
    private void resetFinishAnima(){
        final BaseQuickstepLauncher launcher = mLauncherRef.get();
        if(launcher == null) {
            return;
        }
        final boolean foldCurrent = isFold();
        if(foldCurrent == isFold){
            return;
        }

        LogUtils.d(TAG, "finishAnimation, resetDragLayer scale, isDragLayerContentAnim: " + isDragLayerContentAnim + ", foldCurrent: " + foldCurrent);
        if (launcher.getStateManager() != null
                && launcher.getStateManager().getState() != null
                && launcher.getStateManager().getState().overviewUi
        ) {
            LogUtils.i(TAG, "finishAnimation, overviewUi need set DragLayer Alpha don't resetContentAnim");
            return;
        }
        resetContentAnim();

    }

    /**
     * Zeroes wallpaper and icon blur without animation, but only for the blur springs this gesture
     * created.
     */
    private void cancelAnimEndResetDepth() {
        if (mLauncherRef.get() == null || mLauncherRef.get().getDepthController() == null){
            LogUtils.w(TAG, "cancelAnimEndResetDepth mLauncherRef.get():" + mLauncherRef.get());
            return;
        }
        OplusDepthController depthController = mLauncherRef.get().getDepthController();
        if (mWallpaperBlurAnim != null) {
            depthController.getDepthAnimImpl().setWallpaperBlurWithoutAnim(0f, 128);
        }
        if (mIconBlurAnim != null) {
            depthController.getDepthAnimImpl().setIconBlurWithoutAnim(0f, 128);
        }
    }

    /**
     * True while the finger drives the window, and false once the handoff animator set starts.
     */
    public boolean isBackInGesture(){
        return mBackInProgress && !mAnimatorSetInProgress;
    }

    public boolean isBackInProgress(){
        return mBackInProgress;
    }

    public NullableAnimatorListenerAdapter getBackAnimationListener(){
        return mBackAnimationListener;
    }

    public PointF getWrapperVelocity(){
        return mVelocityTracker.getWrapperVelocity();
    }

    /**
     * Turns the refresh-rate and GPU boost on or off, acting only on a change of the shared static
     * state. Stopping also clears any pending action and closes the GPU handle. It returns the
     * booster's result, or false when nothing changed.
     */
    private boolean requestRefreshRateByInvoke(boolean isStart){
        LogUtils.d(TAG, "requestRefreshRateByInvoke  LauncherBackAnimationController isStart : "+ isStart+", Call : "+ Debug.getCallers(10));
        if (isStart == mHasStart) return false;
        mHasStart = isStart;
        boolean result = LauncherBooster.getCpu().requestRefreshRateByInvoke(isStart, REQUEST_RATE_SCENE);
        if(!isStart){
            mActionInvokeWhenStartTimeStamp.set(0);
            mActionInvokeWhenStart = ACTION_DEFAULT;
            // release
            if(mGpuBoostFd != -1){
                LauncherBooster.getGpu().closeAction(mGpuBoostFd);
                mGpuBoostFd = -1;
            }
        }else{
            mGpuBoostFd = LauncherBooster.getGpu().openWithType("OSENSE_ACTION_GESTURE_ANIMATION", 1000);
        }
        return result;
    }

    /**
     * Preloads the icon surface for a plain back gesture, at most once per gesture, under the
     * class lock. It needs adaptive animation, a resolved home view and a view that supports async
     * loading. The icon's on-screen position goes into rectF, and the record id is kept for the
     * handoff.
     */
    private void preLoadIconSurfaceForBack(){
        synchronized (LauncherBackAnimationController.class) {
            if (isIconPreLoad.get()) return;
            if (!LauncherAnimConfig.isAdaptiveAnimation()){
                return;
            }

            if (mLauncherView == null){
                getLauncherView();
            }
            Launcher launcher = mLauncherRef.get();
            if (launcher == null || mLauncherView == null) {
                LogUtils.i(TAG, "preLoadIconSurfaceForBack, null launcher or view: " + launcher + ", " + mLauncherView);
                return;
            }

            if (!IconSurfaceManager.INSTANCE.get().isViewSupportAsync(mLauncherView)){
                return;
            }
            mIconHolder = new IconHolder(mLauncherRef.get(), mLauncherRef.get().getDeviceProfile());
            RectF rectF = new RectF();

            if(mLauncherView instanceof FlexibleFolderIcon){
               FloatingIconView.getLocationBoundsForView(launcher, mLauncherView, true, rectF, new Rect());
            }
            FloatingIconView.getViewPosition(launcher, mLauncherView, true, rectF);

            mIconHolder.preLoadIcon(mLauncherView,true, CustomRectFSpringAnim.AnimType.SWIPE_TO_BACK,
                    rectF, true,
                    new LoadSurfaceSizeParams(false, new RectF(), mLauncherRef.get().getDeviceProfile()));
            mIconRecordId = mIconHolder.getIconRecordId();
            isIconPreLoad.set(true);
            LogUtils.d(TAG, "preLoadIconSurfaceForBack, mIconRecordId: " + mIconRecordId);
        }
    }

    /**
     * 连续化、且需要加载新图标的情况下，才预加载新图标
     */
    private void preloadIconForContinuationSceneIfNeeded(AnimationRecord lastAnimationRecord){
        // No preload is needed when the continued animation already shows this view's icon.
        if(mLauncherView == null || lastAnimationRecord.isSameAppIcon(mLauncherView)){
            return;
        }
        // 先释放上一次调用的图标
        if(mLauncherBackRecord.getIconLayerHolder() != null){
            mLauncherBackRecord.forceReleaseIconLayerIfNeeded();
            mLauncherBackRecord.setIconLayerHolder(null);
        }

        if (!LauncherAnimConfig.isAdaptiveAnimation()){
            return;
        }

        Launcher launcher = mLauncherRef.get();
        if (launcher == null || mLauncherView == null) {
            LogUtils.i(TAG, "preloadIconForContinuationScene, null launcher or view: " + launcher + ", " + mLauncherView);
            return;
        }

        if (!IconSurfaceManager.INSTANCE.get().isViewSupportAsync(mLauncherView)){
            return;
        }
        mIconHolder = new IconHolder(mLauncherRef.get(), mLauncherRef.get().getDeviceProfile());
        RectF rectF = new RectF();
        if(mLauncherView instanceof FlexibleFolderIcon){
            FloatingIconView.getLocationBoundsForView(launcher, mLauncherView, true, rectF, new Rect());
        }
        FloatingIconView.getViewPosition(launcher, mLauncherView, true, rectF);
        mIconHolder.preLoadIcon(mLauncherView,true, CustomRectFSpringAnim.AnimType.SWIPE_TO_BACK,
                rectF, true,
                new LoadSurfaceSizeParams(false, new RectF(), mLauncherRef.get().getDeviceProfile()));
        mIconRecordId = mIconHolder.getIconRecordId();
        isIconPreLoad.set(true);

        LogUtils.d(TAG, "preloadIconForContinuationScene, preload new icon, mIconRecordId: " + mIconRecordId);
    }

    /**
     * Builds the hand-follow content effects when the remote animation starts. Nothing is built
     * with low or disabled animations, a visible assistant screen, the bracket-space check, or an
     * already started transition. Blur springs, then a scale spring (or the all-apps animator)
     * and, when the scrim lacks icon blur, an alpha spring are created. doContentAnimation
     * retargets them each frame.
     */
    public void createContentAnimation(){
        if (LauncherAnimConfig.INSTANCE.isAdaptiveLowAnimation()) return;
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) return;
        BaseQuickstepLauncher launcher = mLauncherRef.get();
        if (launcher == null){
            LogUtils.e(TAG, "launcher is null ");
            return;
        }
        if (launcher.isAssistantScreenVisible()) {
            LogUtils.i(TAG, "assistant is visible, not createContentAnimation");
            return;
        }
        if (launcher.getIsBracketSpaceRunning()) {
            LogUtils.i(TAG, "BracketSpace is Running, not createContentAnimation");
            return;
        }

        if (mAnimatorSetInProgress || mSpringAnimationInProgress) {
            LogUtils.e(TAG, "transition already started, no need to create content anim: " + mAnimatorSetInProgress + ", " + mSpringAnimationInProgress);
            return;
        }
        isFold = isFold();
        boolean isAllAppMode =  mLauncherRef.get().isBackToAllApps() || mLauncherRef.get().isInState(LauncherState.ALL_APPS);
        if(!mLauncherRef.get().isInState(LauncherState.TOGGLE_BAR))
        {
            OplusDepthController depthController = mLauncherRef.get().getDepthController();
            // 排除默认值0和1，如果不在范围内，取最大值1
            float endWindowBlur = (0f < depthController.getCurrentBlur() && depthController.getCurrentBlur() < 1f)
                    ? depthController.getCurrentBlur() : 1f;
            AnimInfo springParam = new AnimInfo(endWindowBlur, 0f)
                    .setResetWhenEnd(false)
                    .setSpring(true)
                    .setSceneFlag(128)
                    .setHandFollowScene(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
            if(OplusBlurProperties.getSysAnimBlurSwitchEnable()) {
                mIconBlurAnim = depthController.getDepthAnimImpl().createIconBlurHandFollowAnim(springParam);
            }
            if (mIconBlurAnim != null) {
                mIconBlurAnim.getSpringAnimation().getSpring().setStiffness(CONTENT_SPRING_PARAM_STIFFNESS).setDampingRatio(CONTENT_SPRING_PARAM_DAMPING);
                mIconBlurAnim.getSpringAnimation().setMinimumVisibleChange(BLURE_MINI_CHANGE_DEFAULT);
                mIconBlurAnim.animateToFinalPosition(endWindowBlur);
            }

            if (AbstractFloatingView.getOpenFolder(mLauncherRef.get()) == null && !isAllAppMode
                    && OplusBlurProperties.getSysAnimBlurSwitchEnable()) {
                mWallpaperBlurAnim = depthController.getDepthAnimImpl().createWallpaperBlurHandFollowAnim(springParam);
            } else {
                // With the blur switch off but a blur present, a plain spring built from the
                // current blur is started once and not tracked.
                if (AbstractFloatingView.getOpenFolder(mLauncherRef.get()) == null && !isAllAppMode
                        && !OplusBlurProperties.getSysAnimBlurSwitchEnable()) {
                    float currentBlur = depthController.getCurrentBlur();
                    if(currentBlur > 0) {
                        AnimInfo wallpaperParam = new AnimInfo(currentBlur, 0f)
                                .setSceneFlag(1);
                        SpringAnimation blurAnim = depthController.getDepthAnimImpl().createWallpaperBlurSpringAnim(wallpaperParam);
                        blurAnim.getSpring().setStiffness(CONTENT_SPRING_PARAM_STIFFNESS).setDampingRatio(CONTENT_SPRING_PARAM_DAMPING);
                        blurAnim.setMinimumVisibleChange(BLURE_MINI_CHANGE_DEFAULT);
                        blurAnim.start();
                    }
                }
                mWallpaperBlurAnim = null;
            }
            if(mWallpaperBlurAnim != null) {
                mWallpaperBlurAnim.getSpringAnimation().getSpring().setStiffness(CONTENT_SPRING_PARAM_STIFFNESS).setDampingRatio(CONTENT_SPRING_PARAM_DAMPING);
                mWallpaperBlurAnim.getSpringAnimation().setMinimumVisibleChange(BLURE_MINI_CHANGE_DEFAULT);
                mWallpaperBlurAnim.animateToFinalPosition(endWindowBlur);
            }
        }

        viewEndScale = AnimParamProvider.getContentAnimParam(CustomRectFSpringAnim.AnimType.SWIPE_TO_BACK).getViewSacle();
        AnimInfo info = new AnimInfo(viewEndScale, 1f)
                .setSceneFlag(128)
                .setHandFollowScene(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
        LogUtils.d(TAG, "createContentAnimation isBackToAllApps:" + isAllAppMode);
        isDragLayerContentAnim = LauncherContentAnimManager.Companion.isDragLayerContentAnim(mLauncherRef.get());
        if(!isAllAppMode) {
            // The scale spring goes on the drag layer, or on the workspace plus page indicator;
            // the choice stored in isDragLayerContentAnim is reused by the reset paths.
            if(isDragLayerContentAnim){
                mDragLayerScaleAnim = mLauncherRef.get().getDragLayer().getAnimationImpl().createScaleHandFollowAnim(info);
            } else {
                mDragLayerScaleAnim = mLauncherRef.get().getWorkspace().getAnimationImpl().createScaleHandFollowAnim(info);
                mPageIndicatorScaleAnim = mLauncherRef.get().getWorkspace().getPageIndicator().getAnimationImpl().createScaleHandFollowAnim(info);
            }
            if(mDragLayerScaleAnim != null) {
                mDragLayerScaleAnim.getSpringAnimation().getSpring().setStiffness(CONTENT_SPRING_PARAM_STIFFNESS).setDampingRatio(CONTENT_SPRING_PARAM_DAMPING);
                mDragLayerScaleAnim.getSpringAnimation().setMinimumVisibleChange(SCALE_MINI_CHANGE_SMALL);

                if (mPageIndicatorScaleAnim != null) {
                    mPageIndicatorScaleAnim.getSpringAnimation().getSpring().setStiffness(CONTENT_SPRING_PARAM_STIFFNESS).setDampingRatio(CONTENT_SPRING_PARAM_DAMPING);
                    mPageIndicatorScaleAnim.getSpringAnimation().setMinimumVisibleChange(SCALE_MINI_CHANGE_SMALL);
                }
            }
            animatorPlaybackController = null;
        } else {
            mDragLayerScaleAnim = null;
            mPageIndicatorScaleAnim = null;
            // In all-apps mode the content animator is driven by fraction instead of by springs.
            animatorPlaybackController = AnimatorPlaybackController.wrap(mLauncherRef.get().getContentViewAnimManager().getAllAppsContentAnimator(),
                    OplusLauncherAppTransitionValueAnimator.getAppLaunchContentAnimDuration(false));
        }

        boolean supportIconBlur = true;
        if(mLauncherRef.get() instanceof com.android.launcher.Launcher oplusLauncher){
            WorkSpaceScrimView scrimView = oplusLauncher.getWorkspaceScrim();
            if (null != scrimView) {
                supportIconBlur = scrimView.isSupportIconBlur();
            }
        }
        // The alpha fade is used only when the scrim cannot blur icons; otherwise the drag layer
        // is forced fully opaque.
        if (!supportIconBlur) {
            AnimInfo alphaInfo = new AnimInfo(0f, 1f)
                    .setSceneFlag(128)
                    .setHandFollowScene(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
            if(isDragLayerContentAnim){
                mDragLayerAlphaAnim = mLauncherRef.get().getDragLayer().getAnimationImpl().createAlphaHandFollowAnim(alphaInfo);
            } else {
                mDragLayerAlphaAnim = mLauncherRef.get().getWorkspace().getAnimationImpl().createAlphaHandFollowAnim(alphaInfo);
                if (BreenoIndicatorAnimationRunner.INSTANCE.shouldCreateAlphaAnimInContentAnim()) {
                    mPageIndicatorAlphaAnim = mLauncherRef.get().getWorkspace().getPageIndicator().getAnimationImpl().createAlphaHandFollowAnim(alphaInfo);
                }
            }
            if(mDragLayerAlphaAnim != null) {
                mDragLayerAlphaAnim.getSpringAnimation().getSpring().setStiffness(CONTENT_SPRING_PARAM_STIFFNESS).setDampingRatio(CONTENT_SPRING_PARAM_DAMPING);
                mDragLayerAlphaAnim.getSpringAnimation().setMinimumVisibleChange(BLURE_MINI_CHANGE_DEFAULT);

                if(mPageIndicatorAlphaAnim != null) {
                    mPageIndicatorAlphaAnim.getSpringAnimation().getSpring().setStiffness(CONTENT_SPRING_PARAM_STIFFNESS).setDampingRatio(CONTENT_SPRING_PARAM_DAMPING);
                    mPageIndicatorAlphaAnim.getSpringAnimation().setMinimumVisibleChange(BLURE_MINI_CHANGE_DEFAULT);
                }
            }
        } else {
            mLauncherRef.get().getDragLayer().getAnimationImpl().setAlphaWithoutAnim(1f, 128);
        }
    }

    /**
     * Drives the content from how far the window has shrunk. Example: a 1080 px start and 756 px
     * current width give progress 0.3. With an end scale of 0.9, the scale target is 0.9 + 0.3 *
     * 0.1 = 0.93. The alpha target equals the progress. In all apps, the progress sets the
     * animator fraction instead.
     */
    private void doContentAnimation(){
        float starRectW = mStartRect.width();
        float progress = 1 - mCurrentRect.width() / starRectW;
        float viewProgress = Utilities.mapRange(progress, viewEndScale, 1.0f);
        if(mDragLayerScaleAnim != null) {
            mDragLayerScaleAnim.animateToFinalPosition(viewProgress);
            if(mPageIndicatorScaleAnim != null){
                mPageIndicatorScaleAnim.animateToFinalPosition(viewProgress);
            }
        } else if(animatorPlaybackController != null){
            animatorPlaybackController.setPlayFraction(progress);
        }

        if(mDragLayerAlphaAnim != null) {
            float alphaProgress = Utilities.mapRange(progress, 0f, 1.0f);
            mDragLayerAlphaAnim.animateToFinalPosition(alphaProgress);
            if(mPageIndicatorAlphaAnim != null){
                mPageIndicatorAlphaAnim.animateToFinalPosition(alphaProgress);
            }
        }
    }

    /**
     * Snaps scale and alpha to 1 without animation on whichever target was animated. The page
     * indicator is reset only outside all apps with no open folder. The all-apps view is reset
     * when in all apps.
     */
    private void resetContentAnim(){
        BaseQuickstepLauncher launcher = mLauncherRef.get();
        if(launcher == null) {
            return;
        }

        LogUtils.i(TAG, "resetContentAnim isDragLayerContentAnim:" + isDragLayerContentAnim);
        if(isDragLayerContentAnim){
            launcher.getDragLayer().getAnimationImpl().setScaleWithoutAnim(1f, 128);
            launcher.getDragLayer().getAnimationImpl().setAlphaWithoutAnim(1f, 128);
        } else {
            launcher.getWorkspace().getAnimationImpl().setScaleWithoutAnim(1f, 128);
            launcher.getWorkspace().getAnimationImpl().setAlphaWithoutAnim(1f, 128);
            if(!launcher.isInState(LauncherState.ALL_APPS) && AbstractFloatingView.getOpenFolder(launcher) == null){
                launcher.getWorkspace().getPageIndicator().getAnimationImpl().setScaleWithoutAnim(1f, 128);
                launcher.getWorkspace().getPageIndicator().getAnimationImpl().setAlphaWithoutAnim(1f, 128);
            }
        }

        if(launcher.getAllAppsController().mAppsView != null && launcher.isInState(LauncherState.ALL_APPS)){
            launcher.getAllAppsController().mAppsView.resetAllAppsView();
        }
    }

    /**
     * Springs the window back to full size on cancel. The current rect and crop are snapshotted,
     * and a 0 to 1 spring drives updateCancelProgress. The end listener restores the icon and
     * releases the hand-follow flags; only an end that was not cancelled resets depth and content
     * and finishes. A spring already running is left alone.
     */
    private void resetPositionAnimated() {
        LogUtils.i(TAG, "resetPositionAnimated");
        setHotseatVisibility(true);
        mStartAnimaSwitchThreadFlag = false;
        if (isCancelAnimaRunning()){
            LogUtils.d(TAG, "resetPositionAnimated is alreay running");
            return;
        }
        mCancelRect.set(mCurrentRect);
        mCancleStartCropRect.set(mCropRect);
        if (cancelSpringAnimator == null) {
            final FloatValueHolder changeHolder = new FloatValueHolder(0);
            cancelSpringAnimator = new SpringAnimation(changeHolder, 1f);
        }
        cancelSpringAnimator
                .setMinimumVisibleChange(CANCEL_SPRING_PARAM_MINI_CHNAGE)
                .getSpring()
                .setStiffness(CANCEL_SPRING_PARAM_STIFFNESS)
                .setDampingRatio(CANCEL_SPRING_PARAM_DAMPING);
        cancelSpringAnimator.addUpdateListener((animation, value, velocity) -> resetPositionAnimatedUpdate(animation, value, velocity));
        cancelSpringAnimator.addEndListener((animation, canceled, value, velocity) -> {
            LogUtils.i(TAG, "cancelSpringAnimator.onAnimationEnd canceled:" + canceled
                    + ", value: " + value);
            setCurrentViewVisibility(true);
            clearHandFollowFlag();

            if (!canceled) {
                cancelAnimEndResetDepth();
                resetContentAnim();
                finishAnimation();
            }
        });
        cancelSpringAnimator.start();
        // The preloaded icon is not needed once the window returns to full size, and the status
        // bar override is dropped.
        releasePreloadIconSurface();
        customizeStatusBarAppearance(false, mLauncherRef.get());
    }

    private void resetPositionAnimatedUpdate(DynamicAnimation animation, float value, float velocity){
        if (DEBUG || LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "cancelSpringAnimator.update, value: " + value);
        }
        updateCancelProgress(value);
    }

    /**
     * Compares against the base intent's component package first, then the base activity's. False
     * without a target.
     */
    public boolean isSamePackage(final String packageName){
        if(mBackTarget == null){
            return false;
        }
        if(mBackTarget.taskInfo != null && mBackTarget.taskInfo.baseIntent != null && mBackTarget.taskInfo.baseIntent.getComponent() != null && mBackTarget.taskInfo.baseIntent.getComponent().getPackageName() != null){
            return mBackTarget.taskInfo.baseIntent.getComponent().getPackageName().equals(packageName);
        }
        if(mBackTarget.taskInfo != null && mBackTarget.taskInfo.baseActivity != null && mBackTarget.taskInfo.baseActivity.getPackageName() != null){
            return mBackTarget.taskInfo.baseActivity.getPackageName().equals(packageName);
        }

        return false;
    }
    /**
     * One cancel frame: the rect moves linearly from the cancel snapshot to the window bounds. The
     * radius goes from the release radius back to the start radius, and the crop's bottom, left
     * and right move back to the window bounds. The floating icon surface alpha is queued on the
     * same transaction that applyTransform applies, with full alpha and the cancel weight.
     */
    private void updateCancelProgress(float value){
        // Calculate current frame of cancel animation.
        if(mBackTarget == null){
            return;
        }
        float left = Utilities.mapRange(value, mCancelRect.left, mWindowRect.left);
        float top = Utilities.mapRange(value, mCancelRect.top, mWindowRect.top);
        float right = Utilities.mapRange(value, mCancelRect.right, mWindowRect.right);
        float bottom = Utilities.mapRange(value, mCancelRect.bottom, mWindowRect.bottom);
        mCurrentRect.set(left,top,right,bottom);
        float radius =
                Utilities.mapRange(
                        value,
                        Utilities.mapRange(mBackProgress,
                                mContinuationScaleStartCornerRadius,
                                getWindowScaleEndCornerRadius()),
                        getWindowScaleStartCornerRadius());
        // crop
        mCropRect.bottom = (int) Utilities.mapRange(value, mCancleStartCropRect.bottom, mWindowRect.bottom);
        mCropRect.left = (int) Utilities.mapRange(value, mCancleStartCropRect.left, mWindowRect.left);
        mCropRect.right = (int) Utilities.mapRange(value, mCancleStartCropRect.right, mWindowRect.right);
        if(mLauncherBackRecord != null && mLauncherBackRecord.getIconLayerUpdater()!=null && mLauncherBackRecord.getIconLayerUpdater().getIconLayerHolder()!=null){
            IconSurface iconSurface = mLauncherBackRecord.getIconLayerUpdater().getIconLayerHolder().getCurrentFloatingIconSurface();
            if (iconSurface != null && iconSurface.getSc() != null) {
                if(iconSurface.getSc().isValid()){
                    // 隐藏浮动图标
                    mTransaction.forSurface(iconSurface.getSc()).setAlpha(0);
                }
            }
        }
        applyTransform(mCurrentRect, radius, mCropRect, 1f, value, true);
        if(mTransformParams != null){
            mTransformParams.setAlpha(mCurrentAlpha);
        }
        doContentAnimation();
    }

    /**
     * Cancels a running cancel spring and drops it. Its end listener then sees canceled = true and
     * does not finish.
     */
    private void cancelResetAnima() {
        if (cancelSpringAnimator != null) {
            if (cancelSpringAnimator.isRunning()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "cancelResetAnima called : "+ Debug.getCallers(7));
                }
                cancelSpringAnimator.cancel();
            }
            cancelSpringAnimator = null;
        }
    }

    @Override
    public void onFoldStateChange(boolean isFold) {
        mWindowScaleEndCornerRadius = null;
        mWindowScaleStartCornerRadius = null;
    }

    /**
     * Ends the window animation of the record's icon layer, if the record, its updater and its
     * holder exist.
     */
    public void releaseIconSurface(){
        if(mLauncherBackRecord !=null && mLauncherBackRecord.getIconLayerUpdater()!=null && mLauncherBackRecord.getIconLayerUpdater().getIconLayerHolder()!=null) {
            LogUtils.d(TAG, "releaseIconSurface endWindowAnim");
            mLauncherBackRecord.getIconLayerUpdater().getIconLayerHolder().endWindowAnim(mLauncherBackRecord, true);
        }
    }

    /**
     * Releases the swipe-back hand-follow flags on the depth blur and on the content target chosen
     * by isDragLayerContentAnim, so other animations can drive those properties again.
     */
    private void clearHandFollowFlag() {
        OplusDepthController depthController = mLauncherRef.get().getDepthController();
        depthController.getDepthAnimImpl().clearWallpaperBlurHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
        depthController.getDepthAnimImpl().clearIconBlurHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
        if(isDragLayerContentAnim) {
            mLauncherRef.get().getDragLayer().getAnimationImpl().clearScaleHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
            mLauncherRef.get().getDragLayer().getAnimationImpl().clearAlphaHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
        } else {
            mLauncherRef.get().getWorkspace().getAnimationImpl().clearScaleHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
            mLauncherRef.get().getWorkspace().getAnimationImpl().clearAlphaHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
            mLauncherRef.get().getWorkspace().getPageIndicator().getAnimationImpl().clearAlphaHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
            mLauncherRef.get().getWorkspace().getPageIndicator().getAnimationImpl().clearScaleHandFollowFlag(AbsAnimation.HandFollowScene.SWIPE_LAUNCHER_BACK);
        }
    }

    /**
     * Cached. It equals the end radius when rounding is enabled and is 0 otherwise.
     */
    private float getWindowScaleStartCornerRadius() {
        if (mWindowScaleStartCornerRadius == null) {
            if (mIsCornerRadiusEnabled) {
                mWindowScaleStartCornerRadius = getWindowScaleEndCornerRadius();
            } else {
                mWindowScaleStartCornerRadius = 0f;
            }
        }
        return mWindowScaleStartCornerRadius;
    }

    /**
     * Cached window corner radius from the launcher, or 0 when rounding is disabled.
     */
    private float getWindowScaleEndCornerRadius() {
        if (mWindowScaleEndCornerRadius == null) {
            if (mIsCornerRadiusEnabled) {
                mWindowScaleEndCornerRadius = LauncherRemoteAnimUtil.getWindowCorner(mLauncherRef.get(), true);
            } else {
                mWindowScaleEndCornerRadius = 0f;
            }
        }
        return mWindowScaleEndCornerRadius;
    }

    /**
     * Hides or shows the home view for the closing app, resolving it lazily from the target. With
     * an icon-view record, hiding goes through IconSurfaceManager, and showing resets the icon and
     * drops the record, setting the id to -1. Without a record it falls back to per-type
     * visibility.
     */
    public void setCurrentViewVisibility(boolean isVisible) {
        if (mLauncherView == null && mBackTarget != null) {
            getLauncherView();
        }
        if (mLauncherView != null) {
            if (mLauncherRef.get() != null && mIconViewId != -1) {
                if (!isVisible) {
                    IconSurfaceManager.INSTANCE.get().hideIcon(mIconViewId, mLauncherRef.get(), true);
                } else {
                    IconSurfaceManager.INSTANCE.get().resetIcon(mIconViewId);
                    IconSurfaceManager.INSTANCE.get().removeIconViewRecord(mIconViewId);
                    mIconViewId = -1;
                }
            } else {
                deprecatedSetCurrentViewVisibility(isVisible);
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setCurrentViewVisibility visible : " + isVisible + ", useDelegateView: " + mUseDelegateView.get()
                    + ", mLauncherView: " + mLauncherView + ", iconViewRecordId: " + mIconViewId + ", callers : " + Debug.getCallers(7));
        }
    }

    /**
     * Checks run in order and the first match wins: stack item, widget host, bubble text, big
     * folder item, group child card, folder icon, then plain setVisibility.
     */
    private void deprecatedSetCurrentViewVisibility(boolean isVisible) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "deprecatedSetCurrentViewVisibility visible : " + isVisible + ", useDelegateView: " + mUseDelegateView.get()
                    + ", mLauncherView: " + mLauncherView + ", iconViewRecordId: " + mIconViewId + ", callers : " + Debug.getCallers(7));
        }

        if(StackUtils.Views.isStackItem(mLauncherView)){
            if(LogUtils.isLoggableDebug()){
                LogUtils.d(TAG, "hideOriginalIcon: set StackGroupView alpha to 0f for hide original view");
            }
            StackGroupView.showOrHideStackGroupView(StackUtils.Views.getStackGroupView(mLauncherRef.get(), mLauncherView), isVisible);
        }else if (mLauncherView instanceof CustomLauncherAppWidgetHostView) {
            ((CustomLauncherAppWidgetHostView) mLauncherView).setAppWidgetVisibleState(isVisible);
        } else if (mLauncherView instanceof OplusBubbleTextView) {
            ((OplusBubbleTextView)mLauncherView).setIconVisibleForFIView(isVisible);
        } else if (mLauncherView instanceof BigFolderItemIcon){
            ((BigFolderItemIcon) mLauncherView).setVisibility( isVisible ? View.VISIBLE : View.INVISIBLE);
        } else if (GroupCardUtil.isGroupChildCard(mLauncherView)) {
            FloatingIconView.showGroupChildCard(mLauncherRef.get(), mLauncherView, isVisible);
        } else if(mLauncherView instanceof FolderIcon){
            ((FolderIcon) mLauncherView).setForegroundVisible(isVisible);
        } else {
            mLauncherView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Releases the preloaded icon surface and clears its holder and record id.
     */
    public void releasePreloadIconSurface(){
        if(mIconHolder!=null){
            mIconHolder.releaseIconSurface();
            mIconRecordId = -1;
            mIconHolder = null;
        }
    }

    /**
     * True during the handoff, during a cancel spring, or while a binder callback's work waits on
     * the handler.
     */
    public boolean isAnimaRunning(){
        return mAnimatorSetInProgress || mSpringAnimationInProgress || mStartAnimaSwitchThreadFlag || isCancelAnimaRunning();
    }

    public boolean isCancelAnimaRunning() {
        return cancelSpringAnimator != null && cancelSpringAnimator.isRunning();
    }

    /**
     * Starts the all-apps content animator, which exists only when the gesture was set up to
     * return to all apps. Returns whether it started.
     */
    public boolean playBackContentAnimationInAllApps() {
        if(animatorPlaybackController != null){
            animatorPlaybackController.start();
            return true;
        }
        return false;
    }
}
