/*
 * Reports whether AddCardManager still holds any failed placeholder card entries.
 */
package com.android.launcher3.ota

/**
 * mFailedAddPlaceHolderCardSet不为空
 */
internal fun failedSetNotEmpty() : Boolean{
    return AddCardManager.getFailedAddPlaceHolderCardSet().isNotEmpty()
}
