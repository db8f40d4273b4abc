/*
 * A single-tag logger: log writes at debug level and fileLog at info level.
 */
package com.oplus.card.util

import android.util.Log

/** The card manager's log: one tag, with fileLog for the lines that are also kept in the log file. */
object LogD {
    private const val TAG = "LauncherCard"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    fun fileLog(msg: String) {
        Log.i(TAG, msg)
    }
}
