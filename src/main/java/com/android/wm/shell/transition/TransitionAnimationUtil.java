/*
 * Static helpers that shell transition handlers use to classify and compare window transitions.
 * They pull package names, task ids and component names out of TransitionInfo changes, then
 * compare an active transition with a ready one to decide whether both concern the same tasks,
 * activities or packages. Device traits are read once when the class loads. Dark-wallpaper state
 * and the main executor's thread id are static mutable state shared by every caller.
 * setAnimationThreadUx(ShellExecutor) records the main executor thread once; after that, any
 * request to lower that thread's scheduling is ignored, while raising it still goes through
 * SchedUtil.
 */
package com.android.wm.shell.transition;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.window.TransitionInfo.FLAG_TRANSLUCENT;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.window.TransitionInfo;

import androidx.fragment.app.ValueDebugLogs;
import androidx.recyclerview.widget.IntDebugLog;

import com.android.systemui.shared.system.ChangeIndexHelper;
import com.android.wm.shell.activityembedding.OplusEmbedReflectionUtils;
import com.android.wm.shell.common.SchedUtil;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.shared.TransitionUtil;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.content.OplusIntent;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.transition.OplusShellLightOSTransition;
import com.oplus.transition.OplusTransitionReflectionHelper;
import com.oplus.transition.ShellContinuousTransitionUtils;
import com.oplus.util.OplusTypeCastingHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import oplus.content.res.OplusExtraConfiguration;

public class TransitionAnimationUtil {
    private static final String TAG = "TransitionAnimationUtil";
    private static final String LAUNCHER_SHORT_COMP = "com.android.launcher/.Launcher";
    private static final String PKG_HEYTAP_MARKET = "com.heytap.market";
    private static final String PKG_LAUNCHER = "com.android.launcher";
    private static final String FOLD_FEATURE = "oplus.hardware.type.fold";
    private static final String TABLET_FEATURE = "oplus.hardware.type.tablet";
    private static final String KEY_ANIM_NEED_ROUNDCORNER = "anim_need_roundcorner";
    private static final String FEATURE_FOLD_REMAP_DISPLAY_DISABLED =
                "oplus.software.fold_remap_display_disabled";
    private static final String OPLUS_GET_CPU_NODE = "ro.product.oplus.cpuinfo";
    private static final String OPLUS_GET_CPU_CONFIDENTIAL_NODE = "ro.product.cputype";
    private static final String SM_6115 = "SM6115";
    private static final String KEY_TF_COMPONENT_NAME = "tf_component_name";
    private static final String KEY_LAUNCH_INSENSIBLE = "androidx.activity.LaunchInsensible";
    private static final String GET_MERGE_SECOND_TASK_ID = "getMergeSecondTaskId";
    private static final String GET_IS_FROM_HOME = "getIsFromHome";
    private static final int FLEXIBLE_WINDOW_NO_SENSIBLE = 1;
    private static final int DARK_MODE_STATE_OPEN = 1;
    private static final int NIGHT_MODE = 32;
    private static final int NIGHT_MODE_FLAG = 48;
    private static final int UIFIRST_OPT_SET_PRIORITY = 512;
    private static final int UIFIRST_PRIORITY_TOP_APP = 167772160;
    /**
     * Device traits are queried once during class initialization and are never reassigned;
     * isFoldDevice, isTabletDevice and isFlipDevice only return them.
     */
    private static final boolean IS_FOLD = OplusFeatureConfigManager.getInstance()
            .hasFeature(FOLD_FEATURE);
    private static final boolean IS_TABLET = OplusFeatureConfigManager.getInstance()
            .hasFeature(TABLET_FEATURE);
    private static final boolean IS_FLIP = OplusFeatureConfigManager.getInstance()
            .hasFeature(FEATURE_FOLD_REMAP_DISPLAY_DISABLED);
    /**
     * True when either CPU property, upper-cased, contains SM6115. An unset property reads as an
     * empty string and so never matches. In the shown code the field is assigned only here,
     * although it is not final.
     */
    private static boolean sLOWPLATFORM = SystemProperties.
            get(OPLUS_GET_CPU_NODE).toUpperCase().contains(SM_6115)
            || SystemProperties.get(OPLUS_GET_CPU_CONFIDENTIAL_NODE)
            .toUpperCase().contains(SM_6115);
    /**
     * Stays 0 until setAnimationThreadUxOnMainTid runs on the main executor. Once it is positive,
     * setAnimationThreadUx(ShellExecutor) returns without posting, and setAnimationThreadUx(false,
     * tid) for this thread does nothing.
     */
    private static int sMainExecutorTid = 0;
    /**
     * Written only by updateDarkWallpaperState; isDarkWallpaperOpen treats the value 1 as open and
     * every other value as closed.
     */
    private static int sDarkWallpaperState = 0;

    public static boolean compareInfo(TransitionInfo activeInfo, TransitionInfo readyInfo) {
        if (activeInfo == null || readyInfo == null) {
            return false;
        }
        // A single-change transition that ShellContinuousTransitionUtils reports as launch-unity
        // start only; this flag lets isOpenTaskFromLaunchUnityStart accept the task in the loop
        // below.
        boolean entryLaunchTransition = activeInfo.getChanges().size() == 1
                && ShellContinuousTransitionUtils.isLaunchUnityStartOnly(activeInfo, null);
        Boolean isFromHomeForActive = (Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(
                activeInfo, GET_IS_FROM_HOME, null);
        // activeIsFromHome needs the reflective getIsFromHome result plus exactly one change that
        // is not a launch-unity-start-only transition. The same test is applied to the ready info
        // below.
        boolean activeIsFromHome = isFromHomeForActive
                && (activeInfo.getChanges().size() == 1
                && !ShellContinuousTransitionUtils.isLaunchUnityStartOnly(activeInfo, null));
        boolean isPredictiveTransition = ShellContinuousTransitionUtils.isPredictiveToBackAnimation(activeInfo);

        Boolean isFromHomeForReady = (Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(
                readyInfo, GET_IS_FROM_HOME, null);
        boolean readyInfoFromHome = isFromHomeForReady
                && (readyInfo.getChanges().size() == 1
                && !ShellContinuousTransitionUtils.isLaunchUnityStartOnly(readyInfo, null));
        // Stays 0 if nothing matches. The loop stops at the first change that opens or moves to
        // top a translucent task, a launch-unity-start task, or a non-home task of a from-home
        // transition. It also stops at the first non-home task that changes or goes to back during
        // predictive back.
        int activeTaskId = 0;
        for (TransitionInfo.Change change : activeInfo.getChanges()) {
            ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            if ((isTranslucentOpenTask(activeInfo.getType(), taskInfo, change.getFlags())
                    || isOpenTaskFromLaunchUnityStart(activeInfo.getType(), taskInfo, entryLaunchTransition)
                    || (activeIsFromHome && taskInfo != null
                    && taskInfo.getActivityType() != ACTIVITY_TYPE_HOME))
                    && isOpeningTypeOrMoveToTop(change)) {
                activeTaskId = change.getTaskInfo().taskId;
                break;
            } else if (isChangeTaskFromPredictiveBack(change.getMode(),
                    taskInfo, isPredictiveTransition)) {
                activeTaskId = change.getTaskInfo() == null ? 0 : change.getTaskInfo().taskId;
                break;
            }
        }

        // The reflective merge id falls back to -1, so a transition can still match through its
        // merged second task even when activeTaskId stayed 0.
        Integer mergeSecondTaskId = (Integer) OplusTransitionReflectionHelper.methodInvokeOnExt(
                activeInfo, GET_MERGE_SECOND_TASK_ID, null);
        int mergeId = mergeSecondTaskId != null ? mergeSecondTaskId : -1;
        if (mergeSecondTaskId != null) {
            Log.d(TAG, "hasSameTasksInBothTransition "
                    + "compareInfo, mergeSecondTaskId = " + mergeId + ", activeTaskId = " + activeTaskId);
        }

        // Example: the active info opens translucent task 42 and the ready info closes task 42 →
        // readyTaskId 42, result true. If instead the ready info opens the launcher while closing
        // task 42, isBackToHome lets task 42 qualify as well.
        if (activeTaskId != 0 || mergeId != -1) {
            // The ready transition counts as back-to-home when any task whose package is the
            // launcher, or which passes isLauncherRootTask, opens or moves to top. In that case
            // any closing task can become readyTaskId.
            boolean isBackToHome = false;
            for (TransitionInfo.Change change : readyInfo.getChanges()) {
                ActivityManager.RunningTaskInfo info = change.getTaskInfo();
                if ((info != null && PKG_LAUNCHER.equals(getPackageNameFromTaskInfo(info)))
                        || isLauncherRootTask(info)) {
                    if (isOpeningTypeOrMoveToTop(change)) {
                        isBackToHome = true;
                        Log.d(TAG, "hasSameTasksInBothTransition"
                                + " compareInfo, isBackToHome = " + isBackToHome);
                        break;
                    }
                }
            }
            // Takes the first closing task that is translucent-open (or any closing task when
            // back-to-home), or the first predictive-back task opened from the launcher that
            // carries flag 131072.
            int readyTaskId = 0;
            for (TransitionInfo.Change change : readyInfo.getChanges()) {
                ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                if (taskInfo != null && (isTranslucentOpenTask(
                        readyInfo.getType(), taskInfo, change.getFlags()) || isBackToHome)
                        && TransitionUtil.isClosingType(change.getMode())) {
                    readyTaskId = change.getTaskInfo().taskId;
                    break;
                }
                // 131072: predictive back gesture animated change
                if (taskInfo != null && readyInfoFromHome && isPredictiveTransition
                        && isOpeningTypeOrMoveToTop(change)
                        && change.hasFlags(131072)) {
                    ValueDebugLogs.logBuilder(new StringBuilder(" next open from launcher "
                            + "in predictive, readyTaskId "), taskInfo.taskId, TAG);
                    readyTaskId = taskInfo.taskId;
                    break;
                }
            }
            // An activeTaskId of 0 or a mergeId of -1 is excluded, so an unset id never matches a
            // readyTaskId that was itself left unset.
            boolean isSameTaskInfo = (activeTaskId != 0 && activeTaskId == readyTaskId)
                    || (mergeId != -1 && mergeId == readyTaskId);
            return isSameTaskInfo;
        }
        return false;
    }

    /**
     * 方法描述：根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static float dip2px(float dp, Context context) {
        // applyDimension multiplies dp by the display density; for example, 16dp at density 2.75
        // gives 44px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Get the first pip last parent taskId found in the changes, or -1.
     */
    public static int getLastParentTaskIdBeforePip(TransitionInfo openInfo) {
        // A null info also returns -1. Changes without task info are skipped, and the first task
        // whose value is not -1 wins, in change order.
        int result = -1;
        if (openInfo == null) {
            return result;
        }
        for (TransitionInfo.Change change : openInfo.getChanges()) {
            TaskInfo ti = change.getTaskInfo();
            if (ti != null) {
                if (ti.lastParentTaskIdBeforePip != -1) {
                    return ti.lastParentTaskIdBeforePip;
                }
            }
        }
        return result;
    }

    /**
     * Reflectively invokes the static getOplusFlags(Intent). Any exception, including a missing
     * method or a failure inside the call, is logged and yields 0, so callers cannot tell a
     * failure from an intent with no flags.
     */
    public static int getOplusFlags(Intent intent) {
        int flags = 0;
        try {
            Method method = OplusIntent.class.getMethod("getOplusFlags", new Class[] {Intent.class});
            method.setAccessible(true);
            flags = (int) method.invoke(null, new Object[] {intent});
        } catch (Exception e) {
            TransitionLog.e(e, "getOplusFlags: ");
        }
        return flags;
    }

    /**
     * Uses the task- or activity-derived name first. Only when that is empty does it read
     * "package_name" from the change's window-info bundle, returning "" when the bundle or the key
     * is absent.
     */
    private static String getPackageName(TransitionInfo.Change change) {
        String packageName = getPackageNameFromChange(change);
        if (TextUtils.isEmpty(packageName)) {
            BaseBundle extraBundle = OplusTransitionReflectionHelper.getWindowInfoBundleFromChange(change);
            packageName = "";
            if (extraBundle != null) {
                packageName = extraBundle.getString("package_name", "");
            }
        }
        return packageName;
    }

    /**
     * Lookup order is the task's baseActivity, then realActivity, then the change's activity
     * component. A null change, or a change with none of these, yields "".
     */
    public static String getPackageNameFromChange(TransitionInfo.Change change) {
        if (change == null) {
            return "";
        }
        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        if (taskInfo != null && taskInfo.baseActivity != null) {
            return taskInfo.baseActivity.getPackageName();
        }
        if (taskInfo != null && taskInfo.realActivity != null) {
            return taskInfo.realActivity.getPackageName();
        }
        return change.getActivityComponent() != null
                ? change.getActivityComponent().getPackageName() : "";
    }

    /**
     * Wallpaper changes are skipped. With requireTaskInfo set, a single non-wallpaper change
     * lacking task info empties the whole result. Sorting lets two results compare with equals
     * regardless of change order, and duplicates are kept, so ["a","a"] differs from ["a"].
     */
    public static ArrayList<String> getPackageNameFromTargets(TransitionInfo info, boolean requireTaskInfo) {
        if (info == null) {
            return new ArrayList<>();
        }
        ArrayList<String> pkgNames = new ArrayList<>();
        for (TransitionInfo.Change change : info.getChanges()) {
            if (change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)) {
                continue;
            }
            if (change.getTaskInfo() == null && requireTaskInfo) {
                return new ArrayList<>();
            }
            String packageName = getPackageNameFromChange(change);
            if (!TextUtils.isEmpty(packageName)) {
                pkgNames.add(packageName);
            }
        }
        Collections.sort(pkgNames);
        return pkgNames;
    }

    /**
     * info must not be null because it is dereferenced without a check. baseActivity takes
     * precedence over realActivity, and "" is returned when both are null.
     */
    public static String getPackageNameFromTaskInfo(TaskInfo info) {
        if (info.baseActivity != null) {
            return info.baseActivity.getPackageName();
        } else if (info.realActivity != null) {
            return info.realActivity.getPackageName();
        }
        return "";
    }

    /**
     * Casts the Configuration to its extended type, takes the extra configuration, and calls
     * getScenario on it reflectively. It returns 0 when the cast or the extra configuration is
     * null or the reflective call throws.
     */
    public static int getScenario(Configuration config) {
        OplusBaseConfiguration oplusConfig = (OplusBaseConfiguration)
                OplusTypeCastingHelper.typeCasting(OplusBaseConfiguration.class, config);
        OplusExtraConfiguration extraConfig = null;
        if (oplusConfig != null) {
            extraConfig = oplusConfig.getOplusExtraConfiguration();
        }
        if (extraConfig != null) {
            try {
                Method method = OplusExtraConfiguration.class.getMethod("getScenario");
                return (int) method.invoke(extraConfig);
            } catch (Exception e) {
                TransitionLog.e(e, "getScenario: ");
            }
        }
        return 0;
    }

    /**
     * Collects the id of every change that has task info, including wallpaper changes. The ids are
     * sorted and duplicates are kept, so hasSameTaskIdInBothTransition compares multisets.
     */
    public static ArrayList<Integer> getTaskIdFromTargets(TransitionInfo info) {
        if (info == null) {
            return new ArrayList<>();
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (TransitionInfo.Change change : info.getChanges()) {
            if (change.getTaskInfo() != null) {
                ids.add(change.getTaskInfo().taskId);
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Checks whether the task a PiP left from is among the other transition's tasks. Example:
     * closeTask holds tasks [5, 9] and an openTask change has lastParentTaskIdBeforePip 9 → true.
     */
    public static boolean hasLastParentTaskIdBeforePip(TransitionInfo closeTask,
            TransitionInfo openTask) {
        if (closeTask == null || openTask == null) {
            return false;
        }
        ArrayList<Integer> taskIds = getTaskIdFromTargets(closeTask);
        if (taskIds.isEmpty()) {
            return false;
        }
        int result = getLastParentTaskIdBeforePip(openTask);
        return result != -1 && taskIds.contains(result);
    }

    /**
     * Every closing change needs a matching opening change with the same component and opposite
     * mode; one unmatched closing change fails the whole check. A closingInfo with no changes
     * skips the loop and returns true.
     */
    public static boolean hasSameActivityInBothTransition(TransitionInfo closingInfo, TransitionInfo openingInfo) {
        if (closingInfo == null || openingInfo == null) {
            return false;
        }

        for (TransitionInfo.Change closingInfoChange : closingInfo.getChanges()) {
            // No ActivityComponent or no usable animation options, return false.
            if (closingInfoChange.getActivityComponent() == null
                    || closingInfoChange.getAnimationOptions() == null
                    || closingInfoChange.getAnimationOptions().getType() == 1) {
                return false;
            }

            // Reset for each closing change; the inner loop stops at the first opening change that
            // matches.
            boolean findSameActivityComponent = false;
            for (TransitionInfo.Change openingInfoChange : openingInfo.getChanges()) {
                if (openingInfoChange.getActivityComponent() == null
                        || !openingInfoChange.getActivityComponent()
                        .equals(closingInfoChange.getActivityComponent())
                        || openingInfoChange.getAnimationOptions() == null
                        || openingInfoChange.getAnimationOptions().getType() == 1) {
                    continue;
                }

                // Same ActivityComponent with opposite modes in both transitions.
                if (TransitionUtil.isOpeningMode(openingInfoChange.getMode())
                        && TransitionUtil.isClosingMode(closingInfoChange.getMode())
                        || TransitionUtil.isClosingMode(openingInfoChange.getMode())
                        && TransitionUtil.isOpeningMode(closingInfoChange.getMode())
                        || (openingInfoChange.getMode() == TRANSIT_CHANGE
                        && openingInfoChange.hasFlags(131072)
                        && TransitionUtil.isOpeningMode(closingInfoChange.getMode()))) {
                    findSameActivityComponent = true;
                    break;
                }
            }

            // No matching activityComponent in the other transition, return false.
            if (!findSameActivityComponent) {
                return false;
            }
        }
        Log.d(TAG, " hasSameActivityInBothTransition for activeInfo "
                + closingInfo + " readyInfo " + openingInfo);
        return true;
    }

    /**
     * True only when both sorted package lists are non-empty and equal; for example, changes for b
     * and a in one info and a and b in the other both give [a, b].
     */
    public static boolean hasSamePkgNamesInBothTransition(TransitionInfo closeInfo,
            TransitionInfo openInfo, boolean requireTaskInfo) {
        if (closeInfo != null && openInfo != null) {
            ArrayList<String> pkgNames = getPackageNameFromTargets(closeInfo, requireTaskInfo);
            ArrayList<String> readyPkgNames = getPackageNameFromTargets(openInfo, requireTaskInfo);
            if (!pkgNames.isEmpty() && !readyPkgNames.isEmpty() && pkgNames.equals(readyPkgNames)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSameTaskIdInBothTransition(TransitionInfo info1, TransitionInfo info2) {
        if (info1 == null || info2 == null) {
            return false;
        }
        ArrayList<Integer> taskIds = getTaskIdFromTargets(info1);
        ArrayList<Integer> taskIds2 = getTaskIdFromTargets(info2);
        // Only the first list is checked for emptiness; if it equals the second, the second is
        // non-empty too.
        if (!taskIds.isEmpty() && taskIds.equals(taskIds2)) {
            return true;
        }
        return false;
    }

    public static boolean hasSameTaskIdOrMatchInfo(TransitionInfo activeInfo, TransitionInfo readyInfo) {
        if (activeInfo == null || readyInfo == null) {
            return false;
        }
        // The exact task-id comparison runs first; compareInfo's looser matching is tried only
        // when the id lists differ.
        if (hasSameTaskIdInBothTransition(activeInfo, readyInfo)) {
            Log.d(TAG, "hasSameTaskIdOrMatchInfo, sameTaskId = true");
            return true;
        }
        if (compareInfo(activeInfo, readyInfo)) {
            Log.d(TAG, "hasSameTaskIdOrMatchInfo, matchInfo = true");
            return true;
        }
        return false;
    }

    public static boolean isChangeTaskFromPredictiveBack(int changeMode,
            ActivityManager.RunningTaskInfo taskInfo, boolean isPredictiveBack) {
        // Needs a predictive-back transition and a non-home task whose change mode is CHANGE or
        // TO_BACK. Every true result is also logged.
        if (isPredictiveBack && (taskInfo != null)
                && (changeMode == TRANSIT_CHANGE || changeMode == TRANSIT_TO_BACK)
                && taskInfo.getActivityType() != ACTIVITY_TYPE_HOME) {
            TransitionLog.always("change task from predictive back return to home");
            return true;
        }
        return false;
    }

    public static boolean isDarkWallpaperOpen() {
        return sDarkWallpaperState == DARK_MODE_STATE_OPEN;
    }

    public static boolean isFlipDevice() {
        return IS_FLIP;
    }

    public static boolean isFoldDevice() {
        return IS_FOLD;
    }

    private static boolean isLauncherRootTask(ActivityManager.RunningTaskInfo info) {
        // Only a home-type task with no parent (parentTaskId ≤ 0) can qualify. Its base intent
        // must name the launcher package, and its top activity's short flattened name must equal
        // LAUNCHER_SHORT_COMP.
        if (info == null
                || info.getActivityType() != ACTIVITY_TYPE_HOME || info.parentTaskId > 0) {
            return false;
        }
        ComponentName cn = info.baseIntent != null ? info.baseIntent.getComponent() : null;
        if (cn != null && PKG_LAUNCHER.equals(cn.getPackageName())
                && info.topActivity != null && LAUNCHER_SHORT_COMP
                .equals(info.topActivity.flattenToShortString())) {
            TransitionLog.debug("isLauncherRootTask taskInfo = " + info.taskId);
            return true;
        }
        return false;
    }

    public static boolean isLowPlatform() {
        return sLOWPLATFORM;
    }

    public static boolean isNightMode(Context context) {
        if (context == null || context.getResources() == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // Masks uiMode with 48 and compares it to 32; for example, uiMode 33 gives 33 & 48 = 32 →
        // true, while 17 gives 16 → false.
        return configuration != null && NIGHT_MODE == (configuration.uiMode & NIGHT_MODE_FLAG);
    }

    /**
     * 判断任务的扩展信息中是否设置了不可无感启动的标志。
     * @param taskInfo 要判断的任务信息
     * @return 标志已设置时返回TRUE
     */
    public static boolean isNoInsensibleTaskInfo(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        }
        BaseBundle oplusExtrasBundle = FlexibleUtils.oplusExtraBundle(taskInfo);
        if (oplusExtrasBundle == null) {
            return false;
        }
        // getInt returns 0 for a missing key, so an absent entry means false. Only bit 0 is
        // tested: a value of 3 gives true and 2 gives false.
        int intValue = oplusExtrasBundle.getInt(KEY_LAUNCH_INSENSIBLE);
        if ((intValue & FLEXIBLE_WINDOW_NO_SENSIBLE) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A null change yields false. Besides opening modes, it accepts a TRANSIT_CHANGE that carries
     * the moved-to-top flag.
     */
    public static boolean isOpeningTypeOrMoveToTop(TransitionInfo.Change change) {
        if (change == null) {
            return false;
        }
        // 1048576: moved-to-top flag
        return TransitionUtil.isOpeningType(change.getMode())
                || (change.getMode() == TRANSIT_CHANGE
                && change.hasFlags(1048576));
    }

    public static boolean isStartingWindowTransferTransition(TransitionInfo info) {
        // Check if there is a starting window transfer transaction
        final int lastIdx = ChangeIndexHelper.getLastIndex(info, 1);
        boolean hasChangeWithTask = false;
        boolean isStartingWindowTransfer = false;
        for (int i = lastIdx; i >= 0; --i) {
            final TransitionInfo.Change change = info.getChanges().get(i);
            hasChangeWithTask = hasChangeWithTask | (change.getTaskInfo() != null);
            isStartingWindowTransfer =
                    isStartingWindowTransfer | change.hasFlags(8);
        }
        return hasChangeWithTask ? false : isStartingWindowTransfer;
    }

    public static boolean isSystemApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (TransitionConstants.SYSTEM_APPS.contains(pkgName)) {
            return true;
        }
        // Falls back to a substring test with contains rather than startsWith, so a prefix entry
        // matches anywhere in the package name.
        for (String pkg : TransitionConstants.SYSTEM_APP_PREFIXES) {
            if (pkgName.contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTabletDevice() {
        return IS_TABLET;
    }

    public static boolean isTargetNeedRoundCorner(TransitionInfo.Change change) {
        if (change == null) {
            return false;
        }
        BaseBundle windowInfoBundle = OplusTransitionReflectionHelper.getWindowInfoBundleFromChange(change);
        // Reads the boolean "anim_need_roundcorner" from the change's window-info bundle; a
        // missing bundle or key gives false.
        return windowInfoBundle != null && windowInfoBundle.getBoolean(KEY_ANIM_NEED_ROUNDCORNER, false);
    }

    public static boolean isTaskLevelTransition(TransitionInfo info) {
        if (info == null || info.getChanges().isEmpty()) {
            return false;
        }
        // True only when every change is either a task or a wallpaper. Example: a task change plus
        // a wallpaper change → true, but adding an activity-only change → false. An empty change
        // list was already answered false.
        return info.getChanges().stream().anyMatch(change -> isTaskLessChange(change)) ? false : true;
    }

    public static boolean isTranslucentOpenTask(int type,
                                                ActivityManager.RunningTaskInfo taskInfo, int flag) {
        // All four must hold: task info present, a TRANSIT_OPEN transition, a non-home task, and
        // FLAG_TRANSLUCENT in the change flags.
        return taskInfo != null && type == TRANSIT_OPEN && taskInfo.getActivityType()
                != ACTIVITY_TYPE_HOME && ((flag & FLAG_TRANSLUCENT) != 0);
    }

    private static boolean isTaskLessChange(TransitionInfo.Change change) {
        // Wallpaper changes without task info are not counted as task-less, so they do not stop
        // isTaskLevelTransition from returning true.
        return change.getTaskInfo() == null
            && !change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER);
    }

    private static void setAnimationThreadUxOnMainTid() {
        // Runs as a task on the main executor, so myTid is that executor's thread. The thread is
        // raised first and then recorded, which from then on blocks lowering it through
        // setAnimationThreadUx(false, tid).
        TransitionAnimationUtil.setAnimationThreadUx(true,
                android.os.Process.myTid());
        TransitionAnimationUtil.sMainExecutorTid = android.os.Process.myTid();
    }

    public static boolean needAdjustAnimSystemApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        // Exact membership only, unlike isSystemApp, which also matches prefixes.
        if (TransitionConstants.ADJUST_ANIM_SYSTEM_APPS.contains(pkgName)) {
            return true;
        }
        return false;
    }

    public static boolean needShowBackEffect(Context context) {
        // Returns false only when the UI is in night mode and the dark wallpaper state is open at
        // the same time.
        return !isNightMode(context) || !isDarkWallpaperOpen();
    }

    public static boolean onlyHasTranslucentActivity(TransitionInfo info) {
        // Requires exactly one change, and that change must carry an activity component plus
        // FLAG_TRANSLUCENT.
        if (info == null || info.getChanges().size() != 1) {
            return false;
        }
        TransitionInfo.Change c = info.getChanges().get(0);
        return c.getActivityComponent() != null && c.hasFlags(FLAG_TRANSLUCENT);
    }

    public static void setAnimationHasRoundedCorners(Animation animation, boolean hasRoundedCorners) {
        if (animation == null) {
            return;
        }
        // Rounded corners stay off whenever OplusShellLightOSTransition.IS_LIGHTOS is set,
        // whatever the caller passes.
        animation.setHasRoundedCorners(!OplusShellLightOSTransition.IS_LIGHTOS && hasRoundedCorners);
    }

    public static void setAnimationThreadUx(boolean applyToUx) {
        // Applies to the calling thread, so it must be called on the thread whose scheduling
        // should change.
        setAnimationThreadUx(applyToUx, android.os.Process.myTid());
    }

    public static boolean shouldLoadCustomAnimation(TransitionInfo.Change change, int type) {
        if (change == null) {
            return false;
        }
        // A package in SKIP_OPLUS_ANIM_LIST returns true before the empty-name and options checks
        // run.
        String pkgName = getPackageName(change);
        if (TransitionConstants.SKIP_OPLUS_ANIM_LIST.contains(pkgName)) {
            return true;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        TransitionInfo.AnimationOptions options = change.getAnimationOptions();
        if (options == null) {
            return false;
        }
        // The options must be type 14, and either a custom activity transition must exist for the
        // given type, or the bits above the low 24 of getAnimations must differ from 0x01000000.
        // Example: 0x01ABCDEF masks to 0x01000000, so only the custom-transition test can pass.
        if (options.getType() == 14 && (TransitionAnimationHelper
                    .getCustomActivityTransition(type, options) != null
                || (options.getAnimations() & ~0xffffff) != 0x01000000)) {
            boolean shouldSkip = TransitionConstants.SKIP_CUMSTOM_ANIM_LIST.contains(pkgName);
            if (shouldSkip) {
                TransitionLog.w("Skip custom activity animation, packeName:" + pkgName);
            }
            // Packages in SKIP_CUMSTOM_ANIM_LIST are logged and refused even when all the option
            // checks pass.
            return !shouldSkip;
        }
        return false;
    }

    public static boolean transitionWillAbort(TransitionInfo info) {
        // Reports an abort only for a starting-window-transfer transition that
        // AdaptiveSmoothShellAnimManager does not ask to ignore.
        return isStartingWindowTransferTransition(info)
                && !AdaptiveSmoothShellAnimManager.getInstance().ignoreAbort(info);
    }

    public static void updateDarkWallpaperState(int state) {
        // The state is stored without range checks; only the value 1 later reads as open.
        IntDebugLog.log(state, "updateDarkWallpaperState state = ", TAG);
        sDarkWallpaperState = state;
    }

    public static void setAnimationThreadUx(ShellExecutor executor) {
        Trace.traceBegin(Trace.TRACE_TAG_WINDOW_MANAGER, "setAnimationThreadUx" + " sMainExecutorTid=" +
                sMainExecutorTid);
        // The trace section is ended on both paths so begin and end stay paired. Since
        // sMainExecutorTid is written only inside the posted task, several calls made before it
        // runs can each post one.
        if (sMainExecutorTid > 0) {
            Trace.traceEnd(Trace.TRACE_TAG_WINDOW_MANAGER);
            return;
        }
        executor.execute(() -> setAnimationThreadUxOnMainTid());
        Trace.traceEnd(Trace.TRACE_TAG_WINDOW_MANAGER);
    }

    public static ComponentName getComponentNameFromChange(TransitionInfo.Change change) {
        // Lookup order differs from getPackageNameFromChange: the activity component first, then
        // the task's realActivity, and finally the "tf_component_name" entry of the change's
        // private bundle. It may return null.
        if (change == null) {
            return null;
        }
        if (change.getActivityComponent() != null) {
            return change.getActivityComponent();
        } else if (change.getTaskInfo() != null) {
            return change.getTaskInfo().realActivity;
        } else {
            Bundle extrasBundle = OplusEmbedReflectionUtils
                    .TransitionInfo_Change_PriBundle(change);
            return extrasBundle != null
                    ? extrasBundle.getParcelable(KEY_TF_COMPONENT_NAME, ComponentName.class) : null;
        }
    }

    public static void setAnimationThreadUx(boolean isToMax, int optedTid) {
        // A thread id of 0 or below is ignored. A request to lower the recorded main executor
        // thread is skipped with a debug log, while raising any thread always reaches SchedUtil.
        if (optedTid <= 0) {
            return;
        }
        if (optedTid == sMainExecutorTid && !isToMax) {
            TransitionLog.debug("transition setAnimationThreadUx " + isToMax + " tid:" + optedTid + " return");
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_WINDOW_MANAGER, "setAnimationThreadUx"
                + " tid=" + optedTid + " applyToUx=" + isToMax);
        SchedUtil.optimizeThreadSched(isToMax, optedTid);
        Trace.traceEnd(Trace.TRACE_TAG_WINDOW_MANAGER);
    }

    public static boolean isOpenTaskFromLaunchUnityStart(int type,
            ActivityManager.RunningTaskInfo taskInfo, boolean isUnityStartTransition) {
        // Needs a launch-unity-start transition of type TRANSIT_OPEN and a non-home task; each
        // true result is logged.
        if (isUnityStartTransition && (taskInfo != null) && (type == TRANSIT_OPEN)
                && taskInfo.getActivityType() != ACTIVITY_TYPE_HOME) {
            TransitionLog.always("open task from launch unity start");
            return true;
        }
        return false;
    }
}
