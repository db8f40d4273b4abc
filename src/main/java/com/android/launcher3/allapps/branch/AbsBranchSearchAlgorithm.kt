/*
 * Abstract SearchAlgorithm over adapter items that adds no members, holding only three nullable,
 * reassignable references: a response of matching payload type, a second SearchAlgorithm and a
 * Context.
 */
package com.android.launcher3.allapps.branch

import android.content.Context

import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.search.SearchAlgorithm

abstract class AbsBranchSearchAlgorithm<T>
@JvmOverloads
constructor(
    var mBranchResponse: AbsBranchResponse<T>? = null,
    var mSearchAlgorithmProxy: SearchAlgorithm<BaseAllAppsAdapter.AdapterItem>? = null,
    var mContext: Context? = null
) : SearchAlgorithm<BaseAllAppsAdapter.AdapterItem>
