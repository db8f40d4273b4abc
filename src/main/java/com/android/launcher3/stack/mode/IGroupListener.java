/*
 * Receives group change events; every callback defaults to doing nothing, and the richer add and
 * remove overloads forward to the simpler ones.
 */
package com.android.launcher3.stack.mode;

import com.android.launcher3.model.data.ItemInfo;

import java.util.List;

public interface IGroupListener {
    default void onAdd(int newSize, ItemInfo item) {
    }

    /**
     * Forwards only when the first element of data is an ItemInfo, passing position as the first
     * argument; empty, null or non-item data is dropped.
     */
    default void onAdd(int position, int requestListType, List<Object> data, boolean animate) {
        if (data != null && !data.isEmpty() && (data.get(0) instanceof ItemInfo)) {
            onAdd(position, (ItemInfo) data.get(0));
        }
    }

    default void onRemove(List<ItemInfo> removedItem) {
    }

    /**
     * The animate flag is dropped when forwarding.
     */
    default void onRemove(List<ItemInfo> removedItem, boolean animate) {
        onRemove(removedItem);
    }

    default void onChangePosition(int newPosition) {
    }

    default void onSwap(int positionA, int positionB, ItemInfo targetItem, ItemInfo sourceItem, boolean animate) {
    }

    default void onItemsChanged(boolean animate) {
    }
}
