/*
 * Receives the full new list of UpkVersion entries when they change.
 */
package com.oplus.seedling.sdk.callback

import com.oplus.seedling.sdk.entity.UpkVersion

internal interface IUpkVersionObserver {
    fun onUpkVersionChanged(newList: List<UpkVersion>)
}
