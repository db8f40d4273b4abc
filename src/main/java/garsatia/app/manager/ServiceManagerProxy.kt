package garsatia.app.manager

/**
 * For example id "a1" with a callback whose toString is "Cb@1f" gives "a1&Cb@1f".
 */
fun createCallbackKey(callbackId: String, callback: Any): String {
    return "$callbackId&$callback"
}
