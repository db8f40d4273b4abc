/*
 * Callback pair for a dialog's negative and positive button clicks.
 */
package com.android.launcher.folder.recommend

interface DialogButtonClickCallback {
    fun onNegativeButtonClick()

    fun onPositiveButtonClick()
}
