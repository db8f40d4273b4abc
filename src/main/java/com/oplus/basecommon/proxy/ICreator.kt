/*
 * Factory contract: createProxy wraps a possibly null base object into a T.
 */
package com.oplus.basecommon.proxy

interface ICreator<T> {

    fun createProxy(base: Any?): T
}
