/*
 * Searches the app list given at construction when there is one; otherwise it uses the list from
 * the base algorithm.
 */
package com.android.launcher3.allapps.search

import android.content.Context
import com.android.launcher3.model.data.AppInfo

class SuperPowerSaveDefaultAppSearchAlgorithm(context: Context, private val allApps: List<AppInfo>?) : OplusDefaultAppSearchAlgorithm(context) {
    override fun getAllApps(apps: List<AppInfo>?): List<AppInfo> {
        return allApps ?: super.getAllApps(apps)
    }
}
