/*
 * Restores launcher home-screen layouts from a list of backup data models into the launcher
 * database, then rebuilds mode, layout and drawer settings from the result. A caller drives it in
 * order: setRestoreData stores and filters the models, onRestoreStart checks them and clears the
 * new-install table, and onRestoringReady runs card start tasks on the model executor. onRestoring
 * then reads the layout parameters, regenerates each mode's table and applies the layouts,
 * onRestoringComplete runs card and folder end tasks, and onRestoreEnd reloads the mode and resets
 * all per-restore state. The instance fields mRestoreDataList, mDatabaseModeLayoutMap and
 * mRestoreMode carry data between these steps. The static test filter and first-page flag are
 * shared by every instance.
 */
package com.android.launcher.backup.backrestore.restore;

import android.content.Context;
import android.os.Bundle;
import android.os.Debug;

import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.AnimationStepRunnable;
import com.android.launcher.LaunchComponentAliasVerifier;
import com.android.launcher.LauncherSimpleModeHelper;
import com.android.launcher.backup.backrestore.backup.LauncherDBParser;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.LauncherDBUtils;
import com.android.launcher.backup.util.LayoutRestoreUtils;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.db.DbTracker;
import com.android.launcher.folder.download.utils.StorePreAssetLoader;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.ota.AddCardManager;
import com.android.launcher3.ota.AddCardUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LayoutRestoreHelper {
    public static final String RESTORE_ALL_END = "oplus.intent.action.change.over.restore.end";
    public static final String RESTORE_APP_END = "com.oplus.backuprestore.restore_app_end";
    public static final String RESTORE_APP_START = "com.oplus.backuprestore.restore_app_start";
    private static final String RESTORING_DATABASE_MODE = "onRestoring: restoreDatabase: Mode: ";
    private static final int RESTORING_TIMEOUTSECONDS = 30;
    public static final String TAG = "BR-Launcher_LayoutRestoreHelper";
    /**
     * Modes whose backup data setRestoreData drops; only testNotRestoreModeData sets it, and null
     * or empty means nothing is filtered.
     */
    private static List<LauncherMode> mNotRestoreModes = null;
    /**
     * Set by reloadLauncherMode to the restore result and read through getRestoreToFirstPage.
     */
    private static boolean sIsRestoreToFirstPage = false;
    /**
     * Maps each mode whose table restoreDatabase regenerated to its {cellX, cellY}; layout unify,
     * compact switch and mode-layout saving read it, and onRestoreEnd sets it to null.
     */
    private HashMap<LauncherMode, int[]> mDatabaseModeLayoutMap = new HashMap<>();
    /**
     * Starts as the restoreDatabase result and may then be overwritten by the compact-layout
     * switch, so a failed switch makes onRestoring return false.
     */
    private boolean mIsRestoreSucceed = false;
    /**
     * Cell counts and compact flag taken by restoreParameter from the first model's device
     * parameter, or from the local database when that is missing.
     */
    private int mNewDrawerAndStandardSettingLayoutX;
    private int mNewDrawerAndStandardSettingLayoutY;
    private boolean mNewIsCompactLayout;
    /**
     * Copied from the onRestoreStart argument; when true, drawer and standard layouts are saved
     * through the old-OS path instead of per-mode saving.
     */
    private boolean mOnlyHasStandardData = false;
    /**
     * Mode read from the device parameter, then replaced by a locally supported mode in
     * restoreLauncherModeLayout; restoreDatabase also uses it to order the models.
     */
    private LauncherMode mRestoreMode;
    private List<BackupDataModel> mRestoreDataList = new ArrayList();

    /**
     * Public wrappers; the ready and complete wrappers are what the model-executor lambdas in
     * onRestoringReady and onRestoringComplete run.
     */
    public static void resetModelLoadedFlag(Context context) {
        resetModelLoaded(context);
    }

    public static void runRestoreCompleteTasks(Context context) {
        runCompleteTasks(context);
    }

    public static void runRestoreReadyTasks(Context context) {
        runReadyTasks(context);
    }

    /**
     * Asks BackupRestoreUtils, once per model mode, for the ids it deleted from that mode's table
     * and only logs each id; an empty list or empty result logs nothing.
     */
    public static void deleteInvalidApplications(Context context, List<BackupDataModel> restoreDataList) {
        for (BackupDataModel restoreData : restoreDataList) {
            for (Long longValue : BackupRestoreUtils.deleteInvalidAppsWhenRestore(context, restoreData.getMode())) {
                long deleteId = longValue.longValue();
                String tag = TAG;
                LogUtils.d("Backup", tag, "onRestoring: deleteInvalidApplications mode:" + restoreData.getMode() + ", deleteId in db: " + deleteId);
            }
        }
    }

    public static boolean getRestoreToFirstPage() {
        return sIsRestoreToFirstPage;
    }

    /**
     * Ends the card manager's database restore first, then restores the suggested folder from the
     * store assets.
     */
    private static void runCompleteTasks(Context context) {
        FileLog.d(TAG, "onRestoring: AddCardManager.onRestoreStateEnd start!");
        AddCardManager.onRestoreDatabaseEnd(context.getApplicationContext());
        FileLog.d(TAG, "onRestoring: AddCardManager.onRestoreStateEnd end!");
        StorePreAssetLoader.getSInstance().restoreSuggestedFolder(context);
    }

    private static void runReadyTasks(Context context) {
        FileLog.d(TAG, "onRestoring: AddCardManager.onRestoreStateStart start!");
        AddCardManager.onRestoreDatabaseStart(context.getApplicationContext());
        FileLog.d(TAG, "onRestoring: AddCardManager.onRestoreStateStart end!");
    }

    private static void resetModelLoaded(Context context) {
        LauncherAppState.getInstance(context).getModel().resetLoadedFlag();
    }

    /**
     * Sets the first-page flag to the result and posts animation step 1 to the main thread. It
     * rebuilds the arrangement type only on success, then ends the recover state and calls the
     * settings provider method "checkAfterRestore" with the result under "restore_result". It
     * calls changedMode last so the mode manager reacts after the provider check.
     */
    private void reloadLauncherMode(Context context, boolean isRestoreSucceed) {
        LogUtils.d("Backup", TAG, "onRestoreEnd: reloadLauncherMode isRestoreSucceed: " + isRestoreSucceed);
        setRestoreToFirstPage(isRestoreSucceed);
        Executors.MAIN_EXECUTOR.execute(new AnimationStepRunnable(context, 1));
        if (isRestoreSucceed) {
            LayoutUtilsManager.initLayoutArrangementType(context);
        }
        RestoreStateHelper.onRecoverEnd();
        Bundle bundle = new Bundle();
        bundle.putBoolean("restore_result", isRestoreSucceed);
        LauncherSettings.Settings.call(context.getContentResolver(), "checkAfterRestore", bundle);
        LauncherModeManager.getInstance().changedMode();
    }

    /**
     * Uses the first non-null Drawer-mode model's drawer setting; if no such model exists, the
     * local drawer setting is left as it is.
     */
    private void restoreDrawerModeSetting(Context context) {
        BackupDataModel backupDataModel = null;
        Iterator<BackupDataModel> it = this.mRestoreDataList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            BackupDataModel dataModel = it.next();
            if (dataModel != null && LauncherMode.Drawer == dataModel.getMode()) {
                backupDataModel = dataModel;
                break;
            }
        }
        if (backupDataModel != null) {
            LayoutRestoreUtils.setDrawerModeSetting(context, backupDataModel.getDrawerModeSetting());
        }
    }

    /**
     * Maps mRestoreMode to a locally supported mode before anything else, so the simple-mode
     * notice, the layout lookups and the saves all use the same mode. Layouts are looked up for
     * the restore mode, Drawer and Standard using the cell sizes restoreDatabase recorded.
     */
    private void restoreLauncherModeLayout(Context context) {
        this.mRestoreMode = LayoutRestoreUtils.getDefaultAndSupportModeWhenNotSupportInLocal(this.mRestoreMode);
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        LayoutRestoreUtils.notifyChangeSimpleModeStateIfNeeded(context, this.mRestoreMode, curLauncherMode);
        int[] restoreModeLayout = LayoutRestoreUtils.getTargetModeLayout(context, this.mDatabaseModeLayoutMap, this.mRestoreMode);
        int[] drawerLayout = LayoutRestoreUtils.getTargetModeLayout(context, this.mDatabaseModeLayoutMap, LauncherMode.Drawer);
        int[] standardLayout = LayoutRestoreUtils.getTargetModeLayout(context, this.mDatabaseModeLayoutMap, LauncherMode.Standard);
        StringBuilder sb = new StringBuilder("onRestoring: restoreLauncherModeLayout: currentMode: ");
        sb.append(curLauncherMode);
        sb.append(", mRestoreMode: ");
        sb.append(this.mRestoreMode);
        sb.append(", restoreModeLayout: ");
        sb.append(Arrays.toString(restoreModeLayout));
        sb.append(", drawerLayout: ");
        sb.append(Arrays.toString(drawerLayout));
        sb.append(", standardLayout: ");
        sb.append(Arrays.toString(standardLayout));
        sb.append(", mNewDrawerAndStandardSettingLayoutX: ");
        sb.append(this.mNewDrawerAndStandardSettingLayoutX);
        sb.append(", mNewDrawerAndStandardSettingLayoutY: ");
        sb.append(this.mNewDrawerAndStandardSettingLayoutY);
        sb.append(", mOnlyHasStandardData: ");
        sb.append(this.mOnlyHasStandardData);
        // The current mode changes only when it differs from the restore mode; the drawer switch
        // is attempted only in that case and is noted in the log.
        if (this.mRestoreMode != curLauncherMode) {
            LauncherModeManager.getInstance().setCurLauncherMode(this.mRestoreMode, false);
            if (setSwitchDrawerFlag()) {
                sb.append(", switchDrawer: true");
            }
        }
        FileLog.d(TAG, sb.toString());
        // The restore mode's layout is always saved; after that, old-OS data saves the drawer and
        // standard layouts and returns early, and other data saves the remaining modes from the
        // restore list.
        LayoutRestoreUtils.saveTargetModeLayout(context, this.mRestoreMode, restoreModeLayout);
        if (this.mOnlyHasStandardData) {
            LayoutRestoreUtils.saveDrawerAndStandardModeLayoutOldOS(context, drawerLayout, standardLayout);
            return;
        }
        LayoutRestoreUtils.saveOtherModeLayout(context, this.mRestoreDataList, this.mDatabaseModeLayoutMap, this.mRestoreMode);
    }

    /**
     * Reads only the first model, so the list must be non-empty, which onRestoreStart checks. The
     * values are logged to both the file log and restore statistics.
     */
    private void restoreParameter(Context context) {
        BackupRestoreContract.DeviceLayoutParameter deviceLayoutParameter = this.mRestoreDataList.get(0).getDeviceLayoutParameter();
        if (deviceLayoutParameter == null) {
            deviceLayoutParameter = LauncherDBParser.parseDeviceLayoutParameter(context);
        }
        this.mNewDrawerAndStandardSettingLayoutX = deviceLayoutParameter.mCellXCount;
        this.mNewDrawerAndStandardSettingLayoutY = deviceLayoutParameter.mCellYCount;
        this.mNewIsCompactLayout = deviceLayoutParameter.mIsCompact;
        this.mRestoreMode = deviceLayoutParameter.mCurrentMode;
        StringBuilder sb = new StringBuilder();
        sb.append("onRestoring: restoreParameter: mNewDrawerAndStandardSettingLayoutX: ");
        sb.append(this.mNewDrawerAndStandardSettingLayoutX);
        sb.append(", mNewDrawerAndStandardSettingLayoutY: ");
        sb.append(this.mNewDrawerAndStandardSettingLayoutY);
        sb.append(", mNewIsCompactLayout: ");
        sb.append(this.mNewIsCompactLayout);
        sb.append(", mRestoreMode: ");
        sb.append(this.mRestoreMode);
        FileLog.d(TAG, sb.toString());
        BRShortStatistics.INSTANCE.recordRestoreLog(TAG, sb.toString());
    }

    public static void setRestoreToFirstPage(boolean isRestoreToFirstPage) {
        sIsRestoreToFirstPage = isRestoreToFirstPage;
    }

    /**
     * Returns true only when the restore mode is Drawer, a created Launcher activity exists, and
     * its apps view is the Oplus container; only then is switchDrawer called.
     */
    private boolean setSwitchDrawerFlag() {
        if (this.mRestoreMode == LauncherMode.Drawer) {
            Launcher createdActivity = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (createdActivity != null) {
                ActivityAllAppsContainerView<Launcher> appsView = createdActivity.getAppsView();
                if (appsView instanceof OplusLauncherAllAppsContainerView) {
                    ((OplusLauncherAllAppsContainerView) appsView).switchDrawer();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Skipped when the database restore failed. The stored compact flag (default false) and the
     * new one both go to the compat manager, whose result replaces mIsRestoreSucceed. The new
     * compact flag is then stored whether or not the switch succeeded.
     */
    private void switchDrawerAndStandardLayout(Context context) {
        if (this.mIsRestoreSucceed) {
            boolean currentIsCompactLayout = LauncherSharedPrefs.getBoolean(context, "layout_is_compact", false);
            this.mIsRestoreSucceed = OplusLayoutCompatManager.switchCellsLayoutIfNeededForRestore(context, this.mDatabaseModeLayoutMap, new int[]{this.mNewDrawerAndStandardSettingLayoutX, this.mNewDrawerAndStandardSettingLayoutY}, currentIsCompactLayout, this.mNewIsCompactLayout, this.mRestoreMode);
            LauncherSharedPrefs.putBoolean(context, "layout_is_compact", this.mNewIsCompactLayout);
        }
    }

    /**
     * Sets the test filter from args. With more than two args, "1" in args[2] filters Standard and
     * Drawer, and any other value is parsed as a mode value, so {"a","b","5"} filters
     * LauncherMode.create(5). With exactly two args the filter is cleared to null, and with fewer
     * nothing changes.
     */
    public static void testNotRestoreModeData(String[] args) {
        String tag = TAG;

        LogUtils.d("Backup", tag, "testNotRestoreModeData");

        try {
            if (args.length > 2) {
                if (mNotRestoreModes == null) {
                    mNotRestoreModes = new ArrayList();
                } else {
                    mNotRestoreModes.clear();
                }

                if (args[2].equals("1")) {
                    mNotRestoreModes.add(LauncherMode.Standard);
                    mNotRestoreModes.add(LauncherMode.Drawer);
                } else {
                    mNotRestoreModes.add(LauncherMode.create(Integer.parseInt(args[2])));
                }
            } else if (args.length > 1) {
                if (mNotRestoreModes != null) {
                    mNotRestoreModes.clear();
                }

                mNotRestoreModes = null;
            }
        } catch (Exception e) {
            LogUtils.d("Backup", TAG, "testNotRestoreModeData e:" + e);
        }
    }

    /**
     * The layout-load hook runs first because it reads the restore list, which is cleared and set
     * to null afterwards. The map, mode and flags are reset, the card, simple-mode and component
     * state is cleared, and the wordless layout cells are reset.
     */
    public void onRestoreEnd(Context context, boolean isRestoreSucceed, boolean isFromCloud) {
        RestoreStateHelper.onLayoutLoadBeforeWhenEndRestore(context, this.mRestoreDataList, this.mOnlyHasStandardData);
        reloadLauncherMode(context, isRestoreSucceed);
        FileLog.d(TAG, "onRestoreEnd: Success: " + isRestoreSucceed + ", isFromCloud: " + isFromCloud);
        List<BackupDataModel> list = this.mRestoreDataList;
        if (list != null) {
            list.clear();
            // After this the list is null until setRestoreData creates a new one, and
            // onRestoreStart returns false while it stays null.
            this.mRestoreDataList = null;
        }
        HashMap<LauncherMode, int[]> hashMap = this.mDatabaseModeLayoutMap;
        if (hashMap != null) {
            hashMap.clear();
            this.mDatabaseModeLayoutMap = null;
        }
        this.mRestoreMode = null;
        this.mOnlyHasStandardData = false;
        this.mIsRestoreSucceed = false;

        AddCardManager.clearStandardAOrDrawerAllCardDbData();
        LauncherSimpleModeHelper.getInstance().setSimpleModeChangedFromRestore(false);

        OplusRestoreComponentCompat.Companion.getInstance().clear();
        RestoreStateHelper.onLayoutLoadStartFromRestoreWhenLayout();
        WordlessDesktopHelper.INSTANCE.resetCurrentHaveWordsLayoutCellXY();
    }

    /**
     * Returns false without side effects when there is nothing to restore. Otherwise it records
     * the old-phone list, stops any layout load in progress and deletes the new-install table
     * before init.
     */
    public boolean onRestoreStart(Context context, boolean isOldPhoneProductNoStandardModel) {
        if ((this.mRestoreDataList == null || this.mRestoreDataList.isEmpty())) {
            LogUtils.d("Backup", TAG, "onRestoreStart: No data to restore, return.");
            return false;
        }
        this.mOnlyHasStandardData = isOldPhoneProductNoStandardModel;
        ShortcutRestoreHelper.recordBROldPhoneDataList(this.mRestoreDataList);
        LayoutRestoreUtils.stopCurrentLoadTask(context);
        LayoutRestoreUtils.deleteDataInTableNewInstall(context);

        OplusRestoreComponentCompat.Companion.getInstance().init(context);

        FileLog.d(TAG, "onRestoreStart: mOnlyHasStandardData: " + this.mOnlyHasStandardData + ", mRestoreDataList.size: " + this.mRestoreDataList.size());
        return true;
    }

    /**
     * restoreParameter must run first because restoreDatabase uses mRestoreMode to put that mode's
     * model at the front. The later steps run only when at least one mode table was regenerated.
     * They unify the cell sizes, verify components, save the mode layouts, delete invalid apps and
     * restore the drawer setting. Fold screens and tablets also clear cached device profiles, and
     * the compact-layout switch runs last, which can turn the result false.
     */
    public boolean onRestoring(Context context) {
        restoreParameter(context);
        this.mIsRestoreSucceed = restoreDatabase(context);
        if (this.mIsRestoreSucceed) {
            LogUtils.d("Backup", TAG, "onRestoring: unify backup cells layout before restore.");
            OplusLayoutCompatManager.unifyBackupCellsLayoutBeforeRestore(context, this.mDatabaseModeLayoutMap, new int[]{this.mNewDrawerAndStandardSettingLayoutX, this.mNewDrawerAndStandardSettingLayoutY});

            LogUtils.d("Backup", TAG, "onRestoring: verify launch components.");
            LaunchComponentAliasVerifier.forceVerifyApplications(context);
            LaunchComponentAliasVerifier.deleteInvalidDeepShortcuts(context);
            restoreLauncherModeLayout(context);
            deleteInvalidApplications(context, this.mRestoreDataList);
            restoreDrawerModeSetting(context);
            boolean isTablet = ScreenRotationHelper.isTableSupportSeamlessRotation();
            if (AppFeatureUtils.isFoldScreen() || isTablet) {
                InvariantDeviceProfile.INSTANCE.get(context).clearDeviceProfileCache();
            }
            switchDrawerAndStandardLayout(context);
        }
        return this.mIsRestoreSucceed;
    }

    public void onRestoringComplete(Context context) {
        // Card cleanup failures are caught and logged so the complete tasks below still run.
        try {
            AddCardManager.clearHiddenCardInfo();
            AddCardManager.addFailedCardToHiddenCardListOtherMode();
        } catch (Exception e) {
            ErrorAndDebugLog.logError("onRestoring: addFailedCardToHiddenCardListOtherMode e:", TAG, e);
        }
        // Blocks until the complete tasks finish on the model executor or the timeout of 30
        // passes; the result is only logged.
        boolean addCardAndFolderEndResult = OplusExecutors.getMODEL_EXECUTOR().executeBlockWait(() -> runRestoreCompleteTasks(context), 30L);
        FileLog.d(TAG, "onRestoring: addCardAndFolderEndResult: " + addCardAndFolderEndResult);
    }

    public void onRestoringReady(Context context) {
        // Runs the card start tasks on the model executor and waits with the same timeout of 30;
        // the result is only logged, and failure does not stop the restore.
        boolean addCardStartResult = AddCardUtils.runTaskBlockAndWait(OplusExecutors.getMODEL_EXECUTOR(), () -> runRestoreReadyTasks(context), 30L);
        FileLog.d(TAG, "onRestoring: addCardStartResult: " + addCardStartResult);
    }

    /**
     * Moves the model whose mode value equals mRestoreMode to the front and keeps the rest in
     * order, so [Drawer, Standard, X] with Standard becomes [Standard, Drawer, X]. Each model is
     * then tried on its own. A missing layout map, empty content, empty parameters or a failed
     * table delete skips it. The result is true if at least one mode's table was generated.
     */
    public boolean restoreDatabase(Context context) {
        ArrayList<BackupDataModel> restoreDataList = new ArrayList<>();
        BackupDataModel defaultBackupDataModel = null;
        Iterator<BackupDataModel> it = this.mRestoreDataList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            BackupDataModel backupDataModel = it.next();
            if (this.mRestoreMode != null && backupDataModel.getMode().getValue() == this.mRestoreMode.getValue()) {
                defaultBackupDataModel = backupDataModel;
                break;
            }
        }
        if (defaultBackupDataModel != null) {
            this.mRestoreDataList.remove(defaultBackupDataModel);
            restoreDataList.add(defaultBackupDataModel);
            restoreDataList.addAll(this.mRestoreDataList);
            this.mRestoreDataList.clear();
            this.mRestoreDataList.addAll(restoreDataList);
        }
        if (this.mDatabaseModeLayoutMap == null) {
            this.mDatabaseModeLayoutMap = new HashMap<>();
        }
        // The map is cleared on every call, so it only holds the modes generated by this call.
        this.mDatabaseModeLayoutMap.clear();
        boolean restoreSuccess = false;
        for (BackupDataModel dataModel : this.mRestoreDataList) {
            if (BackupDataModel.checkLayoutMapEmpty(dataModel)) {
                FileLog.e(TAG, RESTORING_DATABASE_MODE + dataModel.getMode() + " failed, No layoutMap data, continue.");
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, dataModel.getMode() + " data empty");
            } else if (BackupDataModel.isLayoutMapContentEmpty(dataModel)) {
                // Empty content is logged as success but does not set restoreSuccess or add a map
                // entry.
                FileLog.e(TAG, RESTORING_DATABASE_MODE + dataModel.getMode() + " success, layoutMap's content is empty, continue.");
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, dataModel.getMode() + " content empty");
            } else {
                // The settings layout from the model is passed to the parameter check; generation
                // below uses the model's own layout parameter instead.
                int[] parameter = LayoutRestoreUtils.getNewDrawerAndStandardSettingLayout(dataModel);
                if (BackupDataModel.checkModeLayoutParameterEmpty(dataModel, parameter)) {
                    FileLog.d(TAG, RESTORING_DATABASE_MODE + dataModel.getMode() + " failed, layoutMap's Parameter is empty, continue.");
                    BRShortStatistics.INSTANCE.recordRestoreLog(TAG, dataModel.getMode() + " parameter empty");
                } else {
                    // Widget ids are read before the table is deleted so that, after generation,
                    // those widgets can be cleared from the widget host.
                    int[] tableAppWidgetIds = LauncherDBUtils.getTableAppWidgetIds(context, dataModel.getMode());
                    DbTracker.i(TAG, DbTracker.getDbDeleteReason("restoreDatabase delete " + dataModel.getMode() + " table", Debug.getCallers(10)));
                    if (!LauncherDBUtils.deleteTableContentIfExist(context, dataModel.getMode())) {
                        FileLog.e(TAG, RESTORING_DATABASE_MODE + dataModel.getMode() + " failed, deleteTableContentIfExist error, continue.");
                        BRShortStatistics.INSTANCE.recordRestoreLog(TAG, dataModel.getMode() + " delete failed");
                    } else {
                        // Stops the layout load again before writing, since a load may have
                        // started after onRestoreStart.
                        LayoutRestoreUtils.stopCurrentLoadTask(context);
                        LogUtils.d("Backup", TAG, "\nonRestoring: restoreDatabase: Mode: " + dataModel.getMode() + " layoutParameter: " + dataModel.getModeLayoutParameter());
                        int[] layoutMapParameter = {dataModel.getModeLayoutParameter().mCellXCount, dataModel.getModeLayoutParameter().mCellYCount};
                        if (LauncherDBGenerator.generateBackupDataModeToDB(context, dataModel, layoutMapParameter[0], layoutMapParameter[1])) {
                            FileLog.d(TAG, RESTORING_DATABASE_MODE + dataModel.getMode() + " success, generateDatabase success, continue.");
                            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, dataModel.getMode() + " generate success");
                            // Only successfully generated modes get an entry, holding the cell
                            // counts the table was built with.
                            this.mDatabaseModeLayoutMap.put(dataModel.getMode(), layoutMapParameter);
                            LayoutRestoreUtils.clearTargetModeWidgetsInWidgetHost(context, dataModel.getMode(), tableAppWidgetIds);
                            restoreSuccess = true;
                        } else {
                            FileLog.e(TAG, RESTORING_DATABASE_MODE + dataModel.getMode() + " failed, generateDatabase error, continue.");
                            BRShortStatistics.INSTANCE.recordRestoreLog(TAG, dataModel.getMode() + " generate failed");
                        }
                    }
                }
            }
        }
        FileLog.d(TAG, "onRestoring: restoreDatabase " + restoreSuccess);
        return restoreSuccess;
    }

    /**
     * Null or empty input leaves the stored list unchanged. Otherwise the list is created if null
     * or cleared, and each model whose mode is in a non-empty test filter is dropped and logged.
     */
    public void setRestoreData(List<BackupDataModel> restoreDataList) {
        if (restoreDataList != null && !restoreDataList.isEmpty()) {
            if (this.mRestoreDataList == null) {
                this.mRestoreDataList = new ArrayList<>();
            } else {
                this.mRestoreDataList.clear();
            }
            for (BackupDataModel data : restoreDataList) {
                if (mNotRestoreModes == null || mNotRestoreModes.isEmpty() || !mNotRestoreModes.contains(data.getMode())) {
                    this.mRestoreDataList.add(data);
                } else {
                    LogUtils.d("Backup", TAG, "setRestoreData: filter " + data.getMode() + " data, because mNotRestoreModes contains");
                }
            }
        }
    }
}
