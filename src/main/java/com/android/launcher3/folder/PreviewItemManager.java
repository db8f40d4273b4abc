package com.android.launcher3.folder;

/**
 * Keeps the drawing parameters of the items previewed on a folder icon and draws them.
 */
public class PreviewItemManager {

    protected final FolderIcon mIcon;

    public PreviewItemManager(FolderIcon icon) {
        mIcon = icon;
    }
}
