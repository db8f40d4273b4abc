/*
 * Applies one download or install progress report for a package to the launcher's in-memory app
 * list, home-screen shortcuts and widgets, then schedules UI callbacks and database writes.
 * execute first decides whether the package already counts as installed; if so it can only report
 * an instant app as added, and then stops. Otherwise, unless the state reports installed, it goes
 * on only while the download manager still lists the package. Under the app-list lock it turns
 * matching AppInfo entries into PromiseAppInfo and refreshes progress, state and icon of promise
 * entries. Under the data-model lock it updates matching shortcuts and widgets and persists
 * changed shortcuts through the model writer.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import com.android.common.util.PackageUtils;
import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.InstantAppResolver;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Each task carries one report, and execute writes back into that same object (mComponentName and
 * mIcon), so the caller's instance is changed by running the task.
 */
public class OplusPackageInstallStateChangedTask extends BaseModelUpdateTask {

    private static final boolean DEBUG = false;

    private static final String TAG = "OplusPackageInstallStateChangedTask";
    /**
     * Source of package name, state, progress, icon path, item type and install source for every
     * update below; also used as scratch space for the loaded icon.
     */
    private final OplusPackageInstallInfo mInstallInfo;

    public OplusPackageInstallStateChangedTask(OplusPackageInstallInfo info) {
        mInstallInfo = info;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG, String.format("execute start,mInstallInfo:%s,", mInstallInfo));
        }
        // 1000: install finished
        boolean isPackageInstalled = mInstallInfo.mState.value() == 1000;
        // When the state is not the finished code, an installing or merge state is checked against
        // the package manager, so a stale report for a package that is already installed still
        // takes the early return below.
        if (!isPackageInstalled) {
            if (mInstallInfo.mState.isInstallingState() || mInstallInfo.mState.isMergePackageState()) {
                // The package may already be installed while the state still says installing
                isPackageInstalled = PackageUtils.isPackageInstalled(
                        app.getContext(), mInstallInfo.mPackageName
                );
                if (isPackageInstalled && LogUtils.isLoggableDebug()) {
                    LogUtils.d("InstallApp", TAG, String.format("installing state but apk is installed.mInstallInfo:%s,", mInstallInfo));
                }
            }
        }

        // An installed package ends the task here: the only work left is reporting an instant app
        // as added for this process's user, and a NameNotFoundException, meaning the package is
        // gone again, is ignored.
        if (isPackageInstalled) {
            try {
                PackageManager packageManager = app.getContext().getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(mInstallInfo.mPackageName, 0);
                final InstantAppResolver instantAppResolver = InstantAppResolver.newInstance(app.getContext());
                if (instantAppResolver.isInstantApp(appInfo)) {
                    app.getModel().onPackageAdded(appInfo.packageName, Process.myUserHandle());
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
            return;
        }

        // States that do not report installed continue only while the download manager tracks the
        // package, so progress for unknown downloads is dropped with a log line.
        if (!mInstallInfo.mState.isInstalled()) {
            boolean isPkgExistInDownloadAppList = DownloadAppsManager.getInstance(app.getContext()).isPkgExistInDownloadAppList(mInstallInfo.mPackageName);
            if (!isPkgExistInDownloadAppList) {
                LogUtils.d("InstallApp", TAG, "Don`t update install state." + mInstallInfo);
                return;
            }
        }

        // The whole app-list pass holds this lock; the three result collections are filled here
        // and are read only by the callbacks scheduled at its end.
        synchronized (apps) {
            HashSet<PromiseAppInfo> promiseAppToUpdate = new HashSet<>();
            List<Pair<AppInfo, PromiseAppInfo>> appInfoToPromiseAppInfoList = null;
            ArrayList<AppInfo> appsToRemove = new ArrayList<>();
            ArrayList<AppInfo> updatedApps = new ArrayList<>();
            // 以下逻辑处理的是已经安装的并且在下载安装中的app的下载安装icon显示更新信息
            for (int i = 0, len = apps.data.size(); i < len; i++) {
                AppInfo appInfo = apps.data.get(i);
                final ComponentName componentName = appInfo.getTargetComponent();
                // Only non-promise entries of this package qualify, and only when the report or
                // the entry's own state comes from the app store; such an entry is paired with a
                // new PromiseAppInfo built from the report.
                if (componentName != null && componentName.getPackageName().equals(mInstallInfo.mPackageName) && !(appInfo instanceof PromiseAppInfo)) {
                    if (mInstallInfo.mState.isFromOplusAppStore() || appInfo.mInstallState.isFromOplusAppStore()) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("InstallApp", TAG, "appinfo is not PromiseAppInfo,and in downloading/installing state." + appInfo);
                        }
                        //把OplusPackageInstallInfo变为PromiseAppInfo
                        mInstallInfo.mComponentName = appInfo.componentName;
                        // mComponentName was set just above, so the promise entry takes this
                        // entry's component; a null result is skipped and left unpaired.
                        PromiseAppInfo promiseAppInfo = apps.addPromiseAppForUpdatingApp(app.getContext(),
                                mInstallInfo, appInfo.user);
                        // Created lazily, so a null list after the loop means no entry was
                        // converted.
                        if (appInfoToPromiseAppInfoList == null) {
                            appInfoToPromiseAppInfoList = new ArrayList<>();
                        }
                        // 这里单独写了一个内存中保留的AppInfo的转为PromiseAppInfo的对象，便于下面操作
                        if (promiseAppInfo != null) {
                            promiseAppInfo.level = mInstallInfo.mProgress;
                            appInfoToPromiseAppInfoList.add(new Pair<>(appInfo, promiseAppInfo));
                        }
                    }
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("InstallApp", TAG, "appInfoToPromiseAppInfoList:" + appInfoToPromiseAppInfoList);
            }
            if (appInfoToPromiseAppInfoList != null) {
                // Each promise replacement is reported as added or updated, and its original
                // AppInfo is passed to removePromiseApp; this happens after the loop that indexed
                // apps.data.
                for (Pair<AppInfo, PromiseAppInfo> appInfoToPromiseAppInfo : appInfoToPromiseAppInfoList) {
                    updatedApps.add(appInfoToPromiseAppInfo.second);
                    apps.removePromiseApp(appInfoToPromiseAppInfo.first);
                }
            }
            // 然后重新遍历
            for (int i = apps.data.size() - 1; i >= 0; i--) {
                // The backward walk keeps the indices still to be visited valid if
                // removePromiseApp drops the current entry from apps.data.
                AppInfo appInfo = apps.data.get(i);
                ComponentName componentName = appInfo.getTargetComponent();
                if (componentName != null && componentName.getPackageName().equals(mInstallInfo.mPackageName)) {
                    if (appInfo instanceof PromiseAppInfo) {
                        PromiseAppInfo promiseAppInfo = (PromiseAppInfo) appInfo;
                        LogUtils.isLoggableDebug();
                        // When neither the report nor the entry is from the app store, only the
                        // generic codes act: downloading updates progress, install failed removes
                        // the promise, and any other code leaves it untouched.
                        if (!mInstallInfo.mState.isFromOplusAppStore() && !promiseAppInfo.mInstallState.isFromOplusAppStore()) {
                            // 1001: downloading
                            if (mInstallInfo.mState.getInstallState() == 1001) {
                                promiseAppInfo.level = mInstallInfo.mProgress;
                                promiseAppToUpdate.add(promiseAppInfo);
                            // 1002: install failed
                            } else if (mInstallInfo.mState.getInstallState() == 1002) {
                                apps.removePromiseApp(appInfo);
                                appsToRemove.add(appInfo);
                            }
                        } else {
                            // App-store case: while downloading or installing, the promise takes
                            // the reported progress and state, and its icon is reloaded if it
                            // still shows the default download icon, has no bitmap, or its path
                            // differs from the report's.
                            if (mInstallInfo.mState.isStillInDownloading() || mInstallInfo.mState.isInstallingState()) {
                                promiseAppInfo.level = mInstallInfo.mProgress;
                                promiseAppInfo.mInstallState.reset(mInstallInfo.mState.value());
                                boolean needToReplaceIcon = (appInfo.bitmap != null && DownloadAppUtils.isDefaultDownloadIcon(appInfo.bitmap.icon));
                                LogUtils.isLoggableDebug();
                                if (!needToReplaceIcon) {
                                    // For example, a custom bitmap whose path equals the report's
                                    // path is kept, while a different path forces a reload.
                                    needToReplaceIcon = !TextUtils.equals(appInfo.mIconPath, mInstallInfo.mIconPath) || appInfo.bitmap == null;
                                }
                                if (needToReplaceIcon) {
                                    // An empty reported path keeps the entry's old path; if that
                                    // is empty too, no file is read and whatever mIcon the report
                                    // already held is applied.
                                    if (!TextUtils.isEmpty(mInstallInfo.mIconPath)) {
                                        appInfo.mIconPath = mInstallInfo.mIconPath;
                                    }
                                    String iconFilePath = appInfo.mIconPath;
                                    if (!TextUtils.isEmpty(iconFilePath)) {
                                        mInstallInfo.mIcon = DownloadAppUtils.loadIconFromIconPath(app.getContext(), iconFilePath, true);
                                    }
                                    if (mInstallInfo.mIcon != null) {
                                        appInfo.bitmap = BitmapInfo.fromBitmap(mInstallInfo.mIcon);
                                        appInfo.runtimeStatusFlags |= 0x80000000;
                                    }
                                }
                                promiseAppToUpdate.add(promiseAppInfo);
                            } else {
                                // install failed operation
                                if (mInstallInfo.mState.isInstallFailedState()) {
                                    // Outside downloading and installing, a failed install drops
                                    // the promise; any other state is copied only when its value
                                    // differs, so the UI hears only about real changes.
                                    apps.removePromiseApp(appInfo);
                                    appsToRemove.add(appInfo);
                                } else if (promiseAppInfo.mInstallState.value() != mInstallInfo.mState.value()) {
                                    promiseAppInfo.mInstallState.reset(mInstallInfo.mState.value());
                                    promiseAppToUpdate.add(promiseAppInfo);
                                }
                            }
                        }
                    }
                }
            }


            // One progress callback per changed promise; the HashSet keeps a promise added twice
            // from producing two callbacks.
            if (!promiseAppToUpdate.isEmpty()) {
                for (PromiseAppInfo appInfo : promiseAppToUpdate) {
                    scheduleCallbackTask(callbacks -> callbacks.bindIncrementalDownloadProgressUpdated(appInfo));
                }
            }

            if (!appsToRemove.isEmpty()) {
                scheduleCallbackTask(callbacks -> callbacks.bindAppInfosRemoved(appsToRemove));
            }

            // The callback gets a copy of updatedApps, and apps.added is cleared only when
            // something was reported.
            ArrayList<AppInfo> addedOrUpdatedApps = new ArrayList<>(updatedApps);
            if (!addedOrUpdatedApps.isEmpty()) {
                scheduleCallbackTask(callbacks -> callbacks.bindAppsAddedOrUpdated(addedOrUpdatedApps));
                apps.added.clear();
            }
        }

        // Second phase under the data-model lock: matching shortcuts and widgets are updated in
        // place and gathered into updateItem for a single restore-items callback.
        synchronized (dataModel) {
            HashSet<ItemInfo> updateItem = new HashSet<>();
            for (ItemInfo itemInfo : dataModel.itemsIdMap) {
                if (!(itemInfo instanceof WorkspaceItemInfo)) {
                    continue;
                }

                // Only application shortcuts are considered; other WorkspaceItemInfo types are
                // skipped.
                if (itemInfo.itemType == Favorites.ITEM_TYPE_APPLICATION) {
                    WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) itemInfo;
                    final ComponentName componentName = workspaceItemInfo.getTargetComponent();
                    if (mInstallInfo.mState.isFromOplusAppStore() || itemInfo.mInstallState.isFromOplusAppStore()) {
                        // App-store branch: the shortcut must target this package and must not
                        // carry status flag 8.
                        if (componentName != null && mInstallInfo.mPackageName.equals(componentName.getPackageName()) && !workspaceItemInfo.hasStatusFlag(8)) {
                            boolean needUpdate = false;

                            LogUtils.isLoggableDebug();

                            // For an upgrade report, or a folder recommendation that is not yet a
                            // promise, the item takes the report's state, item type, install
                            // source and icon path first; because state and path are already
                            // aligned here, the checks below do not set needUpdate for them.
                            if ((mInstallInfo.mState.isUpgradingType() || FolderRecommendUtils.isRecommendItemInfo(workspaceItemInfo)) && !workspaceItemInfo.isPromise()) {
                                // 更新app信息
                                workspaceItemInfo.updateColorDownloadInstallFlag();
                                workspaceItemInfo.mInstallState.reset(mInstallInfo.mState.value());

                                workspaceItemInfo.itemType = mInstallInfo.mItemType;
                                workspaceItemInfo.mInstallSource = mInstallInfo.mInstallSource;
                                workspaceItemInfo.mIconPath = mInstallInfo.mIconPath;
                            }

                            workspaceItemInfo.setInstallProgress(mInstallInfo.mProgress);

                            // needUpdate gathers the reasons to persist: a changed state value, a
                            // non-empty new icon path, or a newly loaded bitmap.
                            if (workspaceItemInfo.mInstallState.value() != mInstallInfo.mState.value()) {
                                workspaceItemInfo.mInstallState.reset(mInstallInfo.mState.value());
                                needUpdate = true;
                            }
                            boolean needToReplaceIcon = (workspaceItemInfo.bitmap != null && DownloadAppUtils.isDefaultDownloadIcon(workspaceItemInfo.bitmap.icon));
                            LogUtils.isLoggableDebug();
                            if (!needToReplaceIcon) {
                                needToReplaceIcon = !TextUtils.equals(workspaceItemInfo.mIconPath, mInstallInfo.mIconPath) || workspaceItemInfo.bitmap == null;
                            }
                            if (needToReplaceIcon) {
                                if (!TextUtils.isEmpty(mInstallInfo.mIconPath)) {
                                    workspaceItemInfo.mIconPath = mInstallInfo.mIconPath;
                                    needUpdate = true;
                                }

                                String iconFilePath = workspaceItemInfo.mIconPath;
                                if (!TextUtils.isEmpty(iconFilePath)) {
                                    mInstallInfo.mIcon = DownloadAppUtils.loadIconFromIconPath(app.getContext(), iconFilePath, true);
                                }
                                if (mInstallInfo.mIcon != null) {
                                    workspaceItemInfo.bitmap = BitmapInfo.fromBitmap(mInstallInfo.mIcon);
                                    workspaceItemInfo.runtimeStatusFlags |= 0x80000000;
                                    needUpdate = true;
                                }
                            }

                            // Non-position attributes are persisted only through OplusModelWriter;
                            // with any other writer the change stays in memory and a warning is
                            // logged.
                            if (needUpdate) {
                                ModelWriter modelWriter = getModelWriter();
                                if (modelWriter instanceof OplusModelWriter) {
                                    ((OplusModelWriter) modelWriter).updateNonPositionAttrInDatabase(workspaceItemInfo, "new installState or icon need update");
                                } else {
                                    LogUtils.w(TAG, "error in model writer type");
                                }
                            }
                            // Folder recommendations with a target package are also rewritten:
                            // status bits are set and cleared, the intent class becomes a fixed
                            // name, market info is removed and the whole item is written to the
                            // database.
                            if (FolderRecommendUtils.isRecommendItemInfo(workspaceItemInfo) && (getModelWriter() instanceof OplusModelWriter) &&
                                    workspaceItemInfo.getTargetPackage() != null) {
                                workspaceItemInfo.status |= 0x400;
                                workspaceItemInfo.status &= ~0x20000000;
                                workspaceItemInfo.getIntent().setClassName(workspaceItemInfo.getTargetPackage(), "downloadAppClassName");
                                FolderRecommendUtils.removeMarketInfoByItemInfo(workspaceItemInfo, true);
                                getModelWriter().updateItemInDatabase(workspaceItemInfo);
                            }

                            //如果是安装失败的promise，则去掉下载状态标志,需要重头再来
                            if (mInstallInfo.mState.isInstallFailedState()) {
                                // This runs after the writes above, so the cleared bit reaches the
                                // UI through updateItem in this task.
                                workspaceItemInfo.status &= ~0x400;
                            }
                            // Every matching item is reported even without needUpdate, because its
                            // install progress was set above.
                            updateItem.add(workspaceItemInfo);
                        }
                    } else {
                        // Non-store branch: only shortcuts already showing promise icon UI for
                        // this package take the progress.
                        if (workspaceItemInfo.hasPromiseIconUi() && componentName != null && mInstallInfo.mPackageName.equals(componentName.getPackageName())) {
                            workspaceItemInfo.setInstallProgress(mInstallInfo.mProgress);
                            //如果是安装失败的promise，则去掉下载状态标志,需要重头再来
                            if (mInstallInfo.mState.getInstallState() == 1002) {
                                workspaceItemInfo.status &= ~0x400;
                            }
                            updateItem.add(workspaceItemInfo);
                        }
                    }

                }
            }

            // Widgets match on provider package alone, with no user check, and take the reported
            // progress.
            for (LauncherAppWidgetInfo appWidget : dataModel.appWidgets) {
                if (appWidget.providerName.getPackageName().equals(mInstallInfo.mPackageName)) {
                    appWidget.installProgress = mInstallInfo.mProgress;
                    updateItem.add(appWidget);
                }
            }

            // All changed shortcuts and widgets go out in one callback, scheduled only when at
            // least one matched.
            if (!updateItem.isEmpty()) {
                scheduleCallbackTask(callbacks -> callbacks.bindRestoreItemsChange(updateItem));
            }
        }
    }

}
