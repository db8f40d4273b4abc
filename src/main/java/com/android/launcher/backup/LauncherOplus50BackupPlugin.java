/*
 * Backs up the launcher's workspace layout and a set of launcher settings as XML files under
 * mSDLauncherBackupPath. prepare reads the device grid parameters and, if the base step succeeded,
 * starts a LayoutXMLComposer. onBackup builds layout data for a fixed 4x6 grid, stores screens
 * under key 0 and item lists under keys 1 to 4 of a SparseArray, and feeds them to the composer;
 * it then writes the settings XML to launcher_layout_parameters.xml. onEnd finishes the composer
 * and writes launcher_layout.xml, deleting it on failure. The shared mIsBackupSucceed flag carries
 * success through every step, and once it is false the later layout and settings work is skipped.
 */
package com.android.launcher.backup;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherLayoutUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.debug.ErrorLogUtils;
import com.android.launcher.R;
import com.android.launcher.bean.WorkSpaceScreenData;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.settings.LauncherIconFallenFragment;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.views.OplusLauncherBottomSearchView;
import com.android.launcher3.aer.OplusSharedPreferenceHelper;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.memory.MemoryInfoManager;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import logging.LogMessageUtils;
import logging.LogErrorUtils;
import logvalues.LogValueUtils;

/**
 * Backs up the workspace layout in the 4x6 grid format together with the launcher settings.
 * */
public class LauncherOplus50BackupPlugin extends LauncherBackupPlugin {
    private static final String TAG = "LauncherOplus50BackupPlugin";

    // use for backup launcher layout
    private LayoutXMLComposer mLayoutXMLComposerForColor32;
    /**
     * Created in prepare and filled in onBackup: key 0 holds the screen list, keys 1 to 4 hold the
     * desktop, hotseat-list, folder and widget item lists that writeLayoutDBToXML serializes.
     */
    private SparseArray<ArrayList<?>> mLayoutMapForOplus32;
    /**
     * The fixed 4x6 target grid: the layout data is generated for it, rectToCellColosOS32 caps
     * spans at it, and initLayoutParameters compares the device grid against it.
     */
    private static final int DEFAULT_CELL_COUNT_X_FOR_OPLUS32 = 4;
    private static final int DEFAULT_CELL_COUNT_Y_FOR_OPLUS32 = 6;
    /**
     * The device's real grid, read in initLayoutParameters; it is written to the settings file
     * after checkCellCountCompatibility, not used to build the layout data.
     */
    private int mCellCountX = 0;
    private int mCellCountY = 0;
    private boolean mIsCompactLayout = false;
    public static final String LAUNCHER_LAYOUT_PARAMETERS_XML = "launcher_layout_parameters.xml";
    public static final String LAUNCHER_SHORTCUTS_SETTINGS_XML = "launcher_shortcuts_settings.xml";
    /**
     * Starts true, but initLayoutParameters overwrites it, and the value it leaves is the one
     * written as icon_fallen_switch.
     */
    private boolean mIsIconFallenOn = true;

    @Override
    public void prepare() {
        // The base prepare decides the initial mIsBackupSucceed; each early return below leaves
        // the map and composer unset, which is why onBackup and onEnd test the flag before
        // touching them.
        super.prepare();

        if(!mIsBackupSucceed){
            return;
        }
        // Must run before the composer is created, because it can set mIsBackupOneXmlOnly, which
        // onBackup and onEnd use to skip the layout file.
        initLayoutParameters();
        if(!mIsBackupSucceed){
            return;
        }
        mLayoutMapForOplus32 = new SparseArray<ArrayList<?>>();
        mLayoutXMLComposerForColor32 = new LayoutXMLComposer();
        // A failed startCompose marks the whole backup as failed, so neither XML file is written
        // later.
        mIsBackupSucceed = mLayoutXMLComposerForColor32.startCompose();
    }


    @Override
    public void onBackup(Bundle bundle) {
        // The layout part runs only when everything so far succeeded and the device grid does not
        // already qualify for the single-XML path.
        if (mIsBackupSucceed && !mIsBackupOneXmlOnly) {
            // Layout data is always generated for the fixed 4x6 grid, whatever mCellCountX and
            // mCellCountY hold.
            List<WorkSpaceScreenData> layoutData = LauncherLayoutUtils.generateBackupLayoutData(mContext, DEFAULT_CELL_COUNT_X_FOR_OPLUS32, DEFAULT_CELL_COUNT_Y_FOR_OPLUS32);
            // Filled by backupScreensDataForColor32 and then read by backupItemsDataForColor32, so
            // the screens step must run first.
            Map<Integer, Integer> oldScreenIDMap = new HashMap<Integer, Integer>();
            boolean isScreensBackupSucceed = backupScreensDataForColor32(layoutData, oldScreenIDMap);
            boolean isItemsBackupSucceed = backupItemsDataForColor32(layoutData, oldScreenIDMap);
            // The && chain short-circuits: writeLayoutDBToXML runs only if both the screens and
            // items steps returned true.
            mIsBackupSucceed = isScreensBackupSucceed && isItemsBackupSucceed && writeLayoutDBToXML(
                    mLayoutXMLComposerForColor32, mLayoutMapForOplus32, null);
        }

        if (mIsBackupSucceed) {
            // The settings file is written even on the single-XML path, as long as no earlier step
            // failed.
            String layoutParametersPath = mSDLauncherBackupPath + File.separator + LAUNCHER_LAYOUT_PARAMETERS_XML;
            mIsBackupSucceed = writeLauncherSettingsToFile(layoutParametersPath);
        }
        // The base onBackup is called on every path, so it sees the final value of
        // mIsBackupSucceed.
        super.onBackup(bundle);
    }

    @Override
    public void onEnd() {
        // All three must hold: on the single-XML path or after a failed prepare no
        // launcher_layout.xml is produced here.
        if (mIsBackupSucceed && !mIsBackupOneXmlOnly && (mLayoutXMLComposerForColor32 != null)) {
            String launcherXML = "launcher_layout.xml";
            String launcherXMLPath = mSDLauncherBackupPath + File.separator + launcherXML;
            // endCompose must be called before getXmlInputString so the composed document is
            // complete.
            mIsBackupSucceed = mLayoutXMLComposerForColor32.endCompose();
            LogUtils.w(TAG, "onEnd() -- mIsBackupSucceed11 = " + mIsBackupSucceed);
            if (mIsBackupSucceed) {
                String xmlString_oplus60 = mLayoutXMLComposerForColor32.getXmlInputString();
                // An empty composed string leaves mIsBackupSucceed true but writes no file.
                if (!TextUtils.isEmpty(xmlString_oplus60)) {
                    mIsBackupSucceed = writeToFile(launcherXMLPath, xmlString_oplus60);
                    LogUtils.w(TAG, "onEnd() -- mIsBackupSucceed22= " + mIsBackupSucceed);
                }
            } else {
                LogUtils.w(TAG, "onEnd() -- end compose error, backup failed!");
            }

            // if error occurs, delete the backup file.
            if (!mIsBackupSucceed) {
                // Covers both a failed endCompose and a failed writeToFile, so no partial layout
                // file is left behind.
                LauncherBackupPlugin.deleteBackupXmlFile(launcherXMLPath);
            }
        }
        LogUtils.w(TAG, "onEnd() -- mIsBackupSucceed33 = " + mIsBackupSucceed);
        // The base onEnd runs whether or not this class wrote its file.
        super.onEnd();
    }

    /**
     * Flattens every screen's workspace items, app widgets and the contents of each non-null
     * folder into one list, converts each to a BackupItemInfo and sorts it by item type into lists
     * stored under keys 1 to 4. Returns false on any exception, in which case none of those keys
     * are set.
     */
    private boolean backupItemsDataForColor32(final List<WorkSpaceScreenData> datas, Map<Integer, Integer> oldScreenIDMap) {
        try {
            ArrayList<ItemInfo> allItems = new ArrayList<ItemInfo>();
            for (WorkSpaceScreenData data : datas) {
                allItems.addAll(data.workspaceItems);
                allItems.addAll(data.appWidgets);
                int foldersCount = data.folders.size();
                for (int j = 0; j < foldersCount; j++) {
                    // Folders are walked by index, then looked up by their key; a null entry is
                    // skipped rather than failing the backup.
                    int folderId = data.folders.keyAt(j);
                    FolderInfo info = data.folders.get(folderId);
                    if (info != null) {
                        allItems.addAll(info.contents);
                    }
                }
            }

            ArrayList<BackupRestoreContract.BackupItemInfo> desktopItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();
            ArrayList<BackupRestoreContract.BackupItemInfo> systemWidgetItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();
            ArrayList<BackupRestoreContract.BackupItemInfo> hotseatItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();
            ArrayList<BackupRestoreContract.BackupItemInfo> folderItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();
            ArrayList<BackupRestoreContract.BackupItemInfo> widgetItems = new ArrayList<BackupRestoreContract.BackupItemInfo>();

            for (ItemInfo info : allItems) {
                BackupRestoreContract.BackupItemInfo itemInfo = new BackupRestoreContract.BackupItemInfo();
                itemInfo.setId(info.id);
                int screenId = info.screenId;
                // Container -101 gets the fixed old screen id 999; container -100 maps the screen
                // id through oldScreenIDMap; positive containers (folder contents) keep no old
                // screen id; any other value is logged but the item is still processed.
                if (info.container == -101) {
                    itemInfo.setOldScreenId(999);
                } else if (info.container == -100) { // desktop
                    itemInfo.setOldScreenId(oldScreenIDMap.get(screenId));
                } else if (info.container > 0) { // in folder
                    // do nothing
                } else {
                    LogUtils.w(TAG, "wrong container! info = " + info);
                }
                // The raw screen id is recorded for every item, alongside any converted old screen
                // id set above.
                itemInfo.setScreenId(screenId);
                itemInfo.setCellX(info.cellX);
                itemInfo.setCellY(info.cellY);
                itemInfo.setContainer(info.container);
                // Null or empty titles become "" so the title is never null.
                itemInfo.setTitle(TextUtils.isEmpty(info.title) ? "" : info.title.toString());

                switch (info.itemType) {
                case 0: { // application
                    // Items still in a new-install state leave the switch before being added, so
                    // they are dropped from the backup.
                    if (info.mInstallState.isNewInstallingType()) {
                        break;
                    }
                    WorkspaceItemInfo appInfo = (WorkspaceItemInfo) info;
                    Intent intent = appInfo.intent;
                    // A missing intent or component gives null package and class names instead of
                    // throwing.
                    ComponentName componentName = intent != null ? intent.getComponent() : null;
                    itemInfo.setPackageName(componentName != null ? componentName.getPackageName() : null);
                    itemInfo.setClassName(componentName != null ? componentName.getClassName() : null);
                    itemInfo.setRank(appInfo.rank);
                    itemInfo.setUserId(info.user.getIdentifier());
                    desktopItems.add(itemInfo);
                    break;
                }
                case 1:
                case 6: { // shortcuts
                    WorkspaceItemInfo shortcutInfo = (WorkspaceItemInfo) info;
                    Intent intent = shortcutInfo.intent;
                    ComponentName componentName = intent != null ? intent.getComponent() : null;
                    String pkg = componentName != null ? componentName.getPackageName() : null;

                    // The whole intent is flattened with toUri(0) so it can be stored as a string.
                    itemInfo.setIntent(intent != null ? intent.toUri(0) : null);
                    itemInfo.setPackageName(pkg);
                    itemInfo.setRank(shortcutInfo.rank);
                    itemInfo.setUserId(info.user.getIdentifier());

                    // iconType is 1 when there is no icon resource or either its package or
                    // resource name is empty, otherwise 0; for example package "p" with resource
                    // "" gives 1 and no icon fields are set.
                    int iconType = shortcutInfo.iconResource == null
                            || TextUtils.isEmpty(shortcutInfo.iconResource.packageName)
                            || TextUtils.isEmpty(shortcutInfo.iconResource.resourceName) ? 1 : 0;
                    itemInfo.setIconType(iconType);
                    if (iconType == 0) {
                        String iconPackage = shortcutInfo.iconResource.packageName;
                        String iconResource = shortcutInfo.iconResource.resourceName;
                        itemInfo.setIconPackage(iconPackage);
                        itemInfo.setIconResource(iconResource);
                    }

                    // Items of types 1 and 6 are collected in the list that is stored under key 2.
                    hotseatItems.add(itemInfo);
                    break;
                }
                case 3: // folder
                    folderItems.add(itemInfo);
                    break;
                case 5: // widget
                    LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) info;
                    ComponentName cn = appWidgetInfo.providerName;
                    String widgetPackage = cn != null ? cn.getPackageName() : null;
                    String widgetClass = cn != null ? cn.getClassName() : null;
                    if (cn != null) {
                        // For widgets the intent field carries only the provider's package name,
                        // and only when a provider is known.
                        itemInfo.setIntent(widgetPackage);
                    }
                    itemInfo.setPackageName(widgetPackage);
                    itemInfo.setClassName(widgetClass);
                    itemInfo.setSpanX(appWidgetInfo.spanX);
                    itemInfo.setSpanY(appWidgetInfo.spanY);
                    itemInfo.setAppWidgetId(appWidgetInfo.appWidgetId);
                    widgetItems.add(itemInfo);
                    break;
                // Any other item type is dropped and appears in no list.
                default:
                    break;
                }
            }

            // systemWidgetItems is never filled in this method, so the helper receives it empty
            // together with the other three lists and the screen id map.
            LayoutBackupHelper.resetItemScreenIdInTheFolderForOplus60(folderItems, desktopItems, hotseatItems,
                    systemWidgetItems, oldScreenIDMap);

            // These keys must stay in step with the key 0 screen list written by
            // backupScreensDataForColor32.
            mLayoutMapForOplus32.put(1, desktopItems);
            mLayoutMapForOplus32.put(2, hotseatItems);
            mLayoutMapForOplus32.put(3, folderItems);
            mLayoutMapForOplus32.put(4, widgetItems);
            return true;
        } catch (Exception e) {
            LogUtils.w(TAG, "mLayoutMapForOplus32 -- error, e: " + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records one ScreenInfo per screen and fills oldScreenIDMap with each screen id's converted
     * old id, which backupItemsDataForColor32 relies on.
     */
    private boolean backupScreensDataForColor32(final List<WorkSpaceScreenData> datas, Map<Integer, Integer> oldScreenIDMap) {
        try {
            ArrayList<BackupRestoreContract.ScreenInfo> workStageLayout = new ArrayList<BackupRestoreContract.ScreenInfo>();
            for (WorkSpaceScreenData data : datas) {
                int screenId = data.getScreenId();
                int screenRank = data.getScreenRank();
                int oldScreenId = LayoutBackupHelper.convertToOldScreenId(screenId);
                oldScreenIDMap.put(screenId, oldScreenId);
                // The first argument is the screen id plus one, so screen 2 gives 3; the screen
                // rank is passed twice.
                workStageLayout.add(new BackupRestoreContract.ScreenInfo(screenId + 1, oldScreenId, screenRank, screenId, screenRank));
            }
            // Key 0 is the screen list; writeLayoutDBToXML reads it with keys 1 to 4.
            mLayoutMapForOplus32.put(0, workStageLayout);
            return true;
        } catch (Exception e) {
            // On any exception the method returns false and key 0 stays unset, which makes
            // onBackup mark the backup failed.
            ErrorLogUtils.logError("backupScreensDataForColor32 -- error, e: ", e, TAG);
            return false;
        }
    }

    private void initLayoutParameters() {
        // Read from shared preferences with the icon-fallen fragment's default when unset.
        mIsIconFallenOn = LauncherSharedPrefs
                .getLauncherPrefs(getContext().getApplicationContext())
                .getBoolean("sp_key_icon_fallen_switch",
                        LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);
        // The device parameters supply the grid size, compactness and icon-fallen flag used by the
        // settings file.
        BackupRestoreContract.DeviceLayoutParameter parameters = LayoutBackupHelper.getDeviceLayoutParameters(mContext);
        mCellCountX = parameters.mCellXCount;
        mCellCountY = parameters.mCellYCount;
        mIsCompactLayout = parameters.mIsCompact;
        mIsIconFallenOn = parameters.mIsIconFallenOn;
        // A grid of 4 columns by 6 or 5 rows takes the single-XML path: 4x5 sets the flag, 5x6
        // leaves it as it was. The flag is only ever set true here, never cleared.
        if ((mCellCountX == DEFAULT_CELL_COUNT_X_FOR_OPLUS32)
                && (mCellCountY == DEFAULT_CELL_COUNT_Y_FOR_OPLUS32 || mCellCountY == 5)) {
            mIsBackupOneXmlOnly = true;
        }
        LogMessageUtils.logWithBoolean(
                new StringBuilder("getDeviceLayoutParameters mIsBackupOneXmlOnly = ").append(mIsBackupOneXmlOnly)
                        .append(" mCellCountX = ").append(mCellCountX).append(" mCellCountY = ").append(mCellCountY)
                        .append(" mIsCompactLayout = ").append(mIsCompactLayout).append(" mIsIconFallenOn = "),
                mIsIconFallenOn, TAG);
    }

    /**
     * Converts a size in pixels to a cell span, capped at the default 4x6 grid.
     */
    public static int[] rectToCellColosOS32(Resources resources, int w, int h) {
        // The smaller of the portrait cell width and height is used as a square cell side for both
        // directions.
        float cellWidth = Math.min(
                resources.getDimensionPixelSize(R.dimen.workspace_cell_width_port),
                resources.getDimensionPixelSize(R.dimen.workspace_cell_height_port));

        // Example: with a 100 px cell, w = 250 gives ceil(2.5) = 3 columns and h = 700 gives 7
        // rows, which the cap below cuts to 6, returning {3, 6}.
        int xNum = (int) Math.ceil(w / cellWidth);
        int yNum = (int) Math.ceil(h / cellWidth);
        xNum = Math.min(xNum, DEFAULT_CELL_COUNT_X_FOR_OPLUS32);
        yNum = Math.min(yNum, DEFAULT_CELL_COUNT_Y_FOR_OPLUS32);
        return new int[] {
                xNum, yNum
        };
    }
    /**
     * Reads every setting first, then serializes them as a sequence of sibling elements into an
     * in-memory string, and writes the file only if serialization finished and produced a
     * non-empty string. Returns false on any exception or write failure.
     */
    private boolean writeLauncherSettingsToFile(final String file) {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        boolean ret = false;
        int launcherMode = LauncherModeManager.getInstance().getCurLauncherMode().getValue();

        int slideType = LauncherSettingsUtils.getSlideDownType(mContext);
        String superPowerSaveAppListStr = SuperPowerSaveUtils.getSuperPowerSaveAppInfoListString(mContext);
        // Defaults to 3 when the preference is unset.
        int superPowerSaveAppCount = LauncherSharedPrefs.getInt(mContext,
                "super_power_save_launcher_app_count", 3);
        // Both font size preferences default to "2".
        String fontTextType = LauncherSharedPrefs.getString(mContext, "launcher_bubbletext_font_size", "2");
        LogValueUtils.logValue("writeLauncherSettingsToFile -- fontTextType = ", fontTextType, TAG);
        String fontSimpleTextType = LauncherSharedPrefs.getString(mContext, "launcher_simple_mode_bubbletext_font_size_key",
                "2");
        LogValueUtils.logValue("writeLauncherSettingsToFile -- fontSimpleTextType = ", fontSimpleTextType, TAG);
        int recentTaskDisplayRamType = MemoryInfoManager.getInstance(mContext).getMemoDisplaySwitch();
        int[] cellCount = new int[] {
                mCellCountX, mCellCountY
        };
        int[] oldCellCount = new int[2];
        // Both arrays go to the helper; the attributes below use them as they stand after this
        // call, and oldCellCount starts as {0, 0}, so the extra old-grid attributes appear only if
        // the helper sets a positive value.
        LayoutBackupHelper.checkCellCountCompatibility(cellCount, oldCellCount);
        String appLocked = OplusLockManager.getInstance(mContext).getLockedAppsListString();
        String installApps = OplusLockManager.getInstance(mContext).getOldPhoneInstallAppsListString();
        try {
            // Output goes to the StringWriter, so nothing reaches disk until the end of the
            // method.
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", false);
            // A line separator is written before each element to put every element on its own
            // line.
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            // launcher layout parameters start
            xmlSerializer.startTag("", "LAYOUT_PARAMETERS");
            xmlSerializer.attribute("", "cellCountX",
                    Integer.toString(cellCount[0]));
            xmlSerializer.attribute("", "cellCountY",
                    Integer.toString(cellCount[1]));
            /**
             * Launcher Layout old structure
             */
            if(oldCellCount[0] > 0){
                xmlSerializer.attribute("",
                        "cellCountX_OS8", Integer.toString(oldCellCount[0]));
            }
            if(oldCellCount[1] > 0){
                xmlSerializer.attribute("",
                        "cellCountY_OS8", Integer.toString(oldCellCount[1]));
            }
            // The compactness and icon-fallen values come from initLayoutParameters, so prepare
            // must have run first.
            xmlSerializer.attribute("", "isCompact",
                    Boolean.toString(mIsCompactLayout));
            xmlSerializer.attribute("", "icon_fallen_switch",
                    Boolean.toString(mIsIconFallenOn));
            xmlSerializer.attribute("", "current_launcher_mode",
                    Integer.toString(launcherMode));
            xmlSerializer.attribute("", "launcher_layout_locked",
                    Boolean.toString(LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(mContext)));
            xmlSerializer.endTag("", "LAYOUT_PARAMETERS");
            // launcher layout parameters end
            // appStartupAnim start
            String appStartupAnimStr = Settings.Secure.getString(mContext.getContentResolver(),
                    "setting_app_startup_anim_speed");
            LogUtils.d(TAG, "writeLauncherSettingsToFile: appStartupAnimStr and slideType " + appStartupAnimStr
                    + "slideType = " + slideType + " recentTaskDisplayRamType = " + recentTaskDisplayRamType);
            // The startup animation element is written only when the secure setting exists and is
            // not empty.
            if(!TextUtils.isEmpty(appStartupAnimStr)){
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "APP_STARTUP_ANIM_PARAMETERS");
                xmlSerializer.attribute("", "setting_app_startup_anim_speed",
                        appStartupAnimStr);
                xmlSerializer.endTag("", "APP_STARTUP_ANIM_PARAMETERS");
            }
            // appStartupAnim end
            //unified superpower app list start

            if (superPowerSaveAppListStr != null) {
                // A null list skips the element, while an empty string is still written.
                LogUtils.d(TAG, "writeLauncherSettingsToFile -- superPowerSaveAppList = " + superPowerSaveAppListStr);
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_LIST");
                xmlSerializer.attribute("", "super_power_save_launcher_app_list",
                        superPowerSaveAppListStr);
                xmlSerializer.endTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_LIST");
            }
            //unified superpower app list end

            //fontsize start
            if (!TextUtils.isEmpty(fontTextType) && ! "null".equals(fontTextType)) {
                // Besides empty values, the literal string "null" is also skipped so it is never
                // restored as a font size.
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "launcher_font_text_size");
                xmlSerializer.attribute("", "launcher_bubbletext_font_size",
                        fontTextType);
                xmlSerializer.endTag("", "launcher_font_text_size");
            }

            if (!TextUtils.isEmpty(fontSimpleTextType) && ! "null".equals(fontSimpleTextType)) {
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "launcher_simple_font_text_size");
                xmlSerializer.attribute("", "launcher_simple_mode_bubbletext_font_size_key",
                        fontSimpleTextType);
                xmlSerializer.endTag("", "launcher_simple_font_text_size");
            }
            //fontsize end

            LogUtils.d(TAG, "writeLauncherSettingsToFile -- superPowerSaveAppCount = " + superPowerSaveAppCount);
            // The app count element is always written, using 3 when the preference is unset.
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT");
            xmlSerializer.attribute("", "super_power_save_launcher_app_count",
                    Integer.toString(superPowerSaveAppCount));
            xmlSerializer.endTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT");
            //slidedown type start
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "LAUNCHER_SLIDE_DOWN_PARAMETERS");
            // The same slideType value is written under a different attribute name when the
            // feature check passes and the launcher is in simple mode.
            if(AppFeatureUtils.support131() && LauncherModeManager.getInstance().isInSimpleMode()){
                xmlSerializer.attribute("", "launcher_slide_down_type_simple",
                    Integer.toString(slideType));
            } else{
                xmlSerializer.attribute("", "launcher_slide_down_type",
                    Integer.toString(slideType));
            }
            xmlSerializer.endTag("", "LAUNCHER_SLIDE_DOWN_PARAMETERS");
            //slidedown type end

            //add recent task display type value in launcher xml start
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM");
            xmlSerializer.attribute("", "display_memory_information_recent_task",
                    Integer.toString(recentTaskDisplayRamType));
            xmlSerializer.endTag("", "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM");
            //add recent task display type value in launcher xml end
            // backup installed default apps
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "INSTALLED_DEFAULT_APPS");
            // The lists read from the lock manager before serialization starts are written as they
            // are.
            xmlSerializer.attribute("", "back_up_installed_default_apps", installApps);
            xmlSerializer.endTag("", "INSTALLED_DEFAULT_APPS");

            // applock function
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "LOCK_APPS_LIST");
            xmlSerializer.attribute("", "back_up_lock_apps", appLocked);
            xmlSerializer.endTag("", "LOCK_APPS_LIST");

            // App Update Dot function
            if (FeatureOption.isSupportAppUpdateDotSwitch) {
                // The update-dot switch defaults to true when unset and is written only when the
                // feature option is on.
                boolean appUpdateDotSwitchState = LauncherSharedPrefs.getBoolean(mContext,
                        "update_dot_switch_state", true);
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "TAG_APP_UPDATE_DOT_PARAMETERS");
                xmlSerializer.attribute("", "update_dot_switch_state",
                        Boolean.toString(appUpdateDotSwitchState));
                xmlSerializer.endTag("", "TAG_APP_UPDATE_DOT_PARAMETERS");
            }

            //double click Lock screen function
            boolean isDoubleClickLockValue = LauncherSharedPrefs.getBoolean(mContext, "is_double_click_lock", false);
            // The double-click lock element is always written, defaulting to false.
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            xmlSerializer.startTag("", "TAG_DOUBLE_CLICK_LOCK_PARAMETERS");
            xmlSerializer.attribute("", "is_double_click_lock", Boolean.toString(isDoubleClickLockValue));
            xmlSerializer.endTag("", "TAG_DOUBLE_CLICK_LOCK_PARAMETERS");

            //launcher search bottom search function
            if (FeatureOption.isSupportBottomSearchBox()) {
                // The default comes from the bottom search view when the preference is unset.
                boolean searchBoxState = LauncherSharedPrefs.getBoolean(mContext, "is_show_search_box", OplusLauncherBottomSearchView.isDefaultShow());
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "TAG_SHOW_LAUNCHER_SEARCH_BOX");
                xmlSerializer.attribute("", "is_show_search_box", Boolean.toString(searchBoxState));
                xmlSerializer.endTag("", "TAG_SHOW_LAUNCHER_SEARCH_BOX");
            }

            //launcher search inputmethod float function
            if (FeatureOption.isSupportShowInputInDrawer) {
                boolean inputMethodState = LauncherSharedPrefs.getBoolean(mContext, "show_inputmethod_in_drawer_switch", false);
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "TAG_SHOW_INPUT_IN_DRAWER_PAGE");
                xmlSerializer.attribute("", "show_inputmethod_in_drawer_switch", Boolean.toString(inputMethodState));
                xmlSerializer.endTag("", "TAG_SHOW_INPUT_IN_DRAWER_PAGE");
            }

            // personalized search setting
            if (BranchManager.featureSupport()) {
                // The current value comes straight from the branch manager, not from launcher
                // preferences.
                boolean state = BranchManager.INSTANCE.getPersonalizeSearchSetting();
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "TAG_PERSONALIZE_SEARCH_SETTING_SWITCH");
                xmlSerializer.attribute("", "oplus_customize_personalized_search_switch_status", Boolean.toString(state));
                xmlSerializer.endTag("", "TAG_PERSONALIZE_SEARCH_SETTING_SWITCH");
            }

            // pull up google search switch
            if (PullUpOperatorManager.getInstance().isSupportPullUp()) {
                // Defaults to true when the preference is unset.
                boolean state = LauncherSharedPrefs.getBoolean(mContext, "is_pull_up_gsearch", true);
                xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
                xmlSerializer.startTag("", "PULLUP_GOOGLE_SEARCH_SWITCH");
                xmlSerializer.attribute("", "is_pull_up_gsearch", Boolean.toString(state));
                xmlSerializer.endTag("", "PULLUP_GOOGLE_SEARCH_SWITCH");
            }

            // recommend folder function
            xmlSerializer.text(LayoutXMLComposer.LINE_SEPARATOR);
            // The recommend-folder switch is always written and defaults to true when the
            // preference is unset.
            boolean isEnabled = OplusSharedPreferenceHelper.getInstance(mContext)
                    .getBooleanPref("recommend_switch", true);
            xmlSerializer.startTag("", "TAG_RECOMMEND_FOLDER_SWITCH");
            xmlSerializer.attribute("", "recommend_switch",
                    Boolean.toString(isEnabled));
            xmlSerializer.endTag("", "TAG_RECOMMEND_FOLDER_SWITCH");

            // ret becomes true only after every element is written and the document is ended; an
            // exception anywhere above skips this and leaves ret false.
            xmlSerializer.endDocument();
            ret = true;
        } catch (Exception e) {
            LogErrorUtils.logError("writeLauncherSettingsToFile error, e: ", e, TAG);
        }

        if (ret) {
            String dataString = stringWriter.toString();
            // An empty result is treated as a failure rather than writing an empty file.
            if (!TextUtils.isEmpty(dataString)) {
                ret = writeToFile(file, dataString);
            } else {
                LogUtils.d(TAG, "writeLauncherSettingsToFile dataString = null");
                ret = false;
            }
        }
        return ret;
    }
}
