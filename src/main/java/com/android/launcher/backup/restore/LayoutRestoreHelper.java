/*
 * Restores launcher layouts from per-mode backup models. setRestoreData must fill the list before
 * onRestoreStart and onRestoring run, because both read it. onRestoring reads the target grid and
 * mode, rewrites each mode's database table, then saves the layout of every mode and switches or
 * auto-fills the drawer/standard grid. The grid counts, target mode and success flag are instance
 * state shared by these private steps, which run in a fixed order. onRestoringReady and
 * onRestoringComplete run card hooks on a model executor, and onRestoreEnd reloads the launcher
 * mode and resets the state for the next restore.
 */
package com.android.launcher.backup.restore;

import android.content.Context;
import android.os.Bundle;
import android.os.Debug;

import androidx.annotation.VisibleForTesting;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.util.LauncherLayoutUtils;
import com.android.common.util.LauncherModeUtil;
import com.android.launcher.LaunchComponentAliasVerifier;
import com.android.launcher.LauncherSimpleModeHelper;
import com.android.launcher.UiConfig;
import com.android.launcher.backup.backup.LauncherDBParser;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.LauncherDBUtils;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.db.DbTracker;
import com.android.launcher.folder.download.utils.StorePreAssetLoader;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.ota.AddCardManager;
import com.android.launcher3.ota.AddCardUtils;
import com.android.launcher3.util.Executors;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Triple;

public class LayoutRestoreHelper {
    public static final String TAG = "BR-Launcher_" + LayoutRestoreHelper.class.getSimpleName();

    public static final String RESTORE_APP_START = "com.oplus.backuprestore.restore_app_start";
    public static final String RESTORE_APP_END = "com.oplus.backuprestore.restore_app_end";
    /**
     * Prefix shared by the per-mode log lines in restoreDatabase.
     */
    private static final String RESTORING_DATABASE_MODE = "onRestoring: restoreDatabase: Mode: ";
    /**
     * Seconds that onRestoringReady and onRestoringComplete each pass to their blocking executor
     * call as the wait limit.
     */
    private static final int RESTORING_TIMEOUTSECONDS = 30;

    /**
     * One model per backed-up mode. restoreDatabase reorders it so the target mode comes first,
     * and onRestoreEnd sets it to null.
     */
    private List<BackupDataModel> mRestoreDataList = new ArrayList();
    /**
     * Target grid columns, set by restoreParameter and possibly replaced by the fallback in
     * restoreLauncherModeLayout.
     */
    private int mNewCellCountX;
    private int mNewCellCountY;
    private boolean mNewIsCompactLayout;
    /**
     * Mode to restore into; starts as the backup's current mode and may be replaced by a locally
     * supported default.
     */
    private LauncherMode mRestoreMode;
    // 这个字段决定着switch/自动排版的逻辑，表示备份数据是否只有标准模式
    private boolean mOnlyHasStandardData = false;
    // 在restoreStart里收集一下原来是否是compact布局，为后续核查用
    private boolean mOriginCurrentCompact = false;
    private boolean mIsRestoreSucceed = false;
    /**
     * Static, so it outlives this helper; reloadLauncherMode sets it to the restore result, and
     * getRestoreToFirstPage exposes it.
     */
    private static boolean sIsRestoreToFirstPage;

    public LayoutRestoreHelper() {
    }

    /**
     * Null or empty input is ignored, so any list set earlier is kept; otherwise the contents are
     * replaced by the new elements.
     */
    public void setRestoreData(List<BackupDataModel> restoreDataList) {
        if (restoreDataList == null || restoreDataList.isEmpty()) {
            return;
        }

        // The list is null after onRestoreEnd, so a fresh one is created here.
        if (mRestoreDataList == null) {
            mRestoreDataList = new ArrayList();
        } else {
            mRestoreDataList.clear();
        }

        mRestoreDataList.addAll(restoreDataList);
    }

    /**
     * For each model's mode, asks BackupRestoreUtils to delete apps invalid for that mode and logs
     * every returned row id. The list must not be null.
     */
    public static void deleteInvalidApplications(Context context, List<BackupDataModel> list) {
        for (BackupDataModel model : list) {
            List<Long> deleteIds = BackupRestoreUtils.deleteInvalidAppsWhenRestore(context, model.getMode());
            for (long deleteId : deleteIds) {
                LogUtils.d(TAG, "onRestoring: deleteInvalidApplications mode:" + model.getMode() + ", deleteId in db: " + deleteId);
            }
        }
    }

    public static boolean getRestoreToFirstPage() {
        return sIsRestoreToFirstPage;
    }

    /**
     * Runs for both results: it stores the result as the first-page flag and re-inits the
     * arrangement type only on success. It notifies bottom search on RLM devices, then passes the
     * result to the settings provider before the mode manager is told the mode changed.
     */
    private void reloadLauncherMode(Context context, boolean isRestoreSucceed) {
        LogUtils.d(TAG, "onRestoreEnd: reloadLauncherMode isRestoreSucceed: " + isRestoreSucceed);
        setRestoreToFirstPage(isRestoreSucceed);

        // Posted to the main thread rather than run inline, so the model's loaded flag is cleared
        // asynchronously and the next load rebuilds from the restored tables.
        Executors.MAIN_EXECUTOR.execute(() -> LauncherAppState.getInstance(context).getModel().resetLoadedFlag());

        if (isRestoreSucceed) {
            LayoutUtilsManager.initLayoutArrangementType(context);
        }
        if(FeatureOption.isRLMDevice){
            BottomSearchManager bottomSearchManager = BottomSearchManager.INSTANCE;
            if (bottomSearchManager.featureSupport()) {
                bottomSearchManager.onRestoreLauncher(context, isRestoreSucceed);
            }
        }
        Bundle autoFillArgs = new Bundle();
        autoFillArgs.putBoolean("restore_result", isRestoreSucceed);
        // The provider method receives the result under the key "restore_result".
        LauncherSettings.Settings.call(context.getContentResolver(), "checkAfterRestore", autoFillArgs);
        LauncherModeManager.getInstance().changedMode();
    }

    /**
     * Uses the first non-null Drawer model; with no drawer data the current drawer setting is left
     * as it is.
     */
    private void restoreDrawerModeSetting(Context context) {
        BackupDataModel drawerData = null;
        for (BackupDataModel model : mRestoreDataList) {
            if (model != null && LauncherMode.Drawer == model.getMode()) {
                drawerData = model;
                break;
            }
        }

        if (drawerData != null) {
            LayoutRestoreUtils.setDrawerModeSetting(context, drawerData.getDrawerModeSetting());
        }
    }

    /**
     * Called after the database succeeded. It fixes the final mode and grid, saves the current
     * mode's grid, then saves the layouts of the other modes.
     */
    private void restoreLauncherModeLayout(Context context) {
        LauncherMode currentMode = LauncherModeManager.getInstance().getCurLauncherMode();
        LayoutRestoreUtils.notifyChangeSimpleModeStateIfNeeded(context, mRestoreMode, currentMode);

        // If the backed-up mode or grid is not supported locally, LayoutRestoreUtils returns
        // replacement values, and the three fields are overwritten for all later steps.
        Triple<LauncherMode, Integer, Integer> modeAndXYTriple = LayoutRestoreUtils.restoreToDefaultModeWhenNotSupportInLocal(mRestoreDataList, mRestoreMode, mNewCellCountX, mNewCellCountY);
        mRestoreMode = modeAndXYTriple.getFirst();
        mNewCellCountX = modeAndXYTriple.getSecond();
        mNewCellCountY = modeAndXYTriple.getThird();

        // Computed after the fallback, so it uses the possibly replaced X/Y.
        int[] drawerAndStandardXY = OplusRestoreCellLayoutCompat.getDrawerAndStandardCompatibleCellForRestore(mNewCellCountX, mNewCellCountY);

        FileLog.d(TAG, "onRestoring: restoreLauncherModeLayout:"
                + " mNewCellCountX: " + mNewCellCountX
                + ", mNewCellCountY: " + mNewCellCountY
                + ", drawerAndStandardCompatibleCellXY: " + Arrays.toString(drawerAndStandardXY)
                + ", mRestoreMode: " + mRestoreMode
                + ", currentMode: " + currentMode
                + ", mOnlyHasStandardData: " + mOnlyHasStandardData);

        // The mode is only set when it differs from the running one.
        if (currentMode != mRestoreMode) {
            LauncherModeManager.getInstance().setCurLauncherMode(mRestoreMode, false);
        }

        // Simple mode saves a grid derived from the backup list. Every other mode saves the
        // compatible drawer/standard grid.
        if (mRestoreMode == LauncherMode.Simple) {
            int[] simpleXY = OplusRestoreCellLayoutCompat.getSimpleCompatibleCellForRestore(mRestoreDataList, mRestoreMode);
            LauncherModeManager.getInstance().saveCurrentModeLayout(simpleXY[0], simpleXY[1]);
        } else {
            LauncherModeManager.getInstance().saveCurrentModeLayout(drawerAndStandardXY[0], drawerAndStandardXY[1]);
        }

        // Backups holding more than standard data restore each other mode's layout from the list;
        // standard-only backups give drawer and standard the same compatible grid.
        if (!mOnlyHasStandardData) {
            LayoutRestoreUtils.saveOtherModeLayoutNewOS(context, mRestoreDataList, mRestoreMode);
        } else {
            LayoutRestoreUtils.saveDrawerAndStandardModeLayoutOldOS(context, drawerAndStandardXY[0], drawerAndStandardXY[1]);
        }
    }

    /**
     * Reads the layout parameters from the first model only and falls back to parsing the current
     * device when they are absent. get(0) requires a non-empty list.
     */
    private void restoreParameter(Context context) {
        BackupRestoreContract.DeviceLayoutParameter deviceLayoutParameter = mRestoreDataList.get(0).getDeviceLayoutParameter();
        if (deviceLayoutParameter == null) {
            deviceLayoutParameter = LauncherDBParser.parseDeviceLayoutParameter(context);
        }
        //记录最新桌面的行列数、紧凑/宽松模式参数
        mNewCellCountX = deviceLayoutParameter.mCellXCount;
        mNewCellCountY = deviceLayoutParameter.mCellYCount;
        mNewIsCompactLayout = deviceLayoutParameter.mIsCompact;
        mRestoreMode = deviceLayoutParameter.mCurrentMode;
        StringBuilder b = new StringBuilder();
        b.append("onRestoring: restoreParameter:")
                .append(" mNewCellCountX: ").append(mNewCellCountX)
                .append(", mNewCellCountY: ").append(mNewCellCountY)
                .append(", mNewIsCompactLayout: ").append(mNewIsCompactLayout)
                .append(", mRestoreMode: ").append(mRestoreMode);
        FileLog.d(TAG, b.toString());
        // The same summary also goes to the short restore statistics.
        BRShortStatistics.INSTANCE.recordRestoreLog(TAG, b.toString());
    }

    public static void setRestoreToFirstPage(boolean isRestoreToFirstPage) {
        sIsRestoreToFirstPage = isRestoreToFirstPage;
    }

    /**
     * Chooses between switching the grid, auto-filling, or leaving it alone. The choice depends on
     * the compact flag, whether the backup grid is supported locally, and whether the current grid
     * already equals the target.
     */
    private void switchDrawerAndStandardLayout(Context context) {
        int[] backupStandardCellXY = LayoutRestoreUtils.getDrawerAndStandardBackupLayout(mRestoreDataList, mRestoreMode, mNewCellCountX, mNewCellCountY);
        int[] compatibleCellXY = OplusRestoreCellLayoutCompat.getDrawerAndStandardCompatibleCellForRestore(mNewCellCountX, mNewCellCountY);
        int[] currentCellXY = UiConfig.getCurDrawerAndStandardLayoutSettings(context);

        boolean isBackupLayoutSupportInLocal = OplusRestoreCellLayoutCompat.isLayoutSupportInLocalForCompatOtaAndRestore(backupStandardCellXY[0], backupStandardCellXY[1]);
        boolean isTargetLayoutNotSameAsCurrent = !(currentCellXY[0] == compatibleCellXY[0] && currentCellXY[1] == compatibleCellXY[1]);
        // False only when the backup grid is supported and the current grid already matches. For
        // example, with a supported backup 4x6, a current 4x6 and a target 4x6, nothing switches;
        // a current 5x6 forces a switch.
        boolean isNeedSwitchLayout = !(isBackupLayoutSupportInLocal && !isTargetLayoutNotSameAsCurrent);

        FileLog.d(TAG, "onRestoring: switchDrawerAndStandardLayout:"
                + " backupCellXY: " + Arrays.toString(backupStandardCellXY)
                + ", targetCellXY: " + Arrays.toString(compatibleCellXY)
                + ", currentCellXY: " + Arrays.toString(currentCellXY)
                + ", isBackupLayoutSupportInLocal: " + isBackupLayoutSupportInLocal
                + ", isTargetLayoutNotSameAsCurrent: " + isTargetLayoutNotSameAsCurrent
                + ", isNeedSwitchLayout: " + isNeedSwitchLayout
                + ", mNewIsCompactLayout: " + mNewIsCompactLayout
                + ", mOriginCurrentCompact: " + mOriginCurrentCompact);

        if (mNewIsCompactLayout) {
            if (isNeedSwitchLayout) {
                // The backup grid can't be used here, so the switch fills the target grid from the
                // backup grid plus another non-simple mode's data.
                if (!isBackupLayoutSupportInLocal) {
                    // 需要switch，但是当前设备设定下不支持backup备份的行列数，
                    // 那么以另一个非简易模式的数据来进行排版
                    LauncherMode pickDataMode = LayoutRestoreUtils.getAnotherRestoreModesExceptSimple(mRestoreDataList, mRestoreMode);
                    FileLog.d(TAG, "onRestoring: switchCellsLayout when isCompact and needSwitch! and is not supportInLocal, we need fill " + mRestoreMode + " and " + pickDataMode);
                    mIsRestoreSucceed = LauncherLayoutUtils.switchCellsLayout(context, compatibleCellXY, backupStandardCellXY, pickDataMode, true, new boolean[]{false, false});
                } else {
                    // 当前设备设定下 支持 backup备份的行列数↓↓↓
                    FileLog.d(TAG, "onRestoring: switchCellsLayout when isCompact and needSwitch! and is supportInLocal");
                    // The backup grid is supported, so only the switch to the target grid is
                    // requested.
                    mIsRestoreSucceed = LauncherLayoutUtils.switchCellsLayout(context, compatibleCellXY, false);
                }
            } else { //isNeedSwitchLayout == false
                // 不用switch，那就检查要不要自动排版
                if (!mOriginCurrentCompact){
                    // 原来不是紧凑布局，本次从非紧凑布局进入紧凑布局
                    FileLog.d(TAG, "onRestoring: doAutoFill when isCompact but no needSwitch!");
                    mIsRestoreSucceed = LauncherLayoutUtils.doAutoFill(context);
                }
            }
        } else { // mNewIsCompactLayout ＝ false
            // In the non-compact case with no switch needed, nothing is done and the earlier
            // database result stands.
            if (isNeedSwitchLayout) {
                // ↓↓↓ 需要switch，但是 当前设备设定下 不支持 backup备份的行列数↓↓↓
                if (!isBackupLayoutSupportInLocal) {
                    LauncherMode pickDataMode = LayoutRestoreUtils.getAnotherRestoreModesExceptSimple(mRestoreDataList, mRestoreMode);
                    FileLog.d(TAG, "onRestoring: switchCellsLayout when noCompact but needSwitch, and is not supportInLocal, we need fill " + mRestoreMode + " and " + pickDataMode);
                    mIsRestoreSucceed = LauncherLayoutUtils.switchCellsLayout(context, compatibleCellXY, backupStandardCellXY, pickDataMode, true, new boolean[]{false, false});
                } else {
                    // 当前设备设定下 支持 backup备份的行列数↓↓↓
                    FileLog.d(TAG, "onRestoring: do nothing when noCompact but needSwitch, and is supportInLocal");
                    // This check only logs; it does not change the flow.
                    if (mRestoreDataList != null && !mRestoreDataList.isEmpty() && BackupDataModel.isLayoutMapContentEmpty(mRestoreDataList.get(0))) {
                        FileLog.d(TAG, "onRestoring: BackupData is Empty, Rescue out range item with switch layout!");
                    }

                    // Reaching this branch counts as success even though no layout call is made.
                    mIsRestoreSucceed = true; //走过恢复流程，就认为成功了
                }
            }
        }

        // Saved whatever the result, together with the success flag, the target grid and the
        // compact flag.
        LayoutRestoreUtils.saveDrawerAndStandardSwitchedLayoutInfo(context, mIsRestoreSucceed, compatibleCellXY[0], compatibleCellXY[1], mNewIsCompactLayout);

        LogUtils.d(TAG, "onRestoring: mIsRestoreSucceed=" +mIsRestoreSucceed);
        // The in-memory profile is updated only on success, and only when a count differs, so it
        // matches the restored grid without waiting for a reload.
        if (mIsRestoreSucceed) {
            InvariantDeviceProfile profile = LauncherAppState.getInstanceNoCreate().getInvariantDeviceProfile();
            LogUtils.d(TAG, "onRestoring: idpXY=" + profile.numColumns + "-" + profile.numRows +", targetXY=" + Arrays.toString(compatibleCellXY));
            // 将内存中的IDP里面的行列数换成restore的行列数
            if ((profile.numColumns != compatibleCellXY[0]) || (profile.numRows != compatibleCellXY[1])) {
                profile.numColumns = compatibleCellXY[0];
                profile.numRows = compatibleCellXY[1];
            }
        }
    }

    /**
     * The state hook gets the list before it is cleared below, so the hook must stay first.
     */
    public void onRestoreEnd(Context context, boolean isRestoreSucceed, boolean isFromCloud) {
        RestoreStateHelper.onLayoutLoadBeforeWhenEndRestore(context, mRestoreDataList, mOnlyHasStandardData);
        // The outcome passed in by the caller, not mIsRestoreSucceed, drives the reload.
        reloadLauncherMode(context, isRestoreSucceed);
        FileLog.d(TAG, "onRestoreEnd: Success: " + isRestoreSucceed + ", isFromCloud: " + isFromCloud);

        if (mRestoreDataList != null) {
            mRestoreDataList.clear();
            // Nulled after clearing. setRestoreData creates a new list, and onRestoreStart returns
            // false until it does.
            mRestoreDataList = null;
        }
        mRestoreMode = null;
        mOnlyHasStandardData = false;
        mIsRestoreSucceed = false;
        LauncherSimpleModeHelper.getInstance().setSimpleModeChangedFromRestore(false);
        OplusRestoreComponentCompat.Companion.getInstance().clear();
        RestoreStateHelper.onLayoutLoadStartFromRestoreWhenLayout();
    }

    /**
     * Returns false with no side effects when there is no data. Otherwise it records the flags and
     * old data, clears widgets, stops loading, empties the new-install table and inits component
     * mapping, in that order.
     */
    public boolean onRestoreStart(Context context, boolean onlyHasStandardData, boolean originCurrentCompact) {
        if (mRestoreDataList == null || mRestoreDataList.isEmpty()) {
            LogUtils.w(TAG, "onRestoreStart: No data to restore, return.");
            return false;
        }
        mOnlyHasStandardData = onlyHasStandardData;
        mOriginCurrentCompact = originCurrentCompact;

        // Records the old phone's data before any table is rewritten.
        ShortcutRestoreHelper.recordBROldPhoneDataList(mRestoreDataList);

        LayoutRestoreUtils.clearAllWidgetsInWidgetHost(context);

        // Stops any running load so it does not read tables while they are being replaced.
        LayoutRestoreUtils.stopCurrentLoadTask(context);

        LayoutRestoreUtils.deleteDataInTableNewInstall(context);

        OplusRestoreComponentCompat.Companion.getInstance().init(context);
        FileLog.d(TAG, "onRestoreStart: mOnlyHasStandardData: " + mOnlyHasStandardData + ", originCurrentCompact: " + originCurrentCompact + ", mRestoreDataList.size: " + mRestoreDataList.size());
        return true;
    }

    /**
     * restoreParameter runs first because restoreDatabase needs mRestoreMode and the new grid. The
     * remaining steps run only when at least one mode table was written; otherwise false is
     * returned and no layout is switched.
     */
    public boolean onRestoring(Context context) {
        restoreParameter(context);

        mIsRestoreSucceed = restoreDatabase(context);

        if (mIsRestoreSucceed) {
            LogUtils.d(TAG, "onRestoring: verify launch components.");
            //校验应用的启动组件
            LaunchComponentAliasVerifier.forceVerifyApplications(context);
            //删除无效的deepShortcut
            LaunchComponentAliasVerifier.deleteInvalidDeepShortcuts(context);
            // 每一个模式的布局数据都保存下来
            restoreLauncherModeLayout(context);

            // Runs after restoreLauncherModeLayout, once the mode and grids are final.
            deleteInvalidApplications(context, mRestoreDataList);

            // Runs before switchDrawerAndStandardLayout, which may overwrite mIsRestoreSucceed;
            // that value is then returned.
            restoreDrawerModeSetting(context);

            // 切换紧凑模式或非紧凑模式
            switchDrawerAndStandardLayout(context);
        }
        return mIsRestoreSucceed;
    }

    public void onRestoringComplete(Context context) {
        // Blocks the caller for up to 30 seconds on the model executor while cards and suggested
        // folders are restored. The returned flag is only logged.
        boolean addCardAndFolderEndResult = OplusExecutors.getMODEL_EXECUTOR().executeBlockWait(() -> {
            FileLog.d(TAG, "onRestoring: AddCardManager.onRestoreStateEnd start!");
            AddCardManager.onRestoreDatabaseEnd(context.getApplicationContext());
            FileLog.d(TAG, "onRestoring: AddCardManager.onRestoreStateEnd end!");
            // Folder推荐卡片恢复
            StorePreAssetLoader.getSInstance().restoreSuggestedFolder(context);
        }, RESTORING_TIMEOUTSECONDS);
        FileLog.d(TAG, "onRestoring: addCardAndFolderEndResult: " + addCardAndFolderEndResult);
    }

    public void onRestoringReady(Context context) {
        // Same wait pattern as onRestoringComplete, but through AddCardUtils on the launcher3
        // model executor, to mark the start of the database restore for cards.
        boolean addCardStartResult = AddCardUtils.runTaskBlockAndWait(Executors.MODEL_EXECUTOR, () -> {
            FileLog.d(TAG, "onRestoring: AddCardManager.onRestoreStateStart start!");
            AddCardManager.onRestoreDatabaseStart(context.getApplicationContext());
            FileLog.d(TAG, "onRestoring: AddCardManager.onRestoreStateStart end!");
        }, RESTORING_TIMEOUTSECONDS);
        FileLog.d(TAG, "onRestoring: addCardStartResult: " + addCardStartResult);
    }

    @VisibleForTesting
    public boolean restoreDatabase(Context context) {
        List<BackupDataModel> oldList = new ArrayList<>();
        BackupDataModel tempModel = null;

        // 将恢复模式的数据移到列表最前面
        for (BackupDataModel model : mRestoreDataList) {
            // Modes are matched by getValue, and only the first match moves.
            if (model.getMode().getValue() == mRestoreMode.getValue()) {
                tempModel = model;
                break;
            }
        }
        if (tempModel != null) {
            mRestoreDataList.remove(tempModel);
            oldList.add(tempModel);
            // The remaining models keep their relative order behind the target model.
            oldList.addAll(mRestoreDataList);
            mRestoreDataList.clear();
            mRestoreDataList.addAll(oldList);
        }

        boolean isAnyOneHaveDBData = false;

        for (BackupDataModel model : mRestoreDataList) {
            // A model with no layout map is skipped before its table is touched, so that mode's
            // existing rows stay.
            boolean backupCheckEmpty = BackupDataModel.checkLayoutMapEmpty(model);
            if (backupCheckEmpty) {
                FileLog.e(TAG, RESTORING_DATABASE_MODE + model.getMode() + " failed, No layoutMap data, continue.");
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, model.getMode() + " data empty");
                continue;
            }

            // A map with empty content is logged as success but also skipped without deleting, so
            // it does not count toward the result.
            if (BackupDataModel.isLayoutMapContentEmpty(model)) {
                FileLog.e(TAG, RESTORING_DATABASE_MODE + model.getMode() + " success, layoutMap's content is empty, continue.");
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, model.getMode() + " content empty");
                continue;
            }

            // Logs the table deletion with the ten nearest callers for tracing.
            DbTracker.i(TAG, DbTracker.getDbDeleteReason("restoreDatabase delete " + model.getMode() + " table", Debug.getCallers(10)));

            // If deletion fails, generation is skipped, so rows are never written into a table
            // that could not be emptied.
            if (!LauncherDBUtils.deleteTableContentIfExist(context, model.getMode())) {
                FileLog.e(TAG, RESTORING_DATABASE_MODE + model.getMode() + " failed, deleteTableContentIfExist error, continue.");
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, model.getMode() + " delete failed");
                continue;
            }

            // Loading is stopped again before each generation, in case a load started since the
            // last stop.
            LayoutRestoreUtils.stopCurrentLoadTask(context);

            LogUtils.d(TAG, "\n" + RESTORING_DATABASE_MODE + model.getMode());
            // Items are generated against the new grid from restoreParameter, not the backup's
            // grid.
            if (!LauncherDBGenerator.generateBackupDataModeToDB(context, model, mNewCellCountX, mNewCellCountY)) {
                FileLog.e(TAG, RESTORING_DATABASE_MODE + model.getMode() + " failed, generateDatabase error, continue.");
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, model.getMode() + " generate failed");
                continue;
            }
            // One successful mode is enough; failures in the others do not turn the result false.
            isAnyOneHaveDBData = true;
        }
        FileLog.d(TAG, "onRestoring: restoreDatabase " + isAnyOneHaveDBData);
        return isAnyOneHaveDBData;
    }
}
