/*
 * Turns a boolean confirmation result into the panel's button handlers: true runs the positive
 * handler and false the negative one.
 */
package com.android.launcher

internal class ConfirmPanelCallback(private val panel: UninstallRemoveAppPanel) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (ok) {
            panel.onPositiveButtonClick()
        } else {
            panel.onNegativeButtonClick()
        }
    }
}
