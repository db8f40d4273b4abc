/*
 * Loads the standard-mode home screen so that every app ends up on it exactly once.
 * onAllAppsLoaded fills the shared mNoPositionList with all apps, and onAppOrShortInfoLoaded takes
 * out each app the workspace already holds. onWorkspaceScreenBindCompleted then files the
 * remaining work-profile apps into the work folder and hands the rest to
 * loadAndBindNoPositionItem. Every access to mNoPositionList holds the mBgDataModel lock.
 */
package com.android.launcher3.model;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import com.android.launcher.model.FindSpaceHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.sort.AppNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The loader of the standard mode, where the home screen holds every app once (there is no
 * drawer): after all apps are loaded, each app that has no place on the home screen yet is put
 * on a free cell when the first screens are bound.
 */
public class OplusStandardLoaderTask extends OplusBaseLoaderTask {

    /** Runs the model changes of a load in order on the model thread, after the load's step. */
    protected final Handler mHandler = new Handler(Executors.MODEL_EXECUTOR.getLooper());

    public OplusStandardLoaderTask(LauncherAppState launcherAppState, AllAppsList allAppsList,
            BgDataModel bgDataModel, ModelDelegate modelDelegate, LoaderResults loaderResults) {
        super(launcherAppState, allAppsList, bgDataModel, modelDelegate, loaderResults);
        setTag("Standard");
    }

    /** Each app has one icon on the home screen. */
    @Override
    public boolean allowDuplicatedAppIcons() {
        return false;
    }

    /** An app found on the home screen has its place: it leaves the list of apps without one. */
    @Override
    public boolean onAppOrShortInfoLoaded(WorkspaceItemInfo item) {
        synchronized (mBgDataModel) {
            List<ItemInfo> noPosition = mBgDataModel.mBgDataModelHelper.mNoPositionList;
            ItemInfo app = findShortcutInfo(item, noPosition, 0, noPosition.size());
            if (app != null) {
                // Once removed, the later free-cell pass skips this app, so it never gets a second
                // icon, as allowDuplicatedAppIcons requires.
                noPosition.remove(app);
            }
        }
        return true;
    }

    @Override
    public Comparator comparatorForAllApps() {
        return PACKAGE_CLASS_NAME_COMPARATOR;
    }

    /** Every app starts without a place; placing the home screen's items takes the placed out. */
    @Override
    public void onAllAppsLoaded() {
        synchronized (mBgDataModel) {
            List<ItemInfo> noPosition = mBgDataModel.mBgDataModelHelper.mNoPositionList;
            // Clearing first keeps a reload from leaving earlier apps in the list or adding them
            // twice.
            noPosition.clear();
            noPosition.addAll(mBgAllAppsList.data);
            // The list follows whatever comparatorForAllApps returns, here
            // PACKAGE_CLASS_NAME_COMPARATOR, so a subclass can change the order by overriding it.
            Collections.sort(noPosition, comparatorForAllApps());
        }
    }

    /**
     * Once the first screens are bound, the apps without a place are put on free cells; with a
     * work profile, its apps go into the work folder first.
     */
    @Override
    public void onWorkspaceScreenBindCompleted(boolean validFirstPage, IntSet currentScreenIds) {
        // The work pass runs first and removes the apps it files from mNoPositionList, so the
        // general pass below does not also give them cells of their own.
        if (ProvisionManager.getInstance().isProfileManage()) {
            loadAndBindNoPositionItemToWorkFolder(validFirstPage);
        }
        loadAndBindNoPositionItem(mApp.getContext(), validFirstPage, currentScreenIds);
    }

    /**
     * Puts the work profile's apps that have no place into the work folder (found by its title,
     * else made and put on a free cell, its id saved as the work folder's), in name order, and
     * writes them to the database in one batch.
     */
    protected void loadAndBindNoPositionItemToWorkFolder(boolean isBindSync) {
        Context context = mApp.getContext();
        UserHandle workProfile = ProvisionManager.getInstance().getWorkProfile();
        if (workProfile == null) {
            return;
        }
        ArrayList<AppInfo> workApps = new ArrayList<>();
        // Work apps are copied out under the lock so the slower folder and icon work below runs
        // without holding it.
        synchronized (mBgDataModel) {
            for (ItemInfo info : mBgDataModel.mBgDataModelHelper.mNoPositionList) {
                if (info instanceof AppInfo && workProfile.equals(info.user)) {
                    workApps.add((AppInfo) info);
                }
            }
        }
        // Returning here means no work folder is looked up or created when there is no work app to
        // put in it.
        if (workApps.isEmpty()) {
            return;
        }
        FolderInfo folder = loadAndBindWorkFolder(context, isBindSync);
        // A folder id of zero or less means the folder has no saved row; the work apps then stay
        // in mNoPositionList and are placed like any other app.
        if (folder.id <= 0) {
            LogUtils.d(TAG, "loadAndBindNoPositionItemToWorkFolder invalid folderId");
            return;
        }
        ProvisionManager.getInstance().saveWorkFolderId(context, folder.id);
        Collections.sort(workApps, AppNameComparator.COMPLEX_COMPARATOR);
        ArrayList<ItemInfo> items = new ArrayList<>();
        for (AppInfo app : workApps) {
            mIconCache.getTitleAndIcon(app, false);
            // Each app gets the folder as its container and a fresh id from the provider's
            // generate_new_item_id call, read from the value key of its result.
            app.container = folder.id;
            app.id = LauncherSettings.Settings.call(context.getContentResolver(),
                    "generate_new_item_id").getInt("value");
            synchronized (mBgDataModel) {
                // Taken out of the list before the general pass so the same app is not also put on
                // a free cell.
                mBgDataModel.mBgDataModelHelper.mNoPositionList.remove(app);
            }
            WorkspaceItemInfo item = app.makeWorkspaceItem(context);
            items.add(item);
            // Only the in-memory addition is posted, so items join the model later on the model
            // executor's looper, one by one in name order; their database rows come from the
            // single addItems batch below.
            mHandler.post(() -> {
                synchronized (mBgDataModel) {
                    mBgDataModel.addItem(context, item, false);
                }
            });
        }
        synchronized (mBgDataModel) {
            mModelWrite.addItems(context, items, false);
        }
    }

    /** The work folder of the model, or a new one put on a free cell and bound. */
    private FolderInfo loadAndBindWorkFolder(Context context, boolean isBindSync) {
        String title = context.getString(R.string.work_folder_name);
        FolderInfo folder;
        synchronized (mBgDataModel) {
            // Any folder whose title equals the localized work folder name is reused, whoever made
            // it.
            folder = mBgDataModel.findFolderByTitle(title);
        }
        if (folder != null) {
            return folder;
        }
        folder = new FolderInfo();
        folder.title = title;
        // screens is written as the new screen order and newScreens bound, but only when the
        // search had to add screens; placed holds what must then be bound.
        IntArray screens = new IntArray();
        IntArray newScreens = new IntArray();
        ArrayList<ItemInfo> placed = new ArrayList<>();
        ArrayList<ItemInfo> folders = new ArrayList<>();
        folders.add(folder);
        synchronized (mBgDataModel) {
            FindSpaceHelper.findSpaceForNoPositionItems(mApp, mBgDataModel, mModelWrite, screens,
                    newScreens, folders, placed);
        }
        if (!newScreens.isEmpty()) {
            // Each bind first checks that the load was not stopped, so a cancelled load binds
            // nothing new.
            verifyNotStopped();
            LauncherModel.updateWorkspaceScreenOrder(context, screens);
            mColorLoaderResults.bindWorkspaceScreen(newScreens);
        }
        if (!placed.isEmpty()) {
            verifyNotStopped();
            mColorLoaderResults.bindWorkspaceItems(placed,
                    mColorLoaderResults.getDeferredExecutor(isBindSync, false));
        }
        synchronized (mBgDataModel) {
            // The folder is registered under the id it has after the search;
            // loadAndBindNoPositionItemToWorkFolder rejects it when that id is zero or less.
            mBgDataModel.folders.put(folder.id, folder);
        }
        return folder;
    }
}
