/*
 * Transient taskbar folder icon kind: it turns blur off and forces the preview item to be drawn,
 * keeping the base preview background.
 */
package com.android.launcher3.folder.icontype;

public class TransientTaskbar extends BaseFolderIconType {
    public TransientTaskbar(String alias) {
        super(alias);
    }

    @Override
    public boolean enableFolderIconBlur() {
        return false;
    }

    @Override
    public Boolean forceDrawPreviewItem() {
        return Boolean.TRUE;
    }
}
