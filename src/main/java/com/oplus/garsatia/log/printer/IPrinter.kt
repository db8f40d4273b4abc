package com.oplus.garsatia.log.printer

/**
 * Internal to the module. No use of it appears here.
 */
internal const val TRACE_DIFF = 3
