/*
 * Describes a group of launcher items that notifies IGroupListener instances when items are added,
 * removed, swapped, moved or changed. The add and remove calls are left to implementers, while
 * each notify method walks getListeners() in index order and calls one listener callback.
 */
package com.android.launcher3.stack.mode;

import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public interface IGroupInfo extends IMultipleSizeInfo, IDropToCreatableInfo {
    ItemInfo getVisibleItemInfoInGroup();

    /**
     * The default returns a fresh list on every call, so an implementer must return a stored list
     * for addListener, removeListener and the notify methods to act on the same listeners.
     */
    default List<IGroupListener> getListeners() {
        return new ArrayList<>();
    }

    List<? extends ItemInfo> getContents();

    default void addListener(IGroupListener listener) {
        List<IGroupListener> listeners = getListeners();
        // Null and already registered listeners are ignored, so each listener is notified at most
        // once per event.
        if (listeners.contains(listener) || listener == null) {
            return;
        }
        listeners.add(listener);
    }

    default void notifyItemsChanged(boolean anim) {
        List<IGroupListener> listeners = getListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemsChanged(anim);
        }
    }

    /**
     * The two-argument form always passes resize as true.
     */
    default void add(ItemInfo info, boolean anim) {
        add(info, anim, true);
    }

    void add(ItemInfo info, boolean anim, boolean resize);

    default void notifyItemAdded(int which, int code, List<Object> data, boolean anim) {
        List<IGroupListener> listeners = getListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAdd(which, code, data, anim);
        }
    }

    void remove(ItemInfo info, boolean anim);

    default void notifyItemRemoved(List<? extends ItemInfo> info, boolean anim) {
        List<IGroupListener> listeners = getListeners();
        for (int i = 0; i < listeners.size(); i++) {
            // The raw cast lets a list of any ItemInfo subtype be passed to onRemove, which takes
            // List<ItemInfo>.
            listeners.get(i).onRemove((List) info, anim);
        }
    }

    default void notifyItemSwapped(int positionA, int positionB, ItemInfo targetItem, ItemInfo sourceItem, boolean anim) {
        List<IGroupListener> listeners = getListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSwap(positionA, positionB, targetItem, sourceItem, anim);
        }
    }

    default void notifyPositionChanged(int position) {
        List<IGroupListener> listeners = getListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onChangePosition(position);
        }
    }

    default void removeListener(IGroupListener listener) {
        getListeners().remove(listener);
    }

    /**
     * Null contents count as size 0.
     */
    default int getContentsSize() {
        if (getContents() != null) {
            return getContents().size();
        }
        return 0;
    }
}
