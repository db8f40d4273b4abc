package com.oplus.basecommon.lifecycle

import android.util.Log
import androidx.lifecycle.Observer

/**
 * Observer that remembers the last observed value and only calls [onActuallyChanged]
 * when a new value differs from it.
 */
abstract class OplusObserver<T>(
    private val name: String,
    private var observedData: T
) : Observer<T> {

    companion object {
        private const val TAG = "OplusObserver"
    }

    /**
     * Calls the callback with the stored value even when nothing changed.
     */
    fun forceRefresh() = onActuallyChanged(observedData)

    override fun onChanged(value: T) {
        val oldValue = observedData
        observedData = value
        // The new value is stored before comparing, so an equal value still replaces the stored
        // one without notifying.
        if (value == oldValue) {
            Log.i(TAG, "$name observed data onChanged, but nothing actually changed")
            return
        }
        Log.i(TAG, "$name observed data onChanged, $oldValue -> $observedData")
        onActuallyChanged(observedData)
    }

    abstract fun onActuallyChanged(value: T)
}
