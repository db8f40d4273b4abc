/*
 * Extends the shell task organizer with starting-window callbacks, split-screen state tracking,
 * launcher app recommendations and leash fixes for two transition cases. The constructor attaches
 * an extension binder to the organizer's task-organizer binder. Calls that arrive on that binder
 * are posted to the shell executor and forwarded to the starting-window manager, and registered
 * listeners hear about starting windows being added or removed. A split-screen observer sets the
 * minimized and split-mode flags. handleRunningTaskInfo reads those flags while it keeps a map of
 * visible canvas-scenario tasks and decides when to send or update recommended app lists.
 */
package com.android.wm.shell;

import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_FRONT;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;
import android.util.Slog;
import android.util.SparseArray;
import android.view.SurfaceControl;
import android.window.IOplusTaskOrganizer;
import android.window.OplusStartingWindowExtendedInfo;
import android.window.StartingWindowInfo;
import android.window.StartingWindowRemovalInfo;
import android.window.TransitionInfo;

import com.android.wm.shell.startingsurface.OplusShellStartingWindowUtils;
import com.android.wm.shell.startingsurface.StartingWindowControllerExt;
import com.android.wm.shell.transition.Transitions;
import com.android.wm.shell.transition.Transitions.ActiveTransition;
import com.oplus.app.IOplusSplitScreenObserver;
import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.util.SplitScreenUtils;
import com.oplus.util.OplusTypeCastingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import oplus.content.res.OplusExtraConfiguration;

public class ShellTaskOrganizerExt {
    private static final String TAG = "ShellTaskOrganizerExt";
    /**
     * Read once when the class loads; it only switches on the verbose Slog line in
     * handleRunningTaskInfo.
     */
    private static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    /**
     * The superclass name and private field name the constructor reads by reflection to reach the
     * binder that carries the extension interface.
     */
    private static final String CLASS_NAME_TASK_ORGANIZER = "android.window.TaskOrganizer";
    private static final String FIELD_NAME_TASK_ORGANIZER_BINDER_INTERFACE = "mInterface";
    private static final int LAUNCH_SCENARIO_CANVAS = 2;  // 画布应用: 2  普通应用(柔性): 1
    /**
     * Compared with the scenario that handleRunningTaskInfo reads from the task configuration; a
     * task with this scenario seen while minimized can trigger the first recommendation send.
     */
    private static final int LAUNCH_SCENARIO_FLEXIBLE = 1;
    private static final int SCENARIO_CANVAS_SIZE = 2; // 两个canvas应用 size = 2
    private static final int SCENARIO_THREE_FLEXIBLE_CANVAS_SIZE = 3; // 3个普通柔性应用size = 3

    private final ShellTaskOrganizer mOrganizer;
    private final Executor mShellExecutor;
    /**
     * Keyed by taskId and holding only visible tasks whose scenario is canvas; its exact size, 2
     * or 3, selects which layout check matches.
     */
    private final SparseArray<RunningTaskInfo> mVisibleFlexibleTaskInfos = new SparseArray<>();
    /**
     * Snapshot of the visible map taken when a recommendation is sent, used by isContains to
     * detect a changed task set; it is replaced by clones and otherwise only cleared.
     */
    private SparseArray<RunningTaskInfo> mOldFlexibleTaskInfos = new SparseArray<>();
    private boolean mIsSplitScreenMode = false;
    private boolean mIsMinized = false; //isInMinimizedMode
    /**
     * Stays true until the first recommendation is sent while minimized; the observer sets it
     * again when minimized mode ends.
     */
    private boolean mFirstSendRecommend = true;
    /**
     * Set when a visible canvas task is not covered by the snapshot, and cleared once
     * updateRecommendAppList has run.
     */
    private boolean mNeedUpdateRecommend = true;
    /**
     * Lets the snapshot be cleared at most once per minimized period.
     */
    private boolean mNeedClearTaskInfo = true;
    /**
     * Listeners are called in the order they were added; adding the same listener twice makes it
     * run twice.
     */
    private ArrayList<StartingWindowStateChangeListener> mListeners = new ArrayList<>();

    /**
     * Installed as the binder extension; calls arrive on a binder thread and are handed to the
     * outer method, which posts them to the shell executor.
     */
    private final IOplusTaskOrganizer mInterface = new IOplusTaskOrganizer.Stub() {
        @Override
        public void updateStartingWindowExtendedInfo(OplusStartingWindowExtendedInfo info, IBinder token) {
            ShellTaskOrganizerExt.this.updateStartingWindowExtendedInfo(info, token);
        }
    };

    public ShellTaskOrganizerExt(ShellTaskOrganizer organizer) {
        mOrganizer = organizer;
        // With no organizer, posted work runs directly on the calling thread.
        mShellExecutor = mOrganizer != null ? mOrganizer.getExecutor() : Runnable::run;
        // Reflectively reads the binder field of the TaskOrganizer superclass; if this yields
        // null, no extension is attached and extended starting-window info never reaches this
        // class.
        Binder binder = (Binder)OplusShellStartingWindowUtils.getSuperField(
                        mOrganizer, FIELD_NAME_TASK_ORGANIZER_BINDER_INTERFACE, CLASS_NAME_TASK_ORGANIZER);
        if (binder != null) {
            binder.setExtension(mInterface.asBinder());
        }
        // One observer is registered per instance; it is the only thing here that changes the
        // minimized and split-mode flags from outside.
        OplusSplitScreenManager.getInstance().registerSplitScreenObserver(new SplitScreenStateObserver());
    }

    /**
     * Reached on the shell executor by way of updateStartingWindowExtendedInfo.
     */
    public static void dispatchStartingWindowExtendedInfo(OplusStartingWindowExtendedInfo info, IBinder token) {
        ShellTaskOrganizerExt.updateManagerStartingWindowExtendedInfo(info, token);
    }

    public static boolean isMinized(ShellTaskOrganizerExt shellTaskOrganizerExt) {
        return shellTaskOrganizerExt.mIsMinized;
    }

    public static boolean isSplitScreenMode(ShellTaskOrganizerExt shellTaskOrganizerExt) {
        return shellTaskOrganizerExt.mIsSplitScreenMode;
    }

    /**
     * Re-arms the one-time recommendation send; the observer calls it when minimized mode ends.
     */
    public static void resetFirstSendRecommend(ShellTaskOrganizerExt shellTaskOrganizerExt) {
        shellTaskOrganizerExt.mFirstSendRecommend = true;
    }

    public static void setIsMinized(ShellTaskOrganizerExt shellTaskOrganizerExt, boolean isMinized) {
        shellTaskOrganizerExt.mIsMinized = isMinized;
    }

    public static void setSplitScreenMode(ShellTaskOrganizerExt shellTaskOrganizerExt, boolean isSplitScreenMode) {
        shellTaskOrganizerExt.mIsSplitScreenMode = isSplitScreenMode;
    }

    public static void resetNeedClearTaskInfo(ShellTaskOrganizerExt shellTaskOrganizerExt) {
        shellTaskOrganizerExt.mNeedClearTaskInfo = true;
    }

    private static void updateManagerStartingWindowExtendedInfo(
                        OplusStartingWindowExtendedInfo oplusStartingWindowExtendedInfo, IBinder iBinder) {
        StartingWindowControllerExt.getManager().updateStartingWindowExtendedInfo(oplusStartingWindowExtendedInfo, iBinder);
    }

    /**
     * True only when every visible task id is in the snapshot; an empty visible map gives false
     * because the flag starts false. Example: visible {5, 7} with snapshot {5, 7, 9} gives true,
     * while visible {5, 8} stops at 8 and gives false.
     */
    private boolean isContains() {
        boolean flag = false;
        for (int i = 0; i < mVisibleFlexibleTaskInfos.size(); i++) {
            flag = mOldFlexibleTaskInfos.contains(mVisibleFlexibleTaskInfos.valueAt(i).taskId);
            if (!flag) {
                return false;
            }
        }
        return flag;
    }

    public void addStartingWindowStateChangeListener(StartingWindowStateChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Walks the changes from last to first to find a rotating TRANSIT_CHANGE of the task leaving
     * minimized mode, moves its leash to the origin, and stops after the first such change.
     */
    public void adjustChangeForExitingMinimizeIfNeed(Transitions.ActiveTransition transition,
                            SurfaceControl.Transaction transaction) {
        // Nothing to adjust without transition info, its changes or a transaction.
        if (transition == null || transition.mInfo == null || transition.mInfo.getChanges() == null ||
                        transaction == null) {
            return;
        }

        int exitingMiniTaskId = ReflectionHelper.OplusTransitionExtendedInfo_getExitingMiniTaskId(transition.mInfo);
        Log.d(TAG, "adjust change for exiting mini task: " + exitingMiniTaskId);
        // -1 is returned when no task is leaving minimized mode, so nothing is adjusted.
        if (exitingMiniTaskId == -1) {
            return;
        }
        // Used only in the log message below.
        Rect stageBounds = mOrganizer.getStageCoordinator().getContext().getResources().getConfiguration()
                .windowConfiguration.getBounds();
        int rootIdx = transition.mInfo.getChanges().size() - 1;
        for (int i = rootIdx; i >= 0; i--) {
            TransitionInfo.Change change = transition.mInfo.getChanges().get(i);
            if (change.getTaskInfo() == null) {
                continue;
            }
            if (change.getMode() == TRANSIT_CHANGE && change.getTaskInfo().taskId == exitingMiniTaskId) {
                // A change without rotation keeps its leash where the transition put it.
                if (change.getStartRotation() != change.getEndRotation()) {
                    if (change.getEndAbsBounds().left < 0 || change.getEndAbsBounds().top < 0) {
                        // End bounds reach off screen: crop the leash to their size.
                        transaction.setCrop(change.getLeash(),
                                new Rect(0, 0, change.getEndAbsBounds().width(), change.getEndAbsBounds().height()));
                    }
                    // Example: end bounds (-40, 0, 1040, 2400) give a crop of 1080x2400 above, and
                    // the leash is then placed at (0, 0).
                    transaction.setPosition(change.getLeash(), 0, 0);
                    Log.d(TAG, "adjust position for exiting mini task: " + change + " crop: " + stageBounds);
                    break;
                }
            }
        }
        return;
    }

    /**
     * Gathers the main transition info plus merged open and to-front infos, finds the change for
     * the minimized flexible task, and rewrites its end bounds, crop and position; it returns
     * after the first change it adjusts. The transition itself must be non-null.
     */
    public void adjustChangeForFlexibleMinimizeIfNeed(ActiveTransition transition,
                            SurfaceControl.Transaction transaction) {
        ArrayList<TransitionInfo> transitionInfoList = new ArrayList<>();
        if (transition.mInfo != null) {
            transitionInfoList.add(transition.mInfo);
        }
        if (transition.mMerged != null) {
            for (ActiveTransition mergedTransition : transition.mMerged) {
                // Merged transitions of any other type are ignored, so their changes are never
                // adjusted.
                if (mergedTransition != null && mergedTransition.mInfo != null && (mergedTransition.mInfo.getType() == TRANSIT_OPEN ||
                                mergedTransition.mInfo.getType() == TRANSIT_TO_FRONT)) {
                    transitionInfoList.add(mergedTransition.mInfo);
                }
            }
        }
        if (transaction == null || transitionInfoList.isEmpty()) {
            return;
        }
        // -1 means no flexible task is minimized.
        int flexibleMiniTaskId = ReflectionHelper.FlexibleWindowManager_getFlexibleMinimizedTaskId();
        if (flexibleMiniTaskId == -1) {
            return;
        }
        for (int j = 0; j < transitionInfoList.size(); j++) {
            TransitionInfo transitionInfo = transitionInfoList.get(j);
            List<TransitionInfo.Change> changes = transitionInfo.getChanges();
            for (int i = (changes.size() - 1); i >= 0; i--) {
                TransitionInfo.Change change = changes.get(i);
                if (change.getTaskInfo() == null) {
                    continue;
                }
                int taskId = change.getTaskInfo().taskId;
                if (taskId == flexibleMiniTaskId) {
                    // Recomputed for each matching change; a null or empty result skips that
                    // change and the search goes on.
                    Rect endAbsForFlexibleMinimize = ReflectionHelper.FlexibleWindowManager_adjustEndAbsForFlexibleMinimize();
                    if (endAbsForFlexibleMinimize == null || endAbsForFlexibleMinimize.isEmpty()) {
                        continue;
                    }
                    if (change.getLeash() == null || !change.getLeash().isValid()) {
                        continue;
                    }
                    // The end bounds are replaced before the position call, so setPosition reads
                    // the new bounds. Example: (100, 200, 500, 900) gives a crop of 0,0,400,700
                    // and a position of (100, 200).
                    change.setEndAbsBounds(endAbsForFlexibleMinimize);
                    transaction.setCrop(change.getLeash(), new Rect(0, 0, endAbsForFlexibleMinimize.width(),
                                           endAbsForFlexibleMinimize.height()));
                    transaction.setPosition(change.getLeash(), change.getEndAbsBounds().left,
                                            change.getEndAbsBounds().top);
                    Log.d(TAG, "adjust change for FlexibleMinimize : " + change + ", endAbsBounds: " + endAbsForFlexibleMinimize);
                    return;
                }
            }
        }
    }

    /**
     * Returns the field itself, so caller edits change the canvas checks here.
     */
    public SparseArray<RunningTaskInfo> getVisibleFlexibleTaskInfo() {
        return mVisibleFlexibleTaskInfos;
    }

    /**
     * Reads the task's scenario, adds the task to the visible map or removes it, then, when the
     * split feature is present, refreshes the recommendation flags, sends the first recommendation
     * while minimized, and updates the recommended pair in split-screen mode. visibility is 0 only
     * for a visible canvas task.
     */
    public void handleRunningTaskInfo(RunningTaskInfo info) {
        int visibility;
        Configuration configuration = info.configuration;
        OplusBaseConfiguration oplusBaseConfiguration = (OplusBaseConfiguration) OplusTypeCastingHelper.typeCasting(
                                                            OplusBaseConfiguration.class, configuration);
        OplusExtraConfiguration oplusExtraConfiguration = oplusBaseConfiguration != null
                            ? oplusBaseConfiguration.getOplusExtraConfiguration() : null;
        int scenario = -1;
        if (oplusExtraConfiguration != null) {
            // getScenario is called by reflection; any failure leaves -1, so the task is treated
            // as non-canvas and removed from the map.
            try {
                scenario = (int) OplusExtraConfiguration.class.getMethod("getScenario").invoke(oplusExtraConfiguration);
            } catch (Exception e) { }
        }
        if (scenario == LAUNCH_SCENARIO_CANVAS) {
            if (info.isVisible) {
                Log.d(TAG, "visibleFlexibleTaskInfos add:" + info.taskId);
                mVisibleFlexibleTaskInfos.put(info.taskId, info);
                visibility = 0;
            } else {
                Log.d(TAG, "visibleFlexibleTaskInfos delete inVisible:" + info.taskId);
                mVisibleFlexibleTaskInfos.delete(info.taskId);
                visibility = 1;
            }
        } else {
            Log.d(TAG, "visibleFlexibleTaskInfos delete:" + info.taskId);
            mVisibleFlexibleTaskInfos.delete(info.taskId);
            visibility = 1;
        }
        // The visible map is kept up to date even without the feature; everything below needs it.
        if (!SplitToggleHelper.getInstance().hasPocketStudioFeature()) {
            return;
        }
        // Clearing the snapshot once per minimized period, with two canvas tasks visible, makes
        // the next check treat all visible tasks as new.
        if (mIsMinized && isOnCanvas() && mNeedClearTaskInfo) {
            mOldFlexibleTaskInfos.clear();
            mNeedClearTaskInfo = false;
        }
        // A new recommendation is needed when a canvas layout shows a task missing from the
        // snapshot or the snapshot no longer covers every visible task; only a visible canvas task
        // sets the flag.
        if ((isOnCanvas() || isOnThreeFlexibleCanvas()) && (!mOldFlexibleTaskInfos.contains(info.taskId) || !isContains())) {
            if (scenario == LAUNCH_SCENARIO_CANVAS && info.isVisible) {
                mNeedUpdateRecommend = true;
            }
        }
        if (mOrganizer.getStageCoordinator() == null) {
            return;
        }
        Context context = mOrganizer.getStageCoordinator().getContext();

        if (DEBUG) {
            Slog.d(TAG, "handleRunningTaskInfo: mIsMinized = " + mIsMinized + " , scenario = " + scenario +
                        " , mFirstSendRecommend = " + mFirstSendRecommend + " info = " + info);
        }
        // Only the first flexible-scenario task with an activity seen while minimized is sent to
        // the launcher; the visible map is then snapshotted.
        if (mIsMinized && scenario == LAUNCH_SCENARIO_FLEXIBLE && mFirstSendRecommend) {
            // Context bound to the current foreground user, so the recommendation goes to that
            // user's launcher.
            Context userContext = context.createContextAsUser(
                    new UserHandle(ActivityManager.getCurrentUser()), 0);
            if (info.realActivity != null) {
                SplitScreenUtils.sendRecommendAppListToLauncher(info.realActivity.getPackageName(),
                        userContext);
                mFirstSendRecommend = false;
                mOldFlexibleTaskInfos = mVisibleFlexibleTaskInfos.clone();
            }
        }
        // visibility 0 means this task was just put into the map.
        if (visibility == 0 && mIsSplitScreenMode) {
            if (isOnCanvas()) {
                // SparseArray keeps keys in ascending order, so left and right are the lowest and
                // highest taskIds. Example: tasks 12 and 15 give left 12 and right 15.
                RunningTaskInfo leftInfo = mVisibleFlexibleTaskInfos.valueAt(0);
                RunningTaskInfo rightInfo = mVisibleFlexibleTaskInfos.valueAt(1);
                if (leftInfo.realActivity != null && rightInfo.realActivity != null && mNeedUpdateRecommend) {
                    SplitScreenUtils.updateRecommendAppList(rightInfo.realActivity.getPackageName(),
                            leftInfo.realActivity.getPackageName());
                    mNeedUpdateRecommend = false;
                    mOldFlexibleTaskInfos = mVisibleFlexibleTaskInfos.clone();
                }
            }
            if (isOnThreeFlexibleCanvas()) {
                RunningTaskInfo leftInfo = mVisibleFlexibleTaskInfos.valueAt(0);
                // With three entries, index 2 is the highest taskId and the middle task is not
                // sent; this branch does not refresh the snapshot.
                RunningTaskInfo rightInfo = mVisibleFlexibleTaskInfos.valueAt(2);
                if (leftInfo.realActivity != null && rightInfo.realActivity != null && mNeedUpdateRecommend) {
                    SplitScreenUtils.updateRecommendAppList(rightInfo.realActivity.getPackageName(),
                            leftInfo.realActivity.getPackageName());
                    mNeedUpdateRecommend = false;
                }
            }
        }
    }

    /**
     * Matches exactly two visible canvas tasks; three tasks match only isOnThreeFlexibleCanvas.
     */
    public boolean isOnCanvas() {
        Log.d(TAG, "isOnCanvas size:" + mVisibleFlexibleTaskInfos.size());
        return mVisibleFlexibleTaskInfos.size() == SCENARIO_CANVAS_SIZE;
    }

    public boolean isOnThreeFlexibleCanvas() {
        Log.d(TAG, "isOnThreeFlexibleCanvas size:" + mVisibleFlexibleTaskInfos.size());
        return mVisibleFlexibleTaskInfos.size() == SCENARIO_THREE_FLEXIBLE_CANVAS_SIZE;
    }

    /**
     * Calls every registered listener in the order it was added, on the caller's thread.
     */
    public void onStartingWindowAdding(StartingWindowInfo info) {
        for (int i = 0; i < mListeners.size(); ++i) {
            mListeners.get(i).onStartingWindowAdding(info);
        }
    }

    public void onStartingWindowRemoving(StartingWindowRemovalInfo info) {
        for (int i = 0; i < mListeners.size(); ++i) {
            mListeners.get(i).onStartingWindowRemoving(info);
        }
    }

    /**
     * Posts the forward to the shell executor, so the manager update runs there and not on the
     * binder thread.
     */
    public void updateStartingWindowExtendedInfo(OplusStartingWindowExtendedInfo info, IBinder token) {
        mShellExecutor.execute(() -> dispatchStartingWindowExtendedInfo(info, token));
    }

    public static interface StartingWindowStateChangeListener {
        void onStartingWindowAdding(StartingWindowInfo info);
        void onStartingWindowRemoving(StartingWindowRemovalInfo info);
    }

    /**
     * Receives split-screen events as named strings and reads their values from the bundle.
     */
    public class SplitScreenStateObserver extends IOplusSplitScreenObserver.Stub {
        private SplitScreenStateObserver() {
        }

        public void onStateChanged(String str, Bundle bundle) throws RemoteException {
            // Leaving minimized mode re-arms the first send and the snapshot clear; entering it
            // only sets the flag.
            if ("splitScreenMinimizedChange".equals(str) && bundle != null) {
                setIsMinized(ShellTaskOrganizerExt.this, bundle.getBoolean("isMinimized", false));
                if (!isMinized(ShellTaskOrganizerExt.this)) {
                    resetFirstSendRecommend(ShellTaskOrganizerExt.this);
                    resetNeedClearTaskInfo(ShellTaskOrganizerExt.this);
                }
            }
            // A missing key counts as not in split-screen mode.
            if ("splitScreenModeChange".equals(str) && bundle != null) {
                setSplitScreenMode(ShellTaskOrganizerExt.this, bundle.getBoolean("isInSplitScreenMode", false));
            }
            Slog.d(TAG, "onStateChanged: event = " + str + " , mIsMinized = " + isMinized(ShellTaskOrganizerExt.this) +
                        " , mIsSplitScreenMode = " + isSplitScreenMode(ShellTaskOrganizerExt.this));
        }
    }
}
