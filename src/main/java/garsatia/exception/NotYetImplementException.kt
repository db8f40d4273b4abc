/*
 * Placeholder exception whose message is a fixed not-implemented prefix, a literal " + ", then
 * msg.
 */
package garsatia.exception

// 占位异常
internal class NotYetImplementException(msg: String?) : RuntimeException("$MSG_NOT_IMPLEMENTED + $msg") {
    companion object {
        private const val MSG_NOT_IMPLEMENTED = "\nNOT YET IMPLEMENTED! "
    }
}
