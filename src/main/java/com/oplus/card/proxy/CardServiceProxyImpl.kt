package com.oplus.card.proxy

/**
 * The key uses the callback's toString, so removal needs an equal string.
 */
fun createCallbackKey(callbackId: String, callback: Any): String {
    return "${callbackId}&${callback}"
}
