/*
 * A single method with no arguments and no result, for implementers to fill.
 */
package com.albelio.syseffect

/**
 * Receives the system effect's callback.
 */
interface LogBooleanHelper {
    fun setBooleanForLog()
}
