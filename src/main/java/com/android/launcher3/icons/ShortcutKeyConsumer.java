/*
 * Collects the shortcut key of every item it is given into a set that the caller owns and passes
 * in.
 */
package com.android.launcher3.icons;

import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.ShortcutKey;

import java.util.Set;
import java.util.function.Consumer;

/** Adds the shortcut key of each item to a set. */
public class ShortcutKeyConsumer implements Consumer<WorkspaceItemInfo> {

    private final Set<ShortcutKey> mKeys;
    private final int mId;

    public ShortcutKeyConsumer(Set<ShortcutKey> keys, int id) {
        mKeys = keys;
        mId = id;
    }

    @Override
    public void accept(WorkspaceItemInfo item) {
        // Items with equal keys collapse into one set entry.
        mKeys.add(ShortcutKey.fromItemInfo(item));
    }
}
