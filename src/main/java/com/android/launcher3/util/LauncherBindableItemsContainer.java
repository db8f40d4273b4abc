package com.android.launcher3.util;

import android.view.View;

import com.android.launcher3.model.data.ItemInfo;

/** A container of bound item views (workspace, hotseat, taskbar...). */
public interface LauncherBindableItemsContainer {

    /**
     * Runs the operator on each item view until it returns true.
     */
    void mapOverItems(ItemOperator op);

    /** The same, also going into the items of stacks when includeInStack is set. */
    default void mapOverItems(ItemOperator op, boolean includeInStack) {
        mapOverItems(op);
    }

    /** An operation on an item and its view. */
    interface ItemOperator {
        /**
         * @return true to stop at this item
         */
        boolean evaluate(ItemInfo info, View view);
    }
}
