/*
 * Applies one package change, picked by mOp, to the all-apps list, workspace items, widgets and
 * several side managers. The ops are add, update, remove, unavailable, suspend, user availability,
 * hide, green-point and two numbered ops. execute first changes the AllAppsList for the op and
 * picks a FlagOp. It then moves appsList.added, modified and removed into bind callbacks, walks
 * mUser's workspace items under the dataModel lock through processWorkspaceItem, and deletes items
 * whose package or component went away. The switch must run first, because notifiedPackages,
 * installedInfos, removedComponents and the title and icon change maps it fills are read by the
 * later passes.
 */
package com.android.launcher3.model;

import debuglog.DebugLogger;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.ValueDebugLogs;

import com.android.common.LauncherAssetManager;
import com.android.common.config.DebugLog2;
import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.CallerLogger;
import com.android.common.util.CallerLogUtils;
import com.android.common.util.IconUtils;
import com.android.launcher.DefaultWorkspaceHelper;
import com.android.launcher.NewUpdatedAppsManager;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.badge.BadgeDataProviderCompat;
import com.android.launcher.badge.NotificationBadgeManager;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.bottomsearch.ExportBottomSearch;
import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.model.UpdateSplitScreenCombinationTitleTask;
import com.android.launcher.operators.CustomWidgetHelper;
import com.android.launcher.operators.Customizer;
import com.android.launcher.operators.GeneralCotaCustomizer;
import com.android.launcher.operators.GeneralCustomizer;
import com.android.launcher.pkg.PackageDeleteManager;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.controller.ToggleBarArrangeUIController;
import com.android.launcher.togglebar.state.ToggleBarArrangeState;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusLauncherAppWidgetHost;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.R;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.categoryfolder.CategoryMoveHelper;
import com.android.launcher3.allapps.colorfilter.DrawerIconPalette;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNopaddingHelper;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.LauncherIcons;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.shortcuts.ShortcutRequest;
import com.android.launcher3.util.FlagOp;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.SafeCloseable;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Extends PackageUpdatedTask and overrides execute with its own handling for each op; the private
 * helpers below are called only from that flow or from the scheduled callbacks it queues.
 */
public class OplusPackageUpdatedTask extends PackageUpdatedTask {
    public static final String TAG = "OplusPackageUpdatedTask";
    /**
     * Progress level given to a workspace item when no LauncherActivityInfo came back for its
     * package, so the item is treated as fully loaded.
     */
    private static final int PROGRESS_LEVEL = 100;
    /**
     * User id for which notifyCardAppEditChanged sends no card notification.
     */
    private static final int CLONE_APP_USERID = 999;

    /**
     * Install reason passed to OplusAllAppsList.addPackage during OP_ADD; it stays 0 unless the
     * five-argument constructor sets it.
     */
    private int mInstallReason;
    /**
     * One-shot flag: the first statistics report, either from the added-apps loop in execute or
     * from processWorkspaceItem, clears it, so at most one report is sent per task.
     */
    private boolean mIsTriggerReport = false;
    /**
     * When false, notifyCardAppEditChanged returns before queuing any card notification;
     * setNeedNotifyCard is the only setter.
     */
    private boolean mNeedNotifyCard = true;

    /**
     * Base constructor; mIsTriggerReport stays false and mInstallReason stays 0 unless one of the
     * chained constructors below sets them.
     */
    public OplusPackageUpdatedTask(int op, UserHandle user, String... packages) {
        super(op, user, packages);
    }

    /**
     * Called only for OP_USER_AVAILABILITY_CHANGE, so an open popup is closed on the UI executor
     * after quiet mode changes.
     */
    private void exitDeleteState() {
        mUiExecutor.execute(() -> closeOpenPopupContainer());
    }

    /**
     * Drops from removedList every entry that should not be shown as removed, then queues the rest
     * to bindAppInfosRemoved; execute calls it last, with updatedApps holding both the added and
     * modified apps of this run.
     */
    private void filterRemoveAppsWhenUpdate(
            Context context, ArrayList<AppInfo> removedList, ArrayList<AppInfo> addedList) {
        AppInfo removedInfo;

        // During an update, an app that is still upgrading or expanding and whose activity is
        // still enabled for mUser is taken out, so the drawer does not remove an icon that is
        // coming straight back.
        if (mOp == OP_UPDATE) {
            Iterator<AppInfo> iterator = removedList.iterator();
            while (iterator.hasNext()) {
                removedInfo = iterator.next();
                if ((removedInfo.mInstallState.isUpgradingType()
                        || removedInfo.mInstallState.isOplusExpansionsType())
                                && OplusLauncherAppsCompat.getInstance(context)
                                        .isActivityEnabledForProfile(
                                                removedInfo.componentName, mUser)) {
                    iterator.remove();
                }
            }
        }

        // Any removed entry whose componentName matches a freshly added or modified app is also
        // dropped; for example, removing and re-adding the same component in one update leaves
        // nothing to unbind for it.
        for (AppInfo info : addedList) {
            Iterator<AppInfo> iterator = removedList.iterator();

            while (iterator.hasNext()) {
                removedInfo = iterator.next();
                if (info.componentName.equals(removedInfo.componentName)) {
                    LogUtils.i(TAG, "removed remove info=" + removedInfo);
                    iterator.remove();
                }
            }
        }

        // Nothing is bound when every removed entry was filtered out.
        if (!removedList.isEmpty()) {
            scheduleCallbackTask(callbacks -> bindRemovedAppInfos(removedList, callbacks));
        }
    }

    /**
     * Maps each app to its bitmap, with BitmapInfo.LOW_RES_INFO for a null app or bitmap; a null
     * list gives an empty list, so index j always lines up with updateAppList.get(j).
     */
    private ArrayList<BitmapInfo> getAppInfoBitmaps(ArrayList<AppInfo> apps) {
        if (apps == null) {
            return new ArrayList<>();
        }
        return apps.stream()
                .map(OplusPackageUpdatedTask::getAppIconBitmap)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Same index-aligned mapping for titles; a null app or title becomes "" via getAppTitle, and
     * the update loop treats "" as an unknown title.
     */
    private ArrayList<String> getAppInfoTitles(ArrayList<AppInfo> apps) {
        if (apps == null) {
            return new ArrayList<>();
        }
        return apps.stream()
                .map(OplusPackageUpdatedTask::getAppTitle)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Collects the target package of each app in allAppsList.data that the matcher accepts,
     * walking from the end; a null matcher yields an empty list, and an app package appears once
     * per matching AppInfo.
     */
    private ArrayList<String> getMatcherPackages(
            Predicate<ItemInfo> matcher, AllAppsList allAppsList) {
        List<AppInfo> apps = allAppsList.data;
        ArrayList<String> packageArray = new ArrayList<>();
        for (int i = apps.size() - 1; i >= 0; i--) {
            AppInfo info = apps.get(i);
            if (matcher != null && matcher.test(info)) {
                String packageName = info.getTargetPackage();
                packageArray.add(packageName);
            }
        }
        return packageArray;
    }

    /**
     * Decides which apps added by an update in drawer mode also get placed on the workspace: root
     * holds the apps that existed before the update and added holds the newly added ones.
     */
    private List<AppInfo> getShouldAddInDrawerModeWhenUpdate(
            Context context, List<AppInfo> root, List<AppInfo> added) {
        ArrayList<AppInfo> ret = new ArrayList<>();
        // Components listed in the show_components_on_workspace resource bypass the duplicate
        // check and are always returned.
        List<String> showList = Arrays.asList(context.getResources()
                .getStringArray(R.array.show_components_on_workspace));
        for (int i = 0; i < added.size(); i++) {
            AppInfo info = added.get(i);
            ComponentName component = info.getTargetComponent();
            if (component == null) {
                LogUtils.i(TAG, "getShouldAddInDrawerModeWhenUpdate targetComponent is null");
                continue;
            }

            // The com.android.stk package is skipped unless both FeatureOption.isRLMDevice and the
            // BranchManager channel check hold.
            if ("com.android.stk".equals(component.getPackageName())
                    && (!FeatureOption.isRLMDevice
                            || !BranchManager.INSTANCE.isVodafoneChannel())) {
                LogUtils.d(TAG, "getShouldAddInDrawerModeWhenUpdate stk not allowed to add to workspace when update");
                continue;
            }

            // For an unlisted component, an app is kept only when no root entry has the same user
            // and package; for example, an updated package with one old entry for the same user
            // adds nothing, while a first entry for that user is added.
            if (!showList.contains(component.flattenToString())) {
                boolean foundDuplicate = false;
                for (AppInfo rootInfo : root) {
                    // App install callback may be notified multiple times, add
                    // equals user check to avoid add app which already exists
                    if (rootInfo.user != null && rootInfo.user.equals(info.user)) {
                        ComponentName rootComponent = rootInfo.getTargetComponent();
                        String rootComponentPackageName = rootComponent.getPackageName();
                        String COnponentPackageName = component.getPackageName();
                        if (rootComponentPackageName.equals(COnponentPackageName)) {
                            LogUtils.i(TAG,
                                    "getShouldAddInDrawerModeWhenUpdate "
                                            + ",find same user and pg ,user = "
                                            + rootInfo.user + " component = " + rootComponent);
                            foundDuplicate = true;
                            break;
                        }
                    }
                }
                if (!foundDuplicate) {
                    ret.add(info);
                }
            } else {
                ret.add(info);
            }
        }

        return ret;
    }

    /**
     * Returns true when the item's icon resource belongs to one of the changed packages and a new
     * bitmap could be built from it, else returns the infoUpdated passed in; the bitmap is written
     * straight into si.bitmap.
     */
    private boolean isInfoUpdated(
            Context context, HashSet<String> updatedPackages, WorkspaceItemInfo si, boolean infoUpdated) {
        if (si.iconResource != null && updatedPackages.contains(si.iconResource.packageName)) {
            LauncherIcons li = LauncherIcons.obtain(context);
            BitmapInfo bitmapInfo = li.createIconBitmap(si.iconResource);
            // The LauncherIcons object is handed back with recycle right after use, before the
            // result is checked.
            li.recycle();
            if (bitmapInfo != null) {
                si.bitmap = bitmapInfo;
                infoUpdated = true;
            }
        }
        return infoUpdated;
    }

    /**
     * Skips quietly when the launcher is gone.
     */
    private void closeOpenPopupContainer() {
        com.android.launcher.Launcher mLauncher = mModel.getLauncher();
        if (mLauncher == null) {
            return;
        }
        OplusPopupContainerWithArrow.closeOpenContainer(mLauncher);
    }

    /**
     * Callback for appsList.trackRemoves during OP_UPDATE; every AppInfo removed while the tracker
     * is open lands in removedComponents, which processWorkspaceItem and the final delete step
     * read.
     */
    private static void collectRemovedComponent(
            HashSet<ComponentName> removedComponents, AppInfo removedInfo) {
        LogUtils.i(TAG, "removedComponents add : " + removedInfo.componentName);
        removedComponents.add(removedInfo.componentName);
    }

    /**
     * Decides, for one workspace shortcut or app item, whether it is refreshed, re-flagged, marked
     * for removal (via removeIds) or kept despite removal (via forceKeepShortcuts). It is called
     * once per item under the dataModel lock. Changed items go into updatedItems, and any item
     * with an id other than -1 whose info changed is written back to the database. An early return
     * always means either removal or force-keep, and then the item is never added to updatedItems.
     */
    private void processWorkspaceItem(
            Context context,
            HashSet<String> updatedPackages,
            Predicate<ItemInfo> matcher,
            IntSet forceKeepShortcuts,
            boolean isNewApkAvailable,
            IntSet removeIds,
            HashMap<String, Integer> notifiedPackages,
            HashSet<ComponentName> removedComponents,
            AllAppsList allAppsList,
            HashMap<String, List<LauncherActivityInfo>> installedInfos,
            IconCache iconCache,
            FlagOp flagOp,
            ArrayList<WorkspaceItemInfo> updatedItems,
            WorkspaceItemInfo si) {
        // The icon-resource refresh runs for every item, even one the matcher rejects, so a
        // shortcut whose icon comes from a changed package gets a new bitmap.
        boolean infoUpdated = isInfoUpdated(context, updatedPackages, si, false);

        ComponentName cn = si.getTargetComponent();
        boolean isMatch = false;
        // All per-package work runs only for items with a target component that belong to the
        // changed packages or users.
        if (cn != null && matcher.test(si)) {
            String packageName = cn.getPackageName();

            if (si.hasStatusFlag(WorkspaceItemInfo.FLAG_SUPPORTS_WEB_UI)) {
                // Shortcuts supporting web UI are kept when the package is removed
                LogUtils.d(TAG, "forceKeepShortcuts add: " + si);
                forceKeepShortcuts.add(si.id);
                // On remove, the force-kept item skips every other step and is later excluded from
                // the delete matcher by id.
                if (mOp == OP_REMOVE) {
                    return;
                }
            }

            // A promise item (one still being installed or restored) is checked first for whether
            // its target can now be launched, and then its status, intent or removal is chosen
            // from that and its install state.
            if (si.isPromise() && isNewApkAvailable) {
                boolean targetValid;
                if (si.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                    // Deep shortcuts are valid only when a pinned shortcut with the same id exists
                    // for the package; the first match refreshes the item.
                    List<ShortcutInfo> shortcuts =
                            new ShortcutRequest(context, mUser)
                                    .forPackage(cn.getPackageName(), si.getDeepShortcutId())
                                    .query(ShortcutRequest.PINNED);
                    if (!shortcuts.isEmpty()) {
                        si.updateFromDeepShortcutInfo(shortcuts.get(0), context);
                        infoUpdated = true;
                        targetValid = true;
                    } else {
                        targetValid = false;
                    }
                } else if (cn.getClassName().equals(".")) {
                    targetValid = true;
                } else if (cn.getClassName().equals("downloadAppClassName")) {
                    targetValid = false;
                } else {
                    targetValid = OplusLauncherAppsCompat.getInstance(context)
                            .isActivityEnabledForProfile(cn, mUser);
                }
                // With download progress enabled, the outcome depends on status flag 1073741824
                // and on the item's install state; otherwise the restored or auto-install flags
                // decide.
                if (!FeatureOption.INSTANCE.isDisableDownloadProgress()) {
                    // A new install that cannot launch yet tries to rewrite its intent to the
                    // installed package; if that fails, only an item still showing a promise icon
                    // is removed.
                    if (si.hasStatusFlag(1073741824) && !targetValid
                            && si.mInstallState.isNewInstallingType()) {
                        // Depending on the download status, update
                        // WorkspaceItemInfo status flag, Intent, ComponentName
                        if (!updateWorkspaceItemIntent(context, si, packageName)) {
                            if (si.hasPromiseIconUi()) {
                                removeIds.add(si.id);
                                return;
                            }
                        } else {
                            infoUpdated = true;
                        }
                    } else if (si.hasStatusFlag(1073741824)
                            && (si.mInstallState.isUpgradingType()
                                    || si.mInstallState.isOplusExpansionsType())) {
                        // The count is 1 only when the package has exactly one launcher entry; for
                        // example, a package with two entries gives false, so an invalid target is
                        // removed instead of rewritten.
                        boolean onlyOneLaunchIcon =
                                (notifiedPackages.get(packageName) != null
                                        && notifiedPackages.get(packageName) == 1);
                        if (!onlyOneLaunchIcon) {
                            if (!targetValid) {
                                removeIds.add(si.id);
                                DebugLogger.b(TAG, new StringBuilder("invalid package, remove it: ").append(packageName).append(", onlyOneLaunchIcon = "), onlyOneLaunchIcon);
                                return;
                            } else {
                                // A valid target with several entries is marked as to-be-installed
                                // and its status cleared rather than rewritten, since it is not
                                // clear which entry the item belongs to.
                                si.setToBeInstalledApp();
                                si.status = 0;
                                LogUtils.d(
                                        TAG,
                                        "set state for  "
                                                + packageName
                                                + ", onlyOneLaunchIcon = "
                                                + onlyOneLaunchIcon);
                            }
                        } else {
                            // With a single entry the item takes over that entry's intent; on
                            // failure, only a promise-icon item is removed.
                            if (!updateWorkspaceItemIntent(context, si, packageName)) {
                                if (si.hasPromiseIconUi()) {
                                    removeIds.add(si.id);
                                    return;
                                }
                            } else {
                                infoUpdated = true;
                            }
                        }

                    } else {
                        // All other promise items: a valid target just clears the status, an
                        // invalid auto-install item tries an intent rewrite, and anything else is
                        // removed and logged.
                        if (!targetValid) {
                            if (si.isAutoInstallApp()) {
                                LogUtils.d(
                                        TAG,
                                        "Target invalid but isAutoInstallApp, "
                                                + "updateWorkspaceItemIntent, className: "
                                                + cn.getClassName());
                                // A failed rewrite here leaves the item as it is with no removal,
                                // unlike the other branches.
                                boolean result = updateWorkspaceItemIntent(context, si, packageName);
                                if (result) {
                                    si.status = 0;
                                    infoUpdated = true;
                                }
                            } else {
                                removeIds.add(si.id);
                                FileLog.e(TAG, "Restored shortcut no longer valid " + si.intent);
                                return;
                            }
                        } else {
                            si.status = 0;
                            infoUpdated = true;
                        }
                    }
                } else {
                    // Path with download progress disabled: a restored or auto-install item with
                    // an invalid target tries an intent rewrite and is removed only if it still
                    // shows a promise icon.
                    if (!targetValid && si.hasStatusFlag(WorkspaceItemInfo.FLAG_RESTORED_ICON
                            | WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON)) {
                        boolean result = updateWorkspaceItemIntent(context, si, packageName);
                        if (!result) {
                            if (si.hasPromiseIconUi()) {
                                removeIds.add(si.id);
                                return;
                            }
                        } else {
                            infoUpdated = true;
                        }
                    } else {
                        // Any other invalid target is removed; a valid one gets its status cleared
                        // and is marked updated.
                        if (!targetValid) {
                            removeIds.add(si.id);
                            FileLog.e(TAG, "Restored shortcut no longer valid " + si.getIntent());
                            return;
                        } else {
                            si.status = 0;
                            infoUpdated = true;
                        }
                    }
                }
            } else if (isNewApkAvailable && removedComponents.contains(cn)) {
                boolean targetValid;
                try {
                    targetValid = OplusLauncherAppsCompat.getInstance(context)
                            .isActivityEnabledForProfile(cn, mUser);
                } catch (IllegalArgumentException e) {
                    targetValid = false;
                    LogUtils.e(TAG, " Unknown component " + e.getMessage());
                }
                ArrayList<AppInfo> infos = allAppsList.findAppInfoByPackageName(packageName, mUser);
                // The rewrite needs a valid target, exactly one AppInfo for the package and user,
                // and that AppInfo's component equal to cn; otherwise the item is left for the
                // later removal pass.
                boolean onlyOneStartComponent = infos != null && infos.size() == 1;
                if (targetValid && onlyOneStartComponent) {
                    ComponentName componentName = infos.get(0).componentName;
                    if (cn.equals(componentName)) {
                        boolean result = updateWorkspaceItemIntent(context, si, packageName);
                        if (result) {
                            infoUpdated = true;
                        }
                    }
                }
                androidx.room.BooleanInfoLogAndAppender.logInfo(TAG,
                        new StringBuilder("Component: ").append(cn).append(", user: ").append(mUser)
                                .append(", isTargetValid: ").append(targetValid)
                                .append(", onlyOneStartComponent: "), onlyOneStartComponent);
            } else if (isNewApkAvailable) {
                // Other items of type ITEM_TYPE_APPLICATION or 225 are pointed at the package's
                // only launcher entry, if there is exactly one.
                if ((si.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || si.itemType == 225)) {
                    ArrayList<AppInfo> infos = allAppsList.findAppInfoByPackageName(packageName, mUser);
                    boolean onlyOneStartComponent = infos != null;
                    onlyOneStartComponent = onlyOneStartComponent && infos.size() == 1;
                    if (onlyOneStartComponent) {
                        // Reset the status of market recommend item
                        if (si.mMarketRecommendAppInfo != null) {
                            si.resetMarketRecommendAppInfo();
                        }
                        boolean result = updateWorkspaceItemIntent(context, si, packageName);
                        if (result) {
                            infoUpdated = true;
                        }
                    }
                }
            }

            // Items whose component survived get a load progress from the first installed
            // activity, or PROGRESS_LEVEL (100) when installedInfos has no entry for the package,
            // as in OP_UPDATE for a skipped package.
            if (isNewApkAvailable && !removedComponents.contains(cn)) {
                List<LauncherActivityInfo> activityInfos = installedInfos.get(packageName);
                int progressLevel =
                        (activityInfos == null || activityInfos.isEmpty())
                                ? PROGRESS_LEVEL
                                : PackageManagerHelper.getLoadingProgress(activityInfos.get(0));
                si.setProgressLevel(progressLevel, 2);
                // Only types ITEM_TYPE_APPLICATION, 225 and 202 reload title and icon from the
                // cache, keeping their current low-res choice.
                if (si.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                        || si.itemType == 225
                        || si.itemType == 202) {
                    iconCache.getTitleAndIcon(si, si.usingLowResIcon());
                    infoUpdated = true;
                }
            }

            // The op's FlagOp is applied to the runtime flags; isMatch is true only when the flags
            // actually changed, which alone is enough to rebind the item.
            int oldFlags = si.runtimeStatusFlags;
            si.runtimeStatusFlags = flagOp.apply(oldFlags);
            isMatch = si.runtimeStatusFlags != oldFlags;
            // For the green-point ops this always marks the item updated, whatever happened above.
            infoUpdated = setPointAheadIconText(si, infoUpdated);
        }
        if (infoUpdated || isMatch) {
            updatedItems.add(si);
        }

        // Only items with an id other than -1 are written back, and only when infoUpdated is set;
        // a flag-only change is rebound but not written back.
        boolean needParseIdx = infoUpdated && si.id != -1;
        if (needParseIdx) {
            ModelWriter writer = getModelWriter();
            if (writer instanceof OplusModelWriter) {
                // The one-shot statistics report fires here only when the writer is an
                // OplusModelWriter; it clears mIsTriggerReport first so no later item reports
                // again.
                if (mIsTriggerReport) {
                    mIsTriggerReport = false;
                    AppIconShortcutStatisticsManager.getInstance().statsAppChangedToInstalled(si);
                }
                ((OplusModelWriter) writer).updateNonPositionAttrInDatabase(
                        si, "new cn/states/icon/title need update");
            } else {
                LogUtils.i(TAG, "error in model writer type");
            }
        }
    }

    /**
     * Removes the widget view only when the widget manager no longer finds a provider for the
     * component and user; a provider that survived the update keeps its widget.
     */
    private static void removeInvalidWidget(WidgetManagerHelper wmHelper, ComponentName component,
            UserHandle userHandle, Launcher launcher, LauncherAppWidgetHostView hostView) {
        if (wmHelper.findProvider(component, userHandle) == null) {
            WorkspaceHelper.removeWidget(launcher, hostView.getAppWidgetId());
            LogUtils.d(TAG, "removeInvalidWidgetIfNeeded item:" + hostView.getAppWidgetInfo());
        }
    }

    /**
     * Queues card notifications for apps whose title or icon changed in this update; nothing is
     * queued when both maps are empty or mNeedNotifyCard is false.
     */
    private void notifyCardAppEditChanged(
            Context context, HashMap<AppInfo, String> titleChangedApps, HashMap<AppInfo, BitmapInfo> iconChangedApps) {
        if ((titleChangedApps == null || titleChangedApps.isEmpty())
                && (iconChangedApps == null || iconChangedApps.isEmpty())) {
            return;
        }

        // Checked after the emptiness test, so a task built with card notifications turned off
        // still returns here.
        if (!mNeedNotifyCard) {
            return;
        }

        // Runs as a callback task; it reads both maps when it runs, so they must not be changed
        // after this call.
        scheduleCallbackTask(callbacks -> {
            // notify for title change
            for (Map.Entry<AppInfo, String> entry : titleChangedApps.entrySet()) {
                AppInfo appEdited = entry.getKey();
                if (appEdited == null || appEdited.getTargetComponent() == null) {
                    continue;
                }

                // check if icon changed as well
                int type = 1;
                // A title change sends type 1, or type 17 when the same app is also in the icon
                // map, so that app gets a single notification.
                if (iconChangedApps != null && iconChangedApps.containsKey(appEdited)) {
                    type = 17;
                }

                notifyCardAppEditChanged(appEdited, type);
            }

            // notify for icon only changes
            if (iconChangedApps != null) {
                for (Map.Entry<AppInfo, BitmapInfo> entry : iconChangedApps.entrySet()) {
                    AppInfo appEdited = entry.getKey();
                    // Apps already reported through the title loop are skipped, so each app gets
                    // one notification; the others send type 16.
                    if (appEdited == null || appEdited.getTargetComponent() == null
                            || titleChangedApps.containsKey(appEdited)) {
                        // skip if appEdited is null / has no
                        // componentName / already
                        // notified when processing title change
                        continue;
                    }

                    notifyCardAppEditChanged(appEdited, 16);
                }
            }
        });
    }

    private static void bindAddedOrUpdatedApps(
            ArrayList<AppInfo> addedApps, BgDataModel.Callbacks callbacks) {
        callbacks.bindAppsAddedOrUpdated(addedApps);
    }

    private static void bindAddedAppsToWorkspace(
            ArrayList<ItemInfo> shouldAdd, BgDataModel.Callbacks callbacks) {
        callbacks.bindAppsAddedToWorkspace(shouldAdd);
    }

    /**
     * Returns "" for a null app or title, which the update loop treats as an unknown title.
     */
    private static String getAppTitle(AppInfo appInfo) {
        return (appInfo != null && appInfo.title != null) ? appInfo.title.toString() : "";
    }

    /**
     * The callbacks argument is unused; the apps store is reached through the live launcher and
     * gets the map of app to old title.
     */
    private void bindTitleChangedApps(HashMap<AppInfo, String> titleChangedApps, BgDataModel.Callbacks callbacks) {

        if (mModel.getLauncher() != null) {
            mModel.getLauncher().getAppsView().getAppsStore()
                    .notifyPackageRenameAndResetTitle(titleChangedApps);
        }
    }

    /**
     * BitmapInfo.LOW_RES_INFO stands in for a missing app or bitmap, so the old-bitmap list never
     * holds null.
     */
    private static BitmapInfo getAppIconBitmap(AppInfo info) {
        return (info != null && info.bitmap != null) ? info.bitmap : BitmapInfo.LOW_RES_INFO;
    }

    /**
     * Fills title and icon only for entries whose title is still null, using the app-wide icon
     * cache and its higher-resolution path; entries with titles are left alone.
     */
    public static void loadTitleAndIconIfNeeded(Context context, ArrayList<AppInfo> apps) {
        for (AppInfo info : apps) {
            if (info.title == null) {
                LauncherAppState.getInstance(context).getIconCache().getTitleAndIcon(info, false);
            }
        }
    }

    /**
     * Returns true for the two green-point ops after setting mIsNewUpdated to false (remove) or
     * true (add); any other op returns infoUpdated unchanged.
     */
    private boolean setPointAheadIconText(WorkspaceItemInfo info, boolean infoUpdated) {
        if (mOp == OP_REMOVE_GREEN_POINT_APPS) {
            info.mIsNewUpdated = false;
        } else if (mOp == OP_ADD_GREEN_POINT_APPS) {
            info.mIsNewUpdated = true;
        } else {
            return infoUpdated;
        }

        return true;
    }

    /**
     * Tells the drawer's apps store that packages became disabled or enabled for a flag; it does
     * nothing outside drawer mode or without a launcher.
     */
    private void updateAppInfoForAllAppsWhenRuntimeFlagChange(
            List<String> packateNames, boolean disable, int flag) {
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            return;
        }

        if (mModel.getLauncher() == null) {
            return;
        }

        // The launcher is checked again on the main executor, because it may be gone by the time
        // the posted block runs.
        Executors.MAIN_EXECUTOR.execute(
                () -> {
                    if (mModel.getLauncher() == null) {
                        return;
                    }
                    LogUtils.d(
                            TAG,
                            "updateAppInfoForAllApps, disable="
                                    + disable
                                    + ", flag="
                                    + flag
                                    + ", packageNames.size="
                                    + packateNames.size());
                    mModel.getLauncher()
                            .getAppsView()
                            .getAppsStore()
                            .notifyPackageSuspendStateChanged(
                                    packateNames, disable, flag);
                });
    }

    /**
     * Only when the toggle bar's top state is the arrange state are the install states in the
     * arrange backup model updated, so the arrangement does not keep stale entries.
     */
    private void updateBackupModelIfInArrangeMode(List<AppInfo> apps, UserHandle handle) {
        com.android.launcher.Launcher mLauncher = mModel.getLauncher();
        if (mLauncher == null) {
            LogUtils.i(TAG, "updateBackupModelIfInArrangeMode launcher is null");
            return;
        }

        ToggleBarManager toggleBarManager = mLauncher.getToggleBarManager();
        if (toggleBarManager != null) {
            ToggleBarBaseState topState = toggleBarManager.getTopState();
            if (topState instanceof ToggleBarArrangeState) {
                ToggleBarArrangeUIController controller =
                        ((ToggleBarArrangeState) topState).getMUiController();
                if (controller != null) {
                    controller.getArrangeDataManager().updateInstallStateInBackupModel(apps, handle);
                }
            }
        }
    }

    /**
     * Like bindTitleChangedApps, it ignores callbacks and passes the map of app to old bitmap to
     * the apps store.
     */
    private void bindIconChangedApps(
            HashMap<AppInfo, BitmapInfo> iconChangedApps, BgDataModel.Callbacks callbacks) {

        if (mModel.getLauncher() != null) {
            mModel.getLauncher().getAppsView().getAppsStore()
                    .notifyPackageIconChanged(iconChangedApps);
        }
    }

    /**
     * Hands a copy of the package set to CustomWidgetHelper, so later changes to the caller's set
     * don't affect it.
     */
    private static void removeCardAndWidgetsForPackages(Launcher launcher, HashSet<String> packages) {
        CustomWidgetHelper.getInstance().removeCardAndWidget(launcher, new HashSet<>(packages));
    }

    private static void bindRestoredWidgets(
            ArrayList<LauncherAppWidgetInfo> restoredWidgets, BgDataModel.Callbacks callbacks) {
        callbacks.bindWidgetsRestored(restoredWidgets);
    }

    private static void bindRemovedAppInfos(ArrayList<AppInfo> removed, BgDataModel.Callbacks callbacks) {
        callbacks.bindAppInfosRemoved(removed);
    }

    /**
     * Called for each updated package to drop widget views whose provider may have disappeared; it
     * needs a launcher and an OplusLauncherAppWidgetHost with at least one view.
     */
    public void removeInvalidWidgetIfNeeded(String packageName, UserHandle user) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        com.android.launcher.Launcher launcher = mModel.getLauncher();
        if (launcher == null) {
            return;
        }

        LauncherAppWidgetHost widgetHost = launcher.getAppWidgetHost();
        if (widgetHost == null) {
            return;
        }
        SparseArray<LauncherAppWidgetHostView> hostViews = null;
        if (widgetHost instanceof OplusLauncherAppWidgetHost) {
            hostViews =
                    ((OplusLauncherAppWidgetHost) widgetHost).getAllLauncherAppWidgetHostView();
        }

        if (hostViews == null || hostViews.size() < 1) {
            return;
        }

        WidgetManagerHelper wmHelper = new WidgetManagerHelper(launcher.getApplicationContext());
        // Walks the host views from the end, and an error while reading an index skips only that
        // slot.
        for (int i = hostViews.size() - 1; i >= 0; i--) {
            LauncherAppWidgetHostView hostView;
            try {
                hostView = hostViews.valueAt(i);
                if (hostView == null) {
                    continue;
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "removeInvalidWidgetIfNeeded()   Array index out of range: 0");
                continue;
            }

            AppWidgetProviderInfo appWidgetInfo = hostView.getAppWidgetInfo();
            if (appWidgetInfo == null) {
                continue;
            }
            ComponentName component = appWidgetInfo.provider;
            // Only widgets whose provider belongs to the updated package are considered.
            if (component == null || !packageName.equals(component.getPackageName())) {
                continue;
            }
            Object tag = hostView.getTag();
            // A view without an ItemInfo tag is checked whatever its user; a tagged view only when
            // its user id matches. The check itself runs on the UI executor, which removes the
            // widget only if no provider is found.
            if (tag == null || !(tag instanceof ItemInfo)) {
                mUiExecutor.execute(() -> removeInvalidWidget(wmHelper, component, user,
                        launcher, hostView));
                continue;
            }
            ItemInfo itemInfo = (ItemInfo) tag;
            if (itemInfo.user.getIdentifier() == user.getIdentifier()) {
                mUiExecutor.execute(() -> removeInvalidWidget(wmHelper, component, user,
                        launcher, hostView));
            }
        }
    }

    /**
     * Must be called before execute runs; notifyCardAppEditChanged reads the flag when the update
     * finishes.
     */
    public void setNeedNotifyCard(boolean needNotifyCard) {
        this.mNeedNotifyCard = needNotifyCard;
    }

    /**
     * In drawer mode, queues the old-bitmap map to the apps store; a null or empty map or
     * workspace mode does nothing.
     */
    public void updateAppInfoForAllAppsWhenIconChange(
            HashMap<AppInfo, BitmapInfo> iconChangedApps) {
        if (iconChangedApps == null || iconChangedApps.isEmpty()) {
            return;
        }

        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            return;
        }

        scheduleCallbackTask(callbacks -> bindIconChangedApps(iconChangedApps, callbacks));
    }

    /**
     * Same gate as the icon variant, for the old-title map.
     */
    public void updateAppInfoForAllAppsWhenTitleChange(HashMap<AppInfo, String> titleChangedApps) {
        if (titleChangedApps == null || titleChangedApps.isEmpty()) {
            return;
        }

        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            return;
        }

        scheduleCallbackTask(callbacks -> bindTitleChangedApps(titleChangedApps, callbacks));
    }

    /**
     * Sets the one-shot report flag, used when the package's first install or update should be
     * counted once by AppIconShortcutStatisticsManager.
     */
    public OplusPackageUpdatedTask(
            int op, UserHandle user, boolean isTriggerReport, String... packages) {
        this(op, user, packages);
        mIsTriggerReport = isTriggerReport;
    }

    /**
     * Sends a single card notification with the app's package, class, user id and title; a null
     * title becomes "". Callers have already dropped apps with a null target component.
     */
    private void notifyCardAppEditChanged(AppInfo appEdited, int type) {
        ComponentName componentName = appEdited.getTargetComponent();
        String packageName = componentName.getPackageName();
        String className = componentName.getClassName();
        int userId = appEdited.user.getIdentifier();
        if (userId == CLONE_APP_USERID) {
            // skip clone app
            return;
        }
        String title = appEdited.title != null ? appEdited.title.toString() : "";

        AppSuggestNopaddingHelper.notifyAppEditChanged(
                packageName, className, userId, title, type, false);
    }

    /**
     * Also stores the install reason, which only OP_ADD passes on, and only when appsList is an
     * OplusAllAppsList.
     */
    public OplusPackageUpdatedTask(
            int op, UserHandle user, boolean isTriggerReport, int installReason, String... packages) {
        this(op, user, isTriggerReport, packages);
        mInstallReason = installReason;
    }

    /**
     * Runs the op in stages: the switch changes the apps list and picks a FlagOp; added and
     * modified apps are bound; removed components are gathered; workspace items and widgets are
     * reprocessed; items for removed packages are deleted. Each stage reads data that the stages
     * before it filled in.
     */
    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList appsList) {
        Context context = app.getContext();
        ChildrenModeManager childrenModeManager = ChildrenModeManager.getInstance(context);
        boolean isChildrenMode = childrenModeManager.isInChildrenMode();

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                    TAG,
                    "PackageUpdatedTask: In children mode: "
                            + isChildrenMode
                            + ", In loading and binding: "
                            + app.getModel().isModelLoaded());
        }

        // In children mode, adds and hide-clear-cache ops are dropped before any state changes.
        if (isChildrenMode) {
            if (mOp == OP_ADD || mOp == OP_HIDE_CLEAR_CACHE) {
                LogUtils.i(TAG, "In children mode, don't handle OP_ADD or OP_HIDE_CLEAR_CACHE");
                return;
            }
        }

        final IconCache iconCache = app.getIconCache();

        final int N = mPackages.length;
        FlagOp flagOp = FlagOp.NO_OP;
        // The package list, held as a set, is used for matching and also as the set of changed
        // packages for icon refresh and widget restore.
        final HashSet<String> removedPackages = new HashSet<>(Arrays.asList(mPackages));
        Predicate<ItemInfo> updateMatcher;
        // A user-availability change matches every item of mUser; every other op matches only the
        // listed packages for mUser.
        if (mOp == OP_USER_AVAILABILITY_CHANGE) {
            updateMatcher = ItemInfoMatcher.ofUser(mUser);
        } else {
            updateMatcher = ItemInfoMatcher.ofPackages(removedPackages, mUser);
        }

        boolean isInMultiAppMode = FeatureOption.isSupportMultiApp
                && UserCache.INSTANCE.get(context).isSystemUser();
        // As the system user with multi-app support and outside children mode, the matcher also
        // accepts the same packages under each added multi-app user.
        if (!isChildrenMode && isInMultiAppMode) {
            List<Integer> ids = new ArrayList<>(
                    MultiAppManager.getInstance().getAddedMultiAppMap().keySet());
            for (int id : ids) {
                updateMatcher = updateMatcher.or(ItemInfoMatcher.ofPackages(removedPackages,
                        MultiAppManager.getInstance().getUserHandleById(id)));
            }
        }

        // With a work profile, the packages under the profile user match too; packageMatcher is
        // what the flag updates and processWorkspaceItem use.
        final Predicate<ItemInfo> packageMatcher = UserCache.INSTANCE.get(context).hasWorkProfile()
                ? updateMatcher.or(ItemInfoMatcher.ofPackages(
                        removedPackages, UserCache.INSTANCE.get(context).getProfileUserHandler()))
                : updateMatcher;

        // Launcher-entry count per package, filled by OP_ADD (after adding) and OP_UPDATE (before
        // updating), and read by processWorkspaceItem.
        HashMap<String, Integer> notifiedPackages = new HashMap<>();
        ArrayList<AppInfo> noPositionAddApps = new ArrayList<>();
        DeepProtectedAppsManager deepProtectedAppsManager =
                DeepProtectedAppsManager.getInstance(context);

        if (LogUtils.isLoggableInfo()) {
            StringBuilder sb = new StringBuilder(
                    "mOp = " + mOp + ", mUser = " + mUser
                            + ", currUser = " + android.os.Process.myUserHandle() + ", pkgs = ");
            CallerLogUtils.a(Arrays.toString(mPackages), TAG, sb);
        }

        // Filled during OP_UPDATE by the remove tracker and after the switch for OP_UPDATE; a
        // component in this set drives both intent rewriting and final removal.
        HashSet<ComponentName> removedComponents = new HashSet<>();
        // The activity list returned per package by addPackage or updatePackage, used by
        // processWorkspaceItem for load progress.
        HashMap<String, List<LauncherActivityInfo>> installedInfos = new HashMap<>();
        HashMap<AppInfo, String> titleChangedApps = new HashMap<>();
        HashMap<AppInfo, BitmapInfo> iconChangedApps = new HashMap<>();
        switch (mOp) {
            case OP_ADD:
                for (int i = 0; i < N; i++) {
                    if (LogUtils.isTemporaryLogging()) {
                        ValueDebugLogs.logBuilder(new StringBuilder("mAllAppsList.addPackage ").append(mPackages[i])
                                .append(", mUser:").append(mUser).append(", mInstallReason:"),
                                mInstallReason, TAG);
                    }

                    iconCache.updateIconsForPkg(mPackages[i], mUser);
                    // The package is removed before it is added, so leftover entries from an
                    // earlier install or download are replaced rather than duplicated; the
                    // download manager is told of the add when download progress is enabled.
                    if (FeatureFlags.PROMISE_APPS_IN_ALL_APPS.get()) {
                        appsList.removePackage(mPackages[i], mUser);
                    }
                    if (!FeatureOption.INSTANCE.isDisableDownloadProgress()) {
                        appsList.removePackage(mPackages[i], mUser);
                        DownloadAppsManager.getInstance(context).onPackageUpdateTask(OP_ADD, mPackages[i]);
                    }
                    if (FeatureOption.getSIsSupportFolderContentRecommend()) {
                        FolderRecommendUtils.removeMarketInfoByPkgName(mPackages[i], true);
                    }

                    // Only OplusAllAppsList keeps the install reason; the plain list adds without
                    // it.
                    if (appsList instanceof OplusAllAppsList) {
                        // record install reason when add package
                        installedInfos.put(mPackages[i],
                                ((OplusAllAppsList) appsList).addPackage(
                                        context, mPackages[i], mUser, mInstallReason));
                    } else {
                        installedInfos.put(mPackages[i],
                                appsList.addPackage(context, mPackages[i], mUser));
                    }

                    // Counted after the add, so a package with two launcher activities stores 2.
                    List<AppInfo> matchedApps =
                            appsList.findAppInfoByPackageName(mPackages[i], mUser);
                    if (matchedApps != null && !matchedApps.isEmpty()) {
                        notifiedPackages.put(mPackages[i], matchedApps.size());
                    }

                    DotUtils.addItemToNumberBadgeSupportPackageList(mPackages[i]);
                    LauncherAssetManager.getInstance(context)
                            .addInstalledAppCategory(mPackages[i]);
                    LauncherAssetManager.getInstance(context)
                            .addInstalledAppLaunchCount(mPackages[i]);
                    // The arrange backup model gets the whole added list so far, which grows as
                    // each package in the loop is added.
                    updateBackupModelIfInArrangeMode(appsList.added, mUser);
                }
                // Items of an added package lose FLAG_AUTOINSTALL_ICON; a non-NO_OP flagOp also
                // makes the workspace pass run.
                flagOp = FlagOp.NO_OP.removeFlag(WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON);
                break;
            case OP_UPDATE:
                // Collect the removed components during update
                try (SafeCloseable c = appsList.trackRemoves(
                        appInfo -> collectRemovedComponent(removedComponents, appInfo))) {
                    // Every AppInfo that updatePackage removes while this try block is open is
                    // reported to collectRemovedComponent; closing the tracker at the end of the
                    // block stops that reporting.
                    for (int i = 0; i < N; i++) {
                        // In children mode, packages outside the children-mode list only notify
                        // the download manager and are not updated.
                        if (isChildrenMode && !childrenModeManager.inChildrenModeApps(mPackages[i])) {
                            LogUtils.i(TAG, "OP_UPDATE: in children mode apps, skip: " + mPackages[i]);
                            DownloadAppsManager.getInstance(context).onPackageUpdateTask(OP_UPDATE, mPackages[i]);
                            continue;
                        }

                        // A protected package gets a fresh icon and its hidden record is updated
                        // with its new-updated state; the usual update below is skipped.
                        if (deepProtectedAppsManager.isPackageProtected(mPackages[i], mUser)) {
                            iconCache.updateIconsForPkg(mPackages[i], mUser);
                            boolean isNew = NewUpdatedAppsManager.getInstance()
                                    .isNewUpdatedApp(mPackages[i]);
                            deepProtectedAppsManager
                                    .updateHiddenPackage(
                                                    mUiExecutor,
                                                    context,
                                                    mPackages[i],
                                                    mUser,
                                                    isNew);
                            continue;
                        }

                        // A package that is hidden only has its hidden state refreshed.
                        if (deepProtectedAppsManager.isPackageHidden(mPackages[i], mUser)) {
                            deepProtectedAppsManager.updatePackageHiddenState(mPackages[i], mUser);
                            continue;
                        }
                        // The AppInfo objects are read before updatePackage, so their old titles
                        // and bitmaps can be compared with the values afterwards.
                        ArrayList<AppInfo> updateAppList =
                                appsList.findAppInfoByPackageName(mPackages[i], mUser);
                        int appInfoOld = 0;
                        if (updateAppList != null) {
                            appInfoOld = updateAppList.size();
                        }
                        ArrayList<String> titleOldList = getAppInfoTitles(updateAppList);
                        ArrayList<BitmapInfo> bitmapOldList = getAppInfoBitmaps(updateAppList);
                        // Stores the count from before the update; processWorkspaceItem reads it
                        // to tell whether the package had a single launcher entry.
                        notifiedPackages.put(mPackages[i], appInfoOld);
                        DownloadAppsManager.getInstance(context)
                                .onPackageUpdateTask(OP_UPDATE, mPackages[i]);
                        if (FeatureOption.getSIsSupportFolderContentRecommend()) {
                            FolderRecommendUtils.removeMarketInfoByPkgName(mPackages[i], true);
                        }

                        // With multi-app on, children mode skips the package here, before
                        // installedInfos is filled, and an added multi-app copy is refreshed
                        // first.
                        if (isInMultiAppMode) {
                            if (isChildrenMode) {
                                LogUtils.i(TAG, "OP_UPDATE: in children mode, skip: " + mPackages[i]);
                                continue;
                            } else { // multi app
                                if (MultiAppManager.getInstance()
                                        .isMultiAppAdded(
                                                mPackages[i],
                                                mUser.getIdentifier())) {
                                    iconCache.updateIconsForPkg(mPackages[i], mUser);
                                    appsList.updatePackage(context, mPackages[i], mUser);
                                }
                            }
                        }
                        // The main icon refresh and list update for mUser; updatePackage's
                        // activity list is kept for progress levels.
                        iconCache.updateIconsForPkg(mPackages[i], mUser);

                        installedInfos.put(mPackages[i],
                                appsList.updatePackage(context, mPackages[i], mUser));
                        // Titles are read again from the same AppInfo objects captured before the
                        // update, so a change shows up only if those objects were changed in
                        // place.
                        ArrayList<String> titleNewList = getAppInfoTitles(updateAppList);
                        if (updateAppList != null) {
                            for (int j = 0; j < updateAppList.size(); j++) {
                                AppInfo updateApp = updateAppList.get(j);
                                if (updateApp != null && updateApp.getTargetComponent() != null) {
                                    noPositionAddApps.add(updateApp);
                                    // Apps are sorted only for indices present in all three lists;
                                    // each such app goes into exactly one map and also into
                                    // noPositionAddApps for the drawer-mode duplicate check.
                                    if (titleOldList.size() > j
                                            && titleNewList.size() > j
                                            && bitmapOldList.size() > j) {
                                        String titleOld = titleOldList.get(j);
                                        String titleNew = titleNewList.get(j);

                                        // An app whose old or new title is empty or unchanged is
                                        // recorded as an icon change with its old bitmap; for
                                        // example, "Mail" to "Mail" goes to iconChangedApps, while
                                        // "Mail" to "Inbox" goes to titleChangedApps with "Mail".
                                        if (titleOld.isEmpty()
                                                || titleNew.isEmpty()
                                                || titleOld.equals(titleNew)) {
                                            iconChangedApps.put(
                                                    updateApp, bitmapOldList.get(j));
                                        } else {
                                            titleChangedApps.put(updateApp, titleOld);
                                        }
                                    }
                                }
                            }
                        }

                        // Widgets for the package and user are refreshed only when a launcher
                        // activity has been created; with pull-up support, the news page check
                        // also runs.
                        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                        if (launcher != null) {
                            launcher.refreshAndBindWidgetsForPackageUser(
                                    new PackageUserKey(mPackages[i], mUser));
                            if (PullUpOperatorManager.getInstance().isSupportPullUp()) {
                                PullUpOperatorManager.getInstance().checkNewsPageIsExit(
                                        launcher, mPackages[i], false);
                            }
                        }

                        // The split-screen title task is queued with the process user, not mUser.
                        LauncherAppState.getInstance(context)
                                .getModel()
                                .enqueueModelUpdateTask(
                                        new UpdateSplitScreenCombinationTitleTask(
                                                android.os.Process.myUserHandle(), context, mPackages[i]));
                        BadgeDataProviderCompat.getInstance(context).removeAppUidCacheItem(
                                new BadgeDataProviderCompat.PackageUidKey(mPackages[i], mUser.getIdentifier()));
                        // update the unread cache when package update
                        NotificationBadgeManager.getInstance().removeBadgeCacheItemWhenPackageUpdate(
                                new PackageUserKey(mPackages[i], mUser));
                    }
                }
                // As with OP_ADD, updated packages drop FLAG_AUTOINSTALL_ICON from their items.
                flagOp = FlagOp.NO_OP.removeFlag(WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON);
                break;
            case OP_REMOVE:
                // Only non-empty package names reach the bulk icon and palette removal; badge,
                // category and launch-count data are cleared for every listed name.
                ArrayList<String> packageDownload = new ArrayList<>();
                for (int i = 0; i < N; i++) {
                    if (!TextUtils.isEmpty(mPackages[i])) {
                        packageDownload.add(mPackages[i]);
                    }
                    DotUtils.removeItemFromNumberBadgeSupportPackageList(mPackages[i], mUser);
                    BadgeDataProviderCompat.getInstance(context).removeAppUidCacheItem(
                            new BadgeDataProviderCompat.PackageUidKey(mPackages[i], mUser.getIdentifier()));
                    // update the unread cache when package removed
                    NotificationBadgeManager.getInstance().removeBadgeCacheItemWhenPackageUpdate(
                            new PackageUserKey(mPackages[i], mUser));
                    CategoryMoveHelper.removeUninstallPackageInDatabase(
                            mApp.getContext(), mPackages[i]);
                    LauncherAssetManager.getInstance(mApp.getContext())
                            .removeInstalledAppCategory(mPackages[i]);
                    LauncherAssetManager.getInstance(mApp.getContext())
                            .removeInstalledAppLaunchCount(mPackages[i]);
                }
                iconCache.removeIconsForPkgs(packageDownload, mUser);
                DrawerIconPalette.INSTANCE.removeIcon(packageDownload, mUser);
                // fall through
            case OP_UNAVAILABLE:
                // Reached by OP_REMOVE through fall-through and by OP_UNAVAILABLE directly; in
                // children mode, packages outside the children-mode list are left alone.
                for (int i = 0; i < N; i++) {
                    if (isChildrenMode && !childrenModeManager.inChildrenModeApps(mPackages[i])) {
                        CallerLogUtils.a(mPackages[i], TAG,
                                new StringBuilder("OP_UNAVAILABLE: in children mode apps, skip: "));
                        continue;
                    }

                    appsList.removePackage(mPackages[i], mUser);

                    // Download icons are cleared only when mUser is not the multi-app user; for
                    // the multi-app user in children mode, the rest of this package's handling is
                    // skipped.
                    if (!MultiAppManager.getInstance().isMultiAppUserEquals(mUser)) {
                        DownloadAppUtils.clearAllDownloadIcons(context, mPackages[i]);
                    } else {
                        if (isChildrenMode) {
                            CallerLogUtils.a(mPackages[i], TAG,
                                    new StringBuilder("OP_UNAVAILABLE: in children mode, skip: "));
                            continue;
                        }
                    }

                    List<Integer> ids = MultiAppManager.getInstance()
                            .isMultiAppAdded(mPackages[i]);
                    DebugLogger.b(TAG, new StringBuilder("execute: mAllAppsList.removePackage user = ")
                            .append(mUser).append(", mult = "), ids.size() > 0);
                    // On a real uninstall for a non-multi-app user, each added multi-app copy is
                    // also unhidden and removed from the list, so clones go away with the main
                    // app.
                    if (mOp == OP_REMOVE) {
                        DeepProtectedAppsManager.getInstance(context)
                                .onPackageUninstalledIfHidden(mPackages[i], mUser);
                        if (!MultiAppManager.getInstance().isMultiAppUserEquals(mUser)) {
                            DownloadAppsManager.getInstance(context).removePackage(mPackages[i]);
                            for (int userId : ids) {
                                DeepProtectedAppsManager.getInstance(context)
                                        .onPackageUninstalledIfHidden(mPackages[i],
                                                MultiAppManager.getInstance()
                                                        .getUserHandleById(userId));
                                appsList.removePackage(mPackages[i],
                                        MultiAppManager.getInstance().getUserHandleById(userId));
                            }
                        }
                    }
                }
                // Unavailable items get FLAG_AUTOINSTALL_ICON; for OP_REMOVE flagOp stays NO_OP
                // and removal is handled by the later delete step.
                flagOp = mOp == OP_UNAVAILABLE
                        ? FlagOp.NO_OP.addFlag(
                                WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON)
                        : flagOp;
                break;
            case OP_SUSPEND:
            case OP_UNSUSPEND:
                // Suspension adds or clears FLAG_DISABLED_SUSPENDED on matching apps and items,
                // and the drawer is told with the same package list.
                flagOp = mOp == OP_SUSPEND
                        ? FlagOp.NO_OP.addFlag(
                                WorkspaceItemInfo.FLAG_DISABLED_SUSPENDED)
                        : FlagOp.NO_OP.removeFlag(
                                WorkspaceItemInfo.FLAG_DISABLED_SUSPENDED);

                updateAppInfoForAllAppsWhenRuntimeFlagChange(
                        Arrays.asList(mPackages),
                        mOp == OP_SUSPEND,
                        WorkspaceItemInfo.FLAG_DISABLED_SUSPENDED);
                appsList.updateDisabledFlags(packageMatcher, flagOp);
                break;
            case OP_USER_AVAILABILITY_CHANGE:
                // Quiet mode is read from a fresh UserManagerState; the drawer gets the packages
                // of every app the matcher accepts.
                final UserManagerState ums = new UserManagerState();
                ums.init(
                        UserCache.INSTANCE.get(context),
                        context.getSystemService(UserManager.class));

                flagOp = ums.isUserQuiet(mUser) ? FlagOp.NO_OP.addFlag(
                                WorkspaceItemInfo.FLAG_DISABLED_QUIET_USER)
                        : FlagOp.NO_OP.removeFlag(
                                WorkspaceItemInfo.FLAG_DISABLED_QUIET_USER);

                updateAppInfoForAllAppsWhenRuntimeFlagChange(
                        getMatcherPackages(packageMatcher, appsList),
                        ums.isUserQuiet(mUser),
                        WorkspaceItemInfo.FLAG_DISABLED_QUIET_USER);
                appsList.updateDisabledFlags(packageMatcher, flagOp);
                // Also records whether any profile is in quiet mode, using flag 2 of the apps
                // list.
                appsList.setFlags(2, ums.isAnyProfileQuietModeEnabled());
                exitDeleteState();
                break;
            case OP_HIDE_CLEAR_CACHE:
                // Clears cached icons, list entries and palette icons for each package.
                for (int i = 0; i < N; i++) {
                    iconCache.removeIconsForPkg(mPackages[i], mUser);
                    appsList.removePackage(mPackages[i], mUser);
                    DrawerIconPalette.INSTANCE.removeIcon(mPackages[i], mUser);
                }
                break;
            // Op 14 removes each package through removePackageForHide and drops its palette icon;
            // appsList must be an OplusAllAppsList here.
            case 14:
                for (String packageName : mPackages) {
                    ((OplusAllAppsList) appsList).removePackageForHide(packageName, mUser);
                    DrawerIconPalette.INSTANCE.removeIcon(packageName, mUser);
                }
                break;
            case OP_REMOVE_GREEN_POINT_APPS:
                for (String packageName : mPackages) {
                    LogUtils.d(TAG, "[OP_REMOVE_GREEN_POINT_APPS] pkg: " + packageName);
                    if (deepProtectedAppsManager.isPackageProtected(packageName)) {
                        deepProtectedAppsManager.updateNewUpdatedAppFlag(
                                mUiExecutor,
                                packageName,
                                false /* isNew */);
                        // A protected package updates its hidden record, and also the apps list
                        // when it has multi-app copies; any other package updates the apps list
                        // directly.
                        int mult = MultiAppManager.getInstance().isMultiAppAdded(packageName).size();
                        if (mult > 0) {
                            ((OplusAllAppsList) appsList).updateNewUpdatedAppFlag(
                                    packageName, false /* isNew */);
                        }
                    } else {
                        ((OplusAllAppsList) appsList).updateNewUpdatedAppFlag(
                                packageName, false /* isNew */);
                    }
                }
                // Removing flag 1024 makes the workspace pass run, where setPointAheadIconText
                // clears mIsNewUpdated on matching items.
                flagOp = FlagOp.NO_OP.removeFlag(1024);
                break;
            case OP_ADD_GREEN_POINT_APPS:
                for (String packageName : mPackages) {
                    LogUtils.d(TAG, "[OP_ADD_GREEN_POINT_APPS] pkg: " + packageName);
                    if (deepProtectedAppsManager.isPackageProtected(packageName)) {
                        deepProtectedAppsManager.updateNewUpdatedAppFlag(
                                mUiExecutor,
                                packageName,
                                true /* isNew */);
                    } else {
                        ((OplusAllAppsList) appsList).updateNewUpdatedAppFlag(
                                packageName, true /* isNew */);
                    }
                }
                // Adding flag 1024 runs the same pass and sets mIsNewUpdated.
                flagOp = FlagOp.NO_OP.addFlag(1024);
                break;
            // Op 18 first collects every AppInfo of mUser whose target package is listed, then
            // asks PackageDeleteManager to uninstall each one.
            case 18:
                ArrayList<AppInfo> appInfos = new ArrayList<>(mPackages.length);
                for (String packageName : mPackages) {
                    for (AppInfo info : appsList.data) {
                        if (packageName.equals(info.getTargetPackage()) && info.user.equals(mUser)) {
                            appInfos.add(info);
                        }
                    }
                }
                for (AppInfo appInfo : appInfos) {
                    PackageDeleteManager.getInstance(context).uninstallApp(appInfo);
                }
                break;
            default:
                break;
        }

        // With a COTA customizer, added apps that bring a launcher layout make it reset the
        // database and reload.
        Customizer customizer = DefaultWorkspaceHelper.getCustomizer();
        if (customizer instanceof GeneralCotaCustomizer) {
            if (GeneralCotaCustomizer.isLauncherLayoutAdded(context, appsList.added)) {
                ((GeneralCotaCustomizer) customizer).resetDatabaseAndReload(context);
            }
        }

        final ArrayList<AppInfo> updatedApps = new ArrayList<>();
        // Copied before appsList.removed is cleared below, because the multi-app collection, the
        // OP_UPDATE check and filterRemoveAppsWhenUpdate all need it.
        final ArrayList<AppInfo> removedList = new ArrayList<>(appsList.removed);
        // for multiApp, get the to be removed package from allAppsList.
        final HashSet<String> removedMultiAppPackages = new HashSet<>();

        updatedApps.addAll(appsList.added);
        ArrayList<AppInfo> noPositionAdd = new ArrayList<>();
        // updatedApps later gets the modified apps as well, while noPositionAdd keeps only the
        // added ones for workspace placement.
        noPositionAdd.addAll(appsList.added);
        if (!noPositionAdd.isEmpty()) {
            boolean loaded = app.getModel().isModelLoaded();
            DebugLog2.a("handle added appinfo, inLoaded = ", TAG, loaded);
            // Before the model has loaded, added apps are stored as workspace items in
            // mNoPositionList, so placement waits for loading rather than binding now.
            if (!loaded) {
                synchronized (dataModel) {
                    for (AppInfo info : noPositionAdd) {
                        WorkspaceItemInfo toAdd = info.makeWorkspaceItem(getModelWriter().mContext);
                        dataModel.mBgDataModelHelper.mNoPositionList.add(toAdd);
                    }
                }
            } else {
                ArrayList<ItemInfo> shouldAdd =  new ArrayList<>();
                // Only OP_UPDATE in drawer mode filters through
                // getShouldAddInDrawerModeWhenUpdate; every other op, or workspace mode, adds all
                // added apps.
                if (mOp == OP_ADD || mOp != OP_UPDATE || !LauncherModeManager.getInstance().isInDrawerMode()) {
                    shouldAdd.addAll(noPositionAdd);
                } else {
                    shouldAdd.addAll(getShouldAddInDrawerModeWhenUpdate(
                            context, noPositionAddApps, noPositionAdd));
                }

                LogUtils.i(TAG, "bindAppsAddedToWorkspace -- shouldAdd.size = " + shouldAdd.size());

                if (shouldAdd.size() > 0) {
                    for (ItemInfo itemInfo : shouldAdd) {
                        AppInfo info = (AppInfo) itemInfo;
                        // The first added app with a screen id other than -1 sends the one-shot
                        // report; each app's install reason is updated on an OplusLauncherModel.
                        if (mIsTriggerReport && info.screenId != -1) {
                            mIsTriggerReport = false;
                            AppIconShortcutStatisticsManager.getInstance()
                                    .statsAppChangedToInstalled(info);
                        }
                        if (mModel instanceof OplusLauncherModel) {
                            // update package install reason after update
                            ((OplusLauncherModel) mModel).updatePackageInstallReason(info);
                        }
                    }
                    scheduleCallbackTask(callbacks -> bindAddedAppsToWorkspace(shouldAdd, callbacks));
                }
            }
        }
        // Cleared so these entries are not handled again; the modified list is moved and cleared
        // the same way.
        appsList.added.clear();

        updatedApps.addAll(appsList.modified);
        appsList.modified.clear();

        // For updated apps, the customizer may check them, missing titles are loaded for them and
        // the whole list, the apps are bound, and each package/user is reported to the badge
        // provider.
        if (!updatedApps.isEmpty()) {
            if ((customizer instanceof GeneralCustomizer)
                    && AppFeatureUtils.INSTANCE.isLayoutSpCustomize()) {
                GeneralCustomizer defaultCustomizer = (GeneralCustomizer) customizer;
                defaultCustomizer.checkUpdateApp(updatedApps, context);
            }
            loadTitleAndIconIfNeeded(context, updatedApps);
            loadTitleAndIconIfNeeded(context, appsList.data);
            scheduleCallbackTask(callbacks -> bindAddedOrUpdatedApps(updatedApps, callbacks));
            for (AppInfo info : updatedApps) {
                String packageName = info.getTargetComponent().getPackageName();
                UserHandle user = info.user;
                BadgeDataProviderCompat.getInstance(context).onPackageUpdate(
                        packageName, user);
            }
        }
        // Install reasons for the task's packages are queued for delayed removal, depending on the
        // op.
        appsList.removed.clear();
        if (mModel instanceof OplusLauncherModel) {
            ((OplusLauncherModel) mModel).removePackagesInstallReasonDelay(
                    mPackages, mUser, mOp, "PackageUpdateTask");
        }

        // Collect removed multiApp packages.
        if (UserCache.INSTANCE.get(context).isSystemUser() && !MultiAppManager.getInstance()
                .isMultiAppUserEquals(mUser)) {
            // Multi-app packages in the removed list are collected only when running as the system
            // user for a user other than the multi-app one.
            for (AppInfo info : removedList) {
                if (MultiAppManager.getInstance().isMultiAppUserEquals(info.user)) {
                    String removedPackage =
                            info.componentName != null ? info.componentName.getPackageName() : "";
                    if (!TextUtils.isEmpty(removedPackage)) {
                        LogUtils.d(TAG, "removedMultiAppPackages add: " + removedPackage);
                        removedMultiAppPackages.add(removedPackage);
                    }
                }
            }
        }
        // After an update, a removed component is marked for deletion unless it is still upgrading
        // or expanding with an enabled activity; an unknown component counts as invalid.
        if (mOp == OP_UPDATE) {
            for (AppInfo info : removedList) {
                boolean targetValid;
                try {
                    targetValid = OplusLauncherAppsCompat.getInstance(context)
                            .isActivityEnabledForProfile(info.componentName, info.user);
                } catch (IllegalArgumentException e) {
                    targetValid = false;
                    LogUtils.e(TAG, " unknown component " + e.getMessage());
                }

                if (!info.mInstallState.isUpgradingType()
                        && !info.mInstallState.isOplusExpansionsType()
                        || !targetValid) {
                    LogUtils.i(TAG, "removedComponents --add: " + info.componentName);
                    removedComponents.add(info.componentName);
                }
            }
        }
        // The drawer callbacks and card notifications read the title and icon maps filled in
        // OP_UPDATE; for other ops the maps are empty and these calls return early.
        updateAppInfoForAllAppsWhenTitleChange(titleChangedApps);
        updateAppInfoForAllAppsWhenIconChange(iconChangedApps);
        notifyCardAppEditChanged(context, titleChangedApps, iconChangedApps);
        bindApplicationsIfNeeded();

        // Update shortcut infos
        final IntSet removeIds = new IntSet();
        final IntSet forceKeepShortcuts = new IntSet();
        // Workspace items are walked only when apps were added or removed, or some flag change
        // applies. Ops whose FlagOp stays NO_OP, other than OP_ADD and OP_REMOVE, skip this pass
        // entirely.
        if (mOp == OP_ADD || mOp == OP_REMOVE || flagOp != FlagOp.NO_OP) {
            final ArrayList<WorkspaceItemInfo> updatedWorkspaceItems = new ArrayList<>();
            final ArrayList<LauncherAppWidgetInfo> restoredWidgets = new ArrayList<>();
            // Only add and update can make a new APK available, which unlocks promise resolution
            // and intent rewriting in processWorkspaceItem.
            final boolean isNewApkAvailable = mOp == OP_ADD || mOp == OP_UPDATE;
            // flagOp is reassigned inside the switch, so it is copied to a final local for the
            // lambda.
            final FlagOp itemFlagOp = flagOp;
            // The item walk, edits, widget restore updates and database writes happen under the
            // dataModel lock; binding and removal run after the lock is released.
            synchronized (dataModel) {
                dataModel.forAllWorkspaceItemInfos(
                        mUser,
                        si -> {
                            processWorkspaceItem(context,
                                    removedPackages,
                                    packageMatcher,
                                    forceKeepShortcuts,
                                    isNewApkAvailable,
                                    removeIds,
                                    notifiedPackages,
                                    removedComponents,
                                    appsList,
                                    installedInfos,
                                    iconCache,
                                    itemFlagOp,
                                    updatedWorkspaceItems,
                                    si);
                        });
                // The app customizer gets the updated items first, then each item clears its morph
                // icon cache except the one for its current span.
                AppCustomizerManager.getInstance()
                        .reqUpdateWorkspaceItemInfo(app.getContext(), updatedWorkspaceItems);
                for (WorkspaceItemInfo wi : updatedWorkspaceItems) {
                    wi.clearMorphIconCacheExceptSelf(
                            IconUtils.switchInfo2IconSpe(wi.getSpanX(), wi.getSpanY()));
                }
                // Update widgets
                for (LauncherAppWidgetInfo widget : dataModel.appWidgets) {
                    // A widget is marked restored when it belongs to mUser, its provider was not
                    // ready, and its provider package is among the task's packages.
                    if (mUser.equals(widget.user)
                            && widget.hasRestoreFlag(LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY)
                            && removedPackages.contains(widget.providerName.getPackageName())) {
                        // Clears the bits in 0xa and sets 4; for example, a status of 10 becomes 4
                        // and a status of 1 becomes 5.
                        widget.restoreStatus = (widget.restoreStatus & ~0xa) | 4;
                        restoredWidgets.add(widget);
                        getModelWriter().updateItemInDatabase(widget);
                    }
                }
            }
            // Updated items are bound first, then items marked invalid during the walk are deleted
            // by id.
            bindUpdatedWorkspaceItems(updatedWorkspaceItems);
            if (!removeIds.isEmpty()) {
                deleteAndBindComponentsRemoved(ItemInfoMatcher.ofItemIds(removeIds),
                        "removed because the target component is invalid");
            }
            if (!restoredWidgets.isEmpty()) {
                scheduleCallbackTask(callbacks -> bindRestoredWidgets(restoredWidgets, callbacks));
            }
        }
        HashSet<String> targetPkgs = new HashSet<>();

        // Remove, op 14 and hide-clear-cache delete the items of every listed package.
        if (mOp == OP_REMOVE || mOp == 14 || mOp == OP_HIDE_CLEAR_CACHE) {
            Collections.addAll(targetPkgs, mPackages);
        } else {
            if (mOp == OP_UPDATE) {
                for (int i = 0; i < N; i++) {
                    if (!OplusLauncherAppsCompat.getInstance(context)
                            .isPackageEnabledForProfile(mPackages[i], mUser)) {
                        // On update, a package that is no longer enabled for mUser becomes a
                        // deletion target, unless the app is restoring.
                        if (!app.isAppRestoring()) {
                            StringBuilder sb = new StringBuilder("add remove package :");
                            CallerLogger.a(mPackages[i], TAG, sb);
                            targetPkgs.add(mPackages[i]);
                        } else {
                            StringBuilder sb = new StringBuilder("app restoring, ignore remove package :");
                            CallerLogger.a(mPackages[i], TAG, sb);
                        }
                    }
                    // Every updated package also refreshes search widget enablement, invalid
                    // widget views and, with a launcher, the bottom search host.
                    ExportBottomSearch.setSearchWidgetEnableIfNeeded(context, mPackages[i]);
                    removeInvalidWidgetIfNeeded(mPackages[i], mUser);
                    // if bottom search enable package change
                    // refresh bottom search host
                    if (mModel.getLauncher() != null) {
                        BottomSearchManager.INSTANCE.dealBottomSearchHostUpdate(
                                mModel.getLauncher(), mPackages[i], mUiExecutor);
                    }
                }
            }
        }

        LogUtils.d(
                TAG,
                "removedPackages: ",
                targetPkgs,
                ", removedComponents: ",
                removedComponents,
                ", removedMultiAppPackages: ",
                removedMultiAppPackages,
                ", forceKeepShortcuts: ",
                forceKeepShortcuts);

        // Deletion runs only when a package or component has to go; the matcher is rebuilt from
        // targetPkgs rather than the earlier update matcher.
        if (!targetPkgs.isEmpty() || !removedComponents.isEmpty()) {
            updateMatcher = ItemInfoMatcher.ofPackages(targetPkgs, mUser, true);
            // Add removed multiApp packages to updateMatcher, use userHandle
            // from multiApp manager.
            List<Integer> multiUserIds = new ArrayList<>(
                    MultiAppManager.getInstance().getAddedMultiAppMap().keySet());
            // Removed multi-app packages are matched under every added multi-app user.
            for (int multiUserId : multiUserIds) {
                updateMatcher = updateMatcher.or(ItemInfoMatcher.ofPackages(
                        removedMultiAppPackages, MultiAppManager.getInstance()
                                .getUserHandleById(multiUserId), true));
            }
            // Deletes items of the target packages or removed components, except force-kept web-UI
            // shortcuts; those are kept whatever else matches.
            deleteAndBindComponentsRemoved(
                    updateMatcher
                            .or(ItemInfoMatcher.ofComponents(
                                    removedComponents, mUser, true))
                            .and(ItemInfoMatcher.ofItemIds(forceKeepShortcuts).negate()),
                    "removed because the corresponding package or component is removed");

            com.android.launcher.Launcher launcher = mModel.getLauncher();
            if (launcher != null) {
                // Cards and widgets of the target packages are removed on the UI executor, and the
                // packages are dropped from the install queue.
                mUiExecutor.execute(
                        () -> removeCardAndWidgetsForPackages(launcher, targetPkgs));
            }

            ItemInstallQueue.INSTANCE.get(context).removeFromInstallQueue(targetPkgs, mUser);
        }
        // Runs after deletion, once updatedApps holds both the added and modified lists.
        filterRemoveAppsWhenUpdate(context, removedList, updatedApps);
        // Refresh the taskbar dock recent task data
        if (FeatureOption.getSIsSupportTaskBar()
                && !AppFeatureUtils.INSTANCE.isTaskbarCombineIconDisable()) {
            ExpandDataManager.updateDockerRecentTaskData(context.getApplicationContext(), true, false);
        }
        // After an add, the widgets model is refreshed for each package and user, and the updated
        // widgets are bound.
        if (mOp == OP_ADD) {
            for (int i = 0; i < N; i++) {
                dataModel.widgetsModel.update(app, new PackageUserKey(mPackages[i], mUser));
            }
            bindUpdatedWidgets(dataModel, true);
        }
    }
}
