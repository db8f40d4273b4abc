/*
 * Holds send and reply messages, each keyed by an integer code.
 */
package garsatia.app.instant.internal

internal data class MessageSet(
    var messageSend: MutableMap<Int, String>,
    var messageReply: MutableMap<Int, String>)
