/*
 * Models one launchable icon on the workspace or in a folder: an app, a legacy or pinned shortcut,
 * or an expand item built from one or two tasks. It is built from an AppInfo, from a pinned
 * ShortcutInfo or from another item, and the copy constructor is the single path behind obtain,
 * obtains and clone. The status bit set drives the promise (installing) checks, while
 * runtimeStatusFlags takes the publisher-disabled state from the pinned shortcut. The sorting
 * methods all read the same title string, so name order, bucket and initial letter agree.
 */
package com.android.launcher3.model.data;

import android.content.Intent;

/**
 * Represents a launchable icon on the workspaces and in folders.
 */
public class WorkspaceItemInfo extends ItemInfoWithIcon
        implements com.oplus.basecommon.sort.AppNameComparator.IAppOrderInfo {

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    /** The icon was restored from a backup and may not be the app's current one. */
    public static final int FLAG_RESTORED_ICON = 1;
    /** The item was added by an install that the launcher started (a promise icon). */
    public static final int FLAG_AUTOINSTALL_ICON = 2;
    /** The install of the item's app has started. */
    public static final int FLAG_RESTORE_STARTED = 4;
    /** The shortcut opens a web page and stays when its app goes. */
    public static final int FLAG_SUPPORTS_WEB_UI = 8;
    /** The item's app is downloaded and installed through the phone's app store. */
    public static final int FLAG_COLOR_DOWNLOAD_INSTALL = 1 << 30;

    /** A combination of the FLAG_ values above. */
    public int status;

    /** The icon of a legacy shortcut, as a resource of its app (null when none). */
    public Intent.ShortcutIconResource iconResource;

    /** The pinned shortcut behind a deep shortcut item (null for other items). */
    private android.content.pm.ShortcutInfo mShortcutInfo;

    /** The tasks of an expand (dock) item that stands for a split pair or a pocket-studio task. */
    public com.android.systemui.shared.recents.model.Task task1;
    public com.android.systemui.shared.recents.model.Task task2;
    /** The item stands for two tasks shown side by side. */
    public boolean mIsMultipleTasks;
    /** The item stands for one task with embedded tasks (pocket studio). */
    public boolean mIsPocketStudioVersion;
    /** The expand item could not be built as a combined icon and must be skipped or rebuilt. */
    public boolean mInvalidForCombineIcon;
    /** The key of an expand item's tasks and packages. */
    public String mPkgNamesForExpandItem;

    public WorkspaceItemInfo() {
    }

    /** A deep shortcut item for the pinned shortcut. */
    public WorkspaceItemInfo(android.content.pm.ShortcutInfo shortcutInfo,
            android.content.Context context) {
        // The user is set before updateFromDeepShortcutInfo runs because that method badges the
        // content description for the item's user; with the two lines swapped it would badge for
        // whatever user the item held before.
        user = shortcutInfo.getUserHandle();
        itemType = com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
        updateFromDeepShortcutInfo(shortcutInfo, context);
    }

    /** A shortcut to the app. */
    public WorkspaceItemInfo(AppInfo info) {
        super(info);
        title = info.title;
        // The intent is duplicated so that later changes to this item's intent do not reach the
        // AppInfo's; a null intent stays null.
        intent = info.intent == null ? null : new Intent(info.intent);
        itemType = com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    /**
     * Only the intent is duplicated; the shortcut info, icon resource and both tasks are shared by
     * reference with the source, so a change to one of those objects shows in both items.
     */
    public WorkspaceItemInfo(WorkspaceItemInfo info) {
        super(info);
        title = info.title;
        intent = info.intent == null ? null : new Intent(info.intent);
        status = info.status;
        iconResource = info.iconResource;
        mShortcutInfo = info.mShortcutInfo;
        task1 = info.task1;
        task2 = info.task2;
        mIsMultipleTasks = info.mIsMultipleTasks;
        mIsPocketStudioVersion = info.mIsPocketStudioVersion;
        mInvalidForCombineIcon = info.mInvalidForCombineIcon;
        mPkgNamesForExpandItem = info.mPkgNamesForExpandItem;
    }

    /** The app this item launches, as an entry of the all apps list (for items in its folders). */
    public AppInfo getFloderAppInfo() {
        // Builds a fresh AppInfo from this item's title, user, a copy of its intent, target
        // component, icon bitmap, runtime flags and container; any other AppInfo field keeps its
        // default.
        AppInfo app = new AppInfo();
        app.title = title;
        app.user = user;
        app.intent = intent == null ? null : new Intent(intent);
        app.componentName = getTargetComponent();
        app.bitmap = bitmap;
        app.runtimeStatusFlags = runtimeStatusFlags;
        app.container = container;
        return app;
    }

    /** A copy of the item, as a workspace item. */
    public WorkspaceItemInfo obtains() {
        return new WorkspaceItemInfo(this);
    }

    public boolean hasStatusFlag(int flag) {
        return (status & flag) != 0;
    }

    /** Whether the item stands for an app still being installed or restored. */
    public boolean isPromise() {
        // The OR of the two flags forms one mask, so this is true when either bit is set: status 1
        // or 2 gives true, while status 4 (restore started alone) gives false.
        return hasStatusFlag(FLAG_RESTORED_ICON | FLAG_AUTOINSTALL_ICON);
    }

    /** Whether the icon shows install progress instead of the app's own look. */
    public boolean hasPromiseIconUi() {
        // A promise that supports a web UI keeps its normal look: status 9 (restored icon plus web
        // UI) is a promise but returns false here, while status 1 returns true.
        return isPromise() && !hasStatusFlag(FLAG_SUPPORTS_WEB_UI);
    }

    public android.content.pm.ShortcutInfo getShortcutInfo() {
        return mShortcutInfo;
    }

    /** Takes the title, intent and enabled state of the pinned shortcut it shows. */
    public void updateFromDeepShortcutInfo(android.content.pm.ShortcutInfo shortcutInfo,
            android.content.Context context) {
        // The intent is replaced by a new one built from the shortcut, so nothing from the item's
        // earlier intent carries over.
        mShortcutInfo = shortcutInfo;
        intent = com.android.launcher3.shortcuts.ShortcutKey.makeIntent(shortcutInfo);
        CharSequence label = shortcutInfo.getShortLabel();
        title = label == null ? "" : label;
        CharSequence longLabel = shortcutInfo.getLongLabel();
        // The long label wins unless it is null or empty, in which case the short-label title is
        // used; the package manager then badges that text for the item's user, so user must
        // already be set.
        contentDescription = context.getPackageManager().getUserBadgedLabel(
                longLabel == null || longLabel.length() == 0 ? title : longLabel, user);
        // Only FLAG_DISABLED_BY_PUBLISHER changes, so other runtime flags survive, and a shortcut
        // that gets enabled again loses the bit on the next update.
        if (shortcutInfo.isEnabled()) {
            runtimeStatusFlags &= ~FLAG_DISABLED_BY_PUBLISHER;
        } else {
            runtimeStatusFlags |= FLAG_DISABLED_BY_PUBLISHER;
        }
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** The row also keeps the intent, which the loader starts the item with. */
    @Override
    public void onAddToDatabase(com.android.launcher3.util.ContentWriter writer) {
        super.onAddToDatabase(writer);
        writer.put(com.android.launcher3.LauncherSettings.Favorites.INTENT, getIntent());
    }

    /** The id of the deep shortcut this item pins, or null when it is no deep shortcut. */
    public String getDeepShortcutId() {
        // Null unless the item is a deep shortcut with an intent; getStringExtra also gives null
        // when the intent lacks the shortcut_id extra.
        return itemType == com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT
                && intent != null ? intent.getStringExtra("shortcut_id") : null;
    }

    @Override
    public WorkspaceItemInfo obtain() {
        return new WorkspaceItemInfo(this);
    }

    @Override
    public WorkspaceItemInfo clone() {
        return new WorkspaceItemInfo(this);
    }

    /** The icon came from a shortcut and must be drawn again from it. */
    public boolean mUpdateShortcutIcon;

    /** The shortcut was loaded from the shortcut service (not from the database). */
    public boolean mIsShortcutsLoadedFrommService;

    /** The icon resource of the item, as its app names it (null when none). */
    public Intent.ShortcutIconResource mIconRes;

    /** A pinned or legacy shortcut rather than an app. */
    public boolean isShortcut() {
        return itemType == com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || itemType == com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
    }

    /** A shortcut that the file manager pinned (to a folder or a file). */
    public boolean isShortcutFromFileManager() {
        // Needs both a shortcut item type and a target package equal to one of the two file
        // manager packages named here; an app item of the same package returns false.
        String pkg = getTargetPackage();
        return isShortcut() && ("com.coloros.filemanager".equals(pkg)
                || "com.oneplus.filemanager".equals(pkg));
    }

    /** Marks the item as one whose app the app store downloads and installs. */
    public void updateColorDownloadInstallFlag() {
        // Sets the bit 1 << 30 (1073741824) and leaves every other status bit as it was.
        status |= FLAG_COLOR_DOWNLOAD_INSTALL;
    }

    /** The item stands for the installed app again: its download or upgrade state ends. */
    public void setToBeInstalledApp() {
        mInstallState.markInstalled();
    }

    @Override
    public boolean isAutoInstallApp() {
        return hasStatusFlag(FLAG_AUTOINSTALL_ICON);
    }

    /** The alphabet bucket of the title, for sorting items by name. */
    @Override
    public int getAlphabeticIndex() {
        // The bucket comes from the shared sort helper, fed the same title string as getOrderInfo
        // and the isExp switch, so items with equal titles land in the same bucket.
        return com.oplus.basecommon.sort.ComplexSortUtils.getInstance()
                .getBucketIndex(getOrderInfo(), com.android.common.config.FeatureOption.isExp);
    }

    /** The title, by which the items sort. */
    @Override
    public String getOrderInfo() {
        // A null title sorts as the empty string instead of throwing.
        return title == null ? "" : title.toString();
    }

    /** Sorts items of the same title: target component, then user. */
    @Override
    public String getOrderInfo2() {
        android.content.ComponentName component = getTargetComponent();
        // Ties on title break on the flattened target component followed by the user's string
        // form; either part is empty when null, so an item with neither yields the empty string.
        return (component == null ? "" : component.flattenToString())
                + (user == null ? "" : user.toString());
    }

    @Override
    public char getInitialChar() {
        return com.oplus.basecommon.sort.AppNameComparator.getFirstSpellForSearchBar(
                getOrderInfo(), com.android.common.config.FeatureOption.isExp);
    }
}
