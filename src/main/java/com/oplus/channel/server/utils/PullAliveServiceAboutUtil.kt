/*
 * A check of whether the device's SDK level is below Android Q.
 */
package com.oplus.channel.server.utils

import android.os.Build

/** Binding a client's pull-alive service is only done below Android Q. */
object PullAliveServiceAboutUtil {
    fun isLessThanVersionQ(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
}
