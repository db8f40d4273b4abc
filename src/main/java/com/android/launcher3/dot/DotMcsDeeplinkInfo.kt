/*
 * Carries one deeplink message: its Uri, message id, extra text, optional action params and
 * outdated time. Equality and hashing use every field except actionParams, so two infos that
 * differ only in params count as the same entry in sets and map keys. The companion holds intent
 * extra keys.
 */
package com.android.launcher3.dot

import android.net.Uri

/**
 * 封装通过MCS接口获取到的DeepLink信息
 */
data class DotMcsDeeplinkInfo(
    val deeplink: Uri,
    val msgId: String,
    val msgExtra: String,
    val actionParams: Map<String, String>?,
    val outdatedTime: Long
) {
    // actionParams is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DotMcsDeeplinkInfo

        if (deeplink != other.deeplink) return false
        if (msgId != other.msgId) return false
        if (msgExtra != other.msgExtra) return false
        return outdatedTime == other.outdatedTime
    }

    /**
     * Mixes the same four fields that equals compares, so equal objects always get equal hashes.
     * Leaving actionParams out here too is what keeps that contract.
     */
    override fun hashCode(): Int {
        var result = deeplink.hashCode()
        result = 31 * result + msgId.hashCode()
        result = 31 * result + msgExtra.hashCode()
        result = 31 * result + outdatedTime.hashCode()
        return result
    }

    companion object {
        private const val RESULT_CODE = 31

        const val INTENT_EXTRA_MCS_DP_PKG_NAME = "mcs_deeplink_pkgName"
        const val INTENT_EXTRA_MCS_DP_USER_ID = "mcs_deeplink_userId"
        const val INTENT_EXTRA_WINDOW_IS_STARTED_FROM_DEEPLINK = "isStartedFromDeeplink"
        const val INTENT_EXTRA_WINDOW_DEEPLINK_CALLING_PACKAGE = "deepLinkCallingPackage"
    }
}
