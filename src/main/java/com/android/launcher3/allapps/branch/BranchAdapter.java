/*
 * Stateless singleton of factory methods that build all-apps list items for branch-related rows.
 * Each method creates an AdapterItem with its own fixed view-type constant and sets the given
 * position. The app-based variants also attach the given AppInfo as itemInfo, while the divider
 * and header variants leave itemInfo unset.
 */
package com.android.launcher3.allapps.branch;

import com.android.launcher3.allapps.BaseAllAppsAdapter.AdapterItem;
import com.android.launcher3.model.data.AppInfo;

import org.jetbrains.annotations.NotNull;

public final class BranchAdapter {
    /**
     * Sole instance; the private constructor forces callers to use it.
     */
    public static final BranchAdapter INSTANCE = new BranchAdapter();

    private BranchAdapter() {
    }

    @NotNull
    public final AdapterItem asBranchShortcut(int position, @NotNull AppInfo appInfo) {
        // The constructor argument is the item's view type, so each factory here passes a
        // different value to keep row kinds apart.
        AdapterItem item = new AdapterItem(33554432);
        item.itemInfo = appInfo;
        item.position = position;
        return item;
    }

    @NotNull
    public final AdapterItem asBranchApp(int position, @NotNull AppInfo appInfo) {
        AdapterItem item = new AdapterItem(16777216);
        item.itemInfo = appInfo;
        item.position = position;
        return item;
    }

    @NotNull
    public final AdapterItem asBranchAutoSuggest(int position, @NotNull AppInfo appInfo) {
        AdapterItem item = new AdapterItem(67108864);
        item.itemInfo = appInfo;
        item.position = position;
        return item;
    }

    @NotNull
    public final AdapterItem asBranchEmptyDivider(int position) {
        // Dividers carry only a position, so itemInfo keeps its default.
        AdapterItem item = new AdapterItem(1073741824);
        item.position = position;
        return item;
    }

    @NotNull
    public final AdapterItem asAllAppDivider(int position) {
        // Same shape as asBranchEmptyDivider but with a different view type, so the two dividers
        // can be told apart.
        AdapterItem item = new AdapterItem(16);
        item.position = position;
        return item;
    }

    @NotNull
    public final AdapterItem asBranchDivider(int position) {
        AdapterItem item = new AdapterItem(536870912);
        item.position = position;
        return item;
    }

    @NotNull
    public final AdapterItem asBranchLink(int position, @NotNull AppInfo appInfo) {
        AdapterItem item = new AdapterItem(4194304);
        item.itemInfo = appInfo;
        item.position = position;
        return item;
    }

    @NotNull
    public final AdapterItem asBranchAppStoreHeader(int position) {
        // The header carries no AppInfo, only its position in the list.
        AdapterItem item = new AdapterItem(134217728);
        item.position = position;
        return item;
    }

    @NotNull
    public final AdapterItem asBranchHint(int position, @NotNull AppInfo appInfo) {
        AdapterItem item = new AdapterItem(8388608);
        item.itemInfo = appInfo;
        item.position = position;
        return item;
    }

    @NotNull
    public final AdapterItem asBranchSuggestedApp(int position, @NotNull AppInfo appInfo) {
        AdapterItem item = new AdapterItem(268435456);
        item.itemInfo = appInfo;
        item.position = position;
        return item;
    }
}
