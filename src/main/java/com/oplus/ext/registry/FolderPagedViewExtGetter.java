/*
 * Supplies the IFolderPagedViewExt creator. get() builds a new FolderPagedViewExtImpV2 on every
 * call, so instances are never shared.
 */
package com.oplus.ext.registry;

import com.android.launcher3.folder.IFolderPagedViewExt;
import com.android.launcher3.folder.FolderPagedViewExtImpV2;
import com.oplus.ext.core.IExtCreator;

/** A new FolderPagedViewExtImpV2 for each folder page view: the ext binds the host it is created with. */
public class FolderPagedViewExtGetter implements IExtCreatorObjGetter<IFolderPagedViewExt> {
    public FolderPagedViewExtGetter() {
    }

    @Override
    public IExtCreator<IFolderPagedViewExt> get() {
        return new FolderPagedViewExtImpV2();
    }
}
