/*
 * Chooses the Customizer that drives default layout setup and moves selected Google apps into an
 * existing folder titled "Google". getCustomizer returns the OOBE layout customizer while an OOBE
 * reset is in progress. Otherwise it returns the cached static sInstance, creating the general
 * customizer the first time. setCotaCustomizer replaces that cached instance, so later
 * getCustomizer calls return the cota customizer. The two placement methods run the same chain of
 * checks in the same order: package in an allow-list, not already on the workspace, folder
 * present, item is an AppInfo. They then queue the folder insertion on the main executor.
 */
package com.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.android.common.config.VersionInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.launcher.operators.Customizer;
import com.android.launcher.operators.GeneralCotaCustomizer;
import com.android.launcher.operators.GeneralCustomizer;
import com.android.launcher.operators.OobeLayoutCustomize;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.util.Arrays;
import java.util.List;

public class DefaultWorkspaceHelper {
    private static final String TAG = "DefaultWorkspaceHelper";

    /**
     * Custom or cota Customizer, lazy inited
     */
    private static Customizer sInstance = null;
    /**
     * Package allow-list for the RSA3 placement path. Its single entry that also appears in
     * GOOGLE_APPS is accepted by both placement methods.
     */
    private static final List<String> GOOGLE_PAI_APPS = Arrays.asList(
            "com.google.android.apps.docs",
            "com.google.android.apps.youtube.music",
            "com.google.android.videos",
            "com.google.android.apps.tachyon",
            "com.google.android.apps.podcasts",
            "com.google.android.apps.magazines",
            "com.google.android.apps.subscriptions.red",
            "com.google.android.apps.walletnfcrel",
            "com.google.android.apps.nbu.paisa.user",
            "com.google.android.apps.chromecast.app");

    private static final List<String> GOOGLE_APPS = Arrays.asList(
            "com.google.android.apps.walletnfcrel");

    /**
     * Folders are found by this exact title text, so a folder the user has renamed is no longer
     * found and both placement methods return false.
     */
    private static final String GOOGLE_FOLDER_TITLE = "Google";

    /**
     * The OOBE check runs before the cache is read and does not write sInstance. Once the reset
     * flag clears, callers get the cached or general customizer again. The context argument is not
     * read here.
     */
    public static Customizer getCustomizer(Context context) {
        if (AppFeatureUtils.INSTANCE.isResetByOobe()) {
            return OobeLayoutCustomize.INSTANCE;
        }

        if (sInstance != null) {
            return sInstance;
        }
        sInstance = GeneralCustomizer.INSTANCE;
        return sInstance;
    }

    /**
     * Passing null is fine because getCustomizer never reads its context.
     */
    public static Customizer getCustomizer() {
        return getCustomizer(null);
    }

    /**
     * On Google RSA3 builds, adds a listed Google app to the existing "Google" folder.
     *
     * @return true if the app was queued to be added to the folder
     */
    public static boolean placeGooglePaiAppInGoogleFolderIfNeeded(BgDataModel model,
                                                                  ItemInfo wii,
                                                                  Context context) {
        // Everything below is skipped unless the build is an RSA3 build, so on other builds the
        // method always returns false without looking at the item.
        if (!VersionInfo.isGoogleRsa3()) {
            LogUtils.i(TAG, "placePaiAppInGoogleFolder is not google rsa3 return");
            return false;
        }
        // A null item and an item without a target component both end here with false, before any
        // package check.
        ComponentName componentName = null;
        if (wii != null) {
            componentName = wii.getTargetComponent();
        }
        if (componentName == null) {
            LogUtils.i(TAG, "placePaiAppInGoogleFolder componentName is null");
            return false;
        }
        final String packageName = componentName.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.i(TAG, "placePaiAppInGoogleFolder pacakgeName is null");
            return false;
        }
        if (!GOOGLE_PAI_APPS.contains(packageName)) {
            return false;
        }

        // An app that already has an icon on the workspace is left alone, so the same app is never
        // shown both there and in the folder.
        if (model.mBgDataModelHelper.hasWorkspaceItem(wii)) {
            LogUtils.i(TAG, "placePaiAppInGoogleFolder duplicate icon not allowed");
            return false;
        }

        final FolderInfo folderInfo = model.mBgDataModelHelper.findFolderByTitle(GOOGLE_FOLDER_TITLE);
        if (folderInfo == null) {
            LogUtils.i(TAG, "placePaiAppInGoogleFolder there is no google folder return");
            return false;
        }

        if (wii instanceof AppInfo && wii.getTargetComponent() != null) {
            // Items that are not AppInfo are rejected by the check above, before this cast.
            WorkspaceItemInfo workspaceItemInfo = ((AppInfo) wii).makeWorkspaceItem(context);
            Executors.MAIN_EXECUTOR.execute(() -> {
                LogUtils.d(TAG, "placePaiAppInGoogleFolder pacakgeName: " + packageName);
                folderInfo.add(workspaceItemInfo, false);
            });
            return true;
        }
        return false;
    }

    /**
     * The cast on the next line always succeeds because sInstance was assigned the cota instance
     * just before it. The reset and reload run right away on the calling thread.
     */
    public static void setCotaCustomizer(Context context) {
        LogUtils.d(TAG, "setCotaCustomizer GeneralCotaCustomizer");
        sInstance = GeneralCotaCustomizer.INSTANCE;
        ((GeneralCotaCustomizer) sInstance).resetDatabaseAndReload(context);
    }

    /**
     * Works like placeGooglePaiAppInGoogleFolderIfNeeded, with two differences: there is no RSA3
     * build check, and packages are checked against the shorter GOOGLE_APPS list. A non-AppInfo
     * item is rejected only after the folder lookup succeeds.
     */
    public static boolean placeGoogleAppInGoogleFolderIfNeeded(BgDataModel model,
                                                               ItemInfo wif,
                                                               Context context) {
        ComponentName componentName = null;
        if (wif != null) {
            componentName = wif.getTargetComponent();
        }
        if (componentName == null) {
            LogUtils.i(TAG, "placeGoogleAppInGoogleFolderIfNeeded componentName is null");
            return false;
        }
        final String packageName = componentName.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.i(TAG, "placeGoogleAppInGoogleFolderIfNeeded pacakgeName is null");
            return false;
        }
        if (!GOOGLE_APPS.contains(packageName)) {
            LogUtils.printMessage(TAG, "placeGoogleAppInGoogleFolderIfNeeded GOOGLE_APPS pacakgeName = " + packageName);
            return false;
        }

        if (model.mBgDataModelHelper.hasWorkspaceItem(wif)) {
            LogUtils.i(TAG, "placeGoogleAppInGoogleFolderIfNeeded duplicate icon not allowed");
            return false;
        }

        final FolderInfo folderInfo = model.mBgDataModelHelper.findFolderByTitle(GOOGLE_FOLDER_TITLE);

        if (folderInfo == null) {
            LogUtils.i(TAG, "placeGoogleAppInGoogleFolderIfNeeded there is no google folder return");
            return false;
        }

        if (!(wif instanceof AppInfo)) {
            return false;
        }
        WorkspaceItemInfo workspaceItemInfo;
        workspaceItemInfo = ((AppInfo) wif).makeWorkspaceItem(context);
        // The add is posted so that the folder is changed on the main thread. The caller gets true
        // as soon as the task is queued.
        Executors.MAIN_EXECUTOR.execute(() -> {
            LogUtils.d(TAG, "placeGoogleAppInGoogleFolderIfNeeded pacakgeName: " + packageName);
            folderInfo.add(workspaceItemInfo, false);
        });
        return true;
    }
}
