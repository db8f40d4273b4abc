/*
 * Defines event-name constants and a single-method listener that receives the event and the
 * resulting open state.
 */
package com.oplus.basecommon.log

const val EVENT_PANIC_LOG: String = "panic_log"

const val EVENT_ADB_COMMAND: String = "adb_command"

const val EVENT_SPECIFIC_SYSTEM_OPERATION: String = "specific_system_operation"

fun interface LogConfigChangeListener {

    fun onConfigChange(@LogLevelChangeEvent event: String, openState: Boolean)
}
