/*
 * Uninstalls launcher apps and keeps retrying until the system has removed them. A request first
 * takes the icons out of the launcher model, then, after a short delay on the worker thread,
 * disables each app and asks the system package manager to delete it for its user. Each result
 * comes back through a per-user PackageDeleteObserver into onPackageDeleted, which re-enables apps
 * that failed, counts results in the batch's UninstallTaskState and shows a failure toast once the
 * batch is finished. The package/user pairs being uninstalled are written to a private file, so
 * init() and a two-minute retry task can reload them and delete again any app that is still
 * installed and disabled. mHasPackageDeleteFail is shared by these paths: it is true while the
 * file holds entries, and init() skips recovery once it is false.
 */
package com.android.launcher.pkg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageManager;
import android.content.pm.OplusPackageManager;
import android.content.pm.PackageManager;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.PackageUtils;
import com.android.launcher.uninstall.SpaceUtils;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.R;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.PackageUserKey;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.IOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PackageDeleteManager {

    private static final String PACKAGE = "package";
    /**
     * Delay in milliseconds between taking icons out of the model and starting the actual delete
     * on the worker thread, used by uninstallApp and uninstallApps.
     */
    private static final long DELETE_PACKAGE_DELAY = 300;

    // Two minutes. When the package cannot be deleted successfully,
    // Launcher will check and continue to uninstall.
    private static final long DELETE_PACKAGE_FAIL_CHECK_DELAY = 2 * 60 * 1000;
    private static final String TAG = "PackageDeleteManager";
    /**
     * Private file holding one line per uninstalling pair; the loader expects each line to be a
     * package name and a numeric user id separated by ':'.
     */
    private static final String UNINSTALLING_PKGS_FILE_NAME = "uninstalling_pkgs";
    /**
     * Written after a blank line; the loader stops at the first empty line, so nothing in this
     * section is parsed back into mUninstallingPkgs.
     */
    private static final String DISABLED_PKGS_TITLE = "disabled_pkgs:";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile PackageDeleteManager sInstance;
    private final LauncherModel mLauncherModel;
    private final Context mContext;
    /**
     * Kept as one instance so removeCallback can cancel exactly the retry that was scheduled
     * earlier.
     */
    private final Runnable mDeleteFailUninstallRunnable = this::continueDeletePkgIfNessary;
    /**
     * Starts true so the first init() runs recovery; saveUninstallingPkgsToFile recomputes it as
     * "something was written", and continueDeletePkgIfNessary clears it when nothing is pending.
     */
    private boolean mHasPackageDeleteFail = true;
    /**
     * Package/user pairs whose delete is pending or may need a retry; it mirrors the first section
     * of the file and is rewritten in full on each save.
     */
    private ArrayList<PackageUserKey> mUninstallingPkgs = new ArrayList<>();
    /**
     * Null until findDisabledAppToDelete runs, which happens only when the file does not exist
     * yet.
     */
    private ArrayList<PackageUserKey> mDisablePkgs = null;

    /**
     * One observer per user, created lazily and reused for every delete issued for that user.
     */
    private HashMap<UserHandle, IPackageDeleteObserver> mPackageDeleteObserverUserMap =
            new HashMap<>();

    /**
     * Save the task status of the operation package
     */
    private HashMap<String, UninstallTaskState> mUninstallStateTaskHashMap = new HashMap<>();

    private PackageDeleteManager(Context context) {
        mContext = context;
        // Uses the already created LauncherAppState; model calls elsewhere are guarded by null
        // checks on mLauncherModel.
        mLauncherModel = LauncherAppState.getInstanceNoCreate().getModel();
    }

    /**
     * Restarts the two-minute retry timer: removing the pending runnable before posting it means
     * repeated uninstalls push the retry back instead of queuing several.
     */
    private void checkUninstallFailState() {
        if (mLauncherModel != null) {
            LauncherModel.removeCallback(mDeleteFailUninstallRunnable);
            LauncherModel.runOnWorkerThreadDelayed(mDeleteFailUninstallRunnable,
                    DELETE_PACKAGE_FAIL_CHECK_DELAY);
        }
    }

    /**
     * Progress of one batch: mCurrentUninstallCount is the batch size, mHasDonePackageDeleted
     * counts finished results (success or failure), mFailPackageDeletedCount counts failures, and
     * mChanged records that a result removed an entry from mUninstallingPkgs.
     */
    public class UninstallTaskState {
        String mTaskKey = "";
        int mCurrentUninstallCount = 0;
        int mHasDonePackageDeleted = 0;
        int mFailPackageDeletedCount = 0;
        boolean mChanged = false;

        ArrayList<PackageUserKey> mUninstallInfos = new ArrayList<>();

        /**
         * Resets the counters and members for a reused batch but keeps mTaskKey, so the map entry
         * still matches.
         */
        public void initState() {
            mCurrentUninstallCount = 0;
            mHasDonePackageDeleted = 0;
            mFailPackageDeletedCount = 0;
            mChanged = false;
            mUninstallInfos.clear();
        }

        public void reInitFailState() {
            mFailPackageDeletedCount = 0;
        }

        @Override
        public String toString() {
            return "mCurrentUninstallCount: "
                    + mCurrentUninstallCount
                    + " , mHasDonePackageDeleted: "
                    + mHasDonePackageDeleted
                    + " , mFailPackageDeletedCount: "
                    + mFailPackageDeletedCount
                    + " , mChanged: "
                    + mChanged
                    + " , mUninstallInfos: "
                    + mUninstallInfos;
        }
    }

    /**
     * Deletes every named package for one user. The whole list is first persisted at once; only if
     * that fails is each package added and saved one at a time, and a package whose save fails is
     * reported as failed without being deleted. Each delete is asynchronous: its result arrives
     * through the user's observer, and any exception thrown here is reported at once as a failed
     * delete.
     */
    private void commonDeletePackages(ArrayList<String> packageNames, UserHandle user) {
        boolean inUninstallingList = saveUninstallingPkgs(packageNames, user);
        for (int i = 0; i < packageNames.size(); i++) {
            String packageName = packageNames.get(i);
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    // ArrayList.add returns true, so this branch runs exactly when the bulk save
                    // in saveUninstallingPkgs failed.
                    if (!inUninstallingList &&
                            mUninstallingPkgs.add(new PackageUserKey(packageName, user))) {
                        if (!saveUninstallingPkgsToFile()) {
                            LogUtils.toFile(TAG, "commonDeletePackages -- DeleteIcon: "
                                    + "commonDeletePackages. Fail to save file!");
                            onPackageDeleted(packageName, false, user);
                            continue;
                        }
                    }
                    IPackageManager pm =
                            IPackageManager.Stub.asInterface(ServiceManager.getService(PACKAGE));
                    LogUtils.toFile(TAG, "commonDeletePackages. packageName= " + packageName);
                    boolean isAppArchived = AppArchiveManager.isAppArchived(packageName);
                    if (!isAppArchived) {
                        // Disabling before deleting hides the app at once and leaves a failed
                        // delete in the disabled state that continueDeletePkgIfNessary looks for
                        // when it retries; archived apps are deleted without this step.
                        pm.setApplicationEnabledSetting(
                                packageName,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                0, user.getIdentifier(), mContext.getPackageName());
                    }
                    mContext.getPackageManager().deletePackageAsUser(packageName,
                            findPackageDeleteObserver(user), 0,
                            user.getIdentifier());
                } catch (Exception e) {
                    LogUtils.toFile(TAG, "commonDeletePackages. e = " + e);
                    onPackageDeleted(packageName, false, user);
                }
            }
        }
    }

    /**
     * Recovery pass run by init() and by the two-minute timer. It merges the file into
     * mUninstallingPkgs and deletes again each pair that is still installed and disabled. Pairs
     * that are gone or enabled are dropped, and the file is rewritten only when something was
     * dropped. With nothing pending, the flag is cleared so later init() calls return early.
     */
    private void continueDeletePkgIfNessary() {
        loadUninstallingPkgsFromFile();
        LogUtils.toFile("UnInstallApp" + TAG, "continueDeletePkgIfNessary. mUninstallingPkgs = " +
                mUninstallingPkgs);
        int count = mUninstallingPkgs.size();
        if (count > 0) {
            boolean needRecheck = false;
            LogUtils.toFile("UnInstallApp" + TAG,
                    "continueDeletePkgIfNessary. There is packages not uninstalled. " +
                            "count is "
                            + mUninstallingPkgs.size());
            // The loop removes entries from mUninstallingPkgs, so it walks a copy to avoid a
            // ConcurrentModificationException.
            ArrayList<PackageUserKey> clonePkgs = (ArrayList<PackageUserKey>) mUninstallingPkgs
                    .clone();
            try {
                IPackageManager pm = IPackageManager.Stub.asInterface(
                        ServiceManager.getService(PACKAGE));
                for (PackageUserKey packageUserKey : clonePkgs) {
                    String packageName = packageUserKey.mPackageName;
                    UserHandle user = packageUserKey.mUser;
                    LogUtils.toFile("UnInstallApp" + TAG, "continueDeletePkgIfNessary. packageName = "
                            + packageName
                            + " : " + user);
                    try {
                        // A package that is still installed and disabled is deleted again;
                        // otherwise it is dropped from the mUninstallingPkgs list.
                        if (pm.getApplicationInfo(packageName, 0,
                                user.getIdentifier()) != null &&
                                pm.getApplicationEnabledSetting(packageName,
                                        user.getIdentifier())
                                        == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            UninstallTaskState currentTaskState = getUninstallTaskState(packageName,
                                    user);
                            if (currentTaskState != null) {
                                // Reset the fail count so the retried delete is counted again.
                                currentTaskState.reInitFailState();
                            }
                            LogUtils.toFile("UnInstallApp" + TAG,
                                    "continueDeletePkgIfNessary. delete packageName = "
                                            + packageName
                                            + " : " + user);

                            mContext.getPackageManager().deletePackageAsUser(packageName,
                                    findPackageDeleteObserver(user), 0,
                                    user.getIdentifier());
                        } else {
                            mUninstallingPkgs.remove(packageUserKey);
                            needRecheck = true;
                        }
                    } catch (Exception e) {
                        LogUtils.toFile(TAG, "continueDeletePkgIfNessary. e = " + e);
                    }
                }
            } catch (Exception e) {
                // An exception outside the per-package try, such as one while getting the package
                // service, skips the whole pass and leaves the list as loaded.
                LogUtils.toFile(TAG, "continueDeletePkgIfNessary. e = " + e);
            }
            if (needRecheck) {
                saveUninstallingPkgsToFile();
            }
        } else {
            synchronized (this) {
                mHasPackageDeleteFail = false;
            }
        }
    }

    /**
     * Returns the cached observer for the user, creating and storing one on first use so that all
     * deletes for a user share it.
     */
    private IPackageDeleteObserver findPackageDeleteObserver(UserHandle userHandle) {
        IPackageDeleteObserver observer = mPackageDeleteObserverUserMap.get(userHandle);
        if (observer != null) {
            return observer;
        }
        observer = new PackageDeleteObserver(userHandle);
        mPackageDeleteObserverUserMap.put(userHandle, observer);
        return observer;
    }

    /**
     * Double-checked lazy singleton; only the application context is kept, so the instance holds
     * no reference to a shorter-lived context.
     */
    public static PackageDeleteManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PackageDeleteManager.class) {
                if (sInstance == null) {
                    sInstance = new PackageDeleteManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the task state that contains the given package and user,
     * or a new empty state when there is none.
     */
    private UninstallTaskState getUninstallTaskState(String uninstallPackageName, UserHandle user) {
        if (!TextUtils.isEmpty(uninstallPackageName) && mUninstallStateTaskHashMap != null) {
            Collection<UninstallTaskState> states = mUninstallStateTaskHashMap.values();
            for (UninstallTaskState state : states) {
                if (state == null) continue;
                if (state.mUninstallInfos == null) continue;
                for (PackageUserKey info : state.mUninstallInfos) {
                    if (TextUtils.equals(uninstallPackageName, info.mPackageName)
                            && user.equals(info.mUser)) return state;
                }
            }
        }
        // The fallback state is not put in the map; in onPackageDeleted its count stays 0 while
        // done becomes 1, so such a result shows no toast and triggers no file save.
        return new UninstallTaskState();
    }

    /**
     * The key comes from the list's hashCode, which ArrayList builds from its elements, so a later
     * call with an equal list finds the same entry and resets it instead of adding another. A new
     * state gets its key stored so onPackageDeleted can remove it from the map later.
     */
    private UninstallTaskState initUninstallState(ArrayList<ItemInfoWithIcon> uninstallInfos) {
        UninstallTaskState taskState = mUninstallStateTaskHashMap != null ?
                mUninstallStateTaskHashMap.get(String.valueOf(uninstallInfos.hashCode()))
                : null;

        if (taskState != null) {
            taskState.initState();
        } else {
            taskState = new UninstallTaskState();
            taskState.mCurrentUninstallCount = 0;
            taskState.mFailPackageDeletedCount = 0;
            taskState.mHasDonePackageDeleted = 0;
            taskState.mChanged = false;

            String taskHashKey = String.valueOf(uninstallInfos.hashCode());
            taskState.mTaskKey = taskHashKey;

            if (mUninstallStateTaskHashMap != null) {
                mUninstallStateTaskHashMap.put(taskHashKey, taskState);
            }
        }
        return taskState;
    }

    /**
     * Runs commonDeletePackages once per user that has at least one package name.
     */
    private void doUninstallApps(HashMap<UserHandle, ArrayList<String>> packageData) {
        Set<UserHandle> keys = packageData.keySet();
        for (UserHandle key : keys) {
            if (packageData.get(key) != null && packageData.get(key).size() != 0) {
                commonDeletePackages(packageData.get(key), key);
            }
        }
    }

    /**
     * The uninstall_fail string is used as a format with the app label as its argument; the caller
     * posts this to the main executor, since a toast needs the main thread.
     */
    private void showUninstallFailToast(String label) {
        Toast.makeText(mContext,
                String.format(mContext.getString(R.string.uninstall_fail), label),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Chooses the "part failed" or "all failed" message for batches with more than one item.
     */
    private void showUninstallResultToast(boolean isPartFail) {
        Toast.makeText(mContext, mContext.getResources().getString(
                isPartFail ? R.string.uninstall_part_fail : R.string.uninstall_all_fail),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the whole file in one read sized by available() and parses it line by line until the
     * first empty line. A line such as "com.example.app:0" becomes the pair (com.example.app, user
     * 0). Lines without ':' are skipped and pairs already in the list are not added again. A user
     * id that is not a number throws, is caught below, and stops parsing of the remaining lines.
     */
    private void loadUninstallingPkgsFromFile() {
        LogUtils.toFile("UnInstallApp" + TAG, "loadUninstallingPkgsFromFile");
        FileInputStream fin = null;
        try {
            fin = mContext.openFileInput(UNINSTALLING_PKGS_FILE_NAME);
            int length = fin.available();
            if (length > 0) {
                byte[] buffer = new byte[length];
                int readLenght = fin.read(buffer);
                LogUtils.toFile("UnInstallApp" + TAG, "loadUninstallingPkgsFromFile readLenght = "
                        + readLenght);
                String content = new String(buffer, StandardCharsets.UTF_8);
                // Uninstalling packages come first; an empty line starts the disabled apps section
                String[] packageAndUsers = content.split("\n");
                for (String str : packageAndUsers) {
                    LogUtils.toFile("UnInstallApp" + TAG, "loadUninstallingPkgsFromFile. line = " + str);
                    if (TextUtils.isEmpty(str)) {
                        LogUtils.toFile(TAG
                                , "loadUninstallingPkgsFromFile. Then disabled apps.");
                        break;
                    }
                    String[] pkgAndUser = str.split(":");
                    if (pkgAndUser.length >= 2) {
                        String pkg = pkgAndUser[0];
                        int userId = Integer.parseInt(pkgAndUser[1]);
                        PackageUserKey packageUserKey
                                = new PackageUserKey(pkg, new UserHandle(userId));
                        boolean shouldAdd = true;
                        for (PackageUserKey saved : mUninstallingPkgs) {
                            if (packageUserKey.equals(saved)) {
                                shouldAdd = false;
                                break;
                            }
                        }
                        if (shouldAdd) {
                            mUninstallingPkgs.add(packageUserKey);
                        }
                    }
                }
            } else {
                LogUtils.toFile("UnInstallApp" + TAG, "loadUninstallingPkgsFromFile. The file is empty.");
            }
        } catch (FileNotFoundException e) {
            LogUtils.toFile(TAG, "loadUninstallingPkgsFromFile. The file is not exist.");
            findDisabledAppToDelete();
            saveUninstallingPkgsToFile();
        } catch (Exception e) {
            LogUtils.toFile(TAG, "loadUninstallingPkgsFromFile. e = " + e);
        } finally {
            IOUtils.closeSilently(fin);
        }
    }

    /**
     * Adds the non-empty names and writes the file; if the write fails, the list is restored from
     * the snapshot so memory still matches the file. The return value tells the caller whether the
     * file was written.
     */
    private boolean saveUninstallingPkgs(ArrayList<String> packageNames, UserHandle user) {
        ArrayList<PackageUserKey> temp = new ArrayList<>();
        temp.addAll(mUninstallingPkgs);
        for (int i = 0; i < packageNames.size(); i++) {
            String packageName = packageNames.get(i);
            if (!TextUtils.isEmpty(packageName)) {
                mUninstallingPkgs.add(new PackageUserKey(packageName, user));
            }
        }
        boolean ret = saveUninstallingPkgsToFile();
        if (!ret) {
            mUninstallingPkgs.clear();
            mUninstallingPkgs.addAll(temp);
        }
        return ret;
    }

    /**
     * Rewrites the file from scratch, uninstalling pairs first and then the disabled-apps section.
     * Returns true when the write succeeded, or when it failed while free space is 0, so
     * uninstalling goes on without the file. If nothing was written, the pending retry task is
     * cancelled.
     */
    private synchronized boolean saveUninstallingPkgsToFile() {
        LogUtils.toFile("UnInstallApp" + TAG, "saveToFile");
        boolean result = false;
        // The flag is recomputed here: it ends up true only if at least one entry is written
        // below.
        mHasPackageDeleteFail = false;
        FileOutputStream fos = null;
        try {
            fos = mContext.openFileOutput(UNINSTALLING_PKGS_FILE_NAME,
                    Context.MODE_PRIVATE);
            for (PackageUserKey key : mUninstallingPkgs) {
                // Pairs without a user are left out of the file and do not set the flag.
                if (key != null && key.mUser != null) {
                    fos.write(key.toString().getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    mHasPackageDeleteFail = true;
                }
            }
            if (mDisablePkgs != null && mDisablePkgs.size() > 0) {
                fos.write(("\n" + DISABLED_PKGS_TITLE + "\n").getBytes(StandardCharsets.UTF_8));
                for (PackageUserKey key : mDisablePkgs) {
                    fos.write(key.toString().getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    mHasPackageDeleteFail = true;
                }
            }
            fos.flush();
            result = true;
        } catch (Exception e) {
            LogUtils.toFile(TAG, "saveToFile. e = " + e);
            // With no free space the failure is treated as success, so callers still delete and
            // the retry is cancelled.
            if (SpaceUtils.getFreeSpace() == 0) {
                LogUtils.toFile("UnInstallApp" + TAG,
                        "saveToFile. getFreeSpace = 0,continue uninstall");
                mHasPackageDeleteFail = false;
                result = true;
            }
        } finally {
            IOUtils.closeSilently(fos);
        }
        if (!mHasPackageDeleteFail) {
            LogUtils.toFile("UnInstallApp" + TAG, "saveUninstallingPkgsToFile. remove-task.");
            LauncherModel.removeCallback(mDeleteFailUninstallRunnable);
        }
        return result;
    }

    /**
     * Sets an app to the default enabled state or to disabled for a user, and returns true only
     * when the state actually changed; an exception counts as no change.
     */
    private boolean setApplicationEnabled(String packageName, boolean enabled, UserHandle user) {
        LogUtils.toFile("UnInstallApp" + TAG, "setApplicationEnabled. packageName = " + packageName
                + " , enabled = " + enabled + " , userHandle = " + user);
        boolean changed = false;
        int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        try {
            IPackageManager pm =
                    IPackageManager.Stub.asInterface(ServiceManager.getService(PACKAGE));
            int oldState = pm.getApplicationEnabledSetting(packageName, user.getIdentifier());
            if (oldState != newState) {
                LogUtils.toFile(TAG, "setApplicationEnabled. newState= " + newState);
                pm.setApplicationEnabledSetting(packageName,
                        newState,
                        0, user.getIdentifier(), mContext.getPackageName());
                changed = true;
            }
        } catch (Exception e) {
            LogUtils.toFile(TAG, "setApplicationEnabled. e = " + e);
        }
        return changed;
    }

    /**
     * Shows the result toast for a finished batch. With one item the app label is read from the
     * package manager, which throws (and is logged) if the app is no longer installed. With
     * several items, 1 failure out of 3 gives the "part failed" message and 3 out of 3 gives "all
     * failed".
     */
    private void uninstallFailToast(UninstallTaskState taskState,
                                    String uninstallPackageName) {
        try {
            if (taskState.mCurrentUninstallCount == 1) {
                PackageManager pm = mContext.getPackageManager();
                ApplicationInfo applicationInfo =
                        pm.getApplicationInfo(uninstallPackageName, 0);
                String label = pm.getApplicationLabel(applicationInfo).toString();

                Executors.MAIN_EXECUTOR.execute(() -> showUninstallFailToast(label));

            } else if (taskState.mCurrentUninstallCount > 1) {
                boolean isPartFail =
                        taskState.mFailPackageDeletedCount
                                != taskState.mCurrentUninstallCount;

                Executors.MAIN_EXECUTOR.execute(() -> showUninstallResultToast(isPartFail));
            }
        } catch (Exception e) {
            LogUtils.toFile(TAG, "uninstallFailToast. e = " + e);
        }
    }

    /**
     * Collects apps to delete by scanning every user profile for installed apps that are disabled.
     * An app qualifies when freeze support is on and its freeze state is not 2, it lacks
     * FLAG_SYSTEM, and either this is not an exp build, the exp region flag is set, or
     * PackageUtils does not filter it. With freeze support off nothing is collected. Results go
     * into both mDisablePkgs and mUninstallingPkgs without checking for pairs already there.
     */
    public void findDisabledAppToDelete() {
        LogUtils.toFile("UnInstallApp" + TAG, "findDisabledAppToDelete");
        ArrayList<PackageUserKey> disablePkgs = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        final List<UserHandle> profiles = UserCache.INSTANCE.get(mContext).getUserProfiles();
        OplusPackageManager oplusPackageManager = new OplusPackageManager();
        for (UserHandle user : profiles) {
            List<ApplicationInfo> appList =
                    pm.getInstalledApplicationsAsUser(
                            PackageManager.MATCH_DISABLED_COMPONENTS,
                            user.getIdentifier());
            for (ApplicationInfo appInfo : appList) {
                try {
                    if (!appInfo.enabled) {
                        if (FeatureOption.isSupportFreezeApp
                                && oplusPackageManager.getOplusFreezePackageState(appInfo.packageName,
                                user.getIdentifier())
                                != 2) {
                            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                if (!FeatureOption.isExp || FeatureOption.INSTANCE.isExpRegionAppFlag() || !PackageUtils.isFilterDisableApp(mContext, appInfo.packageName)) {
                                    LogUtils.toFile("UnInstallApp" + TAG, "findDisabledAppToDelete:" +
                                            appInfo.packageName + ",freezeState:"
                                            + oplusPackageManager.getOplusFreezePackageState(appInfo.packageName,
                                            user.getIdentifier()));
                                    disablePkgs.add(new PackageUserKey(appInfo.packageName, user));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.toFile(TAG, "findDisabledAppToDelete error:" + e);
                    e.printStackTrace();
                }
            }
        }
        if (mDisablePkgs == null) {
            mDisablePkgs = new ArrayList<>();
        }
        mDisablePkgs.addAll(disablePkgs);
        mUninstallingPkgs.addAll(disablePkgs);
    }

    /**
     * Looks only at batches that are still open, which differs from isPackageUninstalling, which
     * checks the persisted pending list.
     */
    public boolean inUninstallList(String packageName, UserHandle userHandle) {
        PackageUserKey target = new PackageUserKey(packageName, userHandle);
        if (mUninstallStateTaskHashMap != null) {
            Collection<UninstallTaskState> states = mUninstallStateTaskHashMap.values();
            for (UninstallTaskState state : states) {
                for (PackageUserKey info : state.mUninstallInfos) {
                    if (info.equals(target)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Starts recovery on the worker thread unless an earlier pass or save found nothing pending.
     */
    public void init() {
        synchronized (this) {
            if (!mHasPackageDeleteFail) {
                LogUtils.toFile("UnInstallApp" + TAG, "init. Already inited.");
                return;
            }
        }
        LauncherModel.runOnWorkerThread(
                this::continueDeletePkgIfNessary);
    }

    /**
     * True when the pair is in the pending list that is mirrored to the file.
     */
    public boolean isPackageUninstalling(String packageName, UserHandle user) {
        PackageUserKey pkg = new PackageUserKey(packageName, user);
        return mUninstallingPkgs.size() > 0 && mUninstallingPkgs.contains(pkg);
    }

    /**
     * Handles the result of one delete, whether reported by the observer or synthesized after an
     * error. A reported failure is turned into success when the package is no longer installed for
     * that user. The bookkeeping then runs on the worker thread, where the other worker tasks here
     * also touch the shared lists.
     */
    public void onPackageDeleted(String packageName, boolean success, UserHandle userHandle) {
        LogUtils.toFile("UnInstallApp" + TAG, "onPackageDeleted. packageName = " + packageName
                + " , success = " + success +
                " , userHandle = " + userHandle);
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.toFile("UnInstallApp" + TAG, "onPackageDeleted. The packageName is null!");
            return;
        }
        if (MultiAppManager.getInstance().isMultiAppUserEquals(userHandle)) {
            if (!PackageUtils.isPackageInstalled(mContext, packageName, userHandle)) {
                success = true;
            }
        }
        if (!success && !PackageUtils.isPackageInstalled(mContext, packageName, userHandle)) {
            success = true;
        }
        LogUtils.toFile(TAG, "onPackageDeleted. success = " + success);
        // Copied to an effectively final local so the lambda can capture it.
        boolean finalSuccess = success;
        LauncherModel.runOnWorkerThread(
                () -> {
                    if (!finalSuccess) {
                        // A failed app is re-enabled; if its state did not change, the model is
                        // told the package was added so its icon comes back.
                        if (!setApplicationEnabled(packageName, true, userHandle)
                                && mLauncherModel != null) {
                            mLauncherModel.onPackageAdded(packageName, userHandle);
                        }
                    }

                    UninstallTaskState taskState =
                            getUninstallTaskState(packageName, userHandle);
                    if (taskState == null) return;

                    // Example: a batch of 2 where the second fails gives done=2, fail=1 after both
                    // results, so the toast shows "part failed".
                    ++taskState.mHasDonePackageDeleted;
                    if (!finalSuccess) taskState.mFailPackageDeletedCount++;

                    if (taskState.mHasDonePackageDeleted == taskState.mCurrentUninstallCount
                            && taskState.mFailPackageDeletedCount > 0) {
                        uninstallFailToast(taskState, packageName);
                    }

                    boolean changed = mUninstallingPkgs
                            .remove(new PackageUserKey(packageName, userHandle));
                    LogUtils.toFile("UnInstallApp" + TAG, "onPackageDeleted. changed = " + changed);

                    if (changed) {
                        taskState.mChanged = changed;
                    }

                    // Once every result of the batch is in, the batch is dropped from the map and
                    // the file is rewritten without the removed pairs.
                    if (taskState.mHasDonePackageDeleted == taskState.mCurrentUninstallCount) {

                        if (mUninstallStateTaskHashMap != null) {
                            mUninstallStateTaskHashMap.remove(taskState.mTaskKey);
                        }
                        saveUninstallingPkgsToFile();
                    }
                });
    }

    /**
     * Uninstalls one app item as a batch of one. The icon is removed from the model and from the
     * app customizer right away, the delete starts on the worker thread after
     * DELETE_PACKAGE_DELAY, and the retry timer is armed. Items without a target component are
     * only logged.
     */
    public void uninstallApp(final ItemInfoWithIcon uninstallInfo) {
        LogUtils.toFile("UnInstallApp" + TAG, "uninstallApp. uninstallInfo = " + uninstallInfo);
        if (uninstallInfo != null && uninstallInfo.getTargetComponent() != null) {
            ArrayList<ItemInfoWithIcon> uninstallInfos = new ArrayList<>();
            uninstallInfos.add(uninstallInfo);

            UninstallTaskState taskState = initUninstallState(uninstallInfos);

            taskState.mCurrentUninstallCount = 1;

            String packageName = uninstallInfo.getTargetComponent().getPackageName();
            taskState.mUninstallInfos
                    .add(new PackageUserKey(packageName, uninstallInfo.user));
            final UserHandle userHandle = uninstallInfo.user;
            LogUtils.toFile(TAG, "DeleteIcon: uninstallApp. packageName = "
                    + packageName
                    + " , userHandle = " + userHandle);
            if (mLauncherModel != null) {
                mLauncherModel.onPackageRemoved(packageName, userHandle);
            }
            AppCustomizerManager.getInstance().removePackage(mContext, uninstallInfo);
            LauncherModel.runOnWorkerThreadDelayed(
                    () -> doUninstallApp(packageName, userHandle),
                    DELETE_PACKAGE_DELAY);
            checkUninstallFailState();
        } else {
            LogUtils.toFile("UnInstallApp" + TAG, "uninstallApp. info = " + uninstallInfo);
        }
    }

    /**
     * Uninstalls several items as one batch. Package names are grouped by user, icons are removed
     * from the model per user, and the deletes start after DELETE_PACKAGE_DELAY. Non-null items
     * without a component or user count as failed up front; null items are skipped without being
     * counted.
     */
    public void uninstallApps(final ArrayList<ItemInfoWithIcon> uninstallInfos) {
        if (uninstallInfos == null || uninstallInfos.size() == 0) return;

        UninstallTaskState taskState = initUninstallState(uninstallInfos);

        HashMap<UserHandle, ArrayList<String>> packageNameAlreadyMap = new HashMap<>();
        for (int i = 0; i < uninstallInfos.size(); i++) {
            ItemInfoWithIcon uninstallInfo =
                    uninstallInfos.get(i);
            if (uninstallInfo == null
                    || uninstallInfo.getTargetComponent() == null
                    || uninstallInfo.user == null) {
                if (uninstallInfo != null) {
                    LogUtils.toFile("UnInstallApp" + TAG, "uninstallApp. info = " + uninstallInfo);
                    taskState.mFailPackageDeletedCount++;
                }
                continue;
            }
            String packageName = uninstallInfo.getTargetComponent().getPackageName();
            UserHandle userHandle = uninstallInfo.user;
            boolean addPackage = true;
            // Finds the list already built for this user, if any, and appends to it; otherwise a
            // new list is started below.
            for (UserHandle alreadyUserHandle : packageNameAlreadyMap.keySet()) {
                if (!alreadyUserHandle.equals(userHandle)) {
                    continue;
                }
                ArrayList<String> alreadyPackageName =
                        packageNameAlreadyMap.get(alreadyUserHandle);
                if (alreadyPackageName != null) {
                    alreadyPackageName.add(packageName);
                } else {
                    alreadyPackageName = new ArrayList<>();
                    alreadyPackageName.add(packageName);
                }
                packageNameAlreadyMap.put(userHandle,
                        alreadyPackageName);
                addPackage = false;
                break;
            }
            if (addPackage) {
                ArrayList<String> packageNames = new ArrayList<>();
                packageNames.add(packageName);
                packageNameAlreadyMap.put(userHandle, packageNames);
            }

            taskState.mUninstallInfos
                    .add(new PackageUserKey(packageName, uninstallInfo.user));
        }

        for (UserHandle userHandle : packageNameAlreadyMap.keySet()) {
            if (packageNameAlreadyMap.get(userHandle) == null) continue;

            String[] alreadyPkg = new String[packageNameAlreadyMap.get(userHandle).size()];
            packageNameAlreadyMap.get(userHandle).toArray(alreadyPkg);
            if (mLauncherModel != null) {
                mLauncherModel.onPackagesRemoved(userHandle, alreadyPkg);
            }
        }

        // Items that failed up front count as finished. Example: 4 items with 1 invalid start at
        // done=1, fail=1, count=4, so the batch completes after the other 3 results arrive.
        taskState.mHasDonePackageDeleted = taskState.mFailPackageDeletedCount;
        taskState.mCurrentUninstallCount = uninstallInfos.size();

        LauncherModel.runOnWorkerThreadDelayed(() -> doUninstallApps(packageNameAlreadyMap),
                DELETE_PACKAGE_DELAY);

        checkUninstallFailState();
    }

    /**
     * Single-app counterpart of commonDeletePackages: persist the pair, disable the app unless it
     * is archived, then ask the system to delete it. A failed save or any exception is reported as
     * a failed delete.
     */
    private void doUninstallApp(String packageName, UserHandle userHandle) {
        try {
            if (mUninstallingPkgs.add(new PackageUserKey(packageName, userHandle))) {
                if (!saveUninstallingPkgsToFile()) {
                    LogUtils.toFile("UnInstallApp" + TAG
                            , "uninstallApp. Fail to save file!");
                    onPackageDeleted(packageName, false, userHandle);
                    return;
                }
            }
            IPackageManager pm =
                    IPackageManager.Stub.asInterface(
                            ServiceManager.getService(PACKAGE));
            boolean isAppArchived = AppArchiveManager.isAppArchived(packageName);
            if (!isAppArchived) {
                pm.setApplicationEnabledSetting(packageName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        0, userHandle.getIdentifier(),
                        mContext.getPackageName());
            }
            mContext.getPackageManager().deletePackageAsUser(packageName,
                    findPackageDeleteObserver(userHandle),
                    0, userHandle.getIdentifier());
        } catch (Exception e) {
            LogUtils.toFile(TAG, "uninstallApp -- "
                    + "DeleteIcon: uninstallApp. e = " + e);
            onPackageDeleted(packageName, false, userHandle);
        }
    }

    /**
     * Binder callback bound to one user; it turns the return code into success when it equals
     * DELETE_SUCCEEDED, and hands the result to onPackageDeleted, which moves the work to the
     * worker thread.
     */
    public class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        private final UserHandle mUserHandle;

        public PackageDeleteObserver(final UserHandle userHandle) {
            mUserHandle = userHandle;
        }

        @Override
        public void packageDeleted(String packageName, int returnCode) {
            LogUtils.toFile("UnInstallApp" + TAG, "packageDeleted. packageName = " + packageName
                    + " , returnCode = " + returnCode);
            boolean success = (returnCode == PackageManager.DELETE_SUCCEEDED);

            onPackageDeleted(packageName, success, mUserHandle);
        }
    }
}
