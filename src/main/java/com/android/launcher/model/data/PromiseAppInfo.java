/*
 * Represents an app that is still being installed as an all-apps entry, carrying its install
 * progress in level. It can be built from package install info or from an existing workspace item,
 * and it can turn itself back into a workspace item that keeps that progress and its
 * install-status flags. The public constructor and both from factories give it the same launcher
 * intent: MAIN action, LAUNCHER category, the target component, and the new-task and
 * reset-task-if-needed flags.
 */
package com.android.launcher.model.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.PackageInstallInfo;
import com.android.launcher3.util.PackageManagerHelper;

public class PromiseAppInfo extends AppInfo {
    /**
     * Install progress copied from the source info. makeWorkspaceItem hands it to
     * setInstallProgress, and onAppUpdated refreshes it.
     */
    public int level = 0;

    /**
     * Only the component and intent are set here, so install state, title and icon keep their
     * defaults and level stays 0.
     */
    public PromiseAppInfo(PackageInstallInfo packageInstallInfo) {
        componentName = packageInstallInfo.componentName;
        intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public static PromiseAppInfo from(OplusPackageInstallInfo packageInstallInfo) {
        PromiseAppInfo promiseAppInfo = new PromiseAppInfo();
        promiseAppInfo.componentName = packageInstallInfo.mComponentName;
        promiseAppInfo.intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(promiseAppInfo.componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The source's raw state value is loaded into this item's own install state, so later
        // isFromOplusAppStore and isNewInstallingType checks see the source's state.
        promiseAppInfo.mInstallState.reset(packageInstallInfo.mState.value());
        promiseAppInfo.itemType = packageInstallInfo.mItemType;
        promiseAppInfo.mInstallSource = packageInstallInfo.mInstallSource;
        promiseAppInfo.mIconPath = packageInstallInfo.mIconPath;
        promiseAppInfo.title = packageInstallInfo.mTitle;
        promiseAppInfo.level = packageInstallInfo.mProgress;
        return promiseAppInfo;
    }

    @Override
    public Intent getMarketIntent(Context context) {
        // The market intent is keyed on the package of componentName, so componentName must be set
        // before this is called.
        return new PackageManagerHelper(context).getMarketIntent(
                componentName.getPackageName());
    }

    @Override
    public WorkspaceItemInfo makeWorkspaceItem(Context context) {
        WorkspaceItemInfo info = new WorkspaceItemInfo(this);
        info.setInstallProgress(level);
        // ORs the bits 0x2 and 0x4 into whatever status the copied item already carries.
        info.status |= 6;
        // For app-store installs the auto-install flag is cleared and bit 0x40000000 is set in its
        // place, so these two flags are never left set together.
        if(mInstallState.isFromOplusAppStore()){
            info.status &= ~WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON;
            info.status |= 0x40000000;
        }
        return info;
    }

    @Override
    public void onAppUpdated(AppInfo data) {
        super.onAppUpdated(data);
        // Only another PromiseAppInfo carries progress; any other AppInfo update leaves level as
        // it was.
        if (data instanceof PromiseAppInfo) {
            level = ((PromiseAppInfo) data).level;
        }
    }

    /**
     * Used by the factories, which fill every field themselves instead of going through the
     * constructor that needs a PackageInstallInfo.
     */
    private PromiseAppInfo() {
    }

    public static PromiseAppInfo from(Context context, WorkspaceItemInfo info) {
        // A null item gives a null result, so callers must check for it.
        if (info == null) {
            return null;
        }
        PromiseAppInfo promiseAppInfo = new PromiseAppInfo();

        promiseAppInfo.componentName = info.getTargetComponent();
        promiseAppInfo.intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(promiseAppInfo.componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        promiseAppInfo.mInstallState.reset(info.mInstallState.value());
        promiseAppInfo.itemType = info.itemType;
        promiseAppInfo.mInstallSource = info.mInstallSource;
        promiseAppInfo.mIconPath = info.mIconPath;
        // The icon is loaded from the stored path only for the new-installing type. If the load
        // returns null, bitmap keeps its default.
        if (promiseAppInfo.mInstallState.isNewInstallingType()) {
            Bitmap bitmap = DownloadAppUtils.loadIconFromIconPath(context, info.mIconPath, true);
            if (bitmap != null) {
                promiseAppInfo.bitmap = BitmapInfo.fromBitmap(bitmap);
            }
        }
        promiseAppInfo.title = info.title;
        // Takes level from the item's install progress, so a round trip through makeWorkspaceItem
        // keeps the same progress.
        promiseAppInfo.level = info.getInstallProgress();
        return promiseAppInfo;
    }
}
