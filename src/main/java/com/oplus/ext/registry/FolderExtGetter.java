/*
 * Supplies the IFolderExt creator. get() returns a new FolderExtImplV2 each time, and the getter
 * keeps no state.
 */
package com.oplus.ext.registry;

import com.android.launcher3.folder.IFolderExt;
import com.android.launcher3.folder.FolderExtImplV2;
import com.oplus.ext.core.IExtCreator;

/** A new FolderExtImplV2 for each folder: the ext binds the host it is created with. */
public class FolderExtGetter implements IExtCreatorObjGetter<IFolderExt> {
    public FolderExtGetter() {
    }

    @Override
    public IExtCreator<IFolderExt> get() {
        return new FolderExtImplV2();
    }
}
