/*
 * Detects configured top apps whose launcher activities exist but have no icon in the current
 * layout, and forces a model reload when one is found. After a restore phase ends, a
 * self-rescheduling task on the icon-fetch handler polls every ten seconds, for a bounded number
 * of runs, and scans each top app for the own user and the multi-app user. Each presence check
 * runs on the main executor, reading all-apps adapter items or workspace and hotseat views, and
 * returns the result through a future. Lookups need setLauncher to have stored a live Launcher. A
 * find-app path and test removal helpers reuse the same lookups.
 */
package com.android.launcher.backup.restore.guardian;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;
import android.util.Singleton;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.LauncherApplication;
import com.android.common.debug.LogUtils;
import com.android.common.multiapp.MultiAppManager;
import com.android.launcher.Launcher;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.R;
import com.android.launcher.backup.util.BRStateUtils;
import com.android.launcher.locateaction.FindItemInfo;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.BaseAllAppsAdapter;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.OplusPackageUpdatedTask;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.statistics.LauncherStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class TopAppRestoreGuardian {
    private static final String TAG = "BR-Launcher_TopAppRestoreGuardian";

    /**
     * Compared with a strict greater-than, so up to four detection passes run per restart: the
     * count goes 0, 1, 2, 3 and the task stops once it reaches 4.
     */
    private final static int MAX_DETECT_COUNT = 3;
    /**
     * Delay in milliseconds (10,000) both before the first run after a restart and between later
     * runs.
     */
    private final static long DELAY_DETECT_AFTER_RESTORE = 10 * 1000;
    /**
     * Also checked with greater-than, so the task body runs at most eleven times per restart,
     * about 110 seconds of polling in total.
     */
    private final static int MAX_DETECT_ATTEMPT_COUNT = 10;

    private static final Singleton<TopAppRestoreGuardian> SINGLETON = new Singleton<TopAppRestoreGuardian>() {
        @Override
        public TopAppRestoreGuardian create() {
            return new TopAppRestoreGuardian();
        }
    };

    /**
     * Guard that detectAvailable checks, so a pass that is still running makes the next poll skip
     * detection; it is set and cleared inside startDetect.
     */
    private boolean mDetecting = false;
    private int mDetectAttemptCount = 0;
    private int mDetectCount = 0;

    /**
     * Polling body, run on mWorkHandler. It reposts itself after every run that passes both
     * limits, whether or not detection was allowed, so the chain ends only when one of the
     * counters goes over its limit.
     */
    private final Runnable mDetectTask = new Runnable() {
        @Override
        public void run() {
            if (mDetectAttemptCount > MAX_DETECT_ATTEMPT_COUNT) {
                LogUtils.d(TAG, "stop detect after max detect attempt count");
                return;
            }
            if (mDetectCount > MAX_DETECT_COUNT) {
                LogUtils.d(TAG, "stop detect after max detect count");
                return;
            }
            mDetectAttemptCount++;
            if (detectAvailable()) {
                // Counts passes that actually ran, not passes that found a lost app; the boolean
                // that startDetect returns is ignored here.
                mDetectCount++;
                startDetect();
            }
            mWorkHandler.postDelayed(this, DELAY_DETECT_AFTER_RESTORE);
        }
    };

    /**
     * Held weakly so that this process-wide singleton does not keep a destroyed Launcher alive;
     * every lookup reads it through getLauncher and treats null as nothing found.
     */
    private WeakReference<Launcher> mLauncherRef;
    private final Handler mWorkHandler;
    private final Context mContext;
    private final String[] mTopApps;

    private TopAppRestoreGuardian() {
        // The detect task and its scans therefore run on the icon-fetch executor's thread and not
        // on the main thread.
        mWorkHandler = Executors.FETCH_ICON_EXECUTOR.getHandler();
        mContext = LauncherApplication.getAppContext();
        // Package names come from a string-array resource loaded once; getTopApps hands out this
        // same array instance.
        mTopApps = mContext.getResources().getStringArray(R.array.top_apps_for_icon_lost);
    }

    public static TopAppRestoreGuardian getInstance() {
        return SINGLETON.get();
    }

    private Launcher getLauncher() {
        return mLauncherRef == null ? null : mLauncherRef.get();
    }

    /**
     * Detection is allowed only when no pass is running, a Launcher is set, neither a layout
     * restore nor a cloud restore is active, no app restore is in progress, and the model loader
     * is idle. Any one of these makes the current poll skip detection without stopping the polling
     * chain.
     */
    private boolean detectAvailable() {
        if (mDetecting) {
            LogUtils.d(TAG, "startDetect return, detecting..");
            return false;
        }
        if (getLauncher() == null) {
            LogUtils.d(TAG, "startDetect return, launcher is null");
            return false;
        }
        if (BRStateUtils.isLayoutRestore()) {
            LogUtils.d(TAG, "startDetect return, LauncherRestorePlugin isStated");
            return false;
        }
        if (BRStateUtils.isCloudRestore()) {
            LogUtils.d(TAG, "startDetect return, LauncherCloudSyncAgent isStated");
            return false;
        }
        final LauncherAppState appState = LauncherAppState.INSTANCE.get(mContext);
        if (appState.isAppRestoring()) {
            LogUtils.d(TAG, "startDetect return, isAppRestoring");
            return false;
        }

        if (appState.getModel().isLoaderTaskRunning()) {
            LogUtils.d(TAG, "startDetect return, isLoaderTaskRunning");
            return false;
        }
        return true;
    }

    public void onAppRestoreEnd() {
        LogUtils.d(TAG, "onAppRestoreEnd");
        restartDetect();
    }
    
    public void onLayoutRestoreEnd() {
        LogUtils.d(TAG, "onLayoutRestoreEnd");
        restartDetect();
    }

    public void onRecoverLostEnd() {
        LogUtils.d(TAG, "onRecoverLostEnd");
        restartDetect();
    }

    /**
     * Shared by the three end callbacks. It clears the counters and the guard, and removes any
     * pending run before scheduling a new one, so at most one chain of mDetectTask is queued at a
     * time.
     */
    private void restartDetect() {
        mDetecting = false;
        mDetectAttemptCount = 0;
        mDetectCount = 0;
        mWorkHandler.removeCallbacks(mDetectTask);
        mWorkHandler.postDelayed(mDetectTask, DELAY_DETECT_AFTER_RESTORE);
    }

    /**
     * Scans the top apps in array order, checking the own user before the multi-app user, and
     * stops at the first package found lost; a single hit is enough to request a full reload. It
     * returns true only when a reload was requested. An exception is logged and yields false, and
     * the finally block always clears mDetecting, even on an error.
     */
    private boolean startDetect() {
        mDetecting = true;
        try {
            boolean packageDisappear = false;
            for (String pkg : mTopApps) {
                // default userHandle.
                if (isPackageDisappear(pkg, Process.myUserHandle())) {
                    packageDisappear = true;
                    // appLost Statistics
                    LauncherStatistics.getInstance(mContext).statsAppLostDetect(
                            pkg, "hidden_by_bug", Process.myUserHandle());
                    LogUtils.d(TAG, "startDetect, find lost pkg = " + pkg + "; " + Process.myUserHandle());
                    break;
                }
                final UserHandle multiUserHandle = MultiAppManager.MULTI_USER_HANDLE;
                if (isPackageDisappear(pkg, multiUserHandle)) {
                    packageDisappear = true;
                    // appLost Statistics
                    LauncherStatistics.getInstance(mContext).statsAppLostDetect(
                            pkg, "hidden_by_bug", multiUserHandle);
                    LogUtils.d(TAG, "startDetect, find lost pkg = " + pkg + "; " + multiUserHandle);
                    break;
                }
            }
            LogUtils.d(TAG, "startDetect, shouldReload = " + packageDisappear);
            if (packageDisappear) {
                // A forced reload rebuilds the model from scratch, which is what brings the
                // missing icon back.
                LauncherAppState.INSTANCE.get(mContext).getModel().forceReload();
            }
            return packageDisappear;
        } catch (Exception e) {
            Log.e(TAG, "startDetect error, " + e);
        } finally {
            mDetecting = false;
        }
        return false;
    }

    /**
     * Lists the package's launcher activities for the given user. An activity that the app filter
     * hides is logged to statistics with the filter's reason and does not count as lost. The first
     * visible activity with no icon found returns true. An empty activity list, or one whose
     * activities are all hidden, returns false.
     */
    public boolean isPackageDisappear(String packageName, UserHandle userHandle) {
        List<LauncherActivityInfo> apps = OplusLauncherAppsCompat.getInstance(mContext)
                .getLauncherAppsActivityList(packageName, userHandle);
        LogUtils.d(TAG, "isPackageDisappear, pkg " + packageName + "; " + userHandle);
        for (LauncherActivityInfo info : apps) {
            ComponentName componentName = info.getComponentName();
            LogUtils.d(TAG, "isPackageDisappear, pkg " + packageName + "; " + componentName);
            if (!OplusAppFilter.newInstance(mContext)
                    .shouldShowInLayout(componentName, userHandle)) {
                String notShowReason = OplusAppFilter.newInstance(mContext)
                        .getNotShowReason(componentName, userHandle);
                // appLost Statistics
                LauncherStatistics.getInstance(mContext).statsAppLostDetect(
                        componentName.getPackageName(), notShowReason, userHandle);
                Log.d(TAG, "isPackageDisappear, shouldNotShow " + componentName + "; " + userHandle
                        + "; " + notShowReason);
                continue;
            }
            // Passing false limits the check to a single place: the drawer in drawer mode, or the
            // workspace and hotseat otherwise.
            if (isDesktopDisappear(componentName, userHandle, false)) {
                LogUtils.d(TAG, "isDesktopDisappear, notShow " + componentName + "; " + userHandle);
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks the calling thread until the lookup queued on the main executor completes the future,
     * then reports true when nothing was found. If interruption or an execution error occurs, it
     * returns false, so the app counts as present and no reload follows.
     */
    public boolean isDesktopDisappear(
            ComponentName component, UserHandle userHandle, Boolean temp) {
        final boolean inDrawerMode = LauncherModeManager.getInstance().isInDrawerMode();
        // completed with the found item (an AppInfo or a View), or null when not found
        final CompletableFuture<Object> itemInfoFuture = new CompletableFuture<>();
        Executors.MAIN_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                completeDesktopCheck(inDrawerMode, temp, component, userHandle, itemInfoFuture);
            }
        });
        try {
            Object info = itemInfoFuture.get();
            return info == null;
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, "findItem Error, " + e);
            LogUtils.d(TAG, "isDesktopDisappear return default false");
            return false;
        }
    }

    /**
     * Chooses where to look. In drawer mode with temp true, the app must appear both in all apps
     * and in the workspace, or the future gets null. In drawer mode without temp, only all apps is
     * checked, and outside drawer mode only the workspace and hotseat. temp is unboxed only when
     * inDrawerMode is true, so it must be non-null in that case.
     */
    private void completeDesktopCheck(boolean inDrawerMode, Boolean temp,
            ComponentName component, UserHandle userHandle,
            CompletableFuture<Object> itemInfoFuture) {
        if (inDrawerMode && temp) {
            ItemInfo drawerItem = findItemInAllApps(component, userHandle);
            if (drawerItem != null && findItemInWorkspace(component, userHandle) != null) {
                itemInfoFuture.complete(drawerItem);
            } else {
                itemInfoFuture.complete(null);
            }
        } else if (inDrawerMode) {
            itemInfoFuture.complete(findItemInAllApps(component, userHandle));
        } else {
            itemInfoFuture.complete(findItemInWorkspace(component, userHandle));
        }
    }

    /**
     * Walks the workspace and hotseat cell layouts in the order the workspace returns them, and
     * returns the first matching view, which may be a folder icon that contains the app.
     */
    private View findItemInWorkspace(ComponentName component, UserHandle userHandle) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return null;
        }
        CellLayout[] cellLayouts = launcher.getWorkspace().getWorkspaceAndHotseatCellLayouts();
        for (CellLayout cellLayout : cellLayouts) {
            ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
            View resultView = findViewInContainer(shortcutsAndWidgets, component, userHandle);
            if (resultView != null) {
                return resultView;
            }
        }
        return null;
    }

    /**
     * For each child, a folder icon is tested against its contents first; any other child matches
     * only when its ItemInfo tag has both the same component and the same user. Children with no
     * ItemInfo tag are skipped.
     */
    private View findViewInContainer(
            ViewGroup container, ComponentName component, UserHandle userHandle) {
        int containerCount = container.getChildCount();
        for (int i = 0; i < containerCount; i++) {
            View view = container.getChildAt(i);
            if (view instanceof FolderIcon
                    && findViewFromFolder((FolderIcon) view, component, userHandle)) {
                return view;
            }
            Object object = view.getTag();
            if (object instanceof ItemInfo) {
                ItemInfo itemInfo = (ItemInfo) object;
                if (ItemInfoMatcher.getNonNullComponent(itemInfo).equals(component)
                        && userHandle.equals(itemInfo.user)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Scans the folder's contents model rather than its child views, so an item matches even if
     * the folder is closed.
     */
    private boolean findViewFromFolder(FolderIcon folderIcon,
                                       ComponentName component, UserHandle userHandle) {
        List<WorkspaceItemInfo> contents = folderIcon.getFolder().getInfo().contents;
        for (WorkspaceItemInfo itemInfo : contents) {
            // item type 1 is not counted as a folder match
            if (ItemInfoMatcher.getNonNullComponent(itemInfo).equals(component)
                    && userHandle.equals(itemInfo.user)
                    && itemInfo.itemType != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unwraps the matching adapter item's info; a null item or a null launcher yields null.
     */
    private AppInfo findItemInAllApps(ComponentName component, UserHandle userHandle) {
        BaseAllAppsAdapter.AdapterItem lostItem = findAdapterItemInAllApps(component, userHandle);
        return lostItem == null ? null : lostItem.itemInfo;
    }

    /**
     * Linear scan over the drawer adapter's current items. Items with no itemInfo are skipped, and
     * the first item whose component and user both match is returned.
     */
    private BaseAllAppsAdapter.AdapterItem findAdapterItemInAllApps(ComponentName component,
            UserHandle userHandle) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return null;
        }
        List<BaseAllAppsAdapter.AdapterItem> apps_items =
                launcher.getAppsView().getApps().getAdapterItems();
        for (int index = 0; index < apps_items.size(); index++) {
            ItemInfo itemInfo = apps_items.get(index).itemInfo;
            if (itemInfo == null) {
                continue;
            }
            if (ItemInfoMatcher.getNonNullComponent(itemInfo).equals(component)
                    && itemInfo.user.equals(userHandle)) {
                return apps_items.get(index);
            }
        }
        return null;
    }

    /**
     * Sorts every child of every workspace and hotseat cell layout into four buckets: workspace
     * icons, workspace folders, hotseat icons and hotseat folders. Some item types are left out,
     * as noted below. A null child abandons the whole search and returns null. Every child's tag
     * is cast to ItemInfo, so every child must carry one.
     */
    public View locateFindItemInWorkspace(ComponentName component, UserHandle userHandle) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return null;
        }
        CellLayout[] cellLayouts = launcher.getWorkspace().getWorkspaceAndHotseatCellLayouts();
        ArrayList<View> workspaceView = new ArrayList<>();
        ArrayList<View> workspaceFolderIcon = new ArrayList<>();
        ArrayList<View> hotseatView = new ArrayList<>();
        ArrayList<View> hotseatFolderIcon = new ArrayList<>();
        for (CellLayout cellLayout : cellLayouts) {
            ViewGroup shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
            int count = shortcutsAndWidgets.getChildCount();
            for (int i = 0; i < count; i++) {
                if (shortcutsAndWidgets.getChildAt(i) == null) {
                    return null;
                }
                ItemInfo itemInfo = (ItemInfo) shortcutsAndWidgets.getChildAt(i).getTag();
                // item type 3 is a folder; types 1, 201 and 202 are skipped in the hotseat
                if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    if (itemInfo.itemType != 202
                            && itemInfo.itemType != 201
                            && itemInfo.itemType != 1) {
                        if (itemInfo.itemType == 3) {
                            hotseatFolderIcon.add(shortcutsAndWidgets.getChildAt(i));
                        } else {
                            hotseatView.add(shortcutsAndWidgets.getChildAt(i));
                        }
                    }
                } else {
                    if (itemInfo.itemType == 3) {
                        workspaceFolderIcon.add(shortcutsAndWidgets.getChildAt(i));
                    } else {
                        if (itemInfo.itemType != 1) {
                            workspaceView.add(shortcutsAndWidgets.getChildAt(i));
                        }
                    }
                }
            }
        }
        // For example, if the app is both a workspace icon and an item inside a hotseat folder,
        // the workspace icon is returned, because direct icons are searched before folders.
        return locateFindViewInContainer(workspaceView, hotseatView, hotseatFolderIcon,
                                         workspaceFolderIcon, component, userHandle);
    }

    /**
     * Search order is fixed: workspace icons, then hotseat icons, then hotseat folders, then
     * workspace folders; the first match wins.
     */
    private View locateFindViewInContainer(List<View> workspaceView, List<View> hotseatView,
                                           List<View> hotseatFolderIcon,
                                           List<View> workspaceFolderIcon,
                                           ComponentName component,
                                           UserHandle userHandle) {
        for (int index = 0; index < workspaceView.size(); index++) {
            ItemInfo itemInfo = (ItemInfo) workspaceView.get(index).getTag();
            if (ItemInfoMatcher.getNonNullComponent(itemInfo).equals(component)
                    && userHandle.equals(itemInfo.user)) {
                return workspaceView.get(index);
            }
        }
        for (int index = 0; index < hotseatView.size(); index++) {
            ItemInfo itemInfo = (ItemInfo) hotseatView.get(index).getTag();
            if (ItemInfoMatcher.getNonNullComponent(itemInfo).equals(component)
                    && userHandle.equals(itemInfo.user)) {
                return hotseatView.get(index);
            }
        }
        for (int index = 0; index < hotseatFolderIcon.size(); index++) {
            if (findViewFromFolder((FolderIcon) hotseatFolderIcon.get(index), component, userHandle)) {
                return hotseatFolderIcon.get(index);
            }
        }
        for (int index = 0; index < workspaceFolderIcon.size(); index++) {
            if (findViewFromFolder((FolderIcon) workspaceFolderIcon.get(index), component, userHandle)) {
                return workspaceFolderIcon.get(index);
            }
        }
        return null;
    }

    /**
     * Reads the model's background all-apps list instead of the drawer views, so it does not
     * depend on what the drawer has bound. A null launcher or model returns null.
     */
    public AppInfo findAppInAllApps(ComponentName component, UserHandle userHandle) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return null;
        }
        LauncherModel model = launcher.getModel();
        if (model == null) {
            return null;
        }
        // Iterates a copy, so changes made to the model's list after the copy is taken do not
        // affect this loop.
        List<AppInfo> apps = new ArrayList<>(model.mBgAllAppsList.data);
        for (AppInfo appInfo : apps) {
            if (appInfo == null) {
                continue;
            }
            if (ItemInfoMatcher.getNonNullComponent(appInfo).equals(component)
                    && userHandle.equals(appInfo.user)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * Splits the requested apps, all for the own user, into three groups. Apps the filter hides
     * are dropped. Apps present in the model's all-apps list are returned. Apps absent from that
     * list are gathered by package name to be added back. In workspace mode, apps that are in the
     * model but have no workspace view are gathered for rebinding. For example, with A hidden, B
     * placed, C missing and D unplaced, the method returns B and D, re-adds C's package and
     * rebinds D. A null input returns an empty list and triggers no repair.
     */
    public List<FindItemInfo> getSearchList(List<FindItemInfo> apps) {
        ArrayList<FindItemInfo> appList = new ArrayList<>();
        UserHandle userHandle = Process.myUserHandle();
        List<String> lostApps = new ArrayList<>();
        List<AppInfo> constrainedFindApps = new ArrayList<>();
        if (apps != null) {
            for (FindItemInfo app : apps) {
                ComponentName component = new ComponentName(app.mPackageName, app.mClassName);
                boolean shouldShowInLayout =
                        OplusAppFilter.newInstance(LauncherApplication.getAppContext())
                        .shouldShowInLayout(component, userHandle);
                AppInfo appInFindTipsApp = findAppInAllApps(component, userHandle);
                if (!shouldShowInLayout) {
                    LogUtils.d(TAG, "getSearchList, should not show: " + component);
                    continue;
                } else if (appInFindTipsApp != null) {
                    appList.add(app);
                }
                if (appInFindTipsApp == null) {
                    lostApps.add(app.mPackageName);
                    FileLog.d(TAG, "getSearchList, should show but not in all apps, " + component);
                    continue;
                }
                if (!LauncherModeManager.getInstance().isInDrawerMode()) {
                    if (findItemInWorkspace(component, userHandle) == null) {
                        FileLog.d(TAG, "getSearchList, should show but not in workspace, " + component);
                        constrainedFindApps.add(appInFindTipsApp);
                    }
                }
            }
        }
        // Errors during repair are logged only, so the caller still receives the visible list.
        try {
            restoreLostApps(userHandle, lostApps, constrainedFindApps);
        } catch (Exception e) {
            LogUtils.e(TAG, "restoreLostApps error, ", e);
        }
        return appList;
    }

    /**
     * Missing packages become one package-update task on the model thread. Unplaced apps are bound
     * on the main executor, because binding changes views. Each step runs only when its list is
     * non-empty.
     */
    private void restoreLostApps(UserHandle userHandle, List<String> lostApps,
            List<AppInfo> constrainedFindApps) {
        if (!lostApps.isEmpty()) {
            Launcher launcher = getLauncher();
            if (launcher == null) {
                return;
            }
            // A package with several requested activities can appear more than once in this array.
            String[] lastApps = lostApps.toArray(new String[lostApps.size()]);
            FileLog.d(TAG, "restoreLostApps, lostApps = " + Arrays.toString(lastApps));
            // op 1: add the packages back
            launcher.getModel().enqueueModelUpdateTask(
                    new OplusPackageUpdatedTask(1, userHandle, lastApps));
        }
        if (!constrainedFindApps.isEmpty()) {
            Executors.MAIN_EXECUTOR.execute(new Runnable() {
                public void run() {
                    bindRestoredApps(constrainedFindApps);
                }
            });
        }
    }

    /**
     * Asks the model helper for each app's workspace item, skips apps for which it returns null,
     * and binds the rest in one call on the main thread.
     */
    private void bindRestoredApps(List<AppInfo> constrainedFindApps) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        ArrayList<ItemInfo> itemsToBind = new ArrayList<>(constrainedFindApps.size());
        for (AppInfo app : constrainedFindApps) {
            ItemInfo itemInfo = launcher.getModel().mBgDataModel.mBgDataModelHelper
                    .getWorkspaceItem(app);
            if (itemInfo == null) {
                continue;
            }
            itemsToBind.add(itemInfo);
            FileLog.d(TAG, "restoreLostApps, itemInfo = " + itemInfo);
        }
        launcher.bindItems(itemsToBind, false);
    }

    public void testDetect() {
        startDetect();
    }

    /**
     * Uses a fixed flattened component string and takes the default options: database rows are
     * deleted and no drawer view is removed.
     */
    public void testRemovePackage(UserHandle userHandle) {
        String packageName = "com.tencent.mm/com.tencent.mm.ui.LauncherUI";
        testRemovePackage(false, packageName, userHandle, false);
    }

    /**
     * Test helper that makes an app disappear from the current layout. packageName must be a
     * flattened "package/class" component string. In drawer mode the adapter item is always
     * removed, and the recycler view child is removed too when removeView is true. removeOnly true
     * leaves the database row intact, so a reload brings the icon back.
     */
    public void testRemovePackage(boolean removeOnly, String packageName,
            UserHandle userHandle, boolean removeView) {
        LogUtils.d(TAG, "testRemovePackage: " + packageName);
        ComponentName component = ComponentName.unflattenFromString(packageName);
        if (LauncherModeManager.getInstance().isInDrawerMode()) {
            if (removeView) {
                removeViewFormDrawer(removeOnly, component, userHandle);
            }
            removeItemFormDrawer(removeOnly, component, userHandle);
        } else {
            // workspace mode.
            removeViewFormWorkspace(removeOnly, component, userHandle);
        }
    }

    /**
     * The adapter item is removed on the main executor, while the database delete runs right away
     * on the calling thread, so the two can finish in either order.
     */
    private void removeItemFormDrawer(
            boolean removeOnly, ComponentName component, UserHandle userHandle) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        BaseAllAppsAdapter.AdapterItem lostItem = findAdapterItemInAllApps(component, userHandle);
        if (lostItem != null) {
            LogUtils.d(TAG, "removeItemFormDrawer adapterItem:" + lostItem);
            Executors.MAIN_EXECUTOR.execute(new Runnable() {
                public void run() {
                    removeItemFromDrawerTask(launcher, lostItem, component, userHandle);
                }
            });
            if (!removeOnly) {
                launcher.getModelWriter().deleteItemFromDatabase(lostItem.itemInfo);
            }
        }
    }

    /**
     * Removing from the background list works by package, so every activity of that package for
     * the user is removed, not just the given component.
     */
    private static void removeItemFromDrawerTask(Launcher launcher,
            BaseAllAppsAdapter.AdapterItem lostItem,
            ComponentName component, UserHandle userHandle) {
        launcher.getAppsView().getApps().getAdapterItems().remove(lostItem);
        // also remove from the background all apps list.
        launcher.getModel().getBgAllAppsList().removePackage(component.getPackageName(), userHandle);
    }

    /**
     * Searches only the children the active recycler view has bound, so an item that is scrolled
     * out of view is not found and nothing is removed.
     */
    private void removeViewFormDrawer(
            boolean removeOnly, ComponentName component, UserHandle userHandle) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        AllAppsRecyclerView mAppsRecyclerView = launcher.getAppsView().getActiveRecyclerView();
        View lostView = findViewInContainer(mAppsRecyclerView, component, userHandle);
        if (lostView != null) {
            LogUtils.d(TAG, "removeViewFormDrawer v:" + lostView);
            Executors.MAIN_EXECUTOR.execute(new Runnable() {
                public void run() {
                    removeViewFromDrawerTask(mAppsRecyclerView, lostView, launcher, component,
                            userHandle);
                }
            });
            if (!removeOnly) {
                launcher.getModelWriter().deleteItemFromDatabase((ItemInfo) lostView.getTag());
            }
        }
    }

    private static void removeViewFromDrawerTask(AllAppsRecyclerView parentView, View lostView,
            Launcher launcher, ComponentName component, UserHandle userHandle) {
        parentView.removeViewInLayout(lostView);
        // also remove from the background all apps list.
        launcher.getModel().getBgAllAppsList().removePackage(component.getPackageName(), userHandle);
    }

    /**
     * Removes only the first match: the loop returns after the first cell layout that contains the
     * app, so copies on later pages or in the hotseat remain.
     */
    private void removeViewFormWorkspace(
            boolean removeOnly, ComponentName component, UserHandle userHandle) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        CellLayout[] cellLayouts = launcher.getWorkspace().getWorkspaceAndHotseatCellLayouts();
        for (CellLayout cellLayout : cellLayouts) {
            ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
            View lostView = findViewInContainer(container, component, userHandle);
            if (lostView != null) {
                LogUtils.d(TAG, "removeViewFormWorkspace v:" + lostView);
                Executors.MAIN_EXECUTOR.execute(new Runnable() {
                    public void run() {
                        removeViewFromWorkspaceTask(cellLayout, lostView, container, launcher,
                                component, userHandle);
                    }
                });
                if (!removeOnly) {
                    launcher.getModelWriter().deleteItemFromDatabase((ItemInfo) lostView.getTag());
                }
                return;
            }
        }
    }

    /**
     * Frees the grid cells the view occupied before detaching the view from its container, so
     * those cells can hold new items, and then drops the package from the background all-apps
     * list.
     */
    private static void removeViewFromWorkspaceTask(CellLayout cellLayout, View lostView,
            ShortcutAndWidgetContainer container, Launcher launcher, ComponentName component,
            UserHandle userHandle) {
        cellLayout.markCellsAsUnoccupiedForView(lostView);
        container.removeViewInLayout(lostView);
        launcher.getModel().getBgAllAppsList().removePackage(component.getPackageName(), userHandle);
    }

    /**
     * Must be called with a live Launcher before detection or any lookup can find anything;
     * passing null clears the reference.
     */
    public void setLauncher(Launcher launcher) {
        if (launcher == null) {
            mLauncherRef = null;
        } else {
            mLauncherRef = new WeakReference<>(launcher);
        }
    }

    /**
     * Returns the internal array itself, so changes made by a caller alter the packages that later
     * passes scan.
     */
    public String[] getTopApps() {
        return mTopApps;
    }
}
