/*
 * Reads the OS version number from the platform build class on every call.
 */
package com.garsatia.server.content.utils

import com.oplus.os.OplusBuild

/** The phone maker's OS version. */
object OSUtils {
    fun getOSVersionCode(): Int = OplusBuild.getOplusOSVERSION()
}
