// Stand-in for the quick app card engine's client. The real client loads the engine from the quick
// app platform; that platform is not part of this app, so init always reports failure and no card
// can be created.
package com.nearme.instant.xcard

import android.content.Context
import garsatia.app.ILaunchInterceptor
import org.brivirel.card.api.Card

class CardClient private constructor() {
    companion object {
        const val CODE_ENGINE_UNAVAILABLE = -1
        private val instance = CardClient()

        @JvmStatic
        fun getInstance(): CardClient = instance
    }

    /** No engine is loaded, so there is no engine version. */
    val cardEngineVersionCode: Long = -1L

    var launchInterceptor: ILaunchInterceptor? = null
        private set

    fun init(context: Context, callback: ICardEngineCallback?) {
        callback?.onInitFailure(CODE_ENGINE_UNAVAILABLE, IllegalStateException("quick app card engine unavailable"))
    }

    fun setLaunchInterceptor(interceptor: ILaunchInterceptor?) {
        launchInterceptor = interceptor
    }

    fun createCard(context: Context?): Card =
        throw IllegalStateException("quick app card engine not initialized")
}
