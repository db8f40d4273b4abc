/*
 * Defines the plain data holders and string keys named for launcher backup and restore; there is
 * no backup logic here, only shapes that other code fills and reads. BackupItemInfo is a mutable
 * record for one item, with a getter and setter per field. Most of its text setters ignore null or
 * empty input and keep the previous value. setTitle also sends the title through
 * trimInvisibleChar. ScreenInfo, LayoutParameter, DeviceLayoutParameter and DrawerModeSetting are
 * immutable once built. Constants holds item type codes, the XML-style tag and attribute names,
 * and getDesc, which turns a type code into a label for logs.
 */
package com.android.launcher.backup;

import android.text.TextUtils;

import com.android.common.debug.LogUtils;
import com.android.launcher.download.InstallState;
import com.android.launcher.mode.LauncherMode;

public class BackupRestoreContract {

    /**
     * Code of the space character; trimInvisibleChar uses it both as the threshold below which a
     * char counts as invisible and as the replacement value.
     */
    private static final int SPACE_CHAR = 32;

    /** Legacy names used to support backup/restore. */
    public static class LegacySupport {

        public static final String SCREEN_ID = "screenId";
        public static final String CLASS_NAME = "className";
        public static final String PACKAGE_NAME = "packageName";
        public static final String SCREEN_NUM = "screenNum";
    }

    public static class ScreenInfo {

        /**
         * mOldId and mOldScreenId are separate values even though the javadoc describes both as
         * the old screen id; the constructor stores each argument unchanged in its own field.
         */
        public final int mOldId;
        public final int mOldScreenId;
        public final int mOldScreenNum;
        public final int mNewId;
        public final int mNewScreenRank;
        /**
         * Marker of -1 for a value that is not valid; the constructor never applies it, so callers
         * must pass it explicitly.
         */
        public static final int INVALID_VALUE = -1;

        /**
         * ScreenInfo view is to save old and new screen info mapping.
         * @param oldId old screen id
         * @param oldScreenId old screen id
         * @param oldScreenNum old screen number
         * @param newId new screen Id
         * @param newScreenRank new screen rank
         */
        public ScreenInfo(int oldId, int oldScreenId, int oldScreenNum, int newId,
                int newScreenRank) {
            mOldId = oldId;
            mOldScreenId = oldScreenId;
            mOldScreenNum = oldScreenNum;
            mNewId = newId;
            mNewScreenRank = newScreenRank;
        }

        @Override
        public String toString() {
            // 128 is only an initial capacity hint, and the builder grows past it if the output is
            // longer.
            StringBuilder builder = new StringBuilder(128);
            // Labels follow constructor order, so new ScreenInfo(3, 7, 1, 12, 0) prints "[oI: 3,
            // oSI: 7, oSN: 1, nI = 12, nSR = 0]", with ": " after the old fields and " = " after
            // the new ones.
            builder.append("[oI: ").append(mOldId)
                    .append(", oSI: ").append(mOldScreenId)
                    .append(", oSN: ").append(mOldScreenNum)
                    .append(", nI = ").append(mNewId)
                    .append(", nSR = ").append(mNewScreenRank)
                    .append("]");
            return builder.toString();
        }
    }

    /**
     * Adds the compact flag, icon-fallen switch and current mode to the grid size held by
     * LayoutParameter; all fields are final, so a changed setting needs a new instance.
     */
    public static class DeviceLayoutParameter extends LayoutParameter {

        public final boolean mIsCompact;
        public final LauncherMode mCurrentMode;
        public final boolean mIsIconFallenOn;

        /**
         * Layout of mode.
         *
         * @param cellXCount   Count of column.
         * @param cellYCount   Count of row.
         * @param isCompact    mIsCompact.
         * @param isIconFallen right drawer icon fallen switch.
         * @param currentMode  current launcher mode.
         */
        public DeviceLayoutParameter(int cellXCount, int cellYCount, boolean isCompact,
                boolean isIconFallen, LauncherMode currentMode) {
            // The column and row counts are stored by LayoutParameter, so mCellXCount and
            // mCellYCount come from the superclass.
            super(cellXCount, cellYCount);
            mIsCompact = isCompact;
            mIsIconFallenOn = isIconFallen;
            mCurrentMode = currentMode;
        }

        @Override
        public String toString() {
            // Extends the parent text, so a 4x6 compact grid gives "mCellXCount 4, mCellYCount 6,
            // mIsCompact true, ..." followed by the mode and switch values.
            return super.toString() +
                    ", mIsCompact " + mIsCompact +
                    ", mCurrentMode " + mCurrentMode +
                    ", mIsIconFallenOn " + mIsIconFallenOn;
        }
    }

    /**
     * Starts with every String field at "" and every number at 0, except mScreenId, so an item
     * that is only partly filled still yields non-null text from the guarded getters.
     */
    public static class BackupItemInfo {

        private static final String TAG = "BackupItemInfo";
        private static final String EMPTY_STRING = "";
        private long mId;
        private String mTitle = EMPTY_STRING;
        private String mIntent = EMPTY_STRING;
        private int mItemType;
        /**
         * Starts at -1 rather than 0, so a screen id that was never set differs from a real screen
         * 0.
         */
        private int mScreenId = -1;
        private int mOldScreenId;
        private int mContainer;
        private int mCellX;
        private int mCellY;
        private int mSpanX;
        private int mSpanY;
        private int mUserId;
        private long mProfileId;
        private int mRank;
        private int mStatus;
        private int mAppWidgetId;
        private String mAppWidgetProvider = EMPTY_STRING;
        private String mPackageName = EMPTY_STRING;
        private String mClassName = EMPTY_STRING;
        private int mIconType;
        private String mIconResource = EMPTY_STRING;
        private String mIconPackage = EMPTY_STRING;
        private int mCardType;
        private int mRecommendId;
        private String mInstallSource = EMPTY_STRING;
        /**
         * Stays null until setInstallState runs, so getInstallState may only be called after that
         * setter.
         */
        private InstallState mInstallState;

        public int getAppWidgetId() {
            return mAppWidgetId;
        }

        public String getAppWidgetProvider() {
            return mAppWidgetProvider;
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
         * Unwraps the int held by the InstallState object; it needs setInstallState to have run
         * first.
         */
        public int getInstallState() {
            return mInstallState.value();
        }

        public String getIntent() {
            return mIntent;
        }

        public int getItemType() {
            return mItemType;
        }

        public int getOldScreenId() {
            return mOldScreenId;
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

        /**
         * Returns false when no install state was ever set; otherwise InstallState decides.
         */
        public boolean isNewInstallingApp() {
            return mInstallState != null && mInstallState.isNewInstallingType();
        }

        public void setAppWidgetId(int mAppWidgetId) {
            this.mAppWidgetId = mAppWidgetId;
        }

        /**
         * Unlike the guarded text setters, this stores its argument as given, including null or
         * "".
         */
        public void setAppWidgetProvider(String mAppWidgetProvider) {
            this.mAppWidgetProvider = mAppWidgetProvider;
        }

        public void setCardType(int mCardType) {
            this.mCardType = mCardType;
        }

        public void setCellX(int mCellX) {
            this.mCellX = mCellX;
        }

        public void setCellY(int mCellY) {
            this.mCellY = mCellY;
        }

        /**
         * Null or empty input leaves the current value in place (initially "") and only logs a
         * warning; the log text says null, but an empty string takes the same path.
         */
        public void setClassName(String className) {
            if (!TextUtils.isEmpty(className)) {
                this.mClassName = className;
            } else {
                LogUtils.w(TAG, "setClassName className = null");
            }
        }

        public void setContainer(int mContainer) {
            this.mContainer = mContainer;
        }

        /**
         * Same rule as setClassName: empty or null input keeps the previous icon package and logs
         * a warning.
         */
        public void setIconPackage(String mIconPackage) {
            if (!TextUtils.isEmpty(mIconPackage)) {
                this.mIconPackage = mIconPackage;
            } else {
                LogUtils.w(TAG, "setIconPackage iconPackage is null.");
            }
        }

        /**
         * Empty or null input keeps the previous icon resource rather than clearing it.
         */
        public void setIconResource(String mIconResource) {
            if (!TextUtils.isEmpty(mIconResource)) {
                this.mIconResource = mIconResource;
            } else {
                LogUtils.w(TAG, "setIconResource iconResource is null.");
            }
        }

        public void setIconType(int mIconType) {
            this.mIconType = mIconType;
        }

        public void setId(long mId) {
            this.mId = mId;
        }

        /**
         * Stores the argument unchecked, so null can replace the "" default here, unlike in the
         * guarded setters.
         */
        public void setInstallSource(String mInstallSource) {
            this.mInstallSource = mInstallSource;
        }

        /**
         * Wraps the raw int in a new InstallState on each call, replacing any earlier state;
         * isNewInstallingApp and getInstallState then read from this object.
         */
        public void setInstallState(int state) {
            this.mInstallState = new InstallState(state);
        }

        /**
         * Empty or null input keeps the previous intent string, so a stored intent cannot be
         * cleared through this setter.
         */
        public void setIntent(String intent) {
            if (!TextUtils.isEmpty(intent)) {
                this.mIntent = intent;
            } else {
                LogUtils.w(TAG, "setIntent intent = null");
            }
        }

        public void setItemType(int mItemType) {
            this.mItemType = mItemType;
        }

        public void setOldScreenId(int mOldScreenId) {
            this.mOldScreenId = mOldScreenId;
        }

        /**
         * Empty or null input keeps the previous package name and logs a warning.
         */
        public void setPackageName(String packageName) {
            if (!TextUtils.isEmpty(packageName)) {
                this.mPackageName = packageName;
            } else {
                LogUtils.w(TAG, "setPackageName packageName = null");
            }
        }

        public void setProfileId(long profileId) {
            this.mProfileId = profileId;
        }

        public void setRank(int mRank) {
            this.mRank = mRank;
        }

        public void setRecommendId(int mRecommendId) {
            this.mRecommendId = mRecommendId;
        }

        public void setScreenId(int screenId) {
            this.mScreenId = screenId;
        }

        public void setSpanX(int mSpanX) {
            this.mSpanX = mSpanX;
        }

        public void setSpanY(int mSpanY) {
            this.mSpanY = mSpanY;
        }

        public void setStatus(int mStatus) {
            this.mStatus = mStatus;
        }

        /**
         * A non-empty title has its control chars replaced, so "Mail\n" is stored as "Mail " at
         * the same length; an empty or null title keeps the previous value.
         */
        public void setTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                this.mTitle = trimInvisibleChar(title);
            } else {
                LogUtils.w(TAG, "setTitle title = null");
            }
        }

        public void setUserId(int mUserId) {
            this.mUserId = mUserId;
        }

        @Override
        public String toString() {
            // Covers the layout, widget and recommendation fields but leaves out package, class,
            // icon and install data, so those never show in this text.
            return "info: [" +
                    "id = " + mId + ", " +
                    "title = " + mTitle + ", " +
                    "intent = " + mIntent + ", " +
                    "itemType = " + mItemType + ", " +
                    "screen = " + mScreenId + ", " +
                    "oldScreen = " + mOldScreenId + ", " +
                    "container = " + mContainer + ", " +
                    "cellX = " + mCellX + ", " +
                    "cellY = " + mCellY + ", " +
                    "spanX = " + mSpanX + ", " +
                    "spanY = " + mSpanY + ", " +
                    "userId = " + mUserId + ", " +
                    "profileId = " + mProfileId + ", " +
                    "rank = " + mRank + ", " +
                    "status = " + mStatus + ", " +
                    "widgetId = " + mAppWidgetId + ", " +
                    "widgetProvider = " + mAppWidgetProvider + ", " +
                    "cardType = " + mCardType + ", " +
                    "mRecommendId = " + mRecommendId +
                    "]";
        }
    }

    /**
     * Base grid size of column and row counts; the constructor comment notes reuse for folder and
     * drawer, and DeviceLayoutParameter extends it with mode flags.
     */
    public static class LayoutParameter {

        public final int mCellXCount;
        public final int mCellYCount;

        /** Layout parameter reuse for folder and drawer. */
        public LayoutParameter(int cellXCount, int cellYCount) {
            mCellXCount = cellXCount;
            mCellYCount = cellYCount;
        }

        @Override
        public String toString() {
            return "mCellXCount " + mCellXCount + ", mCellYCount " + mCellYCount;
        }
    }

    /**
     * Immutable pair of drawer switches; to change one, build a new instance.
     */
    public static class DrawerModeSetting {

        public final boolean mShowIndicateApp;
        public final boolean mAddAppToWorkSpace;

        public DrawerModeSetting(boolean showIndicateApp, boolean addAppToWorkSpace) {
            mShowIndicateApp = showIndicateApp;
            mAddAppToWorkSpace = addAppToWorkSpace;
        }
    }

    public static class Constants {

        /**
         * Item type codes 0 to 6; getDesc maps exactly these values to labels, and any other int
         * falls through to "Unknown".
         */
        public static final int SCREEN = 0;
        public static final int APPLICATION = 1;
        public static final int DEEP_SHORTCUT = 2;
        public static final int FOLDER = 3;
        public static final int WIDGET = 4;
        public static final int CARD = 5;
        public static final int URL_SHORTCUT = 6;
        /**
         * Key strings below are exact literals, and several differ from their constant names
         * (TAG_DEEP_SHORTCUTS is "SHORTCUTS", TAG_MODE_LAYOUT_PARAMETERS is "MODE_PARAMETERS"), so
         * editing a value changes the key text rather than a label.
         */
        public static final String SHORTCUT_SETTINGS = "SHORTCUT_SETTINGS";
        // tags for backup/restore
        public static final String TAG_ICON_FALLEN_SWITCH_STATE = "ICON_FALLEN_SWITCH_STATE";
        public static final String TAG_MODE_LAYOUT_PARAMETERS = "MODE_PARAMETERS";
        public static final String TAG_LAYOUT_PARAMETERS = "LAYOUT_PARAMETERS";
        public static final String TAG_DRAWER_MODE_SETTING = "DRAWER_MODE_SETTING";
        public static final String TAG_RECENT_TASK_DISPLAY_RAM_INFO = "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM";
        public static final String TAG_LAYOUT_SIMPLE = "LAYOUT_SIMPLE";
        public static final String TAG_LAYOUT = "LAYOUT";
        public static final String TAG_LAYOUT_DRAW = "LAYOUT_DRAW";
        public static final String TAG_SCREENS = "SCREENS";
        public static final String TAG_APPLICATIONS = "APPLICATIONS";
        public static final String TAG_WIDGETS = "WIDGETS";
        public static final String TAG_FOLDERS = "FOLDERS";
        public static final String TAG_DEEP_SHORTCUTS = "SHORTCUTS";
        public static final String TAG_CARD = "CARD";
        public static final String TAG_URL_SHORTCUTS = "URL_SHORTCUTS";

        /**
         * The lowercase singular names are the keys for a single entry, beside the uppercase group
         * names such as TAG_SCREENS and TAG_APPLICATIONS.
         */
        public static final String TAG_ONE_DEEP_SHORTCUT = "shortcut";
        public static final String TAG_ONE_SCREEN = "screen";
        public static final String TAG_ONE_WIDGET = "widget";
        public static final String TAG_ONE_FOLDER = "folder";
        public static final String TAG_ONE_CARD = "card";
        public static final String TAG_ONE_URL_SHORTCUT = "url_shortcut";

        public static final String TAG_ONE_APPLICATION = "application";
        public static final String TAG_APP_STARTUP_ANIM_PARAMETERS = "APP_STARTUP_ANIM_PARAMETERS";
        /**
         * Here the string value itself begins with "TAG_", unlike most tag values above.
         */
        public static final String TAG_APP_UPDATE_DOT_PARAMETERS = "TAG_APP_UPDATE_DOT_PARAMETERS";
        public static final String TAG_DOUBLE_CLICK_LOCK_PARAMETERS = "TAG_DOUBLE_CLICK_LOCK_PARAMETERS";
        public static final String TAG_LAUNCHER_FONT_TEXT_SIZE = "launcher_font_text_size";
        public static final String TAG_LAUNCHER_SIMPLE_FONT_TEXT_SIZE = "launcher_simple_font_text_size";
        // Parameters for slide down.
        public static final String TAG_LAUNCHER_SLIDE_DOWN_PARAMETERS = "LAUNCHER_SLIDE_DOWN_PARAMETERS";

        public static final String TAG_SUPER_POWER_SAVE_LAUNCHER_APP_LIST =
                "SUPER_POWER_SAVE_LAUNCHER_APP_LIST";
        public static final String TAG_SUPER_POWER_SAVE_LAUNCHER_APP_COUNT =
                "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT";
        public static final String TAG_INSTALLED_DEFAULT_APPS = "INSTALLED_DEFAULT_APPS";
        public static final String TAG_SHOW_INPUT_IN_DRAWER_PAGE = "TAG_SHOW_INPUT_IN_DRAWER_PAGE";
        public static final String TAG_LOCK_APPS_LIST = "LOCK_APPS_LIST";
        public static final String TAG_PERSONALIZE_SEARCH_SETTING_SWITCH =
            "TAG_PERSONALIZE_SEARCH_SETTING_SWITCH";
        public static final String TAG_RECOMMEND_FOLDER_SWITCH =
            "TAG_RECOMMEND_FOLDER_SWITCH";
        public static final String TAG_SHOW_LAUNCHER_SEARCH_BOX =
            "TAG_SHOW_LAUNCHER_SEARCH_BOX";

        /**
         * Module name and the data keys below are separate from the tag set above.
         */
        public static final String MODULE_APP_LAYOUT = "app_layout";
        // data
        public static final String KEY_APP_PACKAGENAME = "app_packageName";
        public static final String KEY_APP_TITLE = "app_title";
        public static final String KEY_APP_LIST = "app_list";

        // name define
        public static final String ATTRIBUTE_CELL_COUNT_X = "cellCountX";
        public static final String ATTRIBUTE_CELL_COUNT_Y = "cellCountY";
        /**
         * The _OS8 names are distinct attribute keys alongside cellCountX and cellCountY, not
         * aliases of them.
         */
        public static final String ATTRIBUTE_CELL_COUNT_X_OS8 = "cellCountX_OS8";
        public static final String ATTRIBUTE_CELL_COUNT_Y_OS8 = "cellCountY_OS8";
        public static final String ATTRIBUTE_IS_COMPACT = "isCompact";
        public static final String ATTRIBUTE_ICON_FALLEN_SWITCH = "icon_fallen_switch";
        public static final String ATTRIBUTE_CURRENT_MODE = "current_launcher_mode";
        public static final String ATTRIBUTE_LAUNCHER_LAYOUT_LOCKED = "launcher_layout_locked";
        public static final String ATTRIBUTE_SHOW_INDICATE_APP = "show_indicate_app";
        public static final String ATTRIBUTE_ADD_APP_TO_WORKSPACE = "add_app_to_workspace";

        public static final String PULLUP_GOOGLE_SEARCH_SWITCH = "PULLUP_GOOGLE_SEARCH_SWITCH";

        public static final String APP_SHORTCUT = "app_shortcut";
        public static final String INSTALLABLE_SHORTCUT = "installable_shortcut";

        /**
         * Key names for an item id and for the new rank and id of a screen.
         */
        public static final String ITEM_ID = "itemId";
        public static final String SCREEN_INFO_NEW_SCREEN_RANK = "screenRank";
        public static final String SCREEN_INFO_NEW_ID = "new_id";

        /**
         * Get the description of data type.
         *
         * @return the description of data type
         */
        public static String getDesc(int desc) {
            // The label for DEEP_SHORTCUT is "SHORTCUT", matching the TAG_DEEP_SHORTCUTS value;
            // for example, getDesc(2) returns "SHORTCUT", while getDesc(-1) or getDesc(7) returns
            // "Unknown".
            switch (desc) {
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
                default:
                    return "Unknown";
            }
        }
    }

    /**
     * Replace invisible control chars with spaces.
     *
     * @param original text that may contain invisible chars
     * @return the text with every char below a space replaced by a space, or "" if empty
     */
    private static String trimInvisibleChar(String original) {
        // The early check means a null or empty input returns "" without touching the char array.
        if (!TextUtils.isEmpty(original)) {
            char[] chars = original.toCharArray();
            // Each char below 32 becomes a space and nothing is removed, so the length never
            // changes; for example, "A\tB" becomes "A B", while chars from 32 upward, including
            // non-ASCII ones, pass unchanged.
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] < SPACE_CHAR) chars[i] = SPACE_CHAR;
            }
            // Builds a new String from the edited copy, so the caller's original string is left
            // unchanged.
            return new String(chars);
        } else return "";
    }
}
