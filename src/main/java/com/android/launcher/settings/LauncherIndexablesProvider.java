/*
 * Publishes the launcher's settings to a settings search host through three cursor queries
 * inherited from a settings-search provider base class. queryRawData clears and rebuilds two lists
 * of SearchItem rows from device feature checks and the current launcher mode, then returns every
 * row in one MatrixCursor. Each SearchItem fills an Object array laid out by the raw-indexable
 * column contract. queryNonIndexableKeys answers separately with "key;enable" or "key;disable"
 * strings that report, per setting key, whether that setting is available right now.
 * queryXmlResources reports one XML preference resource tied to LockSettingActivity. The two lists
 * are instance state shared by these queries, so the dependency rows that queryNonIndexableKeys
 * sees are the ones built by the latest queryRawData.
 */
package com.android.launcher.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FoldStateMonitor;
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.bottomsearch.BottomSearchUtils;
import com.android.launcher.bottomsearch.ExportBottomSearch;
import com.android.launcher.custom.OplusToolUtils;
import com.android.launcher.guide.layoutupgrade.FoldScreenLayoutUpgradeGuideActivity;
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.hotseat.subscribe.SubscribeItemStateHelper;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.search.IndicatorEntry;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.widget.WidgetAlignUtils;
import com.android.overlay.OverlayUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig;
import com.oplus.quickstep.locksetting.ui.LockSettingActivity;
import com.oplus.quickstep.memory.MemoryInfoManager;
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger;
import com.oplus.settingslib.provider.OplusSearchIndexableResource;
import com.oplus.settingslib.provider.OplusSearchIndexablesContract;
import com.oplus.settingslib.provider.OplusSearchIndexablesProvider;

import browser.BrowserFeatureFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LauncherIndexablesProvider extends OplusSearchIndexablesProvider {
    private static final int DEFAULT_USER_ID = -1;
    private static final int EMPTY_RES_ID = -1;
    /**
     * Intent action used by most rows to open the main settings screen; rows built with it also
     * name LauncherSettingsActivity as their target class.
     */
    private static final String LAUNCHER_SETTINGS_ACTION = "com.android.launcher.action.settings.LAUNCHER_SETTINGS";
    private static final int RANK_ONE = 1;
    private static final int RANK_THREE = 3;
    private static final int RANK_TWO = 2;
    /**
     * Action written into every row that queryXmlResources returns.
     */
    private static final String RECENT_TASK_SETTINGS_ACTION = "com.android.launcher.action.quickstep.LOCK_SETTINGS";
    /**
     * Joins both the screen-title path segments and the key/state pair, for example
     * "launcher_mode;enable".
     */
    private static final String SEPARATOR = ";";
    /**
     * getSpecialKey appends one of these two suffixes after the separator, so the caller of
     * queryNonIndexableKeys receives the state as text rather than as a boolean column.
     */
    private static final String SPECIAL_VARIABLE_DISABLE = "disable";
    private static final String SPECIAL_VARIABLE_ENABLE = "enable";
    private static final String TAG = "SearchIndex";
    /**
     * Items whose SearchDependency is set. queryRawData returns them, and queryNonIndexableKeys
     * re-evaluates each one's dependency to emit its enable/disable key.
     */
    private final List<SearchItem> mDependencySearchItems = new ArrayList();
    /**
     * Items with no dependency; they are emitted only as raw rows, ahead of the dependency items.
     */
    private final List<SearchItem> mSearchItems = new ArrayList();
    /**
     * XML resource entries read by queryXmlResources. Entry n here pairs with entry n in
     * sIndexableName, so both arrays must keep the same length or the query indexes past the end
     * of one of them.
     */
    private static final OplusSearchIndexableResource[] sIndexableRes = {new OplusSearchIndexableResource(1, R.xml.app_lock_setting, LockSettingActivity.class.getName(), R.drawable.settings_wallpaper_ic)};
    /**
     * Screen-title path for each XML resource; getArrayScreenTitle joins it into
     * "first;second;third" text at query time.
     */
    private static final int[][] sIndexableName = {new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.oplus_lock_setting_title}};

    /**
     * Marks a dependency whose on/off state is published as a special key: queryNonIndexableKeys
     * emits "key;enable" or "key;disable" only when the dependency is an instance of this class.
     * The private constructor limits subclasses to code nested inside LauncherIndexablesProvider.
     */
    public static abstract class DependencyApp implements SearchDependency {
        private DependencyApp() {
        }

        @Override
        public final boolean enable(Context context) {
            // Declared final, so subclasses cannot change this contract and must put their check
            // in enableByApp. The Context passed in is the provider's own getContext().
            return enableByApp(context);
        }

        /**
         * Runs once per dependency item on every queryNonIndexableKeys call, so it runs again on
         * each query with whatever Context the provider holds.
         */
        public abstract boolean enableByApp(Context context);
    }

    /**
     * Decides whether a search item's setting is currently available. SearchItem keeps it outside
     * the row array, so it never reaches the raw cursor and affects only the non-indexable key
     * list.
     */
    public interface SearchDependency {
        boolean enable(Context context);
    }

    /**
     * Resolves each id in order and joins the texts with SEPARATOR, with no separator after the
     * last one. Example: ids whose texts are "Settings", "Home", "Mode" give "Settings;Home;Mode".
     * An empty array gives "" and a single id gives its text alone. getString maps -1 to null, and
     * StringBuilder appends a null String as the four characters null, so every id passed here
     * should be a real resource.
     */
    private static String getArrayScreenTitle(Context context, int[] resIds) {
        StringBuilder builder = new StringBuilder();
        int size = resIds.length;
        for (int i = 0; i < size; i++) {
            builder.append(getString(context, resIds[i]));
            // The separator goes only between entries: with size 3 it is appended after i = 0 and
            // i = 1 but not after i = 2.
            if (i != size - 1) {
                builder.append(SEPARATOR);
            }
        }
        return builder.toString();
    }

    // Builds "key;enable" or "key;disable" entries reported as non-indexable keys.
    private static String getSpecialKey(String key, boolean value) {
        // Example: key "launcher_mode" with value false yields "launcher_mode;disable". A null key
        // throws from the StringBuilder constructor before anything is built.
        StringBuilder builder = new StringBuilder(key);
        builder.append(SEPARATOR);
        builder.append(value ? SPECIAL_VARIABLE_ENABLE : SPECIAL_VARIABLE_DISABLE);
        return builder.toString();
    }

    /**
     * -1 is the placeholder id that the builders pass for an absent title or summary. Mapping it
     * to null leaves that raw column null, where context.getString(-1) would throw
     * Resources.NotFoundException.
     */
    private static String getString(Context context, int resId) {
        if (resId == -1) {
            return null;
        }
        return context.getString(resId);
    }

    /**
     * Empties both lists in place. queryRawData calls it before initSearchData so that repeated
     * queries do not append a second copy of every item.
     */
    public void clearSearchData() {
        List<SearchItem> dependencySearchItems = this.mDependencySearchItems;
        if (dependencySearchItems != null) {
            dependencySearchItems.clear();
        }
        List<SearchItem> searchItems = this.mSearchItems;
        if (searchItems != null) {
            searchItems.clear();
        }
    }

    /**
     * Does no work at creation; all search data is built inside queryRawData on each call.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        // One string column from the contract. Each row holds either a "key;state" string or, for
        // color_lock_setting, a bare key.
        MatrixCursor cursor = new MatrixCursor(OplusSearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
        Context context = getContext();
        // Read once, so every mode-dependent row below uses the same snapshot even if the mode
        // changes during the query.
        int mode = LauncherModeManager.getInstance().getCurrentLauncherModeType();
        // This list is filled only by queryRawData. If this query runs before any raw query, the
        // loop adds nothing.
        for (SearchItem item : this.mDependencySearchItems) {
            SearchDependency dependency = item.getDependency();
            // Evaluated and logged for every dependency item, even when no row is produced for it.
            boolean enable = dependency.enable(context);
            String key = item.getKey();
            String value = null;
            // Only DependencyApp dependencies produce a row. For any other SearchDependency, value
            // stays null and the isEmpty check below skips the item.
            if (dependency instanceof DependencyApp) {
                value = getSpecialKey(key, enable);
            }
            LogUtils.d(TAG, "queryNonIndexableKeys key = " + key + ", value = " + enable + ", nonIndexKey = " + value);
            // TextUtils.isEmpty treats null and "" alike, so only a built "key;state" string is
            // added.
            if (!TextUtils.isEmpty(value)) {
                cursor.addRow(new Object[]{value});
            }
        }
        // Enabled only when all five terms hold: mode type 2, FeatureOption.isRLMDevice, the
        // BranchManager channel check false, no global search support, and FeatureOption.isExp.
        // Example: mode 2 on such a device that does support global search gives
        // "key_show_inputmethod_in_drawer;disable".
        cursor.addRow(new Object[]{getSpecialKey("key_show_inputmethod_in_drawer", mode == 2 && FeatureOption.isRLMDevice && !BranchManager.INSTANCE.isVodafoneChannel() && !BranchManager.INSTANCE.supportGlobalSearch() && FeatureOption.isExp)});
        cursor.addRow(new Object[]{getSpecialKey("key_drawer_mode_settings", mode == 2 && FeatureOption.isRLMDevice)});
        // Shared by the next two rows. The personalize-search row needs only this value; the
        // search-notification row also needs searchNotificationEnable().
        boolean isSupportBranchPersonalityAndSearch = BranchManager.INSTANCE.supportDrawerSearch() || BranchManager.INSTANCE.supportGlobalSearch();
        cursor.addRow(new Object[]{getSpecialKey("key_branch_personalize_search", mode == 2 && isSupportBranchPersonalityAndSearch)});
        boolean isSupportSearchNotification = isSupportBranchPersonalityAndSearch && BranchManager.INSTANCE.searchNotificationEnable();
        cursor.addRow(new Object[]{getSpecialKey("key_add_search_notification", mode == 2 && isSupportSearchNotification)});
        // The rows from here through drawer_app_global_search depend on mode type 2, with profile
        // management also able to disable the default-page row. Leaving that mode therefore
        // reports all of them as disabled together.
        cursor.addRow(new Object[]{getSpecialKey("key_drawer_show_app_name", mode == 2)});
        cursor.addRow(new Object[]{getSpecialKey("launcher_is_show_indicated_app", mode == 2)});
        cursor.addRow(new Object[]{getSpecialKey("key_drawer_default_page", mode == 2 && !ProvisionManager.getInstance().isProfileManage())});
        cursor.addRow(new Object[]{getSpecialKey("key_drawer_column_switch", mode == 2)});
        cursor.addRow(new Object[]{getSpecialKey("add_app_to_launcher", mode == 2)});
        cursor.addRow(new Object[]{getSpecialKey("drawer_app_global_search", mode == 2)});
        // The next two rows are enabled for every mode type except 3.
        cursor.addRow(new Object[]{getSpecialKey("launcher_mode", mode != 3)});
        cursor.addRow(new Object[]{getSpecialKey("key_launcher_mode_introduction", mode != 3)});
        // XOR with true negates the bracket, so this is enabled only when the mode type is not 3
        // and isRemoveLayoutSettings() is false. Example: mode 2 with layout settings removed
        // gives "launcher_layout;disable".
        cursor.addRow(new Object[]{getSpecialKey("launcher_layout", true ^ (mode == 3 || LayoutUpgradeSwitchManager.isRemoveLayoutSettings()))});
        cursor.addRow(new Object[]{getSpecialKey("personality_launcher_layout", mode != 3)});
        cursor.addRow(new Object[]{getSpecialKey("key_launcher_icon_fallen_switch", mode != 3 && FeatureOption.isSupportIconFallen)});
        // Computed once and reused by the rows through launcher_search_entry_enable.
        // initSearchData runs the same check before adding the bottom-search items.
        boolean supportBottomSearch = BottomSearchManager.INSTANCE.oplusFeatureSupport(context);
        // With isExp set, three QSB-related keys are reported; otherwise a single search-style
        // entry key is. Keys of the branch not taken are not emitted at all, neither enabled nor
        // disabled.
        if (FeatureOption.isExp) {
            cursor.addRow(new Object[]{getSpecialKey("launcher_dock_search_for_qsb", supportBottomSearch)});
            cursor.addRow(new Object[]{getSpecialKey("key_launcher_qsb_switch", supportBottomSearch)});
            // The custom row also requires the search switch to be on and the widget check from
            // ExportBottomSearch, so it can be disabled while the two rows above are enabled.
            cursor.addRow(new Object[]{getSpecialKey("key_launcher_qsb_custom", supportBottomSearch && BottomSearchUtils.isSearchSwitchOn(context) && ExportBottomSearch.isBottomSearchWidgetForGoogle(context))});
        } else {
            cursor.addRow(new Object[]{getSpecialKey("launcher_search_style_setting_entry", supportBottomSearch)});
        }
        // Inverse of supportBottomSearch: the plain search-entry switch is enabled exactly when
        // the bottom-search feature is absent.
        cursor.addRow(new Object[]{getSpecialKey("launcher_search_entry_enable", !supportBottomSearch)});
        cursor.addRow(new Object[]{getSpecialKey("launcher_indicator_entry", IndicatorEntry.isSupportIndicatorEntryMenu())});
        cursor.addRow(new Object[]{getSpecialKey("launcher_breeno_entry_enable", IndicatorEntry.isSupportBreenoEntry())});
        // Same condition that guards adding key_material_blur_switch_pref in initSearchData, so
        // the row is reported enabled exactly when it was indexed.
        cursor.addRow(new Object[]{getSpecialKey("key_material_blur_switch_pref", OplusBlurProperties.isMaterialBlurJumpSupported() && OplusBlurProperties.getNoVisionBlurSwitchExists())});
        // Negated support check. initSearchData likewise indexes launcher_double_click_lock only
        // when the new gesture double-click lock is not supported.
        cursor.addRow(new Object[]{getSpecialKey("launcher_double_click_lock", !LauncherSettingsUtils.isGestureNewDoubleClickLockSupport())});
        cursor.addRow(new Object[]{getSpecialKey("launcher_widget_optimize_setting_entry", WidgetAlignUtils.shouldShowWidgetOptimizeOption())});
        // key_dock_expand needs taskbar support to be off, while the taskbar rows below need it
        // on, so on a given device at most one of the two groups can be enabled.
        cursor.addRow(new Object[]{getSpecialKey("key_dock_expand", FeatureOption.getSIsSupportDockerExpandDevice() && !FeatureOption.getSIsSupportTaskBar())});
        cursor.addRow(new Object[]{getSpecialKey("launcher_dock_expand_title", FeatureOption.getSIsSupportTaskBar())});
        cursor.addRow(new Object[]{getSpecialKey("key_show_taskbar", FeatureOption.getSIsSupportTaskBar())});
        // The transient-state option is enabled only on non-tablet devices that support the
        // taskbar.
        cursor.addRow(new Object[]{getSpecialKey("key_taskbar_transient_state", !AppFeatureUtils.isTablet() && FeatureOption.getSIsSupportTaskBar())});
        // Each subscribe row combines taskbar support with its own SubscribeItemStateHelper flag.
        // The all-apps row is also disabled whenever isSupportCircleToSearch() is true.
        cursor.addRow(new Object[]{getSpecialKey("key_show_breeno", FeatureOption.getSIsSupportTaskBar() && SubscribeItemStateHelper.getInstance().isCUIEnable())});
        cursor.addRow(new Object[]{getSpecialKey("key_show_allApps", FeatureOption.getSIsSupportTaskBar() && SubscribeItemStateHelper.getInstance().isAllAppsEnable() && !FeatureOption.isSupportCircleToSearch())});
        cursor.addRow(new Object[]{getSpecialKey("key_show_fileManager", FeatureOption.getSIsSupportTaskBar() && SubscribeItemStateHelper.getInstance().isFileManagerEnable())});
        cursor.addRow(new Object[]{getSpecialKey("key_launcher_dock_expand_switch", FeatureOption.getSIsSupportTaskBar())});
        // Enabled unless custom global search and custom notification center are both disabled,
        // and only when isSlideStatusBarAsDefault() is false. initSearchData adds the
        // launcher_slide_down rows under that same check. Example: only global search disabled,
        // with no default slide, gives enable.
        cursor.addRow(new Object[]{getSpecialKey("launcher_slide_down", !(LauncherSettingsUtils.isCustomSearchGlobalDisabled(context) && LauncherSettingsUtils.isCustomNotificationCenterDisabled(context)) && !FeatureOption.isSlideStatusBarAsDefault())});
        cursor.addRow(new Object[]{getSpecialKey("launcher_layout_upgrade_guide_settings", LayoutUpgradeSwitchManager.isUsingOldLayout())});
        // Both the key and the condition vary by device. On an RLM device, the BranchManager
        // channel check chooses between a channel-specific key and
        // key_show_global_search_in_drawer; elsewhere the key is
        // global_search_setting_entrance_preference. Enabling needs branch search support, Drawer
        // mode read as an enum, and on RLM devices either that channel or global search support.
        // Example: a non-RLM device in Drawer mode with branch search gives
        // "global_search_setting_entrance_preference;enable".
        cursor.addRow(new Object[]{getSpecialKey(FeatureOption.isRLMDevice() ? BranchManager.INSTANCE.isVodafoneChannel() ? "global_search_setting_entrance_preference_vodafone" : "key_show_global_search_in_drawer" : "global_search_setting_entrance_preference", FeatureOption.getSIsSupportBranchSearch() && LauncherModeManager.getInstance().getCurLauncherMode() == LauncherMode.Drawer && (!FeatureOption.isRLMDevice || BranchManager.INSTANCE.isVodafoneChannel() || BranchManager.INSTANCE.supportGlobalSearch()))});
        // Always reported enabled, regardless of device or mode.
        cursor.addRow(new Object[]{getSpecialKey("app_startup_anim_speed", true)});
        // Added as a bare key with no ";enable" or ";disable" suffix, unlike every other row here.
        cursor.addRow(new Object[]{"color_lock_setting"});
        // Follows stacked-recents support. The two key_recent_style_select raw rows share this
        // single key.
        cursor.addRow(new Object[]{getSpecialKey("key_recent_style_select", OplusStackRecentsConfig.isStackSupported())});
        cursor.addRow(new Object[]{getSpecialKey("display_phone_manager_entrance", PhoneManagerEntranceManger.Companion.shouldShowPhoneManagerCleanSwitch())});
        // Uses getContext() directly, while the browser news row below guards against a null context.
        cursor.addRow(new Object[]{getSpecialKey("display_memory_information_recent_task", MemoryInfoManager.getInstance(getContext()).isAllowMemoryInfoDisplay())});
        // Short-circuiting keeps isBrowserNewsSupported from being called with a null context.
        // initSearchData adds the browser_news_switch row under the same support check.
        cursor.addRow(new Object[]{getSpecialKey("browser_news_switch", context != null && BrowserFeatureFlags.isBrowserNewsSupported(context))});
        // Enabled on any non-fold device, and on a fold device only while FoldStateMonitor reports
        // it folded. Example: a fold device that is unfolded gives "page_turn_jump;disable".
        cursor.addRow(new Object[]{getSpecialKey("page_turn_jump", !AppFeatureUtils.isFoldScreen() || FoldStateMonitor.getInstance(context).isFold())});
        // The cursor is built fresh for each query and holds only strings, with no reference back
        // to the item lists.
        return cursor;
    }

    /**
     * One raw-index row. The search fields live in the Object array mRef, which goes to
     * MatrixCursor as it stands. The dependency stays outside it and only decides which list
     * autoAddItems picks.
     */
    public static class SearchItem {
        /**
         * Null for an ordinary item. When set, the item lands in mDependencySearchItems and
         * queryNonIndexableKeys checks it again.
         */
        SearchDependency mDependency;
        /**
         * Indexed by raw-column position; slots no setter writes stay null.
         */
        Object[] mRef;

        /**
         * A factory with no state: the two build methods differ only in how summaryOn arrives, as
         * a resource id or as a finished string. Java picks the overload from the static type of
         * the sixth argument, so -1 selects the first and a String selects the second.
         */
        public static class Builder {
            public static SearchItem build(Context context, int rank, int iconResId, String key, int titleResId, int summaryOnResId, int summaryOffResId, int[] screenTitleResId, String className, String intentAction, String inentTargetPackageName, String intentTargetClassName, SearchDependency dependency, Object entries, String keyWords, int userId) {
                // Resolves the title and summary ids through getStringById, where -1 becomes null,
                // and the screen-title ids through getScreenTitleText. All other arguments are
                // stored unchanged, with inentTargetPackageName going to the target-package slot.
                return new SearchItem().setRank(rank).setIconResID(iconResId).setKey(key).setTitle(LauncherIndexablesProvider.getStringById(titleResId, context)).setSummaryOn(LauncherIndexablesProvider.getStringById(summaryOnResId, context)).setSummaryOff(LauncherIndexablesProvider.getStringById(summaryOffResId, context)).setScreenTitle(LauncherIndexablesProvider.getScreenTitleText(context, screenTitleResId)).setClassName(className).setIntentAction(intentAction).setIntentTargetPackageName(inentTargetPackageName).setIntentTargetClassName(intentTargetClassName).setDependency(dependency).setEntries(entries).setKeyWords(keyWords).setUserID(userId);
            }

            public static SearchItem build(Context context, int rank, int iconResId, String key, int titleResId, String summaryOn, int summaryOffResId, int[] screenTitleResId, String className, String intentAction, String inentTargetPackageName, String intentTargetClassName, SearchDependency dependency, Object entries, String keyWords, int userId) {
                // Same chain as the resource-id overload except that summaryOn is stored as given.
                // initSearchData uses this form when it already holds the summary string, often
                // the same string it also passes as keywords.
                return new SearchItem().setRank(rank).setIconResID(iconResId).setKey(key).setTitle(LauncherIndexablesProvider.getStringById(titleResId, context)).setSummaryOn(summaryOn).setSummaryOff(LauncherIndexablesProvider.getStringById(summaryOffResId, context)).setScreenTitle(LauncherIndexablesProvider.getScreenTitleText(context, screenTitleResId)).setClassName(className).setIntentAction(intentAction).setIntentTargetPackageName(inentTargetPackageName).setIntentTargetClassName(intentTargetClassName).setDependency(dependency).setEntries(entries).setKeyWords(keyWords).setUserID(userId);
            }
        }

        private SearchItem() {
            // Sized from the contract's column count. The setters write fixed slots 0 to 13 in the
            // order rank, title, summaryOn, summaryOff, entries, keywords, screen title, class
            // name, icon, intent action, target package, target class, key, user id. The contract
            // must therefore have at least 14 columns, or a setter throws
            // ArrayIndexOutOfBoundsException.
            this.mRef = new Object[OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
        }

        public Object[] create() {
            // Returns the backing array itself, not a copy; queryRawData passes it straight to
            // MatrixCursor.addRow.
            return this.mRef;
        }

        public SearchDependency getDependency() {
            return this.mDependency;
        }

        public String getKey() {
            // Reads the key slot back. The cast succeeds for any value because setKey, which takes
            // a String, is the only writer of slot 12.
            return (String) this.mRef[12];
        }

        public boolean isDependency() {
            // Drives the routing in autoAddItems.
            return this.mDependency != null;
        }

        public SearchItem setClassName(String className) {
            this.mRef[7] = className;
            return this;
        }

        public SearchItem setDependency(SearchDependency dependency) {
            this.mDependency = dependency;
            return this;
        }

        public SearchItem setEntries(Object entries) {
            this.mRef[4] = entries;
            return this;
        }

        public SearchItem setIconResID(int iconResId) {
            // Boxed so that the cursor receives an Integer in the icon column; rank and user id
            // are boxed the same way.
            this.mRef[8] = Integer.valueOf(iconResId);
            return this;
        }

        public SearchItem setIntentAction(String intentAction) {
            this.mRef[9] = intentAction;
            return this;
        }

        public SearchItem setIntentTargetClassName(String intentTargetClassName) {
            this.mRef[11] = intentTargetClassName;
            return this;
        }

        public SearchItem setIntentTargetPackageName(String intentTargetPackageName) {
            this.mRef[10] = intentTargetPackageName;
            return this;
        }

        /**
         * Several items share one key, such as launcher_slide_down or add_app_to_launcher, each
         * with a different title, summary or keywords; nothing here requires keys to be unique.
         */
        public SearchItem setKey(String key) {
            this.mRef[12] = key;
            return this;
        }

        public SearchItem setKeyWords(String keyWords) {
            // initSearchData passes keywords as one comma-joined string, such as the two taskbar
            // display option texts joined with ",".
            this.mRef[5] = keyWords;
            return this;
        }

        public SearchItem setRank(int rank) {
            this.mRef[0] = Integer.valueOf(rank);
            return this;
        }

        public SearchItem setScreenTitle(String screenTitle) {
            // Receives the SEPARATOR-joined path built by getArrayScreenTitle.
            this.mRef[6] = screenTitle;
            return this;
        }

        public SearchItem setSummaryOff(String summaryOff) {
            this.mRef[3] = summaryOff;
            return this;
        }

        public SearchItem setSummaryOn(String summaryOn) {
            this.mRef[2] = summaryOn;
            return this;
        }

        public SearchItem setTitle(String title) {
            this.mRef[1] = title;
            return this;
        }

        public SearchItem setUserID(int userID) {
            // Every item built in initSearchData passes -1 here.
            this.mRef[13] = Integer.valueOf(userID);
            return this;
        }
    }

    /**
     * Routes each item by whether it has a dependency. Insertion order is kept within each list,
     * and queryRawData emits the list without dependencies first.
     */
    private void autoAddItems(SearchItem item) {
        if (item.isDependency()) {
            this.mDependencySearchItems.add(item);
        } else {
            this.mSearchItems.add(item);
        }
    }

    /**
     * Builds every search row for the current device and mode. It appends to both lists without
     * clearing them, so callers must run clearSearchData first, as queryRawData does. A null
     * context returns before anything is added, leaving the raw cursor with no rows. Feature
     * checks decide which rows exist at all, while queryNonIndexableKeys separately reports
     * whether each key is currently available.
     */
    public void initSearchData(Context context) {
        if (context == null) {
            LogUtils.d(TAG, "initSearchData, context == null, return");
            return;
        }
        // Reusable title segments: the first two ids form the common path prefix, which the mode
        // rows extend with mode ids.
        int screenTitleResId2 = R.string.setting_first_title;
        int screenTitleResId3 = R.string.launcher_setting;
        int screenTitleResId4 = R.string.launcher_mode;
        // These paths differ only in their last segment, so the two key_launcher_mode_introduction
        // rows below are separate search hits for the standard and the drawer variant.
        int[] screenTitleResId = {screenTitleResId2, screenTitleResId3, screenTitleResId4, R.string.launcher_mode_standard};
        int[] screenTitleResId5 = {screenTitleResId2, screenTitleResId3, screenTitleResId4, R.string.launcher_mode_drawer};
        int[] screenTitleResId7 = {screenTitleResId2, screenTitleResId3, R.string.launcher_mode};
        int[] screenTitleResId8 = {screenTitleResId2, screenTitleResId3};
        // launcher_page and category_launcher_layout both open the main settings screen with the
        // two-segment path. They use rank 1, while every other row uses rank 2.
        autoAddItems(SearchItem.Builder.build(context, 1, R.drawable.settings_wallpaper_ic, "launcher_page", R.string.launcher_setting, -1, -1, screenTitleResId8, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 1, R.drawable.settings_wallpaper_ic, "category_launcher_layout", R.string.launcher, -1, -1, screenTitleResId8, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_mode", R.string.launcher_mode, -1, -1, screenTitleResId7, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_launcher_mode_introduction", R.string.launcher_mode_standard, -1, -1, screenTitleResId, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_launcher_mode_introduction", R.string.launcher_mode_drawer, -1, -1, screenTitleResId5, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
        // Adds an extra launcher_mode row titled by the pull-up operator string. When
        // getResourceId(0) returns -1, only an error is logged and no row is added.
        if (PullUpOperatorManager.getInstance().isSupportPullUp()) {
            int resourceId = PullUpOperatorManager.getInstance().getResourceId(0);
            if (!(resourceId == -1)) {
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_mode", resourceId, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.launcher_mode_standard}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
            } else {
                LogUtils.e(TAG, "get pull up string index id error");
            }
        }
        // The layout row is skipped on a 5x4 layout. Its keywords join three strings with commas,
        // so any one of them matches a search.
        if (!FeatureOption.INSTANCE.isLayout5x4()) {
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_layout", R.string.tog_title_layout, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.personalized_desktop_layout}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, context.getString(R.string.no_word_desktop) + "," + context.getString(R.string.standard_desktop) + "," + context.getString(R.string.tog_title_layout_search), -1));
        }
        // Same isBrowserNewsSupported check that decides the browser_news_switch state in
        // queryNonIndexableKeys.
        if (BrowserFeatureFlags.isBrowserNewsSupported(context)) {
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "browser_news_switch", R.string.browser_news_switch_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.browser_news_switch_title}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        }
        // Group of launcher_slide_down rows, all skipped when sliding opens the status bar by
        // default. The first row uses the plain title; the others use the string-summary overload,
        // with the option text as both summaryOn and keywords.
        if (!FeatureOption.isSlideStatusBarAsDefault()) {
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_slide_down", R.string.launcher_slide_down, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_slide_down}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
            // The shelf option row needs both shelf support and the overlay check.
            if (FeatureOption.getSIsShelfSupport() && OverlayUtils.shouldShowSwipeDownShelfItem()) {
                String shelfString = context.getString(R.string.pull_down_dialog_shelf);
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_slide_down", R.string.launcher_slide_down, shelfString, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_slide_down}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, shelfString, -1));
            }
            if (FeatureOption.getSIsHiAssistantPullDownSupport()) {
                String provider = context.getString(R.string.pull_down_dialog_hiassistant);
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_slide_down", R.string.launcher_slide_down, provider, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_slide_down}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, provider, -1));
            }
            // The global-search option row is added whenever the group is, with no further feature
            // check.
            String globalSearcOption = context.getString(R.string.search_global);
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_slide_down", R.string.launcher_slide_down, globalSearcOption, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_slide_down}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, globalSearcOption, -1));
        }
        // The assistant-screen rows need isExp, shelf assistant support, the overlay screen check,
        // and the last FeatureOption check false. Both rows share the key assistant_screen_type,
        // one row per option.
        if (FeatureOption.isExp && FeatureOption.getSSupportShelfAssistant() && OverlayUtils.supportShelfAssistantScreen() && !FeatureOption.isSupportRealmeHiAssistant()) {
            String shelfOption = context.getString(R.string.pull_down_dialog_shelf);
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "assistant_screen_type", R.string.launcher_assistant_screen_options, shelfOption, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_assistant_screen_options}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, shelfOption, -1));
            String discoverOption = context.getString(R.string.google_discover);
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "assistant_screen_type", R.string.google_discover, discoverOption, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_assistant_screen_options}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, discoverOption, -1));
        }
        // When the indicator entry is supported, exactly one entry row is added. It is the menu
        // row if the menu is supported; otherwise the entry state picks the row, and any state
        // other than the one tested falls through to launcher_search_entry_enable.
        if (IndicatorEntry.isSupportIndicatorEntry()) {
            IndicatorEntry.EntryState entryState = IndicatorEntry.getIndicatorEntryState();
            if (IndicatorEntry.isSupportIndicatorEntryMenu()) {
                // The menu row's path has two segments, without launcher_setting in the middle.
                int[] screenTitleResId9 = {screenTitleResId2, R.string.launcher_bottom_button_tips_new};
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_indicator_entry", R.string.launcher_bottom_button_tips_new, -1, -1, screenTitleResId9, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
            } else if (entryState == IndicatorEntry.EntryState.BREENO) {
                int[] screenTitleResId10 = {screenTitleResId2, R.string.launcher_setting, R.string.breeno_entry_switch_tips_new};
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_breeno_entry_enable", R.string.breeno_entry_switch_tips_new, -1, -1, screenTitleResId10, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
            } else {
                int[] screenTitleResId11 = {screenTitleResId2, R.string.launcher_setting, R.string.search_entry_switch_tips_new};
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_search_entry_enable", R.string.search_entry_switch_tips_new, -1, -1, screenTitleResId11, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
            }
        }
        // Same condition as key_material_blur_switch_pref in queryNonIndexableKeys. This row names
        // a target package and activity outside the launcher, reached through its own action, and
        // carries a keyword string.
        if (OplusBlurProperties.isMaterialBlurJumpSupported() && OplusBlurProperties.getNoVisionBlurSwitchExists()) {
            String matOption = context.getString(R.string.material_blur_search_keywords);
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_material_blur_switch_pref", R.string.material_blur_switch_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.material_blur_switch_title}, LauncherSettingsActivity.class.getName(), "com.oplus.uxdesign.action.JUMP_TO_MATERIAL_BLUR_SETTING", "com.oplus.uxdesign", "com.oplus.uxdesign.blurSettings.MaterialBlurSettingsActivity", null, null, matOption, -1));
        }
        // page_turn_jump is indexed here on every device; whether it shows as available comes from
        // the fold check in queryNonIndexableKeys.
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "page_turn_jump", R.string.page_turn_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.page_turn_title}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        // The rows from here to launcher_locked are added on every device. The availability of
        // icon-fallen and dock-expand is reported through their special keys rather than by
        // leaving rows out.
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_launcher_icon_fallen_switch", R.string.launcher_icon_fallen_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_icon_fallen_title}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_ICON_FALLEN", "com.android.launcher", "com.android.launcher.settings.LauncherIconFallenSettingActivity", null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_dock_expand", R.string.launcher_dock_expand_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_dock_expand_title}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_DOCK_EXPAND", "com.android.launcher", "com.android.launcher.settings.LauncherDockExpandSettingActivity", null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_locked", R.string.launcher_locked, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_locked}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        // The recent-task management row targets LockSettingActivity and uses the lock-setting
        // title as its keyword.
        String lockTaskOption = context.getString(R.string.oplus_lock_setting_title);
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_recent_manage", R.string.recent_tasks_management, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.recent_tasks_management}, LockSettingActivity.class.getName(), "com.android.launcher.action.quickstep.LOCK_SETTINGS", "com.android.launcher", LockSettingActivity.class.getName(), null, null, lockTaskOption, -1));
        // The two key_recent_style_select rows, stacked and tiled, use the recent-task settings
        // action and a four-segment path ending in each layout name.
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_recent_style_select", R.string.oplus_recent_layout_stacked, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.recent_tasks_management, R.string.oplus_recent_layout_stacked}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.quickstep.LOCK_SETTINGS", "com.android.launcher", LockSettingActivity.class.getName(), null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_recent_style_select", R.string.oplus_recent_layout_tiled, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.recent_tasks_management, R.string.oplus_recent_layout_tiled}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.quickstep.LOCK_SETTINGS", "com.android.launcher", LockSettingActivity.class.getName(), null, null, null, -1));
        // For the taskbar rows, the class name, the target class and the first path segment come
        // from TaskbarUtils, and the action is the settings application-setting action rather than
        // the launcher one. All six taskbar rows share the same two-segment path.
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_dock_expand_title", R.string.launcher_dock_expand_title, -1, -1, new int[]{TaskbarUtils.getTaskbarScreenTitleResID(), R.string.launcher_dock_expand_title}, TaskbarUtils.getEnableTaskbarSettingActivityName(), "com.android.settings.MANUFACTURER_APPLICATION_SETTING", "com.android.launcher", TaskbarUtils.getTaskbarSettingsCls(), null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_show_taskbar", TaskbarUtils.getShowTaskbarTitleResID(), -1, -1, new int[]{TaskbarUtils.getTaskbarScreenTitleResID(), R.string.launcher_dock_expand_title}, TaskbarUtils.getEnableTaskbarSettingActivityName(), "com.android.settings.MANUFACTURER_APPLICATION_SETTING", "com.android.launcher", TaskbarUtils.getTaskbarSettingsCls(), null, null, null, -1));
        // Keywords for the transient-state row join the floating and resident display option texts
        // with a comma.
        String taskBarHideDisplay = context.getString(R.string.taskbar_show_float) + "," + context.getString(R.string.taskbar_show_resident);
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_taskbar_transient_state", R.string.taskbar_show_type, -1, -1, new int[]{TaskbarUtils.getTaskbarScreenTitleResID(), R.string.launcher_dock_expand_title}, TaskbarUtils.getEnableTaskbarSettingActivityName(), "com.android.settings.MANUFACTURER_APPLICATION_SETTING", "com.android.launcher", TaskbarUtils.getTaskbarSettingsCls(), null, null, taskBarHideDisplay, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_show_breeno", R.string.taskbar_subscribe_breeno, -1, -1, new int[]{TaskbarUtils.getTaskbarScreenTitleResID(), R.string.launcher_dock_expand_title}, TaskbarUtils.getEnableTaskbarSettingActivityName(), "com.android.settings.MANUFACTURER_APPLICATION_SETTING", "com.android.launcher", TaskbarUtils.getTaskbarSettingsCls(), null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_show_allApps", R.string.taskbar_subscribe_all_app, -1, -1, new int[]{TaskbarUtils.getTaskbarScreenTitleResID(), R.string.launcher_dock_expand_title}, TaskbarUtils.getEnableTaskbarSettingActivityName(), "com.android.settings.MANUFACTURER_APPLICATION_SETTING", "com.android.launcher", TaskbarUtils.getTaskbarSettingsCls(), null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_show_fileManager", R.string.taskbar_subscribe_file_bag, -1, -1, new int[]{TaskbarUtils.getTaskbarScreenTitleResID(), R.string.launcher_dock_expand_title}, TaskbarUtils.getEnableTaskbarSettingActivityName(), "com.android.settings.MANUFACTURER_APPLICATION_SETTING", "com.android.launcher", TaskbarUtils.getTaskbarSettingsCls(), null, null, null, -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_launcher_dock_expand_switch", R.string.expand_apps, -1, -1, new int[]{TaskbarUtils.getTaskbarScreenTitleResID(), R.string.launcher_dock_expand_title}, TaskbarUtils.getEnableTaskbarSettingActivityName(), "com.android.settings.MANUFACTURER_APPLICATION_SETTING", "com.android.launcher", TaskbarUtils.getTaskbarSettingsCls(), null, null, null, -1));
        // When the new gesture lock is supported, the row is omitted and only a note goes to the
        // file log; queryNonIndexableKeys reports the key as disabled in that case too.
        if (LauncherSettingsUtils.isGestureNewDoubleClickLockSupport()) {
            LogUtils.toFile(TAG, "gestureNewDoubleClickLockSupport: Double-click to turn the screen off to set the path adjustment");
        } else {
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_double_click_lock", R.string.launcher_double_click_lock_new, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_double_click_lock_new}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        }
        // The clear-dot row uses its own title text as keywords.
        String clearRedTip = context.getString(R.string.launcher_finger_clear_dot_new);
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_finger_clear_dot", R.string.launcher_finger_clear_dot_new, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_finger_clear_dot_new}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, clearRedTip, -1));
        // Same check as launcher_widget_optimize_setting_entry in queryNonIndexableKeys.
        if (WidgetAlignUtils.shouldShowWidgetOptimizeOption()) {
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_widget_optimize_setting_entry", R.string.launcher_widget_optimize_switch, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_widget_optimize_switch}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        }
        // The enum mode is read here, separately from the integer mode type that
        // queryNonIndexableKeys uses.
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        // Global search row for non-RLM devices only; RLM devices get their global search rows in
        // the branch below, matching the key chosen near the end of queryNonIndexableKeys.
        if (FeatureOption.getSIsSupportBranchSearch() && curLauncherMode == LauncherMode.Drawer && !FeatureOption.isRLMDevice()) {
            String drawerTitle = context.getString(R.string.global_search);
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "global_search_setting_entrance_preference", R.string.global_search, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.global_search}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, drawerTitle, -1));
        }
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_is_compact_arrangement", R.string.launcher_is_compact_arrangement_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_is_compact_arrangement_title}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        // Defaults to the startup-animation strings, which are replaced by the humming strings
        // when isHummingEnabled() is true. Both app_startup_anim_speed rows below use the chosen
        // pair.
        int titleResId = R.string.app_startup_anim_speed;
        int titleTipResId = R.string.app_startup_anim_speed_tips;
        if (AppFeatureUtils.INSTANCE.isHummingEnabled()) {
            titleResId = R.string.humming_anim_preview;
            titleTipResId = R.string.humming_anim_summary;
        }
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "app_startup_anim_speed", titleResId, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, titleResId}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        // The second row for the same key carries the tip as summary and keywords, so a search for
        // the tip text also finds this setting.
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "app_startup_anim_speed", titleResId, titleTipResId, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, titleResId}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, context.getString(titleTipResId), -1));
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_drawer_show_app_name", R.string.drawer_show_app_name, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.drawer_show_app_name}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
        // RLM devices get branch search rows, channel-dependent global search rows and extra
        // drawer rows; other devices get only the indicated-app and add-to-launcher rows.
        if (FeatureOption.isRLMDevice()) {
            // Same either-or condition as isSupportBranchPersonalityAndSearch in
            // queryNonIndexableKeys. The titles come from BranchManager.getResourceId with indices
            // 4 and 7, each used both as title and as the last path segment.
            if (BranchManager.INSTANCE.supportDrawerSearch() || BranchManager.INSTANCE.supportGlobalSearch()) {
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_branch_personalize_search", BranchManager.INSTANCE.getResourceId(4), -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, BranchManager.INSTANCE.getResourceId(4)}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_add_search_notification", BranchManager.INSTANCE.getResourceId(7), -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, BranchManager.INSTANCE.getResourceId(7)}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
            }
            // In Drawer mode the channel check takes precedence. When it is true, the
            // channel-specific key is added with a three-segment path; otherwise
            // key_show_global_search_in_drawer is added, and only if global search is supported.
            if (curLauncherMode == LauncherMode.Drawer) {
                if (BranchManager.INSTANCE.isVodafoneChannel()) {
                    autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "global_search_setting_entrance_preference_vodafone", R.string.smart_search_settings_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.smart_search_settings_title}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
                } else if (BranchManager.INSTANCE.supportGlobalSearch()) {
                    autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_show_global_search_in_drawer", R.string.smart_search_settings_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.smart_search_settings_title}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
                }
            }
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_is_show_indicated_app", R.string.launcher_is_show_indicated_app, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.launcher_is_show_indicated_app}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
            // The input-method row is added only with isExp set, matching the isExp term in that
            // key's enable condition.
            if (FeatureOption.isExp) {
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_show_inputmethod_in_drawer", R.string.show_input_in_drawer_switch, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.show_input_in_drawer_switch}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
            }
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "add_app_to_launcher", R.string.add_app_to_launcher, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.add_app_to_launcher}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
            // The second add_app_to_launcher row adds the tip as summary and keyword, and its path
            // here includes launcher_mode.
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "add_app_to_launcher", R.string.add_app_to_launcher, R.string.add_app_to_launcher_tips, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.add_app_to_launcher}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, context.getString(R.string.add_app_to_launcher_tips), -1));
            // Background rows: the title ids come from the tool utility's getStringId with indices
            // 1, 2 and 3. The first row opens the main settings; the other two open the class from
            // getJumpClass() with the hotseat background action.
            if (AppFeatureUtils.INSTANCE.getSupportDockerBg()) {
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_docker_bg_switch", OplusToolUtils.INSTANCE.getStringId(context, 1), -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, OplusToolUtils.INSTANCE.getStringId(context, 1)}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_docker_bg_switch", OplusToolUtils.INSTANCE.getStringId(context, 2), -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, OplusToolUtils.INSTANCE.getStringId(context, 1), OplusToolUtils.INSTANCE.getStringId(context, 2)}, OplusToolUtils.INSTANCE.getJumpClass(), "com.android.launcher.action.LAUNCHER_SETTINGS_HOTSEAT_BG", "com.android.launcher", OplusToolUtils.INSTANCE.getJumpClass(), null, null, null, -1));
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_folder_bg_switch", OplusToolUtils.INSTANCE.getStringId(context, 3), -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, OplusToolUtils.INSTANCE.getStringId(context, 1), OplusToolUtils.INSTANCE.getStringId(context, 3)}, OplusToolUtils.INSTANCE.getJumpClass(), "com.android.launcher.action.LAUNCHER_SETTINGS_HOTSEAT_BG", "com.android.launcher", OplusToolUtils.INSTANCE.getJumpClass(), null, null, null, -1));
            }
        } else {
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_is_show_indicated_app", R.string.launcher_is_show_indicated_app, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.launcher_is_show_indicated_app}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "add_app_to_launcher", R.string.add_app_to_launcher, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.add_app_to_launcher}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
            // On non-RLM devices this second add_app_to_launcher row uses a three-segment path
            // without launcher_mode.
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "add_app_to_launcher", R.string.add_app_to_launcher, R.string.add_app_to_launcher_tips, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.add_app_to_launcher}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, context.getString(R.string.add_app_to_launcher_tips), -1));
        }
        if (FeatureOption.isDrawerSupportColumnSwitch()) {
            // Added only when the drawer supports column switching; its special key follows mode
            // type 2 alone.
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_drawer_column_switch", R.string.drawer_layout, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.drawer_layout}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
        }
        // Keywords list the two default-page tab names joined by a comma.
        String dragerDefaultPage = context.getString(R.string.floating_tab_all) + "," + context.getString(R.string.floating_tab_category);
        autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_drawer_default_page", R.string.drawer_default_page_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.drawer_default_page_title}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, dragerDefaultPage, -1));
        // Needs both drawer global search support and the sGlobalSearchMateData flag. It adds a
        // plain row and a row carrying the tip as summary and keywords.
        if (FeatureOption.isDrawerSupportGlobalSearch() && FeatureOption.sGlobalSearchMateData) {
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "drawer_app_global_search", R.string.drawer_app_global_search, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.drawer_app_global_search}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, null, -1));
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "drawer_app_global_search", R.string.drawer_app_global_search, R.string.drawer_app_global_search_tips_new, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_mode, R.string.drawer_app_global_search}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_MODE_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherModeSettingActivity", null, null, context.getString(R.string.drawer_app_global_search_tips_new), -1));
        }
        if (LayoutUpgradeSwitchManager.supportLayoutSwitch()) {
            // The layout-upgrade row uses its own icon and FoldScreenLayoutUpgradeGuideActivity as
            // class name; its special key is enabled only while the old layout is in use.
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.ic_layout_upgrade_guide_settings_icon, "launcher_layout_upgrade_guide_settings", R.string.two_panel_guide_settings_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.two_panel_guide_settings_title}, FoldScreenLayoutUpgradeGuideActivity.class.getName(), "is_from_launcher_settings", "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        }
        // Same bottom-search check and same isExp split as queryNonIndexableKeys, so the keys
        // added here are the ones that branch reports.
        if (BottomSearchManager.INSTANCE.oplusFeatureSupport(context)) {
            if (FeatureOption.isExp) {
                LogUtils.d(TAG, "initSearchData: isExp=true, dock search key=" + context.getString(R.string.launcher_dock_search_for_qsb));
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_dock_search_for_qsb", R.string.launcher_dock_search_for_qsb, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_dock_search_for_qsb}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.settings.LAUNCHER_SETTINGS", "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_launcher_qsb_switch", R.string.launcher_dock_search_for_qsb_switch, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_dock_search_for_qsb}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_QSB_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherQsbSettingsActivity", null, null, null, -1));
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "key_launcher_qsb_custom", R.string.launcher_dock_search_for_qsb_custom, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.launcher_dock_search_for_qsb}, LauncherSettingsActivity.class.getName(), "com.android.launcher.action.LAUNCHER_QSB_SETTINGS", "com.android.launcher", "com.android.launcher.settings.LauncherQsbSettingsActivity", null, null, null, -1));
            } else {
                // The title switches to the bottom-dock-search string when the
                // BottomSearchDecoupleFeature support check passes. The chosen id is logged and
                // serves as both title and last path segment.
                int dock_search_title = R.string.launcher_dock_bottom_search_entry;
                if (BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(context)) {
                    dock_search_title = R.string.launcher_bottom_dock_search;
                }
                LogUtils.d(TAG, "initSearchData: isExp=false, dock search key=" + context.getString(dock_search_title));
                autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "launcher_search_style_setting_entry", dock_search_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, dock_search_title}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
            }
        }
        // Added only on non-fold screens, with the same values as the earlier page_turn_jump row.
        if (!AppFeatureUtils.isFoldScreen()) {
            autoAddItems(SearchItem.Builder.build(context, 2, R.drawable.settings_wallpaper_ic, "page_turn_jump", R.string.page_turn_title, -1, -1, new int[]{R.string.setting_first_title, R.string.launcher_setting, R.string.page_turn_title}, LauncherSettingsActivity.class.getName(), LAUNCHER_SETTINGS_ACTION, "com.android.launcher", LauncherSettingsActivity.class.getName(), null, null, null, -1));
        }
    }

    @Override
    public Cursor queryRawData(String[] strings) {
        clearSearchData();
        // Must follow clearSearchData, because initSearchData only appends to the lists.
        initSearchData(getContext());
        MatrixCursor cursor = new MatrixCursor(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        for (SearchItem item : this.mSearchItems) {
            cursor.addRow(item.create());
        }
        for (SearchItem item2 : this.mDependencySearchItems) {
            cursor.addRow(item2.create());
        }
        return cursor;
    }

    @Override
    public Cursor queryXmlResources(String[] strings) {
        LogUtils.d(TAG, "queryXmlResources:  strings:" + Arrays.toString(strings));
        MatrixCursor cursor = new MatrixCursor(OplusSearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        Context context = getContext();
        for (int n = 0; n < sIndexableRes.length; n++) {
            LogUtils.d(TAG, "queryXmlResources:  n:" + n);
            // The action is RECENT_TASK_SETTINGS_ACTION for every XML row; rank, XML id and icon
            // are boxed as Integer for the cursor.
            cursor.addRow(new Object[]{Integer.valueOf(sIndexableRes[n].rank), Integer.valueOf(sIndexableRes[n].xmlResId), getArrayScreenTitle(context, sIndexableName[n]), Integer.valueOf(sIndexableRes[n].iconResId), RECENT_TASK_SETTINGS_ACTION, context.getPackageName(), sIndexableRes[n].className});
        }
        return cursor;
    }

    /**
     * Public entry to getArrayScreenTitle, used by SearchItem.Builder to build each row's
     * screen-title path.
     */
    public static String getScreenTitleText(Context context, int[] resId) {
        return getArrayScreenTitle(context, resId);
    }

    /**
     * Takes the resource id first and the context second, the reverse of getString; -1 still
     * returns null.
     */
    public static String getStringById(int resId, Context context) {
        return getString(context, resId);
    }
}
