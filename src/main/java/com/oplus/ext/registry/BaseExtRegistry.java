/*
 * Registers the built-in extension implementations that `ExtLoader.init` installs before resource
 * overrides are applied. Six interfaces get a getter object registered directly through
 * `ExtRegistry.registerObj` with no base, which places it in the base-less getter table. The other
 * calls delegate to per-area registries, and the last one registers `ModuleProxyImpl` for
 * `IModuleProxy` with `ModuleProxyRegistry`. `ExtRegistry.getExt` checks getters before creator
 * classes. So an `ext_api_override` entry for any of the six directly registered interfaces is
 * reached only if that getter's `get` returns null.
 */
package com.oplus.ext.registry;

import android.content.Context;

import com.android.launcher3.AppWidgetResizeFrameExtRegistry;
import com.android.launcher3.DeviceProfileExtRegistry;
import com.android.launcher3.IBubbleTextViewExt;
import com.android.launcher3.IWorkspaceExt;
import com.android.launcher3.LauncherExtRegistry;
import com.android.launcher3.allapps.categoryfolder.ICategoryExt;
import com.android.launcher3.allapps.categoryfolder.ICategoryPagedViewExt;
import com.android.launcher3.folder.IFolderExt;
import com.android.launcher3.folder.IFolderPagedViewExt;
import com.android.launcher3.icons.IIconCacheExt;
import com.android.launcher3.model.PackageUpdatedTaskExtRegistry;
import com.android.launcher3.model.data.WorkspaceItemInfoExtRegistry;
import com.android.launcher3.statemanager.StateManagerExtRegistry;
import com.android.launcher3.states.RotationHelperExtRegistry;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfoExtRegistry;
import com.android.quickstep.BaseActivityInterfaceExtRegistry;
import com.android.quickstep.RotationTouchHelperExtRegistry;
import com.android.quickstep.SwipeUpHandlerExtRegistry;
import com.android.quickstep.TopTaskTrackerExtRegistry;
import com.android.quickstep.util.ModuleProxyImpl;
import com.android.quickstep.views.PreviewPositionHelperRegistry;
import com.android.quickstep.views.TaskThumbnailViewExtRegistry;
import com.oplus.basecommon.proxy.IModuleProxy;
import com.oplus.basecommon.proxy.ModuleProxyRegistry;

public class BaseExtRegistry {
    public static void init(Context context) {
        // Each call stores a new getter instance keyed by interface alone, so a later base-less
        // registration for the same interface would replace it.
        ExtRegistry.registerObj(IBubbleTextViewExt.class, new BubbleTextViewExtGetter());
        ExtRegistry.registerObj(IFolderExt.class, new FolderExtGetter());
        ExtRegistry.registerObj(IFolderPagedViewExt.class, new FolderPagedViewExtGetter());
        ExtRegistry.registerObj(ICategoryExt.class, new CategoryExtGetter());
        ExtRegistry.registerObj(ICategoryPagedViewExt.class, new CategoryPagedViewExtGetter());
        ExtRegistry.registerObj(IIconCacheExt.class, new IconCacheExtGetter());
        // These delegating calls run in this fixed order, and a later `put` for the same key
        // replaces an earlier one.
        AppWidgetResizeFrameExtRegistry.registerObj();
        DeviceProfileExtRegistry.registerObj();
        LauncherExtRegistry.registerObj();
        ExtRegistry.registerObj(IWorkspaceExt.class, new WorkspaceExtGetter());
        PackageUpdatedTaskExtRegistry.registerObj();
        WorkspaceItemInfoExtRegistry.registerObj();
        StateManagerExtRegistry.registerObj();
        RotationHelperExtRegistry.registerObj();
        LauncherAppWidgetProviderInfoExtRegistry.registerObj();
        BaseActivityInterfaceExtRegistry.registerObj();
        SwipeUpHandlerExtRegistry.registerObj();
        RotationTouchHelperExtRegistry.registerObj();
        TopTaskTrackerExtRegistry.registerObj();
        PreviewPositionHelperRegistry.registerObj();
        TaskThumbnailViewExtRegistry.registerObj();
        // Registers a class rather than an instance, through a registry separate from the
        // `ExtRegistry` tables above.
        ModuleProxyRegistry.register(IModuleProxy.class, ModuleProxyImpl.class);
    }
}
