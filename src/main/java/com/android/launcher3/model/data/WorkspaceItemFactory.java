package com.android.launcher3.model.data;

import android.content.Context;

/** Something that can stand on the workspace as an item (an app, a recommendation...). */
public interface WorkspaceItemFactory {

    /** A new workspace item for it. */
    WorkspaceItemInfo makeWorkspaceItem(Context context);
}
