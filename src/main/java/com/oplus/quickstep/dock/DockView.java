/*
 * Shows a free-scrolling, paged strip of task icons that mirrors the recents task list and scrolls
 * together with the recents view. applyLoadPlan binds one pooled DockIconView per GroupTask in
 * reverse order, and loadVisibleIconData keeps icon data loaded only for pages within ten of the
 * centre page. LinkScrollState records which side drives the shared scroll: when the dock drives,
 * scrollTo forwards positions to the recents view with mScrollScale, and when recents drives,
 * onRecentsScrollTo divides the recents scroll by the same factor. Enter and exit animations run
 * through the DockViewController and are held back by mWaitForAnimationCall until the load plan
 * ends. Current pages are synced both ways by matching the shared Task object rather than the
 * index.
 */
package com.oplus.quickstep.dock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.Trace;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.appcompat.widget.ErrorLogAndLayoutHelper;
import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.compose.runtime.ReversedPairAppender;
import androidx.compose.runtime.JoinAndIntPairAppender;
import androidx.compose.ui.graphics.colorspace.ModuleDebugLog;
import androidx.recyclerview.widget.TwoValueLineStarter;

import com.android.common.LauncherApplication;
import com.android.common.config.LogMessageBuilder;
import com.android.common.config.LogBuilderAppender;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.config.ConfigLogger;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.BooleanPairFormatter;
import com.android.common.util.BooleanLogHelper;
import com.android.common.util.CallerInfoLogger;
import com.android.common.util.CallerTraceLogger;
import com.android.launcher.OplusPagedViewImpl;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.anim.SpringProperty;
import com.android.launcher3.DockFrameCallback;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.launcher3.util.OverScroller;
import com.android.launcher3.util.SplitConfigurationOptions;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.fallback.FallbackRecentsView;
import com.android.quickstep.touch.OplusBasePagedOrientationHandler;
import com.android.quickstep.util.GroupTask;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ViewPool;
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy;
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.utils.OplusOverScroll;
import com.oplus.quickstep.utils.OplusTaskUtils;
import com.oplus.quickstep.utils.RecentInterruptAnimUtilKt;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.quickstep.utils.SimpleCancellableTask;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.function.Function;

import loghelper.FloatLogHelper;
import msgformat.MessageFormatter;

/**
 * The type parameter is the host activity, cast once in the constructor. setRecentsView must be
 * called before scrolling, touch or animation work starts, because computeScrollHelper, scrollTo,
 * onScrollingChange and several other paths read mRecentsView directly.
 */
public class DockView<T extends BaseActivity> extends OplusPagedViewImpl implements DockContract.Dock {
    private static final int ALPHA_CHANGE_FACTOR = 10;
    /**
     * Rate at which icon alpha falls as the adjacent page offset grows in updatePageOffsets; the
     * light enter animation uses 5 instead.
     */
    private static final float ALPHA_OFFSET_FACTOR = 3.0f;
    private static final int CALLER_DEPTH = 3;
    public static final float DOCK_ICON_TRANSLATION_X = -100.0f;
    public static final float DOCK_ICON_VIEW_TRANSLATION_Z = 0.1f;
    public static final long ENTER_ANIMATION_DURATION = 400;
    public static final long ENTER_ANIMATION_DURATION_LIGHT = 300;
    public static final long ENTER_ANIMATION_START_DELAY = 50;
    public static final long EXITANIMATION_DURATION = 200;
    /**
     * Of the three exit-animator flags, only the cancel value changes behaviour here, in
     * resetTaskIconsVisuals.
     */
    public static final int FLAG_EXIT_ANOMATOR_CANCEL = 8;
    public static final int FLAG_EXIT_ANOMATOR_END = 4;
    public static final int FLAG_EXIT_ANOMATOR_START = 2;
    public static final int FOLD_MIN_ANIMATE_COUNT = 8;
    public static final int ICON_VIEW_POOL_INITIALSIZE = 10;
    public static final int ICON_VIEW_POOL_MAXSIZE = 20;
    /**
     * Fraction of the platform maximum fling velocity the dock keeps; computScaleMaxinumVelocity
     * applies it once.
     */
    public static final float MAXIMUM_VELOCITY_SCALE = 0.4f;
    public static final int MIN_ANIMATE_COUNT = 5;
    /**
     * Pixel tolerance used by isLocateStartPositionAfterAnimation when deciding whether the scroll
     * sits at the start end.
     */
    private static final int MIN_SCROLL_LIMIT = 5;
    public static final int TABLE_HORIZONTAL_MIN_ANIMATE_COUNT = 10;
    public static final int TABLE_VERTICAL_MIN_ANIMATE_COUNT = 6;
    private static final String TAG = "DockView";
    /**
     * Delay after which touch scrolling is enabled again if the button-to-overview animator never
     * reports its end.
     */
    private static final long TIMEOUT_TO_RESET_TOUCH_MS = 1500;
    public static final float TRANSLATION_X_FACTOR_1 = 1.0f;
    public static final float TRANSLATION_X_FACTOR_2 = 2.0f;
    public static final float TRANSLATION_X_FACTOR_3 = 3.0f;
    /**
     * Animatable property for the adjacent page offset. setValue ignores a null view and an
     * unchanged value, so updatePageOffsets runs only when the offset really moves.
     */
    public static final FloatProperty<DockView<?>> ADJACENT_DOCK_VIEW_OFFSET = new FloatProperty<DockView<?>>("adjacentDockViewOffset") {

        @Override
        public Float get(DockView<?> dockView) {
            return Float.valueOf(dockView.mAdjacentPageOffset);
        }

        @Override
        public void setValue(DockView<?> dockView, float value) {
            if (dockView != null && dockView.mAdjacentPageOffset != value) {
                dockView.mAdjacentPageOffset = value;
                dockView.updatePageOffsets();
            }
        }
    };
    /**
     * Offset as a fraction of the dock width; 0 means no shift, and updatePageOffsets turns it
     * into both a translation and an alpha.
     */
    private float mAdjacentPageOffset;
    private int mDownX;
    private int mDownY;
    public float mFirstIconAlpha;
    public ColorFilter mFirstIconFilter;
    public float mFirstIconScale;
    /**
     * Last exit-animator flag set by the controller; when it equals FLAG_EXIT_ANOMATOR_CANCEL,
     * icons are reset with resetViewStatus(false).
     */
    private int mFlagExitAnimator;
    private boolean mIsScrolling;
    public LauncherState mLastState;
    /**
     * Top Y of the dock, found by setLocation as the requested centre minus half the icon height
     * and reapplied on each layout.
     */
    private int mLocationY;
    private OplusRecentsViewImpl<?, ?> mRecentsView;
    /**
     * Ratio of one recents page step to one dock page step, used to turn dock scroll into recents
     * scroll and back; 0 or less makes onRecentsScrollTo bail out.
     */
    private float mScrollScale;
    /**
     * Set on a down touch that lands outside the icons or on no icon; cleared by a move beyond
     * touch slop or by cancel, and acted on at up by going home.
     */
    private boolean mTouchDownToStartHome;
    /**
     * Set when the orientation changes while recents drives scrolling, so the next
     * updateCurrentPage snaps to the mapped page; cleared when that happens or a new recents
     * interaction starts.
     */
    private boolean mUpdatePageOnRotationChanged;
    /**
     * True while an enter animation has been deferred until the recents load plan finishes;
     * playDockIconEnterOrExitAnimation clears it.
     */
    private boolean mWaitForAnimationCall;

    protected final T mActivity;
    private DockViewController mDockViewController = null;
    /**
     * Distance in pixels from the current scroll to the start end, recomputed by
     * updateDockViewDistance for the relay effect.
     */
    private float mDockViewDistance = 0.0f;
    /**
     * Cached scroll distance between two adjacent pages; 0 means not yet known, so
     * getScrollDiffPerPage recomputes it.
     */
    public int mScrollDiffPerPage;
    /**
     * One page step subtracted from mDockViewDistance when the first recents task is the quick
     * search box entry, 0 otherwise.
     */
    public float mOneIconDistance;
    /**
     * Max scroll recorded when mOneIconDistance was last set, so a later layout change can be
     * detected and the offset dropped.
     */
    private int mMaxScrollTemp;
    /**
     * Screen rectangle of one dock icon from getIconSize: left and right are the centred icon
     * edges, height is the icon size; shared by setLocation, computeScrollScale and
     * getDockIconSize.
     */
    protected final Rect mTempRect;
    /**
     * Area covering the first and last icons plus a 40 px margin, in content coordinates; a down
     * touch outside it marks a go-home tap.
     */
    private final Rect mTaskIconViewDeadZoneRect;
    /**
     * Task ids whose icons currently have data loaded; used so onIconListVisibilityChanged fires
     * only on a change and so unloading can find loaded icons.
     */
    private final SparseBooleanArray mHasVisibleTaskData;
    private final LinkScrollState mLinkScrollState;
    private final OplusBasePagedOrientationHandler.ScrollState mScrollState;
    private float mDockIconDisplacementFactor;
    private boolean mIsActivityPortrait;
    private boolean mIsRecentsViewPortrait;
    /**
     * Time of the last down event; the initial -1 makes the up-event tap check fail until a real
     * down arrives.
     */
    private Long mDownTime;
    private int mScrollXOnTouched;
    /**
     * Icon under the last down touch while the scroller was slowly running; a quick up clicks it,
     * and moving past slop or cancel clears it.
     */
    private DockIconView mTouchedDockIconViewInScrolling;
    /**
     * False while a button-to-overview animator runs; isInterceptPageViewTouchEvent then blocks
     * touch scrolling.
     */
    private boolean mCanScrollByTouch;
    private Animator mLastButtonToOverviewAnimator;
    /**
     * Delayed main-thread task that re-enables touch scrolling if the end callback never arrives;
     * only one is pending at a time.
     */
    private SimpleCancellableTask mRecoveryTouchTask;
    /**
     * Pool of inflated task_icon views; applyLoadPlan takes from it and onViewRemoved returns to
     * it, so every child must be a DockIconView.
     */
    private final ViewPool<DockIconView> mIconViewPool;
    /**
     * Guards the velocity scaling so that repeated calculateLocation calls do not shrink
     * mMaximumVelocity again.
     */
    private boolean mIsScaleMaxinumVelocity;
    private boolean mIsInMultiWindowMode;

    public DockView(Context context) {
        this(context, null);
    }

    /**
     * Clears the page-offset alpha and both pending flags so a reused dock starts with no deferred
     * enter animation and no rotation snap.
     */
    public void reset(boolean isRecentsViewPortrait) {
        DockViewController dockViewController = this.mDockViewController;
        if (dockViewController != null) {
            dockViewController.getPageOffsetAlphaProperty().setValue(0.0f);
        }
        setIsRecentsViewPortrait(isRecentsViewPortrait);
        this.mWaitForAnimationCall = false;
        this.mUpdatePageOnRotationChanged = false;
    }

    public void setRecentsView(OplusRecentsViewImpl<?, ?> oplusRecentsViewImpl) {
        this.mRecentsView = oplusRecentsViewImpl;
    }

    public OplusRecentsViewImpl getRecentView() {
        return this.mRecentsView;
    }

    @Override
    public void setupDockViewController(DockViewController dockViewController) {
        this.mDockViewController = dockViewController;
    }

    public DockViewController getDockViewController() {
        return this.mDockViewController;
    }

    @Override
    public void calculateLocation(Rect rect, int dockLocationY, int taskWidthFallback) {
        DeviceProfile deviceProfile = this.mActivity.getDeviceProfile();
        if (!deviceProfile.config().isMultiWindowMode()) {
            getIconSize(deviceProfile, this.mTempRect);
            setLocation(rect, dockLocationY, deviceProfile);
            computeScrollScale(taskWidthFallback);
            computScaleMaxinumVelocity();
        }
    }

    public void updateLastState(LauncherState launcherState) {
        this.mLastState = launcherState;
    }

    public LauncherState getmLastState() {
        return this.mLastState;
    }

    public void setDockIconDisplacementFactor(float factor) {
        this.mDockIconDisplacementFactor = factor;
    }

    public void setExitAnmatorFlag(int flagExitAnimator) {
        this.mFlagExitAnimator = flagExitAnimator;
    }

    public void updateScaleAndFilter() {
        // Captures the first real icon's filter, scale and alpha for the relay effect. A leading
        // quick search box entry is skipped in favour of the second child. A scale of -1 marks an
        // empty dock, and the neutral values 1, null and 1 are used whenever there is no real icon
        // or the relay should not show.
        DockIconView firstRealIconView;
        DockIconView firstIconView = (DockIconView) getChildAt(0);
        if (firstIconView == null) {
            this.mFirstIconFilter = null;
            this.mFirstIconScale = -1.0f;
            LogUtils.d(TAG, "computeScrollHelper: taskIcon == null");
            this.mFirstIconAlpha = 1.0f;
        } else {
            if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(firstIconView.getTask())) {
                if (getChildCount() >= 2) {
                    firstRealIconView = (DockIconView) getChildAt(1);
                } else {
                    firstRealIconView = null;
                }
            } else {
                firstRealIconView = firstIconView;
            }
            // isForceLocateStartPosition is true here only when child 0 is the quick search box
            // entry, so in that case neutral values are stored even when a second icon exists.
            if (firstRealIconView == null || isForceLocateStartPosition()) {
                this.mFirstIconScale = 1.0f;
                this.mFirstIconFilter = null;
                this.mFirstIconAlpha = 1.0f;
                return;
            }
            this.mFirstIconFilter = firstRealIconView.getPaint().getColorFilter();
            this.mFirstIconScale = firstRealIconView.getScaleX();
            this.mFirstIconAlpha = firstRealIconView.getAlpha();
            // Neutral values are also forced while the window animation targets the quick search
            // box, when no real icon exists, or when a single real icon is being launched by drag
            // or dismissed.
            if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(RecentsViewAnimUtil.INSTANCE.getMWindowAnimationPkg(), RecentsViewAnimUtil.INSTANCE.getMWindowAnimationTopActivityComponent()) || isCountZero() || (isCountOne() && (RecentsViewAnimUtil.isDraggingTaskToLaunchAnimRunning || RecentsViewAnimUtil.INSTANCE.isTaskDismissAnimRunning()))) {
                this.mFirstIconScale = 1.0f;
                this.mFirstIconFilter = null;
                this.mFirstIconAlpha = 1.0f;
            }
            FloatLogHelper.log(new StringBuilder("computeScrollHelper firstIconScale\uff1a").append(this.mFirstIconScale).append(",taskIcon.getTask():").append(firstRealIconView.getTask()).append(",firstIconAlpha\uff1a"), this.mFirstIconAlpha, TAG);
        }
    }

    @Override
    public int getCardSize() {
        return this.mOrientationHandler.getMeasuredSize(this);
    }

    public float getDockViewDistance() {
        return this.mDockViewDistance;
    }

    public float getDockIconDisplacementFactor() {
        return this.mDockIconDisplacementFactor;
    }

    public Rect getDockIconSize() {
        return this.mTempRect;
    }

    /**
     * Sets up free scrolling, the icon pool, layout direction from the recents RTL setting, and
     * friction-based scrolling. Multi-window state can only be read when the host is a Launcher
     * and is false otherwise.
     */
    public DockView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        boolean inMultiWindowMode = false;
        this.mScrollDiffPerPage = 0;
        this.mOneIconDistance = 0.0f;
        this.mMaxScrollTemp = 0;
        this.mTempRect = new Rect();
        this.mTaskIconViewDeadZoneRect = new Rect();
        this.mHasVisibleTaskData = new SparseBooleanArray();
        this.mLinkScrollState = new LinkScrollState();
        this.mScrollState = new OplusBasePagedOrientationHandler.ScrollState();
        this.mDockIconDisplacementFactor = 1.0f;
        this.mIsActivityPortrait = true;
        this.mIsRecentsViewPortrait = true;
        this.mDownTime = -1L;
        this.mScrollXOnTouched = -1;
        this.mTouchedDockIconViewInScrolling = null;
        this.mCanScrollByTouch = true;
        this.mLastButtonToOverviewAnimator = null;
        this.mRecoveryTouchTask = null;
        // The pool holds up to 20 icon views and starts with 10 inflated on the recents icon
        // executor, so the first load plans avoid inflating on the UI thread.
        this.mIconViewPool = new ViewPool<>(context, this, R.layout.task_icon, ICON_VIEW_POOL_MAXSIZE, ICON_VIEW_POOL_INITIALSIZE, OplusExecutors.INSTANCE.getRECENTS_ICON_EXECUTOR());
        this.mActivity = (T) BaseActivity.fromContext(context);
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setEnableFreeScroll(true);
        boolean recentsRtlSetting = this.mOrientationHandler.getRecentsRtlSetting(getResources());
        this.mIsRtl = recentsRtlSetting;
        // Direction follows the recents RTL setting rather than the system locale, so dock page
        // order matches the recents pages.
        setLayoutDirection(recentsRtlSetting ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        this.mVelocityTracker = VelocityTracker.obtain();
        this.mIsScaleMaxinumVelocity = false;
        if (this.mActivity instanceof Launcher) {
            inMultiWindowMode = ((Launcher) this.mActivity).isInMultiWindowMode();
        }
        this.mIsInMultiWindowMode = inMultiWindowMode;
        // Friction-based flings make the dock decelerate on the same curve as the scroller it is
        // linked with.
        this.mScroller.useFrictionCoefficient(true);
    }

    private void computScaleMaxinumVelocity() {
        // Applied only once per instance; for example a maximum of 8000 px/s becomes 3200 px/s.
        if (!this.mIsScaleMaxinumVelocity) {
            this.mMaximumVelocity = (int) (((float) this.mMaximumVelocity) * MAXIMUM_VELOCITY_SCALE);
            this.mIsScaleMaxinumVelocity = true;
        }
    }

    public void clearDynamicAppIcon() {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof DockIconView) {
                ((DockIconView) childAt).clearAppIcon();
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setY((float) this.mLocationY);
    }

    public void clearEnterAnim() {
        clearEnterAnim(true);
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        if (view != null) {
            view.setAlpha(1.0f);
            view.setLayoutDirection(Utilities.isRtl(getResources()) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        DockIconView dockIconView = (DockIconView) view;
        int id = dockIconView.getTask().key.id;
        this.mHasVisibleTaskData.delete(id);
        dockIconView.unbind();
        this.mIconViewPool.recycle(dockIconView);
    }

    public int getScrollDiffPerPage(TaskView taskView) {
        // Lazily measures one page step as the scroll difference between pages 0 and 1 from the
        // simple page-scroll layout; for example scrolls 0 and 120 give 120. The result is 0 while
        // the task has no dock icon or fewer than two children exist, and then the next call tries
        // again.
        if (this.mScrollDiffPerPage == 0) {
            if (taskView == null) {
                return 0;
            }
            Task task = taskView.getTask();
            if (task == null || task.key == null) {
                return 0;
            }
            DockIconView dockIconView = getDockIconView(task.key.id);
            if (dockIconView == null) {
                return 0;
            }
            int childCount = getChildCount();
            if (childCount == 0) {
                return 0;
            }
            int[] pageScrolls = new int[childCount];
            getPageScrolls(pageScrolls, false, PagedView.SIMPLE_SCROLL_LOGIC);
            getPageScrolls(new int[childCount], false, view -> isVisibleOtherChild(dockIconView, view));
            if (childCount > 1) {
                this.mScrollDiffPerPage = Math.abs(pageScrolls[1] - pageScrolls[0]);
            }
        }
        return this.mScrollDiffPerPage;
    }

    public void clearEnterAnim(boolean clearWaitForAnimationCall) {
        // Ends a running enter animation through the controller so its end state is applied at
        // once; the wait flag is cleared only when asked, so the no-argument form drops any
        // deferred enter animation as well.
        boolean isDockViewEnterRunning = isEnterAnimatorRunning();
        if ((this.mWaitForAnimationCall || isDockViewEnterRunning) && LogUtils.isLoggableDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("clearEnterAnim(), mWait=");
            LogBuilderAppender.append(sb, this.mWaitForAnimationCall, ", enterRunning=", isDockViewEnterRunning, ", caller=");
            CallerTraceLogger.log(sb, CALLER_DEPTH, TAG);
        }
        if (isDockViewEnterRunning && this.mDockViewController != null) {
            this.mDockViewController.endDockViewStateChangeAnimator();
        }
        if (clearWaitForAnimationCall) {
            this.mWaitForAnimationCall = false;
        }
    }

    public float getScaleVelocity() {
        // Converts the dock scroller velocity into recents units; for example 1000 px/s with a
        // scale of 4 gives 4000 px/s.
        return this.mScroller.getCurrVelocity() * this.mScrollScale;
    }

    public OverScroller getScroller() {
        return this.mScroller;
    }

    public void onButtonToOverviewAnimStart(Animator animator) {
        // Touch scrolling is blocked while the animator runs. Any previous recovery task is
        // cancelled first so only one timeout is pending.
        this.mLastButtonToOverviewAnimator = animator;
        this.mCanScrollByTouch = false;
        cancelRecoveryTouchTask();
        this.mRecoveryTouchTask = new SimpleCancellableTask() {
            private final Animator originAnimator = animator;

            @Override
            public void doRun() {
                // The timeout acts only if no newer animator has replaced the one it was created
                // for, so a stale task cannot re-enable touch during a later animation.
                if (DockView.this.mLastButtonToOverviewAnimator == this.originAnimator) {
                    LogUtils.w(DockView.TAG, "onButtonToOverviewAnim timeout, reset to let touchable. ");
                    DockView.this.mRecoveryTouchTask = null;
                    DockView.this.mLastButtonToOverviewAnimator = null;
                    DockView.this.mCanScrollByTouch = true;
                }
            }
        };
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(this.mRecoveryTouchTask, TIMEOUT_TO_RESET_TOUCH_MS);
    }

    public void onButtonToOverviewAnimEnd(Animator animator) {
        // Only the animator that blocked touch may unblock it; an end from an older animator is
        // ignored.
        if (animator == this.mLastButtonToOverviewAnimator) {
            this.mCanScrollByTouch = true;
            this.mLastButtonToOverviewAnimator = null;
            cancelRecoveryTouchTask();
        }
    }

    private void cancelRecoveryTouchTask() {
        // The field is cleared before cancelling so the task cannot be found again, and its
        // handler callback is removed so it never runs.
        SimpleCancellableTask simpleCancellableTask = this.mRecoveryTouchTask;
        if (simpleCancellableTask != null) {
            this.mRecoveryTouchTask = null;
            simpleCancellableTask.cancel();
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(simpleCancellableTask);
        }
    }

    @Override
    public void notifySfAnimatingIfNeed() {
        int duration = this.mScroller.getDuration();
        if (duration <= 0) {
            LogUtils.d("", TAG, "notifySfAnimatingIfNeed: duration is " + duration + ", so we are not notify sf");
            return;
        }
        this.mRecentsView.getBooster().openSf(duration);
        LogUtils.d("", TAG, "notifySfAnimatingIfNeed: notify sf animating, duration is " + duration);
    }

    @Override
    public boolean computeScrollHelper() {
        updateCurveProperties();
        if (getAlpha() > 0.0f && getVisibility() == View.VISIBLE) {
            updateRelay();
            if (!isCountZero()) {
                this.mRecentsView.getRelayInteraction().onDockViewScroll();
            }
        }
        boolean computeScrollHelper = super.computeScrollHelper();
        onScrollingChange((computeScrollHelper || isHandlingTouch()) && this.mLinkScrollState.isDockScroll());
        if (computeScrollHelper || isHandlingTouch() || (this.mRecentsView.isScrolling() && this.mLinkScrollState.isRecentsScroll())) {
            loadVisibleIconData();
        }
        return computeScrollHelper;
    }

    public void updateRelay() {
        // Distance must be updated before the scale and filter are captured, because the relay
        // reads both for the same frame.
        updateDockViewDistance();
        updateScaleAndFilter();
    }

    public void updateDockViewDistance() {
        // LTR example: max scroll 1000, scrollX 700 and a one-icon distance of 120 give 1000 - 700
        // - 120 = 180. In RTL the start end is scroll 0, so the value is -scrollX + 120.
        boolean isRtl = Utilities.isRtl(this.mContext.getResources());
        TaskView taskViewAt = this.mRecentsView.getTaskViewAt(0);
        if (taskViewAt != null && taskViewAt.getTask() != null && OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(taskViewAt.getTask())) {
            this.mOneIconDistance = (float) getScrollDiffPerPage(taskViewAt);
            this.mMaxScrollTemp = getMaxScroll();
        } else if (this.mMaxScrollTemp > 0 && this.mMaxScrollTemp != getMaxScroll()) {
            this.mOneIconDistance = 0.0f;
        }
        if (isRtl) {
            this.mDockViewDistance = -getScrollX() + this.mOneIconDistance;
        } else {
            this.mDockViewDistance = getMaxScroll() - getScrollX() - this.mOneIconDistance;
        }
    }

    public void createIconDismissAnimation(TaskView taskView, int currentTaskId, PendingAnimation pendingAnimation, Long animDuration) {
        // Builds the slide of the remaining icons when a task is swiped away. For each other child
        // the shift is its page scroll with the dismissed icon left out minus its page scroll with
        // all icons, plus a page-step offset. Each child whose shift is nonzero gets a translation
        // animator added to the shared PendingAnimation. Removal and page snapping wait for the
        // end listener.
        if (taskView == null) {
            return;
        }
        Task task = taskView.getTask();
        if (task != null) {
            Task.TaskKey taskKey = task.key;
            if (taskKey != null) {
                DockIconView dockIconView = getDockIconView(taskKey.id);
                if (dockIconView == null) {
                    return;
                }
                // In unsupported layouts such as landscape, multi-window or tablets, no slide is
                // built and the icon is only removed at the end.
                if (!isCurrentSupported()) {
                    if (pendingAnimation != null) {
                        pendingAnimation.addEndListener(success -> onIconDismissEndUnsupported(currentTaskId, task, dockIconView, success));
                    }
                    return;
                }
                int childCount = getChildCount();
                if (childCount == 0) {
                    return;
                }
                int[] simplePageScrolls = new int[childCount];
                getPageScrolls(simplePageScrolls, false, PagedView.SIMPLE_SCROLL_LOGIC);
                int[] filteredPageScrolls = new int[childCount];
                getPageScrolls(filteredPageScrolls, false, view -> isVisibleOtherChildForDismiss(dockIconView, view));
                if (childCount > 1) {
                    this.mScrollDiffPerPage = Math.abs(simplePageScrolls[1] - simplePageScrolls[0]);
                }
                int indexOfChild = indexOfChild(dockIconView);
                boolean childMoved = false;
                // While the recents animation runs and the user has not dragged, the recents focus
                // page is used because the dock page may not have caught up yet.
                int currentPage = (!RecentsViewAnimUtil.INSTANCE.isRecentsAnimationRunning() || RecentsViewAnimUtil.INSTANCE.isRecentsViewDraggedDuringRecentsAnim()) ? getCurrentPage() : this.mRecentsView.getToRecentsFocusPage();
                for (int childIndex = 0; childIndex < childCount; childIndex++) {
                    View childAt = getChildAt(childIndex);
                    if (childAt != dockIconView) {
                        int scrollOffset = 0;
                        // In RTL every shift starts one page step further, to match the mirrored
                        // page order.
                        if (this.mIsRtl) {
                            scrollOffset = this.mScrollDiffPerPage;
                        }
                        // One page step is added (subtracted in RTL) when the dismissed icon is
                        // the last page and is current, or sits just before the current page.
                        // Example: filtered scroll 240, simple scroll 360 and an offset of 120
                        // give 0, so that child is not animated.
                        if ((currentPage == indexOfChild && currentPage == childCount - 1) || currentPage - 1 == indexOfChild) {
                            scrollOffset += this.mIsRtl ? -this.mScrollDiffPerPage : this.mScrollDiffPerPage;
                        }
                        int scrollDiff = (filteredPageScrolls[childIndex] - simplePageScrolls[childIndex]) + scrollOffset;
                        if (LogUtils.isLoggableDebug()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("createIconDismissAnimation: , scrollDiffPerPage = ");
                            JoinAndIntPairAppender.appendIntPair(this.mScrollDiffPerPage, scrollOffset, " offset = ", " scrollDiff = ", sb);
                            ModuleDebugLog.log(sb, scrollDiff, "", TAG);
                        }
                        if (scrollDiff != 0) {
                            if (pendingAnimation != null) {
                                // A child parked at a translation of exactly -6000 is made
                                // transparent first so it is not seen while animating from 0.
                                if (childAt.getTranslationX() == -6000.0f) {
                                    childAt.setAlpha(0.0f);
                                }
                                pendingAnimation.add(ObjectAnimator.ofFloat(childAt, ViewGroup.TRANSLATION_X, 0.0f, (float) scrollDiff).setDuration(animDuration.longValue()), Interpolators.ACCEL, SpringProperty.DEFAULT);
                            }
                            childMoved = true;
                        }
                    }
                }
                if (childMoved && pendingAnimation != null) {
                    // The frame callback is attached only when at least one child actually moves.
                    pendingAnimation.addOnFrameCallback(new DockFrameCallback(this, 4));
                }
                // The dismissed icon drops below its neighbours so they slide over it.
                dockIconView.setTranslationZ(-0.1f);
                if (pendingAnimation != null) {
                    // The index, child count and page are captured now, since the end listener
                    // runs after the dock has changed.
                    pendingAnimation.addEndListener(success -> onIconDismissAnimationEnd(currentTaskId, task, indexOfChild, childCount, currentPage, dockIconView, success));
                    pendingAnimation.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.DISMISS_DOCK_VIEW);
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.DISMISS_DOCK_VIEW);
                            super.onAnimationStart(animator);
                        }
                    });
                }
            }
        }
    }

    /**
     * In unsupported layouts the icon is only removed, and the cached icon distance is cleared
     * because the spacing may change. recentsCurrentTaskId == -1 means there is no current task view, so nothing is
     * removed.
     */
    private void onIconDismissEndUnsupported(int recentsCurrentTaskId, Task task, DockIconView dockIconView, Boolean isSuccess) {
        // Cleared in every case, successful or not.
        this.mOneIconDistance = 0.0f;
        if (recentsCurrentTaskId != -1) {
            LogUtils.d("", TAG, "isSuccess= " + isSuccess + ", currentTaskView= " + recentsCurrentTaskId + ", taskKeyId= " + task.key.id);
            if (isSuccess && recentsCurrentTaskId == task.key.id) {
                removeView(dockIconView);
            }
        }
    }

    private void onIconDismissAnimationEnd(int currentTaskIdAtDismiss, Task task, int draggedIndex, int childCountAtStart, int currentPageAtStart, DockIconView dockIconView, Boolean dismissSucceeded) {
        // Only the task the recents view treated as current is removed, and only when the dismiss
        // succeeded. The snap page is computed from the index and count captured at start, before
        // the removal changes them.
        if (currentTaskIdAtDismiss != -1) {
            LogUtils.d("", TAG, "isSuccess= " + dismissSucceeded + ", currentTaskView= " + currentTaskIdAtDismiss + ", taskKeyId= " + task.key.id);
            if (dismissSucceeded && currentTaskIdAtDismiss == task.key.id) {
                int pageToSnapTo = RecentsViewAnimUtil.INSTANCE.getPageToSnapTo(this.mRecentsView, draggedIndex, childCountAtStart);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("", TAG, androidx.fragment.app.LineBuildersAndCentering.a(TwoValueLineStarter.startLine(draggedIndex, currentPageAtStart, "createIconDismissAnimation --> onAnimationEnd: draggedIndex= ", ", currentPage= ", ", mCurrentPage= "), this.mCurrentPage, pageToSnapTo, ", pageToSnapTo= "));
                }
                removeView(dockIconView);
                // No snap is made when the dock became empty or is already on the target page.
                if (getChildCount() > 0 && pageToSnapTo != this.mCurrentPage) {
                    snapToPageImmediately(pageToSnapTo);
                }
                // Forces an immediate layout so page positions reflect the removal before the next
                // frame.
                onLayout(false, getLeft(), getTop(), getRight(), getBottom());
            }
            // Depth and icon visuals are restored even when the dismiss failed, so the icon does
            // not stay below its neighbours.
            dockIconView.setTranslationZ(0.0f);
            resetTaskIconsVisuals();
        }
    }

    @Override
    public int getOverScrollAmount(float amount, int maxScrollAmount) {
        // Uses the shared damping curve with a 0.82 factor, the same factor getOverDistance uses,
        // so the pull and the snap-back duration agree.
        return OplusOverScroll.INSTANCE.dampedScroll(amount, maxScrollAmount, this.mFreeScroll, 0.82f);
    }

    @Override
    public int getOverDistance() {
        // For example a width of 1080 gives round(1080 * 0.5 * 0.82) = 443 px.
        return Math.round(((float) getWidth()) * 0.5f * 0.82f);
    }

    @Override
    public boolean allowFlingWhenFreeScroll() {
        return !RecentsViewAnimUtil.INSTANCE.isLaunchFromButtonRunning();
    }

    @Override
    public void overScroll(int overScrollAmount, int targetScrollX, int targetScrollY) {
        // While either scroller is flinging, including recents when it drives, the target is
        // applied directly with no damping so the two views stay in step.
        boolean recentsFlinging = this.mLinkScrollState.isRecentsScroll() && this.mRecentsView.getScroller().isInFling();
        if (this.mScroller.isInFling() || recentsFlinging) {
            superScrollTo(targetScrollX, targetScrollY);
        } else if (overScrollAmount != 0) {
            dampedOverScroll(overScrollAmount);
        }
    }

    @Override
    public boolean applyOverScroll() {
        return false;
    }

    @Override
    public void snapToDestination() {
        int pageNearestToCenterOfScreen = getPageNearestToCenterOfScreen();
        int pageSnapDuration;
        if (!AppFeatureUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()) {
            if (Math.abs(getOverScrollAmount() * 0.5) * 1000.0 / getOverDistance() < 500.0) {
                pageSnapDuration = 500;
            } else {
                pageSnapDuration = (int) (Math.abs(getOverScrollAmount() * 0.5) * 1000.0 / getOverDistance());
            }
        } else {
            pageSnapDuration = this.mPageSnapAnimationDuration;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, MessageFormatter.format(pageNearestToCenterOfScreen, pageSnapDuration, "snapToDestination(), nearestToCenterOfScreen = ", ", pageSnapDuration = "));
        }
        snapToPage(pageNearestToCenterOfScreen, pageSnapDuration);
    }

    @Override
    public boolean isInterceptPageViewTouchEvent(MotionEvent motionEvent) {
        // Touch events are intercepted exactly while touch scrolling is blocked by a
        // button-to-overview animator.
        return !this.mCanScrollByTouch;
    }

    @Override
    public void pageBeginTransition() {
        onScrollInteractionBegin();
        super.pageBeginTransition();
    }

    @Override
    public void onPageEndTransition() {
        // The settled page is pushed to the recents view first. The link state is released only
        // when the dock was driving, so a recents-driven scroll keeps its state.
        super.onPageEndTransition();
        updateRecentsCurrentPage();
        this.mRecentsView.showTaskMenuIfNeed();
        LogUtils.d("", TAG, "onPageEndTransition");
        if (this.mLinkScrollState.mState == LinkScrollState.DOCK_SCROLL) {
            updateScrollState(LinkScrollState.UNLINK_SCROLL);
        }
    }

    @Override
    public void notifyPageSwitchListener(int prevPage) {
        // A page switch can move the ten-page load window, so icon data is rechecked.
        super.notifyPageSwitchListener(prevPage);
        loadVisibleIconData();
    }

    @Override
    public int getPageNearestToCenterOfScreen(int scrollPosition) {
        // Walks pages in order and stops at the first page whose distance to the centre is not
        // smaller than the best so far, so it expects distances to fall and then rise. On a tie
        // the earlier page wins. It returns -1 when there are no children.
        int screenCenter = getScreenCenter(scrollPosition);
        int childCount = getChildCount();
        int minDisplacement = Integer.MAX_VALUE;
        int nearestPage = -1;
        for (int pageIndex = 0; pageIndex < childCount; pageIndex++) {
            int displacement = Math.abs(getDisplacementFromScreenCenter(pageIndex, screenCenter));
            if (displacement < minDisplacement) {
                nearestPage = pageIndex;
                minDisplacement = displacement;
            } else {
                return nearestPage;
            }
        }
        return nearestPage;
    }

    public void resetTaskIconsVisuals() {
        // After a cancelled exit the icons are reset with false; every other case uses the default
        // reset. Curves and loaded data are refreshed after, since resetting changes scale and
        // position.
        for (int i = 0; i < getChildCount(); i++) {
            DockIconView dockIconView = (DockIconView) getChildAt(i);
            if (dockIconView != null) {
                if (this.mFlagExitAnimator == FLAG_EXIT_ANOMATOR_CANCEL) {
                    dockIconView.resetViewStatus(false);
                } else {
                    dockIconView.resetViewStatus();
                }
            }
        }
        updateCurveProperties();
        loadVisibleIconData();
    }

    public void applyLoadPlan(ArrayList<GroupTask> groupTasks) {
        // Stack layout and the recent optimization feature do not use the dock, so no views are
        // bound.
        if (CommonSettingsValueProxy.isStackLayout()) {
            return;
        }
        if (AppFeatureUtils.INSTANCE.isSupportRecentOptimization()) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "DockView#applyLoadPlan");
        // Data is unloaded before the children change, so no loaded entry points at an icon that
        // is about to be rebound to another task.
        unloadVisibleTaskData();
        updateScrollState(LinkScrollState.UNLINK_SCROLL);
        int taskCount = groupTasks != null ? groupTasks.size() : 0;
        LogUtils.d("", TAG, "applyLoadPlan: task icon size= " + taskCount);
        // Children are resized from the pool or trimmed from the end; trimmed views go back to the
        // pool through onViewRemoved.
        if (getChildCount() != taskCount) {
            for (int childCount = getChildCount(); childCount < taskCount; childCount++) {
                addView(this.mIconViewPool.getView());
            }
            while (getChildCount() > taskCount) {
                removeView(getChildAt(getChildCount() - 1));
            }
        }
        for (int taskIndex = 0; taskIndex < taskCount; taskIndex++) {
            GroupTask groupTask = groupTasks.get(taskIndex);
            if (groupTask.hasMultipleTasks()) {
                SplitConfigurationOptions.SplitBounds splitBounds = groupTask.mSplitBounds;
                // Order the pair so the left/top task of the split comes first.
                boolean leftTopFirst = splitBounds != null && splitBounds.leftTopTaskId == groupTask.task1.key.id;
                Task firstTask = leftTopFirst ? groupTask.task1 : groupTask.task2;
                Task secondTask = leftTopFirst ? groupTask.task2 : groupTask.task1;
                groupTask = new GroupTask(firstTask, secondTask, splitBounds);
            }
            ((DockIconView) getChildAt((taskCount - 1) - taskIndex)).bind(groupTask);
        }
        // During an active gesture the rebound icons have no entrance animation to set them, so
        // their visuals are reset now.
        if (this.mRecentsView.isGustureActive()) {
            resetTaskIconsVisuals();
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }
        if (motionEvent == null) {
            return false;
        }
        this.mVelocityTracker.addMovement(motionEvent);
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                if (this.mTouchDownToStartHome) {
                    if (this.mRecentsView != null) {
                        this.mRecentsView.startHome();
                    }
                }
                this.mTouchDownToStartHome = false;
                // A tap under 300 ms on an icon found at down clicks it and clears the transition
                // flag so the click is not treated as a scroll. With no real down yet, mDownTime
                // is -1 and the check fails.
                if (System.currentTimeMillis() - this.mDownTime.longValue() < 300L && this.mTouchedDockIconViewInScrolling != null) {
                    this.mTouchedDockIconViewInScrolling.performClick();
                    this.mIsPageInTransition = false;
                    LogUtils.d("", TAG, "onTouchEvent.ACTION_UP, and will set mIsPageInTransition to false");
                    return true;
                }
            } else if (action != MotionEvent.ACTION_MOVE) {
                if (action == MotionEvent.ACTION_CANCEL) {
                    this.mTouchDownToStartHome = false;
                    this.mTouchedDockIconViewInScrolling = null;
                }
            } else {
                // Moving beyond touch slop turns the gesture into a scroll, which cancels both the
                // go-home tap and the icon click.
                if (this.mTouchDownToStartHome && Math.hypot(this.mDownX - x, this.mDownY - y) > this.mTouchSlop) {
                    this.mTouchDownToStartHome = false;
                }
                if (Math.hypot(this.mDownX - x, this.mDownY - y) > this.mTouchSlop) {
                    this.mTouchedDockIconViewInScrolling = null;
                }
            }
        } else {
            if (!isHandlingTouch()) {
                // The dead zone is rebuilt only when no touch is already being handled, so it
                // matches the current children.
                updateDeadZoneRects();
                boolean isTaskDismissing = false;
                if (!(this.mRecentsView == null || this.mRecentsView.runningPendingAnimation() == null)) {
                    isTaskDismissing = true;
                }
                BooleanLogHelper.log("onTouchEvent ACTION_DOWN isTaskDismissing = ", TAG, isTaskDismissing);
                // The dead zone is in content coordinates, so scrollX is added to the view-local x
                // before testing.
                if (!this.mTaskIconViewDeadZoneRect.contains(getScrollX() + x, y) && !isTaskDismissing) {
                    this.mTouchDownToStartHome = true;
                }
            }
            this.mDownTime = Long.valueOf(System.currentTimeMillis());
            this.mScrollXOnTouched = this.mOrientationHandler.getPrimaryScroll(this);
            this.mTouchedDockIconViewInScrolling = getTouchedDockIconView(this.mScrollXOnTouched, x, y);
            // A down on no icon always marks a go-home tap. An icon is kept only when the scroller
            // is still slowly running, so taps on a resting dock go through the normal click path.
            if (this.mTouchedDockIconViewInScrolling == null) {
                this.mTouchDownToStartHome = true;
            } else if (!isShouldInterruptAndStartApp()) {
                this.mTouchedDockIconViewInScrolling = null;
            }
            this.mDownX = x;
            this.mDownY = y;
        }
        return super.onTouchEvent(motionEvent);
    }

    // True while a slow scroll is still running, so a tap may stop it and open the touched icon.
    private boolean isShouldInterruptAndStartApp() {
        LogUtils.d(TAG, "dockview isShouldInterruptAndStartApp: isFinished=" + this.mScroller.isFinished() + ", isFling=" + this.mScroller.isInFling() + ", currVelocity=" + this.mScroller.getCurrVelocity());
        return !this.mScroller.isFinished() && Math.abs(this.mScroller.getCurrVelocity()) < 2500.0f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            if (isEnterAnimatorRunning()) {
                return true;
            }
        }
        if (getAlpha() != 1.0f) {
            if (!this.mIsRecentsViewPortrait) {
                return false;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    private void loadVisibleIconData() {
        // The dock hides under stack layout and when the recent optimization feature is on. It
        // stays visible when both the activity and recents are portrait, or when not running in
        // another desk.
        if (CommonSettingsValueProxy.isStackLayout()) {
            unloadVisibleTaskData();
            hideDockView(true);
        } else if ((isActivityPortrait() && this.mIsRecentsViewPortrait) || !OverviewComponentObserver.isOtherDesk()) {
            if (AppFeatureUtils.INSTANCE.isSupportRecentOptimization()) {
                unloadVisibleTaskData();
                hideDockView(true);
                return;
            }
            hideDockView(false);
            int pageNearestToCenterOfScreen = getPageNearestToCenterOfScreen();
            int childCount = getChildCount();
            // The window covers ten pages on each side of the centre. For example centre 15 with
            // 30 children loads pages 5 to 25, and centre 2 loads pages 0 to 12.
            int max = Math.max(0, pageNearestToCenterOfScreen - 10);
            int min = Math.min(pageNearestToCenterOfScreen + 10, childCount - 1);
            if (LogUtils.isLoggableDebug()) {
                ModuleDebugLog.log(TwoValueLineStarter.startLine(max, min, "loadVisibleIconData lower=", ", upper=", ", centerPageIndex="), pageNearestToCenterOfScreen, "", TAG);
            }
            for (int i = 0; i < childCount; i++) {
                DockIconView dockIconView = (DockIconView) getChildAt(i);
                if (dockIconView != null) {
                    Task task = dockIconView.getTask();
                    if (max <= i && i <= min) {
                        // The visibility callback fires only when the loaded state changes, so
                        // repeated calls each frame do no extra work.
                        if (!this.mHasVisibleTaskData.get(task.key.id)) {
                            dockIconView.onIconListVisibilityChanged(true);
                        }
                        this.mHasVisibleTaskData.put(task.key.id, true);
                    } else {
                        if (this.mHasVisibleTaskData.get(task.key.id)) {
                            dockIconView.onIconListVisibilityChanged(false);
                        }
                        this.mHasVisibleTaskData.delete(task.key.id);
                    }
                }
            }
        } else {
            hideDockView(true);
        }
    }

    private void unloadVisibleTaskData() {
        // Only entries marked true get the unload callback, and ids whose icon is already gone are
        // skipped; the map is then emptied.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, "unloadVisibleTaskData");
        }
        for (int i = 0; i < this.mHasVisibleTaskData.size(); i++) {
            if (this.mHasVisibleTaskData.valueAt(i)) {
                DockIconView dockIconView = getDockIconView(this.mHasVisibleTaskData.keyAt(i));
                if (dockIconView != null) {
                    dockIconView.onIconListVisibilityChanged(false);
                }
            }
        }
        this.mHasVisibleTaskData.clear();
    }

    public void onRecentsViewApplyLoadPlanEnd() {
        // This is the point where an enter animation deferred by prepareEnterOrExitAnimation
        // finally plays.
        playEnterAnimationIfNeeded("applyLoadPlan");
    }

    public void playEnterAnimationIfNeeded(String reason) {
        // After a load plan an enter animation already running is replayed when the page or page
        // count differs from what it started with, since its icon positions are stale.
        boolean playAnimation = this.mWaitForAnimationCall;
        if ("applyLoadPlan".equals(reason) && this.mDockViewController != null && this.mDockViewController.isDockViewEnterRunning()) {
            DockViewController.EnterParam lastEnterParam = this.mDockViewController.getLastEnterParam();
            if (lastEnterParam != null && (lastEnterParam.getCurrentPage() != getCurrentPage() || lastEnterParam.getTotalPage() != getChildCount())) {
                playAnimation = true;
            }
        }
        if (this.mRecentsView != null) {
            // The dock takes the recents view Z so they stack together during the animation.
            setTranslationZ(this.mRecentsView.getTranslationZ());
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "playEnterAnimationIfNeeded playAnima= " + playAnimation + ", reason: " + reason);
        }
        if (playAnimation) {
            playDockIconEnterOrExitAnimation(LauncherState.OVERVIEW, null, null, reason);
        }
    }

    /**
     * Chooses between playing the state animation now and deferring it until the load plan
     * finishes. It defers when entering overview from a gesture, or when tasks must reload, or
     * when the list is empty. A repeated request to OVERVIEW with skipIfSameState set and an unchanged state
     * does nothing except recheck the relay.
     */
    public void prepareEnterOrExitAnimation(LauncherState launcherState, boolean skipIfSameState, float displacementFactor, boolean fromGesture, PropertySetter propertySetter, StateAnimationConfig stateAnimationConfig, String stateChangeReason) {
        // Grid and stack layouts hide the dock and skip animation and state bookkeeping.
        if (CommonSettingsValueProxy.isStackLayout() || OplusGridRecentsConfig.isEnable()) {
            hideDockView(true);
            return;
        }
        hideDockView(false);
        // The scale is recomputed before any animation, since the recents task size can change
        // between states.
        computeScrollScale();
        OPlusBaseState targetLauncherState = OPlusBaseState.getTargetLauncherState();
        // A repeated OVERVIEW request with skipIfSameState set falls through to the relay recheck
        // instead.
        if (!skipIfSameState || this.mLastState != launcherState || launcherState != LauncherState.OVERVIEW) {
            LogUtils.i(TAG, "prepareEnterOrExitAnimation mLastState:" + this.mLastState);
            this.mLastState = launcherState;
            setDockIconDisplacementFactor(displacementFactor);
            this.mWaitForAnimationCall = false;
            if (launcherState == LauncherState.OVERVIEW) {
                if (fromGesture) {
                    this.mLastState = launcherState;
                    this.mWaitForAnimationCall = true;
                } else if (this.mRecentsView.needReloadTask() || getChildCount() == 0) {
                    this.mWaitForAnimationCall = true;
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "prepareEnterAnimation toState: " + launcherState + " fromGesture: " + fromGesture + ", mLastState=" + this.mLastState + " mWaitForAnimationCall: " + this.mWaitForAnimationCall + " targetState=" + targetLauncherState);
            }
            // When nothing is deferred, the animation plays now, either added to the caller's
            // property setter or started directly.
            if (!this.mWaitForAnimationCall) {
                playDockIconEnterOrExitAnimation(launcherState, propertySetter, stateAnimationConfig, stateChangeReason);
                return;
            }
            return;
        }
        LogUtils.w("", TAG, "prepareEnterAnimation return toState: " + launcherState + " fromGesture: " + fromGesture + ", mLastState=" + this.mLastState + " mWaitForAnimationCall: " + this.mWaitForAnimationCall + " targetState=" + targetLauncherState);
        checkRelayScaleAndFilter();
    }

    private void hideDockView(boolean hide) {
        // Visibility is set only when it changes, so the caller trace is logged just for real
        // changes.
        int visibility = hide ? View.GONE : View.VISIBLE;
        if (getVisibility() != visibility) {
            if (LogUtils.isLoggableInfo()) {
                CallerInfoLogger.log(IntLineAndSizeLog.lineWithInt(visibility, "setDockViewVisibility: ", ", caller ="), 10, TAG);
            }
            setVisibility(visibility);
        }
    }

    public DockIconView getDockIconView(Task task) {
        // Matches by Task identity rather than id and searches from the last child back; every
        // child is treated as a DockIconView.
        if (task == null) {
            return null;
        }
        for (int reverseIndex = getChildCount() - 1; reverseIndex >= 0; reverseIndex--) {
            DockIconView dockIconView = (DockIconView) getChildAt(reverseIndex);
            if (dockIconView.getTask() == task) {
                return dockIconView;
            }
        }
        return null;
    }

    public DockIconView getDockIconView(int taskId) {
        // Matches by task id from the first child, skipping non-icon children and icons with no
        // task or key; the first match wins.
        for (int searchIndex = 0; searchIndex < getChildCount(); searchIndex++) {
            View childAt = getChildAt(searchIndex);
            if (childAt instanceof DockIconView) {
                DockIconView dockIconView = (DockIconView) childAt;
                Task task = dockIconView.getTask();
                if (task != null) {
                    Task.TaskKey taskKey = task.key;
                    if (taskKey != null && taskKey.id == taskId) {
                        return dockIconView;
                    }
                }
            }
        }
        return null;
    }

    public void updateCurveProperties() {
        // Gives each page a 0 to 1 distance from the view's reference point for its curve effect.
        // Example: page step 140 and a page centre 70 px away give 0.5, and anything 140 px or
        // further gives 1. Nothing runs until the first page has been measured.
        if (getPageCount() != 0 && getPageAt(0).getMeasuredWidth() != 0) {
            int halfChildWidth = getNormalChildWidth() / 2;
            int startPadding = this.mInsets.left + getPaddingLeft();
            int scrollX = getScrollX() + startPadding + halfChildWidth;
            float pageStep = (float) (getNormalChildWidth() + this.mPageSpacing);
            for (int index = getPageCount() - 1; index >= 0; index--) {
                View childAt = getChildAt(index);
                // The page centre includes translationX, so icons sliding during a dismiss get
                // curve values that match where they are drawn.
                this.mScrollState.setLinearInterpolation(Math.min(1.0f, Math.abs(((float) scrollX) - (((float) (childAt.getLeft() + halfChildWidth)) + childAt.getTranslationX())) / pageStep));
                ((OplusBasePagedOrientationHandler.PageCallbacks) childAt).onPageScroll(this.mScrollState, false);
            }
        }
    }

    public void onScrollingChange(boolean scrolling) {
        // Acts only on a real change. Boosting and the lightning effect switch off only when both
        // the dock and recents have stopped, and otherwise boosting is on.
        if (this.mIsScrolling != scrolling) {
            this.mIsScrolling = scrolling;
            if (!scrolling && !this.mRecentsView.isScrolling()) {
                this.mRecentsView.getBooster().closeAll();
                RecentsViewAnimUtil.INSTANCE.showLightningAnimation(this.mRecentsView);
                return;
            }
            this.mRecentsView.getBooster().openAll();
            RecentsViewAnimUtil.INSTANCE.cancelLightningAnimation(this.mRecentsView);
        }
    }

    @Override
    public void scrollTo(int targetX, int targetY) {
        // Funnels integer scrolls into the float overload so all linking rules apply in one place.
        scrollTo((float) targetX, (float) targetY);
    }

    @Override
    public void scrollTo(float scrollToX, float scrollToY) {
        if (isCurrentSupported() || !this.mLinkScrollState.isDockScroll()) {
            if (this.mLinkScrollState.isDockScroll()) {
                this.mRecentsView.onDockScrollTo(scrollToX, scrollToY, this.mScrollScale);
            }
            super.scrollTo((int) scrollToX, (int) scrollToY);
        }
    }

    private void updatePageOffsets() {
        // Skipped during the enter animation, which sets icon positions itself.
        View view;
        if (!isEnterAnimatorRunning()) {
            float width = mAdjacentPageOffset * getWidth();
            float f = AppFeatureUtils.INSTANCE.isLightEnterRecentsAnimation() ? 5.0f : ALPHA_OFFSET_FACTOR;
            float adjacentPageOffset = mAdjacentPageOffset;
            // Alpha is rounded to tenths and floored at 0; for example an offset of 0.1 with
            // factor 3 gives round(10 * 0.7) / 10 = 0.7, and 0.4 gives 0.
            float pageOffsetAlpha = Math.max(((float) Math.round(10.0f * (1.0f - (adjacentPageOffset * f)))) / 10.0f, 0.0f);
            float modalnessShift = this.mRecentsView.mTaskModalness * ((float) getWidth());
            if (this.mIsRtl) {
                // The local f now holds the page-offset translation, mirrored for RTL along with
                // the modalness shift.
                f = -width;
                modalnessShift = -modalnessShift;
            } else {
                f = width;
            }
            int childCount = getChildCount();
            int currentPage = getCurrentPage();
            // Translations are applied only when the host is a Launcher currently in OVERVIEW
            // whose target state is not OVERVIEW.
            if (!(OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW || !(this.mActivity instanceof Launcher) || ((Launcher) this.mActivity).getStateManager().getState() != LauncherState.OVERVIEW)) {
                for (int i = 0; i < childCount; i++) {
                    if (i == currentPage) {
                        view = getChildAt(i);
                        width = 0.0f;
                    } else if (i < currentPage) {
                        width = modalnessShift;
                        view = getChildAt(i);
                    } else {
                        width = -modalnessShift;
                        view = getChildAt(i);
                    }
                    // Every child shifts by the negated page offset; pages before the current one
                    // add the modalness shift, pages after subtract it, and the current page gets
                    // none.
                    view.setTranslationX(-f + width);
                }
            }
            if (this.mDockViewController != null) {
                this.mDockViewController.getPageOffsetAlphaProperty().setValue(pageOffsetAlpha);
            }
            updateCurveProperties();
        }
    }

    private static Task getTaskFromDockIconView(View view) {
        if (view instanceof DockIconView) {
            return ((DockIconView) view).getTask();
        }
        return null;
    }

    private static Task getTaskFromDockIcon(View view) {
        if (view instanceof DockIconView) {
            return ((DockIconView) view).getTask();
        }
        return null;
    }

    private static boolean isVisibleOtherChild(DockIconView dockIconView, View view) {
        // Page-scroll filter that leaves out GONE children and the given icon, so scroll positions
        // can be computed as if it were already gone.
        return view.getVisibility() != View.GONE && view != dockIconView;
    }

    /**
     * Height is set to the icon size and the view is centred vertically on centerY. setY is applied only
     * when Y is already nonzero and differs, and onLayout reapplies it.
     */
    private void setLocation(Rect rect, int centerY, DeviceProfile deviceProfile) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int height = this.mTempRect.height();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }
        this.mLocationY = centerY - (this.mTempRect.height() / 2);
        LogUtils.d("", TAG, IntLineAndSizeLog.lineWithInt(centerY, "setInsets: position = ", " dp.config().getHeightPx() = ").append(deviceProfile.config().getHeightPx()).append(" insets.top = ").append(rect.top).append(" getY = ").append(getY()).append(" y = ").append(this.mLocationY).append(" , ((OplusDeviceProfile)dp).config().getNavBarHeight(): ").append(deviceProfile.config().getNavBarHeight()).toString());
        if (!(getY() == 0.0f || getY() == ((float) this.mLocationY))) {
            setY((float) this.mLocationY);
        }
        // The left padding moves the first page onto the centred icon slot, and the right padding
        // does the same for the last page measured from the inset right edge.
        setPadding(this.mTempRect.left - rect.left, 0, (deviceProfile.config().getWidthPx() - this.mInsets.right) - this.mTempRect.right, 0);
    }

    private void getIconSize(DeviceProfile deviceProfile, Rect rect) {
        // Fills rect with a horizontally centred icon slot whose width and height both equal the
        // dock icon size, over the width left after the side insets. It also sets the page spacing
        // as a side effect, which computeScrollScale later reads.
        Rect insets = deviceProfile.config().getInsets();
        int widthPx = (deviceProfile.config().getWidthPx() - insets.left) - insets.right;
        int dockIconSize = OplusTaskUtils.getDockIconSize(LauncherApplication.getAppContext().getResources());
        setPageSpacing(this.mContext.getResources().getDimensionPixelSize(R.dimen.recent_dock_icon_page_spacing));
        float computeOffset = ErrorLogAndLayoutHelper.centeredStart(widthPx, dockIconSize, 2, insets.left);
        int round = Math.round(computeOffset);
        rect.set(round, 0, Math.round(computeOffset + ((float) dockIconSize)), Math.round((float) dockIconSize));
        DumpSizeLogHelper.log(TwoValueLineStarter.startLine(widthPx, dockIconSize, "getIconSize: visibleWidth = ", " outWidth = ", " outRect = ").append(rect).append(" mPageSpacing = "), this.mPageSpacing, TAG);
    }

    private void computeScrollScale() {
        // The recents view's cached task rect is used when filled; an empty one is replaced by a
        // fresh task-size query.
        Rect rect = this.mRecentsView.mTempRect;
        if (rect.width() == 0) {
            rect = new Rect();
            this.mRecentsView.superGetTaskSize(rect);
            LogUtils.d("", TAG, "computeScrollScale, mTempRect width:0, rect width:" + rect.width());
        }
        computeScrollScale(rect.width());
    }

    private void computeScrollScale(int fallbackTaskWidth) {
        // The recents task width wins when positive. Example: recents spacing 40 and task width
        // 600 over icon width 120 and spacing 40 give 640 / 160 = 4.0, so one dock page equals
        // four times its pixels in recents.
        int taskWidth = this.mRecentsView.mTaskWidth;
        int effectiveTaskWidth = taskWidth > 0 ? taskWidth : fallbackTaskWidth;
        this.mScrollScale = ((float) (this.mRecentsView.getPageSpacing() + effectiveTaskWidth)) / ((float) (this.mTempRect.width() + this.mPageSpacing));
        StringBuilder sb = new StringBuilder("computeScrollScale: mScrollScale = ");
        androidx.recyclerview.widget.PivotScaleAndAppend.appendFloatIntPair(this.mScrollScale, fallbackTaskWidth, " taskWidth = ", ", recentsView taskWidth: ", sb);
        ModuleDebugLog.log(sb.append(taskWidth).append(" taskPageSpacing = ").append(this.mRecentsView.getPageSpacing()).append(" iconWidth = ").append(this.mTempRect.width()).append(" pageSpacing = "), this.mPageSpacing, "", TAG);
    }

    private DockIconView getTouchedDockIconView(int touchPrimaryScroll, int touchX, int touchY) {
        // Picks the icon whose page is nearest to the touch point in scroll space. Touches past
        // the outer edge of the end pages are rejected, with the end indexes swapped in RTL.
        int touchScrollX = touchX + touchPrimaryScroll;
        int nearestDisplacement = Integer.MAX_VALUE;
        int touchedChildIndex = -1;
        for (int childNum = 0; childNum < getChildCount(); childNum++) {
            View childAt = getChildAt(childNum);
            if (childAt instanceof DockIconView) {
                int childDisplacement = Math.abs(getDisplacementFromScreenCenter(childNum, touchScrollX));
                if (childDisplacement < nearestDisplacement) {
                    touchedChildIndex = childNum;
                    nearestDisplacement = childDisplacement;
                }
            }
        }
        View pageAt = getPageAt(touchedChildIndex);
        Rect rect = new Rect();
        DockIconView nearestIconView = pageAt instanceof DockIconView ? (DockIconView) pageAt : null;
        if (nearestIconView != null) {
            nearestIconView.getBoundsOnScreen(rect);
        }
        boolean isTouchCrossLeftBorder = false;
        // The right-border case is the page at index 0 in LTR, or the last page in RTL, with the
        // touch right of its on-screen bounds; the left-border case mirrors it.
        boolean isTouchCrossRightBorder = touchedChildIndex == (this.mRecentsView.isRtl() ? getPageCount() - 1 : 0) && touchX > rect.right;
        if (touchedChildIndex == (this.mRecentsView.isRtl() ? 0 : getPageCount() - 1) && touchX < rect.left) {
            isTouchCrossLeftBorder = true;
        }
        DockIconView touchedIconView = (isTouchCrossRightBorder || isTouchCrossLeftBorder) ? null : nearestIconView;
        StringBuilder format = TwoValueLineStarter.startLine(touchedChildIndex, touchPrimaryScroll, "getTouchedDockIconView() touchedChildViewIndex=", ", primaryScroll=", ", touchX=");
        JoinAndIntPairAppender.appendIntPair(touchX, touchY, ", touchY=", ", validRegions=", format);
        StringBuilder append = format.append(rect).append(", isRtl=");
        append.append(this.mRecentsView.isRtl());
        append.append(", isTouchCrossRightBorder=");
        append.append(isTouchCrossRightBorder);
        append.append(", isTouchCrossLeftBorder=");
        append.append(isTouchCrossLeftBorder);
        StringBuilder append2 = append.append(", pagecount=");
        append2.append(getPageCount());
        append2.append(",childCount=");
        append2.append(getChildCount());
        LogUtils.d(TAG, append2.toString());
        return touchedIconView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // A down during a spring-back cancels the spring so the finger takes over at once, and
        // adds an extra edge flag before the event reaches super.
        if (motionEvent == null) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && getScroller().getSpring() != null && getScroller().isSpringing()) {
            getScroller().getSpring().cancel();
            motionEvent.setEdgeFlags(motionEvent.getEdgeFlags() | 4194304);
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    private void updateDeadZoneRects() {
        // Starts from the last child's hit rect, joins the first child's bounds, and grows by 40
        // px on each side. With no children it stays empty, so every down lies outside it.
        this.mTaskIconViewDeadZoneRect.setEmpty();
        int childCount = getChildCount();
        if (childCount > 0) {
            View childAt = getChildAt(0);
            getChildAt(childCount - 1).getHitRect(this.mTaskIconViewDeadZoneRect);
            this.mTaskIconViewDeadZoneRect.union(childAt.getLeft(), childAt.getTop(), childAt.getRight(), childAt.getBottom());
            this.mTaskIconViewDeadZoneRect.inset(-40, -40);
        }
    }

    private static int findPageIndexByOriginIndex(int originIndex, ViewGroup originGroup, Function<View, Task> originTaskOf, ViewGroup targetGroup, Function<View, Task> targetTaskOf) {
        // Maps a page index from one group to another through the shared Task object. The same
        // index is tried first, then a linear scan. It returns -1 for any null argument, when the
        // origin page has no task, or when no target page holds that task.
        Task task;
        if (originGroup == null || targetGroup == null || originTaskOf == null || targetTaskOf == null || (task = originTaskOf.apply(getPageAt(originGroup, originIndex))) == null) {
            return -1;
        }
        if (task == targetTaskOf.apply(getPageAt(targetGroup, originIndex))) {
            return originIndex;
        }
        int pageCount = getPageCount(targetGroup);
        for (int targetIndex = 0; targetIndex < pageCount; targetIndex++) {
            if (task == targetTaskOf.apply(getPageAt(targetGroup, targetIndex))) {
                return targetIndex;
            }
        }
        return -1;
    }

    private static View getPageAt(ViewGroup viewGroup, int pagePosition) {
        // PagedView groups are asked for their pages, other groups for their children, so a dock
        // or recents view can be either side of a mapping.
        return viewGroup instanceof PagedView ? ((PagedView) viewGroup).getPageAt(pagePosition) : viewGroup.getChildAt(pagePosition);
    }

    private static int getPageCount(ViewGroup viewGroup) {
        return viewGroup instanceof PagedView ? ((PagedView) viewGroup).getPageCount() : viewGroup.getChildCount();
    }

    private static Task getTaskFromTaskView(View view) {
        if (view instanceof TaskView) {
            return ((TaskView) view).getTask();
        }
        return null;
    }

    private static Task getTaskFromTaskViewForRecents(View view) {
        if (view instanceof TaskView) {
            return ((TaskView) view).getTask();
        }
        return null;
    }

    private static boolean isVisibleOtherChildForDismiss(DockIconView dockIconView, View view) {
        // Same filter as isVisibleOtherChild, used for the dismiss slide calculation.
        return view.getVisibility() != View.GONE && view != dockIconView;
    }

    private void checkRelayScaleAndFilter() {
        // Runs the relay update at most once, and only when no scroll is running. Non-current
        // icons are scanned in order: the first one with a scale other than 1 stops the scan, and
        // the first visible, non-transparent one triggers the update.
        if (isScrolling()) {
            LogUtils.i(TAG, "checkRelayScaleAndFilter: dock view isScrolling");
            return;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if ((childAt instanceof DockIconView) && i != this.mCurrentPage) {
                if (childAt.getScaleX() != 1.0f) {
                    return;
                }
                if (childAt.getAlpha() != 0.0f && childAt.getVisibility() == View.VISIBLE) {
                    updateRelay();
                    LogUtils.i(TAG, "checkRelayScaleAndFilter: dock view update relay.");
                    return;
                }
            }
        }
    }

    public void onTaskViewRemoved(Task task) {
        DockIconView dockIconView;
        // Ignored while recents removes all task views, and for tasks with no matching icon.
        if (task != null && task.key != null && !this.mRecentsView.isRemovingAllTaskViews() && (dockIconView = getDockIconView(task.key.id)) != null) {
            int indexOfChild = indexOfChild(dockIconView);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "onTaskViewRemoved(), task=" + task + ", index=" + indexOfChild);
            }
            removeView(dockIconView);
        }
    }

    public boolean updateCurrentPage(int recentsIndex) {
        return updateCurrentPage(recentsIndex, false);
    }

    public boolean updateCurrentPage(int targetRecentsPage, boolean setPage) {
        return updateCurrentPage(targetRecentsPage, setPage, false);
    }

    /**
     * Syncs the dock's current page to the recents page at index recentsPageIndex, after mapping it through the
     * shared Task. It returns false when stack layout or recent optimization is on, or when no
     * dock icon holds that Task. In unlinked mode the page is always set. While recents drives the
     * scroll, the page is both set and snapped when recents is landscape, or when the page differs
     * after a rotation.
     */
    private boolean updateCurrentPage(int recentsPageIndex, boolean setPageRequested, boolean snapRequested) {
        if (CommonSettingsValueProxy.isStackLayout()) {
            return false;
        }
        if (AppFeatureUtils.INSTANCE.isSupportRecentOptimization()) {
            return false;
        }
        int findPageIndexByOriginIndex = findPageIndexByOriginIndex(recentsPageIndex, this.mRecentsView, DockView::getTaskFromTaskView, this, DockView::getTaskFromDockIcon);
        if (findPageIndexByOriginIndex >= 0) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "DockView#updateCurrentPage");
            boolean shouldSnap;
            boolean shouldSetPage;
            if (this.mLinkScrollState.isUnlinkScroll()) {
                shouldSnap = snapRequested;
                shouldSetPage = true;
            } else if (this.mLinkScrollState.isRecentsScroll() && (!this.mIsRecentsViewPortrait || (findPageIndexByOriginIndex != this.mCurrentPage && this.mUpdatePageOnRotationChanged))) {
                this.mUpdatePageOnRotationChanged = false;
                shouldSetPage = true;
                shouldSnap = true;
            } else {
                shouldSetPage = setPageRequested;
                shouldSnap = snapRequested;
            }
            if (LogUtils.isLoggableDebug()) {
                StringBuilder format = LogMessageBuilder.build("updateCurrentPage(), snap=", snapRequested, ", setCurrentPage: ", shouldSetPage, ", snapToPage: ");
                ReversedPairAppender.appendReversedPair(findPageIndexByOriginIndex, ", index=", ", mCurrentPage=", format, shouldSnap);
                StringBuilder append = format.append(this.mCurrentPage).append(", mUpdatePageOnRotationChanged=");
                append.append(this.mUpdatePageOnRotationChanged);
                append.append(" mLinkScrollState = ");
                StringBuilder append2 = append.append(this.mLinkScrollState);
                append2.append(" set = ");
                LogUtils.d("", TAG, append2.append(setPageRequested).toString());
            }
            if (shouldSetPage) {
                setCurrentPage(findPageIndexByOriginIndex);
            }
            if (shouldSnap) {
                snapToPageImmediately(findPageIndexByOriginIndex);
            }
            // The page index is stored even when neither set nor snap ran, and any pending next
            // page is cleared, so later scrolling starts from the mapped page.
            this.mCurrentPage = findPageIndexByOriginIndex;
            this.mNextPage = -1;
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            return true;
        }
        return false;
    }

    private void updateRecentsCurrentPage() {
        // The reverse of updateCurrentPage: maps the dock page to the recents page holding the
        // same Task, with no change when none matches.
        int findPageIndexByOriginIndex = findPageIndexByOriginIndex(getCurrentPage(), this, DockView::getTaskFromDockIconView, this.mRecentsView, DockView::getTaskFromTaskViewForRecents);
        if (findPageIndexByOriginIndex >= 0) {
            ConfigLogger.log("updateRecentsCurrentPage:page = ", findPageIndexByOriginIndex, "", TAG);
            this.mRecentsView.updateCurrentPage(findPageIndexByOriginIndex);
        }
    }

    public void setIsRecentsViewPortrait(boolean isPortrait) {
        // The controller is told on a later frame, and the posted work is skipped if the value
        // changed back before it ran.
        if (this.mIsRecentsViewPortrait != isPortrait) {
            this.mIsRecentsViewPortrait = isPortrait;
            BooleanLogHelper.log("setIsRecentsViewPortrait isPortrait: ", TAG, isPortrait);
            if (this.mDockViewController != null) {
                post(() -> {
                    if (isPortrait != this.mIsRecentsViewPortrait) {
                        return;
                    }
                    DockViewController dockViewController = this.mDockViewController;
                    if (dockViewController != null) {
                        dockViewController.onRecentsViewOrientationChange(isPortrait);
                    }
                });
            }
        }
    }

    public boolean isCurrentSupported() {
        // Sliding dismisses and dock-driven scrolling need a large-display device or portrait for
        // both activity and recents, and also no multi-window, no tablet and no grid layout.
        return (ScreenUtils.hasLargeDisplayFeatures() || (isActivityPortrait() && this.mIsRecentsViewPortrait)) && !this.mIsInMultiWindowMode && !this.mActivity.getDeviceProfile().config().isTablet() && !OplusGridRecentsConfig.isEnable();
    }

    @Override
    public void setIsBeingDragged(boolean isBeingDragged) {
        super.setIsBeingDragged(isBeingDragged);
        OplusRecentsViewImpl recentView = getRecentView();
        if (isBeingDragged && RecentInterruptAnimUtilKt.shouldInterruptRecentsAnim(recentView)) {
            RecentsViewAnimUtil.INSTANCE.setRecentsViewDraggedDuringRecentsAnim(RecentsViewAnimUtil.INSTANCE.isRecentsAnimationRunning());
            RecentInterruptAnimUtilKt.showRunningTaskViewAndHideTargetForScroll(recentView);
        }
    }

    public boolean isDockScroll() {
        return this.mLinkScrollState.isDockScroll();
    }

    @Override
    public void onRecentsScrollTo(int recentsScrollX, int recentsScrollY) {
        if (this.mLinkScrollState.isRecentsScroll()) {
            if (this.mScrollScale <= 0.0f) {
                LogUtils.e(TAG, "onRecentsScrollTo mScrollScale invalid. " + this.mScrollScale);
                return;
            }
            int primaryValue = (int) (this.mOrientationHandler.getPrimaryValue(recentsScrollX, recentsScrollY) / this.mScrollScale);
            this.mOrientationHandler.setPrimary(this, (DockView<T> view, int x, int y) -> super.scrollTo(x, y), primaryValue);
        }
    }

    @Override
    public void onScrollInteractionBegin() {
        // The recents fling is aborted before the dock claims the scroll, so the two scrollers do
        // not fight.
        super.onScrollInteractionBegin();
        if (!this.mRecentsView.getScroller().isFinished()) {
            this.mRecentsView.abortScrollerAnimation(false);
        }
        updateScrollState(LinkScrollState.DOCK_SCROLL);
        LogUtils.d("", TAG, "onScrollInteractionBegin");
    }

    public void onParentScrollInteractionBegin() {
        // The reverse hand-off: the dock fling stops, recents takes over, and any pending rotation
        // snap is dropped.
        if (!getScroller().isFinished()) {
            abortScrollerAnimation(false);
        }
        updateScrollState(LinkScrollState.RECENTS_SCROLL);
        this.mUpdatePageOnRotationChanged = false;
    }

    public void updateScrollState(int scrollState) {
        this.mLinkScrollState.setState(scrollState);
        LogUtils.d("", TAG, "updateScrollState: scrollState " + scrollState);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        try {
            super.onConfigurationChanged(configuration);
            boolean isPortraitNow = true;
            if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                isPortraitNow = false;
            }
            if (this.mIsActivityPortrait != isPortraitNow || ScreenUtils.isFoldScreenExpanded()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onConfigurationChanged(), old=" + isPortraitNow + ", new=" + this.mIsActivityPortrait);
                }
                if (this.mLinkScrollState.isRecentsScroll()) {
                    this.mUpdatePageOnRotationChanged = true;
                }
                this.mIsActivityPortrait = isPortraitNow;
                refreshIfNeeded();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "error on onConfigurationChanged() " + e.getMessage());
        }
    }

    @Override
    public void dispatchConfigurationChanged(Configuration configuration) {
        try {
            super.dispatchConfigurationChanged(configuration);
        } catch (Exception unused) {
            LogUtils.w(TAG, "error on dispatchConfigurationChanged()");
        }
    }

    private void playDockIconEnterOrExitAnimation(LauncherState launcherState, PropertySetter propertySetter, StateAnimationConfig stateAnimationConfig, String animReason) {
        // With a property setter the animator joins the caller's animation and is not started
        // here. A started enter animation is ended at once when the interrupt-spring feature is on
        // and a task dismiss is running.
        this.mLastState = launcherState;
        this.mWaitForAnimationCall = false;
        if (this.mDockViewController != null) {
            Animator stateAnimator = this.mDockViewController.gotoState(launcherState, stateAnimationConfig, animReason);
            if (stateAnimator != null) {
                if (propertySetter != null) {
                    propertySetter.add(stateAnimator);
                    return;
                }
                stateAnimator.start();
                if (AppFeatureUtils.enableTaskViewInterruptSpringAnim() && Boolean.TRUE.equals(DockViewUtilKt.isEnter(launcherState)) && RecentsViewAnimUtil.INSTANCE.isTaskDismissAnimRunning()) {
                    LogUtils.i(TAG, "playDockIconEnterOrExitAnimation force end EnterAnimation");
                    stateAnimator.end();
                }
            }
        }
    }

    public boolean isEnterAnimatorRunning() {
        if (this.mDockViewController != null) {
            return this.mDockViewController.isDockViewEnterRunning();
        }
        return false;
    }

    public boolean isRecentsViewPortrait() {
        return this.mIsRecentsViewPortrait;
    }

    private void refreshIfNeeded() {
        // The current page is reapplied only when the dock is on screen. Large displays may also
        // replay a deferred enter animation.
        if (!needRefresh()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "refreshIfNeeded return");
                return;
            }
            return;
        }
        if (ScreenUtils.isLargeDisplayDevice()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "refreshIfNeeded: isLargeDisplayDevice");
            }
            playEnterAnimationIfNeeded("refreshIfNeeded");
        }
        setCurrentPage(this.mCurrentPage);
    }

    private boolean needRefresh() {
        // True when the Launcher is in OVERVIEW, or when a fallback recents view is visible.
        if (!(this.mActivity instanceof Launcher) || ((Launcher) this.mActivity).getStateManager().getState() != LauncherState.OVERVIEW) {
            View view = this.mRecentsView;
            if (view == null || !(view instanceof FallbackRecentsView) || view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, BooleanPairFormatter.format(new StringBuilder("onMultiWindowModeChanged, mIsInMultiWindowMode: "), this.mIsInMultiWindowMode, "; isInMultiWindowMode: ", inMultiWindow));
        }
        // The controller is notified only on a real change.
        if (this.mIsInMultiWindowMode != inMultiWindow) {
            this.mIsInMultiWindowMode = inMultiWindow;
            if (this.mDockViewController != null) {
                this.mDockViewController.updateOnLauncherMultiWindowChange(inMultiWindow);
            }
        }
    }

    public void resetTaskVisuals(int undimmedTaskId) {
        // Clears the dim on every icon except the one for the given task; icons with no task or
        // key are left alone.
        if (getChildCount() != 0) {
            for (int childSlot = 0; childSlot < getChildCount(); childSlot++) {
                View childAt = getChildAt(childSlot);
                if (childAt instanceof DockIconView) {
                    DockIconView dockIconView = (DockIconView) childAt;
                    if (!(dockIconView.getTask() == null || dockIconView.getTask().key == null || dockIconView.getTask().key.id == undimmedTaskId)) {
                        dockIconView.setDimAlpha(0.0f);
                    }
                }
            }
        }
    }

    public boolean isScrolling() {
        return this.mIsScrolling;
    }

    @Override
    public boolean needFlingWhenTouchUp(boolean isFling, boolean isSignificantMove) {
        if (this.mRecentsView == null) {
            return super.needFlingWhenTouchUp(isFling, isSignificantMove);
        }
        int primaryScroll = this.mOrientationHandler.getPrimaryScroll(this.mRecentsView);
        return primaryScroll > this.mRecentsView.getMaxScroll() || primaryScroll < this.mRecentsView.getMinScroll();
    }

    public boolean isLauncherInMultiWindowMode() {
        return this.mIsInMultiWindowMode;
    }

    public boolean isWaitForAnimationCall() {
        return this.mWaitForAnimationCall;
    }

    public boolean isActivityPortrait() {
        // In another desk the value comes from the display rotation, where 0 and 180 degrees count
        // as portrait, and refreshes the cached field; otherwise it is the value last stored by
        // onConfigurationChanged.
        if (OverviewComponentObserver.isOtherDesk()) {
            MainThreadInitializedObject<DisplayController> displayController = DisplayController.INSTANCE;
            this.mIsActivityPortrait = displayController.get(this.mActivity).getInfo().rotation == Surface.ROTATION_0 || displayController.get(this.mActivity).getInfo().rotation == Surface.ROTATION_180;
        }
        return this.mIsActivityPortrait;
    }

    public boolean isForceLocateStartPosition() {
        // An empty dock counts as forced to the start, as does one led by the quick search box
        // entry.
        DockIconView dockIconView = (DockIconView) getChildAt(0);
        if (dockIconView == null) {
            return true;
        }
        return OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(dockIconView.getTask());
    }

    public boolean isCountOne() {
        // The quick search box entry is not counted: two children led by it count as one real
        // icon, as does a single plain child.
        return getChildCount() == 1 || (getChildCount() == 2 && OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(((DockIconView) getChildAt(0)).getTask()));
    }

    public boolean isCountZero() {
        // True for no children, or one child that is the quick search box entry.
        return getChildCount() == 0 || (getChildCount() == 1 && OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(((DockIconView) getChildAt(0)).getTask()));
    }

    public boolean isLocateStartPositionAfterAnimation() {
        // True when no enter animation runs and the scroll sits within 5 px of the start end: max
        // scroll in LTR, 0 in RTL.
        boolean isRtl = Utilities.isRtl(this.mContext.getResources());
        return !isEnterAnimatorRunning() && ((!isRtl && Math.abs(getMaxScroll() - getScrollX()) < MIN_SCROLL_LIMIT) || (isRtl && Math.abs(getScrollX()) < MIN_SCROLL_LIMIT));
    }

    @Override
    public void scrollBy(int deltaX, int deltaY) {
        if (allowFlingWhenFreeScroll()) {
            super.scrollBy(deltaX, deltaY);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString()).append("+{scrollX:").append(getScrollX()).append(",currentPage=").append(this.mCurrentPage).append(",translate:[transX=").append(getTranslationX()).append(",transY=").append(getTranslationY()).append("],scale=[scaleX=").append(getScaleX()).append(",scaleY=").append(getScaleY()).append("]}").toString();
    }

    @Override
    public void onDetachedFromWindow() {
        // The recovery timeout is cancelled so it cannot run against a detached view, and the
        // controller is torn down with it.
        super.onDetachedFromWindow();
        cancelRecoveryTouchTask();
        if (this.mDockViewController != null) {
            this.mDockViewController.onDestroy();
        }
    }

    /**
     * Records which view drives the shared scroll. RECENTS_SCROLL means recents leads and the dock
     * follows, DOCK_SCROLL means the dock forwards its scroll, and UNLINK_SCROLL means neither is
     * linked, which is the starting value.
     */
    public static final class LinkScrollState {
        public static final int DOCK_SCROLL = 1;
        public static final int RECENTS_SCROLL = 0;
        public static final int UNLINK_SCROLL = -1;
        private int mState = UNLINK_SCROLL;

        public boolean isDockScroll() {
            return this.mState == DOCK_SCROLL;
        }

        public boolean isRecentsScroll() {
            return this.mState == RECENTS_SCROLL;
        }

        public boolean isUnlinkScroll() {
            return this.mState == UNLINK_SCROLL;
        }

        public void setState(int state) {
            this.mState = state;
        }

        @Override
        public String toString() {
            return String.valueOf(this.mState);
        }
    }
}
