/*
 * Refreshes themed (monochrome) icon colors in place when a themed-icon change arrives, so the
 * launcher can avoid a restart. The interception hook compares the themed-icon state recorded
 * earlier with the current one. Only when both are enabled does it walk the workspace, hotseat and
 * taskbar of the live launcher activity, gathering icon and folder views and grouping shortcut
 * items by package. It then posts view refreshes and an all-apps rebind to the main executor, runs
 * the shortcut updates, and finally posts a check that reloads the model if the activity was
 * replaced meanwhile.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;

import android.content.pm.ShortcutInfo;
import android.os.Looper;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.LauncherApplication;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.allapps.BaseAllAppsContainerView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.PreviewItemDrawingParams;
import com.android.launcher3.folder.PreviewItemManager;
import com.android.launcher3.folder.big.BigFolderPreviewItemManager;
import com.android.launcher3.folder.taskbar.TaskBarFolderIcon;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.LauncherIcons;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.taskbar.OplusTaskbarViewController;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.taskbar.TaskbarViewController;
import com.android.launcher3.util.LauncherBindableItemsContainer;
import com.android.launcher3.util.Themes;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.ext.core.IExtCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * LauncherAppState extension.
 */
public class LauncherAppStateOplusExtImpl implements IExtCreator<ILauncherAppStateExt>, ILauncherAppStateExt {
    private static final String TAG = "LauncherAppStateOplusExtImpl";
    /**
     * Last themed-icon state seen; it is the old state that refreshThemedIconColorIfNeed compares
     * against the current setting.
     */
    private boolean mThemedIconEnable = false;

    @Override
    public @Nullable ILauncherAppStateExt createExtWith(@Nullable Object base) {
        // Records the themed-icon state at creation as the first baseline; the base argument is
        // not used, and this same instance is returned as the extension.
        mThemedIconEnable = Themes.isThemedIconEnabled(LauncherApplication.getAppContext());
        return this;
    }

    /**
     * Refreshes one taskbar view. A BubbleTextView whose item matches the filter rebinds icon and
     * label from its own tag, and a TaskBarFolderIcon redraws its preview if any folder content
     * matches. It always returns false.
     */
    public static boolean updateThemedView(Predicate<ItemInfo> themeIconFilter, ItemInfo itemInfo,
            View view) {
        if (view instanceof BubbleTextView && themeIconFilter.test(itemInfo)) {
            final BubbleTextView btv = (BubbleTextView) view;
            btv.applyIconAndLabel((ItemInfoWithIcon) btv.getTag());
        } else if (itemInfo instanceof FolderInfo) {
            FolderInfo info = (FolderInfo) itemInfo;
            if (view instanceof TaskBarFolderIcon && info.contents.stream().anyMatch(themeIconFilter)) {
                TaskBarFolderIcon folderIcon = (TaskBarFolderIcon) view;
                folderIcon.updatePreview();
            }
        }

        return false;
    }

    private void applyUpdateForAllAppsView(Launcher launcher) {
        // The rebind is queued on the main executor behind any view updates posted before it.
        Executors.MAIN_EXECUTOR.post(() -> updateAllAppsViewStatic(this, launcher));
    }

    /**
     * Posts one main-executor task that refreshes the given views. The whole batch is dropped if
     * the launcher activity has been finished or replaced by the time the task runs.
     */
    private void applyUpdateViews(Launcher launcher, List<View> views) {
        Runnable runnable = () -> {
            if (!isValidActivity(launcher)) {
                LogUtils.e(TAG, "launcher Activity changed! Ignore update views");
                return;
            }
            for (View view : views) {
                if (view instanceof BubbleTextView) {
                    final BubbleTextView btv = (BubbleTextView) view;
                    btv.applyIconAndLabel((ItemInfoWithIcon) btv.getTag());
                } else if (view instanceof FolderIcon) {
                    FolderIcon folderIcon = (FolderIcon) view;
                    // Sets the refresh flag for the folder content's BubbleTextView cache, so the
                    // icons inside the folder are also covered.
                    if (folderIcon.mFolder != null && folderIcon.mFolder.mContent != null) {
                        folderIcon.mFolder.mContent.mRefreshBubbleTextViewCache = true;
                    }
                    PreviewItemManager previewItemManager = folderIcon.getPreviewItemManager();
                    if (previewItemManager == null) {
                        LogUtils.e(TAG, "applyUpdateViews, but previewItemManager==null, " + folderIcon);
                        continue;
                    }
                    // A BigFolderPreviewItemManager supplies the params of its current page, and
                    // other managers supply those of their first page.
                    List<PreviewItemDrawingParams> firstPageDrawingParams = previewItemManager instanceof BigFolderPreviewItemManager
                            ? previewItemManager.getCurrentPageParams()
                            : previewItemManager.getFirstPageDrawingParams();
                    if (firstPageDrawingParams == null) {
                        LogUtils.e(TAG, "applyUpdateViews, but firstPageDrawingParams==null, " + folderIcon);
                        continue;
                    }

                    // Icons from page 0 are paired by index with the drawing params. With 5 items
                    // and 4 params, only the first 4 get new drawables.
                    List<WorkspaceItemInfo> items = folderIcon.getPreviewItemsOnPage(0);
                    for (int i = 0; i < items.size(); ++i) {
                        final ItemInfoWithIcon item = items.get(i);
                        if (i >= firstPageDrawingParams.size()) {
                            break;
                        }
                        // Only items carrying a monochrome bitmap get a fresh drawable; the others
                        // keep their existing one.
                        if (item.bitmap != null && item.bitmap.getMono() != null) {
                            BitmapInfo bitmapInfo = item.bitmap;
                            firstPageDrawingParams.get(i).drawable = bitmapInfo.newIcon(launcher, 1);
                        }
                    }
                    // A FlexibleFolderIcon redraws through updatePreview, while other folder icons
                    // recompute their drawing params.
                    if (folderIcon instanceof FlexibleFolderIcon) {
                        if (LogUtils.isLogOpen()) {
                            LogUtils.d(TAG, "folderIcon update by updatePreview," + folderIcon);
                        }
                        ((FlexibleFolderIcon) folderIcon).updatePreview();
                    } else {
                        if (LogUtils.isLogOpen()) {
                            LogUtils.d(TAG, "folderIcon update by forceRecomputePreviewDrawingParams," + folderIcon);
                        }
                        previewItemManager.forceRecomputePreviewDrawingParams();
                    }
                }
            }
        };
        Executors.MAIN_EXECUTOR.post(runnable);
    }

    /**
     * Rebinds the all-apps list by telling the active RecyclerView's adapter that all data
     * changed. Nothing happens if the activity is stale, the launcher is not in drawer mode, or
     * there is no apps view, RecyclerView or adapter.
     */
    public static void updateAllAppsViewStatic(LauncherAppStateOplusExtImpl ext, Launcher launcher) {
        if (!ext.isValidActivity(launcher)) {
            LogUtils.e(TAG, "launcher Activity changed! Ignore update allAppsView");
            return;
        }

        // 非抽屉模式下不刷新所有应用列表
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            LogUtils.d(TAG, "not in drawer mode, ignore updated allAppsView");
            return;
        }

        final BaseAllAppsContainerView allAppsView = launcher.mAppsView;

        if (allAppsView != null) {
            RecyclerView recyclerView = allAppsView.getActiveRecyclerView();
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the three out-parameters. Workspace icons and folders on the current page go to
     * updateViews and those on other pages go to deferredViews. Hotseat ones go to updateViews,
     * and shortcut items are grouped into map by target package. Taskbar items are refreshed here
     * directly instead of being collected.
     */
    private void collectViewsOnThemeColorChanged(Launcher launcher, List<View> updateViews, List<View> deferredViews,
                                                    Map<String, ShortcutUpdateTask> map) {
        OplusWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            LogUtils.i(TAG, "collectViewsOnThemeColorChanged: workspace is null");
            return;
        }
        int current = workspace.getCurrentPage();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            View view = workspace.getChildAt(i);
            if (view instanceof CellLayout) {
                ViewGroup shortcutsAndWidgets = ((CellLayout) view).getShortcutsAndWidgets();
                for (int j = 0; j < shortcutsAndWidgets.getChildCount(); j++) {
                    View child = shortcutsAndWidgets.getChildAt(j);
                    if (child.getTag() instanceof WorkspaceItemInfo) {
                        final WorkspaceItemInfo itemInfo = (WorkspaceItemInfo) child.getTag();
                        // The key is the target package only, so each task keeps the user of the
                        // first shortcut seen for that package. For example, two shortcuts of one
                        // package on different pages produce one task holding both ShortcutInfos.
                        if (itemInfo.itemType == ITEM_TYPE_SHORTCUT && itemInfo.getShortcutInfo() != null) {
                            String targetPackage = itemInfo.getTargetPackage();
                            ShortcutUpdateTask task = map.get(targetPackage);
                            if (task == null) {
                                task = new ShortcutUpdateTask(targetPackage, itemInfo.user);
                                map.put(targetPackage, task);
                            }
                            task.addShortcutInfo(itemInfo.getShortcutInfo());
                        }
                    }

                    // Tags that are not ItemInfoWithIcon skip this filter and go straight to the
                    // view check below.
                    if (child.getTag() instanceof ItemInfoWithIcon) {
                        final ItemInfoWithIcon itemInfo = (ItemInfoWithIcon) child.getTag();
                        // 没有单色图标的项不需要刷新
                        if (itemInfo.bitmap == null || itemInfo.bitmap.getMono() == null) {
                            continue;
                        }
                    }
                    if (child instanceof BubbleTextView || child instanceof FolderIcon) {
                        // Icons on the visible page go in the first batch, and the rest go in a
                        // batch applied later.
                        if (i == current) {
                            updateViews.add(child);
                        } else {
                            deferredViews.add(child);
                        }
                    }
                }
            }
        }
        // Hotseat icons and folders always go in the first batch, with no monochrome filter.
        ViewGroup shortcutsAndWidgets = launcher.getHotseat().getShortcutsAndWidgets();
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View view = shortcutsAndWidgets.getChildAt(i);
            if (view instanceof BubbleTextView || view instanceof FolderIcon) {
                updateViews.add(view);
            }
        }

        OplusTaskbarViewController taskbarViewController = TaskbarUtils.getTaskbarViewController();
        if (taskbarViewController != null) {
            // Matches only workspace items that carry a monochrome bitmap.
            final Predicate<ItemInfo> themePredicate = (info) -> info instanceof WorkspaceItemInfo &&
                    (((WorkspaceItemInfo) info).bitmap != null && ((WorkspaceItemInfo) info).bitmap.getMono() != null);
            LauncherBindableItemsContainer.ItemOperator updateThemedViewOperator = (itemInfo, view) -> {
                return updateThemedView(themePredicate, itemInfo, view);
            };
            // Taskbar views are walked on the main thread: the walk is posted when this runs on
            // another thread and runs inline otherwise.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Executors.MAIN_EXECUTOR.getHandler().post(
                        () -> mapOverTaskbarItems(taskbarViewController, updateThemedViewOperator));
            } else {
                taskbarViewController.mapOverItems(updateThemedViewOperator);
            }
        }
        // The deepshortcuts figure counts packages, not individual shortcuts.
        LogUtils.d(TAG, String.format("collect views to update,first:%d,deferred:%d,deepshortcuts:%d",
                updateViews.size(), deferredViews.size(), map.size()));
    }

    public static void mapOverTaskbarItems(OplusTaskbarViewController taskbarViewController,
            LauncherBindableItemsContainer.ItemOperator operator) {
        taskbarViewController.mapOverItems(operator);
    }

    /*
     * 当前Activity已失效时，重新加载模型
     */
    public static void reloadIfActivityInvalid(LauncherAppStateOplusExtImpl ext, Launcher launcher) {
        // If the launcher used for the refresh is finished or no longer the tracked activity, the
        // refreshed views belong to an old activity, so the model is reloaded for the current one.
        if (!ext.isValidActivity(launcher)) {
            LogUtils.d(TAG, "Launcher activity is invalided, reload");
            Launcher l = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            // When no activity has been created there is nothing to reload into, and the call does
            // nothing.
            if (l != null) {
                InvariantDeviceProfile idp = l.getDeviceProfile().config().getInv();
                // The icon pool is cleared and the icon cache takes the current profile's density
                // and bitmap size before the forced reload, so the reload builds icons with these
                // values.
                LauncherIcons.clearPool();
                l.mIconCache.updateIconParams(idp.fillResIconDpi, idp.iconBitmapSize);
                l.getModel().forceReload();
            }
        }
    }

    private boolean isValidActivity(Launcher launcher) {
        // An activity is valid only when it is not finishing and is still the one the tracker
        // reports as created, so a recreated launcher makes older references invalid.
        return !launcher.isFinishing() && launcher == Launcher.ACTIVITY_TRACKER.getCreatedActivity();
    }

    /**
     * 刷新主题图标颜色，但是不重启Launcher
     *
     * @return true, I have done the refresh work
     *         false, the model should be reloaded to refresh icons
     */
    private boolean refreshThemedIconColorIfNeed() {
        final boolean newThemedIconEnable = Themes.isThemedIconEnabled(LauncherApplication.getAppContext());
        LogUtils.d(TAG, String.format("curState:%s,newState:%s",mThemedIconEnable, newThemedIconEnable));
        // An in-place refresh needs themed icons both before and after the change. For example,
        // old true and new false stores false and returns false so the caller reloads, while old
        // true and new true continues.
        if (!mThemedIconEnable || !newThemedIconEnable) { // 不需要就地刷新
            mThemedIconEnable = newThemedIconEnable;
            LogUtils.d(TAG, "skip refresh themed icons color, reload model.");
            return false;
        }

        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        // Without a live activity there are no views to refresh, so the caller reloads instead.
        if (launcher == null || launcher.isFinishing()) {
            LogUtils.e(TAG, "launcher activity is null, reload.");
            return false;
        }

        final List<View> updateViews = new ArrayList<>();
        final List<View> deferredViews = new ArrayList<>();
        final Map<String, ShortcutUpdateTask> map = new HashMap<>();
        collectViewsOnThemeColorChanged(launcher, updateViews, deferredViews, map);

        // The work is issued in this order: visible views (posted), per-package shortcut updates,
        // the all-apps rebind (posted), then views on other pages (posted).
        applyUpdateViews(launcher, updateViews);
        // Shortcut tasks run at once on the calling thread, unlike the view updates, which are
        // posted.
        map.forEach((pkg, task) -> { task.execute(launcher); });
        applyUpdateForAllAppsView(launcher);
        applyUpdateViews(launcher, deferredViews);
        // The posted updates still run even when this returns false because nothing was collected.
        if (updateViews.size() == 0 && deferredViews.size() == 0) {
            LogUtils.e(TAG, "update views empty, reload.");
            return false;
        }

        // Queued behind the updates, so a launcher recreated in the meantime still gets correct
        // icons through a model reload.
        Executors.MAIN_EXECUTOR.post(() -> reloadIfActivityInvalid(this, launcher));

        return true;
    }

    @Override
    public boolean onInterceptRefreshAndReloadLauncher() {
        // Each call re-reads the themed-icon setting and may update the stored state.
        return refreshThemedIconColorIfNeed();
    }

    /**
     * Batches the shortcuts of one package so the model receives one onShortcutsChanged call per
     * package.
     */
    public static class ShortcutUpdateTask {
        private String mPackageName;
        /**
         * Grows with each addShortcutInfo and keeps duplicates. The same list object is handed to
         * the model.
         */
        private List<ShortcutInfo> mShortcutList = new ArrayList<>();
        private UserHandle mUser;

        public ShortcutUpdateTask(String packageName, UserHandle user) {
            this.mPackageName = packageName;
            this.mUser = user;
        }

        public void addShortcutInfo(ShortcutInfo shortcutInfo) {
            mShortcutList.add(shortcutInfo);
        }

        public void execute(Launcher launcher) {
            // Runs on the caller's thread, passing the package, the collected list and the user
            // recorded at creation.
            launcher.getModel().onShortcutsChanged(this.mPackageName, this.mShortcutList, this.mUser);
        }
    }
}
