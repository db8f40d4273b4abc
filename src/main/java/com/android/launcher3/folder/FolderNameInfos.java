/*
 * An empty holder for folder name suggestions, with no fields or logic.
 */
package com.android.launcher3.folder;

/**
 * Suggested names for a folder, filled by the folder name provider.
 */
public class FolderNameInfos {

    public FolderNameInfos() {
    }
}
