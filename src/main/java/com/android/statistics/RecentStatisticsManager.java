/*
 * Collects usage statistics for the recents screen and sends each one as a named event with a
 * string map through the shared StatisticsHelper. The daily callback reports the memo switch and
 * layout style on the calling thread. It then queues a single task that reads three batch values
 * from RecentStatisticsRecorder and clears the recorder afterwards. Launch counters build up
 * through setHasCleaned and setHasRemovedTask until statLaunch reports them and zeroes them. Other
 * methods report redundant tasks, content protection changes, daily recents time and
 * start-activity duration on demand.
 */
package com.android.statistics;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.common.LauncherApplication;
import com.android.common.debug.DebugLogPUtils;
import com.android.launcher.AnimationLogger;
import com.android.launcher3.model.RecentTaskTime;
import com.android.quickstep.util.GroupTask;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.launchercommon.statistics.StatsDailyListener;
import com.oplus.quickstep.applock.AppLockModel;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.locksetting.ui.RecentStyleLayoutPreference;
import com.oplus.quickstep.memory.MemoryInfoManager;
import com.oplus.quickstep.memory.OplusSpecialListHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class RecentStatisticsManager implements StatsDailyListener {
	private static final String LAUNCH_TIME_ANALYSIS_MODULE_NAME = "recents";
	private static final String LOGTAG_LAUNCH_TIME_ANALYSIS = "HM_APP_AVG";
	public static final String LAUNCH_RECENTS_TOGGLE = "toggle";
	private static final String KEY_ENTER_RECENTS_INFO = "enter_recents_info";
	private static final String KEY_OPERATE_TASK_INFO = "operate_task_info";
	private static final String KEY_SLIDE_TASK_INFO = "slide_task_info";
	private static final String KEY_LAUNCH_REMOVED = "hasRemoved";

	private static final String KEY_LAUNCH_CLEANED = "hasCleaned";

	private static final String KEY_LAUNCH_REMOVED_TASKS = "removedTasks";
	private static final String KEY_FILTER_LOCK = "filter_lock";
	private static final String KEY_LOCKED = "locked";
	private static final String KEY_PKG_NAME = "pkg_name";
	private static final String KEY_ACTIVITY_NAME = "activity_name";

	private static final String KEY_RECENT_MEMO_SWITCH_STATUS = "recent_memo_switch_status";

	private static final String KEY_START_ACTIVITY_DURATION = "start_activity_duration";
	private static final String KEY_START_ACTIVITY_METHOD = "start_activity_method";
	private static final String KEY_START_ACTIVITY_FROM_APP = "start_activity_from_app";

	private static final String KEY_CONTENT_PROTECTION_PKG = "content_protection_pkg";
	private static final String KEY_CONTENT_PROTECTION_STATE = "content_protection_state";
	private static final String TAG = "RecentStatisticsManager";

	private static final String KEY_RECENT_LAYOUT_STYLE = "layout_style";

	/**
	 * Launch-session state: set by the setters and by statLaunch, reported by statLaunch, then
	 * returned to the constructor's values.
	 */
	private boolean mHasCleaned;
	private boolean mHasRemovedTask;
	private int mRemovedTasks;

	private final StatisticsHelper mStatistics;
	private final Context mContext;

	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * instance to another thread.
	 */
	private static volatile RecentStatisticsManager sInstance = null;
	/**
	 * Starts at -1 and is overwritten by every statStartActivityDuration call before it is used.
	 */
	private long mToggleClickedTime;

	private RecentStatisticsManager() {
		mHasCleaned = false;
		mHasRemovedTask = false;
		mRemovedTasks = 0;
		mToggleClickedTime = -1;

		mContext = LauncherApplication.getAppContext();
		mStatistics = StatisticsHelper.getInstance(mContext);
	}

	/**
	 * The unsynchronized first check skips the lock after creation, and the second check inside
	 * the lock stops two racing threads from each creating an instance.
	 */
	public static RecentStatisticsManager getInstance() {
        if (sInstance == null) {
            synchronized (RecentStatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new RecentStatisticsManager();
                }
            }
        }
        return sInstance;
    }

	/**
	 * Runs last in the daily task, so the recorder is cleared only after all three batch values
	 * have been built from it.
	 */
	private void resetAfterDailyUpdate() {
		if (LogUtils.isLoggableDebug()) {
			LogUtils.d(TAG, "Reset after daily update");
		}
		RecentStatisticsRecorder.INSTANCE.resetRecentStatisticsRecord();
    }

	private void statEnterRecent() {
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_ENTER_RECENTS_INFO, RecentStatisticsRecorder.INSTANCE.createRecentStatisticsValue(
				RecentStatisticsRecorder.RecentStatisticsField.ENTER_RECENTS_INFO));

		if (LogUtils.isLoggableDebug()) {
			AnimationLogger.logMap("statEnterRecent: ", map, TAG);
		}

		mStatistics.onEvent("event_enter_enter_recents_batch", map, true);
	}

	private void statOperationFromTask() {
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_OPERATE_TASK_INFO, RecentStatisticsRecorder.INSTANCE.createOperateTaskStatisticsValue());

		if (LogUtils.isLoggableDebug()) {
			AnimationLogger.logMap("statOperationFromTask: ", map, TAG);
		}

		mStatistics.onEvent("operation_from_task", map, true);
	}

	private void statRecentLayoutStyleState(Context context) {
		HashMap<String, String> map = new HashMap<>();
		String recentStyle = RecentStyleLayoutPreference.getCurrentRecentStyle(context);
		// TextUtils.equals accepts null, so a null style, like any value other than "stacked"
		// (reported as "0") or "tiled" (reported as "1"), is reported as an empty string.
		String layoutStyle = TextUtils.equals(recentStyle, "stacked") ? "0" : (
							 TextUtils.equals(recentStyle, "tiled") ? "1" : "");
		map.put(KEY_RECENT_LAYOUT_STYLE, layoutStyle);
		mStatistics.onEvent("recent_layout_style_static", map, false);
		LogUtils.i(TAG, "statRecentLayoutStyleState: " + map);
	}

	private void statSlideFromTask() {
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_SLIDE_TASK_INFO, RecentStatisticsRecorder.INSTANCE.createRecentStatisticsValue(
				RecentStatisticsRecorder.RecentStatisticsField.SLIDE_TASK_INFO));

		if (LogUtils.isLoggableDebug()) {
			AnimationLogger.logMap("statSlideFromTask: ", map, TAG);
		}

		mStatistics.onEvent("slide_from_task", map, true);
	}


	@Override
    public void onDailyStatsUpdated() {
		// The settings-based events need a context and run on the caller's thread. The recorder
		// batches below are sent even when the context is null.
		if (mContext != null) {
			MemoryInfoManager memoryInfoManager = MemoryInfoManager.getInstance(mContext);
			int memoDisplaySwitch = memoryInfoManager.getMemoDisplaySwitch();
			statRecentMemoSwitch(memoDisplaySwitch);
			statRecentLayoutStyleState(mContext);
		}

		// All four steps run in order inside one executor task. Running the reset before any of
		// the reads would send emptied records.
		OplusExecutors.INSTANCE.getSTATISTICS_EXECUTOR().execute(() -> {
			statEnterRecent();
			statOperationFromTask();
			statSlideFromTask();
			resetAfterDailyUpdate();
		});
	}

	/** Recents was entered with these tasks: packages with redundant tasks are reported. */
	public void statEnter(java.util.List<GroupTask> tasks) {
		// A null list reports nothing. Iterating over a copy keeps later changes to the caller's
		// list out of this pass.
		if (tasks != null) {
			sendRedundantTaskInfo(new ArrayList<>(tasks));
		}
	}

	public void sendRedundantTaskInfo(ArrayList<GroupTask> actualTasks) {
		AppGlobals.getInitialApplication().getApplicationContext();
		OplusLockManager lockManager = OplusLockManager.getInstance();
		OplusSpecialListHelper specialListHelper = OplusSpecialListHelper.getInstance();
		HashMap<String, HashSet<String>> redundantTaskMap = new HashMap<>();
		// Groups each task's top activity class name under its package-plus-user key. A task
		// without a top component adds "". The set drops repeated class names.
		for (GroupTask groupTask : actualTasks) {
			Task.TaskKey key = groupTask.task1.key;
			String userPackName = AppLockModel.convertPackageNameUserIdToString(key.getPackageName(), key.userId);
			HashSet<String> classNameSet = redundantTaskMap.get(userPackName);
			if (classNameSet == null) {
				classNameSet = new HashSet<>();
				redundantTaskMap.put(userPackName, classNameSet);
			}
			classNameSet.add(groupTask.task1.getTopComponent() != null ? groupTask.task1.getTopComponent().getClassName() : "");
		}
		for (Map.Entry<String, HashSet<String>> entry : redundantTaskMap.entrySet()) {
			// A package counts as redundant only when it has at least two distinct class names.
			// For example, tasks A, A, B give {A, B} and two events, while A, A gives {A} and no
			// events.
			if (entry.getValue() == null || entry.getValue().size() <= 1) {
				continue;
			}

			// Sends one event per distinct class. filter_lock asks the special list helper about
			// the class name, and locked asks the lock manager about the package-plus-user key.
			for (String className : entry.getValue()) {
				HashMap<String, String> map = new HashMap<>();
				map.put(KEY_PKG_NAME, entry.getKey());
				map.put(KEY_ACTIVITY_NAME, className);
				map.put(KEY_FILTER_LOCK, String.valueOf(specialListHelper.isRedundantTask(className)));
				map.put(KEY_LOCKED, String.valueOf(lockManager.isAppLocking(entry.getKey())));
				mStatistics.onEvent("redundant_tasks", map, true);
				LogUtils.d(TAG, "accept: sendRedundantTaskInfo onCommon eventId:redundant_tasks, map:" + map);
			}
		}
	}

	public void setHasCleaned(boolean hasCleaned) {
		mHasCleaned = hasCleaned;
	}

	/**
	 * The counter goes up on every call, whatever the flag value. Only statLaunch zeroes it.
	 */
	public void setHasRemovedTask(boolean hasRemovedTask) {
		mHasRemovedTask = hasRemovedTask;
		mRemovedTasks++;
	}

	public void setToggleClickedTime(long toggleClick) {
		mToggleClickedTime = toggleClick;
	}

	public void statContentProtectionStateChange(String packageName, int state) {
		LogUtils.d(TAG, "sendContentProtectionStateChange: pkg = " + packageName + ", state = " + state);
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_CONTENT_PROTECTION_PKG, packageName);
		map.put(KEY_CONTENT_PROTECTION_STATE, String.valueOf(state));
		mStatistics.onEvent("centent_protection", map, true);
	}

	/**
	 * Reports what has built up since the last launch report, then clears it so the next report
	 * covers only later changes.
	 */
	public void statLaunch() {
		HashMap<String, String> map = new HashMap<>();
		map.put(KEY_LAUNCH_CLEANED, "" + mHasCleaned);
		map.put(KEY_LAUNCH_REMOVED, "" + mHasRemovedTask);
		map.put(KEY_LAUNCH_REMOVED_TASKS, "" + mRemovedTasks);
		AnimationLogger.logMap("statisticLaunch: ", map, TAG);
		mStatistics.onEvent("launch", map, true);
		mHasCleaned = false;
		mHasRemovedTask = false;
		mRemovedTasks = 0;
	}

	public void statRecentMemoSwitch(int switchStata) {
		HashMap<String, String> map = new HashMap();
		map.put(KEY_RECENT_MEMO_SWITCH_STATUS, String.valueOf(switchStata));
		LogUtils.d(TAG, "statisticRecentMemoSwitch: " + map);
		mStatistics.onEvent("recent_task_memo_switch_settings", map, true);
	}

	public void statServiceDailyRecentTaskTime() {
		// Reports only after more than a day has passed since the recorder's start time. The total
		// is converted from milliseconds to whole seconds by integer division, so 90500 ms becomes
		// "90". The reset then starts a new period.
		long dailyTimeDiff = System.currentTimeMillis() - RecentTaskTime.INSTANCE.getStartTime();
		if (dailyTimeDiff > DateUtils.DAY_IN_MILLIS) {
			HashMap<String, String> map = new HashMap();
			map.put("recent_task_time_daily_total", String.valueOf(RecentTaskTime.INSTANCE.getAccumulatedTime() / 1000));
			mStatistics.onEvent("recent_task_time_daily_event", map, false);
			RecentTaskTime.INSTANCE.reset();
		}
	}

	/**
	 * The click time must come from SystemClock.uptimeMillis for the difference to mean anything.
	 * For example, a click at 10000 measured at 10350 gives a duration of 350.
	 */
	public void statStartActivityDuration(String method, long toggleClickedTime) {
		HashMap<String, String> map = new HashMap<>();
		setToggleClickedTime(toggleClickedTime);
		int duration = (int)(SystemClock.uptimeMillis() - mToggleClickedTime);
		String startFromApp = "";
		// Takes the source app from the running task's top activity. The value stays "" when there
		// is no task or no top activity.
		ActivityManager.RunningTaskInfo runningTaskInfo = ActivityManagerWrapper.getInstance().getRunningTask();
		if (runningTaskInfo != null && runningTaskInfo.topActivity != null) {
			startFromApp = runningTaskInfo.topActivity.getPackageName();
		}
		LogUtils.d(TAG, "sendStartActivityDuration: "
						+ " duration = " + duration
						+ "; launchMode = " + method
						+ "; startFromApp = " + startFromApp);
		// With method "toggle", source package "pkg" and duration 350, this logs
		// "recents.toggle_pkg 350".
		String logPrefix = LAUNCH_TIME_ANALYSIS_MODULE_NAME + "." + method + "_" + startFromApp;
		DebugLogPUtils.logP(LOGTAG_LAUNCH_TIME_ANALYSIS, logPrefix + " " + duration);

		map.put(KEY_START_ACTIVITY_DURATION, String.valueOf(duration));
		map.put(KEY_START_ACTIVITY_METHOD, method);
		map.put(KEY_START_ACTIVITY_FROM_APP, startFromApp);
		mStatistics.onEvent("launch_time_consuming", map, true);
	}


}
