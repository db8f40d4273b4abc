package com.android.launcher3.allapps.branch

import com.android.launcher3.model.data.AppInfo

/**
 * 通用的AdapterItemInfo
 *
 */
data class BranchCommonAppInfo(
    var entity: Any? = null,
    var showAll: Boolean = true,
    var type: Int = -1,
    var titleChanged: Boolean = false
) : AppInfo()
