/*
 * Adds this launcher's per-gesture flags and two task ids to the base gesture state, each behind
 * plain getters and setters that do no checks. The simulated-slide flag also drives a running flag
 * on the shared animation controller. Recents animation start sets that flag true, and cancel or
 * finish sets it false, each after the base callback and only while this state's flag is true. The
 * flag is read anew at each callback, so a value changed between start and end decides each
 * callback on its own. toString adds a few of these fields for logs.
 */
package com.oplus.quickstep.gesture;

import android.content.res.Configuration;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.android.quickstep.GestureState;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsAnimationController;
import com.android.quickstep.RecentsAnimationTargets;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.utils.OplusAnimManager;

import java.util.HashMap;

/**
 * The gesture state with the extra flags of this launcher's gestures. Written in Java so that
 * callers find both the property and the getter/setter forms.
 */
public class OplusGestureState extends GestureState {

    /**
     * Log tag of the two task-id updates.
     */
    private static final String TAG = "OplusGestureState";

    /**
     * Starts as an empty rect and is not null until a caller passes null to the setter.
     */
    private RectF mCurrentRect = new RectF();
    /**
     * Printed by toString along with mGestureValid and the simulated-slide flag.
     */
    private boolean mForceToRecents;
    /**
     * Public and without accessors, so callers read and write it directly; it is false until they
     * do.
     */
    public boolean mSystemWindowClosed;
    /** 是否支持大小窗 */
    private boolean mSupportFloatingWindow;
    private boolean mInSplitScreenMode;
    private boolean mInExitFocusMode;
    private boolean mTaskbarPresent;
    private boolean mTaskbarStashed;
    private boolean mLandScape;
    /** 仿真上划 */
    private boolean mSimulateSlideToRecents;
    /** 反向手势动画 */
    private boolean mCanReverseGestureAnim;
    private boolean mPreviousGestureToNewTask;
    private boolean mPreviousGestureToNewOrLastTask;
    private boolean mContinueLastGesture;
    private boolean mContinueLastTaskRecents;
    private boolean mUseSpecialInputConsumer;
    private boolean mContinuationHandling;
    private boolean mSimulateUpSlide;
    private boolean mMaybeReverseGestureAnimation;
    private boolean mFirstStartTouchTracking;
    private boolean mGestureValid;
    /** 上一次手势的 configuration */
    private Configuration mLastGestureConfig;
    /**
     * Set only by the three-argument constructor and by setFallbackRecents.
     */
    private boolean mFallbackRecents;
    /**
     * Both ids start at -1, so a new state reports no task starting until an update passes another
     * id.
     */
    private int mStartingNewTaskId = -1;
    private int mLastStartingNewTaskId = -1;

    /**
     * Passes the observer and gesture id on to the base state and keeps the fallback flag here.
     */
    public OplusGestureState(OverviewComponentObserver componentObserver, int gestureId,
            boolean isFallbackRecents) {
        super(componentObserver, gestureId);
        // Set after super() returns, so the base constructor sees the default false.
        mFallbackRecents = isFallbackRecents;
    }

    /**
     * Leaves every flag false and both ids at -1, the fallback flag included.
     */
    public OplusGestureState() {
        super();
    }

    /**
     * Returns the stored object itself, not a copy, so edits by the caller change this state.
     */
    public RectF getCurrentRect() { return mCurrentRect; }
    /**
     * Keeps the caller's rect itself, so the caller's later edits show up here.
     */
    public void setCurrentRect(RectF rect) { mCurrentRect = rect; }

    public boolean getForceToRecents() { return mForceToRecents; }
    public void setForceToRecents(boolean value) { mForceToRecents = value; }

    public boolean isSupportFloatingWindow() { return mSupportFloatingWindow; }
    public void setSupportFloatingWindow(boolean value) { mSupportFloatingWindow = value; }

    public boolean isInSplitScreenMode() { return mInSplitScreenMode; }
    public void setInSplitScreenMode(boolean value) { mInSplitScreenMode = value; }

    public boolean isInExitFocusMode() { return mInExitFocusMode; }
    public void setInExitFocusMode(boolean value) { mInExitFocusMode = value; }

    public boolean isTaskbarPresent() { return mTaskbarPresent; }
    public void setTaskbarPresent(boolean value) { mTaskbarPresent = value; }

    public boolean isTaskbarStashed() { return mTaskbarStashed; }
    public void setTaskbarStashed(boolean value) { mTaskbarStashed = value; }

    public boolean isLandScape() { return mLandScape; }
    public void setLandScape(boolean value) { mLandScape = value; }

    public boolean getSimulateSlideToRecents() { return mSimulateSlideToRecents; }
    public void setSimulateSlideToRecents(boolean value) { mSimulateSlideToRecents = value; }

    public boolean getCanReverseGestureAnim() { return mCanReverseGestureAnim; }
    public void setCanReverseGestureAnim(boolean value) { mCanReverseGestureAnim = value; }

    public boolean isPreviousGestureToNewTask() { return mPreviousGestureToNewTask; }
    public void setPreviousGestureToNewTask(boolean value) { mPreviousGestureToNewTask = value; }

    public boolean isPreviousGestureToNewOrLastTask() { return mPreviousGestureToNewOrLastTask; }
    public void setPreviousGestureToNewOrLastTask(boolean value) {
        mPreviousGestureToNewOrLastTask = value;
    }

    public boolean getContinueLastGesture() { return mContinueLastGesture; }
    public void setContinueLastGesture(boolean value) { mContinueLastGesture = value; }

    /**
     * This getter and isContinueLastTaskRecents read the same field.
     */
    public boolean getContinueLastTaskRecents() { return mContinueLastTaskRecents; }
    public boolean isContinueLastTaskRecents() { return mContinueLastTaskRecents; }
    public void setContinueLastTaskRecents(boolean value) { mContinueLastTaskRecents = value; }

    public boolean getUseSpecialInputConsumer() { return mUseSpecialInputConsumer; }
    public void setUseSpecialInputConsumer(boolean value) { mUseSpecialInputConsumer = value; }

    public boolean isContinuationHandling() { return mContinuationHandling; }
    public void setContinuationHandling(boolean value) { mContinuationHandling = value; }

    public boolean isSimulateUpSlide() { return mSimulateUpSlide; }
    public void setSimulateUpSlide(boolean value) { mSimulateUpSlide = value; }

    public boolean getMaybeReverseGestureAnimation() { return mMaybeReverseGestureAnimation; }
    public void setMaybeReverseGestureAnimation(boolean value) {
        mMaybeReverseGestureAnimation = value;
    }

    public boolean isFirstStartTouchTracking() { return mFirstStartTouchTracking; }
    public void setFirstStartTouchTracking(boolean value) { mFirstStartTouchTracking = value; }

    public boolean isGestureValid() { return mGestureValid; }
    public void setGestureValid(boolean value) { mGestureValid = value; }

    public Configuration getLastGestureConfig() { return mLastGestureConfig; }
    public void setLastGestureConfig(Configuration config) { mLastGestureConfig = config; }

    public boolean isFallbackRecents() { return mFallbackRecents; }
    public void setFallbackRecents(boolean value) { mFallbackRecents = value; }

    /**
     * Both getters return the raw id, which is -1 when there is none.
     */
    public int getLastStartingNewTaskId() { return mLastStartingNewTaskId; }

    public int getStartingNewTaskId() { return mStartingNewTaskId; }

    /**
     * -1 is the "no task" sentinel for both ids; updateLastStartingNewTaskId maps a null id to it.
     */
    public boolean hasLastNewTaskStarting() { return mLastStartingNewTaskId != -1; }

    public boolean hasNewTaskStarting() { return mStartingNewTaskId != -1; }

    /**
     * The base class's query, answered from the same field as getSimulateSlideToRecents, so base
     * code and the controller updates below always read one value.
     */
    @Override
    public boolean isSimulateSlideToRecents() {
        return mSimulateSlideToRecents;
    }

    /**
     * Cancel and finish both clear the simulated-slide running flag, so either ending of the
     * recents animation leaves it false.
     */
    @Override
    public void onRecentsAnimationCanceled(HashMap<Integer, ThumbnailData> thumbnailDatas) {
        super.onRecentsAnimationCanceled(thumbnailDatas);
        // The running flag on the shared anim controller is only touched when this gesture is a
        // simulated slide, so a normal gesture never clears a flag set by a simulated one.
        if (mSimulateSlideToRecents) {
            OplusAnimManager.getAnimController().setSimulateSlideToRecentsIsRunning(false);
        }
    }

    @Override
    public void onRecentsAnimationFinished(@NonNull RecentsAnimationController controller) {
        super.onRecentsAnimationFinished(controller);
        if (mSimulateSlideToRecents) {
            OplusAnimManager.getAnimController().setSimulateSlideToRecentsIsRunning(false);
        }
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationController controller,
            RecentsAnimationTargets targets) {
        // The base state is updated before the simulated-slide flag is raised, matching the end
        // callbacks, which also call super first.
        super.onRecentsAnimationStart(controller, targets);
        if (mSimulateSlideToRecents) {
            OplusAnimManager.getAnimController().setSimulateSlideToRecentsIsRunning(true);
        }
    }

    /**
     * A gesture with only forceToRecents set prints "isGestureValid: false, forceToRecents: true,
     * simulateSlideToRecents:false" before the callback; endTarget, runningTask, its id and the
     * callback come from base getters.
     */
    @Override
    public String toString() {
        // Appends this subclass's fields after the base description, so log lines keep the base
        // fields first.
        return super.toString() + ", " + "endTarget: " + getEndTarget()
                + ", runningTask: " + getRunningTask()
                + ", runningTaskId: " + getRunningTaskId()
                + ", isGestureValid: " + mGestureValid
                + ", forceToRecents: " + mForceToRecents
                + ", simulateSlideToRecents:" + mSimulateSlideToRecents
                + ", MultiStateCallback: " + getStateCallback();
    }

    /**
     * Logs the incoming and the held id before overwriting, so the log shows the change: holding
     * 42 and passing 7 logs both numbers and leaves 7.
     */
    public void updateLastStartingNewTaskId(Integer lastStartingTaskId) {
        LogUtils.i(TAG, "updateLastStartingNewTaskId: lastStartingTaskId:" + lastStartingTaskId
                + ", mLastStartingNewTaskId: " + mLastStartingNewTaskId);
        // A null id resets to -1, so hasLastNewTaskStarting() turns false.
        mLastStartingNewTaskId = lastStartingTaskId != null ? lastStartingTaskId : -1;
    }

    /**
     * Any int is stored as given: 17 makes hasNewTaskStarting() true, and only -1 makes it false
     * again.
     */
    public void updateStartingNewTaskId(int startingNewTaskId) {
        LogUtils.i(TAG, "updateStartingNewTaskId: startingNewTaskId:" + startingNewTaskId
                + ", mStartingNewTaskId: " + mStartingNewTaskId);
        // Unlike the last-task id, no null is accepted here; pass -1 to clear.
        mStartingNewTaskId = startingNewTaskId;
    }
}
