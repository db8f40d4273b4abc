/*
 * Keeps the launcher's loaded layout in memory: every item by id, plus views of the same items
 * split by kind, such as desktop items, widgets, cards, folders, stacks and shortcut containers.
 * addItem and removeItem keep these collections in step, and most methods synchronize on the model
 * so other threads see a consistent state. copyToOtherModel builds a separate copy of the layout,
 * and the pinned-shortcut and deep-shortcut-count methods align the model with the system's
 * shortcut service. The nested Callbacks interface lists what the UI side can be told, with a
 * no-op default for each method.
 */
package com.android.launcher3.model;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher.folder.download.model.MarketRecommendModel;
import com.android.launcher.model.BgDataModelHelper;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.IntSparseArrayMap;
import com.oplus.basecommon.util.RunnableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The loaded launcher data in the model thread: every workspace item, folder, widget, card and
 * stack by id, and the callbacks that bind them to the UI. All access is on the model thread
 * (or synchronized on this).
 */
public class BgDataModel {

    public static final String TAG = "BgDataModel";

    /** Map of all the ItemInfos (shortcuts, folders, and widgets) created by the loader. */
    public final IntSparseArrayMap<ItemInfo> itemsIdMap = new IntSparseArrayMap<>();

    /** The apps, shortcuts, folders, stacks and cards placed on the desktop or hotseat. */
    public final ArrayList<ItemInfo> workspaceItems = new ArrayList<>();

    /** The widgets placed on the desktop. */
    public final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<>();

    /** The cards placed on the desktop. */
    public final ArrayList<LauncherCardInfo> cards = new ArrayList<>();

    /** Every card of the model by id, those inside stacks included. */
    public final IntSparseArrayMap<LauncherCardInfo> allCards = new IntSparseArrayMap<>();

    /** The app widgets by item id (the same items as appWidgets). */
    public final IntSparseArrayMap<LauncherAppWidgetInfo> allAppWidgets = new IntSparseArrayMap<>();

    /** The work profile strings, loaded by the model delegate. */
    public final StringCache stringCache = new StringCache();

    /** The folders, by id. */
    public final IntSparseArrayMap<FolderInfo> folders = new IntSparseArrayMap<>();

    /** The stacks (of widgets and cards), by id. */
    public final IntSparseArrayMap<StackInfo> stacks = new IntSparseArrayMap<>();

    /** The containers of shortcuts, by id. */
    public final IntSparseArrayMap<ShortcutContainerInfo> viewContainers =
            new IntSparseArrayMap<>();

    /** The widgets the installed apps provide. */
    public final WidgetsModel widgetsModel = new WidgetsModel();

    /** Number of deep shortcuts of each activity. */
    public final Map<ComponentKey, Integer> deepShortcutMap = new HashMap<>();

    /** Oplus additions: the items without a position, the screens and the like. */
    public final BgDataModelHelper mBgDataModelHelper = new BgDataModelHelper(this);

    /** The recommended apps of the market folders. */
    public MarketRecommendModel marketRecommendModel = new MarketRecommendModel();

    /** Id when the model was last bound. */
    public int lastBindId = 0;

    /** Clears all the data. */
    public synchronized void clear() {
        // Unlike clearForArrange, this drops the deep shortcut counts and leaves the helper's
        // workspace screen list as it is.
        workspaceItems.clear();
        appWidgets.clear();
        allAppWidgets.clear();
        cards.clear();
        allCards.clear();
        folders.clear();
        stacks.clear();
        viewContainers.clear();
        itemsIdMap.clear();
        deepShortcutMap.clear();
    }

    /**
     * Clears the layout (items, widgets, cards, folders, stacks, containers and screens) before
     * an arranged or a restored layout is put in; the shortcut counts stay.
     */
    public synchronized void clearForArrange() {
        // The deep shortcut counts stay, because they depend on the installed apps rather than on
        // the layout.
        workspaceItems.clear();
        appWidgets.clear();
        allAppWidgets.clear();
        cards.clear();
        allCards.clear();
        folders.clear();
        stacks.clear();
        viewContainers.clear();
        itemsIdMap.clear();
        mBgDataModelHelper.workspaceScreens.clear();
    }

    /**
     * Puts a copy of this layout into {@code other} (cleared first): each item is copied, so
     * changes to the items of one model leave the other as it was (a backup is kept this way).
     */
    public synchronized void copyToOtherModel(BgDataModel other) {
        // The target is cleared first, and its itemsIdMap is filled before the other collections,
        // so copied() can reuse those copies. For example, folder 7 is copied once into
        // other.itemsIdMap, and the folders loop then finds that copy by id, so
        // other.folders.get(7) and other.itemsIdMap.get(7) are the same object, as they are in
        // this model.
        other.clearForArrange();
        // Walks by index so each copy is stored under the same key it had here.
        for (int i = 0; i < itemsIdMap.size(); i++) {
            other.itemsIdMap.put(itemsIdMap.keyAt(i), copyOf(itemsIdMap.valueAt(i)));
        }
        for (ItemInfo item : workspaceItems) {
            other.workspaceItems.add(other.copied(item));
        }
        for (LauncherAppWidgetInfo item : appWidgets) {
            // other.allAppWidgets is rebuilt from appWidgets by the copy's id, so in the copy both
            // hold the same widget objects.
            LauncherAppWidgetInfo copy = (LauncherAppWidgetInfo) other.copied(item);
            other.appWidgets.add(copy);
            other.allAppWidgets.put(copy.id, copy);
        }
        for (LauncherCardInfo item : cards) {
            other.cards.add((LauncherCardInfo) other.copied(item));
        }
        // allCards also holds cards inside stacks, which are not in cards, so it is walked
        // separately; a card found in both resolves to one copy through copied().
        for (LauncherCardInfo item : allCards) {
            other.allCards.put(item.id, (LauncherCardInfo) other.copied(item));
        }
        for (FolderInfo item : folders) {
            other.folders.put(item.id, (FolderInfo) other.copied(item));
        }
        for (StackInfo item : stacks) {
            other.stacks.put(item.id, (StackInfo) other.copied(item));
        }
        for (ShortcutContainerInfo item : viewContainers) {
            other.viewContainers.put(item.id, (ShortcutContainerInfo) other.copied(item));
        }
        // The counts are copied entry by entry; the ComponentKey keys and Integer values are the
        // same objects in both maps.
        other.deepShortcutMap.putAll(deepShortcutMap);
        // The screen list was emptied by clearForArrange above, so after this it matches this
        // model's list.
        other.mBgDataModelHelper.workspaceScreens.addAll(mBgDataModelHelper.workspaceScreens);
        other.lastBindId = lastBindId;
    }

    /** The copy of the item in this model (made by copyToOtherModel), or a new copy. */
    private ItemInfo copied(ItemInfo item) {
        // Runs on the target model, so the lookup finds the copy made in the first loop of
        // copyToOtherModel. An entry under the same id but of another class is ignored, and an
        // item missing from itemsIdMap gets a fresh copy of its own, which no other list shares.
        ItemInfo copy = itemsIdMap.get(item.id);
        return copy != null && copy.getClass() == item.getClass() ? copy : copyOf(item);
    }

    /** A copy of the item with its icon cache; the item itself when it can't copy its own kind. */
    private static ItemInfo copyOf(ItemInfo item) {
        // The obtain() result is used only when it is non-null and of exactly the item's class;
        // otherwise the source item is returned, and both models then hold that same instance.
        ItemInfo copy = item.obtain();
        if (copy == null || copy.getClass() != item.getClass()) {
            return item;
        }
        if (item instanceof ItemInfoWithIcon) {
            // Items that carry an icon also get the icon cache copied, so the copy needs no new
            // icon lookup.
            copy.copyIconCache((ItemInfoWithIcon) item, true);
        }
        return copy;
    }

    /**
     * Makes the shortcuts the system keeps pinned for this launcher the deep shortcuts the model
     * holds, for every user: those on the desktop get pinned, the others unpinned.
     */
    public synchronized void updateShortcutPinnedState(Context context) {
        android.os.UserManager userManager = context.getSystemService(android.os.UserManager.class);
        // Without a UserManager there are no profiles to go through, so nothing is pinned or
        // unpinned.
        if (userManager == null) {
            return;
        }
        // Each profile is matched on its own, with its own query to the shortcut service.
        for (UserHandle user : userManager.getUserProfiles()) {
            updateShortcutPinnedState(context, user);
        }
    }

    public synchronized void updateShortcutPinnedState(Context context, UserHandle user) {
        java.util.Set<ShortcutKey> inModel = new java.util.HashSet<>();
        // Goes through itemsIdMap, so deep shortcuts inside folders count as in the model as well;
        // keys without an id are left out.
        forAllWorkspaceItemInfos(user, info -> {
            if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                ShortcutKey key = ShortcutKey.fromItemInfo(info);
                if (key != null && key.getId() != null) {
                    inModel.add(key);
                }
            }
        });
        DeepShortcutManager manager = DeepShortcutManager.getInstance(context);
        List<ShortcutInfo> pinned = manager.queryForPinnedShortcuts(null, user);
        // When the query reports a failure, neither loop runs, so no pin or unpin is based on a
        // result that cannot be relied on.
        if (!manager.wasLastCallSuccess()) {
            return;
        }
        java.util.Set<ShortcutKey> pinnedKeys = new java.util.HashSet<>();
        if (pinned != null) {
            for (ShortcutInfo si : pinned) {
                // Keys are built from the package, the user being processed and the id, the same
                // parts ShortcutKey.fromItemInfo takes from a model item, so the two sets can be
                // compared.
                pinnedKeys.add(new ShortcutKey(si.getPackage(), user, si.getId()));
            }
        }
        // For example, with {A, B} pinned and {B, C} in the model, A is unpinned, C is pinned and
        // B is left as it is.
        for (ShortcutKey key : pinnedKeys) {
            if (!inModel.contains(key)) {
                manager.unpinShortcut(key);
            }
        }
        for (ShortcutKey key : inModel) {
            if (!pinnedKeys.contains(key)) {
                manager.pinShortcut(key);
            }
        }
    }

    /** The ids of all the desktop screens that have items, sorted. */
    public synchronized IntArray collectWorkspaceScreens() {
        // Only items directly on the desktop count; hotseat items and folder contents do not, and
        // the set keeps each screen id once however many items it holds.
        IntSet screenSet = new IntSet();
        for (ItemInfo item : itemsIdMap) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                screenSet.add(item.screenId);
            }
        }
        return screenSet.getArray();
    }

    /** The widgets, sorted by id (a copy, safe to use outside the model thread). */
    public synchronized ArrayList<LauncherAppWidgetInfo> getAllAppWidgets() {
        // The list is copied under the lock, so callers can iterate it while the model thread
        // changes it; the widget objects themselves are shared.
        return new ArrayList<>(appWidgets);
    }

    public synchronized ArrayList<LauncherCardInfo> getAllCards() {
        // Returns only the cards on the desktop, from cards; cards inside stacks are only in
        // allCards.
        return new ArrayList<>(cards);
    }

    /** The app widget ids of the widgets on the desktop. */
    public synchronized int[] getAllAppWidgetIdsSafely() {
        // Sized and filled under the lock, so the array matches appWidgets at one moment and keeps
        // its order; with no widgets it is empty.
        int[] ids = new int[appWidgets.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = appWidgets.get(i).appWidgetId;
        }
        return ids;
    }

    public synchronized void removeItem(Context context, ItemInfo... items) {
        // Wraps the varargs in a list and goes through the Iterable overload.
        removeItem(context, Arrays.asList(items));
    }

    /** Removes the items from every list and map they are in. */
    public synchronized void removeItem(Context context, Iterable<? extends ItemInfo> items) {
        for (ItemInfo item : items) {
            // Folders and widgets are picked by itemType; every other type is told apart by its
            // class. Lists are cleared by equality, maps by id.
            switch (item.itemType) {
                case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                    folders.remove(item.id);
                    workspaceItems.remove(item);
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
                case LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET:
                    // Widgets are never in workspaceItems (addItem keeps them out), so only the
                    // two widget collections are cleared.
                    appWidgets.remove(item);
                    allAppWidgets.remove(item.id);
                    break;
                default:
                    if (item instanceof LauncherCardInfo) {
                        // Cards are likewise kept out of workspaceItems, so only cards and
                        // allCards are cleared.
                        cards.remove(item);
                        allCards.remove(item.id);
                    } else if (item instanceof StackInfo) {
                        stacks.remove(item.id);
                        workspaceItems.remove(item);
                    } else if (item instanceof ShortcutContainerInfo) {
                        viewContainers.remove(item.id);
                        workspaceItems.remove(item);
                    } else {
                        // For a shortcut inside a folder this removal finds nothing; the folder's
                        // own contents are not changed here.
                        workspaceItems.remove(item);
                    }
                    break;
            }
            // Every item leaves itemsIdMap, whatever its type.
            itemsIdMap.remove(item.id);
        }
    }

    public synchronized void addItem(Context context, ItemInfo item, boolean newItem) {
        // The item is always registered by id first, whichever collection it lands in after.
        itemsIdMap.put(item.id, item);
        // Only a positive container is looked up as a stack id; when no stack has that id, the
        // item goes on through the checks below.
        StackInfo stack = item.container > 0 ? stacks.get(item.container) : null;
        if (stack != null) {
            // An item of a stack (a card, widget or app) is one of its contents, not the desktop's
            stack.add(item, false, false);
            if (item instanceof LauncherCardInfo) {
                allCards.put(item.id, (LauncherCardInfo) item);
            }
            return;
        }
        if (item instanceof LauncherAppWidgetInfo) {
            // A widget outside a stack goes to both widget collections and never to
            // workspaceItems, whatever its container.
            appWidgets.add((LauncherAppWidgetInfo) item);
            allAppWidgets.put(item.id, (LauncherAppWidgetInfo) item);
            return;
        }
        if (item instanceof LauncherCardInfo) {
            cards.add((LauncherCardInfo) item);
            allCards.put(item.id, (LauncherCardInfo) item);
            return;
        }
        // Folders, stacks and shortcut containers are registered in their own map and then placed
        // by container, like any other item.
        if (item instanceof FolderInfo) {
            folders.put(item.id, (FolderInfo) item);
        } else if (item instanceof StackInfo) {
            stacks.put(item.id, (StackInfo) item);
        } else if (item instanceof ShortcutContainerInfo) {
            viewContainers.put(item.id, (ShortcutContainerInfo) item);
        }
        if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                || item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            workspaceItems.add(item);
        } else if (!(item instanceof FolderInfo)) {
            // Any other container is taken as a folder id. findOrMakeFolder makes an empty folder
            // when that one isn't loaded yet, so an item read before its folder still has a place;
            // only WorkspaceItemInfo items are added to it, and other kinds stay in itemsIdMap and
            // their own map alone.
            FolderInfo folder = findOrMakeFolder(item.container);
            if (item instanceof WorkspaceItemInfo) {
                folder.add((WorkspaceItemInfo) item);
            }
        }
    }

    /** Runs the consumer on every app shortcut of the user, in folders too. */
    public synchronized void forAllWorkspaceItemInfos(UserHandle user,
            Consumer<WorkspaceItemInfo> op) {
        for (ItemInfo info : itemsIdMap) {
            // Goes through itemsIdMap, so items inside folders are reached too; user must not be
            // null, and items with a null user never match.
            if (info instanceof WorkspaceItemInfo && user.equals(info.user)) {
                op.accept((WorkspaceItemInfo) info);
            }
        }
    }

    /** The folder whose title is {@code title}, or null. */
    public synchronized FolderInfo findFolderByTitle(CharSequence title) {
        // Returns the first match in the map's order; TextUtils.equals treats two nulls as equal,
        // so a null title finds a folder whose title is null.
        for (FolderInfo folder : folders) {
            if (TextUtils.equals(folder.title, title)) {
                return folder;
            }
        }
        return null;
    }

    /** The folder with the id, made (and kept) when there is none yet. */
    public synchronized FolderInfo findOrMakeFolder(int id) {
        FolderInfo folderInfo = folders.get(id);
        if (folderInfo == null) {
            // The new folder is only stored in folders under the id; it is not put in itemsIdMap
            // or workspaceItems, and its fields keep their defaults.
            folderInfo = new FolderInfo();
            folders.put(id, folderInfo);
        }
        return folderInfo;
    }

    public synchronized StackInfo findStack(int id) {
        // Unlike findOrMakeStack, this returns null when no stack has the id.
        return stacks.get(id);
    }

    public synchronized StackInfo findOrMakeStack(int id) {
        StackInfo stackInfo = stacks.get(id);
        if (stackInfo == null) {
            // As with folders, the new stack is only put in stacks under the id.
            stackInfo = new StackInfo();
            stacks.put(id, stackInfo);
        }
        return stackInfo;
    }

    public synchronized ShortcutContainerInfo findOrMakeViewContainer(int id) {
        ShortcutContainerInfo info = viewContainers.get(id);
        if (info == null) {
            // The new container is only put in viewContainers under the id.
            info = new ShortcutContainerInfo();
            viewContainers.put(id, info);
        }
        return info;
    }

    /** Clears the deep shortcut counts of the package (all when null) and counts the given ones. */
    public synchronized void updateDeepShortcutCounts(String packageName, UserHandle user,
            List<ShortcutInfo> shortcuts) {
        // Only the counts of that package for that user are dropped; with a null package nothing
        // is dropped, and the shortcuts given are counted on top of the current counts.
        if (packageName != null) {
            deepShortcutMap.keySet().removeIf(key -> key.componentName.getPackageName()
                    .equals(packageName) && key.user.equals(user));
        }
        for (ShortcutInfo shortcut : shortcuts) {
            // A shortcut counts only when it is enabled, comes from the manifest or is dynamic,
            // and names an activity, so pinned-only shortcuts are not counted.
            boolean shouldShowInContainer = shortcut.isEnabled()
                    && (shortcut.isDeclaredInManifest() || shortcut.isDynamic())
                    && shortcut.getActivity() != null;
            if (shouldShowInContainer) {
                ComponentKey targetComponent = new ComponentKey(shortcut.getActivity(),
                        shortcut.getUserHandle());
                // Counts add up per activity and user: two shortcuts that count for activity X
                // give X the counts 1 and then 2.
                Integer previousCount = deepShortcutMap.get(targetComponent);
                deepShortcutMap.put(targetComponent,
                        previousCount == null ? 1 : previousCount + 1);
            }
        }
    }

    /** Items that belong to a fixed container (hotseat predictions...). */
    public static class FixedContainerItems {

        public final int containerId;
        public final List<ItemInfo> items;

        public FixedContainerItems(int containerId, List<ItemInfo> items) {
            this.containerId = containerId;
            // The list is kept as given, not copied.
            this.items = items;
        }
    }

    /** The UI side of the model: what the loader and the update tasks bind. */
    public interface Callbacks {

        /**
         * These are bits meant to be combined in the flags passed to bindAllApplications; with
         * both the shortcut permission and quiet mode set, flags is 1 | 2 = 3.
         */
        int FLAG_HAS_SHORTCUT_PERMISSION = 1 << 0;
        int FLAG_QUIET_MODE_ENABLED = 1 << 1;
        int FLAG_QUIET_MODE_CHANGE_PERMISSION = 1 << 2;

        /**
         * Every method has a default, so a callback overrides only what it handles, and an
         * unhandled bind does nothing.
         */
        default void startBinding() { }

        /** Items were added to the workspace or the dock, some to be shown with an animation. */
        default void bindAppsAdded(IntArray newScreens, ArrayList<ItemInfo> addNotAnimated,
                ArrayList<ItemInfo> addAnimated) { }

        /** Items of the given container changed. */
        default void bindItemsModified(int container, List<ItemInfo> items) { }

        /** Dock items matching the predicate were removed. */
        default void bindDockerItemsRemoved(java.util.function.Predicate<ItemInfo> matcher) { }

        /** The items of a fixed container (predictions and the like) were loaded. */
        default void bindExtraContainerItems(FixedContainerItems item) { }

        /** The packages shown in the dock's expand area changed. */
        default void onHotseatExpandDataChange(ArrayList<String> packages, android.os.Bundle extraData) { }

        /** The tasks behind the dock's expand area changed. */
        default void onHotseatExpandDataTaskChange(ArrayList<String> oldPackages,
                ArrayList<android.util.Pair<Integer, String>> updatedPackages) { }

        /** The pages to bind first (synchronously): the current page. */
        default IntSet getPagesToBindSynchronously(IntArray orderedScreenIds) {
            // The empty set by default means no page is bound ahead of the rest.
            return new IntSet();
        }

        default void bindItems(List<ItemInfo> shortcuts, boolean forceAnimateIcons) { }

        default void bindItems(List<ItemInfo> shortcuts) {
            // Binds the items without forcing the icon animation.
            bindItems(shortcuts, false);
        }

        default void bindScreens(IntArray orderedScreenIds) { }

        default void finishBindingItems(IntSet pagesBoundFirst) { }

        default void finishBindScreen(int screenId) { }

        default void finishBindCurrentScreen(int screenId) { }

        default void onInitialBindComplete(IntSet boundPages, RunnableList pendingTasks) { }

        default void clearPendingBinds() { }

        default void bindAppsAddedToWorkspace(List<? extends ItemInfo> items) { }

        default void bindAppsAddedOrUpdated(ArrayList<AppInfo> apps) { }

        default void bindAppInfosRemoved(ArrayList<AppInfo> appInfos) { }

        default void bindAllApplications(AppInfo[] apps, int flags) { }

        default void bindAllAppBatch(AppInfo[] apps, int start, int end, int flags) { }

        default void bindWidgetsRestored(ArrayList<LauncherAppWidgetInfo> widgets) { }

        default void bindAppWidgetAdd(IntArray screenIds, LauncherAppWidgetInfo info,
                boolean animate) { }

        default boolean bindAppWidgetRemove(String providerName) {
            // Returns false by default, meaning nothing was removed.
            return false;
        }

        /** Removes the widget of the id, for {@code reason}; whether there was one. */
        default boolean removeAppWidgetById(int appWidgetId, String reason) {
            return false;
        }

        default void rebindWidgetsWhenUserUnlocked(LauncherAppWidgetInfo widget,
                boolean all) { }

        /** Binds the views a widget's provider sent while its user was locked. */
        default void directBindWidgets(LauncherAppWidgetInfo widget,
                android.widget.RemoteViews views) { }

        default void bindStringCache(Object cache) { }

        default void onUserUnlocked(UserHandle user) { }

        default void onMultiPackageAdded(List<String> packages, UserHandle user) { }

        default void onAllActivityListUpdate(int viewType) { }

        default void bindWorkspaceItemsChanged(List<WorkspaceItemInfo> updated) { }

        default void bindRestoreItemsChange(java.util.HashSet<ItemInfo> updates) { }

        default void bindIncrementalDownloadProgressUpdated(AppInfo app) { }

        default void bindDeepShortcutMap(HashMap<ComponentKey, Integer> deepShortcutMap) { }

        default void bindWorkspaceComponentsRemoved(java.util.function.Predicate<ItemInfo> matcher) { }

        default void bindAllWidgets(List<com.android.launcher3.widget.model.WidgetsListBaseEntry> widgets) { }

        /** Items are about to be added to the model. */
        default void preAddApps() { }

        /** The uninstall of a package the user asked for has ended. */
        default void notifyUninstallEndAction(String packageName, UserHandle user) { }

        /** The super power save mode screen: its apps and its start. */
        default void bindSuperPowerDesktopApps(ArrayList<AppInfo> apps) { }

        default void notifySuperPowerInit(boolean isEnter) { }
    }
}
