/*
 * Receives a callback when the confirm dialog's positive button is clicked.
 */
package com.oplus.quickstep.doubleconfirmdialog

interface DoubleConfirmDialogButtonListener {
    fun onPositiveButtonClick()
}
