package com.android.launcher3.folder;

/**
 * Animates one previewed item of a folder icon from one place of the preview to another.
 */
public class FolderPreviewItemAnim {

    public FolderPreviewItemAnim() {
    }
}
