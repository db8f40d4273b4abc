/*
 * Holds the model's app list in data, three delta lists (added, removed, modified) that record
 * what changed, and a dirty flag that getAndResetChangeFlag reads and clears. The add paths apply
 * the app filter, reject a component and user already present, and can load title and icon through
 * the icon cache. The remove paths all go through removeApps, which also feeds the listener
 * installed by trackRemoves. updatePackage combines both: it asks LauncherApps for the package's
 * activities, removes the apps whose activity is gone, adds new ones and refreshes the rest.
 */
package com.android.launcher3.model;

import com.android.launcher3.util.FlagOp;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher3.AppFilter;
import com.android.launcher3.compat.AlphabeticIndexCompat;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.SafeCloseable;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The list of the apps that all apps shows, as the model keeps it: apps are added, removed and
 * updated as packages change, and the UI is told once the list changed.
 */
public class AllAppsList {

    private static final String TAG = "AllAppsList";
    /**
     * A shared no-op listener lets removeApps call mRemoveListener without a null check.
     */
    private static final Consumer<AppInfo> NO_OP_CONSUMER = a -> { };

    /**
     * This is only the initial capacity; the lists grow past it.
     */
    public static final int DEFAULT_APPLICATIONS_NUMBER = 42;

    /** The list of all apps. */
    public final ArrayList<AppInfo> data = new ArrayList<>(DEFAULT_APPLICATIONS_NUMBER);
    /** The apps added since the last update task bound them (the task clears it). */
    public ArrayList<AppInfo> added = new ArrayList<>(DEFAULT_APPLICATIONS_NUMBER);
    /** The apps removed since the last update task took them. */
    public final ArrayList<AppInfo> removed = new ArrayList<>();
    /** The apps changed since the last update task took them. */
    public final ArrayList<AppInfo> modified = new ArrayList<>();

    protected IconCache mIconCache;
    protected AppFilter mAppFilter;

    /**
     * Set by the mutating methods, except adds made with ignoreNotify, and cleared by clear and
     * getAndResetChangeFlag.
     */
    protected boolean mDataChanged = false;
    private Consumer<AppInfo> mRemoveListener = NO_OP_CONSUMER;
    protected AlphabeticIndexCompat mIndex;
    private int mFlags;

    public AllAppsList(IconCache iconCache, AppFilter appFilter) {
        mIconCache = iconCache;
        mAppFilter = appFilter;
    }

    /** Returns whether the apps changed since the last call, and resets that. */
    public boolean getAndResetChangeFlag() {
        // Reading and clearing together means each change is reported once. For example, two adds
        // followed by two calls give true, then false.
        boolean result = mDataChanged;
        mDataChanged = false;
        return result;
    }

    /** Sets or clears a flag of the list (like a quiet mode), marking it changed. */
    public void setFlags(int flagMask, boolean enabled) {
        // For example, flags 0b01 with setFlags(0b10, true) give 0b11, and then setFlags(0b01,
        // false) gives 0b10. The list is marked changed even when the value stays the same.
        if (enabled) {
            mFlags |= flagMask;
        } else {
            mFlags &= ~flagMask;
        }
        mDataChanged = true;
    }

    public int getFlags() {
        return mFlags;
    }

    /** Called once the list changed; subclasses tell their listeners. */
    public void onChanged() {
    }

    public AlphabeticIndexCompat getAlphabeticIndex() {
        return mIndex;
    }

    /** Adds the app if it is not in the list yet (and the filter lets it show). */
    public void add(AppInfo info, LauncherActivityInfo activityInfo) {
        add(info, true, activityInfo);
    }

    public void add(AppInfo info, boolean loadIcon, LauncherActivityInfo activityInfo) {
        addWithIgnoreNotify(info, activityInfo, loadIcon, false);
    }

    /** Adds the app; with {@code ignoreNotify} the change is not marked. */
    public void addWithIgnoreNotify(AppInfo info, LauncherActivityInfo activityInfo,
            boolean loadIcon, boolean ignoreNotify) {
        // The filter applies only when there is one and the component is known; a null component
        // goes straight to the duplicate check.
        if (mAppFilter != null && info.componentName != null
                && !mAppFilter.shouldShowApp(info.componentName)) {
            return;
        }
        // A duplicate means the same component and the same user, so the same component under
        // another user is still added.
        if (findAppInfo(info.componentName, info.user) != null) {
            return;
        }
        // With loadIcon false, the info keeps whatever title and icon it already carries.
        if (loadIcon) {
            mIconCache.getTitleAndIcon(info, false);
        }
        data.add(info);
        added.add(info);
        // With ignoreNotify the app still goes into data and added; only the dirty flag is left
        // alone.
        if (!ignoreNotify) {
            mDataChanged = true;
        }
    }

    /** Whether the app still has to be queued in added (it is not there yet). */
    protected boolean isShouldDataAdded(AppInfo info) {
        return !added.contains(info);
    }

    /** Adds the apps being installed (promise apps) that are not in the list yet. */
    public void addExtraPromissAppInfo(Context context, List<AppInfo> newAppInfos) {
        // A list that is not an ArrayList is copied into one; an ArrayList is passed as it is.
        if (newAppInfos instanceof ArrayList) {
            addExtraPromissAppInfo(context, (ArrayList<AppInfo>) newAppInfos);
        } else {
            addExtraPromissAppInfo(context, new ArrayList<>(newAppInfos));
        }
    }

    public void addExtraPromissAppInfo(Context context, ArrayList<AppInfo> newAppInfos) {
        for (AppInfo info : newAppInfos) {
            // Promise apps skip the filter and go into data only, not into added.
            if (findAppInfo(info.componentName, info.user) == null) {
                data.add(info);
                mDataChanged = true;
            }
        }
    }

    /**
     * Adds the placeholder of an app being installed, unless the app is in the list already.
     * Returns the placeholder, or null when nothing was added.
     */
    public PromiseAppInfo addPromiseApp(Context context, OplusPackageInstallInfo installInfo) {
        // Without a component there is nothing for the duplicate check to match, so nothing is
        // added.
        if (installInfo.mComponentName == null) {
            return null;
        }
        // The placeholder always belongs to the user of the calling process.
        UserHandle user = android.os.Process.myUserHandle();
        if (findAppInfo(installInfo.mComponentName, user) != null) {
            return null;
        }
        PromiseAppInfo info = PromiseAppInfo.from(installInfo);
        info.user = user;
        data.add(info);
        added.add(info);
        mDataChanged = true;
        return info;
    }

    /** Adds the promise app of an app being updated; the base keeps none. */
    public PromiseAppInfo addPromiseAppForUpdatingApp(Context context,
            OplusPackageInstallInfo installInfo, UserHandle user) {
        return null;
    }

    public void removePromiseApp(AppInfo info) {
        // The match is by identity, so only this exact object is removed, not another app with the
        // same component.
        removeApps(app -> app == info);
    }

    /** Replaces the installed app in {@code apps} by the promise app; the base does nothing. */
    public void tryToReplaceAppInfoWithPromiseAppInfo(PromiseAppInfo promiseInfo,
            List<ItemInfo> apps, Comparator appNameComparator) {
    }

    /** Marks the apps of the package as newly updated (or not). */
    public synchronized void updateNewUpdatedAppFlag(String packageName, boolean isNewUpdated) {
        // Every app of the package is touched, in every user, and each match marks the list
        // changed.
        for (AppInfo info : data) {
            if (info.componentName != null
                    && info.componentName.getPackageName().equals(packageName)) {
                info.mIsNewUpdated = isNewUpdated;
                mDataChanged = true;
            }
        }
    }

    /**
     * The dirty flag is cleared too, so a freshly cleared list reports no change.
     */
    public void clear() {
        data.clear();
        added.clear();
        removed.clear();
        modified.clear();
        mDataChanged = false;
    }

    /** Listens to the apps removed while the returned closeable is open. */
    public SafeCloseable trackRemoves(Consumer<AppInfo> removeListener) {
        // There is a single slot. A second trackRemoves replaces the first listener, and closing
        // either closeable resets it to the no-op.
        mRemoveListener = removeListener;
        return () -> mRemoveListener = NO_OP_CONSUMER;
    }

    /** Removes the apps of the package for the user. */
    public void removePackage(String packageName, UserHandle user) {
        // Both user and package must match, so other users' copies of the package stay.
        removeApps(info -> info.user.equals(user)
                && info.componentName.getPackageName().equals(packageName));
    }

    /** Adds the launchable activities of the package for the user and returns them. */
    public List<LauncherActivityInfo> addPackage(Context context, String packageName,
            UserHandle user) {
        // Each activity goes through add, so filtered or duplicate ones are skipped, yet all of
        // them are returned.
        List<LauncherActivityInfo> activities = context.getSystemService(
                android.content.pm.LauncherApps.class).getActivityList(packageName, user);
        for (LauncherActivityInfo info : activities) {
            add(new AppInfo(context, info, user), info);
        }
        return activities;
    }

    /**
     * Reloads the package's apps for the user: drops those no longer launchable, adds new ones and
     * refreshes the titles and icons of the rest. Returns the package's launchable activities.
     */
    public synchronized List<LauncherActivityInfo> updatePackage(Context context, String packageName,
            UserHandle user) {
        List<LauncherActivityInfo> matches = context.getSystemService(
                android.content.pm.LauncherApps.class).getActivityList(packageName, user);
        // Apps of this package and user whose component is no longer among the activities are
        // dropped. If a package had A and B and now has only A, B moves to removed.
        removeApps(info -> info.user.equals(user)
                && info.componentName.getPackageName().equals(packageName)
                && !findActivity(matches, info.componentName));
        for (LauncherActivityInfo activity : matches) {
            AppInfo info = findAppInfo(activity.getComponentName(), user);
            if (info == null) {
                add(new AppInfo(context, activity, user), activity);
            } else {
                // An app that is already present gets its title and icon reloaded in place and is
                // queued as modified rather than added again.
                mIconCache.getTitleAndIcon(info, false);
                modified.add(info);
                mDataChanged = true;
            }
        }
        return matches;
    }

    /** Removes the apps of the package that are to be hidden. */
    public synchronized void removePackageForHide(String packageName, UserHandle user) {
        removePackage(packageName, user);
    }

    /** Removes the apps that match. */
    /** The apps (of clone users) that the matcher accepts. */
    public synchronized ArrayList<AppInfo> findAllMultiApps(Predicate<ItemInfo> matcher) {
        ArrayList<AppInfo> result = new ArrayList<>();
        for (AppInfo info : data) {
            if (matcher.test(info)) {
                result.add(info);
            }
        }
        return result;
    }

    public void removeApps(Predicate<AppInfo> matcher) {
        // Walking backwards means removing index i does not shift the entries still to be visited.
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo info = data.get(i);
            if (matcher.test(info)) {
                data.remove(i);
                removed.add(info);
                // The listener is called for each removed app, after the app has been queued in
                // removed.
                mRemoveListener.accept(info);
                mDataChanged = true;
            }
        }
    }

    /** The app of the component for the user, or null. */
    public AppInfo findAppInfo(ComponentName componentName, UserHandle user) {
        for (AppInfo info : data) {
            // A null component or user never matches anything.
            if (componentName != null && componentName.equals(info.componentName)
                    && user != null && user.equals(info.user)) {
                return info;
            }
        }
        return null;
    }

    /** The apps of the package for the user. */
    public ArrayList<AppInfo> findAppInfoByPackageName(String packageName, UserHandle user) {
        ArrayList<AppInfo> result = new ArrayList<>();
        for (AppInfo info : data) {
            if (info.componentName != null && user != null && user.equals(info.user)
                    && info.componentName.getPackageName().equals(packageName)) {
                result.add(info);
            }
        }
        return result;
    }

    /** Applies the flag change to the runtime status of the apps that match. */
    public void updateDisabledFlags(Predicate<ItemInfo> matcher, FlagOp op) {
        for (AppInfo info : data) {
            if (matcher.test(info)) {
                // Each matching app is queued in modified once per call, with its flags mapped
                // through op.
                info.runtimeStatusFlags = op.apply(info.runtimeStatusFlags);
                modified.add(info);
                mDataChanged = true;
            }
        }
    }

    /** Brings the install state of archived apps up to date. */
    public void updateItemInfoStateIfArchive(java.util.List<AppInfo> apps) {
        for (AppInfo info : apps) {
            com.android.launcher3.pm.AppArchiveManager.updateWorkspaceItemInfoIfArchived(info);
        }
    }

    public void updateItemInfoStateIfArchive(AppInfo[] apps) {
        updateItemInfoStateIfArchive(java.util.Arrays.asList(apps));
    }

    /** A copy of the apps. */
    public AppInfo[] copyData() {
        AppInfo[] result = data.toArray(new AppInfo[0]);
        // Sorted by title string, with null titles counted as empty. String.compareTo compares
        // UTF-16 code units, so "Zoo" comes before "apple". The array is new, but the AppInfo
        // objects are the same ones held in data.
        java.util.Arrays.sort(result, (a, b) -> {
            String ta = a.title == null ? "" : a.title.toString();
            String tb = b.title == null ? "" : b.title.toString();
            return ta.compareTo(tb);
        });
        return result;
    }

    public int size() {
        return data.size();
    }

    public AppInfo get(int index) {
        return data.get(index);
    }

    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + "All apps list: size=" + data.size());
        for (AppInfo info : data) {
            writer.println(prefix + "   title=\"" + info.title + "\" componentName="
                    + info.componentName.getPackageName());
        }
    }

    /** Whether the component is one of the activities. */
    public static boolean findActivity(java.util.List<android.content.pm.LauncherActivityInfo> apps,
            android.content.ComponentName component) {
        // ComponentName equality compares both the package and the class name.
        for (android.content.pm.LauncherActivityInfo info : apps) {
            if (info.getComponentName().equals(component)) {
                return true;
            }
        }
        return false;
    }
}
