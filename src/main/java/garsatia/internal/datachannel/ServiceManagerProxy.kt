/*
 * Holds the context and configuration and creates the client proxy manager lazily on first
 * request. When the mode is RENDER, it yields null instead.
 */
package garsatia.internal.datachannel

import context.ContextProxy
import logger.PantanalLogger
import garsatia.app.bean.Configuration
import garsatia.app.bean.Mode

class ServiceManagerProxy(
    val contextProxy: ContextProxy,
    val configuration: Configuration
) {

    /**
     * The lazy value is computed once, so later calls return the same manager or the same null.
     */
    fun getClientProxyManager(): ClientProxyManager? = clientProxyManager.value

    // No client proxy is used in render mode
    private val clientProxyManager = lazy {
        if (configuration.mode == Mode.RENDER) {
            PantanalLogger.i(TAG, ",clientProxyManager return null because mode = Mode.RENDER ")
            null
        } else {
            ClientProxyManager.createClientProxy(configuration.entrance)
        }
    }

    private val observerMap = mutableMapOf<Any, Any>()

    companion object {
        private const val TAG = "ServiceManagerProxy"
    }
}
