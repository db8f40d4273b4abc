/*
 * Keeps the recents panel's state: task views are its children, and it tracks which card is
 * running, launching or focused. Shared values such as content alpha, fullscreen, grid progress
 * and secondary translation are pushed into every card. Animations drive those values through the
 * static FloatProperty objects, whose setters call the view's own setters. Every layout-dependent
 * question, from page scrolls to dismiss animations, is forwarded to currentDelegate(). Task lists
 * arrive through applyLoadPlan, which reapplies the shared values and then runs the callbacks
 * queued by runOnceOnApplyLoadPlanSuccess.
 */
package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import com.android.quickstep.util.TaskViewSimulator;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.oplus.quickstep.views.StackChildLayoutParams;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.View;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.util.IntSet;
import com.android.quickstep.BaseActivityInterface;
import com.android.quickstep.GestureState;
import com.android.quickstep.RecentsModel;
import com.android.quickstep.RemoteTargetGluer;
import com.android.quickstep.touch.OplusBasePagedOrientationHandler;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.quickstep.util.RecentsOrientedState;
import com.android.systemui.shared.recents.model.Task;
import com.oplus.quickstep.dock.DockView;
import com.oplus.quickstep.dock.DockViewController;
import com.oplus.quickstep.multiwindow.embeded.RecentViewEmbeddedRuler;
import com.oplus.quickstep.relay.RecentRelayInteraction;
import com.oplus.quickstep.utils.InterruptAnimatorSetController;
import com.oplus.quickstep.utils.RecentsBooster;
import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController;
import com.oplus.quickstep.views.OplusClearAllPanelView;
import com.oplus.quickstep.views.StackPagedViewEx;
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The overview panel: a paged container of {@link TaskView}s, one per recent task, driven by the
 * activity's state through {@link #mSizeStrategy}.
 */
public abstract class RecentsView<ACTIVITY_TYPE extends StatefulActivity<STATE_TYPE>,
        STATE_TYPE extends BaseState<STATE_TYPE>> extends StackPagedViewEx
        implements Animator.AnimatorListener,
        com.oplus.quickstep.delegates.interfaces.IRecentsViewCompat, ITaskViewContainer,
        com.android.launcher3.Insettable {

    /** Whether the app is captured with a delay before recents takes over. */
    public static final boolean APP_CAPTURE_DELAY = false;

    /**
     * Goes through setContentAlpha, so animated values are clamped to 0..1 and a repeated value
     * skips the per-card loop; the getter returns the clamped field.
     */
    public static final FloatProperty<RecentsView<?, ?>> CONTENT_ALPHA =
            new FloatProperty<RecentsView<?, ?>>("contentAlpha") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setContentAlpha(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.getContentAlpha();
                }
            };

    /**
     * The setter pushes the value into every card at once without clamping it, and the getter
     * reads the stored field, so an animation picks up from the last value set.
     */
    public static final FloatProperty<RecentsView<?, ?>> FULLSCREEN_PROGRESS =
            new FloatProperty<RecentsView<?, ?>>("fullscreenProgress") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setFullscreenProgress(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mFullscreenProgress;
                }
            };

    /**
     * The setter hands the value to the layout delegate through setTaskModalness; the getter reads
     * mTaskModalness, the field this class exposes for it.
     */
    public static final FloatProperty<RecentsView<?, ?>> TASK_MODALNESS =
            new FloatProperty<RecentsView<?, ?>>("taskModalness") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setTaskModalness(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mTaskModalness;
                }
            };

    /**
     * Like FULLSCREEN_PROGRESS, setGridProgress stores the value and copies it into each card;
     * cards that arrive later get it through applyLoadPlan or resetTaskVisuals.
     */
    public static final FloatProperty<RecentsView<?, ?>> RECENTS_GRID_PROGRESS =
            new FloatProperty<RecentsView<?, ?>>("recentsGrid") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setGridProgress(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mGridProgress;
                }
            };

    /**
     * Applies the value as each card's secondary dismiss translation through
     * setTaskViewsSecondaryTranslation, keeping the last value in mTaskViewsSecondaryTranslation.
     */
    public static final FloatProperty<RecentsView<?, ?>> TASK_SECONDARY_TRANSLATION =
            new FloatProperty<RecentsView<?, ?>>("taskSecondaryTranslation") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setTaskViewsSecondaryTranslation(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mTaskViewsSecondaryTranslation;
                }
            };

    /** Scales the whole panel about its pivot. */
    public static final FloatProperty<RecentsView<?, ?>> RECENTS_SCALE_PROPERTY =
            new FloatProperty<RecentsView<?, ?>>("recentsScale") {
                // Both axes always get the same scale, which is why the getter can return scaleX
                // alone.
                @Override
                public void setValue(RecentsView<?, ?> view, float scale) {
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.getScaleX();
                }
            };

    /**
     * The same object as RECENTS_SCALE_PROPERTY under a second name, so animating either one
     * changes the same value.
     */
    public static final FloatProperty<RecentsView<?, ?>> RECENTS_SCALE = RECENTS_SCALE_PROPERTY;

    /**
     * Moves the whole panel, not the individual cards, through the view's own y translation.
     */
    public static final FloatProperty<RecentsView<?, ?>> RECENTS_TRANSLATION_Y =
            new FloatProperty<RecentsView<?, ?>>("recentsTranslationY") {
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    view.setTranslationY(v);
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.getTranslationY();
                }
            };

    /** How far the pages next to the current one are pushed out, 0 (in place) to 1. */
    private static final FloatProperty<RecentsView<?, ?>> ADJACENT_PAGE_HORIZONTAL_OFFSET =
            new FloatProperty<RecentsView<?, ?>>("adjacentPageHorizontalOffset") {
                // The equality check skips the delegated updatePageOffsets when an animation sets
                // the same value again on a later frame.
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    if (view.mAdjacentPageHorizontalOffset != v) {
                        view.mAdjacentPageHorizontalOffset = v;
                        view.updatePageOffsets();
                    }
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mAdjacentPageHorizontalOffset;
                }
            };

    /** The same push-out for the stack layout, kept apart from the paged one. */
    public static final FloatProperty<RecentsView<?, ?>> ADJACENT_STACK_LAYOUT_PAGE_HORIZONTAL_OFFSET =
            new FloatProperty<RecentsView<?, ?>>("adjacentStackLayoutPageHorizontalOffset") {
                // Kept in its own field so the stack layout's offset animates separately from the
                // paged one; the same equality guard avoids a redundant updatePageOffsets.
                @Override
                public void setValue(RecentsView<?, ?> view, float v) {
                    if (view.mAdjacentStackLayoutPageHorizontalOffset != v) {
                        view.mAdjacentStackLayoutPageHorizontalOffset = v;
                        view.updatePageOffsets();
                    }
                }

                @Override
                public Float get(RecentsView<?, ?> view) {
                    return view.mAdjacentStackLayoutPageHorizontalOffset;
                }
            };

    /**
     * The paged offset property is private, so animation code outside this class reaches it only
     * through this getter.
     */
    public static FloatProperty<RecentsView<?, ?>> getAdjacentPageHorizontalOffsetProperty() {
        return ADJACENT_PAGE_HORIZONTAL_OFFSET;
    }

    /** The colour the foreground scrim dims task views with: black at 40%. */
    public static int getForegroundScrimDimColor(Context context) {
        // The alpha 0x66 is 102 out of 255, which gives the 40% stated above.
        return Color.argb(0x66, 0, 0, 0);
    }

    /**
     * Set once in the constructor and never replaced, so getSizeStrategy always returns the object
     * given there.
     */
    public final BaseActivityInterface<STATE_TYPE, ACTIVITY_TYPE> mSizeStrategy;

    /**
     * These progress fields hold the values last pushed through the static properties. Cards added
     * later must be brought up to them, which resetTaskVisuals and applyLoadPlan do.
     */
    public float mFullscreenProgress;
    public float mTaskModalness;
    public float mGridProgress;
    public float mTaskViewsSecondaryTranslation;
    public float mAdjacentPageHorizontalOffset;
    public float mAdjacentStackLayoutPageHorizontalOffset;
    /**
     * Starts fully opaque; setContentAlpha keeps it within 0..1.
     */
    public float mContentAlpha = 1f;

    /** Id of no task view. */
    public static final int INVALID_TASK_ID = -1;

    /**
     * Resolved from the context at construction, so the view must be inflated with that activity's
     * context.
     */
    public final ACTIVITY_TYPE mActivity;
    /**
     * The shared model instance; reloadTasksFromCache asks it for the task list.
     */
    public final RecentsModel mModel;
    /**
     * Built with animateRecentsRotationInPlace as its rotation callback; setLayoutRotation reads
     * the paging handler from it.
     */
    public final RecentsOrientedState mOrientationState;
    /**
     * A scratch rectangle reused by getHighestVisibleTaskIndex so visibility checks allocate
     * nothing. Its contents mean nothing between calls.
     */
    public final Rect mTempRect = new Rect();
    /** Where the pages sit against the screen this frame, as the curve of the pages reads it. */
    public final com.android.quickstep.touch.OplusBasePagedOrientationHandler.ScrollState
            mScrollState =
            new com.android.quickstep.touch.OplusBasePagedOrientationHandler.ScrollState();
    /** The task size of the last layout pass, and of the grid layout. */
    public final Rect mLastComputedTaskSize = new Rect();
    public final Rect mLastComputedGridTaskSize = new Rect();
    public final Rect mLastComputedGridSize = new Rect();
    /** The ids of the task views in the top row of the grid. */
    public final IntSet mTopRowIdSet = new IntSet();

    /**
     * The dismiss or launch animation last handed in. reset() drops it to null, and
     * runningPendingAnimation returns this same object.
     */
    public PendingAnimation mPendingAnimation;
    /** The task view id of the task the gesture started from, or -1. */
    public int mRunningTaskViewId = -1;
    /** The ids of the tasks shown by the running task view. */
    protected int[] mTaskIdsForRunningTaskView = new int[]{-1, -1};
    /**
     * True while the running card is kept invisible; setRunningTaskHidden writes it.
     */
    public boolean mRunningTaskTileHidden;
    /**
     * A view id, not a task id, of the focused card; -1 for none.
     */
    public int mFocusedTaskViewId = -1;
    public int mTaskWidth;
    public int mTaskHeight;
    public int mSplitPlaceholderSize;
    public float mTaskGridVerticalDiff;
    public int mTopBottomRowHeightDiff;
    public boolean mEnableDrawingLiveTile;
    public boolean mOverviewGridEnabled;
    public boolean mOverviewStateEnabled;
    public boolean mOverviewFullscreenEnabled;
    /**
     * The last target passed to onPrepareGestureEndAnimation; it stays null until a gesture end
     * has been prepared.
     */
    public GestureState.GestureEndTarget mCurrentGestureEndTarget;
    /**
     * One handle per window the gesture animates. Null entries are skipped by the live-tile
     * methods, and cleanupRemoteTargets sets the whole array to null.
     */
    public RemoteTargetGluer.RemoteTargetHandle[] mRemoteTargetHandles;
    /** The id the next launched task view gets, or -1 when none is launching. */
    protected int mLaunchingTaskViewId = -1;
    /**
     * Written by setGestureActive, read by isGustureActive, and cleared by reset().
     */
    protected boolean mGestureActive;
    protected boolean mTaskIconScaledDown;

    /**
     * The activity and model are looked up from the context first. The oriented state is then
     * built with the same size strategy and a callback into animateRecentsRotationInPlace.
     */
    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr,
            BaseActivityInterface<STATE_TYPE, ACTIVITY_TYPE> sizeStrategy) {
        super(context, attrs, defStyleAttr);
        mSizeStrategy = sizeStrategy;
        mActivity = BaseActivity.fromContext(context);
        mModel = RecentsModel.INSTANCE.get(context);
        mOrientationState = new RecentsOrientedState(context, sizeStrategy, this::animateRecentsRotationInPlace);
    }

    /** Lays the panel out again for a new recents rotation. */
    protected void animateRecentsRotationInPlace(int newRotation) {
        // Asks for a new layout, so the next pass places the pages for the rotation the oriented
        // state now holds.
        requestLayout();
    }

    public ACTIVITY_TYPE getActivity() {
        return mActivity;
    }

    public DeviceProfile getDeviceProfile() {
        return mActivity.getDeviceProfile();
    }

    /** Whether the launcher is laid out in landscape. */
    public boolean isLandScape() {
        // A missing device profile counts as portrait.
        DeviceProfile dp = getDeviceProfile();
        return dp != null && dp.isLandscape();
    }

    public boolean isScrollerFinished() {
        // True once the scroller has no fling or snap left to run.
        return mScroller.isFinished();
    }

    /** Whether the swipe-up's own scroll x stands for the panel's scroll. */
    private boolean mUseAbsoluteScrollX;

    public void updateUseAbsoluteScrollX(boolean useAbsoluteScrollX) {
        mUseAbsoluteScrollX = useAbsoluteScrollX;
    }

    @Override
    public boolean isUseAbsoluteScrollX() {
        return mUseAbsoluteScrollX;
    }

    /** Takes the rotation of the touch and the display; a changed layout is laid out again. */
    public void setLayoutRotation(int touchRotation, int displayRotation) {
        // update returns true only when the stored rotations changed, so an unchanged rotation
        // costs no relayout. The handler is read again because a new rotation can map paging onto
        // another axis.
        if (mOrientationState.update(touchRotation, displayRotation)) {
            mOrientationHandler = mOrientationState.getOrientationHandler();
            requestLayout();
        }
    }

    public RecentsOrientedState getPagedViewOrientedState() {
        return mOrientationState;
    }

    /** The handler that maps paging onto the screen for the current rotation. */
    public com.android.launcher3.touch.PagedOrientationHandler getPagedOrientationHandler() {
        return mOrientationHandler;
    }

    public boolean isInState(STATE_TYPE state) {
        // An identity comparison with the state manager's current state.
        return mActivity.getStateManager().getState() == state;
    }

    // ---- task views ----

    /** The task views in child order. */
    public List<TaskView> getAllTaskViews() {
        // Builds a fresh list on every call, so callers may remove views while iterating it.
        // Non-TaskView children are skipped, so list positions can differ from child indices.
        List<TaskView> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TaskView) {
                list.add((TaskView) getChildAt(i));
            }
        }
        return list;
    }

    /** The task view at [index]; throws when there is none. */
    public TaskView requireTaskViewAt(int index) {
        // The index counts task views only, as in getTaskViewAt; an out-of-range index throws
        // instead of returning null.
        TaskView tv = getTaskViewAt(index);
        if (tv == null) {
            throw new IllegalStateException("No task view at " + index);
        }
        return tv;
    }

    /** The task view showing the task [taskId], or null. */
    public TaskView getTaskViewByTaskId(int taskId) {
        // -1 is the empty-slot marker, so it returns null without walking the cards. Only each
        // card's getTask() is compared, so the second task of a split pair does not match here.
        if (taskId == -1) {
            return null;
        }
        for (TaskView tv : getAllTaskViews()) {
            Task task = tv.getTask();
            if (task != null && task.key != null && task.key.id == taskId) {
                return tv;
            }
        }
        return null;
    }

    /** The task view with the view id [taskViewId], or null. */
    public TaskView getTaskViewFromTaskViewId(int taskViewId) {
        // -1 stands for no card and returns at once; any other id is found by a linear walk
        // comparing view ids.
        if (taskViewId == -1) {
            return null;
        }
        for (TaskView tv : getAllTaskViews()) {
            if (tv.getTaskViewId() == taskViewId) {
                return tv;
            }
        }
        return null;
    }

    /** The page index of the task [taskId], or -1. */
    public int getTaskIndexForId(int taskId) {
        TaskView tv = getTaskViewByTaskId(taskId);
        // indexOfChild gives a child index, which counts non-TaskView children too.
        return tv == null ? -1 : indexOfChild(tv);
    }

    public TaskView getRunningTaskView() {
        // Null when mRunningTaskViewId is -1 or when that card is no longer among the children.
        return getTaskViewFromTaskViewId(mRunningTaskViewId);
    }

    /** The id of the running task, or -1 when none runs. */
    public int getRunningTaskId() {
        // Slot 0 holds the primary task; slot 1 holds only the second task of a split pair.
        return mTaskIdsForRunningTaskView[0];
    }

    /** The same flag as {@link #isDraggingStateOrAnimatingToOverview()}. */
    public boolean isDragStateOrAnimatingToOverview() {
        return isDraggingStateOrAnimatingToOverview();
    }

    public int getRunningTaskViewId() {
        return mRunningTaskViewId;
    }

    /** The page index of the task view being launched, -1 when none is. */
    public int getLaunchingTaskIndex() {
        // A -1 launching id and a card that has left the panel both give -1.
        TaskView tv = getTaskViewFromTaskViewId(mLaunchingTaskViewId);
        return tv == null ? -1 : indexOfChild(tv);
    }

    public int getRunningTaskIndex() {
        TaskView tv = getRunningTaskView();
        return tv == null ? -1 : indexOfChild(tv);
    }

    public int[] getTaskIdsForRunningTaskView() {
        // Returns the field itself, not a copy.
        return mTaskIdsForRunningTaskView;
    }

    /** Forgets the running task view. */
    public void resetRunningTaskViewId() {
        mRunningTaskViewId = -1;
        // A new array rather than a fill, so arrays handed out earlier by
        // getTaskIdsForRunningTaskView keep their old values.
        mTaskIdsForRunningTaskView = new int[]{-1, -1};
    }

    /** Hides or shows the running task's card while its app window stands in for it. */
    public void setRunningTaskHidden(boolean isHidden) {
        setRunningTaskHidden(isHidden, getRunningTaskView());
    }

    public void setRunningTaskHidden(boolean isHidden, TaskView runningTask) {
        // The flag is stored even when no card is given.
        mRunningTaskTileHidden = isHidden;
        if (runningTask != null) {
            // Unhiding restores the panel's content alpha rather than 1, so the card matches the
            // others during a fade.
            runningTask.setStableAlpha(isHidden ? 0f : mContentAlpha);
        }
    }

    public boolean isRunningTaskTileHidden() {
        return mRunningTaskTileHidden;
    }

    public TaskView getCurrentPageTaskView() {
        // mCurrentPage is a child index, so a non-TaskView page at that index yields null.
        View child = getChildAt(mCurrentPage);
        return child instanceof TaskView ? (TaskView) child : null;
    }

    public TaskView getNextPageTaskView() {
        View child = getChildAt(mNextPage);
        return child instanceof TaskView ? (TaskView) child : null;
    }

    /** The task view after the running one, the one a quick switch goes to. */
    public TaskView getNextTaskView() {
        // The running child index plus one is used as a task-view index. With a running card at 2
        // this asks for card 3; with none running, -1 + 1 asks for card 0; past the last card it
        // gives null.
        return getTaskViewAt(getRunningTaskIndex() + 1);
    }


    @Override
    public int getLaunchingTaskViewId() {
        return mLaunchingTaskViewId;
    }

    public void setLaunchingTaskViewId(int taskViewId) {
        mLaunchingTaskViewId = taskViewId;
    }

    public Rect getLastComputedTaskSize() {
        return mLastComputedTaskSize;
    }

    public Rect getLastComputedGridTaskSize() {
        return mLastComputedGridTaskSize;
    }

    public com.android.launcher3.util.IntArray getTopRowIdArray() {
        return mTopRowIdSet.getArray();
    }

    /** Hides the live tile: the windows the task view simulators draw become fully transparent. */
    public void hideCurrentTaskViewSimulator() {
        // Without handles there are no gesture windows to hide.
        if (mRemoteTargetHandles == null) {
            return;
        }
        for (RemoteTargetGluer.RemoteTargetHandle handle : mRemoteTargetHandles) {
            if (handle == null) {
                continue;
            }
            // Each handle's transform params get a target alpha of 0 before the simulator applies
            // them, so the window disappears in place without moving.
            handle.getTaskViewSimulator().apply(handle.getTransformParams().setTargetAlpha(0f));
        }
    }

    /** Draws the live tile again: each simulator applies its current transform to its window. */
    public void redrawLiveTile() {
        if (mRemoteTargetHandles == null) {
            return;
        }
        for (RemoteTargetGluer.RemoteTargetHandle handle : mRemoteTargetHandles) {
            if (handle != null) {
                handle.getTaskViewSimulator().apply(handle.getTransformParams());
            }
        }
    }

    public RemoteTargetGluer.RemoteTargetHandle[] getRemoteTargetHandles() {
        return mRemoteTargetHandles;
    }

    public void setPendingAnimation(PendingAnimation pendingAnimation) {
        mPendingAnimation = pendingAnimation;
    }

    public PendingAnimation getPendingAnimation() {
        return mPendingAnimation;
    }

    public PendingAnimation runningPendingAnimation() {
        // Returns the same field as getPendingAnimation and does not check whether that animation
        // is playing.
        return mPendingAnimation;
    }

    /** Whether the panel is in the middle of a gesture. */
    public boolean isGustureActive() {
        return mGestureActive;
    }

    public void setGestureActive(boolean gestureActive) {
        mGestureActive = gestureActive;
    }

    public void setOverviewGridEnabled(boolean overviewGridEnabled) {
        mOverviewGridEnabled = overviewGridEnabled;
    }

    /** Overview shows (or stops showing) the panel: on showing, its cards load the recent tasks. */
    public void setOverviewStateEnabled(boolean enabled) {
        // Reloads only on a false-to-true change, so repeated enables do not fetch again. The
        // reload is started before the flag flips.
        if (enabled && !mOverviewStateEnabled) {
            reloadTasksFromCache();
        }
        mOverviewStateEnabled = enabled;
    }

    public void setOverviewFullscreenEnabled(boolean overviewFullscreenEnabled) {
        mOverviewFullscreenEnabled = overviewFullscreenEnabled;
    }

    /** Puts every task view back to its resting look. */
    /** Plays a dismiss animation built as [pendingAnim] from its start to its end. */
    /** How long dismissing a card takes, in ms. */
    public static final long DISMISS_TASK_DURATION = 300;

    /** Dismisses the card, animated when asked; the task is removed too when asked. */
    public void dismissTask(TaskView taskView, boolean animateTaskView, boolean removeTask) {
        // Builds the dismiss through the layout delegate with the fixed 300 ms duration and no
        // split selection, then plays it at once.
        runDismissAnimation(createTaskDismissAnimation(taskView, animateTaskView, removeTask,
                DISMISS_TASK_DURATION, false));
    }

    public void runDismissAnimation(PendingAnimation pendingAnim) {
        // Start listeners hear dispatchOnStart before the player starts. The player's interpolator
        // is then replaced with FAST_OUT_SLOW_IN, overriding whatever interpolator the built
        // animation carried on the player.
        com.android.launcher3.anim.AnimatorPlaybackController controller =
                pendingAnim.createPlaybackController();
        controller.dispatchOnStart();
        controller.getAnimationPlayer().setInterpolator(
                com.android.launcher3.anim.Interpolators.FAST_OUT_SLOW_IN);
        controller.start();
    }

    /** Called when the animation launching a card's task ended; a launch puts the cards back. */
    public void onTaskLaunchAnimationEnd(boolean success) {
        // Only a successful launch resets the cards; a failed one leaves them as the animation
        // left them. The side-task callbacks run either way.
        if (success) {
            resetTaskVisuals();
        }
        runSideTaskLaunchCallback();
    }

    /** Run once the launch of a card that is not the running task has finished. */
    private com.oplus.basecommon.util.RunnableList mSideTaskLaunchCallback;

    /**
     * Each added list becomes one runnable calling its executeAllAndDestroy. All lists added so
     * far run in order the next time runSideTaskLaunchCallback fires, and adding after that starts
     * a fresh holder.
     */
    public void addSideTaskLaunchCallback(com.oplus.basecommon.util.RunnableList callback) {
        if (mSideTaskLaunchCallback == null) {
            mSideTaskLaunchCallback = new com.oplus.basecommon.util.RunnableList();
        }
        mSideTaskLaunchCallback.add(callback::executeAllAndDestroy);
    }

    private void runSideTaskLaunchCallback() {
        if (mSideTaskLaunchCallback != null) {
            // The holder is dropped after running, so a later launch end or finishRecentsAnimation
            // does not run the same callbacks twice.
            mSideTaskLaunchCallback.executeAllAndDestroy();
            mSideTaskLaunchCallback = null;
        }
    }

    private SplitPlaceholderView mSplitPlaceholder;

    /** The split placeholder of the activity, or one of this panel's own when it has none. */
    public SplitPlaceholderView getSplitPlaceholder() {
        // Looked up once and cached. When the activity has no such view, a new placeholder is
        // created here and kept, and this class does not add it to any parent.
        if (mSplitPlaceholder == null) {
            View view = mActivity.findViewById(com.android.launcher3.R.id.split_placeholder);
            mSplitPlaceholder = view instanceof SplitPlaceholderView
                    ? (SplitPlaceholderView) view : new SplitPlaceholderView(getContext());
        }
        return mSplitPlaceholder;
    }

    public void resetTaskVisuals() {
        // Dismiss translations go back to 0 and snapshot scale to 1. The panel-wide alpha,
        // fullscreen and grid progress are reapplied so reused cards match the panel.
        for (TaskView tv : getAllTaskViews()) {
            tv.setDismissTranslationX(0);
            tv.setDismissTranslationY(0);
            tv.setSnapshotScale(1f);
            tv.setStableAlpha(mContentAlpha);
            tv.setFullscreenProgress(mFullscreenProgress);
            tv.setGridProgress(mGridProgress);
        }
    }

    /** The task whose card was removed last (-1 before any). */
    public int mRemoveTaskId = INVALID_TASK_ID;

    /** Removes [taskView] from the panel and its task(s) from the system. */
    public void removeTask(TaskView taskView) {
        if (taskView != null) {
            Task task = taskView.getTask();
            if (task != null && task.key != null) {
                // Only the primary task id is recorded, even for a split pair whose two tasks are
                // both removed below.
                mRemoveTaskId = task.key.id;
            }
            // Each id is removed on UI_HELPER_EXECUTOR, off the calling thread, and the -1 slot of
            // a single-task card is skipped. The loop variable is fresh on each iteration, so
            // every lambda captures its own id.
            for (int taskId : taskView.getTaskIds()) {
                if (taskId != INVALID_TASK_ID) {
                    com.oplus.basecommon.thread.Executors.UI_HELPER_EXECUTOR.execute(() ->
                            com.android.systemui.shared.system.ActivityManagerWrapper.getInstance()
                                    .removeTask(taskId));
                }
            }
            // The card leaves the panel at once, whether or not the system removals queued on the
            // executor have run.
            removeView(taskView);
        }
    }

    /** Goes back home from the panel. */
    /**
     * Launches the task after the running one (the first task when none runs) and returns its
     * id; with no task at all, home is started and -1 returned.
     */
    public int showNextTask() {
        TaskView runningTaskView = getRunningTaskView();
        // With no running card the first card is the target; otherwise it is getNextTaskView. With
        // five cards and the running one at index 4, the lookup gives null and the running card
        // itself is relaunched.
        TaskView target = runningTaskView == null ? getTaskViewAt(0) : getNextTaskView();
        if (target == null) {
            target = runningTaskView;
        }
        // Only a panel with no cards and no running card reaches home.
        if (target == null) {
            startHome();
            return -1;
        }
        target.launchTaskAnimated();
        // A card without a bound task still launches but reports -1.
        return target.getTask() == null ? -1 : target.getTask().key.id;
    }

    public void startHome() {
        // Goes to whatever rest state the state manager reports for the host activity.
        mActivity.getStateManager().goToState(mActivity.getStateManager().getRestState());
    }

    public void goHome() {
        startHome();
    }

    /** Ends the recents animation; [shouldPip] asks for the app to go picture-in-picture. */
    public void finishRecentsAnimation(boolean toRecents, boolean shouldPip,
            Runnable onFinishComplete) {
        finishRecentsAnimation(toRecents, onFinishComplete);
    }

    /** Ends the recents animation, going to recents ([toRecents]) or back to the app. */
    public void finishRecentsAnimation(boolean toRecents, Runnable onFinishComplete) {
        // The completion runnable runs synchronously, before the side-task launch callbacks.
        if (onFinishComplete != null) {
            onFinishComplete.run();
        }
        runSideTaskLaunchCallback();
    }

    /** The page count without the entries that are not task views. */
    public int getTaskViewCountWithoutQuickSearch() {
        return getTaskViewCount();
    }

    public boolean isTaskEmpty() {
        return getTaskViewCount() == 0;
    }

    public boolean isRecentTasksEmpty() {
        return getTaskViewCount() == 0;
    }

    // ---- the phone maker's parts of the panel ----

    /** Set by the subclass that builds them for itself. */
    protected RecentsBooster mBooster;
    protected RecentRelayInteraction mRelayInteraction;
    protected TaskViewInterruptSpringAnimController mRecentInterruptSpringCtrl;
    /**
     * Built with the panel, so its getter never returns null, unlike the subclass-set fields
     * before it.
     */
    protected final InterruptAnimatorSetController mInterruptAnimatorSetController =
            new InterruptAnimatorSetController();
    /**
     * Field initialisers run after the base constructor has returned, so the ruler receives a
     * panel whose base part is already built.
     */
    protected final RecentViewEmbeddedRuler mEmbeddedRuler = new RecentViewEmbeddedRuler(this);
    protected DockView<?> mDockView;
    protected DockViewController mDockViewController;
    /**
     * Public and read by the alpha, visibility and animation helpers below; setClearAllButton is
     * the setter that also wires the click.
     */
    public OplusClearAllPanelView mClearAllButton;
    protected TaskViewInterruptAnimTouchController mTaskViewInterruptAnimTouchController;
    private OplusRecentsViewImpl.SwipeToRecentAnimationController mSwipeToRecentAnimationController;

    /** Task ids whose data (thumbnail, icon) is loaded for the visible cards. */
    public final SparseBooleanArray mHasVisibleTaskData = new SparseBooleanArray();
    public boolean waitTaskAnimationStart;
    public boolean snapImmediatelyByTaskDismiss;
    public int lastQuickSwitchWithMenuTaskId = -1;
    private boolean mSpringAnimToRecent;
    private boolean mSpringAnimToRecentMotionPaused;
    private boolean mRecentAnimateDragging;
    private boolean mLaunchIconAnimStarted;
    private boolean mRemoveAllTaskToHome;
    private boolean mNoAnimationToRecents;
    private boolean mAppToOverviewActive;
    /**
     * Starts true: the dock counts as visible until setDockViewVisible says otherwise.
     */
    private boolean mDockViewVisible = true;

    /** Shows the running task's card again, once the gesture lets it. */
    public final Runnable showRunningTaskActWithSequenceGuarded = () -> setRunningTaskHidden(false);

    /**
     * Returns the same runnable instance every time, so a copy posted earlier can be removed by
     * identity with removeCallbacks.
     */
    public Runnable getShowRunningTaskActWithSequenceGuarded() {
        return showRunningTaskActWithSequenceGuarded;
    }

    public RecentsBooster getBooster() {
        return mBooster;
    }

    public RecentRelayInteraction getRelayInteraction() {
        return mRelayInteraction;
    }

    public TaskViewInterruptSpringAnimController getRecentInterruptSpringCtrl() {
        return mRecentInterruptSpringCtrl;
    }

    public InterruptAnimatorSetController getInterruptAnimatorSetController() {
        return mInterruptAnimatorSetController;
    }

    public RecentViewEmbeddedRuler getEmbeddedRuler() {
        return mEmbeddedRuler;
    }

    public DockView<?> getDockView() {
        return mDockView;
    }

    public DockViewController getDockViewController() {
        return mDockViewController;
    }

    /** Drops the app icons the dock shows, so they load again when recents opens. */
    public void clearDynamicAppIcon() {
        if (mDockView != null) {
            mDockView.clearDynamicAppIcon();
        }
    }

    public void setDockViewVisible(boolean visible) {
        // The flag is stored first, so isDockViewVisible answers even before a dock exists. GONE,
        // not INVISIBLE, frees the dock's layout space.
        mDockViewVisible = visible;
        if (mDockView != null) {
            mDockView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public boolean isDockViewVisible() {
        return mDockViewVisible;
    }

    /** The alpha of the clear-all panel, 0 when there is none. */
    public float getClearAllButtonAlpha() {
        // A missing panel reports 0, so callers treat it as hidden.
        return mClearAllButton == null ? 0f : mClearAllButton.getAlpha();
    }

    public OplusClearAllPanelView getClearAllButton() {
        return mClearAllButton;
    }

    /** The clear-all panel beside the cards: its button dismisses them all. */
    public void setClearAllButton(OplusClearAllPanelView clearAllButton) {
        mClearAllButton = clearAllButton;
        if (clearAllButton != null) {
            // Clicks go to dismissAllTasks, which the layout delegate carries out; a null button
            // is stored without any wiring.
            clearAllButton.setOnClearClickListener(this::dismissAllTasks);
        }
    }

    public TaskViewInterruptAnimTouchController getTaskViewInterruptAnimTouchController() {
        return mTaskViewInterruptAnimTouchController;
    }

    public void setTaskViewInterruptAnimTouchController(TaskViewInterruptAnimTouchController controller) {
        mTaskViewInterruptAnimTouchController = controller;
    }

    public void setSwipeToRecentAnimationController(
            OplusRecentsViewImpl.SwipeToRecentAnimationController controller) {
        mSwipeToRecentAnimationController = controller;
    }

    /** Stops the gesture animation into recents, leaving the panel where it is. */
    public void cancelGestureToRecentAnimation() {
        if (mSwipeToRecentAnimationController != null) {
            mSwipeToRecentAnimationController.cancelAllAnimationIfNeed();
        }
    }

    /** Goes home and tells the swipe-to-recents animation. */
    public void notifyGoHome() {
        // The controller hears about going home before startHome changes the state.
        if (mSwipeToRecentAnimationController != null) {
            mSwipeToRecentAnimationController.onGoHome(false, "notifyGoHome");
        }
        startHome();
    }

    public OplusRecentsViewImpl.SwipeToRecentAnimationController getMSwipeToRecentAnimationController() {
        return mSwipeToRecentAnimationController;
    }

    /** Pulls [taskView] down by [displacement] (stack layout), as an animation to start. */
    public android.animation.ValueAnimator createTaskPullDownAnimation(TaskView taskView,
            float displacement) {
        // Only the OplusRecentsViewImpl subclass builds a pull-down; any other panel gets null, so
        // callers must check the result.
        if (!(this instanceof OplusRecentsViewImpl)) {
            return null;
        }
        return com.oplus.quickstep.utils.RecentsViewAnimUtil.createTaskPullDownAnimation(
                (OplusRecentsViewImpl<?, ?>) this, taskView, displacement);
    }

    public boolean getSpringAnimToRecent() {
        return mSpringAnimToRecent;
    }

    public void setSpringAnimToRecent(boolean springAnimToRecent) {
        mSpringAnimToRecent = springAnimToRecent;
    }

    public boolean getSpringAnimToRecentMotionPaused() {
        return mSpringAnimToRecentMotionPaused;
    }

    public void setSpringAnimToRecentMotionPaused(boolean paused) {
        mSpringAnimToRecentMotionPaused = paused;
    }

    public boolean getRecentAnimateDragging() {
        return mRecentAnimateDragging;
    }

    public void setRecentAnimateDragging(boolean dragging) {
        mRecentAnimateDragging = dragging;
    }

    public boolean isLaunchIconAnimStarted() {
        return mLaunchIconAnimStarted;
    }

    public void setLaunchIconAnimStarted(boolean started) {
        mLaunchIconAnimStarted = started;
    }

    public boolean isWaitTaskAnimationStart() {
        return waitTaskAnimationStart;
    }

    public void setWaitTaskAnimationStart(boolean wait) {
        waitTaskAnimationStart = wait;
    }

    public boolean isRemoveAllTaskToHome() {
        return mRemoveAllTaskToHome;
    }

    public void setRemoveAllTaskToHome(boolean removeAllTaskToHome) {
        mRemoveAllTaskToHome = removeAllTaskToHome;
    }

    public void setNoAnimationToRecents(boolean noAnimation) {
        mNoAnimationToRecents = noAnimation;
    }

    public boolean isNoAnimationToRecents() {
        return mNoAnimationToRecents;
    }

    public void setAppToOverviewActive(boolean active) {
        mAppToOverviewActive = active;
    }

    public boolean isAppToOverviewActive() {
        return mAppToOverviewActive;
    }

    /** The scale at which a card fills the panel's width. */
    public float getMaxScaleForFullScreen() {
        // Zero sizes before the first layout give 1. For example, a 1080 px wide panel and a 720
        // px wide task give 1080 / 720 = 1.5.
        if (getWidth() == 0 || mLastComputedTaskSize.width() == 0) {
            return 1f;
        }
        return (float) getWidth() / mLastComputedTaskSize.width();
    }

    /** Whether the panel is scrolling on its own (a fling or a snap). */
    public boolean isScrolling() {
        // True while the scroller still has a fling or snap to run; a null scroller counts as
        // idle.
        return mScroller != null && !mScroller.isFinished();
    }

    // ---- scrolling ----

    private final List<android.view.ViewTreeObserver.OnScrollChangedListener> mScrollChangedListeners =
            new ArrayList<>();
    private boolean mDisallowScrollByTouch;
    private boolean mForceUseRealScroll;
    private boolean mDisallowUpdateCurrentScroll;

    public void addOnScrollChangedListener(android.view.ViewTreeObserver.OnScrollChangedListener listener) {
        // Duplicates are refused, so a listener is called once per dispatch however often it is
        // added.
        if (!mScrollChangedListeners.contains(listener)) {
            mScrollChangedListeners.add(listener);
        }
    }

    public void removeOnScrollChangedListener(android.view.ViewTreeObserver.OnScrollChangedListener listener) {
        mScrollChangedListeners.remove(listener);
    }

    /** Tells the scroll listeners that the panel scrolled. */
    public void dispatchScrollChanged() {
        // Iterates a copy, so a listener may remove itself or add others during its callback
        // without a ConcurrentModificationException. Listeners added that way wait for the next
        // dispatch.
        for (android.view.ViewTreeObserver.OnScrollChangedListener l : new ArrayList<>(mScrollChangedListeners)) {
            l.onScrollChanged();
        }
    }

    /** While set, touch does not scroll the panel. */
    public void disallowScrollByTouch(boolean disallow) {
        mDisallowScrollByTouch = disallow;
    }

    public boolean isScrollByTouchDisallowed() {
        return mDisallowScrollByTouch;
    }

    public void forceUseRealScroll(boolean force) {
        mForceUseRealScroll = force;
    }

    public boolean isForceUseRealScroll() {
        return mForceUseRealScroll;
    }

    public void disallowUpdateCurrentScroll(boolean disallow) {
        mDisallowUpdateCurrentScroll = disallow;
    }

    public com.android.launcher3.util.OverScroller getScroller() {
        return mScroller;
    }

    public int getMPageSnapAnimationDuration() {
        return mPageSnapAnimationDuration;
    }


    /** The scroll of each page, as laid out now. */
    public int[] getPageScrollsArray(boolean layoutChildren, ComputePageScrollsLogic scrollLogic) {
        // Sized to every child, task view or not, and filled by getPageScrolls with the given
        // logic.
        int[] scrolls = new int[getChildCount()];
        getPageScrolls(scrolls, layoutChildren, scrollLogic);
        return scrolls;
    }

    // ---- gesture and panel state ----

    public int hiddenTaskId = -1;
    public boolean mIsDismissAnimEndFirstLayoutForPanorama;
    public boolean mIsDismissAnimRunning;
    public boolean isClickTaskLaunchWindowAnimationRunning;

    public boolean isClickTaskLaunchWindowAnimationRunning() {
        return isClickTaskLaunchWindowAnimationRunning;
    }

    public void setClickTaskLaunchWindowAnimationRunning(boolean running) {
        isClickTaskLaunchWindowAnimationRunning = running;
    }

    /** When the window animation of a clicked task started (ms), 0 when none runs. */
    private long mClickTaskLaunchWindowAnimationStartTime;

    public long getClickTaskLaunchWindowAnimationStartTime() {
        return mClickTaskLaunchWindowAnimationStartTime;
    }

    public void setClickTaskLaunchWindowAnimationStartTime(long time) {
        mClickTaskLaunchWindowAnimationStartTime = time;
    }
    public boolean isClearBtnFocused;
    public boolean isAutoFocusToNextPageInOverviewAnimatorStarted;
    public boolean isNavButton;
    /**
     * -1 means no page was chosen for focus on the way to recents.
     */
    public int toRecentsFocusPage = -1;
    public final Rect mPanoramaLayoutValidRect = new Rect();
    /** The swipe shift and the task view simulator values a swipe started and ends with. */
    public float mStartSwipeShiftVal;
    public float mEndSwipeShiftVal;
    public float mTSVStartVal;
    public float mTSVEndVal;
    /**
     * The scales start at 1, so a swipe that never sets them leaves the card at full size.
     */
    public float mTSVTaskViewStartScale = 1f;
    public float mTSVTaskViewEndScale = 1f;
    public float mTSVTaskViewLastScale = 1f;
    public float mTSVLastVal;
    /** How far the hand-follow of a swipe up has moved the panel. */
    public float mSwipeUpHandFollowOffset;
    private boolean mIgnoreNotifyViewRemovedToDock;
    private boolean mForceReload;
    private boolean mDraggingStateOrAnimatingToOverview;
    /**
     * Starts true; setControlViewVisible is what changes it.
     */
    private boolean mControlViewVisible = true;

    /** Kotlin callers reach the flag's setter through this Java class only when it declares it. */
    @Override
    public void setWindowAnimationRunning(boolean running) {
        isWindowAnimationRunning = running;
    }

    public int getToRecentsFocusPage() {
        return toRecentsFocusPage;
    }

    /** Whether pages run right to left. */
    public boolean isRtl() {
        return mIsRtl;
    }

    public Rect getInsets() {
        return mInsets;
    }

    /**
     * Keeps the window's insets; the pages take the task's size and the clear-all panel and the
     * dock take their places in the space under the task.
     */
    @Override
    public void setInsets(Rect insets) {
        // Rect.set copies the values into the base mInsets, so the caller may go on reusing its
        // own Rect.
        mInsets.set(insets);
        // Delegated; recomputes the task size and padding from the new insets before the clear-all
        // panel reads them.
        updateSizeAndPadding();
        // The dock may still be null here and is passed on as it is.
        if (mClearAllButton != null) {
            // The task size as updateSizeAndPadding has just computed it
            mClearAllButton.onInsetsChanged(getDeviceProfile().heightPx, insets,
                    mLastComputedTaskSize, showAsGrid(), mDockView);
        }
    }

    /** A new size (the first layout, a rotation) places the clear-all panel and the dock again. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-applies the stored insets, which reruns the size computation and the clear-all
        // placement for the new dimensions.
        setInsets(mInsets);
    }



    /** The panel's bounds on the screen. */
    public android.graphics.RectF getAreaOnScreen() {
        int[] loc = new int[2];
        // The screen position includes the view's translation, but getWidth and getHeight are
        // unscaled, so a scaled panel reports its unscaled size.
        getLocationOnScreen(loc);
        return new android.graphics.RectF(loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight());
    }

    public void setIgnoreNotifyViewRemovedToDock(boolean ignore) {
        mIgnoreNotifyViewRemovedToDock = ignore;
    }

    public boolean isIgnoreNotifyViewRemovedToDock() {
        return mIgnoreNotifyViewRemovedToDock;
    }

    /** Marks the task list for a full reload the next time the panel loads. */
    public void forceReload() {
        mForceReload = true;
    }

    public boolean needReloadTask() {
        return mForceReload;
    }

    public boolean isDraggingStateOrAnimatingToOverview() {
        return mDraggingStateOrAnimatingToOverview;
    }

    public void setDraggingStateOrAnimatingToOverview(boolean value) {
        mDraggingStateOrAnimatingToOverview = value;
    }

    /** Shows or hides the controls around the cards (clear button, dock); [reason] is logged. */
    public void setControlViewVisible(boolean visible, String reason) {
        // The clear button becomes INVISIBLE and keeps its space, while the dock goes through
        // setDockViewVisible and becomes GONE.
        mControlViewVisible = visible;
        if (mClearAllButton != null) {
            mClearAllButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
        setDockViewVisible(visible);
    }

    public boolean isControlViewVisible() {
        return mControlViewVisible;
    }

    /** Whether the first card shows the quick search box, which stays on top of the grid. */
    public boolean isTopTaskQuickSearch() {
        // Only the first task view is checked; an empty panel answers false.
        TaskView first = getTaskViewAt(0);
        return first != null && com.oplus.quickstep.memory.OplusSpecialListHelper.getInstance()
                .isQuickSearchBoxPkg(first.getTask());
    }

    /**
     * Shows {@code taskView} while it lies within the visible bounds and hides it off them;
     * {@code reason} tells who asks (for the logs).
     */
    public void changeTaskViewVisibility(TaskView taskView, boolean visible, int reason) {
        // INVISIBLE, not GONE, keeps the card's layout space, so page scrolls do not shift when
        // cards are hidden.
        taskView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Updates the empty message now; {@code animate} tells whether it may fade (it is drawn at once here). */
    public void forceUpdateEmptyMessage(boolean animate) {
        updateEmptyMessage();
    }

    /** The task whose visuals a reset leaves alone while it animates, -1 for none. */
    protected int mIgnoreResetTaskId = -1;

    public void setIgnoreResetTask(int taskId) {
        mIgnoreResetTaskId = taskId;
    }

    /** Stops leaving {@code taskId} alone on resets (when it is the one left alone). */
    public void clearIgnoreResetTask(int taskId) {
        // Clearing only on a match means a late clear for an earlier task cannot undo a newer
        // setIgnoreResetTask.
        if (mIgnoreResetTaskId == taskId) {
            mIgnoreResetTaskId = -1;
        }
    }

    /** The scroll offset of the running task's page. */
    public int getScrollOffset() {
        // With no running card the index is -1, and it is passed to the delegate as it is.
        return getScrollOffset(getRunningTaskIndex());
    }

    /** How far the scroll is from the focused task's page (0 without a focused task). */
    public float getSnapToFocusedTaskScrollDiff() {
        TaskView focused = getFocusedTaskView();
        if (focused == null) {
            return 0f;
        }
        // For example, if the focused page scrolls to 2400 and the panel sits at 2000, the result
        // is 400; it is negative when the panel is past that page.
        return getScrollForPage(indexOfChild(focused))
                - getPagedOrientationHandler().getPrimaryScroll(this);
    }

    /** Whether the split placeholder is the first item of the grid: only while split selection runs. */
    public boolean isSplitPlaceholderFirstInGrid() {
        return isSplitSelectionActive() && getTaskViewCount() == 0;
    }

    /** Whether the split placeholder is the last item of the grid: only while split selection runs. */
    public boolean isSplitPlaceholderLastInGrid() {
        return isSplitSelectionActive() && getTaskViewCount() > 0;
    }

    /** The first step of split selection: nothing to animate while split selection never runs here. */
    public void createInitialSplitSelectAnimation(PendingAnimation anim) {
    }

    /** How far the windows of recents are translated down (none here). */
    public int getWindowTranslationYOffset() {
        return 0;
    }

    /** Whether the panel shows nothing and the empty message is drawn instead. */
    public boolean showEmptyMessage() {
        return getTaskViewCount() == 0;
    }

    public boolean shouldDrawEmptyMessage() {
        return showEmptyMessage();
    }

    public void updateEmptyMessage() {
        invalidate();
    }

    /** Puts the panel back to its state before any gesture: cards, running task, pending animation. */
    public void reset() {
        // Card visuals are reset before the running id is forgotten. The current page goes back to
        // 0 unless setForceSkipSetCurrentTaskAtReset(true) is in force.
        resetTaskVisuals();
        resetRunningTaskViewId();
        mPendingAnimation = null;
        mGestureActive = false;
        if (!mForceSkipSetCurrentTaskAtReset) {
            setCurrentPage(0);
        }
    }

    /** While set, a reset leaves the current page where it is (a state change on the way to recents). */
    public void setForceSkipSetCurrentTaskAtReset(boolean skip) {
        mForceSkipSetCurrentTaskAtReset = skip;
    }

    /** Scrolls to the current page now, without animation. */
    public void updateScrollSynchronously() {
        setCurrentPage(mCurrentPage);
    }

    /** Shows [thumbnailData] in the card of [taskId]; returns that card, or null. */
    public TaskView updateThumbnail(int taskId,
            com.android.systemui.shared.recents.model.ThumbnailData thumbnailData, boolean refreshNow) {
        // The card is returned even when it has no snapshot view, and then no thumbnail is
        // applied. The trailing false is passed straight to the snapshot view.
        TaskView tv = getTaskViewByTaskId(taskId);
        if (tv != null && tv.mSnapshotView != null) {
            tv.mSnapshotView.setThumbnail(tv.getTask(), thumbnailData, refreshNow, false);
        }
        return tv;
    }

    /** The pull-down animation back to rest for [taskView]; the stack layout gives its own. */
    public PendingAnimation createTaskPullDownResetAnim(TaskView taskView, long duration) {
        // An empty animation of the given length, so callers can play it without a null check.
        return new PendingAnimation(duration);
    }

    // ---- more panel state and helpers ----

    private boolean mRotateAnimationEnd = true;
    /** The running in-place rotation animation of the panel, null when none runs. */
    public android.animation.AnimatorSet mRotateAnimation;
    /** Set when the task size was updated for a fold change, until the state animation uses it. */
    public boolean mIsTaskSizeUpdatedOfFoldScreen;
    private boolean mForceHideEmptyMessage;
    private boolean mDisallowDetermineToStartScroll;
    /**
     * Starts true: the standing-in windows show until they are switched off.
     */
    private boolean mTargetsVisibleForToRecents = true;

    public boolean getRunningTaskTileHidden() {
        return mRunningTaskTileHidden;
    }

    /** The offset of the current page from its resting scroll, as laid out (no animation). */
    public float getScrollOffsetWithoutAnimation(boolean noPendingApplyLoadPlan) {
        return getScrollOffset(mCurrentPage);
    }

    /** Asks for a new layout unless one is already under way. */
    public void requestLayoutIfNeeded() {
        // Skipping during layout avoids requesting a layout from inside a layout pass, and
        // skipping when one is already pending avoids a duplicate request.
        if (!isInLayout() && !isLayoutRequested()) {
            requestLayout();
        }
    }

    public boolean isRotateAnimationEnd() {
        return mRotateAnimationEnd;
    }

    /** Stops the rotation animation of the panel. */
    public void cancelRotateAnim() {
        if (mRotateAnimation != null) {
            mRotateAnimation.cancel();
        }
        // Set even when no animation exists, so isRotateAnimationEnd is true after any cancel.
        mRotateAnimationEnd = true;
    }

    public void setForceHideEmptyMessage(boolean forceHide) {
        // Redraws at once through updateEmptyMessage.
        mForceHideEmptyMessage = forceHide;
        updateEmptyMessage();
    }

    public boolean isForceHideEmptyMessage() {
        return mForceHideEmptyMessage;
    }

    public void setDisallowDetermineToStartScroll(boolean disallow) {
        mDisallowDetermineToStartScroll = disallow;
    }

    public boolean isDisallowDetermineToStartScroll() {
        return mDisallowDetermineToStartScroll;
    }

    /** Shows or hides the app windows that stand in for the cards during a to-recents animation. */
    public void switchTargetsVisibilityForToRecents(boolean visible) {
        mTargetsVisibleForToRecents = visible;
    }

    public boolean isTargetsVisibleForToRecents() {
        return mTargetsVisibleForToRecents;
    }

    /** Whether the panel can take key focus: it is shown and has cards. */
    public boolean canHandleFocus() {
        // Only a VISIBLE panel with at least one card takes focus; INVISIBLE and GONE panels never
        // do.
        return getVisibility() == VISIBLE && getTaskViewCount() > 0;
    }

    private boolean mForceRefreshTasksOffsets;

    /**
     * Asks (true) for the card offsets to be updated even when the adjacent page offset did not
     * change, and updates them now; false withdraws the request once it was served. The cards are
     * laid out again on their next pass either way.
     */
    public void forceRefreshTasksOffsets(boolean force) {
        // The flag is set before the delegated updatePageOffsets, so the delegate can read it
        // during that update. Passing false skips the update but still asks for a layout.
        mForceRefreshTasksOffsets = force;
        if (force) {
            updatePageOffsets();
        }
        requestLayout();
    }

    /** Whether an update of the card offsets was asked for by forceRefreshTasksOffsets(true). */
    public boolean isForceRefreshTasksOffsets() {
        return mForceRefreshTasksOffsets;
    }

    /** Loads the data (thumbnail, icon) of the cards that are in view; [reason] is for logs. */
    public void loadVisibleTaskData(int reason) {
        for (TaskView tv : getAllTaskViews()) {
            // Every card is told its visibility, but only visible cards with a task key are
            // marked. Hidden cards keep any earlier mark until unloadVisibleTaskData deletes it.
            boolean visible = tv.getVisibility() == VISIBLE;
            tv.onTaskListVisibilityChanged(visible, reason);
            Task task = tv.getTask();
            if (visible && task != null && task.key != null) {
                mHasVisibleTaskData.put(task.key.id, true);
            }
        }
    }

    public TaskView getLastGridTaskView() {
        // With no cards this asks for index -1, which getTaskViewAt answers with null.
        return getTaskViewAt(getTaskViewCount() - 1);
    }

    public boolean isSplitSelectionActive() {
        return false;
    }

    /** Whether two cards are in the same row of the grid. */
    public boolean isSameGridRow(TaskView taskView1, TaskView taskView2) {
        if (taskView1 == null || taskView2 == null) {
            return false;
        }
        // True when both cards are in the top row or both are outside it. For example, ids 5 and 7
        // with the top row {5} give false.
        return mTopRowIdSet.contains(taskView1.getTaskViewId())
                == mTopRowIdSet.contains(taskView2.getTaskViewId());
    }

    /** Whether the page [index] rests at the panel's current scroll. */
    public boolean isTaskInExpectedScrollPosition(int index) {
        // Exact integer equality: a page one pixel off counts as out of position.
        return getScrollForPage(index) == getScrollX();
    }

    /** Fades the clear-all button out while a card is dragged, or back in. */
    public Animator createClearBtnAnimationForTaskDrag(boolean show) {
        if (mClearAllButton == null) {
            return null;
        }
        // The animator is returned unstarted and runs from the current alpha to 1 or 0. Callers
        // play it themselves and must handle null when there is no button.
        return android.animation.ObjectAnimator.ofFloat(mClearAllButton, ALPHA, show ? 1f : 0f);
    }

    public Animator createClearBtnAnimationAsStack(boolean show) {
        return createClearBtnAnimationForTaskDrag(show);
    }

    /** Fades the dock out while a card is dragged, or back in. */
    public Animator createDockViewAnimationForTaskDrag(boolean show) {
        if (mDockView == null) {
            return null;
        }
        // Built the same way as the clear-button animator, for the dock; null when there is no
        // dock.
        return android.animation.ObjectAnimator.ofFloat(mDockView, ALPHA, show ? 1f : 0f);
    }

    // ---- load plans, dismissal bookkeeping, logging ----

    private final List<Runnable> mApplyLoadPlanSuccessRunnables = new ArrayList<>();
    private final List<TaskView> mIgnoreSwipeList = new ArrayList<>();
    private final List<Runnable> mPageTransitionEndCallbacks = new ArrayList<>();
    private boolean mLaunchTaskFromShowNextTask;
    private boolean mForceSkipSetCurrentTaskAtReset;
    private boolean mLogLoadVisibleTaskData;
    private boolean mIgnoreLoadTaskListWhenRest;
    private boolean mHasReset;
    private boolean mFreezeViewVisible = true;
    private Runnable mRemoveAllViewsTask;
    public int overScrollShift;
    /** The dismiss animations of the running task that are playing now. */
    public final List<PendingAnimation> runningTaskDismissAnimation = new ArrayList<>();

    /** Runs [runnable] once, after the next task list is applied to the panel. */
    public void runOnceOnApplyLoadPlanSuccess(Runnable runnable) {
        // Runnables pile up in order until the next onApplyLoadPlanSuccess.
        mApplyLoadPlanSuccessRunnables.add(runnable);
    }

    /** The task list was applied: runs and forgets what waited for it. */
    protected void onApplyLoadPlanSuccess() {
        // The list is copied and cleared before any runnable runs, so one that registers again
        // waits for the next load instead of running now.
        List<Runnable> runnables = new ArrayList<>(mApplyLoadPlanSuccessRunnables);
        mApplyLoadPlanSuccessRunnables.clear();
        for (Runnable r : runnables) {
            r.run();
        }
    }

    public void addPageTransitionEndCallback(Runnable callback) {
        // Unlike the load-plan runnables, these stay registered after running and fire at every
        // page transition end until they are removed.
        mPageTransitionEndCallbacks.add(callback);
    }

    public void removePageTransitionEndCallback(Runnable callback) {
        mPageTransitionEndCallbacks.remove(callback);
    }

    /** The page transition ended: runs the callbacks waiting for it. */
    protected void dispatchPageTransitionEnd() {
        // A copy is iterated so a callback may remove itself while the list is walked.
        for (Runnable r : new ArrayList<>(mPageTransitionEndCallbacks)) {
            r.run();
        }
    }

    public void setLaunchTaskFromShowNextTask(boolean value) {
        mLaunchTaskFromShowNextTask = value;
    }

    public boolean getLaunchTaskFromShowNextTask() {
        return mLaunchTaskFromShowNextTask;
    }

    public void setLogLoadVisibleTaskData(boolean log) {
        mLogLoadVisibleTaskData = log;
    }

    public void setIgnoreLoadTaskListWhenRest(boolean ignore) {
        mIgnoreLoadTaskListWhenRest = ignore;
    }

    public boolean isIgnoreLoadTaskListWhenRest() {
        return mIgnoreLoadTaskListWhenRest;
    }

    public void setHasReset(boolean hasReset) {
        mHasReset = hasReset;
    }

    public boolean hasReset() {
        return mHasReset;
    }

    /** Shows or hides the frozen copy of the panel drawn during transitions. */
    public void setFreezeViewVisibility(boolean visible) {
        mFreezeViewVisible = visible;
    }

    /** Removes all cards after [delayMs], unless cancelled first. */
    public void postRemoveAllViewTask(long delayMs) {
        // A task already waiting is cancelled first, so only the latest delay counts.
        cancelRemoveAllViewsTask();
        mRemoveAllViewsTask = () -> {
            // The field is cleared before the removals, so isRemovingAllTaskViews is false while
            // the views are being removed.
            mRemoveAllViewsTask = null;
            // getAllTaskViews returns a new list, so removing views inside the loop does not
            // disturb it; non-TaskView children stay.
            for (TaskView tv : getAllTaskViews()) {
                removeView(tv);
            }
        };
        // View.postDelayed runs the task on the UI thread after delayMs.
        postDelayed(mRemoveAllViewsTask, delayMs);
    }

    public void cancelRemoveAllViewsTask() {
        if (mRemoveAllViewsTask != null) {
            removeCallbacks(mRemoveAllViewsTask);
            mRemoveAllViewsTask = null;
        }
    }

    public boolean isRemovingAllTaskViews() {
        return mRemoveAllViewsTask != null;
    }

    /** Forgets the running task when it is [taskId], once that task is gone. */
    public void checkAndResetRunningTaskIdIfNecessary(int taskId) {
        // Either slot matches, so the second task of a split pair also clears the running card.
        if (mTaskIdsForRunningTaskView[0] == taskId || mTaskIdsForRunningTaskView[1] == taskId) {
            resetRunningTaskViewId();
        }
    }

    public void removeTaskViewFromList(TaskView taskView) {
        // Removing a card that is not in the ignore list leaves the list as it is.
        mIgnoreSwipeList.remove(taskView);
    }

    public void removeIgnoreSwipeList(TaskView taskView) {
        mIgnoreSwipeList.remove(taskView);
    }

    /** [taskView] was dismissed: it leaves the panel and the running task is reset if it was it. */
    public void onTaskDismissed(TaskView taskView) {
        if (taskView == null) {
            return;
        }
        // The running id is forgotten before removal, so nothing reads a running card that has
        // already left the panel.
        if (taskView.getTaskViewId() == mRunningTaskViewId) {
            resetRunningTaskViewId();
        }
        removeTask(taskView);
    }

    /** The page index of [taskView], or -1. */
    public int getViewPosition(TaskView taskView) {
        return indexOfChild(taskView);
    }

    /** The card that stands for the home screen, none in this panel. */
    public TaskView getHomeTaskView() {
        return null;
    }

    /** The index of the last card that is in view. */
    public int getHighestVisibleTaskIndex() {
        // Keeps the last visible index seen, or -1 when no card is on screen. getGlobalVisibleRect
        // is false for a card that is fully clipped away.
        int highest = -1;
        for (int i = 0; i < getTaskViewCount(); i++) {
            TaskView tv = getTaskViewAt(i);
            if (tv != null && tv.getVisibility() == VISIBLE && tv.getGlobalVisibleRect(mTempRect)) {
                highest = i;
            }
        }
        return highest;
    }

    /** Gives every card the current oriented state again. */
    public void updateChildTaskOrientations() {
        for (TaskView tv : getAllTaskViews()) {
            tv.setOrientationState(mOrientationState);
        }
    }

    /** Binds the cards again to their tasks, keeping their order. */
    public void updateAllPages() {
        for (TaskView tv : getAllTaskViews()) {
            // Cards without a task are skipped. Bound cards are bound again with the current
            // oriented state, so they pick up a rotation.
            if (tv.getTask() != null) {
                tv.bind(tv.getTask(), mOrientationState);
            }
        }
    }

    /** Logs a user action on the panel with the number of cards it concerned. */
    public void logRecentViewUserEvent(String action, int taskCount) {
        android.util.Log.d("RecentsView", "user event " + action + ", tasks=" + taskCount);
    }

    public void dumpLogs(String prefix, java.io.PrintWriter writer) {
        writer.println(prefix + "RecentsView: taskViewCount=" + getTaskViewCount()
                + " currentPage=" + mCurrentPage + " runningTaskViewId=" + mRunningTaskViewId
                + " runningTaskTileHidden=" + mRunningTaskTileHidden);
    }

    // ---- task views from the pool, and applying a task list ----

    private final List<TaskView> mTaskViewPool = new ArrayList<>();
    private final List<TaskView> mGroupedTaskViewPool = new ArrayList<>();
    private boolean mFillAnimationRunning;

    /** A card for one task, or for a split pair when [multiWinMode], reused when one is free. */
    @SuppressWarnings("unchecked")
    public <T extends TaskView> T getTaskViewFromPool(boolean multiWinMode) {
        // Single and grouped cards live in separate pools, so a split card is never handed out for
        // a single task or the other way round.
        List<TaskView> pool = multiWinMode ? mGroupedTaskViewPool : mTaskViewPool;
        if (!pool.isEmpty()) {
            // Taking from the end makes the pool last-in, first-out and avoids shifting the list.
            return (T) pool.remove(pool.size() - 1);
        }
        int layout = multiWinMode ? com.android.launcher3.R.layout.oplus_task_grouped
                : com.android.launcher3.R.layout.oplus_task;
        // Inflated with this panel as parent but not attached, so the card gets this panel's
        // layout params; the caller must add it.
        return (T) android.view.LayoutInflater.from(getContext()).inflate(layout, this, false);
    }

    /** Gives a card that left the panel back to the pool. */
    public void pushRecycledViewToPool(TaskView taskView) {
        // A card still in some parent is refused, so a view cannot be shown and pooled at once.
        if (taskView == null || taskView.getParent() != null) {
            return;
        }
        // onRecycle runs before the card is pooled.
        taskView.onRecycle();
        // The cast to Object lets the instanceof compile whatever the declared relation between
        // the two types. Grouped cards go to the pool that getTaskViewFromPool(true) reads.
        if (((Object) taskView) instanceof GroupedTaskView) {
            mGroupedTaskViewPool.add(taskView);
        } else {
            mTaskViewPool.add(taskView);
        }
    }

    /** Ends the animation that fills the panel with its cards. */
    public void finishFillAnimation() {
        mFillAnimationRunning = false;
    }

    public boolean isFillAnimationRunning() {
        return mFillAnimationRunning;
    }

    /**
     * Shows [taskGroups] (oldest first) as the panel's cards, newest first, reusing the cards
     * that fit, and runs what waited for the list.
     */
    public void applyLoadPlan(ArrayList<com.android.quickstep.util.GroupTask> taskGroups) {
        // Only the OplusRecentsViewImpl subclass gets its cards rebuilt by ApplyLoadPlaner; other
        // panels go straight on to refreshing the cards they have.
        if (this instanceof OplusRecentsViewImpl) {
            new com.oplus.quickstep.views.ApplyLoadPlaner().apply((OplusRecentsViewImpl<?, ?>) this, taskGroups);
        }
        // Reused or new cards may carry stale values, so the panel-wide alpha, fullscreen and grid
        // progress are pushed into each one.
        for (TaskView tv : getAllTaskViews()) {
            tv.setStableAlpha(mContentAlpha);
            tv.setFullscreenProgress(mFullscreenProgress);
            tv.setGridProgress(mGridProgress);
        }
        updateEmptyMessage();
        // The cards in view load their data (thumbnail, icon, label).
        loadVisibleTaskData(3);
        // Runs last, so queued runnables see the new cards and the data requests already made.
        onApplyLoadPlanSuccess();
    }

    // ---- gesture phases the paged base asks about ----

    private boolean mInAppToRecentsDraggingState;
    private boolean mGestureAnimationStarted;
    private boolean mToRecentsAnimationRunning;

    @Override
    public boolean isInAppToRecentsDraggingState() {
        return mInAppToRecentsDraggingState;
    }

    /**
     * onSwipeUpAnimationSuccess clears this flag together with the animation-started flag.
     */
    public void setInAppToRecentsDraggingState(boolean dragging) {
        mInAppToRecentsDraggingState = dragging;
    }

    @Override
    public boolean isGestureAnimationStarted() {
        return mGestureAnimationStarted;
    }

    public void setGestureAnimationStarted(boolean started) {
        mGestureAnimationStarted = started;
    }

    @Override
    public boolean isToRecentsAnimationRunning() {
        return mToRecentsAnimationRunning;
    }

    public void setToRecentsAnimationRunning(boolean running) {
        mToRecentsAnimationRunning = running;
    }

    @Override
    public TaskViewInterruptSpringAnimController getInterruptSpringCtrl() {
        // Returns the same object as getRecentInterruptSpringCtrl, under the name the interface
        // uses.
        return mRecentInterruptSpringCtrl;
    }

    // ---- the gesture handler, relay tips, split select ----

    private com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler<?, ?, ?> mOplusSwipeUpHandler;

    public com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler<?, ?, ?> getOplusSwipeUpHandler() {
        return mOplusSwipeUpHandler;
    }

    /** Set by the swipe-up handler while its gesture runs, cleared (null) when it ends. */
    public void setOplusSwipeUpHandler(com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler<?, ?, ?> handler) {
        mOplusSwipeUpHandler = handler;
    }

    /** Set while the app window animates into this view at the start of a gesture. */
    public boolean fromAppToRecentsAnimationGoing;

    /** The swipe handler driving this panel, held weakly; null when there is none. */
    public java.lang.ref.WeakReference<com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler<?, ?, ?>> getSwipeUpHandler() {
        // Wraps the stored handler in a new weak reference on each call; callers get null, not an
        // empty reference, when there is no handler.
        return mOplusSwipeUpHandler == null ? null : new java.lang.ref.WeakReference<>(mOplusSwipeUpHandler);
    }

    /** The swipe-up handler hands itself over (held weakly by the caller), or null at the end. */
    public void setSwipeUpHandler(java.lang.ref.WeakReference<? extends com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler<?, ?, ?>> handlerRef) {
        // get() on a cleared reference returns null, which clears the handler just as a null
        // argument does. Otherwise the handler is kept in a plain field.
        mOplusSwipeUpHandler = handlerRef == null ? null : handlerRef.get();
    }

    /** Closes the tips the relay shows next to the panel. */
    public void closeRelayTips() {
        if (mRelayInteraction != null) {
            mRelayInteraction.closeRelayTips();
        }
    }

    /** Ends the trace section of a scroll, when one is open. */
    public void endScrollTagIfNeed() {
        // The flag pairs each endSection with one beginSection; Trace sections must begin and end
        // on the same thread.
        if (mScrollTagOpen) {
            mScrollTagOpen = false;
            android.os.Trace.endSection();
        }
    }

    /** Opens the trace section of a scroll. */
    public void beginScrollTag() {
        // A second begin while a section is open is ignored, so repeated scroll starts do not
        // stack sections.
        if (!mScrollTagOpen) {
            mScrollTagOpen = true;
            android.os.Trace.beginSection("RecentsView#scroll");
        }
    }

    private boolean mScrollTagOpen;

    /** A launch failed: the input the gesture held back is given back to the system. */
    public void doInjectEventWhenLaunchFailedIfNeed() {
        if (mOplusSwipeUpHandler != null) {
            mOplusSwipeUpHandler = null;
        }
        resetRunningTaskViewId();
    }

    // ---- relay launch and the quick search card ----

    private Runnable mRelayLaunchRunnable;

    /** Runs [runnable] after [delayMs] to launch the next task, replacing one still waiting. */
    public void postRelayLaunchRunnable(Runnable runnable, long delayMs) {
        // Any runnable still pending is removed first, so at most one relay launch waits at a
        // time.
        removeRelayLaunchRunnable();
        mRelayLaunchRunnable = runnable;
        postDelayed(runnable, delayMs);
    }

    /** Drops the relay launch still waiting, if any. */
    public void removeRelayLaunchRunnable() {
        if (mRelayLaunchRunnable != null) {
            removeCallbacks(mRelayLaunchRunnable);
            mRelayLaunchRunnable = null;
        }
    }

    /** A task is launched: the quick search box card, which only stands in recents, is removed. */
    public void removeQuickSearchWhenLaunchTask() {
        // Checks task-view index 0, the card at the front, and removes only that card.
        TaskView first = getTaskViewAt(0);
        if (first != null && com.oplus.quickstep.memory.OplusSpecialListHelper.getInstance()
                .isQuickSearchBoxPkg(first.getTask())) {
            removeView(first);
        }
    }

    // ---- the layout-dependent calls, answered by the current layout delegate ----

    @Override
    public void addAppToRecentsTranslationXAnim(AnimatorSet animatorSet, TaskViewSimulator[] taskViewSimulators, float deltaTrans) {
        // From here on each method forwards to currentDelegate(), so the result depends on the
        // layout that delegate stands for; this class adds no checks around the calls.
        currentDelegate().addAppToRecentsTranslationXAnim(animatorSet, taskViewSimulators, deltaTrans);
    }

    @Override
    public int calcFinalPageForSpringFling(int initFinalX, int movedDelta, boolean isDeltaToUpperPage, int velocity) {
        return currentDelegate().calcFinalPageForSpringFling(initFinalX, movedDelta, isDeltaToUpperPage, velocity);
    }

    @Override
    public void checkPanoramaTaskViewVisibility(int start, int end) {
        currentDelegate().checkPanoramaTaskViewVisibility(start, end);
    }

    @Override
    public void checkResetTaskViewsStableAlpha(float parentContentAlpha) {
        currentDelegate().checkResetTaskViewsStableAlpha(parentContentAlpha);
    }

    @Override
    public int computeMaxScroll() {
        return currentDelegate().computeMaxScroll();
    }

    @Override
    public int computeMinScroll() {
        return currentDelegate().computeMinScroll();
    }

    @Override
    public float computeStackStartTranslation(int index, int delta, int taskViewPrimarySize, int pageSpacing, boolean isPortrait) {
        return currentDelegate().computeStackStartTranslation(index, delta, taskViewPrimarySize, pageSpacing, isPortrait);
    }

    @Override
    public AnimatorSet createAdjacentPageAnimForTaskLaunch(TaskView tv, PendingAnimation pa) {
        return currentDelegate().createAdjacentPageAnimForTaskLaunch(tv, pa);
    }

    @Override
    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        return currentDelegate().createAllTasksDismissAnimation(duration);
    }

    @Override
    public java.util.List<COUISpringAnimation> createDragScaleAnimAsStack(TaskView taskView, boolean enlarge) {
        return currentDelegate().createDragScaleAnimAsStack(taskView, enlarge);
    }

    @Override
    public PendingAnimation createTaskDismissAnimation(TaskView dismissedTaskView, boolean animateTaskView, boolean shouldRemoveTask, long duration, boolean dismissingForSplitSelection) {
        // dismissTask reaches this with a 300 ms duration and no split selection.
        return currentDelegate().createTaskDismissAnimation(dismissedTaskView, animateTaskView, shouldRemoveTask, duration, dismissingForSplitSelection);
    }

    /** The pull-down of a stacked card, its neighbours moving along; null without a card. */
    public android.animation.ValueAnimator createTaskPullDownAnimationAsStack(TaskView taskView,
            float displacement) {
        // Unlike createTaskPullDownAnimation, a null card also gives null; both build the
        // animation through RecentsViewAnimUtil.
        if (taskView == null || !(this instanceof OplusRecentsViewImpl)) {
            return null;
        }
        return com.oplus.quickstep.utils.RecentsViewAnimUtil.createTaskPullDownAnimation(
                (OplusRecentsViewImpl<?, ?>) this, taskView, displacement);
    }

    public PendingAnimation createTaskDismissAnimationAsStack(TaskView taskView, long duration) {
        return currentDelegate().createTaskDismissAnimationAsStack(taskView, duration);
    }

    @Override
    public PendingAnimation createTaskLaunchAnimation(TaskView tv, long duration, Interpolator interpolator) {
        return currentDelegate().createTaskLaunchAnimation(tv, duration, interpolator);
    }

    @Override
    public void dismissAllTasks(View view) {
        // Reached from the clear-all button's click listener, which setClearAllButton installs.
        currentDelegate().dismissAllTasks(view);
    }

    @Override
    public int extraPanoramaOffset(int page) {
        return currentDelegate().extraPanoramaOffset(page);
    }

    @Override
    public int extraPanoramaOffset(int page, int pageCount) {
        return currentDelegate().extraPanoramaOffset(page, pageCount);
    }

    @Override
    public com.android.launcher3.util.IntArray getBottomRowIdArray() {
        return currentDelegate().getBottomRowIdArray();
    }

    @Override
    public int getBottomRowTaskCountForTablet() {
        return currentDelegate().getBottomRowTaskCountForTablet();
    }

    @Override
    public View getCurrentPageOrExtra() {
        return currentDelegate().getCurrentPageOrExtra();
    }

    @Override
    public float getDiffBetweenRunningAndNextPage() {
        return currentDelegate().getDiffBetweenRunningAndNextPage();
    }

    @Override
    public int getExtraTransForPanoramaLayout() {
        return currentDelegate().getExtraTransForPanoramaLayout();
    }

    @Override
    public int getFirstViewIndex() {
        return currentDelegate().getFirstViewIndex();
    }

    @Override
    public TaskView getFocusedTaskView() {
        // getSnapToFocusedTaskScrollDiff depends on this answer and returns 0 when it is null.
        return currentDelegate().getFocusedTaskView();
    }

    @Override
    public int getFreeScrollForPage(int index) {
        return currentDelegate().getFreeScrollForPage(index);
    }

    @Override
    public int getLastViewIndex() {
        return currentDelegate().getLastViewIndex();
    }

    @Override
    public TaskView getMidTaskViewForExit() {
        return currentDelegate().getMidTaskViewForExit();
    }

    @Override
    public int getMoreVisiblePageCount() {
        return currentDelegate().getMoreVisiblePageCount();
    }

    @Override
    public float getNextPageScrollOffset(int index) {
        return currentDelegate().getNextPageScrollOffset(index);
    }

    @Override
    public TaskView getNextTaskOnToggle() {
        return currentDelegate().getNextTaskOnToggle();
    }

    @Override
    public int getOffsetFromScrollPosition(int scroll, com.android.launcher3.util.IntArray topRowTop, com.android.launcher3.util.IntArray bottomRowTop) {
        return currentDelegate().getOffsetFromScrollPosition(scroll, topRowTop, bottomRowTop);
    }

    @Override
    public float getOffsetXForTSV(float currentSwipeShiftVal, boolean noPendingApplyLoadPlan, boolean needUseFraction) {
        return currentDelegate().getOffsetXForTSV(currentSwipeShiftVal, noPendingApplyLoadPlan, needUseFraction);
    }

    @Override
    public int getPageNearestToAnchorOfScreen(int primaryContainerOffset) {
        return currentDelegate().getPageNearestToAnchorOfScreen(primaryContainerOffset);
    }

    @Override
    public int getPageNearestToCenterOfScreen(int primaryScroll) {
        return currentDelegate().getPageNearestToCenterOfScreen(primaryScroll);
    }

    @Override
    public int getPageStartOffset(Point anchorPos) {
        return currentDelegate().getPageStartOffset(anchorPos);
    }

    @Override
    public OplusPanoramaLayout getPanoramaLayout() {
        return currentDelegate().getPanoramaLayout();
    }

    @Override
    public int getPanoramaLayoutChildCount() {
        return currentDelegate().getPanoramaLayoutChildCount();
    }

    @Override
    public int getScrollForPage(int index) {
        // Page scrolls come from the delegate; getSnapToFocusedTaskScrollDiff and
        // isTaskInExpectedScrollPosition compare against them.
        return currentDelegate().getScrollForPage(index);
    }

    @Override
    public int getScrollOffset(int pageIndex) {
        // getScrollOffset() and getScrollOffsetWithoutAnimation call this with the running page
        // and the current page.
        return currentDelegate().getScrollOffset(pageIndex);
    }

    @Override
    public float getTargetRunningTaskScale() {
        return currentDelegate().getTargetRunningTaskScale();
    }

    @Override
    public void getTaskSize(Rect outRect) {
        currentDelegate().getTaskSize(outRect);
    }

    @Override
    public float getTaskViewScaleForTSV(float currentSwipeShiftVal, float runningTaskViewScale) {
        return currentDelegate().getTaskViewScaleForTSV(currentSwipeShiftVal, runningTaskViewScale);
    }

    @Override
    public float getTaskViewScaleInGeneralLayout(int focusTaskViewIndex, TaskView specifyTaskView) {
        return currentDelegate().getTaskViewScaleInGeneralLayout(focusTaskViewIndex, specifyTaskView);
    }

    @Override
    public float[] getToCenterPageOffsets(int draggingTaskIndex) {
        return currentDelegate().getToCenterPageOffsets(draggingTaskIndex);
    }

    @Override
    public int getTouchedTaskViewIndex(int primaryScroll, int touchX, int touchY) {
        return currentDelegate().getTouchedTaskViewIndex(primaryScroll, touchX, touchY);
    }

    @Override
    public void handleDispatchTouchEvent(MotionEvent event) {
        currentDelegate().handleDispatchTouchEvent(event);
    }

    @Override
    public void handleGetPageOffsets(StackChildLayoutParams[] outOffsets, boolean layoutChildren, ComputePageScrollsLogic includeViewLogic) {
        currentDelegate().handleGetPageOffsets(outOffsets, layoutChildren, includeViewLogic);
    }

    @Override
    public boolean handleHomeTab() {
        return currentDelegate().handleHomeTab();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return currentDelegate().handleKeyEvent(event);
    }

    @Override
    public void handleOnViewAdded(View child) {
        currentDelegate().handleOnViewAdded(child);
    }

    @Override
    public void handleOnViewRemoved(View child) {
        currentDelegate().handleOnViewRemoved(child);
    }

    @Override
    public void handlePageEndTransition() {
        currentDelegate().handlePageEndTransition();
    }

    @Override
    public void handleRequestLayout() {
        currentDelegate().handleRequestLayout();
    }

    @Override
    public void handleSetOverviewGridEnabled(boolean showAsGrid, boolean wasShowAsGrid) {
        currentDelegate().handleSetOverviewGridEnabled(showAsGrid, wasShowAsGrid);
    }

    @Override
    public void handleSetVisibility(int visibility) {
        currentDelegate().handleSetVisibility(visibility);
    }

    @Override
    public boolean interceptOffsetUpdate(float x, float y, float oldX, float oldY) {
        return currentDelegate().interceptOffsetUpdate(x, y, oldX, oldY);
    }

    @Override
    public boolean interceptOnLayout(TaskView taskView) {
        return currentDelegate().interceptOnLayout(taskView);
    }

    @Override
    public boolean isDockViewHide() {
        return currentDelegate().isDockViewHide();
    }

    @Override
    public boolean isGrid() {
        return currentDelegate().isGrid();
    }

    @Override
    public boolean isInterceptPageViewTouchEvent(MotionEvent ev) {
        return currentDelegate().isInterceptPageViewTouchEvent(ev);
    }

    @Override
    public boolean isPanoramaLayoutVisible() {
        return currentDelegate().isPanoramaLayoutVisible();
    }

    @Override
    public boolean isStack() {
        return currentDelegate().isStack();
    }

    @Override
    public boolean isStackTaskShouldBeHidden(int index) {
        return currentDelegate().isStackTaskShouldBeHidden(index);
    }

    @Override
    public boolean isTaskViewWithinBounds(TaskView tv, int screenStart, int screenEnd) {
        return currentDelegate().isTaskViewWithinBounds(tv, screenStart, screenEnd);
    }

    @Override
    public boolean isTaskViewWithinVisibleRange(TaskView tv) {
        return currentDelegate().isTaskViewWithinVisibleRange(tv);
    }

    @Override
    public boolean isTile() {
        return currentDelegate().isTile();
    }

    @Override
    public boolean isTileInterrupt() {
        return currentDelegate().isTileInterrupt();
    }

    @Override
    public boolean isTouchedTaskMenu(TaskView taskView, int x, int y) {
        return currentDelegate().isTouchedTaskMenu(taskView, x, y);
    }

    @Override
    public void linkPanoramaViewTrans(float trans, float gridTrans) {
        currentDelegate().linkPanoramaViewTrans(trans, gridTrans);
    }

    @Override
    public boolean needScrollToAnywhere() {
        return currentDelegate().needScrollToAnywhere();
    }

    @Override
    public boolean needVibrateWhenScroll() {
        return currentDelegate().needVibrateWhenScroll();
    }

    @Override
    public void notifyPageSwitchListener(int prevPage) {
        currentDelegate().notifyPageSwitchListener(prevPage);
    }

    @Override
    public void onClearAllAnimationFinished(java.util.Set<? extends OplusTaskViewImpl> exceptedTaskViews, java.util.List<? extends Task> exceptedTasks, OplusTaskViewImpl launchTaskView) {
        currentDelegate().onClearAllAnimationFinished(exceptedTaskViews, exceptedTasks, launchTaskView);
    }

    @Override
    public void onGestureAnimationEnd(boolean updateHandler) {
        currentDelegate().onGestureAnimationEnd(updateHandler);
    }

    @Override
    public void onRecentsViewReset() {
        currentDelegate().onRecentsViewReset();
    }

    @Override
    public void performMenuButtonClick(TaskView touchedTaskView) {
        currentDelegate().performMenuButtonClick(touchedTaskView);
    }

    /** Lays the cards out again from the task list the model has cached. */
    public void reloadTasksFromCache() {
        // The model calls back with its task list, which is copied into a new ArrayList before it
        // is applied, so the panel does not hold the model's own list.
        mModel.getTasks(tasks -> applyLoadPlan(new ArrayList<>(tasks)));
    }

    public void reloadVisibleTask() {
        currentDelegate().reloadVisibleTask();
    }

    @Override
    public void runOnPageScrollsInitialized(Runnable callback) {
        currentDelegate().runOnPageScrollsInitialized(callback);
    }

    @Override
    public void runOnceOnNonPendingApplyLoadPlan(Runnable runnable) {
        currentDelegate().runOnceOnNonPendingApplyLoadPlan(runnable);
    }

    @Override
    public void setContentAlphaForChild(int index, TaskView child) {
        // setContentAlpha calls this once per card, by task-view index.
        currentDelegate().setContentAlphaForChild(index, child);
    }

    @Override
    public void setCurrentPageOnOrientationHandlerUpdated(boolean forceRecreateDragLayerControllers, boolean rvIsDraggingBaseOnTaskViewRectAnim) {
        currentDelegate().setCurrentPageOnOrientationHandlerUpdated(forceRecreateDragLayerControllers, rvIsDraggingBaseOnTaskViewRectAnim);
    }

    @Override
    public void setEnableFreeScroll(boolean freeScroll) {
        currentDelegate().setEnableFreeScroll(freeScroll);
    }

    @Override
    public void setMenuBtnClickListener(TaskView taskView) {
        currentDelegate().setMenuBtnClickListener(taskView);
    }

    @Override
    public void setTaskModalness(float modalness) {
        // The TASK_MODALNESS property's setter lands here.
        currentDelegate().setTaskModalness(modalness);
    }

    /** Whether the task views are shown (in part) at the full size of their window. */
    public boolean showAsFullscreen() {
        // Any progress above 0, however small, counts as fullscreen.
        return mFullscreenProgress > 0;
    }

    @Override
    public boolean showAsGrid() {
        return currentDelegate().showAsGrid();
    }

    @Override
    public boolean snapToFocusedPage(int whichPage) {
        return currentDelegate().snapToFocusedPage(whichPage);
    }

    @Override
    public boolean snapToPageRelativeByKey(KeyEvent event, int pageDelta, boolean cycle) {
        return currentDelegate().snapToPageRelativeByKey(event, pageDelta, cycle);
    }

    @Override
    public boolean snapToPageWithPanorama(int whichPage, int duration, boolean immediate) {
        return currentDelegate().snapToPageWithPanorama(whichPage, duration, immediate);
    }

    @Override
    public boolean snapToPageWithPanorama(int whichPage, int pageCount, int duration, boolean immediate) {
        return currentDelegate().snapToPageWithPanorama(whichPage, pageCount, duration, immediate);
    }

    @Override
    public void startHomeFromRecents() {
        currentDelegate().startHomeFromRecents();
    }

    @Override
    public void switchCurrentPage(int toPage) {
        currentDelegate().switchCurrentPage(toPage);
    }

    @Override
    public void updateCurrentPage(int mapPageToRunningTask) {
        currentDelegate().updateCurrentPage(mapPageToRunningTask);
    }

    @Override
    public void updateCurrentPageScroll() {
        currentDelegate().updateCurrentPageScroll();
    }

    @Override
    public void updateCurveProperties() {
        currentDelegate().updateCurveProperties();
    }

    @Override
    public void updateGridProperties(boolean isTaskDismissal, int resultRunningTaskViewId) {
        currentDelegate().updateGridProperties(isTaskDismissal, resultRunningTaskViewId);
    }

    @Override
    public void updateMenuBtnVisibility(TaskView taskView) {
        currentDelegate().updateMenuBtnVisibility(taskView);
    }

    @Override
    public void updatePageOffsets() {
        // Called by the two offset property setters and by forceRefreshTasksOffsets.
        currentDelegate().updatePageOffsets();
    }

    /**
     * The translation an adjacent page offset gives taskView (as updatePageOffsets applies it):
     * none for the running task, one way for pages before it, the other way for pages after it.
     */
    public android.graphics.PointF getAdjacentPageOffsets(float offset, TaskView taskView,
            int runningIndex) {
        // size is the panel's length along the paging axis; the orientation handler picks width or
        // height.
        float size = mOrientationHandler.getPrimaryValue(getWidth(), getHeight());
        // RTL flips the sign. For example, with width 1000 and offset 0.2 left to right, pages
        // after the running one get 200, pages before it get -200, and the running one gets 0.
        float translation = (mIsRtl ? -size : size) * offset;
        int index = indexOfChild(taskView);
        // With no running card, runningIndex is -1: every card's index is larger and moves the
        // positive way, while a view that is not a child also has index -1 and gets 0.
        if (index == runningIndex) {
            translation = 0f;
        } else if (index < runningIndex) {
            translation = -translation;
        }
        // The primary of (1, 0) tells which axis is primary: 1 means x.
        boolean horizontal = mOrientationHandler.getPrimaryValue(1, 0) == 1;
        return horizontal ? new android.graphics.PointF(translation, 0f)
                : new android.graphics.PointF(0f, translation);
    }

    @Override
    public void updateSizeAndPadding() {
        // setInsets calls this before it places the clear-all panel.
        currentDelegate().updateSizeAndPadding();
    }

    @Override
    public void updateStackLayoutNextPage() {
        currentDelegate().updateStackLayoutNextPage();
    }

    /** Lays the grid out again; no row is rebalanced after a dismissal. */
    public void updateGridProperties() {
        updateGridProperties(false);
    }

    /** Lays the grid out again without a row to rebalance after (Integer.MAX_VALUE). */
    public void updateGridProperties(boolean isTaskDismissal) {
        updateGridProperties(isTaskDismissal, Integer.MAX_VALUE);
    }

    public void updateTaskSize() {
        updateTaskSize(false);
    }

    @Override
    public void updateTaskSize(boolean isTaskDismissal) {
        currentDelegate().updateTaskSize(isTaskDismissal);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Events reach the delegate only when it implements AnimatorListener; otherwise the panel
        // ignores them. The three methods below follow the same rule.
        if (currentDelegate() instanceof Animator.AnimatorListener) {
            ((Animator.AnimatorListener) currentDelegate()).onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (currentDelegate() instanceof Animator.AnimatorListener) {
            ((Animator.AnimatorListener) currentDelegate()).onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (currentDelegate() instanceof Animator.AnimatorListener) {
            ((Animator.AnimatorListener) currentDelegate()).onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (currentDelegate() instanceof Animator.AnimatorListener) {
            ((Animator.AnimatorListener) currentDelegate()).onAnimationRepeat(animation);
        }
    }

    public BaseActivityInterface<STATE_TYPE, ACTIVITY_TYPE> getSizeStrategy() {
        return mSizeStrategy;
    }

    public float getContentAlpha() {
        return mContentAlpha;
    }

    public void setContentAlpha(float alpha) {
        // Clamped first, so 1.3 becomes 1 and -0.2 becomes 0; an unchanged value returns before
        // any card is touched.
        alpha = Math.max(0f, Math.min(1f, alpha));
        if (alpha == mContentAlpha) {
            return;
        }
        mContentAlpha = alpha;
        int count = getTaskViewCount();
        for (int i = 0; i < count; i++) {
            // Each card gets its alpha from the delegate by index rather than the raw value, so
            // the per-card alpha is the delegate's choice.
            setContentAlphaForChild(i, getTaskViewAt(i));
        }
    }


    public void setFullscreenProgress(float progress) {
        // Stored without clamping, even with no cards, so cards added later get it from
        // applyLoadPlan or resetTaskVisuals.
        mFullscreenProgress = progress;
        int count = getTaskViewCount();
        for (int i = 0; i < count; i++) {
            TaskView tv = getTaskViewAt(i);
            if (tv != null) {
                tv.setFullscreenProgress(progress);
            }
        }
    }


    public void setGridProgress(float gridProgress) {
        mGridProgress = gridProgress;
        int count = getTaskViewCount();
        for (int i = 0; i < count; i++) {
            TaskView tv = getTaskViewAt(i);
            if (tv != null) {
                tv.setGridProgress(gridProgress);
            }
        }
    }

    public void setTaskViewsSecondaryTranslation(float translation) {
        // Only the secondary dismiss translation is set; resetTaskVisuals resets the X and Y
        // dismiss translations, not this one.
        mTaskViewsSecondaryTranslation = translation;
        int count = getTaskViewCount();
        for (int i = 0; i < count; i++) {
            TaskView tv = getTaskViewAt(i);
            if (tv != null) {
                tv.setSecondaryDismissTranslation(translation);
            }
        }
    }


    public int getTaskViewCount() {
        // Walks all children on every call, counting only the TaskView ones.
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TaskView) {
                count++;
            }
        }
        return count;
    }

    /** The pages of the panel are its children. */
    @Override
    public View getPageAt(int index) {
        // Every child is a page here, TaskView or not, so page indices are child indices.
        return getChildAt(index);
    }

    /** The index-th task view, counting only task views among the children. */
    public TaskView getTaskViewAt(int index) {
        // index counts TaskViews only. With children [card A, other view, card B], index 1 gives B
        // while B's child index is 2; negative or too large indices give null.
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TaskView) {
                if (n == index) {
                    return (TaskView) child;
                }
                n++;
            }
        }
        return null;
    }

    // ---- what the swipe-up handler asks of the panel ----

    /** The task of the current page's card, or INVALID_TASK_ID. */
    public int getCurrentTaskId() {
        TaskView taskView = getCurrentPageTaskView();
        // A card without a task gives INVALID_TASK_ID; a bound task's key is read without a null
        // check.
        return taskView == null || taskView.getTask() == null ? INVALID_TASK_ID
                : taskView.getTask().key.id;
    }

    /** Puts [taskView] back at rest: no translation, full scale and opacity. */
    public void resetTaskViewPropertyToNormal(TaskView taskView) {
        // resetViewTransforms runs first, then scale and alpha are forced to 1.
        taskView.resetViewTransforms();
        taskView.setScaleX(1f);
        taskView.setScaleY(1f);
        taskView.setAlpha(1f);
    }

    /**
     * The gesture is about to animate to [endTarget]: the panel keeps it, and for recents
     * [animatorSet] (when given) also takes the simulated windows into their cards.
     */
    public void onPrepareGestureEndAnimation(AnimatorSet animatorSet,
            GestureState.GestureEndTarget endTarget, TaskViewSimulator[] taskViewSimulators) {
        // The target is stored for every end target, even when nothing is animated.
        mCurrentGestureEndTarget = endTarget;
        // Animations are added only for the recents target, and only when both a set and
        // simulators are given.
        if (animatorSet == null || taskViewSimulators == null
                || endTarget != GestureState.GestureEndTarget.RECENTS) {
            return;
        }
        for (TaskViewSimulator tvs : taskViewSimulators) {
            if (tvs != null) {
                // Each simulator's fullScreenProgress animates to 0 inside the caller's set;
                // nothing starts here, because the caller plays the set.
                animatorSet.play(android.animation.ObjectAnimator.ofFloat(tvs.fullScreenProgress,
                        com.android.quickstep.AnimatedFloat.VALUE, 0f));
            }
        }
    }

    /** Puts every card's snapshot back in place, dropping the shift a gesture gave it. */
    public void shiftAllTaskViewSnapshot() {
        for (TaskView taskView : getAllTaskViews()) {
            taskView.resetSnapshotTransforms();
        }
    }

    /** Brings the card of [taskId], captured on top of the others, to the current page. */
    public void setTopOnCapture(int taskId) {
        int index = getTaskIndexForId(taskId);
        // An unknown task gives -1 and leaves the page alone.
        if (index >= 0) {
            setCurrentPage(index);
        }
    }

    /** The swipe up reached recents: the window's way into the panel is over. */
    public void onSwipeUpAnimationSuccess() {
        setInAppToRecentsDraggingState(false);
        setGestureAnimationStarted(false);
    }

    /**
     * Shows a card for the running task ([runningTasks], more than one for a split pair) in front
     * when the panel has none yet, and makes it the running task; [hideRunningTask] hides it
     * while the window is drawn instead, [bindTask] binds a new card to the task.
     */
    public void showCurrentTask(Task[] runningTasks, boolean hideRunningTask, boolean bindTask) {
        // A null or empty array, or a null first task, does nothing.
        if (runningTasks == null || runningTasks.length == 0 || runningTasks[0] == null) {
            return;
        }
        // Only the primary task id is looked up, so an existing card that shows it is reused.
        TaskView taskView = getTaskViewByTaskId(runningTasks[0].key.id);
        if (taskView == null) {
            // More than one task takes a card from the grouped pool. The new card goes in front at
            // child index 0 and is bound only when bindTask is set, and then only to the primary
            // task.
            taskView = getTaskViewFromPool(runningTasks.length > 1);
            addView(taskView, 0);
            if (bindTask) {
                taskView.bind(runningTasks[0], mOrientationState);
            }
        }
        mRunningTaskViewId = taskView.getTaskViewId();
        // Slot 1 takes the second task's id only when a non-null second task exists, and -1
        // otherwise.
        mTaskIdsForRunningTaskView = new int[]{runningTasks[0].key.id,
                runningTasks.length > 1 && runningTasks[1] != null
                        ? runningTasks[1].key.id : INVALID_TASK_ID};
        setRunningTaskHidden(hideRunningTask, taskView);
        // The page is set last, after the card is in place and hidden or shown.
        setCurrentPage(indexOfChild(taskView));
    }

    /** The gesture's windows are gone: the panel no longer draws them. */
    public void cleanupRemoteTargets() {
        // After this, hideCurrentTaskViewSimulator and redrawLiveTile return at once.
        mRemoteTargetHandles = null;
    }

    /** Whether the panel has loaded tasks that a reload must replace. */
    public boolean isTaskValidated() {
        // Any card at all counts; an empty panel is not validated.
        return getTaskViewCount() > 0;
    }

    // ---- what the grid layout delegate asks of the panel ----

    /** Delays moving the key focus to a card until scrolling to it settles. */
    public final android.os.Handler mFocusRequestDelayHandler =
            new android.os.Handler(android.os.Looper.getMainLooper());

    /** The index of the first card at or after [start] (the start itself when none is). */
    public int computeFirstViewIndex(int start) {
        // A negative start is searched from 0, yet when no TaskView follows, the original start is
        // returned. With children [other, other, card], start 0 gives 2; start -1 with no cards
        // gives -1.
        for (int i = Math.max(start, 0); i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TaskView) {
                return i;
            }
        }
        return start;
    }

    /** The snapshot view of the current page's card, or null. */
    public View getCurrPageTaskThumbnailView() {
        TaskView taskView = getCurrentPageTaskView();
        return taskView == null ? null : taskView.getThumbnail();
    }

    /** Scrolls the panel by what it takes to show all of the focused [thumbnailView] of [page]. */
    public void updateScrollDeltaWhenFocus(int page, View thumbnailView) {
        // A null view or a page outside the children does nothing.
        if (thumbnailView == null || page < 0 || page >= getChildCount()) {
            return;
        }
        // requestRectangleOnScreen asks the view's ancestors, this panel included, to scroll so
        // the whole thumbnail shows; true asks for this without animation.
        thumbnailView.requestRectangleOnScreen(
                new Rect(0, 0, thumbnailView.getWidth(), thumbnailView.getHeight()), true);
    }

    /** Lets the cards drop their loaded task data (the counterpart of loading it). */
    public void unloadVisibleTaskData(int reason) {
        for (TaskView tv : getAllTaskViews()) {
            // Every card, visible or not, is told it left view, and its task id is deleted from
            // mHasVisibleTaskData.
            tv.onTaskListVisibilityChanged(false, reason);
            Task task = tv.getTask();
            if (task != null && task.key != null) {
                mHasVisibleTaskData.delete(task.key.id);
            }
        }
    }

    private boolean mLayoutByPageScrollsInited;

    /** Whether the next layout comes from the page scrolls having been set up. */
    public void setLayoutByPageScrollsInited(boolean inited) {
        mLayoutByPageScrollsInited = inited;
    }

    public boolean isLayoutByPageScrollsInited() {
        return mLayoutByPageScrollsInited;
    }
}
