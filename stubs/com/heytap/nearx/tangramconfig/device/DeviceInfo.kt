// Stands in for the cloud-config SDK's device and build info (outside code): what a config
// request is matched on, read from the device and the app.
package com.heytap.nearx.tangramconfig.device

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.heytap.nearx.tangramconfig.api.NETWORK_UNKNOWN

/** The app's build facts a host may set; they key the config instance with the product id. */
data class ApkBuildInfo(
    private val region: String = "",
    val channelId: String = "",
    val brand: String = "",
    val buildNo: String = "",
    val adg: Int = 0,
    val customParams: Map<String, String> = emptyMap()
) {
    fun getRegion() = region

    fun buildKey(productId: String) = BuildKey(productId, this)
}

data class BuildKey(val productId: String, val buildInfo: ApkBuildInfo)

class DeviceInfo(context: Context) {
    private val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    val packageName: String = context.packageName
    @Suppress("DEPRECATION")
    val versionCode = packageInfo.versionCode
    val versionName: String = packageInfo.versionName ?: ""
    val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
    val romVersion: String = Build.DISPLAY
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    val isConnectNet get() = connectivity.activeNetworkInfo?.isConnected == true

    companion object {
        /** "WIFI", "MOBILE", another connected network's type name, or "UNKNOWN" when none is connected. */
        @Suppress("DEPRECATION")
        fun getNetworkType(context: Context): String {
            val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            return when {
                info == null || !info.isConnected -> NETWORK_UNKNOWN
                info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
                info.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE"
                else -> info.typeName?.uppercase() ?: NETWORK_UNKNOWN
            }
        }
    }
}

/** What a product's configs are matched on. */
data class MatchConditions(
    val processName: String,
    var regionCode: String,
    val package_name: String = "",
    val current_version_code: Int = 0,
    val project_id: String = "",
    val channel: String = "",
    val phone_type: String = "",
    val rom_type: String = "",
    val guid: Int = 0,
    val customParams: MutableMap<String, String> = mutableMapOf(),
    val versionName: String = "",
    val resolutionWidth: Int = 0,
    val dpi: Int = 0
) {
    fun toMap(): Map<String, String> = customParams + mapOf(
        "processName" to processName, "regionCode" to regionCode, "package_name" to package_name,
        "current_version_code" to "$current_version_code", "project_id" to project_id, "channel" to channel,
        "phone_type" to phone_type, "rom_type" to rom_type, "guid" to "$guid", "versionName" to versionName,
        "resolutionWidth" to "$resolutionWidth", "dpi" to "$dpi"
    )
}
