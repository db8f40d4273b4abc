/*
 * Finds the current user's workspace items that are waiting for a morph icon and whose target
 * package matches an entry in the given download list. It then hands that set to the model
 * callbacks. The scan runs while holding the data model's lock. The set is captured by the
 * scheduled callback task, which runs only when at least one item matched.
 */
package com.android.launcher3.model;

import android.os.Process;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.uxicon.ui.download.DownloadItem;

import java.util.HashSet;
import java.util.List;

public class MorphIconDownLoadStateChangedTask extends BaseModelUpdateTask {

    private List<DownloadItem> mDownloadItemList;

    public MorphIconDownLoadStateChangedTask(List<DownloadItem> downloadItemList) {
        this.mDownloadItemList = downloadItemList;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        // With a null model the task does nothing and no callback is scheduled.
        if (dataModel != null) {
            synchronized (dataModel) {
                HashSet<WorkspaceItemInfo> items = new HashSet<>();
                dataModel.forAllWorkspaceItemInfos(Process.myUserHandle(), info -> {
                    // Download entries with a null package name never match, and an item with a
                    // null target package never matches either, because equals is called on the
                    // non-null download name.
                    if (mDownloadItemList.stream().anyMatch(item -> item.getPackageName() != null
                            && item.getPackageName().equals(info.getTargetPackage()))
                            && info.isWaitingMorphIcon()) {
                        items.add(info);
                    }
                });
                // Skipping an empty set avoids posting a callback that would have nothing to
                // update.
                if (!items.isEmpty()) {
                    scheduleCallbackTask(callbacks -> {
                        notifyMorphIconDownStateChanged(items, callbacks);
                    });
                }
            }
        }
    }

    /**
     * Tells the callbacks which items still wait for a morph icon whose download state changed.
     **/
    public static void notifyMorphIconDownStateChanged(HashSet items, BgDataModel.Callbacks callbacks) {
        callbacks.updateMorphIconDownStateChange(items);
    }
}
