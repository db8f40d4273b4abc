package com.android.launcher3.dot

/**
 * Define the interface to update the notify dot alpha
 */
interface INotifyDotAlphaUpdater {
    /**
     * Receives the alpha to apply to the notify dot.
     */
    fun updateNotifyDotAlpha(notifyDotAlpha: Float)
}
