// Stand-in for the quick app card engine's message callback: the card sends the host a code and a JSON message.
package org.brivirel.card.api

fun interface CardCallback {
    fun onMessage(code: Int, msg: String)
}
