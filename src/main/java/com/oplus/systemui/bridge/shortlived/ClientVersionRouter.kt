/*
 * Chooses which GlobalSearchAdServerApi implementation a caller uses by comparing the client's
 * short-lived version with the server's, both read from VersionRouter. router returns the caller's
 * default when the server version is unavailable. Otherwise it passes the smaller of the two
 * version codes to pickClient. Debug logging in each branch runs only when SearchLog reports that
 * logging is enabled.
 */
package com.oplus.systemui.bridge.shortlived

import android.content.Context
import com.oplus.common.log.SearchLog
import com.oplus.systemui.bridge.GlobalSearchAdServerApi
import com.oplus.systemui.bridge.shortlived.client.v1.ClientV1
import com.oplus.systemui.connection.version.VersionRouter

/**
 * 短命版本协商路由器，返回本次使用的 API 客户端实例。
 *
 * 取客户端与服务端短命版本号的较小值选择实现；服务端短命版本信息不可用时返回默认实现。
 */
object ClientVersionRouter {
    private const val TAG = "launcher_sa_client.ClientVersionRouter"

    @JvmStatic

    fun router(
        context: Context,
        default: GlobalSearchAdServerApi,
    ): GlobalSearchAdServerApi {
        // Starts as the caller's default so the unavailable-server branch can return it unchanged;
        // only the negotiated branch reassigns it.
        var result = default
        val appVersion = VersionRouter.clientVersion
        // A null result means the server's short-lived version could not be read, and negotiation
        // is skipped.
        val server = VersionRouter.getServerShortLivedVersion(context)
        if (server == null) {
            // The guard keeps the StringBuilder work out of the path when debug logs are off; the
            // message records the client code/name and the default delegate's simple class name.
            if (SearchLog.isLoggable()) {
                val first = appVersion.versionCode
                val second = appVersion.versionName
                val sb = StringBuilder()
                sb.append("[ClientVersionRouter] router default delegate reason=serverShortLivedMetaUnavailable clientShortLived=")
                sb.append(first)
                sb.append("/")
                val string = sb.append(second).toString()
                val tag = TAG
                val v = result
                val className = v::class.java.simpleName
                val delegate = className
                SearchLog.d(tag, "$string delegate=$delegate")
            }
        } else {
            // Taking the lower code keeps both sides on a version each supports: client 3 with
            // server 2 gives 2, and client 1 with server 4 gives 1.
            val effectiveShortLivedVersionCode = minOf(appVersion.versionCode, server.versionCode)
            if (SearchLog.isLoggable()) {
                val first = appVersion.versionCode
                val second = appVersion.versionName
                val third = server.versionCode
                val fourth = server.versionName
                val sb = StringBuilder()
                sb.append("[ClientVersionRouter] router negotiateShortLived clientShortLived=")
                sb.append(first)
                sb.append("/")
                sb.append(second)
                sb.append(" serverShortLived=")
                sb.append(third)
                sb.append("/")
                sb.append(fourth)
                sb.append(" effectiveShortLivedVersionCode=")
                sb.append(effectiveShortLivedVersionCode.let { it })
                sb.append(" (min of both)")
                val string = sb.toString()
                val tag = TAG
                SearchLog.d(tag, string)
            }
            result = pickClient(effectiveShortLivedVersionCode)
        }
        return result
    }

    /**
     * As written, every code, including zero or negative ones, yields ClientV1; the log line
     * records the negotiated code next to the chosen class name.
     */
    private fun pickClient(effectiveShortLivedVersionCode: Int): GlobalSearchAdServerApi {
        val result = ClientV1
        if (SearchLog.isLoggable()) {
            val moduleTag = TAG
            val sb =
                StringBuilder()
            sb.append("[ClientVersionRouter] pickClient effectiveShortLivedVersionCode=")
            sb.append(effectiveShortLivedVersionCode.let { it })
            sb.append(" -> apiImpl=")
            val className1 = result::class.java.simpleName
            sb.append(className1)
            val string = sb.toString()
            SearchLog.d(moduleTag, string)
        }
        return result
    }
}
