/*
 * Reads a client package's version code and the SDK version code from its metadata. Both give an
 * empty string on failure.
 */
package com.oplus.channel.server.utils

import android.content.Context
import android.content.pm.PackageManager

/** Versions of a client package, for the channel's error reports. */
object ClientPackageUtils {
    private const val META_CLIENT_SDK_VERSION = "ClientSdkVersionCode"

    /**
     * An uninstalled package or any other error gives "".
     */
    fun getClientVersionCode(context: Context, clientPackage: String): String =
        runCatching { context.packageManager.getPackageInfo(clientPackage, 0).longVersionCode.toString() }
            .getOrDefault("")

    fun getClientSdkVersionCode(context: Context, clientPackage: String): String =
        runCatching {
            // Missing metadata or a missing key gives null, which becomes "".
            context.packageManager.getApplicationInfo(clientPackage, PackageManager.GET_META_DATA)
                .metaData?.get(META_CLIENT_SDK_VERSION)?.toString()
        }.getOrNull() ?: ""
}
