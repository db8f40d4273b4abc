// Stand-in for the quick app card engine's render listener.
package org.brivirel.card.api

interface IRenderListener {
    fun onRenderSuccess()
    fun onRenderFailed(errorCode: Int, message: String?): Boolean
    fun onRenderException(code: Int, stackTrace: String?)
    fun onRenderProgress(): Boolean
    fun onRouter(path: String?)
}
