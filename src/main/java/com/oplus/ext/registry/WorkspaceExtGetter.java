/*
 * Supplies the IWorkspaceExt creator. get() builds a new WorkspaceOplusImpl on every call, with
 * nothing cached.
 */
package com.oplus.ext.registry;

import com.android.launcher3.IWorkspaceExt;
import com.android.launcher3.WorkspaceOplusImpl;
import com.oplus.ext.core.IExtCreator;

/** A new WorkspaceOplusImpl for each workspace: the ext binds the host it is created with. */
public class WorkspaceExtGetter implements IExtCreatorObjGetter<IWorkspaceExt> {
    public WorkspaceExtGetter() {
    }

    @Override
    public IExtCreator<IWorkspaceExt> get() {
        return new WorkspaceOplusImpl();
    }
}
