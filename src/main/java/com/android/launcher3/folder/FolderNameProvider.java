package com.android.launcher3.folder;

import android.content.Context;

import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.List;

/**
 * Suggests names for a folder from its contents. The launcher keeps no suggestion source, so the
 * infos stay as they are (the user names the folder).
 */
public class FolderNameProvider {

    /** Fills the name infos with suggestions for a folder holding the items. */
    public void getSuggestedFolderName(Context context, List<WorkspaceItemInfo> workspaceItemInfos,
            FolderNameInfos nameInfos) {
    }
}
