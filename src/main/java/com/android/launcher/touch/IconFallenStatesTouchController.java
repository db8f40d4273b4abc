/*
 * Recognises a vertical swipe that starts inside a strip at the left or right screen edge, and
 * drives the icon-fall animation of the workspace or of an open folder through a shared animation
 * manager. onControllerInterceptTouchEvent runs a chain of guards on every event and claims the
 * gesture only once the finger has moved upward past the touch slop from an edge strip. After
 * that, onControllerTouchEvent sends moves to handleActionMove, which either follows the finger,
 * switches to an automatic fall after a sudden jump, or completes the fall at the maximum
 * distance. Once the launcher is in the fallen state, further moves scale the icons around the
 * finger and lifting the finger clicks the last touched icon. resetFallenIcons restores the icons
 * and stamps a static time that blocks a new trigger for 350 ms.
 */
package com.android.launcher.touch;

import android.content.SharedPreferences;
import android.os.Debug;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.android.common.config.FeatureOption;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.VibrationUtils;
import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.Launcher;
import com.android.launcher.iconfallen.IconFallenUtils;
import com.android.launcher.layout.ItemResizeFrame;
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.settings.LauncherIconFallenFragment;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.FolderIconHolder;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.util.OplusIconFallenAnimationManager;
import com.android.launcher3.util.TouchController;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import browser.BrowserFeatureFlags;

import java.util.List;

/**
 * Serves as a touch controller and a launcher lifecycle observer. Per-gesture state is cleared on
 * ACTION_DOWN and again in resetFallenIcons, so only one fall is tracked at a time.
 */
public class IconFallenStatesTouchController implements TouchController, ILauncherLifecycleObserver {
    private static final String TAG = "IconFallenStatesTouchController";
    private static final boolean DEBUG = true;
    /**
     * Time of the last full reset. It is static, so every controller instance shares it, and
     * onControllerInterceptTouchEvent refuses a new trigger for TOUCH_ICON_FALLEN_DURATION ms
     * after it.
     */
    private static long sLastIconFallenTime;
    public static final int ICON_FALLEN_DIRECTION_LEFT = 0;
    public static final int ICON_FALLEN_DIRECTION_RIGHT = 1;
    private static final int TOUCH_ICON_FALLEN_DURATION = 350;
    private static final int MAX_ICON_FALLEN_TOUCH_CALCULATE_VELOCITY = 2000;
    private static final int MAX_ICON_FALLEN_TOUCH_VELOCITY = 1000;
    private static final int MAX_ICON_FALLEN_TOUCH_VELOCITY_DURATION = 200;
    private static final int AUTO_ICON_FALLEN_THRESHOLD = 10;
    private final Launcher mLauncher;
    /**
     * Upward distance in pixels at which a finger-driven fall counts as complete. It also divides
     * the remaining fraction passed to the automatic fall.
     */
    private int mFallenIconMaxDistance;
    private int mTouchSlop;
    private OplusIconFallenAnimationManager mIconFallenAnimationManager;
    private VelocityTracker mVelocityTracker;
    private Folder mOpenFolder;
    private SharedPreferences mSharePf;
    /**
     * Width in pixels of the edge strip a touch must start in. It is reloaded on every ACTION_DOWN
     * because drawer mode, the browser flag and pull-up support pick a different dimension.
     */
    private int mTricFallenIconsThreshold;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Fall distance applied on the previous tracked move. Zero means no partial fall is showing,
     * either because the gesture has just started or because the fall has completed.
     */
    private float mLastDistance;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Y of the event that triggered the fall. Move distances are measured from this point, not
     * from the ACTION_DOWN point, so the slop already travelled is not counted.
     */
    private float mTriggerTouchDownY;
    /**
     * Set on ACTION_DOWN only, so an edge touch made during overlay scrolling stays ignored for
     * the whole gesture.
     */
    private boolean mNoIntercept;
    /**
     * True from the moment the gesture is claimed until resetFallenIcons runs. It also stops a
     * second claim while the same gesture is still in progress.
     */
    private boolean mIsTricFallenIcons = false;
    /**
     * Marks that the completion vibration has played. It keeps later moves on the completed
     * branch, so the vibration plays only once per gesture.
     */
    private boolean mVibrate = false;
    /**
     * Set when a sudden jump hands the fall over to the automatic animation. Finger moves are then
     * ignored until the fallen state is reached or the next reset.
     */
    private boolean mIsAutoFallen = false;
    /**
     * 0 for the left edge and 1 for the right edge, as written by shouldIconFallen. It is passed
     * to every animation call.
     */
    private int mIconFallenDirection;
    /**
     * Guards resetFallenIcons so that its full reset runs once per gesture. handleActionMove
     * clears it again when a claimed gesture moves.
     */
    private boolean mResetFallenIcons = false;
    /**
     * Ensures the "no icons" toast shows at most once between two ACTION_DOWN events, even though
     * the intercept path is hit on every move.
     */
    private boolean mNoIconToastShow = false;
    /**
     * Set on touch-up when the icon that was clicked is a folder icon. In that case touchUp only
     * switches the state to NORMAL and skips resetFallenIcons.
     */
    private boolean mShouldDelayTheFallResetUntilFolderOpened = false;
    /**
     * Set from outside through setReorderAnimating. While it is true, shouldIconFallen refuses to
     * start a fall.
     */
    private boolean mReorderAnimating;

    public IconFallenStatesTouchController(Launcher launcher) {
        this.mLauncher = launcher;
        // Launcher preferences hold the user switch that isIconFallenSwitchOn reads on every
        // intercepted event.
        SharedPreferences launcherPrefs = LauncherSharedPrefs.getLauncherPrefs(launcher.getApplicationContext());
        this.mSharePf = launcherPrefs;
        this.mTouchSlop = launcher.getResources().getDimensionPixelSize(R.dimen.touch_slop);
        this.mFallenIconMaxDistance = this.mLauncher.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_max_distance);
        // The manager singleton is reset before it is fetched, so this controller always works
        // with a fresh manager built for this launcher.
        OplusIconFallenAnimationManager.resetInstance();
        this.mIconFallenAnimationManager = OplusIconFallenAnimationManager.getInstance(this.mLauncher);
    }

    /**
     * A listener counts as scrolling only when it is a flexible folder icon that reports
     * scrolling. Any other listener type is treated as idle.
     */
    private static boolean isFolderIconScrolling(FolderIconHolder.IFolderListener iFolderListener) {
        return (iFolderListener instanceof FlexibleFolderIcon) && ((FlexibleFolderIcon) iFolderListener).isScrolling();
    }

    public void recycle() {
        OplusIconFallenAnimationManager oplusIconFallenAnimationManager = this.mIconFallenAnimationManager;
        if (oplusIconFallenAnimationManager != null) {
            oplusIconFallenAnimationManager.recycle();
        }
    }

    public OplusIconFallenAnimationManager getIconFallenAnimationManager() {
        return this.mIconFallenAnimationManager;
    }

    /**
     * Reads the launcher state manager. touchUp and handleActionMove separately ask the workspace
     * whether it is in the fallen state.
     */
    public boolean isInstateIconFallen() {
        if (this.mLauncher.getStateManager().getState() != LauncherState.ICON_FALLEN_DOWN) {
            return false;
        }
        return true;
    }

    public boolean isInFalling() {
        return this.mIsTricFallenIcons;
    }

    public void setReorderAnimating(boolean reorderAnimating) {
        this.mReorderAnimating = reorderAnimating;
    }

    public boolean shouldDelayTheFallResetUntilFolderOpened() {
        return this.mShouldDelayTheFallResetUntilFolderOpened;
    }

    public void setShouldDelayTheFallResetUntilFolderOpened(boolean shouldDelay) {
        this.mShouldDelayTheFallResetUntilFolderOpened = shouldDelay;
    }

    /**
     * Example: with a threshold of 40 px on a 1080 px-wide screen, a down X of 30 gives direction
     * 0, a down X of 1050 gives direction 1, and a down X of 500 logs the reason and returns
     * false. Any reorder animation in progress also gives false, whatever X is.
     */
    private boolean shouldIconFallen() {
        if ((this.mTouchDownX < this.mTricFallenIconsThreshold || this.mTouchDownX > this.mLauncher.getDeviceProfile().config().getWidthPx() - this.mTricFallenIconsThreshold) && !this.mReorderAnimating) {
            if (this.mTouchDownX < this.mTricFallenIconsThreshold) {
                this.mIconFallenDirection = 0;
            } else {
                this.mIconFallenDirection = 1;
            }
            return true;
        }
        StringBuilder builder = new StringBuilder("shouldIconFallen false mTouchDownX:");
        builder.append(this.mTouchDownX);
        builder.append(",TRIC_FALLEN_ICONS_THRESHOLD:");
        builder.append(this.mTricFallenIconsThreshold);
        builder.append(",mReorderAnimating:");
        builder.append(this.mReorderAnimating);
        builder.append(",mLauncher.getDeviceProfile().config().getWidthPx():");
        builder.append(this.mLauncher.getDeviceProfile().config().getWidthPx());
        builder.append(",mIconFallenDirection:");
        builder.append(this.mIconFallenDirection);
        LogUtils.i(TAG, builder.toString());
        return false;
    }

    private boolean canResponseTouchDetected(Launcher launcher) {
        if (!launcher.isInState(LauncherState.NORMAL)) {
            LogUtils.i(TAG, "isInState NORMAL false");
            return false;
        }
        AbstractFloatingView topOpenView = AbstractFloatingView.getTopOpenView(launcher);
        // An open folder is the only floating view allowed on top. Any other top view, such as a
        // menu, blocks the gesture.
        if (topOpenView != null && !(topOpenView instanceof Folder)) {
            LogUtils.i(TAG, "getTopOpenView false");
            return false;
        } else if (this.mOpenFolder == null && launcher.getWorkspace().isPageInTransition()) {
            LogUtils.i(TAG, "isPageInTransition false");
            return false;
        } else {
            boolean isTopWindowZoom = ZoomWindowChangeObserver.getTopWindowZoom();
            // Focus is required unless the top window is zoomed. In the zoomed case the workspace
            // may lack focus and still respond.
            if (launcher.getWorkspace().hasWindowFocus() || isTopWindowZoom) {
                if (IconFallenUtils.sIconPressAnimating) {
                    LogUtils.i(TAG, "sIconPressAnimating false");
                    return false;
                } else if (this.mOpenFolder == null && launcher.getWorkspace().getScaleX() != 1.0f) {
                    LogUtils.i(TAG, "workspace scale not default value false");
                    return false;
                } else if (launcher.getWorkspace().isDismissKeyguardAnimating()) {
                    LogUtils.i(TAG, "isDismissKeyguardAnimating true");
                    return false;
                } else if (launcher.isAssistScreenShown()) {
                    LogUtils.i(TAG, "isAssistScreenShown false");
                    return false;
                } else if (!launcher.isDraggingEnabled()) {
                    LogUtils.i(TAG, "isDraggingEnabled false");
                    return false;
                } else {
                    return true;
                }
            }
            LogUtils.i(TAG, "hasWindowFocus false and isTopWindowZoom false");
            return false;
        }
    }

    /**
     * Builds a filtered list of every folder icon in the holder and reports whether at least one
     * is scrolling. A missing launcher or holder counts as not scrolling.
     */
    private boolean checkBFIconScrolling() {
        if (this.mLauncher != null && this.mLauncher.getFolderIconHolder() != null) {
            return this.mLauncher.getFolderIconHolder().getFolderIcons().stream()
                    .filter(IconFallenStatesTouchController::isFolderIconScrolling).toList().size() > 0;
        }
        LogUtils.i(TAG, "mLauncher == null || folderIconHolder == null !!!");
        return false;
    }

    /**
     * Returns true when the event must NOT start a fall, so the caller bails out on true.
     */
    private boolean checkTouchEvent(Launcher launcher, MotionEvent motionEvent, int x, int y) {
        // Blocks the fall until the finger has moved upward from the down point by more than the
        // touch slop, with the vertical move larger than the horizontal one.
        if (!isXMovedOverSlop(motionEvent)) {
            LogUtils.i(TAG, "isXMovedOverSlop: true");
            return true;
        }
        // Only a single first pointer passes this check. A second finger, or a pointer id above 0,
        // blocks the fall. A single touch on a scrollable widget or group card is also left to
        // that view.
        if (motionEvent.getPointerId(0) <= 0 && motionEvent.getPointerCount() < 2) {
            if (WorkspaceHelper.isTouchScrollAppWidgetOrGroupCard(launcher, x, y)) {
                LogUtils.i(TAG, "isTouchScrollAppWidget: true");
                return true;
            }
        } else {
            StringBuilder builder = new StringBuilder("getPointerId getPointerCount: true, getPointerCount = ");
            builder.append(motionEvent.getPointerCount());
            LogUtils.i(TAG, builder.toString());
            return true;
        }
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        int action = motionEvent.getAction();
        // The raw action values 1, 2 and 3 are ACTION_UP, ACTION_MOVE and ACTION_CANCEL. Every
        // other action is consumed without handling.
        if (action != 1) {
            if (action == 2) {
                // When a move is refused because something is still scrolling, false is returned
                // and the last-touch point is left as it was.
                if (!handleActionMove(motionEvent)) {
                    LogUtils.i(TAG, "!handleActionMove");
                    return false;
                }
                // The stored point is what isScaledEnable compares the next move against, so the
                // slop in the fallen state is measured between consecutive accepted moves.
                this.mLastTouchX = motionEvent.getX();
                this.mLastTouchY = motionEvent.getY();
            } else if (action == 3) {
                resetFallenIcons();
            }
        } else {
            touchUp();
        }
        return true;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        // The cheap global switches (user preference, feature flag, screen on, overview) are
        // checked before any per-gesture state is touched, so a blocked gesture leaves the
        // previous down point in place.
        if (!isIconFallenSwitchOn(this.mLauncher)) {
            return false;
        }
        if (!FeatureOption.isSupportIconFallen) {
            LogUtils.w(TAG, "onControllerInterceptTouchEvent, isConfidentialVersion false");
            return false;
        }
        if (!this.mLauncher.getSystemService(PowerManager.class).isInteractive()) {
            LogUtils.e(TAG, "onControllerInterceptTouchEvent: screen is off");
            return false;
        }
        if (RecentsViewAnimUtil.sIsGoingOverview || this.mLauncher.getStateManager().getState().overviewUi) {
            LogUtils.i(TAG, "onControllerInterceptTouchEvent: isAnimatingToOverView or in overview ui");
            return false;
        }
        int action = motionEvent.getAction();
        // ACTION_DOWN starts a new gesture. It clears the vibrate and trigger flags, records the
        // down point the later slop and edge checks use, and re-evaluates the edge-intercept veto.
        if (action == 0) {
            this.mVibrate = false;
            this.mIsTricFallenIcons = false;
            this.mTouchDownX = motionEvent.getX();
            this.mTouchDownY = motionEvent.getY();
            // The wider or narrower strip width comes from the drawer-mode dimension whenever
            // drawer mode, the browser flag or pull-up support is active.
            if (!LauncherModeManager.getInstance().isInDrawerMode() && !BrowserFeatureFlags.enabled
                    && !PullUpOperatorManager.getInstance().isSupportPullUp()) {
                this.mTricFallenIconsThreshold = this.mLauncher.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_tric_distance);
            } else {
                this.mTricFallenIconsThreshold = this.mLauncher.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_tric_distance_drawer_mode);
            }
            // mNoIntercept stays fixed for the whole gesture because it is only recomputed here on
            // ACTION_DOWN.
            this.mNoIntercept = !canInterceptTouch(motionEvent);
            this.mNoIconToastShow = false;
        } else if (action == 1) {
            IconFallenUtils.sIconPressAnimating = false;
        }
        // Workspace paging and folder paging both have to be settled before a fall can begin.
        // handleActionMove repeats these two checks for every move after the gesture is claimed.
        if (!this.mLauncher.getWorkspace().isScrollFinished()) {
            LogUtils.w(TAG, "onControllerInterceptTouchEvent: handleActionMove workspace is scrolling");
            return false;
        }
        PagedView oplusFolderPagedView = this.mLauncher.getOplusFolderPagedView();
        if (oplusFolderPagedView != null && !oplusFolderPagedView.mScroller.isFinished()) {
            LogUtils.i(TAG, "onControllerInterceptTouchEvent: handleActionMove OplusFolderPagedView is scrolling");
            return false;
        }
        if (this.mNoIntercept) {
            LogUtils.i(TAG, "onControllerInterceptTouchEvent: mNoIntercept");
            return false;
        }
        // Example: if a reset stamped the time at T, any event before T+350 ms is refused, so a
        // quick second swipe cannot restart the fall while icons are still returning.
        if (Math.abs(System.currentTimeMillis() - sLastIconFallenTime) < TOUCH_ICON_FALLEN_DURATION) {
            LogUtils.i(TAG, "onControllerInterceptTouchEvent: duration < TOUCH_ICON_FALLEN_DURATION");
            return false;
        }
        if (ChildrenModeManager.getInstance(this.mLauncher).isInChildrenMode()) {
            LogUtils.w(TAG, "onControllerInterceptTouchEvent, In ChildrenMode return false");
            return false;
        }
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            LogUtils.w(TAG, "onControllerInterceptTouchEvent, isInSimpleMode return false");
            return false;
        }
        DeviceProfile deviceProfile = this.mLauncher.getDeviceProfile();
        if (deviceProfile.config().isLandscape()) {
            LogUtils.w(TAG, "onControllerInterceptTouchEvent, is Landscape return false");
            return false;
        }
        if (deviceProfile.config().isMultiWindowMode()) {
            LogUtils.w(TAG, "onControllerInterceptTouchEvent, in multi mode, return false!");
            return false;
        }
        // The top floating view is cached in mOpenFolder. When it is non-null, the fall and every
        // later animation call act on that folder instead of the workspace.
        Folder topView = (Folder) AbstractFloatingView.getTopView(this.mLauncher, 1);
        this.mOpenFolder = topView;
        if (topView instanceof CategoryFolder) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.w(TAG, "onControllerInterceptTouchEvent, folder is drawer folder, return false!");
            }
            return false;
        }
        if (topView != null && topView.sOPlusFolderExtV2.isAnimating()) {
            LogUtils.w(TAG, "onControllerInterceptTouchEvent, folder open animation not end, return false!");
            return false;
        }
        // The down coordinates are passed on, so the widget hit test looks at where the gesture
        // started, not where the finger is now.
        if (checkTouchEvent(this.mLauncher, motionEvent, (int) this.mTouchDownX, (int) this.mTouchDownY)) {
            LogUtils.w(TAG, "onControllerInterceptTouchEvent, checkTouchEvent false");
            return false;
        }
        if (!canResponseTouchDetected(this.mLauncher)) {
            LogUtils.w(TAG, "onControllerInterceptTouchEvent, canResponseTouchDetected false");
            return false;
        }
        // An open folder that can show a footer recommendation, but is not showing it yet, keeps
        // the gesture for itself.
        Folder openFolder = this.mOpenFolder;
        if (openFolder != null
                && ((OplusFolder) openFolder).getFooterController().enableFooterRecommend(this.mLauncher)
                && ((OplusFolder) this.mOpenFolder).supportFooterRecommend()
                && !((OplusFolder) this.mOpenFolder).getFooterController().recommendIsShowing()) {
            LogUtils.i(TAG, "onControllerInterceptTouchEvent: (mOpenFolder != null)&& enableFooterRecommend && supportFooterRecommend && !recommendIsShowing");
            return false;
        }
        // Cell or reorder animations still running on the current page would clash with the fall,
        // so the gesture is refused until they finish.
        CellLayout currentDropLayout = this.mLauncher.getWorkspace().getCurrentDropLayout();
        if (currentDropLayout instanceof OplusCellLayout) {
            OplusCellLayout layout = (OplusCellLayout) currentDropLayout;
            if (layout.isChildAnimateRunning() || !layout.isReorderAnimatorsEmpty()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "onControllerInterceptTouchEvent: isChildAnimateRunning or not isReorderAnimatorsEmpty");
                }
                return false;
            }
        }
        // A running folder conversion, or any folder icon that is scrolling, also refuses the
        // gesture.
        if (FolderManager.INSTANCE.isFolderConvertAnimating() || checkBFIconScrolling()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onControllerInterceptTouchEvent, isFolderConvertAnimating || bigFolderIcon is scrolling return false");
            }
            return false;
        }
        // The order matters. An already claimed gesture or an ACTION_UP returns before
        // shouldIconFallen, so mIconFallenDirection is only rewritten for a fresh candidate.
        if (this.mIsTricFallenIcons || motionEvent.getAction() == MotionEvent.ACTION_UP || !shouldIconFallen()) {
            return false;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onControllerInterceptTouchEvent shouldIconFallen, shouldIconFallen true event: " + motionEvent.getAction());
        }
        // Do not start the fall while a shortcut container or an icon spanning extended grids is being dragged
        View view = this.mLauncher.findViewById(R.id.desktop_drag_view);
        if (view instanceof OplusDragView) {
            DragView dragView = (OplusDragView) view;
            View contentView = dragView.getContentView();
            if (contentView instanceof ShortcutContainer
                    || (contentView instanceof BubbleTextView && ((BubbleTextView) contentView).hasExtendedGrids())) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.i(TAG, "now is dragView, stopIconFallen");
                }
                return false;
            }
        }
        cancelResizeAnimations();
        // The resize frame is closed before this check, so a resize animation is cancelled even
        // when the fall is then refused for lack of icons.
        if (this.mIconFallenAnimationManager.hasNoIcon() && this.mOpenFolder == null) {
            if (!this.mNoIconToastShow) {
                Toast.makeText(this.mLauncher,
                        this.mLauncher.getResources().getString(R.string.launcher_icon_fallen_toast), Toast.LENGTH_SHORT).show();
                this.mNoIconToastShow = true;
            } else {
                LogUtils.d(TAG, "No app icons to pull down");
            }
            LogUtils.i(TAG, "onControllerInterceptTouchEvent: Workspace.hasNoIcon && mOpenFolder == null");
            return false;
        }
        // From here the gesture is claimed. The trigger flag and trigger Y are set before the
        // manager is initialised, because handleActionMove reads both on the next move.
        this.mIsTricFallenIcons = true;
        this.mTriggerTouchDownY = motionEvent.getY();
        // Repeats the left/right decision of shouldIconFallen from the same down X and threshold,
        // so it always agrees with mIconFallenDirection.
        int direction = this.mTouchDownX < this.mTricFallenIconsThreshold ? ICON_FALLEN_DIRECTION_LEFT : ICON_FALLEN_DIRECTION_RIGHT;
        this.mIconFallenAnimationManager.initIconFallenPara(this.mOpenFolder, direction, motionEvent.getY());
        this.mIconFallenAnimationManager.setIconFallenState(true);
        // Stacks on the current page are told that the fall started. resetFallenIcons sends the
        // matching false only in its second branch.
        List<StackGroupView> curCellLayoutStacks = StackUtils.Views.getCurCellLayoutStacks(this.mLauncher);
        this.mIconFallenAnimationManager.notifyStackFallenIconStateChanged(curCellLayoutStacks, true);
        this.mLauncher.getWorkspace().getPageIndicator().getIndicatorEntry().cancelReplaceAnimation();
        ItemsRippleAnimator.endIfPlaying();
        ButtonGesturesStatisticsManager.getInstance().statsEventTriggerDesktopMode();
        LogUtils.i(TAG, "!mIsTricFallenIcons && shouldIconFallen");
        return true;
    }

    private boolean isIconFallenSwitchOn(Launcher launcher) {
        return this.mSharePf.getBoolean("sp_key_icon_fallen_switch", LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);
    }

    /**
     * Called on ACTION_UP of a claimed gesture. Without a launcher or workspace it only logs and
     * resets nothing.
     */
    private void touchUp() {
        Launcher launcher = this.mLauncher;
        if (launcher != null && launcher.getWorkspace() != null) {
            if (this.mLauncher.getWorkspace().isInstateIconFallen()) {
                // The folder-icon test must come before performFallenIconClick, so the delay flag
                // already reflects the clicked item when the branch below reads it.
                setShouldDelayTheFallResetUntilFolderOpened(OplusIconFallenAnimationManager.getInstance(this.mLauncher).getLastTouchedView() instanceof FolderIcon);
                this.mIconFallenAnimationManager.performFallenIconClick();
            }
            // The flag can also be set from outside through
            // setShouldDelayTheFallResetUntilFolderOpened, so this branch may run even when no
            // icon was clicked on this touch.
            if (shouldDelayTheFallResetUntilFolderOpened()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "touchUp : shouldDelayTheFallResetUntilFolderOpened");
                }
                // This switches to NORMAL without animation. The icon positions are left for
                // whatever code later clears the delay flag.
                this.mLauncher.getStateManager().goToState(LauncherState.NORMAL, false);
                return;
            }
            resetFallenIcons();
            return;
        }
        LogUtils.w(TAG, "touchUp : mLauncher is null or workspace is null!");
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent motionEvent) {
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }
        this.mVelocityTracker.addMovement(motionEvent);
    }

    /**
     * Despite its name, this reports an upward vertical move. Example: with a slop of 24, down Y
     * 800 and current Y 770, dy is 30 and must also exceed dx.
     */
    private boolean isXMovedOverSlop(MotionEvent motionEvent) {
        int dx = (int) Math.abs(motionEvent.getX() - this.mTouchDownX);
        int dy = (int) Math.abs(motionEvent.getY() - this.mTouchDownY);
        // Multiplying by 1.0f and rounding leaves an integral slop unchanged. The left side is
        // signed, so a downward move never passes.
        return this.mTouchDownY - motionEvent.getY() > ((float) Math.round(((float) this.mTouchSlop) * 1.0f)) && dy > dx;
    }

    /**
     * Only moves feed the tracker. The tracker lives across moves until releaseVelocityTracker, so
     * it accumulates the whole drag made in the fallen state.
     */
    private boolean isMovedOverMaxVelocity(MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        // The tracker is created on first use, and this call adds the event before the velocity is
        // computed.
        acquireVelocityTrackerAndAddMovement(motionEvent);
        VelocityTracker velocityTracker = this.mVelocityTracker;
        velocityTracker.computeCurrentVelocity(200, 1000.0f);
        float yVelocity = velocityTracker.getYVelocity();
        float xVelocity = velocityTracker.getXVelocity();
        LogUtils.d(TAG, "isMovedOverMaxVelocity  vl = " + Math.abs(xVelocity) + " minvY = " + yVelocity + " minvX = " + xVelocity + " ts = " + this.mTouchSlop);
        return Math.abs(xVelocity) > 2000.0f;
    }

    /**
     * True when the finger moved more than the slop along either axis since the last stored touch
     * point. It stops icon scaling from reacting to jitter.
     */
    private boolean isScaledEnable(MotionEvent motionEvent, float lastX, float lastY) {
        return ((int) Math.abs(motionEvent.getX() - lastX)) > Math.round((float) this.mTouchSlop) || ((int) Math.abs(motionEvent.getY() - lastY)) > Math.round((float) this.mTouchSlop);
    }

    private void releaseVelocityTracker() {
        VelocityTracker velocityTracker = this.mVelocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            this.mVelocityTracker = null;
        }
    }

    private boolean getIsAuto() {
        return this.mIsAutoFallen;
    }

    private void setIsAuto(boolean isAuto) {
        this.mIsAutoFallen = isAuto;
    }

    /**
     * Returns false only for an edge-flagged touch made while the overlay is scrolling. Every
     * other down event may be intercepted.
     */
    private boolean canInterceptTouch(MotionEvent motionEvent) {
        // Edge flag 0x100 marks a touch that started at the screen edge
        boolean fromEdge = (motionEvent.getEdgeFlags() & 256) != 0;
        if (this.mLauncher.isOverlayScrolling() && fromEdge) {
            LogUtils.i(TAG, "canInterceptTouch false");
            return false;
        }
        return true;
    }

    /**
     * Returns false only while a page is still scrolling. That makes onControllerTouchEvent report
     * the move as unhandled and leave the last-touch point unchanged.
     */
    private boolean handleActionMove(MotionEvent motionEvent) {
        if (!this.mLauncher.getWorkspace().isScrollFinished()) {
            LogUtils.i(TAG, "handleActionMove workspace is scrolling");
            return false;
        }
        PagedView oplusFolderPagedView = this.mLauncher.getOplusFolderPagedView();
        if (oplusFolderPagedView != null && !oplusFolderPagedView.mScroller.isFinished()) {
            LogUtils.i(TAG, "handleActionMove OplusFolderPagedView is scrolling");
            return false;
        } else if (this.mLauncher.isInState(LauncherState.OVERVIEW)) {
            LogUtils.i(TAG, "handleActionMove current status is OVERVIEW");
            resetFallenIcons();
            return true;
        } else {
            // After a jump has started the automatic fall, moves are ignored until the launcher
            // reports the fallen state.
            if (getIsAuto() && !isInstateIconFallen()) {
                StringBuilder builder = new StringBuilder("handleActionMove mIsAutoFallen is true, return. mIsAutoFallen = ");
                builder.append(this.mIsAutoFallen);
                LogUtils.i(TAG, builder.toString());
                return true;
            } else if (this.mIsTricFallenIcons && !isInstateIconFallen()) {
                // Clearing the flag re-arms resetFallenIcons, so the next reset runs in full even
                // if a reset has already happened earlier in this gesture.
                this.mResetFallenIcons = false;
                // The distance is positive while the finger stays above the trigger point, that
                // is, while it keeps moving upward.
                int y = (int) (this.mTriggerTouchDownY - motionEvent.getY());
                StringBuilder builder = new StringBuilder("handleActionMove enter distance = ");
                builder.append(y);
                builder.append(", mLastDistance = ");
                builder.append(this.mLastDistance);
                builder.append(", mVibrate = ");
                builder.append(this.mVibrate);
                LogUtils.toFile(TAG, builder.toString());
                if (y > 0) {
                    // A jump of more than 10 px since the last move starts the automatic fall.
                    // Example: last 40 and now 55 is a jump of 15, so it goes auto, while last 40
                    // and now 48 just follows the finger.
                    if (y - this.mLastDistance > 10.0f && !this.mVibrate) {
                        setIsAuto(true);
                        float lastDistance = this.mLastDistance;
                        // When no partial fall has been applied yet, the fall is first set at
                        // distance 0, so the automatic animation starts from a defined position.
                        if (lastDistance == 0.0f) {
                            this.mIconFallenAnimationManager.iconFallenWithDistance(this.mOpenFolder, this.mIconFallenDirection, 0.0f);
                        }
                        // The second argument is the share of the fall still left to run. Example:
                        // last distance 120 with a maximum of 300 gives 1 - 0.4 = 0.6.
                        this.mIconFallenAnimationManager.iconFallenAuto(this.mIconFallenDirection, 1.0f - (lastDistance / this.mFallenIconMaxDistance));
                        LogUtils.i(TAG, "handleActionMove got to auto fallen state.");
                    } else if (y > this.mFallenIconMaxDistance || this.mVibrate) {
                        this.mIconFallenAnimationManager.iconFallenWithDistance(this.mOpenFolder, this.mIconFallenDirection, this.mFallenIconMaxDistance);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "handleActionMove iconFallenComplete mVibrate = " + this.mVibrate);
                        }
                        if (!this.mVibrate) {
                            this.mVibrate = true;
                            VibrationUtils.vibrate(this.mLauncher, 69, 50L);
                        }
                        this.mIconFallenAnimationManager.onIconFallenComplete(this.mIconFallenDirection);
                        // Zeroing the last distance after completion keeps the jump test honest.
                        // The vibrate flag keeps later moves on this branch even though the
                        // difference from zero is large.
                        this.mLastDistance = 0.0f;
                    } else {
                        this.mVibrate = false;
                        // Within range, the fall follows the finger exactly, and the distance is
                        // kept for the next jump test.
                        this.mIconFallenAnimationManager.iconFallenWithDistance(this.mOpenFolder, this.mIconFallenDirection, y);
                        this.mLastDistance = y;
                    }
                    return true;
                }
                // Moving back below the trigger point is consumed and changes nothing. The fall
                // stays wherever it last was.
                LogUtils.i(TAG, "handleActionMove distance is negative, return.");
                return true;
            }
            // Once the workspace reports the fallen state, further moves scale the icons around
            // the finger, after passing the slop check and the velocity check.
            if (this.mLauncher.getWorkspace().isInstateIconFallen()) {
                if (!isScaledEnable(motionEvent, this.mLastTouchX, this.mLastTouchY)) {
                    LogUtils.i(TAG, "handleActionMove !isScaledEnable");
                    return true;
                } else if (isMovedOverMaxVelocity(motionEvent)) {
                    LogUtils.i(TAG, "handleActionMove isMovedOverMaxVelocity");
                    return true;
                } else {
                    // The scale is driven by the absolute finger position and the edge direction,
                    // not by a distance from the trigger.
                    this.mIconFallenAnimationManager.iconFallenScale(motionEvent.getX(), motionEvent.getY(), this.mIconFallenDirection);
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "handleActionMove isInstateIconFallen");
                    }
                }
            }
            return true;
        }
    }

    public void resetNormalState() {
        Launcher launcher = this.mLauncher;
        if (launcher != null && launcher.getStateManager() != null) {
            this.mLauncher.getStateManager().goToState(LauncherState.NORMAL);
        }
    }

    public void resetFallenIcons() {
        resetFallenIcons(true);
    }

    /**
     * It can be called several times per gesture (cancel, overview, touch-up). The flag lets only
     * the first call restore positions, and later calls only clear a state still being handled.
     */
    public void resetFallenIcons(boolean isAnimNeeded) {
        if (LogUtils.isLoggableVerbose()) {
            StringBuilder builder = new StringBuilder("resetFallenIcons : mResetFallenIcons = ");
            builder.append(this.mResetFallenIcons);
            builder.append(". isAnimNeeded = ");
            builder.append(isAnimNeeded);
            builder.append(". caller = ");
            builder.append(Debug.getCallers(10));
            LogUtils.v(TAG, builder.toString());
        }
        if (!this.mResetFallenIcons) {
            Launcher launcher = this.mLauncher;
            if (launcher != null && launcher.getWorkspace() != null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "resetFallenIcons : start reset for workspace!");
                }
                // The automatic fall is cancelled before the state is cleared and positions are
                // restored, so an auto animation cannot move icons after the reset.
                this.mIconFallenAnimationManager.cancelAutoFallen();
                this.mIconFallenAnimationManager.setIconFallenState(false);
                this.mIconFallenAnimationManager.resetFallenIconsPosition(isAnimNeeded);
            }
            this.mIsTricFallenIcons = false;
            setIsAuto(false);
            this.mLastDistance = 0.0f;
            releaseVelocityTracker();
            // This stamp starts the 350 ms cooldown that onControllerInterceptTouchEvent enforces
            // before the next trigger.
            sLastIconFallenTime = System.currentTimeMillis();
            this.mResetFallenIcons = true;
        } else if (this.mIconFallenAnimationManager.isHandingIconFallenState()) {
            this.mIconFallenAnimationManager.setIconFallenState(false);
            this.mIconFallenAnimationManager.notifyStackFallenIconStateChanged(StackUtils.Views.getCurCellLayoutStacks(this.mLauncher), false);
        }
    }

    /**
     * It looks up an open item resize frame among the floating views. With none present it returns
     * at once.
     */
    public void cancelResizeAnimations() {
        ItemResizeFrame itemResizeFrame = (ItemResizeFrame) AbstractFloatingView.getAnyView(this.mLauncher, 33554432);
        if (itemResizeFrame == null) {
            return;
        }
        // Only a spring set that is actually running is cancelled, so a finished set is left
        // alone.
        if (itemResizeFrame.getResizeFrameAnimManager() != null) {
            ResizeSpringAnimationSet widthHeightSpringAnimSet = itemResizeFrame.getResizeFrameAnimManager().getWidthHeightSpringAnimSet();
            if (widthHeightSpringAnimSet != null && widthHeightSpringAnimSet.isRunning()) {
                widthHeightSpringAnimSet.cancelAnimations();
            }
        }
        // A frame that has an item view and a stroke manager, but is no longer open, plays its
        // close stroke animation. The callback then removes the stroke manager from the item view.
        if (itemResizeFrame.getStrokeManager() != null && itemResizeFrame.getItemView() != null && !itemResizeFrame.isOpen()) {
            itemResizeFrame.getStrokeManager().activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE,
                    () -> clearResizeFrameStroke(itemResizeFrame));
        }
    }

    /**
     * Clearing the item view's stroke manager after the close animation detaches that view from
     * the frame's stroke drawing.
     */
    private static void clearResizeFrameStroke(ItemResizeFrame itemResizeFrame) {
        itemResizeFrame.getItemView().setStrokeManager(null);
    }
}
