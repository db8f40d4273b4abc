/*
 * Base folder icon kind whose defaults turn blur and preview background override on and leave
 * preview drawing unforced; subclasses change single flags.
 */
package com.android.launcher3.folder.icontype;

import androidx.activity.BuilderFinisher;

public class BaseFolderIconType {

    private final String alias;

    public BaseFolderIconType(String alias) {
        this.alias = alias;
    }

    public boolean enableFolderIconBlur() {
        return true;
    }

    public Boolean forceDrawPreviewItem() {
        return Boolean.FALSE;
    }

    public boolean isTaskbarFolderIcon() {
        // Decided by runtime class, not alias, so only PinnedTaskbar and TransientTaskbar
        // instances return true.
        return this instanceof TransientTaskbar || this instanceof PinnedTaskbar;
    }

    public boolean overridePreviewBackground() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        return BuilderFinisher.finishWith(this.alias, "]", sb);
    }
}
