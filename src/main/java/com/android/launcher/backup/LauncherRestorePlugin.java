/*
 * Restores the launcher's home-screen layout and launcher settings from the Layout folder under
 * the backup engine's restore root, as a RestorePlugin driven by the host's lifecycle callbacks.
 * onCreate stores the context and creates the LayoutRestoreHelper. onPrepare runs prepare, which
 * reads the parameters XML (applying most settings at once and keeping grid values in fields),
 * parses one layout XML per launcher mode and hands the models to the helper. onRestore then has
 * the helper write the layout, and onDestroy calls onEnd and reports the result. Every callback is
 * also forwarded to the injector, and the XML header values plus the restore-started flag are kept
 * in static fields.
 */
package com.android.launcher.backup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.media.LogLineStarter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.util.BooleanLogUtils;
import com.android.common.util.FontManager;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.backup.util.TarToolUtils;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.aer.OplusSharedPreferenceHelper;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.dot.AppUpdateDotManager;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.util.IOUtils;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.utils.FileUtils;
import com.oplus.backup.sdk.compat.DataSizeUtils;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.memory.MemoryInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import exceptionlog.LogHelper;
import booleanlog.BoolLogHelper;

// Restore plugin that restores the launcher layout and settings from a backup.
public class LauncherRestorePlugin extends RestorePlugin {
    private static final String TAG = "LauncherRestorePlugin";
    /**
     * Database file names looked for inside the extracted tar; deleteLauncherDB removes both, and
     * the 5x4 name is tried first when opening.
     */
    private static final String DATABASE_NAME_4x4 = "launcher_4x4.db";
    private static final String DATABASE_NAME_5x4 = "launcher.db";
    /**
     * Shared base name: with a _tmp suffix it names the temporary extraction directory, and with
     * .tar it names the backup archive.
     */
    private static final String LAUNCHER_TAR_NAME = "com.android.launcher";
    private static final String BUBBLETEXT_FONT_SHOW_VALUE = "1";
    private static final String BUBBLETEXT_FONT_HIDE_VALUE = "0";
    private static final String SETTING_KEY_FONT = "customize_uxicon_font";

    /**
     * Set in onCreate; every settings write and file lookup below needs it, so onCreate must run
     * before the other callbacks.
     */
    public Context mContext = null;
    public OplusCustomLauncherRestorePluginInjector mLauncherRestorePluginInjection =
            new OplusCustomLauncherRestorePluginInjector();

    /**
     * Set true in the constructor and not reassigned in this class, so in onEnd and onRestore the
     * outcome depends on mCanRestoreFromXML.
     */
    private boolean mHasXMLBackupFile;
    /**
     * Becomes true only when prepare collected at least one layout model and
     * LayoutRestoreHelper.onRestoreStart accepted it.
     */
    private boolean mCanRestoreFromXML;
    private boolean mIsRestoreSucceed;
    /**
     * Either 0 or 1; onRestore sets it to 1 on success, and onDestroy derives the result code from
     * it.
     */
    private int mCompletedCount;
    /**
     * Grid and mode values filled by readLauncherSettingsFromFile and combined into the
     * DeviceLayoutParameter in prepare.
     */
    private int mNewCellCountX;
    private int mNewCellCountY;
    /**
     * Grid counts from the _OS8 attributes; prepare uses them instead of mNewCellCountX/Y whenever
     * they are positive.
     */
    private int mCellCountXOS8;
    private int mCellCountYOS8;
    private boolean mNewIsCompactLayout;
    private boolean mNewIsIconFallenOn;
    private int mNewMode;
    /**
     * Header values of the standard layout XML, written by parseLayoutHeadInfo; being static, they
     * keep the last parsed values across plugin instances.
     */
    private static boolean sIsXmlDBExp;
    private static int sXmlDBVersion;
    private static int sXmlMinDowngradeVer;
    /**
     * True from a prepare that found restore data until onEnd; other code can read it through
     * isDatabaseRestoreStarted.
     */
    private static boolean sDatabaseRestoreStarted = false;

    /**
     * Built in prepare as the restore root plus /Layout; every XML and tar path derives from it,
     * so it is null before onPrepare.
     */
    private String mSDLauncherRestorePath;

    private ArrayMap<LauncherMode, String> mLayoutFileNameMaps;

    private LayoutRestoreHelper mLayoutRestoreHelper;

    /**
     * Defaults that stay in effect when the parameters file lacks an attribute: icon fallen on,
     * standard mode, and zero grid counts.
     */
    public LauncherRestorePlugin() {
        mHasXMLBackupFile = true;
        mCanRestoreFromXML = false;
        mIsRestoreSucceed = false;
        mCompletedCount = 0;
        mNewCellCountX = 0;
        mNewCellCountY = 0;
        mCellCountXOS8 = 0;
        mCellCountYOS8 = 0;
        mNewIsCompactLayout = false;
        mNewIsIconFallenOn = true;
        mNewMode = LauncherMode.Standard.getValue();
        mLayoutFileNameMaps = new ArrayMap<>();
    }

    /**
     * Version gate for the standard layout XML, using the header values parseLayoutHeadInfo just
     * stored; the three values are logged and only the minimum downgrade version decides.
     */
    private boolean canRestoreFromXMLFile() {
        boolean canRestore = true;
        BoolLogHelper.appendAndLog(
                LogLineStarter.startLine("canRestoreFromXMLFile -- mXMLDBVersion = "
                    ).append(sXmlDBVersion
                    ).append(", sXmlMinDowngradeVer = "
                    ).append(sXmlMinDowngradeVer
                    ).append(", mIsXMLDBExp = "
                    ),
                sIsXmlDBExp, TAG);

        // Restore is refused when the XML's minimum downgrade version is above 50; for example 51
        // gives false, while 50 or any smaller value gives true.
        if (50 < sXmlMinDowngradeVer) {
            LogUtils.w(TAG, "canRestoreFromXMLFile -- Current DB version is lower than "
                    + "the min down grade version of the xml, can't restore!");
            canRestore = false;
        }
        return canRestore;
    }

    /**
     * Extracts the launcher tar into a temporary directory, opens the database it contains, and
     * decides from its schema version whether it can be restored; the temporary directory is
     * removed in every case.
     */
    private boolean canRestoreFromOldAppData() {
        SQLiteDatabase db = null;
        File tar_dir = mContext.getDir(LAUNCHER_TAR_NAME + "_tmp", 0);
        try {

            // Absolute paths of the launcher databases on the device; they are appended to the
            // extraction directory below, so the tar is expected to keep absolute paths inside.
            String DB_PATH_5x4 = Environment.getDataDirectory().getPath()
                    + File.separator + "data" + File.separator + LAUNCHER_TAR_NAME
                    + File.separator + "databases" + File.separator + DATABASE_NAME_5x4;
            String DB_PATH_4x4 = Environment.getDataDirectory().getPath()
                    + File.separator + "data" + File.separator + LAUNCHER_TAR_NAME
                    + File.separator + "databases" + File.separator + DATABASE_NAME_4x4;
            String appDataTar = mSDLauncherRestorePath + File.separator + LAUNCHER_TAR_NAME + ".tar";
            String deArchiveTo = tar_dir.getAbsolutePath();
            LogUtils.d(TAG, "canRestoreFromOldAppData appDataTar " + appDataTar + ", deArchiveTo " + deArchiveTo);

            File tarPath = new File(deArchiveTo);
            // A failed mkdirs is only logged; the later openDatabase then fails and the catch
            // returns false.
            if (!tarPath.exists() && !tarPath.mkdirs()) {
                LogUtils.w(TAG, "canRestoreFromOldAppData mkdirs failed. path = " + tarPath);
            }

            File srcFile = new File(appDataTar);

            if (srcFile.exists()) {
                LogUtils.d(TAG, "canRestoreFromOldAppData File(appDataTar)!= null");
                try {
                    // A failed extraction deletes the partial directory and carries on, so the
                    // database lookup below fails and the method returns false.
                    TarToolUtils.deArchive(this, appDataTar, deArchiveTo);
                } catch (Exception e) {
                    File partialFile = new File(deArchiveTo);
                    if (partialFile.exists()) {
                        FileUtils.deleteFileOrFolder(partialFile);
                    }
                    LogUtils.d(TAG, "canRestoreFromOldAppData deArchive failed");
                }
            }
            // For example extraction dir /x gives
            // /x/data/data/com.android.launcher/databases/launcher.db, with the 4x4 file as
            // fallback when that is absent.
            String oldDB = deArchiveTo + DB_PATH_5x4;
            File DBFile = new File(oldDB);
            if (!DBFile.exists()) {
                // 5x4 DB not exists
                oldDB = deArchiveTo + DB_PATH_4x4;
            }
            // If neither file exists, openDatabase throws and the catch returns false.
            db = SQLiteDatabase.openDatabase(oldDB, null, SQLiteDatabase.OPEN_READWRITE);
            if (db == null) {
                return false;
            }

            int dbVersion = db.getVersion();
            LogUtils.d(TAG,"canRestoreFromOldAppData. dbVersion = " + dbVersion);

            // Version rules: 20 or below is rejected, 21 to 25 accepted, 26 decided by the
            // profileId column, 27 to 30 accepted only on non-exp builds, 31 and above accepted.
            if (dbVersion <= 20) {
                //Can not restore from db that version lower than or equal to 20
                return false;
            }
            LogUtils.d(TAG,"canRestoreFromOldAppData. isExpVersion = " + FeatureOption.isExp);

            if (dbVersion < 26) {
                return true;
            }

            // Version 26 databases exist in two schemas; the profileId column must be present on
            // exp builds and absent on others.
            if (dbVersion < 27) {
                //For DB version 26 the 'profileId' column decides whether the data can be restored
                String itemTableName = OplusLauncherDbUtils.getCurrentItemTable();
                boolean hasProfileIdColumn = isColumnExist(db, itemTableName, "profileId");
                LogUtils.d(TAG,"canRestoreFromOldAppData. hasProfileIdColumn = " + hasProfileIdColumn);
                if (FeatureOption.isExp) {
                    //For exp mode, only profileId exists should we restore data
                    return hasProfileIdColumn;
                } else {
                    return !hasProfileIdColumn;
                }
            }

            if (dbVersion >= 31) {
                return true;
            }

            //DB version 27 to 30 can only be restored on non-exp version
            return !FeatureOption.isExp;
        } catch (Exception e) {
            LogUtils.d(TAG, "canRestoreFromOldAppData Exception = " + e);
            return false;
        } finally {
            // Runs on every return path, including early returns, so the temporary directory never
            // outlives the check.
            IOUtils.closeSilently(db);
            FileUtils.deleteFileOrFolder(tar_dir);
        }
    }

    @Override
    public BREngineConfig getBREngineConfig() {
        return super.getBREngineConfig();
    }

    /**
     * Finishes the helper's restore session unless prepare failed to start one, in which case the
     * database was never touched.
     */
    private void onEnd() {
        LogUtils.d(TAG, "onEnd()");
        if (mHasXMLBackupFile && !mCanRestoreFromXML) {
            // prepareStage fail, do not need to change database
            LogUtils.d(TAG, "onEnd, can't restore from xml file, database does not change, just return!");
            return;
        }
        // Cleared before notifying the helper, so isDatabaseRestoreStarted already reads false
        // while onRestoreEnd runs.
        sDatabaseRestoreStarted = false;
        mLayoutRestoreHelper.onRestoreEnd(mContext, mIsRestoreSucceed, false);
    }

    /**
     * Builds the restore path, reads the parameters file first because it fills the grid fields
     * used just below, then parses each mode's layout XML into models for the helper.
     */
    private void prepare() {
        BREngineConfig brEngineService = getBREngineConfig();
        mSDLauncherRestorePath = brEngineService.getRestoreRootPath() + File.separator + "Layout";

        initLayoutFileName();

        readLauncherSettingsFromFile();

        // For example cellCountX_OS8=5 and cellCountX=4 give 5; when the OS8 value is missing or
        // 0, 4 is used.
        int cellCountX = mCellCountXOS8 > 0 ? mCellCountXOS8 : mNewCellCountX;
        int cellCountY = mCellCountYOS8 > 0 ? mCellCountYOS8 : mNewCellCountY;
        BackupRestoreContract.DeviceLayoutParameter
                layoutParameter = new BackupRestoreContract.DeviceLayoutParameter(
                cellCountX, cellCountY, mNewIsCompactLayout,
                mNewIsIconFallenOn, LauncherMode.create(mNewMode)
        );
        ArrayList<BackupDataModel> backupData = new ArrayList<BackupDataModel>();
        for (LauncherMode mode : LauncherMode.values()) {
            String fileName = mSDLauncherRestorePath + File.separator + mLayoutFileNameMaps.get(mode);

            // For the standard mode the last available candidate wins: the old 50 file overrides
            // the oplus50 file, which overrides launcher_layout.xml.
            if (mode == LauncherMode.Standard) {
                // if standard mode, pay attention to correct file name ahead of parsing
                String fileNameForOplus50 = mSDLauncherRestorePath + File.separator
                        + "launcher_oplus50_layout.xml";
                if (isAvailableXml(fileNameForOplus50)) {
                    fileName = fileNameForOplus50;
                } else {
                    LogUtils.d(TAG, "prepare, Oplus 50 layout xml not found");
                }

                if (!TextUtils.isEmpty(LauncherBackupPlugin.LAUNCHER_OLD50_LAYOUT_XML)) {
                    String fileNameForOldOplus50 =
                            mSDLauncherRestorePath + File.separator
                                    + LauncherBackupPlugin.LAUNCHER_OLD50_LAYOUT_XML;
                    if (isAvailableXml(fileNameForOldOplus50)) {
                        fileName = fileNameForOldOplus50;
                    } else {
                        LogUtils.d(TAG, "prepare, old 50 layout xml not found");
                    }
                }
            }

            LogUtils.d(TAG, "prepare, mode:" + mode + ", file:" + fileName);

            // A missing or empty file just skips that mode; the other modes can still be restored.
            if (!isAvailableXml(fileName)) {
                LogUtils.d(TAG, "prepare, backup not exists, continue");
                continue;
            }

            String infos = getLayoutXmlInfo(fileName);
            // Only the standard layout has its LAYOUT header and version checked; the drawer and
            // simple layouts are parsed without that gate.
            if (mode == LauncherMode.Standard && !checkContent(infos)) {
                LogUtils.d(TAG, "prepare, check content fail");
                continue;
            }

            BackupDataModel model = LayoutXMLParser.parseXmlContent(infos);
            if (model != null) {
                model.setMode(mode);
                model.setDeviceLayoutParameter(layoutParameter);
                backupData.add(model);
            }
        }

        // The started flag is set even when onRestoreStart returns false; with no data at all,
        // mCanRestoreFromXML stays false, so onRestore does nothing and onEnd returns early.
        if (backupData.size() > 0) {
            mLayoutRestoreHelper.setRestoreData(backupData);
            mCanRestoreFromXML = mLayoutRestoreHelper.onRestoreStart(mContext);
            sDatabaseRestoreStarted = true;
        } else {
            LogUtils.d(TAG, "prepare, restore data is empty");
        }
    }

    private void initLayoutFileName() {
        mLayoutFileNameMaps.put(LauncherMode.Standard, "launcher_layout.xml");
        mLayoutFileNameMaps.put(LauncherMode.Drawer, "launcher_draw_layout.xml");
        mLayoutFileNameMaps.put(LauncherMode.Simple, "launcher_simple_layout.xml");
    }

    /**
     * Walks every start tag in launcher_layout_parameters.xml and handles each attribute by name,
     * whatever the tag is called. Grid and mode values go into fields for prepare, while the other
     * settings are written at once to Settings.Secure, shared prefs or the owning managers. Names
     * not matched here go to the injector. Returns false only when parsing throws.
     */
    private boolean readLauncherSettingsFromFile() {
        boolean readSettingsFromSDCard = true;
        String xmlFile = mSDLauncherRestorePath + File.separator
                + "launcher_layout_parameters.xml";
        try {
            String infos = getLayoutXmlInfo(xmlFile);
            if (!TextUtils.isEmpty(infos)) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(infos));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        // Attributes are matched by name alone; if the same name appears on two
                        // tags, the later value overwrites the earlier one.
                        case XmlPullParser.START_TAG:
                            int attrCount = parser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String attName = parser.getAttributeName(i);
                                String attValue = parser.getAttributeValue(i);
                                if ("cellCountX".equals(attName)) {
                                    mNewCellCountX = Integer.parseInt(attValue);
                                } else if ("cellCountY".equals(attName)) {
                                    mNewCellCountY = Integer.parseInt(attValue);
                                } else if ("cellCountX_OS8".equals(attName)) {
                                    mCellCountXOS8 = Integer.parseInt(attValue);
                                } else if ("cellCountY_OS8".equals(attName)) {
                                    mCellCountYOS8 = Integer.parseInt(attValue);
                                } else if ("isCompact".equals(attName)) {
                                    mNewIsCompactLayout = Boolean.parseBoolean(attValue);
                                } else if ("icon_fallen_switch".equals(attName)) {
                                    mNewIsIconFallenOn = Boolean.parseBoolean(attValue);
                                } else if ("current_launcher_mode".equals(attName)) {
                                    mNewMode = Integer.parseInt(attValue);
                                } else if ("launcher_layout_locked".equals(attName)) {
                                    LauncherSettingsUtils.INSTANCE.setLauncherLayoutLocked(mContext, Boolean.parseBoolean(attValue));
                                } else if ("setting_app_startup_anim_speed".equals(attName)) {
                                    Settings.Secure.putString(mContext.getContentResolver(),
                                            "setting_app_startup_anim_speed", attValue);
                                } else if ("launcher_slide_down_type".equals(attName) ||
                                        "launcher_slide_down_type_simple".equals(attName)) {
                                    // The normal and simple slide-down attributes both write the
                                    // same setting, so whichever comes later in the file wins.
                                    LauncherSettingsUtils.setSlideDownType(mContext, Integer.parseInt(attValue));
                                } else if ("super_power_save_launcher_app_list".equals(attName)) {
                                    LogUtils.d(TAG, "readLauncherSettingsFromFile -- superPowerSaveAppList = " + attValue);
                                    SuperPowerSaveUtils.saveSuperPowerSaveModelItemInfoList(mContext, attValue);
                                } else if ("back_up_installed_default_apps".equals(attName)) {
                                    OplusLockManager.getInstance(mContext).resetInstalledDefaultApps(attValue);
                                } else if ("back_up_lock_apps".equals(attName)) {
                                    OplusLockManager.getInstance(mContext).resetLockModel(attValue);
                                } else if ("super_power_save_launcher_app_count".equals(attName)) {
                                    LogUtils.d(TAG, "readLauncherSettingsFromFile -- superPowerSaveAppCount = "
                                            + attValue);
                                    LauncherSharedPrefs.putInt(mContext,
                                            "super_power_save_launcher_app_count",
                                            Integer.parseInt(attValue));
                                } else if ("display_memory_information_recent_task".equals(attName)) {
                                    MemoryInfoManager.getInstance(mContext).saveMemoDisplaySwitch(Integer.parseInt(attValue));
                                } else if ("update_dot_switch_state".equals(attName)) {
                                    boolean updateDotSwitchState = Boolean.parseBoolean(attValue);
                                    LauncherSharedPrefs.putBoolean(mContext,
                                            "update_dot_switch_state",
                                            updateDotSwitchState);
                                    AppUpdateDotManager.getInstance(mContext).onAppUpdateDotChange(updateDotSwitchState);
                                } else if ("is_double_click_lock".equals(attName)) {
                                    boolean isDoubleClickLock = Boolean.parseBoolean(attValue);
                                    LauncherSharedPrefs.putBoolean(mContext,
                                            "is_double_click_lock",
                                            isDoubleClickLock);
                                } else if ("is_show_search_box".equals(attName)) {
                                    boolean showSearchBar = Boolean.parseBoolean(attValue);
                                    // Written with the commit variant before the broadcast, so the
                                    // search bar that refreshes on the broadcast reads the new
                                    // value.
                                    LauncherSharedPrefs.putBooleanCommit(mContext,
                                            "is_show_search_box",
                                            showSearchBar);
                                    Intent intent = new Intent("com.android.launcher.action.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION");
                                    intent.putExtra("is_show_search_box", showSearchBar);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                } else if ("launcher_bubbletext_font_size".equals(attName)) {
                                    LauncherSharedPrefs.putString(mContext,
                                            "launcher_bubbletext_font_size",
                                            attValue);
                                    // Stores the current system font scale next to the restored
                                    // size, recording the scale the restored size was applied
                                    // under.
                                    LauncherSharedPrefs.putFloat(mContext,
                                            "last_launcher_system_font_scale",
                                            mContext.getResources().getConfiguration().fontScale);
                                    FontManager.INSTANCE.get(mContext).setFontSizeToSettings(
                                            Integer.parseInt(attValue), false);
                                } else if ("launcher_simple_mode_bubbletext_font_size_key".equals(attName)) {
                                    LauncherSharedPrefs.putString(mContext,
                                            "launcher_simple_mode_bubbletext_font_size_key",
                                            attValue);
                                    LauncherSharedPrefs.putFloat(mContext,
                                            "last_launcher_simple_system_font_scale",
                                            mContext.getResources().getConfiguration().fontScale);
                                } else if (TextUtils.equals("show_inputmethod_in_drawer_switch", attName)) {
                                    boolean showInputInDrawer = Boolean.parseBoolean(attValue);
                                    LauncherSharedPrefs.putBoolean(mContext,
                                            "show_inputmethod_in_drawer_switch",
                                            showInputInDrawer);
                                } else if (TextUtils.equals("recommend_switch", attName)) {
                                    LogUtils.d(TAG, "readLauncherSettingsFromFile -- switchManageHelper = " + attValue);
                                    boolean openRecommendApp = Boolean.parseBoolean(attValue);
                                    OplusSharedPreferenceHelper.getInstance(mContext)
                                            .putBooleanPref("recommend_switch", openRecommendApp);
                                } else if (TextUtils.equals("oplus_customize_personalized_search_switch_status", attName)) {
                                    LogUtils.d(TAG, "readLauncherSettingsFromFile -- branch search = " + attValue);
                                    setBranchWhenSupport(attValue);
                                } else if (TextUtils.equals("is_pull_up_gsearch", attName)
                                        && PullUpOperatorManager.getInstance().isSupportPullUp()) {
                                    LogUtils.d(TAG, "readLauncherSettingsFromFile -- pull up google search = " + attValue);
                                    boolean openPullUpGSearch = Boolean.parseBoolean(attValue);
                                    LauncherSharedPrefs.putBoolean(mContext,
                                            "is_pull_up_gsearch",
                                            openPullUpGSearch);
                                } else {
                                    // Also receives is_pull_up_gsearch when pull-up is not
                                    // supported, because the guarded branch above is skipped in
                                    // that case.
                                    mLauncherRestorePluginInjection.readLauncherSettings(mContext, attName, attValue);
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } else {
                // An empty or unreadable file, for which getLayoutXmlInfo returns null, falls back
                // to the default grid.
                setToDefaultLayoutSettings();
            }
        } catch (Exception e) {
            LogHelper.logException("readLauncherSettingsFromFile error occur, e: ", e, TAG);
            // Settings applied before the failure, such as lock state or prefs, stay written; only
            // the four default layout fields are reset, while the OS8 counts and mode keep any
            // parsed value.
            setToDefaultLayoutSettings();
            readSettingsFromSDCard = false;
        }
        return readSettingsFromSDCard;
    }

    private void setBranchWhenSupport(String attValue) {
        if (BranchManager.featureSupport()) {
            boolean open = Boolean.parseBoolean(attValue);
            BranchManager.INSTANCE.enableSearch(mContext, open);
        }
    }

    /**
     * Default used when the parameters file is missing or broken: a 4 by 6 grid, compact layout on
     * non-exp builds only, icon fallen on.
     */
    private void setToDefaultLayoutSettings() {
        mNewCellCountX = 4;
        mNewCellCountY = 6;
        mNewIsCompactLayout = !FeatureOption.isExp;
        mNewIsIconFallenOn = true;
    }

    /**
     * Reads the whole file through the plugin's file descriptor and returns it as UTF-8 text, or
     * null on any exception.
     */
    public String getLayoutXmlInfo(String xmlFile) {
        ByteArrayOutputStream outStream = null;
        FileInputStream fis = null;
        try {
            FileDescriptor fileDescriptor = getFileDescriptor(xmlFile);
            fis = new FileInputStream(fileDescriptor);
            outStream = new ByteArrayOutputStream();
            // 8 * 1024 * 4 gives a 32768-byte buffer; each read appends only the bytes actually
            // read.
            byte[] buffer = new byte[8 * 1024 * 4];
            int length = 0;
            while ((length = fis.read(buffer, 0, 8 * 1024 * 4)) != -1) {
                outStream.write(buffer, 0, length);
            }
            return new String(outStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e(TAG, "getLayoutXmlInfo exception, e: " + e);
        } finally {
            IOUtils.closeSilently(fis);
            IOUtils.closeSilently(outStream);
        }
        return null;
    }

    /**
     * Treats a path as usable only when the stream reports at least one available byte; IO and
     * null-pointer failures are logged and give false.
     */
    public boolean isAvailableXml(String path) {
        FileInputStream fis = null;
        int fileLen = 0;
        try {
            FileDescriptor fileDescriptor = getFileDescriptor(path);
            fis = new FileInputStream(fileDescriptor);
            fileLen = fis.available();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSilently(fis);
        }
        return fileLen > 0;
    }

    /**
     * Static so that code without a plugin reference can check whether a layout restore is in
     * progress.
     */
    public static boolean isDatabaseRestoreStarted() {
        return sDatabaseRestoreStarted;
    }

    // parse the LAYOUT tag and store its dbVersion, isExpVersion and minDowngradeVersion
    private static boolean parseLayoutHeadInfo(String infos) {
        // Stops at the first LAYOUT tag and returns true there, even if none of the three
        // attributes are present.
        boolean result = false;
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(infos));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if ("LAYOUT".equals(nodeName)) {
                            final int attrCount = parser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                // An attribute missing from the tag leaves the static field with
                                // its value from an earlier parse, or its default.
                                if ("dbVersion".equals(attrName)) {
                                    sXmlDBVersion = Integer.parseInt(attrValue);
                                } else if ("isExpVersion".equals(attrName)) {
                                    sIsXmlDBExp = Boolean.parseBoolean(attrValue);
                                } else if ("minDowngradeVersion".equals(attrName)) {
                                    sXmlMinDowngradeVer = Integer.parseInt(attrValue);
                                }
                            }
                            result = true;
                            return result;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A parse or number error gives false, but static fields set before the error keep
            // their new values.
            LogHelper.logException("parseLayoutHeadInfo error occur, e: ", e, TAG);
        }
        return result;
    }

    /**
     * Restores the launcher databases straight from the old app-data tar, but only after
     * canRestoreFromOldAppData has accepted its schema version.
     */
    private boolean restoreFromOldDataTar() {
        boolean result = false;
        String tarPath = "";
        try {
            if (canRestoreFromOldAppData()) {
                tarPath = mSDLauncherRestorePath + File.separator + LAUNCHER_TAR_NAME + ".tar";
                try {
                    // Existing databases are deleted before extraction, and again if extraction
                    // fails, so no mix of old and restored files is left behind.
                    deleteLauncherDB(mContext);
                    TarToolUtils.deArchive(this, tarPath, "");
                    result = true;
                } catch (Exception e) {
                    deleteLauncherDB(mContext);
                    LogUtils.e(TAG, "canRestoreAppData deArchive failed e = " + e);
                }

            } else {
                LogUtils.w(TAG, "restoreFromOldDataTar -- can not restore from tar!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        BooleanLogUtils.logWithValue(
                "restoreFromOldDataTar result = ", result, TAG);

        return result;
    }


    /**
     * Check conetnt of layout xml which will be parsed
     *
     * @param infos layout xml file content
     * @return whether is valid
     */
    private boolean checkContent(final String infos) {
        if (infos == null) {
            return false;
        }
        if (!parseLayoutHeadInfo(infos)) {
            return false;
        }

        // Reached only after parseLayoutHeadInfo has refreshed the static header values this check
        // reads.
        return canRestoreFromXMLFile();
    }

    /**
     * Cancel, continue and pause have no plugin logic of their own and only forward to the
     * injector.
     */
    @Override
    public void onCancel(Bundle args) {
        mLauncherRestorePluginInjection.onCancel(args, this, mContext);
    }


    @Override
    public void onContinue(Bundle args) {
        mLauncherRestorePluginInjection.onContinue(args, this, mContext);
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        LogUtils.d(TAG, "onCreate");
        mContext = context;
        // The helper must exist before prepare, onRestore or onEnd use it; all of them dereference
        // it without a null check.
        mLayoutRestoreHelper = new LayoutRestoreHelper();
        OplusComponentCompact.Companion.getInstance().init(context);

        super.onCreate(context, handler, config);
        mLauncherRestorePluginInjection.onCreate(context, handler, config, this);
    }

    @Override
    public Bundle onDestroy(Bundle args) {
        // help to notify onEnd
        onEnd();

        Bundle result = new Bundle();
        // Result code 1 when the layout was restored and mCompletedCount is 1, and code 2
        // otherwise; the maximum count is always 1.
        ProgressHelper.putBRResult(result, (mCompletedCount < 1) ? 2 : 1);
        ProgressHelper.putMaxCount(result, 1);
        ProgressHelper.putCompletedCount(result, mCompletedCount);
        LogUtils.d(TAG, "onDestroy result = " + result);
        mLauncherRestorePluginInjection.onDestroy(args, this, mContext);

        OplusComponentCompact.Companion.getInstance().clear();
        return result;
    }

    @Override
    public void onPause(Bundle args) {
        mLauncherRestorePluginInjection.onPause(args, this, mContext);
    }

    @Override
    public Bundle onPrepare(Bundle args) {
        // Must run before onRestore, because it sets the path, the restore data and
        // mCanRestoreFromXML that onRestore relies on.
        prepare();

        Bundle prepareBundle = new Bundle();
        ProgressHelper.putMaxCount(prepareBundle, 1);
        LogUtils.d(TAG, "onPrepare prepareBundle = " + prepareBundle);

        mLauncherRestorePluginInjection.onPrepare(args, this, mContext);
        return prepareBundle;
    }

    @Override
    public Bundle onPreview(Bundle args) {
        Bundle preview = new Bundle();
        // estimated size of the layout data
        final int dataSize = 352;
        // The estimate is reported as a single item, matching the maximum count of 1 used in every
        // bundle.
        ProgressHelper.putPreviewDataSize(preview, DataSizeUtils.estimateSize(dataSize, 1));

        ProgressHelper.putMaxCount(preview, 1);
        LogUtils.d(TAG, "onPreview preview = " + preview);

        mLauncherRestorePluginInjection.onPreview(args, this, mContext);
        return preview;
    }


    @Override
    public void onRestore(final Bundle args) {
        Log.d(TAG, LogLineStarter.startLine("--onRestore--").append(mHasXMLBackupFile).append(", ").append(mCanRestoreFromXML).toString());

        // The helper writes the layout only when prepare started it successfully; otherwise
        // mIsRestoreSucceed stays false.
        if (mHasXMLBackupFile && mCanRestoreFromXML) {
            mIsRestoreSucceed = mLayoutRestoreHelper.restoreLayout(mContext);
        }

        // Reports one completed item only on success; a failed or skipped restore reports 0 of 1.
        if (mIsRestoreSucceed) {
            mCompletedCount = 1;
        }

        Bundle progress = new Bundle();
        ProgressHelper.putMaxCount(progress, 1);
        ProgressHelper.putCompletedCount(progress, mCompletedCount);
        // Progress goes to the host here; the final result bundle is built separately in
        // onDestroy.
        getPluginHandler().updateProgress(progress);

        BoolLogHelper.appendAndLog(
                new StringBuilder().append("onRestore mHasXMLBackupFile = "
                    ).append(mHasXMLBackupFile
                    ).append(", mCanRestoreFromXML = "
                    ).append(mCanRestoreFromXML
                    ).append(" mIsRestoreSucceed = "
                    ),
                mIsRestoreSucceed, TAG);

        mLauncherRestorePluginInjection.onRestore(args, this, mContext);
    }

    /**
     * Deletes both known launcher database files from this app's database directory; a null
     * context is only logged.
     */
    private static void deleteLauncherDB(Context context) {
        if (context != null) {
            Log.d(TAG, "----deleteLauncherDB----");
            context.deleteDatabase(DATABASE_NAME_5x4);
            context.deleteDatabase(DATABASE_NAME_4x4);
        } else {
            LogUtils.w(TAG, "deleteLauncherDB context = null");
        }
    }

    private static boolean isColumnExist(final SQLiteDatabase db,final String tableName,
                                         final String columnName) {
        LogUtils.d(TAG, "isColumnExist. tableName = " + tableName + " , " + "columnName = " + columnName);
        if (db == null) {
            LogUtils.w(TAG,"isColumnExist. The db is null!");
            return false;
        }

        boolean isColumnExist = false;
        Cursor cursor = null;

        try {
            //Get one record through 'query' method
            cursor = db.query(tableName, null, null, null, null, null, null, "1");
            // The column index comes from the cursor's metadata, so the check works even when the
            // table has no rows; a query error gives false.
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                isColumnExist = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG,"isColumnExist. e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isColumnExist;
    }
}
