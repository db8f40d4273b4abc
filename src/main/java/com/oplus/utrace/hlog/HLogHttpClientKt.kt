/*
 * Declares a file-private log tag constant and nothing else.
 */
@file:JvmName("HLogHttpClientKt")

package com.oplus.utrace.hlog

private const val TAG = "UTrace.Sdk.HLogHttpClient"
