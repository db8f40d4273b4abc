/*
 * Routes flexible-task lifecycle callbacks from the shell task organizer, a binder task listener
 * and display changes to one FlexibleTaskManager per task id. The managers live in a SparseArray
 * guarded by mManagersLock. initialize must run before any callback arrives, because it builds the
 * listener and the shared tips and animation objects that every path uses. The organizer-facing
 * methods filter tasks, then FlexibleTaskListener posts work to the main executor. Under the lock,
 * that work creates a manager the first time a task id is seen, forwards the event, and removes
 * the manager when the task vanishes. User switches and display configuration changes are
 * broadcast to every live manager.
 */
package com.oplus.flexibletask;

import android.app.ActivityManager;
import android.app.UserSwitchObserver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.SurfaceControl;

import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.ShellExecutor;
import com.oplus.flexibletask.animation.FlexibleAnimationManager;
import com.oplus.flexibletask.seekbar.FlexibleSeekBarManager;
import com.oplus.flexibletask.settings.FlexibleSettingsObserver;
import com.oplus.flexibletask.tips.TipsController;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexibletask.utils.LogUtils;
import com.oplus.flexiblewindow.IFlexibleTaskListener;

import java.util.function.Consumer;

public class FlexibleController {

    public static final String TAG = "FlexibleController";

    /**
     * Keyed by task id. An entry exists from the first appeared, changed or system-event callback
     * for that task until onFlexibleTaskVanished removes it.
     */
    private final SparseArray<FlexibleTaskManager> mFlexibleManagers = new SparseArray<>();

    private Context mContext;
    private ShellTaskOrganizer mShellTaskOrganizer;
    private Handler mMainHandler;
    private ShellExecutor mMainExecutor;
    private DisplayController mDisplayController;
    private FlexibleAnimationManager mAnimationManager;
    private FlexibleTaskListener mListener;
    private TipsController mTipsController;
    /**
     * Guards mFlexibleManagers for both iteration helpers and every listener callback. Java
     * monitors are reentrant, which onFlexibleTaskVanished relies on when it locks again inside
     * forSpecifiedTaskManager.
     */
    private final Object mManagersLock = new Object();
    /**
     * Menu size shared by all task managers. A task manager resets it to null when display density
     * changes.
     */
    private Point mMenuSize = null;
    private static volatile FlexibleController sFlexibleController;

    public FlexibleController() { }

    /**
     * Double-checked locking on the volatile field returns one shared instance, and every
     * FlexibleTaskManager is built with this instance.
     */
    public static FlexibleController getInstance() {
        if (sFlexibleController == null) {
            synchronized (FlexibleController.class) {
                if (sFlexibleController == null) {
                    sFlexibleController = new FlexibleController();
                }
            }
        }
        return sFlexibleController;
    }

    /**
     * A RemoteException is only logged, so in that case no user-switch cleanup ever reaches the
     * managers.
     */
    private void registerUserSwitchObserver() {
        try {
            ActivityManager.getService().registerUserSwitchObserver(new FlexibleSwitchObserver(),
                    TAG);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "registerUserSwitchObserver error, e: " + e);
        }
    }

    /**
     * Runs each consumer synchronously on the calling thread while holding the lock for the whole
     * loop, so other callbacks wait until every consumer returns. Null slots are skipped.
     */
    public void forAllTaskManagers(Consumer<FlexibleTaskManager> task) {
        synchronized (mManagersLock) {
            LogUtils.d(TAG, "forAllTaskManagers  managerSize = " + mFlexibleManagers.size());
            for (int i = 0; i < mFlexibleManagers.size(); i++) {
                FlexibleTaskManager taskManager = mFlexibleManagers.valueAt(i);
                if (taskManager != null) {
                    task.accept(taskManager);
                }
            }
        }
    }

    /**
     * Does nothing when no manager is stored for the id.
     */
    public void forSpecifiedTaskManager(int taskId, Consumer<FlexibleTaskManager> task) {
        synchronized (mManagersLock) {
            final FlexibleTaskManager taskManager = mFlexibleManagers.get(taskId);
            if (taskManager != null) {
                task.accept(taskManager);
            }
        }
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public Point getMenuSize() {
        return mMenuSize;
    }

    /**
     * mListener must be created before it is registered with FlexibleUtils and the display
     * controller. The tips controller and animation manager must also exist before any callback
     * constructs a task manager, since each manager receives them.
     */
    public void initialize(Context context, DisplayController displayController,
                           ShellTaskOrganizer shellTaskOrganizer,
                           Handler mainHandler, ShellExecutor mainExecutor) {
        mContext = context;
        mDisplayController = displayController;
        mShellTaskOrganizer = shellTaskOrganizer;
        mMainHandler = mainHandler;
        mMainExecutor = mainExecutor;
        mTipsController = new TipsController(context, mainHandler);
        mAnimationManager = new FlexibleAnimationManager(context, mainHandler);
        mListener = new FlexibleTaskListener();
        FlexibleUtils.registerFlexibleTaskListener(mListener);
        registerUserSwitchObserver();
        mShellTaskOrganizer.setFlexibleController(this);
        mDisplayController.addDisplayWindowListener(mListener);
        FlexibleSettingsObserver.getInstance().init(mContext, mMainHandler);
        FlexibleSeekBarManager.getInstance().init(mContext, mMainHandler);
        FlexibleThermalDialogManager.getInstance().init(mContext, mMainHandler);
        LogUtils.d(TAG, "FlexibleController init ***");
    }

    public void onTaskAppeared(ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
        // Tasks that are not flexible or have no caption are ignored, and no manager is created
        // for them.
        if (FlexibleUtils.isFlexibleTaskAndHasCaption(taskInfo)) {
            mListener.onFlexibleTaskAppeared(taskInfo, leash);
        }
    }

    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
        if (FlexibleUtils.isFlexibleTaskAndHasCaption(taskInfo)) {
            mListener.onFlexibleTaskChanged(taskInfo, leash);
        } else {
            onTaskVanished(taskInfo);
        }
    }

    public void onTaskVanished(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo != null) {
            synchronized (mManagersLock) {
                final int taskId = taskInfo.taskId;
                // Only tracked tasks are forwarded. The actual removal happens later on the main
                // executor.
                if (mFlexibleManagers.contains(taskId)) {
                    mListener.onFlexibleTaskVanished(taskInfo);
                }
            }
        }
    }

    public void setMenuSize(Point size) {
        mMenuSize = size;
    }

    public final class FlexibleSwitchObserver extends UserSwitchObserver {

        public void onUserSwitchComplete(int userId) throws RemoteException {
            super.onUserSwitchComplete(userId);
            LogUtils.d(TAG, "onUserSwitchComplete, userId = " + userId);
            // The binder callback hops to the main executor before touching any manager.
            mMainExecutor.execute(() -> {
                forAllTaskManagers(flexibleTaskManager -> flexibleTaskManager.onUserSwitchComplete(
                        userId));
            });
        }
    }

    /**
     * Acts both as the binder listener registered through FlexibleUtils and as a display listener.
     * Each callback posts its work to mMainExecutor instead of running on the caller's thread.
     */
    public class FlexibleTaskListener extends IFlexibleTaskListener.Stub
            implements DisplayController.OnDisplaysChangedListener {

        public void notifySystemEvent(ActivityManager.RunningTaskInfo taskInfo, int event) {
            mMainExecutor.execute(() -> {
                int taskId = taskInfo.taskId;
                synchronized (mManagersLock) {
                    FlexibleTaskManager flexibleTaskManager = mFlexibleManagers.get(taskId);
                    // A system event can be the first sign of a task. A missing manager is created
                    // and sent onFlexibleTaskAppeared before the event, because the manager
                    // ignores events until that call has built its menu manager.
                    if (flexibleTaskManager == null) {
                        flexibleTaskManager = new FlexibleTaskManager(mContext, mMainHandler,
                                mDisplayController, mTipsController, mAnimationManager,
                                FlexibleController.getInstance());
                        mFlexibleManagers.put(taskId, flexibleTaskManager);
                        flexibleTaskManager.onFlexibleTaskAppeared(taskInfo,
                                FlexibleUtils.getFleixbleTaskSurfaceControl(taskInfo));
                        LogUtils.d(TAG, "notifySystemEvent taskId =  " + taskId
                                + " change to flexible");
                    }
                    flexibleTaskManager.notifySystemEvent(taskInfo, event);
                    // The seek bar manager receives every event, after the task manager has
                    // handled it.
                    FlexibleSeekBarManager.getInstance().notifySystemEvent(taskInfo, event);
                }
            });
        }

        public void onDisplayConfigurationChanged(int displayId, Configuration newConfig) {
            mMainExecutor.execute(() -> {
                // Broadcast to every manager regardless of displayId. Each manager compares the
                // change against its own recorded layout.
                forAllTaskManagers(taskManager -> taskManager.onDisplayConfigurationChanged(
                        displayId, newConfig));
            });
        }

        public void onFlexibleTaskAppeared(ActivityManager.RunningTaskInfo taskInfo,
                                           SurfaceControl leash) {
            mMainExecutor.execute(() -> {
                // A null taskInfo is dropped before any lookup or manager creation.
                if (taskInfo == null) {
                    return;
                }
                LogUtils.d(TAG, "onFlexibleTaskAppeared taskId = " + taskInfo.taskId);
                synchronized (mManagersLock) {
                    int taskId = taskInfo.taskId;
                    FlexibleTaskManager flexibleTaskManager = mFlexibleManagers.get(taskId);
                    if (flexibleTaskManager == null) {
                        flexibleTaskManager = new FlexibleTaskManager(mContext, mMainHandler,
                                mDisplayController, mTipsController, mAnimationManager,
                                FlexibleController.getInstance());
                        mFlexibleManagers.put(taskId, flexibleTaskManager);
                    }
                    // An existing manager is reused and re-initialized through
                    // onFlexibleTaskAppeared, which rebuilds its menu manager and display record.
                    flexibleTaskManager.onFlexibleTaskAppeared(taskInfo, leash);
                }
            });
        }

        public void onFlexibleTaskChanged(ActivityManager.RunningTaskInfo taskInfo,
                                          SurfaceControl leash) {
            mMainExecutor.execute(() -> {
                int taskId = taskInfo.taskId;
                synchronized (mManagersLock) {
                    FlexibleTaskManager flexibleTaskManager = mFlexibleManagers.get(taskId);
                    // A change for an untracked task first runs the appeared path, giving the
                    // manager a menu and display record, and then applies the change as well.
                    if (flexibleTaskManager == null) {
                        flexibleTaskManager = new FlexibleTaskManager(mContext, mMainHandler,
                                mDisplayController, mTipsController, mAnimationManager,
                                FlexibleController.getInstance());
                        mFlexibleManagers.put(taskId, flexibleTaskManager);
                        flexibleTaskManager.onFlexibleTaskAppeared(taskInfo, leash);
                        LogUtils.d(TAG, "onFlexibleTaskChanged taskId =  " + taskId +
                                " change to flexible");
                    }
                    flexibleTaskManager.onFlexibleTaskChanged(taskInfo, leash);
                }
            });
        }

        public void onFlexibleTaskVanished(ActivityManager.RunningTaskInfo taskInfo) {
            mMainExecutor.execute(() -> {
                int taskId = taskInfo.taskId;
                // The manager cleans up before its entry is removed. The inner synchronized
                // re-enters the lock already held by forSpecifiedTaskManager.
                forSpecifiedTaskManager(taskId, flexibleTaskManager -> {
                    synchronized (mManagersLock) {
                        flexibleTaskManager.onFlexibleTaskVanished(taskInfo);
                        mFlexibleManagers.remove(taskId);
                    }
                });
            });
        }
    }
}
