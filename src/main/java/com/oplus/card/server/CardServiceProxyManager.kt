/*
 * Starts the launcher side of a provider-based channel, but only when card support is on. It
 * creates and starts a business server under the same authority string that CardServerProvider
 * returns. If both the client package and authority strings are non-empty, it also builds a client
 * proxy to the card service component. Callers read serverBusiness and cardServiceProxy after
 * init.
 */
package com.oplus.card.server

import android.content.Context
import android.text.TextUtils
import com.android.common.config.Constants
import com.android.common.config.FeatureOption
import com.android.common.util.BrandComponentUtils
import com.android.launcher.R
import com.oplus.card.util.LogD
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ClientProxy
import com.oplus.channel.server.IServerBusiness
import com.oplus.channel.server.ServerChannel

object CardServiceProxyManager {
    private val CLIENT_PACKAGE = Constants.Packages.ASSIST_PACKAGE
    private val CLIENT_PROVIDER_AUTHORITY =
        BrandComponentUtils.getString(R.string.CardServiceProxyManager_CLIENT_PROVIDER_AUTHORITY
        )
    private val CLIENT_SERVICE_COMPONENT =
        "com.oplus.cardservice.interfaces.facade.CardComponentService"
    private val CLIENT_NAME = "card_service_launcher"

    /**
     * Because this is lateinit, reading it before a supported init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var serverBusiness: IServerBusiness
    /**
     * Stays null when card support is off or when either client config string is empty.
     */
    var cardServiceProxy: ClientProxy? = null
    var mInited = false

    fun init(context: Context) {
        LogD.log("CardServiceProxyManager init")
        // Without card support, nothing is started and mInited stays false.
        if (!FeatureOption.isSupportCard()) {
            return
        }
        mInited = true
        ServerChannel.initChannel(context)
        serverBusiness = ServerChannel.createBusinessServer("com.oplus.card.server.launcher.provider")
        serverBusiness.startServer()
        if (!TextUtils.isEmpty(CLIENT_PACKAGE) && !TextUtils.isEmpty(CLIENT_PROVIDER_AUTHORITY)) {
            val clientConfig = ClientConfig(
                CLIENT_PACKAGE,
                CLIENT_PROVIDER_AUTHORITY,
                CLIENT_SERVICE_COMPONENT,
                2
            )
            cardServiceProxy = serverBusiness.createClientProxy(CLIENT_NAME, clientConfig)
        } else {
            cardServiceProxy = null
        }
    }

}
