/*
 * Contract for consuming an event Result; the companion exposes one implementation obtained
 * through the GlobalDI.injectSingle delegate.
 */
package com.android.launcher.monitor.event.result.handler

import com.android.launcher.monitor.event.result.Result
import com.oplus.card.di.GlobalDI

interface IEventResultHandler {

    companion object {
        val handler: IEventResultHandler by GlobalDI.injectSingle()
    }

    fun handle(result: Result)

}
