/*
 * Single-method callback that receives the uninstall confirmation result as a boolean.
 */
package com.android.launcher

/** Told whether the user confirmed the uninstall the launcher asked about. */
interface UninstallConfirmCallback {
    fun onCallback(isUninstallConfirm: Boolean)
}
