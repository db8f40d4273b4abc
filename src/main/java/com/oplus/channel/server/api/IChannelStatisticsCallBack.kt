/*
 * Reports channel-creation and UI-data receive failures for a card type, with optional extras.
 */
package com.oplus.channel.server.api

import android.os.Bundle

interface IChannelStatisticsCallBack {

    fun onCreateChannelError(cardType: String, extras: Bundle?)

    fun onReceiveUIDataError(cardType: String, extras: Bundle?)
}
