/*
 * Watches for launcher icons that go missing after a restore and forces a model reload when one is
 * found. onAppRestoreEnd or onLayoutRestoreEnd calls restartDetect, which schedules mDetectTask on
 * the icon-fetch handler to run every ten seconds. Each run first passes detectAvailable, then
 * startDetect checks every configured top package for both the own user and the multi-app user.
 * isPackageDisappear filters each component, then passes the view search to the main thread
 * through a CompletableFuture and blocks until it answers. The launcher is held only through a
 * weak reference from setLauncher, so lookups yield null or false once it is gone.
 */
package com.android.launcher.backup.restore;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Singleton;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.LauncherApplication;
import com.android.common.debug.LogUtils;
import com.android.common.debug.ExceptionLogger;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.CardLogger;
import com.android.launcher.Launcher;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.R;
import com.android.launcher.backup.cloudsync.LauncherCloudSyncAgent;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.BaseAllAppsAdapter;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.statistics.LauncherStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class AppRestoreGuardian {
    private static final String TAG = "AppRestoreGuardian";
    /**
     * Attempts are counted even when detectAvailable refuses. Because the check uses greater-than,
     * attempts run at counts 0 through 10, which is eleven runs, before the task stops.
     */
    private static final int MAX_DETECT_ATTEMPT_COUNT = 10;
    /**
     * Compared with greater-than in mDetectTask, so detection itself can run at counts 0 through
     * 3, which is four times in total.
     */
    private static final int MAX_DETECT_COUNT = 3;

    /**
     * Delay in milliseconds, both before the first run after restartDetect and between later runs
     * of mDetectTask.
     */
    private static final long DELAY_DETECT_AFTER_RESTORE = 10000;

    /**
     * Set for the length of startDetect and cleared in its finally block, so a failing detection
     * cannot leave later runs blocked.
     */
    private boolean mDetecting = false;
    private int mDetectAttemptCount = 0;
    private int mDetectCount = 0;
    /**
     * Volatile because setLauncher writes it while the work handler thread and the main thread
     * read it.
     */
    private volatile WeakReference<Launcher> mLauncherRef;
    private Context mContext;
    /**
     * Package names read once from a resource array; startDetect checks them in array order and
     * stops at the first lost one.
     */
    private String[] mTopApps;
    /**
     * Handler of the icon-fetch executor. Detection runs here, off the main thread, because
     * isPackageDisappear blocks while waiting for the main thread.
     */
    private Handler mWorkHandler;

    private AppRestoreGuardian() {
        mWorkHandler = Executors.FETCH_ICON_EXECUTOR.getHandler();
        mContext = LauncherApplication.getAppContext();
        mTopApps = mContext.getResources().getStringArray(R.array.top_apps_for_icon_lost);
    }

    /**
     * Each check logs its reason and returns false. Detection is skipped during any layout, cloud
     * or app restore, or while the model loader is running, since icons may legitimately be absent
     * then.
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
        if (RestoreStateHelper.isLayoutRestore()) {
            LogUtils.d(TAG, "startDetect return, LauncherRestorePlugin isStated");
            return false;
        }
        if (RestoreStateHelper.isCloudRestore()) {
            LogUtils.d(TAG, "startDetect return, LauncherCloudSyncAgent isStated");
            return false;
        }
        LauncherAppState app = LauncherAppState.INSTANCE.get(mContext);
        if (app.isAppRestoring()) {
            LogUtils.d(TAG, "startDetect return, isAppRestoring");
            return false;
        }
        if (app.getModel().isLoaderTaskRunning()) {
            LogUtils.d(TAG, "startDetect return, isLoaderTaskRunning");
            return false;
        }
        return true;
    }

    /**
     * Linear scan of the current all-apps adapter items, skipping entries without an AppInfo. It
     * needs both the component and the user to match, so the same app under another user does not
     * count.
     */
    private AppInfo findItemInAllApps(ComponentName component, UserHandle user) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return null;
        }
        List<BaseAllAppsAdapter.AdapterItem> data =
                launcher.getAppsView().getApps().getAdapterItems();

        for (int i = 0; i < data.size(); i++) {
            AppInfo appInfo = data.get(i).itemInfo;
            if (appInfo != null && ItemInfoMatcher.getNonNullComponent(
                    appInfo).equals(component) && appInfo.user.equals(user)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * Checks workspace and hotseat cell layouts in the order the workspace returns them, and
     * returns the first matching child view, which may be a folder icon.
     */
    private View findItemInWorkspace(ComponentName component, UserHandle user) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return null;
        }
        Workspace workspace = launcher.getWorkspace();
        CellLayout[] layouts = workspace.getWorkspaceAndHotseatCellLayouts();
        for (CellLayout cellLayout : layouts) {
            View view = findViewInContainer(cellLayout.getShortcutsAndWidgets(), component, user);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * A folder counts as holding the app when any content entry matches the component and user.
     * Entries with item type 1 are not counted as a match.
     */
    private boolean findViewFromFolder(FolderIcon folderIcon, ComponentName component,
                                       UserHandle user) {
        List<WorkspaceItemInfo> contents = folderIcon.getFolder().getInfo().contents;
        for (WorkspaceItemInfo item : contents) {
            if (ItemInfoMatcher.getNonNullComponent(item).equals(component) &&
                    user.equals(item.user) && item.itemType != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A folder icon whose contents do not match still goes through the plain tag check. Children
     * whose tag is not an ItemInfo are skipped.
     */
    private View findViewInContainer(ViewGroup container, ComponentName component,
                                     UserHandle user) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof FolderIcon && findViewFromFolder(
                    (FolderIcon) child, component, user)) {
                return child;
            } else {
                Object tag = child.getTag();
                if (tag instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) tag;
                    if (ItemInfoMatcher.getNonNullComponent(info).equals(component)
                            && user.equals(info.user)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The guardian is created on the first getInstance call, and that object is reused for every
     * later call.
     */
    private static final Singleton<AppRestoreGuardian> SINGLETON =
            new Singleton<AppRestoreGuardian>() {
                @Override
                public AppRestoreGuardian create() {
                    return new AppRestoreGuardian();
                }
            };

    public static AppRestoreGuardian getInstance() {
        return SINGLETON.get();
    }

    /**
     * Returns null both when no launcher was set and when the referenced launcher has already been
     * collected.
     */
    private Launcher getLauncher() {
        if (mLauncherRef == null) {
            return null;
        }
        try {
            return mLauncherRef.get();
        } catch (Exception e) {
            ExceptionLogger.log("getLauncher e:", e, TAG);
            return null;
        }
    }

    /**
     * The result depends only on the first component that passes the app filter: true when that
     * component's view is missing. Components hidden by the filter are logged with their reason
     * and skipped. An empty activity list, or one where every component is hidden, gives false.
     */
    private boolean isPackageDisappear(String packageName, UserHandle user) {
        List<LauncherActivityInfo> activityInfos =
                OplusLauncherAppsCompat.getInstance(mContext).getLauncherAppsActivityList(
                        packageName, user);
        LogUtils.d(TAG, "isPackageDisappear, pkg " + packageName + "; " + user);
        for (LauncherActivityInfo activityInfo : activityInfos) {
            ComponentName component = activityInfo.getComponentName();
            LogUtils.d(TAG, "isPackageDisappear, pkg " + packageName + "; " + component);
            if (!OplusAppFilter.newInstance(mContext).shouldShowInLayout(component, user)) {
                String reason = OplusAppFilter.newInstance(mContext).getNotShowReason(
                        component, user);
                LauncherStatistics.getInstance(mContext).statsAppLostDetect(
                        component.getPackageName(), reason, user);
                CardLogger.log(new StringBuilder().append("isPackageDisappear, shouldNotShow ")
                        .append(component).append("; ").append(user).append("; "), reason, TAG);
            } else {
                // Read here on the calling thread so that the lookup posted to the main thread
                // uses this value.
                final boolean inDrawerMode = LauncherModeManager.getInstance().isInDrawerMode();
                CompletableFuture<Object> future = new CompletableFuture<>();
                // The views can only be searched on the main thread.
                Executors.MAIN_EXECUTOR.execute(
                        () -> completeItemLookup(inDrawerMode, component, user, future));
                try {
                    // Blocks the work handler thread until the main thread completes the future,
                    // so this method must not run on the main thread.
                    Object result = future.get();
                    // A null result means no view was found. The found item itself is not needed.
                    return result == null;
                } catch (InterruptedException | ExecutionException e) {
                    // On failure the loop moves on to the next component rather than treating the
                    // package as lost.
                    ExceptionLogger.log("findItem Error, ", e, TAG);
                }
            }
        }
        return false;
    }

    /**
     * Runs on the main thread and always completes the future. A null launcher makes both searches
     * return null, which the caller then reads as missing.
     */
    private void completeItemLookup(
            boolean inDrawerMode, ComponentName component,
            UserHandle user, CompletableFuture<Object> future) {
        Object result;
        if (inDrawerMode) {
            result = findItemInAllApps(component, user);
        } else {
            result = findItemInWorkspace(component, user);
        }
        future.complete(result);
    }

    /**
     * Searches the categorized views in order and returns the first one matching the component
     * and user.
     */
    private View locateFindViewInContainer(List<View> workspaceItems,
                                           List<View> drawerItems,
                                           List<View> drawerFolders,
                                           List<View> workspaceFolders,
                                           ComponentName component, UserHandle user) {
        // The casts assume every view in these lists carries an ItemInfo tag and that the folder
        // lists hold only FolderIcon views, as locateFindItemInWorkspace sorts them.
        ItemInfo info;
        for (int i = 0; i < workspaceItems.size(); i++) {
            info = (ItemInfo) workspaceItems.get(i).getTag();
            if (ItemInfoMatcher.getNonNullComponent(info).equals(component) && user.equals(info.user)) {
                return workspaceItems.get(i);
            }
        }
        for (int i = 0; i < drawerItems.size(); i++) {
            info = (ItemInfo) drawerItems.get(i).getTag();
            if (ItemInfoMatcher.getNonNullComponent(info).equals(component) && user.equals(info.user)) {
                return drawerItems.get(i);
            }
        }
        // Single items are searched before folders, so a loose icon is returned ahead of a folder
        // that holds the same app.
        for (int i = 0; i < drawerFolders.size(); i++) {
            if (findViewFromFolder((FolderIcon) (drawerFolders.get(i)), component, user)) {
                return drawerFolders.get(i);
            }
        }
        for (int i = 0; i < workspaceFolders.size(); i++) {
            if (findViewFromFolder((FolderIcon) (workspaceFolders.get(i)), component, user)) {
                return workspaceFolders.get(i);
            }
        }
        return null;
    }

    private void removeViewFormDrawer(ComponentName component, UserHandle user) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        // Only the recycler view shown right now is searched, so items in other pages or in views
        // that are not attached are not found.
        ViewGroup container = launcher.getAppsView().getActiveRecyclerView();
        View view = findViewInContainer(container, component, user);
        if (view != null) {
            LogUtils.d(TAG, "removeViewFormDrawer");
            // The view is detached from layout and its item is deleted from the database. The
            // in-memory model is not updated here.
            container.removeViewInLayout(view);
            launcher.getModelWriter().deleteItemFromDatabase((ItemInfo) view.getTag());
        }
    }

    private void removeViewFormWorkspace(ComponentName component, UserHandle user) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        CellLayout[] layouts = workspace.getWorkspaceAndHotseatCellLayouts();
        for (CellLayout cellLayout : layouts) {
            ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
            View view = findViewInContainer(container, component, user);
            if (view != null) {
                LogUtils.d(TAG, "removeViewFormWorkspace");
                container.removeViewInLayout(view);
                launcher.getModelWriter().deleteItemFromDatabase((ItemInfo) view.getTag());
                // Stops after the first removal, so a duplicate on a later layout stays.
                return;
            }
        }
    }

    /**
     * Clears counters and any pending run before posting, so repeated restore-end calls leave a
     * single pending detection chain ten seconds away.
     */
    private void restartDetect() {
        mDetecting = false;
        mDetectAttemptCount = 0;
        mDetectCount = 0;
        mWorkHandler.removeCallbacks(mDetectTask);
        mWorkHandler.postDelayed(mDetectTask, DELAY_DETECT_AFTER_RESTORE);
    }

    private boolean startDetect() {
        boolean shouldReload = false;
        try {
            mDetecting = true;
            // Packages are checked in order. For each one the own user comes first, and the
            // multi-app user is checked only when the own user's icon is present.
            for (String pkg : mTopApps) {
                if (isPackageDisappear(pkg, Process.myUserHandle())) {
                    LauncherStatistics.getInstance(mContext).statsAppLostDetect(
                            pkg, "hidden_by_bug", Process.myUserHandle());
                    LogUtils.d(
                            TAG, "startDetect, find lost pkg = " + pkg + "; " + Process.myUserHandle());
                    shouldReload = true;
                    break;
                } else if (isPackageDisappear(pkg, MultiAppManager.MULTI_USER_HANDLE)) {
                    LauncherStatistics.getInstance(mContext).statsAppLostDetect(
                            pkg, "hidden_by_bug",
                            MultiAppManager.MULTI_USER_HANDLE);
                    LogUtils.d(
                            TAG, "startDetect, find lost pkg = " + pkg + "; " + MultiAppManager.MULTI_USER_HANDLE);
                    shouldReload = true;
                    break;
                }
            }
            LogUtils.d(TAG, "startDetect, shouldReload = " + shouldReload);
            if (shouldReload) {
                // A single lost package is enough to force a reload of the whole model.
                LauncherAppState.INSTANCE.get(mContext).getModel().forceReload();
            }
            return shouldReload;
        } catch (Exception e) {
            Log.e(TAG, "startDetect error, " + e);
            return false;
        } finally {
            mDetecting = false;
        }
    }

    private Runnable mDetectTask = new Runnable() {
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
                mDetectCount++;
                startDetect();
            }
            // The task posts itself again whether detection ran or was skipped, so blocked periods
            // keep using up attempts until a limit is reached.
            mWorkHandler.postDelayed(this, DELAY_DETECT_AFTER_RESTORE);
        }
    };

    /**
     * Matches package and class name against the background all-apps list, ignoring the user. A
     * null launcher or model gives false.
     */
    public boolean isExistLauncher(ComponentName component) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return false;
        }
        LauncherModel model = launcher.getModel();
        if (model == null) {
            return false;
        }
        List<AppInfo> data = model.mBgAllAppsList.data;
        for (int j = 0; j < data.size(); j++) {
            if (TextUtils.equals(data.get(j).getTargetComponent().getPackageName(),
                    component.getPackageName()) &&
                    TextUtils.equals(data.get(j).getTargetComponent().getClassName(),
                            component.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Children of every workspace and hotseat cell are sorted into four lists by container and
     * item type, then searched in a fixed order. Items with type 1, and items with type 202 in
     * container -101, are ignored. A single null child makes the whole lookup return null.
     */
    public View locateFindItemInWorkspace(ComponentName component, UserHandle user) {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return null;
        }
        Workspace workspace = launcher.getWorkspace();
        CellLayout[] layouts = workspace.getWorkspaceAndHotseatCellLayouts();
        List<View> workspaceItems = new ArrayList<>();
        List<View> workspaceFolders = new ArrayList<>();
        List<View> drawerItems = new ArrayList<>();
        List<View> drawerFolders = new ArrayList<>();
        for (CellLayout cellLayout : layouts) {
            ShortcutAndWidgetContainer shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
            int childNum = shortcutsAndWidgets.getChildCount();
            for (int i = 0; i < childNum; i++) {
                if (shortcutsAndWidgets.getChildAt(i) == null) {
                    return null;
                }
                ItemInfo info = (ItemInfo) shortcutsAndWidgets.getChildAt(i).getTag();
                // Children in container -101 go into the drawer lists, and all other containers go
                // into the workspace lists. Type 3 items go into the folder lists because they are
                // later cast to FolderIcon.
                if (info.container == -101) {
                    if (info.itemType == 202) {
                        continue;
                    }
                    if (info.itemType == 1) {
                        continue;
                    }
                    if (info.itemType == 3) {
                        drawerFolders.add(shortcutsAndWidgets.getChildAt(i));
                    } else {
                        drawerItems.add(shortcutsAndWidgets.getChildAt(i));
                    }
                } else {
                    if (info.itemType == 3) {
                        workspaceFolders.add(shortcutsAndWidgets.getChildAt(i));
                    } else if (info.itemType == 1) {
                        continue;
                    } else {
                        workspaceItems.add(shortcutsAndWidgets.getChildAt(i));
                    }
                }
            }
        }
        View view = locateFindViewInContainer(
                workspaceItems, drawerItems, drawerFolders, workspaceFolders, component, user);
        if (view != null) {
            return view;
        }
        return null;
    }

    /**
     * Both restore-end callbacks restart detection from zero counters.
     */
    public void onAppRestoreEnd() {
        LogUtils.d(TAG, "onAppRestoreEnd");
        restartDetect();
    }

    public void onLayoutRestoreEnd() {
        LogUtils.d(TAG, "onLayoutRestoreEnd");
        restartDetect();
    }

    /**
     * Passing null clears the reference, so later detections stop at detectAvailable and view
     * lookups return null.
     */
    public void setLauncher(Launcher launcher) {
        if (launcher == null) {
            mLauncherRef = null;
        } else {
            mLauncherRef = new WeakReference<>(launcher);
        }
    }

    /**
     * Runs detection at once on the calling thread without the scheduling limits. It must not be
     * called on the main thread because isPackageDisappear waits on it.
     */
    public void testDetect() {
        startDetect();
    }

    /**
     * Removes a hard-coded component for the given user from the drawer or the workspace,
     * depending on the current mode, so that detection has a lost icon to find.
     */
    public void testRemovePackage(UserHandle user) {
        LogUtils.d(TAG, "testRemovePackage");
        boolean removeDrawerView = LauncherModeManager.getInstance().isInDrawerMode();
        ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        if (removeDrawerView) {
            removeViewFormDrawer(component, user);
        } else {
            removeViewFormWorkspace(component, user);
        }
    }
}
