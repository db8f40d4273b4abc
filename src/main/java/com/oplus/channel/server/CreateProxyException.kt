/*
 * Defines an Exception subclass whose four constructors each pass their arguments straight to
 * Exception.
 */
package com.oplus.channel.server

class CreateProxyException : Exception {

    constructor() : super()

    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(cause: Throwable?) : super(cause)
}
