/*
 * Log tag used by NamedPriorityRunnable when it logs each run.
 */
@file:JvmName("NamedPriorityRunnableKt")

package com.oplus.basecommon.thread

internal const val RUNNABLE_LOG_TAG = "NamedPriorityRunnable"
