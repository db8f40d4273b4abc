/*
 * Unchecked exception for an unsupported class; the message-only constructor puts a fixed prefix
 * and a literal " + " before msg, and the cause-taking two-argument constructor uses msg
 * unchanged.
 */
package garsatia.exception

class ClassNotSupportException : RuntimeException {

    constructor() : super(MSG_NOT_SUPPORT)
    constructor(msg: String?) : super("$MSG_NOT_SUPPORT + $msg")
    constructor(cause: Throwable?) : super(cause)
    constructor(msg: String?, cause: Throwable?) : super(msg, cause)

    companion object {
        private const val MSG_NOT_SUPPORT = "\nCLASS NOT SUPPORT ! NOT SUPPORT CLASS is: "
    }
}
