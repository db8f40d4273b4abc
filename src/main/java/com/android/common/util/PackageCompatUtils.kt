/*
 * Chooses between a newer and an older package name for three apps, based on install checks made
 * in initInstallStatus. The flags stay false until that call, so getters called earlier return the
 * old names. The choice is not refreshed when packages change unless initInstallStatus runs again.
 */
package com.android.common.util

import android.content.Context
import android.text.TextUtils

import com.android.launcher.download.DownloadStateProvider

class PackageCompatUtils {

    companion object {
        private const val NEARME_GAMECENTER_OLD = "com.nearme.gamecenter"
        private const val NEARME_GAMECENTER_NEW = "com.heytap.gamecenter"
        private const val INSTANT_PLATFORM_PKG_NAME_OLD = "com.nearme.instant.platform"
        private const val INSTANT_PLATFORM_PKG_NAME_NEW = "com.heytap.instant.platform"

        private val OPLUS_MARKET_OLD = BrandComponentUtils.getString(
                BrandComponentUtils.PACKAGECOMPATUTILS_OPLUS_MARKET_OLD)
        private const val OPLUS_MARKET_NEW = "com.heytap.market"
        private var sInstallPlatformNew = false
        private var sInstallGameNew = false
        /**
         * This flag is public and writable, so code outside this class can override the market
         * choice.
         */
        var sInstallMarketNew = false

        @JvmStatic
        fun initInstallStatus(context: Context?) {
            // context must be non-null, because the !! throws a NullPointerException otherwise.
            sInstallMarketNew = PackageUtils.isPackageInstalled(context!!, OPLUS_MARKET_NEW)
            sInstallGameNew = PackageUtils.isPackageInstalled(context, NEARME_GAMECENTER_NEW)
            sInstallPlatformNew = PackageUtils.isPackageInstalled(context, INSTANT_PLATFORM_PKG_NAME_NEW)
            DownloadStateProvider.initDownloadSourceList()
        }

        @JvmStatic
        fun getGameCenterPackage(): String {
            return if (sInstallGameNew) {
                NEARME_GAMECENTER_NEW
            } else {
                NEARME_GAMECENTER_OLD
            }
        }

        @JvmStatic
        fun getInstantPlatformPackage(): String {
            return if (sInstallPlatformNew) {
                INSTANT_PLATFORM_PKG_NAME_NEW
            } else {
                INSTANT_PLATFORM_PKG_NAME_OLD
            }
        }

        @JvmStatic
        fun getMarketPackage(): String {
            // When the new market is installed, its name wins. Otherwise the getter returns the
            // old name supplied by BrandComponentUtils, or an empty string when that name is
            // empty.
            var targetPkg = if (!TextUtils.isEmpty(OPLUS_MARKET_OLD)) {
                OPLUS_MARKET_OLD
            } else ""

            if (sInstallMarketNew) {
                targetPkg = OPLUS_MARKET_NEW
            }
            return targetPkg
        }
    }
}
