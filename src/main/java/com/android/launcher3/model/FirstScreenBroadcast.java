/*
 * Tells the installers of packages still being installed which of their packages have items on the
 * first screen. The constructor groups the install sessions by installer, and sendBroadcasts then
 * sends each installer one broadcast naming the first-screen items of its own packages.
 */
package com.android.launcher3.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.PackageUserKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tells the installers of the apps being installed which of their items are on the first
 * screen, so they can install those first.
 */
public class FirstScreenBroadcast {

    private static final String ACTION_FIRST_SCREEN_ACTIVE_INSTALLS
            = "com.android.launcher3.action.FIRST_SCREEN_ACTIVE_INSTALLS";
    private static final String VERIFICATION_TOKEN_EXTRA = "verificationToken";
    private static final String WORKSPACE_ITEM_EXTRA = "workspaceItem";

    // Installer package name to the packages it installs
    private final Map<String, Set<String>> mPackagesForInstaller = new HashMap<>();

    public FirstScreenBroadcast(HashMap<PackageUserKey, PackageInstaller.SessionInfo> sessions) {
        // Only the session values are read. Sessions without an installer or an app package are
        // skipped, and a package installed through several sessions appears once in its
        // installer's set.
        for (PackageInstaller.SessionInfo info : sessions.values()) {
            String installer = info.getInstallerPackageName();
            if (installer == null || info.getAppPackageName() == null) {
                continue;
            }
            mPackagesForInstaller.computeIfAbsent(installer, k -> new HashSet<>())
                    .add(info.getAppPackageName());
        }
    }

    /** Sends to each installer the first screen items of the packages it installs. */
    public void sendBroadcasts(Context context, List<ItemInfo> firstScreenItems) {
        // Each installer gets at most one broadcast, and only when at least one first-screen item
        // targets one of its packages.
        for (Map.Entry<String, Set<String>> entry : mPackagesForInstaller.entrySet()) {
            ArrayList<String> workspaceItems = new ArrayList<>();
            for (ItemInfo info : firstScreenItems) {
                // Items without a target package are skipped. A package is added once per item, so
                // two first-screen items of one app put its name in the list twice.
                String pkg = info.getTargetPackage();
                if (pkg != null && entry.getValue().contains(pkg)) {
                    workspaceItems.add(pkg);
                }
            }
            if (workspaceItems.isEmpty()) {
                continue;
            }
            // setPackage sends the broadcast to the installer alone, not to every receiver of the
            // action.
            context.sendBroadcast(new Intent(ACTION_FIRST_SCREEN_ACTIVE_INSTALLS)
                    .setPackage(entry.getKey())
                    .putStringArrayListExtra(WORKSPACE_ITEM_EXTRA, workspaceItems));
        }
    }
}
