/*
 * Pinned taskbar folder icon kind; it differs from the base only by not overriding the preview
 * background.
 */
package com.android.launcher3.folder.icontype;

public class PinnedTaskbar extends BaseFolderIconType {
    public PinnedTaskbar(String alias) {
        super(alias);
    }

    @Override
    public boolean overridePreviewBackground() {
        return false;
    }
}
