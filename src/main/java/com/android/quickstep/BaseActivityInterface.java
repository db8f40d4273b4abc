/*
 * Base for what swipe-gesture code asks of the activity that hosts overview, with subclasses
 * supplying that activity and the abstract hooks. Almost every lookup goes through
 * getCreatedActivity, so it answers null or false while no activity exists. The object also keeps
 * some state across the phases of a gesture: the target state, the hash of the swipe handler
 * driving it, whether the transition still animates, and a one-shot callback for when the
 * background-state UI is set up. Task rects in overview all start from getTaskDimension and are
 * scaled to fit the free screen area with their aspect kept.
 */
package com.android.quickstep;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.QuickstepTransitionManager;
import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.taskbar.TaskbarUIController;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.util.AnimatorControllerWithResistance;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.android.systemui.shared.system.TaskStackChangeListeners;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * What a gesture needs from the activity that shows overview (the launcher, or the fallback
 * recents activity): its states, its recents view, and how big a task is in overview.
 */
public abstract class BaseActivityInterface<STATE_TYPE extends BaseState<STATE_TYPE>,
        ACTIVITY_TYPE extends StatefulActivity<STATE_TYPE>> {

    public final boolean rotationSupportedByActivity;

    /**
     * isInLiveTileMode compares the current state with mOverviewState by identity, and both states
     * stay fixed for the object's life.
     */
    protected final STATE_TYPE mOverviewState;
    protected final STATE_TYPE mBackgroundState;

    /**
     * Begins as the overview state and changes only through setTargetState.
     */
    private STATE_TYPE mTargetState;
    /**
     * One-shot: runOnInitBackgroundStateUI runs it after its own callback and then clears it, and
     * null means there is nothing extra to run.
     */
    @Nullable
    private Runnable mOnInitBackgroundStateUICallback = null;
    /**
     * An int field starts at zero, so isSwipeHandlerSame(0) is true before any handler has called
     * setSwipeHandlerHash.
     */
    private int mSwipeHandlerHash;
    private boolean mNeedAnim;

    protected BaseActivityInterface(boolean rotationSupportedByActivity,
            STATE_TYPE overviewState, STATE_TYPE backgroundState) {
        this.rotationSupportedByActivity = rotationSupportedByActivity;
        mOverviewState = overviewState;
        mBackgroundState = backgroundState;
        mTargetState = overviewState;
    }

    /** The activity if it is created, else null. */
    @Nullable
    public abstract ACTIVITY_TYPE getCreatedActivity();

    /** The created activity when it is the launcher, else null. */
    public com.android.launcher3.Launcher getLauncher() {
        // instanceof is false for null, so a missing activity also gives null here.
        ACTIVITY_TYPE activity = getCreatedActivity();
        return activity instanceof com.android.launcher3.Launcher
                ? (com.android.launcher3.Launcher) activity : null;
    }

    /** The recents view of the created activity, or null. */
    @Nullable
    public <T extends RecentsView> T getRecentsView() {
        ACTIVITY_TYPE activity = getCreatedActivity();
        if (activity == null) {
            return null;
        }
        // The overview panel is returned as whatever RecentsView subtype the caller asks for, and
        // no check is made here.
        android.view.View panel = activity.getOverviewPanel();
        return (T) panel;
    }

    /** The recents view if the activity is visible, else null. */
    @Nullable
    public abstract <T extends RecentsView> T getVisibleRecentsView();

    /** Where overview sits in the window, within the home bounds the system gave. */
    public Rect getOverviewWindowBounds(Rect homeBounds, RemoteAnimationTargetCompat target) {
        // By default overview uses the home bounds unchanged, and the target is ignored unless a
        // subclass reads it.
        return homeBounds;
    }

    public boolean isResumed() {
        ACTIVITY_TYPE activity = getCreatedActivity();
        // False while no activity is created, for this and isStarted alike.
        return activity != null && activity.hasBeenResumed();
    }

    public boolean isStarted() {
        ACTIVITY_TYPE activity = getCreatedActivity();
        return activity != null && activity.isStarted();
    }

    /** Whether the activity shows overview with the running task live in it. */
    public boolean isInLiveTileMode() {
        ACTIVITY_TYPE activity = getCreatedActivity();
        // == compares state objects, so only the exact overview state counts. The activity must
        // also be started, so a created but stopped activity in overview gives false.
        return activity != null && activity.getStateManager().getState() == mOverviewState
                && activity.isStarted();
    }

    /** Whether the gesture starting with [ev] waits before the activity is started. */
    public boolean deferStartingActivity(RecentsAnimationDeviceState deviceState,
            android.view.MotionEvent ev) {
        // Decided only by whether this event falls in the device state's deferred-gesture region;
        // the activity itself is not consulted.
        return deviceState.isInDeferredGestureRegion(ev);
    }

    public abstract ActivityInitListener createActivityInitListener(
            Predicate<Boolean> onInitListener);

    /** Gets the activity ready for the swipe and returns the factory of its overview animation. */
    public abstract AnimationFactory prepareRecentsUI(RecentsAnimationDeviceState deviceState,
            boolean activityVisible, Consumer<AnimatorControllerWithResistance> callback);

    /** Switches to overview at once if the activity is visible; returns whether it was. */
    public abstract boolean switchToRecentsIfVisible(Runnable onCompleteCallback);

    public abstract STATE_TYPE stateFromGestureEndTarget(GestureState.GestureEndTarget endTarget);

    /** Lets the activity settle on the end target; returns the view to animate, if any. */
    @Nullable
    public View onSettledOnEndTarget(GestureState.GestureEndTarget endTarget) {
        // The default has nothing to animate, so callers get null unless a subclass returns a
        // view.
        return null;
    }

    public abstract void onSwipeUpToHomeComplete(RecentsAnimationDeviceState deviceState);

    public void onSwipeUpToRecentsComplete(boolean animate) { }

    public void onLaunchTaskSuccess() { }

    /** Closes any overlay over the activity, with or without animation. */
    public void closeOverlay(boolean animate) { }

    public abstract void onTransitionCancelled(boolean activityVisible,
            @Nullable GestureState.GestureEndTarget endTarget, boolean forceNotChangeState);

    /** As above, letting the activity change its state. */
    public void onTransitionCancelled(boolean activityVisible,
            @Nullable GestureState.GestureEndTarget endTarget) {
        // Passing false lets the three-argument version change the activity's state as it sees
        // fit.
        onTransitionCancelled(activityVisible, endTarget, false);
    }

    /** The animation the activity runs next to the window animation, or null. */
    @Nullable
    public android.animation.Animator getParallelAnimationToLauncher(
            GestureState.GestureEndTarget endTarget, long duration,
            @Nullable RecentsAnimationCallbacks callbacks, boolean isForFlexibleWindow) {
        // Null by default, so no activity animation runs beside the window animation unless a
        // subclass builds one.
        return null;
    }

    @Nullable
    public TaskbarUIController getTaskbarController() {
        return null;
    }

    @Nullable
    public QuickstepTransitionManager getAppTransitionManager() {
        return null;
    }

    public void resetForceHideBackArrow() { }

    /** Records the handler that drives the activity now. */
    public void setSwipeHandlerHash(int hash) {
        // A handler records its hash when it takes over. Later, isSwipeHandlerSame lets it tell
        // whether another handler has recorded itself since.
        mSwipeHandlerHash = hash;
    }

    public boolean isSwipeHandlerSame(int hash) {
        return mSwipeHandlerHash == hash;
    }

    /** Whether the transition into the activity still animates; {@code reason} goes to the log. */
    public void setNeedAnim(boolean needAnim, String reason) {
        mNeedAnim = needAnim;
        // Every call is logged with its reason, whether or not the value actually changed.
        android.util.Log.d("BaseActivityInterface", "setNeedAnim " + needAnim + " by " + reason);
    }

    public boolean isNeedAnim() {
        return mNeedAnim;
    }

    public boolean isDragStateOrAnimatingToOverview() {
        return false;
    }

    public boolean isInExitingMinimized() {
        return false;
    }

    public void setOnInitBackgroundStateUICallback(@Nullable Runnable callback) {
        mOnInitBackgroundStateUICallback = callback;
    }

    public void runOnInitBackgroundStateUI(Runnable callback) {
        // The given callback always runs first. The stored one follows and is then cleared, so it
        // runs at most once for each setOnInitBackgroundStateUICallback.
        callback.run();
        if (mOnInitBackgroundStateUICallback != null) {
            mOnInitBackgroundStateUICallback.run();
            mOnInitBackgroundStateUICallback = null;
        }
    }

    /**
     * A listener for a gesture heading to recents. It unregisters itself at the first task that
     * comes to the front; when that is the created activity's task, the activity switches to
     * recents.
     */
    public TaskStackChangeListener createTaskStackChangeListener() {
        return new TaskStackChangeListener() {
            @Override
            public void onTaskMovedToFront(int taskId) {
                // Unregistering comes first, so the listener reacts to a single task move only,
                // even when that task is not the activity's.
                TaskStackChangeListeners.getInstance().unregisterTaskStackListener(this);
                ACTIVITY_TYPE activity = getCreatedActivity();
                // The activity is looked up when the move happens, not when the listener was made,
                // so it may have been created in between.
                if (activity != null && activity.getTaskId() == taskId) {
                    // switchToRecentsIfVisible runs on the activity's UI thread with an empty
                    // completion callback, and its result is ignored.
                    activity.runOnUiThread(() -> switchToRecentsIfVisible(() -> { }));
                }
            }
        };
    }

    public STATE_TYPE getTargetState() {
        return mTargetState;
    }

    public void setTargetState(STATE_TYPE state) {
        mTargetState = state;
    }

    /** How long the swipe up to overview is, and where the task lands. */
    public abstract int getOplusSwipeUpDestinationAndLength(DeviceProfile dp, Context context,
            Rect outRect, PagedOrientationHandler orientationHandler, int rotation);

    /** Computes the task rect in overview for the current rotation. */
    public abstract void calculateTaskSize(Context context, DeviceProfile dp, Rect outRect);

    /** Computes the task rect in overview for the rotation given. */
    public abstract void calculateTaskSize(Context context, DeviceProfile dp, Rect outRect,
            int rotation);

    /**
     * The biggest task rect of the task's shape (at most [maxScale]) that fits the screen minus
     * the insets, the space claimed above and below and the horizontal padding, placed by
     * [gravity].
     */
    protected void calculateTaskSizeInternal(Context context, DeviceProfile dp,
            int claimedSpaceAbove, int claimedSpaceBelow, int minimumHorizontalPadding,
            float maxScale, int gravity, Rect outRect) {
        // The task's full size: the screen, unless the plugin changed it.
        PointF taskDimension = getTaskDimension(context, dp);
        Rect insets = dp.config().getInsets();
        Rect potentialTaskRect = new Rect(0, 0, dp.config().getWidthPx(), dp.config().getHeightPx());
        // Two insets in a row: first the system insets, then the horizontal padding and the space
        // claimed above and below.
        potentialTaskRect.inset(insets.left, insets.top, insets.right, insets.bottom);
        potentialTaskRect.inset(minimumHorizontalPadding, claimedSpaceAbove,
                minimumHorizontalPadding, claimedSpaceBelow);
        // Taking the smaller ratio keeps the task's aspect. For example, a 1080x2400 screen with
        // top inset 100, bottom inset 50, padding 40, 200 claimed above and 250 below leaves a
        // 1000x1800 rect. The ratios are 0.926 and 0.75, so scale is 0.75.
        float scale = Math.min(potentialTaskRect.width() / taskDimension.x,
                potentialTaskRect.height() / taskDimension.y);
        // maxScale caps the result, so a large free area never makes the task bigger than maxScale
        // times its size.
        scale = Math.min(scale, maxScale);
        int outWidth = Math.round(scale * taskDimension.x);
        int outHeight = Math.round(scale * taskDimension.y);
        // Gravity places the rect inside the free area. With centred gravity the example gives
        // 810x1800 at left 40 + (1000 - 810) / 2 = 135 and top 300.
        android.view.Gravity.apply(gravity, outWidth, outHeight, potentialTaskRect, outRect);
    }

    /** The area overview's grid uses: the screen minus the insets. */
    public void calculateGridSize(DeviceProfile dp, Rect outRect) {
        Rect insets = dp.config().getInsets();
        // The grid leaves out only the insets; nothing is claimed above or below as it is in
        // calculateTaskSizeInternal.
        outRect.set(insets.left, insets.top, dp.config().getWidthPx() - insets.right,
                dp.config().getHeightPx() - insets.bottom);
    }

    /** A task of the grid: the task dimension scaled into the grid area, centred. */
    public void calculateGridTaskSize(Context context, DeviceProfile dp, Rect outRect,
            PagedOrientationHandler orientedState) {
        Rect grid = new Rect();
        calculateGridSize(dp, grid);
        PointF taskDimension = getTaskDimension(context, dp);
        // Same aspect-keeping fit as calculateTaskSizeInternal, but no maxScale cap is applied.
        float scale = Math.min(grid.width() / taskDimension.x,
                grid.height() / taskDimension.y);
        int width = Math.round(taskDimension.x * scale);
        int height = Math.round(taskDimension.y * scale);
        // Right and bottom are left plus width and top plus height, so the size stays exact
        // despite the integer halving. For example, a 1080x2400 screen with a top inset of 120
        // gives a 1080x2280 grid and scale 0.95. The task is then 1026x2280 at left 540 - 513 = 27
        // and top 1260 - 1140 = 120.
        outRect.set(grid.centerX() - width / 2, grid.centerY() - height / 2,
                grid.centerX() - width / 2 + width, grid.centerY() - height / 2 + height);
    }

    public void resetCalculateLogState() { }

    public void setRecentProxy(@Nullable QuickstepTransitionManager.RecentTransitionProxy proxy) {
    }

    /** The size of a task: the screen, or the app window in multi-window mode. */
    public static PointF getTaskDimension(Context context, DeviceProfile dp) {
        PointF dimension = new PointF(dp.config().getWidthPx(), dp.config().getHeightPx());
        // The plugin gets this same point, and any change it makes must be made to it, since this
        // point is what gets returned.
        BaseActivityInterfaceExtPlugin.updateTaskDimension(dimension, dp);
        return dimension;
    }

    /** Builds the activity's part of the swipe-up animation. */
    public interface AnimationFactory {

        /**
         * The one method with no default, so every factory must implement it; the others are
         * optional and do nothing or answer false.
         */
        void createActivityInterface(long transitionLength);

        /** Sets where the gesture ends before the animation plays. */
        default void setEndTarget(GestureState.GestureEndTarget endTarget) { }

        /**
         * Gives the factory the running window's simulator and the closing app's package (read
         * when needed), to build the animation of the app into recents from; plain factories
         * build theirs without.
         */
        default void setAnimationFactoryCreator(com.android.quickstep.util.TaskViewSimulator simulator,
                java.util.function.Supplier<String> closingPackage) { }

        /** Moves the activity to the state the gesture ends in. */
        default void setTargetState(Object state) { }

        /** Attaches recents to the app window, or detaches it. */
        default void setRecentsAttachedToAppWindow(boolean attached, boolean animate) { }

        default boolean isRecentsAttachedToAppWindow() {
            return false;
        }

        default boolean hasRecentsEverAttachedToAppWindow() {
            return false;
        }
    }
}
