/*
 * Collects launcher and recents usage statistics behind one lazily created singleton and passes
 * them to the onEvent and onEventBatch methods inherited from BaseStatistics. Most public methods
 * forward their arguments unchanged to one of seven statistics managers, one per area such as
 * folders, wallpapers, widgets and cards, or buttons and gestures. The remaining methods build a
 * String-to-String map of event keys here and report it directly. statsDaily posts statsDailyTasks
 * to the model executor, which takes a fixed series of daily snapshots, some of them gated by
 * feature checks. The cleaned flag, the removed-task flag and the removed-task count build up
 * through their setters until statLaunch reports them and resets them, so each launch event covers
 * the span since the previous one.
 */
package com.android.statistics;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.View;

import com.android.common.config.FeatureOption;
import com.android.common.debug.DebugLogPUtils;
import com.android.common.debug.LogUtils;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherUtil;
import com.android.exceptionmonitor.util.ViewLostCheckHelper;
import com.android.launcher.Launcher;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager;
import com.android.launcher3.DropTarget;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.PendingAddItemInfo;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.PendingAddCardInfo;
import com.android.launcher3.dot.OplusDotInfo;
import com.android.launcher3.model.RecentTaskTime;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.search.SearchEntry;
import com.android.launcher3.util.Executors;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.quickstep.util.GroupTask;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.quickstep.applock.AppLockModel;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger;
import com.oplus.quickstep.phonemanagerentrance.PhoneMangerEntranceStatisticsManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LauncherStatistics extends BaseStatistics {
    /**
     * Event ids and parameter keys used by the methods that build their own maps. The public ones
     * are open to callers outside this class, and several methods below use string literals with
     * the same text instead of these names.
     */
    private static final String EVENT_APP_RECOVER = "app_recover";
    private static final String EVENT_BACKUP_RESTORE_LAUNCHER = "backupRestore_launcher";
    private static final String EVENT_BRANCH_CLICK_SERVICE_DECLARE = "event_branch_click_service_declare";
    private static final String EVENT_BRANCH_CLICK_SUGGEST_LINK = "event_branch_click_suggest_link";
    private static final String EVENT_BRANCH_NAVIGATOR_SEARCH = "event_branch_navigator_search";
    private static final String EVENT_BRANCH_SDK_INIT = "event_branch_sdk_init";
    public static final String EVENT_CLOSE_SUPER_POWER_SAVE_BATTERY = "close_super_power_save_battery";
    private static final String EVENT_CONTENT_PROTECTION = "centent_protection";
    private static final String EVENT_DAILY_USE_TIME = "daily_use_time";
    private static final String EVENT_DEPLOY_WORK_PROFILE_BYOD = "deploy_workprofile_byod";
    private static final String EVENT_DOWNLOADING_TO_PAUSED_BY_MARKET = "downloading_to_paused_by_market";
    private static final String EVENT_ID_CLICK_CLEAR_ALL_BUTTON = "event_click_clear_all_button";
    private static final String EVENT_ID_CLICK_TASK_MENU_BUTTON = "event_click_task_menu_button";
    private static final String EVENT_ID_ENTER_RECENTS = "event_enter_enter_recents";
    private static final String EVENT_ID_FLEXIBLE_APP_USAGE = "event_flexible_app_usage";
    private static final String EVENT_LAUNCH = "launch";
    private static final String EVENT_LAUNCH_RECENTS = "launch_time_consuming";
    private static final String EVENT_MEMORY_WATCHDOG = "event_memory_watchdog";
    public static final String EVENT_OPEN_SUPER_POWER_SAVE_BATTERY = "open_super_power_save_battery";
    private static final String EVENT_RECENT_MEMO_SWITCH = "recent_task_memo_switch_settings";
    private static final String EVENT_REDUNDANT_TASK = "redundant_tasks";
    private static final String EVENT_SUPER_POWER_SAVE_EXIT_LOW_PRESSURE_SYSTEM_COUNT = "super_power_save_exit_low_pressure_system_count_key";
    public static final String EVENT_SUPER_POWER_SAVE_USAGE_TIME = "super_power_save_usage_time";
    private static final String EVENT_UPGRADE_OS_12_DATA_COMPATIBLE = "upgrade_os12_data_compatible";
    private static final String KEY_ACTIVITY_NAME = "activity_name";
    private static final String KEY_APP_RECOVER_COUNT = "app_recover_count";
    private static final String KEY_APP_RECOVER_MEANS = "app_recover_means";
    private static final String KEY_APP_RECOVER_PACKAGES = "app_recover_packages";
    private static final String KEY_BACKUP_RESTORE_STATUS = "br_status";
    private static final String KEY_BRANCH_SEARCH_COUNT = "count";
    private static final String KEY_BRANCH_SEARCH_GAID = "gaid";
    private static final String KEY_BRANCH_VERSION = "version";
    private static final String KEY_CONTENT_PROTECTION_PKG = "content_protection_pkg";
    private static final String KEY_CONTENT_PROTECTION_STATE = "content_protection_state";
    private static final String KEY_DAILY_USE_TIME = "daily_use_time";
    private static final String KEY_FILTER_LOCK = "filter_lock";
    private static final String KEY_FLEXIBLE_APP_USAGE_DURATION = "flexible_app_usage_duration";
    private static final String KEY_FLEXIBLE_APP_USAGE_PACKAGE = "flexible_app_usage_package";
    private static final String KEY_LAUNCH_CLEANED = "hasCleaned";
    private static final String KEY_LAUNCH_REMOVED = "hasRemoved";
    private static final String KEY_LAUNCH_REMOVED_TASKS = "removedTasks";
    private static final String KEY_LOCKED = "locked";
    private static final String KEY_MEM_WATCHDOG = "memWatchDog";
    private static final String KEY_PKG_NAME = "pkg_name";
    private static final String KEY_REASON = "reason";
    private static final String KEY_RECENT_MEMO_SWITCH_STATUS = "recent_memo_switch_status";
    private static final String KEY_RESULT = "result";
    private static final String KEY_SELECT = "select";
    private static final String KEY_START_ACTIVITY_DURATION = "start_activity_duration";
    private static final String KEY_START_ACTIVITY_FROM_APP = "start_activity_from_app";
    private static final String KEY_START_ACTIVITY_METHOD = "start_activity_method";
    private static final String KEY_SUPER_POWER_SAVE_APP_COUNT = "super_power_save_app_count";
    private static final String KEY_SUPER_POWER_SAVE_APP_NAME = "super_power_save_app_name";
    private static final String KEY_SUPER_POWER_SAVE_BATTERY = "super_power_save_battery";
    private static final String KEY_SUPER_POWER_SAVE_USAGE_TIME = "super_power_save_usage_time";
    public static final String LAUNCH_RECENTS_TOGGLE = "toggle";
    private static final String LAUNCH_TIME_ANALYSIS_MODULE_NAME = "recents";
    private static final String LOGTAG_LAUNCH_TIME_ANALYSIS = "HM_APP_AVG";
    private static final String WALLPAPER_SEPARATOR = ";";
    public static final String WAY_LONG_CLICK = "long_click";
    public static final String WAY_SCALE = "scale";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance published by another thread.
     */
    private static volatile LauncherStatistics sInstance;
    private AppIconShortcutStatisticsManager mAppIconShortcutStatisticsManager;
    private ButtonGesturesStatisticsManager mButtonGesturesStatisticsManager;
    private FolderStatisticsManager mFolderStatisticsManager;
    /**
     * Set through setHasCleaned and reported then cleared by statLaunch.
     */
    private boolean mHasCleaned = false;
    /**
     * Set through setHasRemovedTask and reported then cleared by statLaunch.
     */
    private boolean mHasRemovedTask = false;
    private LayoutDockerTaskBarStatisticsManager mLayoutDockerTaskBarStatisticsManager;
    private PhoneMangerEntranceStatisticsManager mPhoneMangerEntranceStatisticsManager;
    /**
     * Grows by one on every setHasRemovedTask call, whatever the argument is, and returns to 0
     * only in statLaunch.
     */
    private int mRemovedTasks = 0;
    /**
     * Starts at -1 and is overwritten by statStartActivityDuration before every use, so the
     * initial value never reaches a duration.
     */
    private long mToggleClickedTime = -1;
    private WallpaperStatisticsManager mWallpaperStatisticsManager;
    private WidgetCardStatisticsManager mWidgetCardStatisticsManager;

    /**
     * Each manager is its own singleton. All managers exist before getInstance returns.
     */
    private LauncherStatistics(Context context) {
        // The Context is handed only to BaseStatistics; the managers below are obtained without
        // it.
        super(context);
        this.mAppIconShortcutStatisticsManager = AppIconShortcutStatisticsManager.getInstance();
        this.mWidgetCardStatisticsManager = WidgetCardStatisticsManager.getInstance();
        this.mWallpaperStatisticsManager = WallpaperStatisticsManager.getInstance();
        this.mFolderStatisticsManager = FolderStatisticsManager.getInstance();
        this.mLayoutDockerTaskBarStatisticsManager = LayoutDockerTaskBarStatisticsManager.getInstance();
        this.mButtonGesturesStatisticsManager = ButtonGesturesStatisticsManager.getInstance();
        this.mPhoneMangerEntranceStatisticsManager = PhoneMangerEntranceStatisticsManager.getInstance();
    }

    /**
     * Only the context given on the first call that finds no instance reaches the constructor;
     * contexts passed on later calls are ignored, and the existing instance is returned.
     */
    public static LauncherStatistics getInstance(Context context) {
        // The unlocked check lets every call after creation skip the lock; the second check inside
        // the lock stops two threads that both saw null from building two instances.
        if (sInstance == null) {
            synchronized (LauncherStatistics.class) {
                if (sInstance == null) {
                    sInstance = new LauncherStatistics(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Only the widget and card manager is asked to clear its queue; no other manager is touched.
     */
    public void cleanRunnableQueue() {
        this.mWidgetCardStatisticsManager.cleanRunnableQueue();
    }

    @Override // com.android.statistics.BaseStatistics
    public void statsDaily() {
        LogUtils.d("LauncherStatistics", "statsDaily.");
        // statsDailyTasks runs later on the model executor's handler thread, so this returns at
        // once and the daily snapshots never run on the caller's thread.
        Executors.MODEL_EXECUTOR.getHandler().post(this::statsDailyTasks);
    }

    /**
     * Runs the daily snapshots in a fixed order: the unconditional ones first, then those gated by
     * feature or device checks. A check that fails just skips its snapshot, and the rest still
     * run.
     */
    private void statsDailyTasks() {
        this.mAppIconShortcutStatisticsManager.statsAllAppsCount();
        this.mWallpaperStatisticsManager.statsWallPaperType();
        this.mWallpaperStatisticsManager.statsWallpaperInfo();
        this.mLayoutDockerTaskBarStatisticsManager.statsLauncherMode();
        this.mAppIconShortcutStatisticsManager.statsIconFallenSwitch();
        this.mLayoutDockerTaskBarStatisticsManager.statsDockExpandSwitch();
        this.mAppIconShortcutStatisticsManager.statsPredictionAppSwitchStatus();
        this.mAppIconShortcutStatisticsManager.statsAddAppToWorkspaceSwitchStatus();
        this.mLayoutDockerTaskBarStatisticsManager.statsLauncherLayout();
        this.mLayoutDockerTaskBarStatisticsManager.statsLayoutIsCompact();
        this.mButtonGesturesStatisticsManager.statsSlideDownToWorkSpace();
        this.mAppIconShortcutStatisticsManager.statsAppStartAnimationSpeed();
        this.mFolderStatisticsManager.statsFolderInfo();
        this.mLayoutDockerTaskBarStatisticsManager.statsLauncherLayoutLockedStatus();
        this.mAppIconShortcutStatisticsManager.statsIconStyleUsage();
        this.mButtonGesturesStatisticsManager.statsDoubleTapLockScreenSwitch();
        this.mWidgetCardStatisticsManager.statsWidgetAndCardInfo();
        // The search entry switch is reported only on devices where the search entry exists.
        if (SearchEntry.isSearchEntrySupported()) {
            this.mWidgetCardStatisticsManager.statsSearchEntrySwitchStatus();
        }
        // On these devices the Branch counters, the pull-up page and the bottom search widget
        // location are reported, each behind its own support check.
        if (FeatureOption.isRLMDevice) {
            if (BranchManager.featureSupport()) {
                // Each Branch method below sends only when an id is available and its counter is
                // nonzero, so a day without searches or link clicks sends nothing.
                statsBranchSearch();
                statsBranchClickSuggestLink();
            }
            if (PullUpOperatorManager.getInstance().isSupportPullUp()) {
                this.mButtonGesturesStatisticsManager.statsPullUpPage();
            }
            if (BottomSearchManager.INSTANCE.featureSupport()) {
                this.mWidgetCardStatisticsManager.statsBottomSearchWidgetLocation();
            }
        }
        // The service card permission event is skipped when the seedling container card is
        // disabled.
        if (!AppFeatureUtils.INSTANCE.isSeedlingContainerCardDisabled()) {
            this.mWidgetCardStatisticsManager.statServiceCardPermissionEvent();
        }
        this.mWidgetCardStatisticsManager.statsSearchWidgetLocation();
        // The layout upgrade info is sent only when the layout switch is supported.
        if (LayoutUpgradeSwitchManager.supportLayoutSwitch()) {
            this.mLayoutDockerTaskBarStatisticsManager.statsLayoutUpgradeInfo();
        }
        // The taskbar state needs taskbar support and must not run under a customized default
        // launcher; both checks must pass.
        if (FeatureOption.getSIsSupportTaskBar() && !LauncherUtil.isCustomizedDefaultLauncher()) {
            this.mLayoutDockerTaskBarStatisticsManager.statsTaskbarSwitchStateAndAppInfo();
        }
        // The phone manager entrance switch in recents is reported only when that entrance is
        // supported.
        if (PhoneManagerEntranceManger.Companion.supportPhoneManagerEntrance()) {
            this.mPhoneMangerEntranceStatisticsManager.statRecentPhoneManagerSwitch();
        }
    }

    /**
     * Reports activities of the same package and user that appear in more than one task. Tasks are
     * grouped by the key from AppLockModel, which combines package name and user id, and each
     * group holds the set of distinct top-activity class names. Only groups with two or more
     * distinct names produce events, one for each name. For example, tasks with top activities A
     * and B for one package give two events, while two tasks both on A give a set of size 1 and
     * send nothing.
     */
    public void sendRedundantTaskInfo(ArrayList<GroupTask> groupTasks) {
        AppGlobals.getInitialApplication().getApplicationContext();
        OplusLockManager oplusLockManager = OplusLockManager.getInstance();
        OplusSpecialListHelper instance = OplusSpecialListHelper.getInstance();
        HashMap classNamesByPackageKey = new HashMap();
        Iterator<GroupTask> it = groupTasks.iterator();
        while (it.hasNext()) {
            // Only task1 of each GroupTask is looked at; any second task in the group is not
            // counted.
            Task task = it.next().task1;
            String packageUserKey = AppLockModel.convertPackageNameUserIdToString(task.key.getPackageName(), task.key.userId);
            HashSet classNames = (HashSet) classNamesByPackageKey.get(packageUserKey);
            // The first task of a package and user creates its set; later tasks with the same key
            // add to it.
            if (classNames == null) {
                classNames = new HashSet();
                classNamesByPackageKey.put(packageUserKey, classNames);
            }
            // A task without a top component adds an empty class name, which counts as one more
            // distinct name in its group.
            classNames.add(task.getTopComponent() != null ? task.getTopComponent().getClassName() : "");
        }
        for (Map.Entry entry : (Set<Map.Entry>) classNamesByPackageKey.entrySet()) {
            // A null set or a set of one name is skipped, so a package with only one distinct top
            // activity is never reported.
            if (!(entry.getValue() == null || ((HashSet) entry.getValue()).size() <= 1)) {
                for (String activityClassName : (HashSet<String>) entry.getValue()) {
                    HashMap eventMap = new HashMap();
                    // The package key here is the combined package-and-user string from the
                    // grouping, not a bare package name, and the same string is passed to
                    // isAppLocking below.
                    eventMap.put(KEY_PKG_NAME, (String) entry.getKey());
                    eventMap.put(KEY_ACTIVITY_NAME, activityClassName);
                    // The filter flag is the special list helper's answer for this class name,
                    // written as "true" or "false".
                    eventMap.put(KEY_FILTER_LOCK, String.valueOf(instance.isRedundantTask(activityClassName)));
                    eventMap.put(KEY_LOCKED, String.valueOf(oplusLockManager.isAppLocking((String) entry.getKey())));
                    onEvent(EVENT_REDUNDANT_TASK, eventMap, true);
                    LogUtils.d("LauncherStatistics", "accept: sendRedundantTaskInfo onCommon eventId:redundant_tasks, map:" + eventMap);
                }
            }
        }
    }

    /**
     * Kept until the next statLaunch, which reports it and clears it.
     */
    public void setHasCleaned(boolean hasCleaned) {
        this.mHasCleaned = hasCleaned;
    }

    /**
     * The count grows on every call, even when false is passed, so it counts calls, not true
     * values.
     */
    public void setHasRemovedTask(boolean hasRemovedTask) {
        this.mHasRemovedTask = hasRemovedTask;
        this.mRemovedTasks++;
    }

    public void setLocateInformation(ItemInfo itemInfo) {
        this.mAppIconShortcutStatisticsManager.setLocateInformation(itemInfo);
    }

    /**
     * Both the event id and the single parameter key are the literal text of
     * EVENT_SUPER_POWER_SAVE_EXIT_LOW_PRESSURE_SYSTEM_COUNT, and each call reports the value "1".
     */
    public void setSuperpowerExitLowPressureCount() {
        HashMap eventParams = new HashMap();
        eventParams.put("super_power_save_exit_low_pressure_system_count_key", "1");
        onEvent("super_power_save_exit_low_pressure_system_count_key", eventParams, true);
    }

    /**
     * Only statStartActivityDuration reads this value, and that method sets it first itself.
     */
    public void setToggleClickedTime(long toggleClickedTime) {
        this.mToggleClickedTime = toggleClickedTime;
    }

    public void statBigFolderConvert(FolderInfo folderInfo) {
        this.mFolderStatisticsManager.statBigFolderConvert(folderInfo);
    }

    /**
     * The operate string is passed through unchanged; the one-argument overload fills in the plain
     * click type.
     */
    public void statCardClickEvent(LauncherCardView launcherCardView, String operate) {
        this.mWidgetCardStatisticsManager.statCardClickEvent(launcherCardView, operate);
    }

    /** A plain click on a card. */
    public void statCardClickEvent(LauncherCardView launcherCardView) {
        statCardClickEvent(launcherCardView, WidgetCardStatisticsManager.OPERATE_TYPE_CLICK);
    }

    /** A click on a recommended (service) card that opened something. */
    public void statCardValidClickEvent(LauncherCardView launcherCardView) {
        // The card view's item info goes through statServiceCardEvent, so a view without item info
        // sends nothing.
        statServiceCardEvent(EVENT_SERVICE_CARD_VALID_CLICK, launcherCardView.getItemInfo());
    }

    public void statServiceCardClickAction(LauncherCardInfo info) {
        statServiceCardEvent(EVENT_SERVICE_CARD_CLICK_ACTION, info);
    }

    public void statServiceCardClickUnrecommended(LauncherCardInfo info) {
        statServiceCardEvent(EVENT_SERVICE_CARD_CLICK_UNRECOMMENDED, info);
    }

    /**
     * Shared by the three service card events: the map of card details comes from the widget and
     * card manager. A null info or a null map from the manager ends the call with no event.
     */
    private void statServiceCardEvent(String event, LauncherCardInfo info) {
        if (info == null) {
            return;
        }
        Map<String, String> cardMap = this.mWidgetCardStatisticsManager.getMessageAboutCard(info);
        if (cardMap != null) {
            onEvent(event, cardMap, true);
        }
    }

    /** The recommended cards shown in one batch, each with its own card, intent and policy ids. */
    public void statServiceCardExpose(List<? extends kotlin.Pair<?, ? extends Map<String, String>>> exposures) {
        List<Map<String, String>> list = new ArrayList<>();
        for (kotlin.Pair<?, ? extends Map<String, String>> exposure : exposures) {
            // A fresh map per exposure so that the caller's maps are never changed.
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, String> entry : exposure.getSecond().entrySet()) {
                if (entry.getValue() != null) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
            list.add(map);
        }
        if (!list.isEmpty()) {
            onEventBatch(EVENT_SERVICE_CARD_EXPOSE, list, false);
        }
    }

    private static final String EVENT_SERVICE_CARD_VALID_CLICK = "service_card_valid_click";
    private static final String EVENT_SERVICE_CARD_CLICK_ACTION = "service_card_click_action";
    private static final String EVENT_SERVICE_CARD_CLICK_UNRECOMMENDED = "service_card_click_unrecommended";
    private static final String EVENT_SERVICE_CARD_EXPOSE = "service_card_expose";

    public void statClearButtonLongClick() {
        this.mButtonGesturesStatisticsManager.statClearButtonLongClick();
    }

    public void statClickBlackToHome() {
        this.mButtonGesturesStatisticsManager.statClickBlackToHome();
    }

    public void statClickEvent(View view) {
        this.mWidgetCardStatisticsManager.statClickEvent(view);
    }

    /**
     * The state number is reported as its decimal string, for example 2 becomes "2"; the log line
     * is written before the event.
     */
    public void statContentProtectionStateChange(String packageName, int state) {
        LogUtils.d("LauncherStatistics", "sendContentProtectionStateChange: pkg = " + packageName + ", state = " + state);
        HashMap eventParams = new HashMap();
        eventParams.put(KEY_CONTENT_PROTECTION_PKG, packageName);
        eventParams.put(KEY_CONTENT_PROTECTION_STATE, String.valueOf(state));
        onEvent(EVENT_CONTENT_PROTECTION, eventParams, true);
    }

    public void statEnterLockSettings() {
        this.mButtonGesturesStatisticsManager.statEnterLockSettings();
    }

    /**
     * Sent with null parameters, as are the two click events below.
     */
    public void statEnterRecentsView() {
        onEvent(EVENT_ID_ENTER_RECENTS, null, true);
    }

    public void statEventClickClearAllButton() {
        onEvent(EVENT_ID_CLICK_CLEAR_ALL_BUTTON, null, true);
    }

    public void statEventClickTaskMenuView() {
        onEvent(EVENT_ID_CLICK_TASK_MENU_BUTTON, null, true);
    }

    /**
     * Reports nothing for a null or empty package name or for a duration of zero or less.
     * Otherwise the package and the duration are sent, the duration as its float string, so 12.5f
     * becomes "12.5".
     */
    public void statFlexibleTaskUsageDuration(String packageName, float durationSeconds) {
        if (packageName != null && !packageName.isEmpty() && !(durationSeconds <= 0.0f)) {
            HashMap eventParams = new HashMap(2);
            // This literal key and the one below match the text of KEY_FLEXIBLE_APP_USAGE_PACKAGE
            // and KEY_FLEXIBLE_APP_USAGE_DURATION.
            eventParams.put("flexible_app_usage_package", packageName);
            // The string is built for the log only when logging is on.
            if (LogUtils.isLogOpen()) {
                LogUtils.d("LauncherStatistics", "statFlexibleTaskUsageDuration(), " + packageName + "(" + durationSeconds + "s)");
            }
            eventParams.put("flexible_app_usage_duration", String.valueOf(durationSeconds));
            onEvent(EVENT_ID_FLEXIBLE_APP_USAGE, eventParams, false);
        }
    }

    public void statFolderClickEvent(FolderInfo folderInfo) {
        this.mFolderStatisticsManager.statFolderClickEvent(folderInfo);
    }

    public void statGestureRecognitionFailed(int orientation, int type) {
        this.mButtonGesturesStatisticsManager.statGestureRecognitionFailed(orientation, type);
    }

    public void statHasMustPlay() {
        this.mFolderStatisticsManager.statHasMustPlay();
    }

    /**
     * Reports the values gathered since the last launch event, then clears them so the next event
     * starts from zero. For example, setHasCleaned(true) followed by two setHasRemovedTask(true)
     * calls gives hasCleaned "true", hasRemoved "true" and removedTasks "2", and all three go back
     * to false, false and 0.
     */
    public void statLaunch() {
        HashMap eventParams = new HashMap();
        // The empty-string concatenation turns the boolean into "true" or "false" and the count
        // into its decimal string.
        eventParams.put(KEY_LAUNCH_CLEANED, "" + this.mHasCleaned);
        eventParams.put(KEY_LAUNCH_REMOVED, "" + this.mHasRemovedTask);
        eventParams.put(KEY_LAUNCH_REMOVED_TASKS, "" + this.mRemovedTasks);
        LogUtils.d("LauncherStatistics", "statisticLaunch: " + eventParams);
        onEvent(EVENT_LAUNCH, eventParams, true);
        // The reset runs after onEvent, so the values already sent are not changed by it.
        this.mHasCleaned = false;
        this.mHasRemovedTask = false;
        this.mRemovedTasks = 0;
    }

    public void statMoveFolder(FolderInfo folderInfo, int sourcePage, int pageTo, boolean inEditState) {
        this.mFolderStatisticsManager.statMoveFolder(folderInfo, sourcePage, pageTo, inEditState);
    }

    public void statOpenBFByClick(FolderInfo folderInfo) {
        this.mFolderStatisticsManager.statOpenBFByClick(folderInfo);
    }

    public void statOpenBFByLongClick(FolderInfo folderInfo) {
        this.mFolderStatisticsManager.statOpenBFByLongClick(folderInfo);
    }

    public void statOpenBigFolderByDifferentType(FolderInfo folderInfo, String type) {
        this.mFolderStatisticsManager.statOpenBigFolderByDifferentType(folderInfo, type);
    }

    public void statOpenMustPlay() {
        this.mFolderStatisticsManager.statOpenMustPlay();
    }

    public void statPendingCardClickCard(CardConfigInfo cardConfigInfo) {
        this.mWidgetCardStatisticsManager.statPendingCardClickCard(cardConfigInfo);
    }

    public void statPendingCardClickPin(PendingAddCardInfo pendingAddCardInfo) {
        this.mWidgetCardStatisticsManager.statPendingCardClickPin(pendingAddCardInfo);
    }

    public void statPendingCardLongClickCard(CardConfigInfo cardConfigInfo) {
        this.mWidgetCardStatisticsManager.statPendingCardLongClickCard(cardConfigInfo);
    }

    /**
     * The status number is sent as its decimal string, with no mapping of values.
     */
    public void statRecentMemoSwitch(int switchStatus) {
        HashMap eventParams = new HashMap();
        eventParams.put(KEY_RECENT_MEMO_SWITCH_STATUS, String.valueOf(switchStatus));
        LogUtils.d("LauncherStatistics", "statisticRecentMemoSwitch: " + eventParams);
        onEvent(EVENT_RECENT_MEMO_SWITCH, eventParams, true);
    }

    public void statRemoveFolder(FolderInfo folderInfo) {
        this.mFolderStatisticsManager.statRemoveFolder(folderInfo);
    }

    public void statRemoveQuickStartupApp(String pkgName) {
        this.mAppIconShortcutStatisticsManager.statRemoveQuickStartupApp(pkgName);
    }

    public void statRenameByLongClick() {
        this.mFolderStatisticsManager.statRenameByLongClick();
    }

    public void statScrollBigFolder(FolderInfo folderInfo, int pageFrom, int pageTo, boolean inFolder) {
        this.mFolderStatisticsManager.statScrollBigFolder(folderInfo, pageFrom, pageTo, inFolder);
    }

    public void statSearchDenyAuthorizationClickCount() {
        this.mButtonGesturesStatisticsManager.statSearchDenyAuthorizationClickCount();
    }

    public void statSearchViewClickCount() {
        this.mButtonGesturesStatisticsManager.statSearchViewClickCount();
    }

    /**
     * Sends the accumulated recents time once more than 86400000 ms, or 24 hours, of wall-clock
     * time have passed since the recorded start time, and then resets the record. A call before
     * that sends nothing and leaves the accumulated time growing.
     */
    public void statServiceDailyRecentTaskTime() {
        long currentTimeMillis = System.currentTimeMillis();
        RecentTaskTime recentTaskTime = RecentTaskTime.INSTANCE;
        if (currentTimeMillis - recentTaskTime.getStartTime() > 86400000) {
            HashMap eventParams = new HashMap();
            // The accumulated time is divided by 1000 before it is turned into a string.
            eventParams.put("recent_task_time_daily_total", String.valueOf(recentTaskTime.getAccumulatedTime() / 1000));
            onEvent("recent_task_time_daily_event", eventParams, false);
            // The reset comes only after the event, so the sent total is read before it is
            // cleared.
            recentTaskTime.reset();
        }
    }

    public void statShortcutExposureEvent(View view, String shortcutItem) {
        this.mWidgetCardStatisticsManager.statShortcutExposureEvent(view, shortcutItem);
    }

    public void statSomFolderConvert(FolderInfo folderInfo) {
        this.mFolderStatisticsManager.statSomFolderConvert(folderInfo);
    }

    /**
     * Measures how long the recents launch took. The value passed in is stored as the toggle time
     * first, then subtracted from the current uptime. For example, toggleClickedTime = 1000 and an uptime of 1350
     * give a duration of 350 ms. The difference is cast to int.
     */
    public void statStartActivityDuration(String launchMode, long toggleClickedTime) {
        HashMap eventParams = new HashMap();
        setToggleClickedTime(toggleClickedTime);
        // The difference between the uptime clock now and the stored toggle time is cast to int.
        int duration = (int) (SystemClock.uptimeMillis() - this.mToggleClickedTime);
        // The package of the running task's top activity is reported as the source app; when there
        // is no running task or no top activity it stays an empty string.
        ActivityManager.RunningTaskInfo runningTask = ActivityManagerWrapper.getInstance().getRunningTask();
        String startFromApp = "";
        if (!(runningTask == null || runningTask.topActivity == null)) {
            startFromApp = runningTask.topActivity.getPackageName();
        }
        LogUtils.d("LauncherStatistics", "sendStartActivityDuration:  duration = " + duration + "; launchMode = " + launchMode + "; startFromApp = " + startFromApp);
        // The performance log line joins the mode and the source package with an underscore after
        // the module prefix; for example, mode "toggle", package "p" and a duration of 350 give
        // "recents.toggle_p 350".
        DebugLogPUtils.logP(LOGTAG_LAUNCH_TIME_ANALYSIS, String.format("recents.%s %s", launchMode + "_" + startFromApp, Integer.valueOf(duration)));
        eventParams.put(KEY_START_ACTIVITY_DURATION, String.valueOf(duration));
        eventParams.put(KEY_START_ACTIVITY_METHOD, launchMode);
        eventParams.put(KEY_START_ACTIVITY_FROM_APP, startFromApp);
        onEvent(EVENT_LAUNCH_RECENTS, eventParams, true);
    }

    public void statStartAppFromDock() {
        this.mAppIconShortcutStatisticsManager.statStartAppFromDock();
    }

    public void statStartAppFromTask() {
        this.mAppIconShortcutStatisticsManager.statStartAppFromTask();
    }

    public void statUsingPageIndicatorPressDragging() {
        this.mButtonGesturesStatisticsManager.statUsingPageIndicatorPressDragging();
    }

    public void statUsingSideGestures(int origin, int result) {
        this.mButtonGesturesStatisticsManager.statUsingSideGestures(origin, result);
    }

    public void statWidgetClickEvent(CustomLauncherAppWidgetHostView customLauncherAppWidgetHostView, String opt) {
        this.mWidgetCardStatisticsManager.statWidgetClickEvent(customLauncherAppWidgetHostView, opt);
    }

    public void statWidgetsAndCardsExposure() {
        this.mWidgetCardStatisticsManager.statWidgetsAndCardsExposure();
    }

    public void statsAddShortcutFailed(String pkgName) {
        this.mWidgetCardStatisticsManager.statsAddShortcutFailed(pkgName);
    }

    public void statsAddWidgetOrShortcut(String pkgName, String type) {
        this.mWidgetCardStatisticsManager.statsAddWidgetOrShortcut(pkgName, type);
    }

    public void statsAppChangedToInstalled(ItemInfo itemInfo) {
        this.mAppIconShortcutStatisticsManager.statsAppChangedToInstalled(itemInfo);
    }

    public void statsAppChangedToInstalling(String packageName) {
        this.mAppIconShortcutStatisticsManager.statsAppChangedToInstalling(packageName);
    }

    public void statsAppGuideClickCard(WorkspaceItemInfo workspaceItemInfo) {
        this.mAppIconShortcutStatisticsManager.statsAppGuideClickCard(workspaceItemInfo);
    }

    public void statsAppGuideClickClose(WorkspaceItemInfo workspaceItemInfo) {
        this.mAppIconShortcutStatisticsManager.statsAppGuideClickClose(workspaceItemInfo);
    }

    public void statsAppGuideClickIcon(WorkspaceItemInfo workspaceItemInfo) {
        this.mAppIconShortcutStatisticsManager.statsAppGuideClickIcon(workspaceItemInfo);
    }

    public void statsAppGuideClickOutSide(WorkspaceItemInfo workspaceItemInfo) {
        this.mAppIconShortcutStatisticsManager.statsAppGuideClickOutSide(workspaceItemInfo);
    }

    public void statsAppGuideShow(WorkspaceItemInfo workspaceItemInfo) {
        this.mAppIconShortcutStatisticsManager.statsAppGuideShow(workspaceItemInfo);
    }

    public void statsAppLostDetect(String packageName, String reason, UserHandle userHandle) {
        this.mAppIconShortcutStatisticsManager.statsAppLostDetect(packageName, reason, userHandle);
    }

    /**
     * The package list is written with Arrays.toString, which renders each app with its own
     * toString inside brackets, for example [a, b]. The apps list must not be null, since toArray
     * is called on it directly.
     */
    public void statsAppRecover(String recoverMeans, int recoverCount, List<ViewLostCheckHelper.App> apps) {
        HashMap eventParams = new HashMap();
        eventParams.put(KEY_APP_RECOVER_MEANS, recoverMeans);
        eventParams.put(KEY_APP_RECOVER_COUNT, String.valueOf(recoverCount));
        // Recover means and count are written as given, the count as its decimal string.
        eventParams.put(KEY_APP_RECOVER_PACKAGES, Arrays.toString(apps.toArray()));
        onEvent(EVENT_APP_RECOVER, eventParams, true);
    }

    public void statsBackupRestoreLauncher(String status) {
        HashMap eventParams = new HashMap();
        eventParams.put(KEY_BACKUP_RESTORE_STATUS, status);
        onEvent(EVENT_BACKUP_RESTORE_LAUNCHER, eventParams, true);
        // Besides the event, the same status is passed to OlcManagerHelper's raiseException with
        // the launcher log option value.
        OlcManagerHelper.Companion.getInstance().raiseException(268636161, OlcManagerHelper.LogOption.LAUNCHER.getValue(), status);
    }

    public void statsBatchAddAppToWorkspace() {
        this.mAppIconShortcutStatisticsManager.statsBatchAddAppToWorkspace();
    }

    public void statsBatchDrag() {
        this.mAppIconShortcutStatisticsManager.statsBatchDrag();
    }

    /**
     * Sends the suggest-link click count only when the Branch GAID is non-empty and the count is
     * not zero. After sending, BranchManager.setSuggestLinkCount is called with true; nothing is
     * called when no event is sent.
     */
    public void statsBranchClickSuggestLink() {
        int suggestLinkCount = BranchManager.getSuggestLinkCount(this.mContext);
        // The GAID is read once for this check and again for the map below.
        if (!TextUtils.isEmpty(BranchManager.INSTANCE.getGAID()) && suggestLinkCount != 0) {
            HashMap eventParams = new HashMap();
            eventParams.put(KEY_BRANCH_SEARCH_GAID, BranchManager.INSTANCE.getGAID());
            eventParams.put(KEY_BRANCH_SEARCH_COUNT, String.valueOf(suggestLinkCount));
            onEvent(EVENT_BRANCH_CLICK_SUGGEST_LINK, eventParams, false);
            BranchManager.setSuggestLinkCount(this.mContext, true);
        }
    }

    /**
     * Sends only the GAID, and only when it is non-empty; no count is read or changed here.
     */
    public void statsBranchInit() {
        if (!TextUtils.isEmpty(BranchManager.INSTANCE.getGAID())) {
            HashMap eventParams = new HashMap();
            eventParams.put(KEY_BRANCH_SEARCH_GAID, BranchManager.INSTANCE.getGAID());
            onEvent(EVENT_BRANCH_SDK_INIT, eventParams, false);
        }
    }

    /**
     * Sends the search count with the same rules as the suggest-link method: a non-empty GAID and
     * a nonzero count, with setSearchCount called with true only after the event is sent.
     */
    public void statsBranchSearch() {
        int searchCount = BranchManager.getSearchCount(this.mContext);
        if (!TextUtils.isEmpty(BranchManager.INSTANCE.getGAID()) && searchCount != 0) {
            HashMap eventParams = new HashMap();
            eventParams.put(KEY_BRANCH_SEARCH_GAID, BranchManager.INSTANCE.getGAID());
            eventParams.put(KEY_BRANCH_SEARCH_COUNT, String.valueOf(searchCount));
            onEvent(EVENT_BRANCH_NAVIGATOR_SEARCH, eventParams, false);
            BranchManager.setSearchCount(this.mContext, true);
        }
    }

    public void statsCardOrWidgetChangeAdd(ItemInfo itemInfo) {
        this.mWidgetCardStatisticsManager.statsCardOrWidgetChangeAdd(itemInfo);
    }

    public void statsCardOrWidgetChangeDelete(ItemInfo itemInfo, Launcher launcher) {
        this.mWidgetCardStatisticsManager.statsCardOrWidgetChangeDelete(itemInfo, launcher);
    }

    public void statsClickAppEdit() {
        this.mAppIconShortcutStatisticsManager.statsClickAppEdit();
    }

    public void statsClickAppEditResult() {
        this.mAppIconShortcutStatisticsManager.statsClickAppEditResult();
    }

    public void statsClickAppInfo(String packageName, String downloadReleaseType) {
        this.mAppIconShortcutStatisticsManager.statsClickAppInfo(packageName, downloadReleaseType);
    }

    public void statsClickBottomSearch() {
        this.mButtonGesturesStatisticsManager.statsClickBottomSearch();
    }

    public void statsClickCardOrWidgetSetEntrance() {
        this.mWidgetCardStatisticsManager.statsClickCardOrWidgetSetEntrance();
    }

    public void statsClickDeepShortcutOnPopupWindow(ItemInfo itemInfo) {
        this.mAppIconShortcutStatisticsManager.statsClickDeepShortcutOnPopupWindow(itemInfo);
    }

    public void statsClickDisbandFolder() {
        this.mFolderStatisticsManager.statsClickDisbandFolder();
    }

    public void statsClickDocker(ItemInfo itemInfo) {
        this.mLayoutDockerTaskBarStatisticsManager.statsClickDocker(itemInfo);
    }

    public void statsClickDrawerAppSort(int sortType) {
        this.mAppIconShortcutStatisticsManager.statsClickDrawerAppSort(sortType);
    }

    public void statsClickEffectSetEntrance() {
        this.mButtonGesturesStatisticsManager.statsClickEffectSetEntrance();
    }

    public void statsClickInstallIconInDownloading(String packageName) {
        this.mAppIconShortcutStatisticsManager.statsClickInstallIconInDownloading(packageName);
    }

    public void statsClickInstallIconInPaused(String packageName) {
        this.mAppIconShortcutStatisticsManager.statsClickInstallIconInPaused(packageName);
    }

    public void statsClickPredictionApp(ItemInfo itemInfo) {
        this.mAppIconShortcutStatisticsManager.statsClickPredictionApp(itemInfo);
    }

    public void statsClickSearchEntry() {
        this.mWidgetCardStatisticsManager.statsClickSearchEntry();
    }

    public void statsClickSearchEntrySwitch(boolean enable) {
        this.mWidgetCardStatisticsManager.statsClickSearchEntrySwitch(enable);
    }

    public void statsClickSearchResultApp(ItemInfo itemInfo) {
        this.mAppIconShortcutStatisticsManager.statsClickSearchResultApp(itemInfo);
    }

    public void statsClickSettingSetEntrance() {
        this.mButtonGesturesStatisticsManager.statsClickSettingSetEntrance();
    }

    public void statsClickTaskbar(ItemInfo itemInfo) {
        this.mLayoutDockerTaskBarStatisticsManager.statsClickTaskbar(itemInfo);
    }

    public void statsClickToAddBrowserWidget(PendingAddItemInfo pendingAddItemInfo) {
        this.mWidgetCardStatisticsManager.statsClickToAddBrowserWidget(pendingAddItemInfo);
    }

    public void statsClickToAddWidget(PendingAddWidgetInfo pendingAddWidgetInfo) {
        this.mWidgetCardStatisticsManager.statsClickToAddWidget(pendingAddWidgetInfo);
    }

    public void statsClickWallpaperEntryArt() {
        this.mWallpaperStatisticsManager.statsClickWallpaperEntryArt();
    }

    public void statsClickWallpaperEntryCreation() {
        this.mWallpaperStatisticsManager.statsClickWallpaperEntryCreation();
    }

    public void statsClickWallpaperEntryLive() {
        this.mWallpaperStatisticsManager.statsClickWallpaperEntryLive();
    }

    public void statsClickWallpaperEntryOther() {
        this.mWallpaperStatisticsManager.statsClickWallpaperEntryOther();
    }

    public void statsClickWallpaperEntryStatic() {
        this.mWallpaperStatisticsManager.statsClickWallpaperEntryStatic();
    }

    public void statsClickWallpaperSetEntrance() {
        this.mWallpaperStatisticsManager.statsClickWallpaperSetEntrance();
    }

    public void statsClickWidgetSetEntrance() {
        this.mWidgetCardStatisticsManager.statsClickWidgetSetEntrance();
    }

    public void statsClickWidgetSetting(boolean isComesFromSetting) {
        this.mWidgetCardStatisticsManager.statsClickWidgetSetting(isComesFromSetting);
    }

    /**
     * The battery string is sent as given under the shared battery key; the open-mode method below
     * uses the same key with a different event id.
     */
    public void statsCloseSuperPowerSaveModeBattery(String battery) {
        HashMap eventParams = new HashMap();
        eventParams.put(KEY_SUPER_POWER_SAVE_BATTERY, battery);
        onEvent(EVENT_CLOSE_SUPER_POWER_SAVE_BATTERY, eventParams, true);
    }

    /**
     * Sent with an empty map rather than null, unlike the recents events above.
     */
    public void statsDeployWhenWorkProfileBYOD() {
        onEvent(EVENT_DEPLOY_WORK_PROFILE_BYOD, new HashMap(), true);
    }

    /**
     * The package is stored under the literal key "packageName", not under KEY_PKG_NAME.
     */
    public void statsDownloadingToPausedByMarket(String packageName) {
        HashMap eventParams = new HashMap();
        eventParams.put("packageName", packageName);
        onEvent(EVENT_DOWNLOADING_TO_PAUSED_BY_MARKET, eventParams, true);
    }

    public void statsDragAppToWorkspaceFromDrawer(ItemInfo itemInfo) {
        this.mAppIconShortcutStatisticsManager.statsDragAppToWorkspaceFromDrawer(itemInfo);
    }

    public void statsDragShortcutToWorkspace(ItemInfo itemInfo) {
        this.mAppIconShortcutStatisticsManager.statsDragShortcutToWorkspace(itemInfo);
    }

    public void statsEnterDrawer() {
        this.mButtonGesturesStatisticsManager.statsEnterDrawer();
    }

    public void statsEnterEditBtnClick(String btnClick) {
        this.mWidgetCardStatisticsManager.statsEnterEditBtnClick(btnClick);
    }

    public void statsEnterToggleBarState(String way, String mode) {
        this.mLayoutDockerTaskBarStatisticsManager.statsEnterToggleBarState(way, mode);
    }

    public void statsEventClickAllAppOperate(int type) {
        this.mButtonGesturesStatisticsManager.statsEventClickAllAppOperate(type);
    }

    public void statsEventClickManagePopupsAllApp(int type) {
        this.mButtonGesturesStatisticsManager.statsEventClickManagePopupsAllApp(type);
    }

    public void statsEventLayoutDetailspageClick(String layout, int btnClick) {
        this.mButtonGesturesStatisticsManager.statsEventLayoutDetailspageClick(layout, btnClick);
    }

    public void statsEventPhoneManagerEntranceClick() {
        this.mPhoneMangerEntranceStatisticsManager.statsEventPhoneManagerEntranceClick();
    }

    public void statsEventPhoneManagerEntranceDisplay() {
        this.mPhoneMangerEntranceStatisticsManager.statsPhoneManagerEntranceDisplay();
    }

    public void statsEventRotateDetailspageClick(String rotate, int btnClick) {
        this.mButtonGesturesStatisticsManager.statsEventRotateDetailspageClick(rotate, btnClick);
    }

    public void statsEventTriggerDesktopMode() {
        this.mButtonGesturesStatisticsManager.statsEventTriggerDesktopMode();
    }

    public void statsEventWidgetControl(String component, String toastText) {
        this.mWidgetCardStatisticsManager.statsEventWidgetControl(component, toastText);
    }

    public void statsGenerateFolder(FolderInfo folderInfo) {
        this.mFolderStatisticsManager.statsGenerateFolder(folderInfo);
    }

    public void statsIconFallenComplete() {
        this.mAppIconShortcutStatisticsManager.statsIconFallenComplete();
    }

    public void statsIconShimmer(String packageName) {
        this.mAppIconShortcutStatisticsManager.statsIconShimmer(packageName);
    }

    /**
     * Only WorkspaceItemInfo items are counted, and among them only applications and shortcuts;
     * any other item type or class sends nothing.
     */
    public void statsItemClick(ItemInfo itemInfo) {
        if (itemInfo instanceof WorkspaceItemInfo) {
            int itemType = itemInfo.itemType;
            if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                // mLauncher is the field inherited from BaseStatistics; when it is null no dot
                // lookup happens and the app is reported as having no dot.
                Launcher launcher = this.mLauncher;
                boolean hasDot = false;
                if (launcher != null) {
                    OplusDotInfo dotInfo = launcher.getDotInfoForItem(itemInfo);
                    // A dot counts when the dot info can show either a dot or a badge number; a
                    // null dot info means no dot.
                    hasDot = dotInfo != null && (dotInfo.canShowDot() || dotInfo.canShowBadgeNumber());
                }
                ComponentName targetComponent = itemInfo.getTargetComponent();
                // An item without a target component is reported with an empty package name.
                String packageName = targetComponent == null ? "" : targetComponent.getPackageName();
                this.mAppIconShortcutStatisticsManager.statsOpenApp(packageName, hasDot);
            } else if (itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                // Shortcut items pass the whole item info, with no dot lookup.
                this.mAppIconShortcutStatisticsManager.statsOpenDeepShortCut(itemInfo);
            }
        }
    }

    public void statsLongClickToAddWidget(PendingAddItemInfo pendingAddItemInfo) {
        this.mWidgetCardStatisticsManager.statsLongClickToAddWidget(pendingAddItemInfo);
    }

    public void statsLongClickWidget(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        this.mWidgetCardStatisticsManager.statsLongClickWidget(launcherAppWidgetInfo);
    }

    public void statsLongPressTaskbarShowState(boolean isShow) {
        this.mLayoutDockerTaskBarStatisticsManager.statsLongPressTaskbarShowState(isShow);
    }

    /**
     * The message is sent unchanged as the only parameter.
     */
    public void statsMemoryWatchDog(String msg) {
        HashMap eventParams = new HashMap();
        eventParams.put(KEY_MEM_WATCHDOG, msg);
        onEvent(EVENT_MEMORY_WATCHDOG, eventParams, true);
    }

    public void statsMoveAppToThumbInPagePreviewMode(ItemInfo itemInfo) {
        this.mAppIconShortcutStatisticsManager.statsMoveAppToThumbInPagePreviewMode(itemInfo);
    }

    public void statsMoveBatchItemToThumbFailedInPagePreviewMode() {
        this.mAppIconShortcutStatisticsManager.statsMoveBatchItemToThumbFailedInPagePreviewMode();
    }

    public void statsMoveItemThumbnailFailed(ItemInfo itemInfo, String belongPage, String destinationPage) {
        this.mWidgetCardStatisticsManager.statsMoveItemThumbnailFailed(itemInfo, belongPage, destinationPage);
    }

    public void statsMoveItemToAnotherPageInPreviewMode() {
        this.mAppIconShortcutStatisticsManager.statsMoveItemToAnotherPageInPreviewMode();
    }

    public void statsMoveItemToCurPageInPreviewMode() {
        this.mAppIconShortcutStatisticsManager.statsMoveItemToCurPageInPreviewMode();
    }

    public void statsMoveItemToThumbFailedInPagePreviewMode() {
        this.mAppIconShortcutStatisticsManager.statsMoveItemToThumbFailedInPagePreviewMode();
    }

    public void statsMoveWidget(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        this.mWidgetCardStatisticsManager.statsMoveWidget(launcherAppWidgetInfo);
    }

    public void statsMoveWidgetToAnotherPageInPreviewMode() {
        this.mWidgetCardStatisticsManager.statsMoveWidgetToAnotherPageInPreviewMode();
    }

    public void statsMoveWidgetToCurPageInPreviewMode() {
        this.mWidgetCardStatisticsManager.statsMoveWidgetToCurPageInPreviewMode();
    }

    public void statsMoveWidgetToThumbInPagePreviewMode(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        this.mWidgetCardStatisticsManager.statsMoveWidgetToThumbInPagePreviewMode(launcherAppWidgetInfo);
    }

    /**
     * Success is written as "1" or "0". The reason key is added only when a reason is given, so a
     * null reason leaves the map with just the result.
     */
    public void statsOpOTAResult(boolean success, String reason) {
        HashMap eventParams = new HashMap();
        // This literal key and the "reason" key below match the text of KEY_RESULT and KEY_REASON.
        eventParams.put("result", success ? "1" : "0");
        if (reason != null) {
            eventParams.put("reason", reason);
        }
        onEvent(EVENT_UPGRADE_OS_12_DATA_COMPATIBLE, eventParams, true);
    }

    /**
     * Same key as the close-mode method, but a different event id.
     */
    public void statsOpenSuperPowerSaveModeBattery(String battery) {
        HashMap eventParams = new HashMap();
        eventParams.put(KEY_SUPER_POWER_SAVE_BATTERY, battery);
        onEvent(EVENT_OPEN_SUPER_POWER_SAVE_BATTERY, eventParams, true);
    }

    public void statsOpenWidget(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        this.mWidgetCardStatisticsManager.statsOpenWidget(launcherAppWidgetInfo);
    }

    public void statsPromptBeforeDelete(int cardId, String operate) {
        this.mWidgetCardStatisticsManager.statsPromptBeforeDelete(cardId, operate);
    }

    public void statsPullDownToSearch() {
        this.mButtonGesturesStatisticsManager.statsPullDownToSearch();
    }

    public void statsRecommendFolderOpenDynamic(int type) {
        this.mFolderStatisticsManager.statsRecommendFolderOpenDynamic(type);
    }

    public void statsRecommendFolderSettingsStates(boolean states) {
        this.mFolderStatisticsManager.statsRecommendFolderSettingsStates(states);
    }

    public void statsRemoveAppFromWorkspace(ItemInfo itemInfo) {
        this.mAppIconShortcutStatisticsManager.statsRemoveAppFromWorkspace(itemInfo);
    }

    public void statsRemoveBrowserWidget(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        this.mWidgetCardStatisticsManager.statsRemoveBrowserWidget(launcherAppWidgetInfo);
    }

    public void statsRemoveBrowserWidgetFromWorkspace(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        this.mWidgetCardStatisticsManager.statsRemoveBrowserWidgetFromWorkspace(launcherAppWidgetInfo);
    }

    public void statsRemoveWidgetFromWorkspace(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        this.mWidgetCardStatisticsManager.statsRemoveWidgetFromWorkspace(launcherAppWidgetInfo);
    }

    public void statsRenameFolder(String name) {
        this.mFolderStatisticsManager.statsRenameFolder(name);
    }

    public void statsSearchWidgetsExposeInCellLayout(OplusCellLayout oplusCellLayout) {
        this.mWidgetCardStatisticsManager.statsSearchWidgetsExposeInCellLayout(oplusCellLayout);
    }

    /**
     * The select number goes in as a decimal string, and the version under the literal key
     * "version", which matches KEY_BRANCH_VERSION.
     */
    public void statsServiceDeclareClick(String version, int select) {
        HashMap eventParams = new HashMap();
        eventParams.put(KEY_SELECT, String.valueOf(select));
        eventParams.put("version", version);
        onEvent(EVENT_BRANCH_CLICK_SERVICE_DECLARE, eventParams, false);
    }

    public void statsSetWallpaperInDesktop(String wallPaperName) {
        this.mWallpaperStatisticsManager.statsSetWallpaperInDesktop(wallPaperName);
    }

    public void statsShortcutSetting(String packageName, boolean enable) {
        this.mAppIconShortcutStatisticsManager.statsShortcutSetting(packageName, enable);
    }

    public void statsSlideCrossOverPage() {
        this.mButtonGesturesStatisticsManager.statsSlideCrossOverPage();
    }

    /**
     * Reports how many apps are super locked and their names. The names are joined with ";" and
     * the joined string is Base64 encoded from its UTF-8 bytes; for example, apps a and b give
     * "a;b", which encodes to "YTti". An empty list sends an empty string as the list, and the
     * count is sent in every case.
     */
    public void statsSuperLockingAppInfo() {
        HashMap eventParams = new HashMap();
        List<String> superLockingApps = OplusLockManager.getInstance().getSuperLockingApps();
        // The count is taken before the list is built, so it always matches the number of names
        // joined below.
        int size = superLockingApps.size();
        if (superLockingApps.isEmpty()) {
            eventParams.put("super_lock_stats_list_key", "");
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < superLockingApps.size(); i++) {
                sb.append(superLockingApps.get(i));
                // The separator goes only between names, never after the last one.
                if (i != superLockingApps.size() - 1) {
                    sb.append(";");
                }
            }
            eventParams.put("super_lock_stats_list_key", Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8)));
        }
        eventParams.put("super_lock_stats_num_key", String.valueOf(size));
        // The log line is built only when logging is on, and it shows the encoded list rather than
        // the raw names.
        if (LogUtils.isLogOpen()) {
            LogUtils.d("LauncherStatistics", "statsSuperLockingAppInfo: " + ((String) eventParams.get("super_lock_stats_list_key")) + "; " + ((String) eventParams.get("super_lock_stats_num_key")));
        }
        onEvent("super_lock_stats_event", eventParams, false);
    }

    /**
     * The time is sent as a decimal string exactly as given, with no unit conversion here.
     */
    public void statsSuperPowerSaveUsageTime(long useTime) {
        HashMap eventParams = new HashMap();
        eventParams.put(KEY_SUPER_POWER_SAVE_USAGE_TIME, Long.toString(useTime));
        onEvent(EVENT_SUPER_POWER_SAVE_USAGE_TIME, eventParams, true);
    }

    public void statsSwitchPageInPreviewState() {
        this.mButtonGesturesStatisticsManager.statsSwitchPageInPreviewState();
    }

    public void statsToggleModeGenerateFolder(FolderInfo folderInfo) {
        this.mFolderStatisticsManager.statsToggleModeGenerateFolder(folderInfo);
    }

    public void statsTriggerSplitScreen(boolean fromTaskbar) {
        this.mLayoutDockerTaskBarStatisticsManager.statsTriggerSplitScreen(fromTaskbar);
    }

    /**
     * Both the event id and the parameter map come from the caller and are passed on unchanged.
     */
    public void statsUSLoadFailCard(Map<String, String> map, String eventId) {
        onEvent(eventId, map, true);
    }

    public void statsUninstallApp(String selectedPkg, String condition, String type) {
        this.mAppIconShortcutStatisticsManager.statsUninstallApp(selectedPkg, condition, type);
    }

    public void statsUninstallAppWindowClose(ArrayList<ItemInfoWithIcon> selectedItems, String close) {
        this.mAppIconShortcutStatisticsManager.statsUninstallAppWindowClose(selectedItems, close);
    }

    public void statsUninstallAppWindowPopup(ArrayList<ItemInfoWithIcon> selectedItems, String open) {
        this.mAppIconShortcutStatisticsManager.statsUninstallAppWindowPopup(selectedItems, open);
    }

    public void statsWidgetFixedShortcutClicked(String shortcutTitle, String targetPackage, String widgetProviderName) {
        this.mWidgetCardStatisticsManager.statsWidgetFixedShortcutClicked(shortcutTitle, targetPackage, widgetProviderName);
    }

    public void statsWidgetLongClick(boolean isBottomWidget) {
        this.mWidgetCardStatisticsManager.statsWidgetLongClick(isBottomWidget);
    }

    public enum DetailspageBtnClickEnum {
        EXIT,
        APPLY
    }

    public enum DrawerOperate {
        MANAGE_BTN,
        SEARCH_BTN
    }

    public enum DrawerOperatePopups {
        MANAGE_SORT_BTN,
        MANAGE_SELECT_BTN,
        MANAGE_BLANK
    }

    /**
     * Reports a widget or card drop, classified as within the same page or to another page. The
     * page index of beforeScreenId is compared with the page index of the dragged item's screenId. Anything
     * that is neither a widget info nor dropped from a LauncherCardView sends nothing.
     */
    public void statsMoveWidget(Workspace workspace, int beforeScreenId, DropTarget.DragObject dragObject) {
        // Both page indices are looked up before the item type is checked, so the workspace must
        // resolve them even for drops that end up sending nothing.
        int endPageIndex = workspace.getPageIndexForScreenId(dragObject.dragInfo.screenId);
        int beforePageIndex = workspace.getPageIndexForScreenId(beforeScreenId);
        ItemInfo itemInfo = dragObject.dragInfo;
        boolean isWidget = itemInfo instanceof LauncherAppWidgetInfo;
        boolean isCardView = dragObject.originalView instanceof LauncherCardView;
        if (isWidget || isCardView) {
            // A widget reports its appWidgetId. Otherwise the drag info is cast to
            // LauncherCardInfo and its card id is used, so a drop from a LauncherCardView must
            // carry a LauncherCardInfo or the cast throws.
            int appWidgetId = isWidget ? ((LauncherAppWidgetInfo) itemInfo).appWidgetId : ((LauncherCardInfo) itemInfo).mCardId;
            LogUtils.d("LauncherStatistics", "onDrop(), beforeScreenId =" + beforePageIndex + ",endScreenId =" + endPageIndex);
            // Equal page indices count as a move within one page; the item type goes as "2" for a
            // widget and "1" for a card.
            if (beforePageIndex == endPageIndex) {
                this.mWidgetCardStatisticsManager.statsMoveWidgetInCurrentPage(isWidget ? "2" : "1", String.valueOf(appWidgetId));
                return;
            }
            // The page of beforeScreenId is passed before the page of the item's screenId, the same order the
            // log above uses.
            this.mWidgetCardStatisticsManager.statsMoveWidgetToOtherPage(isWidget ? "2" : "1", String.valueOf(beforePageIndex), String.valueOf(endPageIndex), String.valueOf(appWidgetId));
        }
    }
}
