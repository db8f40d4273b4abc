/*
 * Routes window-shell task events, display rotation and IME changes, and setting and user
 * broadcasts to per-zoom-task ZoomRootTaskManager instances. onZoomEnter creates a manager keyed
 * by the root task id in mRootTaskManagers, and onZoomExit removes it. Task callbacks for child
 * tasks are resolved to their parent id so they reach the same manager. Every access to that map
 * in the shown methods goes through forAllRootTaskManagers or forSpecifiedRootTaskManager, which
 * run the consumer while holding mManagersLock. Fixed rotation is tracked per display by a delayed
 * runnable that clears the state after a timeout if no finish event arrives.
 */
package com.oplus.zoom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.SurfaceControl;
import android.window.DisplayAreaInfo;
import android.window.TaskAppearedInfo;
import android.window.WindowContainerToken;
import android.window.WindowContainerTransaction;

import com.android.launcher3.ConfigChangeConsumer;
import com.android.launcher3.stack.view.BreenoEntryRunnable;
import com.android.launcher3.FunctionConsumer;
import com.android.launcher3.TaskInfoConsumer;
import com.android.quickstep.views.IndicatorClickListener;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomInsetsController;
import com.oplus.zoom.common.ZoomSettingDispatcher;
import com.oplus.zoom.ui.IZoomUiManager;
import com.oplus.zoom.ui.common.ZoomSharedPrefHelper;
import com.oplus.zoomwindow.IOplusZoomTaskInfoCallback;
import com.oplus.zoomwindow.OplusZoomTaskInfo;

import java.util.function.Consumer;

public class ZoomRootTaskController implements ShellTaskOrganizer.TaskListener, ZoomDisplayController.DisplayChangedListener, ZoomInsetsController.ImePositionListener {
    private static final String TAG = "ZoomController";
    private static final int TIME_OUT_FOR_CLEAR_FIX_ROTATION = 3000;
    /**
     * Active managers keyed by root task id; read and written only while mManagersLock is held,
     * including the removal done inside onZoomExit's consumer.
     */
    private final SparseArray<ZoomRootTaskManager> mRootTaskManagers = new SparseArray<>();
    private final Object mManagersLock = new Object();
    private final SparseArray<ZoomRootTaskManager> mFloatTaskManagers = new SparseArray<>();
    private final SparseArray<OplusZoomTaskInfo> mFloatZoomTasksInfo = new SparseArray<>();
    /**
     * Pending timeout runnables per display id. A key being present is what
     * isWaitForFixRotationEnd reports, so the entry must be removed whenever its rotation ends.
     * Access is synchronized on the map itself, not on mManagersLock.
     */
    private ArrayMap<Integer, Runnable> mTimeoutClearFixRotationRunnables = new ArrayMap<>();
    private final Context mContext;
    private final ZoomController mZoomController;
    private final ShellExecutor mMainExecutor;
    private final ShellExecutor mAnimExecutor;
    private final SyncTransactionQueue mSyncQueue;
    private final IZoomUiManager mUiManager;
    /**
     * Setting and broadcast handlers; every zoom-state change they trigger is posted to the main
     * executor rather than run on the dispatcher's thread.
     */
    private ZoomSettingDispatcher.CallbackListener mCallbackListener = new ZoomSettingDispatcher.CallbackListener() {
        Uri childrenModeSetting;
        Uri mSuperPowerModeSetting;

        {
            this.mSuperPowerModeSetting = Settings.System.getUriFor("super_powersave_launcher_enter");
            this.childrenModeSetting = Settings.Global.getUriFor("children_mode_on");
        }

        @Override // com.oplus.zoom.common.ZoomSettingDispatcher.CallbackListener
        public void onUserSwitched(int i) {
            // taskId -1 makes requestChangeZoomState apply the flag to every registered manager,
            // so a user switch affects all zoom tasks at once.
            ZoomRootTaskController.this.getMainExecutor(ZoomRootTaskController.this).execute(() -> ZoomRootTaskController.this.requestChangeZoomState(-1, 6, true, false));
        }

        @Override // com.oplus.zoom.common.ZoomSettingDispatcher.CallbackListener
        public void onSettingChanged(boolean z, Uri uri, int i) {
            // The children-mode branch only acts when the global value reads 1, so turning the
            // mode off does nothing here; any other URI is ignored.
            if (uri.equals(this.mSuperPowerModeSetting)) {
                ZoomRootTaskController.this.getMainExecutor(ZoomRootTaskController.this).execute(() -> ZoomRootTaskController.this.requestChangeZoomState(-1, 6, true, false));
            } else if (uri.equals(this.childrenModeSetting) && Settings.Global.getInt(ZoomRootTaskController.this.getContext(ZoomRootTaskController.this).getContentResolver(), "children_mode_on", 0) == 1) {
                ZoomRootTaskController.this.getMainExecutor(ZoomRootTaskController.this).execute(() -> hideZoomWindow());
            }
        }

        private void hideZoomWindow() {
            ReflectionHelper.OplusZoomWindowManager_hideZoomWindow(13);
        }

        @Override // com.oplus.zoom.common.ZoomSettingDispatcher.CallbackListener
        public void onBroadCastReceive(Context context, Intent intent) {
            // Guards against a null intent or empty action before the string comparison below
            // would throw.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals("android.intent.action.USER_REMOVED")) {
                // Falls back to 0 when the extra is missing, so the removals would then target the
                // keys suffixed with 0, e.g. "handle_tip_0".
                int intExtra = intent.getIntExtra("android.intent.extra.user_handle", 0);
                LogD.d(ZoomRootTaskController.TAG, "onBroadCastReceive userId=" + intExtra);
                ZoomSharedPrefHelper.remove(ZoomRootTaskController.this.getContext(ZoomRootTaskController.this), "handle_tip_" + intExtra);
                ZoomSharedPrefHelper.remove(ZoomRootTaskController.this.getContext(ZoomRootTaskController.this), "scale_tip_" + intExtra);
                ZoomSharedPrefHelper.remove(ZoomRootTaskController.this.getContext(ZoomRootTaskController.this), "simple_mode_tip_" + intExtra);
                ZoomSharedPrefHelper.remove(ZoomRootTaskController.this.getContext(ZoomRootTaskController.this), "mini_tip_" + intExtra);
                ZoomSharedPrefHelper.remove(ZoomRootTaskController.this.getContext(ZoomRootTaskController.this), "flexible_long_tip_" + intExtra);
            }
        }
    };

    /**
     * Registers with three singletons during construction, so callbacks can arrive as soon as this
     * returns, even before any manager exists; they are then no-ops.
     */
    public ZoomRootTaskController(Context context, SyncTransactionQueue syncQueue, ShellExecutor mainExecutor, ShellExecutor animExecutor, IZoomUiManager uiManager, ZoomController zoomController) {
        this.mSyncQueue = syncQueue;
        this.mContext = context;
        this.mMainExecutor = mainExecutor;
        this.mAnimExecutor = animExecutor;
        this.mZoomController = zoomController;
        this.mUiManager = uiManager;
        ZoomDisplayController.getInstance().registerDisplayChangedListener(this);
        ZoomInsetsController.getInstance().addImePositionListener(this);
        ZoomSettingDispatcher.getInstance().addCallbackListener(this.mCallbackListener);
    }

    public static void notifyZoomTaskChanged(OplusZoomTaskInfo oplusZoomTaskInfo, ZoomRootTaskManager zoomRootTaskManager) {
        zoomRootTaskManager.onZoomTaskChanged(oplusZoomTaskInfo);
    }

    @Override // com.oplus.zoom.common.ZoomDisplayController.DisplayChangedListener
    public void onDisplayChanged(int i, int i2, Configuration configuration) {
        forAllRootTaskManagers(manager -> manager.onDisplayChanged(i, i2, configuration));
    }

    /**
     * Only acts if a runnable is still stored for the display, so managers get
     * onFixedRotationFinished at most once per started rotation, whether the finish event or the
     * timeout arrives first.
     */
    private void clearFixRotationFlag(int i) {
        Runnable fixRotationRunnable = getFixRotationRunnable(i);
        if (fixRotationRunnable != null) {
            this.mMainExecutor.removeCallbacks(fixRotationRunnable);
            removeFixRotationRunnable(i);
            forAllRootTaskManagers(manager -> manager.onFixedRotationFinished(i));
        }
    }

    /**
     * Restarts the timeout on each call: an earlier pending runnable for the same display is
     * cancelled and its map entry replaced. Example: start on display 0 at 0 ms and again at 1000
     * ms gives one clear at 4000 ms unless a finish event comes sooner.
     */
    @Override // com.oplus.zoom.common.ZoomDisplayController.DisplayChangedListener
    public void onFixedRotationStarted(int i, int i2) {
        Runnable fixRotationRunnable = getFixRotationRunnable(i);
        if (fixRotationRunnable != null) {
            this.mMainExecutor.removeCallbacks(fixRotationRunnable);
        }
        // The runnable calls clearFixRotationFlag itself, which finds itself in the map, removes
        // it and notifies managers; removeCallbacks on an already-run runnable has no effect.
        Runnable runnable = () -> clearFixRotationFlag(i);
        this.mMainExecutor.executeDelayed(runnable, 3000L);
        addFixRotationRunnable(i, runnable);
        forAllRootTaskManagers(manager -> manager.onFixedRotationStarted(i, i2));
    }

    @Override // com.oplus.zoom.common.ZoomDisplayController.DisplayChangedListener
    public void onFixedRotationFinished(int i) {
        clearFixRotationFlag(i);
    }

    @Override // com.oplus.zoom.common.ZoomInsetsController.ImePositionListener
    public void onImePositionChanged(int i, boolean z, int i2, boolean z2) {
        forAllRootTaskManagers(manager -> manager.onImePositionChanged(i, z, i2, z2));
    }

    /**
     * Stored after scheduling; the executor runs on the main thread, so the timeout cannot fire
     * before this put when called from the main thread.
     */
    private void addFixRotationRunnable(int i, Runnable runnable) {
        synchronized (this.mTimeoutClearFixRotationRunnables) {
            this.mTimeoutClearFixRotationRunnables.put(Integer.valueOf(i), runnable);
        }
    }

    private Runnable getFixRotationRunnable(int i) {
        Runnable runnable;
        synchronized (this.mTimeoutClearFixRotationRunnables) {
            runnable = this.mTimeoutClearFixRotationRunnables.get(Integer.valueOf(i));
        }
        return runnable;
    }

    private void removeFixRotationRunnable(int i) {
        synchronized (this.mTimeoutClearFixRotationRunnables) {
            this.mTimeoutClearFixRotationRunnables.remove(Integer.valueOf(i));
        }
    }

    /**
     * Empties the map without cancelling the scheduled runnables; any that later fire find no
     * entry and return without notifying managers.
     */
    private void clearFixRotationRunnable() {
        synchronized (this.mTimeoutClearFixRotationRunnables) {
            this.mTimeoutClearFixRotationRunnables.clear();
        }
    }

    public static void copyCurrentZoomTaskInfo(OplusZoomTaskInfo oplusZoomTaskInfo, ZoomRootTaskManager zoomRootTaskManager) {
        oplusZoomTaskInfo.copy(zoomRootTaskManager.getCurrentZoomTaskInfo());
    }

    public static void dispatchConfigChanged(Configuration configuration, ZoomRootTaskManager zoomRootTaskManager) {
        zoomRootTaskManager.onConfigChanged(configuration);
    }

    public static void dispatchRecentHomeClicked(ZoomRootTaskManager zoomRootTaskManager) {
        zoomRootTaskManager.onRecentHomeClicked();
    }

    public static void dispatchTaskVanished(ActivityManager.RunningTaskInfo runningTaskInfo, ZoomRootTaskManager zoomRootTaskManager) {
        zoomRootTaskManager.onTaskVanished(runningTaskInfo);
    }

    public static void exitZoomOnTaskVanished(ZoomRootTaskController zoomRootTaskController, ActivityManager.RunningTaskInfo runningTaskInfo, ZoomRootTaskManager zoomRootTaskManager) {
        zoomRootTaskController.onZoomExit(null, runningTaskInfo);
    }

    /**
     * Static accessors taking the controller explicitly, used by the anonymous listener to reach
     * the outer instance's fields.
     */
    public static Context getContext(ZoomRootTaskController zoomRootTaskController) {
        return zoomRootTaskController.mContext;
    }

    public static ShellExecutor getMainExecutor(ZoomRootTaskController zoomRootTaskController) {
        return zoomRootTaskController.mMainExecutor;
    }

    /**
     * Holds mManagersLock for the whole loop, so a consumer that calls back into
     * forSpecifiedRootTaskManager on the same thread re-enters the lock. Null slots are skipped.
     */
    public void forAllRootTaskManagers(Consumer<ZoomRootTaskManager> consumer) {
        synchronized (this.mManagersLock) {
            LogD.d(TAG, "forAllRootTaskManagers  managerSize = " + this.mRootTaskManagers.size());
            for (int i = 0; i < this.mRootTaskManagers.size(); i++) {
                ZoomRootTaskManager valueAt = this.mRootTaskManagers.valueAt(i);
                if (valueAt != null) {
                    consumer.accept(valueAt);
                }
            }
        }
    }

    /**
     * Does nothing when no manager is registered for the id, so events for tasks not in zoom mode
     * are dropped silently.
     */
    public void forSpecifiedRootTaskManager(int i, Consumer<ZoomRootTaskManager> consumer) {
        synchronized (this.mManagersLock) {
            ZoomRootTaskManager zoomRootTaskManager = this.mRootTaskManagers.get(i);
            if (zoomRootTaskManager != null) {
                consumer.accept(zoomRootTaskManager);
            }
        }
    }

    /**
     * True from onFixedRotationStarted until the finish event or the timeout clears the display's
     * entry.
     */
    public boolean isWaitForFixRotationEnd(int i) {
        return getFixRotationRunnable(i) != null;
    }

    public void notifyZoomRotateChanged(int i, int i2, OplusZoomTaskInfo oplusZoomTaskInfo) {
        this.mZoomController.notifyZoomRotateChanged(i, i2, oplusZoomTaskInfo);
    }

    public void notifyZoomStateChange(OplusZoomTaskInfo oplusZoomTaskInfo) {
        this.mZoomController.notifyZoomStateChange(oplusZoomTaskInfo);
    }

    public void onConfigChanged(Configuration configuration) {
        forAllRootTaskManagers(new ConfigChangeConsumer(configuration, 4));
    }

    @Override // com.oplus.zoom.common.ZoomDisplayController.DisplayChangedListener
    public void onRotateDisplay(int i, int i2, int i3, DisplayAreaInfo displayAreaInfo, WindowContainerTransaction windowContainerTransaction) {
        forAllRootTaskManagers(manager -> manager.onRotateDisplay(i, i2, i3, displayAreaInfo, windowContainerTransaction));
    }

    public void onSplitDragAnimationEnd(boolean z) {
        forAllRootTaskManagers(manager -> manager.onSplitDragAnimationEnd(z));
    }

    public void onSplitDragAnimationStart(boolean z) {
        forAllRootTaskManagers(manager -> manager.onSplitDragAnimationStart(z));
    }

    @Override // com.android.wm.shell.ShellTaskOrganizer.TaskListener
    public void onTaskAppeared(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl surfaceControl) {
        // A child task is routed to its parent's manager; a task without a parent uses its own id,
        // matching the root-task key used in onZoomEnter.
        forSpecifiedRootTaskManager(runningTaskInfo.hasParentTask() ? runningTaskInfo.parentTaskId : runningTaskInfo.taskId, manager -> manager.onTaskAppeared(runningTaskInfo, surfaceControl));
    }

    @Override // com.android.wm.shell.ShellTaskOrganizer.TaskListener
    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo runningTaskInfo) {
        LogD.d(TAG, "onTaskInfoChanged taskInfo = " + runningTaskInfo);
        // Same parent resolution as onTaskAppeared; the leash is fetched for the changed task's
        // own id, not the resolved parent id.
        int i = runningTaskInfo.hasParentTask() ? runningTaskInfo.parentTaskId : runningTaskInfo.taskId;
        forSpecifiedRootTaskManager(i, manager -> manager.onTaskInfoChanged(runningTaskInfo, this.mZoomController.getLeash(runningTaskInfo.taskId)));
    }

    @Override // com.android.wm.shell.ShellTaskOrganizer.TaskListener
    public void onTaskVanished(ActivityManager.RunningTaskInfo runningTaskInfo) {
        LogD.d(TAG, "onTaskVanished taskInfo = " + runningTaskInfo);
        // Every manager is told about the vanished task first, whether it is a child or a root
        // task.
        forAllRootTaskManagers(new BreenoEntryRunnable(runningTaskInfo, 2));
        // Child tasks stop here; only a root task's disappearance reaches its own manager through
        // the second dispatch.
        if (runningTaskInfo.hasParentTask()) {
            return;
        }
        forSpecifiedRootTaskManager(runningTaskInfo.taskId, new TaskInfoConsumer(1, this, runningTaskInfo));
    }

    /**
     * Ignores the call entirely when the leash is null or invalid, so no manager is created or
     * registered in that case.
     */
    public void onZoomEnter(OplusZoomTaskInfo oplusZoomTaskInfo, ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl surfaceControl) {
        LogD.d(TAG, "onZoomEnter zoomTaskInfo = " + oplusZoomTaskInfo);
        if (surfaceControl != null && surfaceControl.isValid()) {
            synchronized (this.mManagersLock) {
                int i = runningTaskInfo.taskId;
                ZoomRootTaskManager zoomRootTaskManager = this.mRootTaskManagers.get(i);
                if (zoomRootTaskManager == null) {
                    // Reuses an existing manager for a repeated enter on the same task instead of
                    // replacing it, so its state carries over.
                    zoomRootTaskManager = new ZoomRootTaskManager(this.mContext, this.mSyncQueue, this.mMainExecutor, this.mAnimExecutor, this.mUiManager, this);
                    this.mRootTaskManagers.put(i, zoomRootTaskManager);
                }
                zoomRootTaskManager.onZoomEnter(oplusZoomTaskInfo, runningTaskInfo, surfaceControl);
                // The transition listener is keyed by the same task id, and onZoomExit unregisters
                // it by that id.
                this.mZoomController.registerTransitionListener(i, zoomRootTaskManager);
                SparseArray<TaskAppearedInfo> allAppearedTasks = this.mZoomController.getAllAppearedTasks();
                if (allAppearedTasks != null && allAppearedTasks.size() != 0) {
                    // Replays onTaskInfoChanged for child tasks that appeared before this manager
                    // existed, so it catches up on children whose onTaskInfoChanged would
                    // otherwise have been dropped by forSpecifiedRootTaskManager.
                    for (int size = allAppearedTasks.size() - 1; size >= 0; size--) {
                        TaskAppearedInfo valueAt = allAppearedTasks.valueAt(size);
                        // Children are matched against oplusZoomTaskInfo.taskId and a windowing
                        // mode of 100, while the manager itself was keyed by
                        // runningTaskInfo.taskId.
                        if (valueAt != null && valueAt.getTaskInfo().parentTaskId == oplusZoomTaskInfo.taskId && valueAt.getTaskInfo().getWindowingMode() == 100) {
                            SurfaceControl leash = this.mZoomController.getLeash(valueAt.getTaskInfo().taskId);
                            zoomRootTaskManager.onTaskInfoChanged(valueAt.getTaskInfo(), leash);
                            LogD.d(TAG, "trigger taskInfoChanged for child task : " + valueAt.getTaskInfo() + " leash : " + leash);
                        }
                    }
                }
            }
        } else {
            LogD.e(TAG, "onZoomEnter leash is null or not valid");
        }
    }

    /**
     * The manager is told to exit before its listener is unregistered and it is dropped from the
     * map; with no manager for the id, nothing happens.
     */
    public void onZoomExit(OplusZoomTaskInfo oplusZoomTaskInfo, ActivityManager.RunningTaskInfo runningTaskInfo) {
        LogD.d(TAG, "onZoomExit zoomTaskInfo = " + oplusZoomTaskInfo);
        int i = runningTaskInfo.taskId;
        forSpecifiedRootTaskManager(i, manager -> {
            manager.onZoomExit(runningTaskInfo);
            this.mZoomController.unRegisterTransitionListener(i);
            // Removal happens inside the consumer, still under mManagersLock, so no other thread
            // sees a half-removed entry.
            this.mRootTaskManagers.remove(i);
        });
    }

    public void onZoomTaskChanged(OplusZoomTaskInfo oplusZoomTaskInfo) {
        LogD.d(TAG, "onZoomTaskChanged zoomTaskInfo = " + oplusZoomTaskInfo);
        forSpecifiedRootTaskManager(oplusZoomTaskInfo.taskId, new FunctionConsumer(oplusZoomTaskInfo, 3));
    }

    public void onZoomTaskEvent(int taskId, int event) {
        LogD.d(TAG, "notifyZoomTaskEvent taskId = " + taskId + ", event = " + event);
        forSpecifiedRootTaskManager(taskId, manager -> manager.onZoomTaskEvent(event));
    }

    public void requestAnimationStart() {
        this.mZoomController.onTransitionStart();
    }

    /**
     * taskId -1 broadcasts the request to every manager; any other id reaches only that task's
     * manager, or nothing if none is registered.
     */
    public void requestChangeZoomState(int taskId, int flag, boolean z, boolean z2) {
        LogD.d(TAG, "requestChangeZoomState taskId = " + taskId + ", flag = " + flag);
        if (taskId == -1) {
            forAllRootTaskManagers(manager -> {
                LogD.d(TAG, "requestChangeZoomState  taskId = " + taskId);
                manager.requestChangeZoomState(flag, z, z2);
            });
        } else {
            forSpecifiedRootTaskManager(taskId, manager -> {
                LogD.d(TAG, "requestChangeZoomState  taskId = " + taskId);
                manager.requestChangeZoomState(flag, z, z2);
            });
        }
    }

    public void requestChangeZoomTask(WindowContainerToken windowContainerToken, int i, boolean z) {
        this.mZoomController.requestChangeZoomTask(windowContainerToken, i, z);
    }

    public void setInputToken(WindowContainerToken windowContainerToken, IBinder iBinder) {
        this.mZoomController.setInputToken(windowContainerToken, iBinder);
    }

    /**
     * The result object starts freshly constructed; if no manager matches the id, the callback
     * still receives that unfilled object.
     */
    public void getCurrentZoomTaskInfo(int taskId, IOplusZoomTaskInfoCallback iOplusZoomTaskInfoCallback) {
        try {
            LogD.d(TAG, "getCurrentZoomTaskInfo taskId = " + taskId);
            OplusZoomTaskInfo oplusZoomTaskInfo = new OplusZoomTaskInfo();
            if (taskId == -1) {
                forAllRootTaskManagers(new IndicatorClickListener(oplusZoomTaskInfo, 2));
            } else {
                // Copies into the shared result object inside the lock, so the snapshot cannot
                // change while the map is being read.
                forSpecifiedRootTaskManager(taskId, manager -> {
                    LogD.d(TAG, "forSpecifiedRootTaskManager taskId = " + taskId);
                    oplusZoomTaskInfo.copy(manager.getCurrentZoomTaskInfo());
                });
            }
            // The callback is invoked after the lock is released; a RemoteException from it is
            // only logged and not rethrown.
            iOplusZoomTaskInfoCallback.onZoomInfoCallback(oplusZoomTaskInfo);
        } catch (RemoteException e) {
            LogD.e(TAG, "exception = " + e);
        }
    }

    /**
     * Every registered manager receives the recents home click, regardless of which task it owns.
     */
    public void onRecentHomeClicked() {
        LogD.d(TAG, "onRecentHomeClicked");
        forAllRootTaskManagers(new RecentHomeClickedConsumer());
    }
}
