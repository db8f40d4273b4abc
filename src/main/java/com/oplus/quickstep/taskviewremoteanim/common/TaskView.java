package com.oplus.quickstep.taskviewremoteanim.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Debug;
import android.os.Trace;
import android.util.CloseGuard;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.window.WindowContainerToken;
import android.window.WindowContainerTransaction;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper;

import java.util.concurrent.Executor;

/*
 * The TaskView embeds the surface of a task into this view and forwards task state changes
 * to a registered Listener.
 */
public class TaskView extends SurfaceView implements SurfaceHolder.Callback,
        TaskStateHelper.TaskStateChangeListener, ViewTreeObserver.OnComputeInternalInsetsListener {

    private static final String TAG = "TaskView";

    private static final int LAYER_Z = 1;

    private final CloseGuard mGuard = new CloseGuard();

    /**
     * A listener for various important actions on the TaskView including:
     *  - when the surface is first created
     *  - when the back key is pressed on the root of the embedded task
     *  - when the view is released
     */
    public interface Listener {

        /** Called when the back key is pressed on the root of the embedded task */
        default void onBackPressedOnTaskRoot(int taskId) {}

        /** Called when the surface view is ready */
        default void onInitialized() {}

        /** Called when the surface view is released */
        default void onReleased() {}

        default void onTaskCreated(int taskId, ComponentName name) {}

        default void onTaskRemovalStarted(int taskId) {}

        default void onTaskVisibilityChanged(int taskId, boolean visible) {}
    }

    /**
     * One transaction is reused for every reparent, and each use ends with apply.
     */
    private final SurfaceControl.Transaction mTransaction = new SurfaceControl.Transaction();
    private final SyncTransactionQueue mSyncQueue;
    private Executor mListenerExecutor;
    private Listener mListener;
    private boolean mSurfaceCreated;
    private boolean mNotifiedForInitialized;

    protected ActivityManager.RunningTaskInfo mTaskInfo;
    private WindowContainerToken mTaskToken;
    private SurfaceControl mTaskLeash;
    private boolean mReleased = false;
    private Region mObscuredTouchRegion;

    private final Rect mTmpRect = new Rect();
    private final Rect mTmpRootRect = new Rect();
    private final int[] mTmpLocation = new int[2];

    public TaskView(Context context, SyncTransactionQueue queue) {
        super(context, null, 0, 0, true /* disableBackgroundLayer */);

        mSyncQueue = queue;
        setUseAlpha();
        getHolder().addCallback(this);

        // Closed in performRelease; finalize warns if the view was never released.
        mGuard.open("release");
    }

    /**
     * A null mTaskToken is the "no task" signal checked throughout, so token, info and leash are
     * always cleared together.
     */
    public void resetTaskInfo() {
        mTaskInfo = null;
        mTaskToken = null;
        mTaskLeash = null;
    }

    private void performRelease() {
        if (LogUtils.isLoggableDebug()) {
            Log.d(TAG, "performRelease: caller = " + Debug.getCallers(5));
        }
        // Removed first so no surface callbacks arrive during or after release.
        getHolder().removeCallback(this);
        TaskStateHelper.removeListenerAllOfList(this);

        resetTaskInfo();
        if (mGuard != null) {
            mGuard.close();
        }
        notifyReleased();
    }

    public boolean isReleased() {
        return mReleased;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (mGuard != null) {
                mGuard.warnIfOpen();
                // Cleanup also runs here, but mReleased is not set, so isReleased stays false when
                // only finalization released the view.
                performRelease();
            }
        } finally {
            super.finalize();
        }
    }

    public void release() {
        mReleased = true;
        performRelease();
    }

    /**
     * Only one listener may be set on the view, throws an exception otherwise.
     */
    public void setListener(Executor executor, Listener listener) {
        if (mListener != null) {
            throw new IllegalStateException(
                    "Trying to set a listener when one has already been set");
        }
        mListener = listener;
        mListenerExecutor = executor;
    }

    /**
     * Input events over this TaskView are generally sent to the embedded task, however, we allow
     * the task to specify regions of this view that are actually still part of its window. So
     * input events that fall into the region specified are ignored by the TaskView. Normally this
     * is used for touch-interceptable elements (such as an input field) which the embedded task
     * doesn't control the window fully.
     */
    public void setObscuredTouchRect(Rect rect) {
        // Null clears the region; otherwise the rect is copied into a new Region.
        mObscuredTouchRegion = rect != null ? new Region(rect) : null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Initialized is reported even when no task has appeared yet.
        mSurfaceCreated = true;
        notifyInitialized();
        Log.d(TAG, "surfaceCreated: mTaskToken = " + mTaskToken);
        // No task yet; onTaskAppeared reparents the leash later because mSurfaceCreated is now
        // true.
        if (mTaskToken == null) {
            return;
        }
        mTransaction
                .reparent(mTaskLeash, getSurfaceControl())
                .setLayer(mTaskLeash, LAYER_Z)
                .show(mTaskLeash)
                .apply();
        // Reports the task as visible, since mSurfaceCreated is true.
        updateTaskVisibility();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mTaskToken == null) {
            // Nothing to update, task is not yet available
            return;
        }
        onLocationChanged();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        if (mTaskToken == null) {
            // Nothing to update, task is not yet available
            return;
        }
        // Unparent the task when this surface is destroyed
        mTransaction
                .reparent(mTaskLeash, null)
                .setLayer(mTaskLeash, LAYER_Z)
                .apply();

        // Reports the task as hidden, since mSurfaceCreated is now false.
        updateTaskVisibility();
    }

    @Override
    public String toString() {
        return "TaskView:" + (mTaskInfo != null ? mTaskInfo.taskId : "null");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnComputeInternalInsetsListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnComputeInternalInsetsListener(this);
    }

    @Override
    public void onComputeInternalInsets(ViewTreeObserver.InternalInsetsInfo inoutInfo) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "TaskView#onComputeInternalInsets");
        if (inoutInfo.touchableRegion.isEmpty()) {
            // When the touchableRegion is empty, the whole window can receive touch.
            // The whole area of this view's root may be used as touchable, however touch events
            // are sent to the embedded task. It's important that we don't add this portion
            // but allow the embedded task to specify the touchable region.
            inoutInfo.setTouchableInsets(
                    ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION);

            final View root = getRootView();
            // Get location relative the window
            root.getLocationInWindow(mTmpLocation);
            mTmpRootRect.set(mTmpLocation[0], mTmpLocation[1], root.getWidth(), root.getHeight());
            inoutInfo.touchableRegion.set(mTmpRootRect);
        }

        // Exclude the area taken up by the surface view from the touchable region since we
        // want the task to get events for that rather than us.
        getLocationInWindow(mTmpLocation);
        // Window coordinates of this view; at (100,200) with size 300x400 this gives
        // (100,200,400,600).
        mTmpRect.set(mTmpLocation[0], mTmpLocation[1],
                mTmpLocation[0] + getWidth(),
                mTmpLocation[1] + getHeight());
        inoutInfo.touchableRegion.op(mTmpRect, Region.Op.DIFFERENCE);

        // Add in any other views that request touches.
        if (mObscuredTouchRegion != null) {
            // The union comes after the difference, so obscured areas stay touchable for this
            // window even where they fall inside the surface rect.
            inoutInfo.touchableRegion.op(mObscuredTouchRegion, Region.Op.UNION);
        }
        // No early return between traceBegin and here, so every begin is paired with an end.
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public void onLocationChanged() {
        if (mTaskToken == null) {
            // Nothing to update, task is not yet available
            return;
        }
        // Update based on location on screen

        final WindowContainerTransaction wct = new WindowContainerTransaction();
        onLocationChanged(wct);
        // The transaction is built on the calling thread and then handed to the task view
        // transaction executor.
        OplusExecutors.INSTANCE.getTASK_VIEW_TRANSACTION_EXECUTOR().executeWithUx(() -> invokeOnLocationChanged(this, wct));
    }

    /** Queues the bounds transaction built in {@link #onLocationChanged()}. */
    public static void invokeOnLocationChanged(
            TaskView taskView, WindowContainerTransaction wct) {
        taskView.mSyncQueue.queue(wct);
    }

    /** Delivers the back-pressed-on-root event to the listener. */
    public static void invokeBackPressedOnTaskRoot(TaskView taskView, int taskId) {
        // Assumes a listener has been set; there is no null check.
        taskView.mListener.onBackPressedOnTaskRoot(taskId);
    }

    /** Delivers the initialized event to the listener. */
    public static void invokeInitialized(TaskView taskView) {
        // Assumes a listener has been set; there is no null check.
        taskView.mListener.onInitialized();
    }

    /** Delivers the released event to the listener. */
    public static void invokeReleased(TaskView taskView) {
        // Assumes a listener has been set; there is no null check.
        taskView.mListener.onReleased();
    }

    private void onLocationChanged(WindowContainerTransaction wct) {
        getBoundsOnScreen(mTmpRect);
        getRootView().getBoundsOnScreen(mTmpRootRect);
        // If root bounds are (0,0,1080,2400) and this view spans (-50,100,950,700), the view is
        // not contained and becomes (0,0,1000,600); the size is kept and only the position moves.
        if (!mTmpRootRect.contains(mTmpRect)) {
            // The TaskView's window is cropped by screen edge such that the window is outside the
            // screen, adjust we adjust the final bounds of the surface.
            // At the moment, we only consider position offset. if TaskView begins supporting
            // scaling, we will need to adjust the size here as well.
            mTmpRect.offsetTo(0, 0);
        }
        wct.setBounds(this.mTaskToken, mTmpRect);
    }

    /**
     * Initialized is sent at most once until notifyReleased clears the flag. It is only triggered
     * from surfaceCreated, so a listener set afterwards waits for the next surface creation.
     */
    public void notifyInitialized() {
        if (mListener != null) {
            if (!mNotifiedForInitialized) {
                mNotifiedForInitialized = true;
                mListenerExecutor.execute(() -> invokeInitialized(this));
            }
        }
    }

    public void notifyReleased() {
        if (mListener != null) {
            // Released is only reported after initialized was reported.
            if (mNotifiedForInitialized) {
                mListenerExecutor.execute(() -> invokeReleased(this));
                // Clearing the flag lets a later surfaceCreated report initialized again.
                mNotifiedForInitialized = false;
            }
        }
    }

    private void updateTaskVisibility() {
        if (LogUtils.isLoggableDebug()) {
            Log.d(TAG, "updateTaskVisibility: mSurfaceCreated = " + mSurfaceCreated
                    + ", caller = " + Debug.getCallers(5));
        }
        if (mListener != null && mTaskInfo != null) {
            // The task id is copied on this thread so a later resetTaskInfo cannot clear it first;
            // mSurfaceCreated is read only when the lambda runs.
            int taskId = mTaskInfo.taskId;
            mListenerExecutor.execute(() -> mListener.onTaskVisibilityChanged(taskId, mSurfaceCreated));
        }
    }

    @Override
    public void onTaskAppeared(ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
        // Token and leash are stored before the surface check so a later surfaceCreated can
        // reparent the leash.
        mTaskInfo = taskInfo;
        mTaskToken = taskInfo.token;
        mTaskLeash = leash;
        if (mSurfaceCreated) {
            // Surface is ready, so just reparent the task to this surface control
            mTransaction
                    .reparent(mTaskLeash, getSurfaceControl())
                    .setLayer(mTaskLeash, LAYER_Z)
                    .show(mTaskLeash)
                    .apply();
        } else {
            // The surface has already been destroyed before the task has appeared,
            // so go ahead and hide the task entirely
            updateTaskVisibility();
        }

        // Bounds are set whether or not the surface exists yet.
        onLocationChanged();

        if (taskInfo.taskDescription != null) {
            // The color is read now and applied inside the synced transaction.
            final int backgroundColor = taskInfo.taskDescription.getBackgroundColor();
            mSyncQueue.runInSync(t -> setResizeBackgroundColor(t, backgroundColor));
        }

        if (mListener != null) {
            int taskId = taskInfo.taskId;
            ComponentName baseActivity = taskInfo.baseActivity;
            mListenerExecutor.execute(() -> mListener.onTaskCreated(taskId, baseActivity));
        }
    }

    @Override
    public void onTaskVanished(ActivityManager.RunningTaskInfo taskInfo) {
        // Ignore tasks other than the one currently embedded.
        if (mTaskToken == null || !mTaskToken.equals(taskInfo.token)) {
            return;
        }
        if (mListener != null) {
            int taskId = taskInfo.taskId;
            mListenerExecutor.execute(() -> mListener.onTaskRemovalStarted(taskId));
        }
        mTransaction
                .reparent(mTaskLeash, null)
                .setLayer(mTaskLeash, LAYER_Z)
                .apply();
        // Reset only after the reparent, which still needs mTaskLeash.
        resetTaskInfo();
    }

    @Override
    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo info) {
        if (info.taskDescription != null) {
            setResizeBackgroundColor(info.taskDescription.getBackgroundColor());
        }
    }

    @Override
    public void onBackPressedOnTaskRoot(ActivityManager.RunningTaskInfo taskInfo) {
        // Only the embedded task's back press is forwarded, and only when a listener is set.
        if (mTaskToken != null && mTaskToken.equals(taskInfo.token)
                && mListener != null) {
            int taskId = taskInfo.taskId;
            mListenerExecutor.execute(() -> invokeBackPressedOnTaskRoot(this, taskId));
        }
    }

    @Override
    public void onTransitionFinish(boolean isLaunching) {

    }

    @Override
    public void onTaskListenerReleased() {

    }

    @Override
    public void onLandScapeSceneExit(boolean force) {

    }
}
