/*
 * A single-method fun interface, so a Kotlin lambda can serve as the observer.
 */
package com.garsatia.server.content.recommendlist

import com.oplus.utrace.sdk.UTraceContext

/** Hears an entrance's recommend list from the decision, each time it changes. */
fun interface ListObserver {
    fun onListChanged(serviceList: ArrayList<ServiceInfo>, context: UTraceContext?)
}
