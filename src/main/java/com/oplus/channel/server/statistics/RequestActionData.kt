/*
 * The mutable record of one card request's pull state: the fixed widget code, life cycle and
 * request data, plus a changeable state, puller name and pending runnable.
 */
package com.oplus.channel.server.statistics

/** The pull state of one subscribed card request, keyed by its request data. */
class RequestActionData(
    val widgetCode: String,
    val lifeCircle: String?,
    val requestData: String,
    var requestState: Int
) {
    var clientPuller: String? = null
    /**
     * A task kept alongside the request's state.
     */
    var runnable: Runnable? = null
}
