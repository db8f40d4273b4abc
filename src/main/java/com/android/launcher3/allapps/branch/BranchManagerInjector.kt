package com.android.launcher3.allapps.branch

import android.content.Context
import io.branch.search.BranchConfiguration
import io.branch.search.BranchSearch

/**
 * IBranchCommon 的默认实现
 *
 */
object BranchManagerInjector : IBranchCommon {
    /** Starts the search SDK, whose session the search and its jobs run on. */
    override fun initBranchManager(context: Context) {
        BranchSearch.init(context, BranchConfiguration())
    }
}
