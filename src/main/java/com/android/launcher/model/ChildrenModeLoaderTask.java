/*
 * Builds the children-mode home screen from scratch instead of reading saved workspace items. It
 * fetches the allowed package list from ChildrenModeManager and turns the first launchable
 * activity of each allowed package into a 1x1 desktop shortcut. It sorts these by title and lays
 * them out row by row across as many screens as the list needs. run holds mBgDataModel's lock
 * while it clears the model and adds items, then binds the workspace and commits the loader
 * transaction. Every item passes through checkAndAddItem, whose placement check keeps per-screen
 * occupancy grids in mOccupied, so out-of-bounds or overlapping cells are logged and skipped
 * rather than added.
 */
package com.android.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;

import com.android.common.util.BoundsLogHelper;
import com.android.common.util.DebugLogHelper;
import com.android.common.util.NullClientLogHelper;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.LaunchComponentAliasVerifier;
import com.android.launcher.NewUpdatedAppsManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.ModelDelegate;
import com.android.launcher3.model.OplusBaseLoaderTask;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSparseArrayMap;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.sort.AppNameComparator;
import com.oplus.basecommon.util.TraceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Pair;

import textlog.MessageLogHelper;

/**
 * Loader task used in children mode.
 *
 */

public class ChildrenModeLoaderTask extends LoaderTask {

    /**
     * Occupancy grid per screen id, created lazily by checkItemPlacement on the first desktop item
     * for that screen and then marked as items are accepted.
     */
    private final IntSparseArrayMap<GridOccupancy> mOccupied = new IntSparseArrayMap<>();
    /**
     * Taken from the model in run and queried for each placed item to set its new/updated badge
     * flag.
     */
    private NewUpdatedAppsManager mNewUpdatedAppsManager = null;

    public ChildrenModeLoaderTask(LauncherAppState app, AllAppsList allAppsList, BgDataModel dataModel,
            ModelDelegate modelDelegate, LoaderResults results) {
        super(app, allAppsList, dataModel, modelDelegate, results);
        setTag("ChildrenMode");
    }

    @Override
    public void run() {
        synchronized (this) {
            // A task stopped before it starts does nothing: no transaction, no trace section, no
            // bind.
            if (mStopped) {
                return;
            }
        }
        // Captured before any work and handed to bindWorkspace at the end.
        final long loadTime = System.currentTimeMillis();
        Object token = TraceHelper.INSTANCE.beginSection(TAG);
        TimingLogger logger = new TimingLogger(TAG, "run");
        // The transaction is closed by try-with-resources, but commit runs only after a successful
        // bind, so a cancelled or failed load closes without committing.
        try (LauncherModel.LoaderTransaction transaction = mApp.getModel().beginLoader(this)) {
            // Load the workspace
            synchronized (mBgDataModel) {
                // The whole rebuild runs under the model's lock, so no other holder of that lock
                // sees the model between clear and the last addItem.
                final Context context = mApp.getContext();
                AppLimitedStartUpManager.getInstance(context).initLimitAppList();
                LaunchComponentAliasVerifier.verify(context);

                OplusLauncherModel launcherModel = mApp.getModel();
                if (launcherModel != null) {
                    mNewUpdatedAppsManager = launcherModel.getNewUpdatedAppsManager();
                    mNewUpdatedAppsManager.loadNewUpdatedAppPkgNames();
                }

                // Empty when children mode is off or the provider gives nothing, which yields zero
                // screens and no items.
                ArrayList<String> allowedList = ChildrenModeManager.getInstance(context).getChildrenModeApps();

                logger.addSplit("prepare");

                LauncherAppState app = LauncherAppState.getInstance(context);
                InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
                final int workspaceRows = idp.getNumRows();
                final int workspaceCols = idp.getNumColumns();

                final int countX = workspaceCols;
                final int countY = workspaceRows;
                int size = allowedList.size();
                // Ceiling division: with a 4x5 grid (20 cells) and 45 allowed packages, 45/20 is 2
                // remainder 5, so screenCount becomes 3. The count uses the allowed list, which
                // can be longer than the list of installed matching apps.
                int screenCount = size / (countX * countY);
                if (size % (countX * countY) != 0) {
                    screenCount++;
                }
                // Screen ids are simply 0..screenCount-1, the same values workspaceScreen takes
                // below.
                IntArray screenIds = new IntArray();
                for (int i = 0; i < screenCount; i++) {
                    screenIds.add(i);
                }

                // Clear workspace items
                mBgDataModel.clear();
                // Screens are registered right after clearing because checkItemPlacement rejects
                // any desktop item whose screenId is not in this list.
                mBgDataModel.mBgDataModelHelper.workspaceScreens.addAll(screenIds);
                if (!mApp.isInSwitchingIcon()) {
                    OplusBaseLoaderTask.clearIconDbIfThemeChanged(context, mIconCache, true, null);
                }

                ArrayList<WorkspaceItemInfo> items = new ArrayList<>();
                ArrayList<String> packageNames = new ArrayList<>();
                List<LauncherActivityInfo> appList = LaunchComponentAliasVerifier.loadAllApps(context);
                for (LauncherActivityInfo info : appList) {
                    String packageName = info.getComponentName().getPackageName();
                    // Only the first activity seen per package is kept, so a package with several
                    // launcher activities yields a single shortcut.
                    if (allowedList.contains(packageName) && !packageNames.contains(packageName)) {
                        items.add(getAppShortcutInfo(context, info));
                        packageNames.add(packageName);
                    }
                }
                int workspaceSize = items.size();
                LogUtils.d(TAG, "size: " + workspaceSize);
                if (workspaceSize > 0) {
                    // Sorting before placement fixes the layout order: the first sorted item goes
                    // to screen 0, cell (0,0).
                    Collections.sort(items, AppNameComparator.COMPLEX_COMPARATOR);

                    for (int workspaceScreen = 0; workspaceScreen < screenCount; workspaceScreen++) {
                        for (int row = 0; row < countY; row++) {
                            for (int col = 0; col < countX; col++) {
                                // Linear index in screen-major, then row-major order: with 4
                                // columns and 5 rows, screen 1, row 0, col 3 gives 3 + 0*4 + 1*20
                                // = 23.
                                int index = col + (row * countX) + (workspaceScreen * countX * countY);
                                // break leaves only the column loop; each later row and screen
                                // also breaks at its first column, so no index past the last item
                                // is read.
                                if (index >= workspaceSize) {
                                    break;
                                }

                                WorkspaceItemInfo item = items.get(index);
                                // The id equals the layout index, so ids run 0..workspaceSize-1
                                // without repeats.
                                item.id = index;
                                item.screenId = workspaceScreen;
                                item.setCellXY(col, row);

                                ComponentName cn = item.getIntent().getComponent();
                                // Overwrites the flag set in getAppShortcutInfo, keyed by the
                                // component's package, or by the intent's package when no
                                // component is set.
                                item.mIsNewUpdated = mNewUpdatedAppsManager.isNewUpdatedApp(
                                        cn == null ? item.getIntent().getPackage() : cn.getPackageName());

                                // Items that fail the placement check are logged and left out of
                                // the model.
                                checkAndAddItem(context, item, mBgDataModel);
                            }
                        }
                    }
                }
            }

            logger.addSplit("load screens");

            // If the task has been stopped, the resulting CancellationException lands in the
            // handler below, skipping both the bind and the commit.
            verifyNotStopped();

            mResults.bindWorkspace(true, loadTime);
            logger.addSplit("bind workspaces");
            transaction.commit();
        } catch (CancellationException unused) {
            LogUtils.w(TAG, "Cancelled");
        } finally {
            // Timing splits are dumped whether the load finished, was cancelled or threw.
            logger.dumpToLog();
        }
        TraceHelper.INSTANCE.endSection(token);
    }

    /**
     * Builds an unsaved 1x1 desktop shortcut for the activity under the current process user;
     * title and icon come from the icon cache, with the activity class name as the title when the
     * cache leaves it empty.
     */
    private WorkspaceItemInfo getAppShortcutInfo(Context context, LauncherActivityInfo info) {
        Intent intent = new Intent();
        intent.setComponent(info.getComponentName());
        // Launcher-style flags that open the app in its own task and reset that task if needed
        // when it is brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final WorkspaceItemInfo itemInfo = new WorkspaceItemInfo();
        itemInfo.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        itemInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        itemInfo.user = Process.myUserHandle();
        itemInfo.intent = intent;
        itemInfo.setSpanXY(1, 1);
        String packageName = info.getComponentName().getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            // Preliminary flag only; run sets it again from the intent before placement.
            itemInfo.mIsNewUpdated = NewUpdatedAppsManager.getInstance().isNewUpdatedApp(packageName);
        }

        mIconCache.getTitleAndIcon(itemInfo, info, false);
        AppInfo.updateRuntimeFlagsForActivityTarget(itemInfo, info);
        if (TextUtils.isEmpty(itemInfo.title)) {
            if (info.getComponentName() != null) {
                itemInfo.title = info.getComponentName().getClassName();
            }
        }

        // Computed after the title fallback, so the badged accessibility label uses the class name
        // when the cached title was empty.
        itemInfo.contentDescription = context.getPackageManager().getUserBadgedLabel(itemInfo.title, itemInfo.user);
        return itemInfo;
    }

    /**
     * The model receives the item only when checkItemPlacement accepts it; a rejected item is only
     * logged.
     */
    private void checkAndAddItem(Context context, ItemInfo info, BgDataModel dataModel) {
        boolean itemValid = checkItemPlacement(info, dataModel.mBgDataModelHelper.workspaceScreens);
        if (itemValid) {
            NullClientLogHelper.logItemInfo("checkAndAddItem: ", info, TAG);
            dataModel.addItem(context, info, false);
        } else {
            DebugLogHelper.logItemMessage("Item position overlap: ", info, TAG);
        }
    }

    /**
     * Check if the item is out of bounds or overlaps with an existing item.
     */
    private boolean checkItemPlacement(ItemInfo item, IntArray occupiedScreens) {
        // Non-desktop items skip every check, while desktop items must sit on a screen registered
        // in the workspace screen list.
        if (item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            return true;
        }

        if (!occupiedScreens.contains(item.screenId)) {
            return false;
        }

        LauncherAppState app = LauncherAppState.getInstance(mApp.getContext());
        InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
        // Grid size, adjusted by the rotation helper if needed
        int countX = idp.getNumColumns();
        // The device-profile grid is the default, and the rotation helper may return different
        // column and row counts for the bounds check.
        int countY = idp.getNumRows();
        Pair<Integer, Integer> xy = new Pair<>(countX, countY);
        Pair<Integer, Integer> countXY = ScreenRotationHelper.getInstance()
                .useHorizontalCountXYLoadItemsIfNeeded(xy);
        countX = countXY.getFirst();
        countY = countXY.getSecond();
        int x = item.getCellX();
        int y = item.getCellY();
        int spanX = item.getSpanX();
        int spanY = item.getSpanY();
        int oldItemScreen = item.screenId;

        if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            // With 4 columns, an item at x=3 with spanX=1 fits because 3+1=4, while x=4 is
            // rejected.
            if (x < 0 || y < 0 || x + spanX > countX || y + spanY > countY) {
                StringBuilder builder = new StringBuilder("Error loading shortcut ");
                builder.append(item).append(" into cell (").append(oldItemScreen).append("-")
                        .append(item.screenId).append(":").append(x).append(",").append(y);
                BoundsLogHelper.appendBounds(countX, countY, ") out of screen bounds ( ", "x", builder);
                MessageLogHelper.appendAndLog(")", TAG, builder);
                return false;
            }

            if (!mOccupied.containsKey(item.screenId)) {
                // Each new grid is one cell wider and taller than countX by countY.
                GridOccupancy occupied = new GridOccupancy(countX + 1, countY + 1);
                if (item.screenId == 0) {
                    // Mark the first row as occupied
                    occupied.markCells(0, 0, countX + 1, 1, false);
                }
                mOccupied.put(item.screenId, occupied);
            }

            GridOccupancy occupied = mOccupied.get(item.screenId);

            // Check if any workspace icon overlaps with each other
            if (!occupied.isRegionVacant(item.getCellX(), item.getCellY(), item.getSpanX(), item.getSpanY())) {
                // Cells already marked by items accepted earlier on this screen make the region
                // non-vacant, and the item is rejected.
                String msg = "Error loading shortcut " + item + " into cell (" + oldItemScreen + "-" + item.screenId + ":" + x + "," + y
                        + "," + spanX + "," + spanY + ") already occupied";
                Log.e(TAG, msg);
                return false;
            }

            // Cells are claimed only after every check passes, so rejected items never occupy
            // space.
            occupied.markCells(item, true);
        }
        return true;
    }
}
