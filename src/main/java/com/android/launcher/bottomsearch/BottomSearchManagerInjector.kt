/*
 * Chooses the region's IBottomSearch implementation and installs it in BottomSearchManager: export
 * builds get ExportBottomSearch, all others get DomesticBottomSearch. An existing proxy is kept,
 * so repeated init calls change nothing, and lastVersion is not consulted.
 */
package com.android.launcher.bottomsearch

import android.content.Context
import com.android.common.config.FeatureOption

/**
 * Injects the region-specific IBottomSearch implementation into BottomSearchManager.
 */
object BottomSearchManagerInjector : IManagerInject {

    const val TAG = "BottomSearchManagerInjector"

    override fun init(context: Context, lastVersion: String) {
        if (BottomSearchManager.mBottomSearchProxy == null) {
            if (FeatureOption.isExp) {
                BottomSearchManager.mBottomSearchProxy = ExportBottomSearch()
            } else {
                BottomSearchManager.mBottomSearchProxy = DomesticBottomSearch()
            }
        }
    }
}
