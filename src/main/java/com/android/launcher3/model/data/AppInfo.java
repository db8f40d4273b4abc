/*
 * Describes one launchable app activity for the app drawer: its component, launch intent, install
 * reason and cached sort data. The constructors fill it from a LauncherActivityInfo or copy
 * another instance. The drawer's sorter reads it through the order-info methods, where
 * getAlphabeticIndex computes the title's bucket once and caches it until resetAlphabeticIndex
 * clears it. onAppUpdated refreshes the display fields from a newly loaded copy without replacing
 * the object.
 */
package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Represents an app in AllAppsView.
 */
public class AppInfo extends ItemInfoWithIcon implements WorkspaceItemFactory,
        com.oplus.basecommon.sort.AppNameComparator.IAppOrderInfo {

    /**
     * Shared zero-length array, usable wherever an empty AppInfo array is needed without
     * allocating one.
     */
    public static final AppInfo[] EMPTY_ARRAY = new AppInfo[0];

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    public ComponentName componentName;

    /** Orders apps by user, then by component, so that equal keys sit together. */
    public static final java.util.Comparator<AppInfo> COMPONENT_KEY_COMPARATOR = (a, b) -> {
        // Users compare by hash code first, then components by their natural order; e.g. two apps
        // of the same user with components a/.X and a/.Y order X before Y.
        int userCompare = Integer.compare(a.user.hashCode(), b.user.hashCode());
        return userCompare != 0 ? userCompare : a.componentName.compareTo(b.componentName);
    };

    /** Why the package was installed (PackageManager's INSTALL_REASON_*); 0 when unknown. */
    public int installReason;

    public AppInfo() {
    }

    /** The app of a launcher activity of the user. */
    public AppInfo(android.content.Context context, android.content.pm.LauncherActivityInfo info,
            android.os.UserHandle user) {
        // The context is not used; this delegates with quiet mode off.
        this(info, user, false);
    }

    /** The same, with the reason the package was installed (PackageManager's INSTALL_REASON_*). */
    public AppInfo(android.content.Context context, android.content.pm.LauncherActivityInfo info,
            android.os.UserHandle user, int installReason) {
        this(info, user, false);
        this.installReason = installReason;
    }

    /** The same; a user in quiet mode marks the app disabled. */
    public AppInfo(android.content.pm.LauncherActivityInfo info, android.os.UserHandle user,
            boolean quietModeEnabled) {
        // A null info leaves component, title and intent unset, but the item is still marked as an
        // all-apps application.
        if (info != null) {
            componentName = info.getComponentName();
            title = info.getLabel();
            intent = makeLaunchIntent(componentName);
        }
        itemType = com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        container = com.android.launcher3.LauncherSettings.Favorites.CONTAINER_ALL_APPS;
        this.user = user;
        if (quietModeEnabled) {
            runtimeStatusFlags |= FLAG_DISABLED_QUIET_USER;
        }
    }

    /** Marks the item disabled while the app of its target activity is suspended. */
    public static void updateRuntimeFlagsForActivityTarget(ItemInfoWithIcon info,
            android.content.pm.LauncherActivityInfo lai) {
        // Both branches matter: the flag is cleared again once the app is no longer suspended.
        if ((lai.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_SUSPENDED) != 0) {
            info.runtimeStatusFlags |= FLAG_DISABLED_SUSPENDED;
        } else {
            info.runtimeStatusFlags &= ~FLAG_DISABLED_SUSPENDED;
        }
    }

    public AppInfo(AppInfo info) {
        super(info);
        componentName = info.componentName;
        title = info.title;
        // The intent is duplicated so the copy's intent can change without touching the source.
        // The alphabetic index, section name and drawer title are not copied, so the copy works
        // out its sort data afresh.
        intent = info.intent == null ? null : new Intent(info.intent);
        installReason = info.installReason;
    }

    /** The alphabet bucket of the title in the current locale; -1 until worked out. */
    private int mAlphabeticIndex = -1;
    /** The letter section of the drawer's index this app is listed under. */
    public String sectionName = "";

    @Override
    public int getAlphabeticIndex() {
        // A negative value means not yet computed. The result is cached, so a title change needs
        // resetAlphabeticIndex first or the old bucket stays.
        if (mAlphabeticIndex < 0) {
            mAlphabeticIndex = com.oplus.basecommon.sort.ComplexSortUtils.getInstance()
                    .getBucketIndex(getOrderInfo(), com.android.common.config.FeatureOption.isExp);
        }
        return mAlphabeticIndex;
    }

    /** Forgets the bucket (the title or the locale changed); the next sort works it out again. */
    public void resetAlphabeticIndex() {
        mAlphabeticIndex = -1;
    }

    /** Whether the app needs a sort: its bucket is not worked out for its current title. */
    public boolean isForceSort() {
        return mAlphabeticIndex < 0;
    }

    /** The title, by which the apps sort. */
    @Override
    public String getOrderInfo() {
        // A null title sorts as the empty string.
        return title == null ? "" : title.toString();
    }

    /** Sorts apps of the same title: component, then user. */
    @Override
    public String getOrderInfo2() {
        // The flattened component followed by the user's text; a missing part adds nothing, so two
        // apps with the same title still get a stable order.
        return (componentName == null ? "" : componentName.flattenToString())
                + (user == null ? "" : user.toString());
    }

    @Override
    public char getInitialChar() {
        return com.oplus.basecommon.sort.AppNameComparator.getFirstSpellForSearchBar(
                getOrderInfo(), com.android.common.config.FeatureOption.isExp);
    }

    /** The title the drawer shows while the app's label loads (its last known one); null: none. */
    private String mTmpTitleInDrawer;

    public String getTmpTitleInDrawer() {
        return mTmpTitleInDrawer;
    }

    public void setTmpTitleInDrawer(String title) {
        mTmpTitleInDrawer = title;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** A workspace shortcut that launches the app. */
    @Override
    public WorkspaceItemInfo makeWorkspaceItem(android.content.Context context) {
        return new WorkspaceItemInfo(this);
    }

    @Override
    public AppInfo clone() {
        // Goes through the copy constructor, so exactly the fields it copies are carried over.
        return new AppInfo(this);
    }

    /** Takes over the title, icon and runtime state of the updated copy of this app. */
    public void onAppUpdated(AppInfo data) {
        // Only display and runtime state follow; component, intent and install reason stay as they
        // were.
        title = data.title;
        contentDescription = data.contentDescription;
        bitmap = data.bitmap;
        runtimeStatusFlags = data.runtimeStatusFlags;
    }

    /** The intent that starts the activity from the launcher. */
    public static Intent makeLaunchIntent(ComponentName cn) {
        // NEW_TASK lets the launch start outside an activity's task. RESET_TASK_IF_NEEDED resets
        // an existing task of the app when it is brought to the front from the launcher.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
