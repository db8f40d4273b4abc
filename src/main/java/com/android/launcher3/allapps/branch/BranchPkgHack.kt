/*
 * Picks one launcher entry among several AppInfo items that share a package. The first
 * filterHackPkg matches two known package names against fixed activity class names. The second
 * asks LauncherApps for the package's activities, passes them to u_2.a, and keeps the AppInfo
 * whose component equals that of the returned activity. Both return the first input item when
 * nothing matches.
 */
package com.android.launcher3.allapps.branch

import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.UserHandle
import android.text.TextUtils
import android.util.Log
import com.android.common.debug.LogUtils
import com.android.launcher3.model.data.AppInfo
import io.branch.search.u_2

object BranchPkgHack {
    private const val TAG = "BranchPkgHack"
    private const val GOOGLE_SEARCH_PACKAGE_NAME = "com.google.android.googlequicksearchbox"
    private const val GOOGLE_MAIN_SEARCH_ACTIVITY =
        "com.google.android.googlequicksearchbox.SearchActivity"

    // 歐盟地區的應用大市場
    private const val EU_MARKET_HEYTAP_CLASSNAME_MAIN = "com.oplus.external.ui.LaunchActivity"
    private const val MARKET_HEYTAP_CLASSNAME_MAIN = "com.heytap.market.activity.MainActivity"
    private const val MARKET_HEYTAP_PACKAGENAME = "com.heytap.market"
    const val MAX_APP_SIZE = 1
    /**
     * Only the two special package names narrow the list; any other name, null included, keeps the
     * whole list, so its first item is returned. For GOOGLE_SEARCH_PACKAGE_NAME only the
     * SearchActivity component counts, and for MARKET_HEYTAP_PACKAGENAME either of the two main
     * class names counts.
     */
    fun filterHackPkg(s: String?, appInfos: List<AppInfo>): AppInfo? {
        val realFilterList = when (s) {
            GOOGLE_SEARCH_PACKAGE_NAME -> {
                val appList = mutableListOf<AppInfo>()
                for (appInfo in appInfos) {
                    if (appInfo.componentName.packageName == s && appInfo.componentName.className == GOOGLE_MAIN_SEARCH_ACTIVITY) {
                        appList.add(appInfo)
                    }
                }
                appList
            }

            MARKET_HEYTAP_PACKAGENAME -> {
                val appList = mutableListOf<AppInfo>()
                for (appInfo in appInfos) {
                    if (appInfo.componentName.packageName == s &&
                        (
                            appInfo.componentName.className == MARKET_HEYTAP_CLASSNAME_MAIN ||
                                appInfo.componentName.className == EU_MARKET_HEYTAP_CLASSNAME_MAIN
                            )
                    ) {
                        appList.add(appInfo)
                    }
                }
                appList
            }

            else -> {
                appInfos
            }
        }
        // With no match the first input item is returned; null comes back only for an empty input
        // list.
        return if (realFilterList.isEmpty()) {
            if (appInfos.isNotEmpty()) appInfos[0] else null
        } else {
            realFilterList[0]
        }
    }

    /**
     * 通过branch sdk从包的activity列表中选出匹配的应用
     * @param pkg 当前应用默认activity包名
     * @param appInfos 当前应用安装的，和其某个activity的包名是当前包名的应用列表
     */
    fun filterHackPkg(
        pkg: String?,
        myUserHandle: UserHandle?,
        launcherApps: LauncherApps,
        appInfos: List<AppInfo>
    ): AppInfo? {
        if (appInfos.isEmpty()) {
            return null
        }
        // Without a package name or a user, no activity list can be fetched, so the first item is
        // used.
        if (TextUtils.isEmpty(pkg) || myUserHandle == null) {
            Log.d(TAG, "filterHackPkg: filter appInfo failed!")
            return appInfos[0]
        } else {
            val appActivityInfos = launcherApps.getActivityList(pkg, myUserHandle)
            try {
                // Only an IllegalStateException from this call is caught; it is logged and the
                // method falls back to the first item.
                val activityInfo: LauncherActivityInfo = u_2.a(
                    appActivityInfos
                )
                val realFilterList = mutableListOf<AppInfo>()
                for (appInfo in appInfos) {
                    // Whole ComponentName values are compared, so both the package and the class
                    // must match.
                    if (appInfo.componentName == activityInfo.componentName) {
                        realFilterList.add(appInfo)
                    }
                }
                if (realFilterList.isNotEmpty()) {
                    LogUtils.d(
                        TAG,
                        "filter length :${realFilterList.size}, appInfo: ${activityInfo.componentName}"
                    )
                    return realFilterList[0]
                }
            } catch (e: IllegalStateException) {
                Log.e(TAG, "filterHackPkg: use branch filter pkg error, e:${e.message}")
            }
            // This line is reached when no AppInfo matched or when the call threw.
            return appInfos[0]
        }
    }

}
