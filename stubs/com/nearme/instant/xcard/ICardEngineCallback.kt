// Stand-in for the quick app card engine's init callback.
package com.nearme.instant.xcard

interface ICardEngineCallback {
    fun onInitSuccess()
    fun onInitFailure(code: Int, throwable: Throwable?)
}
