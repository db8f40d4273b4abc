/*
 * Callback with one no-argument method, invoked when a feature changes.
 */
package com.android.common.util

interface OnFeatureChangedListener {

    fun onFeatureChanged()
}
