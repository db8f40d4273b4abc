/*
 * Rebuilds launcher layouts and device settings from backup XML. getRestoreModeDataList reads one
 * XML string per LauncherMode and hands it to parseBackupDataModeFromXml, which first checks the
 * LAYOUT header in its own pass, then makes a second pull-parser pass that dispatches each start
 * tag to a helper and builds a BackupDataModel holding drawer settings, grid size, screens and
 * item lists grouped by integer key. While parsing cards and stacks it records entries in
 * AddCardManager's static maps, and getRestoreModeDataList persists the collected placeholder card
 * types once every mode is done. parseDeviceLayoutParameter scans a separate device XML, applies
 * most settings immediately as side effects, and returns only the grid size, compact flag and
 * launcher mode, falling back to compat defaults when the content is empty or parsing fails.
 */
package com.android.launcher.backup.backrestore.restore;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.util.SparseArray;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FontManager;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LightOsCardFeatureUtil;
import com.android.launcher.backup.OplusCustomLauncherRestorePluginInjector;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo;
import com.android.launcher.backup.mode.BackupRestoreContract.DeviceLayoutParameter;
import com.android.launcher.backup.mode.BackupRestoreContract.DrawerModeSetting;
import com.android.launcher.backup.mode.BackupRestoreContract.LayoutInfo;
import com.android.launcher.backup.mode.BackupRestoreContract.ModeLayoutParameter;
import com.android.launcher.backup.mode.BackupRestoreContract.ScreenInfo;
import com.android.launcher.backup.rus.DynamicShortcutSupportManager;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.LayoutXMLUtils;
import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher.bottomsearch.BottomSearchCompat;
import com.android.launcher.custom.OplusToolUtils;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.recommend.SwitchManageHelper;
import com.android.launcher.guide.DrawerGuideManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher3.AutoInstallsLayout;
import com.android.launcher3.aer.OplusSharedPreferenceHelper;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.branch.BranchSearchHelper;
import com.android.launcher3.card.CardPermissionManager;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.ota.AddCardManager;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.search.IndicatorEntry;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.android.launcher3.util.IntSparseArrayMap;
import com.android.launcher3.widget.WidgetAlignUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.SystemPropertiesHelper;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.quickstep.applock.OplusLockBackupRestoreManager;
import com.oplus.quickstep.locksetting.ui.RecentStyleLayoutPreference;
import com.oplus.quickstep.memory.MemoryInfoManager;
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger;

import java.io.FileDescriptor;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps no instance or static state of its own; every method is static and works on the string or
 * parser it is given, so anything carried between calls lives in the managers and preference
 * stores these methods write to.
 */
public class LayoutXMLParser {
    public static final String TAG = "BR-Launcher_LayoutXMLParser";
    /**
     * Prefix for log and statistics messages from parseBackupDataModeFromXml; the trailing space
     * separates it from the mode name that always follows.
     */
    private static final String LOG_PARSER = "parseBackupDataModeFromXml ";

    /**
     * Walks LauncherMode.values() rather than the map's keys, so the result follows enum
     * declaration order and any map entry is looked up only by a known mode. A mode with no
     * descriptor, an unavailable file, or a parse that returns null adds nothing, so an empty map
     * yields an empty list; the placeholder-card save still runs in that case.
     */
    public static List<BackupDataModel> getRestoreModeDataList(ArrayMap<LauncherMode, FileDescriptor> xmlFileMap) {
        List<BackupDataModel> list = new ArrayList<>();
        for (LauncherMode mode : LauncherMode.values()) {
            FileDescriptor restoreXmlFile = xmlFileMap.get(mode);
            if (restoreXmlFile != null && LayoutXMLUtils.isXmlAvailable(restoreXmlFile)) {
                FileLog.d(TAG, "\ngetRestoreModeDataList -- mode:" + mode);
                // The content may come back null; parseBackupDataModeFromXml checks for that and
                // rejects the mode rather than this method.
                String xmlModeContent = LayoutXMLUtils.getXmlContent(restoreXmlFile);
                BackupDataModel modelData = parseBackupDataModeFromXml(mode, xmlModeContent);
                if (modelData != null) {
                    // The mode is stamped on the model here as well as inside the parser, so every
                    // model in the list carries the mode it was read for.
                    modelData.setMode(mode);
                    list.add(modelData);
                }
            } else {
                LogUtils.d("Backup", TAG, "getRestoreModeDataList, mode:" + mode + " xmlModeRestoreFile is not available");
            }
        }

        // Runs after all modes have been parsed so the distinct card types collected by the card
        // branch of every mode's parse are saved together in one call.
        AddCardManager.saveFailedAddPlaceHolderCardDistinctCardTypesToSp();
        return list;
    }

    /**
     * Scans only as far as the first LAYOUT start tag and returns at once, ignoring all later
     * elements. Attributes that are absent keep their defaults of 0, 0 and false; for example
     * LAYOUT dbVersion="30" with nothing else gives LayoutInfo(30, 0, false). Returns null when
     * there is no LAYOUT tag or when anything throws, such as malformed XML or a non-numeric
     * version, and the caller then rejects the whole mode.
     */
    private static LayoutInfo parseHeaderLayoutInfo(String xmlModeContent) {
        try {
            // Each pass builds a fresh parser over the string, so this header pass and the full
            // pass in parseBackupDataModeFromXml read the same content independently.
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(new StringReader(xmlModeContent));
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String nodeName = pullParser.getName();
                        if ("LAYOUT".equals(nodeName)) {
                            int dBVersion = 0;
                            int minDowngradeVersion = 0;
                            boolean isExpVersion = false;

                            int count = pullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String name = pullParser.getAttributeName(i);
                                String value = pullParser.getAttributeValue(i);
                                if ("dbVersion".equals(name)) {
                                    // A non-numeric value throws NumberFormatException, which the
                                    // catch below turns into a null header for the whole document.
                                    dBVersion = Integer.parseInt(value);
                                } else if ("minDowngradeVersion".equals(name)) {
                                    minDowngradeVersion = Integer.parseInt(value);
                                } else if ("isExpVersion".equals(name)) {
                                    // Boolean.parseBoolean yields true only for "true" in any
                                    // letter case; any other text, including "1", gives false.
                                    isExpVersion = Boolean.parseBoolean(value);
                                }
                            }
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d("Backup", TAG, "parseHeaderLayoutInfo -- dBVersion = " + dBVersion
                                        + ", minDowngradeVersion = " + minDowngradeVersion + ", isExpVersion = " + isExpVersion);
                            }
                            return new LayoutInfo(dBVersion, minDowngradeVersion, isExpVersion);
                        }
                        break;
                }
                // Only START_TAG events are examined; text, end tags and other events just advance
                // the parser.
                type = pullParser.next();
            }
        } catch (Exception e) {
            LogUtils.d("Backup", TAG, "parseHeaderLayoutInfo error occur, e: " + e);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseHeaderLayoutInfo failed, headerLayoutInfo is null");
        }
        return null;
    }

    /**
     * On export builds the flag is converted to 1 or 0 and pushed to PullUpOperatorManager;
     * otherwise it is stored as a boolean preference under the same key name as the XML attribute.
     * Boolean.parseBoolean gives false for null or any text other than "true".
     */
    private static void parsePullUpData(Context ctx, String data) {
        if (FeatureOption.isExp) {
            int isSupport = Boolean.parseBoolean(data) ? 1 : 0;
            PullUpOperatorManager.getInstance().setPullUpSwitch(ctx, isSupport);
        } else {
            LauncherSharedPrefs.putBoolean(ctx, "is_pull_up_gsearch", Boolean.parseBoolean(data));
        }
    }

    /**
     * Reads the namespace-less packageName and category attributes of one APP_CATEGORY_MAP element
     * into the drawer setting's map. An element missing either attribute adds nothing, a repeated
     * package overwrites its earlier category, and any exception is logged and swallowed so one
     * bad entry does not stop the restore.
     */
    private static void addAppCategoryMapItem(XmlPullParser pullParser, HashMap<String, String> appCategoryMap) {
        try {
            String packageName = pullParser.getAttributeValue(null, "packageName");
            String category = pullParser.getAttributeValue(null, "category");
            if ((packageName != null) && (category != null)) {
                appCategoryMap.put(packageName, category);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Backup", TAG, "parseDrawerModeSetting -- packageName " + packageName + " with category " + category + " is added");
                }
            }
        } catch (Exception e) {
            LogUtils.d("Backup", TAG, "addAppCategoryMapItem error occur, e: " + e);
        }
    }

    /**
     * Adds one category-to-order pair from a CATEGORY_ORDER element. A missing or non-numeric
     * order makes Integer.parseInt throw, and the catch skips the entry; a missing category with a
     * valid order is stored under a null key, which HashMap allows. A repeated category keeps the
     * last order read.
     */
    private static void addCategoryOrderItem(XmlPullParser pullParser, HashMap<String, Integer> categoryOrder) {
        try {
            String category = pullParser.getAttributeValue(null, "category");
            int order = Integer.parseInt(pullParser.getAttributeValue(null, "order"));
            categoryOrder.put(category, order);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Backup", TAG, "falcon2 parseDrawerModeSetting -- catogory " + category + " with order "
                        + order + " is added");
            }
        } catch (Exception e) {
            LogUtils.d("Backup", TAG, "addCategoryOrderItem error occur, e: " + e);
        }
    }

    /**
     * Builds the drawer setting from one DRAWER_MODE_SETTING element. Show-app-name,
     * add-to-workspace and global search start from the device's current values, the indicate-app
     * flag starts false, columns start at 4 and the default page at 0; any attribute present
     * overrides its default. A non-numeric column or page count throws out of this method
     * uncaught, so the caller's outer catch returns null for the whole mode.
     */
    private static DrawerModeSetting parseDrawerModeSetting(XmlPullParser pullParser) {
        boolean isShowAppName = LauncherSettingsUtils.isShowAppNameIndrawerMode(LauncherApplication.getAppContext());
        boolean isShowIndicateApp = false;
        boolean isAddedToWorkspace = LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode();
        boolean isAppGlobalSearch = LauncherModeManager.isGlobalSearchInDrawerModeSwitchOn();
        int drawerLayoutColumns = 4;
        int drawerDefaultPageView = 0;
        int count = pullParser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);

            if ("show_indicate_app".equals(name)) {
                isShowIndicateApp = Boolean.parseBoolean(value);
            } else if ("add_app_to_workspace".equals(name)) {
                isAddedToWorkspace = Boolean.parseBoolean(value);
            } else if ("app_global_search".equals(name)) {
                isAppGlobalSearch = Boolean.parseBoolean(value);
            } else if ("drawer_layout_columns".equals(name)) {
                drawerLayoutColumns = Integer.parseInt(value);
            } else if ("drawer_default_page_view".equals(name)) {
                drawerDefaultPageView = Integer.parseInt(value);
            } else if ("show_app_name".equals(name)) {
                isShowAppName = Boolean.parseBoolean(value);
            }
        }

        // The two maps start empty and are filled by later CATEGORY_ORDER and APP_CATEGORY_MAP
        // elements through the returned setting's fields, so the debug log below always reports an
        // empty order map and size 0.
        HashMap<String, Integer> categoryOrder = new HashMap<>();
        HashMap<String, String> appCategoryMap = new HashMap<>();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "parseDrawerModeSetting -- isShowIndicateApp: " + isShowIndicateApp + ", isAddToWorkSpace: " + isAddedToWorkspace +
                ", isAppGlobalSearch: " + isAppGlobalSearch + ", drawerLayoutColumns: " + drawerLayoutColumns + ", defaultDrawerPageView: " +
                drawerDefaultPageView + ", isShowAppName: " + isShowAppName + ", categoryOrder: " + categoryOrder
                + ", appCategoryMap size: " + appCategoryMap.size());
        }
        return new DrawerModeSetting(isShowIndicateApp, isAddedToWorkspace, isAppGlobalSearch,
                drawerLayoutColumns, drawerDefaultPageView, categoryOrder, isShowAppName, appCategoryMap);
    }

    /**
     * Reads legacy and OS8 column and row counts, each defaulting to 0, and lets
     * BackupRestoreUtils.getCellCountForNew pick the grid to use. Returns null, recorded in
     * restore statistics, when either chosen dimension is 0; the caller stores that null as the
     * model's layout parameter. A non-numeric count throws to the caller's outer catch, dropping
     * the mode.
     */
    private static ModeLayoutParameter parseModeLayoutParameter(XmlPullParser pullParser, LauncherMode currentMode) {
        int cellCountX = 0;
        int cellCountY = 0;
        int cellCountXOS8 = 0;
        int cellCountYOS8 = 0;

        int count = pullParser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);
            if ("cellCountX".equals(name)) {
                cellCountX = Integer.parseInt(value);
            } else if ("cellCountY".equals(name)) {
                cellCountY = Integer.parseInt(value);
            } else if ("cellCountX_OS8".equals(name)) {
                cellCountXOS8 = Integer.parseInt(value);
            } else if ("cellCountY_OS8".equals(name)) {
                cellCountYOS8 = Integer.parseInt(value);
            }
        }
        int[] targetCellCount = BackupRestoreUtils.getCellCountForNew(cellCountX, cellCountY, cellCountXOS8, cellCountYOS8);
        // Index 0 is the column count and index 1 the row count; both must be nonzero, so a result
        // such as [4, 0] is rejected.
        if (targetCellCount[0] != 0 && targetCellCount[1] != 0) {
            FileLog.d(TAG, "parseModeLayoutParameter " + currentMode + "-- targetCellCount = " + Arrays.toString(targetCellCount));
            return new ModeLayoutParameter(targetCellCount[0], targetCellCount[1]);
        } else {
            String errorLog = "parseModeLayoutParameter failed, targetCellCount = " + Arrays.toString(targetCellCount);
            LogUtils.d("Backup", TAG, errorLog);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, errorLog);
            return null;
        }
    }

    /**
     * Accepts both the legacy attributes screenId and screenNum, passed through compat helpers
     * together with the value parsed so far, and the direct new_id and screenRank. Attributes are
     * applied in document order, so when both forms appear the one read last decides. -1 marks a
     * value never set.
     */
    private static ScreenInfo parseOneScreenInfo(XmlPullParser pullParser) {
        int newId = -1;
        int screenRank = -1;

        int count = pullParser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = pullParser.getAttributeName(i);
            String value = pullParser.getAttributeValue(i);

            switch (name) {
                case "screenId":
                    newId = BackupRestoreUtils.getRestoredIdCompatOplus60(newId, Integer.parseInt(value));
                    break;
                case "screenNum":
                    screenRank = BackupRestoreUtils.getRestoredScreenRankCompatOplus60(screenRank, Integer.parseInt(value));
                    break;
                case "new_id":
                    newId = Integer.parseInt(value);
                    break;
                case "screenRank":
                    screenRank = Integer.parseInt(value);
                    break;
            }
        }
        // Missing values are only logged and recorded; the screen is still returned with -1 in
        // place, so it reaches the screen list and the later filtering.
        if (newId == -1 || screenRank == -1) {
            String errorLog = "can not parse new id or rank! id = " + newId + ", rank = " + screenRank;
            LogUtils.w("Backup", TAG, errorLog);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, errorLog);
        }
        // The first three constructor arguments are always -1 here; only the new id and rank come
        // from the XML.
        ScreenInfo screenInfo = new ScreenInfo(-1, -1, -1, newId, screenRank);
        FileLog.d(TAG, "parseOneScreenInfo -- screenInfo is " + screenInfo);
        return screenInfo;
    }

    /**
     * Fills one BackupItemInfo from the attributes of the current element. In the newer format,
     * marked by a new_container attribute, the legacy container, screen, cell and rank values go
     * only to the Old...14 fields and the new_* attributes set the placement; otherwise the legacy
     * values set both. As a side effect it adds the item's legacy screen id to invalidPages for
     * new-format items in container -100 that are not stacks.
     */
    private static BackupItemInfo parseOneItemInfo(XmlPullParser pullParser, HashSet<Integer> invalidPages) {
        BackupItemInfo item = new BackupItemInfo();
        boolean newFormat = false;
        int oldScreenId = 0;
        int oldContainer = 0;
        ShortcutInfo shortcutInfo = null;
        ShortcutInfo stringInfo = null;

        int count = pullParser.getAttributeCount();
        // Checked before the loop because the legacy branches below depend on the format
        // regardless of where new_container sits among the attributes.
        if (AutoInstallsLayout.getAttributeValue(pullParser, "new_container") != null) {
            newFormat = true;
        }
        for (int i = 0; i < count; i++) {
            // Each attribute has its own try, so a bad value such as a non-numeric cellX skips
            // only that attribute and the item is still returned with the rest filled in.
            try {
                String attributeName = pullParser.getAttributeName(i);
                String attributeValue = pullParser.getAttributeValue(i);
                switch (attributeName) {
                    case "_id":
                        item.setId(Long.parseLong(attributeValue));
                        break;
                    case "title":
                        item.setTitle(attributeValue);
                        break;
                    case "intent":
                        item.setIntent(attributeValue);
                        break;
                    case "packageName":
                        item.setPackageName(attributeValue);
                        break;
                    case "className":
                        item.setClassName(attributeValue);
                        break;
                    case "container":
                        oldContainer = Integer.parseInt(attributeValue);
                        item.setOldContainer14(oldContainer);
                        // In the legacy format the only container is this one; in the new format
                        // the container comes from new_container instead.
                        if (!newFormat) {
                            item.setContainer(oldContainer);
                        }
                        break;
                    case "screenId":
                        // The legacy screenId is kept only in its own field and never sets the
                        // placement screen.
                        item.setOldScreenId6(Integer.parseInt(attributeValue));
                        break;
                    case "screen":
                        item.setOldScreenId14(Integer.parseInt(attributeValue));
                        if (!newFormat) {
                            item.setScreenId(Integer.parseInt(attributeValue));
                        } else {
                            // In the new format the legacy screen number is held only to feed
                            // invalidPages after the loop; it stays 0 when no screen attribute is
                            // present.
                            oldScreenId = Integer.parseInt(attributeValue);
                        }
                        break;
                    case "cellX":
                        item.setOldCellX14(Integer.parseInt(attributeValue));
                        if (!newFormat) {
                            item.setCellX(Integer.parseInt(attributeValue));
                        }
                        break;
                    case "cellY":
                        item.setOldCellY14(Integer.parseInt(attributeValue));
                        if (!newFormat) {
                            item.setCellY(Integer.parseInt(attributeValue));
                        }
                        break;
                    case "vCellX":
                        item.setVCellX(Integer.parseInt(attributeValue));
                        break;
                    case "vCellY":
                        item.setVCellY(Integer.parseInt(attributeValue));
                        break;
                    case "spanX":
                    case "curSpanX":
                        // spanX and curSpanX both feed the same field and the larger value wins,
                        // with a floor of 1. For example spanX="2" then curSpanX="4" gives 4
                        // unless the item already held a larger span, and spanX="0" on a span of 0
                        // gives 1.
                        item.setSpanX(Math.max(1, Math.max(item.getSpanX(), Integer.parseInt(attributeValue))));
                        break;
                    case "spanY":
                    case "curSpanY":
                        item.setSpanY(Math.max(1, Math.max(item.getSpanY(), Integer.parseInt(attributeValue))));
                        break;
                    case "rank":
                        item.setOldRank14(Integer.parseInt(attributeValue));
                        if (!newFormat) {
                            item.setRank(Integer.parseInt(attributeValue));
                        }
                        break;
                    case "new_container":
                        int newContainer = Integer.parseInt(attributeValue);
                        // Uses oldContainer as parsed so far, so the item is marked as a stack
                        // only when the container attribute came before new_container and the two
                        // differ, the new one is positive, and the old one is nonzero; if
                        // new_container is read first, oldContainer is still 0 and the result is
                        // false.
                        item.setIsStack(newContainer != oldContainer && newContainer > 0 && oldContainer != 0);
                        item.setContainer(newContainer);
                        break;
                    case "new_screen":
                        item.setScreenId(Integer.parseInt(attributeValue));
                        break;
                    case "new_cellX":
                        item.setCellX(Integer.parseInt(attributeValue));
                        break;
                    case "new_cellY":
                        item.setCellY(Integer.parseInt(attributeValue));
                        break;
                    case "new_rank":
                        item.setRank(Integer.parseInt(attributeValue));
                        break;
                    case "appWidgetId":
                        item.setAppWidgetId(Integer.parseInt(attributeValue));
                        break;
                    case "iconType":
                        item.setIconType(Integer.parseInt(attributeValue));
                        break;
                    case "iconPackage":
                        item.setIconPackage(attributeValue);
                        break;
                    case "iconResource":
                        item.setIconResource(attributeValue);
                        break;
                    case "dynamicShortcutSupportState":
                        item.setDynamicShortcutSupportState(Integer.parseInt(attributeValue));
                        break;
                    case "info":
                        // Both shortcut encodings are only held in locals here; the choice between
                        // them is made after all attributes are read.
                        shortcutInfo = ShortcutUtils.getShortcutInfoFromStr(attributeValue);
                        break;
                    case "newInfo":
                        stringInfo = ShortcutUtils.getShortcutInfoFromStrByGson(attributeValue);
                        break;
                    case "icon":
                        item.setShortcutIcon(ShortcutUtils.getShortcutIconFromStr(attributeValue));
                        break;
                    case "options":
                        item.setOptions(Integer.parseInt(attributeValue));
                        break;
                    case "user_id":
                        item.setUserId(Integer.parseInt(attributeValue));
                        break;
                    case "profileId":
                        item.setProfileId(Integer.parseInt(attributeValue));
                        break;
                    case "restored":
                        item.setStatus(Integer.parseInt(attributeValue));
                        break;
                    case "appWidgetProvider":
                        item.setAppWidgetProvider(attributeValue);
                        break;
                    case "card_type":
                        item.setCardType(Integer.parseInt(attributeValue));
                        break;
                    case "recommendId":
                        item.setRecommendId(Integer.parseInt(attributeValue));
                        break;
                    case "service_id":
                        item.setServiceId(attributeValue);
                        break;
                    case "card_category":
                        item.setCardCategory(Integer.parseInt(attributeValue));
                        break;
                    case "editable_attributes":
                        item.setEditableAttrs(Integer.parseInt(attributeValue));
                        break;
                    case "theme_card_identification":
                        item.setCardIdentification(Integer.parseInt(attributeValue));
                        break;
                    case "new_card_type":
                        // A value of -1 is skipped, leaving whatever new card type the item
                        // already had.
                        if (Integer.parseInt(attributeValue) != -1) {
                            item.setNewCardType(Integer.parseInt(attributeValue));
                        }
                        break;
                    case "new_widget_id":
                        // As with new_card_type, -1 leaves the item's existing new widget id in
                        // place.
                        if (Integer.parseInt(attributeValue) != -1) {
                            item.setNewAppWidgetId(Integer.parseInt(attributeValue));
                        }
                        break;
                }
            } catch (Exception e) {
                LogUtils.d("Backup", TAG, "parseOneItemInfo itemInfo is " + item + ", e: " + e);
            }
        }
        // The Gson-decoded newInfo wins over info whenever it decodes to non-null, whatever the
        // attribute order; info is used only as a fallback.
        if (stringInfo != null) {
            item.setShortcutInfo(stringInfo);
        } else if (shortcutInfo != null) {
            item.setShortcutInfo(shortcutInfo);
        }

        // Needs all three conditions: new format, not a stack, and container -100. The recorded
        // legacy screen ids are later compared with each screen's mNewId to decide which screens
        // stay.
        if (newFormat && !item.isStack() && item.getContainer() == -100) {
            invalidPages.add(oldScreenId);
        }
        return item;
    }

    /**
     * Returns true exactly when the screen's mNewId is absent from the set.
     * parseBackupDataModeFromXml uses it as the removeIf predicate, so a true result removes that
     * screen from the list.
     */
    public static boolean isScreenKept(HashSet<Integer> invalidPages, ScreenInfo screenInfo) {
        if (!invalidPages.contains(screenInfo.mNewId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rejects the mode with null, logged to statistics, when the content is null, the header is
     * missing or unreadable, or the backup's minimum downgrade version is above 86. Otherwise it
     * parses every start tag in one flat pass, reading only attributes; nesting is not tracked, so
     * only element order matters. Any exception escaping the per-tag helpers returns null for the
     * whole mode, while AddCardManager entries already added for this mode stay where they are.
     */
    private static BackupDataModel parseBackupDataModeFromXml(LauncherMode currentMode, String xmlModeContent) {
        if (xmlModeContent == null) {
            String errorLog = LOG_PARSER + currentMode + " mode -- xmlModeContent is null!";
            LogUtils.d("Backup", TAG, errorLog);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, errorLog);
            return null;
        }
        LayoutInfo headerLayoutInfo = parseHeaderLayoutInfo(xmlModeContent);
        if (headerLayoutInfo == null) {
            String errorLog = LOG_PARSER + currentMode + " mode -- layoutInfo is null!";
            LogUtils.d("Backup", TAG, errorLog);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, errorLog);
            return null;
        }

        String showparseHeaderLayoutInfo = "parseBackupDataModeFromXml " + currentMode + " mode -- dbVersion = " + headerLayoutInfo.mDbVersion
                + ", minDowngradeVersion = " + headerLayoutInfo.mMinDowngradeVersion + ", isExpVersion = " + headerLayoutInfo.mIsExpVersion
                + ", dynamicShortcutNotSupportList=" + DynamicShortcutSupportManager.getInstance().getDynamicShortcutNotSupportList()
                + ", disableAllDynamicShortcut=" + DynamicShortcutSupportManager.getInstance().getDisableAllDynamicShortcut();
        FileLog.d(TAG, showparseHeaderLayoutInfo);
        BRShortStatistics.INSTANCE.recordRestoreLog(TAG, showparseHeaderLayoutInfo);

        // if minDowngradeVersion of cloud to restore is higher than local db schema version, mean need restore failed
        if (86 < headerLayoutInfo.mMinDowngradeVersion) {
            String log = LOG_PARSER + currentMode + " mode -- cloudDBMinDowngradeVer is over SCHEMA_VERSION!";
            FileLog.d(TAG, log);
            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, log);
            return null;
        }

        BackupDataModel backupDataModel = new BackupDataModel();
        backupDataModel.setMode(currentMode);
        HashSet<Integer> invalidPages = new HashSet<>();
        // Raw SparseArray because its values are lists of two element types, ScreenInfo for
        // screens and BackupItemInfo for everything else.
        SparseArray layoutMap = new SparseArray<>();
        ArrayList<ScreenInfo> screenList = new ArrayList<>();
        ArrayList<BackupItemInfo> appList = new ArrayList<>();
        ArrayList<BackupItemInfo> deepAppList = new ArrayList<>();
        ArrayList<BackupItemInfo> folderList = new ArrayList<>();
        ArrayList<BackupItemInfo> widgetList = new ArrayList<>();
        ArrayList<BackupItemInfo> shortcutList = new ArrayList<>();
        ArrayList<BackupItemInfo> cardList = new ArrayList<>();
        ArrayList<BackupItemInfo> stackList = new ArrayList<>();
        ArrayList<BackupItemInfo> shortcutContainerList = new ArrayList<>();

        try {
            BackupItemInfo itemInfo;
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(new StringReader(xmlModeContent));
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String startTag = pullParser.getName();
                        // A later DRAWER_MODE_SETTING element replaces the earlier setting,
                        // including any category entries already added to it.
                        if ("DRAWER_MODE_SETTING".equals(startTag)) {
                            backupDataModel.setDrawerModeSetting(parseDrawerModeSetting(pullParser));
                        } else if ("CATEGORY_ORDER".equals(startTag)) {
                            // Category elements that come before any DRAWER_MODE_SETTING element
                            // find no setting and are dropped.
                            if (backupDataModel.getDrawerModeSetting() != null) {
                                addCategoryOrderItem(pullParser, backupDataModel.getDrawerModeSetting().mCategoryOrder);
                            }
                        } else if ("APP_CATEGORY_MAP".equals(startTag)) {
                            if (backupDataModel.getDrawerModeSetting() != null) {
                                addAppCategoryMapItem(pullParser, backupDataModel.getDrawerModeSetting().mAppCategoryMap);
                            }
                        } else if ("MODE_PARAMETERS".equals(startTag)) {
                            // May store null when the grid could not be resolved; the mode is
                            // still returned.
                            backupDataModel.setModeLayoutParameter(parseModeLayoutParameter(pullParser, currentMode));
                        } else if ("screen".equals(startTag)) {
                            screenList.add(parseOneScreenInfo(pullParser));
                        } else if ("application".equals(startTag)) {
                            itemInfo = parseOneItemInfo(pullParser, invalidPages);
                            // Only applications get an item type set here; the other branches
                            // leave the type as parsed or as BackupItemInfo defaults it.
                            itemInfo.setItemType(0);
                            appList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: application, itemInfo is " + itemInfo);
                        } else if ("shortcut".equals(startTag)) {
                            itemInfo = parseOneItemInfo(pullParser, invalidPages);
                            // Runs before the file-manager check, so shortcut support details are
                            // updated even for items that are then skipped.
                            Pair<Integer, Integer> supportDetail = BackupRestoreUtils.updateBackupItemShortcutDetail(itemInfo);
                            if (ShortcutUtils.isFileManagerShortcut(itemInfo)) {
                                if (LogUtils.isLoggableInfo()) {
                                    LogUtils.i("Backup", TAG, "parseOneItemInfo: skip file manager shortcut during restore, deepShortcutInfo = " + itemInfo);
                                }
                                // Leaves the switch without adding the item; parsing continues
                                // with the next event because the advance below still runs.
                                break;
                            }
                            deepAppList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: deep shortcut, itemInfo is " + itemInfo +
                                    ((supportDetail != null) ? (", backupDynamicSupportState:" + supportDetail.first + ", restoreDynamicSupportState:" + supportDetail.second) : ", dynamicSupportState error!"));
                        } else if ("folder".equals(startTag)) {
                            itemInfo = parseOneItemInfo(pullParser, invalidPages);
                            folderList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: folder, itemInfo is " + itemInfo);
                        } else if ("widget".equals(startTag)) {
                            itemInfo = parseOneItemInfo(pullParser, invalidPages);
                            widgetList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: widget, itemInfo is " + itemInfo);
                        } else if ("url_shortcut".equals(startTag)) {
                            itemInfo = parseOneItemInfo(pullParser, invalidPages);
                            Pair<Integer, Integer> supportDetail = BackupRestoreUtils.updateBackupItemShortcutDetail(itemInfo);
                            if (ShortcutUtils.isFileManagerShortcut(itemInfo)) {
                                if (LogUtils.isLoggableInfo()) {
                                    LogUtils.i("Backup", TAG, "parseOneItemInfo: skip file manager shortcut during restore, deepShortcutInfo = " + itemInfo);
                                }
                                break;
                            }
                            shortcutList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: shortcut, itemInfo is " + itemInfo +
                                    ((supportDetail != null) ? (", backupDynamicSupportState:" + supportDetail.first + ", restoreDynamicSupportState:" + supportDetail.second) : ", dynamicSupportState error!"));
                        } else if (!AppFeatureUtils.INSTANCE.isLightOSDisableCard() && "card".equals(startTag)) {
                            itemInfo = parseOneItemInfo(pullParser, invalidPages);
                            BackupRestoreUtils.updateCardConvertInfoIfNeedOnRestore(itemInfo);
                            // One converted card info serves both the placeholder bookkeeping and
                            // whichever AddCardManager map the card ends up in.
                            LauncherCardInfo launcherCardInfo = LauncherCardUtil.covertBackupItemInfoToLauncherCardInfo(itemInfo);

                            // A supported card is always kept in cardList, even when its
                            // permission is not yet granted or its type is not currently
                            // available; those cases are only noted in the uncertain list and the
                            // failed-placeholder set.
                            if (LightOsCardFeatureUtil.isSupportLightLowSystemByCardInfo(itemInfo)) {
                                if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
                                    LauncherCardUtil.getUncertainLauncherCardInfoList().add(itemInfo);
                                }
                                if (!CardManager.getInstance().isCardAvailable(itemInfo.getCardType())) {
                                    AddCardManager.addToFailedAddPlaceHolderCardSet(launcherCardInfo.mCardType);
                                }
                                cardList.add(itemInfo);
                                FileLog.d(TAG, "parseOneItemInfo -- itemType: card, itemInfo is "
                                        + itemInfo + ", isisCardAvailable: " + CardManager.getInstance().isCardAvailable(itemInfo.getCardType()));
                                try {
                                    // The card is registered for this mode with no stack item; its
                                    // own try keeps a failure here from dropping the rest of the
                                    // mode.
                                    AddCardManager.addToOldStackMap(currentMode, null, launcherCardInfo);
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "parseOneItemInfo " + currentMode + " card addToOldStackMap e:" + e);
                                }
                            } else {
                                // An unsupported card is left out of cardList and goes only to the
                                // failed-add map for this mode.
                                String errorLog = "parseOneItemInfo -- restore an unavailable card, CardType: "
                                        + itemInfo.getCardType() + ", isisCardAvailable: " + CardManager.getInstance().isCardAvailable(itemInfo.getCardType()) + " itemInfo is " + itemInfo;
                                FileLog.d(TAG, errorLog);
                                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, errorLog);
                                try {
                                    AddCardManager.addToFailedAddCardMap(currentMode, launcherCardInfo);
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "parseOneItemInfo " + currentMode + " card addToFailedAddCardMap e:" + e);
                                }
                            }
                        } else if ("stack".equals(startTag)) {
                            // Stacks are recorded twice: in stackList for the layout and in the
                            // old stack map with no card info.
                            itemInfo = parseOneItemInfo(pullParser, invalidPages);
                            stackList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: stack, itemInfo is " + itemInfo);
                            try {
                                AddCardManager.addToOldStackMap(currentMode, itemInfo, null);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "parseOneItemInfo " + currentMode + " stack addToOldStackMap e:" + e);
                            }
                        } else if ("shortcuts_container".equals(startTag)) {
                            itemInfo = parseOneItemInfo(pullParser, invalidPages);
                            shortcutContainerList.add(itemInfo);
                            FileLog.d(TAG, "parseOneItemInfo -- itemType: shortcut container, itemInfo is " + itemInfo);
                        }
                        break;
                }
                type = pullParser.next();
            }

            try {
                // Diagnostic logging only; the separate try keeps a failure reading the maps from
                // aborting the parse.
                CopyOnWriteArrayList<LauncherCardInfo> failedAddCards =
                        AddCardManager.getFailedAddCardMap().get(currentMode);
                IntSparseArrayMap<?> oldStackMap = (IntSparseArrayMap<?>) AddCardManager.getOldStackMap().get(currentMode);
                LogUtils.toFile(TAG, "parseBackupDataModeFromXml " + currentMode +
                        " mode \nfailedAddCardMap.size:" + (failedAddCards == null ? "null" : failedAddCards.size()) + ", Map=" + failedAddCards +
                        " \noldStackMap.size:" + (oldStackMap == null ? "null" : oldStackMap.size()) + ", Map=" + oldStackMap);
            } catch (Exception e) {
                LogUtils.e(TAG, "parseBackupDataModeFromXml " + currentMode + " mode log failedAddCardInfo e:" + e);
            }
            try {
                // With an empty set no screen is removed. Otherwise, for example desktop items
                // with screen="1" and screen="3" give the set {1, 3}, and screens whose mNewId is
                // 1, 2 and 3 become 1 and 3.
                if (!invalidPages.isEmpty()) {
                    LogUtils.toFile(TAG, "parseBackupDataModeFromXml " + currentMode + " mode before remove screenInfoList=" + screenList);
                    screenList.removeIf((screenInfo) -> LayoutXMLParser.isScreenKept(invalidPages, screenInfo));
                    LogUtils.toFile(TAG, "parseBackupDataModeFromXml " + currentMode + " mode after remove screenInfoList=" + screenList);
                }

                // keys are the item types the lists are restored as
                layoutMap.put(0, screenList);
                layoutMap.put(1, appList);
                layoutMap.put(2, deepAppList);
                layoutMap.put(3, folderList);
                layoutMap.put(4, widgetList);
                // Put order does not matter because SparseArray keeps keys sorted, so key 5 holds
                // cards and key 6 URL shortcuts however the calls are arranged.
                layoutMap.put(6, shortcutList);
                layoutMap.put(5, cardList);
                layoutMap.put(7, stackList);
                layoutMap.put(8, shortcutContainerList);
                backupDataModel.setLayoutMap(layoutMap);
            } catch (Exception e) {
                LogUtils.e(TAG, LOG_PARSER + currentMode + " mode error occur, e: " + e);
                return null;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, LOG_PARSER + currentMode + " mode error occur, e: " + e);
            return null;
        }
        // Reached only when both try blocks completed; screen and item lists may still be empty if
        // the XML held no such elements.
        return backupDataModel;
    }

    /**
     * Reads the device XML and applies most attributes straight away, so a failure partway through
     * leaves the settings already applied in place. When the content is empty, or anything in the
     * try throws, the column count, row count and compact flag fall back to compat defaults, while
     * the OS8 counts and mode keep whatever was parsed before the failure. Attributes not handled
     * here go to the injector when one is given.
     */
    public static DeviceLayoutParameter parseDeviceLayoutParameter(Context context, FileDescriptor xmlFile, OplusCustomLauncherRestorePluginInjector injector) {
        int cellCountX = 0;
        int cellCountY = 0;
        int cellCountXOS8 = 0;
        int cellCountYOS8 = 0;
        boolean isCompact = false;
        // Standard mode is used when the XML has no current_launcher_mode attribute, and also on
        // the empty-content path.
        int newMode = LauncherMode.Standard.getValue();
        // Set when the backup carries the vacancy arrange attribute, so the old arrange type is
        // not forced on after the loop.
        boolean isUseOldArrangeScreenTypeSupport = false;
        // Paired with endRestore after the try, so the lock manager's installed-app and lock-app
        // restores below happen between the two calls.
        OplusLockBackupRestoreManager.getInstance().startRestore();
        try {
            String xmlDeviceContent = LayoutXMLUtils.getXmlContent(xmlFile);
            // Empty content skips parsing entirely, including the forced arrange type after the
            // loop.
            if (TextUtils.isEmpty(xmlDeviceContent)) {
                LogUtils.d("Backup", TAG,
                    "parseDeviceLayoutParameter setDrawerAndStandardDeviceInfoCompatOplus32 4x6 when don't have parameters backup file");
                Pair<int[], Boolean> parameters = BackupRestoreUtils.setDrawerAndStandardDeviceInfoCompatOplus32();
                int[] cellCount = parameters.first;
                cellCountX = cellCount[0];
                cellCountY = cellCount[1];
                isCompact = parameters.second;
            } else {
                XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
                pullParser.setInput(new StringReader(xmlDeviceContent));
                int type = pullParser.getEventType();

                // Every start tag's attributes are scanned whatever the element name, so a key
                // repeated on several elements ends with the last value read. Most numeric values
                // use Integer.parseInt without a local try, so one non-numeric value jumps to the
                // outer catch and the remaining attributes are not applied.
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            int count = pullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String name = pullParser.getAttributeName(i);
                                String value = pullParser.getAttributeValue(i);
                                if ("cellCountX".equals(name)) {
                                    cellCountX = Integer.parseInt(value);
                                } else if ("cellCountY".equals(name)) {
                                    cellCountY = Integer.parseInt(value);
                                } else if ("cellCountX_OS8".equals(name)) {
                                    cellCountXOS8 = Integer.parseInt(value);
                                } else if ("cellCountY_OS8".equals(name)) {
                                    cellCountYOS8 = Integer.parseInt(value);
                                } else if ("isCompact".equals(name)) {
                                    isCompact = Boolean.parseBoolean(value);
                                } else if ("current_launcher_mode".equals(name)) {
                                    newMode = Integer.parseInt(value);
                                } else if ("icon_fallen_switch".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: iconFallenOn = " + value);
                                    // Written with a commit call rather than the plain put used by
                                    // most other keys here.
                                    LauncherSharedPrefs.putBooleanCommit(context, "sp_key_icon_fallen_switch", Boolean.parseBoolean(value));
                                } else if ("dock_expand_switch".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: taskbarExpandAreaEnable = " + value);
                                    TaskbarSettingsConfig.get(context).setTaskbarExpandAreaSettingEnable(Boolean.parseBoolean(value));
                                } else if ("show_taskbar_switch".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: taskbarEnable = " + value);
                                    TaskbarSettingsConfig.get(context).setTaskbarSettingEnableForBackupRestore(Boolean.parseBoolean(value));
                                } else if ("show_breeno_switch".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: breenoEnable = " + value);
                                    TaskbarSettingsConfig.get(context).setTaskbarBreenoSettingEnable(Boolean.parseBoolean(value));
                                } else if ("show_allApps_switch".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: allAppsEnable = " + value);
                                    TaskbarSettingsConfig.get(context).setTaskbarAllAppsSettingEnable(Boolean.parseBoolean(value));
                                } else if ("show_browserNews_switch".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: browserNewsEnable = " + value);
                                    TaskbarSettingsConfig.get(context).setBrowserNewsSettingEnable(Boolean.parseBoolean(value));
                                } else if ("show_globalSearch_switch".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: globalSearchEnable = " + value);
                                    TaskbarSettingsConfig.get(context).setTaskbarGlobalSearchSettingEnable(Boolean.parseBoolean(value));
                                } else if ("show_fileManager_switch".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: fileManagerEnable = " + value);
                                    TaskbarSettingsConfig.get(context).setTaskbarFileManagerSettingEnable(Boolean.parseBoolean(value));
                                } else if ("taskbar_transient_state".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: isTaskbarTransientState = " + value);
                                    // The transient state is stored as 1 or 0 rather than as a
                                    // boolean.
                                    TaskbarSettingsConfig.get(context).setTaskbarTransientStateForBackupRestore(Boolean.parseBoolean(value) ? 1 : 0);
                                } else if ("launcher_layout_locked".equals(name)) {
                                    LauncherSettingsUtils.INSTANCE.setLauncherLayoutLocked(context, Boolean.parseBoolean(value));
                                } else if ("setting_app_startup_anim_speed".equals(name)) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: animSpeedLevel = " + value);
                                    // Written verbatim into the secure settings table under the
                                    // same key name as the XML attribute.
                                    Settings.Secure.putString(context.getContentResolver(), "setting_app_startup_anim_speed", value);
                                } else if ("launcher_slide_down_type".equals(name) || "launcher_slide_down_type_simple".equals(name)) {
                                    // if launcher_slide_down_type write in xml resume it
                                    String slideDownTypeStr = "launcher_slide_down_type_simple";
                                    // The key is chosen from the launcher's current mode, not from
                                    // which of the two attribute names matched.
                                    if (!LauncherModeManager.getInstance().isInSimpleMode()) {
                                        slideDownTypeStr = "launcher_slide_down_type";
                                    }

                                    boolean isSlideDownTypeNeedChanged = FeatureOption.isExp
                                        && !FeatureOption.isRLMDevice
                                        && !BranchManager.INSTANCE.isVodafoneChannel();
                                    // Only the standard-mode key is forced. For example value "2"
                                    // in standard mode on an export build that is not an RLM
                                    // device, not in the excluded branch channel and where
                                    // isPepDevice() is false becomes 5, while the same value in
                                    // simple mode stays 2.
                                    if (slideDownTypeStr.equals("launcher_slide_down_type") &&
                                        isSlideDownTypeNeedChanged &&
                                        (Integer.parseInt(value) != 5) &&
                                        !SystemPropertiesHelper.INSTANCE.isPepDevice()) {
                                        value = String.valueOf(5);
                                    }
                                    SlideDownTypeHelper.setSlideDownTypeWithCheck(context, Integer.parseInt(value));
                                } else if ("user_add_icon_to_launcher_app_list".equals(name)) {
                                    // Comma-separated package list; duplicates collapse in the
                                    // HashSet before it is stored.
                                    String[] values = value.split(",");
                                    HashSet<String> tempSet = new HashSet<>(Arrays.asList(values));
                                    LogUtils.d(TAG,
                                        "USER_ADD_ICON_TO_LAUNCHER_APP_LIST," +
                                            "canAddIconSet,after=" + tempSet);
                                    LauncherSharedPrefs.putStringSet(context, "user_add_icon_to_launcher_app_list", tempSet);
                                } else if ("two_finger_clear_dot".equals(name)) {
                                    String fingerDown = value == null ? "false" : value;
                                    LauncherSharedPrefs.putBoolean(context, "is_finger_clear_dot", Boolean.parseBoolean(fingerDown));
                                } else if ("launcher_bubbletext_font_size".equals(name)){
                                    LauncherSharedPrefs.putString(context, "launcher_bubbletext_font_size", value);
                                    // Records the system font scale in effect when the size was
                                    // restored alongside the size itself.
                                    LauncherSharedPrefs.putFloat(context, "last_launcher_system_font_scale",
                                        context.getResources().getConfiguration().fontScale);
                                    FontManager.INSTANCE.get(context).setFontSizeToSettings(Integer.parseInt(value), false, true);
                                } else if ("launcher_simple_mode_bubbletext_font_size_key".equals(name)){
                                    LauncherSharedPrefs.putString(context, "launcher_simple_mode_bubbletext_font_size_key", value);
                                    LauncherSharedPrefs.putFloat(context, "last_launcher_simple_system_font_scale",
                                        context.getResources().getConfiguration().fontScale);
                                } else if ("super_power_save_launcher_app_list".equals(name)){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: superPowerSaveAppList = " + value);
                                    }
                                    // Skips values that are empty or the literal text "null" or
                                    // "[]".
                                    if (!TextUtils.isEmpty(value) && !value.equals("null") && !value.equals("[]")) {
                                        SuperPowerSaveUtils.saveSuperPowerSaveModelItemInfoList(context, value);
                                    }
                                } else if ("super_power_save_launcher_app_count".equals(name)){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: superPowerSaveAppCount = " + value);
                                    }
                                    LauncherSharedPrefs.putInt(context, "super_power_save_launcher_app_count", Integer.parseInt(value));
                                } else if ("key_recent_style_select".equals(name)){
                                    LogUtils.i("Backup", TAG, "parseDeviceLayoutParameter: recentStyleLayoutType = " + value);
                                    RecentStyleLayoutPreference.Companion.saveBackupRecentStyle(context, value);
                                } else if ("display_memory_information_recent_task".equals(name)){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: recentTaskDisplayRamType = " + value);
                                    }
                                    MemoryInfoManager.getInstance(context).saveMemoDisplaySwitch(Integer.parseInt(value));
                                } else if ("display_phone_manager_entrance".equals(name)){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: recentTaskDisplayPhoneManagerType = " + value);
                                    }
                                    PhoneManagerEntranceManger.Companion.getInstance(context).savePhoneManagerSwitch(Integer.parseInt(value));
                                } else if ("back_up_installed_default_apps".equals(name)){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: installedDefaultApps = " + value);
                                    }
                                    // Both lock-related values are handed to the lock manager
                                    // between its startRestore and endRestore calls.
                                    OplusLockBackupRestoreManager.getInstance().restoreInstalledApps(value);
                                } else if ("back_up_lock_apps".equals(name)){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: lockAppsList = " + value);
                                    }
                                    OplusLockBackupRestoreManager.getInstance().restoreLockApps(value);
                                } else if ("is_optimize_widget".equals(name)) {
                                    LauncherSharedPrefs.putBoolean(context, "is_optimize_widget", Boolean.parseBoolean(value));
                                    // Stores the flag and also passes it to WidgetAlignUtils with
                                    // false as the second argument.
                                    WidgetAlignUtils.INSTANCE.onOptimizeWidget(Boolean.parseBoolean(value), false);
                                    LogUtils.d("Backup", TAG, "parse_is_optimize_widget: value = " + value);
                                } else if ("is_double_click_lock".equals(name)) {
                                    LauncherSharedPrefs.putBoolean(context, "is_double_click_lock", Boolean.parseBoolean(value));
                                    LauncherSettingsUtils.setOplusCustomizeGestureDoubleTouchOffLauncher(Boolean.parseBoolean(value));
                                } else if (TextUtils.equals("show_inputmethod_in_drawer_switch", name)) {
                                    LauncherSharedPrefs.putBoolean(context, "show_inputmethod_in_drawer_switch", Boolean.parseBoolean(value));
                                } else if (TextUtils.equals("is_search_entry_enable", name)) {
                                    IndicatorEntry.setSearchSwitchEnable(context, Boolean.parseBoolean(value));
                                } else if (TextUtils.equals("is_breeno_entry_enable", name)) {
                                    IndicatorEntry.setBreenoSwitchEnable(context, Boolean.parseBoolean(value));
                                } else if (TextUtils.equals("key_indicator_entry_type", name)) {
                                    IndicatorEntry.setIndicatorEntryType(context, Integer.parseInt(value), null);
                                } else if (TextUtils.equals("oplus_customize_personalized_search_switch_status", name)) {
                                    BranchManager branchManager = BranchManager.INSTANCE;
                                    // Applied only when drawer search or global search is
                                    // supported; otherwise the value is dropped without reaching
                                    // the injector.
                                    if (branchManager.supportFeatureDrawerSearch() || branchManager.supportGlobalSearch()) {
                                        if (LogUtils.isLoggableDebug()) {
                                            LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: customize personalized search switch status = " + value);
                                        }
                                        branchManager.enableSearch(context, Boolean.parseBoolean(value));
                                    }
                                } else if (TextUtils.equals("key_docker_bg_switch", name)) {
                                    if (AppFeatureUtils.INSTANCE.getSupportDockerBg()) {
                                        // The pref keeps the boolean while the browser value is
                                        // passed as 1 or 0.
                                        int isUseGlassDocker = Boolean.parseBoolean(value) ? 1 : 0;
                                        LauncherSharedPrefs.putBoolean(context,
                                                "key_docker_bg_switch",
                                                isUseGlassDocker != 0);
                                        OplusToolUtils.INSTANCE.setBrowserSupportDockerBGValue(
                                                context, isUseGlassDocker);
                                    }
                                } else if (TextUtils.equals("key_folder_bg_switch", name)) {
                                    // Like the docker switch, ignored when docker backgrounds are
                                    // not supported.
                                    if (AppFeatureUtils.INSTANCE.getSupportDockerBg()) {
                                        LauncherSharedPrefs.putBoolean(context,
                                                "key_folder_bg_switch",
                                                Boolean.parseBoolean(value));
                                    }
                                } else if (TextUtils.equals("key_enable_branch_search_notification", name) &&
                                           (BranchManager.INSTANCE.supportFeatureDrawerSearch() || BranchManager.INSTANCE.supportGlobalSearch())) {
                                    String logStr = "readLauncherSettingsFromFile -- branch search notification = " + value;
                                    LogUtils.d("Backup", TAG, logStr);
                                    boolean branchSearchReport = Boolean.parseBoolean(value);
                                    LauncherSharedPrefs.putBoolean(context, "key_enable_branch_search_notification", branchSearchReport);
                                    BranchManager branchManager = BranchManager.INSTANCE;
                                    branchManager.enableSearchNotification(context, branchSearchReport);
                                }
                                else if (TextUtils.equals("key_show_global_search_in_drawer", name) &&
                                         BranchManager.INSTANCE.supportGlobalSearch()) {
                                    String logStr = "readLauncherSettingsFromFile -- global search = " + value;
                                    LogUtils.d(TAG, logStr);
                                    // The boolean is passed on as 1 or 0.
                                    BranchSearchHelper.setBranchSearchValue(context, Boolean.parseBoolean(value) ? 1 : 0);
                                }
                                else if (TextUtils.equals("is_pull_up_gsearch", name) && PullUpOperatorManager.getInstance().isSupportPullUp()) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: pull up= " + value);
                                    // This key carries a boolean, handled by parsePullUpData,
                                    // while support_standard_pull_up below carries an integer
                                    // passed straight to the manager.
                                    parsePullUpData(context, value);
                                }
                                else if (TextUtils.equals("support_standard_pull_up", name) && PullUpOperatorManager.getInstance().isSupportPullUp()) {
                                    LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: pull up= " + value);
                                    PullUpOperatorManager.getInstance().setPullUpSwitch(context, Integer.parseInt(value));
                                }
                                else if(TextUtils.equals("recommend_switch", name)){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: recommend switch = " + value);
                                    }
                                    OplusSharedPreferenceHelper.getInstance(context).putBooleanPref("recommend_switch", Boolean.parseBoolean(value));
                                    // The value is always stored in shared preferences, but pushed
                                    // to SwitchManageHelper only when it already has an instance.
                                    if (SwitchManageHelper.isInstance()) {
                                        boolean enable = Boolean.parseBoolean(value);
                                        SwitchManageHelper.getInstance(context).restoreRecommendValue(enable);
                                    }
                                }
                                else if(TextUtils.equals("folder_content_recommend_switch",name) && FeatureOption.getSIsSupportFolderContentRecommend()){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: folder recommend content switch = " + value);
                                    }
                                    // Applied only when folder content recommendation is
                                    // supported.
                                    FolderRecommendUtils.setAppStoreContentRecommend(context, Integer.parseInt(value));
                                } else if(TextUtils.equals("used_drawer_mode", name)){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: used drawer mode = " + value);
                                    }
                                    DrawerGuideManager.INSTANCE.setUsedDrawerMode(context, Boolean.parseBoolean(value));
                                } else if(TextUtils.equals("max_drawer_guide_show_count", name)){
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d("Backup", TAG, "parseDeviceLayoutParameter: drawer guide count = " + value);
                                    }
                                    DrawerGuideManager.INSTANCE.setDrawerGuideCount(context, Integer.parseInt(value));
                                } else if(TextUtils.equals("app_hidden_list", name)){
                                    DeepProtectedAppsManager.getInstance(context).saveAppHiddenRestoreInfo(value);
                                } else if(TextUtils.equals("enable_no_app_title", name)){
                                    WordlessDesktopHelper.setSwitchValueToLauncher(Boolean.parseBoolean(value), true);
                                }
                                else if(TextUtils.equals("is_pad_use_vacancy_arrange_type", name)) {
                                    try {
                                        ScreenRotationHelper.getInstance().setUseOldArrangeType(Boolean.parseBoolean(value));
                                    } catch (Exception e) {
                                        LogUtils.e(TAG,"parseDeviceLayoutParameter setUseOldArrangeType e:"+e);
                                    }
                                    // Set even when the call above threw, so the forced default
                                    // after the loop is still skipped.
                                    isUseOldArrangeScreenTypeSupport = true;
                                } else if(TextUtils.equals("export_dock_bottom_setting_search_is_enable", name)) {
                                    try {
                                        // Errors are caught locally so a bad bottom-search value
                                        // does not abort the remaining attributes.
                                        BottomSearchCompat.exportRestoreBottomSearchState(context, Integer.parseInt(value));
                                    } catch (Exception e) {
                                        LogUtils.e(TAG,"parseDeviceLayoutParameter launcher qsb switch e:" + e);
                                    }
                                } else if (injector != null) {
                                    injector.readLauncherSettings(context, name, value);
                                }
                            }
                            break;
                    }
                    type = pullParser.next();
                }
                // Runs only after a full parse of non-empty content; the empty-content and failure
                // paths leave the arrange type untouched.
                if (!isUseOldArrangeScreenTypeSupport) {
                    try {
                        ScreenRotationHelper.getInstance().setUseOldArrangeType(true);
                    } catch (Exception e) {
                        LogUtils.e(TAG,"parseDeviceLayoutParameter setUseOldArrangeType true e:"+e);
                    }
                }
            }
        } catch (Exception e) {
            // Covers any exception in reading or parsing; the compat defaults replace the column
            // count, row count and compact flag but not values parsed before the failure.
            LogUtils.e(TAG, "parseDeviceLayoutParameter setDrawerAndStandardDeviceInfoCompatOplus32 4x6 when don't have parameters backup file, e: " + e);
            Pair<int[], Boolean> parameters = BackupRestoreUtils.setDrawerAndStandardDeviceInfoCompatOplus32();
            int[] cellCount = parameters.first;
            cellCountX = cellCount[0];
            cellCountY = cellCount[1];
            isCompact = parameters.second;
        }
        // Runs on every path that reaches here, whether the content was empty, parsed fully or
        // failed.
        OplusLockBackupRestoreManager.getInstance().endRestore();

        // The final grid always goes through getCellCountForNew, including the fallback case,
        // where the OS8 counts are 0 unless they were parsed before a failure.
        int[] targetCellCount = BackupRestoreUtils.getCellCountForNew(cellCountX, cellCountY, cellCountXOS8, cellCountYOS8);
        FileLog.d(TAG, "parseDeviceLayoutParameter -- targetCellCountX = " + targetCellCount[0] + ", targetCellCountY = "
                + targetCellCount[1] + ", newIsCompactLayout = " + isCompact + ", newMode = " + newMode);
        // Unlike parseModeLayoutParameter, a zero dimension is not rejected here; the result is
        // returned as computed.
        return new DeviceLayoutParameter(targetCellCount[0], targetCellCount[1], isCompact, LauncherMode.create(newMode));
    }
}
