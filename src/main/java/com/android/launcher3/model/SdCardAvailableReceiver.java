/*
 * Handles one broadcast for the packages the loader could not reach. Each enabled package is
 * queued as OP_UPDATE and every other one as OP_REMOVE, and then the receiver unregisters itself.
 */
package com.android.launcher3.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Set;

/**
 * Waits for boot to complete for the packages the loader found unavailable (on storage not yet
 * ready): those now enabled are updated, the others removed; then it stops listening.
 */
public class SdCardAvailableReceiver extends BroadcastReceiver {

    private final LauncherAppState mApp;
    private final Set<PackageUserKey> mPackages;

    public SdCardAvailableReceiver(LauncherAppState app, Set<PackageUserKey> packages) {
        mApp = app;
        mPackages = packages;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        // Looping over a copy keeps changes to the shared mPackages set during the loop from
        // breaking the iteration.
        for (PackageUserKey key : new ArrayList<>(mPackages)) {
            int op = launcherApps.isPackageEnabled(key.mPackageName, key.mUser)
                    ? PackageUpdatedTask.OP_UPDATE : PackageUpdatedTask.OP_REMOVE;
            mApp.getModel().enqueueModelUpdateTask(
                    new PackageUpdatedTask(op, key.mUser, key.mPackageName));
        }
        // After unregistering, a later broadcast is not seen, so each package gets exactly one
        // task.
        context.unregisterReceiver(this);
    }
}
