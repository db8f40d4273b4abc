/*
 * Formats a thread's identity and state for crash messages, for example
 * "...-[id=12,state=RUNNABLE,alive=true,interrupted=false]".
 */
@file:JvmName("ThreadExtensionKt")

package com.oplus.basecommon.thread

fun Thread.info(): String = "$this-[id=${this.id},state=$state,alive=$isAlive,interrupted=${isInterrupted}]"
