/*
 * Base for items that contain workspace items, such as folders. Subclasses supply the content
 * list, copying and placeholder colors, while this class keeps the shared intent and restore
 * status and routes clone through obtain.
 */
package com.android.launcher3.model.data;

import android.content.Intent;
import android.util.Pair;

import java.util.List;

/**
 * An item that holds other items (a folder, a container of shortcuts).
 */
public abstract class CollectionInfo extends ItemInfoWithIcon {

    /** The restore flags of the collection's row (as WorkspaceItemInfo.status). */
    public int status;

    /** The intent the collection opens with (the app of a shortcut container; null when none). */
    public Intent intent;

    @Override
    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /** Adds the item to the collection. */
    public abstract void add(WorkspaceItemInfo item);

    /** All the items of the collection. */
    public abstract List<WorkspaceItemInfo> getContents();

    /** Removes every item from the collection. */
    public void clearContents() {
        // Clears whatever list getContents returns, so it empties the collection only when that
        // list is the live one.
        getContents().clear();
    }

    /** The items that are apps (no other collections). */
    public abstract List<WorkspaceItemInfo> getAppContents();

    public int getMaxSpanX() {
        // The largest span defaults to the current one; the same holds for the row span below.
        return spanX;
    }

    public int getMaxSpanY() {
        return spanY;
    }

    /** The foreground and background colors drawn while the icon is not loaded yet. */
    public abstract Pair<Integer, Integer> getPlaceHolderColor();

    /** A copy of this collection. */
    public abstract CollectionInfo obtain();

    @Override
    public CollectionInfo clone() {
        // A clone is whatever copy the subclass's obtain builds.
        return obtain();
    }
}
