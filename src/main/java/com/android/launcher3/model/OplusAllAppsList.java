/*
 * Keeps the drawer's list of launchable apps on top of the base list and adds its own filtering,
 * flags, download placeholders and change listeners. Each new entry must pass the app filter, must
 * not be marked hidden in the drawer only, and must not already be present by component and user.
 * It then gets its new-or-updated flag and, if asked, its title and icon before it goes into both
 * `data` and `added`. Downloads that have no matching entry become promise entries. Each
 * `onChanged` call also hands the whole `data` list to every registered `AllAppsChangeCallback`.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.allapps.AppInfoInstallTimeComparator;
import com.android.allapps.AppUseFrequencyComparator;
import com.android.common.util.ExceptionLogger;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.NewUpdatedAppsManager;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher.familyspace.FamilySpaceUtil;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher3.AppFilter;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.compat.AlphabeticIndexCompat;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.PackageManagerHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.sort.AppNameComparator;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class OplusAllAppsList extends AllAppsList {

    private static final String TAG = "AllAppsList";

    /**
     * Listeners are added only once each, through `registerAllAppsChangeCallback`, and are called
     * in registration order.
     */
    private final ArrayList<AllAppsChangeCallback> mCallbacks = new ArrayList<>();

    public OplusAllAppsList(IconCache iconCache, AppFilter appFilter) {
        super(iconCache, appFilter);
    }

    /**
     * Each callback receives the live `data` list itself, not a snapshot.
     */
    private void notifyChanged() {
        if (mCallbacks.size() > 0) {
            for (AllAppsChangeCallback callback : mCallbacks) {
                callback.onAppsItemCountChange(data);
            }
        }
    }

    /**
     * The sort rule comes from shared prefs and defaults to 0. Rule 0 sorts by name, 1 by how
     * often apps are used and 2 by install time. Any other value leaves the comparator null.
     * Exceptions from the sort are logged and are not rethrown.
     */
    private void sortByAllAppRule(ArrayList<AppInfo> listResult) {
        Comparator comparator = null;
        Context context = mIconCache.mContext;
        int ruleValue = LauncherSharedPrefs.getInt(context, "draw_app_sort_rule_key", 0);
        if (ruleValue == 0) {
            comparator = AppNameComparator.COMPLEX_COMPARATOR;
        } else if(ruleValue == 2) {
            comparator = new AppInfoInstallTimeComparator(context);
        } else if(ruleValue == 1) {
            comparator = new AppUseFrequencyComparator(context);
        }

        try {
            Collections.sort(listResult, comparator);
        } catch (Exception e) {
            ExceptionLogger.appendAndLog(e, new StringBuilder("sortByAllAppRule failed, e = "), TAG);
        }

    }

    @Override
    public void add(AppInfo info, boolean loadIcon, LauncherActivityInfo activityInfo) {
        // Apps rejected by `shouldShowApp` return at once. Apps that pass but are hidden in the
        // drawer only are logged and skipped, so neither case reaches `data` or `added`.
        if (((OplusAppFilter) mAppFilter).shouldShowApp(info.componentName, info.user)) {
            if (((OplusAppFilter) mAppFilter).isHideInDrawerOnly(info.componentName.getPackageName())) {
                LogUtils.d(TAG, "isHideInDrawerOnly, PackageName= " + info.componentName.getPackageName());
                return;
            }
        } else {
            return;
        }
        // Skipping a component and user pair that is already present keeps duplicates out when the
        // same activity is offered more than once.
        if (findAppInfo(info.componentName, info.user) != null) {
            return;
        }

        String pkg = (info.componentName != null) ? info.componentName.getPackageName() : "";
        if (!TextUtils.isEmpty(pkg)) {
            boolean isNewUpdatedApp = NewUpdatedAppsManager.getInstance().isNewUpdatedApp(pkg);
            info.mIsNewUpdated = isNewUpdatedApp;
        }

        // When `loadIcon` is false, the entry is stored without a title or icon from the cache.
        if (loadIcon) {
            mIconCache.getTitleAndIcon(info, activityInfo, true);
        }

        // The entry goes into `data`, the live list, and into `added`, the pending set of new
        // entries.
        data.add(info);
        added.add(info);
    }

    @Override
    public void addExtraPromissAppInfo(Context mContext, ArrayList<AppInfo> newAppInfos) {
        DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(mContext);
        ArrayList<OplusPackageInstallInfo> downloadingApps = downloadAppsManager.getDownloadApps();
        if (downloadingApps == null || downloadingApps.isEmpty()) {
            LogUtils.d("Loader", TAG, "addExtraPromissAppInfo: No download apps.");
            return;
        }
        HashMap<String, OplusPackageInstallInfo> hashMap = new HashMap<>();

        for (OplusPackageInstallInfo installInfo : downloadingApps) {

            if (installInfo.mState.isInstallingState()) {
                downloadAppsManager.removePackage(installInfo.mPackageName);
                continue;
            }

            boolean hasLoaded = false;
            // Linear scan of `data` for each download, so the cost grows with downloads times
            // apps.
            for (AppInfo appInfo : data) {
                ComponentName componentName = installInfo.mComponentName;
                if (componentName != null && componentName.equals(appInfo.getTargetComponent())) {
                    hashMap.put(installInfo.mPackageName, installInfo);
                    hasLoaded = true;
                    break;
                }
            }
            LogUtils.d(TAG, "addExtraPromissAppInfo: hasLoaded: " + hasLoaded + ", installInfo" + installInfo);
            if (!hasLoaded) {
                PromiseAppInfo promiseAppInfo = addPromiseApp(mContext, installInfo);
                // Empties the whole `added` set right after each promise entry is created. Callers
                // therefore see these entries through `newAppInfos` rather than through `added`.
                added.clear();
                LogUtils.d(TAG, "addExtraPromissAppInfo promiseAppInfo" + promiseAppInfo);
                if (promiseAppInfo != null && newAppInfos != null) {
                    newAppInfos.add(promiseAppInfo);
                }
            }
        }
        downloadAppsManager.notifyDownloadAppsUpdated(hashMap);
        LogUtils.d(TAG, "addExtraPromissAppInfo end");
    }

    /**
     * If `FamilySpaceUtil` reports the clone app as disabled for this package and user, an empty
     * list is returned and `data` is untouched. Otherwise one `AppInfo` is added per activity,
     * through the two-argument `add`, and the queried activity list is returned.
     */
    public List<LauncherActivityInfo> addPackage(Context context, String packageName, UserHandle user, int flags) {
        if (!FamilySpaceUtil.isCloneAppEnabled(context, packageName, user)) {
            return Collections.<LauncherActivityInfo>emptyList();
        }
        final List<LauncherActivityInfo> activityList = context.getSystemService(LauncherApps.class)
                .getActivityList(packageName, user);
        for (LauncherActivityInfo info : activityList) {
            add(new AppInfo(context, info, user, flags), info);
        }
        return activityList;
    }

    @Override
    public PromiseAppInfo addPromiseAppForUpdatingApp(Context context, OplusPackageInstallInfo installInfo, UserHandle user) {
        PromiseAppInfo promiseAppInfo = null;
        final boolean exist = new PackageManagerHelper(context).getApplicationInfo(installInfo.mPackageName, user, 0) != null;
        if (exist) {
            promiseAppInfo = PromiseAppInfo.from(installInfo);
            promiseAppInfo.user = user;
            promiseAppInfo.title = installInfo.mTitle;

            mIconCache.getTitleAndIcon(promiseAppInfo, promiseAppInfo.usingLowResIcon());
            data.add(promiseAppInfo);
            added.add(promiseAppInfo);
            mDataChanged = true;
        }
        return promiseAppInfo;
    }

    @Override
    public void addWithIgnoreNotify(AppInfo info, LauncherActivityInfo activityInfo, boolean loadIcon, boolean ignoreNotify) {
        // The call to `onChanged` also notifies the callbacks in this class. Passing
        // `ignoreNotify` as true suppresses both.
        super.addWithIgnoreNotify(info, activityInfo, loadIcon, ignoreNotify);
        if (!ignoreNotify) {
            onChanged();
        }
    }

    @Override
    public void dump(String prefix, PrintWriter writer) {
        if (writer == null) {
            LogUtils.d(TAG, "dump, writer == null, return");
            return;
        }

        writer.println(prefix + "AllAppsList.data:");
        // Sorting a copy by the drawer rule leaves the order of `data` unchanged.
        final ArrayList<AppInfo> list = new ArrayList<AppInfo>(data);
        sortByAllAppRule(list);
        for (AppInfo data : list) {
            writer.println(prefix + "\tapp = " + data);
        }
    }

    @Override
    public AlphabeticIndexCompat getAlphabeticIndex() {
        return mIndex;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        notifyChanged();
    }

    public void registerAllAppsChangeCallback(AllAppsChangeCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public synchronized void removePackageForHide(String packageName, UserHandle user) {
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            LogUtils.d(TAG, "removePackageForHide, packageName == null or packageName is empty, return");
            return;
        }

        LogUtils.d(TAG, "removePackageForHide: " + packageName + " is protected.");
        final Iterator<AppInfo> iterator = data.iterator();
        while (iterator.hasNext()) {
            final AppInfo applicationInfo = iterator.next();
            if (applicationInfo == null || applicationInfo.componentName == null) {
                continue;
            }
            final String name = applicationInfo.componentName.getPackageName();
            if (applicationInfo.user.equals(user) && packageName.equals(name)) {
                removed.add(applicationInfo);
                mDataChanged = true;
                iterator.remove();
            }
        }
    }

    @Override
    public void removePromiseApp(AppInfo info) {
        data.remove(info);
    }

    @Override
    public void tryToReplaceAppInfoWithPromiseAppInfo(PromiseAppInfo promiseInfo, List<ItemInfo> apps, Comparator appNameComparator) {
        ListIterator<AppInfo> iterator = data.listIterator(data.size());
        while (iterator.hasPrevious()) {
            AppInfo data = iterator.previous();
            if ((promiseInfo.mInstallState.isUpgradingType() || promiseInfo.mInstallState.isOplusExpansionsType()) && data.componentName.equals(promiseInfo.componentName) && data.user.equals(promiseInfo.user)) {
                LogUtils.d(TAG, "tryToReplaceAppInfoWithPromiseAppInfo remove info = " + data);
                promiseInfo.bitmap = data.bitmap;
                iterator.remove();
                apps.remove(data);
                break;
            }
        }
        data.add(promiseInfo);
        apps.add(promiseInfo);
        Collections.sort(apps, appNameComparator);
    }

    public void unregisterAllAppsChangeCallback(AllAppsChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public synchronized void updateNewUpdatedAppFlag(String packageName, boolean isNewUpdated) {
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            LogUtils.d(TAG, "updateNewUpdatedAppFlag, packageName == null or packageName is empty");
            return;
        }
        LogUtils.d(TAG, "updateNewUpdatedAppFlag packageName = " + packageName);
        for (AppInfo applicationInfo : data) {
            if (applicationInfo != null && applicationInfo.componentName != null) {
                String pkgName = applicationInfo.componentName.getPackageName();
                if (packageName.equals(pkgName)) {
                    applicationInfo.mIsNewUpdated = isNewUpdated;
                    modified.add(applicationInfo);
                }
            }
        }
    }

    public interface AllAppsChangeCallback {
        void onAppsItemCountChange(ArrayList<AppInfo> data);
    }

    @Override
    public void add(AppInfo info, LauncherActivityInfo activityInfo) {
        super.add(info, activityInfo);
        if (isShouldDataAdded(info)) {
            added.add(info);
        }
    }

}
