/*
 * Decides which launcher mode is active (standard 0, drawer 2, simple 3) through a lazily created
 * singleton, keeps the AbsLauncherMode object for that mode, and forwards most mode-specific
 * questions to it: table names, layouts, page limits and loader objects. init must run first. It
 * reads the default mode and the upgrade flags, picks the stored or default mode and calls
 * setCurLauncherMode, which rebuilds the mode object; getLauncherMode re-runs init from the
 * application context if it was skipped. The mode and cell counts persist in launcher shared
 * preferences, while layout, tool-tip and add-to-workspace flags go to Settings.Global or
 * Settings.System. changedMode notifies registered callbacks, and setChangingMode publishes a busy
 * flag through LiveData on the main thread.
 */
package com.android.launcher.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;

import androidx.lifecycle.MutableLiveData;

import com.android.common.LauncherApplication;
import com.android.common.config.ConfigLogUtils;
import com.android.common.config.ConfigLogger;
import com.android.common.config.FeatureOption;
import com.android.common.logcontroller.OtaLogController;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DebugLogUtils;
import com.android.common.util.DisplayDensityLogger;
import com.android.common.util.LauncherModeUtil;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.custom.OplusToolUtils;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.togglebar.arrange.history.HistoryDataCache;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.ModelDelegate;
import com.android.launcher3.search.BreenoIndicatorConfigSettingManager;
import com.android.launcher3.widget.WidgetAlignUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.SystemPropertiesHelper;

import browser.BrowserFeatureFlags;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Registered in init as a listener on the launcher preferences, so that changes to the mode or
 * add-to-workspace keys republish the global add-to-workspace setting.
 */
public class LauncherModeManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int DRAWER_LAYOUT_COLUMNS_DEFAULT_VALUE = 4;
    /**
     * Values stored under the useOldLayout global key are 1 for old, 2 for three-new and 3 for
     * two-new, with 0 meaning not decided; the tablet flags use 1 for old and 2 for new under a
     * separate key.
     */
    public static final int FLAG_USE_NEW_LAYOUT_FOR_TABLET = 2;
    public static final int FLAG_USE_OLD_LAYOUT = 1;
    public static final int FLAG_USE_OLD_LAYOUT_FOR_TABLET = 1;
    public static final int FLAG_USE_THREE_NEW_LAYOUT = 2;
    public static final int FLAG_USE_TWO_NEW_LAYOUT = 3;
    private static final int FLAG_OTA_UPDATED_SYSTEM = 1;
    private static final String KEY_USE_OLD_LAYOUT = "useOldLayout";
    private static final String TAG = "LauncherModeManager";
    private static final String KEY_IS_OTA_UPDATE_SYSTEM = "isOtaUpdateSystem";
    private static final boolean DEFAULT_LAUNCHER_LAYOUT_LOCKED = false;
    /**
     * Matches the drawer value in the mode numbering (0 standard, 2 drawer, 3 simple) used by the
     * saved last-mode preference.
     */
    private static final int DRAWER_MODE = 2;
    private static volatile LauncherModeManager sInstance;
    private static final String KEY_USE_TABLET_NEW_LAYOUT = "useTabletNewLayout";
    /**
     * Set once per init from the launcher preferences and then read by static getters, so callers
     * that run before init see false.
     */
    private static boolean sIsOtaVersionUpdate;
    private static boolean sIsSotaUpdate;
    private LauncherMode mCurrentLauncherMode;
    /**
     * Holds the mode that was current before the latest setCurLauncherMode call; it is null after
     * the first init because no mode existed yet.
     */
    private LauncherMode mLastLauncherMode;
    private AbsLauncherMode mAbsLauncherMode;
    private Context mContext;
    /**
     * Volatile because other threads may read it while init is still resolving it; it starts at 0
     * (standard) until initParams overrides it.
     */
    private volatile int mDefaultLauncherModeType = 0;
    private SharedPreferences mSharedPreferences;
    private static boolean sIsDefaultAddNewAppsToWorkspaceInDrawerMode;
    private static boolean sIsGlobalSearchInDrawerModeSwitchOn;
    public static final String LAUNCHER_MODE = "launcher_mode";
    /**
     * Written by setChangingMode and read by isExitSimpleMode, so "exit simple" is only reported
     * while a change is in progress.
     */
    private boolean mIsChangingMode = false;
    private MutableLiveData<Boolean> mChangingModeLiveData = new MutableLiveData<>();
    /**
     * Copy-on-write, so a callback may unregister itself inside onChange without breaking the loop
     * in changedMode.
     */
    private List<LauncherModelChangeCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public interface LauncherModelChangeCallback {

        /**
         * 模式切换回调
         */
        void onChange();
    }

    /**
     * Sentinel returned when no last mode has been saved before entering simple mode.
     */
    private static final int NONE_MODE = -1;
    private static final int NORMAL_MODE = 0;
    private static final int SIMPLE_MODE = 3;

    private static final String LAST_LAUNCHER_MODE_BEFORE_CHANGE_TO_SIMPLE =
            "last_mode_before_change_to_simple";

    public static final String LAST_STANDARD_MODE_CELLX = "LastStandardModeCellX";
    public static final String LAST_STANDARD_MODE_CELLY = "LastStandardModeCellY";
    public static final String LAST_DRAW_MODE_CELLX = "LastDrawModeCellX";
    public static final String LAST_DRAW_MODE_CELLY = "LastDrawModeCellY";
    public static final String LAST_SIMPLE_MODE_CELLX = "LastSimpleModeCellX";
    public static final String LAST_SIMPLE_MODE_CELLY = "LastSimpleModeCellY";

    public static final int NOT_SHOW_TOOL_TIPS = 0;
    public static final int SHOW_TOOL_TIPS = 1;
    public static final String SHOULD_SHOW_TOOL_TIPS = "shouldShowToolTips";

    /**
     * 0 not decided yet
     * 1 use old layout for tablet
     * 2 use new layout for tablet
     */
    private volatile int mUseNewLayoutFlagForTablet = 0;
    public static final int FLAG_USE_OLD_LAYOUT_DEFAULT = 0;
    public static final int FLAG_USE_TABLET_LAYOUT_DEFAULT = 0;

    public static final String DRAW_MODE = "oplus_drawer_mode_apply";
    public static final boolean DEFAULT_SHOW_INDICATED_APP_FOR_DRAWER_MODE = false;

    private LauncherModeManager() {
    }

    public static void notifyChangingModeObservers(LauncherModeManager manager) {
        manager.updateChangingModeLiveData();
    }

    private void checkAndInitModeCellData() {
        initDrawModeCellData();
        initStandardCellData();
    }

    /**
     * Double-checked locking; it is correct only because sInstance is volatile, which stops other
     * threads from seeing a partly built instance.
     */
    public static LauncherModeManager getInstance() {
        if (sInstance == null) {
            synchronized (LauncherModeManager.class) {
                if (sInstance == null) {
                    sInstance = new LauncherModeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 内容提供者中该模式条目表的地址
     */
    public static Uri getItemContentUri(Context context, LauncherMode launcherMode) {
        // Builds a separate mode object only to read its table name, so asking for another mode's
        // URI leaves the current mode untouched.
        String ur = "content://com.android.launcher.settings/"
                + new AbsLauncherMode.Builder(context).mode(launcherMode).build().itemTableName();
        return Uri.parse(ur);
    }

    /**
     * 内容提供者中该模式屏幕表的地址
     */
    public static Uri getScreenContentUri(Context context, LauncherMode launcherMode) {
        String uri = "content://com.android.launcher.settings/"
                + new AbsLauncherMode.Builder(context).mode(launcherMode).build().screenTableName();
        return Uri.parse(uri);
    }

    /**
     * Lazy because mContext is only known after init; it uses mContext as it is at the time of the
     * first call.
     */
    private SharedPreferences getSp() {
        if (mSharedPreferences == null) {
            mSharedPreferences = LauncherSharedPrefs.getLauncherPrefs(mContext);
        }
        return mSharedPreferences;
    }

    private int getUseOldLayoutFlagFromSettings() {
        int flag = 0;
        if (mContext != null) {
            // A missing key reads as 0, which getShouldUsedLayout treats as "not decided yet".
            flag = Settings.Global.getInt(
                    mContext.getApplicationContext().getContentResolver(), KEY_USE_OLD_LAYOUT, 0);
        }
        return flag;
    }

    private int getUseTabletNewLayoutFlagFromSP() {
        int flag = 0;
        if (mContext != null) {
            flag = LauncherSharedPrefs.getInt(mContext, KEY_USE_TABLET_NEW_LAYOUT, 0);
        }
        return flag;
    }

    private void initDrawModeCellData() {
        SharedPreferences sp = getSp();
        int cellX = sp.getInt(LAST_DRAW_MODE_CELLX, 0);
        int cellY = sp.getInt(LAST_DRAW_MODE_CELLY, 0);
        // Zero stands for "never saved", so if either count is missing both are reset to the
        // default layout together and stay a matching pair.
        if (cellX == 0 || cellY == 0) {
            sp.edit().putInt(LAST_DRAW_MODE_CELLX, UiConfig.getDefaultLayout()[0])
                    .putInt(LAST_DRAW_MODE_CELLY, UiConfig.getDefaultLayout()[1]).apply();
        }
    }

    private void initParams(Context context) {
        // Later checks override one another in order, so the last matching rule wins: drawer
        // features, then customize-standard, then the provisioning drawer flag, then
        // default-simple. With both customize-standard and default-simple on, the result is simple
        // (3).
        mDefaultLauncherModeType = context.getResources().getInteger(R.integer.config_default_launcher_mode);

        /* if default is drawer or customize drawer mode, launch on drawer. */
        if (AppFeatureUtils.INSTANCE.isDefaultDrawerMode() || AppFeatureUtils.INSTANCE.isCustomizeDrawerMode()) {
            mDefaultLauncherModeType = LauncherMode.Drawer.getValue();
        }
        if (AppFeatureUtils.INSTANCE.isCustomizeStandardMode()) {
            mDefaultLauncherModeType = LauncherMode.Standard.getValue();
        }

        // Must be computed before injectInitOtaVersionUpdateParam, which reads this static field
        // to decide whether to run the after-upgrade steps.
        sIsOtaVersionUpdate = LauncherSharedPrefs.initOtaVersionUpdate(context);
        // update icon config when upgrade from os15 to os16
        if (LauncherSharedPrefs.isUpgradedFromColorOS15To16(context)) {
            LauncherIconConfig.updateIconConfigIfNecessary(context);
        }
        // True only when the property equals "Active" in any case; a missing property reads as
        // "none" and gives false.
        sIsSotaUpdate = "Active".equalsIgnoreCase(SystemProperties.get("persist.sys.sota.state","none"));
        injectInitOtaVersionUpdateParam(context);

        if (ProvisionManager.getInstance().isAlreadyInDrawerMode()){
            LogUtils.d(TAG, "keep defaultLauncherModeType Drawer!");
            mDefaultLauncherModeType = LauncherMode.Drawer.getValue();
            // The flag is cleared after use, so it forces drawer mode only for this one init.
            ProvisionManager.getInstance().setAlreadyInDrawerMode(false);
        }

        if (AppFeatureUtils.INSTANCE.isDefaultSimpleMode()) {
            mDefaultLauncherModeType = LauncherMode.Simple.getValue();
        }
        sIsGlobalSearchInDrawerModeSwitchOn = AppFeatureUtils.isGlobalSearchInDrawerModeSwitchOn();

        LogUtils.toFile(TAG, "DefaultLauncherModeType is " + mDefaultLauncherModeType
                + ", sIsOtaVersionUpdate=" + sIsOtaVersionUpdate + ", isSotaUpdate=" + sIsSotaUpdate);
    }

    private void initStandardCellData() {
        SharedPreferences sp = getSp();
        int cellX = sp.getInt(LAST_STANDARD_MODE_CELLX, 0);
        int cellY = sp.getInt(LAST_STANDARD_MODE_CELLY, 0);
        if (cellX == 0 || cellY == 0) {
            sp.edit().putInt(LAST_STANDARD_MODE_CELLX, UiConfig.getDefaultLayout()[0])
                    .putInt(LAST_STANDARD_MODE_CELLY, UiConfig.getDefaultLayout()[1]).apply();
        }
    }

    /**
     * Every step here is keyed off sIsOtaVersionUpdate, so it has to run after that field is set
     * in initParams.
     */
    private static void injectInitOtaVersionUpdateParam(Context context) {
        if (sIsOtaVersionUpdate) {
            OtaLogController.getInstance().onOtaReboot();
            // Records the upgrade in Settings.Global. Nothing in this class clears that value, so
            // isOtaUpdateSystem keeps returning true afterwards.
            setOtaUpdateSystem(context);
            BreenoIndicatorConfigSettingManager.getInstance().syncBreenoServiceSwitchNeeded(context);
        }
        if (FeatureOption.isRLMDevice() && AppFeatureUtils.INSTANCE.getSupportDockerBg()) {
            OplusToolUtils.INSTANCE.initSwithStatus(context, sIsOtaVersionUpdate);
        }
        WidgetAlignUtils.initOtaUpdate(sIsOtaVersionUpdate);
        ScreenRotationHelper.getInstance().initUseOldArrangeType(sIsOtaVersionUpdate);
        initShowToolsTipsWhenOta(context);
    }

    private static void initShowToolsTipsWhenOta(Context context) {
        int showToolTipsFlag = Settings.Global.getInt(context.getContentResolver(),
                SHOULD_SHOW_TOOL_TIPS, -1);
        // Writes only when the key has never been set, so the first boot decides once: 1 (show)
        // after an upgrade and 0 on a fresh install. Later boots keep that value.
        if (showToolTipsFlag == -1) {
            if (sIsOtaVersionUpdate) {
                Settings.Global.putInt(context.getContentResolver(),
                        SHOULD_SHOW_TOOL_TIPS, SHOW_TOOL_TIPS);
            } else {
                Settings.Global.putInt(context.getContentResolver(),
                        SHOULD_SHOW_TOOL_TIPS, NOT_SHOW_TOOL_TIPS);
            }
        }
    }

    public static boolean isDefaultAddNewAppsToWorkspaceInDrawerMode() {
        return sIsDefaultAddNewAppsToWorkspaceInDrawerMode;
    }

    public static boolean isGlobalSearchInDrawerModeSwitchOn() {
        return sIsGlobalSearchInDrawerModeSwitchOn;
    }

    public static boolean isOtaVersionUpdate() {
        return sIsOtaVersionUpdate;
    }

    public static boolean isSotaUpdate() {
        return sIsSotaUpdate;
    }

    private void updateChangingModeLiveData() {
        // LiveData.setValue must run on the main thread, which is why setChangingMode reaches here
        // through the main executor.
        mChangingModeLiveData.setValue(mIsChangingMode);
    }

    public static void resetSotaUpdate() {
        sIsSotaUpdate = false;
    }

    private void saveUseOldLayoutFlagToSettings(int flag) {
        LogUtils.toFile(TAG, "save useOldLayout flag to settings =" + flag);
        if (mContext != null) {
            Settings.Global.putInt(
                    mContext.getApplicationContext().getContentResolver(), KEY_USE_OLD_LAYOUT, flag);
        }
    }

    private void setDefaultAddNewAppsToWorkspaceInDrawerMode(boolean isAdd) {
        sIsDefaultAddNewAppsToWorkspaceInDrawerMode = isAdd;
        updateAddAppToWorkspaceSetting();
    }

    private void updateAddAppToWorkspaceSetting() {
        // Derives the value from the current mode object and not from the static default flag, so
        // it follows mode switches; it needs mContext, so it is only called after init has set it.
        Settings.Global.putInt(mContext.getContentResolver(),
                "is_add_app_to_workspace_for_drawer_mode", isAddAppToWorkspace() ? 1 : 0);
    }

    public boolean canShowHotseatCenterMode() {
        return false;
    }

    public void changedMode() {
        // The history cache is cleared before the mode object switches its data, so nothing cached
        // from the old mode survives the change.
        HistoryDataCache.INSTANCE.clear();
        getLauncherMode().change();

        // Notify all Launcher Model Changes
        for (LauncherModelChangeCallback callback : mCallbacks) {
            callback.onChange();
        }
    }

    public MutableLiveData<Boolean> getChangingModeLiveData() {
        return mChangingModeLiveData;
    }

    public LauncherMode getCurLauncherMode() {
        return mCurrentLauncherMode;
    }

    public int getCurType() {
        int type;
        // Falls back to the default type when the preference is missing, so the value may differ
        // from the mode actually applied when init chose simple from the scene setting.
        type = getSp().getInt(LAUNCHER_MODE, mDefaultLauncherModeType);
        return type;
    }

    public int getCurrentLauncherModeType() {
        return getLauncherMode().indexOfLauncherMode();
    }

    public int[] getCurrentModeLayout() {
        return getLauncherMode().getCurrentModeLayoutSetting();
    }

    public int getDefaultLauncherModeType() {
        return mDefaultLauncherModeType;
    }

    public String getFlagOfEmptyDatabaseCreated() {
        return getLauncherMode().flagOfEmptyDatabaseCreated();
    }

    public int[] getGlobalLayoutSettings() {
        return getLauncherMode().getTargetGlobalLayoutSettings();
    }

    public String getItemTableName() {
        return getLauncherMode().itemTableName();
    }

    public LauncherMode getLastLauncherMode() {
        return mLastLauncherMode;
    }

    public LauncherMode getLastModeBeforeChangeToSimpleMode(boolean fromPowerSave) {
        // -1 (NONE_MODE) is read when nothing was saved. Example: a stored 3 with default-simple
        // on and fromPowerSave true gives Standard; the same value with fromPowerSave false falls
        // through to the default type.
        int value = getSp().getInt(LAST_LAUNCHER_MODE_BEFORE_CHANGE_TO_SIMPLE, -1);
        DisplayDensityLogger.logInt(value, "getLastModeBeforeChangeToSimpleMode: value=", TAG);
        if (value == NORMAL_MODE) {
            return LauncherMode.Standard;
        } else if (value == DRAWER_MODE) {
            return LauncherMode.Drawer;
        }
        if (AppFeatureUtils.INSTANCE.isDefaultSimpleMode()) {
            if (fromPowerSave && (value == NONE_MODE || value == SIMPLE_MODE)) {
                return LauncherMode.Standard;
            }
        }
        return LauncherMode.create(mDefaultLauncherModeType);
    }

    /**
     * 获取当前mode 对象
     *
     * @return AbsLauncherMode
     */
    public AbsLauncherMode getLauncherMode() {
        // Built lazily; if init never ran, it is re-run with the application context. A fresh
        // object is then built for mCurrentLauncherMode. The result is null if no context can be
        // found, and callers here dereference it directly.
        if (mAbsLauncherMode == null) {
            if (mContext == null) {
                // 尝试重新赋值后获取
                LogUtils.i(TAG, "getLauncherMode mContext is null,Reinit");
                init(LauncherApplication.getAppContext().getApplicationContext());
            }
            if (mContext != null) {
                LogUtils.d(TAG, "getLauncherMode mAbsLauncherMode = " + mAbsLauncherMode);
                mAbsLauncherMode = new AbsLauncherMode.Builder(mContext).mode(mCurrentLauncherMode).build();
            } else {
                LogUtils.w(TAG, "getLauncherMode and context is null");
            }
        }
        return mAbsLauncherMode;
    }

    public String getLauncherModeForString() {
        return getLauncherMode().getLauncherModeForString();
    }

    public LoaderResults getLoaderResults(LauncherAppState appState, BgDataModel dataModel,
                                          AllAppsList allAppsList, int synchronousBindPage,
                                          BgDataModel.Callbacks[] callbacks) {
        return getLauncherMode().createLoaderResults(appState, dataModel,
                allAppsList, synchronousBindPage, callbacks);
    }

    public LoaderTask getLoadertask(LauncherAppState appState,
                                    AllAppsList allAppsList, BgDataModel dataModel, ModelDelegate modelDelegate,
                                    LoaderResults loaderResults) {
        return getLauncherMode().createLoadertask(appState, allAppsList, dataModel,
                modelDelegate, loaderResults);
    }

    public int getMaxFolderPages() {
        return getLauncherMode().maxFolderPages();
    }

    public int getMaxWorkspacePages() {
        return getLauncherMode().maxWorkspacePages();
    }

    public String getScreenTableName() {
        return getLauncherMode().screenTableName();
    }

    public int getShouldUsedLayout() {
        int flag = getUseOldLayoutFlagFromSettings();
        // A first call with no stored flag decides from the upgrade state: 1 (old) after an
        // upgrade, otherwise 3 (two new). The choice is saved so later calls skip this step.
        if (flag == 0) {
            flag = isOtaUpdateSystem() ? FLAG_USE_OLD_LAYOUT : FLAG_USE_TWO_NEW_LAYOUT;
            saveUseOldLayoutFlagToSettings(flag);
        }
        // Example: a fresh device whose first API level is at or below the VANILLA_ICE_CREAM code
        // gets 3, then 2 (three new), or 1 if the new layout is disabled. The rewritten flag is
        // saved, so this runs once.
        if (flag == FLAG_USE_TWO_NEW_LAYOUT
                && SystemPropertiesHelper.getFirstApiLevel() <= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            flag = AppFeatureUtils.INSTANCE.isDisableUseNewLayout() ? FLAG_USE_OLD_LAYOUT : FLAG_USE_THREE_NEW_LAYOUT;
            saveUseOldLayoutFlagToSettings(flag);
        }
        return flag;
    }

    public void init(Context context) {
        mContext = context;
        // Registers on the launcher preferences instance; onSharedPreferenceChanged depends on
        // this registration.
        LauncherSharedPrefs.getLauncherPrefs(mContext).
                        registerOnSharedPreferenceChangeListener(this);
        initParams(context);
        int launcherMode = mDefaultLauncherModeType;
        // A stored mode wins. Only when none is stored can the scene simple-mode setting force
        // simple over the default type.
        if (getSp().contains(LAUNCHER_MODE)) {
            launcherMode = getCurType();
        } else {
            if (LauncherModeUtil.isInSceneSimpleMode(mContext)) {
                launcherMode = SIMPLE_MODE;
            }
        }
        LauncherModeUtil.syncCurrentLauncherModeForCardRecall(mContext, launcherMode);

        // Passing true goes through the three-argument overload with needSaveLastLauncherMode set.
        // On the first init the previous mode is null, so nothing is saved even when the mode is
        // simple.
        setCurLauncherMode(LauncherMode.create(launcherMode), true);
        AppFeatureUtils.INSTANCE.setDefaultAddToWorkspaceOffCotaNonRebootListener(() -> {
            LogUtils.d(TAG, "default add to workspace change false");
            setDefaultAddNewAppsToWorkspaceInDrawerMode(false);
            LauncherSharedPrefs.putBoolean(mContext, "is_add_app_to_workspace_for_drawer_mode", false);
        });
        // Either path ends by publishing the add-to-workspace global setting, so it is written on
        // every init.
        if (AppFeatureUtils.INSTANCE.isDefaultAddToWorkspace()) {
            setDefaultAddNewAppsToWorkspaceInDrawerMode(context.getResources().getBoolean(
                            R.bool.config_default_add_new_app_to_workspace_in_drawer_mode));
        } else {
            updateAddAppToWorkspaceSetting();
        }
        // 3 is the simple mode value, so the system icon size is only refreshed when starting in
        // simple mode.
        if (launcherMode == 3) {
            LauncherModeUtil.updateSysIconSizeAndNotify(mContext);
        }
        LauncherModeUtil.notifyWhenSimpleStateNotSameForOta(mContext);
        // Runs last, after getSp can use mContext, and only fills in cell counts that are still
        // unset.
        checkAndInitModeCellData();
    }

    /** After a mode change, brings the icon size config up to date when it needs it. */
    public void checkAndUpdateIconConfigSize() {
        LauncherIconConfig.updateIconConfigIfNecessary(mContext);
    }

    public boolean isAddAppToWorkspace() {
        return getLauncherMode().needAddAppToWorkspace();
    }

    public boolean isChangingMode() {
        return mIsChangingMode;
    }

    public boolean isExitSimpleMode() {
        // True only in the window between setChangingMode(true) and setChangingMode(false) when
        // the previous mode was simple and the new one is not.
        return mLastLauncherMode == LauncherMode.Simple
                && mCurrentLauncherMode != LauncherMode.Simple && isChangingMode();
    }

    /**
     * 是否是大简洁
     *
     * @return true 是大简洁，false表示不是
     */
    public boolean isInBigSimpleMode() {
        return AppFeatureUtils.INSTANCE.isBigSimpleModeSupport() && isInSimpleMode();
    }

    public boolean isInDrawerMode() {
        return getCurLauncherMode() == LauncherMode.Drawer;
    }

    public boolean isInSimpleMode() {
        return getCurLauncherMode() == LauncherMode.Simple;
    }

    public boolean isOtaUpdateSystem() {
        int flag = 0;
        if (mContext != null) {
            // A missing key reads as 0, which means no upgrade; only 1 counts as an upgraded
            // system.
            flag = Settings.Global.getInt(
                    mContext.getApplicationContext().getContentResolver(), KEY_IS_OTA_UPDATE_SYSTEM, 0);
        }
        LogUtils.toFile(TAG, "isOtaUpdateSystem flag=" + flag);
        return flag == FLAG_OTA_UPDATED_SYSTEM;
    }

    public boolean isStandardMode() {
        return getCurLauncherMode() == LauncherMode.Standard;
    }

    public boolean isSupportSimpleModeSpeedDialWidget() {
        return isInBigSimpleMode()
                && AppFeatureUtils.INSTANCE.isSupportSimpleModeSpeedDialWidget() &&
                OplusToolUtils.isSpeedDialWidgetInstalled(mContext);
    }

    public boolean isSupportSpeedDialWidgetFeature() {
        return AppFeatureUtils.INSTANCE.isSupportSimpleModeSpeedDialWidget() &&
                OplusToolUtils.isSpeedDialWidgetInstalled(mContext);
    }

    public boolean isUseNewLayoutForTablet() {
        if (!AppFeatureUtils.isTablet()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isUseNewLayoutForTablet : not a tablet at present, this method should not be used!!");
            }
            return false;
        }
        // 0 means the cached flag is undecided, so stored values are read at most until a decision
        // is cached in this field.
        if (mUseNewLayoutFlagForTablet == FLAG_USE_TABLET_LAYOUT_DEFAULT) {
            mUseNewLayoutFlagForTablet = getUseTabletNewLayoutFlagFromSP();
            if (mUseNewLayoutFlagForTablet == FLAG_USE_TABLET_LAYOUT_DEFAULT) {
                // The save updates the cached field as well, because it differs from 0, so the
                // check below sees 1 after an upgrade or 2 on a fresh install.
                int flag = isOtaVersionUpdate() ?
                        FLAG_USE_OLD_LAYOUT_FOR_TABLET : FLAG_USE_NEW_LAYOUT_FOR_TABLET;
                saveUseTabletNewLayoutFlagToSP(flag);
            }

            // Settings 中的值与当前值不一致时，同步到 Settings
            if (mContext != null && mUseNewLayoutFlagForTablet !=
                    Settings.System.getInt(mContext.getContentResolver(), KEY_USE_TABLET_NEW_LAYOUT, 0)) {
                Settings.System.putInt(mContext.getContentResolver(),
                        KEY_USE_TABLET_NEW_LAYOUT, mUseNewLayoutFlagForTablet);
            }
        }
        // Downgrades to the old tablet layout when the new one is disabled. The save also updates
        // the cached field, so the return below gives false in the same call.
        if (mUseNewLayoutFlagForTablet == FLAG_USE_NEW_LAYOUT_FOR_TABLET
                && AppFeatureUtils.INSTANCE.isDisableUseTabletNewLayout()) {
            saveUseTabletNewLayoutFlagToSP(FLAG_USE_OLD_LAYOUT_FOR_TABLET);
        }
        return mUseNewLayoutFlagForTablet == FLAG_USE_NEW_LAYOUT_FOR_TABLET;
    }

    /**
     * 将launcherMode对象转为int
     *
     * @return int （0标准，2抽屉，3简洁）
     */
    public int launcherMode2Type(LauncherMode launcherMode) {
        return launcherMode.getValue();
    }

    public boolean needSwitchDataWhenModeChanged() {
        return getLauncherMode().needSwitchDataWhenModeChanged();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, @Nullable String key) {
        // The key is null when preferences are cleared, and neither equals check matches null, so
        // a clear does not republish the setting.
        if ("is_add_app_to_workspace_for_drawer_mode".equals(key) ||
                LAUNCHER_MODE.equals(key)) {
            updateAddAppToWorkspaceSetting();
        }
    }

    public void refreshMaxId(SQLiteDatabase sqLiteDatabase) {
        getLauncherMode().refreshMaxId(sqLiteDatabase);
    }

    public void registerChangeCallback(LauncherModelChangeCallback callback) {
        // Skips duplicates, so each callback gets at most one onChange per mode change.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void saveAllModeLayout(int cellX, int cellY) {
        if (LogUtils.isLoggableDebug()) {
            ConfigLogger.logPair(cellX, cellY, "saveAllModeLayout x= ", "y = ", TAG);
        }
        // 简洁模式固定为 3 列 4 行
        if (!AppFeatureUtils.isTablet() && !AppFeatureUtils.isFoldScreen()) {
            getLauncherMode().setTargetModeLayoutSetting(
                    LAST_SIMPLE_MODE_CELLX, LAST_SIMPLE_MODE_CELLY, 3, 4);
        }
        // 标准模式和抽屉模式行列数保持一致
        getLauncherMode().setTargetModeLayoutSetting(
                LAST_STANDARD_MODE_CELLX, LAST_STANDARD_MODE_CELLY, cellX, cellY);
        getLauncherMode().setTargetModeLayoutSetting(
                LAST_DRAW_MODE_CELLX, LAST_DRAW_MODE_CELLY, cellX, cellY);
    }

    public void saveCurrentModeLayout(int cellX, int cellY) {
        ConfigLogger.logPair(cellX, cellY, "saveCurrentModeLayout x= ", "y = ", TAG);
        getLauncherMode().setCurrentModeLayoutSetting(cellX, cellY);
    }

    public void saveModeLayoutSettingFromStandard() {
        // Element 0 is the column count and element 1 the row count, as saveCurrentModeLayout
        // expects.
        int[] settings = getLauncherMode().getTargetGlobalLayoutSettings();
        saveCurrentModeLayout(settings[0], settings[1]);
    }

    public void saveUseTabletNewLayoutFlagToSP(int flag) {
        LogUtils.toFile(TAG, "save useTabletOldLayout flag to SharedPrefs =" + flag);
        // Skips work when the flag has not changed or there is no context; otherwise the cached
        // field, the launcher preferences and Settings.System all get the same value.
        if (mContext != null && mUseNewLayoutFlagForTablet != flag) {
            mUseNewLayoutFlagForTablet = flag;
            LauncherSharedPrefs.putInt(mContext, KEY_USE_TABLET_NEW_LAYOUT, flag);
            Settings.System.putInt(mContext.getContentResolver(), KEY_USE_TABLET_NEW_LAYOUT, flag);
        }
    }

    public void setChangingMode(boolean isChangingMode) {
        DebugLogUtils.logBoolean("isChangingMode=", TAG, isChangingMode);
        // The field is set right away on the calling thread. The posted task reads it when it
        // runs, so observers get the latest value rather than the one passed to this call.
        mIsChangingMode = isChangingMode;
        Executors.MAIN_EXECUTOR.execute(() -> notifyChangingModeObservers(this));
    }

    public void setCurLauncherMode(LauncherMode launcherMode, boolean isFromSCR) {
        setCurLauncherMode(launcherMode, isFromSCR, true);
    }

    public void setLastLauncherMode(LauncherMode lastLauncherMode) {
        mLastLauncherMode = lastLauncherMode;
    }

    public boolean shouldShowToolTips() {
        // A missing key reads as 0, which means no tool tips.
        int flag = Settings.Global.getInt(mContext.getContentResolver(), SHOULD_SHOW_TOOL_TIPS, 0);
        ConfigLogUtils.logInt(flag, "shouldShowToolTips flag=", TAG);
        return flag == SHOW_TOOL_TIPS;
    }

    public void unregisterChangeCallback(LauncherModelChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    public void setCurLauncherMode(LauncherMode launcherMode, boolean isFromSCR, boolean needSaveLastLauncherMode) {
        // The previous mode is captured before the overwrite; isExitSimpleMode and the saved last
        // mode both depend on it.
        mLastLauncherMode = mCurrentLauncherMode;
        mCurrentLauncherMode = launcherMode;

        if (needSaveLastLauncherMode) {
            // Only entering simple mode records where to return to, and the stored value is the
            // mode that was current just before.
            if (mCurrentLauncherMode == LauncherMode.Simple) {
                saveLastModeBeforeChangeToSimpleMode(mLastLauncherMode);
            }
        }

        // The mode object is rebuilt before its type is saved and before the URI and flag refresh
        // calls, so those steps see the new mode.
        mAbsLauncherMode = new AbsLauncherMode.Builder(mContext).mode(
                mCurrentLauncherMode).build();
        mAbsLauncherMode.saveCurrentModeType();
        OplusLauncherDbUtils.updateScreenContentUri();
        OplusLauncherDbUtils.updateFavoritesContentUri();
        BrowserFeatureFlags.refresh(mContext);
        LogUtils.d(TAG, "setCurLauncherMode mode = " + mAbsLauncherMode.indexOfLauncherMode());
    }

    private static void setOtaUpdateSystem(Context context) {
        if (context != null) {
            Settings.Global.putInt(
                    context.getApplicationContext().getContentResolver(),
                    KEY_IS_OTA_UPDATE_SYSTEM, FLAG_OTA_UPDATED_SYSTEM);
        }
    }

    public void saveLastModeBeforeChangeToSimpleMode(LauncherMode launcherMode) {
        // A null mode writes nothing. Simple is never stored as its own "last" mode; the default
        // type replaces it, so a later exit from simple does not return to simple.
        if (launcherMode == null) return;
        int value = launcherMode.getValue();
        DisplayDensityLogger.logInt(value, "setLastModeBeforeChangeToSimpleMode: value=", TAG);
        if (launcherMode == LauncherMode.Simple) {
            value = mDefaultLauncherModeType;
        }

        getSp().edit().putInt(LAST_LAUNCHER_MODE_BEFORE_CHANGE_TO_SIMPLE, value).apply();
    }
}
