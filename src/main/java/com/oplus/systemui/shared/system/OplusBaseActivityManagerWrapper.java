/*
 * Wraps activity-manager calls used to relaunch tasks from recents and to query top windows. The
 * many startActivityFromRecents, WithLaunchResult and AsyncByClick overloads fill in defaults and
 * lead into two seven-argument methods. Those methods build a launch bundle with cookBundle and
 * hand it to startActivityRecentsCore, which alone calls ActivityTaskManager and records the raw
 * result code. The boolean variants reduce that code to success or failure, the LaunchResult
 * variants also keep it, and the async-by-click variants deliver the boolean to a Consumer. The
 * query methods read OplusActivityManager's top-app list and swallow their errors.
 */
package com.oplus.systemui.shared.system;

import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.OplusActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.common.config.AnimDebugLogger;
import com.android.common.util.ExceptionLogUtils;
import com.android.common.util.CallerTraceLogger;
import com.android.launcher3.hotseat.subscribe.StatusBarBitmapLogRunnable;
import com.android.systemui.shared.recents.model.Task;
import com.oplus.app.OplusAppInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class OplusBaseActivityManagerWrapper {
    public static final String KEY_WINDOW_START_REASON = "oplus.window.startReason";

    public static final String LAUNCH_FROM_REMOTE = "launch_from_remote";

    public static final String METHOD_REMOVE_TASK = "removeTask";

    public static final String START_REASON_KEY = "start_reason";
    public static final int REASON_CLICK_ON_WORKSPACE = 3;
    public static final int REASON_NORMAL = 0;
    public static final int REASON_SLIDE_NEW_TASK = 2;
    public static final int WINDOW_STARTUP_STANDBY = 1;
    public static final int WINDOW_STARTUP_TILE_MODE = 2;
    private static final int CALLER_DEPTH = 15;
    private static final int FLAG_ON_START_FULL_SCREEN_FROM_RECENTS = 3;
    private static final int FLAG_ON_START_FULL_SCREEN_FROM_RECENTS_SLIDING = 15;
    private static final String KEY_APP_LAUNCH_SOURCE_TYPE = "launch_source_type";
    private static final String KEY_TASK_ID_LIST = "androidx.window.taskIdList";
    private static final String KEY_ZOOM_TASK_ID_FROM_RECENTS = "zoom_task_id";
    private static final String KEY_ZOOM_TYPE_FROM_RECENTS = "android:activity.mZoomLaunchFlags";
    private static final int REASON_CLICK = 1;

    private static final String TAG = "OplusBaseActivityManagerWrapper";
    private static final String VALUE_APP_LAUNCH_FORM_LAUNCHER_RECENTSWITCH = "launcherRecentSwitch";
    private static final String VALUE_APP_LAUNCH_FORM_LAUNCHER_RECENTTASK = "launcherRecentTask";

    /**
     * One instance serves all the query methods; the launch path goes through ActivityTaskManager
     * instead.
     */
    private final OplusActivityManager mAm = new OplusActivityManager();

    /**
     * Boxes the flag and passes it straight to the consumer, so a null consumer throws
     * NullPointerException.
     */
    public static void notifyConsumer(Consumer consumer, boolean result) {
        acceptConsumer(consumer, result);
    }

    private void addLaunchSourceInfo(Bundle bundle, boolean isSliding) {
        if (bundle != null) {
            // The sliding flag picks the launch-source value, launcherRecentSwitch when true and
            // launcherRecentTask when false. A null bundle is skipped.
            String launcherSource = isSliding ? VALUE_APP_LAUNCH_FORM_LAUNCHER_RECENTSWITCH : VALUE_APP_LAUNCH_FORM_LAUNCHER_RECENTTASK;
            bundle.putString(KEY_APP_LAUNCH_SOURCE_TYPE, launcherSource);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "app launch source - launch_source_type = " + launcherSource);
            }
        }
    }

    private static void acceptConsumer(Consumer consumer, boolean result) {
        consumer.accept(Boolean.valueOf(result));
    }

    /**
     * Changes the given bundle in place and returns the raw result code. Exceptions from the
     * service propagate so that each public Core wrapper can turn them into a failure value.
     */
    private int startActivityRecentsCore(int taskId, Bundle bundle, boolean judgeSplitScreenTaskInFolded) throws Exception {
        if (LogUtils.isLoggableInfo()) {
            // The message is built only when info logging is on, so the caller trace costs nothing
            // otherwise.
            CallerTraceLogger.logWithCaller(AnimDebugLogger.buildMessage("startActivityFromRecents: taskId = ",
                    ", judgeSplitScreenTaskInFolded=", ", caller=", taskId, judgeSplitScreenTaskInFolded), CALLER_DEPTH, TAG);
        }
        // A null bundle still gets the extras below, so the service always receives a non-null
        // bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        Bundle extras = new Bundle();
        extras.putInt("launcher_recents_expected_new_task", taskId);
        // putBundle replaces any androidx.activity.extra bundle the caller already set, so keys
        // the caller placed there are lost.
        bundle.putBundle("androidx.activity.extra", extras);
        int result = ActivityTaskManager.getService().startActivityFromRecents(taskId, bundle);
        Log.i(TAG, "startActivityFromRecents result: " + result + " bundle: " + bundle);
        // Recorded before returning, so LaunchResult's companion holds the code of the latest
        // launch that reached the service, boolean callers included. A call that throws leaves the
        // previous code in place.
        LaunchResult.Companion.setLastResultCode(result);
        return result;
    }

    public Bundle createPanoramaBundle(int startReason, int[] ids) {
        Bundle bundle = new Bundle();
        // The task id list is added only for a non-empty array, while the start reason is always
        // written, even when it is zero.
        if (ids != null && ids.length > 0) {
            bundle.putIntArray(KEY_TASK_ID_LIST, ids);
        }
        bundle.putInt(KEY_WINDOW_START_REASON, startReason);
        return bundle;
    }

    /**
     * Collects the task ids of top apps in windowing mode 100. A null list or any exception is
     * logged, and the method returns whatever was gathered so far, which for a null list is an
     * empty set.
     */
    public Set<Integer> getAllTopZoomTasks() {
        Set zoomTaskIds = new HashSet();
        try {
            List allTopAppInfoList = this.mAm.getAllTopAppInfos();
            for (int i = 0; i < allTopAppInfoList.size(); i++) {
                OplusAppInfo appInfo = (OplusAppInfo) allTopAppInfoList.get(i);
                if (appInfo.windowingMode == 100) {
                    zoomTaskIds.add(Integer.valueOf(appInfo.taskId));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getAllTopZoomTasks e=" + e);
        }
        return zoomTaskIds;
    }

    public Boolean isInTopPackage(String packageName) {
        List<String> topPackages = null;
        try {
            topPackages = this.mAm.getAllTopPkgName();
        } catch (Exception e) {
            Log.d(TAG, "isInTopPackage error, e=" + e);
        } catch (NoSuchMethodError e2) {
            Log.d(TAG, "isInTopPackage(), NoSuchMethodError error");
        }
        return Boolean.valueOf(topPackages != null && topPackages.contains(packageName));
    }

    /**
     * True only when this task is among the top apps and in windowing mode 100. A null list or an
     * exception gives false.
     */
    public boolean isRunningTaskWindowZoom(int taskId) {
        try {
            List allTopAppInfoList = this.mAm.getAllTopAppInfos();
            if (allTopAppInfoList == null) {
                return false;
            }
            for (int i = 0; i < allTopAppInfoList.size(); i++) {
                OplusAppInfo appInfo = (OplusAppInfo) allTopAppInfoList.get(i);
                if (appInfo.windowingMode == 100 && taskId == appInfo.taskId) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "isRunningTaskWindowZoom e=" + e);
        }
        return false;
    }

    /**
     * Same scan as isRunningTaskWindowZoom without the task id check: true if any top app is in
     * mode 100.
     */
    public Boolean isTopWindowZoom() {
        try {
            List allTopAppInfoList = this.mAm.getAllTopAppInfos();
            if (allTopAppInfoList == null) {
                return false;
            }
            for (int i = 0; i < allTopAppInfoList.size(); i++) {
                OplusAppInfo appInfo = (OplusAppInfo) allTopAppInfoList.get(i);
                if (appInfo.windowingMode == 100) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "isTopWindowZoom, e=" + e);
        }
        return false;
    }

    public void rmTask(int taskId) {
        try {
            ActivityTaskManager instance = ActivityTaskManager.getInstance();
            // getDeclaredMethod searches only the runtime class itself, and setAccessible permits
            // the call when the method is not public. Any lookup or invocation failure is logged
            // as a warning and not rethrown.
            Method method = instance.getClass().getDeclaredMethod(METHOD_REMOVE_TASK, int.class);
            method.setAccessible(true);
            method.invoke(instance, Integer.valueOf(taskId));
        } catch (Exception e) {
            Log.w(TAG, "Failed to remove task=" + taskId, e);
        }
    }

    public boolean startActivityFromRecents(int taskId, ActivityOptions options) {
        // Both flags are false, which gives zoom type 3 and source launcherRecentTask, no
        // start_reason, and only result -92 counts as failure.
        return startActivityFromRecents(taskId, options, false, false);
    }

    public void startActivityFromRecentsAsyncByClick(Task.TaskKey taskKey, int startReason, int[] ids, ActivityOptions options, Consumer<Boolean> consumer, Handler handler) {
        // The panorama start reason goes under oplus.window.startReason, a different key from
        // start_reason, which the click path later sets to 1, so the bundle carries both.
        Bundle bundle = createPanoramaBundle(startReason, ids);
        startActivityFromRecentsAsyncByClick(taskKey, options, false, bundle, consumer, handler);
    }

    public boolean startActivityFromRecentsCore(int taskId, Bundle bundle, boolean judgeSplitScreenTaskInFolded) {
        int result;
        try {
            result = startActivityRecentsCore(taskId, bundle, judgeSplitScreenTaskInFolded);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "startActivityFromRecents result: " + result);
            }
            // Only -92, or -96 when the flag is set, counts as failure; every other code, other
            // negatives included, is success. Example: -96 with the flag false returns true.
            return result != -92 && (result != -96 || !judgeSplitScreenTaskInFolded);
        } catch (Exception e) {
            if (LogUtils.isLoggableError()) {
                ExceptionLogUtils.logError(e, new StringBuilder("Error occur while start activity from recents "), TAG);
            }
            return false;
        }
    }

    public LaunchResult startActivityFromRecentsWithLaunchResult(int taskId, ActivityOptions options, Bundle bundle, boolean isSliding) {
        // isSliding becomes the start reason, 1 or 0, and with 0 cookBundle writes no
        // start_reason. Both flags are false.
        return startActivityFromRecentsWithLaunchResult(taskId, options, false, false, isSliding ? 1 : 0, bundle, false);
    }

    public LaunchResult startActivityFromRecentsWithLaunchResultCore(int taskId, Bundle bundle, boolean judgeSplitScreenTaskInFolded) {
        try {
            int result = startActivityRecentsCore(taskId, bundle, judgeSplitScreenTaskInFolded);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "startActivityFromRecents result: " + result);
            }
            // Uses the same success rule as startActivityFromRecentsCore but keeps the raw code
            // for the caller.
            return new LaunchResult((result == -92 || (result == -96 && judgeSplitScreenTaskInFolded)) ? false : true, result);
        } catch (Exception e) {
            if (LogUtils.isLoggableError()) {
                ExceptionLogUtils.logError(e, new StringBuilder("Error occur while start activity from recents "), TAG);
            }
            // Integer.MIN_VALUE marks an exception in place of a code from the service.
            return new LaunchResult(false, Integer.MIN_VALUE);
        }
    }

    public boolean startActivityFromRecents(int taskId, ActivityOptions options, boolean judgeSplitScreenTaskInFolded, boolean isAppPairCheck) {
        // Passes its two flags to the five-argument overload in swapped order, which lines them up
        // with the seven-argument method. As a result, isAppPairCheck selects the sliding bundle
        // flags and judgeSplitScreenTaskInFolded drives the -96 check.
        return startActivityFromRecents(taskId, options, isAppPairCheck, judgeSplitScreenTaskInFolded, 0);
    }

    public LaunchResult startActivityFromRecentsWithLaunchResult(int taskId, ActivityOptions options, boolean isAppPairCheck, boolean judgeSplitScreenTaskInFolded, int startReason) {
        // Its judgeSplitScreenTaskInFolded lands in the seven-argument method's third slot and so
        // selects the sliding bundle flags, while isAppPairCheck drives the -96 check.
        return startActivityFromRecentsWithLaunchResult(taskId, options, judgeSplitScreenTaskInFolded, isAppPairCheck, startReason, null, false);
    }

    /**
     * Starts from the options' bundle or an empty one and overlays the caller's bundle, so the
     * caller's keys win over the options' keys. It then writes the zoom flags (unless skipField),
     * the launch source and a non-zero start reason, and these writes override same-named keys
     * from either source. The sliding flag drives both the zoom type and the launch source.
     */
    private Bundle cookBundle(int taskId, ActivityOptions activityOptions, boolean judgeSplitScreenTaskInFolded, int startReason, Bundle bundle, boolean skipField) {
        Bundle launchBundle = null;
        if (activityOptions == null) {
            launchBundle = new Bundle();
        } else {
            launchBundle = activityOptions.toBundle();
        }
        if (bundle != null) {
            launchBundle.putAll(bundle);
        }
        if (!skipField) {
            addZoomWindowFlags(taskId, launchBundle, judgeSplitScreenTaskInFolded);
        }
        addLaunchSourceInfo(launchBundle, judgeSplitScreenTaskInFolded);
        if (launchBundle != null && startReason != REASON_NORMAL) {
            launchBundle.putInt(START_REASON_KEY, startReason);
        }
        if (launchBundle == null) {
            launchBundle = new Bundle();
        }
        return launchBundle;
    }

    public boolean startActivityFromRecents(int taskId, ActivityOptions options, boolean judgeSplitScreenTaskInFolded, boolean isAppPairCheck, int startReason) {
        // Keeps its argument order, so judgeSplitScreenTaskInFolded reaches the seven-argument
        // method's third slot and sets the sliding bundle flags, while isAppPairCheck drives the
        // -96 check.
        return startActivityFromRecents(taskId, options, judgeSplitScreenTaskInFolded, isAppPairCheck, startReason, null);
    }

    public void startActivityFromRecentsAsyncByClick(Task.TaskKey taskKey, ActivityOptions options, Consumer<Boolean> consumer, Handler handler) {
        // Passes no bundle and isNew false, so only result -92 fails.
        startActivityFromRecentsAsyncByClick(taskKey, options, false, null, consumer, handler);
    }

    public LaunchResult startActivityFromRecentsWithLaunchResult(int taskId, ActivityOptions options, boolean isAppPairCheck, boolean judgeSplitScreenTaskInFolded) {
        // Swaps the flags the same way as the five-argument LaunchResult overload, with start
        // reason 0 and no extra bundle.
        return startActivityFromRecentsWithLaunchResult(taskId, options, judgeSplitScreenTaskInFolded, isAppPairCheck, 0, null, false);
    }

    private void addZoomWindowFlags(int taskId, final Bundle bundle, boolean isSliding) {
        if (bundle != null) {
            bundle.putInt(KEY_ZOOM_TASK_ID_FROM_RECENTS, taskId);
            // Sliding launches get zoom type 15 and all others get 3, next to the task id under
            // zoom_task_id.
            bundle.putInt(KEY_ZOOM_TYPE_FROM_RECENTS, isSliding ? FLAG_ON_START_FULL_SCREEN_FROM_RECENTS_SLIDING : FLAG_ON_START_FULL_SCREEN_FROM_RECENTS);
        }
    }

    public boolean startActivityFromRecents(int taskId, ActivityOptions options, boolean judgeSplitScreenTaskInFolded, boolean isAppPairCheck, int startReason, Bundle bundle) {
        return startActivityFromRecents(taskId, options, judgeSplitScreenTaskInFolded, isAppPairCheck, startReason, bundle, false);
    }

    public void startActivityFromRecentsAsyncByClick(Task.TaskKey taskKey, ActivityOptions options, Boolean isNew, Consumer<Boolean> consumer, Handler handler) {
        startActivityFromRecentsAsyncByClick(taskKey, options, isNew, null, consumer, handler);
    }

    public LaunchResult startActivityFromRecentsWithLaunchResult(int taskId, ActivityOptions options, boolean isAppPairCheck, boolean judgeSplitScreenTaskInFolded, int startReason, Bundle bundle, boolean skipField) {
        // Shares cookBundle with the boolean variant, so both launch paths build the same bundle
        // for the same arguments.
        Bundle launchBundle = cookBundle(taskId, options, isAppPairCheck, startReason, bundle, skipField);
        return startActivityFromRecentsWithLaunchResultCore(taskId, launchBundle, judgeSplitScreenTaskInFolded);
    }

    public boolean startActivityFromRecents(int taskId, ActivityOptions options, boolean isAppPairCheck, boolean judgeSplitScreenTaskInFolded, int startReason, Bundle bundle, boolean skipField) {
        // The third argument only shapes the bundle through cookBundle, and the fourth only judges
        // the result code.
        Bundle launchBundle = cookBundle(taskId, options, isAppPairCheck, startReason, bundle, skipField);
        return startActivityFromRecentsCore(taskId, launchBundle, judgeSplitScreenTaskInFolded);
    }

    public void startActivityFromRecentsAsyncByClick(Task.TaskKey taskKey, ActivityOptions options, Boolean isNew, Bundle bundle, final Consumer<Boolean> consumer, final Handler handler) {
        // Runs the launch on the calling thread; only the callback is deferred. The third argument
        // false gives zoom type 3 and source launcherRecentTask, isNew makes -96 count as failure,
        // and the start reason is 1. A null isNew throws on unboxing.
        final boolean result = startActivityFromRecents(taskKey.id, options, false, isNew.booleanValue(), REASON_CLICK, bundle);
        // With a handler the consumer runs on the handler's thread, and without one it runs here.
        // A null consumer receives nothing.
        if (consumer != null && handler != null) {
            handler.post(() -> consumer.accept(Boolean.valueOf(result)));
        } else if (consumer != null) {
            consumer.accept(Boolean.valueOf(result));
        }
    }

    public void startActivityFromRecentsAsyncByClick(final Task.TaskKey taskKey, final ActivityOptions options, final Boolean isNew, final Consumer<Boolean> consumer, final Handler handler, boolean optimize) {
        if (optimize) {
            // The optimized path launches on the UX task executor and then moves to the main
            // executor before calling back, so the consumer always gets its result asynchronously.
            // It passes no bundle.
            OplusExecutors.INSTANCE.getUX_TASK_EXECUTOR().execute(() -> {
                final boolean success = startActivityFromRecents(taskKey.id, options, false, isNew.booleanValue(), REASON_CLICK);
                Executors.MAIN_EXECUTOR.post(() -> {
                    if (consumer != null && handler != null) {
                        // With a handler, the consumer and result are wrapped in
                        // StatusBarBitmapLogRunnable and posted there, instead of being called on
                        // the main executor.
                        handler.post(new StatusBarBitmapLogRunnable(consumer, success));
                    } else if (consumer != null) {
                        consumer.accept(Boolean.valueOf(success));
                    }
                });
            });
        } else {
            startActivityFromRecentsAsyncByClick(taskKey, options, isNew, consumer, handler);
        }
    }

    /**
     * Source retention drops the annotation at compile time, so it checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PanoramaStartReason {
    }
}
