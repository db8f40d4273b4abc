/*
 * Holds the shared vocabulary and value types for backing up and restoring a launcher layout.
 * Constants and LegacySupport hold string keys and integer item type codes. Small holders carry
 * grid sizes, drawer settings and screen id pairs, and BackupItemInfo is the mutable record for
 * one item. Nothing here does I/O; the types only carry values between the code that reads and
 * writes the backup. LayoutInfo, DrawerModeSetting and ScreenInfo have only final fields, while
 * ModeLayoutParameter (and so DeviceLayoutParameter) and BackupItemInfo can change after
 * construction.
 */
package com.android.launcher.backup.mode;

import android.content.pm.ShortcutInfo;
import android.text.TextUtils;

import com.android.common.LauncherApplication;
import com.android.launcher.download.InstallState;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.settings.LauncherSettingsUtils;

import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * Every member is static and every nested class is a static nested class, so each holder can be
 * created without an outer instance.
 */
public class BackupRestoreContract {
    /**
     * Code 32 is the ASCII space; every char value below it is a C0 control character such as tab,
     * newline or carriage return.
     */
    private static final int SPACE_CHAR = 32; // space char

    /**
     * Replaces each char below SPACE_CHAR with a space instead of removing it, so the result
     * always has the input's length; for example "a\tb\n" becomes "a b " with four chars. Leading
     * and trailing spaces are kept, and chars at or above 32 pass unchanged, including DEL and
     * non-ASCII text. Null or empty input returns "", so callers never get null back.
     */
    private static String trimInvisibleChar(String text) {
        if (!TextUtils.isEmpty(text)) {
            // toCharArray returns a fresh array, so the edits never touch the caller's string. The
            // loop works on UTF-16 code units, and every surrogate value is far above 32, so
            // characters outside the basic plane stay intact.
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] < SPACE_CHAR) {
                    chars[i] = SPACE_CHAR;
                }
            }
            return new String(chars);
        }
        return "";
    }

    /**
     * Public entry to the control-character replacement above; BackupItemInfo.setTitle runs every
     * non-empty title through it. Null maps to "".
     */
    public static String sanitizeString(String text) {
        return trimInvisibleChar(text);
    }

    /**
     * Immutable pair of version numbers plus a flag. toString gives a log form such as
     * "[dbVersion: 12, minDowngradeVersion: 9, isExpVersion: false]".
     */
    public static class LayoutInfo {
        public final int mDbVersion;
        public final int mMinDowngradeVersion;
        public final boolean mIsExpVersion;

        /**
         * Stores the arguments as given, with no check that the minimum is below the current
         * version or that either is positive.
         */
        public LayoutInfo(int dbVersion, int minDowngradeVersion, boolean isExpVersion) {
            mDbVersion = dbVersion;
            mMinDowngradeVersion = minDowngradeVersion;
            mIsExpVersion = isExpVersion;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("[dbVersion: ")
                    .append(mDbVersion)
                    .append(", minDowngradeVersion: ")
                    .append(mMinDowngradeVersion)
                    .append(", isExpVersion: ")
                    .append(mIsExpVersion)
                    .append("]");
            return builder.toString();
        }
    }

    /**
     * Grid size as a column count and a row count. The fields are public and not final, so any
     * holder of the object, including code holding a DeviceLayoutParameter, can change them after
     * construction.
     */
    public static class ModeLayoutParameter {
        public int mCellXCount;
        public int mCellYCount;

        public ModeLayoutParameter(int cellXCount, int cellYCount) {
            mCellXCount = cellXCount;
            mCellYCount = cellYCount;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // A 4 by 6 grid prints as "[cellXCount 4, cellYCount 6]".
            builder.append("[cellXCount ")
                    .append(mCellXCount)
                    .append(", cellYCount ")
                    .append(mCellYCount)
                    .append("]");
            return builder.toString();
        }
    }

    /**
     * Adds a compact flag and the launcher mode to the grid size. Only these two new fields are
     * final; the inherited cell counts stay writable.
     */
    public static class DeviceLayoutParameter extends ModeLayoutParameter {
        public final boolean mIsCompact;
        public final LauncherMode mCurrentMode;

        public DeviceLayoutParameter(int cellXCount, int cellYCount, boolean isCompact,
                LauncherMode currentMode) {
            // The grid size goes to the base class, so both counts follow the base class's public,
            // mutable rules.
            super(cellXCount, cellYCount);
            mIsCompact = isCompact;
            mCurrentMode = currentMode;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Appends after the base text's closing bracket, so a compact 4 by 6 grid logs as
            // "[cellXCount 4, cellYCount 6], mIsCompact true, mCurrentMode " followed by the
            // mode's own toString, or "null" if none was passed.
            builder.append(super.toString())
                    .append(", mIsCompact ")
                    .append(mIsCompact)
                    .append(", mCurrentMode ")
                    .append(mCurrentMode);
            return builder.toString();
        }
    }

    /**
     * Drawer settings with final fields. The two maps are stored by reference, so later changes
     * the caller makes to a passed map show through here, and changes made through these fields
     * reach the caller's map.
     */
    public static class DrawerModeSetting {

        public final boolean mShowIndicateApp;
        public final boolean mShowAppName;
        public final boolean mAddAppToWorkSpace;
        public final boolean mAppGlobalSearch;
        public final int mDrawerLayoutColumns;
        public final int mDefaultDrawerPageView;
        /**
         * Whatever map the caller passed; the three-argument constructor gives a new empty map,
         * and the other two store the argument, which may be null.
         */
        public final HashMap<String, Integer> mCategoryOrder;
        /**
         * Null when the object is built with the seven-argument constructor, and whatever was
         * passed to the eight-argument one. Readers must handle null before iterating.
         */
        public final HashMap<String, String> mAppCategoryMap;

        /**
         * The three settings an older backup holds. The others take the values LayoutXMLParser
         * uses for a drawer tag without them: 4 columns, page 0, the device's app name setting
         * and empty maps.
         */
        public DrawerModeSetting(boolean showIndicateApp, boolean addAppToWorkSpace,
                boolean appGlobalSearch) {
            // Argument order differs from field order: columns and page come before the category
            // map, and showAppName comes after it. The app name value is read from the current
            // setting at construction time, so two objects built at different moments can differ
            // in mShowAppName.
            this(showIndicateApp, addAppToWorkSpace, appGlobalSearch, 4, 0, new HashMap<>(),
                    LauncherSettingsUtils.isShowAppNameIndrawerMode(LauncherApplication.getAppContext()),
                    new HashMap<>());
        }

        /**
         * Like the full constructor but leaves mAppCategoryMap null. showAppName sits after
         * categoryOrder, apart from the other booleans, so swapping boolean arguments compiles
         * without any warning.
         */
        public DrawerModeSetting(boolean showIndicateApp, boolean addAppToWorkSpace,
                boolean appGlobalSearch, int drawerLayoutColumns, int defaultDrawerPageView,
                HashMap<String, Integer> categoryOrder, boolean showAppName) {
            this(showIndicateApp, addAppToWorkSpace, appGlobalSearch, drawerLayoutColumns,
                    defaultDrawerPageView, categoryOrder, showAppName, null);
        }

        public DrawerModeSetting(boolean showIndicateApp, boolean addAppToWorkSpace,
                boolean appGlobalSearch, int drawerLayoutColumns, int defaultDrawerPageView,
                HashMap<String, Integer> categoryOrder, boolean showAppName,
                HashMap<String, String> appCategoryMap) {
            // Each argument is stored directly, with no null checks and no copies of the maps.
            mShowIndicateApp = showIndicateApp;
            mShowAppName = showAppName;
            mAddAppToWorkSpace = addAppToWorkSpace;
            mAppGlobalSearch = appGlobalSearch;
            mDrawerLayoutColumns = drawerLayoutColumns;
            mDefaultDrawerPageView = defaultDrawerPageView;
            mCategoryOrder = categoryOrder;
            mAppCategoryMap = appCategoryMap;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Each map prints through HashMap.toString right after its label, for example
            // "categoryOrder{a=1}", or "categoryOrdernull" when absent.
            builder.append("[").append("showIndicateApp ").append(mShowIndicateApp);
            builder.append(", ").append("addAppToWorkSpace ").append(mAddAppToWorkSpace);
            builder.append(", ").append("appGlobalSearch ").append(mAppGlobalSearch);
            builder.append(", ").append("drawerLayoutColumns ").append(mDrawerLayoutColumns);
            builder.append(", ").append("defaultDrawerPageView ").append(mDefaultDrawerPageView);
            builder.append(", ").append("mShowAppName ").append(mShowAppName);
            builder.append(", ").append("categoryOrder").append(mCategoryOrder);
            builder.append(", ").append("mAppCategoryMap").append(mAppCategoryMap).append("]");
            return builder.toString();
        }
    }

    /**
     * Pairs three old ints (id, screen id, screen number) with two new ones (id, screen rank). All
     * fields are final and set once in the constructor.
     */
    public static class ScreenInfo {
        /**
         * Sentinel of -1 that callers may pass; the constructor stores whatever it gets without
         * checking.
         */
        public static final int INVALID_VALUE = -1;
        public final int mOldId;
        public final int mOldScreenId;
        public final int mOldScreenNum;

        public final int mNewId;
        public final int mNewScreenRank;

        /**
         * All five parameters are ints filled in order, so swapped arguments compile silently; the
         * o-prefixed ones go to the old fields and the n-prefixed ones to the new fields.
         */
        public ScreenInfo(int oId, int oScreenId, int oScreenNum, int nId, int nScreenRank) {
            mOldId = oId;
            mOldScreenId = oScreenId;
            mOldScreenNum = oScreenNum;
            mNewId = nId;
            mNewScreenRank = nScreenRank;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            // A filled object logs as "[oId: 3, oScreenId: 10, oScreenNum: 1, nId = 5, nScreenRank
            // = 0]"; the old values use colons and the new ones use equals signs.
            builder.append("[").append("oId: ").append(mOldId);
            builder.append(", ").append("oScreenId: ").append(mOldScreenId);
            builder.append(", ").append("oScreenNum: ").append(mOldScreenNum);
            builder.append(", ").append("nId = ").append(mNewId);
            builder.append(", ").append("nScreenRank = ").append(mNewScreenRank).append("]");
            return builder.toString();
        }
    }

    /**
     * Four key strings. PACKAGE_NAME has the same value as Constants.ATTRIBUTE_PACKAGE_NAME, so
     * both constants name the same key wherever it is looked up.
     */
    public static class LegacySupport {
        public static final String SCREEN_ID = "screenId";
        public static final String SCREEN_NUM = "screenNum";
        public static final String PACKAGE_NAME = "packageName";
        public static final String CLASS_NAME = "className";
    }

    /**
     * String names for tags, attributes and map keys, plus the integer item type codes. Group
     * names are uppercase and their per-item names lowercase, for example TAG_SCREENS "SCREENS"
     * and TAG_ONE_SCREEN "screen". If a value changed, anything matched against the old string
     * would no longer match.
     */
    public static class Constants {
        /**
         * Prefix for log tags; BackupItemInfo's tag, for example, becomes
         * "BR-Launcher_BackupItemInfo".
         */
        public static final String LOG_PREFIX = "BR-Launcher_";
        public static final String MODULE_APP_LAYOUT = "app_layout";
        public static final String TAG_LAYOUT = "LAYOUT";
        public static final String TAG_SCREENS = "SCREENS";
        public static final String TAG_URL_SHORTCUTS = "URL_SHORTCUTS";
        public static final String TAG_ONE_SCREEN = "screen";
        public static final String TAG_APPLICATIONS = "APPLICATIONS";
        public static final String TAG_SHORTCUTS_CONTAINER = "SHORTCUTS_CONTAINER";
        public static final String TAG_ONE_URL_SHORTCUT = "url_shortcut";
        public static final String TAG_ONE_APPLICATION = "application";
        public static final String TAG_FOLDERS = "FOLDERS";
        public static final String TAG_ONE_SHORTCUTS_CONTAINER = "shortcuts_container";
        public static final String TAG_ONE_FOLDER = "folder";
        public static final String TAG_CARD = "CARD";
        /**
         * The deep-shortcut item and group names are "shortcut" and "SHORTCUTS"; neither string
         * contains "deep".
         */
        public static final String TAG_ONE_DEEP_SHORTCUT = "shortcut";
        public static final String TAG_STACKS = "STACKS";
        public static final String TAG_ONE_CARD = "card";
        public static final String TAG_WIDGETS = "WIDGETS";
        public static final String TAG_ONE_WIDGET = "widget";
        public static final String TAG_DEEP_SHORTCUTS = "SHORTCUTS";
        public static final String TAG_ONE_STACK = "stack";
        public static final String ATTRIBUTE_SHOW_APP_NAME = "show_app_name";
        public static final String ATTRIBUTE_ORDER = "order";
        public static final String ATTRIBUTE_PACKAGE_NAME = "packageName";
        public static final String ATTRIBUTE_CATEGORY = "category";
        public static final String ATTRIBUTE_SHOW_INDICATE_APP = "show_indicate_app";
        public static final String ATTRIBUTE_ADD_APP_TO_WORKSPACE = "add_app_to_workspace";
        public static final String ATTRIBUTE_GLOBAL_SEARCH = "app_global_search";
        public static final String ATTRIBUTE_DRAWER_LAYOUT_COLUMNS = "drawer_layout_columns";
        public static final String ATTRIBUTE_DRAWER_DEFAULT_DRAWER_PAGE_VIEW = "drawer_default_page_view";
        public static final String ATTRIBUTE_CELL_COUNT_X = "cellCountX";
        public static final String ATTRIBUTE_CELL_COUNT_Y = "cellCountY";
        public static final String ATTRIBUTE_CELL_COUNT_X_OS8 = "cellCountX_OS8";
        public static final String ATTRIBUTE_CELL_COUNT_Y_OS8 = "cellCountY_OS8";
        public static final String ATTRIBUTE_IS_COMPACT = "isCompact";
        public static final String ATTRIBUTE_CURRENT_MODE = "current_launcher_mode";

        /**
         * From here the values mix styles. Some, such as TAG_RECOMMEND_FOLDER_SWITCH, carry the
         * "TAG_" prefix inside the string, while others, such as TAG_LAYOUT_PARAMETERS, do not, so
         * a value cannot be guessed from its constant name.
         */
        public static final String TAG_BRANCH_SEARCH_NOTIFICATION_SWITCH = "BRANCH_SEARCH_NOTIFICATION_SWITCH";
        public static final String KEY_APP_LIST = "app_list";
        public static final String KEY_APP_TITLE = "app_title";
        public static final String KEY_APP_PACKAGENAME = "app_packageName";
        public static final String TAG_RECOMMEND_FOLDER_SWITCH = "TAG_RECOMMEND_FOLDER_SWITCH";
        public static final String NEW_CELLX = "new_cellX";
        public static final String NEW_CELLY = "new_cellY";
        public static final String SCREEN_INFO_NEW_ID = "new_id";
        public static final String NEW_SCREEN = "new_screen";
        public static final String NEW_RANK = "new_rank";
        /**
         * Unlike its neighbours, this value is "screenRank" without a "new_" prefix.
         */
        public static final String SCREEN_INFO_NEW_SCREEN_RANK = "screenRank";
        public static final String NEW_SHORTCUT_INFO = "newInfo";
        public static final String NEW_CONTAINER = "new_container";
        public static final String DYNAMIC_SHORTCUT_SUPPORT_STATE = "dynamicShortcutSupportState";
        public static final String SHORTCUT_INFO = "info";
        public static final String ITEM_ID = "itemId";
        public static final String ATTRIBUTE_TWO_FINGER_CLEAR_DOT = "two_finger_clear_dot";
        public static final String ATTRIBUTE_DOUBLE_CLICK_LOCK = "double_click_lock";
        public static final String ATTRIBUTE_SHOW_BORWSER_NEWS_SWITCH = "show_browserNews_switch";
        public static final String ATTRIBUTE_SHOW_FILE_MANAGER_SWITCH = "show_fileManager_switch";
        public static final String ATTRIBUTE_SHOW_GLOBAL_SEARCH_SWITCH = "show_globalSearch_switch";
        public static final String ATTRIBUTE_SHOW_ALL_APPS_SWITCH = "show_allApps_switch";
        public static final String ATTRIBUTE_SHOW_TASKBAR_SWITCH = "show_taskbar_switch";
        public static final String ATTRIBUTE_LAUNCHER_LAYOUT_LOCKED = "launcher_layout_locked";
        public static final String ATTRIBUTE_DOCK_EXPAND_SWITCH = "dock_expand_switch";
        public static final String ATTRIBUTE_ICON_FALLEN_SWITCH = "icon_fallen_switch";
        public static final String ATTRIBUTE_TASKBAR_TRANSIENT_STATE = "taskbar_transient_state";
        public static final String TAG_ICON_FALLEN_SWITCH_STATE = "ICON_FALLEN_SWITCH_STATE";
        public static final String TAG_RECOMMEND_FOLDER_CONTENT_SWITCH
                = "TAG_RECOMMEND_FOLDER_CONTENT_SWITCH";
        public static final String TAG_INSTALLED_DEFAULT_APPS = "INSTALLED_DEFAULT_APPS";
        public static final String TAG_SHOW_LAUNCHER_SEARCH_BOX = "TAG_SHOW_LAUNCHER_SEARCH_BOX";
        public static final String TAG_SHOW_INPUT_IN_DRAWER_PAGE = "TAG_SHOW_INPUT_IN_DRAWER_PAGE";
        public static final String TAG_OPTIMIZE_WIDGET_SWITCH = "TAG_OPTIMIZE_WIDGET_SWITCH";
        public static final String ATTRIBUTE_SHOW_BREENO_SWITCH = "show_breeno_switch";
        public static final String ATTRIBUTE_SHOW_LONG_PRESS_SWITCH = "show_longpress_switch";
        public static final String TAG_LAYOUT_PARAMETERS = "LAYOUT_PARAMETERS";
        public static final String TAG_LAYOUT_DRAW = "LAYOUT_DRAW";
        public static final String TAG_LAYOUT_SIMPLE = "LAYOUT_SIMPLE";
        public static final String TAG_RECENT_STYLE_LAYOUT = "RECENT_STYLE_LAYOUT_PARAM";
        public static final String TAG_RECENT_TASK_DISPLAY_RAM_INFO = "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM";
        public static final String TAG_RECENT_TASK_DISPLAY_PHONE_MANAGER = "RECENT_TASK_DISPLAY_PHONE_MANAGER_PARAM";
        public static final String TAG_LAUNCHER_ADD_ICON_TO_LAUNCHER_LIST = "launcher_add_icon_to_launcher_list";
        public static final String TAG_APP_STARTUP_ANIM_PARAMETERS = "APP_STARTUP_ANIM_PARAMETERS";
        public static final String TAG_CATEGORY_ORDER = "CATEGORY_ORDER";
        public static final String TAG_APP_CATEGORY_MAP = "APP_CATEGORY_MAP";
        public static final String TAG_PULLUP_GOOGLE_SEARCH_SWITCH = "PULLUP_GOOGLE_SEARCH_SWITCH";
        public static final String TAG_DOUBLE_CLICK_LOCK_PARAMETERS = "TAG_DOUBLE_CLICK_LOCK_PARAMETERS";
        public static final String TAG_LAUNCHER_SLIDE_DOWN_PARAMETERS = "LAUNCHER_SLIDE_DOWN_PARAMETERS";
        public static final String EXPORT_DOCK_SEARCH_SWITCH = "EXPORT_DOCK_SEARCH_SWITCH";
        public static final String TAG_PULLUP_SWITCH = "PULLUP_SWITCH";
        public static final String RL_GLOBAL_SEARCH_SWITCH = "RL_GLOBAL_SEARCH_SWITCH";
        public static final String TAG_DRAWER_MODE_SETTING = "DRAWER_MODE_SETTING";
        public static final String TAG_DOCKER_BG_SWITCH = "TAG_DOCKER_BG_SWITCH";
        public static final String TAG_FOLDER_BG_SWITCH = "TAG_FOLDER_BG_SWITCH";
        public static final String SHORTCUT_SETTINGS = "SHORTCUT_SETTINGS";
        public static final String TAG_SUPER_POWER_SAVE_LAUNCHER_APP_COUNT = "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT";
        public static final String TAG_SUPER_POWER_SAVE_LAUNCHER_APP_LIST = "SUPER_POWER_SAVE_LAUNCHER_APP_LIST";
        public static final String TAG_DG_SHOW_COUNT = "TAG_DG_SHOW_COUNT";
        public static final String TAG_APP_UPDATE_DOT_PARAMETERS = "TAG_APP_UPDATE_DOT_PARAMETERS";
        public static final String TAG_LAUNCHER_SIMPLE_FONT_TEXT_SIZE = "launcher_simple_font_text_size";
        public static final String TAG_LOCK_APPS_LIST = "LOCK_APPS_LIST";
        public static final String TAG_LAUNCHER_INDICATOR_ENTRY_PARAMETERS = "LAUNCHER_INDICATOR_ENTRY_PARAMETERS";
        public static final String TAG_LAUNCHER_FONT_TEXT_SIZE = "launcher_font_text_size";
        public static final String TAG_USED_DRAWER_MODE = "TAG_USED_DRAWER_MODE";
        public static final String TAG_APP_HIDDEN_LIST = "TAG_APP_HIDDEN_LIST";
        public static final String TAG_PAD_ROTATION = "TAG_PAD_ROTATION";
        public static final String TAG_PERSONALIZE_SEARCH_SETTING_SWITCH = "TAG_PERSONALIZE_SEARCH_SETTING_SWITCH";
        public static final String TAG_MODE_LAYOUT_PARAMETERS = "MODE_PARAMETERS";
        public static final String TAG_DEFAULT_XML_WIDGET = "appwidget";

        /**
         * Turns an item type code into a log label; for example getDesc(3) returns "FOLDER". The
         * cases can use the constants declared below because they are compile-time constants.
         * DEEP_SHORTCUT yields "SHORTCUT", and SHORTCUTS_CONTAINER (8), negatives and any other
         * value fall to "Unknown".
         */
        public static String getDesc(int type) {
            switch (type) {
                case SCREEN:
                    return "SCREEN";
                case APPLICATION:
                    return "APPLICATION";
                case DEEP_SHORTCUT:
                    return "SHORTCUT";
                case FOLDER:
                    return "FOLDER";
                case WIDGET:
                    return "WIDGET";
                case CARD:
                    return "CARD";
                case URL_SHORTCUT:
                    return "URL_SHORTCUT";
                case STACK:
                    return "STACK";
                default:
                    return "Unknown";
            }
        }

        /**
         * Item type codes 0 to 8. Each must stay distinct, because getDesc switches on them and
         * duplicate case labels would not compile.
         */
        public static final int SCREEN = 0;
        public static final int APPLICATION = 1;
        public static final int DEEP_SHORTCUT = 2;
        public static final int FOLDER = 3;
        public static final int WIDGET = 4;
        public static final int CARD = 5;
        public static final int URL_SHORTCUT = 6;
        public static final int STACK = 7;
        public static final int SHORTCUTS_CONTAINER = 8;
        /**
         * These two are string keys, not item type codes, even though they sit next to them.
         */
        public static final String APP_SHORTCUT = "app_shortcut";
        public static final String INSTALLABLE_SHORTCUT = "installable_shortcut";
    }

    /**
     * Information for backup/restore.
     */
    public static class BackupItemInfo {
        /**
         * mScreenId, mVCellX, mVCellY, mNewCardType and mNewAppWidgetId start at EMPTY_INT (-1),
         * and mCardCategory starts at a literal -1, so an unset value differs from a real 0. The
         * other int fields start at Java's default of 0, where unset and a set 0 look the same.
         */
        public static final int EMPTY_INT = -1;
        /**
         * Every String field starts as EMPTY_STRING, and every String setter ignores null and
         * empty input. So these getters never return null, and a field cannot be cleared back to
         * "" once set.
         */
        public static final String EMPTY_STRING = "";
        /**
         * Key strings; nothing in this class reads them.
         */
        public static final String NEW_WIDGET_ID = "new_widget_id";
        public static final String NEW_CARD_TYPE = "new_card_type";

        private long mId;
        /**
         * Holds only text that has passed through sanitizeString via setTitle, so it contains no
         * char below 32.
         */
        private String mTitle = EMPTY_STRING;
        private String mIntent = EMPTY_STRING;
        private String mPackageName = EMPTY_STRING;
        private String mClassName = EMPTY_STRING;
        private String mOriginClassName = EMPTY_STRING;
        private int mItemType;
        private int mMapKey;
        private boolean mIsStack = false;
        private int mContainer;
        private int mScreenId = EMPTY_INT;
        private int mCellX;
        private int mCellY;
        private int mVCellX = EMPTY_INT;
        private int mVCellY = EMPTY_INT;
        private int mSpanX;
        private int mSpanY;
        private long mProfileId;
        private int mUserId;
        private int mRank;
        /**
         * The number-suffixed old fields, together with mOldScreenId, are stored and returned
         * unchanged; this class never derives one from another or from the current position.
         */
        private int mOldContainer14;
        private int mOldScreenId;
        private int mOldScreenId6;
        private int mOldScreenId14;
        private int mOldCellX14;
        private int mOldCellY14;
        private int mOldRank14;
        private String mIconPackage = EMPTY_STRING;
        private String mIconResource = EMPTY_STRING;
        private int mOptions;
        /**
         * Null until setShortcutIcon gets a non-null array. The class keeps its own copy and hands
         * out copies, so neither the caller's array nor a returned one can change this field.
         */
        @Nullable
        private byte[] mShortcutIcon;
        private int mStatus;
        private int mIconType;

        /**
         * Indicates whether the dynamic shortcut is supported; defaults to supported.
         */
        private int mDynamicShortcutSupportState = DYNAMIC_SHORTCUT_DEFAULT_SUPPORT;

        /**
         * Stored and returned by reference, unlike the icon bytes, so changes to the ShortcutInfo
         * object are shared with whoever passed it in.
         */
        @Nullable
        private ShortcutInfo mShortcutInfo;

        private String mAppWidgetProvider = EMPTY_STRING;
        private String mServiceId = EMPTY_STRING; // Card service id.
        private int mCardCategory = -1; // Card category.
        private int mAppWidgetId;
        private int mRecommendId;
        private int mCardType;
        private int mIdentification = 0; // Card identification.
        private int mEditableAttrs = 0; // Card editable attributes.
        private String mInstallSource = EMPTY_STRING;
        /**
         * Null until setInstallState is called; getInstallState and isNewInstallingApp both handle
         * that case instead of failing.
         */
        @Nullable
        private InstallState mInstallState;
        private int mNewCardType = BackupItemInfo.EMPTY_INT;
        private int mNewAppWidgetId = BackupItemInfo.EMPTY_INT;

        /**
         * Resolves to "BR-Launcher_BackupItemInfo".
         */
        private static final String TAG = Constants.LOG_PREFIX + "BackupItemInfo";

        /**
         * Default state for mDynamicShortcutSupportState; the other two values are 2 and 4.
         */
        public static final int DYNAMIC_SHORTCUT_DEFAULT_SUPPORT = 1;
        public static final int DYNAMIC_SHORTCUT_FEATURE_NOT_SUPPORT = 2;
        public static final int DYNAMIC_SHORTCUT_RUS_NOT_SUPPORT = 4;

        public int getAppWidgetId() {
            return mAppWidgetId;
        }

        public String getAppWidgetProvider() {
            return mAppWidgetProvider;
        }

        public int getCardCategory() {
            return mCardCategory;
        }

        public int getCardIdentification() {
            return mIdentification;
        }

        public int getCardType() {
            return mCardType;
        }

        public int getCellX() {
            return mCellX;
        }

        public int getCellY() {
            return mCellY;
        }

        public String getClassName() {
            return mClassName;
        }

        public int getContainer() {
            return mContainer;
        }

        public int getDynamicShortcutSupportState() {
            return mDynamicShortcutSupportState;
        }

        public int getEditableAttrs() {
            return mEditableAttrs;
        }

        public String getIconPackage() {
            return mIconPackage;
        }

        public String getIconResource() {
            return mIconResource;
        }

        public int getIconType() {
            return mIconType;
        }

        public long getId() {
            return mId;
        }

        public String getInstallSource() {
            return mInstallSource;
        }

        /**
         * @return install state value when is set, otherwise {@link Integer#MIN_VALUE}.
         */
        public int getInstallState() {
            return (mInstallState != null) ? mInstallState.value() : Integer.MIN_VALUE;
        }

        public String getIntent() {
            return mIntent;
        }

        public int getItemType() {
            return mItemType;
        }

        public int getMapKey() {
            return mMapKey;
        }

        public int getNewAppWidgetId() {
            return mNewAppWidgetId;
        }

        public int getNewCardType() {
            return mNewCardType;
        }

        public int getOldCellX14() {
            return mOldCellX14;
        }

        public int getOldCellY14() {
            return mOldCellY14;
        }

        public int getOldContainer14() {
            return mOldContainer14;
        }

        public int getOldRank14() {
            return mOldRank14;
        }

        public int getOldScreenId() {
            return mOldScreenId;
        }

        public int getOldScreenId14() {
            return mOldScreenId14;
        }

        public int getOldScreenId6() {
            return mOldScreenId6;
        }

        public int getOptions() {
            return mOptions;
        }

        public String getOriginClassName() {
            return mOriginClassName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public long getProfileId() {
            return mProfileId;
        }

        public int getRank() {
            return mRank;
        }

        public int getRecommendId() {
            return mRecommendId;
        }

        public int getScreenId() {
            return mScreenId;
        }

        public String getServiceId() {
            return mServiceId == null ? "" : mServiceId;
        }

        /**
         * Get a copy of the shortcut icon data
         *
         * @return the copied byte array, or null if there is no shortcut icon at all
         */
        public @Nullable byte[] getShortcutIcon() {
            return mShortcutIcon != null ? mShortcutIcon.clone() : null;
        }

        public @Nullable ShortcutInfo getShortcutInfo() {
            return mShortcutInfo;
        }

        public int getSpanX() {
            return mSpanX;
        }

        public int getSpanY() {
            return mSpanY;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getUserId() {
            return mUserId;
        }

        public int getVCellX() {
            return mVCellX;
        }

        public int getVCellY() {
            return mVCellY;
        }

        /**
         * Treats a span of 0, which is also the value before setSpanX is called, as one cell: 0
         * gives 1 and 2 gives 2. Negative spans pass through unchanged.
         */
        public int getValidSpanX() {
            return (mSpanX == 0) ? 1 : mSpanX;
        }

        public int getValidSpanY() {
            return (mSpanY == 0) ? 1 : mSpanY;
        }

        /**
         * False when no install state has been set; otherwise the answer comes from
         * InstallState.isNewInstallingType.
         */
        public boolean isNewInstallingApp() {
            return mInstallState != null && mInstallState.isNewInstallingType();
        }

        public boolean isStack() {
            return mIsStack;
        }

        public void setAppWidgetId(int appWidgetId) {
            mAppWidgetId = appWidgetId;
        }

        public void setAppWidgetProvider(@Nullable String appWidgetProvider) {
            // Null and empty are ignored rather than stored, so a caller may pass a missing value
            // without erasing one already set.
            if (!TextUtils.isEmpty(appWidgetProvider)) {
                mAppWidgetProvider = appWidgetProvider;
            }
        }

        public void setCardIdentification(int identification) {
            mIdentification = identification;
        }

        public void setCardCategory(int category) {
            mCardCategory = category;
        }

        public void setCardType(int cardType) {
            mCardType = cardType;
        }

        /**
         * The cell and span setters take any int; nothing here checks a value against a grid size
         * or for being negative.
         */
        public void setCellX(int cellX) {
            mCellX = cellX;
        }

        public void setCellY(int cellY) {
            mCellY = cellY;
        }

        public void setClassName(@Nullable String className) {
            if (!TextUtils.isEmpty(className)) {
                mClassName = className;
            }
        }

        public void setContainer(int container) {
            mContainer = container;
        }

        public void setEditableAttrs(int editableAttrs) {
            mEditableAttrs = editableAttrs;
        }

        public void setIconPackage(@Nullable String iconPackage) {
            if (!TextUtils.isEmpty(iconPackage)) {
                mIconPackage = iconPackage;
            }
        }

        public void setIconResource(@Nullable String iconResource) {
            if (!TextUtils.isEmpty(iconResource)) {
                mIconResource = iconResource;
            }
        }

        public void setIconType(int iconType) {
            mIconType = iconType;
        }

        public void setId(long id) {
            mId = id;
        }

        public void setInstallSource(@Nullable String installSource) {
            if (!TextUtils.isEmpty(installSource)) {
                mInstallSource = installSource;
            }
        }

        public void setInstallState(int state) {
            // Wraps the code in a new InstallState on each call, replacing any earlier one.
            // Afterwards getInstallState returns whatever InstallState.value() reports instead of
            // Integer.MIN_VALUE.
            mInstallState = new InstallState(state);
        }

        public void setIntent(@Nullable String intent) {
            if (!TextUtils.isEmpty(intent)) {
                mIntent = intent;
            }
        }

        /**
         * Set on its own, independent of mItemType; nothing here ties the flag to the STACK type
         * code.
         */
        public void setIsStack(boolean isStack) {
            mIsStack = isStack;
        }

        public void setItemType(int itemType) {
            mItemType = itemType;
        }

        public void setMapKey(int mapKey) {
            mMapKey = mapKey;
        }

        public void setNewAppWidgetId(int newAppWidgetId) {
            mNewAppWidgetId = newAppWidgetId;
        }

        public void setNewCardType(int newCardType) {
            mNewCardType = newCardType;
        }

        public void setOldCellX14(int oldCellX14) {
            mOldCellX14 = oldCellX14;
        }

        public void setOldCellY14(int oldCellY14) {
            mOldCellY14 = oldCellY14;
        }

        public void setOldContainer14(int oldContainer14) {
            mOldContainer14 = oldContainer14;
        }

        public void setOldRank14(int oldRank14) {
            mOldRank14 = oldRank14;
        }

        public void setOldScreenId(int oldScreenId) {
            mOldScreenId = oldScreenId;
        }

        public void setOldScreenId14(int oldScreenId14) {
            mOldScreenId14 = oldScreenId14;
        }

        public void setOldScreenId6(int oldScreenId6) {
            mOldScreenId6 = oldScreenId6;
        }

        public void setOptions(int options) {
            mOptions = options;
        }

        public void setOriginClassName(@Nullable String originClassName) {
            if (!TextUtils.isEmpty(originClassName)) {
                mOriginClassName = originClassName;
            }
        }

        public void setPackageName(@Nullable String packageName) {
            if (!TextUtils.isEmpty(packageName)) {
                mPackageName = packageName;
            }
        }

        public void setProfileId(long profileId) {
            mProfileId = profileId;
        }

        public void setRank(int rank) {
            mRank = rank;
        }

        public void setRecommendId(int recommendId) {
            mRecommendId = recommendId;
        }

        public void setScreenId(int screenId) {
            mScreenId = screenId;
        }

        public void setServiceId(@Nullable String serviceId) {
            if (!TextUtils.isEmpty(serviceId)) {
                mServiceId = serviceId;
            }
        }

        /**
         * Stores a copy of the given icon data; a null argument is ignored.
         *
         * @param shortcutIcon the icon data to copy
         */
        public void setShortcutIcon(@Nullable byte[] shortcutIcon) {
            if (shortcutIcon != null) {
                // clone on a byte array copies every element, so this object owns its data from
                // this point on.
                mShortcutIcon = shortcutIcon.clone();
            }
        }

        public void setShortcutInfo(@Nullable ShortcutInfo shortcutInfo) {
            // Stores the reference as given, including null, which clears any earlier value,
            // unlike the byte icon setter.
            mShortcutInfo = shortcutInfo;
        }

        public void setDynamicShortcutSupportState(int supportState) {
            mDynamicShortcutSupportState = supportState;
        }

        public void setSpanX(int spanX) {
            mSpanX = spanX;
        }

        public void setSpanY(int spanY) {
            mSpanY = spanY;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public void setTitle(@Nullable String title) {
            if (!TextUtils.isEmpty(title)) {
                // Only a non-empty title is sanitized and stored; for example "Mail\n" is stored
                // as "Mail ", while "" or null leaves the previous title unchanged.
                mTitle = sanitizeString(title);
            }
        }

        public void setUserId(int userId) {
            mUserId = userId;
        }

        public void setVCellX(int vCellX) {
            mVCellX = vCellX;
        }

        public void setVCellY(int vCellY) {
            mVCellY = vCellY;
        }

        @Override
        public String toString() {
            // The log form leaves out, among others, the package and class names, mOldScreenId,
            // icon data and type, options, card identification and editable attributes, and
            // install source and state, so those never show in this output.
            StringBuilder builder = new StringBuilder();
            builder.append("info: ").append("[")
                    .append("id = ").append(mId)
                    .append(", title = ").append(mTitle)
                    .append(", intent = ").append(mIntent)
                    .append(", itemType = ").append(mItemType)
                    .append(", mapKey = ").append(mMapKey)
                    .append(", isStack = ").append(mIsStack)
                    .append(", container = ").append(mContainer)
                    .append(", screen = ").append(mScreenId)
                    .append(", cellX = ").append(mCellX)
                    .append(", cellY = ").append(mCellY)
                    .append(", vCellX = ").append(mVCellX)
                    .append(", vCellY = ").append(mVCellY)
                    .append(", spanX = ").append(mSpanX)
                    .append(", spanY = ").append(mSpanY)
                    .append(", profileId = ").append(mProfileId)
                    .append(", userId = ").append(mUserId)
                    .append(", rank = ").append(mRank)
                    .append(", oldContainer14 = ").append(mOldContainer14)
                    .append(", oldScreen6 = ").append(mOldScreenId6)
                    .append(", oldScreen14 = ").append(mOldScreenId14)
                    .append(", oldCellX14 = ").append(mOldCellX14)
                    .append(", oldCellY14 = ").append(mOldCellY14)
                    .append(", oldRank14 = ").append(mOldRank14)
                    .append(", status = ").append(mStatus)
                    .append(", dynamicShortcutSupportState = ").append(mDynamicShortcutSupportState)
                    .append(", shortcutInfo = ").append(mShortcutInfo)
                    .append(", widgetId = ").append(mAppWidgetId)
                    .append(", widgetProvider = ").append(mAppWidgetProvider)
                    .append(", cardType = ").append(mCardType)
                    .append(", serviceId = ").append(mServiceId)
                    .append(", category = ").append(mCardCategory)
                    .append(", mRecommendId = ").append(mRecommendId)
                    .append(", mNewCardType = ").append(mNewCardType)
                    .append(", mNewAppWidgetId = ").append(mNewAppWidgetId)
                    .append("]");
            return builder.toString();
        }
    }
}
