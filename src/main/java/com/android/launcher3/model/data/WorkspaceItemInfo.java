package com.android.launcher3.model.data;

import android.content.Intent;

/**
 * Represents a launchable icon on the workspaces and in folders.
 */
public class WorkspaceItemInfo extends ItemInfoWithIcon {

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    public WorkspaceItemInfo() {
    }

    public WorkspaceItemInfo(WorkspaceItemInfo info) {
        super(info);
        title = info.title;
        intent = new Intent(info.intent);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** The id of the deep shortcut this item pins, or null when it is no deep shortcut. */
    public String getDeepShortcutId() {
        return itemType == com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT
                && intent != null ? intent.getStringExtra("shortcut_id") : null;
    }

    @Override
    public WorkspaceItemInfo clone() {
        return new WorkspaceItemInfo(this);
    }
}
