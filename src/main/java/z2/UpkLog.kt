/*
 * Two static helpers that pass a tag and message to PantanalLogger, one at info level and one at
 * error.
 */
package z2

import logging.PantanalLogger

/** The upk manager's log helper: a logs at info, c at error, through the card SDK log facade. */
object UpkLog {
    @JvmStatic
    fun logInfo(tag: String, msg: String) = PantanalLogger.i(tag, msg)

    @JvmStatic
    fun logError(tag: String, msg: String) = PantanalLogger.e(tag, msg)
}
