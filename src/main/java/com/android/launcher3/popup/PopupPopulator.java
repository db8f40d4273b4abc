/*
 * Decides which deep shortcuts a popup shows and loads them. getShortcutInfoList queries the
 * item's published shortcuts, orders them and caps them at MAX_SHORTCUTS. createUpdateRunnable
 * runs that query off the ui thread and posts each result to its shortcut row.
 * filterShortcutsForClusterIcon trims a list that is already loaded.
 */
package com.android.launcher3.popup;

import android.content.ComponentName;
import android.content.pm.ShortcutInfo;

import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.shortcuts.ShortcutRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Contains logic to know which shortcuts will be shown in the popup. */
public class PopupPopulator {

    /**
     * The cap used both when sorting an item's shortcuts and when filtering them for cluster
     * icons.
     */
    public static final int MAX_SHORTCUTS = 4;

    private PopupPopulator() {
    }

    /**
     * The published shortcuts of the item's activity, in the app's rank order (manifest ones
     * first), at most {@link #MAX_SHORTCUTS}; empty when the item has no activity.
     */
    public static List<ShortcutInfo> getShortcutInfoList(Launcher launcher, ItemInfo info) {
        ComponentName component = info == null ? null : info.getTargetComponent();
        // Any missing input gives an empty, immutable list rather than null.
        if (launcher == null || component == null || info.user == null) {
            return Collections.emptyList();
        }
        // Copied into a new list so it can be sorted in place.
        List<ShortcutInfo> shortcuts = new ArrayList<>(new ShortcutRequest(launcher, info.user)
                .withContainer(component)
                .query(ShortcutRequest.PUBLISHED));
        // Manifest shortcuts come before dynamic ones regardless of rank, and lower rank comes
        // first within each group. For example, dynamic rank 0, manifest rank 3 and manifest rank
        // 1 sort to manifest 1, manifest 3, dynamic 0.
        shortcuts.sort((a, b) -> {
            if (a.isDeclaredInManifest() != b.isDeclaredInManifest()) {
                return a.isDeclaredInManifest() ? -1 : 1;
            }
            return Integer.compare(a.getRank(), b.getRank());
        });
        // subList is a view of the larger list, so the first four are copied into a list of their
        // own. For example, six shortcuts give back the first four after sorting.
        return shortcuts.size() > MAX_SHORTCUTS
                ? new ArrayList<>(shortcuts.subList(0, MAX_SHORTCUTS)) : shortcuts;
    }

    /** The shortcuts a cluster icon can offer: the enabled ones, at most {@link #MAX_SHORTCUTS}. */
    public static List<ShortcutInfo> filterShortcutsForClusterIcon(List<ShortcutInfo> shortcuts) {
        List<ShortcutInfo> result = new ArrayList<>();
        // A null input gives an empty but mutable list.
        if (shortcuts == null) {
            return result;
        }
        for (ShortcutInfo si : shortcuts) {
            if (si.isEnabled()) {
                result.add(si);
                // Disabled shortcuts use no slot, and the loop stops once four are kept. For
                // example, with the second of six disabled, the result is the first, third, fourth
                // and fifth.
                if (result.size() >= MAX_SHORTCUTS) break;
            }
        }
        return result;
    }

    /**
     * A task for the model thread: loads the item's shortcuts and then, on the ui handler, shows
     * them in the popup's shortcut rows (one per row, as many as both have). The notification
     * keys are kept for the popup's header, which updates itself.
     */
    public static Runnable createUpdateRunnable(com.android.launcher3.views.ActivityContext context,
            ItemInfo originalInfo, android.os.Handler uiHandler,
            PopupContainerWithArrow<?> container,
            List<com.android.launcher3.shortcuts.DeepShortcutView> shortcutViews,
            List<com.android.launcher3.notification.NotificationKeyData> notificationKeys) {
        return () -> {
            // Only a Launcher can run the shortcut query, so any other context does nothing.
            if (!(context instanceof Launcher)) {
                return;
            }
            List<ShortcutInfo> shortcuts = getShortcutInfoList((Launcher) context, originalInfo);
            // Bounded by both lists, so extra shortcuts or extra rows are skipped; for example,
            // four shortcuts and three rows fill three rows.
            for (int i = 0; i < shortcuts.size() && i < shortcutViews.size(); i++) {
                final ShortcutInfo si = shortcuts.get(i);
                // The item is built on the running thread and handed to the view only through the
                // ui handler, since views must be touched on the ui thread.
                final com.android.launcher3.model.data.WorkspaceItemInfo item =
                        new com.android.launcher3.model.data.WorkspaceItemInfo();
                item.itemType = com.android.launcher3.LauncherSettings.Favorites
                        .ITEM_TYPE_DEEP_SHORTCUT;
                item.user = si.getUserHandle();
                item.title = si.getShortLabel();
                // Falls back to the short label when the shortcut has no long label.
                item.contentDescription = si.getLongLabel() != null
                        ? si.getLongLabel() : si.getShortLabel();
                item.intent = com.android.launcher3.shortcuts.ShortcutKey.makeIntent(si);
                // Held in final locals so each posted task applies its own shortcut to its own
                // row.
                final com.android.launcher3.shortcuts.DeepShortcutView view = shortcutViews.get(i);
                uiHandler.post(() -> view.applyShortcutInfo(item, si, container));
            }
        };
    }
}
