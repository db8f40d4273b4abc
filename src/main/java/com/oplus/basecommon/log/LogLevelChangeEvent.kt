/*
 * Annotation limiting a String to the three log-change event constants.
 */
package com.oplus.basecommon.log

import androidx.annotation.StringDef

@Retention(AnnotationRetention.RUNTIME)
@StringDef(EVENT_ADB_COMMAND, EVENT_PANIC_LOG, EVENT_SPECIFIC_SYSTEM_OPERATION)
annotation class LogLevelChangeEvent
