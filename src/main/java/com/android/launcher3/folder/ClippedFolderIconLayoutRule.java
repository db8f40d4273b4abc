package com.android.launcher3.folder;

import com.android.launcher3.model.data.FolderInfo;

/**
 * Places the preview items of a folder icon inside the icon's clipped background.
 */
public class ClippedFolderIconLayoutRule {

    protected final FolderInfo mInfo;

    public ClippedFolderIconLayoutRule(FolderInfo info) {
        mInfo = info;
    }
}
