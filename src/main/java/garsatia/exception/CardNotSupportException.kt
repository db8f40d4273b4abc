/*
 * Unchecked exception for an unsupported card; the message-only constructor puts a fixed prefix,
 * then a literal " + ", before msg, while the constructor that also takes a cause passes msg alone
 * without the prefix.
 */
package garsatia.exception

internal class CardNotSupportException : RuntimeException {
    constructor() : super(MSG_NOT_SUPPORT)
    constructor(msg: String?) : super("$MSG_NOT_SUPPORT + $msg")
    constructor(cause: Throwable?) : super(cause)
    constructor(msg: String?, cause: Throwable?) : super(msg, cause)

    companion object {
        private const val MSG_NOT_SUPPORT = "\nCARD NOT SUPPORT ! NOT SUPPORT CARD is: "
    }
}
