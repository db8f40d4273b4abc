/*
 * Builds launcher backup XML as text in one in-memory writer, using a single streaming serializer,
 * so each public method adds its piece in the order the caller invokes it. In one flow,
 * startHeaderLayoutInfoTag opens a LAYOUT root carrying version attributes. Record groups are then
 * opened and closed by type number, with screen and item records written between them, and
 * endHeaderLayoutInfoTag closes the root. In another flow, startDeviceLayoutParameterTag opens a
 * document holding LAYOUT_PARAMETERS and a run of device-setting elements read from preferences,
 * system settings and managers, and endDeviceLayoutParameterTag ends it. The mode and drawer
 * methods append to whichever document is open. Serializer failures inside the public methods are
 * logged and reported as false, not thrown, and getXmlInputString returns the accumulated text.
 */
package com.android.launcher.backup.backup;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.debug.OplusFileLog;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.powersave.SuperPowerSaveAppsManager;
import com.android.launcher.powersave.SuperPowerSaveModelWriter;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.settings.LauncherIconFallenFragment;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.aer.OplusSharedPreferenceHelper;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.search.SearchEntry;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.oplus.quickstep.applock.OplusLockBackupRestoreManager;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.memory.MemoryInfoManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;

import org.xmlpull.v1.XmlSerializer;

/**
 * Wraps one serializer bound to mStringWriter. The writer is never cleared, so the output of every
 * call made on an instance accumulates in the same buffer.
 */
public class LayoutXMLComposer {
    private static final String TAG = "BR-Launcher_LayoutXMLComposer";
    /**
     * Read from the platform when the class loads. Every newline text node written between tags
     * uses it, so the exact characters in the output follow the runtime's setting.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Attribute name on the LAYOUT root that carries the layout database version written by
     * startHeaderLayoutInfoTag.
     */
    public static final String LAYOUT_DB_VERSION = "dbVersion";

    /**
     * Receives all serialized text. Both start methods that call setOutput point the serializer
     * here, and nothing resets it, so getXmlInputString sees everything written on this instance.
     */
    private final StringWriter mStringWriter;
    /**
     * Created once per instance and shared by every method. Its stack of open tags is the state
     * that makes the order of start, add and end calls matter.
     */
    private final XmlSerializer mSerializer = Xml.newSerializer();
    /**
     * Indent placed before group tags such as SCREENS. It is written as text content, not by a
     * formatting option of the serializer.
     */
    private static final String SUPER_TAG_INDENT = "  ";
    /**
     * Deeper indent placed before each single record element inside a group, so records appear one
     * level below their group tag.
     */
    private static final String SUB_TAG_INDENT = "    ";
    public static final String LAYOUT_IS_EXP = "isExpVersion";

    /**
     * Written on LAYOUT as minDowngradeVersion next to the dbVersion literal. The same constant
     * also appears in the header log line.
     */
    public static final int XML_MIN_DOWNGRADE_VERSION = 28;
    public static final String LAYOUT_MIN_DOWNGRADE_VERSION = "minDowngradeVersion";

    public LayoutXMLComposer() {
        mStringWriter = new StringWriter();
    }

    /**
     * Writes the separator and then the indent as text nodes, so the indentation becomes
     * whitespace content in the XML. A null indent writes only the newline. Exceptions reach the
     * calling method, whose catch turns them into a false result.
     */
    private void addNewlineAndIndent(String indent) throws Exception {
        mSerializer.text(LINE_SEPARATOR);
        mSerializer.text(indent == null ? "" : indent);
    }

    /**
     * A null name skips the attribute entirely. A null value is written as an empty string, so a
     * getter returning null yields name="" instead of an exception. For example,
     * setAttribute("title", null) writes title="".
     */
    private void setAttribute(String name, String value) throws IOException {
        if (name != null){
            mSerializer.attribute("", name, (value == null ? "" : value));
        }
    }

    /**
     * These overloads keep attribute calls uniform across int, long and boolean fields. Each
     * returns plain decimal text or true/false text.
     */
    private static String toString(int value) {
        return Integer.toString(value);
    }

    private static String toString(long value) {
        return Long.toString(value);
    }

    private static String toString(boolean value) {
        return Boolean.toString(value);
    }

    /**
     * Binds the serializer to the writer, opens the document and opens LAYOUT, leaving LAYOUT open
     * so record groups can be nested inside it until endHeaderLayoutInfoTag closes it. If any call
     * throws, the result is false and whatever was written so far stays in the writer.
     */
    public boolean startHeaderLayoutInfoTag() {
        boolean result = true;
        try {
            // startDeviceLayoutParameterTag makes the same setOutput and startDocument calls. If
            // both run on one instance, a second XML declaration is written into the same writer
            // after the earlier text.
            mSerializer.setOutput(mStringWriter);
            // Writes the XML declaration naming UTF-8 as the encoding. The declared encoding is
            // only text here, because the output goes to a character writer.
            mSerializer.startDocument("UTF-8", false);

            // A newline text node before the root tag puts the declaration and the LAYOUT tag on
            // separate lines.
            mSerializer.text(LINE_SEPARATOR);
            mSerializer.startTag("", "LAYOUT");

            // The literal 76 is repeated inside the log message below, so the attribute and the
            // log text change together only if both are edited.
            setAttribute(LAYOUT_DB_VERSION, toString(76));
            setAttribute(LAYOUT_MIN_DOWNGRADE_VERSION, toString(XML_MIN_DOWNGRADE_VERSION));
            // Records FeatureOption.isExp as true or false text, so the backup states which build
            // variant produced it.
            setAttribute(LAYOUT_IS_EXP, toString(FeatureOption.isExp));

            if (LogUtils.isLogOpen()) {
                LogUtils.d("Backup", LayoutXMLGenerator.TAG, "generateHeaderLayoutInfo -- dbVersion = 76"
                        + ", minDowngradeVersion = "
                        + XML_MIN_DOWNGRADE_VERSION + ", isExpVersion = " + FeatureOption.isExp);

            }
        } catch (Exception e) {
            // The catch only sets the result and logs. Tags already opened are not closed, so the
            // document stops wherever the failure happened.
            result = false;
            LogUtils.e(TAG, "startHeaderLayoutInfoTag error, e: " + e);
        }
        return result;
    }

    /**
     * Writes a newline so the closing tag starts its own line, closes LAYOUT and then ends the
     * document, which flushes the serializer into the writer. Every record group must already be
     * closed, because endTag closes the innermost open tag and names LAYOUT here.
     */
    public boolean endHeaderLayoutInfoTag() {
        boolean result = true;
        try {
            mSerializer.text(LINE_SEPARATOR);
            mSerializer.endTag("", "LAYOUT");
            mSerializer.endDocument();
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, "endHeaderLayoutInfoTag error, e = " + e);
        }
        return result;
    }

    /**
     * Opens a document, writes LAYOUT_PARAMETERS with grid and switch attributes, closes it, then
     * appends a series of small elements. Each element is a newline, a start tag, usually one
     * attribute, and an end tag. Elements behind a feature check are left out entirely when the
     * check fails, so each must be treated as optional when read. A null parameter writes nothing
     * and returns false, and any thrown exception also returns false, possibly mid-element.
     * endDeviceLayoutParameterTag ends the document afterwards.
     */
    public boolean startDeviceLayoutParameterTag(Context context,
            BackupRestoreContract.DeviceLayoutParameter layoutParameter) {
        if (layoutParameter != null) {
            try {
                mSerializer.setOutput(mStringWriter);
                mSerializer.startDocument("UTF-8", false);

                mSerializer.text(LINE_SEPARATOR);
                // The newline before the root puts LAYOUT_PARAMETERS on its own line after the
                // declaration.
                mSerializer.startTag("", "LAYOUT_PARAMETERS");

                // Sends the stored grid size through the compat helper, which returns a pair. The
                // first array supplies cellCountX and cellCountY, and the second supplies the _OS8
                // variants.
                int[] origialCellCount = new int[]{layoutParameter.mCellXCount,
                        layoutParameter.mCellYCount};
                int[] generateNewCellCount = new int[2];
                Pair<int[], int[]> cellCountPair =
                        BackupRestoreUtils.generateCellCountCompatOld(origialCellCount,
                                generateNewCellCount);
                int[] cellCountForNew = cellCountPair.first;
                int[] cellCountForOs8 = cellCountPair.second;

                setAttribute("cellCountX",
                        toString(cellCountForNew[0]));
                setAttribute("cellCountY",
                        toString(cellCountForNew[1]));
                // An _OS8 count is written only when it is positive, so a zero in either slot
                // drops just that attribute. For example, a second array of {0, 6} writes
                // cellCountY_OS8="6" and no cellCountX_OS8.
                if (cellCountForOs8[0] > 0) {
                    setAttribute("cellCountX_OS8",
                            toString(cellCountForOs8[0]));
                }
                if (cellCountForOs8[1] > 0) {
                    setAttribute("cellCountY_OS8",
                            toString(cellCountForOs8[1]));
                }

                // Written as true or false text from the compact flag on the parameter object.
                setAttribute("isCompact",
                        toString(layoutParameter.mIsCompact));

                // Stored as the numeric value from getValue, not as the mode's name.
                setAttribute("current_launcher_mode",
                        toString(layoutParameter.mCurrentMode.getValue()));

                // Falls back to the settings fragment's default when the preference was never set,
                // so the backup always holds an explicit value for this switch.
                boolean iconFallenSwitch = LauncherSharedPrefs.getLauncherPrefs(context).
                        getBoolean("sp_key_icon_fallen_switch",
                                LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: iconFallenOn = " + iconFallenSwitch);
                }
                setAttribute("icon_fallen_switch",
                        toString(iconFallenSwitch));

                // add dock expand.
                if (FeatureOption.getSIsSupportDockerExpandDevice()) {
                    // Only devices that report dock-expand support get this attribute. Elsewhere
                    // it is absent rather than written as false.
                    boolean isTaskbarExpandOpened =
                            TaskbarSettingsConfig.get(context).isTaskbarExpandAreaSettingEnable();
                    setAttribute("dock_expand_switch", String.valueOf(
                            isTaskbarExpandOpened));
                }

                // All five taskbar switches are written together, and only when taskbar support is
                // reported. Each value comes from its own TaskbarSettingsConfig.get call.
                if (FeatureOption.getSIsSupportTaskBar()) {
                    boolean isTaskbarOpened =
                            TaskbarSettingsConfig.get(context).isTaskbarSettingEnable();
                    setAttribute("show_taskbar_switch", String.valueOf(
                            isTaskbarOpened));
                    boolean isTaskbarAllAppsOpened =
                            TaskbarSettingsConfig.get(context).isTaskbarAllAppsSettingEnable();
                    setAttribute("show_allApps_switch",
                            String.valueOf(isTaskbarAllAppsOpened));
                    boolean isTaskbarGlobalSearchOpened =
                            TaskbarSettingsConfig.get(context).isTaskbarGlobalSearchSettingEnable();
                    setAttribute("show_globalSearch_switch",
                            String.valueOf(isTaskbarGlobalSearchOpened));
                    boolean isTaskbarFileManagerOpened =
                            TaskbarSettingsConfig.get(context).isTaskbarFileManagerSettingEnable();
                    setAttribute("show_fileManager_switch",
                            String.valueOf(isTaskbarFileManagerOpened));
                    boolean isTaskbarLongPressOpened =
                            TaskbarSettingsConfig.get(context).isTaskbarLongPressSettingEnable();
                    setAttribute("show_longpress_switch",
                            String.valueOf(isTaskbarLongPressOpened));
                }
                // Written on every device, as the last attribute of LAYOUT_PARAMETERS before the
                // tag closes.
                boolean isLauncherLayoutLocked = LauncherSettingsUtils.INSTANCE.
                        isLauncherLayoutLocked(context);
                setAttribute("launcher_layout_locked",
                        toString(isLauncherLayoutLocked));

                // Closing the tag here means every element written below sits after
                // LAYOUT_PARAMETERS at the top level of the document, not inside it.
                mSerializer.endTag("", "LAYOUT_PARAMETERS");

                //add start app settings
                String animSpeed = Settings.Secure.getString(context.getContentResolver(),
                        "setting_app_startup_anim_speed");
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: animSpeed = " + animSpeed);
                }

                // Settings.Secure.getString gives null when the key is absent, and
                // TextUtils.isEmpty treats null and "" alike. In either case no
                // APP_STARTUP_ANIM_PARAMETERS element is written.
                if (!TextUtils.isEmpty(animSpeed)) {
                    mSerializer.text(LINE_SEPARATOR);
                    mSerializer.startTag("", "APP_STARTUP_ANIM_PARAMETERS");
                    setAttribute("setting_app_startup_anim_speed",
                            animSpeed);
                    mSerializer.endTag("", "APP_STARTUP_ANIM_PARAMETERS");
                }

                //add slide down switch
                int slideType = SlideDownTypeHelper.getSlideDownTypeWithCheck(context);
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: slideType = " + slideType);
                }
                // The slide-down element is always written, using the value from the checked
                // getter.
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("",
                        "LAUNCHER_SLIDE_DOWN_PARAMETERS");
                // The attribute name depends on isSimpleModeFor131, while the value is the same
                // int either way, so a reader has to accept both names.
                setAttribute(SlideDownTypeHelper.isSimpleModeFor131() ?
                        "launcher_slide_down_type_simple"
                        : "launcher_slide_down_type",
                        Integer.toString(slideType));
                mSerializer.endTag("", "LAUNCHER_SLIDE_DOWN_PARAMETERS");

                //add launcher font size
                String fontSizeLevel = LauncherSharedPrefs.getString(
                        context,
                        "launcher_bubbletext_font_size", "2");
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: fontSize = " + fontSizeLevel);
                }
                // The preference defaults to "2" when unset. The element is left out only when the
                // stored text is empty or is the literal string "null".
                if (!TextUtils.isEmpty(fontSizeLevel) && !"null".equals(fontSizeLevel)) {
                    mSerializer.text(LINE_SEPARATOR);
                    mSerializer.startTag("", "launcher_font_text_size");
                    setAttribute("launcher_bubbletext_font_size",
                            fontSizeLevel);
                    mSerializer.endTag("", "launcher_font_text_size");
                }

                // Read separately from the standard font size with the same default of "2", so
                // both font elements can appear together.
                String fontSimpleSizeLevel = LauncherSharedPrefs.getString(
                        context,
                        "launcher_simple_mode_bubbletext_font_size_key", "2");
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: fontSimpleTextSize = "
                                    + fontSimpleSizeLevel);
                }
                // Applies the same empty and "null" filter as the standard font size, here to the
                // simple-mode key.
                if (!TextUtils.isEmpty(fontSimpleSizeLevel) && !"null".equals(
                        fontSimpleSizeLevel)) {
                    mSerializer.text(LINE_SEPARATOR);
                    mSerializer.startTag("",
                            "launcher_simple_font_text_size");
                    setAttribute("launcher_simple_mode_bubbletext_font_size_key",
                            fontSimpleSizeLevel);
                    mSerializer.endTag("",
                            "launcher_simple_font_text_size");
                }

                //super powersave
                String superPowerSaveAppList =
                        SuperPowerSaveUtils.getSuperPowerSaveAppInfoListString(context);
                // The refresh below runs only when logging is on. If the list text is empty,
                // "null" or "[]", and this is the first entry into super power mode, default apps
                // are loaded into the manager and the list is read again.
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: superPowerSaveAppList = "
                                    + superPowerSaveAppList);
                    try {
                        if (superPowerSaveAppList.isEmpty() || superPowerSaveAppList.equals("null")
                                || superPowerSaveAppList.equals("[]")) {
                            // Outside the first entry, an empty list string is kept and written as
                            // it was read.
                            if (SuperPowerSaveModelWriter.isFirstEnterSuperPowerMode(context)) {
                                SuperPowerSaveAppsManager.updateDefaultApps(context,
                                        SuperPowerSaveUtils.loadAppActivityInfo(
                                                LauncherAppState.getInstance(context)));

                                // Rereads after the update so the element below receives the newly
                                // stored list, not the empty one.
                                superPowerSaveAppList =
                                        SuperPowerSaveUtils.getSuperPowerSaveAppInfoListString(
                                                context);

                                LogUtils.d("Backup", TAG,
                                        "generateDeviceLayoutParameter: after update superPowerSaveAppList = "
                                                + superPowerSaveAppList);
                            }
                        }
                    } catch (Exception e) {
                        // A failed refresh is only logged and the earlier string is kept, so the
                        // element below is still written.
                        LogUtils.e(TAG, "generateDeviceLayoutParameter: superPowerSaveAppList e = " + e.getMessage());
                    }
                }

                // This element is written whatever the list text is. A null list becomes an empty
                // attribute through setAttribute.
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("",
                        "SUPER_POWER_SAVE_LAUNCHER_APP_LIST");
                setAttribute("super_power_save_launcher_app_list",
                        superPowerSaveAppList);
                mSerializer.endTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_LIST");

                // Defaults to 3 when the count was never stored, and is written as decimal text.
                int superPowerSaveAppCount = LauncherSharedPrefs.getInt(context,
                        "super_power_save_launcher_app_count",
                        3);
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: superPowerSaveAppCount = "
                                    + superPowerSaveAppCount);
                }
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("",
                        "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT");
                setAttribute("super_power_save_launcher_app_count",
                        String.valueOf(superPowerSaveAppCount));

                mSerializer.endTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT");

                // recent.
                int recentTaskDisplayRamType = MemoryInfoManager.getInstance(context)
                        .getMemoDisplaySwitch();
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: recentTaskDisplayRamType = "
                                    + recentTaskDisplayRamType);
                }
                // The display switch value from MemoryInfoManager is written as an int on every
                // device, with no feature check.
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("",
                        "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM");
                setAttribute(
                        "display_memory_information_recent_task",
                        String.valueOf(recentTaskDisplayRamType));
                mSerializer.endTag("",
                        "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM");

                // The JSON string from the lock backup manager is written directly as an attribute
                // value. The serializer escapes XML special characters, so quotes inside the JSON
                // stay valid.
                String installedApps = OplusLockBackupRestoreManager.getInstance().getInstalledAppsOfJSON();
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: installedDefaultApps = "
                                    + installedApps);
                }
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("", "INSTALLED_DEFAULT_APPS");
                setAttribute("back_up_installed_default_apps",
                        installedApps);
                mSerializer.endTag("", "INSTALLED_DEFAULT_APPS");

                // Same pattern as the installed-apps element: one JSON string held in a single
                // attribute of its own element.
                String lockAppsList = OplusLockBackupRestoreManager.getInstance().getLockAppsOfJSON();
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: lockAppsList = "
                                    + lockAppsList);
                }
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("", "LOCK_APPS_LIST");
                setAttribute("back_up_lock_apps", lockAppsList);
                mSerializer.endTag("", "LOCK_APPS_LIST");

                // Taken from the static support flag and written on every device as true or false
                // text.
                boolean isHasSuperLockFunction = OplusLockManager.IS_SUPPORT_SUPER_LOCK;
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: isHasSuperLockFunction = true");
                }
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("", "IS_HAS_SUPER_LOCK_FUNCTION");
                setAttribute(
                        "back_up_is_has_super_lock_function",
                        String.valueOf(isHasSuperLockFunction));
                mSerializer.endTag("", "IS_HAS_SUPER_LOCK_FUNCTION");

                // Written only when the update-dot feature flag is on. The preference defaults to
                // true when unset.
                if (FeatureOption.isSupportAppUpdateDotSwitch) {
                    boolean updateDotSwitch = LauncherSharedPrefs.getBoolean(context,
                            "update_dot_switch_state",
                            true);
                    mSerializer.text(LINE_SEPARATOR);
                    mSerializer.startTag("", "TAG_APP_UPDATE_DOT_PARAMETERS");
                    setAttribute("update_dot_switch_state",
                            String.valueOf(updateDotSwitch));
                    mSerializer.endTag("", "TAG_APP_UPDATE_DOT_PARAMETERS");
                }

                // Always written, and defaults to false when the preference is unset.
                boolean isDoubleClickLock = LauncherSharedPrefs.getBoolean(context,
                        "is_double_click_lock", false);
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("", "TAG_DOUBLE_CLICK_LOCK_PARAMETERS");
                setAttribute("is_double_click_lock",
                        String.valueOf(isDoubleClickLock));
                mSerializer.endTag("", "TAG_DOUBLE_CLICK_LOCK_PARAMETERS");

                // Requires both the device flag and bottom search support. If either is missing,
                // the element is omitted.
                if (FeatureOption.isRLMDevice && BottomSearchManager.INSTANCE.featureSupport()) {
                    boolean isShowSearchBox = LauncherSharedPrefs.
                            getBoolean(context, "key_is_show_search_box", false);
                    mSerializer.text(LINE_SEPARATOR);
                    mSerializer.startTag("", "TAG_SHOW_LAUNCHER_SEARCH_BOX");
                    setAttribute("key_is_show_search_box",
                            String.valueOf(isShowSearchBox));
                    mSerializer.endTag("", "TAG_SHOW_LAUNCHER_SEARCH_BOX");
                }

                // add show input method in drawer.
                if (FeatureOption.isSupportShowInputInDrawer) {
                    // Reached only when drawer input display is supported, and defaults to false
                    // when unset.
                    boolean isShowInputInDrawer = LauncherSharedPrefs
                            .getBoolean(context, "show_inputmethod_in_drawer_switch",
                                    false);
                    mSerializer.text(LINE_SEPARATOR);
                    mSerializer.startTag("", "TAG_SHOW_INPUT_IN_DRAWER_PAGE");
                    setAttribute("show_inputmethod_in_drawer_switch",
                            String.valueOf(isShowInputInDrawer));
                    mSerializer.endTag("", "TAG_SHOW_INPUT_IN_DRAWER_PAGE");
                }

                // The personalized-search element and the notification element below are written
                // only as a pair, both under the branch feature check.
                if (BranchManager.featureSupport()) {
                    boolean isCustomizePersonalizedSearch = BranchManager.INSTANCE.getPersonalizeSearchSetting();
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d("Backup", TAG,
                                "generateDeviceLayoutParameter: customize personalized search " +
                                        "switch status = " + isCustomizePersonalizedSearch);
                    }
                    mSerializer.text(LINE_SEPARATOR);
                    mSerializer.startTag("", "TAG_PERSONALIZE_SEARCH_SETTING_SWITCH");
                    setAttribute("oplus_customize_personalized_search_switch_status",
                            String.valueOf(isCustomizePersonalizedSearch));
                    mSerializer.endTag("", "TAG_PERSONALIZE_SEARCH_SETTING_SWITCH");

                    boolean isGlobalSearchNotificationEnabled = LauncherSharedPrefs
                            .getBoolean(context, "key_enable_branch_search_notification",
                                    true);
                    mSerializer.text(LINE_SEPARATOR);
                    mSerializer.startTag("", "BRANCH_SEARCH_NOTIFICATION_SWITCH");
                    // Calls the serializer directly instead of setAttribute. The value comes from
                    // String.valueOf on a boolean, so it is never null.
                    mSerializer.attribute("", "key_enable_branch_search_notification",
                            String.valueOf(isGlobalSearchNotificationEnabled));
                    mSerializer.endTag("", "BRANCH_SEARCH_NOTIFICATION_SWITCH");
                }

                if (PullUpOperatorManager.getInstance().isSupportPullUp()) {
                    // Written only when pull-up is supported, and defaults to true when the
                    // preference is unset.
                    boolean isPullUpGoogleSearchState = LauncherSharedPrefs
                            .getBoolean(context, "is_pull_up_gsearch",
                                    true);
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d("Backup", TAG,
                                "generateDeviceLayoutParameter: pull up google search = "
                                        + isPullUpGoogleSearchState);
                    }
                    mSerializer.text(LINE_SEPARATOR);
                    mSerializer.startTag("", "PULLUP_GOOGLE_SEARCH_SWITCH");
                    setAttribute("is_pull_up_gsearch",
                            String.valueOf(isPullUpGoogleSearchState));
                    mSerializer.endTag("", "PULLUP_GOOGLE_SEARCH_SWITCH");
                }

                if (SearchEntry.isSearchEntrySupported()) {
                    // Written only when the preference already holds a value, so a device where
                    // the switch was never touched produces no element. The written value comes
                    // from SearchEntry.isSwitchEnable, not from reading the preference directly.
                    if (LauncherSharedPrefs.
                            hasValue(context, "is_search_entry_enable")) {
                        mSerializer.text(LINE_SEPARATOR);
                        // Uses the same tag name as the pull-up element above and differs only in
                        // its attribute name, so two elements with this tag can appear in one
                        // document.
                        mSerializer.startTag("", "PULLUP_GOOGLE_SEARCH_SWITCH");
                        boolean isSearchEntryEnable = SearchEntry.isSwitchEnable(context);
                        setAttribute("is_search_entry_enable", String.valueOf(isSearchEntryEnable));
                        mSerializer.endTag("", "PULLUP_GOOGLE_SEARCH_SWITCH");
                    }
                }

				// The newline is written before the helper lookup. The recommend switch element
				// after it is always written and defaults to true.
				mSerializer.text(LINE_SEPARATOR);
				OplusSharedPreferenceHelper helper = OplusSharedPreferenceHelper.getInstance(context);
                boolean recommendSwitch = helper.getBooleanPref("recommend_switch", true);
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", TAG,
                            "generateDeviceLayoutParameter: recommend switch = " + recommendSwitch);
                }
				mSerializer.startTag("", "TAG_RECOMMEND_FOLDER_SWITCH");
				setAttribute("recommend_switch", String.valueOf(recommendSwitch));
				mSerializer.endTag("", "TAG_RECOMMEND_FOLDER_SWITCH");

                if (FeatureOption.getSIsSupportFolderContentRecommend()) {
                    mSerializer.text(LINE_SEPARATOR);
                    // The folder content switch is read as an int, and -999 is written unchanged
                    // when no value is stored.
                    int contentRecommendSwitch = helper.getIntPref(
                            "folder_content_recommend_switch", -999);
                    if (LogUtils.isLogOpen()) {
                        LogUtils.d("Backup", TAG,
                                "generateDeviceLayoutParameter: folder recommend content switch = " + contentRecommendSwitch);
                    }
                    mSerializer.startTag("", "TAG_RECOMMEND_FOLDER_CONTENT_SWITCH");
                    setAttribute("folder_content_recommend_switch", String.valueOf(contentRecommendSwitch));
                    mSerializer.endTag("", "TAG_RECOMMEND_FOLDER_CONTENT_SWITCH");
                }
            } catch (Exception e) {
                // Any failure returns false and leaves the document at whatever point it reached.
                // Tags opened before the failure are not closed here.
                LogUtils.e(TAG, "startDeviceLayoutParameterTag error, e: " + e);
                return false;
            }
        } else {
          // Nothing is written for a null parameter, so the serializer is not bound to the writer
          // on this path.
          LogUtils.d("Backup", LayoutXMLGenerator.TAG,
                  "generateDeviceLayoutParameter failed: layoutParameter = null");
          return false;
        }
        return true;
    }

    /**
     * Only ends the document, because LAYOUT_PARAMETERS was already closed by the start method.
     * endDocument closes any tag still open and flushes the serializer into the writer.
     */
    public boolean endDeviceLayoutParameterTag() {
        boolean result = true;
        try {
            mSerializer.endDocument();
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, "endDeviceLayoutParameterTag error, e = " + e);
        }
        return result;
    }

    /**
     * Appends a MODE_PARAMETERS element to the already open document without calling setOutput, so
     * a start method must have run first. The mode argument is used only in the log text. The cell
     * count helper runs before the try, so an exception from it reaches the caller instead of
     * becoming false.
     */
    public boolean startModeLayoutParameterTag(BackupRestoreContract.ModeLayoutParameter layoutParameter,
                                               LauncherMode mode) {
        if (layoutParameter != null) {
            int[] origialCellCount = new int[]{layoutParameter.mCellXCount, layoutParameter.mCellYCount};
            int[] generateNewCellCount = new int[2];
            Pair<int[], int[]> cellCountPair = BackupRestoreUtils.generateCellCountCompatOld(origialCellCount, generateNewCellCount);
            int[] cellCountForNew = cellCountPair.first;
            int[] cellCountForOs8 = cellCountPair.second;
            try {
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("", "MODE_PARAMETERS");

                setAttribute("cellCountX", toString(cellCountForNew[0]));
                setAttribute("cellCountY", toString(cellCountForNew[1]));
                // The same rule as in the device parameters applies: each _OS8 attribute appears
                // only for a positive count.
                if (cellCountForOs8[0] > 0) {
                    setAttribute("cellCountX_OS8", toString(cellCountForOs8[0]));
                }
                if (cellCountForOs8[1] > 0) {
                    setAttribute("cellCountY_OS8", toString(cellCountForOs8[1]));
                }

                mSerializer.endTag("", "MODE_PARAMETERS");

                // targetCellCount is computed from the new and _OS8 counts only for the log line.
                // It is not written to the XML.
                int[] targetCellCount = BackupRestoreUtils.getCellCountForNew(cellCountForNew[0], cellCountForNew[1], cellCountForOs8[0], cellCountForOs8[1]);
                OplusFileLog.d(LayoutXMLGenerator.TAG, "generateModeLayoutParameter " + mode + "-- targetCellCount = " + Arrays.toString(targetCellCount));
            } catch (Exception e) {
                LogUtils.e(TAG, "startModeLayoutParameterTag error, e: " + e);
                return false;
            }
        } else {
            LogUtils.i("Backup", LayoutXMLGenerator.TAG,
                    "generateModeLayoutParameter failed: layoutParameter = null");
            return false;
        }
        return true;
    }

    /**
     * Appends DRAWER_MODE_SETTING with two boolean attributes to the open document. Null input
     * writes nothing and returns false.
     */
    public boolean startDrawerModeSettingTag(BackupRestoreContract.DrawerModeSetting drawerModeSetting) {
        if (drawerModeSetting != null) {
            try {
                mSerializer.text(LINE_SEPARATOR);
                mSerializer.startTag("", "DRAWER_MODE_SETTING");

                setAttribute("show_indicate_app", toString(drawerModeSetting.mShowIndicateApp));
                setAttribute("add_app_to_workspace", toString(drawerModeSetting.mAddAppToWorkSpace));

                mSerializer.endTag("", "DRAWER_MODE_SETTING");
                if (LogUtils.isLogOpen()) {
                    LogUtils.d("Backup", LayoutXMLGenerator.TAG, "generateDrawerModeSetting -- isShowIndicateApp = "
                            + drawerModeSetting.mShowIndicateApp + ", isAddToWorkSpace = " + drawerModeSetting.mAddAppToWorkSpace);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "startDrawerModeSettingTag error, e: " + e);
                return false;
            }
        } else {
            LogUtils.d("Backup", LayoutXMLGenerator.TAG, "generateDrawerModeSetting failed: drawerModeSetting = null");
            return false;
        }
        return true;
    }

    /**
     * Opens the group tag for one record type on a new line with the group indent. The numbers map
     * to tags as 0 SCREENS, 1 APPLICATIONS, 2 SHORTCUTS, 3 FOLDERS, 4 WIDGETS, 5 CARD and 6
     * URL_SHORTCUTS. Each call must be paired with endOneTypeRecordTag using the same number, with
     * that group's records written between the two.
     */
    public boolean startOneTypeRecordTag(final int recordType) {
        boolean result = true;
        try {
            addNewlineAndIndent(SUPER_TAG_INDENT);
            switch (recordType) {
                // generate start tag
                case 0:
                    mSerializer.startTag("", "SCREENS");
                    break;
                case 1:
                    mSerializer.startTag("", "APPLICATIONS");
                    break;
                case 2:
                    mSerializer.startTag("", "SHORTCUTS");
                    break;
                case 3:
                    mSerializer.startTag("", "FOLDERS");
                    break;
                case 4:
                    mSerializer.startTag("", "WIDGETS");
                    break;
                case 5:
                    mSerializer.startTag("", "CARD");
                    break;
                case 6:
                    mSerializer.startTag("", "URL_SHORTCUTS");
                    break;
                // An unknown type still writes the newline and indent, opens no tag and returns
                // true.
                default:
                    // do nothing
            }
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, "startOneTypeRecordTag, type = " + recordType + " error, e: " + e);
        }
        return result;
    }

    /**
     * Closes the group opened by startOneTypeRecordTag with the same number. Both switches use the
     * same mapping, so mismatched numbers would ask to close a tag that is not the innermost open
     * one.
     */
    public boolean endOneTypeRecordTag(final int recordType) {
        boolean result = true;
        try {
            addNewlineAndIndent(SUPER_TAG_INDENT);
            switch (recordType) {
                // generate end tag
                case 0:
                    mSerializer.endTag("", "SCREENS");
                    break;
                case 1:
                    mSerializer.endTag("", "APPLICATIONS");
                    break;
                case 2:
                    mSerializer.endTag("", "SHORTCUTS");
                    break;
                case 3:
                    mSerializer.endTag("", "FOLDERS");
                    break;
                case 4:
                    mSerializer.endTag("", "WIDGETS");
                    break;
                case 5:
                    mSerializer.endTag("", "CARD");
                    break;
                case 6:
                    mSerializer.endTag("", "URL_SHORTCUTS");
                    break;
                // As in the start method, an unknown type writes only whitespace and still reports
                // true.
                default:
                  // nothing to do
            }
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, "endOneTypeRecordTag, type = " + recordType + "  error, e: " + e);
        }
        return result;
    }

    /**
     * Writes one screen element inside SCREENS. It carries the old id, screen id and screen number
     * next to the new id and rank, so each record holds both the old and the new identity. Returns
     * false for null input or on failure.
     */
    public boolean addOneScreenRecord(final BackupRestoreContract.ScreenInfo screenInfo) {
        boolean result = false;
        if (screenInfo != null) {
            try {
                addNewlineAndIndent(SUB_TAG_INDENT);

                mSerializer.startTag("", "screen");
                setAttribute("_id", toString(screenInfo.mOldId));
                setAttribute("screenId", toString(screenInfo.mOldScreenId));
                setAttribute("screenNum", toString(screenInfo.mOldScreenNum));
                setAttribute("new_id", toString(screenInfo.mNewId));
                setAttribute("screenRank", toString(screenInfo.mNewScreenRank));

                mSerializer.endTag("", "screen");

                OplusFileLog.d(LayoutXMLGenerator.TAG,
                        "generateOneScreenInfo -- screenInfo is " + screenInfo);

                result = true;
            } catch (Exception e) {
                LogUtils.e(LayoutXMLGenerator.TAG, "generateOneScreenInfo -- screenInfo is "
                        + screenInfo + ", e: " + e);
            }
        } else {
            LogUtils.d("Backup", LayoutXMLGenerator.TAG, "generateOneScreenRecord failed: screenInfo = null");
        }
        return result;
    }

    /**
     * Writes one item element whose tag and attribute set follow itemType, using the same numbers
     * as the record groups: 1 application, 2 shortcut, 3 folder, 4 widget, 5 card and 6
     * url_shortcut. result starts false and becomes true only after the element is closed, so a
     * null item, an unknown type or a thrown exception all return false.
     */
    public boolean addOneItemRecord(final int itemType, final BackupRestoreContract.BackupItemInfo itemInfo) {
        boolean result = false;
        if (itemInfo == null) {
            LogUtils.d("Backup", LayoutXMLGenerator.TAG, "generateOneItemRecord failed: itemInfo = null");
            return result;
        }

        switch (itemType) {
            case 1:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);

                    mSerializer.startTag("", "application");
                    setAttribute("_id", toString(itemInfo.getId()));
                    setAttribute("title", itemInfo.getTitle());
                    setAttribute("packageName", itemInfo.getPackageName());
                    setAttribute("className", itemInfo.getClassName());
                    setAttribute("container", toString(itemInfo.getContainer()));
                    // screenId carries the old screen id and screen carries the current one. Every
                    // item type below uses the same pairing.
                    setAttribute("screenId", toString(itemInfo.getOldScreenId()));
                    setAttribute("screen", toString(itemInfo.getScreenId()));
                    setAttribute("cellX", toString(itemInfo.getCellX()));
                    setAttribute("cellY", toString(itemInfo.getCellY()));
                    setAttribute("rank", toString(itemInfo.getRank()));
                    setAttribute("user_id", toString(itemInfo.getUserId()));
                    setAttribute("intent", itemInfo.getIntent());
                    // The item's status value is stored under the attribute name restored. The
                    // shortcut, widget and url_shortcut cases reuse that name.
                    setAttribute("restored", toString(itemInfo.getStatus()));
                    setAttribute("profileId", toString(itemInfo.getProfileId()));
                    mSerializer.endTag("", "application");

                    OplusFileLog.d(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: application, itemInfo is " + itemInfo);
                    result = true;
                } catch (Exception e) {
                    LogUtils.e(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: application, itemInfo is " + itemInfo +
                            ", e: " + e);
                }
                break;

            case 2:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);

                    mSerializer.startTag("", "shortcut");
                    setAttribute("_id", toString(itemInfo.getId()));
                    setAttribute("intent", itemInfo.getIntent());
                    setAttribute("title", itemInfo.getTitle());
                    setAttribute("packageName", itemInfo.getPackageName());
                    setAttribute("container", toString(itemInfo.getContainer()));
                    setAttribute("screenId", toString(itemInfo.getOldScreenId()));
                    setAttribute("screen", toString(itemInfo.getScreenId()));
                    setAttribute("cellX", toString(itemInfo.getCellX()));
                    setAttribute("cellY", toString(itemInfo.getCellY()));
                    setAttribute("rank", toString(itemInfo.getRank()));
                    setAttribute("user_id", toString(itemInfo.getUserId()));
                    setAttribute("restored", toString(itemInfo.getStatus()));
                    setAttribute("profileId", toString(itemInfo.getProfileId()));
                    // The support state is written with String.valueOf, so it appears as the plain
                    // text form of whatever the getter returns.
                    setAttribute("dynamicShortcutSupportState", String.valueOf(itemInfo.getDynamicShortcutSupportState()));
                    // Shortcut info and icon are turned into strings by ShortcutUtils before being
                    // written. If a helper returns null, setAttribute writes an empty value.
                    setAttribute("info", ShortcutUtils.getShortcutInfoStr(itemInfo.getShortcutInfo()));
                    setAttribute("icon", ShortcutUtils.getShortcutIconStr(itemInfo.getShortcutIcon()));

                    mSerializer.endTag("", "shortcut");


                    OplusFileLog.d(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: deep shortcut, itemInfo is " + itemInfo);
                    result = true;
                } catch (Exception e) {
                    LogUtils.e(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: deep shortcut, itemInfo is " + itemInfo +
                            ", e: " + e);
                }
                break;

            case 3:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);

                    mSerializer.startTag("", "folder");
                    setAttribute("_id", toString(itemInfo.getId()));
                    setAttribute("title", itemInfo.getTitle());
                    setAttribute("container", toString(itemInfo.getContainer()));
                    setAttribute("screenId", toString(itemInfo.getOldScreenId()));
                    setAttribute("screen", toString(itemInfo.getScreenId()));
                    setAttribute("cellX", toString(itemInfo.getCellX()));
                    setAttribute("cellY", toString(itemInfo.getCellY()));
                    // Folders carry spans and a recommend id, but no package, class or intent.
                    setAttribute("spanX", toString(itemInfo.getSpanX()));
                    setAttribute("spanY", toString(itemInfo.getSpanY()));
                    setAttribute("recommendId", toString(itemInfo.getRecommendId()));
                    mSerializer.endTag("", "folder");

                    OplusFileLog.d(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: folder, itemInfo is " + itemInfo);
                    result = true;
                } catch (Exception e) {
                    LogUtils.e(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: folder, itemInfo is " + itemInfo +
                            ", e: " + e);
                }
                break;

            case 4:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);

                    mSerializer.startTag("", "widget");
                    setAttribute("_id", toString(itemInfo.getId()));
                    setAttribute("intent", itemInfo.getIntent());
                    setAttribute("packageName", itemInfo.getPackageName());
                    setAttribute("className", itemInfo.getClassName());
                    setAttribute("container", toString(itemInfo.getContainer()));
                    setAttribute("screenId", toString(itemInfo.getOldScreenId()));
                    setAttribute("screen", toString(itemInfo.getScreenId()));
                    setAttribute("cellX", toString(itemInfo.getCellX()));
                    setAttribute("cellY", toString(itemInfo.getCellY()));
                    setAttribute("spanX", toString(itemInfo.getSpanX()));
                    setAttribute("spanY", toString(itemInfo.getSpanY()));
                    // Widgets keep both the numeric widget id and the provider string, next to
                    // their cell position and span.
                    setAttribute("appWidgetId", toString(itemInfo.getAppWidgetId()));
                    setAttribute("restored", toString(itemInfo.getStatus()));
                    setAttribute("appWidgetProvider", itemInfo.getAppWidgetProvider());
                    mSerializer.endTag("", "widget");

                    OplusFileLog.d(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: widget, itemInfo is " + itemInfo);
                    result = true;
                } catch (Exception e) {
                    LogUtils.e(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: widget, itemInfo is " + itemInfo +
                            ", e: " + e);
                }
                break;

            case 5:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);

                    mSerializer.startTag("", "card");
                    setAttribute("_id", toString(itemInfo.getId()));
                    setAttribute("title", itemInfo.getTitle());
                    setAttribute("container", toString(itemInfo.getContainer()));
                    setAttribute("screenId", toString(itemInfo.getOldScreenId()));
                    setAttribute("screen", toString(itemInfo.getScreenId()));
                    setAttribute("cellX", toString(itemInfo.getCellX()));
                    setAttribute("cellY", toString(itemInfo.getCellY()));
                    setAttribute("user_id", toString(itemInfo.getUserId()));
                    setAttribute("spanX", toString(itemInfo.getSpanX()));
                    setAttribute("spanY", toString(itemInfo.getSpanY()));
                    setAttribute("appWidgetId", toString(itemInfo.getAppWidgetId()));
                    // Cards add a type, a service id and a category to the widget-like fields. The
                    // service id is written as a string, the other two as numbers.
                    setAttribute("card_type", toString(itemInfo.getCardType()));
                    setAttribute("service_id", itemInfo.getServiceId());
                    setAttribute("card_category", toString(itemInfo.getCardCategory()));
                    setAttribute("appWidgetProvider", itemInfo.getAppWidgetProvider());
                    mSerializer.endTag("", "card");

                    OplusFileLog.d(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: card, itemInfo is " + itemInfo);
                    result = true;
                } catch (Exception e) {
                    LogUtils.e(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: card, itemInfo is " + itemInfo +
                            ", e: " + e);
                }
                break;

            case 6:
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT);

                    mSerializer.startTag("", "url_shortcut");
                    setAttribute("_id", toString(itemInfo.getId()));
                    setAttribute("intent", itemInfo.getIntent());
                    setAttribute("title", itemInfo.getTitle());
                    setAttribute("packageName", itemInfo.getPackageName());
                    setAttribute("container", toString(itemInfo.getContainer()));
                    setAttribute("screenId", toString(itemInfo.getOldScreenId()));
                    setAttribute("screen", toString(itemInfo.getScreenId()));
                    setAttribute("cellX", toString(itemInfo.getCellX()));
                    setAttribute("cellY", toString(itemInfo.getCellY()));
                    setAttribute("rank", toString(itemInfo.getRank()));
                    setAttribute("user_id", toString(itemInfo.getUserId()));
                    // iconType is always written. The icon package and resource follow only for
                    // type 0, so other types leave those two attributes out.
                    setAttribute("iconType", toString(itemInfo.getIconType()));
                    // icon type 0: icon comes from a package resource
                    if (itemInfo.getIconType() == 0) {
                        LogUtils.d("Backup", LayoutXMLGenerator.TAG,
                                "ADD backup iconPack-Source "
                                        + itemInfo.getIconPackage() + "-" + itemInfo.getIconResource());

                        setAttribute("iconPackage", itemInfo.getIconPackage());
                        setAttribute("iconResource", itemInfo.getIconResource());
                    }
                    setAttribute("restored", toString(itemInfo.getStatus()));
                    setAttribute("profileId", toString(itemInfo.getProfileId()));
                    setAttribute("dynamicShortcutSupportState", String.valueOf(itemInfo.getDynamicShortcutSupportState()));
                    setAttribute("info", ShortcutUtils.getShortcutInfoStr(itemInfo.getShortcutInfo()));
                    setAttribute("icon", ShortcutUtils.getShortcutIconStr(itemInfo.getShortcutIcon()));

                    mSerializer.endTag("", "url_shortcut");

                    OplusFileLog.d(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: shortcut, itemInfo is " + itemInfo);
                    result = true;
                } catch (Exception e) {
                    LogUtils.e(LayoutXMLGenerator.TAG,
                            "generateOneItemInfo -- itemType: shortcut, itemInfo is " + itemInfo +
                            ", e: " + e);
                }
                break;
            // Types outside 1 to 6 write nothing and fall through to return false.
            default:
              // nothing to do
        }

        return result;
    }

    /**
     * Returns everything the writer holds, including output from earlier documents on this
     * instance. Read it after the matching end method, because endDocument is what flushes the
     * serializer's output into the writer.
     */
    public String getXmlInputString() {
        return mStringWriter.toString();
    }
}
