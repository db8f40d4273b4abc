/*
 * Turns launcher backup XML into restore data for each launcher mode, plus a device-wide layout
 * parameter. getRestoreModeDataList walks every LauncherMode, reads that mode's file and passes
 * its text to parseBackupDataModeFromXml. That method parses the string twice: first through
 * parseHeaderLayoutInfo to check the LAYOUT header's versions, then in a full pull-parser pass
 * that sends each start tag to a per-tag helper and collects the results in lists keyed in a
 * SparseArray. parseDeviceLayoutParameter reads a separate parameters file. Besides the grid size,
 * it writes many settings into preferences, secure settings and managers as it meets their
 * attributes, and hands unmatched attributes to the plugin injector. All members are static and
 * keep no state of their own between calls.
 */
package com.android.launcher.backup.restore;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.util.SparseArray;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.util.FontManager;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.backup.OplusCustomLauncherRestorePluginInjector;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.rus.DynamicShortcutSupportManager;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.LayoutXMLUtils;
import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.recommend.SwitchManageHelper;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher3.aer.OplusSharedPreferenceHelper;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.card.CardPermissionManager;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.dot.AppUpdateDotManager;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.search.SearchEntry;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.quickstep.applock.OplusLockBackupRestoreManager;
import com.oplus.quickstep.memory.MemoryInfoManager;

import java.io.FileDescriptor;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * layout XML 解析类
 */
public class LayoutXMLParser {
    /**
     * Tag shared by every log call and restore-statistics record in this class.
     */
    public static final String TAG = "BR-Launcher_LayoutXMLParser";

    /**
     * Prefix for messages from parseBackupDataModeFromXml; the mode and the reason for failure
     * follow it.
     */
    private static final String LOG_PARSER = "parseBackupDataModeFromXml ";


    /**
     * Builds one BackupDataModel per mode whose file is usable, in LauncherMode declaration order.
     * Modes whose file is unavailable, or whose content fails the header, version or body parse,
     * are left out. The result may therefore be shorter than the number of modes, or empty. The
     * map is only read.
     */
    public static List<BackupDataModel> getRestoreModeDataList(ArrayMap<LauncherMode, FileDescriptor> xmlContentMap) {
        List<BackupDataModel> modeList = new ArrayList<>();

        // Iterating the enum rather than the map fixes the output order, whatever order the map
        // itself holds.
        for (LauncherMode mode : LauncherMode.values()) {
            FileDescriptor xmlModeRestoreFile = xmlContentMap.get(mode);
            // An unavailable file is skipped before any content is read, so no header check or
            // content log happens for that mode.
            if (!LayoutXMLUtils.isXmlAvailable(xmlModeRestoreFile)) {
                LogUtils.d("Backup", TAG, "getRestoreModeDataList, mode:" + mode + " xmlModeRestoreFile is not available");
                continue;
            }

            FileLog.d(TAG, "\ngetRestoreModeDataList -- mode:" + mode);
            String xmlModeContent = LayoutXMLUtils.getXmlContent(xmlModeRestoreFile);

            // Returns null for null content, a missing header, a too-high minimum downgrade
            // version or any exception in the body pass; such modes are dropped here.
            BackupDataModel modeData = parseBackupDataModeFromXml(mode, xmlModeContent);
            if (modeData != null) {
                modeData.setMode(mode);
                modeList.add(modeData);
            }
        }

        return modeList;
    }

    /**
     * 从XML文件中解析backup数据
     *
     * @return 备份数据实体类
     */
    private static BackupDataModel parseBackupDataModeFromXml(LauncherMode mode, String xmlModeContent) {
        // 内容为空或缺少 "LAYOUT" 头部 Info 时无法解析
        if (xmlModeContent == null) {
            // Only null content stops here. An empty string goes on to parseHeaderLayoutInfo,
            // which returns null when it finds no LAYOUT tag.
            String failedLog = LOG_PARSER + mode + " mode -- xmlModeContent is null!";
            LogUtils.d("Backup", TAG, failedLog);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, failedLog);
            return null;
        }

        // The header is read in its own parse of the same string, so a file without a LAYOUT start
        // tag is rejected before any item is built.
        BackupRestoreContract.LayoutInfo layoutInfo = parseHeaderLayoutInfo(xmlModeContent);
        if (layoutInfo == null) {
            String failedLog = LOG_PARSER + mode + " mode -- layoutInfo is null!";
            LogUtils.d("Backup", TAG, failedLog);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, failedLog);
            return null;
        }

        // Written to both the file log and restore statistics, so each mode's header values and
        // the current dynamic shortcut restrictions appear next to the item logs that follow.
        String parseVersionInfo = LOG_PARSER + mode + " mode -- dbVersion = " + layoutInfo.mDbVersion
                + ", minDowngradeVersion = " + layoutInfo.mMinDowngradeVersion
                + ", isExpVersion = " + layoutInfo.mIsExpVersion
                + ", dynamicShortcutNotSupportList="
                + DynamicShortcutSupportManager.getInstance().getDynamicShortcutNotSupportList()
                + ", disableAllDynamicShortcut="
                + DynamicShortcutSupportManager.getInstance().getDisableAllDynamicShortcut();
        FileLog.d(TAG, parseVersionInfo);
        BRShortStatistics.INSTANCE.recordRestoreLog(TAG, parseVersionInfo);

        // 76 为当前数据库 SCHEMA_VERSION
        if (76 < layoutInfo.mMinDowngradeVersion) {
            // Example: a header with minDowngradeVersion="77" rejects the whole mode. A value of
            // 76 or less continues, including the default 0 when the attribute is absent.
            String failedLog = LOG_PARSER + mode + " mode -- cloudDBMinDowngradeVer is over SCHEMA_VERSION!";
            FileLog.d(TAG, failedLog);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, failedLog);
            return null;
        }

        // Created before the try so the catch can discard it by setting it to null.
        BackupDataModel modeData = new BackupDataModel();
        modeData.setMode(mode);

        // key: 0 屏幕, 1 应用, 2 deep shortcut, 3 文件夹, 4 小部件, 5 卡片, 6 快捷方式
        SparseArray equipmentLayoutList = new SparseArray<>();
        // Each list is filled in document order as matching tags are met. It stays empty, not
        // null, when the file has no such tag.
        List<BackupRestoreContract.ScreenInfo> screensList = new ArrayList<>();
        List<BackupRestoreContract.BackupItemInfo> allAppsList = new ArrayList<>();
        List<BackupRestoreContract.BackupItemInfo> deepShortcutHotseatList = new ArrayList<>();
        List<BackupRestoreContract.BackupItemInfo> folderLayoutList = new ArrayList<>();
        List<BackupRestoreContract.BackupItemInfo> widgetsList = new ArrayList<>();
        List<BackupRestoreContract.BackupItemInfo> appShortcutList = new ArrayList<>();
        List<BackupRestoreContract.BackupItemInfo> cardList = new ArrayList<>();

        try {
            int eventType;

            // A fresh parser over the same string; nothing is carried over from the header pass.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            // StringReader用于读取String数据，适用于XML字符串位于内存中的情况
            // XmlPullParser用于读取XML字符串，在使用这个Java类之前需要先进行赋值操作，而setInpu()方法就完成了这部分操作
            parser.setInput(new StringReader(xmlModeContent));

            // 获取事件类型
            eventType = parser.getEventType();
            // Reused across iterations; each branch overwrites them before reading them.
            String itemTag;
            BackupRestoreContract.BackupItemInfo itemInfo;
            Pair<Integer, Integer> dynamicSupportState;

            // 切换到下一个Tag(Restore不需要对 TAB 进行解析)
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only START_TAG does any work. Nesting is not tracked, so a tag is handled the
                // same wherever it sits. Tags not matched below, including LAYOUT itself, are
                // passed over.
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    // 开始Tag
                    case XmlPullParser.START_TAG:
                        itemTag = parser.getName();
                        if ("DRAWER_MODE_SETTING".equals(itemTag)) {
                            // If several DRAWER_MODE_SETTING tags appear, the last one wins.
                            modeData.setDrawerModeSetting(parseDrawerModeSetting(parser));
                        } else if ("MODE_PARAMETERS".equals(itemTag)) {
                            // May set null when the computed grid has a zero side; the mode is
                            // still returned in that case. A later MODE_PARAMETERS tag overwrites
                            // an earlier one.
                            modeData.setModeLayoutParameter(parseModeLayoutParameter(parser, mode));
                        } else if ("screen".equals(itemTag)) {
                            // A non-numeric id or rank attribute throws out of parseOneScreenInfo,
                            // lands in the catch below and discards the whole mode.
                            screensList.add(parseOneScreenInfo(parser));
                        } else if ("application".equals(itemTag)) {
                            itemInfo = parseOneItemInfo(parser);
                            // Only application items get an item type set here; the other tags
                            // keep whatever BackupItemInfo holds by default.
                            itemInfo.setItemType(0);
                            allAppsList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: application, itemInfo is " + itemInfo);
                        } else if ("shortcut".equals(itemTag)) {
                            itemInfo = parseOneItemInfo(parser);
                            // Yields the backup and restore dynamic-support states as a pair, or
                            // null. A null result only changes the log text; the item is kept
                            // either way.
                            dynamicSupportState = BackupRestoreUtils.updateBackupItemShortcutDetail(itemInfo);
                            deepShortcutHotseatList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: deep shortcut, itemInfo is "
                                    + itemInfo + (dynamicSupportState == null
                                    ? ", dynamicSupportState error!"
                                    : ", backupDynamicSupportState:"
                                    + dynamicSupportState.first
                                    + ", restoreDynamicSupportState:"
                                    + dynamicSupportState.second));
                        } else if ("folder".equals(itemTag)) {
                            itemInfo = parseOneItemInfo(parser);
                            folderLayoutList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: folder, itemInfo is " + itemInfo);
                        } else if ("widget".equals(itemTag)) {
                            itemInfo = parseOneItemInfo(parser);
                            widgetsList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: widget, itemInfo is " + itemInfo);
                        } else if ("url_shortcut".equals(itemTag)) {
                            itemInfo = parseOneItemInfo(parser);
                            // Same pair handling as for deep shortcuts; the item goes to the app
                            // shortcut list even when the pair is null.
                            dynamicSupportState = BackupRestoreUtils.updateBackupItemShortcutDetail(itemInfo);
                            appShortcutList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: shortcut, itemInfo is "
                                    + itemInfo + (dynamicSupportState == null
                                    ? ", dynamicSupportState error!"
                                    : ", backupDynamicSupportState:"
                                    + dynamicSupportState.first
                                    + ", restoreDynamicSupportState:"
                                    + dynamicSupportState.second));
                        } else if ("card".equals(itemTag)) {
                            itemInfo = parseOneItemInfo(parser);
                            // A card is skipped only when its type is unavailable while card
                            // permission is granted. With permission not granted, the card is kept
                            // whatever its availability. For example, an unavailable card type is
                            // still restored when permission is denied.
                            if (!CardManager.getInstance().isCardAvailable(itemInfo.getCardType())
                                    && CardPermissionManager.getInstance().isPermissionAllowed()) {
                                String message = "parseOneItemInfo -- restore an unavailable card, "
                                        + "CardType: " + itemInfo.getCardType();
                                FileLog.d(TAG, message);
                                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, message);
                            } else {
                                if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
                                    // With permission not granted, the item is also added to
                                    // LauncherCardUtil's list, in addition to cardList below.
                                    LauncherCardUtil.getUncertainLauncherCardInfoList().add(itemInfo);
                                }
                                cardList.add(itemInfo);
                                FileLog.d(TAG, "parseOneItemInfo -- itemType: card, itemInfo is " + itemInfo);
                            }
                        }
                        break;
                    // 结束Tag
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }

                // Advancing at the bottom of the loop lets the first event, START_DOCUMENT, pass
                // through the switch as well.
                eventType = parser.next();
            }

            // Keys follow the mapping in the comment above. Keys 5 and 6 are put in reverse order,
            // which has no effect because SparseArray orders entries by key.
            equipmentLayoutList.put(0, screensList);
            equipmentLayoutList.put(1, allAppsList);
            equipmentLayoutList.put(2, deepShortcutHotseatList);
            equipmentLayoutList.put(3, folderLayoutList);
            equipmentLayoutList.put(4, widgetsList);
            equipmentLayoutList.put(6, appShortcutList);
            equipmentLayoutList.put(5, cardList);

            // Reached only when the whole pass finishes; an exception skips this and leaves the
            // result null.
            modeData.setLayoutMap(equipmentLayoutList);
        } catch (Exception e) {
            // Any failure in the body pass ends in a null result rather than a partial model,
            // including a NumberFormatException from screen or mode-parameter attributes.
            LogUtils.d("Backup", TAG, "parseBackupDataModeFromXml error occur, e: " + e);
            modeData = null;
        }

        return modeData;
    }

    /**
     * 解析 Layout 参数信息
     *
     * @param context    context
     * @param byteBuffer xml 数据
     * @return 参数对象
     */
    public static BackupRestoreContract.DeviceLayoutParameter parseDeviceLayoutParameter(Context context, FileDescriptor byteBuffer, OplusCustomLauncherRestorePluginInjector mInjector) {
        // Zero stands for an attribute missing from the file; these values are passed to
        // getCellCountForNew as they are.
        int cellCountX = 0;
        int cellCountY = 0;
        int cellCountXOs8 = 0;
        int cellCountYOs8 = 0;
        boolean isCompact = false;
        // 用于保存旧设备现在的模式信息，默认为标准模式
        int currentLauncherMode = LauncherMode.Standard.getValue();
        // Set only from back_up_is_has_super_lock_function. It is handed to the lock manager after
        // the parse whether the parse succeeded or not.
        boolean isHasSuperLockFunction = false;

        // Paired with endRestore below. Both run on every path because the catch does not rethrow,
        // so the restoreInstalledApps and restoreLockApps calls in the loop always fall between
        // them.
        OplusLockBackupRestoreManager.getInstance().startRestore();

        // 解析XML中存储地Layout重要信息
        try {
            // Null or empty content takes the fallback path and skips parsing entirely.
            String xmlContent = LayoutXMLUtils.getXmlContent(byteBuffer);
            if (TextUtils.isEmpty(xmlContent)) {
                LogUtils.d("Backup", TAG,
                        "parseDeviceLayoutParameter setDrawerAndStandardDeviceInfoCompatOplus32 4x6 "
                                + "when don't have parameters backup file");
                // Fallback grid: first[0] and first[1] give columns and rows, and second gives the
                // compact flag. The OS8 counts stay 0 on this path.
                Pair<int[], Boolean> results = BackupRestoreUtils.setDrawerAndStandardDeviceInfoCompatOplus32();
                cellCountX = results.first[0];
                cellCountY = results.first[1];
                isCompact = results.second;
            } else {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(xmlContent));

                // 获取事件类型
                int eventType = parser.getEventType();
                int attrCount;
                String tagAttr;
                String tagValue;

                // 循环遍历XML
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // 获取解析的标签
                    if (eventType == XmlPullParser.START_TAG) {
                        // Attributes are scanned on every start tag, whatever its name, so an
                        // attribute is acted on wherever it appears. When an attribute repeats,
                        // the later value is applied last.
                        attrCount = parser.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            tagAttr = parser.getAttributeName(i);
                            tagValue = parser.getAttributeValue(i);

                            // Each recognised attribute is applied as soon as it is read. If a
                            // later value throws, the writes already made stay in place, while the
                            // grid values fall back in the catch.
                            if ("cellCountX".equals(tagAttr)) {
                                cellCountX = Integer.parseInt(tagValue);
                            } else if ("cellCountY".equals(tagAttr)) {
                                cellCountY = Integer.parseInt(tagValue);
                            } else if ("cellCountX_OS8".equals(tagAttr)) {
                                cellCountXOs8 = Integer.parseInt(tagValue);
                            } else if ("cellCountY_OS8".equals(tagAttr)) {
                                cellCountYOs8 = Integer.parseInt(tagValue);
                            } else if ("isCompact".equals(tagAttr)) {
                                // Boolean.parseBoolean ignores case, yields false for any other
                                // text and never throws.
                                isCompact = Boolean.parseBoolean(tagValue);
                            } else if ("current_launcher_mode".equals(tagAttr)) {
                                // 旧设备备份时模式
                                currentLauncherMode = Integer.parseInt(tagValue);
                            } else if ("icon_fallen_switch".equals(tagAttr)) {
                                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: iconFallenOn = " + tagValue);
                                LauncherSharedPrefs.putBooleanCommit(context,
                                        "sp_key_icon_fallen_switch", Boolean.parseBoolean(tagValue));
                            } else if ("dock_expand_switch".equals(tagAttr)) {
                                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: taskbarExpandAreaEnable = "
                                        +  tagValue);
                                TaskbarSettingsConfig.get(context).setTaskbarExpandAreaSettingEnable(Boolean.parseBoolean(tagValue));
                            } else if ("show_taskbar_switch".equals(tagAttr)) {
                                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: taskbarEnable = "
                                        +  tagValue);
                                TaskbarSettingsConfig.get(context).setTaskbarSettingEnableForBackupRestore(Boolean.parseBoolean(tagValue));
                            } else if ("show_allApps_switch".equals(tagAttr)) {
                                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: allAppsEnable = "
                                        +  tagValue);
                                TaskbarSettingsConfig.get(context).setTaskbarAllAppsSettingEnable(Boolean.parseBoolean(tagValue));
                            } else if ("show_globalSearch_switch".equals(tagAttr)) {
                                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: globalSearchEnable = "
                                        +  tagValue);
                                TaskbarSettingsConfig.get(context).setTaskbarGlobalSearchSettingEnable(Boolean.parseBoolean(tagValue));
                            } else if ("show_fileManager_switch".equals(tagAttr)) {
                                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: fileManagerEnable = "
                                        +  tagValue);
                                TaskbarSettingsConfig.get(context).setTaskbarFileManagerSettingEnable(Boolean.parseBoolean(tagValue));
                            } else if ("show_longpress_switch".equals(tagAttr)) {
                                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: longPressEnable = "
                                        +  tagValue);
                                TaskbarSettingsConfig.get(context).setTaskbarLongPressSettingEnable(Boolean.parseBoolean(tagValue));
                            } else if ("launcher_layout_locked".equals(tagAttr)) {
                                LauncherSettingsUtils.INSTANCE.setLauncherLayoutLocked(
                                        context, Boolean.parseBoolean(tagValue));
                            } else if ("setting_app_startup_anim_speed".equals(tagAttr)) {
                                // Stored as raw text with no parsing.
                                Settings.Secure.putString(context.getContentResolver(),
                                        "setting_app_startup_anim_speed", tagValue);
                            } else if ("launcher_slide_down_type".equals(tagAttr)
                                    || "launcher_slide_down_type_simple".equals(tagAttr)) {
                                // The standard and simple-mode keys share one setter, so whichever
                                // comes later in the file decides the stored slide-down type.
                                SlideDownTypeHelper.setSlideDownTypeWithCheck(context, Integer.parseInt(tagValue));
                            } else if ("launcher_bubbletext_font_size".equals(tagAttr)) {
                                // The string is stored before Integer.parseInt below runs. A
                                // non-numeric size is therefore saved, then throws, ending the
                                // scan and switching the grid to the fallback values.
                                LauncherSharedPrefs.putString(context, "launcher_bubbletext_font_size", tagValue);
                                // Records the system font scale in effect at restore time next to
                                // the restored size.
                                LauncherSharedPrefs.putFloat(context, "last_launcher_system_font_scale", context.getResources().getConfiguration().fontScale);
                                FontManager.INSTANCE.get(context).setFontSizeToSettings(Integer.parseInt(tagValue), false);
                            } else if ("launcher_simple_mode_bubbletext_font_size_key".equals(tagAttr)) {
                                // The simple-mode size is only stored together with the current
                                // scale; it is not pushed to FontManager.
                                LauncherSharedPrefs.putString(context, "launcher_simple_mode_bubbletext_font_size_key", tagValue);
                                LauncherSharedPrefs.putFloat(context, "last_launcher_simple_system_font_scale", context.getResources().getConfiguration().fontScale);
                            } else if ("super_power_save_launcher_app_list".equals(tagAttr)) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: superPowerSaveAppList = "
                                            +  tagValue);
                                }
                                // Empty text and the literal strings "null" and "[]" all mean no
                                // list was backed up, so nothing is saved.
                                if (!TextUtils.isEmpty(tagValue) && !tagValue.equals("null") && !tagValue.equals("[]")) {
                                    SuperPowerSaveUtils.saveSuperPowerSaveModelItemInfoList(context, tagValue);
                                }
                            } else if ("super_power_save_launcher_app_count".equals(tagAttr)) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: superPowerSaveAppCount = "
                                        +  tagValue);
                                }
                                // A non-numeric count throws and sends control to the catch.
                                int recommendedFreezeCount = Integer.parseInt(tagValue);
                                LauncherSharedPrefs.putInt(context, "super_power_save_launcher_app_count", recommendedFreezeCount);
                            } else if ("display_memory_information_recent_task".equals(tagAttr)) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: recentTaskDisplayRamType = "
                                        +  tagValue);
                                }
                                int ramType = Integer.parseInt(tagValue);
                                MemoryInfoManager.getInstance(context).saveMemoDisplaySwitch(ramType);
                            } else if ("back_up_installed_default_apps".equals(tagAttr)) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: installedDefaultApps = "
                                        +  tagValue);
                                }
                                // Runs between the startRestore and endRestore calls that bracket
                                // this method.
                                OplusLockBackupRestoreManager.getInstance().restoreInstalledApps(tagValue);
                            } else if ("back_up_lock_apps".equals(tagAttr)) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: lockAppsList = "
                                        +  tagValue);
                                }
                                OplusLockBackupRestoreManager.getInstance().restoreLockApps(tagValue);
                            } else if ("back_up_is_has_super_lock_function".equals(tagAttr)) {
                                LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: isHasSuperLockFunction = "
                                        +  tagValue);
                                // Unlike Boolean.parseBoolean, this comparison is case-sensitive.
                                // Only the exact text "true" sets the flag, so "TRUE" leaves it
                                // false.
                                isHasSuperLockFunction = String.valueOf(true).equals(tagValue);
                            } else if ("update_dot_switch_state".equals(tagAttr)) {
                                boolean enable = Boolean.parseBoolean(tagValue);
                                LauncherSharedPrefs.putBoolean(context, "update_dot_switch_state", enable);
                                // The value is stored and also passed to AppUpdateDotManager's
                                // change handler.
                                AppUpdateDotManager.getInstance(context).onAppUpdateDotChange(enable);
                            } else if ("is_double_click_lock".equals(tagAttr)) {
                                LauncherSharedPrefs.putBoolean(context, "is_double_click_lock",
                                        Boolean.parseBoolean(tagValue));
                            } else if ("key_is_show_search_box".equals(tagAttr) && FeatureOption.isRLMDevice && BottomSearchManager.INSTANCE.featureSupport()) {
                                boolean checkState = Boolean.parseBoolean(tagValue);
                                LauncherSharedPrefs.putBooleanCommit(context, "key_store_from_backup", true);
                                LauncherSharedPrefs.putBooleanCommit(context, "key_is_show_search_box", checkState);
                            } else if (TextUtils.equals("show_inputmethod_in_drawer_switch", tagAttr)) {
                                LauncherSharedPrefs.putBoolean(context, "show_inputmethod_in_drawer_switch",
                                        Boolean.parseBoolean(tagValue));
                            } else if (TextUtils.equals("is_search_entry_enable", tagAttr)) {
                                SearchEntry.setSwitchEnable(context, Boolean.parseBoolean(tagValue), null);
                            } else if (TextUtils.equals("oplus_customize_personalized_search_switch_status", tagAttr)) {
                                // Here the feature check sits inside the branch. With the feature
                                // off, the value is dropped rather than forwarded to the injector.
                                if (BranchManager.featureSupport()) {
                                    if (LogUtils.isLogOpen()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: " +
                                                "customize personalized search switch status = " + tagValue);
                                    }
                                    BranchManager.INSTANCE.enableSearch(context, Boolean.parseBoolean(tagValue));
                                }
                            } else if (TextUtils.equals("key_enable_branch_search_notification", tagAttr)
                                    && BranchManager.featureSupport()) {
                                LogUtils.d("Backup", TAG, "readLauncherSettingsFromFile -- branch search notification = " + tagValue);
                                boolean notifyOpen = Boolean.parseBoolean(tagValue);
                                LauncherSharedPrefs.putBoolean(context, "key_enable_branch_search_notification", notifyOpen);
                                BranchManager.INSTANCE.enableSearchNotification(context, notifyOpen);
                            } else if (TextUtils.equals("is_pull_up_gsearch", tagAttr)
                                    && PullUpOperatorManager.getInstance().isSupportPullUp()) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter:"
                                            + " pull up google search = " + tagValue);
                                }
                                LauncherSharedPrefs.putBoolean(context, "is_pull_up_gsearch",
                                        Boolean.parseBoolean(tagValue));
                            } else if (TextUtils.equals("recommend_switch", tagAttr)) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: "
                                            + "recommend switch = " + tagValue);
                                }

                                // Saved to preferences in every case. SwitchManageHelper is
                                // updated only when isInstance reports an instance, so getInstance
                                // is not called otherwise.
                                OplusSharedPreferenceHelper.getInstance(context).putBooleanPref("recommend_switch",
                                        Boolean.parseBoolean(tagValue));
                                if (SwitchManageHelper.isInstance()) {
                                    SwitchManageHelper.getInstance(context).restoreRecommendValue(Boolean.parseBoolean(tagValue));
                                }
                            } else if (TextUtils.equals("folder_content_recommend_switch", tagAttr)
                                    && FeatureOption.getSIsSupportFolderContentRecommend()) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.d(
                                            "Backup",
                                            TAG,
                                            "parseDeviceLayoutParameter: folder recommend content switch = " + tagValue
                                    );
                                }

                                // A non-numeric value throws and sends control to the catch.
                                FolderRecommendUtils.getSInstance().setAppStoreContentRecommend(
                                        context,
                                        Integer.parseInt(tagValue));
                            } else {
                                // Every attribute not matched above is forwarded here, including
                                // gated ones whose condition failed and attributes from any tag
                                // this chain does not know.
                                mInjector.readLauncherSettings(context, tagAttr, tagValue);
                            }
                        }
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            // Also reached for errors after the scan has started. Settings already written stay,
            // cellCountXOs8 and cellCountYOs8 keep any values read so far, and only X, Y and
            // isCompact are replaced.
            LogUtils.e(TAG, "parseDeviceLayoutParameter setDrawerAndStandardDeviceInfoCompatOplus32 4x6 "
                    + "when don't have parameters backup file, e: " + e);
            Pair<int[], Boolean> results = BackupRestoreUtils.setDrawerAndStandardDeviceInfoCompatOplus32();
            cellCountX = results.first[0];
            cellCountY = results.first[1];
            isCompact = results.second;
        }
        // Runs after the try on both paths, so the lock manager always receives a value. It is
        // false when the attribute was missing or the parse failed before reaching it.
        OplusLockBackupRestoreManager.getInstance().restoreIsHasSuperLockFunction(isHasSuperLockFunction);
        OplusLockBackupRestoreManager.getInstance().endRestore();

        // 根据新设备参数计算是否发生格式变化(最终迁移时，使用的模式会确定那套cellCountX、cellCountY)
        int[] targetCellCount = BackupRestoreUtils.getCellCountForNew(
                cellCountX, cellCountY, cellCountXOs8, cellCountYOs8);

        // Logs the final grid with the compact flag and mode.
        String parseParamInfo = "parseDeviceLayoutParameter --"
                + " targetCellCountX = " + targetCellCount[0]
                + ", targetCellCountY = " + targetCellCount[1]
                + ", newIsCompactLayout = " + isCompact
                + ", newMode = " + currentLauncherMode;
        FileLog.d(TAG, parseParamInfo);

        // The mode is the value read from current_launcher_mode before any failure, or Standard
        // when none was read.
        return new BackupRestoreContract.DeviceLayoutParameter(
                targetCellCount[0], targetCellCount[1], isCompact, LauncherMode.create(currentLauncherMode));
    }

    // ********************** private methods **********************************************************************
    private static BackupRestoreContract.DrawerModeSetting parseDrawerModeSetting(XmlPullParser parser) {
        // 添加应用到工作区的默认值
        boolean isAddToWorkSpace = LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode();
        // 全局搜索的默认值
        boolean isAppGlobalSearch = LauncherModeManager.isGlobalSearchInDrawerModeSwitchOn();

        // Unlike the other two settings, this one defaults to false rather than to a
        // LauncherModeManager value.
        boolean isShowIndicateApp = false;

        // 通过getAttributeXXX获取属性个数和属性值
        int count = parser.getAttributeCount();
        String attrName;
        String attrValue;
        // Reads only the current start tag's attributes and never advances the parser, so the main
        // loop's position is unchanged. Unknown attributes are ignored.
        for (int i = 0; i < count; i++) {
            attrName = parser.getAttributeName(i);
            attrValue = parser.getAttributeValue(i);

            // A present but malformed value such as "yes" turns the setting off instead of keeping
            // its default, because parseBoolean returns false for it.
            if ("show_indicate_app".equals(attrName)) {
                isShowIndicateApp = Boolean.parseBoolean(attrValue);
            } else if ("add_app_to_workspace".equals(attrName)) {
                isAddToWorkSpace = Boolean.parseBoolean(attrValue);
            } else if ("app_global_search".equals(attrName)) {
                isAppGlobalSearch = Boolean.parseBoolean(attrValue);
            }
        }
        if (LogUtils.isLogOpen()) {
            String log = "parseDrawerModeSetting -- isShowIndicateApp: "
                    + isShowIndicateApp + ", isAddToWorkSpace: "
                    + isAddToWorkSpace + ", isAppGlobalSearch: "
                    + isAppGlobalSearch;
            LogUtils.d("Backup", TAG, log);
        }

        // Arguments in constructor order: indicate-app, add-to-workspace, global search.
        return new BackupRestoreContract.DrawerModeSetting(
                isShowIndicateApp, isAddToWorkSpace, isAppGlobalSearch);
    }

    /**
     * 解析 LAYOUT 信息头
     *
     * @param xmlContent xml 数据
     * @return 头 Info 对象。如果失败为null，则表示xxx.xml不合格
     */
    private static BackupRestoreContract.LayoutInfo parseHeaderLayoutInfo(String xmlContent) {
        // Stays null unless a LAYOUT start tag is reached.
        BackupRestoreContract.LayoutInfo headerLayoutInfo = null;
        try {
            // 创建XmlPullParserFactory编译工厂类的实例，再通过XmlPullParserFactory编译工厂类的实例创建XML解析器类的实例
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            XmlPullParser parser = factory.newPullParser();

            // StringReader用于读取String数据，适用于XML字符串位于内存中的情况
            // XmlPullParser用于读取XML字符串，在使用这个Java类之前需要先进行赋值操作，而setInpu()方法就完成了这部分操作
            parser.setInput(new StringReader(xmlContent));

            // 获取事件类型
            int eventType = parser.getEventType();

            int attrCount;
            String tagAttr;
            String tagValue;

            // Attributes missing from the LAYOUT tag keep these values, so a header with none of
            // them passes the caller's downgrade check with 0.
            int dbVersion = 0;
            int minDowngradeVersion = 0;
            boolean isExpVersion = false;

            // 切换到下一个Tag(Restore不需要对 TAB 进行解析)
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // LAYOUT XML 属性
                if (eventType == XmlPullParser.START_TAG
                        && ("LAYOUT".equals(parser.getName()))) {
                    // Only the first LAYOUT tag is read. The method returns from inside the loop,
                    // so content after that tag, even malformed content, is never parsed here.
                    attrCount = parser.getAttributeCount();
                    for (int j = 0; j < attrCount; j++) {
                        tagAttr = parser.getAttributeName(j);
                        tagValue = parser.getAttributeValue(j);

                        if ("dbVersion".equals(tagAttr)) {
                            // A non-numeric version throws into the catch below; the method then
                            // returns null, which rejects the mode.
                            dbVersion = Integer.parseInt(tagValue);
                        } else if ("minDowngradeVersion".equals(tagAttr)) {
                            minDowngradeVersion = Integer.parseInt(tagValue);
                        } else if ("isExpVersion".equals(tagAttr)) {
                            isExpVersion = Boolean.parseBoolean(tagValue);
                        }
                    }
                    if (LogUtils.isLogOpen()) {
                        String log = "parseHeaderLayoutInfo -- dBVersion = "
                                + dbVersion + ", minDowngradeVersion = "
                                + minDowngradeVersion + ", isExpVersion = "
                                + isExpVersion;
                        LogUtils.d("Backup", TAG, log);
                    }
                    headerLayoutInfo = new BackupRestoreContract.LayoutInfo(dbVersion, minDowngradeVersion, isExpVersion);
                    return headerLayoutInfo;
                }
                // Tags before LAYOUT are skipped without reading their attributes.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Parse errors and malformed numbers both end here, and the result is null just as
            // when no LAYOUT tag exists.
            LogUtils.d("Backup", TAG, "parseHeaderLayoutInfo error occur, e: " + e);
        }

        if (LogUtils.isLogOpen()) {
            LogUtils.d("Backup", TAG, "parseHeaderLayoutInfo failed, headerLayoutInfo is null");
        }
        return null;
    }

    /**
     * 解析 Layout 参数信息
     *
     * @param parser 当前解析器Parser
     * @return 参数对象
     */
    private static BackupRestoreContract.ModeLayoutParameter parseModeLayoutParameter(XmlPullParser parser, LauncherMode mode) {
        // Attributes missing from the tag stay 0.
        int cellCountX = 0;
        int cellCountY = 0;
        int cellCountXOs8 = 0;
        int cellCountYOs8 = 0;

        // 逐个属性获取Layout信息(当前模式下，需要使用的 cellCountXXX 的值)
        int attrCount = parser.getAttributeCount();
        String tagAttr;
        String tagValue;
        // Only the current tag is read. A non-numeric value is not caught here: it throws to the
        // caller, whose catch discards the whole mode.
        for (int i = 0; i < attrCount; i++) {
            tagAttr = parser.getAttributeName(i);
            tagValue = parser.getAttributeValue(i);

            if ("cellCountX".equals(tagAttr)) {
                cellCountX = Integer.parseInt(tagValue);
            } else if ("cellCountY".equals(tagAttr)) {
                cellCountY = Integer.parseInt(tagValue);
            } else if ("cellCountX_OS8".equals(tagAttr)) {
                cellCountXOs8 = Integer.parseInt(tagValue);
            } else if ("cellCountY_OS8".equals(tagAttr)) {
                cellCountYOs8 = Integer.parseInt(tagValue);
            }
        }

        // 根据新设备参数计算是否发生格式变化，最终迁移时，使用的模式会确定那套cellCountX、cellCountY
        int[] targetCellCount = BackupRestoreUtils.getCellCountForNew(
                cellCountX, cellCountY, cellCountXOs8, cellCountYOs8);

        // A zero side means no usable grid. For example, if the computed result were {5, 0}, null
        // is returned and stored as the mode's layout parameter.
        if (targetCellCount[0] == 0 || targetCellCount[1] == 0) {
            String failedLog = "parseModeLayoutParameter failed, targetCellCount = "
                    + Arrays.toString(targetCellCount);
            LogUtils.d("Backup", TAG, failedLog);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, failedLog);
            return null;
        }

        FileLog.d(TAG, "parseModeLayoutParameter " + mode
                + "-- targetCellCount = " + Arrays.toString(targetCellCount));
        // Index 0 is the column count and index 1 the row count.
        return new BackupRestoreContract.ModeLayoutParameter(targetCellCount[0], targetCellCount[1]);
    }

    /**
     * 解析布局信息
     *
     * @param parser 当前解析器Parser
     * @return item 对象
     */
    private static BackupRestoreContract.BackupItemInfo parseOneItemInfo(XmlPullParser parser) {
        // XML每个item的属性都是不一样的，统一初始化
        BackupRestoreContract.BackupItemInfo itemInfo = new BackupRestoreContract.BackupItemInfo();
        String itemAttrName;
        String itemNodeValue;

        // Each attribute has its own try. A bad value such as _id="abc" is logged and skipped
        // alone, so an item is always returned, possibly with some fields left at their defaults.
        int itemAttrCount = parser.getAttributeCount();
        for (int i = 0; i < itemAttrCount; i++) {
            try {
                itemAttrName = parser.getAttributeName(i);

                itemNodeValue = parser.getAttributeValue(i);
                if ("_id".equals(itemAttrName)) {
                    // Parsed as a long, unlike the int fields below.
                    itemInfo.setId(Long.parseLong(itemNodeValue));
                } else if ("title".equals(itemAttrName)) {
                    itemInfo.setTitle(itemNodeValue);
                } else if ("intent".equals(itemAttrName)) {
                    itemInfo.setIntent(itemNodeValue);
                } else if ("packageName".equals(itemAttrName)) {
                    itemInfo.setPackageName(itemNodeValue);
                } else if ("className".equals(itemAttrName)) {
                    itemInfo.setClassName(itemNodeValue);
                } else if ("container".equals(itemAttrName)) {
                    itemInfo.setContainer(Integer.parseInt(itemNodeValue));
                } else if ("screenId".equals(itemAttrName)) {
                    // 备份时记录的原 screenId
                    itemInfo.setOldScreenId(Integer.parseInt(itemNodeValue));
                } else if ("screen".equals(itemAttrName)) {
                    // Here screenId holds the id recorded at backup, while screen sets the screen
                    // id used for the restored item.
                    itemInfo.setScreenId(Integer.parseInt(itemNodeValue));
                } else if ("cellX".equals(itemAttrName)) {
                    itemInfo.setCellX(Integer.parseInt(itemNodeValue));
                } else if ("cellY".equals(itemAttrName)) {
                    itemInfo.setCellY(Integer.parseInt(itemNodeValue));
                } else if ("spanX".equals(itemAttrName)) {
                    itemInfo.setSpanX(Integer.parseInt(itemNodeValue));
                } else if ("spanY".equals(itemAttrName)) {
                    itemInfo.setSpanY(Integer.parseInt(itemNodeValue));
                } else if ("rank".equals(itemAttrName)) {
                    itemInfo.setRank(Integer.parseInt(itemNodeValue));
                } else if ("appWidgetId".equals(itemAttrName)) {
                    itemInfo.setAppWidgetId(Integer.parseInt(itemNodeValue));
                } else if ("iconType".equals(itemAttrName)) {
                    itemInfo.setIconType(Integer.parseInt(itemNodeValue));
                } else if ("iconPackage".equals(itemAttrName)) {
                    itemInfo.setIconPackage(itemNodeValue);
                } else if ("iconResource".equals(itemAttrName)) {
                    itemInfo.setIconResource(itemNodeValue);
                } else if ("dynamicShortcutSupportState".equals(itemAttrName)) {
                    itemInfo.setDynamicShortcutSupportState(Integer.parseInt(itemNodeValue));
                } else if ("info".equals(itemAttrName)) {
                    // Decoded from its string form by ShortcutUtils. An exception there skips only
                    // this attribute.
                    itemInfo.setShortcutInfo(ShortcutUtils.getShortcutInfoFromStr(itemNodeValue));
                } else if ("icon".equals(itemAttrName)) {
                    // Same per-attribute handling as info; a failed decode leaves the icon unset.
                    itemInfo.setShortcutIcon(ShortcutUtils.getShortcutIconFromStr(itemNodeValue));
                } else if ("user_id".equals(itemAttrName)) {
                    itemInfo.setUserId(Integer.parseInt(itemNodeValue));
                } else if ("profileId".equals(itemAttrName)) {
                    itemInfo.setProfileId(Integer.parseInt(itemNodeValue));
                } else if ("restored".equals(itemAttrName)) {
                    // The restored attribute feeds the item's status field.
                    itemInfo.setStatus(Integer.parseInt(itemNodeValue));
                } else if ("appWidgetProvider".equals(itemAttrName)) {
                    itemInfo.setAppWidgetProvider(itemNodeValue);
                } else if ("card_type".equals(itemAttrName)) {
                    itemInfo.setCardType(Integer.parseInt(itemNodeValue));
                } else if ("recommendId".equals(itemAttrName)) {
                    itemInfo.setRecommendId(Integer.parseInt(itemNodeValue));
                } else if ("service_id".equals(itemAttrName)) {
                    itemInfo.setServiceId(itemNodeValue);
                } else if ("card_category".equals(itemAttrName)) {
                    itemInfo.setCardCategory(Integer.parseInt(itemNodeValue));
                }
            } catch (Exception e) {
                // Logs the partly filled item together with the exception, then moves on to the
                // next attribute.
                LogUtils.e(TAG, "parseOneItemInfo itemInfo is "
                        + itemInfo + ", e: " + e);
            }
        }
        return itemInfo;
    }

    /**
     * 解析桌面信息
     *
     * @param parser 当前解析器Parser
     * @return 桌面信息
     */
    private static BackupRestoreContract.ScreenInfo parseOneScreenInfo(XmlPullParser parser) {
        // -1 marks a value not found in the tag.
        int id = -1;
        int rank = -1;

        // 逐个属性获取Screen(为了处理6.0 备份信息问题，逐个解析)
        int count = parser.getAttributeCount();
        String tagAttr;
        String tagValue;
        // Attribute order matters. new_id and screenRank overwrite whatever came before them,
        // while screenId and screenNum pass the current id or rank into the compat helpers, which
        // decide the result. Example: new_id="3" then screenRank="1" gives id 3 and rank 1. A
        // non-numeric value throws to the caller.
        for (int i = 0; i < count; i++) {
            tagAttr = parser.getAttributeName(i);
            tagValue = parser.getAttributeValue(i);

            if ("new_id".equals(tagAttr)) {
                id = Integer.parseInt(tagValue);
            } else if ("screenId".equals(tagAttr)) {
                // 兼容 6.0 备份数据的 screenId
                id = BackupRestoreUtils.getRestoredIdCompatOplus60(id, Integer.parseInt(tagValue));
            } else if ("screenNum".equals(tagAttr)) {
                // 兼容 6.0 备份数据的 screenNum
                rank = BackupRestoreUtils.getRestoredScreenRankCompatOplus60(rank, Integer.parseInt(tagValue));
            } else if ("screenRank".equals(tagAttr)) {
                rank = Integer.parseInt(tagValue);
            }
        }

        String parseInfo;
        // A missing id or rank is only logged. The ScreenInfo is still built with -1 and returned
        // to the caller's screen list.
        if (id == -1 || rank == -1) {
            parseInfo = "can not parse new id or rank! id = " + id + ", rank = " + rank;
            LogUtils.w("Backup", TAG, parseInfo);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, parseInfo);
        }

        // The first three constructor values are fixed at -1 here; only the id and rank come from
        // the tag.
        BackupRestoreContract.ScreenInfo screenInfo = new BackupRestoreContract.ScreenInfo(-1, -1, -1, id, rank);
        parseInfo = "parseOneScreenInfo -- screenInfo is " + screenInfo;
        FileLog.d(TAG, parseInfo);
        return screenInfo;
    }
}
