/*
 * Runtime exception carrying a name as its message, open for subclasses.
 */
package com.android.exceptionmonitor

import android.util.AndroidRuntimeException

open class ClickNotResponseException(name: String) :
    AndroidRuntimeException(name)
