/*
 * Defines one callback for a removed package, given the context, background model, removed
 * shortcut ids, user and package names.
 */
package com.android.launcher3.model

import android.content.Context
import android.os.UserHandle
import com.android.launcher3.util.IntSet
import java.util.HashSet

interface IPackageUpdatedTaskExt {
    fun onPackageRemoved(
        context: Context,
        dataModel: BgDataModel,
        removedShortcuts: IntSet,
        user: UserHandle,
        packageSet: HashSet<String>
    )
}
