/*
 * Start and stop pair that each aggregate implements, both given a Context.
 */
package com.android.launcher.monitor.aggregate

import android.content.Context

interface IMonitorAggregateState {
    fun onStart(context: Context)
    fun onStop(context: Context)
}
