/*
 * Produces a query id: current epoch milliseconds as a decimal string.
 */
package com.oplus.dmp.sdk.common

object QueryIdUtils {

    @JvmStatic
    fun getQueryId(): String {
        return System.currentTimeMillis().toString()
    }
}
