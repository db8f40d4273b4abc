/*
 * Provides the package-removed hook, and createExtWith ignores its argument and returns this same
 * instance.
 */
package com.android.launcher3.model

import android.content.Context
import android.os.UserHandle
import com.android.common.config.FeatureOption
import com.android.launcher.model.ChildrenModeManager
import com.android.launcher3.pm.UserCache
import com.android.launcher3.util.IntSet
import com.oplus.ext.core.IExtCreator
import java.util.HashSet

class PackageUpdatedTaskExtFoldScreenImpl : IPackageUpdatedTaskExt,
    IExtCreator<IPackageUpdatedTaskExt?> {
    override fun createExtWith(base: Any?): IPackageUpdatedTaskExt? {
        return this
    }

    override fun onPackageRemoved(
        context: Context,
        dataModel: BgDataModel,
        removedShortcuts: IntSet,
        user: UserHandle,
        packageSet: HashSet<String>
    ) {
        // Passes the removal data on together with two flags computed at call time: whether
        // children mode is active, and whether multi-app is supported while the current user is
        // the system user.
        OplusPackageUpdatedTaskInjector.injectExcute(
            removedShortcuts,
            dataModel,
            user,
            ChildrenModeManager.getInstance(context)
                .isInChildrenMode(),
            FeatureOption.isSupportMultiApp && UserCache.INSTANCE.get(context)
                .isSystemUser(),
            packageSet
        )
    }
}
