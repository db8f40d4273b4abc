/*
 * Builds Predicate<ItemInfo> filters over an item's user together with its component, package or
 * shortcut key, or over its id alone; every predicate is false for a null item. Component and
 * package tests go through getNonNullComponent, so an item lacking a target component is still
 * compared rather than skipped.
 */
package com.android.launcher3.util;

import android.content.ComponentName;
import android.os.UserHandle;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.ShortcutKey;

import java.util.Set;
import java.util.function.Predicate;

/** Predicates over items: by user, package, component, shortcut key or id. */
public abstract class ItemInfoMatcher {

    /**
     * The component of the item, or an empty one (so that it can be compared safely).
     */
    public static ComponentName getNonNullComponent(ItemInfo info) {
        // With no component and target package p, the result's package is empty and its class is
        // p, or "null" when p is null, so ofPackages matches such an item only when the set holds
        // the empty string.
        ComponentName cn = info.getTargetComponent();
        return cn != null ? cn
                : new ComponentName("", String.valueOf(info.getTargetPackage()));
    }

    public static Predicate<ItemInfo> ofUser(UserHandle user) {
        // Calls equals on the given user, so user must be non-null; the other matchers call equals
        // on info.user instead, which must then be non-null.
        return info -> info != null && user.equals(info.user);
    }

    public static Predicate<ItemInfo> ofComponents(Set<ComponentName> components,
            UserHandle user) {
        return info -> info != null && info.user.equals(user)
                && components.contains(getNonNullComponent(info));
    }

    /** Like {@link #ofComponents(Set, UserHandle)}; with {@code targetOnly} the target component. */
    public static Predicate<ItemInfo> ofComponents(Set<ComponentName> components,
            UserHandle user, boolean targetOnly) {
        // With targetOnly the target component is used as is and may be null, so an item without
        // one is looked up as null in the set.
        return info -> info != null && info.user.equals(user)
                && components.contains(targetOnly ? info.getTargetComponent()
                        : getNonNullComponent(info));
    }

    public static Predicate<ItemInfo> ofPackages(Set<String> packageNames, UserHandle user) {
        return info -> info != null && info.user.equals(user)
                && packageNames.contains(getNonNullComponent(info).getPackageName());
    }

    /**
     * Like {@link #ofPackages(Set, UserHandle)}; with {@code targetOnly} the target package of
     * the item is compared (it may differ from its component for shortcuts).
     */
    public static Predicate<ItemInfo> ofPackages(Set<String> packageNames, UserHandle user,
            boolean targetOnly) {
        if (!targetOnly) {
            return ofPackages(packageNames, user);
        }
        return info -> info != null && info.user.equals(user)
                && packageNames.contains(info.getTargetPackage());
    }

    public static Predicate<ItemInfo> ofShortcutKeys(Set<ShortcutKey> keys) {
        // The item-type check comes before the cast, so only deep shortcuts are cast. The key is
        // rebuilt from target package, user and shortcut id, so matching depends on how
        // ShortcutKey compares.
        return info -> info != null
                && info.itemType == com.android.launcher3.LauncherSettings.Favorites
                        .ITEM_TYPE_DEEP_SHORTCUT
                && info instanceof WorkspaceItemInfo
                && keys.contains(new ShortcutKey(info.getTargetPackage(), info.user,
                        ((WorkspaceItemInfo) info).getDeepShortcutId()));
    }

    public static Predicate<ItemInfo> ofItemIds(IntSet ids) {
        return info -> info != null && ids.contains(info.id);
    }

    public static Predicate<ItemInfo> ofItems(java.util.Collection<? extends ItemInfo> items) {
        // Ids are copied once when this is called, so later changes to the collection do not
        // affect the predicate.
        IntSet ids = new IntSet();
        for (ItemInfo item : items) {
            ids.add(item.id);
        }
        return ofItemIds(ids);
    }
}
