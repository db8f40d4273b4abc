/*
 * Holds one recommended game as an AppInfo with an icon id, title and url.
 */
package com.android.launcher3.allapps.branch.games

import com.android.launcher3.model.data.AppInfo

data class RecommendInfo(val appIcon: Int, val gameTitle: String, val url: String) :
    AppInfo()
