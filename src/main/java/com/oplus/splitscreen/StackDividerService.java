/*
 * Serves the split-screen binder interface from one shared object and turns each remote call into
 * an action on the split-screen controller returned by SplitToggleHelper.peekDivider(). Nearly
 * every split action first checks that a controller exists and returns silently when none does. It
 * then posts the real work onto that controller's remote-call executor, so the binder method
 * returns without waiting for it. Start requests also refresh the shared AppLockManager state from
 * their options bundle before the start runs, and startPairIntent reads the side position back
 * from that state. Toast, warning and recommendation calls are forwarded straight to their
 * helpers.
 */
package com.oplus.splitscreen;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.HardwareBuffer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.splitremind.SplitRemindController;
import com.oplus.splitscreen.applock.AppLockManager;
import com.oplus.splitscreen.applock.PendingStartInfo;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;

public class StackDividerService extends IOplusStackDividerConnection.Stub {

    private static final String TAG = "StackDividerService";

    /**
     * Position codes that dismissSplitScreenMode compares against; position 5 is matched there by
     * its literal value.
     */
    private static final int DISMISS_SPLIT_SCREEN_FROM_SUPER_POWER = 6;
    private static final int DISMISS_SPLIT_SCREEN_FROM_MIRGE_MODE = 8;
    private static final int DISMISS_SPLIT_SCREEN_FROM_ZOOM_MODE = 9;

    /**
     * Private so that the only instance is the one held by LazyHolder.
     */
    private StackDividerService() {
    }

    @Override
    public void moveTaskToSplitStage(int taskId, boolean toSplit) {
    }

    public static StackDividerService getInstance() {
        return LazyHolder.getInstance();
    }

    /**
     * INSTANCE is built when LazyHolder is first loaded, which happens on the first getInstance()
     * call, so the service object is created lazily and exactly once.
     */
    public static class LazyHolder {
        private static final StackDividerService INSTANCE = new StackDividerService();

        private LazyHolder() {
        }

        public static StackDividerService getInstance() {
            return INSTANCE;
        }
    }

    @Override
    public void breakPairedTaskInRecent(int mainTaskId, int sideTaskId) {
        // peekDivider returns null when no split-screen controller is available; the request is
        // then dropped without any error reaching the caller.
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if (divider == null) return;
        divider.getRemoteCallExecutor().execute(() -> divider.getExtImpl().breakPairedTaskInRecent(mainTaskId, sideTaskId));
    }

    @Override
    public void dismissSplitScreenMode(int position) {
        final SplitToggleHelper toggleController = SplitToggleHelper.getInstance();
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if (divider == null) return;
        // The mapping runs on the executor. Position 6 calls exitSplitScreenModeAndGoHome(10),
        // position 5 calls it with 11, and both 8 and 9 call it with 8. Any other value, for
        // example 0, leaves split screen through exitSplitScreenMode(false, true, 0) instead of
        // going home.
        divider.getRemoteCallExecutor().execute(() -> {
            LogUtil.debugD(TAG, "dismiss split-screen type: " + position);
            if (position == DISMISS_SPLIT_SCREEN_FROM_SUPER_POWER) {
                toggleController.exitSplitScreenModeAndGoHome(10);
            } else if (position == 5) {
                toggleController.exitSplitScreenModeAndGoHome(11);
            } else if (position == DISMISS_SPLIT_SCREEN_FROM_MIRGE_MODE) {
                toggleController.exitSplitScreenModeAndGoHome(8);
            } else if (position == DISMISS_SPLIT_SCREEN_FROM_ZOOM_MODE) {
                toggleController.exitSplitScreenModeAndGoHome(8);
            } else {
                toggleController.exitSplitScreenMode(false, true, 0);
            }
        });
    }

    @Override
    public void enterSplitScreenNormal() {
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if (divider == null) return;
        Log.d(TAG, "enterSplitScreenNormal");
        // Unlike the other split actions, this sets the flag directly on the calling thread
        // instead of posting it, so the flag is already in place when the method returns.
        divider.getTransitionHandler().getExtImpl().setNeedEnterSplitScreenNormal(true);
    }

    @Override
    public void exitSplitScreen(int exitSplitType, int position) {
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if (divider == null) return;
        divider.getRemoteCallExecutor().execute(() -> divider.getExtImpl().exitSplitScreenByType(exitSplitType, position));
    }

    @Override
    public void matainSplitState(boolean matainSplitState) {
        Log.d(TAG, "test matainSplitState:" + matainSplitState);
    }

    @Override
    public void moveTaskAndIntentActivityToSplitScreen(ActivityManager.RunningTaskInfo runningTaskInfo, HardwareBuffer sBuffer, int direction, boolean isFromRecents, int position, PendingIntent pi, Intent intent, Bundle options, int windowMode) {
        OplusRunningTaskInfo mExtraInfo = new OplusRunningTaskInfo(runningTaskInfo);
        // The support check applies only when a task is supplied. An unsupported task shows a
        // warning naming its top activity's package and returns before the controller lookup, so
        // nothing is moved.
        if (runningTaskInfo != null && mExtraInfo.getIsSupportSplitScreenMultiWindow() == false) {
            SplitToggleHelper.getInstance().showAppNotSupportWarn(runningTaskInfo.topActivity.getPackageName(), -1);
            return;
        }
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if (divider == null) return;
        divider.getRemoteCallExecutor().execute(() -> divider.getExtImpl().moveToSplitScreen(runningTaskInfo, sBuffer, direction, isFromRecents, position, pi, intent, options, windowMode));
    }

    @Override
    public void moveTasksToSplitStages(int taskId1, int taskId2, int stage1, int stage2) {
        Log.d(TAG, "test moveTasksToSplitStages");
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if(divider == null)
        return;
        divider.getRemoteCallExecutor().execute(() -> {
        });
    }

    @Override
    public void moveToSplitScreen(int position, PendingIntent pi, Intent intent, Bundle options, int windowMode) {
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if (divider == null) return;
        divider.getRemoteCallExecutor().execute(() -> divider.getExtImpl().moveToSplitScreen(position, pi, intent, options, windowMode));
    }

    @Override
    public boolean needInterceptStartForSplitScreen(String targetPkg, String calledPkg, boolean startToSplit) {
        Log.d(TAG, "needInterceptStartForSplitScreen  calledPkg:" + calledPkg + " targetPkg:" + targetPkg);
        // The helper takes the caller package first and the target package second, the reverse of
        // this method's parameter order.
        return SplitToggleHelper.getInstance().needInterceptStartForSplitScreen(calledPkg, targetPkg, startToSplit);
    }

    public void registerStackDivider(Context ctx) {
        LogUtil.debugD(TAG, "SystemUi registerStackDivider");
        try {
            // Registers this binder through reflection. Any exception is logged and swallowed, so
            // a failed registration leaves the service unregistered with only a log line to show
            // it.
            ReflectionHelper.OplusSplitScreenManager_registerStackDivider(ctx, this);
        } catch (Exception e) {
            Log.e(TAG, "registerStackDivider error: " + e);
        }
    }

    @Override
    public void removeSplitRecommendation(IBinder callback) {
        SplitRemindController.getInstance().removeSplitRecommendation(callback, "binder");
        Log.d(TAG, "removeSplitRecommendation");
    }

    @Override
    public void setDividerShow(boolean shown) {
        Log.d(TAG, "setDividerWindowShow:" + shown);
        SplitToggleHelper.getInstance().peekDivider();
    }

    @Override
    public void showEnterMinimizedToast() {
        Log.d(TAG, "showEnterMinimizedToast");
        SplitToggleHelper.getInstance().showEnterMinimizedToast();
    }

    @Override
    public void showNotSupportSplitWarn(CharSequence content, boolean isHidenApp) {
        Log.d(TAG, "showNotSupportSplitWarn:" + content + " isHidenApp:" + isHidenApp);
        SplitToggleHelper.getInstance().showNotSupportSplitWarn(content, isHidenApp);
    }

    @Override
    public void showSplitRecommendationIfNeed(String fromPkg, String targetPkg, ISplitRecommendationCallback callback, Bundle arguments) {
        SplitRemindController.getInstance().showSplitRecommendationIfNeed(fromPkg, targetPkg, callback, arguments);
        Log.d(TAG, "showSplitRecommendationIfNeed");
    }

    @Override
    public void showSplitToast(int events, Bundle arguments) {
        SplitToggleHelper.getInstance().showSplitToast(events, arguments);
    }

    @Override
    public void startIntent(PendingIntent pi, Intent fillIn, int toPosition, Bundle options) {
        LogUtil.debugD(TAG, "startIntent");
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if (divider == null) return;
        // startIntentInMinimize runs synchronously on the calling thread. When it returns true the
        // request has already been handled there, and the normal start below is skipped entirely.
        boolean ret = divider.getExtImpl().startIntentInMinimize(pi,fillIn,toPosition,options);
        if (ret) return;
        // App-lock state and the enter-minimized type are updated before posting, so both are set
        // by the time the posted start runs.
        AppLockManager.getInstance().updateStartFromSafeControl(options);
        SplitToggleHelper.getInstance().setEnterMinimizedType(1);
        // getCurrentUser() is read inside the task, so the start uses whichever user is current
        // when the executor runs it.
        divider.getRemoteCallExecutor().execute(() -> divider.startIntent(pi, ActivityManager.getCurrentUser(), fillIn, toPosition, options, null, -1));
    }

    @Override
    public void startPairIntent(Intent mainIntent, Intent sideIntent, int mainOptions, int sideOptions, Bundle extraOptions)
    {
        LogUtil.debugD(TAG, "startPairIntent");
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if (divider == null) return;
        divider.getRemoteCallExecutor().execute(() -> {
            // The state update happens inside the posted task, so it is ordered with other work on
            // the same executor.
            AppLockManager.getInstance().updateStartFromSafeControl(extraOptions);
            // Side position stays 0 unless the options marked this start as coming from the
            // safe-control flow; then it takes the pending info's value. For example, an extra
            // bundle carrying enterSplitType 2 and sidePosition 1 yields 1. A null extraOptions
            // skips the update, so whatever state an earlier start left behind is used.
            int sidePosition=0;
            if (AppLockManager.getInstance().getStartFromSafeControl()) {
                PendingStartInfo currentStartInfo = AppLockManager.getInstance().getCurrentStartInfo();
                if (currentStartInfo != null) {
                    sidePosition = currentStartInfo.sidePosition;
                }
            }
            divider.getExtImpl().startPairIntent(mainIntent,sideIntent,mainOptions,sideOptions,sidePosition,extraOptions);
        });
    }


    @Override
    public void startTask(int taskId, int windowMode, Bundle extraOptions) {
        LogUtil.debugD(TAG, "startTask taskId=" + taskId);
        final SplitScreenController divider = SplitToggleHelper.getInstance().peekDivider();
        if (divider == null) return;
        // extraOptions must be non-null because the enter-minimized marker is written into it. The
        // caller's own bundle is modified and then handed to startTask.
        AppLockManager.getInstance().updateStartFromSafeControl(extraOptions);
        extraOptions.putInt("TYPE_ENTER_NIMIMIZED", 3);
        divider.getRemoteCallExecutor().execute(() -> divider.startTask(taskId, windowMode, extraOptions, null));
        // The statistic is recorded on the calling thread right after posting, before the posted
        // start has necessarily run.
        StackDividerStatisticUtils.onSplitScreenLaunched(divider.getContext(), 3);
    }

    @Override
    public void toggleSplitScreen(int stack) {
        SplitToggleHelper.getInstance().toggleSplitScreenMode(stack);
    }
}
