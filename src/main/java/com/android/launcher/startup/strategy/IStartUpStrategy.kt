/*
 * Contract for startup steps; cancel returns false unless overridden.
 */
package com.android.launcher.startup.strategy

import android.content.Context

interface IStartUpStrategy {

    fun action(context: Context): Boolean

    fun cancel(context: Context) = false
}
