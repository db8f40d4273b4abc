/*
 * Wraps SeedlingServiceRepository calls so that they never throw to the caller. Each public method
 * first calls StaticSdk.checkSdkReady() and then the repository, both inside runCatching. Any
 * failure is logged and replaced by a fallback value: false for disableSubDomain, and
 * SeedlingServiceInfo.empty() for queryServiceInfo.
 */
package garsatia.decision.service

import android.database.Cursor

import com.garsatia.server.content.domail.SeedlingServiceInfo as GarsatiaSeedlingServiceInfo
import com.garsatia.server.content.sdk.StaticSdk

import m8.GarsatiaLogger

import p8.SeedlingServiceRepository

import garsatia.decision.SeedlingServiceInfo

object SeedlingServiceHelper {

    private const val TAG = "SeedlingServiceHelper"

    /**
     * getColumnIndexOrThrow raises IllegalArgumentException for an unknown column instead of
     * handing -1 to getString.
     */
    private fun Cursor.getStringValue(columnName: String): String {
        return getString(getColumnIndexOrThrow(columnName))
    }

    /**
     * Copies five fields by position, so this order must match SeedlingServiceInfo's constructor
     * parameters.
     */
    private fun GarsatiaSeedlingServiceInfo.toSeedlingSdkBean(): SeedlingServiceInfo {
        return SeedlingServiceInfo(serviceId, name, subDomain, subDomainDesc, icon)
    }

    /**
     * 通过 subDomain 禁用
     */
    fun disableSubDomain(subDomain: String): Boolean {
        GarsatiaLogger.e(TAG, "disableSubDomain = $subDomain")
        // Stays false if either call throws, so a caller cannot tell a failure from a repository
        // false.
        var ret = false
        runCatching {
            StaticSdk.checkSdkReady()
            ret = SeedlingServiceRepository.disableSubDomain(subDomain)
        }.onFailure {
            GarsatiaLogger.e(TAG, "disableSubDomain error, msg = ${it.message}")
        }
        return ret
    }

    /**
     * 通过 serviceId 查询服务的基本信息
     */
    fun queryServiceInfo(serviceId: String): SeedlingServiceInfo {
        GarsatiaLogger.i(TAG, "queryServiceInfo: serviceId = $serviceId")
        // Stays null when the readiness check, the query or the mapping throws, which selects the
        // empty() fallback.
        var seedlingServiceInfo: SeedlingServiceInfo? = null
        runCatching {
            StaticSdk.checkSdkReady()
            seedlingServiceInfo = SeedlingServiceRepository.queryServiceInfo(serviceId).toSeedlingSdkBean()
        }.onFailure {
            GarsatiaLogger.e(TAG, "queryServiceInfo error, msg = ${it.message}")
        }
        return seedlingServiceInfo
                ?: SeedlingServiceInfo.empty()
    }


}
