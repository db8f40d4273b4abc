/*
 * Loads the launcher model in drawer mode and decides, once per load, whether apps without a saved
 * position must be placed on the workspace. onAllAppsLoaded sets the first-load flag from a stored
 * preference, a SIM operator change, a cota layout reload or pending cota apps. On a first load it
 * fills the model's no-position list with every loaded app, or only work-profile apps, sorted by
 * package and class name. As workspace items load, onAppOrShortInfoLoaded drops matching apps from
 * that list, and onWorkspaceScreenBindCompleted places what remains. Every change to the list
 * happens while holding the lock on mBgDataModel.
 */
package com.android.launcher3.model;

import logging.DebugLogger;

import android.content.Context;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DrawAppSortManagerUtil;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.DefaultWorkspaceHelper;
import com.android.launcher.Launcher;
import com.android.launcher.layout.CustomLayoutHelper;
import com.android.launcher.operators.PlacePackagesInEmptyGridHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.AllAppsLoaderHelper;
import com.android.launcher3.allapps.AllAppsUtils;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntSet;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OplusDrawerLoaderTask extends OplusBaseLoaderTask {
    private static final String OP_SIM_CHANGE_KEY = "op_sim_change";
    private static final String SIM_CHANGE_DEFAULT_VALUE = "-1";
    /**
     * Set when cota apps are added on a load that was not otherwise a first load; it forces
     * placement in position-only mode and is cleared once used.
     */
    private boolean mAddCotaAppToWorkspaceForNotFirstLoadDrawer = false;
    /**
     * Set when a special OTA app joins the no-position list, and reset in prepare, so it only
     * reflects the current load.
     */
    private boolean mHasAddedSpecialApp;
    /**
     * First-load decision made in onAllAppsLoaded and read by the loading and binding callbacks.
     */
    private boolean mIsFirstLoadDrawerLauncherData;

    @Override
    public boolean allowDuplicatedAppIcons() {
        return true;
    }

    public OplusDrawerLoaderTask(LauncherAppState launcherAppState, AllAppsList allAppsList, BgDataModel bgDataModel, ModelDelegate modelDelegate, LoaderResults loaderResults) {
        super(launcherAppState, allAppsList, bgDataModel, modelDelegate, loaderResults);
        setTag("Drawer");
    }

    /**
     * Reports a change only for the listed operators or with SIM normalization. It also stores the
     * current unified operator, so each change is reported once: a stored "-1" or a different
     * value returns true and saves the new value, and the next load with the same SIM returns
     * false.
     */
    private boolean isSimOperatorChange() {
        if (this.mApp.getContext() == null) {
            return false;
        }
        String operatorName = AppFeatureUtils.INSTANCE.getOperatorName();
        if ("TWOP".equals(operatorName) || "SGOP".equals(operatorName) || "NZOP".equals(operatorName) || AppFeatureUtils.INSTANCE.isSimCardNormalization()) {
            String operatorUnified = AppFeatureUtils.INSTANCE.getOperatorUnified();
            String string = LauncherSharedPrefs.getString(this.mApp.getContext(), OP_SIM_CHANGE_KEY, SIM_CHANGE_DEFAULT_VALUE);
            if (string.equals(SIM_CHANGE_DEFAULT_VALUE) || !string.equals(operatorUnified)) {
                LauncherSharedPrefs.putString(this.mApp.getContext(), OP_SIM_CHANGE_KEY, operatorUnified);
                return true;
            }
        }
        return false;
    }

    @Override
    public Comparator comparatorForAllApps() {
        // Order used to sort the no-position list before placement.
        return PACKAGE_CLASS_NAME_COMPARATOR;
    }

    @Override
    public void onAddAppWhileLoad(AppInfo appInfo) {
        // Only outside a first load; a first load clears and refills the list in onAllAppsLoaded.
        if (!this.mIsFirstLoadDrawerLauncherData) {
            String packageName = appInfo.componentName.getPackageName();
            if (SpecialOtaAppUtils.canAdded(this.mApp.getContext(), packageName)) {
                synchronized (this.mBgDataModel) {
                    LogUtils.d(LoaderTask.TAG, "onAddAppWhileLoad specialOta add pkg to mNoPositionList, appInfo: " + appInfo);
                    this.mBgDataModel.mBgDataModelHelper.mNoPositionList.add(appInfo);
                }
                this.mHasAddedSpecialApp = true;
                // The package is recorded as added, and the flag later triggers placement in
                // onWorkspaceScreenBindCompleted.
                SpecialOtaAppUtils.setSpecialAppAdded(this.mApp.getContext(), packageName);
            }
        }
    }

    private boolean isManagedProfileAppInfo(AppInfo appInfo) {
        // True only for a non-null app whose user is set, is not the system user and is reported
        // by mUserCache as a managed profile.
        if (appInfo == null || appInfo.user == null || appInfo.user.isSystem() || !this.mUserCache.isUserManagedProfiler(appInfo.user)) {
            return false;
        }
        return true;
    }

    @Override
    public void onAllAppsLoaded() {
        // addCotaAppToWorkspace ends up true only when cota apps must be added to the workspace on a load that was not
        // otherwise a first load; it later gates removeAppsIfNeeded.
        boolean addCotaAppToWorkspace = true;
        this.mIsFirstLoadDrawerLauncherData = LauncherSharedPrefs.isFirstLoadDrawerLauncherData(this.mApp.getContext());
        // isSimOperatorChange runs first and saves the operator; when it returns true, the cota
        // layout check is skipped because of short-circuit evaluation.
        if (isSimOperatorChange() || CustomLayoutHelper.getInstance().loadLayoutFromCotaNonReboot()) {
            this.mIsFirstLoadDrawerLauncherData = true;
        }
        // Gets the flag after the SIM and cota overrides have been applied.
        if (CustomLayoutHelper.getInstance().shouldAddCotaAppToWorkspace(this.mIsFirstLoadDrawerLauncherData, this.mApp.getContext())) {
            LogUtils.d(LoaderTask.TAG, "onAllAppsLoaded, add cota app to workspace for not first launcher drawer mode.");
            this.mIsFirstLoadDrawerLauncherData = true;
            this.mAddCotaAppToWorkspaceForNotFirstLoadDrawer = true;
        } else {
            addCotaAppToWorkspace = false;
        }
        ProvisionManager.getInstance().setDumpLastFirstDrawLoadFlag(this.mIsFirstLoadDrawerLauncherData);
        LogUtils.toFile(LoaderTask.TAG, "onAllAppsLoaded, mIsFirstLoadDrawerLauncherData: " + this.mIsFirstLoadDrawerLauncherData);
        if (this.mIsFirstLoadDrawerLauncherData) {
            synchronized (this.mBgDataModel) {
                // Cleared before refilling so entries from earlier callbacks are not duplicated.
                this.mBgDataModel.mBgDataModelHelper.mNoPositionList.clear();
                if (ProvisionManager.getInstance().isAddWorkAppIconToWorkspaceOnly()) {
                    // Work-profile-only mode is one-shot: the provision flag is reset right after
                    // the list is filled.
                    this.mBgDataModel.mBgDataModelHelper.mNoPositionList.addAll(this.mBgAllAppsList.data.stream().filter(this::isManagedProfileAppInfo).toList());
                    ProvisionManager.getInstance().setAddWorkAppIconToWorkspaceOnly(false);
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(LoaderTask.TAG, "add no position work app only, size=" + this.mBgDataModel.mBgDataModelHelper.mNoPositionList.size());
                    }
                } else {
                    this.mBgDataModel.mBgDataModelHelper.mNoPositionList.addAll(this.mBgAllAppsList.data);
                }
                // Count taken before cota removal, only for the log line below.
                int size = this.mBgDataModel.mBgDataModelHelper.mNoPositionList.size();
                if (addCotaAppToWorkspace) {
                    CustomLayoutHelper.getInstance().removeAppsIfNeeded(this.mBgDataModel.mBgDataModelHelper.mNoPositionList);
                    LogUtils.d(LoaderTask.TAG, "onAllAppsLoaded customLayout remove, originCount mNoPositionList: " + size + ", newCount mNoPositionList: " + this.mBgDataModel.mBgDataModelHelper.mNoPositionList.size());
                }
                Collections.sort(this.mBgDataModel.mBgDataModelHelper.mNoPositionList, comparatorForAllApps());
            }
        }
        // Click counts, install times and predictions load on the model executor helper, so this
        // callback does not wait for them.
        OplusExecutors.INSTANCE.getMODEL_EXECUTOR_HELPER().execute(this::loadAllAppsExtraDataInternal);
    }

    private void loadAllAppsExtraDataInternal() {
        Launcher launcher;
        long clickTimesStart = System.currentTimeMillis();
        // Attaches usage and first-install data to each loaded app; each step's time is logged.
        DrawAppSortManagerUtil.loadAllAppsClickTimes(this.mApp.getContext(), this.mBgAllAppsList.data);
        LogUtils.d(LoaderTask.TAG, "loadAllAppsClickTimes [cost]:" + (System.currentTimeMillis() - clickTimesStart));
        long installTimeStart = System.currentTimeMillis();
        DrawAppSortManagerUtil.loadAllAppsFirstInstallTime(this.mApp.getContext(), this.mBgAllAppsList.data);
        LogUtils.d(LoaderTask.TAG, "loadAllAppsFirstInstallTime [cost]:" + (System.currentTimeMillis() - installTimeStart));
        long predictionStart = System.currentTimeMillis();
        if (this.mApp.getModel() != null) {
            launcher = this.mApp.getModel().getLauncher();
        } else {
            launcher = null;
        }
        // Predictions are refreshed only if a launcher exists, batch binding is allowed, a refill
        // is needed and RLM prediction is not supported.
        if (launcher != null && AllAppsLoaderHelper.canBatchBindAllApps() && AllAppsUtils.isNeedRefillPredictionsApps(launcher, launcher, null, true) && !AllAppsUtils.isRlmSupportPredict(launcher)) {
            launcher.tryAndUpdatePredictedAppsInWorkThread();
            LogUtils.d(LoaderTask.TAG, "tryAndUpdatePredictedApps [cost]:" + (System.currentTimeMillis() - predictionStart));
        }
    }

    @Override
    public boolean onAppOrShortInfoLoaded(WorkspaceItemInfo workspaceItemInfo) {
        // On a first load, an app that already has a workspace item is removed so it is not placed
        // twice. Outside a first load nothing changes, and the method always returns true.
        if (this.mIsFirstLoadDrawerLauncherData) {
            synchronized (this.mBgDataModel) {
                List<ItemInfo> noPositionList = this.mBgDataModel.mBgDataModelHelper.mNoPositionList;
                ItemInfo appInfo = findShortcutInfo(workspaceItemInfo, noPositionList, 0, noPositionList.size());
                LogUtils.d(LoaderTask.TAG, "onAppOrShortInfoLoaded, foundApp = " + appInfo + ", shortcut = " + workspaceItemInfo);
                if (appInfo != null) {
                    this.mBgDataModel.mBgDataModelHelper.mNoPositionList.remove(appInfo);
                }
            }
        }
        return true;
    }

    @Override
    public void onWorkspaceScreenBindCompleted(boolean validFirstPage, IntSet currentScreenIds) {
        DebugLogger.appendAndLog(LoaderTask.TAG, new StringBuilder("onWorkspaceScreenBindCompleted mHasAddedSpecialApp = "), this.mHasAddedSpecialApp);
        if (this.mIsFirstLoadDrawerLauncherData) {
            synchronized (this.mBgDataModel) {
                // The customizer sees the final list, under the lock, before any placement.
                DefaultWorkspaceHelper.getCustomizer().onPreBindNoPositionItems(this.mApp.getContext(), this.mBgDataModel.mBgDataModelHelper.mNoPositionList);
            }
            // Full placement runs unless the device is in position-only mode; the cota flag
            // overrides that mode once and is cleared here. Sell mode skips placement in all three
            // branches.
            if (!AppFeatureUtils.INSTANCE.isLoadPositionItemsOnly() || this.mAddCotaAppToWorkspaceForNotFirstLoadDrawer) {
                this.mAddCotaAppToWorkspaceForNotFirstLoadDrawer = false;
                if (!FeatureOption.isSellMode) {
                    LogUtils.d(LoaderTask.TAG, "loadAndBindNoPositionItem isSellMode in the first scene");
                    loadAndBindNoPositionItem(this.mApp.getContext(), validFirstPage, currentScreenIds);
                }
            } else {
                synchronized (this.mBgDataModel) {
                    // In position-only mode, apps are placed only when the helper accepts the
                    // remaining list.
                    if (PlacePackagesInEmptyGridHelper.getInstance().shouldPlacePackages(this.mBgDataModel.mBgDataModelHelper.mNoPositionList) && !FeatureOption.isSellMode) {
                        LogUtils.d(LoaderTask.TAG, "loadAndBindNoPositionItem isSellMode in the second scene");
                        loadAndBindNoPositionItem(this.mApp.getContext(), validFirstPage, currentScreenIds);
                    }
                }
            }
            // Cleared even when sell mode skipped placement, so the next load is not a first load.
            LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(this.mApp.getContext(), false);
        } else if (this.mHasAddedSpecialApp && !FeatureOption.isSellMode) {
            LogUtils.d(LoaderTask.TAG, "loadAndBindNoPositionItem isSellMode in the third scene");
            loadAndBindNoPositionItem(this.mApp.getContext(), validFirstPage, currentScreenIds);
        }
        // Runs after every bind, whichever branch was taken.
        CustomLayoutHelper.getInstance().setShouldAddCotaAppToWorkspaceVersion(this.mApp.getContext());
    }

    @Override
    public void prepare(Context context) {
        super.prepare(context);
        // Reset for each new load so an earlier special-app addition does not trigger placement
        // again.
        this.mHasAddedSpecialApp = false;
    }
}
