package com.oplus.systemui.connection.protocol

import android.net.Uri

object Protocol {
    // Provider Authority
    const val AD_PROVIDER_AUTHORITY = "com.oplus.systemui.ad"

    // Permission required to access the ad provider.
    const val AD_PROVIDER_USES_PERMISSION = "com.oplus.systemui.ad.REQUEST_AD"

    /**
     * 短期链接能力的版本 meta-data key。
     */
    const val META_SHORT_LIVED_VERSION_NAME = "com.oplus.systemui.ad.SHORT_LIVED_VERSION_NAME"
    /**
     * This is the version code half of the meta-data pair whose name key is declared just above.
     */
    const val META_SHORT_LIVED_VERSION_CODE = "com.oplus.systemui.ad.SHORT_LIVED_VERSION_CODE"

    /**
     * Built once on first use from the same authority constant, so the URI and the authority
     * always match.
     */
    val connectUri: Uri by lazy {
        Uri.parse("content://$AD_PROVIDER_AUTHORITY")
    }

    // Host Info Extra key
    const val HOST_PACKAGE_NAME = "hostPackageName"
    const val HOST_VERSION_NAME = "hostVersionName"
    const val HOST_VERSION_CODE = "hostVersionCode"

    // Client Info Extra key
    const val CLIENT_VERSION_NAME = "clientVersionName"
    const val CLIENT_VERSION_CODE = "clientVersionCode"

    // Server Info Extra key
    const val SERVER_RESPONSE_CODE = "serverResponseCode"
}
