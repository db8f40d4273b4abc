/*
 * Unchecked exception for an uninitialised client; the message-only constructor prefixes msg with
 * a fixed notice and a literal " + ", while the constructor that also takes a cause keeps msg as
 * given.
 */
package garsatia.exception

internal class NotInitException : RuntimeException {
    constructor() : super(MSG_NOT_INIT)
    constructor(msg: String?) : super("$MSG_NOT_INIT + $msg")
    constructor(cause: Throwable?) : super(cause)
    constructor(msg: String?, cause: Throwable?) : super(msg, cause)

    companion object {
        private const val MSG_NOT_INIT = "\nGARSATIA CLIENT IS NOT INIT ! "
    }
}
