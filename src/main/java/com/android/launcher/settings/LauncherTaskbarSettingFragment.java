/*
 * Drives the taskbar settings screen: it inflates the preference XML, looks up each switch and the
 * show-type menu, and sends every change through onPreferenceChange into the shared
 * TaskbarSettingsConfig. Checked states are pulled back from that config by updateSwitchState on
 * resume, on a matching subscribe-state callback and on UIRefreshEvent, so the config is the
 * source of truth and the switches only mirror it. Some entries are added to or removed from the
 * category depending on subscribe-helper flags, and a bottom recommendation list links to other
 * settings screens. Listener and bus registration in onCreate is undone in onDestroy, which also
 * nulls the preference fields.
 */
package com.android.launcher.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.FeatureOption;
import com.android.common.config.DebugLog2;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ExceptionLogUtils;
import com.android.common.util.LauncherUtil;
import com.android.launcher.breeno.UIRefreshEvent;
import com.android.launcher3.R;
import com.android.launcher3.hotseat.subscribe.SubscribeItemStateHelper;
import com.android.launcher3.taskbar.OplusTaskbarStashController;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.TaskbarSettingStateListenHelper;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.DisplayController;
import com.android.statistics.TaskbarStatisticsManager;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.garberex.appcompat.preference.COUIRecommendedPreference;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.quickstep.events.EventBus;

import java.util.ArrayList;

public class LauncherTaskbarSettingFragment extends BaseSettingsFragment
        implements Preference.OnPreferenceChangeListener,
                TaskbarSettingStateListenHelper.TaskbarSettingsChangeListener{
    private static final String TAG = "LauncherTaskbarSettingFragment";
    public static final String KEY_TASKBAR_SETTING_CATEGORY = "key_category_launcher_dock_expand_switch";
    public static final String KEY_TASKBAR = "launcher_dock_expand_title";
    public static final String KEY_SHOW_TASKBAR = "key_show_taskbar";
    public static final String KEY_SHOW_FILE_MANAGER = "key_show_fileManager";
    public static final String KEY_SHOW_BREENO = "key_show_breeno";
    public static final String KEY_SHOW_ALL_APPS = "key_show_allApps";
    public static final String KEY_SHOW_GLOBAL_SEARCH = "key_show_globalSearch";
    public static final String KEY_SHOW_RECOMMEND_AND_RECENT = "key_launcher_dock_expand_switch";
    public static final String KEY_TASKBAR_TRANSIENT_STATE = "key_taskbar_transient_state";
    private static final String KEY_TASKBAR_INTRODUCTION_PREFERENCE = "key_taskbar_introduction_preference";
    public static final String LAUNCHER_TASKBAR_SETTINGS_CLS =
            "com.android.launcher.settings.LauncherTaskbarSettingActivity";
    public static final String LAUNCHER_TASKBAR_TABLET_SETTINGS_CLS =
            "com.android.launcher.settings.LauncherTabletTaskbarSettingActivity";
    public static final String LAUNCHER_TASKBAR_SETTINGS_ACTION =
            "com.android.settings.MANUFACTURER_APPLICATION_SETTING";

    /**
     * Delay in milliseconds before the new taskbar on/off value is written to the config, so the
     * stash or teardown started in onPreferenceChange runs first.
     */
    private static final int TASKBAR_SHOW_OR_NOT_DELAY = 300;
    /**
     * Duration in milliseconds passed to applyState when hiding the taskbar on a device without a
     * navigation bar.
     */
    private static final int TASKBAR_NOT_SHOW_STASH_DELAY = 200;

    private static final String KEY_SHOW_BOTTOM_RECOMMEND = "bottom_recommended_taskbar";

    /**
     * Package, action and activity names used to build explicit intents for the navigation-bar and
     * sidebar settings screens, both in the recommendation list and in the transient-state dialog.
     */
    private static final String PACKAGE_NAVIGATION_BAR = "com.android.settings";
    private static final String ACTION_NAVIGATION_BAR_SETTINGS =
            "oplus.intent.action.NAVIGATION_BAR_SETTINGS";
    private static final String ACTION_NAVIGATION_BAR_ACTIVITY =
            "com.oplus.settings.OplusSettingsActivity$NavigationBarSettingsActivity";
    private static final String PACKGE_SMART_SIDEBAR =
            "com.coloros.smartsidebar";
    private static final String ACTION_SMART_SIDEBAR_SETTINGS =
            "oplus.intent.action.EDGEPANEL";
    private static final String ACTION_SMART_SIDEBAR_ACTIVITY =
            "com.oplus.edgepanel.settings.EdgePanelSettingsActivity";

    private COUISwitchPreference mTaskbarSwitch;
    private COUISwitchPreference mBreenoSwitch;
    private COUISwitchPreference mAllappsSwitch;
    private COUISwitchPreference mGlobalSearchSwitch;
    private COUISwitchPreference mFileManagerSwitch;
    private COUISwitchPreference mRecommendSwitch;
    private COUIMenuPreference mTaskbarTransientSwitch;

    private PreferenceCategory mTaskbarCategory;
    private TaskbarIntroductionPreference mTaskbarIntroPref;
    private TaskbarSettingsConfig mTaskbarSettingsConfig;

    /**
     * Cached copies of config values, filled by updateSwitchState; mTaskbarSwitchState also gates
     * whether the show-type menu is enabled, and mTransientState picks which show-type entry is
     * selected.
     */
    private boolean mTaskbarSwitchState;
    private boolean mAllappsSwitchState;
    private boolean mGlobalSearchSwitchstate;
    private boolean mFileManagerSwitchState;
    private boolean mRecommendSwitchState;
    private boolean mTransientState;

    private COUIRecommendedPreference mBottomRecommend;
    /**
     * Stays "" when the launching intent has no extras, and becomes null when extras exist without
     * a "from" string; initRecommend adds the navigation entry only in the null case.
     */
    private String mFromIntent = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate, because the preference library calls onCreatePreferences
        // there, and initPreference needs the inflated preferences for its lookups.
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            mFromIntent = intent.getExtras().getString("from");
        }
        TaskbarSettingStateListenHelper.getInstance().registerListener(this);
        EventBus.getDefault().register(this);
        initPreference();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.launcher_taskbar_setting);
    }

    /**
     * Looks up every preference by key and casts it without a null check, so each key must exist
     * in R.xml.launcher_taskbar_setting with a matching type, or initPreference fails with an
     * exception.
     */
    private void initPreference() {
        mTaskbarCategory = (PreferenceCategory) findPreference(KEY_TASKBAR_SETTING_CATEGORY);
        mTaskbarIntroPref = (TaskbarIntroductionPreference) findPreference(KEY_TASKBAR_INTRODUCTION_PREFERENCE);
        mTaskbarSwitch = (COUISwitchPreference) findPreference(KEY_SHOW_TASKBAR);
        mTaskbarTransientSwitch = (COUIMenuPreference) findPreference(KEY_TASKBAR_TRANSIENT_STATE);
        if (AppFeatureUtils.isTablet()) {
            mTaskbarTransientSwitch.setVisible(false);
        }
        mBreenoSwitch = (COUISwitchPreference) findPreference(KEY_SHOW_BREENO);
        mAllappsSwitch = (COUISwitchPreference) findPreference(KEY_SHOW_ALL_APPS);
        mGlobalSearchSwitch = (COUISwitchPreference) findPreference(KEY_SHOW_GLOBAL_SEARCH);
        mFileManagerSwitch = (COUISwitchPreference) findPreference(KEY_SHOW_FILE_MANAGER);
        mRecommendSwitch = (COUISwitchPreference) findPreference(KEY_SHOW_RECOMMEND_AND_RECENT);

        // A customized default launcher may not turn the taskbar off; updateTaskbarTransientState
        // applies the same rule to the show-type menu.
        if (LauncherUtil.isCustomizedDefaultLauncher()) {
            mTaskbarSwitch.setEnabled(false);
        }
        if (AppFeatureUtils.isTablet()) {
            mTaskbarSwitch.setSummary(R.string.tablet_show_taskbar_bottom_summary_new);
        }
        mTaskbarSwitch.setOnPreferenceChangeListener(this);
        mBreenoSwitch.setOnPreferenceChangeListener(this);
        mAllappsSwitch.setOnPreferenceChangeListener(this);
        mGlobalSearchSwitch.setOnPreferenceChangeListener(this);
        mFileManagerSwitch.setOnPreferenceChangeListener(this);
        mRecommendSwitch.setOnPreferenceChangeListener(this);
        mTaskbarTransientSwitch.setOnPreferenceChangeListener(this);
        // Subscribe and assistant entries are added to or removed from mTaskbarCategory here, so
        // the visible list depends on helper flags read at creation; updateSwitchState later
        // re-checks only the assistant entry.
        updateSubscribeEntry();
        initRecommend();
        updateBreenoEntry();
    }

    /**
     * 作用: 初始化底部推荐
     */
    private void initRecommend() {
        mBottomRecommend = (COUIRecommendedPreference) findPreference(KEY_SHOW_BOTTOM_RECOMMEND);
        // The recommendation preference is optional in the layout; without it the bottom links are
        // skipped entirely.
        if (mBottomRecommend == null) {
            return;
        }
        ArrayList<COUIRecommendedPreference.RecommendedEntity> entities = new ArrayList<>();
        Intent smartSidebarIntent = new Intent();
        ComponentName componentName = new ComponentName(PACKGE_SMART_SIDEBAR, ACTION_SMART_SIDEBAR_ACTIVITY);
        smartSidebarIntent.setComponent(componentName);
        smartSidebarIntent.setAction(ACTION_SMART_SIDEBAR_SETTINGS);
        COUIRecommendedPreference.RecommendedEntity sidebarEntity = new COUIRecommendedPreference.RecommendedEntity(
                getString(R.string.intelligence_side_bar),
                view -> launchRecommendIntentSecond(smartSidebarIntent, view));
        entities.add(sidebarEntity);
        Intent navigationBarIntent = new Intent();
        ComponentName navigationBarComponentName = new ComponentName(PACKAGE_NAVIGATION_BAR,
                                                                     ACTION_NAVIGATION_BAR_ACTIVITY);
        navigationBarIntent.setComponent(navigationBarComponentName);
        navigationBarIntent.setAction(ACTION_NAVIGATION_BAR_SETTINGS);
        // Example: opened with extras but no "from" key, mFromIntent is null and both the sidebar
        // and navigation links appear; opened with no extras, it stays "" and only the sidebar
        // link appears.
        if (null == mFromIntent) {
            COUIRecommendedPreference.RecommendedEntity navigationEntity = new COUIRecommendedPreference.RecommendedEntity(
                    getString(R.string.system_navigation_method),
                    view -> launchRecommendIntentFirst(navigationBarIntent, view));
            entities.add(navigationEntity);
        }
        // Hide the recommendation area when there is nothing to recommend
        if (entities.isEmpty()) {
            mBottomRecommend.setVisible(false);
        } else {
            mBottomRecommend.setVisible(true);
            mBottomRecommend.a = entities;
            mBottomRecommend.notifyChanged();
        }
    }

    private boolean isBreenoEnable() {
        return SubscribeItemStateHelper.getInstance().isCUIEnable();
    }

    /**
     * Wraps startActivity so that, if the target activity can't be started, the exception is
     * logged instead of crashing the settings screen.
     */
    private void launchRecommendIntentSecond(Intent intent, View view) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            ExceptionLogUtils.logException(e, new StringBuilder("startActivity E: "), TAG);
        }
    }

    private void launchRecommendIntentFirst(Intent intent, View view) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            ExceptionLogUtils.logException(e, new StringBuilder("startActivity E: "), TAG);
        }
    }

    /**
     * Refreshes the show-type menu first, which reads the already-updated mTaskbarSwitchState to
     * enable or disable itself, and then persists the new value.
     */
    private void updateTaskbarSettingEnable(Boolean newValue) {
        updateTaskbarTransientState();
        mTaskbarSettingsConfig.setTaskbarSettingEnable(newValue);
    }

    /**
     * Dismisses the dialog before leaving for the navigation-bar settings screen, and logs rather
     * than throws if that screen can't be started.
     */
    private void openNavigationSettingsFromDialog(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(PACKAGE_NAVIGATION_BAR, ACTION_NAVIGATION_BAR_ACTIVITY);
        intent.setComponent(componentName);
        intent.setAction(ACTION_NAVIGATION_BAR_SETTINGS);
        try {
            dialogInterface.dismiss();
            startActivity(intent);
        } catch (Exception e) {
            ExceptionLogUtils.logException(e, new StringBuilder("startActivity: "), TAG);
        }
    }

    private static void ignoreDialogClickInternal(DialogInterface dialogInterface, int which) {
    }

    /**
     * Shows the assistant switch only while the subscribe helper reports it enabled; the null
     * checks cover calls that arrive after onDestroy has cleared the fields.
     */
    private void updateBreenoEntry() {
        if (mTaskbarCategory == null || mBreenoSwitch == null) {
            return;
        }
        if (isBreenoEnable()) {
            mTaskbarCategory.addPreference(mBreenoSwitch);
        } else {
            mTaskbarCategory.removePreference(mBreenoSwitch);
        }
    }

    /**
     * Re-reads every flag from a fresh TaskbarSettingsConfig lookup, stores it in the mirror
     * fields and pushes it into the switches, which may be null after onDestroy.
     */
    private void updateSwitchState(Context context) {
        mTaskbarSettingsConfig = TaskbarSettingsConfig.get(context);
        mTaskbarSwitchState = mTaskbarSettingsConfig.isTaskbarSettingEnable();
        mAllappsSwitchState = mTaskbarSettingsConfig.isTaskbarAllAppsSettingEnable();
        mGlobalSearchSwitchstate = mTaskbarSettingsConfig.isTaskbarGlobalSearchSettingEnable();
        mFileManagerSwitchState = mTaskbarSettingsConfig.isTaskbarFileManagerSettingEnable();
        mRecommendSwitchState = mTaskbarSettingsConfig.isTaskbarExpandAreaSettingEnable();
        mTransientState = mTaskbarSettingsConfig.isTaskbarTransientState();
        boolean breenoEnable = mTaskbarSettingsConfig.isTaskbarBreenoSettingEnable();

        if (mBreenoSwitch != null) {
            mBreenoSwitch.setChecked(breenoEnable);
            updateBreenoEntry();
        }
        if (mTaskbarSwitch != null) {
            mTaskbarSwitch.setChecked(mTaskbarSwitchState);
        }
        if (mAllappsSwitch != null) {
            mAllappsSwitch.setChecked(mAllappsSwitchState);
        }
        if (mGlobalSearchSwitch != null) {
            mGlobalSearchSwitch.setChecked(mGlobalSearchSwitchstate);
        }
        if (mFileManagerSwitch != null) {
            mFileManagerSwitch.setChecked(mFileManagerSwitchState);
        }
        if (mRecommendSwitch != null) {
            mRecommendSwitch.setChecked(mRecommendSwitchState);
        }
        updateTaskbarTransientState();
    }

    private void updateTaskbarTransientState() {
        if (mTaskbarTransientSwitch == null) {
            return;
        }
        // With a navigation bar present, the transient choice is always shown as off, whatever
        // value the config holds.
        if (DisplayController.hasNavigationBar()) {
            mTransientState = false;
        }

        mTaskbarTransientSwitch.e(mTaskbarTransientSwitch.getContext()
                .getResources().getTextArray(R.array.taskbar_show_type_arr));
        mTaskbarTransientSwitch.d(mTaskbarTransientSwitch.getContext()
                .getResources().getTextArray(R.array.taskbar_show_type_arr));

        // Builds one popup item per title; exactly one item is marked, index 1 when transient and
        // index 0 otherwise, so the array needs at least two entries.
        ArrayList<PopupListItem> showTypeMenuItems = new ArrayList<>();
        String[] showTypeTitles = getResources().getStringArray(R.array.taskbar_show_type_arr);
        PopupListItem.Builder builder = new PopupListItem.Builder();
        for (int i = 0; i < showTypeTitles.length; i++) {
            builder.b();
            builder.l = (showTypeTitles[i]);
            builder.i = (i == (mTransientState ? 1 : 0)) ;
            showTypeMenuItems.add(builder.a());
        }
        // Example: mTransientState true shows showTypeTitles[1] as the current choice; false shows
        // showTypeTitles[0].
        mTaskbarTransientSwitch.setAssignment(mTransientState ? showTypeTitles[1] : showTypeTitles[0]);
        updateTransientSwitchSummary();
        mTaskbarTransientSwitch.f(showTypeMenuItems);

        // The menu is usable only while the taskbar switch is on and the launcher is not the
        // customized default.
        mTaskbarTransientSwitch.setEnabled(
                !LauncherUtil.isCustomizedDefaultLauncher() && mTaskbarSwitchState);
    }

    /**
     * The hide summary is shown only in the non-transient state on devices without a navigation
     * bar; in every other case the summary is cleared.
     */
    private void updateTransientSwitchSummary() {
        if (!mTransientState && !DisplayController.hasNavigationBar()) {
            mTaskbarTransientSwitch.setSummary(R.string.gesture_bar_hide_summary);
        } else {
            mTaskbarTransientSwitch.setSummary(null);
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Supplies empty creation extras instead of the default ones built from the fragment's
        // arguments.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from the config on every resume, so changes made elsewhere while the screen
        // was hidden show up here.
        updateSwitchState(getContext());
        highlightPreferenceIfNeeded();
    }

    @Override
    public void onSubscribeItemStateChange(String key, boolean isEnable) {
        // Only this subscribe key triggers a refresh; changes to any other key are ignored by this
        // screen.
        if ("enable_launcher_tools_transient_entry".equals(key)) {
            updateSwitchState(getContext());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        COUIPercentWidthFrameLayout transitionContainer =
                (COUIPercentWidthFrameLayout) view.findViewById(android.R.id.list_container);
        if (transitionContainer != null) {
            transitionContainer.setPercentIndentEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate and clears the preference fields; the later
        // null checks in updateSwitchState and updateTaskbarTransientState depend on this
        // clearing.
        if (mTaskbarIntroPref != null) {
            mTaskbarIntroPref.destroy();
        }
        TaskbarSettingStateListenHelper.getInstance().unregisterListener(this);
        EventBus.getDefault().unregister(this);
        mTaskbarSwitch = null;
        mBreenoSwitch = null;
        mAllappsSwitch = null;
        mGlobalSearchSwitch = null;
        mFileManagerSwitch = null;
        mRecommendSwitch = null;
        mTaskbarTransientSwitch = null;
        mFromIntent = "";
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return getActivity().getTitle().toString();
    }

    /**
     * Re-syncs all switches from the config whenever a UIRefreshEvent is delivered to this
     * instance.
     */
    public final void onBusEvent(UIRefreshEvent event) {
        updateSwitchState(getContext());
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater,parent,savedInstanceState);
        // Attaches the touch listener that claims horizontal drags so parent views don't intercept
        // them.
        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(recyclerView));
        return recyclerView;
    }

    /**
     *作用:控制allapps的订阅开关
     */
    public void updateAllAppsEntry() {
        // The all-apps switch is listed only when the helper enables it and circle-to-search is
        // not supported.
        if (SubscribeItemStateHelper.getInstance().isAllAppsEnable() && !FeatureOption.isSupportCircleToSearch()) {
            mTaskbarCategory.addPreference(mAllappsSwitch);
        } else {
            mTaskbarCategory.removePreference(mAllappsSwitch);
        }
    }

    /**
     *作用:控制文件管理器的订阅开关
     */
    public void updateFileManagerEntry() {
        if (SubscribeItemStateHelper.getInstance().isFileManagerEnable()) {
            mTaskbarCategory.addPreference(mFileManagerSwitch);
        } else {
            mTaskbarCategory.removePreference(mFileManagerSwitch);
        }
    }

    /**
     *作用:控制全局搜索的订阅开关
     */
    public void updateGlobalSearchEntry() {
        // The global-search switch is removed unconditionally, so it never appears in the
        // category.
        mTaskbarCategory.removePreference(mGlobalSearchSwitch);
    }

    public void updateSubscribeEntry() {
        updateAllAppsEntry();
        updateGlobalSearchEntry();
        updateFileManagerEntry();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change, so the preference keeps its previous value.
        if (preference == null) {
            LogUtils.d(TAG, "onPreferenceChange, preference == null, return");
            return false;
        }
        // Click throttle: when ClickUtils reports a too-quick click, the switch is set back to the
        // opposite of newValue and the change is rejected.
        if (!ClickUtils.clickable() && preference instanceof COUISwitchPreference) {
            LogUtils.d(TAG, "onPreferenceChange,click too fast to return");
            COUISwitchPreference switchPreference = (COUISwitchPreference) preference;
            switchPreference.setChecked(!((Boolean) newValue).booleanValue());
            return false;
        }
        String key = preference.getKey();
        switch (key) {
            case KEY_SHOW_TASKBAR:
                Boolean newValueBoolListener = (Boolean) newValue;
                mTaskbarSwitchState = newValueBoolListener.booleanValue();
                // Turning the taskbar on needs no immediate action here; turning it off hides a
                // visible taskbar first and persists the value afterwards.
                boolean hasNavigationBar = DisplayController.hasNavigationBar();
                if (!newValueBoolListener.booleanValue()) {
                    TaskbarActivityContext taskbarActivityContext = TaskbarUtils.getTaskbarActivityContext();
                    OplusTaskbarStashController controller = taskbarActivityContext != null ? taskbarActivityContext.getTaskbarStashController() : null;
                    // Acts only when a taskbar context with a stash controller exists and the
                    // taskbar is not already stashed.
                    if (!(controller == null || TaskbarStateUtils.isTaskbarStashed())) {
                        DebugLog2.logValue("onPreferenceChange: hasNavigationBar: ", TAG, hasNavigationBar);
                        // With a navigation bar the taskbar context is torn down; otherwise it is
                        // stashed by setting stash flag 2048 and applying the state over
                        // TASKBAR_NOT_SHOW_STASH_DELAY.
                        if (hasNavigationBar) {
                            taskbarActivityContext.onDestroy(true);
                        } else {
                            controller.updateStateForFlag(2048L, true);
                            controller.applyState(TASKBAR_NOT_SHOW_STASH_DELAY);
                        }
                    }
                }
                // The config is written 300 ms later on the main handler, after the hide has
                // started; the switch itself accepts the new value right away.
                Executors.MAIN_EXECUTOR.getHandler().postDelayed(
                        () -> updateTaskbarSettingEnable(newValueBoolListener), TASKBAR_SHOW_OR_NOT_DELAY);
                return true;
            case KEY_SHOW_RECOMMEND_AND_RECENT:
                // The remaining switches write their boolean straight to the config; the assistant
                // switch also records a statistics event.
                mTaskbarSettingsConfig.setTaskbarExpandAreaSettingEnable((Boolean) newValue);
                return true;
            case KEY_SHOW_BREENO:
                Boolean newValueMain = (Boolean) newValue;
                mTaskbarSettingsConfig.setTaskbarBreenoSettingEnable(newValueMain);
                TaskbarStatisticsManager.INSTANCE.statSubscribeBreenoSwitch(newValueMain);
                return true;
            case KEY_SHOW_ALL_APPS:
                mTaskbarSettingsConfig.setTaskbarAllAppsSettingEnable((Boolean) newValue);
                return true;
            case KEY_SHOW_GLOBAL_SEARCH:
                mTaskbarSettingsConfig.setTaskbarGlobalSearchSettingEnable((Boolean) newValue);
                return true;
            case KEY_SHOW_FILE_MANAGER:
                mTaskbarSettingsConfig.setTaskbarFileManagerSettingEnable((Boolean) newValue);
                return true;
            case KEY_TASKBAR_TRANSIENT_STATE:
                String showType = newValue.toString();
                // Maps the chosen title to a show type; the code treats 1 as the transient choice.
                int tempTransientState = mTaskbarTransientSwitch.b(showType);
                LogUtils.d(TAG, "try switch taskbar show type: " + showType + ", " + tempTransientState);
                // Transient mode is refused while a navigation bar is present: a dialog offers the
                // navigation settings, and returning false keeps the old selection.
                if (tempTransientState == 1 && DisplayController.hasNavigationBar()) {
                    new COUIAlertDialogBuilder(getContext())
                        .setTitle(R.string.taskbar_transient_alert_title)
                        .setMessage(R.string.taskbar_transient_alert_message)
                        .setPositiveButton(R.string.taskbar_transient_go_to_switch, (dialogInterface, which) -> {
                                openNavigationSettingsFromDialog(dialogInterface, which);
                        }).setNegativeButton(R.string.oplus_launcher_cancel,
                                (dialogInterface, which) -> ignoreDialogClickInternal(dialogInterface, which))
                            .show();
                    return false;
                }
                // Accepted choice: updates the displayed selection, the mirror field and the
                // summary, then persists the show type as an int.
                mTaskbarTransientSwitch.setAssignment(showType);
                mTransientState = tempTransientState == 1 ? true : false;
                updateTransientSwitchSummary();
                mTaskbarSettingsConfig.setTaskbarTransientState(tempTransientState);
                return true;
            default:
                return false;
        }
    }
}
