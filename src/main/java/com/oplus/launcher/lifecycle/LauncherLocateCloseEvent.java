/*
 * Watches launcher activity exits and closes an open folder when the launcher gives way to the
 * global or quick search app. The close happens only when the locate-icon function's state is 0
 * and the launch came from recents. It is registered for the launcher and quick search activities
 * listed in its config list.
 */
package com.oplus.launcher.lifecycle;

import android.text.TextUtils;

import com.android.common.config.Constants;
import com.android.launcher.Launcher;
import com.android.launcher.locateaction.FindLocateIconFunction;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.folder.Folder;
import com.oplus.app.OplusAppExitInfo;

import java.util.ArrayList;
import java.util.List;

public class LauncherLocateCloseEvent extends AbsLauncherWatchEvent {
    private static String ACTIVITY_LAUNCHER = "com.android.launcher.Launcher";
    private static String ACTIVITY_QUICK_SEARCH = "com.heytap.quicksearchbox.ui.activity.SearchHomeActivity";
    private static String TAG = "LauncherLocateCloseEvent";

    public LauncherLocateCloseEvent(LauncherAppSwitchMonitor monitor) {
        super(monitor);
    }

    private static void closeIfOpen(Folder folder) {
        if (folder.isOpen()) {
            folder.close(false);
        }
    }

    @Override
    public List<String> getConfigList() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(ACTIVITY_LAUNCHER);
        arrayList.add(ACTIVITY_QUICK_SEARCH);
        return arrayList;
    }

    @Override
    public int getConfigType() {
        return 1;
    }

    @Override
    public void onActivityExit(Launcher launcher, OplusAppExitInfo appExitInfo) {
        // Only exits toward either search package count, and only while the locate-icon state is
        // 0.
        if ((TextUtils.equals(appExitInfo.resumingPackageName, Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH) || TextUtils.equals(appExitInfo.resumingPackageName, Constants.Packages.CONSTANTS_PACKAGE_QUICK_SEARCH)) && FindLocateIconFunction.getState() == 0) {
            Folder openFolder = AbstractFloatingView.getOpenFolder(launcher);
            // Nothing is done unless a live folder is open and the launcher was launched from
            // recents.
            if (openFolder == null || !openFolder.isOpen() || openFolder.isDestroyed() || !LauncherOccludesActivityWatchEvent.launchFromRecent) {
                return;
            }
            // The close runs on the UI thread, and closeIfOpen checks again because the folder may
            // already have closed before the posted task runs.
            launcher.runOnUiThread(() -> closeIfOpen(openFolder));
        }
    }
}
