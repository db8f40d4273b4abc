/*
 * Passes straight through to FeatureOption.isFindDevice() and returns its result unchanged.
 */
package com.android.common.config

internal object FeatureOptionSIsFindDevice : () -> Boolean{
    override fun invoke(): Boolean {
        return FeatureOption.isFindDevice();
    }
}
