/*
 * Tells the caller whether SDK internal init succeeded and when UMS was updated. The update
 * handler may throw NameNotFoundException or NoSuchAlgorithmException.
 */
package com.oplus.seedling.sdk.callback

import android.content.pm.PackageManager
import java.security.NoSuchAlgorithmException

interface InstallMonitorCallback {

    fun onSdkInternalInited(isSuccess:Boolean)

    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
    fun onUmsUpdated()
}
