/*
 * Asks a system cleaning service to stop or clean recent-task apps and to free memory before
 * camera or AI launches, and asks the camera service to pre-open the camera. Public entry points
 * such as forceStopTasks, clearAllTasksExcept and clearAllTasksDryRun collect their data on the
 * calling thread, then hand the work to an executor. The work reaches the service in one of two
 * ways, chosen by newApiSupport(): a nested Bundle sent through OsenseResEventClient, or an Intent
 * started as a service in ATHENA_PACKAGE. Tasks to stop are first turned into ForceStopInfo
 * records, which are then sent as pipe-separated strings.
 */
package com.oplus.quickstep.memory;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.IOplusCameraManager;
import android.hardware.camera2.OplusCameraManager;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemProperties;
import android.os.Trace;
import android.text.TextUtils;

import com.android.common.rus.LogFormatter;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.ExceptionLogger;
import com.android.statistics.RecentStatisticsManager;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.osense.OsenseResEventClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class KillAppWrapper {
    private static final String ACTION_SCENE_SPECIAL_REQUEST = "SCENE_SPECIAL_REQUEST";
    private static final String AIUNIT_PACKAGE = "com.oplus.aiunit";
    private static final String AI_PACKAGE = "com.realme.aiengine";
    private static final String ATHENA_CLEAN_RUNNING_ACTION = "oplus.intent.action.REQUEST_APP_CLEAN_RUNNING";
    private static final String ATHENA_FORCE_STOP_ACTION = "oplus.intent.action.REQUEST_CLEAR_SPEC_APP";
    private static final String ATHENA_PACKAGE = "com.oplus.athena";
    /**
     * Looked up through BrandComponentUtils once, when the class is initialized, so the package
     * that canRemoveTask protects depends on that lookup.
     */
    private static final String BACKUPRESTORE_PACKAGE = BrandComponentUtils.getString(BrandComponentUtils.KILLAPPWRAPPER_BACKUPRESTORE_PACKAGE);
    private static final String BLUETOOTH_SERVICE_PACKAGE = "com.android.bluetooth.services";
    private static final String BUNDLE_SCENE = "scene";
    private static final String BUNDLE_TARGET_MEM = "target_mem";
    private static final String CALL_CLEANER_ACTION = "oplus.intent.action.SCENE_CHANGE_NOTIFY";
    private static final String CAMERA_PACKAGE = "com.oplus.camera";
    private static final String CEMERA_PACKAGE = "com.oplus.camera";
    private static final String CLEANER_PACKAGE = "com.oplus.athena";
    private static final String COSA_PACKAGE = "com.oplus.cosa";
    private static final String DCS_PROCESS_PACKAGE = "com.oplus.statistics.rom";
    /**
     * System property read by newApiSupport(); when it is unset it reads as false, so the Intent
     * paths are used.
     */
    private static final String DIRECT_CLEAR_REQUEST_SUPPORT = "sys.oplus.athena.direct_clear_request_support";
    private static final String EXTRA_CLEAR_CALLER_PKG = "caller_package";
    private static final String EXTRA_CLEAR_FILTER_ACTIVITY_NAME = "KillAppFilterActivityName";
    private static final String EXTRA_CLEAR_FILTER_PKG_ARRAY = "filterapplist";
    private static final String EXTRA_CLEAR_FILTER_PKG_NAME = "KillAppFilterName";
    private static final String EXTRA_CLEAR_FILTER_TASKID = "KillAppFilterTaskId";
    private static final String EXTRA_CLEAR_FILTER_USERID = "KillAppFilterUserId";
    private static final String EXTRA_CLEAR_NEED_CLEAN_TRASH = "clean_trash";
    private static final String EXTRA_CLEAR_NEED_CLEAR_SYS_TASK = "clear_system";
    private static final String EXTRA_CLEAR_NEED_CLEAR_TASK = "clear_task";
    private static final String EXTRA_CLEAR_NEED_SHOW_TOAST = "IsShowCleanFinishToast";
    private static final String GALLERY3D_PACKAGE = "com.coloros.gallery3d";
    private static final String GALLERY_OPEN_PROVIDER = "com.oplus.gallery3d.provider.GalleryOpenProvider";
    private static final String GALLERY_PACKAGE = "com.oneplus.gallery";
    private static final String GESTURE_PROCESS_PACKAGE = "com.oplus.gesture";
    private static final String INCALLUI_PACKAGE = "com.android.incallui";
    private static final String LOCATION_PROCESS_PACKAGE = "com.oplus.location";
    private static final String POLICY_CLEAN = "clean";
    private static final String RECENTS_APP_PKG_NAME = "com.oplus.recents";
    /**
     * forceStopAppList writes the literal values 11 and 13, which match these two constants,
     * choosing between them by its allowKill flag.
     */
    private static final int REQUEST_TYPE_KILL_OR_STOP = 11;
    private static final int REQUEST_TYPE_STOP = 13;
    private static final String TAG = "KillAppWrapper";
    /**
     * Sent as target_mem in the camera startup request built by clearCacheForCameraProc.
     */
    private static final int TARGET_CAMERA_MEM = 2662;

    /**
     * Snapshot of one task to stop, taken before the request is sent so the worker thread only
     * touches plain fields; it is sent to the service as a pipe-separated string.
     */
    public static class ForceStopInfo {
        public String activityName;
        public String pkgName;
        public int taskId;
        public int uid;
        public int userId;

        public ForceStopInfo(Task task) {
            // Set before the null check, so a null task still gets taskId -1, while uid and userId
            // stay 0 and pkgName and activityName stay null.
            this.taskId = -1;
            if (task == null) {
                return;
            }
            // uid is never taken from the task; every non-null task gets -1 here.
            this.uid = -1;
            this.userId = task.key.userId;
            this.pkgName = task.getPackageName();
            // With no top component the activity field is left empty rather than null, because
            // string concatenation would print a null field as the text "null".
            if (task.getTopComponent() != null) {
                this.activityName = task.getTopComponent().getClassName();
            } else {
                this.activityName = "";
            }
            this.taskId = task.key.id;
        }

        /**
         * Four fields in fixed order: uid -1, user 0, package com.example.app and activity Main
         * give "-1|0|com.example.app|Main". The Intent path of forceStopAppList sends this form.
         */
        public String getInfoString() {
            return this.uid + "|" + this.userId + "|" + this.pkgName + "|" + this.activityName;
        }

        /**
         * Same as getInfoString plus the task id, for example "-1|0|com.example.app|Main|42"; the
         * Bundle path of forceStopAppList sends this form.
         */
        public String getInfoStringContainTaskId() {
            return this.uid + "|" + this.userId + "|" + this.pkgName + "|" + this.activityName + "|" + this.taskId;
        }

        public String toString() {
            return getInfoString();
        }
    }

    /**
     * Runs on the caller's thread; clearCacheForCamera is the variant that moves this work onto
     * the thread pool.
     */
    public static void clearCameraCacheNow(Context context) {
        runClearCacheForCamera(context);
    }

    /**
     * Builds a new list on each call; clearCacheForCameraProc sends it as filter_app_list.
     */
    private static ArrayList<String> getFilterList() {
        ArrayList<String> list = new ArrayList<>();
        list.add(GALLERY_OPEN_PROVIDER);
        list.add(LOCATION_PROCESS_PACKAGE);
        list.add("com.oplus.gesture");
        list.add("com.oplus.aiunit");
        list.add("com.oneplus.gallery");
        list.add("com.coloros.gallery3d");
        list.add("com.oplus.statistics.rom");
        list.add("com.android.bluetooth.services");
        list.add("com.oplus.cosa");
        list.add("com.oplus.camera");
        return list;
    }

    public static void runPreOpenCamera(Context context, Intent intent) {
        runPreOpenCameraTask(context, intent);
    }

    public static void addForceStopInfo(ArrayList<ForceStopInfo> infoList, Task task) {
        runAddForceStopInfo(infoList, task);
    }

    /**
     * Returns true by default, including for a null task or an empty package, and false for only
     * three cases, each of which is logged.
     */
    public static boolean canRemoveTask(Task task) {
        if (task == null) {
            return true;
        }
        String packageName = task.key.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        // The backup-restore package is protected only while ActivityManagerWrapper reports it as
        // the top package; in the background it can be removed.
        if (packageName.equals(BACKUPRESTORE_PACKAGE) && ActivityManagerWrapper.getInstance().isInTopPackage(BACKUPRESTORE_PACKAGE)) {
            LogUtils.i(TAG, "cannot remove special foreground task");
            return false;
        } else if (packageName.equals("com.android.incallui")) {
            LogUtils.i(TAG, "cannot remove special task");
            return false;
        } else if (OplusSpecialListHelper.getInstance().isCustomizedPkg(task.key.getPackageName())) {
            LogUtils.i(TAG, "cannot remove customized task");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checked in order: the feature flag, then non-null context, component and categories, then
     * that the component is the camera package. Only when all pass does the pre-open run on
     * THREAD_POOL_EXECUTOR.
     */
    public static void checkExecutePreOpenCamera(Context context, Intent intent) {
        if (!AppFeatureUtils.INSTANCE.isNeedPreOpenCamera()) {
            LogUtils.d(TAG, "checkExecutePreOpenCamera, do not need to pre open camera.");
        } else if (context == null || intent.getComponent() == null || intent.getCategories() == null) {
            LogUtils.e(TAG, "checkExecutePreOpenCamera, param is null.");
        } else if (!"com.oplus.camera".equals(intent.getComponent().getPackageName())) {
            LogUtils.e(TAG, "checkExecutePreOpenCamera, failed pkg not camera");
        } else {
            Executors.THREAD_POOL_EXECUTOR.execute(() -> runPreOpenCamera(context, intent));
        }
    }

    /**
     * Returns at once; the request that sets no clean flags runs later on the background executor.
     */
    public static void clearAllTasksDryRun(Context context) {
        OplusExecutors.getBACKGROUND_EXECUTOR().submit(() -> clearAllTasksDryRunNow(context));
    }

    /**
     * The cleaned flag is set on the calling thread before the request is queued, so it is already
     * true even if the later request fails.
     */
    public static void clearAllTasksExcept(Context context, String exceptPackage, Task... tasksToKeep) {
        RecentStatisticsManager.getInstance().setHasCleaned(true);
        OplusExecutors.INSTANCE.getURGENT_TRANSACTION_EXECUTOR().submit(() -> {
            runClearAllTasksExcept(exceptPackage, tasksToKeep, context);
        });
    }

    /**
     * Sends the same four true flags and the same exclusions in both ways; only the container
     * differs. The Bundle path wraps them in a scene request, and the Intent path puts them
     * straight into service extras.
     */
    private static void runClearAllTasksExcept(String exceptPkgName, Task[] exceptTasks, Context context) {
        if (KillAppWrapper.newApiSupport()) {
            Bundle bundle = new Bundle();
            bundle.putString("action", KillAppWrapper.ATHENA_CLEAN_RUNNING_ACTION);
            bundle.putString("caller_package", "com.oplus.recents");
            bundle.putBoolean(KillAppWrapper.EXTRA_CLEAR_NEED_SHOW_TOAST, true);
            bundle.putBoolean(KillAppWrapper.EXTRA_CLEAR_NEED_CLEAR_TASK, true);
            bundle.putBoolean(KillAppWrapper.EXTRA_CLEAR_NEED_CLEAR_SYS_TASK, true);
            bundle.putBoolean(KillAppWrapper.EXTRA_CLEAR_NEED_CLEAN_TRASH, true);
            // Written first, so with exactly one kept task the package name from that task
            // overwrites this value under the same key.
            if (!TextUtils.isEmpty(exceptPkgName)) {
                bundle.putString(KillAppWrapper.EXTRA_CLEAR_FILTER_PKG_NAME, exceptPkgName);
            }
            if (exceptTasks != null) {
                // One non-null task sends package, user, task id and top activity. Two or more
                // send only a package list. A single null entry or an empty array adds no task
                // filter.
                if (exceptTasks.length == 1 && exceptTasks[0] != null) {
                    bundle.putString(KillAppWrapper.EXTRA_CLEAR_FILTER_PKG_NAME, exceptTasks[0].key.getPackageName());
                    bundle.putInt(KillAppWrapper.EXTRA_CLEAR_FILTER_USERID, exceptTasks[0].key.userId);
                    bundle.putInt(KillAppWrapper.EXTRA_CLEAR_FILTER_TASKID, exceptTasks[0].key.id);
                    bundle.putString(KillAppWrapper.EXTRA_CLEAR_FILTER_ACTIVITY_NAME, exceptTasks[0].getTopComponent().getClassName());
                } else if (exceptTasks.length > 1) {
                    ArrayList<String> exceptPkgNames = new ArrayList<>();
                    // Null entries are skipped and repeated packages are kept; three tasks from
                    // two apps give a list of three names.
                    for (Task task : exceptTasks) {
                        if (task != null) {
                            exceptPkgNames.add(task.key.getPackageName());
                        }
                    }
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(KillAppWrapper.TAG, "start to call app clean service, exceptedPkg: " + exceptPkgNames);
                    }
                    bundle.putStringArrayList(KillAppWrapper.EXTRA_CLEAR_FILTER_PKG_ARRAY, exceptPkgNames);
                }
            }
            // The service reads the clean parameters nested under clear_params, inside an outer
            // request marked with action SCENE_SPECIAL_REQUEST and policy clean.
            Bundle sceneBundle = new Bundle();
            sceneBundle.putString("action", "SCENE_SPECIAL_REQUEST");
            sceneBundle.putString("policy", "clean");
            sceneBundle.putBundle("clear_params", bundle);
            try {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(KillAppWrapper.TAG, "start to call app clean service except " + exceptTasks);
                }
                // The async UX boost is switched on for the scene request and back off once it
                // returns.
                LauncherBooster.getCpu().setAsyncUx(1);
                OsenseResEventClient.getInstance().requestSceneAction(sceneBundle);
                LauncherBooster.getCpu().setAsyncUx(0);
            } catch (Exception e) {
                if (LogUtils.isLoggableWarn()) {
                    ExceptionLogger.log("clearAllTasksExcept Exception:", KillAppWrapper.TAG, e);
                }
            }
        } else {
            // Legacy path: an explicit service intent sent to ATHENA_PACKAGE through the
            // application context, so it does not depend on the lifetime of the caller's context.
            Intent intent = new Intent(KillAppWrapper.ATHENA_CLEAN_RUNNING_ACTION);
            intent.setPackage(KillAppWrapper.ATHENA_PACKAGE);
            intent.putExtra("caller_package", "com.oplus.recents");
            intent.putExtra(KillAppWrapper.EXTRA_CLEAR_NEED_SHOW_TOAST, true);
            intent.putExtra(KillAppWrapper.EXTRA_CLEAR_NEED_CLEAR_TASK, true);
            intent.putExtra(KillAppWrapper.EXTRA_CLEAR_NEED_CLEAR_SYS_TASK, true);
            intent.putExtra(KillAppWrapper.EXTRA_CLEAR_NEED_CLEAN_TRASH, true);
            if (!TextUtils.isEmpty(exceptPkgName)) {
                intent.putExtra(KillAppWrapper.EXTRA_CLEAR_FILTER_PKG_NAME, exceptPkgName);
            }
            if (exceptTasks != null) {
                if (exceptTasks.length == 1 && exceptTasks[0] != null) {
                    intent.putExtra(KillAppWrapper.EXTRA_CLEAR_FILTER_PKG_NAME, exceptTasks[0].key.getPackageName());
                    intent.putExtra(KillAppWrapper.EXTRA_CLEAR_FILTER_USERID, exceptTasks[0].key.userId);
                    intent.putExtra(KillAppWrapper.EXTRA_CLEAR_FILTER_TASKID, exceptTasks[0].key.id);
                    intent.putExtra(KillAppWrapper.EXTRA_CLEAR_FILTER_ACTIVITY_NAME, exceptTasks[0].getTopComponent().getClassName());
                } else if (exceptTasks.length > 1) {
                    ArrayList<String> exceptPkgList = new ArrayList<>();
                    for (Task exceptTask : exceptTasks) {
                        if (exceptTask != null) {
                            exceptPkgList.add(exceptTask.key.getPackageName());
                        }
                    }
                    intent.putStringArrayListExtra(KillAppWrapper.EXTRA_CLEAR_FILTER_PKG_ARRAY, exceptPkgList);
                }
            }
            try {
                LogUtils.i("", KillAppWrapper.TAG, "start to call app clean service except " + exceptTasks);
                context.getApplicationContext().startService(intent);
            } catch (Exception e2) {
                LogUtils.w("", KillAppWrapper.TAG, "clearAllTasksExcept Exception:" + e2);
            }
        }
    }

    /**
     * Acts only for the camera package when the fast-clear feature is on; the cleanup then runs
     * off the calling thread.
     */
    public static void clearCacheForCamera(Context context, String launchedPackage) {
        if ("com.oplus.camera".equals(launchedPackage) && AppFeatureUtils.INSTANCE.isFastClearForCamera()) {
            Executors.THREAD_POOL_EXECUTOR.execute(() -> clearCameraCacheNow(context));
        }
    }

    public static void clearAllTasksDryRunNow(Context context) {
        runClearAllTasksDryRun(context);
    }

    /**
     * Runs only when the intent's first category is the launcher category. It sends the stored
     * camera parameters unchanged if the camera was opened recently, and otherwise resets the
     * first parameter to -1 before sending.
     */
    private static void executePreOpenCamera(Context context, Intent intent) {
        Object[] array = intent.getCategories().toArray();
        if (array.length <= 0 || array[0] != "android.intent.category.LAUNCHER") {
            return;
        }
        try {
            String preOpenParam = SystemProperties.get("persist.sys.camera.pre.open.param");
            LogUtils.i(TAG, "checkExecutePreOpenCamera, preOpenParam:" + preOpenParam);
            String[] paramFields = parseCameraString(preOpenParam);
            // The property holds fields split on '@'. Field 1 is read as the last open time in
            // milliseconds, and with fewer than two fields the time is -1, which counts as no
            // recent open.
            long lastOpenCameraTime = paramFields.length >= 2 ? Long.parseLong(paramFields[1]) : -1;
            // Every field, the timestamp too, is converted to an int, so the timestamp's position
            // in the array holds its value cut down to 32 bits.
            int[] cameraParams = parseString(paramFields);
            long currentTimeMillis = System.currentTimeMillis();
            LogUtils.d(TAG, "checkExecutePreOpenCamera, lastOpenCameraTime: " + lastOpenCameraTime + " , currentTime: " + currentTimeMillis);
            // Example: a last open at 1,000,000 and now 1,200,000 differ by 200,000, under the
            // 300,000 limit, so the parameters go out unchanged. At 1,400,000 the difference is
            // 400,000 and the first parameter becomes -1.
            if (lastOpenCameraTime != -1 && currentTimeMillis - lastOpenCameraTime < Constants.CAMERA_EXIT_TIME_STAMP_LIMIT) {
                sendOplusExtCamCmd(context, IOplusCameraManager.Cmd.CMD_PRE_OPEN, cameraParams);
                return;
            }
            // An empty or blank property gives no fields, so a single -1 is sent.
            if (cameraParams.length == 0) {
                cameraParams = new int[]{-1};
            } else {
                cameraParams[0] = -1;
            }
            sendOplusExtCamCmd(context, IOplusCameraManager.Cmd.CMD_PRE_OPEN, cameraParams);
        } catch (Exception e) {
            LogUtils.e(TAG, "checkExecutePreOpenCamera, get persist.sys failed!", e);
        }
    }

    /**
     * Synchronous; forceStopTasks is the variant that builds the list and queues this call.
     */
    public static void forceStopTasksNow(Context context, ArrayList<ForceStopInfo> stopInfos) {
        runForceStopTasks(stopInfos, context);
    }

    /**
     * The ForceStopInfo list, embedded tasks included, is built on the calling thread, so the
     * urgent executor sends a snapshot and does not read the Task objects later.
     */
    public static void forceStopTasks(Context context, Task... tasks) {
        RecentStatisticsManager.getInstance().setHasRemovedTask(true);
        ArrayList<ForceStopInfo> forceStopInfoList = new ArrayList<>();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "forceStopTasks(), tasks=" + Arrays.toString(tasks));
        }
        for (Task task : tasks) {
            forceStopInfoList.add(new ForceStopInfo(task));
            if (task.getHasEmbedded()) {
                task.getEmbeddedTasks().forEach(embedded -> addForceStopInfo(forceStopInfoList, embedded));
            }
        }
        OplusExecutors.INSTANCE.getURGENT_TRANSACTION_EXECUTOR().submit(() -> forceStopTasksNow(context, forceStopInfoList));
    }

    /**
     * Raises the pool thread to urgent-audio priority for the camera call, then sets it to display
     * priority afterwards.
     */
    private static void runPreOpenCameraTask(Context context, Intent intent) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        LogUtils.i(TAG, "checkExecutePreOpenCamera, setThreadPriority(THREAD_PRIORITY_URGENT_AUDIO)");
        executePreOpenCamera(context, intent);
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        LogUtils.i(TAG, "checkExecutePreOpenCamera, setThreadPriority(THREAD_PRIORITY_DISPLAY)");
    }

    /**
     * Always uses the Intent path, whatever newApiSupport() returns, and sends all four flags as
     * false.
     */
    private static void runClearAllTasksDryRun(Context context) {
        Intent intent = new Intent(ATHENA_CLEAN_RUNNING_ACTION);
        intent.setPackage(ATHENA_PACKAGE);
        intent.putExtra("caller_package", "com.oplus.recents");
        intent.putExtra(EXTRA_CLEAR_NEED_SHOW_TOAST, false);
        intent.putExtra(EXTRA_CLEAR_NEED_CLEAR_TASK, false);
        intent.putExtra(EXTRA_CLEAR_NEED_CLEAR_SYS_TASK, false);
        intent.putExtra(EXTRA_CLEAR_NEED_CLEAN_TRASH, false);
        try {
            LogUtils.i("", TAG, "clearAllTasksDryRun");
            context.getApplicationContext().startService(intent);
        } catch (Exception e) {
            LogUtils.w("", TAG, "clearAllTasksDryRun Exception:" + e);
        }
    }

    private static void runClearCacheForCamera(Context context) {
        clearCacheForCameraProc(context);
    }

    private static void runAddForceStopInfo(ArrayList<ForceStopInfo> targetInfos, Task task) {
        targetInfos.add(new ForceStopInfo(task));
    }

    /**
     * No caller suffix and allowKill false, so the request goes out with type 13 and caller
     * com.oplus.recents.
     */
    private static void runForceStopTasks(ArrayList<ForceStopInfo> pendingInfos, Context context) {
        if (LogUtils.isLoggableDebug()) {
            LogFormatter.log("forceStopTasks(), ", pendingInfos, TAG);
        }
        forceStopAppList(context, pendingInfos, null, false);
    }

    /**
     * Read again on every call, so a change to the property applies to the next request.
     */
    public static boolean newApiSupport() {
        return SystemProperties.getBoolean(DIRECT_CLEAR_REQUEST_SUPPORT, false);
    }

    /**
     * Null or blank input gives an empty array; "2@123456" gives ["2", "123456"].
     */
    private static String[] parseCameraString(String param) {
        if (param == null) {
            return new String[0];
        }
        String trimmed = param.trim();
        if (trimmed.isEmpty()) {
            return new String[0];
        }
        return trimmed.split("@");
    }

    /**
     * Each field is parsed as a long and then narrowed to int, and unparseable fields become 0:
     * ["2", "123456", "x"] gives [2, 123456, 0].
     */
    private static int[] parseString(String[] paramStrings) {
        if (paramStrings == null || paramStrings.length == 0) {
            return new int[0];
        }
        int[] values = new int[paramStrings.length];
        for (int i = 0; i < paramStrings.length; i++) {
            try {
                values[i] = (int) Long.parseLong(paramStrings[i]);
            } catch (NumberFormatException e) {
                values[i] = 0;
            }
        }
        return values;
    }

    /**
     * Errors from the camera manager are logged and swallowed. The trace section is closed and the
     * end log written in finally, whether or not the call succeeded.
     */
    public static void sendOplusExtCamCmd(Context context, IOplusCameraManager.Cmd cmd, int[] cmdParams) {
        LogUtils.d(TAG, "sendOplusExtCamCmd, begin");
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "CameraHelperUtil.sendOplusExtCamCmd");
        try {
            OplusCameraManager.getInstance().sendOplusExtCamCmd(context, cmd, cmdParams);
        } catch (Exception e) {
            LogUtils.e(TAG, "sendOplusExtCamCmd, e: " + e, e);
        } finally {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            LogUtils.d(TAG, "sendOplusExtCamCmd, end, cmd: " + cmd.ordinal() + " , param: " + Arrays.toString(cmdParams));
        }
    }

    /**
     * Does nothing for a null or empty list. A suffix such as "tile" changes the caller to
     * "com.oplus.recents.tile". On the Intent path startService sits outside any try, so its
     * exceptions reach the caller.
     */
    private static void forceStopAppList(Context context, ArrayList<ForceStopInfo> forceStopInfos, String callerSuffix, boolean allowKill) {
        if (forceStopInfos != null && !forceStopInfos.isEmpty()) {
            String callerPackage = "com.oplus.recents";
            if (callerSuffix != null) {
                callerPackage = callerPackage + "." + callerSuffix;
            }
            if (newApiSupport()) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "oplus.intent.action.REQUEST_CLEAR_SPEC_APP");
                bundle.putString("caller_package", callerPackage);
                // allowKill true sends 11 (REQUEST_TYPE_KILL_OR_STOP), and false sends 13
                // (REQUEST_TYPE_STOP).
                bundle.putInt("type", allowKill ? 11 : 13);
                ArrayList<String> infosWithTaskId = new ArrayList<>();
                Iterator<ForceStopInfo> it = forceStopInfos.iterator();
                while (it.hasNext()) {
                    infosWithTaskId.add(it.next().getInfoStringContainTaskId());
                }
                bundle.putStringArrayList("list", infosWithTaskId);
                Bundle requestBundle = new Bundle();
                requestBundle.putString("action", "SCENE_SPECIAL_REQUEST");
                requestBundle.putString("policy", "clean");
                requestBundle.putBundle("clear_params", bundle);
                try {
                    LauncherBooster.getCpu().setAsyncUx(1);
                    OsenseResEventClient.getInstance().requestSceneAction(requestBundle);
                    LauncherBooster.getCpu().setAsyncUx(0);
                } catch (Exception e) {
                    if (LogUtils.isLoggableWarn()) {
                        ExceptionLogger.log("forceStopAppList Exception:", TAG, e);
                    }
                }
            } else {
                Intent intent = new Intent(ATHENA_FORCE_STOP_ACTION);
                intent.setPackage(ATHENA_PACKAGE);
                intent.putExtra("caller_package", callerPackage);
                intent.putExtra("type", allowKill ? 11 : 13);
                ArrayList<String> infoStrings = new ArrayList<>();
                Iterator<ForceStopInfo> it2 = forceStopInfos.iterator();
                while (it2.hasNext()) {
                    infoStrings.add(it2.next().getInfoString());
                }
                intent.putStringArrayListExtra("list", infoStrings);
                // Uses the context as passed, not its application context as the clear-all path
                // does.
                context.startService(intent);
            }
        }
    }

    /**
     * Holds values for camera pre-open; the private constructor keeps it from being instantiated.
     */
    public static class Constants {
        /**
         * Compared with a difference of System.currentTimeMillis() values, so the window is
         * 300,000 ms, or five minutes.
         */
        private static final long CAMERA_EXIT_TIME_STAMP_LIMIT = 300000;
        private static final int DEFAULT_CAMERA_ID = -1;
        private static final String LAUNCHER_CATEGORY = "android.intent.category.LAUNCHER";
        private static final String PRE_OPEN_PARAM = "persist.sys.camera.pre.open.param";

        private Constants() {
        }
    }

    /**
     * A null context makes this a no-op. The extras go straight onto the intent, with AI_PACKAGE
     * as caller and the given targetMem, and a failure to start the service is only logged.
     */
    public static void clearCacheForAi(Context context, int targetMem) {
        if (context != null) {
            LogUtils.d(TAG, "clearCacheForAiNew");
            Intent intent = new Intent(CALL_CLEANER_ACTION);
            intent.setPackage(ATHENA_PACKAGE);
            intent.putExtra("caller_package", AI_PACKAGE);
            intent.putExtra("scene", "ai_engine_clear");
            intent.putExtra("target_mem", targetMem);
            try {
                context.startService(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "clearCacheForAi Exception");
            }
        }
    }

    /**
     * Unlike clearCacheForAi, the extras are collected in a Bundle first. It also sends the fixed
     * TARGET_CAMERA_MEM and the filter list from getFilterList().
     */
    private static void clearCacheForCameraProc(Context context) {
        if (context != null) {
            LogUtils.d(TAG, "clearCacheForCamera");
            Intent intent = new Intent(CALL_CLEANER_ACTION);
            intent.setPackage(ATHENA_PACKAGE);
            Bundle bundle = new Bundle();
            bundle.putString("caller_package", "com.oplus.camera");
            bundle.putString("scene", "camera_startup");
            bundle.putInt(BUNDLE_TARGET_MEM, TARGET_CAMERA_MEM);
            bundle.putStringArrayList("filter_app_list", getFilterList());
            intent.putExtras(bundle);
            try {
                context.startService(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "clearCacheForCamera Exception");
            }
        }
    }
}
