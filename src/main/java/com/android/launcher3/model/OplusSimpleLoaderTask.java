/*
 * Loader variant tagged "Simple" that treats every installed app as lacking a workspace position
 * until placed. `onAllAppsLoaded` fills the model's no-position list with all apps.
 * `onWorkspaceScreenBindCompleted` then drains that list in a fixed order: a customizer hook, a
 * work folder when the profile is managed, an "Other Apps" folder when needed, and finally the
 * normal placement of whatever remains. The folder is found by title or created once and cached in
 * `mOtherAppFolder`. Reads and writes of `mBgDataModel` are done while holding its monitor.
 */
package com.android.launcher3.model;

import android.content.ContentResolver;
import android.content.Context;
import android.util.SparseArray;

import com.android.common.config.DumpSizeLogHelper;
import com.android.common.util.StackTraceLogger;
import com.android.launcher.DefaultWorkspaceHelper;
import com.android.launcher.model.FindSpaceHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.basecommon.sort.AppNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OplusSimpleLoaderTask extends OplusStandardLoaderTask {
    /**
     * Title begins with a no-break space; `getExistOtherFolder` also searches by this literal when
     * the localized title finds nothing.
     */
    private static final String OTHER_APP_FOLDER_DEFAULT_TITLE = "\u00a0Other Apps";
    /**
     * Cache shared by the methods below. `needAddToOtherAppFolder` sets it from an existing
     * folder, and `loadAndBindOtherFolder` returns it when non-null, so a folder is created at
     * most once per task.
     */
    private FolderInfo mOtherAppFolder = null;

    public OplusSimpleLoaderTask(LauncherAppState launcherAppState, AllAppsList allAppsList, BgDataModel bgDataModel, ModelDelegate modelDelegate, LoaderResults loaderResults) {
        super(launcherAppState, allAppsList, bgDataModel, modelDelegate, loaderResults);
        setTag("Simple");
        if (LogUtilsConfig.DEBUG_ICON_CACHE) {
            StackTraceLogger.logWithCallers(new StringBuilder("OplusSimpleLoaderTask,startTask,Caller="), 10, LoaderTask.TAG);
        }
    }

    /**
     * Static target for the handler lambda in `loadAndBindNoPositionItemToOtherFolder`.
     */
    public static void runAddItemToBgModel(OplusSimpleLoaderTask task, WorkspaceItemInfo workspaceItemInfo) {
        task.addItemToBgModel(workspaceItemInfo);
    }

    private void addItemToBgModel(WorkspaceItemInfo workspaceItemInfo) {
        synchronized (this.mBgDataModel) {
            this.mBgDataModel.addItem(this.mApp.getContext(), workspaceItemInfo, false);
        }
    }

    private void loadAndBindNoPositionItemToOtherFolder(boolean isBindSync) {
        ItemInfo loadAndBindOtherFolder = loadAndBindOtherFolder(isBindSync);
        // A missing folder or a non-positive id means the folder was never given a database id, so
        // nothing is moved into it.
        if (loadAndBindOtherFolder == null || loadAndBindOtherFolder.id <= 0) {
            LogUtils.d(LoaderTask.TAG, "loadAndBindNoPositionItemToOtherFolder invalid folderId");
            return;
        }
        ArrayList arrayList = new ArrayList();
        synchronized (this.mBgDataModel) {
            List list = this.mBgDataModel.mBgDataModelHelper.mNoPositionList;
            for (ItemInfo itemInfo : (List<ItemInfo>) list) {
                // Only `AppInfo` entries are moved. Titles and icons are loaded for those whose
                // `itemType` is 0 before sorting by name.
                if (itemInfo instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) itemInfo;
                    if (appInfo.itemType == 0) {
                        this.mIconCache.getTitleAndIcon(appInfo, false);
                    }
                    arrayList.add(appInfo);
                }
            }
            LogUtils.d(LoaderTask.TAG, "loadAndBindNoPositionItemToOtherFolder noPositionList.size: " + list.size() + ", result noPositionAppInfos.size: " + arrayList.size());
        }
        if (arrayList.isEmpty()) {
            LogUtils.d(LoaderTask.TAG, "loadAndBindNoPositionItemToOtherFolder all has position");
            return;
        }
        // Sorting by name before ids are generated means a list of Zed and Alpha gets its first
        // new id for Alpha, then Zed.
        Collections.sort(arrayList, AppNameComparator.COMPLEX_COMPARATOR);
        ArrayList<ItemInfo> arrayList2 = new ArrayList<>();
        ContentResolver contentResolver = this.mApp.getContext().getContentResolver();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            AppInfo appInfo2 = (AppInfo) it.next();
            appInfo2.container = loadAndBindOtherFolder.id;
            // Each app gets a fresh id from the settings provider's `generate_new_item_id` call
            // and is parented to the folder through `container`.
            appInfo2.id = LauncherSettings.Settings.call(contentResolver, "generate_new_item_id").getInt("value");
            synchronized (this.mBgDataModel) {
                // Removing the app here keeps the later `loadAndBindNoPositionItem` pass from
                // placing it on the workspace a second time.
                this.mBgDataModel.mBgDataModelHelper.mNoPositionList.remove(appInfo2);
            }
            WorkspaceItemInfo makeWorkspaceItem = appInfo2.makeWorkspaceItem(this.mApp.getContext());
            LogUtils.d(LoaderTask.TAG, "loadAndBindNoPositionItemToOtherFolder add to other folder: " + makeWorkspaceItem);
            arrayList2.add(makeWorkspaceItem);
            // Adding to the in-memory model is posted to `mHandler`, while the database write for
            // the whole batch happens once after the loop.
            this.mHandler.post(() -> runAddItemToBgModel(this, makeWorkspaceItem));
        }
        synchronized (this.mBgDataModel) {
            this.mModelWrite.addItems(this.mApp.getContext(), arrayList2, false);
        }
    }

    private FolderInfo loadAndBindOtherFolder(boolean isBindSync) {
        FolderInfo folderInfo = this.mOtherAppFolder;
        if (folderInfo != null) {
            // A cached folder, whether found or created earlier, is returned without placing or
            // binding it again.
            DumpSizeLogHelper.appendAndLog(new StringBuilder("loadAndBindOtherFolder get otherAppFolder.id: "), this.mOtherAppFolder.id, LoaderTask.TAG);
            return this.mOtherAppFolder;
        }
        LogUtils.d(LoaderTask.TAG, "loadAndBindOtherFolder start");
        FolderInfo folderInfo2 = new FolderInfo();
        this.mOtherAppFolder = folderInfo2;
        folderInfo2.title = OTHER_APP_FOLDER_DEFAULT_TITLE;
        IntArray intArray = new IntArray();
        IntArray intArray2 = new IntArray();
        ArrayList arrayList = new ArrayList();
        ArrayList<ItemInfo> arrayList2 = new ArrayList<>();
        arrayList2.add(this.mOtherAppFolder);
        synchronized (this.mBgDataModel) {
            // The helper finds room for the folder and fills the arrays passed in; the logs below
            // treat `intArray2` as added screen ids and `arrayList` as added items.
            FindSpaceHelper.findSpaceForNoPositionItems(this.mApp, this.mBgDataModel, this.mModelWrite, intArray, intArray2, arrayList2, arrayList);
        }
        if (!intArray2.isEmpty()) {
            LogUtils.d(LoaderTask.TAG, "loadAndBindOtherFolder, added screenIds: " + intArray2.toConcatString());
            // `verifyNotStopped` runs before each bind so a stopped load does not bind new screens
            // or items.
            verifyNotStopped();
            LauncherModel.updateWorkspaceScreenOrder(this.mApp.getContext(), intArray);
            this.mColorLoaderResults.bindWorkspaceScreen(intArray2);
        }
        if (!arrayList.isEmpty()) {
            LogUtils.d(LoaderTask.TAG, "loadAndBindOtherFolder, added itemInfos count: " + arrayList.size());
            verifyNotStopped();
            this.mColorLoaderResults.bindWorkspaceItems(arrayList, this.mColorLoaderResults.getDeferredExecutor(isBindSync, false));
        }
        DumpSizeLogHelper.appendAndLog(new StringBuilder("loadAndBindOtherFolder put to folders id: "), this.mOtherAppFolder.id, LoaderTask.TAG);
        synchronized (this.mBgDataModel) {
            SparseArray folders = this.mBgDataModel.folders;
            // The folder is registered in `folders` under its id so later lookups in the model
            // find it.
            folders.put(this.mOtherAppFolder.id, this.mOtherAppFolder);
        }
        return this.mOtherAppFolder;
    }

    private boolean needAddToOtherAppFolder() {
        mOtherAppFolder = getExistOtherFolder(mApp.getContext(), mBgDataModel);
        synchronized (mBgDataModel) {
            boolean needAdd = false;
            // An empty list always returns false; an existing folder then always wins. Without
            // one, a folder is created only for two or more items, so a single leftover app is
            // placed normally.
            if (mBgDataModel.mBgDataModelHelper.mNoPositionList.isEmpty()) {
                return false;
            }
            if (mOtherAppFolder != null) {
                return true;
            }
            if (mBgDataModel.mBgDataModelHelper.mNoPositionList.size() > 1) {
                needAdd = true;
            }
            return needAdd;
        }
    }

    @Override
    public Comparator comparatorForAllApps() {
        // All-apps ordering for this loader is by package and class name, the order
        // `onAllAppsLoaded` uses for the no-position list.
        return OplusBaseLoaderTask.PACKAGE_CLASS_NAME_COMPARATOR;
    }

    @Override
    public void onAddAppWhileLoad(AppInfo appInfo) {
        super.onAddAppWhileLoad(appInfo);
        // After the base handling, the new app is also passed to
        // `AppCustomizerManager.flatMapInfo` with -1 as the last argument.
        AppCustomizerManager.getInstance().flatMapInfo(appInfo, this.mApp.getContext(), -1);
    }

    @Override
    public void onAllAppsLoaded() {
        synchronized (this.mBgDataModel) {
            // Clears and refills the list so every loaded app starts out without a position,
            // regardless of earlier contents.
            this.mBgDataModel.mBgDataModelHelper.mNoPositionList.clear();
            this.mBgDataModel.mBgDataModelHelper.mNoPositionList.addAll(this.mBgAllAppsList.data);
            Collections.sort(this.mBgDataModel.mBgDataModelHelper.mNoPositionList, comparatorForAllApps());
        }
    }

    @Override
    public void onWorkspaceScreenBindCompleted(boolean isBindSync, IntSet intSet) {
        synchronized (this.mBgDataModel) {
            DefaultWorkspaceHelper.getCustomizer().onPreBindNoPositionItems(this.mApp.getContext(), this.mBgDataModel.mBgDataModelHelper.mNoPositionList);
        }
        if (ProvisionManager.getInstance().isProfileManage()) {
            // The work folder is filled first when `ProvisionManager` reports a managed profile,
            // so its apps leave the no-position list before the "Other Apps" check runs.
            loadAndBindNoPositionItemToWorkFolder(isBindSync);
        }
        if (needAddToOtherAppFolder()) {
            loadAndBindNoPositionItemToOtherFolder(isBindSync);
        }
        // Runs last and places only what the earlier steps left in the no-position list.
        loadAndBindNoPositionItem(this.mApp.getContext(), isBindSync, intSet);
    }

    private FolderInfo getExistOtherFolder(Context context, BgDataModel bgDataModel) {
        if (context != null && bgDataModel != null) {
            // The localized title is tried first, then the default literal; the debug line logs
            // whenever the first lookup fails.
            FolderInfo folderInfo = bgDataModel.findFolderByTitle(context.getString(R.string.sysfolder_other_apps));
            if (folderInfo == null) {
                folderInfo = bgDataModel.findFolderByTitle(OTHER_APP_FOLDER_DEFAULT_TITLE);
                LogUtils.d(LoaderTask.TAG, "find otherAppFolderInfo by:\u00a0Other Apps");
            }
            return folderInfo;
        }
        return null;
    }
}
