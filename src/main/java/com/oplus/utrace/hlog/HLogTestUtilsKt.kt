/*
 * Declares a file-private log tag constant and nothing else.
 */
@file:JvmName("HLogTestUtilsKt")

package com.oplus.utrace.hlog

private const val TAG = "UTrace.Sdk.HLogTest"
