/*
 * A logging sink with one method per log level, each with and without a Throwable.
 */
package com.oplus.channel.server.utils

/** Where LogUtil sends the channel's log lines. */
interface LogInterface {
    fun d(tag: String?, msg: String)
    fun v(tag: String?, msg: String)
    fun i(tag: String?, msg: String)
    fun w(tag: String?, msg: String)
    fun e(tag: String?, msg: String)
    /**
     * These overloads take an optional Throwable to log with the message.
     */
    fun d(tag: String?, msg: String, e: Throwable?)
    fun v(tag: String?, msg: String, e: Throwable?)
    fun i(tag: String?, msg: String, e: Throwable?)
    fun w(tag: String?, msg: String, e: Throwable?)
    fun e(tag: String?, msg: String, e: Throwable?)
}
