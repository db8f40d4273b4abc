/*
 * Restores launcher layout from a set of per-mode BackupDataModel objects: the caller supplies
 * them with setRestoreData, then calls onRestoreStart, restoreLayout and onRestoreEnd in that
 * order. onRestoreStart frees the widget host's ids, and when the backup holds only standard-mode
 * data it adds a drawer-mode copy built from it. restoreLayout reads the grid, compact,
 * icon-fallen and mode values from the first model, then empties and refills each mode's screen
 * and item tables through batched content provider inserts. It then applies the launcher mode, the
 * drawer settings and any grid switch. onRestoreEnd drops the data list, reports the result to the
 * settings provider and triggers a model reload, while instance fields carry the grid, mode and
 * success state between these steps.
 */
package com.android.launcher.backup;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.VisibleForTesting;

import com.android.common.config.Constants;
import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.LauncherLayoutUtils;
import com.android.common.util.LauncherModeUtil;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.launcher.LaunchComponentAliasVerifier;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.R;
import com.android.launcher.UiConfig;
import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.mode.AbsLauncherMode;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherIconFallenFragment;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.togglebar.LayoutSettingsHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.icons.GraphicsUtils;
import com.android.launcher3.model.OplusUnionGridCompactHelper;
import com.android.launcher3.ota.AddCardManager;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IOUtils;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.manager.domain.CardManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one restore pass. Fields written by restoreParameter and restoreMode are read
 * later by restoreWidgetsData and checkToSwitchLayout, so the public calls only give correct
 * results when made in the documented order on the same instance.
 */
public class LayoutRestoreHelper {
    private static final String TAG = "LayoutRestoreHelper";
    public static final String RESTORE_APP_START = "com.oplus.backuprestore.restore_app_start";
    public static final String RESTORE_APP_END = "com.oplus.backuprestore.restore_app_end";

    /**
     * Compared against the hashCode of the calling process's UserHandle in getProfileId to decide
     * whether rows get the primary profile id.
     */
    private static final int MY_USER_HANDLE = 0;
    private static final long PRIMARY_PROFILE_ID = 0L;
    private static final String PARAMETER_NOTIFY = "notify";

    /**
     * Table of pending install entries; onRestoreStart empties it through the existence-checking
     * delete overload.
     */
    private static final Uri URI_NEW_INSTALL_CONTENT = Uri.parse("content://com.android.launcher.settings/newinstall");

    /**
     * Resolved once, when the class loads, from a brand-specific string resource;
     * restoreWidgetsData only uses it for a substring match on the provider when no installed
     * provider is found.
     */
    private static final String WIDGET_CLASSNAME_OP =
            BrandComponentUtils.getString(R.string.LayoutRestoreHelper_WIDGET_CLASSNAME_OP);

    /**
     * Overwritten by every getProfileId call, which happens once per restored application and deep
     * shortcut row.
     */
    private long mProfileId;

    /**
     * Static, so it outlives helper instances; reloadLauncherModel sets it to true after a
     * successful restore, and other code reads it through getRestoreToFirstPage.
     */
    private static boolean sIsRestoreToFirstPage = false;

    private final Map<Integer, Integer> mScreenIdMap = new HashMap<>();
    /**
     * Set by checkToSwitchLayout whenever it tries a grid switch or auto-fill; only logged in
     * reloadLauncherModel.
     */
    private boolean mSwitchLayout = false;
    /**
     * First holds the database restore result, then may be replaced by the grid switch or
     * auto-fill result in checkToSwitchLayout, which decides whether the restored grid or the
     * default grid is saved.
     */
    private boolean mIsRestoreSucceed = false;
    /**
     * True when restoreMode had to change the current launcher mode to the restored one.
     */
    private boolean mNeedSwitchMode = true;
    /**
     * Set by onRestoreStart when the single backed-up model was standard mode and a drawer copy
     * was added; restoreMode then writes the same grid for both modes.
     */
    private boolean mOnlyHasStandardData = false;

    /**
     * Starts empty, is replaced by setRestoreData and is set to null by onRestoreEnd;
     * onRestoreStart and restoreLayout call isEmpty on it directly, so a new list must be supplied
     * before starting another pass.
     */
    private List<BackupDataModel> mRestoreDataList = new ArrayList<>();
    /**
     * Comes from the first model's device parameters and may be replaced by restoreAsDefaultMode
     * when the mode is not supported on this device.
     */
    private LauncherMode mRestoreMode;

    /**
     * Grid size of the backed-up device, read in restoreParameter; restoreAsDefaultMode can
     * replace both values with a supported or default grid.
     */
    private int mNewCellCountX;
    private int mNewCellCountY;

    /**
     * Compact-layout and icon-fallen switches from the backup; checkToSwitchLayout writes them to
     * shared preferences at its end.
     */
    private boolean mNewIsCompactLayout;
    private boolean mNewIsIconFallenOn;
    private boolean mCellCountChanged;

    /**
     * Builds the URI form of a launcher intent: MAIN action, LAUNCHER category, the given
     * component, and the NEW_TASK and RESET_TASK_IF_NEEDED flags. If either name is null or empty
     * it returns null, which callers store as the row's intent.
     */
    public static String makeIntentDescription(final String packageName, final String className) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return null;
        }
        ComponentName componentName = new ComponentName(packageName, className);
        Intent intent = new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent.toUri(0);
    }

    /**
     * Fixes the screen id of an item restored from an older backup. Nothing changes when the
     * current screen id is already zero or more, or when there is no old screen id either.
     */
    private void adjustItemScreen(BackupRestoreContract.BackupItemInfo item) {
        final int container = item.getContainer();
        int screenId = item.getScreenId();
        if (screenId >= 0) {
            return;
        }
        int oldScreenId = item.getOldScreenId();
        if (oldScreenId < 0) {
            return;
        }
        LogUtils.d(TAG, "adjustItemScreen, appId = " + item.getId() +
                ",container = " + container + ", screenId = " + screenId + ", oldScreenId = "  + oldScreenId);
        // Hotseat items (container -101) with old screen id 999 take their cellX as screen id.
        if (container == -101 && oldScreenId == 999) {
            screenId = item.getCellX();
        } else if (container > 0) {
            screenId = 0;
        } else {
            // For other containers, an old id of 1003 becomes screen 3, and an old id below 1000
            // is kept as it is.
            screenId = convertOldScreenIdToNewId(oldScreenId);
        }
        item.setScreenId(screenId);
    }

    /**
     * Called from restoreMode before the mode is applied, so an unsupported simple or drawer mode
     * is swapped for the default mode, and its grid, before setCurLauncherMode and
     * saveCurrentModeLayout run.
     */
    private void checkLauncherModeCompatibily(LauncherMode restoreMode) {
        if (restoreMode == LauncherMode.Simple) {
            if (!FeatureOption.isSupportSimpleModeLauncher()) {
                LogUtils.d(TAG, "restoreParameter, current Os not support simple mode");
                restoreAsDefaultMode();
            }
        }
        if (restoreMode == LauncherMode.Drawer) {
            if (!FeatureOption.isSupportDrawerModeLauncher()) {
                LogUtils.d(TAG, "restoreParameter, current Os not support drawer mode");
                restoreAsDefaultMode();
            }
        }
    }

    /**
     * Decides whether the current grid must be switched to fit the restored one, runs the switch
     * or an auto-fill, and then saves the resulting grid, compact flag and icon-fallen flag. It
     * runs last in restoreLayout, after restoreMode has settled mNewCellCountX and mNewCellCountY.
     */
    private void checkToSwitchLayout(Context context) {
        // Synchronizes each restored mode's data before the current prefs and layout settings are
        // read below.
        if (mRestoreDataList != null) {
            for (BackupDataModel backupDataModel : mRestoreDataList) {
                LauncherModeUtil.syncDataForLauncherMode(context, backupDataModel.getMode(), true);
            }
        }

        boolean currentModeLayoutCompact = LauncherSharedPrefs.getBoolean(context,
                "layout_is_compact", false);
        boolean isCurrentIconFallenOn = LauncherSharedPrefs.getBoolean(context,
                "sp_key_icon_fallen_switch", LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);

        int[] drawerAndStandardLayoutSettings = UiConfig.getCurDrawerAndStandardLayoutSettings(context);

        // Maps the backed-up grid to the closest grid this device offers for restore; the result
        // is used both to test for a switch and as the target of one.
        int[] switchCellXY = OplusUnionGridCompactHelper.getCompatibleCellForRestore(mNewCellCountX, mNewCellCountY);

        LogUtils.d(TAG, "checkToSwitchLayout: currentCellX: " + drawerAndStandardLayoutSettings[0] +
                ", currentCellY: " + drawerAndStandardLayoutSettings[1] +
                ", isCurrentCompactLayout: " + currentModeLayoutCompact +
                ", isCurrentIconFallenOn: " + isCurrentIconFallenOn +
                ", switchCellCountX: " + switchCellXY[0] +
                ", switchCellCountY: " + switchCellXY[1] +
                ", mNewIsCompactLayout: " + mNewIsCompactLayout +
                ", mNewIsIconFallenOn: " + mNewIsIconFallenOn +
                ", mCellCountChanged: " + mCellCountChanged);

        // Normally the grid to compare is the backed-up grid itself; only when mCellCountChanged
        // is set is it taken from the first model's device layout parameter instead.
        int originalOldCellCountX = mNewCellCountX;
        int originalOldCellCountY = mNewCellCountY;
        if (mCellCountChanged && mRestoreDataList != null && !mRestoreDataList.isEmpty()) {
            BackupDataModel backupDataModel = mRestoreDataList.get(0);
            BackupRestoreContract.LayoutParameter layoutParameter = backupDataModel.getDeviceLayoutParameter();
            originalOldCellCountX = layoutParameter.mCellXCount;
            originalOldCellCountY = layoutParameter.mCellYCount;
        }

        // No switch is needed only when the original grid is supported for restore and the current
        // grid already equals the compatible grid. Example: original grid supported, current grid
        // equal to switchCellXY gives false; any difference gives true.
        boolean isNeedSwitchLayout = !(OplusUnionGridCompactHelper.isSupportLayoutForRestore(originalOldCellCountX, originalOldCellCountY)
                && drawerAndStandardLayoutSettings[0] == switchCellXY[0]
                && drawerAndStandardLayoutSettings[1] == switchCellXY[1]);
        LogUtils.d(TAG, "checkToSwitchLayout: originalOldCellCountX: " + originalOldCellCountX +
                ", originalOldCellCountY: " + originalOldCellCountY + ", isNeedSwitchLayout: " + isNeedSwitchLayout);
        // If the compatible grid is not one of this device's layouts, the target becomes the
        // current grid, so a later switch keeps the grid size unchanged.
        if (!UiConfig.isSupportLayout(switchCellXY[0], switchCellXY[1])) {
            LogUtils.d(TAG, "checkToSwitchLayout: target compatibleCellXY not exit in current layouts, change from "
                    + Arrays.toString(switchCellXY) + " to " + Arrays.toString(drawerAndStandardLayoutSettings));
            switchCellXY[0] = drawerAndStandardLayoutSettings[0];
            switchCellXY[1] = drawerAndStandardLayoutSettings[1];
        }
        // Compact backup: a supported original grid switches straight to the target, while an
        // unsupported one passes the original grid too so the switch can map items from it.
        if (mNewIsCompactLayout) {
            if (isNeedSwitchLayout) {
                if (OplusUnionGridCompactHelper.isSupportLayoutForRestore(originalOldCellCountX, originalOldCellCountY)) {
                    mIsRestoreSucceed = LauncherLayoutUtils.switchCellsLayout(
                            context, switchCellXY[0], switchCellXY[1], false);
                } else {
                    mIsRestoreSucceed = LauncherLayoutUtils.switchCellsLayout(
                            context, switchCellXY, new int[]{originalOldCellCountX, originalOldCellCountY});
                }
                mSwitchLayout = true;
            } else if (!currentModeLayoutCompact) {
                mIsRestoreSucceed = LauncherLayoutUtils.doAutoFill(context);
                mSwitchLayout = true;
            }
        } else {
            if (isNeedSwitchLayout) {
                // Non-compact backup with an unsupported original grid: the switch uses the
                // current launcher mode and passes both the target and the original grid.
                if (!OplusUnionGridCompactHelper.isSupportLayoutForRestore(originalOldCellCountX, originalOldCellCountY)) {
                    mIsRestoreSucceed = LauncherLayoutUtils.switchCellsLayout(context, new int[]{switchCellXY[0], switchCellXY[1]},
                            new int[]{originalOldCellCountX, originalOldCellCountY},
                            LauncherModeManager.getInstance().getCurLauncherMode(), true, new boolean[]{true, false});
                } else {
                    // With a supported original grid, a switch happens only when the target
                    // differs from the current grid and the first model's backup is empty;
                    // otherwise mIsRestoreSucceed keeps its database result.
                    if (drawerAndStandardLayoutSettings[0] != switchCellXY[0] ||
                            drawerAndStandardLayoutSettings[1] != switchCellXY[1]) {
                        if (mRestoreDataList != null && !mRestoreDataList.isEmpty()
                                && isEmptyBackupData(mRestoreDataList.get(0))) {
                            LogUtils.d(TAG, "BackupData is Empty, Rescue out range item with switch layout!");
                            mIsRestoreSucceed = LauncherLayoutUtils.switchCellsLayout(
                                    context, switchCellXY[0], switchCellXY[1], false);
                        }
                    }
                }
                mSwitchLayout = true;
            }
        }
        // When the restore or the switch failed, the default grid is saved with compact off; only
        // on success are the target grid and the backed-up compact flag stored.
        int[] defaultLayoutSetting = UiConfig.getDefaultLayout();
        int cellX = defaultLayoutSetting[0];
        int cellY = defaultLayoutSetting[1];
        boolean isCompact = false;
        if (mIsRestoreSucceed) {
            cellX = switchCellXY[0];
            cellY = switchCellXY[1];
            isCompact = mNewIsCompactLayout;
        }

        LayoutSettingsHelper.saveLayoutInfo(context, cellX, cellY);
        LauncherSharedPrefs.putBoolean(context, "layout_is_compact", isCompact);
        LauncherSharedPrefs.putBooleanCommit(context,
                "sp_key_icon_fallen_switch", mNewIsIconFallenOn);
    }

    /**
     * Deletes every app widget id the host currently holds, before restored widget rows are
     * inserted with their backed-up widget ids.
     */
    private void clearAllWidgetsInWidgetHost(Context context) {
        LauncherAppWidgetHost mAppWidgetHost = new LauncherAppWidgetHost(context);
        int[] widgetIds = mAppWidgetHost.getAppWidgetIds();
        LogUtils.d(TAG, "clear widget, ids = " + Arrays.toString(widgetIds));
        if (widgetIds != null) {
            for (int i = 0; i < widgetIds.length; i++) {
                mAppWidgetHost.deleteAppWidgetId(widgetIds[i]);
            }
        }
    }

    /**
     * Delete that first checks the table exists, so a missing table counts as success.
     */
    private boolean deleteDataInTable(Context context, final Uri tableUri) {
        return deleteDataInTable(context, tableUri, true);
    }

    /**
     * Returns true when the table does not exist (if checked), when the cursor is null, when the
     * table is already empty, or when the delete removed at least as many rows as the query
     * counted. It returns false on a short delete or on any exception, and the cursor is always
     * closed.
     */
    private boolean deleteDataInTable(Context context, final Uri tableUri, boolean checkTableIfExist) {
        Cursor cursor = null;
        boolean result = false;
        try {
            if (checkTableIfExist && !OplusLauncherDbUtils.isTableExist(context, tableUri)) {
                return true;
            }
            cursor = context.getContentResolver().query(tableUri, null, null, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                if (count == 0) {
                    result = true;
                    return result;
                }
                int deleteCount = context.getContentResolver().delete(tableUri, null, null);
                // Example: the query counts 10 rows and delete reports 8, so the method logs the
                // numbers and returns false.
                if (deleteCount < count) {
                    LogUtils.d(TAG, "deleteDataInTable: failed: uri: " + tableUri
                            + ", count: " + count
                            + ", deleteCount: " + deleteCount);
                    return false;
                }
            }
            result = true;
        } catch (Exception ex) {
            LogUtils.e(TAG, "deleteDataInTable exception: " + ex);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Screens are cleared before items; because of the short-circuit, the items table is left
     * untouched when clearing the screens fails.
     */
    private boolean deleteTableContent(Context context, LauncherMode launcherMode) {
        Uri screenUri = LauncherModeManager.getScreenContentUri(context, launcherMode);
        Uri itemsUri = getNoNotifyUri(context, launcherMode);
        return deleteDataInTable(context, screenUri) && deleteDataInTable(context, itemsUri);
    }

    /**
     * Returns the first model whose mode matches the device default, drawer or standard; returns
     * null when none matches.
     */
    private BackupDataModel getDefaultModeData() {
        boolean defaultDrawerMode = AppFeatureUtils.INSTANCE.isDefaultDrawerMode();
        for (BackupDataModel backupDataModel : mRestoreDataList) {
            if (defaultDrawerMode) {
                if (backupDataModel.getMode() == LauncherMode.Drawer) {
                    return backupDataModel;
                }
            } else {
                if (backupDataModel.getMode() == LauncherMode.Standard) {
                    return backupDataModel;
                }
            }
        }
        return null;
    }

    /**
     * Builds the items-table URI for the given mode by hand from the mode's item table name and
     * appends the query parameter notify=false; every item insert uses this URI.
     */
    private static Uri getNoNotifyUri(Context context, LauncherMode mode) {
        AbsLauncherMode modeItem = new AbsLauncherMode.Builder(context).mode(mode).build();
        StringBuilder builder = new StringBuilder();
        builder.append("content://com.android.launcher.settings/");
        builder.append(modeItem.itemTableName());
        builder.append("?");
        builder.append(PARAMETER_NOTIFY + "=" + false);
        return Uri.parse(builder.toString());
    }

    /**
     * Returns 0 when the calling process's UserHandle has hash code 0, and otherwise the user
     * serial number from the user cache; the value is also kept in mProfileId.
     */
    private long getProfileId(Context context) {
        final long serialNo = UserCache.INSTANCE.get(context)
                .getSerialNumberForUser(Process.myUserHandle());
        mProfileId = Process.myUserHandle().hashCode()
                == MY_USER_HANDLE ? PRIMARY_PROFILE_ID : serialNo;
        return mProfileId;
    }

    public static boolean getRestoreToFirstPage() {
        return sIsRestoreToFirstPage;
    }

    /**
     * Uses the screen's new id unless it is -1, in which case the old id is converted. Example:
     * new id -1 and old id 1002 give 2.
     */
    private int getRestoredId(BackupRestoreContract.ScreenInfo screenInfo) {
        int id = screenInfo.mNewId;
        if (id == -1) {
            id = convertOldScreenIdToNewId(screenInfo.mOldScreenId);
        }
        return id;
    }

    /**
     * Uses the new rank unless it is -1 and an old screen number exists. Example: rank -1 and old
     * number 3 give 3; if both are -1 the result stays -1 and restoreScreensData skips the screen.
     */
    private int getRestoredScreenRank(BackupRestoreContract.ScreenInfo screenInfo) {
        int rank = screenInfo.mNewScreenRank;
        if (rank == -1 && screenInfo.mOldScreenNum != -1) {
            rank = screenInfo.mOldScreenNum;
        }
        return rank;
    }

    /**
     * Examples: 1005 becomes 5, while 999 and 5 stay unchanged, since only ids of 1000 or more are
     * shifted.
     */
    public static int convertOldScreenIdToNewId(int oldScreenId) {
        int newId = oldScreenId;
        if (oldScreenId >= 1000) {
            // Old screen ids are offset by 1000.
            newId = oldScreenId - 1000;
        }
        return newId;
    }

    @VisibleForTesting
    public List<BackupDataModel> getRestoreDataList() {
        return mRestoreDataList;
    }

    /**
     * Looks only at the entry under key 0, which is the screen list. A map with no key 0, or with
     * at least one screen, does not count as empty.
     */
    private boolean isEmptyBackupData(BackupDataModel backupDataModel) {
        boolean isEmptyBackupData = false;
        final SparseArray layoutMap = backupDataModel.getLayoutMap();
        if (layoutMap.size() > 0) {
            // The backup counts as empty when its screen list exists but holds nothing.
            ArrayList screenItems = (ArrayList) layoutMap.get(0);
            if (screenItems != null && screenItems.size() == 0) {
                isEmptyBackupData = true;
            }
        }
        return isEmptyBackupData;
    }

    /**
     * Clears and drops the data list before reloading, so setRestoreData must be called again
     * before another onRestoreStart or restoreLayout.
     */
    public void onRestoreEnd(Context context, boolean success, boolean fromCloud) {
        if (mRestoreDataList != null) {
            mRestoreDataList.clear();
            mRestoreDataList = null;
        }
        reloadLauncherModel(context, success);
        LogUtils.d(TAG, "onRestoreEnd: Succeess: " + success + ", isFromCloud: " + fromCloud);
    }

    /**
     * Returns false, and does nothing else, when there is no data. Otherwise it frees the widget
     * host ids, adds a drawer copy when the only model is standard mode, and empties the
     * pending-install table.
     */
    public boolean onRestoreStart(Context context) {
        if (mRestoreDataList.isEmpty()) {
            LogUtils.w(TAG, "onRestoreStart: No data to restore, return.");
            return false;
        }
        clearAllWidgetsInWidgetHost(context);
        mOnlyHasStandardData = false;
        // The added drawer model takes the standard model's layout parameters, drawer setting and
        // layout map, so restoreDatabase fills the drawer tables with the same screens and items.
        if (mRestoreDataList.size() == 1) {
            // only has standard mode data
            BackupDataModel defaultModeData = mRestoreDataList.get(0);
            LauncherMode mode = defaultModeData.getMode();
            if (LauncherMode.Standard == mode) {
                LogUtils.d(TAG, "onRestoreStart: Set standard mode data as drawer mode.");
                BackupDataModel standardModeData = new BackupDataModel();
                standardModeData.setMode(LauncherMode.Drawer);
                standardModeData.setDeviceLayoutParameter(
                        defaultModeData.getDeviceLayoutParameter());
                standardModeData.setDrawerModeSetting(
                        defaultModeData.getDrawerModeSetting());
                standardModeData.setLayoutMap(defaultModeData.getLayoutMap());
                standardModeData.setLayoutParameter(defaultModeData.getLayoutParameter());
                mRestoreDataList.add(standardModeData);
                mOnlyHasStandardData = true;
            }
        }
        LogUtils.d(TAG, "onRestoreStart, mOnlyHasStandardData:" + mOnlyHasStandardData);
        deleteDataInTable(context, URI_NEW_INSTALL_CONTENT);
        return true;
    }


    /**
     * Restores every model that has a layout map, in list order. Each model's table is created
     * when missing or emptied when present, and then filled. The loop stops at the first failed
     * delete or restore, and the return value is the last result reached, false if every model was
     * skipped.
     */
    @VisibleForTesting
    public boolean restoreDatabase(Context context) {
        boolean result = false;
        for (BackupDataModel backupDataModel : mRestoreDataList) {
            SparseArray layoutMap = backupDataModel.getLayoutMap();
            if (layoutMap == null || layoutMap.size() == 0) {
                LogUtils.d(TAG, "restoreDatabase: Mode: " + backupDataModel.getMode() + ", No layoutMap data, continue.");
                continue;
            }

            LogUtils.d(TAG, "restoreDatabase, mode:" + backupDataModel.getMode());
            boolean isEmptyBackUpData = isEmptyBackupData(backupDataModel);
            if (isEmptyBackUpData) {
                LogUtils.d(TAG, "restoreDatabase, backup data is empty ");
                // An empty backup ends the whole method with success before any table is created
                // or cleared, so later models in the list are not restored either.
                return true;
            }

            Uri table = LauncherModeManager.getItemContentUri(context, backupDataModel.getMode());
            if (!OplusLauncherDbUtils.isTableExist(context, table)) {
                LogUtils.d(TAG, "restoreDatabase: No target table: " + table + ", need create it");
                Bundle extras = new Bundle();
                int type = LauncherModeManager.getInstance().launcherMode2Type(backupDataModel.getMode());
                extras.putInt("launcher_mode_vaule", type);
                // Asks the settings provider to create the item table for this mode; the
                // provider's result is only logged.
                final Bundle boolresult = LauncherSettings.Settings.call(context.getContentResolver(), "create_specific_table", extras);
                boolean exeResult = boolresult.getBoolean("result");
                LogUtils.d(TAG, "create table result =  " + exeResult);
            } else {
                LogUtils.d(TAG, "delete table, mode = " + backupDataModel.getMode());
                if (!deleteTableContent(context, backupDataModel.getMode())) {
                    LogUtils.w(TAG, "delete table fail! mode = " + backupDataModel.getMode());
                    break;
                }
            }
            result = restoreDatabase(context, backupDataModel);
            if (!result) {
                break;
            }
        }
        LogUtils.d(TAG, "restoreLayout: restore database " + (result ? "success!" : "failed!"));
        return result;
    }

    /**
     * Restores one model. SparseArray keys are kept in ascending order, so the screens under key 0
     * are inserted before any item type. Null or empty lists are skipped, and the first failure
     * stops the loop.
     */
    private boolean restoreDatabase(Context context, BackupDataModel backupDataModel) {
        SparseArray layoutMap = backupDataModel.getLayoutMap();
        int size = layoutMap.size();
        boolean result = false;
        for (int i = 0; i < size; i++) {
            int type = layoutMap.keyAt(i);
            ArrayList items = (ArrayList) layoutMap.get(type);
            if (items == null) {
                continue;
            }
            int itemsSize = items.size();
            // Can only restore when has items.
            if (itemsSize <= 0) {
                continue;
            }
            // Type 0 holds the screens.
            if (type == 0) {
                mScreenIdMap.clear();
                result = restoreScreensData(context, items,
                        LauncherModeManager.getScreenContentUri(context, backupDataModel.getMode()));
                if (result) {
                    Bundle extras = new Bundle();
                    int launcherModeVaule = LauncherModeManager.getInstance().launcherMode2Type(backupDataModel.getMode());
                    extras.putInt("launcher_mode_vaule", launcherModeVaule);
                    // After the screens are inserted, the provider is asked to clear this mode's
                    // empty-table flag, and its answer replaces the screen result.
                    final Bundle boolresult = LauncherSettings.Settings.call(context.getContentResolver(), "clear_specific_empty_table_flag", extras);
                    result = boolresult.getBoolean("result");
                    LogUtils.d(TAG, "clear empty table flag = " + result);
                }
            } else {
                // Item keys are passed as the item type; isModeTobeRestored decides whether deep
                // shortcuts are re-pinned.
                result = restoreItemsData(context, type, items,
                        getNoNotifyUri(context, backupDataModel.getMode()), backupDataModel.isModeTobeRestored());
            }
            if (!result) {
                LogUtils.d(TAG, "restoreDatabase failed: Type: " + type +
                        ", Size: " + itemsSize + ", Mode " + backupDataModel.getMode());
                break;
            }
        }
        return result;
    }

    /**
     * Returns false at once when there is no data. On success it verifies launch components and
     * deep shortcuts against the restored rows, then applies the mode, the drawer settings and the
     * grid. Any of these steps may still change the returned flag through checkToSwitchLayout.
     */
    public boolean restoreLayout(Context context) {
        if (mRestoreDataList.isEmpty()) {
            LogUtils.e(TAG, "restoreLayout: No restore data, return.");
            mIsRestoreSucceed = false;
            return mIsRestoreSucceed;
        }
        // Must run before restoreDatabase, because restoreWidgetsData reads mNewCellCountX and
        // mNewCellCountY while inserting widget rows.
        restoreParameter();

        mIsRestoreSucceed = restoreDatabase(context);
        if (mIsRestoreSucceed) {
            LogUtils.d(TAG, "restoreLayout: Verify launch components.");
            LaunchComponentAliasVerifier.forceVerifyApplications(context);
            LaunchComponentAliasVerifier.deleteInvalidDeepShortcuts(context);

            // Runs before checkToSwitchLayout because a mode fallback can replace the grid counts
            // and the mode that the layout check reads.
            restoreMode(context);

            restoreDrawerSetting(context);

            checkToSwitchLayout(context);
        }
        return mIsRestoreSucceed;
    }

    /**
     * Unpins and then pins the deep shortcut named by the item's intent, for the item's user.
     * Nothing happens when the intent, its shortcut id extra or its package is missing. The
     * pinned-shortcut query afterwards only decides whether a warning is logged.
     */
    private void rePinnedBackupShortcut(Context context, final BackupRestoreContract.BackupItemInfo item) {
        if (item == null || TextUtils.isEmpty(item.getIntent())) {
            return;
        }
        LogUtils.d(TAG, "rePinnedBackupShortcut, itemInfo = " + item);
        try {
            Intent intent = Intent.parseUri(item.getIntent(), 0);
            if (intent == null) {
                LogUtils.w(TAG, "rePinnedBackupShortcut, intent is null! itemInfo = " + item);
                return;
            }
            String shortcutId = intent.getStringExtra(ShortcutKey.EXTRA_SHORTCUT_ID);
            if (TextUtils.isEmpty(shortcutId)) {
                LogUtils.w(TAG, "rePinnedBackupShortcut, shortcutId is empty! itemInfo = " + item);
                return;
            }

            ArrayList<String> shortcutIds = new ArrayList<>();
            shortcutIds.add(shortcutId);
            String pkgName = intent.getPackage();
            if (TextUtils.isEmpty(pkgName)) {
                LogUtils.w(TAG, "rePinnedBackupShortcut, pkgName is empty! itemInfo = " + item);
                return;
            }
            ShortcutKey key = ShortcutKey.fromIntent(intent, new UserHandle(item.getUserId()));
            DeepShortcutManager deepShortcutManager = DeepShortcutManager.getInstance(context);
            deepShortcutManager.unpinShortcut(key);
            deepShortcutManager.pinShortcut(key);

            // Read right after pinShortcut, so the logged result reflects the pin call, not the
            // unpin.
            final boolean result = deepShortcutManager.wasLastCallSuccess();
            List<ShortcutInfo> shortcuts =
                    deepShortcutManager.queryForPinnedShortcuts(pkgName, shortcutIds, new UserHandle(item.getUserId()));

            if (shortcuts == null || shortcuts.isEmpty()) {
                LogUtils.w(TAG, "rePinnedBackupShortcut, maybe it is a dynamic shortcut or app uninstalled, can't restore! pkg = " + pkgName);
            }
            LogUtils.d(TAG, "rePinnedBackupShortcut, result = " + result + ", intent = " + item.getIntent());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the restore result to the provider and reloads the launcher model on the main thread.
     */
    private void reloadLauncherModel(Context context, boolean success) {
        // Reports the result through the checkAfterRestore provider call. The model's loaded flag
        // is reset on the main thread, and the mode change triggers the model reload.
        LogUtils.d(TAG, "reloadLauncherModel: RestoreSucceed: " + success + ", SwitchLayout: " + mSwitchLayout);
        // Only a successful restore sets the layout arrangement type again and asks the workspace
        // to open on the first page.
        if (success) {
            LayoutUtilsManager.initLayoutArrangementType(context);
            setRestoreToFirstPage(true);
        }
        ContentResolver cr = context.getContentResolver();
        Bundle extras = new Bundle();
        extras.putBoolean("restore_result", success);
        LauncherSettings.Settings.call(cr, "checkAfterRestore", extras);

        // load launcher data
        OplusLauncherModel model = LauncherAppState.getInstance(context).getModel();
        // The loaded flag is reset on the main thread, while the mode change is signalled on the
        // calling thread.
        Executors.MAIN_EXECUTOR.execute(model::resetLoadedFlag);
        AddCardManager.setFromBackupRestore(true);
        LauncherModeManager.getInstance().changedMode();
    }

    /**
     * Builds one insert per application and applies all of them in one batch, returning the batch
     * result. Each row gets its intent repaired, its screen fixed by adjustItemScreen, a 1x1 span
     * and this process's profile id.
     */
    private boolean restoreApplicationsData(Context context, ArrayList<BackupRestoreContract.BackupItemInfo> items,
                                            Uri tableUri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BackupRestoreContract.BackupItemInfo appInfo = items.get(i);
            ContentValues values = new ContentValues();
            values.put("itemType", appInfo.getItemType());
            values.put("_id", appInfo.getId());
            values.put("title", appInfo.getTitle());
            String intent = appInfo.getIntent();
            String pkg = appInfo.getPackageName();
            String cls = appInfo.getClassName();
            // If the stored intent cannot be parsed, build it from the package and class name.
            if (LayoutBackupHelper.parseIntent(intent) == null) {
                intent = makeIntentDescription(pkg, cls);
                appInfo.setIntent(intent);
                if (intent == null) {
                    LogUtils.e(TAG, "restoreApplicationsData: No intent description for app: " + appInfo);
                }
            }

            // Without a launcher activity for the package, fall back to a compat component.
            if (OplusLauncherAppsCompat.getInstance(context)
                    .getActivityList(pkg, Process.myUserHandle()).isEmpty()) {
                ComponentName component = OplusComponentCompact.Companion.getInstance().getOplusCompactComponentName(context, pkg, cls);
                if (component != null) {
                    LogUtils.d(TAG, "restoreApplicationsData compact component: " + component);
                    intent = makeIntentDescription(component.getPackageName(), component.getClassName());
                    appInfo.setIntent(intent);
                }
            }
            values.put("intent", intent);

            values.put("container", appInfo.getContainer());
            // Must run before the screen value is read, because it can rewrite the item's screen
            // id.
            adjustItemScreen(appInfo);
            values.put("screen", appInfo.getScreenId());
            values.put("cellX", appInfo.getCellX());
            values.put("cellY", appInfo.getCellY());
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("rank", appInfo.getRank());
            values.put("profileId", getProfileId(context));
            values.put("user_id", appInfo.getUserId());

            // A row for an app still being installed also stores its icon resource, its status and
            // a flattened bitmap loaded from the icon path.
            if (appInfo.isNewInstallingApp()) {
                LogUtils.d(TAG, "restoreApplicationsData: Restore a new installing package: " +
                        appInfo.getPackageName() + ", " +
                        appInfo.getTitle() + ", screen = " + appInfo.getScreenId() +
                        ", cell:(" + appInfo.getCellX() + ", " + appInfo.getCellY() + ")");
                values.put("iconType", 100);
                values.put("iconResource",
                        appInfo.getIconResource());
                values.put("restored",
                        appInfo.getStatus());
                // Flatten the icon and save it to db.
                final Bitmap bitmap = DownloadAppUtils.loadIconFromIconPath(context,
                        appInfo.getIconResource(), true);
                final byte[] flattenedBitmap = GraphicsUtils.flattenBitmap(bitmap);
                values.put("icon", flattenedBitmap);
            }
            values.put("restored", appInfo.getStatus());
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(tableUri);
            builder.withValues(values);
            operations.add(builder.build());
        }
        return OplusLauncherDbUtils.applyBatch(context, operations);
    }

    /**
     * Uses the default mode's model when there is one, and otherwise picks drawer or standard from
     * the device default. The default grid is used when the model's grid is missing or not
     * supported.
     */
    private void restoreAsDefaultMode() {
        // The default mode's model supplies both the mode and the grid; a grid that UiConfig does
        // not support is ignored and the default grid is used instead.
        BackupDataModel modeData = getDefaultModeData();
        boolean hasLayoutParameter = false;
        if (modeData != null) {
            mRestoreMode = modeData.getMode();
            BackupRestoreContract.LayoutParameter phoneInfoParameter =
                    modeData.getLayoutParameter();
            if (phoneInfoParameter != null) {
                mNewCellCountX = phoneInfoParameter.mCellXCount;
                mNewCellCountY = phoneInfoParameter.mCellYCount;
                // if current layout not support restore layout
                if (!UiConfig.supportLayout(mNewCellCountX, mNewCellCountY)) {
                    LogUtils.d(TAG, "restoreParameter, current Os not support this layout");
                } else {
                    hasLayoutParameter = true;
                }
            }
        } else {
            // With no matching model the mode comes from the device default, and the grid falls
            // through to the default layout below.
            mRestoreMode = AppFeatureUtils.INSTANCE.isDefaultDrawerMode() ? LauncherMode.Drawer : LauncherMode.Standard;
        }

        if (!hasLayoutParameter) {
            int[] layoutArray = UiConfig.getDefaultLayout();
            mNewCellCountX = layoutArray[0];
            mNewCellCountY = layoutArray[1];
        }
    }

    /**
     * Inserts one row per card with a fixed item type of 100 and the card's stored spans and
     * widget fields, then applies them in one batch.
     */
    private boolean restoreCardData(Context context, ArrayList<BackupRestoreContract.BackupItemInfo> items,
                                    Uri tableUri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BackupRestoreContract.BackupItemInfo item = items.get(i);
            ContentValues values = new ContentValues();
            values.put("itemType", 100);
            values.put("_id", item.getId());
            values.put("title", item.getTitle());
            values.put("container", item.getContainer());
            adjustItemScreen(item);
            values.put("screen", item.getScreenId());
            values.put("cellX", item.getCellX());
            values.put("cellY", item.getCellY());
            values.put("spanX", item.getSpanX());
            values.put("spanY", item.getSpanY());
            values.put("card_type", item.getCardType());
            values.put("appWidgetId", item.getAppWidgetId());
            values.put("appWidgetProvider",
                    item.getAppWidgetProvider());
            CardConfigInfo cardInfo = CardManager.getInstance()
                    .getCardConfigInfo(item.getCardType());

            // Example: a card whose config size is 1 is stored as 2x2 whatever spans were backed
            // up; cards with no config or another size keep their stored spans.
            if (cardInfo != null && cardInfo.getSize() == 1) {
                values.put("spanX", 2);
                values.put("spanY", 2);
                LogUtils.d(TAG, "restoreCardsData CARD_RESIZE_FOR_2_COL");
            }
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(tableUri);
            builder.withValues(values);
            operations.add(builder.build());
        }
        return OplusLauncherDbUtils.applyBatch(context, operations);
    }

    /**
     * Inserts deep shortcut rows with a fixed 1x1 span and this process's profile id. When
     * isModeRestore is set, each shortcut is re-pinned while its row is being built, so pinning
     * happens even if the batch later fails.
     */
    private boolean restoreDeepShortcutsData(Context context, ArrayList<BackupRestoreContract.BackupItemInfo> items,
                                             Uri uri, boolean isModeRestore) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BackupRestoreContract.BackupItemInfo item = items.get(i);
            ContentValues values = new ContentValues();
            values.put("itemType", 1);
            values.put("_id", item.getId());
            values.put("title", item.getTitle());
            values.put("intent", item.getIntent());
            values.put("container", item.getContainer());
            adjustItemScreen(item);
            values.put("screen", item.getScreenId());
            values.put("cellX", item.getCellX());
            values.put("cellY", item.getCellY());
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("rank", item.getRank());
            values.put("profileId", getProfileId(context));
            values.put("user_id", item.getUserId());
            values.put("iconType",
                    item.getIconType());
            values.put("restored",
                    item.getStatus());
            if (isModeRestore) {
                rePinnedBackupShortcut(context, item);
            }
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(uri);
            builder.withValues(values);
            operations.add(builder.build());
        }
        return OplusLauncherDbUtils.applyBatch(context, operations);
    }

    /**
     * Applies the drawer options from the first drawer-mode model, if it has a drawer setting. It
     * runs after restoreMode, so when a setting is present its false first-load flag is the value
     * that remains.
     */
    private void restoreDrawerSetting(Context context) {
        BackupDataModel modeData = null;
        for (BackupDataModel model : mRestoreDataList) {
            if (model != null) {
                if (LauncherMode.Drawer == model.getMode()) {
                    modeData = model;
                    break;
                }
            }
        }
        if (modeData != null) {
            BackupRestoreContract.DrawerModeSetting drawerModeSetting =
                    modeData.getDrawerModeSetting();
            if (drawerModeSetting != null) {
                boolean addAppToWorkspace = drawerModeSetting.mAddAppToWorkSpace,
                        showIndicateApp = drawerModeSetting.mShowIndicateApp;
                LauncherSettingsUtils.INSTANCE.setAddAppToWorkSpaceForDrawerMode(
                        context, addAppToWorkspace);
                LauncherSettingsUtils.INSTANCE.setShowIndicatedAppForDrawerMode(
                        context, showIndicateApp);
                LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(context, false);
                LogUtils.d(TAG, "restoreDrawerSetting: addAppToWorkSpace: " + addAppToWorkspace
                        + ", showIndicateApp: " + showIndicateApp);
            }
        }
    }

    /**
     * Inserts folder rows; a stored span of 0 becomes 1, so older backups without spans still get
     * a 1x1 folder.
     */
    private boolean restoreFoldersData(Context context, ArrayList<BackupRestoreContract.BackupItemInfo> items,
                                       Uri tableUri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BackupRestoreContract.BackupItemInfo item = items.get(i);
            ContentValues values = new ContentValues();
            values.put("itemType", 3);
            values.put("_id", item.getId());
            values.put("title", item.getTitle());
            values.put("container", item.getContainer());
            adjustItemScreen(item);
            values.put("screen", item.getScreenId());
            values.put("cellX", item.getCellX());
            values.put("cellY", item.getCellY());
            int spanX = item.getSpanX();
            int spanY = item.getSpanY();
            if (spanX == 0) {
                spanX = 1;
            }
            values.put("spanX", spanX);
            if (spanY == 0) {
                spanY = 1;
            }
            values.put("spanY", spanY);
            // The recommendId column is only written when the table URI is not the simple-mode
            // single desktop items table.
            if (!tableUri.toString().contains("singledesktopitems_simple")) {
                values.put("recommendId", item.getRecommendId());
            }
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(tableUri);
            builder.withValues(values);
            operations.add(builder.build());
        }
        return OplusLauncherDbUtils.applyBatch(context, operations);
    }

    /**
     * Sends each item type to its restore method: 1 applications, 2 deep shortcuts, 3 folders, 4
     * widgets, 5 cards, 6 URL shortcuts. Any other type returns false, which stops restoring that
     * model.
     */
    private boolean restoreItemsData(Context context, int type, ArrayList<BackupRestoreContract.BackupItemInfo> items,
                                     Uri uri, boolean isModeRestore) {
        LogUtils.d(TAG, "restoreItemsData: Type: " + BackupRestoreContract.Constants.getDesc(type) + ", uri: " + uri);
        boolean result = false;
        switch (type) {
            case 1:
                result = restoreApplicationsData(context, items, uri);
                break;
            case 2:
                result = restoreDeepShortcutsData(context, items, uri, isModeRestore);
                break;
            case 3:
                result = restoreFoldersData(context, items, uri);
                break;
            case 4:
                result = restoreWidgetsData(context, items, uri);
                break;
            case 5:
                if (FeatureOption.isSupportCard()) {
                    result = restoreCardData(context, items, uri);
                } else {
                    // Card data is ignored when cards are not supported; report success
                    // so the rest of the restore is not interrupted.
                    result = true;
                }
                break;
            case 6:
                result = restoreURLShortcutsData(context, items, uri);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Changes the scene mode when simple mode is entered or left, falls back when the restored
     * mode is unsupported, and makes the restored mode current if it differs. It then saves the
     * compatible grid for the current mode and stores per-mode grid settings.
     */
    private void restoreMode(Context context) {
        // restoring simple mode while another mode is active: switch to simple mode
        if ((LauncherModeManager.getInstance().getCurLauncherMode() != LauncherMode.Simple) &&
                (mRestoreMode == LauncherMode.Simple)) {
            if (FeatureOption.isSupportSimpleModeLauncher()) {
                LauncherModeUtil.INSTANCE.notifySceneModeToChangeState(context, true, true);
            }
        } else if ((LauncherModeManager.getInstance().getCurLauncherMode() == LauncherMode.Simple) &&
                (mRestoreMode != LauncherMode.Simple)) {
            // restoring another mode while simple mode is active: leave simple mode
            LauncherModeUtil.INSTANCE.notifySceneModeToChangeState(context, false, true);
        }
        checkLauncherModeCompatibily(mRestoreMode);

        // The compatible grid is computed after the compatibility check, so a fallback grid from
        // restoreAsDefaultMode is the one that gets saved.
        int[] switchCellXY = OplusUnionGridCompactHelper.getCompatibleCellForRestore(
                mNewCellCountX, mNewCellCountY);
        LauncherMode currentMode = LauncherModeManager.getInstance().getCurLauncherMode();
        LogUtils.d(TAG, "restoreParameter: currentMode: " + currentMode);
        mNeedSwitchMode = currentMode != mRestoreMode;
        if (mNeedSwitchMode) {
            // The mode is set with false as the second argument, and the mode change itself is
            // signalled later by onRestoreEnd through reloadLauncherModel.
            LauncherModeManager.getInstance().setCurLauncherMode(mRestoreMode, false);
        }
        LauncherModeManager.getInstance().saveCurrentModeLayout(switchCellXY[0], switchCellXY[1]);
        LogUtils.d(TAG, "restoreParameter: RestoreMode: " + mRestoreMode
                + ", CellCountX: " + mNewCellCountX + ", CellCountY: " + mNewCellCountY
                + ", IsCompactLayout: " + mNewIsCompactLayout + ", NeedSwitchMode = " + mNeedSwitchMode
                + ", mOnlyHasStandardData" + mOnlyHasStandardData
                + ", mNewIsIconFallenOn: " + mNewIsIconFallenOn);

        // With only standard data, drawer data is loaded on the next launch, and both modes record
        // the raw backed-up grid as their last grid.
        if (mOnlyHasStandardData) {
            //if only has standard data, load drawer data on next launch;
            LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(context, true);

            // if only restore standard mode, we need reset the drawer mode last mode cell.
            LauncherSharedPrefs.getLauncherPrefs(context).edit()
                    .putInt("LastStandardModeCellX", mNewCellCountX)
                    .putInt("LastStandardModeCellY", mNewCellCountY)
                    .putInt("LastDrawModeCellX", mNewCellCountX)
                    .putInt("LastDrawModeCellY", mNewCellCountY)
                    .apply();
        } else {
            // Otherwise each model with layout parameters gets its own compatible grid saved for
            // its mode; models without parameters are left unchanged.
            for (BackupDataModel backupDataModel : mRestoreDataList) {
                LauncherMode mode = backupDataModel.getMode();
                BackupRestoreContract.LayoutParameter layoutParameter = backupDataModel.getLayoutParameter();
                LogUtils.d(TAG, "restoreParameter: Mode: " + mode + ", LayoutParameter: " + layoutParameter);
                if (layoutParameter != null) {
                    AbsLauncherMode modeItem = new AbsLauncherMode.Builder(context).mode(mode).build();
                    int[] switchCellXY2 = OplusUnionGridCompactHelper.getCompatibleCellForRestore(
                            layoutParameter.mCellXCount, layoutParameter.mCellYCount);
                    modeItem.setCurrentModeLayoutSetting(switchCellXY2[0], switchCellXY2[1]);
                }
            }
        }
    }

    /**
     * Reads the grid, compact flag, icon-fallen flag and mode from the first model only; an empty
     * or null list leaves every field as it was and only logs a warning.
     */
    private void restoreParameter() {
        if (mRestoreDataList != null && !mRestoreDataList.isEmpty()) {
            BackupDataModel backupDataModel = mRestoreDataList.get(0);
            BackupRestoreContract.DeviceLayoutParameter deviceLayoutParameter = backupDataModel.getDeviceLayoutParameter();
            mNewCellCountX = deviceLayoutParameter.mCellXCount;
            mNewCellCountY = deviceLayoutParameter.mCellYCount;
            mNewIsCompactLayout = deviceLayoutParameter.mIsCompact;
            mNewIsIconFallenOn = deviceLayoutParameter.mIsIconFallenOn;
            mRestoreMode = deviceLayoutParameter.mCurrentMode;
        } else {
            LogUtils.w(TAG, "restoreParameter empty data!");
        }
    }

    /**
     * Inserts one row per valid screen with its restored id and rank. Screens with a negative id
     * or rank, or with id 0 anywhere but first, are skipped. Example: a second screen whose old id
     * is 1000 converts to 0 and is dropped.
     */
    private boolean restoreScreensData(Context context, ArrayList<BackupRestoreContract.ScreenInfo> items, Uri tableUri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BackupRestoreContract.ScreenInfo screenInfo = items.get(i);
            LogUtils.d(TAG, "restoreScreensData: screenInfo: " + screenInfo);
            int id = getRestoredId(screenInfo);
            int rank = getRestoredScreenRank(screenInfo);

            // only the first screen may use id 0
            if (id < 0 || rank < 0 || (i != 0 && id == 0)) {
                LogUtils.w(TAG, "restoreScreensData, parser screen info error! screen = " + screenInfo);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("screenRank", rank);
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(tableUri);
            builder.withValues(values);
            operations.add(builder.build());
        }
        return OplusLauncherDbUtils.applyBatch(context, operations);
    }

    /**
     * Inserts URL shortcut rows with a 1x1 span, using the item's own profile id rather than
     * getProfileId. Icon package and resource are written only when the icon type is 0.
     */
    private boolean restoreURLShortcutsData(Context context, ArrayList<BackupRestoreContract.BackupItemInfo> items, Uri uri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BackupRestoreContract.BackupItemInfo item = items.get(i);
            ContentValues values = new ContentValues();
            values.put("itemType", 6);
            values.put("_id", item.getId());
            values.put("title", item.getTitle());
            values.put("intent", item.getIntent());
            values.put("container", item.getContainer());
            adjustItemScreen(item);
            values.put("screen", item.getScreenId());
            values.put("cellX", item.getCellX());
            values.put("cellY", item.getCellY());
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("rank", item.getRank());
            values.put("profileId", item.getProfileId());
            values.put("user_id", item.getUserId());
            values.put("iconType", item.getIconType());
            if (item.getIconType() == 0) { // resource icon
                values.put("iconPackage", item.getIconPackage());
                values.put("iconResource", item.getIconResource());
            }
            values.put("restored", item.getStatus());
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(uri);
            builder.withValues(values);
            operations.add(builder.build());
        }
        return OplusLauncherDbUtils.applyBatch(context, operations);
    }

    /**
     * A null list is ignored, so the previous list, or the initial empty list, stays in place.
     */
    public void setRestoreData(List<BackupDataModel> dataList) {
        if (dataList != null) {
            mRestoreDataList = dataList;
        }
    }

    /**
     * Resolves each widget's provider component, remapping older weather and clock widget
     * components to their current ones. It then fits the widget to the backed-up grid, marks its
     * status and inserts all rows in one batch.
     */
    private boolean restoreWidgetsData(Context context, ArrayList<BackupRestoreContract.BackupItemInfo> items,
                                       Uri tableUri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int size = items.size();
        String mClockWidgetClass = Constants.Packages.OPLUS_OPWIDGET_CLOCK_WIDGET_CLASSNAME;
        String mNewWeatherClockWidgetClass = Constants.Packages.OPLUS_OPWIDGET_WEATHER_CLOCK_WIDGET_CLASSNAME;
        String mNewWeatherWidgetClass = Constants.Packages.OPLUS_OPWIDGET_WEATHER_WIDGET_CLASSNAME;
        for (int i = 0; i < size; i++) {
            BackupRestoreContract.BackupItemInfo item = items.get(i);
            ContentValues values = new ContentValues();
            values.put("itemType", 5);
            values.put("_id", item.getId());
            String provider = item.getAppWidgetProvider();
            // Without a stored provider, the intent is read as a flattened component; if that
            // fails, the item's package and class names are used, and if those are empty the
            // provider stays empty and a warning is logged.
            if (TextUtils.isEmpty(provider)) {
                String oldIntent = item.getIntent();
                ComponentName component = ComponentName.unflattenFromString(oldIntent);
                String packageName = null;
                String className = null;
                if (component != null) {
                    packageName = component.getPackageName();
                    className = component.getClassName();
                } else {
                    packageName = item.getPackageName();
                    className = item.getClassName();
                }
                boolean isParamsValid = !TextUtils.isEmpty(packageName)
                        && !TextUtils.isEmpty(className);
                if (isParamsValid) {
                    ComponentName component2 = new ComponentName(packageName, className);
                    provider = component2.flattenToString();
                } else {
                    LogUtils.w(TAG, "restoreWidgetsData, get widget pkg and cls name fail! intent = " + oldIntent);
                }
            } else {
                ComponentName component = null;
                String packageName = null;
                String className = null;
                // Only the package is read here; the class is read later, and only in the branches
                // that remap the provider.
                if ((component = ComponentName.unflattenFromString(provider)) != null) {
                    packageName = component.getPackageName();
                }
                String mOldWeatherWidget = Constants.Packages.OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME;
                String mNewWeatherWidget = Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME;
                // Widgets from the old weather package keep their class name but move to the new
                // weather package, and packageName is updated so the check below sees the new
                // package.
                boolean isLargeWeatherWidget = !TextUtils.isEmpty(mOldWeatherWidget)
                        && !TextUtils.isEmpty(mNewWeatherWidget)
                        && mOldWeatherWidget.equals(packageName);
                if (isLargeWeatherWidget) {
                    className = component.getClassName();
                    ComponentName newComponent = new ComponentName(mNewWeatherWidget, className);
                    provider = newComponent.flattenToString();
                    packageName = mNewWeatherWidget;
                }

                // On non-export builds, the three known widget classes of this package are mapped
                // to their weather widget replacements; any other class keeps its provider.
                if (!FeatureOption.isOPExpDevice
                        && Constants.Packages.DOMESTIC_SALES_OPWIDGET_PACKAGENAME.equals(packageName)) {
                    className = component.getClassName();
                    if (className.equals(mClockWidgetClass)) {
                        ComponentName newComponent = new ComponentName(mNewWeatherWidget,
                                Constants.Packages.LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP);
                        provider = newComponent.flattenToString();
                    } else if (className.equals(mNewWeatherClockWidgetClass)) {
                        ComponentName newComponent = new ComponentName(Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME,
                                Constants.Packages.VERTICAL_WEATHER_WIDGET_CLASS_NAME);
                        provider = newComponent.flattenToString();
                    } else if (className.equals(mNewWeatherWidgetClass)) {
                        ComponentName newComponent = new ComponentName(Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME,
                                Constants.Packages.NEW_WEATHER_WIDGET_CLASS_NAME);
                        provider = newComponent.flattenToString();
                    }
                }
            }
            // When no provider is installed for the old widget class,
            // point the widget at the new weather widget.
            AppWidgetProviderInfo info = WidgetManagerHelper.getAllProvidersMap(context)
                    .get(new ComponentKey(
                            ComponentName.unflattenFromString(provider), Process.myUserHandle()));
            if (info == null && !TextUtils.isEmpty(WIDGET_CLASSNAME_OP) && provider
                    .contains(WIDGET_CLASSNAME_OP) && !TextUtils.isEmpty(
                    Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME)
                    && !TextUtils.isEmpty(Constants.Packages.NEW_WEATHER_WIDGET_CLASS_NAME)) {

                ComponentName newComponent = new ComponentName(
                        Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME,
                        Constants.Packages.NEW_WEATHER_WIDGET_CLASS_NAME);
                // Uses the short flattened form, unlike the other branches, so the class name is
                // abbreviated when it starts with the package name.
                provider = newComponent.flattenToShortString();
            }
            values.put("appWidgetProvider", provider);
            values.put("container", item.getContainer());
            adjustItemScreen(item);
            // Runs after adjustItemScreen so the fixed screen id is in place; it receives the
            // backed-up grid size set by restoreParameter and may change the item's cells and
            // spans read just below.
            OplusUnionGridCompactHelper.updateWidgetInfoForRestore(item, mNewCellCountX, mNewCellCountY);
            values.put("screen", item.getScreenId());
            values.put("cellX", item.getCellX());
            values.put("cellY", item.getCellY());
            values.put("spanX", item.getSpanX());
            values.put("spanY", item.getSpanY());
            values.put("appWidgetId", item.getAppWidgetId());
            // Sets two flag bits on top of the stored status. Example: a stored status of 0
            // becomes 0x21 (33), and a stored 0x21 stays 0x21.
            int status = item.getStatus();
            status |= 1;
            status |= 0x20;
            values.put("restored", status);
            LogUtils.d(TAG, "restoreWidgetsData, set widget id valid! uri = " + tableUri.getPath() + ","
                    + "provider = " + item.getIntent());
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(tableUri);
            builder.withValues(values);
            operations.add(builder.build());
        }
        return OplusLauncherDbUtils.applyBatch(context, operations);
    }

    /**
     * Also set from reloadLauncherModel after a successful restore; no code shown here clears it
     * back to false.
     */
    public static void setRestoreToFirstPage(boolean restoreToFirstPage) {
        sIsRestoreToFirstPage = restoreToFirstPage;
    }
}
