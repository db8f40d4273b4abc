/*
 * Gives Java a static factory for ItemInfo predicates over package names and a user, delegated to
 * the injector.
 */
package com.android.launcher3.util

import android.os.UserHandle

import com.android.launcher3.model.data.ItemInfo

import java.util.function.Predicate

object ItemInfoMatcherExtPlugin {

    @JvmStatic
    fun ofPackages(packageNames: Set<String>, user: UserHandle, checkNotExist: Boolean) : Predicate<ItemInfo> {
        return OplusItemInfoMatcherInjector.injectOfPackages(packageNames, user, checkNotExist)
    }
}
