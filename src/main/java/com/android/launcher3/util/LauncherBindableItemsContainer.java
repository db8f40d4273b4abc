/*
 * Defines a container that walks its bound item views with an ItemOperator, and builds two refresh
 * actions on that walk: rebinding changed shortcuts and clearing the loading state of restored
 * items. Both operators return false, so the walk always visits every item view.
 */
package com.android.launcher3.util;

import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.views.ActivityContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A container of bound item views (workspace, hotseat, taskbar...). */
public interface LauncherBindableItemsContainer {

    /**
     * Runs the operator on each item view until it returns true.
     */
    void mapOverItems(ItemOperator op);

    /** The same, also going into the items of stacks when includeInStack is set. */
    default void mapOverItems(ItemOperator op, boolean includeInStack) {
        // By default stacks are not entered: includeInStack is dropped and the plain walk runs.
        mapOverItems(op);
    }

    /** Rebinds the icons of the given shortcuts that this container shows. */
    default void updateWorkspaceItems(List<WorkspaceItemInfo> shortcuts, ActivityContext context) {
        // Copied into a HashSet so each per-view lookup is a hash lookup rather than a list scan;
        // matching uses the items' equals and hashCode.
        final Set<WorkspaceItemInfo> updates = new HashSet<>(shortcuts);
        mapOverItems((info, v) -> {
            if (v instanceof BubbleTextView && updates.contains(info)) {
                ((BubbleTextView) v).applyFromWorkspaceItem((WorkspaceItemInfo) info);
            }
            return false;
        });
    }

    /** Refreshes the loading state of the given restored items that this container shows. */
    default void updateRestoreItems(Set<ItemInfo> updates, ActivityContext context) {
        mapOverItems((info, v) -> {
            if (info instanceof WorkspaceItemInfo && v instanceof BubbleTextView
                    && updates.contains(info)) {
                ((BubbleTextView) v).applyLoadingState(false);
            }
            return false;
        });
    }

    /** An operation on an item and its view. */
    interface ItemOperator {
        /**
         * @return true to stop at this item
         */
        boolean evaluate(ItemInfo info, View view);
    }
}
