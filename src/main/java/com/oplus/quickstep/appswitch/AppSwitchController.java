/*
 * Switches the foreground app to a neighbouring task from the recents list, driven by side-swipe,
 * curved-swipe and adjacent-app gestures. Gesture entry points post messages to a main-looper
 * Handler, so task lookup, switching and state changes all run in message order on the main
 * thread. Each path resolves a target task from RecentsModel, stores its id and package names in a
 * shared QuiredTaskInfo, and then starts that task from recents with a left or right slide
 * animation. When the start succeeds, a broadcast carries the stored details, and the stored state
 * is then cleared.
 */
package com.oplus.quickstep.appswitch;

import android.animation.Animator;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.view.menu.NullSafeListFromEnd;
import androidx.compose.runtime.ListFromEnd;
import androidx.compose.ui.graphics.colorspace.ModuleDebugLog;
import androidx.compose.ui.platform.FivePartLineAndLayoutDirection;
import androidx.fragment.app.BuilderLogHelpers;
import androidx.recyclerview.widget.TwoValueLineStarter;

import com.android.common.logcontroller.LogControllerWriter;
import com.android.common.util.LogFormatter2;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.anim.NullableAnimatorListener;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.RecentsModel;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.proxy.OplusSystemUiProxyImpl;
import com.android.quickstep.util.GroupTask;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.BitmapUtils;

import java.util.List;
import java.util.function.Consumer;

public class AppSwitchController {
    /**
     * Process-wide instance; the constructor is private, so it is reached through this holder or
     * through create.
     */
    public static final MainThreadInitializedObject<AppSwitchController> INSTANCE =
            new MainThreadInitializedObject<>(
                    new LogFormatter2());
    private static final String TAG = "AppSwitchController";
    private static final String ACTION_RECENTS_APP_SWITCH = "com.android.launcher.action.ACTION_RECENTS_APP_SWITCH";
    private static final String BROADCAST_KEY_PREV_TASK_ID = "prev_task_id";
    private static final String BROADCAST_KEY_PREV_TOP_PKG = "prev_top_pkg";
    private static final String BROADCAST_KEY_PREV_BASE_PKG = "prev_base_pkg";

    /**
     * TOUCH_SIDE_NONE (-1) also serves as the "no task stored" value for
     * QuiredTaskInfo.mLastQuiredTaskid.
     */
    public static final int TOUCH_SIDE_NONE = -1;
    public static final int TOUCH_SIDE_LEFT = 0;
    public static final int TOUCH_SIDE_RIGHT = 1;

    /**
     * Message codes handled by handleMessage; the public gesture methods only post them.
     */
    private static final int MSG_SIDE_GESTURE_GET_ICON = 1000;
    private static final int MSG_SIDE_GESTURE_SWITCH_APP = 1001;
    private static final int MSG_CURVED_GESTURE_SWITCH_APP = 1002;

    private Context mContext;
    /**
     * Shared between the icon request and the later switch request: the side-gesture switch relies
     * on the task stored by an earlier MSG_SIDE_GESTURE_GET_ICON.
     */
    private QuiredTaskInfo mQuiredTaskInfo;
    private RecentsModel mRecentsModel;
    private Handler mHandler;

    /**
     * Task id being reopened by a revert-home-to-open animation, or -1 when none; it is cleared
     * when that animation ends.
     */
    private int revertHomeToOpenRunningTaskId = -1;

    private AppSwitchController(Context context) {
        mContext = context;

        mQuiredTaskInfo = new QuiredTaskInfo();
        mRecentsModel = RecentsModel.INSTANCE.get(mContext);
        // Main looper, so every message, and every switch it triggers, runs on the UI thread in
        // posting order.
        mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
    }

    public static AppSwitchController create(Context context) {
        return new AppSwitchController(context);
    }

    private boolean isRTL() {
        return FivePartLineAndLayoutDirection.layoutDirectionOf(mContext) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Decides whether the entry returned by getFromEnd(1, tasks) is the task already in front, so
     * getPreTask must look one entry further back.
     */
    private boolean isLastOne(List<GroupTask> tasks) {
        boolean lastOne = false;
        ActivityManager.RunningTaskInfo runningTaskInfo = ActivityManagerWrapper.getInstance().getRunningTask();
        Task secondLast;
        // With no running task and no reverting task there is nothing to compare against, so the
        // result is true.
        if (runningTaskInfo == null && revertHomeToOpenRunningTaskId == -1) {
            lastOne = true;
            LogUtils.d(TAG, "AppSwitchController#isLastOne info == null && revertHome == -1");
        } else if (NullSafeListFromEnd.getFromEnd(1, tasks) == null || ((GroupTask) NullSafeListFromEnd.getFromEnd(1, tasks)).task1.key == null) {
            lastOne = false;
        } else {
            boolean equals;
            secondLast = ((GroupTask) NullSafeListFromEnd.getFromEnd(1, tasks)).task1;
            // A match on either the running task id or the id being reverted to counts as being in
            // front; for example, running id 42 and entry id 42 give true.
            if (runningTaskInfo == null || runningTaskInfo.taskId != secondLast.key.id) {
                if (revertHomeToOpenRunningTaskId != secondLast.key.id) {
                    equals = false;
                } else {
                    equals = true;
                }
            } else {
                equals = true;
            }
            lastOne = equals;
        }
        return lastOne;
    }

    /**
     * Asks RecentsModel for the tasks and passes the previous task, or null, to the consumer,
     * loading its icon first when needIcon is set.
     */
    private void getPreTask(Consumer<Task> consumer, boolean needIcon) {
        LogControllerWriter.logBoolean("getPreTask: needIcon = ", "", TAG, needIcon);
        mRecentsModel.getTasks(tasks -> {
            mRecentsModel.forceReloadedTasks();
            // With no list, or only one task, there is no previous app, so the consumer receives
            // null.
            if (tasks == null || tasks.size() <= 1) {
                LogUtils.d("", TAG, "getPreTask: tasks = " + tasks);
                consumer.accept(null);
            } else {
                // Pick the earlier task when the latest one is already in front
                Task secondLast = isLastOne(tasks)
                        ? ((GroupTask) ListFromEnd.getFromEnd(2, tasks)).task1
                        : ((GroupTask) ListFromEnd.getFromEnd(1, tasks)).task1;
                // The icon path calls the consumer only after the background icon update, so the
                // callback may arrive later than the direct path.
                if (needIcon) {
                    mRecentsModel.getIconCache().updateIconInBackground(secondLast, consumer);
                } else {
                    consumer.accept(secondLast);
                }
            }
        }, 1);
    }

    public void onGetAppIcon() {
        mHandler.obtainMessage(MSG_SIDE_GESTURE_GET_ICON).sendToTarget();
    }

    /**
     * side is sent in arg1 and becomes the animation side in switchPreApp.
     */
    public void onSwitchToPreAppSideGesture(int side) {
        mHandler.obtainMessage(MSG_SIDE_GESTURE_SWITCH_APP, side, 0).sendToTarget();
    }

    public void onSwitchToPreAppCurvedGesture() {
        mHandler.obtainMessage(MSG_CURVED_GESTURE_SWITCH_APP).sendToTarget();
    }

    /**
     * Pass -1 to clear; revertHomeToOpenAnimListener also resets the field to -1 when its
     * animation ends.
     */
    public void setRevertHomeToOpenRunningTaskId(int revertHomeToOpenRunningTaskId) {
        this.revertHomeToOpenRunningTaskId = revertHomeToOpenRunningTaskId;
    }

    /**
     * Always returns true, so every message, including unknown codes, counts as handled.
     */
    private boolean handleMessage(Message message) {
        ModuleDebugLog.log(new StringBuilder("handleMessage: what = "), message.what, "", TAG);
        switch (message.what) {
            case MSG_SIDE_GESTURE_GET_ICON:
                mQuiredTaskInfo.reset();
                getPreTask(task -> {
                    LogUtils.d("", TAG, "getPreTask: task = " + task);
                    ((OplusSystemUiProxyImpl)SystemUiProxy.INSTANCE.get(mContext))
                            .onGetAppIcon(task == null ? null : BitmapUtils.INSTANCE.convertByDrawable(task.icon));
                    // A null task resets the stored info, so a following side switch is cancelled.
                    mQuiredTaskInfo.update(task);
                }, true);
                break;

            case MSG_SIDE_GESTURE_SWITCH_APP:
                // No lookup happens here; the task must already have been stored by the icon
                // message.
                switchPreApp(message.arg1, this::onSwitchAppEnd, false);
                break;

            case MSG_CURVED_GESTURE_SWITCH_APP:
                mQuiredTaskInfo.reset();
                getPreTask(task -> {
                    mQuiredTaskInfo.update(task);
                    // The stored task is used straight away, and the slide direction follows the
                    // layout: right in RTL, left otherwise.
                    switchPreApp(isRTL() ? TOUCH_SIDE_RIGHT : TOUCH_SIDE_LEFT, this::onSwitchAppEnd, false);
                }, false);
                break;
        }
        return true;
    }

    /**
     * The broadcast reads mQuiredTaskInfo, so it must run before the reset.
     */
    private void onSwitchAppEnd(boolean success) {
        if (success) {
            sendAppSwitchBroadcast();
        }
        mQuiredTaskInfo.reset();
    }

    private void sendAppSwitchBroadcast() {
        Intent intent = new Intent(ACTION_RECENTS_APP_SWITCH);
        intent.putExtra(BROADCAST_KEY_PREV_TASK_ID, mQuiredTaskInfo.mLastQuiredTaskid);
        intent.putExtra(BROADCAST_KEY_PREV_TOP_PKG, mQuiredTaskInfo.mLastQuiredTopPkgName);
        intent.putExtra(BROADCAST_KEY_PREV_BASE_PKG, mQuiredTaskInfo.mLastQuiredBasePkgName);
        LogUtils.d(TAG, "sendAppSwitchBroadcast: send ACTION_RECENTS_APP_SWITCH:" + mQuiredTaskInfo);
        mContext.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    /**
     * Starts the stored task from recents; consumer receives the start result, except when nothing
     * is stored, in which case it returns early without calling the consumer.
     */
    private void switchPreApp(int side, Consumer<Boolean> consumer, boolean ignore) {
        StringBuilder builder = new StringBuilder("switchToPreApp: mLastQuiredTaskid = ");
        BuilderLogHelpers.logIntPair(mQuiredTaskInfo.mLastQuiredTaskid, side, ", side = ", TAG, builder);
        // Because the consumer is skipped on this path, onSwitchAppEnd does not run and no reset
        // or broadcast takes place.
        if (mQuiredTaskInfo.mLastQuiredTaskid == TOUCH_SIDE_NONE) {
            LogUtils.w(TAG, "switchToPreApp: no saved taskid, cancel switch this time");
            return;
        }
        // Only TOUCH_SIDE_LEFT picks the left animations; TOUCH_SIDE_RIGHT and any other value use
        // the right ones.
        ActivityOptions makeCustomAnimation = side == TOUCH_SIDE_LEFT
                ? ActivityOptions.makeCustomTaskAnimation(mContext, R.anim.oplus_task_left_slide_enter, R.anim.oplus_task_left_slide_exit, null, null, null)
                : ActivityOptions.makeCustomTaskAnimation(mContext, R.anim.oplus_task_right_slide_enter, R.anim.oplus_task_right_slide_exit, null, null, null);
        // With reordering frozen, the recents order stays as it was, so repeated adjacent switches
        // walk the same list.
        if (ignore) {
            makeCustomAnimation.setFreezeRecentTasksReordering();
        }
        boolean startActivityFromRecents = ActivityManagerWrapper.getInstance().startActivityFromRecents(mQuiredTaskInfo.mLastQuiredTaskid, makeCustomAnimation);
        LogUtils.d(TAG, "switchPreApp: result = " + startActivityFromRecents);
        consumer.accept(startActivityFromRecents);
    }

    /**
     * Moves to the task next to the running one in the recents list; ignore chooses the direction
     * and also freezes reordering.
     */
    public void switchAdjacentApp(boolean ignore) {
        final Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        // Skipped while the launcher is settled in overview; a missing launcher still allows the
        // switch.
        if (launcher == null || !launcher.getStateManager().isInStableState(LauncherState.OVERVIEW)) {
            mRecentsModel.getTasks(originalList -> {
                if (originalList != null && originalList.size() > 1) {
                    ActivityManager.RunningTaskInfo runningTask = ActivityManagerWrapper.getInstance().getRunningTask();
                    if (runningTask == null) {
                        return;
                    }
                    int size = originalList.size();
                    int i = 0;
                    int runningIndex = TOUCH_SIDE_NONE;
                    while (i < size) {
                        // Linear search for the running task's position; the index stays -1 when
                        // it is not in the list.
                        if (originalList.get(i).task1.key.id == runningTask.taskId) {
                            runningIndex = i;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (runningIndex == -1) {
                        LogUtils.w(TAG, "switchAdjacentApp error. can not find task index for " + runningTask.topActivity);
                        return;
                    }
                    boolean rtl = isRTL();
                    // The step is +1 when exactly one of rtl and ignore is true, otherwise -1; for
                    // example, LTR with ignore false at index 3 gives 2.
                    int nextIndex = (rtl != ignore) ? runningIndex + 1 : runningIndex - 1;
                    // At either end of the list no wrap-around happens; index 0 stepping to -1 is
                    // only logged.
                    if (nextIndex >= 0 && nextIndex < size) {
                        GroupTask groupTask = originalList.get(nextIndex);
                        mQuiredTaskInfo.reset();
                        mQuiredTaskInfo.update(groupTask.task1);
                        // The animation side depends only on ignore, not on layout direction.
                        switchPreApp(ignore ? TOUCH_SIDE_RIGHT : TOUCH_SIDE_LEFT, this::onSwitchAppEnd, true);
                        return;
                    }
                    if (LogUtils.isLoggableDebug()) {
                        logging.DebugLogger.logBoolean(TAG,
                                TwoValueLineStarter.startLine(nextIndex, size, "switchAdjacentApp return. cannot find next task, nextIndex: ", ", count: ", ", isRtl: "), rtl);
                    }
                }
            }, 1);
            return;
        }
        LogUtils.w(TAG, "switchAdjacentApp return. current overview shown");
    }

    public NullableAnimatorListener getRevertHomeToOpenAnimListener() {
        return revertHomeToOpenAnimListener;
    }

    /**
     * Ends the revert-home-to-open window so that isLastOne stops treating that task as the one in
     * front.
     */
    private final NullableAnimatorListener revertHomeToOpenAnimListener = new NullableAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            AppSwitchController.this.revertHomeToOpenRunningTaskId = -1;
            LogUtils.d(TAG, "AppSwitchController#onAnimationEnd revertHomeToOpen anim end");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * Holds the id and package names of the chosen target task; an id of -1 means none is stored.
     */
    public static class QuiredTaskInfo {
        int mLastQuiredTaskid = TOUCH_SIDE_NONE;
        String mLastQuiredBasePkgName = "";
        String mLastQuiredTopPkgName = "";

        public void update(Task task) {
            // A null task clears the fields instead of keeping stale values.
            if (task == null) {
                reset();
                return;
            }
            mLastQuiredTaskid = task.key.id;
            mLastQuiredTopPkgName = task.getTopComponent().getPackageName();
            mLastQuiredBasePkgName = task.key.getPackageName();
        }

        public void reset() {
            mLastQuiredTaskid = TOUCH_SIDE_NONE;
            mLastQuiredTopPkgName = "";
            mLastQuiredBasePkgName = "";
        }
    }
}
