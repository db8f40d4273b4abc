package com.android.launcher3.dot

/**
 * notify dot info provider
 */
interface INotifyDotInfoProvider {

    /**
     * True when a number dot can be shown.
     */
    fun hasAvailableNumberDot(): Boolean
}
