/*
 * Holds one shared instance of each folder icon kind; each alias equals its field name.
 */
package com.android.launcher3.folder.icontype;

public final class FolderIconTypes {
    public static final BaseFolderIconType UNDEFINED = new Undefined("UNDEFINED");
    public static final BaseFolderIconType PINNED_TASKBAR = new PinnedTaskbar("PINNED_TASKBAR");
    public static final BaseFolderIconType TRANSIENT_TASKBAR = new TransientTaskbar("TRANSIENT_TASKBAR");
}
