/*
 * Callback that AbstractObserver invokes on each content change; as a fun interface, it can be
 * implemented by a lambda.
 */
package com.oplus.quickstep.common

fun interface IObserverListener {
    fun onChange(selfChange: Boolean)
}
