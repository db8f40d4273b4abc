package com.android.launcher3.folder;

/**
 * Builds the animation that opens a folder out of its icon or closes it back into the icon.
 */
public class FolderAnimationManager {

    protected final Folder mFolder;
    protected final boolean mIsOpening;

    public FolderAnimationManager(Folder folder, boolean isOpening) {
        mFolder = folder;
        mIsOpening = isOpening;
    }
}
